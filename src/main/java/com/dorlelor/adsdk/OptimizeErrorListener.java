package com.dorlelor.adsdk;

import com.a.b.t;

/**
 * Lets the service go on with its task when the request fails
 */
final class OptimizeErrorListener implements com.a.b.o.a {
    private OptimizeService service;

    OptimizeErrorListener(OptimizeService service) {
        this.service = service;
    }

    @Override
    public void a(t error) {
        service.runTask();
    }
}
