/*
 * Draws and edits the voice-clip track of a video timeline. Each SoundEntity in the media
 * database's voice list becomes a rectangle placed from its gVideoStartTime and gVideoEndTime, and
 * the selected clip gets two drag handles. Touches either scroll the timeline by changing
 * startTimeline or, when a handle is grabbed, move one edge of the selected clip, clamped to a
 * minimum length, to its list neighbours and to the timeline end. A new clip is made at the cursor
 * by addEntityAtCursor, then finishRecording or setEntityPath fills in its path and duration and
 * either keeps it or removes it. selectedEntity and touchMode are shared by drawing, touch
 * handling and these editing methods, and scrolling and edits report the cursor time and the clip
 * under the cursor to the TimelineListener when one is set.
 */
package com.main.video.tool;

import android.content.Context;
import android.graphics.Canvas;
import android.media.MediaPlayer;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.MotionEvent;

import java.util.ArrayList;
import java.util.Iterator;

import org.dradelor.videoeditor.database.SoundEntity;

import com.main.video.model.ClipInfo;
import com.main.video.util.FileUtil;

public class VoiceTimelineView extends TimelineView2 {
    private final String TAG = "VoiceTimelineView";
    /**
     * The clip whose handles are drawn and on which handle drags, recording results, extension and
     * deletion act; null means nothing is selected.
     */
    private SoundEntity selectedEntity; // 当前选中的声音片段
    /**
     * Set on the first handle-drag move and cleared only together with the onSlideEnd callback on
     * finger up.
     */
    private boolean dragged; // 手柄是否被拖动过
    /**
     * TOUCH scrolls, SLIDE drags a handle, CLICK follows a tap, RECORD ignores moves while
     * recording, RECORD_DONE scrolls again after recording; handles are drawn only in CLICK, SLIDE
     * and TOUCH.
     */
    private TouchAction touchMode = TouchAction.TOUCH; // 默认为点滑动事件
    private TimelineListener timelineListener; // 回调监听

    public VoiceTimelineView(Context context) {
        super(context);
    }

    public VoiceTimelineView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public VoiceTimelineView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Converts the selected clip to screen x: milliseconds times 50 over msecPerFrame, shifted so
     * that startTimeline sits at centerX. For example a start of 2000 ms with msecPerFrame 100
     * gives 1000, so with startTimeline 900 and centerX 360 the left edge is at x 460. A handle is
     * hit when the touch lies within handleWidth on either side of its edge. When both zones
     * overlap on a short clip, the right handle wins in the left sixth of the view and the left
     * handle wins elsewhere; with no selection this returns null.
     */
    @Override
    protected HandleSide getTouchedHandle(float touchX) {
        HandleSide handle = null;
        //如果没有片段被选中，则把触发的手柄默认为空
        if (selectedEntity != null) {
            float startX = -startTimeline + centerX
                    + (int) (selectedEntity.gVideoStartTime * 50 * 1.0f / msecPerFrame);
            float endX = startX + (int) ((selectedEntity.gVideoEndTime - selectedEntity.gVideoStartTime)
                    * 1.0f * 50 / msecPerFrame);
            if (touchX <= viewWidth / 6) {
                if (touchX > endX - handleWidth && touchX < endX + handleWidth) {
                    handle = HandleSide.RIGHT;
                } else if (touchX > startX - handleWidth && touchX < startX + handleWidth) {
                    handle = HandleSide.LEFT;
                }
            } else {
                if (touchX > startX - handleWidth && touchX < startX + handleWidth) {
                    handle = HandleSide.LEFT;
                } else if (touchX > endX - handleWidth && touchX < endX + handleWidth) {
                    handle = HandleSide.RIGHT;
                }
            }
        }
        return handle;
    }

