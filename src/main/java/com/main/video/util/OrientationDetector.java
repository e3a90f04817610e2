/*
 * Passes each device orientation angle from OrientationEventListener to an optional
 * OrientationListener, logging it first. Events arrive only after enable() is called on the
 * detector.
 */
package com.main.video.util;

import android.content.Context;
import android.view.OrientationEventListener;

import com.main.video.tool.LogUtil;

/**
 * 检测屏幕方向
 */
public class OrientationDetector extends OrientationEventListener {
    private String logTag = "EdOrientationDetector";
    private OrientationListener listener = null;
    private Context context;
    
    public OrientationDetector(Context context,  OrientationListener listener) {
        super(context);
        this.context = context;
        this.listener = listener;
    }

    /**
     * The angle is forwarded unchanged, including ORIENTATION_UNKNOWN (-1) when the device lies
     * flat.
     */
    @Override
    public void onOrientationChanged(int orientation) {
        LogUtil.debug(logTag, "onOrientationChanged:" + orientation);
        if (listener != null) {
            listener.onAngleChanged(orientation);
        }
    }
    
    public static interface OrientationListener {
        void onAngleChanged(int angle);
    }
}
