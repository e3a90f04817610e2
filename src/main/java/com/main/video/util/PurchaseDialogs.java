/*
 * Builds two confirm dialogs through DialogUtil.showConfirmDialog: one offering the pro purchase
 * and one asking the user to update the app. Each gives the confirm button a click listener that
 * first calls c.a with the context and an event name. The listener then opens the purchase flow or
 * a store page. After the dialog is built, both methods look up its OK and cancel buttons by id,
 * relabel the OK button and recolor the cancel one.
 */
package com.main.video.util;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;

import com.main.video.App;
import com.umeng.a.c;
import com.videoshow.editor.videoslide.R;
import hl.productor.fxlib.FxConfig;

/**
 * 一些公共购买提示框
 */
public class PurchaseDialogs {
    /**
     * 显示购买专业版==去除水印的提示框
     */
    public static void showBuyProDialog(final Context context) {
        // The message joins three strings; the middle one is added only when
        // FxConfig.support1080p is set.
        String contentStr = context.getString(R.string.buy_pro_tip_content_new) +
                (FxConfig.support1080p ? context.getString(R.string.buy_pro_tip_content_new_2) : "") +
                context.getString(R.string.buy_pro_tip_content_new_water);
        // The returned dialog's layout must contain bt_dialog_ok and bt_dialog_cancel, because
        // both buttons are used below with no null check.
        Dialog proDialog = DialogUtil.showConfirmDialog(context,
                context.getString(R.string.setting_pay), contentStr,
                true, new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        c.a(context, "MATERIALACTIVITY_CLICK_PRO_BUY");
                        // The second argument is a fixed, already URL-encoded campaign string
                        // passed on as is.
                        App.openProPurchase(context, "utm_source%3Dvideoshow%2520main%2520Sticker%2520Shop%26utm_medium%3Dbanner%26utm_term%3Dvideoshowapp%2520sticker%2520shop%26utm_content%3Dvideoshowapp%2520for%2520videoshow%2520main%2520Sticker%2520Shop%26utm_campaign%3Dvideoshowapp%2520sticker%2520shop");
                    }
                });
        Button okBtn = (Button) proDialog.findViewById(R.id.bt_dialog_ok);
        okBtn.setText(R.string.setting_purchase);
        Button cancelBtn = (Button) proDialog.findViewById(R.id.bt_dialog_cancel);
        cancelBtn.setTextColor(context.getResources().getColor(R.color.bt_dialog_cancel_color));
    }

    /**
     * 显示升级程序去下载主题的提示框
     */
    public static void showUpdateAppDialog(final Context context) {
        Dialog proDialog = DialogUtil.showConfirmDialog(context, context.getString(R.string.material_updtae_state),
                context.getString(R.string.app_update_to_use_the_theme),
                true, new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        c.a(context, "MATERIALACTIVITY_CLICK_UPDATE_APP");

                        Intent intent = new Intent();
                        intent.setAction("android.intent.action.VIEW");
                        if (App.localeName.equals("zh-CN")) {
                            intent.setData(Uri.parse("market://details?id=" + App.getInstance().getApplicationContext().getPackageName()));
                        } else {
                            if (App.isGooglePlayInstalled()) {
                                intent.setClassName("com.android.vending", "com.android.vending.AssetBrowserActivity");
                                intent.setData(Uri.parse(App.storeUrl));
                            } else {
                                intent.setData(Uri.parse("market://details?id=" + App.getInstance().getApplicationContext().getPackageName()));
                            }
                        }
                        // If no activity resolves the intent, the data is swapped for App.storeUrl
                        // and started anyway; any class name set above stays on the intent.
                        if (intent.resolveActivity(context.getPackageManager()) != null) {
                            context.startActivity(intent);
                        } else {
                            intent.setData(Uri.parse(App.storeUrl));
                            context.startActivity(intent);
                        }
                    }
                });
        Button okBtn = (Button) proDialog.findViewById(R.id.bt_dialog_ok);
        okBtn.setText(R.string.material_updtae_state);
        Button cancelBtn = (Button) proDialog.findViewById(R.id.bt_dialog_cancel);
        cancelBtn.setTextColor(context.getResources().getColor(R.color.bt_dialog_cancel_color));
    }
}
