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
        while (true) {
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
}
