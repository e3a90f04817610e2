/*
 * Converts between dp and pixels with the display density, rounding half up, and reports the
 * screen width in pixels.
 */
package com.main.video.tool;

import android.content.Context;

/**
 * dp/px conversions and the screen width.
 */
public class DensityUtil2 {

	private Context context;

	public DensityUtil2(Context context) {
		this.context = context;
	}

	public int getScreenWidth() {
		return context.getResources().getDisplayMetrics().widthPixels;
	}

	public int px2dip(float px) {
		float scale = context.getResources().getDisplayMetrics().density;
		return (int) (px / scale + 0.5f);
	}

	public static int dip2px(Context context, float dp) {
		float scale = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 before the cast rounds to nearest for positive values: 10.3 dp at density 2.0
		// gives 20.6 + 0.5 = 21.1, cast to 21.
		return (int) (dp * scale + 0.5f);
	}

	public static int dpToPx(Context context, float dp) {
		return dip2px(context, dp);
	}
}
