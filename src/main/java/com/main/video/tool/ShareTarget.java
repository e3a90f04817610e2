package com.main.video.tool;

import android.graphics.drawable.Drawable;

/**
 * Plain data holder for one share entry: its label, and its icon as a drawable or, in index, a
 * drawable resource id (-1 for none).
 */
public class ShareTarget {
	public CharSequence label;
	public Drawable icon;
	public int index;
}
