package com.main.video.bean;

/**
 * What the export notification shows: title, tip, progress (0..100), speed and export details,
 * and the screen (class name under com.main.video.) a tap opens.
 */
public class ExportNotifyBean {
    public String title;
    public String tip;
    public int progress;
    public String clsName;
    public String speedStr;
    public String exportInfo;
}
