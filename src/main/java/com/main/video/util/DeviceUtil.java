/*
 * Collects device, hardware, network, locale and app facts for a video app and caches many of them
 * in static fields so later calls skip the system lookup. CPU details come from /proc/cpuinfo and
 * cpufreq files under /sys, or from a child process that prints them. Memory and storage figures
 * come from /proc/meminfo, ActivityManager and StatFs. buildDeviceReport joins several of these
 * into one text block. The export counter keeps its value in SharedPreferences and seeds it once
 * from video files already in the export folder. The static caches have no locking.
 */
package com.main.video.util;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.media.ThumbnailUtils;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.provider.MediaStore;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.text.format.Formatter;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;

import com.main.video.App;
import com.main.video.effect.FileManager;
import com.main.video.tool.LogUtil;
import com.main.video.tool.ToastHelper;
import com.videoshow.editor.videoslide.R;

import hl.productor.fxlib.DecodeInfo;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.regex.Pattern;

public class DeviceUtil
{
    /**
     * Log tag shared by most debug calls here; some calls pass their own literal tag instead.
     */
    static String TAG = "DeviceUtil";
    /**
     * Lazy caches: null, or 0 for the version code, means "not read yet", so a lookup that fails
     * leaves the sentinel and is tried again on the next call.
     */
    private static String cachedCpuInfo = null;
    private static String cachedModelName = null;
    private static String deviceId = null;
    private static String cachedLabel = null;
    private static String androidId = null;
    private static int cachedVersionCode = 0;
    private static String cachedVersionName = null;
    /**
     * Five slots indexed by the CPU_* constants below, filled once by readCpuInfo and then
     * returned as the same array to every caller.
     */
    private static Object[] cpuInfo = null;

    /**
     * Both sides are set together by initScreenSize; 0 means not measured yet.
     */
    private static int screenLongSide = 0;
    private static int screenShortSide = 0;

    /**
     * -1 means not probed yet; getCpuArchitectureNumber replaces it with the parsed digit or with
     * 6.
     */
    private static int cpuArchitecture = -1;

    private static String cachedCpuName = null;

    /**
     * Cached only once it is non-empty, so a null or empty result is fetched again on the next
     * call.
     */
    private static String macAddress;

    /**
     * Decodes a mini thumbnail as a probe: if the platform can produce a frame, the file counts as
     * playable. A null path, a null bitmap or any exception gives false.
     */
    public static boolean isVideoSupported(String filePath)
    {
        Bitmap createVideoThumbnail = null;
        if (filePath == null)
        {
            return false;
        }
        LogUtil.debug(TAG, "videoIsSupportedOrNot filePath = " + filePath);
        try
        {
            createVideoThumbnail = ThumbnailUtils.createVideoThumbnail(filePath, MediaStore.Video.Thumbnails.MINI_KIND);
            if (createVideoThumbnail == null)
            {
                LogUtil.debug(TAG, "bitmap is null");
                return false;
            }
            LogUtil.debug(TAG, "bitmap is okay");
            return true;
        } catch (Exception e)
        {
            e.printStackTrace();
            LogUtil.debug(TAG, "bitmap is null");
            return false;
        } finally
        {
            // Only the yes/no answer is needed, so the bitmap is recycled right away, on the
            // success path as well as on failure.
            if (createVideoThumbnail != null && !createVideoThumbnail.isRecycled())
            {
                createVideoThumbnail.recycle();
            }
        }
    }

