/*
 * Describes one background music segment: the source file and the trimmed part of it, and where it
 * sits on the overall video timeline and within a clip. toString prints the static
 * serialVersionUID and each instance field except the copy flag, one per line.
 */
package org.dradelor.videoeditor.database;

import java.io.Serializable;

public class MultiBgMusicEntity implements Serializable
{
	
	private static final long serialVersionUID = 1L;
	public int soundId = 0;
	public String musicPath = null;
	public int musicDuration = 0;
	public int musicTrimStartTime = 0;
	public int musicTrimEndTime = 0;
	/**
	 * Static, so one value is shared by all instances, and Java serialization does not save it
	 * with an entity.
	 */
	public static int videoDuration = 0;
	public int atVideoStartTime = 0;
	public int atVideoEndTime = 0;
	public int atMediaClipStartTime = 0;
	public int atMediaClipEndTime = 0;
	
	//是否是一个副本
	public boolean musicFileIsACopy = false;
	
	@Override
	public String toString()
	{
		String outStr = "MultiBgMusicEntity Object Info:\n";
		
		outStr += "serialVersionUID:" + serialVersionUID + "\n";
		outStr += "soundId:" + soundId +"\n";
		outStr +="musicPath:" + musicPath +"\n";
		outStr +="musicDuration:" + musicDuration + "\n";
		outStr +="musicTrimStartTime:" + musicTrimStartTime + "\n";
		outStr +="musicTrimEndTime:" + musicTrimEndTime + "\n";
		outStr +="atVideoStartTime:" + atVideoStartTime +  "\n";
		outStr +="atVideoEndTime:" + atVideoEndTime + "\n";
		outStr +="atMediaClipStartTime:" + atMediaClipStartTime + "\n";
		outStr +="atMediaClipEndTime:" + atMediaClipEndTime + "\n";
		
		return outStr;

	}
}
