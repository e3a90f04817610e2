package com.main.video.ads;

import android.view.View;

import com.main.video.App;
import com.main.video.tool.PrefUtil;

class BannerDoubleClickAd$2 implements View.OnClickListener {
	final BannerDoubleClickAd outer;

	BannerDoubleClickAd$2(BannerDoubleClickAd ad) {
		this.outer = ad;
	}

	/**
	 * Order matters: dismiss, clear the activity list and save the flag before System.exit ends
	 * the process.
	 */
	public void onClick(View view) {
		BannerDoubleClickAd.dialog.dismiss();
		App.getActivityList().clear();
		PrefUtil.put(App.getAppContext(), "false");
		System.exit(0);
	}
}
