/*
 * Shows the project's drawn stickers as coloured blocks on a scrollable timeline. The user can
 * scroll it, tap to select a sticker, and drag the selected sticker's left or right handle to
 * change its start or end time. A time in msec maps to an x position as msec / msecPerFrame * 50 -
 * startTimeline + centerX, so the playhead at the view centre always reads
 * timelineToMsec(startTimeline). onTouchEvent keeps curSticker, touchMode and touchedHandle in
 * step across down, move and up events, and onDraw reads the same three fields to choose
 * highlights and handle order. Edits go straight into the sticker objects and are reported through
 * TimelineListener.
 */
package com.main.video.tool;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;

import java.util.List;

import org.dradelor.videoeditor.database.FxStickerEntity;

public class DrawStickerTimelineView extends TimelineView2 {
    private final String tag = "StickerTimelineView";
    /**
     * The selected sticker whose handles are drawn and dragged; when set by a tap it is the list
     * element itself, so handle drags edit the project's sticker in place.
     */
    private FxStickerEntity curSticker = null;

    public interface TimelineListener {
        void onTimeChanged(int time);

        void onStickerChanged(int operate, FxStickerEntity sticker);

        void onTimelineAttached(DrawStickerTimelineView timeLine);

        void onStickerSelected(FxStickerEntity stickerInside);

        void onSelectionChanged(boolean b, float length);

        void onStickerDragEnd(int opSticker, FxStickerEntity sticker);
    }

    private TimelineListener timelineListener;
    /**
     * Operation codes passed to the listener: a left-handle edit reports OP_STICKER, a
     * right-handle edit reports OP_STICKER_RECOVER.
     */
    private static final int OP_STICKER = 0;
    private static final int OP_STICKER_RECOVER = 1;

    public DrawStickerTimelineView(Context context) {
        super(context);
    }

    public DrawStickerTimelineView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DrawStickerTimelineView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Carried across events: set on ACTION_DOWN, read by ACTION_MOVE to choose between scrolling
     * and resizing, and read by onDraw to hide the bottom icon while sliding.
     */
    private TouchAction touchMode = TouchAction.TOUCH;
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:

                if (timelineListener != null) {
                    timelineListener.onTimelineAttached(this);
                }

                // Keeps the parent from taking over horizontal drags until ACTION_UP or
                // ACTION_CANCEL releases it.
                getParent().requestDisallowInterceptTouchEvent(true);
                lastTouchX = event.getX();
                this.touchDownX = lastTouchX;
                // Handles are only hit-tested when a sticker is selected; with no selection
                // touchMode keeps whatever value the last gesture left.
                if (curSticker != null) {
                    touchedHandle = getTouchedHandle(event.getX());
                    if (touchedHandle != null) {
                        touchMode = TouchAction.SLIDE;
                    } else {
                        touchMode = TouchAction.TOUCH;
                    }
                }
                break;

            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // A finished handle drag reports onStickerDragEnd only, leaving the selection as
                // it is; without a listener it falls through to the tap/scroll branch instead.
                if (touchMode == TouchAction.SLIDE && curSticker != null && timelineListener != null) {
                    timelineListener.onStickerDragEnd(touchedHandle == HandleSide.LEFT ? OP_STICKER : OP_STICKER_RECOVER, curSticker);
                    touchedHandle = null;
                    touchMode = TouchAction.TOUCH;
                } else {
                    lastTouchX = 0f;//scroll timeline
                    // A movement under 10 px between down and up counts as a tap rather than a
                    // scroll.
                    float dragX = event.getX() - touchDownX;//判断是否有移动位置
                    touchedHandle = null;
                    touchMode = TouchAction.TOUCH;
                    int time = 0;//播放到的时间点
                    boolean isTapOnSticker = false;
                    if (Math.abs(dragX) < 10) {
                        touchMode = TouchAction.CLICK;
                        // Converts the tapped x into a timeline position: the centre of the view
                        // is startTimeline, so a tap 100 px right of centre is startTimeline +
                        // 100.
                        float curX = startTimeline + event.getX() - centerX;
                        time = timelineToMsec(curX);
                        if (mediaDatabase != null) {
                            FxStickerEntity sticker = findStickerAtTimeInclusive(time);
                            if (sticker != null) {
                                curSticker = sticker;
                                // Seeks to the nearer edge of the tapped sticker, for example a
                                // sticker at 2000 to 4000 ms tapped at 3500 ms lies past the 3000
                                // ms midpoint, so the playhead jumps to 4000.
                                if (time > curSticker.gVideoStartTime + (curSticker.gVideoEndTime -curSticker.gVideoStartTime) /2) {
                                    seekToTime(curSticker.gVideoEndTime, true);
                                } else {
                                    seekToTime(curSticker.gVideoStartTime, true);
                                }

                                isTapOnSticker = true;
                            } else {
                                // A tap on empty space keeps the playhead and selects whatever
                                // sticker lies under it, or null.
                                time = timelineToMsec(startTimeline);
                                curSticker = findStickerAtTimeInclusive(time);
                            }
                        }
                    } else {
                        time = timelineToMsec(startTimeline);
                        curSticker = findStickerAtTimeInclusive(time);
                    }

                    if (timelineListener != null) {
                        // Time is reported in seconds; after a scroll it is the playhead time,
                        // after a tap on a sticker it is the tapped time, not the seek target.
                        timelineListener.onSelectionChanged(isTapOnSticker, time/1000.f);
                    }
                }

