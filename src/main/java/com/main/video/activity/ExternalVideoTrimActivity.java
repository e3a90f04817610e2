/*
 * Takes a video that another app sends, edits or views, turns the intent into a file path, and
 * either opens TrimGaa on it or finishes with a toast. onCreate calls resolveIntentPath, which
 * fills the videoPath field. It then checks, in order, the file name's format, DeviceUtil support,
 * and the dimensions from Tools against the FxConfig limits, stopping at the first failure.
 * Non-pro users whose clip has a shorter side above the free limit get showProUpgradeDialog
 * instead, and its buttons and keys decide when the screen closes. Each branch that launches
 * TrimGaa passes the same playlist, name and path extras and then finishes.
 */
package com.main.video.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;

import com.main.video.App;
import com.main.video.tool.LogUtil;
import com.main.video.tool.ToastHelper;
import com.main.video.util.DeviceUtil;
import com.main.video.util.DialogUtil;
import com.main.video.util.FileUtil;
import com.videoshow.editor.videoslide.R;

import java.util.ArrayList;

import hl.productor.fxlib.FxConfig;
import org.melvetor.danmaku.helper.SystemUtility;

/**
 * Receives videos shared or opened from other apps, checks format, size and pro limits, then hands
 * the file to TrimGaa and finishes.
 */
public class ExternalVideoTrimActivity extends BaseActivity {

    /**
     * Selects which launch branch onCreate takes once all checks pass. The branches differ only in
     * the event string passed to com.umeng.a.c.a and, for "mp3", in an extra check and the
     * trimaudio extra.
     */
    private final String editorType = "trim";
    /**
     * Starts empty and is overwritten by resolveIntentPath. It becomes null when
     * FileUtil.getPathFromUri gives null, and onCreate's TextUtils.isEmpty check treats that like
     * empty.
     */
    private String videoPath = "";

    /**
     * Both fields point at this activity. They are set in onCreate before resolveIntentPath runs,
     * since that method passes context to FileUtil.
     */
    private Context context;
    private Activity activity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        activity = this;
        context = this;

