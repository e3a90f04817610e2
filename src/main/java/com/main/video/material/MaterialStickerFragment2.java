/*
 * Shows a paged, pull-to-refresh list of downloadable sticker materials fetched from a material
 * server, and reflects the download progress of listed items. loadMaterials runs an HTTP GET on a
 * worker thread and posts either the body or a failure to the handler. On the main thread, the
 * handler parses the body with Gson, prefixes icon and picture paths with the resource URL, passes
 * the list to MaterialDownloadUtils, may insert one native ad entry and fills the adapter: code 10
 * replaces the rows and code 11 appends them. Fetching starts in loadIfReady only once both
 * viewCreated and visible are set, from whichever of onCreateView or setUserVisibleHint comes
 * last. While visible, the fragment registers itself as the app's download listener. Its download
 * callbacks only post handler messages, which update buttons, play icons and percentage text found
 * by tag.
 */
package com.main.video.material;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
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
import com.main.video.adapter.MaterialListViewAdapter;
import com.main.video.activity.MateAc;
import com.main.video.ads.FaceBookNativeAdForThemeList;
import com.main.video.ads.PingStartUtilAdMaterialListSolo;
import com.main.video.gsonentity.Material;
import com.main.video.gsonentity.MaterialResult;
import com.main.video.gsonentity.SiteInfoBean;
import com.main.video.materialdownload.DownloadListener;
import com.main.video.materialdownload.MaterialDownloadUtils;
import com.main.video.tool.LogUtil;
import com.main.video.tool.ToastHelper;
import com.main.video.tool.WheelProgressDialog;
import com.main.video.util.DeviceUtil;
import com.main.video.util.UrlUtil;
import com.main.video.util.superlistviewandgridview.LoadMoreListener;
import com.main.video.util.superlistviewandgridview.SuperListview;
import com.videoshow.editor.videoslide.R;

import java.io.File;
import java.util.ArrayList;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;
import org.dradelor.videoeditor.database.ConfigServer;