    /**
     * Needs all three tests to report a tablet: a large or bigger screen layout, a width of at
     * least 600 dp, and no phone radio. Example: 1200 px wide at density 2.0 gives 600 dp, which
     * passes the width test.
     */
    public static boolean isTablet(Context mainActivity)
    {
        boolean largeScreen = ((mainActivity.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE);
        TelephonyManager mTelephonyManager = (TelephonyManager) mainActivity.getSystemService(Context.TELEPHONY_SERVICE);
        DisplayMetrics dm = mainActivity.getResources().getDisplayMetrics();
        // Converts pixels to density-independent units so the 600 threshold does not depend on
        // screen density.
        float screenWidth = dm.widthPixels / dm.density;
        LogUtil.debug(TAG, "width=" + dm.widthPixels + "---height=" + dm.heightPixels + "---density=" + dm.density);
        if (largeScreen && (screenWidth >= 600) && mTelephonyManager.getPhoneType() == TelephonyManager.PHONE_TYPE_NONE)
        {
            LogUtil.debug(TAG, "this is tablet!");
            return true;
        } else
        {
            LogUtil.debug(TAG, "this is phone!");
            return false;
        }
    }

    /**
     * Caches the telephony device id; if the platform returns null, the cache stays empty and the
     * next call asks again.
     */
    public static String getDeviceId2(Context context)
    {
        if (DeviceUtil.deviceId == null)
        {
            DeviceUtil.deviceId = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
        }

        return DeviceUtil.deviceId;
    }

    public static String getModel()
    {
        return Build.MODEL;
    }

    public static String getBrandAndHardware()
    {
        return Build.BRAND + Build.HARDWARE;
    }

    public static String getSdkVersion()
    {
        return Build.VERSION.SDK;
    }

    public static int getSdkVersionInt()
    {
        return Build.VERSION.SDK_INT;
    }

    /**
     * Maps the running API level to a readable name. Any level not listed, including every level
     * above M, falls to the default text.
     */
    public static String getAndroidVersionName()
    {
        switch (Build.VERSION.SDK_INT)
        {
            case Build.VERSION_CODES.M:
                return "Android 6.0 Marshmallow";
            case Build.VERSION_CODES.LOLLIPOP_MR1:
                return "Android 5.1 Lollipop";
            case Build.VERSION_CODES.LOLLIPOP:
                return "Android 5.0 Lollipop";
            case Build.VERSION_CODES.JELLY_BEAN_MR2:
                return "Android 4.3 Jelly Bean";
            case Build.VERSION_CODES.KITKAT:
                return "Android 4.4 KitKat";
            case Build.VERSION_CODES.KITKAT_WATCH:
                return "Android 4.4W";
            case Build.VERSION_CODES.JELLY_BEAN_MR1:
                return "Android 4.2 Jelly Bean";
            case Build.VERSION_CODES.JELLY_BEAN:
                return "Android 4.1 Jelly Bean";
            case Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1:
                return "Android 4.0.3 - 4.0.4 Ice Cream Sandwich";
            case Build.VERSION_CODES.ICE_CREAM_SANDWICH:
                return "4.0 - 4.0.2 Ice Cream Sandwich";
            // 3.x
            case Build.VERSION_CODES.HONEYCOMB_MR2:
                return "Android 3.2 Honeycomb";
            case Build.VERSION_CODES.HONEYCOMB_MR1:
                return "Android 3.1 Honeycomb";
            case Build.VERSION_CODES.HONEYCOMB:
                return "Android 3.0 Honeycomb";
            // 2.3
            case Build.VERSION_CODES.GINGERBREAD_MR1:
                return "Android 2.3.3 - 2.3.7 Gingerbread";
            case Build.VERSION_CODES.GINGERBREAD:
                return "Android 2.3 - 2.3.2 Gingerbread";
            // 2.2
            case Build.VERSION_CODES.FROYO:
                return "Android 2.2 - 2.2.3 Froyo";
            // 2.0 - 2.1
            case Build.VERSION_CODES.ECLAIR_MR1:
                return "Android 2.1 Éclair";
            case Build.VERSION_CODES.ECLAIR_0_1:
                return "Android 2.0.1 Éclair";
            case Build.VERSION_CODES.ECLAIR:
                return "Android 2.0 Éclair";
            // 1.6
            case Build.VERSION_CODES.DONUT:
                return "Android 1.6 Donut";
            // 1.5
            case Build.VERSION_CODES.CUPCAKE:
                return "Android 1.5 Cupcake";
            // 1.1
            case Build.VERSION_CODES.BASE_1_1:
                return "Android 1.1 Petit Four";
            // 1.0
            case Build.VERSION_CODES.BASE:
                return "Android 1.0";
            default:
                return "Android 6.0+";
        }
    }

    /**
     * The first result is cached for the rest of the process; a null result is looked up again
     * next time.
     */
    public static String getAndroidId(Context context)
    {
        if (DeviceUtil.androidId == null)
        {
            DeviceUtil.androidId = Settings.System.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        }
        return DeviceUtil.androidId;
    }

    /**
     * 0 doubles as the "not loaded" flag, so a failed package lookup returns 0 now and retries on
     * the next call.
     */
    public static int getVersionCode(Context context)
    {
        if (DeviceUtil.cachedVersionCode == 0)
        {
            try
            {
                DeviceUtil.cachedVersionCode = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
            } catch (PackageManager.NameNotFoundException e)
            {
                e.printStackTrace();
            }
        }
        return DeviceUtil.cachedVersionCode;
    }

    /**
     * Returns null when the package lookup fails; the lookup is tried again on the next call.
     */
    public static String getVersionName(Context context)
    {
        if (DeviceUtil.cachedVersionName == null)
        {
            try
            {
                DeviceUtil.cachedVersionName = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            } catch (PackageManager.NameNotFoundException e)
            {
                e.printStackTrace();
            }
        }
        return DeviceUtil.cachedVersionName;
    }

    /**
     * Divides the raw value by 1000 and switches to GHz at 1000 or more. Example: "1500000" gives
     * 1500.0, which is divided again and rounded to one decimal as "1.5GHZ"; "800000" gives
     * "800MHZ". "N/A" or a non-numeric string comes back unchanged.
     */
    private static String formatFrequency(String curFreq)
    {
        boolean isNA = (curFreq.equalsIgnoreCase("N/A") == true);
        try
        {
            if (isNA == false)
            {
                double freq = Double.valueOf(curFreq.trim()) / 1000;
                if (freq >= 1000)
                {
                    // Rounds half up to one decimal place, so 1.25 GHz is reported as 1.3.
                    return String.valueOf(NumberUtil.roundDouble(freq / 1000, 1, BigDecimal.ROUND_HALF_UP)) + "GHZ";
                } else
                {
                    return String.valueOf((int) (freq)) + "MHZ";
                }
            }
        } catch (NumberFormatException e)
        {
            e.printStackTrace();
        }
        return curFreq;
    }

    /**
     * Runs cat as a child process on cpu0's maximum frequency file, so only the first core is
     * measured. Any IOException makes the result "N/A", which formatFrequency passes through
     * untouched.
     */
    public static String getMaxCpuFreq()
    {
        String result = "";
        try
        {
            String[] args =
                { "/system/bin/cat", "/sys/devices/system/cpu/cpu0/cpufreq/cpuinfo_max_freq" };
            ProcessBuilder cmd = new ProcessBuilder(args);
            Process process = cmd.start();
            InputStream in = process.getInputStream();
            byte[] re = new byte[24];
            // Each read appends the whole 24-byte buffer; the unused zero bytes at its end are
            // removed later by trim(), which strips every character at or below a space.
            while (in.read(re) != -1)
            {
                result = result + new String(re);
            }
            in.close();
            process.destroy();
        } catch (IOException e)
        {
            e.printStackTrace();
            result = "N/A";
        }
        return formatFrequency(result.trim());
    }

    /**
     * Same read as getMaxCpuFreq, but returns the trimmed raw number with no unit conversion, or
     * "N/A" on IOException.
     */
    public static String getMaxCpuFreqRaw()
    {
        String result = "";
        try
        {
            String[] args =
                { "/system/bin/cat", "/sys/devices/system/cpu/cpu0/cpufreq/cpuinfo_max_freq" };
            ProcessBuilder cmd = new ProcessBuilder(args);
            Process process = cmd.start();
            InputStream in = process.getInputStream();
            byte[] re = new byte[24];
            while (in.read(re) != -1)
            {
                result = result + new String(re);
            }
            in.close();
            process.destroy();
        } catch (IOException e)
        {
            e.printStackTrace();
            result = "N/A";
        }
        return result.trim();
    }

    /**
     * Same process read as getMaxCpuFreq, aimed at cpu0's minimum frequency file.
     */
    public static String getMinCpuFreq()
    {
        String result = "";
        try
        {
            String[] args =
                { "/system/bin/cat", "/sys/devices/system/cpu/cpu0/cpufreq/cpuinfo_min_freq" };
            ProcessBuilder cmd = new ProcessBuilder(args);
            Process process = cmd.start();
            InputStream in = process.getInputStream();
            byte[] re = new byte[24];
            while (in.read(re) != -1)
            {
                result = result + new String(re);
            }
            in.close();
            process.destroy();
        } catch (IOException e)
        {
            e.printStackTrace();
            result = "N/A";
        }
        return formatFrequency(result.trim());
    }

    /**
     * Reads the first line of cpu0's current scaling frequency directly; if the file is missing or
     * reading fails, the result stays "N/A".
     */
    public static String getCurrentCpuFreq()
    {
        String result = "N/A";
        try
        {
            FileReader fr = new FileReader("/sys/devices/system/cpu/cpu0/cpufreq/scaling_cur_freq");
            BufferedReader br = new BufferedReader(fr);
            String text;
            try
            {
                text = br.readLine();
            } finally
            {
                br.close();
            }
            result = text.trim();
        } catch (FileNotFoundException e)
        {
            e.printStackTrace();
        } catch (IOException e)
        {
            e.printStackTrace();
        }
        return formatFrequency(result.trim());
    }

    public static String getCpuAbi()
    {
        LogUtil.debug("DeviceUtil", "Build.CPU_ABI:" + Build.CPU_ABI);
        return Build.CPU_ABI;
    }

    /**
     * Prefers the "Processor" value parsed by readCpuInfo, then the build ABI, then the literal
     * "ARMv7" when both are null.
     */
    public static String getCpuName()
    {
        String cpuName = null;
        Object[] cpuInfo = readCpuInfo();
        if (cpuInfo != null && cpuInfo[0] != null)
        {
            cpuName = cpuInfo[0].toString();
        } else
        {
            cpuName = getCpuAbi();
        }
        if (cpuName == null)
        {
            cpuName = "ARMv7";
        }
        LogUtil.debug("DeviceUtil", "DeviceUtil.getCpuName cpuName:" + cpuName);
        return cpuName;
    }

    /**
     * Takes only the first line of /proc/cpuinfo and returns the text after its first colon and
     * following whitespace. Example: "Processor : ARMv7 rev 1" gives "ARMv7 rev 1". A missing
     * file, or a first line with no such separator, makes the method return null.
     */
    public static String readCpuNameFromProc()
    {
        String line = null;
        try
        {
            FileReader fr = new FileReader("/proc/cpuinfo");
            BufferedReader br = new BufferedReader(fr);
            String text;
            try
            {
                text = br.readLine();
            } finally
            {
                br.close();
            }
            String[] array = text.split(":\\s+", 2);
            for (int i = 0; i < array.length; i++)
            {
                LogUtil.debug("DeviceUtil", "DeviceUtil getCpuName[" + i + "]=" + array[i]);
            }
            line = array[1];
        } catch (Exception e)
        {
            e.printStackTrace();
        }
        return line;

    }

    /**
     * Keeps the build ABI when it mentions ARM or X86 (in any case). Otherwise it tries the vendor
     * slot from readCpuInfo, then a /proc first line that starts with "ARM", and uses "ARM" as a
     * last resort when nothing was found.
     */
    public static String getCpuArchitectureName()
    {
        String cpuArchiName = null;
        cpuArchiName = getCpuAbi();
        if (cpuArchiName == null
                || (cpuArchiName != null && cpuArchiName.toUpperCase().contains("ARM") == false && cpuArchiName
                        .toUpperCase().contains("X86") == false))
        {
            try
            {
                Object[] cpuInfo = readCpuInfo();
                if (cpuInfo != null && cpuInfo[1] != null)
                {
                    cpuArchiName = cpuInfo[1].toString();
                }
                // The vendor slot holds "ARM", "INTEL" or null, so this branch runs for Intel or
                // unknown vendors as well.
                if (cpuArchiName == null
                        || (cpuArchiName != null && cpuArchiName.toUpperCase().contains("ARM") == false))
                {
                    String procCpuName = readCpuNameFromProc();
                    if (procCpuName != null && procCpuName.startsWith("ARM"))
                    {
                        cpuArchiName = procCpuName;
                    }
                }
            } catch (Exception e)
            {
                e.printStackTrace();
            }
            if (cpuArchiName == null)
            {
                cpuArchiName = "ARM";
            }
        }
        LogUtil.debug("DeviceUtil", "DeviceUtil.getCpuArchi cpuArchiName:" + cpuArchiName);
        return cpuArchiName;
    }

    static final int CPU_ARCHITECTURE = 0;
    static final int CPU_VENDOR = 1;
    static final int CPU_FAMILY = 2;
    static final int CPU_EXT = 3;
    static final int CPU_CORES = 4;

    /**
     * Parses /proc/cpuinfo once and caches the result. The array is stored before parsing, so
     * after an I/O failure the partly filled array, with null slots, is cached and returned from
     * then on.
     */
    public static Object[] readCpuInfo()
    {
        if (cpuInfo != null)
        {
            return cpuInfo;
        }

        cpuInfo = new Object[5];
        try
        {
            InputStream is = new FileInputStream("/proc/cpuinfo");
            InputStreamReader ir = new InputStreamReader(is);
            BufferedReader input = new BufferedReader(ir);
            try
            {
                String aLine;
                // The core count starts at 0 only after the file opened; if opening fails, this
                // slot stays null.
                cpuInfo[CPU_CORES] = 0;

                while (true)
                {
                    aLine = input.readLine();
                    LogUtil.debug("getCpuArchitecture", aLine);
                    if (aLine == null)
                    {
                        break;
                    }
                    // Only lines with exactly one colon are used; a line whose value itself
                    // contains a colon splits into more parts and is skipped.
                    String[] items = aLine.split(":");
                    if (items.length == 2)
                    {
                        String key = items[0].trim();
                        String value = items[1].trim();
                        // This match is case-sensitive, so "Processor" (the model line) and
                        // "processor" (the per-core index, handled below) take different branches.
                        if (key.compareTo("Processor") == 0)
                        {
                            cpuInfo[CPU_ARCHITECTURE] = value;
                            cpuInfo[CPU_VENDOR] = "ARM";

                            String familyNumberStr = "";
                            int familyNumber = 0;
                            try
                            {
                                // Collects the digits that follow "ARMv". Example: "ARMv7
                                // Processor rev 1" gives "7", stored as 7. If "ARMv" is absent,
                                // indexOf returns -1 and scanning starts at index 3; when no
                                // digits are found there, parseInt("") throws and the family
                                // becomes 0.
                                int start = value.indexOf("ARMv") + 4;
                                for (int i = start; i < value.length(); i++)
                                {
                                    String c = "" + value.charAt(i);
                                    if (c.matches("\\d"))
                                    {
                                        familyNumberStr += c;
                                    } else
                                    {
                                        break;
                                    }
                                }
                                familyNumber = Integer.parseInt(familyNumberStr);
                                cpuInfo[CPU_FAMILY] = familyNumber;
                            } catch (Exception e)
                            {
                                cpuInfo[CPU_FAMILY] = 0;
                                e.printStackTrace();
                            }
                        } else if (key.compareToIgnoreCase("Features") == 0)
                        {
                            if (value.contains("neon") == true)
                            {
                                cpuInfo[CPU_EXT] = "neon";
                            }
                        } else if (key.compareToIgnoreCase("model name") == 0)
                        {
                            // An Intel model line overrides the vendor set by a "Processor" line
                            // and marks the extension as "atom".
                            if (value.contains("Intel") == true)
                            {
                                cpuInfo[CPU_VENDOR] = "INTEL";
                                cpuInfo[CPU_EXT] = "atom";
                            }
                        } else if (key.compareTo("processor") == 0)
                        {
                            try
                            {
                                // Core indices start at 0, so lines "processor : 0" through
                                // "processor : 3" leave 4 as the highest count.
                                int coreNumber = Integer.parseInt(value) + 1;
                                if (coreNumber > (Integer) cpuInfo[CPU_CORES])
                                {
                                    cpuInfo[CPU_CORES] = coreNumber;
                                }
                            } catch (Exception e)
                            {
                                e.printStackTrace();
                            }

                        }
                    }
                }
            } finally
            {
                input.close();
                ir.close();
                is.close();
            }
        } catch (Exception fnfe)
        {
            fnfe.printStackTrace();
        }
        for (int i = 0; i < cpuInfo.length; i++)
        {
            LogUtil.debug("DeviceUtil", "DeviceUtil getCpuArchitecture[" + i + "]=" + cpuInfo[i]);
        }
        return cpuInfo;

    }

    /**
     * Counts entries under /sys/devices/system/cpu whose names match the filter. A null listing
     * gives 0; an exception gives 1.
     */
    public static int getCpuCoreCount()
    {
        try
        {
            // Get directory containing CPU info
            File dir = new File("/sys/devices/system/cpu/");

            // Filter to only list the devices we care about
            File[] files = dir.listFiles(new CpuCoreFilter());

            // Return the number of cores (virtual CPU devices) that we found
            return files != null ? files.length : 0;

        } catch (Exception e)
        {
            // Default to returning 1 core
            return 1;
        }
    }

    private static class CpuCoreFilter implements FileFilter
    {

        @Override
        public boolean accept(File file)
        {
            // The whole name must match, so cpu0 to cpu9 count, while cpufreq, cpuidle and cpu10
            // or higher do not.
            return Pattern.matches("cpu[0-9]", file.getName());
        }
    }

    public static String getProduct()
    {
        return Build.PRODUCT;
    }

    public static long getAvailMemory(Context context)
    {// 获取android当前可用内存大小
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
        am.getMemoryInfo(mi);
        return mi.availMem;
    }

    public static String getAvailMemoryText(Context context)
    {// 获取android当前可用内存大小
        return FileUtil.formatSize(getAvailMemory(context), 1024 * 1024 * 1024);
    }

    /**
     * Works with or without a usable context, since the context parameter is not read. Any
     * failure, such as a missing file or an unparsable number, returns 0.
     */
    public static long getTotalMemory(Context context)
    {

        String meminfoPath = "/proc/meminfo";// 系统内存信息文件
        String firstLine;
        String[] arrayOfString;
        long initial_memory = 0;
        try
        {
            FileReader localFileReader = new FileReader(meminfoPath);
            BufferedReader localBufferedReader = new BufferedReader(localFileReader, 8192);
            firstLine = localBufferedReader.readLine();// 读取meminfo第一行，系统总内存大小

            // Example first line "MemTotal:  3900000 kB" splits into ["MemTotal:", "3900000",
            // "kB"], so index 1 is the number.
            arrayOfString = firstLine.split("\\s+");
            for (String num : arrayOfString)
            {
                LogUtil.debug(firstLine, num + "\t");
            }

            initial_memory = Long.valueOf(arrayOfString[1]).longValue() * 1024;// 获得系统总内存，单位是KB，乘以1024转换为Byte
            localBufferedReader.close();

        } catch (Exception e)
        {
            initial_memory = 0;
        }
        return initial_memory;
    }

    public static String getTotalMemoryText(Context context)
    {
        return FileUtil.formatSize(getTotalMemory(context), 1024 * 1024 * 1024);
    }

    /**
     * Returns {total, available} bytes of the data partition. blockSize is held in a long so the
     * product is computed in 64 bits and cannot overflow an int.
     */
    public static long[] getDataStorageSizes()
    {
        long[] datas = new long[2];
        datas[0] = getDataTotalSize();
        File path = Environment.getDataDirectory();
        StatFs stat = new StatFs(path.getPath());
        long blockSize = stat.getBlockSize();
        long availableBlocks = stat.getAvailableBlocks();
        datas[1] = blockSize * availableBlocks;
        return datas;
    }

    public static long getDataTotalSize()
    {
        File path = Environment.getDataDirectory();
        StatFs stat = new StatFs(path.getPath());
        long blockSize = stat.getBlockSize();
        long totalBlocks = stat.getBlockCount();
        return blockSize * totalBlocks;
    }

    /**
     * Returns {total, available} bytes of external storage, or {0, 0} when it is not mounted.
     */
    public static long[] getExternalStorageSizes()
    {
        long[] datas = new long[2];
        String state = Environment.getExternalStorageState();

        if (Environment.MEDIA_MOUNTED.equals(state))
        {
            File sdcardDir = Environment.getExternalStorageDirectory();
            StatFs sf2 = new StatFs(sdcardDir.getPath());
            long blockSize = sf2.getBlockSize();
            long blockCount = sf2.getBlockCount();
            long aBlocks = sf2.getAvailableBlocks();
            datas[0] = blockSize * blockCount;
            datas[1] = blockSize * aBlocks;
        }
        return datas;
    }

    /**
     * Storage figures are gathered and formatted before the package lookup; if that lookup fails,
     * the method returns an empty string and none of the report is built.
     */
    public static String buildDeviceReport(Activity context)
    {
        long[] dataSizes = getDataStorageSizes();
        String dataTotalSizeStr = Formatter.formatFileSize(context, dataSizes[0]);
        String dataAvaliableSize = Formatter.formatFileSize(context, dataSizes[1]);

        long[] externalSizes = getExternalStorageSizes();
        String externalTotalSizeStr = Formatter.formatFileSize(context, externalSizes[0]);
        String exterValiSizeStr = Formatter.formatFileSize(context, externalSizes[1]);

        PackageManager manager = context.getPackageManager();
        PackageInfo info;
        String mailString = "";
        try
        {
            info = manager.getPackageInfo(context.getApplication().getPackageName(), 0);
            mailString += "\n\n--------------------------------------------\n";
            mailString += "App Version:" + info.versionName + "\n";
            mailString += "Android Version:" + android.os.Build.VERSION.RELEASE + "\n";
            mailString += "Device Model:" + android.os.Build.BRAND + "-" + DeviceUtil.getModel() + "\n";
            // Screen size comes from App's static fields rather than from initScreenSize, so it
            // reflects whatever App last stored.
            mailString += "Device Width:" + App.screenWidth + "\n";
            mailString += "Device Height:" + App.screenHeight + "\n";
            mailString += "Device CPU:" + DeviceUtil.getCpuName() + "\n";
            mailString += "Device GPU:" + DecodeInfo.gpuVendor + "  " + DecodeInfo.gpuRenderer + "\n";

            mailString += "Device Capacity:" + dataTotalSizeStr + "\n";
            mailString += "Device Avaliable:" + dataAvaliableSize + "\n";

            mailString += "Device Capacity(SD Card):" + externalTotalSizeStr + "\n";
            mailString += "Device Avaliable(SD Card):" + exterValiSizeStr + "\n";
            mailString += "--------------------------------------------\n";
            mailString += context.getString(R.string.email_report_tail);

        } catch (PackageManager.NameNotFoundException e)
        {
            e.printStackTrace();
        }
        return mailString;
    }

    /**
     * Measures lazily: a stored 0 triggers initScreenSize, which fills both sides at once.
     */
    public static int getScreenLongSide(Context context)
    {

        if (DeviceUtil.screenLongSide == 0)
        {
            initScreenSize(context);
        }
        return DeviceUtil.screenLongSide;
    }

    public static int getScreenShortSide(Context context)
    {
        if (DeviceUtil.screenShortSide == 0)
        {
            initScreenSize(context);
        }
        return DeviceUtil.screenShortSide;
    }

    /**
     * Sorts the default display's current width and height into long and short sides, so the
     * result does not depend on orientation. Example: 1080x1920 in portrait and 1920x1080 in
     * landscape both give long 1920 and short 1080.
     */
    @SuppressWarnings("deprecation")
    public static void initScreenSize(Context context)
    {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        int width = display.getWidth();
        int height = display.getHeight();

        if (width < height)
        {
            DeviceUtil.screenLongSide = height;
            DeviceUtil.screenShortSide = width;
        } else
        {
            DeviceUtil.screenLongSide = width;
            DeviceUtil.screenShortSide = height;
        }

    }

    /**
     * Reads /proc/cpuinfo up to the "CPU architecture" line and keeps the first character of its
     * value as a number. Without "neon" seen earlier in the file, the result is 6. If the key is
     * never found, the read fails, or the first character is not a digit, the result is also 6,
     * and it is cached.
     */
    public static int getCpuArchitectureNumber()
    {

        if (cpuArchitecture != -1)
        {
            return cpuArchitecture;
        }
        try
        {
            InputStream is = new FileInputStream("/proc/cpuinfo");
            InputStreamReader ir = new InputStreamReader(is);
            BufferedReader input = new BufferedReader(ir);
            try
            {
                String aLine;
                boolean foundNeon = false;
                while (true)
                {
                    aLine = input.readLine();
                    // At end of file readLine returns null and this split throws; the outer catch
                    // then sets 6.
                    String[] items = aLine.split(":");
                    // Only lines read before the architecture line can set the flag, and a match
                    // at position 0 is not counted because the test is > 0.
                    if (aLine.indexOf("neon") > 0)
                    {
                        foundNeon = true;
                    }
                    if (items.length == 2)
                    {
                        String key = items[0].trim();
                        String value = items[1].trim();

                        if (key.compareToIgnoreCase("CPU architecture") == 0)
                        {
                            // Example: value "7" gives 7, and "8" gives 8; a value such as
                            // "AArch64" makes parseInt throw, which ends in 6.
                            cpuArchitecture = Integer.parseInt(value.substring(0, 1));
                            if (foundNeon == false)
                            {
                                cpuArchitecture = 6; // pretend ARM6
                            }
                            break;
                        }
                    }
                }
            } finally
            {
                input.close();
                ir.close();
                is.close();
                if (cpuArchitecture == -1)
                {
                    cpuArchitecture = 6; // pretend ARM6
                }
            }
        } catch (Exception fnfe)
        {
            cpuArchitecture = 6; // pretend ARM6
        }
        return cpuArchitecture;
    }

    /**
     * Scans every network, connected or not, for one whose type name is exactly "WIFI" and that is
     * connected. A null context, manager or array gives false.
     */
    public static boolean isWifiConnected(Context context)
    {
        if (context != null)
        {
            ConnectivityManager conManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            if (conManager != null)
            {
                NetworkInfo[] networkInfos = conManager.getAllNetworkInfo();
                if (networkInfos != null)
                {
                    for (int i = 0; i < networkInfos.length; i++)
                    {
                        if (networkInfos[i].getTypeName().equals("WIFI") && networkInfos[i].isConnected())
                        {
                            return true;
                        }
                    }
                }
            }
        }
        return false;
    }

    /**
     * Checks only the active network; with no active network, or a null context, the result is
     * false.
     */
    public static boolean isNetworkAvailable(Context context)
    {
        if (context != null)
        {
            ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = manager.getActiveNetworkInfo();
            if (info != null)
            {
                return info.isAvailable();
            }
        }
        return false;
    }

    /**
     * Builds three newline-ended lines: operator name, network type and phone type. Example:
     * "opName:noSimCard\nnetWork type:wifi\nphone type:GSM\n". A null context gives "".
     */
    public static String getNetworkInfo(Context context)
    {
        if (context == null)
            return "";

        String info = "";

        TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);

        String operatorName = manager.getNetworkOperatorName();
        if (null == operatorName || operatorName.length() == 0)
        {
            info = info + "opName:noSimCard" + "\n";
        } else
        {
            info = info + "opName:" + operatorName + "\n";
        }

        String netWorkType;
        // A connected Wi-Fi network takes precedence, so the cellular type is reported only when
        // Wi-Fi is down.
        if (isWifiConnected(context))
        {
            netWorkType = "wifi";
        } else
        {
            // Codes not listed here, including newer cellular types, report "unknow".
            switch (manager.getNetworkType())
            {
                case TelephonyManager.NETWORK_TYPE_GPRS:
                    netWorkType = "GPRS";
                    break;
                case TelephonyManager.NETWORK_TYPE_EDGE:
                    netWorkType = "EDGE";
                    break;
                case TelephonyManager.NETWORK_TYPE_UMTS:
                    netWorkType = "UMTS";
                    break;
                case TelephonyManager.NETWORK_TYPE_EVDO_0:
                    netWorkType = "EVDO0";
                    break;
                case TelephonyManager.NETWORK_TYPE_EVDO_A:
                    netWorkType = "EVDOA";
                    break;
                case TelephonyManager.NETWORK_TYPE_1xRTT:
                    netWorkType = "1xRTT";
                    break;
                case TelephonyManager.NETWORK_TYPE_HSDPA:
                    netWorkType = "HSDPA";
                    break;
                case TelephonyManager.NETWORK_TYPE_HSUPA:
                    netWorkType = "HSUPA";
                    break;
                case TelephonyManager.NETWORK_TYPE_HSPA:
                    netWorkType = "HSPA";
                    break;
                case TelephonyManager.NETWORK_TYPE_CDMA:
                    netWorkType = "CDMA";
                    break;
                case TelephonyManager.NETWORK_TYPE_IDEN:
                    netWorkType = "IDEN";
                    break;
                default:
                    netWorkType = "unknow";
                    break;
            }
        }
        info = info + "netWork type:" + netWorkType + "\n";

        int phoneType = manager.getPhoneType();
        String phoneTypeStr = "";
        switch (phoneType)
        {
            case TelephonyManager.PHONE_TYPE_CDMA:
                phoneTypeStr = "CDMA";
                break;
            case TelephonyManager.PHONE_TYPE_GSM:
                phoneTypeStr = "GSM";
                break;
            default:
                phoneTypeStr = "unknow";
                break;

        }
        info = info + "phone type:" + phoneTypeStr + "\n";
        return info;
    }

