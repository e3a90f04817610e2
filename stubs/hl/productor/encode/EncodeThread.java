// Stand-in for the engine's hardware (MediaCodec) encode thread (a device, not rebuilt here).
package hl.productor.encode;

import android.os.Handler;

import hl.productor.fxlib.FxRenderer;

/**
 * Stand-in for the engine's hardware (MediaCodec) encode thread (a device, not rebuilt here): it
 * keeps its settings and encodes nothing.
 */
public class EncodeThread implements Runnable {
	private static volatile boolean abort = false;
	private final FxRenderer renderer;
	private float fps = 25.0f;
	private int width;
	private int height;
	private Handler handler;

	public EncodeThread(FxRenderer renderer) {
		this.renderer = renderer;
		abort = false;
	}

	public static void setEncodingAbort() {
		abort = true;
	}

	public void setFps(float fps) {
		this.fps = fps;
	}

	public void setSize(int width, int height) {
		this.width = width;
		this.height = height;
	}

	public void setHandler(Handler handler) {
		this.handler = handler;
	}

	@Override
	public void run() {
	}
}
