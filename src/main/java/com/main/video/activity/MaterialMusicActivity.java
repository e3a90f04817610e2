/*
 * Shows one category's downloadable music as a paged, pull-to-refresh list, lets the user preview
 * a track in a dialog, and reflects download progress on the rows. Refresh, reload and load-more
 * set startId, pageMode and currentPage, then loadPage runs a MaterialListTask whose result is
 * stored in responseJson and signalled to messageHandler with code 10, 11 or 2. The handler parses
 * the JSON with Gson, prefixes the resource URL, may insert one ad item, and feeds the adapter.
 * Download callbacks post codes 5, 3 and 4 to the same handler, which finds row views by tag and
 * material id. Previews share one MusicPlayer singleton, and isPlayingPreview gates dialogs and
 * resume playback.
 */
package com.main.video.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.google.gson.Gson;
import com.main.video.App;
import com.main.video.adapter.MaterialMusicAdapter;
import com.main.video.ads.FaceBookNativeAdForThemeList;
import com.main.video.ads.PingStartUtilAdMaterialListSolo;
import com.main.video.gsonentity.Material;
import com.main.video.gsonentity.MaterialResult;
import com.main.video.gsonentity.SiteInfoBean;
import com.main.video.materialdownload.DownloadListener;
import com.main.video.materialdownload.MaterialDownloadUtils;
import com.main.video.net.ApiClient;
import com.main.video.tool.LogUtil;
import com.main.video.tool.ToastHelper;
import com.main.video.tool.WheelProgressDialog;
import com.main.video.tool.WidthAdjustDialog;
import com.main.video.util.MusicPlayer;
import com.main.video.util.MaterialSelector;
import com.main.video.util.DeviceUtil;
import com.main.video.util.superlistviewandgridview.LoadMoreListener;
import com.main.video.util.superlistviewandgridview.SuperListview;
import com.videoshow.editor.videoslide.R;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;
import org.melvetor.danmaku.helper.SystemUtility;

/**
 * The activity acts as its own refresh, click, item-click, adapter-click, download and load-more
 * listener, so every one of these callbacks arrives at this instance.
 */
