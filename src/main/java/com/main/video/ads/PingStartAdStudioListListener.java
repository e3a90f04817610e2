/*
 * Receives callbacks of type o.a that fill PingStartUtilAdStudioListSolo's queue the same way as
 * for the material list. onAdLoaded records the batch size, gives each item a new ImageView
 * through its a method, appends it to the static nativeAdsList and sets a fresh Material of ad
 * type 2; the other callbacks only log.
 */
package com.main.video.ads;

import android.content.Context;
import android.widget.ImageView;

import com.main.video.gsonentity.Material;
import com.main.video.tool.LogUtil;
import com.dorlelor.adsdk.a.a;
import com.dorlelor.adsdk.o;

import java.util.ArrayList;

class PingStartAdStudioListListener implements o.a {
    final PingStartUtilAdStudioListSolo studioListSolo;
    private final Context context;
    /**
     *
     * @param studioListSolo 广告列表
     * @param context 上下文
     */
    public PingStartAdStudioListListener(PingStartUtilAdStudioListSolo studioListSolo, Context context) {
        //参数初始化
        this.studioListSolo = studioListSolo;
        this.context = context;
    }
    @Override
    public void onAdLoaded(ArrayList<a> arrayList) {

        // Overwriting ad_number makes it count only this batch, which getNextNativeAd uses to
        // index the newest items at the list's tail.
        studioListSolo.ad_number = arrayList.size();
        int count = studioListSolo.ad_number;
        for(int i = 0;i<count;i++){
            ImageView imageView = new ImageView(context);
            arrayList.get(i).a(imageView);
            PingStartUtilAdStudioListSolo.nativeAdsList.add(arrayList.get(i));
        }

        studioListSolo.material = new Material();
        studioListSolo.material.setAdType(2);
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