        if (resolveIntentPath() && !TextUtils.isEmpty(videoPath)) {
            // Takes the text after the last slash, so "/sdcard/DCIM/a.mp4" gives "a.mp4". With no
            // slash, lastIndexOf returns -1 and the whole path is kept.
            String name = videoPath.substring(videoPath.lastIndexOf("/") + 1, videoPath.length());
            if (!SystemUtility.isSupVideoFormatPont(name)) {
                ToastHelper.showToast(getResources().getString(R.string.unregnizeformat), -1, 1);
                com.umeng.a.c.a(context, "TRIM_ACTIVITY_ACTION_VIEW_FAIL", name);
                App.finishActivity(activity);
                return;
            }

            // Video config is initialised only while initState is still 0, before the FxConfig
            // limits below are read.
            if (FxConfig.initState == 0) {
                ((App) getApplicationContext()).initFxConfig();
            }

            // A false result ends the activity here, before any dimension is read.
            boolean supported = DeviceUtil.isVideoSupported(videoPath);

            if (supported == false) {
                ToastHelper.showToast(R.string.too_big_video, -1, 1);
                App.finishActivity(activity);
                com.umeng.a.c.a(context, "TRIM_ACTIVITY_ACTION_VIEW_FAIL", "VIDEO_IS_SUPPORTED_OR_NOTBMP");
                return;
            } else {
                Tools.loadFfmpegLibrary();
                // The library is loaded just before this dimension query. The first two entries of
                // tmp are multiplied as width by height in the comparison below.
                int[] tmp = Tools.getVideoRealWidthHeight(videoPath);
                // Only reached when supported is true, so the size alone decides here: above the largest
                // clip (MAX_W*MAX_H, as MediaDatabase uses) is too big; up to it the pro check applies.
                if (tmp[0] * tmp[1] > (FxConfig.MAX_W + 8) * (FxConfig.MAX_H + 8)) {
                    ToastHelper.showToast(R.string.too_big_video, -1, 1);
                    App.finishActivity(activity);
                    com.umeng.a.c.a(context, "TRIM_ACTIVITY_ACTION_VIEW_FAIL", "TOO_BIG_VIDEO");
                    return;
                } else if (App.isProUser() == false && Math.min(tmp[0], tmp[1]) > FxConfig.MAX_FREE_SIDE) {
                    showProUpgradeDialog();
                } else if (editorType.equals("trim")) {
                    // TrimGaa gets the single path both as a one-item playlist at index 0 and
                    // as "path" and "name".
                    Intent intent = new Intent(ExternalVideoTrimActivity.this, TrimGaa.class);
                    ArrayList<String> list = new ArrayList<String>();
                    list.add(videoPath);
                    intent.putExtra("editor_type", "trim");
                    intent.putExtra("selected", 0);
                    intent.putExtra("playlist", list);
                    intent.putExtra("name", name);
                    intent.putExtra("path", videoPath);
                    startActivity(intent);
                    com.umeng.a.c.a(context, "TRIM_FAST_ACTIVITY_ACTION_VIEW");
                    // Finishing here keeps back from TrimGaa from returning to this screen.
                    finish();

                } else if (editorType.equals("mp3")) {
                    // When the fifth entry of the dimension array is 0, only a toast is shown, and
                    // this branch neither launches TrimGaa nor finishes.
                    if (tmp[4] == 0) {
                        ToastHelper.showToast(R.string.mp4_noaudio_notsupport, -1, 1);
                    } else {
                        Intent intent = new Intent(ExternalVideoTrimActivity.this, TrimGaa.class);
                        ArrayList<String> list = new ArrayList<String>();
                        list.add(videoPath);
                        intent.putExtra("editor_type", "trim");
                        intent.putExtra("selected", 0);
                        intent.putExtra("playlist", list);
                        intent.putExtra("name", name);
                        intent.putExtra("path", videoPath);
                        intent.putExtra("trimaudio", 1);
                        com.umeng.a.c.a(context, "TRIM_MP3_ACTIVITY_ACTION_VIEW");
                        startActivity(intent);
                        finish();
                    }
                } else if (editorType.equals("compress")) {
                    Intent intent = new Intent(ExternalVideoTrimActivity.this, TrimGaa.class);
                    ArrayList<String> list = new ArrayList<String>();
                    list.add(videoPath);
                    intent.putExtra("editor_type", "trim");
                    intent.putExtra("selected", 0);
                    intent.putExtra("playlist", list);
                    intent.putExtra("name", name);
                    intent.putExtra("path", videoPath);
                    startActivity(intent);
                    com.umeng.a.c.a(context, "TRIM_COMPRESS_ACTIVITY_ACTION_VIEW");
                    finish();
                } else if (editorType.equals("compress_send")) {
                    Intent intent = new Intent(ExternalVideoTrimActivity.this, TrimGaa.class);
                    ArrayList<String> list = new ArrayList<String>();
                    list.add(videoPath);
                    intent.putExtra("editor_type", "trim");
                    intent.putExtra("selected", 0);
                    intent.putExtra("playlist", list);
                    intent.putExtra("name", name);
                    intent.putExtra("path", videoPath);
                    startActivity(intent);

                    com.umeng.a.c.a(context, "TRIM_COMPRESS_ACTIVITY_ACTION_SEND");

                    finish();
                }
            }

        } else {
            // Reached on a false result or an empty path. resolveIntentPath shows its own toast
            // only when it reaches its last lines, so a null action or an empty stream list closes
            // the screen silently.
            com.umeng.a.c.a(context, "TRIM_ACTIVITY_ACTION_VIEW_FAIL");
            finish();
        }
    }

    /**
     * Returns true once a non-null path is stored in videoPath. SEND and EDIT read a single
     * EXTRA_STREAM Uri, and SEND_MULTIPLE reads a list. A null action or a missing or empty list
     * returns false with no toast. A caught exception, a bundle without EXTRA_STREAM, or an
     * unresolved path falls through to the toast at the end.
     */
    protected boolean resolveIntentPath() {

        Intent intent = getIntent();
        String action = intent.getAction();
        if (action == null) {
            return false;
        }

        if (action.equals(Intent.ACTION_SEND) || action.equals(Intent.ACTION_SEND_MULTIPLE)
                || action.equals(Intent.ACTION_EDIT)) {
            Bundle bundle = intent.getExtras();
            if (bundle != null && bundle.containsKey(Intent.EXTRA_STREAM)) {
                try {
                    // get stream list
                    ArrayList<Uri> list = new ArrayList<Uri>();
                    if (action.equals(Intent.ACTION_SEND_MULTIPLE)) {
                        list = bundle.getParcelableArrayList(Intent.EXTRA_STREAM);
                    } else {
                        Uri uri = (Uri) bundle.getParcelable(Intent.EXTRA_STREAM);
                        if (uri != null) {
                            list.add(uri);
                        }
                    }

                    if (list == null || list.size() == 0) {
                        return false;
                    } else {
                        // Each Uri overwrites videoPath, so with two shared files only the second
                        // one's path survives. A null from the last Uri makes the method fall
                        // through to the toast.
                        for (Uri uri : list) {
                            videoPath = FileUtil.getPathFromUri(context, uri);
                            LogUtil.debug("VIDEO EDITOR", "sendPath-->" + videoPath);
                        }

                        if (videoPath != null) {
                            return true;
                        }
                    }

                } catch (Exception ex) {
                    Log.e("VIDEO EDITOR", ex.toString());
                }
            } else if (bundle != null && bundle.containsKey(Intent.EXTRA_TEXT)) {
            }

        } else if (action.equals(Intent.ACTION_VIEW)) {
            Uri uri = intent.getData();
            // The data Uri is passed as is, and a null path from FileUtil falls through to the
            // toast below.
            videoPath = FileUtil.getPathFromUri(context, uri);
            if (videoPath != null) {
                return true;
            }
        }

        ToastHelper.showToast(getResources().getString(R.string.unvailable_video), -1, 1);
        return false;
    }

    /**
     * Called from onCreate when a non-pro user opens a clip above the free size. The buy button
     * opens the purchase flow but leaves this activity open, while the cancel button finishes it.
     */
    public void showProUpgradeDialog() {
        com.umeng.a.c.a(context, "TRIM_ACTIVITY_ACTION_4KVIDEO_PRO_SHOW");

        String okmsg = getString(R.string.setting_purchase);
        Dialog dialogInfo = DialogUtil.showConfirmDialog(ExternalVideoTrimActivity.this, getString(R.string.choose_4k_buypro_title), getString(R.string.choose_4k_buypro_content),
                true, false, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        com.umeng.a.c.a(context, "TRIM_ACTIVITY_ACTION_4KVIDEO_PRO_BUY");
                        App.openProPurchase(context, "utm_source%3D4kbanner%26utm_medium%3Dbanner");
                    }
                }, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        App.finishActivity(activity);
                    }
                }, new DialogInterface.OnKeyListener() {
                    @Override
                    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                        // Any key event, down or up, finishes the activity. Returning false lets
                        // the dialog handle the key as well.
                        App.finishActivity(activity);
                        return false;
                    }
                }, false);

        // The label and colour are set after DialogUtil builds the dialog, by finding its buttons
        // through their ids in the dialog's layout.
        Button ok = (Button) dialogInfo.findViewById(R.id.bt_dialog_ok);
        ok.setText(okmsg);

        Button cancel = (Button) dialogInfo.findViewById(R.id.bt_dialog_cancel);
        cancel.setTextColor(getResources().getColor(R.color.bt_dialog_cancel_color));
    }

    @Override
    public void onBackPressed() {
        // Back uses the same App.finishActivity exit as the failure and cancel paths instead of
        // the default finish.
        App.finishActivity(activity);
    }
}
