/*
 * Shows a paged list of downloadable audio materials fetched from the server and lets the user
 * pick one to hand back to the hosting screen. A load starts from tryLoad, onRefresh, the reload
 * button or onLoadMore. Each path sets startId, pageNo and loadMode and then calls loadMaterials,
 * which runs a MaterialListLoader. Its handleResult stores the raw reply in responseJson and posts
 * a numbered message to messageHandler. The handler parses the reply on the handler's thread and
 * either replaces the adapter rows (10) or appends a page (11). Download callbacks from
 * DownloadListener also pass through messageHandler, which updates row views found by their tags.
 */
package com.main.video.material;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.main.video.App;
import com.main.video.activity.BaseFragment;
import com.main.video.activity.MaterialCategoryActivity;
import com.main.video.adapter.MaterialAudioAdapter;
import com.main.video.ads.FaceBookNativeAdForThemeList;
import com.main.video.ads.PingStartUtilAdMaterialListSolo;
import com.main.video.effect.FileManager;
import com.main.video.gsonentity.Material;
import com.main.video.gsonentity.MaterialResult;
import com.main.video.gsonentity.SiteInfoBean;
import com.main.video.materialdownload.DownloadListener;
import com.main.video.materialdownload.MaterialDownloadUtils;
import com.main.video.net.ApiClient;
import com.main.video.tool.LogUtil;
import com.main.video.tool.ToastHelper;
import com.main.video.tool.WheelProgressDialog;
import com.main.video.util.DeviceUtil;
import com.main.video.util.superlistviewandgridview.LoadMoreListener;
import com.main.video.util.superlistviewandgridview.SuperListview;
import com.videoshow.editor.videoslide.R;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sets itself as App's downloadListener whenever it becomes visible, so progress, errors and
 * completion of downloads arrive at onStarted, onError2 and onFinished.
 */
