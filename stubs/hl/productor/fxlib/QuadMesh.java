// Stand-in for the GL render engine's full-screen quad (the renderer is not rebuilt here).
package hl.productor.fxlib;

/**
 * Stand-in for the GL render engine's full-screen quad (the renderer is not rebuilt here): it
 * keeps its size and draws nothing.
 */
public class QuadMesh {
	private final float width;
	private final float height;
	private final boolean flipped;

	public QuadMesh(float width, float height) {
		this(width, height, false);
	}

	public QuadMesh(float width, float height, boolean flipped) {
		this.width = width;
		this.height = height;
		this.flipped = flipped;
	}

	public void draw() {
	}
}
