package com.main.video.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

import org.dradelor.videoeditor.database.MediaClip;

/**
 * Shows one clip's picture in the square frame; it can be dragged, pinch-zoomed and turned by 90
 * degrees. saveClipTransform writes the transform and the visible crop into a clip.
 */
public class ZoomImageView extends ImageView {

	private final Matrix matrix = new Matrix();
	private final ScaleGestureDetector scaleDetector;
	private float lastX;
	private float lastY;
	private int rotation = 0;
	/** The clip's rotation when the view was made; turns made here are added to it. */
	private final int baseRotate;

	public ZoomImageView(Context context, MediaClip clip, AttributeSet attrs) {
		super(context, attrs);
		this.baseRotate = clip != null ? clip.video_rotate : 0;
		setScaleType(ScaleType.MATRIX);
		scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
			@Override
			public boolean onScale(ScaleGestureDetector detector) {
				matrix.postScale(detector.getScaleFactor(), detector.getScaleFactor(), detector.getFocusX(),
						detector.getFocusY());
				setImageMatrix(matrix);
				return true;
			}
		});
	}

	@Override
	public void setImageBitmap(Bitmap bm) {
		super.setImageBitmap(bm);
		if (bm == null) {
			return;
		}
		fitCenter(bm.getWidth(), bm.getHeight());
		setImageMatrix(matrix);
	}

	private void fitCenter(int bw, int bh) {
		float w = getWidth() - getPaddingLeft() - getPaddingRight();
		float h = getHeight() - getPaddingTop() - getPaddingBottom();
		if (w <= 0 || h <= 0) {
			return;
		}
		float scale = Math.max(w / bw, h / bh);
		matrix.reset();
		matrix.postScale(scale, scale);
		matrix.postTranslate(getPaddingLeft() + (w - bw * scale) / 2, getPaddingTop() + (h - bh * scale) / 2);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		scaleDetector.onTouchEvent(event);
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			lastX = event.getX();
			lastY = event.getY();
			break;
		case MotionEvent.ACTION_MOVE:
			if (!scaleDetector.isInProgress() && event.getPointerCount() == 1) {
				matrix.postTranslate(event.getX() - lastX, event.getY() - lastY);
				setImageMatrix(matrix);
			}
			lastX = event.getX();
			lastY = event.getY();
			break;
		case MotionEvent.ACTION_POINTER_UP:
			lastX = event.getX(event.getActionIndex() == 0 ? 1 : 0);
			lastY = event.getY(event.getActionIndex() == 0 ? 1 : 0);
			break;
		default:
			break;
		}
		return true;
	}

	/** Turns the picture 90 degrees clockwise around the frame's centre. */
	public void rotate() {
		rotation = (rotation + 90) % 360;
		matrix.postRotate(90, getWidth() / 2f, getHeight() / 2f);
		setImageMatrix(matrix);
	}

	/**
	 * Writes the current transform into the clip: the matrix and turn, and the part of the picture
	 * inside the frame in picture pixels (topleftXLoc/YLoc, adjustWidth/Height of picWidth x
	 * picHeight), and the clip's rotation plus the turns made here as video_rotate. Saving again
	 * gives the same values, so a preview copy (preview true) can be saved before each play; only
	 * the real clip (preview false) is marked rotate_changed.
	 */
	public MediaClip saveClipTransform(MediaClip target, boolean preview) {
		if (target == null || getDrawable() == null) {
			return target;
		}
		int bw = getDrawable().getIntrinsicWidth();
		int bh = getDrawable().getIntrinsicHeight();
		Matrix inverse = new Matrix();
		RectF visible = new RectF(getPaddingLeft(), getPaddingTop(), getWidth() - getPaddingRight(),
				getHeight() - getPaddingBottom());
		if (matrix.invert(inverse)) {
			inverse.mapRect(visible);
		}
		visible.intersect(0, 0, bw, bh);
		target.lastMatrixValue = new float[9];
		matrix.getValues(target.lastMatrixValue);
		target.lastRotation = rotation;
		target.picWidth = bw;
		target.picHeight = bh;
		target.topleftXLoc = (int) visible.left;
		target.topleftYLoc = (int) visible.top;
		target.adjustWidth = (int) visible.width();
		target.adjustHeight = (int) visible.height();
		target.isZoomClip = true;
		target.video_rotate = (baseRotate + rotation) % 360;
		if (!preview && rotation != 0) {
			target.rotate_changed = true;
		}
		return target;
	}
}
