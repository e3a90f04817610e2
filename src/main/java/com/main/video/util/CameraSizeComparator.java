/*
 * Orders camera sizes by width, then by height, ascending by default; built with sortOrder -1, it
 * swaps the operands to sort descending.
 */
package com.main.video.util;

import android.hardware.Camera.Size;

import java.util.Comparator;

public class CameraSizeComparator implements Comparator {

    /**
     * 默认升序, -1表示降序
     */
    private int sortOrder;

    public CameraSizeComparator() {
    }

    public CameraSizeComparator(int sortOrder) {
        this.sortOrder = sortOrder;
    }

    public int compareWidthHeight(Size lhs, Size rhs) {
        if (lhs.width != rhs.width) {
            // Returns raw pixel differences. For example, 1280x720 against 1920x1080 gives -640,
            // so the first comes first in ascending order.
            return lhs.width - rhs.width;
        }
        return lhs.height - rhs.height;
    }

    private int compareReversed(Size lhs, Size rhs) {
        return compareWidthHeight(rhs, lhs);
    }

    public int compareWithOrder(Size lhs, Size rhs) {
        if (sortOrder == (-1)) {
            return compareReversed(lhs, rhs);
        }
        return compareWidthHeight(lhs, rhs);
    }

    @Override
    public int compare(Object lhs, Object rhs) {
        return compareWithOrder((Size) lhs, (Size) rhs);
    }
}
