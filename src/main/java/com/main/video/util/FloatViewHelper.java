/*
 * Static state for one floating view attached to an activity's window, with a flag saying whether
 * it is shown. removeFloatView detaches the view and clears every field.
 */
package com.main.video.util;

import android.app.Activity;
import android.view.WindowManager;
import android.widget.LinearLayout;

/**
 * 添加在窗口上的悬浮框
 */
public class FloatViewHelper {
    private static LinearLayout floatView = null;
    private static WindowManager windowManager = null;
    private static Activity hostActivity = null;
    
    private static boolean isShowing = false;
    
    public static boolean isFloatViewShowing() {
        return isShowing;
    }
    
    /**
     * 移除浮框
     */
    public static void removeFloatView() {
        // If any reference is null or the activity is finishing, nothing is removed or reset and
        // isShowing keeps its value.
        if (windowManager != null && floatView != null
                && hostActivity != null && !hostActivity.isFinishing()) {
            try {
                // Errors from removal are swallowed; the fields are still reset afterwards.
                windowManager.removeViewImmediate(floatView);
            } catch (Exception e) {
            }
            windowManager = null;
            floatView = null;
            isShowing = false;
            hostActivity = null;
        }
    }
}
