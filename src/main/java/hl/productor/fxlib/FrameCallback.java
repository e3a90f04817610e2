package hl.productor.fxlib;

/**
 * What the renderer calls around each frame: once the GL surface exists, before the frame is
 * drawn (onRenderFrame: set up the track for that time), after an output frame is drawn
 * (onEncodeFrame: read it out for the encoder) and when rendering ends.
 */
public interface FrameCallback {
	default void onSurfaceCreated() {
	}

	void onRenderFrame(float time);

	void onEncodeFrame(float time);

	void onRenderEnd();
}
