package hl.productor.fxlib;

/**
 * Whether the renderer draws to the screen (Preview) or into the encoder (Output).
 */
public enum RenderMode {
	Preview, Output
}
