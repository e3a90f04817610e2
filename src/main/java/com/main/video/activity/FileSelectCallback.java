package com.main.video.activity;

/**
 * Told by FileListAdapter when the user picks a file in the file chooser (TrimFaa).
 */
public interface FileSelectCallback {
    void onFileChosen(String path, String fileName);
}
