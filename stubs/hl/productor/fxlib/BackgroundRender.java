// Stand-in for the GL render engine's offscreen (background) renderer (the renderer is not rebuilt
// here).
package hl.productor.fxlib;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import java.nio.ByteBuffer;

/**
 * Stand-in for the GL render engine's offscreen (background) renderer (the renderer is not
 * rebuilt here): a plain view holding the renderer, the video track and the output buffer. From
 * the time it is made until it is released (or exitRender ends every background render) a render
 * thread of its own (HLRenderThread) calls the renderer as an offscreen GL surface would, with the
 * size its layout gives it; pauseRender and resumeRender stop and restart the frames.
 */
public class BackgroundRender extends View {
	private static boolean exited = false;
	private FxRenderer renderer = new FxRenderer();
	private final SizeListener videoTrack = new SizeListener();
	private ByteBuffer buffer = null;
	private boolean paused = false;
	private HLRenderThread renderThread;

	public BackgroundRender(Context context) {
		super(context);
		exited = false;
		renderer.setSizeListener(videoTrack);
		renderThread = new HLRenderThread(renderer) {
			@Override
			boolean keepRunning() {
				return !exited;
			}
		};
		renderThread.start();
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
		renderThread.setPaused(true);
	}

	public void resumeRender() {
		paused = false;
		renderThread.setPaused(false);
	}

	public void release() {
		renderThread.finish();
		renderer = null;
		buffer = null;
	}

	@Override
	public void setLayoutParams(ViewGroup.LayoutParams params) {
		super.setLayoutParams(params);
		renderThread.setSize(params.width, params.height);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		renderThread.setSize(w, h);
	}
}
