package com.main.video.receiver;

import com.main.video.App;
import com.xx.fontsdk.callback.FontChangeCallback;
import com.xx.fontsdk.model.FontInfo;

/**
 * The installer that ChangeFontBroadcastReceiver creates by the name in assets/fontsdk.config: on a
 * font change the app reads its font lists again, so the text editor shows the fonts as they now are.
 */
public class FontChangeInstaller implements FontChangeCallback {

    @Override
    public void onFontChange(FontInfo fontInfo) {
        App.getInstance().initData(false, true);
    }
}
