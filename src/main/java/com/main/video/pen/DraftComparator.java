/*
 * Orders PaintDraftEntity objects by their time value. The order is ascending by default and
 * descending when the comparator is built with order -1; any other order value gives ascending.
 */
package com.main.video.pen;

import java.util.Comparator;

import org.dradelor.videoeditor.database.PaintDraftEntity;

public class DraftComparator implements Comparator {

    private int order;

    public DraftComparator(int order) {
        this.order = order;
    }

    private int compareByTime(PaintDraftEntity d1, PaintDraftEntity d2) {
        return d1.getTime() > d2.getTime() ? 1 : (d1.getTime() < d2.getTime() ? -1 : 0);
    }

    private int compareReversed(PaintDraftEntity d1, PaintDraftEntity d2) {
        // Swapping the arguments inverts the sign. For example, times 5 and 9 give 1 here instead
        // of -1.
        return compareByTime(d2, d1);
    }

    public int compareDrafts(PaintDraftEntity e1, PaintDraftEntity e2) {
        return order == -1
                ? compareReversed(e1, e2)
                : compareByTime(e1, e2);
    }

    @Override
    public int compare(Object o, Object o2) {
        // Raw Comparator: any element that is not a PaintDraftEntity throws ClassCastException.
        return compareDrafts((PaintDraftEntity) o, (PaintDraftEntity) o2);
    }
}
