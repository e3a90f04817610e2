/*
 * Runs the main editing screen for one project held in a MediaDatabase: a RenderView preview with
 * a ClipManager over it, theme, filter and music lists, and tools that open other activities and
 * return the project through onActivityResult. The renderer, the seek bar and ClipManager post
 * numbered messages to uiHandler2. That handler updates the time labels, switches between video
 * and image clips and keeps AudioClipService and VoiceClipService in step. The preview is sized on
 * first window focus and rebuilt by changeGlViewSizeDynamic, whose new ClipManager loads the
 * project via message 8. Export runs from showExportDialog2 through messages 19 to 23 and ends in
 * ShareActivity.
 */
package com.main.video.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.PowerManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;
import com.main.video.AdAvailabilityUtil;
import com.main.video.App;
import com.main.video.ClipManager;
import com.main.video.VideoCreator;
import com.main.video.adapter.EffectAdapter;
import com.main.video.adapter.SlidingFxAdapter;
import com.main.video.bean.ExportNotifyBean;
import com.main.video.bean.MediaClipBean;
import com.main.video.effect.ExportNotifier;
import com.main.video.effect.FileManager;
import com.main.video.effect.FxManager;
import com.main.video.effect.FxVolumeManager;
import com.main.video.event.EventBus;
import com.main.video.event.EventMessage;
import com.main.video.event.MessageListener;
import com.main.video.gsonentity.Material;
import com.main.video.gsonentity.SiteInfoBean;
import com.main.video.materialdownload.DownloadListener;
import com.main.video.materialdownload.MaterialDownloadUtils;
import com.main.video.model.ClipInfo;
import com.main.video.model.FilterItem;
import com.main.video.model.FxFilterEntity;
import com.main.video.model.FxThemeEffect;
import com.main.video.model.FxThemeU3DEntity;
import com.main.video.service.AudioClipService;
import com.main.video.service.VoiceClipService;
import com.main.video.common.BitmapSaver;
import com.main.video.tool.HorizontalListView;
import com.main.video.tool.LogUtil;
import com.main.video.tool.PopupTipsHelper;
import com.main.video.tool.PrefUtil;
import com.main.video.tool.ToastHelper;
import com.main.video.tool.WheelProgressDialog;
import com.main.video.tool.WidthAdjustDialog;
import com.main.video.tool.mSeekbar;
import com.main.video.util.DeviceUtil;
import com.main.video.util.DialogUtil;
import com.main.video.util.FileUtil;
import com.main.video.util.NumberUtil;
import com.main.video.util.SystemRuntimeInfo;
import com.main.video.view.VerticalProgressBar;
import com.videoshow.editor.videoslide.R;
import com.vv.logs.LogPathProvider;
import hl.productor.fxlib.ClipType;
import hl.productor.fxlib.FxConfig;
import hl.productor.fxlib.HLRenderThread;
import hl.productor.fxlib.MediaPin;
import hl.productor.fxlib.VideoEncoder;
import hl.productor.render.RenderView;
import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import org.dradelor.videoeditor.database.FxStickerEntity;
import org.dradelor.videoeditor.database.FxTitleEntity;
import org.dradelor.videoeditor.database.FxTransEntityNew;
import org.dradelor.videoeditor.database.MediaClip;
import org.dradelor.videoeditor.database.MediaDatabase;
import org.dradelor.videoeditor.database.SoundEntity;
import org.dradelor.videoeditor.database.TextEntity;
import org.dradelor.videoeditor.database.VideoEditData;
import org.json.JSONObject;
import org.melvetor.danmaku.helper.SystemUtility;
import org.melvetor.danmaku.player.VideoMuxer;
import renvitor.AdConfig;

/**
 * 视频编辑主界面Activity
 */
