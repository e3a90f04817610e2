package com.main.video.audio;

import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.main.video.gsonentity.Material;

/**
 * Plays a sound effect of the audio picker once: while it plays the row shows the sound icon in
 * place of its duration. The row is enabled again when the sound ends or is stopped.
 */
public class AudioPreviewTask extends AsyncTask<String, Void, Void> {
	private final Material material;
	private final View row;
	private ImageView soundIcon;
	private TextView duration;
	private volatile boolean stopped;
	private MediaPlayer player;

	public AudioPreviewTask(Material material, View row, ImageView soundIcon, TextView duration) {
		this.material = material;
		this.row = row;
		this.soundIcon = soundIcon;
		this.duration = duration;
	}

	/** Shows the playing state on the views of a recycled row. */
	public void attachViews(ImageView icon, TextView durationView) {
		this.soundIcon = icon;
		this.duration = durationView;
		show(getStatus() == Status.RUNNING && !stopped);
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
		if (duration != null) {
			duration.setTag(this);
		}
		show(true);
	}

	@Override
	protected Void doInBackground(String... params) {
		MediaPlayer mp = new MediaPlayer();
		try {
			mp.setDataSource(material.getAudioPath());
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
		if (row != null) {
			row.setEnabled(true);
		}
	}

	/** Changes the views only while they still show this task's row. */
	private void show(boolean playing) {
		if (soundIcon != null && (soundIcon.getTag() == null || soundIcon.getTag() == this)) {
			soundIcon.setVisibility(playing ? View.VISIBLE : View.GONE);
			Drawable d = soundIcon.getDrawable();
			if (d instanceof AnimationDrawable) {
				if (playing) {
					((AnimationDrawable) d).start();
				} else {
					((AnimationDrawable) d).stop();
				}
			}
		}
		if (duration != null && (duration.getTag() == null || duration.getTag() == this)) {
			duration.setVisibility(playing ? View.GONE : View.VISIBLE);
		}
	}
}
