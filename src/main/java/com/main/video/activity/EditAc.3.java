package com.main.video.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import com.main.video.App;
import com.main.video.service.AudioClipService;
import com.main.video.tool.LogUtil;
import com.main.video.tool.ToastHelper;
import com.main.video.tool.mSeekbar;
import com.main.video.tool.PrefUtil;
import com.main.video.util.SystemRuntimeInfo;
import com.main.video.util.FileUtil;
import com.main.video.effect.FileManager;
import com.main.video.event.EventMessage;
import com.main.video.event.MessageListener;
import com.main.video.materialdownload.DownloadListener;
import com.videoshow.editor.videoslide.R;
import renvitor.AdConfig;
import hl.productor.render.RenderView;
import hl.productor.fxlib.FxConfig;
import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import org.dradelor.videoeditor.database.FxTitleEntity;
import org.dradelor.videoeditor.database.MediaClip;
import org.dradelor.videoeditor.database.MediaDatabase;
import org.dradelor.videoeditor.database.SoundEntity;

public class EditAc extends BaseActivity implements View.OnTouchListener, SeekBar.OnSeekBarChangeListener, DownloadListener {

    private RenderView player;
    private mSeekbar progressSeekBar;

    private AudioClipService audioClipService;

    private LinearLayout timeInfoLayout;
    private TextView timeInfoText;
    private TextView durationText;
    private SeekBar volumeSeekBar;


	
    public static EditAc instance = null;
	


	
    private boolean activityReady;

    final Handler uiHandler2;

    private String exportPath;
    private MediaDatabase mediaDatabase;
    private MediaClip currentClip;
    private String loadType;
    private String editorType;

    private RelativeLayout rootLayout;

    private Handler uiHandler;

    public static Bitmap cachedBitmap = null;


    private PowerManager.WakeLock wakeLock;


    private boolean fromEditorChoose = false;
    public static Context appContext;
    private int applyThemeId;

