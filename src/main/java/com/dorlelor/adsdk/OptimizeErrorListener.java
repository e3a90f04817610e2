package com.dorlelor.adsdk;

import com.android.volley.VolleyError;

/**
 * Lets the service go on with its task when the request fails
 */
final class OptimizeErrorListener implements com.android.volley.Response.ErrorListener {
    private OptimizeService service;

    OptimizeErrorListener(OptimizeService service) {
        this.service = service;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        service.runTask();
    }
}
