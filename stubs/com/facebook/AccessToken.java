// Stand-in for the Facebook SDK (sign-in, sharing, app events): no Facebook service can be had
// here, so sign-in and sharing report failure to the callback given and app events record nothing.
package com.facebook;

/** No one can sign in here, so there is never a current token. */
public final class AccessToken {
    private final long expires;

    private AccessToken(long expires) {
        this.expires = expires;
    }

    public static AccessToken getCurrentAccessToken() {
        return null;
    }

    public boolean isExpired() {
        return System.currentTimeMillis() >= expires;
    }
}
