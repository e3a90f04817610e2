/*
 * Starts AudioService with a path, a 3000 to 8000 ms range and looping on, then checks the
 * MediaPlayer it creates. Robolectric's shadow player needs media info registered for the path
 * before it can be prepared. A static create listener captures the player the service makes. The
 * teardown destroys the service and clears that static listener so later tests start clean.
 */
package com.main.video.activity;

import android.content.Intent;
import android.media.MediaPlayer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The audio service plays a file from the given start time. */
@RunWith(RobolectricTestRunner.class)
public class AudioServiceTest {

    private ServiceController<AudioService> service;

    @After
    public void stopService() {
        // service stays null if the test failed before building it, so destroy is guarded.
        if (service != null) {
            service.destroy();
        }
        // The create listener is static on ShadowMediaPlayer. Clearing it keeps later tests from
        // adding players to this test's list.
        ShadowMediaPlayer.setCreateListener(null);
    }

    @Test
    public void playsTheRangeFromItsStart() {
        String path = "/sdcard/ring.mp3";
        // Gives the file a 10000 ms duration, so the 3000 to 8000 ms range lies inside it and
        // seeking to 3000 is valid.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), new ShadowMediaPlayer.MediaInfo(10000, 0));
        final List<MediaPlayer> players = new ArrayList<MediaPlayer>();
        ShadowMediaPlayer.setCreateListener(new ShadowMediaPlayer.CreateListener() {
            @Override
            public void onCreate(MediaPlayer player, ShadowMediaPlayer shadow) {
                players.add(player);
            }
        });
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AudioService.class)
                .putExtra("path", path).putExtra("starttime", 3000).putExtra("endtime", 8000)
                .putExtra("isLoop", true);
        // startCommand(0, 1) passes flags 0 and start ID 1, which runs onStartCommand with the
        // intent above.
        service = Robolectric.buildService(AudioService.class, intent).create().startCommand(0, 1);

        MediaPlayer player = players.get(0);
        assertTrue(player.isPlaying());
        assertTrue(player.isLooping());
        // The position equals the "starttime" extra, so playback began at the range start and not
        // at zero.
        assertEquals(3000, player.getCurrentPosition());
    }
}
