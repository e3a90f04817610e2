// Stand-in for the PingStart ad SDK (ads): its ad server cannot be had, so a request fails at once,
// the Facebook fallback (itself a stand-in) has no fill, and the listener hears onAdError.
package com.dorlelor.adsdk.a;

import android.widget.ImageView;

import com.dorlelor.adsdk.presenter.AdViewPresenter;

/** One native ad, under its obfuscated name. */
public class a extends AdViewPresenter {
    private final String title;
    private final String description;
    private final String callToAction;
    private final String packageName;

    a(String title, String description, String callToAction, String packageName) {
        this.title = title;
        this.description = description;
        this.callToAction = callToAction;
        this.packageName = packageName;
    }

    /** Shows the ad icon; no image is fetched here. */
    public void a(ImageView imageView) {
    }

    /** Call-to-action text. */
    public String a() {
        return callToAction;
    }

    /** Title. */
    public String b() {
        return title;
    }

    /** Description. */
    public String c() {
        return description;
    }

    /** Package name of the advertised app. */
    public String d() {
        return packageName;
    }
}
