package com.main.video.model;

/**
 * A stretch of background music or voice on the timeline, in milliseconds, with its volume
 * (0..100) and the lengths of its fade in and fade out (0 for none).
 */
public class AudioSegment {
    public String path;
    public int startTime;
    public int endTime;
    public int volume;
    public int startGradualChangeTime;
    public int endGradualChangeTime;

    public boolean hasGradualChange() {
        return startGradualChangeTime > 0 || endGradualChangeTime > 0;
    }

    @Override
    public String toString() {
        return "AudioSegment path:" + path + " startTime:" + startTime + " endTime:" + endTime
                + " volume:" + volume + " gradual:" + startGradualChangeTime + "/" + endGradualChangeTime;
    }
}
