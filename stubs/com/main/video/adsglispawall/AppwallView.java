// Stand-in for the Glispa app-wall view (ads): it loads no ad and stays empty, so the screen
// goes on as it does without ads.
package com.main.video.adsglispawall;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class AppwallView extends FrameLayout {
    public AppwallView(Context context) {
        super(context);
    }

    public AppwallView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setParam(String key, String value) {
    }

    public void loadAd(String appwallId) {
    }
}
