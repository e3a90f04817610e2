/*
 * Pen variant whose paint carries a normal blur mask of radius 8, so everything it renders has
 * softened edges.
 */
package com.main.video.pen;

import android.graphics.BlurMaskFilter;
import android.graphics.MaskFilter;
import android.graphics.Paint;

public class BlurPen extends Pen {

    private MaskFilter blurFilter = new BlurMaskFilter(8f, BlurMaskFilter.Blur.NORMAL);

    public BlurPen(int width, int color, Paint.Style style) {
        super(width, color, style);
        // Set after super(), because configure creates the Paint inside the Pen constructor.
        paint.setMaskFilter(blurFilter);
    }

    @Override
    public String toString() {
        return "type:blurPen: \tshap: " + renderer + "\thasDraw: " + isDrawn() + "\tsize: " + width + "\tstyle:" + style;
    }
}
