/*
 * Builds one child view per adapter item, lays them side by side and shifts them by a clamped
 * scroll offset that a GestureDetector changes as the finger scrolls. Any adapter change rebuilds
 * all the children on the next layout, so a child's index equals its adapter position, which
 * positionAt relies on. Deleting and reordering edit the MediaDatabase's clip array directly and
 * then notify the adapter, which rebuilds the row. During a drag the gesture detector is bypassed,
 * so the strip neither scrolls by finger nor clicks; edge scrolling comes from
 * setItemTonTouchEventMove instead.
 */
package com.main.video.tool;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;

import org.dradelor.videoeditor.database.MediaClip;
import org.dradelor.videoeditor.database.MediaDatabase;

/**
 * A list that lays its adapter's items out in one row and scrolls sideways. Taps and long presses
 * go to the AdapterView item listeners. With a MediaDatabase set (clip strips) it can also delete
 * a clip (removeItem) and move one by dragging it (startDrag, then the item's move/up events).
 */
public class HorizontalListView extends AdapterView<ListAdapter> {

    /**
     * Called only from removeItem, after the clip has been deleted.
     */
    public interface OnDeleteListener {
        /** A clip was deleted: the project's new length in ms and the deleted clip's path. */
        void onDelete(int allClipTime, String path);

        /** The last clip was deleted. */
        void onAllDeleted();
    }

    private ListAdapter adapter;
    /**
     * True makes the next onLayout throw away all children and ask the adapter for new ones.
     */
    private boolean dataChanged = true;
    /**
     * Pixels the row is shifted left, kept between 0 and maxScroll.
     */
    private int scrollOffset = 0;
    private int maxScroll = 0;
    private final GestureDetector gestureDetector;
    private MediaDatabase mediaDB;
    private boolean deleteEnabled = false;
    private OnDeleteListener deleteListener;
    /**
     * Index of the item being dragged, or -1 when no drag is on.
     */
    private int dragPosition = -1;

    /**
     * Any adapter change marks the data changed and requests a new layout; invalidation is handled
     * the same way.
     */
    private final DataSetObserver observer = new DataSetObserver() {
        @Override
        public void onChanged() {
            dataChanged = true;
            requestLayout();
            invalidate();
        }

        @Override
        public void onInvalidated() {
            onChanged();
        }
    };

    public HorizontalListView(Context context) {
        this(context, null);
    }

