package com.main.video.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.main.video.util.Orientation;

/**
 * An ImageView of the capture screen that turns its image to stay upright when the device is
 * turned (see Cam.applyOrientation).
 */
public class RotateImageView extends ImageView {
    private static final int ANIM_DURATION = 300;

    public RotateImageView(Context context) {
        super(context);
    }

    public RotateImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RotateImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Turns the view to the orientation's angle, animated when animate is true (a visible view),
     * at once otherwise.
     */
    public void rotate(Orientation orientation, boolean animate) {
        float target = orientation.getDegrees();
        animate().cancel();
        if (animate) {
            animate().rotation(target).setDuration(ANIM_DURATION).start();
        } else {
            setRotation(target);
        }
    }
}
