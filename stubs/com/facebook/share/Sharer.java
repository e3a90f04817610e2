// Stand-in for the Facebook SDK (sign-in, sharing, app events): no Facebook service can be had
// here, so sign-in and sharing report failure to the callback given and app events record nothing.
package com.facebook.share;

public interface Sharer {
    /** What a share gives; no share succeeds here. */
    class Result {
    }
}
