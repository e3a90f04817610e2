/*
 * Keeps one shared queue of items for the material list and hands them out one at a time, no
 * faster than AdTrafficControl.interval_time allows. PingStartAdMaterialListListener fills the
 * static nativeAdsList and sets ad_number to the last batch size. getNextNativeAd counts that down
 * to pick items, and when it runs out it calls a(true) then a() on nativeAdsManager.
 */
package com.main.video.ads;

import android.content.Context;

import com.main.video.gsonentity.Material;
import com.dorlelor.adsdk.a.a;
import com.dorlelor.adsdk.o;

import java.util.ArrayList;

public class PingStartUtilAdMaterialListSolo {

    private static final String TAG = "PingStartUtilAdBanner";
    private static PingStartUtilAdMaterialListSolo pingStartUtil;

    static ArrayList<a> nativeAdsList = new ArrayList<a>();
    private final int APP_ID = 1012;
    private final int SLOT_ID_LAB = 1773;
    private final int SLOT_ID_MAIN = 1777;
    private int SLOT_ID = SLOT_ID_MAIN;
    private final String PLACEMENT_ID_LABS = "";
    private final String PLACEMENT_ID_MAIN = "";
    private String placement_id = "";

    /**
     * Public and not set inside this class, so destoryAd needs a caller to assign it first.
     */
    public o nativeAdsManager;
    public a ad;
    public Material material;
    int ad_number = 0;

    public PingStartUtilAdMaterialListSolo() {

    }

    public static PingStartUtilAdMaterialListSolo getInstace() {
        if (pingStartUtil == null) {
            pingStartUtil = new PingStartUtilAdMaterialListSolo();
        }
        return pingStartUtil;
    }

    public void initNativeAd(final Context context) {
    }


    public void destoryAd() {
        nativeAdsManager.b();
    }


    public a getNextNativeAd() {
        if (ad_number > 0) {
            //在两次刷新时间要大于阀值
            if ((System.currentTimeMillis() - AdTrafficControl.ad_show_time) > AdTrafficControl.interval_time) {
                AdTrafficControl.ad_show_time = System.currentTimeMillis();
                ad_number--;
                if (ad != null) {
                    ad = null;
                }
                if (nativeAdsList != null && nativeAdsList.size() > 0) {
                    // With 8 items and a last batch of 3, ad_number goes 2, 1, 0 and the indices
                    // are 8-2-1=5, then 6, then 7.
                    ad = nativeAdsList.get(nativeAdsList.size() - ad_number - 1);
                    return ad;
                } else if (nativeAdsManager != null) {
                    nativeAdsManager.a(true);
                    nativeAdsManager.a();
                }
            }
        } else if (nativeAdsManager != null) {
            nativeAdsManager.a(true);
            nativeAdsManager.a();
        }
        return null;
    }
}
