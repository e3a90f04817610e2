/*
 * Hosts the studio screen: a two-page ViewPager (finished videos and drafts) kept in step with a
 * RadioGroup tab bar and a sliding indicator image. When launched with the "export2share" extra,
 * onCreate also does post-export work: it passes event names to c.a, hands the exported file to
 * CameraVideoSaver, deletes the draft box, may show a rating dialog, and for share channel 12
 * shows a full-screen overlay that can open another app. onCheckedChanged and onPageSelected call
 * each other's targets, so swipes and tab taps stay in step. The static needRestart flag lets
 * other screens ask for a fresh instance on the next onStart.
 */
package com.main.video.activity;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.main.video.App;
import com.main.video.effect.FxManager;
import com.main.video.material.DraftFragment;
import com.main.video.material.MyVideoFragment;
import com.main.video.net.CameraVideoSaver;
import com.main.video.qzone.GuideController;
import com.main.video.tool.PrefUtil;
import com.main.video.util.DeviceUtil;
import com.main.video.util.DialogUtil;
import com.videoshow.editor.videoslide.R;

import renvitor.AdConfig;

import hl.productor.fxlib.MediaPin;

import com.umeng.a.c;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.dradelor.videoeditor.database.MediaClip;
import org.dradelor.videoeditor.database.MediaDatabase;
import org.dradelor.videoeditor.database.SoundEntity;
import org.dradelor.videoeditor.database.TextEntity;
import org.dradelor.videoeditor.database.VideoEditData;

/**
 * The activity is its own page-change, click and tab-check listener, so onPageSelected, onClick
 * and onCheckedChanged all run on the UI thread against the same fields.
 */
public class MyStudioActivity extends BaseActivity implements ViewPager.OnPageChangeListener, View.OnClickListener, RadioGroup.OnCheckedChangeListener {

    private TextView titleView;
    private RelativeLayout backButton;
    private ImageView navIndicator;
    private String[] tabTitles;
    private RadioGroup navBar;
    private RadioButton myVideoButton;
    private RadioButton draftButton;
    private ViewPager viewPager;
    private Context context;
    private LayoutInflater inflater;
    /**
     * 0 opens the first page, 1 opens the draft page with the indicator already under the second
     * tab; read from the "REQUEST_CODE" extra.
     */
    private int sourceType = 0;
    /**
     * Static flag checked in onStart; cleared in onCreate and again after a restart is launched,
     * so one request causes one relaunch.
     */
    public static boolean needRestart = false;
    /**
     * Layout params shared by initViews, which sets width and initial left margin, and
     * onCheckedChanged, which clears that margin once.
     */
    private ViewGroup.MarginLayoutParams indicatorParams;
    /**
     * Left edge, in pixels, where the indicator animation last ended; each tab change animates
     * from here to the new tab's left edge.
     */
    private int sliderOffset = 0;
    public int requestCode = 101;
    int statusFlag = 0;
    private Handler handler = new Handler();
    private List<Fragment> fragments;


