package com.main.video;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.main.video.activity.FuncGuideActivity;
import com.main.video.activity.MainActivity;
import com.videoshow.editor.videoslide.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    /** The launcher runs through the splash to the home screen, which opens its first-run guide. */
    @Test
    public void launcherReachesTheHomeScreensGuide() throws Exception {
        Activity last = AppStart.launch(AppStart.startIntent());
        assertEquals(FuncGuideActivity.class, last.getClass());
    }

    /** What the splash opens after its delay: the home screen with its tabs and tool grid. */
    @Test
    public void splashsDelayedStartOpensTheHomeScreen() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class);
        Activity home = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        assertEquals(View.VISIBLE, home.findViewById(R.id.main_nav_home).getVisibility());
        assertNotNull(home.findViewById(R.id.home_gridlayout));
    }
}
