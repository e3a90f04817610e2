// Stand-in for the render engine's GL "sized" effect, made for the view size (the renderer is not
// rebuilt here).
package hl.productor.fxlib.effects;

import hl.productor.fxlib.Effect;

/**
 * Stand-in for the render engine's GL "sized" effect, made for the view size (the renderer is
 * not rebuilt here): it draws nothing.
 */
public class SizedEffect extends Effect {
    private final int viewWidth;
    private final int viewHeight;

    public SizedEffect(int viewWidth, int viewHeight) {
        this.viewWidth = viewWidth;
        this.viewHeight = viewHeight;
    }

    @Override
    protected void draw(float time) {
    }
}
