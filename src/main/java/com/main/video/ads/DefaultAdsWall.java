/*
 * Implements AppWallTrafficControl's wall listener with logging only, under the same tag text as
 * DefaultAdsUtil. onCliclAdItem returns loadAds's fixed false, so AppWallTrafficControl.onClickAd
 * goes on to open its default store page. getAdData returns an unassigned list, so it is null.
 */
package com.main.video.ads;

import android.app.Activity;

import com.main.video.bean.AdAppInfo;
import com.main.video.tool.LogUtil;

import java.util.ArrayList;
import java.util.List;

public class DefaultAdsWall implements AppWallTrafficControl.AdVertisingWallDataListener {
	private final String TAG = "DefaultAdsUtil";
	private static DefaultAdsWall defaultAdsUtil;
	private ArrayList<AdAppInfo> mAdAppInfos;
	private Activity mActivity;

	/**
	 * 禁止创建对象
	 */
	private DefaultAdsWall(Activity mActivity) {
		this.mActivity = mActivity;
		init(mActivity);
	}

	/**
	 * Only the first caller's activity is kept; later arguments are ignored.
	 */
	public static DefaultAdsWall getInstace(Activity mActivity) {
		if (defaultAdsUtil == null) {
			defaultAdsUtil = new DefaultAdsWall(mActivity);
		}
		return defaultAdsUtil;
	}

	public void init(Activity mActivity) {

		LogUtil.debug(TAG, "DefaultAdsUtil init");
	}

	@Override
	public List<AdAppInfo> getAdData() {
		return mAdAppInfos;
	}

	@Override
	public void preAdLoad() {
		LogUtil.debug(TAG, "DefaultAdsUtil preAdLoad");
		loadAds();
	}

	@Override
	public void destoryAd() {
		LogUtil.debug(TAG, "DefaultAdsUtil destoryAd");
	}

	@Override
	public boolean onCliclAdItem() {
		LogUtil.debug(TAG, "DefaultAdsUtil onCliclAdItem");
		return loadAds();
	}

	/**
	 * Always false, which onClickAd reads as a click that was not handled.
	 */
	private boolean loadAds() {
		LogUtil.debug(TAG, "DefaultAdsUtil loadAds");
		return false;
	}
}
