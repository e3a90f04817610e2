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

/**
 * Hands out the preloaded native ads one per call, in the order the manager listener stored them.
 */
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
	 * Ads left to hand out. The listener sets it to the unique ad count, and getNextNativeAd
	 * counts it down.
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
		NativeAd retuenadvertising = null;

		// With 3 loaded, ad_number goes 3→2 and picks index 3-2-1=0, then 1, then 2. At 0 the next
		// call starts a reload and returns null.
		if (ad_number > 0) {
			ad_number--;
			if (ad != null) {
				// The previous ad is detached from its view before the next one is handed out.
				ad.unregisterView();
				ad = null;
			}
			if (nativeAds != null && nativeAds.size() > 0) {

				ad = nativeAds.get(nativeAds.size() - ad_number - 1);
				ad.setAdListener(new AdListener() {
					@Override
					public void onError(Ad ad, AdError adError) {

						LogUtil.d(TAG, "Ad failed to load");
					}

					@Override
					public void onAdLoaded(Ad ad) {
						LogUtil.d(TAG, "Ad onAdLoaded");
					}

					@Override
					public void onAdClicked(Ad ad) {
						LogUtil.d(TAG, "Ad Clicked");
						c.a(mContext,
								"CLICK_FACEBOOK_NATIVEAD_IN_EDITORCHOOSE");
					}

				});
				retuenadvertising = ad;
			} else {
				// The count is positive but no ads are stored, so a reload starts and null is
				// returned.
				listNativeAdsManager.loadAds();
			}
		} else {
			listNativeAdsManager.loadAds();
		}
		return retuenadvertising;
	}

	private Context mContext;
}
