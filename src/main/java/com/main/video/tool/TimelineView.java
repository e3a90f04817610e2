/*
 * Draws sound clips as bars on a horizontally scrolling timeline and lets the user scroll it, tap
 * to select a clip, and drag a selected clip's left or right handle to trim its start or end time.
 * onTouchEvent chooses a state on ACTION_DOWN (SLIDE when a handle of curSoundEntity is hit,
 * otherwise TOUCH). ACTION_MOVE then either scrolls startTimeline or passes the drag to
 * adjustSoundBounds, and ACTION_UP turns a short tap into a selection and a seek. Times map to
 * timeline pixels as msec * 50 / msecPerFrame, with centerX marking the cursor. The sound list in
 * mediaDatabase is read and changed in place, and OnTimelineListener hears about scrolls,
 * selection and trimming.
 */
package com.main.video.tool;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;

import java.util.ArrayList;
import java.util.Iterator;

import com.main.video.model.ClipInfo;
import org.dradelor.videoeditor.database.SoundEntity;

public class TimelineView extends TimelineView2{

    /**
     * The selected clip; null means nothing is selected. Scrolling in TOUCH or CLICK state clears
     * it, and a tap or setCurSoundEntity sets it.
     */
    private   SoundEntity curSoundEntity;
    private OnTimelineListener timelineListener;
    /**
     * TOUCH scrolls the timeline, SLIDE trims curSoundEntity through a handle, and CLICK is set
     * after a tap; the value persists between gestures.
     */
    private TouchAction touchState = TouchAction.TOUCH;
    private final String TAG="TimelineView";

    @Override
    protected HandleSide getTouchedHandle(float x) {
        // Left handle x is the clip start in timeline pixels, shifted by the scroll and the
        // cursor. Example: start 2000 ms with msecPerFrame 100 gives 1000 px; with startTimeline
        // 800 and centerX 540, pos_l is 740. The caller checks curSoundEntity for null first.
        float pos_l = -startTimeline + centerX + (int) (curSoundEntity.gVideoStartTime * 50 * 1.0f / msecPerFrame);
        float pos_r = pos_l + (int) ((curSoundEntity.gVideoEndTime - curSoundEntity.gVideoStartTime) * 1.0f * 50 / msecPerFrame);
        HandleSide handleSide = null;
        // On a short clip both handle zones can contain x, so the test order decides the winner.
        // In the leftmost sixth of the view the right handle wins, and elsewhere the left one
        // does, mirroring the draw order in onDraw.
        if (x <= viewWidth / 6) {//靠左时优先右侧
            if (x > pos_r - handleWidth && x < pos_r + handleWidth) {
                handleSide = HandleSide.RIGHT;
            } else if (x > pos_l - handleWidth && x < pos_l + handleWidth) {
                handleSide = HandleSide.LEFT;
            }
        } else {//优先左侧
            if (x > pos_l - handleWidth && x < pos_l + handleWidth) {
                handleSide = HandleSide.LEFT;
            } else if (x > pos_r - handleWidth && x < handleWidth + pos_r) {
                handleSide = HandleSide.RIGHT;
            }
        }
        return handleSide;
    }


