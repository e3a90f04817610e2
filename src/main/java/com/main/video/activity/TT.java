/*
 * Receives a video from another app's send, edit or view intent, validates it, and opens TrimGaa
 * with editor_type compress. onCreate resolves a path through loadVideoFromIntent and then applies
 * the checks in turn: a recognised file name, DeviceUtil support, a frame area within the FxConfig
 * limits, and, for non-pro users, a shorter side no larger than FxConfig.MAX_FREE_SIDE. Failing
 * the last check shows showProDialog and keeps the activity open; the other failures end it.
 * FxConfig must be initialised before its limits are compared.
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

public class TT extends BaseActivity {

    /**
     * Set to this instance in onCreate before anything else reads them; used by the path lookup
     * and the dialog listeners.
     */
    private Activity activity;
    private Context context;

    /**
     * Final value that picks the compress branch at the end of onCreate.
     */
    private final String editorType = "compress";
    /**
     * Replaced by loadVideoFromIntent; it may become null if FileUtil cannot map a URI to a path.
     */
    private String videoPath = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = TT.this;
        // context must be set before loadVideoFromIntent hands it to FileUtil.getPathFromUri.
        context = activity;

        // Covers a false return and also a resolved but empty path, which loadVideoFromIntent
        // accepts because it only tests for null.
        if (!loadVideoFromIntent() || TextUtils.isEmpty(videoPath)) {
            com.umeng.a.c.a(context, "TRIM_ACTIVITY_ACTION_VIEW_FAIL");
            finish();
            return;
        }

        // Text after the last slash: /storage/clip.mov gives clip.mov; a path without a slash has
        // lastIndexOf -1, so the whole string is used.
        String sendName = videoPath.substring(
                videoPath.lastIndexOf("/") + 1,
                videoPath.length());

        // Only the bare file name is passed to the format check.
        if (!SystemUtility.isSupVideoFormatPont(sendName)) {
            ToastHelper.showToast(getResources().getString(
                    R.string.unregnizeformat), -1, 1);
            com.umeng.a.c.a(context, "TRIM_ACTIVITY_ACTION_VIEW_FAIL", sendName);
            App.finishActivity(activity);
            return;
        }

        // initState of 0 means FxConfig has not been set up yet, so App.initFxConfig runs before
        // MAX_W, MAX_H and MAX_FREE_SIDE are read further down.
        if (FxConfig.initState == 0) {
            App app = (App) getApplicationContext();
            app.initFxConfig();
        }

        // Runs before ffmpeg is loaded, so a refused clip stops before its size is queried.
        boolean isSupported = DeviceUtil.isVideoSupported(videoPath);
        if (!isSupported) {
            ToastHelper.showToast(R.string.too_big_video,
                    -1, 1);
            App.finishActivity(activity);
            com.umeng.a.c.a(context, "TRIM_ACTIVITY_ACTION_VIEW_FAIL", "VIDEO_IS_SUPPORTED_OR_NOTBMP");
            return;
        }

        // Precedes the Tools call that reads the video's width, height and audio flag.
        Tools.loadFfmpegLibrary();

        // [0] and [1] are the video's width and height, [4] is 0 when it has no audio
        int videoSize[] = Tools.getVideoRealWidthHeight(videoPath);

        // isSupported is always true here, so the size alone decides: above the largest clip
        // (MAX_W*MAX_H, as MediaDatabase uses) is too big; up to it the pro check below applies.
        if (videoSize[0] * videoSize[1] > (FxConfig.MAX_W + 8)
                * (FxConfig.MAX_H + 8)) {
            ToastHelper.showToast(R.string.too_big_video,
                    -1, 1);
            App.finishActivity(activity);
            com.umeng.a.c.a(context, "TRIM_ACTIVITY_ACTION_VIEW_FAIL", "TOO_BIG_VIDEO");
            return;
        }

        // The shorter side decides, so a 1080x1920 portrait clip and a 1920x1080 landscape clip
        // both compare 1080 against MAX_FREE_SIDE; pro users skip the check.
        if (!App.isProUser() && Math.min(videoSize[0], videoSize[1]) > FxConfig.MAX_FREE_SIDE) {
            showProDialog();
            return;
        }

        // With editorType fixed, the compress branch is the one taken; each branch passes a
        // single-entry playlist, index 0, the file name and the full path.
        if (editorType.equals("trim")) {
            Intent intent = new Intent(this, TrimGaa.class);
            ArrayList<String> videoPathList = new ArrayList<String>();
            videoPathList.add(videoPath);
            intent.putExtra("editor_type", editorType);
            intent.putExtra("selected", 0);
            intent.putExtra("playlist", videoPathList);
            intent.putExtra("name", sendName);
            intent.putExtra("path", videoPath);
            startActivity(intent);
            com.umeng.a.c.a(context, "TRIM_FAST_ACTIVITY_ACTION_VIEW");
            finish();
        } else if (editorType.equals("mp3")) {
            // A video with no audio track only triggers the toast; no activity is started.
            if (videoSize[4] == 0) {
                ToastHelper.showToast(R.string.mp4_noaudio_notsupport,
                        -1, 1);
            } else {
                Intent intent = new Intent(this, TrimGaa.class);
                ArrayList<String> videoPathList = new ArrayList<String>();
                videoPathList.add(videoPath);
                intent.putExtra("editor_type", editorType);
                intent.putExtra("selected", 0);
                intent.putExtra("playlist", videoPathList);
                intent.putExtra("name", sendName);
                intent.putExtra("path", videoPath);
                // The only extra unique to this branch.
                intent.putExtra("trimaudio", 1);
                com.umeng.a.c.a(context, "TRIM_MP3_ACTIVITY_ACTION_VIEW");
                startActivity(intent);
                finish();
            }
        } else if (editorType.equals("compress")) {
            // Branch used by this class; the key passed after startActivity is what separates it
            // from compress_send.
            Intent intent = new Intent(this, TrimGaa.class);
            ArrayList<String> videoPathList = new ArrayList<String>();
            videoPathList.add(videoPath);
            intent.putExtra("editor_type", editorType);
            intent.putExtra("selected", 0);
            intent.putExtra("playlist", videoPathList);
            intent.putExtra("name", sendName);
            intent.putExtra("path", videoPath);
            startActivity(intent);
            com.umeng.a.c.a(context, "TRIM_COMPRESS_ACTIVITY_ACTION_VIEW");
            finish();
        } else if (editorType.equals("compress_send")) {
            Intent intent = new Intent(this, TrimGaa.class);
            ArrayList<String> videoPathList = new ArrayList<String>();
            videoPathList.add(videoPath);
            intent.putExtra("editor_type", editorType);
            intent.putExtra("selected", 0);
            intent.putExtra("playlist", videoPathList);
            intent.putExtra("name", sendName);
            intent.putExtra("path", videoPath);
            startActivity(intent);
            com.umeng.a.c.a(context, "TRIM_COMPRESS_ACTIVITY_ACTION_SEND");
            finish();
        }
        return;
    }

    /**
     * Fills videoPath from the intent and reports whether a non-null path came out. Stream extras
     * are read for SEND, SEND_MULTIPLE and EDIT, and the data URI for VIEW; other actions fall
     * through to false. The closing toast is skipped for a null action and for an empty URI list,
     * since both return directly.
     */
    protected boolean loadVideoFromIntent() {
        Intent intent = getIntent();
        String action = intent.getAction();
        boolean ret = false;
        if (action == null) {
            return ret;
        }
        if (action.equals(Intent.ACTION_SEND)
                || action.equals(Intent.ACTION_SEND_MULTIPLE)
                || action.equals(Intent.ACTION_EDIT)) {
            Bundle extras = intent.getExtras();
            if (extras != null && extras.containsKey(Intent.EXTRA_STREAM)) {
                try {
                    ArrayList<Uri> uris = new ArrayList<Uri>();
                    // Multiple shares arrive as a list, single ones as one parcelable added to a
                    // fresh list, so one loop serves both.
                    if (action.equals(Intent.ACTION_SEND_MULTIPLE)) {
                        uris = extras
                                .getParcelableArrayList(Intent.EXTRA_STREAM);
                    } else {
                        Uri uri = (Uri) extras
                                .getParcelable(Intent.EXTRA_STREAM);
                        if (uri != null) {
                            uris.add(uri);
                        }
                    }
                    // The list from getParcelableArrayList may be null; returning here bypasses
                    // the toast.
                    if (uris == null || uris.size() == 0) {
                        return false;
                    } else {
                        // Only the path of the last shared stream is kept
                        for (Uri vuri : uris) {
                            videoPath = FileUtil.getPathFromUri(
                                    context, vuri);
                            LogUtil.debug("VIDEO EDITOR", "sendPath-->" + videoPath);
                        }

                        // Only the path from the last URI counts toward the result.
                        if (videoPath != null)
                            ret = true;
                        else
                            ret = false;
                    }
                } catch (Exception e) {
                    // An exception anywhere in the stream handling is logged and treated as an
                    // unavailable video.
                    Log.e("VIDEO EDITOR", e.toString());
                    ret = false;
                }
            } else if (extras != null && extras.containsKey(Intent.EXTRA_TEXT)) {
                // Shared text is not handled.
            } else {
                ret = false;
            }
        } else if (action.equals(Intent.ACTION_VIEW)) {
            // Only the data URI is consulted for view intents.
            Uri vuri = intent.getData();
            videoPath = FileUtil.getPathFromUri(context, vuri);
            if (videoPath != null) {
                ret = true;
            }
        }
        if (!ret) {
            ToastHelper.showToast(getResources().getString(
                    R.string.unvailable_video), -1, 1);
        }
        return ret;
    }

    /**
     * Shows the buy-pro dialog for oversized clips. Tapping buy opens the purchase page without
     * finishing the activity. Cancel, or any key on the dialog, ends the activity through
     * App.finishActivity, and returning false from onKey lets the dialog process the key as well.
     */
    public void showProDialog() {
        com.umeng.a.c.a(context, "TRIM_ACTIVITY_ACTION_4KVIDEO_PRO_SHOW");
        final String action_dlg_btn = getString(R.string.setting_purchase);
        Button.OnClickListener adlistener = new Button.OnClickListener() {
            @Override
            public void onClick(View v) {
                com.umeng.a.c.a(context, "TRIM_ACTIVITY_ACTION_4KVIDEO_PRO_BUY");
                App.openProPurchase(context, "utm_source%3D4kbanner%26utm_medium%3Dbanner");
            }
        };
        Button.OnClickListener dlistener = new Button.OnClickListener() {
            @Override
            public void onClick(View v) {
                App.finishActivity(activity);
            }
        };
        DialogInterface.OnKeyListener d_onKeyListener = new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface arg0, int keyCode, KeyEvent arg2) {
                App.finishActivity(activity);
                return false;
            }
        };
        Dialog dialog = DialogUtil.showConfirmDialog(TT.this, getString(R.string.choose_4k_buypro_title), getString(R.string.choose_4k_buypro_content), true, false, adlistener, dlistener, d_onKeyListener, false);
        // Expects bt_dialog_ok and bt_dialog_cancel in the dialog's layout; the OK text becomes
        // setting_purchase.
        Button btOk = ((Button) dialog.findViewById(R.id.bt_dialog_ok));
        btOk.setText(action_dlg_btn);
        Button btCancel = ((Button) dialog.findViewById(R.id.bt_dialog_cancel));
        btCancel.setTextColor(getResources().getColor(R.color.bt_dialog_cancel_color));
    }

    @Override
    public void onBackPressed() {
        // Back goes through App.finishActivity rather than the default behaviour.
        App.finishActivity(activity);
    }
}
