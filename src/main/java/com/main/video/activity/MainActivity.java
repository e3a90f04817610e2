/*
 * Runs the app's home screen: a nav bar over a view pager of fragments, plus a staged startup, ad
 * handling, update checks, export-log upload and exit handling. onCreate builds the views, ad
 * loaders and event listeners, then posts message 0 to mainHandler 500 ms later. That message runs
 * the startup checks in order (storage access, native libraries, channel, free space) and finishes
 * the activity at the first failure; only after all pass does it do the session, file, update,
 * push and draft work. The static uiHandler is created during that startup message, and background
 * threads post progress and results back to the main thread through it. The REQUEST_CODE extra
 * picks the first tab (0 home, 1 featured) or, with 2, shows the upgrade dialog on lite and beta
 * editions.
 */
package com.main.video.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.main.video.AdAvailabilityUtil;
import com.main.video.App;
import com.main.video.adapter.InfoListAdapter;
import com.main.video.ads.AdTrafficControl;
import com.main.video.ads.BannerDoubleClickAd;
import com.main.video.ads.FaceBookNativeAdForThemeList;
import com.main.video.ads.FaceBookNativeAdForThemeList;
import com.main.video.ads.FaceBookNativeAdForThemeList;
import com.main.video.ads.FacebookAdDoubleClickAd;
import com.main.video.ads.InterstitialAdUtil;
import com.main.video.bean.ShuffleAdResponse;
import com.main.video.event.EventBus;
import com.main.video.event.EventMessage;
import com.main.video.event.MessageListener;
import com.main.video.material.AppWallFragment;
import com.main.video.material.HomeItemFragment;
import com.main.video.material.RecommendVideosFragment;
import com.main.video.image.ImageLoader;
import com.main.video.net.ApiClient;
import com.main.video.net.StartConfigLoader;
import com.main.video.session.AppSessionManager;
import com.main.video.effect.FileManager;
import com.main.video.tool.FolderItem;
import com.main.video.tool.LanguageHelper;
import com.main.video.tool.LogUtil;
import com.main.video.tool.MyViewPager;
import com.main.video.tool.NumberProgressBar;
import com.main.video.tool.PrefUtil;
import com.main.video.tool.ToastHelper;
import com.main.video.tool.WidthAdjustDialog;
import com.main.video.umengpush.MyPushIntentService;
import com.main.video.util.DeviceIdUtil;
import com.main.video.util.DeviceUtil;
import com.main.video.util.DialogUtil;
import com.main.video.util.FileMd5Util;
import com.main.video.util.FileMover;
import com.main.video.util.FileUtil;
import com.main.video.util.SdCardUtil;
import com.main.video.util.SystemRuntimeInfo;
import com.umeng.message.PushAgent;
import com.videoshow.editor.videoslide.R;
import com.vv.billing.core.BillingManager;
import com.vv.logs.LogPathProvider;
import com.vv.vs.Api.VsCommunityKeySharedPreferences;

import hl.productor.fxlib.FxConfig;
import hl.productor.render.RenderView;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.dradelor.videoeditor.database.AppInfo;
import org.dradelor.videoeditor.database.ConfigServer;
import org.dradelor.videoeditor.database.MediaClip;
import org.dradelor.videoeditor.database.MediaDatabase;

public class MainActivity extends BaseActivity implements ViewPager.OnPageChangeListener {
	/**
	 * Fragments are created lazily by TabPagerAdapter and the two getters below, then reused, so
	 * each tab keeps one instance for the activity's life.
	 */
	BaseFragment homeFragment;
	BaseFragment featureFragment;
	BaseFragment storeFragment;

	/**
	 * Titles from the home_tab_title_new array, indexed by tab position; selectTab and initViews
	 * put them in the action bar.
	 */
	private String[] tabTitles;

	private TextView titleView;
	private RelativeLayout settingButton;
	private ImageView settingRedDot;
	private RelativeLayout helpButton;
	private LinearLayout tabLayout;

	private MyViewPager viewPager;
	private LinearLayout navBar;
	private ImageButton homeNavButton;
	private ImageButton featuredNavButton;
	private ImageButton appStoreButton;
	/**
	 * Index of the tab last chosen from the nav bar (0 home, 1 featured, 2 store); the ad icon
	 * click handler reads it to pick which analytics event to send.
	 */
	private int currentTab = 0;
	private ImageView indicatorView;

	private RelativeLayout adContainer;
	private ImageView adReadIcon;
	private ImageView shuffleIcon;

	private final String tag = "MainActivity";

	/**
	 * Pixel inset applied to each side of the nav indicator; it is subtracted twice from the
	 * per-tab width and added to a tab's left edge when the indicator moves.
	 */
	private int indicatorMargin = 0;
	/**
	 * X position where the indicator's last translation ended, so the next animation starts from
	 * there rather than from zero.
	 */
	private int lastIndicatorX = 0;
	private ViewGroup.MarginLayoutParams indicatorParams;

	private static boolean admobFlag = false;

	private String langCountry = null;

	public Context appContext;
	public static List<FolderItem> itemList = new ArrayList<FolderItem>();
	public static String statusText = "";
	public static boolean isReady = true;
	/**
	 * Set in onCreate; the download callbacks check that it is not finishing before dismissing
	 * their dialog.
	 */
	private static Activity activeActivity = null;
	public static String adPlatform = "ADMOB";
	public static String exitAdPlatform = "ADMOB";
	public static Uri pendingUri = null;

	private PushAgent pushAgent;
	private int downloadProgress;
	private NumberProgressBar downloadProgressBar;
	private boolean adShownOnExit;
	private ImageLoader renderer = null;
	private MediaScannerConnection mediaScanner = null;
	private Handler logcatHandler = null;
	private boolean needSoDownload = false;
	/**
	 * Copied from the REQUEST_CODE extra in onCreate and onNewIntent, and kept when the extra is
	 * absent: 0 opens the home tab, 1 the featured tab (outside zh-CN), and 2 triggers the upgrade
	 * dialog for lite and beta editions.
	 */
	private int requestCode = 0;
	private MediaDatabase mediaDatabase = null;

	private int nativeAdType = 1; // 1-全量，2-beta，3-lite
	/**
	 * Runs the deferred startup when onCreate's delayed message 0 arrives. The checks run in
	 * order: storage access, then native libraries (which may still pop a download dialog and
	 * return true), then the channel check, then mount state and free space. Each failure finishes
	 * the activity and returns, so nothing later runs. initUiHandler must run here before anything
	 * posts to uiHandler.
	 */
	private Handler mainHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// 访问SD卡权限检测
			if (!checkStoragePermission()) {
				finish();
				return;
			}

			// 加载动态库
			if (!loadNativeLibs()) {
				finish();
				return;
			}

			if (!checkUmengChannel()) {
				finish();
				return;
			}

			// 配置Locale语言
			LanguageHelper.applyLanguage(appContext);

			// 初始化handler
			initUiHandler();

			// 启动时清理缓存文件
			FileManager.clearCacheAsync();

			// Checked after the permission check has possibly switched storage, so the mount test
			// and hasEnoughSpace apply to whichever storage is selected at this point.
			String status = Environment.getExternalStorageState();
			if (!status.equals(Environment.MEDIA_MOUNTED)) {
				ToastHelper.showToast(getResources().getString(R.string.error_sd), -1, 1);
				finish();
				return;
			} else {
				if (!hasEnoughSpace()) {
					ToastHelper.showToast(getResources().getString(R.string.noenough_space_20m), -1, 6000);
					finish();
					return;
				}
			}

			// 对于添加快捷方式进行判定
			if (AdAvailabilityUtil.isShortcutNeeded(appContext)) {
				// The old shortcut is removed first and the new one is created 800 ms later, so
				// the two broadcasts are not sent back to back; the flag is then cleared so this
				// runs once per flag set.
				removeShortcut();
				// 延迟800毫秒后创建快捷方式
				mainHandler.postDelayed(new Runnable() {
					@Override
					public void run() {
						createShortcut();
					}
				}, 800);
				// 反选，下次使用不需要再检测
				AdAvailabilityUtil.setShortcutNeeded(appContext, false);
			}

			// 导出日志上传
			handleExportLogs();

			// 管理session
			AppSessionManager.startSession(MainActivity.this);

			// 应用必要的文件
			prepareAppFiles();

			// 检测是否有版本更新
			checkAppUpdate();
			if (App.isBetaEdition()) {
				// 向后台发送设备信息
				reportDevice();
				// 向后台发送设备兼容信息
				reportDeviceCompatibility();
			}
			if (App.isBetaEdition() || App.isLiteEdition() || !App.isProEdition()) {
			}

			try {
				// Push setup failures are caught and only printed, so startup continues without
				// push; the running flag set at the end is skipped if any earlier push call
				// throws.
				pushAgent = PushAgent.getInstance(appContext);
				pushAgent.onAppStart();
				pushAgent.enable();
				pushAgent.setPushIntentServiceClass(MyPushIntentService.class);
				PrefUtil.setAppRunning(appContext, "true");
			} catch (Exception e1) {
				e1.printStackTrace();
			}

