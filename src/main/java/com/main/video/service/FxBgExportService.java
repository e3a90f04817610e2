/*
 * Runs a video render-and-encode job inside a Service that draws its own progress overlay window
 * over other apps. Both onStart and onBind pass the intent to initExport, which reads the
 * serialized MediaDatabase, quality, view size and share channel and turns them into an on-screen
 * GL view size and an encode size. It then inflates the overlay, builds the RenderView and hands
 * both to a ClipManager. The render side reports back through uiHandler: 20 marks preparation, 21
 * carries progress, 22 cancels, 23 finishes or tears down, and 47 starts output. Bound clients
 * drive the overlay through the Messenger: 0 shrinks it, 1 restores it and 2 asks to cancel.
 */
package com.main.video.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.opengl.GLES20;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.PowerManager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.main.video.App;
import com.main.video.ClipManager;
import com.main.video.VideoCreator;
import com.main.video.activity.EditAc;
import com.main.video.activity.MainActivity;
import com.main.video.activity.MyStudioActivity;
import com.main.video.activity.ShareActivity;
import com.main.video.activity.Tools;
import com.main.video.bean.ExportNotifyBean;
import com.main.video.bean.MediaClipBean;
import com.main.video.effect.ExportNotifier;
import com.main.video.effect.FxManager;
import com.main.video.net.CameraVideoSaver;
import com.main.video.tool.LogUtil;
import com.main.video.tool.PrefUtil;
import com.main.video.tool.ToastHelper;
import com.main.video.util.FileUtil;
import com.main.video.util.HomeKeyWatcherUtil;
import com.main.video.util.ScreenReceiver;
import com.umeng.a.c;
import com.videoshow.editor.videoslide.R;
import com.vv.info.InfoCollector;

import hl.productor.render.RenderView;
import hl.productor.fxlib.FxConfig;
import hl.productor.fxlib.FxRenderer;
import hl.productor.fxlib.HLRenderThread;
import hl.productor.fxlib.MediaPin;
import hl.productor.fxlib.RenderMode;
import hl.productor.fxlib.VideoEncoder;

import java.io.File;
import java.util.ArrayList;

import org.melvetor.danmaku.player.VideoMuxer;
import org.dradelor.videoeditor.database.MediaClip;
import org.dradelor.videoeditor.database.MediaDatabase;
import org.dradelor.videoeditor.database.SoundEntity;
import org.dradelor.videoeditor.database.TextEntity;
import org.dradelor.videoeditor.database.VideoEditData;

public class FxBgExportService extends Service {

    /**
     * Calling activity, set from outside before the service starts; onCreate copies it into
     * appContext, and the finish and share paths unbind, finish and null it.
     */
    public static ShareActivity shareActivity;

    private RenderView renderView = null;
    /**
     * Built once by startExport; the null check there keeps a second initExport call from creating
     * a second pipeline.
     */
    private ClipManager exportPipeline = null;
    private MediaDatabase mediaDatabase = null;
    private Context appContext = null;
    private boolean glReady = false;
    private ExportNotifier exportNotifier = null;

    /**
     * Set by the cancel paths (message 22 or a confirmed cancelExport) and read by message 23 to
     * choose between deleting the output and the success flow.
     */
    private boolean exportAborted = false;
    /**
     * True from startExport until message 23 resets it; progress messages and the overlay
     * hide/show calls are ignored while it is false.
     */
    private boolean exporting = false;
    /**
     * Taken from each progress message: 0 while encoding, 1 while muxing; it picks both the
     * progress mapping and which native abort cancelExport calls.
     */
    private int exportState = 0;
    /**
     * Read from the start intent with a default of 1, and passed to RenderView.beginOutput when
     * output starts.
     */
    private int exportQuality = 1;
    /**
     * Armed for two seconds by a first cancel tap; a second tap while it is true performs the
     * abort.
     */
    private boolean abortRequested = false;

    /**
     * Written by the ScreenReceiver listener set up in initExport.
     */
    private boolean screenOn = true;
    private boolean homeKeyPressed = false;
    private boolean focusReady = true;

    private int reservedWidth = 0;
    private int reservedHeight = 0;
    private boolean reservedFlag = false;

    /**
     * Screen bounds used to fit the GL view; initExport may swap them to landscape order when the
     * preset width is wider than the screen.
     */
    private int maxScreenWidth;
    private int maxScreenHeight;
    /**
     * Size of the on-screen GL view, first from the intent and then fitted, snapped and possibly
     * swapped by initExport.
     */
    private int glViewWidth;
    private int glViewHeight;

    /**
     * Encode size given to FxManager, ClipManager and beginOutput; initExport sets width to the
     * longer side for landscape output and height to the longer side for portrait.
     */
    private int glExportWidth;
    private int glExportHeight;

    private HomeKeyWatcherUtil homeKeyReceiver;

    private RelativeLayout exportLayout;
    private TextView progressText;
    private TextView exportTipsText;
    private Button cancelButton;
    private Button backstageButton;

    private ScreenReceiver screenReceiver;

    /**
     * Chooses where the finished video goes: 0 opens ShareActivity, 1 and 12 open
     * MyStudioActivity, and the other listed values go through launchSbacActivity.
     */
    private int shareChannel = 0;
    /**
     * Store page links built from App.marketUrlPrefix plus a package id.
     */
    String instagramUrl = App.marketUrlPrefix
            + "apps/details?id=com.instagram.android";
    String youtubeUrl = App.marketUrlPrefix
            + "apps/details?id=com.google.android.youtube";
    String facebookUrl = App.marketUrlPrefix
            + "apps/details?id=com.facebook.katana";
    String whatsappUrl = App.marketUrlPrefix
            + "apps/details?id=com.whatsapp";

    String lineUrl = App.marketUrlPrefix
            + "apps/details?id=jp.naver.line.android";
    String emptyStringA = "";
    String emptyStringB = "";
    String emptyStringC = "";

    String watermarkText = "#clipmakerapp make by @clipmakerapp";
    /**
     * Last non-null intent given to initExport; the success path reads its paramResolveInfo extra
     * for some share channels.
     */
    Intent startIntent = null;

    private RelativeLayout glContainer;

    WindowManager windowManager;
    FrameLayout exportOverlay;
    WindowManager.LayoutParams overlayParams;

    /**
     * Full screen size captured by initExport, used as the overlay size when it is added and each
     * time showOverlay restores it.
     */
    private int defaultWidth = 0;
    private int defaultHeight = 0;

    boolean serviceStarted = false;
    /**
     * Static so other classes can see it; set true just before beginOutput starts and false in
     * initExport and message 23.
     */
    public static boolean encodeRunning = false;
    private boolean exportDoneFlag = false;
    /**
     * Output path kept after message 23 clears VideoCreator.outputFilePath, for the share intents
     * and saveExportedVideo.
     */
    private String exportedPath;
    private PowerManager.WakeLock wakeLock = null;