public class EditAc extends BaseActivity implements View.OnTouchListener,
		SeekBar.OnSeekBarChangeListener, DownloadListener {


	/**
	 * Display size in pixels, read from the window metrics in initViews. calculateGlViewSize
	 * clamps the preview to it, and showExportDialog2 fits the export size into its long and short
	 * sides.
	 */
	public static int screenWidth;
	public static int screenHeight;

    /**
     * Set to this activity in onCreate. Handlers and the static switchStorage use it as a Context,
     * and the export-end paths cast it back to Activity to finish the editor.
     */
    public static Context appContext;
	/**
	 * Decoded lazily by getTransparentBitmap, and only while FxConfig.transparencyEnabled is set.
	 * It is recycled and cleared in onDestroy, and stays null if transparency was off on every
	 * call.
	 */
	public static  Bitmap cachedBitmap = null;

	/**
	 * Music list icons, paired by index with labelResIds and musicPaths. Position 0 opens the
	 * local music picker and position 1 clears the music. The static block near stopClipServices
	 * assigns the same two values again.
	 */
	public static int[] iconResIds = { R.drawable.icon_music_local,R.drawable.icon_effect_none};

	public static int[] labelResIds = {R.string.music_preload_loacal,R.string.effectnone,

	};
	/**
	 * Preset file names under the preload music directory, indexed by music list position. The
	 * click handler adds a preset sound only for a non-empty entry; otherwise the click just
	 * clears the sound list.
	 */
	public static String[] musicPaths = {"",""};

	public static String[]transitionTypeNames={"OUTPUT_TRANS_NONE","OUTPUT_TRANS_CLOCK",
			"OUTPUT_TRANS_IRIS_INOUT","OUTPUT_TRANS_DISSOLUTION","OUTPUT_TRANS_SHUTTERS",
			"OUTPUT_TRANS_DISSOLVE","OUTPUT_TRANS_REDUCE","OUTPUT_TRANS_RIGHT",
	"OUTPUT_TRANS_WHITE","OUTPUT_TRANS_BLACK"};

	/**
	 * Nine icons for the advanced list, in the same order as toolLabelResIds and
	 * advanceClickEvents. The listAdvance click handler selects the tool by that position, 0 to 8.
	 */
	public static int[] toolIconResIds = { R.drawable.icon_advance_edit,
			R.drawable.icon_advance_text, R.drawable.icon_advance_sticker,
			R.drawable.icon_advance_music, R.drawable.icon_advance_fx,
			R.drawable.icon_advance_draw,
			R.drawable.icon_advance_voice,R.drawable.icon_advance_trans,R.drawable.icon_advance_addclip};

	public static int[] toolLabelResIds = { R.string.toolbox_clip_edit,
			R.string.editor_text, R.string.editor_sticker,
			R.string.toolbox_multi_music, R.string.toolbox_fx,
			R.string.editor_draw,
			R.string.toolbox_sound,R.string.editor_title_trans,R.string.editor_addclip};

	/**
	 * Despite the name, this holds the preview width in pixels. It is set from the GL container on
	 * first focus and from calculateGlViewSize on each resize. Zero means not yet sized: onResume
	 * then skips its restart branch and getFrameRatio returns 1.
	 */
	public static int currentIndex = 0;
	/**
	 * Preview height in pixels, paired with currentIndex. Result handlers reset both to 0 when the
	 * project is replaced.
	 */
	public static int bottomBarHeight = 0;
	/**
	 * When true, the reload handled by message 8 or 49 starts playback, and the flag is set back
	 * to true after each reload. Opening a tool sets it false, and message 17 clears it so that
	 * one reload does not autostart.
	 */
	public static boolean autoPlay = true;

	/**
	 * Player time in milliseconds from the last FX_STATE_PLAY_UPDATE_CURRENT_TIME message, passed
	 * to the audio and voice services to keep them in step with the preview.
	 */
	private int curTimeMs;

	private RelativeLayout rlBack;
	private RelativeLayout rlNext;
	private RelativeLayout previewLayout;

	private RelativeLayout rlTitleEditor ;
    private RelativeLayout rlTool ;

	private RadioGroup toolRadioGroup;
	private ImageView navIndicator;

	private RelativeLayout bottomBar;
	private LinearLayout toolbarLayout;

	private RelativeLayout bgLayout;
	/**
	 * Set true by the first stopExporting call and back to false two seconds later by a sleeping
	 * thread. A second call inside that window aborts the export. onPause also reads it to decide
	 * whether to release the background view.
	 */
	private boolean exporting;
	private boolean hasUnsavedChanges;

	private RelativeLayout playControlLayout;
    private mSeekbar progressSeekBar;

    private TextView curTimeText;

    private TextView totalTimeText;

    private Button playButton;
	private Button btnMute;
	private Button btnFullscreen;
	/**
	 * Set when export mode 4 hands the project to ShareActivity. After that, message 8 no longer
	 * reloads the timeline, onPause drops the player, and onResume skips its restart branch.
	 */
	private boolean hasEdited;
    /**
     * Set before another screen is opened from the editor. onResume uses it to restart playback
     * once and then clears it; while it is set, the normal autostart branch in onResume is
     * skipped.
     */
    private boolean isDragging;

    /**
     * Plain main-thread handler used for the delayed popup tips and the auto-test timers. It is
     * separate from the numbered messages of uiHandler2.
     */
    private Handler uiHandler;

    /**
     * togglePlayback returns at once while this is true.
     */
    private boolean busy;

    /**
     * The theme list despite its name; its adapter is themeAdapter. materialHandler looks up
     * download progress views inside it by tag.
     */
    private HorizontalListView clipListView;

	private SlidingFxAdapter themeAdapter;

	private Button addSoundButton;
	/**
	 * Set when the seek bar is touched while playing, so that the release handled by message 5
	 * restarts playback and the audio services.
	 */
	private boolean isLoadingMedia;
	/**
	 * True from seek-bar touch down until message 5 finishes the drag. While it is set, messages
	 * 0, 3, 25 and 26 ignore the renderer, so time reports cannot move the bar under the finger.
	 */
	private boolean isMediaReady;

	private HorizontalListView effectListView;

	private SlidingFxAdapter effectListAdapter;

	private HorizontalListView filterListView;

	private SlidingFxAdapter filterAdapter;

	private HorizontalListView listAdvance;

	private EffectAdapter advanceAdapter;

	/**
	 * Last slider value in the duration dialogs, in tenths of a second; a value of 0 is raised to
	 * 1.
	 */
	private int batchProgress;

    /**
     * Duration in milliseconds that the batch and screen duration dialogs will give each image
     * clip.
     */
    private int batchClipDuration;
    private int clipEndOffset;

	private TextView durationText;
    private SeekBar volumeSeekBar;

	/**
	 * Shown by message 46 while the theme reload runs on a worker thread. dismissLoadingDialog
	 * closes it when message 49 arrives with 10.
	 */
	private WheelProgressDialog loadingDialog;

	/**
	 * Receives every onActivityResult call first, so the login and share dialogs can deliver their
	 * results to the callbacks registered in initViews and shareToFacebook.
	 */
	private CallbackManager callbackManager;

	/**
	 * Shares a link to unlock the locked theme. Its callback in initViews unlocks the theme on
	 * success.
	 */
	private ShareDialog shareDialog;

	/**
	 * Opens the editor for the theme title and tail texts. Message 3 shows it only while paused
	 * and outside the title and tail windows computed by updateThemeTitleTimes.
	 */
	private Button btnThemeTitle;

	// Refreshes the theme list when one of the material-install messages (keys 6 to 9) arrives.
	private class StateListener implements MessageListener {
		@Override
		public void deliver(EventMessage msg) {
			switch (msg.getKey()) {
				case 6:
				case 7:
				case 8:
				case 9: {
					refreshThemeList();

				}

				break;
				default:
					break;

			}

		}

	}

	/**
	 * Registered for event keys 6 to 9 on first window focus and removed in onDestroy.
	 */
	private StateListener eventListener;
	private final int STATE_NONE;
	private final int STATE_LEFT;
	private final int STATE_RIGHT;
	private boolean isPaused;
	/**
	 * Time of the last accepted click, kept by isRapidRepeat.
	 */
	private long lastClickTime;

	private boolean isLocked;
	public boolean durationBatchFlag;
	/**
	 * Id last passed to showTab.
	 */
	private int currentTab;

	/**
	 * Media kind of the project: the project's load_type, else the intent extra, or image/video
	 * for shared files. The value image selects image mode for themes and enables the batch
	 * duration button and its tip.
	 */
	private String loadType;
	private String editorType;

	private PopupWindow popupWindow;

	private TextView popupTitleText;

	private LinearLayout timeInfoLayout;

	private TextView timeInfoText;

	int viewWidth;
	int viewHeight;

    int touchState;

    float touchDistance;

    int layoutWidth;
    int layoutHeight;
    int layoutLeft;
    int layoutTop;
    int layoutRight;
    int layoutBottom;
    private RelativeLayout rlRoot;
    private LinearLayout menuLayout;
    private RelativeLayout glContainer;
    private boolean isReady;
    /**
     * Preview size as laid out, or the requested size before layout. Every tool activity receives
     * it as glWidthEditor and glHeightEditor.
     */
    int glWidth;
    int glHeight;

    private final String TAG_NAME = "EditAc";

    /**
     * Bound by bindAudioService and null while unbound. On connect it receives the project's sound
     * list and plays it in step with the preview.
     */
    private AudioClipService audioClipService = null;
    /**
     * Bound by bindVoiceService and null while unbound; it plays the project's voice list.
     */
    private VoiceClipService voiceClipService = null;

    /**
     * Left edge of the tab indicator after its last animation, used as the start of the next
     * slide.
     */
    private int currentPosition = 0;
    /**
     * The preview renderer. It is null before the first window focus, after onPause drops it, and
     * while changeGlViewSizeDynamic rebuilds it, so the handlers check it before use.
     */
    private RenderView player = null;
    /**
     * Remembered music volume. Unmuting restores it and a preset music pick uses it; 0 means unset
     * and is replaced by 50.
     */
    private int musicVolume = 0;

    /**
     * Guards message 43 so its database update does not start while one is marked as running.
     * Result handlers reset it.
     */
    public boolean hasChanges = false;
    /**
     * Cleared by the first theme list click. Only after that do applyTheme and the theme click
     * treat picking the current theme as a plain play request.
     */
    private boolean firstLaunch = true;

    private String[] effectNames = {"CLICK_EDITOR_SCREEN_MUSIC_LOCAL", "CLICK_EDITOR_SCREEN_MUSIC_NONE",
            "CLICK_EDITOR_SCREEN_MUSIC_HOLIDAY", "CLICK_EDITOR_SCREEN_MUSIC_SMILE",
            "CLICK_EDITOR_SCREEN_MUSIC_HAPPY", "CLICK_EDITOR_SCREEN_MUSIC_REMEMBER",
            "CLICK_EDITOR_SCREEN_MUSIC_PARTY", "CLICK_EDITOR_SCREEN_MUSIC_LOVE"};
    private String[] advanceClickEvents = {"CLICK_ADVACNE_EDIT", "CLICK_ADVACNE_TEXT", "CLICK_ADVACNE_STICKER",
            "CLICK_ADVACNE_MUSIC", "CLICK_ADVACNE_FX", "CLICK_ADVACNE_DRAW", "CLICK_ADVACNE_VOICE",
            "CLICK_ADVACNE_TRANS", "CLICK_ADVACNE_ADDCLIP"};

    /**
     * Timeline manager over player. It is dropped whenever the player is rebuilt, or reused after
     * a resize. changeGlViewSizeDynamic then creates a new one and reloads it via message 8.
     */
    private ClipManager clipEditor = null;
    private boolean hasMediaChanges = false;

    /**
     * The project being edited. Tool activities receive it as the serializableImgData extra, and
     * most results replace it with the copy they return.
     */
    private MediaDatabase mediaDatabase = null;
    /**
     * Clip marked current in mediaDatabase. selectClip falls back to clip 0 when the index yields
     * none.
     */
    private MediaClip currentClip = null;
    private int currentClipIndex = 0;
    private int selectedSoundIndex = 0;
    /**
     * Holds the isone_clip extra when present, otherwise the string false. Result handlers turn a
     * value of true into false once the project has more than one clip.
     */
    private String exportPath = "false";
    /**
     * FULL_WAKE_LOCK created in onCreate and acquired in onResume. It is released in onPause (when
     * not exporting) and in onDestroy.
     */
    private PowerManager.WakeLock wakeLock = null;

    /**
     * Playback position in seconds, taken from renderer reports or from the dragged seek position.
     */
    private float curPlayTime = 0;
    /**
     * The curPlayTime at which message 25 last handled a prepared video. A repeat at the same time
     * is skipped unless scrolling or a restart is flagged.
     */
    private float downY = 0;
    /**
     * Despite the name, the output length in seconds as reported by messages 3 and 4. It sets the
     * seek bar maximum and the 0.1 s end margin used before rebinding audio.
     */
    private float defaultSoundDuration = 0;

    /**
     * Index of the clip the renderer is in, or -1 when unknown, which makes messages 5 and 26
     * recompute it from the player time.
     */
    private int curClipIndex = -1;
    /**
     * Set when a drag or click lands in a video clip. Message 25 then seeks the freshly prepared
     * video to the dragged time and clears the flag.
     */
    private boolean isScrolling = false;
    private boolean activityReady = false;
    /**
     * From is_from_editor_choose. When true, onCreate copies FxConfig.backgroundType into the
     * project instead of the other way round.
     */
    private boolean fromEditorChoose = false;
    /**
     * Font names looked up by a numeric TextEntity.font_type when export names the fonts used. The
     * index has to stay within these ten entries or the array access throws.
     */
    private String[] fontNames = {"AA_NORMAL",
            "CYILLIC_FONT_LOBSTER",
            "IMPACT",
            "POINTY",
            "HELVETICA_NEUE_LT_PRO_BD",
            "UN_FINISHED",
            "FUTURA_MD_BT",
            "DIDOT",
            "BIRTH_OF_A_HERO",
            "SKETCHETIK"};

    /**
     * Read by the delayed popup tips and the add-clip dialog so they appear only while the window
     * has focus.
     */
    private boolean activityVisible = false;
    /**
     * Set while a theme reload runs (messages 45 and 46) and cleared by message 49 or the reload
     * thread. Meanwhile theme, advanced and fullscreen clicks are ignored, and filter clicks too,
     * without counting. The fourth counted click clears the lock: bgIndex goes 1, 2, 3, then
     * exceeds 2 and unlocks, so the fifth click proceeds.
     */
    private boolean clickLocked = false;
    /**
     * Created on the first progress message when the render thread is used. It shows export
     * progress and completion.
     */
    private ExportNotifier exportNotifier = null;
    /**
     * Theme id from the apply_new_theme_id extra. showTab(0) applies it when the project has no
     * theme yet.
     */
    private int applyThemeId = 0;
    /**
     * Counts clicks ignored while clickLocked is set; the next accepted click resets it.
     */
    private int bgIndex = 0;


    float touchStartX = 0, touchStartY = 0;
    /**
     * Export stage from the progress bundle's state: 1 while muxing, 0 while encoding.
     * stopExporting picks its abort call from this value.
     */
    int exportType = 0;// 1正在封装
    float lastY = 0;

    private boolean backgroundChanged = false;
    /**
     * videoMode returned by the video settings screen and copied into the project.
     */
    private int overlayIndex = 0;

    /**
     * Main-thread state machine of the editor, one event per msg.what: 0 playback end, 3 time
     * update, 4 total length, 5 seek drag, 6 clip select, 8 reload project, 19 to 23 export, 25
     * and 26 video prepared and seek done, 28 and 29 trim, 43 to 49 reloads after volume and theme
     * changes. Codes 9, 10, 18 and 41 only forward to 8.
     */
    final Handler uiHandler2 = new Handler() {
        private final int threshold = 50;

        @Override
        public void handleMessage(Message msg) {
            // Events that arrive while the player is being rebuilt are dropped.
            if (null == player || null == clipEditor) {
                return;
            }

            switch (msg.what) {
                // Playback reached the end. Time goes back to 0, clip 0 is selected without moving
                // the services, the bar resets, and both services are rewound to 0 explicitly.
                case 0: {
                    if (!isMediaReady) {
                        onPlayComplete();
                        curPlayTime = 0;
                        curClipIndex = -1;
                        selectClip(0, true);
                        progressSeekBar.setProgress(0.0F);
                        if (null != audioClipService) {
                            audioClipService.seekTo(0, false);
                        }
                        if (null != voiceClipService) {
                            voiceClipService.seekTo(0, false);
                        }
                        // When replayCurrentClip is set, the first clip is sought to its trim
                        // start instead of resetting the play state, and the flag is consumed.
                        if (replayCurrentClip) {
                            replayCurrentClip = false;
                            player.setPlayTime(0.0F);
                            player.seekVideo(currentClip.getTrimStartTime());
                            break;
                        }
                        player.resetPlayState();
                    }
                }
                break;
                // FX_STATE_PLAY_UPDATE_CURRENT_TIME
                case 3: {
                    // The bundle carries cur_time and total_time in seconds; the whole update is
                    // skipped while the seek bar is held.
                    if (!isMediaReady) {
                        Bundle bundle = msg.getData();
                        curPlayTime = bundle.getFloat("cur_time");
                        defaultSoundDuration = bundle.getFloat("total_time");

                        // The services work in milliseconds: a play time of 2.5 s becomes 2500.
                        curTimeMs = (int) (player
                                .getPlayTime() * 1000.0F);

                        if (null != audioClipService) {
                            audioClipService
                                    .updatePosition(curTimeMs);
                            audioClipService.syncClip(clipEditor, curTimeMs);
                        }

                        if (null != voiceClipService) {
                            voiceClipService.updatePosition(curTimeMs);
                        }

                        // Within 50 ms of the end the label shows the total, so 11.97 s of a 12 s
                        // output reads as the full 12 s.
                        if ((defaultSoundDuration - curPlayTime) * 1000.0F < 50.0F) {
                            curTimeText.setText(SystemUtility
                                    .getTimeMinSecFormt((int) (defaultSoundDuration * 1000.0F)));
                        } else {
                            curTimeText.setText(SystemUtility
                                    .getTimeMinSecFormt((int) (curPlayTime * 1000.0F)));
                        }

                        progressSeekBar
                                .setMax(defaultSoundDuration);
                        progressSeekBar
                                .setProgress(curPlayTime);

                        // A change of clip index is the point where the preview may have to drop
                        // its video decoder.
                        int index = Integer.valueOf(clipEditor
                                .getClipIndex(curPlayTime));
                        clipEditor.setUpdating(false);
                        if (curClipIndex != index) {

                            LogUtil.debug("ClearVideoPath",
                                    "EditAc.EditAcStatesEntity.FX_STATE_PLAY_UPDATE_CURRENT_TIME cur_clip_index:"
                                            + curClipIndex + "index:" + index
                                            + "fx_play_cur_time:" + curPlayTime);

                            ArrayList<ClipInfo> clips = clipEditor
                                    .getMediaDatabase().getClipList();

                            // Both indices are range-checked before the list is read, since
                            // curClipIndex may still be -1 or stale after a reload.
                            if (curClipIndex >= 0
                                    && null != clips
                                    && clips.size() - 1 >= curClipIndex
                                    && index >= 0
                                    && clips.size() - 1 >= index) {
                                ClipInfo cur1 = clips.get(curClipIndex);
                                ClipInfo cur2 = clips.get(index);

                                // 视频转图片
                                if (cur1 != null && cur2 != null) {
                                    // Crossing from a video clip into an image clip stops the
                                    // video and clears its path.
                                    if (cur1.type == ClipType.Video
                                            && cur2.type == ClipType.Image) {
                                        player.stopVideo();
                                        player.resetVideoPath();
                                    }
                                }
                            }
                            curClipIndex = index;
                        }

                        boolean canNotStart = player
                                .isPlaying();
                        // The theme title button shows only while paused, and only before
                        // themeTitleStartTime or after themeTitleEndTime when those are above 0. Visibility is
                        // set only on change to avoid redundant layout passes.
                        if (!canNotStart
                                && ((themeTitleStartTime > 0 && curPlayTime < themeTitleStartTime) || (themeTitleEndTime > 0 && curPlayTime > themeTitleEndTime))) {
                            if (btnThemeTitle.getVisibility() != View.VISIBLE) {
                                btnThemeTitle.setVisibility(View.VISIBLE);
                            }
                        } else {
                            if (btnThemeTitle.getVisibility() == View.VISIBLE) {
                                btnThemeTitle.setVisibility(View.GONE);
                            }
                        }
                        LogUtil.debug("handler", "index:" + index);
                    }

                }
                break;
                // Total length in seconds arrives in msg.obj. The labels reset to zero and to the
                // total, and the seek bar gets its range.
                case 4: {
                    defaultSoundDuration = (Float) msg.obj;
                    curTimeText.setText(SystemUtility
                            .getTimeMinSecFormt(0));
                    totalTimeText.setText(SystemUtility
                            .getTimeMinSecFormt((int) (defaultSoundDuration * 1000)));

                    progressSeekBar.setMax(defaultSoundDuration);
                }
                break;
                // FX_STATE_PLAY_DRAG_PROGRESS
                case 5: {
                    // msg.obj is the dragged time in seconds. Bundle state is 2 from onTouchMove
                    // and 1 from onTouchUp, matching MotionEvent.ACTION_MOVE and ACTION_UP.
                    Bundle bundle = msg.getData();
                    player.setRotation(-1);
                    curPlayTime = (Float) msg.obj;

                    // 快速复位拉动滚动条
                    int prdt = (int) (defaultSoundDuration * 1000);
                    int curtrt = (int) (curPlayTime * 1000);
                    // A drag to within one fiftieth of the total snaps to 0. With a 20000 ms
                    // total, 400 ms gives 20000 / 400 = 50 and becomes 0, while 401 ms gives 49
                    // and stays. The integer division needs curtrt to be non-zero, hence this
                    // check.
                    if (curtrt != 0) {
                        int mratio = prdt / curtrt;
                        if (mratio >= 50) {
                            curPlayTime = 0;
                        }
                    }
                    // Within 50 ms of the end the label shows the total length.
                    if (prdt - curtrt < 50) {
                        curTimeText.setText(SystemUtility
                                .getTimeMinSecFormt((int) ((defaultSoundDuration * 1000))));
                    } else {
                        curTimeText.setText(SystemUtility
                                .getTimeMinSecFormt((int) (curPlayTime * 1000)));
                    }

                    player
                            .getPlayTime();
                    // The renderer jumps to the dragged time. applyPlayState(-1) then seeks both
                    // services there without binding or stopping them.
                    player.setPlayTime(curPlayTime);
                    applyPlayState(-1);

                    int index = Integer.valueOf(clipEditor
                            .getClipIndex(curPlayTime));

                    ArrayList<ClipInfo> clips = clipEditor.getMediaDatabase()
                            .getClipList();

                    if (null != clips) {
                        // An unknown index is recomputed from the player time. Only upper bounds
                        // are checked below, so a negative index from that call is not caught
                        // here.
                        if (curClipIndex < 0) {
                            curClipIndex = clipEditor
                                    .getClipIndex(player
                                            .getPlayTime());
                        }
                        int clipsSize = clips.size();
                        if (curClipIndex < clipsSize && index < clipsSize) {
                            ClipInfo cur1 = clips.get(curClipIndex);
                            ClipInfo cur2 = clips.get(index);

                            LogUtil.debug("EditAc", "cur_clip_index:"
                                    + curClipIndex + ",index:" + index
                                    + "clipCur.type=" + cur1.type.toString());
                            int state = bundle.getInt("state");
                            // While moving, the renderer is told a seek is in progress. On release
                            // the flag is cleared 200 ms later, after the final seek has been
                            // issued.
                            if (state == MotionEvent.ACTION_MOVE) {
                                player.setSeekMoving(true);
                            } else {
                                uiHandler2.postDelayed(new Runnable() {

                                    @Override
                                    public void run() {
                                        if (player != null) {
                                            player.setSeekMoving(false);
                                        }
                                    }
                                }, 200);
                            }
                            // A move inside the same clip while no video plays stops here.
                            // isScrolling makes message 25 seek once the video is prepared.
                            if (!MediaPin.isVideoPlaying
                                    && curClipIndex == index
                                    && MotionEvent.ACTION_MOVE == state) {
                                isScrolling = true;
                                break;
                            }
                            // 视频转图片
                            if (curClipIndex != index
                                    && cur1.type == ClipType.Video
                                    && cur2.type == ClipType.Image) {
                                player.stopVideo();
                                player.resetVideoPath();
                            } else if (curClipIndex == index
                                    && cur1.type == ClipType.Video) {
                                // Seek within the video: local time = timeline time - clip start +
                                // trim start. At 12.0 s in a clip starting at 10.0 s with a 1.5 s
                                // trim that is 3.5 s, sent as 3500 ms.
                                float trim = cur1.trimStartTime;
                                float seek_time = curPlayTime
                                        - cur1.gVideoClipStartTime + trim;
                                LogUtil.debug("Seek",
                                        "seek FX_STATE_PLAY_DRAG_PROGRESS seekTime="
                                                + seek_time);
                                int seek_time_int = (int) (1000.0f * seek_time);
                                player
                                        .seekVideo(seek_time_int);
                            }

                            // Crossing into another clip stops the shared video. A video target
                            // gets a fresh path and isScrolling, an image target gets a pending
                            // hold, and the new clip is selected without moving the services.
                            if (curClipIndex != index) {

                                LogUtil.debug("ClearVideoPath",
                                        "FX_STATE_PLAY_DRAG_PROGRESS cur_clip_index:"
                                                + curClipIndex + " index"
                                                + index);

                                MediaPin.stopVideoStatic();

                                if (cur2.type == ClipType.Video) {
                                    isScrolling = true;
                                    LogUtil.debug("ClearVideoPath",
                                            "FX_STATE_PLAY_DRAG_PROGRESS MyView.resetVideoFilePath");

                                    player.resetVideoPath();
                                } else {
                                    player.setPendingHold();
                                }
                                curClipIndex = index;
                                selectClip(index, true);
                            }
                            // The drag began during playback, so play and video resume. The audio
                            // services bind again unless less than 0.1 s remains.
                            if (isLoadingMedia) {
                                isLoadingMedia = false;
                                player.play();
                                player.resumeVideo();

                                if (curPlayTime < defaultSoundDuration - 0.1F) {
                                    bindServices();
                                }
                            }
                            // The drag is over, so renderer reports are accepted again.
                            isMediaReady = false;
                        }
                    }
                }
                break;
                // FX_STATE_PLAY_CLICK_CLIPS
                case 6: {
                    // arg1 is 1 for the automatic follow-up posted after a reload and 0 for a user
                    // click. Only user clicks reset the rotation, the video path and the play
                    // time.
                    int auto = msg.arg1;
                    int index = 0;
                    index = (Integer) msg.obj;
                    ArrayList<ClipInfo> clips = clipEditor
                            .getMediaDatabase().getClipList();
                    if (null != clips && clips.size() > 0) {
                        // An index past the end wraps to the first clip.
                        if (index >= clips.size()) {
                            index = 0;
                        }

                        LogUtil.debug("ClearVideoPath",
                                "FX_STATE_PLAY_CLICK_CLIPS cur_clip_index:"
                                        + curClipIndex + " index:" + index
                                        + " auto:" + auto);
                        // True when the same clip is picked again, in which case its video path is
                        // kept.
                        boolean set = (curClipIndex == index);
                        curClipIndex = index;
                        ClipInfo cur1 = clips.get(curClipIndex);
                        if (auto == 0) {
                            player.setRotation(1);
                        }
                        if (cur1.type == ClipType.Video) {
                            if (auto == 0) {
                                isScrolling = true;
                                LogUtil.debug("ClearVideoPath",
                                        "FX_STATE_PLAY_CLICK_CLIPS MyView.resetVideoFilePath");

                                if (!set) {
                                    player.resetVideoPath();
                                }
                            }
                            // A trimmed clip is sought to its local offset in ms, computed the
                            // same way as in message 5.
                            float trim = cur1.trimStartTime;
                            if (trim == 0) {
                                player.seekVideo(
                                        (int) (cur1.gVideoClipStartTime));
                            } else {
                                float seek_time = curPlayTime
                                        - cur1.gVideoClipStartTime
                                        + trim;
                                int seek_time_int = (int) (1000.0f * seek_time);
                                player
                                        .seekVideo(seek_time_int);
                            }
                        } else {
                            // Image clip: the video stops, its path is cleared for user clicks,
                            // and the renderer is told to hold the image.
                            player.stopVideo();
                            if (auto == 0) {
                                player.resetVideoPath();
                            }
                            player.setPendingHold();
                        }

                        // User clicks move playback to the clip's start time. curPlayTime then
                        // takes whatever time the player reports.
                        if (auto == 0) {
                            player.setPlayTime(clipEditor
                                    .getClipStartTime(index));
                        }
                        curPlayTime = player
                                .getPlayTime();
                        // withoutReset is true for automatic selections, so the services are
                        // reseeked only after a user click. The filter list then marks the clip's
                        // filter.
                        selectClip(index, auto == 1);
                        clipEditor.setClipSelected(
                                true);
                        updateFilterSelection(curClipIndex);
                    }
                }
                break;
                // The clip at the bundle's position is updated and the preview resized.
                case 7: {
                    Bundle bundle = msg.getData();
                    int position = bundle.getInt("position");
                    bundle.getString("path");
                    clipEditor.updateClip(position, true);
                    changeGlViewSizeDynamic();
                }
                break;
                // FX_STATE_PLAY_RESET_MEDIABASE
                case 8: {
                    // Runs only after a player reset (isPrepared) and before a mode-4 hand-off
                    // (hasEdited). The project is loaded into ClipManager and playback starts if
                    // allowed. autoPlay is then restored, and 200 ms later message 6 with arg1 1
                    // re-selects the clip at the current time.
                    if (isPrepared && !hasEdited) {
                        clipEditor.setMediaDatabase(mediaDatabase);
                        clipEditor.refresh(true, 0);
                        LogUtil.debug("FX_STATE_PLAY_RESET_MEDIABASE",
                                String.format("!isExporting=%s,canAutoPlay=%s,!myView.isPlaying()=%s",
                                        Boolean.toString(!isExporting), Boolean.toString(autoPlay),
                                        Boolean.toString(!player.isPlaying()))
                                        + "@"
                                        + Boolean.toString(!isExporting && autoPlay && !player.isPlaying()));
                        // Passing isPlaying() as the first argument makes togglePlayback start
                        // playback when it is stopped.
                        if (!isExporting && autoPlay && !player.isPlaying()) {
                            togglePlayback(player.isPlaying(), true);
                        }
                        autoPlay = true;
                        uiHandler2.postDelayed(new Runnable() {

                            @Override
                            public void run() {
                                Message message = new Message();
                                message.what = 6;
                                message.obj = Integer.valueOf(clipEditor.getClipIndex(curPlayTime));
                                message.arg1 = 1;
                                uiHandler2.sendMessage(message);
                            }
                        }, 200);
                    }
                }
                break;
                case 9:
                    LogUtil.debug("FX_STATE_PLAY_RESET_MEDIABASE", "FX_STATE_PLAY_SET_FILTER_EFFECT");
                    uiHandler2.sendEmptyMessage(8);
                    break;
                case 10:
                    LogUtil.debug("FX_STATE_PLAY_RESET_MEDIABASE", "FX_STATE_PLAY_SET_TRANS_EFFECT");
                    uiHandler2.sendEmptyMessage(8);
                    break;
                // Message 17 turns off autostart before forwarding to the reload.
                case 17:
                    autoPlay = false;
                    LogUtil.debug("FX_STATE_PLAY_RESET_MEDIABASE", "FX_STATE_PLAY_INSERT_OLD_CLIP");
                    uiHandler2.sendEmptyMessage(8);
                    break;
                case 18:
                    LogUtil.debug("FX_STATE_PLAY_RESET_MEDIABASE", "FX_STATE_PLAY_HIDE_RECORD_UI");
                    uiHandler2.sendEmptyMessage(8);
                    break;
                // Export starts: the flags are set, both audio services are unbound, playback
                // pauses if running, and message 20 then picks the export path.
                case 19: {
                    LogUtil.debug("showExportDialog", "showExportDialog---22222");
                    exportStopped = false;
                    isExporting = true;
                    unbindServices();
                    if (player.isPlaying()) {
                        togglePlayback(player.isPlaying(), true);
                    }
                    uiHandler2.sendEmptyMessage(20);
                }
                break;
                case 20: {
                    LogUtil.debug("showExportDialog", "showExportDialog---11111");
                    // Modes other than 4 show the progress dialog and record the clip and music
                    // paths in preferences through saveExportInfo.
                    if (VideoCreator.getExportMode() != 4) {
                        showExportDialog();
                        saveExportInfo(mediaDatabase);
                    }
                    // Mode 4 releases the preview and its render thread. It then sends the
                    // project, preview size, quality index and length to ShareActivity and
                    // finishes the editor; hasEdited stops later reloads.
                    if (VideoCreator.getExportMode() == 4) {
                        if (player != null) {
                            player.setBackgroundPlaying(false);
                            player.releaseBackgroundView();
                            glContainer.removeView(player.getView());
                            if ((true == FxConfig.useRenderThread) && (player.getView() != null)) {
                                HLRenderThread.release();
                            }
                            player = null;
                        }
                        hasEdited = true;
                        Intent intent = new Intent(EditAc.this, ShareActivity.class);
                        intent.putExtra("serializableImgData", mediaDatabase);
                        intent.putExtra("glViewWidth", glWidth);
                        intent.putExtra("glViewHeight", glHeight);
                        intent.putExtra("exportvideoquality", currentClipIndex);
                        intent.putExtra("exporttype", "4");
                        intent.putExtra("videoLength", SystemUtility.getTimeMinSecFormt((int) (defaultSoundDuration * 1000)));
                        intent.putExtra("tag", 2);

                        intent.putExtra("isClip1080p", clipTypeFlag);
                        App.exportState = 0;
                        startActivity(intent);
                        finish();
                        break;
                    }
                    // Mode 0 runs the whole export in VideoCreator on a worker thread. Mode 3
                    // starts the renderer's output at the current view size on a worker thread.
                    if (VideoCreator.getExportMode() == 0) {
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                VideoCreator.exportVideo(App.getInstance(), FileManager.getExportDir(3), FileManager.getTmpDir(), 100);
                            }
                        }).start();
                        break;
                    }
                    if (VideoCreator.getExportMode() == 3) {
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                player.beginOutput(currentClipIndex, player.getView().getWidth(), player.getView().getHeight());
                            }
                        }).start();
                        break;
                    }
                    // Mode 2 copies the first clip's file to a new output name. This local handler
                    // receives copy progress (0), success (1) and failure (2).
                    if (VideoCreator.getExportMode() == 2) {
                        MediaClip clip = (MediaClip) mediaDatabase.getClipArray().get(0);
                        if (clip != null) {
                            final Handler uiHandler = new Handler() {
                                @Override
                                public void handleMessage(Message msg) {
                                    switch (msg.what) {
                                        case 0: {
                                            Bundle bundle = msg.getData();
                                            // Percent from byte counts: 512 of 2048 gives 512 *
                                            // 100 / 2048 = 25. Multiplying first keeps the long
                                            // division from truncating to 0.
                                            int p = (int) (bundle.getLong("progress") * 100 / bundle.getLong("total"));
                                            exportSeekBar.setProgress(p);
                                            exportSeekBar.setMax(100);
                                            break;
                                        }
                                        case 1: {
                                            // Copy done: the output path and project go to
                                            // ShareActivity, the export state returns to idle, and
                                            // the editor finishes.
                                            Intent intent = new Intent();
                                            intent.setClass(appContext, ShareActivity.class);
                                            intent.putExtra("path", VideoCreator.outputFilePath);
                                            intent.putExtra("exporttype", "2");
                                            intent.putExtra("date", mediaDatabase);

                                            intent.putExtra("isDraft", true);
                                            intent.putExtra("enableads", true);
                                            intent.putExtra("export2share", false);
                                            intent.putExtra("tag", 1);
                                            intent.putExtra("isClip1080p", clipTypeFlag);
                                            App.exportState = 0;

                                            if (true == FxConfig.useRenderThread) {
                                                player.getView().setVisibility(
                                                        View.INVISIBLE);
                                            }
                                            player.releaseBackgroundView();

                                            appContext.startActivity(intent);
                                            RenderView.encoding = false;
                                            isExporting = false;
                                            PrefUtil
                                                    .setExportState(appContext, "idle");

                                            if (null != exportDialog
                                                    && exportDialog.isShowing()) {
                                                exportDialog.dismiss();
                                            }
                                            exportDialog = null;
                                            ((Activity) appContext).finish();

                                            break;
                                        }
                                        // Copy failed: the export ends and its dialog closes.
                                        case 2: {
                                            isExporting = false;
                                            PrefUtil.setExportState(appContext, "idle");
                                            if (null != exportDialog
                                                    && exportDialog.isShowing()) {
                                                exportDialog.dismiss();
                                            }
                                            exportDialog = null;
                                            break;
                                        }

                                        default:
                                            break;
                                    }
                                }
                            };
                            // The source path is read before the thread starts.
                            final String sourcePath = clip.path;
                            new Thread(new Runnable() {

                                @Override
                                public void run() {
                                    VideoCreator.outputFilePath = FileManager.getExportDir(3) + FileManager.getFileNameByLanguage(EditAc.this, ".mp4");
                                    // copyFile reports progress to uiHandler while it runs. The
                                    // thread then posts 1 or 2 depending on its result.
                                    if (FileUtil.copyFile(sourcePath, VideoCreator.outputFilePath, uiHandler)) {
                                        uiHandler.sendEmptyMessage(1);
                                    } else {
                                        uiHandler.sendEmptyMessage(2);
                                    }
                                }

                            }).start();
                        }
                    }
                }
                break;
                case 21: {
                    // Progress is shown only while exporting. Bundle progress from 0 to 100 drives
                    // the dialog as "n/100", and state 1 switches its text to the muxing tip.
                    if (isExporting) {
                        Bundle bundle = msg.getData();
                        exportType = bundle.getInt("state");
                        int i = bundle.getInt("progress");
                        if (null != exportSeekBar
                                && null != exportProgressText) {
                            exportSeekBar.setProgress(i);
                            exportProgressText.setText(getResources().getString(
                                    R.string.export_output_title)
                                    + String.format("   %d/100", i));
                        }
                        if (1 == exportType) {
                            exportProgressText
                                    .setText(R.string.export_output_muxer_tip);
                        } else if (exportType == 0) {

                        }
                        // With the render thread, the same progress also goes to a notification
                        // through exportNotifier, which is created on first use.
                        if (FxConfig.useRenderThread) {
                            ExportNotifyBean bean = new ExportNotifyBean();
                            bean.title = getResources().getString(
                                    R.string.app_name);
                            bean.progress = i;
                            bean.speedStr = "";
                            bean.exportInfo = "";
                            if (1 == exportType) {
                                exportProgressText
                                        .setText(R.string.export_output_muxer_tip);
                                bean.tip = getString(R.string.export_output_muxer_tip);
                            } else if (exportType == 0) {
                                bean.tip = getString(R.string.export_output_title);
                            }

                            if (null == exportNotifier) {
                                exportNotifier = new ExportNotifier(
                                        EditAc.this);
                            }
                            exportNotifier.notifyProgress(bean, false);
                        }
                    }
                }
                break;

                case 22: {
                    // Export stopped: the flags return to idle, the dialog and notification are
                    // cleared and FxManager gets the preview size back. Message 23 then sees
                    // exportStopped and deletes the partial output.
                    RenderView.encoding = false;
                    isExporting = false;
                    PrefUtil
                            .setExportState(appContext, "idle");

                    curPlayTime = 0;
                    if (null != exportDialog && exportDialog.isShowing()) {
                        exportDialog.dismiss();
                    }
                    exportDialog = null;

                    if (FxConfig.useRenderThread) {
                        if (null != exportNotifier) {
                            exportNotifier.notifyProgress(null, true);
                        }
                    }
                    FxManager
                            .setScreenSize(
                                    EditAc.currentIndex, EditAc.bottomBarHeight);
                    exportStopped = true;
                    uiHandler2.sendEmptyMessage(23);

                }
                break;

                case 23: {

                    // Export end. With exportStopped set, the output file is deleted and the
                    // project reloaded through message 8. Otherwise a 100% notification is posted
                    // and ShareActivity opens with the output path.
                    RenderView.encoding = false;
                    isExporting = false;
                    PrefUtil
                            .setExportState(appContext, "idle");
                    VideoEncoder.ReleaseEncodingBuffer();
                    LogUtil.debug("showExportDialog", "showExportDialog---00000");
                    if (null != exportDialog && exportDialog.isShowing()) {
                        LogUtil.debug("showExportDialog", "showExportDialog---aaaaa");
                        exportDialog.dismiss();
                    }
                    exportDialog = null;

                    if (exportStopped) {
                        curPlayTime = 0;
                        player.resetPlayState();
                        FileUtil
                                .deleteFile(VideoCreator.outputFilePath);
                        exportStopped = false;

                        LogUtil.debug("FX_STATE_PLAY_RESET_MEDIABASE", "FX_STATE_VIDEO_EXPORT_END");
                        uiHandler2.sendEmptyMessage(8);

                        break;
                    }

                    if (FxConfig.useRenderThread) {
                        if (null != exportNotifier) {

                            ExportNotifyBean bean = new ExportNotifyBean();
                            bean.title = getResources().getString(
                                    R.string.app_name);
                            bean.progress = 100;
                            bean.speedStr = "";
                            bean.exportInfo = "";
                            bean.tip = getResources().getString(
                                    R.string.export_output_complete);
                            bean.clsName = "activity.ShareActivity";

                            exportNotifier.notifyProgress(bean,
                                    false);
                        }
                    }

                    // A device and speed summary is assembled only when renderRate exceeds 5 and
                    // FxConfig.isStatEnabled allows it.
                    if (RenderView.renderRate > 5.0F && FxConfig.isStatEnabled(appContext)) {
                        HashMap<String, String> umengSatistics = new HashMap<String, String>();
                        umengSatistics.put("appver", DeviceUtil.getVersionName(appContext));
                        umengSatistics.put("rate", "1-" + RenderView.renderRate);
                        umengSatistics.put("passtime", "" + RenderView.passTime);
                        umengSatistics.put("outwh", RenderView.outputVideoWidth + "*" + RenderView.outputVideoHeight);
                        umengSatistics.put("phonewh", EditAc.screenWidth + "*" + EditAc.screenHeight);
                        umengSatistics.put("os:", "" + DeviceUtil.getSdkVersionInt());
                        umengSatistics.put("cpuname", DeviceUtil.getCpuName());
                        umengSatistics.put("cpunum", "" + DeviceUtil.getCpuCoreCount());
                        umengSatistics.put("cpufreq", DeviceUtil.getMaxCpuFreq());
                        umengSatistics.put("model", DeviceUtil.getModel());
                        com.umeng.a.c.a(appContext, "EXPORT_VIDEO_SPEED_INFO", umengSatistics.toString());
                    }

                    // ShareActivity opens with export2share set and the editor finishes.
                    // outputFilePath is cleared once it has been handed over.
                    Intent intent = new Intent();
                    intent.setClass(appContext, ShareActivity.class);
                    intent.putExtra("path", VideoCreator.outputFilePath);
                    intent.putExtra("exporttype", "3");
                    intent.putExtra("date", mediaDatabase);

                    intent.putExtra("tag", 1);
                    intent.putExtra("isDraft", true);
                    intent.putExtra("enableads", true);
                    intent.putExtra("export2share", true);
                    intent.putExtra("isClip1080p", clipTypeFlag);

                    App.exportState = 0;
                    appContext.startActivity(intent);
                    ((Activity) appContext).finish();

                    if (true == FxConfig.useRenderThread) {
                        player.getView().setVisibility(
                                View.INVISIBLE);
                    }
                    player.releaseBackgroundView();

                    VideoCreator.outputFilePath = null;
                }
                break;
                // Only hands the current project to ClipManager, without a reload.
                case 24: {
                    clipEditor
                            .setMediaDatabase(mediaDatabase);

                }
                break;
                // FX_STATE_PLAY_VIDEO_PREPARED
                case 25: {
                    // A prepared video is handled when scrolling, when the time moved since the
                    // last one, or when the bundle's state asks for a restart. downY then records
                    // the time handled.
                    if (!isMediaReady) {
                        Bundle bundle = msg.getData();
                        boolean restart = bundle.getBoolean("state");
                        if (isScrolling || downY != curPlayTime || restart) {

                            downY = curPlayTime;
                            final float curTime = player
                                    .getPlayTime();
                            int tmpClipIndex = clipEditor
                                    .getClipIndex(curTime);
                            ArrayList<ClipInfo> clips = clipEditor
                                    .getMediaDatabase().getClipList();
                            LogUtil.debug("ClearVideoPath",
                                    "EditAcStatesEntity.FX_STATE_PLAY_VIDEO_PREPARED tmp_cur_clip_index:"
                                            + tmpClipIndex);

                            if (null != clips && clips.size() != 0) {
                                ClipInfo cur1 = clips.get(tmpClipIndex);
                                // For non-image clips the local time is timeline time - clip start
                                // + trim start, e.g. 8.0 - 6.0 + 0.5 = 2.5 s.
                                if (cur1.type != ClipType.Image) {
                                    final float local_time = curPlayTime
                                            - cur1.gVideoClipStartTime
                                            + cur1.trimStartTime;

                                    LogUtil.debug("Seek",
                                            "prepared: fx_play_cur_time:"
                                                    + curPlayTime
                                                    + " clipCur1.gVideoClipStartTime:"
                                                    + cur1.gVideoClipStartTime
                                                    + " clipCur1.trimStartTime:"
                                                    + cur1.trimStartTime);
                                    LogUtil.debug("Seek", "prepared: local_time:"
                                            + local_time + " needSeekVideo:"
                                            + isScrolling);

                                    // The seek is issued for a trimmed clip more than 0.1 s in, or
                                    // when scrolling, with 10 ms added to the target. The video
                                    // resumes afterwards in both cases.
                                    if (cur1.trimStartTime > 0
                                            || isScrolling == true) {
                                        if (local_time > 0.1 || isScrolling) {
                                            uiHandler2.postDelayed(
                                                    new Runnable() {

                                                        @Override
                                                        public void run() {

                                                            LogUtil.debug("Seek",
                                                                    "seekVideo EditAc.EditAcStatesEntity.FX_STATE_PLAY_VIDEO_PREPARED 2: ~");
                                                            if (player != null) {
                                                                player.seekVideo((int) (1000 * local_time) + 10);
                                                            }
                                                        }
                                                    }, 0);
                                        }

                                        isScrolling = false;
                                    }
                                    uiHandler2.postDelayed(new Runnable() {

                                        @Override
                                        public void run() {
                                            if (player != null) {
                                                player.resumeVideo();
                                            }
                                        }
                                    }, 0);
                                }
                            }
                        } else {
                            LogUtil.debug("Seek", "prepared: break; fx_play_cur_time:"
                                    + curPlayTime);
                        }
                    }

                }
                break;

                // FX_STATE_PLAY_VIDEO_SEEK_COMPLETE
                case 26: {
                    // Only recomputes curClipIndex and logs the timeline time of the finished
                    // seek. A clip starting at 5.0 s with a 1.0 s trim and a seek completed at
                    // 3200 ms maps to 5.0 + 3.2 - 1.0 = 7.2 s.
                    if (!isMediaReady) {
                        if (curClipIndex < 0) {
                            curClipIndex = clipEditor
                                    .getClipIndex(player
                                            .getPlayTime());
                        }

                        Bundle bundle = msg.getData();
                        int seek_complete = bundle
                                .getInt("cur_time_seek_complete");

                        ArrayList<ClipInfo> clips = clipEditor
                                .getMediaDatabase().getClipList();
                        if (null != clips && clips.size() != 0) {
                            // A stale index past the end is recomputed from the player time before
                            // use.
                            if (curClipIndex >= clips.size()) {
                                curClipIndex = clipEditor
                                        .getClipIndex(player
                                                .getPlayTime());
                            }
                            ClipInfo cur1 = clips.get(curClipIndex);
                            float trim = cur1.trimStartTime;

                            float index_time = clipEditor
                                    .getClipStartTime(curClipIndex);
                            float new_time_float = index_time
                                    + (seek_complete / 1000.0F - trim);

                            LogUtil.debug("Seek",
                                    "seek FX_STATE_PLAY_VIDEO_SEEK_COMPLETE seek_complete="
                                            + seek_complete + " trimStartTime="
                                            + trim + " new_time_float="
                                            + new_time_float);
                        }
                    }
                }
                break;

                // FX_STATE_PLAY_VIDEO_TRIM_OK
                case 28: {
                    LogUtil.debug("FX_STATE_PLAY_RESET_MEDIABASE", "FX_STATE_PLAY_VIDEO_TRIM_OK");
                    // The project reloads via message 8. State play then restarts at lastY and
                    // unbinds the services; state exit clears the video path and rewinds to 0.
                    String state = msg.getData().getString("state");
                    uiHandler2.sendEmptyMessage(8);
                    if (state.equals("play")) {
                        uiHandler2.post(new Runnable() {
                            @Override
                            public void run() {
                                player.setRotation(1);
                                player.setPlayTime(lastY);
                                player.play();
                                unbindServices();
                            }
                        });
                    } else if (state.equals("exit")) {
                        uiHandler2.post(new Runnable() {
                            @Override
                            public void run() {
                                player.resetVideoPath();
                                player.setRotation(-1);
                                player.setPlayTime(0.0F);
                            }
                        });
                    }
                }
                break;

                // FX_STATE_PLAY_VIDEO_TRIM_UPDATE_INFO
                case 29: {
                    // Trim handles moved: playback pauses if running, and the video is sought to
                    // the start handle (thumb 0) or the end handle (thumb 1), both in ms.
                    Bundle bundle = msg.getData();
                    int trim_start_time = bundle
                            .getInt("trim_start_time");
                    int trim_end_time = bundle.getInt("trim_end_time");
                    int trim_select_thumb = bundle
                            .getInt("trim_select_thumb");

                    if (player != null && player.isPlaying()) {
                        player.pausePlayer();
                        player.stopVideo();
                        playButton.setBackgroundResource(R.drawable.btn_preview_play_select);
                        playButton.setVisibility(View.VISIBLE);
                    }

                    LogUtil.debug("Seek",
                            "seek FX_STATE_PLAY_VIDEO_TRIM_UPDATE_INFO trim_select_thumb="
                                    + trim_select_thumb);

                    if (trim_select_thumb == 0) {
                        LogUtil.debug("Seek",
                                "seek FX_STATE_PLAY_VIDEO_TRIM_UPDATE_INFO seekTime="
                                        + trim_start_time);
                        player.seekVideo(trim_start_time);
                    } else if (trim_select_thumb == 1) {
                        LogUtil.debug("Seek",
                                "seek FX_STATE_PLAY_VIDEO_TRIM_UPDATE_INFO seekTime="
                                        + trim_end_time);
                        player.seekVideo(trim_end_time);
                    }
                }
                break;
                // Message 36 refreshes the seek bar marks, its range and the total time.
                case 36:
                    refreshUi();
                    break;
                // showTab(10) matches no tab, so it hides all four lists and the volume row.
                case 37:
                    switchTab(10);
                    break;
                case 39: {
                    // Acts only while isCancelled is set. arg1 is a time in ms, and a negative
                    // value means the start of the current clip.
                    if (isCancelled) {
                        int curTime = msg.arg1;
                        if (curTime >= 0) {
                            player.setPlayTime((float) curTime / 1000);
                        } else {
                            player.setPlayTime(clipEditor.getClipStartTime(curClipIndex));
                        }
                        isCancelled = false;
                    }
                    break;
                }
                // showTab(12) likewise only hides the lists.
                case 40:
                    switchTab(12);
                    break;
                case 41:
                    LogUtil.debug("FX_STATE_PLAY_RESET_MEDIABASE", "FX_STATE_PLAY_SET_THEME_EFFECT");
                    uiHandler2.sendEmptyMessage(8);
                    break;
                case 43: {
                    // A volume change pushes the project to ClipManager synchronously, with
                    // hasChanges marking the update while it runs.
                    if (!hasChanges) {
                        if (null != clipEditor) {
                            hasChanges = true;
                            clipEditor
                                    .updateMediaDatabase(mediaDatabase);

                            hasChanges = false;
                        }
                    }
                }
                break;
                case 44:
                    changeGlViewSizeDynamic();
                    break;
                case 45:
                case 46: {
                    // Theme change reloads, ignored while one is already running. Message 46 shows
                    // the loading dialog and updates on a worker thread that clears the lock.
                    // Message 45 updates inline and posts 49 with 8.
                    if (!clickLocked && null != clipEditor) {
                        clickLocked = true;
                        if (46 == msg.what) {

                            if (loadingDialog == null) {
                                loadingDialog = WheelProgressDialog
                                        .createProgressDialog(EditAc.this);
                            }
                            loadingDialog.show();
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    clipEditor.updateMediaDatabase(mediaDatabase);
                                    clickLocked = false;
                                }
                            }).start();
                            break;
                        }
                        clipEditor.updateMediaDatabase(mediaDatabase);
                        Message message = new Message();
                        message.what = 49;
                        message.obj = 8;
                        uiHandler2.sendMessage(message);
                    }
                    break;

                }
                case 49: {
                    // Reload finished, and 10 also closes the loading dialog. Title times are
                    // recomputed, playback may start, the clip at the current time is re-selected
                    // 200 ms later, and clicks unlock.
                    int index = (Integer) msg.obj;
                    switch (index) {
                        case 8:
                        case 10: {
                            if (index == 10) {
                                dismissLoadingDialog();
                            }
                            updateThemeTitleTimes();
                            if (!isExporting && autoPlay && !player.isPlaying()) {
                                togglePlayback(player.isPlaying(), true);
                            }
                            autoPlay = true;
                            uiHandler2.postDelayed(new Runnable() {

                                @Override
                                public void run() {
                                    Message message = new Message();
                                    message.what = 6;
                                    message.obj = Integer.valueOf(clipEditor.getClipIndex(curPlayTime));
                                    message.arg1 = 1;
                                    uiHandler2.sendMessage(message);
                                }
                            }, 200);
                            clickLocked = false;
                        }
                        break;
                        default:
                            break;
                    }


                }
                break;
                default:
                    break;
            }
        }
    };
    /**
     * Set when the project is replaced; the next window focus then forces changeGlViewSizeDynamic
     * to rebuild the player.
     */
    boolean dataChanged = false;
    /**
     * Read by updateUiForState; while it is true that method does not restart playback.
     */
    private boolean isInBackground = false;
    /**
     * Set before a restart that follows a project change. The next start in togglePlayback skips
     * resumeVideo once, sets isMusicMuted and clears this flag.
     */
    private boolean isAudioBound = false;
    /**
     * Consumed by message 0 to replay the first clip from its trim start instead of resetting.
     */
    private boolean replayCurrentClip = false;

    private float pendingSeekSec = 0F;

    /**
     * On connect the service receives the sound list and the player time in ms, then starts
     * playing. On disconnect the reference is dropped.
     */
    private ServiceConnection audioConnection = new ServiceConnection() {
        public void onServiceDisconnected(ComponentName name) {
            audioClipService = null;
        }

        public void onServiceConnected(ComponentName name, IBinder service) {
            audioClipService = ((AudioClipService.AudioBinder) service).getService();
            if (audioClipService != null) {
                audioClipService.setSoundList(mediaDatabase.getSoundList());
                if (player != null) {
                    audioClipService
                            .updatePosition((int) (player
                                    .getPlayTime() * 1000));
                }
                audioClipService.play();
            }
        }
    };

    /**
     * On connect the voice service gets the project's f_music as both channel volumes, then the
     * voice list and the player time, and starts playing.
     */
    private ServiceConnection voiceConnection = new ServiceConnection() {
        public void onServiceDisconnected(ComponentName name) {
            voiceClipService = null;
        }

        public void onServiceConnected(ComponentName name, IBinder service) {
            voiceClipService = ((VoiceClipService.LocalBinder) service).getService();
            if (voiceClipService != null) {
                voiceClipService.setVolume(mediaDatabase.f_music, mediaDatabase.f_music);
                voiceClipService.setVoiceList(mediaDatabase.getVoiceList());
                if (player != null) {
                    voiceClipService
                            .updatePosition((int) (player
                                    .getPlayTime() * 1000));
                }
                voiceClipService.play();
            }
        }
    };

    private final int flagUnset = -1;
    private final int flagOff = 0;
    private final int flagOn = 1;

    int scrollX = 0;
    int scrollY = 0;
    int offsetX = 0;
    int offsetY = 0;
    int moveDistance = 0;
    int selectedIndex = -1;

    /**
     * Set by onPlayerReset; message 8 reloads only once it is true.
     */
    private boolean isPrepared = false;
    /**
     * Gate for message 39, which clears it.
     */
    private boolean isCancelled = false;

    /**
     * Progress dialog from showExportDialog, set to null when an export ends or stops.
     */
    private Dialog exportDialog = null;
    /**
     * Set by stopExporting and message 22. Message 23 reads it to delete the output instead of
     * sharing it, then clears it.
     */
    private boolean exportStopped = false;
    /**
     * True from message 19 until the export ends. onPause, onResume and onStop skip their playback
     * and service work while it is set.
     */
    boolean isExporting = false;

    /**
     * Turns material download callbacks into view updates: 3 error, 4 finished, 5 progress. Views
     * in the theme list are found by the tags pb, iv_down and tv_process followed by the material
     * id.
     */
    private Handler materialHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            int subjectID = 0;
            Bundle b = null;
            SiteInfoBean item = null;
            int process = 0;
            switch (msg.what) {
                case 3: {
                    b = msg.getData();
                    item = (SiteInfoBean) b.getSerializable("item");
                    if (item != null) {

                        if (themeAdapter != null) {
                            themeAdapter.notifyDataSetChanged();
                        }
                        long totalBytes = item.fileSize;
                        long downBytes = item.downloadLength;
                        // On error a toast names the cause, checking storage first. A 10 MB file
                        // with 4 MB loaded needs 6 MB free; if that space exists, the network is
                        // checked instead.
                        if (MaterialDownloadUtils.getExternalAvailableBytes() < (totalBytes - downBytes)) {
                            ToastHelper.showToast(R.string.download_sd_full_fail, -1, 0);
                        } else if (!DeviceUtil.isNetworkAvailable(appContext)) {
                            ToastHelper.showToast(R.string.network_bad, -1, 0);
                        }
                    }
                    break;
                }
                case 4: {
                    b = msg.getData();
                    subjectID = b.getInt("materialID");
                    if (themeAdapter != null) {
                        themeAdapter.notifyDataSetChanged();
                    }
                    // Finished: the progress bar and download icon of that material are hidden.
                    if (clipListView != null) {
                        VerticalProgressBar pb = (VerticalProgressBar) clipListView
                                .findViewWithTag("pb" + subjectID);
                        if (pb != null && pb.getVisibility() != View.GONE) {
                            pb.setVisibility(View.GONE);
                        }

                        ImageView iv = (ImageView) clipListView
                                .findViewWithTag("iv_down" + subjectID);
                        if (iv != null && iv.getVisibility() != View.GONE) {
                            iv.setVisibility(View.GONE);
                        }
                    }
                    break;
                }
                case 5: {
                    b = msg.getData();
                    subjectID = b.getInt("materialID");
                    process = b.getInt("process");

                    if (clipListView != null) {
                        // A progress of 0 leaves the views alone. Later values show the bar and
                        // the percent text and hide the download icon.
                        if (process != 0) {
                            VerticalProgressBar pb = (VerticalProgressBar) clipListView
                                    .findViewWithTag("pb" + subjectID);
                            if (pb != null) {
                                if (pb.getVisibility() != View.VISIBLE) {
                                    pb.setVisibility(View.VISIBLE);
                                }
                                pb.setMax(100);
                                pb.setProgress(process);
                            }

                            ImageView iv = (ImageView) clipListView
                                    .findViewWithTag("iv_down" + subjectID);
                            if (iv != null && iv.getVisibility() != View.GONE) {
                                iv.setVisibility(View.GONE);
                            }

                            TextView percent = (TextView) clipListView
                                    .findViewWithTag("tv_process" + subjectID);
                            if (percent != null) {
                                if (percent.getVisibility() != View.VISIBLE) {
                                    percent.setVisibility(View.VISIBLE);
                                }
                                percent.setText(process + "%");
                            }
                        }
                    }
                    break;
                }

                default:
                    break;
            }
        }

    };

    /**
     * Assigns the final STATE_ constants.
     */
    public EditAc() {
        STATE_NONE = 0;
        STATE_LEFT = 1;
        STATE_RIGHT = 2;
    }


	
    public static EditAc instance = null;

    private RelativeLayout rootLayout;

    float lastTouchX;
    TextView hintText;

    /**
     * Builds the editor: registers with App and the draft box, loads the project from the intent
     * (or from a shared file via loadFromIntent), and sets the background from it. It then creates
     * the views, lists and editor state. The preview itself is created later, on first window
     * focus.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AdConfig.loadAndShowAds("on_editoredit_activity", EditAc.this);
        LogUtil.debug("TimeTag", "EditAc.onCreate begin");
        EditAc.instance = this;
        SystemRuntimeInfo.logMemoryInfo("EditAc onCreate before:");
        activityReady = true;
        App.getInstance().editActivity = this;
        if (App.isFullScreen()) {
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        // The title entity and draft are reset first; a draft passed as draftboxentity is then
        // attached.
        FxTitleEntity.getFxTitleEntityInstance().resetState();
        App.getInstance().getDraftBoxHandler().resetDraft();
        if (getIntent() != null) {
            Serializable serializable = getIntent().getSerializableExtra("draftboxentity");
            if (serializable != null) {
                org.dradelor.videoeditor.database.DraftBoxEntity draftboxentity = (org.dradelor.videoeditor.database.DraftBoxEntity) serializable;
                if (draftboxentity != null) {
                    App.getInstance().getDraftBoxHandler().setDraftEntity(draftboxentity);
                }
            }
        }

        PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
        if (pm != null) {
            // Created here and acquired in onResume.
            wakeLock = pm.newWakeLock(PowerManager.FULL_WAKE_LOCK, "videoshow");
        }
        Tools.loadFfmpegLibrary();

        appContext = this;

        // A non-empty isone_clip replaces the default false in exportPath.
        String one_clip = getIntent().getStringExtra("isone_clip");
        LogUtil.debug("cxs", "one_clip=" + one_clip);
        if (!TextUtils.isEmpty(one_clip)) {
            exportPath = one_clip;
        }

        uiHandler = new Handler();
        applyThemeId = getIntent().getIntExtra("apply_new_theme_id", 0);

        // The project's own load_type wins over the load_type extra.
        mediaDatabase = (MediaDatabase) getIntent().getSerializableExtra("serializableImgData");
        if (mediaDatabase != null && !TextUtils.isEmpty(mediaDatabase.load_type)) {
            loadType = mediaDatabase.load_type;
        } else {
            loadType = getIntent().getStringExtra("load_type");
        }

        editorType = getIntent().getStringExtra("editor_type");

        fromEditorChoose = getIntent().getBooleanExtra("is_from_editor_choose", false);
        // With no project, loadFromIntent tries to build one from a share or view intent. The
        // layout is set only if a project exists.
        if (mediaDatabase != null || loadFromIntent()) {
            setContentView(R.layout.editor_activity_new);
            if (mediaDatabase == null) {
                FxConfig.backgroundType = 2;
                FxConfig.backgroundColor = Color.BLACK;
            } else {

                // Background type: 1 white, 2 black, 3 black with blur. A stored 0 becomes 2.
                if (fromEditorChoose) {
                    mediaDatabase.background_color = FxConfig.backgroundType;
                } else {
                    if (mediaDatabase.background_color == 0) {
                        mediaDatabase.background_color = 2;
                        FxConfig.backgroundType = 2;
                    } else {
                        FxConfig.backgroundType = mediaDatabase.background_color;
                    }
                }
                if (FxConfig.backgroundType == 1) {
                    FxConfig.backgroundColor = Color.WHITE;
                    FxConfig.blurBackground = false;
                } else if (FxConfig.backgroundType == 2) {
                    FxConfig.backgroundColor = Color.BLACK;
                    FxConfig.blurBackground = false;
                } else if (FxConfig.backgroundType == 3) {
                    FxConfig.backgroundColor = Color.BLACK;
                    FxConfig.blurBackground = true;
                }
            }

            // initViews builds the views and listeners; initEditor then fills the seek bar and
            // labels.
            initViews();
            initEditor();

            String strDir = FileManager.getDcimDirByType(3);
            File file = new File(strDir);
            if (!file.exists())
                file.mkdirs();

            if (mediaDatabase != null) {
                // The seek bar gets the clip marks, and clip 0 becomes current.
                progressSeekBar.setList(mediaDatabase);
                mediaDatabase.setCurrentClip(0);
                currentClip = mediaDatabase.getCurrentClip();
            }

            // The preview size is measured on first window focus.
            currentIndex = 0;
            bottomBarHeight = 0;

            SystemRuntimeInfo.logMemoryInfo("EditAc onCreate after:");

            // Every showTab call except ids 2 and 5 hides all lists first. After this order only
            // the theme list is visible, while the filter, music and advanced adapters already
            // exist.
            showTab(3, false);
            showTab(2, false);
            showTab(1, false);

            showTab(0, true);

            // Hardware encoding is on when App enables it or the saved mode is 1.
            if (App.isHardwareEncodeEnabled() || PrefUtil.getHwEncodeMode(appContext) == 1) {
                FxConfig.hardwareEncode = true;
            } else {
                FxConfig.hardwareEncode = false;
            }
            LogUtil.debug("TimeTag", "EditAc.onCreate end");
        }
    }

    /**
     * Builds mediaDatabase from an ACTION_SEND, ACTION_SEND_MULTIPLE, ACTION_EDIT or ACTION_VIEW
     * intent and returns true once a clip is added. Failures toast and finish the editor through
     * exitEditor. Code 6 instead shows the 4K upgrade dialog and returns false, leaving finishing
     * to that dialog.
     */
    protected boolean loadFromIntent() {
        Intent intent = this.getIntent();
        String action = intent.getAction();
        if (action == null) {
            return exitEditor();
        }
        // Shared files may be images or videos.
        loadType = "image/video";

        // FxConfig is initialised here when its initState is still 0.
        if (FxConfig.initState == 0) {
            App app = (App) getApplicationContext();
            app.initFxConfig();
        }
        if (action.equals(Intent.ACTION_SEND) || action.equals(Intent.ACTION_SEND_MULTIPLE) || action.equals(Intent.ACTION_EDIT)) {
            Bundle extras = intent.getExtras();
            if (extras != null && extras.containsKey(Intent.EXTRA_STREAM)) {
                try {

                    ArrayList<Uri> extraStream = new ArrayList<Uri>();
                    if (action.equals(Intent.ACTION_SEND_MULTIPLE)) {

                        com.umeng.a.c.a(appContext, "EDITOR_ACTIVITY_ACTION_SEND_MULTIPLE");
                        extraStream = extras.getParcelableArrayList(Intent.EXTRA_STREAM);
                    } else {

                        com.umeng.a.c.a(appContext, "EDITOR_ACTIVITY_ACTION_SEND");
                        Uri uri = extras.getParcelable(Intent.EXTRA_STREAM);
                        if (uri != null) {
                            extraStream.add(uri);
                        }
                    }

                    // An empty stream list ends the editor.
                    if (extraStream == null || extraStream.size() == 0) {
                        return exitEditor();
                    }

                    String strDir = FileManager.getDcimDirByType(3);
                    String projectDir = App.getWorkDir();

                    File file = new File(strDir);
                    if (!file.exists())
                        file.mkdirs();

                    mediaDatabase = new MediaDatabase(strDir, projectDir);
                    // Each uri is resolved to a file path and unresolvable ones are skipped.
                    // Errors only toast, so the remaining files still load, apart from code 6.
                    for (Uri uri : extraStream) {

                        String filePath = FileUtil.getPathFromUri(appContext, uri);
                        LogUtil.debug("VIDEO EDITOR", "sendPath-->" + filePath);
                        if (filePath == null) {
                            android.util.Log.e("VIDEO EDITOR", "intent.getDataString is null!222");
                            continue;
                        }

                        int ret = mediaDatabase.addClip(filePath, loadType, true);
                        switch (ret) {
                            case 1:
                                ToastHelper.showToast(R.string.too_big_video);
                                break;

                            case 2:
                            case 3:
                                ToastHelper.showToast(R.string.unregnizeformat);
                                break;

                            case 4:
                                ToastHelper.showToast(R.string.exceed_cliplimit, -1, 1);
                                break;

                            case 5:
                                if ("image".equals(loadType)) {
                                    ToastHelper.showToast(R.string.add_video_format, -1, 1);
                                } else if ("video".equals(loadType)) {
                                    ToastHelper.showToast(R.string.add_video_format, -1, 1);
                                }
                                break;
                            case 6:
                                show4kUpgradeDialog();
                                return false;

                            default:
                                break;
                        }
                    }

                    if (mediaDatabase.getClipArray().size() > 0) {
                        return true;
                    } else {
                        return exitEditor();
                    }
                } catch (Exception e) {
                    // An exception is logged and falls through to the unavailable toast and exit
                    // below.
                    android.util.Log.e("VIDEO EDITOR", e.toString());
                }

            } else if (extras != null && extras.containsKey(Intent.EXTRA_TEXT)) {

            }
        } else if (action.equals(Intent.ACTION_VIEW)) {
            com.umeng.a.c.a(appContext, "EDITOR_ACTIVITY_ACTION_VIEW");
            Uri data = intent.getData();
            String filePath = FileUtil.getPathFromUri(appContext, data);
            if (filePath == null) {
                android.util.Log.e("VIDEO EDITOR", "intent.getDataString is null!222");
                return exitEditor();
            }

            String strDir = FileManager.getDcimDirByType(3);
            String projectDir = App.getWorkDir();

            File file = new File(strDir);
            if (!file.exists())
                file.mkdirs();

            mediaDatabase = new MediaDatabase(strDir, projectDir);
            // A single viewed file: code 0 succeeds, codes 1 to 5 toast and exit, and any other
            // code reaches the unavailable toast at the end.
            int ret = mediaDatabase.addClip(filePath, loadType, true);
            switch (ret) {
                case 0:
                    return true;

                case 1:
                    ToastHelper.showToast(R.string.too_big_video);
                    return exitEditor();

                case 2:
                case 3:
                    ToastHelper.showToast(R.string.unregnizeformat);
                    return exitEditor();

                case 4:
                    ToastHelper.showToast(R.string.exceed_cliplimit, -1, 1);
                    return exitEditor();

                case 5:
                    if ("image".equals(loadType)) {
                        ToastHelper.showToast(R.string.add_video_format, -1, 1);
                    } else if ("video".equals(loadType)) {
                        ToastHelper.showToast(R.string.add_video_format, -1, 1);
                    }
                    return exitEditor();
                case 6:
                    show4kUpgradeDialog();
                    return false;

                default:
                    break;
            }
        }

        // Reached by unknown actions, an EXTRA_TEXT share, and exceptions in the share branch.
        ToastHelper.showToast(this.getResources().getString(R.string.unvailable_video), -1, 1);
        return exitEditor();
    }

    /**
     * Finishes through App and returns false so callers can return it directly.
     */
    private boolean exitEditor()        {
        App.finishActivity(this);
        return false;
    }

    /**
     * Wires the volume row. The slider value is the video and voice share in percent, and 100
     * minus it is the music share.
     */
    private void initVolumeViews() {
        timeInfoLayout = (LinearLayout) findViewById(R.id.conf_ln_seek_volume);
        timeInfoText = (TextView) findViewById(R.id.conf_volume_video);
        durationText = (TextView) findViewById(R.id.conf_volume_music);
        volumeSeekBar = (SeekBar) findViewById(R.id.conf_volume_seek);

        volumeSeekBar
                .setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                    @Override
                    public void onStopTrackingTouch(SeekBar seekBar) {
                        com.umeng.a.c.a(EditAc.this, "EDITOR_SCREEN_VOLUME_SEEKBAR_SET");

                    }

                    @Override
                    public void onStartTrackingTouch(SeekBar seekBar) {
                    }

                    @Override
                    public void onProgressChanged(SeekBar seekBar,
                                                  int progress, boolean fromUser) {
                        int musicset = 100 - progress;
                        // 100 is pushed back to 99, which calls this listener again with 99.
                        if (progress == 100) {
                            volumeSeekBar.setProgress(progress - 1);
                            return;
                        }
                        timeInfoText.setText(progress + "%");
                        durationText.setText(musicset + "%");
                        // With per-clip audio, only the sound covering the current position in ms
                        // gets the value. Otherwise every sound and every voice entry does.
                        if (FxConfig.audioPerClip) {
                            //set per clip
                            ArrayList<SoundEntity> soundList = mediaDatabase
                                    .getSoundList();
                            if (soundList != null && player != null) {
                                int listsize = soundList.size();
                                for (int i = 0; i < listsize; i++) {
                                    SoundEntity tSound = soundList.get(i);
                                    int curposition = (int) (player
                                            .getPlayTime() * 1000);
                                    if (tSound != null
                                            && tSound.gVideoStartTime <= curposition
                                            && tSound.gVideoEndTime >= curposition) {
                                        tSound.musicset_video = progress;
                                        break;
                                    }
                                }
                            }
                        } else {
                            ArrayList<SoundEntity> soundList = mediaDatabase
                                    .getSoundList();
                            if (soundList != null) {
                                int listsize = soundList.size();
                                for (int i = 0; i < listsize; i++) {
                                    SoundEntity tSound = soundList.get(i);
                                    if (tSound != null) {
                                        tSound.musicset_video = progress;
                                    }
                                }
                            }
                            //set all voice list
                            ArrayList<SoundEntity> voiceList = mediaDatabase
                                    .getVoiceList();
                            if (voiceList != null) {
                                int listsize = voiceList.size();
                                for (int i = 0; i < listsize; i++) {
                                    SoundEntity tSound = voiceList.get(i);
                                    if (tSound != null) {
                                        tSound.musicset_video = progress;
                                    }
                                }
                            }
                        }


                        if (audioClipService != null) {
                            // Music volume as a fraction: slider 30 gives musicset 70 and a volume
                            // of 0.7 on both channels.
                            audioClipService.setVolume(musicset / 100.0f, musicset / 100.0f);
                        }

                        if (progress == 0) {
                            com.umeng.a.c.a(EditAc.this, "EDITOR_SCREEN_VOLUME_SEEKBAR_SET_TO_ZERO");
                            ToastHelper.showToast(R.string.video_mute_tip);
                        }

                        // Message 43 pushes the changed volumes into ClipManager.
                        Message message = new Message();
                        message.what = 43;
                        uiHandler2.sendMessage(message);

                    }
                });

    }

    /**
     * Shows the video and music split of the given sound, or hides the row when it is null.
     */
    private void updateVolumeView(SoundEntity currentSound) {
        if (currentSound != null) {
            timeInfoLayout.setVisibility(View.VISIBLE);
            volumeSeekBar.setProgress(currentSound.musicset_video);
            timeInfoText.setText(currentSound.musicset_video + "%");

            durationText.setText((100 - currentSound.musicset_video) + "%");
        } else {
            timeInfoLayout.setVisibility(View.GONE);
        }
    }

	private RelativeLayout rlSetting;
	private RelativeLayout editorLayout;
	private boolean themeDownloadOpened;
	int dragDirection;
	private boolean isMusicMuted = false;
	int touchCount;
	int touchPointerId;
	int touchMode;
	boolean isTouchMoved;

	/**
	 * Finds the views and wires every listener: the theme, filter, music and advanced lists, the
	 * tab radios, the seek bar, the preview buttons, back, settings, export and the theme title
	 * button. It also reads the screen size and creates the share dialog and its callback.
	 */
	public void initViews() {
		LogUtil.debug("TimeTag", "EditAc.init() begin");

		getTransparentBitmap();

		DisplayMetrics metric = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metric);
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
		
		// Theme list click: download entry, re-pick of the current theme, or applying a new theme
		// with its background and music, followed by a reload or a rebuild of the preview.
		clipListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// List clicks are ignored until the preview and ClipManager exist.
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

				// Position 0 opens the theme download screen with request 14, whose result applies
				// the chosen theme.
				if (position == 0) {
					if (!PrefUtil.isThemeDownloadClicked(appContext)) {
						PrefUtil.setThemeDownloadClicked(appContext, true);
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
					com.umeng.a.c.a(appContext, "CLICK_MATERIAL_THEME_DOWNLOAD_EDITOR");
					return;
				}
				if (firstLaunch) {
					firstLaunch = false;
				}

				SlidingFxAdapter.ViewHolder viewHolder = (SlidingFxAdapter.ViewHolder) (view
						.getTag());
				// The item is read from the holder's text tag. A null item or one with status 1
				// ends the click.
				FilterItem filterItem = (FilterItem) viewHolder.itemText
						.getTag();
				if (filterItem == null) {
					return;
				}
				int fxId = filterItem.id;
				if (filterItem.status == 1) {
					return;
				}
				if (FxManager.getThemeValueInt(fxId, 1).intValue() != 0) {
					String str2 = FxManager.getThemeValueString(fxId, 3);
					com.umeng.a.c.a(EditAc.this, str2);
				} else {
					com.umeng.a.c.a(EditAc.this, "CLICK_EDITOR_SCREEN_3DTHEME_" + filterItem.id);
				}
				// Picking the theme already in use only starts playback.
				if ((!firstLaunch)
						&& (mediaDatabase.getFxThemeU3DEntity() != null)
						&& (mediaDatabase.getFxThemeU3DEntity().fxThemeId == fxId)) {
					if (!player.isPlaying()) {
						togglePlayback(player.isPlaying(), true);
					}
				} else {
					// For a new theme the title entity is dropped, and the theme is built for this
					// position and loaded into the project, in image mode when loadType is image.
					themeAdapter.setSelectedId(fxId);
					mediaDatabase.titleEntity = null;
					FxThemeU3DEntity themeU3DEntity = FxManager
							.buildThemeConfig(fxId, position);
					boolean isImagesType = (loadType != null && loadType
							.equals("image"));
					mediaDatabase.initThemeU3D(
							themeU3DEntity, true, isImagesType);

					// Apart from position 1, the theme's background colour is taken unless blur is
					// on. Position 1, the entry built from theme 0 in loadItemList, forces black
					// unless blur is on. Blur without device support falls back to black.
					if (position != 1 && themeU3DEntity != null) {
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
							PrefUtil
									.setVideoBackground(appContext, FxConfig.backgroundType);
						} else {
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
							PrefUtil.setVideoBackground(
									appContext,
									FxConfig.backgroundType);
						}
					}

					mediaDatabase.setThemeU3dEntity(themeU3DEntity);

					// 处理主题默认音乐
					ArrayList<SoundEntity> list = mediaDatabase.getSoundList();

					// Theme music replaces the sound list only when the list is empty or holds a
					// single theme sound, and the theme has a music config.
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

							// Total project length, used as the end of the theme sound.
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
															appContext,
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
								// Otherwise musicConfig is a key into App's music map, whose entry
								// holds fileName, duration in ms as text, and musicName.
								Map musicMaps = (Map) App
										.getMusicMap()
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
						// No theme music: a lone theme sound is removed, a lone non-camera sound
						// is stretched to the new total, and otherwise the camera clip audio is
						// added back.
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

					// If the new theme keeps the preview size, playback rewinds and message 46
					// reloads; otherwise message 44 rebuilds the preview at the new size. Both
					// branches save the draft.
					int width = currentIndex;
					int height = bottomBarHeight;
					int sizes[] = calculateGlViewSize();
					int sizeW = sizes[1];
					int sizeH = sizes[2];

					if ((width == sizeW) && (height == sizeH)) {
						if (player.isPlaying()) {
							player.pausePlayer();
							player.stopPlayer();
							stopClipServices();
						}
						// The next start skips resumeVideo once.
						isAudioBound = true;
						player.setPlayTime(0.0F);
						player.seekVideo(mediaDatabase.getClip(0).getTrimStartTime());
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
			
			// Ignored while a reload holds clickLocked. The chosen filter goes to every clip, and
			// playback restarts through applyFilterMode.
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (player != null && !clickLocked) {
					filterAdapter.setSelectedPosition(position);
					int fxIndex = FxManager.getFxTypeId(position);
					//动画特效打点统计
					String animVideoTitle = FxManager.getFxValueString(fxIndex, 3);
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
			
			// Position 0 opens MusicAs with request 12. Other positions replace the sound list
			// with the preset named in musicPaths, then rewind and restart playback.
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (player == null) {
					return;
				}
				if (clipEditor == null) {
					return;
				}
				
				com.umeng.a.c.a(EditAc.this, effectNames[position]);
				if (position == 0) {
					// 设置显示为已打开过
					if (!PrefUtil.isLocalMusicClicked(appContext)) {
						PrefUtil.setLocalMusicClicked(appContext, true);
						effectListAdapter
								.notifyDataSetChanged();
					}
					isDragging = true;
					autoPlay = false;
					updateVolumeView(null);
					Intent localIntent = new Intent(
							appContext,
							MusicAs.class);
					localIntent.putExtra("REQUEST_CODE", 12);
					localIntent.putExtra("RESULT_CODE", 12);
					localIntent.putExtra("serializableImgData",mediaDatabase);
					startActivityForResult(localIntent,12);
				}else {
					effectListAdapter.setSelectedPosition(position);

					String musicPathName= musicPaths[position];
					if (mediaDatabase.getSoundList() != null) {
						// 删除原有的Audio，只保留一个
						mediaDatabase.getSoundList().clear();
						mediaDatabase.upCameraClipAudio();
					}
					if(!"".equals(musicPathName)){
						String soundPath = FileManager.getPreloadMusicDir() + musicPathName;
						MediaPlayer mediaPlayer = MediaPlayer.create(EditAc.this, Uri.parse(soundPath));
						
						
						// MediaPlayer.create returns null for a file it cannot open, and then no
						// sound is added.
						if (mediaPlayer != null) {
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
							se.gVideoEndTime = (int) (clipEditor
									.getMediaDatabase().getTotalDuration() * 1000f);
							
							// index records the list position so that showTab(2) can reselect it.
							se.index = position;
							mediaDatabase.addSoundEntity(se);
						}
						
					}
					if (clipEditor != null) {
						clipEditor.updateSound(mediaDatabase);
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

					// Playback stops, rewinds to the first clip's trim start and restarts with
					// isAudioBound set.
					if (player.isPlaying()) {
						player.pausePlayer();
						player.stopPlayer();
						stopClipServices();
					}
					player.setPlayTime(0f);
					player.seekVideo(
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
			
			// Each tool receives the project, the play time, the clip index at that time and the
			// preview size, and sets isDragging so onResume restarts playback. Results come back
			// through request 10 or 2; position 8 shows the add-clip dialog instead.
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

				com.umeng.a.c.a(EditAc.this, advanceClickEvents[position]);
				advanceAdapter.setSelectedIndex(position);
				switch(position){
				case 0:
					/*编辑操作，裁剪片段*/
					if (PrefUtil.isClipEditNew(appContext)) {
						PrefUtil.setClipEditNew(appContext, false);
					}
					isDragging = true;
					autoPlay = false;
					Intent localIntent = new Intent(appContext,
							EditorClipActivity.class);
					Bundle clipbBundle = new Bundle();
					clipbBundle.putSerializable("serializableImgData",
							mediaDatabase);
					float editorRenderTime = player.getPlayTime();
					localIntent.putExtra("editorRenderTime", editorRenderTime);
					localIntent.putExtra("editorClipIndex",
							clipEditor.getClipIndex(editorRenderTime));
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
					if (PrefUtil.isTextNew(appContext)) {
						PrefUtil.setTextNew(appContext, false);
					}
					isDragging = true;
					autoPlay = false;
					Intent localIntent1 = new Intent(appContext,
							ConfigTextActivity.class);
					Bundle textBundle = new Bundle();
					textBundle.putSerializable("serializableImgData",
							mediaDatabase);
					float editorRenderTime1 = player.getPlayTime();
					localIntent1.putExtra("editorRenderTime",
							editorRenderTime1);
					localIntent1.putExtra("editorClipIndex",
							clipEditor.getClipIndex(editorRenderTime1));
					localIntent1.putExtra("glWidthEditor", glWidth);
					localIntent1.putExtra("glHeightEditor", glHeight);
					localIntent1.putExtras(textBundle);
					EditAc.this.startActivityForResult(localIntent1, 2);
					break;
				case 2:
					/*添加贴纸*/
					com.umeng.a.c.a(EditAc.this, "CLICK_EDITOR_SCREEN_STICKER");
					if (PrefUtil.isStickerNew(appContext)) {
						PrefUtil.setStickerNew(appContext, false);
					}
					isDragging = true;
					autoPlay = false;
					LogUtil.debug("cxs", "toolbox_sticker");
					Intent localIntent2 = new Intent(appContext,
							ConfS.class);
					Bundle stickerBundle = new Bundle();
					stickerBundle.putSerializable("serializableImgData",
							mediaDatabase);
					float editorRenderTime2 = player.getPlayTime();
					localIntent2.putExtra("editorRenderTime",
							editorRenderTime2);
					localIntent2.putExtra("editorClipIndex",
							clipEditor.getClipIndex(editorRenderTime2));
					localIntent2.putExtra("glWidthEditor", glWidth);
					localIntent2.putExtra("glHeightEditor", glHeight);
					localIntent2.putExtras(stickerBundle);
					EditAc.this.startActivityForResult(localIntent2, 2);
					break;
				case 3:
					/*设置视频配乐*/
					if (!PrefUtil.isBgMusicClicked(appContext)) {
						PrefUtil.setBgMusicClicked(appContext, true);
						advanceAdapter.notifyDataSetChanged();
					}
					com.umeng.a.c.a(EditAc.this, "CLICK_EDITOR_SCREEN_BG_MUSIC");
					isDragging = true;
					autoPlay = false;
					LogUtil.debug("cxs", "toolbox_music");
					Intent intent3 = new Intent(appContext,
							ConfigM.class);
					Bundle b = new Bundle();
					b.putSerializable("serializableImgData",
							mediaDatabase);
					intent3.putExtra("load_type",
							loadType);
					// Both shares are sent as a fixed 50.
					int voiseSet = 50;// 获取录音设置属性
					int musicSet = 50;// 获取视频设置属性
					intent3.putExtra("musicset_video", musicSet);
					intent3.putExtra("musicset_voice", voiseSet);

					float editorRenderTime3 = player.getPlayTime();
					intent3.putExtra("editorRenderTime",
							editorRenderTime3);
					intent3.putExtra("editorClipIndex",
							clipEditor.getClipIndex(editorRenderTime3));
					intent3.putExtra("glWidthEditor", glWidth);
					intent3.putExtra("glHeightEditor", glHeight);
					intent3.putExtras(b);
					EditAc.this.startActivityForResult(intent3,2);
					break;
				case 4:
					/*设置视频滤镜跳转*/
					isDragging = true;
					autoPlay = false;
					Intent intentF = new Intent(appContext,
							ConfigF.class);
					Bundle bF = new Bundle();
					bF.putSerializable("serializableImgData",
							mediaDatabase);
					float editorRenderTimeF = player.getPlayTime();
					intentF.putExtra("editorRenderTime",
							editorRenderTimeF);
					intentF.putExtra("editorClipIndex",
							clipEditor.getClipIndex(editorRenderTimeF));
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
					Intent localIntent3 = new Intent(appContext,
							ConD.class);
					Bundle con = new Bundle();
					con.putSerializable("serializableImgData",
							mediaDatabase);
					localIntent3.putExtras(con);
					float editorRenderTime5 = player.getPlayTime();
					localIntent3.putExtra("editorRenderTime",
							editorRenderTime5);
					localIntent3.putExtra("editorClipIndex",
							clipEditor.getClipIndex(editorRenderTime5));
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
					Intent intent1 = new Intent(appContext,
							ConfigV.class);
					Bundle cb = new Bundle();
					cb.putSerializable("serializableImgData",
							mediaDatabase);
					intent1.putExtra("musicset_video", 50);
					intent1.putExtra("musicset_voice", 50);
					float editorRenderTime6 = player.getPlayTime();
					intent1.putExtra("editorRenderTime",
							editorRenderTime6);
					intent1.putExtra("editorClipIndex",
							clipEditor.getClipIndex(editorRenderTime6));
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
					Intent localIntent4 = new Intent(appContext,
							ConfigT.class);
					Bundle mB = new Bundle();
					mB.putSerializable("serializableImgData",
							mediaDatabase);
					float editorRenderTime4 = player.getPlayTime();
					localIntent4.putExtra("editorRenderTime",
							editorRenderTime4);
					localIntent4.putExtra("editorClipIndex",
							clipEditor.getClipIndex(editorRenderTime4));
					localIntent4.putExtra("glWidthEditor", glWidth);
					localIntent4.putExtra("glHeightEditor", glHeight);
					localIntent4.putExtras(mB);
					EditAc.this.startActivityForResult(localIntent4, 10);
					break;
				case 8:
					/*添加片段*/
					final Dialog dialog = new WidthAdjustDialog(appContext, R.style.fade_dialog_style);
					View dialogView = LayoutInflater.from(EditAc.this).inflate(R.layout.dialog_add_clip_select, null);
					dialog.setContentView(dialogView);
					RelativeLayout rlSelectClips = (RelativeLayout)dialogView.findViewById(R.id.rv_select_clips_editor);
					RelativeLayout rlClearClips = (RelativeLayout)dialogView.findViewById(R.id.rv_add_blank_clips_editor);
					rlSelectClips.setOnClickListener(new View.OnClickListener(){
						@Override
						public void onClick(View arg0){
							dialog.dismiss();
							// MainActivity.isReady is set when its statusText is not image/video.
							if (MainActivity.statusText != null && !MainActivity.statusText.equals("image/video")) {
								MainActivity.isReady = true;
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
							com.umeng.a.c.a(appContext, "CLICK_EDITOR_ADD_NEW_BLANK_CLIPS");
							Intent addBlancClips=new Intent(appContext,PaintNew.class);
							addBlancClips.putExtra("type", "isFromEditAc");
							addBlancClips.putExtra("glWidthEditor", glWidth);
							addBlancClips.putExtra("glHeightEditor", glHeight);
							addBlancClips.putExtra("clips_number", mediaDatabase.getClipArray().size());
							startActivityForResult(addBlancClips, 5);
						}
					});
					// Shown only while the window has focus and the activity is not finishing.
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
		// Four tabs, so the indicator is a quarter of the screen width.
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
		
		themeRadio.setTextColor(appContext.getResources().getColor(R.color.theme_color));
		presetTimeRadio.setTextColor(appContext.getResources().getColor(R.color.toolbox_edit_text_color));
		presetMusicRadio.setTextColor(appContext.getResources().getColor(R.color.toolbox_edit_text_color));
		editRadio.setTextColor(appContext.getResources().getColor(R.color.toolbox_edit_text_color));
		//预设配乐
		presetMusicRadio.setOnClickListener(new View.OnClickListener(){

			// The music radio opens MusicAs with request 12, like music list position 0.
			@Override
			public void onClick(View v) {
				com.umeng.a.c.a(appContext, "CLICK_EDITOR_SCREEN_MUSIC");
				isDragging = true;
				autoPlay = false;//视频暂停
				updateVolumeView(null);
				Intent localIntent = new Intent(appContext,	MusicAs.class);
				localIntent.putExtra("REQUEST_CODE", 12);
				localIntent.putExtra("RESULT_CODE", 12);
				localIntent.putExtra("serializableImgData",	mediaDatabase);
				EditAc.this.startActivityForResult(localIntent,12);
			}
			
		});
		
		//设置片段时长
		presetTimeRadio.setOnClickListener(new View.OnClickListener(){

			// The time radio pauses, then opens the screen duration dialog for projects with
			// pictures or the clip duration editor for video-only ones.
			@Override
			public void onClick(View v) {
				if(player != null){
					if(player.isPlaying()){
						togglePlayback(player.isPlaying(), true);
					}
					if(mediaDatabase.hasPicture()){
						com.umeng.a.c.a(appContext, "CLICK_EDITOR_SCREEN_DURATION_PICTRUE");
						showScreenDurationDialog();
					}else{
						com.umeng.a.c.a(appContext, "CLICK_EDITOR_SCREEN_DURATION_VIDEO");
						openDurationEditor();
					}
					
				}
			}});
		
		//单选监听
		toolRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener(){

			// Only the theme and edit radios switch the tab and the colours; the time and music
			// radios act through their click listeners.
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				int position = 0;
				isMusicMuted = false;
				switch (checkedId) {
					case R.id.toolbox_theme:
						themeRadio.setTextColor(appContext.getResources().getColor(R.color.theme_color));
						presetTimeRadio.setTextColor(appContext.getResources().getColor(R.color.toolbox_edit_text_color));
						presetMusicRadio.setTextColor(appContext.getResources().getColor(R.color.toolbox_edit_text_color));
						editRadio.setTextColor(appContext.getResources().getColor(R.color.toolbox_edit_text_color));
						position = 0;
						showTab(position, true);
						com.umeng.a.c.a(appContext, "CLICK_EDITOR_SCREEN_THEME");
						break;
				case R.id.toolbox_preset_time:
					position = 1;
					break;
				case R.id.toolbox_preset_music:
					position = 2;
					break;
				case R.id.toolbox_edit:
					position = 3;
					themeRadio.setTextColor(appContext.getResources().getColor(R.color.toolbox_edit_text_color));
					presetTimeRadio.setTextColor(appContext.getResources().getColor(R.color.toolbox_edit_text_color));
					presetMusicRadio.setTextColor(appContext.getResources().getColor(R.color.toolbox_edit_text_color));
					editRadio.setTextColor(appContext.getResources().getColor(R.color.theme_color));
					showTab(position, true);
					com.umeng.a.c.a(appContext, "CLICK_EDITOR_SCREEN_ADVACNE");
					break;
				default:
					break;
				}
				// The indicator slides from its last left edge to the checked child's, except for
				// the time and music radios.
				if (position != 2 && position !=1) {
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
		// The preview area is square: its height is the screen width.
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				screenWidth);
		editorLayout.setLayoutParams(layoutParams);
		// Tapping the playing preview pauses it and disables the play button for a moment against
		// double taps.
		editorLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View paramAnonymousView) {
				if (player != null && player.isPlaying()) {
					playButton.setVisibility(View.VISIBLE);
					playButton.setEnabled(false);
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

		// Touch down pauses playback and sets isMediaReady. Move and release send message 5 with
		// the time in seconds.
		progressSeekBar.setmOnSeekBarChangeListener(new mSeekbar.OnSeekChangeListener() {
			@Override
			public void onTouchMove(float value) {
				LogUtil.debug("cxs", "OnSeekBarChange value="+value);
				Message message = new Message();
				message.what = 5;
				Bundle bundle = new Bundle();
				bundle.putInt("state", 2);
				message.setData(bundle);
				message.obj = value;
				uiHandler2.sendMessage(message);
			}

			@Override
			public void onTouchDown(float value) {
				if (player != null){
					isMediaReady = true;
					if (player.isPlaying()) {
						isLoadingMedia = true;
						player.pausePlayer();
						player.stopPlayer();
						stopClipServices();
					}
				}
			}

			@Override
			public void onTouchUp(float value) {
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
		// The mute button starts hidden.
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

				com.umeng.a.c.a(appContext, "EDITOR_ACTIVITY_CLICK_FULLSCREEN_BUTTON");
				isDragging = true;
				Intent localIntent = new Intent(EditAc.this, EditorPre.class);
				float editorRenderTime = player.getPlayTime();
				localIntent.putExtra("editorRenderTime", editorRenderTime);
				localIntent.putExtra("editorClipIndex", clipEditor.getClipIndex(editorRenderTime));
				localIntent.putExtra("serializableImgData", mediaDatabase);
				localIntent.putExtra("glWidthEditor", glWidth);
				localIntent.putExtra("glHeightEditor", glHeight);
				if (player != null)
					localIntent.putExtra("isPlaying", player.isPlaying());
				else{
					localIntent.putExtra("isPlaying", false);
				}
				EditAc.this.startActivityForResult(localIntent, 15);
			}
		});

		addSoundButton = (Button) findViewById(R.id.bt_time_batch_editor);
		// Only image projects get the batch duration listener, and the button is hidden right
		// after in either case.
		if (loadType != null && loadType.equals("image")) {
			addSoundButton.setVisibility(View.VISIBLE);
			addSoundButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View paramAnonymousView) {
					if (player != null){
						com.umeng.a.c.a(appContext, "EDITOR_ACTIVITY_CLICK_TIME_BATCH_EDITOR");
						if (player.isPlaying()) {
							togglePlayback(player.isPlaying(), true);
						}
						showBatchDurationDialog();
					}
				}
			});
		}
		addSoundButton.setVisibility(View.GONE);

		// Mute toggle, where a selected button means muted. Every sound and voice goes to 0 on
		// mute or back to musicVolume on unmute. ClipManager then updates the sound in a
		// background task, and playback restarts when it completes.
		btnMute.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				if(player !=null ){
					com.umeng.a.c.a(appContext, "CLICK_EDITOR_SCREEN_CANCEL_SOUND");
					btnMute.setEnabled(false);
					btnMute.postDelayed(new Runnable(){

						@Override
						public void run() {
							btnMute.setEnabled(true);
						}
						
					}, 1000);
					
					// The tip is scheduled only when muting and while the tip setting is on.
					if (!btnMute.isSelected()) {
						if (PrefUtil.isMuteTipEnabled(EditAc.this)) {
							uiHandler.postDelayed(new Runnable() {
								@Override
								public void run() { 
									if (!isFinishing() && activityVisible) {
										PopupTipsHelper.showCenterTips(EditAc.this,
												btnMute,
												R.string.click_to_video_mute,
												0, 10, 3);
									}
								}
							}, getResources().getInteger(R.integer.popup_delay_time));
	
						}
					}
					
					if (player.isPlaying()) {
						player.pausePlayer();
						player.stopPlayer();
						stopClipServices();
					}
					player.setPlayTime(0);
					player.refreshAudio();
					// 设置配乐音量
					ArrayList<SoundEntity> soundList = mediaDatabase.getSoundList();
					if (soundList != null && soundList.size() > 0) {
						// A non-zero first volume is remembered before it is overwritten.
						int volumSet = soundList.get(0).musicset_video;
						if (volumSet != 0)
							musicVolume = volumSet;
						for (int i = 0; i < soundList.size(); i++) {
							SoundEntity se = soundList.get(i);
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

					// onSelectChanged sets the button's selected state and saves the draft.
					onSelectChanged(!btnMute.isSelected(), true);

					new AsyncTask<Void, Void, Void>() {
						@Override
						protected Void doInBackground(Void... params) {
							clipEditor.updateSound(mediaDatabase);								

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

		// The play button hides and stays disabled for the delay, so a double tap does not toggle
		// twice.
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
				com.umeng.a.c.a(appContext, "CLICK_EDITOR_SCREEN_VIDEO_SETTING");
				Intent intent = new Intent();
				intent.setClass(EditAc.this, SetVideo.class);
				intent.putExtra("serializableImgData",
						mediaDatabase);
				intent.putExtra("is_from_EditAc", true);
				intent.putExtra("glViewWidth", currentIndex);
				intent.putExtra("glViewHeight",
						bottomBarHeight);
				EditAc.this.startActivityForResult(intent, 13);
			}
		});
		rlNext = (RelativeLayout) findViewById(R.id.rl_next);
		// Export is disabled for 2 s after start, and onActivityResult disables it again for 2 s
		// on every result.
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
				// A second tap within a second is ignored.
				if (isRapidRepeat()) {
					return;
				}
					
				if (player.isPlaying()) {
					togglePlayback(player.isPlaying(), true);
				}

				// The theme with id getThemeId3d(2) exports only when unlocked or for pro users;
				// otherwise a share-to-unlock dialog appears.
				if (mediaDatabase.getFxThemeU3DEntity() != null
						&& mediaDatabase.getFxThemeU3DEntity().fxThemeId == FxManager
								.getThemeId3d(2)
						&& !AdAvailabilityUtil.isThemeUnlocked(appContext)
						&& !App.isProUser()) {
					com.umeng.a.c.a(EditAc.this, "THEME_LOCK_EXPORT_THEME_HOLIDAY");
					View view = LayoutInflater.from(appContext).inflate(
							R.layout.dialog_facebook_share, null);
					final Dialog dialog = new WidthAdjustDialog(appContext,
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
					// The saved quality index becomes the aspect mode in showExportDialog2.
					currentClipIndex = PrefUtil.getSavedClipIndex(appContext, 0);
					
					saveDatabaseInBackground();
					LogUtil.debug("showExportDialog","showExportDialog---77777");
					showExportDialog2();
				}				
			}

		});
		callbackManager = CallbackManager.Factory.create();
		shareDialog = new ShareDialog(this);
		// A successful share unlocks the theme and reloads the theme list; cancel and error show
		// the same failure toast.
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
						ToastHelper.showToast(
										R.drawable.ic_theme_unlock,
										R.string.share_facebook_unlocked,
										Gravity.CENTER, 1);
						AdAvailabilityUtil.setThemeUnlocked(appContext,
								Boolean.valueOf(true));
						refreshThemeList();
					}
				});
		initVolumeViews();
		btnThemeTitle=(Button) findViewById(R.id.bt_theme_title);
		// Edits the theme's title and tail texts. The type 3 effect with a text ratio is the title
		// and type 4 the tail. The dialog hands both texts back in the view tag, and a changed
		// text rebuilds its bitmap, updates the project and reloads via message 46.
		btnThemeTitle.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View paramAnonymousView) {
				if (player == null || mediaDatabase.getFxThemeU3DEntity() == null)
					return;

				// 缩放或旋转过才弹出编辑框
				if (themeTitleStartTime > 0 || themeTitleEndTime > 0) {
					if (player.isPlaying()) {
						pausePlayback();
					}

					final FxThemeEffect titleEffect[] = new FxThemeEffect[1];
					final FxThemeEffect tailEffect[] = new FxThemeEffect[1];
					java.util.List<FxThemeEffect> teffs = mediaDatabase
							.getFxThemeU3DEntity().u3dThemeEffectArr;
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

							if (textReloaded) {
								isAudioBound = true;
								player.setPlayTime(0);
								player.seekVideo(mediaDatabase.getClip(0).getTrimStartTime());
								uiHandler2.sendEmptyMessage(46);
		
							}

						}
					};
					
					String titleContent=titleEffect[0] != null ? titleEffect[0].textTitle : null;
					String tailContent=tailEffect[0] != null ? tailEffect[0].textTitle : null;

					DialogUtil
							.showThemeTitleDialog(appContext,okConfirmListener,null, titleContent, tailContent);				
				
				}
				
			}
		});

		LogUtil.debug("TimeTag", "EditAc.init() end");
	}



	/**
	 * Shares a link to unlock the theme. Without a valid token it first logs in with publish
	 * permission and shares from the login callback. A toast reports failure when the share dialog
	 * cannot show.
	 */
	private void shareToFacebook() {

		AccessToken ak = AccessToken.getCurrentAccessToken();
		if (ak == null || ak.isExpired()) {

			LoginManager loginManager = LoginManager.getInstance();
			loginManager.logInWithPublishPermissions((EditAc) EditAc.appContext, Arrays.asList("publish_actions"));
			loginManager.registerCallback(callbackManager, new FacebookCallback() {

				public void onSuccess(Object arg0) {
					shareAfterLogin((LoginResult) arg0);
				}

				public void shareAfterLogin(LoginResult loginResult) {
					if (ShareDialog.canShow(ShareLinkContent.class)) {
						ShareLinkContent content = new ShareLinkContent.Builder().setContentTitle(getResources().getString(R.string.app_name))
								.setContentDescription(getResources().getString(R.string.share_facebook_content)).setImageUrl(Uri.parse("")).setContentUrl(Uri.parse(""))
								.build();
						shareDialog.show(content);
					} else {
						ToastHelper.showToast(R.string.share_facebook_unlock_fail);
					}

				}

				public void onCancel() {
					ToastHelper.showToast(R.string.share_facebook_unlock_fail);
				}

				public void onError(FacebookException error) {
					ToastHelper.showToast(R.string.share_facebook_unlock_fail);
				}
			});
		} else {
			if (ShareDialog.canShow(ShareLinkContent.class)) {
				ShareLinkContent content = new ShareLinkContent.Builder().setContentTitle(getResources().getString(R.string.app_name))
						.setContentDescription(getResources().getString(R.string.share_facebook_content)).setImageUrl(Uri.parse("")).setContentUrl(Uri.parse(""))
						.build();
				shareDialog.show(content);
			} else {
				ToastHelper.showToast(R.string.share_facebook_unlock_fail);
			}
		}
	}

	/**
	 * Marks the current clip's filter in the filter list while that list is visible, taking the
	 * current clip from the project when none is set.
	 */
	private void updateFilterSelection(int index) {
		if (currentClip == null) {
			// initialize current clip
			currentClip = mediaDatabase.getCurrentClip();
			if (currentClip == null) {
				return;
			}
		}

		/*
		 * set filter selection
		 */
		if (filterListView.getVisibility() == View.VISIBLE) {
			System.out.println("filterId===>" + currentClip.fxFilterEntity.filterId + "---" + currentClip.fxFilterEntity.index);
			filterAdapter.setSelectedPosition(currentClip.fxFilterEntity.index);

		}

	}

	/**
	 * Returns the cached transparency pattern, decoding it on first use while transparency is on,
	 * or null if it was never decoded.
	 */
	public static Bitmap getTransparentBitmap() {
		if (FxConfig.transparencyEnabled) {
			if (cachedBitmap == null) {
				cachedBitmap = BitmapFactory.decodeResource(App.getInstance().getResources(), R.drawable.video_transparency);
			}
		}

		return cachedBitmap;
	}

	/**
	 * Records an export in preferences: state exporting, the log path, the first five clip paths
	 * and each background music path. The five slots are blanked first, so 3 clips leave slots 3
	 * and 4 empty and 7 clips store only 0 to 4.
	 */
	void saveExportInfo(MediaDatabase mdb) {
		if (mdb != null) {
			ArrayList<MediaClip> list = mdb.getClipArray();
			if (list != null && list.size() >= 1) {

				PrefUtil.setExportState(appContext, "exporting");
				PrefUtil.setExportInfo(appContext, LogPathProvider.getLogPath());
				int size = list.size();
				for (int i = 0; i < 5; i++) {
					PrefUtil.putString(appContext, "export_file_" + i, "");
				}
				for (int i = 0; i < size; i++) {
					if (i >= 5) {
						break;
					}

					String path = list.get(i).path;
					PrefUtil.putString(appContext, "export_file_" + i, path);
				}
				ArrayList<SoundEntity> soundList = mediaDatabase.getSoundList();
				if (soundList != null) {
					size = soundList.size();
					PrefUtil.putString(appContext, "export_bg_music_size", "" + size);
					for (int i = 0; i < size; i++) {
						SoundEntity soundInfo = soundList.get(i);
						PrefUtil.putString(appContext, "export_bg_music_path_" + i, soundInfo.path);
					}
				} else {
					PrefUtil.putString(appContext, "export_bg_music_size", "0");
				}
			}
		}
	}

	/**
	 * Shows one bottom list: 0 theme, 1 filter, 2 music, 3 advanced. The adapter is built on first
	 * use, and the selection is set from the project.
	 */
	private void showTab(int id, boolean show) {
		this.currentTab = id;

		// Ids 2 and 5 leave the other lists as they are.
		if (id != 5 && id != 2) {
			clipListView.setVisibility(View.GONE);
			filterListView.setVisibility(View.GONE);
			effectListView.setVisibility(View.GONE);
			listAdvance.setVisibility(View.GONE);

		}
		// only the music tab shows the volume of the first sound
		if (id == 2 && show) {
			if (mediaDatabase != null && mediaDatabase.getSoundList() != null && mediaDatabase.getSoundList().size() > 0) {
				updateVolumeView(mediaDatabase.getSoundList().get(0));
			} else {
				updateVolumeView(null);
			}

		} else {
			updateVolumeView(null);
		}
		switch (id) {
		// A theme id above 0 is selected by id, and a theme of 0 or less selects position 1.
		// Without a theme, applyThemeId is applied; failing that, a title entity of theme 1
		// selects id 1, else position 1.
		case 0:
			if (themeAdapter == null) {
				themeAdapter = new SlidingFxAdapter(EditAc.appContext, loadItemList(0), true, id);
				clipListView.setAdapter(themeAdapter);

			}
			if (show) {
				clipListView.setVisibility(View.VISIBLE);
			}
			if (mediaDatabase.getFxThemeU3DEntity() != null) {
				int themeid = mediaDatabase.getFxThemeU3DEntity().fxThemeId;
				if (themeid > 0) {
					themeAdapter.setSelectedId(themeid);
				} else {
					themeAdapter.setSelectedPosition(1);
				}
			} else if (applyThemeId > 0) {
				int themeid = applyThemeId;
				if (themeid > 0) {
					applyTheme(themeid);
				} else {
					themeAdapter.setSelectedPosition(1);
				}
			} else if (mediaDatabase.getTitleEntity() != null && mediaDatabase.getTitleEntity().fxThemeId == 1) {
				themeAdapter.setSelectedId(1);
			} else {
				themeAdapter.setSelectedPosition(1);
			}
			break;
		case 1:
			if (filterAdapter == null) {
				filterAdapter = new SlidingFxAdapter(EditAc.appContext, loadItemList(1), false, id);
				filterListView.setAdapter(filterAdapter);
			}
			if (show) {
				// The first clip's filter is selected: by mapped id when filterId is above 0, by
				// index otherwise, or -1 when the clip has none.
				int selectFxId = -1;
				MediaClip clip = mediaDatabase.getClip(0);
				if (clip != null && clip.fxFilterEntity != null) {
					if (clip.fxFilterEntity.filterId > 0) {
						selectFxId = FxManager.getFxValueInt(clip.fxFilterEntity.filterId, 0);
					} else {
						selectFxId = clip.fxFilterEntity.index;
					}
				}
				filterAdapter.setSelectedPosition(selectFxId);

				filterListView.setVisibility(View.VISIBLE);
			}

			break;
		case 2:
			if (effectListAdapter == null) {
				effectListAdapter = new SlidingFxAdapter(EditAc.appContext, loadItemList(2), false, id);
				effectListView.setAdapter(effectListAdapter);
			}
			if (show) {
				int selectFxId = -1;
				// A single sound selects its recorded list position; otherwise nothing is selected
				// (-1).
				if (mediaDatabase != null && mediaDatabase.getSoundList() != null && mediaDatabase.getSoundList().size() == 1) {
					selectFxId = mediaDatabase.getSoundList().get(0).index;

				}
				effectListAdapter.setSelectedPosition(selectFxId);

				effectListView.setVisibility(View.VISIBLE);


			}


			break;
		case 3:
			if (advanceAdapter == null) {
				advanceAdapter = new EffectAdapter(EditAc.appContext, loadItemList(3));
				advanceAdapter.setHighlightEnabled(false);
				listAdvance.setAdapter(advanceAdapter);
			}
			if (show) {
				listAdvance.setVisibility(View.VISIBLE);
			}
			break;
		default:
			break;
		}

	}

	/**
	 * Unregisters the listener from keys 6 to 9.
	 */
	private void removeThemeListeners() {
		EventBus.getInstance().removeListener(Integer.valueOf(6), eventListener);
		EventBus.getInstance().removeListener(Integer.valueOf(7), eventListener);
		EventBus.getInstance().removeListener(Integer.valueOf(8), eventListener);
		EventBus.getInstance().removeListener(Integer.valueOf(9), eventListener);
	}

	/**
	 * Registers one StateListener for keys 6 to 9, creating it if needed.
	 */
	private void addThemeListeners() {
		if (eventListener == null) {
			eventListener = new StateListener();
		}
		EventBus.getInstance().addListener(6, eventListener);
		EventBus.getInstance().addListener(7, eventListener);
		EventBus.getInstance().addListener(8, eventListener);
		EventBus.getInstance().addListener(9, eventListener);
	}

	/**
	 * Rebuilds the theme items after installs or an unlock and reselects the project's theme the
	 * same way showTab does.
	 */
	private void refreshThemeList() {
		if (themeAdapter != null) {
			themeAdapter.setItems(loadItemList(0));
			if (mediaDatabase.getFxThemeU3DEntity() != null && mediaDatabase.getFxThemeU3DEntity().fxThemeId > 0) {
				themeAdapter.setSelectedId(mediaDatabase.getFxThemeU3DEntity().fxThemeId);
			} else if (mediaDatabase.getTitleEntity() != null && mediaDatabase.getTitleEntity().fxThemeId == 1) {
				themeAdapter.setSelectedId(1);
			} else {
				themeAdapter.setSelectedPosition(1);
			}
		}
	}

	/**
	 * Builds the list items for a tab. Case 0 assembles the theme list and queues downloads. Cases
	 * 1 to 3 fill icon and label id arrays that the loop at the end turns into items.
	 */
	private List<FilterItem> loadItemList(int index) {
		List<FilterItem> items = new ArrayList<FilterItem>();
		int[] iconIdList = null;
		int[] labelIdList = null;
		switch (index) {
		case 0:
			// Theme list order: download entry (id -2), theme 0, theme 1, downloaded materials of
			// type 5, then eight built-in 3D themes.
			FilterItem filterCustom = new FilterItem();
			filterCustom.iconResId = R.drawable.theme_down;
			filterCustom.name = getResources().getString(R.string.download_so_ok);
			filterCustom.id = -2;
			items.add(filterCustom);

			filterCustom = new FilterItem();
			filterCustom.iconResId = FxManager.getThemeValueInt(0, 1);
			filterCustom.name = getResources().getString(FxManager.getThemeValueInt(0, 2));
			items.add(filterCustom);

			filterCustom = new FilterItem();
			filterCustom.id = 1;
			filterCustom.iconResId = FxManager.getThemeValueInt(1, 1);
			filterCustom.name = getResources().getString(FxManager.getThemeValueInt(1, 2));
			filterCustom.state = 0;
			items.add(filterCustom);

			List<Material> materials = App.getInstance().getDatabase().materialDao.getMaterialsByType(5);
			int materialCount = materials.size();
			if (materialCount > 0) {
				for (int i = 0; i < materialCount; i++) {
					Material material = materials.get(i);
					FilterItem item = new FilterItem();
					item.id = material.getId();
					item.musicId = material.getMusic_id();
					item.iconResId = 0;
					item.path = material.getSave_path();
					// Material paths are made to end with a separator so file names can be
					// appended.
					if (!item.path.endsWith(File.separator)) {
						item.path = item.path + File.separator;
					}
					item.name = material.getMaterial_name();

					items.add(item);
				}
			}

			ArrayList<Material> faceuMaterials = new ArrayList<Material>();
			for (int i = 0; i < 8; i++) {
				FilterItem itemCustom = new FilterItem();
				int id = FxManager.getThemeId3d(i + 1);
				itemCustom.id = id;
				itemCustom.musicId = FxManager.getThemeValueInt(id, 7);
				itemCustom.iconResId = FxManager.getThemeValueInt(id, 1);
				itemCustom.name = getResources().getString(FxManager.getThemeValueInt(id, 2));

				String prefix = FxManager.getThemeValueString(id, 6);
				int state = FxManager.getThemeValueInt(id, 5);
				// a theme whose config is already on disk needs no download
				if (state == 1 && FileUtil.isFileExist(prefix + "config.json")) {
					state = 0;
				}
				// Themes still to be downloaded become type 6 materials and are passed to
				// downloadMaterials.
				if (state == 1) {
					Material material = new Material();
					material.setId(itemCustom.id);
					material.setMaterial_name(itemCustom.name);
					material.setMaterial_type(6);
					material.setMusic_id(itemCustom.musicId);
					faceuMaterials.add(material);
					itemCustom.setMaterial(material);
				}
				itemCustom.progress = 0;
				itemCustom.state = state;
				itemCustom.path = prefix;
				items.add(itemCustom);
			}
			MaterialDownloadUtils.downloadMaterials(EditAc.appContext, faceuMaterials);
			return items;
		case 1:
			// 32 filter entries, with icon and label read through the filter type id of each
			// position.
			iconIdList = new int[32];
			labelIdList = new int[32];

			for (int i = 0; i < iconIdList.length; i++) {
				int id = FxManager.getFxTypeId(i);
				iconIdList[i] = FxManager.getFxValueInt(id, 1);
				labelIdList[i] = FxManager.getFxValueInt(id, 2);
			}

			break;
		case 2:
			iconIdList = iconResIds;
			labelIdList = labelResIds;

			break;
		case 3:
			iconIdList = toolIconResIds;
			labelIdList = toolLabelResIds;

			break;
		default:
			break;
		}

		// Turns the chosen arrays into items with an icon and a label each.
		for (int i = 0; i < iconIdList.length; i++) {
			FilterItem item = new FilterItem();
			item.iconResId = iconIdList[i];
			item.name = getResources().getString(labelIdList[i]);
			items.add(item);
		}
		return items;
	}

	/**
	 * Pauses the renderer and the video, stops both services without unbinding, and shows the play
	 * button.
	 */
	private void pausePlayback() {

		player.pausePlayer();
		player.pauseVideo();
		stopClipServices();
		playButton.setVisibility(View.VISIBLE);

	}

	/**
	 * Set-up after initViews: the GL view is sized and the player built on the first window
	 * focus; the seek bar and time labels start from the project's length.
	 */
	private void initEditor() {
		isFirstFocus = true;
		bottomBar = playControlLayout;
		if (mediaDatabase != null) {
			refreshUi();
		}
	}

	/**
	 * A new player and clip manager exist: the timeline may be loaded (message 8) and playback
	 * starts from the first clip.
	 */
	private void onPlayerReset() {
		isPrepared = true;
		curClipIndex = -1;
	}

	/** Playback reached the end: the play button shows and the music stops. */
	private void onPlayComplete() {
		playButton.setVisibility(View.VISIBLE);
		stopClipServices();
	}

	/** Seek bar marks, its length and the total time label follow the project. */
	private void refreshUi() {
		if (mediaDatabase == null) {
			return;
		}
		int totalMs = mediaDatabase.getTotalDuration();
		progressSeekBar.setList(mediaDatabase);
		// Total length in ms becomes seconds for the bar: 12500 gives 12.5.
		progressSeekBar.setMax(totalMs / 1000f);
		totalTimeText.setText(SystemUtility.getTimeMinSecFormt(totalMs));
	}

	private void switchTab(int tab) {
		showTab(tab, true);
	}

	/**
	 * Width over height of the GL preview, which MediaPin fits background frames to (1 before the
	 * view is sized).
	 */
	public static float getFrameRatio() {
		if (currentIndex <= 0 || bottomBarHeight <= 0) {
			return 1f;
		}
		return (float) currentIndex / bottomBarHeight;
	}

	/**
	 * Pauses when isManual is true and starts otherwise. Callers pass player.isPlaying(), which
	 * turns the call into a play/pause toggle.
	 */
	public void togglePlayback(boolean isManual, boolean fromseek) {
		LogUtil.debug("VIDEOSHOW", "$$$ click play/pause button");
		if (player == null || clipEditor == null || busy)
			return;
		if (isManual) {
			playButton.setVisibility(View.VISIBLE);
			pausePlayback();
			stopClipServices();
		} else {
			playButton.setVisibility(View.GONE);
			player.play();
			// After a project change the first start skips resumeVideo and clears isAudioBound.
			if (isAudioBound) {
				isAudioBound = false;
				isMusicMuted = true;
			} else {
				player.resumeVideo();
			}
			// A pending seek is dropped on start.
			if (player.getPendingSeek() != -1) {
				player.setPendingSeek(-1);
			}
			if (defaultSoundDuration <= 0) {
				defaultSoundDuration = clipEditor.getMediaDatabase().getTotalDuration();
			}
			// The services bind only when more than 0.1 s of output remains.
			if (player.getPlayTime() < defaultSoundDuration - 0.1f) {
				bindServices();
			}
		}
	}

	/**
	 * Mirrors the mute state on the button when App.muteSupported is set, saving the draft when
	 * fromseek is true.
	 */
	private void onSelectChanged(boolean isManual, boolean fromseek) {
		if (App.muteSupported) {
			mediaDatabase.getCurrentClip();
			if (isManual) {
				btnMute.setSelected(true);

			} else {
				btnMute.setSelected(false);

			}
			if (fromseek) {
				saveDatabaseInBackground();
			}
		}

	}

	private RelativeLayout rlToolbar;
	int defaultZoomLevel;
	Dialog dialog;
	boolean isBusy;

	/**
	 * Starts an export. A single video with no effects takes the quick path: mode 2 copies the
	 * file when its speed changed and it has no added audio, otherwise mode 0. Other projects use
	 * mode 4, which hands over to ShareActivity. Both paths check free space and may switch
	 * storage.
	 */
	private void showExportDialog2() {
		LogUtil.debug("showExportDialog", "showExportDialog---44444");
		Tools.resetExportInfo();
		int xxxType = mediaDatabase.getConvertType();
		// Convert type -1 with an unchanged speed on the first clip shows an info toast and ends.
		if (xxxType == -1
				&& mediaDatabase.getClipArray().get(0).ffVideoRate == 0) {
			ToastHelper.showToast(getResources().getString(
					R.string.export_info), -1, 1);
			return;
		}

		// A ShareActivity still open is finished first.
		if (ShareActivity.instance != null && !ShareActivity.instance.isFinishing()) {
			ShareActivity.instance.finish();
		}

		ArrayList<TextEntity> stickerList;
		ArrayList<FxStickerEntity> stickerList2;
		ArrayList<FxStickerEntity> stickerList3;
		ArrayList<FxStickerEntity> stickerList4;
		FxThemeU3DEntity u3dEntity;
		FxTitleEntity fxTitleEntity;
		MediaClip mediaClipNa;
		int mediaItemsNb;
		int mediaItemsCounter;
		long lenUKB22;

		if (mediaDatabase.getClipArray().size() == 1
				&& mediaDatabase.getCurrentClip().mediaType == VideoEditData.VIDEO_TYPE) {

			stickerList = mediaDatabase.getTextList();
			stickerList2 = mediaDatabase.getStickerList();
			stickerList3 = mediaDatabase.getDrawStickerList();
			stickerList4 = mediaDatabase.getWaterMarkStickerList();

			fxTitleEntity = mediaDatabase.getTitleEntity();
			u3dEntity = mediaDatabase.getFxThemeU3DEntity();
			mediaClipNa = mediaDatabase.getClipArray().get(0);

			// A single video without any effect can be exported without re-rendering
			if ((!mediaDatabase.squareModeEnabled && !(mediaDatabase.videoMode == 1 && mediaDatabase.squareModeEnabled))
					&& !mediaDatabase.isEditorClip

					&& (u3dEntity == null || (u3dEntity != null && u3dEntity.fxThemeId == 0))
					&& (fxTitleEntity == null || (fxTitleEntity != null && fxTitleEntity.fxThemeId == 0))
					&& (stickerList == null || stickerList.size() == 0)
					&& (stickerList2 == null || stickerList2.size() == 0)
					&& (stickerList3 == null || stickerList3.size() == 0)
					&& !FxVolumeManager.getInstance().hasVolumeDifference()

					&& (stickerList4 == null || stickerList4.size() == 0)
					&& (mediaClipNa.fxFilterEntity == null || (mediaClipNa.fxFilterEntity != null && mediaClipNa.fxFilterEntity.filterId == -1))
					&& mediaDatabase.getOutputQuality() == 1) {

				mediaItemsNb = 0;

				// The quick-path size estimate starts from the source file length.
				long lenUKB33 = FileUtil.getFileSize(mediaClipNa.path);

				boolean forceRenderr;
				forceRenderr = mediaClipNa.ffVideoRate != 0 ? true : false;

				if (mediaDatabase.getSoundList() != null
						&& mediaDatabase.getSoundList().size() > 0)
					forceRenderr = false;

				if (mediaDatabase.getVoiceList() != null
						&& mediaDatabase.getVoiceList().size() > 0)
					forceRenderr = false;

				if (!forceRenderr) {
					float duration = clipEditor.getMediaDatabase().getTotalDuration();
					// Estimate: file size × 1.1 × the kept share of the clip, plus 40960 per unit
					// of total duration. A 50,000,000-byte file with half of it kept gives
					// 27,500,000 before the duration part.
					lenUKB22 = (long) (lenUKB33 * 1.1
							* (mediaClipNa.endTime - mediaClipNa.startTime) / mediaClipNa.duration);
					// A zero estimate, such as one from an empty kept range, falls back to 1.1 ×
					// the file size.
					if (lenUKB22 == 0)
						lenUKB22 = (long) (lenUKB33 * 1.1);

					lenUKB22 += (long) (duration * 40960.0F);
				} else {
					lenUKB22 = lenUKB33;
				}

				// Bytes to KB for the comparison with free space.
				long lenUKB11 = lenUKB22 / 1024;
				int storPath = App.isSecondStorageSelected() ? 2 : 1;
				long mSizeKB = Tools.getFreeSizeKb(storPath);
				Tools.showExportInfoToast(mSizeKB, lenUKB11, 0, 0,
						lenUKB33 / 1024);
				// Not enough space: with one storage the export ends with a toast. With two, the
				// other storage is tried and, if it is big enough, selected by switchStorage
				// before export goes on.
				if (lenUKB11 > mSizeKB) {
					if (!App.hasMultipleStorage) {
						String text = "Only one sd card~"
								+ getResources().getString(R.string.noenough_space_ex)
								+ ","
								+ getResources().getString(R.string.noenough_space_ex_need)
								+ " " + lenUKB11 + " KB, "
								+ getResources().getString(R.string.noenough_space_ex_cur) + " "
								+ mSizeKB + " KB ";
						com.umeng.a.c.a(appContext, "NOT_ENOUGHSPACE_EX", "model:" + android.os.Build.MODEL + ":" + text);
						ToastHelper.showToast(text, -1, 5000);
						return;
					}
					long mSizeKB1;
					int stringResID;
					int option;
					if (storPath == 1) {
						mSizeKB1 = Tools.getFreeSizeKb(2);
						option = 1;
						stringResID = R.string.export_not_enough_space_change_config_tip_sd_udisk;
					} else {
						mSizeKB1 = Tools.getFreeSizeKb(1);
						option = 0;
						stringResID = R.string.export_not_enough_space_change_config_tip_udisk_sd;
					}
					if (lenUKB11 >= mSizeKB1) {
						String text = "Have two sd card~"
								+ getResources().getString(R.string.noenough_space_ex)
								+ ","
								+ getResources().getString(R.string.noenough_space_ex_need)
								+ " " + lenUKB11 + " KB, "
								+ getResources().getString(R.string.noenough_space_ex_cur) + " "
								+ mSizeKB1 + " KB ";
						com.umeng.a.c.a(appContext, "NOT_ENOUGHSPACE_EX", "model:" + android.os.Build.MODEL + ":" + text);
						ToastHelper.showToast(text, -1, 5000);
						return;
					}
					switchStorage(this, stringResID, option);
				}

				// A speed-changed video goes to mode 2; the switch below only reports the rate.
				if (forceRenderr) {
					VideoCreator.setExportMode(2);
					switch (mediaClipNa.ffVideoRate) {
					case 1:
						com.umeng.a.c.a(appContext, "FF_EXPORT_1_4X");
						break;
					case 2:
						com.umeng.a.c.a(appContext, "FF_EXPORT_1_2X");
						break;
					case 3:
						com.umeng.a.c.a(appContext, "FF_EXPORT_2X");
						break;
					case 4:
						com.umeng.a.c.a(appContext, "FF_EXPORT_4X");
						break;
					}
				} else {
					if (mediaDatabase.getSoundList() != null)
						mediaItemsNb = mediaDatabase.getSoundList().size();

					if (mediaDatabase.getClipArray().get(0).getVoiceList() != null)
						mediaItemsCounter = mediaDatabase.getClipArray().get(0)
								.getVoiceList().size();
					else
						mediaItemsCounter = 0;

					if (mediaItemsNb > 0 && mediaItemsCounter == 0) {
						com.umeng.a.c.a(appContext, "OUTPUT_QUICK_ONE_VIDEO_ONE_MUSIC");
					} else if (mediaItemsNb == 0 && mediaItemsCounter > 0) {
						com.umeng.a.c.a(appContext, "OUTPUT_QUICK_ONE_VIDEO_ONE_VOICE");
					} else if (mediaItemsNb > 0 && mediaItemsCounter > 0) {
						com.umeng.a.c.a(appContext, "OUTPUT_QUICK_ONE_VIDEO_MUSIC_AND_VOICE");
					} else if (mediaItemsNb == 0 && mediaItemsCounter == 0) {
						com.umeng.a.c.a(appContext, "OUTPUT_QUICK_ONLY_ONE_VIDEO");
					}
					// The quick path keeps the clip's real size as the output size.
					mediaDatabase.setOutputWidthHeight(mediaDatabase
							.getClipArray().get(0).getWidthReal(), mediaDatabase
							.getClipArray().get(0).getHeightReal());

					ToastHelper.showToast(appContext.getResources().getString(R.string.quick_export_sigle_video), -1, 5000);
					VideoCreator.setExportMode(0);
				}
				// RenderView.encoding is set, and message 19 starts the export.
				RenderView.encoding = true;
				Message msg = new Message();
				msg.what = 19;
				uiHandler2.sendMessage(msg);
				return;
			}
		}

		// Full render path, mode 4.
		VideoCreator.setExportMode(4);

		ArrayList<MediaClip> mediaItems = mediaDatabase.getClipArray();
		mediaItemsNb = mediaItems.size();

		boolean maxSizeBLAHError = false;
		for (int mediaItemsIndex = 0; mediaItemsIndex < mediaItemsNb; mediaItemsIndex++) {
			MediaClip currentMediaItem = mediaItems.get(mediaItemsIndex);


			// A video above MAX_SUPPORT_W × MAX_SUPPORT_H pixels stops the export with a toast.
			if (currentMediaItem.mediaType == VideoEditData.VIDEO_TYPE
					&& (currentMediaItem.getWidthReal() * currentMediaItem
							.getHeightReal()) > (FxConfig.MAX_SUPPORT_H * FxConfig.MAX_SUPPORT_W)) {
				maxSizeBLAHError = true;
				HashMap<String, String> other = new HashMap<String, String>();
				other.put("videowh", "" + currentMediaItem.getWidthReal() + "*"
						+ currentMediaItem.getHeightReal());
				other.put("rotation", "" + currentMediaItem.getVideoRotation());
				other.put("maxwh", "" + FxConfig.MAX_SUPPORT_W + "*" + FxConfig.MAX_SUPPORT_H);
				other.put("appver", DeviceUtil.getVersionName(appContext));
				other.put("os:", DeviceUtil.getAndroidVersionName());
				other.put("cpuname", DeviceUtil.getCpuName());
				other.put("model", DeviceUtil.getModel());
				other.put("androidid", DeviceUtil.getAndroidId(appContext));
				com.umeng.a.c.a(appContext, "TOO_BIG_VIDEO_EXPORT", other);
				break;
			}
		}

		if (maxSizeBLAHError) {
			ToastHelper.showToast(
					getResources().getString(R.string.too_big_video), -1,
					1);
			return;
		}

		player.setAspectMode(currentClipIndex);

		int outputWidth = 0;
		int outputHeight = 0;
		int ratioDVa, ratioDV;
		int tab[];
		ratioDVa = Math.max(EditAc.screenWidth, EditAc.screenHeight);
		ratioDV = Math.min(EditAc.screenWidth, EditAc.screenHeight);

		// Fit the video aspect ratio into the screen size
		if (EditAc.currentIndex * 1.0F / EditAc.bottomBarHeight <= ratioDVa * 1.0F / ratioDV) {
			ratioDVa = EditAc.currentIndex * ratioDV / EditAc.bottomBarHeight;
		} else {
			ratioDV = EditAc.bottomBarHeight * ratioDVa / EditAc.currentIndex;
		}

		outputWidth = ratioDVa;
		outputHeight = ratioDV;

		tab = player.computeOutputSize(outputWidth, outputHeight);
		outputWidth = tab[0];
		outputHeight = tab[1];
		float duration = clipEditor.getMediaDatabase().getTotalDuration();

		int clipCount = mediaDatabase.getClipArray().size();

		// Estimated output size in KB: audio part plus video part
		long lenUKB_ = ((long) (duration * 40960.0F)
				+ (long) (outputWidth * outputHeight * duration * 3.2)) / 1024L;

		long mSizeKB;
		int storageType = App.isSecondStorageSelected() ? 2 : 1;
		mSizeKB = Tools.getFreeSizeKb(storageType);
		Tools.showExportInfoToast(mSizeKB, lenUKB_, outputWidth,
				outputHeight, 0L);
		if (lenUKB_ > mSizeKB) {
			if (!App.hasMultipleStorage) {
				String text = "Only one sd card~"
						+ getResources().getString(R.string.noenough_space_ex)
						+ ","
						+ getResources().getString(R.string.noenough_space_ex_need)
						+ " " + lenUKB_ + " KB, "
						+ getResources().getString(R.string.noenough_space_ex_cur) + " "
						+ mSizeKB + " KB ";
				com.umeng.a.c.a(appContext, "NOT_ENOUGHSPACE_EX", "clipCount:" + clipCount + " model:" + android.os.Build.MODEL + ":" + text);
				ToastHelper.showToast(text, -1, 6000);
				return;
			}
			long mSizeKB1;
			int stringResID;
			int option;
			if (storageType == 1) {
				mSizeKB1 = Tools.getFreeSizeKb(2);
				option = 1;
				stringResID = R.string.export_not_enough_space_change_config_tip_sd_udisk;
			} else {
				mSizeKB1 = Tools.getFreeSizeKb(1);
				option = 0;
				stringResID = R.string.export_not_enough_space_change_config_tip_udisk_sd;
			}
			if (lenUKB_ >= mSizeKB1) {
				String text = "Have two sd card~"
						+ getResources().getString(R.string.noenough_space_ex)
						+ ","
						+ getResources().getString(R.string.noenough_space_ex_need)
						+ " " + lenUKB_ + " KB, "
						+ getResources().getString(R.string.noenough_space_ex_cur) + " "
						+ mSizeKB1 + " KB ";
				com.umeng.a.c.a(appContext, "NOT_ENOUGHSPACE_EX", "clipCount:" + clipCount + " model:" + android.os.Build.MODEL + ":" + text);
				ToastHelper.showToast(
						text, -1, 6000);
				return;
			}
			switchStorage(this, stringResID, option);
		}
		LogUtil.debug("showExportDialog", "showExportDialog---33333");
		// Message 19 is handled only after this method returns, since the handler runs on this
		// thread. The rest of the method builds event names from the project's features and passes
		// them to c.a, without changing export state.
		Message msg = new Message();
		msg.what = 19;
		uiHandler2.sendMessage(msg);

		for (int i = 0; i < mediaItemsNb; i++) {
			MediaClip clip = mediaItems.get(i);
			if (clip.lastRotation > 0) {
				com.umeng.a.c.a(appContext, "OUTPUT_VIDEO_ROTATE");
			}
			if (clip.ffVideoRate > 0) {
				switch (clip.ffVideoRate) {
				case 1:
					com.umeng.a.c.a(appContext, "FF_EXPORT_1_4X");
					break;
				case 2:
					com.umeng.a.c.a(appContext, "FF_EXPORT_1_2X");
					break;
				case 3:
					com.umeng.a.c.a(appContext, "FF_EXPORT_2X");
					break;
				case 4:
					com.umeng.a.c.a(appContext, "FF_EXPORT_4X");
					break;
				}
			}
		}

		boolean hasNewFile = false;
		for (int k = 0; k < mediaItemsNb; k++) {
			int type = mediaItems.get(k).clipType;
			if (type == 1) {
				hasNewFile = true;
			}
		}
		if (hasNewFile) {
			com.umeng.a.c.a(appContext, "OUTPUT_VIDEO_NEW_CLIP");
		}
		stickerList2 = mediaDatabase.getStickerList();
		if (stickerList2 != null && stickerList2.size() != 0) {
			for (FxStickerEntity e : stickerList2) {
				String field = e.resName;
				if (field == null || field.length() != 5) {
					com.umeng.a.c.a(appContext, "X_OUTPUT_STICKER" + field);
				} else {
					com.umeng.a.c.a(appContext, "EMOJI_OUTPUT_"
							+ field.toUpperCase());
				}
				if (e.moveDragList.size() > 0) {
					com.umeng.a.c.a(appContext, "OUTPUT_VIDEO_STICKER_DRAG_POINT");
				}
			}

		}
		stickerList4 = mediaDatabase.getWaterMarkStickerList();
		if (stickerList4 != null && stickerList4.size() != 0) {
			com.umeng.a.c.a(appContext, "OUTPUT_VIDEO_WATERMARK");
		}
		stickerList3 = mediaDatabase.getDrawStickerList();
		if (stickerList3 != null && stickerList3.size() != 0) {
			com.umeng.a.c.a(appContext, "OUTPUT_VIDEO_DRAWSTICKER");
			for (FxStickerEntity e : stickerList3) {
				if (e.moveDragList.size() > 0) {
					com.umeng.a.c.a(appContext, "OUTPUT_VIDEO_DRAW_DRAG_POINT");
				}
			}
		}
		stickerList = mediaDatabase.getTextList();
		if (stickerList != null && stickerList.size() != 0) {
			com.umeng.a.c.a(appContext, "OUTPUT_VIDEO_TEXT");
			for (TextEntity e : stickerList) {
				String font_type = e.font_type;
				// A numeric font_type indexes fontNames.
				if (NumberUtil.isInteger(font_type)) {
					com.umeng.a.c.a(appContext, "OUTPUT_VIDEO_FONT_TYPE_" + fontNames[Integer.valueOf(font_type).intValue()]);
				} else {
					com.umeng.a.c.a(appContext, "OUTPUT_VIDEO_FONT_TYPE_OTHER");
				}
				if (e.moveDragList.size() > 0) {
					com.umeng.a.c.a(appContext, "OUTPUT_VIDEO_TEXT_DRAG_POINT");
				}
			}

		}
		ArrayList<SoundEntity> voiceList = mediaDatabase.getVoiceList();
		if (voiceList != null && voiceList.size() > 0) {
			com.umeng.a.c.a(appContext, "OUTPUT_VIDEO_VOICE");
		}
		ArrayList<SoundEntity> soundList = mediaDatabase.getSoundList();
		if (soundList != null && soundList.size() > 0) {
			com.umeng.a.c.a(appContext, "OUTPUT_VIDEO_MUSIC");

			Map<String, ?> bgmAudioMap = App.getMusicMap();
			for (String key : bgmAudioMap.keySet()) {
				Map value = (Map) bgmAudioMap.get(key);
				if (value == null)
					continue;

				// The first sound's path is compared, upper-cased, with each preset file name
				// until one matches.
				String path = soundList.get(0).path.toUpperCase();
				if (path == null)
					continue;
				if (path.contains(((String) value.get("fileName")).toUpperCase())) {
					com.umeng.a.c.a(
							appContext, "EXPORT_INSIDE_"
									+ FileUtil.getFileNameWithoutExtension(((String) value.get("fileName")).toUpperCase()));
					break;
				}
			}
		}

		if (mediaDatabase.squareModeEnabled || (mediaDatabase.videoMode == 1)) {
			com.umeng.a.c.a(this, "OUTPUT_VIDEO_MODE_SQUARE");
		} else {
			com.umeng.a.c.a(this, "OUTPUT_VIDEO_MODE_SMART");
		}

		if (mediaDatabase.background_color == 1) {
			com.umeng.a.c.a(this, "OUTPUT_VIDEO_BACKGROUND_COLOR_WHITE");
		} else if (mediaDatabase.background_color == 2) {
			com.umeng.a.c.a(this, "OUTPUT_VIDEO_BACKGROUND_COLOR_BLACK");
		} else if (mediaDatabase.background_color == 3) {
			com.umeng.a.c.a(this, "OUTPUT_VIDEO_BACKGROUND_COLOR_GAUSE");
		}

		if (mediaDatabase.getFxThemeU3DEntity() != null) {
			int id = mediaDatabase.getFxThemeU3DEntity().fxThemeId;
			if (FxManager.getThemeValueInt(id, 1).intValue() == 0) {
				com.umeng.a.c.a(
						this, "OUTPUT_3DTHEME_" + id);
			} else {
				com.umeng.a.c.a(this, FxManager.getThemeValueString(id, 4));
			}
		}
	}

	/**
	 * Selects the second storage when storage is 1 and the first otherwise, refreshes App's
	 * storage state, and shows the given message.
	 */
	public static void switchStorage(Context context, int res, int storage) {
		App.setSecondStorageSelected(storage == 1);
		App.getInstance().refreshStorage();


		ToastHelper.showToast(res,
				-1, 6000);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return super.onKeyDown(keyCode, event);
	}
	
	/**
	 * Back does not finish the editor. It restores FxConfig quality from the saved setting (1, 2
	 * or 3, original only for 3), saves the draft on a thread and opens the clip chooser with
	 * request 4.
	 */
	@Override
	public void onBackPressed() {
		int resolution = PrefUtil.getExportQuality(EditAc.this, 3);
		if (resolution == 1) {
			FxConfig.isOriginalQuality = false;
			FxConfig.exportQuality = 1;
		} else if (resolution == 2) {
			FxConfig.isOriginalQuality = false;
			FxConfig.exportQuality = 2;
		} else if (resolution == 3) {
			FxConfig.isOriginalQuality = true;
			FxConfig.exportQuality = 3;
		}

		if (isFinishing())
			return;

		new Thread() {
			@Override
			public void run() {
				App.getInstance().getDraftBoxHandler()
						.saveDraft(mediaDatabase, true);
			}
		}.start();

		if (MainActivity.statusText != null
				&& !MainActivity.statusText.equals("image/video")) {
			MainActivity.isReady = true;
		}
		Intent intent = new Intent();
		intent.setClass(this, EditorChooseActivityNew.class);
		Bundle b = new Bundle();
		b.putSerializable("serializableImgData",
				mediaDatabase);
		intent.putExtra("type", "output");
		intent.putExtra("load_type", "image/video");
		intent.putExtra("bottom_show", "true");
		intent.putExtra("momentType",
				mediaDatabase.squareModeEnabled
						|| mediaDatabase.videoMode == 1);
		intent.putExtra("editortype", "editor_video");
		intent.putExtras(b);

		this.startActivityForResult(intent, 4);

	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress,
			boolean fromUser) {
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
	}

	@Override
	public boolean onTouch(View view, MotionEvent event) {
		return false;
	}

	/**
	 * Forwards the play state to ClipManager and the renderer. State 4 shows the controls and,
	 * with autoPlay, restarts from clip 0 when not in background, locked and not prepared;
	 * autoPlay is then set true.
	 */
	private void updateUiForState(int state) {
		if (clipEditor != null)
			clipEditor.setPlayState(state);
		if (player != null)
			player.setPlayState(state);

		if (currentClip == null || player == null || clipEditor == null)
			return;

		switch (state) {
		case 4: {
			playControlLayout.setVisibility(View.VISIBLE);
			rlTitleEditor.setVisibility(View.VISIBLE);
			if (EditAc.autoPlay) {
				if (!isInBackground && isLocked) {
					if (!player.isPrepared()) {
						player.resetVideoPath();
						player.setPlayTime(0.0F);
						selectClip(0, false);
						togglePlayback(player.isPrepared(), false);
					}
				}
			}
			EditAc.autoPlay = true;

			break;
		}
		}
	}

