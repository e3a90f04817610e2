package com.main.video.bean;

/**
 * The size of one clip as the export size is worked out from it: width and height (turned for
 * the rotation where the project asks), rotation, media type and orientation (0 landscape or
 * square, 1 portrait).
 */
public class MediaClipBean {
    public int width;
    public int height;
    public int rotation;
    public int mediaType;
    public int orientationType;
}