    public TimelineView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public TimelineView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TimelineView(Context context) {
        super(context);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float distance;
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                if (timelineListener != null)
                    timelineListener.onTouchDown(this);
                // Stops a scrolling parent from taking the horizontal drag; both release paths on
                // ACTION_UP or ACTION_CANCEL undo this.
                getParent().requestDisallowInterceptTouchEvent(true);//不允许父控件截取Touch Event
                // touchDownX is kept to detect a tap on release, while lastTouchX gives the
                // per-move delta.
                touchDownX = lastTouchX = event.getX();
                if (curSoundEntity != null) {
                    touchedHandle = getTouchedHandle(event.getX());
                    if (touchedHandle != null) {
                        touchState = TouchAction.SLIDE;
                    } else {
                        touchState = TouchAction.TOUCH;
                    }
                }
                break;
            case MotionEvent.ACTION_MOVE:
                float curX = event.getX();
                distance = curX - lastTouchX;
                Log.i(TAG, "timeline===curx=" + curX + "===disx==="+distance+"===lastx===" + lastTouchX + "===");

                // Near-zero moves are dropped, so lastTouchX is not updated for them.
                if (Math.abs(distance) < 0.01)
                    break;
                // Scrolling drops the selection and moves startTimeline against the finger,
                // clamped to [0, maxTimeline]; a finger moving 30 px right shows content 30 px
                // earlier.
                if (touchState == TouchAction.TOUCH || touchState == TouchAction.CLICK) {
                    curSoundEntity = null;
                    startTimeline -= distance;
                    if (startTimeline < 0) {
                        startTimeline = 0;
                    } else if (startTimeline > maxTimeline) {
                        startTimeline = maxTimeline;
                    }
                } else if (touchState == TouchAction.SLIDE && curSoundEntity != null) {
                    // 拖到屏幕边缘时自动滚动时间轴
                    if (curX < thirdWidth && distance < 0) {
                        // While trimming leftward within thirdWidth of the left edge, the timeline
                        // auto-scrolls by factor * tickWidth. The same amount is added to the drag
                        // so the handle follows the content. Example: thirdWidth 200 and curX 50
                        // give factor 0.75; with tickWidth 40 that scrolls 30 px and distance
                        // gains -30.
                        if (startTimeline >= tickWidth) {
                            float factor = (thirdWidth - curX) / thirdWidth;
                            startTimeline -= factor * tickWidth;
                            distance -= factor * tickWidth;
                        } else {
                            // Less than one tick of scroll is left, so the rest is taken and the
                            // timeline pins at 0.
                            distance -= startTimeline;
                            startTimeline = 0;
                        }
                    } else if (curX > metrics.widthPixels - thirdWidth && distance > 0) {
                        // At the right edge, if one more tick would pass maxTimeline, the timeline
                        // jumps to the end and the drag absorbs the remainder.
                        if (startTimeline + tickWidth > maxTimeline) {
                            distance += maxTimeline - startTimeline;
                            startTimeline = maxTimeline;
                        } else {
                            // The factor grows from 0 at the edge zone's start to tickWidth at the
                            // screen edge. Example: widthPixels 1080, thirdWidth 200 and curX 1030
                            // give 0.75 * tickWidth.
                            float factor = ((thirdWidth - metrics.widthPixels + curX) / thirdWidth)*tickWidth;
                            startTimeline += factor;
                            distance += factor;
                        }
                    }
                    // The pixel delta, including any auto-scroll, becomes a time change on the
                    // touched edge of curSoundEntity.
                    adjustSoundBounds(distance);
                    // The listener gets 0 for the left handle and 1 for the right.
                    if (timelineListener != null)
                        timelineListener.onSoundTrimming(touchedHandle == HandleSide.LEFT ? 0 : 1, curSoundEntity);
                }
                lastTouchX = curX;
                invalidate();
                // Scroll and clip-under-cursor updates are sent only when not trimming. The entity
                // passed may be null.
                if (timelineListener != null && touchState != TouchAction.SLIDE) {
                    SoundEntity entity = findSoundAt(timelineToMsec(startTimeline));
                    timelineListener.onTimelineScrolled(getTimeline());
                    timelineListener.onSoundChanged(entity);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // When a trim ends, the listener is told and the state resets. It returns early so
                // the tap and selection logic below does not run.
                if (touchState == TouchAction.SLIDE && curSoundEntity != null) {
                    if (timelineListener != null)
                        timelineListener.onSoundTrimmed(touchedHandle == HandleSide.LEFT ? 0 : 1, curSoundEntity);
                    touchedHandle = null;
                    touchState = TouchAction.TOUCH;
                    invalidate();
                    getParent().requestDisallowInterceptTouchEvent(false);//抬起后，允许父控件截取Touch Event

                    return true;
                }
                lastTouchX = 0;
                distance = event.getX() - touchDownX;
                touchedHandle = null;
                boolean outDuration = false;
                int curMsec;
                touchState = TouchAction.TOUCH;
                // A release within 10 px of the down point counts as a tap; any longer drag just
                // reselects the clip under the cursor.
                if (Math.abs(distance) < 10) {
                    touchState = TouchAction.CLICK;
                    // Converts the tapped x to a time: startTimeline sits at centerX, so the tap's
                    // timeline pixel is startTimeline + x - centerX.
                    curMsec = timelineToMsec(startTimeline + event.getX() - centerX);
                    SoundEntity entity = findSoundAt(curMsec);
                    if (entity != null) {
                        curSoundEntity = entity;
                        outDuration = true;
                        // A tap in the later half of a clip seeks to its end, otherwise to its
                        // start. Example: clip 2000–6000 has midpoint 4000, so a tap at 4500 seeks
                        // to 6000. seekToMsec with true also notifies the listener.
                        if (curMsec > curSoundEntity.gVideoStartTime + (curSoundEntity.gVideoEndTime - curSoundEntity.gVideoStartTime) / 2)
                            seekToMsec(curSoundEntity.gVideoEndTime, true);
                        else
                            seekToMsec(curSoundEntity.gVideoStartTime, true);
                    } else {
                        // A tap on empty track selects whatever clip lies under the cursor,
                        // possibly none; outDuration stays false.
                        curMsec = timelineToMsec(startTimeline);
                        curSoundEntity = findSoundAt(curMsec);
                    }
                } else {
                    curMsec = timelineToMsec(startTimeline);
                    curSoundEntity = findSoundAt(curMsec);
                }
                if (timelineListener != null)
                    timelineListener.onSelectionChanged(outDuration, curMsec / 1000.0f);

                invalidate();
                getParent().requestDisallowInterceptTouchEvent(false);//抬起后，允许父控件截取Touch Event
                break;
        }
        return true;
    }


