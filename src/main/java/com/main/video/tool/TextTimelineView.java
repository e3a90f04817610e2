package com.main.video.tool;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;

import java.util.List;

import org.dradelor.videoeditor.database.TextEntity;

/**
 * Timeline of text entities: dragging scrolls it, a tap selects the entity under it, and the
 * selected entity's handles change its start and end. Positions use 50 pixels per msecPerFrame
 * milliseconds, and centerX marks the cursor at startTimeline.
 */
public class TextTimelineView extends TimelineView2 {

	private final String logTag = "TextTimelineView";
	private OnTimelineListener timelineListener;
	private TextEntity selectedEntity;
	private TextEntity centerEntity;
	private TouchAction touchMode = TouchAction.TOUCH;

	public TextTimelineView(Context context) {
		super(context);
	}

	public TextTimelineView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public TextTimelineView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			float x = event.getX();
			if (timelineListener != null) {
				timelineListener.onTimelineTouched(this);
			}

			// Keep the parent from intercepting our touch events
			getParent().requestDisallowInterceptTouchEvent(true);

			lastTouchX = x;
			touchDownX = x;

			// getTouchedHandle reads selectedEntity, so it is called only with a selection;
			// without one, touchMode keeps its previous value.
			if (selectedEntity != null) {
				touchedHandle = getTouchedHandle(x);
				if (touchedHandle != null) {
					touchMode = TouchAction.SLIDE;
				} else {
					touchMode = TouchAction.TOUCH;
				}
			}

			centerEntity = null;
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (touchMode == TouchAction.SLIDE && selectedEntity != null
					&& timelineListener != null) {
				// When the user lifts the handle from the screen, we call
				// onHandleReleased.
				timelineListener.onHandleReleased(touchedHandle == HandleSide.LEFT ? 0 : 1, selectedEntity);
				touchedHandle = null;
				touchMode = TouchAction.TOUCH;
			} else {
				lastTouchX = 0;
				float motionX = event.getX();
				float total = motionX - touchDownX;
				// Not enough movement means that we probably clicked an
				// entity.
				// Otherwise the entity at the cursor becomes the selection.
				touchedHandle = null;
				touchMode = TouchAction.TOUCH;
				int duration = 0;
				boolean entityClicked = false;
				// Under 10 px of total horizontal travel counts as a tap.
				if (Math.abs(total) < 10) {
					touchMode = TouchAction.CLICK;
					// Tap to timeline position: a tap 40 px right of centerX with startTimeline
					// 500 reads timeline 540.
					duration = timelineToMsec(motionX + startTimeline
							- centerX);
					if (mediaDatabase != null) {
						if ((selectedEntity = findEntityAt(duration)) != null) {
							if (duration > selectedEntity.gVideoStartTime
									+ (selectedEntity.gVideoEndTime - selectedEntity.gVideoStartTime)
											/ 2) {
								// Seek to the entity's end if the touch lies
								// in its second half.
								seekTo(selectedEntity.gVideoEndTime, true);
							} else {
								// Otherwise just seek to current entity's
								// beginning
								seekTo(selectedEntity.gVideoStartTime, true);
							}
							entityClicked = true;
						} else {
							// A tap on empty timeline selects the entity at the cursor instead.
							duration = timelineToMsec(startTimeline);
							selectedEntity = findEntityAt(duration);
						}
					}
				} else {
					duration = timelineToMsec(startTimeline);
					selectedEntity = findEntityAt(duration);
				}

				if (timelineListener != null) {
					// The second argument is in seconds, not milliseconds.
					timelineListener.onTimeChanged(entityClicked, duration
							/ 1000f);
				}
			}
			invalidate();
			centerEntity = null;

			// We're done with our touch event, so let's notify our Parent
			// that they can probably start listening to it once again.
			
			getParent().requestDisallowInterceptTouchEvent(false);
			break;
		case MotionEvent.ACTION_MOVE:
			if (mediaDatabase == null) {
				break;
			}

			// Under the right conditions, this means that we're trying to
			// drag one of the handles of the selected entity
			float currX = event.getX();
			float moveX = (currX - lastTouchX);
			// Skipped moves leave lastTouchX unchanged, so tiny deltas add up until one passes 0.01.
			if (Math.abs(moveX) < 0.01)
				break;

