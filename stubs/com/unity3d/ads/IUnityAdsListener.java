// Stand-in for the Unity Ads SDK (ads): it loads no ad and reports "no fill" through the
// listener it is given, so the app goes on as it does without ads.
package com.unity3d.ads;

public interface IUnityAdsListener {
    void onUnityAdsReady(String placementId);

    void onUnityAdsFinish(String placementId);

    void onUnityAdsError(String message);
}
