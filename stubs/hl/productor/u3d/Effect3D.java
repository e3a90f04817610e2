// Stand-in for the engine's 3D theme effect player (a 3D renderer, not rebuilt here).
package hl.productor.u3d;

import java.io.File;

import hl.productor.fxlib.Effect;

/**
 * Stand-in for the engine's 3D theme effect player (a 3D renderer, not rebuilt here): it is
 * loaded from a theme effect's folder, keeps the view size and draws nothing.
 */
public class Effect3D extends Effect {
	private final String path;
	private int viewWidth;
	private int viewHeight;

	private Effect3D(String path) {
		this.path = path;
	}

	/** the effect of this folder, or null when there is no such folder */
	public static Effect load(String path) {
		if (path == null || !new File(path).exists()) {
			return null;
		}
		return new Effect3D(path);
	}

	public void setViewSize(int width, int height) {
		viewWidth = width;
		viewHeight = height;
	}

	@Override
	protected void draw(float time) {
	}
}
