package com.main.video.tool;

import android.graphics.drawable.Drawable;

/**
 * Plain data holder for one share entry: its label, icon and index.
 */
public class ShareTarget {
	public CharSequence label;
	public Drawable icon;
	public int index;
}
