package com.main.video.ads;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;

import com.main.video.bean.AdAppInfo;
import com.main.video.bean.ShuffleAdResponse;
import com.main.video.tool.LogUtil;

import java.io.File;
import java.util.List;

/**
 * The shuffle (home icon) ad source, in the shape of AppWallTrafficControl: one installed source,
 * and the times that throttle how often an ad shows. No ad server can be reached here, so the
 * shuffle type always falls back to DefaultAdsUtil, which serves nothing.
 */
public class AdTrafficControl {
	private static AdTrafficControl adTrafficControl;
	protected static final String TAG = "AdTrafficControl";
	/** When an ad was last shown; ads wait interval_time after it. */
	public static long ad_show_time = 0;
	public static long interval_time = 5 * 60 * 1000;

	/** Same contract as AppWallTrafficControl.AdVertisingWallDataListener. */
	public interface AdVertisingDataListener extends AppWallTrafficControl.AdVertisingWallDataListener {
	}

	private AppWallTrafficControl.AdVertisingWallDataListener mAdVertisingDataListener;
	private ShuffleAdResponse mShuffleAdResponse;
	private boolean showTips = false;

	public static AdTrafficControl getInstace() {
		if (adTrafficControl == null) {
			adTrafficControl = new AdTrafficControl();
		}
		return adTrafficControl;
	}

	public void adPreLoad(AppWallTrafficControl.AdVertisingWallDataListener adListener) {
		mAdVertisingDataListener = adListener;
		mAdVertisingDataListener.preAdLoad();
	}

	public void adClear() {
		if (mAdVertisingDataListener != null) {
			mAdVertisingDataListener.destoryAd();
		}
	}

	public List<AdAppInfo> getAdData() {
		return mAdVertisingDataListener == null ? null : mAdVertisingDataListener.getAdData();
	}

	/** Without a server reply the channel is unknown, and the default source is installed. */
	public void getShuffleAdType(Context context, Handler handler) {
		initAdData(context, handler, "DEFAULT");
	}

	/** Ads are off: any installed source is released. */
	public void getShuffleNotAdType(Context context) {
		adClear();
		showTips = false;
	}

	/**
	 * Installs the source named by the channel on the handler's thread. Null, empty and
	 * "PINGSTART" install nothing; every other name uses DefaultAdsUtil, which needs an Activity.
	 */
	public void initAdData(final Context context, Handler handler, final String channelName) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (channelName == null || channelName.equals("") || channelName.equals("PINGSTART")) {
					return;
				}
				if (context instanceof Activity) {
					adPreLoad(DefaultAdsUtil.getInstace((Activity) context));
				}
			}
		});
	}

	/** The red dot shows while the installed source has ads to offer. */
	public void showTips(Context context, String where) {
		List<AdAppInfo> data = getAdData();
		showTips = data != null && data.size() > 0;
		LogUtil.debug(TAG, where + " showTips " + showTips);
	}

	public boolean isShowTips() {
		return showTips;
	}

	public Bitmap getBitmapByPath(String path) {
		if (path == null || !new File(path).exists()) {
			return null;
		}
		return BitmapFactory.decodeFile(path);
	}

	public void onClickAd(Context context, String where) {
		try {
			if (!mAdVertisingDataListener.onCliclAdItem()) {
				LogUtil.error(TAG, where + ": no ad to serve");
			}
		} catch (Exception e) {
			LogUtil.error(TAG, String.valueOf(e.getMessage()));
		}
	}

	public ShuffleAdResponse getmShuffleAdResponse() {
		return mShuffleAdResponse;
	}
}
