/*
 * Tests the home screen's Featured tab and its banner against the server whose address the
 * videoeditor.server property holds. The feed test sets a token, lists the feed, plays the first
 * row's video and likes it, then reads the feed page straight from the server to confirm the like
 * was stored. signOut clears the token after each test. The banner test taps each of the banner's
 * two entries and records which screen and category each one opens.
 */
package com.main.video.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.main.video.AppStart;
import com.main.video.ServerSetup;
import com.main.video.util.superlistviewandgridview.SuperListview;
import com.main.video.view.TextureVideoView;
import com.videoshow.editor.videoslide.R;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.dradelor.videoeditor.database.ConfigServer;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The home screen's Featured tab and banner, against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class HomeServerTest extends ServerSetup {

	@After
	public void signOut() {
		ConfigServer.token = "";
	}

	private static MainActivity home() {
		AppStart.givePhonesHost();
		return Robolectric.buildActivity(MainActivity.class, new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)).setup().get();
	}

	@Test
	public void theFeaturedTabListsTheFeedItsVideoPlaysAndALikeIsCounted() throws Exception {
		ConfigServer.token = "tok123";
		ServerSetup.players();
		MainActivity home = home();
		home.findViewById(R.id.main_nav_featured).performClick();
		ListView feed = ((SuperListview) home.findViewById(R.id.recommendvideo_listview)).getList();
		// The feed loads in the background, so the test waits for rows before reading them. The
		// first row is checked, and the feed holds two entries in total.
		assertTrue(ServerSetup.await(() -> feed.getChildCount() > 0));
		// the newest entry first
		View row = feed.getChildAt(0);
		TextView likes = (TextView) row.findViewById(R.id.tx_video_like);
		assertEquals("ben", ((TextView) row.findViewById(R.id.username)).getText().toString());
		assertEquals("3 likes", likes.getText().toString());
		assertEquals(2, feed.getCount());
		row.findViewById(R.id.videopreicon).performClick();
		// Tapping the preview icon must bring the row's TextureVideoView to the prepared state.
		assertTrue(ServerSetup.await(((TextureVideoView) row.findViewById(R.id.videoView1))::isPrepared));

		row.findViewById(R.id.bt_video_like_layout).performClick();
		// The like raises the count from 3 to 4 on screen. The page fetched from the server must
		// also hold a count of 4, which shows the like reached the server and not just the label.
		assertTrue(ServerSetup.await(() -> likes.getText().toString().equals("4 likes")));
		try (InputStream page = new URL(System.getProperty("videoeditor.server") + "/api/v1/medium/featured.json?page=1").openStream()) {
			assertTrue(new String(page.readAllBytes(), StandardCharsets.UTF_8).contains("\"likes\":{\"count\":4}"));
		}
	}

	@Test
	public void theBannerOpensTheStoreAndTheMusicCategory() {
		MainActivity home = home();
		ViewFlipper banner = (ViewFlipper) home.findViewById(R.id.home_advFlipper);
		assertTrue(ServerSetup.await(() -> banner.getChildCount() == 2));
		String[] opened = new String[2];
		for (int i = 0; i < 2; i++) {
			banner.setDisplayedChild(i);
			long t = SystemClock.uptimeMillis();
			// A down event and an up event at the same time and point make a tap on the child
			// being shown.
			banner.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
			banner.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 10, 10, 0));
			Intent next = shadowOf(home).getNextStartedActivity();
			// Each tap is recorded as the started class plus its category_type, 0 when absent. The
			// first entry opens MaterialActivity with 0, and the second opens
			// MaterialMusicActivity with 11.
			opened[i] = next.getComponent().getClassName() + " " + next.getIntExtra("category_type", 0);
		}
		assertEquals(MaterialActivity.class.getName() + " 0", opened[0]);
		assertEquals(MaterialMusicActivity.class.getName() + " 11", opened[1]);
	}
}
