/*
 * Pen variant whose paint has an emboss mask with light direction (1,1,1), ambient 0.4, specular 6
 * and blur radius 3.5, giving strokes a raised look.
 */
package com.main.video.pen;

import android.graphics.EmbossMaskFilter;
import android.graphics.MaskFilter;
import android.graphics.Paint;

public class EmbossPen extends Pen {

    private MaskFilter embossFilter = new EmbossMaskFilter(new float[]{1, 1, 1},
            0.4f, 6, 3.5f);

    public EmbossPen(int width, int color, Paint.Style style) {
        super(width, color, style);
        // Applied after super(), which has just created the Paint.
        paint.setMaskFilter(embossFilter);
    }

    @Override
    public String toString() {
        return "\tEmboss: \tshap: " + renderer + "\thasDraw: " + isDrawn() + "\tsize: " + width + "\tstyle:" + style;
    }
}
