/*
 * Drives the MusicPlayer singleton against Robolectric's shadow media player. A ten-second song is
 * registered, prepared and played while the main looper's clock advances, then paused and seeked
 * to half. The listener fields collect what the player reports. The After hook releases the
 * singleton and drops the callback so the next test starts without this test's player or listener.
 */
package com.main.video.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.MediaPlayer;
import android.os.Looper;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class MusicPlayerTest {

    /**
     * Every fraction passed to onProgress, in order.
     */
    private final List<Float> progress = new ArrayList<Float>();
    private int prepared;
    /**
     * The player handed to onPrepared, kept so the seek can be checked against its position.
     */
    private MediaPlayer current;

    @After
    public void release() {
        MusicPlayer.getInstance().release();
        MusicPlayer.getInstance().setCallback(null);
    }

    /** The music list's preview: a downloaded song plays, reports its progress and seeks by fraction. */
    @Test
    public void aSongPlaysReportsItsProgressAndSeeksByFraction() {
        String song = "/sdcard/song.mp3";
        // The shadow can only prepare paths it has media info for; 10000 is the duration in ms and
        // 0 the preparation delay, so onPrepared can fire before playSource returns, as the next
        // assertion expects.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(song), new ShadowMediaPlayer.MediaInfo(10000, 0));
        MusicPlayer player = MusicPlayer.getInstance();
        player.setCallback(new MusicPlayer.PlaybackListener() {
            public void onProgress(MediaPlayer mp, float fraction) {
                progress.add(fraction);
            }

            public void onBufferingUpdate(MediaPlayer mp, int percent) {
            }

            public void onPrepared(MediaPlayer mp) {
                prepared++;
                current = mp;
            }

            public void onCompletion(MediaPlayer mp) {
            }
        });

        player.playSource(song, false);
        assertTrue(prepared > 0);
        player.play();
        assertTrue(player.isPlaying());
        // After 1000 ms of a 10000 ms song the last fraction should be near 0.1, with at least
        // four progress reports in that second.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        assertTrue(progress.size() >= 4);
        float last = progress.get(progress.size() - 1);
        assertTrue(String.valueOf(last), last > 0.05f && last < 0.15f);

        player.pause();
        assertFalse(player.isPlaying());
        // Counted before seeking so the final check shows that a paused player adds no progress
        // reports while the looper runs.
        int reports = progress.size();
        // Fraction 0.5 of 10000 ms is 5000 ms, the position asserted below.
        player.seekTo(0.5f);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        assertEquals(5000, current.getCurrentPosition());
        assertEquals(reports, progress.size());
    }
}