public class MaterialMusicActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener,
View.OnClickListener, AdapterView.OnItemClickListener, MaterialMusicAdapter.MaterialClickListener, DownloadListener,LoadMoreListener {
    private RelativeLayout backLayout;
    private SuperListview materialListView;
    /**
     * Rows backing the list, including any inserted ad item; replaced on each first-page response
     * and extended on each load-more response. onItemClick reads it by list position.
     */
    private ArrayList<Material> materialList;
    /**
     * Holds only the most recent load-more page, which is appended to materialList.
     */
    private ArrayList<Material> nextMaterialList;
    private MaterialMusicAdapter materialAdapter;

    private boolean pushOpen;

    private RelativeLayout noDataLayout;
    /**
     * Sent to the server as typeId, so it selects which category of music is listed.
     */
    private int categoryType;
    private String categoryTitle;
    /**
     * This is the last response body that parsed with a nextStartId. The task writes it and messageHandler reads it,
     * both on the main thread.
     */
    private String responseJson;
    private Button reloadButton;
    private WheelProgressDialog loadingDialog;
    private MaterialListTask loadTask;
    /**
     * onLoadMore divides the adapter's item count by this value to decide whether a further page
     * can exist.
     */
    private int pageSize = 50;
    /**
     * 0 asks for a first page and 1 for a further page; handleResponse reads it after the request
     * returns to choose message 10 or 11, so callers set it before loadPage.
     */
    private int pageMode;
    private MusicPlayer musicPlayer;
    /**
     * True while a preview dialog is open. onPause overwrites it with the player's playing state,
     * and onResume restarts playback when it is true.
     */
    private boolean isPlayingPreview;
    private Activity activity;
    /**
     * Defaults to 0 when the extra is absent and is passed straight to the adapter.
     */
    private int showAddIcon = 0;
    public Handler handler = new Handler();
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_material_music);
        activity = this;
        // Extras are read before initViews because the title, pushOpen and showAddIcon are used
        // there; with no bundle they keep false, 0 and null.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            pushOpen = bundle.getBoolean("pushOpen");
            categoryType = bundle.getInt("category_type");
            categoryTitle = bundle.getString("category_title", "");
            showAddIcon = bundle.getInt("is_show_add_icon",0);
        }
        initViews();
        // The dialog must exist before reloadData, which may call show() on it.
        loadingDialog = WheelProgressDialog.createProgressDialog(MaterialMusicActivity.this);
        loadingDialog.setCancelable(true);
        loadingDialog.setCanceledOnTouchOutside(false);
        reloadData();
        musicPlayer = MusicPlayer.getInstance();
    }

    /**
     * Fetches only when the list is empty: it resets the cursor to 0, the page count to 1 and
     * pageMode to 0, then requests the first page. With rows already present it does nothing, and
     * offline it shows the no-data layout only if there are no rows.
     */
    private void reloadData() {
        // 如果网络可用
        if (DeviceUtil.isNetworkAvailable(this)) {
            noDataLayout.setVisibility(View.GONE);
            if (materialAdapter == null || materialAdapter.getCount() == 0) {
                startId = 0;
                currentPage = 1;
                loadingDialog.show();
                pageMode = 0;
                loadPage(0);
            }
        } else {
            if (materialAdapter == null || materialAdapter.getCount() == 0) {
                noDataLayout.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registers on every resume so the App-wide download callbacks reach the instance
        // currently in front.
        App.getInstance().downloadListener = this;
        com.umeng.a.c.b(this);
        // Restarts a preview that was playing when the activity paused.
        if (isPlayingPreview) {
            musicPlayer.play();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        com.umeng.a.c.a(this);
        // The playing state is captured before pause() so onResume can tell whether to resume.
        isPlayingPreview = musicPlayer.isPlaying();
        musicPlayer.pause();
    }

    private void initViews() {
        backLayout = (RelativeLayout) findViewById(R.id.rl_back);
        backLayout.setOnClickListener(this);
        findViewById(R.id.iv_back_arrow).setVisibility(View.VISIBLE);
        ((TextView) findViewById(R.id.tv_title)).setText(categoryTitle);

        materialListView = (SuperListview) findViewById(R.id.lv_music_list_material);
        materialListView.setRefreshListener(this);

        materialListView.setRefreshingColor(getResources().getColor(R.color.orange),
                getResources().getColor(R.color.blue), getResources()
                        .getColor(R.color.green), getResources().getColor(
                        R.color.red));

        materialListView.setLoadMoreListener(this, 1);
        materialListView.getList().setSelector(R.drawable.listview_select);

        noDataLayout = (RelativeLayout) findViewById(R.id.rl_nodata_material);
        reloadButton = (Button) findViewById(R.id.btn_reload_material_list);
        materialAdapter = new MaterialMusicAdapter(this, pushOpen,showAddIcon,this);
        materialListView.setAdapter(materialAdapter);

        reloadButton.setOnClickListener(this);
        materialListView.setOnItemClickListener(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clears the global listener only if it still points here, so an instance that registered
        // later is not unhooked.
        if (App.getInstance().downloadListener == this) {
            App.getInstance().downloadListener = null;
        }
        musicPlayer.release();
    }

    @Override
    public void onStart() {
        // Redraws rows when the activity becomes visible again, so any download state that changed
        // meanwhile is shown.
        if (materialAdapter != null) {
            materialAdapter.notifyDataSetChanged();
        }
        super.onStart();
    }

    /**
     * Paging cursor sent as startId: 0 for the first page, then replaced by nextStartId from each
     * parsed response.
     */
    private int startId = 0;

    /**
     * Starts a fresh request on the thread pool. Any running task is cancelled first, and a
     * cancelled AsyncTask calls onCancelled rather than onPostExecute, so only the newest request
     * reaches handleResponse. Offline it returns at once, showing the no-data layout only when the
     * list is empty.
     */
    private void loadPage(int mode) {
        // 如果网络可用
        if (!DeviceUtil.isNetworkAvailable(this)) {
            if (materialAdapter == null || materialAdapter.getCount() == 0) {
                noDataLayout.setVisibility(View.VISIBLE);
            }
            return;
        }

        if (loadTask != null) {
            loadTask.cancel(true);
        }
        loadTask = new MaterialListTask();
        loadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    private int pendingCount = 0;

    /**
     * Dismisses only while the activity is alive, since dismissing a dialog whose window is gone
     * can throw.
     */
    private void dismissLoading() {
        if (loadingDialog != null && loadingDialog.isShowing() && activity != null && !activity.isFinishing() && !App.isActivityDestroyed(activity)) {
            loadingDialog.dismiss();
        }
    }

    @Override
    public void onStarted(Object object) {
        if (object != null) {
            int progress = ((SiteInfoBean) object).getProgress() / 10;
            Message msg = messageHandler.obtainMessage();
            msg.getData().putInt("materialID", ((SiteInfoBean) object).materialID);
            msg.getData().putInt("process", progress);
            msg.what = 5;
            messageHandler.sendMessage(msg);
        }
    }

    @Override
    public synchronized void onError2(Exception e, String msg, Object object) {
        LogUtil.info("MaterialMusicActivity", "updateProcess(Exception e, String msg,Object object)");
        LogUtil.info("MaterialMusicActivity", "msg为" + msg);
        if (object != null) {
            SiteInfoBean bean = (SiteInfoBean) object;
            LogUtil.info("MaterialMusicActivity", "bean.materialID为" + bean.materialID);
            LogUtil.info("MaterialMusicActivity", "bean.state为" + bean.state);
            bean.state = 6;
            Bundle b = new Bundle();
            b.putString("msg", msg);
            b.putSerializable("item", bean);
            Message message = Message.obtain();
            message.setData(b);
            message.what = 3;
            messageHandler.sendMessage(message);
        }
    }

    @Override
    public void onFinished(Object object) {
        LogUtil.info("MaterialMusicActivity", "updateFinish");
        SiteInfoBean bean = (SiteInfoBean) object;
        LogUtil.info("MaterialMusicActivity", "materialID" + bean.materialID);
        LogUtil.info("MaterialMusicActivity", "bean.sFileName" + bean.sFileName);
        LogUtil.info("MaterialMusicActivity", "bean.sFilePath" + bean.sFilePath);
        LogUtil.info("MaterialMusicActivity", "bean.materialOldVerCode" + bean.materialOldVerCode);
        LogUtil.info("MaterialMusicActivity", "bean.materialVerCode" + bean.materialVerCode);
        LogUtil.info("MaterialMusicActivity", "bean.fileSize" + bean.fileSize);
        LogUtil.info("MaterialMusicActivity", "filePath" + bean.sFilePath + File.separator + bean.sFileName);
        String zipName = bean.sFileName;
        String zipPath = bean.sFilePath;
        // For a path "dir" and name "a.mp3" this gives "dir" + separator + "a.mp3".
        String filePath = zipPath + File.separator + zipName;
        String sizePath = filePath + ".size";
        LogUtil.info("MaterialMusicActivity", "filePath" + filePath);
        LogUtil.info("MaterialMusicActivity", "zipPath" + zipPath);
        LogUtil.info("MaterialMusicActivity", "zipName" + zipName);
        // 文件完成下载，改变界面状态
        LogUtil.info("MaterialMusicActivity", "解压完成状态");
        bean.downloadLength = 0;
        Bundle data = new Bundle();
        data.putInt("materialID", bean.materialID);
        Message msg = Message.obtain();
        msg.setData(data);
        msg.what = 4;
        messageHandler.sendMessage(msg);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_back:
                App.finishActivity(this);
                break;
            case R.id.btn_reload_material_list:

                if (DeviceUtil.isNetworkAvailable(this)) {
                    currentPage = 1;
                    loadingDialog.show();
                    startId = 0;
                    pageMode = 0;
                    loadPage(0);
                } else {
                    ToastHelper.showToast(R.string.network_bad, -1, 0);
                }
                break;

            default:
                break;
        }
    }

    /**
     * Created as a field during construction on the main thread, so it binds to the main looper
     * and all list and row updates run there. Codes: 10 first page, 11 next page, 2 failure, 3
     * download error, 4 download done, 5 progress.
     */
    private Handler messageHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 10:
                    // 获得素材列表
                    dismissLoading();
                    if ((responseJson != null) && (!responseJson.equals(""))) {
                        noDataLayout.setVisibility(View.GONE);
                        Gson gson2 = new Gson();
                        MaterialResult result = gson2.fromJson(responseJson, MaterialResult.class);
                        // Item icon and pic fields hold paths relative to resource_url; a base
                        // "base/" and icon "x.png" become "base/x.png".
                        String resourceUrl = result.getResource_url();
                        materialList = new ArrayList<Material>();
                        materialList = result.getMateriallist();

                        for (int i = 0; i < materialList.size(); i++) {
                            materialList.get(i).setMaterial_icon(resourceUrl + materialList.get(i).getMaterial_icon());
                            materialList.get(i).setMaterial_pic(resourceUrl + materialList.get(i).getMaterial_pic());
                        }

                        // Lets MaterialDownloadUtils set each item's download state before the
                        // adapter draws it.
                        MaterialDownloadUtils.updateMaterialStates(MaterialMusicActivity.this, materialList);
                        // At most one ad item is inserted: the Facebook slot is tried first, then
                        // the PingStart slot, and nothing is added to an empty list.
                        if (FaceBookNativeAdForThemeList.getInstace().material != null && FaceBookNativeAdForThemeList.getInstace().getNextNativeAd() != null) {

                            int randomType = (int) (Math.random() * (3)) + 1;
                            if (materialList.size() >= 1) {
                                int adPosition = 0;
                                if (materialList.size() <= 3) {
                                    // For up to three items the position is 1 to size: with 2
                                    // items, Math.random()*2 truncates to 0 or 1, so the ad lands
                                    // at 1 or 2, where 2 appends after the last row. Position 0 is
                                    // never chosen, so the first row is always a real item.
                                    adPosition = ((int) (Math.random() * (materialList.size()))) + 1;
                                } else {
                                    // With four or more items the ad goes at a position from 1 to
                                    // 4.
                                    adPosition = ((int) (Math.random() * (4))) + 1;
                                }
                                materialList.add(adPosition, FaceBookNativeAdForThemeList.getInstace().material);
                            }
                        } else if (PingStartUtilAdMaterialListSolo.getInstace().getNextNativeAd() != null) {
                            int randomType = (int) (Math.random() * (3)) + 1;
                            if (materialList.size() >= 1) {
                                int adPosition = 0;
                                if (materialList.size() <= 3) {
                                    adPosition = ((int) (Math.random() * (materialList.size()))) + 1;
                                } else {
                                    adPosition = ((int) (Math.random() * (4))) + 1;
                                }
                                materialList.add(adPosition, PingStartUtilAdMaterialListSolo.getInstace().material);
                            }
                        }
                        // A first-page response replaces everything: the page count returns to 1
                        // and the adapter is cleared before the new rows are appended.
                        currentPage = 1;
                        materialAdapter.clearMaterials();
                        materialAdapter.appendMaterials(materialList, true);
                        materialListView.hideMoreProgress();

                    } else {
                        if (materialAdapter == null || materialAdapter.getCount() == 0) {
                            noDataLayout.setVisibility(View.VISIBLE);
                        }
                    }
                    break;
                case 11://上拉加载

                    dismissLoading();
                    // Later pages are parsed the same way, but no ad item is inserted.
                    Gson gson3 = new Gson();
                    MaterialResult result2 = gson3.fromJson(responseJson, MaterialResult.class);
                    String resourceUrl = result2.getResource_url();
                    nextMaterialList = new ArrayList<Material>();
                    nextMaterialList = result2.getMateriallist();

                    for (int i = 0; i < nextMaterialList.size(); i++) {
                        nextMaterialList.get(i).setMaterial_icon(resourceUrl + nextMaterialList.get(i).getMaterial_icon());
                        nextMaterialList.get(i).setMaterial_pic(resourceUrl + nextMaterialList.get(i).getMaterial_pic());
                    }

                    MaterialDownloadUtils.updateMaterialStates(MaterialMusicActivity.this, nextMaterialList);
                    // Keeps materialList aligned with the list positions that onItemClick indexes.
                    materialList.addAll(nextMaterialList);
                    materialAdapter.setMaterials(nextMaterialList);
                    materialListView.hideMoreProgress();

                    break;
                case 2:
                    // 获取失败
                    dismissLoading();
                    // Because responseJson keeps the last parsed body, after any earlier success
                    // the no-data layout stays hidden; the toast and hiding of the load-more
                    // spinner happen in every case.
                    if ((responseJson != null) && (!responseJson.equals(""))) {
                        noDataLayout.setVisibility(View.GONE);
                    } else {
                        if (materialAdapter == null || materialAdapter.getCount() == 0) {
                            noDataLayout.setVisibility(View.VISIBLE);
                        }
                    }
                    ToastHelper.showToast(R.string.network_bad, -1, 0);
                    materialListView.hideMoreProgress();
                    break;
                // Refreshes the rows, sets the label text on the row's state button found by tag
                // "state"+id, then chooses a toast for the cause.
                case 3:
                    // 下载错误
                    Bundle bundle = msg.getData();
                    SiteInfoBean result = (SiteInfoBean) bundle.getSerializable("item");
                    if (result != null) {
                        // 通知列表刷新
                        if (materialAdapter != null) {
                            materialAdapter.notifyDataSetChanged();
                        }

                        if (materialListView != null) {
                            Button btnState = ((Button) materialListView.findViewWithTag("state" + result.materialID));
                            if (btnState != null) {
                                btnState.setText("暂停");
                                btnState.invalidate();
                            }
                        }
                        // Shows the storage-full toast when free external space is below the bytes
                        // still to fetch; e.g. fileSize 5000000 and downloadLength 2000000 need
                        // 3000000 free. Otherwise the network toast shows only when offline, and
                        // no toast otherwise.
                        if (MaterialDownloadUtils.getExternalAvailableBytes() < result.fileSize - result.downloadLength) {
                            ToastHelper.showToast(R.string.download_sd_full_fail, -1, 0);
                        } else if (!DeviceUtil.isNetworkAvailable(MaterialMusicActivity.this)) {
                            ToastHelper.showToast(R.string.network_bad, -1, 0);
                        }
                    }

                    break;
                // Swaps the finished row's state button for its play icon, both found by tag plus
                // material id, then redraws the list.
                case 4:
                    // 下载文件成功
                    com.umeng.a.c.a(MaterialMusicActivity.this, "DOWNLOAD_MATERIAL_AUDIO_SUCCESS");
                    int materialId = msg.getData().getInt("materialID");
                    if (materialListView != null) {

                        Button btnState = ((Button) materialListView.findViewWithTag("state" + materialId));
                        if (btnState != null) {
                            btnState.setVisibility(View.GONE);
                        }
                        ImageView playIcon = ((ImageView) materialListView.findViewWithTag("play" + materialId));
                        if (playIcon != null) {
                            playIcon.setVisibility(View.VISIBLE);
                        }
                    } else {
                        LogUtil.info("MaterialMusicActivity", "gv_album_list为空");
                    }

                    if (materialAdapter != null) {
                        materialAdapter.notifyDataSetChanged();
                    } else {
                        LogUtil.info("MaterialMusicActivity", "albumGridViewAdapter为空");
                    }
                    break;
                case 5:
                    // 下载进度
                    int materialIdTemp = msg.getData().getInt("materialID");
                    int materialProgress = msg.getData().getInt("process");

                    if (materialProgress > 100) {
                        materialProgress = 100;
                    }

                    // 重新获得下载的View
                    if (materialListView != null && materialProgress != 0) {
                        TextView process = (TextView) materialListView.findViewWithTag("process" + materialIdTemp);
                        if (process != null) {
                            process.setText(materialProgress + "%");
                        }
                    }
                    break;
                default:
                    break;
            }
        }

    };
    /**
     * Number of pages loaded so far; onLoadMore compares it with itemCount / pageSize.
     */
    private int currentPage = 1;

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, final int i, long l) {
        if (!isPlayingPreview) {
            showPlayDialog(materialList.get(i));
        }
    }

    /**
     * The flag is set first so further item clicks are ignored until the dialog's dismiss listener
     * releases the player and clears it. The button's selected state means playing and starts
     * true, matching onPrepared, which starts playback once the source is ready.
     */
    private void showPlayDialog(final Material material) {
        isPlayingPreview = true;
        final WidthAdjustDialog previewDialog = new WidthAdjustDialog(MaterialMusicActivity.this, R.style.fade_dialog_style);
        final LayoutInflater inflater = LayoutInflater.from(this);

        View view = inflater.inflate(R.layout.dialog_play_music, null);
        final TextView nameView = (TextView) view.findViewById(R.id.tv_music_title);
        final TextView loadingView = (TextView) view.findViewById(R.id.tv_loading);
        Button closeButton = (Button) view.findViewById(R.id.bt_close);
        final TextView startView = (TextView) view.findViewById(R.id.tv_start);
        final TextView endView = (TextView) view.findViewById(R.id.tv_end);
        final SeekBar progressBar = (SeekBar) view.findViewById(R.id.progressbar);
        final Button playButton = (Button) view.findViewById(R.id.bt_play);
        previewDialog.setContentView(view);
        previewDialog.setCanceledOnTouchOutside(false);
        previewDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                musicPlayer.release();
                isPlayingPreview = false;
            }
        });
        previewDialog.show();
        nameView.setText(material.getMaterial_name());
        startView.setText(SystemUtility.getTimeMinSecFormt(0));
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                previewDialog.dismiss();
            }
        });
        playButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The selected state mirrors play and pause, so each tap flips both together.
                if (playButton.isSelected()) {
                    playButton.setSelected(false);
                    musicPlayer.pause();
                } else {
                    playButton.setSelected(true);
                    musicPlayer.play();
                }

            }
        });

        progressBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // The bar value is treated as a percentage of the track; a value of 37 seeks to
                // 0.37, and the button is marked playing.
                float progress = seekBar.getProgress() / 100f;
                musicPlayer.seekTo(progress);
                playButton.setSelected(true);
            }
        });
        musicPlayer.setCallback(new MusicPlayer.PlaybackListener() {
            @Override
            public void onProgress(MediaPlayer mediaPlayer, float v) {
                // v is the played fraction; with a 200000 ms duration and v 0.25 the elapsed label
                // shows 50000 ms and the bar is set to 25. A zero fraction leaves both unchanged.
                if (v != 0) {
                    String progressText = SystemUtility.getTimeMinSecFormt((int) (mediaPlayer.getDuration() * v));
                    startView.setText(progressText);
                    progressBar.setProgress((int) (v * 100));
                }
            }

            @Override
            public void onBufferingUpdate(MediaPlayer mediaPlayer, int val) {
                LogUtil.debug("MaterialMusicActivity",
                        "onBufferingUpdate:" + mediaPlayer.getDuration() + "---" + val);
                // The end time is filled only while the label still shows the "--/--" placeholder,
                // which onCompletion restores, so it is set once per playthrough.
                if ("--/--".equals(endView.getText().toString())) {
                    String progressText = SystemUtility.getTimeMinSecFormt(mediaPlayer.getDuration());
                    endView.setText(progressText);
                }
                if (loadingView.getVisibility() == View.VISIBLE) {
                    loadingView.setVisibility(View.GONE);
                }

                // Only values within 0..100 are applied as the secondary bar.
                if (val >= 0 && val <= 100) {
                    progressBar.setSecondaryProgress(val);
                }
            }

            @Override
            public void onPrepared(MediaPlayer mediaPlayer) {
                musicPlayer.play();
            }

            @Override
            public void onCompletion(MediaPlayer mediaPlayer) {

                // Completion restores the placeholder and loading label and clears buffering, so
                // the next buffering update fills them again.
                endView.setText("--/--");
                if (loadingView.getVisibility() == View.GONE) {
                    loadingView.setVisibility(View.VISIBLE);
                }
                progressBar.setSecondaryProgress(0);
            }
        });

        LogUtil.debug(null, "音乐远程地址：" + material.getMaterial_pic());

        // A downloaded file is played when it exists; otherwise the remote material_pic URL is
        // streamed. The flag is false for the local file and true for the URL.
        String musicPath = material.getMusicPath();
        if (new File(musicPath).exists()) {
            musicPlayer.playSource(musicPath, false);
        } else {
            musicPlayer.playSource(material.getMaterial_pic(), true);
        }
        playButton.setSelected(true);
    }

    @Override
    public void onRefresh() {
        if (DeviceUtil.isNetworkAvailable(this)) {
            currentPage = 1;
            startId = 0;
            pageMode = 0;
            loadPage(0);
        } else {
            ToastHelper.showToast(R.string.network_bad, -1, 0);
        }
    }

    @Override
    public void onLoadMore(int itemCount, int itemsBeforeMore, int maxLastVisiblePosition) {

        if ((itemCount / pageSize) >= this.currentPage) {
            if (DeviceUtil.isNetworkAvailable(activity)) {
                this.currentPage += 1;
                materialListView.showMoreProgress();
                pageMode = 1;
                loadPage(1);
            } else {
                ToastHelper.showToast(R.string.network_bad, -1, 0);
                materialListView.hideMoreProgress();
            }

        } else {
            materialListView.hideMoreProgress();
        }
    }

    /**
     * doInBackground builds the request and calls ApiClient on a pool thread, and onPostExecute
     * parses the result on the main thread. Only messages to messageHandler reach the views.
     */
    private class MaterialListTask extends AsyncTask<Void, Void, String> {
        @Override
        protected void onPreExecute() {
        }

        @Override
        protected String doInBackground(Void... arg0) {
            return requestMaterials(arg0);
        }

        @Override
        protected void onCancelled(String result) {
            onCancelledMessage(result);
        }

        protected void onCancelledMessage(String result) {
        }

        @Override
        protected void onCancelled() {
        }

        protected String requestMaterials(Void... arg0) {
            // If building the JSON throws, the request is still sent, with an empty body.
            String postMsg = "";
            String returnStr = null;
            try {
                // 1.传参数versionName(版本名称)，versionCode(版本号)
                JSONObject json = new JSONObject();
                json.put("versionName", App.versionName);
                json.put("versionCode", App.versionCode);
                json.put("lang", App.localeName);
                json.put("typeId", categoryType);
                json.put("startId", startId);
                json.put("actionId", "/musicClient/getMusics.htm?");
                json.put("pkgName", App.packageName);
                json.put("osType", "1");
                json.put("materialType", "7");
                json.put("screenResolution", App.screenWidth + "*" + App.screenHeight);

                postMsg = json.toString();
            } catch (Exception e) {
                e.printStackTrace();
            }

            // 2.调用网络请求访问
            returnStr = ApiClient.fetchZoneText("/musicClient/getMusics.htm?", postMsg);

            return returnStr;
        }

        @Override
        protected void onPostExecute(String resultJson) {
            handleResponse(resultJson);
        }

        protected void handleResponse(String resultJson) {
            // A null body sends 2. nextStartId is read first, so a body without it throws, sends 2
            // and leaves startId and responseJson unchanged. Otherwise both are updated even when
            // retCode is not 1, and only retCode 1 sends 10 or 11 by pageMode.
            if (resultJson != null) {// String转换为json
                try {
                    JSONObject json = new JSONObject(resultJson);
                    startId = json.getInt("nextStartId");
                    responseJson = resultJson;

                    if (json.getInt("retCode") == 1) {
                        if (pageMode == 0) {
                            messageHandler.sendEmptyMessage(10);
                        } else {
                            messageHandler.sendEmptyMessage(11);
                        }
                    } else {
                        LogUtil.info("MaterialMusicActivity", "获取失败,没有更新......");
                        messageHandler.sendEmptyMessage(2);
                    }
                } catch (JSONException e1) {
                    e1.printStackTrace();
                    messageHandler.sendEmptyMessage(2);
                }
            } else {
                LogUtil.info("MaterialMusicActivity", "获取失败,没有更新......");
                messageHandler.sendEmptyMessage(2);
            }
        }
    }

    @Override
    public void onItemClick2(MaterialMusicAdapter materialMusicAdapter, final Material material) {
        new MaterialSelector(this, material, new MaterialSelector.ResultCallback() {
            @Override
            public void onResult(Intent intent) {
                setResult(1, intent);
                finish();
            }
        }).start();
    }

    @Override
    public void onBackPressed() {
        App.finishActivity(this);
        super.onBackPressed();
    }
}
