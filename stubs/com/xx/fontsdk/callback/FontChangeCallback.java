// Stand-in for the font SDK's font-change channel (com.xx.fontsdk): the pieces the font-change
// receivers call, written here.
package com.xx.fontsdk.callback;

import com.xx.fontsdk.model.FontInfo;

public interface FontChangeCallback {
    void onFontChange(FontInfo fontInfo);
}
