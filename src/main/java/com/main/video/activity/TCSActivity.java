/*
 * Takes a video handed over by another app through a share, edit or view intent, checks it, and
 * forwards it to TrimGaa as a compress_send job. onCreate first resolves the intent to a file path
 * with loadVideoFromIntent. It then rejects the clip in order: an unrecognised file name, a
 * DeviceUtil refusal, a frame area beyond the FxConfig limits, and, for non-pro users, a short
 * side above FxConfig.MAX_FREE_SIDE, which opens showProDialog. Each failed check ends the
 * activity, except the pro check, which leaves it open under the dialog. FxConfig is initialised
 * through App before its limits are read.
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

public class TCSActivity extends BaseActivity {

    /**
     * Both activity and context are set to this instance at the start of onCreate; the
     * showProDialog listeners and the path lookup read them later.
     */
    private Activity activity;
    private Context context;
    /**
     * Fixed selector for the branch chain at the end of onCreate; with this value TrimGaa receives
     * editor_type compress_send.
     */
    private final String editorType = "compress_send";
    /**
     * Starts empty and is overwritten by loadVideoFromIntent; it can end up null when a URI yields
     * no path.
     */
    private String videoPath = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Must be assigned before loadVideoFromIntent runs, because that method passes context to
        // FileUtil.getPathFromUri.
        activity = TCSActivity.this;
        context = activity;

        // loadVideoFromIntent only tests for null, so an empty resolved path returns true there;
        // TextUtils.isEmpty catches that case and a null path here.
        if (!loadVideoFromIntent() || TextUtils.isEmpty(videoPath)) {
            com.umeng.a.c.a(context, "TRIM_ACTIVITY_ACTION_VIEW_FAIL");
            finish();
            return;
        }

        // Keeps the text after the last slash, e.g. /sdcard/DCIM/a.mp4 gives a.mp4; with no slash,
        // lastIndexOf returns -1, so the start is 0 and the whole path is kept.
        String sendName = videoPath.substring(
                videoPath.lastIndexOf("/") + 1,
                videoPath.length());

        // The format check is given only the file name, not the full path.
        if (!SystemUtility.isSupVideoFormatPont(sendName)) {
            ToastHelper.showToast(getResources().getString(
                    R.string.unregnizeformat), -1, 1);
            com.umeng.a.c.a(context, "TRIM_ACTIVITY_ACTION_VIEW_FAIL", sendName);
            App.finishActivity(activity);
            return;
        }

        // initFxConfig runs while FxConfig.initState is still 0, before the FxConfig limits below are read.
        if (FxConfig.initState == 0) {
            App app = (App) getApplicationContext();
            app.initFxConfig();
        }
        // Checked before the ffmpeg library is loaded, so a refused clip never reaches the size
        // query.
        boolean isSupported = DeviceUtil.isVideoSupported(videoPath);
        if (!isSupported) {
            ToastHelper.showToast(R.string.too_big_video,
                    -1, 1);
            com.umeng.a.c.a(context, "TRIM_ACTIVITY_ACTION_VIEW_FAIL", "VIDEO_IS_SUPPORTED_OR_NOTBMP");
            App.finishActivity(activity);
            return;
        }

        // Called before Tools reads the clip's dimensions from the file.
        Tools.loadFfmpegLibrary();

        // [0] and [1] are the video's width and height, [4] is 0 when it has no audio
        int videoSize[] = Tools.getVideoRealWidthHeight(videoPath);

        // isSupported is always true here, so the size alone decides: above the largest clip
        // (MAX_W*MAX_H, as MediaDatabase uses) is too big; up to it the pro check below applies.
        if (videoSize[0] * videoSize[1] > (FxConfig.MAX_W + 8)
                * (FxConfig.MAX_H + 8)) {
            ToastHelper.showToast(R.string.too_big_video,
                    -1, 1);
            com.umeng.a.c.a(context, "TRIM_ACTIVITY_ACTION_VIEW_FAIL", "TOO_BIG_VIDEO");
            App.finishActivity(activity);
            return;
        }
        // Only non-pro users are limited, and by the shorter side: a 3840x2160 clip compares 2160
        // with MAX_FREE_SIDE, as a 2160x3840 clip would, so orientation does not matter.
        if (!App.isProUser() && Math.min(videoSize[0], videoSize[1]) > FxConfig.MAX_FREE_SIDE) {
            showProDialog();
            return;
        }
        // editorType is final, so this chain always takes the compress_send branch; every branch
        // hands TrimGaa a one-item playlist with selected index 0, plus the file name and path.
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
            // A clip without audio gets only the toast, and TrimGaa is not started.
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
                // trimaudio set to 1 is the one extra this branch adds over the others.
                intent.putExtra("trimaudio", 1);
                com.umeng.a.c.a(context, "TRIM_MP3_ACTIVITY_ACTION_VIEW");
                startActivity(intent);
                finish();
            }
        } else if (editorType.equals("compress")) {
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
            // Same extras as the compress branch; only the editor_type value and the key passed
            // after startActivity differ.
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
     * Resolves the incoming intent to a file path in videoPath and returns true when that path is
     * non-null. SEND, SEND_MULTIPLE and EDIT read EXTRA_STREAM, VIEW reads the intent data, and
     * any other action gives false. The unvailable_video toast follows every false result except a
     * null action and an empty URI list, which both return early.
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
                    // SEND_MULTIPLE carries a list of URIs; the other two actions carry one,
                    // wrapped in a list so the loop below treats both cases alike.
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
                    // getParcelableArrayList can return null, hence the null test; this early
                    // return also skips the toast at the end.
                    if (uris == null || uris.size() == 0) {
                        return false;
                    } else {
                        // Only the path of the last shared stream is kept
                        for (Uri vuri : uris) {
                            videoPath = FileUtil.getPathFromUri(
                                    context, vuri);
                            LogUtil.debug("VIDEO EDITOR", "sendPath-->" + videoPath);
                        }

                        // Only the last loop result is tested, so a null path from an earlier URI
                        // does not matter.
                        if (videoPath != null)
                            ret = true;
                        else
                            ret = false;
                    }
                } catch (Exception e) {
                    // Any failure while reading the extras or resolving a path counts as no video.
                    Log.e("VIDEO EDITOR", e.toString());
                    ret = false;
                }
            } else if (extras != null && extras.containsKey(Intent.EXTRA_TEXT)) {
                // Shared text is not handled.
            } else {
                ret = false;
            }
        } else if (action.equals(Intent.ACTION_VIEW)) {
            // For a view intent, the data URI is the only source and the extras are not read.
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
     * Offers the pro upgrade for clips above the free size. The buy button opens the purchase flow
     * and does not finish the activity. The cancel button and any key event on the dialog close it
     * through App.finishActivity. The key listener returns false, so the dialog still handles the
     * key itself.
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
        Dialog dialog = DialogUtil.showConfirmDialog(TCSActivity.this, getString(R.string.choose_4k_buypro_title), getString(R.string.choose_4k_buypro_content), true, false, adlistener, dlistener, d_onKeyListener, false);
        // Relies on the dialog's layout containing bt_dialog_ok and bt_dialog_cancel; the OK label
        // is replaced with the setting_purchase text fetched at the top.
        Button btOk = ((Button) dialog.findViewById(R.id.bt_dialog_ok));
        btOk.setText(action_dlg_btn);
        Button btCancel = ((Button) dialog.findViewById(R.id.bt_dialog_cancel));
        btCancel.setTextColor(getResources().getColor(R.color.bt_dialog_cancel_color));
    }

    @Override
    public void onBackPressed() {
        // Back closes through App.finishActivity instead of the default handling.
        App.finishActivity(activity);
    }

}
