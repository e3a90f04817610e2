// Stand-in for the GL render engine's render thread (the renderer is not rebuilt here).
package hl.productor.fxlib;

import com.main.video.App;

import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * Stand-in for the GL render engine's render thread (the renderer is not rebuilt here). It does
 * for the FxRenderer what a GL surface's thread does for its Renderer, and no more: once the
 * surface has a size it calls onSurfaceCreated, then onSurfaceChanged with the size (again at
 * each change), then onDrawFrame continuously at the engine's frame rate, 25 a second; the
 * renderer itself follows the render mode (preview or output) the code sets. The GL objects
 * registered since the last frame get their textures first (GlUtil.initPending). GL calls are
 * no-ops on a host without GL. The thread ends with finish(), or once its application is no
 * longer the running one (a host that starts a new application in the same process), or at the
 * first release() after its screen has stopped playing (setPlaying(false)); it draws nothing while
 * its screen has stopped playing. As a GL view's pause and detach wait for their GL thread,
 * setPlaying(false), finish() and release() return only once the frame in progress has ended, so
 * no frame of theirs runs on while the caller's screen rebuilds the effects.
 */
public class HLRenderThread extends Thread {
	static final long FRAME_MS = 40;
	private static volatile int releases = 0;
	private static final Set<HLRenderThread> live = new CopyOnWriteArraySet<HLRenderThread>();
	private final Object frame = new Object();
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
		for (HLRenderThread thread : live) {
			if (thread.released()) {
				thread.leaveFrame();
			}
		}
	}

	void setPlaying(boolean playing) {
		stoppedAt = playing ? -1 : releases;
		leaveFrame();
	}

	/** returns once the frame in progress, if any, has ended */
	private void leaveFrame() {
		synchronized (frame) {
		}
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
		leaveFrame();
	}

	/** a holder may end its thread by a rule of its own */
	boolean keepRunning() {
		return true;
	}

	@Override
	public void run() {
		App app = App.getInstance();
		boolean created = false;
		live.add(this);
		try {
			while (true) {
				long start = System.currentTimeMillis();
				synchronized (frame) {
					if (!running || released() || !keepRunning() || App.getInstance() != app) {
						return;
					}
					if (!paused && stoppedAt < 0 && width > 0 && height > 0) {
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
		} finally {
			live.remove(this);
		}
	}
}
