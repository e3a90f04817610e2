/*
 * Runs the transition-editing screen of a video editor: it loads a project from the launching
 * Intent, shows its clips in a storyboard beside a row of transition choices, and previews the
 * result in a RenderView. Choosing a transition writes an FxTransEntityNew onto the current clip,
 * or onto every clip through the auto-select dialog, then posts message 10, which chains to
 * message 8 to reload the ClipManager and restart the preview. Playback events come back as
 * numbered messages to PlayerHandler, which keeps lastClipIndex, playTime and the storyboard
 * selection in step and seeks the video and the audio and voice services. The RenderView and
 * ClipManager are built on the first window focus, and the handler drops every message until both
 * exist. Leaving by back restores a copy of the clips taken at start, leaving by next keeps the
 * edits; both re-add any prepend and append clips and return the project with result code 11.
 */
package com.main.video.activity;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.main.video.App;
import com.main.video.ClipManager;
import com.main.video.adapter.SlidingFxAdapter;
import com.main.video.effect.FxManager;
import com.main.video.effect.FxManager.AutoMode;
import com.main.video.effect.FxManager.ValueSetMode;
import com.main.video.model.ClipInfo;
import com.main.video.model.FilterItem;
import com.main.video.model.FxFilterEntity;
import com.main.video.service.AudioClipService;
import com.main.video.service.VoiceClipService;
import com.main.video.tool.LogUtil;
import com.main.video.tool.ToastHelper;
import com.main.video.tool.WidthAdjustDialog;
import com.main.video.util.FileUtil;
import com.main.video.util.FloatViewHelper;
import com.main.video.util.SoundListUtil;
import com.main.video.tool.HorizontalListView;
import com.main.video.view.StoryBoardView;
import com.videoshow.editor.videoslide.R;

import hl.productor.fxlib.ClipType;
import hl.productor.fxlib.FxConfig;
import hl.productor.fxlib.HLRenderThread;
import hl.productor.fxlib.MediaPin;
import hl.productor.render.RenderView;

import java.util.ArrayList;
import java.util.List;

import org.dradelor.videoeditor.database.FxTransEntityNew;
import org.dradelor.videoeditor.database.MediaClip;
import org.dradelor.videoeditor.database.MediaDatabase;
import org.dradelor.videoeditor.database.VideoEditData;

