package com.main.video.util.superlistviewandgridview;

import com.main.video.model.AudioSegment;

import java.util.Comparator;

/**
 * Orders audio segments by start time: order 1 earliest first, -1 latest first.
 */
public class SortOrderComparator implements Comparator<AudioSegment> {
    private final int order;

    public SortOrderComparator(int order) {
        this.order = order;
    }

    @Override
    public int compare(AudioSegment a, AudioSegment b) {
        int c = a.startTime < b.startTime ? -1 : (a.startTime == b.startTime ? 0 : 1);
        return order == -1 ? -c : c;
    }
}
