/*
 * Holds a list of GIF frames with a loop flag, pixel size and float position; frames stays null
 * until assigned.
 */
package com.main.video.frames;

import com.main.video.gifdecoder.GifFrame;

import java.util.ArrayList;

public class FrameGroup {
    public ArrayList<GifFrame> frames = null;
    public boolean looping;
    public int width;
    public int height;
    public float positionX;
    public float positionY;
}
