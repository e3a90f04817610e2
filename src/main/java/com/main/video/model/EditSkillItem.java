package com.main.video.model;

/**
 * One editing skill of the be-pro list: its title, the GIF that shows it and whether it was
 * viewed.
 */
public class EditSkillItem {

    private String title;
    private String gifName;
    private boolean completed;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getGifName() {
        return gifName;
    }

    public void setGifName(String gifName) {
        this.gifName = gifName;
    }

    public boolean isCompleted() {
        return completed;
    }

    public void setCompleted(boolean completed) {
        this.completed = completed;
    }
}
