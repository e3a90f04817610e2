// Stand-in for the font SDK's font-change channel (com.xx.fontsdk): the pieces the font-change
// receivers call, written here.
package com.xx.common.util;

import com.google.gson.Gson;
import com.xx.fontsdk.model.FontInfo;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class CodecUtils {
    /** Lower-case hex MD5 of the UTF-8 bytes. */
    public static String digest(String text) {
        try {
            byte[] hash = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
            StringBuilder hex = new StringBuilder();
            for (byte b : hash) {
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        } catch (java.io.UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Reads the font description the broadcast carries as JSON. */
    public static FontInfo decodeFont(String json) {
        return new Gson().fromJson(json, FontInfo.class);
    }
}