    float lastTouchX;
    TextView hintText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AdConfig.loadAndShowAds("on_editoredit_activity", EditAc.this);
        LogUtil.debug("TimeTag", "EditAc.onCreate begin");
        // Both static fields and App.editActivity point at this instance until they are replaced.
        EditAc.instance = this;
        SystemRuntimeInfo.logMemoryInfo("EditAc onCreate before:");
        activityReady = true;
        App.getInstance().editActivity = this;
        // requestWindowFeature has to run before setContentView, otherwise Android throws.
        if (App.isFullScreen()) {
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        // Shared title and draft state are reset first, so a draft handed in through the intent is
        // the only one that applies.
        FxTitleEntity.getFxTitleEntityInstance().resetState();
        App.getInstance().getDraftBoxHandler().resetDraft();
        if (getIntent() != null) {
            Serializable serializable = getIntent().getSerializableExtra("draftboxentity");
            if (serializable != null) {
                org.dradelor.videoeditor.database.DraftBoxEntity draftboxentity = (org.dradelor.videoeditor.database.DraftBoxEntity) serializable;
                if (draftboxentity != null) {
                    App.getInstance().getDraftBoxHandler().setDraftEntity(draftboxentity);
                }
            }
        }

        // The wake lock is only created here and stays null when the power service is unavailable.
        PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
        if (pm != null) {
            wakeLock = pm.newWakeLock(PowerManager.FULL_WAKE_LOCK, "videoshow");
        }
        Tools.loadFfmpegLibrary();

        appContext = this;

        String one_clip = getIntent().getStringExtra("isone_clip");
        LogUtil.debug("cxs", "one_clip=" + one_clip);
        // exportPath is replaced only by a non-empty value.
        if (!TextUtils.isEmpty(one_clip)) {
            exportPath = one_clip;
        }

        uiHandler = new Handler();
        applyThemeId = getIntent().getIntExtra("apply_new_theme_id", 0);

        mediaDatabase = (MediaDatabase) getIntent().getSerializableExtra("serializableImgData");
        // The project's own load_type takes precedence over the intent's load_type extra.
        if (mediaDatabase != null && !TextUtils.isEmpty(mediaDatabase.load_type)) {
            loadType = mediaDatabase.load_type;
        } else {
            loadType = getIntent().getStringExtra("load_type");
        }

        editorType = getIntent().getStringExtra("editor_type");

        fromEditorChoose = getIntent().getBooleanExtra("is_from_editor_choose", false);
        // A database passed in the intent wins, and loadFromIntent runs only when none was given.
        // If both fail, no layout is set and nothing below runs.
        if (mediaDatabase != null || loadFromIntent()) {
            setContentView(R.layout.editor_activity_new);
            // Projects built from a shared or viewed file always start on mode 2 with a black
            // background.
            if (mediaDatabase == null) {
                FxConfig.backgroundType = 2;
                FxConfig.backgroundColor = Color.BLACK;
            } else {

                // Coming from the editor chooser, the current global mode is copied into the
                // project instead of being read from it.
                if (fromEditorChoose) {
                    mediaDatabase.background_color = FxConfig.backgroundType;
                } else {
                    // A stored 0 means no mode was chosen. It becomes mode 2, and that value is
                    // written back into the database.
                    if (mediaDatabase.background_color == 0) {
                        mediaDatabase.background_color = 2;
                        FxConfig.backgroundType = 2;
                    } else {
                        FxConfig.backgroundType = mediaDatabase.background_color;
                    }
                }
                // Mode 1 is a white background and mode 2 is black. Mode 3 is black with blur. Any
                // other value leaves the previous color and blur settings as they were.
                if (FxConfig.backgroundType == 1) {
                    FxConfig.backgroundColor = Color.WHITE;
                    FxConfig.blurBackground = false;
                } else if (FxConfig.backgroundType == 2) {
                    FxConfig.backgroundColor = Color.BLACK;
                    FxConfig.blurBackground = false;
                } else if (FxConfig.backgroundType == 3) {
                    FxConfig.backgroundColor = Color.BLACK;
                    FxConfig.blurBackground = true;
                }
            }

            initViews();
            initEditor();

            String strDir = FileManager.getDcimDirByType(3);
            File file = new File(strDir);
            if (!file.exists())
                file.mkdirs();

            // The seek bar gets the clip list before the first clip is selected, so currentClip
            // always starts at index 0.
            if (mediaDatabase != null) {
                progressSeekBar.setList(mediaDatabase);
                mediaDatabase.setCurrentClip(0);
                currentClip = mediaDatabase.getCurrentClip();
            }

            currentIndex = 0;
            bottomBarHeight = 0;

            SystemRuntimeInfo.logMemoryInfo("EditAc onCreate after:");

            // Tabs 3, 2 and 1 are hidden before tab 0 is shown, leaving tab 0 as the only visible
            // tab.
            showTab(3, false);
            showTab(2, false);
            showTab(1, false);

            showTab(0, true);

            // The hardware encoder is used when either the app flag or the stored encoder setting
            // of 1 asks for it. Otherwise the software encoder is used.
            if (App.isHardwareEncodeEnabled() || PrefUtil.getEncoderSetting(appContext) == 1) {
                FxConfig.hardwareEncode = true;
            } else {
                FxConfig.hardwareEncode = false;
            }
            LogUtil.debug("TimeTag", "EditAc.onCreate end");
        }
    }

    public static int[] iconResIds = {R.drawable.icon_music_local, R.drawable.icon_effect_none};
    public static int currentIndex = 0;

    public static int bottomBarHeight = 0;

