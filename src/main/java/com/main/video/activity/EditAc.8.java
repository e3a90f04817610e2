package com.main.video.activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import com.main.video.App;
import com.main.video.adapter.SlidingFxAdapter;
import com.main.video.bean.MediaClipBean;
import com.main.video.ClipManager;
import com.main.video.VideoCreator;
import com.main.video.gl.GlViewConfig;
import com.main.video.service.AudioClipService;
import com.main.video.service.VoiceClipService;
import com.main.video.tool.LogUtil;
import com.main.video.tool.ToastHelper;
import com.main.video.tool.mSeekbar;
import com.main.video.tool.PrefUtil;
import com.main.video.tool.PopupTipsHelper;
import com.main.video.util.SystemRuntimeInfo;
import com.main.video.tool.HorizontalListView;
import com.main.video.event.EventMessage;
import com.main.video.event.MessageListener;
import com.main.video.materialdownload.DownloadListener;
import com.videoshow.editor.videoslide.R;

import hl.productor.fxlib.HLRenderThread;
import hl.productor.fxlib.VideoEncoder;
import hl.productor.fxlib.MediaPin;
import hl.productor.fxlib.FxConfig;
import hl.productor.render.RenderView;

import java.io.File;
import java.util.ArrayList;
import org.melvetor.danmaku.player.VideoMuxer;
import org.dradelor.videoeditor.database.MediaClip;
import org.dradelor.videoeditor.database.MediaDatabase;
import org.dradelor.videoeditor.database.VideoEditData;

/**
 * Editor screen that sizes and rebuilds the render view for the clip list, keeps the audio and
 * voice services in step with playback, and stops exports.
 */
