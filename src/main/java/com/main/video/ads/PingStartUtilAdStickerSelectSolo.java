/*
 * Keeps one process-wide helper that supplies AdAppInfo data to AppStickerSelectTrafficControl
 * through its listener interface, built like the banner helper but on its own slots.
 * PingStartAdStickerSelectListener fills the static nativeAdsList and triggers
 * parseAdAppInfosFormCampaigns; getAdData then returns the converted list. adsClickEvent finds
 * items by app name and passes each to the o object with the clicked view. This happens only once
 * per app name and view flag pair, recorded in two static lists until initSoloTitleList resets
 * them.
 */
package com.main.video.ads;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;

import com.main.video.App;
import com.main.video.bean.AdAppInfo;
import com.main.video.tool.LogUtil;
import com.main.video.util.TimeUtil;
import com.dorlelor.adsdk.a.a;
import com.dorlelor.adsdk.o;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

public class PingStartUtilAdStickerSelectSolo implements AppStickerSelectTrafficControl.AdVertisingStickerSelectDataListener {
    private static final String TAG = "PingStartUtilAdStickerSelectSolo";
    private ArrayList<AdAppInfo> mAdAppInfos;
    private static PingStartUtilAdStickerSelectSolo pingStartUtil;

    private static o nativeAdsManager;
    static ArrayList<a> nativeAdsList = new ArrayList<a>();
    /**
     * Parallel to viewFlagList: index j of both together records one app name and view flag pair,
     * so entries must be added and reset in step.
     */
    private static ArrayList<String> soloTitleList = new ArrayList<String>();
    private static ArrayList<String> viewFlagList = new ArrayList<String>();
    Activity mActivity;
    private final int APP_ID = 1012;
    private final int SLOT_ID_LAB = 1771;
    private final int SLOT_ID_MAIN = 1775;
    private int SLOT_ID = SLOT_ID_MAIN;
    private final String PLACEMENT_ID_LABS = "";
    private final String PLACEMENT_ID_MAIN = "";
    private String placement_id = "";

    /**
     * Later calls return the same instance and replace the kept activity with their argument.
     */
    public static PingStartUtilAdStickerSelectSolo getInstace(Activity activity) {
        if (pingStartUtil == null) {
            pingStartUtil = new PingStartUtilAdStickerSelectSolo(activity);
        } else {
            // Only the activity is replaced; the static o object keeps the activity it was built
            // with.
            pingStartUtil.mActivity = activity;
        }
        return pingStartUtil;
    }

    private PingStartUtilAdStickerSelectSolo(Activity activity) {
        mActivity = activity;
        init(activity);
    }

    public void init(Activity activity) {
        LogUtil.debug(TAG, TAG + " init");
        // pingStartUtil is still null while the constructor runs, so this block runs once. Main
        // edition uses slot 1775 and beta 1771; otherwise the initial main value stays.
        if (pingStartUtil == null) {
            if (App.isMainEdition()) {
                SLOT_ID = SLOT_ID_MAIN;
                placement_id = PLACEMENT_ID_MAIN;
            } else if (App.isBetaEdition()) {
                SLOT_ID = SLOT_ID_LAB;
                placement_id = PLACEMENT_ID_LABS;
            } else if (App.isMainEdition()) {
                SLOT_ID = SLOT_ID_MAIN;
                placement_id = PLACEMENT_ID_MAIN;
            }

            nativeAdsManager = new o(activity, APP_ID, SLOT_ID, 5,placement_id, placement_id);
        }
    }

    @Override
    public List<AdAppInfo> getAdData() {
        return mAdAppInfos;
    }

    @Override
    public void preAdLoad() {
        LogUtil.debug(TAG, TAG + " preAdLoad");
        loadAds();
    }

    @Override
    public boolean onCliclAdItem() {
        LogUtil.debug(TAG, TAG + " onCliclAdItem 时间" + TimeUtil.getCurrentTime());
        return true;
    }

    private void loadAds() {
    }

    @Override
    public void destoryAd() {
        LogUtil.debug(TAG, TAG + " destoryAd");
        // Needs the static o object from init, otherwise this throws a NullPointerException.
        nativeAdsManager.b();
    }

    //不同managem 格式化 parseAdAppInfosFormCampaigns
    final void parseAdAppInfosFormCampaigns(List<a> campaigns) {
        // Built fresh from the full input on each call, in input order; empty input gives an empty
        // list.
        mAdAppInfos = new ArrayList<AdAppInfo>();
        for (a c : campaigns) {
            mAdAppInfos.add(CampaignToAdAppInfo(c));
        }
    }

    //不同managem 格式化 CampaignToAdAppInfo
    private AdAppInfo CampaignToAdAppInfo(a mAdAppInfo) {
        AdAppInfo adAppInfo = new AdAppInfo();
        adAppInfo.setAppdis(mAdAppInfo.c());
        adAppInfo.setAppName(mAdAppInfo.b());
        adAppInfo.setReponseId("");
        adAppInfo.setReponseId_MobVista(0);
        adAppInfo.setDownUrl("");
        adAppInfo.setPkgName(mAdAppInfo.d());
        adAppInfo.setChannel("PINGSTART");
        return adAppInfo;
    }

    //格式化为 utf-8
    private String toUtf8(String str) {
        try {
            str = new String(str.getBytes(), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return str;
    }

    //点击
    public static void adsClickEvent(int where, ImageView imageView, View btn_banner, String appName, String viewFlag) {
        // Each item whose b() equals appName gets the imageView passed to a(...) before the pair
        // check, so even a repeated click does that step for the first match.
        for (int i = 0; i < nativeAdsList.size(); i++) {
            a ad = nativeAdsList.get(i);
            if (ad.b().equals(appName)) {
                ad.a(imageView);

                //加入限制数组
                if(containsPair(appName, viewFlag)){
                    return;
                }else {
                    soloTitleList.add(appName);
                    viewFlagList.add(viewFlag);
                }
                nativeAdsManager.a(ad, btn_banner);
            }
        }
    }

    private static boolean containsPair(String appName, String viewFlag) {
        for (int j = 0; j < soloTitleList.size(); j++) {
            String flag = viewFlagList.get(j);
            if (appName.equals(soloTitleList.get(j))
                    && (viewFlag == null ? flag == null : viewFlag.equals(flag))) {
                return true;
            }
        }
        return false;
    }

    /**
     * Fresh empty lists let every pair through once more; replacing both at once keeps their
     * indices aligned.
     */
    public static void initSoloTitleList(){
        soloTitleList = new ArrayList<String>();
        viewFlagList = new ArrayList<String>();
    }
}
