/*
 * Describes an audio merge: the input clip paths, the output path, per-clip times and trim
 * settings, and the volumes, all as public fields that callers set directly.
 */
package org.melvetor.danmaku.player;

import java.util.ArrayList;

public class MergeAudioInfo
{
	public ArrayList<String> inputMediaClipPath =null;
	public String mergedAudioClipPath = null;
	public String oneMinueBlankAudioPath = null;
	public String tmpFileDir = null;
	public int soundedAudioClipTotalNum = 0;
	/**
	 * Times and durations are kept as Strings, so any arithmetic on them needs parsing first;
	 * lists start null.
	 */
	public ArrayList<String> startTime = null;
	public ArrayList<String> endTime = null;
	public ArrayList<String> audioTrimOrNot = null;
	public ArrayList<String> trimStartTime = null;
	public ArrayList<String> trimEndTime = null;
	public ArrayList<String> audioClipDuration = null;
	public int totoalMergeAudioTime = 0;
	/**
	 * Both volumes are doubles that default to 1.0 rather than zero.
	 */
	public double originAudioVolume = 1.0;
	public double volume = 1.0;
	public ArrayList<String> InputMediaClipVol = null;
        private static final long serialVersionUID = 1L;
}
