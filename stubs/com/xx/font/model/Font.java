// Stand-in for the third-party font SDK (com.xx.font): a font of its local folder, or one the font
// server offers, to be saved there (its url is the local file in both cases).
package com.xx.font.model;

import java.io.File;

public class Font {
    private String title;
    private String name;
    private String url;
    private String downloadUrl;
    private String filePath;
    private FontState state = FontState.NONE;
    private float progress;
    private boolean directDownload;

    /** A font whose file is already in the local folder. */
    public Font(File file) {
        String fileName = file.getName();
        int dot = fileName.lastIndexOf('.');
        this.name = dot > 0 ? fileName.substring(0, dot) : fileName;
        this.title = name;
        this.url = file.getAbsolutePath();
        this.filePath = file.getAbsolutePath();
        this.state = FontState.LOCAL;
    }

    /** A font the server offers, saved to file once downloaded. */
    public Font(String title, String downloadUrl, File file) {
        this(file);
        this.title = title;
        this.name = title;
        this.downloadUrl = downloadUrl;
        this.directDownload = true;
        this.state = file.exists() ? FontState.LOCAL : FontState.NONE;
    }

    public String getTitle() {
        return title;
    }

    public String getName() {
        return name;
    }

    public String getUrl() {
        return url;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public String getFilePath() {
        return filePath;
    }

    public FontState getState() {
        return state;
    }

    public void setState(FontState state) {
        this.state = state;
    }

    public float getProgress() {
        return progress;
    }

    public void setProgress(float progress) {
        this.progress = progress;
    }

    public boolean isDirectDownload() {
        return directDownload;
    }

    public void copyFrom(Font other) {
        this.title = other.title;
        this.name = other.name;
        this.url = other.url;
        this.downloadUrl = other.downloadUrl;
        this.filePath = other.filePath;
        this.state = other.state;
        this.progress = other.progress;
        this.directDownload = other.directDownload;
    }
}
