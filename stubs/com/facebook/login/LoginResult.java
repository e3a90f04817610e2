// Stand-in for the Facebook SDK (sign-in, sharing, app events): no Facebook service can be had
// here, so sign-in and sharing report failure to the callback given and app events record nothing.
package com.facebook.login;

/** What a sign-in gives; no sign-in succeeds here. */
public class LoginResult {
}
