// Stand-in for the font SDK's font-change channel (com.xx.fontsdk): the pieces the font-change
// receivers call, written here.
package com.xx.fontsdk.security;

import com.xx.common.util.CodecUtils;

/** Signs a check string for the package that sent the broadcast. */
public class PermissionManager {
    private final String packageName;

    public PermissionManager(String packageName) {
        this.packageName = packageName;
    }

    public String sign(String check) {
        return CodecUtils.digest(packageName + ":" + check);
    }
}
