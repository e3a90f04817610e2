/*
 * Process-wide mutable settings held in public static fields, read and written directly with no
 * locking.
 */
package com.main.video.util;

import android.content.Context;

public class GlobalConfig {
    public static boolean isDebug = false;
    public static boolean isTestMode = false;
    public static boolean isLogEnabled = false;

    /**
     * An absolute directory path with a trailing slash, so file names can be appended directly.
     */
    public static String internalMediaPath = "/system/Internal_media/";

    public static boolean stateFlag = false;
    public static boolean switchFlag = false;
    /**
     * Null until some caller assigns it.
     */
    public static Context appContext = null;
    public static boolean optionFlag = false;
    public static boolean markFlag = false;
    public static boolean extraFlag = false;
    /** Set to stop the thumbnail loader between two items. */
    public static boolean stopThumbnailLoading = false;
}
