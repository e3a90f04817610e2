package com.main.video.activity;

import android.graphics.Bitmap;

/**
 * A video file in a list, with its thumbnail and the details cached next to it by
 * {@link ThumbnailDatabase}.
 */
public class VideoItem {
    public Bitmap thumbnail;
    public String path;
    public String title;
    public String thumbnailPath;
    public int codeRate;
    public int frameRate;
    public String scale;
    public int time;
}
