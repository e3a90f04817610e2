/*
 * Computes an uppercase hexadecimal MD5 of a file's contents by streaming it through MessageDigest
 * and hex-encoding the 16-byte digest.
 */
package com.main.video.util;

import java.io.FileInputStream;
import java.io.InputStream;
import java.security.MessageDigest;

public class FileMd5Util {
    private static final char[] HEX_DIGITS = {'0', '1', '2', '3', '4',
            '5', '6', '7', '8', '9', 'A', 'B', 'C', 'D', 'E', 'F'};

    /**
     * Byte数组转Hex字符串
     */
    public static String bytesToHex(byte[] bytes) {
        StringBuilder ret = new StringBuilder(bytes.length * 2);

        for (int i=0; i<bytes.length; i++) {
            // Masking with 0xf0 before the shift keeps the sign bit out: byte -1 (0xFF) gives 15
            // and then 15, so "FF".
            ret.append(HEX_DIGITS[(bytes[i]&0xf0)>>>4]);
            ret.append(HEX_DIGITS[bytes[i]&0x0f]);
        }

        return ret.toString();
    }

    /**
     * 根据文件路径获取文件的md5
     */
    public static String md5File(String filePath) {
        byte[] buffer = new byte[1024];
        int len;
        MessageDigest digester = null;
        try (InputStream is = new FileInputStream(filePath)) {
            digester = MessageDigest.getInstance("MD5");
            // Reads in 1 KB chunks until read returns -1; any error, such as a missing file,
            // yields null instead of a hash.
            while ((len = is.read(buffer)) > 0) {
                digester.update(buffer, 0, len);
            }
            is.close();
            return bytesToHex(digester.digest());

        } catch (Exception e) {
            System.out.println("error");
            return null;

        }
    }
}
