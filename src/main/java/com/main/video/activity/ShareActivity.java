package com.main.video.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.media.MediaScannerConnection;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.provider.MediaStore;
import android.provider.MediaStore.Images;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.messenger.MessengerUtils;
import com.facebook.messenger.ShareToMessengerParams;
import com.main.video.App;
import com.main.video.VideoCreator;
import com.main.video.adapter.HlAdAdapter;
import com.main.video.ads.AppBannerTrafficControl;
import com.main.video.ads.GlispaAdBanner;
import com.main.video.ads.InterstitialAdUtil;
import com.main.video.bean.AdAppInfo;
import com.main.video.effect.FxManager;
import com.main.video.event.EventBus;
import com.main.video.event.EventMessage;
import com.main.video.event.MessageListener;
import com.main.video.image.ImageLoader;
import com.main.video.net.CameraVideoSaver;
import com.main.video.qzone.GuideController;
import com.main.video.service.FxBgExportService;
import com.main.video.tool.LogUtil;
import com.main.video.tool.PrefUtil;
import com.main.video.tool.ProgressWheel;
import com.main.video.tool.ShareGridDialog;
import com.main.video.tool.ShareTarget;
import com.main.video.tool.ShareTargetClickHandler;
import com.main.video.tool.ToastHelper;
import com.main.video.util.AppForegroundUtil;
import com.main.video.util.DeviceUtil;
import com.main.video.util.DialogUtil;
import com.main.video.util.FileUtil;
import com.main.video.tool.HorizontalListView;
import com.umeng.analytics.MobclickAgent;
import com.videoshow.editor.videoslide.R;
import com.vv.vs.Api.VSApiInterFace;

import renvitor.AdConfig;

import hl.productor.fxlib.FxConfig;
import hl.productor.fxlib.FxRenderer;
import hl.productor.fxlib.MediaPin;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.melvetor.danmaku.helper.SystemUtility;
import org.dradelor.videoeditor.database.MediaClip;
import org.dradelor.videoeditor.database.MediaDatabase;
import org.dradelor.videoeditor.database.SerializeEditData;
import org.dradelor.videoeditor.database.SoundEntity;
import org.dradelor.videoeditor.database.TextEntity;
import org.dradelor.videoeditor.database.VideoEditData;

