package com.main.video.tool;

import java.util.ArrayList;
import java.util.List;

/**
 * A media folder of the clip chooser: its name and path, the clips in it, and the row kind
 * (adType 1 is the placeholder row of a native ad).
 */
public class FolderItem {
	public int id;
	/** The folder's display name. */
	public String name;
	/** The folder's path on storage. */
	public String path;
	/** The path of the image shown for the folder. */
	public String folderName;
	public String bucketId;
	public List<ClipItem> clips = new ArrayList<ClipItem>();
	public int iconRes;
	/** 1: the row of a native ad. */
	public int adType;
	/** -1: a row the delete and reload loops skip. */
	public int itemType;
	/** 1: the folder holds both images and videos. */
	public int folderType;
	/** The clips have been sorted and grouped (GridViewDetailAdapter). */
	public boolean sorted;
}
