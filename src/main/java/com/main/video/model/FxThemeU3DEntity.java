package com.main.video.model;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A 3D theme read from its config.json: the theme id and folder, clip movement, random
 * transitions, background colour, music, default clip durations (seconds) and filter, and its
 * list of effects.
 */
public class FxThemeU3DEntity implements Serializable {
    private static final long serialVersionUID = 1L;

    public int fxThemeId = 0;
    public int moveType = 0;
    public String u3dThemePath = null;
    public int isTransRand = 0;
    public int backgroundColor = 0;
    public String musicConfig = null;
    public float[] clipDuration = null;
    public int filterId = 0;
    public ArrayList<FxThemeEffect> u3dThemeEffectArr = new ArrayList<FxThemeEffect>();
}
