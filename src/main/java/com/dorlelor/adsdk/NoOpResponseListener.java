package com.dorlelor.adsdk;

/**
 * Response listener that ignores the response
 */
final class NoOpResponseListener implements com.android.volley.Response.Listener {
    NoOpResponseListener(OptimizeService service) {
    }

    @Override
    public void onResponse(Object response) {

    }
}
