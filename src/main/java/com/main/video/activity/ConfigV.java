/*
 * Records voice-overs onto a project's timeline while the video previews, and sets the video/voice
 * volume mix. onCreate reads the project and preview size from the intent and snapshots its voice
 * list. The first window focus builds the RenderView and ClipManager and seeks to the editor's
 * time. Holding the record button starts AudioRecordUtil and a background thread that posts a tick
 * every recordInterval ms; PreviewHandler grows the timeline entity on each tick until release,
 * project end or a tick error flips recordState, then finishes the entity. Voice playback runs
 * through a bound VoiceClipService, and exit returns the project to EditAc.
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
import android.view.MotionEvent;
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
import com.main.video.service.VoiceClipService;
import com.main.video.tool.AudioRecordUtil;
import com.main.video.tool.LogUtil;
import com.main.video.tool.PopupTipsHelper;
import com.main.video.tool.ToastHelper;
import com.main.video.tool.VoiceTimelineView;
import com.main.video.util.DialogUtil;
import com.main.video.util.SoundListUtil;
import com.main.video.util.TimeUtil;
import com.videoshow.editor.videoslide.R;

import hl.productor.render.RenderView;
import hl.productor.fxlib.ClipType;
import hl.productor.fxlib.FxConfig;

import java.util.ArrayList;
import java.util.List;

import org.melvetor.danmaku.helper.SystemUtility;
import org.dradelor.videoeditor.database.MediaClip;
import org.dradelor.videoeditor.database.MediaDatabase;
import org.dradelor.videoeditor.database.SoundEntity;
import org.dradelor.videoeditor.database.VideoEditData;

/**
 * Listens to the volume seek bar, which sets the video share of the mix, and to the voice timeline
 * for scrubbing, selection and drag events.
 */
public class ConfigV extends BaseActivity implements SeekBar.OnSeekBarChangeListener, VoiceTimelineView.TimelineListener
{
    private final String TAG = "ConfigVoiceActivity";

    /**
     * Fallback preview size used when the intent carries no size; rebuildGlView overwrites it and
     * exitEditor sends it back to the editor.
     */
    private static int defaultGlWidth, defaultGlHeight;
    /**
     * Screen width also becomes the height of the preview frame in initViews, which makes that
     * frame square.
     */
    public static int screenWidth, screenHeight;
    private boolean restarted;

    /**
     * back image button
     */
    private RelativeLayout backButton;
    /**
     * right image button
     */
    private RelativeLayout nextButton;

    /**
     * the title of this class
     */
    private TextView titleView;
    /**
     * Last non-zero musicset_video seen by the mute button, so a second tap can restore the level
     * that the first tap zeroed.
     */
    private  int lastMusicVolume = 0;

    private TextView lengthText;
    private TextView seekTimeText;
    private VoiceTimelineView timelineView;


    /**
     * The outer square frame, which pauses playback when tapped; previewContainer inside it is
     * resized to the GL size by rebuildGlView.
     */
    private FrameLayout previewContainerFrame;
    private FrameLayout previewContainer;
    private Button previewButton;
    private Button muteButton;
    private ImageButton deleteMusicButton;
    private ImageButton addMusicButton;
    private Button addAudioButton;
    private LinearLayout volumeLayout;
    private TextView videoVolumeText;
    private TextView musicVolumeLabel;
    private TextView musicVolumeText;
    private Button durationButton;
    private SeekBar volumeSeekBar;

    private Button setAudioButton;

    /**
     * Volatile because the recording thread reads it in its loop while the main thread writes it.
     * It starts at the STATE_IDLE value. Every check compares only against STATE_RECORDING, so
     * STATE_RECORD_DONE also acts as "not recording".
     */
    private volatile int recordState = 2457;
    /**
     * Project length in ms. It is set by the runnable posted in rebuildGlView and stays 0 until
     * then, which makes seekPreview return early.
     */
    private int videoDurationMsec;//视频播放总时长
    public static boolean autoPlay = true;

    private MediaDatabase mediaDatabase;
    /**
     * Snapshot of the project's voices taken in onCreate; exitEditor(false) puts it back so that
     * leaving with back discards every edit made here.
     */
    private ArrayList<SoundEntity> voiceList;


    /**
     * The entity at the timeline cursor, or the one being recorded; updateVoiceControls overwrites
     * it whenever the controls are refreshed.
     */
    private SoundEntity currentSound;

    private ClipManager clipManager;
    private RenderView player;

    /**
     * Wall-clock time of the record press; STATE_RECORD_DONE subtracts it from the current time to
     * get the recorded length passed to finishRecording.
     */
    private long recordStartMillis = 0L;
    /**
     * Play-position counter owned by the recording thread: seeded from the player, then raised by
     * recordInterval after each sleep until it reaches videoDurationMsec.
     */
    private int recordTimeMsec;
    /**
     * Tick length in ms, used both as the thread's sleep and as the amount each STATE_RECORDING
     * message extends the entity end.
     */
    private int recordInterval = 100;
    /**
     * Timeline cursor at the record press; a recording judged too short seeks the timeline and
     * preview back here.
     */
    private int recordStartMsec;
    /**
     * True only while the ACTION_DOWN runnable has started muted playback for recording; the
     * ACTION_UP runnable pauses and unmutes only when it is set.
     */
    private boolean muted = false;
    private Handler handler;

    /**
     * Clip index seen at the previous time report, or -1 before the first one; comparing against
     * it detects a crossing between a video clip and an image clip.
     */
    int currentClipIndex = -1;

    /**
     * 编辑界面初始时间
     */
    private float editorRenderTime = 0;
    /**
     * Index of the clip the editor was on; it limits the player range and picks the clip for the
     * first video seek.
     */
    private int clipIndex = 0;

    public static int glWidth = 0;
    public static int glHeight = 0;
    /**
     * Holds only the RenderView's view; rebuildGlView empties it before adding a new one.
     */
    private RelativeLayout glViewContainer;

    /**
     * Guards message 43 so that updateSound is not entered again while it is running.
     */
    public boolean saving = false;

    /** 提示弹框延时 */
    private int popupDelay = 0;

    /**
     * Makes the first time report refresh the selected entity and controls once, whatever the play
     * time.
     */
    private boolean firstUpdate = true;

