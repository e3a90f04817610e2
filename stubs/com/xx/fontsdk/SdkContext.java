// Stand-in for the font SDK's font-change channel (com.xx.fontsdk): the pieces the font-change
// receivers call, written here.
package com.xx.fontsdk;

public class SdkContext {
    private static SdkContext instance;
    /** The app key given to the SDK; none is set here. */
    private String appKey = "";

    public static synchronized SdkContext getInstance() {
        if (instance == null) {
            instance = new SdkContext();
        }
        return instance;
    }

    public String getAppKey() {
        return appKey;
    }
}