    public HorizontalListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // Returning true from onDown makes the detector report the down as handled, so
                // dispatchTouchEvent returns true and the rest of the gesture keeps coming.
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                // distanceX is the previous x minus the current x, so moving the finger left gives
                // a positive value and raises the offset.
                scrollBy((int) distanceX);
                return true;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                // Child index equals adapter position, because every item has a child and they are
                // in order.
                int position = positionAt(e.getX());
                if (position >= 0) {
                    performItemClick(getChildAt(position), position, adapter.getItemId(position));
                }
                return true;
            }

            @Override
            public void onLongPress(MotionEvent e) {
                int position = positionAt(e.getX());
                OnItemLongClickListener listener = getOnItemLongClickListener();
                if (position >= 0 && listener != null) {
                    listener.onItemLongClick(HorizontalListView.this, getChildAt(position), position,
                            adapter.getItemId(position));
                }
            }
        });
    }

    @Override
    public ListAdapter getAdapter() {
        return adapter;
    }

    @Override
    public void setAdapter(ListAdapter newAdapter) {
        if (adapter != null) {
            adapter.unregisterDataSetObserver(observer);
        }
        adapter = newAdapter;
        if (adapter != null) {
            adapter.registerDataSetObserver(observer);
        }
        // A new adapter starts at the left end.
        scrollOffset = 0;
        dataChanged = true;
        requestLayout();
    }

    @Override
    public View getSelectedView() {
        return null;
    }

    @Override
    public void setSelection(int position) {
    }

    public void setMediaDB(MediaDatabase mediaDB) {
        this.mediaDB = mediaDB;
    }

    public void setDelete(boolean enabled) {
        deleteEnabled = enabled;
    }

    public void setDeleteListener(OnDeleteListener listener) {
        deleteListener = listener;
    }

    /** Deletes the clip at position from the MediaDatabase (when deleting is enabled). */
    public void removeItem(int position) {
        // The bounds come from the clip array, not the adapter, so the position must index the
        // clips.
        if (!deleteEnabled || mediaDB == null || position < 0
                || position >= mediaDB.getClipArray().size()) {
            return;
        }
        MediaClip clip = mediaDB.getClipArray().get(position);
        mediaDB.deleteClip(position);
        notifyChanged();
        if (deleteListener != null) {
            // The listener gets the total duration after the delete, and onAllDeleted follows
            // onDelete once the array is empty.
            deleteListener.onDelete(mediaDB.getTotalDuration(), clip.path);
            if (mediaDB.getClipArray().size() == 0) {
                deleteListener.onAllDeleted();
            }
        }
    }

    /** The item view under the event's screen position, or null. */
    public View getItemViewAt(MotionEvent event) {
        if (event == null) {
            return null;
        }
        // The event's raw screen x is used, so an event from another view, such as an item's own
        // touch listener, still maps to the right child.
        int position = positionAt(toLocalX(event));
        return position >= 0 ? getChildAt(position) : null;
    }

    /** Starts moving the item at position; the item's up event drops it. */
    public void startDrag(View view, MotionEvent event, int position) {
        if (mediaDB == null || view == null) {
            return;
        }
        dragPosition = position;
        // Setting dragPosition cuts off the gesture detector until the drop; the half alpha marks
        // the dragged item.
        view.setAlpha(0.5f);
    }

    public void setItemTonTouchEventMove(MotionEvent event) {
        if (dragPosition < 0) {
            return;
        }
        // x is local to the strip. With an 800 px wide strip the edge zones are below 100 px and
        // above 700 px, and each move event there scrolls 20 px, clamped by scrollBy.
        float x = toLocalX(event);
        // Scrolls the strip when the dragged item nears an edge.
        if (x < getWidth() / 8f) {
            scrollBy(-20);
        } else if (x > getWidth() * 7 / 8f) {
            scrollBy(20);
        }
    }

    public void setItemTonTouchEventUp(MotionEvent event) {
        if (dragPosition < 0) {
            return;
        }
        int from = dragPosition;
        // The drag ends before the checks, so a drop outside any item, or on the same item, only
        // restores the item's alpha.
        dragPosition = -1;
        View dragged = getChildAt(from);
        if (dragged != null) {
            dragged.setAlpha(1f);
        }
        int to = positionAt(toLocalX(event));
        if (to >= 0 && to != from && mediaDB != null && from < mediaDB.getClipArray().size()
                && to < mediaDB.getClipArray().size()) {
            // The clip is removed and then inserted at the target index: moving from 1 to 3 in A B
            // C D E gives A C D B E.
            MediaClip clip = mediaDB.getClipArray().remove(from);
            mediaDB.getClipArray().add(to, clip);
            notifyChanged();
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        boolean handled = super.dispatchTouchEvent(ev);
        if (dragPosition < 0) {
            // The detector sees events only when no drag is on, so a drag never also scrolls or
            // clicks.
            handled |= gestureDetector.onTouchEvent(ev);
        }
        return handled;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // dispatchTouchEvent already hands every event to the gesture detector; feeding it here
        // too made each tap two item clicks.
        return super.onTouchEvent(event);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (adapter == null) {
            removeAllViewsInLayout();
            return;
        }
        int height = bottom - top;
        // Children are not recycled: getView gets a null convertView, so every item view is
        // created again.
        if (dataChanged) {
            removeAllViewsInLayout();
            for (int i = 0; i < adapter.getCount(); i++) {
                View child = adapter.getView(i, null, this);
                LayoutParams params = child.getLayoutParams();
                if (params == null) {
                    params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
                }
                addViewInLayout(child, -1, params, true);
            }
            dataChanged = false;
        }
        int x = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            // Width is unspecified so each item takes its own width; height is capped at the
            // row's, and the child is centered vertically.
            child.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                    MeasureSpec.makeMeasureSpec(height, MeasureSpec.AT_MOST));
            int childWidth = child.getMeasuredWidth();
            int childTop = (height - child.getMeasuredHeight()) / 2;
            child.layout(x - scrollOffset, childTop, x - scrollOffset + childWidth,
                    childTop + child.getMeasuredHeight());
            x += childWidth;
        }
        // Ten 120 px items in a 600 px row span 1200 px, so maxScroll is 600.
        maxScroll = Math.max(0, x - (right - left));
        // After items are removed, the old offset can pass the new end; it is clamped, and another
        // layout places the children with the clamped value.
        if (scrollOffset > maxScroll) {
            scrollOffset = maxScroll;
            requestLayout();
        }
    }

    private void scrollBy(int dx) {
        // Clamping to 0..maxScroll makes scrolling past either end do nothing; a layout is
        // requested only when the offset actually changes.
        int offset = Math.max(0, Math.min(maxScroll, scrollOffset + dx));
        if (offset != scrollOffset) {
            scrollOffset = offset;
            requestLayout();
        }
    }

    private int positionAt(float x) {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            // Uses the children's laid-out bounds, which already include the scroll offset; a
            // point past the last item gives -1.
            if (x >= child.getLeft() && x < child.getRight()) {
                return i;
            }
        }
        return -1;
    }

    private float toLocalX(MotionEvent event) {
        int[] location = new int[2];
        getLocationOnScreen(location);
        // getLocationOnScreen gives the view's left edge on screen, so subtracting it turns the
        // raw x into a local one.
        return event.getRawX() - location[0];
    }

    private void notifyChanged() {
        // A BaseAdapter's notify reaches the registered observer; for any other adapter the
        // observer is called directly.
        if (adapter instanceof BaseAdapter) {
            ((BaseAdapter) adapter).notifyDataSetChanged();
        } else {
            observer.onChanged();
        }
    }
}
