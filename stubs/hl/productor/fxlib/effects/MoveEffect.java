// Stand-in for the render engine's photo movement (pan and zoom) effect (the renderer is not
// rebuilt here).
package hl.productor.fxlib.effects;

import hl.productor.fxlib.ClipManager;
import hl.productor.fxlib.Effect;
import hl.productor.fxlib.SizeListener;

/**
 * Stand-in for the render engine's photo movement (pan and zoom) effect (the renderer is not
 * rebuilt here). apply() is given the track, the clip sources and the move type (0 none,
 * 1 random, 2 random without square, 3 all to the left) and keeps the type; it draws nothing.
 */
public class MoveEffect extends Effect {
    private int moveType = 0;

    public static void apply(MoveEffect effect, SizeListener track, ClipManager clips, int moveType) {
        if (effect != null) {
            effect.moveType = moveType;
        }
    }

    @Override
    protected void draw(float time) {
    }
}
