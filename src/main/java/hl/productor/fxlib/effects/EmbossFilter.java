/*
 * Renders its first input frame through a 3×3 emboss convolution in a fragment shader drawn over
 * one quad. The constructor builds the quad and compiles the shader once. Each draw binds the
 * shader, passes the inherited transform and the time, binds inputFrames[0] to texture unit 0 and
 * draws the quad. No parameters are read.
 */
package hl.productor.fxlib.effects;

import hl.productor.fxlib.Effect;
import hl.productor.fxlib.FxFrame;
import hl.productor.fxlib.QuadMesh;
import hl.productor.fxlib.ShaderProgram;

public class EmbossFilter extends Effect {
    ShaderProgram shader = null;
    QuadMesh quad = null;
    FxFrame sourceTexture = null;
    FxFrame targetTexture = null;

    public EmbossFilter() {
        renderMode = 0;

        quad = new QuadMesh(2.0f, 2.0f);

        // The kernel weights are 2 at the (−x, −y) neighbour, −1 at the centre and −1 at the (+x,
        // +y) neighbour, so they sum to 0. A flat area therefore gives 0, and the +0.5 bias turns
        // it into mid-grey. Alpha goes through the same kernel, so flat areas also come out at 0.5
        // alpha. The 0.001 offsets are in texture coordinates: a fixed fraction of the texture's
        // size, not a fixed pixel count.
        shader = new ShaderProgram("", "vec4 emboss(sampler2D s1, vec2 tex, float offset_x, float offset_y)\n" +
                "{\n" +
                "\n" +
                "  float step_w = offset_x;\n" +
                "\tfloat step_h = offset_y;\n" +
                "\t\n" +
                "\tvec2 offset[9];\n" +
                "\tvec4 sum = vec4(0.0, 0.0, 0.0, 0.0);\n" +
                "\t\n" +
                "\toffset[0] = vec2(-step_w, -step_h);\n" +
                "\toffset[1] = vec2(0.0, -step_h);\n" +
                "\toffset[2] = vec2(step_w, -step_h);\n" +
                "\t\n" +
                "\toffset[3] = vec2(-step_w, 0.0);\n" +
                "\toffset[4] = vec2(0.0, 0.0);\n" +
                "\toffset[5] = vec2(step_w, 0.0);\n" +
                "\t\n" +
                "\toffset[6] = vec2(-step_w, step_h);\n" +
                "\toffset[7] = vec2(0, step_h);\n" +
                "\toffset[8] = vec2(step_w, step_h);\n" +
                "\t\n" +
                "\tfloat kernel[9];\n" +
                "\tkernel[0] = 2.0;\n" +
                "\tkernel[1] = 0.0;\n" +
                "\tkernel[2] = 0.0;\n" +
                "\t\n" +
                "\tkernel[3] = 0.0;\n" +
                "\tkernel[4] = -1.0;\n" +
                "\tkernel[5] = 0.0;\n" +
                "\t\n" +
                "\tkernel[6] = 0.0;\n" +
                "\tkernel[7] = 0.0;\n" +
                "\tkernel[8] = -1.0;\n" +
                "\t\n" +
                "  for(int i = 0; i < 9; i++){\n" +
                "  \tvec4 tmp = texture2D(s1, vec2(tex.xy + offset[i]));\n" +
                "  \ttmp *= kernel[i];\n" +
                "  \tsum += tmp;\n" +
                "  }\n" +
                "  sum += 0.5;\n" +
                "  return sum;\n" +
                "}\n" +
                "\n" +
                "void main(){\n" +
                "\tvec2 textureCoordinates = vec2(hlf_texcoord.x, hlf_texcoord.y);\n" +
                "\tgl_FragColor = emboss(hl_images[0], textureCoordinates, 0.001, 0.001);\n" +
                "}\n");

        sourceTexture = new FxFrame();
        targetTexture = new FxFrame();
    }

    @Override
    protected void draw(float time) {
        shader.begin();
        shader.setTransform(transform);
        shader.setTime(time);
        shader.setTexture(0, inputFrames[0]);
        quad.draw();
        shader.end();
    }

    /**
     * Every name and value is ignored; the filter has no adjustable settings.
     */
    @Override
    public void setParameter(String name, String typedValue) {
    }

}
