package com.main.video.audio;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.main.video.gsonentity.Material;

/**
 * Plays a sound effect of the audio picker once: while it plays the row shows the sound icon in
 * place of its duration. The row is enabled again when the sound ends or is stopped.
 */
public class AudioPreviewTask extends SoundIconAnimator {
	private TextView duration;

	public AudioPreviewTask(Material material, View row, ImageView soundIcon, TextView duration) {
		super(row.getContext(), material, row, soundIcon);
		this.duration = duration;
	}

	/** Shows the playing state on the views of a recycled row. */
	public void attachViews(ImageView icon, TextView durationView) {
		this.soundIcon = icon;
		this.duration = durationView;
		if (icon != null) {
			icon.setTag(this);
		}
		if (durationView != null) {
			durationView.setTag(this);
		}
		show(isPlaying());
	}

	@Override
	protected void onPreExecute() {
		if (duration != null) {
			duration.setTag(this);
		}
		super.onPreExecute();
	}

	/** Changes the views only while they still show this task's row. */
	@Override
	protected void show(boolean playing) {
		super.show(playing);
		if (duration != null && (duration.getTag() == null || duration.getTag() == this)) {
			duration.setVisibility(playing ? View.GONE : View.VISIBLE);
		}
	}
}
