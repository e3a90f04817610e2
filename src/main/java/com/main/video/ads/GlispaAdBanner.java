package com.main.video.ads;

import com.main.video.tool.LogUtil;

/**
 * Plain stand-in for the Glispa banner's reporting calls: the ad network can't be reached here,
 * so impressions and clicks are only logged.
 */
public class GlispaAdBanner {
	private static final String TAG = "GlispaAdBanner";

	/** type 0 reports an impression, 1 a click. */
	public static void callBackToGlispa(String url, int type) {
		LogUtil.debug(TAG, "callback " + type + " " + url);
	}

	public static void imitateClickAd(String url) {
		LogUtil.debug(TAG, "click " + url);
	}
}
