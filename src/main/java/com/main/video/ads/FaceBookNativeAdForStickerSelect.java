/*
 * Keeps one shared list of native ads for the sticker picker and attaches click handling to one
 * entry of that list, chosen by position. StickerSelectAdsListener fills the list after a batch
 * loads and sets ad_number to the batch size. adsClickEvent has to run after the list holds an ad
 * at the given position.
 */
package com.main.video.ads;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdsManager;
import com.main.video.App;
import com.main.video.tool.LogUtil;
import com.main.video.util.TimeUtil;
import com.umeng.a.c;

import java.util.ArrayList;
import java.util.List;

public class FaceBookNativeAdForStickerSelect {
	private static final String TAG = "FaceBookNativeAdForStickerSelect";
	final private String PLACEMENT_ID_LABS = "FB_PLACEMENT_ID_STICKER_LABS";
	final private String PLACEMENT_ID_NORMAL = "FB_PLACEMENT_ID_STICKER_NORMAL";
	final private String PLACEMENT_ID_LITE = "FB_PLACEMENT_ID_STICKER_LITE";
	private final int AD_NUMBER = 10;

	public NativeAd ad;
	NativeAdsManager listNativeAdsManager;
	int ad_number = 0;
	/**
	 * Starts as an empty list, so getNativeAds returns a non-null list before any batch arrives.
	 * StickerSelectAdsListener later replaces the whole object rather than adding to it.
	 */
	List<NativeAd> nativeAds = new ArrayList<NativeAd>();

	private static FaceBookNativeAdForStickerSelect mFaceBookNativeAd;

	private Context mContext;
	private int stickerAppLastIndex = 0;

	/**
	 * Creates the single instance on the first call and returns that same object on every later
	 * call.
	 */
	public static FaceBookNativeAdForStickerSelect getInstace() {
		if (mFaceBookNativeAd == null) {
			mFaceBookNativeAd = new FaceBookNativeAdForStickerSelect();
		}
		return mFaceBookNativeAd;
	}

	/**
	 * Returns the live list, not a copy, so changes made by the caller show up here.
	 */
	public List<NativeAd> getNativeAds() {
		return nativeAds;
	}

	public void setNativeAds(List<NativeAd> nativeAds) {
		this.nativeAds = nativeAds;
	}

	public void initNativeAd(Context context, int adNative_type) {
	}

	/**
	 * Ad的点击事件监听
	 * 
	 */
	public void adsClickEvent(final int position, final Context context) {
		LogUtil.debug(TAG, "FaceBookNativeAdForStickerSelect adsClickEvent" + "  "
				+ "时间" + TimeUtil.getCurrentTime());
		// Set a listener to get notified on changes or when the user
		// interact with the ad.
		nativeAds.get(position).setAdListener(new AdListener() {
			@Override
			public void onError(Ad ad, AdError error) {
				// Ad error callback
				LogUtil.debug(TAG, "Ad failed to load");
				// On an ad error, opens a store page with ACTION_VIEW in place of the ad, using
				// the context passed to adsClickEvent.
				Intent shareIntent = new Intent();
				shareIntent.setAction(Intent.ACTION_VIEW);
				// 如果安装了Google play 就跳转到对应页面， 否则跳转到浏览器
				// 如果没有安装就用浏览器直接打开好了
				if (App.isGooglePlayInstalled()) {
					// 如果安装了Google play 就跳转到对应页面
					shareIntent
							.setClassName("com.android.vending",
									"com.android.vending.AssetBrowserActivity");
				}
				// The same store URI is used whether or not the Play Store activity was set above.
				// Without that activity the system picks a handler, such as a browser.
				shareIntent
						.setData(Uri
								.parse("https://play.google.com/store/apps/details?id=com.videoshow.editor.videoslide&referrer=utm_source%3Dvideoshow%2520main%2520PRO%26utm_medium%3Dbanner%26utm_term%3Dvideoshowapp%2520pro%26utm_content%3Dvideoshowapp%2520for%2520videoshow%2520main%2520PRO%26utm_campaign%3Dvideoshowapp%2520pro"));
				context.startActivity(shareIntent);
			}

			@Override
			public void onAdLoaded(Ad ad) {
				// Ad loaded callback
				LogUtil.debug(TAG, "Ad onAdLoaded");
			}

			@Override
			public void onAdClicked(Ad ad) {
				// Ad clicked callback
				LogUtil.debug(TAG, "Ad Clicked");
				c.a(context, "CLICK_FACEBOOK_NATIVEAD_IN_MYVIDEO");
			}
		});

	}

	/**
	 * This index is only stored and returned in this class.
	 */
	public int getStickerAppLastIndex() {
		return stickerAppLastIndex;
	}

	public void setStickerAppLastIndex(int stickerAppLastIndex) {
		this.stickerAppLastIndex = stickerAppLastIndex;
	}

}
