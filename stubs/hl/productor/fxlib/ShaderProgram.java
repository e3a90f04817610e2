// Stand-in for the GL render engine's shader program (the renderer is not rebuilt here).
package hl.productor.fxlib;

import java.util.HashMap;

/**
 * Stand-in for the GL render engine's shader program (the renderer is not rebuilt here): it keeps
 * its sources, textures and uniform values and compiles nothing.
 */
public class ShaderProgram {
	private String vertexSource;
	private String fragmentSource;
	private boolean external = false;
	private final HashMap<String, Object> uniforms = new HashMap<String, Object>();
	private final Object[] textures = new Object[8];
	private boolean bound = false;

	public ShaderProgram() {
		this("", "");
	}

	public ShaderProgram(String vertexSource, String fragmentSource) {
		this.vertexSource = vertexSource;
		this.fragmentSource = fragmentSource;
	}

	public void begin() {
		bound = true;
	}

	public void end() {
		bound = false;
	}

	public void setFragmentShader(String source) {
		fragmentSource = source;
		external = false;
	}

	public void setExternalFragmentShader(String source) {
		fragmentSource = source;
		external = true;
	}

	public void setTexture(int index, FxFrame frame) {
		textures[index] = frame;
	}

	public void setTexture(int index, int textureId) {
		textures[index] = textureId;
	}

	public void setUniform(String name, float value) {
		uniforms.put(name, value);
	}

	public void setUniform(String name, int value) {
		uniforms.put(name, value);
	}

	public void setUniform(String name, float x, float y) {
		uniforms.put(name, new float[] { x, y });
	}

	public void setUniformMatrix4fv(String name, float[] matrix) {
		uniforms.put(name, matrix);
	}

	public void setTransform(float[] transform) {
		uniforms.put("transform", transform);
	}

	public void setTime(float time) {
		uniforms.put("time", time);
	}
}
