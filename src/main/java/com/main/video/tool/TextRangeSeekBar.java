/*
 * A two-thumb range slider drawn on an ImageView. It stores the selected lower and upper bounds as
 * fractions from 0 to 1 (normalizedMin, normalizedMax) and converts them to the caller's numeric
 * type and to screen x positions. On touch down it picks the thumb under the finger, on move it
 * places that thumb through xToNormalized, and on up or cancel it clears the thumb. Each move is
 * reported to the listener with 0 for the lower thumb and 1 for the upper thumb. onDraw fills and
 * outlines the span between the two thumb centers and then draws both thumb bitmaps, using the
 * pressed bitmap for the thumb being dragged.
 */
package com.main.video.tool;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

import com.videoshow.editor.videoslide.R;

import java.math.BigDecimal;

/**
 * T fixes the type returned by the selected-value getters. The NumberType chosen from the absolute
 * minimum decides how fractions are turned back into numbers.
 */
public class TextRangeSeekBar<T extends Number> extends ImageView {
	private final Bitmap normalThumb = BitmapFactory.decodeResource(
			getResources(), R.drawable.seek_thumb_normal);
	private final Bitmap pressedThumb = BitmapFactory.decodeResource(
			getResources(), R.drawable.seek_thumb_pressed);

	private final float thumbWidth = normalThumb.getWidth();
	private final float halfThumbWidth = 0.5f * thumbWidth;
	private final float halfThumbHeight = 0.5f * normalThumb.getHeight();
	private final float thumbMargin = 0.3f * halfThumbHeight;

	/**
	 * Padding equals half a thumb, so a thumb centered at fraction 0 or 1 still lies fully inside
	 * the view.
	 */
	private final float padding = halfThumbWidth;
	private OnRangeSeekBarChangeListener<T> listener;

	private final T absoluteMinValue, absoluteMaxValue;
	private final NumberType numberType;
	private final double absoluteMinDouble, absoluteMaxDouble;
	private double normalizedMin = 0d;
	private double normalizedMax = 1d;

	public Thumb touchedThumb = null;
	private boolean notifyWhileDragging = false;
	private boolean textTouch;
	private final Paint paint = new Paint();
	private int progressBgColor = 0;

	/**
	 * The absolute bounds must be set before the selected values, because the setters go through
	 * valueToNormalized. The min is set while normalizedMax is still 1, so it is capped at 0.95.
	 * NumberType.forValue throws for unsupported Number classes.
	 */
	public TextRangeSeekBar(final T absoluteMinValue, final T selectedMinValue, final T absoluteMaxValue,
							final T selectedMaxValue, final Context context) throws IllegalArgumentException {
		super(context);
		this.absoluteMinValue = absoluteMinValue;
		this.absoluteMaxValue = absoluteMaxValue;
		absoluteMinDouble = absoluteMinValue.doubleValue();
		absoluteMaxDouble = absoluteMaxValue.doubleValue();
		numberType = NumberType.forValue(absoluteMinValue);
		setSelectedMinValue(selectedMinValue);
		setSelectedMaxValue(selectedMaxValue);
		progressBgColor = getResources().getColor(R.color.seekbar_progress_bg);
	}

