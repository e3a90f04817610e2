package com.main.video.common;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;

import com.main.video.model.FxThemeEffect;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Writes bitmaps to PNG files: drawings, stickers, and the title/tail text of a 3D theme.
 */
public class BitmapSaver {
	/** Width of a theme text bitmap; its height follows the effect's width/height ratio. */
	private static final int TEXT_BITMAP_WIDTH = 720;

	/** Saves bitmap as PNG at path; false when it cannot be written. */
	public static boolean save(String path, Bitmap bitmap) {
		if (path == null || bitmap == null) {
			return false;
		}
		FileOutputStream out = null;
		try {
			File f = new File(path);
			if (f.getParentFile() != null) {
				f.getParentFile().mkdirs();
			}
			out = new FileOutputStream(f);
			boolean ok = bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			out.flush();
			return ok;
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
					// ignored
				}
			}
		}
	}

	/** Where the text of a theme effect is drawn: in the theme folder, one file per effect. */
	public static String getTextBitmapPath(String themePath, FxThemeEffect effect) {
		return themePath + File.separator + "text_" + effect.u3dEffectId + "_" + effect.type + ".png";
	}

	/**
	 * Draws the effect's text (its colour, centred, as large as fits) on a transparent bitmap of
	 * the effect's width/height ratio and saves it at getTextBitmapPath.
	 */
	public static boolean saveTextBitmap(String themePath, FxThemeEffect effect) {
		if (themePath == null || effect == null || effect.textWhRatio <= 0) {
			return false;
		}
		int w = TEXT_BITMAP_WIDTH;
		int h = Math.max(1, Math.round(w / effect.textWhRatio));
		Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		String text = effect.textTitle == null ? "" : effect.textTitle;
		if (text.length() > 0) {
			Canvas canvas = new Canvas(bitmap);
			Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
			paint.setColor(effect.textColor);
			paint.setTypeface(Typeface.DEFAULT_BOLD);
			paint.setTextAlign(Paint.Align.CENTER);
			float size = h * 0.7f;
			paint.setTextSize(size);
			float textWidth = paint.measureText(text);
			if (textWidth > w * 0.95f) {
				paint.setTextSize(size * w * 0.95f / textWidth);
			}
			Paint.FontMetrics fm = paint.getFontMetrics();
			float y = h / 2f - (fm.ascent + fm.descent) / 2f;
			canvas.drawText(text, w / 2f, y, paint);
		}
		boolean ok = save(getTextBitmapPath(themePath, effect), bitmap);
		bitmap.recycle();
		return ok;
	}
}
