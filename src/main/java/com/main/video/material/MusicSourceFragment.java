/*
 * Lists music for one of three sources chosen by type (downloaded materials plus bundled config
 * tracks for 0, the device media store for 1, the history database for 2), lets the user pick one,
 * and starts playback. For types 1 and 2 setUserVisibleHint triggers loadMusic, and for type 0
 * onResume does. loadMusic builds the list on a worker thread and posts it to handler, which
 * publishes it to musicList and the adapter on the handler's thread. Tapping a row or calling
 * onMusicPicked sends the item to the host activity's MusicPlayerHelper.Listener through
 * onResult(0, 1, intent) and plays it through musicHelper. The host activity must implement
 * MusicPlayerHelper.Listener, because onAttach and onCreateView cast it.
 */
package com.main.video.material;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.main.video.App;
import com.main.video.activity.ActivityLauncher;
import com.main.video.activity.MusicAs;
import com.main.video.adapter.MusicAdapter;
import com.main.video.effect.FileManager;
import com.main.video.db.MusicDatabase;
import com.main.video.gsonentity.Material;
import com.main.video.model.MusicInfo;
import com.main.video.tool.LogUtil;
import com.main.video.tool.PrefUtil;
import com.main.video.tool.ToastHelper;
import com.main.video.tool.WheelProgressDialog;
import com.main.video.util.DeviceUtil;
import com.main.video.util.FileCheck;
import com.main.video.util.FileUtil;
import com.main.video.util.Md5Util;
import com.main.video.util.MusicPlayerHelper;
import com.videoshow.editor.videoslide.R;

import java.io.File;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.melvetor.danmaku.helper.SystemUtility;

//共用的音乐配置类
@SuppressLint("ValidFragment")
public class MusicSourceFragment extends Fragment {

    /**
     * Set by the constructor, replaced in onAttach, and taken from getActivity() when still null;
     * used as the Context for the dialog, content queries and MediaPlayer.create.
     */
    private Activity activity;
    /**
     * Shared player passed into the parameterised constructor; with the no-arg constructor it
     * stays null, so row taps build no helper and hiding the tab stops nothing.
     */
    private MediaPlayer mediaPlayer;
    private int type;//音乐类型，1本地音乐，0在线音乐, 2历史音乐
    /**
     * Created per view in onCreateView, shown by loadMusic and hidden by dismissLoading or
     * onMusicPicked.
     */
    private WheelProgressDialog loadingDialog;
    private MusicAdapter adapter;
    private LinearLayout openOtherAppLayout, cancelLayout;
    private LinearLayout topBanner;
    private ListView listView;
    /**
     * Must hold the same items as the adapter, because onItemClick indexes it by list position;
     * handler replaces it whole and onMusicPicked appends to it, each time followed by
     * adapter.setItems.
     */
    private ArrayList<MusicInfo> musicList = new ArrayList<MusicInfo>();
    /**
     * Only the parameterised constructor creates it; the history load (type 2) reads from it and
     * MusicPlayerHelper receives it.
     */
    private MusicDatabase musicDb;
    /**
     * Becomes true only when handler receives message 1; onAttach and onDestroyView reset it so
     * the next visible hint loads again. It also decides whether hiding the tab stops mediaPlayer.
     */
    private boolean loaded;
    /**
     * Built lazily in onCreateView, onItemClick and onMusicPicked, and set to null in
     * onDestroyView and onDestroy so a recreated view gets a fresh helper.
     */
    public MusicPlayerHelper musicHelper;

    //选中音乐后的回调
    private MusicPlayerHelper.Listener listener;

    /**
     * Computed once when the class loads, from FileUtil.getDataRootDir() at that moment.
     */
    public static final String preloadPath = FileUtil.getDataRootDir() + "/music/preload/";


    //音乐配置
    private Map<String, Map<String, String>> musicConfigs;
    private TextView addMoreText;
    private TextView listTitle;

    /**
     * Used as a set of MD5 hashes of file paths (the value is always 1); loadLocalMusic and
     * onMusicPicked fill it, so a path already present is not appended to musicList again.
     */
    private HashMap<String, Integer> addedPaths = new HashMap<String, Integer>();