                invalidate();

                getParent().requestDisallowInterceptTouchEvent(false);
                break;
            case MotionEvent.ACTION_MOVE:
                if (mediaDatabase == null) break;

                float x = event.getX();
                float deltaX = x - lastTouchX;//横向滑动位移
                // Ignores moves of under 0.01 px so repeated events at the same x cause no redraw
                // or callbacks.
                if (Math.abs(deltaX) < 0.01) break;
                if (touchMode == TouchAction.TOUCH || touchMode == TouchAction.CLICK) {
                    curSticker = null;
                    // Scrolling moves the timeline opposite to the finger and drops the selection;
                    // startTimeline is clamped to 0 to maxTimeline.
                    startTimeline -= deltaX;//实时变化后的时间线
                    if (startTimeline < 0.0f)
                        startTimeline = 0.0f;
                    else if (startTimeline > maxTimeline)
                        startTimeline = maxTimeline;
                } else if (touchMode == TouchAction.SLIDE) {
                    if (curSticker != null) {
                        // Edge auto-scroll: while the handle is dragged left inside the left
                        // third, the timeline shifts by a share of tickWidth that grows towards
                        // the edge, e.g. thirdWidth 300 and x 150 gives half a tickWidth. The same
                        // amount is added to deltaX so the handle keeps pace with the scroll.
                        if (x < thirdWidth && deltaX < 0) {//向左
                            if (startTimeline >= tickWidth) {
                                float matchTickWidthScale = (thirdWidth - x) / thirdWidth;
                                deltaX -= tickWidth * matchTickWidthScale;
                                //左滑块 越往左 偏移时间线越大 否则偏移时间线越小
                                startTimeline -= tickWidth * matchTickWidthScale;
                            } else {
                                // Near the start there is less than one tick to scroll, so the
                                // timeline is pinned at 0 and the handle moves only by the
                                // distance actually scrolled.
                                deltaX -= startTimeline;
                                startTimeline = 0;
                            }
                        } else if (x > metrics.widthPixels - thirdWidth && deltaX > 0) {//向右
                            //如果时间线大于最后
                            if (startTimeline + tickWidth > maxTimeline) {
                                // Near the end the timeline is pinned at maxTimeline instead of
                                // overshooting, and the handle moves by the remaining distance.
                                deltaX += maxTimeline - startTimeline;
                                startTimeline = maxTimeline;
                            } else {

                                float matchTickWidthScale = (thirdWidth - metrics.widthPixels + x) / thirdWidth;
                                deltaX += tickWidth * matchTickWidthScale;//进来是向右边拉伸递增宽度
                                //右滑块 越往右 偏移时间线越大
                                startTimeline += tickWidth * matchTickWidthScale;
                            }
                        }
                        // The pixel movement, including any auto-scroll, becomes a msec delta
                        // applied to one edge of the sticker.
                        int time = timelineToMsec(deltaX);//手指移动的时间 划动的位置时间


                        if (touchedHandle == HandleSide.LEFT) {
                            curSticker.gVideoStartTime += time;
                            // The start stays at least clipMinMsec before the end and not below 0,
                            // e.g. end 5000 and clipMinMsec 1000 cap the start at 4000.
                            if (curSticker.gVideoStartTime > curSticker.gVideoEndTime - clipMinMsec) {
                                curSticker.gVideoStartTime = curSticker.gVideoEndTime - clipMinMsec;
                            }
                            if (curSticker.gVideoStartTime < 0) curSticker.gVideoStartTime = 0;
                        } else {
                            curSticker.gVideoEndTime += time;
                            if (curSticker.gVideoEndTime < curSticker.gVideoStartTime + clipMinMsec) {
                                curSticker.gVideoEndTime = curSticker.gVideoStartTime + clipMinMsec;
                            }
                            // The end stays at least clipMinMsec after the start and not past the
                            // time of maxTimeline.
                            int totalTime = timelineToMsec(maxTimeline);
                            if (curSticker.gVideoEndTime > totalTime) {
                                curSticker.gVideoEndTime = totalTime;
                            }
                        }
                        //报告动态贴图变化
                        if (timelineListener != null) {
                            timelineListener.onStickerChanged(touchedHandle == HandleSide.LEFT ? OP_STICKER : OP_STICKER_RECOVER, curSticker);
                        }

                    }
                }
                invalidate();

