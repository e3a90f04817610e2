package com.main.video.model;

import hl.productor.fxlib.ClipType;

/**
 * A photo or video clip of the render timeline. All times are in seconds: the clip's length,
 * the used part of the source (trimStartTime..trimEndTime, trimEndTime 0 for the whole file),
 * its span on the timeline (gVideoClipStartTime..gVideoClipEndTime) and, when a transition leads
 * into it (hasEffect), the transition's span and length. hasFiterEffect/fiterEffectID give its
 * filter; u3dEffectEntityPinP the 3D theme effect it is shown in.
 */
public class ClipInfo {
    public ClipType type = ClipType.Unknown;
    public String path;
    public int index;
    public int width;
    public int height;
    public int rotation;
    public float duration;
    public float trimStartTime;
    public float trimEndTime;
    public boolean isAppendClip;
    public boolean hasEffect;
    public float effectDuration;
    public float gVideoClipStartTime;
    public float gVideoClipEndTime;
    public float gVideoEffectStartTime;
    public float gVideoEffectEndTime;
    public boolean hasFiterEffect;
    public int fiterEffectID;
    public FxThemeEffect u3dEffectEntityPinP;
}
