// Stand-in for the vendor's id helper: a new random id.
package com.vv.util;

import java.util.UUID;

public class IdUtil {
    public static String newId() {
        return UUID.randomUUID().toString();
    }
}