			// Deferred by 10 ms so the draft conversion runs after this startup message returns
			// rather than inside it.
			mainHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					if (PrefUtil.hasPendingDraft(appContext)) {
						App.getInstance().getDraftBoxHandler().draftSerialToJson();
						PrefUtil.setPendingDraft(appContext, false);
					}
				}
			}, 10);

			// Request code 2 always shows the dialog on lite and beta editions; otherwise the
			// push-launch preference decides. The call with true is made only for request code 2.
			if (App.isLiteEdition() || App.isBetaEdition()) {
				if ((PrefUtil.isPushLaunch(appContext, false)) || (requestCode == 2)) {
					showUnlockProDialog();
					if (requestCode == 2) {
						PrefUtil.isPushLaunch(appContext, true);
					}
				}
			}
		}
	};

	/**
	 * Returns false only when the selected storage has under 20 * 1024 = 20480 KB free and no
	 * other storage can take over. Storage type 1 is the primary card and 2 the second one. For
	 * example, 15000 KB on type 1 with a second card holding 50000 KB calls EditAc.switchStorage
	 * with the sd-to-udisk tip and type 1, and the result stays true. With one card, or when the
	 * other card also lacks space, it logs an analytics event with the sizes and returns false.
	 */
	private boolean hasEnoughSpace() {
		boolean isEnough = true;
		int sdCardType = 1;
		if (App.isSecondStorageSelected()) {
			sdCardType = 2;
		}
		long available = Tools.getFreeSizeKb(sdCardType);
		final long TARGET_SIZE_20M = 20 * 1024L; // 20M空间大小
		if (available < TARGET_SIZE_20M) {
			if (App.hasMultipleStorage) {
				int type = 1;
				long availableCross = 0;
				int labelRes = -1;
				if (sdCardType == 1) {
					availableCross = Tools.getFreeSizeKb(2);
					labelRes = R.string.export_not_enough_space_change_config_tip_sd_udisk;
					type = 1;
				} else {
					availableCross = Tools.getFreeSizeKb(1);
					labelRes = R.string.export_not_enough_space_change_config_tip_udisk_sd;
					type = 0;
				}

				// A strict comparison: the other storage must have more than 20480 KB, so exactly
				// 20480 KB counts as not enough.
				if (TARGET_SIZE_20M < availableCross) {
					EditAc.switchStorage(MainActivity.this, labelRes, type);
				} else {
					isEnough = false;
					String message = "Have two sd card~" + getResources().getString(R.string.noenough_space_ex) + ","
							+ getResources().getString(R.string.noenough_space_ex_need) + " "
							+ TARGET_SIZE_20M + " KB, "
							+ getResources().getString(R.string.noenough_space_ex_cur) + " " + availableCross + " KB ";
					com.umeng.a.c.a(appContext, "NOT_ENOUGHSPACE_BELOW_20M",
							" model:" + Build.MODEL + ":" + message);
				}

			} else {
				// 仅仅有一个sd卡
				isEnough = false;
				String message = "Only one sd card~" + getResources().getString(R.string.noenough_space_ex) + ","
						+ getResources().getString(R.string.noenough_space_ex_need) + " "
						+ TARGET_SIZE_20M + " KB, "
						+ getResources().getString(R.string.noenough_space_ex_cur) + " " + available + " KB ";
				com.umeng.a.c.a(appContext, "NOT_ENOUGHSPACE_BELOW_20M",
						" model:" + Build.MODEL + ":" + message);
			}
		}
		return isEnough;
	}

	/**
	 * On the first run it only clears the first-run flag and loads nothing. On every later call it
	 * loads interstitial ads for the given position unless the app locale is zh-CN. It does
	 * nothing when ads are removed or disabled, and any exception is logged, never thrown. It runs
	 * from onCreate and again on every onResume.
	 */
	public static void initAdMode(Context appContext, int adNativePosition) {
		if (appContext != null && !(App.adRemoved) && App.isAdEnabled()) {
			try {
				boolean isFirstRun = LanguageHelper.isFirstRun(appContext);

				if (isFirstRun) {
					LanguageHelper.setFirstRun(appContext, false);
				} else {
					if (!DeviceUtil.getAppLocale().equals("zh-CN")) {
						InterstitialAdUtil.getInstance(appContext).loadAds(adNativePosition);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				LogUtil.debug("MainActivity", "MainActivity.initAdMode init failed~");
			}
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		LogUtil.debug("MainActivity", "xxw onNewIntent()");
		if (intent != null) {
			requestCode = intent.getIntExtra("REQUEST_CODE", requestCode);
			LogUtil.debug("MainActivity", "xxw mRequestCode:" + requestCode);
			if (requestCode == 2 && (App.isLiteEdition() || App.isBetaEdition())) {
				showUnlockProDialog();
				PrefUtil.isPushLaunch(appContext, true);
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The native effects library is loaded here, before setContentView, so it is available by
		// the time any view or fragment touches it.
		renderer = new ImageLoader(this);
		Log.i("HLRenderThread", "Load OpenGLES2 lib");
		System.loadLibrary("MobileFXV2");
		initAdMode(this, 0);
		SystemRuntimeInfo.logMemoryInfo("MainActivity onCreate before:");
		// Restores the flag that onSaveInstanceState writes when the activity is recreated.
		if (savedInstanceState != null) {
			admobFlag = savedInstanceState.getBoolean("admobFlag");
			LogUtil.debug("MainActivity", "admobFlag=====>" + admobFlag);
		}

		DisplayMetrics dm = new DisplayMetrics();
		dm = getResources().getDisplayMetrics();
		float density = dm.density;
		LogUtil.debug(tag, "density:" + density + " swidth:" + dm.widthPixels + " sheight:" + dm.heightPixels
				+ " densityDpi:" + dm.densityDpi + " scaledDensity:" + dm.scaledDensity);

		if (App.isTestMode()) {
		}
		// The inflated root is kept in a field because showToolbox anchors the popup to it.
		rootView = LayoutInflater.from(this).inflate(R.layout.activity_main, null);
		setContentView(rootView);
		indicatorMargin = getResources().getDimensionPixelSize(R.dimen.nav_ndicator_margin);
		// The request code must be read before initViews, which uses it to choose the starting tab
		// and nav selection.
		requestCode = getIntent().getIntExtra("REQUEST_CODE", requestCode);
		// Lets the first selectTab call adjust the indicator margin once; selectTab clears it.
		firstLayout = true;
		LogUtil.debug("onCreate BeginTime", "" + System.currentTimeMillis());
		appContext = this;
		instance = this;
		activeActivity = (Activity) appContext;
		initViews();
		registerEventListeners();

		// Native theme-list ads are set up only outside the pro edition and the zh-CN locale. The
		// type is 1, 2 or 3 by edition and keeps its default of 1 if no edition matches; a third
		// setup call follows 5000 ms later.
		if (App.isProEdition() || App.localeName.equals("zh-CN")) {
		} else {
			if (App.isMainEdition()) {
				nativeAdType = 1;
			} else if (App.isBetaEdition()) {
				nativeAdType = 2;
			} else if (App.isLiteEdition()) {
				nativeAdType = 3;
			}
			FaceBookNativeAdForThemeList.getInstace().initNativeAd(this, nativeAdType);
			FaceBookNativeAdForThemeList.getInstace().initNativeAd(this, nativeAdType);
			mainHandler.postDelayed(new Runnable() {

				@Override
				public void run() {
					FaceBookNativeAdForThemeList.getInstace().initNativeAd(MainActivity.this, nativeAdType);
				}
			}, 5000);
		}

		Intent intent = this.getIntent();
		// A launch with a non-MAIN action and nonzero flags opens the camera for video capture
		// with request code 2; the result arrives in onActivityResult, which only calls super.
		if (!(intent.getAction() == null) && !intent.getAction().equalsIgnoreCase("android.intent.action.MAIN")
				&& intent.getFlags() != 0) {
			Intent intent1 = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
			startActivityForResult(intent1, 2);
		}

		if (intent != null) {
			LogUtil.debug("cxs", intent.toString());
		}

		// The heavy startup is deferred 500 ms through mainHandler so onCreate can return and the
		// layout can show first.
		mainHandler.sendEmptyMessageDelayed(0, 500);

		// Debug builds copy each test clip resource to external storage, register it in a new
		// MediaDatabase and open the editor with the list of clip paths.
		if (App.debugMode) {
			String draftPath = FileManager.getDcimDirByType(3);
			String mSaveFilePath = App.getWorkDir();
			File mFile = new File(draftPath);
			if (!mFile.exists()) {
				mFile.mkdirs();
			}
			// 判断指定文件夹的是否存在
			if (mediaDatabase == null) {
				mediaDatabase = new MediaDatabase(draftPath, mSaveFilePath);
			}

			ArrayList<String> pathList = new ArrayList<String>();
			// 每项为 {资源ID, 类型}，类型为1时是视频，否则是图片
			int[][] testClips = new int[0][];

			for (int i = 0; i < testClips.length; i++) {
				String path = Environment.getExternalStorageDirectory().getAbsolutePath() + "/test_clip" + i;
				LogUtil.debug("xxw", "TestinDebug File: " + path);

				// Each test entry is {resource id, type}; type 1 gets an .mp4 name and anything
				// else a .jpg name.
				if (testClips[i][1] == 1) { // video clip
					path = path + ".mp4";
				} else { // image clip
					path = path + ".jpg";
				}

				try {
					FileUtil.copyResourceTo(appContext, path, testClips[i][0]);
				} catch (IOException e) {
					e.printStackTrace();
				}

				mediaDatabase.addClip(path);
				pathList.add(path);
			}

			Intent intentTest = new Intent(appContext, EditAc.class);

			Bundle b = new Bundle();
			b.putSerializable("serializableImgData", mediaDatabase);
			intentTest.putExtras(b);
			// The first clip's path is appended to the playlist again, after the loop's paths, and
			// selected is fixed at 0.
			pathList.add(((MediaClip) mediaDatabase.getClipArray().get(0)).path);
			intentTest.putExtra("selected", 0);
			intentTest.putExtra("playlist", pathList);
			startActivity(intentTest);
		}

		// The guide is shown once: the flag is cleared before the guide starts, so a later launch
		// skips it even if the guide is left early.
		if (AdAvailabilityUtil.isGuideNeeded(MainActivity.this)) {
			// 反选，防止下次启动时也出现操作说明
			AdAvailabilityUtil.setGuideNeeded(MainActivity.this, false);
			Bundle bundle = new Bundle();
			bundle.putBoolean("isFirst", true);

			ActivityLauncher.startActivityWithExtras(MainActivity.this, FuncGuideActivity.class, bundle);
			overridePendingTransition(R.anim.anim_alpha_in_guide, R.anim.anim_alpha_out);
		}

		SystemRuntimeInfo.logMemoryInfo("MainActivity onCreate after:");

		// Runs only until the so check preference is set. ARM or an unknown ABI never needs a
		// download. On x86 a download is needed unless an earlier download flagged in so_info
		// exists on disk and the stored hash matches the MD5 of the bundled libffmpeg.so.
		if (!PrefUtil.isSoChecked(getApplicationContext())) {
			String abiProp = DeviceUtil.getCpuArchitectureName();
			if (abiProp == null
					|| !abiProp.toUpperCase().contains("ARM") && !abiProp.toUpperCase().contains("X86")) {
				needSoDownload = false;
			}

			SharedPreferences settings = getSharedPreferences("so_info", Context.MODE_PRIVATE);
			Boolean isDownload = settings.getBoolean("is_download", false);

			if (abiProp == null || abiProp.toUpperCase().contains("ARM")) {
				needSoDownload = false;
			} else if (abiProp.toUpperCase().contains("X86")) {
				File file = new File(FileManager.getFfmpegLibPath(2));

				if (isDownload && file.exists()) {
					String soMd5 = FileMd5Util.md5File(getApplicationInfo().dataDir + "/lib/libffmpeg.so");

					if (AdAvailabilityUtil.getStoredSoHash(this).equalsIgnoreCase(soMd5)) {
						needSoDownload = false;
					} else {
						needSoDownload = true;
					}
				} else {
					needSoDownload = true;
				}
			}
		}

		// 广告加载
		AdTrafficControl.ad_show_time = System.currentTimeMillis() - 300000;

		// With shuffle ads on, the ad type is fetched with mainHandler for the reply; otherwise
		// the ad container is hidden and the no-ad path is taken.
		if (!App.adRemoved && App.isShuffleAdEnabled()) {
			AdTrafficControl.getInstace().getShuffleAdType(appContext, mainHandler);
		} else {
			adContainer.setVisibility(View.GONE);
			AdTrafficControl.getInstace().getShuffleNotAdType(appContext);
		}

		// The toolbox popup is built once here; showToolbox only shows it.
		initToolboxPopup();
	}

	private void initToolboxPopup() {
		// Builds a full-screen, focusable popup with three tool entries. Each entry logs an event
		// and opens the clip chooser for video input with the bottom bar hidden and editortype set
		// to trim, mp3 or compress. The popup is dismissed after any tap, including taps off the
		// three entries, which match no case.
		ViewGroup toolboxView = (ViewGroup) LayoutInflater.from(this).inflate(R.layout.popup_home_toolbox, null);
		LinearLayout fastTrimItem = (LinearLayout) toolboxView.findViewById(R.id.home_fast_trim);
		LinearLayout compressItem = (LinearLayout) toolboxView.findViewById(R.id.home_compress_video);
		LinearLayout mp3Item = (LinearLayout) toolboxView.findViewById(R.id.home_video_to_mp3);

		ImageButton dismissButton = (ImageButton) toolboxView.findViewById(R.id.bt_home_dismiss);

		toolboxPopup = new PopupWindow(toolboxView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
		toolboxPopup.setAnimationStyle(R.style.toolbox_animation_zoom);
		// 响应触摸
		toolboxPopup.setFocusable(true);
		toolboxPopup.setTouchable(true);
		// 触摸外围可消失
		toolboxPopup.setOutsideTouchable(true);
		// 点击外围可消失
		toolboxPopup.setBackgroundDrawable(new ColorDrawable(0));

		dismissButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				toolboxPopup.dismiss();
			}
		});

		View.OnClickListener clickListener = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent;
				switch (v.getId()) {
				case R.id.home_fast_trim:
					com.umeng.a.c.a(appContext, "CLICK_MAINMENU_QUICK_TRIM");// 统计快剪功能点击数
					intent = new Intent();
					intent.setClass(appContext, EditorChooseActivityNew.class);
					intent.putExtra("type", "input");
					intent.putExtra("load_type", "video");
					intent.putExtra("bottom_show", "false");
					intent.putExtra("editortype", "trim");
					startActivity(intent);
					break;
				case R.id.home_video_to_mp3:
					intent = new Intent();
					com.umeng.a.c.a(appContext, "CLICK_MAINMENU_VIDEO_CONVERT_TO_MP3");// 统计视频转音频点击数
					intent.setClass(appContext, EditorChooseActivityNew.class);
					intent.putExtra("type", "input");
					intent.putExtra("load_type", "video");
					intent.putExtra("bottom_show", "false");
					intent.putExtra("editortype", "mp3");
					startActivity(intent);
					break;
				case R.id.home_compress_video:
					intent = new Intent();
					com.umeng.a.c.a(appContext, "CLICK_MAINMENU_VIDEO_CONVERT_TO_VIDEO_COMPRESS");// 统计视频转压缩点击数
					intent.setClass(appContext, EditorChooseActivityNew.class);
					intent.putExtra("type", "input");
					intent.putExtra("load_type", "video");
					intent.putExtra("bottom_show", "false");
					intent.putExtra("editortype", "compress");
					startActivity(intent);
					break;
				}
				toolboxPopup.dismiss();
			}
		};

		fastTrimItem.setOnClickListener(clickListener);
		compressItem.setOnClickListener(clickListener);
		mp3Item.setOnClickListener(clickListener);
	}

	private PopupWindow toolboxPopup;

	private View rootView;

	public void showToolbox() {
		// Centers the popup over the root view; it depends on initToolboxPopup having run in
		// onCreate.
		toolboxPopup.showAtLocation(rootView, Gravity.CENTER, 0, 0);
	}

	// 11：切换到推荐页；12：刷新广告提示图标
	private void registerEventListeners() {
		// The same listener instance must be removed with the same keys in onDestroy, so both
		// methods use the shared eventListener field.
		EventBus.getInstance().addListener(Integer.valueOf(11), eventListener);
		EventBus.getInstance().addListener(Integer.valueOf(12), eventListener);
	}

	private void unregisterEventListeners() {
		EventBus.getInstance().removeListener(11, eventListener);
		EventBus.getInstance().removeListener(12, eventListener);
	}

	@Override
	public void onRestart() {
		super.onRestart();
		Log.i("MainActivity", "====>onRestart");
	}

	@Override
	public void onPageScrollStateChanged(int arg0) {
	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {
	}

	/**
	 * True only until the first selectTab call, which uses it to reset the indicator margin for
	 * request code 1.
	 */
	private boolean firstLayout;

	@Override
	public void onPageSelected(int position) {
	}

	/**
	 * Number of visible tabs: 1 when only home shows (zh-CN) and 2 when featured also shows. It
	 * divides the screen width for the indicator and is the pager's page count.
	 */
	private int navMode = 1;

	private void setNavMode(int mode) {
		navMode = mode;
	}

	private int getNavMode() {
		return navMode;
	}

	/**
	 * Sends the device JSON from buildDeviceInfoJson on a new thread; success and failure are only
	 * logged, and exceptions from the call are caught and printed.
	 */
	private void reportDevice() {
		new Thread(new Runnable() {

			@Override
			public void run() {
				try {
					ApiClient.reportDevice(buildDeviceInfoJson(appContext), new StartConfigLoader.StartConfigCallback() {
						@Override
						public void onSuccess(Object result) {
							LogUtil.debug("cxs", "initReportDevice=" + result);
						}

						@Override
						public void onFailed(String msg) {
							LogUtil.debug("cxs", "resReportDevice=" + msg);
						}
					});
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
		}).start();
	}

	/**
	 * Collects OS, model, app version, device ids and locale into one JSON object. osType is
	 * always 1 and clientTime is a 17-digit local timestamp in yyyyMMddHHmmssSSS form. Any
	 * exception makes it return null rather than a partial object.
	 */
	public static String buildDeviceInfoJson(Context mContext) {
		String deviceInfo = null;
		try {
			JSONObject jobj = new JSONObject();
			jobj.put("osVersion", DeviceUtil.getSdkVersion());
			jobj.put("phoneModel", DeviceUtil.getModel());
			jobj.put("appVersion", DeviceUtil.getVersionName(mContext));
			jobj.put("appVerCode", DeviceUtil.getVersionCode(mContext));
			jobj.put("osId", DeviceUtil.getAndroidId(mContext));
			jobj.put("imei", DeviceUtil.getDeviceId2(mContext));
			jobj.put("uuId", DeviceIdUtil.getDeviceId(mContext));
			jobj.put("osLang", DeviceUtil.getLocaleString(mContext));

			jobj.put("osType", 1);
			SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMddHHmmssSSS");
			String curDateStr = formatter.format(new Date());
			jobj.put("clientTime", curDateStr);
			deviceInfo = jobj.toString();
		} catch (Exception e) {
			e.printStackTrace();
			deviceInfo = null;
		}
		return deviceInfo;
	}

	/**
	 * Runs once per install: the checkflag is written as true before the checks, so a crash
	 * partway through still prevents a repeat. Below API 14 an ARMv6 CPU counts as compatible and
	 * anything else does not; from API 14 on ARMv6 is the incompatible case. Only incompatible
	 * devices send the extra label with model and CPU details.
	 */
	private void reportDeviceCompatibility() {
		SharedPreferences settings = getSharedPreferences("armcheck", Context.MODE_PRIVATE);
		String checkFlag = settings.getString("checkflag", "false");
		if (checkFlag.equalsIgnoreCase("false")) {
			SharedPreferences.Editor ed = settings.edit();
			ed.putString("checkflag", "true");
			ed.commit();

			int osVersion = DeviceUtil.getSdkVersionInt();
			int armArch = DeviceUtil.getCpuArchitectureNumber();
			boolean isCompatible = true;
			if (osVersion < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
				// 13
				if (armArch == 6) {
					com.umeng.a.c.a(this, "DEVICE_COMPATIBLE_13_6");
				} else {
					com.umeng.a.c.a(this, "DEVICE_COMPATIBLE_13_7");
					isCompatible = false;
				}
			} else {
				// 14+
				if (armArch == 6) {
					com.umeng.a.c.a(this, "DEVICE_COMPATIBLE_14_6");
					isCompatible = false;
				} else {
					com.umeng.a.c.a(this, "DEVICE_COMPATIBLE_14_7");
				}
			}
			if (!isCompatible) {
				String label = "osVersion:" + osVersion + " armArch:" + armArch + " model:" + DeviceUtil.getModel()
						+ " cpuName:" + DeviceUtil.getCpuName() + " cpuCommand:" + DeviceUtil.getCpuAbi()
						+ " phoneProductor:" + DeviceUtil.getProduct();
				com.umeng.a.c.a(this, "DEVICE_NOT_COMPATIBLE_INFO", label);
			}
		}
	}

	/**
	 * Pages the pager and slides the indicator from its last X to the tab's left edge plus the
	 * margin. fillAfter keeps it drawn at the end point, and lastIndicatorX is updated so the next
	 * slide starts there. The tab's nav child must be laid out, or getLeft returns 0.
	 */
	private void selectTab(int tabIndex) {
		viewPager.setCurrentItem(tabIndex, true);
		TranslateAnimation animation = new TranslateAnimation(lastIndicatorX, navBar.getChildAt(tabIndex).getLeft()
				+ indicatorMargin, 0, 0);

		animation.setInterpolator(new LinearInterpolator());
		animation.setDuration(getResources().getInteger(R.integer.slider_anim_duration)); // 动画持续时间
		// 保持动画后的位置
		animation.setFillAfter(true);
		// On the first call when launched with request code 1, the margin is cleared so the
		// translation counts from the bar's left edge. initViews sets the margin afterwards.
		if (firstLayout && requestCode == 1) {
			indicatorParams.leftMargin = 0;
			indicatorView.setLayoutParams(indicatorParams);
		}
		firstLayout = false;
		indicatorView.startAnimation(animation);

		lastIndicatorX = navBar.getChildAt(tabIndex).getLeft() + indicatorMargin;
		setActionBarTitle(tabTitles[tabIndex]);
	}

	private boolean resumedOnce = false;

	/**
	 * If the selected storage is unavailable it flips the storage selection and tries once more.
	 * The flip is kept even when the retry fails. A first reason containing EACCES shows the
	 * permission toast; other failures show the generic storage error.
	 */
	private boolean checkStoragePermission() {
		ArrayList<String> reasons = new ArrayList<String>();
		boolean isAvailable = SdCardUtil.isSdCardAvailable(reasons);
		if (!isAvailable) {
			App.setSecondStorageSelected(!App.isSecondStorageSelected());
			reasons.clear();
			isAvailable = SdCardUtil.isSdCardAvailable(reasons);
		}

		if (!isAvailable) {
			if (reasons.size() > 0 && reasons.get(0).contains("EACCES")) {
				ToastHelper.showToast(R.string.sd_permission_invalid, -1, 6000);
			} else {
				ToastHelper.showToast(R.string.error_sd, -1, 6000);
			}
		}

		return isAvailable;
	}

	/**
	 * Skipped entirely in debug mode, returning true. ARM devices other than ARMv6 load the
	 * bundled ffmpeg library. ARMv6 and x86 load the downloaded copy only if the so_info download
	 * flag is set, the file exists, and the stored hash equals the MD5 of the bundled
	 * libffmpeg.so. Otherwise the new hash is stored and the download dialog appears, and the
	 * method still returns true. Only an ABI that is neither ARM nor x86, or a Throwable outside
	 * the beta edition, returns false.
	 */
	private boolean loadNativeLibs() {
		boolean isLoadingSuccess = true;
		boolean debugMode = App.debugMode;
		try {
			if (!debugMode) {
				String abiProp = DeviceUtil.getCpuArchitectureName();
				LogUtil.debug(tag, "MainActivity.initEnvironment cpuName:" + abiProp);
				if (abiProp != null && (abiProp.toUpperCase().contains("ARM") || abiProp.toUpperCase().contains("X86"))) {
					SharedPreferences settings = getSharedPreferences("so_info", Context.MODE_PRIVATE);
					Boolean isDownload = settings.getBoolean("is_download", false);

					if (abiProp.toUpperCase().contains("ARM")) {
						if (6 == Tools.getArmVersion()) {
							LogUtil.debug(tag, "loadLibrary ffmpegv6");
							String path = FileManager.getFfmpegLibPath(1);
							File file = new File(path);

							if (isDownload && file.exists()) {
								final String soMd5 = FileMd5Util
										.md5File(getApplicationInfo().dataDir + "/lib/libffmpeg.so");
								// The hash compared is of the bundled library, so a changed
								// bundled file no longer matches and sends the user to the
								// download dialog again.
								if (AdAvailabilityUtil.getStoredSoHash(this).equalsIgnoreCase(soMd5)) {
									try {
										System.load(path);
									} catch (Exception | UnsatisfiedLinkError e) {
										e.printStackTrace();
										com.umeng.a.c.a(App.getAppContext(), "LOAD_LIB_FFMPEGV6_ERROR", "MainActivity");
										System.loadLibrary("ffmpeg");
									}
									LogUtil.debug(tag, "is_download为" + isDownload);
								} else {
									AdAvailabilityUtil.setStoredSoHash(this, soMd5);
									showSoNotFoundDialog(1);
								}
							} else {
								final String soMd5 = FileMd5Util
										.md5File(getApplicationInfo().dataDir + "/lib/libffmpeg.so");
								AdAvailabilityUtil.setStoredSoHash(this, soMd5);
								showSoNotFoundDialog(1);
							}
						} else {
							LogUtil.debug(tag, "loadLibrary ffmpeg");
							System.loadLibrary("ffmpeg");
						}
					} else {
						String path = FileManager.getFfmpegLibPath(2);
						File file = new File(path);

						if (isDownload && file.exists()) {
							final String soMd5 = FileMd5Util.md5File(getApplicationInfo().dataDir + "/lib/libffmpeg.so");

							if (AdAvailabilityUtil.getStoredSoHash(this).equalsIgnoreCase(soMd5)) {
								System.load(path);
								LogUtil.debug(tag, "is_download为" + isDownload);
							} else {
								AdAvailabilityUtil.setStoredSoHash(this, soMd5);
								showSoNotFoundDialog(2);
							}
						} else {
							final String soMd5 = FileMd5Util
									.md5File(getApplicationInfo().dataDir + "/lib/libffmpeg.so");

							AdAvailabilityUtil.setStoredSoHash(this, soMd5);
							showSoNotFoundDialog(2);
						}
					}
				} else {
					ToastHelper.showToast(R.string.cpunotcompatible, -1, 6000);
					HashMap<String, String> map = new HashMap<String, String>();
					map.put("device", DeviceUtil.getModel());
					com.umeng.a.c.a(appContext, "SO_NOT_MATCH_EXIT_APP", map.toString());
					isLoadingSuccess = false;
				}
			}
		} catch (Throwable e) {
			LogUtil.debug("initEnviroment", "The load problem");
			com.umeng.a.c.a(this, "DEVICE_NOT_COMPATIBLE");
			if (!App.isBetaEdition()) {
				ToastHelper.showToast(R.string.cpunotcompatible2, -1, 6000);
				isLoadingSuccess = false;
			}
		}
		return isLoadingSuccess;
	}

	// soType：1 为 armv6 版本，其他为 x86 版本
	private void showSoNotFoundDialog(final int soType) {
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("device", DeviceUtil.getModel());
		map.put("type", soType == 1 ? "v6" : "x86");
		if (soType == 1) {
			com.umeng.a.c.a(appContext, "SO_NOT_FOUND_CAN_NOT_INTO_APP_V6", map.toString());
		} else {
			com.umeng.a.c.a(appContext, "SO_NOT_FOUND_CAN_NOT_INTO_APP", map.toString());
		}
		DialogUtil.showConfirmDialog(appContext, getString(R.string.editor_text_dialog_title),
				getString(R.string.download_so_tips), true, true, new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (DeviceUtil.isNetworkAvailable(appContext)) {
							downloadSo(soType);
						} else {
							ToastHelper.showToast(getResources().getString(R.string.network_bad), -1, 0);
						}
					}
				}, new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						finish();
					}
				});
	}

	/**
	 * Shows a progress dialog and streams the library from the config URL into the app's private
	 * files on a worker thread, posting progress to uiHandler. On success the library is loaded,
	 * the so_info download flag is set and an event is logged. On any exception the partial file
	 * is deleted and the download dialog is shown again, so the user can retry or leave. uiHandler
	 * is set later in the same startup message that shows the dialog, before any click can reach
	 * here.
	 */
	private void downloadSo(final int soType) {
		View view = LayoutInflater.from(this).inflate(R.layout.dialog_download_so, null);
		final Dialog dialog = new Dialog(this, R.style.Transparent);
		dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		dialog.getWindow().setBackgroundDrawable(new BitmapDrawable());
		dialog.setContentView(view);
		setDialogDim(dialog, 0.7F);
		downloadProgressBar = (NumberProgressBar) dialog.findViewById(R.id.npb_download_so);
		dialog.show();
		new Thread(new Runnable() {
			@Override
			public void run() {
				HttpURLConnection connection = null;
				InputStream inputStream = null;
				FileOutputStream outputStream = null;
				String fileName = soType == 1 ? "libffmpegv6.so" : "libffmpegx86.so";
				try {
					// Without mounted external storage nothing is downloaded and no callback is
					// posted, so the progress dialog stays open.
					if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
						connection = (HttpURLConnection) new URL(
								ConfigServer.getSoDownloadUrl(soType)).openConnection();
						connection.connect();
						int contentLength = connection.getContentLength();
						inputStream = connection.getInputStream();
						outputStream = App.getInstance().openFileOutput(fileName, Context.MODE_PRIVATE);
						byte[] buffer = new byte[1024];
						int total = 0;
						while (true) {
							int len = inputStream.read(buffer);
							if (len == -1) {
								break;
							}
							total += len;
							// Percent of the declared length; for example, 512000 of 1024000 bytes
							// gives 0.5 * 100 = 50.
							downloadProgress = (int) ((float) total / contentLength * 100.0F);
							uiHandler.post(new Runnable() {
								@Override
								public void run() {
									downloadProgressBar.incrementProgressBy(1);
									downloadProgressBar.setProgress(downloadProgress);
								}
							});
							outputStream.write(buffer, 0, len);
						}
						uiHandler.post(new Runnable() {
							@Override
							public void run() {
								// Guarded so that a dismiss after the activity has finished is
								// skipped.
								if (dialog != null && dialog.isShowing() && activeActivity != null
										&& !activeActivity.isFinishing()) {
									try {
										dialog.dismiss();
									} catch (Exception e2) {
										e2.printStackTrace();
									}
								}
								ToastHelper.showToast(getResources().getString(R.string.download_so_success), -1, 0);
								if (soType == 1) {
									try {
										System.load(FileManager.getFfmpegLibPath(soType));
									} catch (Exception | UnsatisfiedLinkError e2) {
										e2.printStackTrace();
										com.umeng.a.c.a(App.getAppContext(), "LOAD_LIB_FFMPEGV6_ERROR", "MainActivity");
										System.loadLibrary("ffmpeg");
									}
								} else {
									System.load(FileManager.getFfmpegLibPath(soType));
								}
								SharedPreferences.Editor editor = getSharedPreferences("so_info", Context.MODE_PRIVATE).edit();
								editor.putBoolean("is_download", true);
								editor.commit();
								HashMap<String, String> map = new HashMap<String, String>();
								map.put("device", DeviceUtil.getModel());
								map.put("type", soType == 1 ? "v6" : "x86");
								if (soType == 1) {
									com.umeng.a.c.a(appContext, "SO_DOWNLOAD_SUCCESS_INTO_APP_V6", map.toString());
								} else {
									com.umeng.a.c.a(appContext, "SO_DOWNLOAD_SUCCESS_INTO_APP", map.toString());
								}
							}
						});
						outputStream.flush();
						outputStream.close();
						inputStream.close();
					}
				} catch (Exception e) {
					e.printStackTrace();
					App.getInstance().deleteFile(fileName);
					uiHandler.post(new Runnable() {
						@Override
						public void run() {
							if (dialog != null && dialog.isShowing() && activeActivity != null
									&& !activeActivity.isFinishing()) {
								dialog.dismiss();
							}
							ToastHelper.showToast(getResources().getString(R.string.download_fail_try_again), -1, 0);
							showSoNotFoundDialog(soType);
						}
					});
				} finally {
					closeQuietly(outputStream);
					closeQuietly(inputStream);
					if (connection != null) {
						connection.disconnect();
					}
				}
			}
		}).start();
	}

	/**
	 * Closes a possibly null stream and only prints an IOException, so cleanup in finally blocks
	 * cannot throw.
	 */
	private static void closeQuietly(Closeable closeable) {
		if (closeable != null) {
			try {
				closeable.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Compares the UMENG_CHANNEL metadata with the value expected for the edition and shows a
	 * toast on a mismatch. The main edition must carry neither the beta nor the lite channel. It
	 * returns true in every branch, so the startup chain never stops here.
	 */
	private boolean checkUmengChannel() {
		String channel = null;

		if (App.isBetaEdition()) {
			channel = FileUtil.getMetaDataValue(appContext, "UMENG_CHANNEL", "VIDEOSHOWLABS");
			if (channel == null || !channel.equalsIgnoreCase("VIDEOSHOWLABS")) {
				ToastHelper.showToast("Umeng_channel is wrong,please check it!");
			}
		} else if (App.isLiteEdition()) {
			channel = FileUtil.getMetaDataValue(appContext, "UMENG_CHANNEL", "VIDEOSHOWLITE");
			if (channel == null || !channel.equalsIgnoreCase("VIDEOSHOWLITE")) {
				ToastHelper.showToast("Umeng_channel is wrong,please check it!");
			}
		} else {
			channel = FileUtil.getMetaDataValue(appContext, "UMENG_CHANNEL", "VIDEOSHOWLABS");
			if (channel == null || channel.equalsIgnoreCase("VIDEOSHOWLABS") || channel.equalsIgnoreCase("VIDEOSHOWLITE")) {
				ToastHelper.showToast("Umeng_channel is wrong,please check it!");
			}
		}

		return true;
	}

	/**
	 * Ensures the work directory exists and writes the blank audio file from the raw test_audio
	 * resource only when it is absent; a copy failure is printed and startup goes on.
	 */
	private void prepareAppFiles() {
		String mSaveFilePath = App.getWorkDir();
		// 判断指定文件夹的是否存在
		File mFile = new File(mSaveFilePath);
		if (!mFile.exists()) {
			// 此文件夹不存在,调用mkdirs()方法，层层创建目录
			mFile.mkdirs();
		}
		final String blankAudio = FileManager.getBlankAudioPath();
		if (!new File(blankAudio).exists()) {
			try {
				copyTestAudio(blankAudio);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Stores the server's version name, URL and code in update_info. need_update is true only when
	 * the installed versionCode is lower. The settings red dot is shown, on the main thread, only
	 * if PrefUtil allows it for that code. A failed request, or a reply missing a field, leaves
	 * need_update false or unchanged.
	 */
	private void checkAppUpdate() {
		StartConfigLoader.fetchStartConfig(MainActivity.this, new StartConfigLoader.StartConfigCallback() {
			@Override
			public void onSuccess(Object result) {
				String message = (String) result;
				LogUtil.debug("MainActivity", "initUpdateInfo:" + message);
				try {
					JSONObject jobj = new JSONObject(message);
					String version_name = jobj.getString("version_name");
					String app_down_url = jobj.getString("app_down_url");
					int version_code = jobj.getInt("version_code");

					PackageInfo packageInfo = getApplicationContext().getPackageManager()
							.getPackageInfo(getPackageName(), PackageManager.GET_CONFIGURATIONS);

					final SharedPreferences settings = getSharedPreferences("update_info", Context.MODE_PRIVATE);
					SharedPreferences.Editor ed = settings.edit();
					ed.putString("version_name", version_name);
					ed.putString("app_down_url", app_down_url);
					ed.putInt("version_code", version_code);
					if (packageInfo.versionCode < version_code) { // 当有新版本的时候，才做如下处理
						ed.putBoolean("need_update", true);
						if (PrefUtil.shouldShowUpdateDot(appContext, version_code)) {
							uiHandler.post(new Runnable() {

								@Override
								public void run() {
									settingRedDot.setVisibility(View.VISIBLE);
								}
							});
						}
					} else {
						ed.putBoolean("need_update", false);
					}
					ed.commit();

				} catch (JSONException e) {
					e.printStackTrace();
				} catch (PackageManager.NameNotFoundException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailed(String message) {
				final SharedPreferences settings = getSharedPreferences("update_info", Context.MODE_PRIVATE);
				SharedPreferences.Editor ed = settings.edit();
				ed.putBoolean("need_update", false);
				ed.commit();
			}
		});
	}

	/**
	 * Copies the raw audio resource in 0x8000 = 32768-byte chunks. The output file is created
	 * before the input opens, so a failure can leave an empty or partial file; the output is still
	 * closed in finally.
	 */
	private void copyTestAudio(String outputPath) throws IOException {
		int bufferSize = 0x8000; // buffer size to use
		BufferedOutputStream outputStream = new BufferedOutputStream(new FileOutputStream(outputPath));
		BufferedInputStream inputStream = null;
		try {
			inputStream = new BufferedInputStream(
					getResources().openRawResource(R.raw.test_audio));

			int len = 0;
			byte[] buffer = new byte[bufferSize];

			while ((len = inputStream.read(buffer)) > 0) {
				outputStream.write(buffer, 0, len);
			}

			outputStream.flush();
		} finally {
			closeQuietly(inputStream);
			outputStream.close();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		Log.i("MainActivity", "====>onResume");
		SystemRuntimeInfo.logMemoryInfo("MainActivity onResume before:");

		com.umeng.a.c.b(this);

		// The INTO_MAINPAGE event is skipped on the first resume after creation and sent on every
		// later one, outside zh-CN.
		if (resumedOnce) {
			LogUtil.debug("MainActivity", "isFirstInMainPage");
			if (!App.localeName.equals("zh-CN")) {
				com.umeng.a.c.a(this, "INTO_MAINPAGE");
			}
		}
		resumedOnce = true;

		// 初始化admob广告-start
		initAdMode(this, 0);

		// 监听语言切换广播
		IntentFilter filter = new IntentFilter();
		filter.addAction("SETTING_LANGUAGE_BROADER");
		// The flag keeps repeated resumes from registering the receiver twice; onDestroy clears it
		// when it unregisters.
		if (!languageReceiverRegistered) {
			registerReceiver(languageReceiver, filter);
			languageReceiverRegistered = true;
		}

		if (!App.isProEdition() && !App.localeName.equals("zh-CN")) {
			BannerDoubleClickAd.getInstace().onResume();
		}

		updateMainAdIcon();

		SystemRuntimeInfo.logMemoryInfo("MainActivity onResume after:");
		LogUtil.debug("onresume endTime", "" + System.currentTimeMillis());
	}

	/**
	 * Only when the ad icon is enabled: it refreshes the tip state, shows the red marker if tips
	 * are pending, and uses the stored icon bitmap. It falls back to the default icon when the
	 * stored path is empty or the bitmap cannot be loaded.
	 */
	private void updateMainAdIcon() {
		if (App.adIconEnabled) {
			AdTrafficControl.getInstace().showTips(appContext, "MAIN");
			if (AdTrafficControl.getInstace().isShowTips()) {
				adReadIcon.setVisibility(View.VISIBLE);
			} else {
				adReadIcon.setVisibility(View.GONE);
			}

			String adIconPath = VsCommunityKeySharedPreferences.get(appContext, "xvideoshoweditor_maindefulticon");
			if (adIconPath.equals("")) {
				shuffleIcon.setImageResource(R.drawable.app_ad_icon);
			} else {
				Bitmap shuffleIconBitmap = AdTrafficControl.getInstace().getBitmapByPath(adIconPath);
				if (shuffleIconBitmap != null) {
					shuffleIcon.setImageBitmap(shuffleIconBitmap);
				} else {
					shuffleIcon.setImageResource(R.drawable.app_ad_icon);
				}
			}
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		Log.i("MainActivity", "=====>onPause");
		com.umeng.a.c.a(this);
		if (!App.isProEdition() && !App.localeName.equals("zh-CN")) {
			BannerDoubleClickAd.getInstace().onPause();
		}
		SystemRuntimeInfo.logMemoryInfo("MainActivity onPause after:");
	}

	@Override
	public void onStart() {
		super.onStart();
		Log.i("MainActivity", "=====>onStart");
		SystemRuntimeInfo.logMemoryInfo("MainActivity onStart after:");
	}

	@Override
	public void onStop() {
		super.onStop();
		Log.i("MainActivity", "=====>onStop");
		SystemRuntimeInfo.logMemoryInfo("MainActivity onStop after:");
	}

	/**
	 * Marks ads as removed when the purchase query returns the remove-ads product id. Otherwise,
	 * if billing is ready, it starts a purchase check and repeats the query when the handler is
	 * called back. Runs from initViews before initAdViews, so a known purchase hides the ad
	 * container.
	 */
	private void checkBillingStatus() {
		// 检测计费服务是否可用
		if (!App.adRemoved && BillingManager.isAvailable()) {
			// 检测用户的购买信息
			String purchased = BillingManager.getInstance().queryPurchase(this, "android.xvideostdio.billing.wipeoffad");
			if (purchased.equals("android.xvideostdio.billing.wipeoffad")) {
				App.adRemoved = true;
			} else if (App.billingReady) {
				BillingManager.getInstance().checkPurchase(MainActivity.this, new Handler() {
					@Override
					public void handleMessage(Message inputMessage) {
						super.handleMessage(inputMessage);
						String purchased = BillingManager.getInstance().queryPurchase(MainActivity.this,
								"android.xvideostdio.billing.wipeoffad");
						if (purchased.equals("android.xvideostdio.billing.wipeoffad")) {
							App.adRemoved = true;
						}
					}
				}, 4);
			}
		}
	}

	/**
	 * Reports a pending failed export first: the type and up to five export_file_i entries,
	 * stopping at the first empty one, are sent as one event, and the flag is reset to idle. Log
	 * upload then depends on whether logs are ready and whether an export error was just reported.
	 */
	private void handleExportLogs() {
		boolean isAnalytics = false;
		final SharedPreferences pref = getSharedPreferences("export", Context.MODE_PRIVATE);
		String export_flag = pref.getString("export_flag", "idle");
		LogUtil.debug("LogcatHelper", "export_flag:" + export_flag);
		if (!export_flag.equalsIgnoreCase("idle")) {
			// send out error export information
			isAnalytics = true;
			HashMap<String, String> tmpHash = new HashMap<String, String>();
			tmpHash.put("export_type", pref.getString("export_type", "0"));
			// up to five error reports
			for (int i = 0; i < 5; i++) {
				String value = pref.getString("export_file_" + i, "");
				if (value.length() > 0) {
					tmpHash.put("export_file_" + i, value);
				} else {
					break;
				}
			}
			String label = tmpHash.toString();
			com.umeng.a.c.a(this, "EXPORT_VIDEO_ERROR", label);
			SharedPreferences.Editor mEditor = pref.edit();
			mEditor.putString("export_flag", "idle");
			mEditor.commit();
		}

		if (LogPathProvider.isLogReady(this)) {
			if (isAnalytics) {// upload export error logs
				if (App.shouldSendLog(this)) {
					// Receives worker progress: what 4 carries the zip path once zipping is done
					// and hands it on, and what 8 carries an uploaded file to delete. On beta
					// editions, what 8 also clears the log directory and uploads again, and
					// debuggable builds then get the tip dialog.
					logcatHandler = new Handler() {
						@Override
						public void handleMessage(Message msg) {
							super.handleMessage(msg);
							switch (msg.what) {
							case 4: // 日志压缩完成
								LogUtil.debug("LogcatHelper", "LogcatHelper.LOGCAT_PROGRESS_ZIP_END");
								if (msg.obj != null) {
									String zipPath = (String) msg.obj;
									LogPathProvider.notifyLogZipped(logcatHandler, zipPath);
								}
								break;
							case 8: // 日志上传完成
								LogUtil.debug("LogcatHelper", "LogcatHelper.LOGCAT_PROGRESS_UPLOAD_END");
								if (msg.obj != null) {
									FileUtil.deleteFile((String) msg.obj);
								}
								try {
									if (App.isBetaEdition()) {
										new Thread(new Runnable() {
											@Override
											public void run() {
												FileUtil.deleteFile(LogPathProvider.getLogDirPath(MainActivity.this));
												if (LogPathProvider.isLogReady(MainActivity.this)) {
													LogPathProvider.getLogUploader(MainActivity.this).upload();
												}
											}
										}).start();
									}
									if (LogPathProvider.isLogReady(MainActivity.this)) {
										if (Tools.isDebuggable(MainActivity.this)) {
											showDebugModeTip();
										}
									}
								} catch (Exception e) {
									e.printStackTrace();
								}
								break;
							default:
								break;
							}
						}
					};
					LogPathProvider.getLogUploader(this);
					final String debugLogPath = pref.getString("debug_log_path", null);
					final String preImagePath = pref.getString("export_pre_image_path", null);
					final String jniImagePath = pref.getString("export_jni_image_path", null);
					// FulklExport.saveExportInfo stores the count as text (PrefUtil.putString).
					final int bgMusicSize = Integer.parseInt(pref.getString("export_bg_music_size", "0"));

					// Without a debug log directory nothing is copied or zipped.
					if (debugLogPath != null) {
						Thread thread = new Thread(new Runnable() {
							@Override
							public void run() {
								// The worker sends 1 at start, 4 with the zip path on success and
								// 3 if zipping throws; the copies before zipping run regardless.
								if (logcatHandler != null) {
									logcatHandler.sendEmptyMessage(1);
								}
								// copy pre image to the save log dir
								if (preImagePath != null) {
									String base_name = FileUtil.getBaseName(preImagePath);
									FileUtil.copyFile(preImagePath, debugLogPath + "pre_" + base_name);
								}

								// copy jni image to the save log dir
								if (jniImagePath != null) {
									String base_name = FileUtil.getBaseName(jniImagePath);
									FileUtil.copyFile(jniImagePath, debugLogPath + "jni_" + base_name);
								}

								// copy bg music to log dir
								if (bgMusicSize > 0) {
									for (int i = 0; i < bgMusicSize; i++) {
										String bgMusicPath = pref.getString("export_bg_music_path_" + i, null);
										if (bgMusicPath != null) {
											String base_name = FileUtil.getBaseName(bgMusicPath);
											FileUtil.copyFile(bgMusicPath, debugLogPath + i + "_" + base_name);
										}
									}
								}
								// copy the fast trim file only on wifi
								String fastTrimPath = pref.getString("export_fast_trim_path", null);
								// The fast trim file is copied only on Wi-Fi, unlike the other
								// attachments.
								if (fastTrimPath != null) {
									if (DeviceUtil.isWifiConnected(MainActivity.this)) {
										String base_name = FileUtil.getBaseName(fastTrimPath);
										FileUtil.copyFile(fastTrimPath, debugLogPath + "fast_trim_" + base_name);
									}
								}

								// zip the path logs
								String zipPath = LogPathProvider.getZipPath(MainActivity.this);
								try {
									if (LogPathProvider.isPathValid(debugLogPath)) {
										FileMover.zipDirectory(debugLogPath, zipPath);
										if (logcatHandler != null) {
											Message message = new Message();
											message.what = 4;
											message.obj = zipPath;
											logcatHandler.sendMessage(message);
										}
									}
								} catch (Exception e) {
									e.printStackTrace();
									if (logcatHandler != null) {
										logcatHandler.sendEmptyMessage(3);
									}
								}
							}
						});
						thread.start();
					}
				} else {
					try {
						new Thread(new Runnable() {
							@Override
							public void run() {
								if (LogPathProvider.isLogReady(MainActivity.this)) {
									LogPathProvider.getLogUploader(MainActivity.this).upload();
								}
							}
						}).start();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			} else {
				try {
					new Thread(new Runnable() {
						@Override
						public void run() {
							FileUtil.deleteFile(LogPathProvider.getLogDirPath(MainActivity.this));
							if (LogPathProvider.isLogReady(MainActivity.this)) {
								LogPathProvider.getLogUploader(MainActivity.this).upload();
							}
						}
					}).start();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}

	}

	/**
	 * When ads are removed the container is hidden before its click listener is set, so it never
	 * reacts. Otherwise a click logs an event for tab 0 or 1 and passes to the ad controller.
	 */
	private void initAdViews() {
		adContainer = (RelativeLayout) findViewById(R.id.fr_app_ad_main);
		adReadIcon = (ImageView) findViewById(R.id.iv_ad_read_main);
		shuffleIcon = (ImageView) findViewById(R.id.iv_shuffle_icon_main);
		shuffleIcon.setImageResource(R.drawable.app_ad_icon);

		if (App.adRemoved) {
			adContainer.setVisibility(View.GONE);
			return;
		}

		adContainer.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (currentTab == 0) {
					com.umeng.a.c.a(appContext, "MAINPAGE_HOME_CLICK_SHUFFLE_ICON");
				} else if (currentTab == 1) {
					com.umeng.a.c.a(appContext, "MAINPAGE_INSPIRATION_CLICK_SHUFFLE_ICON");
				}
				AdTrafficControl.getInstace().onClickAd(appContext, "MAIN");
			}
		});
	}

	public void setActionBarTitle(String title) {
		titleView.setText(title);
	}

	/**
	 * Billing is checked first so initAdViews sees the current removal flag. Later steps need
	 * langCountry, which also sets App.localeName, and requestCode. The nav mode must be set
	 * before the indicator width is computed.
	 */
	private void initViews() {
		checkBillingStatus();

		// 广告图标加载部分
		initAdViews();

		titleView = (TextView) findViewById(R.id.actionbar_title);
		tabTitles = getResources().getStringArray(R.array.home_tab_title_new);

		settingButton = (RelativeLayout) findViewById(R.id.action_item_setting);
		settingRedDot = (ImageView) findViewById(R.id.iv_setting_read);
		helpButton = (RelativeLayout) findViewById(R.id.action_item_help);
		tabLayout = (LinearLayout) findViewById(R.id.main_tab_lay);
		navBar = (LinearLayout) findViewById(R.id.main_nav_bar);
		homeNavButton = (ImageButton) findViewById(R.id.main_nav_home);
		featuredNavButton = (ImageButton) findViewById(R.id.main_nav_featured);
		appStoreButton = (ImageButton) findViewById(R.id.main_nav_appstore);
		View.OnClickListener tabOnClickListener = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				int position = 0;
				ImageButton btn = (ImageButton) v;
				// The pressed button becomes the only selected one before the tab switch, and
				// currentTab is updated for the ad click handler.
				updateNavSelection(btn);
				switch (v.getId()) {
				case R.id.main_nav_home:
					currentTab = 0;
					position = 0;
					break;
				case R.id.main_nav_featured:
					currentTab = 1;
					position = 1;
					break;

				case R.id.main_nav_appstore:
					currentTab = 2;
					position = 2;
					break;

				}

				selectTab(position);
			}
		};

		homeNavButton.setOnClickListener(tabOnClickListener);
		featuredNavButton.setOnClickListener(tabOnClickListener);
		appStoreButton.setOnClickListener(tabOnClickListener);
		indicatorView = (ImageView) findViewById(R.id.main_nav_indicator);
		// On tablets the nav bar is 1.1 times and the indicator 1.5 times its layout height,
		// truncated to whole pixels.
		if (DeviceUtil.isTablet(this)) {
			LinearLayout.LayoutParams navlp = (LinearLayout.LayoutParams) navBar.getLayoutParams();
			navlp.height = (int) (navlp.height * 1.1f);
			navBar.setLayoutParams(navlp);
			LinearLayout.LayoutParams ndlp = (LinearLayout.LayoutParams) indicatorView.getLayoutParams();
			ndlp.height = (int) (ndlp.height * 1.5f);
			indicatorView.setLayoutParams(ndlp);
		}
		viewPager = (MyViewPager) findViewById(R.id.viewPager);

		langCountry = DeviceUtil.getLocaleString(appContext);
		LogUtil.debug("langCountry", langCountry);
		App.localeName = langCountry;
		// An early highlight of featured for request code 1; the start-tab step below applies it
		// again.
		if (requestCode == 1 && !langCountry.equals("zh-CN")) {
			updateNavSelection(featuredNavButton);
		}

		settingButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				com.umeng.a.c.a(appContext, "MAINACTIVITY_CLICK_SETTING");// 设置界面
				ActivityLauncher.startSettings(appContext);
				// Opening settings clears the update red dot and records, in PrefUtil, the stored
				// version_code as already notified.
				if (settingRedDot.getVisibility() == View.VISIBLE) {
					settingRedDot.setVisibility(View.GONE);
					SharedPreferences sp = appContext.getSharedPreferences("update_info", Context.MODE_PRIVATE);
					int version_code = sp.getInt("version_code", 0);
					PrefUtil.setUpdateNotified(appContext, version_code, false);
				}
			}
		});

		if (App.isProEdition() || App.isCustomEdition()) {
			helpButton.setVisibility(View.GONE);
		}

		helpButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				com.umeng.a.c.a(appContext, "MAINACTIVITY_CLICK_PRO");
				if ("zh-CN".equals(App.localeName)) {
					showProDialog();
				} else {
					showProDialog();
				}
				MainActivity.this.overridePendingTransition(R.anim.anim_scale_alpha_in, R.anim.anim_alpha_out);
			}
		});

		if (langCountry.equals("zh-CN")) {
			featuredNavButton.setVisibility(View.GONE);
			tabLayout.setVisibility(View.GONE);
			setNavMode(1);
		} else {
			featuredNavButton.setVisibility(View.VISIBLE);
			tabLayout.setVisibility(View.VISIBLE);
			setNavMode(2);
		}

		// The pro edition repeats the locale choice and, with two tabs, keeps one page on each
		// side of the current page in memory.
		if (App.isProEdition()) {
			if (langCountry.equals("zh-CN")) {
				tabLayout.setVisibility(View.GONE);
				setNavMode(1);
			} else {
				tabLayout.setVisibility(View.VISIBLE);
				viewPager.setOffscreenPageLimit(1);
				setNavMode(2);
			}
		}

		int metricsWidth = (int) Tools.getScreenMetrics(this)[0];

		// Each tab's width less an inset on both sides; for example, 1080 px across two tabs with
		// a 20 px margin gives 540 - 40 = 500 px.
		int indicatorWidth = (metricsWidth / getNavMode()) - indicatorMargin * 2;
		indicatorParams = (ViewGroup.MarginLayoutParams) indicatorView.getLayoutParams();
		indicatorParams.width = indicatorWidth;
		viewPager.setAdapter(new TabPagerAdapter(getSupportFragmentManager()));
		// Request code 0 starts on home. Code 1 starts on featured outside zh-CN and offsets the
		// indicator by one tab width; any other code leaves the pager as the adapter sets it.
		if (requestCode == 0) {
			viewPager.setCurrentItem(0);
			setActionBarTitle(tabTitles[0]);
			selectTab(0);
			updateNavSelection(homeNavButton);
		} else if (requestCode == 1 && !langCountry.equals("zh-CN")) {
			viewPager.setCurrentItem(1);
			setActionBarTitle(tabTitles[1]);
			updateNavSelection(featuredNavButton);
			selectTab(1);
			indicatorParams.leftMargin = indicatorWidth;
		}

		indicatorView.setLayoutParams(indicatorParams);
	}

	/**
	 * Clears all three nav buttons and selects the given one, so exactly one is selected
	 * afterwards.
	 */
	private void updateNavSelection(ImageButton btn) {
		homeNavButton.setSelected(false);
		featuredNavButton.setSelected(false);
		appStoreButton.setSelected(false);
		btn.setSelected(true);
	}

	/**
	 * Hands the pager the cached fragments; positions above the count are never asked for.
	 */
	class TabPagerAdapter extends FragmentStatePagerAdapter {

		public TabPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public int getCount() {
			// One page per tab shown in the nav bar (navMode): home, plus featured outside zh-CN.
			return getNavMode();
		}

		@Override
		public Fragment getItem(int position) {
			// Returns null for any position other than 0, 1 or 2.
			BaseFragment frag = null;
			if (position == 0) {
				if (homeFragment == null)
					homeFragment = new HomeItemFragment();
				frag = homeFragment;
			} else if (position == 2) {
				frag = getStoreFragment();
			} else if (position == 1) {
				frag = getFeatureFragment();
			}
			return frag;
		}
	}

	private BaseFragment getFeatureFragment() {
		if (featureFragment == null) {
			featureFragment = new RecommendVideosFragment();
		}
		return featureFragment;
	}

	private BaseFragment getStoreFragment() {
		if (storeFragment == null) {
			storeFragment = new AppWallFragment();
		}
		return storeFragment;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	public static Handler uiHandler;

	/**
	 * Replaces the static handler on each startup, so posts go to the most recent instance; what 0
	 * finishes the activity and any other message is ignored.
	 */
	public void initUiHandler() {
		// 设置Handler
		uiHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 0:
					finish();
					break;
				default:
					break;
				}
			}
		};
	}

	/**
	 * dimAmount runs from 0 (no dimming) to 1 (fully dark); downloadSo uses 0.7.
	 */
	public static void setDialogDim(Dialog dialog, float amount) {
		WindowManager.LayoutParams lay = dialog.getWindow().getAttributes();
		lay.dimAmount = amount;
		dialog.getWindow().setAttributes(lay);
	}

	/**
	 * A plain tip dialog whose OK button just dismisses it; it is shown from the log upload
	 * callback in debuggable builds.
	 */
	public void showDebugModeTip() {
		View view = ((LayoutInflater) appContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
				.inflate(R.layout.layout_debug_mode_tip, null);
		final Dialog dialog = new Dialog(appContext, R.style.Transparent);
		dialog.setContentView(view);
		((Button) dialog.findViewById(R.id.bt_dialog_ok)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.show();
	}

	/**
	 * Time of the last back press that showed the exit toast; 0 means none yet. Used for the
	 * two-second double-press exit.
	 */
	long lastBackPressTime;

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			DeviceUtil.getLocaleString(appContext);
			handleBackKey();
		}
		return false;
	}

	/**
	 * With no shuffle ad reply, or an exit choice other than 1, the app exits at once. With choice
	 * 1, a second press within 2000 ms exits when an exit ad was shown, or when the edition,
	 * locale, finishing state or ad removal rules ads out; otherwise an exit ad is shown if its
	 * platform has one loaded. If none is loaded, confirmExit runs; for example, presses 1500 ms
	 * apart exit and presses 2500 ms apart only show the toast again.
	 */
	private void handleBackKey() {
		ShuffleAdResponse mShuffleAdResponse = AdTrafficControl.getInstace().getmShuffleAdResponse();
		if (mShuffleAdResponse != null) {
			if (mShuffleAdResponse.getExitappChooseStatus() == 1) {
				if (adShownOnExit || App.isProEdition()
						|| DeviceUtil.getLocaleString(appContext).equals("zh-CN")
						|| this.isFinishing() || App.adRemoved) {
					if (lastBackPressTime > 0 && (System.currentTimeMillis() - lastBackPressTime) <= 2 * 1000) {
						App.getClipCache().clear();
						AdTrafficControl.getInstace().adClear();
						PrefUtil.setAppRunning(appContext, "false");
						RenderView.exitBackgroundRender();
						LogUtil.debug("MainActivity", "exitRender");
						System.exit(0);
					} else {
						lastBackPressTime = System.currentTimeMillis();
						ToastHelper.showToast(appContext.getResources().getString(R.string.app_exit_toast_tips),
								-1, 0);
					}
				} else {
					// The ad show time is recorded before trying the exit ad, even if no ad ends
					// up shown.
					AdTrafficControl.ad_show_time = System.currentTimeMillis();
					if (exitAdPlatform.equals("ADMOB") && BannerDoubleClickAd.getInstace().isLoadSuccess()) {
						BannerDoubleClickAd.getInstace().show(appContext);
					} else if (exitAdPlatform.equals("FACEBOOK")
							&& FacebookAdDoubleClickAd.getInstace().isLoadSuccess()) {
						FacebookAdDoubleClickAd.getInstace().show(appContext);
					} else {
						confirmExit();
					}
				}
			} else {
				exitApp();
			}
		} else {
			exitApp();
		}
	}

	/**
	 * Clears the clip cache and ads, marks the app as not running, stops background rendering and
	 * ends the process, so no lifecycle callbacks run after it.
	 */
	private void exitApp() {
		App.getClipCache().clear();
		AdTrafficControl.getInstace().adClear();
		PrefUtil.setAppRunning(appContext, "false");
		RenderView.exitBackgroundRender();
		LogUtil.debug("MainActivity", "exitRender");
		System.exit(0);
	}

	// 两秒内连续按返回键才退出
	private void confirmExit() {
		// The first press, or one more than 2000 ms after the last, only records the time and
		// shows the toast; a press within the window exits like exitApp.
		if (lastBackPressTime > 0 && (System.currentTimeMillis() - lastBackPressTime) <= 2 * 1000) {
			App.getClipCache().clear();
			AdTrafficControl.getInstace().adClear();
			PrefUtil.setAppRunning(appContext, "false");
			RenderView.exitBackgroundRender();
			LogUtil.debug("MainActivity", "exitRender");
			System.exit(0);
		} else {
			lastBackPressTime = System.currentTimeMillis();
			ToastHelper.showToast(appContext.getResources().getString(R.string.app_exit_toast_tips), -1, 0);
		}
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		LogUtil.debug("onWindowFocusChanged startTime", "" + System.currentTimeMillis());

		LogUtil.debug("onWindowFocusChanged endTime", "" + System.currentTimeMillis());
	}

	@Override
	public void finish() {
		super.finish();
		Log.i("MainActivity", "=====>finish");
	}

	@Override
	protected void onDestroy() {
		unregisterEventListeners();
		if (LogPathProvider.isLogReady(this)) {
			LogPathProvider.getLogUploader(this).stop();
		}
		AppSessionManager.endSession();
		if (BillingManager.isAvailable()) {
			BillingManager.getInstance().release();
		}
		if (languageReceiver != null && languageReceiverRegistered) {
			unregisterReceiver(languageReceiver);
			languageReceiverRegistered = false;
		}
		PrefUtil.setAppRunning(appContext, "false");
		LogUtil.debug("MainActivity", "onDestroy()");
		if (!App.isProEdition() && !App.localeName.equals("zh-CN")) {
			BannerDoubleClickAd.getInstace().onDestroy();
		}
		super.onDestroy();
	}

	public static MainActivity instance = null;

	/**
	 * Disconnects the scanner as soon as a scan finishes; it assumes the mediaScanner field was
	 * connected with this client.
	 */
	MediaScannerConnection.MediaScannerConnectionClient scannerClient = new MediaScannerConnection.MediaScannerConnectionClient() {
		@Override
		public void onScanCompleted(String path, Uri uri) {
			mediaScanner.disconnect();
			LogUtil.info("tag", "onScanCompleted");
		}

		@Override
		public void onMediaScannerConnected() {
			LogUtil.info("tag", "onMediaScannerConnected");
		}
	};

	// 监听语言切换广播
	private boolean languageReceiverRegistered = false;

	/**
	 * On a language change it finishes this instance and starts a new MainActivity with CLEAR_TOP,
	 * so the UI is rebuilt under the new locale.
	 */
	private BroadcastReceiver languageReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {

			Log.i("MainActivity", "SETTING_LANGUAGE_BROADER=====<<>>");
			finish();
			Intent mainIntent = new Intent();
			mainIntent.setClass(context, MainActivity.class);
			mainIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			context.startActivity(mainIntent);
		}
	};

	@Override
	public void onSaveInstanceState(Bundle outState) {
		LogUtil.debug("MainActivity", "onSaveInstanceState===>");
		super.onSaveInstanceState(outState);
		// Stored after super so onCreate can restore it from the bundle on recreation.
		outState.putBoolean("admobFlag", admobFlag);
	}

	private MainEventListener eventListener = new MainEventListener();

	/**
	 * Key 11 pages to the featured tab and highlights its button, but without selectTab the
	 * indicator and title do not move. Key 12 shows or hides the ad marker from the current tip
	 * state.
	 */
	private class MainEventListener implements MessageListener {
		@Override
		public void deliver(EventMessage message) {
			switch (message.getKey()) {
			case 11:
				viewPager.setCurrentItem(1);
				updateNavSelection(featuredNavButton);
				break;
			case 12:
				if (AdTrafficControl.getInstace().isShowTips()) {
					adReadIcon.setVisibility(View.VISIBLE);
				} else {
					adReadIcon.setVisibility(View.GONE);
				}
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Asks the launcher to add a shortcut to StarApp, without duplicates, using the app name and
	 * the icon for the current edition. The main edition, or an edition not listed, keeps the
	 * default icon.
	 */
	public void createShortcut() {

		Log.i("coder", "------createShortCut--------");
		Intent shortcut = new Intent("com.android.launcher.action.INSTALL_SHORTCUT");
		shortcut.putExtra("duplicate", false);

		// 快捷方式名称
		shortcut.putExtra(Intent.EXTRA_SHORTCUT_NAME, getString(R.string.app_name));
		Intent.ShortcutIconResource iconResource;
		int logo = R.drawable.ic_launcher;
		if (!App.isMainEdition()) {
			if (App.isBetaEdition()) {
				logo = R.drawable.ic_launcher_beta;
			} else if (App.isProEdition()) {
				logo = R.drawable.ic_launcher_pro;
			} else if (App.isLiteEdition()) {
				logo = R.drawable.ic_launcher_lite;
			}
		}
		iconResource = Intent.ShortcutIconResource.fromContext(getApplicationContext(), logo);
		shortcut.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, iconResource);

		Intent intent = new Intent(getApplicationContext(), StarApp.class);

		intent.setAction("android.intent.action.MAIN");
		intent.addCategory("android.intent.category.LAUNCHER");
		shortcut.putExtra(Intent.EXTRA_SHORTCUT_INTENT, intent);

		sendBroadcast(shortcut);
	}

	// 删除快捷方式
	public void removeShortcut() {

		// Sends the matching uninstall broadcast for the same name and StarApp launch intent, so
		// the launcher can match the old shortcut; any exception is only printed.
		try {
			Intent removeShortcutIntent = new Intent("com.android.launcher.action.UNINSTALL_SHORTCUT");

			String appName = getString(R.string.app_name);

			removeShortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_NAME, appName);
			Intent myIntent = new Intent();
			myIntent.setClass(getApplicationContext(), StarApp.class);
			myIntent.setAction("android.intent.action.MAIN");
			myIntent.addCategory("android.intent.category.LAUNCHER");
			removeShortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, myIntent);
			sendBroadcast(removeShortcutIntent);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// 引导 lite/beta 用户前往正式版
	public void showUnlockProDialog() {
		// Shows a non-cancelable confirm dialog with lite or beta text. OK logs an event and opens
		// the store details page, aimed at the store app's browser activity on the store channel;
		// cancel only closes it.
		String OkString = getString(R.string.lite_unlocker_pro_dialog_ok);
		String title = getString(R.string.lite_unlocker_pro_dialog_title);

		String betaTips = getString(R.string.beta_unlocker_pro_dialog_info);

		Dialog dialog = DialogUtil.showConfirmDialog(this, title,
				App.isLiteEdition() ? getString(R.string.lite_unlocker_pro_dialog_info_new) : betaTips,
				true, new View.OnClickListener() {
			@Override
			public void onClick(View v) {// ok
				if (App.isLiteEdition()) {
					com.umeng.a.c.a(appContext, "MAINACTIVITY_CLICK_LITE_TO_NORMALVERSION");
				} else {
					com.umeng.a.c.a(appContext, "MAINACTIVITY_CLICK_BETA_TO_NORMALVERSION");
				}
				Intent intent = new Intent();
				intent.setAction(Intent.ACTION_VIEW);
				if (App.isGooglePlayChannel()) {
					intent.setClassName("com.android.vending", "com.android.vending.AssetBrowserActivity");
				}
				intent.setData(Uri
						.parse("https://play.google.com/store/apps/details?id=com.example.videoeditor&referrer=utm_source%3Dlite%26utm_medium%3Dbanner%26utm_term%3Dlite%26utm_campaign%3Dlite%26anid%3Dadmob"));
				appContext.startActivity(intent);
			}
		}, new View.OnClickListener() {
			@Override
			public void onClick(View v) {// cancel
			}
		}, null);
		dialog.setCancelable(false);
		Button ok = (Button) dialog.findViewById(R.id.bt_dialog_ok);
		ok.setText(OkString);
		Button cancle = (Button) dialog.findViewById(R.id.bt_dialog_cancel);
		cancle.setTextColor(getResources().getColor(R.color.bt_dialog_cancel_color));
	}

	public void showProDialog() {

		// Shows the pro upgrade dialog. Its text adds the 1080p line only when the effects config
		// supports 1080p, and OK logs an event and opens the pro purchase with a referrer string.
		String plusTitle = getString(R.string.setting_purchase);
		String title = getString(R.string.app_pro_version);
		String pro_upgrade_info = getString(R.string.buy_pro_tip_content_new)
				+ (FxConfig.support1080p ? getString(R.string.buy_pro_tip_content_new_2) : "")
				+ getString(R.string.buy_pro_tip_content_new_water);

		Dialog dialog = DialogUtil.showConfirmDialog(this, title, pro_upgrade_info,
				true, false, new View.OnClickListener() {

					@Override
					public void onClick(View v) {// click ok button
						com.umeng.a.c.a(appContext, "MAINACTIVITY_CLICK_PRO_BUY");
						App.openProPurchase(appContext,
								"utm_source%3Dvideoshow%2520main%2520PRO%26utm_medium%3Dbanner%26utm_term%3Dvideoshowapp%2520pro%26utm_content%3Dvideoshowapp%2520for%2520videoshow%2520main%2520PRO%26utm_campaign%3Dvideoshowapp%2520pro");
					}
				}, null);
		Button buy = (Button) dialog.findViewById(R.id.bt_dialog_ok);
		buy.setText(plusTitle);

		Button no = (Button) dialog.findViewById(R.id.bt_dialog_cancel);
		no.setTextColor(getResources().getColor(R.color.bt_dialog_cancel_color));

	}

	/**
	 * For non-pro editions, shown only if PrefUtil allows it for this version code. The list has a
	 * pro features entry, then the changelog parsed from assets; the first file name is used and
	 * the second is tried when that one reads as empty. The first changelog entry gets appID -1
	 * and the changelog title so the adapter shows it as a header. The shown flag is then written
	 * for this version.
	 */
	private void showProInfoList() {
		if (!App.isProEdition()) {// app is not pro
			int version_code = DeviceUtil.getVersionCode(appContext);
			if (!PrefUtil.shouldShowProInfo(appContext, version_code)) {
				return;
			}
			ArrayList<AppInfo> infs = new ArrayList<AppInfo>();
			AppInfo item2 = new AppInfo();
			item2.info = getString(R.string.pro_function_dialog_content);
			String addStr = FxConfig.support1080p ? getString(R.string.buy_pro_tip_content_new_2) : "";
			item2.info += addStr;
			item2.info += getString(R.string.buy_pro_tip_content_new_water) + "\n";
			infs.add(item2);
			String filePathString = Tools.getChangelogFileName(appContext, false);
			LogUtil.debug("MainActivity", "filePath======" + filePathString);

			String contentString = Tools.readAssetText(appContext, filePathString);
			if ("".equals(contentString)) {
				filePathString = Tools.getChangelogFileName(appContext, true);
				contentString = Tools.readAssetText(appContext, filePathString);
			}

			ArrayList<AppInfo> infs_tmp = Tools.parseAppInfoList(contentString);
			infs_tmp.get(0).appID = -1;// set head textview feature
			infs_tmp.get(0).ImageUrl = getString(R.string.changelog_setting);
			infs.addAll(infs_tmp);

			LogUtil.debug("MainActivity", "infs======" + infs.size());
			InfoListAdapter mInfoListAdapter = new InfoListAdapter(appContext, infs);
			WidthAdjustDialog dlg = (WidthAdjustDialog) DialogUtil.showListDialog(appContext,
					getString(R.string.app_name) + " " + DeviceUtil.getVersionName(appContext), mInfoListAdapter, null);
			dlg.adjustWidthSplit(dlg, false);
			PrefUtil.setProInfoShown(appContext, version_code, false);

		}
	}
}
