/*
 * Drives downloads through the real screens. A store list or music list is opened and waited on
 * until a name shows, then a row is tapped or its download button pressed. The download service
 * the screen queued is run by hand in Robolectric, and the test waits for the Apply text or the
 * row's play icon. A TextWatcher records every progress text, so a percentage can be checked
 * afterwards. The unpacked files are then checked on disk, and the music, the sound and the 3D
 * themes are used from the picker, the sound editor and the editor.
 */
package com.main.video.materialdownload;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.main.video.App;
import com.main.video.AppStart;
import com.main.video.ServerSetup;
import com.main.video.activity.ConfigV;
import com.main.video.activity.ConfigVTest;
import com.main.video.activity.EditAcTest;
import com.main.video.activity.MateAc;
import com.main.video.activity.MaterialCategoryActivity;
import com.main.video.activity.MaterialMusicActivity;
import com.main.video.activity.MusicAs;
import com.main.video.activity.TVideoDActi;
import com.main.video.effect.FileManager;
import com.main.video.view.TextureVideoView;
import com.videoshow.editor.videoslide.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.dradelor.videoeditor.database.MediaDatabase;
import org.dradelor.videoeditor.database.SoundEntity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * A theme (its preview playing), a sticker, a music and a sound downloaded from the server stand-in
 * through their screens, then used; the editor's 3D themes download when the pack is not there.
 */
@RunWith(RobolectricTestRunner.class)
public class MaterialDownloadsTest extends ServerSetup {

	/**
	 * Fails with the awaited text as the message if the screen never shows it.
	 */
	private static <T extends Activity> T open(Class<T> screen, Intent intent, String shown) {
		T activity = Robolectric.buildActivity(screen, intent).setup().get();
		assertTrue(shown, ServerSetup.await(() -> ServerSetup.texts(activity).contains(shown)));
		return activity;
	}

	/**
	 * Opens the store list at the given category index, with no title extra.
	 */
	private static Intent store(int index) {
		return new Intent(RuntimeEnvironment.getApplication(), MaterialCategoryActivity.class).putExtra("categoryIndex", index);
	}

	/** The row of a shown list that shows the text. */
	private static View row(Activity screen, String text) {
		// Searches only shown ListViews and only their current child views, so the row must be
		// laid out; the first match in depth-first order wins.
		for (ListView list : lists(screen.getWindow().getDecorView(), new ArrayList<ListView>())) {
			for (int i = 0; i < list.getChildCount(); i++) {
				if (hasText(list.getChildAt(i), text)) {
					return list.getChildAt(i);
				}
			}
		}
		throw new AssertionError(text);
	}

