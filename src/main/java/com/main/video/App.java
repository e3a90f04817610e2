package com.main.video;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.WindowManager;
import android.widget.ImageView;

import com.elvolor.StartActivity;
import com.main.video.db.MaterialDatabase;
import com.main.video.effect.FileManager;
import com.main.video.gsonentity.SiteInfoBean;
import com.main.video.materialdownload.DownloadListener;
import com.main.video.materialdownload.DownloadManager;
import com.main.video.tool.PrefUtil;
import com.main.video.util.DeviceUtil;
import com.main.video.util.FileUtil;
import com.main.video.util.ImageLoaderUtil;
import com.main.video.util.SdCardUtil2;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.vv.vs.Api.VSCommunityRequest;
import com.xx.font.AppBootstrap;

import hl.productor.fxlib.FxConfig;

import org.dradelor.videoeditor.database.ConfigServer;
import org.dradelor.videoeditor.database.DraftBoxHandler;
import org.dradelor.videoeditor.database.PaintDraftHandler;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The Application: screen, locale, version and edition, pro and ad state, storage and work
 * folders, the material download state, the draft and material stores, and image display.
 */
public class App extends Application {
	private static final String TAG = "App";

	public static final int EDITION_MAIN = 0;
	public static final int EDITION_BETA = 1;
	public static final int EDITION_LITE = 2;
	public static final int EDITION_PRO = 3;
	public static final int EDITION_CUSTOM = 4;

	private static App instance;
	private static Context appContext;
	private static int edition = EDITION_MAIN;

	/** Screen size in pixels, portrait (width is the shorter side). */
	public static int screenWidth = 480;
	public static int screenHeight = 800;
	/** Locale as "language-country", for example "zh-CN" (see DeviceUtil.getAppLocale). */
	public static String localeName = "";
	public static String packageName = "";
	public static String versionName = "";
	public static int versionCode = 0;
	/** Largest camera preview/picture size {width, height}. */
	public static int[] cameraMaxSize = new int[] { 0, 0 };

	public static boolean debugMode = false;
	public static boolean isAutoTest = false;
	public static boolean muteSupported = true;
	public static boolean z = true;

	/** Ad removal bought (billing SKU ...wipeoffad). The billing stand-in answers unpaid. */
	public static boolean adRemoved = false;
	/** Any purchase found (watermark or ad removal). */
	public static boolean isPurchased = false;
	public static boolean billingReady = false;
	public static boolean showPurchaseNotice = false;
	public static boolean adEntryEnabled = true;
	public static boolean adIconEnabled = false;

	/** 0 when no export runs; 1 while an export is on the share screen. */
	public static int exportState = 0;

	/** Both internal storage and an SD card are there. */
	public static boolean hasMultipleStorage = false;
	private static boolean secondStorageSelected = false;

	public static final String marketUrlPrefix = "https://play.google.com/store/";
	/** The store page of this app (filled in onCreate). */
	public static String storeUrl = marketUrlPrefix + "apps/details?id=";
	public static String proVersionUrl = marketUrlPrefix + "apps/details?id=";
	public static String normalVersionUrl = marketUrlPrefix + "apps/details?id=";
	/** The app's own package, left out of the share targets. */
	public static String excludedSharePackage = "";

	public static Map<String, String> moreFontMap = null;
	private static Map<String, String> fontMap = null;
	private static Map<String, Map<String, String>> musicMap = new LinkedHashMap<String, Map<String, String>>();
	private static final Map<String, Bitmap> clipCache = new HashMap<String, Bitmap>();
	private static final List<Activity> activityList = new ArrayList<Activity>();

	public Activity currentActivity;
	public Activity editActivity;
	public Fragment currentFragment;
	public DownloadListener downloadListener;

