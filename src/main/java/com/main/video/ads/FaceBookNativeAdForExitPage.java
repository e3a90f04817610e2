/*
 * Keeps a single Facebook native ad for the exit page. When the manager reports success,
 * ManagerListener moves its next ad into ad, attaches an AdClickListener and marks material with
 * ad type 1. It then calls FacebookAdDoubleClickAd.initDoubleAd with MainActivity.instance. On
 * failure material is set to null. AdClickListener reaches the page's mContext through the
 * ManagerListener that created it, to report clicks.
 */
package com.main.video.ads;

import android.content.Context;

import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdsManager;
import com.main.video.gsonentity.Material;

import java.util.List;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.main.video.tool.LogUtil;
import com.umeng.a.c;
import com.main.video.activity.MainActivity;
import java.util.ArrayList;

public class FaceBookNativeAdForExitPage {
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
	public Material material;
	List<NativeAd> nativeAds;

	public void initNativeAd(Context mContext, int channelType) {
	}

	/**
	 * Holds the ManagerListener rather than the page, so onAdClicked reaches the context through
	 * outer.page; the other callbacks only log.
	 */
	static class AdClickListener implements AdListener {
		final ManagerListener outer;

		AdClickListener(ManagerListener listener) {
			this.outer = listener;
		}

		public void onAdClicked(Ad ad) {
			LogUtil.debug("FaceBookNativeAdForExitPage", "Ad Clicked");
			c.a(this.outer.page.mContext,
					"CLICK_FACEBOOK_NATIVEAD_IN_EXITPAGE");
		}

		public void onAdLoaded(Ad ad) {
			LogUtil.debug("FaceBookNativeAdForExitPage", "Ad onAdLoaded");
		}

		public void onError(Ad ad, AdError error) {
			LogUtil.debug("FaceBookNativeAdForExitPage", "Ad failed to load");
		}
	}

	static class ManagerListener implements NativeAdsManager.Listener {
		final FaceBookNativeAdForExitPage page;

		ManagerListener(FaceBookNativeAdForExitPage page) {
			this.page = page;
		}

		public void onAdError(AdError error) {
			this.page.material = null;
			LogUtil.debug("FaceBookNativeAdForExitPage", "Native ads manager failed to load");
		}

		/**
		 * nativeAds is reset to an empty list and ad_number takes the unique count, while the one
		 * ad from nextNativeAd becomes ad and gets the click listener.
		 */
		public void onAdsLoaded() {
			LogUtil.debug("FaceBookNativeAdForExitPage", "Native ads manager load success");
			this.page.nativeAds = new ArrayList();
			this.page.ad_number = this.page.listNativeAdsManager.getUniqueNativeAdCount();
			this.page.ad = this.page.listNativeAdsManager.nextNativeAd();
			this.page.ad.setAdListener(new AdClickListener(this));
			// Type 1 marks the ad as ready; onAdError sets material back to null.
			this.page.material = new Material();
			this.page.material.setAdType(1);
			// Runs only after a successful load, using the static MainActivity.instance.
			FacebookAdDoubleClickAd.getInstace().initDoubleAd(MainActivity.instance);
		}
	}
}
