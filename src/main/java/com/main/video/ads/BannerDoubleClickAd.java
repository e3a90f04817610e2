/*
 * Shows a dialog in the exit_ad_dialog style holding rootView. One static dialog is reused while
 * the same context is passed, and a new one is built when the context changes. show and
 * showFaceBookAD take the same steps, and the latter calls initDoubleAd first. The static
 * listeners either dismiss the dialog or, for exit, also end the process.
 */
package com.main.video.ads;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.main.video.activity.MainActivity;
import com.videoshow.editor.videoslide.R;
import com.main.video.App;
import com.main.video.tool.PrefUtil;

public class BannerDoubleClickAd {
	private static final String LOG_TAG = "BannerAdListener";
	/**
	 * Static, so every caller shares the dialog; dialogContext records which context built it.
	 */
	static Dialog dialog;
	private static Context dialogContext;
	private View rootView;
	private boolean isLoadSuccess = false;

	public boolean isLoadSuccess() {
		return isLoadSuccess;
	}

	public void setLoadSuccess(boolean isLoadSuccess) {
		this.isLoadSuccess = isLoadSuccess;
	}

	private static BannerDoubleClickAd mBannerDoubleClickAd;

	public static BannerDoubleClickAd getInstace() {
		if (mBannerDoubleClickAd == null) {
			mBannerDoubleClickAd = new BannerDoubleClickAd();
		}
		return mBannerDoubleClickAd;
	}

	public void initDoubleAd(MainActivity mActivity) {
	}

	private void showAdmobAD() {

	}

	/**
	 * The dialog is reused while show is called with the same context; a new context gets a new
	 * dialog.
	 */
	public void show(Context mActivity) {
		// Compares references, so a different context object always rebuilds the dialog even if it
		// is equal.
		if (dialog == null || dialogContext != mActivity) {
			// The content view still sits in the old dialog, which a new one can't take over.
			if (rootView != null && rootView.getParent() != null) {
				((ViewGroup) rootView.getParent()).removeView(rootView);
			}
			dialog = new Dialog(mActivity, R.style.exit_ad_dialog);
			dialogContext = mActivity;
		}
		dialog.setContentView(rootView);
		// Checking isShowing keeps show from being called on a dialog that is already visible.
		if (dialog != null && !dialog.isShowing()) {
			dialog.show();
		}
	}

	public void showFaceBookAD(MainActivity mActivity, Context mContext) {
		initDoubleAd(mActivity);
		if (dialog == null || dialogContext != mContext) {
			if (rootView != null && rootView.getParent() != null) {
				((ViewGroup) rootView.getParent()).removeView(rootView);
			}
			dialog = new Dialog(mContext, R.style.exit_ad_dialog);
			dialogContext = mContext;
		}
		dialog.setContentView(rootView);
		if (dialog != null && !dialog.isShowing()) {
			dialog.show();
		}
	}

	public void onPause() {
	}

	public void onResume() {
	}

	public void onDestroy() {
	}

	/**
	 * Dismisses the shared dialog; the stored outer reference is not read.
	 */
	static class CloseListener implements View.OnClickListener {
		final BannerDoubleClickAd outer;

		CloseListener(BannerDoubleClickAd ad) {
			this.outer = ad;
		}

		public void onClick(View view) {
			BannerDoubleClickAd.dialog.dismiss();
		}
	}

	static class ExitListener implements View.OnClickListener {
		final BannerDoubleClickAd outer;

		ExitListener(BannerDoubleClickAd ad) {
			this.outer = ad;
		}

		/**
		 * The dialog is dismissed, the activity list is cleared and the running flag is written as
		 * "false" before System.exit, because nothing runs after exit.
		 */
		public void onClick(View view) {
			BannerDoubleClickAd.dialog.dismiss();
			App.getActivityList().clear();
			PrefUtil.setAppRunning(App.getAppContext(), "false");
			System.exit(0);
		}
	}
}