@SuppressLint("ValidFragment")
public class MaterialStickerFragment2 extends Fragment implements SwipeRefreshLayout.OnRefreshListener, View.OnClickListener,
        AdapterView.OnItemClickListener, DownloadListener,  LoadMoreListener
{
    private SuperListview listView;
    private RelativeLayout noDataLayout;
    private Button reloadButton;

    private Context context;
    private Activity activity;
    private WheelProgressDialog loadingDialog;
    private MaterialListViewAdapter adapter = null;

    /**
     * Both flags must be true before loadIfReady fetches anything; visible follows every
     * visibility hint, true or false.
     */
    private boolean viewCreated = false;
    private boolean visible = false;
    /**
     * Page number of the last request, starting at 1. It is raised before a load-more request and
     * lowered again if that request fails.
     */
    private int page = 1;
    /**
     * Items asked for per request. onLoadMore divides the row count by this value to decide
     * whether a further page can exist.
     */
    private int pageSize = 50;
    private int materialType;
    /**
     * Last body read by the worker thread, written off the main thread. The failure branch checks
     * it only to decide whether the empty layout appears.
     */
    private String responseBody;

    /**
     * Current rows, replaced on refresh and extended on load-more; after a refresh it may hold one
     * inserted ad entry.
     */
    private ArrayList<Material> materials;
    private ArrayList<Material> moreMaterials;
    private boolean showAds;

    /**
     * Lets setUserVisibleHint call loadIfReady only once until it is cleared again on attach or on
     * view destruction.
     */
    private boolean loading;
    /**
     * Bound to the looper of the thread that constructs the fragment, normally the main thread, so
     * every view change below runs there. Codes: 2 is a failed list load, 3 a download error, 4 a
     * finished download, 5 progress, 10 a fresh first page and 11 a further page.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 2:// 获取素材失败
                    dismissLoading();
                    // arg1 carries the action. A non-zero value means a load-more failed, so the
                    // page steps back; for example, a failed page 3 returns to 2, and the next
                    // scroll asks for 3 again.
                    if (msg.arg1 != 0 && page > 1) {
                        page--;
                    }
                    listView.hideMoreProgress();
                    // The empty layout appears only when no body was ever read and the list has no
                    // rows, so a failed load-more leaves existing rows on screen.
                    if ((responseBody == null || responseBody.equals(""))
                            && (adapter == null || adapter.getCount() == 0)) {
                        noDataLayout.setVisibility(View.VISIBLE);
                    }
                    ToastHelper.showToast(R.string.network_bad, -1, 0);
                    break;
                case 3: {
                    Bundle bundle = msg.getData();
                    SiteInfoBean siteInfoBean = (SiteInfoBean) bundle
                            .getSerializable("item");
                    if (siteInfoBean != null) {
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                        if (listView != null) {
                            // The row's state button is looked up by the tag "state" plus
                            // materialID, so only rows currently inflated change.
                            Button button = (Button) listView
                                    .findViewWithTag("state"
                                            + siteInfoBean.materialID);
                            if (button != null) {
                                button.setText("暂停");
                                button.invalidate();
                            }
                        }

                        // Space needed is fileSize minus downloadLength; for example, a 10 MB file
                        // with 4 MB done needs 6 MB free. Without that space the storage-full
                        // toast shows, and network loss is only reported when the space is
                        // sufficient.
                        if (MaterialDownloadUtils.getExternalAvailableBytes() < (siteInfoBean.fileSize - siteInfoBean.downloadLength)) {
                            ToastHelper.showToast(R.string.download_sd_full_fail, -1, 0);
                        } else if (!DeviceUtil
                                .isNetworkAvailable(context)) {
                            ToastHelper.showToast(R.string.network_bad, -1, 0);
                        }
                    }
                }
                break;
                case 4: {
                    // On a finished download the row hides its state button and shows its play
                    // icon, both found by tag with the material id.
                    int id = msg.getData().getInt("materialID");
                    if (listView != null) {
                        Button button = (Button) listView.findViewWithTag("state"
                                + id);
                        if (button != null) {
                            button.setVisibility(View.GONE);
                        }
                        ImageView playView = (ImageView) listView
                                .findViewWithTag("play" + id);
                        if (playView != null) {
                            playView.setVisibility(View.VISIBLE);
                        }
                    } else {
                        LogUtil.debug("MaterialStickerFragment", "gv_album_list为空");
                    }
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    } else {
                        LogUtil.debug("MaterialStickerFragment", "albumGridViewAdapter为空");
                    }

                }
                break;
                case 5: {
                    int id = msg.getData().getInt("materialID");
                    int process = msg.getData().getInt("process");
                    // Progress is capped at 100, and a value of 0 is never written, so the text
                    // keeps its previous content until real progress arrives.
                    if (process > 100) {
                        process = 100;
                    }
                    if (listView != null && process != 0) {
                        TextView procTextTextView = (TextView) listView
                                .findViewWithTag("process" + id);
                        if (procTextTextView != null) {
                            procTextTextView.setText(process + "%");
                        }
                    }
                }
                break;
                case 10:// 刷新
                {
                    dismissLoading();
                    noDataLayout.setVisibility(View.GONE);
                    Gson gson = new Gson();

                    // The body read by the worker thread travels with this message.
                    // Code 10 is only sent when ret is 1.
                    MaterialResult result = gson.fromJson((String) msg.obj,
                            MaterialResult.class);
                    // Icon and picture fields arrive as relative paths, and each gets the resource
                    // URL prefixed; for example, base B and icon a.png become Ba.png.
                    String resource_url = result.getResource_url();
                    materials = new ArrayList<Material>();
                    materials = result.getMateriallist();
                    for (int i = 0; i < materials.size(); i++) {
                        materials.get(i).setMaterial_icon(
                                resource_url
                                        + materials.get(i).getMaterial_icon());
                        materials.get(i).setMaterial_pic(
                                resource_url
                                        + materials.get(i).getMaterial_pic());
                    }

                    MaterialDownloadUtils.updateMaterialStates(context, materials);

                    // At most one ad entry is inserted. FaceBookNativeAdForThemeList is tried
                    // first, and PingStartUtilAdMaterialListSolo only when the first offers none.
                    // An empty list gets no ad.
                    if(FaceBookNativeAdForThemeList.getInstace().material!=null&&FaceBookNativeAdForThemeList.getInstace().getNextNativeAd()!=null)
                    {
                        int pos = (int)(Math.random()*3)+1;
                        if(materials.size()<1) {}
                        else {
                            // The position is 1 to size for lists of up to three items and 1 to 4
                            // otherwise, so the ad never comes first. For example, size 2 gives 1
                            // or 2, and size 50 gives 1 to 4; the value set just above is always
                            // overwritten.
                            pos = (materials.size() <= 3 ? ((int)(Math.random()*materials.size())+1):
                                    ((int)(Math.random()*4))+1);
                            materials.add(pos, FaceBookNativeAdForThemeList.getInstace().material);
                        }
                    }else if(PingStartUtilAdMaterialListSolo.getInstace().getNextNativeAd()!=null)
                    {
                        int pos = (int)(Math.random()*3)+1;
                        if(materials.size()<1) {}
                        else {
                            pos = (materials.size() <= 3 ? ((int)(Math.random()*materials.size())+1):
                                    ((int)(Math.random()*4))+1);
                            materials.add(pos, PingStartUtilAdMaterialListSolo.getInstace().material);
                        }
                    }
                    // A refresh resets paging to page 1 and replaces every adapter row.
                    page =  1;
                    adapter.clearMaterials();
                    adapter.addMaterials(materials, true);

                    listView.hideMoreProgress();
                }
                break;
                case 11:// 加载更多
                {
                    dismissLoading();
                    noDataLayout.setVisibility(View.GONE);
                    Gson gson = new Gson();

                    MaterialResult result = gson.fromJson((String) msg.obj,
                            MaterialResult.class);
                    String resource_url = result.getResource_url();
                    // A further page is prepared like the first page but gets no ad entry. It is
                    // appended to both the kept list and the adapter.
                    moreMaterials = new ArrayList<Material>();
                    moreMaterials = result.getMateriallist();
                    for (int i = 0; i < moreMaterials.size(); i++) {
                        moreMaterials.get(i).setMaterial_icon(
                                resource_url
                                        + moreMaterials.get(i).getMaterial_icon());
                        moreMaterials.get(i).setMaterial_pic(
                                resource_url
                                        + moreMaterials.get(i).getMaterial_pic());
                    }
                    MaterialDownloadUtils.updateMaterialStates(context, moreMaterials);
                    materials.addAll(moreMaterials);
                    adapter.addMaterials(moreMaterials, true);
                    listView.hideMoreProgress();
                }
                break;
            }
        }
    };

    public MaterialStickerFragment2() {
    }

    /**
     * materialType only labels log lines here, because every request passes type 1. showAds goes
     * to the adapter created in initViews.
     */
    public MaterialStickerFragment2(Context context, int materialType, Boolean showAds) {
        LogUtil.debug("MaterialStickerFragment", materialType + "===>initFragment");
        this.context = context;
        this.activity = (Activity) context;
        this.materialType = materialType;
        this.showAds = showAds;
    }

    /**
     * Clears loading so the first visible hint after attaching can start a fetch again.
     */
    public void onAttach(Activity activity) {
        LogUtil.debug("MaterialStickerFragment", materialType + "===>onAttach");
        this.activity = activity;
        this.context = this.activity;
        loading = false;
        super.onAttach(activity);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        LogUtil.debug("MaterialStickerFragment", materialType + "===>onDestroy");
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        LogUtil.debug("MaterialStickerFragment", materialType + "===>onDestroyView");
        loading = false;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        LogUtil.debug("MaterialStickerFragment", materialType + "===>onDetach");
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        LogUtil.debug("MaterialStickerFragment", materialType + "===>onCreateView");
        View v = inflater.inflate(R.layout.fragment_material_sticker,
                container, false);
        // Falls back to the host activity and then to the application object, so the adapter and
        // dialog get a context.
        if (context == null) {
            context = this.getActivity();
        }
        if(context == null)
            context = App.getInstance();
        initViews(inflater, v);
        loadingDialog = WheelProgressDialog.createProgressDialog(context);
        loadingDialog.setCancelable(true);
        loadingDialog.setCanceledOnTouchOutside(false);
        // Set only after the views and dialog exist, because loadIfReady uses both.
        viewCreated = true;
        loadIfReady();
        return v;
    }

    /**
     * Fetches page 1 only when the view exists, the page is visible, the network is up and the
     * list is empty; with rows already present it just hides the empty layout. Offline, the empty
     * layout appears only over an empty list.
     */
    private void loadIfReady() {
        if (viewCreated && visible) {
            if (DeviceUtil.isNetworkAvailable(context)) {
                noDataLayout.setVisibility(View.GONE);
                if (adapter == null || adapter.getCount() == 0) {
                    loadingDialog.show();
                    page = 1;
                    loading = true;
                    loadMaterials(page, pageSize, 1, 0);
                }
            } else {
                if (adapter == null || adapter.getCount() == 0) {
                    noDataLayout.setVisibility(View.VISIBLE);
                }
                dismissLoading();
            }
        }
    }

    private void dismissLoading() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            // The dialog is dismissed only while its activity is neither finishing nor destroyed;
            // otherwise it is left as it is.
            if (activity == null || activity.isFinishing()) {

            } else {
                if(!App.isActivityDestroyed( activity))
                    loadingDialog.dismiss();
            }
        }
    }

    public void initViews(LayoutInflater inflater, View v) {
        listView = (SuperListview) v.findViewById(R.id.lv_emoji_list_material);
        listView.setRefreshListener(this);
        listView.setRefreshingColor(
                getResources().getColor(R.color.orange),
                getResources().getColor(R.color.blue),
                getResources().getColor(R.color.green),
                getResources().getColor(R.color.red)
        );
        listView.setLoadMoreListener(MaterialStickerFragment2.this, 1);
        listView.getList().setSelector(R.drawable.listview_select);
        noDataLayout = (RelativeLayout) v.findViewById(R.id.rl_nodata_material);
        reloadButton = (Button) v.findViewById(R.id.btn_reload_material_list);
        adapter = new MaterialListViewAdapter(inflater, context, listView, showAds);

        listView.setAdapter(adapter);

        reloadButton.setOnClickListener(this);
        listView.setOnItemClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_reload_material_list:
                // Reload always asks for page 1 as a replacing load (action 0). Unlike
                // loadIfReady, it does not first check whether the list is empty.
                if (DeviceUtil.isNetworkAvailable(context)) {
                    loadingDialog.show();
                    page = 1;
                    loadMaterials(page, pageSize, 1, 0);
                } else {
                    ToastHelper.showToast(R.string.network_bad, -1, 0);
                }
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> arg0, View arg1, int position,
                            long arg3) {
        // The clicked row's material goes to the detail activity under request code 5.
        // onActivityResult only delegates to the superclass.
        Material mat = (Material) adapter.getItem(position);
        Intent intent = new Intent(context, MateAc.class);
        intent.putExtra("material", mat);
        startActivityForResult(intent, 5);
        com.umeng.a.c.a(context, "CLICK_MATERIAL_STICKER_DETAIL");
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        LogUtil.debug("MaterialStickerFragment", materialType + "===>onActivityCreated");
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        LogUtil.debug("MaterialStickerFragment", materialType + "===>setUserVisibleHint=" + isVisibleToUser);
        // Each visible hint takes App's single downloadListener slot, so download callbacks reach
        // the page on screen.
        if (isVisibleToUser) {
            App.getInstance().downloadListener = MaterialStickerFragment2.this;
            visible = true;
        } else {
            visible = false;
        }
        // If the view does not exist yet, loadIfReady does nothing here, and the call in
        // onCreateView performs the load later.
        if (isVisibleToUser && !loading && context != null) {
            loading = true;
            if (activity == null) {
                // Without a host activity the method returns before calling super, with loading
                // already set.
                if (getActivity() == null)
                    return;
                activity = getActivity();
            }

            loadIfReady();
        }

        super.setUserVisibleHint(isVisibleToUser);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Takes the download listener slot again on resume, but only while this page is the
        // visible one.
        if (visible) {
            App.getInstance().downloadListener = MaterialStickerFragment2.this;
        }
        com.umeng.a.c.b(this.activity);
    }

    @Override
    public void onPause() {
        super.onPause();
        com.umeng.a.c.a(this.activity);
    }

    @Override
    public void onStart() {
        // Redraws the existing rows each time the fragment starts.
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
        super.onStart();
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * type is sent as the materialType query value, and action picks the result code: 0 posts 10
     * (replace) and any other value posts 11 (append). Every failure posts 2 with action in arg1.
     */
    private void loadMaterials(final int page, final int pageSize, final int type, final int action) {
        new Thread(new Runnable() {

            @Override
            public void run() {
                try {
                    String url = ConfigServer.getMaterialUrl() + "getMaterialList";
                    // versionName is URL-encoded twice, and the screen size is sent as
                    // width*height.
                    String param = url + "&pkgname=" + App.packageName + "&page=" + page + "&item="
                            + pageSize + "&lang=" + App.localeName + "&osType=1"
                            + "&materialType=" + type + "&versionCode=" + App.versionCode
                            + "&versionName=" + UrlUtil.doubleUrlEncode(App.versionName)
                            + "&screenResolution=" + App.screenWidth + "*" + App.screenHeight;
                    HttpClient httpClient = new DefaultHttpClient();
                    try {
                    // 请求超时
                    httpClient.getParams().setParameter(
                            CoreConnectionPNames.CONNECTION_TIMEOUT, 15000);
                    HttpGet httpGet = new HttpGet(param);
                    HttpResponse httpResponse = httpClient.execute(httpGet);
                    if (httpResponse.getStatusLine().getStatusCode() == 200) {
                        HttpEntity entity = httpResponse.getEntity();
                        if (entity != null) {
                            // The body is sent with the message, because the handler parses it
                            // on its own thread.
                            String body = EntityUtils.toString(entity);
                            // Stored before the ret check, so a body with an error ret still
                            // counts as read for the empty-layout rule in code 2.
                            responseBody = body;
                            JSONObject json = new JSONObject(body);
                            int ret = json.getInt("ret");
                            if (ret == 1) {// 成功
                                // 更新
                                if (action == 0) {
                                    handler.obtainMessage(10, body).sendToTarget();
                                } else {
                                    handler.obtainMessage(11, body).sendToTarget();
                                }

                            } else {// 失败
                                LogUtil.debug("MaterialStickerFragment", "获取失败,没有更新......");
                                handler.obtainMessage(2, action, 0).sendToTarget();
                            }

                        } else {
                            handler.obtainMessage(2, action, 0).sendToTarget();
                        }
                    } else {
                        handler.obtainMessage(2, action, 0).sendToTarget();
                    }
                    } finally {
                        // The client is shut down on every path, including exceptions from execute
                        // or from JSON parsing, before the outer catch runs.
                        httpClient.getConnectionManager().shutdown();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    LogUtil.debug("MaterialStickerFragment", "连接服务器失败.....");
                    // Any exception, such as a missing ret key or a connect timeout, becomes a
                    // code 2 failure carrying the same action.
                    handler.obtainMessage(2, action, 0).sendToTarget();
                }

            }
        }).start();
    }

    @Override
    public void onStarted(Object object) {
        SiteInfoBean siteInfoBean = (SiteInfoBean) object;
        if (siteInfoBean != null) {
            // Progress is divided by 10 with integer division before it is shown; for example, 457
            // becomes 45%, and code 5 caps the result at 100.
            int process = siteInfoBean.getProgress() / 10;
            Message msg = handler.obtainMessage();
            msg.getData().putInt("materialID", siteInfoBean.materialID);
            msg.getData().putInt("process", process);
            msg.what = 5;
            handler.sendMessage(msg);
        }
    }

    @Override
    public synchronized void onError2(Exception e, String msg, Object object) {
        LogUtil.debug("MaterialStickerFragment", "updateProcess(Exception e, String msg,Object object)");
        LogUtil.debug("MaterialStickerFragment", "msg为" + msg);
        SiteInfoBean siteInfoBean = (SiteInfoBean) object;
        if (siteInfoBean != null) {
            LogUtil.debug("MaterialStickerFragment", "bean.materialID为"
                    + siteInfoBean.materialID);
            LogUtil.debug("MaterialStickerFragment", "bean.state为" + siteInfoBean.state);
            siteInfoBean.state = 6;
            Bundle bundle = new Bundle();
            bundle.putString("msg", msg);
            bundle.putSerializable("item", siteInfoBean);
            Message msg2 = Message.obtain();
            msg2.setData(bundle);
            msg2.what = 3;
            handler.sendMessage(msg2);
        }
    }

    @Override
    public void onFinished(Object object) {
        LogUtil.debug("MaterialStickerFragment", "updateFinish");
        SiteInfoBean bean = (SiteInfoBean) object;

        LogUtil.debug("MaterialStickerFragment", "materialID" + bean.materialID);

        LogUtil.debug("MaterialStickerFragment", "bean.sFileName" + bean.sFileName);
        LogUtil.debug("MaterialStickerFragment", "bean.sFilePath" + bean.sFilePath);

        LogUtil.debug("MaterialStickerFragment", "bean.materialOldVerCode" + bean.materialOldVerCode);
        LogUtil.debug("MaterialStickerFragment", "bean.materialVerCode" + bean.materialVerCode);
        LogUtil.debug("MaterialStickerFragment", "bean.fileSize" + bean.fileSize);

        LogUtil.debug("MaterialStickerFragment", "filePath" + bean.sFilePath + File.separator
                + bean.sFileName);
        String sFileName = bean.sFileName;
        String sFilePath = bean.sFilePath;

        String filePathReal = sFilePath + File.separator + sFileName;

        String sizeFilePath = filePathReal + ".size";
        LogUtil.debug("MaterialStickerFragment", "filePath" + filePathReal);
        LogUtil.debug("MaterialStickerFragment", "zipPath" + sFilePath);
        LogUtil.debug("MaterialStickerFragment", "zipName" + sFileName);

        LogUtil.debug("MaterialStickerFragment", "解压完成状态");
        // The downloaded length is reset to 0. Only the materialID reaches the handler, and the
        // file paths built above are only logged.
        bean.downloadLength = 0;

        Bundle bundle = new Bundle();
        bundle.putInt("materialID", bean.materialID);

        Message msg2 = Message.obtain();
        msg2.setData(bundle);
        msg2.what = 4;
        handler.sendMessage(msg2);
    }

    @Override
    public void onLoadMore(int totalItemCount, int lastVisibleItem, int visibleItemCount) {
        // Another page is requested only when the rows reach page times pageSize. For example, 100
        // rows on page 2 with size 50 allow page 3, while 73 rows stop at page 2 and just hide the
        // progress footer.
        if (totalItemCount / pageSize >= page) {
            if (DeviceUtil.isNetworkAvailable(context)) {
                page++;
                listView.showMoreProgress();
                loadMaterials(page, pageSize, 1, 1);
            } else {
                ToastHelper.showToast(R.string.network_bad,
                        -1, 0);
                listView.hideMoreProgress();
            }

        } else {
            listView.hideMoreProgress();
        }
    }

    @Override
    public void onRefresh() {
        // Pull-to-refresh reloads page 1 as a replacing load; offline it only shows the network
        // toast.
        if (DeviceUtil.isNetworkAvailable(context)) {
            page = 1;
            loadMaterials(page, pageSize, 1, 0);
        } else {
            ToastHelper.showToast(R.string.network_bad, -1, 0);
        }
    }
}