    /**
     * Both content queries sort their rows by track title.
     */
    private String sortOrder = MediaStore.Audio.Media.TITLE;
    /**
     * The no-arg Handler binds to the Looper of the thread that constructs the fragment. Message 1
     * carries the loaded list in obj, and message 2 signals that the worker threw.
     */
    private Handler handler = new Handler() {

        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                case 1:
                    dismissLoading();
                    loaded = true;
                    // obj is the ArrayList built in loadMusic, so this cast matches what the
                    // worker sends.
                    musicList = (ArrayList<MusicInfo>) msg.obj;
                    // An empty local (1) or history (2) result leaves the adapter as it was and
                    // shows a toast; an empty online list (0) is shown empty without a toast.
                    if (musicList == null || musicList.size() == 0) {
                        switch (type) {
                            case 1:
                                ToastHelper.showToast(activity.getString(R.string.nomusic_info), -1, 1);
                                return;
                            case 2:
                                ToastHelper.showToast(activity.getString(R.string.no_music_history), -1, 1);
                                return;
                        }
                        // Only type 0 (or an unexpected type) reaches here, clearing the adapter
                        // to the empty list.
                        adapter.setItems(musicList);
                        return;
                    }
                    adapter.setItems(musicList);
                    break;
                // The worker failed; loaded stays false, so the next visible hint tries again.
                case 2:
                    dismissLoading();
                    break;
            }
        }

        ;
    };


    /**
     * Public no-arg constructor for framework recreation; it leaves type at 0 and musicDb and
     * mediaPlayer null.
     */
    public MusicSourceFragment() {

    }


    /**
     * @param type 音乐类型  1本地音乐，0在线音乐, 2历史音乐
     */
    public MusicSourceFragment(final Activity activity, final MediaPlayer mediaPlayer, final int type) {
        LogUtil.debug("MusicConfigFragment", type + "===> dbg initFragment");
        // The history database is created here only, never in the no-arg path.
        this.musicDb = new MusicDatabase(activity);
        this.activity = activity;
        this.mediaPlayer = mediaPlayer;
        this.type = type;
    }

    @Override
    public void onAttach(Activity activity) {
        LogUtil.debug("MusicConfigFragment", type + "===> dbg onAttach");
        this.activity = activity;
        this.loaded = false;
        // Throws ClassCastException if the host activity does not implement
        // MusicPlayerHelper.Listener.
        this.listener = (MusicPlayerHelper.Listener) activity;
        super.onAttach(activity);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        musicHelper = null;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        musicHelper = null;
        // Forces a reload once the view is recreated and the tab becomes visible.
        loaded = false;
    }

    @Override
    public void onDetach() {

        super.onDetach();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        LogUtil.debug("MusicConfigFragment", type + " ===> dbg onCreateView");
        // Fallback for when activity was not set before the view is built.
        if (activity == null) {
            activity = getActivity();
        }
        // The dialog is tied to the current activity, so it is recreated with every view.
        loadingDialog = WheelProgressDialog.createProgressDialog(activity);
        View view = inflater.inflate(R.layout.fragment_music_local, container, false);
        initViews(view);
        // musicHelper is nulled in onDestroyView, so each new view normally builds its own helper
        // here.
        if (musicHelper == null) {
            musicHelper = new MusicPlayerHelper(activity, mediaPlayer, (MusicPlayerHelper.Listener) activity, musicDb);
        }
        return view;
    }

    public void initViews(View view) {
        topBanner = (LinearLayout) view.findViewById(R.id.ll_music_top_banner);
        openOtherAppLayout = (LinearLayout) view.findViewById(R.id.ll_OpenOtherApp_music);
        cancelLayout = (LinearLayout) view.findViewById(R.id.ll_cancel_music);
        addMoreText = (TextView) view.findViewById(R.id.tv_add_more_music);
        listTitle = (TextView) view.findViewById(R.id.tv_music_list_title);
        // Local music shows the banner with the "pick from another app" text and local title;
        // online shows it with the downloaded title; history hides it.
        if (type == 1) {//本地音乐,显示取消更多层
            topBanner.setVisibility(View.VISIBLE);
            addMoreText.setText(getResources().getString(R.string.use_localapp_select_musicfile));
            listTitle.setText(getResources().getString(R.string.music_local));
            openOtherAppLayout.setBackgroundResource(R.drawable.shape_white_button_selector2);
            addMoreText.setTextColor(getResources().getColor(R.color.gray_text));

        } else if (type == 0) {//在线音乐,显示添加更多层
            topBanner.setVisibility(View.VISIBLE);
            listTitle.setText(getResources().getString(R.string.downloaded));
        } else {
            topBanner.setVisibility(View.GONE);
        }
        openOtherAppLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    if (type == 1) {//本地音乐
                        // Cleared before launching the picker so a stale choice is not mistaken
                        // for the new result that onActivityResult stores.
                        MusicAs.musicItem = null;//跳转打开前，清空 musicItem
                        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                        intent.setType("audio/*");
                        // Request 1002 is the code onActivityResult matches to read the chosen
                        // audio URI.
                        startActivityForResult(intent, 1002);
                    } else if (type == 0) {//在线音乐
                        com.umeng.a.c.a(getActivity(), "CLICK_DOWNLOAD_MORE_MUSIC");
                        Bundle bundle = new Bundle();
                        // Extras for the audio picker; category_tag records which fragment
                        // launched it. Request 1003 is not checked by this fragment's
                        // onActivityResult.
                        bundle.putInt("categoryIndex", 1);
                        bundle.putString("categoryTitle", getString(R.string.toolbox_music));
                        bundle.putInt("category_type", 1);
                        //标记从哪个fragment页面跳出去的
                        bundle.putString("category_tag", "MusicConfigFragment");
                        ActivityLauncher.startAudioPicker(getActivity(), bundle, 1003);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        cancelLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MusicAs.cancelMusicSelection();
            }
        });
        listView = (ListView) view.findViewById(R.id.choosevideo_listview);
        // The adapter starts with no items; the handler or onMusicPicked fills it later.
        if (activity != null) {
            adapter = new MusicAdapter(activity, null, type);
            listView.setAdapter(adapter);
        }
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> adapterView, View arg1,
                                    int position, long arg3) {
                LogUtil.debug("tap", "listView - press position " + position);
                // position maps straight into musicList, which is why musicList and the adapter
                // are always updated together.
                MusicInfo item = musicList.get(position);
                Intent i = new Intent();
                i.putExtra("item", item);
                // Re-fetches the listener from the activity in case onAttach has not run for this
                // instance.
                if (listener == null && activity != null) {
                    listener = (MusicPlayerHelper.Listener) activity;
                }
                if (listener != null) {
                    // Same (0, 1, intent with "item") convention that onMusicPicked uses to report
                    // a choice.
                    listener.onResult(0, 1, i);
                }
                // Rebuilds the helper after the view was destroyed; this needs a non-null
                // mediaPlayer, which the no-arg constructor never provides.
                if (musicHelper == null && activity != null && mediaPlayer != null) {
                    musicHelper = new MusicPlayerHelper(activity, mediaPlayer, (MusicPlayerHelper.Listener) activity, musicDb);
                }
                if (musicHelper != null) {
                    musicHelper.setMusic(item);
                    // The player is handed over again before start so the helper always plays on
                    // the shared instance.
                    musicHelper.setMediaPlayer(mediaPlayer);
                    musicHelper.start();
                }
            }
        });
    }

    public void onActivityCreated(Bundle savedInstanceState) {
        LogUtil.debug("MusicConfigFragment", type + "===>onActivityCreated");

        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        LogUtil.debug("MusicConfigFragment", type + "===>setUserVisibleHint=" + isVisibleToUser);
        if (isVisibleToUser) {
            if (!loaded) {
                // Without an attached activity nothing can be queried yet, so the load waits for a
                // later visible hint.
                if (activity == null) {
                    if (getActivity() == null)
                        return;
                    activity = getActivity();
                }
                // Online music is loaded in onResume instead, so it is skipped here to avoid a
                // double load.
                if (type != 0) {
                    loadMusic();
                }
            }
        } else {
            // Leaving a tab stops playback only after that tab has finished loading its list.
            if (loaded && mediaPlayer != null) {
                mediaPlayer.stop();
            }
        }
        super.setUserVisibleHint(isVisibleToUser);
    }

    private void loadMusic() {
        // The dialog is shown only while the activity is alive, avoiding a window on a finishing
        // activity.
        if (activity != null && !activity.isFinishing() && !App.isActivityDestroyed(activity) && loadingDialog != null) {
            loadingDialog.show();
        }

        // Runs off the main thread because it queries databases and prepares MediaPlayer
        // instances. The list is built here and handed to the handler, which publishes it as
        // musicList on the main thread.
        new Thread(new Runnable() {
            public void run() {
                try {
                    ArrayList<MusicInfo> list = new ArrayList<MusicInfo>();
                    switch (type) {
                        // 附加材质里面的音乐
                        case 0:
                            // Material entries of type 7 are read from the app database; entries
                            // with an empty or invalid music path are skipped.
                            List<Material> mlist = App.getInstance().getDatabase().materialDao.getMaterialsByType(7);
                            for (Material material : mlist) {
                                String musicName = material.getMaterial_name();
                                String musicPath = material.getMusicPath();

                                if (TextUtils.isEmpty(musicPath) || !FileCheck.isValidFile(musicPath))
                                    continue;
                                int musicDuration = 0;
                                try {
                                    // A throwaway player reads the duration and is released at
                                    // once; create returns null when the file cannot be opened,
                                    // and that entry is skipped.
                                    MediaPlayer mp = MediaPlayer.create(activity, Uri.parse(musicPath));
                                    if (mp == null)
                                        continue;
                                    musicDuration = mp.getDuration();
                                    mp.release();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    continue;
                                }
                                MusicInfo music = new MusicInfo();
                                music.name = musicName;
                                music.artist = "artist";
                                music.time = SystemUtility.getTimeMinSecFormt(musicDuration);
                                music.albumArtist = "artist";
                                music.express = "";
                                music.musicName = musicName;
                                music.musicUser = "artist";
                                music.songId = Long.parseLong("0");
                                music.albumId = 0;
                                music.path = musicPath;
                                music.type = false;
                                music.isplay = false;
                                list.add(music);
                            }
                            // Config tracks are appended after the downloaded materials, so they
                            // appear below them in the online list.
                            musicConfigs = App.getMusicMap();
                            list.addAll(loadConfigMusic());
                            break;
                        case 1://本地音乐
                            // Local rows replace the empty list; rows that fail
                            // cursorToMusicInfo's checks are already left out.
                            list = loadLocalMusic();
                            break;
                        // 历史音乐
                        case 2:
                            // History rows are read straight from musicDb, and the loop below only
                            // logs their saved times.
                            list = musicDb.queryMusic(0, 50);
                            //打印历史记录的保存时间
                            for (int i = 0; i < list.size(); i++) {
                                LogUtil.debug("MusicConfigFragment", "--->" + list.get(i).last_time);
                            }
                            break;
                        default:
                            break;
                    }
                    // Handing the list to the handler keeps musicList and adapter updates on the
                    // handler's thread.
                    handler.obtainMessage(1, list).sendToTarget();
                } catch (Exception e) {
                    e.printStackTrace();
                    // Any exception, including a malformed config entry, discards the partial list
                    // and only hides the dialog.
                    handler.sendEmptyMessage(2);
                }
            }
        }).start();
    }

    private void dismissLoading() {
        // Dismissing only while the activity is alive and the dialog is showing avoids touching a
        // window that is already gone.
        if (activity != null && !activity.isFinishing() && !App.isActivityDestroyed(activity) && loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        com.umeng.a.c.b(activity);
        LogUtil.debug("MusicConfigFragment", type + "===>onResume");
        // Online music reloads on every resume so newly downloaded materials show up after
        // returning from the audio picker.
        if (type == 0) {
            loadMusic();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        com.umeng.a.c.a(activity);
    }

    //选择完音乐后的回调
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        LogUtil.debug("MusicConfigFragment", "dbg onActivityResult: requestCode:" + requestCode + "  resultCode:" + resultCode + " type:" + type);
        // Matches the GET_CONTENT request from the local tab. The flag is set even when data is
        // null (a cancelled pick), and the converted item is only stored in MusicAs here, not
        // added to the list.
        if (requestCode == 1002) {
            MusicAs.isSelectFileAudio = true;
            if (data != null) {
                MusicAs.musicItem = uriToMusicInfo(data.getData());
            }
        }
    }

    //根据fileState处理选中的音乐
    public void onMusicPicked(MusicInfo musicItem) {
        // A null item is ignored entirely; nothing is reported or played.
        if (musicItem != null) {

            // State 0 continues, states 1 to 4 show a toast and stop, and any other value falls
            // through and is handled like state 0.
            switch (musicItem.fileState) {
                case 0:
                    break;
                case 1:
                    ToastHelper.showToast(R.string.unsupport_audio_format, -1, 1);
                    return;
                case 2:
                    ToastHelper.showToast(R.string.music_time_short, -1, 1);
                    return;
                case 3:
                    // State 3 (empty URI or failed query) uses the two-argument toast overload,
                    // unlike the other states.
                    ToastHelper.showToast(R.string.unsupport_audio_format, 0);
                    return;
                case 4:
                    ToastHelper.showToast(R.string.unsupport_audio_format, -1, 1);
                    return;
            }

            // Hashing the path gives the same key loadLocalMusic stores, so a track already in the
            // local list is not appended twice.
            String filePath = Md5Util.md5(musicItem.path);

            //已有相同音乐，在musicList中根据文件路径去掉重复，如果文件列表中不存在相同的音乐，则加到播放列表中
            if (!addedPaths.containsKey(filePath)) {
                addedPaths.put(filePath, 1);
                musicList.add(musicItem);
                adapter.setItems(musicList);
            }

            if (listener == null && activity != null) {
                listener = (MusicPlayerHelper.Listener) activity;
            }
            //无论音乐文件是否重复，都传给listener
            if (listener != null) {
                Intent i = new Intent();
                i.putExtra("item", musicItem);
                listener.onResult(0, 1, i);
            }

            // Same lazy rebuild as in onItemClick, for when the view was destroyed since the
            // helper was made.
            if (musicHelper == null && activity != null && mediaPlayer != null) {
                musicHelper = new MusicPlayerHelper(activity, mediaPlayer, (MusicPlayerHelper.Listener) activity, musicDb);
            }
            if (musicHelper != null) {
                // Hides any leftover loading dialog before playback starts.
                if (activity != null && !activity.isFinishing() && !App.isActivityDestroyed(activity) && loadingDialog != null && loadingDialog.isShowing()) {
                    loadingDialog.dismiss();
                }
                musicHelper.setMusic(musicItem);
                musicHelper.start();
            }
        }
    }

    /**
     * 音乐配置中的音乐
     */
    private ArrayList<MusicInfo> loadConfigMusic() {
        // isExist makes the reinit below run at most once per call, at the first missing preload
        // file.
        ArrayList<MusicInfo> configMusic = new ArrayList<MusicInfo>();
        boolean isExist = false;
        if (musicConfigs == null)
            musicConfigs = App.getMusicMap();

        configMusic.clear();
        // Entries are visited in the map's iteration order, which sets their order in the list.
        for (String key : musicConfigs.keySet()) {

            Map<String, String> musicC = musicConfigs.get(key);

            // Entries that are null or empty are skipped.
            if (musicC != null && musicC.size() != 0) {
                // An entry is listed only when isShow is "1". Entries with lang "zh" appear only
                // when App.localeName starts with "zh"; all other languages are shown everywhere.
                if (musicC.get("isShow").equals("1")) {
                    if (App.localeName.startsWith("zh") || !musicC.get("lang").equals("zh")) {
                        String fileName = musicC.get("fileName");
                        String artist = musicC.get("artist");
                        String songId = musicC.get("songId");
                        // duration and songId are parsed from strings; a non-numeric value throws,
                        // and loadMusic's catch turns that into message 2.
                        int duration = Integer.valueOf(musicC.get("duration"));
                        String musicName = musicC.get("musicName");
                        // The file is expected in the preload music directory under its config
                        // file name.
                        String filePath = FileManager.getPreloadMusicDir() + fileName;
                        if (!isExist) {
                            File file = new File(filePath);
                            // A missing file resets the first-init preference and calls
                            // initData(true, false), but the entry is still listed with the
                            // expected path.
                            if (!file.exists()) {
                                isExist = true;
                                PrefUtil.setFirstInit(activity, false, DeviceUtil.getVersionCode(activity));
                                ((App) activity.getApplicationContext()).initData(true, false);
                            }
                        }
                        MusicInfo music = new MusicInfo();
                        music.name = musicName;
                        music.artist = artist;
                        music.time = SystemUtility.getTimeMinSecFormt(duration);
                        music.albumArtist = "";
                        music.express = musicName;
                        music.musicName = fileName;
                        music.musicUser = artist;
                        // songId comes from the config map, unlike online materials, which always
                        // use 0.
                        music.songId = Long.parseLong(songId);
                        music.albumId = 0;
                        music.path = filePath;
                        music.type = false;
                        music.isplay = false;
                        configMusic.add(music);
                    }
                }
            }
        }
        return configMusic;
    }

    public MusicInfo uriToMusicInfo(Uri contactUri) {
        MusicInfo musicInfo = new MusicInfo();
        // A null URI yields state 3, which onMusicPicked reports as an unsupported format.
        if (contactUri == null) {
            musicInfo.fileState = 3;// 文件URL为空
        } else {
            //file://格式uri=file:///sdcard/Download/ddd.mp3
            if (contactUri.toString().contains("file://")) {
                String path = URLDecoder.decode(contactUri.toString().split("file://")[1]);
                // the name starts after the last "/", as in cursorToMusicInfo
                int index = path.lastIndexOf("/") + 1;
                String name = path.substring(index, path.length());
                musicInfo.name = name;
                musicInfo.artist = activity.getString(R.string.no_artist);
                // This branch skips the duration and validity checks and marks the file normal
                // with a duration of 0.
                musicInfo.time = SystemUtility.getTimeMinSecFormt(0);
                musicInfo.duration = 0;
                musicInfo.albumArtist = "";
                musicInfo.express = "";
                musicInfo.musicName = path.substring(index, path.length());
                musicInfo.musicUser = activity.getString(R.string.no_artist);
                musicInfo.songId = 0;
                musicInfo.albumId = 0;
                musicInfo.path = path;
                musicInfo.type = false;
                musicInfo.isplay = false;
                musicInfo.fileState = 0;// 正常音乐
            } else {
                Cursor cursor = null;
                try {
                    // A content URI is queried for its row; islocal is false, so cursorToMusicInfo
                    // also checks that the format is supported.
                    cursor = activity.getContentResolver().query(contactUri,
                            null, null, null, sortOrder);
                    // With no rows the fresh MusicInfo is returned unchanged.
                    if (cursor.getCount() > 0) {
                        cursor.moveToFirst();
                        musicInfo = cursorToMusicInfo(cursor, false);
                    }
                } catch (Exception e) {
                    // Also covers a null cursor, since getCount on null throws into this catch.
                    musicInfo.fileState = 3;// 查询失败
                    e.printStackTrace();
                } finally {
                    if (cursor != null && !cursor.isClosed()) {
                        cursor.close();
                    }
                }
            }
        }
        return musicInfo;
    }

    /**
     * 本地音乐
     */
    private ArrayList<MusicInfo> loadLocalMusic() {
        ArrayList<MusicInfo> musicList2 = new ArrayList<MusicInfo>();
        Cursor cursor = null;
        try {
            MusicInfo musicInfo;
            // Every audio row in external storage is read, sorted by title.
            cursor = activity.getContentResolver().query(
                    MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, null, null,
                    null, sortOrder);
            // The cursor starts before the first row, so moveToNext on each pass visits rows 0 to
            // count-1 in turn.
            for (int i = 0; i < cursor.getCount(); i++) {
                cursor.moveToNext();
                musicInfo = cursorToMusicInfo(cursor, true);
                // Only rows with state 0 are kept; invalid, short or unplayable files are dropped
                // silently.
                if (musicInfo.fileState == 0) {
                    String filePath = Md5Util.md5(musicInfo.path);
                    // Registering the path lets onMusicPicked recognise the same file as already
                    // listed.
                    if (!addedPaths.containsKey(filePath))
                        addedPaths.put(filePath, 1);
                    musicList2.add(musicInfo);
                }
            }
        } catch (Exception e) {
            // A failure mid-loop returns the rows gathered so far.
            e.printStackTrace();
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return musicList2;
    }

    // 从cursor 转换成 musicInfo，文件状态：
    // 0 一切正常，1 无效，2 音乐时间小于1秒，3 文件URL为空或查询失败，4 无法播放
    private MusicInfo cursorToMusicInfo(Cursor cursor, boolean islocal) {
        MusicInfo musicInfo = new MusicInfo();
        try {
            long songid = 0;
            long albumId = 0;
            // Without a DATA column there is no file path, so the row is marked invalid (state 1).
            if (cursor.getColumnCount() > 0 && cursor.getColumnIndex(MediaStore.Audio.Media.DATA) != -1) {
                String path = cursor.getString(cursor
                        .getColumnIndex(MediaStore.Audio.Media.DATA));
                // Paths under five characters are rejected; for example "/a.m" has four.
                if (path == null || path.length() < 5) {
                    musicInfo.fileState = 1;// 无效
                    return musicInfo;
                }
                int last = path.lastIndexOf("/") + 1;
                // The file name is the default title; the TITLE column, when present, overrides
                // it.
                String name = path.substring(last, path.length());// 歌曲名称
                String artist = activity.getString(R.string.no_artist);// 艺术家
                int duration = 0;// 音乐时间
                if (cursor.getColumnIndex(MediaStore.Audio.Media.TITLE) != -1) {
                    name = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.TITLE));
                }
                if (cursor.getColumnIndex(MediaStore.Audio.Media.ARTIST) != -1) {
                    artist = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.ARTIST));
                }
                if (cursor.getColumnIndex(MediaStore.Audio.Media.DURATION) != -1) {
                    duration = cursor.getInt(cursor
                            .getColumnIndex(MediaStore.Audio.Media.DURATION));
                }
                if (cursor.getColumnIndex(MediaStore.Audio.Media._ID) != -1) {
                    songid = cursor.getLong(cursor
                            .getColumnIndex(MediaStore.Audio.Media._ID));
                }
                if (cursor.getColumnIndex(MediaStore.Audio.Media.ALBUM_ID) != -1) {
                    albumId = cursor.getLong(cursor
                            .getColumnIndex(MediaStore.Audio.Media.ALBUM_ID));
                }

                LogUtil.debug(null, "song_id=" + songid + "   album_id=" + albumId);

                // A missing or media-store "unknown" artist is replaced by the no-artist string.
                if (artist == null || MediaStore.UNKNOWN_STRING.equals(artist)) {
                    artist = activity.getString(R.string.no_artist);
                }
                // Files named videoShowBgMusic. followed by the path's hash, and zero-size files,
                // are rejected as invalid.
                if (path == null
                        || path.endsWith("videoShowBgMusic."
                        + FileUtil.getFileNameHash(path)) ||
                        FileUtil.getFileSize(path) == 0) {
                    musicInfo.fileState = 1;// 无效
                    return musicInfo;
                }

                // Every path must pass isValidFile; the supported-format check applies only to
                // picked URIs (islocal false).
                if (!FileCheck.isValidFile(path) || (!islocal && !FileCheck.isSupportedAudio(path))) {
                    musicInfo.fileState = 4;// 无法播放
                    return musicInfo;
                }

                // MediaPlayer.create returns null on failure, so getDuration throws into the
                // catch, which tries again with setDataSource and prepare.
                if (duration == 0) {
                    // 时长为 0 时用 MediaPlayer 获取时长
                    try {
                        MediaPlayer tmpMediaPlayer = MediaPlayer.create(activity, Uri.parse(path));
                        duration = tmpMediaPlayer.getDuration();
                        tmpMediaPlayer.release();
                    } catch (Exception e) {
                        e.printStackTrace();
                        MediaPlayer tmpMediaPlayer = new MediaPlayer();
                        try {
                            tmpMediaPlayer.setDataSource(path);
                            tmpMediaPlayer.prepare();
                            duration = tmpMediaPlayer.getDuration();
                            tmpMediaPlayer.release();
                        }catch (Exception e1){
                            e1.printStackTrace();
                            // The second player is released before the row is marked unplayable.
                            tmpMediaPlayer.release();
                            musicInfo.fileState = 4;// 无法播放
                            return musicInfo;
                        }

                    }
                }
                // Durations are in milliseconds; for example 800 is below 1000 and gives state 2,
                // which onMusicPicked reports as too short.
                if (duration < 1000) {
                    musicInfo.fileState = 2;// 时间太短
                    return musicInfo;
                }
                musicInfo.name = name;
                musicInfo.artist = artist;
                musicInfo.time = SystemUtility.getTimeMinSecFormt(duration);
                musicInfo.duration = duration;
                musicInfo.albumArtist = artist;
                musicInfo.express = "";
                musicInfo.musicName = name;
                musicInfo.musicUser = artist;
                musicInfo.songId = songid;
                musicInfo.albumId = albumId;
                musicInfo.path = path;
                musicInfo.type = false;
                musicInfo.isplay = false;
            } else {
                musicInfo.fileState = 1;// 无效
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Any other failure while reading the row marks it unplayable (state 4).
            musicInfo.fileState = 4;// 无法播放
        }

        return musicInfo;
    }

}
