// Stand-in for the vendor's log collection and upload library: logs are kept in a local folder;
// there is no upload server here, so nothing leaves the device.
package com.vv.logs;

import android.content.Context;
import android.os.Environment;
import android.os.Handler;

import java.io.File;

public class LogPathProvider {
    private static final String LOG_DIR = "/.1vv/logs/";

    /** The folder where an export keeps its debug log, ending with a separator. */
    public static String getLogPath() {
        return Environment.getExternalStorageDirectory().getAbsolutePath() + LOG_DIR;
    }

    public static String getLogDirPath(Context context) {
        return getLogPath();
    }

    public static String getZipPath(Context context) {
        return new File(context.getCacheDir(), "logs.zip").getAbsolutePath();
    }

    public static boolean isLogReady(Context context) {
        return new File(getLogDirPath(context)).isDirectory();
    }

    public static boolean isPathValid(String path) {
        return path != null && path.length() > 0 && new File(path).exists();
    }

    public static String getLogInfo(Context context) {
        return "\nlogDir=" + getLogDirPath(context) + "\nlogReady=" + isLogReady(context);
    }

    /** The zip would be handed to the uploader; with no server it stays where it is. */
    public static void notifyLogZipped(Handler handler, String zipPath) {
    }

    public static LogUploader getLogUploader(Context context) {
        return new LogUploader();
    }

    public static class LogUploader {
        public void upload() {
        }

        public void stop() {
        }
    }
}
