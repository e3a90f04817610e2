/*
 * Holds static media helpers and runs one export per instance through native transcoding calls.
 * The static methods classify paths by extension, read /proc for CPU and mount data, and measure
 * storage. They also load the ffmpeg native library, fill SerializeEditData job descriptions for
 * trim, split and merge, and run slow or fast motion with a progress poller. An instance starts
 * its export in the constructor. A worker thread calls the native encoder, a Timer copies native
 * progress into runningInfo every 500 ms, and a Handler turns messages 0, 1 and 2 into progress,
 * failure and completion. The "export" preferences record whether an export is running.
 */
package com.main.video.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Paint;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.StatFs;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.text.format.Formatter;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.main.video.App;
import com.main.video.bean.SDCardInfoBean;
import com.main.video.effect.FileManager;
import com.main.video.net.NotificationHelper;
import com.main.video.tool.LogUtil;
import com.main.video.tool.PrefUtil;
import com.main.video.tool.ToastHelper;
import com.main.video.tool.WidthAdjustDialog;
import com.main.video.util.DeviceUtil;
import com.main.video.util.FileUtil;
import com.main.video.util.GlobalConfig;
import com.main.video.util.SdCardUtil2;
import com.main.video.util.TimeUtil;
import com.videoshow.editor.videoslide.R;
import com.vv.logs.LogPathProvider;
import hl.productor.fxlib.FxConfig;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.Scanner;
import java.util.Timer;
import java.util.TimerTask;

import org.dradelor.videoeditor.database.AppInfo;
import org.dradelor.videoeditor.database.MediaDatabase;
import org.dradelor.videoeditor.database.ProjectDatabase;
import org.dradelor.videoeditor.database.SerializeEditData;
import org.dradelor.videoeditor.database.VideoEditData;

public class Tools {
    public static int previewWidth = 480;
    public static int previewHeight = 320;
    public static int thumbSize = 40;
    public static int sampleSize = 1;
    public static boolean thumbLoading = false;
    /**
     * MediaStore video column names, from row id and file path through size and duration, for
     * queries against videoContentUri.
     */
    public static final String[] videoProjection = {"_id", "_data", "datetaken", "title", "mini_thumb_magic", "mime_type", "date_modified", "_size", "duration"};
    /**
     * When true, generateThumbnails still uses thumbnails cached in its database but extracts no
     * new frames; uncached items get the default bitmap.
     */
    public static boolean thumbnailDisabled = false;
    public static boolean exportBusy = false;
    public static final String rgb565Path = Environment.getExternalStorageDirectory() + "/rgb565.dat";
    public static boolean loadLibFlag = false;
    public static boolean compressEnabled = true;
    public static int selectedSdCard = 0;
    public static boolean showFlag = true;
    /**
     * The MediaStore video collection on the external volume, computed once when the class loads.
     */
    public static final Uri videoContentUri = MediaStore.Video.Media.getContentUri("external");
    /**
     * -1 means /proc/cpuinfo has not been read yet; getArmVersion stores its first result here and
     * returns it on later calls.
     */
    private static int cpuArchCache = -1;
    public static Paint paint = new Paint();
    /**
     * Decoded on first use by getDefaultThumbnail and then shared by every caller, so one Bitmap
     * instance stands in for all items without their own thumbnail.
     */
    private static Bitmap defaultThumbnail = null;
    private static Bitmap placeholderBitmap = null;
    /**
     * Cleared by the first loadFfmpegLibrary call that reaches the non-ARM fallback, so the device
     * info map is reported once per process.
     */
    public static boolean firstLoad = true;
    /**
     * Guard that keeps a second generateThumbnails call from starting another worker while one
     * runs; the worker clears it when it stops or finishes the list.
     */
    public static boolean thumbThreadRunning = false;
    /**
     * Shared between the two startSlowOrFastMotion threads: false while the native call runs, true
     * before and after, and the polling thread ends after it sees true.
     */
    public static boolean transcodeDone = true;
    /**
     * Needed size in KB recorded by showExportInfoToast, only in debuggable builds;
     * resetExportInfo returns it to 0.
     */
    public static long lastNeedSize = 0;

    /**
     * Told the output path when onExportFinished runs, on the Handler's thread.
     */
    ExportListener listener;
    /**
     * File name, without directories, shown in the notification once the export is moved to the
     * background.
     */
    String exportFileName;
    /**
     * True for about two seconds after the first stop press; stopExport aborts only while it is
     * set.
     */
    boolean stopPressed;
    /**
     * Created in startExport; receives 0 for progress, 1 for native failure and 2 for completion.
     */
    private Handler progressHandler;
    /**
     * Set when the user sends the export to the background; while set, progress, finish and abort
     * also update or remove the notification.
     */
    private boolean backgroundMode;
    /**
     * The activity passed to showExportDialog; stopExport finishes it.
     */
    private Activity hostActivity;
    /**
     * Uptime milliseconds at the start of the worker thread; finishTime is taken after a
     * successful native call.
     */
    public long startTime;
    public long finishTime;
    /**
     * (finishTime - startTime) / 1000.0, so 12345 ms of work gives 12.345.
     */
    public double elapsedSeconds;
    public Dialog exportDialog;
    public boolean exporting = true;
    /**
     * 0 means the result path comes from mediaDatabase (background button and stopExport); any
     * other value uses the output list chosen by editData.editType.
     */
    private int exportType = 0;
    private String editorType = "";
    private SerializeEditData editData = null;
    /**
     * Scheduled by startExport; set to null by cancelProgressTimer, which onExportFinished reads
     * as "export already stopped".
     */
    private TimerTask progressTask = null;
    /**
     * Created as a daemon timer, so its thread does not keep the process alive; once cancelled it
     * cannot schedule again.
     */
    private Timer progressTimer = new Timer(true);
    /**
     * Cleared by abortExport.
     */
    public boolean exportAlive = true;
    /**
     * Filled by the native progress call: index 0 is read as the total and index 1 as the amount
     * done, so {200, 50} means 25 percent.
     */
    private int[] runningInfo = {0, 0};
    /**
     * Notification id for a background export; -1 until the background button assigns a hash code.
     */
    int exportTaskId = -1;
    public int exportMode = 0;
    private SeekBar seekBar = null;
    /**
     * Set by onExportFinished to the first output path of the finished job.
     */
    String outputPath = null;
    private MediaDatabase mediaDatabase = null;
    private TextView progressText = null;
    private Activity activity;

    public static native void getVideoClipInfo(String str);

    public static native float getVideoFPS(String str);

    /**
     * Declared to return an int array for a media path; this class does not call it.
     */
    public static native int[] getVideoRealWidthHeight(String str);

    /**
     * startExport treats any return other than 0 as failure and sends message 1.
     */
    public static native int nativeAVTrim(SerializeEditData serializeEditData);

    public static native void nativeAbortTranscoding();

    /**
     * Fills the array passed in; callers pass two elements and read index 0 as total work and
     * index 1 as work done.
     */
    public static native void nativeGetTranscodingRunningInfo(int[] iArr);

    public static native int nativeSnapshot(ProjectDatabase projectDatabase);

    public static native int nativeVideoCompress(SerializeEditData serializeEditData);

    public static native int nativeVideoSlowOrFastMotion(SerializeEditData serializeEditData);

    // Reads the CPU architecture from /proc/cpuinfo; falls back to 6 without NEON or on any read error.
    public static int getArmVersion() {
        // The cache makes the file read happen at most once per process, whatever the outcome.
        if (cpuArchCache != -1) {
            return cpuArchCache;
        }
        try {
            // The three readers are closed in the finally block, in reverse order of creation.
            FileInputStream fis = new FileInputStream("/proc/cpuinfo");
            InputStreamReader isr = new InputStreamReader(fis);
            BufferedReader br = new BufferedReader(isr);
            boolean isNEON = false;
            try {
                while (true) {
                    String strLine = br.readLine();
                    // Only lines with exactly one colon are split into a key and value; other
                    // lines can still set isNEON.
                    String[] tokens = strLine.split(":");
                    // The loop stops at the architecture line, so only a "neon" seen on that line
                    // or on earlier lines counts.
                    if (strLine.indexOf("neon") > 0) {
                        isNEON = true;
                    }
                    if (tokens.length == 2) {
                        String key = tokens[0].trim();
                        String val = tokens[1].trim();
                        if (key.compareToIgnoreCase("CPU architecture") == 0) {
                            // Only the first character of the value is parsed: "7" gives 7 and "8"
                            // gives 8, while a value such as "AArch64" throws and the catch yields
                            // 6.
                            cpuArchCache = Integer.parseInt(val.substring(0, 1));
                            if (!isNEON) {
                                // An architecture found without NEON is reported as 6, the same
                                // value used for unknown CPUs.
                                cpuArchCache = 6;
                            }
                            break;
                        }
                    }
                }
            } finally {
                br.close();
                isr.close();
                fis.close();
                // If the loop ended without finding an architecture line, 6 is used so the cache
                // never stays at -1.
                if (cpuArchCache == -1) {
                    cpuArchCache = 6;
                }
            }
        } catch (Exception e) {
            cpuArchCache = 6;
        }
        return cpuArchCache;
    }

    /**
     * "mounted" is the value of Environment.MEDIA_MOUNTED; with storage absent or read-only, the
     * root "/" is returned.
     */
    public static String getExternalRoot() {
        if (Environment.getExternalStorageState().equals("mounted")) {
            String path = Environment.getExternalStorageDirectory().getAbsolutePath();
            return path;
        }
        return "/";
    }

    /**
     * Formats with the context's locale, for example 1536000 bytes as a short string in KB or MB.
     */
    public static String formatSize(Context context, long size) {
        String strSize = Formatter.formatFileSize(context, size);
        return strSize;
    }

    public static void mergeBitmaps(Bitmap bitmap1, Bitmap bitmap2) {
    }

    public static void setFlag(int flag) {
    }

    public static void adjustBitmap(Bitmap bitmap, int height) {
    }

    public static int getDefaultWidth() {
        return 0;
    }

    public static int getDefaultHeight() {
        return 0;
    }

