/*
 * Handles a failed Volley ad request. For any ad type other than 2, the loader's own error
 * handling runs. For type 2, only the ad listener is told of the error, and only if one is set.
 */
package com.dorlelor.adsdk;

import com.android.volley.VolleyError;

/**
 * Handles a failed ad request
 */
final class AdLoadErrorListener implements com.android.volley.Response.ErrorListener {
    private AdLoader loader;

    AdLoadErrorListener(AdLoader loader) {
        this.loader = loader;
    }

    @Override
    public final void onErrorResponse(VolleyError error) {
        if (loader.adType != 2) {
            loader.handleRequestError();
        } else {
            if (loader.adListener != null) {
                loader.adListener.onAdError();
            }
        }
    }
}
