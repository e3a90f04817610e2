package com.main.video.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.share.Sharer;
import com.facebook.share.widget.ShareDialog;
import com.main.video.AdAvailabilityUtil;
import com.main.video.App;
import com.main.video.ClipManager;
import com.main.video.adapter.EffectAdapter;
import com.main.video.adapter.SlidingFxAdapter;
import com.main.video.effect.FileManager;
import com.main.video.effect.FxManager;
import com.main.video.event.EventMessage;
import com.main.video.event.MessageListener;
import com.main.video.materialdownload.DownloadListener;
import com.main.video.model.FilterItem;
import com.main.video.model.FxThemeEffect;
import com.main.video.model.FxThemeU3DEntity;
import com.main.video.service.AudioClipService;
import com.main.video.theme.BitmapSaver;
import com.main.video.tool.LogUtil;
import com.main.video.tool.PopupTipsHelper;
import com.main.video.tool.PrefUtil;
import com.main.video.tool.ToastHelper;
import com.main.video.tool.WidthAdjustDialog;
import com.main.video.tool.mSeekbar;
import com.main.video.util.DeviceUtil;
import com.main.video.util.DialogUtil;
import com.main.video.tool.HorizontalListView;
import com.videoshow.editor.videoslide.R;
import hl.productor.fxlib.FxConfig;
import hl.productor.render.RenderView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.dradelor.videoeditor.database.MediaDatabase;
import org.dradelor.videoeditor.database.SoundEntity;

/**
 * 视频编辑主界面Activity
 */
