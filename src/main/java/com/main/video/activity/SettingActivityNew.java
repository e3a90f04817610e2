/*
 * Builds and runs the app's settings screen. onCreate fills a list from buildSettingItems, appends
 * a footer of follow buttons, and routes row clicks through onItemClick by each item's fixed id
 * rather than its list position. The quality, watermark, output path and notification rows set the
 * static dialogType and then open showChoiceDialog. Its radio listener reads dialogType again to
 * choose which PrefUtil value to write and which row text to refresh. Purchase rows go through
 * showPurchaseDialog and openStoreUrl, footer buttons through onClick and openUrl, and checks for
 * the zh-CN locale decide which rows, footer buttons and download URL are used.
 */
package com.main.video.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.main.video.App;
import com.main.video.adapter.ChangelogAdapter;
import com.main.video.adapter.ItemListAdapter;
import com.main.video.entity.SettingItem;
import com.main.video.tool.WidthAdjustDialog;
import com.main.video.tool.LogUtil;
import com.main.video.tool.PrefUtil;
import com.main.video.util.DeviceUtil;
import com.main.video.util.DialogUtil;
import hl.productor.fxlib.FxConfig;
import com.videoshow.editor.videoslide.R;

import java.util.ArrayList;

import org.dradelor.videoeditor.database.ConfigServer;

/**
 * 设置新页面
 */
public class SettingActivityNew extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {

    /**
     * Log tag for the debug lines written by the changelog branch of onItemClick.
     */
    final String TAG = "SettingActivityNew";

    /**
     * Values assigned to dialogType in onItemClick; each one matches a case in both switches of
     * showChoiceDialog, so a change here needs the same change there.
     */
    public final int MODE_QUALITY = 1;
    public final int MODE_OUTPUT_PATH = 2;
    public final int MODE_NOTIFY = 3;
    public final int MODE_WATERMARK = 4;

    private RelativeLayout backButton;
    private Activity activity;
    private TextView titleView;
    private ListView settingList;

    private ItemListAdapter listAdapter;

    /**
     * Static, so it is shared across instances of this activity. onItemClick must set it before
     * calling showChoiceDialog, and the radio listener reads it again when the user picks, so it
     * decides which preference that pick writes.
     */
    private static int dialogType = 1;

    final int INDEX_FIRST = 0;
    final int INDEX_SECOND = 1;
    final int INDEX_THIRD = 2;
    final int INDEX_FOURTH = 3;

    private Button facebookButton;
    private Button twitterButton;
    private Button instagramButton;
    private Button youtubeButton;
    private Button qqButton;
    private Button wechatButton;
    private Button sinaButton;
    private Button youkuButton;

    /**
     * Loaded from the update_info preferences by buildSettingItems; onItemClick opens this for id
     * 7 only when needUpdate is true.
     */
    private String appDownUrl;
    private Boolean needUpdate;

    /**
     * Edition code set while building item id 0: 1 for main, 2 for lite, 3 for pro, 0 otherwise.
     * It is passed as the type to showPurchaseDialog.
     */
    int purchaseState = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = this;
        setContentView(R.layout.activity_setting_new);

        // When PrefUtil returns the string "false" for the running state, MainActivity is started
        // before finish, so leaving settings still leads to the main screen.
        View.OnClickListener backlistener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                String value = PrefUtil.getAppRunning(activity);
                if (value.equals("false")) {
                    Intent intent = new Intent();
                    intent.setClass(activity, MainActivity.class);
                    startActivity(intent);
                }

