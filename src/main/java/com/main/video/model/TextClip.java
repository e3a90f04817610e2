package com.main.video.model;

import org.dradelor.videoeditor.database.FxMoveDragEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * A subtitle of the render timeline (seconds), with what the text effect draws: content, size,
 * colour, font, position, rotation, scale and its drag path.
 */
public class TextClip {
    public String content;
    public float startTime;
    public float endTime;
    public float textRotation;
    public float textSize;
    public int textColor;
    public float textPosX;
    public float textPosY;
    public String textFontType;
    public float textFontSize;
    public float scale = 1;
    public List<FxMoveDragEntity> moveDragList = new ArrayList<FxMoveDragEntity>();
}
