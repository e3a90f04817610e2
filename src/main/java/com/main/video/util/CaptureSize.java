package com.main.video.util;

/**
 * A width and height chosen for the camera preview, a recorded video or a photo.
 */
public class CaptureSize {
    private int width;
    private int height;

    public CaptureSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public void setSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    @Override
    public String toString() {
        return width + "x" + height;
    }
}
