package com.main.video.adapter;

import android.content.Context;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.main.video.activity.FileSelectCallback;
import com.main.video.activity.Tools;
import com.main.video.activity.TrimFaa;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The rows of the file chooser (TrimFaa): the folders and the files of one media type (as
 * Tools.getMediaType gives it: 0 video, 1 audio, 2 image) in the current folder, starting at
 * the root. A tap on a folder opens it and a tap on a file picks it: TrimFaa.musicPath is set,
 * the choose button is shown (message 0 to TrimFaa.handler) and the callback is told. Back goes
 * up one folder until the root is reached.
 */
public class FileListAdapter extends BaseAdapter implements AdapterView.OnItemClickListener,
        AdapterView.OnItemLongClickListener, View.OnKeyListener {

    private final Context context;
    private final String rootPath;
    private final int fileType;
    private FileSelectCallback callback;
    private File currentDir;
    private final List<File> files = new ArrayList<File>();

    public FileListAdapter(Context context, String rootPath, int fileType, FileSelectCallback callback) {
        this.context = context;
        this.rootPath = rootPath;
        this.fileType = fileType;
        this.callback = callback;
        openDir(new File(rootPath));
    }

    private void openDir(File dir) {
        currentDir = dir;
        files.clear();
        File[] list = dir.listFiles();
        if (list != null) {
            Arrays.sort(list);
            for (File f : list) {
                if (f.isHidden()) {
                    continue;
                }
                if (f.isDirectory()) {
                    files.add(f);
                }
            }
            for (File f : list) {
                if (!f.isHidden() && f.isFile() && Tools.getMediaType(f.getName()) == fileType) {
                    files.add(f);
                }
            }
        }
        TrimFaa.lastPath = dir.getAbsolutePath();
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return files.size();
    }

    @Override
    public Object getItem(int position) {
        return files.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_1, parent, false);
        }
        File f = files.get(position);
        ((TextView) convertView.findViewById(android.R.id.text1))
                .setText(f.isDirectory() ? f.getName() + "/" : f.getName());
        return convertView;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (position < 0 || position >= files.size()) {
            return;
        }
        File f = files.get(position);
        if (f.isDirectory()) {
            TrimFaa.musicPath = null;
            sendToChooser(1);
            openDir(f);
        } else {
            TrimFaa.musicPath = f.getAbsolutePath();
            sendToChooser(0);
            if (callback != null) {
                callback.onFileChosen(f.getAbsolutePath(), f.getName());
            }
        }
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        return false;
    }

    /** Back opens the parent folder while below the root; other keys are left to the caller. */
    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        if (keyCode != KeyEvent.KEYCODE_BACK || currentDir == null
                || currentDir.getAbsolutePath().equals(new File(rootPath).getAbsolutePath())
                || currentDir.getParentFile() == null) {
            return false;
        }
        if (event == null || event.getAction() == KeyEvent.ACTION_DOWN) {
            TrimFaa.musicPath = null;
            sendToChooser(1);
            openDir(currentDir.getParentFile());
        }
        return true;
    }

    private void sendToChooser(int what) {
        if (TrimFaa.handler != null) {
            TrimFaa.handler.sendEmptyMessage(what);
        }
    }

    /** Drops the callback (the chooser is going away); the rows stay for the list. */
    public void release() {
        callback = null;
    }
}
