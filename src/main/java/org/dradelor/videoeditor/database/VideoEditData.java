/*
 * Shared constants for media type, output quality and resolution, merge limit and storage folder
 * names, read statically by other code.
 */
package org.dradelor.videoeditor.database;

public class VideoEditData {

	// video type
	public static int VIDEO_TYPE = 0;
	public static int IMAGE_TYPE = 1;

	// video quality
	public static final int LOW_VIDEO_QUALITY = 0;
	public static final int MEDIUM_VIDEO_QUALITY = 1;
	public static final int HIGH_VIDEO_QUALITY = 2;

	/**
	 * Indexed by the quality constants: HIGH_VIDEO_QUALITY, 2, selects {720, 1080}, and
	 * LOW_VIDEO_QUALITY, 0, selects {360, 480}.
	 */
	public static final int[][] outputSizeByQuality = { { 360, 480 },
			{ 480, 640 }, { 720, 1080 } };

	public static int MAX_MERGE_VIDEO_NUM = 10;
	public static final String copymusicfile = "videoShowBgMusic";
	
	
	// save video to folder
	public final static String VIDEOSHOW_APP_PATH = "/1vv/";
	public final static String VIDEOSHOW_APP_HIDE_PATH = "/.1vv/";
	public final static String CAMERA_PATH = "/DCIM/";	
	public final static String APP_FILENAME_PREFIX = "vshow_";

	public static final String FXMode[] = { "无", "黑白", "Georgia", "怀旧", "复古", "撒哈拉沙漠" };

}
