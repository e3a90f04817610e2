/*
 * Holds the paths, volumes, trim times and per-track adjustment lists for one audio/video mux job
 * as public mutable fields with no methods, so callers fill and read them directly.
 */
package org.melvetor.danmaku.player;

import java.util.ArrayList;

public class AudioVideoMuxInfo
{

public static final int MAX_VOLUME_ADJUST_NUMS = 10;
/**
 * Paths start as empty strings rather than null, so an unset path can be tested with isEmpty().
 */
public String outputFilePath = "";
public String videoClipPath = "";

public String originalAudioPath = "";
public String bgMusicPath = "";
public String bgVoicePath = "";
 
public double originalAudioVolume = 1f;
public double bgMusicVolume = 1f;
public double bgVoiceVolume = 1f;

public int haveOriginAudioOrNot = 0;
public int haveBGMusicOrNot = 0;
public int haveBGVoiceOrNot = 0;

public int HaveMultiVolumeAdjust = 0;
public int EnableGradualVolume = 0;
public int GraduleVolumeDuration = 0;

public int BMVolumeMultiAdjustNum = 0;
public int BVVolumeMultiAdjustNum = 0;

public int trimStartTime = 0;
public int trimEndTime = 0;

public String trimVideoClipPath = "";
/**
 * Unlike the other paths, this has no initializer and stays null until set.
 */
public String tmpFileDir;
public int outputRotateOrNot = 0;
public int TotoalMergeAudioTime = 0;

/**
 * Every list starts null, not empty, so readers must null-check before iterating.
 */
public ArrayList<String> OrignAudioMultiVolumeToBM = null;
public ArrayList<String> OrignAudioMultiVolumeToBV= null;

public ArrayList<String> BGMusicMultiVolume = null;
public ArrayList<String> BGVoiceMultiVolume = null;

public ArrayList<String> BMTrimMultiStartTime= null;
public ArrayList<String> BMTrimMultiEndTime= null;
public ArrayList<String> BVTrimMultiStartTime= null;
public ArrayList<String> BVTrimMultiEndTime= null;
private static final long serialVersionUID = 1L;
}
