/*
 * Previews one video with a selectable effect and hands the chosen effect type back to the
 * activity that started it. onCreate reads the path, name and "fxmode" extras, fills a 32-slot
 * effect strip through FxItemAdapter, and makes the VlcMediaPlayer surface visible; a surface's
 * creation callback then builds and prepares a player with preparePlayer. Every player callback is
 * repacked as a Message and posted to messageHandler, which runs on the thread that created it in
 * onCreate and there updates the time labels and seek bar, loops near the end and starts playback
 * once prepared. Picking a strip item changes filterMode and Tools' flag, and the OK button
 * returns filterMode with result code 3.
 */
package com.main.video.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;

import com.main.video.effect.FxManager;
import com.main.video.tool.LogUtil;
import com.main.video.tool.SlidingLayout;
import com.videoshow.editor.videoslide.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.melvetor.danmaku.helper.SystemUtility;
import org.melvetor.danmaku.player.AbsMediaPlayer;
import org.melvetor.danmaku.player.AbsMediaPlayer.OnBufferingUpdateListener;
import org.melvetor.danmaku.player.AbsMediaPlayer.OnCompletionListener;
import org.melvetor.danmaku.player.AbsMediaPlayer.OnErrorListener;
import org.melvetor.danmaku.player.AbsMediaPlayer.OnInfoListener;
import org.melvetor.danmaku.player.AbsMediaPlayer.OnPreparedListener;
import org.melvetor.danmaku.player.AbsMediaPlayer.OnProgressUpdateListener;
import org.melvetor.danmaku.player.AbsMediaPlayer.OnVideoSizeChangedListener;
import org.melvetor.danmaku.player.DefMediaPlayer;
import org.melvetor.danmaku.player.VlcMediaPlayer;
import org.melvetor.danmaku.player.VlcMediaPlayerv6;

