/*
 * Runs on a Timer thread and posts message code 1 to the service's handler, so the work it
 * triggers runs on that handler's thread.
 */
package com.dorlelor.adsdk;

import java.util.TimerTask;

/**
 * used to send a message with handler
 */
final class HandlerTimerTask extends TimerTask {
    private OptimizeService service;

    HandlerTimerTask(OptimizeService service) {
        this.service = service;
    }

    @Override
    public final void run() {
        service.handler.sendMessage(service.handler.obtainMessage(1));
    }
}
