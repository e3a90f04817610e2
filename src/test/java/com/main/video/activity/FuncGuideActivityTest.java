/*
 * Opens the function guide and checks that its pager holds as many pages as FuncGuideFragment
 * reports for "en-US". It then jumps to the last page and checks that the page's start button
 * closes the guide.
 */
package com.main.video.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;

import com.main.video.material.FuncGuideFragment;
import com.videoshow.editor.videoslide.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FuncGuideActivityTest {

    @Test
    public void theGuidePagesEndWithAStartButtonThatClosesIt() {
        FuncGuideActivity guide = Robolectric.buildActivity(FuncGuideActivity.class).setup().get();
        ViewPager pager = (ViewPager) guide.findViewById(R.id.viewpager_func_guide);
        int pages = FuncGuideFragment.getPageCount("en-US");
        assertEquals(pages, pager.getAdapter().getCount());

        // The jump is made without animation so the last page exists at once. The pager also keeps
        // neighbouring fragments, so the last page is found by its "page" argument rather than by
        // its place in the list.
        pager.setCurrentItem(pages - 1, false);
        Fragment last = null;
        for (Fragment f : guide.getSupportFragmentManager().getFragments()) {
            if (f.getArguments().getInt("page") == pages - 1) {
                last = f;
            }
        }
        last.getView().findViewById(R.id.func_guide_start).performClick();
        assertTrue(guide.isFinishing());
    }
}
