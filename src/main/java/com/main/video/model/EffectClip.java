package com.main.video.model;

/**
 * A span of the render timeline drawn by one effect (seconds): a clip shown alone
 * (clipEntity0, effectID 0), or a transition from clipEntity0 to clipEntity1 with the transition
 * effectID. effectMode 1 loads the effect from effectPath (a 3D theme effect).
 */
public class EffectClip {
    public ClipInfo clipEntity0;
    public ClipInfo clipEntity1;
    public int effectID;
    public int effectMode;
    public String effectPath;
    public float startTime;
    public float endTime;
}
