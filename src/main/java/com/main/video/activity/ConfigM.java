/*
 * Lets the user place, trim, mute and balance background-music entries over a video project's
 * timeline while previewing it. onCreate reads the serialized MediaDatabase and start position
 * from the Intent and keeps a copy of the sound list. The first window focus then builds the
 * RenderView and ClipManager, both wired to one PlaybackHandler. Render-side time reports arrive
 * as handler messages, which move the timeline, the time label and the bound AudioClipService.
 * Timeline gestures, the volume SeekBar and the buttons edit SoundEntity fields and send a save
 * message. Music chosen in MusicAs comes back through onActivityResult, and leaving returns the
 * project to EditAc with result code 6.
 */
package com.main.video.activity;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.main.video.ClipManager;
import com.main.video.effect.FxManager;
import com.main.video.model.ClipInfo;
import com.main.video.service.AudioClipService;
import com.main.video.tool.LogUtil;
import com.main.video.tool.PopupTipsHelper;
import com.main.video.tool.PrefUtil;
import com.main.video.tool.TimelineView;
import com.main.video.tool.ToastHelper;
import com.main.video.util.DialogUtil;
import com.main.video.util.SoundListUtil;
import com.videoshow.editor.videoslide.R;

import hl.productor.render.RenderView;
import hl.productor.fxlib.ClipType;
import hl.productor.fxlib.FxConfig;
import hl.productor.fxlib.HLRenderThread;
import hl.productor.fxlib.MediaPin;

import java.util.ArrayList;
import java.util.List;

import org.melvetor.danmaku.helper.SystemUtility;
import org.dradelor.videoeditor.database.MediaClip;
import org.dradelor.videoeditor.database.MediaDatabase;
import org.dradelor.videoeditor.database.SoundEntity;
import org.dradelor.videoeditor.database.VideoEditData;

