/*
 * Runs a full-screen video export of a MediaDatabase passed in the launching Intent, then sends
 * the finished file to a sharing target. onCreate fits the render view to the display and derives
 * the output size, initViews builds an invisible RenderView, and the first window focus gain calls
 * startExport, which hands the project to a ClipManager. Progress and completion come back through
 * the shared handler by message code: 20 when prepared, 21 for progress, 22 and 23 to finish, 47
 * to begin output, and -1 for exception text. On success, message 23 runs afterExport, routes the
 * file by shareChannel and arms resumeShare so a later onResume moves on to MyStudioActivity.
 * Cancelling takes two taps within two seconds and aborts whichever stage exportState names.
 */
package com.main.video.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Paint;
import android.net.Uri;
import android.opengl.GLES20;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.messenger.MessengerUtils;
import com.facebook.messenger.ShareToMessengerParams;
import com.main.video.App;
import com.main.video.ClipManager;
import com.main.video.VideoCreator;
import com.main.video.bean.ExportNotifyBean;
import com.main.video.bean.MediaClipBean;
import com.main.video.effect.ExportNotifier;
import com.main.video.effect.FxManager;
import com.main.video.net.CameraVideoSaver;
import com.main.video.tool.LogUtil;
import com.main.video.tool.ToastHelper;
import com.main.video.tool.PrefUtil;
import com.main.video.util.CrashHandler;
import com.main.video.util.DeviceUtil;
import com.main.video.util.FileUtil;
import com.main.video.util.ScreenReceiver;
import com.videoshow.editor.videoslide.R;
import com.vv.util.IdUtil;

import hl.productor.render.RenderView;
import hl.productor.fxlib.FxConfig;
import hl.productor.fxlib.FxRenderer;
import hl.productor.fxlib.HLRenderThread;
import hl.productor.fxlib.MediaPin;
import hl.productor.fxlib.RenderMode;
import hl.productor.fxlib.VideoEncoder;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

import org.melvetor.danmaku.player.VideoMuxer;
import org.dradelor.videoeditor.database.MediaClip;
import org.dradelor.videoeditor.database.MediaDatabase;
import org.dradelor.videoeditor.database.SoundEntity;
import org.dradelor.videoeditor.database.TextEntity;
import org.dradelor.videoeditor.database.VideoEditData;

/**
 * 全屏编辑导出主界面
 */
@SuppressLint({"ResourceAsColor", "HandlerLeak"})
public class FulklExport extends BaseActivity {

    // Output file path captured from VideoCreator.outputFilePath when the export succeeds; every
    // share route and the resumeShare hand-off read it after that static has been cleared.
    private String sharePath;
    private PackageManager packageManager;
    private RelativeLayout glContainer;
    // Size in pixels of the on-screen RenderView: first taken from the Intent, with the display
    // size as the default, then fitted to the screen and possibly swapped in onCreate.
    private int glWidth,glHeight;
    private int screenWidth,screenHeight;
    // Size of the encoded output. When the source is landscape or rotated the larger side goes to
    // width, otherwise to height. It is passed to FxManager, ClipManager and beginOutput.
    private int glExportWidth,glExportHeight;
    private String logTag = "FulklExport";
    private RenderView renderer = null;//定义openglview
    // Created once by startExport; its null check is what keeps a second call from building
    // another pipeline.
    private ClipManager exportPipeline = null;
    private MediaDatabase mediaData = null;
    // Static handle to the running activity, set in onCreate and used as the Activity argument of
    // the Messenger share.
    public static FulklExport instance;
    private Context context = null;
    // Set by initViews and consumed by the first window focus gain, which is what starts the
    // export.
    private boolean pendingInit =false;
    private ExportNotifier exportNotifier = null;
    // Chooses between the cancel branch and the success branch when message 23 arrives. It is set
    // by a confirmed cancel and by message 22, and cleared once the cancel branch has run.
    private boolean exportCanceled = false;
    // True from startExport until message 23 ends the export; progress messages (21) are ignored
    // while it is false.
    private boolean exporting = false;
    // Stage reported by progress messages: 0 during the VideoEncoder stage and 1 during the
    // VideoMuxer stage. cancelExport aborts the stage this names.
    private int exportState = 0;
    // Quality level from the Intent, default 1. Levels 2 and 3 keep FxConfig.outputHeight as the
    // target height, level 3 also shows the 1080p tip, and the value is passed on to beginOutput.
    private int exportVideoQuality = 1;
    private boolean screenOn = true;
    private boolean focusLost = false;
    private boolean hasFocus = true;
    private int onRestartCalledCount = 0;
    private int onResumeCalledCount = 0;
    private boolean freeExportOnResume = false;
    // 0 sends the result to ShareActivity. Any other value selects a share route in message 23,
    // with 1 and 12 going straight to MyStudioActivity.
    private int shareChannel = 0;
    String instagramUrl = App.marketUrlPrefix +"apps/details?id=com.instagram.android";
    String youtubeUrl = App.marketUrlPrefix +"apps/details?id=com.google.android.youtube";
    String facebookUrl = App.marketUrlPrefix +"apps/details?id=com.facebook.katana";
    String whatsappUrl = App.marketUrlPrefix +"apps/details?id=com.whatsapp";
    String lineUrl = App.marketUrlPrefix +"apps/details?id=jp.naver.line.android";
    String emptyStringG = "";
    String emptyStringH = "";
    String emptyStringI = "";
    // Sent as EXTRA_TEXT with most of the direct share intents.
    String shareText = "#sampleapp make by @sampleapp";

    // 导出相关ui
    private TextView exportTipsText;
    private TextView progressText;
    private RelativeLayout exportLayout;
    private Button cancelButton;
    private Button backstageButton;

    boolean destroyed = false;
    // Set when an export succeeds. The next onResume consumes it to open MyStudioActivity with the
    // share extras and then finishes this activity.
    private boolean resumeShare = false;
    private ScreenReceiver screenStateReceiver;

    // Screen-bright wake lock, held only between onResume and onPause and kept alongside
    // FLAG_KEEP_SCREEN_ON.
    private PowerManager.WakeLock wakeLock = null;

    // Reads the project and the export options from the Intent, fits the render view to the
    // display, derives the output size and builds the views. The export itself starts later, on
    // the first window focus gain.
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        LogUtil.debug(logTag, "onCreate begin");
        super.onCreate(savedInstanceState);
        context = this;
        instance = this;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // Gives this activity's handler to CrashHandler; message -1 on that handler reads msg.obj
        // as exception text and can switch the export to software encoding.
        CrashHandler.getInstance().setHandler(handler);
        packageManager = getPackageManager();
        Intent intent = getIntent();
        // This project is passed to ClipManager and, when the export ends, back to EditAc or
        // ShareActivity.
        mediaData = (MediaDatabase) getIntent().getSerializableExtra("serializableImgData");
        exportVideoQuality = getIntent().getIntExtra("exportvideoquality", 1);//导出清晰度

        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        screenWidth = dm.widthPixels;
        screenHeight = dm.heightPixels;
        // When the caller gives no view size, the full display is used.
        glWidth = intent.getIntExtra("glViewWidth", screenWidth);
        glHeight = intent.getIntExtra("glViewHeight", screenHeight);
        shareChannel = intent.getIntExtra("shareChannel", 0);
        // Only a tag of 3 recomputes the size from the clips. Entries 1 and 2 of the result are
        // width and height; entry 0 is the clip type.
        if (3 == intent.getIntExtra("tag", 2)) {
            int[] ret = computeExportSize(); //这里会根据所有视频元素计算出videoMode取值【0,1,2】
            glWidth = ret[1];
            glHeight = ret[2];
        }
        boolean bLandscape = false;
        boolean bRotate = false;