public class EditAc extends BaseActivity implements View.OnTouchListener, SeekBar.OnSeekBarChangeListener,
        DownloadListener {

    public static int screenWidth;
    public static int screenHeight;
    public static EditAc instance;

    private MediaDatabase mediaDatabase;
    Dialog exportDialog;
    private RelativeLayout rl_next;
    private RelativeLayout rl_previous;
    private Button playButton;
    private Button batchDurationButton;
    boolean isExporting;
    private mSeekbar progressSeekBar;
    private HorizontalListView clipListView;

    public static int currentIndex = 0;
    public static int bottomBarHeight = 0;
    public static boolean autoPlay = true;
    private boolean exporting;
    public static int[] iconResIds;
    private RelativeLayout bottomBar;
    private LinearLayout toolbarLayout;
    private RenderView player;
    private RelativeLayout glContainer;
    private SlidingFxAdapter themeAdapter;
    private boolean isDragging;
    private ClipManager clipEditor;
    private MediaClip currentClip;
    private VoiceClipService voiceClipService;
    private AudioClipService audioClipService;
    private PowerManager.WakeLock wakeLock;
    private boolean isPaused;
    private boolean activityVisible;
    public boolean hasChanges;
    static {
        // Icon ids in fixed order: index 0 is local music, index 1 is no effect.
        iconResIds = new int[] { R.drawable.icon_music_local, R.drawable.icon_effect_none };

    }

    private boolean hasEdited;
    boolean exportStopped;
    private StateListener eventListener;

    private synchronized void stopClipServices() {
        if (audioClipService != null) {
            audioClipService.stopPlaying();
        }
        if (voiceClipService != null) {
            voiceClipService.stopPlaying();
        }
    }

    /**
     * Syncs both services to the player time in ms (2.5 s becomes 2500). State 0 then binds the
     * services and state 1 stops them. Any other value, such as -1 from selectClip, only syncs.
     * This shares one monitor with stopClipServices.
     */
    private synchronized void applyPlayState(int state) {
        if (audioClipService != null) {
            audioClipService.syncProgress((int) (player.getCurrentTime() * 1000), player.isPrepared());
        }
        if (voiceClipService != null) {
            voiceClipService.syncProgress((int) (player.getCurrentTime() * 1000), player.isPrepared());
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

    @Override
    protected void onPause() {
        super.onPause();
        LogUtil.debug("VIDEOEDIT", "EditAc onPause");
        activityVisible = false;
        isPaused = true;
        SystemRuntimeInfo.logMemoryInfo("EditAc onPause before:");
        com.umeng.a.c.a(this);

        // While exporting, onPause leaves the player, the wake lock and the services untouched.
        if (!isExporting) {
            // After edits the player is discarded entirely. Otherwise a prepared player is only
            // paused, and hasMediaChanges records whether it was prepared.
            if (hasEdited) {
                if (player != null) {
                    startPlayback();
                    glContainer.removeView(player.getView());
                    player.releaseBackgroundView();
                    player=null;
                }
                playButton.setVisibility(View.GONE);
            } else {
                if (player != null && player.isPrepared()) {
                    hasMediaChanges = true;
                    player.pausePlayer();
                    player.resumeClips();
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

                // The background view is released only when finishing or while exporting is
                // flagged; otherwise it is kept for resume.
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

    private boolean hasMediaChanges;
    private boolean clickLocked;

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

            // A zero width or height means the view has not been sized yet, and sizing and
            // playback then start from onWindowFocusChanged.
            if (currentIndex == 0 || bottomBarHeight == 0) {

            } else {
                if (hasEdited) {

                } else {
                    // Autoplay is skipped while dragging, after clips changed (the focus handler
                    // rebuilds the view), or while the export dialog is showing.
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

            // Returning from a drag restarts playback if the player is not prepared, then clears
            // the flag.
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

    @Override
    public void onStop() {
        LogUtil.debug("TimeTag", "EditAc.onStop begin");
        super.onStop();

        if (!isExporting) {
            if (player != null) {
                player.setBackgroundPlaying(false);
                // The shared render thread is stopped only in render-thread mode and only when the
                // player has a view.
                if (true == FxConfig.useRenderThread) {
                    if (player.getView() != null) {
                        HLRenderThread.stopRender();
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
     * Sets image clip duration in ms. editMode 0 applies it to every image clip and any other mode
     * to the current clip only. Video clips are never changed. It then sends the same message 8
     * that follows a ClipManager rebuild.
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

    private Handler uiHandler;
    private long lastClickTime;

    /**
     * Returns true for a call within 1000 ms of the last accepted one. Rejected calls do not move
     * the window, so calls at 0, 600 and 1100 ms return false, true, false. A zero or negative gap
     * counts as accepted.
     */
    public boolean isRapidRepeat() {
        long currentTimeMillis = System.currentTimeMillis();
        long l = currentTimeMillis - lastClickTime;
        boolean isReapid = 0 < l && l < 1000;
        if (!isReapid) {
            lastClickTime = currentTimeMillis;
        }
        return isReapid;
    }

    public static Context appContext;
    public static Bitmap cachedBitmap = null;

    private PopupWindow popupWindow;
    // whether the one-time popup tips have been scheduled
    private boolean popupTipsShown;

    private boolean clipTypeFlag;
    int glWidth;
    int glHeight;
    private int exportEntryType;
    float touchStartX;
    float touchStartY;
    int exportType;
    private boolean needRecreatePlayer;
    boolean isFirstFocus;
    int editMode;
    int glOriginHeight;
    int glOriginWidth;
    int lastGlHeight;
    int lastGlWidth;
    int lastClipType;
    private boolean layoutReady;

    final Handler uiHandler2;

    /**
     * Returns {clip type, view width, view height} for the current media database.
     */
    private int[] calculateGlViewSize() {
        int[] sizeInfo;
        if (mediaDatabase == null) {
            // Without a database or a clip list, the current size is returned unchanged with clip
            // type 0.
            sizeInfo = new int[] { 0, EditAc.currentIndex, EditAc.bottomBarHeight };
        } else {
            ArrayList<MediaClip> clipArray = mediaDatabase.getClipArray();
            if (clipArray == null) {
                sizeInfo = new int[] { 0, EditAc.currentIndex, EditAc.bottomBarHeight };
            } else {
                int width = EditAc.currentIndex;
                int height = EditAc.bottomBarHeight;
                Object[] clipTypeInfo = mediaDatabase.getClipType();
                // getClipType must return {Integer type, list of MediaClipBean, Boolean}; any
                // other shape fails these casts with ClassCastException.
                int clipType = (Integer) clipTypeInfo[0];
                ArrayList clipBeans = (ArrayList) clipTypeInfo[1];
                clipTypeFlag = (Boolean) clipTypeInfo[2];
                int videoMode = mediaDatabase.videoMode;
                // && binds tighter than ||, so the mode is re-derived when it is -1 or when a
                // theme above 1 is set. Types 0 and 1 map to mode 0, type 2 to mode 2 and type 3
                // to mode 1. Any other type keeps the current mode.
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
                // The derived mode is stored back only when there is no theme or the theme id is 0
                // or below. With a theme above 1 it shapes this layout but the stored mode stays
                // as it was.
                if (mediaDatabase.getFxThemeU3DEntity() == null || mediaDatabase.getFxThemeU3DEntity().fxThemeId <= 0) {
                    mediaDatabase.videoMode = videoMode;
                }
                System.out.println("videoMode:" + mediaDatabase.videoMode);
                switch (videoMode) {
                    case 0: {
                        // Mode 0 with clip type 2 is a fixed 16:9 strip across the screen. A width
                        // of 1080 gives 1080 * 9 / 16 = 607 after integer division.
                        if (clipType == 2) {
                            width = screenWidth;
                            height = screenWidth * 9 / 16;
                            break;
                        }
                        FxConfig.nonSquareMode = true;
                        // Otherwise the width is the original container width and the height
                        // follows the widest landscape-oriented clip. A 1080 width with a
                        // 1920x1080 clip gives 1080 * 1080 / 1920 = 607. With no qualifying clip,
                        // index 0 is used, and a zero width there keeps the incoming height.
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
                            // Setting lastClipType to -1 here means the type check in
                            // changeGlViewSizeDynamic no longer matches, so this layout always
                            // rebuilds the player unless getClipType itself reports -1.
                            lastClipType = -1;
                            height = widestClip.width == 0 ? height : widestClip.height * width / widestClip.width;
                        }
                        break;
                    }
                    case 1:
                        // Mode 1 is a square as wide as the screen.
                        height = screenWidth;
                        FxConfig.nonSquareMode = false;
                        FxConfig.sizeChanged = true;
                        width = height;
                        break;
                    case 2: {
                        FxConfig.nonSquareMode = true;
                        // The height stays the original container height and the width follows the
                        // widest clip. A 1200 high view with a 1080x1920 clip gives 1080 * 1200 /
                        // 1920 = 675.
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
                            // The same -1 reset as in mode 0, so this layout also always rebuilds
                            // the player.
                            lastClipType = -1;
                            width = widestClip.width == 0 ? width : widestClip.width * height / widestClip.height;
                        }
                        break;
                    }
                    default:
                        break;
                }
                // No derived size may exceed the display.
                if (width > screenWidth) {
                    width = screenWidth;
                }
                if (height > screenHeight) {
                    height = screenHeight;
                }
                if (mediaDatabase.getFxThemeU3DEntity() != null && mediaDatabase.getFxThemeU3DEntity().fxThemeId > 1) {
                    // A zero height gives Infinity here rather than an exception, so such input
                    // takes the 16:9 branch.
                    float ratio = (float) width / height;
                    width = screenWidth;
                    // Both negations reduce to a ratio above about 1.556. That ratio gets 16:9 and
                    // anything lower gets 4:3, so a 1080 screen width gives a height of 607 or
                    // 810.
                    if (!(ratio <= 1.1111111111111112) && !(ratio <= 1.5555555555555556)) {
                        height = (int) (width * 9.0 / 16.0);
                        FxConfig.sizeChanged = true;
                    } else {
                        height = (int) (width * 3.0 / 4.0);
                        FxConfig.sizeChanged = true;
                    }
                } else if (!mediaDatabase.squareModeEnabled && mediaDatabase.videoMode != 1
                        && mediaDatabase.titleEntity != null && mediaDatabase.titleEntity.foldSize > 0) {
                    // Fold size 1 forces a square view. Otherwise the ratio picks square up to
                    // about 1.111, 4:3 up to about 1.556 and 16:9 above that. The 4:3 and 16:9
                    // choices fall back to square when the theme directory for that shape is
                    // missing.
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

    private void changeGlViewSizeDynamic() {
        int[] sizeInfo = calculateGlViewSize();
        int clipType = sizeInfo[0];
        // From here on currentIndex and bottomBarHeight hold the view width and height. Both are
        // static, so all instances share them.
        currentIndex = sizeInfo[1];
        bottomBarHeight = sizeInfo[2];
        // MediaPin is cleared whenever the clip type matches the previous run, whether the player
        // is then reused or rebuilt.
        if (lastClipType == clipType) {
            MediaPin.clear();
        }
        // The player is reused only when no rebuild was requested, the type is unchanged and a
        // player exists. Dropping clipEditor still forces a fresh ClipManager below.
        if (!needRecreatePlayer && lastClipType == clipType && player != null) {
            clipEditor = null;
        } else {
            needRecreatePlayer = false;
            // The old view is removed and released before the new RenderView replaces it, so the
            // container never holds two render views.
            if (player != null) {
                startPlayback();
                glContainer.removeView(player.getView());
                player.releaseBackgroundView();
                player = null;
            }
            LogUtil.debug("ClearVideoPath", "EditAc.changeGlViewSizeDynamic");
            GlViewConfig.clear();
            clipEditor = null;
            player = new RenderView(this, uiHandler2);
            LogUtil.debug("EditAc", "changeGlViewSizeDynamic myViewWidth2:" + currentIndex + " myViewHeight2:"
                    + bottomBarHeight);
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(currentIndex, bottomBarHeight);
            player.getView().setLayoutParams(params);
            GlViewConfig.setViewSize(currentIndex, bottomBarHeight);
            player.getView().setVisibility(View.VISIBLE);
            // reset clip zoom when the view size changed noticeably
            if (lastGlWidth != 0 && mediaDatabase != null
                    && (lastGlWidth != currentIndex || lastGlHeight != bottomBarHeight)
                    && (lastGlWidth - lastGlWidth % 16 != currentIndex - currentIndex % 16
                            || lastGlHeight != bottomBarHeight && Math.abs(lastGlHeight - bottomBarHeight) >= 125
                            || currentIndex == bottomBarHeight || lastGlWidth == lastGlHeight)) {
                // Widths are compared after rounding down to a multiple of 16, so 1080 and 1085
                // (both 1072) count as equal while 1080 and 1088 do not. Heights must differ by at
                // least 125 pixels, or one of the two sizes must be square.
                mediaDatabase.clearClipZoomValue();
            }
            // removeAllViews leaves only the new render view. The bars are raised afterwards so
            // they draw over it.
            glContainer.removeAllViews();
            glContainer.addView(player.getView());
            bottomBar.bringToFront();
            toolbarLayout.bringToFront();
            // Tips are scheduled at most once per activity instance. The delayed runnables recheck
            // isFinishing and activityVisible because the state may have changed by the time they
            // run.
            if (!popupTipsShown) {
                popupTipsShown = true;
                if (PrefUtil.shouldShowExportTip(this)) {
                    int delay = getResources().getInteger(R.integer.popup_delay_time);
                    uiHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (!isFinishing() && activityVisible) {
                                PopupTipsHelper.showTip(EditAc.this, rl_next, R.string.video_export_poptip, 0, 0, 3);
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
                                PopupTipsHelper.showTip(EditAc.this, batchDurationButton,
                                        R.string.pop_tip_bath_duration, 0, 0, 2);
                            }
                        }
                    }, delay);
                }
            }
            // lastClipType is updated only when the player was rebuilt.
            lastClipType = clipType;
        }
        LogUtil.debug("OpenGL", "changeGlViewSizeDynamic width:" + currentIndex + " height:" + bottomBarHeight);
        lastGlWidth = currentIndex;
        lastGlHeight = bottomBarHeight;
        // Before the first layout pass the view reports 0, so the requested size is used instead.
        glWidth = player.getView().getWidth() == 0 ? currentIndex : player.getView().getWidth();
        glHeight = player.getView().getHeight() == 0 ? bottomBarHeight : player.getView().getHeight();
        // Both branches above set clipEditor to null, so this block always runs: a new
        // ClipManager, message 8 on uiHandler2, then onPlayerReset.
        if (clipEditor == null) {
            player.setRange(0, 1);
            clipEditor = new ClipManager(this, player, uiHandler2);
            LogUtil.debug("FX_STATE_PLAY_RESET_MEDIABASE", "changeGlViewSizeDynamic");
            Message message = new Message();
            message.what = 8;
            uiHandler2.sendMessage(message);
            onPlayerReset();
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        LogUtil.debug("TimeTag", "onWindowFocusChanged begin");
        LogUtil.debug("EditAc", "onWindowFocusChanged==============" + hasFocus);
        // activityVisible turns true on any focus change, including focus loss, and the delayed
        // tips read it.
        activityVisible = true;
        if (hasFocus) {
            // The container has a real size only after layout, so sizing starts on the first
            // focused call. glOriginWidth and glOriginHeight keep the container size even when an
            // existing player view then overrides the current size.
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
                // In auto-test every image clip gets 10000 ms, the first clip is selected and the
                // seek bar max is set in seconds (total ms / 1000f). Playback starts after 3 s and
                // the export dialog opens about 28 s after focus.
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
                    registerEventListeners();
                }
            } else if (EditorChooseActivityNew.clipsChanged) {
                EditorChooseActivityNew.clipsChanged = false;
                mediaDatabase.addCameraClipAudio();
                changeGlViewSizeDynamic();
            }
            EditorChooseActivityNew.clipsChanged = false;
            LogUtil.debug("TimeTag", "onWindowFocusChanged end");
            if (clipListView != null && clipListView.getVisibility() == View.VISIBLE) {
                themeAdapter.notifyDataSetChanged();
            }
        }
    }

    // 释放资源
    @Override
    protected void onDestroy() {
        LogUtil.debug("TimeTag", "EditAc.onDestroy begin");
        unbindServices();
        MediaPin.releasePlayer();
        // cachedBitmap is static, so it is recycled and nulled here to keep a later instance from
        // drawing a recycled bitmap.
        if (null != cachedBitmap && !cachedBitmap.isRecycled()) {
            cachedBitmap.recycle();
            cachedBitmap = null;
        }
        super.onDestroy();

        LogUtil.debug("ClearVideoPath", "EditAc.onDestroy");
        // MediaPin is left intact when the export mode is 4.
        if (VideoCreator.getExportMode() != 4) {
            MediaPin.clear();
        }
        LogUtil.debug("TimeTag", "EditAc.onDestroy end");
        addThemeListeners();

    }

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
        // A non-null background is what lets outside touches dismiss the popup on older Android
        // versions.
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
                        // momentType is true for square mode or video mode 1, both of which lay
                        // out a square view.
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

    public void selectClip(int position, boolean withoutReset) {

        // Positions at or past the clip count are ignored. isExecution is set whether or not the
        // sync runs.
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
        // exportType 1 aborts muxer transcoding and 0 aborts the encoder; any other value aborts
        // neither.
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
                HLRenderThread.stopRender();
                HLRenderThread.releaseRender();
            }
            // Only export mode 2 resets the encoding flag, the stored status and the dialog here.
            if (VideoCreator.getExportMode() == 2) {
                RenderView.encoding = false;
                isExporting = false;

                PrefUtil.setExportStatus(appContext, "idle");
                if (exportDialog != null && exportDialog.isShowing()) {
                    exportDialog.dismiss();
                }
                exportDialog = null;
            }

        } else {
            // a second request within two seconds actually stops the export
            ToastHelper.showToast(appContext.getResources().getString(R.string.stop_exporting_video_tip), -1, 1);
            // The 2 s sleep runs off the calling thread, so the UI is not blocked while the flag
            // is held.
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

    private String loadType;

    /**
     * Keys 6 to 9 all refresh the theme list; other keys are ignored.
     */
    private class StateListener implements MessageListener {

        @Override
        public void deliver(EventMessage message) {
            switch (message.getKey()) {
                case 6:
                    refreshThemeList();
                    break;
                case 7:
                    refreshThemeList();
                    break;
                case 8:
                    refreshThemeList();
                    break;
                case 9:
                    refreshThemeList();
                    break;
            }
        }

    }

}
