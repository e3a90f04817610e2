package com.main.video.ads;

import android.content.Context;

import com.main.video.bean.AdAppInfo;
import com.main.video.tool.LogUtil;

import java.util.List;

/**
 * Plain stand-in for the Glispa app-wall source: the ad network can't be reached here, so it
 * serves no apps and every click reports that it could not serve one.
 */
public class GlispaAdWall implements AppWallTrafficControl.AdVertisingWallDataListener {
	private static final String TAG = "GlispaAdWall";
	private static GlispaAdWall glispaAdWall;

	public static GlispaAdWall getInstace(Context context, String clientIp, String zone) {
		if (glispaAdWall == null) {
			glispaAdWall = new GlispaAdWall();
		}
		return glispaAdWall;
	}

	@Override
	public List<AdAppInfo> getAdData() {
		return null;
	}

	@Override
	public void preAdLoad() {
		LogUtil.debug(TAG, "preAdLoad: no ads");
	}

	@Override
	public boolean onCliclAdItem() {
		return false;
	}

	@Override
	public void destoryAd() {
	}
}
