/*
 * Routes app-wall advertising through one shared instance. A caller first calls getAppWallType to
 * ask the server for the wall configuration. Its callback stores the parsed AppWallResponse. On
 * the Google Play channel it posts initAdData to the given Handler, which picks a listener by
 * channel name and passes it to adPreLoad. In every other case it publishes event 10 on the
 * EventBus. Later data requests, clicks and clears go to whichever listener was registered last,
 * and onClickAd opens a store page when that listener reports the click as not handled.
 */
package com.main.video.ads;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;

import com.main.video.App;
import com.main.video.activity.ShareActivity;
import com.main.video.bean.AdAppInfo;
import com.main.video.bean.AppWallRequestParam;
import com.main.video.bean.AppWallResponse;
import com.main.video.event.EventBus;
import com.main.video.tool.LogUtil;
import com.vv.vs.Api.VSApiInterFace;
import com.vv.vs.Api.VSCommunityRequest;
import com.vv.vs.Api.VSCommunityUtils;

import java.util.List;

public class AppWallTrafficControl {
	/**
	 * Created lazily on the first getInstace call and kept in a static field for later calls.
	 */
	private static AppWallTrafficControl adTrafficControl;

	/**
	 * Contract each wall source implements: getAdData exposes loaded items, preAdLoad starts
	 * loading, onCliclAdItem returns whether the click was handled, and destoryAd releases the
	 * source.
	 */
	public interface AdVertisingWallDataListener {
		public List<AdAppInfo> getAdData();

		public void preAdLoad();

		public boolean onCliclAdItem();

		public void destoryAd();
	}

	/**
	 * Last listener passed to adPreLoad; each call replaces it, and it is null until the first
	 * call.
	 */
	private AdVertisingWallDataListener mAdVertisingWallDataListener;
	private Handler mHandler;
	/**
	 * Starts as an empty response so the getters return an object before the server answers;
	 * setmAppWallResponse replaces it in the request callback.
	 */
	private AppWallResponse mAppWallResponse = new AppWallResponse();
	protected static final String TAG = "AppWallTrafficControl";
	private VSCommunityRequest mCommunityRequest;

	public static AppWallTrafficControl getInstace() {
		if (adTrafficControl == null) {
			adTrafficControl = new AppWallTrafficControl();
		}
		return adTrafficControl;
	}

	/**
	 * The listener is stored before preAdLoad runs, so getAdData, onClickAd and adClear reach the
	 * same source that is loading.
	 */
	public void adPreLoad(AdVertisingWallDataListener adListener) {
		mAdVertisingWallDataListener = adListener;
		mAdVertisingWallDataListener.preAdLoad();
	}

	/**
	 * Does nothing when no listener has been registered; the listener stays registered after
	 * destoryAd.
	 */
	public void adClear() {
		if (mAdVertisingWallDataListener != null) {
			mAdVertisingWallDataListener.destoryAd();
		}
	}

	/**
	 * Returns at once without a network connection; otherwise a false result from the listener
	 * opens the default store page. Any exception is logged and not rethrown, and removeAd is not
	 * read.
	 */
	public void onClickAd(final Context content, final String removeAd) {
		try {
			if (!VSCommunityUtils.isConnectNetWork(content, false)) {
				return;
			}
			if (!mAdVertisingWallDataListener.onCliclAdItem()) {
				LogUtil.error(TAG, "广告加载失败，加载默认的广告");
				defultOnclick(content);
			}
		} catch (Exception e) {
			LogUtil.error(TAG, e.getMessage());
		}
	}

