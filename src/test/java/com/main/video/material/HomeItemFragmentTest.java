/*
 * A Robolectric test of MainActivity's home tool grid. It taps tiles by their index in the grid
 * and reads the started intents back from the shadow activity.
 */
package com.main.video.material;

import android.content.Intent;
import android.view.ViewGroup;

import com.main.video.activity.EditorChooseActivityNew;
import com.main.video.activity.MainActivity;
import com.main.video.activity.MyStudioActivity;
import com.videoshow.editor.videoslide.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The home screen's tool grid. */
@RunWith(RobolectricTestRunner.class)
public class HomeItemFragmentTest {

	@After
	public void tearDown() {
		// loadType is static, so it is reset to empty to keep it from carrying into later tests.
		HomeItemFragment.loadType = "";
	}

	@Test
	public void thePhotoMovieTileOpensTheChooserForPicturesAndTheStudioTileTheStudio() {
		MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Activities started while MainActivity was set up are dropped, so the next one read is
		// the tile's.
		shadowOf(home).clearNextStartedActivities();
		ViewGroup grid = (ViewGroup) home.findViewById(R.id.home_gridlayout);

		// Child 1 starts the chooser for images, with editortype editor_photo and type input.
		grid.getChildAt(1).performClick();
		Intent chooser = shadowOf(home).getNextStartedActivity();
		assertEquals(EditorChooseActivityNew.class.getName(), chooser.getComponent().getClassName());
		assertEquals("image", chooser.getStringExtra("load_type"));
		assertEquals("editor_photo", chooser.getStringExtra("editortype"));
		assertEquals("input", chooser.getStringExtra("type"));

		// Child 5 opens the studio.
		grid.getChildAt(5).performClick();
		assertEquals(MyStudioActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
	}
}
