package com.main.video;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.main.video.activity.MainActivity;
import com.videoshow.editor.videoslide.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    /** The launcher screen stops where renvitor's blank encoded table is first read. */
    @Test
    public void launcherStopsAtRenvitorsBlankTable() throws Exception {
        try {
            AppStart.launch(AppStart.startIntent());
            fail("the launcher screen got past InstallTracker");
        } catch (Throwable stop) {
            assertTrue(String.valueOf(stop), stop instanceof ExceptionInInitializerError || stop instanceof NoClassDefFoundError);
            StringBuilder trace = new StringBuilder();
            for (Throwable t = stop; t != null; t = t.getCause()) {
                trace.append(t).append(java.util.Arrays.toString(t.getStackTrace()));
            }
            assertTrue(trace.toString(), trace.toString().contains("renvitor.InstallTracker"));
        }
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