	/**
	 * Tries the Play Store app first when App reports it installed and returns on success; if it
	 * is not installed or startActivity throws, the same page is opened through the web URL.
	 */
	private void defultOnclick(Context context) {
		try {
			if (App.isGooglePlayInstalled()) {
				Intent intent = new Intent();
				intent.setAction(Intent.ACTION_VIEW);
				intent.setClassName("com.android.vending",
						"com.android.vending.AssetBrowserActivity");
				intent.setData(Uri
						.parse("market://details?id=com.videoshow.editor.videoslide&referrer=utm_source%3Dvideoshow%2520main%2520PRO%26utm_medium%3Dbanner%26utm_term%3Dvideoshowapp%2520pro%26utm_content%3Dvideoshowapp%2520for%2520videoshow%2520main%2520PRO%26utm_campaign%3Dvideoshowapp%2520pro"));
				context.startActivity(intent);
				return;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setData(Uri
					.parse("https://play.google.com/store/apps/details?id=com.videoshow.editor.videoslide&referrer=utm_source%3Dvideoshow%2520main%2520PRO%26utm_medium%3Dbanner%26utm_term%3Dvideoshowapp%2520pro%26utm_content%3Dvideoshowapp%2520for%2520videoshow%2520main%2520PRO%26utm_campaign%3Dvideoshowapp%2520pro"));
			context.startActivity(intent);
		} catch (Exception e1) {
			e1.printStackTrace();
		}
	}

	/**
	 * Returns null when no listener is registered, so callers must handle null as well as whatever
	 * the listener returns.
	 */
	public List<AdAppInfo> getAdData() {
		if (mAdVertisingWallDataListener != null) {
			return mAdVertisingWallDataListener.getAdData();
		} else {
			return null;
		}
	}

	/**
	 * Builds the request with the Google Play flag (1 or 0) and the joined channel list, registers
	 * the callback, then sends; the result arrives later through the callback.
	 */
	public void getAppWallType(final Context mContext, final Handler mHandler) {
		LogUtil.error(TAG, "请求应用墙");
		AppWallRequestParam mAppWallRequestParam = new AppWallRequestParam();
		mAppWallRequestParam.setIsGoogleplay(isGoogleplay() ? 1 : 0);
		// Example: channels {"a","b","c"} give "a,b,c", because the comma is skipped after the
		// last entry; an empty array gives "".
		String channels = "";
		for (int i = 0; i < ShareActivity.supportedChannels.length; i++) {
			channels += ShareActivity.supportedChannels[i];
			if (i != ShareActivity.supportedChannels.length - 1) {
				channels += ",";
			}
		}
		mAppWallRequestParam.setSuportedChannels(channels);
		mAppWallRequestParam.setActionId("/appClient/getAppWallData.htm");
		// The parameters and callback are registered with putParam before sendRequest is called
		// with the same action path.
		mCommunityRequest = VSCommunityRequest.getInstance();
		mCommunityRequest.putParam(mAppWallRequestParam, mContext,
				new VSApiInterFace() {
					@Override
					public void VideoShowActionApiCallBake(String action,
							int resultCode, String msg) {
						// Only resultCode 1 is parsed; any other code publishes event 10.
						{
							LogUtil.error(
									TAG,
									String.format(
											"actionID=%s,code =%d,msg = %s",
											action, resultCode, msg));
							if (resultCode == 1) {
								AppWallResponse mAppWallResponse = AppWallResponse
										.parseAppWallResponse(msg);
								setmAppWallResponse(mAppWallResponse);
								// Only a successful response on the Google Play channel loads ads,
								// using the channel name from the stored response.
								if (isGoogleplay()) {
									initAdData(
											mContext,
											mHandler,
											getmAppWallResponse()
													.getChannelName());
								} else {
									EventBus.getInstance().publish(10, null);
								}
								LogUtil.info(
										TAG,
										"ChannelName"
												+ getmAppWallResponse()
														.getChannelName());
							} else {
								EventBus.getInstance().publish(10, null);
							}
						}
					}

				});
		mCommunityRequest
				.sendRequest("/appClient/getAppWallData.htm");
	}

	private boolean isGoogleplay() {
		return App.isGooglePlayChannel();
	}

	/**
	 * Runs on the handler's thread. A null or empty name and "PINGSTART" register nothing;
	 * "GLISPANEWAPI" loads GlispaAdWall with the client IP and zone code from the stored response.
	 * Any other name loads DefaultAdsWall, which needs mContext to be an Activity or the cast
	 * throws.
	 */
	public void initAdData(final Context mContext, Handler mHandler,
			final String channelName) {
		mHandler.post(new Runnable() {
			@SuppressWarnings("static-access")
			@Override
			public void run() {
				if (channelName == null || channelName.equals("")) {

				} else if (channelName.equals("GLISPANEWAPI")) {
					AppWallTrafficControl.getInstace().adPreLoad(
							GlispaAdWall.getInstace(
									mContext,
									getmAppWallResponse().getClientIp(),
									getmAppWallResponse().getZone_code()));
				} else if (channelName.equals("PINGSTART")) {

				} else {
					AppWallTrafficControl.getInstace().adPreLoad(
							DefaultAdsWall.getInstace((Activity) mContext));
				}
			}
		});

	}

	public AppWallResponse getmAppWallResponse() {
		return mAppWallResponse;
	}

	public void setmAppWallResponse(AppWallResponse mAppWallResponse) {
		this.mAppWallResponse = mAppWallResponse;
	}

	private final int Cooling_time = 60 * 1000;
	private boolean coooling = false;

	/**
	 * Starts true for each new instance and is read and written only through the accessors below.
	 */
	private boolean isFristOpenApp = true;

	public boolean isFristOpenApp() {
		return isFristOpenApp;
	}

	public void setFristOpenApp(boolean isFristOpenApp) {
		this.isFristOpenApp = isFristOpenApp;
	}
}
