package com.main.video.ads;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.main.video.tool.LogUtil;
import com.umeng.a.c;

/**
 * Listener for the exit-page ad. Only a click does more than log: it calls c.a with the page's
 * context.
 */
class FaceBookNativeAdForExitPage$1$1 implements AdListener {
	final FaceBookNativeAdForExitPage$1 outer;

	FaceBookNativeAdForExitPage$1$1(FaceBookNativeAdForExitPage$1 listener) {
		this.outer = listener;
	}

	public void onAdClicked(Ad ad) {
		LogUtil.d("FaceBookNativeAdForExitPage", "Ad Clicked");
		// Uses the page's mContext, which must be set by the time of a click.
		c.a(this.outer.this$0.mContext,
				"CLICK_FACEBOOK_NATIVEAD_IN_EXITPAGE");
	}

	public void onAdLoaded(Ad ad) {
		LogUtil.d("FaceBookNativeAdForExitPage", "Ad onAdLoaded");
	}

	public void onError(Ad ad, AdError error) {
		LogUtil.d("FaceBookNativeAdForExitPage", "Ad failed to load");
	}
}
