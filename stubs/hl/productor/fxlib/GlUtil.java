// Stand-in for the GL render engine's object registry and error check (the renderer is not rebuilt
// here).
package hl.productor.fxlib;

import java.util.ArrayList;

/**
 * Stand-in for the GL render engine's object registry and error check (the renderer is not
 * rebuilt here): it keeps the registered frames and clip sources, and a GL object registered
 * gets its textures (initTexture) on the render thread before the next frame, when a GL context
 * is current and the object has been set up (a clip source knows its type by then, so a camera
 * source sets up its camera shader).
 */
public class GlUtil {
	private static final ArrayList<Renderable> objects = new ArrayList<Renderable>();
	private static final ArrayList<Renderable> pending = new ArrayList<Renderable>();

	public static synchronized void register(Renderable object) {
		if (!objects.contains(object)) {
			objects.add(object);
			pending.add(object);
		}
	}

	/** called by the render thread before each frame */
	static void initPending() {
		Renderable[] todo;
		synchronized (GlUtil.class) {
			todo = pending.toArray(new Renderable[pending.size()]);
			pending.clear();
		}
		for (Renderable object : todo) {
			if (!object.isReady()) {
				object.initTexture();
			}
		}
	}

	public static synchronized void clearAll() {
		objects.clear();
		pending.clear();
	}

	public static void checkError() {
	}
}
