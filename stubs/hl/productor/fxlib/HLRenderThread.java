// Stand-in for the GL render engine's render thread (the renderer is not rebuilt here).
package hl.productor.fxlib;

/**
 * Stand-in for the GL render engine's render thread (the renderer is not rebuilt here): there is
 * no thread to stop.
 */
public class HLRenderThread {
	private static boolean released = false;

	public static void release() {
		released = true;
	}
}
