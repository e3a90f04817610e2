package com.main.video.ads;

import android.content.Context;

import com.main.video.tool.LogUtil;

/**
 * Plain stand-in for the interstitial ad loader: no ad network runs here, so loading finds no
 * ad and isLoaded stays false.
 */
public class InterstitialAdUtil {
	private static final String TAG = "InterstitialAdUtil";
	private static InterstitialAdUtil instance;
	private static boolean loaded = false;
	private final Context context;

	private InterstitialAdUtil(Context context) {
		this.context = context;
	}

	public static InterstitialAdUtil getInstance(Context context) {
		if (instance == null) {
			instance = new InterstitialAdUtil(context.getApplicationContext());
		}
		return instance;
	}

	public void loadAds(int position) {
		loaded = false;
		LogUtil.debug(TAG, "no interstitial ad for position " + position);
	}

	public static boolean isLoaded() {
		return loaded;
	}
}
