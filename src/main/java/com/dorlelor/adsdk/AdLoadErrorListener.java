package com.dorlelor.adsdk;

import com.a.b.t;

/**
 * Handles a failed ad request
 */
final class AdLoadErrorListener implements com.a.b.o.a {
    private AdLoader loader;

    AdLoadErrorListener(AdLoader loader) {
        this.loader = loader;
    }

    @Override
    public final void a(t error) {
        if (loader.adType != 2) {
            loader.handleRequestError();
        } else {
            if (loader.adListener != null) {
                loader.adListener.onAdError();
            }
        }
    }
}
