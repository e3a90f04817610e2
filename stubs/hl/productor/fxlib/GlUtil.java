// Stand-in for the GL render engine's object registry and error check (the renderer is not rebuilt
// here).
package hl.productor.fxlib;

import java.util.ArrayList;

/**
 * Stand-in for the GL render engine's object registry and error check (the renderer is not
 * rebuilt here): it keeps the registered frames and clip sources.
 */
public class GlUtil {
	private static final ArrayList<Renderable> objects = new ArrayList<Renderable>();

	public static synchronized void register(Renderable object) {
		if (!objects.contains(object)) {
			objects.add(object);
		}
	}

	public static synchronized void clearAll() {
		objects.clear();
	}

	public static void checkError() {
	}
}
