package com.main.video.model;

import android.graphics.Bitmap;

/**
 * A still picture shown on the render timeline from startTime to endTime (seconds), from a
 * bitmap in memory or else from the file at path.
 */
public class ImageClip {
    public Bitmap bitmap;
    public String path;
    public float startTime;
    public float endTime;
}
