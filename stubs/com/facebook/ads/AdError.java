// Stand-in for the Facebook Audience Network SDK (ads): it loads no ad and reports "no fill"
// through the listener it is given, so the app goes on as it does without ads.
package com.facebook.ads;

public class AdError {
    public static final AdError NO_FILL = new AdError("No fill");

    private final String errorMessage;

    public AdError(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    public String getErrorMessage() {
        return errorMessage;
    }
}
