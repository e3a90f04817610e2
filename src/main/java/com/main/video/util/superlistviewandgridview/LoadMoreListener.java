package com.main.video.util.superlistviewandgridview;

/**
 * Called by SuperListview when the list is scrolled near its end and a further page may be
 * loaded.
 */
public interface LoadMoreListener {
	/**
	 * @param itemCount the rows in the list
	 * @param itemsBeforeMore how many rows before the end the call is made
	 * @param lastVisiblePosition the last row shown
	 */
	void onLoadMore(int itemCount, int itemsBeforeMore, int lastVisiblePosition);
}