    /**
     * Converts the drag from pixels to milliseconds and moves one edge of curSoundEntity, which
     * must be non-null. With one clip, the start is held to [0, end - clipMinMsec] and the end to
     * [start + clipMinMsec, the timeline end]. With more clips, the neighbours by list index bound
     * the edge, and the minimum length is applied after the neighbour clamp, so it wins. Example:
     * start 1000, end 3000, clipMinMsec 500 and a +2500 drag push the start to 3500, which clamps
     * to 2500.
     */
    private void adjustSoundBounds(float distance) {
        int dur = timelineToMsec(distance < 0 ? (int) distance : (int) distance);
        if (mediaDatabase.getSoundList().size() == 1) {
            if (touchedHandle == HandleSide.LEFT) {
                curSoundEntity.gVideoStartTime += dur;
                int max = (curSoundEntity.gVideoEndTime - clipMinMsec);
                if (curSoundEntity.gVideoStartTime > max)
                    curSoundEntity.gVideoStartTime = max;
                int min = 0;
                if (curSoundEntity.gVideoStartTime < min)
                    curSoundEntity.gVideoStartTime = min;
            } else {
                curSoundEntity.gVideoEndTime += dur;
                int min = (curSoundEntity.gVideoStartTime + clipMinMsec);
                if (curSoundEntity.gVideoEndTime < min)
                    curSoundEntity.gVideoEndTime = min;
                int max = timelineToMsec(maxTimeline);
                if (curSoundEntity.gVideoEndTime > max)
                    curSoundEntity.gVideoEndTime = max;
            }
        } else if (mediaDatabase.getSoundList().size() > 1) {
            // Neighbours are taken by list position, so this bounding assumes the list is in time
            // order.
            int index = mediaDatabase.getSoundList().indexOf(curSoundEntity);
            if (touchedHandle == HandleSide.LEFT) {
                curSoundEntity.gVideoStartTime += dur;
                if (index == 0) {
                    int min = 0;
                    if (curSoundEntity.gVideoStartTime < min)
                        curSoundEntity.gVideoStartTime = min;
                } else {
                    SoundEntity entity = mediaDatabase.getSoundList().get(index - 1);
                    if (curSoundEntity.gVideoStartTime < entity.gVideoEndTime)
                        curSoundEntity.gVideoStartTime = entity.gVideoEndTime;
                }

                int max = (curSoundEntity.gVideoEndTime - clipMinMsec);
                if (curSoundEntity.gVideoStartTime > max)
                    curSoundEntity.gVideoStartTime = max;
            } else {
                curSoundEntity.gVideoEndTime += dur;
                if (index == mediaDatabase.getSoundList().size() - 1) {
                    int max = timelineToMsec(maxTimeline);
                    if (curSoundEntity.gVideoEndTime > max)
                        curSoundEntity.gVideoEndTime = max;
                } else {
                    SoundEntity entity = mediaDatabase.getSoundList().get(index + 1);
                    if (curSoundEntity.gVideoEndTime > entity.gVideoStartTime)
                        curSoundEntity.gVideoEndTime = entity.gVideoStartTime;
                }

                int min = (curSoundEntity.gVideoStartTime + clipMinMsec);
                if (curSoundEntity.gVideoEndTime < min)
                    curSoundEntity.gVideoEndTime = min;
            }
        }
        // A final pass for any list size restores start before end, keeps the start at or above 0,
        // and caps the end at durationMsec.
        if (touchedHandle == HandleSide.LEFT) {
            if (curSoundEntity.gVideoStartTime > curSoundEntity.gVideoEndTime)
                curSoundEntity.gVideoStartTime = curSoundEntity.gVideoEndTime
                        - clipMinMsec;
            int min = 0;
            if (curSoundEntity.gVideoStartTime < min)
                curSoundEntity.gVideoStartTime = min;
        } else {
            if (curSoundEntity.gVideoEndTime < curSoundEntity.gVideoStartTime)
                curSoundEntity.gVideoEndTime = curSoundEntity.gVideoStartTime
                        + clipMinMsec;
            if (curSoundEntity.gVideoEndTime > durationMsec)
                curSoundEntity.gVideoEndTime = durationMsec;
        }
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if(mediaDatabase != null){
            // The track runs from the first visible unit to maxTimeline, and clips are drawn over
            // it.
            int[] visibleRange = getVisibleRange(startTimeline);
            setPaint(5);//时间轴
            float p1 = -startTimeline + centerX + visibleRange[0] * 50;
            float p2 = -startTimeline + centerX + maxTimeline;
            canvas.drawRect(p1, 0 + handleOffset, p2, bottomY, paint);
            if (mediaDatabase != null && mediaDatabase.getSoundList()!=null){
                ArrayList<SoundEntity> audioList = mediaDatabase.getSoundList();
                for (int i = 0; i < audioList.size(); i++) {
                    SoundEntity en = audioList.get(i);
                    float pos_l = -startTimeline + centerX + (int) (en.gVideoStartTime * 50 * 1.0f / msecPerFrame);
                    float pos_r = pos_l + (int) ((en.gVideoEndTime - en.gVideoStartTime) * 1.0f * 50 / msecPerFrame);
                    // Drawing stops at the first clip starting past the track end, so any later
                    // entries in the list are skipped.
                    if (pos_l > p2) {
                        break;
                    }
                    if (pos_r > p2) {
                        // A clip overrunning the track has its gVideoEndTime rewritten to the
                        // track end, so drawing changes the model.
                        en.gVideoEndTime = (int) ((p2 - pos_l) * msecPerFrame / 50.0f) + en.gVideoStartTime;
                        pos_r = p2;
                    }
                    if (curSoundEntity != null && en.equals(curSoundEntity)) {
                        setPaint(4);
                    }else{
                        setPaint(0);//音频条
                    }
                    canvas.drawRect(pos_l, 0 + handleOffset, pos_r, bottomY, paint);

                }
            }
            // The cursor icon is hidden while a handle is being dragged.
            if (touchState != TouchAction.SLIDE) {
                setPaint(2);
                canvas.drawBitmap(musicAxisIcon, null, handleRect, null);
            }
            
            if (curSoundEntity != null && (touchState == TouchAction.CLICK || touchState == TouchAction.SLIDE || touchState == TouchAction.TOUCH)) {
                float pos_l = -startTimeline + centerX + (int) (curSoundEntity.gVideoStartTime * 50 * 1.0f / msecPerFrame);
                float pos_r = pos_l + (int) ((curSoundEntity.gVideoEndTime - curSoundEntity.gVideoStartTime) * 1.0f * 50 / msecPerFrame);
                if (pos_r > p2)
                    pos_r = p2;
                if (pos_l > pos_r)
                    pos_l = pos_r;
                // The handle being dragged is drawn last so it sits on top, with the highlight
                // flag set.
                if (touchedHandle == HandleSide.LEFT) {
                    drawHandle(pos_r, false, canvas, HandleSide.RIGHT);
                    drawHandle(pos_l, true, canvas, HandleSide.LEFT);
                } else if (touchedHandle == HandleSide.RIGHT) {
                    drawHandle(pos_l, false, canvas, HandleSide.LEFT);
                    drawHandle(pos_r, true, canvas, HandleSide.RIGHT);
                } else {
                    // With no handle dragged, the draw order puts the right handle on top near the
                    // left edge. This matches the hit-test priority in getTouchedHandle.
                    if (pos_l <= viewWidth / 6) {
                        drawHandle(pos_l, false, canvas, HandleSide.LEFT);
                        drawHandle(pos_r, false, canvas, HandleSide.RIGHT);
                    } else {
                        drawHandle(pos_r, false, canvas, HandleSide.RIGHT);
                        drawHandle(pos_l, false, canvas, HandleSide.LEFT);
                    }
                }
            }
        }
    }
    public void clearSelection() {
        curSoundEntity = null;
        invalidate();
    }

