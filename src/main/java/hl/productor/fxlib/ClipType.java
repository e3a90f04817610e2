package hl.productor.fxlib;

/**
 * The source of a clip on the render timeline: a photo, a video file or the live camera.
 */
public enum ClipType {
	Unknown, Image, Video, Camera
}
