/*
 * Runs FulklExport on a one-photo project, drives its end states by posting message codes to its
 * handler, and checks where the screen goes next. A finished export (23) goes to the share page,
 * the studio or another app, depending on the shareChannel extra. An aborted export (22) deletes
 * the output and reopens the editor, while 21 carries progress and -1 carries an error text.
 * MediaStoreFake answers media store calls in the YouTube cases. Statics that the screen or the
 * tests set are put back after each test, so no test leaks into the next.
 */
package com.main.video.activity;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.os.Message;
import android.provider.MediaStore;
import android.view.View;
import android.widget.TextView;

import com.main.video.App;
import com.main.video.AppStart;
import com.main.video.VideoCreator;
import com.main.video.tool.PrefUtil;
import com.videoshow.editor.videoslide.R;
import com.vv.logs.LogPathProvider;

import org.dradelor.videoeditor.database.MediaDatabase;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import hl.productor.fxlib.FxConfig;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The foreground export screen: the export record, progress, the end of the export (to the
 * share page, the studio, or back to the editor when it was aborted) and the background button.
 */
@RunWith(RobolectricTestRunner.class)
public class FulklExportTest {

    /**
     * Captured when the test object is built, before any test changes it, so resetStatics can
     * restore the encoder setting the run started with.
     */
    private final boolean hardwareEncode = FxConfig.hardwareEncode;
    private File photo;
    private File output;

    @Before
    public void makeFiles() throws Exception {
        Tools.loadFfmpegLibrary();
        File dir = RuntimeEnvironment.getApplication().getCacheDir();
        photo = new File(dir, "beach.png");
        FileOutputStream out = new FileOutputStream(photo);
        Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        output = new File(dir, "export.mp4");
        // An empty output file exists before the export starts, so the abort test can check that
        // it was deleted and the finish tests that it was kept. Its path goes into the static
        // VideoCreator.outputFilePath.
        new FileOutputStream(output).close();
        VideoCreator.outputFilePath = output.getAbsolutePath();
    }

    @After
    public void resetStatics() {
        VideoCreator.outputFilePath = null;
        FxConfig.hardwareEncode = hardwareEncode;
        FxConfig.backgroundExporting = false;
        App.exportState = 0;
        MyStudioActivity.needRestart = false;
        FulklExport.instance = null;
    }

    /** The device's media store: inserts get row 42 unless refused, and every lookup finds row 7. */
    public static class MediaStoreFake extends ContentProvider {
        /**
         * When set, insert returns null as if the row could not be added, which makes the screen
         * look the video up with a query instead. The inserted field keeps the last values passed
         * in, for the test to inspect.
         */
        static boolean refuseInsert;
        static ContentValues inserted;

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            inserted = values;
            return refuseInsert ? null : Uri.withAppendedPath(uri, "42");
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            // The query ignores the selection and its arguments and always returns one row with id
            // 7, so any lookup by path succeeds.
            MatrixCursor c = new MatrixCursor(new String[] { MediaStore.Video.Media._ID });
            c.addRow(new Object[] { 7L });
            return c;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /**
     * Builds the minimal ResolveInfo a share target needs here: the activity class name and its
     * owning package, which end up in the intent the screen starts.
     */
    private static ResolveInfo app(String pkg, String activity) {
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.name = activity;
        info.activityInfo.applicationInfo = new ApplicationInfo();
        info.activityInfo.applicationInfo.packageName = pkg;
        return info;
    }

    private FulklExport open(int shareChannel) {
        return open(shareChannel, null);
    }

    /**
     * Each call builds a project with one image clip, a 640x360 view and quality 1. shareChannel
     * picks the destination after a finished export: 0 is the share page, 1 the studio, 3 the app
     * in target, and 6 YouTube through the media store. Window focus is then given and the main
     * looper drained, so work the screen posts at start is done before the test goes on.
     */
    private FulklExport open(int shareChannel, ResolveInfo target) {
        MediaDatabase project = new MediaDatabase("", "");
        assertEquals(0, project.addClip(photo.getAbsolutePath(), "image"));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FulklExport.class);
        intent.putExtra("serializableImgData", project);
        intent.putExtra("glViewWidth", 640);
        intent.putExtra("glViewHeight", 360);
        intent.putExtra("exportvideoquality", 1);
        intent.putExtra("shareChannel", shareChannel);
        intent.putExtra("paramResolveInfo", target);
        FulklExport screen = Robolectric.buildActivity(FulklExport.class, intent).setup().get();
        screen.onWindowFocusChanged(true);
        shadowOf(Looper.getMainLooper()).idle();
        return screen;
    }