    /**
     * Returns the first clip in list order whose inclusive [start, end] holds curMsec. On a shared
     * boundary the earlier entry wins, and null is returned when there is no database, no list or
     * no match.
     */
    public SoundEntity findSoundAt(int curMsec) {

        SoundEntity res = null;

        if (mediaDatabase == null) {
            res = null;
        } else if (mediaDatabase.getSoundList() != null) {
            Iterator<SoundEntity> it = mediaDatabase.getSoundList().iterator();
            while (it.hasNext()) {
                SoundEntity entity = it.next();
                if (curMsec >= entity.gVideoStartTime
                        && curMsec <= entity.gVideoEndTime) {
                    res = entity;
                    break;
                }
            }
        }
        return res;
    }

    /**
     * Clears the selection and resets to TOUCH even if another clip was selected.
     */
    public void removeSoundEntity(SoundEntity soundEntity) {
        if (mediaDatabase != null && mediaDatabase.getSoundList() != null) {
            mediaDatabase.getSoundList().remove(soundEntity);
            curSoundEntity = null;
            touchState = TouchAction.TOUCH;
            invalidate();
        }
    }
    
    /**
     * The timeline reset to 0 and the scroll notice happen only when a listener is set.
     */
    public void clearSoundList() {
        if (mediaDatabase != null && mediaDatabase.getSoundList() != null) {
            mediaDatabase.getSoundList().clear();
            curSoundEntity = null;
            touchState = TouchAction.TOUCH;
            invalidate();
            if (timelineListener != null) {
                setTimelineByMsec(0);
                timelineListener.onTimelineScrolled(getTimeline());
            }
        }
    }

