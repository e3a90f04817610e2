/*
 * Preview screen for one downloadable material: it autoplays the material's preview video and
 * drives a single button through download, pause, resume, update and apply. The field
 * downloadState mirrors a per-material state (0 to 5) kept in the App's material state map.
 * updateButtonState seeds downloadState from that map, and onClick writes it back. Download events
 * arrive through the App-wide download listener, which this activity registers. They are filtered
 * by material id and posted to the handler, so every view update runs on the looper the activity
 * was created on.
 */
package com.main.video.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.main.video.App;
import com.main.video.effect.FileManager;
import com.main.video.gsonentity.Material;
import com.main.video.gsonentity.SiteInfoBean;
import com.main.video.materialdownload.DownloadListener;
import com.main.video.materialdownload.DownloadUtils;
import com.main.video.tool.LogUtil;
import com.main.video.tool.ProgressWheel;
import com.main.video.tool.ToastHelper;
import com.main.video.util.DeviceUtil;
import com.main.video.util.PurchaseDialogs;
import com.main.video.util.DialogUtil;
import com.main.video.view.TextureVideoView;
import com.umeng.analytics.MobclickAgent;
import com.videoshow.editor.videoslide.R;

import java.io.File;

import hl.productor.fxlib.FxConfig;

import org.dradelor.videoeditor.database.ConfigServer;

