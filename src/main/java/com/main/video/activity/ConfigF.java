/*
 * Lets the user give each clip of a video project a visual effect, preview the result and hand the
 * project back to the screen that opened it. onCreate reads the serialized MediaDatabase from the
 * intent, sets aside any leading or trailing append clip, and keeps a copy of the clip list so a
 * cancel can undo every change. initViews wires the effect strip, the storyboard and the
 * apply-to-all popup. The first window focus builds the RenderView and ClipManager through
 * updateGlViewSize. From then on, renderer reports and user actions become PlaybackHandler
 * messages that share curPlayTime, lastClipIndex and needSeekVideo. saveAndExit commits or
 * restores the clips, puts the append clips back and returns result 11.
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

import com.main.video.App;
import com.main.video.ClipManager;
import com.main.video.adapter.SlidingFxAdapter;
import com.main.video.effect.FxManager;
import com.main.video.model.ClipInfo;
import com.main.video.model.FilterItem;
import com.main.video.model.FxFilterEntity;
import com.main.video.service.AudioClipService;
import com.main.video.service.VoiceClipService;
import com.main.video.tool.LogUtil;
import com.main.video.tool.ToastHelper;
import com.main.video.tool.WidthAdjustDialog;
import com.main.video.util.SoundListUtil;
import com.main.video.util.SystemRuntimeInfo;
import com.main.video.tool.HorizontalListView;
import com.main.video.view.StoryBoardView;
import com.umeng.a.c;
import com.videoshow.editor.videoslide.R;

import hl.productor.render.RenderView;
import hl.productor.fxlib.ClipType;
import hl.productor.fxlib.MediaPin;

import java.util.ArrayList;
import java.util.List;

import org.dradelor.videoeditor.database.MediaClip;
import org.dradelor.videoeditor.database.MediaDatabase;
import org.dradelor.videoeditor.database.VideoEditData;

/**
 * 特效编辑
 */
public class ConfigF extends BaseActivity implements AdapterView.OnItemClickListener, StoryBoardView.ClipSelectListener, StoryBoardView.ClipMoveListener {

    /**
     * Opens the apply-to-all popup for the current clip's effect; its click handler is set in
     * initViews.
     */
    Button autoFxButton;
    private FrameLayout previewContainer;
    private RelativeLayout glViewContainer;
    private Button previewButton;
    private HorizontalListView fxListView;
    private StoryBoardView storyBoardView;
    private TextView titleView;
    private RelativeLayout backButton;
    private RelativeLayout nextButton;
    private final String logTag = "ConfigFilterActivity";
    private Context context;
    /**
     * Filled in onCreate from the display metrics before initViews runs, because initViews sizes
     * the preview square to this width.
     */
    public static int screenWidth;
    public static int screenHeight;
    private int clipIndex;
    private SlidingFxAdapter fxAdapter;
    private MediaClip currentClip;
    private ClipManager previewController;
    private MediaDatabase mediaDatabase;
    private RenderView player;
    private AudioClipService audioService = null;
    /**
     * Static, so it outlives this activity. It holds the render view's measured size from the last
     * updateGlViewSize and is the fallback size when the intent carries no
     * glWidthEditor/glHeightEditor extra.
     */
    private static int glWidthCache, glHeightCache;
    /**
     * Copied from glWidthEditor/glHeightEditor at the end of onCreate. updateGlViewSize reads it
     * as the render view's layout size and as the screen size given to FxManager.
     */
    public static int glWidth = 0, glHeight = 0;
    /**
     * Derived in updateGlViewSize from the previous and current render sizes and from the
     * container's Y position; see that method for the arithmetic.
     */
    public static float glViewTop = 0, glViewBottom = 0, glViewHeightChange = 0, glViewWidthChange = 0;
    private int glWidthEditor = 0, glHeightEditor = 0;
    /**
     * The clip index the handler last switched to. -1 means no clip has been handled yet. Message
     * 0 resets it to -1, and message 3 treats -1 as the first report.
     */
    int lastClipIndex = -1;
    int activeClipIndex = -1;
    private int popupDelay = 0;
    /**
     * Project time in seconds at which the preview starts. The caller supplies it, and
     * loadIntentData may reset it to 0 or to just before the end.
     */
    private float editorRenderTime = 0;
    /**
     * Clip the preview opens on. A storyboard tap moves it, and updateGlViewSize limits the
     * initial play range to this clip.
     */
    private int editorClipIndex = 0;
    /**
     * The renderer's play time converted to milliseconds, for the audio and voice services in
     * message 3.
     */
    private int playTimeMs;
    private Handler playbackHandler;
    private AudioClipService audioClipService = null;
    private VoiceClipService voiceClipService = null;
    private final int defaultMode = 1;
    /**
     * Snapshot of the clip list taken in loadIntentData. saveAndExit(false) puts it back as the
     * project's clip array.
     */
    private ArrayList<MediaClip> clipCopy = new ArrayList<MediaClip>();
    /**
     * Lets the very first tap on the effect strip apply even when it matches the clip's existing
     * effect index.
     */
    private boolean firstSelect = true;
    /**
     * Records in onPause whether preview was running, so onResume restarts it only in that case.
     */
    boolean wasPlayingOnPause = false;
    // 特效临时变量
    float unusedTimeA = 0, unusedTimeB = 0;
    /**
     * Set when a clip is tapped while RenderView.seeking is true. Message 39 then applies its
     * position and clears the flag.
     */
    private boolean seekPending = false;
    /**
     * Current project play time in seconds, as last reported by the renderer (message 3) or set by
     * a drag (5) or a clip tap (6).
     */
    float curPlayTime = 0;
    /**
     * Play time seen by the last handled "video prepared" message (25). A repeat prepare at the
     * same time is skipped unless a seek is pending.
     */
    float lastSeekTime = 0;
    float totalPlayTime = 0;// 当前播放的总时间
    /**
     * Marks that the next "video prepared" message must seek the newly loaded video to
     * curPlayTime. Message 25 clears it once it has queued the seek.
     */
    private boolean needSeekVideo = false;
    private final int invalidIndex = -1;
    private final int zeroValue = 0;
    private final int oneValue = 1;
    /**
     * Append clips taken off the ends of the list in loadIntentData. saveAndExit reinserts them at
     * their original ends, and each stays null when the list had none at that end.
     */
    private MediaClip appendClip, prependClip;
    /**
     * Boxed clip index shared by the handler cases. Comparisons against lastClipIndex unbox it.
     */
    private Integer curClipIndexObj;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // loadIntentData must run before initViews, because initViews hands mediaDatabase's clip
        // array to the storyboard and selects editorClipIndex.
        super.onCreate(savedInstanceState);
        context = this;

        setContentView(R.layout.activity_conf_filter);
        loadIntentData();

        // Screen size is read before initViews, which uses screenWidth to size the preview
        // container.
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        screenWidth = dm.widthPixels;
        screenHeight = dm.heightPixels;
        initViews();

