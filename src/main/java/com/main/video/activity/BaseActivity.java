package com.main.video.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.main.video.App;

/**
 * The base of the app's screens: a support FragmentActivity that keeps the list of open screens
 * (App.getActivityList) and the one in front (App.currentActivity).
 */
public class BaseActivity extends FragmentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		App.getActivityList().add(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (App.getInstance() != null) {
			App.getInstance().currentActivity = this;
		}
	}

	@Override
	protected void onDestroy() {
		App.getActivityList().remove(this);
		if (App.getInstance() != null && App.getInstance().currentActivity == this) {
			App.getInstance().currentActivity = null;
		}
		super.onDestroy();
	}
}
