/*
 * Lets the user pick photos and videos from the device's media folders, or capture new ones, and
 * passes the resulting MediaDatabase either to the editor or to a single-clip tool. onCreate reads
 * intent extras and any saved state, builds the views, and then calls loadFolders. loadFolders
 * either reuses the folder list cached in MainActivity.itemList or queries it on a worker thread.
 * Tapping a folder opens its clip grid, and tapping a clip goes through onClipChosen: it opens a
 * tool when bottomShow is "false" and otherwise toggles the clip in the storyboard. The grid, the
 * folder cache and the storyboard share ClipItem.selectCount and mediaDatabase's clip array, and
 * onDeleteClip keeps them in step. Static MainActivity fields (itemList, statusText, pendingUri)
 * carry the folder cache and the pending capture path across activity instances.
 */
package com.main.video.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnKeyListener;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.main.video.App;
import com.main.video.Cam;
import com.main.video.adapter.EditListAdapter;
import com.main.video.adapter.GridViewDetailAdapter;
import com.main.video.ads.AdTrafficControl;
import com.main.video.ads.FaceBookNativeAdForEditorChoose;
import com.main.video.effect.FileManager;
import com.main.video.effect.FxManager;
import com.main.video.model.FxFilterEntity;
import com.main.video.net.CameraVideoSaver;
import com.main.video.net.MediaQuery;
import com.main.video.net.StartConfigLoader;
import com.main.video.tool.ClipItem;
import com.main.video.tool.DensityUtil2;
import com.main.video.tool.EntryComparator;
import com.main.video.tool.FolderItem;
import com.main.video.tool.LogUtil;
import com.main.video.tool.PopupTipsHelper;
import com.main.video.tool.PrefUtil;
import com.main.video.tool.ToastHelper;
import com.main.video.tool.WheelProgressDialog;
import com.main.video.util.CameraUtil;
import com.main.video.util.DeviceUtil;
import com.main.video.util.DialogUtil;
import com.main.video.util.FileUtil;
import com.main.video.view.StoryBoardView;

import com.videoshow.editor.videoslide.R;

import com.vv.pay.billing.BillingHelper;

import renvitor.AdConfig;

import hl.productor.fxlib.FxConfig;
import hl.productor.fxlib.MediaPin;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.melvetor.danmaku.helper.SystemUtility;
import org.dradelor.videoeditor.database.MediaClip;
import org.dradelor.videoeditor.database.MediaDatabase;
import org.dradelor.videoeditor.database.SoundEntity;

/**
 * Serves as the click listener for both the folder list and the clip grid, which it tells apart by
 * adapter view id, and as the storyboard's ClipSelectListener, so deletions made in the storyboard
 * reach onDeleteClip.
 */
