/*
 * Orders ClipItem entries by timeModified, newest first, through the raw Comparator interface;
 * compare casts both arguments to ClipItem, so any other type throws ClassCastException.
 */
package com.main.video.tool;

import java.util.Comparator;

public class EntryComparator implements Comparator {
	@Override
	public int compare(Object first, Object second) {
		ClipItem firstItem = (ClipItem) first;
		ClipItem secondItem = (ClipItem) second;
		return compareEntries(firstItem, secondItem);
	}

	// 按timeModified降序排列
	public int compareEntries(ClipItem left, ClipItem right) {
		// A larger timeModified sorts first. Equal keys compare as 0.
		if (right.timeModified < left.timeModified)
			return -1;
		if (right.timeModified == left.timeModified)
			return 0;
		return 1;
	}
}