			if (touchMode == TouchAction.TOUCH
					|| touchMode == TouchAction.CLICK) {

				selectedEntity = null;
				// A finger moving left gives a negative moveX and advances the timeline; the
				// result is kept within 0 to maxTimeline, and the selection is dropped.
				startTimeline -= moveX;

				// Dragging the timeline to the left
				if (startTimeline < 0) {
					startTimeline = 0;
				}
				
				// Draging the timeline to the right
				else if (startTimeline > maxTimeline) {
					startTimeline = maxTimeline;
				} 
			} else if (touchMode == TouchAction.SLIDE && selectedEntity != null) {

				// If we're moving the handle of the current selection
				if (currX < thirdWidth && moveX < 0) {
					// Checking if the user is trying to drag the handle
					// before the start of the entire timeline
					// so that we can scroll it to the left
					if (startTimeline >= tickWidth) {
						// Closer to the left edge scrolls faster: with thirdWidth 120 and currX
						// 30, factor is 0.75 of a tick. moveX shifts by the same amount as
						// startTimeline, so the handle follows the scrolled timeline.
						float factor = (thirdWidth - currX) / thirdWidth;
						moveX -= tickWidth * factor;
						startTimeline -= factor * tickWidth;
					} else {
						// Near the start, scroll only back to 0 and move the handle by the same
						// amount.
						moveX -= startTimeline;
						startTimeline = 0;
					}
				}
				// User is trying to drag the handle after the
				// end of the timeline, so move the timeline
				// to the right
				else if (currX > metrics.widthPixels - thirdWidth && moveX > 0) {
					if (startTimeline + tickWidth > maxTimeline) {
						moveX += maxTimeline - startTimeline;
						startTimeline = maxTimeline;
					} else {
						// factor grows from 0 at the start of the right third to 1 at the screen
						// edge.
						float factor = (thirdWidth - metrics.widthPixels + currX)
								/ thirdWidth;
						moveX += tickWidth * factor;
						startTimeline += factor * tickWidth;
					}
				}

				int durationMsec = timelineToMsec(moveX);
				if (touchedHandle == HandleSide.LEFT) {
					selectedEntity.gVideoStartTime += durationMsec;
					// The left handle stays at least clipMinMsec before the end; the clamp to 0
					// comes last, so it wins when the end is below clipMinMsec.
					int currtime = selectedEntity.gVideoEndTime - clipMinMsec;
					if (selectedEntity.gVideoStartTime > currtime) {
						selectedEntity.gVideoStartTime = currtime;
					}
					if (selectedEntity.gVideoStartTime < 0) {
						selectedEntity.gVideoStartTime = 0;
					}

				} else {
					selectedEntity.gVideoEndTime += durationMsec;
					// The right handle stays at least clipMinMsec after the start; the cap at the
					// timeline's end comes last and wins.
					int currtime = selectedEntity.gVideoStartTime + clipMinMsec;
					if (selectedEntity.gVideoEndTime < currtime) {
						selectedEntity.gVideoEndTime = currtime;
					}
					
					int maxMsec = timelineToMsec(maxTimeline);
					if (selectedEntity.gVideoEndTime > maxMsec) {
						selectedEntity.gVideoEndTime = maxMsec;
					}
				}

				// Notify listeners that we're currently changing an
				// entity's end points
				if (timelineListener != null) {
					timelineListener.onHandleMoved(touchedHandle == HandleSide.LEFT ? 0
							: 1, selectedEntity);
				}
			}

			// Notify that we've moved the entire timeline
			if (timelineListener != null
					&& touchMode != TouchAction.SLIDE) {

				// Find the entity at the cursor and always notify listeners
				// that the timeline's current position changed

				centerEntity = findEntityAt(timelineToMsec(startTimeline));
				// Scroll and cursor-entity notifications go out only when the timeline itself
				// moves, not while a handle is dragged.
				timelineListener.onScrolled(getTimeline());
				timelineListener.onEntitySelected(centerEntity);
			}

