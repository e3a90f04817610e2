package com.main.video.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.PowerManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import com.main.video.App;
import com.main.video.ClipManager;
import com.main.video.VideoCreator;
import com.main.video.adapter.SlidingFxAdapter;
import com.main.video.bean.ExportNotifyBean;
import com.main.video.effect.ExportNotifier;
import com.main.video.effect.FileManager;
import com.main.video.effect.FxManager;
import com.main.video.event.EventMessage;
import com.main.video.event.MessageListener;
import com.main.video.gsonentity.SiteInfoBean;
import com.main.video.materialdownload.DownloadListener;
import com.main.video.materialdownload.MaterialDownloadUtils;
import com.main.video.model.ClipInfo;
import com.main.video.service.AudioClipService;
import com.main.video.service.VoiceClipService;
import com.main.video.tool.LogUtil;
import com.main.video.tool.PrefUtil;
import com.main.video.tool.ToastHelper;
import com.main.video.tool.WheelProgressDialog;
import com.main.video.tool.mSeekbar;
import com.main.video.util.DeviceUtil;
import com.main.video.util.FileUtil;
import com.main.video.util.NetworkUtil;
import com.main.video.tool.HorizontalListView;
import com.main.video.view.VerticalProgressBar;
import com.videoshow.editor.videoslide.R;

import hl.productor.fxlib.ClipType;
import hl.productor.fxlib.FxConfig;
import hl.productor.fxlib.HLRenderThread;
import hl.productor.fxlib.MediaPin;
import hl.productor.fxlib.VideoEncoder;
import hl.productor.render.RenderView;
import java.util.ArrayList;
import java.util.HashMap;
import org.melvetor.danmaku.helper.SystemUtility;
import org.dradelor.videoeditor.database.MediaClip;
import org.dradelor.videoeditor.database.MediaDatabase;

