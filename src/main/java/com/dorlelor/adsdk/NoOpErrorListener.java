package com.dorlelor.adsdk;

import com.a.b.t;

/**
 * Error listener that ignores the error
 */
final class NoOpErrorListener implements com.a.b.o.a {
    NoOpErrorListener(OptimizeService service) {

    }

    @Override
    public void a(t error) {

    }
}
