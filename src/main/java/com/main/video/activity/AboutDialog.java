/*
 * Shows a dialog with the app's version name, read from the package manager, and a fixed info
 * string from resources. Its OK button cancels the dialog.
 */
package com.main.video.activity;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.main.video.tool.WidthAdjustDialog;
import com.videoshow.editor.videoslide.R;

public class AboutDialog extends WidthAdjustDialog {

    private Context context;

    public AboutDialog(Context context, int theme) {
        super(context, theme);
        setContentView(R.layout.about_activity);
        this.context = context;
        // This runs after setContentView and after context is set, because it looks up views in
        // the inflated layout and reads the package name through context.
        showVersionInfo();
        Button ok_bt = (Button) this.findViewById(R.id.bt_dialog_ok);
        ok_bt.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                AboutDialog.this.cancel();

            }
        });
    }

    public void showVersionInfo() {
        PackageInfo info;
        try {
            info = context.getApplicationContext().getPackageManager()
                    .getPackageInfo(
                            context.getPackageName(),
                            PackageManager.GET_CONFIGURATIONS);

            TextView version = (TextView) this.findViewById(R.id.about_tx1);
            TextView date = (TextView) this.findViewById(R.id.about_tx3);
            version.setText(context.getResources().getString(R.string.about_info1)
                    + " " + info.versionName);
            date.setText(context.getResources().getString(R.string.about_info3));

        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

    }
}
