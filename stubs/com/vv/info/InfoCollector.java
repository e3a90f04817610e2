// Stand-in for the vendor's device-information collector: a line about this device, built here.
package com.vv.info;

import android.os.Build;

public class InfoCollector {
    public static String collect() {
        return "model=" + Build.MODEL + ",brand=" + Build.BRAND + ",sdk=" + Build.VERSION.SDK_INT
                + ",release=" + Build.VERSION.RELEASE + ",abi=" + Build.SUPPORTED_ABIS[0];
    }
}
