// Stand-in for the StartApp ad SDK (ads): it loads no ad and reports "no fill" through the
// listener it is given, so the app goes on as it does without ads.
package com.startapp.android.publish.adsCommon;

public class Ad {
    private String errorMessage;

    public String getErrorMessage() {
        return errorMessage;
    }

    protected void setErrorMessage(String errorMessage) {
        this.errorMessage = errorMessage;
    }
}