        // A landscape source ends up one of two ways below: kept landscape with the screen axes
        // swapped, or shown in a portrait-fitted view and marked for rotation.
        if(glWidth>glHeight){
            bLandscape = true;
        }
        if(bLandscape){
            // Width over height, so above 1 in this branch.
            float glRatio = (float)glWidth*1.0f/(float)glHeight;
            int targetHeight = FxConfig.outputHeight;
            // Quality 2 and 3 keep FxConfig.outputHeight. Lower qualities pick a height by aspect
            // ratio band: under 1.3, under 1.7, or wider.
            if(exportVideoQuality == 2 || exportVideoQuality == 3){
                targetHeight = FxConfig.outputHeight;
            }else{
                if(glRatio<1.3f){targetHeight = FxConfig.outputHeightLowRatio;}else if(glRatio<1.7f){targetHeight = FxConfig.outputHeightMidRatio;}else{targetHeight = FxConfig.outputHeightHighRatio;}
            }
            // The cast applies to the product, then /8*8 rounds down to a multiple of 8; for
            // example, ratio 1.5 with height 500 gives 750, then 744.
            int targetWidth = (int)(glRatio*targetHeight)/8*8;
            targetHeight = targetHeight/8*8;
            screenWidth = dm.widthPixels;
            screenHeight = dm.heightPixels ;
            // targetWidth only decides which way the view is fitted; it is not stored in any
            // field.
            if(targetWidth>screenWidth){
                //屏幕太窄，导出方向与显示方向不一致
                screenWidth = dm.heightPixels ;
                screenHeight = dm.widthPixels;
                // With the screen axes swapped, the view is scaled to the swapped width, or to the
                // swapped height when that would overflow, keeping its aspect ratio in integer
                // pixels.
                int tempH = glHeight * screenWidth / glWidth;
                if(tempH>screenHeight){
                    glWidth = glWidth * screenHeight /glHeight;
                    glHeight = screenHeight;
                }else{
                    glHeight = glHeight * screenWidth/glWidth;
                    glWidth = screenWidth;
                }

            }else{
                //把显示机显示区域竖过来
                if(glWidth * screenHeight /glHeight>screenWidth){
                    // Fits into the portrait display: if scaling to full height would be wider
                    // than the screen, scale to full width instead. For example, 1280x720 on a
                    // 1080x1920 screen gives 1280*1920/720 = 3413 > 1080, so the view becomes
                    // 1080x607.
                    glHeight = glHeight * screenWidth/glWidth;
                    glWidth = screenWidth;
                }else{
                    glWidth = glWidth * screenHeight /glHeight;
                    glHeight = screenHeight;
                }
                // Marks the output as landscape while the view stays fitted to the unrotated
                // screen; the export size block below reads this flag.
                bRotate = true;
                bLandscape = false;
            }
        }else{
            // Height over width here, at least 1 for portrait and square sources.
            float glRatio = (float)glHeight*1.0f/(float)glWidth;
            int targetHeight = FxConfig.outputHeight;
            if(exportVideoQuality == 2 || exportVideoQuality == 3){
                targetHeight = FxConfig.outputHeight;
            }else{
                if(glRatio<1.3f){targetHeight = FxConfig.outputHeightLowRatio;}else if(glRatio<1.7f){targetHeight = FxConfig.outputHeightMidRatio;}else{targetHeight = FxConfig.outputHeightHighRatio;}
            }
            int targetWidth = (int)(glRatio*targetHeight)/8*8;
            targetHeight = targetHeight/8*8;
            screenWidth = dm.widthPixels;
            screenHeight = dm.heightPixels;
            // Same fit-to-screen rule as the landscape case: full width if full height would
            // overflow, otherwise full height.
            if(glWidth * screenHeight /glHeight>screenWidth){
                glHeight = glHeight * screenWidth/glWidth;
                glWidth = screenWidth;
            }else{
                glWidth = glWidth * screenHeight /glHeight;
                glHeight = screenHeight;
            }
            bRotate = false;
            bLandscape = false;
        }

        LogUtil.debug(logTag, "onCreate formatExportSize befor glWidth:" + glWidth + " glHeight:" + glHeight);

