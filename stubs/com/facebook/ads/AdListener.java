// Stand-in for the Facebook Audience Network SDK (ads): it loads no ad and reports "no fill"
// through the listener it is given, so the app goes on as it does without ads.
package com.facebook.ads;

public interface AdListener {
    void onError(Ad ad, AdError adError);

    void onAdLoaded(Ad ad);

    void onAdClicked(Ad ad);
}
