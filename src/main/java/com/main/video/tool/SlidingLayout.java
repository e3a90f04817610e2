package com.main.video.tool;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

/**
 * A strip that scrolls sideways and shows one cell per adapter item (the effect strip of
 * FxActivity). A tap on a cell selects it and tells the OnSelectListener.
 */
public class SlidingLayout extends HorizontalScrollView {
    private final LinearLayout container;
    private OnSelectListener listener;
    private BaseAdapter adapter;
    private int selectedIndex = -1;

    public SlidingLayout(Context context) {
        this(context, null);
    }

    public SlidingLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setHorizontalScrollBarEnabled(false);
        container = new LinearLayout(context);
        container.setOrientation(LinearLayout.HORIZONTAL);
        super.addView(container, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
    }

    public void setOnSelectOnclickListener(OnSelectListener listener) {
        this.listener = listener;
    }

    /** Builds one cell per item of the adapter, in place of the cells shown before. */
    public void setAdapter(BaseAdapter adapter) {
        this.adapter = adapter;
        container.removeAllViews();
        selectedIndex = -1;
        for (int i = 0; i < adapter.getCount(); i++) {
            final int position = i;
            View cell = adapter.getView(i, null, container);
            cell.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectItem(position);
                    if (listener != null) {
                        listener.onSelect(v, position);
                    }
                }
            });
            container.addView(cell);
        }
    }

    /** Marks the cell at position as selected and scrolls it into view; the listener is not told. */
    public void selectItem(int position) {
        if (position < 0 || position >= container.getChildCount()) {
            return;
        }
        if (selectedIndex >= 0 && selectedIndex < container.getChildCount()) {
            container.getChildAt(selectedIndex).setSelected(false);
        }
        selectedIndex = position;
        final View cell = container.getChildAt(position);
        cell.setSelected(true);
        post(new Runnable() {
            @Override
            public void run() {
                smoothScrollTo(Math.max(0, cell.getLeft() - (getWidth() - cell.getWidth()) / 2), 0);
            }
        });
    }

    /** Removes the cells (the strip itself stays). */
    @Override
    public void removeAllViews() {
        container.removeAllViews();
        selectedIndex = -1;
    }

    public interface OnSelectListener {
        void onSelect(View v, int position);
    }
}