	/**
	 * Values built from XML are always Float, whatever T is. Styled attributes are read by index 0
	 * to 3 as absolute min, absolute max, selected min and selected max, with defaults 0, 100, 0
	 * and 100.
	 */
	public TextRangeSeekBar(final Context context, final AttributeSet attrs) {
		super(context, attrs);
		if (attrs == null) {
			absoluteMinValue = (T) new Float(0f);
			absoluteMaxValue = (T) new Float(100f);
			absoluteMinDouble = absoluteMinValue.doubleValue();
			absoluteMaxDouble = absoluteMaxValue.doubleValue();
			numberType = NumberType.forValue(absoluteMinValue);
			setSelectedMinValue((T) new Float(0f));
			setSelectedMaxValue((T) new Float(100f));

		} else {

			final TypedArray a = getContext().obtainStyledAttributes(attrs,
					R.styleable.RangeSeekBar, 0, 0);
			absoluteMinValue = (T) new Float(a.getFloat(0, 0f));
			absoluteMaxValue = (T) new Float(a.getFloat(1, 100f));
			absoluteMinDouble = absoluteMinValue.doubleValue();
			absoluteMaxDouble = absoluteMaxValue.doubleValue();
			numberType = NumberType.forValue(absoluteMinValue);
			setSelectedMinValue((T) new Float(a.getFloat(2, 0f)));
			setSelectedMaxValue((T) new Float(a.getFloat(3, 100f)));
			a.recycle();
		}

		screenWidth = getResources().getDisplayMetrics().widthPixels;
		progressBgColor = getResources().getColor(R.color.seekbar_progress_bg);
	}

	public void setTextTouch(boolean textTouch) {
		this.textTouch = textTouch;
	}

	public void setNotifyWhileDragging(final boolean flag) {
		notifyWhileDragging = flag;
	}

	public T getAbsoluteMinValue() {
		return absoluteMinValue;
	}

	public T getAbsoluteMaxValue() {
		return absoluteMaxValue;
	}

	/**
	 * The fraction is mapped back through normalizedToValue. For an Integer range of 0..10, a
	 * fraction of 0.37 gives 3.7, which is truncated to 3.
	 */
	public T getSelectedMinValue() {
		return normalizedToValue(normalizedMin);
	}

	public void setSelectedMinValue(final T value) {
		// With an empty range there is no ratio to compute, so the lower thumb is pinned to the
		// start.
		if (0d == absoluteMaxDouble - absoluteMinDouble) {
			setNormalizedMinValue(0d);
		} else {
			setNormalizedMinValue(valueToNormalized(value));
		}
	}

	public T getSelectedMaxValue() {
		return normalizedToValue(normalizedMax);
	}

	public void setSelectedMaxValue(final T value) {

		if (0d == absoluteMaxDouble - absoluteMinDouble) {
			setNormalizedMaxValue(1d);
		} else {
			setNormalizedMaxValue(valueToNormalized(value));
		}
	}

	public void setOnRangeSeekBarChangeListener(
			final OnRangeSeekBarChangeListener<T> listener) {
		this.listener = listener;
	}

	@Override
	public boolean onTouchEvent(final MotionEvent event) {
		switch (event.getAction()) {

		case MotionEvent.ACTION_DOWN:
			// The thumb is chosen from x alone. If the touch misses both thumbs, touchedThumb is
			// null and later moves change nothing.
			touchedThumb = thumbAt(event.getX());
			invalidate();
			break;

		case MotionEvent.ACTION_MOVE:
			if (touchedThumb != null) {

				if (Thumb.MIN.equals(touchedThumb)) {
					// The new position is clamped by setNormalizedMinValue before the listener
					// reads the selected values back.
					setNormalizedMinValue(xToNormalized(event.getX()));
					if (listener != null) {
						listener.onRangeSeekBarChanged(this,
								getSelectedMinValue(), getSelectedMaxValue(), 0);
					}
				} else if (Thumb.MAX.equals(touchedThumb)) {
					setNormalizedMaxValue(xToNormalized(event.getX()));
					if (listener != null) {
						listener.onRangeSeekBarChanged(this,
								getSelectedMinValue(), getSelectedMaxValue(), 1);
					}
				}
			}
			break;

		case MotionEvent.ACTION_UP:
			touchedThumb = null;
			invalidate();
			break;
		case MotionEvent.ACTION_CANCEL:
			touchedThumb = null;
			invalidate();
			break;
		default:
			break;
		}
		// Returning true for every action keeps this view receiving the rest of the gesture after
		// the down event.
		return true;
	}
	private int screenWidth;

