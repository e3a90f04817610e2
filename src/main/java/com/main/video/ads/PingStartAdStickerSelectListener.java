/*
 * Receives callbacks of type o.a for PingStartUtilAdStickerSelectSolo. onAdLoaded gives each item
 * a new ImageView built on the solo's current mActivity, appends it to the static nativeAdsList
 * and re-parses the whole list into the solo's AdAppInfo data. Opened and clicked events log and
 * also show the R.string.loading toast; errors only log.
 */
package com.main.video.ads;

import android.widget.ImageView;

import com.main.video.tool.LogUtil;
import com.main.video.tool.ToastHelper;
import com.dorlelor.adsdk.a.a;
import com.dorlelor.adsdk.o;
import com.videoshow.editor.videoslide.R;

import java.util.ArrayList;

class PingStartAdStickerSelectListener implements o.a {
    final PingStartUtilAdStickerSelectSolo stickerSelectSolo;

    PingStartAdStickerSelectListener(PingStartUtilAdStickerSelectSolo stickerSelectSolo) {
        this.stickerSelectSolo = stickerSelectSolo;
    }

    @Override
    public void onAdLoaded(ArrayList<a> arrayList) {

        for(int i = 0;i<arrayList.size();i++){
            ImageView imageView = new ImageView(stickerSelectSolo.mActivity);
            arrayList.get(i).a(imageView);
            PingStartUtilAdStickerSelectSolo.nativeAdsList.add(arrayList.get(i));
        }

        // Parses the whole static list, not just this batch, since items from earlier loads stay
        // in it.
        stickerSelectSolo.parseAdAppInfosFormCampaigns(PingStartUtilAdStickerSelectSolo.nativeAdsList);
    }

    @Override
    public void onAdOpened() {
        LogUtil.info("PingStartUtilAdStickerSelectSolo", "==========onAdOpened");
        ToastHelper.showToast(R.string.loading);
    }

    @Override
    public void onAdClicked() {
        LogUtil.info("PingStartUtilAdStickerSelectSolo", "==========onAdClicked====");
        ToastHelper.showToast(R.string.loading);
    }

    @Override
    public void onAdError() {// 广告失败触发
        LogUtil.info("PingStartUtilAdStickerSelectSolo", "==========onAdError");
    }

}
