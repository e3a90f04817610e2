// Stand-in for Google Mobile Ads (com.google.android.gms.ads, ads): it loads no ad and reports
// "no fill" through the listener it is given, so the app goes on as it does without ads.
package com.google.android.gms.ads;

public final class AdRequest {
    public static final int ERROR_CODE_NO_FILL = 3;

    private AdRequest() {
    }

    public static final class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
