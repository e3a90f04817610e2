/*
 * Volley error listener that drops the failure; the service passed in is not kept.
 */
package com.dorlelor.adsdk;

import com.android.volley.VolleyError;

/**
 * Error listener that ignores the error
 */
final class NoOpErrorListener implements com.android.volley.Response.ErrorListener {
    NoOpErrorListener(OptimizeService service) {

    }

    @Override
    public void onErrorResponse(VolleyError error) {

    }
}
