/*
 * A serializable snapshot of a draft project. It bundles up to three editing data objects (a
 * MediaDatabase, a ProjectDatabase and a SerializeEditData) with two long values and a path. Each
 * field is set separately through its setter; none is required, and any of them may stay null or
 * zero. toString lists only the parts that are set, in a fixed order.
 */
package org.dradelor.videoeditor.database;

import java.io.Serializable;

public class DraftBoxEntity implements Serializable {
    /**
     * Pins the serialized form's version; without it, Java would derive the version from the class
     * shape, and any field change would reject stored drafts.
     */
    private static final long serialVersionUID = 1L;
    /**
     * TAG is a final instance field rather than a static one, so it is also written into the
     * serialized form.
     */
    private final String TAG;
    private MediaDatabase previewProjectDatabase;
    private ProjectDatabase addProjectDatabase;
    private SerializeEditData trimProjectDatabase;
    private long showtime;
    private long time;
    private String path;
    public boolean isNewDirs;//是否为新文件夹
    public boolean isNotMixFx = true;

    /**
     * Starts with no data objects and isNewDirs set to true; showtime, time and path keep the Java
     * defaults of 0 and null.
     */
    public DraftBoxEntity() {
        super();
        TAG = "DraftBoxEntity";
        previewProjectDatabase = null;
        addProjectDatabase = null;
        trimProjectDatabase = null;
        isNewDirs = true;
        isNotMixFx = true;
    }

    public long getShowtime() {
        return this.showtime;
    }

    public void setShowtime(long showtime) {
        this.showtime = showtime;
    }

    public MediaDatabase getPreviewProjectDatabase() {
        return this.previewProjectDatabase;
    }

    public ProjectDatabase getAddProjectDatabase() {
        return this.addProjectDatabase;
    }

    public SerializeEditData getTrimProjectDatabase() {
        return this.trimProjectDatabase;
    }

    public void setPreviewProjectDatabase(MediaDatabase previewProjectDatabase) {
        this.previewProjectDatabase = previewProjectDatabase;
    }

    public void setAddProjectDatabase(ProjectDatabase addProjectDatabase) {
        this.addProjectDatabase = addProjectDatabase;
    }

    public void setTrimProjectDatabase(SerializeEditData trimProjectDatabase) {
        this.trimProjectDatabase = trimProjectDatabase;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public long getTime() {
        return time;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    @Override
    public String toString() {
        String entitystr = "DraftBoxEntity Object Info:\n";
        if (previewProjectDatabase != null) {
            entitystr = "DraftBoxEntity Object Info:\n" + previewProjectDatabase.toString() + '\n';
        }
        if (addProjectDatabase != null) {
            entitystr = entitystr + addProjectDatabase.toString() + '\n';
        }
        if (trimProjectDatabase != null) {
            entitystr = entitystr + trimProjectDatabase.toString() + '\n';
        }
        // A time of 0 is treated as unset and left out; showtime is never printed.
        if (time != 0) {
            entitystr = entitystr + String.valueOf(time) + '\n';
        }
        if (path != null) {
            entitystr = entitystr + path + '\n';
        }
        return entitystr;
    }

}
