/*
 * Checks the store's home grid: how many tiles it has, where a tile click leads, and how each
 * tile's new marker follows the static material version code compared with the version saved for
 * the screen. The second test sets that static code and puts it back to 0 in finally, because the
 * field keeps its value after the test.
 */
package com.main.video.activity;

import android.content.Intent;
import android.view.View;
import android.widget.GridView;

import com.main.video.AdAvailabilityUtil;
import com.main.video.net.MaterialUpdateControl;
import com.videoshow.editor.videoslide.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The store's home grid. */
@RunWith(RobolectricTestRunner.class)
public class MaterialActivityTest {

	@Test
	public void aCategoryTileOpensItsCategoryList() {
		MaterialActivity store = Robolectric.buildActivity(MaterialActivity.class).setup().get();
		GridView grid = (GridView) store.findViewById(R.id.material_gridview);
		assertEquals(5, grid.getAdapter().getCount());

		// Position 2 is the sticker tile, so the started intent carries index 2 and the sticker
		// category title.
		grid.performItemClick(null, 2, 2);

		Intent next = shadowOf(store).getNextStartedActivity();
		assertEquals(MaterialCategoryActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(2, next.getIntExtra("categoryIndex", -1));
		assertEquals(store.getString(R.string.material_category_sticker), next.getStringExtra("categoryTitle"));
	}

	@Test
	public void aCategorysNewMarkerClearsOnceItIsOpened() {
		// With version code 4 the marker on tile 2 shows before the click. Opening the tile stores
		// 4 as the seen version, and the marker is then gone.
		MaterialUpdateControl.materialVerCode = 4;
		try {
			MaterialActivity store = Robolectric.buildActivity(MaterialActivity.class).setup().get();
			GridView grid = (GridView) store.findViewById(R.id.material_gridview);
			assertEquals(View.VISIBLE, grid.getAdapter().getView(2, null, grid).findViewById(R.id.master_marker).getVisibility());

			grid.performItemClick(null, 2, 2);

			assertEquals(4, AdAvailabilityUtil.getMaterialVerCode(store));
			assertEquals(View.GONE, grid.getAdapter().getView(2, null, grid).findViewById(R.id.master_marker).getVisibility());
		} finally {
			MaterialUpdateControl.materialVerCode = 0;
		}
	}
}
