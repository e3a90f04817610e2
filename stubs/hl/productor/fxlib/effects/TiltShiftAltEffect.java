// Stand-in for the render engine's GL "tilt shift alt" effect, made for the view size (the
// renderer is not rebuilt here).
package hl.productor.fxlib.effects;

import hl.productor.fxlib.Effect;

/**
 * Stand-in for the render engine's GL "tilt shift alt" effect, made for the view size (the renderer is
 * not rebuilt here): it draws nothing.
 */
public class TiltShiftAltEffect extends Effect {
    private final int viewWidth;
    private final int viewHeight;

    public TiltShiftAltEffect(int viewWidth, int viewHeight) {
        this.viewWidth = viewWidth;
        this.viewHeight = viewHeight;
    }

    @Override
    protected void draw(float time) {
    }
}
