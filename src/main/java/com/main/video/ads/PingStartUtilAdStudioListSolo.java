/*
 * Keeps one shared queue of items for the studio list, working like the material list helper.
 * PingStartAdStudioListListener fills the static nativeAdsList and sets ad_number. getNextNativeAd
 * hands out items from the tail under the shared AdTrafficControl interval, otherwise calling
 * a(true) then a() on nativeAdsManager. It also holds a first-show flag through a plain getter and
 * setter.
 */
package com.main.video.ads;

import android.content.Context;

import com.main.video.gsonentity.Material;
import com.dorlelor.adsdk.a.a;
import com.dorlelor.adsdk.o;

import java.util.ArrayList;

public class PingStartUtilAdStudioListSolo {
    private static final String TAG = "PingStartUtilAdBanner";
    private static PingStartUtilAdStudioListSolo pingStartUtil;

    static ArrayList<a> nativeAdsList = new ArrayList<a>();
    private final int APP_ID = 1012;
    private final int SLOT_ID_LAB = 1772;
    private final int SLOT_ID_MAIN = 1776;
    private int SLOT_ID = SLOT_ID_MAIN;
    private final String PLACEMENT_ID_LABS = "";
    private final String PLACEMENT_ID_MAIN = "";
    private String placement_id = "";

    public a ad;
    public o nativeAdsManager;
    public Material material;

    /**
     * A Boolean starting true; setFirstShowAd stores whatever is passed, null included, and
     * returns it.
     */
    private Boolean isFirstShowAd = true;

    int ad_number = 0;

    public static PingStartUtilAdStudioListSolo getInstace() {
        if (pingStartUtil == null) {
            pingStartUtil = new PingStartUtilAdStudioListSolo();
        }
        return pingStartUtil;
    }

    public PingStartUtilAdStudioListSolo() {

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
                // Shares ad_show_time with the material list, so a show in one delays the other.
                AdTrafficControl.ad_show_time = System.currentTimeMillis();
                ad_number--;
                if (ad != null) {
                    ad = null;
                }
                if (nativeAdsList != null && nativeAdsList.size() > 0) {
                    // With 5 items and a batch of 2, ad_number goes 1 then 0, picking indices
                    // 5-1-1=3 then 4.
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

    public Boolean setFirstShowAd(Boolean b){
       isFirstShowAd =  b;
       return isFirstShowAd;
    }

    public Boolean getFirstShowAd(){
        return isFirstShowAd;
    }
}