public class FxActivity extends BaseActivity implements OnClickListener, OnTouchListener,
        OnSeekBarChangeListener, OnBufferingUpdateListener, OnCompletionListener,
        OnErrorListener, OnInfoListener, OnPreparedListener, OnProgressUpdateListener,
        OnVideoSizeChangedListener {
    /**
     * Intent extra key under which the video path arrives.
     */
    private static String EXTRA_PATH = "path";
    /**
     * Base code for this activity's player messages; the seven codes below are consecutive offsets
     * from it so messageHandler can switch on them.
     */
    private final static int EVENT_UPDATE = 16384;
    private final static int EVENT_BUFFERING_UPDATE = EVENT_UPDATE + 1;
    private final static int EVENT_COMPLETION = EVENT_UPDATE + 2;
    private final static int EVENT_ERROR = EVENT_UPDATE + 3;
    private final static int EVENT_INFO = EVENT_UPDATE + 4;
    private final static int EVENT_PREPARED = EVENT_UPDATE + 5;
    private final static int EVENT_PROGRESS_UPDATE = EVENT_UPDATE + 6;
    private final static int EVENT_VIDEOSIZE_CHANGED = EVENT_UPDATE + 7;

    private LinearLayout bottomPanel;
    private ImageView magicButton;
    private SlidingLayout fxSlidingLayout;
    /**
     * One map per effect slot: "drawable" holds a resource id as a decimal string (parsed back in
     * getView) and "text" holds the already resolved label.
     */
    List<HashMap<String, String>> fxItems;
    private FxItemAdapter fxAdapter;
    private Button playButton;
    TextView currentTimeView;
    private SeekBar seekBar;
    TextView durationView;
    private Context activityContext;
    private SurfaceView defSurfaceView;
    private SurfaceHolder defHolder;
    private SurfaceView vlcSurfaceView;
    private SurfaceHolder vlcHolder;
    /**
     * The one current player; set by preparePlayer, cleared by releasePlayer, so it can be null
     * between a surface being destroyed and the next surfaceCreated.
     */
    private AbsMediaPlayer mediaPlayer = null;
    /**
     * Holds only filePath after initPathList, with pathIndex 0; pathIndex is -1 before that.
     */
    private ArrayList<String> pathList = null;
    private int pathIndex = -1;
    private ArrayList<String> playList = null;
    /**
     * prepared is set by EVENT_PREPARED and cleared on a VlcMediaPlayer error; started is set once
     * by startPlaybackIfReady and never cleared.
     */
    private boolean prepared = false;
    private boolean started = false;
    private boolean looping = true;
    private int pendingSeek = 0;
    /**
     * Both stay -1 until a progress update with a non-negative value arrives, so the end-of-video
     * check cannot fire early.
     */
    private int currentTime = -1;
    private int duration = -1;
    private boolean surfaceReady = true;

    /**
     * Mode passed to adjustVideoSize; 0 fits the video's own aspect ratio inside the display.
     */
    private int videoScaleMode = 0;
    private AudioService audioService = null;
    private int controlTimeoutMs = 5000;
    private Handler mainHandler;
    private Handler messageHandler;
    private String title;
    private String filePath;
    /**
     * Effect type id: parsed from "fxmode", replaced on strip selection, and returned under
     * "filtermode" by the OK button.
     */
    private int filterMode = 0;
    private Button okButton;
    private Button backButton;
    private int pendingMode = 0;
    private String tempPath = null;
    private String tempName = null;
    private String outputPath = null;
    private String outputName = null;
    private int selectedPosition = 0;
    private int spareIndex = 0;
    private int pendingPosition = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The order of the init calls matters: initViews sets filePath, filterMode and
        // fxSlidingLayout, which initFxList and initPathList read, and messageHandler must exist
        // before any player callback can post to it.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fx_activity);
        activityContext = this;
        mainHandler = new Handler();

        initViews();
        initFxList();
        initHandler();
        initPathList();
        initSurfaces();
        // pathIndex is 0 here, so this is filePath; passing true selects the VlcMediaPlayer
        // surface whatever the file extension.
        String uri = pathList.get(pathIndex);
        LogUtil.debug("cxs","uri="+uri);
        showSurfaceForPath(uri, true);

        // Same call the effect strip makes on selection, so the starting mode is applied before
        // anything is picked.
        Tools.setFlag(filterMode);
    }

    /**
     * 初始化控件
     */
    public void initViews() {
        title = getIntent().getStringExtra("name");
        filePath = getIntent().getStringExtra(EXTRA_PATH);
        // Integer.parseInt throws NumberFormatException when "fxmode" is missing or not a decimal
        // integer, which ends onCreate.
        filterMode = Integer.parseInt(getIntent().getStringExtra("fxmode"));
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("MMddHHmm");
        Date date = new Date();
        simpleDateFormat.format(date);

        showProgressDialog(this, "正在剪切...");

        //返回按钮
        backButton = (Button) findViewById(R.id.bt_back);
        backButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        //确认按钮
        okButton = (Button) findViewById(R.id.btn_fx_ok);
        // Delivers filterMode under "filtermode" with result code 3 to the activity that started
        // this one for a result.
        okButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(FxActivity.this, EditAc.class);

                Bundle bundle = new Bundle();
                bundle.putInt("filtermode",filterMode);
                intent.putExtras(bundle);

                setResult(3, intent);
                finish();
            }
        });

        currentTimeView = (TextView) findViewById(R.id.tx_bar_1);
        durationView = (TextView) findViewById(R.id.tx_bar_2);
        seekBar = (SeekBar) findViewById(R.id.SeekBar01);
        seekBar.setProgress(0);
        seekBar.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
            public void onStartTrackingTouch(SeekBar seekBar) {
            }
            // Only drags by the user seek; setProgress from EVENT_PROGRESS_UPDATE reports fromUser
            // false, so it does not feed back into seekTo. Progress is in the player's time units
            // because the max is set to its duration.
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser && mediaPlayer != null) {
                    mediaPlayer.seekTo(progress);
                    LogUtil.debug("cxs","progress="+progress);
                }
            }
        });

        playButton = (Button) findViewById(R.id.img_video);//播放按钮
        // Pauses when playing, otherwise starts; the button background is switched to show the
        // opposite action.
        playButton.setOnClickListener(new OnClickListener() {
            //开始或暂停
            public void onClick(View v) {
                if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                    if (mediaPlayer != null) {
                        mediaPlayer.pause();
                    }
                    playButton.setBackgroundResource(R.drawable.btn_preview_play_select);
                } else {
                    if (mediaPlayer != null) {
                        mediaPlayer.start();
                    }
                    playButton.setBackgroundResource(R.drawable.btn_preview_pause_select);
                    applyMode(4);
                }
            }
        });

        bottomPanel = (LinearLayout) findViewById(R.id.ln_editor_bottom);

        //魔法
        magicButton = (ImageView) findViewById(R.id.img_magic);
        // Shows or hides the effect panel, each with its own slide animation.
        magicButton.setOnClickListener(new OnClickListener() {   
            public void onClick(View v) {
                if (bottomPanel.getVisibility() == View.GONE) {//显示
                    bottomPanel.setVisibility(View.VISIBLE);
                    Animation animation = AnimationUtils.loadAnimation(activityContext, R.anim.editor_bottom_in);
                    bottomPanel.setAnimation(animation);
                } else {//隐藏
                    bottomPanel.setVisibility(View.GONE);
                    Animation animation = AnimationUtils.loadAnimation(activityContext, R.anim.editor_bottom_out);
                    bottomPanel.setAnimation(animation);
                }
            }
        });

        //特效列表滑动布局
        fxSlidingLayout = (SlidingLayout) findViewById(R.id.ln_editor_sliding);
        fxSlidingLayout.setOnSelectOnclickListener(new SlidingLayout.OnSelectListener() {
            /**
             * 滑动
             */
            @Override
            public void onSelect(View v, int position) {
                LogUtil.debug("cxs", "slidingLayout " + position);
                // Keeps position inside the 32 slots built by initFxList before mapping it to a
                // type id.
                if (position < 32) {
                    Tools.setFlag(FxManager.getFxTypeId(position));
                    filterMode = FxManager.getFxTypeId(position);
                }
            }
        });
    }

    /**
     * 初始化特效列表
     */
    public void initFxList() {
        fxItems = new ArrayList<HashMap<String, String>>();
        // Slot i maps to a type id via FxManager.getFxTypeId; getFxValueInt(type, 1) gives the
        // icon resource and (type, 2) a string resource resolved here.
        for (int i = 0; i < 32; i++) {//生成32个特效格子
            HashMap<String, String> map = new HashMap<String, String>();
            int type = FxManager.getFxTypeId(i);
            map.put("drawable", String.valueOf(FxManager.getFxValueInt(type, 1)));//特效图标
            map.put("text", activityContext.getResources().getString(FxManager.getFxValueInt(type, 2)));//特效字符串
            fxItems.add(map);
        }
        fxAdapter = new FxItemAdapter(activityContext);
        fxAdapter.setItems(fxItems);
        fxSlidingLayout.removeAllViews();
        fxSlidingLayout.setAdapter(fxAdapter);//配置特效格子

        // Finds the slot whose type equals the incoming filterMode; if none matches, slot 0 is
        // selected.
        int fxIndex = 0;
        for (int i = 0; i < 32; i++) {
            int typeId = FxManager.getFxTypeId(i);
            if (filterMode == typeId) {
                fxIndex = i;
                break;
            }
        }
        fxSlidingLayout.selectItem(fxIndex);//选择特效
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * 准备播放容器
     */
    protected void preparePlayer(boolean isDef, String path, SurfaceHolder mHolder) {
        // getMediaPlayer(true) is used for the default surface and false for the VlcMediaPlayer
        // one; this activity receives every listener callback.
        mediaPlayer = AbsMediaPlayer.getMediaPlayer(isDef);
        mediaPlayer.setOnBufferingUpdateListener(this);
        mediaPlayer.setOnCompletionListener(this);
        mediaPlayer.setOnErrorListener(this);
        mediaPlayer.setOnInfoListener(this);
        mediaPlayer.setOnPreparedListener(this);
        mediaPlayer.setOnProgressUpdateListener(this);
        mediaPlayer.setOnVideoSizeChangedListener(this);

        // reset, display, source, then prepareAsync: preparation finishes later through
        // onPrepared, which posts EVENT_PREPARED so startPlaybackIfReady can start it.
        mediaPlayer.reset();
        mediaPlayer.setDisplay(mHolder);
        mediaPlayer.setDataSource(path);
        mediaPlayer.prepareAsync();
        mediaPlayer.setFrameGrabMode(0);
    }

    /**
     * 初始化播放容器
     */
    protected void initSurfaces() {
        //vlc播放控件
        vlcSurfaceView = (SurfaceView) findViewById(R.id.player_surface_vlc);
        // Each surface builds its own player kind when created and releases through releasePlayer
        // when destroyed; releasePlayer ignores the call if the current player is of the other
        // kind.
        vlcHolder = vlcSurfaceView.getHolder();
        vlcHolder.setType(SurfaceHolder.SURFACE_TYPE_NORMAL);
        vlcHolder.addCallback(new SurfaceHolder.Callback() {
            public void surfaceCreated(SurfaceHolder holder) {
                preparePlayer(false, pathList.get(pathIndex), vlcHolder);
            }

            public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
                if (vlcSurfaceView.getVisibility() == View.VISIBLE) {
                }
                // Rebinds the current player's display to the resized holder.
                mediaPlayer.setDisplay(holder);
            }

            public void surfaceDestroyed(SurfaceHolder holder) {
                Log.v("emmaplayer", "destroyMediaPlayer\n");
                releasePlayer(false);
            }
        });
        vlcSurfaceView.setOnTouchListener(this);

        //默认播放控件
        defSurfaceView = (SurfaceView) findViewById(R.id.player_surface_def);
        defSurfaceView.setOnTouchListener(this);
        defHolder = defSurfaceView.getHolder();
        defHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        defHolder.addCallback(new SurfaceHolder.Callback() {
            public void surfaceCreated(SurfaceHolder holder) {
                // true requests the default player for this surface, matching the true passed to
                // releasePlayer below.
                preparePlayer(true, pathList.get(pathIndex), defHolder);
            }
            public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
                mediaPlayer.setDisplay(holder);
            }
            public void surfaceDestroyed(SurfaceHolder holder) {
                releasePlayer(true);
            }
        });
    }
    /**
     * The activity-level seek bar and click handlers do nothing; the widgets use their own
     * anonymous listeners set in initViews.
     */
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
    }
    public void onStartTrackingTouch(SeekBar seekBar) {
    }
    public void onStopTrackingTouch(SeekBar seekBar) {
    }
    public void onClick(View v) {
    }
    /**
     * Returning false leaves touches on both surfaces unconsumed.
     */
    public boolean onTouch(View v, MotionEvent event) {
        return false;
    }

    /**
     * Each callback below only forwards: the sending player goes in obj so the handler can tell
     * the two kinds apart, and int values ride in arg1 and arg2.
     */
    public void onBufferingUpdate(AbsMediaPlayer mp, int percent) {
        Message msg = new Message();
        msg.obj = mp;
        msg.what = EVENT_BUFFERING_UPDATE;
        msg.arg1 = percent;
        messageHandler.sendMessage(msg);
    }

    public void onCompletion(AbsMediaPlayer mp) {
        Message msg = new Message();
        msg.obj = mp;
        msg.what = EVENT_COMPLETION;
        messageHandler.sendMessage(msg);
    }

    public boolean onError(AbsMediaPlayer mp, int what, int extra) {
        Message msg = new Message();
        msg.obj = mp;
        msg.what = EVENT_ERROR;
        msg.arg1 = what;
        msg.arg2 = extra;
        messageHandler.sendMessage(msg);
        return true;
    }

    public boolean onInfo(AbsMediaPlayer mp, int what, int extra) {
        Message msg = new Message();
        msg.obj = mp;
        msg.what = EVENT_INFO;
        msg.arg1 = what;
        msg.arg2 = extra;
        messageHandler.sendMessage(msg);
        return true;
    }

    public void onPrepared(AbsMediaPlayer mp) {
        Message msg = new Message();
        msg.obj = mp;
        msg.what = EVENT_PREPARED;
        messageHandler.sendMessage(msg);
    }

    public void onProgressUpdate(AbsMediaPlayer mp, int currentTime, int duration) {
        Message msg = new Message();
        msg.obj = mp;
        msg.what = EVENT_PROGRESS_UPDATE;
        msg.arg1 = currentTime;
        msg.arg2 = duration;
        messageHandler.sendMessage(msg);
    }

    /**
     * Width and height are carried along, though the handler re-reads the size from the player in
     * adjustVideoSize.
     */
    public void onVideoSizeChangedListener(AbsMediaPlayer mp, int width, int height) {
        Message msg = new Message();
        msg.obj = mp;
        msg.what = EVENT_VIDEOSIZE_CHANGED;
        msg.arg1 = width;
        msg.arg2 = height;
        messageHandler.sendMessage(msg);
    }

    /**
     * 释放播放
     */
    protected void releasePlayer(boolean isDef) {
        LogUtil.debug("TEST", "$$$ destroyMediaPlayer");
        // mediaPlayer must be non-null here, since isDefMediaPlayer calls getClass on it; a
        // mismatch of kinds leaves the player untouched.
        if (isDef == isDefMediaPlayer(mediaPlayer)) {
            mediaPlayer.setDisplay(null);
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    private static boolean isDefMediaPlayer(Object object) {
        // Compares fully qualified class names, so only an exact DefMediaPlayer matches, not a
        // subclass.
        return (object.getClass().getName().compareTo(DefMediaPlayer.class.getName()) == 0);
    }

    /**
     * 初始化视频地址
     */
    protected void initPathList() {
        String action = getIntent().getAction();
        // The list always holds exactly one entry, filePath, which is null when the "path" extra
        // is missing.
        pathIndex = 0;
        pathList = new ArrayList<String>();
        pathList.add(filePath);
        if (pathList == null || pathList.size() == 0) {
            finish();
        }
    }

    /**
     * 初始化Handler
     */
    protected void initHandler() {
        // Created on the onCreate thread, so each case below touches views on that thread.
        messageHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case EVENT_BUFFERING_UPDATE:
                        if (prepared) {
                        }
                        break;

                    // An error from the default player re-shows the VlcMediaPlayer surface and
                    // stops there; from VlcMediaPlayer it clears prepared and hides that surface,
                    // after which startPlaybackIfReady returns at once because prepared is false.
                    case EVENT_ERROR:
                        if (isDefMediaPlayer(msg.obj)) {
                            showSurfaceForPath(pathList.get(pathIndex), true);
                            break;
                        } else if (isVlcMediaPlayer(msg.obj)) {
                            prepared = false;
                            vlcSurfaceView.setVisibility(View.GONE);
                        }
                        startPlaybackIfReady();
                        break;
                    case EVENT_COMPLETION:
                        // Rewinds to 0 only once playback has been started.
                        if (started && mediaPlayer != null) {
                            mediaPlayer.seekTo(0);
                        }
                        break;
                    case EVENT_PREPARED:
                        // Only the two known player kinds mark the activity prepared;
                        // startPlaybackIfReady then starts at most once.
                        if (isDefMediaPlayer(msg.obj) || isVlcMediaPlayer(msg.obj)) {
                            prepared = true;
                        }
                        startPlaybackIfReady();
                        break;
                    case EVENT_PROGRESS_UPDATE:
                        if (mediaPlayer != null) {
                            int duration = msg.arg2;
                            // Negative values are skipped so a missing duration or time cannot
                            // overwrite the last good one.
                            if (duration >= 0) {
                                FxActivity.this.duration = duration;
                                durationView.setText(SystemUtility.getTimeMinSecFormt(FxActivity.this.duration));
                                seekBar.setMax(FxActivity.this.duration);
                            }
                            int time = msg.arg1;
                            if (time >= 0) {
                                currentTime = time;
                                currentTimeView.setText(SystemUtility.getTimeMinSecFormt(currentTime));
                                seekBar.setProgress(currentTime);
                            }
                            LogUtil.debug("VIDEOEDIT", "curtime:" + currentTime + "duration:" + FxActivity.this.duration);
                            // Rewinds when within 500 of the end: with duration 10000 and time
                            // 9600, 10000 - 9600 = 400 < 500, so seekTo(0); with time still -1 the
                            // gap is 10001 and nothing happens.
                            if(FxActivity.this.duration >= 0 && FxActivity.this.duration-FxActivity.this.currentTime<500){
                                mediaPlayer.seekTo(0);
                            }
                        }
                        break;
                    case EVENT_INFO:
                        break;

                    case EVENT_VIDEOSIZE_CHANGED:
                        AbsMediaPlayer mp = (AbsMediaPlayer) msg.obj;
                        // Sizes whichever surface belongs to the sending player.
                        SurfaceView surfaceView = (isDefMediaPlayer(mp)) ? defSurfaceView : vlcSurfaceView;
                        adjustVideoSize(mp, surfaceView, videoScaleMode);
                        break;
                }
                return;
            }
        };
    }

    /**
     * 选择播放surface
     * @param path
     * @param forceVlcMediaPlayer
     */
    protected void showSurfaceForPath(String path, boolean forceVlcMediaPlayer) {
        // The extension runs from the last '.' and is lowercased, so "a.MKV" gives ".mkv" and
        // picks VlcMediaPlayer; "/d.x/file" gives "/file", matches nothing and picks the default.
        int index = path.lastIndexOf('.');
        boolean showBase = true;
        if (index != -1) {
            String extension = path.substring(index).toLowerCase();
            if (extension.compareTo(".flv") == 0 ||
                    extension.compareTo(".hlv") == 0 ||
                    extension.compareTo(".m3u8") == 0 ||
                    extension.compareTo(".mkv") == 0 ||
                    extension.compareTo(".rm") == 0 ||
                    extension.compareTo(".rmvb") == 0) {
                showBase = false;
            }
        }
        // A true flag overrides the extension test and always shows the VlcMediaPlayer surface.
        if (forceVlcMediaPlayer) {
            showBase = false;
        }
        if (showBase) {
            defSurfaceView.setVisibility(View.VISIBLE);
            vlcSurfaceView.setVisibility(View.GONE);
        } else {
            defSurfaceView.setVisibility(View.GONE);
            vlcSurfaceView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 是否vlc播放
     * @param object
     * @return
     */
    private static boolean isVlcMediaPlayer(Object object) {
        // True for either VlcMediaPlayer or VlcMediaPlayerv6, by exact class name.
        return (object.getClass().getName().compareTo(VlcMediaPlayer.class.getName()) == 0)
                || (object.getClass().getName().compareTo(VlcMediaPlayerv6.class.getName()) == 0);
    }

    private void applyMode(int mode) {
        switch (mode) {
            default:
                return;
        }
    }

    protected void startPlaybackIfReady() {
        // Requires a prepared, non-null player and starts it only once per activity, since started
        // is never reset; a player rebuilt after the surface is recreated is therefore not
        // auto-started.
        if (started || !prepared || mediaPlayer == null)
            return;

        {
            mediaPlayer.start();
            started = true;
        }
    }

    /**
     * 调整视频尺寸
     * @param mediaPlayer
     * @param surfaceView
     * @param mode
     */
    @SuppressWarnings("deprecation")
    protected void adjustVideoSize(AbsMediaPlayer mediaPlayer, SurfaceView surfaceView, int mode) {
        // Nothing is changed while the player reports no size yet (zero or negative).
        int videoWidth = mediaPlayer.getVideoWidth();
        int videoHeight = mediaPlayer.getVideoHeight();
        if (videoWidth > 0 && videoHeight > 0) {
            // The surface buffer takes the video resolution while the layout starts from the full
            // display size.
            surfaceView.getHolder().setFixedSize(videoWidth, videoHeight);
            int surfaceViewWidth = getWindowManager().getDefaultDisplay().getWidth();
            int surfaceViewHeight = getWindowManager().getDefaultDisplay().getHeight();
            int videoAspectX = -1;
            int videoAspectY = -1;
            // Modes: 0 keeps the video ratio, 1 fills the display, 2 uses the video's pixel size,
            // 3 is 4:3, 4 is 16:9, 5 is 16:10; any other value behaves like 1 because the aspect
            // stays -1.
            switch (mode) {
                case 0:
                    videoAspectX = videoWidth;
                    videoAspectY = videoHeight;
                    break;
                case 1:
                    videoAspectX = -1;
                    videoAspectY = -1;
                    break;
                case 2:
                    videoAspectY = -1;
                    surfaceViewWidth = videoWidth;
                    surfaceViewHeight = videoHeight;
                    break;
                case 3:
                    videoAspectX = 4;
                    videoAspectY = 3;
                    break;
                case 4:
                    videoAspectX = 16;
                    videoAspectY = 9;
                    break;
                case 5:
                    videoAspectX = 16;
                    videoAspectY = 10;
                    break;
            }
            if (videoAspectX > 0 && videoAspectY > 0) {
                // Fits the box to the ratio: on a 1920x1080 display with a 640x480 video in mode
                // 0, 1.78 > 1.33 so width becomes 1080*640/480 = 1440; on 1080x1920, height
                // becomes 1080*480/640 = 810. Integer division truncates.
                if ((double) surfaceViewWidth / surfaceViewHeight > (double) videoAspectX / videoAspectY) {
                    surfaceViewWidth = surfaceViewHeight * videoAspectX / videoAspectY;
                } else {
                    surfaceViewHeight = surfaceViewWidth * videoAspectY / videoAspectX;
                }
            }
            ViewGroup.LayoutParams layoutParams = surfaceView.getLayoutParams();
            layoutParams.width = surfaceViewWidth;
            layoutParams.height = surfaceViewHeight;
            surfaceView.setLayoutParams(layoutParams);
            surfaceView.invalidate();
        }
    }

    protected void onActivityResult(int requestCode, int resultCode, Intent data) {}

    /**
     * 适配器
     *
     */
    public class FxItemAdapter extends BaseAdapter {

        /**
         * Used to inflate each row.
         */
        private final Context context;
        /**
         * Must be set through setItems before the strip asks for rows, since getCount and
         * getItemData dereference it.
         */
        private List<HashMap<String, String>> items;

        public FxItemAdapter(Context context) {
            this.context = context;
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return getItemData(position);
        }

        public Map<String, String> getItemData(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        public void setItems(List<HashMap<String, String>> items) {
            // Keeps the caller's list reference itself, so later edits to that list show up on the
            // next refresh.
            this.items = items;
            notifyDataSetChanged();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            LayoutInflater layoutInflater = LayoutInflater.from(context);
            // A new row is inflated on every call, with convertView not reused.
            View slidingView = layoutInflater.inflate(R.layout.editor_slidingview_item, null);
            ImageView imageView = (ImageView) slidingView.findViewById(R.id.itemImage);
            TextView textView = (TextView) slidingView.findViewById(R.id.itemText);
            Map<String, String> map = getItemData(position);
            // Turns the stored decimal string back into the icon resource id.
            imageView.setBackgroundResource(Integer.valueOf(map.get("drawable")));//设置图片
            textView.setText(map.get("text"));//设置文字
            return slidingView;
        }
    }

    @Override
    public void onStop() {
        // Only pauses; since started stays true, playback resumes through the play button, not
        // startPlaybackIfReady.
        super.onStop();
        if (mediaPlayer != null) {
            mediaPlayer.pause();
        }
    }
 
    // 创建dialog
    public static ProgressDialog showProgressDialog(Activity mContext, String msg) {
        // Builds a cancelable horizontal dialog with progress at 100 and returns it; the caller
        // decides whether to show it.
        ProgressDialog progressDialog = new ProgressDialog(mContext);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        progressDialog.setTitle("提示");
        progressDialog.setMessage(msg);
        progressDialog.setIcon(android.R.drawable.ic_menu_upload);
        progressDialog.setIndeterminate(false);
        progressDialog.setProgress(100);
        progressDialog.setCancelable(true);
        return progressDialog;
    }

}
