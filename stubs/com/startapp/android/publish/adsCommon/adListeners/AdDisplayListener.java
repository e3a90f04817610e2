// Stand-in for the StartApp ad SDK (ads): it loads no ad and reports "no fill" through the
// listener it is given, so the app goes on as it does without ads.
package com.startapp.android.publish.adsCommon.adListeners;

import com.startapp.android.publish.adsCommon.Ad;

public interface AdDisplayListener {
    void adHidden(Ad ad);

    void adDisplayed(Ad ad);

    void adClicked(Ad ad);

    void adNotDisplayed(Ad ad);
}
