/*
 * Hands out Facebook native ads one at a time from a batch held in nativeAds. When the manager
 * finishes loading, ManagerListener fills nativeAds and sets ad_number to the unique-ad count.
 * getNextNativeAd counts ad_number down, detaches the previous ad and returns the next one in
 * order. Once the count is used up it asks the manager to load again. A Material with ad type 1
 * marks a ready batch and is set to null on load failure.
 */
package com.main.video.ads;

import android.content.Context;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdsManager;
import com.main.video.gsonentity.Material;
import com.main.video.tool.LogUtil;
import com.umeng.a.c;

import java.util.List;
import java.util.ArrayList;

public class FaceBookNativeAdForEditorChoose {
	private static FaceBookNativeAdForEditorChoose mFaceBookNativeAd;
	private final String PLACEMENT_ID_LABS = "YOUR_EDITOR_CHOOSE_PLACEMENT_ID_LABS";
	private final String PLACEMENT_ID_NORMAL = "YOUR_EDITOR_CHOOSE_PLACEMENT_ID_NORMAL";
	private final String PLACEMENT_ID_LITE = "YOUR_EDITOR_CHOOSE_PLACEMENT_ID_LITE";
	private static final String TAG = "FaceBookNativeAdForEditorChoose";

	public static FaceBookNativeAdForEditorChoose getInstace() {
		if (mFaceBookNativeAd == null) {
			mFaceBookNativeAd = new FaceBookNativeAdForEditorChoose();
		}
		return mFaceBookNativeAd;
	}

	private final int AD_NUMBER = 3;
	/**
	 * Ads still to hand out from the current batch; set by onAdsLoaded and decremented by
	 * getNextNativeAd.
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
	 * 获取FaceBook缓存池里面的Native广告
	 */
	public NativeAd getNextNativeAd() {
		// Example: with a batch of 3, the first call lowers ad_number to 2 and returns index
		// 3-2-1=0, the next calls return 1 and then 2, and a fourth call finds 0, calls loadAds
		// and returns null.
		NativeAd retuenadvertising = null;

		if (ad_number > 0) {
			ad_number--;
			if (ad != null) {
				// The earlier ad is detached from its view before another one is handed out.
				ad.unregisterView();
				ad = null;
			}
			if (nativeAds != null && nativeAds.size() > 0) {

				ad = nativeAds.get(nativeAds.size() - ad_number - 1);
				ad.setAdListener(new AdListener() {
					@Override
					public void onError(Ad ad, AdError adError) {

						LogUtil.debug(TAG, "Ad failed to load");
					}

					@Override
					public void onAdLoaded(Ad ad) {
						LogUtil.debug(TAG, "Ad onAdLoaded");
					}

					@Override
					public void onAdClicked(Ad ad) {
						LogUtil.debug(TAG, "Ad Clicked");
						c.a(mContext,
								"CLICK_FACEBOOK_NATIVEAD_IN_EDITORCHOOSE");
					}

				});
				retuenadvertising = ad;
			} else {
				// No ad is returned on these paths; loadAds asks for a new batch, which arrives in
				// ManagerListener.onAdsLoaded.
				listNativeAdsManager.loadAds();
			}
		} else {
			listNativeAdsManager.loadAds();
		}
		return retuenadvertising;
	}

	private Context mContext;

	static class ManagerListener implements NativeAdsManager.Listener {
		final FaceBookNativeAdForEditorChoose outer;

		ManagerListener(
				FaceBookNativeAdForEditorChoose choose) {
			this.outer = choose;
		}

		public void onAdError(AdError error) {
			this.outer.material = null;
			LogUtil.debug("FaceBookNativeAdForEditorChoose",
					"Native ads manager failed to load");
		}

		public void onAdsLoaded() {
			LogUtil.debug("FaceBookNativeAdForEditorChoose",
					"Native ads manager load success");
			// A fresh list replaces the previous batch, so the indices in getNextNativeAd match
			// the new count.
			this.outer.nativeAds = new ArrayList<NativeAd>();
			this.outer.ad_number = this.outer.listNativeAdsManager
					.getUniqueNativeAdCount();
			int i = this.outer.ad_number;
			LogUtil.debug("FaceBookNativeAdForEditorChoose", "ad_number为"
					+ this.outer.ad_number);
			// Pulls ad_number ads; a fetch that throws is logged and skipped, so the list can hold
			// fewer entries than ad_number.
			while (i > 0) {
				NativeAd nativeAd = null;
				try {
					nativeAd = this.outer.listNativeAdsManager
							.nextNativeAd();
					this.outer.nativeAds.add(nativeAd);
				} catch (Exception e) {
					e.printStackTrace();
				}
				i--;
			}
			// Set only after the list is filled; onAdError sets it to null.
			this.outer.material = new Material();
			this.outer.material.setAdType(1);
		}
	}
}
