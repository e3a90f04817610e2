// Stand-in for the player library's default player: it hands on to android.media.MediaPlayer and
// reports the position every 200 ms while playing (until setTimerStop(true)).
package org.melvetor.danmaku.player;

import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.view.SurfaceHolder;

/**
 * Stand-in for the player library's default player: it hands on to android.media.MediaPlayer and
 * reports the position every 200 ms while playing (until setTimerStop(true)).
 */
public class DefMediaPlayer extends AbsMediaPlayer {
	private static final int PROGRESS_INTERVAL = 200;

	private MediaPlayer player = new MediaPlayer();
	private final Handler handler = new Handler(Looper.getMainLooper());
	private OnProgressUpdateListener progressListener;
	private boolean timerStopped = false;
	private int frameGrabMode = 0;

	private final Runnable progressTask = new Runnable() {
		@Override
		public void run() {
			if (player == null || timerStopped) {
				return;
			}
			try {
				if (player.isPlaying() && progressListener != null) {
					progressListener.onProgressUpdate(DefMediaPlayer.this, player.getCurrentPosition(),
							player.getDuration());
				}
			} catch (IllegalStateException e) {
				return;
			}
			handler.postDelayed(this, PROGRESS_INTERVAL);
		}
	};

	@Override
	public void setDisplay(SurfaceHolder holder) {
		player.setDisplay(holder);
	}

	@Override
	public void setDataSource(String path) {
		try {
			player.setDataSource(path);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void prepareAsync() {
		player.prepareAsync();
	}

	@Override
	public void start() {
		player.start();
		handler.removeCallbacks(progressTask);
		if (!timerStopped) {
			handler.post(progressTask);
		}
	}

	@Override
	public void pause() {
		player.pause();
	}

	@Override
	public void seekTo(int msec) {
		player.seekTo(msec);
	}

	@Override
	public boolean isPlaying() {
		try {
			return player.isPlaying();
		} catch (IllegalStateException e) {
			return false;
		}
	}

	@Override
	public void release() {
		handler.removeCallbacks(progressTask);
		player.release();
	}

	@Override
	public void reset() {
		handler.removeCallbacks(progressTask);
		player.reset();
	}

	@Override
	public int getVideoWidth() {
		return player.getVideoWidth();
	}

	@Override
	public int getVideoHeight() {
		return player.getVideoHeight();
	}

	@Override
	public void setFrameGrabMode(int mode) {
		frameGrabMode = mode;
	}

	@Override
	public void setTimerStop(boolean stop) {
		timerStopped = stop;
		if (stop) {
			handler.removeCallbacks(progressTask);
		}
	}

	@Override
	public void setOnBufferingUpdateListener(final OnBufferingUpdateListener l) {
		player.setOnBufferingUpdateListener(l == null ? null : new MediaPlayer.OnBufferingUpdateListener() {
			@Override
			public void onBufferingUpdate(MediaPlayer mp, int percent) {
				l.onBufferingUpdate(DefMediaPlayer.this, percent);
			}
		});
	}

	@Override
	public void setOnCompletionListener(final OnCompletionListener l) {
		player.setOnCompletionListener(l == null ? null : new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				l.onCompletion(DefMediaPlayer.this);
			}
		});
	}

	@Override
	public void setOnErrorListener(final OnErrorListener l) {
		player.setOnErrorListener(l == null ? null : new MediaPlayer.OnErrorListener() {
			@Override
			public boolean onError(MediaPlayer mp, int what, int extra) {
				return l.onError(DefMediaPlayer.this, what, extra);
			}
		});
	}

	@Override
	public void setOnInfoListener(final OnInfoListener l) {
		player.setOnInfoListener(l == null ? null : new MediaPlayer.OnInfoListener() {
			@Override
			public boolean onInfo(MediaPlayer mp, int what, int extra) {
				return l.onInfo(DefMediaPlayer.this, what, extra);
			}
		});
	}

	@Override
	public void setOnPreparedListener(final OnPreparedListener l) {
		player.setOnPreparedListener(l == null ? null : new MediaPlayer.OnPreparedListener() {
			@Override
			public void onPrepared(MediaPlayer mp) {
				l.onPrepared(DefMediaPlayer.this);
			}
		});
	}

	@Override
	public void setOnProgressUpdateListener(OnProgressUpdateListener l) {
		progressListener = l;
	}

	@Override
	public void setOnVideoSizeChangedListener(final OnVideoSizeChangedListener l) {
		player.setOnVideoSizeChangedListener(l == null ? null : new MediaPlayer.OnVideoSizeChangedListener() {
			@Override
			public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
				l.onVideoSizeChangedListener(DefMediaPlayer.this, width, height);
			}
		});
	}
}
