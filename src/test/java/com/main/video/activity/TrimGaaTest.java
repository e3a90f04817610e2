/*
 * Checks the trim editor's export by opening TrimGaa with the extras the entry screens send. Each
 * test fires the VideoView's prepared callback by hand with a chosen duration and size, moves the
 * seek bars and presses export. exportData returns the SerializeEditData handed to ShareActivity
 * under the key date, and the tests assert on its range, output path, audio flag or compress size.
 * prepare must come before export: without it, or with an empty range, export starts nothing.
 */
package com.main.video.activity;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaPlayer;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.VideoView;

import com.main.video.effect.FileManager;
import com.videoshow.editor.videoslide.R;

import org.dradelor.videoeditor.database.SerializeEditData;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The trim editor: set a range on a prepared clip and export it through the share screen. */
@RunWith(RobolectricTestRunner.class)
public class TrimGaaTest {

    /**
     * Written fresh by makeVideo; missingClipClosesTheEditor deletes it again before opening the
     * editor.
     */
    private File video;

    @Before
    public void makeVideo() throws Exception {
        // Every screen that opens the editor has loaded the media library first.
        Tools.loadFfmpegLibrary();
        // The expected output name holiday_00.mp4 is built from this file's base name.
        video = new File(RuntimeEnvironment.getApplication().getCacheDir(), "holiday.mp4");
        FileOutputStream out = new FileOutputStream(video);
        out.write(new byte[16]);
        out.close();
    }

