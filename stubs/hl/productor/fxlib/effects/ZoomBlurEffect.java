// Stand-in for the render engine's GL "zoom blur" effect (the renderer is not rebuilt here).
package hl.productor.fxlib.effects;

import hl.productor.fxlib.Effect;

/**
 * Stand-in for the render engine's GL "zoom blur" effect (the renderer is not rebuilt here): it
 * draws nothing.
 */
public class ZoomBlurEffect extends Effect {
    @Override
    protected void draw(float time) {
    }
}