    /**
     * These values are used as recordState and also as handler message codes, so they must not
     * equal the player's own codes handled in PreviewHandler (0, 3, 8, 25, 43).
     */
    private final int STATE_IDLE = 2457;
    private final int STATE_RECORDING = 2458;
    private final int STATE_RECORD_DONE = 2459;



    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_conf_voice);
        Intent intent = getIntent();
        // The project, preview size, render time and clip index all come from the activity that
        // started this one; the size falls back to the static defaults left by an earlier run.
        mediaDatabase = (MediaDatabase) intent
                .getSerializableExtra("serializableImgData");
        glWidth = intent.getIntExtra("glWidthEditor", defaultGlWidth);
        glHeight = intent.getIntExtra("glHeightEditor", defaultGlHeight);
        editorRenderTime = intent.getFloatExtra("editorRenderTime", 0);
        clipIndex = intent.getIntExtra("editorClipIndex", 0);
        this.voiceList = new ArrayList<SoundEntity>();
        if (mediaDatabase.getVoiceList() != null)
        {
            // The snapshot is taken before removeShortVoices runs below, and that pruning changes
            // only the project's own list.
            this.voiceList.addAll(SoundListUtil.copyList(mediaDatabase.getVoiceList()));
        }
        
        // 屏幕宽高
        DisplayMetrics dm = new DisplayMetrics();
        // Screen metrics are read before initViews because initViews sizes the preview frame from
        // screenWidth.
        this.getWindowManager().getDefaultDisplay().getMetrics(dm);
        screenWidth = dm.widthPixels;
        screenHeight = dm.heightPixels;
        initViews();
        // 太短的变音删除
        removeShortVoices();
        // Delay before the "record too short" tip, which STATE_RECORD_DONE shows.
        popupDelay = this.getResources().getInteger(R.integer.popup_delay_time);
    }
    
    /** 删除较短的一些音效。 */
	    private void removeShortVoices() {
	        // Walks backwards so that removing index i does not shift entries not yet visited. An
	        // entry goes when its end is not after its start, or when its duration is under 1000
	        // ms; for example start 5000 and end 5000 is removed, and so is a duration of 800.
	        if (mediaDatabase != null) {
	            List<SoundEntity> voices = mediaDatabase.getVoiceList();
	            if (voices != null && voices.size() > 0) {
	                for (int i = voices.size() - 1; i >= 0; i--) {
	                    SoundEntity voice = voices.get(i);
	                    if (voice.gVideoEndTime <= voice.gVideoStartTime || voice.duration < 1000) {
	                        voices.remove(i);
	                    }
	                }
	            }
	        }
	    }

	    /**
	     * Finds the views and wires their listeners. The record button, volume bar and delete
	     * button start disabled: updateVoiceControls enables the record button, and the runnable
	     * posted in rebuildGlView enables the other two.
	     */
	    private void initViews() 
    {
        ControlClickListener listener = new ControlClickListener();
        
        backButton = (RelativeLayout) findViewById(R.id.rl_back);
        backButton.setOnClickListener(listener);
        findViewById(R.id.iv_back_arrow).setVisibility(View.VISIBLE);
        nextButton = (RelativeLayout) findViewById(R.id.rl_next);
        nextButton.setOnClickListener(listener);
        findViewById(R.id.iv_next_tick).setVisibility(View.VISIBLE);
        titleView = (TextView) findViewById(R.id.tv_title);
        titleView.setText(getResources().getText(R.string.toolbox_sound));
        


        previewContainerFrame = (FrameLayout) findViewById(R.id.conf_preview_container);
        // Height set to screenWidth with width matching the parent, giving a square preview area.
        LinearLayout.LayoutParams previewParams =new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, screenWidth);
        previewContainerFrame.setLayoutParams(previewParams);
        
       
        previewButton = (Button) findViewById(R.id.conf_btn_preview);
        previewContainer = (FrameLayout) findViewById(R.id.fl_preview_container_common);
     
        muteButton = (Button) findViewById(R.id.bt_video_sound_mute);
        // Hidden, but the mute listener below is still attached to it.
        muteButton.setVisibility(View.INVISIBLE);
        setAudioButton = (Button) findViewById(R.id.conf_set_audio);
        lengthText = (TextView) findViewById(R.id.conf_text_length);
        seekTimeText = (TextView) findViewById(R.id.conf_text_seek);
        timelineView = (VoiceTimelineView) findViewById(R.id.conf_timeline_view);
        

        addMusicButton = (ImageButton) findViewById(R.id.conf_add_music);
        deleteMusicButton = (ImageButton) findViewById(R.id.conf_del_music);
        addAudioButton = (Button) findViewById(R.id.conf_add_audio);
        glViewContainer = (RelativeLayout) findViewById(R.id.conf_rl_fx_openglview);
        

        volumeLayout = (LinearLayout) findViewById(R.id.conf_ln_seek_volume);
        videoVolumeText = (TextView) findViewById(R.id.conf_volume_video);
        musicVolumeLabel = (TextView) findViewById(R.id.conf_volume_music_label);
        musicVolumeText = (TextView) findViewById(R.id.conf_volume_music);
        musicVolumeLabel.setText(R.string.voice);
        
        // 事件绑定
        volumeSeekBar = (SeekBar) findViewById(R.id.conf_volume_seek);
       

        previewContainerFrame.setOnClickListener(listener);
        previewButton.setOnClickListener(listener);
        deleteMusicButton.setOnClickListener(listener);
        addAudioButton.setOnClickListener(listener);
        muteButton.setOnClickListener(listener);
        volumeSeekBar.setOnSeekBarChangeListener(this);

        addMusicButton.setEnabled(false);
        volumeSeekBar.setEnabled(false);
        deleteMusicButton.setEnabled(false);

        // Press and hold records. The listener always returns true, so it consumes every event and
        // no click follows. With no player yet it does nothing.
        addMusicButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (player != null) {
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            // 删除太短的变音
                            removeShortVoices();
                            
                            // Recording is refused while the preview plays; the user must pause
                            // first.
                            if (player.isPlaying()) {
                                ToastHelper.showToast(R.string.voice_info1);
                            } else if (recordState != STATE_RECORDING) {
                             	// Play time is in seconds. The timeline is moved to the playhead,
                             	// and the clip under it is passed to addEntityAtCursor, which
                             	// looks for a free gap there.
                             	float cur = player.getPlayTime();
                                int tmp_clip_index = clipManager.getClipIndex(cur);
                                timelineView.setTimelineByMsec((int) (cur * 1000));
                                ClipInfo tmpClip = clipManager.getClip(tmp_clip_index);
                                // 寻找空隙
                                currentSound = timelineView.addEntityAtCursor(
                                		tmpClip, true, true);

                                // Null means there is no free span at the cursor, so nothing is
                                // recorded.
                                if (currentSound == null) {
                                    ToastHelper.showToast(R.string.timeline_not_space);

                                    try {
                                        // Builds a text of the project duration, the cursor time
                                        // and every voice's start and end for the call below; any
                                        // exception in this block is swallowed so the touch still
                                        // completes.
                                        String extra = "dura=" + videoDurationMsec + " - cur=" + timelineView.getMsecForTimeline() + "{";
                                        for(int i=0; i<mediaDatabase.getVoiceList().size(); i++){
                                            SoundEntity _tmp = mediaDatabase.getVoiceList().get(i);
                                            extra += "g0=" + _tmp.gVideoStartTime + "-g1=" + _tmp.gVideoEndTime + " | ";
                                        }
                                        extra += "}";
                                        com.umeng.a.c.a(ConfigV.this, "CONFIG_VOICE_NO_SPACE_NEW", extra);
                                    } catch (Exception e) {

                                    }
                                    // Consumes the press without starting a recording; the later
                                    // ACTION_UP then finds endRecording false and posts nothing.
                                    return true;
                                }
                                // 开始录音
                                int flag = AudioRecordUtil.startRecording(ConfigV.this);
                                // Taken right after the start call, before the result is checked,
                                // so it is as close to the real audio start as this code gets.
                                recordStartMillis = TimeUtil.getCurrentTime();
                                // Saved so that a too-short result can seek back to where
                                // recording began.
                                recordStartMsec = timelineView.getMsecForTimeline();
                                // Flags 0 to 3 abandon the recording. In each case the placeholder
                                // entity from addEntityAtCursor is removed, so no empty entry stays
                                // on the timeline. Any other value starts recording.
                                switch (flag) {
                                    case 2:
                                        ToastHelper.showToast(R.string.disallow_record_tips);
                                        timelineView.removeEntity(currentSound, true);
                                        break;
                                    case 3:
                                        ToastHelper.showToast(R.string.audio_exception);
                                        timelineView.removeEntity(currentSound, true);
                                        break;
                                    case 0:
                                        ToastHelper.showToast(R.string.unvailable_sd);
                                        timelineView.removeEntity(currentSound, true);
                                        break;
                                    case 1:
                                        timelineView.removeEntity(currentSound, true);
                                        break;
                                    default:
                                        // 视频播放
                                        recordState = STATE_RECORDING;
                                        // The timeline and then the player are switched into
                                        // recording mode before the tick thread starts.
                                        timelineView.startRecording();
                                        player.setPlayState(7);
                                        
                                        // Tick thread. It seeds the counter from the player, and
                                        // while recording it sleeps one interval, adds it and
                                        // posts STATE_RECORDING. It stops when the counter reaches
                                        // the project length. For example, starting at 9750 ms in
                                        // a 10000 ms project, the counter goes 9850, 9950, 10050,
                                        // and the next pass ends the recording.
                                        new Thread(new Runnable()
                                        {
                                            @Override
                                            public void run()
                                            {
                                                recordTimeMsec = (int) (player
                                                        .getPlayTime() * 1000);
                                                while (recordState == STATE_RECORDING)
                                                {
                                                    LogUtil.debug(null, "ConfigVoiceActivity recording^^^"
                                                            + " recordTime："
                                                            + recordTimeMsec
                                                            + " videoMsecDuration:"
                                                            + videoDurationMsec);
                                                    // Video mute is applied again on every pass, not
                                                    // only once, for as long as the recording lasts.
                                                    player.setVideoMute(true, true);
                                                    if (recordTimeMsec >= videoDurationMsec)
                                                    {
                                                        // endRecording is a synchronized test-and-set, so if
                                                        // ACTION_UP races this thread only one of them gets
                                                        // true and STATE_RECORD_DONE is posted once. The
                                                        // flipped state also ends this loop.
                                                        if (endRecording()) {
                                                            handler.sendEmptyMessage(STATE_RECORD_DONE);
                                                        }
                                                    }
                                                    else
                                                    {

                                                        try
                                                        {
                                                            Thread.sleep(recordInterval);
                                                            recordTimeMsec += recordInterval;
                                                            // Each tick makes the main thread extend the entity
                                                            // by one interval, so its length tracks the time
                                                            // held.
                                                            handler.sendEmptyMessage(STATE_RECORDING);
                                                            
                                                        }
                                                        catch (InterruptedException e)
                                                        {
                                                            // An interrupt is only logged; the loop goes on
                                                            // without adding to the counter for that pass.
                                                            e.printStackTrace();
                                                        }
                                                    }
                                                }
                                            }
                                        }).start();
                                        // mute 视频
                                        handler.post(new Runnable() {
                                            @Override
                                            public void run() {
                                                muted = true;
                                                player.play(); // 直接播放
                                                previewButton.setVisibility(View.GONE);
                                                LogUtil.debug("setVideoVol","ConfigVoiceActivity.setOnTouchListener ACTION_DOWN mute:true");
                                            }
                                        });
                                        break;
                                }
                            }
                            break;
                        case MotionEvent.ACTION_UP:
                        case MotionEvent.ACTION_CANCEL:
                            // Release and cancel both end the hold, including after a refused or
                            // failed start, where endRecording below returns false.
                            player.setPlayState(4);
                            // Posted before STATE_RECORD_DONE is sent, so the pause runs first and
                            // seekPreview in that message, which does nothing while playing, can
                            // move the preview.
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    if (muted) {
                                        muted = false;
                                        player.pausePlayer(); // 暂停播放
                                        previewButton.setVisibility(View.VISIBLE);
                                        LogUtil.debug("setVideoVol","ConfigVoiceActivity.setOnTouchListener ACTION_UP mute:false");
                                        player.setVideoMute(false, true);
                                    }
                                }
                            });
                            // True only if recording was still active, so a release after an
                            // automatic stop at project end, or after a failed start, posts
                            // nothing.
                            if (endRecording()) {
                                handler.sendEmptyMessage(STATE_RECORD_DONE);
                            }
                            break;
                    }
                }
                return true;
            }
        });

        // Created on the main thread, so both the player's reports and this activity's record
        // ticks are handled there. The touch listener above reads this field only when it runs,
        // after this assignment.
        handler = new PreviewHandler();
        timelineView.setOnTimelineListener(this);
        seekTimeText.setText("" + SystemUtility.getTimeMinSecFormt(0));
        durationButton = (Button) findViewById(R.id.bt_duration_selection);
        // Opens the dialog for the selected voice's start and end; updateVoiceControls sets this
        // button to GONE in every branch.
        durationButton.setOnClickListener(new View.OnClickListener()
        {
            
            @Override
            public void onClick(View arg0)
            {
                showDurationPicker();
            }
        });
    }

    /**
     * true pauses the voice service and player, shows the preview button, and reselects the entity
     * at the cursor. false clears the selection, resumes voice (binding the service if needed),
     * plays, forces rotation to -1 and hides the buttons.
     */
    private void setPlaybackMode(boolean pausing) {
        if (pausing) {
            pauseVoice();
            player.pausePlayer();
            previewButton.setVisibility(View.VISIBLE);
            currentSound = timelineView.selectAtCursor(true);
            updateVoiceControls(currentSound, recordState);
        } else {
            timelineView.clearSelection();
            resumeVoice();
            player.play();
            if (player.getRotation() != -1) {
                player.setRotation(-1);
            }
            previewButton.setVisibility(View.GONE);
            durationButton.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onPause()
    {
        super.onPause();
        // Cleared so that a delayed "too short" tip is not shown while the activity is in the
        // background.
        resumed = false;
        com.umeng.a.c.a(this);
        // Remembers whether the preview was playing so that onResume can restart it; pausing stops
        // the player, the video and the voice service together.
        if (player != null && player.isPlaying())
        {
            wasPlaying = true;
            player.pausePlayer();
            player.pauseVideo();
            pauseVoice();
        }
        else
        {
            wasPlaying = false;
        }
    }

    @Override
    protected void onRestart()
    {
        super.onRestart();
        restarted = true;
    }

    @Override
    public void onResume()
    {
        super.onResume();
        com.umeng.a.c.b(this);
        // Video sound is unmuted on every resume, which also undoes a mute left by an interrupted
        // recording.
        if (player != null)
        {
            player.setVideoMute(false, true);
        }
        // Playback that was running at pause is restarted 800 ms later, together with the voice
        // service.
        if (wasPlaying) {
            wasPlaying = false;
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    player.play();
                    resumeVoice();
                    previewButton.setVisibility(View.GONE);
                }
            }, 800);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        boolean isHandle = false;
        switch (keyCode)
        {
            // Hardware back discards edits, the same as the back button.
            case KeyEvent.KEYCODE_BACK:
                isHandle = true;
                exitEditor(false);
                break;
            default:
                isHandle = super.onKeyDown(keyCode, event);
                break;
        }
        return isHandle;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only the result code is checked, not the request code. Code 1 carries the picked audio
        // path in extra_data, and any other code, including a cancel, removes the selected entry.
        switch (resultCode) {
            case 1: {
                String result = data.getStringExtra("extra_data");

                LogUtil.debug("ConfigVoiceActivity", "111111111111"+
                        "====>result:"
                        + result + " render_time:"
                        + timelineView.getMsecForTimeline());
                
                // setEntityPath attaches the file to the entity placed by the add-audio button.
                // rx[0] == 2 is success, after which the service gets the new list; rx[0] == 1
                // means the audio is too short.
                int rx[] = timelineView.setEntityPath(ConfigV.this, result);
                if (rx[0] == 2) {
                    com.umeng.a.c.a(ConfigV.this, "CLICK_VOICE_ADD_AUDIO_SUCCESS");
                    if (voiceService != null) {
                        voiceService.setVoiceList(mediaDatabase.getVoiceList());
                    }
                } else if (rx[0] == 1) {
                    LogUtil.debug("ConfigVoiceActivity","音效时长太短！");
                }
                break;
            }
            default: {
                // 取消
                timelineView.deleteSelected();
                currentSound = null;
                break;
            }
        }
    }

    /**
     * Main-thread dispatcher for RenderView and ClipManager reports and for record ticks. Any
     * message that arrives before rebuildGlView has created both the player and the clip manager
     * is dropped.
     */
    private class PreviewHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            if (player == null || clipManager == null) {
                return;
            }

            switch (msg.what) {
		        // Time report from the player, with cur_time and total_time in seconds.
		        case 3:
		        {
		            Bundle args = msg.getData();
		            float curTime = args.getFloat("cur_time");
		            float totalTime = args.getFloat("total_time");
		            int timeTmp = (int) (curTime * 1000);
		            // Snaps a report one ms short of the end to the end. For example, total 12.0
		            // and current 11.999 give 11999 == 12000 - 1, so 12000 is used and the
		            // timeline reaches its end.
		            if (timeTmp == (int) (totalTime * 1000) - 1) {
		                timeTmp = (int) (totalTime * 1000);
		            }
		            // The voice service follows the player's own play time, not the time carried
		            // in the report.
		            int effectTime = (int) (player.getPlayTime() * 1000);
		            if (voiceService != null) {
		                voiceService.updatePosition(effectTime);
		            }
		            LogUtil.debug(TAG, "111111111111===play=============>" + curTime + "--->" + timeTmp);
		            // A report at 0 means playback is back at the start: voice pauses unless
		            // playing, the timeline and label reset, the selection is refreshed and the
		            // video is sought again.
		            if (curTime == 0.0f) {
		                if (!player.isPlaying()) {
		                    pauseVoice();
		                }
		                timelineView.seekToTime(0, false);
		                seekTimeText.setText(SystemUtility.getTimeMinSecFormt(0));
		                currentSound = timelineView.selectAtCursor(true);
		                updateVoiceControls(currentSound, recordState);
		                seekPreviewToTime(curTime);
		            } else {
		                // The timeline follows the player only during plain playback; while
		                // recording, the STATE_RECORDING ticks move it instead.
		                if (player.isPlaying() && recordState != STATE_RECORDING) {
		                    currentSound = timelineView.selectAtCursor(false);
		                    updateVoiceControls(currentSound, recordState);
		                    timelineView.seekToTime(timeTmp, false);
		                    seekTimeText.setText("" + SystemUtility.getTimeMinSecFormt(timeTmp));
		                }
		            }
		            if (firstUpdate) {
		                // 第1次显示，需要刷新音效
		                firstUpdate = false;
		                currentSound = timelineView.selectAtCursor(true);
		                updateVoiceControls(currentSound, recordState);
		            }
		
		            int tmp_cur_clip_index  = Integer.valueOf(clipManager.getClipIndex(curTime));
		            
		            // 视频片段切换
		            if (currentClipIndex != tmp_cur_clip_index) {
		                List<ClipInfo> clips = clipManager.getMediaDatabase().getClipList();
		                if (currentClipIndex >= 0
		                        && clips.size() - 1 >= currentClipIndex) {
		                    if (tmp_cur_clip_index >= 0
		                            && clips.size() - 1 >= tmp_cur_clip_index) {
		                        ClipInfo beforeClip = clips
		                                .get(currentClipIndex);
		                        ClipInfo currentClip = clips
		                                .get(tmp_cur_clip_index);
		                        if (beforeClip.type == ClipType.Video && currentClip.type == ClipType.Image) {
		                            player.stopVideo();
		                            player.resetVideoPath();
		                        } else if (beforeClip.type == ClipType.Image && currentClip.type == ClipType.Video) {
		                            player.resetVideoPath();
		                        }
		                    }
		                }
		                currentClipIndex = tmp_cur_clip_index;
		            }
		            break;
		        } 
	            // Playback stopped, for example at the project end. The play state resets, the
	            // preview button comes back, and any recording still running is ended.
	            case 0: {
	                LogUtil.debug(null, "ConfigVoiceActivity PreviewHandler.handleMessage "
	                        + "FX_STATE_PLAY_STOP");
	                player.resetPlayState();
	                previewButton.setVisibility(View.VISIBLE);
	
	                if (endRecording()) {
	                    handler.sendEmptyMessage(STATE_RECORD_DONE);
	                }
	                break;
	            }
                // Posted by rebuildGlView. Once the GL size is applied, the clip manager gets the
                // project and refreshes it from 0, and the player rotation is set to 1.
                case 8: {
                    if (glSizeApplied) {
                        clipManager.setMediaDatabase(mediaDatabase);
                        clipManager.refresh(true, 0);
                        player.setRotation(1);
                    }
                    break;
                }
		
		        case STATE_RECORDING: {
		            LogUtil.debug(TAG, "recordTime=" + recordTimeMsec);
		            // Extends the selected entity's end by one interval, for example from 4000 to
		            // 4100. Result 2 continues; 0 (error) and 1 (no more room) both end recording.
		            int flag = timelineView.extendSelectedEnd(recordInterval);
		            LogUtil.debug(null, "ConfigVoiceActivity PreviewHandler.handleMessage "
		                    + "state:" + flag);
		            switch (flag) {
		                case 0:
		                    LogUtil.debug(TAG, "record_ing error!");
		                    if (endRecording()) {
		                        handler.sendEmptyMessage(STATE_RECORD_DONE);
		                    }
		                    break;
		                case 2:
		                    LogUtil.debug(TAG, "record_ing success!");
		                    break;
		                case 1:
		                    LogUtil.debug(TAG, "record_done!");
		                    if (endRecording()) {
		                        handler.sendEmptyMessage(STATE_RECORD_DONE);
		                    }
		                    break;
		            }
		            break;
		        }
		        case STATE_RECORD_DONE: {
		            // 结束录制
		            long timeTmp = System.currentTimeMillis() - recordStartMillis;
		            String path = AudioRecordUtil.stopRecording(ConfigV.this);
		
		            // Result 1 means too short: the entity is dropped, the preview returns to
		            // recordStartMsec, and a tip follows if the activity is still focused. Result
		            // 2 means kept, and the voice service gets the updated list.
		            int finishState = timelineView.finishRecording(ConfigV.this, path, timeTmp);
		            LogUtil.debug(null, "ConfigVoiceActivity PreviewHandler.handleMessage " +
		                    "type:" + finishState);
		            switch (finishState) {
		                case 1:
		                    currentSound = null;
		                    timelineView.seekToTime(recordStartMsec, true);
		                    seekPreview(recordStartMsec);
		                    addMusicButton.setVisibility(View.VISIBLE);
		                    deleteMusicButton.setVisibility(View.GONE);
		                    addAudioButton.setVisibility(View.VISIBLE);
		                    addMusicButton.postDelayed(new Runnable() {
		                        @Override
		                        public void run() {
		                            if (!isFinishing() && resumed) {
		                                PopupTipsHelper.showCenterTips(ConfigV.this, addMusicButton, R.string.record_too_short, 0, 0, 0);
		                            }
		                        }
		                    }, popupDelay);
		                    break;
		                case 2:
		                    if (voiceService != null) {
		                        voiceService.setVoiceList(mediaDatabase.getVoiceList());
		                    }
		                    ToastHelper.showToast(R.string.record_completed);
		                    break;
		            }
		
		            // 太短的变音删除
		            removeShortVoices();
		            LogUtil.debug("ConfigVoiceActivity","recordTime=" + recordTimeMsec + "  path=" + path + "<timeTmp--->" + timeTmp);
                    break;
                }
		 
		        case 25:
		        {
		            msg.getData().getBoolean("state");
		            // Realigns the video decoder with the player's current play time.
		            seekPreviewToTime(player.getPlayTime());
		            break;
		        }
		
		        case 43:
		        {
		            // Pushes the project's sound settings to the clip manager. Both the flag
		            // changes and the call run on the main thread, in order.
		            if (!saving && clipManager != null) {
		                saving = true;
		                clipManager.updateSound(mediaDatabase);
		                saving = false;
		            }
		            break;
		        }
		
		        default:
		            break;
		        }
		    }
        }

    /**
     * Set by onPause and consumed by onResume to decide whether to restart playback.
     */
    boolean wasPlaying = false;
    int touchX = 0;
    int touchY = 0;
    int dragStartX = 0;
    int dragStartY = 0;
    float glViewY = 0;
    float dragY = 0;
    private float seekTime = 0;
    int previousClipIndex = -1;

    /**
     * On connect, the service gets the voice list and starts playing, which completes the bind
     * path of resumeVoice. On disconnect, the field is cleared so that the next resume binds
     * again.
     */
    private ServiceConnection serviceConnection = new ServiceConnection() {

        @Override
        public void onServiceDisconnected(ComponentName name) {
            voiceService = null;
            LogUtil.debug("ConfigVoiceActivity","onServiceDisconnected=============断开绑定============");
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            LogUtil.debug("ConfigVoiceActivity", "onServiceConnected=============绑定成功============");
            VoiceClipService.LocalBinder localBinder = (VoiceClipService.LocalBinder)service;
            voiceService = localBinder.getService();
            if (voiceService != null) {
                voiceService.setVoiceList(mediaDatabase.getVoiceList());
                LogUtil.debug("ConfigVoiceActivity", "onServiceConnected====>" + timelineView.getMsecForTimeline());
                voiceService.play();
            }
        }
    };

    private VoiceClipService voiceService = null;

    private void bindVoiceService() {
        // Binds only when no service is held; the play call then happens in onServiceConnected,
        // not here.
        if (voiceService == null) {
            Intent i = new Intent(this, VoiceClipService.class);
            bindService(i, serviceConnection, Context.BIND_AUTO_CREATE);
        }
    }

    private void unbindVoiceService() {
        // Stops playback and clears the field before unbinding; any exception from these calls is
        // logged and ignored.
        if (voiceService != null) {
            try {
                voiceService.stop();
                voiceService = null;
                unbindService(serviceConnection);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Plays at once if connected, otherwise binds, and the connection callback starts playback.
     */
    private synchronized void resumeVoice() {
        if (voiceService != null) {
            voiceService.play();
        } else {
            bindVoiceService();
        }
    }

    private synchronized void pauseVoice() {
        if (voiceService != null) {
            voiceService.pause();
        }
    }

    /**
     * Test-and-set under the object lock. The tick thread, ACTION_UP, the stop message and tick
     * errors can all call it, but only the first call during one recording returns true and leads
     * to STATE_RECORD_DONE.
     */
    private synchronized boolean endRecording() {
        if (recordState != STATE_RECORDING) {
            return false;
        }
        recordState = STATE_RECORD_DONE;
        return true;
    }

    /**
     * Mirrors window focus; the delayed "too short" tip is shown only while it is true.
     */
    private boolean resumed = false;

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        resumed = hasFocus;

        // The GL view needs a laid-out window, so it is built on the first focus only. The posted
        // runnable then restores the editor's position.
        if (firstFocus) {
            firstFocus = false;
            glViewY = glViewContainer.getY();
            rebuildGlView();
            glSizeApplied = true;

            handler.post(new Runnable() {
                @Override
                public void run() {
                    MediaClip clip = mediaDatabase.getClip(clipIndex);
                    if (clip != null && clip.mediaType == VideoEditData.VIDEO_TYPE) {
                        float start = clipManager.getClipStartTime(clipIndex);
                        // Maps the project time to the source video. For example, editorRenderTime
                        // 7.5 s, clip start 5.0 s and trim start 2000 ms give 2000 + 2500 = 4500
                        // ms.
                        int seekTime = clip.getTrimStartTime() + (int) ((editorRenderTime - start) * 1000);
                        player.seekVideo(seekTime);
                    }
                    timelineView.seekToTime((int) (editorRenderTime * 1000), false);
                    seekTimeText.setText(SystemUtility.getTimeMinSecFormt((int) (editorRenderTime * 1000)));
                    currentSound = timelineView.selectAtCursor(false);
                    updateVoiceControls(currentSound, recordState);
                }
            });
        }
    }

    private boolean glReady = false;

    private boolean glSizeApplied = false;

    /**
     * Releases any previous player, initializes FxManager, and creates a RenderView that reports
     * to handler, sized to glWidth by glHeight with the preview container centred to match.
     */
    private void rebuildGlView() {
        if (player != null) {
            glViewContainer.removeView(player.getView());
            player.releaseBackgroundView();
            player = null;
        }
        FxManager.initialize();
        clipManager = null;
        player = new RenderView(this, handler);
        RelativeLayout.LayoutParams lParams = new RelativeLayout.LayoutParams(glWidth, glHeight);
        player.getView().setLayoutParams(lParams);
        FxManager.setScreenSize(glWidth, glHeight);
        player.getView().setVisibility(View.VISIBLE);
        glViewContainer.removeAllViews();
        glViewContainer.addView(player.getView());
        previewContainer.setLayoutParams(new FrameLayout.LayoutParams(glWidth, glHeight, Gravity.CENTER));
        LogUtil.debug("OpenGL", "changeGlViewSizeDynamic width:" + glWidth + " height:" + glHeight);
        // A view just created has not been laid out, so its size is normally 0 here and the
        // requested GL size is stored instead.
        defaultGlWidth = player.getView().getWidth() == 0 ? glWidth : player.getView().getWidth();
        defaultGlHeight = player.getView().getHeight() == 0 ? glHeight : player.getView().getHeight();
        // clipManager was set to null above, so this branch runs on every call.
        if (clipManager == null) {
            player.setPlayTime(editorRenderTime);
            // Starts the player at the editor's time, with its range set from clipIndex to
            // clipIndex + 1.
            player.setRange(clipIndex, clipIndex + 1);
            clipManager = new ClipManager(ConfigV.this, player, handler);
            // a time report (message 3) queued before message 8 reads the project
            clipManager.setMediaDatabase(mediaDatabase);
            Message msg = new Message();
            msg.what = 8;
            // onWindowFocusChanged sets glSizeApplied right after this method returns, still
            // before this message is handled on the same thread, so case 8 sees true.
            handler.sendMessage(msg);

            // Runs after the clip manager exists: enables the volume and delete controls, and
            // converts the project length to ms (12.34 s gives 12340) for the timeline and the
            // length label.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    volumeSeekBar.setEnabled(true);
                    deleteMusicButton.setEnabled(true);
                    float videoEndTime = clipManager.getMediaDatabase().getTotalDuration();
                    videoDurationMsec = (int) (videoEndTime * 1000);
                    timelineView.loadDatabase(mediaDatabase, videoDurationMsec);
                    lengthText.setText("" + SystemUtility.getTimeMinSecFormt((int) (videoEndTime * 1000)));
                    LogUtil.debug("FX_STATE_PLAY_RESET_MEDIABASE", "changeGlViewSizeDynamic--->" + videoEndTime);
                }
            });
        }
    }

    @Override
    public void onTimeChanged(int timeMsec) {
        if (player != null) {
            int timelineTime = timelineView.timelineToMsec((float) timeMsec);
            LogUtil.debug(TAG, "111111111111==timeline==============>" + timelineTime);
            seekTimeText.setText("" + SystemUtility.getTimeMinSecFormt(timelineTime));
                
            player.setSeekMoving(true);
            seekPreview(timelineTime);
                
            if (player.getRotation() != -1) {
                player.setRotation(-1);
            }
        }
    }

   
    /**
     * Refreshes the buttons and volume bar for the entity the timeline reports as selected.
     */
    @Override
    public void onEntitySelected(SoundEntity voice) {
        updateVoiceControls(voice, recordState);
    }
   

    @Override
    public void onSlideStart(VoiceTimelineView timelineView) {
        if (player != null && player.isPlaying()) {
            player.pausePlayer();
            pauseVoice();
            previewButton.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onEntityTouched(boolean entityTouched, float rate) {
        updateVoiceControls(timelineView.getCurSoundEntity(), recordState);
        // seekMoving, set by onTimeChanged during scrubbing, is cleared 200 ms after the touch.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                player.setSeekMoving(false);
            }
        }, 200);
    }

    @Override
    public void onSlideEnd(VoiceTimelineView timelineView) {
        // The toast tells the user that voice entries cannot be dragged.
        ToastHelper.showToast(R.string.toast_voice_non_drag_tips);
    }

    /**
     * 保存并退出编辑或退出但不保存编辑.
     */
    private void exitEditor(boolean saveEditor) {
        // Discarding puts back the onCreate snapshot. Both paths release the player, unbind the
        // voice service and return the project to EditAc with result code 6.
        if (!saveEditor) {
            mediaDatabase.setVoiceList(voiceList);
        }
        if (player != null) {
            player.stopVideo();
            player.releaseBackgroundView();
        }
        glViewContainer.removeAllViews();
        unbindVoiceService();
        Intent intent = new Intent(ConfigV.this, EditAc.class);
        intent.putExtra("serializableImgData", mediaDatabase);
        intent.putExtra("isConfigTextEditor", true);
        intent.putExtra("isConfigStickerEditor", true);
        intent.putExtra("isConfigDrawEditor", true);
        // The fallback preview size from rebuildGlView is returned so that the editor can reuse
        // it.
        intent.putExtra("glWidthConfig", defaultGlWidth);
        intent.putExtra("glHeightConfig", defaultGlHeight);
        setResult(6, intent);
        finish();
    }

    /**
     * Dispatches bottom-bar and preview clicks by view id; the record button works through the
     * touch listener instead.
     */
    private class ControlClickListener implements View.OnClickListener
    {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                default:
                    break;
                case R.id.rl_back:
                    // 点击返回不保存修改,点击保存才保存修改
                    exitEditor(false);
                    break;
                case R.id.rl_next:
                    exitEditor(true);
                    break;
                case R.id.bt_video_sound_mute:
                    if (player != null) {
                        // The button is disabled for 1 s so that fast repeat taps cannot toggle
                        // twice.
                        muteButton.setEnabled(false);
                        muteButton.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                muteButton.setEnabled(true);
                            }
                        }, 1000);
                        if (player.isPlaying()) {
                            setPlaybackMode(true);
                        }
                        // Playback is paused if needed and reset to time 0 before the volumes
                        // change.
                        player.setPlayTime(0);
                        player.resetVideoPath();
                        List<SoundEntity> musics = null;
                       
                            musics = mediaDatabase.getSoundList();
                            if (musics != null && musics.size() > 0) {
                                // Remembers the first music level if it is non-zero, then sets
                                // every music entry to 0 when the button is not selected, or back
                                // to the remembered level when it is. For example, 60 becomes 0
                                // and later 60 again.
                                int musicVolumeTmp = musics.get(0).musicset_video;
                                if (musicVolumeTmp != 0) {
                                    lastMusicVolume = musicVolumeTmp;
                                }
                                for (int i = 0; i < musics.size(); i++) {
                                    SoundEntity musicTmp = musics.get(i);
                                    if (!muteButton.isSelected()) {
                                        musicTmp.musicset_video = 0;
                                    } else {
                                        musicTmp.musicset_video = lastMusicVolume;
                                    }
                                }
                            }
                            // Voices are toggled the same way, with the remembered level taken
                            // from the first music entry.
                            List<SoundEntity> voices = mediaDatabase.getVoiceList();
                            if (voices != null && voices.size() > 0) {
                                int volumeTmp = musics.get(0).musicset_video;
                                if (volumeTmp != 0) {
                                    lastMusicVolume = volumeTmp;
                                }
                                for (int i = 0; i < voices.size(); i++) {
                                    SoundEntity volumeEntity = voices.get(i);
                                    if (!muteButton.isSelected()) {
                                        volumeEntity.musicset_video = 0;
                                    } else {
                                        volumeEntity.musicset_video = lastMusicVolume;
                                    }
                                }
                            }
                        
                        // The selected state flips after the loop, so "selected" means the sound
                        // is currently muted.
                        muteButton.setSelected(!muteButton.isSelected());
                        // updateSound runs on a background thread; nothing is done when it
                        // finishes.
                        new AsyncTask<Void, Void, Void>() {
                            protected Void doWork(Void... arg0) {
                                clipManager.updateSound(mediaDatabase);
                                return null;
                            }

                            @Override
                            protected Void doInBackground(Void... arg0) {
                                return doWork(arg0);
                            }

                            @Override
                            protected void onPostExecute(Void v) {
                                onDone(v);
                            }

                            protected void onDone(Void v) {
                            }
                        }.execute();
                    }
                    break;
                case R.id.conf_del_music:
                    if (player != null) {
                        if (player.isPlaying()) {
                            ToastHelper.showToast(R.string.voice_info1);
                        } else {
                            // Refused while playing. After confirmation the entity is removed, the
                            // selection is refreshed, and message 43 is sent only once no voices
                            // and no music remain.
                            DialogUtil.showConfirmDialog(ConfigV.this, getString(R.string.editor_text_dialog_title), getString(R.string.sure_delete_file), true, new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    timelineView.removeEntity(currentSound, true);
                                    currentSound = timelineView.selectAtCursor(false);
                                    updateVoiceControls(currentSound, recordState);
                                    boolean needToRefresh = true;
                                   
                                        List<SoundEntity> voices = mediaDatabase.getVoiceList();
                                        List<SoundEntity> musics = mediaDatabase.getSoundList();
                                        if (musics != null) {
                                            needToRefresh = voices.size() == 0 && musics.size() == 0;
                                        } else {
                                            needToRefresh = voices.size() == 0;
                                        }
                                    
                                    if (needToRefresh) {
                                        Message msg = new Message();
                                        msg.what = 43;
                                        handler.sendMessage(msg);
                                    }
                                }
                            });
                        }
                    }
                    break;
                case R.id.conf_add_audio:
                    com.umeng.a.c.a(ConfigV.this, "CLICK_VOICE_ADD_AUDIO");
                    // Asks the project whether there is room for audio from the cursor over the
                    // timeline duration before placing an entry.
                    if (!mediaDatabase.requestAudioSpace(timelineView.getMsecForTimeline(), timelineView.getDurationMsec())) {
                        ToastHelper.showToast(R.string.timeline_not_space);
                        com.umeng.a.c.a(ConfigV.this, "CLICK_VOICE_ADD_AUDIO_NO_SPACE");
                        break;
                    }
                    float cur = player.getPlayTime();
                    int tmp_clip_index = clipManager.getClipIndex(cur);
                    timelineView.setTimelineByMsec((int) (cur * 1000));
                    ClipInfo tmpClip = clipManager.getClip(tmp_clip_index);
                    // 寻找空隙
                    currentSound = timelineView.addEntityAtCursor(tmpClip, false, false);

                    if (currentSound == null) {
                        ToastHelper.showToast(R.string.timeline_not_space);
                        com.umeng.a.c.a(ConfigV.this, "CLICK_VOICE_ADD_AUDIO_NO_SPACE");
                        break;
                    }

                    ActivityLauncher.startAudioPicker(ConfigV.this, null, 0);
                    break;
                case R.id.conf_btn_preview:
                    // Starts playback only when idle, not recording and not already playing.
                    if (player != null && recordState != STATE_RECORDING && !player.isPlaying()) {
                        setPlaybackMode(false);
                    }
                    break;
                case R.id.conf_preview_container:
                    // Tapping the preview pauses it, but never during a recording.
                    if (player != null && recordState != STATE_RECORDING && player.isPlaying()) {
                        setPlaybackMode(true);
                    }
                    break;
            }
        }
    }
        /**
         * 底部view更新状态
         */
        private void updateVoiceControls(SoundEntity voice,int recordState)
        {
            // With an entity: recording shows the selected record button with the volume hidden,
            // otherwise delete and volume are shown. setProgress fires onProgressChanged on a
            // change, which writes the value back and sends message 43; for example 30 gives
            // labels 30% and 70%.
            currentSound = voice;
            if (currentSound != null)
            {
                if (recordState == STATE_RECORDING)
                {
                    addMusicButton.setSelected(true);
                    addMusicButton.setVisibility(View.VISIBLE);
                    deleteMusicButton.setVisibility(View.GONE);
                    durationButton.setVisibility(View.GONE);
                    volumeLayout.setVisibility(View.GONE);
                    volumeSeekBar.setProgress(voice.musicset_video);
                    videoVolumeText.setText((voice.musicset_video + "%"));
                    musicVolumeText.setText((100 - voice.musicset_video + "%"));
                }
                else
                {
                    addMusicButton.setSelected(false);
                    addMusicButton.setVisibility(View.GONE);
                    deleteMusicButton.setVisibility(View.VISIBLE);
                    durationButton.setVisibility(View.GONE);
                    volumeLayout.setVisibility(View.VISIBLE);
                    volumeSeekBar.setProgress(voice.musicset_video);
                    videoVolumeText.setText((voice.musicset_video + "%"));
                    musicVolumeText.setText((100 - voice.musicset_video + "%"));
                }
            }
            else
            {
                // With nothing selected, only the record button is shown, marked selected while a
                // recording runs.
                addMusicButton.setVisibility(View.VISIBLE);
                deleteMusicButton.setVisibility(View.GONE);
                durationButton.setVisibility(View.GONE);
                volumeLayout.setVisibility(View.GONE);
                if (recordState == STATE_RECORDING)
                {
                    addMusicButton.setSelected(true);
                }
                else
                {
                    addMusicButton.setSelected(false);
                }
            }
            // The first call enables the record button that initViews disabled.
            if (!addMusicButton.isEnabled()) {
                addMusicButton.setEnabled(true);
            }
            // The add-audio button follows the record button's visibility, using INVISIBLE rather
            // than GONE so that the layout does not shift.
            if (addMusicButton.getVisibility() == View.VISIBLE) {
                addAudioButton.setVisibility(View.VISIBLE);
            } else {
                addAudioButton.setVisibility(View.INVISIBLE);
            }
        }
        
    
    
    private void seekPreviewToTime(float curTime) {
        if (player != null && clipManager != null) {
            // The clip is found from curTime, but the offset below uses the player's play time.
            int tmp_cur_clip_index = clipManager.getClipIndex(curTime);
            List<ClipInfo> clips = clipManager.getMediaDatabase().getClipList();
            if (clips != null) {
                LogUtil.debug("ClearVideoPath", "EditAcStatesEntity.FX_STATE_PLAY_VIDEO_PREPARED tmp_cur_clip_index:" + tmp_cur_clip_index);
                ClipInfo currentClip = clips.get(tmp_cur_clip_index);

                if (currentClip.type != ClipType.Image) {
                    // 这里需要修正时间
                    final float seekTime = player.getPlayTime() - currentClip.gVideoClipStartTime + currentClip.trimStartTime;
                    LogUtil.debug(TAG, "prepared===" + player.getPlayTime() + "==="
                            + currentClip.gVideoClipStartTime
                            + "===" + currentClip.trimStartTime);

                    if (seekTime > 0.1) {
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                LogUtil.debug("Seek",
                                        "seekVideo EditAc.EditAcStatesEntity.FX_STATE_PLAY_VIDEO_PREPARED 2: ~");

                                player.seekVideo((int) (seekTime * 1000) + 10);
                            }
                        }, 0);
                    }
                    // Both runnables are posted with no delay in this order, so the seek runs
                    // before the video resumes.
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
    }

    /**
     * 将预览定位到指定时间
     *
     */
    private void seekPreview(int startTime) {
        // Seeks are ignored while playing, and before the project length is known.
        if (player == null || clipManager == null || player.isPlaying()) {
            return;
        }
        if (videoDurationMsec == 0) {
            return;
        }
        // The exact end is pulled back one ms so that the clip lookup lands in the last clip. For
        // example, 12000 becomes 11999, which is 11.999 s.
        if (startTime == videoDurationMsec) {
            startTime -= 1;
        }
        float time = startTime / 1000.0f;
        if (recordState != STATE_RECORDING) {
            player.setPlayTime(time);
            List<ClipInfo> clips = clipManager.getMediaDatabase().getClipList();
            if (clips != null) {
                int clipIndex = clipManager.getClipIndex(time);
                ClipInfo clip = clips.get(clipIndex);
                // Only video clips need a decoder seek: for example, 6.2 - 5.0 + 0.8 = 2.0 s,
                // giving 2000 ms; a negative offset is skipped.
                if (clip.type == ClipType.Video) {
                    float seekTime = time - clip.gVideoClipStartTime;
                    seekTime = seekTime + clip.trimStartTime;
                    if (seekTime >= 0.0f) {
                        player.seekVideo((int) (seekTime * 1000));
                    }
                }
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The service is unbound in every case; the player is released here only when not
        // finishing, since exitEditor releases it on the finish path.
        unbindVoiceService();
        if (player != null && !isFinishing()) {
            player.stopVideo();
            player.releaseBackgroundView();
        }
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Progress is the video share and 100 - progress the voice/music share. For example, 40
        // shows 40% and 60%, and the service volume becomes 0.6.
        int secondProgress = 100 - progress;
        if (progress == 100) {
            // 100 is never kept: it is reset to 99, which calls this method again with 99 and
            // applies that value.
            volumeSeekBar.setProgress(progress - 1);
        } else {
            videoVolumeText.setText(progress + "%");
            musicVolumeText.setText(secondProgress + "%");

            // With per-sound volume only the selected voice changes; otherwise every voice and
            // music entry gets the same level.
            if (FxConfig.perSoundVolume) {
                if (currentSound != null) {
                    currentSound.musicset_video = progress;
                }
            } else {
                List<SoundEntity> voiceList = mediaDatabase.getVoiceList();
                if (voiceList != null) {
                    int count = voiceList.size();
                    for (int i = 0; i < count; i++) {
                        SoundEntity voice = voiceList.get(i);
                        if (voice != null) {
                            voice.musicset_video = progress;
                        }
                    }
                }
                List<SoundEntity> musicList = mediaDatabase.getSoundList();
                if (musicList != null) {
                    int count = musicList.size();
                    for (int i = 0; i < count; i++) {
                        SoundEntity music = musicList.get(i);
                        if (music != null) {
                            music.musicset_video = progress;
                        }
                    }
                }
            }

            if (voiceService != null) {
                voiceService.setVolume(secondProgress / 100.0f, secondProgress / 100.0f);
            }

            if (progress == 0) {
                ToastHelper.showToast(R.string.video_mute_tip);
            }
            // Message 43 makes the clip manager pick up the new levels.
            Message msg = new Message();
            msg.what = 43;
            handler.sendMessage(msg);
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }

    /**
     * 选择音效片段时间弹框
     */
    private void showDurationPicker() {
        // Needs a player, a clip manager and a selected voice, and is refused while playing.
        if (player == null || clipManager == null || currentSound == null) {
            return;
        }
        if (player.isPlaying()) {
            ToastHelper.showToast(R.string.voice_info1);
            return;
        }
        View.OnClickListener dialogListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean changed = false;
                // The dialog hands back {start, end} in ms as the clicked view's tag. Only changed
                // fields are written, and the timeline then seeks 100 ms past the new start.
                int[] duration = (int[]) v.getTag();
                if (duration[0] != currentSound.gVideoStartTime) {
                    currentSound.gVideoStartTime = duration[0];
                    changed = true;
                }

                if (duration[1] != currentSound.gVideoEndTime) {
                    currentSound.gVideoEndTime = duration[1];
                    changed = true;
                }

                if (changed) {
                    timelineView.setCurSoundEntity(currentSound);

                    timelineView.seekToTime(currentSound.gVideoStartTime + 100, true);
                    // 43 pushes the edited voice list to the clip manager.
                    Message msg = new Message();
                    msg.what = 43;
                    handler.sendMessage(msg);
                }

            }
        };
        int[] range = timelineView.getAdjustableRange(currentSound);
        // The range end is reduced by the sound's length so that the latest start still fits the
        // whole sound. For example, a range of [2000, 10000] with a duration of 3000 gives [2000,
        // 7000].
        range[1] -= currentSound.duration;

        int currentTimelineMsec = (int) (player.getPlayTime() * 1000);

        DialogUtil.showDurationDialog(this, dialogListener, null,
                range[0], range[1], currentTimelineMsec,
                currentSound.gVideoStartTime,
                currentSound.gVideoEndTime, true,
                currentSound.duration);
    }

    /**
     * Makes onWindowFocusChanged build the GL view and restore the editor position only once.
     */
    boolean firstFocus = true;
    
}
