package com.main.video.model;

import java.io.Serializable;

/**
 * One effect of a 3D theme's effect list (config.json "effectList"): its type (1 whole video,
 * 2 transition, 3 and 4 overlays, head and tail clips), times in seconds, the effect's folder and,
 * for text effects, the text, its colour and width/height ratio.
 */
public class FxThemeEffect implements Serializable {
    private static final long serialVersionUID = 1L;

    public int type = 0;
    public float duration = 0;
    public int u3dEffectId = 0;
    public String u3dEffectPath = null;
    public float gVideoStartTime = 0;
    public float gVideoEndTime = 0;
    public int textColor = 0xffffffff;
    public float textWhRatio = 0;
    public String textTitle = null;
    public boolean isAppendClip = false;
    public boolean isWater = false;
}
