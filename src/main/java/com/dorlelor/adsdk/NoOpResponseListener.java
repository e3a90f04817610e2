package com.dorlelor.adsdk;

/**
 * Response listener that ignores the response
 */
final class NoOpResponseListener implements com.a.b.o.b {
    NoOpResponseListener(OptimizeService service) {
    }

    @Override
    public void a(Object response) {

    }
}