public class ShareActivity extends BaseActivity implements
		VSApiInterFace {

	/** The app-wall channels this build can serve, as AppWallTrafficControl.initAdData names them. */
	public static final String[] supportedChannels = {"GLISPANEWAPI", "PINGSTART"};

	private boolean isClip1080p;
	private int glViewWidth;

	private int glViewHeight;
	private String videoLength;

	public static ShareActivity instance = null;

	private WindowManager.LayoutParams windowParams = new WindowManager.LayoutParams();
	static Dialog adDialog = null;
	private List<AdAppInfo> adApps = new ArrayList<AdAppInfo>();
	private List<AdAppInfo> adAppsAll = new ArrayList<AdAppInfo>();
	private HlAdAdapter adapter;
	private ImageLoader imageLoader = new ImageLoader(this);

	private HorizontalListView adListView;
	private LinearLayout bannerLayout;

	// strings of Ad channels
	public static final String[] allAdChannels = {
		"PINGSTART",
		"GLISPANEWAPI",
		"FACEBOOK"
	};

	public static final String[] glispaChannels = {
		"GLISPANEWAPI"
	};

	public static final String[] mobileCoreChannels = {
		"PINGSTART",
		"GLISPANEWAPI",
		"MOBILECORE"
	};

	public static final String[] pingstartFacebookChannels = {
		"PINGSTART",
		"FACEBOOK"
	};

	public static final String[] admobFacebookChannels = {
		"ADMOB",
		"FACEBOOK"
	};

	public static final String[] fallbackAdChannels = {
		"ADMOB",
		"FACEBOOK"
	};

	private boolean clickedShare = false;
	private int shareChannel = 0;// 分享频道
	private int exportQuality = 0;
	private boolean pendingOpenStudio = false;
	private int screenWidth;
	private int screenHeight;
	public static boolean enableAds = false;

	public static boolean hasMusic = false;

	Messenger messenger = null;

	private MessageListener messageListener = new MessageListener() {

		@Override
		public void deliver(EventMessage message) {
			LogUtil.info("myIMsgListener", "ok");
		}

	};

	private View qzoneTipView;
	private View rootView;
	private DisplayMetrics metrics;
	private WindowManager windowManager;
	private LinearLayout rootLayout;
	private RelativeLayout videoLayout;

	private ImageView videoFrame;
	private RelativeLayout backLayout;
	private TextView titleView;
	private MediaDatabase mediaDatabase;
	SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm");
	private TextView timeSizeView;
	private boolean qzoneTipShowing = false;
	private LinearLayout exportShareLayout;
	private Button saveToStudioButton;
	String videoPath;
	private Button previewButton;

	private ScrollView scrollView;
	private LinearLayout grid1Layout;
	private LinearLayout grid2Layout;
	private LinearLayout grid3Layout;

	private LinearLayout qzoneShareLayout;

	private FrameLayout weixinLayout;
	private FrameLayout youkuLayout;
	private FrameLayout qzoneLayout;
	private FrameLayout weiboLayout;
	private FrameLayout smsLayout;
	private FrameLayout emailLayout;
	private FrameLayout moreLayout;
	private FrameLayout moreCnLayout;

	private FrameLayout instagramLayout;
	private FrameLayout youtubeLayout;
	private FrameLayout messengerLayout;
	private FrameLayout facebookLayout;
	private FrameLayout whatsappLayout;
	private FrameLayout lineLayout;

	String instagramUrl = App.marketUrlPrefix
			+ "apps/details?id=com.instagram.android";
	String youtubeUrl = App.marketUrlPrefix
			+ "apps/details?id=com.google.android.youtube";
	String facebookUrl = App.marketUrlPrefix
			+ "apps/details?id=com.facebook.katana";
	String whatsappUrl = App.marketUrlPrefix
			+ "apps/details?id=com.whatsapp";
	String lineUrl = App.marketUrlPrefix
			+ "apps/details?id=jp.naver.line.android";
	String weixinUrl = "";
	String youkuUrl = "";
	String weiboUrl = "";
	// default share text to external user.
	String shareText = "#videoshowapp make by @videoshowapp";

	private PackageManager packageManager;

	private LayoutInflater inflater;
	private String language;
	private long lastClickTime; // time stamp for recording last click time

	Tools exportTask;

	private Context context;

	private Handler mainHandler = new Handler();
	private View footerView;
	private TextView footerMoreText;
	private ProgressWheel progressWheel;

	int sourceTag = 0;
	boolean isDraft = false;// 是否从草稿箱来

	int exportType = -1;

	private MediaScannerConnection mediaScanner = null;
	private File exportFile = null;
	private String exportFilePath = null;
	public static boolean backPressed = false;

	private String editorType = "";

	Dialog qualityDialog = null;
	boolean exportFlag = false;
	ResolveInfo pendingShareInfo = null;
	int pendingChannel = 0;

	/**
	 * Message 0 shows the pending interstitial at most once, because enableAds is cleared after
	 * use. It also closes any ad dialog still showing.
	 */
	public static Handler enableAdsHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				LogUtil.debug("ADS", "ShareActivity enableAds:" + enableAds);
				if (enableAds) {
					Context con = (Context) msg.obj;
					if (con != null) {
						MainActivity.initAdMode(con, 1);
					}
					enableAds = false;
				}

				if (adDialog != null && adDialog.isShowing()) {
					adDialog.cancel();
					adDialog = null;
				}

				break;

			default:
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		AdConfig.loadAndShowAds("on_share_activity",this);

		FxRenderer.exporting = false;
		getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);

		inflater = (LayoutInflater) this
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		footerView = inflater.inflate(R.layout.listview_footer, null);
		footerMoreText = (TextView) footerView
				.findViewById(R.id.listview_foot_more);
		progressWheel = (ProgressWheel) footerView
				.findViewById(R.id.progress_wheel);

		metrics = new DisplayMetrics();
		metrics = this.getResources().getDisplayMetrics();
		rootView = inflater.inflate(R.layout.share_activity, null);
		setContentView(rootView);

		mediaDatabase = (MediaDatabase) getIntent().getSerializableExtra(
				"serializableImgData");

		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		screenWidth = dm.widthPixels;
		screenHeight = dm.heightPixels;
		Intent intent = getIntent();
		glViewWidth = intent.getIntExtra("glViewWidth", screenWidth);
		glViewHeight = intent.getIntExtra("glViewHeight", screenHeight);
		videoLength = intent.getStringExtra("videoLength");
		sourceTag = intent.getIntExtra("tag", 1);

		shareChannel = intent.getIntExtra("shareChannel", 0);

		isClip1080p = intent.getBooleanExtra("isClip1080p", false);

		Tools.loadFfmpegLibrary();

		this.context = this;
		instance = this;

		FxBgExportService.encodeRunning = false;
		packageManager = this.getPackageManager();

		// A non-zero export state means an export started by an earlier ShareActivity is still
		// tracked. This screen closes at once, but only after instance and the encoder flag have
		// already been reset above.
		if (App.exportState != 0) {
			finish();
			return;
		}

		language = DeviceUtil.getLocaleString(context);
		String exportTypeExtra = getIntent().getStringExtra("exporttype");

		if (exportTypeExtra != null) {
			// "exporttype" must be a decimal integer string. Integer.valueOf throws
			// NumberFormatException on anything else.
			exportType = Integer.valueOf(exportTypeExtra);
		}

		editorType = getIntent().getStringExtra("editorType");
		if (editorType == null) {
			editorType = "";
		}

		initViews();
		processIntent();

		EventBus.getInstance().addListener(Integer.valueOf(10), messageListener);

		if (!(App.localeName.equals("zh-CN"))) {
			MobclickAgent.onEvent(context, "INTO_SHAREPAGE");
		}

	}

	private void onExportSuccess() {

		MobclickAgent.onEvent(this, "EXPORT_VIDEO_SUCCESS");
		MobclickAgent.onEvent(this, "EXPORT_VIDEO_SUCCESS_NEW_OPENGL");

		// The saver is created only for its side effects on the exported file. The reference
		// itself is not kept.
		CameraVideoSaver cameraVideoSaver = new CameraVideoSaver(context, new File(videoPath));

		MainActivity.isReady = true;
		App.getInstance().getDraftBoxHandler().deleteDraftBoxAfterExport();
		showRateDialog();

	}

	private void showRateDialog() {
		MobclickAgent.onEvent(context, "EXPORT_VIDEO_SUCCESS_SHOW5STAR_DIALOG");
		if (PrefUtil.canShowRatingDialog(this)) {
			Dialog dialog = DialogUtil
					.showConfirmDialog(this,
							getString(R.string.evaluate_title),
							getString(R.string.rate_please),
							true,
							new View.OnClickListener() {

								@Override
								public void onClick(View v) {

									MobclickAgent.onEvent(ShareActivity.this,
											"EXPORT_VIDEO_SUCCESS_SHOW5STAR_DIALOG_CANCEL");
									sendFeedbackEmail(
											getString(R.string.email_report_subject),
											DeviceUtil
													.buildDeviceReport(ShareActivity.this));
								}
							}, new View.OnClickListener() {

								@Override
								public void onClick(View v) {
									PrefUtil.setRatingState(ShareActivity.this, -1);
									MobclickAgent.onEvent(ShareActivity.this,
											"EXPORT_VIDEO_SUCCESS_SHOW5STAR_DIALOG_OK");
									Intent marketIntent = new Intent();
									marketIntent.setAction(Intent.ACTION_VIEW);
									if (language.equals("zh-CN")) {
										marketIntent.setData(Uri
												.parse("market://details?id="
														+ App.getInstance()
																.getApplicationContext()
																.getPackageName()));
									} else {
										if (App.isGooglePlayInstalled()) {
											marketIntent.setClassName("com.android.vending", "com.android.vending.AssetBrowserActivity");
											marketIntent.setData(Uri
													.parse(App.storeUrl));
										} else {
											marketIntent.setData(Uri
													.parse("market://details?id="
															+ App.getInstance()
																	.getApplicationContext()
																	.getPackageName()));
										}
									}
									// When no activity can handle the chosen store link, the
									// intent falls back to App.storeUrl.
									if(marketIntent.resolveActivity(getPackageManager())== null){
										marketIntent.setData(Uri.parse(App.storeUrl));
									}
									startActivity(marketIntent);
								}
							});
			((Button) dialog.findViewById(R.id.bt_dialog_ok))
					.setText(R.string.dialog_evaluate_feedback);
			((Button) dialog.findViewById(R.id.bt_dialog_cancel))
					.setText(R.string.dialog_evaluate_ok);
			dialog.show();
		}
	}

	/**
	 * Channel codes used across this class: 1 studio, 2 WeChat, 3 Youku, 4 Weibo, 5 Instagram, 6
	 * YouTube, 7 an app picked from the list, 8 LINE, 9 WhatsApp, 10 SMS, 11 Facebook, 12 Qzone,
	 * 13 email, 14 Messenger. Codes 3 to 7 and 11 read info, so those callers must pass a non-null
	 * ResolveInfo.
	 */
	private void shareExportedVideo(final int channel,
			final SerializeEditData editData, final ResolveInfo info) {
		final LinearLayout ln_share_ex = (LinearLayout) this
				.findViewById(R.id.ln_share_ex);
		// An exportType of -1 means the intent carried no "exporttype". In that case no export
		// runs and the export/share panel is hidden.
		if (exportType != -1) {
			mainHandler.post(new Runnable() {
				@Override
				public void run() {
					exportTask = new Tools(ShareActivity.this, exportType,
							null, editData, editorType);
					if (exportTask.exporting) {
						exportTask.showExportDialog(ShareActivity.this);
					} else {
						ToastHelper.showToast(context.getResources().getString(
								R.string.export_output_faild), -1, 1);
						ShareActivity.this.finish();
					}
					exportTask.setListener(new Tools.ExportListener() {
						@Override
						public void onExportDone(String filePath,
								MediaDatabase mediaDatabase) {

							MobclickAgent.onEvent(ShareActivity.this,
									"EXPORT_VIDEO_SUCCESS");
							MobclickAgent.onEvent(ShareActivity.this,
									"EXPORT_VIDEO_SUCCESS_NEW_NORMAL");

							if (EditAc.instance != null) {
								EditAc.instance.finish();
								EditAc.instance = null;
							}
							videoPath = filePath;
							showExportInfo();

							CameraVideoSaver cameraVideoSaver = new CameraVideoSaver(context, new File(videoPath));

							MainActivity.isReady = true;
							MyStudioActivity.needRestart = true;
							if (MyStudioActivity.instance != null) {
								MyStudioActivity.instance.finish();

							}

							// Makes onResume open the studio and finish, once the user comes back
							// from the target app after sharing.
							pendingOpenStudio = true;

							VideoCreator.outputFilePath = null;
							// Qzone and the studio channel do not share directly. They open the
							// studio at once with the exported path and close this screen.
							if (channel == 12) {
								if (MyStudioActivity.instance != null) {
									MyStudioActivity.instance.finish();
								}
								Intent studioIntent = new Intent();
								studioIntent.setClass(context,
										MyStudioActivity.class);
								studioIntent.putExtra("shareChannel", channel);
								studioIntent.putExtra("export2share", true);
								studioIntent.putExtra("trimOrCompress", true);
								studioIntent.putExtra("path", videoPath);
								context.startActivity(studioIntent);
								((Activity) context).finish();
							} else if (channel == 1) {
								if (MyStudioActivity.instance != null) {
									MyStudioActivity.instance.finish();
								}
								Intent studioIntent = new Intent();
								studioIntent.setClass(context,
										MyStudioActivity.class);
								studioIntent.putExtra("shareChannel", channel);
								studioIntent.putExtra("export2share", true);
								studioIntent.putExtra("trimOrCompress", true);
								studioIntent.putExtra("path", videoPath);
								context.startActivity(studioIntent);
								((Activity) context).finish();
							} else if (channel == 2) { // 如果是微信分享
								if (videoPath != null) {
									Intent wechatIntent = new Intent();
									wechatIntent
											.setComponent(new ComponentName(
													"com.tencent.mm",
													"com.tencent.mm.ui.tools.ShareImgUI"));
									wechatIntent
											.setAction(Intent.ACTION_SEND);
									wechatIntent.setType("video/*");
									File file = new File(videoPath);
									if (file != null && file.exists()
											&& file.isFile()) {
										wechatIntent.setType("video/*");
										wechatIntent
												.putExtra(Intent.EXTRA_STREAM,
														Uri.fromFile(file));
										startActivity(wechatIntent);
									}
								}
							} else if (channel == 3) {
								if (videoPath != null) {
									ComponentName componetName = new ComponentName(
											info.activityInfo.applicationInfo.packageName,
											info.activityInfo.name);
									Intent shareIntent = new Intent(
											Intent.ACTION_SEND);
									shareIntent.setType("video/*");
									shareIntent
											.setComponent(componetName);
									File file = new File(videoPath);
									if (file != null && file.exists()
											&& file.isFile()) {
										shareIntent.setType("video/*");
										shareIntent.putExtra(
												Intent.EXTRA_STREAM,
												Uri.fromFile(file));
										startActivity(shareIntent);
									}
								}
							} else if (channel == 4) {
								if (videoPath != null) {
									Intent shareWeiboIntent = new Intent();
									ComponentName componetName = new ComponentName(
											info.activityInfo.applicationInfo.packageName,
											info.activityInfo.name);
									shareWeiboIntent
											.setComponent(componetName);
									shareWeiboIntent
											.setAction(Intent.ACTION_SEND);
									shareWeiboIntent.setType("video/*");
									File file = new File(videoPath);
									if (file != null && file.exists()
											&& file.isFile()) {
										shareWeiboIntent.setType("video/*");
										shareWeiboIntent.putExtra(
												Intent.EXTRA_STREAM,
												Uri.fromFile(file));
										startActivity(shareWeiboIntent);
									}
								}
							} else if (channel == 5) {
								if (videoPath != null) {
									// A file Uri with its scheme, as the other channels send.
									Uri uri = Uri.fromFile(new File(videoPath));
									ComponentName componetName = new ComponentName(
											info.activityInfo.applicationInfo.packageName,
											info.activityInfo.name);
									Intent instaIntent = new Intent(
											Intent.ACTION_SEND);
									instaIntent.setType("video/*");
									instaIntent
											.setComponent(componetName);
									instaIntent.putExtra(
											android.content.Intent.EXTRA_TITLE,
											"Title");
									instaIntent.putExtra(
											android.content.Intent.EXTRA_SUBJECT,
											"Subject");
									instaIntent.putExtra(
											android.content.Intent.EXTRA_TEXT,
											shareText);
									instaIntent
											.putExtra(Intent.EXTRA_STREAM, uri);
									startActivity(instaIntent);
								}
							} else if (channel == 6) {
								// YouTube is given a media-store content Uri instead of a file
								// Uri. The row is inserted with the file path as its "_data"
								// column. DATE_ADDED is in seconds, for example 1700000000123 ms
								// gives 1700000000.
								ContentValues videoContentValues = new ContentValues(
										4);
								videoContentValues
										.put(Images.Media.DATE_ADDED,
												(long) (System
														.currentTimeMillis() / 1000));
								videoContentValues.put(Images.Media.MIME_TYPE,
										"video/mp4");
								LogUtil.debug("cxs", "share path = " + videoPath);
								videoContentValues
										.put("_data",
												videoPath);
								Uri videoUri = context
										.getContentResolver()
										.insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
												videoContentValues);

								// If the insert gives no Uri, the existing row for the same path
								// is looked up. The share is abandoned with a toast only when
								// neither step yields a Uri.
								if (videoUri == null) {
									String videoUriStr = queryVideoUri(context,
											videoPath);
									if (videoUriStr == null) {
										ToastHelper
												.showToast(context
														.getResources()
														.getString(R.string.share_info_error),
														-1, 1);
										MobclickAgent.onEvent(context,
												"SHARE_VIA_YOUTUBE_FAIL");
										return;
									}
									videoUri = Uri.parse(videoUriStr);

								}

								ComponentName componetName = new ComponentName(
										info.activityInfo.applicationInfo.packageName,
										info.activityInfo.name);
								Intent youtubeIntent = new Intent(
										Intent.ACTION_SEND);
								youtubeIntent.setType("video/*");
								youtubeIntent.setComponent(componetName);
								youtubeIntent
										.putExtra(
												android.content.Intent.EXTRA_TITLE,
												"Title");
								youtubeIntent
										.putExtra(
												android.content.Intent.EXTRA_SUBJECT,
												"Subject");
								youtubeIntent.putExtra(
										android.content.Intent.EXTRA_TEXT,
										shareText);
								youtubeIntent.putExtra(Intent.EXTRA_STREAM,
										videoUri);
								startActivity(youtubeIntent);
							} else if (channel == 8) {
								// A file Uri with its scheme, as the other channels send.
								Uri fileUri = Uri.fromFile(new File(videoPath));
								ComponentName componetName = new ComponentName(
										"jp.naver.line.android",
										"jp.naver.line.android.activity.selectchat.SelectChatActivity");
								Intent lineIntent = new Intent(
										Intent.ACTION_SEND);
								lineIntent.setType("video/*");
								lineIntent.setComponent(componetName);
								lineIntent
										.putExtra(
												android.content.Intent.EXTRA_TITLE,
												"Title");
								lineIntent
										.putExtra(
												android.content.Intent.EXTRA_SUBJECT,
												"Subject");
								lineIntent.putExtra(
										android.content.Intent.EXTRA_TEXT,
										shareText);
								lineIntent.putExtra(Intent.EXTRA_STREAM, fileUri);
								startActivity(lineIntent);
							} else if (channel == 9) {
								// A file Uri with its scheme, as the other channels send.
								Uri fileUri = Uri.fromFile(new File(videoPath));
								ComponentName componetName = new ComponentName(
										"com.whatsapp",
										"com.whatsapp.ContactPicker");
								Intent whatsAppIntent = new Intent(
										Intent.ACTION_SEND);
								whatsAppIntent.setType("video/*");
								whatsAppIntent.setComponent(componetName);
								whatsAppIntent
										.putExtra(
												android.content.Intent.EXTRA_TITLE,
												"Title");
								whatsAppIntent
										.putExtra(
												android.content.Intent.EXTRA_SUBJECT,
												"Subject");
								whatsAppIntent.putExtra(
										android.content.Intent.EXTRA_TEXT,
										shareText);
								whatsAppIntent.putExtra(Intent.EXTRA_STREAM,
										fileUri);
								startActivity(whatsAppIntent);
							} else if (channel == 10) {
								File file = new File(videoPath);
								Intent sendIntent = new Intent(
										Intent.ACTION_SEND,
										Uri.parse("smsto:"));
								sendIntent.putExtra("subject", file.getName());
								sendIntent.setType("video/*");
								sendIntent.putExtra("body",
										context.getResources()
												.getString(
														R.string.send_to_friend_sms));
								sendIntent.putExtra(Intent.EXTRA_STREAM,
										Uri.fromFile(file));
								startActivity(sendIntent);
							} else if (channel == 11) {
								Uri uri = Uri.fromFile(new File(videoPath));
								ComponentName componetName = new ComponentName(
										info.activityInfo.applicationInfo.packageName,
										info.activityInfo.name);
								Intent fbIntent = new Intent(Intent.ACTION_SEND);
								fbIntent.setType("video/*");
								fbIntent.setComponent(componetName);
								fbIntent.putExtra(
										android.content.Intent.EXTRA_TEXT,
										shareText);
								fbIntent.putExtra(Intent.EXTRA_STREAM, uri);
								startActivity(fbIntent);
							} else if (channel == 14) {
								shareToMessenger();
							} else if (channel == 13) {
								File file = new File(videoPath);
								Intent sendIntent = new Intent(Intent.ACTION_SEND);
								sendIntent.putExtra("subject", file.getName());
								sendIntent.setType("video/*");
								sendIntent.putExtra("body",
										context.getResources()
												.getString(
														R.string.send_to_friend_sms));
								sendIntent.putExtra(Intent.EXTRA_STREAM,
										Uri.fromFile(file));
								startActivity(sendIntent);
							} else if (channel == 7) {
								Uri uri = Uri.fromFile(new File(videoPath));
								if (!info.activityInfo.packageName
										.equals("com.google.android.youtube")) {
									LogUtil.info(
											"shareDefault",
											"packageName"
													+ info.activityInfo.packageName
													+ "name"
													+ info.activityInfo.name);
									final Intent shareIntent = new Intent(
											Intent.ACTION_SEND);
									shareIntent.setType("video/*");
									shareIntent.putExtra(Intent.EXTRA_STREAM,
											uri);
									shareIntent.putExtra(
											android.content.Intent.EXTRA_TEXT,
											shareText);
									shareIntent
											.setComponent(new ComponentName(
													info.activityInfo.packageName,
													info.activityInfo.name));
									startActivity(shareIntent);
								} else {

									ContentValues videoContentValues = new ContentValues(
											4);
									videoContentValues
											.put(Images.Media.DATE_ADDED,
													(long) (System
															.currentTimeMillis() / 1000));
									videoContentValues.put(Images.Media.MIME_TYPE,
											"video/mp4");
									LogUtil.debug("cxs", "share path = " + videoPath);
									videoContentValues
											.put("_data",
													videoPath);
									Uri videoUri = context
											.getContentResolver()
											.insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
													videoContentValues);

									if (videoUri == null) {
										String videoUriStr = queryVideoUri(context,
												videoPath);
										if (videoUriStr == null) {
											ToastHelper
													.showToast(context
															.getResources()
															.getString(R.string.share_info_error),
															-1, 1);
											MobclickAgent.onEvent(context,
													"SHARE_VIA_YOUTUBE_FAIL");
											return;
										}
										videoUri = Uri.parse(videoUriStr);

									}

									ComponentName componetName = new ComponentName(
											info.activityInfo.applicationInfo.packageName,
											info.activityInfo.name);
									Intent youtubeIntent = new Intent(
											Intent.ACTION_SEND);
									youtubeIntent.setType("video/*");
									youtubeIntent.setComponent(componetName);
									youtubeIntent
											.putExtra(
													android.content.Intent.EXTRA_TITLE,
													"Title");
									youtubeIntent
											.putExtra(
													android.content.Intent.EXTRA_SUBJECT,
													"Subject");
									youtubeIntent.putExtra(
											android.content.Intent.EXTRA_TEXT,
											shareText);
									youtubeIntent.putExtra(Intent.EXTRA_STREAM,
											videoUri);
									startActivity(youtubeIntent);
								}
							}
						}
					});
				}
			});
		} else {
			ln_share_ex.setVisibility(View.GONE);
		}
	}

	/**
	 * Exports the video, then shows its thumbnail and the rate dialog.
	 */
	protected void exportWithThumbnail() {
		final LinearLayout ln_share_ex = (LinearLayout) this
				.findViewById(R.id.ln_share_ex);
		if (exportType != -1) {
			mainHandler.post(new Runnable() {
				@Override
				public void run() {
					final SerializeEditData editData = (SerializeEditData) getIntent()
							.getSerializableExtra("date");
					exportTask = new Tools(ShareActivity.this, exportType,
							null, editData, editorType);
					if (exportTask.exporting) {
						exportTask.showExportDialog(ShareActivity.this);
					} else {
						ToastHelper.showToast(context.getResources().getString(
								R.string.export_output_faild), -1, 1);
						ShareActivity.this.finish();
					}
					exportTask.setListener(new Tools.ExportListener() {
						@Override
						public void onExportDone(String filePath,
								MediaDatabase mediaDatabase) {
							Bitmap bitmap = null;
							bitmap = ThumbnailUtils.createVideoThumbnail(
									filePath, 1);
							if (bitmap != null) {
								videoFrame.setImageBitmap(bitmap);
							}

							MobclickAgent.onEvent(ShareActivity.this,
									"EXPORT_VIDEO_SUCCESS");
							MobclickAgent.onEvent(ShareActivity.this,
									"EXPORT_VIDEO_SUCCESS_NEW_NORMAL");
							if (EditAc.instance != null) {
								EditAc.instance.finish();
								EditAc.instance = null;
							}
							videoPath = filePath;
							showExportInfo();

							CameraVideoSaver cameraVideoSaver = new CameraVideoSaver(context, new File(videoPath));

							MainActivity.isReady = true;
							// A finished project is marked complete unless it is a draft, and is
							// saved on a worker thread to keep database work off the UI thread.
							if (mediaDatabase != null) {
								if (!mediaDatabase.isDraft) {
									mediaDatabase.isComplete = true;
								}
								new Thread() {
									@Override
									public void run() {

										App.getInstance()
												.getDraftBoxHandler()
												.saveDraft(mediaDatabase, false);
									}
								}.start();

							}
							showRateDialog();
						}
					});
				}
			});
		} else {
			ln_share_ex.setVisibility(View.GONE);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		LogUtil.debug("VungleAdsUtil", "ShareActivity onResume is called");
		backPressed = false;

		MobclickAgent.onResume(this);
		// Set after an export-and-share finishes. Returning to this screen then rebuilds the
		// studio with the exported path and closes the share screen.
		if (pendingOpenStudio) {
			pendingOpenStudio = false;
			MyStudioActivity.needRestart = true;
			if (MyStudioActivity.instance != null) {
				MyStudioActivity.instance.finish();
			}
			Intent studioIntent = new Intent();
			studioIntent.setClass(context, MyStudioActivity.class);
			studioIntent.putExtra("shareChannel", shareChannel);
			studioIntent.putExtra("export2share", true);
			studioIntent.putExtra("path", videoPath);
			studioIntent.putExtra("trimOrCompress", true);
			context.startActivity(studioIntent);
			((Activity) context).finish();

			VideoCreator.outputFilePath = null;

		}

		// A quality dialog left open while away is dropped on return. The user has to click a
		// share target again to see it.
		if (qualityDialog != null && qualityDialog.isShowing()) {
			qualityDialog.dismiss();
			qualityDialog = null;
		}

	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onStop() {
		super.onStop();
		sendServiceMessage(0);
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		if (hasFocus) {
			sendServiceMessage(1);
		}
	}

	public void initViews() {
		backLayout = (RelativeLayout) rootView.findViewById(R.id.rl_back);
		backLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		rootView.findViewById(R.id.iv_back_arrow)
				.setVisibility(View.VISIBLE);
		rootView.findViewById(R.id.rl_next)
				.setVisibility(View.GONE);
		titleView = (TextView) rootView.findViewById(R.id.tv_title);
		titleView.setText(getResources().getText(R.string.share));

		timeSizeView = (TextView) findViewById(R.id.tv_video_time_size);

		exportShareLayout = (LinearLayout) this
				.findViewById(R.id.ln_share_ex);
		saveToStudioButton = (Button) this
				.findViewById(R.id.btn_save_to_my_studio);
		saveToStudioButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				MobclickAgent.onEvent(ShareActivity.this,
						"CLICK_SHARE_PAGE_SAVE_TO_MYSTUDIO");
				exportForChannel(1, null);
			}
		});
		scrollView = (ScrollView) this
				.findViewById(R.id.scroll_view_video_path);

		previewButton = (Button) this.findViewById(R.id.bt_share_pre);
		previewButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				clickedShare = true;
				Intent intent = new Intent(Intent.ACTION_VIEW);
				String mimeType;
				if (Tools.getMediaType(videoPath) == 0) {
					mimeType = "video/*";
				} else {
					mimeType = "audio/*";
				}
				intent.setDataAndType(Uri.parse("file://" + videoPath),
						mimeType);
				context.startActivity(intent);
			}
		});
		// Source tags 1 and 4 mean the video file already exists at videoPath. Those screens share
		// it directly and hide "save to studio". Every other tag exports first through
		// exportForChannel.
		if (1 == sourceTag || 4 == sourceTag) {
			saveToStudioButton.setVisibility(View.GONE);
			exportShareLayout.setVisibility(View.VISIBLE);
		} else {
			exportShareLayout.setVisibility(View.GONE);
			saveToStudioButton.setVisibility(View.VISIBLE);
		}

		bannerLayout = (LinearLayout) rootView
				.findViewById(R.id.ll_banner_app_ad_share);
		adListView = (HorizontalListView) rootView
				.findViewById(R.id.hl_app_ad_share);
		if ((AppBannerTrafficControl.getInstace().getAdData() != null) && (AppBannerTrafficControl.getInstace().getAdData().size() > 0)) {
			MobclickAgent.onEvent(context, "SHAREPAGE_SHOW_BANNER_APP_AD_SUCCESS");
			bannerLayout.setVisibility(View.VISIBLE);
			adapter = new HlAdAdapter(context);
			adListView.setAdapter(adapter);

			int appAdSize = AppBannerTrafficControl.getInstace().getAdData().size();
			// Four or fewer ads are all shown as they are. Only larger lists rotate four at a time
			// across visits.
			if (appAdSize > 4) {
				// A stored last index of 0 counts as the starting state. The first four ads (0 to
				// 3) are shown, and index 3 is remembered so the next visit continues after it.
				if (AppBannerTrafficControl.getInstace().getBannerAppLastIndex() == 0) {
					adApps.addAll(AppBannerTrafficControl.getInstace()
							.getAdData().subList(0, 4));
					AppBannerTrafficControl.getInstace().setBannerAppLastIndex(3);

				} else if (appAdSize >= AppBannerTrafficControl
						.getInstace().getBannerAppLastIndex() + 4 + 1) {
					int start = AppBannerTrafficControl.getInstace().getBannerAppLastIndex() + 1;
					adApps.addAll(AppBannerTrafficControl.getInstace()
							.getAdData().subList(start, start + 4));
					// Wrap-around case. With 10 ads and a stored last index of 7, this loop adds
					// ads 8 and 9. The shortage is then 4 - (10 - 1 - 7) = 2, so ads 0 and 1
					// follow and the stored index becomes 1. The strip always ends up with four
					// entries.
					AppBannerTrafficControl.getInstace().setBannerAppLastIndex(start + 3);
				} else {
					for (int i = AppBannerTrafficControl
							.getInstace()
							.getBannerAppLastIndex() + 1; i < appAdSize; i++) {
						adApps.add(AppBannerTrafficControl.getInstace().getAdData()
								.get(i));
					}
					int shortage = 4
							- (appAdSize - 1 - AppBannerTrafficControl.getInstace()
									.getBannerAppLastIndex());
					adApps.addAll(AppBannerTrafficControl.getInstace().getAdData()
							.subList(0, shortage));
					AppBannerTrafficControl.getInstace().setBannerAppLastIndex(
							shortage - 1);
				}

			} else {
				adApps.addAll(AppBannerTrafficControl.getInstace().getAdData());

			}

			// Impressions are reported for the shown ads only when the banner channel is
			// "GLISPANEWAPI".
			if (AppBannerTrafficControl.getInstace().channel
					.equals("GLISPANEWAPI")) {
				for (int i = 0; i < adApps.size(); i++) {
					GlispaAdBanner.callBackToGlispa(
							adApps.get(i).getImpression_glispa(), 0);
				}
			}

			adapter.setList3(adApps, true);

			adListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					AppBannerTrafficControl.getInstace().sendOnClickBanner(context, "SHARE");
					if (clickedShare) {
						MobclickAgent.onEvent(context,
								"SHAREPAGE_CLICK_BANNER_APP_AD_AFTER_SHARE");
					} else {
						MobclickAgent.onEvent(context,
								"SHAREPAGE_CLICK_BANNER_APP_AD");
					}

					// Only "GLISPANEWAPI" ads open a store page. "PINGSTART" entries only show a
					// loading toast.
					if (adApps.get(position).getChannel()
							.equals("GLISPANEWAPI")) {
						openAdApp(position);
					} else if (adApps.get(position).getChannel()
							.equals("PINGSTART")) {
						ToastHelper.showToast(R.string.loading);
					}
				}
			});
		} else {
			bannerLayout.setVisibility(View.GONE);
		}
		qzoneShareLayout = (LinearLayout) this
				.findViewById(R.id.ll_share_to_qqzone);
		grid1Layout = (LinearLayout) this.findViewById(R.id.share_to_grid1);
		grid2Layout = (LinearLayout) this.findViewById(R.id.share_to_grid2);
		grid3Layout = (LinearLayout) this.findViewById(R.id.share_to_grid3);

		weixinLayout = (FrameLayout) this.findViewById(R.id.to_weixin);
		weixinLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				clickedShare = true;
				ResolveInfo info;
				if ((info = findShareApp(context, "com.tencent.mm")) == null) {
					showShareUrlDialog(weixinUrl);
				} else {
					MobclickAgent.onEvent(ShareActivity.this, "SHARE_VIA_WEIXIN");
					if (1 == sourceTag || 4 == sourceTag) {
						if (videoPath != null) {
							Intent wechatIntent = new Intent();
							wechatIntent
									.setComponent(new ComponentName(
											"com.tencent.mm",
											"com.tencent.mm.ui.tools.ShareImgUI"));
							wechatIntent.setAction(Intent.ACTION_SEND);
							wechatIntent.setType("video/*");
							File file = new File(videoPath);
							if (file != null && file.exists()
									&& file.isFile()) {
								wechatIntent.setType("video/*");
								wechatIntent.putExtra(Intent.EXTRA_STREAM,
										Uri.fromFile(file));
								startActivity(wechatIntent);
							}
						}
					} else {
						exportForChannel(2, null);
					}
				}

			}
		});

		youkuLayout = (FrameLayout) this.findViewById(R.id.to_youku);
		youkuLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				clickedShare = true;
				ResolveInfo info;
				if ((info = findShareApp(context, "com.youku.phone")) == null) {
					showShareUrlDialog(youkuUrl);
				} else {
					MobclickAgent.onEvent(ShareActivity.this, "SHARE_VIA_YOUKU");
					if (1 == sourceTag || 4 == sourceTag) {
						if (videoPath != null) {
							ComponentName componetName = new ComponentName(
									info.activityInfo.applicationInfo.packageName,
									info.activityInfo.name);
							Intent shareIntent = new Intent(
									Intent.ACTION_SEND);
							shareIntent.setType("video/*");
							shareIntent.setComponent(componetName);
							File file = new File(videoPath);
							if (file != null && file.exists()
									&& file.isFile()) {
								shareIntent.setType("video/*");
								shareIntent.putExtra(Intent.EXTRA_STREAM,
										Uri.fromFile(file));
								startActivity(shareIntent);
							}
						}
					} else {
						exportForChannel(3, info);
					}
				}
			}
		});

		qzoneLayout = (FrameLayout) this.findViewById(R.id.to_qqzone);
		qzoneLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				clickedShare = true;
				if (1 == sourceTag || 4 == sourceTag) {
					shareToQzone();
				} else {
					exportForChannel(12, null);
				}
			}
		});

		weiboLayout = (FrameLayout) this.findViewById(R.id.to_weibo);
		weiboLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				clickedShare = true;
				ResolveInfo info;
				if ((info = findShareApp(context, "com.sina.weibo")) == null) {
					showShareUrlDialog(weiboUrl);
				} else {
					MobclickAgent.onEvent(ShareActivity.this, "SHARE_VIA_WEIBO");
					if (1 == sourceTag || 4 == sourceTag) {
						if (videoPath != null) {
							Intent shareWeiboIntent = new Intent();
							ComponentName componetName = new ComponentName(
									info.activityInfo.applicationInfo.packageName,
									info.activityInfo.name);
							shareWeiboIntent.setComponent(componetName);
							shareWeiboIntent.setAction(Intent.ACTION_SEND);
							shareWeiboIntent.setType("video/*");
							File file = new File(videoPath);
							if (file != null && file.exists()
									&& file.isFile()) {
								shareWeiboIntent.setType("video/*");
								shareWeiboIntent.putExtra(
										Intent.EXTRA_STREAM,
										Uri.fromFile(file));
								startActivity(shareWeiboIntent);
							}
						}
					} else {
						exportForChannel(4, info);
					}
				}
			}
		});

		instagramLayout = (FrameLayout) this.findViewById(R.id.to_instagram);
		instagramLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				clickedShare = true;
				ResolveInfo info;
				if ((info = findShareApp(context, "com.instagram.android")) == null) {
					showShareUrlDialog(instagramUrl);
				} else {
					MobclickAgent.onEvent(ShareActivity.this, "SHARE_VIA_INSTAGRAM");
					if (1 == sourceTag || 4 == sourceTag) {
						if (videoPath != null) {
							// A file Uri with its scheme, as the other channels send.
							Uri uri = Uri.fromFile(new File(videoPath));
							ComponentName componetName = new ComponentName(
									info.activityInfo.applicationInfo.packageName,
									info.activityInfo.name);
							Intent instaIntent = new Intent(
									Intent.ACTION_SEND);
							instaIntent.setType("video/*");
							instaIntent.setComponent(componetName);
							instaIntent.putExtra(
									android.content.Intent.EXTRA_TITLE,
									"Title");
							instaIntent.putExtra(
									android.content.Intent.EXTRA_SUBJECT,
									"Subject");
							instaIntent.putExtra(
									android.content.Intent.EXTRA_TEXT,
									shareText);
							instaIntent.putExtra(Intent.EXTRA_STREAM, uri);
							startActivity(instaIntent);
						}
					} else {
						exportForChannel(5, info);
					}
				}
			}
		});

		youtubeLayout = (FrameLayout) this.findViewById(R.id.to_youtube);
		youtubeLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				clickedShare = true;
				ResolveInfo info;
				if ((info = findShareApp(context,
						"com.google.android.youtube")) == null) {
					showShareUrlDialog(youtubeUrl);
				} else {
					MobclickAgent.onEvent(ShareActivity.this, "SHARE_VIA_YOUTUBE");
					if (1 == sourceTag || 4 == sourceTag) {
						ContentValues videoContentValues = new ContentValues(
								4);
						videoContentValues.put(Images.Media.DATE_ADDED,
								(long) (System.currentTimeMillis() / 1000));
						videoContentValues.put(Images.Media.MIME_TYPE,
								"video/mp4");
						LogUtil.debug("cxs", "share path = " + videoPath);
						videoContentValues.put("_data", videoPath);
						Uri videoUri = context.getContentResolver()
								.insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
										videoContentValues);

						if (videoUri == null) {
							String videoUriStr = queryVideoUri(context,
									videoPath);
							if (videoUriStr == null) {
								ToastHelper.showToast(context.getResources()
										.getString(
												R.string.share_info_error),
										-1, 1);
								MobclickAgent.onEvent(context,
										"SHARE_VIA_YOUTUBE_FAIL");
								return;
							}
							videoUri = Uri.parse(videoUriStr);
						}

						ComponentName componetName = new ComponentName(
								info.activityInfo.applicationInfo.packageName,
								info.activityInfo.name);
						Intent youtubeIntent = new Intent(
								Intent.ACTION_SEND);
						youtubeIntent.setType("video/*");
						youtubeIntent.setComponent(componetName);
						youtubeIntent.putExtra(
								android.content.Intent.EXTRA_TITLE,
								"Title");
						youtubeIntent.putExtra(
								android.content.Intent.EXTRA_SUBJECT,
								"Subject");
						youtubeIntent.putExtra(
								android.content.Intent.EXTRA_TEXT,
								shareText);
						youtubeIntent.putExtra(Intent.EXTRA_STREAM,
								videoUri);
						startActivity(youtubeIntent);
					} else {
						exportForChannel(6, info);
					}
				}
			}
		});

		messengerLayout = (FrameLayout) this
				.findViewById(R.id.to_facebook_messenger);
		messengerLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				clickedShare = true;
				MobclickAgent.onEvent(ShareActivity.this, "SHARE_VIA_FB_MESSENGER");
				if (1 == sourceTag || 4 == sourceTag) {
					shareToMessenger();
				} else {
					exportForChannel(14, null);
				}
			}
		});

		facebookLayout = (FrameLayout) this.findViewById(R.id.to_facebook);
		facebookLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				clickedShare = true;
				if (hasMusic && !PrefUtil.isFacebookTipShown(ShareActivity.this)) {
					// has music and user has not viewed the tip, so show
					// facebook copyright tip
					PrefUtil.setFacebookTipShown(ShareActivity.this, true);
					showFacebookDialog();
				} else {
					shareToFacebook();
				}
			}
		});

		moreLayout = (FrameLayout) this.findViewById(R.id.to_more);
		moreLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				MobclickAgent.onEvent(ShareActivity.this, "SHARE_VIA_OTHERS");
				List<ResolveInfo> list = queryShareApps();

				ArrayList<ShareTarget> targets = new ArrayList<ShareTarget>();
				Iterator<ResolveInfo> it = list.iterator();

				while (it.hasNext()) {
					ResolveInfo info = it.next();
					ShareTarget target = new ShareTarget();
					target.index = -1;
					// Icons and labels are loaded through the static instance, which onCreate sets
					// to this activity.
					target.icon = info.loadIcon(instance.packageManager);
					target.label = info.loadLabel(instance.packageManager);

					targets.add(target);
				}

				// Picked entries are resolved against the same list, so targets must stay in the
				// same order as list.
				ShareGridDialog gridDialog = new ShareGridDialog(instance,
						targets, new ShareTargetClickHandler(instance, list));

				gridDialog.show();
			}
		});

		moreCnLayout = (FrameLayout) this.findViewById(R.id.to_more_cn);
		moreCnLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				MobclickAgent.onEvent(ShareActivity.this, "SHARE_VIA_OTHERS");
				List<ResolveInfo> list = queryShareApps();

				ArrayList<ShareTarget> targets = new ArrayList<ShareTarget>();
				Iterator<ResolveInfo> it = list.iterator();

				while (it.hasNext()) {
					ResolveInfo info = it.next();
					ShareTarget target = new ShareTarget();
					target.index = -1;
					target.icon = info.loadIcon(instance.packageManager);
					target.label = info.loadLabel(instance.packageManager);

					targets.add(target);
				}

				ShareGridDialog gridDialog = new ShareGridDialog(instance,
						targets, new ShareTargetClickHandler(instance, list));

				gridDialog.show();
			}
		});

		lineLayout = (FrameLayout) this.findViewById(R.id.to_line);
		lineLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				clickedShare = true;
				ResolveInfo info;
				if ((info = findShareApp(context, "jp.naver.line.android")) == null) {
					showShareUrlDialog(lineUrl);
				} else {
					MobclickAgent.onEvent(ShareActivity.this, "SHARE_VIA_LINE");
					if (1 == sourceTag || 4 == sourceTag) {
						if (videoPath != null) {
							// A file Uri with its scheme, as the other channels send.
							Uri uri = Uri.fromFile(new File(videoPath));
							ComponentName componetName = new ComponentName(
									"jp.naver.line.android",
									"jp.naver.line.android.activity.selectchat.SelectChatActivity");
							Intent lineIntent = new Intent(
									Intent.ACTION_SEND);
							lineIntent.setType("video/*");
							lineIntent.setComponent(componetName);
							lineIntent.putExtra(
									android.content.Intent.EXTRA_TITLE,
									"Title");
							lineIntent.putExtra(
									android.content.Intent.EXTRA_SUBJECT,
									"Subject");
							lineIntent.putExtra(
									android.content.Intent.EXTRA_TEXT,
									shareText);
							lineIntent.putExtra(Intent.EXTRA_STREAM, uri);
							startActivity(lineIntent);
						}
					} else {
						exportForChannel(8, info);
					}
				}
			}
		});

		whatsappLayout = (FrameLayout) this.findViewById(R.id.to_whatApp);
		whatsappLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				clickedShare = true;
				if (findShareApp(context, "com.whatsapp") == null) {
					showShareUrlDialog(whatsappUrl);
				} else {
					MobclickAgent.onEvent(ShareActivity.this, "SHARE_VIA_WHATSAPP");
					if (1 == sourceTag || 4 == sourceTag) {
						if (videoPath != null) {
							// A file Uri with its scheme, as the other channels send.
							Uri uri = Uri.fromFile(new File(videoPath));
							ComponentName componetName = new ComponentName(
									"com.whatsapp",
									"com.whatsapp.ContactPicker");
							Intent whatsAppIntent = new Intent(
									Intent.ACTION_SEND);
							whatsAppIntent.setType("video/*");
							whatsAppIntent.setComponent(componetName);
							whatsAppIntent
									.putExtra(
											android.content.Intent.EXTRA_TITLE,
											"Title");
							whatsAppIntent
									.putExtra(
											android.content.Intent.EXTRA_SUBJECT,
											"Subject");
							whatsAppIntent
									.putExtra(android.content.Intent.EXTRA_TEXT,
											shareText);
							whatsAppIntent.putExtra(Intent.EXTRA_STREAM,
									uri);
							startActivity(whatsAppIntent);
						}
					} else {
						exportForChannel(9, null);
					}
				}
			}
		});

		smsLayout = (FrameLayout) this.findViewById(R.id.to_SMS);
		smsLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				clickedShare = true;
				MobclickAgent.onEvent(ShareActivity.this, "SHARE_VIA_SMS");
				if (1 == sourceTag || 4 == sourceTag) {
					if (videoPath != null) {
						File file = new File(videoPath);
						Intent intent = new Intent(Intent.ACTION_SEND,
								Uri.parse("smsto:"));
						intent.putExtra("subject", file.getName());
						intent.setType("video/*");
						intent.putExtra(
								"body",
								context.getResources().getString(
										R.string.send_to_friend_sms));
						intent.putExtra(Intent.EXTRA_STREAM,
								Uri.fromFile(file));
						startActivity(intent);
					}
				} else {
					exportForChannel(10, null);
				}
			}
		});

		emailLayout = (FrameLayout) this.findViewById(R.id.to_email);
		emailLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				clickedShare = true;
				MobclickAgent.onEvent(ShareActivity.this, "SHARE_VIA_EMAIL");
				if (1 == sourceTag || 4 == sourceTag) {
					if (videoPath != null) {
						File file = new File(videoPath);
						Intent intent = new Intent(Intent.ACTION_SEND);
						intent.putExtra("subject", file.getName());
						intent.setType("video/*");
						intent.putExtra(
								"body",
								context.getResources().getString(
										R.string.send_to_friend_sms));
						intent.putExtra(Intent.EXTRA_STREAM,
								Uri.fromFile(file));
						startActivity(intent);
					}
				} else {
					exportForChannel(13, null);
				}
			}
		});

		rootLayout = (LinearLayout) this
				.findViewById(R.id.share_video_root_lay);
		videoLayout = (RelativeLayout) this
				.findViewById(R.id.share_video_lay);
		videoFrame = (ImageView) this
				.findViewById(R.id.share_video_frame);
		float[] screenMetrics = Tools.getScreenMetrics(this);
		// The cast applies before the arithmetic. A width of 1080.0 gives 1080 * 5 / 7 = 771
		// pixels.
		int frameWidth = (int) screenMetrics[0] * 5 / 7;
		LinearLayout.LayoutParams videoInfoParam = new LinearLayout.LayoutParams(
				frameWidth, LinearLayout.LayoutParams.WRAP_CONTENT);
		videoInfoParam.gravity = Gravity.CENTER;
		videoInfoParam.topMargin = getResources().getDimensionPixelSize(
				R.dimen.share_act_margintop);
		LinearLayout.LayoutParams videoParam = new LinearLayout.LayoutParams(
				frameWidth, frameWidth);
		videoParam.gravity = Gravity.CENTER;
	}

	private void shareToMessenger() {
		Uri uri = Uri.parse("file://" + videoPath);
		ShareToMessengerParams shareToMessengerParams = ShareToMessengerParams
				.newBuilder(uri, "video/mp4")
				.setMetaData("{ \"video\" : \"video\" }").build();
		// Request code 1 identifies this Messenger share.
		MessengerUtils.shareToMessenger(instance, 1, shareToMessengerParams);
	}

	private void exportTrimVideo(int channel, ResolveInfo info) {
		// The trim parameters come only from "trim_bundle", which must be present. Missing int
		// keys read as 0, so a missing start or end time becomes 0 ms.
		Bundle b = getIntent().getBundleExtra("trim_bundle");
		int editType = b.getInt("editType");
		ArrayList<String> inputPathList = b.getStringArrayList("inputPathList");
		String outputPath = b.getString("outputPath");
		String outputPath2 = b.getString("outputPath2");
		int startTime = b.getInt("startTime");
		int endTime = b.getInt("endTime");
		int compressWidth = b.getInt("compressWidth");

		int compressHeight = b.getInt("compressHeight");
		SerializeEditData editData = Tools.buildExportData(this, editType,
				inputPathList, outputPath, outputPath2, startTime, endTime,
				compressWidth, compressHeight, 0);

		shareExportedVideo(channel, editData, info);
	}

	/**
	 * The click is reported before the store opens. The Play Store app is targeted only when it is
	 * installed.
	 */
	private void openAdApp(int position) {
		GlispaAdBanner.callBackToGlispa(adApps.get(position).getClick_glispa(), 1);
		GlispaAdBanner.imitateClickAd(adApps.get(position).getDownUrl());
		Intent storeIntent = new Intent();
		storeIntent.setAction(Intent.ACTION_VIEW);
		if (App.isGooglePlayInstalled()) {
			storeIntent.setClassName("com.android.vending", "com.android.vending.AssetBrowserActivity");
		}
		storeIntent.setData(Uri
				.parse("https://play.google.com/store/apps/details?id="
						+ adApps.get(position).getPkgName()));
		context.startActivity(storeIntent);
	}

	private void processIntent() {
		videoPath = getIntent().getStringExtra("path");
		LogUtil.debug(null, "视频路径--->" + videoPath);

		isDraft = getIntent().getBooleanExtra("isDraft", false);

		// Interstitials are enabled only when the intent asks for them and an ad is already loaded
		// at this point.
		boolean enableInterstitialAds = getIntent().getBooleanExtra("enableads", false);
		if (enableInterstitialAds) {
			InterstitialAdUtil.getInstance(context);
			if (InterstitialAdUtil.isLoaded()) {
				enableAds = true;
			} else {
				enableAds = false;
			}
		} else {
			enableAds = false;
		}

		Boolean trimOnlyAudio = getIntent().getBooleanExtra("trimOnlyAudio",
				false);
		// Export types 0, and 1 when only audio is trimmed, are run on this screen. Setting
		// exportState to 1 makes any new ShareActivity close itself until the state is reset.
		if (((exportType == 0) || ((exportType == 1) && (trimOnlyAudio))) == true) {
			exportWithThumbnail();
			App.exportState = 1;
		} else if ((exportType == 3) || (exportType == 2)
				|| (exportType == 4)) {
			boolean export2Share = getIntent().getBooleanExtra("export2share",
					false);
			showExportInfo();

			if (export2Share) {
				try {
					onExportSuccess();
					reportOutputEvents();

					new Thread(new Runnable() {
						
						@Override
						public void run() {
							MediaPin.releasePlayer();
						}
					}).start();
					
					
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		}

		if (language.equals("zh-CN")) {
			grid1Layout.setVisibility(View.GONE);
			grid2Layout.setVisibility(View.GONE);
			grid3Layout.setVisibility(View.VISIBLE);
			if (!App.isQzoneEnabled()) {
				qzoneShareLayout.setVisibility(View.GONE);
			}
		} else {
			grid1Layout.setVisibility(View.VISIBLE);
			grid2Layout.setVisibility(View.VISIBLE);
			grid3Layout.setVisibility(View.GONE);
		}

		if (1 == sourceTag || 4 == sourceTag) {
			Bitmap bitmap = null;
			// Kind 1 is MINI_KIND. A null bitmap, such as an unreadable file, leaves the frame
			// image unchanged.
			bitmap = ThumbnailUtils.createVideoThumbnail(videoPath, 1);
			if (bitmap != null) {
				videoFrame.setImageBitmap(bitmap);
			}
		} else {
			// The preview uses the first clip's path, so a non-null MediaDatabase is expected to
			// hold at least one clip.
			if (mediaDatabase != null) {
				imageLoader.displayImage(((MediaClip) mediaDatabase.getClipArray().get(0)).path,
						videoFrame, "hsview_big");
			}
		}
	}

	private void showExportInfo() {
		if ((1 == sourceTag || 4 == sourceTag) && videoPath != null) {
			TextView videoPathTextView = (TextView) findViewById(R.id.tv_video_path);

			videoPathTextView.setText(getResources().getString(
					R.string.file_path) + videoPath);
			timeSizeView.setVisibility(View.VISIBLE);
			String text = " ";
			// MP3 output takes its duration from the "exportduration" extra. Other output reads it
			// from the file.
			if (videoPath.endsWith(".mp3")) {
				int timeSize = getIntent().getIntExtra("exportduration", 0);
				String defaultDir = videoPath;
				text = SystemUtility.getTimeMinSecFormt(timeSize) + "("
						+ FileUtil.formatSize(FileUtil.getFileSize(defaultDir), 1024 * 1024 * 1024)
						+ " )";
			} else {
				int timeSize = Tools.getVideoRealWidthHeight(videoPath)[3];
				String defaultDir = videoPath;
				text = SystemUtility.getTimeMinSecFormt(timeSize) + "("
						+ FileUtil.formatSize(FileUtil.getFileSize(defaultDir), 1024 * 1024 * 1024)
						+ " )";
			}
			timeSizeView.setText(text);

			CameraVideoSaver cameraVideoSaver = new CameraVideoSaver(context, new File(videoPath));

			MainActivity.isReady = true;
			// Marks the export finished and clears MainActivity's pending text for when the user
			// returns there.
			MainActivity.statusText = "";
		}

	}

	public void shareToOtherApp(ResolveInfo info) {
		clickedShare = true;
		try {
			if (!info.activityInfo.packageName
					.equals("com.google.android.youtube")) {
				if (info.activityInfo.packageName
						.equals("com.instagram.android")) {
					MobclickAgent.onEvent(ShareActivity.this, "SHARE_VIA_MORE_INSTAGRAM");
				} else if (info.activityInfo.packageName
						.equals("com.facebook.katana")) {
					MobclickAgent.onEvent(ShareActivity.this, "SHARE_VIA_MORE_FACEBOOK");
				} else if (info.activityInfo.packageName
						.equals("com.snapchat.android")) {
					MobclickAgent.onEvent(ShareActivity.this, "SHARE_VIA_MORE_SNAPCHAT");
				} else if (info.activityInfo.packageName
						.equals("com.whatsapp")) {
					MobclickAgent.onEvent(ShareActivity.this, "SHARE_VIA_MORE_WHATSAPP");
				} else if (info.activityInfo.packageName
						.equals("jp.naver.line.android")) {
					MobclickAgent.onEvent(ShareActivity.this, "SHARE_VIA_MORE_LINE");
				} else if (info.activityInfo.packageName
						.equals("com.tencent.mm")) {
					MobclickAgent.onEvent(ShareActivity.this, "SHARE_VIA_MORE_WEIXIN");
				} else if (info.activityInfo.packageName
						.equals("com.tencent.mobileqq")) {
					MobclickAgent.onEvent(ShareActivity.this, "SHARE_VIA_MORE_QQ");
				} else if (info.activityInfo.packageName
						.equals("com.youku.phone")
						|| info.activityInfo.packageName
								.equals("com.youku.tv")) {
					MobclickAgent.onEvent(ShareActivity.this, "SHARE_VIA_MORE_YOUKU");
				}
			} else {
				MobclickAgent.onEvent(ShareActivity.this, "SHARE_VIA_MORE_YOUTOBE");
			}

			if (1 == sourceTag || 4 == sourceTag) {
				Uri uri = Uri.fromFile(new File(videoPath));
				if (!info.activityInfo.packageName
						.equals("com.google.android.youtube")) {
					LogUtil.info(
							"shareDefault",
							"packageName" + info.activityInfo.packageName
									+ "name" + info.activityInfo.name);
					final Intent shareIntent = new Intent(Intent.ACTION_SEND);
					shareIntent.setType("video/*");
					shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
					shareIntent.putExtra(android.content.Intent.EXTRA_TEXT,
							shareText);
					shareIntent.setComponent(new ComponentName(
							info.activityInfo.packageName,
							info.activityInfo.name));
					startActivity(shareIntent);
				} else {

					ContentValues videoContentValues = new ContentValues(4);
					videoContentValues.put(Images.Media.DATE_ADDED,
							(long) (System.currentTimeMillis() / 1000));
					videoContentValues.put(Images.Media.MIME_TYPE,
							"video/mp4");
					LogUtil.debug("cxs", "share path = " + videoPath);
					videoContentValues.put("_data", videoPath);
					Uri videoUri = context
							.getContentResolver()
							.insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
									videoContentValues);

					if (videoUri == null) {
						String videoUriStr = queryVideoUri(context, videoPath);
						if (videoUriStr == null) {
							ToastHelper.showToast(context.getResources()
									.getString(R.string.share_info_error),
									-1, 1);
							MobclickAgent.onEvent(context,
									"SHARE_VIA_YOUTUBE_FAIL");
							return;
						}
						videoUri = Uri.parse(videoUriStr);

					}

					ComponentName componetName = new ComponentName(
							info.activityInfo.applicationInfo.packageName,
							info.activityInfo.name);
					Intent youtubeIntent = new Intent(Intent.ACTION_SEND);
					youtubeIntent.setType("video/*");
					youtubeIntent.setComponent(componetName);
					youtubeIntent.putExtra(
							android.content.Intent.EXTRA_TITLE, "Title");
					youtubeIntent.putExtra(
							android.content.Intent.EXTRA_SUBJECT,
							"Subject");
					youtubeIntent.putExtra(
							android.content.Intent.EXTRA_TEXT, shareText);
					youtubeIntent.putExtra(Intent.EXTRA_STREAM, videoUri);
					startActivity(youtubeIntent);
				}
			} else {
				exportForChannel(7, info);
			}
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

	/**
	 * Lists every default activity that accepts a video send, leaving out YouTube and
	 * App.excludedSharePackage. The empty file Uri only makes the query carry a stream extra.
	 */
	private List<ResolveInfo> queryShareApps() {

		Intent share = new Intent(Intent.ACTION_SEND);
		share.setType("video/*");
		share.putExtra(Intent.EXTRA_STREAM,
				Uri.fromFile(new File("")));

		// 找到所有分享指定文件的APP
		List<ResolveInfo> list = packageManager.queryIntentActivities(share,
				PackageManager.MATCH_DEFAULT_ONLY);
		List<ResolveInfo> result = new ArrayList<ResolveInfo>();

		Iterator<ResolveInfo> it = list.iterator();

		for (int i = 0; i < list.size() && it.hasNext(); i++) {
			ResolveInfo info = it.next();
			// 移除掉 YouTube
			if (!info.activityInfo.packageName
					.equals("com.google.android.youtube") && !info.activityInfo.packageName.equals(App.excludedSharePackage) && list.get(i).activityInfo.packageName.equals(info.activityInfo.packageName)) {
				result.add(info);
			}
		}

		return result;
	}

	private void showFacebookDialog() {
		DialogUtil.showConfirmDialog(context,
				getString(R.string.abc_action_bar_home_description),
				getString(R.string.facebook_copyright_tip), true,
				new OnClickListener() {
					@Override
					public void onClick(View view) {
						shareToFacebook();
					}
				});
	}

	private void shareToFacebook() {
		ResolveInfo info;
		if ((info = findShareApp(context,
				"com.facebook.katana")) == null) {
			showShareUrlDialog(facebookUrl);
		} else {
			MobclickAgent.onEvent(ShareActivity.this, "SHARE_VIA_FB");
			if (1 == sourceTag || 4 == sourceTag) {
				Uri uri = Uri.fromFile(new File(videoPath));
				ComponentName componetName = new ComponentName(
						info.activityInfo.applicationInfo.packageName,
						info.activityInfo.name);
				Intent fbIntent = new Intent(Intent.ACTION_SEND);
				fbIntent.setType("video/*");
				fbIntent.setComponent(componetName);
				fbIntent.putExtra(android.content.Intent.EXTRA_TEXT,
						shareText);
				fbIntent.putExtra(Intent.EXTRA_STREAM, uri);
				startActivity(fbIntent);
			} else {
				exportForChannel(11, info);
			}
		}
	}

	/**
	 * Export video for each share channel
	 */
	private void exportForChannel(int channel, ResolveInfo info) {
		// An exportType of 1 means a trim export, which skips the quality choice and the FxConfig
		// size handling. For a trim, channel 0 does nothing.
		if (exportType != 1) { // didn't trim video
			// The first export remembers the renderer's own output size. A later 1080p choice can
			// then be undone by restoring savedWidth and savedHeight.
			if (FxConfig.savedWidth == 0 && FxConfig.savedHeight == 0) {
				FxConfig.savedWidth = FxConfig.outputWidth;
				FxConfig.savedHeight = FxConfig.outputHeight;
			}

			exportQuality = PrefUtil.getExportQuality(context, 0);
			// Ask user to select export mode while export button was clicked
			// for the first time
			if (exportQuality == 0) {
				showQualityChoice(channel, info);
			} else {
				FxConfig.outputWidth = FxConfig.savedWidth;
				FxConfig.outputHeight = FxConfig.savedHeight;
				if (exportQuality == 2) {
					MobclickAgent.onEvent(context, "OUTPUT_AUTO_KEEP_QUALITY");
				} else if (exportQuality == 1) {
					MobclickAgent.onEvent(context, "OUTPUT_AUTO_COMPRESS_QUALITY");
				} else if (exportQuality == 3) {
					// 1080p needs renderer support, a 1080p source clip, a shorter screen side of
					// at least 1080 pixels, and pro. If any of these is missing, the export
					// quietly drops to keep quality (2).
					if (FxConfig.support1080p && isClip1080p
							&& Math.min(App.screenWidth, App.screenHeight) >= 1080
							&& App.isProUser()) { // support
																	// pro
																	// when
																	// export
																	// 1080p
						// outputHeight is the short side of the output (see FulklExport), so 1080p is
						// 1920x1080; FulklExport restores the saved size when outputHeight is 1080.
						FxConfig.outputWidth = 1920;
						FxConfig.outputHeight = 1080;
						MobclickAgent.onEvent(context, "OUTPUT_AUTO_1080P_QUALITY");
					} else {
						exportQuality = 2;
						MobclickAgent.onEvent(context, "OUTPUT_AUTO_KEEP_QUALITY");
					}
				}
				exportWithPrompt(channel, info);
			}
		} else {
			if (channel != 0) {
				exportTrimVideo(channel, info);
			}
		}
	}

	private void exportWithPrompt(final int channel, final ResolveInfo info) {
		// The background/foreground prompt is skipped when foreground mode is already stored, when
		// hardware encoding is on, or when AppForegroundUtil reports it enabled.
		if (PrefUtil.getExportMode(context, 0) == 1 || FxConfig.hardwareEncode) {
			startExport(channel, info);
		} else {
			if (AppForegroundUtil.isEnabled(ShareActivity.this)) {
				startExport(channel, info);
			} else {
				Dialog dialog = DialogUtil.showConfirmDialog(
						ShareActivity.this, "",
						getString(R.string.export_dialog_msg), false,
						new OnClickListener() {
							@Override
							public void onClick(View v) {
								MobclickAgent
										.onEvent(ShareActivity.this,
												"OUTPUT_BACKGROUND");
								AppForegroundUtil.openSettings(ShareActivity.this, getPackageName());
							}
						}, new OnClickListener() {
							@Override
							public void onClick(View v) {
								MobclickAgent.onEvent(
										ShareActivity.this,
										"OUTPUT_FOREGROUND");
								// Choosing foreground here stores it as the default export mode.
								// Later exports therefore go straight to startExport without this
								// dialog.
								PrefUtil.setExportMode(ShareActivity.this,
										1); // use
								// foreground
								// as
								// default
								// value
								PrefUtil.setExportPromptState(context,
										-1);
								startExport(channel,
										info);
							}
						});
				((Button) dialog.findViewById(R.id.bt_dialog_ok))
						.setText(R.string.export_dialog_ok);
				((Button) dialog.findViewById(R.id.bt_dialog_cancel))
						.setText(R.string.export_dialog_cancel);
				dialog.show();
			}
		}
	}

	/**
	 * Export video in background or foreground
	 */
	private void startExport(int channel, ResolveInfo info) {
		LogUtil.debug("showExportDialog", "showExportDialog---77777");
		int mode = PrefUtil.getExportMode(context,
				0);
		// Mode 0 without hardware encoding renders in a bound background service. Every other
		// combination hands off to the foreground export screen and finishes this activity.
		if (mode == 0 && !FxConfig.hardwareEncode) {
			// Export in the background service
			Intent serviceIntent = new Intent(ShareActivity.this,
					FxBgExportService.class);
			serviceIntent.putExtra("serializableImgData", mediaDatabase);
			serviceIntent.putExtra("glViewWidth", glViewWidth);
			serviceIntent.putExtra("glViewHeight", glViewHeight);
			serviceIntent.putExtra("exportvideoquality", exportQuality);
			serviceIntent.putExtra("shareChannel", channel);
			serviceIntent.putExtra("tag", sourceTag);
			if (info != null) {
				serviceIntent.putExtra("paramResolveInfo", info);
			}
			// FLAG_ACTIVITY_NEW_TASK has no effect on bindService.
			serviceIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			// The service receives this activity through a static field. onDestroy sets it back to
			// null so the service never holds a finished activity.
			FxBgExportService.shareActivity = ShareActivity.this;
			bindService(serviceIntent, serviceConnection,
					Context.BIND_AUTO_CREATE);

			MobclickAgent.onEvent(context, "EXPORT_SW_ENCODE_BACKGROUND");
		} else {
			// Export in the foreground
			if (mode == 0) {
				PrefUtil.setExportMode(ShareActivity.this, 1);// use
																				// foreground
																				// as
																				// default
																				// value
			}

			if (FxConfig.hardwareEncode) {
				MobclickAgent.onEvent(context, "EXPORT_HW_ENCODE_BACKGROUND");
			} else {
				MobclickAgent.onEvent(context, "EXPORT_SW_ENCODE_FOREGROUND");
			}

			Intent intent = new Intent(this, FulklExport.class);
			intent.putExtra("serializableImgData", mediaDatabase);
			intent.putExtra("glViewWidth", glViewWidth);
			intent.putExtra("glViewHeight", glViewHeight);
			intent.putExtra("exportvideoquality", exportQuality);
			intent.putExtra("shareChannel", channel);
			intent.putExtra("tag", sourceTag);
			if (info != null) {
				intent.putExtra("paramResolveInfo", info);
			}
			this.startActivity(intent);
			this.finish();
		}
	}

	public void shareToQzone() {
		showQzoneTip();
	}

	private void showQzoneTip() {
		MobclickAgent.onEvent(this, "SHARE_VIA_QQZONE_OPEN_TIP");
		qzoneTipView = inflater.inflate(
				R.layout.qqzoneshare_activity_page_view, null);
		GuideController guideController = new GuideController(this,
				new OnClickListener() {

					@Override
					public void onClick(View v) {
						MobclickAgent.onEvent(ShareActivity.this,
								"SHARE_VIA_QQZONE_CLOSE_TIP");
						qzoneTipShowing = false;
						windowManager.removeViewImmediate(qzoneTipView);
					}
				});

		guideController.initView(qzoneTipView);
		qzoneTipView.findViewById(R.id.OpenClient).setOnClickListener(
				new OnClickListener() {

					@Override
					public void onClick(View v) {
						MobclickAgent.onEvent(ShareActivity.this, "SHARE_VIA_QQZONE_OK");
						openQzone();
					}
				});

		if (windowManager == null) {
			windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
		}

		windowParams.type = WindowManager.LayoutParams.TYPE_APPLICATION;
		windowParams.format = PixelFormat.TRANSLUCENT;
		windowParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
				| WindowManager.LayoutParams.FLAG_FULLSCREEN;
		windowParams.gravity = Gravity.LEFT | Gravity.CENTER_VERTICAL;
		windowParams.x = 0;
		windowParams.y = 0;
		windowParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
		windowParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
		// Adding a view that already has a parent would throw, so a tip still attached is not
		// added again.
		if (qzoneTipView.getParent() == null) {
			windowManager.addView(qzoneTipView, windowParams);
		}
		qzoneTipShowing = true;
	}

	private void openQzone() {
		try {
			Intent intent = new Intent();
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.setComponent(new ComponentName("com.qzone",
					"com.tencent.sc.activity.StarApp"));
			intent.setAction(Intent.ACTION_VIEW);
			startActivity(intent);
		} catch (Exception e) {
			Toast.makeText(this, "请先安装QQZone客户端", Toast.LENGTH_LONG).show();
			return;
		} finally {
			qzoneTipShowing = false;
			windowManager.removeViewImmediate(qzoneTipView);
		}
	}

	@Override
	protected void onDestroy() {
		// The running export task is cancelled and its dialog dismissed before the activity is
		// destroyed. This keeps callbacks and the dialog from outliving the window.
		if (exportTask != null) {
			exportTask.cancelBackgroundTask();
			exportTask.cancelProgressTimer();
			exportTask.abortExport();
			if ((exportTask.exportDialog != null)
					&& exportTask.exportDialog.isShowing()) {
				exportTask.exportDialog.dismiss();
			}
		}

		super.onDestroy();
		EventBus.getInstance().removeListener(10,
				messageListener);
		FxBgExportService.shareActivity = null;
	}

	/**
	 * Returns the first activity that accepts a video send and whose package or activity name
	 * contains str. This is a substring test, so "com.whatsapp" also matches any package that
	 * starts with it. The result is null when nothing matches.
	 */
	private ResolveInfo findShareApp(Context context, String str) {

		Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
		shareIntent.setType("video/*");
		PackageManager localPackageManager = getPackageManager();

		List<ResolveInfo> infoList = localPackageManager
				.queryIntentActivities(shareIntent, 0);
		Iterator<ResolveInfo> iterator = infoList.iterator();
		ResolveInfo resolveInfo = null;
		while (iterator.hasNext()) {
			resolveInfo = iterator.next();
			if (resolveInfo.activityInfo.packageName.contains(str)
					|| resolveInfo.activityInfo.name.contains(str)) {
				return resolveInfo;
			}
		}

		return null;
	}

	public static String queryVideoUri(Context context, String videoFilePath) {
		ContentResolver mContentResolver = context.getContentResolver();
		String videoUriStr = null;
		Cursor cursor = null;
		try {

			Uri videoUri = MediaStore.Video.Media
					.getContentUri("external");
			String[] projection = { MediaStore.Video.Media._ID };
			// LIKE with no wildcards behaves as an equality test on the path, except that "_" and
			// "%" inside the path act as wildcards.
			cursor = mContentResolver.query(videoUri, projection,
					MediaStore.Video.Media.DATA + " LIKE ?",
					new String[] { videoFilePath }, null);
			cursor.moveToFirst();
			int columnIndex = cursor.getColumnIndex(projection[0]);
			LogUtil.info("cxs", "columnIndex=" + columnIndex);
			if (cursor.getCount() == 0) {

				return null;
			}

			long mVideoId = cursor.getLong(columnIndex);

			cursor.close();

			// An id of -1 is treated as no match and leaves the result null.
			if (!(mVideoId == -1)) {

				videoUriStr = videoUri.toString() + "/" + mVideoId; // /external/video/media/44979
																	// -->
																	// id
			}

			LogUtil.debug("cxs", "videoUriStr=" + videoUriStr);

		} catch (Exception e) {
			ToastHelper.showToast(context.getResources().getString(
					R.string.share_info_error), -1, 1);
			MobclickAgent.onEvent(context, "SHARE_VIA_YOUTUBE_FAIL");

		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return videoUriStr;
	}

	public void showShareUrlDialog(final String url) {
		DialogUtil.showConfirmDialog(context,
				this.getString(R.string.editor_text_dialog_title),
				getString(R.string.share_info6), true, new OnClickListener() {
					@Override
					public void onClick(View view) {
						Intent intent = new Intent(Intent.ACTION_VIEW,
								Uri.parse(url));
						startActivity(intent);
					}
				});
	}

	/**
	 * Order matters. A running background encode only gets message 2. An open Qzone tip is closed
	 * next. Only after both checks does back leave the screen.
	 */
	@Override
	public void onBackPressed() {
		if (FxBgExportService.encodeRunning) {
			sendServiceMessage(2);

		} else {
			if (qzoneTipShowing) {
				if (windowManager != null && qzoneTipView != null) {
					windowManager.removeViewImmediate(qzoneTipView);
				}
				qzoneTipShowing = false;
			} else {
				if (isDraft) {
					MyStudioActivity.needRestart = true;
				}
				// Tags 3 and 4 leave through App.finishActivity. Every other tag restarts the
				// studio with REQUEST_CODE 1 and finishes.
				if (sourceTag != 3 && sourceTag != 4) {
					// return to the studio
					if (MyStudioActivity.instance != null) {
						MyStudioActivity.instance.finish();
					}
					ToastHelper.showToast(R.string.draft_saved, -1, 0);

					Intent intent = new Intent(context,
							MyStudioActivity.class);
					intent.putExtra("REQUEST_CODE", 1);
					startActivity(intent);
					finish();
				} else {
					App.finishActivity(this);
				}
				backPressed = true;
				LogUtil.debug("cxs", "onBackPressed2");
			}

		}

	}

	private void sendFeedbackEmail(String subject, String content) {
		Intent emailIntent = new Intent(Intent.ACTION_SENDTO);
		emailIntent.setData(Uri.parse("mailto:" + PrefUtil.getFeedbackEmail()));
		emailIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
		emailIntent.putExtra(Intent.EXTRA_TEXT, content);
		startActivity(Intent.createChooser(emailIntent,
				getString(R.string.action_feedback_title)));
	}

	/**
	 * Log some special events to follow which channel users want to output the
	 * edited video
	 */
	private void reportOutputEvents() {
		MediaDatabase mediaDatabase = (MediaDatabase) getIntent()
				.getSerializableExtra("date");
		String fontEvent; // report output font event
		if (null != mediaDatabase) {
			if ((mediaDatabase.getClipArray().size() == 1)
					&& (mediaDatabase.getCurrentClip().mediaType == VideoEditData.VIDEO_TYPE)) {
				MobclickAgent.onEvent(context, "OUTPUT_ONE_VIDEO_EDIT");
			}

			// report filter events
			if (null != mediaDatabase.getClipArray()
					&& mediaDatabase.getClipArray().size() > 0) {
				ArrayList<MediaClip> clipArray = mediaDatabase.getClipArray();
				Boolean anyFilterIsUsed = false;
				Boolean anyTransIsUsed = false;
				MediaClip clip;
				int filterId, transId;
				for (int i = 0; i < clipArray.size(); i++) {
					clip = clipArray.get(i);
					filterId = FxManager.getFxValueInt(
							clip.fxFilterEntity.filterId, 0);
					// Only filter ids 1 to 31 are reported individually. When no clip has one, the
					// event for filter type 0 is sent instead.
					if ((filterId < 32) && (filterId > 0)) {
						MobclickAgent.onEvent(context,
								FxManager.getFxValueString(
										clip.fxFilterEntity.filterId, 4));
						anyFilterIsUsed = true;
					}
					transId = FxManager.getFxIndex(clip.fxTransEntityNew.transId);
					// Transition index 0 counts as none. An index beyond the names table is
					// ignored.
					if ((transId < EditAc.transitionTypeNames.length)
							&& (transId > 0)) {
						MobclickAgent
								.onEvent(context, EditAc.transitionTypeNames[transId]);
						anyTransIsUsed = true;
					}
				}
				if (!anyFilterIsUsed) {
					MobclickAgent
							.onEvent(context,
									FxManager
											.getFxValueString(
													FxManager
															.getFxTypeId(0),
													4));
				}
				if (!anyTransIsUsed) {
					MobclickAgent
							.onEvent(context,
									EditAc.transitionTypeNames[0]);
				}
			}

			// report music events
			ArrayList<SoundEntity> soundArray = mediaDatabase.getSoundList();
			if (null != soundArray && soundArray.size() > 0) {
				MobclickAgent.onEvent(context, "OUTPUT_MUSIC_USED");
				reportMediaTypeEvent(soundArray.get(0).local_path, "Music");
				// hasMusic is static and is set only when statistics are reported for an
				// export-to-share. It decides whether the Facebook tip appears.
				hasMusic = true;
			} else {
				hasMusic = false;
			}

			// report voice, font, photo movie and duration events
			boolean anyclipisvoice = false;
			boolean anyclipistext = false;
			boolean allclipisphoto = true;
			fontEvent = "0";
			ArrayList<MediaClip> clipsArray = mediaDatabase.getClipArray();
			for (MediaClip clip : clipsArray) {
				if (!anyclipisvoice && (null != clip.getVoiceList())
						&& (clip.getVoiceList().size() > 0)) {
					anyclipisvoice = true;
				}
				if (!anyclipistext && (fontEvent.equals("0"))
						&& (null != clip.getTextList())
						&& (clip.getTextList().size() > 0)) {
					// The font event is the first text clip's font_type followed by "1". A
					// font_type of 3 gives "31" and so "OUTPUT_FONT_TYPE_31", while no text at all
					// gives "OUTPUT_FONT_TYPE_0".
					fontEvent = ((TextEntity) clip.getTextList().get(0)).font_type + "1";
					anyclipistext = true;
				}
				if (allclipisphoto && (clip.mediaType != VideoEditData.IMAGE_TYPE)) {
					allclipisphoto = false;
				}
				// The loop stops early once every flag is settled. Without this the scan would
				// continue through the remaining clips.
				if (anyclipisvoice && anyclipistext && !allclipisphoto
						&& (!fontEvent.equals("0"))) {
					break;
				}
			}
			if (anyclipisvoice) {
				MobclickAgent.onEvent(context, "OUTPUT_VOICE_USED");
			}
			if (anyclipistext) {
				MobclickAgent.onEvent(context, "OUTPUT_SUBTITLE_USED");
			}
			if (allclipisphoto) {
				MobclickAgent.onEvent(context, "OUTPUT_PHOTO_MOVIE_ONLY");
			}
			MobclickAgent.onEvent(context, "OUTPUT_FONT_TYPE_" + fontEvent);

			int totalDuration = mediaDatabase.getTotalDuration();
			// Total duration is in milliseconds. For example, 45000 reports
			// "OUTPUT_DURATION_30S_60S".
			if (totalDuration <= 10000) {
				MobclickAgent.onEvent(context, "OUTPUT_DURATION_UNDER_10S");
			} else if ((totalDuration > 10000) && (totalDuration <= 30000)) {
				MobclickAgent.onEvent(context, "OUTPUT_DURATION_10S_30S");
			} else if ((totalDuration > 30000) && (totalDuration <= 60000)) {
				MobclickAgent.onEvent(context, "OUTPUT_DURATION_30S_60S");
			} else if ((totalDuration > 60000) && (totalDuration <= 300000)) {
				MobclickAgent.onEvent(context, "OUTPUT_DURATION_60S_5MIN");
			} else {
				MobclickAgent.onEvent(context, "OUTPUT_DURATION_5MIN_BEYOND");
			}

			// user's local media source
			for (MediaClip clip : clipsArray) {
				if (clip.mediaType == 0) {
					reportMediaTypeEvent(clip.path, "Video");
				} else {
					reportMediaTypeEvent(clip.path, "Image");
				}
			}
		}
	}

	/**
	 * Report event of specific media type(Video, Image and Music) of its source
	 * path length
	 */
	private void reportMediaTypeEvent(String path, String eventPostfix) {
		int pathLength;
		// A null path counts as length 0. A 120-character video path therefore reports
		// "VIDEOIMAGE_BETWEEN_100_200", and a null music path reports "MUSIC_BELOW_50".
		if (null == path) {
			pathLength = 0;
		} else {
			pathLength = path.length();
		}

		String lengthRange = "Below_50";
		if (pathLength < 50) {
			lengthRange = "Below_50";
		} else if ((pathLength >= 50) && (pathLength < 100)) {
			lengthRange = "Between_50_100";
		} else if ((pathLength >= 100) && (pathLength < 200)) {
			lengthRange = "Between_100_200";
		} else if ((pathLength >= 200) && (pathLength < 256)) {
			lengthRange = "Between_200_256";
		} else {
			lengthRange = "Beyond_256";
		}
		// Postfixes other than Video, Image or Music get no prefix, only the bare range.
		if (eventPostfix.equalsIgnoreCase("Video")
				|| eventPostfix.equalsIgnoreCase("Image")) {
			lengthRange = "VideoImage_" + lengthRange;
		} else if (eventPostfix.equalsIgnoreCase("Music")) {
			lengthRange = "Music_" + lengthRange;
		}
		String eventName = lengthRange.toUpperCase();
		MobclickAgent.onEvent(context, eventName);
	}

	@Override
	public void VideoShowActionApiCallBake(String phoneNum, int state,
			String actionType) {
	}

	private void showQualityChoice(int channel, ResolveInfo info) {
		showQualityDialog(channel, info);
	}

	private void showQualityDialog(int channel, ResolveInfo info) {
		pendingShareInfo = info;
		pendingChannel = channel;
		OnClickListener choiceListener = new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Taps within one second of the last accepted tap are ignored, so one quality
				// choice cannot start two exports.
				if (!isDoubleClick()) {
					switch (v.getId()) {
					case R.id.bt_dialog_mode_hd: // keep high quality
						MobclickAgent.onEvent(context, "OUTPUT_CLICK_KEEP_QUALITY");
						// The number saved here uses a different scheme from exportQuality. Keep
						// is stored as 1 but held as 2, compress as 0 versus 1, and 1080p as 2
						// versus 3.
						PrefUtil.setQualityChoice(context, 1);
						exportQuality = 2;
						if ((qualityDialog != null) && qualityDialog.isShowing()) {
							qualityDialog.dismiss();
							qualityDialog = null;
						}
						break;

					case R.id.bt_dialog_mode_fast: // compress quality
						MobclickAgent.onEvent(context, "OUTPUT_CLICK_COMPRESS_QUALITY");
						PrefUtil.setQualityChoice(context, 0);
						exportQuality = 1;
						if ((qualityDialog != null) && qualityDialog.isShowing()) {
							qualityDialog.dismiss();
							qualityDialog = null;
						}
						break;

					case R.id.bt_dialog_mode_1080p_ads:
					case R.id.bt_dialog_mode_1080p_pro: // 1080p quality
						MobclickAgent.onEvent(context, "OUTPUT_CLICK_1080P_QUALITY");
						PrefUtil.setQualityChoice(context, 2);

						exportQuality = 3;
						MobclickAgent.onEvent(context, "OUTPUT_CLICK_1080P_QUALITY_PRO");
						break;

					default:
						break;
					}

					// Picking 1080p without pro opens the upgrade dialog and returns. The quality
					// dialog stays open and no export starts.
					if (exportQuality == 3) { // 1080P output requires pro
																	// version
						if (!App.isProUser()) {
							showProUpgradeDialog();
							return;
						} else {
							// outputHeight is the short side of the output (see FulklExport), so 1080p is
							// 1920x1080; FulklExport restores the saved size when outputHeight is 1080.
							FxConfig.outputWidth = 1920;
							FxConfig.outputHeight = 1080;
							// The export starts now, so the dialog closes as for keep and compress.
							if ((qualityDialog != null) && qualityDialog.isShowing()) {
								qualityDialog.dismiss();
								qualityDialog = null;
							}
						}
					} else {
						// Keep and compress restore the size remembered before any 1080p choice.
						// They do so only when that size has been recorded.
						if (FxConfig.savedWidth != 0 && FxConfig.savedHeight != 0) {
							FxConfig.outputWidth = FxConfig.savedWidth;
							FxConfig.outputHeight = FxConfig.savedHeight;
						}
					}

					exportWithPrompt(channel, info);
				}
			}
		};

		// The 1080p entry is offered only under the same device and clip conditions as the
		// automatic 1080p path, and only when that option is not hidden. Pro is checked later, on
		// click.
		if (FxConfig.support1080p && isClip1080p && Math.min(App.screenWidth, App.screenHeight) >= 1080
				&& !(App.hide1080pProOption())) {
			qualityDialog = DialogUtil
					.showQualityDialog(ShareActivity.this,
							null,
							null,
							new String[] { "1080_pro", "fast", "hd" },
							choiceListener);
		} else {
			qualityDialog = DialogUtil
					.showQualityDialog(ShareActivity.this,
							null,
							null,
							new String[] { "", "fast", "hd" },
							choiceListener);
		}
	}

	public boolean isDoubleClick() {
		long currentTime = System.currentTimeMillis();
		long duration = currentTime - lastClickTime;
		// A gap of exactly 0 ms, or a negative gap after a clock change, counts as a fresh tap.
		// Only accepted taps move lastClickTime, so a burst of quick taps keeps being rejected
		// until one second has passed since the first.
		if (0 < duration && duration < 1000) {
			return true;
		}
		lastClickTime = currentTime;
		return false;
	}

	public void showProUpgradeDialog() {
		MobclickAgent.onEvent(context, "EDITOR_EXPORT_1080P_CLICK_PRO_SHOW");

		String confirmText = getString(R.string.setting_purchase);

		StringBuilder details = new StringBuilder();
		details.append(getString(R.string.buy_pro_tip_content_new));
		if (FxConfig.support1080p)
			details.append(getString(R.string.buy_pro_tip_content_new_2));
		details.append(getString(R.string.buy_pro_tip_content_new_water));

		Dialog dialog = DialogUtil.showConfirmDialog(ShareActivity.this,
				getString(R.string.app_pro_version), details.toString(), true,
				false, new OnClickListener() {

					@Override
					public void onClick(View view) {
						MobclickAgent
								.onEvent(context,
										"EDITOR_EXPORT_1080P_CLICK_PRO_BUY");
						App.openProPurchase(context,
								"utm_source%3Deditorexport1080p%26utm_medium%3Dbanner");
					}
				}, null);

		((Button) dialog.findViewById(R.id.bt_dialog_ok)).setText(confirmText);
		((Button) dialog.findViewById(R.id.bt_dialog_cancel))
				.setTextColor(getResources().getColor(
						R.color.bt_dialog_cancel_color));
	}
	
	
	//-----------------Export with service--------------//
	private ServiceConnection serviceConnection = new ServiceConnection() {
		// The messenger is null until the service connects and again after it disconnects.
		// sendServiceMessage checks it for ids 0 and 1.
		public void onServiceConnected(ComponentName name, IBinder service) {
			// Create object for sending messages to the service.
			messenger = new Messenger(service);
		}

		public void onServiceDisconnected(ComponentName name) {
			messenger = null;
		}
	};
	
	/**
	 * The message ids are these: 0 is sent from onStop, 1 when window focus returns, and 2 on back
	 * while the background encoder runs. Id 0 also flags that an export is under way.
	 */
	void sendServiceMessage(int id) 
	{
		if(id == 0){
			FxRenderer.exporting = true;
		}
		
		// Ids 0 and 1 reach the service only while an export is flagged and the service is bound.
		// Id 2 is sent regardless of those conditions.
		if(id==2||(FxRenderer.exporting&&messenger!=null))
		{
			// Message is used for communication between two components.
			// Use "what" to identify messages.
			Message msg = Message.obtain(null, id, 0, 0);
			
			try {
				messenger.send(msg);
			} catch (RemoteException e) {
				e.printStackTrace();
			}		
		}
	}

	/**
	 * This clears the exporting flag, so later onStop and focus events stop messaging the service.
	 */
	public void unbindExportService(){
		if(serviceConnection != null){
			unbindService(serviceConnection);
		}
		FxRenderer.exporting = false;
	}
	//-----------------Export with service--------------//
}
