/*
 * Small numeric helpers: BigDecimal rounding, a non-negative float remainder, one-decimal
 * formatting and regex checks on strings.
 */
package com.main.video.util;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.regex.Pattern;

public class NumberUtil {
    /**
     * 按指定舍入模式保留 scale 位小数
     */
    public static double roundDouble(double d, int scale, int rounding_mode) {
        // rounding_mode takes the BigDecimal ROUND_ constants; e.g. 0.125 to scale 2 with
        // ROUND_HALF_UP gives 0.13.
        BigDecimal bg = new BigDecimal(d);
        return bg.setScale(scale, rounding_mode).doubleValue();
    }

    public static float roundFloat(float d, int scale, int rounding_mode) {
        BigDecimal bg = new BigDecimal(d);
        return bg.setScale(scale, rounding_mode).floatValue();
    }

    public static float mod(float d, float n) {
        // Returns 0 for a non-positive divisor or a negative dividend. For example, mod(7.5, 2)
        // takes 3 whole steps, which is 6, and returns 1.5.
        if ((n <= 0) || (d < 0)) {
            return 0;
        }

        int x   = (int)(d / n);
        float y = x * n;

        return Math.max(0, (d - y));
    }

    public static String formatFloat(final float f) {
        return new DecimalFormat("0.0").format(f);
    }

    public static boolean isInteger(String str) {
        if (null == str) {
            return false;
        }

        // Digits are optional, so "" and "-" also match.
        Pattern pattern = Pattern.compile("^-?\\d*$");
        return pattern.matcher(str).matches();
    }

    public static boolean isDigits(String target) {
        String s = "[0-9_]+";
        return Pattern.compile(s).matcher(target).matches();
    }
}
