// Stand-in for the render engine's effect built from a shader resource (FxFactory.loadRaw; the
// renderer is not rebuilt here).
package hl.productor.fxlib.effects;

import hl.productor.fxlib.Effect;
import hl.productor.fxlib.QuadMesh;
import hl.productor.fxlib.ShaderProgram;

/**
 * Stand-in for the render engine's effect built from a shader resource (FxFactory.loadRaw; the
 * renderer is not rebuilt here): it holds the resource's fragment shader and hands the inputs,
 * time and progress to it.
 */
public class ResourceEffect extends Effect {
    private final ShaderProgram shader;
    private final QuadMesh quad = new QuadMesh(2.0f, 2.0f);

    public ResourceEffect(String fragmentShader) {
        shader = new ShaderProgram("", fragmentShader);
    }

    @Override
    protected void draw(float time) {
        shader.begin();
        shader.setTransform(transform);
        shader.setTime(time);
        shader.setUniform("progress", duration > 0 ? time / duration : 0f);
        for (int i = 0; i < 2; i++) {
            if (inputFrames[i] != null) {
                shader.setTexture(i, inputFrames[i]);
            }
        }
        quad.draw();
        shader.end();
    }
}
