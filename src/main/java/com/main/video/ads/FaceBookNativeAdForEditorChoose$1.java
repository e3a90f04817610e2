package com.main.video.ads;

import com.facebook.ads.AdError;
import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdsManager;
import com.main.video.gsonentity.Material;
import com.main.video.tool.LogUtil;

import java.util.ArrayList;

/**
 * On failure it clears material; on success it copies every unique ad into nativeAds.
 */
class FaceBookNativeAdForEditorChoose$1 implements NativeAdsManager.Listener {
	final FaceBookNativeAdForEditorChoose outer;

	FaceBookNativeAdForEditorChoose$1(
			FaceBookNativeAdForEditorChoose choose) {
		this.outer = choose;
	}

	public void onAdError(AdError error) {
		this.outer.material = null;
		LogUtil.d("FaceBookNativeAdForEditorChoose",
				"Native ads manager failed to load");
	}

	public void onAdsLoaded() {
		LogUtil.d("FaceBookNativeAdForEditorChoose",
				"Native ads manager load success");
		// The list and ad_number are replaced, not added to, so getNextNativeAd starts again from
		// index 0.
		this.outer.nativeAds = new ArrayList<NativeAd>();
		this.outer.ad_number = this.outer.listNativeAdsManager
				.getUniqueNativeAdCount();
		int i = this.outer.ad_number;
		LogUtil.d("FaceBookNativeAdForEditorChoose", "ad_number为"
				+ this.outer.ad_number);
		while (i > 0) {
			NativeAd nativeAd = null;
			// An ad whose fetch throws is skipped, so the list can end up shorter than ad_number.
			try {
				nativeAd = this.outer.listNativeAdsManager
						.nextNativeAd();
				this.outer.nativeAds.add(nativeAd);
			} catch (Exception e) {
				e.printStackTrace();
			}
			i--;
		}
		// A non-null material of type 1 marks that ads are ready; onAdError sets it back to null.
		this.outer.material = new Material();
		this.outer.material.setAdType(1);
	}
}
