package org.dradelor.videoeditor.database;

/**
 * The picture a theme lays over the video, with the name of its theme.
 */
public class FxThemeStickerEntity extends FxStickerEntity {
	private static final long serialVersionUID = 1L;

	public String themeName = null;
}