	@Override
	protected void onDraw(final Canvas canvas) {
		super.onDraw(canvas);
		RectF rectleft = new RectF(padding + normalizedToX(normalizedMin), 0,
				0, getHeight() - 1);
		// The span runs between the two thumb centers and covers the full view height.
		rectleft.left = normalizedToX(normalizedMin);
		rectleft.right = normalizedToX(normalizedMax);
		paint.setColor(progressBgColor);
		paint.setStyle(Paint.Style.FILL);
		canvas.drawRect(rectleft, paint);
		paint.setColor(Color.WHITE);
		paint.setStyle(Paint.Style.STROKE);
		// The same rectangle is stroked in white to outline the filled span.
		canvas.drawRect(rectleft, paint);

		// And finally draw the thumbs
		drawThumb(normalizedToX(normalizedMin), Thumb.MIN.equals(touchedThumb),
				canvas);
		drawThumb(normalizedToX(normalizedMax), Thumb.MAX.equals(touchedThumb),
				canvas);
	}

	@Override
	protected Parcelable onSaveInstanceState() {
		
		final Bundle bundle = new Bundle();
		// The parent state is nested under SUPER so that onRestoreInstanceState can unwrap it. The
		// restore expects exactly this Bundle.
		bundle.putParcelable("SUPER", super.onSaveInstanceState());
		bundle.putDouble("MIN", normalizedMin);
		bundle.putDouble("MAX", normalizedMax);
		return bundle;
	}

	@Override
	protected void onRestoreInstanceState(final Parcelable parcel) {
		final Bundle bundle = (Bundle) parcel;
		super.onRestoreInstanceState(bundle.getParcelable("SUPER"));
		// The restored fractions are assigned without clamping or redrawing.
		normalizedMin = bundle.getDouble("MIN");
		normalizedMax = bundle.getDouble("MAX");
	}

	private void drawThumb(final float screenCoord, final boolean pressed,
			final Canvas canvas) {
		// The bitmap is offset by half its size so that its center sits at screenCoord and at the
		// view's vertical middle.
		canvas.drawBitmap(pressed ? pressedThumb : normalThumb, screenCoord
				- halfThumbWidth, 0.5f * getHeight() - halfThumbHeight, paint);
	}

	private Thumb thumbAt(final float touchX) {

		final boolean minThumbPressed = isThumbHit(touchX, normalizedMin);
		final boolean maxThumbPressed = isThumbHit(touchX, normalizedMax);

		// Example: with a width of 400 and a touch at 300, 0.75 is greater than 0.5, so MIN is
		// chosen and can still be dragged left.
		if (minThumbPressed && maxThumbPressed) { // if both thumbs are pressed
			// (they lie on top of each other),
			// choose the one with more room to drag. this avoids "stalling" the
			// thumbs in a corner, not being able to drag them apart anymore.
			return (touchX / getWidth() > 0.5f) ? Thumb.MIN : Thumb.MAX;
		} else if (minThumbPressed) {
			return Thumb.MIN;
		} else if (maxThumbPressed) {
			return Thumb.MAX;
		}
		return null; // no thumb selected
	}

	private boolean isThumbHit(final float touchX,
			final double normalizedThumbValue) {
		// A touch counts as a hit when it lands within the thumb bitmap's horizontal extent around
		// the thumb center.
		return Math.abs(touchX - normalizedToX(normalizedThumbValue)) <= halfThumbWidth;
	}

	public void setNormalizedMinValue(final double value) {
		// The min is kept at least 0.05 below the max and inside 0 to 1. For example, with max at
		// 0.5, a value of 0.6 becomes 0.45. If max is below 0.05, the outer max(0) makes the min
		// 0.
		normalizedMin = Math.max(0d,
				Math.min(1d, Math.min(value, normalizedMax - 0.05)));
		invalidate();
	}

