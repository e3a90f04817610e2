// Stand-in for the vendor's server client (com.vv.vs.Api). Its server cannot be had: a request goes,
// as JSON, to the base URL set in {@link VSCommunityRequest#serverUrl} (empty: no server) and the
// answer comes back through VSApiInterFace on the main thread, 1 for success and 0 for failure.
package com.vv.vs.Api;

public interface VSApiInterFace {
    void VideoShowActionApiCallBake(String actionId, int result, String response);
}