    /**
     * Created with the no-argument Handler constructor, so it runs on the looper of the thread
     * that constructs the service; the view updates below rely on that being the UI thread.
     */
    final Handler uiHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Progress update; the bundle carries "state" and "progress", and nothing happens
                // unless an export is running.
                case 21:
                    if (exporting) {
                        Bundle dataBundle = msg.getData();
                        // 1 muxer
                        // 0 normal
                        exportState = dataBundle.getInt("state");
                        // Raw progress from the pipeline, remapped below so that encoding and
                        // muxing share one 0 to 100 bar.
                        int progress = dataBundle.getInt("progress");
                        LogUtil.debug(null, "FulklExport FX_STATE_VIDEO_EXPORT_UPDATE_PROGRESS progress1:" + progress);

                        // muxer progress maps to 80..100, encoding progress to 0..80
                        if (1 == exportState) {
                            // Example: muxer progress 50 gives 50 * 0.19999999 = 9.9999995,
                            // truncated to 9, so the bar shows 89; raw 100 gives 99, not 100.
                            progress = 80 + (int) (progress * 0.19999999f);
                        } else if (exportState == 0) {
                            // Example: encoder progress 50 shows as 40, so encoding alone never
                            // passes 80.
                            progress = (int) (progress * 0.8f);
                        }
                        updateProgress(progress);
                        LogUtil.debug(null, "FulklExport FX_STATE_VIDEO_EXPORT_UPDATE_PROGRESS progress2:" + progress);
                        // FxRenderer.exporting is set by hideOverlay, so the notification starts
                        // once the overlay has been hidden; the notifier is created lazily on
                        // first need.
                        if (exportNotifier != null || FxRenderer.exporting || FxConfig.fxExporting) {
                            ExportNotifyBean export = new ExportNotifyBean();
                            export.title = getResources().getString(R.string.app_name);
                            export.progress = progress;
                            export.speedStr = "";
                            export.exportInfo = "";

                            if (1 == exportState) {
                                export.tip = getString(R.string.export_output_muxer_tip);

                            } else if (exportState == 0) {
                                export.tip = appContext.getString(R.string.export_output_title);
                            }
                            // Any state other than 0 or 1 leaves tip unset.
                            if (exportNotifier == null) {
                                exportNotifier = new ExportNotifier(appContext);
                            }
                            exportNotifier.notifyProgress(export, false);// show notification
                        }
                    }
                    break;
                // Cancel: resets the saved export state, clears the notification and marks the job
                // aborted, then queues 23 so teardown runs through the same code as a finished
                // export.
                case 22:
                    PrefUtil.setExportState(appContext, "idle");
                    if (exportNotifier != null) {
                        exportNotifier.notifyProgress(null, true);// clear notification
                    }
                    exportAborted = true;

                    uiHandler.sendEmptyMessage(23);

                    break;
                // Teardown shared by success and cancel, followed by either file deletion or the
                // share flow depending on exportAborted.
                case 23:
                    encodeRunning = false;
                    PrefUtil.setExportState(appContext, "idle");
                    // Frees the encoder buffer before the GL surface is cleared and the renderer
                    // is switched back to preview.
                    VideoEncoder.ReleaseEncodingBuffer();

                    // Clears the current colour and depth buffers to opaque black.
                    GLES20.glClearColor(0f, 0f, 0f, 1f);
                    GLES20.glClear(GLES20.GL_DEPTH_BUFFER_BIT | GLES20.GL_COLOR_BUFFER_BIT);

                    FxRenderer.setRenderMode(RenderMode.Preview);

                    // Stops background playback, releases the background view and detaches it from
                    // the overlay container; renderView is nulled so the 47 thread no longer
                    // starts output.
                    if (renderView != null) {
                        renderView.setBackgroundPlaying(false);
                        renderView.releaseBackgroundView();
                        glContainer.removeView(renderView.getView());

                        // The render thread is released only while FxConfig.fxExporting is still
                        // true and the view exists.
                        if (true == FxConfig.fxExporting) {
                            if (renderView.getView() != null) {
                                HLRenderThread.release();
                            }
                        }
                        renderView = null;
                    }

                    // Aborted branch: deletes the partial file at VideoCreator.outputFilePath,
                    // resets every export flag and unbinds the calling activity.
                    if (exportAborted) {
                        FileUtil.deleteFile(VideoCreator.outputFilePath);
                        exportAborted = false;

                        LogUtil.debug("FX_STATE_PLAY_RESET_MEDIABASE", "FX_STATE_VIDEO_EXPORT_END");
                        FxConfig.fxExporting = false;
                        RenderView.encoding = false;
                        exporting = false;
                        if (shareActivity != null) {
                            shareActivity.unbindExportService();
                        }

                        FxRenderer.exporting = false;
                        shareActivity = null;
                        c.a(appContext, "BG_EXPORT_CANCEL");
                    } else {
                        c.a(appContext, "BG_EXPORT_SUCCESSFUL");
                        if (FxRenderer.exporting || FxConfig.fxExporting) {
                            if (exportNotifier != null) {
                                ExportNotifyBean export = new ExportNotifyBean();
                                export.title = getResources().getString(R.string.app_name);
                                export.progress = 100;
                                export.speedStr = "";
                                export.exportInfo = "";
                                export.tip = getResources().getString(R.string.export_output_complete);
                                export.clsName = "activity.MyStudioActivity";
                                exportNotifier.notifyProgress(export, false);
                            }
                        }

                        RenderView.encoding = false;
                        FxRenderer.exporting = false;
                        FxConfig.fxExporting = false;
                        exporting = false;
                        c.a(appContext, "VIDEO_EXPORT_SUCCESS_FULLSCREEN");

                        // Marks the export done and makes MyStudioActivity restart so it lists the
                        // new file.
                        exportDoneFlag = true;
                        MyStudioActivity.needRestart = true;
                        exportedPath = VideoCreator.outputFilePath;
                        // Clearing the shared path means a later aborted export will not delete
                        // this finished file.
                        VideoCreator.outputFilePath = null;
                        Intent i;
                        // Default channel: ShareActivity gets the path, the project and the draft
                        // and ads flags, in a new task because it is started from a service
                        // context.
                        if (shareChannel == 0) {
                            i = new Intent();
                            i.setClass(appContext, ShareActivity.class);
                            i.putExtra("path", exportedPath);
                            // Type "4" matches the export mode set by message 20.
                            i.putExtra("exporttype", "4");
                            i.putExtra("date", mediaDatabase);
                            i.putExtra("isDraft", true);
                            i.putExtra("enableads", true);
                            i.putExtra("export2share", true);
                            i.putExtra("shareChannel", shareChannel);
                            // Resets the app-wide export state so other screens treat the export
                            // as over.
                            App.exportState = 0;
                            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            appContext.startActivity(i);
                            // The caller is finished only when it still exists and is not already
                            // finishing.
                            if (shareActivity != null
                                    && !shareActivity.isFinishing()) {
                                shareActivity.unbindExportService();
                                shareActivity.finish();
                                shareActivity = null;
                            }
                            VideoCreator.outputFilePath = null;
                        } else {
                            // Channels other than 12 and 1 save the file, report stats and release
                            // the player first, including values matched by none of the branches
                            // below.
                            if (shareChannel != 12
                                    && shareChannel != 1) {
                                handleExportDone();
                            }

                            // Channel 12 replaces any open MyStudioActivity with a fresh one
                            // carrying the path and channel.
                            if (shareChannel == 12) {
                                if (MyStudioActivity.instance != null) {
                                    MyStudioActivity.instance.finish();
                                }
                                i = new Intent();
                                i.setClass(appContext, MyStudioActivity.class);
                                i.putExtra("shareChannel", shareChannel);
                                i.putExtra("export2share", true);
                                i.putExtra("path", exportedPath);
                                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                appContext.startActivity(i);
                                if (shareActivity != null
                                        && !shareActivity.isFinishing()) {
                                    shareActivity.unbindExportService();
                                    shareActivity.finish();
                                    shareActivity = null;
                                }
                            } else if (shareChannel == 1) {
                                // Channel 1 does the same as channel 12; the channel value itself
                                // is passed on.
                                if (MyStudioActivity.instance != null) {
                                    MyStudioActivity.instance.finish();
                                }
                                i = new Intent();
                                i.setClass(appContext, MyStudioActivity.class);
                                i.putExtra("shareChannel", shareChannel);
                                i.putExtra("export2share", true);
                                i.putExtra("path", exportedPath);
                                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                appContext.startActivity(i);
                                if (shareActivity != null
                                        && !shareActivity.isFinishing()) {
                                    shareActivity.unbindExportService();
                                    shareActivity.finish();
                                    shareActivity = null;
                                }
                            } else if (shareChannel == 2
                                    || shareChannel == 8
                                    || shareChannel == 9
                                    || shareChannel == 10
                                    || shareChannel == 14
                                    || shareChannel == 13) {
                                // These channels share without a ResolveInfo.
                                if (exportedPath != null) {
                                    launchSbacActivity(shareChannel,
                                            exportedPath, null);
                                }
                            } else if (shareChannel == 3
                                    || shareChannel == 4
                                    || shareChannel == 5
                                    || shareChannel == 6
                                    || shareChannel == 11
                                    || shareChannel == 7) {
                                // These channels forward the ResolveInfo the caller put in the
                                // start intent.
                                if (exportedPath != null) {
                                    ResolveInfo resolveInfo = startIntent
                                            .getParcelableExtra("paramResolveInfo");
                                    launchSbacActivity(shareChannel, exportedPath,
                                            resolveInfo);
                                }
                            }
                        }
                    }