    public static int getDefaultBitrate() {
        return 0;
    }

    public static int getDefaultFrameRate() {
        return 0;
    }

    public static String stripExtension(String s) {
        s.toLowerCase();
        // 46 is '.'. "movie.mp4" gives "movie" and "a.b.mp4" gives "a.b". No dot, or a dot as the
        // last character, gives the name unchanged.
        int n = s.lastIndexOf(46);
        if (n >= 0 && n != s.length() - 1) {
            return s.substring(0, n);
        }
        return s;
    }

    /**
     * Returns the text after the last "/": "dir/sub/c.mp4" gives "c.mp4" and "dir/sub/" gives
     * "sub", because split drops trailing empty parts.
     */
    public static String getFileName(String videoPath) {
        String tmpfilename = "";
        String[] tmpstr = videoPath.split("/");
        // "/" alone splits into no parts at all, which is the only way to reach the log branch;
        // the result is then "".
        if (tmpstr.length > 0) {
            tmpfilename = tmpstr[tmpstr.length - 1];
        } else {
            LogUtil.debug("UNIPLAYER", "Path formar error???????");
        }
        return tmpfilename;
    }

    /**
     * Returns the lower-case extension of the last path segment, or null: "dir/Clip.MP4" gives
     * "mp4", while "my.dir/clip" and "clip." give null.
     */
    public static String getExtension(String s) {
        String ext = null;
        if (s != null && s.length() > 0) {
            // Taking the file name first keeps dots in directory names, as in "sd.card/video",
            // from being read as an extension.
            String s2 = getFileName(s).toLowerCase();
            int n = s2.lastIndexOf(46);
            if (n >= 0 && n != s2.length() - 1) {
                ext = s2.substring(n + 1).toLowerCase();
            }
        }
        return ext;
    }

    /**
     * Checks run video, then audio, then image; 0, 1 and 2 name those kinds and -1 means none
     * matched.
     */
    public static int getMediaType(String path) {
        if (isVideoFile(path)) {
            return 0;
        }
        if (isAudioFile(path)) {
            return 1;
        }
        if (isImageFile(path)) {
            return 2;
        }
        return -1;
    }

    /**
     * True only for the eight listed extensions, compared without regard to case; these checks use
     * FileUtil.getExtension, not getExtension above.
     */
    public static boolean isVideoFile(String path) {
        boolean isvideo = false;
        if (path != null && path != "") {
            String fileExtension = FileUtil.getExtension(path.toLowerCase());
            if (fileExtension.equalsIgnoreCase("3gp") || fileExtension.equalsIgnoreCase("mp4") || fileExtension.equalsIgnoreCase("avi") || fileExtension.equalsIgnoreCase("mov") || fileExtension.equalsIgnoreCase("flv") || fileExtension.equalsIgnoreCase("rmvb") || fileExtension.equalsIgnoreCase("mkv") || fileExtension.equalsIgnoreCase("rm")) {
                isvideo = true;
            }
        }
        return isvideo;
    }

    /**
     * Audio covers four extensions; buildExportData uses this through getMediaType to choose an
     * audio-only trim.
     */
    public static boolean isAudioFile(String path) {
        boolean isaudio = false;
        if (path != null && path != "") {
            String fileExtension = FileUtil.getExtension(path.toLowerCase());
            if (fileExtension.equalsIgnoreCase("mp3") || fileExtension.equalsIgnoreCase("aac") || fileExtension.equalsIgnoreCase("wma") || fileExtension.equalsIgnoreCase("amr")) {
                isaudio = true;
            }
        }
        return isaudio;
    }

    public static boolean isImageFile(String path) {
        boolean isimage = false;
        if (path != null && path != "") {
            String fileExtension = FileUtil.getExtension(path.toLowerCase());
            if (fileExtension.equalsIgnoreCase("jpg") || fileExtension.equalsIgnoreCase("jpeg") || fileExtension.equalsIgnoreCase("png") || fileExtension.equalsIgnoreCase("bmp") || fileExtension.equalsIgnoreCase("gif")) {
                isimage = true;
            }
        }
        return isimage;
    }

    /**
     * Passes the finished file path to ShareActivity with the flags that mark it as coming from an
     * export.
     */
    public static void openShareActivity(String path, Activity context) {
        Intent intent = new Intent();
        intent.setClass(context, ShareActivity.class);
        intent.putExtra("path", path);
        intent.putExtra("type", "");
        intent.putExtra("enableads", true);
        intent.putExtra("export2share", true);
        // exportState is reset before ShareActivity starts.
        App.exportState = 0;
        context.startActivity(intent);
    }

    /**
     * Probes storage by opening or creating a private database file; any Throwable, including
     * errors, gives false.
     */
    public static final boolean isDatabaseWritable(Context context) {
        try {
            // 0 is Context.MODE_PRIVATE; the file is closed but left on disk, so later calls just
            // reopen it.
            SQLiteDatabase testDb = context.openOrCreateDatabase("webviewCache.db", 0, null);
            if (testDb != null) {
                testDb.close();
                return true;
            }
        } catch (Throwable t) {
            LogUtil.debug("UniPlayer", t.getMessage());
        }
        return false;
    }