        // Sizes within 16 pixels of 720x1280 or 1080x1920, in either orientation, snap to the
        // exact value; for example, 1076x1910 becomes 1080x1920 after the integer fitting above.
        if ((Math.abs(glWidth - 720) <= 16) && (Math.abs(glHeight - 1280) <= 16)) {
            glWidth = 720;
            glHeight = 1280;
        } else if ((Math.abs(glHeight - 720) <= 16) && (Math.abs(glWidth - 1280) <= 16)) {
            glWidth = 1280;
            glHeight = 720;
        }
        if ((Math.abs(glWidth - 1080) <= 16) && (Math.abs(glHeight - 1920) <= 16)) {
            glWidth = 1080;
            glHeight = 1920;
        } else if ((Math.abs(glHeight - 1080) <= 16) && (Math.abs(glWidth - 1920) <= 16)) {
            glWidth = 1920;
            glHeight = 1080;
        }
        LogUtil.debug(logTag, "onCreate formatExportSize after glWidth:" + glWidth + " glHeight:" + glHeight);
        // Landscape: the output takes the long side as its width, and the view dimensions are
        // swapped so that the view itself is laid out tall.
        if(bLandscape){
            glExportWidth = Math.max(glWidth, glHeight);
            glExportHeight = Math.min(glWidth, glHeight);
            glHeight = glExportWidth;
            glWidth = glExportHeight;
        }else{
            // Rotated: the output is landscape and the view size is kept; the 1080x607 example
            // above exports at 1080 wide by 607 high.
            if(bRotate){
                glExportWidth = Math.max(glWidth, glHeight);
                glExportHeight = Math.min(glWidth, glHeight);
            }
            else{
                // Portrait or square: the long side becomes the output height.
                glExportHeight = Math.max(glWidth, glHeight);
                glExportWidth = Math.min(glWidth, glHeight);
            }
        }
        // The layout must be set before initViews looks up its views.
        setContentView(R.layout.activity_fullscreen_export);
        initViews();
        // Keeps screenOn in step with the display turning on and off.
        screenStateReceiver = new ScreenReceiver(this);
        screenStateReceiver.setScreenListener(new ScreenReceiver.ScreenListener() {

            @Override
            public void onScreenOn() {
                LogUtil.debug(logTag, "onScreenOn");
                screenOn = true;
            }

            @Override
            public void onScreenOff() {
                LogUtil.debug(logTag, "onScreenOff");
                screenOn = false;
            }
        });
    }




    // Back goes through the same two-tap cancel as the cancel button instead of leaving the
    // screen.
    @Override
    public void onBackPressed() {
        cancelExport();
    }

    // Starts the export on the first focus gain after initViews. pendingInit is cleared first, so
    // later focus changes only update the focus flags. startExport needs the renderer that
    // initViews created.
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        LogUtil.debug(logTag, "onWindowFocusChanged begin  hasFocus:" + hasFocus);

        super.onWindowFocusChanged(hasFocus);
        this.hasFocus = hasFocus;
        if (!hasFocus) {

            LogUtil.debug(logTag, "onWindowFocusChanged-wh hasFocus == false");
        } else {
            if (pendingInit) {
                pendingInit = false;
                showExportInfoTip();
                updateProgress(0);
                startExport();
                LogUtil.debug(logTag, "onWindowFocusChanged glWidth:" + renderer.getView().getWidth() + " glHeight:" + renderer.getView().getHeight() + " glExportWidth:" + glExportWidth + " glExportHeight:" + glExportHeight);
            }
            focusLost = false;
        }
    }

    // Builds the RenderView and the export controls. It must run after onCreate has computed
    // glWidth, glHeight, glExportWidth and glExportHeight, because it reads all four.
    @SuppressLint("NewApi")
    private void initViews() {
        glContainer = (RelativeLayout) findViewById(R.id.rl_fx_openglview);
        pendingInit = true;
        // FxManager is initialised before the RenderView is built and before setScreenSize
        // receives the export size.
        FxManager.initialize();
        renderer = new RenderView(this, handler);
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(glWidth, glHeight);
        renderer.getView().setLayoutParams(lp);
        renderer.getView().setVisibility(View.VISIBLE);
        FxManager.setScreenSize(glExportWidth, glExportHeight);

        // Fully transparent, so the view renders without showing over the progress UI.
        renderer.getView().setAlpha(0.0f);
        // In hardware-encode mode the view is not attached here; message -1 attaches it if
        // encoding falls back to software.
        if (!FxConfig.hardwareEncode) {
            glContainer.addView(renderer.getView());
        }

        exportLayout = (RelativeLayout) findViewById(R.id.fm_export);
        progressText = (TextView) findViewById(R.id.tv_progress);
        exportTipsText = (TextView) findViewById(R.id.tv_export_tips);
        if (exportVideoQuality == 3) {
            TextView exportTipsForExport1080pText = (TextView) findViewById(R.id.tv_export_1080p_tips);
            exportTipsForExport1080pText.setVisibility(View.VISIBLE);
        }

        cancelButton = (Button) findViewById(R.id.bt_export_cancel);
        backstageButton = (Button) findViewById(R.id.bt_export_backstage);
        backstageButton.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        backstageButton.getPaint().setAntiAlias(true);

        // Export mode 0, the default, shows the button that sends the user to the home screen
        // while the export continues.
        int show = PrefUtil.getExportMode(context, 0);
        if (show == 0) {
            backstageButton.setVisibility(View.VISIBLE);
        } else {
            backstageButton.setVisibility(View.GONE);
        }
        OnClickListener listener = new OnClickListener() {

            @Override
            public void onClick(View v) {
                cancelExport();
            }
        };
        cancelButton.setOnClickListener(listener);

        OnClickListener listenerok = new OnClickListener() {
            @Override
            public void onClick(View v) {

                // Launches the home screen without finishing this activity, so the export keeps
                // running behind it.
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_MAIN);
                intent.addCategory(Intent.CATEGORY_HOME);
                startActivity(intent);
            }
        };
        backstageButton.setOnClickListener(listenerok);
    }

    @SuppressLint("InlinedApi")
    @Override
    protected void onRestart() {
        LogUtil.debug(logTag, "onRestart begin");
        super.onRestart();
    }

    @Override
    protected void onStart() {
        LogUtil.debug(logTag, "onStart begin");
        super.onStart();
    }

    // Releases the wake lock taken in onResume and clears the field, so the next onResume takes a
    // new one.
    @Override
    protected void onPause() {
        LogUtil.debug(logTag, "onPause begin");
        if (wakeLock != null) {
            wakeLock.release();
            wakeLock = null;
        }
        super.onPause();
    }

    @Override
    protected void onResume() {
        LogUtil.debug(logTag, "onResume begin");
        super.onResume();
        // The null check pairs this with the release in onPause, so at most one lock is held.
        if (wakeLock == null) {
            PowerManager pm = (PowerManager)getSystemService(Context.POWER_SERVICE);
            wakeLock = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK, "XYTEST");
            wakeLock.acquire();
        }

        // Set by a successful export. Coming back here after a share app closes moves on to
        // MyStudioActivity, finishing any existing instance first so that it starts fresh with the
        // share extras.
        if(resumeShare) {
            resumeShare = false;
            MyStudioActivity.needRestart = true;
            if (MyStudioActivity.instance != null) {
                MyStudioActivity.instance.finish();
            }
            Intent intent = new Intent();
            intent.setClass(context, MyStudioActivity.class);
            intent.putExtra("shareChannel", shareChannel);
            intent.putExtra("export2share", true);
            intent.putExtra("path", sharePath);
            context.startActivity(intent);
            ((Activity) context).finish();
            // Cleared after the hand-off so a later export does not see this path.
            VideoCreator.outputFilePath = null;
        }
    }

    @Override
    protected void onStop() {
        LogUtil.debug(logTag, "onStop begin");
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        LogUtil.debug(logTag, "onDestroy begin");
        destroyed = false;
        super.onDestroy();
        // Unregisters the screen receiver created in onCreate.
        screenStateReceiver.unregister();

        // Restores the output size ShareActivity saved (savedWidth/savedHeight) before a 1080 export.
        // It only runs when both saved values are nonzero, and zeroing them stops a second restore.
        if (FxConfig.outputHeight == 1080 && FxConfig.savedHeight != 0 && FxConfig.savedWidth != 0) {
            // 恢复导出前保存的输出尺寸
            FxConfig.outputHeight = FxConfig.savedHeight;
            FxConfig.outputWidth = FxConfig.savedWidth;
            FxConfig.savedHeight = 0;
            FxConfig.savedWidth = 0;
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        LogUtil.debug(logTag, "onConfigurationChanged begin");
        super.onConfigurationChanged(newConfig);
    }

    // Cancel takes two taps: the first shows a toast and opens a two-second window, and a tap
    // inside that window aborts the running stage. With exportState 1 the VideoMuxer transcode is
    // aborted; with 0, the software VideoEncoder is aborted, or under hardware encoding
    // RenderView.encodeOk is set to false.
    private void cancelExport() {

        if (cancelConfirmPending) {


            if (1 == exportState) {
                LogUtil.debug("JNIMsg", "VideoMuxer.nativeAbortTranscodingRunningInfo called");
                VideoMuxer.nativeAbortTranscodingRunningInfo();
            } else if (exportState == 0) {
                if (!FxConfig.hardwareEncode) {
                    LogUtil.debug("JNIMsg", "VideoEncoder.AbortEncode called");
                    VideoEncoder.AbortEncode();
                } else {

                    LogUtil.debug("JNIMsg", "hw VideoEncoder.AbortEncode called");
                    RenderView.encodeOk = false;
                }

            }
            // The abort does not leave the screen itself; exportCanceled makes the later message
            // 23 delete the output file and return to EditAc.
            exportCanceled = true;
            com.umeng.a.c.a(context, "OUTPUT_STOP_EXPORTING");

        } else {
            // First tap: only a toast; the export keeps running.
            ToastHelper.showToast(context.getResources().getString(R.string.stop_exporting_video_tip),-1,1);
            // 2秒内再次点击才取消导出
            new Thread() {

                @Override
                public void run() {
                    // The window opens when this thread starts and closes after the sleep; an
                    // interrupt leaves the flag true.
                    cancelConfirmPending = true;
                    try {
                        Thread.sleep(2000);
                        cancelConfirmPending = false;
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }.start();
        }
    }

    // Written by the timer thread in cancelExport and read by cancelExport on the main thread.
    private boolean cancelConfirmPending = false;
    // Created in a field initialiser on the main thread, so every message sent to it runs on the
    // main thread. It is given to CrashHandler, RenderView and ClipManager.
    final Handler handler = new Handler() {
        @Override
        public void handleMessage(android.os.Message msg) {

            switch (msg.what) {

                // -1 carries exception text in msg.obj. Text naming MediaCodecRecorder or
                // EncodeThread is treated as a hardware encoder failure: device details are
                // reported, the preferences switch later exports to software, the view is
                // attached, and message 47 restarts output. Any other text is only logged.
                case -1:
                    if (msg.obj != null) {
                        String exInfo = (String) msg.obj;
                        LogUtil.debug(null, "FulklExport exInfo:" + exInfo);
                        if (exInfo != null) {
                            if (exInfo.contains("MediaCodecRecorder") || exInfo.contains("EncodeThread")) {
                                ToastHelper.showToast(R.string.export_hw_encoder_err_auto_change_to_sw);
                                com.umeng.a.c.a(context, "HW_ENCODER_ERR");
                                HashMap<String, String> map = new HashMap<String, String>();
                                map.put("osVersion", DeviceUtil.getAndroidVersionName() + " " + DeviceUtil.getSdkVersion());
                                map.put("device", DeviceUtil.getModel());
                                map.put("cpuCommand", DeviceUtil.getCpuAbi());
                                map.put("cpuName", DeviceUtil.getCpuName());
                                map.put("cpuCoreNum", "" + DeviceUtil.getCpuCoreCount());
                                map.put("romMemory", "" + FileUtil.formatSize(DeviceUtil.getDataTotalSize(), 1073741824L));
                                map.put("screenWH", DeviceUtil.getScreenShortSide(context) + "*" + DeviceUtil.getScreenLongSide(context));
                                com.umeng.a.c.a(context, "HW_ENCODER_ERR_DEVICE_INFO", map.toString());

                                // Persisted, so later exports start in software mode.
                                PrefUtil.setHwEncoderErr(context, true);
                                PrefUtil.setHwEncodeMode(context, 0);

                                FxConfig.hardwareEncode = false;
                                if(!FxConfig.hardwareEncode){

                                    // Attaches the view that initViews left out under hardware
                                    // encoding, matching what initViews does in software mode.
                                    glContainer.addView(renderer.getView());
                                }

                                handler.sendEmptyMessage(47);
                            }
                        }
                    }
                    break;

                case 20: { // 导出准备完成
                    // Sent by startExport once the pipeline is set up. It shows the progress
                    // layout and saves the export record in preferences.
                    VideoCreator.setExportMode(4);

                    exportLayout.setVisibility(View.VISIBLE);
                    saveExportInfo(mediaData);
                    com.umeng.a.c.a(context, "FG_EXPORT_PREPARED");
                    break;
                }

                // Each stage reports 0..100, mapped onto one bar: the encoder stage to 0..80 and
                // the muxer stage to 80..99. For example, encoder 50 gives 40; muxer 50 gives
                // (int)9.9999995 + 80 = 89; muxer 100 gives 99 because 100*0.19999999f truncates
                // to 19. Other states pass through unchanged.
                case 21: { // FX_STATE_VIDEO_EXPORT_UPDATE_PROGRESS
                    if (exporting) {
                        Bundle b = msg.getData();
                        exportState = b.getInt("state");
                        int progress = b.getInt("progress");
                        LogUtil.debug(null, "FulklExport FX_STATE_VIDEO_EXPORT_UPDATE_PROGRESS progress1:" + progress);
                        if (1 == exportState) {
                            progress = (int) (progress * 0.19999999f) + 80;
                        } else if (exportState == 0) {
                            progress = (int) (0.8f * progress);
                        }
                        updateProgress(progress);
                        LogUtil.debug(null, "FulklExport FX_STATE_VIDEO_EXPORT_UPDATE_PROGRESS progress2:" + progress);
                        if (1 == exportState) {

                        } else if (exportState == 0) {

                        }

                        // A notification is posted only in background or hardware export. The
                        // notifier is created once and reused, and its tip follows the stage.
                        if (FxConfig.backgroundExporting || FxConfig.hardwareEncode) {
                            ExportNotifyBean exportBean = new ExportNotifyBean();

                            exportBean.title = getResources().getString(R.string.app_name);
                            exportBean.progress = progress;
                            exportBean.speedStr = "";
                            exportBean.exportInfo = "";
                            if (1 == exportState) {
                                exportBean.tip = getString(R.string.export_output_muxer_tip);

                            } else if (exportState == 0) {
                                exportBean.tip = context.getString(R.string.export_output_title);
                            }
                            if (exportNotifier == null) {
                                exportNotifier = new ExportNotifier(context);
                            }
                            exportNotifier.notifyProgress(exportBean, false);
                        }
                    }
                    break;
                }
                case 22: { // 导出结束

                    // Clears the progress notification and marks the export as canceled, so
                    // message 23 takes its cancel branch: the output file is deleted and the
                    // editor reopens.
                    PrefUtil.setExportState(context, "idle");
                    if (exportNotifier != null) {
                        exportNotifier.notifyProgress(null, true);
                    }

                    exportCanceled = true;
                    handler.sendEmptyMessage(23);
                    break;

                }
                case 23: { // 退出导出

                    // Teardown shared by both outcomes: it frees the encoder buffer, clears the GL
                    // colour and depth buffers, puts FxRenderer back in preview mode, and detaches
                    // and drops the RenderView before the outcome branch runs.
                    PrefUtil.setExportState(context, "idle");
                    VideoEncoder.ReleaseEncodingBuffer();
                    GLES20.glClearColor(0.0f, 0.0f, 0.0f, 1.0f);
                    GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);
                    FxRenderer.setRenderMode(RenderMode.Preview);

                    if (renderer != null) {
                        renderer.setBackgroundPlaying(false);
                        renderer.releaseBackgroundView();
                        glContainer.removeView(renderer.getView());

                        // The render thread is released only for a background export. Nulling
                        // renderer afterwards also makes a message 47 thread that has not yet run
                        // skip beginOutput.
                        if (true == FxConfig.backgroundExporting && renderer.getView() != null) {
                            HLRenderThread.release();
                        }
                        renderer = null;

                    }
                    // Cancel branch: deletes the partial output, resets the export flags and
                    // reopens EditAc with the same project.
                    if (exportCanceled) {
                        FileUtil.deleteFile(VideoCreator.outputFilePath);
                        exportCanceled = false;
                        LogUtil.debug("FX_STATE_PLAY_RESET_MEDIABASE", "FX_STATE_VIDEO_EXPORT_END");
                        FxConfig.backgroundExporting = false;
                        RenderView.encoding = false;
                        exporting = false;
                        Intent intent = new Intent(FulklExport.this, EditAc.class);
                        intent.putExtra("serializableImgData", mediaData);
                        startActivity(intent);
                        finish();
                        if(!FxConfig.hardwareEncode){
                            com.umeng.a.c.a(context, "EXPORT_SW_FG_CANCEL");
                        }else{
                            com.umeng.a.c.a(context, "EXPORT_HW_BG_CANCEL");
                        }

                    } else {
                        // Success branch: posts a 100% notification pointing at MyStudioActivity
                        // if a notifier exists, resets the flags and arms resumeShare before
                        // routing the file.
                        if(!FxConfig.hardwareEncode){
                            com.umeng.a.c.a(context, "EXPORT_SW_FG_SUCCESSFUL");
                        }else{
                            com.umeng.a.c.a(context, "EXPORT_HW_BG_SUCCESSFUL");
                        }
                        if ((FxConfig.backgroundExporting || FxConfig.hardwareEncode) && exportNotifier != null) {
                            ExportNotifyBean exportBean = new ExportNotifyBean();

                            exportBean.title = getResources().getString(R.string.app_name);
                            exportBean.progress = 100;
                            exportBean.speedStr = "";
                            exportBean.exportInfo = "";
                            exportBean.tip = getResources().getString(R.string.export_output_complete);
                            exportBean.clsName = "activity.MyStudioActivity";

                            exportNotifier.notifyProgress(exportBean, false);
                        }
                        RenderView.encoding = false;
                        exporting = false;
                        FxConfig.backgroundExporting = false;

                        com.umeng.a.c.a(context, "VIDEO_EXPORT_SUCCESS_FULLSCREEN");

                        resumeShare=true;

                        MyStudioActivity.needRestart = true;
                        // Captured before the static is cleared, because every route below reads
                        // sharePath.
                        sharePath = VideoCreator.outputFilePath;
                        VideoCreator.outputFilePath = null;
                        // Channels 1 and 12 skip afterExport. Every other nonzero channel runs
                        // afterExport first and then sends the file to an app. Channel 0 goes to
                        // ShareActivity in the final else.
                        if (shareChannel != 0) {
                            if (shareChannel == 12 || shareChannel == 1) {
                            } else {
                                afterExport();
                            }
                            // Channels 12 and 1 open MyStudioActivity with the share extras at
                            // once, finishing any existing instance first, and then finish this
                            // activity.
                            if (shareChannel == 12) {
                                if (MyStudioActivity.instance != null) {
                                    MyStudioActivity.instance.finish();
                                }
                                Intent intent = new Intent();
                                intent.setClass(context, MyStudioActivity.class);
                                intent.putExtra("shareChannel",shareChannel);
                                intent.putExtra("export2share", true);
                                intent.putExtra("path", sharePath);
                                context.startActivity(intent);
                                ((Activity)context).finish();
                            } else if (shareChannel == 1) {
                                if (MyStudioActivity.instance != null) {
                                    MyStudioActivity.instance.finish();
                                }
                                Intent intent = new Intent();
                                intent.setClass(context, MyStudioActivity.class);
                                intent.putExtra("shareChannel",shareChannel);
                                intent.putExtra("export2share", true);
                                intent.putExtra("path", sharePath);
                                context.startActivity(intent);
                                ((Activity)context).finish();
                            } else if (shareChannel == 2) {
                                // Fixed target component. The send happens only if the path exists
                                // as a regular file.
                                if (sharePath == null) return;
                                Intent intent = new Intent();
                                ComponentName comp = new ComponentName("com.tencent.mm",
                                        "com.tencent.mm.ui.tools.ShareImgUI");
                                intent.setComponent(comp);
                                intent.setAction(Intent.ACTION_SEND);
                                intent.setType("video/*");
                                File videoFile = new File(sharePath);
                                if (videoFile != null && videoFile.exists() &&videoFile.isFile()) {
                                    intent.setType("video/*");
                                    intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(videoFile));
                                    startActivity(intent);
                                }
                            } else if (shareChannel == 3) {

                                // Channels 3, 4, 5, 6 and 11 target the activity in the
                                // ResolveInfo passed as paramResolveInfo in the launching Intent.
                                ResolveInfo info = getIntent().getParcelableExtra("paramResolveInfo");
                                if (sharePath == null) {
                                    return;
                                }
                                ActivityInfo localActivityInfo = info.activityInfo;
                                ComponentName localComponentName = new ComponentName(
                                        localActivityInfo.applicationInfo.packageName, localActivityInfo.name);
                                Intent intent = new Intent(Intent.ACTION_SEND);
                                intent.setType("video/*");
                                intent.setComponent(localComponentName);

                                File videoFile = new File(sharePath);
                                if (videoFile != null && videoFile.exists() && videoFile.isFile()) {
                                    intent.setType("video/*");
                                    intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(videoFile));
                                    startActivity(intent);
                                }


                            } else if (shareChannel == 4) {

                                ResolveInfo info = getIntent().getParcelableExtra("paramResolveInfo");
                                if (sharePath == null) {
                                    return;
                                }
                                // Same target and checks as channel 3, with the action set through
                                // setAction.
                                Intent intent = new Intent();
                                ActivityInfo activityInfo = info.activityInfo;
                                intent.setComponent(new ComponentName(activityInfo.applicationInfo.packageName, activityInfo.name));
                                intent.setAction(Intent.ACTION_SEND);
                                intent.setType("video/*");

                                File videoFile = new File(sharePath);
                                if (videoFile != null && videoFile.exists() && videoFile.isFile()) {
                                    intent.setType("video/*");
                                    intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(videoFile));
                                    startActivity(intent);
                                }
                            } else if (shareChannel == 5) {
                                ResolveInfo info = getIntent().getParcelableExtra("paramResolveInfo");
                                if (sharePath == null) {
                                    return;
                                }
                                // A file Uri with its scheme, as the other channels send.
                                Uri localUri = Uri.fromFile(new File(sharePath));
                                ActivityInfo localActivityInfo = info.activityInfo;
                                ComponentName localComponentName = new ComponentName(localActivityInfo.applicationInfo.packageName, localActivityInfo.name);
                                // Adds title, subject and share text extras alongside the file
                                // Uri.
                                Intent localIntent = new Intent("android.intent.action.SEND");
                                localIntent.setType("video/*");
                                localIntent.setComponent(localComponentName);
                                localIntent.putExtra(Intent.EXTRA_TITLE, "Title");
                                localIntent.putExtra(Intent.EXTRA_SUBJECT, "Subject");
                                localIntent.putExtra(Intent.EXTRA_TEXT, shareText);
                                localIntent.putExtra(Intent.EXTRA_STREAM, localUri);
                                startActivity(localIntent);
                            } else if (shareChannel == 6) {
                                // Channel 6 sends a MediaStore content Uri. It inserts a video row
                                // with the path, MIME type video/mp4 and DATE_ADDED in seconds. If
                                // the insert returns null, it looks up an existing row with
                                // queryVideoContentUri, and if that also fails it shows an error
                                // toast and sends nothing.
                                ContentValues image = new ContentValues(4);
                                image.put(MediaStore.Images.Media.DATE_ADDED, System.currentTimeMillis() / 1000);
                                image.put(MediaStore.Video.Media.MIME_TYPE, "video/mp4");
                                LogUtil.debug("ShareLog", "share path = " + sharePath);
                                image.put(MediaStore.Images.Media.DATA, sharePath);
                                Uri uri = context.getContentResolver().insert(
                                        MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                                        image);
                                if (uri == null) {
                                    String path = queryVideoContentUri(context, sharePath);
                                    if (path != null) {
                                        uri = Uri.parse(path);
                                    } else {
                                        ToastHelper.showToast(context.getResources().getString(R.string.share_info_error), -1, 1);
                                        com.umeng.a.c.a(context, "SHARE_VIA_YOUTUBE_FAIL");
                                        return;
                                    }
                                }
                                ResolveInfo info = getIntent().getParcelableExtra("paramResolveInfo");
                                ActivityInfo activityInfo = info.activityInfo;
                                ComponentName comp = new ComponentName(activityInfo.applicationInfo.packageName, activityInfo.name);
                                Intent intent = new Intent("android.intent.action.SEND");
                                intent.setType("video/*");
                                intent.setComponent(comp);
                                intent.putExtra(Intent.EXTRA_TITLE, "Title");
                                intent.putExtra("android.intent.extra.SUBJECT", "Subject");
                                intent.putExtra("android.intent.extra.TEXT", shareText);
                                intent.putExtra("android.intent.extra.STREAM", uri);
                                startActivity(intent);
                            } else if (shareChannel == 8) {
                                // A file Uri with its scheme, as the other channels send.
                                Uri localUri = Uri.fromFile(new File(sharePath));
                                ResolveInfo info = getIntent().getParcelableExtra("paramResolveInfo");
                                ActivityInfo localActivityInfo = info.activityInfo;
                                // The component here is fixed in code, not taken from the
                                // ResolveInfo.
                                ComponentName localComponentName =
                                        new ComponentName("jp.naver.line.android", "jp.naver.line.android.activity.selectchat.SelectChatActivity");
                                Intent localIntent = new Intent("android.intent.action.SEND");
                                localIntent.setType("video/*");
                                localIntent.setComponent(localComponentName);
                                localIntent.putExtra(Intent.EXTRA_TITLE, "Title");
                                localIntent.putExtra(Intent.EXTRA_SUBJECT, "Subject");
                                localIntent.putExtra(Intent.EXTRA_TEXT, shareText);
                                localIntent.putExtra(Intent.EXTRA_STREAM, localUri);
                                startActivity(localIntent);
                            } else if (shareChannel == 9) {
                                // A file Uri with its scheme, as the other channels send.
                                Uri localUri = Uri.fromFile(new File(sharePath));
                                // Fixed component named in code, with the same extras as channel
                                // 8.
                                ComponentName localComponentName =
                                        new ComponentName("com.whatsapp", "com.whatsapp.ContactPicker");
                                Intent localIntent = new Intent("android.intent.action.SEND");
                                localIntent.setType("video/*");
                                localIntent.setComponent(localComponentName);
                                localIntent.putExtra(Intent.EXTRA_TITLE, "Title");
                                localIntent.putExtra(Intent.EXTRA_SUBJECT, "Subject");
                                localIntent.putExtra(Intent.EXTRA_TEXT, shareText);
                                localIntent.putExtra(Intent.EXTRA_STREAM, localUri);
                                startActivity(localIntent);
                            } else if (shareChannel == 10) {
                                File videoFile = new File(sharePath);
                                // ACTION_SEND with an smsto: data Uri, the file name as subject
                                // and a text body string.
                                Intent intent = new Intent(Intent.ACTION_SEND, Uri.parse("smsto:"));
                                intent.putExtra("subject", videoFile.getName());
                                intent.setType("video/*");
                                intent.putExtra("body", context.getResources().
                                        getString(R.string.send_to_friend_sms));
                                intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(videoFile));
                                startActivity(intent);
                            } else if (shareChannel == 11) {
                                ResolveInfo info = getIntent().getParcelableExtra("paramResolveInfo");
                                Uri localUri = Uri.fromFile(new File(sharePath));
                                ActivityInfo localActivityInfo = info.activityInfo;
                                ComponentName localComponentName = new ComponentName(localActivityInfo.applicationInfo.packageName, localActivityInfo.name);
                                Intent localIntent = new Intent("android.intent.action.SEND");
                                localIntent.setType("video/*");
                                localIntent.setComponent(localComponentName);
                                localIntent.putExtra(Intent.EXTRA_TEXT, shareText);
                                localIntent.putExtra(Intent.EXTRA_STREAM, localUri);
                                startActivity(localIntent);
                            } else if (shareChannel == 14) {

                                ShareToMessengerParams shareParams = ShareToMessengerParams.newBuilder(
                                        Uri.parse("file://" + sharePath), "video/mp4")
                                        .setMetaData("{ \"video\" : \"video\" }")
                                        .build();

                                // Sharing from an Activity
                                MessengerUtils.shareToMessenger(FulklExport.instance, 1 , shareParams);

                            } else if (shareChannel == 13) {

                                File videoFile = new File(sharePath);

                                // No component is set, so the platform chooses the receiver.
                                Intent intent = new Intent(Intent.ACTION_SEND);
                                intent.putExtra("subject", videoFile.getName());
                                intent.setType("video/*");
                                intent.putExtra("body", context.getResources().
                                        getString(R.string.send_to_friend_sms));
                                intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(videoFile));
                                startActivity(intent);
                            } else if (shareChannel == 7) {
                                // Channel 7 compares the chosen package with one named in code.
                                // Any other package gets a direct file Uri; that package gets the
                                // MediaStore insert-or-lookup route used by channel 6.
                                ResolveInfo info = getIntent().getParcelableExtra("paramResolveInfo");
                                Uri localUri = Uri.fromFile(new File(sharePath));
                                if (!info.activityInfo.packageName.equals("com.google.android.youtube")) {
                                    LogUtil.info("shareDefault", "packageName" + info.activityInfo.packageName + "name" + info.activityInfo.name);
                                    Intent localIntent = new Intent(Intent.ACTION_SEND);
                                    localIntent.setType("video/*");
                                    localIntent.putExtra(Intent.EXTRA_STREAM, localUri);
                                    localIntent.putExtra(Intent.EXTRA_TEXT, shareText);
                                    ComponentName localComponentName = new ComponentName(info.activityInfo.packageName, info.activityInfo.name);
                                    localIntent.setComponent(localComponentName);
                                    startActivity(localIntent);
                                } else {
                                    ContentValues image = new ContentValues(4);
                                    image.put(MediaStore.Images.Media.DATE_ADDED, System.currentTimeMillis() / 1000);
                                    image.put(MediaStore.Video.Media.MIME_TYPE, "video/mp4");
                                    LogUtil.debug("ShareLog", "share path = " + sharePath);
                                    image.put(MediaStore.Images.Media.DATA, sharePath);
                                    Uri uri = context.getContentResolver().insert(
                                            MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                                            image);
                                    if (uri == null) {
                                        String path = queryVideoContentUri(context, sharePath);
                                        if (path != null) {
                                            uri = Uri.parse(path);
                                        } else {
                                            ToastHelper.showToast(context.getResources().getString(R.string.share_info_error), -1, 1);
                                            com.umeng.a.c.a(context, "SHARE_VIA_YOUTUBE_FAIL");
                                            return;
                                        }
                                    }
                                    ActivityInfo activityInfo = info.activityInfo;
                                    ComponentName comp = new ComponentName(activityInfo.applicationInfo.packageName, activityInfo.name);
                                    Intent intent = new Intent("android.intent.action.SEND");
                                    intent.setType("video/*");
                                    intent.setComponent(comp);
                                    intent.putExtra(Intent.EXTRA_TITLE, "Title");
                                    intent.putExtra("android.intent.extra.SUBJECT", "Subject");
                                    intent.putExtra("android.intent.extra.TEXT", shareText);
                                    intent.putExtra("android.intent.extra.STREAM", uri);
                                    startActivity(intent);
                                }
                            }
                        } else {
                            // Channel 0: ShareActivity gets the path, the project under the key
                            // date, and the share flags. App.exportState is reset before it
                            // starts, and this activity finishes.
                            Intent intent = new Intent();
                            intent.setClass(context, ShareActivity.class);
                            intent.putExtra("path", sharePath);
                            intent.putExtra("exporttype", "4");
                            intent.putExtra("date", mediaData);
                            intent.putExtra("isDraft", true);
                            intent.putExtra("enableads", true);
                            intent.putExtra("export2share", true);
                            intent.putExtra("shareChannel", shareChannel);
                            App.exportState = 0;
                            context.startActivity(intent);
                            ((Activity)context).finish();
                            VideoCreator.outputFilePath = null;

                        }
                    }
                    break;
                }
                // Starts output on a new thread with the quality and the export size; message -1
                // sends this after falling back to software. The renderer check skips output once
                // teardown has nulled the view.
                case 47: { // FX_STATE_BACKGROUND_EXPORT_INIT_FINISHED
                    LogUtil.debug(null, "Export FX_STATE_BACKGROUND_EXPORT_INIT_FINISHED received~");
                    new Thread(new Runnable() {

                        @Override
                        public void run() {
                            if (renderer != null) {
                                LogUtil.debug(null, "Export BeginOutput start~");
                                renderer.beginOutput(exportVideoQuality, glExportWidth, glExportHeight);
                            }
                        }
                    }).start();
                    break;
                }

                default:
                    break;
            }
        }




    };

    // Debug builds only: shows a toggle for a persisted FxConfig flag, labelled with the action
    // the next tap will perform.
    private void showExportInfoTip() {
        if (Tools.isDebuggable(context)) {
            RelativeLayout showExportInfoTipLayout = (RelativeLayout) findViewById(R.id.rl_show_exportinfo_tip);
            final TextView tv = (TextView) findViewById(R.id.tv_show_exportinfo_tip);
            if (FxConfig.isExportInfoShown(context)) {
                tv.setText("关闭导出详情");
            } else {
                tv.setText("打开导出详情");
            }

            showExportInfoTipLayout.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Reads the current value, sets the label for the new state, then stores the
                    // inverse.
                    boolean show = FxConfig.isExportInfoShown(context);
                    if (!show) {
                        tv.setText("关闭导出详情");
                    } else {
                        tv.setText("打开导出详情");
                    }

                    FxConfig.setExportInfoShown(context, !show);
                }
            });
            showExportInfoTipLayout.setVisibility(View.VISIBLE);
        }
    }

    // Shows a value that callers have already mapped to 0..100.
    private void updateProgress(int progress) {
        progressText.setText(progress + "%");
    }

    // Runs once per activity, because exportPipeline stays non-null after the first call, and
    // needs the RenderView from initViews. exporting is set before message 20 is queued, so
    // progress messages are accepted from then on; message 20 itself runs on the main looper after
    // this method returns.
    private void startExport() {
        if (exportPipeline == null) {
            renderer.setRange(0, 1);
            renderer.setInitBusy(false);

            exportPipeline = new ClipManager(this, renderer, handler);
            exportPipeline.setScreenSize(glExportWidth, glExportHeight);
            exportPipeline.setMediaDatabase(mediaData);
            exportPipeline.refresh(true, 0);
            exporting = true;
            Message msg = new Message();
            msg.what = 20;
            handler.sendMessage(msg);
        }
    }

    /**
     * 旋转动画效果
     *
     * @param v
     */
    public void showAnimation(View v) {
        // Rotates the view 270 degrees about its centre over 10 ms and keeps the end state, so the
        // turn is effectively immediate.
        RotateAnimation animation = new RotateAnimation(0, 270, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        animation.setDuration(10);
        animation.setFillAfter(true);
        v.startAnimation(animation);
    }

    // Finds the MediaStore video row whose DATA column matches videoPath and returns its content
    // Uri as text: the base Uri, a slash and the _ID. Returns null when no row matches or the
    // query throws; in the throw case it also shows an error toast.
    public static String queryVideoContentUri(Context context, String videoPath) {
        ContentResolver cr = context.getContentResolver();
        String path = null;
        Cursor cursor = null;
        try {
            Uri baseUri = MediaStore.Video.Media.getContentUri("external");

            String[] projection = new String[]{ MediaStore.Video.Media._ID };

            cursor = cr.query(baseUri,
                    projection, MediaStore.Images.Media.DATA + " LIKE ?",
                    new String[]{ videoPath },
                    null);
            // Positions on the first row when there is one; the count check below decides whether
            // that row is read.
            cursor.moveToFirst();
            int columnIndex = cursor.getColumnIndex(projection[0]);
            LogUtil.info("ShareLog", "columnIndex=" + columnIndex);
            if (cursor.getCount() == 0) {

            } else {
                long imageId = cursor.getLong(columnIndex);
                // Closed early on the hit path; the finally block closes it only if it is still
                // open, so it is never closed twice.
                cursor.close();

                // An _ID of -1 is treated as no match.
                if (imageId != -1)
                    path = (baseUri.toString() + "/" + imageId);
                else
                    path = null;

                LogUtil.debug("ShareLog", "videoUriStr=" + path);
            }
        } catch (Exception e) {
            ToastHelper.showToast(context.getResources().getString(R.string.share_info_error), -1, 1);
            com.umeng.a.c.a(context, "SHARE_VIA_YOUTUBE_FAIL");
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return path;
    }

    // Derives a display size for the project from its clips and videoMode and returns {clip type,
    // width, height}. It starts from the current glWidth and glHeight, sets
    // FxConfig.adaptClipRatio and fixedRatio as side effects, and fills in mediaData.videoMode
    // when it is -1. Without a project or clip list it returns {0, glWidth, glHeight}.
    private int[] computeExportSize() {
        if (mediaData == null) {
            return new int[]{0, glWidth, glHeight};
        }

        ArrayList<MediaClip> mcArray = mediaData.getClipArray();
        if (mcArray == null) {
            return new int[]{0, glWidth, glHeight};
        }

        int videoWidth = this.glWidth;
        int videoHeight = this.glHeight;
        Object[] clipType = mediaData.getClipType();
        // getClipType supplies the clip type as an Integer at index 0 and a list of MediaClipBean
        // at index 1; both casts rely on that layout.
        int clipTypeValue = (Integer) clipType[0];
        ArrayList<MediaClipBean> clipBeans = (ArrayList<MediaClipBean>) clipType[1];

        // An unset mode (-1) is chosen from the clip type: 0 and 1 give mode 0, 2 gives mode 2, 3
        // gives mode 1. Any other type leaves -1, which matches no case below, so only the
        // clamping and the theme rule change the size.
        if(mediaData.videoMode == -1){
            switch (clipTypeValue) {
                case 0:
                    mediaData.videoMode = 0;
                    break;
                case 1:
                    mediaData.videoMode = 0;
                    break;
                case 2:
                    mediaData.videoMode = 2;
                    break;
                case 3:
                    mediaData.videoMode = 1;
                    break;
                default:
                    break;
            }
        }
        System.out.println("videoMode:"+mediaData.videoMode);

        mcArray.size();
        switch (mediaData.videoMode){
            case 0: {
                // Clip type 2 in mode 0 is a 16:9 box across the screen width; for example, width
                // 1080 gives 1080*9/16 = 607.
                if(clipTypeValue == 2){
                    videoWidth = screenWidth;
                    videoHeight = screenWidth*9/16;
                }else {
                    FxConfig.adaptClipRatio = true;
                    videoWidth = glWidth;
                    float maxRatio = 0.0f;
                    int nPos = 0;
                    int nUserCropSize = clipBeans.size();
                    if(nUserCropSize!=0) {
                        MediaClipBean pMc = null;
                        // Picks the widest clip among those with a nonzero width and
                        // orientationType 0. If none qualifies, nPos stays 0 and the first clip is
                        // used.
                        for (int i = 0; i < nUserCropSize; i++) {
                            //计算最大宽高比
                            pMc = clipBeans.get(i);
                            if (pMc.width == 0 || pMc.orientationType != 0) {
                                continue;
                            }
                            int rWidth = pMc.width;
                            int rHeight = pMc.height;
                            float r = (float) rWidth * 1.0f / (float) rHeight;
                            if (r > maxRatio) {
                                maxRatio = r;
                                nPos = i;
                            }
                        }
                        pMc = clipBeans.get(nPos);
                        float rPic;
                        if(0.0f == maxRatio){
                            rPic = (float) pMc.width * 1.0f / (float) pMc.height;
                        }
                        else{
                            if 	(0.0f == maxRatio){
                                rPic = (float) pMc.width * 1.0f / (float)pMc.height;
                            }
                            else{
                                rPic = (float) pMc.width * 1.0f / (float)pMc.height;
                            }
                        }

                        // The height follows the chosen clip's ratio at the view width: a
                        // 1920x1080 clip at width 1080 gives 1080*1080/1920 = 607. A zero-width
                        // clip keeps the previous height.
                        videoHeight = pMc.width == 0 ? videoHeight : pMc.height * videoWidth / pMc.width;
                    }
                }
                break;
            }

            // Mode 1 is a square as wide as the screen, with a fixed ratio.
            case 1:
                videoHeight = screenWidth;
                videoWidth = videoHeight;
                FxConfig.adaptClipRatio = false;
                FxConfig.fixedRatio = true;
                break;
            case 2: {
                FxConfig.adaptClipRatio = true;
                videoHeight = glHeight;
                float maxRatio = 0.0f;
                int nPos = 0;
                int size = clipBeans.size();
                MediaClipBean pMc = null;
                if(size!=0) {
                    // Same widest-ratio pick as mode 0, skipping only zero-height clips, but here
                    // the height is kept and the width follows.
                    for (int i = 0; i < size; i++) {
                        pMc = clipBeans.get(i);
                        if (pMc.height == 0) {
                            continue;
                        }
                        float r = (float) pMc.width * 1.0f / (float) pMc.height;
                        if (r > maxRatio) {
                            maxRatio = r;
                            nPos = i;
                        }
                    }
                    pMc = clipBeans.get(nPos);
                    float rPic;
                    if(0.0f == maxRatio){
                        rPic = (float) pMc.width* 1.0f / (float) pMc.height;
                    }
                    else{
                        if 	(0.0f == maxRatio){
                            rPic = (float) pMc.width* 1.0f / (float) pMc.height;
                        }
                        else{
                            rPic = (float) pMc.width* 1.0f / (float) pMc.height;
                        }
                    }

                    // For example, glHeight 1920 with a 720x1280 clip gives 720*1920/1280 = 1080.
                    videoWidth = pMc.height == 0 ? videoWidth : pMc.width * videoHeight / pMc.height;
                }
                break;
            }
            default:
                break;
        }

        // Each side is capped to the screen on its own.
        if (videoWidth > screenWidth) {
            videoWidth = screenWidth;
        }
        if (videoHeight > screenHeight) {
            videoHeight = screenHeight;
        }

        // A 3D theme with an id above 1 forces full screen width and a fixed ratio: ratios up to
        // 14/9 get 4:3, wider ones 16:9. For example, 1080x607 has ratio 1.78, above 14/9 (1.56),
        // so the height becomes (int)(1080*9/16) = 607.
        if (mediaData.getFxThemeU3DEntity() != null && mediaData.getFxThemeU3DEntity().fxThemeId > 1) {
            float ratio = (float) videoWidth / (float) videoHeight;
            videoWidth = screenWidth;
            if (ratio <= 10.0 / 9.0 || ratio <= 14.0 / 9.0) {
                videoHeight = (int) (videoWidth * 3.0 / 4.0);
                FxConfig.fixedRatio = true;
            } else {
                videoHeight = (int) (videoWidth * 9.0 / 16.0);
                FxConfig.fixedRatio = true;
            }

        }

        System.out.println("after videoMode:"+mediaData.videoMode);
        return new int[]{clipTypeValue, videoWidth, videoHeight};
    }

    // Runs the post-export bookkeeping and releases the MediaPin player on a background thread. An
    // exception from either bookkeeping step is caught and printed, so the share routing in
    // message 23 still runs afterwards.
    private void afterExport() {
        try {
            recordExportSuccess();
            reportExportStats();
            new Thread(new Runnable() {

                @Override
                public void run() {
                    MediaPin.releasePlayer();
                }
            }).start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Relies on sharePath having been set by message 23. Passes the output file to a new
    // CameraVideoSaver, sets MainActivity.isReady and deletes the draft through the app's draft
    // box handler.
    private void recordExportSuccess() {
        com.umeng.a.c.a(context, "EXPORT_VIDEO_SUCCESS");
        com.umeng.a.c.a(context, "EXPORT_VIDEO_SUCCESS_NEW_OPENGL");

        new CameraVideoSaver(context,
                new File(sharePath));
        MainActivity.isReady = true;

        // delete the draft
        App.getInstance().getDraftBoxHandler().deleteDraftBoxAfterExport();
    }

    // Passes string keys to com.umeng.a.c.a describing the exported project: a single-video edit,
    // the theme, filters and transitions, music, voice, subtitles, photo-only content, font,
    // duration band and path lengths. Returns at once when there is no project.
    private void reportExportStats() {
        if (mediaData == null) {
            return;
        }

        // 记录单个视频编辑
        if (mediaData.getClipArray().size() == 1
                && mediaData.getCurrentClip().mediaType == VideoEditData.VIDEO_TYPE) {
            com.umeng.a.c.a(this.context, "OUTPUT_ONE_VIDEO_EDIT");

        }
        if (mediaData.getFxThemeU3DEntity() != null) {
            int themeId = mediaData.getFxThemeU3DEntity().fxThemeId ;
            // A nonzero theme value at index 1 takes the key from the theme's string at index 4;
            // otherwise the key is built from the theme id.
            if(FxManager.getThemeValueInt(themeId, 1) != 0){

                com.umeng.a.c.a(this.context, FxManager.getThemeValueString(themeId
                        , 4));

            }else{
                com.umeng.a.c.a(this.context, "OUTPUT_3DTHEME_" +themeId);

            }

        }
        if (mediaData.getClipArray() != null
                && mediaData.getClipArray().size() > 0) {
            ArrayList<MediaClip> mList = mediaData.getClipArray();
            Boolean setFilter = false, setTrans = false;
            for (int i = 0; i < mList.size(); i++) {
                MediaClip mClip = mList.get(i);

                int filterindex = FxManager.getFxValueInt(mClip.fxFilterEntity.filterId, 0);

                // Each filter with index 1..31 gives a key; a transition gives one when its index
                // lies in 1..length-1 of EditAc.transitionTypeNames. If no clip matched, the
                // index-0 filter and transition keys are sent instead.
                if (filterindex < 32 && filterindex > 0) {
                    com.umeng.a.c.a(this.context,
                            FxManager.getFxValueString(mClip.fxFilterEntity.filterId, 4));
                    setFilter = true;
                }

                int transNo = FxManager.getFxIndex(mClip.fxTransEntityNew.transId);
                if (transNo < EditAc.transitionTypeNames.length && transNo > 0) {
                    com.umeng.a.c.a(this.context, EditAc.transitionTypeNames[transNo]);
                    setTrans = true;
                }
            }
            if (!setFilter) {
                com.umeng.a.c.a(this.context, FxManager.getFxValueString(FxManager.getFxTypeId(0), 4));
            }
            if (!setTrans) {
                com.umeng.a.c.a(this.context, EditAc.transitionTypeNames[0]);
            }
        }

        // 记录音乐使用
        ArrayList<SoundEntity> sList = mediaData.getSoundList();
        // Only the first sound's local path length is reported; ShareActivity.hasMusic records
        // whether any sound exists.
        if (sList != null && sList.size() > 0) {
            com.umeng.a.c.a(this.context, "OUTPUT_MUSIC_USED");
            SoundEntity soundEntity = sList.get(0);
            String musicpath = soundEntity.local_path;
            reportPathLength(musicpath, "Music");
            ShareActivity.hasMusic = true;
        } else {
            ShareActivity.hasMusic = false;
        }

        String fontName = "0";
        boolean isAllImage = true;
        // 记录配音,字幕使用
        boolean hasVoice = false;
        boolean hasSubtitle = false;

        // One pass gathers three facts: whether any voice exists, the first subtitle font
        // (font_type with "1" appended), and whether every clip is an image. It stops early once
        // voice and subtitle are found and a non-image clip has been seen; a photo-only project
        // always scans every clip.
        for (MediaClip mc : mediaData.getClipArray()) {
            if (!hasVoice) {
                if (mc.getVoiceList() != null && mc.getVoiceList().size() > 0) {
                    hasVoice = true;
                }
            }

            if (!hasSubtitle && fontName.equals("0")) {
                if (mc.getTextList() != null && mc.getTextList().size() > 0) {
                    hasSubtitle = true;
                    fontName = ((TextEntity) mc.getTextList().get(0)).font_type + "1";
                }
            }

            if (isAllImage) {
                if (mc.mediaType != VideoEditData.IMAGE_TYPE) {
                    isAllImage = false;
                }
            }

            if (hasSubtitle && hasVoice && !isAllImage
                    && !fontName.equals("0")) {
                break;
            }
        }

        if (hasVoice) {
            com.umeng.a.c.a(this.context, "OUTPUT_VOICE_USED");
        }

        if (hasSubtitle) {
            com.umeng.a.c.a(this.context, "OUTPUT_SUBTITLE_USED");
        }

        if (isAllImage) {
            com.umeng.a.c.a(this.context, "OUTPUT_PHOTO_MOVIE_ONLY");
        }

        com.umeng.a.c.a(this.context, "OUTPUT_FONT_TYPE_" + fontName);

        // Duration is in milliseconds and split into bands: up to 10 s, 10-30 s, 30-60 s, 60 s to
        // 5 min, and above. For example, 45000 ms falls in 30-60 s.
        int duration = mediaData.getTotalDuration();
        if (duration <= 10 * 1000) {
            com.umeng.a.c.a(this.context, "OUTPUT_DURATION_UNDER_10S");
        } else if (duration > 10 * 1000 && duration <= 30 * 1000) {
            com.umeng.a.c.a(this.context, "OUTPUT_DURATION_10S_30S");
        } else if (duration > 30 * 1000 && duration <= 60 * 1000) {
            com.umeng.a.c.a(this.context, "OUTPUT_DURATION_30S_60S");
        } else if (duration > 60 * 1000 && duration <= 5 * 60 * 1000) {
            com.umeng.a.c.a(this.context, "OUTPUT_DURATION_60S_5MIN");
        } else {
            com.umeng.a.c.a(this.context, "OUTPUT_DURATION_5MIN_BEYOND");
        }

        // 记录视频图片路径长度
        for (MediaClip mc : mediaData.getClipArray()) {
            // mediaType 0 is counted as video, every other type as image.
            if (mc.mediaType == 0) {
                reportPathLength(mc.path, "Video");
            } else {
                reportPathLength(mc.path, "Image");
            }
        }
    }

    // Buckets a path length and sends it as one key. A null path counts as length 0, and the bands
    // are <50, 50-99, 100-199, 200-255 and 256+. Video and Image share the VideoImage_ prefix,
    // Music gets Music_, other types get none, and the result is upper-cased; a 120-character
    // video path gives VIDEOIMAGE_BETWEEN_100_200.
    private void reportPathLength(String path, String type) {
        String key = "";
        int len = 0;
        if (path == null) {
            len = 0;
        } else {
            len = path.length();
        }

        if (len < 50) {
            key = "Below_50";
        } else if (len >= 50 && len < 100) {
            key = "Between_50_100";
        } else if (len >= 100 && len < 200) {
            key = "Between_100_200";
        } else if (len >= 200 && len < 256) {
            key = "Between_200_256";
        } else {
            key = "Beyond_256";
        }

        if (type.equalsIgnoreCase("Video") || type.equalsIgnoreCase("Image")) {
            key = "VideoImage_" + key;
        } else if (type.equalsIgnoreCase("Music")) {
            key = "Music_" + key;
        }

        key = key.toUpperCase();
        com.umeng.a.c.a(this.context, key);

    }
    // Stores a record of the running export in preferences: state "exporting", a fresh id, up to
    // five clip paths and the background music paths. Does nothing without a project or clips.
    // Messages 22 and 23 later set the state back to idle.
    void saveExportInfo(MediaDatabase mediaData) {
        if (mediaData == null) {
            return;
        }
        ArrayList<MediaClip> mediaClipList = mediaData.getClipArray();
        if (mediaClipList == null || mediaClipList.size() < 1) {
            return;
        }

        PrefUtil.setExportState(context, "exporting");

        // Each export gets a new id, replacing the stored one.
        String expId = IdUtil.newId();
        PrefUtil.setExportId(context, expId);

        int mediaClipSize = mediaClipList.size();
        // All five slots are blanked first, so a project with fewer clips leaves no paths from an
        // earlier export; two clips fill export_file_0 and export_file_1 and leave slots 2 to 4
        // empty.
        for (int i = 0; i < 5; i++) {
            PrefUtil.putString(context, "export_file_" + i, "");
        }
        for (int i = 0; i < mediaClipSize; i++) {
            if (i >= 5) {
                break;
            }
            MediaClip mediaClip = mediaClipList.get(i);
            String path = mediaClip.path;
            PrefUtil.putString(context, "export_file_" + i, path);

        }
        // Reads the field rather than the parameter; message 20 passes the field, so both are the
        // same project.
        ArrayList<SoundEntity> mSong = this.mediaData.getSoundList();
        if (mSong != null) {
            int size = mSong.size();
            // The count is stored as text, followed by one path key per sound.
            PrefUtil.putString(context, "export_bg_music_size", size + "");
            for (int i = 0; i < size; i++) {
                SoundEntity se = mSong.get(i);
                PrefUtil.putString(context, "export_bg_music_path_" + i, se.path);
            }
        } else {
            PrefUtil.putString(context, "export_bg_music_size", "0");
        }

    }

}
