// Stand-in for the GL render engine's offscreen (background) renderer (the renderer is not rebuilt
// here).
package hl.productor.fxlib;

import android.content.Context;
import android.view.View;

import java.nio.ByteBuffer;

/**
 * Stand-in for the GL render engine's offscreen (background) renderer (the renderer is not
 * rebuilt here): a plain view holding the renderer, the video track and the output buffer.
 */
public class BackgroundRender extends View {
	private static boolean exited = false;
	private FxRenderer renderer = new FxRenderer();
	private final SizeListener videoTrack = new SizeListener();
	private ByteBuffer buffer = null;
	private boolean paused = false;

	public BackgroundRender(Context context) {
		super(context);
		exited = false;
		renderer.setSizeListener(videoTrack);
	}

	public static void exitRender() {
		exited = true;
	}

	public FxRenderer getRender() {
		return renderer;
	}

	public SizeListener getVideoTrack() {
		return videoTrack;
	}

	public void setBuffer(ByteBuffer buffer) {
		this.buffer = buffer;
	}

	public boolean isPaused() {
		return paused;
	}

	public void pauseRender() {
		paused = true;
	}

	public void resumeRender() {
		paused = false;
	}

	public void release() {
		renderer = null;
		buffer = null;
	}
}