    protected boolean loadFromIntent() {
        Intent intent = this.getIntent();
        String action = intent.getAction();
        if (action == null) {
            return exitEditor();
        }
        // Files arriving by share or view are always loaded as mixed image and video input. This
        // overrides any earlier value.
        loadType = "image/video";

        // The engine is initialized here if it is not ready yet, because clips are added before
        // the rest of onCreate runs.
        if (FxConfig.initState == 0) {
            App app = (App) getApplicationContext();
            app.initFxConfig();
        }
        if (action.equals(Intent.ACTION_SEND) || action.equals(Intent.ACTION_SEND_MULTIPLE) || action.equals(Intent.ACTION_EDIT)) {
            Bundle extras = intent.getExtras();
            if (extras != null && extras.containsKey(Intent.EXTRA_STREAM)) {
                try {

                    ArrayList<Uri> extraStream = new ArrayList<Uri>();
                    if (action.equals(Intent.ACTION_SEND_MULTIPLE)) {

                        com.umeng.a.c.a(appContext, "EDITOR_ACTIVITY_ACTION_SEND_MULTIPLE");
                        extraStream = extras.getParcelableArrayList(Intent.EXTRA_STREAM);
                    } else {

                        com.umeng.a.c.a(appContext, "EDITOR_ACTIVITY_ACTION_SEND");
                        Uri uri = extras.getParcelable(Intent.EXTRA_STREAM);
                        if (uri != null) {
                            extraStream.add(uri);
                        }
                    }

                    // getParcelableArrayList can return null, so null is treated like an empty
                    // list and ends the editor.
                    if (extraStream == null || extraStream.size() == 0) {
                        return exitEditor();
                    }

                    String strDir = FileManager.getDcimDirByType(3);
                    String projectDir = App.getWorkDir();

                    File file = new File(strDir);
                    if (!file.exists())
                        file.mkdirs();

                    mediaDatabase = new MediaDatabase(strDir, projectDir);
                    for (Uri uri : extraStream) {

                        String filePath = FileUtil.getSendPath(appContext, uri);
                        LogUtil.debug("VIDEO EDITOR", "sendPath-->" + filePath);
                        if (filePath == null) {
                            android.util.Log.e("VIDEO EDITOR", "intent.getDataString is null!222");
                            continue;
                        }

                        // A failed clip only shows a toast and the loop goes on. The editor opens
                        // if at least one clip was added.
                        int ret = mediaDatabase.addClip(filePath, loadType, true);
                        switch (ret) {
                            case 1:
                                ToastHelper.showToast(R.string.too_big_video);
                                break;

                            case 2:
                            case 3:
                                ToastHelper.showToast(R.string.unregnizeformat);
                                break;

                            case 4:
                                ToastHelper.showToast(R.string.exceed_cliplimit, -1, 1);
                                break;

                            case 5:
                                if ("image".equals(loadType)) {
                                    ToastHelper.showToast(R.string.add_video_format, -1, 1);
                                } else if ("video".equals(loadType)) {
                                    ToastHelper.showToast(R.string.add_video_format, -1, 1);
                                }
                                break;
                            case 6:
                                // Returns false without calling exitEditor, so the activity is not
                                // finished while the dialog is up. Clips already added stay
                                // unused.
                                show4kUpgradeDialog();
                                return false;

                            default:
                                break;
                        }
                    }

                    if (mediaDatabase.getClipArray().size() > 0) {
                        return true;
                    } else {
                        return exitEditor();
                    }
                } catch (Exception e) {
                    android.util.Log.e("VIDEO EDITOR", e.toString());
                }

            } else if (extras != null && extras.containsKey(Intent.EXTRA_TEXT)) {

            }
        } else if (action.equals(Intent.ACTION_VIEW)) {
            com.umeng.a.c.a(appContext, "EDITOR_ACTIVITY_ACTION_VIEW");
            Uri data = intent.getData();
            String filePath = FileUtil.getPathFromUri(appContext, data);
            if (filePath == null) {
                android.util.Log.e("VIDEO EDITOR", "intent.getDataString is null!222");
                return exitEditor();
            }

            String strDir = FileManager.getDcimDirByType(3);
            String projectDir = App.getWorkDir();

            File file = new File(strDir);
            if (!file.exists())
                file.mkdirs();

            mediaDatabase = new MediaDatabase(strDir, projectDir);
            // With a single file, every non-zero result except 6 ends the editor. Unknown codes
            // fall through to the generic toast.
            int ret = mediaDatabase.addClip(filePath, loadType, true);
            switch (ret) {
                case 0:
                    return true;

                case 1:
                    ToastHelper.showToast(R.string.too_big_video);
                    return exitEditor();

                case 2:
                case 3:
                    ToastHelper.showToast(R.string.unregnizeformat);
                    return exitEditor();

                case 4:
                    ToastHelper.showToast(R.string.exceed_cliplimit, -1, 1);
                    return exitEditor();

                case 5:
                    if ("image".equals(loadType)) {
                        ToastHelper.showToast(R.string.add_video_format, -1, 1);
                    } else if ("video".equals(loadType)) {
                        ToastHelper.showToast(R.string.add_video_format, -1, 1);
                    }
                    return exitEditor();
                case 6:
                    show4kUpgradeDialog();
                    return false;

                default:
                    break;
            }
        }

        ToastHelper.showToast(this.getResources().getString(R.string.unvailable_video), -1, 1);
        return exitEditor();
    }

    /**
     * Finishes the activity and always returns false, so callers can write "return exitEditor()"
     * as a failed load.
     */
    private boolean exitEditor()        {
        App.finishActivity(this);
        return false;
    }