    /**
     * 更新网络lay显示状态
     * 
     * @param context
     *            上下文
     * @param showToast
     *            没有网络时是否提示
     * @param noNetworkResId
     *            没有网络网络显示字符串id
     * @param noNetworkLay
     *            没有网络时显示的lay
     * @return 网络连接是否有效
     */
    public static boolean updateNetworkView(Context context, boolean showToast, int noNetworkResId, View noNetworkLay)
    {
        // Either shows or hides the no-network view; a null view is skipped, and the toast only
        // appears when showToast is set and there is no network.
        if (!DeviceUtil.isNetworkAvailable(context))
        {
            if (showToast)
                ToastHelper.showToast(noNetworkResId);
            if (noNetworkLay != null)
                noNetworkLay.setVisibility(View.VISIBLE);
            return false;
        } else
        {
            if (noNetworkLay != null)
                noNetworkLay.setVisibility(View.GONE);
            return true;
        }
    }

    /**
     * Caches the language and country of the application's configuration in App.localeName as
     * "lang-COUNTRY", such as "en-US". An empty country gives "en-", which is not empty and so is
     * cached as well.
     */
    public static String getAppLocale()
    {
        if (TextUtils.isEmpty(App.localeName))
        {
            Configuration config = App.getInstance().getResources().getConfiguration();
            Locale locale = config.locale;
            String locale_language = locale.getLanguage();
            String locale_country = locale.getCountry();
            App.localeName = locale_language + "-" + locale_country;
        }
        return App.localeName;
    }

