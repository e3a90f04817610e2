// Stand-in for the font SDK's font-change channel (com.xx.fontsdk): the pieces the font-change
// receivers call, written here.
package com.xx.fontsdk.model;

public class FontInfo {
    private String key;

    public String getKey() {
        return key;
    }
}
