package hl.productor.fxlib;

import android.opengl.GLES20;

/**
 * What the renderer knows about the GL device and the current frame: the GPU's names, the
 * measured texture upload speed, the pixel format video frames are decoded to, and the viewport
 * of the current draw target, so passes that draw into smaller targets can put it back.
 */
public class DecodeInfo {
	public static String gpuRenderer = null;
	public static String gpuVendor = null;
	/** texture upload speed measured by FxFrame.checkTextureSpeed, -1 before */
	public static int textureSpeed = -1;
	/** 0: RGB565 frames (2 bytes a pixel), else RGBA */
	public static int pixelMode = 0;
	/** 1: the decoder hands frames as RGB24, else RGB565 */
	public static int videoDecFmtIsRGB24OrNot = 0;
	public static int viewportWidth = 0;
	public static int viewportHeight = 0;
	/** frames drawn since init */
	public static long frameCount = 0;
	public static long frameStartTime = 0;
	/** how long the last frame took, ms */
	public static long lastFrameTime = 0;

	public static void init() {
		gpuRenderer = null;
		gpuVendor = null;
		viewportWidth = 0;
		viewportHeight = 0;
		frameCount = 0;
	}

	/** reads the viewport the renderer has just set */
	public static void changeViewSize() {
		int[] vp = new int[4];
		GLES20.glGetIntegerv(GLES20.GL_VIEWPORT, vp, 0);
		viewportWidth = vp[2];
		viewportHeight = vp[3];
	}

	/** sets the viewport back after drawing into a target of another size */
	public static void restoreViewport() {
		GLES20.glViewport(0, 0, viewportWidth, viewportHeight);
	}

	public static void beginFrame() {
		frameStartTime = System.currentTimeMillis();
	}

	public static void endFrame() {
		lastFrameTime = System.currentTimeMillis() - frameStartTime;
		frameCount++;
	}
}
