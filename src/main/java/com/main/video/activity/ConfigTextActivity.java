/*
 * Edits the text overlays of a video project. It receives a MediaDatabase through the intent and
 * lets the user add, retype, move, scale, rotate, recolor, refont and retime text entries over a
 * preview, then returns the database to EditAc through setResult. On the first window focus it
 * builds a RenderView and a ClipManager, and loadTextsToView then rebuilds a StickerToken inside
 * FreePuzzleView for each stored text that has a matrix. Callbacks from FreePuzzleView and
 * TextTimelineView write geometry, times and motion-path segments into the selected TextEntity
 * (currentText), and message 12 on renderHandler makes the ClipManager redraw texts from the
 * database. Handler messages, posted runnables and view callbacks share currentText, currentToken
 * and the drag fields, and editing only works once onCreate, the first onWindowFocusChanged,
 * message 8 and the posted loading runnables have run in that order.
 */
package com.main.video.activity;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.main.video.App;
import com.main.video.AdAvailabilityUtil;
import com.main.video.ClipManager;
import com.main.video.adapter.FontAdapter;
import com.main.video.adapter.MyFontAdapter;
import com.main.video.effect.FileManager;
import com.main.video.effect.FxManager;
import com.main.video.model.ClipInfo;
import com.main.video.paintviews.ColorPickerSeekBar;
import com.main.video.service.AudioClipService;
import com.main.video.service.VoiceClipService;
import com.main.video.tool.FreePuzzleView;
import com.main.video.tool.LogUtil;
import com.main.video.tool.PopupTipsHelper;
import com.main.video.tool.PrefUtil;
import com.main.video.tool.StickerToken;
import com.main.video.tool.TextTimelineView;
import com.main.video.tool.ToastHelper;
import com.main.video.util.DialogUtil;
import com.main.video.util.SoundListUtil;
import com.subtitle.render.util.TextMeasureUtil;
import com.videoshow.editor.videoslide.R;

import hl.productor.fxlib.ClipType;
import hl.productor.fxlib.FxConfig;
import hl.productor.fxlib.HLRenderThread;
import hl.productor.fxlib.MediaPin;
import hl.productor.render.RenderView;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.melvetor.danmaku.helper.SystemUtility;
import org.dradelor.videoeditor.database.FxMoveDragEntity;
import org.dradelor.videoeditor.database.MediaClip;
import org.dradelor.videoeditor.database.MediaDatabase;
import org.dradelor.videoeditor.database.TextEntity;
import org.dradelor.videoeditor.database.VideoEditData;

/**
 * 文字功能
 *
 */
public class ConfigTextActivity extends BaseActivity implements TextTimelineView.OnTimelineListener {
    /**
     * Display size in pixels, read in onCreate. The width also sets the height of the square
     * preview container, and both are the defaults for glWidth and glHeight when the intent
     * carries no canvas size.
     */
    private static int screenWidth;
    private static int screenHeight;
    /**
     * Canvas size passed in by the caller. It sizes the RenderView and the preview container, is
     * the reference size that refreshTextTokenPosition rescales stored text positions to, and is
     * handed back in finishEditing. Being static, the values are shared by every instance of this
     * activity.
     */
    public static int glWidth = 0;// 画布的宽
    public static int glHeight = 0;// 画布的高
    public static boolean textEditEnabled = true;
    private final String logTag = "ConfigTextActivity";

    private RelativeLayout glViewContainer;
    /**
     * Created in initPlayer on the first window focus, so it is null during onCreate and the early
     * callbacks, which is why most methods test it before use.
     */
    private RenderView playbackEngine;// 播放渲染视图
    private MediaDatabase mediaDatabase;// 视频编辑数据缓存
    /**
     * Built together with playbackEngine in initPlayer. It converts play times to clip indices and
     * clip start times, and redraws from mediaDatabase when message 8 or 12 calls refresh.
     */
    private ClipManager effectController;
    private FrameLayout commonPreviewContainer;
    private RelativeLayout backButton;
    private RelativeLayout nextButton;
    private TextView lengthText;
    private TextView seekText;
    private TextView titleText;
    private ImageButton addTextButton;
    private ImageButton deleteTextButton;
    private Button previewButton;// 全画面预览按钮
    private TextTimelineView timeline;// 时间轴
    /**
     * A TextRenderHandler created in findViews on the UI thread, so its messages and posted
     * runnables run on that thread in the order they are queued. It receives both the player's
     * reports and the what codes this activity sends to itself.
     */
    private Handler renderHandler;
    private FreePuzzleView freePuzzleView;
    // 预览窗口
    private FrameLayout previewContainer;
    /**
     * Used by an in-progress motion-path drag. dragStartTime is the start of the next segment to
     * record. dragEndTime is the text's end time before onMoveDragStart stretched it to the
     * project's end, and the touch-up uses it as the lower bound for the new end time.
     */
    private float dragStartTime;
    private float dragEndTime;
    /**
     * True from onMoveDragStart(true) until onCellTouchUp or message 0 ends the drag. While it is
     * set, position changes append path segments instead of editing existing ones, and a tap does
     * not open the edit dialog.
     */
    private boolean isDragging = false;// 是否是拖拽文本
    /**
     * The segment recorded last, and the list of segments recorded during the current drag. The
     * list is created fresh in onMoveDragStart, and both are set back to null once the drag is
     * committed.
     */
    private FxMoveDragEntity currentDragEntity = null;
    private List<FxMoveDragEntity> dragEntities = null;
    /**
     * Copy of the database's text list made by SoundListUtil.copyList in onCreate. finishEditing
     * puts it back into mediaDatabase when the user leaves with Back, which discards the edits
     * made here.
     */
    private ArrayList<TextEntity> textEntities;// 缓存一份数据
    /**
     * Bottom options popup. Its dismiss listener sets this field to null, so showTextOptionsPopup
     * inflates and wires a new one on every opening.
     */
    private PopupWindow optionsPopup; // 底部工具栏弹窗
    private ConfigTextActivity activity;
    /**
     * Bound service instances, assigned in the ServiceConnection callbacks and cleared on
     * disconnect or unbind. Null means the service is not bound, and callers then bind it instead
     * of playing it.
     */
    private AudioClipService audioService = null;
    private VoiceClipService voiceService = null;
    private Button popupOkButton = null;
    float cachedRenderTime = 0.0f;
    int lastPlayingClip = -1;
    /**
     * Set at the end of the first onWindowFocusChanged; message 8 only loads the database into the
     * ClipManager once it is true.
     */
    private boolean isPlayerReady = false;
    /**
     * One-shot flag. It is raised when FreePuzzleView reported a zero center and the token was
     * moved to centerTmpX/centerTmpY. On the next points callback the token is moved once to the
     * stored offset if its center Y differs, and the flag is cleared.
     */
    private boolean centerNeedsSync;
    /**
     * The text being edited; gestures, dialogs and the options popup all act on it. It becomes
     * null when no text covers the cursor, and most handlers then look the text up again from the
     * timeline at the current play time.
     */
    private TextEntity currentText;// 当前文本实体
    private StickerToken currentToken;// 当前文本标记
    /**
     * Append clips removed from the start and end of the clip list in onCreate; finishEditing
     * re-inserts them. Each is null when there was no such clip.
     */
    private MediaClip firstAppendClip = null;
    private MediaClip lastAppendClip = null;
    /**
     * Clip index seen by the previous time report (message 3). -1 means there was no report yet,
     * so the first report only records the index and does not treat it as a clip switch.
     */
    int lastClipIndex = -1;// 最后一个clip的索引
    /**
     * Re-entry guard for message 12, set while the ClipManager refreshes texts.
     */
    private boolean isSavingTexts = false;
    /**
     * Left edge on which the indicator's last TranslateAnimation ended. It is used as the start of
     * the next animation, so the slider moves from where it is drawn.
     */
    private int lastIndicatorX = 0;// slider上次x坐标
    private boolean restarted = false;
    // 底部工具栏
    private LinearLayout durationPanel; // 时间轴调节视图
    private LinearLayout colorPanel; // 颜色选择视图
    private LinearLayout defaultFontPanel; // 默认字体视图
    private LinearLayout myFontPanel; // 自定义字体视图
    private LinearLayout fontPanel; // 字体显示面板
    private LinearLayout fontTypePanel;// 字体选择区
    /**
     * Limits player creation and text loading in onWindowFocusChanged to the first focus gain;
     * later focus changes only update isActivityVisible.
     */
    boolean isFirstFocus = true;// 第一次获取到焦点
    private HorizontalScrollView fontTypeScrollView; // 字体选择视图
    private GridView defaultFontGrid; // 默认字体一览
    private GridView myFontGrid; // 自定义字体一览
    private FontAdapter defaultFontAdapter;
    private MyFontAdapter myFontAdapter;
    private Button fontToggleButton; // 字体显示/隐藏按钮
    private Button fontTypeToggleButton; // 字体选择区显示/隐藏按钮
    private HorizontalScrollView defaultFontScrollView; // 默认字体选择视图
    private HorizontalScrollView myFontScrollView;// 自定义字体选择视图
    private SeekBar fontSizeSeekBar;// 字体大小调节拖动条
    private DisplayMetrics displayMetrics;
    /**
     * Time span in seconds chosen by addTextAtCurrentTime and read by addText for the new text's
     * start and end. Values from an earlier addition stay here until the next addition overwrites
     * them.
     */
    private float textStartTime = 0.0f;
    private float textEndTime = 0.0f;