	public void setNormalizedMaxValue(final double value) {
		// The max is kept at least 0.03 above the min, a smaller gap than the one the min setter
		// uses. For example, with min at 0.4, a value of 0.2 becomes 0.43. The result is still
		// capped at 1.
		normalizedMax = Math.max(0d,
				Math.min(1d, Math.max(value, normalizedMin + 0.03)));
		invalidate();
	}

	public T normalizedToValue(final double normalized) {
		// Linear interpolation between the absolute bounds: for a range of 10..30, a fraction of
		// 0.25 gives 15.
		return (T) numberType
				.toNumber(absoluteMinDouble + normalized
						* (absoluteMaxDouble - absoluteMinDouble));
	}

	public double valueToNormalized(final T value) {
		// The result is not clamped, so values outside the absolute range give fractions below 0
		// or above 1, which the normalized setters then clamp.
		if (0d != absoluteMaxDouble - absoluteMinDouble) {
			return (value.doubleValue() - absoluteMinDouble)
					/ (absoluteMaxDouble - absoluteMinDouble);
		}
		return 0d;
	}

	public float normalizedToX(final double value) {
		// Example: with a width of 200 and a padding of 10, a fraction of 0.5 maps to 10 + 0.5 *
		// 180 = 100.
		return (float) (padding + value * (getWidth() - 2 * padding));
	}

	public double xToNormalized(final float xPos) {
		// The inverse of normalizedToX: measures against the view width, clamps to 0 to 1, and
		// returns 0 when the width leaves no track after padding.
		if (getWidth() <= 2 * padding) {
			return 0;
		}
		// Example: with a width of 200 and a padding of 10, x of 10 gives 0, x of 190 gives 1, and
		// x of 250 is clamped to 1.
		return Math.min(1d,
				Math.max(0d, ((xPos - padding) / (getWidth() - 2 * padding))));
	}

	public float getpadding() {
		return padding;
	}

	/**
	 * isMin is 0 when the lower thumb moved and 1 when the upper thumb moved.
	 */
	public static interface OnRangeSeekBarChangeListener<T extends Number> {
		public void onRangeSeekBarChanged(TextRangeSeekBar<T> bar, T minValue,
				T maxValue, int isMin);
	}

	private static enum Thumb {
		MIN, MAX
	}

	public double getNormalizedMinValue() {
		return normalizedMin;
	}

	public double getNormalizedMaxValue() {
		return normalizedMax;
	}

	private static enum NumberType {
		LONG, DOUBLE, INTEGER, FLOAT, SHORT, BYTE, BIG_DECIMAL;

		/**
		 * Checks run in the listed order. Any other Number subclass throws, which makes
		 * construction fail.
		 */
		public static <E extends Number> NumberType forValue(final E value)
				throws IllegalArgumentException {
			if (value instanceof Long) {
				return LONG;
			} else if (value instanceof Double) {
				return DOUBLE;
			} else if (value instanceof Integer) {
				return INTEGER;
			} else if (value instanceof Float) {
				return FLOAT;
			} else if (value instanceof Short) {
				return SHORT;
			} else if (value instanceof Byte) {
				return BYTE;
			} else if (value instanceof BigDecimal) {
				return BIG_DECIMAL;
			} else {
				throw new IllegalArgumentException("Number class '"
						+ value.getClass().getName() + "' is not supported");
			}
		}

		/**
		 * Integral types keep only the whole part through casts that truncate toward zero.
		 * BigDecimal is built from the exact binary value of the double.
		 */
		public Number toNumber(final double value) {
			switch (this) {
			case LONG:
				return new Long((long) value);
			case DOUBLE:
				return new Double(value);
			case INTEGER:
				return new Integer((int) value);
			case FLOAT:
				return new Float(value);
			case SHORT:
				return new Short((short) value);
			case BYTE:
				return new Byte((byte) value);
			case BIG_DECIMAL:
				return new BigDecimal(value);
			}
			// The switch has no default branch, so the method must still end with a throw after
			// it.
			throw new InstantiationError("can't convert " + this
					+ " to a Number object");
		}
	}

}
