/*
 * A file picker screen. FileListAdapter lists files under the external storage root, filtered by
 * the numeric "type" extra from the intent. The adapter also handles item clicks, long clicks and
 * key presses. A static handler lets other code show the choose button (message 0) or hide it
 * (message 1). The choose button checks the static musicPath and warns when it is empty.
 */
package com.main.video.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.ListView;

import com.main.video.adapter.FileListAdapter;
import com.main.video.tool.LogUtil;
import com.main.video.tool.ToastHelper;
import com.videoshow.editor.videoslide.R;

import java.util.List;

/**
 * 文件选择界面
 *
 */
public class TrimFaa extends BaseActivity implements FileSelectCallback {
    /**
     * These static fields are shared by all instances and outlive the activity. musicPath is read
     * when the choose button is tapped.
     */
    public static String musicPath;
    public static String lastPath;
    public static Handler handler;
    private List<String> fileList = null;
    private List<String> pathList = null;
    private ListView fileListView;
    private FileListAdapter adapter;
    private String rootPath = "/";

    private Button backButton;
    private Button chooseButton;
    private Handler ownHandler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.fileselect);

        // The intent must have extras whose "type" is a numeric string. Missing extras throw
        // NullPointerException, and non-numeric text throws NumberFormatException.
        int fileType = Integer.valueOf(getIntent().getExtras().getString("type"));

        adapter = new FileListAdapter(this, Tools.getExternalRoot(), fileType, this);
        fileListView = (ListView) findViewById(R.id.media_list);
        fileListView.setAdapter(adapter);
        fileListView.setOnItemClickListener(adapter);
        fileListView.setOnItemLongClickListener(adapter);
        if (Tools.sampleSize == 1) {
            if (!Tools.isDatabaseWritable(this)) {
            }
        }
        backButton = (Button) findViewById(R.id.bt_back);
        backButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });


        chooseButton = (Button) findViewById(R.id.bt_choose);
        chooseButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                LogUtil.info("cxs", "music_path=" + musicPath);

                // A null or empty path only raises a toast. A set path passes through without
                // further action here.
                if (null == musicPath || musicPath.equals("")) {

                    ToastHelper.showToast("请选择歌曲", -1, 1);
                    return;
                }
            }
        });


        // The handler is published statically so code outside this activity can toggle the choose
        // button. ownHandler remembers this instance's handler for cleanup.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == 0) {
                    chooseButton.setVisibility(View.VISIBLE);

                } else if (msg.what == 1) {
                    chooseButton.setVisibility(View.GONE);

                }
            }
        };
        ownHandler = handler;
    }


    @Override
    public void onFileChosen(String musicPath, String filename) {

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The adapter gets the first chance at each key. If it consumes the key, the default
        // handling, such as closing on back, is skipped.
        if (adapter.onKey(null, keyCode, event)) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pending messages are dropped. The static handler is cleared only if it is still this
        // instance's, so a handler set by a newer instance survives.
        if (ownHandler != null) {
            ownHandler.removeCallbacksAndMessages(null);
            if (handler == ownHandler) {
                handler = null;
            }
            ownHandler = null;
        }
        if (adapter != null) {
            adapter.release();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // onStop runs before onDestroy, so on a normal close the adapter's release is called
        // twice.
        if (adapter != null) {
            adapter.release();
        }
    }


}
