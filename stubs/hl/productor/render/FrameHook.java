// Stand-in for the engine's per-frame hook (a renderer part, not rebuilt here).
package hl.productor.render;

/**
 * Stand-in for the engine's per-frame hook (a renderer part, not rebuilt here): it counts frames.
 */
public class FrameHook {
	private static long frames = 0;

	public static void beginFrame() {
		frames++;
	}
}