// This section of the EditAc activity covers filter and theme application, the handling of
// activity results, and the start and stop of the audio and voice services. Members declared in
// other sections and used here are listed below.
//   private void updateVolumeView(SoundEntity entity)
//   public void togglePlayback(boolean prepared, boolean force)
//   private void refreshThemeList()
//   private synchronized void stopClipServices()
//   private int[] calculateGlViewSize()
//   private void changeGlViewSizeDynamic()
//   public void saveDatabaseInBackground()

    private int selectedPosition;
    private RelativeLayout rlPreview;


    public boolean isEditing;
    float lastTouchY;

    int seekPosition;
    boolean isSeeking;

    /**
     * Applies filters by setMode. ONE sets the current clip, ALL_AUTO gives each clip its own
     * filter from buildAutoOrder, ALL_SELECT gives each eligible clip the same one, and ALL_NULL
     * resets every clip to filter 0. Theme calls without bFirstAdd keep clips that already have a
     * filter index of 0 or more.
     */
    public void applyFilterMode(int mode, FxManager.ValueSetMode setMode, boolean bTheme, boolean bFirstAdd) {
        if(setMode == FxManager.ValueSetMode.SET_ONE_SELECT_VALUES)
        {
            FxFilterEntity entity = new FxFilterEntity();
            entity.index = mode;
            entity.startTime = 0.0f;
            // An end time of 1e10 makes the filter span the whole clip.
            entity.endTime = 10000000000.0f;
            entity.filterId = FxManager.getFxTypeId(mode);
            entity.isTheme = bTheme;
            if(currentClip == null)
            {
                currentClip = mediaDatabase.getCurrentClip();
                if(currentClip == null) return;
            }
            currentClip.setFxFilter(entity);
            autoPlay = false;
            mediaDatabase.setFX_CURRENT_VALUES(entity.filterId);
        }
        else if(setMode == FxManager.ValueSetMode.SET_ALL_AUTO_VALUES)
        {
            int[] autoValues = FxManager.buildAutoOrder(mediaDatabase.getClipArray().size(), FxManager.AutoMode.FX_AUTO, bTheme);
            for (int idx = 0; idx < mediaDatabase.getClipArray().size(); idx++) {
                MediaClip clip = mediaDatabase.getClipArray().get(idx);
                if(!bTheme || bFirstAdd || clip.fxFilterEntity == null || clip.fxFilterEntity.index <= -1) {
                    LogUtil.error("autoValues by FX", autoValues[idx] + "");
                    FxFilterEntity entity = new FxFilterEntity();
                    entity.index = autoValues[idx];
                    // Milliseconds to seconds: for clips of 3000 and 4500 ms, clip 2 starts at
                    // 7.5 s.
                    entity.startTime = getClipOffset(idx) / 1000f;
                    entity.endTime = entity.startTime + clip.duration / 1000f;
                    entity.filterId = FxManager.getFxTypeId(autoValues[idx]);
                    entity.isTheme = bTheme;
                    clip.setFxFilter(entity);
                }
            }
        }
        else if(setMode == FxManager.ValueSetMode.SET_ALL_SELECT_VALUES)
        {
            FxFilterEntity entity = new FxFilterEntity();
            entity.index = mode;
            entity.startTime = 0.0f;
            entity.endTime = 10000000000.0f;
            entity.isTheme = bTheme;
            if(bTheme) {
                entity.filterId = mode;
            }
            else {
                entity.filterId = FxManager.getFxTypeId(mode);
            }
            ArrayList<MediaClip> clipList = mediaDatabase.getClipArray();
            if(clipList != null) {
                for (int idx = 0; idx < clipList.size(); idx++) {
                    MediaClip clip = mediaDatabase.getClipArray().get(idx);
                    if(!bTheme || bFirstAdd || clip.fxFilterEntity == null || clip.fxFilterEntity.index <= -1) {
                        clip.setFxFilter(entity);
                    }
                }
            }
        }
        else if(setMode == FxManager.ValueSetMode.SET_ALL_NULL)
        {
            FxFilterEntity entity = new FxFilterEntity();
            entity.index = 0;
            entity.filterId = FxManager.getFxTypeId(0);
            entity.startTime = 0.0f;
            entity.endTime = 10000000000.0f;
            entity.isTheme = bTheme;
            for (int idx = 0; idx < mediaDatabase.getClipArray().size(); idx++) {
                mediaDatabase.getClipArray().get(idx).setFxFilter(entity);
            }
            mediaDatabase.setFX_CURRENT_VALUES(-1);
        }
        // Non-theme calls then rewind, set isAudioBound and reload via message 9.
        mediaDatabase.setmFilterMode(mode);
        if(!bTheme) {
            if(player.isPrepared()) {
                player.pausePlayer();
                player.pauseVideo();
                stopClipServices();
            }
            player.setPlayTime(0.0f);
            player.seekVideo(mediaDatabase.getClip(0).getTrimStartTime());
            isAudioBound = true;
            Message semsg = uiHandler2.obtainMessage(9);
            uiHandler2.sendMessage(semsg);
            saveDatabaseInBackground();
        }
    }

    /**
     * Sum of the durations of the clips before index; index 0 gives 0.
     */
    private int getClipOffset(int index) {
        int offset = 0;
        if (index != 0) {
            for (int i = 0; i < index; i++) {
                offset += mediaDatabase.getClip(i).duration;
            }
        }
        return offset;
    }

    /**
     * Same theme logic as the theme list click, with position 0 passed to buildThemeConfig. A null
     * theme forces black unless blur is on. Picking the current theme again only starts playback,
     * and only when the player is not prepared.
     */
    private void applyTheme(int themeId) {
        if (!this.firstLaunch && this.mediaDatabase.getFxThemeU3DEntity() != null && this.mediaDatabase.getFxThemeU3DEntity().fxThemeId == themeId) {
            if (!this.player.isPrepared()) {
                togglePlayback(this.player.isPrepared(), true);
                return;
            }
            return;
        }
        this.themeAdapter.setSelectedId(themeId);
        this.mediaDatabase.titleEntity = null;
        FxThemeU3DEntity fxThemeModel = FxManager.buildThemeConfig(themeId, 0);
        this.mediaDatabase.initThemeU3D(fxThemeModel, true, this.loadType != null && this.loadType.equals("image"));
        if (fxThemeModel == null) {
            if (!FxConfig.blurBackground) {
                this.mediaDatabase.background_color = 2;
                FxConfig.backgroundType = 2;
                // -16777216 and -1 are the int values of Color.BLACK and Color.WHITE.
                FxConfig.backgroundColor = -16777216;
                PrefUtil.setVideoBackground(appContext, FxConfig.backgroundType);
            }
        } else if (FxConfig.blurBackground) {
            if (!FxConfig.blurSupported) {
                FxConfig.backgroundType = 2;
                FxConfig.backgroundColor = -16777216;
                FxConfig.blurBackground = false;
            }
        } else {
            this.mediaDatabase.background_color = fxThemeModel.backgroundColor;
            FxConfig.backgroundType = fxThemeModel.backgroundColor;
            FxConfig.blurBackground = false;
            if (FxConfig.backgroundType == 1) {
                FxConfig.backgroundColor = -1;
            } else if (FxConfig.backgroundType == 2) {
                FxConfig.backgroundColor = -16777216;
            } else if (FxConfig.backgroundType == 3) {
                FxConfig.backgroundColor = -16777216;
                FxConfig.blurBackground = true;
                if (!FxConfig.blurSupported) {
                    FxConfig.backgroundType = 2;
                    FxConfig.backgroundColor = -16777216;
                    FxConfig.blurBackground = false;
                }
            }
            PrefUtil.setVideoBackground(appContext, FxConfig.backgroundType);
        }
        this.mediaDatabase.setThemeU3dEntity(fxThemeModel);
        ArrayList<SoundEntity> soundList = mediaDatabase.getSoundList();
        if ((soundList == null || soundList.size() == 0 || (soundList.size() == 1 && soundList.get(0).isTheme)) && fxThemeModel != null && !TextUtils.isEmpty(fxThemeModel.musicConfig)) {
            try {
                if (soundList != null) {
                    soundList.clear();
                    mediaDatabase.upCameraClipAudio();
                }
                int totalDuration = this.mediaDatabase.getTotalDuration();
                if (fxThemeModel.musicConfig.startsWith("{") && fxThemeModel.musicConfig.endsWith("}")) {
                    try {
                        JSONObject jSONObject = new JSONObject(fxThemeModel.musicConfig);
                        String musicPath = fxThemeModel.u3dThemePath + jSONObject.getString("path");
                        if (new File(musicPath).exists()) {
                            String locale = DeviceUtil.getAppLocale();
                            String language = DeviceUtil.getLanguage();
                            String musicName = "";
                            if (!jSONObject.isNull(locale)) {
                                musicName = jSONObject.getString(locale);
                            } else if (!jSONObject.isNull(language)) {
                                musicName = jSONObject.getString(language);
                            } else if (!jSONObject.isNull("en")) {
                                musicName = jSONObject.getString("en");
                            }
                            int duration = 0;
                            try {
                                // This local MediaPlayer named player hides the RenderView field
                                // inside the try.
                                MediaPlayer player = MediaPlayer.create(appContext, Uri.parse(musicPath));
                                duration = player.getDuration();
                                player.release();
                            } catch (Exception e) {
                                e.printStackTrace();
                                // fall back to preparing the file directly
                                MediaPlayer mediaPlayer = new MediaPlayer();
                                try {
                                    mediaPlayer.setDataSource(musicPath);
                                    mediaPlayer.prepare();
                                    duration = mediaPlayer.getDuration();
                                } catch (Exception e1) {
                                    e1.printStackTrace();
                                } finally {
                                    mediaPlayer.release();
                                }
                            }
                            if (duration > 0) {
                                mediaDatabase.addClipAudio(musicName, musicPath, 0, duration, duration, true, 0, totalDuration, false, true);
                                if (audioClipService != null) {
                                    audioClipService.setSoundList(mediaDatabase.getSoundList());
                                }
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    Map<String, String> themeMusicPath = (Map<String, String>) App.getMusicMap().get(fxThemeModel.musicConfig);
                    if (themeMusicPath != null) {
                        String preloadMusicDir = FileManager.getPreloadMusicDir();
                        String fileName = themeMusicPath.get("fileName");
                        String musicFilePath = preloadMusicDir + fileName;
                        if (new File(musicFilePath).exists()) {
                            int musicDuration = Integer.valueOf(themeMusicPath.get("duration")).intValue();
                            mediaDatabase.addClipAudio(themeMusicPath.get("musicName"), musicFilePath, 0, musicDuration, musicDuration, true, 0, totalDuration, false, true);
                            if (audioClipService != null) {
                                audioClipService.setSoundList(mediaDatabase.getSoundList());
                            }
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            if(soundList != null && soundList.size() > 0) {
                if(soundList.size() == 1 && soundList.get(0).isTheme) {
                    mediaDatabase.getSoundList().clear();
                } else if(soundList.size() == 1 && !soundList.get(0).isCamera) {
                    mediaDatabase.getSoundList().get(0).gVideoEndTime = mediaDatabase.getTotalDuration();
                }  else {
                    mediaDatabase.addCameraClipAudio();
                }
            }
        }
        int oldCurrentIndex = currentIndex;
        int oldBottomBarHeight = bottomBarHeight;
        int[] glViewSize = calculateGlViewSize();
        int hh = glViewSize[1];
        int bbh = glViewSize[2];
        // The same size keeps the player and reloads via 46; a new size rebuilds it via 44.
        if (currentIndex == hh && bottomBarHeight == bbh) {
            if (player.isPrepared()) {
                player.pausePlayer();
                player.pauseVideo();
                stopClipServices();
            }
            isAudioBound = true;
            player.setPlayTime(0.0f);
            player.seekVideo(mediaDatabase.getClip(0).getTrimStartTime());
            uiHandler2.sendEmptyMessage(46);
            saveDatabaseInBackground();
        } else {
            backgroundChanged = true;
            uiHandler2.sendEmptyMessage(44);
            saveDatabaseInBackground();
        }

    }


    /**
     * Share results are passed on first, and export is disabled for 2 s. Most cases then replace
     * mediaDatabase with the returned copy, reset curClipIndex and the preview size, point the
     * seek bar at it and save. dataChanged makes the next window focus rebuild the preview.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        LogUtil.debug("EditAc", "onActivityResult===========");
        callbackManager.onActivityResult(requestCode, resultCode, data);

        rlNext.setEnabled(false);
        rlNext.postDelayed(new Runnable() {
            @Override
            public void run() {
                rlNext.setEnabled(true);
            }
        }, 2000);
        switch (requestCode) {
            // Filter mode: the returned mode goes to the project and to each clip of mediaType 0.
            case 3:
                if(data != null) {
                    Bundle bundle = data.getExtras();
                    if(bundle != null) {
                        int fxMode = bundle.getInt("filtermode");
                        mediaDatabase.setmFilterMode(fxMode);
                        if(mediaDatabase != null) {
                            for (MediaClip item : mediaDatabase.getClipArray())
                            {
                                if (item.mediaType == 0)
                                    item.setFilterMode( fxMode );
                            }
                        }
                        ToastHelper.showToast(com.videoshow.editor.videoslide.R.string.editor_fx_info, -1, 1);
                    }
                }
                break;
            case 13:
                // Settings: on completion the preview size is cleared, the returned videoMode and
                // current background go into the project, and FxConfig is told the background
                // changed. Otherwise the project's background is restored.
                if(data != null && data.getBooleanExtra("is_complete_setting_video", false)) {
                    currentIndex = 0;
                    bottomBarHeight = 0;
                    dataChanged = true;
                    backgroundChanged = true;
                    overlayIndex = data.getIntExtra("videoMode", 0);
                    mediaDatabase.videoMode = overlayIndex;
                    mediaDatabase.background_color = FxConfig.backgroundType;
                    mediaDatabase.setCurrentClip(0);
                    if (FxConfig.backgroundType == 1) {
                        FxConfig.backgroundColor = -1;
                    } else if (FxConfig.backgroundType == 2) {
                        FxConfig.backgroundColor = -16777216;
                    } else if (FxConfig.backgroundType == 3) {
                        FxConfig.backgroundColor = -16777216;
                    }
                    FxConfig.backgroundSettingChanged = true;
                } else {
                    backgroundChanged = false;
                    FxConfig.backgroundType = mediaDatabase.background_color;
                }
                break;
            case 4:
                // Clip chooser: the returned project replaces the current one. When clips changed,
                // a theme above 0 is re-initialised, the project becomes image/video, and a single
                // non-camera sound is stretched to the new total.
                if(data != null) {
                    LogUtil.debug("dbg", "选取图片返回");
                    mediaDatabase = (MediaDatabase) data.getSerializableExtra("serializableImgData");
                    LogUtil.debug("dbg", "list size = " + mediaDatabase.getClipArray().size());
                    if(this.exportPath.equals("true") && mediaDatabase.getClipArray().size() > 1){
                        this.exportPath = "false";
                    }
                    if(EditorChooseActivityNew.clipsChanged){
                        if(mediaDatabase.getFxThemeU3DEntity() != null  && mediaDatabase.getFxThemeU3DEntity().fxThemeId > 0){
                            FxThemeU3DEntity fxThemeU3DEntity = mediaDatabase.getFxThemeU3DEntity();
                            mediaDatabase.initThemeU3D(fxThemeU3DEntity, false, loadType != null && loadType.equals("image"));
                        }
                    }
                    if(mediaDatabase.getClipArray().size() > 0) {
                        int totalDuration = mediaDatabase.getTotalDuration();
                        if(EditorChooseActivityNew.clipsChanged) {
                            loadType = "image/video";
                            editorType = "editor_video";
                            mediaDatabase.load_type = loadType;
                            addSoundButton.setVisibility(View.GONE);
                            if(mediaDatabase.getFxThemeU3DEntity() != null  &&
                                    mediaDatabase.getFxThemeU3DEntity().fxThemeId > 0) {
                                if (mediaDatabase.getSoundList() != null && mediaDatabase.getSoundList().size() == 1 && !mediaDatabase.getSoundList().get(0).isCamera)
                                    mediaDatabase.getSoundList().get(0).gVideoEndTime = totalDuration;
                            }
                        }
                        mediaDatabase.setCurrentClip(0);
                        currentClip = mediaDatabase.getCurrentClip();
                        mediaDatabase.isExecution = true;
                        progressSeekBar.setList(mediaDatabase);
                        progressSeekBar.setMax(totalDuration/1000f);
                    }
                }
                break;
            case 5:
                // Painted clips are appended, and a trailing append clip is moved behind them, so
                // [A, B, End] plus [P1, P2] becomes [A, B, P1, P2, End].
                if(data != null) {
                    LogUtil.debug("dbg", "手绘图片返回");
                    MediaDatabase tmpDatabase = (MediaDatabase) data.getSerializableExtra("serializableImgData");
                    LogUtil.debug("dbg", "list size = " + tmpDatabase.getClipArray().size());
                    MediaClip paintClip = mediaDatabase.getClipArray().get(mediaDatabase.getClipArray().size() - 1);
                    if(paintClip.isAppendClip) {
                        mediaDatabase.getClipArray().remove(mediaDatabase.getClipArray().size() - 1);
                    } else {
                        paintClip = null;
                    }
                    for(int i = 0; i < tmpDatabase.getClipArray().size(); i++) {
                        mediaDatabase.addClip(tmpDatabase.getClip(i).path, tmpDatabase.getClip(i).clipType);
                    }
                    if(paintClip != null) {
                        mediaDatabase.getClipArray().add(paintClip);
                    }
                    if(exportPath.equals("true") && mediaDatabase.getClipArray().size() > 1){
                        this.exportPath = "false";
                    }
                    if(EditorChooseActivityNew.clipsChanged){
                        if(mediaDatabase.getFxThemeU3DEntity() != null  && mediaDatabase.getFxThemeU3DEntity().fxThemeId > 0){
                            FxThemeU3DEntity fxThemeU3DEntity = mediaDatabase.getFxThemeU3DEntity();
                            mediaDatabase.initThemeU3D(fxThemeU3DEntity, false, loadType != null && loadType.equals("image"));
                        }
                    }
                    if(mediaDatabase.getClipArray().size() > 0) {
                        mediaDatabase.setCurrentClip(0);
                        currentClip = mediaDatabase.getCurrentClip();
                        mediaDatabase.isExecution = true;
                        progressSeekBar.setList(mediaDatabase);
                        progressSeekBar.setMax(mediaDatabase.getTotalDuration()/1000f);
                        saveDatabaseInBackground();
                    }
                }
                break;

            case 14:
                // A downloaded theme is applied; hasChanges is reset either way.
                if(data != null) {
                    int themeId = data.getIntExtra("apply_new_theme_id", 0);
                    applyTheme(themeId);
                }
                hasChanges = false;
                break;
            case 2:
                // Tool results with result codes 2, 6, 7, 8 or 9 replace the project; other codes
                // are ignored.
                if(resultCode != 2 && resultCode != 6 && resultCode != 7 && resultCode != 8 && resultCode != 9) {
                    break;
                }
                autoPlay = true;
                mediaDatabase = (MediaDatabase) data.getSerializableExtra("serializableImgData");
                if(mediaDatabase.getClipArray().size() > 0) {
                    curClipIndex = -1;
                    dataChanged = true;
                    hasChanges = false;
                    currentIndex = 0;
                    bottomBarHeight = 0;
                    mediaDatabase.setCurrentClip(0);
                    currentClip = mediaDatabase.getCurrentClip();
                    mediaDatabase.isExecution = true;
                    progressSeekBar.setList(mediaDatabase);
                    progressSeekBar.setMax(mediaDatabase.getTotalDuration()/1000f);
                    saveDatabaseInBackground();
                }
                break;
            // Requests 11 and 15 accept only their own result code.
            case 11:
                if(resultCode == 11){
                    autoPlay = true;
                    mediaDatabase = (MediaDatabase) data.getSerializableExtra("serializableImgData");
                    saveDatabaseInBackground();
                    if(mediaDatabase.getClipArray().size() > 0) {
                        curClipIndex = -1;
                        dataChanged = true;
                        hasChanges = false;
                        currentIndex = 0;
                        bottomBarHeight = 0;
                        mediaDatabase.setCurrentClip(0);
                        currentClip = mediaDatabase.getCurrentClip();
                        mediaDatabase.isExecution = true;
                        progressSeekBar.setList(mediaDatabase);
                        progressSeekBar.setMax(mediaDatabase.getTotalDuration()/1000f);
                        saveDatabaseInBackground();
                    }
                }
                break;
            case 15:
                if(resultCode == 15){
                    autoPlay = true;
                    mediaDatabase = (MediaDatabase) data.getSerializableExtra("serializableImgData");
                    if(mediaDatabase.getClipArray().size() > 0) {
                        curClipIndex = -1;
                        dataChanged = true;
                        hasChanges = false;
                        currentIndex = 0;
                        bottomBarHeight = 0;
                        mediaDatabase.setCurrentClip(0);
                        currentClip = mediaDatabase.getCurrentClip();
                        mediaDatabase.isExecution = true;
                        progressSeekBar.setList(mediaDatabase);
                        progressSeekBar.setMax(mediaDatabase.getTotalDuration()/1000f);
                    }
                }
                break;
            case 12:
                // The sound comes from the returned data, or from MusicAs.selectedSound when the
                // screen closed with result 0 and no data. It replaces the sound list and spans
                // the project. A zero total falls back to the engine's output time or
                // defaultSoundDuration, each multiplied by 1000.
                SoundEntity newSound;
                if (data != null) {
                    newSound = (SoundEntity) data.getSerializableExtra("item");
                    mediaDatabase = (MediaDatabase) data.getSerializableExtra("serializableImgData");
                } else if (resultCode == 0 && data == null && MusicAs.selectedSound != null) {
                    newSound = MusicAs.selectedSound;
                    MusicAs.selectedSound = null;
                } else {
                    newSound = null;
                }
                if (mediaDatabase != null && newSound != null) {
                    if (mediaDatabase.getSoundList() != null) {
                        mediaDatabase.getSoundList().clear();
                        mediaDatabase.upCameraClipAudio();
                    }
                    newSound.gVideoStartTime = 0;
                    newSound.gVideoEndTime = mediaDatabase.getTotalDuration();
                    if (newSound.gVideoEndTime == 0) {
                        if (clipEditor == null || clipEditor.getEngine() == null) {
                            if (this.defaultSoundDuration > 0.0f) {
                                newSound.gVideoEndTime = (int) (this.defaultSoundDuration * 1000.0f);
                            }
                        } else {
                            newSound.gVideoEndTime = (int) (clipEditor.getEngine().getTotalOutputTime() * 1000.0f);
                        }
                    }
                    mediaDatabase.addSoundEntity(newSound);
                }
                if (mediaDatabase != null && mediaDatabase.getClipArray().size() > 0) {
                    autoPlay = true;
                    curClipIndex = -1;
                    dataChanged = true;
                    hasChanges = false;
                    currentIndex = 0;
                    bottomBarHeight = 0;
                    mediaDatabase.setCurrentClip(0);
                    currentClip = mediaDatabase.getCurrentClip();
                    mediaDatabase.isExecution = true;
                    progressSeekBar.setList(mediaDatabase);
                    progressSeekBar.setMax(mediaDatabase.getTotalDuration()/1000f);
                    saveDatabaseInBackground();
                }
                if (mediaDatabase == null || mediaDatabase.getSoundList() == null || mediaDatabase.getSoundList().size() <= 0) {
                    updateVolumeView(null);
                } else {
                    updateVolumeView(mediaDatabase.getSoundList().get(0));
                }
                break;
            case 10:
                // Clip editor: the returned project replaces the current one, and a single theme
                // sound is stretched to the new total.
                if(data != null) {
                    mediaDatabase = (MediaDatabase) data.getSerializableExtra("serializableImgData");
                    if(mediaDatabase != null) {
                        LogUtil.debug("EditAc", "FILE_RESULT_EDITOR_CLIP list size = " + mediaDatabase.getClipArray().size());
                        if(this.exportPath.equals("true") && mediaDatabase.getClipArray().size() > 1){
                            this.exportPath = "false";
                        }
                        if(mediaDatabase.getClipArray().size() > 0) {
                            autoPlay = true;
                            curClipIndex = -1;
                            dataChanged = true;
                            hasChanges = false;
                            currentIndex = 0;
                            bottomBarHeight = 0;
                            mediaDatabase.setCurrentClip(0);
                            currentClip = mediaDatabase.getCurrentClip();
                            mediaDatabase.isExecution = true;
                            progressSeekBar.setList(mediaDatabase);
                            int totalDuration = mediaDatabase.getTotalDuration();
                            progressSeekBar.setMax(totalDuration / 1000f);
                            if (mediaDatabase.getFxThemeU3DEntity() != null && mediaDatabase.getFxThemeU3DEntity().fxThemeId > 0) {
                                if (mediaDatabase.getSoundList() != null && mediaDatabase.getSoundList().size() == 1 && !mediaDatabase.getSoundList().get(0).isCamera)
                                    mediaDatabase.getSoundList().get(0).gVideoEndTime = totalDuration;
                            }
                            saveDatabaseInBackground();
                        }
                    }
                }
                break;
            case 16:
                // Share result: exportend, true by default, finishes the editor; false, or no data
                // at all, rebuilds the preview.
                if(data != null){
                    if(data.getBooleanExtra("exportend", true)){
                        finish();
                    }else{
                        changeGlViewSizeDynamic();
                    }
                }else{
                    changeGlViewSizeDynamic();
                }

                break;
            default:
                break;
        }
    }

    /**
     * A bound service just plays again; otherwise binding creates it and audioConnection starts it
     * on connect.
     */
    private synchronized void bindAudioService() {
        if(audioClipService != null) {
            audioClipService.play();
        } else {
            Intent audioIntent = new Intent(this, AudioClipService.class);
            bindService(audioIntent, audioConnection, Context.BIND_AUTO_CREATE);
        }
    }

    private synchronized void bindVoiceService() {
        if(voiceClipService != null) {
            voiceClipService.play();
        } else {
            Intent voiceIntent = new Intent(this, VoiceClipService.class);
            bindService(voiceIntent, voiceConnection, Context.BIND_AUTO_CREATE);
        }
    }


    /**
     * Stops and unbinds the service, clearing the reference before unbindService; exceptions are
     * only printed.
     */
    private synchronized void unbindAudioService() {
        if (audioClipService != null) {
            try {
                audioClipService.stop();
                audioClipService = null;
                unbindService(audioConnection);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private synchronized void unbindVoiceService() {
        if (voiceClipService != null) {
            try {
                voiceClipService.stop();
                voiceClipService = null;
                unbindService(voiceConnection);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private synchronized void bindServices() {
        bindAudioService();
        bindVoiceService();
    }

    private synchronized void unbindServices() {
        unbindAudioService();
        unbindVoiceService();
    }

    private RelativeLayout rl_previous;
    private Button batchDurationButton;
    static {
        iconResIds = new int[] { R.drawable.icon_music_local, R.drawable.icon_effect_none };

    }

    /**
     * Stops playback in both services while keeping them bound.
     */
    private synchronized void stopClipServices() {
        if (audioClipService != null) {
            audioClipService.stop();
        }
        if (voiceClipService != null) {
            voiceClipService.stop();
        }
    }

    /**
     * Seeks both services to the player time in ms, then binds them for state 0 or stops them for
     * state 1; -1 only seeks.
     */
    private synchronized void applyPlayState(int state) {
        if (audioClipService != null) {
            audioClipService.seekTo((int) (player.getPlayTime() * 1000), player.isPrepared());
        }
        if (voiceClipService != null) {
            voiceClipService.seekTo((int) (player.getPlayTime() * 1000), player.isPrepared());
        }

        switch (state) {
            case 0:
                bindServices();
                break;
            case 1:
                stopClipServices();
                break;
        }
    }

    /**
     * Skipped while exporting. With hasEdited the player is dropped; otherwise a prepared player
     * is paused and hasMediaChanges records that. The wake lock is released and background playing
     * turned off.
     */
    @Override
    protected void onPause() {
        super.onPause();
        LogUtil.debug("VIDEOEDIT", "EditAc onPause");
        activityVisible = false;
        isPaused = true;
        SystemRuntimeInfo.logMemoryInfo("EditAc onPause before:");
        com.umeng.a.c.a(this);

        if (!isExporting) {
            if (hasEdited) {
                if (player != null) {
                    pausePlayback();
                    glContainer.removeView(player.getView());
                    player.releaseBackgroundView();
                    player=null;
                }
                playButton.setVisibility(View.GONE);
            } else {
                if (player != null && player.isPrepared()) {
                    hasMediaChanges = true;
                    player.pausePlayer();
                    player.pauseVideo();
                    stopClipServices();
                } else {
                    hasMediaChanges = false;
                }
            }

            try {
                if (wakeLock != null && wakeLock.isHeld()) {
                    wakeLock.release();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (player != null) {
                player.setBackgroundPlaying(false);

                // The background view is released when finishing or inside the stop-export window.
                if (isFinishing() || exporting) {
                    player.releaseBackgroundView();
                }
            }

            SystemRuntimeInfo.logMemoryInfo("EditAc onPause after:");
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    /**
     * Skipped while exporting. It acquires the wake lock and, when the preview is sized, not
     * handed off and not returning from a tool, a clip change or the export dialog, makes sure
     * ClipManager exists and starts playback. After a tool it restarts playback if the player is
     * not prepared.
     */
    @Override
    public void onResume() {
        super.onResume();
        clickLocked = false;

        LogUtil.debug("TimeTag", "EditAc.onResume begin");
        LogUtil.debug("EditAc", "onResume=====");

        SystemRuntimeInfo.logMemoryInfo("EditAc onResume before:");
        com.umeng.a.c.b(this);
        if (!isExporting) {

            if (wakeLock != null) {
                wakeLock.acquire();
            }

            if (currentIndex == 0 || bottomBarHeight == 0) {

            } else {
                if (hasEdited) {

                } else {
                    if (isDragging || EditorChooseActivityNew.clipsChanged
                            || (exportDialog != null && exportDialog.isShowing())) {

                    } else {
                        if (clipEditor == null) {
                            if (player != null) {
                                player.setRange(0, 1);
                                clipEditor = new ClipManager(this, player, uiHandler2);
                            }
                        }

                        autoPlay = true;
                        if (!isExporting && autoPlay && !player.isPrepared()) {
                            togglePlayback(player.isPrepared(), true);
                        }

                    }
                }
            }

            if (player != null) {
                player.setBackgroundPlaying(true);
            }

            if (isDragging) {
                if (player != null && !player.isPrepared()) {
                    togglePlayback(player.isPrepared(), true);

                }
                isDragging = false;
            }

            SystemRuntimeInfo.logMemoryInfo("EditAc onResume after:");

            LogUtil.debug("TimeTag", "EditAc.onResume end");
        }

    }

    /**
     * Unless exporting, turns off background playing, releases the render thread and unbinds both
     * services.
     */
    @Override
    public void onStop() {
        LogUtil.debug("TimeTag", "EditAc.onStop begin");
        super.onStop();

        if (!isExporting) {
            if (player != null) {
                player.setBackgroundPlaying(false);
                if (true == FxConfig.useRenderThread) {
                    if (player.getView() != null) {
                        HLRenderThread.release();
                    }
                }

            }
            SystemRuntimeInfo.logMemoryInfo("EditAc onStop before:");
            LogUtil.debug("VIDEOEDIT", "EditAc onStop");
            unbindServices();
            LogUtil.debug("ClearVideoPath", "EditAc.onStop");
            SystemRuntimeInfo.logMemoryInfo("EditAc onStop after:");
            LogUtil.debug("TimeTag", "EditAc.onStop end");
        }

    }

    /**
     * editMode 0 sets every image clip to the duration, other modes only the current image clip;
     * message 8 then reloads.
     */
    private void updateClipDuration(int duration) {
        if (editMode == 0) {
            ArrayList<MediaClip> clipArray = mediaDatabase.getClipArray();
            if (clipArray != null) {
                for (MediaClip videoDragClip : clipArray) {
                    if (videoDragClip.mediaType == VideoEditData.IMAGE_TYPE) {
                        videoDragClip.duration = duration;
                    }
                }
            }
        } else {
            if (currentClip != null && currentClip.mediaType == VideoEditData.IMAGE_TYPE) {
                currentClip.duration = duration;
            }
        }
        LogUtil.debug("FX_STATE_PLAY_RESET_MEDIABASE", "updateDuration");
        Message message2 = new Message();
        message2.what = 8;
        uiHandler2.sendMessage(message2);
    }

    /**
     * True for a click within 1000 ms of the last accepted one. Rejected clicks do not move the
     * timestamp, so clicks at t, t+600 and t+1100 give false, true, false.
     */
    public boolean isRapidRepeat() {
        long currentTimeMillis = System.currentTimeMillis();
        long elapsed = currentTimeMillis - lastClickTime;
        boolean isRapid = 0 < elapsed && elapsed < 1000;
        if (!isRapid) {
            lastClickTime = currentTimeMillis;
        }
        return isRapid;
    }
    // whether the one-time popup tips have been scheduled
    private boolean popupTipsShown;

    /**
     * Third element of getClipType, passed to ShareActivity as isClip1080p.
     */
    private boolean clipTypeFlag;
    /**
     * Set to 1 before the auto-test opens the export dialog.
     */
    private int exportEntryType;
    /**
     * Set when the window regains focus with dataChanged, forcing the next resize to rebuild the
     * player.
     */
    private boolean needRecreatePlayer;
    /**
     * True until the first window focus, which measures the container and creates the preview.
     */
    boolean isFirstFocus;
    /**
     * Scope of updateClipDuration: 0 means every image clip.
     */
    int editMode;
    /**
     * Container size at first focus; modes 0 and 2 start from it.
     */
    int glOriginHeight;
    int glOriginWidth;
    /**
     * Preview size from the previous resize, compared with the new one to decide whether to reset
     * clip zoom.
     */
    int lastGlHeight;
    int lastGlWidth;
    /**
     * Clip type of the current player. calculateGlViewSize sets it to -1 in modes 0 and 2 when
     * there are clip beans, so the next comparison fails and the player is rebuilt.
     */
    int lastClipType;
    private boolean layoutReady;

    /**
     * Returns {clip type, view width, view height} for the current media database.
     */
    private int[] calculateGlViewSize() {
        int[] sizeInfo;
        if (mediaDatabase == null) {
            sizeInfo = new int[] { 0, EditAc.currentIndex, EditAc.bottomBarHeight };
        } else {
            ArrayList<MediaClip> clipArray = mediaDatabase.getClipArray();
            if (clipArray == null) {
                sizeInfo = new int[] { 0, EditAc.currentIndex, EditAc.bottomBarHeight };
            } else {
                int width = EditAc.currentIndex;
                int height = EditAc.bottomBarHeight;
                // getClipType returns {clip type, list of MediaClipBean, flag}.
                Object[] clipTypeInfo = mediaDatabase.getClipType();
                int clipType = (Integer) clipTypeInfo[0];
                ArrayList clipBeans = (ArrayList) clipTypeInfo[1];
                clipTypeFlag = (Boolean) clipTypeInfo[2];
                int videoMode = mediaDatabase.videoMode;
                // With no mode set (-1) or a theme above 1, the mode follows the clip type: 0 and
                // 1 give 0, 2 gives 2, 3 gives 1. It is stored back only when there is no theme.
                if (videoMode == -1 || mediaDatabase.getFxThemeU3DEntity() != null
                        && mediaDatabase.getFxThemeU3DEntity().fxThemeId > 1) {
                    switch (clipType) {
                        case 0:
                            videoMode = 0;
                            break;
                        case 1:
                            videoMode = 0;
                            break;
                        case 2:
                            videoMode = 2;
                            break;
                        case 3:
                            videoMode = 1;
                            break;
                        default:
                            break;
                    }
                }
                if (mediaDatabase.getFxThemeU3DEntity() == null || mediaDatabase.getFxThemeU3DEntity().fxThemeId <= 0) {
                    mediaDatabase.videoMode = videoMode;
                }
                System.out.println("videoMode:" + mediaDatabase.videoMode);
                switch (videoMode) {
                    case 0: {
                        // Mode 0 with clip type 2 uses the screen width at 16:9, e.g. 1080 gives
                        // 1080 × 9 / 16 = 607.
                        if (clipType == 2) {
                            width = screenWidth;
                            height = screenWidth * 9 / 16;
                            break;
                        }
                        FxConfig.nonSquareMode = true;
                        // Otherwise the width is the container's and the height follows the widest
                        // landscape clip: 1080 wide and a 1920×1080 clip give 607.
                        width = glOriginWidth;
                        int count = clipBeans.size();
                        if (count != 0) {
                            int widestIndex = 0;
                            float maxRatio = 0.0F;
                            for (int index = 0; index < count; index++) {
                                MediaClipBean bean = (MediaClipBean) clipBeans.get(index);
                                if (bean.width != 0 && bean.orientationType == 0) {
                                    float ratio = bean.width * 1.0F / bean.height;
                                    if (ratio > maxRatio) {
                                        maxRatio = ratio;
                                        widestIndex = index;
                                    }
                                }
                            }
                            MediaClipBean widestClip = (MediaClipBean) clipBeans.get(widestIndex);
                            lastClipType = -1;
                            height = widestClip.width == 0 ? height : widestClip.height * width / widestClip.width;
                        }
                        break;
                    }
                    // Mode 1 is a square of the screen width.
                    case 1:
                        height = screenWidth;
                        FxConfig.nonSquareMode = false;
                        FxConfig.sizeChanged = true;
                        width = height;
                        break;
                    case 2: {
                        FxConfig.nonSquareMode = true;
                        // Mode 2 keeps the container height and takes the width from the widest
                        // clip: height 1200 and a 720×1280 clip give 675.
                        height = glOriginHeight;
                        int count = clipBeans.size();
                        if (count != 0) {
                            int widestIndex = 0;
                            float maxRatio = 0.0F;
                            for (int index = 0; index < count; index++) {
                                MediaClipBean bean = (MediaClipBean) clipBeans.get(index);
                                if (bean.height != 0) {
                                    float ratio = bean.width * 1.0F / bean.height;
                                    if (ratio > maxRatio) {
                                        maxRatio = ratio;
                                        widestIndex = index;
                                    }
                                }
                            }
                            MediaClipBean widestClip = (MediaClipBean) clipBeans.get(widestIndex);
                            lastClipType = -1;
                            width = widestClip.width == 0 ? width : widestClip.width * height / widestClip.height;
                        }
                        break;
                    }
                    default:
                        break;
                }
                // Clamped to the screen before the theme rules below.
                if (width > screenWidth) {
                    width = screenWidth;
                }
                if (height > screenHeight) {
                    height = screenHeight;
                }
                // A theme above 1 sets the width to the screen and the height to 16:9 above a
                // ratio of 14/9, else 4:3: 1080×607 (1.78) gives 607, 1080×1080 gives 810.
                if (mediaDatabase.getFxThemeU3DEntity() != null && mediaDatabase.getFxThemeU3DEntity().fxThemeId > 1) {
                    float ratio = (float) width / height;
                    width = screenWidth;
                    if (!(ratio <= 1.1111111111111112) && !(ratio <= 1.5555555555555556)) {
                        height = (int) (width * 9.0 / 16.0);
                        FxConfig.sizeChanged = true;
                    } else {
                        height = (int) (width * 3.0 / 4.0);
                        FxConfig.sizeChanged = true;
                    }
                } else if (!mediaDatabase.squareModeEnabled && mediaDatabase.videoMode != 1
                        && mediaDatabase.titleEntity != null && mediaDatabase.titleEntity.foldSize > 0) {
                    float ratio = (float) width / height;
                    width = screenWidth;
                    if (mediaDatabase.titleEntity.foldSize == 1 && width != height) {
                        FxConfig.sizeChanged = true;
                        height = width;
                    } else if (ratio <= 1.1111111111111112) {
                        FxConfig.sizeChanged = true;
                        height = width;
                    } else if (ratio <= 1.5555555555555556) {
                        FxConfig.sizeChanged = true;
                        // fall back to a square view when the theme has no 4:3 assets
                        height = !new File(mediaDatabase.titleEntity.themeFilePath + "4").isDirectory() ? width
                                : (int) (width * 3.0 / 4.0);
                    } else {
                        height = (int) (width * 9.0 / 16.0);
                        FxConfig.sizeChanged = true;
                        if (!new File(mediaDatabase.titleEntity.themeFilePath + "16").isDirectory()) {
                            height = width;
                        }
                    }
                }
                System.out.println("after videoMode:" + mediaDatabase.videoMode);
                sizeInfo = new int[] { clipType, width, height };
            }
        }
        return sizeInfo;
    }

    /**
     * Applies the computed preview size. A player of the same clip type is kept unless a rebuild
     * was requested, and only its ClipManager is dropped; otherwise a new RenderView at the new
     * size replaces it. A fresh ClipManager then loads the project through message 8.
     */
    private void changeGlViewSizeDynamic() {
        int[] sizeInfo = calculateGlViewSize();
        int clipType = sizeInfo[0];
        currentIndex = sizeInfo[1];
        bottomBarHeight = sizeInfo[2];
        if (lastClipType == clipType) {
            // MediaPin.clear runs when the clip type is unchanged.
            MediaPin.clear();
        }
        if (!needRecreatePlayer && lastClipType == clipType && player != null) {
            clipEditor = null;
        } else {
            needRecreatePlayer = false;
            if (player != null) {
                pausePlayback();
                glContainer.removeView(player.getView());
                player.releaseBackgroundView();
                player = null;
            }
            LogUtil.debug("ClearVideoPath", "EditAc.changeGlViewSizeDynamic");
            FxManager.initialize();
            clipEditor = null;
            player = new RenderView(this, uiHandler2);
            LogUtil.debug("EditAc", "changeGlViewSizeDynamic myViewWidth2:" + currentIndex + " myViewHeight2:"
                    + bottomBarHeight);
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(currentIndex, bottomBarHeight);
            player.getView().setLayoutParams(params);
            FxManager.setScreenSize(currentIndex, bottomBarHeight);
            player.getView().setVisibility(View.VISIBLE);
            // reset clip zoom when the view size changed noticeably
            if (lastGlWidth != 0 && mediaDatabase != null
                    && (lastGlWidth != currentIndex || lastGlHeight != bottomBarHeight)
                    && (lastGlWidth - lastGlWidth % 16 != currentIndex - currentIndex % 16
                            || lastGlHeight != bottomBarHeight && Math.abs(lastGlHeight - bottomBarHeight) >= 125
                            || currentIndex == bottomBarHeight || lastGlWidth == lastGlHeight)) {
                // E.g. 1080×607 to 1080×810 resets zoom, since the height moves by 203 ≥ 125.
                // 1080×607 to 1078×607 keeps it, since both widths round down to 1072.
                mediaDatabase.clearClipZoomValue();
            }
            // The container holds only the new view, and the controls and toolbar are brought to
            // the front.
            glContainer.removeAllViews();
            glContainer.addView(player.getView());
            bottomBar.bringToFront();
            toolbarLayout.bringToFront();
            // The export tip and, for image projects, the batch duration tip are scheduled at most
            // once per activity.
            if (!popupTipsShown) {
                popupTipsShown = true;
                if (PrefUtil.shouldShowExportTip(this)) {
                    int delay = getResources().getInteger(R.integer.popup_delay_time);
                    uiHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (!isFinishing() && activityVisible) {
                                PopupTipsHelper.showCenterTips(EditAc.this, rlNext, R.string.video_export_poptip, 0, 0, 3);
                            }
                        }
                    }, delay);
                }
                if (loadType != null && loadType.equals("image") && PrefUtil.shouldShowBatchDurationTip(this)) {
                    int delay = getResources().getInteger(R.integer.popup_delay_time);
                    uiHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (!isFinishing() && activityVisible) {
                                batchDurationButton = (Button) findViewById(R.id.bt_time_batch_editor);
                                PopupTipsHelper.showCenterTips(EditAc.this, batchDurationButton,
                                        R.string.pop_tip_bath_duration, 0, 0, 2);
                            }
                        }
                    }, delay);
                }
            }
            lastClipType = clipType;
        }
        LogUtil.debug("OpenGL", "changeGlViewSizeDynamic width:" + currentIndex + " height:" + bottomBarHeight);
        lastGlWidth = currentIndex;
        lastGlHeight = bottomBarHeight;
        // Before layout the view reports 0, so the requested size is used.
        glWidth = player.getView().getWidth() == 0 ? currentIndex : player.getView().getWidth();
        glHeight = player.getView().getHeight() == 0 ? bottomBarHeight : player.getView().getHeight();
        if (clipEditor == null) {
            player.setRange(0, 1);
            clipEditor = new ClipManager(this, player, uiHandler2);
            // a time report (message 3) queued by the renderer before message 8 reads the project
            clipEditor.setMediaDatabase(mediaDatabase);
            LogUtil.debug("FX_STATE_PLAY_RESET_MEDIABASE", "changeGlViewSizeDynamic");
            // onPlayerReset runs before message 8 is handled, so isPrepared already holds when 8
            // checks it.
            Message message = new Message();
            message.what = 8;
            uiHandler2.sendMessage(message);
            onPlayerReset();
        }
    }

    /**
     * First focus measures the container, creates the preview and registers the theme listeners.
     * Later focus rebuilds the preview after a clip change (adding back camera audio) or when
     * dataChanged forces a new player.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        LogUtil.debug("TimeTag", "onWindowFocusChanged begin");
        LogUtil.debug("EditAc", "onWindowFocusChanged==============" + hasFocus);
        // activityVisible follows the window focus, and the delayed tips read it.
        activityVisible = hasFocus;
        if (hasFocus) {
            if (isFirstFocus) {
                isFirstFocus = false;
                currentIndex = glContainer.getWidth();
                bottomBarHeight = glContainer.getHeight();
                glOriginHeight = bottomBarHeight;
                glOriginWidth = currentIndex;
                if (player != null) {
                    currentIndex = player.getView().getWidth();
                    bottomBarHeight = player.getView().getHeight();
                }
                layoutReady = true;
                LogUtil.debug("EditAc", "onWindowFocusChanged glOriginWidth:" + glOriginWidth + " glOriginHeight:"
                        + glOriginHeight);
                changeGlViewSizeDynamic();
                // Auto-test: image clips get 10000, playback starts after 3 s, and 25 s later it
                // stops and the export dialog opens.
                if (App.isAutoTest) {
                    editMode = 0;
                    updateClipDuration(10000);
                    if (mediaDatabase.getClipArray().size() > 0) {
                        selectClip(0, false);
                        progressSeekBar.setMax(mediaDatabase.getTotalDuration() / 1000f);
                    }
                    // start playback, then stop it and open the export dialog
                    uiHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (!player.isPrepared()) {
                                togglePlayback(player.isPrepared(), true);
                            }
                            uiHandler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    if (player.isPrepared()) {
                                        togglePlayback(player.isPrepared(), true);
                                    }
                                    exportEntryType = 1;
                                    LogUtil.debug("showExportDialog", "showExportDialog---99999");
                                    showExportDialog();
                                }
                            }, 25000L);
                        }
                    }, 3000L);
                }
                if (eventListener == null) {
                    eventListener = new StateListener();
                    addThemeListeners();
                }
            } else if (EditorChooseActivityNew.clipsChanged) {
                EditorChooseActivityNew.clipsChanged = false;
                mediaDatabase.addCameraClipAudio();
                changeGlViewSizeDynamic();
            } else if (dataChanged) {
                needRecreatePlayer = true;
                changeGlViewSizeDynamic();
            }
            dataChanged = false;
            EditorChooseActivityNew.clipsChanged = false;
            LogUtil.debug("TimeTag", "onWindowFocusChanged end");
            // The theme list refreshes its items on each focus gain while it is shown.
            if (clipListView != null && clipListView.getVisibility() == View.VISIBLE) {
                themeAdapter.notifyDataSetChanged();
            }
        }
    }

    // 释放资源
    @Override
    protected void onDestroy() {
        // Unbinds the services, releases the wake lock, MediaPin's player and the cached bitmap,
        // clears MediaPin unless export mode is 4, and removes the theme listeners.
        LogUtil.debug("TimeTag", "EditAc.onDestroy begin");
        unbindServices();
        try {
            if (wakeLock != null && wakeLock.isHeld()) {
                wakeLock.release();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        MediaPin.releasePlayer();
        if (null != cachedBitmap && !cachedBitmap.isRecycled()) {
            cachedBitmap.recycle();
            cachedBitmap = null;
        }
        super.onDestroy();

        LogUtil.debug("ClearVideoPath", "EditAc.onDestroy");
        if (VideoCreator.getExportMode() != 4) {
            MediaPin.clear();
        }
        LogUtil.debug("TimeTag", "EditAc.onDestroy end");
        removeThemeListeners();

    }

    /**
     * Builds the add-clip popup: drawing opens PaintNew with request 5, choosing opens
     * EditorChooseActivityNew with request 4, and either click dismisses it.
     */
    private void showSelectClipsPopup() {
        LinearLayout layout = null;
        LayoutInflater mInflater = LayoutInflater.from(EditAc.appContext);
        layout = (LinearLayout) mInflater.inflate(R.layout.popup_select_clips_editor, null);
        RelativeLayout paint_items = (RelativeLayout) layout.findViewById(R.id.rl_paint_clips_editor);
        RelativeLayout select_items = (RelativeLayout) layout.findViewById(R.id.rl_select_clips_editor);
        int width = getResources().getDimensionPixelSize(R.dimen.select_clips_popup_width);
        int height = getResources().getDimensionPixelSize(R.dimen.select_clips_popup_height);
        this.popupWindow = new PopupWindow(layout, width, height, true);
        this.popupWindow.setAnimationStyle(R.style.select_clips_menu_animation);
        this.popupWindow.setFocusable(true);
        this.popupWindow.setTouchable(true);
        this.popupWindow.setOutsideTouchable(true);
        this.popupWindow.setBackgroundDrawable(new ColorDrawable(0));
        View.OnClickListener myOnClickListener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.rl_paint_clips_editor:
                        com.umeng.a.c.a(appContext, "CLICK_EDITOR_ADD_NEW_BLANK_CLIPS");
                        Intent intent = new Intent();
                        intent.setClass(appContext, PaintNew.class);
                        intent.putExtra("type", "isFromEditAc");
                        intent.putExtra("glWidthEditor", glWidth);
                        intent.putExtra("glHeightEditor", glHeight);
                        intent.putExtra("clips_number", mediaDatabase.getClipArray().size());
                        startActivityForResult(intent, 5);
                        break;
                    case R.id.rl_select_clips_editor:
                        if (MainActivity.statusText != null && !MainActivity.statusText.equals("image/video")) {
                            MainActivity.isReady = true;
                        }
                        Intent intent2 = new Intent();
                        intent2.setClass(EditAc.this, EditorChooseActivityNew.class);
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("serializableImgData", mediaDatabase);
                        intent2.putExtra("type", "output");
                        intent2.putExtra("load_type", "image/video");
                        intent2.putExtra("bottom_show", "true");
                        if (mediaDatabase.squareModeEnabled || mediaDatabase.videoMode == 1) {
                            intent2.putExtra("momentType", true);
                        } else {
                            intent2.putExtra("momentType", false);
                        }
                        intent2.putExtra("editortype", "editor_video");
                        intent2.putExtras(bundle);
                        startActivityForResult(intent2, 4);
                        break;
                }
                popupWindow.dismiss();
            }
        };

        paint_items.setOnClickListener(myOnClickListener);
        select_items.setOnClickListener(myOnClickListener);

    }

    /**
     * Makes the clip at position current, falling back to clip 0; positions at or past the end are
     * ignored. Unless withoutReset is set, the services seek to the player time.
     */
    public void selectClip(int position, boolean withoutReset) {

        if (mediaDatabase != null && position < mediaDatabase.getClipArray().size()) {
            // 确保currentClip不为空
            mediaDatabase.setCurrentClip(position);
            currentClip = mediaDatabase.getCurrentClip();
            if (currentClip == null) {
                mediaDatabase.setCurrentClip(0);
                currentClip = mediaDatabase.getCurrentClip();
            }

            if (withoutReset) {

            } else {
                applyPlayState(-1);
            }

            mediaDatabase.isExecution = true;
        }

    }

    /**
     * 停止导出视频
     */
    private void stopExporting() {
        // The first request only shows a tip and opens a 2-second window. A request inside it
        // aborts the muxer (exportType 1) or the encoder (0) and sets exportStopped. Mode 2 is
        // ended right here.
        if (exporting) {
            if (1 == exportType) {
                VideoMuxer.nativeAbortTranscodingRunningInfo();
            } else if (exportType == 0) {
                LogUtil.debug("JNIMsg", "VideoEncoder.AbortEncode called");
                VideoEncoder.AbortEncode();
            }

            exportStopped = true;
            com.umeng.a.c.a(appContext, "OUTPUT_STOP_EXPORTING");
            if (true == FxConfig.useRenderThread) {
                HLRenderThread.release();
                HLRenderThread.release();
            }
            if (VideoCreator.getExportMode() == 2) {
                RenderView.encoding = false;
                isExporting = false;

                PrefUtil.setExportState(appContext, "idle");
                if (exportDialog != null && exportDialog.isShowing()) {
                    exportDialog.dismiss();
                }
                exportDialog = null;
            }

        } else {
            // a second request within two seconds actually stops the export
            ToastHelper.showToast(appContext.getResources().getString(R.string.stop_exporting_video_tip), -1, 1);
            new Thread() {
                public void run() {
                    exporting = true;
                    try {
                        Thread.sleep(2000);
                        exporting = false;
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                };
            }.start();
        }

    }








	/** 片头使用的变量 **/
	private float themeTitleStartTime;

	private float themeTitleEndTime;

	private int durationBatchType;

	private int totalTransDuration;
	public static boolean isEditorActive = true;

	float renderTime;


	/** 导出进度相关 **/
	int exportProgress, exportTotal, exportWidth, exportHeight;
	SeekBar exportSeekBar;
	TextView exportProgressText;


	/**
	 * Shows the export progress dialog unless one is already showing. The dialog cannot be
	 * cancelled; OK and a single back press both call stopExporting, which needs two requests
	 * within 2 s.
	 */
	private void showExportDialog() {
		if (exportDialog != null && exportDialog.isShowing()) {

		} else {
			LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View layout = inflater.inflate(R.layout.dialog_export, null);
			exportDialog = null;
			exportDialog = new WidthAdjustDialog(EditAc.this, R.style.fade_dialog_style);
			exportDialog.setContentView(layout);

			exportSeekBar = (SeekBar) layout.findViewById(R.id.progressBar1);
			exportSeekBar.setClickable(false);
			exportSeekBar.setEnabled(false);
			exportDialog.setCanceledOnTouchOutside(false);
			exportSeekBar.setFocusableInTouchMode(false);
			exportProgressText = (TextView) layout.findViewById(R.id.textView1);

			exportSeekBar.setMax(100);
			exportSeekBar.setProgress(0);

			Button bt_dialog_ok = (Button) layout.findViewById(R.id.bt_dialog_ok);
			bt_dialog_ok.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					stopExporting();
				}
			});

			// 取消弹出框
			exportDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

				@Override
				public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {

					// Only the first back release counts, not key repeats.
					if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0
							&& event.getAction() == KeyEvent.ACTION_UP) {
						// 监听到返回按钮点击事件
						stopExporting();
					}
					return false;
				}
			});
			exportDialog.setCancelable(false);
			exportDialog.show();
		}
	}


	/**
	 * Saves the draft on a new thread. The thread reads mediaDatabase when it runs, so a project
	 * swapped in meanwhile is the one saved.
	 */
	public void saveDatabaseInBackground() {
		Thread thread_msave = new Thread() {
			public void run() {
				App.getInstance().getDraftBoxHandler().saveDraft(mediaDatabase, false); // 保存到数据库
			};
		};
		thread_msave.start();
	}

	/**
	 * Sets one duration for the image clips, either custom via the slider in 0.1 s steps or fitted
	 * into 15 s. Head and tail append clips are left out of the count, and their durations are
	 * reserved.
	 */
	private void showBatchDurationDialog() {
		if (player == null || clipEditor == null || mediaDatabase == null) {
			return;
		}

		final View layout = LayoutInflater.from(appContext).inflate(R.layout.dialog_duration_batch_editor, null);
		final Dialog dialog = new WidthAdjustDialog(appContext, R.style.fade_dialog_style);
		dialog.setContentView(layout);
		durationBatchType = mediaDatabase.durationBatchType;
		totalTransDuration = mediaDatabase.getTotalTransDuration();
		int videoSize = mediaDatabase.getClipArray().size();
		int appendStartTime = 0;
		int appendEndTime = 0;
		MediaClip firstClip = mediaDatabase.getClipArray().get(0);

		if (firstClip.isAppendClip) {
			appendStartTime = firstClip.duration;
			videoSize--;
		}
		MediaClip lastClip = mediaDatabase.getClipArray().get(mediaDatabase.getClipArray().size() - 1);
		if (lastClip.isAppendClip) {
			appendEndTime = lastClip.duration;
			videoSize--;
		}

		final int clipSize = videoSize;
		final int appendTimeTol = appendStartTime + appendEndTime;

		final String videoTimeShow = appContext.getString(R.string.duration_batch_video_char) + ": ";
		final String clipPerTimeShow = "s " + appContext.getString(R.string.duration_batch_clip_char);
		int durationTotal = mediaDatabase.getTotalDuration();
		// Starting duration per clip is (total - transitions - append clips) / clips. A 20000 ms
		// total with 2000 ms of transitions, a 3000 ms head and 5 clips gives 3000 ms, shown on
		// the slider as 30.
		batchClipDuration = Math.round(((float) (durationTotal - totalTransDuration - appendTimeTol)) / clipSize);

		final TextView tv_dialog_duration_title = (TextView) dialog.findViewById(R.id.tv_dialog_duration_title);
		tv_dialog_duration_title.setText(videoTimeShow + SystemUtility.getTimeMinSecFormt(durationTotal) + " / "
				+ NumberUtil.formatFloat((float) (batchClipDuration / 1000.0f)) + clipPerTimeShow);

		final SeekBar sb = (SeekBar) dialog.findViewById(R.id.seekbar_duration_batch);
		final RadioGroup rg_group = (RadioGroup) dialog.findViewById(R.id.rg_group);
		switch (mediaDatabase.durationBatchType) {
		case 0:
			rg_group.check(R.id.rb_0);
			break;
		case 1:
			rg_group.check(R.id.rb_1);
			break;
		default:
			break;
		}
		RadioGroup.OnCheckedChangeListener checkedListener = new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				final int total;
				switch (checkedId) {
				case R.id.rb_0:
					durationBatchType = 0;
					total = clipSize * batchClipDuration + totalTransDuration + appendTimeTol;
					tv_dialog_duration_title.setText(videoTimeShow + SystemUtility.getTimeMinSecFormt(total) + " / "
							+ NumberUtil.formatFloat((float) (batchClipDuration / 1000.0f)) + clipPerTimeShow);
					sb.setProgress((int) ((float) (batchClipDuration / 1000.0f) * 10));

					break;
				case R.id.rb_1:
					durationBatchType = 1;
					// Fit into 15 s: (15000 - transitions - append) / clips. If transitions leave
					// under 1000 ms per clip, 15000 / clips is used and OK removes the
					// transitions: 20 clips with 9500 ms of transitions give 275, so 750.
					batchClipDuration = (15000 - totalTransDuration - appendTimeTol) / clipSize;
					if (totalTransDuration > 0 && batchClipDuration < 1000) {
						batchClipDuration = 15000 / clipSize;
					}
					tv_dialog_duration_title.setText(videoTimeShow + SystemUtility.getTimeMinSecFormt(15000) + " / "
							+ NumberUtil.formatFloat((float) (batchClipDuration / 1000.0f)) + clipPerTimeShow);
					sb.setProgress((int) ((float) (batchClipDuration / 1000.0f) * 10));

					break;
				default:
					break;
				}

			}
		};

		sb.setMax(100);
		sb.setProgress((int) (batchClipDuration / 1000.0f * 10));
		sb.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
				// Touching the slider switches to the custom option.
				rg_group.check(R.id.rb_0);
			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				// The slider step is 0.1 s and 0 is raised to 1: a value of 25 gives 2500 ms.
				if (progress == 0) {
					progress = 1;
				}

				batchProgress = progress;
				batchClipDuration = batchProgress * 1000 / 10;
				int total = clipSize * batchClipDuration + totalTransDuration + appendTimeTol;
				tv_dialog_duration_title.setText(videoTimeShow + SystemUtility.getTimeMinSecFormt(total) + " / "
						+ NumberUtil.formatFloat((float) (batchClipDuration / 1000.0f)) + clipPerTimeShow);

			}
		});

		rg_group.setOnCheckedChangeListener(checkedListener);

		// 确定按钮点击事件
		Button bt_dialog_ok = (Button) dialog.findViewById(R.id.bt_dialog_ok);
		// OK recomputes the total for the chosen option, applies the duration and stores the
		// option in the project.
		bt_dialog_ok.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				final int total;
				boolean isNeedSetTransitionNone = false;
				if (durationBatchType == 0) {
					// 自定义时间
					total = clipSize * batchClipDuration + totalTransDuration + appendTimeTol;
					com.umeng.a.c.a(appContext, "EDITOR_ACTIVITY_CLICK_TIME_BATCH_DEFINED");
				} else {
					// Instagram时间
					total = 15000;
					batchClipDuration = (15000 - totalTransDuration - appendTimeTol) / clipSize;
					if (totalTransDuration > 0 && batchClipDuration < 1000) {
						batchClipDuration = 15000 / clipSize;
						isNeedSetTransitionNone = true;
					}
					com.umeng.a.c.a(appContext, "EDITOR_ACTIVITY_CLICK_TIME_BATCH_INSTAGRAM");
				}
				applyBatchDuration(batchClipDuration, total, durationBatchType, isNeedSetTransitionNone);
				mediaDatabase.durationBatchType = durationBatchType;
				dialog.dismiss();
			}
		});

		// 取消按钮点击事件
		Button bt_dialog_cancel = (Button) dialog.findViewById(R.id.bt_dialog_cancel);
		bt_dialog_cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.show();
	}

	/**
	 * Works like the batch dialog, but video clips keep their length. Their trimmed lengths are
	 * reserved along with the append clips, and only image clips share the rest. An extra entry
	 * opens the per-clip duration editor.
	 */
	private void showScreenDurationDialog() {
		if (player == null || clipEditor == null || mediaDatabase == null) {
			return;
		}

		final View layout = LayoutInflater.from(appContext).inflate(R.layout.dialog_editor_screen_duration_setting,
				null);
		final Dialog dialog = new WidthAdjustDialog(appContext, R.style.fade_dialog_style);
		dialog.setContentView(layout);

		durationBatchType = mediaDatabase.durationBatchType;
		totalTransDuration = mediaDatabase.getTotalTransDuration();
		int videoSize = mediaDatabase.getClipArray().size();
		int appendStartTime = 0;
		int appendEndTime = 0;

		MediaClip firstClip = mediaDatabase.getClipArray().get(0);
		boolean firstClipIsAppend = false;
		if (firstClip.isAppendClip) {
			appendStartTime = firstClip.duration;
			videoSize--;
			firstClipIsAppend = true;
		}

		MediaClip lastClip = mediaDatabase.getClipArray().get(mediaDatabase.getClipArray().size() - 1);
		if (lastClip.isAppendClip) {
			appendEndTime = lastClip.duration;
			videoSize--;
		}

		int startIndex = firstClipIsAppend ? 1 : 0;
		int videosDuration = 0;
		int videoCount = 0;
		// Walks the clips between the head and tail append clips.
		for (int i = startIndex; i < videoSize + startIndex; i++) {
			MediaClip it = mediaDatabase.getClipArray().get(i);
			// mediaType 0: video clip, counted with its trimmed length
			if (it.mediaType == 0) {
				// The trimmed span counts when it is positive and shorter than the clip, else the
				// full duration: trimming 1000 to 4000 of a 6000 ms clip counts 3000.
				int vTotalDur = it.getTrimEndTime() - it.getTrimStartTime();
				if (vTotalDur > 0 && vTotalDur < it.duration) {
					videosDuration += vTotalDur;
				} else {
					videosDuration += it.duration;
				}
				videoCount++;
			}
		}

		// Images only: of 6 clips with 2 videos, 4 share the remaining time.
		final int clipSize = videoSize - videoCount;

		final int appendTimeTol = appendStartTime + appendEndTime + videosDuration;
		final String videoTimeShow = appContext.getString(R.string.duration_batch_video_char) + ": ";
		final String clipPerTimeShow = "s " + appContext.getString(R.string.duration_batch_clip_char);
		int durationTotal = mediaDatabase.getTotalDuration();
		// filmTime only feeds the log.
		int filmTime = (int) (clipEditor.getMediaDatabase().getTotalDuration() * 1000);
		batchClipDuration = Math.round(((float) (durationTotal - totalTransDuration - appendTimeTol)) / clipSize);

		LogUtil.debug(null, "BatchTimeTest appendStartTime:" + appendStartTime + " appendEndTime:" + appendEndTime
				+ " videosDuration:" + videosDuration);
		LogUtil.debug(null, "BatchTimeTest durationTotal:" + durationTotal + " output_video_time:" + filmTime
				+ " durBathTrans:" + totalTransDuration + " appendTimeTol:" + appendTimeTol);
		LogUtil.debug(null, "BatchTimeTest clipSize:" + clipSize + " durBathClip:" + batchClipDuration);

		final TextView tv_dialog_duration_title = (TextView) dialog.findViewById(R.id.tv_dialog_duration_title);
		tv_dialog_duration_title.setText(videoTimeShow + SystemUtility.getTimeMinSecFormt(durationTotal) + " / "
				+ NumberUtil.formatFloat((float) (batchClipDuration / 1000.0f)) + clipPerTimeShow);

		final SeekBar sb = (SeekBar) dialog.findViewById(R.id.seekbar_duration_batch);
		sb.setMax(100);
		sb.setProgress((int) (batchClipDuration / 1000.0f * 10));
		sb.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onStartTrackingTouch(SeekBar arg0) {
			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				if (progress == 0) {
					progress = 1;
				}
				batchProgress = progress;
				batchClipDuration = batchProgress * 1000 / 10;
				int total = clipSize * batchClipDuration + totalTransDuration + appendTimeTol;
				tv_dialog_duration_title.setText(videoTimeShow + SystemUtility.getTimeMinSecFormt(total) + " / "
						+ NumberUtil.formatFloat((float) (batchClipDuration / 1000.0f)) + clipPerTimeShow);
			}
		});

		// 确定按钮点击事件
		Button bt_dialog_ok = (Button) dialog.findViewById(R.id.bt_dialog_ok);
		bt_dialog_ok.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				final int total;
				boolean isNeedSetTransitionNone = false;
				if (durationBatchType == 0) {
					// 自定义时间
					total = clipSize * batchClipDuration + totalTransDuration + appendTimeTol;
					com.umeng.a.c.a(appContext, "EDITOR_ACTIVITY_CLICK_TIME_BATCH_DEFINED");
				} else {
					// Instagram时间
					total = 15000;
					batchClipDuration = (15000 - totalTransDuration - appendTimeTol) / clipSize;
					if (totalTransDuration > 0 && batchClipDuration < 1000) {
						batchClipDuration = 15000 / clipSize;
						isNeedSetTransitionNone = true;
					}
					com.umeng.a.c.a(appContext, "EDITOR_ACTIVITY_CLICK_TIME_BATCH_INSTAGRAM");
				}
				applyBatchDuration(batchClipDuration, total, durationBatchType, isNeedSetTransitionNone);
				mediaDatabase.durationBatchType = durationBatchType;
				dialog.dismiss();
			}
		});

		// 取消按钮点击事件
		Button bt_dialog_cancel = (Button) dialog.findViewById(R.id.bt_dialog_cancel);
		bt_dialog_cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});

		RelativeLayout rl_dialog_duration_pro_setting = (RelativeLayout) dialog
				.findViewById(R.id.rl_dialog_duration_pro_setting);
		rl_dialog_duration_pro_setting.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				com.umeng.a.c.a(appContext, "CLICK_DIFFERENT_CLIP_DURATION_SETTING");
				openDurationEditor();
				dialog.dismiss();
			}
		});

		dialog.show();
	}

	/**
	 * Opens EditorClipActivity on its duration tab with request 10, clearing the guide flag and
	 * marking the editor inactive.
	 */
	private void openDurationEditor() {
		if (PrefUtil.isShowDurationGuide(appContext)) {
			PrefUtil.setShowDurationGuide(appContext, false);
		}
		isDragging = true;
		isEditorActive = false;

		Intent intent = new Intent(appContext, EditorClipActivity.class);
		Bundle bundle = new Bundle();
		bundle.putSerializable("serializableImgData", mediaDatabase);
		float nowTime = player.getPlayTime();
		intent.putExtra("editorRenderTime", nowTime);
		intent.putExtra("editorClipIndex", clipEditor.getClipIndex(nowTime));
		intent.putExtra("glWidthEditor", glWidth);
		intent.putExtra("glHeightEditor", glHeight);
		intent.putExtra("load_type", loadType);
		intent.putExtra("startType", "tab_duration");
		intent.putExtras(bundle);
		startActivityForResult(intent, 10);
	}

	/**
	 * Gives each non-append image clip the duration and clears durationTmp. With isNeedFixTrans
	 * those clips also share one new transition entity set to index 0. A single non-camera theme
	 * sound is stretched to total, then message 8 reloads and the draft is saved.
	 */
	private void applyBatchDuration(final int durBathClip, int total, int durationBatchType, boolean isNeedFixTrans) {
		ArrayList<MediaClip> items = mediaDatabase.getClipArray();
		if (items != null) {
			FxTransEntityNew fxTransEntityNew = null;
			if (isNeedFixTrans) {
				fxTransEntityNew = new FxTransEntityNew();
				int new_trans_id = FxManager.getFxIdFromIndex(0);
				fxTransEntityNew.index = 0;
				fxTransEntityNew.transId = new_trans_id;
				mediaDatabase.setTR_CURRENT_VALUES(new_trans_id);
			}

			for (final MediaClip it : items) {
				if (!it.isAppendClip && it.mediaType == VideoEditData.IMAGE_TYPE) {
					it.duration = durBathClip;
					it.durationTmp = 0;

					mediaDatabase.isUpDurtion = true;
					if (isNeedFixTrans) {
						it.fxTransEntityNew = fxTransEntityNew;
					}
				}

			}
		}

		if (mediaDatabase.getFxThemeU3DEntity() != null && mediaDatabase.getFxThemeU3DEntity().fxThemeId > 0
				&& mediaDatabase.getSoundList() != null && mediaDatabase.getSoundList().size() == 1
				&& !((SoundEntity) mediaDatabase.getSoundList().get(0)).isCamera) {
			((SoundEntity) mediaDatabase.getSoundList().get(0)).gVideoEndTime = total;
		}

		LogUtil.debug("FX_STATE_PLAY_RESET_MEDIABASE", "updateBathDuration");
		Message msg1 = new Message();
		msg1.what = 8;
		uiHandler2.sendMessage(msg1);

		saveDatabaseInBackground();
	}

	/**
	 * Tells the user 4K clips need pro. The buy button opens the purchase flow, cancel finishes
	 * the editor, and any key event finishes it as well.
	 */
	public void show4kUpgradeDialog() {
		com.umeng.a.c.a(appContext, "EDITOR_ACTIVITY_ACTION_4KVIDEO_PRO_SHOW");
		String title = getString(R.string.choose_4k_buypro_title);
		String content = getString(R.string.choose_4k_buypro_content);
		String buttonText = getString(R.string.setting_purchase);
		Dialog d4kVideoDialog = DialogUtil.showConfirmDialog(this, title, content, true, false,
				new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// 购买
				com.umeng.a.c.a(appContext, "EDITOR_ACTIVITY_ACTION_4KVIDEO_PRO_BUY");
				App.openProPurchase(appContext, "utm_source%3Deditor4kbanner%26utm_medium%3Deditorbanner");
			}
		}, new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				App.finishActivity(EditAc.this);
			}
		}, new DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				App.finishActivity(EditAc.this);
				return false;
			}
		}, false);
		Button bt_ok = (Button) d4kVideoDialog.findViewById(R.id.bt_dialog_ok);
		bt_ok.setText(buttonText);
		Button bt_cancel = (Button) d4kVideoDialog.findViewById(R.id.bt_dialog_cancel);
		bt_cancel.setTextColor(getResources().getColor(R.color.bt_dialog_cancel_color));
	}

	/**
	 * Start and progress report: the bean's progress divided by 10 is posted as message 5, so 550
	 * shows as 55%.
	 */
	@Override
	public void onStarted(Object item) {

		SiteInfoBean bean = (SiteInfoBean) item;
		if (bean != null) {
			int progress = bean.getProgress() / 10;
			Message msg = materialHandler.obtainMessage();
			msg.getData().putInt("materialID", bean.materialID);
			msg.getData().putInt("process", progress);
			msg.what = 5;
			materialHandler.sendMessage(msg);

		}
	}

	@Override
	public synchronized void onError2(Exception ex, String errorMsg, Object item) {
		SiteInfoBean bean = (SiteInfoBean) item;
		// A null item is ignored. Otherwise the bean's state is set before the bean is posted to
		// materialHandler.
		if (bean != null) {
			bean.state = 6;
			Message msg = Message.obtain();
			Bundle b = new Bundle();
			b.putString("msg", errorMsg);
			b.putSerializable("item", bean);
			msg.setData(b);
			msg.what = 3;
			materialHandler.sendMessage(msg);
		}
	}

	@Override
	public void onFinished(Object item) {
		SiteInfoBean bean = (SiteInfoBean) item;
		String sFileName = bean.sFileName;

		String sFilePath = bean.sFilePath + File.separator + sFileName;
		String sizePath = sFilePath + ".size";
		// Resets the downloaded length and posts only the material id to materialHandler.
		bean.downloadLength = 0;
		Bundle b = new Bundle();
		b.putInt("materialID", bean.materialID);
		Message msg = Message.obtain();
		msg.setData(b);
		msg.what = 4;
		materialHandler.sendMessage(msg);
	}

	/**
	 * Closes the loading dialog unless the activity is finishing; exceptions are only printed.
	 */
	private void dismissLoadingDialog() {
		try {
			if (EditAc.this != null && !EditAc.this.isFinishing())
				if (loadingDialog != null && loadingDialog.isShowing()) {
					loadingDialog.dismiss();
				}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Posted to uiHandler2. It recomputes the title window (up to the type 3 effect's duration)
	 * and the tail window (from total minus the type 4 duration), hides the title button, and
	 * places it bottom right when either window exists. A total of 30 with a tail of 4 gives an
	 * end of 26.
	 */
	public void updateThemeTitleTimes() {
		uiHandler2.post(new Runnable() {
			public void run() {
				themeTitleStartTime = 0;
				themeTitleEndTime = 0;
				btnThemeTitle.setVisibility(View.GONE);

				if (EditAc.this.mediaDatabase.getFxThemeU3DEntity() != null && clipEditor != null) {
					// 遍历找到片头、片尾数据
					for (final FxThemeEffect item : EditAc.this.mediaDatabase
							.getFxThemeU3DEntity().u3dThemeEffectArr) {
						if (item.type == 3 && item.textWhRatio > 0 && item.duration > 0) {
							themeTitleStartTime = item.duration;
						} else if (item.type == 4 && item.textWhRatio > 0 && item.duration > 0) {
							final float mFilmTime = clipEditor.getMediaDatabase().getTotalDuration();
							themeTitleEndTime = mFilmTime - item.duration;
						}
					}

					final int animPadding = 12;
					if (themeTitleStartTime > 0 || themeTitleEndTime > 0) { // 如果存在片头或片尾
						int textTitleHeight = 0;
						// Bottom margin: 48 on screens under 384000 pixels (e.g. 480×640), else
						// 12, plus half the gap between screen and preview height; 1920 and 1080
						// give 12 + 420 = 432.
						if (App.screenHeight * App.screenWidth < 384000) {
							textTitleHeight = 48;
						} else {
							textTitleHeight = animPadding;
						}
						RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
								btnThemeTitle.getWidth(), btnThemeTitle.getHeight());
						params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
						params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
						params.bottomMargin = textTitleHeight + (App.screenHeight - bottomBarHeight) / 2; // 下边距
						params.rightMargin = animPadding; // 右边距

						btnThemeTitle.setLayoutParams(params);
					}
				}

				LogUtil.debug("EditAc", "jdoe --changeGlViewSizeDynamic()-- themeTitleStartTime:"
						+ themeTitleStartTime + "themeTitleEndTime:" + themeTitleEndTime);
			}
		});
	}
}
