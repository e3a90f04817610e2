/*
 * Drives each share-entry screen through Robolectric with a file in the app cache and checks which
 * activity it starts next. makeVideo writes the file before every test. makeReadable registers
 * width, height, duration and one frame per second with the shadow retriever, so a frame read
 * succeeds. send builds an ACTION_SEND intent carrying the file Uri, and assertOpensTrimEditor
 * inspects the next started intent. Tests that leave out makeReadable, share a non-video name or
 * carry no stream check that nothing is started and that the screen still finishes.
 */
package com.main.video.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.Button;

import com.videoshow.editor.videoslide.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The three screens that take a video shared from another app (ExternalVideoTrimActivity, TT,
 * TCSActivity): they resolve the stream, check the name and that a frame can be read, and open
 * the trim editor TrimGaa with their editor type.
 */
@RunWith(RobolectricTestRunner.class)
public class TrimEntryTest {

    /**
     * Recreated by makeVideo before each test; several tests build sibling files in its parent
     * directory.
     */
    private File video;

    @Before
    public void makeVideo() throws Exception {
        // The name supplies both the .mp4 extension the screens check and the name the editor
        // intent must carry back.
        video = new File(RuntimeEnvironment.getApplication().getCacheDir(), "holiday.mp4");
        // Only the file's existence and path matter here; frame and metadata reads are answered
        // from what makeReadable registers, not from these bytes.
        FileOutputStream out = new FileOutputStream(video);
        out.write(new byte[16]);
        out.close();
    }

