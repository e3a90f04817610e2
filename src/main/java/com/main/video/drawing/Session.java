/*
 * Lifecycle contract made of two calls: start, then stop.
 */
package com.main.video.drawing;

public interface Session {
    void start();

    void stop();

}
