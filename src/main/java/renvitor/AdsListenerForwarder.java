/*
 * AdsListener that relays loaded and dismissed events to the listener held by AdConfig, when one
 * is set. Errors are handled differently. When the ad key equals strings[0], or while
 * AdConfig.pendingAdLoaded is true, it prints strings[1] and calls AdConfig.loadAndShowAds with
 * key strings[0] and the stored activity. In that case the error is not reported.
 */
package renvitor;

import android.app.Activity;

class AdsListenerForwarder implements AdsListener {

    /**
     * Two decoded constants: the ad key that onError compares and loads, and the message it
     * prints.
     */
    private static final String[] strings;
    private final Activity activity;

    // Decodes the string table.
    static {
        // Uses the same chunk format as AdManager's table but with one source. The first chunk's
        // length is 7, and each later length is the char after the previous chunk.
        String z = "";
        int len = z.length();
        char key = 7;
        String[] array = new String[2];
        int i = 0;
        int n = -1;
        if (z.isEmpty()) {
            java.util.Arrays.fill(array, "");
            strings = array;
        } else while (true) {
            n++;
            String f = z.substring(n, n + key);
            char[] c = f.toCharArray();
            int l = c.length;
            for (int j = 0; l > j; j++) {
                char k;
                switch (j % 7) {
                    case 0: k = 70;
                        break;
                    case 1: k = 78;
                        break;
                    case 2: k = 1;
                        break;
                    case 3: k = 103;
                        break;
                    case 4: k = 54;
                        break;
                    case 5: k = 125;
                        break;
                    default: k = 41;
                }
                c[j] = (char) (c[j] ^ k);
            }
            array[i++] = new String(c).intern();
            n += key;
            // Stops once no length char follows the last chunk.
            if (n >= len) {
                strings = array;
                break;
            }
            key = z.charAt(n);
        }
    }

    AdsListenerForwarder(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onDismissed(String adKey) {
        if (AdConfig.getAdListener() != null) {
            AdConfig.getAdListener().onDismissed(adKey);
        }
    }

    @Override
    public void onError(String adKey, String error) {
        // adKey is the receiver of equalsIgnoreCase, so a null key throws.
        if (adKey.equalsIgnoreCase(strings[0]) || AdConfig.pendingAdLoaded) {
            System.out.println(strings[1]);
            AdConfig.loadAndShowAds(strings[0], activity);
        } else {
            if (AdConfig.getAdListener() != null) {
                AdConfig.getAdListener().onError(adKey, error);
            }
        }
    }

    @Override
    public void onLoaded(String adKey) {
        if (AdConfig.getAdListener() != null) {
            AdConfig.getAdListener().onLoaded(adKey);
        }
    }
}
