// Stand-in for the GL render engine's offscreen target (the renderer is not rebuilt here).
package hl.productor.fxlib;

/**
 * Stand-in for the GL render engine's offscreen target (the renderer is not rebuilt here): it
 * keeps its size and the frame it stands for, and binds nothing.
 */
public class FrameBuffer {
	private int width = 0;
	private int height = 0;
	private FxFrame frame = null;

	public void initTexture() {
		if (frame == null) {
			frame = new FxFrame();
		}
	}

	public void setSize(int width, int height) {
		this.width = width;
		this.height = height;
	}

	public void bind(boolean clear) {
		initTexture();
	}

	public void unbind() {
	}

	public FxFrame getFrame() {
		initTexture();
		return frame;
	}

	public int getTextureId() {
		return 0;
	}

	public int getWidth() {
		return width;
	}

	public int getHeight() {
		return height;
	}
}
