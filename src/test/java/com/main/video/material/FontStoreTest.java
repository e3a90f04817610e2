/*
 * A Robolectric test, built on ServerSetup, that runs from the material store to the text editor.
 * It opens store category 4, waits for the font DejaVuSansMono from the server to be listed,
 * downloads it and waits for the complete mark. It then checks that MyFontAdapter, fed the app's
 * downloaded font names, shows that font. row searches the view tree depth first for a ListView
 * row whose tv_title matches.
 */
package com.main.video.material;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.main.video.App;
import com.main.video.AppStart;
import com.main.video.ServerSetup;
import com.main.video.activity.MaterialCategoryActivity;
import com.main.video.adapter.MyFontAdapter;
import com.videoshow.editor.videoslide.R;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A font of the server stand-in, downloaded in the font store and listed in the text editor's fonts. */
@RunWith(RobolectricTestRunner.class)
public class FontStoreTest extends ServerSetup {

	/** The list row whose title is the text. */
	public static View row(View v, String text) {
		// Only direct children of a ListView count as rows, so a matching tv_title anywhere else
		// is passed over.
		if (v.getParent() instanceof ListView && v.findViewById(R.id.tv_title) instanceof TextView
				&& ((TextView) v.findViewById(R.id.tv_title)).getText().toString().equals(text)) {
			return v;
		}
		// The loop condition also checks that v is a ViewGroup, so a leaf view falls through to
		// null.
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			View found = row(((ViewGroup) v).getChildAt(i), text);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	@Test
	public void aFontDownloadsAndShowsInTheTextEditorsFonts() {
		AppStart.givePhonesHost();
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), MaterialCategoryActivity.class).putExtra("categoryIndex", 4);
		Activity store = Robolectric.buildActivity(MaterialCategoryActivity.class, intent).setup().get();
		// The wait ends when the list loaded from the server shows the font's name.
		assertTrue(ServerSetup.await(() -> ServerSetup.texts(store).contains("DejaVuSansMono")));
		View row = row(store.getWindow().getDecorView(), "DejaVuSansMono");
		// The complete mark is looked up before the click, so the later wait watches that same
		// view.
		View done = row.findViewById(R.id.iv_complete_material_item);
		row.findViewById(R.id.btn_download_material_item).performClick();
		// The download counts as finished once the row's complete mark is shown.
		assertTrue(ServerSetup.await(() -> done.isShown()));

		// the text editor's "my fonts" list: its names, then the adapter's row label
		List<String> names = new ArrayList<String>(App.getMoreFontMap().keySet());
		MyFontAdapter fonts = new MyFontAdapter(store, 100, null);
		fonts.setFontNames(names);
		assertEquals(1, fonts.getCount());
		View item = fonts.getView(0, null, new FrameLayout(store));
		// The row label is the font's name as listed in the store.
		assertEquals("DejaVuSansMono", ((TextView) item.findViewById(R.id.itemType)).getText().toString());
	}
}