public class TVideoDActi extends BaseActivity implements OnClickListener, DownloadListener {
    private ImageButton closeButton;
    private Context mContext;
    private Button downloadButton;
    private String downloadUrl;
    private TextureVideoView videoView;
    private ImageView previewIcon;
    private ProgressWheel progressWheel;
    private Material material;
    private String pageName;
    private int downloadState = 0;
    private TextView processText;
    /**
     * Message codes: 1 starts a download with "oldVerCode" in its data, 5 carries a "process"
     * percent, 4 means finished and 6 means error. The no-argument Handler binds to the looper of
     * the thread that constructs the activity.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    LogUtil.debug("TVideoDActi", "msg.getData().getIntoldVerCode" + msg.getData().getInt("oldVerCode", 0));
                    LogUtil.debug("TVideoDActi", "state" + downloadState);

                    // The current downloadState is passed through, so a value of 4 makes
                    // startDownload tag the request as an update. Only a queued download moves the
                    // state to 1 and shows "0%".
                    if (startDownload(material, downloadState, msg.getData().getInt("oldVerCode", 0))) {
                        {

                            downloadState = 1;
                            downloadButton.setVisibility(View.VISIBLE);
                            processText.setVisibility(View.VISIBLE);
                            processText.setText("0%");
                        }

                    }
                    break;

                case 5:
                    // Progress is ignored while paused, so late callbacks cannot overwrite the
                    // pause text.
                    if (downloadState != 5) {
                        int process = msg.getData().getInt("process");
                        // This caps the display at 100. onStarted sends getProgress()/10, so for
                        // example 1005 becomes 100 and is shown as "100%".
                        if (process > 100) {
                            process = 100;
                        }
                        downloadButton.setText("");

                        processText.setVisibility(View.VISIBLE);
                        processText.setText(process + "%");


                    }

                    break;
                case 4:
                    // A finished download switches to state 3, so the next tap on the button takes
                    // the apply branch in onClick.
                    downloadState = 3;
                    processText.setVisibility(View.GONE);
                    downloadButton.setVisibility(View.VISIBLE);
                    downloadButton.setText(getResources()
                            .getString(R.string.material_apply));
                    downloadButton.setBackgroundResource(R.drawable.btn_apply_material);


                    break;
                case 6:


                    // An error shows the pause text but leaves downloadState unchanged.
                    downloadButton.setText("");
                    processText.setText(getResources().getString(
                            R.string.material_pause_state));
                    break;

                default:
                    break;
            }
        }
    };

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_theme_video_preview);

        pageName = getIntent().getStringExtra("pageName");
        WindowManager.LayoutParams wl = getWindow().getAttributes();

        // The window is pinned to the top with a vertical margin of 15% of the screen and no
        // horizontal margin.
        wl.gravity = Gravity.TOP;

        wl.verticalMargin = 0.15f;
        wl.horizontalMargin = 0f;
        getWindow().setAttributes(wl);
        mContext = this;
        // The launching intent must carry a "material" extra; without it the next line throws
        // NullPointerException.
        material = (Material) getIntent().getSerializableExtra("material");
        // The material's pic field is used as the preview video URL.
        String videoUrl = material.getMaterial_pic();
        // Type 5 materials use the zone theme endpoint and all other types use the material
        // endpoint. startDownload appends the query parameters to either one.
        if (material.getMaterial_type() == 5) {
            downloadUrl = ConfigServer.getZoneUrl() + "/themeClient/downloadMaterial.htm?";
        } else {
            downloadUrl = ConfigServer.getMaterialUrl() + "downMaterialItem&";
        }
        // This registers the activity as the App-wide download listener. onDestroy clears it only
        // while it still points here.
        App.getInstance().downloadListener = this;
        initViews();
        // This must follow initViews, because it writes to downloadButton and processText.
        updateButtonState();
        // preview video playback callbacks
        videoView.setListener(new TextureVideoView.PlaybackListener() {
            @Override
            public void onPrepared() {
                // Once prepared, playback starts once and the icon and spinner are hidden. A tap
                // on the video then pauses it and brings the play icon back.
                LogUtil.info("11111", "setOnPreparedListener 开始播放");

                videoView.setLooping(false);
                videoView.start();
                previewIcon.setVisibility(View.INVISIBLE);
                progressWheel.setVisibility(View.GONE);

                videoView.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        videoView.pause();
                        LogUtil.info("11111", "videofm 点击暂停");

                        previewIcon.setVisibility(View.VISIBLE);
                        progressWheel.setVisibility(View.GONE);

                    }
                });
            }

            @Override
            public void onCompletion() {
                // At the end, playback is seeked to 0 and left paused with the play icon showing.
                // The tap listener is removed, so only the icon restarts playback.
                LogUtil.info("11111", "setOnCompletionListener 播放完成");
                videoView.seekTo(0);
                videoView.start();

                videoView.pause();
                previewIcon.setVisibility(View.VISIBLE);
                progressWheel.setVisibility(View.GONE);
                videoView.setOnClickListener(null);

            }

            @Override
            public void onError() {
                // On error, the spinner is hidden, the icon is shown again and a toast is raised.
                // The video no longer reacts to taps.
                progressWheel.setVisibility(View.GONE);
                previewIcon.setVisibility(View.VISIBLE);
                videoView.setOnClickListener(null);
                ToastHelper.showToast(R.string.recomment_video_play_error);

            }
        });

        previewIcon.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The data source is set only once, so later taps on the icon resume the existing
                // source instead of reloading it.
                if (!videoView.hasDataSource()) {
                    videoView.setDataSource(videoUrl);
                }
                videoView.start();
                previewIcon.setVisibility(View.INVISIBLE);
                progressWheel.setVisibility(View.VISIBLE);

                // If the video is already prepared, the spinner is hidden right away, since
                // loading is done.
                if (videoView.isPrepared()) {
                    progressWheel.setVisibility(View.GONE);
                }
                videoView.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        videoView.pause();
                        LogUtil.info("11111", "videofm 点击暂停");

                        previewIcon.setVisibility(View.VISIBLE);
                        progressWheel.setVisibility(View.GONE);

                    }
                });

            }
        });
        // Playback starts automatically when the screen opens, with the spinner shown until
        // onPrepared fires.
        if (!videoView.hasDataSource()) {
            videoView.setDataSource(videoUrl);
        }
        videoView.start();
        previewIcon.setVisibility(View.INVISIBLE);
        progressWheel.setVisibility(View.VISIBLE);
        closeButton.setOnClickListener(new OnClickListener() {
            public void onClick(View arg0) {
                finish();
            }
        });

    }

    private void initViews() {
        processText = (TextView) findViewById(R.id.tv_process_material_materail_detail);
        downloadButton = (Button) findViewById(R.id.btn_emoji_download_materail_detail);
        downloadButton.setOnClickListener(this);
        closeButton = (ImageButton) findViewById(R.id.ib_close_shuffle_page);
        videoView = (TextureVideoView) findViewById(R.id.video_view);
        previewIcon = (ImageView) findViewById(R.id.videopreicon);
        progressWheel = (ProgressWheel) findViewById(R.id.progress_wheel);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
        // Leaving the screen releases the video view.
        if (videoView != null) {

            videoView.release();
        }

    }

    @Override
    protected void onDestroy() {
        // The listener is cleared only if it is still this instance, so a listener registered by
        // another screen stays in place.
        if (App.getInstance().downloadListener == this) {
            App.getInstance().downloadListener = null;
        }
        super.onDestroy();
    }


    private void updateButtonState() {

        // A material missing from the state map is treated as state 0. Each case sets
        // downloadState to match the views it shows.
        int state = 0;
        downloadState = 0;
        if (App.getInstance().getMaterialStateMap().get(material.getId()) != null) {
            state = App.getInstance().getMaterialStateMap().get(material.getId());
            LogUtil.debug("TVideoDActi", "not null   getMaterial_name" + material.getMaterial_name() + ";   material_id" + material.getId() + ";  i" + state);
        } else {
            LogUtil.debug("TVideoDActi", "null   getMaterial_name" + material.getMaterial_name() + ";   material_id" + material.getId() + ";  i" + state);
        }
        switch (state) {

            case 0:

                downloadButton.setVisibility(View.VISIBLE);
                downloadButton.setText("");

                processText.setText(getResources().getString(
                        R.string.material_downlaod_state));

                downloadState = 0;
                break;

            case 1:

                // A task in state 6 shows the download text but keeps downloadState at 0. A tap
                // then goes to onClick's first branch, which re-queues the existing task.
                if (App.getInstance().getTaskList().get(material.getId()) != null) {
                    if (App.getInstance().getTaskList().get(material.getId()).state == 6) {
                        LogUtil.debug("TVideoDActi", "taskList state=6");
                        downloadButton.setVisibility(View.VISIBLE);
                        downloadButton.setText("");
                        processText.setVisibility(View.VISIBLE);
                        processText.setText(getResources().getString(
                                R.string.material_downlaod_state));
                        SiteInfoBean bean = App.getInstance().getTaskList().get(material.getId());

                    } else {
                        downloadButton.setVisibility(View.VISIBLE);
                        downloadButton.setText("");
                        downloadState = 1;

                        processText.setVisibility(View.VISIBLE);
                        SiteInfoBean bean = App.getInstance().getTaskList().get(material.getId());

                        if (bean != null) {
                            File f = new File(bean.sFilePath + File.separator
                                    + bean.sFileName);
                            // The size on disk wins over the bean's downloadLength when the file
                            // exists.
                            long fileSize = f.exists() ? f.length()
                                    : bean.downloadLength;
                            // Percent is truncated to a whole number. For example, 333 bytes of
                            // 1000 gives 0.333 × 1000 = 333.0, floor 333, then 333 / 10 = 33 by
                            // integer division.
                            int percent = (int) Math.floor((float) fileSize
                                    / bean.fileSize * 1000.0F) / 10;
                            processText.setText(percent + "%");
                        } else {
                            processText.setText("0%");
                        }
                    }
                } else {
                    downloadButton.setVisibility(View.VISIBLE);
                    downloadButton.setText("");
                    downloadState = 1;

                    processText.setVisibility(View.VISIBLE);
                    // In this branch the task list had no entry for the id, so bean is null here
                    // and the text is always "0%".
                    SiteInfoBean bean = App.getInstance().getTaskList().get(material.getId());

                    if (bean != null) {
                        File f = new File(bean.sFilePath + File.separator
                                + bean.sFileName);
                        long fileSize = f.exists() ? f.length()
                                : bean.downloadLength;
                        int percent = (int) Math.floor((float) fileSize
                                / bean.fileSize * 1000.0F) / 10;
                        processText.setText(percent + "%");
                    } else {
                        processText.setText("0%");
                    }
                }
                break;

            case 2:
                downloadState = 2;

                processText.setVisibility(View.GONE);
                downloadButton.setVisibility(View.VISIBLE);
                downloadButton.setText(getResources().getString(
                        R.string.material_complete_state));
                // A completed material disables the button. onClick's state 2 branch returns
                // without doing anything either way.
                downloadButton.setEnabled(false);
                downloadButton.setBackgroundResource(R.drawable.btn_download_complete_material);
                break;

            case 3:
                downloadState = 3;

                processText.setVisibility(View.GONE);
                downloadButton.setVisibility(View.VISIBLE);
                downloadButton.setText(getResources().getString(
                        R.string.material_apply));
                downloadButton.setBackgroundResource(R.drawable.btn_apply_material);
                break;
            case 4:
                downloadButton.setVisibility(View.VISIBLE);
                downloadButton.setText("");
                processText.setVisibility(View.VISIBLE);
                processText.setText(getResources().getString(
                        R.string.material_updtae_state));
                downloadState = 4;
                break;
            case 5:
                downloadButton.setVisibility(View.VISIBLE);
                downloadButton.setText("");

                processText.setVisibility(View.VISIBLE);
                processText.setText(getResources().getString(
                        R.string.material_pause_state));
                downloadState = 5;

                SiteInfoBean bean = App.getInstance().getTaskList().get(material.getId());
                break;

            default:
                // Any unknown state hides both views and sets state 3, so a tap would apply the
                // material.
                downloadButton.setVisibility(View.GONE);
                processText.setVisibility(View.GONE);
                downloadState = 3;
                break;
        }
    }

    /**
     * Builds the request URL and a new SiteInfoBean, then queues it. Returns true only when
     * DownloadUtils reports "0" in slot 1; a null material returns false. Example for id 42,
     * installed version 0, new version 3: "...materialId=42&verCode=0&newVerCode=3&pkgname="
     * followed by App.packageName.
     */
    private boolean startDownload(Material material, int state, int oldVerCode) {
        if (material == null) {
            return false;
        }

        int materialId = material.getId();
        String materialID = materialId + "";
        String materialName = material.getMaterial_name();
        String materialIcon = material.getMaterial_icon();

        int materialType = material.getMaterial_type();
        int materialVerCode = material.getVer_code();
        int materialSize = material.getFile_size();
        int materialLevel = 1;
        double materialPrice = material.getPrice();
        String materialPaper = material.getMaterial_paper();
        String materialDetail = material.getMaterial_detail();
        String materialAddTime = material.getPub_time();
        int materialIsNew = material.getIs_new();
        String materialBigIcon = material.getMaterial_pic();
        int materialBuyType = material.getMaterial_sort();
        // Each parameter is appended unencoded. The installed version goes in verCode and the
        // server's version in newVerCode.
        String url = downloadUrl + "lang=" + App.localeName + "&osType=1"
                + "&materialId=" + materialId + "&verCode=" + oldVerCode
                + "&newVerCode=" + materialVerCode + "&pkgname="
                + App.packageName;

        String fileSave;
        // Type 5 files are saved under the theme directory and all other types under the material
        // directory, matching the URL choice in onCreate.
        if (materialType == 5) {
            fileSave = FileManager.getNewThemeDir();
        } else {
            fileSave = FileManager.getMaterialDir();
        }


        // The current state is stored in the bean. A state of 4 also adds the "supdate" tag,
        // marking the request as an update.
        SiteInfoBean siteInfoBean = new SiteInfoBean(url, fileSave,
                materialID, 0, materialName, materialIcon, materialId, material.getMusic_id(),
                materialType, oldVerCode, materialVerCode,
                materialPrice, materialPaper, materialDetail, materialAddTime,
                materialIsNew, materialBigIcon, materialBuyType,
                new Gson().toJson(material.getItemlist()), materialSize, state, materialLevel, null, null, null,
                state == 4 ? "supdate" : "");

        LogUtil.debug("TVideoDActi", "itemList为" + new Gson().toJson(material.getItemlist()));
        // The material's item list, serialized to JSON, must be non-blank; otherwise a toast is
        // shown and nothing is queued.
        if (new Gson().toJson(material.getItemlist()) == null || new Gson().toJson(material.getItemlist()).trim().length() <= 0) {
            ToastHelper.showToast(R.string.download_fail_try_again, -1, 0);
            return false;
        }
        String[] download = DownloadUtils.startDownload(siteInfoBean, this);
        if (download[1] != null && download[1].equals("0")) {
            return true;
        }
        return false;
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {

            case R.id.rl_back:
                finish();
                break;

            case R.id.btn_emoji_download_materail_detail:
                // In the apply state, the material id is returned with result code 5 and the
                // screen closes.
                if (downloadState == 3) {//apply

                    Intent intent = new Intent();
                    intent.putExtra("apply_new_theme_id", material.getId());
                    setResult(5, intent);
                    finish();
                    return;

                }

                // Pro-only materials for non-pro users, and materials that need a newer app
                // version, show a dialog instead of downloading.
                if (material.getIs_pro() == 1 && !App.isProUser()) {
                    showBuyProDialog(mContext);

                    break;
                }

                if (material.getIs_ver_update() == 1) {


                    PurchaseDialogs.showUpdateAppDialog(mContext);
                    break;
                }

                if (App.getInstance().getTaskList().get(material.getId()) != null) {
                    LogUtil.debug("TVideoDActi", "App.getInstance().getTaskList().get(material.getId()).state" + App.getInstance().getTaskList().get(material.getId()).state);

                }

                // An existing task in state 6 is re-queued with the same bean. The map is marked 1
                // first, and the text shows the bean's saved progress.
                if (App.getInstance().getTaskList().get(material.getId()) != null
                        && App.getInstance().getTaskList().get(material.getId()).state == 6 && downloadState != 3) {

                    LogUtil.debug("TVideoDActi", "material.getId()" + material.getId());
                    LogUtil.debug("TVideoDActi", "state" + downloadState);
                    LogUtil.debug("TVideoDActi", "state == 6");
                    if (DeviceUtil.isNetworkAvailable(this)) {

                        SiteInfoBean siteInfoBean = App.getInstance().getTaskList().get(material.getId());
                        App.getInstance().getMaterialStateMap().put(siteInfoBean.materialID, 1);
                        DownloadUtils.addDownloadTask(siteInfoBean, this);

                        downloadState = 1;

                        downloadButton.setVisibility(View.VISIBLE);
                        downloadButton.setText("");

                        processText.setVisibility(View.VISIBLE);
                        processText.setText(siteInfoBean.getProgressText() + "%");

                    } else {
                        ToastHelper.showToast(R.string.network_connect_error, -1, 0);
                    }
                } else {
                    // For a new download or an update, the installed version is read from the
                    // download store, defaulting to 0 when there is no record. Message 1 then lets
                    // the handler call startDownload.
                    if (downloadState == 0 || downloadState == 4) {// download or update
                        if (DeviceUtil.isNetworkAvailable(this)) {

                            SiteInfoBean _siteinfoBean = App.getInstance().getDownloadManager().store.getSiteInfo(material.getId());
                            int oldVerCode = _siteinfoBean == null ? 0
                                    : _siteinfoBean.materialVerCode;
                            try {
                                if (DeviceUtil.isNetworkAvailable(mContext)) {
                                    Message msg = Message.obtain();
                                    msg.what = 1;
                                    Bundle b = new Bundle();
                                    b.putInt("oldVerCode", oldVerCode);
                                    msg.setData(b);
                                    handler.sendMessage(msg);
                                } else {
                                    ToastHelper.showToast(R.string.network_bad, -1, 0);

                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                        } else {
                            ToastHelper.showToast(R.string.network_bad, -1, 0);

                        }
                    } else if (downloadState == 1) {//正在下载
                        LogUtil.debug("TVideoDActi", "设置state = 5");
                        LogUtil.debug("TVideoDActi", "material.getId()" + material.getId());
                        // Pausing sets both the local state and the map to 5, then asks the
                        // download manager to pause the task looked up by id.
                        downloadState = 5;

                        downloadButton.setVisibility(View.VISIBLE);
                        downloadButton
                                .setText(getResources().getString(
                                        R.string.material_pause_state));

                        processText.setVisibility(View.INVISIBLE);
                        processText.setText(getResources().getString(
                                R.string.material_pause_state));

                        // The map entry is written here so that updateButtonState shows the pause
                        // state if the screen is reopened.
                        App.getInstance().getMaterialStateMap().put(material.getId(), 5);
                        SiteInfoBean siteInfo = App.getInstance().getTaskList().get(material.getId());
                        LogUtil.debug("TVideoDActi", "siteInfoBean" + siteInfo);
                        if (siteInfo != null) {
                            LogUtil.debug("TVideoDActi", "siteInfoBean.materialID " + siteInfo.materialID);
                            LogUtil.debug("TVideoDActi", "siteInfoBean.state " + siteInfo.state);
                        }
                        App.getInstance().getDownloadManager().pauseTask(siteInfo);

                    } else if (downloadState == 5) {//暂停下载
                        // Resuming from pause needs network and an existing task. Without a task,
                        // the tap changes nothing.
                        if (DeviceUtil.isNetworkAvailable(this)) {

                            if (App.getInstance().getTaskList().get(material.getId()) != null) {

                                downloadState = 1;
                                processText.setVisibility(View.VISIBLE);
                                downloadButton.setVisibility(View.VISIBLE);
                                downloadButton.setText("");

                                SiteInfoBean siteInfoBean = App.getInstance().getTaskList().get(material.getId());

                                processText.setText(siteInfoBean.getProgressText() + "%");
                                App.getInstance().getMaterialStateMap().put(material.getId(), 1);
                                DownloadUtils.addDownloadTask(App.getInstance().getTaskList().get(material.getId()), this);
                            }

                        } else {
                            ToastHelper.showToast(R.string.network_connect_error, -1, 0);


                        }
                    } else if (downloadState == 2) {
                        downloadState = 2;
                        return;

                    } else if (downloadState == 3) {//应用到视频

                    }

                }

                break;

        }

    }

    @Override
    public void onStarted(Object result) {
        SiteInfoBean siteinfobean = (SiteInfoBean) result;
        // Events for other materials are ignored, because the listener is shared by all downloads.
        if (siteinfobean == null || siteinfobean.materialID != material
                .getId()) {
            return;
        }
        // For example, a bean progress of 456 becomes 45 and is shown as "45%".
        int percent = siteinfobean.getProgress() / 10;
        Message msg = handler.obtainMessage();
        msg.getData().putInt("process", percent);
        msg.what = 5;
        handler.sendMessage(msg);
    }

    @Override
    public void onError2(Exception ex, String message, Object result) {
        SiteInfoBean siteinfobean = (SiteInfoBean) result;
        if (siteinfobean == null || siteinfobean.materialID != material
                .getId()) {
            return;

        }
        // Only a signal is posted. The handler shows the pause text without changing the state.
        handler.sendEmptyMessage(6);
    }

    public void onFinished(Object result) {

        SiteInfoBean siteinfobean = (SiteInfoBean) result;
        if (siteinfobean == null || siteinfobean.materialID != material
                .getId()) {
            return;
        }
        // The handler switches the button to apply.
        handler.sendEmptyMessage(4);

    }

    /**
     * Static, so other screens can show the same pro purchase prompt. The message is two or three
     * strings, depending on FxConfig.support1080p.
     */
    public static void showBuyProDialog(Context context) {
        String message = context.getString(
                R.string.buy_pro_tip_content_new)
                + (FxConfig.support1080p ? context
                .getString(R.string.buy_pro_tip_content_new_2) : "")
                + context.getString(R.string.buy_pro_tip_content_new_water);
        // The confirm listener logs an analytics event and opens the pro purchase flow with the
        // utm string built below.
        Dialog buyProDialog = DialogUtil.showConfirmDialog(context,
                context.getString(R.string.setting_pay), message, true,
                new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        MobclickAgent.onEvent(context,
                                "MATERIALACTIVITY_CLICK_PRO_BUY");
                        // The string is percent-encoded: %3D is "=", %26 is "&", and %2520 is a
                        // space encoded twice, so it can sit inside another query parameter.
                        String utmSource = "utm_source" + "%3D" + "videoshow"
                                + "%2520" + "main" + "%2520"
                                + "Sticker" + "%2520" + "Shop" + "%26"
                                + "utm_medium" + "%3D" + "banner" + "%26"
                                + "utm_term" + "%3D" + "videoshowapp"
                                + "%2520" + "sticker" + "%2520"
                                + "shop" + "%26" + "utm_content" + "%3D"
                                + "videoshowapp" + "%2520" + "for"
                                + "%2520" + "videoshow" + "%2520"
                                + "main" + "%2520" + "Sticker"
                                + "%2520" + "Shop" + "%26"
                                + "utm_campaign" + "%3D" + "videoshowapp"
                                + "%2520" + "sticker" + "%2520"
                                + "shop";

                        App.openProPurchase(context, utmSource);

                    }
                });

        // The dialog's buttons are relabelled and recoloured after creation, because
        // showConfirmDialog builds them with default text.
        Button bt_dialog_ok = (Button) buyProDialog.findViewById(R.id.bt_dialog_ok);
        bt_dialog_ok.setText(R.string.setting_purchase);
        Button bt_dialog_cancel = (Button) buyProDialog
                .findViewById(R.id.bt_dialog_cancel);
        bt_dialog_cancel.setTextColor(context.getResources().getColor(
                R.color.bt_dialog_cancel_color));
    }

}
