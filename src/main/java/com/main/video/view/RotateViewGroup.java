package com.main.video.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.main.video.util.Orientation;

/**
 * A FrameLayout whose content turns with the device on the capture screen (Cam) and in the
 * rows of its clip and filter lists (ClipAdapter, FilterAdapter).
 */
public class RotateViewGroup extends FrameLayout {
    private static final int ANIM_DURATION = 300;

    /**
     * True (the default) for list rows that are reused and bound again through
     * updateOrientation; the fixed layouts of the capture screen set it to false.
     */
    private boolean recycle = true;
    private Orientation orientation = Orientation.PORTRAIT;

    public RotateViewGroup(Context context) {
        super(context);
    }

    public RotateViewGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RotateViewGroup(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setRecycle(boolean recycle) {
        this.recycle = recycle;
    }

    public Orientation getOrientation() {
        return orientation;
    }

    /** Sets the angle at once. */
    public void setOrientation(Orientation orientation) {
        this.orientation = orientation;
        animate().cancel();
        setRotation(orientation.getDegrees());
    }

    /** Turns to the orientation, animated when animate is true (a visible group). */
    public void rotate(Orientation orientation, boolean animate) {
        this.orientation = orientation;
        animate().cancel();
        if (animate) {
            animate().rotation(orientation.getDegrees()).setDuration(ANIM_DURATION).start();
        } else {
            setRotation(orientation.getDegrees());
        }
    }

    /**
     * Binds a list row: while rotating, the row turns from the previous sensor angle
     * (fromAngle) to the new orientation; otherwise it takes the new angle at once.
     */
    public void updateOrientation(Orientation orientation, int fromAngle, boolean rotating) {
        if (rotating) {
            this.orientation = orientation;
            animate().cancel();
            setRotation(Orientation.degreesForAngle(fromAngle));
            animate().rotation(orientation.getDegrees()).setDuration(ANIM_DURATION).start();
        } else {
            setOrientation(orientation);
        }
    }
}