public class EditAc extends BaseActivity implements
        View.OnTouchListener, SeekBar.OnSeekBarChangeListener, DownloadListener {

    /**
     * Static fields are shared by every instance and outlive the activity.
     */
    public static int screenWidth;
    public static int screenHeight;// 存放屏幕高度
    public static Context appContext;
    public static Bitmap cachedBitmap = null;
    public static int[] iconResIds = {R.drawable.icon_music_local,
            R.drawable.icon_effect_none};
    public static int previewWidth = 0;
    public static int previewHeight = 0;
    public static boolean autoPlay = true;

    private int curTimeMs;
    private RelativeLayout bottomBar;
    private RelativeLayout rlRoot;
    private RelativeLayout rlNext;
    private LinearLayout menuLayout;
    private RelativeLayout glContainer;
    private boolean isReady;
    private mSeekbar progressSeekBar;
    private TextView curTimeText;
    private TextView totalTimeText;
    private Button playButton;
    private boolean hasEdited;
    private HorizontalListView clipListView;
    private SlidingFxAdapter themeAdapter;
    private boolean isLoadingMedia;
    private boolean isMediaReady;
    private WheelProgressDialog loadingDialog;
    private Button btnThemeTitle;
    private boolean clip1080p;
    int glWidth;
    int glHeight;

    private final String TAG_NAME = "EditAc";

    private AudioClipService audioClipService = null;
    private VoiceClipService voiceClipService = null;

    private int currentPosition = 0;
    private RenderView player = null;
    private int musicVolume = 0;

    public boolean hasChanges = false;
    private boolean firstLaunch = true;

    private String[] effectNames = {"CLICK_EDITOR_SCREEN_MUSIC_LOCAL", "CLICK_EDITOR_SCREEN_MUSIC_NONE",
            "CLICK_EDITOR_SCREEN_MUSIC_HOLIDAY", "CLICK_EDITOR_SCREEN_MUSIC_SMILE",
            "CLICK_EDITOR_SCREEN_MUSIC_HAPPY", "CLICK_EDITOR_SCREEN_MUSIC_REMEMBER",
            "CLICK_EDITOR_SCREEN_MUSIC_PARTY", "CLICK_EDITOR_SCREEN_MUSIC_LOVE"};
    private String[] advanceClickEvents = {"CLICK_ADVACNE_EDIT", "CLICK_ADVACNE_TEXT", "CLICK_ADVACNE_STICKER",
            "CLICK_ADVACNE_MUSIC", "CLICK_ADVACNE_FX", "CLICK_ADVACNE_DRAW", "CLICK_ADVACNE_VOICE",
            "CLICK_ADVACNE_TRANS", "CLICK_ADVACNE_ADDCLIP"};

    private ClipManager clipEditor = null;
    private boolean hasMediaChanges = false;

    private MediaDatabase mediaDatabase = null;
    private MediaClip currentClip = null;
    private int currentClipIndex = 0;
    private int selectedSoundIndex = 0;
    private String exportPath = "false";
    private PowerManager.WakeLock wakeLock = null;

    private float curPlayTime = 0;
    private float downY = 0;
    private float defaultSoundDuration = 0;

    private int curClipIndex = -1;
    private boolean isScrolling = false;
    private boolean activityReady = false;
    private boolean fromEditorChoose = false;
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

    private boolean activityVisible = false;
    private boolean clickLocked = false;
    private ExportNotifier exportNotifier = null;
    private int applyThemeId = 0;
    private int bgIndex = 0;

    private float scaleFactor = 0;
    private float rotationAngle = 0;

    float touchStartX = 0, touchStartY = 0;
    int exportType = 0;// 1正在封装
    float lastY = 0;

    private boolean backgroundChanged = false;
    private int overlayIndex = 0;

    /**
     * Main-thread dispatcher for player, export and editor states keyed by msg.what. Several codes
     * only log and re-send 8 so that they share one refresh path.
     */
    final Handler uiHandler2 = new Handler() {
        private final int threshold = 50;

        @Override
        public void handleMessage(Message msg) {
            // Every message is dropped once player or clipEditor is null. Export mode 4 nulls
            // player on purpose, so later callbacks become no-ops.
            if (null == player || null == clipEditor) {
                return;
            }

            switch (msg.what) {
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
                        // One-shot replay: this restarts from the current clip's trim start
                        // instead of resetting the whole player, and the flag is cleared first so
                        // the next completion resets normally.
                        if (replayCurrentClip) {
                            replayCurrentClip = false;
                            player.setRenderTime(0.0F);
                            player.seekVideo(currentClip.getTrimStartTime());
                            break;
                        }
                        player.reset();
                    }
                }
                break;
                // FX_STATE_PLAY_UPDATE_CURRENT_TIME
                case 3: {
                    if (!isMediaReady) {
                        Bundle bundle = msg.getData();
                        curPlayTime = bundle.getFloat("cur_time");
                        defaultSoundDuration = bundle.getFloat("total_time");

                        curTimeMs = (int) (player
                                .getRenderTime() * 1000.0F);

                        if (null != audioClipService) {
                            audioClipService
                                    .setCurrentTime(curTimeMs);
                            audioClipService.syncClips(clipEditor, curTimeMs);
                        }

                        if (null != voiceClipService) {
                            voiceClipService.setCurrentTime(curTimeMs);
                        }

                        // Within 50 ms of the end the label shows the total instead of the current
                        // time. With a 10.0 s total and 9.96 s current, it reads the total.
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

                        int index = Integer.valueOf(clipEditor
                                .getClipIndex(curPlayTime));
                        clipEditor.setNeedUpdate(false);
                        if (curClipIndex != index) {

                            LogUtil.debug("ClearVideoPath",
                                    "EditAc.EditAcStatesEntity.FX_STATE_PLAY_UPDATE_CURRENT_TIME cur_clip_index:"
                                            + curClipIndex + "index:" + index
                                            + "fx_play_cur_time:" + curPlayTime);

                            ArrayList<ClipInfo> clips = clipEditor
                                    .getFxData().getClipList();

                            // Both indices are bounds-checked before get, because curClipIndex
                            // starts at -1 and the clip list can shrink between updates.
                            if (curClipIndex >= 0
                                    && null != clips
                                    && clips.size() - 1 >= curClipIndex
                                    && index >= 0
                                    && clips.size() - 1 >= index) {
                                ClipInfo cur1 = clips.get(curClipIndex);
                                ClipInfo cur2 = clips.get(index);

                                // 视频转图片
                                if (cur1 != null && cur2 != null) {
                                    // Leaving a video clip for an image clip stops the decoder and
                                    // clears the video path so the image is not drawn over a stale
                                    // frame.
                                    if (cur1.type == ClipType.Video
                                            && cur2.type == ClipType.Image) {
                                        player.stopVideo();
                                        player.resetVideoFilePath();
                                    }
                                }
                            }
                            curClipIndex = index;
                        }

                        boolean canNotStart = player
                                .isPlaying();
                        // The theme title button shows only while paused, and only before
                        // scaleFactor or after rotationAngle when those are above 0. Visibility is
                        // set only on change to avoid redundant layout passes.
                        if (!canNotStart
                                && ((scaleFactor > 0 && curPlayTime < scaleFactor) || (rotationAngle > 0 && curPlayTime > rotationAngle))) {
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
                case 4: {
                    // msg.obj must be a non-null Float; unboxing a null or another type throws.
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
                    Bundle bundle = msg.getData();
                    player.setPlayMode(-1);
                    curPlayTime = (Float) msg.obj;

                    // 快速复位拉动滚动条
                    int prdt = (int) (defaultSoundDuration * 1000);
                    int curtrt = (int) (curPlayTime * 1000);
                    if (curtrt != 0) {
                        int mratio = prdt / curtrt;
                        if (mratio >= 50) {
                            curPlayTime = 0;
                        }
                    }
                    // Same 50 ms end snap as in case 3, here computed on the integer ms values.
                    if (prdt - curtrt < 50) {
                        curTimeText.setText(SystemUtility
                                .getTimeMinSecFormt((int) ((defaultSoundDuration * 1000))));
                    } else {
                        curTimeText.setText(SystemUtility
                                .getTimeMinSecFormt((int) (curPlayTime * 1000)));
                    }

                    player
                            .getRenderTime();
                    player.setRenderTime(curPlayTime);
                    updateClipDuration(-1);

                    int index = Integer.valueOf(clipEditor
                            .getClipIndex(curPlayTime));

                    ArrayList<ClipInfo> clips = clipEditor.getFxData()
                            .getClipList();

                    if (null != clips) {
                        // curClipIndex is -1 after a playback reset, so it is taken from the
                        // render time before it is used as an index.
                        if (curClipIndex < 0) {
                            curClipIndex = clipEditor
                                    .getClipIndex(player
                                            .getRenderTime());
                        }
                        int clipsSize = clips.size();
                        if (curClipIndex < clipsSize && index < clipsSize) {
                            ClipInfo cur1 = clips.get(curClipIndex);
                            ClipInfo cur2 = clips.get(index);

                            LogUtil.debug("EditAc", "cur_clip_index:"
                                    + curClipIndex + ",index:" + index
                                    + "clipCur.type=" + cur1.type.toString());
                            int state = bundle.getInt("state");
                            // Seeking stays on for the whole ACTION_MOVE. On release it is cleared
                            // 200 ms later, and the runnable re-checks player because it may have
                            // been released and nulled meanwhile.
                            if (state == MotionEvent.ACTION_MOVE) {
                                player.setSeeking(true);
                            } else {
                                uiHandler2.postDelayed(new Runnable() {

                                    @Override
                                    public void run() {
                                        if (player != null) {
                                            player.setSeeking(false);
                                        }
                                    }
                                }, 200);
                            }
                            // While dragging inside the same clip with no video playing, the seek
                            // is skipped and only isScrolling is set. Case 25 sees that flag on
                            // the next prepare and performs the seek there.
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
                                player.resetVideoFilePath();
                            } else if (curClipIndex == index
                                    && cur1.type == ClipType.Video) {
                                // Same mapping as in case 25, converted to ms for seekVideo. For
                                // example, curPlayTime 12.5, clip start 10.0 and trim 1.0 give
                                // 3500.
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

                            if (curClipIndex != index) {

                                LogUtil.debug("ClearVideoPath",
                                        "FX_STATE_PLAY_DRAG_PROGRESS cur_clip_index:"
                                                + curClipIndex + " index"
                                                + index);

                                // Crossing into another clip stops the static video first. A video
                                // target resets the file path, while an image target only redraws.
                                MediaPin.stopVideoStatic();

                                if (cur2.type == ClipType.Video) {
                                    isScrolling = true;
                                    LogUtil.debug("ClearVideoPath",
                                            "FX_STATE_PLAY_DRAG_PROGRESS MyView.resetVideoFilePath");

                                    player.resetVideoFilePath();
                                } else {
                                    player.refreshImage();
                                }
                                curClipIndex = index;
                                selectClip(index, true);
                            }
                            // isLoadingMedia is a one-shot flag. The first completed drag resumes
                            // playback and video, and rebinds the audio services only if more than
                            // 0.1 s remain before the end.
                            if (isLoadingMedia) {
                                isLoadingMedia = false;
                                player.play();
                                player.startVideo();

                                if (curPlayTime < defaultSoundDuration - 0.1F) {
                                    bindServices();
                                }
                            }
                            isMediaReady = false;
                        }
                    }
                }
                break;
                // FX_STATE_PLAY_CLICK_CLIPS
                case 6: {
                    // arg1 0 means a user click and 1 means an automatic resync posted from cases
                    // 8 and 49. Only a user click changes play mode, resets the video path and
                    // moves the render time to the clip start.
                    int auto = msg.arg1;
                    int index = 0;
                    index = (Integer) msg.obj;
                    ArrayList<ClipInfo> clips = clipEditor
                            .getFxData().getClipList();
                    if (null != clips && clips.size() > 0) {
                        // An index past the end wraps to the first clip rather than failing.
                        if (index >= clips.size()) {
                            index = 0;
                        }

                        LogUtil.debug("ClearVideoPath",
                                "FX_STATE_PLAY_CLICK_CLIPS cur_clip_index:"
                                        + curClipIndex + " index:" + index
                                        + " auto:" + auto);
                        // The file path is reset only when switching to a different clip, so
                        // re-clicking the current video does not reload it.
                        boolean set = (curClipIndex == index);
                        curClipIndex = index;
                        ClipInfo cur1 = clips.get(curClipIndex);
                        if (auto == 0) {
                            player.setPlayMode(1);
                        }
                        if (cur1.type == ClipType.Video) {
                            if (auto == 0) {
                                isScrolling = true;
                                LogUtil.debug("ClearVideoPath",
                                        "FX_STATE_PLAY_CLICK_CLIPS MyView.resetVideoFilePath");

                                if (!set) {
                                    player.resetVideoFilePath();
                                }
                            }
                            float trim = cur1.trimStartTime;
                            if (trim == 0) {
                                player.seekVideo(
                                        (int) (cur1.gVideoClipStartTime));
                            } else {
                                // Same source-time mapping as the drag case, in ms.
                                float seek_time = curPlayTime
                                        - cur1.gVideoClipStartTime
                                        + trim;
                                int seek_time_int = (int) (1000.0f * seek_time);
                                player
                                        .seekVideo(seek_time_int);
                            }
                        } else {
                            player.stopVideo();
                            if (auto == 0) {
                                player.resetVideoFilePath();
                            }
                            player.refreshImage();
                        }

                        // An automatic resync keeps the current render time and only updates the
                        // selection.
                        if (auto == 0) {
                            player.setRenderTime(clipEditor
                                    .getClipStartTime(index));
                        }
                        curPlayTime = player
                                .getRenderTime();
                        selectClip(index, auto == 1);
                        clipEditor.setClipSelected(
                                true);
                        updateFilterSelection(curClipIndex);
                    }
                }
                break;
                case 7: {
                    Bundle bundle = msg.getData();
                    int position = bundle.getInt("position");
                    bundle.getString("path");
                    clipEditor.updateClip(position, true);
                    refreshClipView();
                }
                break;
                // FX_STATE_PLAY_RESET_MEDIABASE
                case 8: {
                    // Rebuilds the effect data from mediaDatabase and restarts playback. It does
                    // nothing before preparation or once hasEdited is set before handing off to
                    // ShareActivity.
                    if (isPrepared && !hasEdited) {
                        clipEditor.setMediaDatabase(mediaDatabase);
                        clipEditor.refreshFx(true, 0);
                        LogUtil.debug("FX_STATE_PLAY_RESET_MEDIABASE",
                                String.format("!isExporting=%s,canAutoPlay=%s,!myView.isPlaying()=%s",
                                        Boolean.toString(!isExporting), Boolean.toString(autoPlay),
                                        Boolean.toString(!player.isPlaying()))
                                        + "@"
                                        + Boolean.toString(!isExporting && autoPlay && !player.isPlaying()));
                        // autoPlay is one-shot: case 17 clears it to skip a single autoplay, and
                        // it is set back to true right after.
                        if (!isExporting && autoPlay && !player.isPlaying()) {
                            togglePlayback(player.isPlaying(), true);
                        }
                        autoPlay = true;
                        // 200 ms after the refresh, an automatic case 6 reselects the clip under
                        // curPlayTime so the list matches the rebuilt timeline.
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
                case 17:
                    autoPlay = false;
                    LogUtil.debug("FX_STATE_PLAY_RESET_MEDIABASE", "FX_STATE_PLAY_INSERT_OLD_CLIP");
                    uiHandler2.sendEmptyMessage(8);
                    break;
                case 18:
                    LogUtil.debug("FX_STATE_PLAY_RESET_MEDIABASE", "FX_STATE_PLAY_HIDE_RECORD_UI");
                    uiHandler2.sendEmptyMessage(8);
                    break;
                // Export start: flags are set and the audio services are unbound before pausing,
                // so preview sound cannot run during encoding.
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
                    // Every mode except 4 shows the progress dialog and prepares the export; mode
                    // 4 skips both.
                    if (VideoCreator.getExportMode() != 4) {
                        showExportDialog();
                        prepareExport(mediaDatabase);
                    }
                    if (VideoCreator.getExportMode() == 4) {
                        // Mode 4 tears the preview down before leaving. The view is removed while
                        // player still references it, the render thread is released only when
                        // enabled and a view exists, and player is nulled last.
                        if (player != null) {
                            player.setActive(false);
                            player.release();
                            glContainer.removeView(player.getView());
                            if ((true == FxConfig.useRenderThread) && (player.getView() != null)) {
                                HLRenderThread.releaseThread();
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

                        intent.putExtra("isClip1080p", clip1080p);
                        App.exportState = 0;
                        startActivity(intent);
                        finish();
                        break;
                    }
                    if (VideoCreator.getExportMode() == 0) {
                        // Mode 0 runs the export on a worker thread so the main thread is not
                        // blocked.
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                VideoCreator.startExport(App.getInstance(), FileManager.getOutputDir(), FileManager.getTempDir(), 100);
                            }
                        }).start();
                        break;
                    }
                    if (VideoCreator.getExportMode() == 3) {
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                // player is read from the worker thread; it must stay non-null
                                // until this call returns.
                                player.exportVideo(currentClipIndex, player.getView().getWidth(), player.getView().getHeight());
                            }
                        }).start();
                        break;
                    }
                    if (VideoCreator.getExportMode() == 2) {
                        // Mode 2 exports only the first clip by copying its file, so the clip list
                        // must hold at least one entry.
                        MediaClip clip = (MediaClip) mediaDatabase.getClipArray().get(0);
                        if (clip != null) {
                            final Handler uiHandler = new Handler() {
                                @Override
                                public void handleMessage(Message msg) {
                                    switch (msg.what) {
                                        case 0: {
                                            Bundle bundle = msg.getData();
                                            // The multiplication is done in long before the cast.
                                            // For example, 512 of 2048 bytes gives 25. total must
                                            // be non-zero.
                                            int p = (int) (bundle.getLong("progress") * 100 / bundle.getLong("total"));
                                            exportProgressBar.setProgress(p);
                                            exportProgressBar.setMax(100);
                                            break;
                                        }
                                        // Copy finished: hand the file to ShareActivity, then
                                        // reset export state and close this screen.
                                        case 1: {
                                            Intent intent = new Intent();
                                            intent.setClass(appContext, ShareActivity.class);
                                            intent.putExtra("path", VideoCreator.outputFilePath);
                                            intent.putExtra("exporttype", "2");
                                            intent.putExtra("date", mediaDatabase);

                                            intent.putExtra("isDraft", true);
                                            intent.putExtra("enableads", true);
                                            intent.putExtra("export2share", false);
                                            intent.putExtra("tag", 1);
                                            intent.putExtra("isClip1080p", clip1080p);
                                            App.exportState = 0;

                                            if (true == FxConfig.useRenderThread) {
                                                player.getView().setVisibility(
                                                        View.INVISIBLE);
                                            }
                                            player.release();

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

                                        default:
                                            break;
                                    }
                                }
                            };
                            final String sourcePath = clip.path;
                            new Thread(new Runnable() {

                                @Override
                                public void run() {
                                    // The output path is set on the worker thread before copying.
                                    // Case 1 reads the same static field to pass it on.
                                    VideoCreator.outputFilePath = FileManager.getOutputDir() + FileManager.createFileName(EditAc.this, ".mp4");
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
                    // Progress arriving after export has ended or been cancelled is ignored.
                    if (isExporting) {
                        Bundle bundle = msg.getData();
                        exportType = bundle.getInt("state");
                        int i = bundle.getInt("progress");
                        if (null != exportProgressBar
                                && null != exportPercentText) {
                            exportProgressBar.setProgress(i);
                            exportPercentText.setText(getResources().getString(
                                    R.string.export_output_title)
                                    + String.format("   %d/100", i));
                        }
                        // State 1 replaces the percentage text with the muxing tip.
                        if (1 == exportType) {
                            exportPercentText
                                    .setText(R.string.export_output_muxer_tip);
                        } else if (exportType == 0) {

                        }
                        // The notification is updated only when the render thread is enabled. The
                        // notifier is created once and reused.
                        if (FxConfig.useRenderThread) {
                            ExportNotifyBean bean = new ExportNotifyBean();
                            bean.title = getResources().getString(
                                    R.string.app_name);
                            bean.progress = i;
                            bean.speedStr = "";
                            bean.exportInfo = "";
                            if (1 == exportType) {
                                exportPercentText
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

                // Export stopped: flags are reset, the FxManager size goes back to the preview
                // size, and exportStopped routes case 23 to the cleanup branch.
                case 22: {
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
                            .setSize(
                                    EditAc.previewWidth, EditAc.previewHeight);
                    exportStopped = true;
                    uiHandler2.sendEmptyMessage(23);

                }
                break;

                // Common end-of-export cleanup runs first: the encoding flag, the stored state,
                // encoder buffers and the dialog. After that the stopped and completed paths
                // split.
                case 23: {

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

                    // The stopped path deletes the partial output and refreshes the preview
                    // through case 8. exportStopped is cleared so a later normal end goes to
                    // sharing.
                    if (exportStopped) {
                        curPlayTime = 0;
                        player.reset();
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

                    // Speed statistics are reported only when renderRate exceeds 5.0 and
                    // statistics are enabled.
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

                    // Completed export: the output path goes to ShareActivity with exporttype "3",
                    // then this activity finishes and releases the player.
                    Intent intent = new Intent();
                    intent.setClass(appContext, ShareActivity.class);
                    intent.putExtra("path", VideoCreator.outputFilePath);
                    intent.putExtra("exporttype", "3");
                    intent.putExtra("date", mediaDatabase);

                    intent.putExtra("tag", 1);
                    intent.putExtra("isDraft", true);
                    intent.putExtra("enableads", true);
                    intent.putExtra("export2share", true);
                    intent.putExtra("isClip1080p", clip1080p);

                    App.exportState = 0;
                    appContext.startActivity(intent);
                    ((Activity) appContext).finish();

                    if (true == FxConfig.useRenderThread) {
                        player.getView().setVisibility(
                                View.INVISIBLE);
                    }
                    player.release();

                    // Cleared after the intent has taken the path, so a later stop cannot delete
                    // this output.
                    VideoCreator.outputFilePath = null;
                }
                break;
                case 24: {
                    clipEditor
                            .prepareMediaDatabase(mediaDatabase);

                }
                break;
                // FX_STATE_PLAY_VIDEO_PREPARED
                case 25: {
                    if (!isMediaReady) {
                        Bundle bundle = msg.getData();
                        boolean restart = bundle.getBoolean("state");
                        // downY holds the curPlayTime that was last handled here. A repeat prepare
                        // at the same time with no drag and no restart flag is ignored.
                        if (isScrolling || downY != curPlayTime || restart) {

                            downY = curPlayTime;
                            final float curTime = player
                                    .getRenderTime();
                            int tmpClipIndex = clipEditor
                                    .getClipIndex(curTime);
                            ArrayList<ClipInfo> clips = clipEditor
                                    .getFxData().getClipList();
                            LogUtil.debug("ClearVideoPath",
                                    "EditAcStatesEntity.FX_STATE_PLAY_VIDEO_PREPARED tmp_cur_clip_index:"
                                            + tmpClipIndex);

                            if (null != clips && clips.size() != 0) {
                                ClipInfo cur1 = clips.get(tmpClipIndex);
                                if (cur1.type != ClipType.Image) {
                                    // Position inside the source file in seconds: timeline time
                                    // minus the clip's timeline start plus its trim start. For
                                    // example, 12.5 - 10.0 + 1.0 = 3.5 s.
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

                                    // A seek happens only for a trimmed clip or after a drag. An
                                    // untrimmed clip within 0.1 s of its local start plays from
                                    // where it is unless scrolling. isScrolling is cleared here,
                                    // so each drag triggers at most one seek through this path.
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
                                                                // The target is local_time in ms plus 10 ms. For
                                                                // example, local_time 2.25 s seeks to 2260.
                                                                player.seekVideo((int) (1000 * local_time) + 10);
                                                            }
                                                        }
                                                    }, 0);
                                        }

                                        isScrolling = false;
                                    }
                                    // Both runnables are posted with zero delay to the same
                                    // handler, so they run in queue order: the seek above always
                                    // runs before startVideo.
                                    uiHandler2.postDelayed(new Runnable() {

                                        @Override
                                        public void run() {
                                            if (player != null) {
                                                player.startVideo();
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
                    if (!isMediaReady) {
                        if (curClipIndex < 0) {
                            curClipIndex = clipEditor
                                    .getClipIndex(player
                                            .getRenderTime());
                        }

                        Bundle bundle = msg.getData();
                        int seek_complete = bundle
                                .getInt("cur_time_seek_complete");

                        ArrayList<ClipInfo> clips = clipEditor
                                .getFxData().getClipList();
                        if (null != clips && clips.size() != 0) {
                            // The stored index may be past the end after clips are removed, so it
                            // is recomputed from the render time.
                            if (curClipIndex >= clips.size()) {
                                curClipIndex = clipEditor
                                        .getClipIndex(player
                                                .getRenderTime());
                            }
                            ClipInfo cur1 = clips.get(curClipIndex);
                            float trim = cur1.trimStartTime;

                            float index_time = clipEditor
                                    .getClipBeginTime(curClipIndex);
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
                    String state = msg.getData().getString("state");
                    uiHandler2.sendEmptyMessage(8);
                    if (state.equals("play")) {
                        uiHandler2.post(new Runnable() {
                            @Override
                            public void run() {
                                player.setPlayMode(1);
                                player.setRenderTime(lastY);
                                player.play();
                                unbindServices();
                            }
                        });
                    } else if (state.equals("exit")) {
                        uiHandler2.post(new Runnable() {
                            @Override
                            public void run() {
                                player.resetVideoFilePath();
                                player.setPlayMode(-1);
                                player.setRenderTime(0.0F);
                            }
                        });
                    }
                }
                break;

                // FX_STATE_PLAY_VIDEO_TRIM_UPDATE_INFO
                case 29: {
                    Bundle bundle = msg.getData();
                    int trim_start_time = bundle
                            .getInt("trim_start_time");
                    int trim_end_time = bundle.getInt("trim_end_time");
                    int trim_select_thumb = bundle
                            .getInt("trim_select_thumb");

                    if (player != null && player.isPlaying()) {
                        player.pause();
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
                case 36:
                    refreshUi();
                    break;
                case 37:
                    switchTab(10);
                    break;
                case 39: {
                    // Runs only after a cancel. A non-negative arg1 is a time in ms, so 2500 sets
                    // 2.5 s, and a negative value returns to the current clip's begin time.
                    if (isCancelled) {
                        int curTime = msg.arg1;
                        if (curTime >= 0) {
                            player.setRenderTime((float) curTime / 1000);
                        } else {
                            player.setRenderTime(clipEditor.getClipBeginTime(curClipIndex));
                        }
                        isCancelled = false;
                    }
                    break;
                }
                case 40:
                    switchTab(12);
                    break;
                case 41:
                    LogUtil.debug("FX_STATE_PLAY_RESET_MEDIABASE", "FX_STATE_PLAY_SET_THEME_EFFECT");
                    uiHandler2.sendEmptyMessage(8);
                    break;
                case 43: {
                    // hasChanges guards the save against re-entry and is true only while the save
                    // runs.
                    if (!hasChanges) {
                        if (null != clipEditor) {
                            hasChanges = true;
                            clipEditor
                                    .saveMediaDatabase(mediaDatabase);

                            hasChanges = false;
                        }
                    }
                }
                break;
                case 44:
                    refreshClipView();
                    break;
                case 45:
                case 46: {
                    // clickLocked drops repeated requests until the current one finishes. For 46
                    // it is released on the worker thread after interpolation, and for 45 it is
                    // released by case 49.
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
                                    clipEditor.setInterpolation(mediaDatabase);
                                    clickLocked = false;
                                }
                            }).start();
                            break;
                        }
                        clipEditor.exitEditorMode(mediaDatabase);
                        Message message = new Message();
                        message.what = 49;
                        message.obj = 8;
                        uiHandler2.sendMessage(message);
                    }
                    break;

                }
                // obj 10 also dismisses the loading dialog; both 8 and 10 then autoplay and resync
                // the selection 200 ms later, as case 8 does.
                case 49: {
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
    boolean dataChanged = false;
    private boolean isInBackground = false;
    private boolean isAudioBound = false;
    private boolean replayCurrentClip = false;
    private int curTab = 0;

    private float pendingSeekSec = 0F;

    /**
     * On connect, the service gets the sound list and the player's render time in ms before it
     * starts, so music begins in sync with the preview.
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
                            .setCurrentTime((int) (player
                                    .getRenderTime() * 1000));
                }
                audioClipService.startPlay();
            }
        }
    };

    private ServiceConnection voiceConnection = new ServiceConnection() {
        public void onServiceDisconnected(ComponentName name) {
            voiceClipService = null;
        }

        public void onServiceConnected(ComponentName name, IBinder service) {
            voiceClipService = ((VoiceClipService.LocalBinder) service).getService();
            if (voiceClipService != null) {
                // The same f_music value is used for both channels.
                voiceClipService.setVolume(mediaDatabase.f_music, mediaDatabase.f_music);
                voiceClipService.setVoiceList(mediaDatabase.getVoiceList());
                if (player != null) {
                    voiceClipService
                            .setCurrentTime((int) (player
                                    .getRenderTime() * 1000));
                }
                voiceClipService.startPlay();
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

    private boolean isPrepared = false;
    private boolean isCancelled = false;

    private Dialog exportDialog = null;
    private SeekBar exportProgressBar = null;
    private TextView exportPercentText = null;
    private boolean exportStopped = false;
    boolean isExporting = false;

    /**
     * Material download updates keyed by msg.what. List rows are found through view tags built
     * from a prefix plus the material ID.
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
                        // Warns about storage when free external bytes are less than the remaining
                        // bytes (fileSize minus downloadLength). For example, 10 MB of 30 MB done
                        // needs 20 MB free. The network warning shows only when storage is enough.
                        if (MaterialDownloadUtils.getExternalAvailableBytes() < (totalBytes - downBytes)) {
                            ToastHelper.showToast(R.string.download_sd_full_fail, -1, 0);
                        } else if (!NetworkUtil.isConnected(appContext)) {
                            ToastHelper.showToast(R.string.network_bad, -1, 0);
                        }
                    }
                    break;
                }
                // Download finished: the row's progress bar and download icon are hidden.
                case 4: {
                    b = msg.getData();
                    subjectID = b.getInt("materialID");
                    if (themeAdapter != null) {
                        themeAdapter.notifyDataSetChanged();
                    }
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
                        // A progress of 0 changes nothing; otherwise the row shows its bar and
                        // percent and hides the download icon.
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

    public EditAc() {
    }

    /**
     * Event keys 6 to 9 rebuild the theme list; other keys are ignored.
     */
    private class StateListener implements MessageListener {

        @Override
        public void deliver(EventMessage msg) {
            switch (msg.getKey()) {
                case 6:
                case 7:
                case 8:
                case 9: {
                    refreshThemeList();
                    break;
                }
                default:
                    break;
            }
        }
    }

}
