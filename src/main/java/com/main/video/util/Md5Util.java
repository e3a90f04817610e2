/*
 * Hashes a string with MD5 and returns lowercase hex of 32 characters, with leading zeros kept.
 */
package com.main.video.util;

import java.security.MessageDigest;

public class Md5Util {
    public static String md5(String plainText) {
        try {
            MessageDigest messageDigest = MessageDigest.getInstance("MD5");
            // Null input gives null; any exception is printed and an empty string is returned.
            if (plainText == null) {
                return null;
            }
            // Each char is cast to a byte, keeping only its low 8 bits rather than encoding with a
            // charset.
            char[] chars = plainText.toCharArray();
            byte[] bytes = new byte[chars.length];
            for (int i = 0; i < chars.length; i++) {
                bytes[i] = (byte)chars[i];
            }
            byte[] digestBytes = messageDigest.digest(bytes);
            StringBuffer stringBuffer = new StringBuffer();
            for (byte digestByte : digestBytes) {
                int value = digestByte & 255;
                if (value < 16) {
                    stringBuffer.append("0");
                }
                stringBuffer.append(Integer.toHexString(value));
            }
            return stringBuffer.toString();
        } catch (Exception exception) {
            exception.printStackTrace();
            return "";
        }
    }
}