    private static String exportFlag(Context context) {
        // Reads the export record: "exporting" while an export runs, "idle" once it has ended
        // either way, and empty if it was never written.
        return context.getSharedPreferences("export", Context.MODE_PRIVATE).getString("export_flag", "");
    }

    private static void send(FulklExport screen, int what) {
        // Posts a bare message code and drains the main looper, so the handler's reaction, such as
        // starting the next activity, has happened when this returns.
        screen.handler.sendEmptyMessage(what);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void finishedExportOpensTheSharePage() {
        FulklExport screen = open(0);
        // The record is written as soon as the export starts, with the source clip path under
        // export_file_0, so a later start can tell that an export was cut short.
        assertEquals("exporting", exportFlag(screen));
        assertEquals(photo.getAbsolutePath(), screen.getSharedPreferences("export", Context.MODE_PRIVATE)
                .getString("export_file_0", ""));

        send(screen, 23);
        Intent share = shadowOf(screen).getNextStartedActivity();
        assertEquals(ShareActivity.class.getName(), share.getComponent().getClassName());
        assertEquals(output.getAbsolutePath(), share.getStringExtra("path"));
        // Besides the path, the share page gets the export type "4" and the project under "date",
        // and the output file stays in place.
        assertEquals("4", share.getStringExtra("exporttype"));
        assertTrue(share.getSerializableExtra("date") instanceof MediaDatabase);
        assertEquals("idle", exportFlag(screen));
        assertTrue(output.exists());
        assertTrue(screen.isFinishing());
    }

    @Test
    public void exportCutShortIsReportedAtTheNextStart() {
        MediaDatabase project = new MediaDatabase("", "");
        project.addClip(photo.getAbsolutePath(), "image");
        // An audio track is added so this project differs from the one open builds. No finish
        // message is ever sent, so the record stays at exporting.
        project.addClipAudio("Song", "/sdcard/song.mp3", 0, 1000, 1000, true, 0, 1000, false, false);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FulklExport.class)
                .putExtra("serializableImgData", project);
        FulklExport screen = Robolectric.buildActivity(FulklExport.class, intent).setup().get();
        screen.onWindowFocusChanged(true);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("exporting", exportFlag(screen));

        // The process ends during the export; a test build with its log folder starts again.
        RuntimeEnvironment.getApplication().getApplicationInfo().flags |= ApplicationInfo.FLAG_DEBUGGABLE;
        AppStart.givePhonesHost();
        new File(LogPathProvider.getLogDirPath(screen)).mkdirs();
        Robolectric.buildActivity(MainActivity.class).setup();
        // One second of idling lets MainActivity's startup checks, posted after onCreate, find the
        // exporting record and set it back to idle.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("idle", exportFlag(screen));
    }

    @Test
    public void exportForTheStudioOpensTheStudio() {
        FulklExport screen = open(1);
        send(screen, 23);
        Intent studio = shadowOf(screen).getNextStartedActivity();
        assertEquals(MyStudioActivity.class.getName(), studio.getComponent().getClassName());
        assertEquals(output.getAbsolutePath(), studio.getStringExtra("path"));
    }

