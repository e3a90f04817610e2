// Stand-in for Google Mobile Ads (com.google.android.gms.ads, ads): it loads no ad and reports
// "no fill" through the listener it is given, so the app goes on as it does without ads.
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdLoaded() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }

    public void onAdClosed() {
    }
}