public class MaterialListFragment extends BaseFragment implements
        SwipeRefreshLayout.OnRefreshListener, View.OnClickListener, AdapterView.OnItemClickListener,
        MaterialAudioAdapter.OnAddClickListener ,DownloadListener ,LoadMoreListener {

    /**
     * May come from the constructor, and onCreateView falls back to the host activity or the
     * application object when it is still null.
     */
    private Context context;

    private Activity activity;
    private int fragmentType = 0;
    private boolean pushEnabled = false; 
    private int categoryType;
    /**
     * Set once a load has been requested for the current view, so setUserVisibleHint starts at
     * most one; onAttach and onDestroyView clear it.
     */
    private boolean loaded = false;
    private SuperListview listView;
    private RelativeLayout noDataLayout;
    private Button reloadButton;
    private MaterialAudioAdapter adapter;
    public Handler uiHandler;
    /**
     * Rows of the first page, including any inserted ad row; later pages are appended here as
     * well.
     */
    private ArrayList<Material> materials;
    private ArrayList<Material> moreMaterials;
    private WheelProgressDialog loadingDialog;
    /**
     * Raw body of the latest non-null server reply; message 10 or 11 parses it, and message 2
     * reads it to decide whether the empty-state layout is shown.
     */
    private String responseJson;
    /**
     * 0 replaces the list on success (message 10) and 1 appends a page (message 11); it is set
     * before each loadMaterials call, and message 2 also reads it to roll back pageNo.
     */
    private int loadMode;

    /**
     * Cursor sent with each request and overwritten from nextStartId of every parsed reply; it is
     * reset to 0 whenever the list reloads from the start.
     */
    private int startId = 0;
    /**
     * tryLoad needs both flags: viewCreated is set at the end of onCreateView and visibleToUser by
     * setUserVisibleHint, so whichever happens last triggers the first load.
     */
    private boolean viewCreated = false;
    private boolean visibleToUser = false;
    private MaterialListLoader loadTask;
    /**
     * Counts the pages loaded so far; onLoadMore compares it with its first argument divided by
     * pageSize.
     */
    private int pageNo = 1;
    private int pageSize = 50;
    /**
     * 刷新UI的handler
     */
    private Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            // The handler is built with the no-argument Handler constructor, so these cases run on
            // the thread that created the fragment, not on loader or download threads. Codes: 2
            // load failure, 3 download error, 4 download finished, 5 progress, 10 first page, 11
            // next page.
            switch (msg.what) {
            case 2:
                dismissProgress();
                // A failed load-more undoes the increment made in onLoadMore, so the next scroll
                // asks for the same page again.
                if (loadMode == 1) {
                    pageNo--;
                }
                listView.hideMoreProgress();
                // The empty-state layout appears only when no rows are shown and no reply text is
                // kept. After a reply whose retCode is not 1, responseJson still holds that text,
                // so the layout stays hidden.
                if ((responseJson == null || responseJson.equals(""))
                        && (adapter == null || adapter.getCount() == 0)) {
                    noDataLayout.setVisibility(View.VISIBLE);
                }
                ToastHelper.showToast(R.string.network_bad, -1, 0);
                break;
            case 3:
                // Sent by onError2, carrying the bean whose download failed.
                SiteInfoBean bean = (SiteInfoBean) msg.getData().getSerializable(
                        "item");
                if (bean != null) {
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                    if (listView != null) {
                        Button state = (Button) listView
                                .findViewWithTag("state" + bean.materialID);
                        if (state != null) {
                            state.setText("暂停");
                            state.invalidate();
                        }

                    }

                    // 判断SD卡是否有足够空间下载专辑
                    if (MaterialDownloadUtils.getExternalAvailableBytes() < (bean.fileSize - bean.downloadLength)) {
                        ToastHelper.showToast(R.string.download_sd_full_fail, -1, 0);
                        break;
                    }

                    // 判断网络
                    if (!DeviceUtil.isNetworkAvailable(context)) {
                        ToastHelper.showToast(R.string.network_bad, -1, 0);
                        break;
                    }
                }
                break;
            case 4:
            	com.umeng.a.c.a(activity, "DOWNLOAD_MATERIAL_AUDIO_SUCCESS");
                // Sent by onFinished. The row's state button, tagged "state" plus the ID, is
                // hidden, and its play icon, tagged "play" plus the ID, is shown.
                int materialId = msg.getData().getInt("materialID");

                if (listView != null) {
                    Button tv_state = (Button) listView
                            .findViewWithTag("state" + materialId);
                    if (tv_state != null) {
                        tv_state.setVisibility(View.GONE);
                    }

                    ImageView playImage = (ImageView) listView
                            .findViewWithTag("play" + materialId);
                    if (playImage != null) {
                        playImage.setVisibility(View.VISIBLE);
                    }

                } else {
                    LogUtil.debug("MaterialAudioFragment", "gv_album_list为空");
                }

                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                } else {
                    LogUtil.debug("MaterialAudioFragment", "albumGridViewAdapter为空");
                }

                break;
            case 5:
                // 下载进度条
                int id = msg.getData().getInt("materialID");
                int process = msg.getData().getInt("process");

                // onStarted has already divided the raw progress by 10, and anything above 100 is
                // capped. A value of 0 leaves the previous text in place.
                if (process > 100) {
                    process = 100;
                }

                if (listView != null) {
                    if (process != 0) {
                        TextView tv_precess = (TextView) listView
                                .findViewWithTag("process" + id);
                        if (tv_precess != null) {
                            tv_precess.setText(process + "%");
                        }
                    }
                }
                break;
            case 10:
                dismissProgress();
                noDataLayout.setVisibility(View.GONE);
                
                Gson gson = new Gson();
                // Parses the reply that handleResult stored. The resource_url prefix is joined in
                // front of each icon and picture path, so a prefix P and an icon a.png give
                // Pa.png.
                MaterialResult result = gson.fromJson(responseJson,MaterialResult.class);
                String prefixResource=result.getResource_url();
               
                materials = new ArrayList<Material>();
                materials = result.getMateriallist();
                
                for(int i=0;i<materials.size();i++){
                	materials.get(i).setMaterial_icon(prefixResource+materials.get(i).getMaterial_icon());
                	materials.get(i).setMaterial_pic(prefixResource+materials.get(i).getMaterial_pic());
                }

                // Runs before the ad row is inserted, so only server materials are passed in.
                MaterialDownloadUtils.updateMaterialStates(context, materials);
                
                // At most one ad row is inserted. It comes from the theme-list ad singleton when
                // that has both a material and a next ad, otherwise from the second ad singleton
                // when it has a next ad.
                if(FaceBookNativeAdForThemeList.getInstace().material!=null && FaceBookNativeAdForThemeList.getInstace().getNextNativeAd()!=null){
                    int position=(int)(Math.random()*3)+1;
                    if(materials.size()>=1){
                    	// 在列表前几项中随机插入广告
                        position = materials.size()<=3 ? (int)(Math.random()*materials.size())+1
                                : (int)(Math.random()*4)+1;
                        materials.add(position, FaceBookNativeAdForThemeList.getInstace().material);
                    }
                }else if(PingStartUtilAdMaterialListSolo.getInstace().getNextNativeAd()!=null){
                    int position=(int)(Math.random()*3)+1;
                    if(materials.size()>=1){
                        position = materials.size()<=3 ? (int)(Math.random()*materials.size())+1
                                : (int)(Math.random()*4)+1;
                        materials.add(position, PingStartUtilAdMaterialListSolo.getInstace().material);
                    }
                }
                // A successful first page resets paging and replaces every adapter row.
                pageNo = 1;
                adapter.clearMaterials();
                adapter.addMaterials(materials, true);
                listView.hideMoreProgress();
                
                break;
            case 11:
                dismissProgress();
                noDataLayout.setVisibility(View.GONE);
                
                Gson gson1 = new Gson();
                MaterialResult result1 = gson1.fromJson(responseJson,MaterialResult.class);
                String prefixResource1=result1.getResource_url();
               
                // Unlike message 10, no ad is inserted and pageNo keeps the value onLoadMore gave
                // it. Only the new page is handed to the adapter, while the field materials keeps
                // the running total.
                moreMaterials = new ArrayList<Material>();
                moreMaterials = result1.getMateriallist();
                
                for(int i=0;i<moreMaterials.size();i++){
                	moreMaterials.get(i).setMaterial_icon(prefixResource1+moreMaterials.get(i).getMaterial_icon());
                	moreMaterials.get(i).setMaterial_pic(prefixResource1+moreMaterials.get(i).getMaterial_pic());
                }

                MaterialDownloadUtils.updateMaterialStates(context, moreMaterials);
                materials.addAll(moreMaterials);
                adapter.setMaterials(moreMaterials);
                listView.hideMoreProgress();
                break;
            }
        }
    };




    /**
     * Each instance runs one request on the thread pool. doInBackground makes the network call off
     * the main thread, and onPostExecute hands the reply to handleResult on the main thread.
     */
    private class MaterialListLoader extends AsyncTask<Void, Void, String> {

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected String doInBackground(Void... params) {
            return fetchMaterials(params);
        }

        @Override
        protected void onCancelled() {
        }

        /**
         * A task cancelled by loadMaterials ends here instead of in onPostExecute, so its reply
         * never reaches handleResult.
         */
        @Override
        protected void onCancelled(String result) {
            handleCancelled(result);
        }

        @Override
        protected void onPostExecute(String result) {
            handleResult(result);
        }

        /**
         * Builds the request body, where startId tells the server where the list resumes. The same
         * action path is passed to ApiClient.fetchZoneText, whose return value becomes the task
         * result; handleResult treats null as a failure.
         */
        protected String fetchMaterials(Void... params) {
            JSONObject jsonObject = new JSONObject();
            String jsonValue = "";
            try {

                jsonObject.put("versionName", App.versionName);
                jsonObject.put("versionCode", App.versionCode);
                jsonObject.put("lang", App.localeName);
                jsonObject.put("startId", startId);
                jsonObject.put("actionId", "/soundClient/getSounds.htm?");
                jsonObject.put("pkgName", App.packageName);
                jsonObject.put("osType", "1");
                jsonObject.put("materialType", "4");
                jsonObject.put("screenResolution", App.screenWidth + "*" + App.screenHeight);
                jsonValue = jsonObject.toString();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            return ApiClient.fetchZoneText("/soundClient/getSounds.htm?", jsonValue);
        }

        protected void handleCancelled(String result) {
        }

        /**
         * A null result means the request failed and is reported with message 2. If nextStartId or
         * retCode is missing, the stored response is cleared and message 2 is sent as well.
         */
        protected void handleResult(String result) {
            dismissProgress();
            if (result != null) {
                JSONObject jsonObject;
                try {
                    responseJson = result;
                    jsonObject = new JSONObject(result);
                    // The cursor advances before retCode is checked, so a reply with a code other
                    // than 1 still moves startId.
                    startId = jsonObject.getInt("nextStartId");
                    int responseId = jsonObject.getInt("retCode");
                    if (responseId == 1) {
                        if (loadMode == 0) {
                            messageHandler.sendEmptyMessage(10);
                        }else{
                            messageHandler.sendEmptyMessage(11);
                        }
                    } else {
                        LogUtil.debug("MaterialAudioFragment", "获取失败,没有更新......");
                        messageHandler.sendEmptyMessage(2);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    responseJson = null;
                    messageHandler.sendEmptyMessage(2);
                }
            } else {
                LogUtil.debug("MaterialAudioFragment", "获取失败,没有更新......");
                messageHandler.sendEmptyMessage(2);
            }
        }
    }

    public MaterialListFragment() {
    }

    /**
     * The values are copied into the arguments Bundle because the framework re-creates fragments
     * through the no-argument constructor; onCreateView reads them back from there. context must
     * be an Activity for the cast.
     */
    public MaterialListFragment(Context context, int type, Boolean pushEnabled, int categoryType) {
        LogUtil.info("MaterialAudioFragment", type + "===>initFragment");
        this.context = context;
        this.activity = (Activity) context;
        this.loaded = false;
        this.fragmentType = type;
        this.pushEnabled = pushEnabled;
        this.categoryType = categoryType;
        Bundle data = new Bundle();
        data.putBoolean("isload", loaded);
        data.putInt("type", this.fragmentType);
        data.putBoolean("pushOpen", this.pushEnabled);
        data.putInt("categoryType", this.categoryType);
        setArguments(data);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_material_theme, container, false);

        // Covers a fragment re-created without the constructor's context: the host activity is
        // tried first, then the application object.
        if (context == null) {
            context = getActivity();
        }

        if (context == null) {
            context = App.getInstance();
        }

        Bundle data = getArguments();
        loaded = data.getBoolean("isload");
        fragmentType = data.getInt("type");
        pushEnabled = data.getBoolean("pushOpen");
        categoryType = data.getInt("categoryType", 0);

        initViews(inflater, view);

        loadingDialog = WheelProgressDialog.createProgressDialog(context);
        loadingDialog.setCancelable(true);
        loadingDialog.setCanceledOnTouchOutside(false);
        // Set only after the views and the dialog exist, because tryLoad touches noDataLayout and
        // loadingDialog.
        viewCreated = true;
        tryLoad();
        return view;
    }

    /**
     * 尝试去加載素材包信息
     */
    private void tryLoad() {
        // Loads only while the adapter has no rows, so becoming visible again keeps the current
        // list. Without a network it only shows the empty-state layout, and only if no rows are
        // shown.
        if (viewCreated && visibleToUser) {
            if (DeviceUtil.isNetworkAvailable(context)) {
                noDataLayout.setVisibility(View.GONE);
                // 当没有加载过或加载的数据为空的时候尝试去联网加载
                if (adapter == null || adapter.getCount() == 0) {
                    startId = 0;
                    loadingDialog.show();
                    pageNo = 1;
                    loadMode=0;
                    loaded = true;
                    loadMaterials(0);
                }
            } else {
                // 显示无网络的提示
                if (adapter == null || adapter.getCount() == 0) {
                    noDataLayout.setVisibility(View.VISIBLE);
                }
                dismissProgress();
            }
        }
    }

    @Override
    public void onAttach(Activity activity) {
        // Clearing loaded lets a re-attached fragment load again the next time it becomes visible.
        loaded = false;
        context = this.activity;
        this.activity = activity;
        uiHandler = new Handler();
        super.onAttach(activity);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (visibleToUser) {
            // Takes App's downloadListener field back only while this page is visible, since
            // another visible page may have set it.
            App.getInstance().downloadListener = this;
        }
        com.umeng.a.c.b(activity);
    }

    @Override
    public void onPause() {
        super.onPause();
        com.umeng.a.c.a(activity);
        // Stops playback when the page leaves the foreground.
        if (adapter!=null) {
            adapter.stopPlaying();
        }
    }

    private void initViews(LayoutInflater inflater, View view) {

        listView = (SuperListview) view.findViewById(R.id.lv_theme_list_material);
        
        listView.setRefreshListener(this);
        listView.setRefreshingColor(getResources().getColor(R.color.orange), getResources().getColor(R.color.blue),
				getResources().getColor(R.color.green), getResources().getColor(R.color.red));
		listView.setLoadMoreListener(this,1);
        noDataLayout = (RelativeLayout) view.findViewById(R.id.rl_nodata_material);
        reloadButton = (Button) view.findViewById(R.id.btn_reload_material_list);

        // pushEnabled and categoryType go to the adapter, and the listener receives onAddClick.
        adapter = new MaterialAudioAdapter(context, pushEnabled, categoryType);
        adapter.setListener(this);
        listView.setAdapter(adapter);

        reloadButton.setOnClickListener(this);

        listView.setOnItemClickListener(this);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        loaded = false;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onStart() {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
        super.onStart();
    }

    @Override
    public void setUserVisibleHint(boolean isFragmentVisible_) {
        // This can run before onCreateView. In that case tryLoad does nothing yet, and
        // onCreateView reloads loaded from the arguments and calls tryLoad itself.
        if (isFragmentVisible_) {
            visibleToUser = true;
            App.getInstance().downloadListener = this;
        } else {
            visibleToUser = false;
        }
        // loaded limits this path to one load per view.
        if (isFragmentVisible_ && !loaded && context != null) {
            loaded = true;
            if (activity == null) {
                if (getActivity() == null) {
                    return;
                }
                activity = getActivity();
            }

            tryLoad();
        }
        super.setUserVisibleHint(isFragmentVisible_);
    }

    private void loadMaterials(int position) {
        if (!DeviceUtil.isNetworkAvailable(context)) {
            // 如果没有拿到任何数据
            if (adapter == null || adapter.getCount() == 0) {
                noDataLayout.setVisibility(View.VISIBLE);
                dismissProgress();
            }
        } else {
            // The previous request is cancelled so that only the newest reply reaches handleResult
            // and the shared paging fields.
            if (loadTask != null) {
                loadTask.cancel(true);
            }
            loadTask = new MaterialListLoader();
            loadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    private void dismissProgress() {
        // Every condition must hold, so the dialog is not dismissed once its activity is finishing
        // or destroyed; all load outcomes route through here.
        if (loadingDialog != null && loadingDialog.isShowing()
                && activity != null && !activity.isFinishing()
                && !App.isActivityDestroyed(activity)) {
            loadingDialog.dismiss();
        }
    }

    @Override
    public void onStarted(Object object) {
        SiteInfoBean bean = (SiteInfoBean) object;
        if(bean!=null){
	        // The raw progress is divided by 10, so 473 becomes 47 and the row shows 47%.
	        int process = bean.getProgress() / 10;
		        // Runs on the download's thread, so the views are updated through messageHandler
		        // rather than here.
		        Message msg = messageHandler.obtainMessage();
		        Bundle data = msg.getData();
		        data.putInt("materialID", bean.materialID);
		        data.putInt("process", process);
		        msg.what = 5;
		        // 更新进度
		        messageHandler.sendMessage(msg);
        }
    }

    @Override
    public synchronized void onError2(Exception e, String msg, Object object) {
        LogUtil.debug("MaterialAudioFragment", "updateProcess(Exception e, String msg,Object object)");
        LogUtil.debug("MaterialAudioFragment", "msg为" + msg);
        SiteInfoBean bean = (SiteInfoBean) object;
        if(bean != null){
	        LogUtil.debug("MaterialAudioFragment", "bean.materialID为" + bean.materialID);
	        LogUtil.debug("MaterialAudioFragment", "bean.state为" + bean.state);
	
	        bean.state = 6;
	        Bundle data = new Bundle();
	        data.putString("msg", msg);
	        data.putSerializable("item", bean);
	        Message message = Message.obtain();
	        message.setData(data);
	        message.what = 3;
	        // 发消息更新UI界面
	        messageHandler.sendMessage(message);
        }
    }

    @Override
    public void onFinished(Object object) {
        LogUtil.debug("MaterialAudioFragment", "updateFinish");

        SiteInfoBean bean = (SiteInfoBean) object;

        LogUtil.debug("MaterialAudioFragment", "materialID" + bean.materialID);
        LogUtil.debug("MaterialAudioFragment", "bean.sFileName" + bean.sFileName);
        LogUtil.debug("MaterialAudioFragment", "bean.sFilePath" + bean.sFilePath);
        LogUtil.debug("MaterialAudioFragment", "bean.materialOldVerCode"
                + bean.materialOldVerCode);
        LogUtil.debug("MaterialAudioFragment", "bean.materialVerCode"
                + bean.materialVerCode);
        LogUtil.debug("MaterialAudioFragment", "bean.fileSize" + bean.fileSize);

        LogUtil.debug("MaterialAudioFragment", "filePath" + bean.sFilePath + File.separator
                + bean.sFileName);
        // 存储的zip路径
        String zipName = bean.sFileName;
        String zipPath = bean.sFilePath;

        String filePath = zipPath + File.separator + zipName;
        String filePathSize = filePath + ".size";
        LogUtil.debug("MaterialAudioFragment", "filePath" + filePath);
        LogUtil.debug("MaterialAudioFragment", "zipPath" + zipPath);
        LogUtil.debug("MaterialAudioFragment", "zipName" + zipName);
        
        LogUtil.debug("MaterialAudioFragment", "解压完成状态");

        // With downloadLength at 0, a later space check in message 3 for this bean would count the
        // whole fileSize.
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
        case R.id.btn_reload_material_list:

            // Same reset as onRefresh, but it also shows the loading dialog.
            if (DeviceUtil.isNetworkAvailable(context)) {
                loadingDialog.show();
                pageNo = 1;
                startId = 0;
                loadMode = 0;
                loadMaterials(0);
            } else {
                ToastHelper.showToast(R.string.network_bad, -1, 0);
            }
            break;
        }

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
            long id) {

    }

	@Override
	public void onLoadMore(int i, int j, int k) {
		// Uses integer division. With pageSize 50 and pageNo 1, a first argument from 50 to 99
		// gives 1 and requests page 2, while 30 gives 0 and only hides the footer progress.
		if(i/pageSize>=pageNo){
			if (DeviceUtil.isNetworkAvailable(context)) {
				pageNo++;
				listView.showMoreProgress();
                loadMode = 1;
                loadMaterials(1);
			} else {
				ToastHelper.showToast(R.string.network_bad, -1, 0);
				listView.hideMoreProgress();
			}
		}else{
			listView.hideMoreProgress();
		}
	}

	@Override
	public void onRefresh() {
        if (DeviceUtil.isNetworkAvailable(context)) {
            // A pull-to-refresh restarts from the first page and replaces the list through message
            // 10.
            pageNo = 1;
            startId = 0;
            loadMode = 0;
            loadMaterials(0);
        } else {
            ToastHelper.showToast(R.string.network_bad, -1, 0);
        }
	}

    @Override
    public void onAddClick(MaterialAudioAdapter adapter, Material material) {
        // Builds the path <audio cache dir>/<id>material/audio.mp3 and returns it to the host with
        // result code 1 under "extra_data", then closes the host. The host must be a
        // MaterialCategoryActivity, or the cast throws.
        String audioPath = FileManager.getAudioCacheDir() +
                File.separator + material.getId() + "material" +
                File.separator + "audio.mp3";
        Intent data = new Intent();
        data.putExtra("extra_data", audioPath);
        MaterialCategoryActivity activity = (MaterialCategoryActivity)getActivity();
        activity.setResult(1, data);
        activity.finish();
    }
}