    @Test
    public void exportForAnAppSendsItTheFile() {
        FulklExport screen = open(3, app("com.example.mail", "com.example.mail.Compose"));
        send(screen, 23);
        Intent sent = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        assertEquals("com.example.mail.Compose", sent.getComponent().getClassName());
        assertEquals(Uri.fromFile(output), sent.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void exportForYouTubeSendsItsMediaStoreEntry() {
        MediaStoreFake.refuseInsert = false;
        Robolectric.setupContentProvider(MediaStoreFake.class, MediaStore.AUTHORITY);
        FulklExport screen = open(6, app("com.google.android.youtube", "com.google.android.youtube.UploadActivity"));
        send(screen, 23);
        Intent sent = shadowOf(screen).getNextStartedActivity();
        assertEquals("com.google.android.youtube", sent.getComponent().getPackageName());
        // The stream is the content URI of the row that the insert returned (42), not a file URI,
        // and that row's DATA column holds the output path.
        assertEquals(Uri.withAppendedPath(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, "42"),
                sent.getParcelableExtra(Intent.EXTRA_STREAM));
        assertEquals(output.getAbsolutePath(), MediaStoreFake.inserted.getAsString(MediaStore.MediaColumns.DATA));
    }

    @Test
    public void videoAlreadyInTheMediaStoreIsFoundByItsPath() {
        MediaStoreFake.refuseInsert = true;
        Robolectric.setupContentProvider(MediaStoreFake.class, MediaStore.AUTHORITY);
        FulklExport screen = open(6, app("com.google.android.youtube", "com.google.android.youtube.UploadActivity"));
        send(screen, 23);
        Intent sent = shadowOf(screen).getNextStartedActivity();
        // With the insert refused, the screen falls back to a query, and the single row
        // MediaStoreFake returns gives id 7 under the external video URI.
        assertEquals(MediaStore.Video.Media.getContentUri("external") + "/7",
                sent.getParcelableExtra(Intent.EXTRA_STREAM).toString());
    }

    @Test
    public void abortedExportDeletesThePartFileAndReopensTheEditor() {
        FulklExport screen = open(0);
        // Code 22 ends the export as aborted: the editor reopens on the same project, the partial
        // output file is gone, and the record is reset.
        send(screen, 22);
        Intent editor = shadowOf(screen).getNextStartedActivity();
        assertEquals(EditAc.class.getName(), editor.getComponent().getClassName());
        MediaDatabase project = (MediaDatabase) editor.getSerializableExtra("serializableImgData");
        assertEquals(photo.getAbsolutePath(), project.getClipArray().get(0).path);
        assertFalse(output.exists());
        assertEquals("idle", exportFlag(screen));
    }

    @Test
    public void progressOfEncodingAndMuxingMakesOneBar() {
        FulklExport screen = open(0);
        TextView progress = (TextView) screen.findViewById(R.id.tv_progress);
        // Progress arrives as code 21 with a stage and a percentage. Encoding (state 0) at 50
        // shows 40%, and muxing (state 1) at 50 shows 89%, so both stages share one bar, with
        // encoding filling its lower part and muxing continuing from there.
        Message msg = Message.obtain(screen.handler, 21);
        Bundle b = new Bundle();
        b.putInt("state", 0);
        b.putInt("progress", 50);
        msg.setData(b);
        msg.sendToTarget();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("40%", progress.getText().toString());

        msg = Message.obtain(screen.handler, 21);
        b = new Bundle();
        b.putInt("state", 1);
        b.putInt("progress", 50);
        msg.setData(b);
        msg.sendToTarget();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("89%", progress.getText().toString());
    }

    @Test
    public void hardwareEncoderFailureSwitchesToSoftware() {
        FxConfig.hardwareEncode = true;
        PrefUtil.setHwEncodeMode(RuntimeEnvironment.getApplication(), 1);
        FulklExport screen = open(0);
        // Code -1 carries an error text in obj. A text naming MediaCodecRecorder.start while
        // hardware encoding is on makes the screen turn hardware encoding off, store mode 0 and
        // set hw_encoder_err in the app preferences.
        Message.obtain(screen.handler, -1, "java.lang.IllegalStateException at MediaCodecRecorder.start").sendToTarget();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(FxConfig.hardwareEncode);
        assertEquals(0, PrefUtil.getHwEncodeMode(screen));
        assertTrue(App.getPreferences().getBoolean("hw_encoder_err", false));
    }

    @Test
    public void backgroundButtonGoesHomeAndTheExportGoesOn() {
        FulklExport screen = open(0);
        View backstage = screen.findViewById(R.id.bt_export_backstage);
        assertEquals(View.VISIBLE, backstage.getVisibility());
        // The button sends the user to the launcher home with a MAIN/HOME intent, while the screen
        // itself stays alive so the export goes on.
        backstage.performClick();
        Intent home = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_MAIN, home.getAction());
        assertTrue(home.hasCategory(Intent.CATEGORY_HOME));
        assertFalse(screen.isFinishing());
    }

    @Test
    public void backgroundButtonIsHiddenForForegroundExports() {
        // Export mode 1 is stored before the screen opens, and with it the background button is
        // not shown at all.
        PrefUtil.setExportMode(RuntimeEnvironment.getApplication(), 1);
        FulklExport screen = open(0);
        assertEquals(View.GONE, screen.findViewById(R.id.bt_export_backstage).getVisibility());
    }
}
