package com.subtitle.render.util;

import android.graphics.Paint;

import com.main.video.App;

/**
 * Measures a subtitle as the text effect draws it: the width of its longest line and the height
 * of all its lines, in pixels, at the given text size and font (a font's name, as
 * App.getTypeface takes it).
 */
public class TextMeasureUtil {

	public static int[] getTextBounds(String text, float size, String fontType) {
		if (text == null) {
			text = "";
		}
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setTextSize(size);
		paint.setTypeface(App.getTypeface(fontType));
		Paint.FontMetrics fm = paint.getFontMetrics();
		float lineHeight = fm.descent - fm.ascent;
		String[] lines = text.split("\n", -1);
		float width = 0;
		for (String line : lines) {
			width = Math.max(width, paint.measureText(line));
		}
		return new int[] { (int) Math.ceil(width), (int) Math.ceil(lineHeight * lines.length) };
	}
}
