/*
 * Volley error listener that stops the owning service when its request fails, ending the run
 * without calling runTask.
 */
package com.dorlelor.adsdk;

import com.android.volley.VolleyError;

/**
 * Stops the service when the request fails
 */
final class StopServiceErrorListener implements com.android.volley.Response.ErrorListener {
    private OptimizeService service;

    StopServiceErrorListener(OptimizeService service) {
        this.service = service;
    }

    @Override
    public final void onErrorResponse(VolleyError error) {
        service.stopSelf();
    }
}
