package com.main.video.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.MediaPlayer;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

import org.dradelor.videoeditor.database.SoundEntity;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/** How the editor's music service follows the preview time (ms) through the project's sound list. */
@RunWith(RobolectricTestRunner.class)
public class AudioClipServiceTest {

  private final List<MediaPlayer> players = new ArrayList<MediaPlayer>();
  private AudioClipService service;

  @Before
  public void setUp() {
    ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
    for (String path : new String[] {"/music/a.mp3", "/music/b.mp3"}) {
      ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), new ShadowMediaPlayer.MediaInfo(60000, 0));
    }
    service = Robolectric.setupService(AudioClipService.class);
  }

  private static SoundEntity sound(String path, int from, int to, int start, int end, boolean loop) {
    SoundEntity sound = new SoundEntity();
    sound.path = path;
    sound.gVideoStartTime = from;
    sound.gVideoEndTime = to;
    sound.start_time = start;
    sound.end_time = end;
    sound.isLoop = loop;
    return sound;
  }

  private MediaPlayer player() {
    assertFalse(players.isEmpty());
    return players.get(players.size() - 1);
  }

  private void assertPlaying(String path, int position) {
    shadowOf(Looper.getMainLooper()).idle();
    assertEquals(DataSource.toDataSource(path), shadowOf(player()).getDataSource());
    assertTrue(player().isPlaying());
    assertEquals(position, player().getCurrentPosition());
  }

  /** Each preview time plays the entry whose range holds it, from its own trim on; a gap is silent. */
  @Test
  public void playsTheEntryThatCoversThePreviewTime() {
    List<SoundEntity> list = new ArrayList<SoundEntity>();
    list.add(sound("/music/a.mp3", 0, 3000, 0, 0, false));
    list.add(sound("/music/b.mp3", 3000, 6000, 1000, 5000, false));
    service.setSoundList(list);

    service.seekTo(4000, true);
    assertPlaying("/music/b.mp3", 2000);

    service.updatePosition(1000);
    assertPlaying("/music/a.mp3", 1000);

    service.updatePosition(7000);
    assertFalse(player().isPlaying());
  }

  /** A looped entry wraps inside its trim; an unlooped one falls silent past its trim end. */
  @Test
  public void loopedEntryWrapsAndUnloopedEntryEndsAtItsTrim() {
    List<SoundEntity> list = new ArrayList<SoundEntity>();
    list.add(sound("/music/a.mp3", 0, 10000, 500, 2500, true));
    service.setSoundList(list);
    service.seekTo(5300, true);
    assertPlaying("/music/a.mp3", 500 + 1300);

    list.get(0).isLoop = false;
    service.setSoundList(list);
    service.seekTo(5300, true);
    assertFalse(player().isPlaying());
  }

  /** Pausing the preview pauses the music; a seek or a time report while paused starts none, play() does. */
  @Test
  public void pausedPreviewKeepsTheMusicStill() {
    List<SoundEntity> list = new ArrayList<SoundEntity>();
    list.add(sound("/music/a.mp3", 0, 10000, 0, 0, false));
    service.setSoundList(list);
    service.seekTo(1000, true);
    service.pause();
    assertFalse(player().isPlaying());

    service.seekTo(3000, false);
    service.updatePosition(3000);
    assertFalse(player().isPlaying());
    service.play();
    assertPlaying("/music/a.mp3", 3000);
  }

  /** The editor's volume split reaches the song playing now and the songs played later. */
  @Test
  public void volumeSplitReachesThePlayingAndLaterSongs() {
    List<SoundEntity> list = new ArrayList<SoundEntity>();
    list.add(sound("/music/a.mp3", 0, 3000, 0, 0, false));
    list.add(sound("/music/b.mp3", 3000, 6000, 0, 0, false));
    service.setSoundList(list);
    service.seekTo(1000, true);
    shadowOf(Looper.getMainLooper()).idle();

    service.setVolume(0.7f, 0.7f);
    assertEquals(0.7f, shadowOf(player()).getLeftVolume(), 0.001f);
    service.updatePosition(4000);
    assertPlaying("/music/b.mp3", 1000);
    assertEquals(0.7f, shadowOf(player()).getRightVolume(), 0.001f);
  }
}