    private void initVolumeViews() {
        timeInfoLayout = (LinearLayout) findViewById(R.id.conf_ln_seek_volume);
        timeInfoText = (TextView) findViewById(R.id.conf_volume_video);
        durationText = (TextView) findViewById(R.id.conf_volume_music);
        volumeSeekBar = (SeekBar) findViewById(R.id.conf_volume_seek);

        volumeSeekBar
                .setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                    @Override
                    public void onStopTrackingTouch(SeekBar seekBar) {
                        com.umeng.a.c.a(EditAc.this, "EDITOR_SCREEN_VOLUME_SEEKBAR_SET");

                    }

                    @Override
                    public void onStartTrackingTouch(SeekBar seekBar) {
                    }

                    @Override
                    public void onProgressChanged(SeekBar seekBar,
                                                  int progress, boolean fromUser) {
                        // The bar holds the video share, and the music share is its complement.
                        // For example, progress 30 gives video 30%, music 70%, and a service
                        // volume of 0.7.
                        int musicset = 100 - progress;
                        // A progress of 100 is pushed back to 99 and the handler returns. The
                        // setProgress call re-enters this listener with 99, so the music share
                        // never drops below 1%.
                        if (progress == 100) {
                            volumeSeekBar.setProgress(progress - 1);
                            return;
                        }
                        timeInfoText.setText(progress + "%");
                        durationText.setText(musicset + "%");
                        if (FxConfig.audioPerClip) {
                            //set per clip
                            ArrayList<SoundEntity> soundList = mediaDatabase
                                    .getSoundList();
                            if (soundList != null && player != null) {
                                int listsize = soundList.size();
                                for (int i = 0; i < listsize; i++) {
                                    SoundEntity tSound = soundList.get(i);
                                    // Player time is in seconds and is converted to milliseconds,
                                    // the unit of gVideoStartTime and gVideoEndTime. Only the
                                    // first sound whose range covers the current time is changed,
                                    // because of the break.
                                    int curposition = (int) (player
                                            .getCurrentTime() * 1000);
                                    if (tSound != null
                                            && tSound.gVideoStartTime <= curposition
                                            && tSound.gVideoEndTime >= curposition) {
                                        tSound.musicset_video = progress;
                                        break;
                                    }
                                }
                            }
                        } else {
                            // Without per-clip audio, every sound and every voice entry gets the
                            // same video share.
                            ArrayList<SoundEntity> soundList = mediaDatabase
                                    .getSoundList();
                            if (soundList != null) {
                                int listsize = soundList.size();
                                for (int i = 0; i < listsize; i++) {
                                    SoundEntity tSound = soundList.get(i);
                                    if (tSound != null) {
                                        tSound.musicset_video = progress;
                                    }
                                }
                            }
                            //set all voice list
                            ArrayList<SoundEntity> voiceList = mediaDatabase
                                    .getVoiceList();
                            if (voiceList != null) {
                                int listsize = voiceList.size();
                                for (int i = 0; i < listsize; i++) {
                                    SoundEntity tSound = voiceList.get(i);
                                    if (tSound != null) {
                                        tSound.musicset_video = progress;
                                    }
                                }
                            }
                        }


                        if (audioClipService != null) {
                            audioClipService.setVolume(musicset / 100.0f, musicset / 100.0f);
                        }

                        if (progress == 0) {
                            com.umeng.a.c.a(EditAc.this, "EDITOR_SCREEN_VOLUME_SEEKBAR_SET_TO_ZERO");
                            ToastHelper.showToast(R.string.video_mute_tip);
                        }

                        // Sent after every accepted change, including a change to 0.
                        Message message = new Message();
                        message.what = 43;
                        uiHandler2.sendMessage(message);

                    }
                });

    }

    /**
     * A null sound hides the volume row. Otherwise the two labels always add up to 100%.
     */
    private void updateVolumeView(SoundEntity currentSound) {
        if (currentSound != null) {
            timeInfoLayout.setVisibility(View.VISIBLE);
            volumeSeekBar.setProgress(currentSound.musicset_video);
            timeInfoText.setText(currentSound.musicset_video + "%");

            durationText.setText((100 - currentSound.musicset_video) + "%");
        } else {
            timeInfoLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Event keys 6 to 9 all trigger a theme list refresh. Other keys are ignored.
     */
    private class StateListener implements MessageListener {
        @Override
        public void deliver(EventMessage msg) {
            switch (msg.getKey()) {


                case 6:
                case 7:
                case 8:
                case 9:
                    refreshThemeList();
                    break;
                default:
                    break;
            }
        }

    }

}
