package com.main.video.model;

/**
 * A voice-over of the render timeline, in seconds, with the same fields as BgMusicInfo for the
 * voice (voiceDuration, voiceVolume). musicDuration is the voice file's length as the mixer reads
 * it; it is kept equal to voiceDuration.
 */
public class BgVoiceInfo {
    public String srcPath;
    public float gVideoStartTime;
    public float gVideoEndTime;
    public float trimStartTime;
    public float trimEndTime;
    public float voiceDuration;
    public float musicDuration;
    public int voiceVolume = 100;
    public int videoVolume = 100;
}
