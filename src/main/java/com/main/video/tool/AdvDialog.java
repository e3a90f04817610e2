package com.main.video.tool;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;

import com.main.video.bean.HomeAdvViewBean;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * Shows a home banner's picture in a dialog; a tap on the picture opens the banner's link, if it
 * has one, and closes the dialog.
 */
public class AdvDialog extends Dialog {
	public AdvDialog(final Activity activity, final HomeAdvViewBean advBean) {
		super(activity);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		ImageView imageView = new ImageView(activity);
		imageView.setAdjustViewBounds(true);
		if (advBean.pic_url != null && ImageLoader.getInstance().isInited()) {
			ImageLoader.getInstance().displayImage(advBean.pic_url, imageView);
		}
		imageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (advBean.advert_url != null && advBean.advert_url.trim().length() > 0) {
					try {
						activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(advBean.advert_url.trim())));
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				dismiss();
			}
		});
		setContentView(imageView);
		setCanceledOnTouchOutside(true);
	}
}