public class EditAc extends BaseActivity implements
		View.OnTouchListener, SeekBar.OnSeekBarChangeListener,
		DownloadListener {

	public static int screenWidth;
	public static int screenHeight;
	public static Context applicationContext;
	public static EditAc instance;
	public static Bitmap defaultBitmap = null;

	/**
	 * Paired by index with the effect list items. The second entry is the "none" item.
	 */
	public static int[] iconResIds = new int[] {R.drawable.icon_music_local, R.drawable.icon_effect_none};

	/**
	 * Preset music file names by effect list position. An empty name means no music for that item.
	 */
	public static String[] musicPaths = new String[] {"", ""};

	public static int currentIndex = 0;
	public static int bottomBarHeight = 0;

	public static boolean autoPlay = true;

	private int curTimeMs;
	private RelativeLayout rlBack;
	private RelativeLayout rlNext;
	private RelativeLayout rlSetting;
	private RelativeLayout rlTitleEditor;
	private RelativeLayout editorLayout;
	private RadioGroup toolRadioGroup;
	private ImageView navIndicator;
	private RelativeLayout previewLayout;
	private LinearLayout toolbarLayout;
	private RelativeLayout glContainer;
	private String loadType;
	private TextView popupTitleText;
	private RelativeLayout playControlLayout;
	private mSeekbar progressSeekBar;
	private TextView curTimeText;
	private TextView totalTimeText;
	private Button playButton;
	private Button btnMute;
	private Button btnFullscreen;
	private boolean isDragging;
	private boolean themeDownloadOpened;
	private Handler uiHandler;
	private HorizontalListView clipListView;
	private SlidingFxAdapter themeAdapter;
	private Button addSoundButton;
	private boolean isLoadingMedia;
	private boolean isMediaReady;
	private HorizontalListView effectListView;
	private SlidingFxAdapter effectListAdapter;
	private HorizontalListView filterListView;
	private SlidingFxAdapter filterAdapter;
	private HorizontalListView listAdvance;
	private EffectAdapter advanceAdapter;
	private CallbackManager callbackManager;
	private ShareDialog shareDialog;
	private Button btnThemeTitle;
	int glWidth;
	int glHeight;
	private AudioClipService audioClipService;
	private int currentPosition;
	private RenderView player;
	private int musicVolume;
	public boolean hasChanges;
	private boolean firstLaunch;
	private String[] effectNames;
	private String[] advanceClickEvents;
	private ClipManager clipEditor;
	private MediaDatabase mediaDatabase;
	private int currentClipIndex;
	private boolean activityVisible;
	private boolean clickLocked;
	private int bgIndex;
	private float scaleFactor;
	private float rotationAngle;
	float touchStartX = 0;
	float touchStartY = 0;
	int dragDirection;
	float moveDistance;
	private boolean backgroundChanged = false;
	final Handler uiHandler2;
	boolean dataChanged;
	private boolean isAudioBound = false;
	private boolean isMusicMuted = false;
	int touchCount;
	int touchPointerId;
	int touchMode;
	boolean isTouchMoved;

	/**
	 * Message keys 6 to 9 rebuild the theme list; all other keys are ignored.
	 */
	private class StateListener implements MessageListener {

		@Override
		public void deliver(EventMessage msg) {
			switch (msg.getKey()) {
			case 6:
			case 7:
			case 8:
			case 9:
				refreshThemeList();
				break;
			default:
				break;
			}
		}

	}

	/**
	 * Reads the screen size, binds every editor view and its listener, and registers the Facebook
	 * share callback.
	 */
	public void initViews() {
		LogUtil.debug("TimeTag", "EditAc.init() begin");

		getTransparentBitmap();

		DisplayMetrics metric = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metric);
		// Screen size is kept in static fields so other code can read it without this activity.
		screenWidth = metric.widthPixels; // 屏幕宽度（像素）
		screenHeight = metric.heightPixels; // 屏幕高度（像素）
		
		/*控制播放布局*/
		previewLayout=(RelativeLayout) findViewById(R.id.fm_float_container);
		
		/*工具条*/
		toolbarLayout = (LinearLayout) findViewById(R.id.editor_toolbox_container);
		/*修改标题布局*/
		rlTitleEditor=(RelativeLayout) findViewById(R.id.fm_title_editor);

		clipListView = (HorizontalListView) findViewById(R.id.ln_editor_theme);
		filterListView=(HorizontalListView) findViewById(R.id.ln_editor_fx);
		effectListView = (HorizontalListView) findViewById(R.id.ln_editor_music);
		listAdvance = (HorizontalListView) findViewById(R.id.ln_editor_advance);
		
		clipListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (player == null) {
					return;
				}
				if (clipEditor == null) {
					return;
				}
				// While clicks are locked, each tap is swallowed and counted in bgIndex. Starting
				// from 0, the fourth swallowed tap clears the lock, so the fifth tap is handled
				// normally and resets the counter.
				if (clickLocked) {
					if (bgIndex > 2)
						clickLocked = false;
					bgIndex++;
					return;
				}
				bgIndex = 0;

				// Position 0 is the theme download entry. It marks the badge as seen once and
				// opens the material screen with request code 14.
				if (position == 0) {
					if (!PrefUtil.isThemeDownloadClicked(applicationContext)) {
						PrefUtil.setThemeDownloadClicked(applicationContext, true);
						themeAdapter.notifyDataSetChanged();
					}
					themeDownloadOpened = true;
					Bundle localBundle1 = new Bundle();
					localBundle1.putInt("categoryIndex", 0);
					localBundle1.putString("categoryTitle",
							EditAc.this
									.getString(R.string.material_new_theme_down));
					localBundle1.putBoolean("is_from_edit_page",
							true);
					ActivityLauncher.startMaterialCategoryForResult(
							EditAc.this, localBundle1, 14);
					com.umeng.a.c.a(applicationContext, "CLICK_MATERIAL_THEME_DOWNLOAD_EDITOR");
					return;
				}
				// firstLaunch is always false by the check below. Tapping the theme that is
				// already applied therefore only resumes paused playback and does not reinitialise
				// it.
				if (firstLaunch) {
					firstLaunch = false;
				}

				SlidingFxAdapter.ViewHolder ViewBag = (SlidingFxAdapter.ViewHolder) (view
						.getTag());
				FilterItem filterItem = (FilterItem) ViewBag.itemText
						.getTag();
				if (filterItem == null) {
					return;
				}
				int fxId = filterItem.id;
				// Items with status 1 are ignored on tap.
				if (filterItem.status == 1) {
					return;
				}
				// The key passed to c.a comes from the theme's string value 3 when its int value 1
				// is non-zero. Otherwise it is built from the theme id.
				if (FxManager.getThemeIntValue(fxId, 1).intValue() != 0) {
					String str2 = FxManager.getThemeStringValue(fxId, 3);
					com.umeng.a.c.a(EditAc.this, str2);
				} else {
					com.umeng.a.c.a(EditAc.this, "CLICK_EDITOR_SCREEN_3DTHEME_" + filterItem.id);
				}
				if ((!firstLaunch)
						&& (mediaDatabase.getFxThemeU3DEntity() != null)
						&& (mediaDatabase.getFxThemeU3DEntity().fxThemeId == fxId)) {
					if (!player.isPlaying()) {
						togglePlayback(player.isPlaying(), true);
					}
				} else {
					themeAdapter.setSelectedThemeId(fxId);
					mediaDatabase.titleEntity = null;
					FxThemeU3DEntity themeU3DEntity = FxManager
							.getThemeEntity(fxId, position);
					// Only a loadType of exactly "image" counts as an images project;
					// "image/video" does not.
					boolean isImagesType = (loadType != null && loadType
							.equals("image"));
					mediaDatabase.initThemeU3D(
							themeU3DEntity, true, isImagesType);

					// Position 1, or a theme with no entity, falls back to a black background
					// (type 2) unless blur is already on.
					if (position != 1 && themeU3DEntity != null) {
						// The theme's background type applies only when blur is not already
						// active. Type 1 is white, 2 is black, and 3 is blur over black. Type 3
						// drops back to type 2 when blur is not supported.
						if (!FxConfig.blurBackground) {
							mediaDatabase.background_color = themeU3DEntity.backgroundColor;
							FxConfig.backgroundType = themeU3DEntity.backgroundColor;
							FxConfig.blurBackground = false;
							if (FxConfig.backgroundType == 1) {
								FxConfig.backgroundColor = Color.WHITE;
							} else if (FxConfig.backgroundType == 2) {
								FxConfig.backgroundColor = Color.BLACK;
							} else if (FxConfig.backgroundType == 3) {
								FxConfig.backgroundColor = Color.BLACK;
								FxConfig.blurBackground = true;
								if (!FxConfig.blurSupported) {
									FxConfig.backgroundType = 2;
									FxConfig.backgroundColor = Color.BLACK;
									FxConfig.blurBackground = false;
								}
							}
							// The chosen type is persisted only in this branch. With blur kept on,
							// the preference is left untouched.
							PrefUtil
									.setBackgroundColorType(applicationContext, FxConfig.backgroundType);
						} else {
							// Blur already active: the theme's background is ignored. It is only
							// downgraded to black when the device cannot blur.
							if (!FxConfig.blurSupported) {
								FxConfig.backgroundType = 2;
								FxConfig.backgroundColor = Color.BLACK;
								FxConfig.blurBackground = false;
							}
						}
					} else {
						if (!FxConfig.blurBackground) {
							mediaDatabase.background_color = 2;
							FxConfig.backgroundType = 2;
							FxConfig.backgroundColor = Color.BLACK;
							PrefUtil.setBackgroundColorType(
									applicationContext,
									FxConfig.backgroundType);
						}
					}

					mediaDatabase.setThemeU3dEntity(themeU3DEntity);

					// 处理主题默认音乐
					ArrayList<SoundEntity> list = mediaDatabase.getSoundList();

					// Audio may be replaced by theme music only when there is no sound or the
					// single sound was itself added by a theme. Music the user picked is never
					// cleared here.
					boolean clearAudio = (list == null)
							|| (list != null && list.size() == 0)
							|| (list.size() == 1 && list.get(0).isTheme);

					// 确保已选择的主题有音乐后才清除原有音乐
					if (clearAudio && themeU3DEntity != null
							&& !TextUtils.isEmpty(themeU3DEntity.musicConfig)) {
						try {
							// 清除声音
							if (list != null) {
								list.clear();
								mediaDatabase.upCameraClipAudio();
							}

							int totalDuration = mediaDatabase.getTotalDuration();

							// 配置为json串时从主题目录读取音乐，否则从预置音乐中查找
							if (themeU3DEntity.musicConfig.startsWith("{")
									&& themeU3DEntity.musicConfig.endsWith("}")) {
								try {
									JSONObject json = new JSONObject(
											themeU3DEntity.musicConfig);
									String jsonPath = themeU3DEntity.u3dThemePath
											+ json.getString("path");
									File file = new File(jsonPath);
									if (file.exists()) {
										// 依次按应用语言、系统语言、英文取音乐名
										String defMusicTitle = "";
										String locale = DeviceUtil
												.getAppLocale();
										String language = DeviceUtil
												.getLanguage();
										if (json.isNull(locale)) {
											if (!json.isNull(language)) {
												defMusicTitle = json
														.getString(language);
											} else if (!json
													.isNull("en")) {
												defMusicTitle = json
														.getString("en");
											}
										} else {
											defMusicTitle = json
													.getString(locale);
										}

										int duration = 0;

										// 尝试通过uri方式获取时长毫秒
										try {
											MediaPlayer mp = MediaPlayer
													.create(
															applicationContext,
															Uri.parse(jsonPath));
											duration = mp
													.getDuration();
											mp.release();
										} catch (Exception e) {
											e.printStackTrace();

											// 通过uri方式获取时长毫秒失败，通过setDataSource方式获取
											try {
												MediaPlayer mp = new MediaPlayer();
												mp.setDataSource(jsonPath);
												mp.prepare();
												duration = mp
														.getDuration();
												mp.release();
											} catch (Exception ex) {
												ex.printStackTrace();
											}
										}

										// If both ways fail, duration stays 0 and no theme music
										// is added.
										if (duration > 0) {
											mediaDatabase
													.addClipAudio(
															defMusicTitle,
															jsonPath,
															0,
															duration,
															duration,
															true,
															0,
															totalDuration,
															false, true);
											if (audioClipService != null)
												audioClipService
														.setSoundList(mediaDatabase
																.getSoundList());
										}
									}
								} catch (Exception e) {
									e.printStackTrace();
								}
							} else {
								// The preload table stores every value as a string. A non-numeric
								// "duration" makes Integer.valueOf throw, and the outer catch then
								// skips the music.
								Map musicMaps = (Map) App
										.getPreloadMusicConfigs()
										.get(themeU3DEntity.musicConfig);
								if (musicMaps != null) {
									String audioPath = FileManager
											.getPreloadMusicDir()
											+ (String) musicMaps.get("fileName");
									File file = new File(audioPath);
									if (file.exists()) {
										int durationMs = Integer
												.valueOf((String) musicMaps.get("duration"));
										mediaDatabase
												.addClipAudio(
														(String) musicMaps.get("musicName"),
														audioPath,
														0,
														durationMs,
														durationMs,
														true,
														0,
														totalDuration,
														false, true);
										if (audioClipService != null)
											audioClipService
													.setSoundList(mediaDatabase
															.getSoundList());
									}
								}									
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					} else {
						// This branch keeps or adjusts the current audio. A lone theme sound is
						// dropped because the new theme has no music for it. A lone non-camera
						// sound is stretched to the new total duration. Any other mix is rebuilt
						// by addCameraClipAudio.
						if (list != null && list.size() > 0) {
							if (list.size() == 1 && list.get(0).isTheme) {
								mediaDatabase.getSoundList().clear();
							} else if (list.size() == 1 && !list.get(0).isCamera) {
								((SoundEntity) mediaDatabase.getSoundList().get(0)).gVideoEndTime = mediaDatabase
										.getTotalDuration();
							} else {
								mediaDatabase.addCameraClipAudio();
							}
						}
					}

					// currentIndex and bottomBarHeight hold the last GL view size. The same two
					// fields are sent to the settings screen below.
					int width = currentIndex;
					int height = bottomBarHeight;
					int sizes[] = computeGlViewSize();
					int sizeW = sizes[1];
					int sizeH = sizes[2];

					// If the size is unchanged, playback restarts in place from the first clip's
					// trim start via message 46. If it changed, message 44 is sent and
					// backgroundChanged is set instead.
					if ((width == sizeW) && (height == sizeH)) {
						if (player.isPlaying()) {
							player.pause();
							player.stop();
							stopClipServices();
						}
						isAudioBound = true;
						player.setRenderTime(0.0F);
						player.setStartTime(mediaDatabase.getClip(0).getTrimStartTime());
						uiHandler2.sendEmptyMessage(46);
						saveDatabaseInBackground();
					} else {
						backgroundChanged = true;
						uiHandler2.sendEmptyMessage(44);
						saveDatabaseInBackground();
					}

				}
			}
		});
		/*滤镜*/
		filterListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (player != null && !clickLocked) {
					filterAdapter.setSelection(position);
					int fxIndex = FxManager.getFilterId(position);
					//动画特效打点统计
					String animVideoTitle = FxManager.getFilterStringValue(fxIndex, 3);
					com.umeng.a.c.a(EditAc.this, animVideoTitle);
					applyFilterMode(
							position,
							FxManager.ValueSetMode.SET_ALL_SELECT_VALUES,
							false, true);
				}
			}
		});
		/*全局音效*/
		effectListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (player == null) {
					return;
				}
				if (clipEditor == null) {
					return;
				}
				
				// effectNames is indexed by position, so it must be at least as long as the effect
				// list.
				com.umeng.a.c.a(EditAc.this, effectNames[position]);
				// Position 0 opens the local music picker; the result comes back with request code
				// 12.
				if (position == 0) {
					// 设置显示为已打开过
					if (!PrefUtil.isLocalMusicClicked(applicationContext)) {
						PrefUtil.setLocalMusicClicked(applicationContext, true);
						effectListAdapter
								.notifyDataSetChanged();
					}
					isDragging = true;
					autoPlay = false;
					updateVolumeView(null);
					Intent localIntent = new Intent(
							applicationContext,
							MusicAs.class);
					localIntent.putExtra("REQUEST_CODE", 12);
					localIntent.putExtra("RESULT_CODE", 12);
					localIntent.putExtra("serializableImgData",mediaDatabase);
					startActivityForResult(localIntent,12);
				}else {
					effectListAdapter.setSelection(position);

					// musicPaths is indexed by list position and must have an entry for every
					// item. An empty path means "no music": the old sound is cleared and nothing
					// is added.
					String musicPathName= musicPaths[position];
					if (mediaDatabase.getSoundList() != null) {
						// 删除原有的Audio，只保留一个
						mediaDatabase.getSoundList().clear();
						mediaDatabase.upCameraClipAudio();
					}
					if(!"".equals(musicPathName)){
						String soundPath = FileManager.presetMusicDir + musicPathName;
						MediaPlayer mediaPlayer = MediaPlayer.create(EditAc.this, Uri.parse(soundPath));
						
						
						if (mediaPlayer != null) {
							// A volume of 0 is treated as unset and defaults to 50.
							if (musicVolume == 0) {
								musicVolume = 50;
							}
							// 选择新的Audio
							SoundEntity se = SoundEntity
									.createSoundEntity(
											musicPathName,
											soundPath, 0, 0,
											mediaPlayer.getDuration(),
											mediaPlayer.getDuration(),
											true, musicVolume);
							se.gVideoStartTime = 0;
							// The timeline duration is in seconds and the sound end is in
							// milliseconds. Example: 12.5 s becomes 12500.
							se.gVideoEndTime = (int) (clipEditor
									.getTimeline().getTotalDuration() * 1000f);
							
							se.index = position;
							mediaDatabase.addSoundEntity(se);
						}
						
					}
					if (clipEditor != null) {
						clipEditor.refreshSounds(mediaDatabase);
					}								

					if (audioClipService != null) {
						audioClipService.setSoundList(
								mediaDatabase.getSoundList());
					}


					if (mediaDatabase.getSoundList() != null
							&& mediaDatabase.getSoundList()
									.size() > 0) {
						SoundEntity se = (SoundEntity) mediaDatabase
								.getSoundList().get(0);
						updateVolumeView(se);
					} else {
						updateVolumeView(null);
					}

					// Playback is stopped and rewound to the first clip's trim start so the new
					// sound list plays from the beginning.
					if (player.isPlaying()) {
						player.pause();
						player.stop();
						stopClipServices();
					}
					player.setRenderTime(0f);
					player.setStartTime(
							mediaDatabase.getClip(0)
									.getTrimStartTime());
					isAudioBound = true;
					togglePlayback(player.isPlaying(), false);
					saveDatabaseInBackground();
				}
			}
		});
		/*高级功能*/
		listAdvance.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			
			@Override
			public void onItemClick(AdapterView<?> parent, final View view,
					final int position, long id) {
				if (player == null) {
					return;
				}
				if (clipEditor == null) {
					return;
				}
				if (clickLocked) {
					if (bgIndex > 2)
						clickLocked = false;
					bgIndex++;
					return;
				}
				bgIndex = 0;

				// advanceClickEvents is indexed by position, so it must cover every advanced item.
				com.umeng.a.c.a(EditAc.this, advanceClickEvents[position]);
				advanceAdapter.setSelection(position);
				// Clip edit, filter and title/tail screens return with request code 10. Text,
				// sticker, music, draw and record screens return with code 2.
				switch(position){
				case 0:
					/*编辑操作，裁剪片段*/
					if (PrefUtil.isClipEditNew(applicationContext)) {
						PrefUtil.setClipEditNew(applicationContext, false);
					}
					isDragging = true;
					autoPlay = false;
					Intent localIntent = new Intent(applicationContext,
							EditorClipActivity.class);
					Bundle clipbBundle = new Bundle();
					clipbBundle.putSerializable("serializableImgData",
							mediaDatabase);
					float editorRenderTime = player.getRenderTime();
					localIntent.putExtra("editorRenderTime", editorRenderTime);
					localIntent.putExtra("editorClipIndex",
							clipEditor.getClipIndexByTime(editorRenderTime));
					localIntent.putExtra("glWidthEditor", glWidth);
					localIntent.putExtra("glHeightEditor", glHeight);
					localIntent.putExtra("load_type",
							loadType);
					localIntent.putExtra("startType", "tab_pro_edit");
					localIntent.putExtras(clipbBundle);
					EditAc.this.startActivityForResult(localIntent, 10);
				
					break;
				case 1:
					/*添加文字*/
					
					com.umeng.a.c.a(EditAc.this, "CLICK_EDITOR_SCREEN_TEXT");
					LogUtil.debug("cxs", "toolbox_text");
					if (PrefUtil.isTextNew(applicationContext)) {
						PrefUtil.setTextNew(applicationContext, false);
					}
					isDragging = true;
					autoPlay = false;
					Intent localIntent1 = new Intent(applicationContext,
							ConfigTextActivity.class);
					Bundle BundleLS = new Bundle();
					BundleLS.putSerializable("serializableImgData",
							mediaDatabase);
					float editorRenderTime1 = player.getRenderTime();
					localIntent1.putExtra("editorRenderTime",
							editorRenderTime1);
					localIntent1.putExtra("editorClipIndex",
							clipEditor.getClipIndexByTime(editorRenderTime1));
					localIntent1.putExtra("glWidthEditor", glWidth);
					localIntent1.putExtra("glHeightEditor", glHeight);
					localIntent1.putExtras(BundleLS);
					EditAc.this.startActivityForResult(localIntent1, 2);
					break;
				case 2:
					/*添加贴纸*/
					com.umeng.a.c.a(EditAc.this, "CLICK_EDITOR_SCREEN_STICKER");
					if (PrefUtil.isStickerNew(applicationContext)) {
						PrefUtil.setStickerNew(applicationContext, false);
					}
					isDragging = true;
					autoPlay = false;
					LogUtil.debug("cxs", "toolbox_sticker");
					Intent localIntent2 = new Intent(applicationContext,
							ConfS.class);
					Bundle L = new Bundle();
					L.putSerializable("serializableImgData",
							mediaDatabase);
					float editorRenderTime2 = player.getRenderTime();
					localIntent2.putExtra("editorRenderTime",
							editorRenderTime2);
					localIntent2.putExtra("editorClipIndex",
							clipEditor.getClipIndexByTime(editorRenderTime2));
					localIntent2.putExtra("glWidthEditor", glWidth);
					localIntent2.putExtra("glHeightEditor", glHeight);
					localIntent2.putExtras(L);
					EditAc.this.startActivityForResult(localIntent2, 2);
					break;
				case 3:
					/*设置视频配乐*/
					if (!PrefUtil.isBgMusicClicked(applicationContext)) {
						PrefUtil.setBgMusicClicked(applicationContext, true);
						advanceAdapter.notifyDataSetChanged();
					}
					com.umeng.a.c.a(EditAc.this, "CLICK_EDITOR_SCREEN_BG_MUSIC");
					isDragging = true;
					autoPlay = false;
					LogUtil.debug("cxs", "toolbox_music");
					Intent intent3 = new Intent(applicationContext,
							ConfigM.class);
					Bundle b = new Bundle();
					b.putSerializable("serializableImgData",
							mediaDatabase);
					intent3.putExtra("load_type",
							loadType);
					int voiseSet = 50;// 获取录音设置属性
					int musicSet = 50;// 获取视频设置属性
					intent3.putExtra("musicset_video", musicSet);
					intent3.putExtra("musicset_voice", voiseSet);

					float editorRenderTime3 = player.getRenderTime();
					intent3.putExtra("editorRenderTime",
							editorRenderTime3);
					intent3.putExtra("editorClipIndex",
							clipEditor.getClipIndexByTime(editorRenderTime3));
					intent3.putExtra("glWidthEditor", glWidth);
					intent3.putExtra("glHeightEditor", glHeight);
					intent3.putExtras(b);
					EditAc.this.startActivityForResult(intent3,2);
					break;
				case 4:
					/*设置视频滤镜跳转*/
					isDragging = true;
					autoPlay = false;
					Intent intentF = new Intent(applicationContext,
							ConfigF.class);
					Bundle bF = new Bundle();
					bF.putSerializable("serializableImgData",
							mediaDatabase);
					float editorRenderTimeF = player.getRenderTime();
					intentF.putExtra("editorRenderTime",
							editorRenderTimeF);
					intentF.putExtra("editorClipIndex",
							clipEditor.getClipIndexByTime(editorRenderTimeF));
					intentF.putExtra("glWidthEditor", glWidth);
					intentF.putExtra("glHeightEditor", glHeight);
					intentF.putExtras(bF);
					EditAc.this.startActivityForResult(intentF, 10);
					break;
				case 5:
					/*设置选中片段涂鸦*/
					isDragging = true;
					autoPlay = false;
					LogUtil.debug("cxs", "toolbox_draw");
					Intent localIntent3 = new Intent(applicationContext,
							ConD.class);
					Bundle con = new Bundle();
					con.putSerializable("serializableImgData",
							mediaDatabase);
					localIntent3.putExtras(con);
					float editorRenderTime5 = player.getRenderTime();
					localIntent3.putExtra("editorRenderTime",
							editorRenderTime5);
					localIntent3.putExtra("editorClipIndex",
							clipEditor.getClipIndexByTime(editorRenderTime5));
					localIntent3.putExtra("glWidthEditor", glWidth);
					localIntent3.putExtra("glHeightEditor", glHeight);
					EditAc.this.startActivityForResult(localIntent3, 2);
					break;
				case 6:
					/*添加录音*/
					
					// 设置列表状态
					isDragging = true;
					autoPlay = false;//视频暂停
					LogUtil.debug("EditAc","entry record activity");
					Intent intent1 = new Intent(applicationContext,
							ConfigV.class);
					Bundle cb = new Bundle();
					cb.putSerializable("serializableImgData",
							mediaDatabase);
					intent1.putExtra("musicset_video", 50);
					intent1.putExtra("musicset_voice", 50);
					float editorRenderTime6 = player.getRenderTime();
					intent1.putExtra("editorRenderTime",
							editorRenderTime6);
					intent1.putExtra("editorClipIndex",
							clipEditor.getClipIndexByTime(editorRenderTime6));
					intent1.putExtra("glWidthEditor", glWidth);
					intent1.putExtra("glHeightEditor", glHeight);
					intent1.putExtras(cb);
					
					EditAc.this.startActivityForResult(intent1,2);
					if(player !=null){
						player.setPlayState(1);
					}
					
					break;
				case 7:
					/*片头片尾*/
					isDragging = true;
					autoPlay = false;
					Intent localIntent4 = new Intent(applicationContext,
							ConfigT.class);
					Bundle mB = new Bundle();
					mB.putSerializable("serializableImgData",
							mediaDatabase);
					float editorRenderTime4 = player.getRenderTime();
					localIntent4.putExtra("editorRenderTime",
							editorRenderTime4);
					localIntent4.putExtra("editorClipIndex",
							clipEditor.getClipIndexByTime(editorRenderTime4));
					localIntent4.putExtra("glWidthEditor", glWidth);
					localIntent4.putExtra("glHeightEditor", glHeight);
					localIntent4.putExtras(mB);
					EditAc.this.startActivityForResult(localIntent4, 10);
					break;
				case 8:
					/*添加片段*/
					final Dialog dialog = new WidthAdjustDialog(applicationContext, R.style.fade_dialog_style);
					View view5 = LayoutInflater.from(EditAc.this).inflate(R.layout.dialog_add_clip_select, null);
					dialog.setContentView(view5);
					RelativeLayout rlSelectClips = (RelativeLayout)view5.findViewById(R.id.rv_select_clips_editor);
					RelativeLayout rlClearClips = (RelativeLayout)view5.findViewById(R.id.rv_add_blank_clips_editor);
					rlSelectClips.setOnClickListener(new View.OnClickListener(){
						@Override
						public void onClick(View arg0){
							dialog.dismiss();
							// The clip picker below always uses "image/video". Any other previous
							// selection is marked as changed in MainActivity.
							if (MainActivity.selectLoadType != null && !MainActivity.selectLoadType.equals("image/video")) {
								MainActivity.loadTypeChanged = true;
							}
			
							Intent localIntent3 = new Intent();
							localIntent3.setClass(EditAc.this,	EditorChooseActivityNew.class);
						
							Bundle b = new Bundle();
							b.putSerializable("serializableImgData",
									mediaDatabase);
							localIntent3.putExtra("type", "output");
							localIntent3.putExtra("load_type",
									"image/video");	//加片段可以选择图片和视频
							
							localIntent3.putExtra("bottom_show", "true");
							localIntent3.putExtra(
									"momentType",
									(mediaDatabase.squareModeEnabled || mediaDatabase.videoMode == 1) ? true
											: false);
				
							localIntent3.putExtra("editortype",
									"editor_video");
							localIntent3.putExtras(b);
					
							EditAc.this.startActivityForResult(localIntent3,4);
						}
					});
					rlClearClips.setOnClickListener(new View.OnClickListener(){
						@Override
						public void onClick(View arg0){
							dialog.dismiss();
							com.umeng.a.c.a(applicationContext, "CLICK_EDITOR_ADD_NEW_BLANK_CLIPS");
							Intent addBlancClips=new Intent(applicationContext,PaintNew.class);
							addBlancClips.putExtra("type", "isFromEditAc");
							addBlancClips.putExtra("glWidthEditor", glWidth);
							addBlancClips.putExtra("glHeightEditor", glHeight);
							// The blank clip screen gets the current clip count and returns with
							// request code 5.
							addBlancClips.putExtra("clips_number", mediaDatabase.getClipArray().size());
							startActivityForResult(addBlancClips, 5);
						}
					});
					// The dialog is shown only while the activity is visible and not finishing;
					// showing it on a dead window fails.
					if(!isFinishing() && activityVisible){
						dialog.show();
					}
					break;
				default:
					break;
				}
				
			}
		});

		/*顶部工具条*/
		navIndicator = (ImageView) findViewById(R.id.editor_nav_indicator);
		// 设置导航条游标的宽度
		int itemWidth = this.getResources().getDisplayMetrics().widthPixels / 4;
		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) navIndicator.getLayoutParams();
		params.width = itemWidth;
		navIndicator.setLayoutParams(params);				

		toolRadioGroup = (RadioGroup) this
				.findViewById(R.id.toolbox_group);
		final RadioButton themeRadio = (RadioButton) this
				.findViewById(R.id.toolbox_theme);
		final RadioButton presetTimeRadio = (RadioButton) this
				.findViewById(R.id.toolbox_preset_time);
		final RadioButton presetMusicRadio = (RadioButton) this
				.findViewById(R.id.toolbox_preset_music);
		final RadioButton editRadio = (RadioButton) this
				.findViewById(R.id.toolbox_edit);
		
		themeRadio.setTextColor(applicationContext.getResources().getColor(R.color.theme_color));
		presetTimeRadio.setTextColor(applicationContext.getResources().getColor(R.color.toolbox_edit_text_color));
		presetMusicRadio.setTextColor(applicationContext.getResources().getColor(R.color.toolbox_edit_text_color));
		editRadio.setTextColor(applicationContext.getResources().getColor(R.color.toolbox_edit_text_color));
		//预设配乐
		presetMusicRadio.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				com.umeng.a.c.a(applicationContext, "CLICK_EDITOR_SCREEN_MUSIC");
				isDragging = true;
				autoPlay = false;//视频暂停
				updateVolumeView(null);
				Intent localIntent = new Intent(applicationContext,	MusicAs.class);
				localIntent.putExtra("REQUEST_CODE", 12);
				localIntent.putExtra("RESULT_CODE", 12);
				localIntent.putExtra("serializableImgData",	mediaDatabase);
				EditAc.this.startActivityForResult(localIntent,12);
			}
			
		});
		
		//设置片段时长
		presetTimeRadio.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				if(player != null){
					if(player.isPlaying()){
						togglePlayback(player.isPlaying(), true);
					}
					if(mediaDatabase.hasPicture()){
						com.umeng.a.c.a(applicationContext, "CLICK_EDITOR_SCREEN_DURATION_PICTRUE");
						showScreenDurationDialog();
					}else{
						com.umeng.a.c.a(applicationContext, "CLICK_EDITOR_SCREEN_DURATION_VIDEO");
						openDurationEditor();
					}
					
				}
			}});
		
		//单选监听
		toolRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener(){

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				int position = 0;
				isMusicMuted = false;
				switch (checkedId) {
					case R.id.toolbox_theme:
						themeRadio.setTextColor(applicationContext.getResources().getColor(R.color.theme_color));
						presetTimeRadio.setTextColor(applicationContext.getResources().getColor(R.color.toolbox_edit_text_color));
						presetMusicRadio.setTextColor(applicationContext.getResources().getColor(R.color.toolbox_edit_text_color));
						editRadio.setTextColor(applicationContext.getResources().getColor(R.color.toolbox_edit_text_color));
						position = 0;
						showTab(position, true);
						com.umeng.a.c.a(applicationContext, "CLICK_EDITOR_SCREEN_THEME");
						break;
				case R.id.toolbox_preset_time:
					position = 1;
					break;
				case R.id.toolbox_preset_music:
					position = 2;
					break;
				case R.id.toolbox_edit:
					position = 3;
					themeRadio.setTextColor(applicationContext.getResources().getColor(R.color.toolbox_edit_text_color));
					presetTimeRadio.setTextColor(applicationContext.getResources().getColor(R.color.toolbox_edit_text_color));
					presetMusicRadio.setTextColor(applicationContext.getResources().getColor(R.color.toolbox_edit_text_color));
					editRadio.setTextColor(applicationContext.getResources().getColor(R.color.theme_color));
					showTab(position, true);
					com.umeng.a.c.a(applicationContext, "CLICK_EDITOR_SCREEN_ADVACNE");
					break;
				default:
					break;
				}
				// Positions 1 and 2 are action buttons with their own click listeners. The
				// indicator moves, and currentPosition updates, only for the theme and edit tabs.
				if (position != 2 && position !=1) {
					// The indicator never changes its layout position. currentPosition therefore
					// works as an absolute x offset, and fillAfter keeps the indicator at the end
					// point. Example: on a 1080 px screen, moving to the fourth tab animates from
					// 0 to its left edge at 810.
					TranslateAnimation animation = new TranslateAnimation(currentPosition,
							toolRadioGroup.getChildAt(position).getLeft(), 0, 0);// 平移动画
					animation.setInterpolator(new AccelerateDecelerateInterpolator()); // 设置插入器
					animation.setDuration(getResources().getInteger(R.integer.slider_anim_duration));
					animation.setFillAfter(true);
					navIndicator.startAnimation(animation);
					currentPosition = toolRadioGroup.getChildAt(position).getLeft();
				}
				
			}});
		
		// 编辑器容器
		glContainer = (RelativeLayout) findViewById(R.id.rl_fx_openglview);
		dataChanged = true;

		editorLayout = (RelativeLayout) findViewById(R.id.fm_editor);
		// The preview area's height is set to the screen width, so the preview is square.
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				screenWidth);
		editorLayout.setLayoutParams(layoutParams);
		editorLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View paramAnonymousView) {
				if (player != null && player.isPlaying()) {
					playButton.setVisibility(View.VISIBLE);
					playButton.setEnabled(false);
					// The play button stays disabled for the response delay so one tap cannot
					// pause and resume.
					uiHandler2.postDelayed(new Runnable() {
						@Override
						public void run() {
							playButton.setEnabled(true);
						}
					}, getResources().getInteger(R.integer.delay_response_time));
					togglePlayback(player.isPlaying(), true);
				}
			}
		});
		

		playControlLayout = (RelativeLayout) findViewById(R.id.rl_seekbar);
		curTimeText = (TextView) findViewById(R.id.tx_bar_1);
		totalTimeText = (TextView) findViewById(R.id.tx_bar_2);
		
		progressSeekBar = (mSeekbar) findViewById(R.id.editor_seekbar);
		progressSeekBar.setTouchable(true);
		progressSeekBar.setProgress(0);

		progressSeekBar.setmOnSeekBarChangeListener(new mSeekbar.OnValueChangeListener() {
			@Override
			public void onValueChanged(float value) {
				LogUtil.debug("cxs", "OnSeekBarChange value="+value);
				// Seekbar moves are posted as message 5 with the position in obj. State 2 is sent
				// while dragging and state 1 on release.
				Message message = new Message();
				message.what = 5;
				Bundle bundle = new Bundle();
				bundle.putInt("state", 2);
				message.setData(bundle);
				message.obj = value;
				uiHandler2.sendMessage(message);
			}

			@Override
			public void onStartTouch(float value) {
				// Touching the seekbar stops playback. isLoadingMedia records that it was playing
				// when the drag began.
				if (player != null){
					isMediaReady = true;
					if (player.isPlaying()) {
						isLoadingMedia = true;
						player.pause();
						player.stop();
						stopClipServices();
					}
				}
			}

			@Override
			public void onStopTouch(float value) {
				Message message = new Message();
				message.what = 5;
				Bundle bundle = new Bundle();
				bundle.putInt("state", 1);
				message.setData(bundle);
				message.obj = value;
				uiHandler2.sendMessage(message);
			}
		});
		btnMute = (Button) findViewById(R.id.bt_video_sound_mute);
		btnMute.setVisibility(View.INVISIBLE);
		btnFullscreen = (Button) findViewById(R.id.bt_video_fullscreen);
		btnFullscreen.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View paramAnonymousView) {
				if (player == null) {
					return;
				}
				if (clickLocked) {
					if (bgIndex > 2)
						clickLocked = false;
					bgIndex++;
					return;
				}
				bgIndex = 0;

				com.umeng.a.c.a(applicationContext, "EDITOR_ACTIVITY_CLICK_FULLSCREEN_BUTTON");
				isDragging = true;
				Intent localIntent = new Intent(EditAc.this, EditorPre.class);
				float editorRenderTime = player.getRenderTime();
				localIntent.putExtra("editorRenderTime", editorRenderTime);
				localIntent.putExtra("editorClipIndex", clipEditor.getClipIndexByTime(editorRenderTime));
				localIntent.putExtra("serializableImgData", mediaDatabase);
				localIntent.putExtra("glWidthEditor", glWidth);
				localIntent.putExtra("glHeightEditor", glHeight);
				if (player != null)
					localIntent.putExtra("isPlaying", player.isPlaying());
				else{
					localIntent.putExtra("isPlaying", false);
				}
				// The fullscreen preview gets the current render time and clip. It returns with
				// request code 15.
				EditAc.this.startActivityForResult(localIntent, 15);
			}
		});

		addSoundButton = (Button) findViewById(R.id.bt_time_batch_editor);
		if (loadType != null && loadType.equals("image")) {
			addSoundButton.setVisibility(View.VISIBLE);
			addSoundButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View paramAnonymousView) {
					if (player != null){
						com.umeng.a.c.a(applicationContext, "EDITOR_ACTIVITY_CLICK_TIME_BATCH_EDITOR");
						if (player.isPlaying()) {
							togglePlayback(player.isPlaying(), true);
						}
						showBatchDurationDialog();
					}
				}
			});
		}
		// Whatever the load type, the button always ends up hidden here; the listener above only
		// matters if it is shown later.
		addSoundButton.setVisibility(View.GONE);

		btnMute.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				if(player !=null ){
					com.umeng.a.c.a(applicationContext, "CLICK_EDITOR_SCREEN_CANCEL_SOUND");
					// The button is disabled for one second so repeated taps cannot toggle the
					// volume twice.
					btnMute.setEnabled(false);
					btnMute.postDelayed(new Runnable(){

						@Override
						public void run() {
							btnMute.setEnabled(true);
						}
						
					}, 1000);
					
					if (!btnMute.isSelected()) {
						if (PrefUtil.isMuteTipEnabled(EditAc.this)) {
							// The tip is shown only if it is enabled. The activity must still be
							// visible when the delay ends, because a popup needs a live window.
							uiHandler.postDelayed(new Runnable() {
								@Override
								public void run() { 
									if (!isFinishing() && activityVisible) {
										PopupTipsHelper.showPopupTip(EditAc.this,
												btnMute,
												R.string.click_to_video_mute,
												0, 10, 3);
									}
								}
							}, getResources().getInteger(R.integer.popup_delay_time));
	
						}
					}
					
					if (player.isPlaying()) {
						player.pause();
						player.stop();
						stopClipServices();
					}
					player.setRenderTime(0);
					player.refreshAudio();
					// 设置配乐音量
					ArrayList<SoundEntity> soundList = mediaDatabase.getSoundList();
					// The first entry's non-zero volume is remembered in musicVolume before
					// muting, so unmuting restores it. Example: a volume of 80 becomes 0 on mute
					// and 80 again on unmute.
					if (soundList != null && soundList.size() > 0) {
						int volumSet = soundList.get(0).musicset_video;
						if (volumSet != 0)
							musicVolume = volumSet;
						for (int i = 0; i < soundList.size(); i++) {
							SoundEntity se = soundList.get(i);
							// An unselected button means audio is currently on, so this tap mutes
							// every entry. A selected button restores the remembered volume.
							if (!btnMute.isSelected()) { // 静音
								se.musicset_video = 0;
							} else { // 恢复静音前的设置
								se.musicset_video = musicVolume;
							}
						}
					}
					
					// 设置录音音量
					List<SoundEntity> voiceList = mediaDatabase.getVoiceList();
					if (voiceList != null && voiceList.size() > 0) {
						int volumSet = voiceList.get(0).musicset_video;
						if (volumSet != 0)
							musicVolume = volumSet;
						for (int i = 0; i < voiceList.size(); i++) {
							SoundEntity se = voiceList.get(i);
							if (!btnMute.isSelected()) { // 静音
								se.musicset_video = 0;
							} else { // 恢复静音前的设置
								se.musicset_video = musicVolume;
							}
						}
					}

					// The new mute state is applied before the background volume refresh starts.
					onSelectChanged(!btnMute.isSelected(), true);

					// The volume refresh runs off the UI thread. Playback resumes in
					// onPostExecute, which runs on the UI thread after the refresh finishes.
					new AsyncTask<Void, Void, Void>() {
						@Override
						protected Void doInBackground(Void... params) {
							clipEditor.refreshVolume(mediaDatabase);								

							return null;
						}

						@Override
						protected void onPostExecute(Void result) {
								togglePlayback(player.isPlaying(), false);
						}
					}.execute();	
				
				}
		
			}
		});

		playButton = (Button) findViewById(R.id.bt_video_play);
		playButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View paramAnonymousView) {
				if(player !=null ){
					isAudioBound=false;
					isMusicMuted = false;
					playButton.setVisibility(View.GONE);
					playButton.setEnabled(false);
					togglePlayback(player.isPlaying(), true);
					uiHandler2.postDelayed(new Runnable() {

						@Override
						public void run() {
							playButton.setEnabled(true);
						}
						
					}, getResources().getInteger(R.integer.delay_response_time));
					
				}
			}
		});

		findViewById(R.id.iv_back_arrow).setVisibility(View.VISIBLE);
		findViewById(R.id.iv_editor_export).setVisibility(View.VISIBLE);
		findViewById(R.id.rl_setting).setVisibility(View.VISIBLE);		
		popupTitleText = (TextView) findViewById(R.id.tv_title);
		popupTitleText.setText(this.getResources().getText(R.string.editor));

		rlBack = (RelativeLayout) findViewById(R.id.rl_back);
		rlBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View paramAnonymousView) {
				onBackPressed();
			}
		});
		rlSetting=(RelativeLayout) findViewById(R.id.rl_setting);
		rlSetting.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View paramAnonymousView) {
				com.umeng.a.c.a(applicationContext, "CLICK_EDITOR_SCREEN_VIDEO_SETTING");
				Intent intent = new Intent();
				intent.setClass(EditAc.this, SetVideo.class);
				intent.putExtra("serializableImgData",
						mediaDatabase);
				intent.putExtra("is_from_EditAc", true);
				// The last GL view size is passed to the settings screen, which returns with
				// request code 13.
				intent.putExtra("glViewWidth", currentIndex);
				intent.putExtra("glViewHeight",
						bottomBarHeight);
				EditAc.this.startActivityForResult(intent, 13);
			}
		});
		rlNext = (RelativeLayout) findViewById(R.id.rl_next);
		// Export stays disabled for two seconds after the views are set up.
		rlNext.setEnabled(false);
		rlNext.postDelayed(new Runnable() {

			@Override
			public void run() {
				rlNext.setEnabled(true);
			}
		}, 2000);
		rlNext.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View paramAnonymousView) {
				if (player == null) {
					return;
				}
				if (mediaDatabase == null) {
					return;
				}
				// Rapid repeated taps on export are ignored.
				if (isRapidRepeat()) {
					return;
				}
					
				if (player.isPlaying()) {
					togglePlayback(player.isPlaying(), true);
				}

				// The theme at index 2 blocks export until it is unlocked by a Facebook share or
				// the user is VIP. A successful share unlocks it and refreshes the theme list.
				if (mediaDatabase.getFxThemeU3DEntity() != null
						&& mediaDatabase.getFxThemeU3DEntity().fxThemeId == FxManager
								.getThemeId(2)
						&& !AdAvailabilityUtil.isThemeUnlocked(applicationContext)
						&& !App.isProUser()) {
					com.umeng.a.c.a(EditAc.this, "THEME_LOCK_EXPORT_THEME_HOLIDAY");
					View view = LayoutInflater.from(applicationContext).inflate(
							R.layout.dialog_facebook_share, null);
					final Dialog dialog = new WidthAdjustDialog(applicationContext,
							R.style.fade_dialog_style);
					dialog.setContentView(view);
					LinearLayout shareLayout = (LinearLayout) dialog
							.findViewById(R.id.ll_share_facebook);
					shareLayout.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View paramView) {
							dialog.dismiss();
							com.umeng.a.c.a(EditAc.this, "THEME_UNLOCK_CLICK_SHARE_FACEBOOK");
							shareToFacebook();
						}
					});
					dialog.show();
				} else {
					com.umeng.a.c.a(EditAc.this, "CLICK_EDITOR_SCREEN_EXPORT");
					if (mediaDatabase.hasAudio()) {
						com.umeng.a.c.a(EditAc.this, "EXPORT_HAD_AUDIO");
					}
					// The saved clip index defaults to 0 when nothing is stored.
					currentClipIndex = PrefUtil.getSavedClipIndex(applicationContext, 0);
					
					// The project is saved before the export dialog opens, so export works from
					// the current state.
					saveDatabaseInBackground();
					LogUtil.debug("showExportDialog","showExportDialog---77777");
					showExportDialog2();
				}				
			}

		});
		callbackManager = CallbackManager.Factory.create();
		shareDialog = new ShareDialog(this);
		shareDialog.registerCallback(callbackManager,
				new FacebookCallback<Sharer.Result>() {
					@Override
					public void onCancel() {
						ToastHelper
								.showToast(R.string.share_facebook_unlock_fail);
					}

					@Override
					public void onError(FacebookException paramAnonymousFacebookException) {
						ToastHelper
								.showToast(R.string.share_facebook_unlock_fail);
					}

					@Override
					public void onSuccess(Sharer.Result paramAnonymousResult) {
						onShareResult(paramAnonymousResult);
					}

					public void onShareResult(Sharer.Result paramAnonymousResult) {
						com.umeng.a.c.a(EditAc.this, "THEME_UNLOCK_SUCCESS");
						ToastHelper.show(
										R.drawable.ic_theme_unlock,
										R.string.share_facebook_unlocked,
										Gravity.CENTER, 1);
						AdAvailabilityUtil.setThemeUnlocked(applicationContext,
								Boolean.valueOf(true));
						refreshThemeList();
					}
				});
		initVolumeViews();
		btnThemeTitle=(Button) findViewById(R.id.bt_theme_title);
		btnThemeTitle.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View paramAnonymousView) {
				if (player == null || mediaDatabase.getFxThemeU3DEntity() == null)
					return;

				// 缩放或旋转过才弹出编辑框
				if (scaleFactor > 0 || rotationAngle > 0) {
					if (player.isPlaying()) {
						startPlayback();
					}

					// Single-element arrays let the confirm listener read the effects found by the
					// loop below.
					final FxThemeEffect titleEffect[] = new FxThemeEffect[1];
					final FxThemeEffect tailEffect[] = new FxThemeEffect[1];
					FxThemeEffect teffs[] = mediaDatabase
							.getFxThemeU3DEntity().u3dThemeEffectArr;
					// If several effects match, the last type 3 effect becomes the title and the
					// last type 4 effect the tail. Only effects with a positive textWhRatio are
					// considered.
					for (FxThemeEffect teff : teffs) {
						if (teff.type == 3
								&& teff.textWhRatio > 0) {
							titleEffect[0] = teff;
						} else if (teff.type == 4
								&& teff.textWhRatio > 0) {
							tailEffect[0] = teff;
						}
					}

					View.OnClickListener okConfirmListener = new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							// The tag holds the title at index 0 and the tail at index 1. A bitmap
							// is regenerated only for text that actually changed.
							String[] texts = (String[]) v.getTag();
							boolean textReloaded = false;
							if (titleEffect[0] != null
									&& !texts[0].equals(titleEffect[0].textTitle)) {
								titleEffect[0].textTitle = texts[0];
								BitmapSaver.saveTextBitmap(
										mediaDatabase.getFxThemeU3DEntity().u3dThemePath,
										titleEffect[0]);
								mediaDatabase.themeTitle = texts[0];
								textReloaded = true;
							}
							if (tailEffect[0] != null
									&& !texts[1].equals(tailEffect[0].textTitle)) {
								tailEffect[0].textTitle = texts[1];
								BitmapSaver.saveTextBitmap(
										mediaDatabase.getFxThemeU3DEntity().u3dThemePath,
										tailEffect[0]);
								mediaDatabase.themeTail = texts[1];
								textReloaded = true;
							}

							// Changed text restarts playback from the first clip's trim start so
							// the new bitmap is shown.
							if (textReloaded) {
								isAudioBound = true;
								player.setRenderTime(0);
								player.setStartTime(mediaDatabase.getClip(0).getTrimStartTime());
								uiHandler2.sendEmptyMessage(46);
		
							}

						}
					};
					
					String titleContent=titleEffect[0] != null ? titleEffect[0].textTitle : null;
					String tailContent=tailEffect[0] != null ? tailEffect[0].textTitle : null;

					DialogUtil
							.showThemeTitleDialog(applicationContext,okConfirmListener,null, titleContent, tailContent);				
				
				}
				
			}
		});

		LogUtil.debug("TimeTag", "EditAc.init() end");
	}

}
