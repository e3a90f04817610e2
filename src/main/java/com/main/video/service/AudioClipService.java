package com.main.video.service;

import android.app.Service;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Binder;
import android.os.IBinder;
import android.text.TextUtils;
import android.util.Log;

import com.main.video.ClipManager;

import org.dradelor.videoeditor.database.SoundEntity;

import java.util.List;

/**
 * Bound service that plays the project's music in step with the editor preview.
 * <p>
 * The screens hand it the sound list, then drive it with the preview's time: {@link #play},
 * {@link #pause}, {@link #stop} and {@link #seekTo} when the preview is started, stopped or moved,
 * {@link #updatePosition} on every time report, which keeps playing music in step and leaves a
 * paused preview's music silent.
 * At each time the entry whose [gVideoStartTime, gVideoEndTime) holds it is played from
 * start_time on (looping within start_time..end_time when isLoop); where no entry covers the
 * time the music is silent. All times are in milliseconds.
 */
public class AudioClipService extends Service {
    private static final String TAG = "AudioClipService";
    /** A player that is off by more than this from the preview is moved back into step. */
    private static final int SYNC_TOLERANCE_MS = 300;

    public class AudioBinder extends Binder {
        public AudioClipService getService() {
            return AudioClipService.this;
        }
    }

    private final IBinder binder = new AudioBinder();
    private List<SoundEntity> soundList;
    private MediaPlayer player;
    private SoundEntity playingSound;
    private boolean previewPlaying = false;
    private int positionMs = 0;
    private float leftVolume = 1.0f;
    private float rightVolume = 1.0f;
    /** Until setVolume is called, each entry plays at its music share, 100 - musicset_video. */
    private boolean volumeSet = false;

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        stop();
        return super.onUnbind(intent);
    }

    @Override
    public void onDestroy() {
        stop();
        super.onDestroy();
    }

    /** The list to play; the player is rebuilt for it at the next position. */
    public synchronized void setSoundList(List<SoundEntity> list) {
        soundList = list;
        releasePlayer();
        if (previewPlaying) {
            sync(positionMs, true);
        }
    }

    public synchronized void setVolume(float left, float right) {
        leftVolume = left;
        rightVolume = right;
        volumeSet = true;
        if (player != null) {
            player.setVolume(left, right);
        }
    }

    /** The preview starts (or resumes) playing: the music plays from the last position. */
    public synchronized void play() {
        previewPlaying = true;
        sync(positionMs, true);
    }

    public synchronized void pause() {
        previewPlaying = false;
        if (player != null && player.isPlaying()) {
            player.pause();
        }
    }

    /** Stops the music and frees the player. */
    public synchronized void stop() {
        previewPlaying = false;
        releasePlayer();
    }

    /** The preview moved to timeMs; it is playing from there when isPlaying is set. */
    public synchronized void seekTo(int timeMs, boolean isPlaying) {
        previewPlaying = isPlaying;
        positionMs = timeMs;
        if (isPlaying) {
            sync(timeMs, true);
        } else if (player != null && player.isPlaying()) {
            player.pause();
        }
    }

    /** Time report: the preview is at timeMs; the music follows it only while playing. */
    public synchronized void updatePosition(int timeMs) {
        positionMs = timeMs;
        if (previewPlaying) {
            sync(timeMs, false);
        }
    }

    /** Time report from a screen that also holds the clip timeline; handled as {@link #updatePosition}. */
    public void syncClip(ClipManager clipManager, int timeMs) {
        updatePosition(timeMs);
    }

    private SoundEntity findSound(int timeMs) {
        if (soundList == null) {
            return null;
        }
        for (SoundEntity sound : soundList) {
            if (sound != null && timeMs >= sound.gVideoStartTime && timeMs < sound.gVideoEndTime) {
                return sound;
            }
        }
        return null;
    }

    private void sync(int timeMs, boolean force) {
        SoundEntity sound = findSound(timeMs);
        if (sound == null) {
            if (player != null && player.isPlaying()) {
                player.pause();
            }
            return;
        }
        try {
            if (sound != playingSound || player == null) {
                releasePlayer();
                String path = TextUtils.isEmpty(sound.local_path) ? sound.path : sound.local_path;
                if (path == null) {
                    return;
                }
                player = new MediaPlayer();
                player.setDataSource(path);
                player.prepare();
                if (volumeSet) {
                    player.setVolume(leftVolume, rightVolume);
                } else {
                    // e.g. a video share of 30 plays the music at 0.7
                    float share = (100 - sound.musicset_video) / 100f;
                    player.setVolume(share, share);
                }
                playingSound = sound;
                force = true;
            }
            int offset = timeMs - sound.gVideoStartTime;
            int length = sound.end_time - sound.start_time;
            int filePosition;
            if (sound.isLoop && length > 0) {
                filePosition = sound.start_time + offset % length;
            } else {
                filePosition = sound.start_time + offset;
                if (length > 0 && filePosition >= sound.end_time) {
                    if (player.isPlaying()) {
                        player.pause();
                    }
                    return;
                }
            }
            if (force || Math.abs(player.getCurrentPosition() - filePosition) > SYNC_TOLERANCE_MS) {
                player.seekTo(filePosition);
            }
            if (!player.isPlaying()) {
                player.start();
            }
        } catch (Exception e) {
            Log.e(TAG, "cannot play " + sound.path + ": " + e);
            releasePlayer();
        }
    }

    private void releasePlayer() {
        playingSound = null;
        if (player != null) {
            try {
                player.stop();
            } catch (Exception e) {
                // not started yet
            }
            player.release();
            player = null;
        }
    }
}
