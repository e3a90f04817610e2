package com.main.video.model;

/**
 * A background music track of the render timeline. Times are in seconds: where it plays on the
 * video (gVideoStartTime..gVideoEndTime), the part of the file used (trimStartTime..trimEndTime,
 * both 0 for the whole file) and the file's length. Volumes are 0..100: the music's and the
 * clips' own sound under it.
 */
public class BgMusicInfo {
    public String srcPath;
    public float gVideoStartTime;
    public float gVideoEndTime;
    public float trimStartTime;
    public float trimEndTime;
    public float musicDuration;
    public int musicVolume = 100;
    public int videoVolume = 100;
}
