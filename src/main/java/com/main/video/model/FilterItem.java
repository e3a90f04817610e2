package com.main.video.model;

import com.main.video.gsonentity.Material;

/**
 * One entry of a filter, transition or theme strip: its id, icon and label, the folder of a
 * downloaded material and its download state.
 */
public class FilterItem {
    public int id;
    public String name;
    public int iconResId;
    public String path;
    public int musicId;
    public int isDownload;
    public int isLock;
    public int progress;
    public int state;
    public int status;
    private Material material;

    public int getId() {
        return id;
    }

    public Material getMaterial() {
        return material;
    }

    public void setMaterial(Material material) {
        this.material = material;
    }
}
