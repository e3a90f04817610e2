/*
 * Implements AdTrafficControl's listener and does no more than log. preAdLoad and onCliclAdItem go
 * through loadAds, which returns false, so a click is reported as not handled. getAdData returns
 * mAdAppInfos, which nothing in this class assigns, so it is null.
 */
package com.main.video.ads;

import android.app.Activity;

import com.main.video.bean.AdAppInfo;
import com.main.video.tool.LogUtil;

import java.util.ArrayList;
import java.util.List;

public class DefaultAdsUtil implements AdTrafficControl.AdVertisingDataListener {
	private final String TAG = "DefaultAdsUtil";
	private static DefaultAdsUtil defaultAdsUtil;
	private ArrayList<AdAppInfo> mAdAppInfos;
	private Activity mActivity;

	/**
	 * 禁止创建对象
	 */
	private DefaultAdsUtil(Activity mActivity) {
		this.mActivity = mActivity;
		init(mActivity);
	}

	/**
	 * The first call's activity is kept; later calls return the same instance and ignore their
	 * argument.
	 */
	public static DefaultAdsUtil getInstace(Activity mActivity) {
		if (defaultAdsUtil == null) {
			defaultAdsUtil = new DefaultAdsUtil(mActivity);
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
	 * Returns false in every case, after logging.
	 */
	private boolean loadAds() {
		LogUtil.debug(TAG, "DefaultAdsUtil loadAds");
		return false;
	}
}