    /**
     * Builds the intent an entry screen sends: a one-entry playlist with selected 0, so path, name
     * and playlist entry agree. trimAudio becomes the trimaudio int; audioTrimWritesAnMp3 passes
     * 1, and every other test passes 0.
     */
    private Activity open(String editorType, int trimAudio) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TrimGaa.class);
        ArrayList<String> list = new ArrayList<String>();
        list.add(video.getAbsolutePath());
        intent.putExtra("editor_type", editorType);
        intent.putExtra("selected", 0);
        intent.putExtra("playlist", list);
        intent.putExtra("name", video.getName());
        intent.putExtra("path", video.getAbsolutePath());
        intent.putExtra("trimaudio", trimAudio);
        return Robolectric.buildActivity(TrimGaa.class, intent).setup().get();
    }

    /** The player reports the clip as ready, with its length and size. */
    static void prepare(Activity editor, final int duration, final int width, final int height) {
        // The listener is the one the editor registered on its VideoView during setup; calling it
        // is how a test makes the clip ready.
        VideoView view = (VideoView) editor.findViewById(R.id.trim_video_view);
        // Only the three getters are overridden. The duration is in milliseconds, the unit the
        // seek bar progress uses in these tests (a 5000 ms clip, start at 1000).
        shadowOf(view).getOnPreparedListener().onPrepared(new MediaPlayer() {
            @Override
            public int getDuration() {
                return duration;
            }

            @Override
            public int getVideoWidth() {
                return width;
            }

            @Override
            public int getVideoHeight() {
                return height;
            }
        });
    }

    /**
     * setProgress alone reports fromUser false to the listener, so the listener is called again
     * with true, as a real drag would do.
     */
    private static void drag(Activity editor, int barId, int progress) {
        SeekBar bar = (SeekBar) editor.findViewById(barId);
        bar.setProgress(progress);
        shadowOf(bar).getOnSeekBarChangeListener().onProgressChanged(bar, progress, true);
    }

    /**
     * Export must start ShareActivity and finish the editor; the edit data travels as a
     * Serializable under the key date.
     */
    private static SerializeEditData exportData(Activity editor) {
        editor.findViewById(R.id.bt_trim_export).performClick();
        Intent next = shadowOf(editor).getNextStartedActivity();
        assertEquals(ShareActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(editor.isFinishing());
        return (SerializeEditData) next.getSerializableExtra("date");
    }

    @Test
    public void exportsTheChosenRange() {
        Activity editor = open("trim", 0);
        prepare(editor, 5000, 640, 360);
        drag(editor, R.id.sb_trim_start, 1000);
        drag(editor, R.id.sb_trim_end, 4000);
        SerializeEditData data = exportData(editor);
        // Start 1000 and end 4000 on a 5000 ms clip give trimStartTime 1000 and trimDuration 4000
        // - 1000 = 3000. Arrays and lists are indexed by clip, and this playlist has one.
        assertEquals(1000, data.trimStartTime[0]);
        assertEquals(3000, data.trimDuration[0]);
        assertEquals(video.getAbsolutePath(), data.inputFilePath.get(0));
        String out = data.trimFilePath.get(0);
        // The output goes to the DCIM directory FileManager returns for type 3, named after the
        // input base name plus _00.
        assertEquals(new File(FileManager.getDcimDirByType(3)), new File(out).getParentFile());
        assertTrue(out, out.endsWith("holiday_00.mp4"));
        assertEquals(0, data.trimOnlyAudioOrNot);
    }

    @Test
    public void preparingAgainKeepsTheChosenRange() {
        Activity editor = open("trim", 0);
        prepare(editor, 5000, 640, 360);
        drag(editor, R.id.sb_trim_start, 1000);
        drag(editor, R.id.sb_trim_end, 4000);
        // The player prepares the clip again when the screen comes back from the background.
        prepare(editor, 5000, 640, 360);
        // The second prepared callback must not reset the bars, so the export still reads 1000 and
        // 3000.
        SerializeEditData data = exportData(editor);
        assertEquals(1000, data.trimStartTime[0]);
        assertEquals(3000, data.trimDuration[0]);
    }

    @Test
    public void startStopsAtTheEndAndAnEmptyRangeIsNotExported() {
        Activity editor = open("trim", 0);
        prepare(editor, 5000, 640, 360);
        // End is set first, to 2000; the start bar dragged to 3000 is then held at 2000, leaving a
        // zero-length range.
        drag(editor, R.id.sb_trim_end, 2000);
        drag(editor, R.id.sb_trim_start, 3000);
        assertEquals(2000, ((SeekBar) editor.findViewById(R.id.sb_trim_start)).getProgress());
        // With start equal to end, export starts nothing.
        editor.findViewById(R.id.bt_trim_export).performClick();
        assertNull(shadowOf(editor).getNextStartedActivity());
    }

    @Test
    public void audioTrimWritesAnMp3() {
        // trimaudio 1 gives an .mp3 output and 1 in trimOnlyAudioOrNot, even with no range
        // dragged.
        Activity editor = open("trim", 1);
        prepare(editor, 5000, 640, 360);
        SerializeEditData data = exportData(editor);
        assertTrue(data.trimFilePath.get(0).endsWith(".mp3"));
        assertEquals(1, data.trimOnlyAudioOrNot);
    }

    @Test
    public void compressScalesTheShortSideToTheChoice() {
        Activity editor = open("compress", 0);
        prepare(editor, 5000, 1920, 1080);
        ((RadioGroup) editor.findViewById(R.id.rg_trim_compress)).check(R.id.rb_trim_720);
        // A 1920x1080 clip with the 720 choice has its short side, the height, set to 720, and the
        // width follows the ratio: 1920 * 720 / 1080 = 1280. trimMode 1 is the value expected for
        // the compress editor.
        SerializeEditData data = exportData(editor);
        assertEquals(1, data.trimMode);
        assertEquals(1280, data.compressWidth);
        assertEquals(720, data.compressHeight);
    }

    @Test
    public void compressKeepsASmallerClipsSize() {
        // compress_send uses the same choice, but a 640x360 clip is already below 720 on its short
        // side, so its size is kept and not scaled up.
        Activity editor = open("compress_send", 0);
        prepare(editor, 5000, 640, 360);
        ((RadioGroup) editor.findViewById(R.id.rg_trim_compress)).check(R.id.rb_trim_720);
        SerializeEditData data = exportData(editor);
        assertEquals(640, data.compressWidth);
        assertEquals(360, data.compressHeight);
    }

    @Test
    public void noExportBeforeTheClipIsReady() {
        // Without prepare the editor has no duration, and export starts nothing.
        Activity editor = open("trim", 0);
        editor.findViewById(R.id.bt_trim_export).performClick();
        assertNull(shadowOf(editor).getNextStartedActivity());
    }

    @Test
    public void missingClipClosesTheEditor() {
        // The file is gone before open, and the editor finishes during setup.
        video.delete();
        Activity editor = open("trim", 0);
        assertTrue(editor.isFinishing());
    }
}
