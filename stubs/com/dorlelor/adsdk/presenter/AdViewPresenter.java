// Stand-in for the PingStart ad SDK (ads): its ad server cannot be had, so a request fails at once,
// the Facebook fallback (itself a stand-in) has no fill, and the listener hears onAdError.
package com.dorlelor.adsdk.presenter;

import android.content.Context;

import com.dorlelor.adsdk.AdCallbacks;

public class AdViewPresenter {
    private boolean clicked;

    public void setClicked(boolean clicked) {
        this.clicked = clicked;
    }

    /** Opens the ad's page; with no ad server there is none to open. */
    public void openAd(Context context, AdCallbacks.AdOpenListener listener, Object options) {
    }
}
