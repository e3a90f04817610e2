/*
 * Builds an explicit Intent for a target Activity, attaches an optional Bundle, and starts it
 * either plainly or for a result. Each named start method forwards to one of the three generic
 * helpers, so all launch paths share the same extras handling.
 */
package com.main.video.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

/**
 * Static helpers to launch various Activities.
 */
public class ActivityLauncher {

    public static void startActivity(Context context,Class<? extends Activity> clazz){
        startActivityWithExtras(context, clazz, null);
    }

    public static void startActivityWithExtras(Context context, Class<? extends Activity> activityClass, Bundle extras){
        Intent intent = new Intent(context, activityClass);
        // A null Bundle leaves the intent with no extras instead of failing.
        if(extras!=null){
            intent.putExtras (extras);
        }
        context.startActivity(intent);
    }

    /**
     * The context is cast to Activity, so callers must pass an Activity; any other Context throws
     * ClassCastException. The result comes back to that Activity's onActivityResult with
     * requestCode.
     */
    public static void startActivityForResult2(Context context, Class<? extends Activity> activityClass, Bundle extras, int requestCode){
        Intent intent = new Intent(context, activityClass);
        if(extras!=null){
            intent.putExtras (extras);
        }
        ((Activity)context).startActivityForResult(intent, requestCode);
    }

    public static void startSettings(Context context) {
        startActivity(context, SettingActivity.class);
    }

    public static void startMaterialCategory(Context context, Bundle extras) {
        startActivityWithExtras(context, MaterialCategoryActivity.class, extras);
    }

    public static void startMaterialCategoryForResult(Context context, Bundle extras, int requestCode) {
        startActivityForResult2(context, MaterialCategoryActivity.class, extras, requestCode);
    }

    public static void startMaterialCategorySetting(Context context, Bundle extras) {
        startActivityWithExtras(context, MaterialCategorySettingActivity.class, extras);
    }

    public static void startAudioPicker(Context context, Bundle extras,  int requestCode){
        startActivityForResult2(context, AudioPickerActivity.class, extras, requestCode);
    }

    /**
     * This always launches for a result with request code 0, so the caller's onActivityResult sees
     * 0 for it.
     */
    public static void startMaterialMusic(Context context, Bundle extras) {
        startActivityForResult2(context, MaterialMusicActivity.class, extras, 0);
    }

    public static void startMaterialMusicForResult(Context context, Bundle extras, int requestCode) {
        startActivityForResult2(context, MaterialMusicActivity.class, extras, requestCode);
    }
}
