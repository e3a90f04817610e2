package com.main.video.service;

import android.app.Service;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Binder;
import android.os.IBinder;

import com.main.video.tool.LogUtil;

import org.dradelor.videoeditor.database.SoundEntity;

/**
 * Plays the music chosen on the camera screen while a clip is recorded, from the track's chosen
 * start (start_time, ms), looping when the sound says so. ready: the track is prepared; bound: the camera is connected; audioActive: it plays;
 * audioStopped: the last recording ended.
 */
public class CaptureAudioService extends Service implements MediaPlayer.OnCompletionListener {
	private static final String TAG = "CaptureAudioService";

	public static volatile boolean ready = false;
	public static volatile boolean bound = false;
	public static volatile boolean audioActive = false;
	public static volatile boolean audioStopped = true;

	private final IBinder binder = new AudioBinder();
	private MediaPlayer player;
	private SoundEntity sound;

	public class AudioBinder extends Binder {
		public CaptureAudioService getService() {
			return CaptureAudioService.this;
		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		return binder;
	}

	/** takes the track to play and prepares it; null plays nothing */
	public synchronized void setSelectedSound(SoundEntity selected) {
		releasePlayer();
		sound = selected;
		ready = false;
		if (sound == null || sound.path == null) {
			return;
		}
		try {
			player = new MediaPlayer();
			player.setDataSource(sound.path);
			player.setLooping(false);
			player.setOnCompletionListener(this);
			player.prepare();
			player.seekTo(sound.start_time);
			ready = true;
		} catch (Exception e) {
			LogUtil.error(TAG, "cannot play " + sound.path + ": " + e);
			releasePlayer();
		}
	}

	/** plays on from where the track stands */
	public synchronized void play() {
		if (player != null && ready) {
			player.start();
			audioActive = true;
		}
	}

	/** a recording starts: the track starts again at its chosen start */
	public synchronized void startRecording() {
		if (player != null && ready) {
			player.seekTo(sound.start_time);
			player.start();
			audioActive = true;
			audioStopped = false;
		}
	}

	public synchronized void pause() {
		audioActive = false;
		if (player != null && player.isPlaying()) {
			player.pause();
		}
	}

	public synchronized void release() {
		audioActive = false;
		audioStopped = true;
		releasePlayer();
	}

	@Override
	public synchronized void onCompletion(MediaPlayer mp) {
		if (sound != null && sound.isLoop && player != null) {
			player.seekTo(sound.start_time);
			player.start();
		} else {
			audioActive = false;
		}
	}

	@Override
	public void onDestroy() {
		release();
		super.onDestroy();
	}

	private void releasePlayer() {
		if (player != null) {
			try {
				player.release();
			} catch (Exception e) {
				e.printStackTrace();
			}
			player = null;
		}
		ready = false;
	}
}
