/*
 * Answers a launcher's request to create a home-screen shortcut, then closes at once. For the
 * CREATE_SHORTCUT action it returns RESULT_OK with the app name, an edition-specific icon and an
 * intent that launches StarApp. Any other action returns RESULT_CANCELED. Each branch calls c.a
 * with an event name before App.finishActivity ends the activity.
 */
package com.main.video.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;

import com.main.video.App;
import com.umeng.a.c;
import com.videoshow.editor.videoslide.R;

public class CreateSA extends BaseActivity{
	 private Context mContext;

	    @Override
	    protected void onCreate(Bundle savedInstanceState) {
	        super.onCreate(savedInstanceState);
	        mContext = this;
	        handleShortcutRequest();
	    }

	    /**
	     * Launcher快捷方式设置的时候startActivityForResult(intent)
	     * 返回的结果处理
	     */
	    public void handleShortcutRequest() {
	        Intent intent = getIntent();
	        String action = intent.getAction();
	        if (action.equals("android.intent.action.CREATE_SHORTCUT")) {

	            Intent result = new Intent();
	            // With "duplicate" set to false, legacy launchers skip adding the shortcut if one
	            // already exists.
	            result.putExtra("duplicate", false);

	            result.putExtra(Intent.EXTRA_SHORTCUT_NAME, getString(R.string.app_name));
	            int iconId = R.drawable.ic_launcher;

	            // Checks run in order and the first match wins; the main edition keeps the default
	            // icon.
	            if (App.isMainEdition()) {
	            }
	            else if (App.isBetaEdition()) {
	                iconId = R.drawable.ic_launcher_beta;
	            }
	            else if (App.isProEdition()) {
	                iconId = R.drawable.ic_launcher_pro;
	            }
	            else if (App.isLiteEdition()) {
	                iconId = R.drawable.ic_launcher_lite;
	            }
	            //图标
	            Parcelable iconResource = Intent.ShortcutIconResource.fromContext(
	                    mContext, iconId);
	            result.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, iconResource);


	            // The shortcut starts StarApp as a MAIN/LAUNCHER intent, the same way the launcher
	            // icon does.
	            Intent i = new Intent(getApplicationContext(), StarApp.class);
	            i.setAction(Intent.ACTION_MAIN);
	            i.addCategory(Intent.CATEGORY_LAUNCHER);

	            result.putExtra(Intent.EXTRA_SHORTCUT_INTENT, i);

	            setResult(RESULT_OK, result);

	            c.a(mContext, "CREATE_SHORTCUT_ACTIVITY_ADD");

	        }
	        //呼出次界面后又取消的结果返回
	        else {
	            setResult(RESULT_CANCELED);

	            c.a(mContext, "CREATE_SHORTCUT_ACTIVITY_CANCEL");

	        }
	        App.finishActivity(this);
	    }

	    /**
	     * Back ends the activity through App.finishActivity instead of the default handling; the
	     * result set in handleShortcutRequest stays in place.
	     */
	    public void onBackPressed() {
	        App.finishActivity(this);
	    }
}
