package com.main.video;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * The open screens (App.getActivityList, kept by BaseActivity): closes them by class.
 */
public class ActivityStack {
	private static final ActivityStack instance = new ActivityStack();

	public static ActivityStack getInstance() {
		return instance;
	}

	/** Finishes every open screen of the given class. */
	public void finishActivity(Class<?> cls) {
		List<Activity> open = new ArrayList<Activity>(App.getActivityList());
		for (Activity activity : open) {
			if (activity.getClass().equals(cls)) {
				App.finishActivity(activity);
			}
		}
	}
}
