/*
 * Receives callbacks of type o.a for PingStartUtilAdBannerSolo. When a batch arrives in
 * onAdLoaded, each item gets a new ImageView through its a method and is appended to the solo's
 * static nativeAdsList. The whole list is then converted into the solo's AdAppInfo list; the other
 * callbacks only log.
 */
package com.main.video.ads;

import android.widget.ImageView;

import com.main.video.tool.LogUtil;
import com.dorlelor.adsdk.a.a;
import com.dorlelor.adsdk.o;

import java.util.ArrayList;

class PingStartAdBannerListener implements o.a {
    final PingStartUtilAdBannerSolo bannerSolo;

    PingStartAdBannerListener(PingStartUtilAdBannerSolo bannerSolo) {
        this.bannerSolo = bannerSolo;
    }

    @Override
    public void onAdLoaded(ArrayList<a> arrayList) {

        // The static list is only appended to here, so the parse also covers items from earlier
        // batches.
        for(int i = 0;i<arrayList.size();i++){
            ImageView imageView = new ImageView(bannerSolo.mActivity);
            arrayList.get(i).a(imageView);
            PingStartUtilAdBannerSolo.nativeAdsList.add(arrayList.get(i));
        }

        bannerSolo.parseAdAppInfosFormCampaigns(PingStartUtilAdBannerSolo.nativeAdsList);
    }

    @Override
    public void onAdOpened() {
        LogUtil.info("PingStartUtilAdBanner", "==========onAdOpened");
    }

    @Override
    public void onAdClicked() {
        LogUtil.info("PingStartUtilAdBanner", "==========onAdClicked====");
    }

    @Override
    public void onAdError() {// 广告失败触发
        LogUtil.info("PingStartUtilAdBanner", "==========onAdError");
    }

}
