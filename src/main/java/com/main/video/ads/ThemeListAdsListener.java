/*
 * Fills FaceBookNativeAdForThemeList's ad batch when its ads manager reports a load, and records
 * the result in that object's material field. It writes nativeAds and ad_number, which
 * getNextNativeAd then counts down, through package access.
 */
package com.main.video.ads;

import com.facebook.ads.AdError;
import com.facebook.ads.NativeAdsManager;
import com.main.video.gsonentity.Material;
import com.main.video.tool.LogUtil;

import java.util.ArrayList;

class ThemeListAdsListener implements NativeAdsManager.Listener {
	final FaceBookNativeAdForThemeList themeList;

	ThemeListAdsListener(FaceBookNativeAdForThemeList themeList) {
		this.themeList = themeList;
	}

	@Override
	public void onAdsLoaded() {
		LogUtil.debug("FaceBookNativeAdForThemeList", "Native ads manager load success");
		themeList.nativeAds = new ArrayList<>();
		themeList.ad_number = themeList.listNativeAdsManager.getUniqueNativeAdCount();
		// Counts down a local copy so that ad_number keeps the full batch size for
		// getNextNativeAd.
		int adNumber = themeList.ad_number;
		LogUtil.debug("FaceBookNativeAdForThemeList", "ad_number"+"为"+themeList.ad_number);
		// 获取全部的素材，存入素材列表里
		while (adNumber > 0) {
			try {
				themeList.nativeAds.add(themeList.listNativeAdsManager.nextNativeAd());
			} catch (Exception e) {
				e.printStackTrace();
			}
			adNumber--;
		}
		// material is non-null only after a successful load, and it carries ad type 1.
		themeList.material = new Material();
		themeList.material.setAdType(1);
	}

	@Override
	public void onAdError(AdError error) {
		// Clearing material on an error drops the success marker left by any earlier load.
		// nativeAds and ad_number are left as they were.
		themeList.material = null;
		LogUtil.debug("FaceBookNativeAdForThemeList", "Native ads manager failed to load");
	}

}
