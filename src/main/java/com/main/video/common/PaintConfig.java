package com.main.video.common;

/**
 * Colours shared by the paint screens.
 */
public class PaintConfig {
	/** The first pen and background colour: black. */
	public static final int DEFAULT_COLOR = 0xFF000000;
	/** The pen-size preview dot. */
	public static final int PEN_PREVIEW_COLOR = 0xFF1E90FF;
	/** The eraser-size preview ring. */
	public static final int ERASER_PREVIEW_COLOR = 0xFF9E9E9E;
	/** The background of a new blank paint clip: white. */
	public static final int DEFAULT_BG_COLOR = 0xFFFFFFFF;
}