                finish();
            }
        };
        backButton = (RelativeLayout) findViewById(R.id.rl_back);
        backButton.setOnClickListener(backlistener);
        findViewById(R.id.iv_back_arrow).setVisibility(View.VISIBLE);
        findViewById(R.id.rl_next).setVisibility(View.GONE);

        titleView = (TextView) findViewById(R.id.tv_title);
        titleView.setText(getResources().getText(R.string.setting));
        settingList = (ListView) findViewById(R.id.setting_list);
        // The footer row sits at position getCount() of the adapter, which onItemClick ignores;
        // its buttons handle their own clicks through onClick.
        View footerView = createFooterView();
        settingList.addFooterView(footerView);
        listAdapter = new ItemListAdapter(this, buildSettingItems());
        settingList.setAdapter(listAdapter);

        settingList.setOnItemClickListener(this);
    }

    /**
     * Creates ten items with ids 0 to 9 and keeps only those marked shown, so list positions can
     * shift while ids stay fixed for onItemClick. The ids form groups: purchase (0), editing
     * (1-4), app (5) and about (6-9). Only the first id of each group shows its header. As a side
     * effect it loads appDownUrl and needUpdate.
     */
    private ArrayList<SettingItem> buildSettingItems() {
        SharedPreferences pre = activity.getSharedPreferences("update_info",
                MODE_PRIVATE);
        // 获取下载app的url
        if (DeviceUtil.getAppLocale().equals("zh-CN")) {
            // A stored app_down_url takes precedence. Without one, zh-CN falls back to a download
            // path on ConfigServer and other locales to App.storeUrl.
            appDownUrl =pre.getString("app_down_url",ConfigServer.SERVER_URL+"/download/X-VideoEditor_latest.apk");
        } else {
            appDownUrl = pre.getString("app_down_url", App.storeUrl);
        }
        needUpdate = pre.getBoolean("need_update", false);
        ArrayList<SettingItem> settingItems = new ArrayList<>();
        // Each item starts shown, with no header, no dot and type NONE; the cases below only
        // override what differs.
        for (int i = 0; i < 10; i++) {
            SettingItem item = new SettingItem();
            item.setId(i);
            item.setShow(true);
            item.setShowHeader(false);
            item.setShowDot(false);
            item.setType(SettingItem.ItemType.NONE);
            switch (i) {
                case 0:
                    {
                        // Hidden by default. Only the main edition turns it on, and then only
                        // outside zh-CN, so whenever this row appears purchaseState is 1. Lite and
                        // pro set purchaseState but leave the row hidden.
                        item.setShow(false);
                        item.setShowHeader(true);
                        item.setHeader(getString(R.string.setting_purchase));
                        item.setTitle(getString(R.string.setting_pay));
                        String locale = DeviceUtil.getAppLocale();
                        if (App.isMainEdition()) {
                            purchaseState = 1;
                            item.setTitle(getString(R.string.setting_pay));

                            item.setShow(!locale.equals("zh-CN"));
                        } else {
                            if (App.isLiteEdition()) {
                                purchaseState = 2;
                                item.setTitle(getString(R.string.setting_updateto_normal_version));
                            } else if (App.isProEdition()) {
                                purchaseState = 3;
                            } else {
                                purchaseState = 0;
                            }
                        }
                        break;
                    }

                case 1:
                case 2:
                case 3:
                case 4:
                    {
                        item.setHeader(getString(R.string.home_adv_edit));
                        if (i == 1) {
                            item.setShowHeader(true);
                        }

                        switch (i) {

                            case 1:
                                item.setTitle(getString(R.string.setting_edit_skill));
                                item.setValue("");
                                break;
                            case 2:
                                item.setTitle(getString(R.string.set_quality_info1));
                                String[] modes = new String[]{
                                        getString(R.string.export_mode_manual),getString(R.string.export_mode_fast),getString(R.string.export_mode_hd),getString(R.string.export_mode_1080p)
                                };
                                // The stored export quality indexes the four mode names directly;
                                // for example, 2 shows the HD label.
                                int exportMode = PrefUtil.getExportQuality(this, 0);
                                item.setValue(modes[exportMode]);
                                break;
                            case 3:
                                // The watermark row is kept only for the zh-CN locale.
                                item.setShow(DeviceUtil.getAppLocale().equals("zh-CN"));
                                item.setTitle(getString(R.string.set_watermark));
                                item.setValue("");
                                break;
                            case 4:
                                item.setTitle(getString(R.string.export_output_set));
                                String []strings = getResources().getStringArray(R.array.set_path_list);
                                // The stored path index picks a label from set_path_list, the same
                                // array the output path dialog offers.
                                int pathType= PrefUtil.getOutputPathIndex(this, 0);
                                item.setValue(strings[pathType]);
                                break;
                        }
                        break;
                    }

                case 5:
                    {
                        item.setShowHeader(true);
                        // Marked as a TOGGLE row with state 1, yet a click still opens the
                        // notification choice dialog through MODE_NOTIFY.
                        item.setState(1);
                        item.setHeader(getString(R.string.setting_app));
                        item.setTitle(getString(R.string.setting_push_message));
                        item.setType(SettingItem.ItemType.TOGGLE);
                        break;
                    }

                case 6:
                case 7:
                case 8:
                case 9:
                    {
                        item.setHeader(getString(R.string.about));
                        if (i == 6) {
                            item.setShowHeader(true);
                        }
                        switch (i) {
                            case 6:
                                item.setTitle(getString(R.string.set_l_info3));
                                break;
                            case 7:
                                // The update dot follows need_update, the same flag that decides
                                // whether a click on id 7 opens appDownUrl.
                                item.setShowDot(needUpdate);
                                item.setTitle(getString(R.string.set_l_info2));
                                break;
                            case 8:
                                item.setTitle(getString(R.string.setting_help_info));
                                break;
                            case 9:
                                item.setTitle(getString(R.string.changelog_setting));
                                break;
                        }
                        break;
                    }
            }
            //过滤数据
            if (item.isShow()) {
                settingItems.add(item);
            }
        }
        return settingItems;
    }


    /**
     * Builds the option labels and the preselected index for the current dialogType and hands them
     * to DialogUtil with a listener that saves each pick at once. The passed item is the row whose
     * value text is refreshed afterwards; only the quality and output path cases refresh it.
     */
    private void showChoiceDialog(final SettingItem item) {
        RadioGroup.OnCheckedChangeListener listener = new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // dialogType is read when the user picks, not when the dialog was built, so it
                // must stay unchanged while the dialog is open.
                switch (dialogType) {
                    case 1:
                        {
                            switch (checkedId) {
                                case R.id.rb_0:
                                    PrefUtil.setExportQuality(activity,0);
                                    break;
                                case R.id.rb_1:
                                    PrefUtil.setExportQuality(activity,1);
                                    break;
                                case R.id.rb_2:
                                    PrefUtil.setExportQuality(activity,2);
                                    break;
                                case R.id.rb_3:
                                    PrefUtil.setExportQuality(activity,3);
                                    break;
                            }
                            // The label is read back from PrefUtil rather than taken from
                            // checkedId, so the row shows what was stored; notifyDataSetChanged
                            // then redraws it.
                            String []strings = new String[]{
                                    getString(R.string.export_mode_manual),getString(R.string.export_mode_fast),getString(R.string.export_mode_hd),getString(R.string.export_mode_1080p)
                            };
                            int exportMode = PrefUtil.getExportQuality(activity, 0);
                            item.setValue(strings[exportMode]);
                            listAdapter.notifyDataSetChanged();
                            break;
                        }
                    case 2:
                        switch (checkedId) {
                            case R.id.rb_0:
                                PrefUtil.setOutputPathIndex(activity, 0);
                                break;
                            case R.id.rb_1:
                                PrefUtil.setOutputPathIndex(activity, 1);
                                break;
                            case R.id.rb_2:
                                PrefUtil.setOutputPathIndex(activity, 2);
                                break;
                        }
                        // After a new output path index is stored, the app's storage, folders and
                        // data setup is run again and the first-init flag is cleared for the
                        // current version code. Only then is the row label refreshed from the
                        // stored index.
                        App.getInstance().refreshStorage();
                        App app = (App) getApplicationContext();
                        app.initFolders();
                        PrefUtil.setFirstInit(activity, false, DeviceUtil.getVersionCode(activity));
                        app.initData(true, true);
                        String []strings = getResources().getStringArray(R.array.set_path_list);
                        int pathType= PrefUtil.getOutputPathIndex(activity, 0);
                        item.setValue(strings[pathType]);
                        listAdapter.notifyDataSetChanged();
                        break;
                    case 3:
                        switch (checkedId) {
                            case R.id.rb_0:
                                // Option 0 means enabled and option 1 disabled, matching how case
                                // 3 further down computes choiceIndex.
                                PrefUtil.setPushEnabled(activity, true);
                                com.umeng.a.c.a(activity, "SETTING_RECEIVE_NOTIFICATIONS_ON");
                                break;
                            case R.id.rb_1:
                                PrefUtil.setPushEnabled(activity, false);
                                com.umeng.a.c.a(activity, "SETTING_RECEIVE_NOTIFICATIONS_OFF");
                                break;
                        }
                        break;
                    case 4:
                        switch (checkedId) {
                        case R.id.rb_0:
                            // The watermark state number doubles as the radio index (0 for option
                            // 0, 1 for option 1), which is why case 4 further down uses
                            // getWatermarkState directly as choiceIndex.
                            PrefUtil.setWatermarkState(activity, 0);
                            com.umeng.a.c.a(activity, "SETTING_WATERMARK_ON");
                            break;
                        case R.id.rb_1:
                            PrefUtil.setWatermarkState(activity, 1);
                            com.umeng.a.c.a(activity, "SETTING_WATERMARK_OFF");
                            break;
                        }
                        break;
                }
            }
        };
        // choiceIndex preselects a radio button, so its value must fall within the strings array
        // built for the same dialogType.
        int choiceIndex = 0;
        String title = "";
        String[] strings = new String[]{};
        switch (dialogType) {
            case 1:
                choiceIndex = PrefUtil.getExportQuality(this, 0);
                title = getString(R.string.set_quality_info1);
                // The 1080p option is offered only when FxConfig allows it, the app supports HD
                // export and the screen's shorter side is at least 1080. A 720x1280 screen has a
                // shorter side of 720, so it gets only three options.
                if (FxConfig.support1080p && App.isHdExportSupported() && Math.min(App.screenWidth, App.screenHeight) >= 1080){
                     strings = new String[]{
                            getString(R.string.export_mode_manual),getString(R.string.export_mode_fast),getString(R.string.export_mode_hd),getString(R.string.export_mode_1080p)
                    };
                } else {
                     strings = new String[]{
                             getString(R.string.export_mode_manual),getString(R.string.export_mode_fast),getString(R.string.export_mode_hd),
                    };
                }
                break;
            case 2:
                choiceIndex = PrefUtil.getOutputPathIndex(this, 0);
                title = getString(R.string.export_output_set);
                strings = getResources().getStringArray(R.array.set_path_list);
                // 只有一个存储位置时只显示第一项
                if ((App.hasMultipleStorage ? strings.length : 1) == 1) {
                    choiceIndex = 0;
                    String[] tempStrings = new String[1];
                    tempStrings[0] = strings[0];
                    strings = tempStrings;
                }
                break;
            case 3:
                choiceIndex = PrefUtil.isPushEnabled(activity) ? 0 : 1;
                title = getString(R.string.setting_push_message);
                strings = new String[]{getString(R.string.setting_push_open), getString(R.string.setting_push_close)};
                break;
            case 4:
                choiceIndex = PrefUtil.getWatermarkState(activity);
                title = getString(R.string.set_watermark);
                strings = new String[]{getString(R.string.setting_watermark_open), getString(R.string.setting_watermark_close)};
                break;
        }
        DialogUtil.showSingleChoiceDialog(this, title, strings, choiceIndex, listener);
    }

    /**
     * Inflates the follow-button footer and wires every button to this activity's onClick. For
     * zh-CN the four regional buttons are shown and the three international ones hidden; otherwise
     * the reverse. The YouTube button keeps the visibility the layout gives it. The locale here
     * comes from getLocaleString, not the getAppLocale used elsewhere in this class.
     */
    private View createFooterView() {
        LayoutInflater inflater = LayoutInflater.from(this);
        View container = inflater.inflate(R.layout.setting_tail, null);
        facebookButton = (Button) container.findViewById(R.id.setting_follow_facebook);
        twitterButton = (Button) container.findViewById(R.id.setting_follow_twitter);
        instagramButton = (Button) container.findViewById(R.id.setting_follow_instagram);
        youtubeButton = (Button) container.findViewById(R.id.setting_follow_youtube);
        qqButton = (Button) container.findViewById(R.id.setting_follow_qq);
        wechatButton = (Button) container.findViewById(R.id.setting_follow_wechat);
        sinaButton = (Button) container.findViewById(R.id.setting_follow_sina);
        youkuButton = (Button) container.findViewById(R.id.setting_follow_youku);
        if ("zh-CN".equals(DeviceUtil.getLocaleString(this))) {
            //中国
            facebookButton.setVisibility(View.GONE);
            twitterButton.setVisibility(View.GONE);
            instagramButton.setVisibility(View.GONE);
            qqButton.setVisibility(View.VISIBLE);
            wechatButton.setVisibility(View.VISIBLE);
            sinaButton.setVisibility(View.VISIBLE);
            youkuButton.setVisibility(View.VISIBLE);
        } else {
            //国际版
            facebookButton.setVisibility(View.VISIBLE);
            twitterButton.setVisibility(View.VISIBLE);
            instagramButton.setVisibility(View.VISIBLE);
            qqButton.setVisibility(View.GONE);
            wechatButton.setVisibility(View.GONE);
            sinaButton.setVisibility(View.GONE);
            youkuButton.setVisibility(View.GONE);
        }
        facebookButton.setOnClickListener(this);
        twitterButton.setOnClickListener(this);
        instagramButton.setOnClickListener(this);
        youtubeButton.setOnClickListener(this);
        qqButton.setOnClickListener(this);
        wechatButton.setOnClickListener(this);
        sinaButton.setOnClickListener(this);
        youkuButton.setOnClickListener(this);
        return container;
    }

    /**
     * Opens the url with ACTION_VIEW; a null url does nothing.
     */
    private void openUrl(String url) {
        if (url != null) {
            Intent i = new Intent();
            i.setAction(Intent.ACTION_VIEW);
            i.setData(Uri.parse(url));
            startActivity(i);
        }
    }

    /**
     * Type 1 offers the pro version and type 2 the normal one, and each opens its own store URL on
     * confirm. Any other type gives a dialog with an empty title and text whose confirm button
     * does nothing. The OK text and the cancel color are set on the dialog that DialogUtil
     * returns.
     */
    private void showPurchaseDialog(final int type) {
        String title = "";
        String content = "";
        String okButtonText = "";
        switch (type) {
            case 1:
                com.umeng.a.c.a(activity, "SETTING_BUY_PRO_VERSION");
                okButtonText = getString(R.string.setting_purchase);
                title = getString(R.string.app_pro_version);
                // The 1080p sentence is placed between the base text and the watermark text only
                // when FxConfig.support1080p is set.
                content = getString(R.string.buy_pro_tip_content_new) + (FxConfig.support1080p ? getString(R.string.buy_pro_tip_content_new_2) : "") + getString(R.string.buy_pro_tip_content_new_water);
                break;
            case 2:
                com.umeng.a.c.a(activity, "SETTING_UPDATE_TO_NORMAL_VERSION");
                okButtonText = getString(R.string.setting_updateto_normal_version_ok);
                title = getString(R.string.setting_updateto_normal_version_title);
                content = getString(R.string.setting_updateto_normal_version_content);
                break;
        }
        Dialog dialog = DialogUtil.showConfirmDialog(this, title, content, true,
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (type == 1) {
                            com.umeng.a.c.a(activity, "SETTING_BUY_PRO_VERSION_OK");
                            openStoreUrl(App.proVersionUrl);
                        } else if (type == 2) {
                            com.umeng.a.c.a(activity, "SETTING_UPDATE_TO_NORMAL_VERSION_OK");
                            openStoreUrl(App.normalVersionUrl);
                        }
                    }
                });
        ((Button) dialog.findViewById(R.id.bt_dialog_ok)).setText(okButtonText);
        ((Button) dialog.findViewById(R.id.bt_dialog_cancel)).setTextColor(getResources().getColor(R.color.bt_dialog_cancel_color));
    }

    /**
     * For the Google Play channel the intent is aimed explicitly at the store app's browser
     * activity. Any exception from startActivity, such as that app being missing, is caught, so
     * the tap then does nothing. A null url also does nothing.
     */
    private void openStoreUrl(String url) {
        if (url != null) {
            try {
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_VIEW);
                if (App.isGooglePlayChannel()) {
                    // 使用 Google Play 打开
                    intent.setClassName("com.android.vending",
                            "com.android.vending.AssetBrowserActivity");
                }
                intent.setData(Uri.parse(url));
                startActivity(intent);
            } catch (Exception e) {
            }
        }
    }

    /**
     * Rows are dispatched by SettingItem id, not by position, because hidden rows shift positions.
     * A click at or past getCount() is the footer row and is ignored.
     */
    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position,
            long rowid) {
        if (position >= listAdapter.getCount()) {
            return;
        }
        SettingItem item = listAdapter.getSettingItem(position);
        switch (item.getId()) {
            case 0:
                // purchaseState chooses the dialog content; since this row appears only for the
                // main edition, the value here is 1.
                showPurchaseDialog(purchaseState);
                break;
            case 1:
                //点击剪辑技巧
                com.umeng.a.c.a(this,"CLICK_TO_SKILL_ACTIVITY");
                ActivityLauncher.startActivity(this, BeProEditingSkillActivity.class);
                break;
            case 2:
                // dialogType must be set before showChoiceDialog, which reads it both to build the
                // options and later in its radio listener.
                dialogType = MODE_QUALITY;
                showChoiceDialog(item);
                break;
            case 3:
                dialogType = MODE_WATERMARK;
                showChoiceDialog(item);
                break;
            case 4:
                dialogType = MODE_OUTPUT_PATH;
                showChoiceDialog(item);
                break;
            case 5:
                dialogType = MODE_NOTIFY;
                showChoiceDialog(item);
                break;
            case 6:
                // 关于和版本说明
                new AboutDialog(activity, R.style.fade_dialog_style).show();
                break;
            case 7:
                if (needUpdate) {
                    // With no pending update this row does nothing; otherwise it opens appDownUrl,
                    // as fixed in buildSettingItems.
                    Uri uri = Uri.parse(appDownUrl);
                    startActivity(new Intent(Intent.ACTION_VIEW, uri));
                }
                break;
            case 8:
                com.umeng.a.c.a(activity, "SETTING_CLICK_FAQ");
                ActivityLauncher.startActivity(this, SetAdd.class);
                break;
            case 9:
                // 读取更新日志，读取不到时改用另一个路径
                String filePath = Tools.getChangelogFileName(activity, false);
                LogUtil.debug(TAG, "filePath======" + filePath);
                String result = Tools.readAssetText(activity, filePath);
                if ("".equals(result)){
                    result = Tools.readAssetText(activity, Tools.getChangelogFileName(activity, true));
                }

                ArrayList infs = Tools.parseAppInfoList(result);
                LogUtil.debug(TAG, "infs======" + infs.size());
                ChangelogAdapter changelogAdapter = new ChangelogAdapter(activity, infs);
                WidthAdjustDialog dialog= (WidthAdjustDialog) DialogUtil.showListDialog(activity, getString(R.string.changelog_setting), changelogAdapter, null);
                dialog.adjustWidthSplit(dialog, false);
                break;
        }
    }

    /**
     * Handles the footer buttons by view id. The international buttons open fixed profile pages,
     * while the QQ and WeChat buttons show a message built from a format string and the stored
     * group or id.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.setting_follow_facebook:
                openUrl("https://www.facebook.com/samplestudio");
                break;
            case R.id.setting_follow_instagram:
                openUrl("https://www.instagram.com/samplestudio");
                break;
            case R.id.setting_follow_twitter:
                openUrl("https://twitter.com/samplestudio");
                break;
            case R.id.setting_follow_sina:
                openUrl("");
                break;
            case R.id.setting_follow_qq:
                String qq = PrefUtil.getQqGroup();
                String qqWay = String.format(getString(R.string.join_qq_group_way), qq);
                DialogUtil.showMessageDialog(activity,qqWay,true);
                break;
            case R.id.setting_follow_wechat:
                String wechat = PrefUtil.getWechatId();
                String wechatWay = String.format(getString(R.string.join_wechat_way), wechat);
                DialogUtil.showMessageDialog(activity,wechatWay,true);
                break;
            case R.id.setting_follow_youku:
                openUrl("");
                break;
        }
    }
}
