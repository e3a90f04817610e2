/*
 * Hands out theme-list native ads one at a time from a batch that ThemeListAdsListener fills, and
 * requests a new batch once none are left. ad_number counts the ads not yet handed out: the
 * listener resets it to the batch size and getNextNativeAd counts it down. initNativeAd should run
 * first, because the click callback reports with the stored context.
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

public class FaceBookNativeAdForThemeList {
	private static final String TAG = "FaceBookNativeAdForThemeList";
	final private String PLACEMENT_ID_LABS = "FB_PLACEMENT_ID_THEME_LABS";
	final private String PLACEMENT_ID_NORMAL = "FB_PLACEMENT_ID_THEME_NORMAL";
	final private String PLACEMENT_ID_LITE = "FB_PLACEMENT_ID_THEME_LITE";

	private final int AD_NUMBER = 2;

	public NativeAd ad;
	NativeAdsManager listNativeAdsManager;
	int ad_number = 0;
	/**
	 * Stays null until ThemeListAdsListener stores its first batch.
	 */
	List<NativeAd> nativeAds;
	public Material material;

	private static FaceBookNativeAdForThemeList mFaceBookNativeAd;

	private Context mContext;
	
	public static FaceBookNativeAdForThemeList getInstace() {
		if (mFaceBookNativeAd == null) {
			mFaceBookNativeAd = new FaceBookNativeAdForThemeList();
		}
		return mFaceBookNativeAd;
	}

	public void initNativeAd(Context context, int adNative_type) {
		mContext = context;
	}

	/**
	 * 获取下一个nativead并注册
	 */
	public NativeAd getNextNativeAd() {
		// ad_number starts at 0, so the first call only starts a load and returns null.
		if (ad_number > 0) {

			ad_number--;
			// 判断是否有注册的Ad,进行反注册操作
			if (ad != null) {
				// Unregisters the ad handed out before, so its view is released before another ad
				// is registered.
				ad.unregisterView();
				ad = null;
			}
			// 容错机制
			if (nativeAds == null || nativeAds.size() <= 0) {
				listNativeAdsManager.loadAds();
				return null;
			}
			// Hands out ads in list order: with a batch of 2, the first call lowers ad_number to 1
			// and takes index 2-1-1=0; the next call lowers it to 0 and takes index 1.
			ad = nativeAds.get(nativeAds.size() - ad_number - 1);
			ad.setAdListener(new AdListener() {
				@Override
				public void onError(Ad ad, AdError error) {
					LogUtil.debug(TAG, "Ad failed to load");
				}

				@Override
				public void onAdLoaded(Ad ad) {
					LogUtil.debug(TAG, "Ad onAdLoaded");

				}

				@Override
				public void onAdClicked(Ad ad) {
					LogUtil.debug(TAG, "Ad Clicked");
					c.a(mContext, "CLICK_FACEBOOK_NATIVEAD_IN_MYVIDEO");
				}
			});
			return ad;

		} else {
			// ad资源已经用完，重新请求，再一次arraylist
			listNativeAdsManager.loadAds();
			return null;
		}

	}

}
