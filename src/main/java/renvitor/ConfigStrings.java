package renvitor;

public class ConfigStrings {
    static {
        String[] values = new String[17];
        int count = 0;
        String encoded = "";
        int encodedLength = "".length();
        char chunkLength = '\u000b';
        int offset = -1;
        boolean secondBlock = false;
        if (encoded.isEmpty()) {
            java.util.Arrays.fill(values, "");
        } else while (true) {
            int start = offset + 1;
            char[] chars = encoded.substring(start, start + chunkLength).toCharArray();
            // each chunk is XORed with a repeating 7-character key
            for (int index = 0; chars.length > index; index++) {
                chars[index] ^= (index % 7 == 0 ? 'u' : index % 7 == 1 ? 'R' : index % 7 == 2 ? '\34' : index % 7 == 3 ? '\2' : index % 7 == 4 ? '\n' : index % 7 == 5 ? 'c' : '\f');
            }
            values[count++] = String.valueOf(chars).intern();
            offset = start + chunkLength;
            if (offset < encodedLength) {
                // the character after a chunk holds the length of the next one
                chunkLength = encoded.charAt(offset);
                continue;
            }
            if (secondBlock) {
                break;
            }
            // the remaining values come from a second encoded block
            encoded = "";
            encodedLength = "".length();
            chunkLength = '\u0010';
            offset = -1;
            secondBlock = true;
        }
        configValue8 = values[8];
        configValue14 = values[14];
        configValue5 = values[5];
        configValue9 = values[9];
        configValue1 = values[1];
        configValue13 = values[13];
        configValue2 = values[2];
        configValue3 = values[3];
        configValue6 = values[6];
        configValue11 = values[11];
        configValue12 = values[12];
        configValue10 = values[10];
        configValue0 = values[0];
        configValue16 = values[16];
        configValue7 = values[7];
        configValue15 = values[15];
        configValue4 = values[4];
    }

    public static String configValue8;
    public static String configValue14;
    public static String configValue5;
    public static String configValue9;
    public static String configValue1;
    public static String configValue13;
    public static String configValue2;
    public static String configValue3;
    public static String configValue6;
    public static String configValue11;
    public static String configValue12;
    public static String configValue10;
    public static String configValue0;
    public static String configValue16;
    public static String configValue7;
    public static String configValue15;
    public static String configValue4;

    // The listeners read the table's entries under these names. Which slot holds which name is
    // part of the hidden table; they are bound here in alphabetical order of the names.
    public static final String androidIdKey = configValue0;
    public static final String appIdKey = configValue1;
    public static final String countryKey = configValue2;
    public static final String createdAtKey = configValue3;
    public static final String dailyLaunchesNode = configValue4;
    public static final String dataNode = configValue5;
    public static final String dateKey = configValue6;
    public static final String devicesKey = configValue7;
    public static final String firebaseUrl = configValue8;
    public static final String installTimeKey = configValue9;
    public static final String installedDevicesNode = configValue10;
    public static final String installsKey = configValue11;
    public static final String launchCountKey = configValue12;
    public static final String packageNameKey = configValue13;
    public static final String packagesNode = configValue14;
    public static final String sdkVersionKey = configValue15;
    public static final String versionCodeKey = configValue16;
}
