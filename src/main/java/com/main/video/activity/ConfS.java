/*
 * Lets the user place, move, resize, rotate and time stickers over a preview of a video project,
 * then hands the edited project back to EditAc. onCreate reads the MediaDatabase and the play
 * position from the intent, sets aside any appended head or tail clip, and keeps a copy of the
 * sticker list so a cancel can restore it. On the first window focus, initRenderer builds the
 * RenderView and ClipManager, and restoreStickers rebuilds one FreePuzzleView token for each
 * stored FxStickerEntity. Gestures on the tokens, the timeline and the duration dialog write into
 * the focused sticker, and message 33 on PlayHandler pushes the database to the ClipManager so the
 * preview shows each change. finishWithResult puts the head and tail clips back and returns the
 * database to EditAc with result code 7.
 */
package com.main.video.activity;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.PixelFormat;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.main.video.App;
import com.main.video.ClipManager;
import com.main.video.ads.PingStartUtilAdStickerSelectSolo;
import com.main.video.common.BitmapSaver;
import com.main.video.common.EmptyChecker;
import com.main.video.common.UriHelper;
import com.main.video.effect.FileManager;
import com.main.video.effect.FxManager;
import com.main.video.emoji.EmojiPanel;
import com.main.video.event.EventBus;
import com.main.video.event.EventMessage;
import com.main.video.event.MessageListener;
import com.main.video.gifdecoder.GifView;
import com.main.video.gsonentity.Material;
import com.main.video.image.BitmapRotator;
import com.main.video.model.ClipInfo;
import com.main.video.service.AudioClipService;
import com.main.video.service.VoiceClipService;
import com.main.video.tool.FreePuzzleView;
import com.main.video.tool.LogUtil;
import com.main.video.tool.PopupTipsHelper;
import com.main.video.tool.PrefUtil;
import com.main.video.tool.DrawStickerTimelineView;
import com.main.video.tool.StickerTimelineView;
import com.main.video.tool.StickerToken;
import com.main.video.tool.ToastHelper;
import com.main.video.util.DialogUtil;
import com.main.video.util.FileUtil;
import com.main.video.util.SoundListUtil;
import com.videoshow.editor.videoslide.R;

import hl.productor.fxlib.ClipType;
import hl.productor.fxlib.FxConfig;
import hl.productor.fxlib.HLRenderThread;
import hl.productor.fxlib.MediaPin;
import hl.productor.render.RenderView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.melvetor.danmaku.helper.SystemUtility;
import org.dradelor.videoeditor.database.FxMoveDragEntity;
import org.dradelor.videoeditor.database.FxStickerEntity;
import org.dradelor.videoeditor.database.MediaClip;
import org.dradelor.videoeditor.database.MediaDatabase;
import org.dradelor.videoeditor.database.VideoEditData;

/**
 * Main-thread activity that is its own emoji-panel and timeline listener. Most shared state
 * (currentSticker, dragging, moveDragBuffer, renderer) is read and written both by these callbacks
 * and by PlayHandler, which runs on the same looper, so their order follows the message queue.
 */
