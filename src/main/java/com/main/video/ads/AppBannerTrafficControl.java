package com.main.video.ads;

import android.content.Context;

import com.main.video.bean.AdAppInfo;
import com.main.video.tool.LogUtil;

import java.util.List;

/**
 * The share page's banner ad source, in the shape of AppWallTrafficControl, and the index of the
 * last banner app shown, so that the banner rotates through the source's apps. Nothing installs a
 * source (no ad network runs here), so there is no banner data.
 */
public class AppBannerTrafficControl {
	private static AppBannerTrafficControl appBannerTrafficControl;
	protected static final String TAG = "AppBannerTrafficControl";

	/** Same contract as AppWallTrafficControl.AdVertisingWallDataListener. */
	public interface AdVertisingBannerDataListener extends AppWallTrafficControl.AdVertisingWallDataListener {
	}

	private AdVertisingBannerDataListener mAdVertisingBannerDataListener;
	private int bannerAppLastIndex = 0;
	/** The channel the installed source came from; "" while none is. */
	public String channel = "";

	public static AppBannerTrafficControl getInstace() {
		if (appBannerTrafficControl == null) {
			appBannerTrafficControl = new AppBannerTrafficControl();
		}
		return appBannerTrafficControl;
	}

	public List<AdAppInfo> getAdData() {
		return mAdVertisingBannerDataListener == null ? null : mAdVertisingBannerDataListener.getAdData();
	}

	public int getBannerAppLastIndex() {
		return bannerAppLastIndex;
	}

	public void setBannerAppLastIndex(int bannerAppLastIndex) {
		this.bannerAppLastIndex = bannerAppLastIndex;
	}

	public void sendOnClickBanner(Context context, String where) {
		if (mAdVertisingBannerDataListener == null || !mAdVertisingBannerDataListener.onCliclAdItem()) {
			LogUtil.error(TAG, where + ": no banner ad to serve");
		}
	}
}
