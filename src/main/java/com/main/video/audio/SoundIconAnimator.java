package com.main.video.audio;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.view.View;
import android.widget.ImageView;

import com.main.video.gsonentity.Material;

/**
 * Plays a downloaded sound effect once, showing the row's sound icon while it plays. The row is
 * enabled again when the sound ends or is stopped.
 */
public class SoundIconAnimator extends AsyncTask<String, Void, Void> {
	private final Material material;
	private final View root;
	protected ImageView soundIcon;
	private volatile boolean stopped;
	private MediaPlayer player;

	public SoundIconAnimator(Context context, Material material, View root, ImageView soundIcon) {
		this.material = material;
		this.root = root;
		this.soundIcon = soundIcon;
	}

	/** Shows the playing state on another icon (the row's view was recycled). */
	public void setSoundIcon(ImageView icon) {
		if (soundIcon != null && soundIcon != icon) {
			showIcon(soundIcon, false);
		}
		soundIcon = icon;
		if (icon != null) {
			icon.setTag(this);
			showIcon(icon, isPlaying());
		}
	}

	/** True from the start of the task until its sound ends or is stopped. */
	protected boolean isPlaying() {
		return getStatus() == Status.RUNNING && !stopped;
	}

	public void stop() {
		stopped = true;
		synchronized (this) {
			if (player != null) {
				try {
					player.stop();
				} catch (IllegalStateException e) {
					e.printStackTrace();
				}
			}
		}
	}

	@Override
	protected void onPreExecute() {
		if (soundIcon != null) {
			soundIcon.setTag(this);
		}
		show(true);
	}

	@Override
	protected Void doInBackground(String... params) {
		String path = material.getAudioPath();
		MediaPlayer mp = new MediaPlayer();
		try {
			mp.setDataSource(path);
			mp.prepare();
			synchronized (this) {
				player = mp;
			}
			if (!stopped) {
				mp.start();
			}
			while (!stopped && mp.isPlaying()) {
				Thread.sleep(100);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			synchronized (this) {
				player = null;
			}
			mp.release();
		}
		return null;
	}

	@Override
	protected void onPostExecute(Void result) {
		finish();
	}

	@Override
	protected void onCancelled() {
		finish();
	}

	private void finish() {
		show(false);
		if (root != null) {
			root.setEnabled(true);
		}
	}

	/** Shows the playing state; subclasses show it on more views. */
	protected void show(boolean playing) {
		showIcon(soundIcon, playing);
	}

	/** Shows and animates the icon only while it still belongs to this task. */
	private void showIcon(ImageView icon, boolean playing) {
		if (icon == null || (icon.getTag() != null && icon.getTag() != this)) {
			return;
		}
		icon.setVisibility(playing ? View.VISIBLE : View.GONE);
		Drawable d = icon.getDrawable();
		if (d instanceof AnimationDrawable) {
			if (playing) {
				((AnimationDrawable) d).start();
			} else {
				((AnimationDrawable) d).stop();
			}
		}
	}
}