    /** A file whose first frame the platform can read (DeviceUtil.isVideoSupported). */
    private void makeReadable(File f) {
        String path = f.getAbsolutePath();
        // Metadata and frames are keyed by the absolute path string, so the screens must end up
        // reading exactly the path the file Uri resolves to.
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "320");
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "240");
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_DURATION, "4000");
        Bitmap frame = Bitmap.createBitmap(320, 240, Bitmap.Config.ARGB_8888);
        // Times are in microseconds: 0, 1,000,000 up to 4,000,000 gives five registrations of the
        // same 320x240 bitmap, one per whole second of the 4000 ms clip.
        for (long t = 0; t <= 4000000L; t += 1000000L) {
            ShadowMediaMetadataRetriever.addFrame(path, t, frame);
        }
    }

    private static Intent send(Class<?> screen, File f) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), screen);
        intent.setAction(Intent.ACTION_SEND);
        intent.setType("video/*");
        intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(f));
        return intent;
    }

    /**
     * The file must be named three ways that agree: as the playlist entry at index selected, as
     * path, and as name (the bare file name). The screen must also be finishing, so it leaves
     * nothing behind the editor.
     */
    private static void assertOpensTrimEditor(Activity screen, String editorType, File f) {
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(TrimGaa.class.getName(), next.getComponent().getClassName());
        assertEquals(editorType, next.getStringExtra("editor_type"));
        ArrayList<String> playlist = next.getStringArrayListExtra("playlist");
        // A missing selected extra gives -1, and get(-1) throws, so this also requires the index
        // to be present.
        assertEquals(f.getAbsolutePath(), playlist.get(next.getIntExtra("selected", -1)));
        assertEquals(f.getAbsolutePath(), next.getStringExtra("path"));
        assertEquals(f.getName(), next.getStringExtra("name"));
        assertTrue(screen.isFinishing());
    }

    @Test
    public void sharedVideoOpensTheTrimEditor() {
        makeReadable(video);
        // setup() runs the create, start and resume callbacks, so any redirect made in them has
        // happened by the time get() returns.
        Activity screen = Robolectric.buildActivity(ExternalVideoTrimActivity.class,
                send(ExternalVideoTrimActivity.class, video)).setup().get();
        assertOpensTrimEditor(screen, "trim", video);
    }

    @Test
    public void sharedVideoOpensTheCompressEditor() {
        makeReadable(video);
        // Same flow as the trim test; only the screen class and the expected editor_type differ.
        Activity screen = Robolectric.buildActivity(TT.class, send(TT.class, video)).setup().get();
        assertOpensTrimEditor(screen, "compress", video);
    }

    @Test
    public void sharedVideoOpensTheCompressAndSendEditor() {
        makeReadable(video);
        Activity screen = Robolectric.buildActivity(TCSActivity.class, send(TCSActivity.class, video)).setup().get();
        assertOpensTrimEditor(screen, "compress_send", video);
    }

    @Test
    public void openedVideoIsTakenFromTheViewData() {
        makeReadable(video);
        // ACTION_VIEW carries the Uri as intent data rather than in EXTRA_STREAM, so TT has to
        // read the data as well; setClass targets TT without touching action or data.
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.fromFile(video));
        view.setClass(RuntimeEnvironment.getApplication(), TT.class);
        Activity screen = Robolectric.buildActivity(TT.class, view).setup().get();
        assertOpensTrimEditor(screen, "compress", video);
    }

    /** A gallery that shares its videos as content:// Uris with the file in the _data column. */
    public static class Gallery extends ContentProvider {
        /**
         * Static so the test can set the path before Robolectric creates the provider; every query
         * returns one row with this value, whatever Uri or projection is asked for.
         */
        static String file;

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            // One column and one row: whichever selection or sort the screen passes, it reads back
            // the path held in file.
            MatrixCursor c = new MatrixCursor(new String[] { MediaStore.MediaColumns.DATA });
            c.addRow(new Object[] { file });
            return c;
        }

        @Override
        public String getType(Uri uri) {
            // A fixed MIME type, since the share intent in galleryShareIsResolvedToItsFile sets
            // none.
            return "video/mp4";
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // Write operations report that nothing changed: no Uri from insert and zero rows from
            // delete and update.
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

    @Test
    public void galleryShareIsResolvedToItsFile() {
        makeReadable(video);
        // Set before the provider is registered, so the first query already sees the path.
        Gallery.file = video.getAbsolutePath();
        // Registers the provider under the authority gallery, which the content Uri below names;
        // query ignores the trailing path and id.
        Robolectric.setupContentProvider(Gallery.class, "gallery");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ExternalVideoTrimActivity.class);
        intent.setAction(Intent.ACTION_SEND);
        // Unlike send, no type is set, so resolving the file must work from the content Uri alone.
        intent.putExtra(Intent.EXTRA_STREAM, Uri.parse("content://gallery/video/12"));
        Activity screen = Robolectric.buildActivity(ExternalVideoTrimActivity.class, intent).setup().get();
        assertOpensTrimEditor(screen, "trim", video);
    }

    @Test
    public void lastOfSeveralStreamsIsTrimmed() {
        // Only other.mp4 gets shadow metadata; video is listed too but never made readable, and
        // the screen must open the editor with other, the last entry.
        File other = new File(video.getParentFile(), "other.mp4");
        makeReadable(other);
        ArrayList<Uri> streams = new ArrayList<Uri>();
        streams.add(Uri.fromFile(video));
        streams.add(Uri.fromFile(other));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TCSActivity.class);
        intent.setAction(Intent.ACTION_SEND_MULTIPLE);
        // ACTION_SEND_MULTIPLE carries an ArrayList of Uris in EXTRA_STREAM; with two entries the
        // expected choice is index 1.
        intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, streams);
        Activity screen = Robolectric.buildActivity(TCSActivity.class, intent).setup().get();
        assertOpensTrimEditor(screen, "compress_send", other);
    }

    /** What a free user sees for a video larger than the free limit (the test clip is not one). */
    @Test
    public void proDialogBuysTheProEdition() {
        // makeReadable is not called: the dialog is opened directly, so the check does not depend
        // on whether the clip was accepted.
        Activity screen = Robolectric.buildActivity(ExternalVideoTrimActivity.class,
                send(ExternalVideoTrimActivity.class, video)).setup().get();
        ((ExternalVideoTrimActivity) screen).showProUpgradeDialog();
        // The most recently shown dialog, which is the one just opened.
        Dialog dialog = ShadowDialog.getLatestDialog();
        Button buy = (Button) dialog.findViewById(R.id.bt_dialog_ok);
        assertEquals(screen.getString(R.string.setting_purchase), buy.getText().toString());
        // The click must start a VIEW intent; only the tail of its data string is compared, and
        // the full string serves as the failure message.
        buy.performClick();
        Intent store = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertTrue(store.getDataString(), store.getDataString().endsWith("pro&referrer=utm_source%3D4kbanner%26utm_medium%3Dbanner"));
    }

    @Test
    public void unknownFormatIsRefused() {
        // The text file is made readable, so the refusal comes from the extension alone and not
        // from a failed frame read.
        File text = new File(video.getParentFile(), "notes.txt");
        makeReadable(text);
        Activity screen = Robolectric.buildActivity(ExternalVideoTrimActivity.class,
                send(ExternalVideoTrimActivity.class, text)).setup().get();
        // Refusal means no activity is started, while the screen still finishes.
        assertNull(shadowOf(screen).getNextStartedActivity());
        assertTrue(screen.isFinishing());
    }

    @Test
    public void videoWithoutAReadableFrameIsRefused() {
        // The file exists, but nothing is registered with the shadow retriever, so no frame can be
        // read from it.
        Activity screen = Robolectric.buildActivity(TT.class, send(TT.class, video)).setup().get();
        assertNull(shadowOf(screen).getNextStartedActivity());
        assertTrue(screen.isFinishing());
    }

    @Test
    public void sendWithoutStreamIsRefused() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TCSActivity.class);
        intent.setAction(Intent.ACTION_SEND);
        // EXTRA_TEXT is present but EXTRA_STREAM is not, so there is nothing to resolve.
        intent.putExtra(Intent.EXTRA_TEXT, "hello");
        Activity screen = Robolectric.buildActivity(TCSActivity.class, intent).setup().get();
        assertNull(shadowOf(screen).getNextStartedActivity());
        assertTrue(screen.isFinishing());
    }
}
