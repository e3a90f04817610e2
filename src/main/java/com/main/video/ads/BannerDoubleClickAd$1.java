package com.main.video.ads;

import android.view.View;

class BannerDoubleClickAd$1 implements View.OnClickListener {
	final BannerDoubleClickAd outer;

	BannerDoubleClickAd$1(BannerDoubleClickAd ad) {
		this.outer = ad;
	}

	/**
	 * Closes the shared dialog, which show must already have created.
	 */
	public void onClick(View view) {
		BannerDoubleClickAd.dialog.dismiss();
	}
}
