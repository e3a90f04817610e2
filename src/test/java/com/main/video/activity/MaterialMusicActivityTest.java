/*
 * Opens one music category with the extras its caller passes. It checks that the title shows the
 * category name. It also checks that, when the list cannot be fetched in the test, the no-data
 * view with its reload control becomes visible.
 */
package com.main.video.activity;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.videoshow.editor.videoslide.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** A music category of the store, opened with the extras the category list passes. */
@RunWith(RobolectricTestRunner.class)
public class MaterialMusicActivityTest {

	@Test
	public void aCategoryOpensUnderItsNameAndShowsReloadWhenTheListCannotBeFetched() throws Exception {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), MaterialMusicActivity.class)
				.putExtra("category_type", 4).putExtra("category_title", "Pop")
				.putExtra("pushOpen", false).putExtra("is_show_add_icon", 1);
		MaterialMusicActivity screen = Robolectric.buildActivity(MaterialMusicActivity.class, intent).setup().get();
		assertEquals("Pop", ((TextView) screen.findViewById(R.id.tv_title)).getText().toString());

		View noData = screen.findViewById(R.id.rl_nodata_material);
		// Idles the main looper every 5 ms for at most 10 seconds until the no-data view shows. On
		// a timeout, the assertion after the loop fails.
		long end = System.currentTimeMillis() + 10000;
		while (noData.getVisibility() != View.VISIBLE && System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(5);
		}
		assertEquals(View.VISIBLE, noData.getVisibility());
	}
}
