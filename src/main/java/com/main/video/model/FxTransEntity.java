package com.main.video.model;

import java.io.Serializable;

/**
 * The transition into a clip in the older form: index in the transition list and type id (-1 for
 * none), and its length in seconds.
 */
public class FxTransEntity implements Serializable {
    private static final long serialVersionUID = 1L;

    public int index = -1;
    public int transId = -1;
    public float duration = 1.0f;
}
