/*
 * Base view for horizontal timelines in which 50 timeline units cover msecPerFrame milliseconds.
 * Subclasses decide which trim handle a touch hits and do the drawing, while this class supplies
 * the handle bitmaps, preset paints, layout metrics computed in onMeasure, and conversions between
 * milliseconds and timeline units. loadDatabase sets the duration and the timeline's end point,
 * and getVisibleRange turns a scroll offset into the 50-unit frame slots that are on screen. The
 * timing and width fields are static, so each instance's init rewrites them for every instance.
 */
package com.main.video.tool;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;

import com.videoshow.editor.videoslide.R;

import org.dradelor.videoeditor.database.MediaDatabase;

public abstract class TimelineView2 extends View {
	/**
	 * Static defaults that init overwrites from R.integer.msec_frame and R.integer.clip_min_msec
	 * each time any instance is created.
	 */
	public static int msecPerFrame = 1000;
	public static int clipMinMsec = 500;

	/**
	 * A third and a twelfth of the screen width, set in init and shared by all instances.
	 */
	protected static int thirdWidth = 0;
	protected static int tickWidth = 0;
	protected static float handleOffset;
	private static int selectionColor = Color.parseColor("#1eff2d6f");
	public enum HandleSide {LEFT, RIGHT};
	public boolean dragSelect = false;
	public void setIsDragSelect(boolean flag){
		dragSelect = flag;
		invalidate();
	}
	protected enum TouchAction {TOUCH,SLIDE,CLICK,RECORD,RECORD_DONE};
	protected final Bitmap leftHandle = BitmapFactory.decodeResource(
			getResources(), R.drawable.btn_conf_trim_left);
	protected final Bitmap rightHandle = BitmapFactory.decodeResource(
			getResources(), R.drawable.btn_conf_trim_right);
	protected final Bitmap musicAxisIcon = BitmapFactory
			.decodeResource(getResources(), R.drawable.btn_conf_music_axis);
	protected int currentColor = Color.BLACK;

	/**
	 * Handle sizes come from the left handle bitmap's pixel width; field initializers run after
	 * super(), so getResources is available here.
	 */
	protected final float handleWidth = leftHandle.getWidth();
	protected final float halfHandleWidth = 0.5f * handleWidth;
	protected final float handleInset = 0.2f * handleWidth;
	protected MediaDatabase mediaDatabase;
	protected HandleSide touchedHandle = null;
	protected boolean selected;
	protected DisplayMetrics metrics;
	protected RectF handleRect;
	protected float lastTouchX;
	protected float touchDownX;
	protected float lastTouchY;
	protected Paint paint;
	protected float startTimeline;
	protected float maxTimeline;
	protected int bottomY;
	protected int viewWidth;
	protected int centerY;
	protected int centerX;
	protected int frameMargin = 10;

	protected int durationMsec = 0;
	protected abstract HandleSide getTouchedHandle(float x);
	public TimelineView2(Context context) {
		super(context);
		init(context);
	}