public class ConfigT extends BaseActivity implements AdapterView.OnItemClickListener,
        StoryBoardView.ClipSelectListener, StoryBoardView.ClipMoveListener {
    /**
     * Defaults for the preview size when the Intent has no glWidthEditor or glHeightEditor extra;
     * they are static, so the sizes written by changeGlViewSizeDynamic carry over to the next
     * instance of this screen in the same process.
     */
    private static int savedGlWidth; // OpenGL view width
    private static int savedGlHeight; // OpenGL view height
    /**
     * Filled from the display metrics in onCreate before initUI runs, because initUI sizes the
     * preview container as a screenWidth by screenWidth square.
     */
    public static int screenWidth; // Screen width
    public static int screenHeight; // Screen height
    /**
     * transIconResIds, transLabelResIds, transEffectNames and transitionTitles are parallel arrays
     * of ten entries each, indexed by position in the transition list, with position 0 meaning no
     * transition; the list click handler bounds positions by this array's length before it indexes
     * transitionTitles.
     */
    public static int[] transIconResIds = {R.drawable.icon_effect_none, R.drawable.trans_clock, R.drawable.trans_iris_inout,
            R.drawable.trans_dissolution, R.drawable.trans_shutters, R.drawable.trans_dissolve,
            R.drawable.trans_reduce, R.drawable.trans_right, R.drawable.trans_white, R.drawable.trans_black};
    public static int[] transLabelResIds = {R.string.editor_trans_type_none, R.string.editor_trans_type_clock, R.string.editor_trans_type_iris_inout,
            R.string.editor_trans_type_dissolution, R.string.editor_trans_type_shutters, R.string.editor_trans_type_dissolve,
            R.string.editor_trans_type_reduce, R.string.editor_trans_type_right, R.string.editor_trans_type_white, R.string.editor_trans_type_black};
    public static String[] transEffectNames = {"OUTPUT_TRANS_NONE", "OUTPUT_TRANS_CLOCK", "OUTPUT_TRANS_IRIS_INOUT",
            "OUTPUT_TRANS_DISSOLUTION", "OUTPUT_TRANS_SHUTTERS", "OUTPUT_TRANS_DISSOLVE", "OUTPUT_TRANS_REDUCE",
            "OUTPUT_TRANS_RIGHT", "OUTPUT_TRANS_WHITE", "OUTPUT_TRANS_BLACK"};
    public static int[] transIdMap = {-1, 24, 25, 26, 23, 28, 14, 17, 15, 16, 10, 8, 9, 11, 6, 7};
    /**
     * Set in onCreate from the Intent's size extras and used as both the RenderView size and, on
     * first focus, the container size, so the offsets worked out in changeGlViewSizeDynamic start
     * at 0.
     */
    public static int glViewWidth = 0; // Preview container OpenGL view width
    public static int glViewHeight = 0; // Preview container OpenGL view height
    public static float glViewTop = 0; // Preview container OpenGL view top position
    public static float glViewBottom = 0; // Preview container OpenGL view bottom position
    public static float glViewOffsetY = 0; // Preview container OpenGL view vertical offset
    public static float glViewOffsetX = 0; // Preview container OpenGL view horizontal offset

    private Context context;
    private ClipManager clipManager;
    private RenderView renderView;
    private RelativeLayout glContainer;
    private FrameLayout previewContainer;
    private Button previewButton;
    private Handler handler;
    private Integer clipIndex;
    private StoryBoardView storyBoard;
    private int curTimeMs;
    private RelativeLayout backButton;
    private TextView titleText;
    private RelativeLayout nextButton;
    private MediaDatabase mediaDatabase;
    /**
     * Copy of the incoming clip list made in getIntentData; finishEditing(false) puts it back into
     * the project, so changes made on this screen are dropped when the user leaves by back.
     */
    private ArrayList<MediaClip> allClips = new ArrayList<>();
    private AudioClipService audioClipService;
    private VoiceClipService voiceClipService;
    private HorizontalListView transListView;
    private SlidingFxAdapter transAdapter;
    /**
     * True while a one-second transition preview plays; message 3 then only watches for the
     * preview's end, and taps on the transition list are ignored until it clears.
     */
    private boolean transPreviewing;
    /**
     * Clips flagged isAppendClip at the two ends of the incoming list; getIntentData removes them
     * so they are not edited here, and finishEditing puts them back at the same ends.
     */
    private MediaClip prependClip;
    private MediaClip appendClip;
    private MediaClip currentClip;
    Button autoButton;
    boolean wasPlayingOnPause;
    private boolean pendingSeek;
    /**
     * Set when a video clip is picked or a drag ends on a video clip, so the next video-prepared
     * message (25) seeks even when the clip has no trim start; cleared once that seek is queued.
     */
    private boolean needSeekVideo;
    private boolean showPreviewButton;
    /**
     * Index of the clip the handler last treated as current; -1 means none yet, which makes the
     * first time report select its clip with service seeking and makes message 26 recompute it.
     */
    int lastClipIndex = -1;
    private int popupDelayTime;
    float clipStartTime;
    float clipTrimStartSec;
    /**
     * Starting play time in seconds and clip index from the Intent; changeGlViewSizeDynamic uses
     * them for the first play time and for the one-clip play range handed to RenderView.
     */
    private float editorRenderTime;
    private int editorClipIndex;

    private int clipPosition; // Clip position in list
    /**
     * renderTime, clipStartTime and clipTrimStartSec are captured before a transition preview so
     * message 3 can put the play head and the video back where they were once the preview ends.
     */
    private float renderTime; // Render time saved before a transition preview
    float lastPreparedTime;
    float totalTime;
    float playTime;

    private final int modeNone = -1;
    private final int modeAuto = 0;
    private final int modeSelect = 1;
    private final String logTag = "ConfigTransActivity";
    /**
     * True from onCreate until the first transition is chosen here; while true, tapping the
     * transition the current clip already has applies it again rather than starting the repeat-tap
     * preview.
     */
    private boolean noTransChosen;
    private int initialGlWidth;
    private int initialGlHeight;

    private String[] transitionTitles = {"CLICK_EDITOR_SCREEN_TRANS_NONE", "CLICK_EDITOR_SCREEN_TRANS_CLOCK",
            "CLICK_EDITOR_SCREEN_TRANS_IRIS_INOUT", "CLICK_EDITOR_SCREEN_TRANS_DISSOLUTION", "CLICK_EDITOR_SCREEN_TRANS_SHUTTERS",
            "CLICK_EDITOR_SCREEN_TRANS_DISSOLVE", "CLICK_EDITOR_SCREEN_TRANS_REDUCE", "CLICK_EDITOR_SCREEN_TRANS_RIGHT",
            "CLICK_EDITOR_SCREEN_TRANS_WHITE", "CLICK_EDITOR_SCREEN_TRANS_BLACK"};

    /**
     * Set at the end of initUI so onWindowFocusChanged does its one-time renderer and storyboard
     * layout on the first focus only.
     */
    boolean needsLayout;

    private final int tabDefault = 1;
    int lastTab = -1;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.context = this;
        setContentView(R.layout.activity_conf_trans);
        // getIntentData must run before initUI, which reads mediaDatabase and editorClipIndex to
        // fill and highlight the storyboard.
        getIntentData();
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        screenWidth = dm.widthPixels;
        screenHeight = dm.heightPixels;
        initUI();
        // initialGlWidth and initialGlHeight are only assigned when the Intent has extras;
        // otherwise the preview size stays 0.
        glViewWidth = initialGlWidth;
        glViewHeight = initialGlHeight;
        popupDelayTime = getResources().getInteger(R.integer.popup_delay_time);
        noTransChosen = true;
    }

    private void getIntentData() {
        // With no extras nothing here runs, so mediaDatabase, currentClip and the size fields keep
        // their defaults.
        Bundle bundle = getIntent().getExtras();
        LogUtil.verbose(logTag, "getIntentData....bundle:" + bundle);
        if (bundle != null) {
            Intent intent = getIntent();
            mediaDatabase = (MediaDatabase) intent.getSerializableExtra("serializableImgData");
            editorRenderTime = intent.getFloatExtra("editorRenderTime", 0.0f);
            editorClipIndex = intent.getIntExtra("editorClipIndex", 0);
            ArrayList<MediaClip> mGlobalClips = mediaDatabase.getClipArray();
            // Example: for a list [P, A, B, C, X] where X is flagged isAppendClip, X is taken off
            // the end, and if P is also flagged it is taken off the front, leaving [A, B, C] for
            // this screen.
            appendClip = mGlobalClips.get(mGlobalClips.size() - 1);
            if (appendClip.isAppendClip) {
                mGlobalClips.remove(mGlobalClips.size() - 1);
            } else {
                appendClip = null;
            }
            // The front check runs after the end has been trimmed, so on a list whose only clip is
            // flagged, that same clip is looked at again here.
            prependClip = mGlobalClips.get(0);
            if (prependClip.isAppendClip) {
                mGlobalClips.remove(0);
                // When a prepend clip was removed, the incoming render time no longer lines up
                // with the shortened timeline, so the preview starts at 0, on the first clip.
                editorRenderTime = 0.0f;
                editorClipIndex = 0;
            } else {
                prependClip = null;
            }

            // Clamps an index past the shortened list to the last clip and moves the start time
            // 100 ms before the project end; for a 12000 ms project this gives 11.9 seconds.
            if (editorClipIndex >= mGlobalClips.size()) {
                editorClipIndex = mGlobalClips.size() - 1;
                editorRenderTime = (float) (mediaDatabase.getTotalDuration() - 100) / 1000.0f;
            }

            // keep a copy of the clips to restore when leaving without saving
            Thread thread = new Thread() {
                @Override
                public void run() {
                    ArrayList<MediaClip> mGlobalClips = mediaDatabase.getClipArray();
                    allClips.addAll(SoundListUtil.copyList(mGlobalClips));
                }
            };
            thread.start();
            try {
                thread.join();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            initialGlWidth = intent.getIntExtra("glWidthEditor", savedGlWidth);
            initialGlHeight = intent.getIntExtra("glHeightEditor", savedGlHeight);

            // clipPosition and currentClip start at the clamped index, so the first transition tap
            // edits the clip the editor was showing.
            clipPosition = editorClipIndex;
            LogUtil.verbose(logTag, "getIntentData....clipPosition:" + clipPosition);
            currentClip = mediaDatabase.getClip(clipPosition);
        }
    }

    private void initUI() {
        previewContainer = (FrameLayout) findViewById(R.id.conf_preview_container);
        previewButton = (Button) findViewById(R.id.conf_btn_preview);
        glContainer = (RelativeLayout) findViewById(R.id.conf_rl_trans_openglview);
        // The preview container is made square, screenWidth on each side, before any renderer
        // exists.
        FrameLayout.LayoutParams videoParams = new FrameLayout.LayoutParams(screenWidth, screenWidth);
        glContainer.setLayoutParams(videoParams);
        // One PreviewClickListener serves back, next, the preview area and the play button,
        // switching on the view id.
        android.view.View.OnClickListener clickListener = new PreviewClickListener();
        backButton = (RelativeLayout) findViewById(R.id.rl_back);
        backButton.setOnClickListener(clickListener);
        findViewById(R.id.iv_back_arrow).setVisibility(View.VISIBLE);
        nextButton = (RelativeLayout) findViewById(R.id.rl_next);
        nextButton.setOnClickListener(clickListener);
        findViewById(R.id.iv_next_tick).setVisibility(View.VISIBLE);
        titleText = (TextView) findViewById(R.id.tv_title);
        titleText.setText(getResources().getText(R.string.editor_trans));
        previewContainer.setOnClickListener(clickListener);
        previewButton.setOnClickListener(clickListener);

        storyBoard = (StoryBoardView) findViewById(R.id.choose_storyboard_view_trans);
        storyBoard.setTxtCountTipsVisible(View.GONE);
        storyBoard.setBtnExpandVisible(View.VISIBLE);
        storyBoard.setData(mediaDatabase.getClipArray());
        // Storyboard grid taps go to this activity's onItemClick and drag reorders to onClipMoved;
        // the adapter shows a highlight that starts on editorClipIndex.
        storyBoard.getSortClipGridView().setOnItemClickListener(this);
        storyBoard.setMoveListener(this);
        storyBoard.getSortClipAdapter().setShowSelection(true);
        storyBoard.getSortClipAdapter().setMarkerBackground(R.drawable.edit_clip_select_bg);
        storyBoard.getSortClipAdapter().setDeleteVisible(false);
        storyBoard.getSortClipAdapter().setSelectedPosition(editorClipIndex);
        transListView = (HorizontalListView) findViewById(R.id.hlv_trans);
        // The transition row is built from tab 1, the only tab createItemList fills, giving one
        // item per entry in transIconResIds.
        transAdapter = new SlidingFxAdapter(context, createItemList(tabDefault), true, 4);
        transListView.setAdapter(transAdapter);
        transListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int position, long id) {
                LogUtil.debug("fdfsll", "transListView.setOnItemClickListener     " + position);
                // Taps during a running preview are ignored, as are positions past the ten
                // transitions, which keeps the transitionTitles lookup in range.
                if (transPreviewing || position >= transIconResIds.length) {
                    return;
                }

                if (renderView != null) {
                    com.umeng.a.c.a(context, transitionTitles[position]);
                    // The first clip takes no transition: the play head jumps to the start of the
                    // clip after the one under it, the list highlight is refreshed, and choosing
                    // anything but position 0 shows a notice instead of applying it.
                    if (mediaDatabase.getCurrentClipIndex() == 0) {
                        renderView.setPlayTime(clipManager.getClipStartTime(clipManager.getClipIndex(renderView
                                .getPlayTime()) + 1));
                        updateTransSelection(-1);
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                renderView.setRotation(1);
                            }
                        }, 100);
                        if (position != 0) {
                            ToastHelper.showToast(R.string.firstclip_noSupport);
                        }
                        return;
                    }
                    // A second tap on the transition the current clip already has, after one was
                    // chosen here, replays it from the clip start instead of rewriting the entity.
                    if (!noTransChosen && currentClip != null && currentClip.fxTransEntityNew != null
                            && currentClip.fxTransEntityNew.index == position) {
                        // the chosen transition is already set: preview it
                        transPreviewing = true;
                        renderTime = renderView.getPlayTime();
                        // For a video clip the video is also sought to its trim start; for example
                        // a trim start of 1500 ms gives clipTrimStartSec 1.5 and a seek to 1500.
                        clipStartTime = clipManager.getClipStartTime(currentClip.index);
                        if (currentClip.mediaType == VideoEditData.VIDEO_TYPE) {
                            clipTrimStartSec = currentClip.getTrimStartTime() / 1000f;
                        } else {
                            clipTrimStartSec = 0f;
                        }

                        renderView.setPlayTime(clipStartTime);
                        renderView.seekVideo((int) (clipTrimStartSec * 1000));
                        if (renderView.getRotation() != -1) {
                            renderView.setRotation(-1);
                        }
                        renderView.play();
                        return;
                    }
                    // A new choice marks the list, then applyTransValues writes it to the current
                    // clip and posts message 10 to rebuild the preview.
                    noTransChosen = false;
                    transAdapter.setSelectedPosition(position);
                    applyTransValues(position, ValueSetMode.SET_ONE_SELECT_VALUES, false, true);
                }
            }
        });

        autoButton = (Button) findViewById(R.id.bt_autotr_editor_activity);
        autoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // Looks up the list position of the current clip's transition to label the dialog,
                // and stores its transition id as TR_CURRENT_VALUES, which the dialog's "apply to
                // all" path reads because it passes isUpdateNew as false.
                int mResultIndex = FxManager.getFxIndex(currentClip.fxTransEntityNew.transId);

                int labelResId = transLabelResIds[mResultIndex];

                mediaDatabase.setTR_CURRENT_VALUES(currentClip.fxTransEntityNew.transId);

                showAutoSelectDialog(AutoMode.TR_AUTO, new AutoClickListener(AutoMode.TR_AUTO), labelResId);
            }
        });
        // The handler is created last in initUI; PlayerHandler itself ignores messages until
        // changeGlViewSizeDynamic has built the renderer and clip manager.
        handler = new PlayerHandler();
        needsLayout = true;
    }

    private List<FilterItem> createItemList(int tabIndex) {
        int[] iconResIds = null;
        int[] labelResIds = null;
        // Only tab 1 fills the arrays; this class calls the method only with tabDefault, which is
        // 1.
        switch (tabIndex) {
            case 1:
                iconResIds = transIconResIds;
                labelResIds = transLabelResIds;
                break;
        }
        List<FilterItem> items = new ArrayList<FilterItem>();
        // Each item pairs an icon with its label text, resolved now, in the same order as the
        // parallel arrays.
        for (int i = 0; i < iconResIds.length; i++) {
            FilterItem item = new FilterItem();
            item.iconResId = iconResIds[i];
            item.name = getResources().getString(labelResIds[i]);
            items.add(item);
        }
        return items;
    }

    /**
     * Writes FxFilterEntity values to clips in one of four modes: the current clip only, an auto
     * order for all, one chosen value for all, or a reset to entry 0 for all; then records the
     * mode and, when isUpdateNew is false, posts message 9 carrying the current clip's transition
     * id.
     */
    public void applyFilterValues(int mResultIndex, ValueSetMode valueSetMode, boolean isUpdateNew, boolean isForceUpdate) {
        if (valueSetMode == ValueSetMode.SET_ONE_SELECT_VALUES) {
            FxFilterEntity filterEntity = new FxFilterEntity();
            filterEntity.index = mResultIndex;
            filterEntity.startTime = 0;
            filterEntity.endTime = 10000000000f;
            filterEntity.filterId = FxManager.getFxTypeId(mResultIndex);
            // With no current clip the project's current clip is used; if that is also null
            // nothing is written and no message is posted.
            if (currentClip == null) {
                currentClip = mediaDatabase.getCurrentClip();
                if (currentClip == null) {
                    return;
                }
            }
            // apply current filter to current clip
            currentClip.setFxFilter(filterEntity);
            mediaDatabase.setFX_CURRENT_VALUES(filterEntity.filterId);
        } else if (valueSetMode == ValueSetMode.SET_ALL_AUTO_VALUES) {
            // FxManager.buildAutoOrder gives one filter index per clip, read by clip position
            // below.
            int randomIndex[] = FxManager.buildAutoOrder(mediaDatabase.getClipArray().size(), AutoMode.FX_AUTO, isUpdateNew);
            for (int i = 0; i < mediaDatabase.getClipArray().size(); i++) {
                MediaClip clip = mediaDatabase.getClipArray().get(i);
                // only set effect value for all clips if user never interact with it
                if (isUpdateNew && !isForceUpdate && clip.fxFilterEntity != null && clip.fxFilterEntity.index > -1) {
                    continue;
                }
                LogUtil.debug("autoValues by FX", randomIndex[i] + "");
                FxFilterEntity fxEntity = new FxFilterEntity();
                fxEntity.index = randomIndex[i];
                // sumDurationBefore returns an int, so dividing by 1000 truncates: clips before
                // this one lasting 2000 and 3500 ms give 5500, so startTime 5.
                fxEntity.startTime = sumDurationBefore(i) / 1000;
                fxEntity.endTime = fxEntity.startTime + clip.duration / 1000;
                fxEntity.filterId = FxManager.getFxTypeId(randomIndex[i]);
                clip.setFxFilter(fxEntity);
                updateTransSelection(-1);
            }
        } else if (valueSetMode == ValueSetMode.SET_ALL_SELECT_VALUES) {
            FxFilterEntity filterEntity = new FxFilterEntity();
            // With isUpdateNew false the index comes from TR_CURRENT_VALUES and the filter id from
            // FX_CURRENT_VALUES; with true both come from mResultIndex.
            filterEntity.index = FxManager.getFxValueInt(isUpdateNew ? mResultIndex : mediaDatabase.getTR_CURRENT_VALUES(), 0);
            filterEntity.startTime = 0;
            filterEntity.endTime = 10000000000f;
            if (isUpdateNew) {
                filterEntity.filterId = mResultIndex;
            } else {
                filterEntity.filterId = mediaDatabase.getFX_CURRENT_VALUES();
            }

            // One entity object is assigned to every clip that is not skipped, so its fields are
            // shared by all of them.
            ArrayList<MediaClip> clips = mediaDatabase.getClipArray();
            if (clips != null) {
                for (int i = 0; i < clips.size(); i++) {
                    MediaClip clip = mediaDatabase.getClipArray().get(i);
                    // only set effect value for all clips if user never interact with it
                    if (isUpdateNew && !isForceUpdate && clip.fxFilterEntity != null && clip.fxFilterEntity.index > -1) {
                        continue;
                    }
                    clip.setFxFilter(filterEntity);
                }
            }
        } else if (valueSetMode == ValueSetMode.SET_ALL_NULL) {
            // Resets every clip to filter entry 0, clears FX_CURRENT_VALUES to -1 and moves the
            // transition list highlight back to position 0.
            FxFilterEntity filterEntity = new FxFilterEntity();

            filterEntity.index = 0;
            filterEntity.filterId = FxManager.getFxTypeId(0);
            filterEntity.startTime = 0;
            filterEntity.endTime = 10000000000f;
            for (int i = 0; i < mediaDatabase.getClipArray().size(); i++) {
                MediaClip clip = mediaDatabase.getClipArray().get(i);
                clip.setFxFilter(filterEntity);
            }

            mediaDatabase.setFX_CURRENT_VALUES(-1);
            transAdapter.setSelectedPosition(0);
        }

        mediaDatabase.setmFilterMode(mResultIndex);

        // The filter path rebuilds the preview through message 9, which posts message 8; an arg1
        // above 0, meaning the current clip has a transition id above 0, also queues
        // setRotation(1) after it.
        if (!isUpdateNew) {
            Message msg = new Message();
            int index = currentClip.fxTransEntityNew.transId;
            msg.arg1 = index;
            msg.what = 9;
            handler.sendMessage(msg);
        }
    }

    /**
     * Writes FxTransEntityNew values in one of four modes: the current clip only, an auto order
     * for all, one chosen transition for all, or entry 0 for all; it records mResultIndex as
     * transPosition and, when isUpdateNew is false, saves the preview return point and posts
     * message 10.
     */
    private void applyTransValues(int mResultIndex, ValueSetMode valueSetMode, boolean isUpdateNew, boolean isForceUpdate) {

        // With fewer than two clips no transition can sit between clips, so nothing is written, no
        // flag changes and no message is posted.
        if (mediaDatabase.getClipArray().size() < 2) {
            return;
        }

        // Only the single-clip mode turns this back on; message 6 reads it to decide whether to
        // show the play button when an image clip is picked.
        showPreviewButton = false;

        if (valueSetMode == ValueSetMode.SET_ALL_AUTO_VALUES) {
            transPreviewing = false;
            ArrayList<MediaClip> dragGridViewItems = mediaDatabase.getClipArray();

            // One auto-chosen list position per clip; each is turned into a transition id through
            // FxManager.getFxIdFromIndex.
            int randomIndex[] = FxManager.buildAutoOrder(mediaDatabase.getClipArray().size(), AutoMode.TR_AUTO, isUpdateNew);
            for (int i = 0; i < dragGridViewItems.size(); i++) {
                MediaClip clip = dragGridViewItems.get(i);
                // only set effect value for all clips if user never interact with it
                if (isUpdateNew && !isForceUpdate && clip.fxTransEntityNew != null && clip.fxTransEntityNew.index > -1) {
                    continue;
                }
                FxTransEntityNew fxTransEntity = new FxTransEntityNew();
                fxTransEntity.index = randomIndex[i];
                fxTransEntity.transId = FxManager.getFxIdFromIndex(randomIndex[i]);
                clip.fxTransEntityNew = fxTransEntity;
            }

        } else if (valueSetMode == ValueSetMode.SET_ALL_SELECT_VALUES) {
            transPreviewing = false;
            ArrayList<MediaClip> clipArrayList = mediaDatabase.getClipArray();

            // With isUpdateNew false the transition id comes from TR_CURRENT_VALUES, which the
            // auto button stored from the current clip, and its list position is found through
            // FxManager.getFxIndex.
            int toVal = FxManager.getFxIndex(isUpdateNew ? mResultIndex : mediaDatabase.getTR_CURRENT_VALUES());

            // A single entity object is handed to every clip in the loop, so all of those clips
            // share it.
            FxTransEntityNew fxTransEntity = new FxTransEntityNew();
            fxTransEntity.index = toVal;
            if (isUpdateNew) {
                fxTransEntity.transId = mResultIndex;
            } else {
                fxTransEntity.transId = mediaDatabase.getTR_CURRENT_VALUES();
            }
            // apply this effect to every other clip
            for (int i = 0; i < clipArrayList.size(); i++) {
                MediaClip clip = clipArrayList.get(i);

                // only set effect value for all clips if user never interact with it
                if (isUpdateNew && !isForceUpdate && clip.fxTransEntityNew != null && clip.fxTransEntityNew.index > -1) {
                    continue;
                }

                clip.fxTransEntityNew = fxTransEntity;
            }
        } else if (valueSetMode == ValueSetMode.SET_ONE_SELECT_VALUES) {
            // The single-clip mode turns on transPreviewing, so message 8 replays the new
            // transition from the clip start and message 3 stops it one second in.
            transPreviewing = true;
            showPreviewButton = true;
            FxTransEntityNew fxTransEntity = new FxTransEntityNew();
            // index is first set to the transition id and then overwritten below, so the entity
            // ends with index as the list position and transId as the id from FxManager.
            int trIndex = FxManager.getFxIdFromIndex(mResultIndex);
            fxTransEntity.index = trIndex;
            fxTransEntity.transId = trIndex;
            fxTransEntity.index = mResultIndex;

            fxTransEntity.effectPath = null;
            if (FileUtil.isFileExist(fxTransEntity.effectPath)) {
                fxTransEntity.effectMode = 1;
            } else {
                fxTransEntity.effectMode = 0;
                fxTransEntity.effectPath = null;
            }

            if (currentClip == null) {
                currentClip = mediaDatabase.getCurrentClip();
                if (currentClip == null) {
                    return;
                }
            }
            // apply current transition to current clip
            mediaDatabase.setTR_CURRENT_VALUES(trIndex);
            currentClip.fxTransEntityNew = fxTransEntity;

        } else if (valueSetMode == ValueSetMode.SET_ALL_NULL) {
            // One shared entity with list position 0 and its id goes to every clip, and
            // TR_CURRENT_VALUES is set to that id.
            FxTransEntityNew fxTransEntity = new FxTransEntityNew();

            int trIndex = FxManager.getFxIdFromIndex(0);
            fxTransEntity.index = 0;
            fxTransEntity.transId = trIndex;

            ArrayList<MediaClip> clipArrayList = mediaDatabase.getClipArray();
            for (int i = 0; i < clipArrayList.size(); i++) {
                MediaClip clip = clipArrayList.get(i);
                clip.fxTransEntityNew = fxTransEntity;
            }

            mediaDatabase.setTR_CURRENT_VALUES(trIndex);

            transPreviewing = false;
        }
        // Calls from the dialog pass -1, so transPosition is -1 after any all-clips mode started
        // there.
        mediaDatabase.transPosition = mResultIndex;


        // Saves the play head, the start of the clip under it and, for a video clip, its trim
        // start in seconds, then posts message 10, which re-adds camera clip audio and reloads the
        // preview through message 8.
        if (!isUpdateNew) {
            renderTime = renderView.getPlayTime();
            clipStartTime = clipManager.getClipStartTime(clipManager
                    .getClipIndex(renderTime));
            if (currentClip.mediaType == VideoEditData.VIDEO_TYPE) {
                clipTrimStartSec = currentClip.getTrimStartTime() / 1000f;
            } else {
                clipTrimStartSec = 0f;
            }
            Message msg = new Message();
            msg.what = 10;
            handler.sendMessage(msg);
        }
    }

    /**
     * Sums the durations of the clips before index, in the clip's duration units; with durations
     * 2000, 3000 and 4000, index 2 gives 5000 and index 0 gives 0.
     */
    private int sumDurationBefore(int index) {
        int sum = 0;
        if (index == 0) {
            return sum;
        } else {
            for (int i = 0; i < index; i++) {
                sum += mediaDatabase.getClip(i).duration;
            }
            return sum;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> adapter, View view, int position, long id) {
        // Only taps on the storyboard grid, id clipgridview, are handled here; the transition row
        // has its own listener.
        switch (adapter.getId()) {
            case R.id.clipgridview:
                // Picking a clip while playing only shows a notice, so the selection cannot change
                // under a running playback.
                if (renderView != null && renderView.isPlaying()) {
                    ToastHelper.showToast(R.string.voice_info1, Toast.LENGTH_SHORT);
                    return;
                }
                currentClip = storyBoard.getSortClipAdapter().getClip(position);
                if (currentClip != null) {
                    // editorClipIndex follows the pick, and message 6 with arg1 0 marks a user
                    // pick, which moves the play head to the clip start and resets the video path
                    // for a new video clip.
                    this.editorClipIndex = position;

                    storyBoard.getSortClipAdapter().setSelectedPosition(position);
                    Message msg = new Message();
                    msg.what = 6;
                    msg.obj = position;
                    msg.arg1 = 0;
                    handler.sendMessage(msg);

                    // If RenderView reports a seek still in progress, pendingSeek is set so
                    // message 39 can apply the seek afterwards.
                    if (RenderView.seeking) {
                        pendingSeek = true;
                    }
                    if (!renderView.isPlaying()) {
                        previewButton.setVisibility(View.VISIBLE);
                    }
                }
                break;
        }
    }

    @Override
    public void onClipSelected(MediaClip clip) {
    }

    @Override
    public void onClipMoved(int oldPos, int newPos) {
        LogUtil.debug("11111", "1111111111fromPosition  " + oldPos + " toPosition  " + newPos);

        // The project reindexes its clips after a reorder before message 17 adds camera clip audio
        // and reloads the preview through message 8.
        if (mediaDatabase != null) {
            mediaDatabase.updateIndex();
        }
        Message msg = new Message();
        Bundle b = new Bundle();
        msg.what = 17;
        b.putInt("fromPosition", oldPos);
        b.putInt("toPosition", newPos);
        msg.setData(b);
        handler.sendMessage(msg);
    }

    @Override
    protected void onPause() {
        super.onPause();
        com.umeng.a.c.a(this);
        // Remembers whether playback was running so onResume can restart it; pausing here pauses
        // the player, the video and both sound services but leaves them bound.
        if (renderView != null && renderView.isPlaying()) {
            wasPlayingOnPause = true;
            renderView.pausePlayer();
            renderView.pauseVideo();
            stopServices();
        } else {
            wasPlayingOnPause = false;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        com.umeng.a.c.b(this);
        // Playback restarts 800 ms after resume rather than at once, together with the sound
        // services, and the play button is hidden.
        if (wasPlayingOnPause) {
            wasPlayingOnPause = false;
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    renderView.play();
                    bindServices();
                    previewButton.setVisibility(View.GONE);
                }
            }, 800);
        }

        if (renderView != null) {
            renderView.setBackgroundPlaying(true);
        }
    }

    /**
     * Seeks both bound sound services to the render play time in ms, passing whether playback
     * runs; then what 0 binds or resumes them, 1 pauses them, and any other value such as -1 only
     * seeks.
     */
    private synchronized void updateServices(int what) {
        if (audioClipService != null)
            audioClipService.seekTo((int) (renderView.getPlayTime() * 1000), renderView.isPlaying());
        if (voiceClipService != null)
            voiceClipService.seekTo((int) (renderView.getPlayTime() * 1000), renderView.isPlaying());

        switch (what) {
            case 0:
                bindServices();
                break;
            case 1:
                stopServices();
                break;
        }
    }

    /**
     * Falls back to clip 0 when the index gives no clip; with pause false the sound services are
     * also sought to the current play time.
     */
    public void selectClip(int index, boolean pause) {
        mediaDatabase.setCurrentClip(index);
        currentClip = mediaDatabase.getCurrentClip();
        if (currentClip == null) {
            mediaDatabase.setCurrentClip(0);
            currentClip = mediaDatabase.getCurrentClip();
        }
        if (!pause) {
            updateServices(-1);
        }
        mediaDatabase.isExecution = true;
    }

    /**
     * Pauses the player, the video and the sound services, shows the play button and ends any
     * running transition preview.
     */
    private void stopPreview() {
        renderView.pausePlayer();
        renderView.pauseVideo();
        stopServices();
        previewButton.setVisibility(View.VISIBLE);
        if (transPreviewing) {
            transPreviewing = false;
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        LogUtil.info(logTag, "ConfigTransActivity stopped");
        // The shared render thread is released only when FxConfig.useRenderThread is set and the
        // RenderView has a view.
        if (renderView != null) {
            renderView.setBackgroundPlaying(false);
            if (true == FxConfig.useRenderThread) {
                if (renderView.getView() != null) {
                    HLRenderThread.release();
                }
            }
        }
    }

    /**
     * The first call binds the service, and audioConnection starts playback once it connects;
     * later calls on a bound service just resume it.
     */
    private synchronized void playAudioService() {
        if (audioClipService != null) {
            audioClipService.play();
        } else {
            bindService(new Intent(this, AudioClipService.class), audioConnection, BIND_AUTO_CREATE);
        }
    }

    private synchronized void playVoiceService() {
        if (voiceClipService != null) {
            voiceClipService.play();
        } else {
            bindService(new Intent(this, VoiceClipService.class), voiceConnection, BIND_AUTO_CREATE);
        }
    }

    private ServiceConnection audioConnection = new ServiceConnection() {
        @Override
        public void onServiceDisconnected(ComponentName name) {
            audioClipService = null;
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // On connect the service gets the project's f_music volume on both channels and its
            // sound list, then starts playing at once.
            audioClipService = ((AudioClipService.AudioBinder) service).getService();
            if (audioClipService != null) {

                audioClipService.setVolume(mediaDatabase.f_music, mediaDatabase.f_music);
                audioClipService.setSoundList(mediaDatabase.getSoundList());

                audioClipService.play();
            }
        }
    };

    private ServiceConnection voiceConnection = new ServiceConnection() {
        @Override
        public void onServiceDisconnected(ComponentName name) {
            voiceClipService = null;
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // Same setup as the audio connection but with the project's voice list.
            voiceClipService = ((VoiceClipService.LocalBinder) service).getService();
            if (voiceClipService != null) {
                voiceClipService.setVolume(mediaDatabase.f_music, mediaDatabase.f_music);
                voiceClipService.setVoiceList(mediaDatabase.getVoiceList());

                voiceClipService.play();
            }
        }
    };

    private synchronized void releaseAudioService() {
        if (audioClipService != null) {
            try {
                audioClipService.stop();
                // The field is cleared before unbinding so other methods stop using the service;
                // any exception from stop or unbind is printed and the method returns.
                audioClipService = null;
                unbindService(audioConnection);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    private synchronized void releaseVoiceService() {
        if (voiceClipService != null) {
            try {
                voiceClipService.stop();
                voiceClipService = null;
                unbindService(voiceConnection);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    private synchronized void bindServices() {
        playAudioService();
        playVoiceService();
    }

    private synchronized void unbindServices() {
        releaseAudioService();
        releaseVoiceService();
    }

    /**
     * Only pauses the services; they stay bound until releaseAudioService and releaseVoiceService
     * run from finishEditing or onDestroy.
     */
    private synchronized void stopServices() {
        if (audioClipService != null) {
            audioClipService.pause();
        }
        if (voiceClipService != null) {
            voiceClipService.pause();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Back first closes a floating view if one is showing; only a second back leaves the
            // screen, discarding the edits.
            if (FloatViewHelper.isFloatViewShowing()) {
                FloatViewHelper.removeFloatView();
            } else {
                finishEditing(false);
            }
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    private void finishEditing(boolean next) {
        // Leaving without saving puts back the copy of the clips taken in getIntentData, so
        // transitions set here are lost.
        if (!next) {
            mediaDatabase.setClipArray(allClips);
        }

        // The prepend and append clips removed in getIntentData are added back at the front and
        // the end, after any restore, so they frame whichever list is returned.
        if (prependClip != null) {
            mediaDatabase.getClipArray().add(0, prependClip);
        }

        if (appendClip != null) {
            mediaDatabase.getClipArray().add(mediaDatabase.getClipArray().size(), appendClip);
        }

        // Only the saving path adds camera clip audio to the project before it is returned.
        if (next) {
            mediaDatabase.addCameraClipAudio();
        }
        if (renderView != null) {
            renderView.stopVideo();
            renderView.releaseBackgroundView();
        }
        // The renderer is stopped and detached and the sound services unbound before the project
        // goes back to the caller under result code 11.
        glContainer.removeAllViews();
        unbindServices();
        Intent intent = new Intent(this, EditAc.class);
        intent.putExtra("serializableImgData", mediaDatabase);
        setResult(11, intent);
        finish();
    }

    @Override
    public void onDestroy() {
        unbindServices();
        super.onDestroy();
    }

    private class PreviewClickListener implements android.view.View.OnClickListener {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.conf_preview_container:
                    // Tapping the preview while playing pauses everything and disables both
                    // controls for delay_response_time ms, so quick repeated taps cannot toggle
                    // playback twice.
                    if (renderView.isPlaying()) {
                        previewButton.setVisibility(View.VISIBLE);
                        previewButton.setEnabled(false);
                        previewContainer.setEnabled(false);
                        renderView.pauseVideo();
                        renderView.pausePlayer();
                        stopServices();
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                previewButton.setEnabled(true);
                                previewContainer.setEnabled(true);
                            }
                        }, getResources().getInteger(R.integer.delay_response_time));
                    }
                    break;
                case R.id.conf_btn_preview:
                    // The play button starts the player, the video and the sound services, and is
                    // hidden until a pause or the end of playback shows it again.
                    if (!renderView.isPlaying()) {
                        previewButton.setVisibility(View.GONE);
                        previewButton.setEnabled(false);
                        previewContainer.setEnabled(false);


                        renderView.play();
                        renderView.resumeVideo();
                        bindServices();
                        if (renderView.getRotation() != -1) {
                            renderView.setRotation(-1);
                        }
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                previewButton.setEnabled(true);
                                previewContainer.setEnabled(true);
                            }
                        }, getResources().getInteger(R.integer.delay_response_time));
                    }
                    break;
                case R.id.rl_back:
                    finishEditing(false);
                    break;
                case R.id.rl_next:
                    finishEditing(true);
                    break;
            }
        }
    }

    private class PlayerHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            // Every message is ignored until changeGlViewSizeDynamic has created both the
            // RenderView and the ClipManager.
            if (renderView == null || clipManager == null) {
                return;
            }
            switch (msg.what) {
                case 3: // play time updated
                    Bundle b = msg.getData();
                    playTime = b.getFloat("cur_time");
                    totalTime = b.getFloat("total_time");
                    if (renderView != null) {
                        // The sound services are moved to the render play time in ms on every time
                        // report, so audio follows the video.
                        curTimeMs = (int) (renderView.getPlayTime() * 1000);
                        if (audioClipService != null) {
                            audioClipService.updatePosition(curTimeMs);
                        }
                        if (voiceClipService != null) {
                            voiceClipService.updatePosition(curTimeMs);
                        }
                        // During a transition preview no clip-change handling runs; the report is
                        // only checked for the end of the preview.
                        if (transPreviewing) {
                            if (renderView.isPlaying()) {
                                // stop the transition preview one second after the clip start
                                if (playTime * 1000 >= clipStartTime * 1000 + 1000) {
                                    renderView.pausePlayer();
                                    stopServices();
                                    // The play head goes back to where it was before the preview;
                                    // for a video clip the video is sought to its trim start plus
                                    // the distance into the clip, for example trim 1.5 s,
                                    // renderTime 6.2 s and clip start 4.0 s give 1500 + 2200 =
                                    // 3700 ms.
                                    renderView.setPlayTime(renderTime);
                                    if (renderView.getRotation() != 1) {
                                        renderView.setRotation(1);
                                    }
                                    if (currentClip.mediaType == VideoEditData.VIDEO_TYPE) {
                                        renderView
                                                .seekVideo((int) ((clipTrimStartSec * 1000) + (renderTime - clipStartTime) * 1000));
                                        LogUtil.info("handlers", "ooooooooooooooo"
                                                + ((clipTrimStartSec * 1000) + (renderTime - clipStartTime) * 1000)
                                                + String.format(
                                                "clipIndexStartTrimTime=%f ,clipRenderTime=%f ,clipIndexStartTime=%f",
                                                clipTrimStartSec, renderTime, clipStartTime)

                                        );
                                    }
                                    // The preview flag is cleared 200 ms later, and
                                    // setRotation(-1) is applied only when the restored play head
                                    // is at least one second past the clip start and the clip is a
                                    // video.
                                    handler.postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            transPreviewing = false;
                                            if (renderTime >= clipStartTime + 1.0f) {
                                                if (currentClip.mediaType == VideoEditData.VIDEO_TYPE) {
                                                    renderView.setRotation(-1);
                                                }
                                            }
                                        }
                                    }, 200);
                                }
                            }
                            break;
                        }

                        // Outside a preview, the clip under the play time is compared with
                        // lastClipIndex to spot when playback crosses into another clip.
                        clipIndex = clipManager.getClipIndex(playTime);
                        clipManager.setUpdating(false);
                        if (lastClipIndex != clipIndex) {
                            LogUtil.info("ClearVideoPath",
                                    "EditAc.EditAcStatesEntity.FX_STATE_PLAY_UPDATE_CURRENT_TIME"
                                            + " cur_clip_index:"
                                            + lastClipIndex
                                            + "index:"
                                            + String.valueOf(clipIndex) + "fx_play_cur_time:"
                                            + playTime);

                            storyBoard.getSortClipAdapter().setSelectedPosition(clipIndex);
                            // The first clip seen after a reset (lastClipIndex -1) is selected
                            // with service seeking; later changes skip it since the services
                            // already play along.
                            if (-1 == lastClipIndex) {
                                selectClip(clipIndex, false);
                            } else {
                                selectClip(clipIndex, true);
                            }
                            if (renderView.getRotation() != -1) {
                                renderView.setRotation(-1);
                            }
                            updateTransSelection(-1);

                            ArrayList<ClipInfo> clips = clipManager.getMediaDatabase().getClipList();
                            // Both indexes are bounds-checked against the clip list before use;
                            // going from a video clip to an image clip stops the video and resets
                            // its path.
                            if (-1 < lastClipIndex && clips != null && (clips.size() - 1) >= lastClipIndex
                                    && -1 < clipIndex && (clips.size() - 1) >= clipIndex) {
                                ClipInfo clipCur = clips.get(lastClipIndex);
                                ClipInfo clipNext = clips.get(clipIndex);
                                if (clipCur.type == ClipType.Video && clipNext.type == ClipType.Image) {
                                    renderView.stopVideo();
                                    renderView.resetVideoPath();
                                } else if (clipCur.type == ClipType.Image && clipNext.type == ClipType.Video) {
                                }
                            }
                            lastClipIndex = clipIndex;
                        }

                        LogUtil.info("handler", "index:" + String.valueOf(clipIndex));
                    }
                    break;
                case 4: // total time
                    totalTime = (Float) msg.obj;
                    break;

                case 5: { // drag progress
                    Bundle dragData = msg.getData();
                    renderView.setRotation(-1);
                    playTime = (Float) msg.obj;
                    // A drop point within the first fiftieth of the timeline snaps to 0: for 60000
                    // ms total, 1000 ms gives mag 60 and jumps to 0, while 2000 ms gives mag 30
                    // and stays.
                    int totalMs = (int) (totalTime * 1000);
                    int curMs = (int) (playTime * 1000);
                    LogUtil.info("Seek", "mag: curTime==0");
                    if (curMs != 0) {
                        int mag = totalMs / curMs;
                        LogUtil.info("Seek", "mag:" + mag);
                        if (mag >= 50) {
                            playTime = 0;
                        }
                    } else {
                        LogUtil.info("Seek", "mag: curTime==0");
                    }
                    float lastPlayTime = renderView.getPlayTime();
                    renderView.setPlayTime(playTime);
                    updateServices(-1);
                    LogUtil.info("EditAc", "last_play_time:" + lastPlayTime + ",fx_play_cur_time:" + playTime);
                    // While the drag state is "move" only the play time and services move; the
                    // clip switching and video seek below run when the state is anything else.
                    if (!dragData.getString("state").equals("move")) {
                        clipIndex = clipManager.getClipIndex(playTime);
                        updateTransSelection(clipIndex);
                        ArrayList<ClipInfo> dragClips = clipManager.getMediaDatabase().getClipList();
                        if (dragClips != null) {
                            // lastClipIndex is recomputed from the play head when it is still -1,
                            // and both indexes are checked against the list size before reading
                            // clips.
                            if (lastClipIndex < 0) {
                                lastClipIndex = clipManager.getClipIndex(renderView.getPlayTime());
                            }
                            int size = dragClips.size();
                            if (lastClipIndex < size && clipIndex < size) {
                                ClipInfo clipCur = dragClips.get(lastClipIndex);
                                ClipInfo clipNext = dragClips.get(clipIndex);
                                if (dragData.getInt("state") == 2) {
                                    renderView.setSeekMoving(true);
                                } else {
                                    handler.postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            renderView.setSeekMoving(false);
                                        }
                                    }, 200);
                                }
                                LogUtil.info("EditAc", "cur_clip_index:" + lastClipIndex + ",index:"
                                        + String.valueOf(clipIndex) + "clipCur.type=" + clipCur.type.toString());
                                // Crossing from a video clip to an image clip stops the video;
                                // staying on a video clip seeks within it.
                                if (lastClipIndex != clipIndex && clipCur.type == ClipType.Video
                                        && clipNext.type == ClipType.Image) {
                                    renderView.stopVideo();
                                } else if (lastClipIndex == clipIndex && clipCur.type == ClipType.Video) {
                                    float trimStartTime = clipCur.trimStartTime;
                                    // Maps timeline time to a position in the source video: play
                                    // time 12.0 s, clip start 10.0 s and trim start 3.0 s give 5.0
                                    // s, sought as 5000 ms.
                                    float seekTime = playTime - clipCur.gVideoClipStartTime + trimStartTime;
                                    LogUtil.info("Seek", "seek FX_STATE_PLAY_DRAG_PROGRESS seekTime=" + seekTime);
                                    renderView.seekVideo((int) (seekTime * 1000));
                                }
                                // On a clip change the static video is stopped; a new video clip
                                // has its path reset only when the drag state is "up", with
                                // needSeekVideo set so message 25 seeks it, and an image clip
                                // holds instead.
                                if (lastClipIndex != clipIndex) {
                                    LogUtil.info("ClearVideoPath", "FX_STATE_PLAY_DRAG_PROGRESS cur_clip_index:"
                                            + lastClipIndex + " index" + String.valueOf(clipIndex));
                                    MediaPin.stopVideoStatic();
                                    if (clipNext.type == ClipType.Video) {
                                        if (dragData.getString("state").equals("up")) {
                                            needSeekVideo = true;
                                            LogUtil.info("ClearVideoPath",
                                                    "FX_STATE_PLAY_DRAG_PROGRESS MyView.resetVideoFilePath");
                                            renderView.resetVideoPath();
                                        }
                                    } else {
                                        renderView.setPendingHold();
                                    }
                                    lastClipIndex = clipIndex;
                                    storyBoard.getSortClipAdapter().setSelectedPosition(clipIndex);
                                    selectClip(clipIndex, true);
                                }
                                LogUtil.info("handler", "index:" + String.valueOf(clipIndex));
                            }
                        }
                    }
                    break;
                }

                case 0: // play complete
                    // At the end of playback everything returns to clip 0 at time 0, including
                    // both sound services, and lastClipIndex goes back to -1.
                    stopPreview();
                    playTime = 0;
                    lastClipIndex = -1;
                    storyBoard.getSortClipAdapter().setSelectedPosition(0);
                    selectClip(0, true);
                    if (audioClipService != null) {
                        audioClipService.seekTo(0, false);
                    }
                    if (voiceClipService != null) {
                        voiceClipService.seekTo(0, false);
                    }
                    renderView.resetPlayState();
                    break;

                case 8: // reset media base
                    // The ClipManager takes the edited project and refreshes from 0, which is how
                    // any entity change reaches the preview.
                    clipManager.setMediaDatabase(mediaDatabase);
                    clipManager.refresh(true, 0);
                    renderView.setRotation(-1);
                    // A transition set through the single-clip mode is replayed from the clip
                    // start, with the video at its trim start.
                    if (transPreviewing) {
                        renderView.setPlayTime(clipStartTime);
                        renderView.seekVideo((int) (clipTrimStartSec * 1000));
                        renderView.play();
                    }
                    // 200 ms later message 6 with arg1 1 reselects the clip under playTime without
                    // moving the play head, since the refresh can change clip boundaries.
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            Message msg = new Message();
                            msg.what = 6;
                            msg.obj = Integer.valueOf(clipManager
                                    .getClipIndex(playTime)).intValue();
                            msg.arg1 = 1;
                            handler.sendMessage(msg);
                        }
                    }, 200);
                    break;

                case 9: { // filter effect set
                    LogUtil.info("FX_STATE_PLAY_RESET_MEDIABASE", "FX_STATE_PLAY_SET_FILTER_EFFECT");
                    // Message 8 is posted before the optional rotation runnable, so the reload is
                    // queued ahead of it.
                    handler.sendEmptyMessage(8);
                    if (msg.arg1 > 0) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                renderView.setRotation(1);
                            }
                        });
                    }
                    break;
                }

                case 10: { // transition effect set
                    // Camera clip audio is added to the project before message 8 reloads it.
                    mediaDatabase.addCameraClipAudio();
                    Message msgTrans = new Message();
                    LogUtil.info("FX_STATE_PLAY_RESET_MEDIABASE", "FX_STATE_PLAY_SET_TRANS_EFFECT");
                    msgTrans.what = 8;
                    handler.sendMessage(msgTrans);
                    break;
                }

                case 6: // clip clicked
                    // arg1 0 is a user pick from onItemClick; arg1 1 is the reselect posted after
                    // message 8.
                    int auto = msg.arg1;
                    clipIndex = (Integer) msg.obj;
                    ArrayList<ClipInfo> clips = clipManager.getMediaDatabase().getClipList();
                    if (clips != null && clips.size() > 0) {

                        // An index past the end wraps to 0; with three clips, index 3 becomes clip
                        // 0.
                        if (clipIndex >= clips.size()) {
                            clipIndex = 0;
                        }
                        LogUtil.info("ClearVideoPath",
                                "FX_STATE_PLAY_CLICK_CLIPS cur_clip_index:"
                                        + lastClipIndex + " index:" + String.valueOf(clipIndex) + " auto:" + auto);

                        // reset is true when the same clip is picked again, in which case a video
                        // clip keeps its loaded path.
                        boolean reset = lastClipIndex == clipIndex;
                        lastClipIndex = clipIndex;
                        ClipInfo clipCur = clips.get(lastClipIndex);
                        if (auto == 0) {
                            renderView.setRotation(1);
                        }
                        if (clipCur.type == ClipType.Video) {
                            // A user pick on a video clip moves playTime to the clip start and
                            // sets needSeekVideo, so the video is sought here and again when
                            // message 25 arrives.
                            if (auto == 0) {
                                needSeekVideo = true;
                                playTime = clipCur.gVideoClipStartTime;
                                LogUtil.info("ClearVideoPath",
                                        "FX_STATE_PLAY_CLICK_CLIPS MyView.resetVideoFilePath");
                                if (!reset) {
                                    renderView.resetVideoPath();
                                }
                            }
                            float seek_pos_s = 0;
                            if (clipCur.trimStartTime == 0) {
                                // An untrimmed clip is sought to the time into the clip, in ms,
                                // like the trimmed case below with a trim of 0.
                                seek_pos_s = playTime - clipCur.gVideoClipStartTime;
                                renderView.seekVideo((int) (seek_pos_s * 1000));
                            } else {
                                // Seeks into the source video: play time 12.0 s, clip start 10.0 s
                                // and trim start 1.5 s give 3.5 s, sent as 3500 ms; with no trim
                                // the trim term is simply left out.
                                seek_pos_s = playTime - clipCur.gVideoClipStartTime + clipCur.trimStartTime;
                                renderView.seekVideo((int) (seek_pos_s * 1000));
                            }

                        } else {
                            // An image clip stops the video and holds the frame; only a user pick
                            // also resets the video path.
                            renderView.stopVideo();
                            if (auto == 0) {
                                renderView.resetVideoPath();
                            }
                            renderView.setPendingHold();
                            if (showPreviewButton) {
                                previewButton.setVisibility(View.VISIBLE);
                            }
                        }
                        storyBoard.getSortClipAdapter().setSelectedPosition(clipIndex);
                        // Only a user pick moves the play head to the clip start; the reselect
                        // keeps the current time and selects the clip without seeking the
                        // services.
                        if (auto == 0) {
                            renderView.setPlayTime(clipManager.getClipStartTime(clipIndex));
                        }
                        playTime = renderView.getPlayTime();
                        selectClip(clipIndex, auto == 1);
                        clipManager.setClipSelected(true);
                        if (auto == 0) {
                            updateTransSelection(-1);
                        }
                    }
                    break;
                case 26: // video seek complete
                    // A missing or out-of-range lastClipIndex is recomputed from the play head
                    // before the clip list is read.
                    if (-1 >= lastClipIndex) {
                        lastClipIndex = clipManager.getClipIndex(renderView.getPlayTime());
                    }
                    int seek_complete = msg.getData().getInt("cur_time_seek_complete");
                    ArrayList<ClipInfo> clips_seek_complete = clipManager.getMediaDatabase().getClipList();
                    float clipIndexStartTrimTime2 = 0;
                    float new_time_float = 0;
                    if (clips_seek_complete != null) {
                        if (lastClipIndex >= clips_seek_complete.size()) {
                            lastClipIndex = clipManager.getClipIndex(renderView.getPlayTime());
                        }
                        ClipInfo clipCur = clips_seek_complete.get(lastClipIndex);
                        clipIndexStartTrimTime2 = clipCur.trimStartTime;
                        // Converts the reported video position back to timeline time: 4500 ms with
                        // trim start 1.5 s gives 3.0 s into the clip, plus a clip start of 10.0 s
                        // gives 13.0 s, which is written to the log.
                        new_time_float = seek_complete / 1000f - clipIndexStartTrimTime2;
                        new_time_float = clipManager.getClipStartTime(lastClipIndex)
                                + new_time_float;

                        LogUtil.info("Seek", "seek"
                                + " FX_STATE_PLAY_VIDEO_SEEK_COMPLETE" +
                                " seek_complete=" + seek_complete +
                                " trimStartTime=" + clipIndexStartTrimTime2 +
                                " new_time_float=" + new_time_float);
                    }
                    break;
                case 7:
                    Bundle data = msg.getData();
                    // Updates one clip by position and then rebuilds the ClipManager through
                    // changeGlViewSizeDynamic, which posts message 8.
                    clipIndex = data.getInt("position");
                    data.getString("path");
                    clipManager.updateClip(clipIndex, true);
                    changeGlViewSizeDynamic();
                    break;
                case 17: // old clip inserted
                    // Handles the reorder posted by onClipMoved the same way as message 10: camera
                    // clip audio is added, then message 8 reloads.
                    mediaDatabase.addCameraClipAudio();

                    Message msgSeek = new Message();
                    LogUtil.info("FX_STATE_PLAY_RESET_MEDIABASE", "FX_STATE_PLAY_INSERT_OLD_CLIP");
                    msgSeek.what = 8;
                    handler.sendMessage(msgSeek);
                    break;
                case 25: // video prepared
                    boolean prepared_on_drag_progress = msg.getData().getBoolean("state");
                    // A prepare at the same playTime as the last one, with no pending seek and not
                    // from a drag, is skipped so one position is not sought twice.
                    if (!needSeekVideo
                            && lastPreparedTime == playTime
                            && !prepared_on_drag_progress) {
                        LogUtil.info("Seek", "prepared:" + " break;"
                                + " fx_play_cur_time:" + playTime);
                        break;
                    }
                    lastPreparedTime = playTime;
                    int tmp_cur_clip_index = clipManager.getClipIndex(renderView.getPlayTime());
                    ArrayList<ClipInfo> cur_complete_clips = clipManager.getMediaDatabase().getClipList();
                    LogUtil.info("ClearVideoPath", "EditAcStatesEntity.FX_STATE_PLAY_VIDEO_PREPARED tmp_cur_clip_index:"
                            + tmp_cur_clip_index);
                    if (cur_complete_clips != null) {
                        ClipInfo clipCur1 = cur_complete_clips.get(tmp_cur_clip_index);
                        if (clipCur1.type != ClipType.Image) {
                            final float local_time = (playTime - clipCur1.gVideoClipStartTime +
                                    clipCur1.trimStartTime);
                            LogUtil.info("Seek", "prepared:"
                                    + " fx_play_cur_time:" + playTime
                                    + " clipCur1.gVideoClipStartTime:" + clipCur1.gVideoClipStartTime
                                    + " clipCur1.trimStartTime:" + clipCur1.trimStartTime
                            );
                            LogUtil.info("Seek", "prepared:"
                                    + " local_time:" + local_time
                                    + " needSeekVideo:" + needSeekVideo
                            );
                            // A seek is queued only when the clip is trimmed or a seek is pending,
                            // and then only past 0.1 s in unless pending; for example play time
                            // 10.05 s at clip start 10.0 s with no trim just resumes, and the seek
                            // adds 10 ms.
                            if (clipCur1.trimStartTime > 0 || needSeekVideo) {
                                if (local_time > 0.1 || needSeekVideo) {
                                    handler.postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            LogUtil.info("Seek", "seekVideo" +
                                                    " EditAc.EditAcStatesEntity.FX_STATE_PLAY_VIDEO_PREPARED 2: ~");

                                            if (renderView != null) {
                                                renderView
                                                        .seekVideo((int) (local_time * 1000) + 10);
                                            }
                                        }
                                    }, 0);
                                }
                                needSeekVideo = false;
                            }
                            // Every non-image clip is resumed after any queued seek, since both
                            // runnables go through the same handler in order.
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {

                                    if (renderView != null) {
                                        renderView.resumeVideo();
                                    }
                                }
                            }, 0);
                        }
                    }
                    break;
                case 39: // apply a seek that was pending while a clip was clicked
                    if (pendingSeek) {
                        int pendingSeekTime = msg.arg1;
                        float pendingSeekTimeF = 0F;
                        // A non-negative arg1 is a time in ms, for example 2500 gives 2.5 s; a
                        // negative one seeks to the start of lastClipIndex.
                        if (pendingSeekTime >= 0) {
                            pendingSeekTimeF = (float) pendingSeekTime / 1000F;
                        } else {
                            pendingSeekTimeF = clipManager.getClipStartTime(lastClipIndex);
                        }
                        renderView.setPlayTime(pendingSeekTimeF);
                        pendingSeek = false;
                    }
                    break;
                default:
                    break;
            }
        }
    }

    private void changeGlViewSizeDynamic() {
        // The first call builds the RenderView with this activity's handler at the preview size,
        // tells FxManager that size and puts the view alone in the container; later calls keep the
        // renderer and only drop the clip manager.
        if (renderView == null) {
            if (renderView != null) {
                stopPreview();
                glContainer.removeView(renderView.getView());
                renderView.releaseBackgroundView();
                renderView = null;
            }
            FxManager.initialize();
            clipManager = null;
            renderView = new RenderView(this, handler);
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(glViewWidth, glViewHeight);
            renderView.getView().setLayoutParams(layoutParams);

            FxManager.setScreenSize(glViewWidth, glViewHeight);

            renderView.getView().setVisibility(View.VISIBLE);

            glContainer.removeAllViews();
            glContainer.addView(renderView.getView());

        } else {
            clipManager = null;
        }
        LogUtil.info("OpenGL", "changeGlViewSizeDynamic width:" + glViewWidth + " height:" + glViewHeight);

        float oldGlViewHeightChange = glViewOffsetY;
        float oldGlViewWidthChange = glViewOffsetX;

        // A view not yet laid out reports width 0, so the requested size is saved instead, to
        // serve as the default for the next instance.
        savedGlWidth = (renderView.getView().getWidth() == 0) ? glViewWidth : renderView.getView().getWidth();
        savedGlHeight = (renderView.getView().getHeight() == 0) ? glViewHeight : renderView.getView().getHeight();

        // Centres the preview in its container; because onWindowFocusChanged sets the container
        // size equal to the preview size, both offsets come out 0 and glViewTop equals glOriginY.
        glViewOffsetX = (containerWidth - glViewWidth) / 2f;
        glViewOffsetY = (containerHeight - glViewHeight) / 2f;
        glViewTop = glViewOffsetY + glOriginY;
        glViewBottom = glViewTop + glViewHeight;

        LogUtil.info("EditAc",
                "changeGlViewSizeDynamic" + " oldGlViewWidthChange:" + oldGlViewWidthChange + " glViewWidthChange:"
                        + glViewOffsetX + " oldGlViewHeightChange:" + oldGlViewHeightChange + " glViewHeightChange:"
                        + glViewOffsetY + " glOriginY:" + glOriginY + " glViewTop:" + glViewTop + " glViewTop:" + glViewBottom

        );

        if (clipManager == null) {
            // A new ClipManager always follows, starting at the editor's play time with playback
            // limited to the range editorClipIndex to editorClipIndex + 1.
            renderView.setPlayTime(editorRenderTime);
            renderView.setRange(editorClipIndex, editorClipIndex + 1);

            clipManager = new ClipManager(this, renderView, handler);
            // a time report (message 3) queued before message 8 reads the project
            clipManager.setMediaDatabase(mediaDatabase);

            LogUtil.info("FX_STATE_PLAY_RESET_MEDIABASE", "changeGlViewSizeDynamic");

            Message msgSeek = new Message();
            msgSeek.what = 8;
            handler.sendMessage(msgSeek);
        }
    }

    /**
     * containerHeight, containerWidth and glOriginY are set once on first focus and read by
     * changeGlViewSizeDynamic to place the preview.
     */
    int containerHeight = 0;
    int containerWidth = 0;
    int unusedCounter = 0;
    int pendingClipIndex = 0;
    float glOriginY = 0;

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);

        // Runs once, on the first focus, when glContainer has been laid out so its getY() is
        // meaningful for glOriginY.
        if (true == this.needsLayout) {
            this.needsLayout = false;
            // Initialize OpenGL View
            containerHeight = glViewHeight;
            containerWidth = glViewWidth;
            glOriginY = glContainer.getY();
            changeGlViewSizeDynamic();
            // After the renderer exists, a video clip is sought to its trim start plus the
            // editor's time into the clip: trim 2000 ms, render time 7.5 s and clip start 5.0 s
            // give 2000 + 2500 = 4500 ms.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    MediaClip clip = mediaDatabase.getClip(editorClipIndex);
                    if (clip == null || clip.mediaType != VideoEditData.VIDEO_TYPE) {
                        return;
                    }
                    float start = clipManager.getClipStartTime(editorClipIndex);
                    renderView
                            .seekVideo(clip.getTrimStartTime() + (int) ((editorRenderTime - start) * 1000));
                }
            });

            // bypass height of toolbars located at screen top
            int tmpActionHeight = getResources().getDimensionPixelSize(R.dimen.actionbar_title_height);
            // The storyboard gets the screen height left after the title bar and the clip tools
            // row, at least 25 px; for example 1920 - 144 - 1200 = 576.
            int tempHeight = App.screenHeight - tmpActionHeight - ((LinearLayout) findViewById(R.id.lb_clip_tools)).getHeight();
            tempHeight = tempHeight < 25 ? 25 : tempHeight;
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, tempHeight);
            params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            storyBoard.setAllowLayout(true);
            storyBoard.setLayoutParams(params);
            storyBoard.setVisibility(View.VISIBLE);

        }
    }

    /**
     * The argument is not read; the highlight always comes from the current clip's transition id,
     * and nothing changes if there is no current clip or the transition row is not visible.
     */
    private void updateTransSelection(int transIndex) {
        if (currentClip == null) {
            currentClip = mediaDatabase.getCurrentClip();
            if (currentClip == null) {
                return;
            }
        }
        if (transListView == null || transListView.getVisibility() != View.VISIBLE) {
            return;
        }
        transAdapter.setSelectedPosition(FxManager.getFxIndex(currentClip.fxTransEntityNew.transId));
    }

    /**
     * Shows a three-choice dialog whose items all go to the same listener and then dismiss the
     * dialog if the activity is not finishing; the listener tells the choices apart by view id.
     */
    private void showAutoSelectDialog(AutoMode mode, final View.OnClickListener ca, int labelResId) {
        View view = LayoutInflater.from(this).inflate(R.layout.popup_auto_select, null);

        final Dialog dialog = new WidthAdjustDialog(this, R.style.fade_dialog_style);
        dialog.setContentView(view);
        TextView tvNow = (TextView) dialog.findViewById(R.id.opera_current_values);
        TextView tvAll = (TextView) dialog.findViewById(R.id.opera_auto_values);
        TextView tvClear = (TextView) dialog.findViewById(R.id.opera_all_clear);

        if (mode == AutoMode.FX_AUTO) {
            tvAll.setText(R.string.use_auto_fx_values);
            // When the current value is "none" the apply-current choice is hidden; otherwise its
            // label is prefixed with the quoted value name and a colon.
            if (labelResId == R.string.editor_fx_type_none) {
                tvNow.setVisibility(View.GONE);
            } else {
                tvNow.setText(new StringBuffer("\"").append(context.getResources().getString(labelResId)).append("\":").append(tvNow.getText()).toString());

            }
        } else if (mode == AutoMode.TR_AUTO) {
            tvAll.setText(R.string.use_auto_tr_values);
            if (labelResId == R.string.editor_trans_type_none) {
                tvNow.setVisibility(View.GONE);
            } else {
                tvNow.setText(new StringBuffer("\"").append(context.getResources().getString(labelResId)).append("\":").append(tvNow.getText()).toString());

            }
        }
        tvNow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ca.onClick(v);
                if (context != null && !isFinishing()) {
                    if (dialog != null && dialog.isShowing()) {
                        dialog.dismiss();
                    }
                }
            }
        });
        tvAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ca.onClick(v);
                if (context != null && !isFinishing()) {
                    if (dialog != null && dialog.isShowing()) {
                        dialog.dismiss();
                    }
                }
            }
        });
        tvClear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ca.onClick(v);
                if (context != null && !isFinishing()) {
                    if (dialog != null && dialog.isShowing()) {
                        dialog.dismiss();
                    }
                }
            }
        });

        dialog.show();
    }

    /**
     * Maps the dialog's three choices to the all-clips modes of applyFilterValues or
     * applyTransValues, picked by the mode given at construction.
     */
    public class AutoClickListener implements View.OnClickListener {
        private AutoMode mode;

        public AutoClickListener(AutoMode mode) {
            this.mode = mode;
        }

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.opera_auto_values:
                    applyAuto();
                    break;
                case R.id.opera_current_values:
                    applySelect();
                    break;
                case R.id.opera_all_clear:
                    applyClear();
                    break;
            }

        }

        /**
         * Both modes pass -1 as the index with isUpdateNew false and isForceUpdate true, so every
         * clip is overwritten and the preview is rebuilt.
         */
        private void applyAuto() {
            if (mode == AutoMode.FX_AUTO) {
                com.umeng.a.c.a(context, "CLICK_EDITOR_SCREEN_FX_SET_ALL_RANDOM");
                applyFilterValues(-1, ValueSetMode.SET_ALL_AUTO_VALUES, false, true);
            } else if (mode == AutoMode.TR_AUTO) {
                com.umeng.a.c.a(context, "CLICK_EDITOR_SCREEN_TRANS_SET_ALL_RANDOM");
                applyTransValues(-1, ValueSetMode.SET_ALL_AUTO_VALUES, false, true);
            }
        }

        /**
         * Applies the stored current value to every clip: TR_CURRENT_VALUES for transitions,
         * FX_CURRENT_VALUES for filters.
         */
        private void applySelect() {
            if (mode == AutoMode.FX_AUTO) {
                com.umeng.a.c.a(context, "CLICK_EDITOR_SCREEN_FX_SOMEONE_SET_ALL");
                applyFilterValues(-1, ValueSetMode.SET_ALL_SELECT_VALUES, false, true);
            } else if (mode == AutoMode.TR_AUTO) {
                com.umeng.a.c.a(context, "CLICK_EDITOR_SCREEN_TRANS_SOMEONE_SET_ALL");
                applyTransValues(-1, ValueSetMode.SET_ALL_SELECT_VALUES, false, true);
            }
        }

        /**
         * Resets every clip to entry 0 of the chosen kind, with the same index and flags as the
         * other choices.
         */
        private void applyClear() {
            if (mode == AutoMode.FX_AUTO) {
                applyFilterValues(-1, ValueSetMode.SET_ALL_NULL, false, true);
            } else if (mode == AutoMode.TR_AUTO) {
                applyTransValues(-1, ValueSetMode.SET_ALL_NULL, false, true);
            }
        }

    }
}
