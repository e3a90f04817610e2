/*
 * Holds at most one MediaPlayer, made by start() and joined to the texture's Surface as soon as
 * both exist, in either order. The prepared and preparing flags drive start(): it plays when
 * prepared, begins an asynchronous prepare when idle with a source, and returns at once while
 * preparing or without a source. stop, release, a player error and detaching from the window all
 * free the player through releasePlayer, which also clears both flags.
 */
package com.main.video.view;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.util.AttributeSet;
import android.view.Surface;
import android.view.TextureView;

/**
 * A video view on a TextureView (so it scrolls inside lists). start() prepares the source the
 * first time, and the listener hears onPrepared, after which start() plays.
 */
public class TextureVideoView extends TextureView implements TextureView.SurfaceTextureListener {

	public interface PlaybackListener {
		void onPrepared();

		void onCompletion();

		void onError();
	}

	private MediaPlayer player;
	private Surface surface;
	private String dataSource;
	private boolean prepared;
	/**
	 * Stops repeated start() calls from making a second player while a prepare is under way.
	 */
	private boolean preparing;
	/**
	 * Kept so it applies to a player made later as well.
	 */
	private boolean looping;
	private PlaybackListener listener;

	public TextureVideoView(Context context) {
		this(context, null);
	}

	public TextureVideoView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public TextureVideoView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setSurfaceTextureListener(this);
	}

	public void setListener(PlaybackListener listener) {
		this.listener = listener;
	}

	public void setDataSource(String path) {
		// Frees any old player first, so the new source needs start() to prepare it.
		release();
		dataSource = path;
	}

	public boolean hasDataSource() {
		// An empty path counts as no source.
		return dataSource != null && dataSource.length() > 0;
	}

	public boolean isPrepared() {
		return prepared;
	}

	public boolean isPlaying() {
		return prepared && player != null && player.isPlaying();
	}

	/** Plays when prepared; otherwise starts preparing the source (the listener hears onPrepared). */
	public void start() {
		if (prepared && player != null) {
			// Looping is applied again before each start.
			player.setLooping(looping);
			player.start();
			return;
		}
		if (preparing || !hasDataSource()) {
			return;
		}
		preparing = true;
		player = new MediaPlayer();
		try {
			player.setDataSource(dataSource);
			// The surface may not exist yet; onSurfaceTextureAvailable attaches it when it comes.
			if (surface != null) {
				player.setSurface(surface);
			}
			player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
				@Override
				public void onPrepared(MediaPlayer mp) {
					// Playback does not begin here; the listener must call start() again.
					preparing = false;
					prepared = true;
					if (listener != null) {
						listener.onPrepared();
					}
				}
			});
			player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				@Override
				public void onCompletion(MediaPlayer mp) {
					if (listener != null) {
						listener.onCompletion();
					}
				}
			});
			player.setOnErrorListener(new MediaPlayer.OnErrorListener() {
				@Override
				public boolean onError(MediaPlayer mp, int what, int extra) {
					releasePlayer();
					if (listener != null) {
						listener.onError();
					}
					// Returning true means the player does not also call onCompletion after the
					// error.
					return true;
				}
			});
			player.prepareAsync();
		} catch (Exception e) {
			e.printStackTrace();
			// setDataSource or prepareAsync can throw; the half-made player is freed and the flags
			// cleared.
			releasePlayer();
			if (listener != null) {
				listener.onError();
			}
		}
	}

	public void pause() {
		if (prepared && player != null && player.isPlaying()) {
			player.pause();
		}
	}

	public void seekTo(int msec) {
		if (prepared && player != null) {
			player.seekTo(msec);
		}
	}

	public void setLooping(boolean looping) {
		this.looping = looping;
		if (player != null) {
			player.setLooping(looping);
		}
	}

	/** Stops playing and frees the player; the source stays, so start() prepares it again. */
	public void stop() {
		releasePlayer();
	}

	/** Stops playing, frees the player and forgets the source. */
	public void release() {
		releasePlayer();
		dataSource = null;
	}

	private void releasePlayer() {
		prepared = false;
		preparing = false;
		if (player != null) {
			try {
				// reset can throw in some player states; release still runs after it.
				player.reset();
			} catch (Exception e) {
				e.printStackTrace();
			}
			player.release();
			player = null;
		}
	}

	@Override
	public void onSurfaceTextureAvailable(SurfaceTexture texture, int width, int height) {
		surface = new Surface(texture);
		if (player != null) {
			player.setSurface(surface);
		}
	}

	@Override
	public void onSurfaceTextureSizeChanged(SurfaceTexture texture, int width, int height) {
	}

	@Override
	public boolean onSurfaceTextureDestroyed(SurfaceTexture texture) {
		// The player is detached before the Surface it draws on is released.
		if (player != null) {
			try {
				player.setSurface(null);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		if (surface != null) {
			surface.release();
			surface = null;
		}
		// True lets the TextureView release the SurfaceTexture itself.
		return true;
	}

	@Override
	public void onSurfaceTextureUpdated(SurfaceTexture texture) {
	}

	@Override
	protected void onDetachedFromWindow() {
		// The source is kept, so start() after reattaching prepares it again.
		releasePlayer();
		super.onDetachedFromWindow();
	}
}