    /**
     * Down chooses the mode, move scrolls or drags an edge, and up or cancel finishes the gesture;
     * it always returns true so the view keeps receiving the rest of the gesture.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                /**按下事件 以及事件触发后的动作 */
                if (timelineListener != null) {
                    timelineListener.onSlideStart(this);
                }
                // Keeps a parent container from taking over horizontal moves; the request is
                // released again on up or cancel.
                getParent().requestDisallowInterceptTouchEvent(true);
                this.touchDownX = (int) event.getX();
                lastTouchX = touchDownX;
                // With a selection, touching a handle starts a drag and any other touch scrolls.
                // Without a selection only CLICK and SLIDE are reset, so RECORD and RECORD_DONE
                // survive a new touch.
                if (selectedEntity != null) {
                    touchedHandle = getTouchedHandle(event.getX());
                    if (touchedHandle != null) {
                        touchMode = TouchAction.SLIDE;
                    } else {
                        touchMode = TouchAction.TOUCH;
                    }
                } else if (touchMode == TouchAction.CLICK || touchMode == TouchAction.SLIDE) {
                    touchMode = TouchAction.TOUCH;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                /**当手指滑屏的时候***/
                float moveX = event.getX();
                float delta = moveX - lastTouchX;
                // Sub-pixel jitter is ignored without updating lastTouchX, so small moves add up
                // until they reach one pixel.
                if (Math.abs(delta) < 1) {
                    break;
                }
                // A finger moving right gives a positive delta and lowers startTimeline, bringing
                // earlier time under the cursor; the value is clamped to the range 0 to
                // maxTimeline.
                if (touchMode == TouchAction.TOUCH || touchMode == TouchAction.RECORD_DONE) {// 滑动以后，就没有一个当前选中的声音元素了
                    selectedEntity = null;
                    startTimeline -= delta;
                    if (startTimeline < 0) {
                        startTimeline = 0;
                    } else if (startTimeline > maxTimeline) {
                        startTimeline = maxTimeline;
                    }
                } else if (touchMode == TouchAction.SLIDE && selectedEntity != null) {// 一个声音元素被选中了，且正在对左右两边的手柄进行拉伸
                    dragged = true;
                    // Auto-scroll while a handle is dragged left inside the left third: the
                    // timeline moves by tickWidth scaled by how deep the finger is in that third,
                    // and the same amount is added to delta so the edge keeps up. With thirdWidth
                    // 240, moveX 60 and tickWidth 20, percent is 0.75 and both move by 15. Near
                    // the start the remaining startTimeline is used up instead and clamped to 0.
                    if (moveX < thirdWidth && delta < 0) {
                        if (startTimeline >= tickWidth) {
                            float percent = (thirdWidth - moveX) / thirdWidth;
                            startTimeline -= tickWidth * percent;
                            delta -= tickWidth * percent;
                        } else {
                            delta -= startTimeline;
                            startTimeline = 0;
                        }

                        if (timelineListener != null) {
                            SoundEntity entity = findEntityAt(timelineToMsec(startTimeline));
                            timelineListener.onTimeChanged(getTimeline());
                            timelineListener.onEntitySelected(entity);
                        }
                    } else if (moveX > this.metrics.widthPixels - thirdWidth && delta > 0) {
                        if (startTimeline + tickWidth > maxTimeline) {
                            delta += maxTimeline - startTimeline;
                            startTimeline = maxTimeline;
                        } else {
                            float percent = (thirdWidth - metrics.widthPixels + moveX) / thirdWidth;
                            startTimeline += percent * tickWidth;
                            delta += percent * tickWidth;
                        }

                        if (timelineListener != null) {
                            SoundEntity entity = findEntityAt(timelineToMsec(startTimeline));
                            timelineListener.onTimeChanged(getTimeline());
                            timelineListener.onEntitySelected(entity);
                        }
                    }

                    // Applies the pixel delta, including any auto-scroll amount, to whichever edge
                    // was grabbed.
                    adjustSelectedEntity(delta);
                }
                // Runs after every move of at least one pixel, in any mode, so the listener hears
                // the cursor time and the clip under the cursor even during recording.
                invalidate();
                lastTouchX = moveX;
                if (timelineListener != null) {
                    SoundEntity entity = findEntityAt(timelineToMsec(startTimeline));
                    timelineListener.onTimeChanged(getTimeline());
                    timelineListener.onEntitySelected(entity);
                }
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                /**当手指抬起的时候*/
                if (touchMode == TouchAction.SLIDE && selectedEntity != null) {
                    if (dragged && timelineListener != null) {
                        dragged = false;
                        timelineListener.onSlideEnd(this);
                    }
                    if (touchedHandle == HandleSide.LEFT) {
                        seekToTime(selectedEntity.gVideoStartTime, true);
                    } else {
                        seekToTime(selectedEntity.gVideoEndTime, true);
                    }
                    touchedHandle = null;
                } else {
                    // Not a handle drag: a total move of under 10 px since the finger went down
                    // counts as a tap, anything more as a swipe.
                    lastTouchX = 0;
                    boolean selectedFlag = false;
                    float delta2 = event.getX() - this.touchDownX;
                    touchedHandle = null;
                    touchMode = TouchAction.TOUCH;
                    int time;

                    if (Math.abs(delta2) < 10) {
                        touchMode = TouchAction.CLICK;
                        // The tapped x is turned into timeline units relative to centerX, so with
                        // startTimeline 1000 a tap 100 px right of centerX looks up timeline
                        // position 1100. A hit clip is selected and the cursor seeks to its nearer
                        // edge: for a clip from 2000 to 6000 the midpoint is 4000, so a tap at
                        // 5000 seeks to 6000.
                        time = timelineToMsec((int) (startTimeline + event.getX() - centerX));
                        selectedEntity = findEntityAt(time);
                        if (selectedEntity != null) {
                            selectedFlag = true;
                            int mid = selectedEntity.gVideoStartTime
                                    + (selectedEntity.gVideoEndTime - selectedEntity.gVideoStartTime) / 2;
                            if (time > mid) {
                                seekToTime(selectedEntity.gVideoEndTime, true);
                            } else {
                                seekToTime(selectedEntity.gVideoStartTime, true);
                            }
                        } else {
                            // A tap on empty track or a swipe selects whatever clip sits under the
                            // cursor, possibly null, without seeking; onEntityTouched gets true
                            // only for a tap that hit a clip, with the time converted to seconds.
                            time = timelineToMsec(startTimeline);
                            selectedEntity = findEntityAt(time);
                        }
                    } else {
                        time = timelineToMsec(startTimeline);
                        selectedEntity = findEntityAt(time);
                    }
                    if (timelineListener != null) {
                        timelineListener.onEntityTouched(selectedFlag, time / 1000f);
                    }
                    invalidate();
                }
                getParent().requestDisallowInterceptTouchEvent(false);
                break;
        }
        return true;
    }

    /**
     * The pixel delta is converted to milliseconds and added to the grabbed edge, and the edge is
     * then clamped. With an empty voice list nothing changes.
     */
    private void adjustSelectedEntity(float delta) {
        int moveTime = timelineToMsec((int) delta);
        // A lone clip may move over the whole timeline; in the left branch the zero clamp runs
        // after the minimum-length clamp and so takes precedence. With an end of 3000 and
        // clipMinMsec 1000, a start dragged to 2500 is capped at 2000.
        if (mediaDatabase.getVoiceList().size() == 1) {
            // 当前声音片段列表只有一个的时候,允许在整个时间轴范围内移动的情况
            if (touchedHandle == HandleSide.LEFT) {
                selectedEntity.gVideoStartTime += moveTime;
                int end_time  = selectedEntity.gVideoEndTime - clipMinMsec;
                // 可以把开始时间拉到结束时间前的最短距离
                if (selectedEntity.gVideoStartTime > end_time ) {
                    selectedEntity.gVideoStartTime = end_time ;
                }
                // 开始时间不能超过时间线的起始时刻
                if (selectedEntity.gVideoStartTime  < 0) {
                    selectedEntity.gVideoStartTime  = 0;
                }
            } else {
                selectedEntity.gVideoEndTime  += moveTime;
                int start =  selectedEntity.gVideoStartTime + clipMinMsec;
                //可以把结束时间拉到开始时间后的最短距离
                if ( selectedEntity.gVideoEndTime < start) {
                    selectedEntity.gVideoEndTime = start;
                }
                // 结束时间不能超过时间线的结束时刻
                int max = timelineToMsec(maxTimeline);
                if ( selectedEntity.gVideoEndTime > max) {
                    selectedEntity.gVideoEndTime = max;
                }
            }
        } else if (mediaDatabase.getVoiceList().size() > 1) {// 当前声音片段列表在两个以上的情况
            int index = mediaDatabase.getVoiceList().indexOf(selectedEntity);
            if (touchedHandle == HandleSide.LEFT) {
                selectedEntity.gVideoStartTime += moveTime;
                if (index == 0) {// 是第一段声音片段
                    if (selectedEntity.gVideoStartTime < 0) {
                        selectedEntity.gVideoStartTime = 0;
                    }
                } else {
                    SoundEntity prevEntity = mediaDatabase.getVoiceList().get(index - 1);
                    if (selectedEntity.gVideoStartTime < prevEntity.gVideoEndTime) {
                        selectedEntity.gVideoStartTime = prevEntity.gVideoEndTime ;
                    }
                }
                int max = selectedEntity.gVideoEndTime - clipMinMsec;
                // 可以把开始时间拉到结束时间前的最短距离
                if (selectedEntity.gVideoStartTime  > max) {
                    selectedEntity.gVideoStartTime  = max;
                }

            } else {
                selectedEntity.gVideoEndTime  += moveTime;
                if (index == mediaDatabase.getVoiceList().size() - 1) {// 当前声音片段是最后一段的时候
                    int max = timelineToMsec(maxTimeline);
                    if ( selectedEntity.gVideoEndTime  > max) {
                        selectedEntity.gVideoEndTime  = max;
                    }
                } else {
                    SoundEntity nextEntity = mediaDatabase.getVoiceList().get(index + 1);
                    if (selectedEntity.gVideoEndTime > nextEntity.gVideoStartTime) {
                        selectedEntity.gVideoEndTime  = nextEntity.gVideoStartTime ;
                    }
                }
                int min = selectedEntity.gVideoStartTime  + clipMinMsec;
                // 可以把结束时间拉到开始时间后的最短距离
                if ( selectedEntity.gVideoEndTime < min) {
                    selectedEntity.gVideoEndTime = min;
                }
            }
        }
    }

    /**
     * Returns the lowest and highest millisecond the entity may occupy. A lone clip gets 0 to the
     * timeline end. Otherwise the range runs from one past the previous clip's end, or 0 for the
     * first clip, to one before the next clip's start, or the timeline end for the last clip. With
     * a previous end of 4000 and a next start of 9000 the result is 4001 to 8999. With an empty
     * list the entity's own start and end come back.
     */
    public int[] getAdjustableRange(SoundEntity entity) {
        int[] range = new int[2];
        range[0] = entity.gVideoStartTime;
        range[1] = entity.gVideoEndTime;
        if (mediaDatabase.getVoiceList().size() == 1) {
            range[0] = 0;
            range[1] = timelineToMsec(maxTimeline);
        } else if (mediaDatabase.getVoiceList().size() > 1) {
            int index = mediaDatabase.getVoiceList().indexOf(entity);
            if (index == 0) {
                range[0] = 0;
            } else {
                range[0] = mediaDatabase.getVoiceList().get(index - 1).gVideoEndTime + 1;
            }

            if (index == mediaDatabase.getVoiceList().size() - 1) {
                range[1] = timelineToMsec(maxTimeline);
            } else {
                range[1] = mediaDatabase.getVoiceList().get(index + 1).gVideoStartTime - 1;
            }
        }
        return range;
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mediaDatabase == null) {
            return;
        }

        // The grey background runs from the first visible position to the end of the timeline;
        // clips are drawn on top of it.
        int[] range = getVisibleRange(startTimeline);
        //  设置背景画笔
        setPaint(5);
        float startX = -startTimeline + centerX + range[0] * 50;
        float startY = 0 + handleOffset;
        float stopX = -startTimeline + centerX + maxTimeline;
        float stopY = bottomY;
        // 绘制背景
        canvas.drawRect(startX, startY, stopX, stopY, paint);

        // 如果声音片段列表不为空,进入绘制
        if (mediaDatabase != null && mediaDatabase.getVoiceList() != null) {
            ArrayList<SoundEntity> list = mediaDatabase.getVoiceList();
            for (int i = 0; i < list.size(); i++) {
                SoundEntity entity = list.get(i);
                float entityStartX = -startTimeline + centerX
                        + (int) (entity.gVideoStartTime * 50 * 1.0f / msecPerFrame);
                startY = 0 + handleOffset;
                float entityStopX = entityStartX + (int) ((entity.gVideoEndTime - entity.gVideoStartTime)
                        * 1.0f * 50 / msecPerFrame);
                stopY = bottomY;
                // This breaks rather than skips, so no later entry in the list is drawn once one
                // clip starts past the timeline end.
                if (entityStartX > stopX) {
                    break;
                }
                // 如果所需要绘制的片段的长度超过时间轴的右边界,以时间轴的有边界作为其右边界
                if (entityStopX > stopX) {
                    entity.gVideoEndTime= (int) ((stopX - entityStartX) * msecPerFrame / 50) + entity.gVideoStartTime;
                    entityStopX = stopX;
                }
                // The selected clip is drawn with paint set 4 and all others with paint set 0.
                if (selectedEntity != null && entity.equals(selectedEntity)) {// 被选中的片段
                    setPaint(4);
                } else {// 未被选中的片段
                    setPaint(0);
                }
                // 绘制声音片段矩形
                canvas.drawRect(entityStartX, startY, entityStopX, stopY, paint);
            }
        }

        setPaint(2);
        // 绘制声音图标
        canvas.drawBitmap(musicAxisIcon, null, handleRect, null);

        //*****************如果当前有片段被选中，则绘制左右两个拖拽手柄******************//
        if (selectedEntity != null && (touchMode == TouchAction.CLICK
                || touchMode == TouchAction.SLIDE || touchMode == TouchAction.TOUCH)) {
            float startLineX = -startTimeline + centerX
                    + (int) (selectedEntity.gVideoStartTime * 50 * 1.0f / msecPerFrame);
            float stopLineX = startLineX + (int) ((selectedEntity.gVideoEndTime - selectedEntity.gVideoStartTime)
                    * 1.0f * 50 / msecPerFrame);
            if (stopLineX>stopX)
                stopLineX=stopX;
            if (startLineX > stopLineX)
                startLineX = stopLineX;

            if (selectedEntity != null) {
                // 被拖拽的手柄后绘制，覆盖在另一个手柄之上
                if (touchedHandle == HandleSide.LEFT) {
                    drawHandle(stopLineX, false, canvas, HandleSide.RIGHT);
                    drawHandle(startLineX, true, canvas, HandleSide.LEFT);
                } else if (touchedHandle == HandleSide.RIGHT) {
                    drawHandle(startLineX, false, canvas, HandleSide.LEFT);
                    drawHandle(stopLineX, true, canvas, HandleSide.RIGHT);
                } else {
                    if (startLineX <= viewWidth / 6) {
                        drawHandle(startLineX, false, canvas, HandleSide.LEFT);
                        drawHandle(stopLineX, false, canvas, HandleSide.RIGHT);
                    } else {
                        drawHandle(stopLineX, false, canvas, HandleSide.RIGHT);
                        drawHandle(startLineX, false, canvas, HandleSide.LEFT);
                    }
                }
            }
        }
    }

    /**
     * 在当前游标处添加一段新的声音片段到时间轴列表中
     *
     * @param entity     片段信息（未使用）
     * @param entityFlag 传给 SoundEntity.createSoundEntity 的标志
     * @param deletable  移除该片段时是否删除其音频文件
     * @return 添加的声音片段，空间不足时返回null
     */
    public SoundEntity addEntityAtCursor(ClipInfo entity, boolean entityFlag, boolean deletable) {
        if (mediaDatabase == null) {
            return null;
        }
        // A placeholder clip with an empty path is placed at the cursor and inserted into the list
        // first, so indexOf can show where it landed and which clip follows it.
        SoundEntity newSoundEntity = SoundEntity.createSoundEntity(
                "", "", 0, 0, 0, 0, entityFlag, 50);
        newSoundEntity.deletable = deletable;
        newSoundEntity.gVideoStartTime = getMsecForTimeline(); // 在当前游标处添加
        mediaDatabase.addVoiceEntity(newSoundEntity);
        int index = mediaDatabase.getVoiceList().indexOf(newSoundEntity);
        int max = timelineToMsec(maxTimeline);
        // The free room runs from the cursor to the timeline end for the last clip, or to the next
        // clip's start otherwise, and it must be at least clipMinMsec. With the cursor at 5000,
        // the next start at 5800 and clipMinMsec 1000, only 800 ms is free, so the clip is removed
        // again and null comes back. Removal also clears the selection and resets touchMode.
        if (mediaDatabase.getVoiceList().size() == 1
                || index == mediaDatabase.getVoiceList().size() - 1) {// 如果声音片段列表就一段或者新加入的片段是在最后一段
            if (max - getMsecForTimeline() < clipMinMsec) {
                // 若在结尾处由于时间所限无法分配一个最小子片段，则删除新加入的声音片段
                removeEntity(newSoundEntity, false);
                return null;
            } else {
                // The length comes from the entity's end_time minus start_time as set by
                // createSoundEntity, and the end is capped at the timeline end.
                newSoundEntity.gVideoEndTime = newSoundEntity.gVideoStartTime + (newSoundEntity.end_time - newSoundEntity.start_time);
                if ( newSoundEntity.gVideoEndTime > max) {
                    newSoundEntity.gVideoEndTime = max;
                }
            }
        } else {
            SoundEntity nextEntity = mediaDatabase.getVoiceList().get(index + 1);
            if (nextEntity.gVideoStartTime  - getMsecForTimeline() < clipMinMsec) {
                removeEntity(newSoundEntity, false);
                return null;
            } else {
                newSoundEntity.gVideoEndTime = newSoundEntity.gVideoStartTime + (newSoundEntity.end_time - newSoundEntity.start_time);
                if (newSoundEntity.gVideoEndTime  > nextEntity.gVideoStartTime ) {
                    newSoundEntity.gVideoEndTime  = nextEntity.gVideoStartTime;
                }
            }
        }
        // The new clip becomes the selection, which is what finishRecording and setEntityPath
        // later fill in.
        selectedEntity = newSoundEntity;
        invalidate();
        return newSoundEntity;
    }

    /**
     * 删除被选中的声音片段，并刷新控件
     */
    public void deleteSelected() {
        // Only takes the clip out of the list; unlike removeEntity it leaves the audio file in
        // place and keeps touchMode.
        if (selectedEntity != null) {
            mediaDatabase.getVoiceList().remove(selectedEntity);
            selectedEntity = null;
            invalidate();
        }
    }

    /**
     * 依照给定的时间节点返回对应的声音片段
     *
     * @param time 待查询的时间节点
     * @return 对应的声音片段
     */
    public SoundEntity findEntityAt(int time) {
        if (mediaDatabase == null) {
            return null;
        } else if (mediaDatabase.getVoiceList() == null) {
            return null;
        }

        // A linear scan that returns the first match, with both ends inclusive, so when one clip
        // ends exactly where the next starts the earlier-listed clip is returned.
        Iterator<SoundEntity> iterator = mediaDatabase.getVoiceList().iterator();
        while (iterator.hasNext()) {
            SoundEntity entity = iterator.next();
            if (time >= entity.gVideoStartTime && time <= entity.gVideoEndTime) {
                return entity;
            }
        }
        return null;
    }

    /**
     * 将声音片段从数据库中删除
     *
     * @param entity 待删除的声音片段
     * @param update 是否需要刷新控件
     */
    public void removeEntity(SoundEntity entity, boolean update) {
        // A null entity changes nothing, and a null list only clears the selection.
        if (mediaDatabase == null) {
            return;
        }
        if (entity != null) {
            if (mediaDatabase.getVoiceList() == null) {
                selectedEntity = null;
                return;
            }
            // The audio file is deleted only for clips flagged deletable, such as those created
            // with that flag in addEntityAtCursor.
            if (entity.deletable) {
                FileUtil.deleteFile(entity.path);
            }
            mediaDatabase.getVoiceList().remove(entity);
            selectedEntity = null;
            touchMode = TouchAction.TOUCH;
            if (update) {
                invalidate();
            }

        }

    }


    /**
     * 将游标所处的时刻信息传递给控件，如果此处有音频片段，将返回声音片段信息
     *
     * @param isSelect 是否需要选中该声音片段
     * @return 此节点所对应的声音片段，如果此节点无音频，返回null
     */
    public SoundEntity selectAtCursor(boolean isSelect) {
        // The cursor time is startTimeline converted to milliseconds; with isSelect false this is
        // a pure lookup with no redraw.
        SoundEntity entity = findEntityAt(timelineToMsec(startTimeline));
        if (isSelect) {
            selectedEntity = entity;
            invalidate();
        }
        return entity;
    }

    /**
     * 开始录音时调用
     */
    public synchronized void startRecording() {
        // In RECORD mode finger moves no longer scroll and the handles are hidden. Both recording
        // methods are synchronized on this view.
        touchMode = TouchAction.RECORD;
    }

    /**
     * 录制完一段声音的时候回调该函数
     *
     * @param context      上下文
     * @param outputFile   音频文件的路径
     * @param recordedTime 录制时间
     * @return 录音的状态：0 表示没有选中片段或路径为空，1 表示录音过短、片段已被删除，2 表示保存成功
     */
    public synchronized int finishRecording(Context context, String outputFile, long recordedTime) {
        // Starts from 1 so that any path that drops the clip reports failure.
        int status = 1;
        touchMode = TouchAction.RECORD_DONE;
        if (selectedEntity != null && outputFile != null) {
            selectedEntity.path = outputFile;
            Uri uri = Uri.parse(outputFile);
            if (uri != null) {
                // The real duration comes from the audio file in milliseconds and sets the clip's
                // end. If no player can be created, the duration and end are left as they were.
                MediaPlayer mediaPlayer = MediaPlayer.create(context, uri);
                if (mediaPlayer != null) {
                    selectedEntity.duration = mediaPlayer.getDuration();
                    selectedEntity.gVideoEndTime = selectedEntity.gVideoStartTime + selectedEntity.duration;
                    mediaPlayer.release();
                }
            } else {
                selectedEntity.duration = selectedEntity.gVideoEndTime - selectedEntity.gVideoStartTime;
            }

            if (startTimeline < maxTimeline) {
                startTimeline += 1;
            }

            // The clip is kept only if both the caller's recordedTime and the measured duration
            // reach 1000 ms. On success the selection is cleared and touchMode stays RECORD_DONE;
            // otherwise removeEntity drops the clip, deletes a deletable file and resets touchMode
            // to TOUCH.
            if (recordedTime >= 1000 && selectedEntity.duration >= 1000) {
                invalidate();

                if (timelineListener != null) {
                    timelineListener.onTimeChanged(getTimeline());
                    SoundEntity entity = findEntityAt(timelineToMsec(startTimeline));
                    timelineListener.onEntitySelected(entity);
                }
                selectedEntity = null;
                status = 2;
            } else {
                removeEntity(selectedEntity, true);
            }
        } else {
            status = 0;
        }
        return status;
    }

    public void clearSelection() {
        selectedEntity = null;
        invalidate();
    }


    /**
     * 延长选定的声音片段的结束时间
     *
     * @param second 调整的时间值（毫秒）
     * @return int 调整完毕后的状态：0 表示没有选中片段，1 表示调整值被截断，2 表示按调整值完成调整
     */
    public int extendSelectedEnd(int second) {
        // The amount is in milliseconds. The end is moved and end_time is kept equal to the clip
        // length, then the end is capped at the timeline end for the last clip or at the next
        // clip's start otherwise.
        int status = 0;
        if (selectedEntity == null) {
            return status;
        }
        int index = mediaDatabase.getVoiceList().indexOf(selectedEntity);
        selectedEntity.gVideoEndTime += second;
        selectedEntity.end_time = selectedEntity.gVideoEndTime - selectedEntity.gVideoStartTime;
        // newSecond is the part of the request actually applied. For example, with an end of 5000,
        // the next start at 5600 and a request of 1000, the end is capped at 5600 and newSecond
        // becomes 600, so the result is 1.
        int newSecond = second;
        if (index == mediaDatabase.getVoiceList().size() - 1) {// 当前声音片段是最后一段
            int max = timelineToMsec(maxTimeline);
            if (selectedEntity.gVideoEndTime  > max) {
                newSecond -= (selectedEntity.gVideoEndTime  - max);
                selectedEntity.gVideoEndTime  = max;

                selectedEntity.end_time = selectedEntity.gVideoEndTime - selectedEntity.gVideoStartTime;
            }
        } else {
            SoundEntity entity = mediaDatabase.getVoiceList().get(index + 1);
            if (selectedEntity.gVideoEndTime> entity.gVideoStartTime) {
                newSecond -= (selectedEntity.gVideoEndTime - entity.gVideoStartTime);
                selectedEntity.gVideoEndTime = entity.gVideoStartTime;
                selectedEntity.end_time = selectedEntity.gVideoEndTime - selectedEntity.gVideoStartTime;
            }
        }
        // The cursor scrolls by the amount applied, so it stays on the clip's new end.
        startTimeline += msecToTimeline(newSecond);
        invalidate();

        if (timelineListener != null) {
            timelineListener.onTimeChanged(getTimeline());
            timelineListener.onEntitySelected(selectedEntity);
        }
        status = newSecond < second ? 1 : 2;
        return status;
    }

    /**
     * 为选中的声音片段设置音频文件，并按音频时长调整片段
     *
     * @param context    上下文
     * @param outputFile 音频文件的路径
     * @return 两个元素：第一个为状态（0 表示没有选中片段或路径为空，1 表示音频过短、片段已被删除，2 表示成功），
     * 第二个为成功时片段的结束时间
     */
    public int[] setEntityPath(Context context, String outputFile) {
        // Works like finishRecording, but it also keeps end_time in step, uses clipMinMsec as the
        // length threshold and caps the end at the next clip's start or the timeline end.
        if (selectedEntity == null || outputFile == null || "".equals(outputFile)) {
            return new int[]{0, 0};
        }
        selectedEntity.path = outputFile;
        Uri uri = Uri.parse(outputFile);
        if (uri != null) {
            MediaPlayer mediaPlayer = MediaPlayer.create(context, uri);
            if (mediaPlayer != null) {
                selectedEntity.duration = mediaPlayer.getDuration();
                selectedEntity.gVideoEndTime = selectedEntity.gVideoStartTime + selectedEntity.duration;
                selectedEntity.end_time = selectedEntity.gVideoEndTime - selectedEntity.gVideoStartTime;
                mediaPlayer.release();
            }
        } else {
            selectedEntity.duration = selectedEntity.gVideoEndTime - selectedEntity.gVideoStartTime;
            selectedEntity.end_time = selectedEntity.gVideoEndTime - selectedEntity.gVideoStartTime;
        }
        if (startTimeline < maxTimeline) {
            startTimeline += 1;
        }
        if (selectedEntity.duration < clipMinMsec) {
            removeEntity(selectedEntity, true);
            return new int[]{1, 0};
        } else {
            // For example, a clip starting at 2000 with 5000 ms of audio would end at 7000; if the
            // next clip starts at 6000 the end becomes 6000, end_time becomes 4000 and the result
            // is {2, 6000}.
            int index = mediaDatabase.getVoiceList().indexOf(selectedEntity);
            int max = timelineToMsec(maxTimeline);
            if (mediaDatabase.getVoiceList().size() == 1 || index == mediaDatabase.getVoiceList().size() - 1) {// 当前就一段声音片段或者当前有多段片段，但前处理的是最后一段
                if (selectedEntity.gVideoEndTime  > max) {
                    selectedEntity.gVideoEndTime = max;
                    selectedEntity.end_time = selectedEntity.gVideoEndTime - selectedEntity.gVideoStartTime;
                }
            } else {
                SoundEntity newSoundEntity = mediaDatabase.getVoiceList().get(index + 1);
                if (selectedEntity.gVideoEndTime > newSoundEntity.gVideoStartTime) {
                    selectedEntity.gVideoEndTime = newSoundEntity.gVideoStartTime;
                    selectedEntity.end_time = selectedEntity.gVideoEndTime - selectedEntity.gVideoStartTime;
                }

            }
            invalidate();
            if (timelineListener != null) {
                timelineListener.onTimeChanged(getTimeline());
                SoundEntity entity = findEntityAt(timelineToMsec(startTimeline));
                timelineListener.onEntitySelected(entity);
            }
            // The end is read before the selection is cleared, so the caller gets it even though
            // the clip is no longer selected.
            int endTime = selectedEntity.gVideoEndTime;
            selectedEntity = null;
            return new int[]{2, endTime};
        }
    }

    /**
     * 当控件跳转到某一个时刻的时候，调用该方法
     *
     * @param msec                 音频片段对应到时间轴上的时刻（以毫秒为单位）
     * @param moveTimelineToSecond 是否需要通知监听器
     */
    public void seekToTime(int msec, boolean moveTimelineToSecond) {
        // Milliseconds are turned into timeline units as msec divided by msecPerFrame times 50, so
        // 3000 ms with msecPerFrame 100 gives 1500. The redraw happens whether or not the listener
        // is told.
        startTimeline = (int) (msec * 1.0f / msecPerFrame * 50);
        invalidate();
        if (moveTimelineToSecond && timelineListener != null) {
            SoundEntity entity = findEntityAt(msec);
            timelineListener.onTimeChanged(getTimeline());
            timelineListener.onEntitySelected(entity);
        }
    }

    /**
     * 设置监听器
     */
    public void setOnTimelineListener(TimelineListener listener) {
        // Only one listener is held; a new one replaces the old, and null turns all callbacks off.
        this.timelineListener = listener;
    }

    /**
     * onSlideStart fires on every finger down, onSlideEnd only after a handle drag that moved,
     * onTimeChanged passes getTimeline(), onEntitySelected passes the clip under the cursor or
     * null, and onEntityTouched passes the time in seconds.
     */
    public interface TimelineListener {
        /**
         * 当手指按下时间轴的时候回调
         */
        void onSlideStart(VoiceTimelineView timeline);

        /**
         * 当手柄拖动结束的时候回调
         */
        void onSlideEnd(VoiceTimelineView timeline);

        /**
         * 当时间轴的时间发生变化的时候回调
         */
        void onTimeChanged(int totalMsec);

        /**
         * 当游标处的声音片段发生变化的时候回调
         */
        void onEntitySelected(SoundEntity entity);

        /**
         * 当声音元素被点中或户放开手指的时候，通知主动画处理进行的响应
         */
        void onEntityTouched(boolean isSelected, float timeline);
    }

    /**
     * Resetting to TOUCH makes the handles visible, because handles are drawn in that mode, and
     * makes the next finger down test the handles again.
     */
    public void setCurSoundEntity(SoundEntity entity) {
        this.selectedEntity = entity;
        touchMode = TouchAction.TOUCH;
        invalidate();
    }

    /**
     * Returns null after finishRecording or setEntityPath succeeds, since both clear the
     * selection.
     */
    public SoundEntity getCurSoundEntity() {
        return selectedEntity;
    }

}