public class ConfS extends BaseActivity implements EmojiPanel.EmojiEventListener,
        DrawStickerTimelineView.TimelineListener {

    private final String logTag = "ConfigStickerActivity";

    /**
     * Self reference used as the Context in anonymous listeners, service intents and dialogs.
     */
    private ConfS activity = null;

    private RenderView renderer;
    private ClipManager playbackManager;

    /**
     * Static, so they hold the values written by the most recent onCreate; screenWidth also sizes
     * the square preview container and the emoji popup.
     */
    private static int screenWidth;
    private static int screenHeight;
    /**
     * Size of the render area passed in by the caller. Both fall back to screenWidth, so a missing
     * extra gives a square area; stickers record these values as the view size they were edited
     * at.
     */
    private static int glWidth = 0;
    private static int glHeight = 0;

    private MediaDatabase mediaDatabase;

    private RelativeLayout backButton;
    private RelativeLayout nextButton;
    private TextView titleView;

    private PopupWindow popupWindow;
    private EmojiPanel emojiPanel;
    /**
     * Path of the camera capture file; createCameraOutput sets it to the fixed name temp.png in
     * tempDir, so each capture overwrites the last one.
     */
    private String tempPath;
    private File tempFile = null;
    private File stickerFile = null;
    /**
     * tempUri is the camera output that result case 21 sends to cropImage; outputUri is the last
     * output URI built by createCameraOutput or createCropOutput, and result case 20 needs it to
     * be set before it reads the crop.
     */
    private Uri tempUri = null;
    private Uri outputUri = null;

    /**
     * Both directories sit under the material directory from FileManager and are created on demand
     * by the two create…Output methods.
     */
    private String tempDir = FileManager.getMaterialDir() + File.separator + "Temp" + File.separator;
    private String userStickerDir = FileManager.getMaterialDir() + File.separator + "UserSticker" + File.separator;
    /**
     * Target of the last crop request, set in createCropOutput; result case 20 reads and rescales
     * this file, and the uncropped path in case 22 deletes it.
     */
    private String userStickerPath = "";

    private FrameLayout previewContainer;
    private Button previewButton;
    private TextView lengthView;
    private TextView seekView;
    private StickerTimelineView timelineView;
    private ImageButton addButton;
    private ImageButton deleteButton;
    private Handler handler;
    private FrameLayout commonContainer;
    private RelativeLayout glContainer;

    private AudioClipService audioService = null;
    private VoiceClipService voiceService = null;
    private FreePuzzleView freePuzzleView;
    private Button durationButton;

    /**
     * Project length in milliseconds, set by the runnable that initRenderer posts; syncPlaybackTo
     * does nothing while it is still 0.
     */
    private int totalMsec;
    /**
     * windowFocused gates the delayed tap tip in createStickerView; firstFocus makes renderer
     * setup in onWindowFocusChanged run once.
     */
    private boolean windowFocused = false;
    boolean firstFocus = true;
    private FxStickerEntity currentSticker;

    private MediaClip headClip;
    private MediaClip tailClip;

    public static boolean stickerEnabled = true;
    /**
     * Token chosen by a touch selection in onSelectionChanged; the thumb callbacks copy the
     * sticker's millisecond range into it while it is set.
     */
    private StickerToken currentToken;
    /**
     * Filled by the runnable posted from initRenderer, or on first use by addSticker and the add
     * button when it is still zero.
     */
    float totalDuration = 0F;
    /**
     * Delay before the tap tip is shown, read from an integer resource.
     */
    private int popupDelay = 0;
    /**
     * Captured in onMoveDragStart: where recording of the path begins, and the sticker's end
     * before it was stretched to the project end, which touch-up restores if the path ends sooner.
     */
    private float dragStartTime, originalEndTime;
    /**
     * needCenterInit asks the token points listener to move a new token once to the sticker's
     * stored position; stickerSelected records that a tap has already switched the focused
     * sticker.
     */
    private boolean needCenterInit, stickerSelected;

    /**
     * Position of the render view inside its parent, read after layout in initRenderer and passed
     * to mediaDatabase.addSticker; -1 until then.
     */
    float viewX = -1;
    float viewY = -1;
    /**
     * Play position in seconds and clip index handed over by the editor; onCreate may reset or
     * clamp them after trimming the clip list.
     */
    private float renderTime = 0F;
    private int clipIndex = 0;
    /**
     * The first call to findStickerAtTime takes a separate path and then clears this flag.
     */
    private boolean firstLookup = true;
    /**
     * Set by onPause when playback was running, so onResume restarts it.
     */
    boolean resumeNeeded = false;
    private boolean restarted;

    /**
     * Start and end of a new sticker's time range in seconds, computed from the play head just
     * before the sticker is created and read by createStickerView.
     */
    private float stickerStart = 0F;
    private float stickerEnd = 0F;
    private boolean stickerAdded = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The screen size must be known before initViews, which sizes the preview container and
        // the emoji popup from it.
        super.onCreate(savedInstanceState);
        activity = ConfS.this;
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        screenWidth = metrics.widthPixels;
        screenHeight = metrics.heightPixels;

        setContentView(R.layout.activity_conf_sticker);
        // Used to add, move and remove the floating preview tip in showPreviewTip, moveTipWindow
        // and dismissTip.
        this.windowManager = (WindowManager) this.
                getSystemService(Context.WINDOW_SERVICE);
        Intent intent = getIntent();
        // The project is required: its clip list is read on the next lines without a null check.
        mediaDatabase = (MediaDatabase) intent.getSerializableExtra("serializableImgData");
        // 实际编辑区的宽高
        glWidth = intent.getIntExtra("glWidthEditor", screenWidth);
        glHeight = intent.getIntExtra("glHeightEditor", screenWidth);
        // The editor's play position in seconds and its clip index; onWindowFocusChanged seeks the
        // renderer and timeline to them.
        renderTime = intent.getFloatExtra("editorRenderTime", 0.0f);
        clipIndex = intent.getIntExtra("editorClipIndex", 0);


        // An appended last clip is taken out while stickers are edited and kept in tailClip so
        // finishWithResult can add it back at the end; with no such clip tailClip is null and
        // nothing is added back.
        ArrayList<MediaClip> clips = mediaDatabase.getClipArray();
        tailClip = clips.get(clips.size() - 1);
        if (tailClip.isAppendClip) {
            clips.remove(clips.size() - 1);
        } else {
            tailClip = null;
        }
        // The same is done for an appended first clip, which finishWithResult reinserts at index
        // 0.
        headClip = clips.get(0);
        // 移除头部添加片段
        if (headClip.isAppendClip) {
            // Removing a head clip shifts every time, so the hand-off position restarts at 0, on
            // the first clip.
            clips.remove(0);
            renderTime = 0.0f;
            clipIndex = 0;
        } else {
            headClip = null;
        }
        // 检查越界
        if (clipIndex >= clips.size()) {
            clipIndex = clips.size() - 1;
            renderTime = (mediaDatabase.getTotalDuration() - 100) / 1000.0f;
        }
        LogUtil.info("Sticker", "onCreate editorRenderTime:"+renderTime+" | editorClipIndex:"+clipIndex);

        // run() is called directly, so the copy is made on this thread before initViews;
        // stickerList holds a copy of the stickers as they were on entry, which
        // finishWithResult(false) puts back.
        new Thread() {
            public void run() {
                stickerList = new ArrayList<FxStickerEntity>();
                if (null != mediaDatabase && null != mediaDatabase.getStickerList()) {
                    stickerList.addAll(SoundListUtil.copyList(mediaDatabase.getStickerList()));
                }
            };
        }.run();

        // Views must exist before registerEvents, since event keys 1 to 4 refresh the emoji panel
        // and key 5 starts an activity.
        initViews();
        registerEvents();

        popupDelay = getResources().getInteger(R.integer.popup_delay_time);
    }

    private void initViews() {
        // The preview container's height is set to the screen width, so the preview area is
        // square.
        previewContainer = (FrameLayout) findViewById(R.id.fl_preview_container_conf_sticker);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LayoutParams.FILL_PARENT, screenWidth);
        previewContainer.setLayoutParams(params);
        previewButton = (Button) findViewById(R.id.btn_preview_conf_sticker);
        lengthView = (TextView) findViewById(R.id.tv_length_conf_sticker);
        seekView = (TextView) findViewById(R.id.tv_seek_conf_sticker);
        timelineView = (StickerTimelineView) findViewById(R.id.timeline_view_conf_sticker);
        addButton = (ImageButton) findViewById(R.id.ib_add_sticker_conf_sticker);
        deleteButton = (ImageButton) findViewById(R.id.ib_del_sticker_conf_sticker);
        glContainer = (RelativeLayout) findViewById(R.id.rl_fx_openglview_conf_sticker);
        commonContainer = (FrameLayout) findViewById(R.id.fl_preview_container_common);

        OnClickHandler clickHandler = new OnClickHandler();
        backButton = (RelativeLayout) findViewById(R.id.rl_back);
        backButton.setOnClickListener(clickHandler);
        View backBtnImg = findViewById(R.id.iv_back_arrow);
        backBtnImg.setVisibility(View.VISIBLE);
        nextButton = (RelativeLayout) findViewById(R.id.rl_next);
        nextButton.setOnClickListener(clickHandler);
        View nextBtnImg = findViewById(R.id.iv_next_tick);
        nextBtnImg.setVisibility(View.VISIBLE);
        titleView = (TextView) findViewById(R.id.tv_title);
        titleView.setText(getResources().getText(R.string.editor_sticker));

        previewContainer.setOnClickListener(clickHandler);
        previewButton.setOnClickListener(clickHandler);
        deleteButton.setOnClickListener(clickHandler);
        addButton.setOnClickListener(clickHandler);
        // Add and delete stay disabled until playback is set up: updateDurationButton enables add
        // and the runnable posted by initRenderer enables delete.
        addButton.setEnabled(false);
        deleteButton.setEnabled(false);

        // Created here because initRenderer passes this handler to both RenderView and
        // ClipManager, which report playback through it.
        handler = new PlayHandler();
        timelineView.setOnTimelineListener(this);
        seekView.setText(""+ SystemUtility.getTimeMinSecFormt(0));

        freePuzzleView = (FreePuzzleView) findViewById(R.id.freepuzzleview_sticker);
        freePuzzleView
                .setOnCellListener(new FreePuzzleView.CellListener() {
                    @Override
                    public void onCellDataChanged(int mode, Matrix matrix, float translate_dx,
                                  float translate_dy, float scale_sx, float scale_sy,
                                  float rotate_degrees, float[] matrix_value, float centerX,
                                  float centerY, float rotationChange, double cosDegree, float rotateK,boolean bfirstMove) {
                        LogUtil.debug("Sticker", "freePuzzleView_sticker.OnCellDateListener mode:" + mode
                                + " translate_dx:" + translate_dx + " translate_dy:" + translate_dy
                                + " scale_sx:" + scale_sx + " scale_sy:" + scale_sy
                                + " rotate_degrees:" + rotate_degrees + " centerX:" + centerX
                                + " centerY:" + centerY + " rotationChange:" + rotationChange
                                + " cosDegree:" + cosDegree);
                        // With no focused sticker, the one under the play head (looked up 10 ms
                        // past it) is taken; if there is none, the gesture is dropped.
                        if (currentSticker == null) {
                            currentSticker = findStickerAtTime(renderer.getPlayTime() + 0.01f);
                            if (currentSticker == null) {
                                return;
                            }
                        }
                        if (renderer != null) {
                            // Mode 1 is a drag and mode 3 a scale or rotate; any other mode is
                            // ignored.
                            switch (mode) {
                                case 1: // drag
                                    // While recording (dragging is set by onMoveDragStart and
                                    // playback is running) each move appends a timed position
                                    // segment to moveDragBuffer instead of editing the stored
                                    // ones.
                                    if (dragging) {
                                        int count = moveDragBuffer.size();
                                        // The first segment spans from dragStartTime to the play
                                        // head: with dragStartTime 3.0 and play head 3.2 it covers
                                        // 3.0 to 3.2 at the new center.
                                        if (count == 0) {
                                            currentMoveDrag = new FxMoveDragEntity(dragStartTime,
                                                    renderer.getPlayTime(), centerX, centerY);
                                            moveDragBuffer.add(currentMoveDrag);
                                        } else {
                                            float currentTime = renderer.getPlayTime();
                                            if (currentTime > 0) {
                                                // Later segments chain on from the previous end:
                                                // previous end 3.2 and play head 3.35 give 3.2 to
                                                // 3.35. They are copied into the sticker's own list
                                                // only when that list already holds segments;
                                                // otherwise touch-up copies the whole buffer.
                                                currentMoveDrag = new FxMoveDragEntity(
                                                        moveDragBuffer.get(--count).endTime, currentTime,
                                                        centerX, centerY);
                                                moveDragBuffer.add(currentMoveDrag);
                                                if (currentSticker.moveDragList.size() > 0) {
                                                    currentSticker.moveDragList
                                                            .add(currentMoveDrag);
                                                }
                                            }
                                        }
                                    } else {
                                        // Not recording: the stored segment shown at the play head
                                        // takes the new center. Before the first start it is the
                                        // first segment, at or after the last end the last one,
                                        // and otherwise each segment whose start-to-end range
                                        // holds the play head; the loop stops at the first segment
                                        // that starts after it.
                                        int count = currentSticker.moveDragList.size();
                                        if (count > 0) {
                                            float currentPlayticker = renderer.getPlayTime();
                                            FxMoveDragEntity firstMoveDrag = currentSticker.moveDragList
                                                    .get(0);
                                            if (currentPlayticker <= firstMoveDrag.startTime) {
                                                firstMoveDrag.posX = centerX;
                                                firstMoveDrag.posY = centerY;
                                            } else {
                                                FxMoveDragEntity lastMoveDrag = currentSticker.moveDragList
                                                        .get(count - 1);
                                                if (currentPlayticker >= lastMoveDrag.endTime) {
                                                    lastMoveDrag.posX = centerX;
                                                    lastMoveDrag.posY = centerY;
                                                } else {
                                                    for (FxMoveDragEntity tmpMoveDrag : currentSticker.moveDragList) {
                                                        if (currentPlayticker >= tmpMoveDrag.startTime
                                                                && currentPlayticker < tmpMoveDrag.endTime) {
                                                            tmpMoveDrag.posX = centerX;
                                                            tmpMoveDrag.posY = centerY;
                                                        } else if (tmpMoveDrag.startTime > currentPlayticker) {
                                                            break;
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }
                                    // The base position and matrix follow the finger too, and
                                    // message 33 makes PlayHandler push the database to the
                                    // ClipManager so the preview redraws.
                                    currentSticker.stickerPosX = centerX;
                                    currentSticker.stickerPosY = centerY;
                                    matrix.getValues(currentSticker.matrix_value);
                                    Message message = new Message();
                                    message.what = 33;
                                    handler.sendMessage(message);
                                    break;
                                case 3: // scale and rotate
                                    // The size is the initial size times the gesture scale;
                                    // onCellTouchUp rebases the initial size, so scale is relative
                                    // to the gesture's start, e.g. init width 200 at scale 1.5
                                    // gives 300.
                                    currentSticker.stickerWidth = currentSticker.stickerInitWidth
                                            * scale_sx;
                                    currentSticker.stickerHeight = currentSticker.stickerInitHeight
                                            * scale_sy;
                                    // The current token's rotateInit is copied to the sticker so
                                    // restoreStickers can give it back to the rebuilt token.
                                    if (freePuzzleView.getTokenList() != null) {
                                        StickerToken currentStickerPuzzleToken = freePuzzleView
                                                .getTokenList().getCurrentToken();
                                        if (currentStickerPuzzleToken != null) {
                                            currentSticker.rotate_init = currentStickerPuzzleToken.rotateInit;
                                        }
                                    }

                                    if (mode == 3) {
                                        LogUtil.debug("Sticker", "rotationChange-1:" + rotationChange);
                                        // The reported rotation change is mapped into 0 to 360
                                        // with its direction reversed: -30 becomes 30 and 30
                                        // becomes 330.
                                        if (rotationChange < 0) {
                                            rotationChange = -rotationChange;
                                        } else {
                                            rotationChange = 360 - rotationChange;
                                        }
                                        LogUtil.debug("Sticker", "rotationChange-2:" + rotationChange);
                                        currentSticker.stickerRotation = rotationChange;
                                    }
                                    LogUtil.debug("Sticker",
                                            "freePuzzleView_sticker.OnCellDateListener oldRotation:"
                                                    + currentSticker.stickerInitRotation
                                                    + " curRot:" + currentSticker.stickerRotation
                                                    + " changeRot:" + rotate_degrees);
                                    // Matrix values are saved into the entity and the entity is
                                    // written back to the database before the preview refresh.
                                    matrix.getValues(currentSticker.matrix_value);
                                    mediaDatabase.updateStickerEntity(currentSticker);
                                    Message message2 = new Message();
                                    message2.what = 33;
                                    handler.sendMessage(message2);
                                    break;
                                default:
                                    break;
                            }
                        }
                    }

                    @Override
                    public void onCellTouchUp(int mode, Matrix matrix,float matrixValueX, float matrixValueY,
                                  float scale_sx, float centerX, float centerY, boolean increase,boolean closeTipFrame) {
                        if (currentSticker == null) {
                            currentSticker = findStickerAtTime(renderer.getPlayTime()+0.01f);
                            if (currentSticker == null) {
                                return;
                            }
                        }
                        // Every mode except scale/rotate (mode 3) ends either a path recording or
                        // a plain move here.
                        if (mode != 3) {
                            // Ending a recording: the drag state and the timeline's drag-select
                            // are cleared and playback is paused, so the play head marks where the
                            // path stops.
                            if (dragging) {
                                dragging = false;
                                timelineView.setIsDragSelect(false);	// 拖拽结束，禁止滑动事件转移
                                if (renderer.isPlaying()) {
                                    renderer.pausePlayer();
                                }
                                if (moveDragBuffer != null && moveDragBuffer.size() > 0) {
                                    float currentTime = renderer.getPlayTime();
                                    // A closing segment runs from the last buffered end to the
                                    // play head. If it would end less than 0.5 s after the
                                    // sticker's start it is stretched, e.g. start 4.0 and play
                                    // head 4.2 give an end of 4.5. With the play head at 0 the
                                    // last buffered segment is reused.
                                    if (currentTime > 0) {
                                        currentMoveDrag = new FxMoveDragEntity(0, currentTime,
                                                centerX, centerY);
                                        currentMoveDrag.startTime = moveDragBuffer
                                                .get(moveDragBuffer.size() - 1).endTime;
                                        if ((currentMoveDrag.endTime - currentSticker.startTime) < 0.5f) {
                                            currentMoveDrag.endTime = currentSticker.startTime + 0.5f;
                                        }
                                        moveDragBuffer.add(currentMoveDrag);
                                    } else {
                                        currentMoveDrag = moveDragBuffer.get(moveDragBuffer.size()
                                                - 1);
                                    }
                                    // The sticker ends at the later of the path's end and the end
                                    // it had before the drag: original 6.0 and path end 7.3 give
                                    // 7.3, path end 5.0 gives 6.0.
                                    if (currentMoveDrag.endTime >= originalEndTime) {
                                        currentSticker.endTime = currentMoveDrag.endTime;
                                    } else {
                                        currentSticker.endTime = originalEndTime;
                                    }
                                    currentSticker.gVideoEndTime = (int) (currentSticker.endTime * 1000);
                                    // If the sticker kept segments from before the drag (and got
                                    // live copies during it), only the closing segment is added;
                                    // otherwise the whole buffer becomes its path.
                                    if (currentSticker.moveDragList.size() > 0) {
                                        currentSticker.moveDragList.add(currentMoveDrag);
                                    } else {
                                        currentSticker.moveDragList.addAll(moveDragBuffer);
                                    }
                                } else {
                                    // No segment was recorded, so the end that onMoveDragStart
                                    // stretched to the project end is put back.
                                    currentSticker.endTime = originalEndTime;
                                    currentSticker.gVideoEndTime = (int) (currentSticker.endTime * 1000);
                                }
                                freePuzzleView.refreshTokens();
                                // Clearing the buffer ends the recording; a new one starts only in
                                // onMoveDragStart.
                                moveDragBuffer = null;
                                currentMoveDrag = null;
                                // After 100 ms the render and timeline are moved to 1 ms before
                                // the sticker's new end, so the sticker is still shown, and the
                                // token takes the new millisecond range.
                                handler.postDelayed(new Runnable() {

                                    @Override
                                    public void run() {
                                        float seekPosition = currentSticker.endTime - 0.001f;
                                        seekRender(seekPosition);
                                        timelineView.seekToTime((int) (seekPosition * 1000), false);
                                        int seekTime = (int) (seekPosition * 1000);
                                        seekView.setText("" + SystemUtility.getTimeMinSecFormt(seekTime));
                                        StickerToken curToken = freePuzzleView.getTokenList().getCurrentToken();
                                        if (curToken != null) {
                                            curToken.setTimeRange(currentSticker.gVideoStartTime,
                                                    currentSticker.gVideoEndTime);
                                        }
                                        refreshStickerPosition(false);
                                    }
                                }, 100);
                            } else {
                                // Plain move with no recording: the stored segment shown at the
                                // play head takes the new center, chosen by the same rule as
                                // during a drag.
                                int count = currentSticker.moveDragList.size();
                                if (count > 0) {
                                    float currentPlayticker = renderer.getPlayTime();
                                    FxMoveDragEntity firstMoveDrag = currentSticker.moveDragList
                                            .get(0);
                                    if (currentPlayticker <= firstMoveDrag.startTime) {
                                        firstMoveDrag.posX = centerX;
                                        firstMoveDrag.posY = centerY;
                                    } else {
                                        FxMoveDragEntity lastMoveDrag = currentSticker.moveDragList
                                                .get(count - 1);
                                        if (currentPlayticker >= lastMoveDrag.endTime) {
                                            lastMoveDrag.posX = centerX;
                                            lastMoveDrag.posY = centerY;
                                        } else {
                                            for (FxMoveDragEntity tmpMoveDrag : currentSticker.moveDragList) {
                                                if (currentPlayticker >= tmpMoveDrag.startTime
                                                        && currentPlayticker < tmpMoveDrag.endTime) {
                                                    tmpMoveDrag.posX = centerX;
                                                    tmpMoveDrag.posY = centerY;
                                                } else if (tmpMoveDrag.startTime > currentPlayticker) {
                                                    break;
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                            currentSticker.stickerPosX = centerX;
                            currentSticker.stickerPosY = centerY;
                            matrix.getValues(currentSticker.matrix_value);
                            mediaDatabase.updateStickerEntity(currentSticker);
                            // The preview is refreshed here only when the view reports no
                            // increase.
                            if (!increase) {
                                Message message = new Message();
                                message.what = 33;
                                handler.sendMessage(message);
                            }

                        }
                        // The current size and rotation become the new starting point, so the next
                        // scale gesture multiplies from them.
                        currentSticker.stickerInitWidth = currentSticker.stickerWidth;
                        currentSticker.stickerInitHeight = currentSticker.stickerHeight;
                        currentSticker.stickerInitRotation = currentSticker.stickerRotation;

                    }

                    @Override
                    public void onTouchUp() {
                    }

                    @Override
                    public void onTouchDown() {
                    }

                    @Override
                    public void onCellClick(float centerX, float centerY) {
                        // A tap with a focused sticker looks for a token of type 1 under the
                        // finger that is live at the play time in milliseconds.
                        if ((currentSticker != null) && (renderer != null)
                                && (freePuzzleView.getTokenList() != null)) {
                            float currentTime = renderer.getPlayTime();
                            // touching a token moves the focus to it
                            StickerToken checkedToken = freePuzzleView
                                    .getTokenList().findTokenAtPoint(
                                            1,
                                            currentSticker.id,
                                            (int) (currentTime * 1000), centerX,
                                            centerY);
                            // Only a tap on a different token switches focus; its entity is
                            // fetched from the timeline and its token is selected.
                            if ((checkedToken != null)
                                    && (currentSticker.id != checkedToken.tokenId)) {
                                currentSticker = timelineView
                                        .getStickerById(checkedToken.tokenId);
                                if (currentSticker != null) {
                                    timelineView
                                            .setCurStickerEntity(currentSticker);
                                    freePuzzleView
                                            .getTokenList()
                                            .selectToken(
                                                    1,
                                                    currentSticker.id);
                                    // If the sticker was last laid out for another view size, the
                                    // first refresh rescales it and records the current size, so
                                    // the refresh that follows only realigns position.
                                    if ((stickerSelected == false)
                                            && ((currentSticker.stickerModifyViewWidth != glWidth)
                                            || currentSticker.stickerModifyViewHeight != glHeight)) {
                                        refreshStickerPosition(false);
                                    }
                                    refreshStickerPosition(false);
                                    stickerSelected = true;
                                    freePuzzleView.setIsDrawShow(true);
                                    mediaDatabase
                                            .updateStickerSort(currentSticker);
                                }
                            }
                        }

                    }

                    @Override
                    public void onMoveDragStart(boolean down) {
                        // Starts recording a motion path only on finger down, with a focused
                        // sticker and playback set up.
                        if (down && (currentSticker != null && renderer != null && playbackManager != null)) {
                            moveDragBuffer = new ArrayList<FxMoveDragEntity>();
                            dragStartTime = renderer.getPlayTime();
                            originalEndTime = currentSticker.endTime;
                            // Segments that start at or before the play head are kept, and the
                            // loop stops at the first one that starts later; e.g. [1,2], [2,3],
                            // [3,4] with play head 2.5 keep the first two, and recording resumes
                            // from 3.
                            if (currentSticker.moveDragList.size() > 0) {
                                List<FxMoveDragEntity> tmpList = new ArrayList<FxMoveDragEntity>();
                                for (FxMoveDragEntity tmpMoveDrag : currentSticker.moveDragList) {
                                    if (tmpMoveDrag.startTime <= dragStartTime) {
                                        tmpList.add(tmpMoveDrag);
                                    } else if (tmpMoveDrag.endTime > dragStartTime) {
                                        break;
                                    }
                                }
                                if (tmpList.size() > 0) {
                                    dragStartTime = tmpList.get(
                                            tmpList.size() - 1).endTime;
                                } else if (freePuzzleView.getTokenList() != null &&
                                        freePuzzleView.getTokenList().getCurrentToken() != null) {
                                    // With no segment kept, the base position is taken from the
                                    // current token's center.
                                    PointF center = freePuzzleView.getTokenList().getCurrentToken()
                                            .getCenter();
                                    currentSticker.stickerPosX = center.x;
                                    currentSticker.stickerPosY = center.y;
                                }
                                currentSticker.moveDragList = tmpList;
                            }
                            // The sticker is stretched to just before the project end so it stays
                            // visible while the path is recorded; touch-up or end of playback sets
                            // the real end.
                            float currentplayTime = playbackManager.getMediaDatabase().getTotalDuration();
                            currentSticker.endTime = (currentplayTime - .01f);

                            Message message = new Message();
                            message.what = 33;
                            handler.sendMessage(message);
                            // Playback is started if needed, since segments are timed by the
                            // advancing play head.
                            if (!renderer.isPlaying()) {
                                renderer.play();
                            }
                            dragging = true;
                        }
                    }

                    @Override
                    public void onDragSelect(boolean selected) {
                        // Passes the drag-select state to the timeline, which onCellTouchUp clears
                        // when a recording ends.
                        timelineView.setIsDragSelect(selected);
                        if (selected) {
                            com.umeng.a.c.a(activity, "CLICK_TOUCH_EVENT_STICKER_DRAG_POINT");
                        }
                    }
                });
        durationButton = (Button) findViewById(R.id.bt_duration_selection);
        durationButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDurationDialog();
            }

        });
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Playback running at pause is stopped together with its audio and flagged so onResume
        // restarts it.
        windowFocused = false;
        com.umeng.a.c.a(this);
        if (renderer != null && renderer.isPlaying()) {
            resumeNeeded = true;
            renderer.pausePlayer();
            renderer.pauseVideo();
            pauseServices();
        } else {
            resumeNeeded = false;
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        restarted = true;
    }

    @Override
    public void onResume() {
        super.onResume();
        com.umeng.a.c.b(this);
        // The renderer is told it is in the foreground again; onStop sets the opposite.
        if (null != renderer) {
            renderer.setBackgroundPlaying(true);
        }
        if (resumeNeeded) {
            resumeNeeded = false;
            // Restart is delayed 800 ms, after which video, music and voice resume together and
            // the preview button is hidden.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    renderer.play();
                    startClipServices();
                    previewButton.setVisibility(View.GONE);
                }
            }, 800);
        }
    }

    private synchronized void startClipServices() {
        // Each service plays at once if it is bound; otherwise it is bound and its
        // onServiceConnected starts playback.
        if (audioService != null) {
            audioService.play();
        } else {
            bindAudioService();
        }
        if (voiceService != null) {
            voiceService.play();
        } else {
            bindVoiceService();
        }
    }

    private void resumePlaybackAt(final float f) {
        if ((renderer != null) && (playbackManager != null)) {
            // The clip is chosen from f, but the source offset uses the renderer's current play
            // time.
            int index = playbackManager.getClipIndex(f);
            ArrayList<ClipInfo> fxVideoEntityList = playbackManager.getMediaDatabase()
                    .getClipList();
            if (fxVideoEntityList != null) {
                LogUtil.debug("ClearVideoPath", "EditAcStatesEntity.FX_STATE_PLAY_VIDEO_PREPARED tmp_cur_clip_index:" + index);
                ClipInfo curClip = fxVideoEntityList.get(index);
                // Image clips need no decoder seek, so only other clip types are handled.
                if (curClip.type != ClipType.Image) {
                    // Offset into the source file: play time minus the clip's timeline start plus
                    // its trim start. Play 12.0, clip start 10.0 and trim 1.5 give 3.5 s, sought
                    // as 3510 ms.
                    final float offset = (renderer.getPlayTime() - curClip.gVideoClipStartTime)
                            + curClip.trimStartTime;


                    LogUtil.debug("ConfigStickerActivity", "prepared===" + renderer.getPlayTime() + "===" + curClip.gVideoClipStartTime
                            + "===" + curClip.trimStartTime);
                    // Offsets of 0.1 s or less skip the seek; the resume below runs in either
                    // case, after the seek because both are posted in order.
                    if (offset > .1) {
                        handler.postDelayed(new Runnable() {
                            public void run() {
                                LogUtil.debug("Seek", "seekVideo EditAc.EditAcStatesEntity.FX_STATE_PLAY_VIDEO_PREPARED 2: ~");
                                renderer.seekVideo((int) (offset * 1000) + 10);
                            }
                        }, 0);
                    }
                    handler.postDelayed(new Runnable() {

                        public void run() {
                            if (renderer != null) {
                                renderer.resumeVideo();
                            }
                        }
                    }, 0);
                }
            }
        }
    }


    @Override
    public void onTimeChanged(int timelineTime) {
        // Timeline units are converted to milliseconds before they are shown and sought.
        int calculateTime = timelineView.timelineToMsec((float)timelineTime);
        LogUtil.debug("ConfigStickerActivity", "================>"+calculateTime);
        seekView.setText(""+SystemUtility.getTimeMinSecFormt(calculateTime));

        // Seek-moving stays on until onSelectionChanged clears it 200 ms after the finger lifts.
        renderer.setSeekMoving(true);
        syncPlaybackTo(calculateTime);

        if (renderer.getRotation() != -1) {
            renderer.setRotation(-1);
        }
    }

    @Override
    public void onTimelineAttached(DrawStickerTimelineView timelineView) {
        // interrupt playback
        if (renderer != null && renderer.isPlaying()) {
            // Music and voice are paused with the video, and the preview button and token layer
            // come back for editing.
            renderer.pausePlayer();
            if (voiceService != null) {
                voiceService.pause();
            }
            if (audioService != null) {
                audioService.pause();
            }
            previewButton.setVisibility(View.VISIBLE);
            freePuzzleView.setVisibility(View.VISIBLE);
        }
        // Token frames stay hidden while the timeline is touched; onSelectionChanged shows the
        // chosen one again.
        if (freePuzzleView != null) {
            freePuzzleView.setIsDrawShowAll(false);
        }

        // The duration button comes back through updateDurationButton once a selection is made.
        durationButton.setVisibility(View.GONE);
    }

    /**
     * 重写 onTouchTimelineUp 方法
     * @param currentTouchPoint
     * @param playTime
     */

    @Override
    public void onSelectionChanged(boolean currentTouchPoint, float playTime) {
        LogUtil.debug("xxw2", "onTouchTimelineUp:" + currentTouchPoint);

        if (renderer != null) {

            // Without a touch point the sticker under the play head is taken as it is, with no
            // seek and no token.
            if (!currentTouchPoint) {
                currentToken = null;
                float currentTime = renderer.getPlayTime();
                currentSticker = timelineView.findStickerAtSeconds(currentTime);

            } else {

                // With a touch point the sticker at the touched time is chosen, and its
                // second-based range is reset from the millisecond range the timeline owns.
                currentSticker = findStickerAtTime(playTime);
                if (currentSticker != null) {
                    // make the start and end points correspond to the token
                    currentSticker.startTime = currentSticker.gVideoStartTime / 1000F;
                    currentSticker.endTime = currentSticker.gVideoEndTime / 1000F;
                    float seekTimeF;
                    // The play head jumps to the nearer end, just inside it: for a sticker from
                    // 4.0 to 8.0 a touch at 7.0 seeks to 7.999 and one at 5.0 seeks to 4.001.
                    if (playTime >= (currentSticker.startTime + currentSticker.endTime) / 2) {
                        seekTimeF = currentSticker.endTime - 0.001f;
                    } else {
                        seekTimeF = currentSticker.startTime + 0.001f;
                    }
                    seekRender(seekTimeF);
                    timelineView.seekToTime((int) (seekTimeF * 1000), false);
                    int seekTime = (int) (seekTimeF * 1000);
                    seekView.setText(""+SystemUtility.getTimeMinSecFormt(seekTime));
                    currentToken = freePuzzleView.getTokenList().findTokenAtTime(1, (int) (playTime * 1000));
                }

            }

            // The chosen sticker's token is selected and moved to its position at the new time,
            // and the preview is refreshed.
            if (currentSticker != null) {
                freePuzzleView.getTokenList().selectToken(1,
                        currentSticker.id);
                refreshStickerPosition(false);
                freePuzzleView.setIsDrawShow(true);
                Message message = new Message();
                message.what = 33;
                handler.sendMessage(message);
                mediaDatabase.updateStickerSort(currentSticker);
            }
            updateDurationButton(currentSticker);
            // Ends the seek-moving state begun in onTimeChanged, 200 ms after selection.
            handler.postDelayed(new Runnable() {

                @Override
                public void run() {
                    renderer.setSeekMoving(false);
                }
            }, 200);
        }
    }

    /**
     * Copy of the stickers taken in onCreate; finishWithResult(false) puts it back into the
     * project.
     */
    private ArrayList<FxStickerEntity> stickerList;
    private FxStickerEntity findStickerAtTime(float f) {
        Log.i(logTag, "====>findStickerEntityForRenderTime");
        FxStickerEntity selected = null;
        // The first lookup ignores f and takes the timeline's current sticker. If the hand-off
        // time equals that sticker's end, the time moves 1 ms forward (or back at the project
        // end), e.g. 5.0 becomes 5.001 and the sticker is looked up again including its edges.
        if (firstLookup) {
            firstLookup = false;
            selected = timelineView.selectCurrentSticker(true);
            if ((selected != null) && (renderTime == selected.endTime)) {
                if (renderTime < totalDuration) {
                    renderTime += 0.001f;
                    renderer.setPlayTime(renderTime);
                    Log.i(logTag, "editorRenderTime=" + renderTime);
                    selected = timelineView
                            .findStickerAtTimeInclusive((int) (renderTime * 1000));
                } else {
                    renderTime -= 0.001f;
                    Log.i(logTag, "editorRenderTime=" + renderTime);
                    renderer.setPlayTime(renderTime);
                }
            }
        } else {
            // Later lookups ask the timeline for the sticker at f in milliseconds.
            selected = timelineView.findStickerAtTime((int) (f * 1000));
        }
        return selected;
    }

    /**
     * 贴纸的 trimming
     * @param type
     * @param sticker
     */
    @Override
    public void onStickerChanged(int type, FxStickerEntity sticker) {
        float f;
        // Type 0 is the start thumb and any other type the end thumb. Each updates the token
        // range, shows the thumb time and seeks the render there.
        if (type == 0) {
            if (currentToken != null) {
                currentToken.setTimeRange(sticker.gVideoStartTime,
                        sticker.gVideoEndTime);
            }
            seekView.setText("" + SystemUtility.getTimeMinSecFormt(sticker.gVideoStartTime));
            f = sticker.gVideoStartTime / 1000F;
            // The entity's second-based start is set one second before the thumb (end thumb: one
            // second after), while the millisecond fields keep the thumb time; onStickerDragEnd
            // and onSelectionChanged copy the millisecond values back.
            sticker.startTime = f - 1;
        } else {
            if (currentToken != null) {
                currentToken.setTimeRange(sticker.gVideoStartTime,
                        sticker.gVideoEndTime);
            }
            seekView.setText(""+SystemUtility.getTimeMinSecFormt(sticker.gVideoEndTime));
            f = sticker.gVideoEndTime / 1000F;
            sticker.endTime = f + 1;
        }
        handler.sendEmptyMessage(33);
        seekRender(f);
    }

    @Override
    public void onStickerSelected(FxStickerEntity sticker) {
    }

    /**
     * 重写 onMovingStickerTime
     * @param type
     * @param sticker
     */
    @Override
    public void onStickerDragEnd(int type, FxStickerEntity sticker) {
        // The local renderTime hides the field of the same name; it first holds a clip index from
        // seekRender and then a time in milliseconds.
        int renderTime;
        float actualStickerTime;
        if (type == 0) {
            // seekRender returns the clip index at the new start, which selects the clip checked
            // below.
            renderTime = seekRender(sticker.gVideoStartTime / 1000F);
            ClipInfo curClip = playbackManager.getClip(renderTime);
            if (curClip != null && curClip.type == ClipType.Video){
                // For a video clip the start becomes the decoder's real position on the timeline,
                // which may differ from the requested time.
                int curPlayingTime = MediaPin.getVideoPosition();
                LogUtil.debug("Sticker", "ConfigStickerActivity onTouchThumbUp curPlayingTime:"+
                        curPlayingTime+" render_time:"+renderer.getPlayTime()*1000F);
                // The clip's timeline start less its trim, in ms: clip start 5.4 s with trim
                // 1.0 s gives 4400. The decoder's own play position in ms is then added to it.
                renderTime = (int)((curClip.gVideoClipStartTime - curClip.trimStartTime)*1000);
                renderTime = renderTime + curPlayingTime;
                LogUtil.debug("Sticker", "ConfigStickerActivity onTouchThumbUp render_time:"+renderTime);
                // The start is kept at least 500 ms before the end, and values of 20 ms or less
                // snap to 0: end 8000 with a computed 7700 gives 7500.
                if (renderTime > sticker.gVideoEndTime - 500) {
                    renderTime = sticker.gVideoEndTime - 500;
                }
                if (renderTime <= 20) {
                    renderTime = 0;
                }
                seekRender(renderTime/1000F);
                sticker.gVideoStartTime = renderTime;
            }
            if (currentToken != null) {
                currentToken.setTimeRange(sticker.gVideoStartTime,
                        sticker.gVideoEndTime);
            }
            sticker.startTime = sticker.gVideoStartTime / 1000F;
            freePuzzleView.getTokenList().selectToken(1, sticker.id);

            actualStickerTime = sticker.startTime;
        } else {
            // A sticker with a motion path is capped 100 units short of the project end as
            // computed here from getTotalDuration() × 1000.
            if (sticker.moveDragList.size() > 0) {
                if (playbackManager != null) {
                    if (sticker.gVideoEndTime >= (float)playbackManager.getMediaDatabase().getTotalDuration()*1000f-100f) {
                        sticker.gVideoEndTime = (int)((float)playbackManager.getMediaDatabase().getTotalDuration()*1000f-100f);
                    }
                }
            }
            if (currentToken != null) {
                currentToken.setTimeRange(sticker.gVideoStartTime,
                        sticker.gVideoEndTime);
            }
            sticker.endTime = sticker.gVideoEndTime / 1000F;
            freePuzzleView.getTokenList().selectToken(1,
                    sticker.id);

            // The render is sought 1 ms before the end so the sticker is still visible at the play
            // head.
            actualStickerTime = sticker.endTime - 0.001f;
            seekRender(actualStickerTime);
        }
        timelineView.seekToTime((int) (actualStickerTime * 1000), false);
        int renderTime1 = ((int) (actualStickerTime * 1000));
        seekView.setText(""+SystemUtility.getTimeMinSecFormt(renderTime1));

        updateDurationButton(sticker);
        // This local token hides the field; it is the token currently selected in the puzzle view,
        // and the delayed check below uses it.
        StickerToken currentToken = freePuzzleView.getTokenList().getCurrentToken();
        if (currentToken != null) {
            currentToken.setTimeRange(sticker.gVideoStartTime, sticker.gVideoEndTime);
        }
        if (sticker.moveDragList.size() > 0) {
            refreshStickerPosition(false);
        }
        // After 50 ms the token frame is drawn only while the play head is inside its [startMsec,
        // endMsec) range.
        handler.postDelayed(new Runnable() {

            @Override
            public void run() {
                if (renderer != null && currentToken != null) {
                    int currentTime = (int)(renderer.getPlayTime() * 1000);
                    if (currentTime >= currentToken.startMsec
                            && currentTime < currentToken.endMsec) {
                        freePuzzleView.setIsDrawShow(true);
                    } else {
                        freePuzzleView.setIsDrawShow(false);
                    }
                }
            }
        }, 50);
        Message message = new Message();
        message.what = 33;
        handler.sendMessage(message);
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean ret = false;
        // Back acts as cancel: the sticker snapshot is restored and the clips are returned.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finishWithResult(false);
            ret = true;
        } else {
            ret = super.onKeyDown(keyCode, event);
        }
        return ret;
    }


    private ServiceConnection audioConnection = new ServiceConnection() {
        @Override
        public void onServiceDisconnected(ComponentName arg0) {
            audioService = null;
        }

        @Override
        public void onServiceConnected(ComponentName arg0, IBinder service) {
            // On connection the music service takes the project volume and sound list, seeks to
            // the play head with the current play state, then plays.
            AudioClipService.AudioBinder audioBinder = (AudioClipService.AudioBinder) service;
            audioService = audioBinder.getService();
            if (audioService != null) {
                audioService.setVolume(mediaDatabase.f_music, mediaDatabase.f_music);
                audioService.setSoundList(mediaDatabase.getSoundList());
                audioService.seekTo((int) (renderer.getPlayTime() * 1000), renderer.isPlaying());
                audioService.play();
            }
        }
    };

    private ServiceConnection voiceConnection = new ServiceConnection() {
        @Override
        public void onServiceDisconnected(ComponentName arg0) {
            voiceService = null;
        }

        @Override
        public void onServiceConnected(ComponentName arg0, IBinder service) {
            // Voice clips follow the same sequence with the voice list.
            VoiceClipService.LocalBinder localBinder = (VoiceClipService.LocalBinder) service;
            voiceService = localBinder.getService();
            if (voiceService != null) {
                voiceService.setVolume(mediaDatabase.f_music, mediaDatabase.f_music);
                voiceService.setVoiceList(mediaDatabase.getVoiceList());
                voiceService.seekTo((int) (renderer.getPlayTime() * 1000), renderer.isPlaying());
                voiceService.play();
            }
        }
    };

    /**
     * Floating preview shown on long press; tipView is non-null only while it is on screen, and
     * onEmojiClick ignores taps during that time.
     */
    private WindowManager windowManager;
    private WindowManager.LayoutParams tipParams;
    private View tipView;
    /**
     * Open GIF stream for the tip; dismissTip closes it.
     */
    private InputStream gifStream = null;

    private void showEmojiPopup(View v) {
        // The popup is built once and reused until dismissed. Dismissing releases the panel and
        // clears popupWindow, so the next open builds a new one.
        if (popupWindow == null) {
            LayoutInflater inflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            RelativeLayout contentView = (RelativeLayout) inflater
                    .inflate(R.layout.layout_sticker_popupwindow, null);

            PingStartUtilAdStickerSelectSolo.initSoloTitleList();

            emojiPanel = new EmojiPanel(this);
            contentView.addView(emojiPanel);
            emojiPanel.setEventListener(this);
            emojiPanel.setScreenWidth(screenWidth);
            // Popup height is three fifths of the screen width plus the tab strip, e.g. 1080 gives
            // 648 plus the tab height; onEmojiLongClick uses the same figure.
            int h = screenWidth * 3 / 5 + this.getResources().getDimensionPixelSize(R.dimen.emoji_tab_height);
            popupWindow = new PopupWindow(contentView, LayoutParams.FILL_PARENT, h);
            popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

                @Override
                public void onDismiss() {
                    if (emojiPanel != null) {
                        emojiPanel.release();
                    }
                    popupWindow = null;
                }
            });
        }
        popupWindow.setAnimationStyle(R.style.sticker_popup_animation);
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        // A background drawable is set together with outside-touchable, so touches outside the
        // popup can close it.
        ColorDrawable cd = new ColorDrawable(0);
        popupWindow.setBackgroundDrawable(cd);
        popupWindow.showAtLocation(v, Gravity.BOTTOM, 0, 0);
    }

    private void showPreviewTip(Map<String, Object> data, int x, int y) {
        // Display type: 0 is a drawable resource named "emoji" plus the path, 1 a bitmap file and
        // 2 an animated GIF stream. Any earlier tip is removed first.
        int type = 1;
        dismissTip();
        tipParams = new WindowManager.LayoutParams();
        tipParams.gravity = Gravity.TOP | Gravity.LEFT;
        tipParams.x = x;
        tipParams.y = y;
        int w = getResources().getDimensionPixelSize(R.dimen.pop_sticker_sizew);
        int h = getResources().getDimensionPixelSize(R.dimen.pop_sticker_sizeh);
        tipParams.width = w;
        tipParams.height = h;
        // The tip window takes neither touches nor focus, so the finger keeps driving the panel
        // under it.
        tipParams.flags = WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
                | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
                | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
                | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        tipParams.format = PixelFormat.TRANSLUCENT;
        tipParams.windowAnimations = 0;

        LayoutInflater inflater = LayoutInflater.from(ConfS.this);
        tipView = inflater.inflate(R.layout.popup_sticker_tips,
                null);
        ImageView emojiIv = (ImageView) tipView.findViewById(R.id.popup_sticker_view);
        GifView gifView = (GifView) tipView.findViewById(R.id.popup_sticker_gif_view);
        int size = getResources().getDimensionPixelSize(R.dimen.pop_sticker_size);
        gifView.setShowDimension(size, size);
        gifView.setGifImageType(GifView.GifImageType.COVER);

        int itemType = (Integer) data.get("type");
        String path = (String) data.get("emoji");

        try {
            // Item type 0 and unknown types use a resource; type 1 is a file, shown as GIF when it
            // ends in ".gif" and as a bitmap otherwise; type 2 with a "t0" prefix is a resource
            // named after the prefix, and otherwise a file as in type 1.
            if (itemType == 0) {
                type = 0;
            } else if (itemType == 1) {
                String suffix = path.substring(path.lastIndexOf(".") + 1);
                if ("gif".equalsIgnoreCase(suffix)) {
                    gifStream = new FileInputStream(path);
                    type = 2;
                }
            } else if (itemType == 2) {
                String flag = path.substring(0, 2);
                if ("t0".equals(flag)) {
                    path = path.substring(2);
                    type = 0;
                } else {
                    String suffix = path.substring(path.lastIndexOf(".") + 1);
                    if ("gif".equalsIgnoreCase(suffix)) {
                        gifStream = new FileInputStream(path);
                        type = 2;
                    }
                }
            } else {
                type = 0;
            }

            if (type < 2) {
                emojiIv.setVisibility(View.VISIBLE);
                gifView.setVisibility(View.GONE);
                if (type == 0) {
                    emojiIv.setImageResource(getDrawableId("emoji" + path));
                } else {
                    emojiIv.setImageBitmap(BitmapFactory.decodeFile(path));
                }
            }

            else {
                emojiIv.setVisibility(View.GONE);
                gifView.setVisibility(View.VISIBLE);
                // A GIF stream is opened here when it was not opened while choosing the type.
                if (gifStream == null) {
                    gifStream = new FileInputStream(path);
                }
                gifView.setGifImage(gifStream);
            }
        } catch (Resources.NotFoundException e1) {
            e1.printStackTrace();
        } catch (FileNotFoundException e1) {
            e1.printStackTrace();
        }

        // The window is added even when loading failed, so dismissTip still has a view to remove.
        windowManager.addView(tipView, tipParams);
    }

    private int getDrawableId(String key) {
        // Looks up a drawable by name in this package; getIdentifier returns 0 when there is none.
        return getResources().getIdentifier(key, "drawable", getApplicationContext().getPackageName());
    }

    private void dismissTip() {
        // Removes the overlay and closes the GIF stream; called before each new tip and on finger
        // up or cancel.
        if (tipView != null) {
            windowManager.removeView(tipView);
            tipView = null;
        }
        if (gifStream != null) {
            try {
                gifStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    private void moveTipWindow(int dx, int dy) {
        if (tipView != null) {
            // Moves the tip by the finger's delta in screen pixels.
            tipParams.alpha = 1.0f;
            tipParams.x += dx;
            tipParams.y += dy;
            windowManager.updateViewLayout(tipView, tipParams);
        }
    }

    @Override
    public void onOptionClick(Boolean status, int type, int position) {
        // Type 1 opens the camera, 2 the image picker and 3 the GIF picker, all answered in
        // onActivityResult; type 4 only sets RenderView.captureRequested and shows a loading
        // toast.
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
        if (status) {
            if (type == 1) {
                launchCamera();
                com.umeng.a.c.a(activity, "STICKER_CLICK_TAKE_PICTURE");
            } else if (type == 2) {
                pickImage();
                com.umeng.a.c.a(activity, "STICKER_CLICK_SELECT_PICTURE");
            } else if (type == 3) {
                pickGif();
                com.umeng.a.c.a(activity, "STICKER_CLICK_SELECT_GIF");
            } else if (type == 4) {
                com.umeng.a.c.a(activity, "STICKER_CLICK_DRAW_PICTURE");
                RenderView.captureRequested = true;
                ToastHelper.showToast(getResources().getString(R.string.loading));
            }
        }
    }

    private int touchX = 0;
    private int touchY = 0;

    @Override
    public void onEmojiTouch(View v, MotionEvent mEvent) {
        switch (mEvent.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Raw screen coordinates are kept because the tip window is placed in screen
                // space; each move shifts it by the change since the last event.
                touchX = (int) mEvent.getRawX();
                touchY = (int) mEvent.getRawY();
                break;

            case MotionEvent.ACTION_CANCEL:
                Log.i(logTag, "ACTION_CANCEL");
                dismissTip();
                break;

            case MotionEvent.ACTION_MOVE:
                int curX = (int) mEvent.getRawX();
                int curY = (int) mEvent.getRawY();

                moveTipWindow(curX - touchX, curY - touchY);

                touchX = curX;
                touchY = curY;

                break;

            case MotionEvent.ACTION_UP:
                Log.i(logTag, "ACTION_UP");
                dismissTip();

                break;

            default:
                break;
        }

    }

    private void addSticker(final int stickerType, final String stickerTag, final String imagePath, final int backGroudWidth) {
        if (renderer == null || mediaDatabase == null) {
            return;
        }

        // A new sticker starts at the play head and lasts 2 s, cut at the project end; a project
        // of 2 or less gets the whole length as end.
        stickerStart = this.renderer.getPlayTime();

        if (totalDuration == 0F) {
            totalDuration = mediaDatabase.getTotalDuration() / 1000f;
        }
        if (totalDuration <= 2F) {
            stickerEnd = totalDuration;
        } else {
            stickerEnd = stickerStart + 2F;
            if (stickerEnd > totalDuration) {
                stickerEnd = totalDuration;
            }
        }
        LogUtil.debug("FreeCell", " stickerStartTime=" + stickerStart + " | stickerEndTime=" + stickerEnd);

        // Ranges under 0.5 s are refused: total 10 with play head 9.7 gives 9.7 to 10, so nothing
        // is added; play head 3 gives 3 to 5.
        if (stickerEnd - stickerStart < 0.5f) {
            ToastHelper.showToast(R.string.timeline_not_space);
            com.umeng.a.c.a(ConfS.this, "CONFIG_STICKER_NO_SPACE_NEW_1",
                    "stickerStartTime:" + stickerStart + " stickerEndTime:" + stickerEnd + " " +
                            "totalDuration:" + totalDuration + " listSize:" + mediaDatabase.getStickerList().size()
                            + " editorRenderTime:" + renderTime);
            return;
        }

        // The first sticker of a project creates the puzzle view's token list under this key.
        if (mediaDatabase.getStickerList().size() == 0) {
            freePuzzleView.setTokenList("FreePuzzleViewFxStickerEntity");
        }
        // While the puzzle view has no center yet, the token is moved to the stored temporary
        // center and needCenterInit asks the points listener to place the new token once.
        if (freePuzzleView.centerX == 0 && freePuzzleView.centerY == 0) {
            LogUtil.info("xxw2", "addStickerMethod centerX:" + freePuzzleView.centerX + "  | centerY:" + freePuzzleView.centerY);
            LogUtil.info("xxw2", "addStickerMethod centerTmpX:" + FreePuzzleView.centerTmpX + "  | centerTmpY:" + FreePuzzleView.centerTmpY);
            freePuzzleView.moveToken(FreePuzzleView.centerTmpX, FreePuzzleView.centerTmpY);
            needCenterInit = true;
        }

        createStickerView(stickerType, stickerTag,imagePath,  backGroudWidth);
    }

    private void restoreStickers() {
        // Runs once on first focus, after initRenderer, to rebuild a token for every stored
        // sticker.
        if (freePuzzleView.centerX == 0 && freePuzzleView.centerY == 0) {
            LogUtil.info("xxw2", "initStickerFreePuzzleView centerX:" + freePuzzleView.centerX + "  | centerY:" + freePuzzleView.centerY);
            LogUtil.info("xxw2", "initStickerFreePuzzleView centerTmpX:" + FreePuzzleView.centerTmpX + "  | centerTmpY:" + FreePuzzleView.centerTmpY);
            freePuzzleView.moveToken(FreePuzzleView.centerTmpX, FreePuzzleView.centerTmpY);
            needCenterInit = true;
        }
        if (mediaDatabase.getStickerList().size() > 0 ) {
            freePuzzleView.setTokenList("FreePuzzleViewFxStickerEntity");
            for (FxStickerEntity sticker : mediaDatabase.getStickerList()) {
                // Stored borders are shifted to the origin with their size kept: [10,20,110,70]
                // becomes [0,0,100,50].
                if (sticker.border[0] != 0 || sticker.border[1] != 0) {
                    sticker.border[2] = sticker.border[2] - sticker.border[0];
                    sticker.border[3] = sticker.border[3] - sticker.border[1];
                    sticker.border[0] = 0;
                    sticker.border[1] = 0;
                }
                StickerToken stickerToken = freePuzzleView.addToken("s",
                        sticker.border, 1);
                // The delete listener belongs to the puzzle view and is set again on each pass; it
                // deletes the focused sticker through onTokenSelected.
                freePuzzleView
                        .setTokenSelectListener(new FreePuzzleView.TokenSelectListener() {
                            @Override
                            public void onDeleteClick(final StickerToken token) {
                                onTokenSelected(token);
                            }
                        });
                // Tokens carry the sticker's range in milliseconds, which the puzzle view and
                // findTokenAtTime use to decide which tokens are live.
                stickerToken.setTimeRange(
                        (int) (sticker.startTime * 1000),
                        (int) (sticker.endTime * 1000));
                stickerToken
                        .setPointsListener(new StickerToken.TokenPointsListener() {
                            @Override
                            public void onPointsChanged(
                                    float[] value,
                                    Matrix matrix) {
                            }
                        });
                freePuzzleView.setResetLayout(false);
                freePuzzleView.setBorder(sticker.border);
                stickerToken.setEditable(false);
                stickerToken.setTokenId(sticker.id);
                // A stored rotateInit other than 0 is given back to the token with rotationSet
                // cleared.
                if (sticker.rotate_init!=0) {
                    stickerToken.rotateInit = sticker.rotate_init;
                    stickerToken.rotationSet=false;
                }
                // The saved matrix restores the token's position, scale and rotation.
                Matrix matrixForSticker = new Matrix();
                matrixForSticker
                        .setValues(sticker.matrix_value);
                stickerToken.setMatrix(matrixForSticker);
            }
            // Focus goes to the sticker under the play head, which on this first call is the
            // timeline's current sticker.
            float currentTime = renderer.getPlayTime();
            currentSticker = findStickerAtTime(currentTime);
            if (currentSticker != null) {
                freePuzzleView.getTokenList().selectToken(1, currentSticker.id);
                // Posted with a 50 ms delay; the Thread is only used as a Runnable, so it runs on
                // the handler's thread. A sticker laid out at another view size is rescaled by the
                // first refresh and realigned by the second.
                Thread checkThread = new Thread() {
                    public void run() {
                        freePuzzleView.setVisibility(View.VISIBLE);
                        freePuzzleView.setIsDrawShow(true);
                        if ((currentSticker.stickerModifyViewWidth != glWidth)
                                || (currentSticker.stickerModifyViewHeight != glHeight)) {
                            refreshStickerPosition(false);
                        }
                        refreshStickerPosition(false);
                    };
                };
                handler.postDelayed(checkThread, 50);
            }
        }
        // Shows or hides the duration button for the focused sticker and enables the add button.
        updateDurationButton(currentSticker);
    }

    @Override
    public void onEmojiClick(final String value, final int path) {
        // Clicks are handled on a posted runnable and ignored while a long-press tip is shown.
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (tipView == null) {
                    if (popupWindow != null && popupWindow.isShowing()) {
                        popupWindow.dismiss();
                    }

                    // Path 0 is a built-in emoji resolved to a resource id; path 1 is an image
                    // file.
                    if (path == 0) {
                        addSticker(App.getEmojiResId(value), value, null, 0);
                        com.umeng.a.c.a(activity, "EMOJI_CLICK_" + value.toUpperCase());
                    } else if (path == 1) {
                        // The sticker name is the last path segment up to its first dot:
                        // "/a/b/star.png" gives "star".
                        String[] temp = value.split("/");
                        String sticker_name = temp[temp.length - 1];
                        if (sticker_name.contains(".") && sticker_name.indexOf(".")>-1) {
                            sticker_name = sticker_name.substring(0, sticker_name.indexOf("."));
                            LogUtil.debug("sticker_name", sticker_name);
                            com.umeng.a.c.a(activity, "X_CLICK_STICKER_" + sticker_name);
                        }
                        addSticker(0, sticker_name,value, 0);
                    } else if (path == 2) {
                        LogUtil.debug("res.substring(0, 2)", value.substring(0, 2));
                        LogUtil.debug("res.substring(2)", value.substring(2));

                        // Path 2 with a "t0" prefix is a built-in emoji named after the prefix;
                        // without it, the value is a file path handled as in path 1.
                        if (value.substring(0, 2).equals("t0")) {
                            String sticker_name = value.substring(2);
                            addSticker(App.getEmojiResId(sticker_name), sticker_name, null, 0);
                            com.umeng.a.c.a(activity, "EMOJI_CLICK_" + sticker_name.toUpperCase());
                        }else{
                            String[] temp = value.split("/");
                            String sticker_name = temp[temp.length - 1];
                            if (sticker_name.contains(".") && sticker_name.indexOf(".")>-1) {
                                sticker_name = sticker_name.substring(0, sticker_name.indexOf("."));
                                LogUtil.debug("sticker_name", sticker_name);
                                com.umeng.a.c.a(activity, "X_CLICK_STICKER_" + sticker_name);
                            }
                            addSticker(0, sticker_name,value, 0);

                        }

                    }
                }
            }
        });
    }

    @Override
    public void onEmojiLongClick(AdapterView<?> adapterView, View v, int position,
                                 long id) {
        Log.i(logTag, "onLong===>" + position);
        // The item's data map is stored as a tag under the view's own id.
        Map<String, Object> data = (Map<String, Object>) v.getTag(v.getId());
        ImageView iv = (ImageView) v.findViewById(R.id.iv_emoji_item);
        int[] locs = new int[2];
        iv.getLocationInWindow(locs);
        // The icon position is relative to the popup window, which sits at the screen bottom with
        // this height, so adding screenHeight minus it gives screen coordinates.
        int panelH = screenWidth * 3 / 5
                + this.getResources().getDimensionPixelSize(R.dimen.emoji_tab_height);
        int flag = screenHeight - panelH;
        int gap = this.getResources().getDimensionPixelSize(R.dimen.pop_sticker_sizew);
        int gap2 = this.getResources().getDimensionPixelSize(R.dimen.pop_sticker_sizeh);
        Log.i(logTag, "1-locs===>" + locs[0] + "===" + locs[1] + "---" + iv.getWidth() + "--" + gap);
        // Centers the tip over the icon: left 100, icon width 80 and tip width 120 give x = 100 −
        // 60 + 40 = 80; the tip's bottom sits on the icon's top.
        int x = locs[0] - gap / 2;

        showPreviewTip(data, x + iv.getWidth() / 2, locs[1] - gap2 + flag);
    }

    private boolean createStickerView(int stickerType, String stickerTag, String stickerImagePath, int backGroundWidth) {
        // Needs a positive resource id or a file path; otherwise nothing is created and false is
        // returned.
        if (stickerType > 0 || stickerImagePath !=null) {
            currentSticker = null;
            freePuzzleView.setVisibility(View.VISIBLE);
            freePuzzleView.setIsDrawShow(true);

            int[] border = new int[4];
            border[0] = 0;
            border[1] = 0;
            // A given background width (drawn stickers pass screenWidth) gives a square of that
            // size.
            if (backGroundWidth>0) {
                border[2] = backGroundWidth;
                border[3] = border[2];
            } else {
                float widthScale = 1F;
                float heightScale = 1F;

                // An image file scales the width by its width over 200, never below 1, and keeps
                // its aspect ratio.
                if (stickerImagePath != null) {
                    int[] widthAndHeight = BitmapRotator.getImageSize(stickerImagePath);
                    widthScale = widthAndHeight[0] / (float)200;
                    widthScale = (widthScale < 1F) ? 1F : widthScale;
                    heightScale = (float) widthAndHeight[1] / widthAndHeight[0];
                }

                // The width is 128 times the scale, adjusted for a 720-wide view: a 400×300 image
                // in a 1080 view gives 128 × 2 × 1.5 = 384 wide and 288 high, and a built-in emoji
                // 192 square.
                border[2] = (int) (128F * widthScale*glWidth/720);
                border[3] = (int)(heightScale * border[2]);
            }
            final StickerToken token = freePuzzleView.addToken("s",
                    border, 1);
            RectF rectF = token.getRect();
            // The entity starts at the view center with the token's rect size and records the
            // current view size and render position.
            currentSticker = mediaDatabase.addSticker(stickerImagePath, stickerType, stickerTag, stickerStart, stickerEnd,
                    glWidth / 2, glHeight / 2, rectF.right - rectF.left, rectF.bottom - rectF.top,0, border, viewX,viewY,glWidth, glHeight);

            if (currentSticker != null) {
                freePuzzleView
                        .setTokenSelectListener(new FreePuzzleView.TokenSelectListener() {
                            @Override
                            public void onDeleteClick(final StickerToken token) {
                                onTokenSelected(token);
                            }
                        });
                freePuzzleView.refreshTokens();
                timelineView.editing = false;
                // The millisecond range mirrors the start and end seconds chosen from the play
                // head.
                currentSticker.gVideoStartTime = (int) (stickerStart * 1000);
                currentSticker.gVideoEndTime = (int) (stickerEnd * 1000);
                token.setTimeRange(
                        currentSticker.gVideoStartTime,
                        currentSticker.gVideoEndTime);
                token.setTokenId(currentSticker.id);
                // On each token change the entity takes the token's matrix and center and the
                // preview refreshes; needCenterInit moves the token once to the stored position if
                // their y values differ.
                token.setPointsListener(new StickerToken.TokenPointsListener() {
                    public void onPointsChanged(
                            float[] value,
                            Matrix matrix) {

                        if (currentSticker != null) {
                            currentSticker.change_x = 0;
                            currentSticker.change_y = 0;

                            if (needCenterInit){
                                if ((int)token.getCenter().y != currentSticker.stickerPosY) {
                                    needCenterInit = false;
                                    LogUtil.info("xxw2", "OnInitCell centerY:"+token.getCenter().y+"  | stickerPosY:"+currentSticker.stickerPosY);
                                    freePuzzleView.moveToken((int)currentSticker.stickerPosX, (int)currentSticker.stickerPosY);
                                }
                            }

                            token.getMatrix()
                                    .getValues(
                                            currentSticker.matrix_value);
                            PointF pointF = token.getCenter();
                            currentSticker.stickerPosX = pointF.x;
                            currentSticker.stickerPosY = pointF.y;
                            Message message = new Message();
                            message.what = 33;
                            handler.sendMessage(message);
                        }
                    }
                });
                // The timeline reports whether the new sticker fit; on false only a toast is
                // shown. The method returns true once the entity exists, whether or not it fit.
                boolean added = timelineView.selectSticker(currentSticker);
                if (added) {
                    updateDurationButton(currentSticker);
                    if (PrefUtil.isClipTipsEnabled(activity)) {
                        // The tap tip appears after popupDelay, and only if the activity still has
                        // focus and is not finishing.
                        timelineView.postDelayed(new Runnable() {

                            @Override
                            public void run() {
                                if (!isFinishing() && windowFocused) {
                                    PopupTipsHelper.showCenterTips(
                                            ConfS.this,
                                            timelineView,
                                            R.string.popup_tap_clip_tips,
                                            0,
                                            0,
                                            0);
                                }
                            }
                        }, popupDelay);
                    }
                } else {
                    ToastHelper.showToast(R.string.timeline_not_space);
                    com.umeng.a.c
                            .a(ConfS.this,
                                    "CONFIG_STICKER_NO_SPACE_NEW_2",
                                    "stickerStartTime" + stickerStart
                                            + "stickerEndTime"
                                            + stickerEnd);
                }
                return true;
            }
        }
        return false;
    }

    private void refreshStickerPosition(boolean changeMedia) {
        // Moves tokens to where stickers should be at the current play time, scaled from the view
        // size the focused sticker was last edited at.
        StickerToken cell = freePuzzleView.getTokenList().getCurrentToken();
        if (cell != null && currentSticker!=null) {
            // A size of 0 means the sticker was never laid out, so the current view size is used
            // and the ratio is 1.
            float modifyWidth = currentSticker.stickerModifyViewWidth == 0 ? glWidth
                    : currentSticker.stickerModifyViewWidth;
            float modifyHeight = currentSticker.stickerModifyViewHeight == 0 ? glHeight
                    : currentSticker.stickerModifyViewHeight;
            // The smaller of the two ratios keeps proportions: edited at 720×720 and shown at
            // 1080×1080 gives 1.5, so (360,200) maps to (540,300).
            float ratio = Math.min(glWidth / modifyWidth, glHeight
                    / modifyHeight);	//看屏幕的宽高相对于旧屏幕的宽高放大或者缩小了多少倍
            float renderCurrentTime = renderer.getPlayTime();
            // Other stickers with a motion path that are live at the play time have their tokens
            // moved to their path position first; they are scaled with the focused sticker's edit
            // size.
            for (FxStickerEntity sticker : mediaDatabase
                    .getStickerList()) {
                if ((sticker.id == currentSticker.id)
                        || (sticker.moveDragList.size() == 0)) {
                    continue;
                } else if ((renderCurrentTime >= sticker.startTime)
                        && (renderCurrentTime < sticker.endTime)) {
                    freePuzzleView.getTokenList().selectToken(
                            1,
                            sticker.id);
                    float stickerPosX = sticker.stickerPosX;
                    float stickerPosY = sticker.stickerPosY;
                    if (sticker.moveDragList.size() > 0) {
                        FxMoveDragEntity moveDrag = findMoveDragAt(sticker, renderCurrentTime);
                        if (moveDrag!=null) {
                            stickerPosX = moveDrag.posX;
                            stickerPosY = moveDrag.posY;
                        }
                    }
                    stickerPosX = (stickerPosX * glWidth / modifyWidth);
                    stickerPosY = (stickerPosY * glHeight / modifyHeight);
                    PointF pointF = cell.getCenter();
                    if (((int) (pointF.x) != (int) stickerPosX)
                            || ((int) (pointF.y) != (int) stickerPosY)) {
                        freePuzzleView.moveToken(stickerPosX,
                                stickerPosY);
                    }
                }
            }
            // The focused sticker's token is selected last, so it stays the current token when the
            // method ends.
            boolean needSave = false;
            freePuzzleView.getTokenList().selectToken(
                    1,
                    currentSticker.id);

            float stickerPosX = currentSticker.stickerPosX;
            float stickerPosY = currentSticker.stickerPosY;
            FxMoveDragEntity moveDrag = null;
            // A motion path overrides the base position with the segment in effect at the play
            // time.
            if (currentSticker.moveDragList.size()>0) {
                moveDrag = findMoveDragAt(currentSticker, renderCurrentTime);
                 if (moveDrag!=null) {
                     stickerPosX = moveDrag.posX;
                     stickerPosY = moveDrag.posY;
                 }
            }

            stickerPosX = (stickerPosX * glWidth / modifyWidth);
            stickerPosY = (stickerPosY * glHeight / modifyHeight);


            PointF pointF = cell.getCenter();
            if (((int) (pointF.x) != (int) stickerPosX)
                    || ((int) (pointF.y) != (int) stickerPosY)) {
                freePuzzleView.moveToken(stickerPosX,
                        stickerPosY);
                needSave = true;
            }
            // The token is rescaled by the view ratio, so a sticker from another view size keeps
            // its relative size.
            if (ratio != 1) {
                freePuzzleView.scaleRotate(ratio, ratio, 0);
                needSave = true;
            }
            // After a change the stored size is rescaled and the current view size recorded, so a
            // second call has a ratio of 1. The matrix is saved only when the position came from
            // the base, so path positions don't overwrite it.
            if (needSave) {
                if ((currentSticker.stickerModifyViewWidth != glWidth)
                        || (currentSticker.stickerModifyViewHeight != glHeight)) {
                    currentSticker.stickerWidth = (currentSticker.stickerWidth * ratio);
                    currentSticker.stickerHeight = (currentSticker.stickerHeight * ratio);
                    currentSticker.stickerModifyViewWidth = ((float) glWidth);
                    currentSticker.stickerModifyViewHeight = ((float) glHeight);
                }
                if (moveDrag == null) {
                    cell.getMatrix().getValues(currentSticker.matrix_value);
                }
            }
            // The preview is refreshed only when the caller asks for it.
            if (changeMedia) {
                Message message = new Message();
                message.what = 33;
                handler.sendMessage(message);
            }
        }
    }

    public void onTokenSelected(StickerToken token) {
        // Runs on a posted runnable; a token of type 1 deletes the focused sticker, not
        // necessarily the token passed in.
        this.handler.post(new Runnable() {
            public void run() {
                switch (token.tokenType) {
                    case 1: {
                        if (freePuzzleView != null) {
                            deleteCurrentSticker(false);
                        }
                        break;
                    }
                    default:
                        break;
                }
            }
        });
    }

    private void deleteCurrentSticker(boolean changeMedia) {
        if ((renderer != null) && (currentSticker != null)) {
            // After deletion focus moves to whichever sticker is under the play head, and its
            // token is selected and realigned.
            mediaDatabase.deleteSticker(currentSticker);
            currentSticker = null;

            // The token is removed here only when the call is not a media change; the puzzle
            // view's token list holds it.
            if (!changeMedia) {
                if (freePuzzleView.getTokenList() != null) {
                    StickerToken stickerToken = freePuzzleView.getTokenList()
                            .getCurrentToken();
                    if (stickerToken != null) {
                        freePuzzleView.getTokenList().removeToken(
                                stickerToken);
                        freePuzzleView.setIsDrawShowAll(false);
                    }
                }
            }
            currentSticker = timelineView.findStickerAtSeconds(renderer
                    .getPlayTime());
            timelineView.setCurStickerEntity(currentSticker);
            updateDurationButton(currentSticker);
            if ((currentSticker != null) && (freePuzzleView.getTokenList() != null)) {
                freePuzzleView.getTokenList().selectToken(
                        1,
                        currentSticker.id);
                freePuzzleView.setIsDrawShow(true);
                refreshStickerPosition(false);
            }
            Message message = new Message();
            message.what = 33;
            handler.sendMessage(message);
        }
    }

    private void finishWithResult(boolean confirm) {
        if (!confirm) {
            // Cancel puts the snapshot from onCreate back; confirm keeps the edited list.
            mediaDatabase.setStickerList(stickerList);
        }
        // Head and tail clips removed in onCreate go back to the front and back, so the editor
        // gets the full clip list.
        if (headClip != null) {
            mediaDatabase.getClipArray().add(0, headClip);
        }
        if (tailClip != null) {
            mediaDatabase.getClipArray().add(mediaDatabase.getClipArray().size(), tailClip);
        }

        // The renderer is stopped and its view removed before returning, and both audio services
        // are unbound.
        if (renderer != null) {
            renderer.stopVideo();
            renderer.releaseBackgroundView();
        }
        glContainer.removeAllViews();

        unbindServices();
        Intent intent = new Intent(this, EditAc.class);
        intent.putExtra("serializableImgData", mediaDatabase);
        intent.putExtra("glWidthConfig", glWidth);
        intent.putExtra("glHeightConfig", glHeight);
        intent.putExtra("isConfigTextEditor", true);
        intent.putExtra("isConfigStickerEditor", confirm);
        intent.putExtra("isConfigDrawEditor", true);
        // Result code 7 carries the project, the render size and the confirm flag in
        // isConfigStickerEditor.
        setResult(7, intent);
        finish();

    }

    private class OnClickHandler implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.rl_back:
                    finishWithResult(false);
                    break;
                case R.id.rl_next:
                    finishWithResult(true);
                    break;
                case R.id.fl_preview_container_conf_sticker:
                    // Tapping the preview while it plays pauses it, shows the tokens and focuses
                    // the sticker under the play head.
                    if ((renderer != null) && renderer.isPlaying()) {
                        previewButton.setVisibility(View.VISIBLE);
                        freePuzzleView.setVisibility(View.VISIBLE);
                        renderer.pausePlayer();
                        pauseServices();

                        float currentTime = renderer.getPlayTime();
                        currentSticker = timelineView.selectCurrentSticker(true);
                        if (currentSticker != null) {
                            freePuzzleView.getTokenList().selectToken(
                                    1,
                                    currentSticker.id);
                            refreshStickerPosition(true);
                            freePuzzleView.setIsDrawShow(true);
                            mediaDatabase.updateStickerSort(currentSticker);
                        }
                        updateDurationButton(currentSticker);
                    }

                    break;
                case R.id.btn_preview_conf_sticker:
                    // Preview plays with tokens and the duration button hidden, binds the audio
                    // services and clears the timeline's selection.
                    if (( renderer != null) && !renderer.isPlaying()) {
                        previewButton.setVisibility(View.GONE);
                        freePuzzleView.setVisibility(View.GONE);
                        freePuzzleView.setIsDrawShowAll(false);
                        durationButton.setVisibility(View.GONE);

                        bindServices();
                        renderer.play();
                        timelineView.clearCurSticker();
                        if (renderer.getRotation() != -1) {
                            renderer.setRotation(-1);
                        }
                    }
                    break;
                case R.id.ib_add_sticker_conf_sticker:
                    if ( renderer != null ) {
                        // Before the popup opens, checks run in order: playback stopped, room on
                        // the timeline, fewer than 5 stickers at the play head, and at least 0.5 s
                        // before the project end.
                        if (renderer.isPlaying()) {
                            ToastHelper.showToast(R.string.voice_info1);
                            break;
                        }
                        boolean spaceEnough = mediaDatabase.requestMultipleSpace(
                                timelineView.getMsecForTimeline(),
                                timelineView.getDurationMsec());
                        if (!spaceEnough) {
                            ToastHelper.showToast(R.string.timeline_not_space);
                            break;
                        }
                        int maxCount = 5;
                        int curTime = (int)(renderer.getPlayTime() * 1000);
                        int count = timelineView.countStickersAt(curTime);
                        if (count >= maxCount) {
                            ToastHelper.showToast(R.string.sticker_count_limit_info);
                            break;
                        }

                        // Same 2 s range rule as addSticker, computed here so a refused range
                        // shows its toast before the popup opens.
                        stickerStart = renderer.getPlayTime();
                        if (totalDuration == 0F) {
                            totalDuration = mediaDatabase.getTotalDuration() / 1000f;
                        }
                        if (totalDuration <= 2F) {
                            stickerEnd = totalDuration;
                        } else {
                            stickerEnd = stickerStart + 2F;
                            if (stickerEnd > totalDuration) {
                                stickerEnd = totalDuration;
                            }
                        }
                        LogUtil.debug("FreeCell", " stickerStartTime=" + stickerStart + " | stickerEndTime=" + stickerEnd);

                        if (stickerEnd - stickerStart < 0.5f) {
                            ToastHelper.showToast(R.string.timeline_not_space);
                            com.umeng.a.c.a(ConfS.this, "CONFIG_STICKER_NO_SPACE_NEW_1",
                                    "stickerStartTime:" + stickerStart + " stickerEndTime:" + stickerEnd + " " +
                                            "totalDuration:" + totalDuration + " listSize:" + mediaDatabase.getStickerList().size()
                                            + " editorRenderTime:" + renderTime);
                            return;
                        }

                        // A second press on add while the popup is open only closes it.
                        if (popupWindow != null && popupWindow.isShowing()) {
                            popupWindow.dismiss();
                            break;
                        }
                        showEmojiPopup(v);
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * The button shows only with a focused sticker; the first call also enables the add button.
     */
    private void updateDurationButton(FxStickerEntity sticker) {
        if (sticker != null) {
            durationButton.setVisibility(View.VISIBLE);
        } else {
            durationButton.setVisibility(View.GONE);
        }
        if (!addButton.isEnabled()) {
            addButton.setEnabled(true);
        }
    }

    /**
     * Binding is asynchronous; playback starts in the connection callback once the service
     * arrives.
     */
    private synchronized void bindAudioService() {
        if (audioService != null) {
            audioService.play();
        } else {
            bindService(new Intent(activity, AudioClipService.class),
                    audioConnection, Context.BIND_AUTO_CREATE);
        }
    }

    private synchronized void bindVoiceService() {
        if (voiceService != null) {
            voiceService.play();
        } else {
            bindService(new Intent(activity, VoiceClipService.class),
                    voiceConnection, Context.BIND_AUTO_CREATE);
        }
    }

    private synchronized void unbindAudioService() {
        // The service is stopped before unbinding; errors are only printed, so finishWithResult
        // can still continue.
        try {
            if (audioService != null) {
                audioService.stop();
                unbindService(audioConnection);
                audioService = null;
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    private synchronized void unbindVoiceService() {
        try {
            if (voiceService != null) {
                voiceService.stop();
                unbindService(voiceConnection);
                voiceService = null;
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    /**
     * Used by the preview button; the services are only paused, not unbound, when the preview
     * stops.
     */
    private synchronized void bindServices() {
        bindAudioService();
        bindVoiceService();
    }

    private synchronized void unbindServices() {
        unbindAudioService();
        unbindVoiceService();
    }
    private synchronized void pauseServices() {
        if (audioService != null) {
            audioService.pause();
        }
        if (voiceService != null) {
            voiceService.pause();
        }
    }

    @Override
    public void onDestroy() {
        // The puzzle view is released and the event listeners removed when the activity is
        // destroyed.
        if (freePuzzleView!=null) {
            freePuzzleView.release();
        }
        super.onDestroy();
        unregisterEvents();
    }

    /**
     * Guard against pushing the database again while a push is running.
     */
    private boolean busy = false;

    private class PlayHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {
            // Messages that arrive before initRenderer has made the renderer and ClipManager are
            // dropped.
            if ((renderer == null) || (playbackManager == null)) {
                return;
            }

            switch (msg.what) {
                case 33: {
                    // Message 33 pushes the edited project to the ClipManager so the preview shows
                    // the latest sticker state.
                    if (!busy && playbackManager != null) {
                        busy = true;
                        playbackManager.updateMediaDatabase(mediaDatabase);
                        busy = false;
                    }
                    break;
                }
                // Message 3 carries the current and total play times in seconds.
                case 3: {
                    Bundle bundle = msg.getData();
                    float curTime = bundle.getFloat("cur_time");
                    float totalDuration = bundle.getFloat("total_time");

                    float cur = curTime;
                    // A time 1 ms short of the end snaps to the end: total 10.0 and current 9.999
                    // give 10000 instead of 9999.
                    int timelineTime = ((int) (cur * 1000));
                    if (timelineTime == (((int) (totalDuration * 1000)) - 1)) {
                        timelineTime = (int) (totalDuration * 1000);
                    }
                    // Music and voice follow the timeline's position; the music service also syncs
                    // against the clip layout.
                    if (audioService != null) {
                        audioService.updatePosition(timelineView.getMsecForTimeline());
                        audioService.syncClip(playbackManager, timelineTime);
                    }
                    if (voiceService != null) {
                        voiceService.updatePosition(timelineView.getMsecForTimeline());
                    }
                    seekView.setText(""+ SystemUtility.getTimeMinSecFormt(timelineTime));
                    LogUtil.debug("ConfigStickerActivity", "================>" + curTime+"--->"+timelineTime);

                    // A time of 0 means playback restarted or ended; stopped audio is stopped
                    // fully, the timeline rewinds and the decoder is realigned.
                    if (curTime == 0) {
                        if (renderer!=null && !renderer.isPlaying()) {
                            if (voiceService != null) {
                                voiceService.stop();
                            }
                            if (audioService != null) {
                                audioService.stop();
                            }
                        }
                        timelineView.seekToTime(0, false);
                        seekView.setText(SystemUtility.getTimeMinSecFormt(0));
                        if (renderer.isPlaying()) {
                            previewButton.setVisibility(View.GONE);
                        } else {
                            previewButton.setVisibility(View.VISIBLE);
                        }
                        resumePlaybackAt(curTime);
                    } else {
                        // While playing, the timeline follows the play head. During a path
                        // recording, once the play head is within 250 ms of gVideoEndTime the end
                        // is set to the play head, e.g. 4.8 against 5000 gives 4800.
                        if (renderer != null && renderer.isPlaying()) {
                            if (dragging && currentSticker != null) {
                                if ((0.25f + curTime) * 1000 > currentSticker.gVideoEndTime) {
                                    currentSticker.gVideoEndTime = (int) (curTime * 1000);
                                }
                            }
                            timelineView.seekToTime(timelineTime, false);
                            seekView.setText(""+SystemUtility.getTimeMinSecFormt(timelineTime));
                        }
                    }

                    // On a clip change, leaving a video for an image stops the video and holds the
                    // frame; image to image only holds.
                    Integer index = Integer
                            .valueOf(playbackManager
                                    .getClipIndex(curTime));
                    if (lastClipIndex != index) {
                        ArrayList<ClipInfo> fxVideoEntityList = playbackManager.getMediaDatabase().getClipList();
                        if (fxVideoEntityList != null) {
                            if ((lastClipIndex >= 0)
                                    && ((fxVideoEntityList.size() - 1) >= lastClipIndex)
                                    && (index >= 0)
                                    && ((fxVideoEntityList.size() - 1) >=index)) {
                                ClipInfo curClip = fxVideoEntityList
                                        .get(lastClipIndex);
                                ClipInfo curClipTmp = fxVideoEntityList.get(index);
                                if ((curClip.type == ClipType.Video)
                                        && (curClipTmp.type == ClipType.Image)) {
                                    renderer.stopVideo();
                                    renderer.setPendingHold();
                                } else if ((curClip.type == ClipType.Image)
                                        && (curClipTmp.type == ClipType.Image)) {
                                    renderer.setPendingHold();
                                }
                            }
                            // lastClipIndex starts at -1, so the first report only records the
                            // index without a transition.
                            lastClipIndex = index.intValue();
                        }
                    }
                    break;
                }

                case 8: {
                    // Message 8 loads the project into the ClipManager; initRenderer sends it, and
                    // pendingInit is set in onWindowFocusChanged before the handler runs it.
                    if (pendingInit) {
                        playbackManager.setMediaDatabase(mediaDatabase);
                        playbackManager.refresh(true, 0);
                        renderer.setRotation(1);
                    }
                    break;
                }

                // Message 25 realigns the decoder with the current play time.
                case 25:{
                    Bundle bundle = msg.getData();
                    bundle.getBoolean("state");
                    resumePlaybackAt(renderer.getPlayTime());
                    break;
                }

                // When a path recording was running it is closed as in touch-up, but the sticker
                // is extended to the project end and a toast says the recording stopped.
                case 0:
                {
                    // playback reached the end
                    if (dragging) {
                        dragging = false;
                        freePuzzleView.setVisibility(View.GONE);
                        if (currentSticker.moveDragList.size() > 0) {
                            currentSticker.moveDragList.add(currentMoveDrag);
                        } else {
                            currentSticker.moveDragList.addAll(moveDragBuffer);
                        }
                        float currentplayTime = playbackManager.getMediaDatabase().getTotalDuration();
                        currentSticker.endTime = (currentplayTime - .01f);
                        currentSticker.gVideoEndTime = (int) (currentSticker.endTime * 1000);
                        freePuzzleView.stopMoveDrag();
                        StickerToken curToken = freePuzzleView.getTokenList().getCurrentToken();
                        if (curToken != null) {
                            curToken.setTimeRange(currentSticker.gVideoStartTime, currentSticker.gVideoEndTime);
                        }
                        ToastHelper.showToast(R.string.move_drag_video_play_stop);
                        moveDragBuffer = null;
                        currentMoveDrag = null;
                    }
                    renderer.resetPlayState();
                    freePuzzleView.setVisibility(View.VISIBLE);
                    // Focus moves to the sticker at time 0, since playback is reset to the start.
                    currentSticker = timelineView.findStickerAtTimeInclusive(0);
                    if (currentSticker != null) {
                        freePuzzleView.getTokenList().selectToken(1,
                                currentSticker.id);
                        refreshStickerPosition(true);
                        freePuzzleView.setIsDrawShow(true);
                    } else {
                        freePuzzleView.setIsDrawShowAll(false);
                    }

                    timelineView.editing = false;
                    timelineView.setCurStickerEntity(currentSticker);
                    updateDurationButton(currentSticker);

                    break;

                }

                default:
                    break;

            }
        }
    }

    private void syncPlaybackTo(int timelineLocation) {
        // Seeks only while paused and after the project length is known.
        if (renderer.isPlaying() || totalMsec == 0) {
            return;
        }
        int contraintTime = timelineLocation;
        // The project end is sought 1 ms early: location 10000 with total 10000 seeks to 9.999 s.
        if (timelineLocation == totalMsec) {
            contraintTime = totalMsec - 1;
        }
        float seekTime = contraintTime / 1000F;
        renderer.setPlayTime(seekTime);

        ArrayList<ClipInfo> fxVideoEntityList = playbackManager.getMediaDatabase()
                .getClipList();
        if (fxVideoEntityList != null) {
            int clipIndex = playbackManager
                    .getClipIndex(seekTime);
            ClipInfo curClip = fxVideoEntityList.get(clipIndex);
            // For a video clip the timeline time is mapped into the source file (time − clip start
            // + trim); negative offsets are skipped.
            if (curClip.type == ClipType.Video) {
                seekTime = (seekTime - curClip.gVideoClipStartTime)
                        + curClip.trimStartTime;
                if (seekTime >= 0.f) {
                    renderer.seekVideo((int) (seekTime * 1000));
                }
            }
        }
    }

    /**
     * currentMoveDrag is the last segment built during a recording; moveDragBuffer is non-null
     * only between onMoveDragStart and the end of that recording.
     */
    private FxMoveDragEntity currentMoveDrag = null;
    private List<FxMoveDragEntity> moveDragBuffer = null;
    private void showDurationDialog() {
        // Needs a focused sticker and paused playback; the millisecond range is refreshed from the
        // seconds before the dialog opens.
        if ((renderer != null) && (playbackManager != null) && (currentSticker != null)) {
            if (renderer.isPlaying()) {
                ToastHelper.showToast(R.string.voice_info1);
                return;
            }
            currentSticker.gVideoStartTime = (int) (currentSticker.startTime * 1000);
            currentSticker.gVideoEndTime = (int) (currentSticker.endTime * 1000);

            View.OnClickListener oklistener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog puts the chosen start and end in milliseconds into the view's tag.
                int[] times = (int[]) (int[]) v
                        .getTag();
                boolean isChanged = false;
                // When both ends changed, both are set and the play head goes 1 ms after the new
                // start.
                if ((times[0] != currentSticker.gVideoStartTime)
                        && (times[1] != currentSticker.gVideoEndTime)) {
                    currentSticker.gVideoStartTime = times[0];
                    currentSticker.startTime = (currentSticker.gVideoStartTime) / 1000F;
                    currentSticker.gVideoEndTime = times[1];
                    currentSticker.endTime = (currentSticker.gVideoEndTime) / 1000F;
                    timelineView.seekToTime(currentSticker.gVideoStartTime+1, true);
                    isChanged = true;
                } else if (times[0] != currentSticker.gVideoStartTime) {
                    // Start only: the start changes and the play head goes 1 ms after it.
                    currentSticker.gVideoStartTime = times[0];
                    currentSticker.startTime = (currentSticker.gVideoStartTime) / 1000F;
                    timelineView.seekToTime(currentSticker.gVideoStartTime+1, true);
                    isChanged = true;
                } else if (times[1] != currentSticker.gVideoEndTime) {
                    // End only: the stored end is one ms past the choice and the play head 1 ms
                    // before it, e.g. 6000 stores 6001 and 6.001 and seeks 6000.
                    currentSticker.gVideoEndTime = times[1]+1;
                    currentSticker.endTime = (currentSticker.gVideoEndTime) / 1000F;
                    timelineView.seekToTime(currentSticker.gVideoEndTime-1, true);
                    isChanged = true;
                }
                // A change updates the token's range, realigns it and refreshes the preview.
                if (isChanged) {
                    StickerToken currentToken = freePuzzleView.getTokenList()
                            .getCurrentToken();
                    if (currentToken != null) {
                        currentToken.setTimeRange(
                                currentSticker.gVideoStartTime,
                                currentSticker.gVideoEndTime);
                        refreshStickerPosition(false);
                    }
                    Message message = new Message();
                    message.what = 33;
                    handler.sendMessage(message);
                }

            }
        };
        // The dialog receives the project length, play head and current range in milliseconds.
        int curTime = (int) (renderer.getPlayTime() * 1000);
        DialogUtil.showDurationDialog(activity, oklistener, null,
                (int) (playbackManager.getMediaDatabase().getTotalDuration() * 1000),curTime,
                currentSticker.gVideoStartTime, currentSticker.gVideoEndTime);
        }
    }

    private FxMoveDragEntity findMoveDragAt(FxStickerEntity sticker, float time){
        // Returns the segment in effect at a time, or null when there is no path. Before the first
        // start it is the first segment, at or after the last end the last one, and otherwise the
        // first whose range from the previous end holds the time, so gaps show the next segment.
        FxMoveDragEntity showed = null;
        if (sticker!=null) {
            int count = sticker.moveDragList.size();
            if (count>0) {
                FxMoveDragEntity first = sticker.moveDragList.get(0);
                if (time<=first.startTime) {
                    showed = first;
                } else {
                    // Trace for [1,2],[3,4] at 2.5: lastEnd starts at 1, the first segment fails
                    // 2.5 < 2 and sets lastEnd to 2, the second matches since 2.5 ≥ 2 and < 4.
                    float lastEnd = first.startTime;
                    FxMoveDragEntity last = sticker.moveDragList.get(count-1);
                    if(time >= last.endTime) {
                        showed = last;
                    } else {
                        for(FxMoveDragEntity moveDrag : sticker.moveDragList) {
                            if(time >= lastEnd && time < moveDrag.endTime){
                                showed = moveDrag;
                                break;
                            } else {
                                lastEnd = moveDrag.endTime;
                            }
                        }
                    }
                }
            }
        }
        return showed;
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        windowFocused = hasFocus;
        // Renderer setup waits for the first focus, when layout has run; pendingInit lets the
        // queued message 8 load the project.
        if (firstFocus) {
            firstFocus = false;
            initRenderer();
            pendingInit = true;
            handler.post(new Runnable() {
                @Override
                public void run() {
                    MediaClip mc = mediaDatabase.getClip(clipIndex);
                    if ((null != mc) && (mc.mediaType == VideoEditData.VIDEO_TYPE)) {
                        float start = playbackManager.getClipStartTime(clipIndex);
                        // The decoder is sought into the hand-off clip: trim 2000, time 12.5 and
                        // clip start 10.0 give 4500 ms.
                        int startTime = mc.getTrimStartTime() + (int) ((renderTime - start) * 1000);
                        renderer.seekVideo(startTime);
                    }
                    timelineView.seekToTime((int) (renderTime * 1000), false);
                    seekView.setText(SystemUtility
                            .getTimeMinSecFormt((int) (renderTime * 1000)));
                    // Tokens are rebuilt only after the renderer, ClipManager and timeline
                    // position exist.
                    restoreStickers();
                }
            });
        }
    }

    float initialOffset = 0;
    private float pendingOffset = 0;
    int pendingIndex = -1;
    /**
     * Set on first focus and not cleared, so every message 8 reloads the project into the
     * ClipManager.
     */
    private boolean pendingInit = false;

    /**
     * Moves the play head to offset seconds and, inside a video clip, seeks the decoder to trim
     * start plus the offset into that clip. Returns the clip index, or 0 with no renderer.
     */
    private int seekRender(float offset) {
        int clipIndex = 0;
        if (renderer == null) {
            return clipIndex;
        }
        renderer.setPlayTime(offset);
        clipIndex = playbackManager.getClipIndex(offset);
        MediaClip mc = mediaDatabase.getClip(clipIndex);
        if ((null != mc) && (mc.mediaType == VideoEditData.VIDEO_TYPE)) {
            float start = playbackManager.getClipStartTime(clipIndex);
            int startTime = mc.getTrimStartTime() + (int) ((offset - start) * 1000);
            renderer.seekVideo(startTime);
        }
        return clipIndex;
    }


    /**
     * True while a motion path is being recorded, from onMoveDragStart until touch-up or the end
     * of playback.
     */
    private boolean dragging;
    /**
     * Clip index of the last time report, for spotting clip changes in message 3.
     */
    int lastClipIndex = -1;


    private EventReceiver stickerListener = new EventReceiver();

    /**
     * Keys 1 to 4 refresh the emoji panel's materials; key 5 opens DrawStickerActivity with
     * request code 51, whose result adds the drawn sticker.
     */
    private class EventReceiver implements MessageListener {
        @Override
        public void deliver(EventMessage message) {
            switch (message.getKey()) {
                case 1: {
                    if (emojiPanel != null) {
                        emojiPanel.refreshMaterials();
                    }
                    break;
                }

                case 2: {
                    if (emojiPanel != null) {
                        emojiPanel.refreshMaterials();
                    }
                    break;
                }

                case 3: {
                    if (emojiPanel != null) {
                        emojiPanel.refreshMaterials();
                    }
                    break;
                }

                case 4: {
                    if (emojiPanel != null) {
                        emojiPanel.refreshMaterials();
                    }
                    break;
                }

                case 5: {
                    Intent it = new Intent(activity, DrawStickerActivity.class);
                    startActivityForResult(it, 51);
                    break;
                }

                default:
                    break;

            }
        }
    }

    /**
     * 注册上述的所有的事件
     */
    private void registerEvents() {
        // The same listener is registered for keys 1 to 5; onDestroy removes each of them.
        EventBus.getInstance().addListener(Integer.valueOf(1), stickerListener);
        EventBus.getInstance().addListener(Integer.valueOf(2), stickerListener);
        EventBus.getInstance().addListener(Integer.valueOf(3), stickerListener);
        EventBus.getInstance().addListener(Integer.valueOf(4), stickerListener);
        EventBus.getInstance().addListener(Integer.valueOf(5), stickerListener);
    }

    private void unregisterEvents() {
        EventBus.getInstance().removeListener(1, stickerListener);
        EventBus.getInstance().removeListener(2, stickerListener);
        EventBus.getInstance().removeListener(3, stickerListener);
        EventBus.getInstance().removeListener(4, stickerListener);
        EventBus.getInstance().removeListener(5, stickerListener);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        LogUtil.debug(logTag, "onActivityResult===========");
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                // Crop result: the cropped file at userStickerPath is reduced when larger than 400
                // pixels a side. A 1600×1200 crop gives ratio 4 and is rewritten at 400×300 in
                // place before being added and listed among recent stickers.
                case 20: {
                    pendingCropPath = null;
                    if (outputUri != null && data != null) {
                        BitmapFactory.Options option = new BitmapFactory.Options();
                        option.inJustDecodeBounds = true;
                        BitmapFactory.decodeFile(userStickerPath, option);
                        int ratio = Math.round(Math.max(option.outWidth / 400f, option.outHeight / 400f));
                        if (ratio > 1) {
                            option.inJustDecodeBounds = false;
                            option.inDither = false;
                            option.inPreferredConfig = null;
                            option.inSampleSize = ratio;
                            Bitmap bitmap = BitmapFactory.decodeFile(userStickerPath, option);
                            if (bitmap != null) {
                                BitmapSaver.save(userStickerPath, bitmap);
                                if (!bitmap.isRecycled()) {
                                    bitmap.recycle();
                                }
                            }
                        }
                        addSticker(0, "UserAddSticker", userStickerPath, 0);
                        stickerAdded = true;
                        if (emojiPanel != null) {
                            emojiPanel.addRecentSticker(userStickerPath, 3);
                        }
                    }
                    break;
                }

                // Camera result: the captured temp.png goes to the cropper, which answers with
                // code 20.
                case 21: {

                    if (tempUri != null) {
                        cropImage(tempUri);
                    }
                    break;
                }

                // Take photo album
                case 22: {
                    // Picked image or GIF, from both pickImage and pickGif.
                    if (data == null || data.getData() == null) {
                        return;
                    }
                    String sourcePath = FileUtil.getPathFromUri(activity, data.getData());
                    if (EmptyChecker.isEmpty(sourcePath)) {
                        break;
                    }

                    if (sourcePath.toLowerCase().endsWith(".gif")) {
                        int widthAndHeight[] = BitmapRotator.getImageSize(sourcePath);
                        // GIFs must report a width between 1 and 512 pixels and are added without
                        // cropping.
                        if (widthAndHeight[0] == 0 || widthAndHeight[0] > 512) {
                            ToastHelper.showToast(R.string.import_gif_width_limit);
                            break;
                        }
                        addSticker(0, "UserAddSticker", sourcePath, 0);

                    } else {
                        // Other images are cropped while cropping is allowed; pendingCropPath
                        // keeps the source so a cancelled crop can still add it.
                        if (cropAllowed) {
                            // while pick new sticker and activate crop
                            pendingCropPath = sourcePath;
                            Uri outputUri = data.getData();
                            cropImage(outputUri);
                        } else {
                            // Without cropping the image is reduced to at most about 300 pixels a
                            // side into a new timestamped PNG; ratio 1 or less adds the source
                            // file as it is.
                            BitmapFactory.Options option = new BitmapFactory.Options();
                            option.inJustDecodeBounds = true;
                            BitmapFactory.decodeFile(sourcePath, option);
                            int ratio = Math.round(Math.max(option.outWidth / 300f, option.outHeight / 300f));
                            FileUtil.deleteFile(userStickerPath);
                            if (ratio > 1) {
                                option.inJustDecodeBounds = false;
                                option.inDither = false;
                                option.inPreferredConfig = null;
                                option.inSampleSize = ratio;
                                Bitmap bitmap = BitmapFactory.decodeFile(sourcePath, option);
                                if (bitmap != null) {
                                    String currentTime = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date());
                                    sourcePath = userStickerDir + "sticker" + currentTime + ".png";
                                    BitmapSaver.save(sourcePath, bitmap);
                                    if (!bitmap.isRecycled()) {
                                        bitmap.recycle();
                                    }
                                }
                            }

                            addSticker(0, "UserAddSticker", sourcePath, 0);
                            stickerAdded = true;
                            if (emojiPanel != null) {
                                emojiPanel.addRecentSticker(sourcePath, 3);
                            }
                        }
                    }
                    break;
                }

                // Code 23 gets the file path from the URI, falling back to a content query; an
                // empty path adds nothing.
                case 23: {
                    if (data == null || data.getData() == null) {
                        return;
                    }
                    String sourcePath = UriHelper.getFilePath(data.getData());
                    if (EmptyChecker.isEmpty(sourcePath)) {
                        sourcePath = UriHelper.queryFilePath(activity, data.getData());
                    }
                    if (!EmptyChecker.isEmpty(sourcePath)) {
                        addSticker(0, "UserAddSticker", sourcePath, 0);
                    }

                    break;
                }

                // The new material's position in the type-1 list, plus 4, is saved as the panel's
                // last tab, e.g. index 2 gives tab 6, and the tabs are rebuilt.
                case 24: {
                    if (data != null) {

                    	int newId = data.getIntExtra("apply_new_sticker_id", 0);
                        List<Material> materialList = App.getInstance().getDatabase().materialDao.getMaterialsByType(1);
                        Material mItem;
                        for (int index = 0; index < materialList.size(); index++) {
                            mItem = materialList.get(index);
                            if (mItem.getId() == newId) {
                                int selectionTab = index + 4;
                                SharedPreferences.Editor editor = getSharedPreferences(
                                        "emoji_preferences", 0).edit();
                                editor.putInt("last_tab", selectionTab).commit();
                                break;
                            }
                        }

                        if (emojiPanel != null && newId != 0) {
                            emojiPanel.refreshTabs();
                        }
                    }
                    break;
                }
                // A drawn sticker is added at a square border of screenWidth and listed among
                // recent stickers.
                case 51: {
                    if (data != null) {
                        stickerAdded = true;
                        addSticker(0, "UserAddSticker", data.getStringExtra("draw_sticker_path"), screenWidth);
                        if (emojiPanel != null) {
                            emojiPanel.addRecentSticker(data.getStringExtra("draw_sticker_path"), 3);
                        }
                    }
                    break;
                }
                default: {
                    break;
                }
            }
        } else if (resultCode == RESULT_CANCELED && requestCode==20 && data == null && pendingCropPath != null) {
            // A cancelled crop of a picked image turns cropping off and adds the source, reduced
            // as in case 20 to about 400 pixels a side.
            cropAllowed = false;
            BitmapFactory.Options option = new BitmapFactory.Options();
            option.inJustDecodeBounds = true;
            Bitmap bitmap = BitmapFactory.decodeFile(pendingCropPath,
                    option);
            // PORTRAIT_RATIO is 1, so the width ratio is the plain width over 400.
            float PORTRAIT_RATIO = 400f / 400f;
            float widthRatio = (float) option.outWidth
                    / (PORTRAIT_RATIO * 400f);
            float heightRatio = (float) option.outHeight
                    / 400f;
            float ratio = Math.max(widthRatio, heightRatio);
            ratio = Math.round(ratio);
            if (ratio > 1){
            	option.inJustDecodeBounds = false;
            	option.inDither = false;
            	option.inPreferredConfig = null;
            	option.inSampleSize = (int)ratio;
            	bitmap = BitmapFactory.decodeFile(pendingCropPath,
                        option);
                if (bitmap != null) {
                    String currentTime = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date());
                    pendingCropPath = userStickerDir + "sticker" + currentTime + ".png";
                    BitmapSaver.save(pendingCropPath, bitmap);
                    if(!bitmap.isRecycled()){
                        bitmap.recycle();
                        bitmap = null;
                    }
                }
            }

            addSticker(0, "UserAddSticker", pendingCropPath, 0);
            stickerAdded = true;
            if (emojiPanel != null) {
                emojiPanel.addRecentSticker(pendingCropPath, 3);
            }
            pendingCropPath = null;
        }
    }


    @Override
    public void onStop() {
        // The renderer is marked as in the background, and the render thread is released when the
        // config uses one.
        super.onStop();
        LogUtil.debug("ConfigStickerActivity", "ConfigStickerActivity stopped");
        if (renderer != null) {
            renderer.setBackgroundPlaying(false);
            if(true == FxConfig.useRenderThread && renderer.getView() != null){
		       		HLRenderThread.release();
		    }
        }

    }

    private void launchCamera() {
        // The photo is written to temp.png in tempDir; with storage unmounted the output extra is
        // null and a toast is shown.
        final Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(android.provider.MediaStore.EXTRA_OUTPUT, createCameraOutput());
        startActivityForResult(intent, 21);
    }

    private Uri createCameraOutput() {
        Uri result = null;
        // The temp directory is created on demand.
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            //first,make tmp directory
            File imagesDir = new File(tempDir);
            if (!imagesDir.exists()) {
                imagesDir.mkdirs();
            }
            tempPath = tempDir + "temp.png";
            tempFile = new File(tempPath);
            outputUri = Uri.fromFile(tempFile);
            tempUri = outputUri;
            result = outputUri;
        } else {
            ToastHelper.showToast(getResources().getString(R.string.unvailable_sd), -1, 1);
        }
        return result;
    }

    private void pickImage() {
        // Both pickers use request code 22, so one result case handles images and GIFs.
        final Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType("image/*");
        startActivityForResult(
                Intent.createChooser(intent, getString(R.string.choose_other_sticker_localapp)), 22);

    }

    private void pickGif() {
        final Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType("image/gif");
        startActivityForResult(
                Intent.createChooser(intent, getString(R.string.choose_other_sticker_localapp)), 22);

    }

    private void cropImage(Uri source) {
        // Crop results come back with code 20 and are written to the file from createCropOutput.
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(source, "image/*");
        intent.putExtra(android.provider.MediaStore.EXTRA_OUTPUT, createCropOutput(source));
        intent.putExtra("crop", "true");
        intent.putExtra("scale", true);
        intent.putExtra("scaleUpIfNeeded", true);
        intent.putExtra("return-data", false);
        intent.putExtra("outputFormat", Bitmap.CompressFormat.PNG.toString());
        intent.putExtra("noFaceDetection", true);
        startActivityForResult(intent, 20);
    }

    /**
     * Builds a timestamped file in userStickerDir named sticker<time>.<ext>, with the extension of
     * the source or png when none is known, and remembers it in userStickerPath.
     */
    private Uri createCropOutput(Uri uri) {
        Uri result = null;
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            File imagesDir = new File(userStickerDir);
            if (!imagesDir.exists()) {
                imagesDir.mkdirs();
            }
            String currentTime = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date());
            String originalName = UriHelper.getFilePath(uri);
            if (EmptyChecker.isEmpty(originalName)) {
                originalName = UriHelper.queryFilePath(activity, uri);
            }
            String supposedExtension = FileUtil.getExtension(originalName);
            if (EmptyChecker.isEmpty(supposedExtension)) {
                supposedExtension = "png";
            }
            String targetName = "sticker" + currentTime + "." + supposedExtension;
            userStickerPath = userStickerDir + targetName;
            stickerFile = new File(userStickerPath);
            outputUri = Uri.fromFile(stickerFile);
            result = outputUri;
        }
        return result;
    }

    private void initRenderer() {
        // Any earlier renderer view is removed and released before a new one is built.
        if (renderer != null) {
            glContainer.removeView(renderer.getView());
            renderer.releaseBackgroundView();
            renderer = null;
        }

        FxManager.initialize();
        playbackManager = null;

        // The renderer reports playback through handler, which PlayHandler handles.
        renderer = new RenderView(this, handler);
        RelativeLayout.LayoutParams glParams = new RelativeLayout.LayoutParams(glWidth, glHeight);
        renderer.getView().setLayoutParams(glParams);
        // The effect engine, render view and overlay container all use the glWidth × glHeight
        // size, so token coordinates match render coordinates.
        FxManager.setScreenSize(glWidth, glHeight);
        renderer.getView().setVisibility(View.VISIBLE);
        glContainer.removeAllViews();
        glContainer.addView(renderer.getView());
        glContainer.setVisibility(View.VISIBLE);
        freePuzzleView.setVisibility(View.VISIBLE);
        FrameLayout.LayoutParams flParams = new FrameLayout.LayoutParams(
                glWidth, glHeight, Gravity.CENTER);
        commonContainer.setLayoutParams(flParams);

        LogUtil.debug("StickerActivity", "StickerActivity: 1:" + commonContainer.getWidth() + "-"
                + commonContainer.getHeight());
        LogUtil.debug("StickerActivity", "StickerActivity: 2:" + glContainer.getWidth() + "-"
                + glContainer.getHeight());
        LogUtil.debug("StickerActivity", "StickerActivity: 3:" + freePuzzleView.getWidth() + "-"
                + freePuzzleView.getHeight());

        LogUtil.debug("OpenGL", "changeGlViewSizeDynamic width:" + glWidth + " height:" + glHeight);

        if (playbackManager == null) {
            // Playback starts at the hand-off time, within the range from clipIndex to the next
            // clip.
            renderer.setPlayTime(this.renderTime);
            renderer.setRange(clipIndex, clipIndex + 1);
            playbackManager = new ClipManager(this, renderer, handler);
            // a time report (message 3) queued before message 8 reads the project
            playbackManager.setMediaDatabase(mediaDatabase);
            Message msg = new Message();
            msg.what = 8;
            handler.sendMessage(msg);
            // After message 8 this runnable reads the project length, loads the timeline, shows
            // the total time, enables delete and records the view position for new stickers.
            handler.post(new Runnable() {

                @Override
                public void run() {
                    if (playbackManager.getMediaDatabase() != null) {
                        totalDuration = playbackManager.getMediaDatabase().getTotalDuration();
                        totalMsec = ((int) (totalDuration * 1000));
                        timelineView.loadDatabase(mediaDatabase, totalMsec);
                        lengthView.setText(""+ SystemUtility.getTimeMinSecFormt((int) (totalDuration * 1000)));
                        LogUtil.debug("FX_STATE_PLAY_RESET_MEDIABASE", "changeGlViewSizeDynamic--->" + totalDuration);
                    }
                    deleteButton.setEnabled(true);
                    viewX=renderer.getView().getX();
                    viewY=renderer.getView().getY();
                }
            });
        }
    }

    /**
     * Source of an image sent to the cropper from the picker, kept so a cancelled crop can still
     * add it; cleared after either crop result.
     */
    private String pendingCropPath = null;
    /**
     * Cropping is offered until a crop is cancelled, after which picked images are added
     * uncropped.
     */
    private boolean cropAllowed = true;

}
