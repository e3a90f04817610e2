/*
 * Percent-encodes a string twice with UTF-8, so a space becomes + and then %2B.
 */
package com.main.video.util;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * URL编码
 */
public class UrlUtil {
    public static String doubleUrlEncode(String s) throws UnsupportedEncodingException {
        return URLEncoder.encode(URLEncoder.encode(s, "utf-8"), "utf-8");
    }
}
