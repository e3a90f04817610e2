// Stand-in for the third-party switch widget com.kk.SwitchButton: the platform Switch, a
// CompoundButton, so the settings switch toggles and reports its checked state.
package com.kk;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Switch;

public class SwitchButton extends Switch {
    public SwitchButton(Context context) {
        super(context);
    }

    public SwitchButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
