package com.main.video.ads;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.ads.MediaView;
import com.facebook.ads.NativeAd;
import com.main.video.App;
import com.videoshow.editor.videoslide.R;

/**
 * Shows a dialog for the shuffle-icon native ad, sized to the screen, each time show runs. Every
 * call inflates a new content view, binds the current ad of FaceBookNativeAdForShuffleIcon,
 * creates a new Dialog, and wires the close button to that dialog only. That ad must be loaded
 * before show is called.
 */
public class FacebookAdShuffleClickAd {
    private static final String LOG_TAG = "FacebookAdShuffleClickAd";

    /**
     * Nothing in this class sets this flag.
     */
    private boolean isLoadSuccess = false;

    public boolean isLoadSuccess() {
        return isLoadSuccess;
    }

    public void setLoadSuccess(boolean loadSuccess) {
        isLoadSuccess = loadSuccess;
    }

    private static FacebookAdShuffleClickAd mBannerDoubleClickAd;

    public static FacebookAdShuffleClickAd getInstace() {
        if (mBannerDoubleClickAd == null) {
            mBannerDoubleClickAd = new FacebookAdShuffleClickAd();
        }
        return mBannerDoubleClickAd;
    }

    private View rootView;
    private LinearLayout ll_facebook;
    private LinearLayout ll_ad;
    private ImageView iv_ad_cover;
    private TextView tv_ad_name;
    private TextView tv_ad_paper;
    private MediaView nativeAdMedia;
    private Button btn_ad_action;
    private ImageButton ib_close_shuffle_page;

    private Activity mParamActivity;

    public void initDoubleAd() {

    }

    /**
     * context must be an Activity, because it is cast for display metrics and resources. If it is
     * not, the cast throws ClassCastException.
     */
    public void show(Context context) {
        rootView = ((LayoutInflater) App.getAppContext().getSystemService(
                Context.LAYOUT_INFLATER_SERVICE)).inflate(
                R.layout.app_ad_shuffle_facebook, null);

        ll_facebook = (LinearLayout) rootView.findViewById(R.id.ll_facebook);
        ll_ad = (LinearLayout) rootView.findViewById(R.id.ll_ad);
        iv_ad_cover = (ImageView) rootView.findViewById(R.id.iv_ad_cover);
        nativeAdMedia = (MediaView) rootView.findViewById(R.id.nativeAdMedia);
        tv_ad_name = (TextView) rootView.findViewById(R.id.tv_ad_name);
        tv_ad_paper = (TextView) rootView.findViewById(R.id.tv_ad_paper);
        btn_ad_action = (Button) rootView.findViewById(R.id.btn_ad_action);
        ib_close_shuffle_page = (ImageButton) rootView.findViewById(R.id.ib_close_shuffle_page);

        mParamActivity = (Activity) context;

        // Read without a null check, so show fails if the shuffle-icon ad has not been set.
        NativeAd myNativeAd = FaceBookNativeAdForShuffleIcon.getInstace().ad;

        tv_ad_name.setText(myNativeAd.getAdTitle());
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
        WindowManager wm = (WindowManager) mParamActivity.getSystemService(Context.WINDOW_SERVICE);
        Display d = wm.getDefaultDisplay();
        DisplayMetrics dm = new DisplayMetrics();
        d.getMetrics(dm);
        int displayWidth = dm.widthPixels;
        int displayHeight = dm.heightPixels;
        // 5/6 of the window width
        int layoutWidth = 5 * displayWidth / 6;
        int layoutHeight;
        // Dialog layout
        int titleHeight = mParamActivity.getResources().getDimensionPixelSize(
                R.dimen.facebook_shuffle_close_btn_size)
                + mParamActivity.getResources().getDimensionPixelSize(
                R.dimen.facebook_shuffle_close_btn_padding) * 2;
        int iconAreaHeight = mParamActivity.getResources()
                .getDimensionPixelSize(R.dimen.facebook_exitpage_icon_area_height)
                + mParamActivity.getResources().getDimensionPixelSize(
                R.dimen.facebook_shuffle_admedia_padding);
        // The action area adds the action button, the media padding and the button padding. It is
        // counted in both arms of the min below.
        int actionAreaHeight = mParamActivity.getResources().getDimensionPixelSize(
                R.dimen.facebook_shuffle_action_btn_size)
                + mParamActivity.getResources().getDimensionPixelSize(
                R.dimen.facebook_shuffle_admedia_padding)
                + mParamActivity.getResources().getDimensionPixelSize(
                R.dimen.facebook_shuffle_action_btn_padding);
        // The cover's height share is capped at 5/18 of the screen height. For example, with a
        // 1080x1920 screen and a 1200x628 cover, the width is 900, the scaled cover is 471 and the
        // cap is 533. So the height is 471 plus the title, icon and action areas.
        layoutHeight = Math.min((int) ((double) layoutWidth / coverWidth * coverHeight)
                + titleHeight + iconAreaHeight + actionAreaHeight,
                titleHeight + 5 * displayHeight / 18 + iconAreaHeight + actionAreaHeight);

        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                layoutWidth, layoutHeight);
        ll_facebook.setLayoutParams(lp);
        // Cover image size
        nativeAdMedia.setLayoutParams(new LinearLayout.LayoutParams(
                layoutWidth,
                Math.min((int) (coverHeight * ((double) layoutWidth / coverWidth)),
                        5 * displayHeight / 18)));

        nativeAdMedia.setNativeAd(myNativeAd);
        FaceBookNativeAdForShuffleIcon.getInstace().ad.registerViewForInteraction(ll_ad);

        // A new dialog is made on every call. An earlier dialog stays open until its own close
        // button dismisses it.
        final Dialog dialog = new Dialog(context, R.style.exit_ad_dialog);
        dialog.setContentView(rootView);
        if (null != dialog && !dialog.isShowing())
            dialog.show();

        // The listener captures this call's dialog, so it closes only the dialog created here.
        ib_close_shuffle_page.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }
}
