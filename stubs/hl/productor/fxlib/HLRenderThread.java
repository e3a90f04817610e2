// Stand-in for the GL render engine's render thread (the renderer is not rebuilt here).
package hl.productor.fxlib;

import com.main.video.App;

/**
 * Stand-in for the GL render engine's render thread (the renderer is not rebuilt here). It does
 * for the FxRenderer what a GL surface's thread does for its Renderer, and no more: once the
 * surface has a size it calls onSurfaceCreated, then onSurfaceChanged with the size (again at
 * each change), then onDrawFrame continuously at the engine's frame rate, 25 a second; the
 * renderer itself follows the render mode (preview or output) the code sets. The GL objects
 * registered since the last frame get their textures first (GlUtil.initPending). GL calls are
 * no-ops on a host without GL. The thread ends with finish(), or once its application is no
 * longer the running one (a host that starts a new application in the same process), or at the
 * first release() after its screen has stopped playing (setPlaying(false)).
 */
public class HLRenderThread extends Thread {
	static final long FRAME_MS = 40;
	private static volatile int releases = 0;
	private final FxRenderer renderer;
	private volatile boolean running = true;
	private volatile boolean paused = false;
	private volatile int stoppedAt = -1;
	private volatile boolean resized = false;
	private volatile int width = 0;
	private volatile int height = 0;

	HLRenderThread(FxRenderer renderer) {
		super("HLRenderThread");
		this.renderer = renderer;
		setDaemon(true);
	}

	/** ends every thread whose screen has stopped playing */
	public static void release() {
		releases++;
	}

	void setPlaying(boolean playing) {
		stoppedAt = playing ? -1 : releases;
	}

	/** whether release() has ended it */
	boolean released() {
		return stoppedAt >= 0 && stoppedAt != releases;
	}

	synchronized void setSize(int w, int h) {
		if (w != width || h != height) {
			width = w;
			height = h;
			resized = true;
		}
	}

	void setPaused(boolean paused) {
		this.paused = paused;
	}

	void finish() {
		running = false;
	}

	/** a holder may end its thread by a rule of its own */
	boolean keepRunning() {
		return true;
	}

	@Override
	public void run() {
		App app = App.getInstance();
		boolean created = false;
		while (running && !released() && keepRunning() && App.getInstance() == app) {
			long start = System.currentTimeMillis();
			if (!paused && width > 0 && height > 0) {
				if (!created) {
					created = true;
					renderer.onSurfaceCreated(null, null);
				}
				if (resized) {
					resized = false;
					renderer.onSurfaceChanged(null, width, height);
				}
				GlUtil.initPending();
				renderer.onDrawFrame(null);
			}
			long wait = FRAME_MS - (System.currentTimeMillis() - start);
			if (wait > 0) {
				try {
					Thread.sleep(wait);
				} catch (InterruptedException e) {
					return;
				}
			}
		}
	}
}