public class ConfigM extends BaseActivity implements
        SeekBar.OnSeekBarChangeListener, TimelineView.OnTimelineListener {

    /**
     * Handler message codes. This class itself sends only 8 and 43. Codes 0, 3 and 25 are never
     * sent here, so they reach PlaybackHandler through the RenderView and ClipManager that
     * rebuildPlayer hands this handler to.
     */
    private static final int MSG_STOP_PREVIEW = 0;
    private static final int MSG_UPDATE_CURRENT_TIME = 3;
    private static final int MSG_LOAD_CLIP_PLAYER = 8;
    private static final int MSG_RESET_PLAYER = 25;
    private static final int MSG_SAVE_EFFECT = 43;

    private final String tag = "ConfigMusicActivity";
    /**
     * Snapshot of the project's sound list taken in onCreate through SoundListUtil.copyList;
     * finishWithResult(false) puts it back so leaving without confirming drops every edit made
     * here.
     */
    private ArrayList<SoundEntity> originalSoundList;

    /**
     * Sized in initViews to full width by screenWidth in height, giving a square preview area.
     */
    private FrameLayout previewContainer;
    private FrameLayout commonPreviewContainer;
    /**
     * Hosts the RenderView's view; rebuildPlayer empties it and adds the new view,
     * finishWithResult empties it again.
     */
    private RelativeLayout fxContainer;
    /**
     * Null until the first onWindowFocusChanged runs rebuildPlayer, which is why click, handler
     * and seek paths test it before use.
     */
    private RenderView player;
    private Handler handler;

    private ImageButton addMusicButton;
    private ImageButton deleteMusicButton;
    private ImageButton cancelMusicButton;
    private Button previewButton;
    private Button setAudioButton;
    private Button durationButton;
    private Button muteButton;

    private LinearLayout volumeLayout;
    private SeekBar volumeSeekBar;
    private TextView totalLengthText;
    private TextView seekTimeText;
    private TextView videoVolumeText;
    private TextView musicVolumeText;

    // 设备屏幕宽度
    public static int screenWidth; // 屏幕宽度（像素）

    // 设备屏幕高度
    public static int screenHeight; // 屏幕高度（像素）

    private TimelineView timelineView;

    /**
     * Project length in milliseconds, filled by the runnable rebuildPlayer posts; while it is
     * still 0, seekToMsec ignores scrolls.
     */
    private int totalDuration;

    private RelativeLayout backButton;
    private RelativeLayout nextButton;
    private TextView titleText;

    /**
     * Created only in rebuildPlayer; PlaybackHandler drops every message while this or player is
     * null.
     */
    private ClipManager clipController;
    /**
     * One-shot guard so the player is built on the first focus change only, not every time the
     * window regains focus.
     */
    boolean needsInit = true;

    /**
     * Last nonzero video volume seen by the mute button, written back into every entry when the
     * button is toggled off again.
     */
    private int savedMuteVolume = 0;
    private AudioClipService audioService = null;
    /**
     * Clip index seen in the previous time report; -1 means no report yet, so the first clip
     * change skips the video/image transition handling.
     */
    int lastClipIndex = -1;
    /**
     * Re-entry guard for MSG_SAVE_EFFECT so a nested save request during updateSound is dropped.
     */
    public boolean saving = false;
    private MediaDatabase mediaDatabase;
    private String loadType;
    private SoundEntity currentSound;

    private int popupDelayMs = 0;
    /**
     * Start position in seconds and its clip index from the Intent; onActivityResult can overwrite
     * both from MusicAs static fields before the player is built.
     */
    private float renderTime = 0;
    private int clipIndex = 0;

    /**
     * Makes the first time report select the sound under the cursor even when playback is paused.
     */
    private boolean firstUpdate = true;
    /**
     * Set by onRestart; stops the photo-music tip from being shown again when the user comes back
     * to this screen.
     */
    private boolean restarted;
    private boolean windowVisible = false;

    /**
     * Binding is only started from startAudio, so on connect the service gets the current sound
     * list and starts playing at once; a disconnect only clears the reference, and the next
     * startAudio binds again.
     */
    private ServiceConnection audioConnection = new ServiceConnection() {
        public void onServiceDisconnected(ComponentName name) {
            audioService = null;
            LogUtil.debug("ConfigMusicActivity",
                    "onServiceDisconnected=============断开绑定============");
        }

        public void onServiceConnected(ComponentName name, IBinder service) {
            LogUtil.debug("ConfigMusicActivity",
                    "onServiceConnected =============绑定成功============");
            audioService = ((AudioClipService.AudioBinder) service).getService();
            if (audioService != null) {
                audioService.setSoundList(mediaDatabase.getSoundList());
                LogUtil.debug("ConfigMusicActivity", "onServiceConnected===="
                        + ">" + timelineView.getMsecForTimeline());
                audioService.play();
            }
        }
    };
    /**
     * Set by onPause when the preview was playing, consumed by onResume to restart both video and
     * audio.
     */
    boolean resumeAfterPause = false;
    /**
     * Sound picked in MusicAs that could not be placed yet because player or clipController was
     * null; onWindowFocusChanged adds it 800 ms after the first load.
     */
    private SoundEntity pendingSound = null;
    /**
     * True once bindService returned true, so unbindAudioService unbinds even when the connection
     * callback has not delivered audioService yet.
     */
    private boolean audioBound = false;
    int timelineOffset = 0;
    int lastPlayMsec = 0;
    int lastSeekMsec = 0;
    int lastDragMsec = 0;
    float lastRenderSec = 0;
    private float seekBaseTime = 0;
    /**
     * Static so a later instance can use them as the default for the glWidthEditor/glHeightEditor
     * extras; they are also what finishWithResult reports back to EditAc.
     */
    private static int savedGlWidth = 0;
    private static int savedGlHeight = 0;
    public static int glWidth = 0;
    public static int glHeight = 0;
    public static boolean autoPlay = true;
    int focusClipIndex = -1;

    private boolean pendingLoad = false;
    /**
     * Set right after rebuildPlayer; MSG_LOAD_CLIP_PLAYER is ignored until then.
     */
    private boolean clipsReady = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Only the views are built here; the player needs the window, so it waits for
        // onWindowFocusChanged.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_conf_music);
        LogUtil.debug(tag, "xxw onCreate===>");
        Intent intent = getIntent();
        // The project must be present: the sound-list access a few lines below dereferences it
        // without a check.
        mediaDatabase = (MediaDatabase) intent
                .getSerializableExtra("serializableImgData");
        loadType = intent.getStringExtra("load_type");
        // Without the extras the size falls back to the GL size kept by an earlier instance, which
        // is 0 if none was ever built.
        glWidth = intent.getIntExtra("glWidthEditor", savedGlWidth);
        glHeight = intent.getIntExtra("glHeightEditor", savedGlHeight);
        renderTime = intent.getFloatExtra("editorRenderTime", 0);
        clipIndex = intent.getIntExtra("editorClipIndex", 0);
        originalSoundList = new ArrayList<SoundEntity>();
        // With no sound list the snapshot stays empty, so cancelling later installs an empty list
        // rather than null.
        if (mediaDatabase.getSoundList() != null) {
            originalSoundList.addAll(SoundListUtil.copyList(mediaDatabase
                    .getSoundList()));
        }
        // Screen size must be known before initViews, which uses screenWidth as the preview
        // height.
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        screenWidth = dm.widthPixels;
        screenHeight = dm.heightPixels;

        initViews();
        popupDelayMs = getResources().getInteger(
                R.integer.popup_delay_time);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        restarted = true;
    }

    /**
     * Realigns the decoder after a time report of 0. curSec only chooses the clip, while the
     * offset comes from player.getPlayTime(). For a video clip placed at 4.0 s with 1.5 s trimmed
     * and play time 5.0, seekSec is 2.5 and the seek goes to 2510 ms. Offsets of 0.1 s or less
     * skip the seek and only resume. Image clips do nothing.
     */
    private void seekPlayerToTime(final float curSec) {
        if (null == player || null == clipController) {
            return;
        }

        int curClipIndex = clipController.getClipIndex(curSec);

        ArrayList<ClipInfo> clips = clipController.getMediaDatabase().getClipList();
        if (clips != null) {
            LogUtil.debug("ClearVideoPath",
                    "EditAcStatesEntity.FX_STATE_PLAY_VIDEO_PREPARED tmp_cur_clip_index:"
                            + curClipIndex);
            // Assumes getClipIndex returns an index inside the clip list; no bounds check is made
            // here.
            final ClipInfo currentClip = clips.get(curClipIndex);
            if (currentClip.type != ClipType.Image) {
                final float seekSec = player.getPlayTime()
                        - currentClip.gVideoClipStartTime
                        + currentClip.trimStartTime;
                LogUtil.debug(
                        tag,
                        "prepared===" + player.getPlayTime() + "==="
                                + currentClip.gVideoClipStartTime + "==="
                                + currentClip.trimStartTime);
                if ((double) seekSec > 0.1d) {
                    final int seekMsec = (int) (seekSec * 1000) + 10;
                    // Both runnables are posted with zero delay and run in posting order after the
                    // current message, so the seek is queued before the resume.
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            LogUtil.debug("Seek",
                                    "seekVideo EditAc.EditAcStatesEntity.FX_STATE_PLAY_VIDEO_PREPARED 2: ~");
                            player.seekVideo(seekMsec);
                        }
                    }, 0);
                }

                handler.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        if (player != null) {
                            player.resumeVideo();
                        }

                    }
                }, 0);
            }
        }
    }

    /**
     * 初始化视图
     */
    private void initViews() {
        previewContainer = (FrameLayout) findViewById(R.id.conf_preview_container);
        previewButton = (Button) findViewById(R.id.conf_btn_preview);
        setAudioButton = (Button) findViewById(R.id.conf_set_audio);
        muteButton = (Button) findViewById(R.id.bt_video_sound_mute);
        // The mute button is hidden, although its click handling below stays wired.
        muteButton.setVisibility(View.INVISIBLE);
        totalLengthText = (TextView) findViewById(R.id.conf_text_length);
        volumeLayout = (LinearLayout) findViewById(R.id.conf_ln_seek_volume);
        videoVolumeText = (TextView) findViewById(R.id.conf_volume_video);
        musicVolumeText = (TextView) findViewById(R.id.conf_volume_music);
        volumeSeekBar = (SeekBar) findViewById(R.id.conf_volume_seek);
        seekTimeText = (TextView) findViewById(R.id.conf_text_seek);
        timelineView = (TimelineView) findViewById(R.id.conf_timeline_view);
        addMusicButton = (ImageButton) findViewById(R.id.conf_add_music);
        deleteMusicButton = (ImageButton) findViewById(R.id.conf_del_music);
        cancelMusicButton = (ImageButton) findViewById(R.id.conf_cancel_music);

        // Height equal to the screen width makes the preview container square.
        LinearLayout.LayoutParams ll = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, screenWidth);
        previewContainer.setLayoutParams(ll);

        fxContainer = (RelativeLayout) findViewById(R.id.conf_rl_fx_openglview);
        commonPreviewContainer = (FrameLayout) findViewById(R.id.fl_preview_container_common);

        ButtonClickListener listener = new ButtonClickListener();

        backButton = (RelativeLayout) findViewById(R.id.rl_back);
        backButton.setOnClickListener(listener);

        findViewById(R.id.iv_back_arrow).setVisibility(View.VISIBLE);

        nextButton = (RelativeLayout) findViewById(R.id.rl_next);
        nextButton.setOnClickListener(listener);
        findViewById(R.id.iv_next_tick).setVisibility(View.VISIBLE);

        titleText = (TextView) findViewById(R.id.tv_title);
        titleText.setText(getResources().getText(R.string.toolbox_multi_music));

        previewContainer.setOnClickListener(listener);
        previewButton.setOnClickListener(listener);
        addMusicButton.setOnClickListener(listener);
        deleteMusicButton.setOnClickListener(listener);
        cancelMusicButton.setOnClickListener(listener);
        volumeSeekBar.setOnSeekBarChangeListener(this);
        muteButton.setOnClickListener(listener);

        // Adding, volume and delete start disabled. The runnable posted by rebuildPlayer enables
        // volume and delete, and the first updateSoundControls call enables adding.
        addMusicButton.setEnabled(false);
        volumeSeekBar.setEnabled(false);

        deleteMusicButton.setEnabled(false);

        // The handler must exist before rebuildPlayer, which passes it to the RenderView and
        // ClipManager.
        handler = new PlaybackHandler();

        timelineView.setOnTimelineListener(this);
        seekTimeText.setText(SystemUtility.getTimeMinSecFormt(0) + "");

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
        // Cleared here so delayed tip runnables posted earlier will not show while the activity is
        // paused.
        windowVisible = false;
        com.umeng.a.c.a(this);
        // Only a preview that was actually playing is remembered for restart; otherwise the flag
        // is reset so onResume leaves playback alone.
        if (player != null && player.isPlaying()) {
            resumeAfterPause = true;
            player.pausePlayer();
            player.pauseVideo();
            stopAudio();
        } else {
            resumeAfterPause = false;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        com.umeng.a.c.b(this);
        // Playback restarts 800 ms after resuming rather than at once; the runnable uses player
        // without a null check.
        if (resumeAfterPause) {
            resumeAfterPause = false;
            handler.postDelayed(new Runnable() {
                public void run() {
                    player.play();
                    startAudio();
                    previewButton.setVisibility(View.GONE);
                }
            }, 800);
        }

        // The photo-movie music tip appears only on a fresh start for an image project and only
        // while the preference asks for it; the delayed runnable rechecks finishing and window
        // focus.
        if (!restarted && "image".equals(loadType)
                && PrefUtil.isPhotoMusicTipNeeded(this)) {
            timelineView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (!isFinishing() && windowVisible) {
                        PopupTipsHelper.showCenterTips(ConfigM.this,
                                timelineView,
                                R.string.default_music_tip_photomovie, 0, 10, 0);
                    }
                }
            }, popupDelayMs);
        }

        // Paired with setBackgroundPlaying(false) in onStop.
        if (player != null) {
            player.setBackgroundPlaying(true);
        }
    }

    /**
     * Plays through the bound service, or binds first and lets onServiceConnected start playback.
     */
    private synchronized void startAudio() {
        if (audioService != null) {
            audioService.play();
        } else {
            bindAudioService();
        }
    }

    private synchronized void stopAudio() {
        if (audioService != null) {
            audioService.pause();
        }
    }

    private class ButtonClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // Only the delete case uses this; it turns true when no sound or voice entries remain.
            boolean finished = false;
            switch (v.getId()) {
                case R.id.rl_back:
                    finishWithResult(false);
                    break;

                case R.id.rl_next:
                    finishWithResult(true);
                    break;

                // The button is disabled for one second after each tap so rapid taps cannot start
                // overlapping background updates.
                case R.id.bt_video_sound_mute:
                    if (player != null) {
                        muteButton.setEnabled(false);
                        muteButton.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                muteButton.setEnabled(true);
                            }
                        }, 1000);
                        // Playback is paused, then both the render time and the video path are
                        // reset, so the preview restarts from 0 after the volume change.
                        if (player.isPlaying()) {
                            togglePreview(true);
                        }

                        player.setPlayTime(0);
                        player.resetVideoPath();

                        ArrayList<SoundEntity> soundList = mediaDatabase
                                .getSoundList();
                        // The first entry's nonzero volume is remembered, then every entry is set
                        // to 0 when the button is not yet selected and back to the remembered
                        // value when it is. Example: first entry at 60 and button unselected gives
                        // all entries 0; the next tap restores 60.
                        if (soundList != null && soundList.size() > 0) {
                            int musicsetVideo = soundList.get(0).musicset_video;
                            if (musicsetVideo != 0) {
                                savedMuteVolume = musicsetVideo;
                            }
                            for (int i = 0; i < soundList.size(); i++) {
                                SoundEntity soundItem = soundList.get(i);
                                if (!muteButton.isSelected()) {
                                    soundItem.musicset_video = 0;
                                } else {
                                    soundItem.musicset_video = savedMuteVolume;
                                }
                            }
                        }
                        // 修改配音音量,配音音量跟视频的音量是联动的
                        List<SoundEntity> mVoiceList = mediaDatabase
                                .getVoiceList();
                        if (mVoiceList != null && mVoiceList.size() > 0) {
                            // Voice entries follow the same mute state as the sound list, and the
                            // remembered value is taken from the first sound entry.
                            int musicsetVoice = soundList.get(0).musicset_video;
                            if (musicsetVoice != 0) {
                                savedMuteVolume = musicsetVoice;
                            }
                            for (int i = 0; i < mVoiceList.size(); i++) {
                                SoundEntity soundItem = mVoiceList.get(i);
                                if (!muteButton.isSelected()) {
                                    soundItem.musicset_video = 0;
                                } else {
                                    soundItem.musicset_video = savedMuteVolume;
                                }
                            }
                        }
                        // The selected state flips only after both loops, so the loops read the
                        // state from before this tap.
                        muteButton.setSelected(!muteButton.isSelected());
                        // The sound update runs on a background thread; the post-execute hook does
                        // nothing.
                        new AsyncTask<Void, Void, Void>() {
                            @Override
                            protected Void doInBackground(Void... params) {
                                clipController
                                        .updateSound(mediaDatabase);
                                return null;
                            }

                            @Override
                            protected void onPostExecute(Void result) {
                                onUpdateDone(result);
                            }

                            protected void onUpdateDone(Void result) {
                            }
                        }.execute();
                    }
                    break;

                case R.id.conf_btn_preview:
                    // The save is queued before playback starts, so PlaybackHandler applies the
                    // current sound settings when it reaches the message.
                    if (player != null) {
                        Message msg = new Message();
                        msg.what = MSG_SAVE_EFFECT;
                        handler.sendMessage(msg);
                        if (!player.isPlaying()) {
                            togglePreview(false);
                        }
                    }
                    break;

                case R.id.conf_add_music:
                    if (player != null) {
                        // Music cannot be added while previewing; the user is told to pause first.
                        if (player.isPlaying()) {
                            ToastHelper.showToast(R.string.voice_info1);
                            break;
                        }

                        // The project must report free room at the timeline cursor for the
                        // timeline's total duration; otherwise the picker never opens.
                        if (!mediaDatabase.requestMusicSpace(
                                timelineView.getMsecForTimeline(),
                                timelineView.getDurationMsec())) {
                            ToastHelper.showToast(R.string.timeline_not_space);
                            break;
                        }
                        Intent intent1 = new Intent(ConfigM.this,
                                MusicAs.class);
                        intent1.putExtra("REQUEST_CODE", 1);
                        intent1.putExtra("RESULT_CODE", 1);
                        if (mediaDatabase.getSoundList() != null) {
                            Bundle bundle = new Bundle();
                            bundle.putSerializable("soundList",
                                    mediaDatabase.getSoundList());
                            intent1.putExtras(bundle);
                        }
                        // The current render time and clip index travel to MusicAs so they can
                        // come back through its static fields and restore the position.
                        if (clipController != null) {
                            float curTime = player.getPlayTime();
                            LogUtil.debug(tag, "xxw conf_add_music===>" + curTime);
                            intent1.putExtra("editorRenderTime", curTime);
                            intent1.putExtra("editorClipIndex",
                                    clipController.getClipIndex(curTime));
                        }
                        startActivityForResult(intent1, 1);
                    }
                    break;

                case R.id.conf_del_music:
                    if (player != null) {
                        if (player.isPlaying()) {
                            ToastHelper.showToast(R.string.voice_info1);
                            break;
                        }
                        // After removing the selected entry, whatever sits under the cursor is
                        // selected and the controls are refreshed to match.
                        timelineView.removeSoundEntity(currentSound);
                        currentSound = timelineView.selectSoundAtCursor(false);
                        updateSoundControls(currentSound);

                        // A null voice list counts as empty, so only the sound list decides; the
                        // sound list itself is assumed non-null here.
                        if (mediaDatabase.getVoiceList() != null) {
                            if (mediaDatabase.getVoiceList().size() == 0
                                    && mediaDatabase.getSoundList().size() == 0) {
                                finished = true;
                            }
                        } else if (mediaDatabase.getSoundList().size() == 0) {
                            finished = true;
                        }
                        if (finished) {
                            Message msg = new Message();
                            msg.what = MSG_SAVE_EFFECT;
                            handler.sendMessage(msg);
                        }
                    }
                    break;

                case R.id.conf_preview_container:
                    // Tapping the preview while it plays pauses it; a tap while paused does
                    // nothing.
                    if (player != null && player.isPlaying()) {
                        togglePreview(true);
                    }
                    break;
            }
        }
    }

    /**
     * Cancelling installs the snapshot taken in onCreate, and confirming calls upCameraClipAudio
     * on the project instead. In both cases the video is stopped, the render view and audio
     * service are released, and the project plus GL size go back to EditAc with result 6.
     */
    private void finishWithResult(boolean applyChanges) {
        if (!applyChanges) {
            mediaDatabase.setSoundList(originalSoundList);
        } else {
            mediaDatabase.upCameraClipAudio();
        }
        if (player != null) {
            player.stopVideo();
            player.releaseBackgroundView();
        }
        fxContainer.removeAllViews();
        unbindAudioService();
        Intent intent = new Intent(this, EditAc.class);
        intent.putExtra("serializableImgData", mediaDatabase);
        intent.putExtra("isConfigTextEditor", true);
        intent.putExtra("isConfigStickerEditor", true);
        intent.putExtra("isConfigDrawEditor", true);
        intent.putExtra("glWidthConfig", savedGlWidth);
        intent.putExtra("glHeightConfig", savedGlHeight);
        setResult(6, intent);
        finish();
    }

    /**
     * Pausing stops audio before the player and selects the sound under the cursor. Playing hides
     * the controls, clears the selection and starts audio before the player. A rotation other than
     * -1, such as the 1 set on load, is reset to -1 on play.
     */
    private void togglePreview(final boolean pause) {
        if (pause) {
            stopAudio();
            player.pausePlayer();
            previewButton.setVisibility(View.VISIBLE);
            currentSound = timelineView.selectSoundAtCursor(true);
            updateSoundControls(currentSound);
        } else {
            previewButton.setVisibility(View.GONE);
            durationButton.setVisibility(View.GONE);
            timelineView.clearSelection();
            startAudio();
            player.play();
            if (player.getRotation() != -1) {
                player.setRotation(-1);
            }
        }
    }

    /**
     * Result codes 0 and 2 and 12 are handled; any other code is ignored. The sound is placed at
     * once when the player exists, and otherwise kept as pendingSound for onWindowFocusChanged.
     */
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        LogUtil.debug(tag, "xxw onActivityResult>> resultCode:" + resultCode);
        switch (resultCode) {
            case 0:
            case 2:
                pendingSound = null;
                // Code 0 with no data means MusicAs left its choice in static fields; they replace
                // the start position and the project's sound list.
                if (resultCode == 0 &&
                        data == null && MusicAs.selectedSound != null) {
                    pendingSound = MusicAs.selectedSound;
                    clipIndex = MusicAs.clipIndex;
                    renderTime = MusicAs.renderTime;
                    if (mediaDatabase != null) {
                        mediaDatabase.setSoundList(MusicAs.soundList);
                    }
                } else if (data != null) {
                    pendingSound = (SoundEntity) data.getSerializableExtra("item");
                }

                // The statics are cleared so a later result cannot reuse the same choice.
                MusicAs.selectedSound = null;
                MusicAs.soundList = null;

                if (pendingSound != null) {
                    if (clipController != null && player != null) {
                        addSoundEntity(pendingSound);
                        pendingSound = null;
                    }
                    // Sent even when the sound is still pending; PlaybackHandler drops it until
                    // player and clipController both exist.
                    Message msg = new Message();
                    msg.what = MSG_SAVE_EFFECT;
                    handler.sendMessage(msg);
                }
                break;
            case 12:
                if (data != null) {
                    boolean cancelMusic = data.getBooleanExtra(
                            "cancelMusic", false);
                    // A cancelMusic flag empties every sound on the timeline instead of adding
                    // one.
                    if (cancelMusic) {
                        timelineView.clearSoundList();
                    } else {
                        pendingSound = (SoundEntity) data.getSerializableExtra("item");
                        if (pendingSound != null) {
                            if (clipController != null && player != null) {
                                addSoundEntity(pendingSound);
                                pendingSound = null;
                            }
                            Message msg = new Message();
                            msg.what = MSG_SAVE_EFFECT;
                            handler.sendMessage(msg);
                        }
                    }
                }
                break;
        }
    }

    /**
     * Places a sound at the player's current time. The timeline is first moved to that time so the
     * cursor and the clip passed to the timeline agree. Any null prerequisite returns without
     * placing.
     */
    public void addSoundEntity(SoundEntity e) {
        if (e == null || mediaDatabase == null
                || clipController == null || player == null) {
            return;
        }
        if (timelineView.getMediaDatabase() == null) {
            timelineView.setMediaDatabase(mediaDatabase);
        }
        int curClipIndex = clipController.getClipIndex(player
                .getPlayTime());
        timelineView
                .setTimelineByMsec((int) (player.getPlayTime() * 1000));
        ClipInfo clipInfo = clipController.getClip(curClipIndex);

        // On success the entry's start time goes to the label, the service gets the new list and
        // the entry under the cursor is selected.
        if (timelineView.addSoundEntity(e, clipInfo)) {
            seekTimeText.setText(SystemUtility.getTimeMinSecFormt(e.gVideoStartTime));
            if (audioService != null) {
                audioService.setSoundList(mediaDatabase.getSoundList());
            }
            currentSound = timelineView.selectSoundAtCursor(true);
            updateSoundControls(currentSound);
            
            if (PrefUtil.isClipTipNeeded(ConfigM.this)) {
                timelineView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (!isFinishing() && windowVisible) {
                            PopupTipsHelper.showCenterTips(ConfigM.this,
                                    timelineView, R.string.popup_tap_clip_tips,
                                    0, 10, 0);
                        }
                    }
                }, popupDelayMs);
            }
        } else {
            ToastHelper.showToast(R.string.timeline_not_space);
            // With no room, a text is built for reporting. Example: length 30000, cursor 12000 and
            // one entry 0 to 15000 give "dura=30000 - cur=12000{g0=0-g1=15000 | }".
            String durationString = "dura=" + totalDuration + " - cur="
                    + timelineView.getMsecForTimeline() + "{";
            for (int i = 0; i < mediaDatabase.getSoundList().size(); i++) {
                SoundEntity it = mediaDatabase.getSoundList().get(i);
                durationString += "g0=" + it.gVideoStartTime + "-g1="
                        + it.gVideoEndTime + " | ";
            }
            durationString += "}";
            System.out.println("====" + durationString);

            com.umeng.a.c.a(this, "CONFIG_MUSIC_NO_SPACE_NEW",
                    durationString);
        }
    }

    /**
     * Also stores item as currentSound. With an entry, the add button is swapped for delete,
     * volume and duration controls. The video share goes on the left label and the music share on
     * the right, so 30 shows "30%" and "70%".
     */
    private void updateSoundControls(SoundEntity item) {
        currentSound = item;
        if (item != null) {
            addMusicButton.setVisibility(View.GONE);
            deleteMusicButton.setVisibility(View.VISIBLE);
            volumeLayout.setVisibility(View.VISIBLE);
            // setProgress calls onProgressChanged when the value changes, which writes the value
            // back and queues a save; a value of 100 comes back as 99.
            volumeSeekBar.setProgress(item.musicset_video);
            videoVolumeText.setText(item.musicset_video + "%");
            musicVolumeText.setText((100 - item.musicset_video) + "%");
            durationButton.setVisibility(View.VISIBLE);
        } else {
            addMusicButton.setVisibility(View.VISIBLE);
            deleteMusicButton.setVisibility(View.GONE);
            volumeLayout.setVisibility(View.GONE);
            durationButton.setVisibility(View.GONE);
        }
        // The first call after the views are built turns adding on.
        if (!addMusicButton.isEnabled()) {
            addMusicButton.setEnabled(true);
        }
    }

    private void bindAudioService() {
        // Binds only when no service is held. audioBound records a successful bindService even
        // before the connection callback arrives.
        if (audioService == null) {
            Intent playerIntent = new Intent(this, AudioClipService.class);
            if (this.bindService(playerIntent, audioConnection,
                    Context.BIND_AUTO_CREATE)) {
                audioBound = true;
            }
        }
    }

    private void unbindAudioService() {
        // Works from either flag, stops playback before unbinding and clears both fields first.
        // Any exception from unbinding is printed and swallowed, so a second call does nothing.
        if (audioService != null || audioBound) {
            try {
                if (audioService != null) {
                    audioService.stop();
                }
                audioService = null;
                audioBound = false;
                unbindService(audioConnection);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        LogUtil.debug(tag, "xxw onSaveInstanceState===>");
        super.onSaveInstanceState(outState);
    }

    /**
     * Scrubbing only moves a paused player, and only once the project length is known.
     */
    private void seekToMsec(int msec) {
        if (player != null && clipController != null) {
            boolean prepared = player.isPlaying();
            if (!prepared && totalDuration != 0) {
                // A seek to the exact end is pulled back 1 ms so it still falls inside the last
                // clip: 30000 becomes 29.999 s.
                if (msec == totalDuration) {
                    msec -= 1;
                }
                float seconds = msec / 1000f;
                player.setPlayTime(seconds);

                if (player.getRotation() != -1) {
                    player.setRotation(-1);
                }

                ArrayList<ClipInfo> clips = clipController.getMediaDatabase().getClipList();
                if (clips == null) {
                    return;
                }
                int curClipIndex = clipController.getClipIndex(seconds);
                ClipInfo clipAt = clips.get(curClipIndex);
                // For video clips the decoder seeks to the clip-local time. A clip at 10 s with 2
                // s trimmed and a target of 12.5 s seeks to 4500 ms. A negative result skips the
                // seek.
                if (clipAt.type == ClipType.Video) {
                    seconds -= clipAt.gVideoClipStartTime;
                    seconds += clipAt.trimStartTime;
                    if (seconds >= 0) {
                        player.seekVideo((int) (seconds * 1000));
                    }
                }
            }
        }
    }

    @Override
    public void onTimelineScrolled(int timelineMsec) {
        int msec = timelineView.timelineToMsec(timelineMsec);
        LogUtil.debug(tag, "================>" + msec);
        seekTimeText.setText(SystemUtility.getTimeMinSecFormt(msec) + "");
        if (player != null) {
            player.setSeekMoving(true);
        }
        seekToMsec(msec);
    }

    /**
     * Moves the player even while it is playing and returns the clip index at that time. Video
     * clips seek to the clip's trim start plus the offset into the clip, so 12.5 s into a clip
     * starting at 10 s seeks to trim start plus 2500.
     */
    private int seekToSeconds(float seconds) {
        if (player == null) {
            return 0;
        }
        player.setPlayTime(seconds);
        int clipIndex = clipController.getClipIndex(seconds);
        MediaClip clip = mediaDatabase.getClip(clipIndex);
        if (clip != null) {
            if (clip.mediaType == VideoEditData.VIDEO_TYPE) {
                float clipStartTime = clipController
                        .getClipStartTime(clipIndex);
                int localOffset = (int) ((seconds - clipStartTime) * 1000);
                player.seekVideo(clip.getTrimStartTime() + localOffset);
            }
        }

        return clipIndex;
    }

    @Override
    public void onTouchDown(TimelineView view) {
        if (player != null) {
            if (player.isPlaying()) {
                player.pausePlayer();
                if (audioService != null) {
                    audioService.pause();
                }
                previewButton.setVisibility(View.VISIBLE);
            }
            durationButton.setVisibility(View.GONE);
        }
    }

    @Override
    public void onSoundTrimming(int edge, SoundEntity item) {
        float seconds = 0;
        if (edge == 0) {
            seconds = item.gVideoStartTime / 1000f;
        } else {
            seconds = item.gVideoEndTime / 1000f;
        }
        seekTimeText.setText(SystemUtility.getTimeMinSecFormt((int) (seconds * 1000)));
        seekToSeconds(seconds);
    }

    @Override
    public void onSoundChanged(SoundEntity item) {
        // Refreshes the controls from currentSound, not from the item passed in.
        updateSoundControls(currentSound);
    }

    /**
     * On releasing a trim thumb the player seeks to the edge, the duration button returns and the
     * timeline and label move to the edge.
     */
    @Override
    public void onSoundTrimmed(int edge, SoundEntity item) {
        if (player != null) {
            float seconds = 0;
            if (edge == 0) {
                int clipIndex = seekToSeconds(item.gVideoStartTime / 1000f);
                ClipInfo clipAt = clipController.getClip(clipIndex);
                // Only when the start edge of the first sound entry lands on a video clip is the
                // start snapped to the decoder's actual position.
                if (clipAt != null && clipAt.type == ClipType.Video
                        && mediaDatabase.getSoundList().indexOf(item) == 0) {
                    int curPlayingTime = MediaPin.getVideoPosition();
                    LogUtil.debug("Music", "ConfigMusicActivity onTouchThumbUp"
                            + " curPlayingTime:" + curPlayingTime
                            + " render_time:"
                            + player.getPlayTime() * 1000);
                    // Example: clip at 4 s with 1 s trimmed and decoder position 3200 give 3000 +
                    // 3200 = 6200 ms. With an end of 6500 the first clamp gives 6000. With an end
                    // of 400 it gives -100, and the second clamp then makes it 0.
                    int render_time = (int) ((clipAt.gVideoClipStartTime - clipAt.trimStartTime) * 1000)
                            + curPlayingTime;
                    LogUtil.debug("Music", "ConfigMusicActivity onTouchThumbUp"
                            + " render_time:" + render_time);
                    if (render_time > item.gVideoEndTime - 500) {
                        render_time = item.gVideoEndTime - 500;
                    }
                    if (render_time <= 20) {
                        render_time = 0;
                    }
                    player.setPlayTime(render_time / 1000f);
                    item.gVideoStartTime = render_time;
                    seekToSeconds(render_time / 1000f);
                }
                seconds = item.gVideoStartTime / 1000f;
            } else {
                seconds = item.gVideoEndTime / 1000f;
                seekToSeconds(seconds);
            }
            durationButton.setVisibility(View.VISIBLE);
            timelineView.setTimelineByMsec((int) (seconds * 1000));
            seekTimeText.setText(SystemUtility.getTimeMinSecFormt((int) (seconds * 1000)));
        }
    }

    @Override
    public void onSelectionChanged(boolean selected, float seconds) {
        // Selection changes refresh the controls. The seek-moving flag set during scrolling is
        // cleared 200 ms later, and that runnable uses player without a null check.
        updateSoundControls(timelineView.getCurSoundEntity());
        handler.postDelayed(new Runnable() {
            public void run() {
                player.setSeekMoving(false);
            }
        }, 200);
    }

    /**
     * Runs on the main thread, where every view and playback update from time reports happens.
     */
    private class PlaybackHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {
            if (player == null || clipController == null) {
                return;
            }
            switch (msg.what) {
                case MSG_STOP_PREVIEW:
                    player.resetPlayState();
                    previewButton.setVisibility(View.VISIBLE);
                    break;

                case MSG_LOAD_CLIP_PLAYER:
                    // Ignored until onWindowFocusChanged sets clipsReady after building the
                    // player. The message is queued inside rebuildPlayer but handled after focus
                    // handling returns, when the flag is already true.
                    if (clipsReady) {
                        clipController.setMediaDatabase(mediaDatabase);
                        clipController.refresh(true, 0);
                        player.setRotation(1);
                    }
                    break;

                case MSG_UPDATE_CURRENT_TIME:
                    Bundle bundle = msg.getData();
                    // Times arrive in seconds. A report exactly 1 ms short of the total is raised
                    // to the total, so the label ends on the full length.
                    float curRenderTime = bundle.getFloat("cur_time");
                    float totalDuration = bundle.getFloat("total_time");
                    int cur_time = (int) (curRenderTime * 1000);
                    if (cur_time == (int) (totalDuration * 1000) - 1) {
                        cur_time = (int) (totalDuration * 1000);
                    }
                    // The audio service follows every report, both its position and the clip it
                    // belongs to.
                    if (audioService != null) {
                        audioService.updatePosition(cur_time);
                        audioService.syncClip(clipController, cur_time);
                    }
                    LogUtil.debug(tag, "FX_STATE_PLAY_UPDATE_CURRENT_TIME======="
                            + "=>" + curRenderTime + "--->" + cur_time);
                    seekTimeText.setText(SystemUtility.getTimeMinSecFormt(cur_time) + "");
                    // A time of 0 means playback went back to the start. Audio stops unless the
                    // player is still running, and the timeline, label, selection and video seek
                    // reset to the beginning.
                    if (curRenderTime == 0) {
                        if (!player.isPlaying()) {
                            stopAudio();
                        }
                        timelineView.seekToMsec(0, false);
                        seekTimeText.setText(SystemUtility.getTimeMinSecFormt(0));
                        currentSound = timelineView.selectSoundAtCursor(true);
                        updateSoundControls(currentSound);

                        seekPlayerToTime(curRenderTime);

                    } else if (player.isPlaying()) {
                        timelineView.seekToMsec(cur_time, false);
                        seekTimeText.setText(SystemUtility.getTimeMinSecFormt(cur_time) + "");
                        currentSound = timelineView
                                .selectSoundAtCursor(false);
                        updateSoundControls(currentSound);
                    }
                    if (firstUpdate) {
                        firstUpdate = false;
                        currentSound = timelineView.selectSoundAtCursor(true);
                        updateSoundControls(currentSound);
                    }
                    // On a clip change, leaving a video for an image stops the video and resets
                    // its path, and image to image only resets the path. Other pairs do nothing.
                    // Both indexes are bounds-checked, and the stored index updates in every case.
                    Integer curClipIndex = Integer
                            .valueOf(clipController.getClipIndex(curRenderTime));
                    if (lastClipIndex != curClipIndex) {
                        ArrayList<ClipInfo> clips = clipController.getMediaDatabase()
                                .getClipList();
                        if (lastClipIndex >= 0
                                && clips.size() - 1 >= lastClipIndex
                                && curClipIndex >= 0 && clips.size() - 1 >= curClipIndex) {
                            ClipInfo prevclip = clips.get(lastClipIndex);
                            ClipInfo currentClip = clips.get(curClipIndex);
                            if (prevclip.type == ClipType.Video
                                    && currentClip.type == ClipType.Image) {
                                player.stopVideo();
                                player.resetVideoPath();
                            } else if (prevclip.type == ClipType.Image
                                    && currentClip.type == ClipType.Image) {
                                player.resetVideoPath();
                            }
                        }
                        lastClipIndex = curClipIndex;
                    }
                    break;

                case MSG_RESET_PLAYER:
                    Bundle bundle1 = msg.getData();
                    bundle1.getBoolean("state");
                    // Realigns the video decoder with the current render time.
                    seekPlayerToTime(player.getPlayTime());
                    break;

                case MSG_SAVE_EFFECT:
                    // Runs updateSound synchronously on the main thread. The flag drops nested
                    // requests, and requests arriving before clipController exists are skipped.
                    if (saving || clipController == null) {
                        break;
                    }

                    saving = true;
                    clipController.updateSound(mediaDatabase);
                    saving = false;
                    break;
            }
        }
    }

    /**
     * Discards any previous render view, creates a new RenderView sized glWidth by glHeight and a
     * ClipManager that plays only the start clip.
     */
    private void rebuildPlayer() {
        if (player != null) {
            fxContainer.removeView(player.getView());
            player.releaseBackgroundView();
            player = null;
        }
        FxManager.initialize();
        clipController = null;
        player = new RenderView(this, handler);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                glWidth, glHeight);
        player.getView().setLayoutParams(layoutParams);
        FxManager.setScreenSize(glWidth, glHeight);
        player.getView().setVisibility(View.VISIBLE);
        fxContainer.removeAllViews();
        fxContainer.addView(player.getView());

        FrameLayout.LayoutParams fl = new FrameLayout.LayoutParams(glWidth,
                glHeight, Gravity.CENTER);
        commonPreviewContainer.setLayoutParams(fl);

        LogUtil.debug("OpenGL", "changeGlViewSizeDynamic width:" + glWidth
                + " height:" + glHeight);
        // Before layout the new view reports width and height 0, so the requested size is stored
        // instead.
        savedGlWidth = player.getView().getWidth() == 0 ? glWidth : player
                .getView().getWidth();
        savedGlHeight = player.getView().getHeight() == 0 ? glHeight
                : player.getView().getHeight();

        // Always true here, because clipController was nulled above.
        if (null == clipController) {
            player.setPlayTime(renderTime);
            // The range covers a single clip, from clipIndex up to but not including clipIndex +
            // 1.
            player.setRange(clipIndex, clipIndex + 1);
            clipController = new ClipManager(this, player, handler);
            // a time report (message 3) queued before message 8 reads the project
            clipController.setMediaDatabase(mediaDatabase);
            Message msg = new Message();
            msg.what = MSG_LOAD_CLIP_PLAYER;
            handler.sendMessage(msg);

            // Posted after message 8, so it runs once the clips are refreshed. It turns the
            // project length into milliseconds for the timeline and label, so 12.34 s becomes
            // 12340, and it enables the volume and delete controls.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (clipController.getMediaDatabase() != null) {
                        float totalDuration = clipController.getMediaDatabase()
                                .getTotalDuration();
                        LogUtil.debug(tag, "视频片段的总时间：" + totalDuration);
                        ConfigM.this.totalDuration = (int) (totalDuration * 1000);
                        timelineView.loadDatabase(
                                mediaDatabase, ConfigM.this.totalDuration);
                        totalLengthText
                                .setText(SystemUtility.getTimeMinSecFormt((int) (totalDuration * 1000))
                                        + "");
                        LogUtil.debug("FX_STATE_PLAY_RESET_MEDIABASE",
                                "changeGlViewSizeDynamic--->" + totalDuration);
                    }
                    volumeSeekBar.setEnabled(true);
                    deleteMusicButton.setEnabled(true);
                }
            });
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Follows the window focus and is cleared in onPause. Delayed popup tips check it before
        // showing.
        windowVisible = hasFocus;
        // The one-time build happens here, once the window exists. The posted runnable runs after
        // message 8 and the duration runnable queued by rebuildPlayer.
        if (needsInit) {
            needsInit = false;
            rebuildPlayer();
            clipsReady = true;
            handler.post(new Runnable() {
                public void run() {
                    // Positions the decoder inside the start clip the same way seekToSeconds does,
                    // then moves the timeline and label to renderTime and selects the sound under
                    // it.
                    MediaClip clip = mediaDatabase.getClip(clipIndex);
                    if (clip != null) {
                        if (clip.mediaType == VideoEditData.VIDEO_TYPE) {
                            float clipStartTime = clipController.getClipStartTime(clipIndex);
                            int localOffset = (int) ((renderTime - clipStartTime) * 1000);
                            player.seekVideo(clip.getTrimStartTime() + localOffset);
                        }
                    }
                    timelineView.seekToMsec((int) (renderTime * 1000), false);
                    seekTimeText.setText(SystemUtility.getTimeMinSecFormt((int) (renderTime * 1000)));
                    currentSound = timelineView.selectSoundAtCursor(false);
                    updateSoundControls(currentSound);
                    // A sound returned from MusicAs before the player existed is placed 800 ms
                    // later.
                    if (pendingSound != null) {
                        handler.postDelayed(new Runnable() {
                            public void run() {
                                addSoundEntity(pendingSound);
                                pendingSound = null;
                            }
                        }, 800);
                    }
                }
            });
        }
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress,
            boolean fromUser) {
        // Progress is the video share and 100 minus it the music share. Progress 100 is reset to
        // 99, which runs this method again with 99, so a full video share is never stored.
        int musicProgress = 100 - progress;
        if (progress == 100) {
            volumeSeekBar.setProgress(progress - 1);
        } else {
            videoVolumeText.setText(progress + "%");
            musicVolumeText.setText(musicProgress + "%");
            // With independent volumes only the selected entry changes; otherwise every sound and
            // voice entry gets the same value.
            if (FxConfig.independentSoundVolume) {
                if (currentSound != null) {
                    currentSound.musicset_video = progress;
                }
            } else {
                ArrayList<SoundEntity> soundList = mediaDatabase
                        .getSoundList();
                if (soundList != null) {
                    int size = soundList.size();
                    for (int i = 0; i < size; i++) {
                        SoundEntity item = soundList.get(i);
                        if (item != null) {
                            item.musicset_video = progress;
                        }
                    }
                }

                ArrayList<SoundEntity> voiceList = mediaDatabase
                        .getVoiceList();
                if (voiceList != null) {
                    int size = voiceList.size();
                    for (int i = 0; i < size; i++) {
                        SoundEntity item = voiceList.get(i);
                        if (item != null) {
                            item.musicset_video = progress;
                        }
                    }
                }
            }
            // The service volume is the music share on both channels: progress 30 gives 0.7.
            if (audioService != null) {
                audioService.setVolume(musicProgress / 100.0f,
                        musicProgress / 100.0f);
            }
            // 当值为0时给Toast提示
            if (progress == 0) {
                ToastHelper.showToast(R.string.video_mute_tip);
            }

            // fromUser is not checked, so the programmatic setProgress in updateSoundControls also
            // queues a save.
            Message msg = new Message();
            msg.what = MSG_SAVE_EFFECT;
            handler.sendMessage(msg);

        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStop() {
        super.onStop();
        LogUtil.debug(tag, "ConfigMusicActivity stopped");

        if (player != null) {
            // Background playing is switched off on every stop. The render thread is also released
            // when the config flag asks for it and the player still has a view.
            player.setBackgroundPlaying(false);
            if (true == FxConfig.releaseRenderOnStop && player.getView() != null) {
                HLRenderThread.release();
            }
        }
    }

    @Override
    public void onDestroy() {
        // Unbinds here as well, for an exit that skipped finishWithResult.
        unbindAudioService();
        super.onDestroy();
    }

    /**
     * 返回监听
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result = false;
        // The back key discards edits exactly like the back button and is consumed; other keys go
        // to the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finishWithResult(false);
            result = true;
        } else {
            result = super.onKeyDown(keyCode, event);
        }
        return result;
    }

    /**
     * Needs a built player and a selected sound. While playing, the user only gets a toast.
     */
    private void showDurationDialog() {
        if (player == null || clipController == null
                || currentSound == null) {
            return;
        }
        if (player.isPlaying()) {
            ToastHelper.showToast(R.string.voice_info1);
        } else {
            View.OnClickListener tagListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The dialog tags its view with an int pair of start and end in milliseconds.
                    // If both changed, both are applied and the timeline seeks to the start. If
                    // only the end changed, it seeks to the end, and if only the start changed, to
                    // the start. An unchanged pair does nothing.
                    int[] tag = (int[]) v.getTag();

                    // if both sides change, apply both and seek to the left
                    if (tag[1] != currentSound.gVideoEndTime
                            && tag[0] != currentSound.gVideoStartTime) {
                        currentSound.gVideoEndTime = tag[1];
                        currentSound.gVideoStartTime = tag[0];
                        timelineView.seekToMsec(currentSound.gVideoStartTime,
                                true);
                    }
                    // if right changes, then do right
                    else if (tag[1] != currentSound.gVideoEndTime) {
                        currentSound.gVideoEndTime = tag[1];
                        timelineView.seekToMsec(currentSound.gVideoEndTime,
                                true);
                    }
                    // else do left
                    else if (tag[0] != currentSound.gVideoStartTime) {

                        currentSound.gVideoStartTime = tag[0];
                        timelineView
                                .seekToMsec(currentSound.gVideoStartTime,
                                        true);
                    }

                }
            };
            // The dialog gets the current time, the project length and the selected entry's
            // bounds, all in milliseconds.
            int current = (int) (player.getPlayTime() * 1000);
            int videoTime = (int) (clipController.getMediaDatabase()
                    .getTotalDuration() * 1000);
            DialogUtil.showDurationDialog(this, tagListener, null,
                    videoTime, current, currentSound.gVideoStartTime,
                    currentSound.gVideoEndTime);
        }
    }
}
