package com.main.video.ads;

import com.facebook.ads.AdError;
import com.facebook.ads.NativeAdsManager;
import com.main.video.activity.MainActivity;
import com.main.video.gsonentity.Material;
import com.main.video.tool.LogUtil;

import java.util.ArrayList;

class FaceBookNativeAdForExitPage$1 implements NativeAdsManager.Listener {
	final FaceBookNativeAdForExitPage this$0;

	FaceBookNativeAdForExitPage$1(FaceBookNativeAdForExitPage page) {
		this.this$0 = page;
	}

	public void onAdError(AdError error) {
		this.this$0.material = null;
		LogUtil.d("FaceBookNativeAdForExitPage", "Native ads manager failed to load");
	}

	/**
	 * Only the first ad is taken, whatever the unique count is. nativeAds is reset but stays
	 * empty.
	 */
	public void onAdsLoaded() {
		LogUtil.d("FaceBookNativeAdForExitPage", "Native ads manager load success");
		this.this$0.nativeAds = new ArrayList();
		this.this$0.ad_number = this.this$0.listNativeAdsManager.getUniqueNativeAdCount();
		this.this$0.ad = this.this$0.listNativeAdsManager.nextNativeAd();
		this.this$0.ad.setAdListener(new FaceBookNativeAdForExitPage$1$1(this));
		this.this$0.material = new Material();
		this.this$0.material.setAdType(1);
		// Runs only after ad and material are set, so the exit dialog is prepared with a ready ad.
		FacebookAdDoubleClickAd.getInstace().initDoubleAd(MainActivity.instance);
	}
}