    /**
     * Looks up the clip under the cursor and selects it only when selectSoEn is true; it is
     * returned either way.
     */
    public SoundEntity selectSoundAtCursor(boolean selectSoEn) {
    	SoundEntity entity = findSoundAt(timelineToMsec(startTimeline));
        if (selectSoEn) {
            curSoundEntity = entity;
            invalidate();
        }

    	return entity;
    }

    /**
     * Starts the new clip at the cursor, adds it, then looks it up in the list to find its
     * neighbour. It is removed and false is returned when fewer than clipMinMsec remain before the
     * timeline end or the next clip. Otherwise its end is the start plus its source length
     * (end_time - start_time), capped at that limit. Example: cursor 5000, source 0–8000 and a
     * next clip at 9000 give end 13000, capped to 9000.
     */
    public boolean addSoundEntity(SoundEntity newSoundEntity, ClipInfo userClip) {
        if (this.mediaDatabase == null)
            return false;
        /**从当前时间开始**/
        newSoundEntity.gVideoStartTime = (int) (getMsecForTimeline());
        /**添加到集合中**/
        this.mediaDatabase.addSoundEntity(newSoundEntity);

        /**seekto 相应的位置**/
        seekToMsec(newSoundEntity.gVideoStartTime, false);

        int index = mediaDatabase.getSoundList().indexOf(newSoundEntity);
        int videoEndTime = timelineToMsec(maxTimeline);

        if (mediaDatabase.getSoundList().size() == 1 || index == mediaDatabase.getSoundList().size() - 1) {
        	/**只有一个音频的情况，或者新添加的音频在最后**/
            if (videoEndTime - getMsecForTimeline() < clipMinMsec) {//可体现的音频时间没有设定最小值大
                mediaDatabase.getSoundList().remove(newSoundEntity);
                return false;
            } else {
            	newSoundEntity.gVideoEndTime = newSoundEntity.gVideoStartTime + newSoundEntity.end_time - newSoundEntity.start_time;
            	if (newSoundEntity.gVideoEndTime > videoEndTime) {
            		newSoundEntity.gVideoEndTime = videoEndTime;
            	}
            }
        } else if (mediaDatabase.getSoundList().size() > 1) {
            // Not last in the list, so the following entry bounds the new clip's end.
            SoundEntity nextNe = mediaDatabase.getSoundList().get(index + 1);
            if (nextNe.gVideoStartTime - getMsecForTimeline() < clipMinMsec) {
                mediaDatabase.getSoundList().remove(newSoundEntity);
                return false;
            } else {
            	newSoundEntity.gVideoEndTime = newSoundEntity.gVideoStartTime + newSoundEntity.end_time - newSoundEntity.start_time;
            	if (newSoundEntity.gVideoEndTime > nextNe.gVideoStartTime) {
            		newSoundEntity.gVideoEndTime = nextNe.gVideoStartTime;
            	}
            }
        }
        LogUtil.debug("TimelineView", "addSoundEntity="+newSoundEntity.gVideoStartTime+"---"+newSoundEntity.gVideoEndTime+"---"+newSoundEntity.start_time+"---"+newSoundEntity.end_time);
        invalidate();//刷新界面
        return true;
    }

