package renvitor;

import android.content.Context;

/**
 * Tracks the shown ad: showing one starts the session; the session's end ends the tracking.
 */
public class AdController {
    private AdSession session;

    public AdController(Context context) {
    }

    public void setSession(AdSession session) {
        this.session = session;
    }

    public void onAdShown() {
        if (session != null) {
            session.onStart();
        }
    }

    /** Called once the session has ended; nothing more is tracked for that ad. */
    public void onEnd() {
    }
}
