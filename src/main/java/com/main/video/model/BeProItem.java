package com.main.video.model;

/**
 * One task of the be-pro list: its icon, its title and whether it is done.
 */
public class BeProItem {

    private int iconResId;
    private String title;
    private boolean completed;

    public int getIconResId() {
        return iconResId;
    }

    public void setIconResId(int iconResId) {
        this.iconResId = iconResId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public boolean isCompleted() {
        return completed;
    }

    public void setCompleted(boolean completed) {
        this.completed = completed;
    }
}
