package com.main.video.ads;

import com.facebook.ads.NativeAd;

/**
 * Holds the single native ad for the shuffle icon, in the shape of FaceBookNativeAdForExitPage.
 * Nothing loads one here (no ad network), so ad stays null.
 */
public class FaceBookNativeAdForShuffleIcon {
	private static FaceBookNativeAdForShuffleIcon mFaceBookNativeAd;

	public NativeAd ad;

	public static FaceBookNativeAdForShuffleIcon getInstace() {
		if (mFaceBookNativeAd == null) {
			mFaceBookNativeAd = new FaceBookNativeAdForShuffleIcon();
		}
		return mFaceBookNativeAd;
	}
}
