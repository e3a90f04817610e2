/*
 * Shows a full-screen preview of a media project, opening at the clip index and timeline time
 * passed in the intent and scaled to fit the screen. onCreate reads the intent and sizes the view.
 * The first onWindowFocusChanged builds the RenderView and ClipManager, both wired to
 * playbackHandler, which then drives everything: load (8), time updates (3), seek-bar drags (5),
 * video prepared (25), seek complete (26) and end of playback (0). Bound audio and voice services
 * play alongside and are seeked, paused and restarted from the player's time. Back returns the
 * database with result code 15 once the load step has set isLoadPlayReset.
 */
package com.main.video.activity;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.main.video.ClipManager;
import com.main.video.effect.FxManager;
import com.main.video.model.ClipInfo;
import com.main.video.service.AudioClipService;
import com.main.video.service.VoiceClipService;
import com.main.video.tool.LogUtil;
import com.main.video.tool.mSeekbar;
import com.main.video.util.SystemRuntimeInfo;
import com.videoshow.editor.videoslide.R;

import renvitor.AdConfig;

import hl.productor.render.RenderView;
import hl.productor.fxlib.ClipType;
import hl.productor.fxlib.MediaPin;

import java.util.ArrayList;

import org.melvetor.danmaku.helper.SystemUtility;
import org.dradelor.videoeditor.database.MediaClip;
import org.dradelor.videoeditor.database.MediaDatabase;
import org.dradelor.videoeditor.database.VideoEditData;

