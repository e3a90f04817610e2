package com.main.video.util;

import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;

/**
 * One shared MediaPlayer for previewing music: a local file or a streamed URL. Progress (as a
 * fraction of the duration), buffering, prepared and completion are reported to the one listener
 * set last.
 */
public class MusicPlayer {

	public interface PlaybackListener {
		void onProgress(MediaPlayer mediaPlayer, float progress);

		void onBufferingUpdate(MediaPlayer mediaPlayer, int percent);

		void onPrepared(MediaPlayer mediaPlayer);

		void onCompletion(MediaPlayer mediaPlayer);
	}

	private static final long PROGRESS_INTERVAL_MS = 200;
	private static MusicPlayer instance;

	private MediaPlayer mediaPlayer;
	private PlaybackListener callback;
	private boolean prepared;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private final Runnable progressTask = new Runnable() {
		@Override
		public void run() {
			if (mediaPlayer != null && prepared && mediaPlayer.isPlaying()) {
				int duration = mediaPlayer.getDuration();
				if (callback != null && duration > 0) {
					callback.onProgress(mediaPlayer, (float) mediaPlayer.getCurrentPosition() / duration);
				}
				handler.postDelayed(this, PROGRESS_INTERVAL_MS);
			}
		}
	};

	public static synchronized MusicPlayer getInstance() {
		if (instance == null) {
			instance = new MusicPlayer();
		}
		return instance;
	}

	public void setCallback(PlaybackListener callback) {
		this.callback = callback;
	}

	/**
	 * Starts loading path (a file path, or a URL when stream is set); the listener's onPrepared is
	 * called once it can play.
	 */
	public void playSource(String path, boolean stream) {
		release();
		mediaPlayer = new MediaPlayer();
		prepared = false;
		mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
		mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			@Override
			public void onPrepared(MediaPlayer mp) {
				prepared = true;
				if (callback != null) {
					callback.onPrepared(mp);
				}
			}
		});
		mediaPlayer.setOnBufferingUpdateListener(new MediaPlayer.OnBufferingUpdateListener() {
			@Override
			public void onBufferingUpdate(MediaPlayer mp, int percent) {
				if (callback != null) {
					callback.onBufferingUpdate(mp, percent);
				}
			}
		});
		mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				handler.removeCallbacks(progressTask);
				if (callback != null) {
					callback.onCompletion(mp);
				}
			}
		});
		try {
			mediaPlayer.setDataSource(path);
			if (stream) {
				mediaPlayer.prepareAsync();
			} else {
				mediaPlayer.prepare();
				prepared = true;
				if (callback != null) {
					callback.onPrepared(mediaPlayer);
					callback.onBufferingUpdate(mediaPlayer, 100);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void play() {
		if (mediaPlayer != null && prepared && !mediaPlayer.isPlaying()) {
			mediaPlayer.start();
			handler.removeCallbacks(progressTask);
			handler.post(progressTask);
		}
	}

	public void pause() {
		if (mediaPlayer != null && prepared && mediaPlayer.isPlaying()) {
			mediaPlayer.pause();
		}
		handler.removeCallbacks(progressTask);
	}

	public boolean isPlaying() {
		return mediaPlayer != null && prepared && mediaPlayer.isPlaying();
	}

	/** Seeks to a fraction (0..1) of the duration. */
	public void seekTo(float fraction) {
		if (mediaPlayer != null && prepared) {
			mediaPlayer.seekTo((int) (mediaPlayer.getDuration() * fraction));
		}
	}

	public void release() {
		handler.removeCallbacks(progressTask);
		if (mediaPlayer != null) {
			try {
				mediaPlayer.release();
			} catch (Exception e) {
				e.printStackTrace();
			}
			mediaPlayer = null;
		}
		prepared = false;
	}
}
