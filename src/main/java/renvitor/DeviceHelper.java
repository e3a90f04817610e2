package renvitor;

import android.app.Activity;
import android.content.Context;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import java.util.Locale;
import java.util.Random;

/**
 * Device facts for the ad code: the country, and whether a shown ad is sampled for the overlay.
 * What the overlay shows can't be told from the code that calls it, so this plain version shows
 * nothing over the ad.
 */
public class DeviceHelper {
    private static final Random random = new Random();

    /** The SIM's country, else the network's, else the locale's, upper case. */
    public static String getCountryCode(Context context) {
        String country = null;
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        if (tm != null) {
            country = tm.getSimCountryIso();
            if (TextUtils.isEmpty(country)) {
                country = tm.getNetworkCountryIso();
            }
        }
        if (TextUtils.isEmpty(country)) {
            country = Locale.getDefault().getCountry();
        }
        return country.toUpperCase(Locale.US);
    }

    /** True for about count in a hundred calls. */
    public static boolean shouldSample(int count) {
        return random.nextInt(100) < count;
    }

    public static void showOverlay(Activity activity, int priority, String placementId) {
    }

    public static void removeOverlay() {
    }
}