	/** Material id to its download record. */
	private Map<Integer, SiteInfoBean> taskList = new Hashtable<Integer, SiteInfoBean>();
	/** Material id to its list state (1 downloading, 2 stored, 3 done, 4 update, 5 paused). */
	private final Map<Integer, Integer> materialStateMap = new Hashtable<Integer, Integer>();
	private final List<Integer> downloadIdList = new ArrayList<Integer>();
	private DownloadManager downloadManager;
	private DraftBoxHandler draftBoxHandler;
	private PaintDraftHandler paintDraftHandler;

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		appContext = getApplicationContext();
		initScreen();
		initPackageInfo();
		localeName = DeviceUtil.getAppLocale();
		debugMode = isDebuggableBuild(this);
		refreshStorage();
		initFolders();
		ImageLoaderUtil.initImageLoader(this, FileManager.getCacheSubdir());
		// the server stand-in of stubs/server, when set: -Dvideoeditor.server=http://127.0.0.1:PORT
		String server = System.getProperty("videoeditor.server", "");
		if (server.length() > 0) {
			VSCommunityRequest.serverUrl = server;
			ConfigServer.RELEASE_URL = ConfigServer.DEBUG_URL = server;
			ConfigServer.RELEASE_HOME_ADV_URL = ConfigServer.DEBUG_HOME_ADV_URL = server + "/m?action=";
			ConfigServer.RELEASE_ZONE_URL = ConfigServer.DEBUG_ZONE_URL = server;
			ConfigServer.RELEASE_EDIT_GIF_URL = ConfigServer.DEBUG_EDIT_GIF_URL = server + "/gif/";
			StartActivity.host = server;
			AppBootstrap.serverUrl = server;
		}
	}

	public static App getInstance() {
		return instance;
	}

	public static Context getAppContext() {
		return appContext;
	}

	public static SharedPreferences getPreferences() {
		return PreferenceManager.getDefaultSharedPreferences(appContext);
	}

	private void initScreen() {
		WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		DisplayMetrics dm = new DisplayMetrics();
		wm.getDefaultDisplay().getMetrics(dm);
		screenWidth = Math.min(dm.widthPixels, dm.heightPixels);
		screenHeight = Math.max(dm.widthPixels, dm.heightPixels);
	}

	private void initPackageInfo() {
		packageName = getPackageName();
		excludedSharePackage = packageName;
		try {
			PackageInfo info = getPackageManager().getPackageInfo(packageName, 0);
			versionName = info.versionName == null ? "" : info.versionName;
			versionCode = info.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		// The edition is the installed package: the paid edition is its own package.
		if (packageName.endsWith("pro")) {
			edition = EDITION_PRO;
		} else if (packageName.endsWith("lite")) {
			edition = EDITION_LITE;
		} else if (packageName.endsWith("labs") || packageName.endsWith("beta")) {
			edition = EDITION_BETA;
		} else {
			edition = EDITION_MAIN;
		}
		storeUrl = marketUrlPrefix + "apps/details?id=" + packageName;
		String base = packageName.replaceAll("(pro|lite|labs|beta)$", "");
		proVersionUrl = marketUrlPrefix + "apps/details?id=" + base + "pro";
		normalVersionUrl = marketUrlPrefix + "apps/details?id=" + base;
	}

	// ---- edition and pro state ----

	public static boolean isMainEdition() {
		return edition == EDITION_MAIN;
	}

	public static boolean isBetaEdition() {
		return edition == EDITION_BETA;
	}

	public static boolean isLiteEdition() {
		return edition == EDITION_LITE;
	}

	public static boolean isProEdition() {
		return edition == EDITION_PRO;
	}

	public static boolean isCustomEdition() {
		return edition == EDITION_CUSTOM;
	}

	/** Pro features: the paid edition or a purchase found by billing. */
	public static boolean isProUser() {
		return isProEdition() || isPurchased;
	}

	/** Ads are shown in the free editions. */
	public static boolean isAdEnabled() {
		return !isProEdition() && !adRemoved;
	}

	public static boolean isShuffleAdEnabled() {
		return isAdEnabled() && isMainEdition();
	}

	public static boolean isTestMode() {
		return debugMode && isBetaEdition();
	}

	public static boolean isRatingSupported() {
		return isGooglePlayInstalled();
	}

	public static boolean isAppStoreDisabled() {
		return isProEdition();
	}

	public static boolean isQzoneEnabled() {
		return "zh-CN".equals(localeName);
	}

	/** The 1080p choice on the share screen is hidden for the lite edition. */
	public static boolean hide1080pProOption() {
		return isLiteEdition();
	}

	/** A device that can export 1080p: a shorter screen side of 1080 and 4 or more cores. */
	public static boolean isHdExportSupported() {
		return Math.min(screenWidth, screenHeight) >= 1080 && DeviceUtil.getCpuCoreCount() >= 4;
	}

	public static boolean isFullScreen() {
		return true;
	}

	public static boolean isHardwareEncodeEnabled() {
		return Build.VERSION.SDK_INT >= 18 && PrefUtil.getHwEncodeMode(appContext) == 1;
	}

	public static boolean isFastTrimEnabled() {
		return true;
	}

	/** Logs of failed exports are sent in the test editions only. */
	public static boolean shouldSendLog(Context context) {
		return isBetaEdition() || isDebuggableBuild(context);
	}

	private static boolean isDebuggableBuild(Context context) {
		return (context.getApplicationInfo().flags & android.content.pm.ApplicationInfo.FLAG_DEBUGGABLE) != 0;
	}

	/** A lite install that came through the lite referrer: the moment is kept (no pro is granted). */
	public void unlockProTime(int days) {
		PrefUtil.setLiteUnlockTime(this, System.currentTimeMillis(), days);
	}

	/**
	 * Sets the engine's limits for this device: the output size follows the screen, 1080p where
	 * the device can export it. Runs once (FxConfig.initState).
	 */
	public synchronized void initFxConfig() {
		if (FxConfig.initState != 0) {
			return;
		}
		FxConfig.support1080p = isHdExportSupported();
		FxConfig.initState = 1;
	}

	// ---- store ----

	/** The Play Store app is on this device. */
	public static boolean isGooglePlayInstalled() {
		try {
			appContext.getPackageManager().getPackageInfo("com.android.vending", 0);
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	/** This build is the Google Play release (channel meta-data). */
	public static boolean isGooglePlayChannel() {
		String channel = FileUtil.getMetaDataValue(appContext, "UMENG_CHANNEL", "GOOGLEPLAY");
		return channel == null || channel.toUpperCase().contains("GOOGLEPLAY");
	}

	/** Opens the pro edition's store page with the campaign parameters in utm. */
	public static void openProPurchase(Context context, String utm) {
		String url = proVersionUrl + (TextUtils.isEmpty(utm) ? "" : "&referrer=" + utm);
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		if (!(context instanceof Activity)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		if (isGooglePlayInstalled()) {
			intent.setPackage("com.android.vending");
		}
		try {
			context.startActivity(intent);
		} catch (Exception e) {
			intent.setPackage(null);
			try {
				context.startActivity(intent);
			} catch (Exception e2) {
				e2.printStackTrace();
			}
		}
	}

	// ---- activities ----

	public static List<Activity> getActivityList() {
		return activityList;
	}

	public static void finishActivity(Activity activity) {
		if (activity != null && !activity.isFinishing()) {
			activity.finish();
		}
	}

	public static boolean isActivityDestroyed(Activity activity) {
		if (activity == null) {
			return true;
		}
		if (Build.VERSION.SDK_INT >= 17) {
			return activity.isDestroyed();
		}
		return activity.isFinishing();
	}

	// ---- storage and folders ----

	public static boolean hasExternalStorage() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	public static boolean isSecondStorageSelected() {
		return secondStorageSelected;
	}

	/** Selects the SD card (true) or the phone storage, and stores the choice. */
	public static void setSecondStorageSelected(boolean second) {
		secondStorageSelected = second;
		if (appContext != null) {
			PrefUtil.setOutputPathIndex(appContext, second ? 1 : 0);
		}
	}

	/** Looks for an SD card and applies the stored output path (0 phone, 1 SD card). */
	public void refreshStorage() {
		Map<String, File> dirs = SdCardUtil2.getStorageDirectories();
		hasMultipleStorage = dirs.get("externalSdCard") != null;
		secondStorageSelected = hasMultipleStorage && PrefUtil.getOutputPathIndex(this, 0) == 1;
	}

	/** Creates the work folders on the selected storage. */
	public void initFolders() {
		if (!hasExternalStorage()) {
			return;
		}
		FileUtil.createDir(FileManager.getVideoshowDir());
		FileUtil.createDir(getWorkDir());
		FileUtil.createDir(getTempDir());
		FileUtil.createDir(FileManager.getDcimDirByType(3));
		FileUtil.createDir(FileManager.getPreloadMusicDir());
		FileUtil.createDir(FileManager.getNewThemeDir());
	}

	/**
	 * Makes the folders and reloads the built-in material lists: the music found in the preload
	 * folder, and the fonts.
	 */
	public void initData(boolean reloadMusic, boolean reloadFonts) {
		initFolders();
		if (reloadMusic) {
			musicMap = loadMusicMap();
		}
		if (reloadFonts) {
			fontMap = null;
			moreFontMap = null;
		}
	}

	public static String getWorkDir() {
		return FileManager.getWorkspaceDir();
	}

	public static String getTempDir() {
		return FileManager.getTmpDir();
	}

	public static String getThumbnailDir() {
		return FileManager.getImageCacheDir();
	}

	public static String getOutputDir() {
		return FileManager.getDcimVideoshowDir();
	}

	// ---- built-in music and fonts ----

	/**
	 * Built-in music by file name: {fileName, musicName, duration (ms, as text), artist, songId,
	 * lang, isShow}.
	 */
	public static Map<String, Map<String, String>> getMusicMap() {
		if (musicMap.isEmpty() && instance != null) {
			musicMap = loadMusicMap();
		}
		return musicMap;
	}

	private static Map<String, Map<String, String>> loadMusicMap() {
		Map<String, Map<String, String>> map = new LinkedHashMap<String, Map<String, String>>();
		File[] files = new File(FileManager.getPreloadMusicDir()).listFiles();
		if (files == null) {
			return map;
		}
		int id = 0;
		for (File f : files) {
			if (!f.isFile()) {
				continue;
			}
			String name = f.getName();
			int dot = name.lastIndexOf('.');
			Map<String, String> m = new HashMap<String, String>();
			m.put("fileName", name);
			m.put("musicName", dot > 0 ? name.substring(0, dot) : name);
			m.put("duration", String.valueOf(readDuration(f.getAbsolutePath())));
			m.put("artist", "");
			m.put("songId", String.valueOf(id++));
			m.put("lang", "");
			m.put("isShow", "1");
			map.put(name, m);
		}
		return map;
	}

	private static int readDuration(String path) {
		MediaMetadataRetriever r = new MediaMetadataRetriever();
		try {
			r.setDataSource(path);
			String d = r.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
			return d == null ? 0 : Integer.parseInt(d);
		} catch (Exception e) {
			return 0;
		} finally {
			try {
				r.release();
			} catch (Exception e) {
				// ignored
			}
		}
	}

	/** The system fonts, by name. */
	public static Map<String, String> getFontMap() {
		if (fontMap == null) {
			fontMap = new LinkedHashMap<String, String>();
			fontMap.put("monospace", "");
			fontMap.put("serif", "");
			fontMap.put("sans-serif", "");
			fontMap.put("default", "");
		}
		return fontMap;
	}

	/**
	 * The downloaded fonts (FileManager.getFontsDir, read at each call), by file name to file
	 * path; a file is named by the md5 of its font's url, as MyFontAdapter matches it.
	 */
	public static Map<String, String> getMoreFontMap() {
		moreFontMap = new LinkedHashMap<String, String>();
		File[] files = new File(FileManager.getFontsDir()).listFiles();
		if (files != null) {
			for (File f : files) {
				if (f.isFile()) {
					moreFontMap.put(f.getName(), f.getAbsolutePath());
				}
			}
		}
		return moreFontMap;
	}

	public static Typeface getTypeface(String fontName) {
		if (fontName == null) {
			return Typeface.DEFAULT;
		}
		String path = getMoreFontMap().get(fontName);
		if (!TextUtils.isEmpty(path) && new File(path).exists()) {
			try {
				return Typeface.createFromFile(path);
			} catch (Exception e) {
				return Typeface.DEFAULT;
			}
		}
		if ("default".equals(fontName)) {
			return Typeface.DEFAULT;
		}
		return Typeface.create(fontName, Typeface.NORMAL);
	}

	/** The drawable of a built-in emoji sticker, 0 when there is none. */
	public static int getEmojiResId(String name) {
		return appContext.getResources().getIdentifier(name, "drawable", appContext.getPackageName());
	}

	public static Map<String, Bitmap> getClipCache() {
		return clipCache;
	}

	// ---- materials, downloads, drafts ----

	public Map<Integer, SiteInfoBean> getTaskList() {
		return taskList;
	}

	/** Replaces the download records (DownloadManager.restoreRecords). */
	public void setTaskList(Map<Integer, SiteInfoBean> records) {
		taskList = records == null ? new Hashtable<Integer, SiteInfoBean>() : new Hashtable<Integer, SiteInfoBean>(records);
	}

	public Map<Integer, Integer> getMaterialStateMap() {
		return materialStateMap;
	}

	public List<Integer> getDownloadIdList() {
		return downloadIdList;
	}

	public synchronized DownloadManager getDownloadManager() {
		if (downloadManager == null) {
			downloadManager = new DownloadManager(this);
		}
		return downloadManager;
	}

	public MaterialDatabase getDatabase() {
		return MaterialDatabase.getInstance(this);
	}

	public synchronized DraftBoxHandler getDraftBoxHandler() {
		if (draftBoxHandler == null) {
			draftBoxHandler = new DraftBoxHandler();
		}
		return draftBoxHandler;
	}

	public synchronized PaintDraftHandler getPaintDraftHandler() {
		if (paintDraftHandler == null) {
			paintDraftHandler = new PaintDraftHandler();
		}
		return paintDraftHandler;
	}

	// ---- images ----

	public void displayImage(String url, ImageView imageView, DisplayImageOptions options) {
		if (url != null && url.startsWith("/")) {
			url = "file://" + url;
		}
		ImageLoader.getInstance().displayImage(url, imageView, options);
	}
}