    /**
     * Overlay view added directly to the WindowManager, so the activity must remove it itself.
     */
    private View tipView;
    private WindowManager.LayoutParams tipLayoutParams = new WindowManager.LayoutParams();
    private WindowManager windowManager;
    /**
     * True while the overlay is attached; onDestroy uses it to detach a still-visible overlay.
     */
    private boolean tipShowing = false;
    /**
     * Same object as context, used by the post-export and event-reporting code.
     */
    private Context hostContext;
    /**
     * Channel number from the launching intent; only 12 selects the overlay path in onCreate.
     */
    private int shareChannel;
    /**
     * Exported file path from the "path" extra; turned into a File in onExportComplete.
     */
    private String exportPath;
    /**
     * Locale string from DeviceUtil, compared with "zh-CN" to pick the store link in the rating
     * dialog.
     */
    private String language;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        AdConfig.loadAndShowAds("on_music_activity", this);
        setContentView(R.layout.act_mystudio);
        context = this;
        inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Must be read before initViews, which uses sourceType to pick the starting page and
        // indicator position.
        sourceType = getIntent().getIntExtra("REQUEST_CODE", sourceType);
        initViews();
        needRestart = false;
        hostContext = this;
        instance = this;
        // Set after initViews; the tab listener is registered only at the end of tab setup, so no
        // tab change fires earlier.
        firstRun = true;
        language = DeviceUtil.getLocaleString(hostContext);
        shareChannel = getIntent().getIntExtra("shareChannel", 0);
        // Without this extra the activity is a plain browser and none of the export work below
        // runs.
        boolean export2ShareFlag = getIntent().getBooleanExtra("export2share", false);
        exportPath = getIntent().getStringExtra("path");
        try {
            if (export2ShareFlag) {
                // Channel 12 shows the overlay and skips the rating prompt; every other channel
                // may prompt for a rating.
                if (shareChannel == 12) {
                    showQqZoneShareTip();
                    onExportComplete(false);
                } else {
                    onExportComplete(true);
                }
                // Detailed export events are skipped when the output came from a trim or compress
                // action.
                if (!getIntent().getBooleanExtra("trimOrCompress", false)) {
                    logExportEvents();
                }
                // run on a background thread
                new Thread(new Runnable() {
                    public void run() {
                        // Runs on a new thread so the release call does not block onCreate.
                        MediaPin.releasePlayer();
                    }
                }).start();
            }
        } catch (Exception e) {
            // Any failure in the export steps, such as a null "path" extra, is only printed; the
            // studio screen stays open.
            e.printStackTrace();
        }
    }

    /**
     * Post-export bookkeeping: reports two success events, passes the file to CameraVideoSaver,
     * resets MainActivity's static status fields and removes the draft box; only when shareFlag is
     * true does it go on to the rating check.
     */
    private void onExportComplete(Boolean shareFlag) {
        c.a(hostContext, "EXPORT_VIDEO_SUCCESS");
        c.a(hostContext, "EXPORT_VIDEO_SUCCESS_NEW_OPENGL");

        // The constructed object is not kept; new File throws NullPointerException when exportPath
        // is null, which ends the post-export work at the catch in onCreate.
        new CameraVideoSaver(hostContext, new File(exportPath));
        MainActivity.isReady = true;
        MainActivity.statusText = "";
        App.getInstance().getDraftBoxHandler().deleteDraftBoxAfterExport();
        if (shareFlag) {
            maybeShowRating();
        }
    }

    /**
     * Shows the rating dialog unless rating is unsupported or "evaluate" is set; once
     * "evaluate_tiplater" is set it shows only every fifth call, counted in
     * "evaluate_tiplater_count".
     */
    private void maybeShowRating() {
        if (!App.isRatingSupported()) {
            return;

        }
        SharedPreferences prefs = App.getPreferences();
        if (prefs.getBoolean("evaluate", false))
            return;
        if (prefs.getBoolean("evaluate_tiplater", false)) {
            // Example: a stored count of 4 gives tick 5, so the count resets to 0 and the dialog
            // shows; a stored 2 just saves 3.
            int tick = prefs.getInt("evaluate_tiplater_count", 0) + 1;
            if (tick >= 5) {
                prefs.edit().putInt("evaluate_tiplater_count", 0).commit();
                showRatingDialog();
            } else
                prefs.edit().putInt("evaluate_tiplater_count", tick).commit();
        } else {
            showRatingDialog();
        }
    }

    /**
     * Builds a full-screen overlay from a layout, wires a close action through GuideController and
     * an open action on the OpenClient view, then attaches it to the window.
     */
    private void showQqZoneShareTip() {
        c.a(context, "SHARE_VIA_QQZONE_OPEN_TIP");
        tipView = inflater.inflate(
                R.layout.qqzoneshare_activity_page_view, null);

        // The close listener detaches the overlay and clears tipShowing; windowManager is assigned
        // later in this method, before the overlay can be tapped.
        GuideController mController = new GuideController(this,
                new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        c.a(context, "SHARE_VIA_QQZONE_CLOSE_TIP");
                        tipShowing = false;
                        windowManager.removeViewImmediate(tipView);
                    }
                });
        mController.initView(tipView);

        // Tapping this view tries to launch the other app; openQqZone detaches the overlay
        // whatever the outcome.
        View clientView = tipView.findViewById(R.id.OpenClient);
        clientView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                c.a(context, "SHARE_VIA_QQZONE_OK");
                openQqZone();
            }
        });

        if (windowManager == null)
            windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        // Application-level window that does not take focus and fills the screen; gravity, offsets
        // and size keep it covering the whole activity.
        tipLayoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION;
        tipLayoutParams.format = PixelFormat.TRANSLUCENT;
        tipLayoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                | WindowManager.LayoutParams.FLAG_FULLSCREEN;
        // 调整悬浮窗的位置
        tipLayoutParams.gravity = 0x13;
        tipLayoutParams.x = 0;
        tipLayoutParams.y = 0;

        // 设置悬浮窗的长得宽
        tipLayoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        tipLayoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;

        // Adds the overlay only when it is not already attached to a parent.
        if (tipView.getParent() == null) {
            windowManager.addView(tipView, tipLayoutParams);
        }
        tipShowing = true;
    }

    /**
     * Starts an explicit component in a new task; the overlay is detached in finally whether or
     * not the launch works.
     */
    private void openQqZone() {
        try {
            Intent intent = new Intent();
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            ComponentName componentName = new ComponentName(
                    "com.qzone", "com.tencent.sc.activity.StarApp");
            intent.setComponent(componentName);
            intent.setAction(Intent.ACTION_VIEW);
            startActivity(intent);
        } catch (Exception e) {
            // Any launch failure, such as the target package being absent, ends in a long toast
            // asking the user to install the client.
            Toast.makeText(this, "请先安装QQZone客户端", Toast.LENGTH_LONG).show();
        } finally {
            tipShowing = false;
            windowManager.removeViewImmediate(tipView);
        }

    }

    /**
     * 摁钮初始化
     */
    private void initViews() {
        // Sets up the title bar, tab buttons, indicator size and ViewPager; the tab listener is
        // attached only after the starting tab is checked, and the page listener only after the
        // starting page is set, so neither callback fires during setup.
        tabTitles = getResources().getStringArray(R.array.studio_tab_title);
        fragments = new ArrayList<Fragment>();
        viewPager = (ViewPager) findViewById(R.id.viewPager);

        backButton = (RelativeLayout) findViewById(R.id.rl_back);
        backButton.setOnClickListener(this);
        findViewById(R.id.iv_back_arrow).setVisibility(View.VISIBLE);
        findViewById(R.id.rl_next).setVisibility(View.GONE);
        titleView = (TextView) findViewById(R.id.tv_title);
        titleView.setText(getResources().getText(R.string.home_my_studio));
        navIndicator = (ImageView) findViewById(R.id.studio_nav_indicator);
        navBar = (RadioGroup) findViewById(R.id.studio_nav_bar);
        myVideoButton = (RadioButton) findViewById(R.id.studio_nav_myvideo);
        draftButton = (RadioButton) findViewById(R.id.studio_nav_draft);
        myVideoButton.setText(tabTitles[1]);
        draftButton.setText(tabTitles[0]);

        // check which tab to set
        if (sourceType == 1) {
            // These checks run before the listener is registered, so they change the checked state
            // without animating the indicator.
            navBar.check(R.id.main_nav_featured);
            draftButton.setChecked(true);
        }
        navBar.setOnCheckedChangeListener(this);

        if (DeviceUtil.isTablet((Context) this))
        {
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) navBar.getLayoutParams();
            layoutParams.height = (int) (layoutParams.height * 1.2f);
            navBar.setLayoutParams(layoutParams);

            // getTextSize returns pixels and setTextSize(float) takes scaled units, so the value
            // is divided by density; e.g. 32 px at density 2 becomes 32 × 1.2 / 2 = 19.2.
            float f = myVideoButton.getTextSize() * 1.2f
                    / getResources().getDisplayMetrics().density;
            myVideoButton.setTextSize(f);
            draftButton.setTextSize(f);

            layoutParams = (LinearLayout.LayoutParams) navIndicator.getLayoutParams();
            layoutParams.height = (int) (layoutParams.height * 1.5f);
            navIndicator.setLayoutParams(layoutParams);
        }
        // Each indicator is as wide as one tab: the first value from Tools.getScreenMetrics
        // divided by the tab count, e.g. 1080 / 2 = 540.
        int indicatorWidth = (int) Tools.getScreenMetrics(this)[0] / navBar.getChildCount();
        indicatorParams = (ViewGroup.MarginLayoutParams) navIndicator.getLayoutParams();
        indicatorParams.width = indicatorWidth;

        StudioPagerAdapter adapter = new StudioPagerAdapter(getSupportFragmentManager());
        fragments = new ArrayList<Fragment>();
        viewPager.setAdapter(adapter);


        // set the current page
        if (sourceType == 0) {
            viewPager.setCurrentItem(0);
        } else if (sourceType == 1) {
            viewPager.setCurrentItem(1);
            // Places the indicator under the second tab at once, with no animation, since
            // sliderOffset is still 0.
            indicatorParams.leftMargin = indicatorWidth;
        }
        navIndicator.setLayoutParams(indicatorParams);

        // Registered after the starting page is set, so that setCurrentItem does not call
        // onPageSelected.
        viewPager.setOnPageChangeListener(this);


    }



    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean actionTaken = false;
        switch (item.getItemId()) {
            case android.R.id.home: {
                finish();
                actionTaken = true;
                break;
            }
        }
        return actionTaken;
    }

    @Override
    public void onPageScrollStateChanged(int arg0) {

    }

    @Override
    public void onPageScrolled(int arg0, float arg1, int arg2) {

    }

    @Override
    public void onPageSelected(int index) {
        switch (index) {
            case 0:
                navBar.check(R.id.studio_nav_myvideo);
                break;
            case 1:
                navBar.check(R.id.studio_nav_draft);
                break;
        }
    }

    /**
     * True until the first tab change; used once to undo the starting left margin set for
     * sourceType 1.
     */
    private boolean firstRun;
    @Override
    public void onCheckedChanged(RadioGroup arg0, int radioId) {
        int index = 0;
        switch (radioId) {
            case R.id.studio_nav_myvideo:
                index = 0;
                break;
            case R.id.studio_nav_draft:
                index = 1;
                break;
        }
        // When called from onPageSelected the pager is already on this page, so this mainly keeps
        // taps and swipes in step.
        viewPager.setCurrentItem(index, true);

        // animation
        TranslateAnimation indicatorAnimation = new TranslateAnimation(
                sliderOffset, navBar.getChildAt(index).getLeft(), 0, 0);
        indicatorAnimation.setInterpolator(new LinearInterpolator());
        indicatorAnimation.setDuration(getResources().getInteger(R.integer.slider_anim_duration));
        indicatorAnimation.setFillAfter(true);
        // The animation is measured from the view's layout position; leaving the starting margin
        // in place would add it to the animated offset and push the indicator a tab too far.
        if (firstRun && sourceType == 1) {
            indicatorParams.leftMargin = 0;
            navIndicator.setLayoutParams(indicatorParams);
        }
        firstRun = false;
        navIndicator.startAnimation(indicatorAnimation);
        // Stored so the next change animates from here; e.g. with 540-pixel tabs, moving to drafts
        // animates 0→540 and back animates 540→0.
        sliderOffset = navBar.getChildAt(index).getLeft();
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_back:
                if(PrefUtil.getAppRunning(context).equals("false")){
                    Intent intent = new Intent();
                    intent.setClass(context, MainActivity.class);
                    startActivity(intent);
                }
                finish();
                break;
        }
    }

    /**
     * Page 0 is the video list and page 1 the draft list; the page count follows the length of the
     * tab title array.
     */
    class StudioPagerAdapter extends FragmentPagerAdapter {

        public StudioPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // Only positions 0 and 1 build a fragment.
            Fragment fragment = null;
            switch (position) {
                case 0:
                    fragment = new MyVideoFragment();
                    break;
                case 1:
                    fragment = new DraftFragment(context);
                    break;
            }
            return fragment;
        }

        @Override
        public int getCount() {
            return tabTitles.length;
        }

        @Override
        public int getItemPosition(Object object) {
             return super.getItemPosition(object);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }


    /**
     * When needRestart is set, starts a fresh MyStudioActivity with input/editor extras and
     * finishes this one; super.onStart still runs afterwards as the framework requires.
     */
    @Override
    public void onStart() {
        // restart this activity when requested
        if (needRestart && context != null) {
            Intent intent = new Intent();
            intent.setClass(context, MyStudioActivity.class);
            intent.putExtra("type", "input");
            intent.putExtra("load_type", "image/video");
            intent.putExtra("bottom_show", "true");
            intent.putExtra("editortype", "editor");
            context.startActivity(intent);
            finish();
            // Cleared here as well as in the new instance's onCreate, so one request causes one
            // relaunch.
            needRestart = false;
        }
        super.onStart();
    }



    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroy() {
        // Detaches the overlay if it is still shown, so it does not outlive the activity.
        if (tipShowing && tipView != null && tipView.getParent() != null) {
            tipShowing = false;
            windowManager.removeViewImmediate(tipView);
        }
        super.onDestroy();
    }



    /**
     * Reports the dialog event, then, if PrefUtil allows it, shows a confirm dialog whose two
     * buttons are relabeled as feedback and rate after creation.
     */
    private void showRatingDialog() {
        c
                .a(hostContext, "EXPORT_VIDEO_SUCCESS_SHOW5STAR_DIALOG");
        if (PrefUtil.canShowRatingDialog(this)) {
            Dialog dialog = DialogUtil
                    .showConfirmDialog(this,
                            getString(R.string.evaluate_title),
                            getString(R.string.rate_please),
                            true,
                            new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    c
                                            .a(MyStudioActivity.this,
                                                    "EXPORT_VIDEO_SUCCESS_SHOW5STAR_DIALOG_CANCEL");
                                    // The feedback action opens an email chooser whose body is a
                                    // device report from DeviceUtil.
                                    sendFeedbackEmail(
                                            getString(R.string.email_report_subject),
                                            DeviceUtil
                                                    .buildDeviceReport(MyStudioActivity.this));
                                }
                            },
                            new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // The rate action stores rating state -1 through PrefUtil,
                                    // then opens a store page for this package.
                                    PrefUtil
                                            .setRatingState(MyStudioActivity.this, -1);
                                    c
                                            .a(MyStudioActivity.this,
                                                    "EXPORT_VIDEO_SUCCESS_SHOW5STAR_DIALOG_OK");
                                    Intent intent = new Intent();
                                    intent.setAction(android.content.Intent.ACTION_VIEW);
                                    if (language.equals("zh-CN"))
                                        intent.setData(Uri
                                                .parse("market://details?id="
                                                        + App
                                                        .getInstance()
                                                        .getApplicationContext()
                                                        .getPackageName()));
                                    else {
                                        if (App.isGooglePlayInstalled()) {
                                            intent.setClassName(
                                                    "com.android.vending",
                                                    "com.android.vending.AssetBrowserActivity");
                                            intent.setData(Uri.parse(App.storeUrl));
                                        } else {
                                            intent.setData(Uri
                                                    .parse("market://details?id="
                                                            + App
                                                            .getInstance()
                                                            .getApplicationContext()
                                                            .getPackageName()));
                                        }

                                    }

                                    // If no installed activity can handle the intent, the data is
                                    // replaced with App.storeUrl before starting it.
                                    if (intent.resolveActivity(getPackageManager()) != null) {
                                        // can be resolved by an app
                                    } else {
                                        intent.setData(Uri.parse(App.storeUrl));
                                    }
                                    startActivity(intent);
                                }
                            });
            ((Button) dialog.findViewById(R.id.bt_dialog_ok))
                    .setText(R.string.dialog_evaluate_feedback);
            ((Button) dialog.findViewById(R.id.bt_dialog_cancel))
                    .setText(R.string.dialog_evaluate_ok);
            dialog.show();
        }
    }

    /**
     * Builds a mailto: intent to PrefUtil's feedback address with the given subject and body,
     * shown through a chooser.
     */
    private void sendFeedbackEmail(String subject, String content) {

        Intent email = new Intent(Intent.ACTION_SENDTO);
        email.setData(Uri.parse("mailto:" + PrefUtil.getFeedbackEmail()));
        email.putExtra(Intent.EXTRA_SUBJECT, subject);
        email.putExtra(Intent.EXTRA_TEXT, content);
        startActivity(Intent.createChooser(email,
                getString(R.string.action_feedback_title)));

    }

    /**
     * Reads the serialized MediaDatabase from the "date" extra and passes c.a one event name for
     * each feature of the export: single video, theme, filters, transitions, music, voice,
     * subtitles, photo-only, font type, duration bucket and path-length buckets.
     */
    private void logExportEvents() {
        // log some information
        MediaDatabase database = (MediaDatabase) getIntent()
                .getSerializableExtra("date");
        // A missing extra stops all detailed events; the success events from onExportComplete were
        // already sent.
        if (database == null)
            return;
        Boolean subtitleUsed = false;
        Boolean voiceUsed = false;
        Boolean photoOnly = true;
        String fontType = "0";

        // single video output
        if (database.getClipArray().size() == 1
                && database.getCurrentClip().mediaType == VideoEditData.VIDEO_TYPE) {
            // Only an export of exactly one clip whose current clip is a video.
            c.a(hostContext,
                    "OUTPUT_ONE_VIDEO_EDIT");
        }

        // When the theme's value at index 1 is non-zero its name string (index 4) is used as the
        // event; otherwise the event is "OUTPUT_3DTHEME_" plus the id.
        if (database.getFxThemeU3DEntity() != null) {
            int fxThemeId = database.getFxThemeU3DEntity().fxThemeId;
            if (FxManager.getThemeValueInt(fxThemeId, 1)
                    .intValue() != 0)
                c.a(hostContext, FxManager
                        .getThemeValueString(fxThemeId, 4));
            else
                c.a(hostContext, "OUTPUT_3DTHEME_" + fxThemeId);

        }

        // FX for every clip
        if (database.getClipArray() != null
                && database.getClipArray().size() > 0) {
            ArrayList<MediaClip> clips = database.getClipArray();
            Boolean hasFilter = false;
            Boolean hasTrans = false;
            // Each clip can add one filter event and one transition event, so repeats across clips
            // give repeated events.
            for (int i = 0; i < clips.size(); i++) {
                MediaClip clip = clips.get(i);
                int filter = FxManager.getFxValueInt(clip.fxFilterEntity.filterId, 0);
                // Only filter values strictly between 0 and 32 count as a used filter.
                if (filter < 32 && filter > 0) {
                    c.a(hostContext, FxManager.getFxValueString(clip.fxFilterEntity.filterId,
                            4));
                    hasFilter = true;
                }
                int transId = FxManager.getFxIndex(clip.fxTransEntityNew.transId);
                // Indexes from 1 up to the last name in EditAc.transitionTypeNames count; 0 and
                // out-of-range indexes do not.
                if (transId < EditAc.transitionTypeNames.length && transId > 0) {
                    c.a(hostContext,
                            EditAc.transitionTypeNames[transId]);
                    hasTrans = true;
                }
            }
            // When no clip had a counted filter or transition, the entry for type 0 and
            // transitionTypeNames[0] is reported instead, so each export yields at least one of
            // each.
            if (!hasFilter) {
                c.a(
                        hostContext,
                        FxManager.getFxValueString(
                                FxManager.getFxTypeId(0),
                                4));
            }
            if (!hasTrans) {
                c.a(hostContext,
                        EditAc.transitionTypeNames[0]);
            }

        }

        // music
        ArrayList<SoundEntity> soundList = database.getSoundList();
        // Only the first sound is bucketed by path length; ShareActivity.hasMusic is set either
        // way for later screens.
        if (soundList != null && soundList.size() > 0) {
            c.a(hostContext, "OUTPUT_MUSIC_USED");
            logMediaEvent(soundList.get(0).local_path, "Music");
            ShareActivity.hasMusic = true;
        } else {
            ShareActivity.hasMusic = false;
        }

        // check other
        for (MediaClip clip : database.getClipArray()) {
            // check voice
            if (!voiceUsed && clip.getVoiceList() != null
                    && clip.getVoiceList().size() > 0) {
                // Voice is counted as used if any clip has a non-empty voice list.
                voiceUsed = true;
            }
            // check subtitle
            if (!subtitleUsed && fontType.equals("0")
                    && clip.getTextList() != null
                    && clip.getTextList().size() > 0) {
                TextEntity text = (TextEntity) clip.getTextList().get(0);
                // Appending "1" means fontType can never stay "0" once a subtitle is found; e.g. a
                // font_type of 3 gives "31".
                fontType = text.font_type + "1";
                subtitleUsed = true;
            }
            // check all photos
            if (photoOnly && clip.mediaType != VideoEditData.IMAGE_TYPE) {
                // One non-image clip clears photoOnly; with no clips it stays true.
                photoOnly = false;
            }
            // Once every flag has reached its final state, the remaining clips cannot change the
            // outcome.
            if (subtitleUsed && voiceUsed && !photoOnly
                    && !fontType.equals("0")) {
                break;
            }
        }

        // voice
        if (voiceUsed) {
            c.a(hostContext, "OUTPUT_VOICE_USED");
        }
        // subtitle
        if (subtitleUsed) {
            c.a(hostContext, "OUTPUT_SUBTITLE_USED");
        }
        // all photos
        if (photoOnly) {
            c.a(hostContext,
                    "OUTPUT_PHOTO_MOVIE_ONLY");
        }
        // Always sent; "OUTPUT_FONT_TYPE_0" means no clip had subtitles.
        c.a(hostContext,
                "OUTPUT_FONT_TYPE_" + fontType);

        // total duration
        int duration = database.getTotalDuration();
        // Buckets the total: e.g. 45000 is above 30000 and at most 60000, giving
        // "OUTPUT_DURATION_30S_60S"; anything above 300000 falls to the last bucket.
        if (duration <= 10000) {
            c.a(hostContext,
                    "OUTPUT_DURATION_UNDER_10S");
        } else if (duration > 10000 && duration <= 30000) {
            c.a(hostContext,
                    "OUTPUT_DURATION_10S_30S");
        } else if (duration > 30000 && duration <= 60000) {
            c.a(hostContext,
                    "OUTPUT_DURATION_30S_60S");
        } else if (duration > 60000 && duration <= 300000) {
            c.a(hostContext,
                    "OUTPUT_DURATION_60S_5MIN");
        } else {
            c.a(hostContext,
                    "OUTPUT_DURATION_5MIN_BEYOND");
        }

        // stats for media
        for (MediaClip clip : database.getClipArray()) {
            // mediaType 0 is reported as "Video" and every other type as "Image".
            if (clip.mediaType == 0) {
                logMediaEvent(clip.path, "Video");
            } else {
                logMediaEvent(clip.path, "Image");
            }
        }

    }

    /**
     * Buckets a path's length (a null path counts as 0), prefixes the media type and upper-cases
     * it; e.g. a 120-character "Music" path gives "MUSIC_BETWEEN_100_200".
     */
    private void logMediaEvent(String path, String type) {
        // mark 50,100,200,256,bigger
        int length = path == null ? 0 : path.length();
        // The initial value is always overwritten by the chain below.
        String category = "Below_50";
        if (length < 50) {
            category = "Below_50";
        } else if (length >= 50 && length < 100) {
            category = "Between_50_100";
        } else if (length >= 100 && length < 200) {
            category = "Between_100_200";
        } else if (length >= 200 && length < 256) {
            category = "Between_200_256";
        } else {
            category = "Beyond_256";
        }
        // Video and image share one prefix; any other type leaves the bucket unprefixed.
        if (type.equalsIgnoreCase("Video")
                || type.equalsIgnoreCase("Image")) {
            category = "VideoImage_" + category;
        } else if (type.equalsIgnoreCase("Music")) {
            category = "Music_" + category;
        }
        // Upper-casing makes mixed-case type strings map to the same event name.
        category = category.toUpperCase();
        c.a(hostContext, category);
    }


    /**
     * Static reference to the most recently created instance, assigned in onCreate.
     */
    public static MyStudioActivity instance = null;

}
