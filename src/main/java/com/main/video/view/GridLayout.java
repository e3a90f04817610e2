/*
 * Lays out the adapter's views in rows of three, each cell a third of the inner width and every
 * cell as tall as the tallest child, so all rows match. onMeasure measures twice, first with free
 * height to find that tallest child, then exactly; onLayout then places child i at column i % 3
 * and row i / 3 using those sizes. Each cell's click handler reads onItemClickListener at tap
 * time, so the listener may be set before or after the adapter.
 */
package com.main.video.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/**
 * A grid of equal cells, three per row, filled from a GridAdapter; a tap on a cell goes to the
 * OnItemClickListener with the cell's index.
 */
public class GridLayout extends ViewGroup {
	private static final int COLUMNS = 3;

	public interface GridAdapter {
		View getView(int position);

		int getCount();
	}

	public interface OnItemClickListener {
		void onItemClick(View view, int position);
	}

	private OnItemClickListener onItemClickListener;

	public GridLayout(Context context) {
		super(context);
	}

	public GridLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public GridLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/** Replaces the cells with the adapter's views. */
	public void setGridAdapter(GridAdapter adapter) {
		removeAllViews();
		if (adapter == null) {
			return;
		}
		// Views are taken from the adapter once; later adapter changes show only after another
		// setGridAdapter call.
		for (int i = 0; i < adapter.getCount(); i++) {
			final View child = adapter.getView(i);
			final int position = i;
			child.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (onItemClickListener != null) {
						onItemClickListener.onItemClick(v, position);
					}
				}
			});
			addView(child);
		}
	}

	public void setOnItemClickListener(OnItemClickListener listener) {
		this.onItemClickListener = listener;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		// Integer division: an inner width of 100 gives cells of 33, leaving 1 pixel unused at the
		// right.
		int cellWidth = (width - getPaddingLeft() - getPaddingRight()) / COLUMNS;
		int childWidthSpec = MeasureSpec.makeMeasureSpec(Math.max(0, cellWidth), MeasureSpec.EXACTLY);
		// Rounds up: 7 children make 3 rows.
		int rows = (getChildCount() + COLUMNS - 1) / COLUMNS;
		int rowHeight = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			// Unspecified height lets each child report its natural height.
			child.measure(childWidthSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
			rowHeight = Math.max(rowHeight, child.getMeasuredHeight());
		}
		// Second pass forces every cell to the shared row height.
		int childHeightSpec = MeasureSpec.makeMeasureSpec(rowHeight, MeasureSpec.EXACTLY);
		for (int i = 0; i < getChildCount(); i++) {
			getChildAt(i).measure(childWidthSpec, childHeightSpec);
		}
		int height = rows * rowHeight + getPaddingTop() + getPaddingBottom();
		// resolveSize keeps the height within the parent's limit.
		setMeasuredDimension(width, resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			// After onMeasure all cells share one size, so each child's measured width and height
			// serve as the column and row step.
			int left = getPaddingLeft() + (i % COLUMNS) * child.getMeasuredWidth();
			int top = getPaddingTop() + (i / COLUMNS) * child.getMeasuredHeight();
			child.layout(left, top, left + child.getMeasuredWidth(), top + child.getMeasuredHeight());
		}
	}
}
