/*
 * Runs FxBgExportService end to end on a one-picture project. It writes a real PNG, puts a
 * MediaDatabase holding it into the start intent, attaches a ShareActivity, and binds the service.
 * While the export runs, the test checks the overlay's progress text and the "export" preferences.
 * It then polls until a ShareActivity is started, whose path extra must name a real file in App's
 * output directory. Static state in the service, VideoCreator and RenderView is put back
 * afterwards so it does not carry into later tests.
 */
package com.main.video.service;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Looper;
import android.widget.TextView;

import com.main.video.App;
import com.main.video.AppStart;
import com.main.video.VideoCreator;
import com.main.video.activity.ShareActivity;
import com.videoshow.editor.videoslide.R;

import org.dradelor.videoeditor.database.MediaDatabase;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import hl.productor.render.RenderView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FxBgExportServiceTest {

	@After
	public void tearDown() {
		// Resets the attached share screen, the bound project, export mode 3, the output path and
		// RenderView's encoding flag.
		FxBgExportService.shareActivity = null;
		VideoCreator.bindProject(null, null);
		VideoCreator.setExportMode(3);
		VideoCreator.outputFilePath = null;
		RenderView.encoding = false;
	}

	/** Background export: the overlay shows progress, and the finished video opens in the share screen. */
	@Test
	public void finishedBackgroundExportOpensTheShareScreen() throws Exception {
		AppStart.givePhonesHost();
		File png = new File(RuntimeEnvironment.getApplication().getCacheDir(), "a.png");
		FileOutputStream pngOut = new FileOutputStream(png);
		// A 64 × 48 ARGB picture, compressed to PNG at quality 100, gives the project one real
		// image file to load.
		Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, pngOut);
		pngOut.close();
		MediaDatabase db = new MediaDatabase(null, null);
		// The test expects 0 from addClip for this one picture.
		assertEquals(0, db.addClip(png.getPath(), "image"));
		// the share screen that starts this service has used the export pipeline on the main thread
		VideoCreator.setExportMode(3);

		// The extras carry the project, a 720 × 1280 GL view size, export quality 1 and share
		// channel 0.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), FxBgExportService.class);
		intent.putExtra("serializableImgData", db);
		intent.putExtra("glViewWidth", 720);
		intent.putExtra("glViewHeight", 1280);
		intent.putExtra("exportvideoquality", 1);
		intent.putExtra("shareChannel", 0);
		Intent shareIntent = new Intent(RuntimeEnvironment.getApplication(), ShareActivity.class);
		shareIntent.putExtra("serializableImgData", db);
		// ShareActivity's onCreate stops in renvitor's blank table: the service gets it attached, not created
		FxBgExportService.shareActivity = Robolectric.buildActivity(ShareActivity.class, shareIntent).get();

		// Only create is driven. onBind is then called by hand and must return a binder.
		FxBgExportService service = Robolectric.buildService(FxBgExportService.class, intent).create().get();
		assertNotNull(service.onBind(intent));
		// Runs the main-thread work posted so far, so the overlay's progress text has been set.
		shadowOf(Looper.getMainLooper()).idle();
		// the render thread may have encoded a frame or two already
		String progress = ((TextView) service.exportOverlay.findViewById(R.id.tv_progress)).getText().toString();
		// One digit followed by a percent sign, so 0% to 9% at this early point.
		assertTrue(progress, progress.matches("\\d%"));
		SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences("export", 0);
		// While running, the flag reads "exporting" and export_file_0 holds the picture's path.
		assertEquals("exporting", prefs.getString("export_flag", null));
		assertEquals(png.getPath(), prefs.getString("export_file_0", null));

		// the overlay's render thread encodes the project and the muxer writes the video
		long end = System.currentTimeMillis() + 60000;
		while (shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() == null
				&& System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			Thread.sleep(20);
		}
		// If the wait ran out, started is null and the next line throws.
		Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(ShareActivity.class.getName(), started.getComponent().getClassName());
		String path = started.getStringExtra("path");
		// The "path" extra must name an existing file whose canonical parent is App's output
		// directory.
		assertTrue(path, new File(path).isFile());
		assertEquals(new File(App.getOutputDir()).getCanonicalPath(), new File(path).getParentFile().getCanonicalPath());
		// After finishing, the flag is back to "idle".
		assertEquals("idle", prefs.getString("export_flag", null));
	}
}