    /**
     * Returns "" when the package manager has no version name or the lookup throws.
     */
    public static String getAppVersionName(Context context) {
        String versionName = "";
        try {
            String pkName = context.getPackageName();
            versionName = context.getPackageManager().getPackageInfo(pkName, 0).versionName;
            if (versionName == null || versionName.length() <= 0) {
                return "";
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return versionName;
    }

    // Returns a mounted storage path other than the primary external storage, or null.
    public static String getSdCardPath() {
        // Collects candidate mount points from /proc/mounts, then picks one that differs from the
        // primary external storage.
        ArrayList<String> mountPoints = new ArrayList<>();
        Scanner localScanner = null;
        try {
            localScanner = new Scanner(new File("/proc/mounts"));
            while (localScanner.hasNext()) {
                String str = localScanner.nextLine();
                // Lines mentioning secure or asec mounts are never candidates.
                if (!str.contains("secure") && !str.contains("asec")) {
                    if (str.startsWith("/dev/block/voLcom/d/bb")) {
                        // The second space-separated field of a mount line is its mount point.
                        String[] split1 = str.split(" ");
                        if (split1 != null && split1.length > 1) {
                            mountPoints.add(split1[1]);
                        }
                    } else if (str.startsWith("/dev/fuse")) {
                        String[] split2 = str.split(" ");
                        if (split2 != null && split2.length > 1) {
                            mountPoints.add(split2[1]);
                        }
                    }
                }
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } finally {
            if (localScanner != null) {
                localScanner.close();
            }
        }
        String primaryPath = Environment.getExternalStorageDirectory().getPath();
        LogUtil.debug("VIDEOEDIT", "Environment.getExternalStorageDirectory " + primaryPath);
        for (int i = 0; i < mountPoints.size(); i++) {
            LogUtil.debug("VIDEOEDIT", "sdcard info_" + i + ":" + mountPoints.get(i));
        }
        String sdCardPath = null;
        // With two or more candidates, the second one is chosen unless it equals the primary path;
        // with one, it is chosen only if it differs from the primary path.
        if (mountPoints.size() > 1) {
            sdCardPath = mountPoints.get(1);
            if (primaryPath.equals(sdCardPath)) {
                sdCardPath = null;
            }
        } else if (mountPoints.size() > 0) {
            if (!mountPoints.get(0).equals(primaryPath)) {
                sdCardPath = mountPoints.get(0);
            }
        }
        return sdCardPath;
    }

    /**
     * Returns an empty list when external storage is not mounted and null when lookup throws;
     * sdCardNum is 1 for the "sdCard" entry and 2 for "externalSdCard".
     */
    private static ArrayList<SDCardInfoBean> getSdCardInfos() {
        ArrayList<SDCardInfoBean> sdCardInfos = new ArrayList<>();
        boolean sdCardExist = "mounted".equals(Environment.getExternalStorageState());
        if (sdCardExist) {
            try {
                // The map keys "sdCard" and "externalSdCard" are the only entries read; either may
                // be absent.
                Map<String, File> externalPaths = SdCardUtil2.getStorageDirectories();
                File sdCard = externalPaths.get("sdCard");
                File eternalSDCard = externalPaths.get("externalSdCard");
                if (sdCard != null) {
                    StatFs localStatFs = new StatFs(sdCard.getPath());
                    long blockSize = localStatFs.getBlockSize();
                    long blockCount = localStatFs.getBlockCount();
                    long availableBlocks = localStatFs.getAvailableBlocks();
                    SDCardInfoBean infoBean = new SDCardInfoBean();
                    // Both factors are long, so the product does not overflow: 1,000,000 blocks of
                    // 4096 bytes gives 4,096,000,000 bytes.
                    infoBean.totalSize = blockCount * blockSize;
                    infoBean.freeSize = blockSize * availableBlocks;
                    infoBean.sdCardNum = 1;
                    infoBean.sdCardPath = sdCard.getPath();
                    sdCardInfos.add(infoBean);
                }
                if (eternalSDCard != null) {
                    StatFs localStatFs = new StatFs(eternalSDCard.getPath());
                    long blockSize2 = localStatFs.getBlockSize();
                    long blockCount2 = localStatFs.getBlockCount();
                    long availableBlocks2 = localStatFs.getAvailableBlocks();
                    SDCardInfoBean infoBean2 = new SDCardInfoBean();
                    infoBean2.totalSize = blockCount2 * blockSize2;
                    infoBean2.freeSize = blockSize2 * availableBlocks2;
                    infoBean2.sdCardNum = 2;
                    infoBean2.sdCardPath = eternalSDCard.getPath();
                    sdCardInfos.add(infoBean2);
                }
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }
        return sdCardInfos;
    }

    /**
     * type is matched against sdCardNum (1 or 2); the result is in bytes and is 0 when no storage
     * is listed.
     */
    public static long getFreeSize(int type) {
        long freeSize = 0;
        ArrayList<SDCardInfoBean> sdCardInfos = getSdCardInfos();
        if (sdCardInfos != null && sdCardInfos.size() > 0) {
            Iterator<SDCardInfoBean> e = sdCardInfos.iterator();
            while (true) {
                if (!e.hasNext()) {
                    break;
                }
                SDCardInfoBean sdCardInfoBean = e.next();
                // The first storage with the requested number wins.
                if (sdCardInfoBean.sdCardNum == type) {
                    freeSize = sdCardInfoBean.freeSize;
                    break;
                }
            }
            // A matching storage that reports 0 free bytes also falls back to the first listed
            // storage.
            if (freeSize == 0) {
                // No storage with the requested number has free space; use the first one.
                Iterator<SDCardInfoBean> e2 = sdCardInfos.iterator();
                if (e2.hasNext()) {
                    SDCardInfoBean sdCardInfoBean2 = e2.next();
                    freeSize = sdCardInfoBean2.freeSize;
                }
            }
        }
        return freeSize;
    }

    /**
     * Unlike getFreeSize there is no fallback: an unknown type gives 0, and if two entries share a
     * number the last one wins.
     */
    public static long getTotalSize(int type) {
        ArrayList<SDCardInfoBean> sdCardInfos = getSdCardInfos();
        long totalSize = 0;
        if (sdCardInfos != null && sdCardInfos.size() > 0) {
            Iterator<SDCardInfoBean> it = sdCardInfos.iterator();
            while (it.hasNext()) {
                SDCardInfoBean sdCardInfo = it.next();
                if (sdCardInfo.sdCardNum == type) {
                    totalSize = sdCardInfo.totalSize;
                }
            }
        }
        return totalSize;
    }

    /**
     * Integer division drops the remainder, so 1536 free bytes gives 1.
     */
    public static long getFreeSizeKb(int type) {
        long freeSize = getFreeSize(type);
        return freeSize / 1024;
    }

    /**
     * Implemented by the screen that owns the export; onExportFinished passes the output path and
     * the MediaDatabase given to the constructor.
     */
    public interface ExportListener {
        void onExportDone(String str, MediaDatabase mediaDatabase);
    }

    /**
     * Runs the native trim on the calling thread and returns its status; 0 counts as success in
     * startExport.
     */
    public static int trimVideo(SerializeEditData data) {
        return nativeAVTrim(data);
    }

    /**
     * Loads the native library for this CPU and runs the snapshot on the calling thread, logging
     * the time spent in each stage.
     */
    public static int takeSnapshot(ProjectDatabase mediaData) {
        LogUtil.debug("DoSnapshotNew", "shotGapTime 1111 --- " + TimeUtil.getElapsedTime());
        TimeUtil.markStartTime();
        // Version 6 from getArmVersion also covers unknown CPUs; if the v6 build cannot load, the
        // default build is tried.
        if (6 == getArmVersion()) {
            try {
                System.loadLibrary("ffmpegv6");
            } catch (Exception | UnsatisfiedLinkError ex) {
                System.loadLibrary("ffmpeg");
            }
        } else {
            System.loadLibrary("ffmpeg");
        }
        // TimeUtil.markStartTime restarts the clock, so each log line reports only the stage just
        // finished.
        LogUtil.debug("DoSnapshotNew", "shotGapTime 2222 --- " + TimeUtil.getElapsedTime());
        TimeUtil.markStartTime();
        int ret = nativeSnapshot(mediaData);
        LogUtil.debug("DoSnapshotNew", "shotGapTime 33333 --- " + TimeUtil.getElapsedTime());
        TimeUtil.markStartTime();
        return ret;
    }

    // Loads a downloaded ffmpeg build when present, otherwise the bundled library.
    public static void loadFfmpegLibrary() {
        // Any architecture name without "ARM", in any case, takes the second branch.
        String archName = DeviceUtil.getCpuArchitectureName();
        // On ARM, only version 6 looks for a separately stored library file; other versions load
        // the bundled "ffmpeg".
        if (archName.toUpperCase().contains("ARM")) {
            if (6 == getArmVersion()) {
                LogUtil.debug("Tools", "loadLibrary ffmpegv6");
                try {
                    // getFfmpegLibPath(1) is the stored v6 build; System.load needs the full path,
                    // unlike loadLibrary, which takes a bare name.
                    if (FileUtil.isFileExist(FileManager.getFfmpegLibPath(1))) {
                        System.load(FileManager.getFfmpegLibPath(1));
                    } else {
                        // A missing file is reported as an event and the bundled library is used
                        // instead.
                        com.umeng.a.c.a(App.getAppContext(), "LOAD_LIB_FFMPEGV6_DOWN_FAIL");
                        System.loadLibrary("ffmpeg");
                    }
                } catch (Exception | UnsatisfiedLinkError e) {
                    e.printStackTrace();
                    com.umeng.a.c.a(App.getAppContext(), "LOAD_LIB_FFMPEGV6_ERROR");
                    // Any failure to load the stored build, including UnsatisfiedLinkError, falls
                    // back to the bundled library.
                    System.loadLibrary("ffmpeg");
                }
            } else {
                LogUtil.debug("Tools", "loadLibrary ffmpeg");
                System.loadLibrary("ffmpeg");
            }
        } else {
            LogUtil.debug("Tools", "loadLibrary ffmpegx86");
            // The catch covers Exception only, so an UnsatisfiedLinkError in this branch reaches
            // the caller.
            try {
                // getFfmpegLibPath(2) is checked first; when it exists no other library is tried.
                if (FileUtil.isFileExist(FileManager.getFfmpegLibPath(2))) {
                    System.load(FileManager.getFfmpegLibPath(2));
                } else {
                    String libName = "ffmpeg";
                    // Version 6 selects the v6 build only when the CPU name does not mention
                    // ARMV7.
                    if (6 == getArmVersion() && !DeviceUtil.getCpuName().toUpperCase().contains("ARMV7")) {
                        LogUtil.debug("Tools", "loadLibrary ffmpegv6");
                        libName = "ffmpegv6";
                    } else {
                        LogUtil.debug("Tools", "loadLibrary ffmpeg");
                    }
                    // The device info map is sent at most once per process, whichever library is
                    // then chosen.
                    if (firstLoad) {
                        firstLoad = false;
                        HashMap<String, String> hashMap = new HashMap<>();
                        App lc = App.getInstance();
                        String versionName = DeviceUtil.getVersionName(lc);
                        String androidversion = DeviceUtil.getAndroidVersionName();
                        String cpuname = DeviceUtil.getCpuName();
                        String modelStr = DeviceUtil.getModel();
                        hashMap.put("appver", versionName);
                        hashMap.put("os:", androidversion);
                        hashMap.put("cpuname", cpuname);
                        hashMap.put("model", modelStr);
                        hashMap.put("cpuarchi", archName);
                        hashMap.put("loadInfo", libName);
                        com.umeng.a.c.a(lc, "LOAD_LIB_INFO_MAP", hashMap);
                    }
                    // Choosing v6 still needs the stored v6 file; without it the bundled library
                    // loads.
                    if (libName.equals("ffmpegv6")) {
                        if (FileUtil.isFileExist(FileManager.getFfmpegLibPath(1))) {
                            System.load(FileManager.getFfmpegLibPath(1));
                        } else {
                            System.loadLibrary("ffmpeg");
                        }
                    } else {
                        System.loadLibrary("ffmpeg");
                    }
                }
            } catch (Exception e2) {
            }
        }
    }

    /**
     * Whether an export of this length (ms) renders every frame. Low-power devices render every
     * frame only of exports up to 30 s and otherwise repeat frames that do not change.
     */
    public static boolean checkDuration(Context context, int durationMs) {
        // On a low-power device 30000 ms passes and 30001 ms fails; other devices pass any length.
        return !FxConfig.isLowPower(context) || durationMs <= 30000;
    }

    /**
     * True only for the zh-CN locale, a prompt flag of 0 and freeSize above 2000, so 2000 itself
     * gives false.
     */
    public static boolean needsSpaceWarning(Context context, int freeSize) {
        return DeviceUtil.getAppLocale().equals("zh-CN") && PrefUtil.getPromptFlag(context) == 0 && freeSize > 2000;
    }

    /**
     * Clears the size recorded by showExportInfoToast, before a new export is sized.
     */
    public static void resetExportInfo() {
        lastNeedSize = 0;
    }

    /**
     * Shows only in debuggable builds, where it also records neededSize in lastNeedSize; sizes are
     * labelled KB.
     */
    public static void showExportInfoToast(long freeSize, long neededSize, int outPutWidth, int outPutHeight, long orignSize) {
        if (isDebuggable(App.getInstance())) {
            lastNeedSize = neededSize;
            String msg = null;
            // A non-zero output width selects the resize message; otherwise a non-zero source size
            // selects the source message; else only free and needed sizes are shown.
            if (outPutWidth != 0) {
                msg = "Export Video Info:\noutPutWidth:" + outPutWidth + "\noutPutHeight:" + outPutHeight + "\nfreeSize:" + freeSize + "KB\nneedSize:" + neededSize + "KB";
            } else if (orignSize != 0) {
                msg = "Export Video Info:\norignSize:" + orignSize + "KB\nfreeSize:" + freeSize + "KB\nneedSize:" + neededSize + "KB";
            } else {
                msg = "Export Video Info:\nfreeSize:" + freeSize + "KB\nneedSize:" + neededSize + "KB";
            }
            // 1 is Toast.LENGTH_LONG.
            Toast.makeText(App.getInstance(), msg, 1).show();
        }
    }

    /**
     * Fills missing thumbnails in slist on one background thread, from the hash cache when
     * possible, and posts message 0 to handler so the list can redraw.
     */
    public static void generateThumbnails(final Context context, final ArrayList<VideoItem> slist, final Handler handler, final ThumbnailDatabase database) {
        // A second call while a worker runs returns at once; that call's list is not processed.
        if (thumbThreadRunning) {
            return;
        }
        thumbThreadRunning = true;
        new Thread(new Runnable() {
            @Override
            public void run() {
                // With a null context or list the thread exits without sending any message.
                if (context != null && slist != null) {
                    int listsize = slist.size();
                    for (int k = 0; k < listsize; k++) {
                        // Checked before each item, so setting GlobalConfig.stopThumbnailLoading
                        // stops the worker within one item.
                        if (GlobalConfig.stopThumbnailLoading) {
                            Tools.thumbThreadRunning = false;
                            return;
                        }
                        VideoItem tempInfo = null;
                        // The list may change while this thread runs; a failed get leaves tempInfo
                        // null and the index is skipped.
                        try {
                            tempInfo = slist.get(k);
                        } catch (Exception e) {
                        }
                        // Items that already have a thumbnail are not touched and send no message.
                        if (tempInfo != null && tempInfo.thumbnail == null) {
                            Bitmap b;
                            try {
                                // The cache key is the String hash of the path, so two paths with
                                // equal hashes share one cached entry.
                                int hashkey = tempInfo.path.hashCode();
                                VideoItem tmpitem = database.findByHash(hashkey);
                                // A cache hit decodes the stored JPEG and copies bit rate, frame
                                // rate, scale and time onto the item.
                                if (tmpitem != null) {
                                    LogUtil.debug("UNIPLAYER", "getthumbnail name " + tempInfo.title + "," + tmpitem.thumbnailPath);
                                    b = BitmapFactory.decodeFile(tmpitem.thumbnailPath);
                                    tempInfo.thumbnailPath = tmpitem.thumbnailPath;
                                    tempInfo.codeRate = tmpitem.codeRate;
                                    tempInfo.frameRate = tmpitem.frameRate;
                                    tempInfo.scale = tmpitem.scale;
                                    tempInfo.time = tmpitem.time;
                                } else if (!Tools.thumbnailDisabled) {
                                    // The video frame is cropped to 60 by 60; option 2 lets
                                    // extractThumbnail recycle the full-size frame.
                                    b = ThumbnailUtils.extractThumbnail(ThumbnailUtils.createVideoThumbnail(tempInfo.path, 3), 60, 60, 2);
                                    if (b == null) {
                                        b = null;
                                    }
                                    // The new thumbnail is saved and the item inserted, so later
                                    // runs take the cached branch for this path.
                                    tempInfo.thumbnailPath = Tools.saveThumbnail(b, tempInfo.title);
                                    database.insert(tempInfo);
                                } else {
                                    b = null;
                                }
                                // Any item that still has no bitmap gets the shared default, so it
                                // is not retried on a later run.
                                if (b == null) {
                                    b = Tools.getDefaultThumbnail(context);
                                }
                            } catch (Throwable th) {
                                // Throwable also catches OutOfMemoryError; the item keeps a null
                                // thumbnail and the loop goes on.
                                b = null;
                                System.gc();
                            }
                            if (b != null) {
                                tempInfo.thumbnail = b;
                            }
                            // Refreshes at list indexes 0, 5, 10 and so on, but only when that
                            // index needed a thumbnail.
                            if (k % 5 == 0) {
                                handler.sendEmptyMessage(0);
                            }
                        }
                    }
                    // One last message covers items after the last multiple of five.
                    handler.sendEmptyMessage(0);
                    Tools.thumbThreadRunning = false;
                }
            }
        }).start();
    }

    public static int computeThumbIndex(int offset, int count, VideoItem fragInfo) {
        return 0;
    }

    /**
     * Writes the bitmap as a JPEG, quality 100, into the thumbnail directory and returns its path,
     * or null if writing fails.
     */
    public static String saveThumbnail(Bitmap bitmap, String title) {
        String filename = stripExtension(title);
        // The name is the title without its extension, so "a.mp4" and "a.avi" both write "a.jpg".
        String file = App.getThumbnailDir() + filename + ".jpg";
        try {
            FileOutputStream fos = new FileOutputStream(file);
            if (fos != null) {
                // compress writes through the stream; the stream is closed only when compress
                // returns normally.
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                fos.close();
                return file;
            }
            return null;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Builds a one-clip speed-change job and starts two threads: one runs the native call, the
     * other reports progress to handler as message what 0.
     */
    public static void startSlowOrFastMotion(Activity context, final Handler handler, ArrayList<String> inputPath, String outputPath, int startTm, int endTm, int playRate, int compressWidth, int compressHeight, String ffTmpDir, boolean isMuted) {
        final String s_cmd_output_trimfile = outputPath;
        final int startTime = startTm;
        final int endTime = endTm;
        final int fastSpeed = playRate;
        final SerializeEditData editData = new SerializeEditData();
        editData.ffSpeed = fastSpeed;
        // Scale down to the longest allowed side, keeping the other side a multiple of 8.
        int maxlength = Math.max(FxConfig.MAX_SUPPORT_W, FxConfig.MAX_SUPPORT_H);
        if (Math.max(compressWidth, compressHeight) > maxlength) {
            if (compressWidth >= compressHeight) {
                // With a longest allowed side of 1280, a 1999 by 1080 source gives round(1280 /
                // 1999 * 1080) = 692, then 692 - 4 = 688, so 1280 by 688.
                compressHeight = Math.round((float) maxlength / compressWidth * compressHeight);
                compressHeight -= compressHeight % 8;
                compressWidth = maxlength;
            } else {
                compressWidth = Math.round((float) maxlength / compressHeight * compressWidth);
                compressWidth -= compressWidth % 8;
                compressHeight = maxlength;
            }
        }
        editData.compressWidth = compressWidth;
        editData.compressHeight = compressHeight;
        editData.blankAudioPath = FileManager.getBlankAudioPath();
        editData.ffTmpDir = ffTmpDir;
        // 0 mutes the clip's own sound; 1 keeps it at full volume.
        if (isMuted) {
            editData.ffVideoVolume = 0;
        } else {
            editData.ffVideoVolume = 1;
        }
        editData.editType = 0;
        // One input and one trim; the five-slot time arrays use only slot 0.
        editData.inputFileTotalNum = 1;
        editData.trimTotalNum = 1;
        editData.trimOnlyAudioOrNot = 0;
        int[] iArr = {0, 0, 0, 0, 0};
        iArr[0] = startTime;
        editData.trimStartTime = iArr;
        int[] iArr2 = {0, 0, 0, 0, 0};
        // Duration in the same units as the times passed: a start of 2000 and an end of 7500 give
        // 5500.
        iArr2[0] = endTime - startTime;
        editData.trimDuration = iArr2;
        editData.inputFilePath = new ArrayList<>();
        editData.inputFilePath.add(inputPath.get(0));
        editData.trimFilePath = new ArrayList<>();
        editData.trimFilePath.add(s_cmd_output_trimfile);
        // The temp directory is created if missing, since the native code writes its work files
        // there.
        String s_trimTmpDir = FileManager.getTmpDir();
        File file = new File(s_trimTmpDir);
        if (!file.exists()) {
            file.mkdirs();
        }
        // Work files keep the input's extension; the fixed names are shared by every job built in
        // this class, so two jobs at once would use the same files.
        String s_cmd_trimtmpfile0 = s_trimTmpDir + "trimtmpfile0." + FileUtil.getExtension(inputPath.get(0));
        String s_cmd_trimtmpfile1 = s_trimTmpDir + "trimtmpfile1." + FileUtil.getExtension(inputPath.get(0));
        editData.trimTmpFilePath = new ArrayList<>();
        editData.trimTmpFilePath.add(s_cmd_trimtmpfile0);
        editData.trimTmpFilePath.add(s_cmd_trimtmpfile1);
        String s_cmd_trimtmpfile0_ts = s_trimTmpDir + "trimtmpfile0.ts";
        String s_cmd_trimtmpfile1_ts = s_trimTmpDir + "trimtmpfile1.ts";
        editData.trimTsFilePath = new ArrayList<>();
        editData.trimTsFilePath.add(s_cmd_trimtmpfile0_ts);
        editData.trimTsFilePath.add(s_cmd_trimtmpfile1_ts);
        String s_cmd_trimtmpinputfile0 = s_trimTmpDir + "trimtmpfile0.txt";
        String s_cmd_trimtmpinputfile1 = s_trimTmpDir + "trimtmpfile1.txt";
        editData.trimTmpInputListFilePath = new ArrayList<>();
        editData.trimTmpInputListFilePath.add(s_cmd_trimtmpinputfile0);
        editData.trimTmpInputListFilePath.add(s_cmd_trimtmpinputfile1);
        // Worker thread: transcodeDone brackets the native call so the poller knows when to stop.
        new Thread(new Runnable() {
            @Override
            public void run() {
                LogUtil.debug("FF", "nativeVideoSlowOrFastMotion call begin");
                Tools.transcodeDone = false;
                Tools.nativeVideoSlowOrFastMotion(editData);
                Tools.transcodeDone = true;
                LogUtil.debug("FF", "nativeVideoSlowOrFastMotion call end");
                if (handler != null) {
                    Message message = new Message();
                    // 100/100 with obj true marks completion for the receiver.
                    message.arg1 = 100;
                    message.arg2 = 100;
                    message.obj = true;
                    message.what = 0;
                    handler.sendMessage(message);
                }
            }
        }).start();
        // Poller thread: reports native progress about every 500 ms until the worker signals
        // completion.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // The short delay gives the worker time to start before the first progress
                    // read.
                    Thread.sleep(200L);
                } catch (Exception e) {
                }
                while (true) {
                    int[] runningArry = {0, 0};
                    Tools.nativeGetTranscodingRunningInfo(runningArry);
                    if (handler != null) {
                        Message message = new Message();
                        // arg1 carries index 1 (done) and arg2 index 0 (total); obj false marks a
                        // progress update.
                        message.arg1 = runningArry[1];
                        message.arg2 = runningArry[0];
                        message.obj = false;
                        message.what = 0;
                        LogUtil.debug("FF", "nativeGetTranscodingRunningInfo call result:" + message.arg1 + "/" + message.arg2);
                        handler.sendMessage(message);
                        // The poller sends one more progress message after the worker ends; the
                        // two threads are not ordered, so it can arrive before or after the
                        // completion message.
                        if (Tools.transcodeDone) {
                            return;
                        }
                        try {
                            Thread.sleep(500L);
                        } catch (Exception e2) {
                        }
                    }
                }
            }
        }).start();
    }

    /**
     * Same as readyForVideoExport with export duration 0 and no editor type.
     */
    public static void startVideoExport(Activity context, int exportType, ArrayList<String> inputPath, String outputPath, String outputPath2, int start, int end, int compressWidth, int compressHeight) {
        readyForVideoExport(context, exportType, inputPath, outputPath, outputPath2, start, end, compressWidth, compressHeight, 0, "");
    }

    /**
     * Builds the same job as readyForVideoExport but returns it instead of opening ShareActivity;
     * on bad input it shows a toast, finishes the activity and returns null.
     */
    public static SerializeEditData buildExportData(Activity context, int exportType, ArrayList<String> inputPath, String outputPath, String outputPath2, int start, int end, int compressWidth, int compressHeight, int exporttype) {
        SerializeEditData editData;
        boolean update = true;
        LogUtil.debug(null, "Tools.readyForVideoExport inputPath:" + inputPath.get(0) + "\noutputPath:" + outputPath + "\nstartTime:" + start + " endTime:" + end + "\ncompressWidth:" + compressWidth + " compressWidth:" + compressWidth);
        SerializeEditData editData2 = new SerializeEditData();
        Iterator<String> it = inputPath.iterator();
        while (it.hasNext()) {
            String s = it.next();
            // The native clip-info call runs on each input before the job is built; its result is
            // not read here.
            getVideoClipInfo(s);
        }
        // Type 0 trims one input into outputPath with work files in the temp directory.
        if (exportType == 0) {
            editData2.editType = 0;
            editData2.inputFileTotalNum = 1;
            editData2.trimTotalNum = 1;
            editData2.compressWidth = compressWidth;
            editData2.compressHeight = compressHeight;
            // An audio extension on the output makes the trim audio-only.
            int mediatype = getMediaType(outputPath);
            if (mediatype == 1) {
                editData2.trimOnlyAudioOrNot = 1;
            } else {
                editData2.trimOnlyAudioOrNot = 0;
            }
            int[] iArr = {0, 0, 0, 0, 0};
            iArr[0] = start;
            editData2.trimStartTime = iArr;
            int[] iArr2 = {0, 0, 0, 0, 0};
            iArr2[0] = end - start;
            editData2.trimDuration = iArr2;
            editData2.inputFilePath = new ArrayList<>();
            editData2.inputFilePath.add(inputPath.get(0));
            editData2.trimFilePath = new ArrayList<>();
            editData2.trimFilePath.add(outputPath);
            String s_trimTmpDir = FileManager.getTmpDir();
            File file = new File(s_trimTmpDir);
            if (!file.exists()) {
                file.mkdirs();
            }
            String s_cmd_trimtmpfile0 = s_trimTmpDir + "trimtmpfile0." + FileUtil.getExtension(inputPath.get(0));
            String s_cmd_trimtmpfile1 = s_trimTmpDir + "trimtmpfile1." + FileUtil.getExtension(inputPath.get(0));
            editData2.trimTmpFilePath = new ArrayList<>();
            editData2.trimTmpFilePath.add(s_cmd_trimtmpfile0);
            editData2.trimTmpFilePath.add(s_cmd_trimtmpfile1);
            String s_cmd_trimtmpfile0_ts = s_trimTmpDir + "trimtmpfile0.ts";
            String s_cmd_trimtmpfile1_ts = s_trimTmpDir + "trimtmpfile1.ts";
            editData2.trimTsFilePath = new ArrayList<>();
            editData2.trimTsFilePath.add(s_cmd_trimtmpfile0_ts);
            editData2.trimTsFilePath.add(s_cmd_trimtmpfile1_ts);
            String s_cmd_trimtmpinputfile0 = s_trimTmpDir + "trimtmpfile0.txt";
            String s_cmd_trimtmpinputfile1 = s_trimTmpDir + "trimtmpfile1.txt";
            editData2.trimTmpInputListFilePath = new ArrayList<>();
            editData2.trimTmpInputListFilePath.add(s_cmd_trimtmpinputfile0);
            editData2.trimTmpInputListFilePath.add(s_cmd_trimtmpinputfile1);
            editData = editData2;
        } else if (exportType == 1) {
            editData2.editType = 1;
            editData2.inputFileTotalNum = 1;
            editData2.splitTotalNum = 2;
            editData2.compressWidth = compressWidth;
            editData2.compressHeight = compressHeight;
            int[] iArr3 = {0, 0, 0, 0, 0};
            int[] iArr4 = {0, 0, 0, 0, 0};
            // For a start of 3000 and an end of 10000, the pieces begin at 0 and 3000 and last
            // 3000 and 7000.
            iArr3[0] = 0;
            iArr3[1] = start;
            iArr4[0] = start;
            iArr4[1] = end - start;
            // A start of 0 would leave the first piece empty, so the job is rejected.
            if (start == 0) {
                update = false;
            }
            editData2.splitStartTime = iArr3;
            editData2.splitDuration = iArr4;
            editData2.inputFilePath = new ArrayList<>();
            editData2.inputFilePath.add(inputPath.get(0));
            editData2.splitOutputFilePath = new ArrayList<>();
            editData2.splitOutputFilePath.add(outputPath);
            editData2.splitOutputFilePath.add(outputPath2);
            editData = editData2;
        } else if (exportType == 2) {
            editData2.editType = 2;
            editData2.inputFileTotalNum = 0;
            editData2.mergeTotalNum = 0;
            editData2.compressWidth = compressWidth;
            editData2.compressHeight = compressHeight;
            editData2.inputFilePath = new ArrayList<>();
            Iterator<String> it2 = inputPath.iterator();
            while (it2.hasNext()) {
                String s2 = it2.next();
                editData2.inputFilePath.add(s2);
                editData2.inputFileTotalNum++;
                editData2.mergeTotalNum++;
            }
            editData2.mergeOutputFilePath = new ArrayList<>();
            editData2.mergeOutputFilePath.add(outputPath);
            editData2.mergeTmpFilePath = new ArrayList<>();
            // Each input gets its own .ts work file, input0.ts, input1.ts and so on, in
            // App.getTempDir().
            int i = 0;
            Iterator<String> it3 = inputPath.iterator();
            while (it3.hasNext()) {
                String s3 = it3.next();
                String s_ts = App.getTempDir() + "input" + i + ".ts";
                editData2.mergeTmpFilePath.add(s_ts);
                i++;
            }
            editData = editData2;
        } else {
            editData2.editType = 0;
            editData2.inputFileTotalNum = 1;
            editData2.trimTotalNum = 1;
            editData2.compressWidth = compressWidth;
            editData2.compressHeight = compressHeight;
            editData2.trimMode = 1;
            if (start == 0 && end == 0) {
                update = false;
            }
            editData2.trimOnlyAudioOrNot = 0;
            int[] iArr5 = {0, 0, 0, 0, 0};
            iArr5[0] = start;
            editData2.trimStartTime = iArr5;
            int[] iArr6 = {0, 0, 0, 0, 0};
            iArr6[0] = end - start;
            editData2.trimDuration = iArr6;
            editData2.inputFilePath = new ArrayList<>();
            editData2.inputFilePath.add(inputPath.get(0));
            editData2.trimFilePath = new ArrayList<>();
            editData2.trimFilePath.add(outputPath);
            String s_trimTmpDir2 = FileManager.getTmpDir();
            File file2 = new File(s_trimTmpDir2);
            if (!file2.exists()) {
                file2.mkdirs();
            }
            String s_cmd_trimtmpfile02 = s_trimTmpDir2 + "trimtmpfile0." + FileUtil.getExtension(inputPath.get(0));
            String s_cmd_trimtmpfile12 = s_trimTmpDir2 + "trimtmpfile1." + FileUtil.getExtension(inputPath.get(0));
            editData2.trimTmpFilePath = new ArrayList<>();
            editData2.trimTmpFilePath.add(s_cmd_trimtmpfile02);
            editData2.trimTmpFilePath.add(s_cmd_trimtmpfile12);
            String s_cmd_trimtmpfile0_ts2 = s_trimTmpDir2 + "trimtmpfile0.ts";
            String s_cmd_trimtmpfile1_ts2 = s_trimTmpDir2 + "trimtmpfile1.ts";
            editData2.trimTsFilePath = new ArrayList<>();
            editData2.trimTsFilePath.add(s_cmd_trimtmpfile0_ts2);
            editData2.trimTsFilePath.add(s_cmd_trimtmpfile1_ts2);
            String s_cmd_trimtmpinputfile02 = s_trimTmpDir2 + "trimtmpfile0.txt";
            String s_cmd_trimtmpinputfile12 = s_trimTmpDir2 + "trimtmpfile1.txt";
            editData2.trimTmpInputListFilePath = new ArrayList<>();
            editData2.trimTmpInputListFilePath.add(s_cmd_trimtmpinputfile02);
            editData2.trimTmpInputListFilePath.add(s_cmd_trimtmpinputfile12);
            editData = editData2;
        }
        // Only merges can exceed the limit, since the other types set one input.
        if (editData.inputFileTotalNum > VideoEditData.MAX_MERGE_VIDEO_NUM) {
            ToastHelper.showToast(context.getResources().getString(R.string.merge_toomany), -1, 1);
            context.finish();
            return null;
        } else if (!update) {
            ToastHelper.showToast(context.getResources().getString(R.string.invalid_param), -1, 1);
            context.finish();
            return null;
        } else {
            return editData;
        }
    }

    /**
     * Builds the job for the export type, then either opens ShareActivity to run it or shows an
     * error toast; in every case the calling activity is finished.
     */
    public static void readyForVideoExport(Activity context, int exportType, ArrayList<String> inputPath, String outputPath, String outputPath2, int start, int end, int compressWidth, int compressHeight, int exporttype, String editorType) {
        SerializeEditData editData;
        boolean update = true;
        LogUtil.debug(null, "Tools.readyForVideoExport inputPath:" + inputPath.get(0) + "\noutputPath:" + outputPath + "\nstartTime:" + start + " endTime:" + end + "\ncompressWidth:" + compressWidth + " compressWidth:" + compressWidth);
        SerializeEditData editData2 = new SerializeEditData();
        Iterator<String> it = inputPath.iterator();
        while (it.hasNext()) {
            String s = it.next();
            getVideoClipInfo(s);
        }
        if (exportType == 0) {
            editData2.editType = 0;
            editData2.inputFileTotalNum = 1;
            editData2.trimTotalNum = 1;
            editData2.compressWidth = compressWidth;
            editData2.compressHeight = compressHeight;
            int mediatype = getMediaType(outputPath);
            if (mediatype == 1) {
                editData2.trimOnlyAudioOrNot = 1;
            } else {
                editData2.trimOnlyAudioOrNot = 0;
            }
            int[] iArr = {0, 0, 0, 0, 0};
            iArr[0] = start;
            editData2.trimStartTime = iArr;
            int[] iArr2 = {0, 0, 0, 0, 0};
            iArr2[0] = end - start;
            editData2.trimDuration = iArr2;
            editData2.inputFilePath = new ArrayList<>();
            editData2.inputFilePath.add(inputPath.get(0));
            editData2.trimFilePath = new ArrayList<>();
            editData2.trimFilePath.add(outputPath);
            String s_trimTmpDir = FileManager.getTmpDir();
            File file = new File(s_trimTmpDir);
            if (!file.exists()) {
                file.mkdirs();
            }
            String s_cmd_trimtmpfile0 = s_trimTmpDir + "trimtmpfile0." + FileUtil.getExtension(inputPath.get(0));
            String s_cmd_trimtmpfile1 = s_trimTmpDir + "trimtmpfile1." + FileUtil.getExtension(inputPath.get(0));
            editData2.trimTmpFilePath = new ArrayList<>();
            editData2.trimTmpFilePath.add(s_cmd_trimtmpfile0);
            editData2.trimTmpFilePath.add(s_cmd_trimtmpfile1);
            String s_cmd_trimtmpfile0_ts = s_trimTmpDir + "trimtmpfile0.ts";
            String s_cmd_trimtmpfile1_ts = s_trimTmpDir + "trimtmpfile1.ts";
            editData2.trimTsFilePath = new ArrayList<>();
            editData2.trimTsFilePath.add(s_cmd_trimtmpfile0_ts);
            editData2.trimTsFilePath.add(s_cmd_trimtmpfile1_ts);
            String s_cmd_trimtmpinputfile0 = s_trimTmpDir + "trimtmpfile0.txt";
            String s_cmd_trimtmpinputfile1 = s_trimTmpDir + "trimtmpfile1.txt";
            editData2.trimTmpInputListFilePath = new ArrayList<>();
            editData2.trimTmpInputListFilePath.add(s_cmd_trimtmpinputfile0);
            editData2.trimTmpInputListFilePath.add(s_cmd_trimtmpinputfile1);
            editData = editData2;
        } else if (exportType == 1) {
            editData2.editType = 1;
            editData2.inputFileTotalNum = 1;
            editData2.splitTotalNum = 2;
            editData2.compressWidth = compressWidth;
            editData2.compressHeight = compressHeight;
            int[] iArr3 = {0, 0, 0, 0, 0};
            int[] iArr4 = {0, 0, 0, 0, 0};
            iArr3[0] = 0;
            iArr3[1] = start;
            iArr4[0] = start;
            iArr4[1] = end - start;
            if (start == 0) {
                update = false;
            }
            editData2.splitStartTime = iArr3;
            editData2.splitDuration = iArr4;
            editData2.inputFilePath = new ArrayList<>();
            editData2.inputFilePath.add(inputPath.get(0));
            editData2.splitOutputFilePath = new ArrayList<>();
            editData2.splitOutputFilePath.add(outputPath);
            editData2.splitOutputFilePath.add(outputPath2);
            editData = editData2;
        } else if (exportType == 2) {
            editData2.editType = 2;
            editData2.inputFileTotalNum = 0;
            editData2.mergeTotalNum = 0;
            editData2.compressWidth = compressWidth;
            editData2.compressHeight = compressHeight;
            editData2.inputFilePath = new ArrayList<>();
            Iterator<String> it2 = inputPath.iterator();
            while (it2.hasNext()) {
                String s2 = it2.next();
                editData2.inputFilePath.add(s2);
                editData2.inputFileTotalNum++;
                editData2.mergeTotalNum++;
            }
            editData2.mergeOutputFilePath = new ArrayList<>();
            editData2.mergeOutputFilePath.add(outputPath);
            editData2.mergeTmpFilePath = new ArrayList<>();
            int i = 0;
            Iterator<String> it3 = inputPath.iterator();
            while (it3.hasNext()) {
                String s3 = it3.next();
                String s_ts = App.getTempDir() + "input" + i + ".ts";
                editData2.mergeTmpFilePath.add(s_ts);
                i++;
            }
            editData = editData2;
        } else {
            editData2.editType = 0;
            editData2.inputFileTotalNum = 1;
            editData2.trimTotalNum = 1;
            editData2.compressWidth = compressWidth;
            editData2.compressHeight = compressHeight;
            editData2.trimMode = 1;
            if (start == 0 && end == 0) {
                update = false;
            }
            editData2.trimOnlyAudioOrNot = 0;
            int[] iArr5 = {0, 0, 0, 0, 0};
            iArr5[0] = start;
            editData2.trimStartTime = iArr5;
            int[] iArr6 = {0, 0, 0, 0, 0};
            iArr6[0] = end - start;
            editData2.trimDuration = iArr6;
            editData2.inputFilePath = new ArrayList<>();
            editData2.inputFilePath.add(inputPath.get(0));
            editData2.trimFilePath = new ArrayList<>();
            editData2.trimFilePath.add(outputPath);
            String s_trimTmpDir2 = FileManager.getTmpDir();
            File file2 = new File(s_trimTmpDir2);
            if (!file2.exists()) {
                file2.mkdirs();
            }
            String s_cmd_trimtmpfile02 = s_trimTmpDir2 + "trimtmpfile0." + FileUtil.getExtension(inputPath.get(0));
            String s_cmd_trimtmpfile12 = s_trimTmpDir2 + "trimtmpfile1." + FileUtil.getExtension(inputPath.get(0));
            editData2.trimTmpFilePath = new ArrayList<>();
            editData2.trimTmpFilePath.add(s_cmd_trimtmpfile02);
            editData2.trimTmpFilePath.add(s_cmd_trimtmpfile12);
            String s_cmd_trimtmpfile0_ts2 = s_trimTmpDir2 + "trimtmpfile0.ts";
            String s_cmd_trimtmpfile1_ts2 = s_trimTmpDir2 + "trimtmpfile1.ts";
            editData2.trimTsFilePath = new ArrayList<>();
            editData2.trimTsFilePath.add(s_cmd_trimtmpfile0_ts2);
            editData2.trimTsFilePath.add(s_cmd_trimtmpfile1_ts2);
            String s_cmd_trimtmpinputfile02 = s_trimTmpDir2 + "trimtmpfile0.txt";
            String s_cmd_trimtmpinputfile12 = s_trimTmpDir2 + "trimtmpfile1.txt";
            editData2.trimTmpInputListFilePath = new ArrayList<>();
            editData2.trimTmpInputListFilePath.add(s_cmd_trimtmpinputfile02);
            editData2.trimTmpInputListFilePath.add(s_cmd_trimtmpinputfile12);
            editData = editData2;
        }
        // Too many merge inputs: the toast names the problem and the activity closes.
        if (editData.inputFileTotalNum > VideoEditData.MAX_MERGE_VIDEO_NUM) {
            ToastHelper.showToast(context.getResources().getString(R.string.merge_toomany), -1, 1);
            context.finish();
        } else if (update) {
            Intent intent = new Intent();
            intent.setClass(context, ShareActivity.class);
            intent.putExtra("path", "");
            // The string "1" marks a job export, and "exportduration" carries the exporttype int
            // passed in.
            intent.putExtra("exporttype", "1");
            intent.putExtra("exportduration", exporttype);
            // The whole job description travels as the "date" extra for ShareActivity to run.
            intent.putExtra("date", editData);
            intent.putExtra("trimOnlyAudio", true);
            intent.putExtra("tag", 1);
            intent.putExtra("enableads", true);
            intent.putExtra("export2share", true);
            intent.putExtra("editorType", editorType);
            // exportState is reset before ShareActivity starts, as in openShareActivity.
            App.exportState = 0;
            context.startActivity(intent);
            context.finish();
        } else {
            ToastHelper.showToast(context.getResources().getString(R.string.invalid_param), -1, 1);
            context.finish();
        }
    }

    /**
     * Lazily decodes the def_preview drawable once; callers share the same Bitmap, so none may
     * recycle it.
     */
    public static Bitmap getDefaultThumbnail(Context context) {
        if (defaultThumbnail == null) {
            defaultThumbnail = BitmapFactory.decodeResource(context.getResources(), R.drawable.def_preview);
        }
        return defaultThumbnail;
    }

    /**
     * Returns the smallest of four ints: (5, -2, 9, 0) gives -2.
     */
    public static int getMinimum(int n1, int n2, int n3, int n4) {
        int[] tmp = {n1, n2, n3, n4};
        int minimum = tmp[0];
        int c = 0;
        for (int num : tmp) {
            if (num < minimum) {
                minimum = num;
            }
            c += num;
        }
        return minimum;
    }

    /**
     * Reads four x,y pairs from an array of at least eight floats, x at even and y at odd indexes,
     * and returns {min x, min y}.
     */
    public static int[] getMins(float[] list) {
        if (list != null) {
            // The casts truncate toward zero, so 3.7 becomes 3 and -1.5 becomes -1 before
            // comparing.
            int[] mins = {getMinimum((int) list[0], (int) list[2], (int) list[4], (int) list[6]), getMinimum((int) list[1], (int) list[3], (int) list[5], (int) list[7])};
            return mins;
        }
        return null;
    }

    /**
     * Largest minus smallest of four ints: (10, 50, 50, 10) gives 40.
     */
    public static int getSpan(int n1, int n2, int n3, int n4) {
        int[] tmp = {n1, n2, n3, n4};
        int max = tmp[0];
        int minimum = tmp[0];
        int c = 0;
        for (int num : tmp) {
            if (num > max) {
                max = num;
            }
            if (num < minimum) {
                minimum = num;
            }
            c += num;
        }
        return max - minimum;
    }

    /**
     * Width and height of the box around four x,y pairs, with the same layout and truncation as
     * getMins.
     */
    public static int[] getSpans(float[] list) {
        if (list != null) {
            int[] spans = {getSpan((int) list[0], (int) list[2], (int) list[4], (int) list[6]), getSpan((int) list[1], (int) list[3], (int) list[5], (int) list[7])};
            return spans;
        }
        return null;
    }

    /**
     * Multiplies src by scale and logs both values; 12 by 1.5 gives 18.
     */
    public static float scaleFloat(float src, float scale) {
        float dist = src * scale;
        LogUtil.debug("devlog", "字体改变了  0 =" + src);
        LogUtil.debug("devlog", "字体改变了  1 =" + dist);
        return dist;
    }

    /**
     * Builds an asset path: the default flag gives "changelog/changelog.txt", Chinese adds
     * language and country as "changelog/changelog_zh_CN.txt", others add only language as
     * "changelog/changelog_en.txt".
     */
    public static String getChangelogFileName(Context context, boolean defaultFlag) {
        String changelogFile;
        if (defaultFlag) {
            changelogFile = String.format("%s%s", "changelog/changelog", ".txt");
        } else {
            Locale locale = context.getResources().getConfiguration().locale;
            if (locale.getLanguage().equals("zh")) {
                changelogFile = String.format("%s_%s_%s%s", "changelog/changelog", locale.getLanguage(), locale.getCountry(), ".txt");
            } else {
                changelogFile = String.format("%s_%s%s", "changelog/changelog", locale.getLanguage(), ".txt");
            }
        }
        return changelogFile;
    }

    /**
     * Splits the text into blocks at blank lines and parses each; "A\nx\n\nB\ny" gives two entries
     * with titles A and B.
     */
    public static ArrayList<AppInfo> parseAppInfoList(String info) {
        ArrayList<AppInfo> list = new ArrayList<>();
        // An empty input splits into one empty block, which parseAppInfo turns into a null entry.
        String[] infoArr = info.split("\n\n");
        for (String a : infoArr) {
            list.add(parseAppInfo(a));
        }
        return list;
    }

    /**
     * First line becomes the title; every later line goes into info with a trailing newline, so
     * "A\nx\ny" gives info "x\ny\n".
     */
    private static AppInfo parseAppInfo(String s) {
        if (s.equals("")) {
            return null;
        }
        String[] info = s.split("\n");
        AppInfo a = new AppInfo();
        a.title = info[0];
        a.info = "";
        for (int i = 0; i < info.length; i++) {
            if (i != 0) {
                a.info += info[i] + "\n";
            }
        }
        return a;
    }

    /**
     * Returns the asset's lines each followed by "\n"; a missing file gives "", and a read error
     * midway keeps the lines read so far.
     */
    public static String readAssetText(Context context, String fileName) {
        BufferedReader reader = null;
        String content = "";
        try {
            reader = new BufferedReader(new InputStreamReader(context.getAssets().open(fileName)));
            while (true) {
                String line = reader.readLine();
                if (line == null) {
                    break;
                }
                content = content + line + "\n";
            }
        } catch (FileNotFoundException e2) {
            e2.printStackTrace();
        } catch (IOException e4) {
            e4.printStackTrace();
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return content;
    }

    /**
     * Bit 2 is ApplicationInfo.FLAG_DEBUGGABLE; false is returned if reading the flags throws.
     */
    public static boolean isDebuggable(Context context) {
        boolean debuggable = false;
        try {
            if ((context.getApplicationInfo().flags & 2) != 0) {
                debuggable = true;
            } else {
                debuggable = false;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return debuggable;
    }

    /**
     * Returns {width pixels, height pixels, density} of the default display.
     */
    public static float[] getScreenMetrics(Activity activity) {
        float[] metrics = new float[3];
        DisplayMetrics dm = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        metrics[0] = dm.widthPixels;
        metrics[1] = dm.heightPixels;
        metrics[2] = dm.density;
        return metrics;
    }

    public Tools(Activity activity, int exportType, MediaDatabase mediaDatabase, SerializeEditData editData, String editorType) {
        // With no activity, or with no edit data, the constructor returns and no export starts.
        if (activity == null) {
            return;
        }
        LogUtil.debug("devlog", "正在导出");
        this.activity = activity;
        if (editData == null) {
            return;
        }
        this.exporting = true;
        this.exportType = exportType;
        this.mediaDatabase = mediaDatabase;
        this.editData = editData;
        this.editorType = editorType;
        // The export starts inside the constructor, so showExportDialog should follow at once:
        // progress messages update its seek bar and text.
        startExport();
    }

    public void setListener(final ExportListener listener) {
        this.listener = listener;
    }

    // Runs the native export on a worker thread and polls its progress every 500 ms.
    private void startExport() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                LogUtil.debug("export", "$$$$$$$$ start thread");
                Tools.this.startTime = SystemClock.uptimeMillis();
                // The running state is saved before the native call starts.
                Tools.this.saveExportState(Tools.this.editData);
                int exportResult = 0;
                // A zero width or height means no resize, so the plain trim path runs; otherwise
                // the compressing path runs.
                if (Tools.this.editData.compressWidth == 0 || Tools.this.editData.compressHeight == 0) {
                    exportResult = Tools.nativeAVTrim(Tools.this.editData);
                } else {
                    exportResult = Tools.nativeVideoCompress(Tools.this.editData);
                }
                // On failure the thread leaves the saved state as exporting and stops the progress
                // display through message 1.
                if (exportResult != 0) {
                    Tools.this.progressHandler.sendEmptyMessage(1);
                    return;
                }
                Tools.this.finishTime = SystemClock.uptimeMillis();
                Tools.this.elapsedSeconds = (Tools.this.finishTime - Tools.this.startTime) / 1000.0d;
                // Completion is sent before the saved state returns to idle.
                Tools.this.progressHandler.sendEmptyMessage(2);
                Tools.this.resetExportState();
                LogUtil.debug("export", "$$$$$$$$ exit thread");
            }
        }).start();
        // Handler() binds to the looper of the thread that built this object, normally the main
        // thread, so the UI is only touched there.
        this.progressHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // A message whose data holds an "errcode" string shows it, stops polling, aborts
                // the native job and closes the dialog and activity.
                Bundle data = msg.getData();
                if (data != null) {
                    String errmsg = data.getString("errcode");
                    if (errmsg != null) {
                        ToastHelper.showToast(errmsg, -1, 1);
                        Tools.this.cancelProgressTimer();
                        Tools.this.abortExport();
                        Tools.this.exportDialog.dismiss();
                        Tools.this.activity.finish();
                        if (Tools.this.backgroundMode) {
                            NotificationHelper.cancelNotification(Tools.this.exportTaskId);
                        }
                        return;
                    }
                }
                switch (msg.what) {
                    case 0:
                        // No update until both values are positive; for example {200, 50} shows 25
                        // and "25/100".
                        if (Tools.this.runningInfo[0] > 0 && Tools.this.runningInfo[1] > 0) {
                            // Integer math, so 199 of 200 shows 99; values past 100 are clamped to
                            // 100.
                            int progress = (Tools.this.runningInfo[1] * 100) / Tools.this.runningInfo[0];
                            if (progress <= 100) {
                                Tools.this.seekBar.setProgress(progress);
                            } else {
                                Tools.this.seekBar.setProgress(100);
                            }
                            if (progress <= 100) {
                                Tools.this.progressText.setText(progress + "/100");
                            } else {
                                Tools.this.progressText.setText("100/100");
                            }
                            LogUtil.debug("devlog", "正在导出=" + progress);
                            if (Tools.this.backgroundMode) {
                                NotificationHelper.updateExportProgress(Tools.this.exportFileName, Tools.this.exportTaskId, progress);
                            }
                        }
                        return;
                    // Failure stops polling and closes the dialog but leaves the activity open.
                    case 1:
                        ToastHelper.showToast(Tools.this.activity.getResources().getString(R.string.merge_info), -1, 1);
                        Tools.this.cancelProgressTimer();
                        if (Tools.this.exportDialog != null) {
                            Tools.this.exportDialog.dismiss();
                            LogUtil.debug("devlog", "startVideoExport case 1 ");
                        }
                        return;
                    // Completion is handled in onExportFinished, which ignores it if polling was
                    // already cancelled.
                    case 2:
                        Tools.this.onExportFinished();
                        return;
                    default:
                        return;
                }
            }
        };
        // Runs on the Timer's thread and only writes runningInfo; the Handler reads it on the UI
        // thread.
        this.progressTask = new TimerTask() {
            @Override
            public void run() {
                Tools.nativeGetTranscodingRunningInfo(Tools.this.runningInfo);
                LogUtil.debug("VIDEOEDIT", "javaget exportprogress " + Tools.this.runningInfo[0] + ":" + Tools.this.runningInfo[1]);
                Tools.this.progressHandler.sendEmptyMessage(0);
            }
        };
        // First poll at once, then every 500 ms until cancelProgressTimer.
        this.progressTimer.schedule(this.progressTask, 0L, 500L);
    }

    /**
     * Records in the "export" preferences that an export is running, with its type, log path and
     * up to five input paths.
     */
    void saveExportState(SerializeEditData editData) {
        // A job without inputs writes nothing.
        if (editData == null || editData.inputFilePath == null || editData.inputFilePath.size() < 1) {
            return;
        }
        SharedPreferences settings = this.activity.getSharedPreferences("export", Context.MODE_PRIVATE);
        SharedPreferences.Editor prefsEditor = settings.edit();
        prefsEditor.putString("export_flag", "exporting");
        prefsEditor.putString("export_type", "" + this.exportType);
        prefsEditor.putString("debug_log_path", LogPathProvider.getLogPath());
        int count = editData.inputFilePath.size();
        // A fast-trim path is stored only for the trim editor with fast trim enabled and a
        // non-empty first input of at most 10 MB.
        if (this.editorType != null && this.editorType.equals("trim") && count > 0 && App.isFastTrimEnabled()) {
            String path = editData.inputFilePath.get(0);
            long fileSize = FileUtil.getFileSize(path);
            // An 8 MB input is recorded; a 12 MB one is not.
            if (fileSize > 0 && FileUtil.toMegabytes(fileSize) <= 10.0d) {
                prefsEditor.putString("export_fast_trim_path", path);
            }
        }
        // All five slots are blanked first, so a job with 2 inputs after one with 4 leaves slots 2
        // and 3 empty.
        for (int i = 0; i < 5; i++) {
            prefsEditor.putString("export_file_" + i, "");
        }
        for (int i = 0; i < count && i < 5; i++) {
            prefsEditor.putString("export_file_" + i, editData.inputFilePath.get(i));
        }
        // commit writes at once and blocks, so the state is on disk before the native call begins.
        prefsEditor.commit();
    }

    /**
     * Only the flag changes to "idle"; the type, paths and fast-trim entry stay in place.
     */
    void resetExportState() {
        SharedPreferences settings = this.activity.getSharedPreferences("export", Context.MODE_PRIVATE);
        SharedPreferences.Editor prefsEditor = settings.edit();
        prefsEditor.putString("export_flag", "idle");
        prefsEditor.commit();
    }

    /**
     * Stops progress polling; the null progressTask afterwards tells onExportFinished the export
     * has already ended.
     */
    public void cancelProgressTimer() {
        if (this.progressTask != null) {
            while (!this.progressTask.cancel()) {
            }
            // The Timer itself is cancelled too, so this instance cannot poll again.
            this.progressTimer.cancel();
            this.progressTask = null;
        }
    }

    /**
     * Marks the saved state idle and the instance as not alive before asking the native code to
     * stop.
     */
    public void abortExport() {
        resetExportState();
        this.exportAlive = false;
        nativeAbortTranscoding();
    }

    /**
     * Builds and shows the modal progress dialog with stop and background buttons; it also resets
     * background mode and notification data.
     */
    public void showExportDialog(Activity context) {
        this.backgroundMode = false;
        this.exportFileName = "";
        this.exportTaskId = -1;
        LayoutInflater inflater = (LayoutInflater) this.activity.getSystemService("layout_inflater");
        View layout = inflater.inflate(R.layout.activity_export, null);
        // WidthAdjustDialog with the fade style; dim 0.7 darkens the screen behind it.
        this.exportDialog = new WidthAdjustDialog(this.activity, R.style.fade_dialog_style);
        this.exportDialog.setContentView(layout);
        setDialogDim(this.exportDialog, 0.7f);
        this.seekBar = (SeekBar) layout.findViewById(R.id.progressBar1);
        // The seek bar only shows progress; touch and focus are disabled.
        this.seekBar.setClickable(false);
        this.seekBar.setEnabled(false);
        this.exportDialog.setCanceledOnTouchOutside(false);
        this.seekBar.setFocusableInTouchMode(false);
        this.progressText = (TextView) layout.findViewById(R.id.textView1);
        this.seekBar.setMax(100);
        this.seekBar.setProgress(0);
        // The activity passed here is the one closed when the user stops the export.
        this.hostActivity = context;
        Button cancel = (Button) layout.findViewById(R.id.bt_export_stop);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Tools.this.stopExport();
            }
        });
        Button background = (Button) layout.findViewById(R.id.bt_export_background);
        background.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LogUtil.debug("devlog", "切换后台");
                // Type 0 names the notification after mediaDatabase's result file and uses its
                // hash code as the id; a missing path leaves the export in the foreground.
                if (Tools.this.exportType == 0) {
                    if (Tools.this.mediaDatabase == null || Tools.this.mediaDatabase.getResultFilePath() == null) {
                        return;
                    }
                    Tools.this.exportFileName = Tools.this.mediaDatabase.getResultFilePath().substring(Tools.this.mediaDatabase.getResultFilePath().lastIndexOf("/") + 1, Tools.this.mediaDatabase.getResultFilePath().length());
                    Tools.this.exportTaskId = Tools.this.mediaDatabase.hashCode();
                } else {
                    String filenamestr = "";
                    // Otherwise the first output of the job is used: the trim file, the first
                    // split piece or the merge output.
                    if (Tools.this.editData.editType == 0) {
                        filenamestr = Tools.this.editData.trimFilePath.get(0);
                    } else if (Tools.this.editData.editType == 1) {
                        filenamestr = Tools.this.editData.splitOutputFilePath.get(0);
                    } else {
                        filenamestr = Tools.this.editData.mergeOutputFilePath.get(0);
                    }
                    // Keeps the text after the last "/": "/sdcard/out/clip.mp4" gives "clip.mp4".
                    Tools.this.exportFileName = filenamestr.substring(filenamestr.lastIndexOf("/") + 1, filenamestr.length());
                    Tools.this.exportTaskId = filenamestr.hashCode();
                    LogUtil.debug("devlog", "导出路径 = " + Tools.this.exportFileName);
                }
                NotificationHelper.showExportNotification(Tools.this.exportFileName, Tools.this.exportTaskId, Tools.this.activity);
                Tools.this.backgroundMode = true;
                ToastHelper.showToast(Tools.this.activity.getResources().getString(R.string.switch2background), -1, 1);
                // Goes to the home screen while the export continues; 268435456 is
                // FLAG_ACTIVITY_NEW_TASK.
                Intent intent = new Intent("android.intent.action.MAIN");
                intent.setFlags(268435456);
                intent.addCategory("android.intent.category.HOME");
                Tools.this.activity.startActivity(intent);
            }
        });
        this.exportDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Key 4 is KEYCODE_BACK and action 1 is ACTION_UP; a single back release counts as
                // a stop press, and the key is not consumed.
                if (keyCode == 4 && event.getRepeatCount() == 0 && event.getAction() == 1) {
                    Tools.this.stopExport();
                    return false;
                }
                return false;
            }
        });
        // Not cancelable, so back alone cannot dismiss the dialog without going through
        // stopExport.
        this.exportDialog.setCancelable(false);
        this.exportDialog.show();
    }

    // The first press only arms the stop; a second press within 2 seconds aborts the export.
    public void stopExport() {
        if (this.stopPressed) {
            cancelProgressTimer();
            abortExport();
            com.umeng.a.c.a(this.activity, "OUTPUT_STOP_EXPORTING");
            this.exportDialog.dismiss();
            this.hostActivity.finish();
            if (this.backgroundMode) {
                NotificationHelper.cancelNotification(this.exportTaskId);
            }
            // After aborting, the partial output is deleted, chosen by the same rules as the
            // background button's file name.
            String deleteFile = null;
            if (this.exportType == 0) {
                deleteFile = this.mediaDatabase.getResultFilePath();
            } else if (this.editData.editType == 0) {
                deleteFile = this.editData.trimFilePath.get(0);
            } else if (this.editData.editType == 1) {
                deleteFile = this.editData.splitOutputFilePath.get(0);
            } else {
                deleteFile = this.editData.mergeOutputFilePath.get(0);
            }
            if (deleteFile != null) {
                File delfile = new File(deleteFile);
                if (delfile.exists()) {
                    delfile.delete();
                    return;
                }
                return;
            }
            return;
        }
        // First press: a toast asks for a second press.
        ToastHelper.showToast(this.activity.getResources().getString(R.string.pressagain_stopexport), -1, 1);
        // Sets the flag on a helper thread and clears it after 2000 ms, closing the window for the
        // second press.
        new Thread() {
            @Override
            public void run() {
                Tools.this.stopPressed = true;
                try {
                    Thread.sleep(2000L);
                    Tools.this.stopPressed = false;
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }.start();
    }

    /**
     * dimAmount runs from 0 (no dimming) to 1 (fully dark).
     */
    public void setDialogDim(Dialog dialog, float dim) {
        WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
        lp.dimAmount = dim;
        dialog.getWindow().setAttributes(lp);
    }

    /**
     * Sets the bar to full, stops polling, picks the output path, closes the dialog if its
     * activity is still alive and notifies the listener.
     */
    private void onExportFinished() {
        // Polling was already cancelled by a stop or failure, so a late completion message is
        // ignored.
        if (this.progressTask == null) {
            if (this.backgroundMode) {
                return;
            }
            return;
        }
        if (this.backgroundMode) {
            NotificationHelper.updateExportProgress(this.exportFileName, this.exportTaskId, 100);
        }
        this.seekBar.setProgress(100);
        cancelProgressTimer();
        // The output path comes from the same edit-type rules used when naming the notification.
        if (this.editData.editType == 0) {
            this.outputPath = this.editData.trimFilePath.get(0);
        } else if (this.editData.editType == 1) {
            this.outputPath = this.editData.splitOutputFilePath.get(0);
        } else {
            this.outputPath = this.editData.mergeOutputFilePath.get(0);
        }
        try {
            // The dialog is dismissed only while its activity is alive; an exception here shows
            // the out-of-memory toast.
            if (this.activity != null && !this.activity.isFinishing() && !App.isActivityDestroyed(this.activity)) {
                if (this.exportDialog.isShowing()) {
                    this.exportDialog.dismiss();
                }
            }
        } catch (Exception e) {
            ToastHelper.showToast(this.activity.getResources().getString(R.string.export_outofmemory), -1, 1);
        }
        LogUtil.debug("devlog", "dialog.dismiss handleFinish");
        // The listener is told even when the dialog could not be dismissed.
        if (this.listener != null) {
            this.listener.onExportDone(this.outputPath, this.mediaDatabase);
        }
    }

    /**
     * Removes the export notification if the export was moved to the background; otherwise does
     * nothing.
     */
    public void cancelBackgroundTask() {
        if (this.backgroundMode) {
            NotificationHelper.cancelNotification(this.exportTaskId);
        }
    }
}
