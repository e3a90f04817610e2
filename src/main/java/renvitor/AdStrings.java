package renvitor;

/**
 * The ad code's string table, by index. Like the other tables of this package its payload is
 * hidden and blank here: no entry is written out, so every look-up gives null.
 */
public class AdStrings {
    public static final int KEY_ADKEY = 0;
    public static final int KEY_PLACEMENT = 1;
    public static final int KEY_UNIT = 2;
    public static final int CONFIG_NODE = 3;
    public static final int CONFIG_FIELD = 4;
    public static final int SETTINGS_FIELD = 5;
    public static final int URL_FIELD = 6;
    public static final int ONLY_ESPER_FIELD = 7;
    public static final int ERROR_MISSING_CONFIG = 8;
    public static final int ERROR_EMPTY_CONFIG = 9;

    private static final String[] table = new String[10];

    public static String get(int index) {
        return table[index];
    }

    public static String getString(int index) {
        return get(index);
    }
}
