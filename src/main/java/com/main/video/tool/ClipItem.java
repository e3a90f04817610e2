package com.main.video.tool;

/**
 * A picture or video in a folder of the clip chooser.
 */
public class ClipItem {
	public String path;
	public String name;
	/** How many times it is in the project. */
	public int selectCount;
	/** Length in ms (videos). */
	public long duration;
	/** Last modified time; the newest sort first (EntryComparator). */
	public long timeModified;
	/** The group heading it is listed under, and that group's number. */
	public String header;
	public int groupId;
}
