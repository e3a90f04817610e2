package com.main.video.pen;

/**
 * The rectangle a stroke spans: its start point (left, top) and its last point (right, bottom).
 */
public class Bounds {
    public float left;
    public float top;
    public float right;
    public float bottom;

    public Bounds() {
    }
}
