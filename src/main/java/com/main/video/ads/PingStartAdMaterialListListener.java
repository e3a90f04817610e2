/*
 * Receives callbacks of type o.a that fill PingStartUtilAdMaterialListSolo's queue. onAdLoaded
 * records the batch size, gives each item a new ImageView through its a method, appends it to the
 * static nativeAdsList and sets a fresh Material of ad type 2 on the solo; the other callbacks
 * only log.
 */
package com.main.video.ads;

import android.content.Context;
import android.widget.ImageView;

import com.main.video.gsonentity.Material;
import com.main.video.tool.LogUtil;
import com.dorlelor.adsdk.a.a;
import com.dorlelor.adsdk.o;

import java.util.ArrayList;

class PingStartAdMaterialListListener implements o.a {
    final PingStartUtilAdMaterialListSolo materialListSolo;
    private final Context context;
    /**
     *
     * @param materialListSolo 广告列表
     * @param context 上下文
     */
    public PingStartAdMaterialListListener(PingStartUtilAdMaterialListSolo materialListSolo, Context context) {
        //参数初始化
        this.materialListSolo = materialListSolo;
        this.context = context;
    }
    @Override
    public void onAdLoaded(ArrayList<a> arrayList) {

        // ad_number is replaced, not added to, so it counts only this batch while the list keeps
        // earlier items; getNextNativeAd indexes from the list's tail on that basis.
        materialListSolo.ad_number = arrayList.size();
        int count = materialListSolo.ad_number;
        for(int i = 0;i<count;i++){
            ImageView imageView = new ImageView(context);
            arrayList.get(i).a(imageView);
            PingStartUtilAdMaterialListSolo.nativeAdsList.add(arrayList.get(i));
        }

        materialListSolo.material = new Material();
        materialListSolo.material.setAdType(2);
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
