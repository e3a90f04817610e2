// Stand-in for the GL render engine's preview view (the renderer is not rebuilt here).
package hl.productor.fxlib;

import android.app.Activity;
import android.content.Context;
import android.view.View;

/**
 * Stand-in for the GL render engine's preview view (the renderer is not rebuilt here): a plain
 * view holding the renderer and the video track it draws. While it is attached to a window a
 * render thread of its own (HLRenderThread) calls the renderer as a GL surface would, with the
 * view's size, until its screen is finishing or the view is detached. Once the screen has stopped
 * playing (RenderView.setBackgroundPlaying(false)) the thread draws nothing, and
 * HLRenderThread.release() ends it; when it plays again, it draws again or a new thread takes
 * over. Like a GL view's, its detach and pause return only once the frame in progress has ended.
 */
public class ViewProvider extends View {
	private final FxRenderer renderer = new FxRenderer();
	private final SizeListener videoTrack = new SizeListener();
	private HLRenderThread renderThread = null;

	public ViewProvider(Context context) {
		super(context);
		renderer.setSizeListener(videoTrack);
	}

	public FxRenderer getRender() {
		return renderer;
	}

	public SizeListener getVideoTrack() {
		return videoTrack;
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		startRenderThread();
	}

	private void startRenderThread() {
		renderThread = new HLRenderThread(renderer) {
			@Override
			boolean keepRunning() {
				return !(getContext() instanceof Activity && ((Activity) getContext()).isFinishing());
			}
		};
		renderThread.setSize(getWidth(), getHeight());
		renderThread.start();
	}

	public void setPlaying(boolean playing) {
		if (renderThread == null) {
			return;
		}
		if (!renderThread.released()) {
			renderThread.setPlaying(playing);
		} else if (playing) {
			startRenderThread();
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		if (renderThread != null) {
			renderThread.finish();
			renderThread = null;
		}
		super.onDetachedFromWindow();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		if (renderThread != null) {
			renderThread.setSize(w, h);
		}
	}
}
