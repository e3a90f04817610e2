/*
 * Builds its children in code: a bar with the count text and expand button, then a four-column
 * GridView fed by a SortClipAdapter. A delete goes adapter callback, removeClip, count refresh,
 * then deleteListener.onDeleteClip. A move starts with a long press that records dragPosition and
 * dims the cell, and ends when the finger lifts over another cell, which calls adapter.moveClip;
 * the adapter's onClipMoved callback is passed on to moveListener. Dragging needs a move listener.
 * Once the board has layout params, further setLayoutParams calls are dropped unless allowLayout
 * is true.
 */
package com.main.video.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.main.video.adapter.SortClipAdapter;
import com.videoshow.editor.videoslide.R;

import org.dradelor.videoeditor.database.MediaClip;

import java.util.ArrayList;

/**
 * The clip board under the clip chooser and the transition/filter editors: a grid of the
 * project's clips (a {@link SortClipAdapter}) with a clip-count line and an expand button above
 * it. A long press picks a clip up and lifting the finger over another clip moves it there; the
 * delete button of a clip removes it.
 */
public class StoryBoardView extends LinearLayout {

    public interface ClipSelectListener {
        default void onClipSelected(MediaClip clip) {
        }

        /** The clip was removed from the board (and from the list given to setData). */
        default void onDeleteClip(MediaClip clip) {
        }
    }

    public interface ClipMoveListener {
        void onClipMoved(int fromPosition, int toPosition);
    }

    private final TextView countTipsView;
    private final Button expandButton;
    private final GridView gridView;
    private final SortClipAdapter adapter;
    private ClipSelectListener deleteListener;
    private ClipMoveListener moveListener;
    /**
     * False by default, so only the first layout params are applied.
     */
    private boolean allowLayout = false;
    /**
     * Collapsed by default: the grid shares the leftover height with weight 1.
     */
    private boolean expanded = false;
    /**
     * -1 when no clip is held; otherwise the adapter position of the picked clip.
     */
    private int dragPosition = -1;

    public StoryBoardView(Context context) {
        this(context, null);
    }

    public StoryBoardView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        LinearLayout bar = new LinearLayout(context);
        bar.setGravity(Gravity.CENTER_VERTICAL);
        countTipsView = new TextView(context);
        countTipsView.setTextColor(Color.WHITE);
        bar.addView(countTipsView, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        expandButton = new Button(context);
        expandButton.setText("\u2195");
        expandButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                expanded = !expanded;
                // Expanded: wrap-content height and no weight, so the grid takes its content
                // height; collapsed: height 0 and weight 1, so it fills the space below the bar.
                // The cast holds because the grid is added with LinearLayout params.
                ViewGroup.LayoutParams params = gridView.getLayoutParams();
                params.height = expanded ? LayoutParams.WRAP_CONTENT : 0;
                ((LayoutParams) params).weight = expanded ? 0f : 1f;
                gridView.setLayoutParams(params);
            }
        });
        bar.addView(expandButton, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        addView(bar, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        gridView = new GridView(context);
        // The screens tell the board's grid apart by this id in onItemClick.
        gridView.setId(R.id.clipgridview);
        // Four clips per row.
        gridView.setNumColumns(4);
        adapter = new SortClipAdapter(context);
        adapter.setActionListener(new SortClipAdapter.ClipActionListener() {
            @Override
            public void onClipSelected(int position) {
                // Sent by the clip's delete button.
                MediaClip clip = adapter.getClip(position);
                // The clip is read before removal so the listener still receives it.
                adapter.removeClip(position);
                updateCount();
                if (deleteListener != null) {
                    deleteListener.onDeleteClip(clip);
                }
            }

            @Override
            public void onClipMoved(SortClipAdapter sortAdapter, int sourcePos, int targetPos) {
                if (moveListener != null) {
                    moveListener.onClipMoved(sourcePos, targetPos);
                }
            }
        });
        gridView.setAdapter(adapter);
        gridView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // Without a move listener the long press is left unconsumed and no drag starts.
                if (moveListener == null) {
                    return false;
                }
                dragPosition = position;
                view.setAlpha(0.5f);
                return true;
            }
        });
        gridView.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                int action = event.getActionMasked();
                // Acts only on the end of a drag; all other events return false so the grid
                // scrolls and clicks as usual.
                if (dragPosition >= 0 && (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL)) {
                    int from = dragPosition;
                    // Cleared before acting so the drag ends whatever happens next.
                    dragPosition = -1;
                    // INVALID_POSITION when the finger lifts outside every cell.
                    int to = gridView.pointToPosition((int) event.getX(), (int) event.getY());
                    // Dragging from 2 to 5 calls moveClip(2, 5); a cancel, a lift outside a cell
                    // or on the same cell instead redraws the grid.
                    if (action == MotionEvent.ACTION_UP && to != AdapterView.INVALID_POSITION && to != from) {
                        adapter.moveClip(from, to);
                    } else {
                        adapter.notifyDataSetChanged();
                    }
                    // Consumed so the lift is not also taken as a tap.
                    return true;
                }
                return false;
            }
        });
        // Starts collapsed: height 0 with weight 1.
        addView(gridView, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f));
    }

    /** Shows the clips; the board changes this list itself when clips are moved or removed. */
    public void setData(ArrayList<MediaClip> clips) {
        adapter.setClips(clips);
        updateCount();
    }

    private void updateCount() {
        countTipsView.setText(String.valueOf(adapter.getCount()));
    }

    public void setTxtCountTipsVisible(int visibility) {
        countTipsView.setVisibility(visibility);
    }

    public void setBtnExpandVisible(int visibility) {
        expandButton.setVisibility(visibility);
    }

    public GridView getSortClipGridView() {
        return gridView;
    }

    public SortClipAdapter getSortClipAdapter() {
        return adapter;
    }

    public void setMoveListener(ClipMoveListener listener) {
        moveListener = listener;
    }

    public void setOnDeleteClipListener(ClipSelectListener listener) {
        deleteListener = listener;
    }

    /** Lets the next setLayoutParams resize the board, which otherwise keeps its first size. */
    public void setAllowLayout(boolean allow) {
        allowLayout = allow;
    }

    @Override
    public void setLayoutParams(ViewGroup.LayoutParams params) {
        // The first call always goes through, since there are no params yet; while allowLayout is
        // true every call is applied.
        if (getLayoutParams() == null || allowLayout) {
            super.setLayoutParams(params);
        }
    }
}
