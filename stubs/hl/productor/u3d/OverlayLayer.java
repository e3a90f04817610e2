// Stand-in for the engine's 3D theme overlay (title or closing text and watermark of a theme; the
// 3D renderer is not rebuilt here).
package hl.productor.u3d;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;

import com.main.video.model.FxThemeEffect;

import hl.productor.fxlib.FxNode;

/**
 * Stand-in for the engine's 3D theme overlay (title or closing text and watermark of a theme;
 * the 3D renderer is not rebuilt here). It holds the node that shows it, the theme text drawn
 * into a bitmap (width/height as the effect's text ratio) and the watermark bitmap; dirty asks
 * the renderer to load them into textures.
 */
public class OverlayLayer {
	private static final int TEXT_HEIGHT = 64;

	public FxNode node;
	public Bitmap textBitmap;
	public Bitmap waterBitmap;
	public boolean dirty = false;

	/** reuses previous (its watermark) or makes a new layer for this effect and node */
	public static OverlayLayer create(OverlayLayer previous, FxThemeEffect effect, FxNode node) {
		OverlayLayer layer = previous != null ? previous : new OverlayLayer();
		layer.node = node;
		if (layer.textBitmap != null && !layer.textBitmap.isRecycled()) {
			layer.textBitmap.recycle();
		}
		layer.textBitmap = null;
		if (effect.textWhRatio > 0 && effect.textTitle != null) {
			int w = Math.max(1, (int) (TEXT_HEIGHT * effect.textWhRatio));
			Bitmap bmp = Bitmap.createBitmap(w, TEXT_HEIGHT, Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(bmp);
			Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
			paint.setColor(effect.textColor);
			paint.setTextSize(TEXT_HEIGHT * 0.6f);
			paint.setTextAlign(Paint.Align.CENTER);
			canvas.drawText(effect.textTitle, w / 2f, TEXT_HEIGHT * 0.7f, paint);
			layer.textBitmap = bmp;
		}
		return layer;
	}
}
