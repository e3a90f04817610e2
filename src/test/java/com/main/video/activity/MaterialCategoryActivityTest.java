/*
 * Opens the store's category screen on a chosen page. It checks the page, the title, the attached
 * sticker fragment and the jump to the category settings. It also checks what happens when the
 * theme page's preview returns an applied theme. The static isFromEditPage flag is reset before
 * each test. The edit-page case is chosen through the is_from_edit_page extra.
 */
package com.main.video.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.widget.TextView;

import com.main.video.material.MaterialStickerFragment2;
import com.main.video.material.MaterialThemeFragment;
import com.main.video.tool.MyViewPager;
import com.videoshow.editor.videoslide.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The category screen of the store, opened as MaterialActivity and the edit page open it. */
@RunWith(RobolectricTestRunner.class)
public class MaterialCategoryActivityTest {

	@Before
	public void setUp() {
		// The field is static, so without this reset it would keep whatever value an earlier test
		// left.
		MaterialCategoryActivity.isFromEditPage = false;
	}

	/**
	 * Builds the screen with the page index and a fixed title. It adds is_from_edit_page only when
	 * asked, so otherwise the extra is absent rather than false.
	 */
	private static MaterialCategoryActivity open(int index, boolean fromEditPage) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), MaterialCategoryActivity.class)
				.putExtra("categoryIndex", index).putExtra("categoryTitle", "Stickers");
		if (fromEditPage) {
			intent.putExtra("is_from_edit_page", true);
		}
		return Robolectric.buildActivity(MaterialCategoryActivity.class, intent).setup().get();
	}

	/** Lets the pages' background loads land before the test ends (bounded). */
	@After
	public void letLoadsLand() throws InterruptedException {
		// Waits at most 10 seconds while any dialog Robolectric recorded as shown is still
		// showing. Each pass idles the main looper and sleeps 5 ms, and the loop returns early
		// once none is showing.
		long end = System.currentTimeMillis() + 10000;
		while (ShadowDialog.getShownDialogs().stream().anyMatch(Dialog::isShowing) && System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(5);
		}
	}

	/** The theme list opens the preview for result 5, which answers with the applied theme. */
	private static void previewReturns(MaterialCategoryActivity screen, int themeId) {
		// get() throws if no MaterialThemeFragment is attached, which fails the test here.
		Fragment themes = screen.getSupportFragmentManager().getFragments().stream()
				.filter(f -> f instanceof MaterialThemeFragment).findFirst().get();
		Intent preview = new Intent(screen, TVideoDActi.class);
		// The request is started from the fragment, so the result delivered next is routed back to
		// MaterialThemeFragment. receiveResult matches it by this same intent and carries the
		// given theme id under apply_new_theme_id.
		themes.startActivityForResult(preview, 5);
		shadowOf(screen).receiveResult(preview, 5, new Intent().putExtra("apply_new_theme_id", themeId));
	}

	@Test
	public void theChosenCategoryIsShownAndItsSettingsOpenOnTheSamePage() {
		// Page 2 is the sticker page: the pager opens on it and MaterialStickerFragment2 is
		// attached. If the check fails, the fragment list is printed as the assertion message.
		MaterialCategoryActivity screen = open(2, false);
		MyViewPager pager = (MyViewPager) screen.findViewById(R.id.viewpager);
		assertEquals(2, pager.getCurrentItem());
		assertEquals("Stickers", ((TextView) screen.findViewById(R.id.tv_title)).getText().toString());
		assertTrue(screen.getSupportFragmentManager().getFragments().toString(),
				screen.getSupportFragmentManager().getFragments().stream().anyMatch(f -> f instanceof MaterialStickerFragment2));

		screen.findViewById(R.id.rl_next).performClick();

		Intent next = shadowOf(screen).getNextStartedActivity();
		assertEquals(MaterialCategorySettingActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(2, next.getIntExtra("categoryIndex", -1));
	}

	@Test
	public void anAppliedThemeOpensTheEditorChooserWithItsId() {
		MaterialCategoryActivity screen = open(0, false);
		previewReturns(screen, 17);

		Intent next = shadowOf(screen).getNextStartedActivity();
		assertEquals(EditorChooseActivityNew.class.getName(), next.getComponent().getClassName());
		assertEquals(17, next.getIntExtra("apply_new_theme_id", 0));
		assertTrue(screen.isFinishing());
	}

	@Test
	public void fromTheEditPageAnAppliedThemeGoesBackAsTheResult() {
		// Same theme id, 17, as the test above. Only the edit-page extra differs, and the screen
		// hands back result 5 instead of opening the editor chooser.
		MaterialCategoryActivity screen = open(0, true);
		previewReturns(screen, 17);

		assertEquals(5, shadowOf(screen).getResultCode());
		assertEquals(17, shadowOf(screen).getResultIntent().getIntExtra("apply_new_theme_id", 0));
		assertTrue(screen.isFinishing());
	}
}
