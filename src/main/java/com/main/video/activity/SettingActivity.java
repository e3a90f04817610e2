/*
 * Settings screen that looks up its views once in initViews, sets their visibility from edition,
 * locale and config flags, and attaches a listener to each row it shows. Tapping one of the option
 * rows records the row's code in the static selectedSetting. showSettingOptionsDialog then reads
 * that field to build a single-choice list. The list's listener switches on the same field to
 * store the picked item through PrefUtil, LanguageHelper or FxConfig and refresh the row subtitle.
 * Other rows open share, mail, store and browser intents or dialogs. Picking a language sends a
 * broadcast, and the receiver registered in onResume finishes this screen when it arrives.
 */
package com.main.video.activity;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.kk.SwitchButton;
import com.main.video.App;
import com.main.video.AdAvailabilityUtil;
import com.main.video.adapter.ChangelogAdapter;
import com.main.video.ads.AdTrafficControl;
import com.main.video.tool.LanguageHelper;
import com.main.video.tool.LogUtil;
import com.main.video.tool.PrefUtil;
import com.main.video.tool.ToastHelper;
import com.main.video.tool.WidthAdjustDialog;
import com.main.video.util.DeviceUtil;
import com.main.video.effect.FileManager;
import com.main.video.util.DialogUtil;
import com.main.video.util.FileUtil;
import com.videoshow.editor.videoslide.R;
import com.vv.logs.LogPathProvider;
import hl.productor.fxlib.FxConfig;

import java.util.ArrayList;
import java.util.Locale;

import org.dradelor.videoeditor.database.ConfigServer;

/**
 * Implements View.OnClickListener itself so that all the follow buttons share the onClick at the
 * bottom, which switches on the clicked view's id.
 */
public class SettingActivity extends BaseActivity implements View.OnClickListener {
    private RelativeLayout backLayout;
    private LinearLayout pathLayout;
    private LinearLayout languageLayout;
    private LinearLayout rateLayout;
    private RelativeLayout updateLayout;
    private ImageView needUpdateImage;
    private LinearLayout evaluateLayout;
    private LinearLayout aboutLayout;
    private LinearLayout squareModeLayout;
    private LinearLayout watermarkLayout;
    private LinearLayout videoBackgroundLayout;
    private LinearLayout termsPrivacyLayout;
    /**
     * Shows the label of the stored export quality; it is set in initViews and again in the
     * options dialog listener after a quality is picked.
     */
    private TextView qualitySubtitle;
    /**
     * Shows the label of the stored output path index from set_path_list, both at start and after
     * a path is picked in the options dialog.
     */
    private TextView exportSubtitle;
    private Context context;
    private TextView titleText;
    private LinearLayout helpLayout;
    private SwitchButton pushSwitch;
    private LinearLayout editorLayout;
    private LinearLayout exportModeLayout;
    private LinearLayout shuffleLayout;
    TextView placeholderText = null;

    private LinearLayout buyProLayout;
    private LinearLayout editGuideLayout;
    private TextView proText;
    private LinearLayout sendAppLayout;
    private LinearLayout wipeoffWatermarkLayout;
    private LinearLayout groupBuyLayout;
    private Button colorEggButton;

    // Follow buttons
    private Button facebookButton;
    private Button twitterButton;
    private Button instagramButton;
    private Button youtubeButton;
    private Button qqButton;
    private Button wechatButton;
    private Button sinaButton;
    private Button youkuButton;
    private LinearLayout guideLayout;
    private LinearLayout feedbackLayout;
    private LinearLayout tipsLayout;
    private LinearLayout changelogLayout;
    private RelativeLayout pushSwitchHolder;

    // 记录点彩蛋的时间
    private long lastColorEggTime = 0;

    /**
     * Code of the row whose options dialog is open. It is written by the shared row listener
     * before showSettingOptionsDialog runs and read again inside the dialog listener when an item
     * is checked. Being static, it is shared by every instance of this screen.
     */
    private static int selectedSetting = 1;
    /**
     * Codes stored in selectedSetting, one per option row. They are final ints with literal
     * values, so they are constant expressions and can serve as case labels in the switch
     * statements of showSettingOptionsDialog.
     */
    public final int editorCode = 1;
    public final int pathCode = 2;
    public final int languageCode = 3;
    public final int pushCode = 4;
    public final int squareCode = 5;
    public final int watermarkCode = 6;
    public final int backgroundCode = 7;
    public final int exportCode = 8;

    /**
     * Export quality indices stored through PrefUtil. They also index the label arrays built from
     * the export_mode_* strings, so the order manual, fast, hd, 1080p must match those arrays.
     */
    final int qualityManual = 0;
    final int qualityFast = 1;
    final int qualityHd = 2;
    final int quality1080p = 3;
    /**
     * Channel value read from manifest meta-data in onCreate; the end of initViews compares it
     * with "CHUANYIN" to hide the purchase and watermark-removal rows.
     */
    String umengChannel;

    /**
     * Created in onCreate on the thread running the activity, and passed to AdTrafficControl by
     * the buttons of the shuffle test dialog.
     */
    private Handler handler;

    /**
     * Sets the layout before initViews, because every findViewById there needs it, and assigns
     * handler and context first, because listeners created in initViews capture them. The channel
     * meta-data is also read before initViews, since its last step compares umengChannel.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.setting_activity);
        handler = new Handler();
        context = this;
        try {
            // GET_META_DATA is needed for the returned ApplicationInfo to carry metaData; without
            // that flag the field would be null.
            ApplicationInfo appInfo = this.getPackageManager()
                    .getApplicationInfo(getPackageName(),
                            PackageManager.GET_META_DATA);
            umengChannel = appInfo.metaData.getString("UMENG_CHANNEL");
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        initViews();
    }

    /**
     * Registers languageReceiver for the "SETTING_LANGUAGE_BROADER" action each time the screen
     * resumes; any exception thrown by registration is printed and otherwise ignored.
     */
    @Override
    public void onResume() {
        super.onResume();
        com.umeng.a.c.b(this);
        try {
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction("SETTING_LANGUAGE_BROADER");
            registerReceiver(languageReceiver, intentFilter);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        com.umeng.a.c.a(this);
    }

    /**
     * Edition code set in initViews: 1 for the main edition, 2 for lite, 3 for custom, 0
     * otherwise. showProDialog builds dialog text only for 1 and 2.
     */
    int payState = 0;
    final String tag = "SettingActivity";
    boolean flagEnabled = false;

    /**
     * Looks up every view, decides row visibility and attaches all listeners. It is called once
     * from onCreate after setContentView. Several listeners capture the final local language
     * computed here, so they use the locale as it was when the screen was created.
     */
    public void initViews() {
        // When the stored app-running flag equals the string "false", MainActivity is started
        // before this screen finishes; any other value only finishes. onKeyDown applies the same
        // rule to the hardware back key.
        OnClickListener backlistener = new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (PrefUtil.getAppRunning(context).equals("false")) {
                    Intent intent = new Intent();
                    intent.setClass(context, MainActivity.class);
                    startActivity(intent);
                }
                SettingActivity.this.finish();
            }
        };
        backLayout = (RelativeLayout) findViewById(R.id.rl_back);
        backLayout.setOnClickListener(backlistener);