    public void seekToMsec(int msec, boolean setSoundListSelection) {
        // Example: 3000 ms with msecPerFrame 100 gives startTimeline 1500.
        startTimeline = (int) (msec * 1.0f / msecPerFrame * 50);
        invalidate();
        if (setSoundListSelection && timelineListener != null) {
            SoundEntity entity = findSoundAt(msec);
            timelineListener.onTimelineScrolled(getTimeline());
            timelineListener.onSoundChanged(entity);
        }
    }
    
    public void setOnTimelineListener(OnTimelineListener timelineListener) {
        this.timelineListener = timelineListener;
    }

    /**
     * Callbacks from the view. sindex is 0 for the left handle and 1 for the right, and curSound
     * is in seconds.
     */
    public interface OnTimelineListener {
        void onSelectionChanged(boolean outDuration, float curSound);

        void onTimelineScrolled(int newTimeline);

        void onSoundChanged(SoundEntity sentity);
        
        void onSoundTrimmed(int sindex,SoundEntity sentity);
        
        void onSoundTrimming(int sindex,SoundEntity sentity);
        
        void onTouchDown(TimelineView tv);
    }
    
    @Override
    public void setTimelineByMsec(int msec) {
    	LogUtil.debug("Music", "TimelineView setTimelineByMsec msec:"+msec+" startTimeline:"+startTimeline);
        startTimeline = msecToTimeline(msec);
        LogUtil.debug("Music", "TimelineView setTimelineByMsec startTimeline:"+startTimeline);
    }

    public void setCurSoundEntity(SoundEntity soundEntity) {
        // Selecting from outside also resets the touch state, so the handles draw in their idle
        // order.
        curSoundEntity = soundEntity;
        touchState = TouchAction.TOUCH;
        invalidate();
    }

    public SoundEntity getCurSoundEntity() {
        return curSoundEntity;
    }
}
