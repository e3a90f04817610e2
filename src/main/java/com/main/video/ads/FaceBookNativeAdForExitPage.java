package com.main.video.ads;

import android.content.Context;

import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdsManager;
import com.main.video.gsonentity.Material;

import java.util.List;

/**
 * Holds the single native ad for the exit page. The manager listener fills ad and material.
 */
public class FaceBookNativeAdForExitPage {
	/**
	 * Read by the ad's click listener, so it must be set before a click.
	 */
	Context mContext;
	private final String PLACEMENT_ID_LABS = "YOUR_EXIT_PAGE_PLACEMENT_ID_LABS";
	private final String PLACEMENT_ID_NORMAL = "YOUR_EXIT_PAGE_PLACEMENT_ID_NORMAL";
	private final String PLACEMENT_ID_LITE = "YOUR_EXIT_PAGE_PLACEMENT_ID_LITE";

	private static FaceBookNativeAdForExitPage mFaceBookNativeAd;
	private static final String TAG = "FaceBookNativeAdForExitPage";

	/**
	 * 获取用来获取Native广告的实例
	 */
	public static FaceBookNativeAdForExitPage getInstace() {
		if (mFaceBookNativeAd == null) {
			mFaceBookNativeAd = new FaceBookNativeAdForExitPage();
		}
		return mFaceBookNativeAd;
	}

	private final int AD_NUMBER = 1;
	/**
	 * FaceBook给出的一次加载的广告数量
	 */
	int ad_number = 0;
	/**
	 * 内存缓存池，保存已经预加载好的广告数据
	 */
	NativeAdsManager listNativeAdsManager;

	/**
	 * FaceBook Native Ad
	 */
	public NativeAd ad;
	/**
	 * Non-null only after a successful load; null again after an error.
	 */
	public Material material;
	List<NativeAd> nativeAds;

	public void initNativeAd(Context mContext, int channelType) {
	}
}
