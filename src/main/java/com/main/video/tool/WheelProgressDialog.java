/*
 * Factory for a centered progress dialog that uses the wheel layout and the CustomProgressDialog
 * style. Each createProgressDialog call builds a new instance and also stores it in a static
 * field, which the next call overwrites. With dimAmount 0 and FLAG_DIM_BEHIND set, dimming is on
 * but fully transparent.
 */
package com.main.video.tool;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.WindowManager;

import com.videoshow.editor.videoslide.R;

/**
 * 带轮形进度条的progress dialog
 */
public class WheelProgressDialog extends Dialog {
    private static WheelProgressDialog customProgressDialog = null;
    private Context mcontext = null;

    public WheelProgressDialog(Context context, int theme) {
        super(context, theme);
    }

    public static WheelProgressDialog createProgressDialog(Context context) {
        customProgressDialog = new WheelProgressDialog(context, R.style.CustomProgressDialog);
        customProgressDialog.setContentView(R.layout.view_custom_progress_wheel);
        WindowManager.LayoutParams params = customProgressDialog.getWindow().getAttributes();
        params.dimAmount = 0;
        params.gravity = Gravity.CENTER;
        customProgressDialog.getWindow().setAttributes(params);
        customProgressDialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);


        return customProgressDialog;
    }
}
