package com.main.video.activity;

import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import com.facebook.CallbackManager;
import com.main.video.App;
import com.main.video.adapter.SlidingFxAdapter;
import com.main.video.ClipManager;
import com.main.video.model.FxFilterEntity;
import com.main.video.model.FxThemeU3DEntity;
import com.main.video.event.EventMessage;
import com.main.video.event.MessageListener;
import com.main.video.effect.FileManager;
import com.main.video.effect.FxManager;
import com.main.video.materialdownload.DownloadListener;
import com.main.video.service.AudioClipService;
import com.main.video.service.VoiceClipService;
import com.main.video.tool.LogUtil;
import com.main.video.tool.ToastHelper;
import com.main.video.tool.mSeekbar;
import com.main.video.tool.PrefUtil;
import com.main.video.util.DeviceUtil;
import hl.productor.fxlib.FxConfig;
import hl.productor.player.VideoPlayer;

import java.io.File;
import java.util.ArrayList;
import java.util.Map;

import org.json.JSONObject;
import org.dradelor.videoeditor.database.MediaClip;
import org.dradelor.videoeditor.database.MediaDatabase;
import org.dradelor.videoeditor.database.SoundEntity;

// This section of the EditAc activity covers filter and theme application, the handling of
// activity results, and the start and stop of the audio and voice services. Members declared in
// other sections and used here are listed below.
//   private void updateVolumeView(SoundEntity entity)
//   public void togglePlayback(boolean prepared, boolean force)
//   private void refreshThemeList()
//   private synchronized void stopClipServices()
//   private int[] computeGlViewSize()
//   private void resizeGlView()
//   public void saveDatabaseInBackground()
public  class EditAc extends BaseActivity implements
        View.OnTouchListener, SeekBar.OnSeekBarChangeListener, DownloadListener{

    public static Context appContext;
    public static EditAc instance;

    /**
     * These hold the last GL size values compared in applyTheme. Results that replace the project
     * reset both to 0.
     */
    public static int currentIndex = 0;
    public static int bottomBarHeight = 0;

    /**
     * Shared across instances. Cleared after a single-clip filter change and set again by results
     * that replace the project.
     */
    public static boolean autoPlay = true;

    private int selectedPosition;
    private RelativeLayout rlNext;
    private RelativeLayout rlPreview;
    private RelativeLayout rlToolbar;

    private String loadType;
    private String editorType;
    private mSeekbar progressSeekBar;

    private boolean hasChanges;

    private SlidingFxAdapter themeAdapter;

    private Button addSoundButton;

    private CallbackManager callbackManager;

    int viewWidth;

    private AudioClipService audioClipService;
    private VoiceClipService voiceClipService;

    private VideoPlayer mPlayer;

    public boolean isEditing;

    private boolean firstLaunch;

    private ClipManager clipEditor;
    private MediaDatabase mediaDatabase;
    private MediaClip currentClip;
    private String exportPath;
    private float defaultSoundDuration;

    float lastTouchX;
    int touchMode;
    float lastTouchY;

    private boolean backgroundChanged;
    private int overlayIndex;

    final Handler uiHandler2;

    boolean dataChanged;

    private boolean isAudioBound;
    private ServiceConnection audioConnection;
    private ServiceConnection voiceConnection;

    int seekPosition;
    int selectedClipIndex;
    boolean isSeeking;


    // 监听消息
    private class StateListener implements MessageListener {
        /**
         * Message keys 6 through 9 all refresh the theme list; other keys are ignored.
         */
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

    /**
     * Sets filters on one clip or on all clips according to setMode, then stores mode as the
     * project filter mode. For non-theme changes it also restarts playback from the first clip and
     * saves.
     */
    public void applyFilterMode(int mode, FxManager.ValueSetMode setMode, boolean bTheme, boolean bFirstAdd) {
        if(setMode == FxManager.ValueSetMode.SET_ONE_SELECT_VALUES)
        {
            FxFilterEntity entity = new FxFilterEntity();
            entity.index = mode;
            entity.startTime = 0.0f;
            // The very large end time makes the filter cover the clip whatever its length.
            entity.endTime = 10000000000.0f;
            entity.filterId = FxManager.getFxTypeId(mode);
            entity.isTheme = bTheme;
            if(currentClip == null)
            {
                currentClip = mediaDatabase.getCurrentClip();
                // With no current clip the method returns early, skipping setmFilterMode and the
                // playback reset.
                if(currentClip == null) return;
            }
            currentClip.setFxFilter(entity);
            autoPlay = false;
            mediaDatabase.setFX_CURRENT_VALUES(entity.filterId);
        }
        else if(setMode == FxManager.ValueSetMode.SET_ALL_AUTO_VALUES)
        {
            int[] autoValues = FxManager.getAutoFxValues(mediaDatabase.getClipArray().size(), FxManager.AutoMode.FX_AUTO, bTheme);
            for (int idx = 0; idx < mediaDatabase.getClipArray().size(); idx++) {
                MediaClip clip = mediaDatabase.getClipArray().get(idx);
                // During a theme pass that is not the first add, a clip keeps any filter whose
                // index is 0 or more. Only clips with no filter or a negative index take the
                // theme's values. Outside themes, every clip is overwritten.
                if(!bTheme || bFirstAdd || clip.fxFilterEntity == null || clip.fxFilterEntity.index <= -1) {
                    LogUtil.error("autoValues by FX", autoValues[idx] + "");
                    FxFilterEntity entity = new FxFilterEntity();
                    entity.index = autoValues[idx];
                    // getClipOffset returns whole milliseconds, so this division drops the
                    // fraction. For clips of 3000 and 4500 ms, clip 2 starts at 7500 / 1000 = 7.0
                    // s.
                    entity.startTime = getClipOffset(idx) / 1000;
                    entity.endTime = entity.startTime + clip.duration / 1000;
                    entity.filterId = FxManager.getFxTypeId(autoValues[idx]);
                    entity.isTheme = bTheme;
                    clip.setFxFilter(entity);
                }
            }
        }
        else if(setMode == FxManager.ValueSetMode.SET_ALL_SELECT_VALUES)
        {
            FxFilterEntity entity = new FxFilterEntity();
            entity.index = mode;
            entity.startTime = 0.0f;
            entity.endTime = 10000000000.0f;
            entity.isTheme = bTheme;
            // Theme ids are used as filterId unchanged; filter modes go through getFxTypeId.
            if(bTheme) {
                entity.filterId = mode;
            }
            else {
                entity.filterId = FxManager.getFxTypeId(mode);
            }
            ArrayList<MediaClip> clipList = mediaDatabase.getClipArray();
            if(clipList != null) {
                for (int idx = 0; idx < clipList.size(); idx++) {
                    MediaClip clip = mediaDatabase.getClipArray().get(idx);
                    if(!bTheme || bFirstAdd || clip.fxFilterEntity == null || clip.fxFilterEntity.index <= -1) {
                        // The one entity object is passed to every clip that qualifies.
                        clip.setFxFilter(entity);
                    }
                }
            }
        }
        else if(setMode == FxManager.ValueSetMode.SET_ALL_NULL)
        {
            FxFilterEntity entity = new FxFilterEntity();
            entity.index = 0;
            entity.filterId = FxManager.getFxTypeId(0);
            entity.startTime = 0.0f;
            entity.endTime = 10000000000.0f;
            entity.isTheme = bTheme;
            for (int idx = 0; idx < mediaDatabase.getClipArray().size(); idx++) {
                mediaDatabase.getClipArray().get(idx).setFxFilter(entity);
            }
            // The current FX value becomes -1 while each clip holds an entity with index 0.
            mediaDatabase.setFX_CURRENT_VALUES(-1);
        }
        mediaDatabase.setmFilterMode(mode);
        // Theme calls skip this reset, because applyTheme restarts playback itself after choosing
        // the background.
        if(!bTheme) {
            if(mPlayer.isPrepared()) {
                mPlayer.pausePlayer();
                mPlayer.resumeClips();
                stopClipServices();
            }
            // Seeks to 0, then to the trim start of clip 0, so the clip list must not be empty
            // here.
            mPlayer.seekTo(0.0f);
            mPlayer.seekVideo(mediaDatabase.getClip(0).getTrimStartTime());
            isAudioBound = true;
            Message semsg = uiHandler2.obtainMessage(9);
            uiHandler2.sendMessage(semsg);
            saveDatabaseInBackground();
        }
    }

    /**
     * Sums the durations of the clips before index. With durations 3000, 4500 and 2000, index 2
     * gives 7500 and index 0 gives 0. index must not exceed the clip count.
     */
    private int getClipOffset(int index) {
        int offset = 0;
        if (index != 0) {
            for (int i = 0; i < index; i++) {
                offset += mediaDatabase.getClip(i).duration;
            }
        }
        return offset;
    }

    /**
     * Applies a theme: resets the title and picks a background. It then adds or adjusts the theme
     * music and either restarts playback or requests a view rebuild, saving in both cases.
     */
    private void applyTheme(int themeId) {
        // Re-selecting the theme already applied changes nothing; playback is only started when
        // the player is not prepared. On first launch the theme is always applied in full.
        if (!this.firstLaunch && this.mediaDatabase.getFxThemeU3DEntity() != null && this.mediaDatabase.getFxThemeU3DEntity().fxThemeId == themeId) {
            if (!this.mPlayer.isPrepared()) {
                togglePlayback(this.mPlayer.isPrepared(), true);
                return;
            }
            return;
        }
        this.themeAdapter.setSelectedId(themeId);
        this.mediaDatabase.titleEntity = null;
        FxThemeU3DEntity fxThemeModel = FxManager.buildThemeConfig(themeId, 0);
        this.mediaDatabase.initThemeU3D(fxThemeModel, true, this.loadType != null && this.loadType.equals("image"));
        if (fxThemeModel == null) {
            if (!FxConfig.blurBackground) {
                // With no theme model, the background falls back to type 2 and is persisted,
                // unless a special background is active.
                this.mediaDatabase.background_color = 2;
                FxConfig.backgroundType = 2;
                FxConfig.backgroundColor = -16777216;
                PrefUtil.saveBackgroundType(appContext, FxConfig.backgroundType);
            }
        } else if (FxConfig.blurBackground) {
            if (!FxConfig.blurSupported) {
                FxConfig.backgroundType = 2;
                FxConfig.backgroundColor = -16777216;
                FxConfig.blurBackground = false;
            }
        } else {
            this.mediaDatabase.background_color = fxThemeModel.backgroundColor;
            FxConfig.backgroundType = fxThemeModel.backgroundColor;
            FxConfig.blurBackground = false;
            // Type 1 maps to colour -1, and types 2 and 3 map to -16777216. Type 3 also turns the
            // special background on, falling back to type 2 where that is unsupported.
            if (FxConfig.backgroundType == 1) {
                FxConfig.backgroundColor = -1;
            } else if (FxConfig.backgroundType == 2) {
                FxConfig.backgroundColor = -16777216;
            } else if (FxConfig.backgroundType == 3) {
                FxConfig.backgroundColor = -16777216;
                FxConfig.blurBackground = true;
                if (!FxConfig.blurSupported) {
                    FxConfig.backgroundType = 2;
                    FxConfig.backgroundColor = -16777216;
                    FxConfig.blurBackground = false;
                }
            }
            PrefUtil.saveBackgroundType(appContext, FxConfig.backgroundType);
        }
        this.mediaDatabase.setThemeU3dEntity(fxThemeModel);
        ArrayList<SoundEntity> soundList = mediaDatabase.getSoundList();
        // Theme music replaces the sound list only when the list is empty or holds a single theme
        // sound, so a sound the user picked survives a theme change.
        if ((soundList == null || soundList.size() == 0 || (soundList.size() == 1 && soundList.get(0).isTheme)) && fxThemeModel != null && !TextUtils.isEmpty(fxThemeModel.musicConfig)) {
            try {
                if (soundList != null) {
                    // The list is cleared before the music file is checked. A missing or
                    // unreadable file therefore leaves the project with no theme sound.
                    soundList.clear();
                    mediaDatabase.upCameraClipAudio();
                }
                int totalDuration = this.mediaDatabase.getTotalDuration();
                if (fxThemeModel.musicConfig.startsWith("{") && fxThemeModel.musicConfig.endsWith("}")) {
                    try {
                        JSONObject jSONObject = new JSONObject(fxThemeModel.musicConfig);
                        // The JSON "path" is relative to the theme folder.
                        String musicPath = fxThemeModel.u3dThemePath + jSONObject.getString("path");
                        if (new File(musicPath).exists()) {
                            String locale = DeviceUtil.getAppLocale();
                            String language = DeviceUtil.getLanguage();
                            String musicName = "";
                            // The music name is looked up by full locale, then language, then
                            // "en". If none is present the name stays empty.
                            if (!jSONObject.isNull(locale)) {
                                musicName = jSONObject.getString(locale);
                            } else if (!jSONObject.isNull(language)) {
                                musicName = jSONObject.getString(language);
                            } else if (!jSONObject.isNull("en")) {
                                musicName = jSONObject.getString("en");
                            }
                            int duration = 0;
                            try {
                                // MediaPlayer.create returns null when it cannot open the file.
                                // The exception that follows sends control to the fallback, which
                                // prepares the path directly.
                                MediaPlayer player = MediaPlayer.create(appContext, Uri.parse(musicPath));
                                duration = player.getDuration();
                                player.release();
                            } catch (Exception e) {
                                e.printStackTrace();
                                // fall back to preparing the file directly
                                try {
                                    MediaPlayer mediaPlayer = new MediaPlayer();
                                    mediaPlayer.setDataSource(musicPath);
                                    mediaPlayer.prepare();
                                    duration = mediaPlayer.getDuration();
                                    mediaPlayer.release();
                                } catch (Exception e1) {
                                    e1.printStackTrace();
                                }
                            }
                            // A duration of 0 means neither attempt could read the file, and no
                            // sound is added.
                            if (duration > 0) {
                                // The theme sound spans the whole video, from 0 to totalDuration.
                                mediaDatabase.addClipAudio(musicName, musicPath, 0, duration, duration, true, 0, totalDuration, false, true);
                                if (audioClipService != null) {
                                    audioClipService.setSoundList(mediaDatabase.getSoundList());
                                }
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    Map<String, String> themeMusicPath = (Map<String, String>) App.getMusicMap().get(fxThemeModel.musicConfig);
                    if (themeMusicPath != null) {
                        String preloadMusicDir = FileManager.getPreloadMusicDir();
                        String fileName = themeMusicPath.get("fileName");
                        String musicFilePath = preloadMusicDir + fileName;
                        if (new File(musicFilePath).exists()) {
                            // A non-numeric "duration" throws here and is swallowed by the outer
                            // catch, which leaves the sound list cleared.
                            int musicDuration = Integer.valueOf(themeMusicPath.get("duration")).intValue();
                            mediaDatabase.addClipAudio(themeMusicPath.get("musicName"), musicFilePath, 0, musicDuration, musicDuration, true, 0, totalDuration, false, true);
                            if (audioClipService != null) {
                                audioClipService.setSoundList(mediaDatabase.getSoundList());
                            }
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            // Without theme music, a lone theme sound is dropped and a lone non-camera sound is
            // stretched to the new total duration. Any other non-empty list gets camera clip audio
            // added.
            if(soundList != null && soundList.size() > 0) {
                if(soundList.size() == 1 && soundList.get(0).isTheme) {
                    mediaDatabase.getSoundList().clear();
                } else if(soundList.size() == 1 && !soundList.get(0).isCamera) {
                    mediaDatabase.getSoundList().get(0).gVideoEndTime = mediaDatabase.getTotalDuration();
                }  else {
                    mediaDatabase.addCameraClipAudio();
                }
            }
        }
        int oldCurrentIndex = currentIndex;
        int oldBottomBarHeight = bottomBarHeight;
        int[] glViewSize = computeGlViewSize();
        int hh = glViewSize[1];
        int bbh = glViewSize[2];
        // Entries 1 and 2 of computeGlViewSize are compared with the stored static values. When
        // they match, playback restarts from the first clip. Otherwise backgroundChanged is set
        // and message 44 is sent instead.
        if (currentIndex == hh && bottomBarHeight == bbh) {
            if (mPlayer.isPrepared()) {
                mPlayer.pausePlayer();
                mPlayer.resumeClips();
                stopClipServices();
            }
            isAudioBound = true;
            mPlayer.seekTo(0.0f);
            mPlayer.seekVideo(mediaDatabase.getClip(0).getTrimStartTime());
            uiHandler2.sendEmptyMessage(46);
            saveDatabaseInBackground();
        } else {
            backgroundChanged = true;
            uiHandler2.sendEmptyMessage(44);
            saveDatabaseInBackground();
        }

    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        LogUtil.debug("EditAc", "onActivityResult===========");
        // Forwarded before any other handling, so the Facebook callback manager sees every result
        // whatever the requestCode.
        callbackManager.onActivityResult(requestCode, resultCode, data);

        // Next stays disabled for 2000 ms so taps are ignored while the result is applied.
        rlNext.setEnabled(false);
        rlNext.postDelayed(new Runnable() {
            @Override
            public void run() {
                rlNext.setEnabled(true);
            }
        }, 2000);
        switch (requestCode) {
            case 3:
                if(data != null) {
                    Bundle bundle = data.getExtras();
                    if(bundle != null) {
                        int fxMode = bundle.getInt("filtermode");
                        mediaDatabase.setmFilterMode(fxMode);
                        if(mediaDatabase != null) {
                            for (MediaClip item : mediaDatabase.getClipArray())
                            {
                                // Only clips with mediaType 0 take the new filter mode.
                                if (item.mediaType == 0)
                                    item.setFilterMode( fxMode );
                            }
                        }
                        ToastHelper.showToast(com.videoshow.editor.videoslide.R.string.editor_fx_info, -1, 1);
                    }
                }
                break;
            case 13:
                if(data != null && data.getBooleanExtra("is_complete_setting_video", false)) {
                    currentIndex = 0;
                    bottomBarHeight = 0;
                    dataChanged = true;
                    backgroundChanged = true;
                    overlayIndex = data.getIntExtra("videoMode", 0);
                    mediaDatabase.videoMode = overlayIndex;
                    mediaDatabase.background_color = FxConfig.backgroundType;
                    mediaDatabase.setCurrentClip(0);
                    if (FxConfig.backgroundType == 1) {
                        FxConfig.backgroundColor = -1;
                    } else if (FxConfig.backgroundType == 2) {
                        FxConfig.backgroundColor = -16777216;
                    } else if (FxConfig.backgroundType == 3) {
                        FxConfig.backgroundColor = -16777216;
                    }
                    FxConfig.backgroundSettingChanged = true;
                } else {
                    // Without a completed setting, FxConfig.backgroundType is restored from the
                    // project, discarding any change made on the settings screen.
                    backgroundChanged = false;
                    FxConfig.backgroundType = mediaDatabase.background_color;
                }
                break;
            case 4:
                if(data != null) {
                    LogUtil.debug("dbg", "选取图片返回");
                    mediaDatabase = (MediaDatabase) data.getSerializableExtra("serializableImgData");
                    LogUtil.debug("dbg", "list size = " + mediaDatabase.getClipArray().size());
                    // exportPath "true" holds only for a single-clip project. It turns to "false"
                    // once more than one clip is present.
                    if(this.exportPath.equals("true") && mediaDatabase.getClipArray().size() > 1){
                        this.exportPath = "false";
                    }
                    // When the clip picker reports changed clips, the existing theme is
                    // re-initialised for the new clip list.
                    if(EditorChooseActivityNew.clipsChanged){
                        if(mediaDatabase.getFxThemeU3DEntity() != null  && mediaDatabase.getFxThemeU3DEntity().fxThemeId > 0){
                            FxThemeU3DEntity fxThemeU3DEntity = mediaDatabase.getFxThemeU3DEntity();
                            mediaDatabase.initThemeU3D(fxThemeU3DEntity, false, loadType != null && loadType.equals("image"));
                        }
                    }
                    if(mediaDatabase.getClipArray().size() > 0) {
                        int totalDuration = mediaDatabase.getTotalDuration();
                        if(EditorChooseActivityNew.clipsChanged) {
                            loadType = "image/video";
                            editorType = "editor_video";
                            mediaDatabase.load_type = loadType;
                            addSoundButton.setVisibility(View.GONE);
                            if(mediaDatabase.getFxThemeU3DEntity() != null  &&
                                    mediaDatabase.getFxThemeU3DEntity().fxThemeId > 0) {
                                // A single non-camera sound under a theme is stretched to the new
                                // total duration.
                                if (mediaDatabase.getSoundList() != null && mediaDatabase.getSoundList().size() == 1 && !mediaDatabase.getSoundList().get(0).isCamera)
                                    mediaDatabase.getSoundList().get(0).gVideoEndTime = totalDuration;
                            }
                        }
                        mediaDatabase.setCurrentClip(0);
                        currentClip = mediaDatabase.getCurrentClip();
                        mediaDatabase.isExecution = true;
                        progressSeekBar.setList(mediaDatabase);
                        // The seek bar works in seconds: 95500 ms gives a max of 95.5.
                        progressSeekBar.setMax(totalDuration/1000f);
                    }
                }
                break;
            case 5:
                if(data != null) {
                    LogUtil.debug("dbg", "手绘图片返回");
                    MediaDatabase tmpDatabase = (MediaDatabase) data.getSerializableExtra("serializableImgData");
                    LogUtil.debug("dbg", "list size = " + tmpDatabase.getClipArray().size());
                    // A trailing append clip is held back and re-added after the drawn clips, so
                    // it stays last. The list needs at least one clip here.
                    MediaClip paintClip = mediaDatabase.getClipArray().get(mediaDatabase.getClipArray().size() - 1);
                    if(paintClip.isAppendClip) {
                        mediaDatabase.getClipArray().remove(mediaDatabase.getClipArray().size() - 1);
                    } else {
                        paintClip = null;
                    }
                    for(int i = 0; i < tmpDatabase.getClipArray().size(); i++) {
                        // Only the path and clipType of each drawn clip are copied.
                        mediaDatabase.addClip(tmpDatabase.getClip(i).path, tmpDatabase.getClip(i).clipType);
                    }
                    if(paintClip != null) {
                        mediaDatabase.getClipArray().add(paintClip);
                    }
                    if(exportPath.equals("true") && mediaDatabase.getClipArray().size() > 1){
                        this.exportPath = "false";
                    }
                    if(EditorChooseActivityNew.clipsChanged){
                        if(mediaDatabase.getFxThemeU3DEntity() != null  && mediaDatabase.getFxThemeU3DEntity().fxThemeId > 0){
                            FxThemeU3DEntity fxThemeU3DEntity = mediaDatabase.getFxThemeU3DEntity();
                            mediaDatabase.initThemeU3D(fxThemeU3DEntity, false, loadType != null && loadType.equals("image"));
                        }
                    }
                    if(mediaDatabase.getClipArray().size() > 0) {
                        mediaDatabase.setCurrentClip(0);
                        currentClip = mediaDatabase.getCurrentClip();
                        mediaDatabase.isExecution = true;
                        progressSeekBar.setList(mediaDatabase);
                        progressSeekBar.setMax(mediaDatabase.getTotalDuration()/1000f);
                        saveDatabaseInBackground();
                    }
                }
                break;

            case 14:
                if(data != null) {
                    // A missing extra applies theme id 0.
                    int themeId = data.getIntExtra("apply_new_theme_id", 0);
                    applyTheme(themeId);
                }
                // hasChanges is cleared even when no data came back.
                hasChanges = false;
                break;
            case 2:
                // Only result codes 2, 6, 7, 8 and 9 are handled; any other code leaves the
                // project as it is.
                if(resultCode != 2 && resultCode != 6 && resultCode != 7 && resultCode != 8 && resultCode != 9) {
                    break;
                }
                autoPlay = true;
                mediaDatabase = (MediaDatabase) data.getSerializableExtra("serializableImgData");
                if(mediaDatabase.getClipArray().size() > 0) {
                    selectedClipIndex = -1;
                    dataChanged = true;
                    hasChanges = false;
                    currentIndex = 0;
                    bottomBarHeight = 0;
                    mediaDatabase.setCurrentClip(0);
                    currentClip = mediaDatabase.getCurrentClip();
                    mediaDatabase.isExecution = true;
                    progressSeekBar.setList(mediaDatabase);
                    progressSeekBar.setMax(mediaDatabase.getTotalDuration()/1000f);
                    saveDatabaseInBackground();
                }
                break;
            case 11:
                if(resultCode == 11){
                    autoPlay = true;
                    mediaDatabase = (MediaDatabase) data.getSerializableExtra("serializableImgData");
                    saveDatabaseInBackground();
                    if(mediaDatabase.getClipArray().size() > 0) {
                        selectedClipIndex = -1;
                        dataChanged = true;
                        hasChanges = false;
                        currentIndex = 0;
                        bottomBarHeight = 0;
                        mediaDatabase.setCurrentClip(0);
                        currentClip = mediaDatabase.getCurrentClip();
                        mediaDatabase.isExecution = true;
                        progressSeekBar.setList(mediaDatabase);
                        progressSeekBar.setMax(mediaDatabase.getTotalDuration()/1000f);
                        saveDatabaseInBackground();
                    }
                }
                break;
            case 15:
                if(resultCode == 15){
                    autoPlay = true;
                    mediaDatabase = (MediaDatabase) data.getSerializableExtra("serializableImgData");
                    if(mediaDatabase.getClipArray().size() > 0) {
                        selectedClipIndex = -1;
                        dataChanged = true;
                        hasChanges = false;
                        currentIndex = 0;
                        bottomBarHeight = 0;
                        mediaDatabase.setCurrentClip(0);
                        currentClip = mediaDatabase.getCurrentClip();
                        mediaDatabase.isExecution = true;
                        progressSeekBar.setList(mediaDatabase);
                        progressSeekBar.setMax(mediaDatabase.getTotalDuration()/1000f);
                    }
                }
                break;
            case 12:
                SoundEntity newSound;
                if (data != null) {
                    newSound = (SoundEntity) data.getSerializableExtra("item");
                    mediaDatabase = (MediaDatabase) data.getSerializableExtra("serializableImgData");
                } else if (resultCode == 0 && data == null && MusicAs.selectedSound != null) {
                    newSound = MusicAs.selectedSound;
                    MusicAs.selectedSound = null;
                } else {
                    newSound = null;
                }
                if (mediaDatabase != null && newSound != null) {
                    if (mediaDatabase.getSoundList() != null) {
                        // The new sound replaces every existing sound.
                        mediaDatabase.getSoundList().clear();
                        mediaDatabase.upCameraClipAudio();
                    }
                    newSound.gVideoStartTime = 0;
                    newSound.gVideoEndTime = mediaDatabase.getTotalDuration();
                    // With a total duration of 0, the end time comes from the engine duration in
                    // seconds (12.5 s gives 12500 ms), or else from defaultSoundDuration. If
                    // neither is available it stays 0.
                    if (newSound.gVideoEndTime == 0) {
                        if (clipEditor == null || clipEditor.getEngine() == null) {
                            if (this.defaultSoundDuration > 0.0f) {
                                newSound.gVideoEndTime = (int) (this.defaultSoundDuration * 1000.0f);
                            }
                        } else {
                            newSound.gVideoEndTime = (int) (clipEditor.getEngine().getDuration() * 1000.0f);
                        }
                    }
                    mediaDatabase.addSoundEntity(newSound);
                }
                if (mediaDatabase != null && mediaDatabase.getClipArray().size() > 0) {
                    autoPlay = true;
                    selectedClipIndex = -1;
                    dataChanged = true;
                    hasChanges = false;
                    currentIndex = 0;
                    bottomBarHeight = 0;
                    mediaDatabase.setCurrentClip(0);
                    currentClip = mediaDatabase.getCurrentClip();
                    mediaDatabase.isExecution = true;
                    progressSeekBar.setList(mediaDatabase);
                    progressSeekBar.setMax(mediaDatabase.getTotalDuration()/1000f);
                    saveDatabaseInBackground();
                }
                // The volume view follows the first sound, or is cleared when there is none.
                if (mediaDatabase == null || mediaDatabase.getSoundList() == null || mediaDatabase.getSoundList().size() <= 0) {
                    updateVolumeView(null);
                } else {
                    updateVolumeView(mediaDatabase.getSoundList().get(0));
                }
                break;
            case 10:
                if(data != null) {
                    mediaDatabase = (MediaDatabase) data.getSerializableExtra("serializableImgData");
                    if(mediaDatabase != null) {
                        LogUtil.debug("EditAc", "FILE_RESULT_EDITOR_CLIP list size = " + mediaDatabase.getClipArray().size());
                        if(this.exportPath.equals("true") && mediaDatabase.getClipArray().size() > 1){
                            this.exportPath = "false";
                        }
                        if(mediaDatabase.getClipArray().size() > 0) {
                            autoPlay = true;
                            selectedClipIndex = -1;
                            dataChanged = true;
                            hasChanges = false;
                            currentIndex = 0;
                            bottomBarHeight = 0;
                            mediaDatabase.setCurrentClip(0);
                            currentClip = mediaDatabase.getCurrentClip();
                            mediaDatabase.isExecution = true;
                            progressSeekBar.setList(mediaDatabase);
                            int totalDuration = mediaDatabase.getTotalDuration();
                            progressSeekBar.setMax(totalDuration / 1000f);
                            if (mediaDatabase.getFxThemeU3DEntity() != null && mediaDatabase.getFxThemeU3DEntity().fxThemeId > 0) {
                                if (mediaDatabase.getSoundList() != null && mediaDatabase.getSoundList().size() == 1 && !mediaDatabase.getSoundList().get(0).isCamera)
                                    mediaDatabase.getSoundList().get(0).gVideoEndTime = totalDuration;
                            }
                            saveDatabaseInBackground();
                        }
                    }
                }
                break;
            case 16:
                if(data != null){
                    // "exportend" defaults to true, so a result without it closes the editor.
                    // false, or no data at all, resizes the GL view instead.
                    if(data.getBooleanExtra("exportend", true)){
                        finish();
                    }else{
                        resizeGlView();
                    }
                }else{
                    resizeGlView();
                }

                break;
            default:
                break;
        }
    }

    /**
     * An already bound service only restarts playback. bindService connects asynchronously, so
     * startPlay is not called here on the first bind.
     */
    private synchronized void bindAudioService() {
        if(audioClipService != null) {
            audioClipService.startPlay();
        } else {
            Intent audioIntent = new Intent(this, AudioClipService.class);
            bindService(audioIntent, audioConnection, Context.BIND_AUTO_CREATE);
        }
    }

    private synchronized void bindVoiceService() {
        if(voiceClipService != null) {
            voiceClipService.startPlay();
        } else {
            Intent voiceIntent = new Intent(this, VoiceClipService.class);
            bindService(voiceIntent, voiceConnection, Context.BIND_AUTO_CREATE);
        }
    }


    private synchronized void unbindAudioService() {
        if (audioClipService != null) {
            // The field is nulled before unbindService, so a failed unbind still leaves the
            // service treated as unbound. The catch covers unbindService throwing for a connection
            // that is not registered.
            try {
                audioClipService.stopPlay();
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
                voiceClipService.stopPlay();
                voiceClipService = null;
                unbindService(voiceConnection);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Audio is bound before voice. All bind and unbind methods lock on the activity, so they do
     * not interleave with each other or with stopClipServices.
     */
    private synchronized void bindServices() {
        bindAudioService();
        bindVoiceService();
    }

    private synchronized void unbindServices() {
        unbindAudioService();
        unbindVoiceService();
    }

}
