package hl.productor.fxlib;

/**
 * A GL object (frame or clip source) that makes its textures once a GL context exists.
 */
public interface Renderable {
	void initTexture();

	boolean isReady();
}
