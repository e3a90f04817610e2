/*
 * Declares an empty marker interface with no methods.
 */
package com.main.video.tool;

public interface ListenerMarker {

}
