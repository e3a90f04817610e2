/*
 * Shows a video settings screen where the user picks an aspect mode and a background fill for a
 * project that arrives in the launching intent as a serialized MediaDatabase. onCreate reads the
 * screen width and locale, readIntentExtras loads the project and picks the starting mode, and
 * initViews fills both labels and copies the project's background into the static FxConfig fields.
 * Tapping a row opens a single-choice dialog whose listener updates the mode, preferences or
 * FxConfig as soon as an option is checked. On leaving, finishSetting either returns the mode to
 * the editor with result code 13 or adds a default theme and music and starts EditAc.
 */
package com.main.video.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.main.video.App;
import com.main.video.effect.FileManager;
import com.main.video.tool.PrefUtil;
import com.main.video.util.DeviceUtil;
import com.main.video.util.DialogUtil;
import com.umeng.analytics.MobclickAgent;
import com.videoshow.editor.videoslide.R;

import hl.productor.fxlib.FxConfig;

import java.io.File;
import java.util.Map;

import org.dradelor.videoeditor.database.MediaDatabase;

public class SetVideo extends BaseActivity implements View.OnClickListener {
    private RelativeLayout backButton;
    private RelativeLayout resolutionLayout;
    private RelativeLayout backgroundLayout;
    /**
     * Read from the intent only when opened from the editor, with the screen width as the default
     * for both width and height.
     */
    private int glViewWidth;
    private int glViewHeight;
    private TextView resolutionLabel;
    /**
     * Snapshot of FxConfig.blurBackground taken before initViews overwrites that static field.
     */
    private boolean savedBlurFlag = false;
    private String[] resolutionNames;
    private TextView backgroundLabel;
    private int backgroundIndex = 0;
    private int resolutionIndex = 0;
    private Context context;
    private int screenWidth;
    /**
     * 0 is widescreen, 1 square and 2 vertical, matching the labels chosen in initViews and the
     * radio ids in the resolution dialog.
     */
    private int videoMode = 0;
    /**
     * Decides which extras readIntentExtras reads and which branch finishSetting takes.
     */
    private boolean fromEditAc = false;
    private MediaDatabase mediaDatabase;
    private boolean fromEditorChoose;
    private String loadType; // 加载方式相关
    private TextView titleView;
    /**
     * First entry of the project's clip types; the value 2 unlocks the vertical option in the
     * resolution dialog.
     */
    private int clipType;