                lastTouchX = x;

                if (timelineListener != null) {
                    // Only scrolling moves the playhead, so time and sticker-under-playhead
                    // callbacks are skipped while a handle is dragged.
                    if (touchMode != TouchAction.SLIDE) {
                        FxStickerEntity stickerInside= findStickerAtTimeInclusive(timelineToMsec(startTimeline));
                        timelineListener.onTimeChanged(getTimeline());
                        timelineListener.onStickerSelected(stickerInside);
                    }
                }
                break;

            default:
                break;
        }

        return true;//把第一次点击事件消费了
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (mediaDatabase == null) return;
        //绘制矩形

        //find first display block
        int startIdx[] = getVisibleRange(startTimeline);

        setPaint(0x5);
        // The background band runs from the first visible block to the end of the timeline, 50 px
        // per block index.
        float leftPos = -startTimeline + centerX + startIdx[0] * 50;

        float rightPos = -startTimeline + centerX + maxTimeline;
        canvas.drawRect(leftPos, 0 + handleOffset, rightPos,  bottomY, paint);


        if (mediaDatabase != null && stickerList() != null) {
            List<FxStickerEntity> list = stickerList();

            for (int i = 0; i < list.size(); i++) {
                FxStickerEntity sticker = list.get(i);

                float blockStartPosition = -startTimeline * 1 + centerX;
                // Each block's left edge is its start time in pixels, e.g. with msecPerFrame 100 a
                // sticker starting at 2000 ms is 1000 px along the timeline.
                blockStartPosition += (int) (sticker.gVideoStartTime * 50 * 1.f / msecPerFrame);
                float blockEndPosition = blockStartPosition + (int) (1 * (sticker.gVideoEndTime - sticker.gVideoStartTime) * 50.f / msecPerFrame);
                // Drawing stops at the first sticker that starts past the timeline end, so
                // stickers after it in the list are not drawn.
                if (blockStartPosition > rightPos) break;
                //越过边界重置结束时间
                if (blockEndPosition > rightPos) {
                    // Drawing also trims data: a block running past the timeline end has its
                    // gVideoEndTime cut back to the end of the timeline.
                    sticker.gVideoEndTime = (int) ((rightPos - blockStartPosition) * msecPerFrame / 50.f) + sticker.gVideoStartTime;
                    blockEndPosition = rightPos;
                }
                // Paint style 0x4 highlights the selected sticker, style 0 is used for all others.
                if (curSticker != null && (sticker.equals(curSticker))) {
                    setPaint(0x4);
                } else {
                    setPaint(0);
                }
                canvas.drawRect(blockStartPosition, 0 + handleOffset, blockEndPosition, bottomY, paint);
            }
        }


        //draw bottom image
        if (touchMode != TouchAction.SLIDE) {
            setPaint(0x2);
            canvas.drawBitmap(musicAxisIcon, null, handleRect, null);
        }

        if (curSticker != null) {
            if (!dragSelect && (touchMode == TouchAction.CLICK || touchMode == TouchAction.SLIDE || touchMode == TouchAction.TOUCH)) {
                //绘制选中块的左右滑块
                float handleLeftPos = -startTimeline + centerX + (int) (curSticker.gVideoStartTime * 50 * 1.f / msecPerFrame);

                float handleRightPos = handleLeftPos + (int) (1 * (curSticker.gVideoEndTime - curSticker.gVideoStartTime) * 50.f / msecPerFrame);
                if (handleRightPos > rightPos) handleRightPos = rightPos;

                if (handleLeftPos > handleRightPos) handleLeftPos = handleRightPos;

                // The dragged handle is drawn last so it sits on top, and it is the only one drawn
                // with the highlight flag.
                if (touchedHandle == HandleSide.LEFT) {
                    drawHandle(handleRightPos, false, canvas, HandleSide.RIGHT);
                    drawHandle(handleLeftPos, true, canvas, HandleSide.LEFT);
                } else if (touchedHandle == HandleSide.RIGHT) {
                    drawHandle(handleLeftPos, false, canvas, HandleSide.LEFT);
                    drawHandle(handleRightPos, true, canvas, HandleSide.RIGHT);
                } else {
                    // With no handle touched, the draw order follows the hit-test priority in
                    // getTouchedHandle: near the left sixth of the view the right handle is drawn
                    // on top, elsewhere the left one.
                    int halfWidth = viewWidth / 6;
                    if (handleLeftPos <= halfWidth) {
                        drawHandle(handleLeftPos, false, canvas, HandleSide.LEFT);
                        drawHandle(handleRightPos, false, canvas, HandleSide.RIGHT);
                    } else {
                        drawHandle(handleRightPos, false, canvas, HandleSide.RIGHT);
                        drawHandle(handleLeftPos, false, canvas, HandleSide.LEFT);
                    }
                }
            }
        }
    }

    /**
     * 清空当前贴图
     */
    public void clearCurSticker() {
        curSticker = null;
        invalidate();
    }

    /**
     * Returns the sticker whose half-open range [start, end) contains the msec time; where several
     * overlap the highest sort wins, and on equal sort the earlier list entry is kept.
     */
    public FxStickerEntity findStickerAtTime(int time) {
        FxStickerEntity sticker = null;
        if (mediaDatabase != null && stickerList() != null) {
            for (FxStickerEntity stickerIter : stickerList()) {
                if (time >= stickerIter.gVideoStartTime && time < stickerIter.gVideoEndTime) {
                    if (sticker == null || stickerIter.sort > sticker.sort)
                        sticker = stickerIter;
                }
            }
        }
        return sticker;
    }

    /**
     * Counts stickers whose [start, end) msec range contains time, using the same half-open test
     * as findStickerAtTime.
     */
    public int countStickersAt(int time) {
        int count = 0;
        if (mediaDatabase != null && stickerList() != null) {
            for (FxStickerEntity sticker : stickerList()) {
                if (time >= sticker.gVideoStartTime && time < sticker.gVideoEndTime) {
                    count++;
                }
            }
        }
        return count;
    }

    public void setCurStickerEntity(FxStickerEntity entity) {
        curSticker = entity;
        touchMode = TouchAction.TOUCH;
        invalidate();
    }

    /**
     * Finds the sticker under the playhead; it becomes the selection only when callScroll is true,
     * otherwise it is just returned.
     */
    public FxStickerEntity selectCurrentSticker(boolean callScroll) {
        FxStickerEntity stickerInside = findStickerAtTimeInclusive(timelineToMsec(startTimeline));
        if (callScroll) {
            curSticker = stickerInside;
            invalidate();
        }
        return stickerInside;
    }

    /**
     * Like findStickerAtTime but the end time is included, so a playhead parked exactly on a
     * sticker's end, as after the edge seek on tap, still finds it.
     */
    public FxStickerEntity findStickerAtTimeInclusive(int time) {
        FxStickerEntity sticker = null;
        if (mediaDatabase != null && stickerList() != null) {
            for (FxStickerEntity stickerIter : stickerList()) {
                if (time >= stickerIter.gVideoStartTime && time <= stickerIter.gVideoEndTime) {
                    if (sticker == null || stickerIter.sort > sticker.sort)
                        sticker = stickerIter;
                }
            }
        }
        return sticker;
    }

    public FxStickerEntity getStickerById(int id) {
        if (mediaDatabase == null) return null;
        if (stickerList() != null) {
            for (FxStickerEntity stickerIter : stickerList()) {
                if (stickerIter.id == id) {
                    return stickerIter;
                }
            }
        }
        return null;
    }

    /**
     * Same lookup as findStickerAtTime but against the startTime/endTime fields in seconds rather
     * than the msec fields.
     */
    public FxStickerEntity findStickerAtSeconds(float timeInSeconds) {
        FxStickerEntity sticker = null;
        if (mediaDatabase != null && stickerList() != null) {
            for (FxStickerEntity stickerIter : stickerList()) {
                if (timeInSeconds >= stickerIter.startTime && timeInSeconds < stickerIter.endTime) {
                    if (sticker == null || stickerIter.sort > sticker.sort)
                        sticker = stickerIter;
                }
            }
        }
        return sticker;
    }

    public boolean selectSticker(FxStickerEntity stickerEntity) {
        // Rebuilds the msec fields from the seconds fields by truncation, e.g. 1.2345 s becomes
        // 1234 ms, before selecting; always returns true.
        stickerEntity.gVideoStartTime = (int) (stickerEntity.startTime * 1000);
        stickerEntity.gVideoEndTime = (int) (stickerEntity.endTime * 1000);
        curSticker = stickerEntity;
        invalidate();
        return true;
    }

    public void seekToTime(int time, boolean scrollView) {
        // Inverse of the pixel mapping, truncated to whole pixels: with msecPerFrame 100, 3000 ms
        // puts the playhead 1500 px along.
        startTimeline = (int) (time * 1.f / msecPerFrame * 50.f);
        invalidate();
        if (scrollView && timelineListener != null) {
            FxStickerEntity stickerInside= findStickerAtTimeInclusive(time);
            timelineListener.onTimeChanged(getTimeline());
            timelineListener.onStickerSelected(stickerInside);
        }
    }

    /**
     * The stickers this timeline shows: the drawn stickers of the project.
     */
    protected List<FxStickerEntity> stickerList() {
        return mediaDatabase.getDrawStickerList();
    }

    public void setOnTimelineListener(DrawStickerTimelineView.TimelineListener timelineListener) {
        this.timelineListener = timelineListener;
    }

    @Override
    protected HandleSide getTouchedHandle(float x) {
        HandleSide handle = null;

        float leftPos = -startTimeline * 1 + centerX + (int) (curSticker.gVideoStartTime * 50 * 1.f / msecPerFrame);

        float rightPos = leftPos + (int) ((curSticker.gVideoEndTime - curSticker.gVideoStartTime) * 1.f * 50.f / msecPerFrame);

        int halfWidth = viewWidth / 6;
        // Near the left sixth of the view the right handle is tested first, elsewhere the left
        // one, so when both handles overlap a short sticker the one drawn on top in onDraw wins.
        if (x <= halfWidth) {
            if (x > rightPos - handleWidth && x < rightPos + handleWidth) {
                handle = HandleSide.RIGHT;
            } else if (x > leftPos - handleWidth && x < leftPos + handleWidth) {
                handle = HandleSide.LEFT;
            }
        } else {
            if (x > leftPos - handleWidth && x < leftPos + handleWidth) {
                handle = HandleSide.LEFT;
            } else if (x > rightPos - handleWidth && x < rightPos + handleWidth) {
                handle = HandleSide.RIGHT;
            }
        }
        return handle;
    }
}