	/**
	 * Depth-first check for a TextView whose text equals the given text exactly.
	 */
	private static boolean hasText(View v, String text) {
		if (v instanceof TextView && ((TextView) v).getText().toString().equals(text)) {
			return true;
		}
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			if (hasText(((ViewGroup) v).getChildAt(i), text)) {
				return true;
			}
		}
		return false;
	}

	private static List<ListView> lists(View v, List<ListView> out) {
		// A ListView is collected only when shown, but the walk still goes into every child, so
		// nested lists are found too.
		if (v instanceof ListView && v.isShown()) {
			out.add((ListView) v);
		}
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			lists(((ViewGroup) v).getChildAt(i), out);
		}
		return out;
	}

	/** Taps the row showing the name and returns the detail screen it opens. */
	private static Intent tapRow(Activity screen, String name) {
		View row = row(screen, name);
		// The row's direct parent is taken to be the ListView, which holds for views returned by
		// getChildAt.
		ListView list = (ListView) row.getParent();
		int position = list.getPositionForView(row);
		list.performItemClick(row, position, list.getItemIdAtPosition(position));
		// This is null when the tap started no activity.
		return shadowOf(screen).getNextStartedActivity();
	}

	/** Every text a view is given. */
	private static List<String> record(TextView view) {
		final List<String> texts = new ArrayList<String>();
		// afterTextChanged adds each new full text, so a value like "40%" stays recorded even
		// after the button turns to Apply.
		view.addTextChangedListener(new TextWatcher() {
			public void beforeTextChanged(CharSequence s, int a, int b, int c) {
			}

			public void onTextChanged(CharSequence s, int a, int b, int c) {
			}

			public void afterTextChanged(Editable s) {
				texts.add(s.toString());
			}
		});
		return texts;
	}

	/** Runs the download service the screen started. */
	private static void runService() {
		// Takes the oldest queued service intent, so each call runs the next download the app
		// asked for.
		Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		Robolectric.buildService(FileDownloaderService.class, service).create().startCommand(0, 1);
	}

	/** Downloads from a detail screen: progress shows, then Apply; returns the progress texts. */
	private static List<String> downloadOnDetail(Activity detail) {
		// Recording starts before the click so no progress update is missed.
		List<String> progress = record((TextView) detail.findViewById(R.id.tv_process_material_materail_detail));
		TextView button = (TextView) detail.findViewById(R.id.btn_emoji_download_materail_detail);
		button.performClick();
		// Waits until the click has queued a service intent; peeking leaves it in the queue for
		// runService to take.
		ServerSetup.await(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedService() != null);
		runService();
		String apply = detail.getString(R.string.material_apply);
		// The download counts as done once the button shows the material_apply string.
		assertTrue(ServerSetup.await(() -> button.getText().toString().equals(apply)));
		return progress;
	}

	@Test
	public void materialsDownloadWithProgressAndApplyAndAreUsed() throws Exception {
		AppStart.givePhonesHost();
		ServerSetup.players();
		App app = (App) RuntimeEnvironment.getApplication();
		// a fresh install without the resource pack: the host made the start's folders
		Activity themes = open(MaterialCategoryActivity.class, store(0), "Sunset");
		TVideoDActi preview = Robolectric.buildActivity(TVideoDActi.class, tapRow(themes, "Sunset")).setup().get();
		// The preview is prepared before the download begins.
		assertTrue(ServerSetup.await(((TextureVideoView) preview.findViewById(R.id.video_view))::isPrepared));
		List<String> progress = downloadOnDetail(preview);
		assertTrue(progress.toString(), progress.stream().anyMatch(t -> t.endsWith("%")));
		// Theme 501 unpacks under the new theme folder.
		assertTrue(new File(FileManager.getNewThemeDir(), "501material/config.json").isFile());

		Activity stickers = open(MaterialCategoryActivity.class, store(2), "Hearts");
		progress = downloadOnDetail(Robolectric.buildActivity(MateAc.class, tapRow(stickers, "Hearts")).setup().get());
		assertTrue(progress.toString(), progress.stream().anyMatch(t -> t.endsWith("%")));
		assertTrue(new File(FileManager.getMaterialDir(), "601material/hearts.png").isFile());

		// music and sounds download from their list rows; a done row shows its play (apply) icon
		Intent category = new Intent(app, MaterialMusicActivity.class).putExtra("category_type", 11).putExtra("category_title", "Happy");
		// Each entry holds the screen class, intent, row name and material id. The id builds the
		// row's tags: "process" plus the id for its progress text, and "play" plus the id for the
		// icon shown when the download is done.
		for (Object[] list : new Object[][]{{MaterialMusicActivity.class, category, "Rain", 701}, {MaterialCategoryActivity.class, store(3), "Bell", 402}}) {
			@SuppressWarnings("unchecked")
			Activity screen = open((Class<Activity>) list[0], (Intent) list[1], (String) list[2]);
			View row = row(screen, (String) list[2]);
			List<String> rowProgress = record((TextView) row.findViewWithTag("process" + list[3]));
			row.findViewById(R.id.btn_download_material_item).performClick();
			ServerSetup.await(() -> shadowOf(app).peekNextStartedService() != null);
			runService();
			assertTrue(ServerSetup.await(() -> screen.getWindow().getDecorView().findViewWithTag("play" + list[3]).isShown()));
			assertTrue(rowProgress.toString(), rowProgress.stream().anyMatch(t -> t.endsWith("%")));
		}
		// The music lands as a wav in the music download folder, and the sound as an mp3 in the
		// audio cache.
		assertTrue(new File(FileManager.getMusicDownloadDir(), "701material/music.wav").isFile());
		assertTrue(new File(FileManager.getAudioCacheDir(), "402material/audio.mp3").isFile());

		// the music is in the picker, and the sound the sound picker hands the sound editor is added with its length
		Activity picker = Robolectric.buildActivity(MusicAs.class, new Intent(app, MusicAs.class)).setup().get();
		assertTrue(ServerSetup.await(() -> ServerSetup.texts(picker).contains("Rain")));
		// The first type 5 material is the theme downloaded above.
		assertEquals(501, app.getDatabase().materialDao.getMaterialsByType(5).get(0).getId());
		ConfigV sounds = ConfigVTest.open(app, EditAcTest.photos(app.getCacheDir(), 3), 0f);
		sounds.findViewById(R.id.conf_add_audio).performClick();
		String sound = app.getDatabase().materialDao.getMaterialsByType(4).get(0).getAudioPath();
		// Answers the picker that the add-audio button opened, using result code 1 and the path of
		// the first type 4 material.
		shadowOf(sounds).receiveResult(shadowOf(sounds).getNextStartedActivity(), 1, new Intent().putExtra("extra_data", sound));
		sounds.findViewById(R.id.rl_next).performClick();
		SoundEntity added = ((MediaDatabase) shadowOf(sounds).getResultIntent().getSerializableExtra("serializableImgData")).getVoiceList().get(0);
		// The added sound's end time minus its start time is 3000.
		assertEquals(3000, added.gVideoEndTime - added.gVideoStartTime);

		// without the pack, the editor queues its 3D themes, and each downloads
		EditAcTest.open(app, EditAcTest.photos(app.getCacheDir(), 1));
		// Six ids, 60019 to 60024, so six queued services are run; the loop does not use the id
		// itself.
		for (int id = 60019; id <= 60024; id++) {
			runService();
		}
		for (int id = 60019; id <= 60024; id++) {
			// Each theme's config.json is awaited rather than checked once.
			assertTrue(ServerSetup.await(new File(FileManager.getNewThemeDir(), id + "material/config.json")::isFile));
		}
	}
}
