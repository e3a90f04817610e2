/*
 * Checks the registry of open screens that BaseActivity keeps and that ActivityStack uses. Two
 * activities are set up. The test finishes one by class through ActivityStack and confirms the
 * other stays open. It then confirms that destroying the survivor removes it from App's activity
 * list.
 */
package com.main.video.activity;

import android.app.Activity;

import com.main.video.ActivityStack;
import com.main.video.App;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/** The open screens kept by BaseActivity, which ActivityStack closes by class. */
@RunWith(RobolectricTestRunner.class)
public class BaseActivityTest {

    @Test
    public void openScreensOfAClassAreClosedTogether() {
        Activity settings = Robolectric.buildActivity(SettingEditAc.class).setup().get();
        ActivityController<AudioPickerActivity> picker = Robolectric.buildActivity(AudioPickerActivity.class).setup();
        // The picker was set up last, so App.currentActivity must point to it.
        assertSame(picker.get(), App.getInstance().currentActivity);

        // Only instances of SettingEditAc are finished; the picker, of another class, must stay
        // open.
        ActivityStack.getInstance().finishActivity(SettingEditAc.class);
        assertTrue(settings.isFinishing());
        assertFalse(picker.get().isFinishing());

        picker.pause().stop().destroy();
        // After the full pause, stop, destroy sequence, the destroyed activity is no longer held
        // in App.getActivityList.
        assertFalse(App.getActivityList().contains(picker.get()));
    }
}