        // The shared title bar shows its back arrow and hides its next button on this screen.
        findViewById(R.id.iv_back_arrow).setVisibility(View.VISIBLE);
        findViewById(R.id.rl_next).setVisibility(View.GONE);

        titleText = (TextView) findViewById(R.id.tv_title);
        titleText.setText(getResources().getText(R.string.setting));

        colorEggButton = (Button) findViewById(R.id.btn_color_egg);
        colorEggButton.setVisibility(View.VISIBLE);
        colorEggButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Two-tap gesture: the first tap only stores its time, and a tap no more than 2000
                // ms later builds and shows the device info message. A slower tap restarts the
                // window. For example, taps at 1000 and 2500 differ by 1500, so the info shows;
                // taps at 1000 and 3500 differ by 2500, so 3500 becomes the new start. The time is
                // not reset after showing, so further taps within 2000 ms of that start show it
                // again.
                if (lastColorEggTime > 0
                        && ((System.currentTimeMillis() - lastColorEggTime) <= 2000L)) {
                    try {
                        String infoMessage = "umeng:" + FileUtil.getMetaDataValue(context, "UMENG_CHANNEL", "GOOGLEPLAY");
                        infoMessage += "\nphoneModel:" + DeviceUtil.getModel();
                        infoMessage += "\nProduct:" + DeviceUtil.getProduct();
                        infoMessage += "\nAndroidId:" + DeviceUtil.getAndroidId(context);
                        infoMessage += "\nAndroidOS:" + DeviceUtil.getAndroidVersionName() + "("
                                + DeviceUtil.getSdkVersion() + ")";
                        // Screen sides are filled in lazily: if either reads zero, initScreenSize
                        // runs before both are put into the text as short side * long side.
                        if (DeviceUtil.getScreenLongSide(context) == 0
                                || DeviceUtil.getScreenShortSide(context) == 0) {
                            DeviceUtil.initScreenSize(context);
                        }

                        infoMessage += "\nwidthHeight="
                                + DeviceUtil.getScreenShortSide(context)
                                + "*"
                                + DeviceUtil.getScreenLongSide(context);
                        infoMessage += "\ncurCpuName:"
                                + DeviceUtil.getCpuName()
                                + "\ncoreNum:"
                                + DeviceUtil.getCpuCoreCount();
                        infoMessage += "\ncommand=" + DeviceUtil.getCpuAbi()
                                + "\nmaxCpu:" + DeviceUtil.getMaxCpuFreq()
                                + "\nminCpu:" + DeviceUtil.getMinCpuFreq()
                                + "\ncurCpu:" + DeviceUtil.getCurrentCpuFreq();
                        infoMessage += LogPathProvider.getLogInfo(context);
                        infoMessage += "\nphoneNet="+DeviceUtil.getNetworkInfo(context)+"\n";
                        // Any exception while collecting the values is caught without output, so
                        // the tap then shows nothing.
                        ToastHelper.showToast(infoMessage, -1, 10000);
                    } catch (Exception e) {
                    }
                } else {
                    lastColorEggTime = System.currentTimeMillis();
                }
            }
        });

        groupBuyLayout = (LinearLayout) findViewById(R.id.ln_setting_group_buy);
        buyProLayout = (LinearLayout) findViewById(R.id.ln_setting_buyprobeta);
        proText = (TextView) findViewById(R.id.tex_setting_probeta);
        wipeoffWatermarkLayout = (LinearLayout) findViewById(R.id.ln_wipeoff_watermark);
        watermarkLayout = (LinearLayout) findViewById(R.id.ln_setting_watermark);
        videoBackgroundLayout = (LinearLayout) findViewById(R.id.ln_setting_video_background);
        // App locale string, compared with "zh-CN" here, when choosing the update URL, and in the
        // rating listener. It is final so the anonymous listeners can capture it.
        final String language = DeviceUtil.getAppLocale();
        // Only the main edition can show the purchase rows, and only when the app locale is not
        // "zh-CN". Lite and custom editions, and any other build, hide them. payState is set here
        // so the buy row's listener can pass it to showProDialog.
        if (App.isMainEdition()) {
            payState = 1;
            proText.setText(R.string.setting_pay);
            if (language.equals("zh-CN")) {
                setBuyLayoutVisible(false);
            }else{
                setBuyLayoutVisible(true);
            }

        } else if (App.isLiteEdition()) {
            payState = 2;
            proText.setText(R.string.setting_updateto_normal_version);
            setBuyLayoutVisible(false);
        } else if (App.isCustomEdition()) {
            payState = 3;
            setBuyLayoutVisible(false);
        } else {
            setBuyLayoutVisible(false);
        }

        // The watermark-removal and shuffle test rows start hidden; the shuffle row still gets a
        // listener further down, which only matters if the row is made visible.
        wipeoffWatermarkLayout.setVisibility(View.GONE);
        shuffleLayout = (LinearLayout) findViewById(R.id.ln_setting_shuffle);
        shuffleLayout.setVisibility(View.GONE);

        editGuideLayout = (LinearLayout) findViewById(R.id.ln_setting_edit_guide);
        editorLayout = (LinearLayout) findViewById(R.id.ln_setting_editor);
        exportModeLayout = (LinearLayout) findViewById(R.id.ln_setting_export_mode);
        // The export mode row is hidden only when both FxConfig.showExportMode is false and the
        // device reports export mode as unavailable; either one being true keeps it.
        if (!FxConfig.showExportMode && !FxConfig.isExportModeAvailable(this)) {
              exportModeLayout.setVisibility(View.GONE);
        }

        qualitySubtitle = (TextView) findViewById(R.id.tv_setting_quality_subtitle);
        exportSubtitle = (TextView) findViewById(R.id.tv_setting_export_subtitle);
        final String[] qualityLabels = new String[] {
                getString(R.string.export_mode_manual),
                getString(R.string.export_mode_fast),
                getString(R.string.export_mode_hd),
                getString(R.string.export_mode_1080p) };
        // The stored quality is used directly as an array index, so it has to lie in 0 to 3; with
        // nothing stored, qualityManual (0) selects the manual label.
        qualitySubtitle.setText(qualityLabels[PrefUtil.getExportQuality(context, qualityManual)]);

        pathLayout = (LinearLayout) findViewById(R.id.ln_setting_path);
        final String[] pathLabels = getResources().getStringArray(R.array.set_path_list);
        // The stored output path index likewise indexes set_path_list directly, with 0 as the
        // default when nothing is stored.
        exportSubtitle.setText(pathLabels[PrefUtil.getOutputPathIndex(context, 0)]);

        languageLayout = (LinearLayout) findViewById(R.id.ln_setting_language);
        rateLayout = (LinearLayout) findViewById(R.id.ln_setting_rate);
        updateLayout = (RelativeLayout) findViewById(R.id.ln_setting_update);
        needUpdateImage = (ImageView) findViewById(R.id.iv_need_update_setting);
        evaluateLayout = (LinearLayout) findViewById(R.id.ln_setting_evaluate);
        aboutLayout = (LinearLayout) findViewById(R.id.ln_setting_about);

        squareModeLayout = (LinearLayout) findViewById(R.id.ln_square_mode);
        pushSwitchHolder = (RelativeLayout) findViewById(R.id.ln_setting_push_z);

        // Only in debuggable builds: a long press on this text flips ConfigServer.isConnRelUrl and
        // toasts the new state. Returning false leaves the long press unconsumed.
        if (Tools.isDebuggable(App.getInstance())) {
            TextView tv = (TextView) findViewById(R.id.setting_open_conn_rel_url);

            tv.setOnLongClickListener(new OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    ConfigServer.isConnRelUrl = !ConfigServer.isConnRelUrl;
                    String msg = (ConfigServer.isConnRelUrl == true ?
                            "Release URL Open!" : "Release URL Close!");
                    ToastHelper.showToast(msg);
                    return false;
                }
            });
        }

        // Only in debuggable builds: a long press on the about text flips the ad block flag kept
        // by AdAvailabilityUtil and toasts which ad mode is now active.
        if (Tools.isDebuggable(App.getInstance())) {
            TextView aboutText = (TextView)findViewById(R.id.text_about);
            aboutText.setOnLongClickListener(new OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    if (AdAvailabilityUtil.isFacebookAdBlocked(context)) {
                        AdAvailabilityUtil.setFacebookAdBlocked(context, Boolean.valueOf(false));
                        ToastHelper.showToast("展示facebook广告，获取不到时再展示solo广告");
                    } else {
                        AdAvailabilityUtil.setFacebookAdBlocked(context, Boolean.valueOf(true));
                        ToastHelper.showToast("屏蔽facebook广告，只展示solo广告");
                    }
                    return false;
                }
            });
        }
        pushSwitch = (SwitchButton) findViewById(R.id.bt_setting_push_switch);

        facebookButton = (Button) findViewById(R.id.setting_follow_facebook);
        twitterButton = (Button) findViewById(R.id.setting_follow_twitter);
        instagramButton = (Button) findViewById(R.id.setting_follow_instagram);
        youtubeButton = (Button) findViewById(R.id.setting_follow_youtube);
        qqButton = (Button) findViewById(R.id.setting_follow_qq);
        wechatButton = (Button) findViewById(R.id.setting_follow_wechat);
        sinaButton = (Button) findViewById(R.id.setting_follow_sina);
        youkuButton = (Button) findViewById(R.id.setting_follow_youku);

        // The follow buttons are split by locale string. "zh-CN" shows qqButton, wechatButton,
        // sinaButton and youkuButton and hides the first three, while any other value does the
        // opposite. youtubeButton's visibility is set near the end of initViews.
        String type =  DeviceUtil.getLocaleString(this);
        if ("zh-CN".equals(type)) {
            facebookButton.setVisibility(View.GONE);
            twitterButton.setVisibility(View.GONE);
            instagramButton.setVisibility(View.GONE);

            qqButton.setVisibility(View.VISIBLE);
            wechatButton.setVisibility(View.VISIBLE);
            sinaButton.setVisibility(View.VISIBLE);
            youkuButton.setVisibility(View.VISIBLE);
        }else{
            facebookButton.setVisibility(View.VISIBLE);
            twitterButton.setVisibility(View.VISIBLE);
            instagramButton.setVisibility(View.VISIBLE);

            qqButton.setVisibility(View.GONE);
            wechatButton.setVisibility(View.GONE);
            sinaButton.setVisibility(View.GONE);
            youkuButton.setVisibility(View.GONE);
        }

        guideLayout = (LinearLayout)findViewById(R.id.ln_setting_guide);
        feedbackLayout = (LinearLayout)findViewById(R.id.ln_setting_feekback);
        tipsLayout = (LinearLayout)findViewById(R.id.ln_setting_tips);
        helpLayout = (LinearLayout)findViewById(R.id.ln_setting_help);
        termsPrivacyLayout = (LinearLayout)findViewById(R.id.ln_setting_terms_privacy);
        changelogLayout = (LinearLayout)findViewById(R.id.ln_setting_changelog);

        sendAppLayout = (LinearLayout)findViewById(R.id.ln_setting_sendapp);
        View vSplitLine = sendAppLayout.findViewById(R.id.split_line);
        // INVISIBLE hides the send-app row's divider while keeping the space it takes in the
        // layout.
        vSplitLine.setVisibility(View.INVISIBLE);


        buyProLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // payState is read when the row is clicked, so it reflects the edition chosen in
                // initViews.
                showProDialog(payState);
            }
        });

        editGuideLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                ActivityLauncher.startActivity(context, GuideEdit.class);
            }
        });

        sendAppLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                String language = DeviceUtil.getAppLocale();
                if (language.equals("zh-CN")) {
                }
                // Shares the invite_friend_prefix string as plain text through a chooser titled
                // with setting_recommend_to_friend.
                Intent sendIntent = new Intent(Intent.ACTION_SEND);
                sendIntent.setType("text/plain");
                String sendto = "";
                sendto += getString(R.string.invite_friend_prefix);
                sendIntent.putExtra(Intent.EXTRA_TEXT, sendto);
                startActivity(Intent.createChooser(sendIntent,
                        getString(R.string.setting_recommend_to_friend)));
            }
        });

        feedbackLayout.setVisibility(View.GONE);

        // Shared listener for the option rows. It maps the tapped row's id to its code in
        // selectedSetting and then opens the options dialog, which reads that field. For the push
        // row id the method returns right after recording the code, so no dialog opens.
        OnClickListener clickListener = new OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                case R.id.ln_setting_editor:
                    selectedSetting = editorCode;
                    break;
                case R.id.ln_setting_path:
                    selectedSetting = pathCode;
                    break;
                case R.id.ln_setting_language:
                    selectedSetting = languageCode;
                    break;
                case R.id.ln_setting_push_z:
                    selectedSetting = pushCode;
                    return;
                case R.id.ln_square_mode:
                    selectedSetting = squareCode;
                    break;
                case R.id.ln_setting_watermark:
                    selectedSetting = watermarkCode;
                    break;
                case R.id.ln_setting_video_background:
                    selectedSetting = backgroundCode;
                    break;
                case R.id.ln_setting_export_mode:
                    selectedSetting = exportCode;
                    break;
                }

                showSettingOptionsDialog();
            }
        };

        shuffleLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                showShuffleTestDialog();
            }
        });

        // Only these six rows get the shared listener here; the language row gets it below, and
        // only when language switching is enabled.
        editorLayout.setOnClickListener(clickListener);
        exportModeLayout.setOnClickListener(clickListener);
        watermarkLayout.setOnClickListener(clickListener);
        videoBackgroundLayout.setOnClickListener(clickListener);
        pathLayout.setOnClickListener(clickListener);
        squareModeLayout.setOnClickListener(clickListener);
        // 消息通知
        pushSwitch.setChecked(PrefUtil.isPushEnabled(this));
        pushSwitch.setOnCheckedChangeListener(new OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView,
                                         boolean isChecked) {
                PrefUtil.setPushEnabled(context, isChecked);
            }
        });

        // With language switching disabled, the language row is hidden instead of getting the
        // listener.
        if (LanguageHelper.isLanguageSwitchEnabled()) {
            languageLayout.setOnClickListener(clickListener);
        } else {
            languageLayout.setVisibility(View.GONE);
        }
        rateLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The chooser shares a subject, text and title taken from the
                // settingg_share_friend_* strings.
                com.umeng.a.c.a(context, "TELL_A_FRIEND");
                Intent shareintent = new Intent(
                        android.content.Intent.ACTION_SEND);
                shareintent.setType("text/*");
                shareintent.putExtra(android.content.Intent.EXTRA_SUBJECT, context.getResources().getString(R.string.settingg_share_friend_title));
                shareintent.putExtra(android.content.Intent.EXTRA_TEXT, context.getResources().getString(R.string.settingg_share_friend_text));
                shareintent.putExtra(Intent.EXTRA_TITLE, context.getResources().getString(R.string.settingg_share_friend_title));
                context.startActivity(Intent.createChooser(shareintent, "Share Text"));
             }
        });

        // The update_info preferences can hold a download URL and a need_update flag. The default
        // URL is chosen by locale (the server download path for "zh-CN", the store URL otherwise),
        // and a stored app_down_url takes its place. A true need_update shows needUpdateImage;
        // false or absent leaves it as the layout set it.
        SharedPreferences sharedPreferences = context
                .getSharedPreferences("update_info", Context.MODE_PRIVATE);
        String default_url = null;
        String update_url = null;
        if (language.equals("zh-CN")) {
            default_url = ConfigServer.SERVER_URL + "/download/X-VideoEditor_latest.apk";
            update_url = sharedPreferences.getString("app_down_url", default_url);
        } else {
            default_url = App.storeUrl;
            update_url = sharedPreferences.getString("app_down_url", default_url);
        }
        Boolean need_update = sharedPreferences.getBoolean("need_update", false);
        if (need_update) {
            needUpdateImage.setVisibility(View.VISIBLE);
        }

        // Opens a store search for the app's package. With no handler for market URIs, the store
        // page App.storeUrl is opened instead.
        updateLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                String packageName = App.packageName;
                String uri = "market://search?q=pname:" + packageName;
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
                if (intent.resolveActivity(getPackageManager()) == null) {
                    intent.setData(Uri.parse(App.storeUrl));
                }
                startActivity(intent);

            }
        });

        // Opens a confirm dialog with two listeners: the first mails a device report via
        // sendFeedbackEmail, and the second opens the app's store listing. After creation, the
        // texts of the bt_dialog_ok and bt_dialog_cancel buttons in the dialog are replaced.
        evaluateLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                com.umeng.a.c.a(SettingActivity.this, "CLICK_SETTING_EVALUATE");

                Dialog dialog = DialogUtil.showConfirmDialog(SettingActivity.this,
                        getString(R.string.evaluate_title),
                        getString(R.string.rate_please), true,
                        new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                com.umeng.a.c.a(SettingActivity.this, "CLICK_SETTING_EVALUATE_DIALOG_FEEDBACK");

                                sendFeedbackEmail(getString(R.string.email_report_subject),
                                        DeviceUtil
                                                .buildDeviceReport(SettingActivity.this));
                            }
                        },
                        new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                com.umeng.a.c.a(SettingActivity.this, "CLICK_SETTING_EVALUATE_DIALOG_EVALUATE");
                                // Google Play 上给个好评
                                    Intent intent = new Intent();
                                    intent.setAction(Intent.ACTION_VIEW);
                                    // google market
                                    String url = App.storeUrl;
                                    // Choosing the target: for "zh-CN" a market details URI with
                                    // the package name. Otherwise, when the Play Store is
                                    // installed, storeUrl is sent explicitly to its
                                    // AssetBrowserActivity; without it, again the market details
                                    // URI. If resolveActivity finds nothing for the intent as
                                    // built, its data is replaced with storeUrl.
                                    if (language.equals("zh-CN")) {
                                        String msg = "market://details?id="
                                                + App.getInstance().getApplicationContext().getPackageName();
                                        intent.setData(Uri.parse(msg));
                                    } else {
                                        if (App.isGooglePlayInstalled()) {
                                            ComponentName cn = new ComponentName(
                                                    "com.android.vending",
                                                    "com.android.vending.AssetBrowserActivity");
                                            intent.setClassName(cn.getPackageName(),
                                                    cn.getClassName());
                                            intent.setData(Uri.parse(url));
                                        } else {
                                            String msg = "market://details?id="
                                                    + App.getInstance().getApplicationContext().getPackageName();
                                            intent.setData(Uri.parse(msg));
                                        }
                                    }
                                    if (intent.resolveActivity(getPackageManager()) == null) {
                                        intent.setData(Uri.parse(url));
                                    }
                                    startActivity(intent);
                            }
                        });
                ((Button) dialog.findViewById(R.id.bt_dialog_ok))
                        .setText(R.string.dialog_evaluate_feedback);
                ((Button) dialog.findViewById(R.id.bt_dialog_cancel))
                        .setText(R.string.dialog_evaluate_ok);
            }
        });

        aboutLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The about dialog uses the same fade style as the other dialogs on this screen.
                new AboutDialog(context, R.style.fade_dialog_style).show();
            }
        });


        // Every follow button is routed to this activity's onClick, which tells them apart by view
        // id.
        facebookButton.setOnClickListener(this);
        twitterButton.setOnClickListener(this);
        instagramButton.setOnClickListener(this);
        youtubeButton.setOnClickListener(this);
        qqButton.setOnClickListener(this);
        wechatButton.setOnClickListener(this);
        sinaButton.setOnClickListener(this);
        youkuButton.setOnClickListener(this);


        guideLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sets each of the listed guide keys to true, each with its own synchronous
                // commit. It then starts MainActivity with FLAG_ACTIVITY_CLEAR_TOP, so if
                // MainActivity is already in the task, the activities above it, including this
                // one, are closed.
                final SharedPreferences mPref = App.getPreferences();
                mPref.edit().putBoolean("main_menu", true).commit();
                mPref.edit().putBoolean("choose_menu",true).commit();
                mPref.edit().putBoolean("choose_menu_new",true).commit();
                mPref.edit().putBoolean("choose_menu_new_one",true).commit();
                mPref.edit().putBoolean("editop_menu",true).commit();
                mPref.edit().putBoolean("editop_trim",true).commit();
                mPref.edit().putBoolean("editop_text",true).commit();
                mPref.edit().putBoolean("editor_voice",true).commit();
                mPref.edit().putBoolean("editor_voice_set",true).commit();
                mPref.edit().putBoolean("editop_music",true).commit();
                mPref.edit().putBoolean("editop_fx",true).commit();
                mPref.edit().putBoolean("editor_text",true).commit();

                LogUtil.debug("dev", "--------------");
                Intent intent = new Intent();
                intent.setClass(context, MainActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            }
        });
        tipsLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        // The tips row is hidden, and its listener does nothing.
        tipsLayout.setVisibility(View.GONE);

        changelogLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reads the changelog asset for the false variant first; if that text is empty,
                // the name for the true variant is taken and read instead. The text is parsed into
                // a list for ChangelogAdapter, shown in a list dialog with no extra listener, and
                // the dialog's width is adjusted after it is shown.
                String path = Tools.getChangelogFileName(context, false);
                LogUtil.debug(tag, "filePath======" + path);
                String changelog = Tools.readAssetText(context, path);
                if ("".equals(changelog)) {
                    path = Tools.getChangelogFileName(context, true);
                    changelog = Tools.readAssetText(context, path);
                }
                ArrayList infs = Tools.parseAppInfoList(changelog);
                LogUtil.debug(tag, "infs======" + infs.size());
                ChangelogAdapter adapter = new ChangelogAdapter(context, infs);
                // The cast requires DialogUtil.showListDialog to return a WidthAdjustDialog, since
                // adjustWidthSplit is called on it next.
                WidthAdjustDialog dialog = (WidthAdjustDialog) DialogUtil.showListDialog(
                        context, getString(R.string.changelog_setting), adapter, null);
                dialog.adjustWidthSplit(dialog, false);

            }
        });
        // The help row starts SetAdd; the terms row below starts SettingTermsPrivacyActivity.
        helpLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                com.umeng.a.c.a(context, "SETTING_CLICK_FAQ");
                Intent intent = new Intent();
                intent.setClass(context, SetAdd.class);
                startActivity(intent);

            }
        });

        termsPrivacyLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                com.umeng.a.c.a(context, "SETTING_CLICK_TERMS_PRIVACY");
                Intent intent = new Intent();
                intent.setClass(context, SettingTermsPrivacyActivity.class);
                startActivity(intent);
            }
        });

        if (language.equals("zh-CN")) {
            youtubeButton.setVisibility(View.GONE);
        } else {
            youtubeButton.setVisibility(View.GONE);
        }

        // This check runs last, so for the "CHUANYIN" channel it overrides whatever the edition
        // branch above chose for the purchase rows, and it hides the watermark-removal row.
        if(umengChannel.equals("CHUANYIN")) {
            wipeoffWatermarkLayout.setVisibility(View.GONE);
            setBuyLayoutVisible(false);
        }

    }

    /**
     * The group-buy and buy-pro rows always change visibility together; no other combination is
     * set here.
     */
    private void setBuyLayoutVisible(boolean isVisible) {
        if(!isVisible){
            groupBuyLayout.setVisibility(View.GONE);
            buyProLayout.setVisibility(View.GONE);
        }else{
            buyProLayout.setVisibility(View.VISIBLE);
            groupBuyLayout.setVisibility(View.VISIBLE);
        }

    }

    // 广告分支测试浮层
    private void showShuffleTestDialog() {
        @SuppressWarnings("unused")
        final SharedPreferences mPref = App.getPreferences();

        // Inflates dialog_shuffle_test into a WidthAdjustDialog. The first button asks
        // AdTrafficControl to fetch the ad type from the server. Each other button initialises ad
        // data with a fixed type string. All of them pass this screen's handler and then dismiss
        // the dialog.
        LayoutInflater inflateShuffle = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View dialogView = inflateShuffle.inflate(R.layout.dialog_shuffle_test,
                null);
        final Dialog shuffleDialog = new WidthAdjustDialog(context,
                R.style.fade_dialog_style);
        shuffleDialog.setContentView(dialogView);

        // findViewById on the dialog finds these buttons only because setContentView was called on
        // it just before.
        Button byServer = (Button) shuffleDialog
                .findViewById(R.id.bt_dialog_from_server);
        Button byMobvista = (Button) shuffleDialog
                .findViewById(R.id.bt_dialog_mobvista);
        Button byGlispa = (Button) shuffleDialog
                .findViewById(R.id.bt_dialog_glispa);
        Button byIronsource = (Button) shuffleDialog
                .findViewById(R.id.bt_dialog_ironsource);
        Button bySolo = (Button) shuffleDialog
                .findViewById(R.id.bt_dialog_solo);

        // 从服务器获取广告分支
        byServer.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                AdTrafficControl.getInstace().getShuffleAdType(SettingActivity.this,
                        handler);
                shuffleDialog.dismiss();
            }
        });

        // Mobvista
        byMobvista.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                String adType = "MOBVISTA";
                AdTrafficControl.getInstace().initAdData(SettingActivity.this, handler, adType);
                shuffleDialog.dismiss();
            }
        });

        // Glispa
        byGlispa.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                String adType = "GLISPANEWAPI";
                AdTrafficControl.getInstace().initAdData(SettingActivity.this, handler, adType);
                shuffleDialog.dismiss();
            }
        });

        // ironsource
        byIronsource.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                String adType = "MOBILECORE";
                AdTrafficControl.getInstace().initAdData(SettingActivity.this, handler, adType);

                shuffleDialog.dismiss();
            }
        });

        // PingStart
        bySolo.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                String adType = "PINGSTART";
                AdTrafficControl.getInstace().initAdData(SettingActivity.this, handler, adType);

                shuffleDialog.dismiss();
            }
        });

        shuffleDialog.show();
    }

    /**
     * Type 1 builds the purchase text, adding buy_pro_tip_content_new_2 only when
     * FxConfig.support1080p is true. Type 2 builds the upgrade-to-normal text. Any other type
     * leaves title, content and button text empty, and its confirm listener does nothing. The
     * cancel button text is greyed with bt_dialog_cancel_color.
     */
    private void showProDialog(int type) {
        String title = "";
        String content = "";
        String buttonText = "";
        switch (type) {
        case 1:
            com.umeng.a.c.a(this, "SETTING_BUY_PRO_VERSION");
            buttonText = getString(R.string.setting_purchase);
            title = getString(R.string.app_pro_version);
            content = getString(R.string.buy_pro_tip_content_new)
                    + (FxConfig.support1080p ? getString(R.string.buy_pro_tip_content_new_2)
                            : "") + getString(R.string.buy_pro_tip_content_new_water);
            break;
        case 2:
            com.umeng.a.c.a(this, "SETTING_UPDATE_TO_NORMAL_VERSION");
            buttonText = getString(R.string.setting_updateto_normal_version_ok);
            title = getString(R.string.setting_updateto_normal_version_title);
            content = getString(R.string.setting_updateto_normal_version_content);
            break;
        }

        // Copied into a final local so the anonymous confirm listener can capture it.
        final int finalType = type;
        Dialog dialog = DialogUtil.showConfirmDialog(this, title, content, true, new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (finalType == 1) {
                    com.umeng.a.c.a(SettingActivity.this, "SETTING_BUY_PRO_VERSION_OK");
                    openStoreUrl(App.proVersionUrl);
                } else if (finalType == 2) {
                    com.umeng.a.c.a(SettingActivity.this, "SETTING_UPDATE_TO_NORMAL_VERSION_OK");
                    openStoreUrl(App.normalVersionUrl);
                }
            }
        });
        ((Button) dialog.findViewById(R.id.bt_dialog_ok)).setText(buttonText);
        int colorGray = getResources().getColor(R.color.bt_dialog_cancel_color);
        ((Button)dialog.findViewById(R.id.bt_dialog_cancel)).setTextColor(colorGray);
    }

    /**
     * The argument is parsed as the URI to view: proVersionUrl or normalVersionUrl from
     * showProDialog. A null argument does nothing. When the Play Store is installed, the intent
     * targets its AssetBrowserActivity by explicit class name. Any exception from starting the
     * activity is caught and ignored.
     */
    private void openStoreUrl(String packageName){
        if(packageName != null){
            try{
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_VIEW);
                if(App.isGooglePlayInstalled()){
                    ComponentName cn = new ComponentName("com.android.vending", "com.android.vending.AssetBrowserActivity");
                    intent.setClassName(cn.getPackageName(), cn.getClassName());
                }
                intent.setData(Uri.parse(packageName));
                startActivity(intent);
            }catch (Exception e){
            }
        }
    }

    /**
     * Builds the title, item labels and preselected index for the current selectedSetting and
     * shows a single-choice dialog. The listener is created first but runs only when an item is
     * checked. It then reads selectedSetting again, and it expects the checked ids rb_0 to rb_3 in
     * item order.
     */
    private void showSettingOptionsDialog() {
        RadioGroup.OnCheckedChangeListener listener = new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (selectedSetting) {
                case editorCode:
                    switch (checkedId) {
                    case R.id.rb_0:
                        PrefUtil.setExportQuality(context, qualityManual);
                        break;
                    case R.id.rb_1:
                        PrefUtil.setExportQuality(context, qualityFast);
                        break;
                    case R.id.rb_2:
                        PrefUtil.setExportQuality(context, qualityHd);
                        break;
                    case R.id.rb_3:
                        PrefUtil.setExportQuality(context, quality1080p);
                        break;
                    }
                    // The labels are rebuilt and the stored value read back, so the subtitle
                    // reflects what was actually saved.
                    final String[] qualityLabels = new String[] {
                            getString(R.string.export_mode_manual),
                            getString(R.string.export_mode_fast),
                            getString(R.string.export_mode_hd),
                            getString(R.string.export_mode_1080p) };
                    qualitySubtitle.setText(qualityLabels[PrefUtil.getExportQuality(context, qualityManual)]);
                    break;
                case pathCode:
                    switch (checkedId) {
                    case R.id.rb_0:
                        PrefUtil.setOutputPathIndex(context, 0);
                        break;
                    case R.id.rb_1:
                        PrefUtil.setOutputPathIndex(context, 1);
                        break;
                    case R.id.rb_2:
                        PrefUtil.setOutputPathIndex(context, 2);
                        break;
                    }
                    // After saving the index, storage is refreshed, the storage state is saved
                    // with FileManager's current root, and app data is reinitialised before the
                    // subtitle is updated. The refresh runs on App.getInstance() and on the
                    // application context cast to App.
                    App.getInstance().refreshStorage();
                    App app = (App) getApplicationContext();
                    app.refreshStorage();

                    PrefUtil.saveStorageState(context, false, FileManager.getStorageRoot());
                    app.initData(true, true);

                    final String[] pathLabels = getResources().getStringArray(R.array.set_path_list);
                    exportSubtitle.setText(pathLabels[PrefUtil.getOutputPathIndex(context, 0)]);
                    break;
                case languageCode:
                    switch (checkedId) {
                    // Item 0 is the automatic language and item 1 English; choosing English also
                    // logs the device's default locale.
                    case R.id.rb_0:
                        LanguageHelper.setLanguageIndex(context, 0);
                        break;
                    case R.id.rb_1:
                        LanguageHelper.setLanguageIndex(context, 1);
                        logDefaultLanguage();
                        break;
                    }
                    // MainActivity and this screen restart or close on this broadcast, so the new
                    // language is applied.
                    Intent data = new Intent("SETTING_LANGUAGE_BROADER");
                    sendBroadcast(data);
                    break;
                case pushCode:
                    switch (checkedId) {
                    case R.id.rb_0:
                        PrefUtil.setPushEnabled(context, true);
                        com.umeng.a.c.a(context, "SETTING_RECEIVE_NOTIFICATIONS_ON");
                        break;
                    case R.id.rb_1:
                        PrefUtil.setPushEnabled(context, false);
                        com.umeng.a.c.a(context, "SETTING_RECEIVE_NOTIFICATIONS_OFF");
                        break;
                    }
                    break;
                case watermarkCode:
                    switch (checkedId) {
                    // Item 0 stores watermark state 0 and item 1 stores 1, matching the
                    // preselection in the builder below, which uses the stored state directly as
                    // the index.
                    case R.id.rb_0:
                        PrefUtil.setWatermarkState(context, 0);
                        com.umeng.a.c.a(context, "SETTING_WATERMARK_ON");
                        break;
                    case R.id.rb_1:
                        PrefUtil.setWatermarkState(context, 1);
                        com.umeng.a.c.a(context, "SETTING_WATERMARK_OFF");
                        break;
                    }
                    break;
                case backgroundCode:
                    switch (checkedId) {
                    // The stored background value is the item index plus one (1 white, 2 black, 3
                    // blurred). FxConfig's static fields are set in the same step so the choice
                    // takes effect in this process without rereading preferences. Picking the
                    // third item stores 3 and sets blurBackground to true.
                    case R.id.rb_0:
                        PrefUtil.setVideoBackground(context, 1);
                        FxConfig.blurBackground = false;
                        FxConfig.backgroundType = 1;
                        com.umeng.a.c.a(context, "SETTING_VIDEO_BACKGROUND_WHITE");
                        break;
                    case R.id.rb_1:
                        PrefUtil.setVideoBackground(context, 2);
                        FxConfig.blurBackground = false;
                        FxConfig.backgroundType = 2;
                        com.umeng.a.c.a(context, "SETTING_VIDEO_BACKGROUND_BLACK");
                        break;
                    case R.id.rb_2:
                        PrefUtil.setVideoBackground(context, 3);
                        FxConfig.blurBackground = true;
                        FxConfig.backgroundType = 3;
                        com.umeng.a.c.a(context, "SETTING_VIDEO_BACKGROUND_GAUSE");
                        break;
                    }
                    break;
                case squareCode:
                    switch (checkedId) {
                    case R.id.rb_0:
                        // Square mode stores the item index directly: 0 manual, 1 crop, 2 fit,
                        // which getSquareMode later returns as the preselected index.
                        PrefUtil.setSquareMode(context, 0);
                        com.umeng.a.c.a(context, "SETTING_SQUARE_MODE_MANUALLY");
                        break;
                    case R.id.rb_1:
                        PrefUtil.setSquareMode(context, 1);
                        com.umeng.a.c.a(context, "SETTING_SQUARE_MODE_ON");
                        break;
                    case R.id.rb_2:
                        PrefUtil.setSquareMode(context, 2);
                        com.umeng.a.c.a(context, "SETTING_SQUARE_MODE_OFF");
                        break;
                    }
                    break;

                case exportCode:
                    switch (checkedId) {
                        case R.id.rb_0:
                            // Export mode also stores the item index directly, although the
                            // builder offers only two items, background and foreground.
                            PrefUtil.setExportMode(context, 0);
                            break;
                        case R.id.rb_1:
                            PrefUtil.setExportMode(context, 1);
                            break;
                        case R.id.rb_2:
                            PrefUtil.setExportMode(context, 2);
                            break;
                    }
                    break;
                }
            }
        };

        String title = "";
        String[] items = new String[] {};
        int selected = 0;
        switch (selectedSetting) {
        case editorCode:
            selected = PrefUtil.getExportQuality(this, qualityManual);
            title = getString(R.string.set_quality_info1);
            // The 1080p item is offered only when FxConfig.support1080p, App.isHdExportSupported()
            // and a shorter screen side of at least 1080 all hold. For a 720 x 1280 screen, min
            // gives 720, which is below 1080, so only three items are listed.
            if(!FxConfig.support1080p || !App.isHdExportSupported() || Math.min(App.screenWidth, App.screenHeight) < 1080){
                items = new String[] {
                        getString(R.string.export_mode_manual),
                        getString(R.string.export_mode_fast),
                        getString(R.string.export_mode_hd) };
            }else{
                items = new String[]{
                        getString(R.string.export_mode_manual),
                        getString(R.string.export_mode_fast),
                        getString(R.string.export_mode_hd),
                        getString(R.string.export_mode_1080p)};
            }
            break;
        case pathCode:
            selected = PrefUtil.getOutputPathIndex(context, 0);
            title = getString(R.string.export_output_set);
            items = getResources().getStringArray(R.array.set_path_list);
            // Without multiple storage, only the first path label is offered and the preselection
            // is forced to 0, whatever index is stored.
            int pathCount = App.hasMultipleStorage ? items.length : 1;
            if (pathCount == 1) {
                items = new String[] { items[0] };
                selected = 0;
            }
            break;
        case languageCode:
            selected = LanguageHelper.getLanguageIndex(this);
            title = getString(R.string.setting_language);
            items = new String[] {
                    getString(R.string.setting_language_auto),
                    getString(R.string.setting_language_english) };
            break;
        case pushCode:
            selected = 0;
            title = "";
            items = new String[] {};
            break;
        case watermarkCode:
            selected = PrefUtil.getWatermarkState(this);
            title = getString(R.string.set_watermark);
            items = new String[] {
                    getString(R.string.setting_watermark_open),
                    getString(R.string.setting_watermark_close) };
            break;
        case backgroundCode:
            // The stored value is one higher than the item index, so 1 is subtracted. With nothing
            // stored, the default 3 preselects index 2, the blurred background.
            selected = PrefUtil.getVideoBackground(this, 3) - 1;
            title = getString(R.string.set_video_background);
            items = new String[] {
                    getString(R.string.setting_video_background_white),
                    getString(R.string.setting_video_background_black),
                    getString(R.string.setting_video_background_gause) };
            break;
        case squareCode:
            selected = PrefUtil.getSquareMode(this);
            title = getString(R.string.setting_edit_mode);
            items = new String[] {
                    getString(R.string.setting_edit_mode_manually),
                    getString(R.string.setting_edit_mode_crop),
                    getString(R.string.setting_edit_mode_fit), };
            break;
        case exportCode:
            selected = PrefUtil.getExportMode(context, 0);
            title = getString(R.string.set_export_mode);
            items = new String[]{
                    getString(R.string.export_mode_background),
                    getString(R.string.export_mode_foreground)};
            break;
        }
        DialogUtil.showSingleChoiceDialog(this, title, items, selected, listener);
    }

    /**
     * Joins the default locale's language and country with an underscore; "en" and "US" give
     * "en_US". The result is passed along with the event name.
     */
    private void logDefaultLanguage() {
        String country = Locale.getDefault().getCountry();
        String language = Locale.getDefault().getLanguage();
        com.umeng.a.c.a(context, "SETTING_LANGUAGE_DEFAULT", language
                + "_" + country);
    }

    /**
     * Finishes this screen on every broadcast it receives. It is registered only for the language
     * action, which showSettingOptionsDialog sends after a language is picked.
     */
    private BroadcastReceiver languageReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            finish();
        }
    };

    /**
     * A null or empty URL does nothing; otherwise the URL is opened with ACTION_VIEW.
     */
    private void openBrowser(String url) {
        if (url != null && url.length() > 0) {
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(url));
            startActivity(intent);
        }
    }

    /**
     * Only logs the request code, result code and data; no request is handled here.
     */
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        LogUtil.info("onActivityResult",
                "onActivityResult(" + requestCode + "," + resultCode + "," + data);
    }

    /**
     * The back key follows the same rule as the title bar's back row. With the running flag
     * "false", MainActivity is started first, then super handles the key as usual.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK
                && PrefUtil.getAppRunning(context).equals("false")) {
            Intent intent = new Intent();
            intent.setClass(this, MainActivity.class);
            startActivity(intent);
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * ACTION_SENDTO with a mailto URI addressed to PrefUtil's feedback email targets mail apps.
     * The subject and body go in as extras, and a chooser titled action_feedback_title is shown.
     */
    private void sendFeedbackEmail(String subject, String body) {

        Intent intent=new Intent(Intent.ACTION_SENDTO);

        intent.setData(Uri.parse("mailto:" + PrefUtil.getFeedbackEmail()));

        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        intent.putExtra(Intent.EXTRA_TEXT, body);
        startActivity(Intent.createChooser(intent, getString(R.string.action_feedback_title)));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        // The first attempt uses an app deep link URI. If starting it throws, the web page is
        // opened with ACTION_VIEW instead.
        case R.id.setting_follow_facebook:
            try {
                Intent intent = new Intent(Intent.ACTION_VIEW,
                        Uri.parse("fb://page/100000000000001"));
                startActivity(intent);
            } catch (Exception ex0) {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri
                        .parse("https://m.facebook.com/sampleapp")));
            }
            break;
        case R.id.setting_follow_instagram:
            openBrowser("https://www.instagram.com/sampleapp");
            break;
        case R.id.setting_follow_twitter:
            openBrowser("https://twitter.com/sampleapp");
            break;
        case R.id.setting_follow_sina:
            openBrowser("");
            break;
        // The number and group from PrefUtil fill the two format arguments of join_qq_group_way,
        // and the result is shown in a message dialog rather than opening another app.
        case R.id.setting_follow_qq:
            String num = PrefUtil.getQqNumber();
            String group = PrefUtil.getQqGroup();
            String info = String.format(getString(R.string.join_qq_group_way), num, group);
            DialogUtil.showMessageDialog(context, info, true);
            break;
        // The wechat case fills join_wechat_way with the id from PrefUtil and shows it the same
        // way.
        case R.id.setting_follow_wechat:
            String weixinNum = PrefUtil.getWechatId();
            String weixinInfo = String.format(getString(R.string.join_wechat_way), weixinNum);
            DialogUtil.showMessageDialog(context, weixinInfo, true);
            break;
        case R.id.setting_follow_youku:
            openBrowser("");
            break;

        default:
            break;
        }
  }
}
