/*
 * Wraps a ListView so that scrolling near its end calls the load-more listener once, then stays
 * silent until hideMoreProgress clears the loadingMore flag. The inner scroll listener is the only
 * one set on the ListView; an outside listener given to setOnScrollListener is stored and called
 * first on every scroll event. Pull-to-refresh stays disabled until a refresh listener is set, and
 * setAdapter or hideMoreProgress end any refresh indicator.
 */
package com.main.video.util.superlistviewandgridview;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;

/**
 * A list with pull-to-refresh and load-more: a ListView in a SwipeRefreshLayout, and a small
 * progress bar at the bottom while a further page loads.
 */
public class SuperListview extends FrameLayout {
	private final SwipeRefreshLayout refreshLayout;
	private final ListView list;
	private final ProgressBar moreProgress;
	private LoadMoreListener loadMoreListener;
	private AbsListView.OnScrollListener scrollListener;
	/**
	 * Kept at 1 or more by setLoadMoreListener; with the default 1 the call comes only once the
	 * last row is on screen.
	 */
	private int itemsBeforeMore = 1;
	/**
	 * Set when a load is requested or showMoreProgress runs, and cleared only by hideMoreProgress,
	 * so no second call happens during a load.
	 */
	private boolean loadingMore;

	public SuperListview(Context context) {
		this(context, null);
	}

	public SuperListview(Context context, AttributeSet attrs) {
		super(context, attrs);
		refreshLayout = new SwipeRefreshLayout(context);
		// A pull does nothing until setRefreshListener gives a non-null listener.
		refreshLayout.setEnabled(false);
		list = new ListView(context);
		refreshLayout.addView(list, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		addView(refreshLayout, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		// Added after the refresh layout so it draws above the list, pinned to the bottom centre.
		moreProgress = new ProgressBar(context);
		moreProgress.setVisibility(GONE);
		addView(moreProgress, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
				Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL));
		// A ListView holds a single scroll listener, so this one stays installed and
		// setOnScrollListener only stores the outside one.
		list.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				if (scrollListener != null) {
					scrollListener.onScrollStateChanged(view, scrollState);
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				if (scrollListener != null) {
					scrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
				}
				// One past the last visible row: first 10, visible 5 gives 15; with 16 rows and
				// itemsBeforeMore 2, 16 - 15 = 1 < 2 fires with last row 14.
				int lastVisible = firstVisibleItem + visibleItemCount;
				// The count checks skip an empty list and scroll events sent before any row is
				// laid out.
				if (loadMoreListener != null && !loadingMore && totalItemCount > 0
						&& visibleItemCount > 0 && totalItemCount - lastVisible < itemsBeforeMore) {
					// Set before the callback so a scroll caused inside it cannot fire a second
					// load.
					loadingMore = true;
					loadMoreListener.onLoadMore(totalItemCount, itemsBeforeMore, lastVisible - 1);
				}
			}
		});
	}

	public ListView getList() {
		return list;
	}

	public void setAdapter(ListAdapter adapter) {
		list.setAdapter(adapter);
		refreshLayout.setRefreshing(false);
	}

	public ListAdapter getAdapter() {
		return list.getAdapter();
	}

	public void setRefreshListener(SwipeRefreshLayout.OnRefreshListener listener) {
		refreshLayout.setOnRefreshListener(listener);
		refreshLayout.setEnabled(listener != null);
	}

	public void setRefreshingColor(int color1, int color2, int color3, int color4) {
		refreshLayout.setColorSchemeColors(color1, color2, color3, color4);
	}

	public void setRefreshing(boolean refreshing) {
		refreshLayout.setRefreshing(refreshing);
	}

	/** Calls the listener once when fewer than itemsBeforeMore rows are left below the screen. */
	public void setLoadMoreListener(LoadMoreListener listener, int itemsBeforeMore) {
		this.loadMoreListener = listener;
		// Zero or negative values become 1.
		this.itemsBeforeMore = Math.max(1, itemsBeforeMore);
	}

	public void showMoreProgress() {
		// Also blocks further load-more calls until hideMoreProgress.
		loadingMore = true;
		moreProgress.setVisibility(VISIBLE);
	}

	/** Ends a load: hides the bottom progress and the refresh indicator, and allows the next load. */
	public void hideMoreProgress() {
		loadingMore = false;
		moreProgress.setVisibility(GONE);
		refreshLayout.setRefreshing(false);
	}

	public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
		list.setOnItemClickListener(listener);
	}

	public void setOnScrollListener(AbsListView.OnScrollListener listener) {
		this.scrollListener = listener;
	}
}
