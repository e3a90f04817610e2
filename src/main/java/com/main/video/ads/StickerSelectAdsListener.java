/*
 * Fills FaceBookNativeAdForStickerSelect's ad list when its ads manager reports a loaded batch. It
 * reads listNativeAdsManager and writes nativeAds and ad_number on that object. It uses package
 * access, so it must stay in the same package.
 */
package com.main.video.ads;

import com.facebook.ads.AdError;
import com.facebook.ads.NativeAdsManager;
import com.main.video.tool.LogUtil;

import java.util.ArrayList;

class StickerSelectAdsListener implements NativeAdsManager.Listener {
	final FaceBookNativeAdForStickerSelect stickerSelect;

	StickerSelectAdsListener(FaceBookNativeAdForStickerSelect stickerSelect) {
		this.stickerSelect = stickerSelect;
	}

	@Override
	public void onAdsLoaded() {
		LogUtil.debug("FaceBookNativeAdForStickerSelect", "Native ads manager load success");
		// Replaces the list with a new one rather than clearing it, so a list handed out earlier
		// keeps the old ads.
		stickerSelect.nativeAds = new ArrayList<>();
		stickerSelect.ad_number = stickerSelect.listNativeAdsManager.getUniqueNativeAdCount();
		int adNumber = stickerSelect.ad_number;
		LogUtil.debug("FaceBookNativeAdForStickerSelect", "ad_number"+"为"+stickerSelect.ad_number);
		// 获取全部的素材，存入素材列表里
		while (adNumber > 0) {
			// A failed nextNativeAd is logged and skipped, but adNumber still counts down. The
			// list can therefore end up shorter than ad_number.
			try {
				stickerSelect.nativeAds.add(stickerSelect.listNativeAdsManager.nextNativeAd());

			} catch (Exception e) {
				e.printStackTrace();
			}
			adNumber--;

		}
	}

	@Override
	public void onAdError(AdError error) {
		LogUtil.debug("FaceBookNativeAdForStickerSelect", "Native ads manager failed to load");
	}

}
