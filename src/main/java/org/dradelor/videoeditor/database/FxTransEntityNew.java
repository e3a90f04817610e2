package org.dradelor.videoeditor.database;

import java.io.Serializable;

/**
 * The transition into a clip. transId -1 means none; effectMode 1 takes the effect from
 * effectPath (a theme's 3D effect) instead of the built-in one of transId.
 */
public class FxTransEntityNew implements Serializable {
	private static final long serialVersionUID = 1L;

	public int index = 0;
	public int transId = -1;
	public int effectMode = 0;
	public String effectPath = null;
	/** seconds */
	public float duration = 0;
	public boolean isTheme = false;
}
