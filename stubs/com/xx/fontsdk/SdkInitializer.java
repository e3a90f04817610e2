// Stand-in for the font SDK's font-change channel (com.xx.fontsdk): the pieces the font-change
// receivers call, written here.
package com.xx.fontsdk;

public class SdkInitializer {
    public static void init() {
        SdkContext.getInstance();
    }
}