    /**
     * Same format as getAppLocale but read fresh from the given context each time, with no
     * caching.
     */
    public static String getLocaleString(Context context)
    {
        Configuration config = context.getResources().getConfiguration();
        Locale locale = config.locale;
        String locale_language = locale.getLanguage();
        String locale_country = locale.getCountry();
        return locale_language + "-" + locale_country;
    }

    public static String getLanguage()
    {
        Locale locale = App.getInstance().getResources().getConfiguration().locale;
        return locale.getLanguage();
    }

    public static String getCountry()
    {
        Locale locale = App.getInstance().getResources().getConfiguration().locale;
        return locale.getCountry();
    }

    /**
     * Increments the stored export count. On the first call, when no count is stored yet, it scans
     * existing exports and starts from their highest number plus one, or from 1 if none is found.
     * Example: existing numbers 3 and 7 store 8.
     */
    public static void recordExportCount(Context context)
    {
        if (context != null)
        {
            SharedPreferences preferences = context.getSharedPreferences("export", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = preferences.edit();
            int index = 0;
            if (preferences.contains("export_LocalVideo_count") == false)
            {
                // The scan appends to the shared static list without clearing it; only the list's
                // contents are used here, not the returned reference.
                scanExportedFiles(context);
                index = parseMaxIndex(localVideoNames);
            }
            // contains() is checked again against the same preferences object; the edits are not
            // committed yet, so it still reflects the state before this call.
            if (preferences.contains("export_LocalVideo_count") == false && index == 0)
            {
                editor.putInt("export_LocalVideo_count", 1);
            } else if (preferences.contains("export_LocalVideo_count") == false && index != 0)
            {
                index++;
                editor.putInt("export_LocalVideo_count", index);
            } else if (preferences.contains("export_LocalVideo_count") == true)
            {
                int localVideoCount = preferences.getInt("export_LocalVideo_count", -1);
                localVideoCount++;
                editor.putInt("export_LocalVideo_count", localVideoCount);
            }
            // commit() writes synchronously on the calling thread.
            editor.commit();
        }
    }

    /**
     * For each name, takes the text between the first occurrence of one marker character and the
     * first occurrence of a second marker character, and parses it as an integer. At least one
     * character must lie between them. Non-numeric text counts as 0, and an empty or null list
     * returns 0.
     */
    private static int parseMaxIndex(List<String> localVideoNames2)
    {
        int maxIndex = 0;
        if (localVideoNames2 == null || localVideoNames2.size() == 0)
            return 0;
        for (int i = 0; i < localVideoNames2.size(); i++)
        {
            String fileName = localVideoNames2.get(i);
            int firstIndex = fileName.indexOf("第");
            int endIndex = fileName.indexOf("部");
            if (firstIndex >= 0 && endIndex > firstIndex + 1)
            {
                String numstiring = fileName.substring(firstIndex + 1, endIndex);
                int index = 0;
                try
                {
                    index = Integer.valueOf(numstiring);
                } catch (Exception e)
                {
                    index = 0;
                }
                if (maxIndex < index)
                    maxIndex = index;
            }
        }
        return maxIndex;
    }

    static List<String> localVideoNames = new ArrayList<String>();

    /**
     * Lists the export folder and records matching names through the filter's side effect on
     * localVideoNames. Only names containing a dot qualify, and only when the locale is zh-CN or
     * zh-TW with that locale's marker text in the name, so other locales collect nothing.
     */
    private static List<String> scanExportedFiles(Context context)
    {
        String rootDir = FileManager.getDcimDirByType(3);
        File rootDirFile = new File(rootDir);
        File[] videoFiles = rootDirFile.listFiles(new FileFilter()
        {
            @Override
            public boolean accept(File pathname)
            {
                String fileName = pathname.getName();
                if (fileName.indexOf('.') != -1)
                {
                    // The locale is read again for every file checked.
                    if (getLocaleString(context).equals("zh-CN") && fileName.contains("乐秀"))
                    {
                        localVideoNames.add(fileName);
                        return true;
                    }
                    if (getLocaleString(context).equals("zh-TW") && fileName.contains("樂秀"))
                    {
                        localVideoNames.add(fileName);
                        return true;
                    }
                }
                return false;
            }
        });
        return localVideoNames;
    }

    /**
     * Returns the stored count, or 1 when none has been recorded yet.
     */
    public static int getExportCount(Context context)
    {
        SharedPreferences preferences = context.getSharedPreferences("export", Context.MODE_PRIVATE);

        if (preferences.contains("export_LocalVideo_count"))
        {
            return preferences.getInt("export_LocalVideo_count", -1);
        } else
        {
            return 1;
        }
    }

    /**
     * Falls back to the fixed default name when the lookup throws or yields an empty name.
     */
    public static String getPackageName2(Context context)
    {
        String packageName = "com.example.editorapp";
        try
        {
            PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            packageName = pInfo.packageName;
            if (packageName == null || packageName.length() == 0)
            {
                packageName = "com.example.editorapp";
            }
        } catch (Exception e)
        {
            e.printStackTrace();
            packageName = "com.example.editorapp";
        }
        return packageName;
    }

    public static boolean hasCamera(Context context)
    {
        PackageManager packageManager = context.getPackageManager();
        if (packageManager.hasSystemFeature(PackageManager.FEATURE_CAMERA))
        {
            return true;
        }
        return false;
    }

    public static Camera openCamera()
    {
        Camera c = null;
        try
        {
            c = Camera.open(); // attempt to get a Camera instance
        } catch (Exception e)
        {
            // Camera is not available (in use or does not exist)
        }
        return c; // returns null if camera is unavailable
    }

    /**
     * 获取 设备能录制的最大分辨率
     * 
     * @return {设备最大宽度，设备最大高度,boolean 是否从 摄像头获取}
     */
    public static int[] getVideoSize()
    {
        // Layout: {width, height, 1 if taken from video sizes otherwise 0, 0, 0}; the last two
        // slots are never written here.
        int[] result =
            { App.screenWidth, App.screenHeight, 0, 0, 0 };
        if (hasCamera(App.getInstance()))
        {
            // The camera is opened only to read its parameters and is released in both branches
            // once the size is chosen.
            final Camera camera = DeviceUtil.openCamera();
            if (camera != null)
            {
                try
                {
                    Camera.Parameters parameters = camera.getParameters();
                    List<Camera.Size> mSupportedVideoSizes = parameters.getSupportedVideoSizes();
                    if (mSupportedVideoSizes == null || mSupportedVideoSizes.size() == 0)
                    {
                        // fall back to the preview sizes
                        mSupportedVideoSizes = parameters.getSupportedPreviewSizes();
                        if (mSupportedVideoSizes != null && mSupportedVideoSizes.size() > 0)
                        {
                            // The list is sorted with CameraSizeComparator(-1) and its first entry
                            // is taken; slot 2 stays 0 here, marking preview sizes as the source.
                            Collections.sort(mSupportedVideoSizes, new CameraSizeComparator(-1));
                            result[0] = mSupportedVideoSizes.get(0).width;
                            result[1] = mSupportedVideoSizes.get(0).height;
                        }
                        camera.release();
                    } else
                    {
                        result[2] = 1;
                        Collections.sort(mSupportedVideoSizes, new CameraSizeComparator(-1));
                        result[0] = mSupportedVideoSizes.get(0).width;
                        result[1] = mSupportedVideoSizes.get(0).height;
                        camera.release();
                    }
                } catch (Exception e)
                {
                    e.printStackTrace();
                }
            }
        }
        return result;
    }
    
    /**
     * Takes the address from the current Wi-Fi connection info through App's context.
     */
    public static String getMacAddress2()
    {
        if (macAddress == null || macAddress.equals(""))
        {
            WifiManager wifi = (WifiManager) App.getInstance().getSystemService(Context.WIFI_SERVICE);
            WifiInfo info = wifi.getConnectionInfo();
            macAddress = info.getMacAddress();
        }
        return macAddress;
    }

}
