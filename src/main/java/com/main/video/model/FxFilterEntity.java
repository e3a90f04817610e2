package com.main.video.model;

import java.io.Serializable;

/**
 * The filter of a clip: its index in the filter list, its type id (-1 for none) and the span it
 * covers, in seconds. isTheme marks a filter a theme set.
 */
public class FxFilterEntity implements Serializable {
    private static final long serialVersionUID = 1L;

    public int index = -1;
    public int filterId = -1;
    public float startTime = 0;
    public float endTime = 0;
    public boolean isTheme = false;
}
