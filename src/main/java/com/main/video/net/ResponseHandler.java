/*
 * Receives an HTTP status code and the raw response body, as likeMedia's handler does.
 */
package com.main.video.net;

public interface ResponseHandler {
	public void onResponse(int statusCode, byte[] responseBody);
}