	public TimelineView2(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public TimelineView2(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	/**
	 * Performs any set up that should only happen when the view is created for
	 * the first time.
	 * 
	 * @param context
	 *            The current context.
	 */
	private void init(Context context) {
		msecPerFrame = getResources().getInteger(R.integer.msec_frame);
		frameMargin= getResources().getInteger(R.integer.frame_margin);
		clipMinMsec= getResources().getInteger(R.integer.clip_min_msec);
		metrics = context.getResources().getDisplayMetrics();
		thirdWidth = metrics.widthPixels/3;
		tickWidth = metrics.widthPixels/12;
		handleOffset = 5 * metrics.density;
		paint = new Paint();
		currentColor = Color.parseColor("#363636");
		paint.setColor(currentColor);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);

		viewWidth = getMeasuredWidth();
		// bottomY leaves 5dp at the bottom, centerY sits midway between handleOffset and bottomY,
		// and handleRect is a 6dp strip around centerX. At density 2 and height 100 px, bottomY is
		// 90, handleOffset is 10 and centerY is 50.
		bottomY = (int) (getMeasuredHeight() - 5 * metrics.density);
		centerX = viewWidth / 2;
		centerY = (int) ((bottomY + handleOffset) / 2);
		handleRect = new RectF(centerX - 3 * metrics.density,
				handleOffset, centerX + 3 * metrics.density,
				bottomY);
	}

	/**
	 * Flags: 0 is the translucent selection color, 1 is white at 2dp, 2 is white at 1dp, 3 is
	 * black at 2dp, 4 is the theme color and 5 is currentColor; other values leave the paint
	 * unchanged.
	 */
	protected void setPaint(int paintFlag) {
		switch (paintFlag) {
		case 0:
			paint.setColor(selectionColor);
			paint.setStyle(Paint.Style.FILL);
			paint.setStrokeWidth(metrics.density * 1);
			break;
		case 1:
			paint.setColor(Color.WHITE);
			paint.setStyle(Paint.Style.FILL);
			paint.setStrokeWidth(metrics.density * 2);
			break;
		case 2:
			paint.setColor(Color.WHITE);
			paint.setStyle(Paint.Style.FILL);
			paint.setStrokeWidth(metrics.density * 1);
			break;
		case 3:
			paint.setColor(Color.BLACK);
			paint.setStyle(Paint.Style.FILL);
			paint.setStrokeWidth(metrics.density * 2);
			break;
		case 4:
			paint.setColor(getResources().getColor(R.color.theme_color));
			paint.setStyle(Paint.Style.FILL);
			paint.setStrokeWidth(metrics.density * 1);
			break;

		case 5:
			paint.setColor(currentColor);
			paint.setStyle(Paint.Style.FILL);
			paint.setStrokeWidth(metrics.density * 1);
			break;
		}
	}

	protected void drawHandle(float x, boolean pressed, Canvas canvas,
			HandleSide side) {
		Bitmap scaledBitmap = (side == HandleSide.LEFT) ? leftHandle
				: rightHandle;
		Rect scaledRect = new Rect(0, 0, scaledBitmap.getWidth(),
				scaledBitmap.getHeight());
		// The handle spans the full view height centered on x, then the left handle moves left and
		// the right handle moves right by handleInset, so both sit outside the marked span.
		RectF imageRect = new RectF(x - halfHandleWidth, 0, x + halfHandleWidth,
				getHeight());
		if (side == HandleSide.LEFT) {
			imageRect.left -= handleInset;
			imageRect.right -= handleInset;
		} else {
			imageRect.left += handleInset;
			imageRect.right += handleInset;
		}
		canvas.drawBitmap(scaledBitmap, scaledRect, imageRect, null);
	}

	public void loadDatabase(MediaDatabase mediaDatabase, int totalDuration) {
		this.mediaDatabase = mediaDatabase;
		// A negative duration is clamped to 0; maxTimeline is msec times 50 over msecPerFrame, so
		// 3000 ms at 1000 ms per frame gives 150.
		if (totalDuration <0) {
			totalDuration = 0;
		}
		durationMsec = totalDuration;
		maxTimeline = (totalDuration *50f/ msecPerFrame);
		invalidate();
	}

	public int getDurationMsec() {
		return this.durationMsec;
	}
	
	public void setMediaDatabase(MediaDatabase mediaDatabase) {
		if(mediaDatabase!=null)
		this.mediaDatabase = mediaDatabase;
	}
	public MediaDatabase getMediaDatabase(){
		return this.mediaDatabase;
	}
	/**
	 * Converts milliseconds to values in the timeline coordinate system.
	 * 
	 * @param msec
	 *            The number of milliseconds.
	 * @return The timeline value.
	 */
	public int msecToTimeline(int msec) {
		// The result truncates toward zero, so a round trip can lose time: at 1000 ms per frame,
		// 1019 ms becomes 50 units, which converts back to 1000 ms.
		return (int) (1f * msec / msecPerFrame * 50);
	}

	public int timelineToMsec(float timeline) {
		return (int) (1f * timeline * msecPerFrame / 50);
	}
	
	public int getTimeline(){
		return (int)startTimeline;
	}
	
	public int getMsecForTimeline(){
		return (int) (startTimeline*1.0f* msecPerFrame / 50);
	}
	
	public void setTimelineByMsec(int startMsec){
		LogUtil.debug("Text", "TextTimelineView setTimelineByMsec msec:"+startMsec+" startTimeline:"+startTimeline);
		// The conversion returns an int, so startTimeline always holds a whole number of units
		// here.
		startTimeline = msecToTimeline(startMsec);
		LogUtil.debug("Text", "TextTimelineView setTimelineByMsec startTimeline:"+startTimeline);
	}

	// 返回以offset为中心时可见的首、尾帧索引
	protected int[] getVisibleRange(float offset) {
		// The window is offset plus or minus centerX, clamped to 0 and maxTimeline; the left end
		// rounds down and the right end rounds up to whole 50-unit slots. With centerX 200, offset
		// 230 and maxTimeline 1000, left 30 gives 0 and right 430 gives 9.
		float left = offset - centerX;//记录最左边的时间轴
		float right = offset + centerX;
		if (left < 0)
			left = 0;
		if (right > maxTimeline)
			right = maxTimeline;
		int leftOffset = (int) left / 50;
		int rightOffset = (int) right % 50 == 0 ? (int) right / 50 : (int) right / 50 + 1;
		return new int[] { leftOffset, rightOffset };
	}

}
