// Stand-in for the render engine's GL "kaleido" effect (the renderer is not rebuilt here).
package hl.productor.fxlib.effects;

import hl.productor.fxlib.Effect;

/**
 * Stand-in for the render engine's GL "kaleido" effect (the renderer is not rebuilt here): it
 * draws nothing.
 */
public class KaleidoEffect extends Effect {
    @Override
    protected void draw(float time) {
    }
}
