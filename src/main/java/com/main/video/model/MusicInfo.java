package com.main.video.model;

import java.io.Serializable;

/**
 * A music track offered in the music picker: a preloaded track or a file on the device.
 * fileState 3 means the file's uri was empty.
 */
public class MusicInfo implements Serializable {
    private static final long serialVersionUID = 1L;

    public String name;
    public String musicName;
    public String artist;
    public String albumArtist;
    public String musicUser;
    public String express;
    /** duration as "mm:ss" */
    public String time;
    /** milliseconds */
    public int duration;
    public String path;
    public long songId;
    public long albumId;
    public boolean type;
    public boolean isplay;
    public int fileState;
    /** when it was last used, ms since the epoch */
    public long last_time;
}
