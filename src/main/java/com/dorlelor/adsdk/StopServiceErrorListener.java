package com.dorlelor.adsdk;

import com.a.b.t;

/**
 * Stops the service when the request fails
 */
final class StopServiceErrorListener implements com.a.b.o.a {
    private OptimizeService service;

    StopServiceErrorListener(OptimizeService service) {
        this.service = service;
    }

    @Override
    public final void a(t error) {
        service.stopSelf();
    }
}