    /**
     * Reads the project and the start position from the intent, strips temporary append clips from
     * both ends of the clip list, copies the text list for a later Back, and wires up the views.
     * The player is not created here; that waits for the first window focus.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = this;
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        screenWidth = dm.widthPixels;
        screenHeight = dm.heightPixels;
        setContentView(R.layout.activity_conf_text);

        // The intent must carry a MediaDatabase with at least one clip, because the lines below
        // read the last and the first clip without checking for null or an empty list.
        mediaDatabase = (MediaDatabase) getIntent().getSerializableExtra("serializableImgData");
        glWidth = getIntent().getIntExtra("glWidthEditor", screenWidth);
        glHeight = getIntent().getIntExtra("glHeightEditor", screenHeight);
        renderTime = getIntent().getFloatExtra("editorRenderTime", 0);
        clipIndex = getIntent().getIntExtra("editorClipIndex", 0);
        // 如果是尾部多弹出一张大片，就删除掉
        ArrayList<MediaClip> clipList = mediaDatabase.getClipArray();
        // The last clip is inspected and removed before the first one, so the first-clip check
        // below sees a list that is already shortened at its tail.
        lastAppendClip = clipList.get(clipList.size() - 1);
        if (lastAppendClip.isAppendClip) {
            clipList.remove(clipList.size() - 1);
        } else {
            lastAppendClip = null;
        }

        // 如果是头部多弹出一张大片，就删除掉
        firstAppendClip = clipList.get(0);
        // Dropping a leading append clip shifts every later clip down by one position, so the
        // incoming clip index and time no longer match and are reset to the project's start.
        if (firstAppendClip.isAppendClip) {
            clipList.remove(0);
            // With the leading clip removed, the position starts again at 0, on the first clip.
            renderTime = 0.0f;
            clipIndex = 0;
        } else {
            firstAppendClip = null;
        }

        // Keeps clipIndex inside the list after the removals. When it points past the end, it
        // moves to the last clip and the render time is derived from the total duration minus 100.
        if (clipIndex >= clipList.size()) {
            clipIndex = clipList.size() - 1;
            renderTime = (mediaDatabase.getTotalDuration() - 100) / 1000.0f;
        }

        // Copy of the text list, taken before any edit can happen
        new Thread() {
            @Override
            public void run() {
                // run() is called directly rather than start(), so this body executes on the UI
                // thread inside onCreate, and textEntities is complete before any view or listener
                // exists.
                textEntities = new ArrayList<>();
                if (mediaDatabase.getTextList() != null) {
                    textEntities.addAll(SoundListUtil.copyList(mediaDatabase.getTextList()));
                }
            }
        }.run();

        // findViews must run first, because initListeners sets click listeners on fontToggleButton
        // and reads fontPanel and fontTypePanel, which are only assigned in findViews.
        findViews();
        initListeners();
        loadFontNames();// 加载默认字体
        // Delay that addText waits before the first help popup appears.
        popupDelayMs = getResources().getInteger(R.integer.popup_delay_time);
    }

    /**
     * Attaches the toggles for the font and font-type panels, the add-font button and the button
     * that opens the text options popup.
     */
    private void initListeners() {
        fontToggleButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each toggle flips its panel between VISIBLE and GONE. A panel in any state other
                // than VISIBLE counts as hidden and is made VISIBLE.
                if (fontPanel.getVisibility() == View.VISIBLE) {
                    fontPanel.setVisibility(View.GONE);
                } else {
                    fontPanel.setVisibility(View.VISIBLE);
                }
            }
        });

        fontTypeToggleButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (fontTypePanel.getVisibility() == View.VISIBLE) {
                    fontTypePanel.setVisibility(View.GONE);
                } else {
                    fontTypePanel.setVisibility(View.VISIBLE);
                }
            }
        });

        // 添加字体
        ((Button) findViewById(R.id.bt_add_font)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showAddFontDialog();
            }
        });

        // 文字设置弹窗
        durationButton = (Button) findViewById(R.id.bt_duration_selection);
        // showTextOptionsPopup does nothing unless a player exists, a text is selected and
        // playback is paused. The following call with the CLICK_CONFIGTEXT_FONT_SET string runs
        // even when no popup was shown.
        durationButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showTextOptionsPopup(v);
                com.umeng.a.c.a(activity, "CLICK_CONFIGTEXT_FONT_SET");
            }
        });
    }

    /**
     * Names of the built-in fonts taken from App.getFontMap and filled by loadFontNames. The
     * default font grid shows them in this order, and a click stores the name at the clicked
     * position in selectedFontType.
     */
    List<String> fontNames;

    /**
     * 加载默认字体文件
     */
    public void loadFontNames() {
        // Copies the keys of App.getFontMap into a new list and reverses it, so the grid order is
        // the reverse of the map's key iteration order. showOptionPanel uses the same positions to
        // pick names from presetFontNames.
        fontNames = new ArrayList<String>();
        for (String keyFont : App.getFontMap().keySet()) {
            fontNames.add(keyFont);
        }
        Collections.reverse(fontNames);
    }

    /**
     * Names for the user-font grid. The first entry is the "more_font" item, which a click
     * ignores, and the font keys follow it. The field stays null until loadMoreFonts or
     * showOptionPanel(3) builds it.
     */
    List<String> myFontNames;

    private Button durationButton;

    /**
     * Project length in milliseconds. It is 0 until the runnable posted by initPlayer reads it,
     * and seekPlayerTo ignores scroll seeks while it is 0.
     */
    private int totalDurationMs;// 总视频时长（MS）
    private int popupDelayMs = 0; // 弹窗动画延时时间（ms）
    private int popupDismissDelayMs = 500; // 底部工具条弹窗的关闭延迟时间（ms）
    /**
     * Looks up the views and makes the preview square. It routes the header, preview and
     * add/delete buttons to one TextButtonClickListener, creates renderHandler, and installs the
     * FreePuzzleView callbacks that turn gestures into TextEntity changes.
     */
    private void findViews() {
        // 视频预览窗变成正方形
        previewContainer = (FrameLayout) findViewById(R.id.fl_preview_container_conf_text);
        // The preview container gets a height of screenWidth, so on a screen 1080 pixels wide it
        // becomes 1080 by 1080.
        LinearLayout.LayoutParams prvParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, screenWidth);
        previewContainer.setLayoutParams(prvParams);

        previewButton = (Button) findViewById(R.id.btn_preview_conf_text);
        lengthText = (TextView) findViewById(R.id.tv_length_conf_text);
        seekText = (TextView) findViewById(R.id.tv_seek_conf_text);
        timeline = (TextTimelineView) findViewById(R.id.timeline_view_conf_text);
        addTextButton = (ImageButton) findViewById(R.id.ib_add_text_conf_text);
        deleteTextButton = (ImageButton) findViewById(R.id.ib_del_text_conf_text);
        glViewContainer = (RelativeLayout) findViewById(R.id.rl_fx_openglview_conf_text);

        commonPreviewContainer = (FrameLayout) findViewById(R.id.fl_preview_container_common);

        fontPanel = (LinearLayout) findViewById(R.id.ln_editor_font_hsview);
        fontToggleButton = (Button) findViewById(R.id.bt_editor_font);
        fontTypeToggleButton = (Button) findViewById(R.id.bt_editor_fonttype);
        fontTypePanel = (LinearLayout) findViewById(R.id.ln_editor_fonttype_hsview);
        fontTypeScrollView = (HorizontalScrollView) findViewById(R.id.hs_fonttype_view);
        fontSizeSeekBar = (SeekBar) findViewById(R.id.font_seekBar);
        fontSizeSeekBar.setProgress(50);

        // One listener instance serves back, next, the preview area, the preview button and both
        // text buttons, and dispatches on the view id.
        TextButtonClickListener clickListener = new TextButtonClickListener();
        backButton = (RelativeLayout) findViewById(R.id.rl_back);
        backButton.setOnClickListener(clickListener);
        findViewById(R.id.iv_back_arrow).setVisibility(View.VISIBLE);
        nextButton = (RelativeLayout) findViewById(R.id.rl_next);
        nextButton.setOnClickListener(clickListener);
        findViewById(R.id.iv_next_tick).setVisibility(View.VISIBLE);
        titleText = (TextView) findViewById(R.id.tv_title);
        titleText.setText(getResources().getText(R.string.editor_text));

        previewContainer.setOnClickListener(clickListener);
        previewButton.setOnClickListener(clickListener);
        deleteTextButton.setOnClickListener(clickListener);
        addTextButton.setOnClickListener(clickListener);

        // 初始状态，要等到播放器初始化完后才能点击这两按扭
        deleteTextButton.setEnabled(false);
        // The add button is enabled again by the first call of updateDurationButton, and the
        // delete button by the runnable that initPlayer posts once the duration is known.
        addTextButton.setEnabled(false);

        // Created on the UI thread, so it is bound to the main looper and every message it
        // receives is handled there.
        renderHandler = new TextRenderHandler();
        timeline.setOnTimelineListener(this);
        seekText.setText("" + SystemUtility.getTimeMinSecFormt(0));
        freePuzzleView = (FreePuzzleView) findViewById(R.id.freepuzzleview_conf_text);
        // 设置freePuzzleView的监听接口
        freePuzzleView.setOnCellListener(new FreePuzzleView.CellListener() {

            // Called when a motion-path drag begins (isStart true). It trims the text's path to
            // the part before the current time and stretches the text to the project's end, so the
            // text stays visible while the player runs. It then starts playback, so each position
            // change can be stamped with a growing play time.
            @Override
            public void onMoveDragStart(boolean isStart) {
                if (currentText != null && playbackEngine != null && effectController != null) {
                    currentTextSize = currentText.size;
                    if (isStart) {// 开始记录拖拽路径
                        dragEntities = new ArrayList<>();
                        dragStartTime = playbackEngine.getPlayTime();
                        dragEndTime = currentText.endTime;
                        // Keeps the path segments that start at or before the drag start, and
                        // stops at the first segment that starts later. Example: segments (0,1),
                        // (1,2), (2,3) and a drag at 1.5 s keep the first two, and dragStartTime
                        // becomes 2.0, the end of the last kept segment.
                        if (currentText.moveDragList.size() > 0) {
                            List<FxMoveDragEntity> keptList = new ArrayList<>();
                            for (FxMoveDragEntity entity : currentText.moveDragList) {
                                if (entity.startTime <= dragStartTime) {
                                    keptList.add(entity);
                                    continue;
                                }
                                if (entity.endTime > dragStartTime) {
                                    break;
                                }
                            }
                            // When nothing is kept, the path restarts from the token's current
                            // center, which becomes the text's static offset.
                            if (keptList.size() > 0) {
                                dragStartTime = keptList.get(keptList.size() - 1).endTime;
                            } else if (freePuzzleView.getTokenList() != null
                                    && freePuzzleView.getTokenList().getCurrentToken() != null) {
                                PointF ptF = freePuzzleView.getTokenList().getCurrentToken().getCenter();
                                currentText.offset_x = ptF.x;
                                currentText.offset_y = ptF.y;
                            }
                            currentText.moveDragList = keptList;
                        }
                        // The text is stretched to end 0.01 s before the project's end;
                        // dragEndTime still holds the old end for the touch-up.
                        currentText.endTime = effectController.getMediaDatabase()
                                .getTotalDuration() - 0.01f;
                        Message msg = new Message();
                        msg.what = 12;
                        renderHandler.sendMessage(msg);

                        // Playback is started if it is paused, because segment end times are taken
                        // from the advancing play time.
                        if (!playbackEngine.isPlaying()) {
                            playbackEngine.play();
                        }
                        isDragging = true;
                    }
                }
            }

            // Records the text size at touch-down as the base that a scale gesture multiplies in
            // onCellDataChanged.
            @Override
            public void onTouchDown() {
                if (currentText != null) {
                    currentTextSize = currentText.size;
                }
            }

            // Tap at a point. It finds the token under (posX, posY) at the current play time. When
            // that token belongs to another text, this text becomes current on the timeline and in
            // FreePuzzleView, its token is repositioned, and the database's text order is updated
            // for it.
            @Override
            public void onCellClick(float posX, float posY) {
                if (currentText != null && playbackEngine != null && freePuzzleView.getTokenList() != null) {
                    float renderTime = playbackEngine.getPlayTime();//获取Play渲染时间
                    StickerToken token = freePuzzleView.getTokenList().findTokenAtPoint(0,
                            currentText.TextId, (int) (renderTime * 1000), posX, posY);
                    // Tapping the text that is already selected leaves the selection unchanged.
                    if (token != null && currentText.TextId != token.tokenId) {
                        currentText = timeline.findEntityById(token.tokenId);
                        if (currentText != null) {
                            timeline.setCurTextEntity(currentText);
                            freePuzzleView.getTokenList().selectToken(0,currentText.TextId);

                            if (!textChanged
                                    && (currentText.textModifyViewWidth != glWidth || currentText.textModifyViewHeight != glHeight)) {
                                refreshTextTokenPosition(false);
                            }
                            refreshTextTokenPosition(false);

                            textChanged = true;
                            freePuzzleView.setIsDrawShow(true);
                            mediaDatabase.updateTextSort(currentText);
                            selectedFontType = currentText.font_type;
                        }
                    }
                }
            }

            // A tap on the selected cell opens the title edit dialog, except during a drag, where
            // taps are not turned into edits.
            @Override
            public void onCellClick() {
                if (!isDragging) {
                    showEditTextDialog();
                }
            }

            // Mirrors the drag-select state on the timeline, so the timeline shows its drag marker
            // while the finger is down.
            @Override
            public void onDragSelect(boolean onTouchDown) {
                timeline.setIsDragSelect(onTouchDown);// 显示拖拽图标

                if (onTouchDown) {
                    com.umeng.a.c.a(activity, "CLICK_TOUCH_EVENT_TEXT_DRAG_POINT");
                }
            }

            // Writes FreePuzzleView's geometry changes into currentText. Action 1 is handled as a
            // position change: it records a path segment or updates the segment that covers the
            // current time, then stores the matrix and the offset. Action 3 stores the corner
            // points, bounding size, scale, text size and rotation. Every handled change ends with
            // message 12, so the render shows it.
            @Override
            public void onCellDataChanged(int action, Matrix matrix, float centerX, float centerY,
                                      float scaleSx, float scaleSy, float matchLastPercent, float[] points,
                                      float posX, float posY, float rotateRest, double scaleDistance,
                                      float scaleFactor, boolean isTouchEnd) {
                switch (action) {
                    case 1:
                        // With no selection, the text at the play time is looked up; if there is
                        // none, the change is dropped.
                        if (currentText == null) {
                            currentText = findTextAtTime(playbackEngine.getPlayTime());
                            LogUtil.debug("xxw3", "findText is null 找不到字幕");
                            if (currentText == null) {
                                break;
                            }
                        }
                        // During a drag, each change adds a segment from the previous segment's
                        // end to the current play time, so the segments chain without gaps. The
                        // first segment starts at dragStartTime.
                        if (isDragging) {//拖拽范围
                            if (dragEntities.size() == 0) {
                                currentDragEntity = new FxMoveDragEntity(dragStartTime,
                                        playbackEngine.getPlayTime(), posX, posY);
                                dragEntities.add(currentDragEntity);
                            } else {
                                float nowTime = playbackEngine.getPlayTime();
                                // Changes reported at play time 0 record no segment.
                                if (nowTime > 0) {
                                    currentDragEntity = new FxMoveDragEntity(
                                            dragEntities.get(dragEntities.size() - 1).endTime,
                                            nowTime, posX, posY);
                                    dragEntities.add(currentDragEntity);

                                    // When the text already had a path, new segments are appended
                                    // to it directly as well as to dragEntities. Without a path,
                                    // the whole recorded list is copied at touch-up.
                                    if (currentText.moveDragList.size() > 0) {
                                        currentText.moveDragList.add(currentDragEntity);
                                    }
                                }
                            }
                        } else {
                            // Outside a drag, the move edits the path in place. At or before the
                            // first segment's start, the first segment's point changes. At or
                            // after the last segment's end, the last segment's point changes.
                            // Otherwise the point of the segment whose [start, end) holds the
                            // current time changes.
                            int count = currentText.moveDragList.size();
                            if (count > 0) {
                                float nowTime = playbackEngine.getPlayTime();
                                FxMoveDragEntity dragEntity = currentText.moveDragList
                                        .get(0);
                                if (nowTime <= dragEntity.startTime) {
                                    dragEntity.posX = posX;
                                    dragEntity.posY = posY;
                                } else if (nowTime >= currentText.moveDragList.get(
                                        count - 1).endTime) {
                                    dragEntity = currentText.moveDragList.get(count - 1);
                                    dragEntity.posX = posX;
                                    dragEntity.posY = posY;
                                } else {
                                    for (FxMoveDragEntity entity : currentText.moveDragList) {
                                        if (nowTime >= entity.startTime
                                                && nowTime < entity.endTime) {
                                            entity.posX = posX;
                                            entity.posY = posY;
                                        } else if (entity.startTime > nowTime) {
                                            break;
                                        }
                                    }
                                }
                            }
                        }
                        // Offsets are stored truncated to whole pixels here, while the matrix
                        // keeps the exact transform.
                        matrix.getValues(currentText.matrix_value);
                        currentText.offset_x = (int) posX;
                        currentText.offset_y = (int) posY;
                        Message msg = new Message();
                        msg.what = 12;
                        renderHandler.sendMessage(msg);
                        break;
                    // The corner points give the text's bitmap origin and size through
                    // Tools.getMins and Tools.getSpans. The token's bitmap size and rotation base
                    // are then synced, and measureCell supplies the cell size.
                    case 3:
                        if (currentText != null) {
                            currentText.points = points;

                            int[] min = Tools.getMins(currentText.points);
                            currentText.bmp_x = min[0];
                            currentText.bmp_y = min[1];
                            int[] span = Tools.getSpans(currentText.points);
                            currentText.bmp_w = span[0];
                            currentText.bmp_h = span[1];

                            if (freePuzzleView.getTokenList() != null) {
                                StickerToken tempToken = freePuzzleView.getTokenList().getCurrentToken();
                                if (tempToken != null) {
                                    tempToken.setBitmapSize(currentText.bmp_w, currentText.bmp_h);
                                    currentText.rotate_init = tempToken.rotateInit;

                                    PointF ptF = tempToken.measureCell(matrix);
                                    currentText.cellWidth = ptF.x;
                                    currentText.cellHeight = ptF.y;
                                }
                            }

                            currentText.scale_sx = scaleSx;
                            currentText.scale_sy = scaleSy;
                            // The new size is computed from currentTextSize, which was captured at
                            // touch-down, so the successive scale values of one gesture do not
                            // compound. A scale of 0 or less leaves the size unchanged.
                            if (scaleSx > 0f) {
                                currentText.size = Tools.scaleFloat(currentTextSize, currentText.scale_sx);
                            }

                            matrix.getValues(currentText.matrix_value);
                            LogUtil.debug("xxw1",
                                    "findText.cellWidth:" + currentText.cellWidth);

                            if (action == 3) {
                                LogUtil.debug("Text", "rotationChange:" + rotateRest);
                                currentText.rotate_rest = rotateRest;
                            }
                            Message msg1 = new Message();
                            msg1.what = 12;
                            renderHandler.sendMessage(msg1);
                        }
                        break;
                    default:
                        break;
                }
            }

            // Finishes a gesture. After a drag it pauses playback, closes the path with a last
            // segment, sets the text's end from the path and, 100 ms later, seeks just inside that
            // end and repositions the token. Without a drag it updates the path point at the
            // current time. Releases reported with action 3 are ignored here.
            @Override
            public void onCellTouchUp(int action, Matrix matrix, float centerX, float centerY,
                                      float matchLastPercent, float posX, float posY, boolean isMove,
                                      boolean isLongClick) {
                if (currentText != null && action != 3) {
                    if (isDragging) {//拖拽
                        isDragging = false;//拖拽结束

                        freePuzzleView.stopMoveDrag();
                        timeline.setIsDragSelect(false);
                        // The player is paused, so the play time stops advancing while the path is
                        // closed.
                        if (playbackEngine.isPlaying()) {
                            playbackEngine.pausePlayer();
                        }
                        if (dragEntities != null && dragEntities.size() > 0) {
                            float nowTime = playbackEngine.getPlayTime();
                            if (nowTime > 0) {
                                // The last segment runs from the previous segment's end to now,
                                // and it ends at least 0.5 s after the text's start. Example: the
                                // text starts at 3.0 s and the finger lifts at 3.2 s, so the
                                // segment ends at 3.5 s.
                                currentDragEntity = new FxMoveDragEntity(0, nowTime, posX, posY);
                                currentDragEntity.startTime = dragEntities.get(dragEntities.size() - 1).endTime;
                                if (currentDragEntity.endTime - currentText.startTime < 0.5f) {
                                    currentDragEntity.endTime = currentText.startTime + 0.5f;
                                }
                                dragEntities.add(currentDragEntity);

                            } else {
                                currentDragEntity = dragEntities.get(dragEntities.size() - 1);
                            }

                            // The text ends at whichever is later, the last segment's end or the
                            // end the text had before the drag. gVideoEndTime mirrors it in
                            // milliseconds, for example 7.25 s becomes 7250.
                            if (currentDragEntity.endTime >= dragEndTime) {
                                currentText.endTime = currentDragEntity.endTime;
                            } else {
                                currentText.endTime = dragEndTime;
                            }
                            currentText.gVideoEndTime = (int) (currentText.endTime * 1000);

                            //设置有路径的保存
                            if (currentText.moveDragList.size() > 0) {
                                currentText.moveDragList.add(currentDragEntity);
                            } else {
                                currentText.moveDragList.addAll(dragEntities);
                            }

                        } else {
                            currentText.endTime = dragEndTime;
                            currentText.gVideoEndTime = (int) (currentText.endTime * 1000);
                        }

                        dragEntities = null;
                        currentDragEntity = null;

                        // Runs 100 ms after the pause. Seeking 1 ms before the end keeps the play
                        // time inside the text's range, so its token stays shown, and
                        // refreshTextTokenPosition moves it to the path point for that time.
                        renderHandler.postDelayed(new Runnable() {

                            @Override
                            public void run() {
                                float seekTime = currentText.endTime - 0.001f;
                                seekToTime(seekTime);

                                timeline.seekTo((int) (seekTime * 1000), false);
                                seekText.setText(SystemUtility.getTimeMinSecFormt((int) (seekTime * 1000)));

                                StickerToken token = freePuzzleView.getTokenList().getCurrentToken();
                                if (token != null) {
                                    token.setTimeRange(
                                            currentText.gVideoStartTime,
                                            currentText.gVideoEndTime);
                                }

                                refreshTextTokenPosition(false);
                            }
                        }, 100);
                    } else {
                        // Same in-place update as in onCellDataChanged: the segment at, before or
                        // after the current time gets the release point.
                        int count = currentText.moveDragList.size();
                        if (count > 0) {
                            float nowTime = playbackEngine.getPlayTime();
                            FxMoveDragEntity dragEntity = currentText.moveDragList.get(0);
                            if (nowTime <= dragEntity.startTime) {
                                dragEntity.posX = posX;
                                dragEntity.posY = posY;
                            } else if (nowTime >= currentText.moveDragList.get(count - 1).endTime) {
                                dragEntity = currentText.moveDragList.get(count - 1);
                                dragEntity.posX = posX;
                                dragEntity.posY = posY;
                            } else {
                                for (FxMoveDragEntity entity : currentText.moveDragList) {
                                    if (nowTime >= entity.startTime
                                            && nowTime < entity.endTime) {
                                        entity.posX = posX;
                                        entity.posY = posY;
                                    } else if (entity.startTime > nowTime) {
                                        break;
                                    }
                                }
                            }
                        }
                    }

                    // The token's offset is reset from local_x/local_y, and the text's offset is
                    // taken from the release point, truncated to whole pixels.
                    freePuzzleView.getTokenList().getCurrentToken()
                            .setOffset((float) currentText.local_x, (float) currentText.local_y);
                    currentText.offset_x = (int) posX;
                    currentText.offset_y = (int) posY;

                    matrix.getValues(currentText.matrix_value);

                    if (!isMove) {
                        Message msg2 = new Message();
                        msg2.what = 24;
                        renderHandler.sendMessage(msg2);
                    }
                }
            }
        });
    }

    /**
     * The player is stopped only when it is playing, and isFirstResume records whether it was, so
     * onResume knows whether to restart playback.
     */
    @Override
    protected void onPause() {
        super.onPause();

        isActivityVisible = false;
        com.umeng.a.c.a(this);
        if (playbackEngine != null && playbackEngine.isPlaying()) {// 正在播放切换后台只针对正在播放的情况
            isFirstResume = true;
            playbackEngine.pausePlayer();// 暂停
            playbackEngine.stopPlayer();// 停止播放
            pauseServices();// 暂停服务
        } else {
            isFirstResume = false;
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        restarted = true;
    }

    boolean isFirstResume;

    /**
     * Re-enables background playing, resumes playback 800 ms later if onPause interrupted it, and
     * refreshes the user font list.
     */
    @Override
    public void onResume() {
        super.onResume();
        com.umeng.a.c.b(this);

        if (playbackEngine != null) {
            // Paired with setBackgroundPlaying(false) in onStop.
            playbackEngine.setBackgroundPlaying(true);
        }
        if (isFirstResume) {
            isFirstResume = false;
            renderHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    playbackEngine.play();
                    initPlayer2();

                    previewButton.setVisibility(View.GONE);
                }
            }, 800);
        }
        loadMoreFonts();
    }

    /**
     * Restarts both sound services, binding any service that is not bound yet; a newly bound
     * service starts playing from its connection callback.
     */
    private synchronized void initPlayer2() {
        if (audioService != null) {
            audioService.play();// 启动或重新渲染
        } else {
            bindAudioService();
        }
        if (voiceService != null) {
            voiceService.play();
        } else {
            bindVoiceService();
        }
    }

    /**
     * Resyncs the decoder of a video clip with the play time. The position in the source file is
     * play time minus the clip's start on the timeline plus the trim start. Example: play time 7.0
     * s, clip start 5.0 s and trim start 0.5 s give 2.5 s, so seekVideo receives 2510 ms. Image
     * clips are left alone.
     */
    private void seekVideoToTime(float renderTime) {
        if (playbackEngine != null && effectController != null) {
            int tmp_cur_clip_index = effectController.getClipIndex(renderTime);// 获取clip
            ArrayList<ClipInfo> clipInfos = effectController.getMediaDatabase().getClipList();
            if (clipInfos != null) {
                LogUtil.debug("ClearVideoPath",
                        "EditAcStatesEntity.FX_STATE_PLAY_VIDEO_PREPARED tmp_cur_clip_index:"
                                + tmp_cur_clip_index);
                final ClipInfo activeClip = clipInfos.get(tmp_cur_clip_index);// 获取当前播放片段
                if (activeClip.type != ClipType.Image) {
                    final float seekTime = playbackEngine.getPlayTime()
                            - activeClip.gVideoClipStartTime
                            + activeClip.trimStartTime;
                    LogUtil.debug("ConfigTextActivity",
                            "prepared===" + playbackEngine.getPlayTime() + "==="
                                    + activeClip.gVideoClipStartTime + "==="
                                    + activeClip.trimStartTime);
                    // Positions of 0.1 s or less are not sought, but the video is still resumed
                    // below.
                    if (seekTime > 0.1) {
                        renderHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                LogUtil.debug("Seek",
                                        "seekVideo EditAc.EditAcStatesEntity.FX_STATE_PLAY_VIDEO_PREPARED 2: ~");
                                playbackEngine.seekVideo((int) (seekTime * 1000) + 10);
                            }
                        }, 0L);
                    }

                    renderHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (playbackEngine != null) {
                                playbackEngine.resumeVideo();
                            }
                        }
                    }, 0L);
                }
            }
        }
    }

    /**
     * Called while the user scrolls the timeline. It converts the scroll position to milliseconds,
     * shows it, and seeks the paused player there.
     */
    @Override
    public void onScrolled(int progress) {
        progress = timeline.timelineToMsec((float) progress);
        LogUtil.debug("ConfigTextActivity", "================>" + progress);
        seekText.setText(SystemUtility.getTimeMinSecFormt(progress));
        // Marks the player as seeking; onTimeChanged clears the flag 200 ms after the finger
        // lifts.
        playbackEngine.setSeekMoving(true);
        seekPlayerTo(progress);
    }

    @Override
    public void onEntitySelected(TextEntity entity) {

    }

    /**
     * Touching the timeline pauses playback and both sound services, shows the preview button and
     * the editor layer, calls setIsDrawShowAll(false), and hides the options button until a text
     * is selected again.
     */
    @Override
    public void onTimelineTouched(TextTimelineView timeline) {
        if (playbackEngine != null && playbackEngine.isPlaying()) {
            playbackEngine.pausePlayer();
            playbackEngine.setRotation(-1);

            if (voiceService != null) {
                voiceService.pause();
            }
            if (audioService != null) {
                audioService.pause();
            }

            previewButton.setVisibility(View.VISIBLE);
            freePuzzleView.setVisibility(View.VISIBLE);
        }

        if (freePuzzleView != null) {
            freePuzzleView.setIsDrawShowAll(false);
        }
        durationButton.setVisibility(View.GONE);
    }

    /**
     * Called when the finger leaves the timeline. With isStampRemove set, the text at renderTime
     * is selected and the player moves just inside its nearer edge; otherwise the text at the
     * current play time is taken. The chosen text is then selected in FreePuzzleView, gets a token
     * if it has none, and triggers a render.
     */
    @Override
    public void onTimeChanged(boolean isStampRemove, float renderTime) {
        LogUtil.debug("xxw2", "onTouchTimelineUp:" + isStampRemove);
        if (isStampRemove) {//选择文本
            currentText = findTextAtTime(renderTime);
            if (currentText != null) {
                currentText.startTime = currentText.gVideoStartTime / 1000.0f;
                currentText.endTime = currentText.gVideoEndTime / 1000.0f;

                float time = renderTime;
                // Seeks to whichever end is nearer, 1 ms inside it. Example: a text from 2.0 s to
                // 6.0 s released at 5.0 s is past the 4.0 s midpoint, so the player goes to 5.999
                // s; released at 3.0 s, it goes to 2.001 s.
                if (time >= (currentText.startTime + currentText.endTime) / 2) {
                    time = currentText.endTime - 0.001f;
                } else {
                    time = currentText.startTime + 0.001f;
                }

                seekToTime(time);
                timeline.seekTo((int) (time * 1000), false);
                String timeStr = SystemUtility.getTimeMinSecFormt((int) (time * 1000));
                seekText.setText(timeStr);

                currentToken = freePuzzleView.getTokenList().findTokenAtTime(0,
                        (int) (renderTime * 1000));
            }

        } else {//取消选择文本，获取播放渲染时间所在范围点的文本
            // Without a stamp, the token is cleared, and the text that the timeline finds at the
            // play time becomes current, possibly null.
            currentToken = null;
            if (playbackEngine != null) {
                float seekTime = playbackEngine.getPlayTime();
                currentText = timeline.findEntityAtTime(seekTime);
            }
        }

        // A text without matrix_value has never had a token, so createTextToken builds one;
        // otherwise the existing token is moved to the text's position at this time.
        if (currentText != null) {
            updateDurationButton(currentText);
            freePuzzleView.getTokenList().selectToken(0, currentText.TextId);
            freePuzzleView.setIsDrawShow(true);

            if (currentText.matrix_value == null) {
                createTextToken();
            } else {
                currentToken = freePuzzleView.getTokenList().getCurrentToken();
                if (currentToken != null) {
                    refreshTextTokenPosition(false);
                }
            }

            Message msg = new Message();
            msg.what = 12;
            renderHandler.sendMessage(msg);

            selectedFontType = currentText.font_type;
            mediaDatabase.updateTextSort(currentText);// 更新字幕排序由小到大
        }

        // Called again with the final value, so a null selection hides the options button.
        updateDurationButton(currentText);
        // The seeking flag set by onScrolled is cleared 200 ms after release.
        renderHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                playbackEngine.setSeekMoving(false);
            }
        }, 200);
    }

    //是否第一次查找字幕
    private boolean isFirstTextLookup = true;

    /**
     * Returns the text that covers renderTime. The first call ignores the argument and uses the
     * timeline's cursor selection. If the activity's start time sits exactly on that text's end,
     * the start time is nudged 1 ms forward and the text is looked up again, or nudged 1 ms back
     * when it is already at the project end.
     */
    private TextEntity findTextAtTime(float renderTime) {
        Log.i(logTag, "====>findTextEntityForRenderTime");
        TextEntity returnText = null;
        if (isFirstTextLookup) {
            isFirstTextLookup = false;
            returnText = timeline.selectEntityAtCursor(true);
            // Example: the start time of 4.0 s equals the selected text's end of 4.0 s, so the
            // player moves to 4.001 s and the lookup runs again at 4001 ms.
            if (returnText != null && this.renderTime == returnText.endTime) {
                if (this.renderTime < totalDuration) {
                    this.renderTime += 0.001f;
                    playbackEngine.setPlayTime(this.renderTime);
                    Log.i(logTag, "editorRenderTime=" + this.renderTime);
                    returnText = timeline.findEntityAt((int) (this.renderTime * 1000));
                } else {
                    this.renderTime -= 0.001f;
                    Log.i(logTag, "editorRenderTime=" + this.renderTime);
                    playbackEngine.setPlayTime(this.renderTime);
                }
            }
        } else {
            // Later calls look the text up by the given time in milliseconds.
            returnText = timeline.findEntityAt((int) (renderTime * 1000));
        }
        return returnText;
    }

    /**
     * Live handle drag on the timeline: what 0 is the start handle, and any other value is the end
     * handle. It copies the item's new range to the selected token, shows the handle's time,
     * requests a render, and seeks the player to that time so the preview follows the handle.
     */
    @Override
    public void onHandleMoved(int what, TextEntity item) {
        float time;
        if (what == 0) {// 左边
            if (currentToken != null) {
                currentToken.setTimeRange(item.gVideoStartTime,
                        item.gVideoEndTime);
            }

            time = item.gVideoStartTime / 1000.0f;
            item.startTime = time - 1;
            String timeStr = SystemUtility.getTimeMinSecFormt(item.gVideoStartTime);
            seekText.setText(timeStr);

        } else {// 右边
            if (currentToken != null) {
                currentToken.setTimeRange(item.gVideoStartTime,
                        item.gVideoEndTime);
            }

            time = item.gVideoEndTime / 1000.0f;
            item.endTime = time + 1;
            String timeStr = SystemUtility.getTimeMinSecFormt(item.gVideoEndTime);
            seekText.setText(timeStr);
        }

        renderHandler.sendEmptyMessage(12);
        seekToTime(time);
    }

    /**
     * Handle release. For the start handle on a video clip, the start snaps to the frame that is
     * actually decoded. For the end handle of a text with a path, the end is kept 100 ms before
     * the project end. Both cases then update the token range, timeline cursor and options button,
     * and 50 ms later decide whether the token is drawn.
     */
    @Override
    public void onHandleReleased(int what, TextEntity item) {
        if (playbackEngine == null) {
            return;
        }

        float time;
        if (what == 0) {
            int clipIndex = seekToTime(item.gVideoStartTime / 1000f);
            ClipInfo clipInfo = effectController.getClip(clipIndex);

            // The decoder position is mapped back to the timeline as (clip start - trim start) ×
            // 1000 + video position. Example: clip start 4 s, trim start 1 s and video at 3200 ms
            // give 6200 ms; with a text end of 6500 ms, this is capped to 6000 ms. Results of 20
            // ms or less become 0.
            if (clipInfo != null && clipInfo.type == ClipType.Video) {
                int curPlayingTime = MediaPin.getVideoPosition();
                LogUtil.debug("Text", "ConfigTextActivity onTouchThumbUp curPlayingTime:" + curPlayingTime + " render_time:" + playbackEngine.getPlayTime() * 1000);
                curPlayingTime = (int) ((clipInfo.gVideoClipStartTime - clipInfo.trimStartTime) * 1000) + curPlayingTime;

                LogUtil.debug("Text", "ConfigTextActivity onTouchThumbUp render_time:" + curPlayingTime);
                if (curPlayingTime > item.gVideoEndTime - 500) {
                    curPlayingTime = item.gVideoEndTime - 500;// 距尾部永远保持500ms
                }
                if (curPlayingTime <= 20) {// 20毫秒内直接等于零
                    curPlayingTime = 0;
                }
                seekToTime(curPlayingTime / 1000f);
                item.gVideoStartTime = curPlayingTime;
            }

            if (currentToken != null) {
                currentToken.setTimeRange(item.gVideoStartTime,
                        item.gVideoEndTime);
            }

            time = item.gVideoStartTime / 1000.0f;
            item.startTime = time;
            freePuzzleView.getTokenList().selectToken(0, item.TextId);

        } else {// 右边
            // Example: in a 10 s project, the end of a text with a motion path is capped at 9900
            // ms.
            if (item.moveDragList.size() > 0 && effectController != null && item.gVideoEndTime >= (effectController.getMediaDatabase()
                    .getTotalDuration() * (float) 1000 - (float) 100)) {
                item.gVideoEndTime = (int) (effectController.getMediaDatabase()
                        .getTotalDuration() * (float) 1000 - (float) 100);// 距尾部永远保持100ms
            }

            if (currentToken != null) {
                currentToken.setTimeRange(item.gVideoStartTime,
                        item.gVideoEndTime);
            }

            time = item.gVideoEndTime / 1000.0f;
            item.endTime = time;
            freePuzzleView.getTokenList().selectToken(0, item.TextId);
            // The seek lands 1 ms before the end because the range test below treats the end as
            // exclusive; at the end itself, the token would not be drawn.
            time = time - 0.001f;

            seekToTime(time);
        }

        timeline.seekTo((int) (time * 1000), false);
        String timeStr = SystemUtility.getTimeMinSecFormt((int) (time * 1000));
        seekText.setText(timeStr);

        updateDurationButton(item);

        StickerToken token = freePuzzleView.getTokenList().getCurrentToken();
        if (token != null) {
            token.setTimeRange(item.gVideoStartTime, item.gVideoEndTime);
        }

        if (item.moveDragList.size() > 0) {
            refreshTextTokenPosition(false);
        }

        // After 50 ms, the token frame is drawn only if the play time lies in [startMsec,
        // endMsec).
        renderHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (playbackEngine == null || token == null) {
                    return;
                }

                int renderTime = (int) (playbackEngine.getPlayTime() * 1000);
                if (renderTime >= token.startMsec
                        && renderTime < token.endMsec) {
                    freePuzzleView.setIsDrawShow(true);
                } else {
                    freePuzzleView.setIsDrawShow(false);
                }
            }
        }, 50);
        Message msg = new Message();
        msg.what = 12;
        renderHandler.sendMessage(msg);
    }

    /**
     * Fields of the exact-time panel: minutes, seconds and one tenths-of-a-second digit, for both
     * start and end, matching the "%02d:%02d:%01d" format used to fill them.
     */
    private EditText durationBeginMin;
    private EditText durationBeginSec;
    private EditText durationBeginMs;
    private EditText durationEndMin;
    private EditText durationEndSec;
    private EditText durationEndMs;
    private Button startTimeButton;
    private Button endTimeButton;

    private ColorPickerSeekBar colorPickerSeekBar;

    /**
     * Handles the header, preview and text buttons that findViews registers.
     */
    private class TextButtonClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.fl_preview_container_conf_text:
                    // A tap on the preview while playing pauses everything, shows the editor layer
                    // and selects the text under the timeline cursor; a tap while paused does
                    // nothing here.
                    if (playbackEngine != null && playbackEngine.isPlaying()) {
                        previewButton.setVisibility(View.VISIBLE);
                        freePuzzleView.setVisibility(View.VISIBLE);// 强制显示编辑器
                        playbackEngine.pausePlayer();
                        pauseServices();// 暂停声音

                        currentText = timeline.selectEntityAtCursor(true);
                        updateDurationButton(currentText);
                        if (currentText != null) {
                            freePuzzleView.getTokenList().selectToken(0,
                                    currentText.TextId);
                            refreshTextTokenPosition(true);
                            freePuzzleView.setIsDrawShow(true);
                            mediaDatabase.updateTextSort(currentText);
                        }
                    }
                    break;
                case R.id.btn_preview_conf_text:
                    // Starts playback with the editor layer hidden, binds or restarts both sound
                    // services, and clears the timeline selection.
                    if (playbackEngine != null && !playbackEngine.isPlaying()) {
                        previewButton.setVisibility(View.GONE);
                        freePuzzleView.setVisibility(View.GONE);// 强制关闭编辑器
                        freePuzzleView.setIsDrawShowAll(false);
                        durationButton.setVisibility(View.GONE);

                        bindAllServices();
                        playbackEngine.play();// 进入播放状态
                        if (playbackEngine.getRotation() != -1) {
                            playbackEngine.setRotation(-1);
                        }

                        // 预览视频时清空当前选择
                        timeline.clearSelectedEntity();
                    }

                    break;
                // Back discards the text edits and next keeps them; both hand the database back
                // through finishEditing.
                case R.id.rl_back:
                    finishEditing(false);
                    break;
                case R.id.rl_next:
                    finishEditing(true);
                    break;
                case R.id.ib_add_text_conf_text:
                    // Adding is refused while playing, when the database reports no room at the
                    // timeline position, and when five or more texts already overlap the play
                    // time.
                    if (playbackEngine != null) {
                        if (playbackEngine.isPlaying()) {
                            ToastHelper.showToast(R.string.voice_info1);
                            return;
                        } else if (!mediaDatabase.requestMultipleSpace(timeline
                                        .getMsecForTimeline(),
                                timeline.getDurationMsec())) {// 播放条有无剩余空间
                            ToastHelper.showToast(R.string.timeline_not_space);
                            return;
                        }

                        // countEntitiesAt counts the texts at the play time in milliseconds, so a
                        // sixth text overlapping that time is rejected.
                        int lineCount = timeline
                                .countEntitiesAt((int) (playbackEngine.getPlayTime() * 1000));// 当前渲染所在最大行数
                        if (lineCount >= 5) {// 只允许并行同时存在5条字幕
                            ToastHelper.showToast(R.string.text_count_limit_info);
                            return;
                        }

                        showAddTextDialog();

                    }

                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Dispatches player reports and internal requests on the UI thread. Code 25 resyncs the video
     * decoder, 3 is a time report, 8 loads the database into the ClipManager, 12 redraws the
     * texts, and 0 closes any drag and returns the editor to time 0. Other codes are ignored.
     */
    private class TextRenderHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            // Messages that arrive before initPlayer has run are dropped.
            if (playbackEngine == null || effectController == null) {
                return;
            }

            switch (msg.what) {
                // Resyncs the video decoder with the current play time through seekVideoToTime.
                case 25: {
                    msg.getData().getBoolean("state");
                    seekVideoToTime(playbackEngine.getPlayTime());
                    break;
                }
                // Time report from the player, with cur_time and total_time in seconds. It syncs
                // the sound services and the timeline, handles a return to time 0, and watches for
                // clip changes.
                case 3: {
                    Bundle bundle = msg.getData();
                    // cur_time 为播放渲染时间，单位：s
                    float renderTime = bundle.getFloat("cur_time");
                    float totalTime = bundle.getFloat("total_time");
                    int progress = (int) (renderTime * 1000); // 单位换算：s->ms
                    // A report 1 ms short of the end is shown as the end. Example: a total of 12.0
                    // s gives 12000, and a progress of 11999 becomes 12000.
                    if (progress == (int) (totalTime * 1000) - 1) {
                        progress = (int) (totalTime * 1000);
                    }

                    // The services follow the timeline's own position rather than the reported
                    // time.
                    if (audioService != null) {
                        audioService.updatePosition(timeline.getMsecForTimeline());// 和时间轴同步
                        audioService.syncClip(effectController, progress);
                    }

                    if (voiceService != null) {
                        voiceService.updatePosition(timeline.getMsecForTimeline());// 和时间轴同步
                    }

                    seekText.setText("" + SystemUtility.getTimeMinSecFormt(progress));

                    LogUtil.debug(logTag, "================>" + renderTime + "--->" + progress);
                    // At exactly 0, the sound services are stopped if the player is paused, the
                    // timeline returns to 0, and the video decoder is resynced.
                    if (renderTime == 0) {// 播放至起始时
                        if (!playbackEngine.isPlaying()) {
                            if (voiceService != null) {
                                voiceService.stop();
                            }
                            if (audioService != null) {
                                audioService.stop();
                            }
                        }

                        // 回到最开始
                        timeline.seekTo(0, false);
                        seekText.setText(SystemUtility.getTimeMinSecFormt(0));
                        if (playbackEngine.isPlaying()) {
                            previewButton.setVisibility(View.GONE);
                        } else {
                            previewButton.setVisibility(View.VISIBLE);
                        }

                        seekVideoToTime(renderTime);
                    } else {
                        // Reports received while paused leave the timeline cursor where it is.
                        if (playbackEngine.isPlaying()) {
                            // While a drag is being recorded, gVideoEndTime is set to the current
                            // time whenever it lies less than 250 ms ahead of it.
                            if (isDragging && currentText != null) {
                                if ((renderTime + 0.25f) * 1000 > currentText.gVideoEndTime) {
                                    currentText.gVideoEndTime = (int) (renderTime * 1000);
                                }
                            }

                            timeline.seekTo(progress, false);
                            seekText.setText("" + SystemUtility.getTimeMinSecFormt(progress));
                        }
                    }

                    // 渲染片段切换时刷新画面
                    int curClipIndex = Integer.valueOf(effectController.getClipIndex(renderTime));
                    // On a switch from a video clip to an image, the decoder is stopped; both
                    // video-to-image and image-to-image switches set a pending hold. lastClipIndex
                    // is updated only when the clip list exists.
                    if (lastClipIndex != curClipIndex) {
                        ArrayList<ClipInfo> clips = effectController.getMediaDatabase()
                                .getClipList();
                        if (clips != null) {
                            // Both indices must be valid positions in the clip list before the
                            // clips are read.
                            if (lastClipIndex >= 0
                                    && clips.size() - 1 >= lastClipIndex
                                    && curClipIndex >= 0
                                    && clips.size() - 1 >= curClipIndex) {
                                ClipInfo lastActiveClip = clips.get(lastClipIndex);
                                ClipInfo nowActiveClip = clips.get(curClipIndex);

                                if (lastActiveClip.type == ClipType.Video && nowActiveClip.type == ClipType.Image) {
                                    playbackEngine.stopVideo();
                                    playbackEngine.setPendingHold();
                                } else if (lastActiveClip.type == ClipType.Image && nowActiveClip.type == ClipType.Image) {
                                    playbackEngine.setPendingHold();
                                }
                            }
                            lastClipIndex = curClipIndex;
                        }
                    }

                    break;
                }

                // Loads the database into the ClipManager and refreshes from time 0, but only
                // after isPlayerReady is set. isPlayerReady is already true when this runs,
                // because it is set right after initPlayer queues the message.
                case 8: {
                    if (isPlayerReady) {
                        // 加载可用文字的片段和其他数据
                        effectController.setMediaDatabase(mediaDatabase);
                        // 设置当前播放位置为起始时刻
                        effectController.refresh(true, 0);
                        playbackEngine.setRotation(1);
                    }
                    break;
                }
                case 12:// 刷新字幕数据
                {
                    if (isSavingTexts || effectController == null) {
                        break;
                    }

                    // The flag stays set around the refresh, so a message 12 sent from inside it
                    // is dropped. Refresh 1 rebuilds only the texts of the track.
                    isSavingTexts = true;
                    effectController.setMediaDatabase(mediaDatabase);
                    effectController
                            .refresh(true, 1);// 刷新文本位置信息
                    isSavingTexts = false;
                    break;
                }
                // Ends any drag as the touch-up would, except that the text is stretched to 0.01 s
                // before the project end. It then resets the player and selects the text at time
                // 0.
                case 0: {

                    if (isDragging) {
                        isDragging = false;
                        freePuzzleView.setVisibility(View.GONE);

                        // Same merge rule as in onCellTouchUp: with an existing path only the last
                        // segment is appended, otherwise all recorded segments are copied.
                        if (currentText.moveDragList.size() > 0) {
                            if (currentDragEntity != null) {
                                currentText.moveDragList.add(currentDragEntity);
                            }
                        } else {
                            currentText.moveDragList.addAll(dragEntities);
                        }
                        currentText.endTime = effectController.getMediaDatabase()
                                .getTotalDuration() - 0.01f;
                        currentText.gVideoEndTime = (int) (currentText.endTime * 1000);

                        freePuzzleView.stopMoveDrag();
                        StickerToken token = freePuzzleView.getTokenList().getCurrentToken();
                        if (token != null) {
                            token.setTimeRange(
                                    currentText.gVideoStartTime,
                                    currentText.gVideoEndTime);
                        }

                        ToastHelper.showToast(R.string.move_drag_video_play_stop);

                        dragEntities = null;
                        currentDragEntity = null;
                    }

                    // Afterwards the editor is shown again, and the text at 0 ms, if any, becomes
                    // current with its token repositioned and re-rendered.
                    playbackEngine.resetPlayState();
                    freePuzzleView.setVisibility(View.VISIBLE);


                    currentText = timeline.findEntityAt(0);
                    if (currentText != null) {
                        freePuzzleView.getTokenList().selectToken(0,
                                currentText.TextId);
                        refreshTextTokenPosition(true);
                        freePuzzleView.setIsDrawShow(true);
                    } else {
                        freePuzzleView.setIsDrawShowAll(false);
                    }
                    timeline.dragSelect = false;
                    timeline.setCurTextEntity(currentText);

                    updateDurationButton(currentText);
                    break;
                }
                default:
                    break;
            }
        }
    }

    /**
     * Set when a tap switches the selected text; onCellClick reads it to decide on an extra
     * repositioning.
     */
    private boolean textChanged;

    /**
     * On connect, configures the music service from the database: volume f_music on both channels
     * and the sound list. It then seeks the service to the player's position and play state, and
     * starts it.
     */
    private ServiceConnection audioConnection = new ServiceConnection() {
        @Override
        public void onServiceDisconnected(ComponentName name) {
            audioService = null;
        }

        @Override
        public void onServiceConnected(ComponentName className,
                                       IBinder service) {
            AudioClipService.AudioBinder binder = (AudioClipService.AudioBinder) service;
            audioService = binder.getService();
            if (audioService != null) {
                audioService.setVolume(
                        mediaDatabase.f_music,
                        mediaDatabase.f_music);
                audioService.setSoundList(mediaDatabase.getSoundList());
                audioService.seekTo((int) (playbackEngine.getPlayTime() * 1000), playbackEngine.isPlaying());
                audioService.play();
            }
        }
    };

    /**
     * Same as audioConnection, but for the voice service with the voice list.
     */
    private ServiceConnection voiceConnection = new ServiceConnection() {
        @Override
        public void onServiceDisconnected(ComponentName name) {
            voiceService = null;
        }

        @Override
        public void onServiceConnected(ComponentName className,
                                       IBinder service) {
            VoiceClipService.LocalBinder binder = (VoiceClipService.LocalBinder) service;
            voiceService = binder.getService();
            if (voiceService != null) {
                voiceService.setVolume(
                        mediaDatabase.f_music,
                        mediaDatabase.f_music);
                voiceService.setVoiceList(mediaDatabase.getVoiceList());
                voiceService.seekTo((int) (playbackEngine.getPlayTime() * 1000), playbackEngine.isPlaying());
                voiceService.play();
            }
        }
    };

    /**
     * Back runs finishEditing(false), like the header's back button, and consumes the key.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finishEditing(false);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Prepares the data for the caller and closes. On Back, the copy made in onCreate replaces the
     * edited text list. The append clips go back to both ends, the player and its surface are
     * released, and the services are unbound.
     */
    private void finishEditing(boolean isNextPage) {
        // 返回时恢复原字幕列表
        if (!isNextPage) {
            mediaDatabase.setTextList(textEntities);
        }

        // 一开始多添加的，就加上
        if (firstAppendClip != null) {
            mediaDatabase.getClipArray().add(0, firstAppendClip);
        }

        // 最后一个大片需要增加进去
        if (lastAppendClip != null) {
            mediaDatabase.getClipArray().add(mediaDatabase.getClipArray().size(), lastAppendClip);
        }

        if (playbackEngine != null) {
            playbackEngine.stopVideo();
            playbackEngine.releaseBackgroundView();
        }

        glViewContainer.removeAllViews();// 释放GlsurfaceView
        unbindAllServices();

        Intent intent = new Intent(ConfigTextActivity.this, EditAc.class);
        intent.putExtra("serializableImgData", mediaDatabase);
        intent.putExtra("glWidthConfig", glWidth);
        intent.putExtra("glHeightConfig", glHeight);
        intent.putExtra("isConfigTextEditor", isNextPage);
        intent.putExtra("isConfigStickerEditor", true);
        intent.putExtra("isConfigDrawEditor", true);
        // Result code 8 carries the database and the canvas size. isConfigTextEditor is true only
        // when the next button was used, while the sticker and draw flags are set to true in every
        // case.
        setResult(8, intent);
        finish();
    }

    @Override
    public void onDestroy() {
        // Releases FreePuzzleView before the base class is destroyed.
        if (freePuzzleView != null) {
            freePuzzleView.release();
        }
        super.onDestroy();
    }

    /**
     * Binding is asynchronous: audioService stays null until audioConnection.onServiceConnected
     * runs, and that callback also starts playback. A service that is already bound is just
     * played.
     */
    private synchronized void bindAudioService() {
        if (audioService != null) {
            audioService.play();
            return;
        }
        Intent service = new Intent(activity, AudioClipService.class);
        bindService(service, audioConnection, Context.BIND_AUTO_CREATE);
    }

    private synchronized void bindVoiceService() {
        if (voiceService != null) {
            voiceService.play();
            return;
        }

        Intent serviceIntent = new Intent(activity, VoiceClipService.class);
        bindService(serviceIntent, voiceConnection, Context.BIND_AUTO_CREATE);
    }

    /**
     * Stops and unbinds the service. Any exception is printed and swallowed, and the field is set
     * to null only when unbinding returned normally.
     */
    private synchronized void unbindAudioService() {
        try {
            if (audioService != null) {
                audioService.stop();
                unbindService(audioConnection);
                audioService = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private synchronized void unbindVoiceService() {
        try {
            if (voiceService != null) {
                voiceService.stop();
                unbindService(voiceConnection);
                voiceService = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private synchronized void bindAllServices() {
        bindAudioService();
        bindVoiceService();
    }

    private synchronized void unbindAllServices() {
        unbindAudioService();
        unbindVoiceService();
    }

    /**
     * Pauses only the services that are bound.
     */
    private synchronized void pauseServices() {
        if (audioService != null) {
            audioService.pause();// 暂停声音服务
        }
        if (voiceService != null) {
            voiceService.pause();// 暂停声音服务
        }
    }

    /**
     * 跳播视频
     *
     * @param msec 目标时间。单位：毫秒
     */
    private void seekPlayerTo(int msec) {
        // 非播放状态下才触发响应
        if (playbackEngine.isPlaying() || totalDurationMs == 0) {
            return;
        }

        // 兼容视频结尾问题
        if (msec == totalDurationMs) {
            // A seek to the exact end goes 1 ms back. For example, 12000 ms in a 12000 ms project
            // becomes 11999 ms, which is 11.999 s.
            msec--;
        }

        // 获取视频索引时，传入时间的单位是s
        float time = msec / (float) 1000;
        playbackEngine.setPlayTime(time);

        ArrayList<ClipInfo> clipInfos = effectController.getMediaDatabase().getClipList();
        if (clipInfos != null) {
            // For a video clip, the file position is trim start + (time - clip start). Example:
            // time 5.0 s, clip start 4.0 s and trim start 1.5 s give 2.5 s, so seekVideo receives
            // 2500 ms. Negative results are skipped, and image clips need no seek.
            ClipInfo clipInfo = clipInfos.get(effectController.getClipIndex(time));
            if (clipInfo.type == ClipType.Video) {
                float seekTime = time - clipInfo.gVideoClipStartTime;
                seekTime = clipInfo.trimStartTime + seekTime;
                if (seekTime >= 0) {
                    playbackEngine.seekVideo((int) (seekTime * 1000));
                }
            }
        }
    }

    /**
     * Shows the options button only when a text is given. It also enables the add button on its
     * first call, since findViews leaves that button disabled until the player is set up.
     */
    private void updateDurationButton(TextEntity text) {
        if (text != null) {
            durationButton.setVisibility(View.VISIBLE);
        } else {
            durationButton.setVisibility(View.GONE);
        }
        if (!addTextButton.isEnabled()) {
            addTextButton.setEnabled(true);
        }
    }

    /**
     * Replaces any existing player with a new RenderView sized glWidth by glHeight, then creates
     * the ClipManager and queues the loading steps. Message 8 is queued before the runnable, so
     * the database is loaded into the ClipManager before the duration is read and the timeline is
     * filled.
     */
    private void initPlayer() {
        if (playbackEngine != null) {
            glViewContainer.removeView(playbackEngine.getView());
            playbackEngine.releaseBackgroundView();
            playbackEngine = null;
        }

        // FxManager.initialize runs before the RenderView is created, and setScreenSize receives
        // the canvas size.
        FxManager.initialize();
        effectController = null;
        playbackEngine = new RenderView(this, renderHandler);
        RelativeLayout.LayoutParams frameLayoutParams = new RelativeLayout.LayoutParams(
                glWidth, glHeight);
        playbackEngine.getView().setLayoutParams(frameLayoutParams);
        FxManager.setScreenSize(glWidth, glHeight);
        playbackEngine.getView().setVisibility(View.VISIBLE);
        glViewContainer.removeAllViews();
        glViewContainer.addView(playbackEngine.getView());
        glViewContainer.setVisibility(View.VISIBLE);

        freePuzzleView.setVisibility(View.VISIBLE);
        commonPreviewContainer.setLayoutParams(new FrameLayout.LayoutParams(glWidth, glHeight, Gravity.CENTER));

        // effectController was set to null just above, so this block runs on every call.
        if (effectController == null) {
            playbackEngine.setPlayTime(this.renderTime);//设置播放渲染时间
            // The player starts at the render time from the intent, and setRange receives the clip
            // range from clipIndex to clipIndex + 1.
            playbackEngine.setRange(clipIndex, clipIndex + 1);
            effectController = new ClipManager(this, playbackEngine, renderHandler);
            // a time report (message 3) queued before message 8 reads the project
            effectController.setMediaDatabase(mediaDatabase);

            Message msg = new Message();
            msg.what = 8;
            renderHandler.sendMessage(msg);

            // Runs after message 8. It reads the total duration, loads the timeline with the
            // database, shows the length, and enables the delete button.
            renderHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (effectController.getMediaDatabase() != null) {
                        totalDuration = effectController.getMediaDatabase().getTotalDuration();
                        totalDurationMs = (int) (totalDuration * 1000.0f);
                        timeline.loadDatabase(mediaDatabase, totalDurationMs);
                        lengthText.setText("" + SystemUtility.getTimeMinSecFormt((int) (totalDuration * 1000)));
                        LogUtil.debug("FX_STATE_PLAY_RESET_MEDIABASE", "changeGlViewSizeDynamic--->" + totalDuration);
                    }
                    deleteTextButton.setEnabled(true);
                }
            });
        }
    }

    /**
     * Tracks window focus. The help popups in addText check it and are not shown when it is false.
     */
    private boolean isActivityVisible = false;

    /**
     * On the first focus gain, creates the player and queues the initial seek and text loading.
     * isPlayerReady is set last: initPlayer only queues message 8 on the main looper, so the
     * handler sees that message after this method returns, when the flag is already true.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Follows the window focus; onPause also clears it.
        isActivityVisible = hasFocus;
        if (isFirstFocus) {
            isFirstFocus = false;

            initPlayer();

            renderHandler.post(new Runnable() {
                @Override
                public void run() {
                    // For a video clip, the decoder is placed at trim start + (start time - clip
                    // start) × 1000 ms. The timeline and the time label follow, and then the
                    // tokens are built.
                    MediaClip currentClip = mediaDatabase.getClip(clipIndex);
                    if (null != currentClip && currentClip.mediaType == VideoEditData.VIDEO_TYPE) {
                        float startTime = effectController.getClipStartTime(clipIndex);
                        playbackEngine.seekVideo(currentClip.getTrimStartTime()
                                + (int) ((renderTime - startTime) * 1000));
                    }

                    timeline.seekTo((int) (renderTime * 1000), false);
                    seekText.setText(SystemUtility.getTimeMinSecFormt((int) (renderTime * 1000)));
                    loadTextsToView();
                }
            });

            isPlayerReady = true;
        }
    }

    /**
     * 播放器时间跳转
     *
     * @param renderTime
     */
    private int seekToTime(float renderTime) {
        // Moves the player to renderTime seconds and returns the clip index there, or 0 when there
        // is no player. For a video clip it also seeks the decoder: trim start 1500 ms, clip start
        // 4.0 s and renderTime 5.0 s give 2500 ms.
        if (playbackEngine == null) {
            return 0;

        } else {
            playbackEngine.setPlayTime(renderTime);
            int curClipIndex = effectController.getClipIndex(renderTime);

            MediaClip clip = mediaDatabase.getClip(curClipIndex);
            if (null != clip && clip.mediaType == VideoEditData.VIDEO_TYPE) {
                float startTime = effectController.getClipStartTime(curClipIndex);
                int curPlayingTime = clip.getTrimStartTime()
                        + (int) ((renderTime - startTime) * 1000);
                playbackEngine.seekVideo(curPlayingTime);
            }

            return curClipIndex;
        }
    }

    /**
     * Builds the first token for currentText, which has none yet. The body is posted to the
     * handler, so it reads currentText when it runs, not when this method is called.
     */
    private void createTextToken() {
        // The Thread object only serves as a Runnable here: the handler calls run() on the UI
        // thread, and no thread is started.
        renderHandler.post(new Thread() {
            @Override
            public void run() {
                // Giving the text a matrix array marks it as having a token, so onTimeChanged and
                // loadTextsToView reposition it afterwards instead of calling this method again.
                currentText.matrix_value = new float[9];

                StickerToken token = freePuzzleView.addToken(
                        currentText.title,
                        currentText.border, 0);
                freePuzzleView
                        .setTokenSelectListener(new FreePuzzleView.TokenSelectListener() {
                            @Override
                            public void onDeleteClick(StickerToken token) {
                                ConfigTextActivity.this.confirmDeleteToken(token);
                            }
                        });

                currentText.texts = token.texts;
                currentText.tempH = token.tempHeight;
                currentText.hightLines = token.highLines;

                currentText.freeTextSize = currentText.size;

                token.setTextSize(currentText.size);
                token.setColor(currentText.color);
                token.setFont(null, currentText.font_type);
                // The range is in milliseconds, taken from the text's start and end in seconds;
                // for example, 2.5 s to 4.5 s gives 2500 to 4500.
                token.setTimeRange(
                        (int) (currentText.startTime * 1000),
                        (int) (currentText.endTime * 1000));

                freePuzzleView.setVisibility(View.VISIBLE);
                token.setEditable(false);
                token.setTokenId(currentText.TextId);
                // Each geometry change of the token updates the text's points, bounding box,
                // matrix and offset from the token center, and asks for a render. With
                // centerNeedsSync set, the token is first moved once to the stored offset if its
                // center Y differs.
                token.setPointsListener(new StickerToken.TokenPointsListener() {
                    @Override
                    public void onPointsChanged(float[] points, Matrix matrix) {
                        if (currentText != null) {
                            currentText.points = points;

                            int[] min = Tools.getMins(currentText.points);
                            currentText.bmp_x = min[0];
                            currentText.bmp_y = min[1];

                            int[] span = Tools.getSpans(currentText.points);
                            currentText.bmp_w = span[0];
                            currentText.bmp_h = span[1];

                            token.setOffset(currentText.offset_x, currentText.offset_y);
                            token.setBitmapSize(currentText.bmp_w, currentText.bmp_h);

                            if (centerNeedsSync && (int) token.getCenter().y != currentText.offset_y) {
                                centerNeedsSync = false;
                                LogUtil.info("xxw2", "OnInitCell centerY:" + token.getCenter().y + "  | textPosY:" + currentText.offset_y);
                                freePuzzleView.moveToken((float) (int) currentText.offset_x, (float) (int) currentText.offset_y);
                            }
                            token.getMatrix().getValues(currentText.matrix_value);
                            PointF ptF = token.getCenter();
                            currentText.offset_x = ptF.x;
                            currentText.offset_y = ptF.y;

                            Message msg = new Message();
                            msg.what = 12;
                            renderHandler.sendMessage(msg);
                        }
                    }
                });
            }
        });
    }

    /**
     * Rebuilds the on-screen tokens from the database texts and selects the text at the current
     * play time. It runs from the runnable posted on the first window focus.
     */
    private void loadTextsToView() {
        // When FreePuzzleView reports a center of (0, 0), the token is moved to the static
        // centerTmpX/centerTmpY, and centerNeedsSync is set for a correction on the next points
        // callback.
        if (freePuzzleView.centerX == 0 && freePuzzleView.centerY == 0) {
            LogUtil.info("xxw2", "initTextFreePuzzleView centerX:" + freePuzzleView.centerX
                    + "  | centerY:" + freePuzzleView.centerY);
            LogUtil.info("xxw2", "initTextFreePuzzleView centerTmpX:" + FreePuzzleView.centerTmpX
                    + "  | centerTmpY:" + FreePuzzleView.centerTmpY);
            freePuzzleView.moveToken(FreePuzzleView.centerTmpX, FreePuzzleView.centerTmpY);
            centerNeedsSync = true;
        }

        // getTextList must not return null here, because its size is read without a check.
        if (mediaDatabase.getTextList().size() > 0) {
            freePuzzleView
                    .setTokenList("FreePuzzleViewFxTextEntity");

            for (TextEntity textEntity : mediaDatabase.getTextList()) {
                // Texts without a matrix are skipped; they get a token from createTextToken when
                // they are first selected.
                if (textEntity.matrix_value != null) {
                    // A border with a nonzero origin is replaced by one at (0, 0), sized from the
                    // title as measured at defaultTextSize in the text's font.
                    if (textEntity.border[0] != 0 || textEntity.border[1] != 0) {
                        int[] infos = TextMeasureUtil.getTextBounds(
                                textEntity.title,
                                defaultTextSize,
                                textEntity.font_type);
                        textEntity.setBorder(new int[]{0, 0, infos[0],
                                infos[1]});
                    }

                    StickerToken token = freePuzzleView.addToken(
                            textEntity.title,
                            textEntity.border, 0);
                    freePuzzleView
                            .setTokenSelectListener(new FreePuzzleView.TokenSelectListener() {
                                @Override
                                public void onDeleteClick(StickerToken token) {
                                    ConfigTextActivity.this.confirmDeleteToken(token);
                                }
                            });

                    // After the loop this holds the size of the last text loaded, which becomes
                    // the base size for later gestures and additions.
                    currentTextSize = textEntity.size;

                    token.setTokenId(textEntity.TextId);
                    token.setTimeRange(
                            (int) (textEntity.startTime * 1000),
                            (int) (textEntity.endTime * 1000));
                    // This points listener ignores changes; the FreePuzzleView cell callbacks
                    // still update currentText.
                    token.setPointsListener(new StickerToken.TokenPointsListener() {
                        @Override
                        public void onPointsChanged(float[] points, Matrix matrix) {
                        }
                    });

                    freePuzzleView.setResetLayout(false);
                    freePuzzleView.setBorder(textEntity.border);
                    token.setEditable(false);
                    // Restored tokens use freeTextSize, the size saved when their token was first
                    // created, rather than size.
                    token.setTextSize(textEntity.freeTextSize);
                    token.setColor(textEntity.color);
                    token.setFont(null, textEntity.font_type);
                    token.setTimeRange(
                            (int) (textEntity.startTime * 1000),
                            (int) (textEntity.endTime * 1000));

                    // A nonzero saved rotation base is restored, and rotationSet is cleared.
                    if (textEntity.rotate_init != 0) {
                        token.rotateInit = textEntity.rotate_init;
                        token.rotationSet = false;
                    }
                    // The saved matrix restores position, scale and rotation in one step.
                    Matrix matrix = new Matrix();
                    matrix.setValues(textEntity.matrix_value);
                    token.setMatrix(matrix);
                    token.setBitmapSize(textEntity.bmp_w, textEntity.bmp_h);
                }
            }

            // This is the first call of findTextAtTime, so it uses the cursor selection rather
            // than the given time.
            currentText = findTextAtTime(playbackEngine.getPlayTime());
            if (currentText != null) {
                if (currentText.matrix_value == null) {//第一次加载字幕
                    freePuzzleView.setIsDrawShow(true);

                    createTextToken();
                } else {
                    freePuzzleView.getTokenList().selectToken(0,
                            currentText.TextId);
                    // After 50 ms, the selected token is shown and moved to its position for the
                    // current time.
                    renderHandler.postDelayed(new Thread() {
                        @Override
                        public void run() {
                            freePuzzleView.setVisibility(View.VISIBLE);
                            freePuzzleView.setIsDrawShow(true);

                            if (currentText.textModifyViewWidth != glWidth
                                    || currentText.textModifyViewHeight != glHeight) {
                                refreshTextTokenPosition(false);
                            }

                            refreshTextTokenPosition(false);
                        }
                    }, 50);
                }

                selectedFontType = currentText.font_type;
            }
        }

        // Runs even when there are no texts, which still enables the add button.
        updateDurationButton(currentText);
    }

    /**
     * Moves the selected token, and the other tokens with a path that are visible at the play
     * time, to their position for the current time. Positions are scaled from the view size the
     * text was last edited at to the current canvas. When the sizes differ, the token is also
     * scaled and the text's size and reference size are updated. With isRenderTextEntity set,
     * message 12 redraws afterwards.
     */
    private void refreshTextTokenPosition(boolean isRenderTextEntity) {
        StickerToken currentToken = freePuzzleView.getTokenList().getCurrentToken();
        if (currentToken != null && currentText != null) {
            float viewW = currentText.textModifyViewWidth;
            float viewH = currentText.textModifyViewHeight;
            // A reference size of 0 counts as the current canvas, which gives a factor of 1.
            if (viewW == 0) {
                viewW = glWidth;
            }
            if (viewH == 0) {
                viewH = glHeight;
            }

            // One uniform factor, the smaller of the two axis ratios. Example: a text edited at
            // 720×720 and shown at 1080×1080 gives 1.5; on a 1080×720 canvas it gives min(1.5,
            // 1.0) = 1.0.
            float max = Math.min((glWidth / viewW), glHeight / viewH);
            float renderTime = playbackEngine.getPlayTime();

            // 正确设置其它文本位置
            for (TextEntity text : mediaDatabase.getTextList()) {
                // Only other texts that have a path and are visible at the play time are moved,
                // and each one's token is selected before the move.
                if (text.id != currentText.id && text.moveDragList.size() != 0 && renderTime >= text.startTime && renderTime < text.endTime) {
                    FxMoveDragEntity dragEntity;
                    freePuzzleView.getTokenList().selectToken(0, text.TextId);

                    float toX = text.offset_x;
                    float toY = text.offset_y;

                    if (text.moveDragList.size() > 0) {
                        dragEntity = findMoveDragEntity(text, renderTime);
                        if (dragEntity != null) {
                            toX = dragEntity.posX;
                            toY = dragEntity.posY;
                        }
                    }

                    // Positions scale with the canvas: an offset of 360 on a reference 720 pixels
                    // wide becomes 540 on a canvas 1080 pixels wide.
                    toX = toX * glWidth / viewW;
                    toY = toY * glHeight / viewH;
                    PointF ptF = currentToken.getCenter();
                    // moveToken is skipped when the center already matches in whole pixels.
                    if ((int) (ptF.x) != (int) (toX) || (int) (ptF.y) != (int) (toY)) {
                        freePuzzleView.moveToken(toX, toY);
                    }
                }
            }

            // The current text is selected last, so it remains the selected token when the method
            // returns.
            freePuzzleView.getTokenList().selectToken(0, currentText.TextId);
            FxMoveDragEntity dragEntity = null;
            float toX = currentText.offset_x;
            float toY = currentText.offset_y;
            boolean isMoved = false;

            if (currentText.moveDragList.size() > 0) {
                dragEntity = findMoveDragEntity(currentText, renderTime);
                if (dragEntity != null) {
                    toX = dragEntity.posX;
                    toY = dragEntity.posY;
                }
            }

            toX = toX * glWidth / viewW;
            toY = toY * glHeight / viewH;
            PointF ptF = currentToken.getCenter();
            if ((int) (ptF.x) != (int) (toX) || (int) (ptF.y) != (int) (toY)) {
                freePuzzleView.moveToken(toX, toY);
                isMoved = true;
            }

            // A factor other than 1 scales the token uniformly.
            if (max != 1f) {// 宽高比例变化后缩放
                freePuzzleView.scaleRotate(max, max, 0);
                isMoved = true;
            }

            // After a move or a scale, a change in canvas size is applied once: the text size is
            // multiplied by the factor and the current canvas is stored as the reference, so the
            // next call computes a factor of 1. Example: size 50 and factor 1.5 give 75.
            if (isMoved) {
                if (currentText.textModifyViewWidth != glWidth
                        || currentText.textModifyViewHeight != glHeight) {
                    currentText.size = currentText.size * max;// 文本缩放
                    currentText.textModifyViewWidth = glWidth;
                    currentText.textModifyViewHeight = glHeight;
                }

                // 没有移动路径时保存当前矩阵
                if (dragEntity == null) {
                    currentToken.getMatrix().getValues(currentText.matrix_value);
                }
            }

            if (isRenderTextEntity) {
                Message msg = new Message();
                msg.what = 12;
                renderHandler.sendMessage(msg);
            }
        }
    }

    /**
     * Returns the path segment for renderTime. This is the first segment when the time is at or
     * before its start, and the last segment when the time is at or after its end. Otherwise it is
     * the first segment whose span, from the previous segment's end to its own end, holds the
     * time. Returns null for a null text or an empty path.
     */
    private FxMoveDragEntity findMoveDragEntity(TextEntity textEntity, float renderTime) {
        if (textEntity != null) {
            FxMoveDragEntity dragEntity;
            int count = textEntity.moveDragList.size();
            if (count > 0) {
                dragEntity = textEntity.moveDragList.get(0);
                if (renderTime <= dragEntity.startTime) {
                    return dragEntity;
                }
                float startTime = dragEntity.startTime;
                dragEntity = textEntity.moveDragList.get(count - 1);
                if (renderTime >= dragEntity.endTime) {
                    return dragEntity;
                } else {
                    // Example: segments (0,1), (1,2), (2,3) at 1.5 s. The first fails because 1.5
                    // < 1 is false, so the running start becomes 1.0, and the second matches
                    // because 1.0 ≤ 1.5 < 2.0. Gaps between segments are closed because each span
                    // starts at the previous end.
                    for (FxMoveDragEntity entity : textEntity.moveDragList) {
                        dragEntity = entity;
                        if (renderTime >= startTime
                                && renderTime < dragEntity.endTime) {
                            return dragEntity;
                        } else {
                            startTime = dragEntity.endTime;
                        }
                    }
                }
            }
        }

        return null;
    }

    /**
     * 添加文字
     *
     * @param title
     */
    private boolean addText(String title) {
        // Creates a text at the canvas center for textStartTime..textEndTime through
        // mediaDatabase.addText, builds and configures its token, and selects it on the timeline.
        // Returns false only when the database refuses the text. A timeline without room only
        // shows a toast, and the method still returns true.
        currentText = null;
        freePuzzleView.setVisibility(View.VISIBLE);
        freePuzzleView.setIsDrawShow(true);

        // The text is placed at the canvas center, for example (540, 540) on a 1080×1080 canvas,
        // with the canvas as the minimum bounds and 1080×1920 as the maximum.
        int px = glWidth / 2;
        int py = glHeight / 2;
        int min_width = glWidth;
        int min_height = glHeight;
        int max_width = 1080;
        int max_height = 1920;
        int min_limit = Math.min(App.screenWidth, App.screenHeight);
        // On devices whose shorter screen side is at least 1080 pixels, a short title added at the
        // default size gets size 100. Example: "Hello" is 5 bytes and qualifies. The count is in
        // bytes of the platform charset, so non-ASCII characters count more than once. The field
        // keeps the new value, so later additions start at 100.
        if (min_limit >= 1080 && currentTextSize == defaultTextSize && title != null) {
            int content_length = title.getBytes().length;
            if (content_length <= 10) {
                currentTextSize = 100;
            }
        }
        currentText = mediaDatabase.addText(title,
                currentTextSize, selectedColor, px, py, 0.0f,
                min_width, min_height, max_width, max_height,
                min_width, min_height, textStartTime, textEndTime,
                selectedFontType, playbackEngine.getView().getX(), playbackEngine.getView().getY(),
                glWidth, glHeight);
        if (currentText == null) {
            ToastHelper.showToast(R.string.editor_text_info2, -1, 0);
            return false;
        }

        freePuzzleView.setTokenList("FreePuzzleViewFxTextEntity");

        // The token's border is sized from the width and height that the database computed for the
        // text.
        int[] border = new int[]{0, 0, currentText.text_width, currentText.text_height};
        LogUtil.debug("xxw", "findText.text_width:" + currentText.text_width + " | findText.text_height:" + currentText.text_height);
        LogUtil.debug("xxw", "glViewWidth:" + glWidth + " | glViewHeight:" + glHeight);

        // 将字幕写进freePuzzleView
        StickerToken token = freePuzzleView.addToken(title, border, 0);
        freePuzzleView
                .setTokenSelectListener(new FreePuzzleView.TokenSelectListener() {
                    @Override
                    public void onDeleteClick(StickerToken token) {
                        ConfigTextActivity.this.confirmDeleteToken(token);
                    }
                });

        currentText.texts = token.texts;
        currentText.tempH = token.tempHeight;
        currentText.hightLines = token.highLines;

        currentText.setBorder(border);
        currentText.freeTextSize = currentText.size;

        token.setTextSize(currentText.size);
        token.setColor(currentText.color);
        token.setFont(null, currentText.font_type);
        // The range is set first from the seconds values, then again from
        // gVideoStartTime/gVideoEndTime, which hold the same times truncated to milliseconds; for
        // example, 3.5 s becomes 3500.
        token.setTimeRange((int) (textStartTime * 1000),
                (int) (textEndTime * 1000));
        freePuzzleView.stopMoveDrag();

        timeline.dragSelect = false;

        currentText.gVideoStartTime = (int) (textStartTime * 1000);
        currentText.gVideoEndTime = (int) (textEndTime * 1000);
        token.setTimeRange(currentText.gVideoStartTime,
                currentText.gVideoEndTime);
        token.setTokenId(currentText.TextId);
        // Same geometry sync as in createTextToken.
        token.setPointsListener(new StickerToken.TokenPointsListener() {
            @Override
            public void onPointsChanged(float[] points, Matrix matrix) {
                if (currentText != null) {
                    currentText.points = points;

                    int[] min = Tools.getMins(currentText.points);
                    currentText.bmp_x = min[0];
                    currentText.bmp_y = min[1];

                    int[] span = Tools.getSpans(currentText.points);
                    currentText.bmp_w = span[0];
                    currentText.bmp_h = span[1];

                    token.setOffset(currentText.offset_x, currentText.offset_y);
                    token.setBitmapSize(currentText.bmp_w, currentText.bmp_h);
                    if (centerNeedsSync && (int) token.getCenter().y != currentText.offset_y) {
                        centerNeedsSync = false;
                        LogUtil.info("xxw2", "OnInitCell centerY:" + token.getCenter().y + "  | textPosY:" + currentText.offset_y);
                        freePuzzleView.moveToken((float) (int) currentText.offset_x, (float) (int) currentText.offset_y);
                    }
                    token.getMatrix().getValues(currentText.matrix_value);
                    PointF ptF = token.getCenter();
                    currentText.offset_x = ptF.x;
                    currentText.offset_y = ptF.y;

                    Message msg = new Message();
                    msg.what = 12;
                    renderHandler.sendMessage(msg);
                }
            }
        });

        // selectEntity reports whether the timeline could place the text. On success the options
        // button appears and, while PrefUtil asks for them, two help popups follow each other: the
        // clip tip after popupDelayMs, then, when it is dismissed, the font tip after
        // popupDismissDelayMs. Each popup first checks isFinishing and isActivityVisible.
        if (timeline.selectEntity(currentText)) {
            updateDurationButton(currentText);
            if (PrefUtil.needClipTips(activity)) {
                timeline.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (isFinishing() || !isActivityVisible) {
                            return;
                        }

                        PopupTipsHelper.showCenterTips(ConfigTextActivity.this, timeline,
                                R.string.popup_tap_clip_tips, 0, 0, 0, new PopupWindow.OnDismissListener() {
                                    @Override
                                    public void onDismiss() {
                                        if (PrefUtil.needFontTips(activity)) {
                                            timeline.postDelayed(new Runnable() {
                                                @Override
                                                public void run() {
                                                    if (isFinishing() || !isActivityVisible) {
                                                        return;
                                                    }

                                                    PopupTipsHelper.showBottomLeftTips(ConfigTextActivity.this, durationButton,
                                                            R.string.config_text_set_font_tip,
                                                            0, 0, 3,
                                                            null);
                                                }
                                            }, popupDismissDelayMs);
                                        }
                                    }
                                });
                    }
                }, popupDelayMs);
            }
        } else {
            // The text that mediaDatabase.addText already created stays in the database; only the
            // toast reports the missing room.
            ToastHelper.showToast(R.string.timeline_not_space);
            com.umeng.a.c.a(this, "CONFIG_TEXT_NO_SPACE_NEW_2", "textStartTime" + textStartTime + "textEndTime" + textEndTime);
        }
        return true;
    }

    /**
     * ARGB white, the color given to new texts; the color panel changes it while the popup is
     * open.
     */
    private int selectedColor = 0xffffffff;
    /**
     * Font name given to new texts and used to mark the grid selection. It is "0" until a selected
     * text or a font click sets it.
     */
    private String selectedFontType = "0";// 字体类型
    /**
     * defaultTextSize is the reference for the large-screen size in addText and for measuring
     * borders in loadTextsToView. currentTextSize is the running base size for gestures and new
     * texts.
     */
    private float defaultTextSize = 50;
    private float currentTextSize = 50;
    /**
     * Project length in seconds, filled by initPlayer's runnable, or by addTextAtCurrentTime if it
     * is still 0.
     */
    float totalDuration = 0;
    /**
     * Start position from the intent: the render time in seconds and the clip index. onCreate and
     * findTextAtTime adjust them.
     */
    private float renderTime = 0.0f;
    private int clipIndex = 0;
    //预置字体名称
    private String[] presetFontNames = new String[]{"AA_NORMAL", "CYILLIC_FONT_LOBSTER", "IMPACT", "POINTY",
            "HELVETICA_NEUE_LT_PRO_BD", "UN_FINISHED", "FUTURA_MD_BT", "DIDOT", "BIRTH_OF_A_HERO", "SKETCHETIK"};

    /**
     * 添加文字方法
     *
     * @param title
     */
    private void addTextAtCurrentTime(String title) {
        // Chooses a span for a new text: 2 s from the play time, cut at the project end, or the
        // whole project when it is 2 s long or shorter.
        if (playbackEngine == null || mediaDatabase == null) {
            return;
        }
        textStartTime = playbackEngine.getPlayTime();
        if (totalDuration == 0) {
            totalDuration = mediaDatabase.getTotalDuration();
        }

        if (totalDuration <= 2) {
            textEndTime = totalDuration;
        } else {
            textEndTime = textStartTime + 2;
            if (textEndTime > totalDuration) {
                textEndTime = totalDuration;
            }
        }
        LogUtil.debug("FreeCell", " textStartTime=" + textStartTime + " | textEndTime=" + textEndTime);
        // Spans under 0.5 s are rejected. Example: in a 10 s project, adding at 9.7 s gives 9.7 to
        // 10.0, which is 0.3 s and is refused; at 9.0 s the span is 1.0 s and the text is added.
        if (textEndTime - textStartTime < 0.5f) {
            com.umeng.a.c.a(this, "CONFIG_TEXT_NO_SPACE_NEW_1",
                    "textStartTime:" + textStartTime + " textEndTime:" + textEndTime + " totalDuration:" + totalDuration + " listSize:" + mediaDatabase.getTextList().size() + " editorRenderTime:" + renderTime);
            ToastHelper.showToast(R.string.timeline_not_space);
        } else {
            if (mediaDatabase.getTextList().size() == 0) {
                freePuzzleView
                        .setTokenList("FreePuzzleViewFxTextEntity");
            }
            // Same center correction as in loadTextsToView.
            if (freePuzzleView.centerX == 0 && freePuzzleView.centerY == 0) {
                LogUtil.info("xxw2", "addTextMethod centerX:" + freePuzzleView.centerX
                        + "  | centerY:" + freePuzzleView.centerY);
                LogUtil.info("xxw2", "addtextMethod centerTmpX:" + FreePuzzleView.centerTmpX
                        + "  | centerTmpY:" + FreePuzzleView.centerTmpY);
                freePuzzleView.moveToken(FreePuzzleView.centerTmpX, FreePuzzleView.centerTmpY);
                centerNeedsSync = true;
            }
            addText(title);
        }
    }

    /**
     * 弹出添加文字的对话框
     */
    public void showAddTextDialog() {
        // Shows the input dialog for a new text. An empty input keeps the dialog open and shows a
        // toast; otherwise the dialog closes and the text is added at the play time.
        final Dialog dialog = DialogUtil.createEditDialog(activity, null, null);
        final EditText input = (EditText) dialog.findViewById(R.id.dialog_edit);
        ((Button) dialog.findViewById(R.id.bt_dialog_ok))
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String content = input.getText().toString();
                        if (content == null || content.equals("")) {
                            ToastHelper.showToast(R.string.editor_text_info2, -1, 0);
                        } else {
                            dialog.dismiss();
                            addTextAtCurrentTime(content);
                        }
                    }
                });
        ((Button) dialog.findViewById(R.id.bt_dialog_cancel))
                .setTextColor(getResources()
                        .getColor(R.color.bt_dialog_cancel_color));
    }

    /**
     * Edits the title of the selected text, or of the text at the play time when none is selected;
     * does nothing when there is no such text.
     */
    public void showEditTextDialog() {
        if (currentText == null) {
            currentText = timeline.findEntityAtTime(playbackEngine.getPlayTime());
            if (currentText == null) {
                return;
            }
        }

        final Dialog dialog = DialogUtil.createEditDialog(activity, null, null);
        final EditText input = (EditText) dialog.findViewById(R.id.dialog_edit);

        // A null title is treated as empty, so the field and the cursor position can be set.
        if (currentText.title == null) {
            currentText.title = "";
        }
        input.setText(currentText.title);// 强制重写文字
        input.setSelection(currentText.title.length());
        ((Button) dialog.findViewById(R.id.bt_dialog_ok))
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The dialog closes before the input is checked, so an empty entry only
                        // shows a toast, and an unchanged title changes nothing.
                        dialog.dismiss();
                        if (playbackEngine != null) {
                            String content = input.getText().toString();
                            if (content == null || content.equals("")) {
                                ToastHelper.showToast(R.string.editor_text_info2, -1, 0);
                            } else {
                                if (currentText == null) {
                                    currentText = timeline
                                            .findEntityAtTime(playbackEngine
                                                    .getPlayTime());
                                    if (currentText == null) {
                                        return;
                                    }
                                }
                                if (!content.equals(currentText.title)) {
                                    updateTextTitle(content);
                                }
                            }
                        }
                    }
                });
        ((Button) dialog.findViewById(R.id.bt_dialog_cancel))
                .setTextColor(getResources()
                        .getColor(R.color.bt_dialog_cancel_color));
    }

    /**
     * 更新文字
     *
     * @param s
     */
    public void updateTextTitle(String s) {
        // Replaces the selected text's token with one built for the new title; showOptionPanel
        // also calls it after a font change. The database updates the text, the border comes from
        // its measured width and height, and the old token's rotation is kept when the text has
        // one. The new token's first points callback moves it to the current position, resets the
        // scale to 1, restores the rotation and writes the geometry back.
        float rotate = 0f;
        if (currentText != null && playbackEngine != null) {
            currentText.title = s;
            currentTextSize = currentText.size;
            mediaDatabase.updateText(currentText);

            int[] border = new int[]{0, 0, currentText.text_width, currentText.text_height};
            currentText.setBorder(border);

            if (freePuzzleView != null
                    && freePuzzleView.getTokenList() != null) {
                StickerToken oldToken = freePuzzleView.getTokenList().getCurrentToken();

                // The rotation is read before the old token is removed.
                if (currentText.rotate_rest != 0 && oldToken != null) {
                    rotate = freePuzzleView.readRotation(oldToken);
                }
                if (oldToken != null) {
                    freePuzzleView.getTokenList().removeToken(
                            oldToken);
                }

                StickerToken token = freePuzzleView.addToken(
                        currentText.title,
                        currentText.border, 0);
                freePuzzleView.setTokenSelectListener(new FreePuzzleView.TokenSelectListener() {
                    @Override
                    public void onDeleteClick(StickerToken token) {
                        ConfigTextActivity.this.confirmDeleteToken(token);
                    }
                });
                token.setTimeRange((int) (currentText.startTime * 1000),
                        (int) (currentText.endTime * 1000));

                freePuzzleView.setResetLayout(false);
                freePuzzleView.setBorder(currentText.border);

                // The token stays editable until its first points callback, which sets editable
                // back to false.
                token.setEditable(true);
                token.setTextSize(currentTextSize);
                token.setColor(currentText.color);
                token.setFont(null, currentText.font_type);
                token.setTokenId(currentText.TextId);
                final float rotate1 = rotate;
                token.setPointsListener(new StickerToken.TokenPointsListener() {
                    @Override
                    public void onPointsChanged(float[] points, Matrix matrix) {
                        if (currentText != null) {
                            currentText.points = points;

                            int[] min = Tools.getMins(currentText.points);
                            currentText.bmp_x = min[0];
                            currentText.bmp_y = min[1];

                            int[] span = Tools.getSpans(currentText.points);
                            currentText.bmp_w = span[0];
                            currentText.bmp_h = span[1];

                            token.setOffset(currentText.offset_x, currentText.offset_y);
                            token.setBitmapSize(currentText.bmp_w, currentText.bmp_h);

                            // The listener stores the new rotation base and puts the token at the
                            // text's offset, or at the path point for the current time when the
                            // text has a path.
                            float initR = freePuzzleView.readRotationInit(token);
                            currentText.rotate_init = initR;
                            float pX = currentText.offset_x;
                            float pY = currentText.offset_y;
                            float renderTime = playbackEngine.getPlayTime();

                            if (currentText.moveDragList.size() > 0) {
                                FxMoveDragEntity dragEntity = findMoveDragEntity(currentText, renderTime);
                                if (dragEntity != null) {
                                    pX = dragEntity.posX;
                                    pY = dragEntity.posY;
                                }
                            }

                            freePuzzleView.moveToken(pX, pY);
                            // The scale is reset to 1 because the new token is built at
                            // currentTextSize, and the saved rotation is applied again.
                            freePuzzleView.scaleRotate(1.0f, 1.0f, rotate1);
                            currentText.scale_sx = 1.0f;
                            currentText.scale_sy = 1.0f;

                            token.getMatrix().getValues(currentText.matrix_value);
                            PointF ptF = token.getTextBounds();
                            LogUtil.debug("FreeCell", "cellW:" + ptF.x + "| cellH:" + ptF.y);
                            currentText.cellWidth = ptF.x;
                            currentText.cellHeight = ptF.y;

                            // The size captured before the rebuild is written back.
                            currentText.size = currentTextSize;

                            token.setEditable(false);

                            Message msg1 = new Message();
                            msg1.what = 12;
                            renderHandler.sendMessage(msg1);
                        }
                    }
                });
            }
        }
    }

    /**
     * Asks for confirmation before deleting. On confirm, the deletion is posted to the handler,
     * and only tokens of type 0 are deleted; cancel does nothing.
     */
    public void confirmDeleteToken(final StickerToken stickerToken) {
        DialogUtil.showConfirmDialog(activity,
                getString(R.string.delete_subtitle_tips), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        renderHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                switch (stickerToken.tokenType) {
                                    case 0:
                                        if (freePuzzleView != null) {
                                            deleteCurrentText(false);
                                        }
                                        break;
                                    default:
                                        break;
                                }
                            }
                        });
                    }
                }, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                    }
                });
    }

    /**
     * 删除文字
     */
    private void deleteCurrentText(boolean retainCurrentToken) {
        // Removes the selected text from the database and, unless retainCurrentToken is set, its
        // token. The text at the play time, if any, becomes the new selection and passes its color
        // and font to the defaults. Message 12 redraws without the deleted text.
        if (currentText != null
                && playbackEngine != null) {
            mediaDatabase.deleteText(currentText);
            currentText = null;
            if (!retainCurrentToken &&
                    freePuzzleView.getTokenList() != null) {
                StickerToken oldToken = freePuzzleView.getTokenList().getCurrentToken();
                if (oldToken != null) {
                    freePuzzleView.getTokenList().removeToken(oldToken);
                    freePuzzleView.setIsDrawShowAll(false);
                }
            }
            currentText = timeline.findEntityAtTime(playbackEngine.getPlayTime());
            timeline.setCurTextEntity(currentText);
            updateDurationButton(currentText);

            if (currentText != null && freePuzzleView.getTokenList() != null) {
                freePuzzleView.getTokenList().selectToken(0,
                        currentText.TextId);
                freePuzzleView.setIsDrawShow(true);
                refreshTextTokenPosition(false);
                selectedColor = currentText.color;
                selectedFontType = currentText.font_type;
            }

            Message msg = new Message();
            msg.what = 12;
            renderHandler.sendMessage(msg);// 更新已删除的文本
        }
    }

    /**
     * 取得当前字体在字体列表中的下标
     *
     * @param fontType
     * @return
     */
    public int indexOfFont(String fontType) {
        // Returns the position in fontNames of the name equal to selectedFontType. Returns -1 when
        // fontType or the list is null, or when nothing matches.
        if (fontType == null || fontNames == null) {
            return -1;
        } else {
            for (int i = 0; i < fontNames.size(); i++) {
                if (fontNames.get(i).equals(selectedFontType)) {
                    return i;
                }
            }
            return -1;
        }
    }

    /**
     * 取得当前字体在自定义字体列表中的下标
     *
     * @param fontType
     * @return
     */
    public int indexOfMyFont(String fontType) {
        // Same lookup as indexOfFont, over myFontNames.
        if (fontType == null || myFontNames == null) {
            return -1;
        } else {
            for (int i = 0; i < myFontNames.size(); i++) {
                if (myFontNames.get(i).equals(selectedFontType)) {
                    return i;
                }
            }
            return -1;
        }
    }

    /**
     * Rebuilds the user font list on a background thread and posts the grid update to the UI
     * thread. It returns at once when the list has not been built yet or already holds 100 or more
     * names.
     */
    public void loadMoreFonts() {

        new Thread() {
            @Override
            public void run() {
                if (myFontNames == null
                        || myFontNames.size() >= 100) {
                    return;
                }

                myFontNames = new ArrayList<String>();
                myFontNames.add("more_font");
                for (String keyFont : App.getMoreFontMap().keySet()) {
                    myFontNames.add(keyFont);
                }

                renderHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (myFontAdapter != null
                                && myFontGrid != null) {
                            myFontAdapter.setFontNames(myFontNames);
                            int count = myFontAdapter.getCount();
                            int rows;
                            // The items are laid out in two rows: rows is count / 2 rounded up,
                            // and with more than 3 items that many columns are used. Example: 7
                            // names give 4 columns; on a screen 1080 pixels wide, each column is
                            // 1080 × 10 / 25 = 432 pixels and the grid is 1728 pixels wide.
                            if ((count % 2) == 0) {
                                rows = (count / 2);
                            } else {
                                rows = (count / 2) + 1;
                            }
                            if (count > 3) {
                                count = rows;
                            }
                            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                                    displayMetrics.widthPixels
                                            * count
                                            * 10
                                            / myFontColumnDivisor,
                                    LinearLayout.LayoutParams.MATCH_PARENT);
                            myFontGrid.setLayoutParams(params);
                            myFontGrid.setColumnWidth(displayMetrics.widthPixels
                                    * 10
                                    / myFontColumnDivisor);
                            myFontGrid
                                    .setStretchMode(GridView.NO_STRETCH);
                            myFontGrid.setNumColumns(count);

                            myFontAdapter.setSelectedPosition(indexOfMyFont(selectedFontType));
                        }
                    }
                });
            }
        }.start();

    }

    /**
     * Confirm dialog whose OK button, labeled with the "add" string, opens a chooser for viewing
     * the fonts directory; any exception from starting it is printed and ignored.
     */
    public void showAddFontDialog() {
        String cancel = getString(R.string.add);
        Dialog dialog = DialogUtil.showConfirmDialog(this, getString(R.string.add_font_tip_title), getString(R.string.add_font_tip_content), true, false, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    Intent intent = new Intent("android.intent.action.VIEW");
                    File dir = new File(FileManager.getFontsDir());
                    intent.setDataAndType(Uri.fromFile(dir), "*/*");
                    startActivity(Intent.createChooser(intent, getString(R.string.choose_other_font_localapp)));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, null);
        ((Button) dialog.findViewById(R.id.bt_dialog_ok)).setText(cancel);
        ((Button) dialog.findViewById(R.id.bt_dialog_cancel)).setTextColor(getResources().getColor(R.color.bt_dialog_cancel_color));
    }

    /**
     * Stops background playing and, when FxConfig.useRenderThread is set and the player has a
     * view, releases the render thread.
     */
    @Override
    public void onStop() {
        super.onStop();

        LogUtil.debug(logTag, "ConfigTextActivity stopped");

        if (playbackEngine != null) {
            playbackEngine.setBackgroundPlaying(false);
            if (true == FxConfig.useRenderThread && playbackEngine.getView() != null) {
                HLRenderThread.release();
            }
        }
    }

    private ImageView navIndicator; // 指示器滑块
    private int toolboxPage = 0; // 当前工具视图页码

    /**
     * Opens the bottom options popup for the selected text, but only when the player exists, a
     * text is selected and playback is paused. Because the dismiss listener nulls optionsPopup,
     * each opening inflates the layout again, wires the four tab panels, and starts on the time
     * tab.
     */
    private void showTextOptionsPopup(View anchorView) {
        if (playbackEngine == null) {
            return;
        }
        if (effectController == null) {
            return;
        }
        if (currentText == null) {
            return;
        }
        if (playbackEngine.isPlaying()) {
            ToastHelper.showToast(R.string.voice_info1);
            return;
        }
        if (optionsPopup == null) {
            // 加载布局视图
            LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            LinearLayout popwindowView = (LinearLayout) inflater.inflate(R.layout.popwindow_config_text, null);
            // 取得工具选项组
            RadioGroup toolboxGroup = (RadioGroup) popwindowView.findViewById(R.id.toolbox_group_config_text);
            // 取得动作按钮
            popupOkButton = (Button) popwindowView.findViewById(R.id.btn_config_text_ok);
            // 取得指示器滑块
            navIndicator = (ImageView) popwindowView.findViewById(R.id.editor_nav_indicator);
            // 设置指示器长度因子（因为有四个按钮，所以分母为4）
            int navIndicatorFactor = getResources().getDisplayMetrics().widthPixels / 4;
            // The indicator is a quarter of the screen wide, for example 270 pixels on a screen
            // 1080 pixels wide, one quarter for each of the four tabs.
            LinearLayout.LayoutParams l = new LinearLayout.LayoutParams(
                    navIndicatorFactor,
                    getResources().getDimensionPixelSize(R.dimen.slider_height));
            navIndicator.setLayoutParams(l);
            // 滑块跟随选项切换显示效果
            toolboxGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

                @Override
                public void onCheckedChanged(RadioGroup group, int checkedId) {//修改text字体、颜色
                    switch (checkedId) {

                        case R.id.toolbox_duration:
                            animateIndicator(0);
                            showOptionPanel(0, true);
                            com.umeng.a.c.a(activity, "CLICK_CONFIGTEXT_FONT_SET_PRECISE_TIME");
                            break;
                        case R.id.toolbox_color:
                            animateIndicator(1);
                            showOptionPanel(1, true);
                            com.umeng.a.c.a(activity, "CLICK_CONFIGTEXT_FONT_SET_COLOR");
                            break;
                        case R.id.toolbox_default_font:
                            animateIndicator(2);
                            showOptionPanel(2, true);
                            com.umeng.a.c.a(activity, "CLICK_CONFIGTEXT_FONT_SET_DEFAULT_FONT");
                            break;
                        case R.id.toolbox_my_font:
                            animateIndicator(3);
                            showOptionPanel(3, true);
                            com.umeng.a.c.a(activity, "CLICK_CONFIGTEXT_FONT_SET_MY_FONT");
                            break;
                        default:
                            break;
                    }
                }

                // Slides the indicator from its last left edge to the chosen tab's left edge;
                // setFillAfter keeps it there after the animation ends.
                private void animateIndicator(int toPage) {
                    TranslateAnimation a = new TranslateAnimation(
                            lastIndicatorX, toolboxGroup.getChildAt(toPage).getLeft(), 0, 0);
                    a.setInterpolator(new AccelerateDecelerateInterpolator());
                    a.setDuration(getResources().getInteger(
                            R.integer.slider_anim_duration));
                    a.setFillAfter(true);
                    navIndicator.startAnimation(a);
                    lastIndicatorX = toolboxGroup.getChildAt(toPage).getLeft();
                }
            });
            // 初始化弹窗
            int height = getResources().getDimensionPixelSize(R.dimen.pop_config_text_height);
            // Full width, with a fixed height from resources.
            optionsPopup = new PopupWindow(popwindowView,
                    LinearLayout.LayoutParams.MATCH_PARENT, height);
            optionsPopup.setOnDismissListener(new PopWindowDismissListener());

            // 初始化时间设置选项视图
            initDurationPanel(popwindowView);
            // 初始化颜色选择视图
            initColorPanel(popwindowView);
            // 初始化默认字体视图
            initDefaultFontPanel(popwindowView);
            // 初始化自定义字体视图
            initMyFontPanel(popwindowView);

            optionsPopup.setAnimationStyle(R.style.sticker_popup_animation);
            // The popup is focusable and outside-touchable with a transparent background, and its
            // soft input mode is set to resize for the keyboard used by the time fields.
            optionsPopup.setFocusable(true);
            optionsPopup.setOutsideTouchable(true);
            ColorDrawable dw = new ColorDrawable(0x00000000);
            optionsPopup.setBackgroundDrawable(dw);
            optionsPopup.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        }
        optionsPopup.showAtLocation(anchorView, Gravity.BOTTOM, 0, 0);
        // 弹窗打开的时候显示第一个视图
        showOptionPanel(0, true);
    }

    /**
     * Binds the exact-time fields and the two buttons that copy the current play time into the
     * start fields or the end fields.
     */
    private void initDurationPanel(LinearLayout popwindowView) {
        durationPanel = (LinearLayout) popwindowView.findViewById(R.id.layout_config_text_duration);
        durationBeginMin = (EditText) popwindowView.findViewById(R.id.et_duration_input_begin_min);
        durationBeginSec = (EditText) popwindowView.findViewById(R.id.et_duration_input_begin_sec);
        durationBeginMs = (EditText) popwindowView.findViewById(R.id.et_duration_input_begin_ms);
        durationEndMin = (EditText) popwindowView.findViewById(R.id.et_duration_input_end_min);
        durationEndSec = (EditText) popwindowView.findViewById(R.id.et_duration_input_end_sec);
        durationEndMs = (EditText) popwindowView.findViewById(R.id.et_duration_input_end_ms);
        startTimeButton = (Button) popwindowView.findViewById(R.id.bt_adjust_start_time);
        endTimeButton = (Button) popwindowView.findViewById(R.id.bt_adjust_end_time);

        // The three parts of the formatted play time fill the minutes, seconds and tenths fields.
        // The OK handler reads them back as (minutes × 60 + seconds) × 1000 + tenths × 100.
        startTimeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // 设置时间为当前渲染时间
                String timeStr = SystemUtility.getTimeMinSecMsFormt(
                        (int) (playbackEngine.getPlayTime() * 1000), "%02d:%02d:%01d");
                String[] sArray = timeStr.split(":");

                durationBeginMin.setText(sArray[0]);
                durationBeginSec.setText(sArray[1]);
                durationBeginMs.setText(sArray[2]);
                showTimeAdjustTips();
            }
        });
        endTimeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 设置时间为当前渲染时间
                String timeStr = SystemUtility.getTimeMinSecMsFormt(
                        (int) (playbackEngine.getPlayTime() * 1000), "%02d:%02d:%01d");
                String[] sArray = timeStr.split(":");

                durationEndMin.setText(sArray[0]);
                durationEndSec.setText(sArray[1]);
                durationEndMs.setText(sArray[2]);
                showTimeAdjustTips();
            }
        });
    }

    /**
     * Shows the time-adjust help dialog while PrefUtil reports it unseen. The message contains an
     * img tag, and the ImageGetter parses its src as a drawable resource id.
     */
    private void showTimeAdjustTips() {
        if (!PrefUtil.isDurationTipsShown(ConfigTextActivity.this)) {
            Html.ImageGetter imageGetter = new Html.ImageGetter() {
                @Override
                public Drawable getDrawable(String source) {
                    int resId = Integer.parseInt(source);
                    Drawable drawable = activity.getResources().getDrawable(resId);
                    drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
                    return drawable;
                }
            };

            final String str = activity.getString(R.string.dialog_duration_adjust_tips,
                    "<img src='2130838251'/>");
            Dialog dialog = DialogUtil.showMessageDialog(ConfigTextActivity.this, "", true);
            TextView tv = (TextView) dialog.findViewById(R.id.dialog_content_tip);
            tv.setText(Html.fromHtml(str, imageGetter, null));
        }
    }

    /**
     * 初始化颜色选择的panel
     *
     * @param popwindowView
     */
    private void initColorPanel(LinearLayout popwindowView) {
        // Wires the color slider. Moving it records the color while the popup is open. Releasing
        // it saves the slider progress and applies the color to the selected text and its token.
        // The slider starts from the saved progress.
        colorPanel = (LinearLayout) popwindowView.findViewById(R.id.layout_config_text_color);
        colorPickerSeekBar = (ColorPickerSeekBar) popwindowView.findViewById(R.id.cpsb_color_picker_seekbar);
        colorPickerSeekBar.setOnColorSeekbarChangeListener(new ColorPickerSeekBar.OnColorSeekbarChangeListener() {
            @Override
            public void onStartSelection(SeekBar colorSeekbar) {

            }

            @Override
            public void onStopSelection(SeekBar colorSeekbar) {
                AdAvailabilityUtil.saveColorProgress(activity, colorPickerSeekBar.getProgress());
                if (currentText != null) {
                    // Releasing on the text's current color changes nothing and sends no render
                    // request.
                    if (currentText.color == selectedColor) {
                        return;
                    }
                    currentText.color = selectedColor;

                    if (freePuzzleView.getTokenList() != null
                            && freePuzzleView.getTokenList().getCurrentToken() != null) {
                        freePuzzleView.getTokenList().getCurrentToken().setColor(currentText.color);
                        freePuzzleView.postInvalidate();
                    }

                    Message msg = new Message();
                    msg.what = 12;
                    renderHandler.sendMessage(msg);
                }
            }

            @Override
            public void onColorChanged(SeekBar colorSeekbar, int color, boolean fromUser) {
                if (optionsPopup != null && optionsPopup.isShowing()) {
                    selectedColor = color;
                }

            }
        });
        // The stored progress restores the slider position, since the popup is rebuilt on every
        // opening.
        int colorProgress = AdAvailabilityUtil.getColorProgress(activity);
        colorPickerSeekBar.setProgress(colorProgress);
    }

    /**
     * 初始化默认字体视图
     *
     * @param popwindowView
     */
    private void initDefaultFontPanel(LinearLayout popwindowView) {
        // Sets up the built-in font grid, two rows laid out horizontally inside a scroll view.
        defaultFontPanel = (LinearLayout) popwindowView.findViewById(R.id.layout_config_text_default_font);
        defaultFontScrollView = (HorizontalScrollView) popwindowView.findViewById(R.id.horizontalScrollView_config_text_default_font);
        defaultFontGrid = (GridView) popwindowView.findViewById(R.id.gv_config_text_default_font);
        defaultFontScrollView.setHorizontalScrollBarEnabled(false);
        displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

        defaultFontAdapter = new FontAdapter(activity);
        defaultFontAdapter.setFonts(fontNames);
        int count = defaultFontAdapter.getCount();
        int rows;
        // Example: 10 fonts give 5 columns; on a screen 1080 pixels wide, each column is 1080 × 10
        // / 45 = 240 pixels and the grid is 1200 pixels wide. With 3 fonts or fewer, each font
        // gets its own column.
        if ((count % 2) == 0) {
            rows = (count / 2);
        } else {
            rows = (count / 2) + 1;
        }
        defaultFontGrid.setAdapter(defaultFontAdapter);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                displayMetrics.widthPixels * rows * 10 / defaultColumnDivisor, ViewGroup.LayoutParams.WRAP_CONTENT);
        defaultFontGrid.setLayoutParams(params);
        defaultFontGrid.setColumnWidth(displayMetrics.widthPixels * 10 / defaultColumnDivisor);
        defaultFontGrid.setStretchMode(GridView.NO_STRETCH);
        if (count <= 3) {
            defaultFontGrid.setNumColumns(count);
        } else {
            defaultFontGrid.setNumColumns(rows);
        }
    }

    /**
     * Divisor for the built-in font columns: a column is widthPixels × 10 / 45 pixels wide.
     */
    private int defaultColumnDivisor = 45;

    /**
     * 初始化字体视图
     *
     * @param popwindowView
     */
    private void initMyFontPanel(LinearLayout popwindowView) {
        // Sets up the user font grid. Its items are 30 pixels narrower than a column, for example
        // 432 - 30 = 402 on a screen 1080 pixels wide. The adapter also receives the popup created
        // just before this call.
        myFontPanel = (LinearLayout) popwindowView.findViewById(R.id.layout_config_text_my_font);
        myFontScrollView = (HorizontalScrollView) popwindowView.findViewById(R.id.horizontalScrollView_config_text_my_font);
        myFontGrid = (GridView) popwindowView.findViewById(R.id.gv_config_text_my_font);
        myFontScrollView.setHorizontalScrollBarEnabled(false);
        displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        myFontAdapter = new MyFontAdapter(activity, displayMetrics.widthPixels * 10 / myFontColumnDivisor - 30, optionsPopup);
        myFontGrid.setAdapter(myFontAdapter);
    }

    private int columnUnit = 10;
    /**
     * Divisor for the user font columns: a column is widthPixels × 10 / 25 pixels wide.
     */
    private int myFontColumnDivisor = 25;

    /**
     * 显示工具选项面板
     *
     * @param focusIndex 需要接收焦点的选项索引
     * @param animate    弹窗面板是否需要执行动画效果
     */
    private void showOptionPanel(int focusIndex, boolean animate) {
        // Shows the panel of the chosen tab, hides the other three, and rebinds the popup's OK
        // button for that tab. Without animate, only toolboxPage changes.
        toolboxPage = focusIndex;
        switch (toolboxPage) {
            // The time tab fills its fields and sets its own OK handler in setupDurationPanel.
            case 0://修改字体时间
                if (animate) {
                    durationPanel.setVisibility(View.VISIBLE);
                    colorPanel.setVisibility(View.GONE);
                    defaultFontPanel.setVisibility(View.GONE);
                    myFontPanel.setVisibility(View.GONE);
                    //设置初始的时间
                    setupDurationPanel();
                }
                break;
            case 1://修改字体颜色
                if (animate) {
                    colorPanel.setVisibility(View.VISIBLE);
                    durationPanel.setVisibility(View.GONE);
                    defaultFontPanel.setVisibility(View.GONE);
                    myFontPanel.setVisibility(View.GONE);

                    // On the color tab, OK only closes the popup, because the color was already
                    // applied when the slider was released.
                    popupOkButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (optionsPopup != null && optionsPopup.isShowing()) {
                                optionsPopup.dismiss();
                            }
                        }
                    });
                }
                break;
            case 2://设置默认字体
                if (animate) {
                    colorPanel.setVisibility(View.GONE);
                    durationPanel.setVisibility(View.GONE);
                    defaultFontPanel.setVisibility(View.VISIBLE);
                    myFontPanel.setVisibility(View.GONE);
                    // Selecting a built-in font stores its name. It builds an event string from
                    // presetFontNames for the first ten positions and uses OTHER after them. When
                    // the text's font differs, it rebuilds the token through updateTextTitle.
                    defaultFontAdapter.setSelectedIndex(indexOfFont(selectedFontType));
                    defaultFontGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
                            defaultFontAdapter.setSelectedIndex(position);
                            selectedFontType = fontNames.get(position);
                            if (position < presetFontNames.length) {
                                com.umeng.a.c.a(activity, "CLICK_CONFIGTEXT_FONT_TYPE_" + presetFontNames[position]);
                            } else {
                                com.umeng.a.c.a(activity, "CLICK_CONFIGTEXT_FONT_TYPE_OTHER");
                            }
                            if (currentText != null) {
                                if (selectedFontType != currentText.font_type) {
                                    currentText.font_type = selectedFontType;
                                    updateTextTitle(currentText.title);
                                }

                            }
                        }
                    });
                    popupOkButton.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            if (optionsPopup != null && optionsPopup.isShowing()) {
                                optionsPopup.dismiss();
                            }
                        }
                    });
                }
                break;
            case 3://设置自定义字体
                if (animate) {
                    colorPanel.setVisibility(View.GONE);
                    durationPanel.setVisibility(View.GONE);
                    defaultFontPanel.setVisibility(View.GONE);
                    myFontPanel.setVisibility(View.VISIBLE);

                    // The user font list is built here when it is missing or empty, with
                    // "more_font" first. App.moreFontMap is set to null before App.getMoreFontMap
                    // is read.
                    if (myFontNames == null
                            || myFontAdapter.getCount() == 0) {
                        myFontNames = new ArrayList<String>();
                        App.moreFontMap = null;
                        Iterator<String> iter = App.getMoreFontMap().keySet().iterator();
                        myFontNames.add("more_font");
                        while (iter.hasNext()) {
                            String keyFont = iter.next();
                            myFontNames.add(keyFont);
                        }
                        myFontAdapter.setFontNames(myFontNames);
                    }
                    int count = myFontAdapter.getCount();
                    int rows;
                    if ((count % 2) == 0) {
                        rows = (count / 2);
                    } else {
                        rows = (count / 2) + 1;
                    }
                    // Same column layout as in loadMoreFonts, filling the popup's height.
                    if (count > 3) {
                        count = rows;
                    }
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                            displayMetrics.widthPixels * count * 10 / myFontColumnDivisor,
                            ViewGroup.LayoutParams.MATCH_PARENT);
                    myFontGrid.setLayoutParams(params);
                    myFontGrid.setColumnWidth(displayMetrics.widthPixels * 10 / myFontColumnDivisor);
                    myFontGrid.setStretchMode(GridView.NO_STRETCH);
                    myFontGrid.setNumColumns(count);
                    myFontAdapter.setSelectedPosition(indexOfMyFont(selectedFontType));
                    myFontGrid
                            .setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                @Override
                                public void onItemClick(AdapterView<?> parent,
                                                        View view, final int position,
                                                        long id) {
                                    // Position 0 is the "more_font" entry and does not select a
                                    // font.
                                    if (position != 0) {
                                        myFontAdapter
                                                .setSelectedPosition(position);
                                        selectedFontType = myFontNames.get(position);
                                        com.umeng.a.c.a(activity, "CLICK_CONFIGTEXT_FONT_TYPE_OTHER");
                                        if (currentText != null && selectedFontType != currentText.font_type) {
                                            currentText.font_type = selectedFontType;
                                            updateTextTitle(currentText.title);
                                        }
                                    }
                                }
                            });
                    popupOkButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (optionsPopup != null && optionsPopup.isShowing()) {
                                optionsPopup.dismiss();
                            }
                        }
                    });
                }
                break;
            default:
                break;
        }
    }

    /**
     * 初始化精确时间设置面板
     */
    private void setupDurationPanel() {
        // Fills the time fields from the selected text and installs the OK handler that validates
        // and applies them. gVideoStartTime and gVideoEndTime are first recomputed from the
        // seconds values; for example, 2.5 s becomes 2500 ms.
        if (currentText != null) {
            currentText.gVideoStartTime = (int) (currentText.startTime * 1000);
            currentText.gVideoEndTime = (int) (currentText.endTime * 1000);
            // Upper bound for an entered end time: the project length in milliseconds.
            final int MAX_GVIDEO_TIME = (int) (effectController.getMediaDatabase().getTotalDuration() * 1000);
            final View.OnClickListener listener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Applies a [start, end] pair in milliseconds passed through the view tag,
                    // then moves the timeline cursor just inside the changed edge.
                    int[] startEndTime = (int[]) v.getTag();
                    boolean isTimeAffected = true;
                    // When both edges changed, both are stored and the cursor goes 1 ms after the
                    // start.
                    if (!(startEndTime[0] == currentText.gVideoStartTime)
                            && !(startEndTime[1] == currentText.gVideoEndTime)) {
                        currentText.gVideoStartTime = startEndTime[0];
                        currentText.startTime = (float) currentText.gVideoStartTime / 1000.0f;
                        currentText.gVideoEndTime = startEndTime[1];
                        currentText.endTime = (float) currentText.gVideoEndTime / 1000.0f;

                        timeline.seekTo(currentText.gVideoStartTime + 1, true);
                    } else if (!(startEndTime[0] == currentText.gVideoStartTime)) {
                        currentText.gVideoStartTime = startEndTime[0];
                        currentText.startTime = (float) currentText.gVideoStartTime / 1000.0f;

                        timeline.seekTo(currentText.gVideoStartTime + 1, true);
                    } else if (!(startEndTime[1] == currentText.gVideoEndTime)) {
                        // When only the end changed, the stored end is the entered value plus 1
                        // ms, and the cursor goes 1 ms before that stored end, which is the
                        // entered value.
                        currentText.gVideoEndTime = startEndTime[1] + 1;
                        currentText.endTime = (float) currentText.gVideoEndTime / 1000.0f;

                        timeline.seekTo(currentText.gVideoEndTime - 1, true);
                    } else {
                        isTimeAffected = false;
                    }

                    if (isTimeAffected) {
                        StickerToken token = freePuzzleView.getTokenList().getCurrentToken();
                        if (token != null) {
                            token.setTimeRange(currentText.gVideoStartTime,
                                    currentText.gVideoEndTime);
                            refreshTextTokenPosition(false);
                        }
                        Message msg = new Message();
                        msg.what = 12;
                        renderHandler.sendMessage(msg);
                    }
                }
            };
            // The split parts are also kept as strings, so the OK handler can tell which side the
            // user edited.
            String startTimeStr = SystemUtility.getTimeMinSecMsFormt(
                    currentText.gVideoStartTime, "%02d:%02d:%01d");
            final String[] startText = startTimeStr.split(":");
            final String minStart = startText[0];
            final String secStart = startText[1];
            final String msStart = startText[2];

            String endTimeStr = SystemUtility.getTimeMinSecMsFormt(
                    currentText.gVideoEndTime, "%02d:%02d:%01d");
            final String[] endText = endTimeStr.split(":");
            final String minEnd = endText[0];
            final String secEnd = endText[1];
            final String msEnd = endText[2];

            durationBeginMin.setText(minStart);
            durationBeginSec.setText(secStart);
            durationBeginMs.setText(msStart);

            durationEndMin.setText(minEnd);
            durationEndSec.setText(secEnd);
            durationEndMs.setText(msEnd);

            // 设置默认焦点
            durationBeginMin.requestFocus();
            durationBeginMin.setSelection(durationBeginMin.getText().length());

            // 设置确认按钮
            popupOkButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // 判空处理
                    if (TextUtils.isEmpty(durationBeginMin.getText())) {
                        // An empty field is refilled with zero and focused, and the OK press ends
                        // there without applying anything.
                        ToastHelper.showToast(R.string.input_cannot_empty);
                        durationBeginMin.requestFocus();
                        durationBeginMin.setText("00");
                        durationBeginMin.setSelection(durationBeginMin.getText().length());
                        return;
                    } else if (TextUtils.isEmpty(durationBeginSec.getText())) {
                        ToastHelper.showToast(R.string.input_cannot_empty);
                        durationBeginSec.setText("00");
                        durationBeginSec.setSelection(durationBeginSec.getText().length());
                        durationBeginSec.requestFocus();
                        return;
                    } else if (TextUtils.isEmpty(durationBeginMs.getText())) {
                        ToastHelper.showToast(R.string.input_cannot_empty);
                        durationBeginMs.setText("0");
                        durationBeginMs.setSelection(durationBeginMs.getText().length());
                        durationBeginMs.requestFocus();
                        return;
                    } else if (TextUtils.isEmpty(durationEndMin.getText())) {
                        ToastHelper.showToast(R.string.input_cannot_empty);
                        durationEndMin.setText("00");
                        durationEndMin.setSelection(durationEndMin.getText().length());
                        durationEndMin.requestFocus();
                        return;
                    } else if (TextUtils.isEmpty(durationEndSec.getText())) {
                        ToastHelper.showToast(R.string.input_cannot_empty);
                        durationEndSec.setText("00");
                        durationEndSec.setSelection(durationEndSec.getText().length());
                        durationEndSec.requestFocus();
                        return;
                    } else if (TextUtils.isEmpty(durationEndMs.getText())) {
                        ToastHelper.showToast(R.string.input_cannot_empty);
                        durationEndMs.setText("0");
                        durationEndMs.setSelection(durationEndMs.getText().length());
                        durationEndMs.requestFocus();
                        return;
                    }

                    // The fields are read back as (minutes × 60 + seconds) × 1000 + tenths × 100.
                    // Example: 01, 05 and 3 give 65300 ms.
                    int startTimeMs = 0;
                    int endTimeMs = 0;

                    // 将时间转换成ms的形式
                    try {
                        // 如果输入时间与原始时间相等，则不进行改变
                        if ((durationBeginMin.getText().toString().equals(minStart))
                                && (durationBeginSec.getText().toString().equals(secStart))
                                && (durationBeginMs.getText().toString().equals(msStart))
                                && (durationEndMin.getText().toString().equals(minEnd))
                                && (durationEndSec.getText().toString().equals(secEnd))
                                && (durationEndMs.getText().toString().equals(msEnd))) {

                            // When nothing was edited, the popup closes without changes.
                            if (optionsPopup != null && optionsPopup.isShowing()) {
                                optionsPopup.dismiss();
                            }
                            return;

                            // 只修改了结束时间
                        } else if ((durationBeginMin.getText().toString().equals(minStart))
                                && (durationBeginSec.getText().toString().equals(secStart))
                                && (durationBeginMs.getText().toString().equals(msStart))) {

                            // When only one side was edited, the other side keeps its exact
                            // millisecond value from the text rather than the shown value, which
                            // only has tenths of a second.
                            startTimeMs = currentText.gVideoStartTime;
                            endTimeMs = (Integer.valueOf(durationEndMin.getText().toString()) * 60
                                    + Integer.valueOf(durationEndSec.getText().toString()))
                                    * 1000
                                    + Integer.valueOf(durationEndMs.getText().toString())
                                    * 100;

                        } else if ((durationEndMin.getText().toString().equals(minEnd))
                                && (durationEndSec.getText().toString().equals(secEnd))
                                && (durationEndMs.getText().toString().equals(msEnd))) {

                            startTimeMs = (Integer.valueOf(durationBeginMin.getText().toString()) * 60
                                    + Integer.valueOf(durationBeginSec.getText().toString()))
                                    * 1000
                                    + Integer.valueOf(durationBeginMs.getText().toString())
                                    * 100;
                            endTimeMs = currentText.gVideoEndTime;

                        } else {

                            startTimeMs = (Integer.valueOf(durationBeginMin.getText().toString()) * 60
                                    + Integer.valueOf(durationBeginSec.getText().toString()))
                                    * 1000
                                    + Integer.valueOf(durationBeginMs.getText().toString())
                                    * 100;

                            endTimeMs = (Integer.valueOf(durationEndMin.getText().toString()) * 60
                                    + Integer.valueOf(durationEndSec.getText().toString()))
                                    * 1000
                                    + Integer.valueOf(durationEndMs.getText().toString())
                                    * 100;
                        }

                    } catch (Exception e) {
                        // Input that Integer.valueOf cannot parse ends the press with an
                        // invalid-input toast.
                        e.printStackTrace();
                        ToastHelper.showToast(R.string.input_invalid);
                        return;
                    }

                    // 检测是否超出时间
                    if (startTimeMs < 0) {
                        // The checks run in order: negative start, end beyond the project, then
                        // start not before end. The first failure shows a toast, focuses a field
                        // and leaves the popup open.
                        ToastHelper.showToast(R.string.duration_input_starttimeout_errinfo);
                        durationBeginMin.requestFocus();
                        durationBeginMin.setSelection(durationBeginMin.getText().length());
                    } else if (endTimeMs > MAX_GVIDEO_TIME) {
                        ToastHelper.showToast(R.string.duration_input_endtimeout_errinfo);
                        durationEndMin.requestFocus();
                        durationEndMin.setSelection(durationEndMin.getText().length());
                    } else if (startTimeMs >= endTimeMs) {
                        ToastHelper.showToast(R.string.duration_input_startgtend_errinfo);
                        durationBeginMin.requestFocus();
                        durationBeginMin.setSelection(durationBeginMin.getText().length());
                    } else {
                        // On success the popup closes, and the values are applied by calling the
                        // listener with the OK button tagged with the new range.
                        if (optionsPopup != null && optionsPopup.isShowing()) {
                            optionsPopup.dismiss();
                        }
                        // 按下按钮,立即设置输入时间
                        if (listener != null) {
                            v.setTag(new int[]{startTimeMs, endTimeMs});
                            listener.onClick(v);
                        }
                        com.umeng.a.c.a(App.getAppContext(), "CLICK_TRIM_DURATION_INPUT_OK");
                    }
                }
            });
        }
    }

    /**
     * 弹窗关闭事件
     */
    class PopWindowDismissListener implements PopupWindow.OnDismissListener {

        /**
         * Nulling the field makes the next showTextOptionsPopup build a fresh popup.
         */
        @Override
        public void onDismiss() {
            optionsPopup = null;
        }

    }
}