public class EditorChooseActivityNew extends BaseActivity implements OnItemClickListener,
		 StoryBoardView.ClipSelectListener{

	private RelativeLayout backLayout, takePictureLayout, getVideoLayout, refreshLayout;
	private TextView nextButton, titleView, filterLabel, filterArrow;
	private RelativeLayout filterLayout, bannerLayout;
	private StoryBoardView storyBoard;
	private ViewGroup footerView;
	private PopupWindow filterPopup;
	private ListView folderList;
	private GridView clipGrid;
	private MediaDatabase mediaDatabase;
	private EditListAdapter folderAdapter;
	private GridViewDetailAdapter clipAdapter;
	private View folderDetailView;
	private WheelProgressDialog loadingDialog;
	/**
	 * Folder last opened from the list. showFolder always sets it before clipAdapter exists, so
	 * whenever clipAdapter is non-null, onDeleteClip can read its bucketId.
	 */
	private FolderItem currentFolder;
	/**
	 * Appended end clip taken off the clip array in readIntentExtras (non-input mode only). The
	 * Next button puts it back at the end, so the user only sees their own clips while choosing.
	 */
	private MediaClip tailClip;
	/**
	 * Appended start clip, removed and restored the same way as tailClip but at index 0.
	 */
	private MediaClip headClip;
	/**
	 * Position in MainActivity.itemList of the open folder. FolderClipLoadTask re-queries that
	 * entry and writes the refreshed clips back into the same slot.
	 */
	private int currentFolderIndex;
	/**
	 * inputMode is true only when the intent's "type" extra is "input". photoOnly hides the filter
	 * selector. fromRecordPath marks that saved state pointed at a capture file that exists on
	 * disk.
	 */
	private boolean inputMode, photoOnly, fromRecordPath;
	/**
	 * retryCount counts the 250 ms polls made while waiting for isPrcVideoRel to reach 0.
	 * thumbnailSize and thumbnailSpacing are read from resources when a folder opens.
	 */
	private int retryCount, thumbnailSize, thumbnailSpacing;
	
	private RelativeLayout closeBannerLayout;
	int listMode = 1;
	private ImageView backArrow;
	private String workPath;
	private final String TAG = "EditorChooseActivityNew";
	final HashMap<String, LinkedList<String>> folderPaths = new HashMap<String, LinkedList<String>>();
	List<Object> extraItems = new ArrayList<Object>();
	private String loadType = "video";
	private String bottomShow;
	private String editorType;
	/**
	 * filterType follows the case labels used throughout: 0 images, 1 images and videos, 2 videos.
	 * popupDelay is loaded from resources in onCreate and delays the filter tip.
	 */
	private int filterType = 1, popupDelay = 0;
	/**
	 * windowFocused mirrors window focus and is cleared in onPause. tipShown keeps the filter tip
	 * to one showing per activity instance.
	 */
	private boolean windowFocused = false, tipShown;
	/**
	 * Save-or-discard dialog from onBackPressed. A later back press dismisses it first, before any
	 * other back handling.
	 */
	private Dialog draftDialog;
	Context context;
	/**
	 * Static, so other classes can read it without an instance. It is reset in onCreate and set
	 * true whenever a clip is added, removed or reordered here.
	 */
	public static boolean clipsChanged = false;
	private int themeId;
	private boolean momentType;

	/**
	 * Set in initViews to pick the banner path. insertFacebookAd switches to the other flag when
	 * no native ad material is ready.
	 */
	private boolean showAdmobBanner = false;
	private boolean showFbBanner = false;
	
	/**
	 * Set just before a single-clip tool is launched. onItemClick then ignores grid taps, so a
	 * quick second tap cannot add a clip or launch again while the activity finishes.
	 */
	private boolean clipSelectBusy = false;

	// 草稿保存完成后跳转到工作室
	private Handler handler = new Handler() {
		// Bound to the main looper because the field is created during activity construction on
		// the UI thread. Background threads post UI work through it, and only message 1, sent
		// after a draft save, is acted on; other message codes are ignored.
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				// Guarded and wrapped because the save thread can finish after the dialog was
				// closed or the window detached, and dismiss would then throw.
				if (loadingDialog != null && !isFinishing() && loadingDialog.isShowing()) {
					try {
						loadingDialog.dismiss();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				Intent nIntent = new Intent(context, MyStudioActivity.class);
				nIntent.putExtra("REQUEST_CODE", 1);
				startActivity(nIntent);
				finish();
				break;
			default:
				break;
			}
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		AdConfig.loadAndShowAds("on_editorchooser_activity", this);

		// Reset per instance, so the flag reflects only changes made on this screen.
		clipsChanged = false;
		
		setContentView(R.layout.editorchoose_activity_new);

		Tools.loadFfmpegLibrary();
		
		context = this;

		workPath = DeviceUtil.getAppLocale();

		fromRecordPath = false;// 是否是带有上次录制视频的url返回

		String recordPath = null;
		// Runs before saved state is read, so a database restored from savedInstanceState replaces
		// the one taken from the intent.
		readIntentExtras();
		if (savedInstanceState != null) {
			// 先读取打开上次
			mediaDatabase = (MediaDatabase) savedInstanceState
					.getSerializable("serializableImgData");

			// recordPath is the capture path that onSaveInstanceState stored via getCurrentPath.
			// It is set even when no capture happened, so the file-exists check decides whether it
			// counts.
			recordPath = savedInstanceState.getString("recordPath");
			loadType = savedInstanceState.getString("load_type");

			if (recordPath != null) {
				if (FileUtil.isFileExist(recordPath)) {
					fromRecordPath = true;
				}
				if (loadType != null) {
					// Re-seeds the static pending Uri only when it has been lost (for example
					// after the process restarted), so a later getCurrentPath resolves the same
					// file.
					if (MainActivity.pendingUri == null) {
						setPickedUri(recordPath);
					}
				}
			}
		}

		initViews();

		// filterType comes from readIntentExtras. Image-only and video-only both set photoOnly and
		// hide the selector, so only the mixed mode lets the user switch filters.
		switch (filterType) {
		case 0: // TYPE_IMAGE
			filterLabel.setText(R.string.clips_photo);
			photoOnly = true;
			filterLayout.setVisibility(View.INVISIBLE);
			titleView.setVisibility(View.VISIBLE);
			break;
		case 1: // TYPE_MIXED
			filterLabel.setText(R.string.clips_all);
			filterLayout.setVisibility(View.VISIBLE);
			titleView.setVisibility(View.GONE);
			break;
		case 2: // TYPE_VIDEO
			filterLabel.setText(R.string.clips_video);
			photoOnly = true;
			filterLayout.setVisibility(View.INVISIBLE);
			titleView.setVisibility(View.VISIBLE);
			break;
		}

		initFilterPopup();

		// initViews has already bound folderList and footer targets here, which loadFolders needs.
		loadFolders();

		// Passing true leaves the folder list visibility as loadFolders set it rather than forcing
		// it visible.
		updateFilterUi(true);

		popupDelay = getResources().getInteger(R.integer.popup_delay_time);

		if (fromRecordPath) {
			// Locks the application object, the same lock onActivityResult takes, so the duplicate
			// check by path and the add happen as one step. A clip whose path is already in the
			// array is not added twice; the storyboard is only refreshed.
			synchronized (App.getInstance()) {
				if (mediaDatabase != null) {
					boolean notContain = true;
					ArrayList<MediaClip> tempClips = mediaDatabase
							.getClipArray();
					if (tempClips != null && tempClips.size() > 0) {
						for (MediaClip mediaClip : tempClips) {
							if (mediaClip.path.equals(recordPath)) {
								notContain = false;
								break;
							}
						}
					}
					if (notContain){
						clipsChanged = true;
						addClipFromPath(recordPath);
					}else{
						storyBoard.setData(mediaDatabase.getClipArray());
					}
					
				}
			}
		}
		
		
		
		if(mediaDatabase!=null){
			mediaDatabase.clearCachePictrueFinished();
		}
		
	}

	/**
	 * A plain file path parsed as a Uri keeps that path in getPath, so getCurrentPath returns the
	 * same string. A null path leaves the previous pending Uri in place.
	 */
	private void setPickedUri(String p) {
		if (p != null) {
			Uri tUri = Uri.parse(p);
			MainActivity.pendingUri = tUri;
		}
	}

	/**
	 * Returns the pending capture path. When none is pending it first creates a new timestamped
	 * one for loadType, which also deletes any existing file with that name. It returns "" when
	 * storage is unmounted or no DCIM directory is found.
	 */
	private String getCurrentPath() {

		if (MainActivity.pendingUri == null) {
			MainActivity.pendingUri = createCaptureUri(loadType);

			if (MainActivity.pendingUri == null) {
				return "";
			}
		}

		return (MainActivity.pendingUri.getPath() != null) ? MainActivity.pendingUri
				.getPath() : "";
	}

	/**
	 * The keys written here must match those read in onCreate. Note that getCurrentPath may create
	 * a fresh pending capture Uri as a side effect.
	 */
	@Override
	public void onSaveInstanceState(Bundle outState) {
		LogUtil.debug(TAG, "onSaveInstanceState===>");

		super.onSaveInstanceState(outState);

		outState.putString("load_type", loadType);
		outState.putString("recordPath", getCurrentPath());

		outState.putSerializable("serializableImgData", mediaDatabase);
	}

	/**
	 * Builds the three-choice filter popup. Each choice sets the label and filterType and reloads
	 * the folder list with the matching type string.
	 */
	private void initFilterPopup() {
		View dv = LayoutInflater.from(this).inflate(
				R.layout.popup_clip_filter, null);
		Button bClipsAll, bClipsVideo, bClipsPhoto;
		bClipsAll = (Button) dv.findViewById(R.id.popup_clips_all);
		bClipsVideo = (Button) dv.findViewById(R.id.popup_clips_video);
		bClipsPhoto = (Button) dv.findViewById(R.id.popup_clips_photo);

		int width = getResources().getDimensionPixelSize(
				R.dimen.popup_file_filter_width);
		filterPopup = new PopupWindow(dv, width,
				ViewGroup.LayoutParams.WRAP_CONTENT, true);
		filterPopup.setAnimationStyle(R.style.file_filter_animation);
		filterPopup.setFocusable(true);
		filterPopup.setTouchable(true);
		filterPopup.setOutsideTouchable(true);
		// A background drawable, even a fully transparent one, lets outside touches dismiss the
		// popup on older platform versions.
		filterPopup.setBackgroundDrawable(new ColorDrawable(0x00000000));
		// Resets the arrow indicator however the popup closes, whether by a choice, an outside
		// touch or the back key.
		filterPopup.setOnDismissListener(new OnDismissListener() {
			@Override
			public void onDismiss() {
				filterArrow.setSelected(false);
			}
		});

		OnClickListener l = new OnClickListener() {
			@Override
			public void onClick(View v) {
				filterArrow.setSelected(true);
				filterPopup.dismiss();
				switch (v.getId()) {
				case R.id.popup_clips_all:
					filterLabel.setText(R.string.clips_all);
					filterType = 1;
					// On success this type string becomes MainActivity.statusText, which
					// loadFolders compares with loadType to decide whether the cache can be
					// reused.
					loadClipList("image/video", filterType);
					break;

				case R.id.popup_clips_video:
					filterLabel.setText(R.string.clips_video);
					filterType = 2;
					loadClipList("video", filterType);
					break;
				case R.id.popup_clips_photo:
					filterLabel.setText(R.string.clips_photo);
					filterType = 0;
					loadClipList("image", filterType);
					break;
				}
				LogUtil.debug(TAG, "执行文件过滤显示");
			}
		};
		bClipsAll.setOnClickListener(l);
		bClipsVideo.setOnClickListener(l);
		bClipsPhoto.setOnClickListener(l);

	}

	/**
	 * Ensures the capture directory exists, then reads theme, database, mode, load type, bottom
	 * mode and editor type from the intent. A null database extra is replaced by an empty one.
	 */
	private void readIntentExtras() {
		String path = FileManager.getDcimDirByType(3);
		String projectName = App.getWorkDir();
		File folder = new File(path);
		if (!folder.exists()) {
			folder.mkdirs();
		}
		themeId = getIntent().getIntExtra("apply_new_theme_id", 0);
		mediaDatabase = (MediaDatabase) getIntent().getSerializableExtra(
				"serializableImgData");
		if (mediaDatabase == null) {
			mediaDatabase = new MediaDatabase(path, projectName);
		}
		
		String type = getIntent().getStringExtra("type");
		if ("input".equals(type)) {
			inputMode = true;
		} else {
			// Precondition: the clip array is non-empty, because the last and first entries are
			// read unconditionally. Example: [start, A, B, end] with both flagged isAppendClip
			// leaves [A, B], with tailClip=end and headClip=start.
			inputMode = false;
			// 暂时移除片头和片尾，下一步时再加回
			if (mediaDatabase != null) {
				ArrayList<MediaClip> list = mediaDatabase.getClipArray();
				tailClip = list.get(list.size() - 1);
				if (tailClip.isAppendClip) {
					list.remove(list.size() - 1);
				} else {
					tailClip = null;
				}
				headClip = list.get(0);
				if (headClip.isAppendClip) {
					list.remove(0);
				} else {
					headClip = null;
				}
			}

		}
		if (mediaDatabase == null) {
			mediaDatabase = new MediaDatabase(path, projectName);
		}
		momentType = getIntent().getBooleanExtra("momentType", false);
		// When the extra is absent, loadType is null and filterType keeps its default of 1.
		loadType = getIntent().getStringExtra("load_type");
		if ("video".equals(loadType)) {
			filterType = 2; // TYPE_VIDEO
		} else if ("image".equals(loadType)) {
			filterType = 0; // TYPE_IMAGE
		} else if ("image/video".equals(loadType)) {
			filterType = 1; // TYPE_MIXED
		}

		// The string "false" switches the screen to single-clip mode, which onClipChosen,
		// openContentPicker and the video capture button all check.
		bottomShow = getIntent().getStringExtra("bottom_show");

		// 编辑器类型
		editorType = getIntent().getStringExtra("editortype");
		// Checked last, so a photo editor forces images-only even if load_type asked for something
		// else.
		if ("editor_photo".equals(editorType)) {
			filterType = 0; // TYPE_IMAGE
		}
	}

	/**
	 * Binds the views, decides whether a banner is shown, and wires every listener. It must run
	 * after readIntentExtras, because it reads mediaDatabase, editorType and bottomShow.
	 */
	public void initViews() {

		backLayout = (RelativeLayout) findViewById(R.id.rl_back);
		backArrow = (ImageView) findViewById(R.id.iv_back_arrow);
		backArrow.setVisibility(View.VISIBLE);

		findViewById(R.id.rl_next).setVisibility(View.GONE);
		findViewById(R.id.ll_get_clip_editor_choose).setVisibility(
				View.VISIBLE);
		takePictureLayout = (RelativeLayout) findViewById(R.id.rl_take_a_picture_editro_choose);
		getVideoLayout = (RelativeLayout) findViewById(R.id.rl_get_video_editor_choose);
		refreshLayout = (RelativeLayout) findViewById(R.id.rl_take_a_refresh_editro_choose);

		titleView = (TextView) findViewById(R.id.tv_title);
		closeBannerLayout = (RelativeLayout) findViewById(R.id.rl_close_banner_ad);

		DensityUtil2 d = new DensityUtil2(context);
		// 宽度不小于360时才显示
		if (d.px2dip(d.getScreenWidth()) < 360) {
			closeBannerLayout.setVisibility(View.GONE);
		} else {
			closeBannerLayout.setVisibility(View.VISIBLE);
		}
		closeBannerLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				com.umeng.a.c.a(context, "EDITORCHOOSE_CLICK_CLOSE_BANNER");
				showProDialog();
				overridePendingTransition(R.anim.anim_scale_alpha_in, R.anim.anim_alpha_out);
			}
		});

		bannerLayout = (RelativeLayout) findViewById(R.id.ly_banner);
		storyBoard = (StoryBoardView) findViewById(R.id.choose_storyboard_view);
		nextButton = (TextView) findViewById(R.id.btn_next_editor_choose);
		filterLayout = (RelativeLayout) findViewById(R.id.editor_file_filter_lay);
		filterLayout.setVisibility(View.VISIBLE);
		filterLabel = (TextView) findViewById(R.id.editor_file_filter_label);
		filterArrow = (TextView) findViewById(R.id.editor_file_filter_arrow);
		updateBottomButtons();
		storyBoard.setOnDeleteClipListener(this);
		if(mediaDatabase.getClipArray()!=null){
			storyBoard.setData(mediaDatabase.getClipArray());
		}
		 
		storyBoard.getSortClipGridView().setOnItemClickListener(this);

		// 广告去除谷歌内购通知
		if (App.isPurchased == false) {
			// A query result equal to the product id passed in is treated as owned. Either product
			// marks App.isPurchased; otherwise the purchase notice may be shown.
			if (BillingHelper.isSetupDone() == true) {
				
				String base64EncodedPublicKey2 = BillingHelper
						.getInstance().queryPurchase(
								this,
								"android.xvideostdio.billing.wipeoffwatermark");
				if (base64EncodedPublicKey2
						.equals("android.xvideostdio.billing.wipeoffwatermark")) {

					App.isPurchased = true;
					
				} else {
					String base64EncodedPublicKey3 = BillingHelper
							.getInstance().queryPurchase(
									this,
									"android.xvideostdio.billing.wipeoffad");
					if (base64EncodedPublicKey3
							.equals("android.xvideostdio.billing.wipeoffad")) {

						App.isPurchased = true;
						
					} else {

						// 是否显示内购通知广告
						if (App.showPurchaseNotice) {
							BillingHelper.getInstance().showPurchaseNotice(this, handler,
									4);
						}

						
					}
				}
			}

		}

		// banner 广告，联网的时候才显示
		if (App.isAdEnabled()
				&& DeviceUtil.isNetworkAvailable(context)
				&& App.isPurchased == false
				&& ((BillingHelper.isSetupDone() == false)
						|| (BillingHelper.isSetupDone() == true && !BillingHelper
								.getInstance()
								.queryPurchase(this,
										"android.xvideostdio.billing.wipeoffad")
								.equals("android.xvideostdio.billing.wipeoffad")))
				&& System.currentTimeMillis()
						- AdTrafficControl.ad_show_time > 
						AdTrafficControl.interval_time) {

			// Reached only when ads are enabled, the network is up, nothing is purchased, the
			// ad-removal product is not owned, and more than AdTrafficControl.interval_time has
			// passed since the last banner. Recording the time here throttles banners across
			// screens.
			AdTrafficControl.ad_show_time = System
					.currentTimeMillis();

			// Admob第一展示
			if (MainActivity.adPlatform.equals("ADMOB")) {

				showAdmobBanner = true;
				showFbBanner = false;

				loadBannerAd();
				
			} else if (MainActivity.adPlatform
					.equals("FACEBOOK")) {
				showAdmobBanner = false;
				showFbBanner = true;
				
				bannerLayout.setVisibility(View.GONE);
			}

		} else {
			showAdmobBanner = false;
			showFbBanner = false;
			bannerLayout.setVisibility(View.GONE);
		}

		nextButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				//等待所有图片处理完
				if(!mediaDatabase.isCachePictrueFinished()){
					ToastHelper.showToast(getResources().getString(R.string.loading), -1, 1);
					while(!mediaDatabase.isCachePictrueFinished()){
					}
					try {
						Thread.sleep(200);
					} catch (InterruptedException e) {
						e.printStackTrace();
						return;
					}
				}
				
			

				// With no clips selected, a hint is shown and the screen stays open.
				if (mediaDatabase.getClipArray().size() == 0) {
					ToastHelper.showToast(getResources().getString(R.string.addimg_ok_info), -1, 1);
				} else {

					// Non-input mode returns the database to its caller with result code 4. The
					// start and end clips removed in readIntentExtras are put back first, so the
					// caller gets them again.
					if (inputMode == false) {
						/** 添加默认片头 **/
						if (headClip != null) {
							mediaDatabase.getClipArray().add(0, headClip);
						}
						/** 添加默认片尾 **/
						if (tailClip != null) {
							mediaDatabase
									.getClipArray()
									.add(mediaDatabase.getClipArray().size(),
											tailClip);
						}
						
					
						// When isPrcVideoRel is already 0 the result is returned at once;
						// otherwise a poll waits for it.
						if (mediaDatabase.isPrcVideoRel == 0) {
							mediaDatabase.videoMode = -1;

							Intent nIntent = new Intent(context,
									EditAc.class);
							Bundle nBundle = new Bundle();
							nBundle.putString("load_type", loadType);
							nBundle.putString("editor_type", editorType);
							nBundle.putInt("apply_new_theme_id", themeId);
							nBundle.putSerializable("serializableImgData",
									mediaDatabase);
							nIntent.putExtras(nBundle);
							setResult(4, nIntent);
							finish();
							
						} else {
							retryCount = 0;
							// The runnable runs once on the new thread and then re-posts itself to
							// the main handler every 250 ms, so later checks run on the main
							// thread. On the second retry, about 500 ms in, one loading toast
							// appears. Polling stops only when the flag reaches 0.
							new Thread(new Runnable() {
								@Override
								public void run() {
									if (mediaDatabase.isPrcVideoRel == 0) {
										handler.post(new Runnable() {
											public void run() {
												mediaDatabase.videoMode = -1;
												Intent nIntent = new Intent(
														context, EditAc.class);
												Bundle nBundle = new Bundle();
												nBundle.putString("load_type",
														loadType);
												nBundle.putString("editor_type",
														editorType);
												nBundle.putInt(
														"apply_new_theme_id",
														themeId);
												nBundle.putSerializable(
														"serializableImgData",
														mediaDatabase);
												nIntent.putExtras(nBundle);
												setResult(
														4,
														nIntent);
												finish();

											}
										});
									} else {
										retryCount++;
										handler.postDelayed(this, 250);
										if (retryCount == 2)
											showLoadingToast();
									}
								}
							}).start();
						}
					} else {
						// 进入编辑
						goToEditor(false);
					}
				}
			}
		});

		// Shared by the photo and video capture buttons. It creates a timestamped target file
		// first and shows a failure toast if that is impossible.
		OnClickListener cl = new OnClickListener() {
			@Override
			public void onClick(View v) {
				Uri profileUri = null;
				if (v == takePictureLayout) {
					profileUri = createCaptureUri("image");
				} else if (v == getVideoLayout) {
					profileUri = createCaptureUri("video");
				}
				if (profileUri == null) {
					ToastHelper.showToast(R.string.create_video_file_failed);
				} else {
					// Stored before launching, so onActivityResult and onSaveInstanceState can
					// find the capture file even if this activity is recreated meanwhile.
					setPickedUri(profileUri.getPath());
					if (editorType != null) {
						if (editorType.equals("editor_video")) {
							com.umeng.a.c.a(context,"CLICK_EDITORCHOOSE_MAKE_VIDEO_RECORD");
						}else if(editorType.equals("editor_photo")){
							com.umeng.a.c.a(context,"CLICK_EDITORCHOOSE_MAKE_MUSIC_PHOTOS_RECORD");
						}else if(editorType.equals("trim")){
							com.umeng.a.c.a(context,"CLICK_EDITORCHOOSE_VIDEO_TRIM");
						}else if(editorType.equals("mp3")){
							com.umeng.a.c.a(context,"CLICK_EDITORCHOOSE_VIDEO_TO_MP3");
						}else if(editorType.equals("compress")){
							com.umeng.a.c.a(context,"CLICK_EDITORCHOOSE_VIDEO_COMPRESS");
						}
					}
					

					Intent it = new Intent();
					try {
						// Uses the shorter screen side. For example, 720x1280 keeps the player,
						// while 480x800 releases it and marks clips as changed.
						int mindimensions = Math.min(App.screenWidth, App.screenHeight);
						if (mindimensions < 720) {
							MediaPin.releasePlayer();
							clipsChanged = true;
						}

						if (v == takePictureLayout) {
							// Request codes: 1003 is a photo written to EXTRA_OUTPUT, 1002 is the
							// system video recorder with no output Uri (the path comes from
							// getCurrentPath), and 2001 is the in-app Cam recorder, which returns
							// lists in its extras.
							it = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
							it.putExtra(MediaStore.EXTRA_OUTPUT, profileUri);
							it.addCategory(Intent.CATEGORY_DEFAULT);
							startActivityForResult(it, 1003);
						} else if (v == getVideoLayout) {
							if (bottomShow.equals("false")) { // 系统摄像机
								it = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
								it.addCategory(Intent.CATEGORY_DEFAULT);
								startActivityForResult(it, 1002);

							} else { // 自定义拍摄
								if (CameraUtil.hasCamera(context)) {
									it.setClass(context, Cam.class);
									startActivityForResult(it, 2001);
								} else {
									ToastHelper.showToast(R.string.camera_util_no_camera_tip);
								}
							}
							com.umeng.a.c.a(context, "CLICK_SHOOT_BY_FILECHOOSER");
						}

					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		};
		getVideoLayout.setOnClickListener(cl);
		takePictureLayout.setOnClickListener(cl);
		
		
		// Centers the popup under the label. For example, a 200 px label and a 300 px popup give
		// xOffset 100 - 150 = -50. The popup drops 3 px below the label.
		filterLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (null == filterPopup) {
					return;
				}
				if (null == this || isFinishing() || App.isActivityDestroyed(EditorChooseActivityNew.this)) {
					return;
				}
				int xOffset = v.getWidth() / 2;
				int yOffset = 3;
				int popupWidth = filterPopup.getWidth();
				xOffset -= popupWidth / 2;
				try {
					filterPopup.showAsDropDown(v, xOffset, yOffset);
					filterArrow.setSelected(true);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});

		OnClickListener backClick = new OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		};
		backLayout.setOnClickListener(backClick);


		folderList = (ListView) findViewById(R.id.editor_list);
		folderList.setOnItemClickListener(this);
		folderDetailView = findViewById(R.id.folder_detail);

		clipGrid = (GridView) findViewById(R.id.gridView2);
		clipGrid.setOnItemClickListener(this);

		storyBoard.setMoveListener(moveListener);
		// In single-clip mode there is no storyboard, so the clip grid is stretched to fill its
		// parent.
		if ("false".equals(bottomShow)) {
			storyBoard.setVisibility(View.GONE);
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
			clipGrid.setLayoutParams(lp);

		}
		// Re-queries only the folder that is open. The second execute argument matters, because
		// queryFolderClips reads params[0] only when more than one argument is passed.
		refreshLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				switch (filterType) {
				case 0: // TYPE_IMAGE
					new FolderClipLoadTask("image").execute(filterType, 0);
					break;
				case 1: // TYPE_MIXED
					new FolderClipLoadTask("image/video").execute(filterType, 0);
					break;
				case 2: // TYPE_VIDEO
					new FolderClipLoadTask("video").execute(filterType, 0);
					break;
				}
			}
		});

	}

	/**
	 * Sets button visibility from editorType. A null or unlisted type leaves the layout's
	 * defaults. The refresh button is hidden because this state is the folder list.
	 */
	private void updateBottomButtons() {
		refreshLayout.setVisibility(View.GONE);
		if (editorType != null) {
			if (editorType.equals("editor_video")) {
				nextButton.setVisibility(View.VISIBLE);
				getVideoLayout.setVisibility(View.VISIBLE);
				takePictureLayout.setVisibility(View.VISIBLE);
			} else if (editorType.equals("editor_photo")) {
				nextButton.setVisibility(View.VISIBLE);
				getVideoLayout.setVisibility(View.GONE);
				takePictureLayout.setVisibility(View.VISIBLE);
			}  else if ( editorType.equals("trim") || editorType.equals("mp3") ||editorType.equals("compress")) {
				nextButton.setVisibility(View.GONE);
				getVideoLayout.setVisibility(View.VISIBLE);
				takePictureLayout.setVisibility(View.GONE);
			} 
			
		}
	}

	/**
	 * Builds DCIM/Camera/IMG_<timestamp>.jpg for "image" and VID_<timestamp>.mp4 for any other
	 * type. It creates the parent directory (one level only) and deletes an existing file of the
	 * same name, so two captures in the same second share one path. It returns null when storage
	 * is not mounted or no DCIM directory is returned.
	 */
	public Uri createCaptureUri(String mediaType) {
		Uri captureUri = null;
		String state = Environment.getExternalStorageState();
		if (state.equals(Environment.MEDIA_MOUNTED)) {
			String capturePath;
			File f = FileManager.getDcimDir();
			if (f != null) {

				String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss")
						.format(new Date());
				if ("image".equals(mediaType)) {
					
					File localFile = new File(f.getPath() + File.separator + "Camera" + File.separator + "IMG_" + timeStamp + ".jpg");
					capturePath = localFile.getPath();
					File file = new File(capturePath);
					try {
						if (!file.getParentFile().exists()) {
							file.getParentFile().mkdir();
						}
					} catch (Exception e) {
						e.printStackTrace();
					}

					if (file.exists()) {
						file.delete();
					}
					captureUri = Uri.fromFile(file);
				} else {

					File localFile = new File(f.getPath() + File.separator + "Camera" + File.separator + "VID_" + timeStamp + ".mp4");
					capturePath = localFile.getPath();
					File file = new File(capturePath);
					try {
						if (!file.getParentFile().exists()) {
							file.getParentFile().mkdir();
						}
					} catch (Exception e) {
						e.printStackTrace();
					}

					if (file.exists()) {
						file.delete();
					}
					captureUri = Uri.fromFile(file);
				}
			}
		}
		return captureUri;
	}

	/**
	 * Shows the loading dialog and hides the footer, then queries folders off the main thread. On
	 * success it caches the type and list in MainActivity statics and updates the adapter on the
	 * main thread; on failure it only closes the dialog.
	 */
	private void loadClipList(final String type, final int mediaType) {
		if (loadingDialog == null)
			loadingDialog = WheelProgressDialog.createProgressDialog(this);
		if(footerView!=null){
			footerView.setVisibility(View.GONE);
		}
		if(null == this || isFinishing() ){
			
		}else{
			if(null != loadingDialog) {
				loadingDialog.show();
			}
		}
		
		queryClips(mediaType, new StartConfigLoader.StartConfigCallback() {

			@Override
			public void onSuccess(Object t) {
				// queryClips passes the sorted List<FolderItem> as the callback object.
				final List<FolderItem> itemList = (List<FolderItem>) t;
				MainActivity.statusText = type;
				MainActivity.itemList = itemList;
				handler.post(new Runnable() {
					@Override
					public void run() {
						if(footerView!=null){
							footerView.setVisibility(View.VISIBLE);
						}
						
						// When the native-ad path is active, a placeholder folder is inserted
						// before the adapter sees the list.
						if (MainActivity.adPlatform.equals("FACEBOOK") &&
								showFbBanner) {

							insertFacebookAd();
							
						}
						
						
						folderAdapter.setItems(MainActivity.itemList);

						dismissLoading();

					}
				});

			}

			@Override
			public void onFailed(String errStr) {
				LogUtil.error(TAG," loadExtractClipDate 查询出错！");
				handler.post(new Runnable() {
					@Override
					public void run() {
						dismissLoading();
					}
				});
			}
		});
	}

	/**
	 * Runs the media query and sort on a new thread and invokes the callback on that same worker
	 * thread, so callers must post any UI work. A null query result makes the sort throw, which
	 * also ends in onFailed.
	 */
	public void queryClips(final int mediaType, final StartConfigLoader.StartConfigCallback callback) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					long t = System.currentTimeMillis();
					List<FolderItem> itemList = MediaQuery.queryMediaByType(context, mediaType);
					
					LogUtil.debug(TAG,"query start time=="+(System.currentTimeMillis()-t));

					t = System.currentTimeMillis();
					sortFolders(PrefUtil.getSortType(EditorChooseActivityNew.this), itemList);
					LogUtil.debug(TAG,"sort first =="+(System.currentTimeMillis()-t));

					if (itemList != null) {
						callback.onSuccess(itemList);
					} else {
						callback.onFailed("ERROR");
					}

				} catch (Exception e) {
					e.printStackTrace();
					callback.onFailed("ERROR");
				}
			}
		}).start();
	}

	/**
	 * If the dialog is showing, it is closed and a hidden folder list is made visible again.
	 * Exceptions from dismissing a dialog with a detached window are caught.
	 */
	private void dismissLoading() {
		if (null != loadingDialog && null != this && !isFinishing()) {
			if (null != loadingDialog && loadingDialog.isShowing()) {
				try {
					loadingDialog.dismiss();
					if (folderList != null
							&& folderList.getVisibility() == View.GONE)
						folderList.setVisibility(View.VISIBLE);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}

	}

	private void prepareNativeAd() {

	}

	private void loadBannerAd() {

	}

	/**
	 * When native ad material and a next ad are available, inserts a placeholder FolderItem
	 * (adType 1, itemType -1) at a random index. Lists of 1 to 3 get an index in 1..size, and
	 * longer lists get 1..4. Example: size 2 and random 0.7 give (int)1.4+1 = 2, so it goes at the
	 * end. An empty list gets nothing. Otherwise it falls back to the banner flags.
	 */
	public void insertFacebookAd() {
		if (FaceBookNativeAdForEditorChoose.getInstace().material != null
				&& FaceBookNativeAdForEditorChoose.getInstace()
						.getNextNativeAd() != null) {

			prepareNativeAd();

			int item = (int) (Math.random() * 3.0) + 1;

			if (MainActivity.itemList.size() >= 1) {

				if (MainActivity.itemList.size() <= 3) {
					item = (int) (Math.random() * MainActivity.itemList.size()) + 1;
				} else {
					item = (int) (Math.random() * 4.0) + 1;
				}

				FolderItem temp = new FolderItem();
				temp.adType = 1;// Facebook 广告占位项
				temp.itemType = -1;

				MainActivity.itemList.add(item, temp);
			}

		} else {
			// Admob 广告兜底
			showAdmobBanner = true;
			showFbBanner = false;
			loadBannerAd();
		}
	}

	/**
	 * Switches from the folder list to that folder's clip grid. Each call builds a new adapter for
	 * the folder, hides the capture buttons and shows refresh, which FolderClipLoadTask serves.
	 */
	public void showFolder(FolderItem folder) {
		titleView.setVisibility(View.VISIBLE);
		titleView.setText(folder.name);
		folderList.setVisibility(View.GONE);
		if (photoOnly) {
			filterLayout.setVisibility(View.INVISIBLE);
		} else {
			filterLayout.setVisibility(View.INVISIBLE);
		}
		folderDetailView.setVisibility(View.VISIBLE);
		clipAdapter = new GridViewDetailAdapter(context, folder);
		clipGrid.setAdapter(clipAdapter);
		takePictureLayout.setVisibility(View.GONE);
		getVideoLayout.setVisibility(View.GONE);
		refreshLayout.setVisibility(View.VISIBLE);
		thumbnailSize = getResources().getDimensionPixelSize(R.dimen.image_thumbnail_size);
		thumbnailSpacing = getResources().getDimensionPixelSize(R.dimen.image_thumbnail_spacing);
		clipGrid.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
			}
		});
		
	}

	@Override
	public void onResume() {
		super.onResume();
		com.umeng.a.c.b(this);

	}

	/**
	 * Clearing the flag here stops tips already posted with a delay from appearing while the
	 * activity is paused.
	 */
	@Override
	public void onPause() {
		super.onPause();
		windowFocused = false;
		com.umeng.a.c.a(this);
	}

	/**
	 * Routes results by request code. Captures without a data Uri use the pending path; 1001 comes
	 * from another app's picker; 2001 and other codes with data come from the in-app recorder;
	 * 1002/1003 with a data Uri come from the system camera.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// The system camera may return no data Uri, in which case the file written to the pending
		// path is used. A path already present in the clip array only refreshes the storyboard.
		if (requestCode != 2001 && (data == null || data.getData() == null)) {
			if (requestCode == 1002
					|| requestCode == 1003) { // 按拍摄路径添加
				String p = null;
				p = getCurrentPath();

				if (FileUtil.isFileExist(p)) {
					synchronized (App.getInstance()) {
						if (mediaDatabase != null) {
							boolean notContain = true;
							ArrayList<MediaClip> tempClips = mediaDatabase
									.getClipArray();
							if (tempClips != null && tempClips.size() > 0) {
								for (MediaClip mediaClip : tempClips) {
									if (mediaClip.path.equals(p)) {
										notContain = false;
										break;
									}
								}
							}
							if (notContain){
								clipsChanged = true;
								addClipFromPath(p);
							}else{
								storyBoard.setData(mediaDatabase.getClipArray());
							}
						}
					}

				}

			}
		} else if (requestCode == 1001) { // 从其他应用选择
			// The picker's Uri is turned into a file path. Paths that are empty or have no
			// separator are ignored.
			ClipItem c = new ClipItem();
			String path = FileUtil.getPathFromUri(context, data.getData());
			if (!TextUtils.isEmpty(path)
					&& path.indexOf(File.separator) >= 0) {
				c.path = path;
				c.name = path.substring(
						path.lastIndexOf(File.separator) + 1, path.length());
				onClipChosen(c);
				clipsChanged = true;
			}
		} else if (requestCode != 1002 && requestCode != 1003) { // 自定义拍摄返回

			// A resultCode of 0 is RESULT_CANCELED and adds nothing. The three extras are parallel
			// lists indexed together, so entry i of filters and sounds belongs to path i. Paths
			// the database refuses (null clip) are skipped.
			if (resultCode != 0) {
				Bundle b = data.getExtras();
				List<String> paths = b
						.getStringArrayList("capture_data_path");
				List<Integer> filters = b
						.getIntegerArrayList("capture_data_filter");
				List<SoundEntity> dubbings = (List<SoundEntity>)b
						.getSerializable("capture_data_sound");
				
				for (int i = 0; i < paths.size(); i++) {
					String path = paths.get(i);
					MediaClip c = mediaDatabase.addClipEntity(path);
					if (c != null) {
						int filter = filters.get(i);
						applyFilter(c, filter);
						SoundEntity dubbing = dubbings.get(i);
						attachSound(c, dubbing);
					}
				}
				storyBoard.setData(mediaDatabase.getClipArray());
				if (paths.size() > 0) {
					MainActivity.isReady = true;
					MainActivity.statusText = "";
				}
			}
		} else if (data.getData() != null) {
			// The path from the returned Uri becomes the pending path, so a recreated activity
			// finds the same file.
			String p = FileUtil.getPathFromUri(context, data.getData());

			setPickedUri(p);

			if (requestCode == 1003) { // 拍照

				Bundle newBundle = data.getExtras();
				if (newBundle == null) {
					return;
				}

				// For image capture, the "data" extra carries a bitmap. It is written as JPEG at
				// quality 100 over the returned path, and the stream is closed in finally even if
				// compress fails.
				Bitmap bmp = (Bitmap) newBundle.get("data");
				FileOutputStream photoOut = null;
				try {
					photoOut = new FileOutputStream(p);
					bmp.compress(Bitmap.CompressFormat.JPEG, 100,
							photoOut);
					photoOut.flush();
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					if (photoOut != null) {
						try {
							photoOut.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				}

			}

			// 确定了路径，才做下一步
			if (FileUtil.isFileExist(p)) {
				addClipFromPath(p);
				clipsChanged = true;
			}

		}
	}

	/**
	 * A null dubbing leaves the clip unchanged. Any attached sound marks the whole database as
	 * carrying camera audio.
	 */
	private void attachSound(MediaClip c, SoundEntity dubbing) {
		if (dubbing != null) {
			c.videoSound = dubbing;
			mediaDatabase.isCameraAudio = true;
		}
	}

	/**
	 * The parameter shadows the field of the same name. The filter index from the recorder is
	 * stored as given, and FxManager maps it to a type id.
	 */
	private void applyFilter(MediaClip c, int filterType) {
		FxFilterEntity fx = new FxFilterEntity();
		fx.index = filterType;
		fx.startTime = 0;
		fx.endTime = (float) 1E10;// 足够长的结束时间，覆盖整个视频
		fx.filterId = FxManager.getFxTypeId(filterType);
		c.setFxFilter(fx);
	}

	private void addClipFromPath(String path) {

		if (path.startsWith("content")) {
			Uri uri = Uri.parse(path);
			String[] proj = { MediaStore.MediaColumns.DATA };
			Cursor cursor = this.getContentResolver().query(uri, proj, null,
					null, null);
			if (cursor.getCount() == 0 || cursor.getColumnCount() == 0) {
				cursor.close();
				return;
			}
			int index = cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DATA);
			cursor.moveToFirst();
			String rpath = cursor.getString(index);
			cursor.close();
			LogUtil.debug("VIDEOEDIT", "record video path: " + path);
			LogUtil.debug("VIDEOEDIT", "real video path: " + rpath);
			path = rpath;
		}
		CameraVideoSaver cvs = new CameraVideoSaver(this, new File(path));

		ClipItem c = new ClipItem();
		c.path = path;
		c.name = path.substring(path.lastIndexOf(File.separator) + 1,
				path.length());
		onClipChosen(c);

	}

	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int index,
			long id) {
		switch (adapterView.getId()) {
		case R.id.editor_list: // 文件夹
			// The bound check skips the footer row. Its position equals the list size, because the
			// footer is appended after every item, including ad placeholders.
			if (index < MainActivity.itemList.size()) {
				currentFolder = MainActivity.itemList.get(index);
				showFolder(currentFolder);
				this.currentFolderIndex = index;
			}
			break;
		case R.id.gridView2: // 详细
			// Ignores taps while a tool launch is pending (clipSelectBusy) and clips that the
			// adapter cannot resolve.
			if (index >= 0 && mediaDatabase != null && !clipSelectBusy) {
				clipsChanged = true;
				ClipItem clip = clipAdapter.getDetail(index);
				if (clip != null) {
					onClipChosen(clip);
				}
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Set on the first successful add, so the long-press move tip is scheduled at most once per
	 * activity instance.
	 */
	boolean clipAdded;
	
	/**
	 * In single-clip mode the clip is validated and sent to the tool named by editorType.
	 * Otherwise it is toggled in or out of the storyboard.
	 */
	private void onClipChosen(ClipItem clip) {

		if (bottomShow.equals("false")) {
			
			// Checks the file name's format first, then DeviceUtil.isVideoSupported. If that
			// fails, a too-big toast appears and nothing opens.
			boolean supported = SystemUtility.isSupVideoFormatPont(clip.name);
			int[] wh = null;
			if(supported){
				
				
				supported=DeviceUtil.isVideoSupported(clip.path);
				
				if(!supported){
					ToastHelper.showToast(R.string.too_big_video, -1,1);
					com.umeng.a.c.a(context,"TRIM_ACTIVITY_ACTION_VIEW_FAIL","VIDEO_IS_SUPPORTED_OR_NOTBMP_EDITORCHOOSE");
					return;
				}
				
				Tools.loadFfmpegLibrary();
				wh = Tools.getVideoRealWidthHeight(clip.path);
				if(!supported&& wh[0] * wh[1] > (FxConfig.MAX_SUPPORT_W + 8) * (FxConfig.MAX_SUPPORT_H + 8)){
					ToastHelper.showToast(
							R.string.too_big_video,
							-1,1);
					com.umeng.a.c.a(context,"TRIM_ACTIVITY_ACTION_VIEW_FAIL","TOO_BIG_VIDEO_EDITORCHOOSE");
					return;
				}
				
				// Non-pro users are stopped when the shorter side, e.g. 2160 for a 3840x2160 clip,
				// exceeds FxConfig.MAX_FREE_SIDE; the upgrade dialog is shown instead.
				if(!App.isProUser()){
					
					if(Math.min(wh[0], wh[1])>FxConfig.MAX_FREE_SIDE){
						show4kDialog();
						return;
					}
				}
			}
			
			
			// Trim and compress open TrimGaa with a one-item playlist. mp3 does the same but also
			// needs an audio track and passes trimaudio 1. shot opens ScreenshotDfg without a
			// format check. Any other type adds the clip to the database and opens EditAc.
			if (editorType.equals("trim")) {
				if(!supported){
					ToastHelper.showToast(
							R.string.unregnizeformat,
							-1,1);
				}else{
					clipSelectBusy = true;
					Intent nIntent = new Intent(context, TrimGaa.class);
					ArrayList<String> playlist = new ArrayList<String>();
					playlist.add(clip.path);
					nIntent.putExtra("editor_type", editorType);
					nIntent.putExtra("selected", 0);
					nIntent.putExtra("playlist", playlist);
					nIntent.putExtra("name", clip.name);
					nIntent.putExtra("path", clip.path);
					
					startActivity(nIntent);
					finish();
					
				}
				
				
			}else if (editorType.equals("mp3")) {
				if(!supported){
					ToastHelper.showToast(
							R.string.unregnizeformat,
							-1,1);
				}else{
					
					if(wh==null){
						Tools.loadFfmpegLibrary();
						wh = Tools.getVideoRealWidthHeight(clip.path);
					}
					
					// A zero in slot 4 of the probe result is treated as a clip with no audio
					// track, which cannot be turned into an MP3.
					if(wh[4]==0){
						ToastHelper.showToast(R.string.mp4_noaudio_notsupport,
								-1,1);
					}else{
						clipSelectBusy = true;
						Intent nIntent = new Intent(context, TrimGaa.class);
						ArrayList<String> playlist = new ArrayList<String>();
						playlist.add(clip.path);
						nIntent.putExtra("editor_type", editorType);
						nIntent.putExtra("selected", 0);
						nIntent.putExtra("playlist", playlist);
						nIntent.putExtra("name", clip.name);
						nIntent.putExtra("path", clip.path);
						nIntent.putExtra("trimaudio", 1);
						startActivity(nIntent);
						finish();
						
					}
					
					
				}
				
			}else if(editorType.equals("shot")){
				Intent nIntent = new Intent(context, ScreenshotDfg.class);
				ArrayList<String> playlist = new ArrayList<String>();
				playlist.add(clip.path);
				nIntent.putExtra("selected", 0);
				nIntent.putExtra("playlist", playlist);
				startActivity(nIntent);
				finish();
			}else if (editorType.equals("compress")) {
				if(!supported){
					ToastHelper.showToast(
							R.string.unregnizeformat,
							-1,1);
				}else{
					clipSelectBusy = true;
					Intent nIntent = new Intent(context, TrimGaa.class);
					ArrayList<String> playlist = new ArrayList<String>();
					playlist.add(clip.path);
					nIntent.putExtra("editor_type", editorType);
					nIntent.putExtra("selected", 0);
					nIntent.putExtra("playlist", playlist);
					nIntent.putExtra("name", clip.name);
					nIntent.putExtra("path", clip.path);
					
					startActivity(nIntent);
					finish();
					
				}
				
				
			} else {
				// The result codes map to toasts: 1 too big, 2 unrecognised format, 3 no audio, 4
				// clip limit reached. Any other value counts as success and opens the editor with
				// this single clip.
				int result = mediaDatabase.addClip(clip.path);
				if (result == 1) {
					ToastHelper.showToast(R.string.too_big_video, -1,1);
				} else if (result == 2) {
					ToastHelper.showToast(R.string.unregnizeformat,-1,1);
				}else if (result == 3) {
					ToastHelper.showToast(R.string.mp4_noaudio_notsupport, -1,1);
				}else if (result == 4) {
					ToastHelper.showToast(R.string.exceed_cliplimit,-1,1);
				}
				else  {
					Intent nIntent = new Intent(context, EditAc.class);
					Bundle nBundle = new Bundle();
					nBundle.putString("load_type", loadType);
					nBundle.putString("editor_type", editorType);
					nBundle.putInt("apply_new_theme_id", themeId);
					nBundle.putSerializable("serializableImgData",
							mediaDatabase);
					nIntent.putExtras(nBundle);
					nIntent.putExtra("selected", 0);
					nIntent.putExtra("isone_clip", "true");
					startActivity(nIntent);
					finish();
				}
			}

		} else {
			toggleClip(clip);
		}
	}

	/**
	 * A clip with selectCount 0 is added under loadType, and codes 1 to 6 are rejections that
	 * return early. Any other code increments selectCount and refreshes the storyboard. An already
	 * selected clip is reset to 0 and removed by path. Either way, the grid is refreshed at the
	 * end.
	 */
	private void toggleClip(ClipItem clip) {

		if (clip != null) {
			int result = 0;
			if (clip.selectCount == 0) {

				result = mediaDatabase.addClip(clip.path,
						this.loadType);

				switch (result) {
				case 1:
					ToastHelper.showToast(getResources().getString(
							R.string.too_big_video),-1,1);
					return;
				case 2:
					ToastHelper.showToast(getResources().getString(
							R.string.unregnizeformat),-1,1);
					return;
				case 3:
					ToastHelper.showToast(getResources().getString(
							R.string.unregnizeformat),-1,1);
					return;
				case 4:
					ToastHelper.showToast(
							R.string.exceed_cliplimit,-1,1);
					return;
				// Code 5 shows a toast only for image or video load types. In mixed mode it
				// returns silently.
				case 5:
					if ("image".equals(this.loadType)) {
						ToastHelper.showToast(
								R.string.add_video_format,-1,1);
					} else if ("video"
							.equals(this.loadType)) {
						ToastHelper.showToast(
								R.string.add_video_format,-1,1);
					}
					return;
				case 6:
					show4kDialog();
					return;

				default:
					clip.selectCount++;
					// Copies the duration from the last clip in the array, only for clips that
					// already have a positive duration.
					if(clip.duration > 0){
						clip.duration = mediaDatabase.getClipArray().get(mediaDatabase.getClipArray().size() - 1).duration;
					}
					storyBoard.setData(mediaDatabase.getClipArray());
					if (!clipAdded) {
						clipAdded = true;
						// The tip waits popup_delay_time and appears only if the activity is still
						// running and focused at that moment.
						if (PrefUtil.isShowMoveTip(this)) {
							storyBoard.postDelayed(new Runnable() {
								@Override
								public void run() {
									if (!isFinishing() && windowFocused) {
										PopupTipsHelper.showCenterTips(
												EditorChooseActivityNew.this,
												storyBoard,
												R.string.long_touch_to_move_position,
												0, 10, 0);
									}
								}
							},
									getResources().getInteger(
											R.integer.popup_delay_time));
						}

					}

					break;
				}
			} else {
				clip.selectCount = 0;
				mediaDatabase.deleteClip(clip.path);
				storyBoard.setData(mediaDatabase.getClipArray());
			}
			if (clipAdapter != null) {
				clipAdapter.notifyDataSetChanged();
			}
		}
	}


	/**
	 * After a drag in the storyboard, the database renumbers its clips and the change is recorded.
	 */
	private StoryBoardView.ClipMoveListener moveListener = new StoryBoardView.ClipMoveListener() {
		@Override
		public void onClipMoved(int fromPosition, int toPosition) {
			if (mediaDatabase != null) {
				mediaDatabase.updateIndex();
				clipsChanged = true;
			}
		}
	};

	/**
	 * Finds the grid entry for a clip deleted in the storyboard and decrements its selectCount. An
	 * exact folder-path match wins; otherwise the last folder whose name ends the path is used.
	 * Example: /x/Camera/a.jpg gives folderPath /x/Camera. The grid redraws only if that folder is
	 * the open one.
	 */
	@Override
	public void onDeleteClip(MediaClip clip) {
		clipsChanged = true;
		boolean found = false;
		if (mediaDatabase != null) {
			mediaDatabase.updateIndex();
		}
		if (clipAdapter != null) {
			if (clip != null && clip.path != null) {
				String folderPath = clip.path.substring(0,
						clip.path.lastIndexOf(File.separator));
				// 路径完全一致的文件夹
				FolderItem f = null;
				// 按文件夹名匹配的备选
				FolderItem nameMatch = null;
				for (FolderItem t : folderAdapter.getItems()) {
					// 跳过 FACEBOOK 广告项
					if (t.itemType != -1) {

						// A folder item with a null path or name throws here and is skipped. Ad
						// placeholders (itemType -1) are never checked.
						try {
							if (t.path.equals(folderPath)) {
								f = t;
								break;
							} else if (folderPath.endsWith(t.name)) {
								nameMatch = t;
							}

						} catch (Exception e) {
							e.printStackTrace();
							continue;
						}
					}
				}
				if (f != null) {
					for (ClipItem c : f.clips) {
						if (c.path.equals(clip.path)) {
							if (c.selectCount > 0)
								c.selectCount--;
							found = true;
							break;
						}
					}
					if (found) {
						if (f.bucketId.equals(currentFolder.bucketId)) {
							clipAdapter.notifyDataSetChanged();
						}
					}
				}
				if (!found && nameMatch != null) {
					for (ClipItem c : nameMatch.clips) {
						if (c.path.equals(clip.path)) {
							if (c.selectCount > 0)
								c.selectCount--;
							found = true;
							break;
						}
					}
					if (found) {
						if (nameMatch.bucketId.equals(currentFolder.bucketId)) {
							clipAdapter.notifyDataSetChanged();
						}
					}
				}
			}
		}
	}

	/**
	 * Releases the cached thumbnails held by both adapters.
	 */
	@Override
	protected void onDestroy() {

		super.onDestroy();
		if (folderAdapter != null) {
			folderAdapter.clearCache();
		}
		if (clipAdapter != null) {
			clipAdapter.clearCache();
		}
		
		
	}

	/**
	 * Sort type 0 orders by clip count, largest first. Example: lhs with 3 clips and rhs with 7
	 * gives 7-3 = 4 > 0, so the 7-clip folder comes first. Other types order by name ascending.
	 * Items with null clips or names sort last.
	 */
	private void sortFolders(final int sortType, List<FolderItem> folders) {
		Collections.sort(folders, new Comparator<FolderItem>() {
			@Override
			public int compare(FolderItem lhs, FolderItem rhs) {
				int result = 1;
				if (sortType == 0) {
					if (null == rhs || null == rhs.clips) {
						result = -1;
					} else if (null == lhs ||  null == lhs.clips) {
						result = 1;
					} else {
						result = rhs.clips.size() - lhs.clips.size();
					}
				} else {
					if (null == rhs || null == rhs.name) {
						result = -1;
					} else if (null == lhs || null == lhs.name) {
						result = 1;
					} else {
						result = lhs.name.compareTo(rhs.name);
					}
				}
				return result;
			}
		});
	}

	/**
	 * Back handling in priority order: close an open draft dialog; leave the clip grid for the
	 * folder list; in non-input mode, report the draft saved and open the studio, also finishing
	 * any open EditAc; in input mode with clips, ask to save or discard; otherwise just finish.
	 */
	@Override
	public void onBackPressed() {
		if (null != draftDialog && draftDialog.isShowing()
				&& !isFinishing() && !App.isActivityDestroyed(EditorChooseActivityNew.this)) {
			draftDialog.dismiss();	
			
		}else{
			
		
		if (folderDetailView.getVisibility() == View.VISIBLE) {
			updateFilterUi(false);
		} else {
			if (inputMode == false) {
				ToastHelper.showToast(
						R.string.draft_saved,-1, 0);
				Intent nIntent = new Intent(context, MyStudioActivity.class);
				nIntent.putExtra("REQUEST_CODE", 1);
				startActivity( nIntent);
				if(EditAc.instance!=null){
					EditAc.instance.finish();
				}
				finish();

			} else {

				if (mediaDatabase != null
						&& mediaDatabase.getClipArray() != null
						&& mediaDatabase.getClipArray().size() > 0) {
					draftDialog = DialogUtil.showConfirmDialog(
							context,
							getString(R.string.draft_save_tipe),
							new OnClickListener() {
								@Override
								public void onClick(View v) {

									// loadingDialog stays null until some load has created it, in
									// which case the save runs without a spinner.
									if(null == EditorChooseActivityNew.this || isFinishing() || loadingDialog == null){
										
									}else{
										loadingDialog.show();		
									}
									
									ToastHelper.showToast(R.string.draft_saved,
											-1, 0);

									// 删除其他草稿，仅保留1项
									new Thread() {
										@Override
										public void run() {
											// Clearing comes before saving, so the draft just
											// saved is the one kept. Message 1 is sent only after
											// saveDraft returns, so the studio opens with the
											// draft present.
											App.getInstance()
													.getDraftBoxHandler().clearDrafts();
											App.getInstance()
													.getDraftBoxHandler()
													.saveDraft(mediaDatabase, true);
											handler.sendEmptyMessage(1);
										}
									}.start();

								}
							}, new OnClickListener() {

								@Override
								public void onClick(View v) {
									// If the preference says the app is not running, MainActivity
									// is started again before this screen finishes, so the user is
									// not left with nothing open.
									if (PrefUtil.getAppRunning(context).equals("false")) {
										Intent bIntent = new Intent();
										bIntent.setClass(context,
												MainActivity.class);
										startActivity(bIntent);
									}
									finish();
								}
							}, new OnKeyListener() {
								@Override
								public boolean onKey(DialogInterface dialog,
										int keyCode, KeyEvent event) {
									// Key code 4 is KEYCODE_BACK. The dialog is closed but the
									// event is not consumed.
									if (keyCode == 4) {
										draftDialog.dismiss();
									}
									return false;
								}
							});
				} else {
					finish();
				}
			}
		}
	}
	}

	/**
	 * Reached by the menu key on the folder list. The choice is saved first, then read back to
	 * re-sort the cached list and push it to the adapter; types other than 0 and 1 are not
	 * re-sorted.
	 */
	private void showSortDialog() {
		OnCheckedChangeListener l = new OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				switch (checkedId) {
				case R.id.rb_0:
					PrefUtil.setSortType(EditorChooseActivityNew.this, 0);
					break;
				case R.id.rb_1:
					PrefUtil.setSortType(EditorChooseActivityNew.this, 1);
					break;
				}
				int type = PrefUtil.getSortType(EditorChooseActivityNew.this);
				switch (type) {
				case 0:
				case 1:
					sortFolders(type, MainActivity.itemList);
					folderAdapter.setItems(MainActivity.itemList);
					break;
				}
			}
		};
		DialogUtil.showSingleChoiceDialog(
				this,
				getString(R.string.sort_method),
				new String[] { getString(R.string.choose_menu_text_0),
						getString(R.string.choose_menu_text_1) },
				PrefUtil.getSortType(this), l);
	}

	/**
	 * Returns the screen to its folder-list state: title, filter selector and bottom buttons are
	 * reset and the grid is hidden. Passing false (coming back from a grid) also makes the list
	 * visible.
	 */
	private void updateFilterUi(boolean isFolderList) {
		titleView.setText(R.string.chooseclip);
		switch (filterType) {
		case 0: // TYPE_IMAGE
			titleView.setVisibility(View.VISIBLE);
			break;
		case 1: // TYPE_MIXED
			titleView.setVisibility(View.GONE);
			break;
		case 2: // TYPE_VIDEO
			titleView.setVisibility(View.VISIBLE);
			break;
		}
		if (!isFolderList) {
			folderList.setVisibility(View.VISIBLE);
		}
		if (photoOnly) {
			filterLayout.setVisibility(View.INVISIBLE);
		} else {
			filterLayout.setVisibility(View.VISIBLE);
		}

		updateBottomButtons();
		folderDetailView.setVisibility(View.GONE);
	}

	/**
	 * Input-mode exit: applies the default theme. In image mode it adds a preset music track when
	 * its file exists; if the file is missing it resets first-init and reinitialises app data.
	 * Other modes add camera audio. It then opens EditAc with the first clip as the playlist, at
	 * once or after the same 250 ms poll used by Next.
	 */
	private void goToEditor(boolean useTheme) {
		mediaDatabase.addThemeDefault(useTheme, 0, loadType);
		mediaDatabase.videoMode = -1;
		if (loadType.equals("image")) {
			// 图片模式添加默认背景音乐
			Map music = (Map) App.getMusicMap().get("music_new_york_love.aac");
			if (music != null) {
				String musicPath = FileManager.getPreloadMusicDir() + (String) music.get("fileName");
				if (new File(musicPath).exists()) {
					// The duration is stored as a string in the music map. A non-numeric value
					// makes Integer.valueOf throw.
					int duration = Integer.valueOf((String) music.get("duration"));
					int totalDuration = mediaDatabase.getTotalDuration();
					mediaDatabase.addClipAudio((String) music.get("musicName"), musicPath, 0, duration, duration, true, 0,
							totalDuration, false, true);
				} else {
					PrefUtil.setFirstInit(context, false, DeviceUtil.getVersionCode(context));
					((App) getApplicationContext()).initData(true, false);
				}
			}
		} else {
			mediaDatabase.addCameraClipAudio();
		}
		if (mediaDatabase.isPrcVideoRel == 0) {
			Intent nIntent = new Intent(context, EditAc.class);
			Bundle nBundle = new Bundle();
			nBundle.putString("load_type", loadType);
			nBundle.putString("editor_type", editorType);
			nBundle.putInt("apply_new_theme_id", themeId);
			nBundle.putSerializable("serializableImgData", mediaDatabase);
			nIntent.putExtras(nBundle);
			ArrayList<String> playlist = new ArrayList<String>();
			if (mediaDatabase.getClipArray().size() > 0) {
				playlist.add(mediaDatabase.getClipArray().get(0).path);
			}
			nIntent.putExtra("selected", 0);
			nIntent.putExtra("playlist", playlist);
			nIntent.putExtra("is_from_editor_choose", true);
			startActivity(nIntent);
			finish();
		} else {
			retryCount = 0;
			new Thread(new Runnable() {
				@Override
				public void run() {
					if (mediaDatabase.isPrcVideoRel == 0) {
						handler.post(new Runnable() {
							public void run() {
								Intent nIntent = new Intent(context, EditAc.class);
								Bundle nBundle = new Bundle();
								nBundle.putString("load_type", loadType);
								nBundle.putString("editor_type", editorType);
								nBundle.putInt("apply_new_theme_id", themeId);
								nBundle.putSerializable("serializableImgData", mediaDatabase);
								nIntent.putExtras(nBundle);
								ArrayList<String> playlist = new ArrayList<String>();
								if (mediaDatabase.getClipArray().size() > 0) {
									playlist.add(mediaDatabase.getClipArray().get(0).path);
								}
								nIntent.putExtra("selected", 0);
								nIntent.putExtra("playlist", playlist);
								nIntent.putExtra("is_from_editor_choose", true);
								startActivity(nIntent);
								finish();
							}
						});
					} else {
						retryCount++;
						handler.postDelayed(this, 250);
						if (retryCount == 2)
							showLoadingToast();
					}
				}
			}).start();
		}
	}

	/**
	 * The footer is added before setAdapter, which older ListView versions require. The cache is
	 * reused only when it was filled for the same load type and is non-empty; otherwise a full
	 * query runs.
	 */
	public void loadFolders() {

		addFooter();

		folderAdapter = new EditListAdapter(context);
		folderList.setAdapter(folderAdapter);

		if (MainActivity.statusText != null
				&& MainActivity.statusText.equals(loadType)
				&& MainActivity.itemList != null
				&& MainActivity.itemList.size() > 0) {
			// 使用缓存
			folderList.setVisibility(View.VISIBLE);
			new Thread() {
				@Override
				public void run() {
					// Unless returning from a capture, previous selection marks are cleared. Ad
					// placeholders from an earlier visit are removed, iterating backwards so
					// removals do not shift items still to be visited.
					if (fromRecordPath == false) {
						FolderItem tempFolder = null;
						for (int i = MainActivity.itemList.size() - 1; i >= 0; i--) {

							tempFolder = MainActivity.itemList.get(i);

							if (tempFolder.itemType != -1) {
								for (ClipItem c : tempFolder.clips) {
									if (c.selectCount > 0)
										c.selectCount = 0;
								}
							} else {
								if (tempFolder.adType == 1) { // 已插入的广告项
									MainActivity.itemList.remove(tempFolder);
								}

							}

						}
					}

					handler.post(new Runnable() {
						@Override
						public void run() {

							if (MainActivity.adPlatform.equals("FACEBOOK") &&
									showFbBanner) {
								insertFacebookAd();
							}

							folderAdapter.setItems(MainActivity.itemList);
						}
					});
				}
			}.start();

		} else {
			loadClipList(loadType, filterType);

		}
	}

	/**
	 * The footer holds the pick-from-another-app row plus a spacer a quarter of the screen height
	 * tall, e.g. 480 px on a 1920 px screen.
	 */
	private void addFooter() {
		footerView = (ViewGroup) LayoutInflater.from(this).inflate( R.layout.choose_tail_layout, null);
		footerView.findViewById(R.id.ln_choose_manual_search).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				com.umeng.a.c.a(context, "CLICK_CLIP_SELECT_FROM_OTHER_APP");
				openContentPicker();
			}
		});
		View view = footerView.findViewById(R.id.ln_choose_space);
		DisplayMetrics dm = getResources().getDisplayMetrics();
		view.setLayoutParams(new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, dm.heightPixels / 4));
		folderList.addFooterView(footerView);
	}

	/**
	 * Single-clip mode asks for videos only. Otherwise both videos and images are allowed. The
	 * result comes back as request 1001.
	 */
	private void openContentPicker() {

		Intent photoPickerIntent = new Intent();
		if (bottomShow.equals("false")) {
			photoPickerIntent.setType("video/*"); // 单个视频
		} else {
			// One type can be set; the picker narrows "*/*" to videos and images.
			photoPickerIntent.setType("*/*");
			photoPickerIntent.putExtra(Intent.EXTRA_MIME_TYPES, new String[] { "video/*", "image/*" });
		}
		photoPickerIntent.setAction(Intent.ACTION_GET_CONTENT);

		startActivityForResult(photoPickerIntent, 1001);

	}

	/**
	 * Back goes to the default handling, which leads to onBackPressed. Menu opens the sort dialog
	 * only while the folder list is showing. Menu returns false, so the event is not consumed.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = false;

		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK: {
			result = super.onKeyDown(keyCode, event);
			break;
		}
		case KeyEvent.KEYCODE_MENU: {
			if (folderDetailView.getVisibility() != View.VISIBLE) {
				showSortDialog();
			}
			break;
		}

		default: {
			break;
		}
		}

		return result;
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		// This flag follows the window focus; onPause clears it. The delayed tips
		// check it before showing.
		windowFocused = hasFocus;
		// The filter tip is offered once per instance, only when the preference allows it, the
		// selector is visible and the mode is not photoOnly. Focus is checked again when the
		// delayed runnable runs.
		if (PrefUtil.isShowFilterTip(this)
				&& filterLayout.getVisibility() == View.VISIBLE
				&& !tipShown
				&& !photoOnly) {
			filterLayout.postDelayed(new Runnable() {
				@Override
				public void run() {
					if (!isFinishing() && windowFocused) {
						tipShown = true;
						PopupTipsHelper.showCenterTips(EditorChooseActivityNew.this,
								filterLayout, R.string.popup_filter_file_type_tips, 0, 0, 1);
					}
				}
			}, popupDelay);
		}
	}

	


	/**
	 * Posts to the main handler, so the polling code can call it from any thread.
	 */
	public void showLoadingToast() {
		handler.post(new Runnable() {
			@Override
			public void run() {
				ToastHelper.showToast( R.string.loading);
			}
		});
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	/**
	 * The message is the base text, plus the 1080p line only when FxConfig.support1080p, plus the
	 * watermark line. Buy opens the purchase flow with a URL-encoded source tag; cancel has no
	 * action.
	 */
	public void showProDialog() {

		String but = getString(R.string.setting_purchase);
		String msgText;
		msgText = getString(R.string.buy_pro_tip_content_new)
				+ (FxConfig.support1080p ? (getString(R.string.buy_pro_tip_content_new_2)) : "")
				+ getString(R.string.buy_pro_tip_content_new_water);
		Dialog dialog = DialogUtil.showConfirmDialog(this,
				getString(R.string.app_pro_version), msgText, true, false,
				new OnClickListener() {

					@Override
					public void onClick(View v) {
						com.umeng.a.c.a(context, "EDITORCHOOSE_CLICK_PRO_BUY");
						App.openProPurchase(  context,
								"utm_source%3Dselectbanner%26utm_medium%3Dbanner");
					}
				}, null);

		((Button) dialog.findViewById(R.id.bt_dialog_ok)).setText(but);
		((Button) dialog.findViewById(R.id.bt_dialog_cancel)).setTextColor(
				getResources().getColor(R.color.bt_dialog_cancel_color));
	}
	
	
	/**
	 * Shown when a non-pro user picks a clip over the free size limit, from onClipChosen or from
	 * toggleClip's result 6. The layout is the same as the pro dialog, with its own tracking tag.
	 */
	public void show4kDialog() {
		
		com.umeng.a.c.a(context,"EDITORCHOOSE_4KVIDEO_PRO_CLICK");
		
		String but = getString(R.string.setting_purchase);
		String msgText;
		msgText = getString(R.string.choose_4k_buypro_content);
		Dialog dialog = DialogUtil.showConfirmDialog(this,
				getString(R.string.choose_4k_buypro_title), msgText, true, false,
				new OnClickListener() {

					@Override
					public void onClick(View v) {
						com.umeng.a.c.a(context,"EDITORCHOOSE_4KVIDEO_PRO_BUY");
						App.openProPurchase(  context,
								"utm_source%3D4kbanner%26utm_medium%3Dbanner");
					}
				}, null);

		((Button) dialog.findViewById(R.id.bt_dialog_ok)).setText(but);
		((Button) dialog.findViewById(R.id.bt_dialog_cancel)).setTextColor(
				getResources().getColor(R.color.bt_dialog_cancel_color));
	}

	/**
	 * Refreshes the open folder's clips in the background. The constructor creates the shared
	 * loading dialog if none exists yet, so onPreExecute can show it.
	 */
	private class FolderClipLoadTask extends
			AsyncTask<Integer, Void, List<ClipItem>> {
		private long t;

		public FolderClipLoadTask(final String type) {
		    if(loadingDialog==null){
		    	loadingDialog = WheelProgressDialog.createProgressDialog(EditorChooseActivityNew.this);
		    }
		}

		/**
		 * The default result overload calls onCancelled(), so both overrides run. The isShowing
		 * check in dismissLoading makes the second call do nothing.
		 */
		@Override
		protected void onCancelled(final List<ClipItem> clipItems) {
			super.onCancelled(clipItems);
			dismissLoading();
		}

		/**
		 * Queries the album again, sorts the result and, in input mode, marks clips already in the
		 * database as selected. Any exception, such as a stale currentFolderIndex, returns null.
		 */
		protected List<ClipItem> queryFolderClips(final Integer... params) {
			int filterType = 0;
			if (params.length > 1) {
				filterType = params[0];

			}

			t = System.currentTimeMillis();
			FolderItem folder;
			String path;
			String albumName;
			try {
				folder = MainActivity.itemList.get(currentFolderIndex);
				albumName = folder.name;
				path = folder.path;
				int oldSize = 0;
				if(folder.clips!=null){
					oldSize = folder.clips.size();
				}
				List<FolderItem> folderList = MediaQuery.queryMediaByTypeAndAlbum(context, filterType, albumName, path);

				if (folderList != null && folderList.size() > 0) {
					List<ClipItem> tempFolderClips = folderList.get(0).clips;
					// Rejects a result that shrank by more than 20 clips. For example, an old
					// count of 100 rejects 79 new clips but accepts 80.
					if (tempFolderClips != null
							&& tempFolderClips.size() >= oldSize-20) {
					} else {
						return null;
					}
				} else {
					return null;
				}
				List<ClipItem> folderClips = folderList.get(0).clips;
				Collections.sort(folderClips, new EntryComparator());

				if (inputMode && mediaDatabase != null) {
					if (mediaDatabase.getClipArray() != null && mediaDatabase.getClipArray().size() > 0) {
						for (MediaClip c : mediaDatabase.getClipArray()) {
							// Each database clip's folder is its path up to the last separator.
							// Only clips from the open folder are marked, and only those not
							// already marked.
							String currentPath = c.path.substring(0, c.path.lastIndexOf(File.separator));
							if (path.equals(currentPath)) {
								for (ClipItem clip : folderClips) {
									if (clip.path.equals(c.path) && clip.selectCount == 0) {
										clip.selectCount = 1;
									}
								}
							}
						}
					}
				}
				LogUtil.debug(TAG,"query start time=="+(System.currentTimeMillis()-t));
				return folderClips;
			} catch (Exception e1) {
				e1.printStackTrace();
			}
			
			return null;
		}

		@Override
		protected List<ClipItem> doInBackground(Integer... params) {

			return queryFolderClips(params);

		}

		@Override
		protected void onPostExecute(List<ClipItem> clipItems) {
			onClipsLoaded(clipItems);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			if(null == EditorChooseActivityNew.this || isFinishing() || loadingDialog == null){
				
			}else{
				loadingDialog.show();	
			}
				
		}

		/**
		 * Dismisses the dialog first. A non-empty result replaces the cached clips for the open
		 * folder and is pushed to the grid adapter when the folder list is hidden. An empty or
		 * null result only logs.
		 */
		protected void onClipsLoaded(List<ClipItem> items) {
			dismissLoading();
			if (items != null && items.size() > 0) {
				if(MainActivity.itemList!=null&&currentFolderIndex<MainActivity.itemList.size()){
					MainActivity.itemList.get(currentFolderIndex).clips  = items;
				}
				if(clipAdapter!=null&&folderList.getVisibility()==View.GONE){
					clipAdapter.setItems(items);
				}
				
			} else {
				LogUtil.debug("EditorChooseActivityNew","查询出错！");
			}
           
		}

		/**
		 * The no-argument cancel path also closes the loading dialog, for platform versions that
		 * call only this overload.
		 */
		@Override
		protected void onCancelled() {
			super.onCancelled();
			
			dismissLoading();
			
		}
	}

}
