/*
 * Builds the exit dialog, which shows the exit-page native ad when one is ready and offers a close
 * button and an exit button. initDoubleAd inflates and fills the content view from
 * FaceBookNativeAdForExitPage. It must run before show, which uses that view. show keeps one
 * static Dialog per context and attaches the view to it. isLoadSuccess turns true only when an ad
 * was bound.
 */
package com.main.video.ads;

import android.app.Dialog;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.ads.MediaView;
import com.facebook.ads.NativeAd;
import com.main.video.App;
import com.main.video.activity.MainActivity;
import com.main.video.tool.PrefUtil;
import com.videoshow.editor.videoslide.R;

public class FacebookAdDoubleClickAd {
    private static final String LOG_TAG = "FacebookAdDoubleClickAd";

    /**
     * Set true only by initDoubleAd after it binds an ad. Nothing in this class sets it back to
     * false.
     */
    private boolean isLoadSuccess = false;

    public boolean isLoadSuccess() {
        return isLoadSuccess;
    }

    public void setLoadSuccess(boolean loadSuccess) {
        isLoadSuccess = loadSuccess;
    }

    private static FacebookAdDoubleClickAd mBannerDoubleClickAd;

    public static FacebookAdDoubleClickAd getInstace() {
        if (mBannerDoubleClickAd == null) {
            mBannerDoubleClickAd = new FacebookAdDoubleClickAd();
        }
        return mBannerDoubleClickAd;
    }

    /**
     * Static and reused while show() is called with the same activity; a new activity gets a new
     * dialog, and later calls only reset its content view.
     */
    private static Dialog dialog;
    private static Context dialogContext;
    private View rootView;
    private LinearLayout ll_facebook;
    private LinearLayout ll_ad;
    private ImageView iv_ad_cover;
    private TextView tv_ad_paper;
    private MediaView nativeAdMedia;
    private Button btn_ad_action;

    /**
     * The close and exit buttons are wired even when no ad is available, so the dialog still works
     * as a plain exit prompt.
     */
    public void initDoubleAd(final MainActivity activity) {
        rootView = ((LayoutInflater) App.getAppContext().getSystemService(
                Context.LAYOUT_INFLATER_SERVICE)).inflate(
                R.layout.app_ad_banner_facebook, null);

        ll_facebook = (LinearLayout) rootView.findViewById(R.id.ll_facebook);
        ll_ad = (LinearLayout) rootView.findViewById(R.id.ll_ad);
        iv_ad_cover = (ImageView) rootView.findViewById(R.id.iv_ad_cover);
        nativeAdMedia = (MediaView) rootView.findViewById(R.id.nativeAdMedia);
        tv_ad_paper = (TextView) rootView.findViewById(R.id.tv_ad_paper);
        btn_ad_action = (Button) rootView.findViewById(R.id.btn_ad_action);

        // The exit page's material is the signal that a batch loaded. Its ad field must be
        // non-null here, because the code reads it without a check.
        if (FaceBookNativeAdForExitPage.getInstace().material != null) {
            NativeAd myNativeAd = FaceBookNativeAdForExitPage.getInstace().ad;

            tv_ad_paper.setText(myNativeAd.getAdBody());
            btn_ad_action.setText(myNativeAd.getAdCallToAction());

            // Downloading and setting the ad icon.
            NativeAd.Image adIcon = myNativeAd.getAdIcon();
            NativeAd.downloadAndDisplayImage(adIcon, iv_ad_cover);

            // Downloading and setting the cover image.
            NativeAd.Image coverImage = myNativeAd.getAdCoverImage();
            int coverWidth = coverImage.getWidth();
            int coverHeight = coverImage.getHeight();

            // Display size
            WindowManager wm = (WindowManager) activity
                    .getSystemService(Context.WINDOW_SERVICE);
            Display d = wm.getDefaultDisplay();
            DisplayMetrics dm = new DisplayMetrics();
            d.getMetrics(dm);
            int displayWidth = dm.widthPixels;
            int displayHeight = dm.heightPixels;
            // 5/6 of the window width
            int layoutWidth = 5 * displayWidth / 6;
            int layoutHeight;
            int titleHeight = activity.getResources().getDimensionPixelSize(
                    R.dimen.facebook_exitpage_title_height);
            int iconAreaHeight = activity.getResources().getDimensionPixelSize(
                    R.dimen.facebook_exitpage_icon_area_height);
            // Dialog layout
            layoutHeight = Math.min((int) ((double) layoutWidth / coverWidth * coverHeight)
                    + titleHeight + iconAreaHeight, titleHeight
                    + 5 * displayHeight / 18 + iconAreaHeight);

            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                    layoutWidth, layoutHeight);
            ll_facebook.setLayoutParams(lp);
            // Cover image size
            nativeAdMedia.setLayoutParams(new LinearLayout.LayoutParams(
                    layoutWidth,
                    Math.min((int) (coverHeight * ((double) layoutWidth / coverWidth)), 5 * displayHeight / 18)));

            nativeAdMedia.setNativeAd(myNativeAd);
            // Registers the ad-body layout so that taps anywhere in it count as ad interactions.
            FaceBookNativeAdForExitPage.getInstace().ad
                    .registerViewForInteraction(ll_ad);

            setLoadSuccess(true);
        }

        Button ad_close = (Button) rootView.findViewById(R.id.ad_close);
        Button exit_confirmation = (Button) rootView
                .findViewById(R.id.exit_confirmation);

        ad_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reads the static dialog when clicked, so it dismisses whichever dialog show
                // created last.
                dialog.dismiss();
            }
        });
        exit_confirmation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismisses the dialog and clears the activity list and the running flag before
                // System.exit ends the process, since nothing after exit runs.
                dialog.dismiss();
                App.getActivityList().clear();
                PrefUtil.setAppRunning(App.getAppContext(), "false");
                System.exit(0);
            }
        });

    }

    public void show(Context context) {
        // Compares contexts by reference, so only a different context object gets a new dialog.
        if (dialog == null || dialogContext != context) {
            // The content view still sits in the old dialog, which a new one can't take over.
            if (rootView.getParent() != null)
                ((ViewGroup) rootView.getParent()).removeView(rootView);
            dialog = new Dialog(context, R.style.exit_ad_dialog);
            dialogContext = context;
        }
        // Calls setContentView on every show, even when the dialog is reused.
        dialog.setContentView(rootView);
        if (null != dialog && !dialog.isShowing())
            dialog.show();
    }
}