                    break;

                // Sent by startExport once the pipeline exists: sets export mode 4, reveals the
                // progress layout and stores the job details in preferences.
                case 20:
                    VideoCreator.setExportMode(4);
                    exportLayout.setVisibility(View.VISIBLE);
                    saveExportInfo(mediaDatabase);
                    c.a(appContext, "BG_EXPORT_PREPARED");
                    break;
                // Starts output on a new thread so the call to beginOutput does not block this
                // handler.
                case 47:
                    new Thread(new Runnable() {

                        @Override
                        public void run() {

                            if (renderView != null) {
                                encodeRunning = true;
                                renderView.beginOutput(exportQuality, glExportWidth, glExportHeight);
                            }
                        }

                    }).start();
                    break;
            }

        }

    };

    /**
     * Looks up the overlay views, builds a RenderView bound to uiHandler and wires the buttons; it
     * needs exportOverlay from addExportOverlay and sets glReady, which initExport checks before
     * starting the export.
     */
    private void initExportView() {
        glContainer = (RelativeLayout) exportOverlay.findViewById(R.id.rl_fx_openglview);
        glReady = true;
        FxManager.initialize();
        renderView = new RenderView(this, uiHandler);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(glViewWidth, glViewHeight);
        renderView.getView().setLayoutParams(layoutParams);
        renderView.getView().setVisibility(View.VISIBLE);
        FxManager.setScreenSize(glExportWidth, glExportHeight);
        // Alpha 0 keeps the GL view laid out at its size while showing nothing on screen.
        renderView.getView().setAlpha(0.0f);
        // The GL view is put in the overlay only for software encoding.
        if (!FxConfig.hardwareEncode) {
            glContainer.addView(renderView.getView());
        }
        exportLayout = (RelativeLayout) exportOverlay.findViewById(R.id.fm_export);
        progressText = (TextView) exportOverlay.findViewById(R.id.tv_progress);
        exportTipsText = (TextView) exportOverlay.findViewById(R.id.tv_export_tips);
        // Quality 3 shows the 1080p tip.
        if (exportQuality == 3) {
            TextView tip1080p = (TextView) exportOverlay.findViewById(R.id.tv_export_1080p_tips);
            tip1080p.setVisibility(View.VISIBLE);
        }
        cancelButton = (Button) exportOverlay.findViewById(R.id.bt_export_cancel);
        backstageButton = (Button) exportOverlay.findViewById(R.id.bt_export_backstage);
        backstageButton.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        backstageButton.getPaint().setAntiAlias(true);

        // Export mode 0 from preferences shows the backstage button.
        int value = PrefUtil.getExportMode(appContext, 0);
        if (value == 0) {
            backstageButton.setVisibility(View.VISIBLE);
        } else {
            backstageButton.setVisibility(View.GONE);
        }

        View.OnClickListener cancelListener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                cancelExport();
            }

        };
        cancelButton.setOnClickListener(cancelListener);

        // The button ends hidden here whatever the preference above chose; its listener still
        // sends the user home if it is shown elsewhere.
        backstageButton.setVisibility(View.GONE);
        backstageButton.setOnClickListener(new View.OnClickListener() {// to home key

            @Override
            public void onClick(View v) {

                goHome(false);
            }
        });
    }

    /**
     * Shows the background-export tip, then opens the home screen unless the caller says one is
     * already being shown; the home-key listener passes true.
     */
    private void goHome(boolean hasStartedNewComponent) {
        // Toast lasts 5000 ms and appears at the bottom.
        if (!PrefUtil.isBackgroundTipShown(shareActivity)) {
            ToastHelper.showToast(R.string.background_export_tips, Gravity.BOTTOM, 5000);
        }
        if (!hasStartedNewComponent) {
            Intent backupIntent = new Intent();
            backupIntent.setAction(Intent.ACTION_MAIN);
            backupIntent.addCategory(Intent.CATEGORY_HOME);

            // Started from the activity when one exists; from the service it needs
            // FLAG_ACTIVITY_NEW_TASK, since a service has no task of its own.
            if (shareActivity != null) {
                shareActivity.startActivity(backupIntent);
            } else {
                backupIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(backupIntent);
            }
        }
        c.a(appContext, "BG_EXPORT_ONCLICK_TO_HOME");
    }

    /**
     * Only logs and defers to Service; the overlay is not resized on rotation.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        LogUtil.debug("FxService", "onConfigurationChanged begin");

        super.onConfigurationChanged(newConfig);

    }

    /**
     * Debuggable builds only: a tappable row toggles FxConfig's export-info flag, and its label
     * always names the action the next tap performs.
     */
    private void showExportInfoTip() {
        if (Tools.isDebuggable(appContext)) {
            RelativeLayout showExportinfoTip = (RelativeLayout) exportOverlay
                    .findViewById(R.id.rl_show_exportinfo_tip);
            final TextView showExportinfoText = (TextView) exportOverlay
                    .findViewById(R.id.tv_show_exportinfo_tip);
            if (FxConfig.isExportInfoShown(appContext)) {
                showExportinfoText.setText("关闭导出详情");
            } else {
                showExportinfoText.setText("打开导出详情");
            }

            showExportinfoTip.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // The current value is read before it is flipped, so the label is set for the
                    // state after the flip.
                    boolean isShown = FxConfig.isExportInfoShown(appContext);
                    if (!isShown) {
                        showExportinfoText.setText("关闭导出详情");
                    } else {
                        showExportinfoText.setText("打开导出详情");
                    }
                    FxConfig.setExportInfoShown(appContext, !isShown);
                }

            });

            showExportinfoTip.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Shows the export progress in percent.
     *
     * @param progress
     */
    private void updateProgress(final int progress) {
        // Touches a TextView, so it is called from uiHandler or from initExport on the service
        // thread.
        progressText.setText(progress + "%");
    }

    /**
     * Starts the export pipeline.
     */
    private void startExport() {
        // ClipManager maybe called twice
        if (null == exportPipeline) {
            // Range 0 to 1 and initBusy false are set before ClipManager is built from the view,
            // so the pipeline sees them from the start.
            renderView.setRange(0, 1);
            renderView.setInitBusy(false);
            exportPipeline = new ClipManager(this, renderView, uiHandler);
            exportPipeline.setScreenSize(glExportWidth, glExportHeight);
            exportPipeline.setMediaDatabase(mediaDatabase);
            exportPipeline.refresh(true, 0);
            // Set before message 20 is sent, so progress messages that follow are accepted.
            exporting = true;
            Message startMsg = new Message();
            startMsg.what = 20;
            uiHandler.sendMessage(startMsg);
        }

    }

    /**
     * Two-step cancel: the first tap shows a toast and arms abortRequested for two seconds; a
     * second tap in that window aborts whichever stage exportState names.
     */
    private void cancelExport() {

        if (abortRequested) {
            // Muxing is stopped through VideoMuxer, encoding through VideoEncoder.
            if (1 == exportState) {
                LogUtil.debug("JNIMsg", "VideoMuxer.nativeAbortTranscodingRunningInfo called");
                VideoMuxer.nativeAbortTranscodingRunningInfo();
            } else if (exportState == 0) {
                if (!FxConfig.hardwareEncode) {
                    LogUtil.debug("JNIMsg", "VideoEncoder.AbortEncode called");
                    VideoEncoder.AbortEncode();
                } else {
                    LogUtil.debug("JNIMsg", "hw VideoEncoder.AbortEncode called");
                    // With hardware encoding there is no native abort; clearing
                    // RenderView.encodeOk is what stops it here.
                    RenderView.encodeOk = false;
                }
            }
            // Only marks the job; the teardown and file deletion happen in message 23.
            exportAborted = true;
            c.a(appContext, "OUTPUT_STOP_EXPORTING");

        } else {
            ToastHelper.showToast(appContext.getResources().getString(R.string.stop_exporting_video_tip),
                    -1, 1);
            // a second tap within two seconds aborts the export
            new Thread() {
                @Override
                public void run() {
                    // Set on the new thread; if the sleep is interrupted the flag stays true and
                    // the next tap still aborts.
                    abortRequested = true;
                    try {
                        Thread.sleep(2000L);
                        abortRequested = false;
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }.start();
        }

    }

    /**
     * Launch export information to share .
     *
     * @param channel     An integer value for share type.
     * @param exportPath  Export out path.
     * @param resolveInfo Target of the share, may be null.
     */
    private void launchSbacActivity(int channel, String exportPath, ResolveInfo resolveInfo) {
        // Starts ShareActivity in a new task with the channel and path, then finishes the caller
        // so only the share screen remains.
        Intent i = new Intent();
        i.setClass(appContext, ShareActivity.class);
        i.putExtra("shareChannel", channel);
        i.putExtra("path", exportPath);
        if (resolveInfo != null) {
            i.putExtra("paramResolveInfo", resolveInfo);
        }
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        appContext.startActivity(i);
        if (shareActivity != null && !shareActivity.isFinishing()) {
            shareActivity.unbindExportService();
            shareActivity.finish();
            shareActivity = null;
        }
    }

    // for compute Export width & height
    private int[] computeExportSize() {

        // Returns {clip type, width, height}; with no project or no clip list it returns {0,
        // glViewWidth, glViewHeight}. It also writes mediaDatabase.videoMode, FxConfig.lockWidth
        // and FxConfig.forceCrop.
        int[] resultOutWidthAndHeight = null;
        if (mediaDatabase == null) {
            resultOutWidthAndHeight = new int[]{
                    0,
                    glViewWidth,
                    glViewHeight
            };
        } else {
            ArrayList<MediaClip> oldClipList = mediaDatabase.getClipArray();
            if (oldClipList == null) {
                resultOutWidthAndHeight = new int[]{
                        0,
                        glViewWidth,
                        glViewHeight
                };
            } else {
                int outWidth = glViewWidth;
                int outHeight = glViewHeight;
                ArrayList<MediaClipBean> newClips = null;
                int clipSize = 0;

                int resultClipType = 0;
                // getClipType returns an array holding the type as Integer at 0 and a
                // MediaClipBean list at 1; both casts depend on that layout.
                Object[] retClipInfo = mediaDatabase.getClipType();
                resultClipType = (Integer) retClipInfo[0];
                newClips = (ArrayList<MediaClipBean>) retClipInfo[1];

                // Mode -1 is resolved from the clip type: 0 and 1 map to 0, 2 to 2 and 3 to 1; any
                // other type leaves -1, which matches no case below, so the view size passes
                // through.
                if (mediaDatabase.videoMode == -1) {
                    switch (resultClipType) {
                        case 0:
                            mediaDatabase.videoMode = 0;
                            break;
                        case 1:
                            mediaDatabase.videoMode = 0;
                            break;
                        case 2:
                            mediaDatabase.videoMode = 2;
                            break;
                        case 3:
                            mediaDatabase.videoMode = 1;
                            break;
                    }
                }
                System.out.println("videoMode:" + mediaDatabase.videoMode);

                clipSize = oldClipList.size();

                // Mode 0: clip type 2 gives 16:9 at screen width, e.g. 1080 wide gives 1080 * 9 /
                // 16 = 607 high.
                switch (mediaDatabase.videoMode) {
                    case 0:
                        if (resultClipType == 2) {
                            outWidth = maxScreenWidth;
                            outHeight = maxScreenWidth * 9 / 16;
                        } else {
                            // Otherwise the width stays at the view width and the height follows
                            // the widest landscape clip.
                            FxConfig.lockWidth = true;
                            outWidth = glViewWidth;

                            if (0 != newClips.size()) {

                                float maxSize = 0.0f;
                                int maxSizeIndex = 0;
                                for (int i = 0; i < newClips.size(); i++) {
                                    MediaClipBean mediaSize = newClips.get(i);
                                    if (mediaSize.width == 0) {

                                        continue;
                                    }

                                    // Only orientationType 0 clips compete; if none does, index 0
                                    // is used, and a zero width there leaves the height unchanged.
                                    if (mediaSize.orientationType == 0) {
                                        float size = mediaSize.width * 1.0f / mediaSize.height;
                                        if (size > maxSize) {
                                            maxSize = size;
                                            maxSizeIndex = i;
                                        }
                                    }
                                }

                                MediaClipBean mediaSize = newClips.get(maxSizeIndex);
                                float size2 = 0.0f;
                                if (0.0f == size2) {
                                    size2 = mediaSize.width * 1.0f / mediaSize.height;

                                } else {
                                    if (0.0f != maxSize) {
                                        size2 = mediaSize.width * 1.0f / mediaSize.height;

                                    }
                                }
                                // Example: clips 1920x1080 and 1280x960 have ratios 1.78 and 1.33,
                                // so the first wins; with view width 720 the height is 1080 * 720
                                // / 1920 = 405.
                                if (mediaSize.width != 0) {
                                    outHeight = mediaSize.height * outWidth / mediaSize.width;
                                }
                            }
                        }
                        break;
                    // Mode 2 fixes the height at the view height and takes the width from the
                    // widest clip of any orientation.
                    case 2:
                        FxConfig.lockWidth = true;
                        outHeight = glViewHeight;
                        if (0 != newClips.size()) {

                            float maxSize = 0.0f;
                            int maxSizeIndex = 0;
                            for (int i = 0; i < newClips.size(); i++) {
                                MediaClipBean mediaSize = newClips.get(i);
                                if (mediaSize.height == 0) {

                                    continue;
                                }

                                float size = mediaSize.width * 1.0f / mediaSize.height;
                                if (size > maxSize) {
                                    maxSize = size;
                                    maxSizeIndex = i;
                                }
                            }

                            MediaClipBean mediaSize = newClips.get(maxSizeIndex);
                            float size2 = 0.0f;
                            if (0.0f == size2) {
                                size2 = mediaSize.width * 1.0f / mediaSize.height;

                            } else {
                                if (0.0f != maxSize) {
                                    size2 = mediaSize.width * 1.0f / mediaSize.height;

                                }
                            }
                            // Example: view height 1280 and a 1920x1080 clip give 1920 * 1280 /
                            // 1080 = 2275, which the clamp below cuts to the screen width.
                            if (mediaSize.height != 0) {
                                outWidth = mediaSize.width * outHeight / mediaSize.height;
                            }
                        }
                        break;
                    // Mode 1 is a square at screen width with cropping forced.
                    case 1: {
                        outWidth = maxScreenWidth;
                        outHeight = maxScreenWidth;
                        FxConfig.lockWidth = false;
                        FxConfig.forceCrop = true;
                        break;
                    }
                }

                // Both sides are capped by the screen bounds independently, so the aspect ratio
                // can change here.
                if (outWidth > maxScreenWidth) {
                    outWidth = maxScreenWidth;
                }

                if (outHeight > maxScreenHeight) {
                    outHeight = maxScreenHeight;
                }

                // Title themes with a fold size override the size for non-square projects outside
                // mode 1: the width becomes the screen width and the height follows the ratio from
                // before that change.
                boolean square = mediaDatabase.squareModeEnabled;
                if (!square && mediaDatabase.videoMode != 1) {
                    if (mediaDatabase.titleEntity != null && mediaDatabase.titleEntity.foldSize > 0) {
                        float size = (float) outWidth / (float) outHeight;
                        outWidth = maxScreenWidth;
                        // Fold size 1 forces a square; an already square size falls to the first
                        // band below and is made square anyway.
                        if (mediaDatabase.titleEntity.foldSize == 1 && outWidth != outHeight) {
                            FxConfig.forceCrop = true;
                            outHeight = outWidth;
                        } else if (size <= 10.0 / 9.0) {
                            // Ratio up to 10/9 gives a square; up to 14/9 gives 4:3 when the theme
                            // has a "4" folder, otherwise square.
                            FxConfig.forceCrop = true;
                            outHeight = outWidth;
                        } else if (size <= 14.0 / 9.0) {
                            FxConfig.forceCrop = true;
                            if (new File(mediaDatabase.titleEntity.themeFilePath + "4")
                                    .isDirectory()) {
                                outHeight = (int) (outWidth * 3.0 / 4.0);
                            } else {
                                outHeight = outWidth;
                            }
                        } else {
                            // Wider ratios get 16:9 when the theme has a "16" folder, else a
                            // square, e.g. 1080 wide gives 810 for 4:3 and 607 for 16:9.
                            outHeight = (int) (outWidth * 9.0 / 16.0);
                            FxConfig.forceCrop = true;
                            if (!new File(mediaDatabase.titleEntity.themeFilePath + "16")
                                    .isDirectory()) {
                                outHeight = outWidth;
                            }
                        }
                    }

                }
                System.out.println("after videoMode:" + mediaDatabase.videoMode);
                resultOutWidthAndHeight = new int[]{
                        resultClipType,
                        outWidth,
                        outHeight
                };

            }

        }

        return resultOutWidthAndHeight;
    }

    private void handleExportDone() {
        // An exception in saveExportedVideo skips the stats and the player release; it is printed
        // and not passed on.
        try {

            saveExportedVideo();
            reportExportStats();

            // The player is released on its own thread so the success flow does not wait for it.
            new Thread(new Runnable() {

                @Override
                public void run() {

                    MediaPin
                            .releasePlayer();
                }

            }).start();

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private void saveExportedVideo() {
        c.a(appContext, "EXPORT_VIDEO_SUCCESS");
        c.a(appContext, "EXPORT_VIDEO_SUCCESS_NEW_OPENGL");
        // The saver is given the exported file; the new object is not kept.
        new CameraVideoSaver(appContext, new File(
                exportedPath));
        MainActivity.isReady = true;

        // The draft behind this project is deleted once the video exists.
        App.getInstance().getDraftBoxHandler().deleteDraftBoxAfterExport();

    }

    /**
     * Builds event names from the project (theme, filters, transitions, music, voice, subtitles,
     * duration, path lengths) and passes each to c.a; nothing is sent when there is no project.
     */
    private void reportExportStats() {

        if (null != mediaDatabase) {
            // Only a single-clip project whose current clip is a video adds the one-video event.
            if (mediaDatabase.getClipArray().size() == 1) {
                MediaClip currentClip = mediaDatabase.getCurrentClip();
                if (currentClip.mediaType == VideoEditData.VIDEO_TYPE) {
                    c.a(appContext, "OUTPUT_ONE_VIDEO_EDIT");
                }
            }

            if (mediaDatabase.getFxThemeU3DEntity() != null) {
                int tmpFxID = mediaDatabase.getFxThemeU3DEntity().fxThemeId;
                int type = FxManager.getThemeValueInt(tmpFxID, 1);
                // Theme type 0 uses an event made from the theme id; other types use the theme's
                // own string at index 4.
                if (type != 0) {
                    c.a(appContext, FxManager.getThemeValueString(tmpFxID, 4));
                } else {
                    String eventIDStr = "OUTPUT_3DTHEME_" + tmpFxID;
                    c.a(appContext, eventIDStr);
                }
            }

            if (mediaDatabase.getClipArray() != null && mediaDatabase.getClipArray().size() > 0) {
                ArrayList<MediaClip> listMediaClip = mediaDatabase.getClipArray();
                Boolean usedFXFilter = false;

                Boolean usedTransit = false;
                for (int i = 0; i < listMediaClip.size(); i++) {
                    MediaClip mediaClip = listMediaClip.get(i);

                    int id = FxManager.getFxValueInt(mediaClip.fxFilterEntity.filterId, 0);

                    // Filter ids 1 to 31 each add their name; if no clip qualifies, the name for
                    // the type-0 filter is sent once.
                    if (id < 32 && id > 0) {
                        c.a(appContext, FxManager.getFxValueString(mediaClip.fxFilterEntity.filterId, 4));
                        usedFXFilter = true;
                    }

                    int transId = FxManager.getFxIndex(mediaClip.fxTransEntityNew.transId);
                    // The transition index must be above 0 and inside transitionTypeNames; when
                    // none qualifies, the name at index 0 is sent.
                    if (transId < EditAc.transitionTypeNames.length
                            && transId > 0) {
                        c.a(appContext, EditAc.transitionTypeNames[transId]);
                        usedTransit = true;
                    }
                }
                if (!usedFXFilter) {
                    c.a(appContext, FxManager.getFxValueString(FxManager.getFxTypeId(0), 4));
                }

                if (!usedTransit) {
                    c.a(appContext, EditAc.transitionTypeNames[0]);
                }

            }

            ArrayList<SoundEntity> listMusicArr = null;

            // Music presence is also published through ShareActivity.hasMusic; only the first
            // track's path length is reported.
            listMusicArr = mediaDatabase.getSoundList();
            if (listMusicArr != null && listMusicArr.size() > 0) {
                ShareActivity.hasMusic = true;
                c.a(appContext, "OUTPUT_MUSIC_USED");
                reportPathLength(listMusicArr.get(0).local_path, "Music");
            } else {
                ShareActivity.hasMusic = false;
            }

            // Stays "0" until the first clip with text, then becomes its font type plus "1", e.g.
            // font type 3 gives "31" and the event OUTPUT_FONT_TYPE_31.
            String textEntity = "0";
            boolean hasVoicePiece = false;
            boolean hasSubtitle = false;
            boolean isPhotoMovieOnly = true;

            ArrayList<MediaClip> mediaClipList = mediaDatabase.getClipArray();
            for (MediaClip clip : mediaClipList) {
                if (!hasVoicePiece && clip.getVoiceList() != null && clip.getVoiceList().size() > 0) {
                    hasVoicePiece = true;
                }
                // Only the first clip with text sets the font.
                if (!hasSubtitle && textEntity.equals("0") && clip.getTextList() != null
                        && clip.getTextList().size() > 0) {
                    textEntity = ((TextEntity) clip.getTextList().get(0)).font_type + "1";
                    hasSubtitle = true;
                }
                // A single non-image clip clears photo-only.
                if (isPhotoMovieOnly && clip.mediaType != VideoEditData.IMAGE_TYPE) {
                    isPhotoMovieOnly = false;
                }
                // Stops early once every flag has reached its final value.
                if (hasSubtitle && hasVoicePiece && !isPhotoMovieOnly && !(textEntity.equals("0"))) {
                    break;
                }

            }
            if (hasVoicePiece) {
                c.a(appContext, "OUTPUT_VOICE_USED");
            }
            if (hasSubtitle) {
                c.a(appContext, "OUTPUT_SUBTITLE_USED");
            }
            if (isPhotoMovieOnly) {
                c.a(appContext, "OUTPUT_PHOTO_MOVIE_ONLY");
            }

            c.a(appContext, "OUTPUT_FONT_TYPE_" + textEntity);

            // Upper bounds are inclusive, e.g. 30000 ms is 10S_30S and 45000 ms is 30S_60S.
            int totalDurationMs = mediaDatabase.getTotalDuration();
            if (totalDurationMs <= 10 * 1000) {// 10s
                c.a(appContext, "OUTPUT_DURATION_UNDER_10S");
            } else if (totalDurationMs > 10 * 1000 && totalDurationMs <= 30 * 1000) {// 10s~30s
                c.a(appContext, "OUTPUT_DURATION_10S_30S");
            } else if (totalDurationMs > 30 * 1000 && totalDurationMs <= 60 * 1000) {// 30s~60s
                c.a(appContext, "OUTPUT_DURATION_30S_60S");
            } else if (totalDurationMs > 60 * 1000 && totalDurationMs <= 300 * 1000) {// 60s~5min
                c.a(appContext, "OUTPUT_DURATION_60S_5MIN");
            } else {// big than 5min
                c.a(appContext, "OUTPUT_DURATION_5MIN_BEYOND");
            }

            for (MediaClip clip : mediaDatabase.getClipArray()) {
                // Media type 0 counts as video and every other type as image; both get the same
                // VideoImage prefix.
                if (clip.mediaType == 0) {
                    reportPathLength(clip.path, "Video");
                } else {
                    reportPathLength(clip.path, "Image");
                }
            }
        }
    }

    private void reportPathLength(String filePathName, String fileType) {
        String eventStr;
        int pathLength = 0;
        // Null counts as length 0 and so lands in Below_50.
        if (null == filePathName) {
            pathLength = 0;
        } else {
            pathLength = filePathName.length();
        }

        // Example: 120 characters for a video gives VIDEOIMAGE_BETWEEN_100_200 once prefixed and
        // upper-cased.
        if (pathLength < 50) {
            eventStr = "Below_50";
        } else if (pathLength >= 50 && pathLength < 100) {
            eventStr = "Between_50_100";
        } else if (pathLength >= 100 && pathLength < 200) {
            eventStr = "Between_100_200";
        } else if (pathLength >= 200 && pathLength < 256) {
            eventStr = "Between_200_256";
        } else {
            eventStr = "Beyond_256";
        }

        // Types other than Video, Image or Music get no prefix.
        if (fileType.equalsIgnoreCase("Video") || fileType.equalsIgnoreCase("Image")) {
            eventStr = "VideoImage_" + eventStr;
        } else if (fileType.equalsIgnoreCase("Music")) {
            eventStr = "Music_" + eventStr;
        }
        eventStr = eventStr.toUpperCase();
        c.a(appContext, eventStr);

    }

    /**
     * appContext is taken from shareActivity once here and is not refreshed, so its later uses
     * depend on the activity set before the service was created.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        LogUtil.debug("FxService", "onCreate() called~");
        appContext = shareActivity;
        homeKeyReceiver = new HomeKeyWatcherUtil(this);// home key press receiver
        homeKeyReceiver.setListener(new HomeKeyWatcherUtil.HomeKeyListener() {

            @Override
            public void onRecentAppsPressed() {

            }

            @Override
            public void onHomeKeyPressed() {
                // Passes true so goHome only shows the tip and does not open the home screen
                // again.
                goHome(true);
                homeKeyPressed = true;
                c.a(appContext, "BG_EXPORT_ONCLICK_HOME_KEY");
            }

        });
        homeKeyReceiver.register();

    }


    /**
     * Start path; the bind path calls the same initExport.
     */
    @SuppressWarnings("deprecation")
    @Override
    @Deprecated
    public void onStart(Intent intent, int startId) {
        LogUtil.debug("FxService", " onStart(Intent intent, int startId) called~");
        super.onStart(intent, startId);

        initExport(intent);

    }
    /**
     * Export service initialize, this API is invoked by onBind().
     * @param intent
     */
    void initExport(Intent intent) {
        // A null intent changes nothing else; the encode flag is cleared either way.
        encodeRunning = false;
        if (intent != null) {
            startIntent = intent;
            FxRenderer.exporting = false;
            // The whole project arrives as one serializable extra; a missing extra leaves
            // mediaDatabase null, which computeExportSize handles.
            mediaDatabase = (MediaDatabase) startIntent
                    .getSerializableExtra("serializableImgData");

            // Quality 3 shows the 1080p tip in the overlay. Qualities 2 and 3 use
            // FxConfig.outputHeight as is, and lower qualities pick a preset by aspect ratio.
            exportQuality = startIntent.getIntExtra("exportvideoquality",
                    1);
            // Screen bounds are reloaded on each call, undoing any earlier swap.
            maxScreenWidth = App.screenWidth;
            maxScreenHeight = App.screenHeight;
            defaultWidth = maxScreenWidth;
            defaultHeight = maxScreenHeight;
            // Missing view sizes default to the full screen.
            glViewWidth = startIntent.getIntExtra("glViewWidth",
                    maxScreenWidth);
            glViewHeight = startIntent.getIntExtra("glViewHeight",
                    maxScreenHeight);

            shareChannel = startIntent.getIntExtra("shareChannel",
                    0);
            int tag = startIntent.getIntExtra("tag",
                    2);
            // Tag 3 replaces the requested view size with one computed from the project.
            if (tag == 3) {
                int[] result = computeExportSize();
                glViewWidth = result[1];
                glViewHeight = result[2];
            }
            boolean isHorizon = false;
            if (glViewWidth > glViewHeight) {
                isHorizon = true;
            } else {
                isHorizon = false;
            }

            boolean noChange = false;
            // Landscape view: a preset height is picked and turned into a width at the same ratio
            // to decide which screen orientation the view must fit.
            if (isHorizon) {
                float ratio = (float) glViewWidth / (float) glViewHeight;

                int presetSize = FxConfig.outputHeight;
                int presetWidth = 0;

                // Qualities 2 and 3 use outputHeight; the others pick by ratio, under 1.3, under
                // 1.7 or above.
                if (exportQuality == 2
                        || exportQuality == 3) {
                    presetSize = FxConfig.outputHeight;
                } else {
                    if (ratio < 1.3f) {
                        presetSize = FxConfig.outputHeightLowRatio;
                    } else if (ratio < 1.7f) {
                        presetSize = FxConfig.outputHeightMidRatio;
                    } else {
                        presetSize = FxConfig.outputHeightHighRatio;
                    }
                }

                // Only presetWidth feeds the check below; it is floored to a multiple of 8, e.g.
                // ratio 1.5 with preset 720 gives 1080.
                presetWidth = (int) (ratio * presetSize);

                presetWidth = (presetWidth / 8) * 8;
                presetSize = (presetSize / 8) * 8;
                maxScreenWidth = App.screenWidth;

                maxScreenHeight = App.screenHeight;

                // Preset wider than the portrait screen: bounds are swapped to landscape order and
                // the view fits inside them, keeping isHorizon true.
                if (presetWidth > maxScreenWidth) {
                    // swap the screen bounds, the view stays horizontal
                    maxScreenWidth = App.screenHeight;

                    maxScreenHeight = App.screenWidth;
                    // Example: a 1080x1920 screen swaps to 1920x1080; a 1920x1080 view gives 1080
                    // * 1920 / 1920 = 1080, not over 1080, so it becomes 1920x1080.
                    if (glViewHeight * maxScreenWidth / glViewWidth > maxScreenHeight) {
                        glViewWidth = glViewWidth * maxScreenHeight / glViewHeight;
                        glViewHeight = maxScreenHeight;
                    } else {
                        glViewHeight = glViewHeight * maxScreenWidth / glViewWidth;
                        glViewWidth = maxScreenWidth;
                    }
                } else {
                    // Otherwise the view fits the portrait bounds by whichever side hits first.
                    if (glViewWidth * maxScreenHeight / glViewHeight > maxScreenWidth) {
                        glViewHeight = glViewHeight * maxScreenWidth / glViewWidth;
                        glViewWidth = maxScreenWidth;
                    } else {
                        glViewWidth = glViewWidth * maxScreenHeight / glViewHeight;
                        glViewHeight = maxScreenHeight;

                    }
                    // noChange marks a landscape view kept in portrait bounds, so the export size
                    // still puts the longer side in width.
                    isHorizon = false;
                    noChange = true;
                }

            } else {
                // Portrait view: the preset is worked out the same way, but the view always fits
                // the portrait screen bounds.
                float ratio = (float) glViewHeight / (float) glViewWidth;

                int presetSize = FxConfig.outputHeight;
                int presetWidth = 0;

                if (exportQuality == 2
                        || exportQuality == 3) {
                    presetSize = FxConfig.outputHeight;
                } else {
                    if (ratio < 1.3f) {
                        presetSize = FxConfig.outputHeightLowRatio;
                    } else if (ratio < 1.7f) {
                        presetSize = FxConfig.outputHeightMidRatio;
                    } else {
                        presetSize = FxConfig.outputHeightHighRatio;
                    }
                }

                presetWidth = (int) (ratio * presetSize);

                presetWidth = (presetWidth / 8) * 8;
                presetSize = (presetSize / 8) * 8;

                maxScreenWidth = App.screenWidth;
                maxScreenHeight = App.screenHeight;
                // Example: a 720x1280 view on a 1080x1920 screen gives 720 * 1920 / 1280 = 1080,
                // not over 1080, so it becomes 1080x1920.
                if (glViewWidth * maxScreenHeight / glViewHeight > maxScreenWidth) {
                    glViewHeight = glViewHeight * maxScreenWidth / glViewWidth;
                    glViewWidth = maxScreenWidth;

                } else {
                    glViewWidth = glViewWidth * maxScreenHeight / glViewHeight;
                    glViewHeight = maxScreenHeight;
                }
            }
            LogUtil.debug("FxService", "onCreate formatExportSize befor glWidth:"
                    + glViewWidth
                    + " glHeight:" + glViewHeight);
            // snap sizes close to 720p and 1080p to the exact values
            if (Math.abs(glViewWidth - 720) <= 16 && Math.abs(glViewHeight - 1280) <= 16) {
                glViewWidth = 720;
                glViewHeight = 1280;
            } else if (Math.abs(glViewHeight - 720) <= 16
                    && Math.abs(glViewWidth - 1280) <= 16) {
                glViewWidth = 1280;
                glViewHeight = 720;
            }
            // Example: 1075x1912 is within 16 on both sides, so it becomes 1080x1920.
            if (Math.abs(glViewWidth - 1080) <= 16 && Math.abs(glViewHeight - 1920) <= 16) {
                glViewWidth = 1080;
                glViewHeight = 1920;
            } else if (Math.abs(glViewHeight - 1080) <= 16
                    && Math.abs(glViewWidth - 1920) <= 16) {
                glViewWidth = 1920;
                glViewHeight = 1080;
            }
            LogUtil.debug("FxService", "onCreate formatExportSize after glWidth:" + glViewWidth
                    + " glHeight:" + glViewHeight);
            // Landscape export takes the longer side as width, then the view gets the shorter side
            // as width, e.g. 1920x1080 exports as 1920x1080 and the view becomes 1080x1920.
            if (isHorizon) {
                int tempWidth = glViewHeight;
                int tempHeight = glViewWidth;
                glExportWidth = Math.max(tempWidth, tempHeight);
                glExportHeight = Math.min(tempWidth, tempHeight);
                glViewWidth = glExportHeight;
                glViewHeight = glExportWidth;
            } else {
                // noChange keeps the view and exports landscape; otherwise the export is portrait
                // with the longer side as height.
                if (noChange) {
                    int tempWidth = glViewWidth;
                    int tempHeight = glViewHeight;
                    glExportWidth = Math.max(tempWidth, tempHeight);
                    glExportHeight = Math.min(tempWidth, tempHeight);
                } else {
                    int tempWidth = glViewWidth;
                    int tempHeight = glViewHeight;
                    glExportHeight = Math.max(tempWidth, tempHeight);
                    glExportWidth = Math.min(tempWidth, tempHeight);
                }
            }
            // The listener only tracks whether the screen is on.
            screenReceiver = new ScreenReceiver(this);
            screenReceiver.setScreenListener(new ScreenReceiver.ScreenListener() {

                @Override
                public void onScreenOn() {
                    LogUtil.debug("FxService", "onScreenOn");
                    screenOn = true;
                }

                @Override
                public void onScreenOff() {
                    LogUtil.debug("FxService", "onScreenOff");
                    screenOn = false;
                }

            });
            // The overlay must exist before initExportView looks up its views, and initExportView
            // sets glReady, which the check below needs.
            addExportOverlay();
            initExportView();
            focusReady = true;
            // glReady is cleared so this block runs once per view setup; startExport guards the
            // pipeline itself.
            if (glReady) {
                glReady = false;
                showExportInfoTip();// show export information
                updateProgress(0);
                startExport();
                LogUtil.debug("FxService", "onWindowFocusChanged glWidth:"
                        + renderView.getView().getWidth()
                        + " glHeight:" + renderView.getView().getHeight() + " glExportWidth:"
                        + glExportWidth + " glExportHeight:"
                        + glExportHeight);
            }
            // A new job starts with no home-key press recorded.
            homeKeyPressed = false;
        }

    }

    /**
     * Adds the overlay window with WindowManager at the full default size, anchored bottom right,
     * before initExportView needs it.
     */
    private void addExportOverlay() {
        overlayParams = new WindowManager.LayoutParams();
        windowManager = (WindowManager) getApplication().getSystemService(
                Context.WINDOW_SERVICE);
        LogUtil.debug("FxService", "mWindowManager--->" + windowManager);
        // TYPE_PHONE draws over other apps, which needs the system overlay permission.
        overlayParams.type = WindowManager.LayoutParams.TYPE_PHONE;
        overlayParams.format = PixelFormat.RGBA_8888;
        // Not focusable, so key input goes to whatever window is underneath.
        overlayParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        overlayParams.gravity = Gravity.BOTTOM | Gravity.RIGHT;
        overlayParams.x = 0;
        overlayParams.y = 0;

        overlayParams.width = defaultWidth;
        overlayParams.height = defaultHeight;
        exportOverlay = (FrameLayout) LayoutInflater.from(getApplication())
                .inflate(R.layout.activity_fullscreen_export, null);

        windowManager.addView(exportOverlay, overlayParams);

        // Measured with unspecified specs, so the layout takes its own wanted size.
        exportOverlay.measure(View.MeasureSpec.makeMeasureSpec(0,
                View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0,
                View.MeasureSpec.UNSPECIFIED));
    }

    @Override
    public boolean onUnbind(Intent intent) {

        return super.onUnbind(intent);
    }

    /**
     * The output size ShareActivity saved is restored only when outputHeight is 1080 and both
     * saved values are non-zero. The saved values are then zeroed so the restore happens only once.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        // The overlay is removed only if it was added; receivers are unregistered only if
        // initExport or onCreate made them.
        if (exportOverlay != null) {
            windowManager.removeView(exportOverlay);
        }
        exportOverlay = null;
        overlayParams = null;
        serviceStarted = false;

        if (null != homeKeyReceiver) {
            homeKeyReceiver.unregister();
        }
        if (null != screenReceiver) {
            screenReceiver.unregister();
        }

        // outputHeight and outputWidth are restored only when both saved values are non-zero.
        if (FxConfig.outputHeight == 1080) {
            if (0 != FxConfig.savedHeight && 0 != FxConfig.savedWidth) {
                FxConfig.outputHeight = FxConfig.savedHeight;
                FxConfig.outputWidth = FxConfig.savedWidth;
                FxConfig.savedHeight = 0;
                FxConfig.savedWidth = 0;
            }
        }
    }

    /**
     * Shrinks the overlay to a transparent 1x1 window while exporting and sets
     * FxRenderer.exporting, which turns on progress notifications in uiHandler.
     */
    private void hideOverlay() {
        if (exporting && null != exportOverlay && null != overlayParams) {
            FxRenderer.exporting = true;
            overlayParams.width = 1;
            overlayParams.height = 1;

            overlayParams.alpha = 0.0f;
            windowManager.updateViewLayout(exportOverlay, overlayParams);
        }
    }

    /**
     * Restores the overlay to full size, then clears FxRenderer.exporting after 500 ms unless
     * another hide came in meanwhile.
     */
    private void showOverlay() {

        if (exporting && null != exportOverlay && null != overlayParams) {
            overlayParams.width = defaultWidth;
            overlayParams.height = defaultHeight;
            overlayParams.alpha = 1.0f;

            windowManager.updateViewLayout(exportOverlay, overlayParams);
            screenHandler.postDelayed(new Runnable() {

                @Override
                public void run() {

                    // A hide during the delay sets the state to 0, so the renderer flag stays set.
                    if (windowFocusState == 1) {
                        FxRenderer.exporting = false;
                    }

                }
            }, 500L);

        }
    }

    /**
     * Last command from a client: 0 after a hide, 1 after a show; it starts at 1.
     */
    public int windowFocusState = 1;

    /**
     * Handles messages from bound clients sent through the Messenger below.
     */
    class ControlHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Each case records the focus state before resizing, so the delayed check in
                // showOverlay sees the latest command.
                case 0: {

                    windowFocusState = 0;
                    hideOverlay();

                }
                break;
                case 1: {
                    windowFocusState = 1;
                    showOverlay();
                }
                break;
                // Goes through the same two-tap rule as the cancel button.
                case 2: {
                    cancelExport();

                }
                break;
                default:
                    super.handleMessage(msg);
                    break;
            }

        }
    }

    /**
     * Created at field initialisation, on the same thread as uiHandler.
     */
    final ControlHandler screenHandler = new ControlHandler();

    /**
     * Its binder is what onBind returns, so clients talk to the service only through
     * ControlHandler messages.
     */
    final Messenger messenger = new Messenger(screenHandler);

    @Override
    public IBinder onBind(Intent intent) {

        // Binding also sets up and starts an export from the bind intent.
        initExport(intent);
        return messenger.getBinder();
    }

    /**
     * Stores the job in preferences for later reading: export state "exporting", collected device
     * info, up to five clip paths and every background music path.
     */
    void saveExportInfo(MediaDatabase mDatabase) {
        if (mDatabase != null) {// save current video's info
            ArrayList<MediaClip> exportClipList = mDatabase.getClipArray();
            if (exportClipList != null && exportClipList.size() >= 1) {
                PrefUtil.setExportState(appContext, "exporting");
                PrefUtil.setExportInfo(appContext, InfoCollector.collect());

                // save video piece pathName info
                int size = exportClipList.size();
                // All five slots are blanked first so a shorter project leaves no paths from an
                // earlier one, e.g. three clips fill slots 0 to 2 and 3 and 4 stay empty.
                for (int i = 0; i < 5; i++) {
                    String keyName = "export_file_" + i;
                    PrefUtil.putString(appContext, keyName, "");
                }
                for (int i = 0; i < size && i < 5; i++) {
                    String path = exportClipList.get(i).path;
                    String keyName = "export_file_" + i;
                    PrefUtil.putString(appContext, keyName, path);

                }

                // save bg music info
                ArrayList<SoundEntity> listMusicArr = mediaDatabase.getSoundList();
                // The music count is stored as a string, "0" when there is no list.
                if (null != listMusicArr) {
                    int musicSize = listMusicArr.size();
                    String soundSize = "" + musicSize;
                    String mSizeKey = "export_bg_music_size";
                    PrefUtil.putString(appContext, mSizeKey, soundSize);

                    for (int i = 0; i < musicSize; i++) {
                        SoundEntity soundEntity = listMusicArr.get(i);
                        String key = "export_bg_music_path_" + i;
                        PrefUtil.putString(appContext, key, soundEntity.path);
                    }
                } else {
                    String mSizeKey = "export_bg_music_size";
                    PrefUtil.putString(appContext, mSizeKey, "0");
                }
            }
        }
    }
}
