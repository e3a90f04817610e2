// Stand-in for the bundled player library's common player interface (the native players are not
// rebuilt here).
package org.melvetor.danmaku.player;

import android.view.SurfaceHolder;

/**
 * Stand-in for the bundled player library's common player interface (the native players are not
 * rebuilt here). getMediaPlayer(true) gives the default player, else the VLC one; both hand on to
 * android.media.MediaPlayer.
 */
public abstract class AbsMediaPlayer {

	public interface OnBufferingUpdateListener {
		void onBufferingUpdate(AbsMediaPlayer mp, int percent);
	}

	public interface OnCompletionListener {
		void onCompletion(AbsMediaPlayer mp);
	}

	public interface OnErrorListener {
		boolean onError(AbsMediaPlayer mp, int what, int extra);
	}

	public interface OnInfoListener {
		boolean onInfo(AbsMediaPlayer mp, int what, int extra);
	}

	public interface OnPreparedListener {
		void onPrepared(AbsMediaPlayer mp);
	}

	public interface OnProgressUpdateListener {
		void onProgressUpdate(AbsMediaPlayer mp, int position, int duration);
	}

	public interface OnVideoSizeChangedListener {
		void onVideoSizeChangedListener(AbsMediaPlayer mp, int width, int height);
	}

	public static AbsMediaPlayer getMediaPlayer(boolean useDefault) {
		return useDefault ? new DefMediaPlayer() : new VlcMediaPlayer();
	}

	public abstract void setDisplay(SurfaceHolder holder);

	public abstract void setDataSource(String path);

	public abstract void prepareAsync();

	public abstract void start();

	public abstract void pause();

	public abstract void seekTo(int msec);

	public abstract boolean isPlaying();

	public abstract void release();

	public abstract void reset();

	public abstract int getVideoWidth();

	public abstract int getVideoHeight();

	public abstract void setFrameGrabMode(int mode);

	public abstract void setTimerStop(boolean stop);

	public abstract void setOnBufferingUpdateListener(OnBufferingUpdateListener l);

	public abstract void setOnCompletionListener(OnCompletionListener l);

	public abstract void setOnErrorListener(OnErrorListener l);

	public abstract void setOnInfoListener(OnInfoListener l);

	public abstract void setOnPreparedListener(OnPreparedListener l);

	public abstract void setOnProgressUpdateListener(OnProgressUpdateListener l);

	public abstract void setOnVideoSizeChangedListener(OnVideoSizeChangedListener l);
}