        // Set after the views exist. The render view itself is built later, in
        // onWindowFocusChanged, which reads glWidth/glHeight.
        glWidth = glWidthEditor;
        glHeight = glHeightEditor;
        popupDelay = getResources().getInteger(R.integer.popup_delay_time);
    }

    /**
     * Pulls the project and the starting position from the intent, strips append clips from both
     * ends, clamps the starting clip and snapshots the list. Without extras every field keeps its
     * default.
     */
    private void loadIntentData() {
        Bundle bundle = getIntent().getExtras();
        LogUtil.verbose(logTag, "getIntentData....bundle:" + bundle);
        if (bundle != null) {
            Intent intent = getIntent();
            mediaDatabase = (MediaDatabase) intent
                    .getSerializableExtra("serializableImgData");
            editorRenderTime = intent.getFloatExtra("editorRenderTime",
                    editorRenderTime);
            editorClipIndex = intent.getIntExtra("editorClipIndex",
                    editorClipIndex);
            ArrayList<MediaClip> tmpClipList = mediaDatabase.getClipArray();
            // Only the last clip is examined. If it is flagged as an append clip it is removed
            // here and reinserted by saveAndExit; otherwise the field is cleared so saveAndExit
            // adds nothing.
            appendClip = tmpClipList.get(tmpClipList.size() - 1);
            if (appendClip.isAppendClip) {
                tmpClipList.remove(tmpClipList.size() - 1);
            } else {
                appendClip = null;
            }
            // Same rule for a leading append clip. Removing it shifts every index by one, so the
            // incoming render time and clip index no longer match and playback restarts from 0,
            // on the first clip.
            prependClip = tmpClipList.get(0);
            if (prependClip.isAppendClip) {
                tmpClipList.remove(0);
                editorRenderTime = 0;
                editorClipIndex = 0;
            } else {
                prependClip = null;
            }
            // Clamps a start index that runs past the list. Example: 5 clips and index 5 gives
            // index 4, and with a total duration of 12000 ms the render time becomes (12000 − 100)
            // / 1000 = 11.9 s, just short of the end.
            if (editorClipIndex >= tmpClipList.size()) {
                editorClipIndex = tmpClipList.size() - 1;
                editorRenderTime = (mediaDatabase.getTotalDuration() - 100) / 1000f;
            }

            // clipCopy is filled here from the list as it stands after the
            // append clips were removed. saveAndExit(false) puts this copy back to discard every
            // change made here.
            clipCopy.addAll(SoundListUtil
                    .copyList(mediaDatabase.getClipArray()));
            // Falls back to the size cached by the last updateGlViewSize when the caller sends no
            // editor size.
            glWidthEditor = intent.getIntExtra("glWidthEditor", glWidthCache);
            glHeightEditor = intent.getIntExtra("glHeightEditor",
                    glHeightCache);
            clipIndex = editorClipIndex;
            LogUtil.verbose(logTag, "getIntentData....clipPosition:" + clipIndex);
            currentClip = mediaDatabase.getClip(clipIndex);
        }
    }

    /**
     * Binds the widgets and their listeners, fills the effect strip and sets needsLayout so the
     * first window focus builds the renderer. It runs before any renderer or ClipManager exists.
     */
    private void initViews() {

        firstSelect = true;
        previewContainer = (FrameLayout) findViewById(R.id.conf_preview_container);
        previewButton = (Button) findViewById(R.id.conf_btn_preview);
        glViewContainer = (RelativeLayout) findViewById(R.id.conf_rl_fx_openglview);
        // The preview area is made square, screenWidth pixels on each side.
        FrameLayout.LayoutParams previewParams = new FrameLayout.LayoutParams(screenWidth, screenWidth);
        glViewContainer.setLayoutParams(previewParams);

        // One listener serves the preview area, the play button, back and next; it dispatches on
        // the view id.
        PreviewClickListener clickListener = new PreviewClickListener();
        backButton = (RelativeLayout) findViewById(R.id.rl_back);
        backButton.setOnClickListener(clickListener);
        findViewById(R.id.iv_back_arrow).setVisibility(View.VISIBLE);
        nextButton = (RelativeLayout) findViewById(R.id.rl_next);
        nextButton.setOnClickListener(clickListener);
        findViewById(R.id.iv_next_tick).setVisibility(View.VISIBLE);
        titleView = (TextView) findViewById(R.id.tv_title);
        titleView.setText(getResources().getText(R.string.editor_fx));
        previewContainer.setOnClickListener(clickListener);
        previewButton.setOnClickListener(clickListener);

        storyBoardView = (StoryBoardView) findViewById(R.id.choose_storyboard_view_fx);
        storyBoardView.setTxtCountTipsVisible(View.GONE);
        storyBoardView.setBtnExpandVisible(View.VISIBLE);
        storyBoardView.setData(mediaDatabase.getClipArray());
        // Storyboard taps go to this activity's onItemClick, and reorders go to onClipMoved.
        storyBoardView.getSortClipGridView().setOnItemClickListener(this);
        storyBoardView.setMoveListener(this);
        storyBoardView.getSortClipAdapter().setShowSelection(true);
        storyBoardView.getSortClipAdapter().setMarkerBackground(R.drawable.edit_clip_select_bg);
        storyBoardView.getSortClipAdapter().setDeleteVisible(false);
        // Highlights the clip the preview starts on.
        storyBoardView.getSortClipAdapter().setSelectedPosition(editorClipIndex);

        fxListView = (HorizontalListView) findViewById(R.id.hlv_fx);
        // Mode 1 is the only mode createFilterItems fills, giving 32 effect entries.
        fxAdapter = new SlidingFxAdapter(context, createFilterItems(defaultMode), true,
                defaultMode);
        fxListView.setAdapter(fxAdapter);
        fxListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // A tap is ignored when it matches the current clip's effect index, except for the
                // very first tap. Example: the clip has index 3. Tapping 3 again does nothing;
                // tapping 5 applies effect 5 to this clip only.
                if (firstSelect
                        || currentClip == null
                        || currentClip.fxFilterEntity == null
                        || currentClip.fxFilterEntity.index != position) {
                    firstSelect = false;
                    fxAdapter.setSelectedPosition(position);
                    c.a(context, FxManager.getFxValueString(FxManager.getFxTypeId(position), 3));
                    // isPreview is false, so applyFilterOperation ends by posting message 9, which
                    // rebuilds the preview with the new effect.
                    applyFilterOperation(position,
                            FxManager.ValueSetMode.SET_ONE_SELECT_VALUES,
                            false, true);
                } else {
                    return;
                }
            }
        });

        autoFxButton = (Button) findViewById(R.id.bt_autofx_editor_activity);
        autoFxButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Uses the current clip's effect id, or the first effect's id when the clip has
                // none. Storing it with setFX_CURRENT_VALUES is what the popup's apply-to-all
                // option later reads.
                int filterId = currentClip.fxFilterEntity != null
                        ? currentClip.fxFilterEntity.filterId : FxManager.getFxTypeId(0);
                // Value key 2 yields the string resource used to label the effect in the popup.
                int labelId = FxManager.getFxValueInt(filterId, 2);
                mediaDatabase.setFX_CURRENT_VALUES(filterId);
                AutoPopupClickListener listener = new AutoPopupClickListener(
                        FxManager.AutoMode.FX_AUTO);
                showAutoSelectPopup(FxManager.AutoMode.FX_AUTO, listener,
                        labelId);
            }
        });
        // The handler must exist before updateGlViewSize hands it to RenderView and ClipManager.
        playbackHandler = new PlaybackHandler();
        needsLayout = true;
    }

    int prevGlHeight = 0, prevGlWidth = 0;
    int glOffsetX = 0, glOffsetY = 0;
    float glOriginY = 0;

    /**
     * Builds the list rows for the effect strip. For mode 1 there are 32 effect ids, taken in
     * order from FxManager.getFxTypeId. Value key 1 gives each row's icon resource and key 2 gives
     * the string resource for its name.
     */
    private List<FilterItem> createFilterItems(int type) {
        List<FilterItem> filterItems = new ArrayList<FilterItem>();
        int imgResArray[] = null;
        int sfxArray[] = null;
        switch (type) {
            case 1:
                imgResArray = new int[32];
                sfxArray = new int[32];
                for (int index = 0; index < imgResArray.length; index++) {
                    int id = FxManager.getFxTypeId(index);
                    imgResArray[index] = FxManager.getFxValueInt(id, 1);
                    sfxArray[index] = FxManager.getFxValueInt(id, 2);
                }
                break;
        }

        for (int i = 0; i < imgResArray.length; ++i) {
            FilterItem item = new FilterItem();
            item.iconResId = imgResArray[i];
            item.name = getResources().getString(sfxArray[i]);
            filterItems.add(item);
        }
        return filterItems;
    }

    /**
     * Writes effect choices into the project, either to one clip or to every clip, and records the
     * chosen index with setmFilterMode. When isPreview is false it posts message 9 so the preview
     * is rebuilt with the new effects. Callers in the strip and in the popup pass isPreview false
     * and isAuto true.
     */
    public void applyFilterOperation(int index, FxManager.ValueSetMode setMode, boolean isPreview, boolean isAuto) {
        if (setMode == FxManager.ValueSetMode.SET_ONE_SELECT_VALUES) {
            FxFilterEntity mFxFilterEntity = new FxFilterEntity();
            //将所选的特效设置到当前MediaClip
            mFxFilterEntity.index = index;
            // Times 0 to 1e10 seconds cover the clip's whole length, so the effect is never cut
            // short.
            mFxFilterEntity.startTime = 0F;
            mFxFilterEntity.endTime = 10000000000F;
            mFxFilterEntity.filterId = FxManager.getFxTypeId(index);
            // Falls back to the database's current clip and gives up when there is none, so
            // nothing is stored.
            if (currentClip == null) {
                currentClip = mediaDatabase.getCurrentClip();
                if (currentClip == null) {
                    return;
                }
            }
            currentClip.setFxFilter(mFxFilterEntity);
            mediaDatabase.setFX_CURRENT_VALUES(mFxFilterEntity.filterId);
        } else if (setMode == FxManager.ValueSetMode.SET_ALL_AUTO_VALUES) {
            // buildAutoOrder returns one effect index per clip, and the loop reads position i for
            // clip i.
            int[] autoArray = FxManager.buildAutoOrder(mediaDatabase.getClipArray().size(),
                    FxManager.AutoMode.FX_AUTO, isPreview);
            for (int i = 0; i < mediaDatabase.getClipArray().size(); i++) {
                MediaClip item = mediaDatabase.getClipArray().get(i);
                // Only with isPreview true and isAuto false does a clip that already has an effect
                // (index above -1) keep it. Every other combination overwrites every clip.
                if (isPreview && !isAuto) {
                    if (item.fxFilterEntity != null
                            && item.fxFilterEntity.index > -1) {
                        continue;
                    }
                }
                LogUtil.debug("autoValues by FX", autoArray[i] + "");
                FxFilterEntity mFxFilterEntity = new FxFilterEntity();
                mFxFilterEntity.index = autoArray[i];
                // Float division: whole seconds moved the effect of a clip starting at 2.5 s to 2 s.
                mFxFilterEntity.startTime = getDurationBeforeClip(i) / 1000f;
                // Each clip's effect spans that clip's own duration.
                mFxFilterEntity.endTime = mFxFilterEntity.startTime
                        + item.duration / 1000f;
                mFxFilterEntity.filterId = FxManager
                        .getFxTypeId(autoArray[i]);
                item.setFxFilter(mFxFilterEntity);
                // Refreshes the strip's highlight from the current clip after each clip is
                // assigned.
                updateFxSelection(-1);
            }
        } else if (setMode == FxManager.ValueSetMode.SET_ALL_SELECT_VALUES) {
            FxFilterEntity mFxFilterEntity = new FxFilterEntity();
            // The stored value is the effect id kept by setFX_CURRENT_VALUES.
            mFxFilterEntity.index = FxManager.getFxValueInt(isPreview ? index
                            : mediaDatabase.getFX_CURRENT_VALUES(),
                    0);
            mFxFilterEntity.startTime = 0F;
            mFxFilterEntity.endTime = 10000000000F;

            // In preview mode the index argument is used directly as the effect id. Otherwise the
            // id stored by setFX_CURRENT_VALUES is used.
            if (isPreview) {
                mFxFilterEntity.filterId = index;
            } else {
                mFxFilterEntity.filterId = mediaDatabase.getFX_CURRENT_VALUES();
            }

            ArrayList<MediaClip> tmpclips = mediaDatabase.getClipArray();

            if (tmpclips != null) {
                for (int i = 0; i < tmpclips.size(); i++) {
                    MediaClip item = mediaDatabase.getClipArray().get(i);

                    if (isPreview && !isAuto) {
                        if (item.fxFilterEntity != null
                                && item.fxFilterEntity.index > -1) {
                            continue;
                        }
                    }
                    item.setFxFilter(mFxFilterEntity);
                }
            }
        } else if (setMode == FxManager.ValueSetMode.SET_ALL_NULL) {
            // Clearing means giving every clip the first effect (position 0) over the full time
            // span. The stored current value is set to -1 and the strip highlight goes back to 0.
            FxFilterEntity mFxFilterEntity = new FxFilterEntity();
            mFxFilterEntity.index = 0;
            mFxFilterEntity.filterId = FxManager.getFxTypeId(0);
            mFxFilterEntity.startTime = 0F;
            mFxFilterEntity.endTime = 10000000000F;

            for (int i = 0; i < mediaDatabase.getClipArray().size(); i++) {
                MediaClip item = mediaDatabase.getClipArray().get(i);
                item.setFxFilter(mFxFilterEntity);
            }
            mediaDatabase.setFX_CURRENT_VALUES(-1);
            fxAdapter.setSelectedPosition(0);
        }
        // The popup paths pass -1 here, so the recorded mode is -1 after any apply-to-all or
        // clear.
        mediaDatabase.setmFilterMode(index);
        if (!isPreview) {
            // 应用滤镜
            Message msg = new Message();
            // arg1 carries the current clip's transition id. Message 9 posts an extra
            // setRotation(1) only when it is above 0.
            msg.arg1 = currentClip.fxTransEntityNew.transId;
            msg.what = 9;
            playbackHandler.sendMessage(msg);
        }
    }

    /**
     * Sums the durations, in milliseconds, of every clip before curIndex; index 0 gives 0.
     * Example: durations 3000, 2500 and 4000 with curIndex 2 give 5500.
     */
    private int getDurationBeforeClip(int curIndex) {
        int duration = 0;
        if (curIndex != 0) {
            for (int i = 0; i < curIndex; i++) {
                duration += mediaDatabase.getClip(i).duration;
            }
        }
        return duration;
    }

    /**
     * Tapping the preview pauses and tapping the play
     * button starts.
     */
    private class PreviewClickListener implements View.OnClickListener {

        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.conf_preview_container:
                    // Pausing hides nothing: the play button is shown again, and both controls are
                    // disabled for delay_response_time so a quick second tap cannot start another
                    // pause or play.
                    if (player.isPlaying()) {
                        previewButton.setVisibility(View.VISIBLE);
                        previewButton.setEnabled(false);
                        previewContainer.setEnabled(false);
                        player.pauseVideo();
                        player.pausePlayer();
                        // The background audio and voice services are paused together with the
                        // video so the sound stays in step with the picture.
                        pauseServices();
                        playbackHandler.postDelayed(new Runnable() {

                            @Override
                            public void run() {
                                previewButton.setEnabled(true);
                                previewContainer.setEnabled(true);
                            }
                        }, getResources().getInteger(R.integer.delay_response_time));
                    }

                    break;
                case R.id.conf_btn_preview:
                    // Starting hides the play button, resumes rendering and video, and binds the
                    // audio and voice services. Binding starts them or resumes them if they are
                    // already connected.
                    if (!player.isPlaying()) {
                        previewButton.setVisibility(View.GONE);
                        previewButton.setEnabled(false);
                        previewContainer.setEnabled(false);
                        player.play();
                        player.resumeVideo();
                        bindServices();
                        player.setRotation(1);
                        playbackHandler.postDelayed(new Runnable() {

                            @Override
                            public void run() {
                                previewButton.setEnabled(true);
                                previewContainer.setEnabled(true);
                            }
                        }, getResources().getInteger(R.integer.delay_response_time));
                    }
                    break;
                case R.id.rl_back:
                    // Back discards the changes made on this screen (the clip copy is restored);
                    // next keeps them.
                    saveAndExit(false);
                    break;
                case R.id.rl_next:
                    saveAndExit(true);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Handles the three options of the apply-to-all popup. FX_AUTO and TR_AUTO take the same
     * applyFilterOperation path, with index -1 and isPreview false, so each option also rebuilds
     * the preview.
     */
    public class AutoPopupClickListener implements View.OnClickListener {

        private FxManager.AutoMode operationType;

        public AutoPopupClickListener(FxManager.AutoMode operationType) {
            this.operationType = operationType;
        }

        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.opera_current_values:
                    onSomeoneClick();
                    break;
                case R.id.opera_auto_values:
                    onAutoClick();
                    break;
                case R.id.opera_all_clear:
                    onClearClick();
                    break;
            }
        }

        private void onAutoClick() {
            if (operationType == FxManager.AutoMode.FX_AUTO) {
                c.a(context, "CLICK_EDITOR_SCREEN_FX_SET_ALL_RANDOM");
                applyFilterOperation(-1, FxManager.ValueSetMode.SET_ALL_AUTO_VALUES,
                        false, true);
            } else if (operationType == FxManager.AutoMode.TR_AUTO) {
                c.a(context, "CLICK_EDITOR_SCREEN_TRANS_SET_ALL_RANDOM");
                applyFilterOperation(-1, FxManager.ValueSetMode.SET_ALL_AUTO_VALUES,
                        false, true);
            }
        }

        private void onSomeoneClick() {
            if (operationType == FxManager.AutoMode.FX_AUTO) {
                c.a(context, "CLICK_EDITOR_SCREEN_FX_SOMEONE_SET_ALL");
                applyFilterOperation(-1, FxManager.ValueSetMode.SET_ALL_SELECT_VALUES,
                        false, true);
            } else if (operationType == FxManager.AutoMode.TR_AUTO) {
                c.a(context, "CLICK_EDITOR_SCREEN_TRANS_SOMEONE_SET_ALL");
                applyFilterOperation(-1, FxManager.ValueSetMode.SET_ALL_SELECT_VALUES,
                        false, true);
            }

        }

        private void onClearClick() {
            if (operationType == FxManager.AutoMode.FX_AUTO) {
                applyFilterOperation(-1, FxManager.ValueSetMode.SET_ALL_NULL,
                        false, true);
            } else if (operationType == FxManager.AutoMode.TR_AUTO) {
                applyFilterOperation(-1, FxManager.ValueSetMode.SET_ALL_NULL,
                        false, true);
            }

        }

    }

    /**
     * Storyboard tap handler. It is refused with a toast while the preview plays. Otherwise it
     * selects the clip and sends message 6 with arg1 0, which the handler treats as a manual pick:
     * it reloads the video and moves play time to the clip's start.
     */
    @Override
    public void onItemClick(AdapterView<?> adapter, View view, int position,
                            long id) {
        Message msg = null;
        switch (adapter.getId()) {
            case R.id.clipgridview:
                if (player != null && player.isPlaying()) {
                    ToastHelper.showToast(R.string.voice_info1, 0);
                    return;
                }

                currentClip = storyBoardView.getSortClipAdapter().getClip(position);
                if (currentClip != null) {
                    editorClipIndex = position;
                    storyBoardView.getSortClipAdapter().setSelectedPosition(position);

                    msg = new Message();
                    msg.what = 6;

                    msg.obj = position;
                    msg.arg1 = 0;
                    playbackHandler.sendMessage(msg);

                    // If the renderer is mid-seek, the tap's position is deferred: seekPending
                    // makes the next message 39 apply it.
                    if (RenderView.seeking) {
                        seekPending = true;
                    }
                }
                break;

        }
    }

    @Override
    public void onClipSelected(MediaClip clip) {

    }

    /**
     * Called after the storyboard reorders clips. It refreshes the database's clip indexes and
     * then posts message 17, whose handler re-adds the camera clip audio and rebuilds the preview
     * through message 8.
     */
    @Override
    public void onClipMoved(int fromPosition, int toPosition) {

        Message msg = null;

        // 更新mediaDatabase里的源数据
        if (mediaDatabase != null) {
            mediaDatabase.updateIndex();
        }

        LogUtil.debug("11111", "1111111111" + "fromPosition  " + fromPosition + " toPosition  " + toPosition);
        msg = new Message();
        msg.what = 17;
        Bundle bundle = new Bundle();
        bundle.putInt("fromPosition", fromPosition);
        bundle.putInt("toPosition", toPosition);
        msg.setData(bundle);
        playbackHandler.sendMessage(msg);

    }

    /**
     * Runs on the main thread and receives both renderer reports and messages this activity posts.
     * The cases read and write the activity's shared playback fields, so their effects depend on
     * the order the messages arrive.
     */
    private class PlaybackHandler extends Handler {

        public void handleMessage(Message msg) {
            // Every message is dropped until updateGlViewSize has created both the player and the
            // ClipManager.
            if (player == null || previewController == null)
                return;

            Bundle bundle;
            ArrayList<ClipInfo> clipArray;
            switch (msg.what) {
                case 0:
                    // 播放结束，回到开头
                    pauseAndShowPreview();
                    // Rewinds to the first clip. Resetting lastClipIndex to -1 makes the next time
                    // report behave like the first one.
                    curPlayTime = 0.0f;
                    lastClipIndex = -1;
                    storyBoardView.getSortClipAdapter().setSelectedPosition(0);
                    selectClip(0, true);
                    if (audioClipService != null) {
                        audioClipService.seekTo(0, false);
                    }
                    if (voiceClipService != null) {
                        voiceClipService.seekTo(0, false);
                    }
                    player.resetPlayState();
                    break;
                case 8: // 重置剪辑数据
                    // Reloads the project into the ClipManager and refreshes from time 0. After
                    // 200 ms it sends message 6 with arg1 1, an automatic pick, for the clip under
                    // curPlayTime, so the selection follows the play time without moving it.
                    previewController.setMediaDatabase(mediaDatabase);
                    previewController.refresh(true, 0);

                    player.setRotation(1);
                    playbackHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            Message msg = new Message();

                            msg.what = 6;
                            msg.obj = Integer.valueOf(previewController
                                    .getClipIndex(curPlayTime));
                            msg.arg1 = 1;
                            playbackHandler.sendMessage(msg);
                        }
                    }, 200L);

                    break;
                case 3: // 更新当前播放时间
                    // A time report in seconds. Example: cur_time 4.25 gives playTimeMs 4250 for
                    // the audio and voice services.
                    bundle = msg.getData();
                    curPlayTime = bundle.getFloat("cur_time");
                    totalPlayTime = bundle.getFloat("total_time");

                    if (player != null) {
                        playTimeMs = (int) (player.getPlayTime() * 1000);
                        if (audioClipService != null) {
                            audioClipService.updatePosition(playTimeMs);
                        }
                        if (voiceClipService != null) {
                            voiceClipService.updatePosition(playTimeMs);
                        }
                        curClipIndexObj = previewController
                                .getClipIndex(curPlayTime); // 在所选时间下的索引
                        previewController.setUpdating(false);
                        if (lastClipIndex == curClipIndexObj.intValue()) {
                            lastClipIndex = curClipIndexObj;
                        } else {
                            LogUtil.info("ClearVideoPath",
                                    "EditAc.EditAcStatesEntity."
                                            + "FX_STATE_PLAY_UPDATE_CURRENT_TIME"
                                            + " cur_clip_index:" + lastClipIndex
                                            + "index:" + curClipIndexObj
                                            + "fx_play_cur_time:" + curPlayTime);
                            storyBoardView.getSortClipAdapter().setSelectedPosition(
                                    curClipIndexObj); // 设置当前选中的剪辑
                            // Only the first report after a reset (lastClipIndex -1) calls
                            // selectClip with effectStart false, which resyncs the audio services
                            // to the player time.
                            if (lastClipIndex == -1)
                                selectClip(curClipIndexObj, false);
                            else
                                selectClip(curClipIndexObj, true);
                            player.setRotation(-1);

                            updateFxSelection(-1);
                            clipArray = previewController.getMediaDatabase()
                                    .getClipList();

                            // Both indexes are bounds-checked against the clip list before
                            // reading. Moving from a video clip to an image clip stops the video
                            // and clears its path so the still can render.
                            if (lastClipIndex >= 0 && clipArray != null
                                    && clipArray.size() - 1 >= lastClipIndex
                                    && curClipIndexObj.intValue() >= 0
                                    && clipArray.size() - 1 >= curClipIndexObj
                                    .intValue()) {
                                ClipInfo clipOld = clipArray.get(lastClipIndex);
                                ClipInfo clipNew = clipArray.get(curClipIndexObj);
                                if (clipOld.type == ClipType.Video
                                        && clipNew.type == ClipType.Image) {
                                    player.stopVideo();
                                    player.resetVideoPath();
                                } else if (clipOld.type == ClipType.Image
                                        && clipNew.type == ClipType.Video) {
                                }
                            }
                            lastClipIndex = curClipIndexObj;
                        }
                        LogUtil.info("handler",
                                "index:" + String.valueOf(curClipIndexObj));
                    }
                    break;
                case 4:
                    // msg.obj must be a Float of total play time in seconds.
                    totalPlayTime = (Float) (msg.obj);
                    break;
                // Drag or seek on the timeline. msg.obj is the target time in seconds, and the
                // bundle's "state" says whether the finger is still moving.
                case 5: // 拖动进度条
                    bundle = msg.getData();
                    player.setRotation(-1);

                    curPlayTime = (Float) (msg.obj);
                    int total_time_int = (int) (totalPlayTime * 1000);
                    int cur_time = (int) (curPlayTime * 1000);

                    LogUtil.info("Seek", "mag: curTime==0");
                    if (cur_time != 0) {
                        // 总时间远大于当前时间时，视为回到开头
                        int multiple = total_time_int / cur_time;
                        LogUtil.info("Seek", "mag:" + multiple);
                        if (multiple >= 50) {
                            curPlayTime = 0.0f;
                        }
                    } else {
                        LogUtil.info("Seek", "mag: curTime==0");
                    }
                    float last_play_time = player.getPlayTime();
                    player.setPlayTime(curPlayTime);
                    updateServicesState(-1);

                    LogUtil.info("EditAc", "last_play_time:" + last_play_time
                            + ",fx_play_cur_time:" + curPlayTime);
                    Bundle data = msg.getData();
                    // While the finger is still moving the time is applied, but clips are not
                    // switched and video is not reloaded.
                    if (data.getString("state").equals("move")) {
                        // 移动过程中不切换剪辑
                    } else {
                        curClipIndexObj = previewController.getClipIndex(curPlayTime);
                        updateFxSelection(curClipIndexObj);
                        {
                            clipArray = previewController.getMediaDatabase()
                                    .getClipList();
                            if (clipArray != null) {
                                if (lastClipIndex < 0)
                                    lastClipIndex = previewController
                                            .getClipIndex(player.getPlayTime());
                                int clipCount = clipArray.size();
                                if (lastClipIndex < clipCount
                                        && curClipIndexObj.intValue() < clipCount) {
                                    ClipInfo clipCur = clipArray
                                            .get(lastClipIndex);
                                    ClipInfo clipNew = clipArray
                                            .get(curClipIndexObj);
                                    int state = data.getInt("state");
                                    // A state of 2 keeps the renderer in seek-moving mode. Any
                                    // other state clears it after 200 ms.
                                    if (state == 2) {
                                        player.setSeekMoving(true);
                                    } else {
                                        playbackHandler.postDelayed(
                                                new Runnable() {

                                                    @Override
                                                    public void run() {
                                                        player.setSeekMoving(false);
                                                    }
                                                }, 200); // 200毫秒后去除移动状态的转换
                                    }

                                    LogUtil.info("EditAc", "cur_clip_index:"
                                            + lastClipIndex + ",index:"
                                            + String.valueOf(curClipIndexObj)
                                            + "clipCur.type="
                                            + clipCur.type.toString());
                                    if (lastClipIndex != curClipIndexObj.intValue()
                                            && clipCur.type == ClipType.Video
                                            && clipNew.type == ClipType.Image) {
                                        player.stopVideo();

                                    } else if (lastClipIndex == curClipIndexObj.intValue()) {
                                        if (clipCur.type == ClipType.Video) {
                                            float trimStartTime = clipCur.trimStartTime;
                                            float seekTime = curPlayTime
                                                    - clipCur.gVideoClipStartTime
                                                    + trimStartTime;
                                            LogUtil.info("Seek",
                                                    "seek FX_STATE_PLAY_DRAG_PROGRESS seekTime="
                                                            + seekTime);
                                            player.seekVideo((int) (seekTime * 1000));
                                        }
                                    }

                                    // On a clip change the static video stops. A new video clip is
                                    // reloaded only when the finger lifts ("up"), and
                                    // needSeekVideo lets the prepared message (25) seek inside it.
                                    // An image clip only needs setPendingHold.
                                    if (lastClipIndex != curClipIndexObj) {
                                        LogUtil.info("ClearVideoPath",
                                                "FX_STATE_PLAY_DRAG_PROGRESS cur_clip_index:"
                                                        + lastClipIndex + " index"
                                                        + String.valueOf(curClipIndexObj));
                                        MediaPin.stopVideoStatic();
                                        if (clipNew.type == ClipType.Video) {
                                            if (data.getString("state")
                                                    .equals("up")) {
                                                needSeekVideo = true;
                                                LogUtil.info("ClearVideoPath",
                                                        "FX_STATE_PLAY_DRAG_PROGRESS MyView.resetVideoFilePath");
                                                player.resetVideoPath();
                                            }
                                        } else
                                            player.setPendingHold();
                                        lastClipIndex = curClipIndexObj;
                                        storyBoardView.getSortClipAdapter()
                                                .setSelectedPosition(curClipIndexObj); // 设置当前选中的剪辑
                                        selectClip(curClipIndexObj, true);
                                    }
                                    LogUtil.info("handler",
                                            "index:" + String.valueOf(curClipIndexObj));
                                }
                            }
                        }
                    }
                    break;
                // Clip pick. arg1 0 is a manual tap from onItemClick and arg1 1 is the automatic
                // pick sent by message 8. An index beyond the list falls back to clip 0.
                case 6: { // 点击剪辑
                    int autoClick = msg.arg1;
                    curClipIndexObj = (Integer) msg.obj;
                    clipArray = previewController.getMediaDatabase().getClipList();
                    if (clipArray != null && clipArray.size() > 0) {
                        if (curClipIndexObj.intValue() >= clipArray.size()) {
                            curClipIndexObj = 0;
                        }
                        LogUtil.info("ClearVideoPath",
                                "FX_STATE_PLAY_CLICK_CLIPS cur_clip_index:" + lastClipIndex
                                        + " index:" + String.valueOf(curClipIndexObj)
                                        + " auto:" + autoClick);
                        // Computed before lastClipIndex is overwritten, so a manual tap on the
                        // clip already showing does not reload its video path.
                        boolean sameClip = lastClipIndex == curClipIndexObj.intValue();
                        lastClipIndex = curClipIndexObj;
                        ClipInfo clipCur = clipArray.get(lastClipIndex);
                        if (autoClick == 0) {
                            player.setRotation(1);
                        }
                        if (clipCur.type == ClipType.Video) {
                            // A manual tap on a video clip sets needSeekVideo so the following
                            // "prepared" message seeks inside the freshly loaded file.
                            if (autoClick == 0) {
                                needSeekVideo = true;
                                LogUtil.info("ClearVideoPath",
                                        "FX_STATE_PLAY_CLICK_CLIPS MyView.resetVideoFilePath");
                                if (!sameClip) {
                                    player.resetVideoPath();
                                }
                            }
                            float trimStartTime = clipCur.trimStartTime;
                            if (trimStartTime == 0.0f) {
                                // An untrimmed clip is sought to the time into the clip, in ms,
                                // like the trimmed case below with a trim of 0.
                                player.seekVideo((int) ((curPlayTime - clipCur.gVideoClipStartTime) * 1000));
                            } else {
                                float seekTime = curPlayTime
                                        - clipCur.gVideoClipStartTime
                                        + trimStartTime;
                                player.seekVideo((int) (seekTime * 1000));
                            }
                        } else {
                            player.stopVideo();
                            if (autoClick == 0) {
                                player.resetVideoPath();
                            }
                            player.setPendingHold();
                        }
                        storyBoardView.getSortClipAdapter().setSelectedPosition(curClipIndexObj);
                        // Only a manual tap moves the play time to the clip's start. An automatic
                        // pick keeps the current time and just reads it back.
                        if (autoClick == 0) {
                            player.setPlayTime(previewController.getClipStartTime(curClipIndexObj));
                        }
                        curPlayTime = player.getPlayTime();
                        // effectStart is true for automatic picks, so only manual taps resync the
                        // audio services inside selectClip.
                        selectClip(curClipIndexObj, autoClick == 1);
                        previewController.setClipSelected(true);
                        if (autoClick == 0) {
                            updateFxSelection(-1);
                        }
                    }
                    break;
                }
                case 7:
                    bundle = msg.getData();
                    curClipIndexObj = bundle.getInt("position");
                    bundle.getString("path");
                    // Reloads the clip at the bundle's position, then rebuilds the render view
                    // setup through updateGlViewSize, which drops the ClipManager and creates a
                    // new one.
                    previewController.updateClip(curClipIndexObj, true);
                    updateGlViewSize();
                    break;
                case 9: // 设置特效
                    LogUtil.info("FX_STATE_PLAY_RESET_MEDIABASE", "FX_STATE_PLAY_SET_FILTER_EFFECT");
                    // Message 8 is queued first, so the rebuild runs before the posted
                    // setRotation(1).
                    playbackHandler.sendEmptyMessage(8);
                    if (msg.arg1 > 0) {
                        playbackHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                player.setRotation(1);
                            }
                        });
                    }
                    break;
                case 17: { // 剪辑顺序改变
                    // Runs after a reorder: camera clip audio is re-added before message 8 reloads
                    // the project into the ClipManager.
                    mediaDatabase.addCameraClipAudio();
                    Message resetMsg = new Message();
                    LogUtil.info("FX_STATE_PLAY_RESET_MEDIABASE", "FX_STATE_PLAY_INSERT_OLD_CLIP");
                    resetMsg.what = 8;
                    playbackHandler.sendMessage(resetMsg);
                    break;
                }
                case 26: // 视频seek完成
                    // Falls back to the clip under the player's time when no clip has been handled
                    // yet or the saved index is past the end of the list.
                    if (lastClipIndex < 0)
                        lastClipIndex = previewController.getClipIndex(player.getPlayTime());

                    data = msg.getData();
                    final int seek_complete = data.getInt("cur_time_seek_complete");
                    clipArray = previewController.getMediaDatabase().getClipList();
                    if (clipArray != null) {
                        if (lastClipIndex >= clipArray.size()) {
                            lastClipIndex = previewController
                                    .getClipIndex(player.getPlayTime());
                        }
                        ClipInfo clipCur = clipArray.get(lastClipIndex);
                        float trimStartTime = clipCur.trimStartTime;
                        // Maps the decoder's completed seek position back to project time.
                        // Example: clip start 10 s, trim 2 s and a seek completed at 5000 ms give
                        // 10 + (5 − 2) = 13 s.
                        float new_time_float = previewController.getClipStartTime(lastClipIndex)
                                + (seek_complete / 1000f - trimStartTime);

                        LogUtil.info("Seek",
                                "seek FX_STATE_PLAY_VIDEO_SEEK_COMPLETE seek_complete="
                                        + seek_complete + " trimStartTime="
                                        + trimStartTime + " new_time_float="
                                        + new_time_float);
                    }

                    break;
                case 25: // 视频准备完成
                    data = msg.getData();
                    boolean prepared = data.getBoolean("state");
                    // A prepared video is handled when a seek is pending, when the play time moved
                    // since the last prepare, or when the bundle's state is true. A repeat at the
                    // same time is skipped.
                    if (needSeekVideo || lastSeekTime != curPlayTime
                            || prepared) {
                        lastSeekTime = curPlayTime;
                        int tmp_cur_clip_index = previewController
                                .getClipIndex(player.getPlayTime());
                        float local_time;
                        clipArray = previewController.getMediaDatabase().getClipList();
                        LogUtil.info("ClearVideoPath",
                                "EditAcStatesEntity."
                                        + "FX_STATE_PLAY_VIDEO_PREPARED"
                                        + " tmp_cur_clip_index:"
                                        + tmp_cur_clip_index);
                        if (clipArray != null) {
                            ClipInfo clipCur = clipArray.get(tmp_cur_clip_index);
                            if (clipCur.type == ClipType.Image) {
                            } else {
                                // Position inside the video file in seconds. Example: curPlayTime
                                // 12 s, clip start 10 s and trim 1 s give 3 s, sought as 3010 ms
                                // because 10 ms is added.
                                local_time = curPlayTime
                                        - clipCur.gVideoClipStartTime
                                        + clipCur.trimStartTime;
                                LogUtil.info("Seek",
                                        "prepared: fx_play_cur_time:"
                                                + curPlayTime
                                                + " clipCur1.gVideoClipStartTime:"
                                                + clipCur.gVideoClipStartTime
                                                + " clipCur1.trimStartTime:"
                                                + clipCur.trimStartTime);
                                LogUtil.info("Seek",
                                        "prepared: local_time:" + local_time
                                                + " needSeekVideo:"
                                                + needSeekVideo);
                                if (clipCur.trimStartTime > 0
                                        || needSeekVideo) {
                                    if (local_time > 0.1
                                            || needSeekVideo) {
                                        playbackHandler.postDelayed(
                                                new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        LogUtil.info("Seek",
                                                                "seekVideo EditAc.EditAcStatesEntity."
                                                                        + "FX_STATE_PLAY_VIDEO_PREPARED 2: ~");
                                                        if (player != null)
                                                            player.seekVideo((int) (local_time * 1000) + 10);
                                                    }
                                                }, 0L);
                                    }
                                    // Cleared only once a seek has been queued (or skipped for a
                                    // near-zero local time), so an untrimmed clip without a
                                    // pending seek leaves it untouched.
                                    needSeekVideo = false;
                                }
                                // Posted after the seek, with the same zero delay, so resuming is
                                // queued behind the seek.
                                playbackHandler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (player != null)
                                            player.resumeVideo();
                                    }
                                }, 0);
                            }
                        }
                    } else {
                        LogUtil.info("Seek", "prepared: break; fx_play_cur_time:" + curPlayTime);
                    }
                    break;
                case 39: // 延迟更新进度
                    // Applies a position deferred by a storyboard tap during a seek. arg1 is
                    // milliseconds when 0 or more, and a negative arg1 means the start of
                    // lastClipIndex.
                    if (seekPending) {
                        float position;
                        int play_time = msg.arg1;
                        if (play_time >= 0) {
                            position = play_time / 1000f;
                        } else {
                            position = previewController
                                    .getClipStartTime(lastClipIndex);
                        }
                        player.setPlayTime(position);
                        seekPending = false;
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Makes clip index the database's current clip, falling back to clip 0 when that yields null.
     * With effectStart false it also seeks the audio and voice services to the player's time. It
     * always sets isExecution.
     */
    public void selectClip(int index, boolean effectStart) {
        mediaDatabase.setCurrentClip(index);
        currentClip = mediaDatabase.getCurrentClip();
        if (currentClip == null) {
            mediaDatabase.setCurrentClip(0);
            currentClip = mediaDatabase.getCurrentClip();
        }
        if (!effectStart) {
            updateServicesState(-1);
        }
        mediaDatabase.isExecution = true;
    }

    /**
     * Pauses the renderer, the video and both services, and shows the play button again.
     */
    private void pauseAndShowPreview() {
        player.pausePlayer();
        player.pauseVideo();
        pauseServices();
        previewButton.setVisibility(View.VISIBLE);
    }

    /**
     * True from initViews until the first onWindowFocusChanged, which uses it to build the
     * renderer exactly once.
     */
    boolean needsLayout = false;

    /**
     * Highlights in the strip the effect stored on the current clip, mapping its id to a strip
     * position with value key 0. Nothing changes when the strip is hidden or the clip has no
     * effect.
     */
    private void updateFxSelection(int newClipIndex) {
        if (currentClip == null) {
            currentClip = mediaDatabase.getCurrentClip();
            if (currentClip == null) {
                return;
            }
        }
        if (fxListView != null && fxListView.getVisibility() == View.VISIBLE
                && currentClip.fxFilterEntity != null) {
            fxAdapter.setSelectedPosition(FxManager
                    .getFxValueInt(currentClip.fxFilterEntity.filterId,
                            0));
        }
    }

    /**
     * Shows the three-option popup. typeText is the string resource of the current effect's name.
     * Each option calls the given listener and then closes the dialog.
     */
    private void showAutoSelectPopup(final FxManager.AutoMode operationType,
                                     View.OnClickListener listener, int typeText) {

        LayoutInflater inflater = LayoutInflater.from(this);
        final View layout = inflater.inflate(R.layout.popup_auto_select, null);
        final Dialog dialog = new WidthAdjustDialog(this, R.style.fade_dialog_style);
        dialog.setContentView(layout);

        TextView optSomebody = (TextView) dialog.findViewById(R.id.opera_current_values);
        TextView optAuto = (TextView) dialog.findViewById(R.id.opera_auto_values);
        TextView optClean = (TextView) dialog.findViewById(R.id.opera_all_clear);

        if (operationType == FxManager.AutoMode.FX_AUTO) {
            optAuto.setText(R.string.use_auto_fx_values);
            // With no effect chosen there is nothing to spread, so the apply-this-to-all option is
            // hidden.
            if (typeText == R.string.editor_fx_type_none) {
                optSomebody.setVisibility(View.GONE);
            } else {
                // Prefixes the option's own text with the quoted effect name. Example: a name of
                // Blur turns the text T into "Blur": followed by T.
                StringBuffer effectBuffer = new StringBuffer();
                effectBuffer.append("\"");
                effectBuffer.append(context.getResources().getString(typeText));
                effectBuffer.append("\":");
                effectBuffer.append(optSomebody.getText());
                optSomebody.setText(effectBuffer.toString());
            }

        } else if (operationType == FxManager.AutoMode.TR_AUTO) {
            optAuto.setText(R.string.use_auto_tr_values);
            if (typeText == R.string.editor_trans_type_none) {
                optSomebody.setVisibility(View.GONE);
            } else {
                StringBuffer transBuffer = new StringBuffer();
                transBuffer.append("\"");
                transBuffer.append(context.getResources().getString(
                        typeText));
                transBuffer.append("\":");
                transBuffer.append(optSomebody.getText());
                optSomebody.setText(transBuffer.toString());
            }
        }

        optSomebody.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                listener.onClick(arg0);

                // The dialog is dismissed only while the activity is not finishing and the dialog
                // is still showing, so the listener's work can end the screen first without a
                // dismiss on a dead window.
                if (context != null && !isFinishing() && dialog != null
                        && dialog.isShowing()) {
                    dialog.dismiss();
                }

            }
        });
        optAuto.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                listener.onClick(arg0);

                if (context != null && !isFinishing() && dialog != null
                        && dialog.isShowing()) {
                    dialog.dismiss();
                }
            }
        });
        optClean.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                listener.onClick(arg0);

                if (context != null && !isFinishing() && dialog != null
                        && dialog.isShowing()) {
                    dialog.dismiss();
                }
            }
        });

        dialog.show();
    }

    @Override
    protected void onPause() {
        super.onPause();
        c.a(this);

        // Playback is paused when the activity leaves the foreground, and the flag lets onResume
        // restart it.
        if (player != null && player.isPlaying()) {
            wasPlayingOnPause = true;
            player.pausePlayer();
            player.pauseVideo();
            pauseServices();
        } else {
            wasPlayingOnPause = false;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        c.b(this);

        if (wasPlayingOnPause) {
            wasPlayingOnPause = false;
            // Restart is delayed by 800 ms, then the player, the services and the hidden play
            // button are restored together.
            playbackHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    player.play();
                    bindServices();
                    previewButton.setVisibility(View.GONE);
                }
            }, 800);

        }
    }

    /**
     * When the audio service connects, it gets the project's music volume for both channels and
     * the sound list, and starts playing. Disconnecting clears the reference so the next bind
     * creates a fresh connection.
     */
    private ServiceConnection audioConnection = new ServiceConnection() {

        @Override
        public void onServiceDisconnected(ComponentName name) {
            audioClipService = null;
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            audioClipService = ((AudioClipService.AudioBinder) service).getService();
            if (audioClipService != null) {
                audioClipService.setVolume(mediaDatabase.f_music, mediaDatabase.f_music);
                audioClipService.setSoundList(mediaDatabase.getSoundList());
                audioClipService.play();
            }
        }
    };

    /**
     * Resumes a connected service directly; otherwise it binds with BIND_AUTO_CREATE and playback
     * starts in onServiceConnected.
     */
    private synchronized void bindAudioService() {
        if (audioClipService != null) {
            audioClipService.play();
        } else {
            Intent playService = new Intent(context, AudioClipService.class);
            bindService(playService, audioConnection, Context.BIND_AUTO_CREATE);
        }
    }

    /**
     * Same pattern as the audio connection, but it is fed the project's voice list.
     */
    private ServiceConnection voiceConnection = new ServiceConnection() {

        @Override
        public void onServiceDisconnected(ComponentName name) {
            voiceClipService = null;

        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            voiceClipService = ((VoiceClipService.LocalBinder) service).getService();
            if (voiceClipService != null) {
                voiceClipService.setVolume(mediaDatabase.f_music, mediaDatabase.f_music);
                voiceClipService.setVoiceList(mediaDatabase.getVoiceList());
                voiceClipService.play();
            }
        }

    };

    private synchronized void bindVoiceService() {
        if (voiceClipService != null) {
            voiceClipService.play();
        } else {
            Intent playService = new Intent(context, VoiceClipService.class);
            bindService(playService, voiceConnection, Context.BIND_AUTO_CREATE);
        }
    }

    /**
     * Stops the service and clears the reference before unbinding, so later pause or seek calls
     * skip it. Any exception from stop or unbind is only printed.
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

    private synchronized void pauseServices() {
        if (audioClipService != null) {
            audioClipService.pause();
        }
        if (voiceClipService != null) {
            voiceClipService.pause();
        }
    }

    /**
     * Seeks both services to the player's time in milliseconds, keeping their play state in line
     * with the player. Afterwards, 0 also binds the services and 1 pauses them; the -1 used in
     * this file only seeks.
     */
    private synchronized void updateServicesState(int playbackState) {
        if (audioClipService != null) {// 更新当前播放位置
            audioClipService.seekTo((int) (player.getPlayTime() * 1000),
                    player.isPlaying());
        }
        if (voiceClipService != null) { // 更新当前播放位置
            voiceClipService.seekTo((int) (player.getPlayTime() * 1000),
                    player.isPlaying());
        }

        switch (playbackState) {
            case 0: // 播放开始
                bindServices();
                break;
            case 1:
                pauseServices();
                break;
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        SystemRuntimeInfo.logMemoryInfo("EditAc onStop before:");
        LogUtil.info("VIDEOEDIT", "EditAc onStop");
        LogUtil.info("ClearVideoPath", "EditAc.onStop");
        SystemRuntimeInfo.logMemoryInfo("EditAc onStop after:");
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean ret = false;
        switch (keyCode) {
            // 返回上一界面
            case KeyEvent.KEYCODE_BACK: {
                saveAndExit(false);
                ret = true;
                break;
            }
            default:
                ret = super.onKeyDown(keyCode, event);
                break;
        }
        return ret;
    }

    /**
     * With isAdd false the clip list is replaced by the snapshot taken on entry, undoing every
     * effect set here; with isAdd true camera clip audio is added instead. Either way the append
     * clips go back at index 0 and at the end, so the caller gets the list in the shape it sent.
     */
    private void saveAndExit(boolean isAdd) {
        if (!isAdd) {
            mediaDatabase.setClipArray(clipCopy);
        } else {
            mediaDatabase.addCameraClipAudio();
        }

        if (prependClip != null) {
            mediaDatabase.getClipArray().add(0, prependClip);
        }
        if (appendClip != null) {
            mediaDatabase.getClipArray().add(mediaDatabase.getClipArray().size(), appendClip);
        }
        // The renderer is stopped and its views removed before finishing, and the services are
        // unbound so sound does not continue after the screen closes.
        if (player != null) {
            player.stopVideo();
            player.releaseBackgroundView();
        }

        glViewContainer.removeAllViews();
        unbindServices();
        Intent intent = new Intent(this, EditAc.class);
        intent.putExtra("serializableImgData", mediaDatabase);
        // Result code 11 carries the project back to the caller under the same extra key it
        // arrived with.
        setResult(11, intent);
        finish();
    }

    @Override
    public void onDestroy() {
        unbindServices();
        super.onDestroy();
    }

    /**
     * Sets up rendering. The first call creates the RenderView at glWidth × glHeight and hands
     * FxManager that screen size. Later calls keep the player but drop the ClipManager so a new
     * one is built. Either way it ends by starting the preview at editorRenderTime through message
     * 8.
     */
    private void updateGlViewSize() {// 改变编辑的预览的大小
        if (player == null) {
            if (player != null) {
                pauseAndShowPreview();
                glViewContainer.removeView(player.getView());
                player.releaseBackgroundView();
                player = null;
            }
            FxManager.initialize();
            previewController = null;
            player = new RenderView(this, playbackHandler);
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                    glWidth, glHeight);
            player.getView().setLayoutParams(params);
            FxManager.setScreenSize(glWidth, glHeight);
            player.getView().setVisibility(View.VISIBLE);

            glViewContainer.removeAllViews();
            glViewContainer.addView(player.getView());
        } else
            previewController = null;

        LogUtil.info("OpenGL", "changeGlViewSizeDynamic width:" + glWidth
                + " height:" + glHeight);

        float oldGlViewHeightChange = glViewHeightChange;
        float oldGlViewWidthChange = glViewWidthChange;

        // Caches the view's measured size, or glWidth/glHeight while the view has not been laid
        // out (width or height 0).
        glWidthCache = player.getView().getWidth() == 0 ? glWidth : player.getView().getWidth();
        glHeightCache = player.getView().getHeight() == 0 ? glHeight : player.getView().getHeight();
        // Half the size change keeps the view centred. Example: previous height 720 and new height
        // 640 give 40. On the first call prevGlHeight equals glHeight, so the change is 0 and
        // glViewTop is glOriginY.
        glViewWidthChange = (prevGlWidth - glWidth) / 2f;
        glViewHeightChange = (prevGlHeight - glHeight) / 2f;
        glViewTop = glOriginY + glViewHeightChange;
        glViewBottom = glViewTop + glHeight;

        LogUtil.info("EditAc", "changeGlViewSizeDynamic oldGlViewWidthChange:"
                + oldGlViewWidthChange + " glViewWidthChange:"
                + glViewWidthChange + " oldGlViewHeightChange:"
                + oldGlViewHeightChange + " glViewHeightChange:"
                + glViewHeightChange + " glOriginY:" + glOriginY
                + " glViewTop:" + glViewTop + " glViewTop:" + glViewBottom);

        if (previewController == null) {
            // The play time and a range of one clip (editorClipIndex to editorClipIndex + 1) are
            // set before the ClipManager is built.
            player.setPlayTime(editorRenderTime);
            player.setRange(editorClipIndex, editorClipIndex + 1);
            previewController = new ClipManager(this, player,
                    playbackHandler);
            // a time report (message 3) queued before message 8 reads the project
            previewController.setMediaDatabase(mediaDatabase);
            LogUtil.info("FX_STATE_PLAY_RESET_MEDIABASE", "changeGlViewSizeDynamic");
            Message msg = new Message();
            msg.what = 8;
            playbackHandler.sendMessage(msg);
        }
    }


    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Runs once, on the first focus, when the layout has real positions: it records the
        // current size as the baseline and the container's Y as glOriginY, and only then builds
        // the renderer.
        if (needsLayout) {
            needsLayout = false;
            prevGlHeight = glHeight;
            prevGlWidth = glWidth;

            glOriginY = glViewContainer.getY();

            updateGlViewSize();

            // Queued after message 8 from updateGlViewSize. When the starting clip is a video, it
            // seeks to the render time's offset inside that clip. Example: render time 6.5 s and
            // clip start 5.0 s give 1500 ms, added to the clip's trim start.
            playbackHandler.post(new Runnable() {
                @Override
                public void run() {
                    MediaClip curClip = mediaDatabase.getClip(editorClipIndex);

                    if (curClip != null && curClip.mediaType == VideoEditData.VIDEO_TYPE) {
                        float startTime = previewController.getClipStartTime(editorClipIndex);
                        int relativeTime = (int) ((editorRenderTime - startTime) * 1000);
                        player.seekVideo((int) (curClip.getTrimStartTime()
                                + relativeTime));
                    }
                }
            });

            int titleH = getResources().getDimensionPixelSize(R.dimen.actionbar_title_height);
            int bottomToolH = ((LinearLayout) findViewById(R.id.lb_clip_tools)).getHeight();
            // The storyboard fills the height left under the title and above the bottom tools,
            // never less than 25 pixels, and is pinned to the bottom of its parent.
            int storyLpHeight = App.screenHeight - titleH - bottomToolH;
            if (storyLpHeight < 25) {
                storyLpHeight = 25;
            }
            RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, storyLpHeight);
            rlp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            storyBoardView.setAllowLayout(true);
            storyBoardView.setLayoutParams(rlp);
            storyBoardView.setVisibility(View.VISIBLE);
        }
    }
}
