/*
 * Makes an empty video file in the cache and starts the split screen with a one-item playlist. It
 * fakes a 6000 ms length through ShadowMediaPlayer and fires the surface callbacks by hand. The
 * test then sets a split point on the seek bar and presses export. Export is expected to start
 * ShareActivity with a SerializeEditData describing two parts. Without a playlist the screen
 * finishes during setup.
 */
package com.main.video.activity;

import android.content.Intent;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.SeekBar;

import com.main.video.App;
import com.videoshow.editor.videoslide.R;

import org.dradelor.videoeditor.database.SerializeEditData;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Splitting a video in two at the point chosen on the seek bar. */
@RunWith(RobolectricTestRunner.class)
public class SplitFaaaTest {

    private File video;

    @Before
    public void makeVideo() throws Exception {
        Tools.loadFfmpegLibrary();
        video = new File(RuntimeEnvironment.getApplication().getCacheDir(), "party.mp4");
        // Opening and closing the stream leaves a zero-length file so the path exists. The
        // player's length comes from ShadowMediaPlayer, not from the file.
        new FileOutputStream(video).close();
    }

    @Test
    public void splitsAtTheChosenPointIntoTwoFiles() {
        ArrayList<String> list = new ArrayList<String>();
        list.add(video.getAbsolutePath());
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SplitFaaa.class)
                .putExtra("name", video.getName()).putExtra("path", video.getAbsolutePath())
                .putExtra("playlist", list).putExtra("selected", 0);
        // MediaInfo(6000, 0) is a 6000 ms duration with no preparation delay, keyed by the same
        // path the screen plays.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(video.getAbsolutePath()),
                new ShadowMediaPlayer.MediaInfo(6000, 0));
        SplitFaaa split = Robolectric.buildActivity(SplitFaaa.class, intent).setup().get();
        // The platform creates the player's surface; the player then reports its length.
        SurfaceView surface = (SurfaceView) split.findViewById(R.id.player_surface_def);
        for (SurfaceHolder.Callback c : shadowOf(surface).getFakeSurfaceHolder().getCallbacks()) {
            c.surfaceCreated(surface.getHolder());
        }
        // Idling 500 ms runs delayed main-looper tasks up to that point, by which time the seek
        // bar maximum is expected to equal the duration.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals(6000, ((SeekBar) split.findViewById(R.id.SeekBar01)).getMax());
        SeekBar bar = (SeekBar) split.findViewById(R.id.SeekBar01);
        bar.setProgress(2000);
        // setProgress alone does not pick the point. Calling onStopTrackingTouch directly acts as
        // the user lifting a finger, which is when the screen is expected to read the progress.
        shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
        split.findViewById(R.id.btn_split_export).performClick();

        Intent share = shadowOf(split).getNextStartedActivity();
        assertEquals(ShareActivity.class.getName(), share.getComponent().getClassName());
        SerializeEditData data = (SerializeEditData) share.getSerializableExtra("date");
        // Splitting 6000 ms at 2000 gives part 0 from 0 with duration 2000, and part 1 from 2000
        // with duration 4000 (6000 − 2000).
        assertEquals(2000, data.splitStartTime[1]);
        assertEquals(2000, data.splitDuration[0]);
        assertEquals(4000, data.splitDuration[1]);
        // Output names are the source base name plus _00 or _01 and .mp4, placed in
        // App.getOutputDir().
        assertEquals(new File(App.getOutputDir(), "party_00.mp4"), new File(data.splitOutputFilePath.get(0)));
        assertEquals(new File(App.getOutputDir(), "party_01.mp4"), new File(data.splitOutputFilePath.get(1)));
    }

    @Test
    public void aStartWithoutAPlaylistEndsTheScreen() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SplitFaaa.class)
                .putExtra("name", video.getName()).putExtra("path", video.getAbsolutePath());
        // The extras lack "playlist" and "selected", and the screen is expected to be finishing
        // once setup returns.
        assertTrue(Robolectric.buildActivity(SplitFaaa.class, intent).setup().get().isFinishing());
    }
}
