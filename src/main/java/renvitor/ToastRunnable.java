/*
 * Runnable that shows a long toast made of a decoded prefix followed by the stored message.
 * Android toasts need a Looper thread, so run() is meant for the UI thread, for example through
 * Activity.runOnUiThread.
 */
package renvitor;

import android.app.Activity;
import android.widget.Toast;

class ToastRunnable implements Runnable {
    private static final String MESSAGE_PREFIX;

    // Decodes the message prefix.
    static {
        // Each character is XORed with a seven-entry key chosen by position modulo 7. The result
        // is interned once, at class load.
        String z = "";
        int j = 0;
        char[] c = z.toCharArray();
        int l = c.length;
        for (char x; l > j; j++) {
            switch (j % 7) {
                case 0: x = 103;
                    break;
                case 1: x = 53;
                    break;
                case 2: x = 126;
                    break;
                case 3: x = 7;
                    break;
                case 4: x = 20;
                    break;
                case 5: x = 9;
                    break;
                default: x = 119;
            }
            c[j] = (char) (c[j] ^ x);
        }
        MESSAGE_PREFIX = new String(c).intern();
    }

    private final Activity activity;
    private final String message;

    ToastRunnable(Activity activity, String message) {
        this.activity = activity;
        this.message = message;
    }

    @Override
    public void run() {
        // A null message is concatenated as the text "null" rather than throwing.
        Toast.makeText(activity, MESSAGE_PREFIX + message, Toast.LENGTH_LONG).show();
    }
}