			invalidate();
			lastTouchX = currX;
			break;
		default:
			break;
		}
		return true;
	}

	@Override
	public void onDraw(Canvas c) {
		super.onDraw(c);
		if (mediaDatabase == null) {
			return;
		}

		int[] indexes = getVisibleRange(startTimeline);

		// Draw the timeline "shadow" background on which draw the
		// actual entities.
		setPaint(5);
		float startX = centerX - startTimeline + indexes[0] * 50;
		float timelineEndX = centerX - startTimeline + maxTimeline;
		c.drawRect(startX, 0 + handleOffset, timelineEndX, bottomY, paint);

		// Select the correct color depending if we're drawing
		// the selected entity or another one.
		if (mediaDatabase != null && mediaDatabase.getTextList() != null) {
			List<TextEntity> entities = mediaDatabase.getTextList();

			TextEntity e;
			for (int j = 0; j < entities.size(); j++) {
				e = entities.get(j);
				// Positions truncate to whole pixels: with msecPerFrame 1000, 2500 ms sits 125 px
				// after the timeline origin.
				startX = centerX - startTimeline * 1.0f
						+ (int) ((e.gVideoStartTime) * 50 * 1.0f / msecPerFrame);
				float endX = startX + (int)((e.gVideoEndTime - e.gVideoStartTime) * 1.0f * 50.0f / msecPerFrame);

				// Stop at entities starting beyond the end of the timeline
				if (startX > timelineEndX) {
					// The loop stops at the first entity starting past the end; later entities in
					// the list are not drawn.
					break;
				}

				// Cap the end time to the last frame
				if (endX > timelineEndX) {
					// Drawing writes the capped end back into the entity: 60 px of room at
					// msecPerFrame 1000 sets gVideoEndTime 1200 ms after its start.
					e.gVideoEndTime = (int) ((timelineEndX - startX)
							* msecPerFrame / 50.0f)
							+ e.gVideoStartTime;
					endX = timelineEndX;
				}
				if (selectedEntity != null && e.equals(selectedEntity)) {
					setPaint(4);
				} else {
					setPaint(0);
				}
				c.drawRect(startX, 0 + handleOffset, endX, bottomY, paint);
			}
		}
		
		if (touchMode != TouchAction.SLIDE) {
			setPaint(2);
			c.drawBitmap(musicAxisIcon, null, handleRect, null);
		}

		// Draw the handles of the selected entity unless a drag selection
		// is in progress
		if (selectedEntity != null
				&& !dragSelect
				&& (touchMode == TouchAction.CLICK
						|| touchMode == TouchAction.SLIDE 
						|| touchMode == TouchAction.TOUCH)) {
			// Cap the end if it's higher than the timeline's max width

			float start = centerX - startTimeline + (int) ((selectedEntity.gVideoStartTime) * 50 * 1.0f / msecPerFrame);
			float end = start + (int)((selectedEntity.gVideoEndTime - selectedEntity.gVideoStartTime) * 1.0f * 50.0f / msecPerFrame);
			if (end > timelineEndX) {
				end = timelineEndX;
			}

			// Fix the borders if they're incorrect
			if (start > end) {
				start = end;
			}

			// The active handle is drawn last so that it lies on top
			if (this.touchedHandle == HandleSide.LEFT) {

				drawHandle(end, false, c, HandleSide.RIGHT);
				drawHandle(start, true, c, HandleSide.LEFT);

			} else if (this.touchedHandle == HandleSide.RIGHT) {

				drawHandle(start, false, c, HandleSide.LEFT);
				drawHandle(end, true, c, HandleSide.RIGHT);

			} else {
				// With no handle active and the start within the left sixth, the right handle is
				// drawn last and so lies on top.
				if (start <= viewWidth / 6) {
					drawHandle(start, false, c, HandleSide.LEFT);
					drawHandle(end, false, c, HandleSide.RIGHT);
				} else {

					drawHandle(end, false, c, HandleSide.RIGHT);
					drawHandle(start, false, c, HandleSide.LEFT);

				}
			}
		}
	}

	/*
	 * Clears the selected entity.
	 */
	public void clearSelectedEntity() {
		selectedEntity = null;
		invalidate();
	}

	public int countEntitiesAt(int msec) {
		int count = 0;

		if (mediaDatabase == null || mediaDatabase.getTextList() == null) {
			return 0;
		}

		for (TextEntity e : mediaDatabase.getTextList()) {
			// Counts entities whose span holds msec with the end excluded; findEntityAt also
			// matches msec equal to the end.
			if (msec < e.gVideoStartTime || msec >= e.gVideoEndTime) {
				continue;
			}
			count++;
		}

		return count;
	}

	public void setCurTextEntity(TextEntity e) {
		selectedEntity = e;
		touchMode = TouchAction.TOUCH;
		invalidate();
	}

	public TextEntity selectEntityAtCursor(boolean force) {
		int msec = timelineToMsec(startTimeline);
		TextEntity e = findEntityAt(msec);
		if (force) {
			selectedEntity = e;
			invalidate();
		}
		return e;
	}

	public TextEntity findEntityAt(int msec) {
		TextEntity selectedEntity = null;
		if (mediaDatabase == null || mediaDatabase.getTextList() == null) {
			return null;
		}

		// Among the entities covering msec, take the one with the highest
		// sort index
		for (TextEntity e : mediaDatabase.getTextList()) {
			// The end is inclusive here; among equal sort values the earliest in the list is kept.
			if ((msec < e.gVideoStartTime || msec > e.gVideoEndTime)
					|| (selectedEntity != null && e.sort <= selectedEntity.sort))
				continue;
			selectedEntity = e;
		}

		return selectedEntity;
	}
	
	public TextEntity findEntityById(int id) {
		if (mediaDatabase == null) {
			return null;
		}

		if (mediaDatabase.getTextList() != null) {
			for (TextEntity entity : mediaDatabase.getTextList()) {
				if (entity.TextId == id) {
					return entity;
				}
			}
		}
		return null;
	}
	
	public TextEntity findEntityAtTime(float time) {
		TextEntity selectedEntity = null;
		if (mediaDatabase == null || mediaDatabase.getTextList() == null) {
			return null;
		}

		for (TextEntity e : mediaDatabase.getTextList()) {
			// Compares startTime and endTime in seconds, with the end excluded.
			if (!(time >= e.startTime && time< e.endTime) || (selectedEntity != null && e.sort <= selectedEntity.sort))
				continue;
			selectedEntity = e;
		}
		return selectedEntity;
	}

	public boolean selectEntity(TextEntity e) {
		// Seconds become milliseconds by truncation, so 1.2345 s gives 1234 ms.
		e.gVideoStartTime = (int) (e.startTime * 1000);
		e.gVideoEndTime = (int) (e.endTime * 1000);
		selectedEntity = e;
		invalidate();

		return true;
	}

	public void seekTo(int msec, boolean notify) {
		// Inverse of the pixel mapping: with msecPerFrame 1000, 2500 ms gives startTimeline 125.
		startTimeline = (int) (msec * 1.0f / msecPerFrame * 50.0f);
		invalidate();

		if (notify && timelineListener != null) {
			TextEntity e = findEntityAt(msec);
			timelineListener.onScrolled(getTimeline());
			timelineListener.onEntitySelected(e);
		}
	}

	/*
	 * Sets the listener to be called when changes are made to the timeline
	 */
	public void setOnTimelineListener(OnTimelineListener listener) {
		this.timelineListener = listener;
	}

	/* Checks if the user clicked one of the handles of the selected entity */
	@Override
	protected HandleSide getTouchedHandle(float x) {

		HandleSide side = null;

		// Requires selectedEntity to be non-null.
		float start = centerX - startTimeline * 1.0f
				+ (int) ((selectedEntity.gVideoStartTime) * 50 * 1.0f / msecPerFrame);
		float end = start + (int)((selectedEntity.gVideoEndTime - selectedEntity.gVideoStartTime) * 1.0f * 50.0f / msecPerFrame);

		// If the touch is close to the left edge
		if (x <= viewWidth/6 ) {
			// Prefer the right handle
			if (x > end - halfHandleWidth && x < end + halfHandleWidth){
				side = HandleSide.RIGHT;
			}else if(x > start - halfHandleWidth && x < start + halfHandleWidth){
				side = HandleSide.LEFT;
			}
		} else {
			// Prefer the left handle
			if (x > start - halfHandleWidth && x < start + halfHandleWidth) {
				side = HandleSide.LEFT;
			} else if (x > end - halfHandleWidth && x < end + halfHandleWidth) {
				side = HandleSide.RIGHT;
			}
		}
		return side;
	}

	/**
	 * Timeline view listener which reports touches, scrolling and handle
	 * changes of the timeline
	 */
	public interface OnTimelineListener {
		public abstract void onTimelineTouched(TextTimelineView timeline);

		/**
		 * rightBar is true when a tap landed on an entity; the second value is in seconds.
		 */
		public abstract void onTimeChanged(boolean rightBar, float msec);

		public abstract void onScrolled(int msec);

		public abstract void onEntitySelected(TextEntity e);

		public abstract void onHandleMoved(int left, TextEntity e);

		public abstract void onHandleReleased(int left, TextEntity e);
	}

}