public class EditorPre extends BaseActivity implements android.view.View.OnTouchListener, SeekBar.OnSeekBarChangeListener {
    /**
     * Default render size for the glWidth/glHeight intent extras, overwritten with the display's
     * pixel size in onCreate.
     */
    public static int screenWidth = 0;
    public static int screenHeight = 0;
    /**
     * Set in onCreate and used as the Context for the fade-out animations in the delayed
     * control-hiding runnables.
     */
    public static EditorPre activeInstance = null;
    /**
     * Static but overwritten from the "isPlaying" extra in onCreate; message 8's delayed runnable
     * starts the services only when it is true.
     */
    public static boolean isPlaying = true;
    private final String logTag = "EditorPreviewActivity";
    private mSeekbar editorSeekBar;
    private AudioClipService audioService = null;
    private VoiceClipService voiceService = null;
    private RenderView player = null;
    private ClipManager timelineController = null;
    /**
     * Set in onPause only when the player was prepared; onResume then restarts playback and the
     * services after 800 ms.
     */
    private boolean resumeAfterPause = false;
    private MediaDatabase mediaDatabase = null;
    private MediaClip currentClip = null;
    /**
     * Clip the preview opens on; createPlayer also passes it as setRange(index, index + 1).
     */
    private int editorClipIndex;
    private RelativeLayout backLayout;
    private RelativeLayout editorLayout;
    private RelativeLayout glContainer;
    private RelativeLayout controlView;
    private RelativeLayout seekbarLayout;
    private TextView titleView;
    private Button playButton;
    private TextView currentTimeView;
    private TextView totalTimeView;
    /**
     * Player time in milliseconds, refreshed on each message 3 and pushed to both services.
     */
    private int playPositionMs;
    float pendingSeekTime;
    float pendingPlayTime;
    int pendingClipIndex;
    /**
     * Render size, fitted to the screen in onCreate with the aspect ratio kept.
     */
    private int glWidth;
    private int glHeight;
    /**
     * Set in initViews so that only the first onWindowFocusChanged builds the player.
     */
    private boolean needInit;
    float pendingScrollValue;
    /**
     * While true, the delayed runnables in updatePlayState leave the controls visible; they hide
     * them only when it is still false.
     */
    private boolean playStarted;
    private Handler mainHandler;
    private boolean windowFocused;
    /**
     * Timeline time in seconds where the preview opens; createPlayer hands it to setPlayTime.
     */
    private float editorRenderTime;
    /**
     * Created during activity construction, so it runs on the main thread. RenderView and
     * ClipManager receive it in createPlayer, and the seek-bar listener sends message 5 to it.
     * Delayed Runnables posted here share its queue.
     */
    final Handler playbackHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            Bundle stateBundle = null;
            // Messages that arrive before createPlayer has built both objects are dropped.
            if (player == null || timelineController == null)
                return;
            float last_play_time = 0;
            int index = -1;
            switch (msg.what) {
                // playback reached the end and is reset to the start
                case 0: {
                    // playStarted true and updatePlayState(true, true, false) take the pause path,
                    // which pauses player, video and services and keeps the controls shown.
                    playStarted = true;
                    updatePlayState(true, true, false);
                    curPlayTime = 0;
                    // Resetting to -1 makes the next message 3 treat its clip as a first selection
                    // and call selectClip without skipping the service sync.
                    currentClipIndex = -1;
                    // skipSync is true because both services are seeked to 0 explicitly just
                    // below.
                    selectClip(0, true);
                    editorSeekBar.setProgress(0);
                    if (audioService != null) {
                        audioService.seekTo(0, false);
                    }
                    if (voiceService != null) {
                        voiceService.seekTo(0, false);
                    }
                    player.resetPlayState();
                }
                break;
                // current play time update
                case 3:
                    stateBundle = msg.getData();
                    // The bundle carries seconds under "cur_time" and "total_time"; the services
                    // get the player's own time in milliseconds instead.
                    curPlayTime = stateBundle.getFloat("cur_time");
                    totalDuration = stateBundle.getFloat("total_time");
                    if (player != null) {
                        playPositionMs = (int) (player.getPlayTime() * 1000.0f);
                        if (audioService != null) {
                            audioService.updatePosition(playPositionMs);
                            audioService.syncClip(timelineController, playPositionMs);
                        }
                        if (voiceService != null) {
                            voiceService.updatePosition(playPositionMs);
                        }
                        currentTimeView.setText(SystemUtility.getTimeMinSecFormt((int) curPlayTime * 1000));

                        // Within 50 ms of the end the total is shown, so the label ends on the
                        // full length: total 10.0 s and current 9.96 s give 40 ms, which shows
                        // 0:10.
                        if ((totalDuration - curPlayTime) * 1000 < 50) {
                            currentTimeView.setText(SystemUtility.getTimeMinSecFormt((int) totalDuration * 1000));
                        } else {
                            currentTimeView.setText(SystemUtility.getTimeMinSecFormt((int) curPlayTime * 1000));
                        }
                        editorSeekBar.setMax(totalDuration);
                        editorSeekBar.setProgress(curPlayTime);
                        // Index of the clip containing the current timeline time, compared below
                        // with the last recorded one.
                        index = Integer.valueOf(timelineController.getClipIndex(curPlayTime));
                        timelineController.setUpdating(false);
                        if (currentClipIndex != index) {
                            LogUtil.debug("ClearVideoPath", "EditAc.EditAcStatesEntity.FX_STATE_PLAY_UPDATE_CURRENT_TIME cur_clip_index:" + currentClipIndex + "index:" + index + "fx_play_cur_time:" + curPlayTime);

                            // Only the first selection after a reset or start syncs the services;
                            // later clip changes skip it because the services are already
                            // following the time updates.
                            if (currentClipIndex == -1) {
                                selectClip(index, false);
                            } else {
                                selectClip(index, true);
                            }
                            ArrayList<ClipInfo> curClips = timelineController.getMediaDatabase().getClipList();
                            // Both the previous and the new index must lie inside the clip list
                            // before either clip is read.
                            if (currentClipIndex >= 0 && curClips != null && curClips.size() - 1 >= currentClipIndex && index >= 0 && curClips.size() - 1 >= index) {
                                ClipInfo clipCur0 = curClips.get(currentClipIndex);
                                ClipInfo clipCur1 = curClips.get(index);
                                // Going from a video clip to an image clip stops the video and
                                // clears its path. The image-to-video branch does nothing.
                                if (clipCur0.type == ClipType.Video && clipCur1.type == ClipType.Image) {
                                    player.stopVideo();
                                    player.resetVideoPath();
                                } else if (clipCur0.type == ClipType.Image && clipCur1.type == ClipType.Video) {
                                }
                            }
                            // Recording the new index means the next update reacts only to a
                            // further clip change.
                            currentClipIndex = index;
                        }
                        LogUtil.debug("handler", "index:" + index);
                    }
                    break;
                // seek bar dragged
                case 5: {
                    stateBundle = msg.getData();
                    player.setRotation(-1);
                    // The seek bar puts the dragged position, in seconds, into obj as a Float.
                    curPlayTime = (Float) msg.obj;
                    int totalMs = (int) (totalDuration * 1000);
                    int curMs = (int) (curPlayTime * 1000);
                    LogUtil.debug("Seek", "mag: curTime==0");
                    if (curMs != 0) {
                        // Snap-to-start rule: if the total is at least 50 times the drag position,
                        // playback restarts from 0. With a 100 s total (100000 ms), a drag to 2.0
                        // s gives 100000 / 2000 = 50 and snaps to 0, while 2.1 s gives 47 and is
                        // kept. The curMs != 0 guard keeps the integer division from dividing by
                        // zero.
                        int mag = totalMs / curMs;
                        LogUtil.debug("Seek", "mag:" + mag);
                        if (mag >= 50) {
                            curPlayTime = 0;
                        }
                    } else
                        LogUtil.debug("Seek", "mag: curTime==0");

                    // The label, player time and service positions follow every drag event.
                    // syncServices(-1) only seeks, because -1 matches neither STATE_START nor
                    // STATE_PAUSE.
                    currentTimeView.setText(SystemUtility.getTimeMinSecFormt((int) curPlayTime * 1000));
                    last_play_time = player.getPlayTime();
                    player.setPlayTime(curPlayTime);
                    syncServices(-1);
                    LogUtil.debug("EditAc", "last_play_time:" + last_play_time + ",fx_play_cur_time:" + curPlayTime + "");
                    // "move" events stop here; clip switching and video seeking happen only for
                    // other states, such as the "up" sent on release.
                    if (!stateBundle.getString("state").equals("move")) {
                        index = Integer.valueOf(timelineController.getClipIndex(curPlayTime));
                        ArrayList<ClipInfo> curClips = timelineController.getMediaDatabase().getClipList();
                        if (curClips == null)
                            break;

                        // Without a recorded clip, the clip under the player's current time is
                        // taken as the previous one.
                        if (currentClipIndex < 0) {
                            currentClipIndex = timelineController.getClipIndex(player.getPlayTime());
                        }
                        int clipCount = curClips.size();
                        // Both indices are checked against the clip count before either clip is
                        // read.
                        if (currentClipIndex < clipCount && index < clipCount) {
                            ClipInfo clipCur0 = curClips.get(currentClipIndex);
                            ClipInfo clipCur1 = curClips.get(index);
                            // An int of 2 under "state" turns seek-moving on; otherwise it is
                            // turned off after 200 ms.
                            if (stateBundle.getInt("state") == 2) {
                                player.setSeekMoving(true);
                            } else {
                                playbackHandler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        player.setSeekMoving(false);
                                    }
                                }, 200);
                            }
                            LogUtil.debug("EditAc", "cur_clip_index:" + currentClipIndex + ",index:" + index + "clipCur.type=" + (clipCur0.type.toString()));
                            if (currentClipIndex != index && (clipCur0.type == ClipType.Video && clipCur1.type == ClipType.Image)) {
                                player.stopVideo();
                            } else if (currentClipIndex == index && clipCur0.type == ClipType.Video) {
                                // Inside one video clip, the timeline time is turned into a file
                                // position. With trimStartTime 3.0, a clip that starts at 10.0 on
                                // the timeline and a drag to 12.5, the result is 3.0 + 2.5 = 5.5
                                // s, so seekVideo(5500).
                                float trage_time = clipCur0.trimStartTime + (curPlayTime - clipCur0.gVideoClipStartTime);
                                float seek_time = trage_time;
                                LogUtil.debug("Seek", "seek FX_STATE_PLAY_DRAG_PROGRESS seekTime=" + seek_time);
                                player.seekVideo((int) (seek_time * 1000));
                            }
                            // On a clip change the playing video is stopped. A video target
                            // reloads its path on release and sets needSeekVideo so that message
                            // 25 seeks into it once prepared; an image target gets setPendingHold.
                            if (currentClipIndex != index) {
                                LogUtil.debug("ClearVideoPath", "FX_STATE_PLAY_DRAG_PROGRESS cur_clip_index:" + currentClipIndex + " index" + index);
                                MediaPin.stopVideoStatic();
                                if (clipCur1.type == ClipType.Video) {
                                    if (stateBundle.getString("state").equals("up")) {
                                        needSeekVideo = true;
                                        LogUtil.debug("ClearVideoPath", "FX_STATE_PLAY_DRAG_PROGRESS MyView.resetVideoFilePath");
                                        player.resetVideoPath();
                                    }

                                } else {
                                    player.setPendingHold();
                                }
                                currentClipIndex = index;
                                // skipSync is true because syncServices already ran for this drag.
                                selectClip(index, true);
                            }
                            LogUtil.debug("handler", "index:" + index);
                        }

                    }
                }
                break;
                // video of the current clip is prepared
                case 25: {
                    boolean isrepeat = msg.getData().getBoolean("state");
                    // Repeated prepared reports at the same time with no pending seek are ignored
                    // unless the message marks a repeat.
                    if (!needSeekVideo && lastPreparedTime == curPlayTime && !isrepeat) {
                        LogUtil.debug("Seek", "prepared: break; fx_play_cur_time:" + curPlayTime);
                        break;
                    }
                    lastPreparedTime = curPlayTime;
                    // The clip is found from the player's own time, not from currentClipIndex.
                    int tmp_cur_clip_index = timelineController.getClipIndex(player.getPlayTime());
                    ArrayList<ClipInfo> curClips = timelineController.getMediaDatabase().getClipList();
                    LogUtil.debug("ClearVideoPath", "EditAcStatesEntity.FX_STATE_PLAY_VIDEO_PREPARED tmp_cur_clip_index:" + tmp_cur_clip_index);
                    if (curClips == null)
                        break;
                    ClipInfo clipCur1 = curClips.get(tmp_cur_clip_index);
                    if (clipCur1.type == ClipType.Image) {

                    } else {
                        // Same mapping as in the drag case: current 12.5 s, clip start 10.0 s and
                        // trim 3.0 s give 5.5 s into the file.
                        final float seek_time = curPlayTime - clipCur1.gVideoClipStartTime + clipCur1.trimStartTime;
                        LogUtil.debug("Seek", "prepared: fx_play_cur_time:" + curPlayTime + " clipCur1.gVideoClipStartTime:" + clipCur1.gVideoClipStartTime + " clipCur1.trimStartTime:" + clipCur1.trimStartTime);
                        LogUtil.debug("Seek", "prepared: local_time:" + seek_time + " needSeekVideo:" + needSeekVideo);
                        // A seek is issued only for a trimmed clip or a pending seek. Without a
                        // pending seek, a position of 0.1 s or less is left alone. The seek adds
                        // 10 ms to the target.
                        if (clipCur1.trimStartTime > 0 || needSeekVideo) {
                            if (seek_time > 0.1 || needSeekVideo) {
                                playbackHandler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        LogUtil.debug("Seek", "seekVideo EditAc.EditAcStatesEntity.FX_STATE_PLAY_VIDEO_PREPARED 2: ~");
                                        if (player != null)
                                            player.seekVideo(((int) (seek_time * 1000) + 10));
                                    }
                                }, 0);
                            }
                            // needSeekVideo is cleared only inside this branch, once the trim or
                            // pending-seek check has passed.
                            needSeekVideo = false;
                        }

                        // Both Runnables are posted with zero delay, so the queue runs the seek
                        // before resumeVideo.
                        playbackHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (player != null)
                                    player.resumeVideo();

                            }
                        }, 0);
                    }
                }
                break;
                // video seek finished
                case 26: {
                    // The clip index is recovered from the player's time when it is unset or past
                    // the end of the list.
                    if (currentClipIndex < 0) {
                        currentClipIndex = timelineController.getClipIndex(player.getPlayTime());
                    }
                    int seek_complete = msg.getData().getInt("cur_time_seek_complete");
                    ArrayList<ClipInfo> curClips = timelineController.getMediaDatabase().getClipList();
                    if (curClips == null)
                        break;
                    if (currentClipIndex >= curClips.size()) {
                        currentClipIndex = timelineController.getClipIndex(player.getPlayTime());
                    }
                    ClipInfo clipCur0 = curClips.get(currentClipIndex);
                    float trimStartTime = clipCur0.trimStartTime;
                    // Maps the decoder position back to timeline time: seek_complete 5500 ms, trim
                    // 3.0 s and clip start 10.0 s give 10.0 + (5.5 - 3.0) = 12.5 s. The value is
                    // only logged.
                    float good_time = seek_complete / 1000.0f;
                    float new_time_float = timelineController.getClipStartTime(currentClipIndex);
                    new_time_float += (good_time - trimStartTime);
                    LogUtil.debug("Seek", "seek FX_STATE_PLAY_VIDEO_SEEK_COMPLETE seek_complete=" + seek_complete + " trimStartTime=" + trimStartTime + " new_time_float=" + new_time_float);
                }
                break;
                // media database is loaded into the player
                case 8: {
                    // onWindowFocusChanged sets this flag right after createPlayer queues message
                    // 8. Both run on the main thread, so the flag is already true when the message
                    // is handled.
                    if (needsInitialLoad == true) {
                        timelineController.setMediaDatabase(mediaDatabase);
                        timelineController.refresh(true, 0);
                        player.setRotation(1);
                        // After 800 ms, with isPlaying set, the services are started. If the
                        // player is not yet prepared, updatePlayState(false, true, true) then
                        // calls play, resumes the video and shows the pause icon, with nopause
                        // true so the services are not started twice. Either way, isLoadPlayReset
                        // is then set, which lets back finish the activity.
                        playbackHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (isPlaying == true) {
                                    startServices();
                                    if (!player.isPrepared())
                                        updatePlayState(player.isPrepared(), true, true);
                                }
                                isLoadPlayReset = true;
                            }
                        }, 800);
                    }
                }
                break;
                default:
                    break;
            }
        }
    };
    /**
     * Gate for finishEditing: while false, a back press only sets it and does not finish.
     */
    private boolean isLoadPlayReset = false;
    boolean seekInProgress = false;
    /**
     * -1 means no clip has been recorded yet; several handler cases then derive one from the
     * player time.
     */
    private int currentClipIndex = -1;
    /**
     * Set when a drag is released onto a new video clip; consumed by message 25.
     */
    private boolean needSeekVideo;
    private float curPlayTime;
    /**
     * Timeline time of the last handled prepared message, used to skip repeats.
     */
    private float lastPreparedTime;
    private float totalDuration;

    /**
     * The service starts playing only once the bind completes. The connection applies the
     * project's f_music volume to both channels, the sound list and the player's current position,
     * then plays.
     */
    private ServiceConnection audioConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            audioService = ((AudioClipService.AudioBinder) service).getService();

            if (audioService != null) {
                audioService.setVolume(mediaDatabase.f_music, mediaDatabase.f_music);
                audioService.setSoundList(mediaDatabase.getSoundList());
                if (player != null)
                    audioService.updatePosition((int) (player.getPlayTime() * 1000));
                audioService.play();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Cleared so that startAudioService binds again instead of calling a lost service.
            audioService = null;
        }
    };
    /**
     * Same sequence as the audio connection, but loads the project's voice list.
     */
    private ServiceConnection voiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            voiceService = ((VoiceClipService.LocalBinder) service).getService();

            if (voiceService != null) {
                voiceService.setVolume(mediaDatabase.f_music, mediaDatabase.f_music);
                voiceService.setVoiceList(mediaDatabase.getVoiceList());
                if (player != null)
                    voiceService.updatePosition((int) (player.getPlayTime() * 1000));
                voiceService.play();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            voiceService = null;
        }
    };
    /**
     * syncServices starts both services for STATE_START and pauses them for STATE_PAUSE; any other
     * value, such as -1, only seeks.
     */
    private final int STATE_INVALID = -1;
    private final int STATE_START = 0;
    private final int STATE_PAUSE = 1;
    int playState = 0;
    /**
     * Set in onWindowFocusChanged; message 8 loads the database only when it is true.
     */
    private boolean needsInitialLoad = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AdConfig.loadAndShowAds("on_editor_activity", this);
        activeInstance = this;
        // Keeps the screen on while this window is shown.
        int wflags = WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
        getWindow().addFlags(wflags);
        mainHandler = new Handler();
        Intent intent = getIntent();
        // The project arrives as a Serializable extra and is returned under the same key by
        // finishEditing.
        mediaDatabase = (MediaDatabase) intent.getSerializableExtra(
                "serializableImgData");
        glWidth = intent.getIntExtra("glWidthEditor", screenWidth);
        glHeight = intent.getIntExtra("glHeightEditor", screenHeight);
        // Landscape fit, with multiplication before integer division. For a 1920x1080 project on a
        // 2340x1080 screen, 1080 * 2340 / 1920 = 1316 exceeds 1080, so the height is fitted: 1080
        // * 1920 / 1080 = 1920 wide by 1080 high.
        if (glWidth > glHeight) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            DisplayMetrics dm = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(dm);
            screenWidth = dm.widthPixels;
            screenHeight = dm.heightPixels;
            if ((glHeight * screenWidth / glWidth) > screenHeight) {
                glWidth = screenHeight * glWidth / glHeight;
                glHeight = screenHeight;
            } else {
                glHeight = screenWidth * glHeight / glWidth;
                glWidth = screenWidth;
            }
        } else {
            // Portrait fit, mirrored: a 1080x1920 project on a 1080x2340 screen gives 1080 * 2340
            // / 1920 = 1316 > 1080, so the width is fitted at 1080 by 1920.
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            DisplayMetrics dm = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(dm);
            screenWidth = dm.widthPixels;
            screenHeight = dm.heightPixels;
            if ((glWidth * screenHeight / glHeight) > screenWidth) {
                glHeight = screenWidth * glHeight / glWidth;
                glWidth = screenWidth;
            } else {
                glWidth = screenHeight * glWidth / glHeight;
                glHeight = screenHeight;
            }
        }
        editorRenderTime = intent.getFloatExtra("editorRenderTime", 0.0f);
        editorClipIndex = intent.getIntExtra("editorClipIndex", 0);
        isPlaying = intent.getBooleanExtra("isPlaying", false);
        setContentView(R.layout.activity_editor_preview);
        initViews();
        // The seek bar gets the whole project, and the opening clip becomes the database's current
        // clip before any player exists.
        editorSeekBar.setList(mediaDatabase);
        mediaDatabase.setCurrentClip(editorClipIndex);
        currentClip = mediaDatabase.getCurrentClip();
    }

    public void initViews() {
        controlView = (RelativeLayout) findViewById(R.id.rl_control_view);
        glContainer = (RelativeLayout) findViewById(R.id.rl_fx_openglview);
        // Makes the first onWindowFocusChanged build the player, after setContentView has laid out
        // the container.
        needInit = true;
        editorLayout = (RelativeLayout) findViewById(R.id.fm_editor);
        // A tap on a prepared preview calls updatePlayState(true, false, false). That shows the
        // controls with the pause icon and hides them after a delay; it doesn't change playback.
        editorLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (player != null && player.isPrepared()) {
                    updatePlayState(player.isPrepared(), false, false);
                }
            }
        });
        seekbarLayout = (RelativeLayout) findViewById(R.id.rl_seekbar);
        currentTimeView = (TextView) findViewById(R.id.tx_bar_1);
        totalTimeView = (TextView) findViewById(R.id.tx_bar_2);
        editorSeekBar = (mSeekbar) findViewById(R.id.editor_seekbar);
        editorSeekBar.setTouchable(true);
        editorSeekBar.setProgress(0);

        // Move and release both send message 5 with the value as a Float in obj and "move" or "up"
        // under "state"; touch-down sends nothing.
        editorSeekBar.setmOnSeekBarChangeListener(new mSeekbar.OnSeekChangeListener() {
            @Override
            public void onTouchMove(float value) {
                LogUtil.debug("cxs", "OnSeekBarChange value=" + value);
                Message lMsg = new Message();
                lMsg.what = 5;
                Bundle mBun = new Bundle();
                lMsg.obj = value;
                mBun.putString("state", "move");
                lMsg.setData(mBun);
                playbackHandler.sendMessage(lMsg);
            }

            @Override
            public void onTouchDown(float value) {
            }

            @Override
            public void onTouchUp(float value) {
                Message lMsg = new Message();
                lMsg.what = 5;
                Bundle mBun = new Bundle();
                lMsg.obj = value;
                mBun.putString("state", "up");
                lMsg.setData(mBun);
                playbackHandler.sendMessage(lMsg);
            }
        });

        playButton = (Button) findViewById(R.id.bt_video_play);
        // updatePlayState(isPrepared, true, false) takes the pause path when the player is
        // prepared and the play path when it is not. The button is re-enabled after
        // delay_response_time.
        playButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (player != null) {
                    updatePlayState(player.isPrepared(), true, false);
                    playbackHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            playButton.setEnabled(true);
                        }
                    }, getResources().getInteger(R.integer.delay_response_time));
                }
            }
        });

        findViewById(R.id.iv_back_arrow).setVisibility(View.VISIBLE);
        findViewById(R.id.rl_title).setBackgroundColor(getResources().getColor(R.color.full_screen_control_view_color));
        titleView = (TextView) findViewById(R.id.tv_title);
        titleView.setText("");
        backLayout = (RelativeLayout) findViewById(R.id.rl_back);
        backLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    /**
     * Three paths. isPlay with isReplay pauses everything through startPlaying and keeps the
     * controls shown. isPlay alone shows the pause icon and fades the controls out after a delay.
     * !isPlay plays and resumes the video, starts the services unless nopause is set, then hides
     * the controls after the delay.
     */
    public void updatePlayState(boolean isPlay, boolean isReplay, boolean nopause) {
        LogUtil.debug("VIDEOSHOW", "$$$ click play/pause button");
        if (player == null || timelineController == null)
            return;
        if (isPlay) {
            if (isReplay) {
                playStarted = true;
                playButton.setVisibility(View.VISIBLE);
                playButton.setBackgroundResource(R.drawable.btn_preview_play_select);
                controlView.setVisibility(View.VISIBLE);
                startPlaying();
            } else {
                playStarted = false;
                playButton.setVisibility(View.VISIBLE);
                playButton.setBackgroundResource(R.drawable.btn_preview_pause_normal);
                controlView.setVisibility(View.VISIBLE);
                playbackHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (!playStarted) {
                            Animation anim = AnimationUtils.loadAnimation(activeInstance,
                                    R.anim.anim_alpha_out);
                            controlView.setAnimation(anim);
                            controlView.setVisibility(View.GONE);
                        }
                    }
                }, getResources().getInteger(R.integer.delay_control_view_time));
            }
        } else {
            playStarted = false;

            playButton.setBackgroundResource(R.drawable.btn_preview_pause_normal);
            player.play();
            player.resumeVideo();
            player.setRotation(-1);
            if (!nopause)
                startServices();
            playbackHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (!playStarted) {
                        controlView.setVisibility(View.GONE);
                        Animation anim = AnimationUtils.loadAnimation(activeInstance,
                                R.anim.anim_alpha_out);
                        controlView.setAnimation(anim);
                    }
                }
            }, getResources().getInteger(R.integer.delay_control_view_time));

        }
    }

    /**
     * Pauses the renderer, the video and both services, and keeps the play button visible.
     */
    private void startPlaying() {
        player.pausePlayer();
        player.pauseVideo();
        pauseServices();
        playButton.setVisibility(View.VISIBLE);
    }

    /**
     * A prepared player is paused first, so the services stop before finishEditing runs.
     */
    @Override
    public void onBackPressed() {
        if (player != null && player.isPrepared()) {
            updatePlayState(player.isPrepared(), true, false);
        }

        if (!isFinishing()) {
            finishEditing();
        }
    }

    /**
     * Before message 8's delayed runnable has set isLoadPlayReset, this call only sets the flag,
     * so a second back press is needed. Otherwise it releases the render view, unbinds the
     * services and returns the database with result code 15.
     */
    private void finishEditing() {
        LogUtil.info(logTag, "isLoadPlayReset:" + isLoadPlayReset);
        if (!isLoadPlayReset) {
            isLoadPlayReset = true;
        } else {
            if (player != null) {
                player.stopVideo();
                player.releaseBackgroundView();

            }
            glContainer.removeAllViews();
            stopServices();
            Intent lIntent = new Intent();
            lIntent.putExtra("serializableImgData", mediaDatabase);
            setResult(15, lIntent);
            finish();
        }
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
    public boolean onTouch(View v, MotionEvent event) {
        return false;
    }

    /**
     * If already bound, play resumes at once; otherwise playback starts in
     * audioConnection.onServiceConnected after the bind completes.
     */
    private synchronized void startAudioService() {
        if (audioService != null) {
            audioService.play();
        } else {
            Intent playIntent = new Intent(this, AudioClipService.class);
            bindService(playIntent, audioConnection, Context.BIND_AUTO_CREATE);
        }
    }

    /**
     * Same bind-or-play logic as startAudioService, for the voice service.
     */
    private synchronized void startVoiceService() {
        if (voiceService != null) {
            voiceService.play();
        } else {
            Intent playIntent = new Intent(this, VoiceClipService.class);
            bindService(playIntent, voiceConnection, Context.BIND_AUTO_CREATE);
        }
    }

    /**
     * The reference is nulled before unbinding, so the next start rebinds. An exception from stop
     * or unbind is printed and does not reach the caller.
     */
    private synchronized void stopAudioService() {
        if (audioService != null) {
            try {
                audioService.stop();
                audioService = null;
                unbindService(audioConnection);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Same teardown as stopAudioService, for the voice service.
     */
    private synchronized void stopVoiceService() {
        if (voiceService != null) {
            try {
                voiceService.stop();
                voiceService = null;
                unbindService(voiceConnection);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Audio is started or bound before voice; each is independent of the other.
     */
    private synchronized void startServices() {
        startAudioService();
        startVoiceService();
    }

    private synchronized void stopServices() {
        stopAudioService();
        stopVoiceService();
    }

    private synchronized void pauseServices() {
        if (audioService != null)
            audioService.pause();
        if (voiceService != null)
            voiceService.pause();
    }

    /**
     * Both services are first seeked to the player's time in milliseconds, with the player's
     * prepared flag. The state value then chooses whether they are also started or paused.
     */
    private synchronized void syncServices(int state) {
        if (audioService != null)
            audioService.seekTo((int) (player.getPlayTime() * 1000), player.isPrepared());
        if (voiceService != null)
            voiceService.seekTo((int) (player.getPlayTime() * 1000), player.isPrepared());
        switch (state) {
            case STATE_START: {
                startServices();
            }
            break;
            case STATE_PAUSE: {
                pauseServices();
            }
            break;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        LogUtil.debug("VIDEOEDIT", "EditorPreviewActivity onPause");
        windowFocused = false;
        com.umeng.a.c.a(this);
        // The player is paused only when prepared, and the flag records whether onResume should
        // restart it.
        if (player != null && player.isPrepared() == true) {
            resumeAfterPause = true;
            player.pausePlayer();
            player.pauseVideo();
            pauseServices();
        } else
            resumeAfterPause = false;
        if (player != null) {
            player.setBackgroundPlaying(false);
            // When the activity is closing, the background view is released here as well as in
            // finishEditing.
            if (isFinishing())
                player.releaseBackgroundView();
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();

    }

    @Override
    public void onResume() {
        super.onResume();
        LogUtil.debug(logTag, "onResume=====");
        com.umeng.a.c.b(this);
        // resumeAfterPause is set only when player was non-null, so the 800 ms runnable can call
        // play on it.
        if (resumeAfterPause) {
            playbackHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    player.play();
                    startServices();
                }
            }, 800);
        }
        if (player != null) {
            player.setBackgroundPlaying(true);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        SystemRuntimeInfo.logMemoryInfo("EditAc onStop before:");
        LogUtil.debug("VIDEOEDIT", "EditAc onStop");
        // Unbinds both services on every stop; onResume's delayed startServices binds them again.
        stopServices();
        LogUtil.debug("ClearVideoPath", "EditAc.onStop");
        SystemRuntimeInfo.logMemoryInfo("EditAc onStop after:");
    }

    /**
     * Builds the renderer and timeline controller wired to playbackHandler. An older player is
     * removed and released first. timelineController is nulled just before the check below, so
     * that block always runs.
     */
    private void createPlayer() {
        if (player != null) {
            glContainer.removeView(player.getView());
            player.releaseBackgroundView();
            player = null;
        }
        FxManager.initialize();
        timelineController = null;
        player = new RenderView(this, playbackHandler);
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(glWidth, glHeight);
        player.getView().setLayoutParams(lp);
        FxManager.setScreenSize(glWidth, glHeight);
        player.getView().setVisibility(View.VISIBLE);
        glContainer.removeAllViews();
        glContainer.addView(player.getView());
        glContainer.setVisibility(View.VISIBLE);
        if (timelineController == null) {
            player.setPlayTime(editorRenderTime);
            // The player is limited to the opening clip's range and placed at editorRenderTime
            // before ClipManager is built.
            player.setRange(editorClipIndex, editorClipIndex + 1);
            timelineController = new ClipManager(this, player, playbackHandler);
            // a time report (message 3) queued before message 8 reads the project
            timelineController.setMediaDatabase(mediaDatabase);
            LogUtil.debug("FX_STATE_PLAY_RESET_MEDIABASE", "changeGlViewSizeDynamic");
            Message tMsg = new Message();
            tMsg.what = 8;
            playbackHandler.sendMessage(tMsg);
            // Posted after message 8 at the same time, so it runs after the load handler; it fills
            // the total-time label from the project duration.
            playbackHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (timelineController.getMediaDatabase() != null) {
                        totalDuration = timelineController.getMediaDatabase().getTotalDuration();
                        totalTimeView.setText("" + SystemUtility.getTimeMinSecFormt((int) (totalDuration * 1000)));
                        LogUtil.debug("FX_STATE_PLAY_RESET_MEDIABASE", "changeGlViewSizeDynamic--->" + totalDuration);
                    }
                }
            });
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {

        LogUtil.debug(logTag, "onWindowFocusChanged==============" + hasFocus);
        windowFocused = true;
        // needInit limits this to the first focus change, so the player is built once per
        // activity.
        if (needInit) {
            needInit = false;
            createPlayer();
            needsInitialLoad = true;
            // After 800 ms, an opening video clip is seeked into. editorRenderTime 12.5 s on a
            // clip starting at 10.0 s gives 2500 ms, which is added to the clip's trim start;
            // seekVideo takes milliseconds.
            playbackHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    MediaClip item = mediaDatabase.getClip(editorClipIndex);
                    if (item != null && item.mediaType == VideoEditData.VIDEO_TYPE) {
                        float clipStart = timelineController.getClipStartTime(editorClipIndex);
                        int time = (int) ((editorRenderTime - clipStart) * 1000);
                        player.seekVideo(item.getTrimStartTime() + time);
                    }
                    currentTimeView.setText(SystemUtility.getTimeMinSecFormt((int) (editorRenderTime * 1000)));
                }
            }, 800);
        }

    }

    @Override
    protected void onDestroy() {
        // Services are unbound before super.onDestroy; a second stop after onStop does nothing,
        // because both references are already null.
        stopServices();
        super.onDestroy();
        LogUtil.debug("ClearVideoPath", "EditAc.onDestroy");
        MediaPin.clear();
    }

    /**
     * An index with no clip falls back to clip 0. With skipSync false, both services are seeked to
     * the player time without being started or paused. isExecution is set on every call.
     */
    public void selectClip(int index, boolean skipSync) {
        mediaDatabase.setCurrentClip(index);
        currentClip = mediaDatabase.getCurrentClip();
        if (currentClip == null) {
            mediaDatabase.setCurrentClip(0);
            currentClip = mediaDatabase.getCurrentClip();
        }
        if (!skipSync)
            syncServices(-1);
        mediaDatabase.isExecution = true;
    }
}
