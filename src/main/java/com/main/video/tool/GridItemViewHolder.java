package com.main.video.tool;

import android.widget.ImageView;
import android.widget.TextView;

/**
 * The views of one share-grid cell, tied to the dialog that shows it.
 */
public class GridItemViewHolder {
	public final ShareGridDialog host;
	public ImageView iconView;
	public TextView nameView;

	public GridItemViewHolder(ShareGridDialog host) {
		this.host = host;
	}
}