    private String language;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_setting);
        context = this;
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        // Must be set before readIntentExtras, which uses it as the default GL view size.
        screenWidth = dm.widthPixels;
        language = DeviceUtil.getLocaleString(context);
        // Must run before initViews, which reads videoMode and mediaDatabase to fill the labels.
        readIntentExtras();
        initViews();
    }

    /**
     * 取得从前一个Activity传过来的值。
     */
    private void readIntentExtras() {
        fromEditAc = getIntent().getBooleanExtra("is_from_EditAc", false);
        // The project extra is required, since the next line dereferences it.
        mediaDatabase = (MediaDatabase) getIntent().getSerializableExtra("serializableImgData");
        videoMode = mediaDatabase.videoMode;
        System.out.println("SettingVideo--->" + videoMode);
        // A square or vertical project with a theme id above 1 gets its starting mode replaced by
        // 1 or 0, depending on whether two static EditAc fields are equal; the project's own
        // videoMode is left as it was.
        if (mediaDatabase != null
                && (mediaDatabase.videoMode == 2 || mediaDatabase.videoMode == 1) && mediaDatabase.getFxThemeU3DEntity()!=null && mediaDatabase.getFxThemeU3DEntity().fxThemeId > 1 ) {
            if (EditAc.bottomBarHeight == EditAc.currentIndex) {
                videoMode = 1;
            } else {
                videoMode = 0;
            }
            System.out.println("SettingVideo2--->" + videoMode);
        }
        savedBlurFlag = FxConfig.blurBackground;
        // Callers other than the editor pass load_type and the editor-choose flag, which
        // finishSetting forwards to EditAc; the editor passes the GL view size instead.
        if (!fromEditAc) {
            loadType = getIntent().getStringExtra("load_type");
            fromEditorChoose = getIntent()
                    .getBooleanExtra("is_from_editor_choose", false);
        } else {
            glViewWidth = getIntent().getIntExtra("glViewWidth",
                    screenWidth);
            glViewHeight = getIntent().getIntExtra("glViewHeight",
                    screenWidth);
        }
        // The array's first element is unboxed to int here, so it must be a non-null Integer.
        clipType = (Integer) mediaDatabase.getClipType()[0];

    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    public void initViews() {
        backButton = (RelativeLayout) findViewById(R.id.rl_back);
        backButton.setOnClickListener(this);
        findViewById(R.id.iv_back_arrow).setVisibility(View.VISIBLE);
        titleView = (TextView) findViewById(R.id.tv_title);
        titleView.setText(getResources().getText(R.string.video_setting));
        resolutionLayout = (RelativeLayout) findViewById(R.id.setting_resolution);
        backgroundLayout = (RelativeLayout) findViewById(R.id.setting_background);
        backgroundLabel = (TextView) findViewById(R.id.label_background);
        resolutionLabel = (TextView) findViewById(R.id.label_resolution);
        resolutionLayout.setOnClickListener(this);
        backgroundLayout.setOnClickListener(this);
        String resolution = "";
        // A mode outside 0 to 2 leaves the label empty.
        switch (videoMode) {
            case 0:
                resolution = getString(R.string.video_setting_widescreen_mode);
                break;
            case 1:
                resolution = getString(R.string.video_setting_square_mode);
                break;
            case 2:
                resolution = getString(R.string.video_setting_vertical_mode);
                break;
            default:
                break;
        }
        resolutionLabel.setText(resolution);
        String backgroundLabelString = "";
        // Maps 1 to white, 2 to black and 3 to blurred, turning blur on only for 3; any other
        // value leaves FxConfig as it was and the label empty.
        int background_color = mediaDatabase.background_color;
        if (background_color == 1) {
            FxConfig.blurBackground = false;
            FxConfig.backgroundType = 1;
            backgroundLabelString = getString(R.string.setting_video_background_white);
        } else if (background_color == 2) {
            FxConfig.blurBackground = false;
            FxConfig.backgroundType = 2;
            backgroundLabelString = getString(R.string.setting_video_background_black);
        } else if (background_color == 3) {
            FxConfig.blurBackground = true;
            FxConfig.backgroundType = 3;
            backgroundLabelString = getString(R.string.setting_video_background_gause);
        }
        backgroundLabel.setText(backgroundLabelString);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // From the editor, the back key first posts the result; from elsewhere it just closes,
        // unlike the back row, which also launches EditAc.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (fromEditAc) {
                finishSetting();
            }
            this.finish();
        }
        return super.onKeyDown(keyCode, event);
    }

    private void finishSetting() {
        if (fromEditAc) {
            if (language.equals("zh-CN")) {
            }
            // Analytics events record the final mode and background type chosen on this screen.
            if (videoMode == 0) {
                MobclickAgent.onEvent(context,
                        "CLICK_VIDEO_SETTING_MODE_WIDESCREEN");
            } else if (videoMode == 1) {
                MobclickAgent.onEvent(context, "CLICK_VIDEO_SETTING_MODE_SQUARE");
            } else if (videoMode == 2) {
                MobclickAgent.onEvent(context,
                        "CLICK_VIDEO_SETTING_MODE_VERTICAL");
            }

            if (FxConfig.backgroundType == 1) {
                MobclickAgent.onEvent(context,
                        "CLICK_VIDEO_SETTING_BACKGROUND_COLOR_WHITE");
            } else if (FxConfig.backgroundType == 2) {
                MobclickAgent.onEvent(context,
                        "CLICK_VIDEO_SETTING_BACKGROUND_COLOR_BLACK");
            } else if (FxConfig.backgroundType == 3) {
                MobclickAgent.onEvent(context,
                        "CLICK_VIDEO_SETTING_BACKGROUND_COLOR_GAUSE");
            }

            // Under the same theme condition used in readIntentExtras, the project's stored mode
            // is returned instead of the overridden starting mode; the resolution dialog writes
            // its choice into that stored mode too.
            if (mediaDatabase != null
                    && (mediaDatabase.videoMode == 2 || mediaDatabase.videoMode == 1) && mediaDatabase.getFxThemeU3DEntity()!=null && mediaDatabase.getFxThemeU3DEntity().fxThemeId > 1 ) {
                videoMode = mediaDatabase.videoMode;
            }
            Intent intent = new Intent();
            intent.putExtra("is_complete_setting_video", true);
            intent.putExtra("videoMode", videoMode);
            // Code 13 with the completion flag and mode is what the editor receives once this
            // activity finishes.
            setResult(13, intent);
        } else {
            if (language.equals("zh-CN")) {
            }
            //添加时，根据模式添加默认特效
            mediaDatabase.addThemeDefault(false, videoMode, "video");

            //添加默认音乐
            Map<String, String> music_map = App.getMusicMap().get("music_new_york_love.aac");
            if (music_map!=null){
                String musicPath = FileManager.getPreloadMusicDir() + music_map.get("fileName");
                if (new File(musicPath).exists()) {
                    // The duration is stored as a string, so a non-numeric value throws here; the
                    // track is laid across the project from 0 to its total duration.
                    int duration = Integer.valueOf(music_map.get("duration"));
                    int total_duration = mediaDatabase.getTotalDuration();
                    mediaDatabase.addClipAudio(music_map.get("musicName"), musicPath, 0, duration, duration, true,
                            0, total_duration, false, true);
                }else {
                    // When the preloaded file is gone, the first-init flag is cleared for the
                    // current version and app data is rebuilt, and this project goes on without
                    // music.
                    PrefUtil.setFirstInit(context, false, DeviceUtil.getVersionCode(context));
                    ((App) getApplicationContext()).initData(true, false);
                }
            }
            // Forwards load_type and the updated project, and sets is_from_editor_choose to true
            // whatever this screen received.
            Intent intent = new Intent(context, EditAc.class);
            intent.putExtra("load_type", loadType);
            intent.putExtra("serializableImgData", mediaDatabase);
            intent.putExtra("is_from_editor_choose", true);
            startActivity(intent);
        }
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.rl_back:
                // setResult in finishSetting happens before finish so the editor receives the
                // result.
                finishSetting();
                this.finish();
                break;
            // Closes without calling finishSetting, so no result is posted and no editor is
            // started.
            case R.id.rl_next:
                this.finish();
                break;
            case R.id.setting_background: {
                String title = getString(R.string.video_setting_backgroundcolor);
                // Order matters: index 0 to 2 maps to background type 1 to 3, so white is 1, black
                // 2 and blurred 3.
                final String[] colorType = {
                        getString(R.string.setting_video_background_white),
                        getString(R.string.setting_video_background_black),
                        getString(R.string.setting_video_background_gause)};
                RadioGroup.OnCheckedChangeListener onCheckedChangeListener = new RadioGroup.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(RadioGroup group, int checkedId) {
                        switch (checkedId) {
                            case R.id.rb_0:
                                // An unknown radio id keeps the previous backgroundIndex, which
                                // still gets reapplied below.
                                backgroundIndex = 0;
                                break;
                            case R.id.rb_1:
                                backgroundIndex = 1;
                                break;
                            case R.id.rb_2:
                                backgroundIndex = 2;
                                break;
                            default:
                                break;
                        }
                        switch (backgroundIndex) {
                            case 0:
                                // Each choice goes to preferences and to FxConfig at once, so the
                                // renderer sees it before the screen closes.
                                PrefUtil.setVideoBackground(context, 1);
                                FxConfig.blurBackground = false;
                                FxConfig.backgroundType = 1;
                                break;
                            case 1:
                                PrefUtil.setVideoBackground(context, 2);
                                FxConfig.blurBackground = false;
                                FxConfig.backgroundType = 2;
                                break;
                            case 2:
                                PrefUtil.setVideoBackground(context, 3);
                                FxConfig.blurBackground = true;
                                FxConfig.backgroundType = 3;
                                break;
                            default:
                                break;
                        }
                        backgroundLabel.setText(colorType[backgroundIndex]);
                    }
                };
                // Stored types 1 to 3 minus one give the radio index; with nothing stored the
                // default 3 selects index 2, the blurred option. The initial choice comes from
                // preferences, not from the project's background_color shown by initViews.
                int defaultCheckId = PrefUtil.getVideoBackground(context, 3) - 1; 
                DialogUtil.showSingleChoiceDialog(this, title, colorType, defaultCheckId, onCheckedChangeListener);
                break;
            }
            case R.id.setting_resolution: {
                String title = getString(R.string.video_setting_ratio);
                // The current mode doubles as the radio index, since options are listed in mode
                // order.
                int checkId = videoMode;
             // A theme with id above 1 offers widescreen alone, a clip type other than 2 offers
             // widescreen and square, and clip type 2 with no such theme offers all three.
             if(mediaDatabase.getFxThemeU3DEntity()!=null && mediaDatabase.getFxThemeU3DEntity().fxThemeId>1 ){
                resolutionNames = new String[]{getString(R.string.video_setting_widescreen_mode)};
                }
                else if(clipType!=2)
                {
                    resolutionNames = new String[]{getString(R.string.video_setting_widescreen_mode), getString(R.string.video_setting_square_mode)};
                }
                else{
                    resolutionNames = new String[]{getString(R.string.video_setting_widescreen_mode), getString(R.string.video_setting_square_mode), getString(R.string.video_setting_vertical_mode)};
                }
                // Mode and label index move together, e.g. rb_1 sets both to 1, showing the square
                // label.
                RadioGroup.OnCheckedChangeListener onCheckedChangeListener = new RadioGroup.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(RadioGroup group, int checkedId) {
                        switch (checkedId) {
                            case R.id.rb_0:
                                videoMode = 0;
                                resolutionIndex = 0;
                                break;
                            case R.id.rb_1:
                                videoMode = 1;
                                resolutionIndex = 1;
                                break;
                            case R.id.rb_2:
                                videoMode = 2;
                                resolutionIndex = 2;
                                break;
                            default:
                                break;
                        }
                        // Writing the mode into the project lets finishSetting and EditAc see the
                        // choice.
                        mediaDatabase.videoMode = videoMode;
                        resolutionLabel.setText(resolutionNames[resolutionIndex]);
                    }
                };
                DialogUtil.showSingleChoiceDialog(this, title, resolutionNames, checkId, onCheckedChangeListener);
                break;
            }
            default:
                break;
        }
    }
}
