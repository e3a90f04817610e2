// Stand-in for the third-party font SDK (com.xx.font): its font server cannot be had here, so the
// hot-font list and downloads report failure; fonts already in its local folder are listed, loaded
// and removed for real.
package com.xx.font.listener;

import android.graphics.Typeface;

public interface FontLoadListener {
    void onLoaded(String fileName, Typeface typeface);

    void onFailed(String fileName, String errorMessage);
}
