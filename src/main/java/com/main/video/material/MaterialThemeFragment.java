/*
 * Shows a paged, pull-to-refresh list of theme materials fetched from a remote service, and tracks
 * their downloads. A load starts only once the view exists and the fragment is visible. The
 * request callback stores the raw JSON and the next start id, then posts message 10 (new first
 * page) or 11 (extra page) to messageHandler. That handler parses the JSON on its own thread,
 * turns image names into full URLs, marks download states and fills the adapter. Download
 * callbacks arrive through the shared App.downloadListener slot and become messages 3, 4 and 5,
 * which update tagged views in the list. The fields page, loadType, nextStartId and response are
 * shared by all these paths.
 */
package com.main.video.material;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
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
import com.main.video.activity.TVideoDActi;
import com.main.video.adapter.ThemeListViewAdapter;
import com.main.video.ads.FaceBookNativeAdForThemeList;
import com.main.video.ads.PingStartUtilAdMaterialListSolo;
import com.main.video.bean.ThemeRequestParam;
import com.main.video.gsonentity.Material;
import com.main.video.gsonentity.MaterialResult;
import com.main.video.gsonentity.SiteInfoBean;
import com.main.video.materialdownload.DownloadListener;
import com.main.video.materialdownload.MaterialDownloadUtils;
import com.main.video.tool.LogUtil;
import com.main.video.tool.ToastHelper;
import com.main.video.tool.WheelProgressDialog;
import com.main.video.util.DeviceUtil;
import com.main.video.util.superlistviewandgridview.LoadMoreListener;
import com.main.video.util.superlistviewandgridview.SuperListview;
import com.videoshow.editor.videoslide.R;
import com.vv.vs.Api.VSApiInterFace;
import com.vv.vs.Api.VSCommunityRequest;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONObject;

@SuppressLint("ValidFragment")
public class MaterialThemeFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener,
        View.OnClickListener, AdapterView.OnItemClickListener, VSApiInterFace, DownloadListener, LoadMoreListener{
    private Activity activity;
    private Context context;
    private SuperListview listView;
    private ThemeListViewAdapter adapter;
    private RelativeLayout noDataLayout;
    private Button reloadButton;
    private String response;
    private VSCommunityRequest request;
    private WheelProgressDialog loadingDialog;
    /**
     * Offset sent with each request. It is reset to 0 for a fresh first page and replaced by the
     * server's nextStartId after each parsed success.
     */
    private int nextStartId = 0;
    private ArrayList<Material> materials;
    private ArrayList<Material> moreMaterials;
    /**
     * 0 means the pending response replaces the list (message 10) and 1 means it is appended
     * (message 11); message 2 turns a failed 1 back into 0.
     */
    private int loadType;
    private int themeType = 0;
    private boolean viewCreated = false;
    private boolean visibleToUser = false;
    /**
     * Number of pages the list is believed to hold; onLoadMore compares it with the item count
     * divided by pageSize.
     */
    private int page = 1;
    private int pageSize = 50;
    public Handler handler;
    private boolean gridMode;
    /**
     * Network and download callbacks route all UI changes through this handler, so views are
     * touched on the handler's thread rather than the callback's.
     */
    private Handler messageHandler = new Handler() {
        // handler接收到消息后就会执行此方法
        @Override
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            int i;
            switch (msg.what) {
                // Failure: a failed load-more undoes its page increment so the next scroll asks
                // for the same page again. The no-data layout appears only if no response was ever
                // stored and the list is empty.
                case 2:
                    dismissLoading();
                    if (loadType == 1) {
                        page -= 1;
                        loadType = 0;
                    }
                    listView.hideMoreProgress();
                    if ((response == null || response.equals("")) && (adapter == null || adapter.getCount() == 0)) {
                        noDataLayout.setVisibility(View.VISIBLE);
                    }
                    ToastHelper.showToast(R.string.network_bad, -1, 0);
                    break;
                // Download error from onError2, which has already set bean.state to 6. The item's
                // button is found by its tag, e.g. "state42" for materialID 42.
                case 3:
                    SiteInfoBean item = (SiteInfoBean) msg.getData().getSerializable("item");
                    if (item != null) {
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                        if (listView != null) {
                            Button tv_state = (Button) listView.findViewWithTag("state" + item.materialID);
                            if (tv_state != null) {
                                tv_state.setText("暂停");
                                tv_state.invalidate();
                            }
                        }

                        // Free-space check against the bytes still missing. For example, fileSize
                        // 10,000,000 with downloadLength 4,000,000 needs 6,000,000 available
                        // bytes; otherwise an offline device gets the network toast, and if
                        // neither applies no toast is shown.
                        if (MaterialDownloadUtils.getExternalAvailableBytes() < item.fileSize - item.downloadLength) {
                            ToastHelper.showToast(R.string.download_sd_full_fail, -1, 0);
                        } else {
                            if (!DeviceUtil.isNetworkAvailable(context)) {
                                ToastHelper.showToast(R.string.network_bad, -1, 0);
                            }
                        }
                    }
                    break;
                // Download finished: hides the item's state button and shows its play icon, found
                // by the tags "state" and "play" plus the id.
                case 4:
                    int materialID = msg.getData().getInt("materialID");
                    if (listView != null) {
                        Button state = (Button) listView.findViewWithTag("state" + materialID);
                        if (state != null) {
                            state.setVisibility(View.GONE);
                        }

                        ImageView play = (ImageView) listView.findViewWithTag("play" + materialID);
                        if (play != null) {
                            play.setVisibility(View.VISIBLE);
                        }
                    } else {
                        LogUtil.error("MaterialThemeFragment", "gv_album_list为空");
                    }
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    } else {
                        LogUtil.error("MaterialThemeFragment", "albumGridViewAdapter为空");
                    }
                    break;
                case 5:
                    int pMaterialID = msg.getData().getInt("materialID");
                    int process = msg.getData().getInt("process");
                    // Clamped so text never exceeds 100%. A value of 0 leaves the text unchanged,
                    // so a new download does not show "0%".
                    if (process > 100) {
                        process = 100;
                    }
                    if (listView != null && process != 0) {
                        TextView tv_process = (TextView) listView.findViewWithTag("process" + pMaterialID);
                        if (tv_process != null) {
                            tv_process.setText(process + "%");
                        }
                    }
                    break;
                // First page: replaces the whole list. Each icon and pic value from the server is
                // a name relative to resource_url, so it is prefixed to form a full address.
                case 10:
                    dismissLoading();
                    noDataLayout.setVisibility(View.GONE);
                    Gson gson2 = new Gson();
                    MaterialResult materialResult = gson2.fromJson(response, MaterialResult.class);
                    String pic_url = materialResult.getResource_url();
                    // The empty list is replaced right away, so materials is the parsed list
                    // itself, and the ad insertion below changes it in place.
                    materials = new ArrayList<>();
                    materials = materialResult.getMateriallist();
                    for (i = 0; i < materials.size(); i++) {
                        materials.get(i).setMaterial_icon(pic_url + materials.get(i).getMaterial_icon());
                        materials.get(i).setMaterial_pic(pic_url + materials.get(i).getMaterial_pic());
                    }
                    MaterialDownloadUtils.updateMaterialStates(context, materials);
                    // Insert a native ad at a random position near the top of the list
                    if (FaceBookNativeAdForThemeList.getInstace().material != null && FaceBookNativeAdForThemeList.getInstace().getNextNativeAd() != null) {
                        // The first random value is always overwritten when the list is non-empty.
                        // With 2 items, Math.random()*2 truncates to 0 or 1, giving position 1 or
                        // 2, and position 2 appends after both. With 10 items the position is 1 to
                        // 4. An empty list gets no ad.
                        int ad_location = (int) (Math.random() * 3) + 1;
                        if (materials.size() >= 1) {
                            if (materials.size() <= 3) {
                                ad_location = (int) (Math.random() * materials.size()) + 1;
                            } else {
                                ad_location = (int) (Math.random() * 4) + 1;
                            }
                            materials.add(ad_location, FaceBookNativeAdForThemeList.getInstace().material);
                        }
                    } else if (PingStartUtilAdMaterialListSolo.getInstace().getNextNativeAd() != null) {
                        int ad_location = (int) (Math.random() * 3) + 1;
                        if (materials.size() >= 1) {
                            if (materials.size() <= 3) {
                                ad_location = (int) (Math.random() * materials.size()) + 1;
                            } else {
                                ad_location = (int) (Math.random() * 4) + 1;
                            }
                            materials.add(ad_location, PingStartUtilAdMaterialListSolo.getInstace().material);
                        }
                    }
                    // The list now holds only the first page, so paging starts over from 1.
                    page = 1;
                    adapter.clearList();
                    adapter.setList2(materials, true);
                    listView.hideMoreProgress();
                    break;
                // Extra page: the new items are prefixed like the first page, appended to
                // materials, and only the new items are passed to the adapter.
                case 11:
                    dismissLoading();
                    noDataLayout.setVisibility(View.GONE);
                    Gson gson3 = new Gson();
                    MaterialResult materialResult3 = gson3.fromJson(response, MaterialResult.class);
                    String pic_url3 = materialResult3.getResource_url();
                    moreMaterials = new ArrayList<>();
                    moreMaterials = materialResult3.getMateriallist();
                    for (i = 0; i < moreMaterials.size(); i++) {
                        moreMaterials.get(i).setMaterial_icon(pic_url3 + moreMaterials.get(i).getMaterial_icon());
                        moreMaterials.get(i).setMaterial_pic(pic_url3 + moreMaterials.get(i).getMaterial_pic());
                    }
                    MaterialDownloadUtils.updateMaterialStates(context, moreMaterials);
                    materials.addAll(moreMaterials);
                    adapter.setList2(moreMaterials, true);
                    listView.hideMoreProgress();

                    break;
            }
        }


    };
    /**
     * Set when a visible-triggered load starts and cleared in onAttach and onDestroyView, so
     * setUserVisibleHint calls loadData at most once per attach.
     */
    private boolean loading;

    public MaterialThemeFragment() {
    }

    /**
     * gridMode is unboxed here, so passing null throws NullPointerException.
     */
    public MaterialThemeFragment(Context context, int themeType, Boolean gridMode) {
        LogUtil.info("MaterialThemeFragment", themeType + "===>" + "initFragment");
        this.context = context;
        this.activity = (Activity) context;
        this.loading = false;
        this.themeType = themeType;
        this.gridMode = gridMode;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_material_theme, container, false);
        // Same fallback chain as elsewhere: constructor context, then host activity, then the
        // application object, so the dialog and adapter get a non-null context.
        if (context == null) {
            context = getActivity();
        }
        if (context == null) {
            context = App.getInstance();
        }
        initViews(inflater, view);
        loadingDialog = WheelProgressDialog.createProgressDialog(context);
        loadingDialog.setCancelable(true);
        loadingDialog.setCanceledOnTouchOutside(false);
        viewCreated = true;
        // Called here and from setUserVisibleHint; whichever of view creation and visibility comes
        // second actually sends the request.
        loadData();
        return view;
    }

    private void loadData() {
        if (viewCreated && visibleToUser) {
            if (DeviceUtil.isNetworkAvailable(context)) {
                noDataLayout.setVisibility(View.GONE);
                // Requests only while the list is empty, so returning to a filled tab does not
                // fetch again.
                if (adapter == null || adapter.getCount() == 0) {
                    nextStartId = 0;
                    loadingDialog.show();
                    page = 1;
                    loadType = 0;
                    loading = true;
                    requestThemes(0);
                }
            } else {
                if ((adapter == null || adapter.getCount() == 0)) {
                    noDataLayout.setVisibility(View.VISIBLE);
                }
                dismissLoading();
            }
        }

    }


    @Override
    public void onAttach(Activity activity) {
        loading = false;
        context = this.activity;
        this.activity = activity;
        // A fresh handler on each attach, created on the attaching thread.
        handler = new Handler();
        super.onAttach(activity);
    }


    @Override
    public void onResume() {
        super.onResume();
        if (visibleToUser) {
            // The visible fragment claims the single download listener slot, so download callbacks
            // go to whichever instance was made visible or resumed while visible most recently.
            App.getInstance().downloadListener = this;
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
        com.umeng.a.c.b(activity);
    }

    @Override
    public void onPause() {
        super.onPause();
        com.umeng.a.c.a(activity);
    }


    private void initViews(LayoutInflater inflater, View view) {
        listView = (SuperListview) view
                .findViewById(R.id.lv_theme_list_material);
        listView.setRefreshListener(this);
        listView.setRefreshingColor(getResources().getColor(R.color.orange), getResources()
                        .getColor(R.color.blue), getResources().getColor(R.color.green),
                getResources().getColor(R.color.red));
        // Registers this fragment for both pull-to-refresh and scroll-to-end loading.
        listView.setLoadMoreListener(this, 1);
        listView.getList().setSelector(R.drawable.listview_select);
        noDataLayout = (RelativeLayout) view
                .findViewById(R.id.rl_nodata_material);
        reloadButton = (Button) view
                .findViewById(R.id.btn_reload_material_list);
        // The adapter is given the list view so that rows can later be found by tag in
        // messageHandler.
        adapter = new ThemeListViewAdapter(inflater, context, listView, gridMode);
        listView.setAdapter(adapter);
        reloadButton.setOnClickListener(this);
        listView.setOnItemClickListener(this);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        loading = false;
    }

    @Override
    public void onStart() {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
        super.onStart();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        if (isVisibleToUser) {
            visibleToUser = true;
            App.getInstance().downloadListener = this;
        } else {
            visibleToUser = false;
        }
        // Before attach, context is null only on the empty-constructor path; then no load starts
        // and loading stays false, so a later call can retry.
        if (isVisibleToUser && !loading && context != null) {
            loading = true;
            if (activity == null) {
                if (getActivity() == null) {
                    return;
                } else {
                    activity = getActivity();
                }
            }
            loadData();
        }
        super.setUserVisibleHint(isVisibleToUser);
    }

    /**
     * Builds the request for the page that starts at nextStartId, with material type "5" and app
     * and screen details. The reply arrives later through VideoShowActionApiCallBake, keyed by the
     * same action path.
     */
    private void requestThemes(int requestMode) {
        if (!DeviceUtil.isNetworkAvailable(context)) {
            if (adapter == null || adapter.getCount() == 0) {
                noDataLayout.setVisibility(View.VISIBLE);
                dismissLoading();
            }
        } else {
            try {
                ThemeRequestParam themeRequestParam = new ThemeRequestParam();
                themeRequestParam.setStartId(nextStartId);
                themeRequestParam.setActionId("/themeClient/getThemes.htm");
                themeRequestParam.setLang(App.localeName);
                themeRequestParam.setMaterialType("" + 5);
                themeRequestParam.setOsType("1");
                themeRequestParam.setPkgName(App.packageName);
                themeRequestParam.setVersionCode(App.versionCode + "");
                themeRequestParam.setVersionName(App.versionName);
                themeRequestParam.setScreenResolution(App.screenWidth + "*" + App.screenHeight);
                request = VSCommunityRequest.getInstance();
                request.putParam(themeRequestParam, getActivity(), this);
                request.sendRequest("/themeClient/getThemes.htm");
            } catch (Exception e) {
                e.printStackTrace();
                dismissLoading();
            }
        }

    }

    @Override
    public void VideoShowActionApiCallBake(String md5, int status, String msg) {
        LogUtil.error("AppStoreFragment", String.format("actionID = %d and msg = %s", status, msg));
        // Any other action only dismisses the dialog; a failed theme request sends message 2. If
        // nextStartId is missing, getInt throws before response is stored, so the previous
        // response stays and message 2 is sent.
        if (md5.equals("/themeClient/getThemes.htm") && status == 1) {
            try {
                JSONObject jsonObject = new JSONObject(msg);
                nextStartId = jsonObject.getInt("nextStartId");
                this.response = msg;
                if (status == 1) {
                    LogUtil.error("MaterialThemeFragment", "result" + msg);
                    // loadType is read when the reply arrives, so it must already be set by
                    // loadData, onClick, onRefresh or onLoadMore before the request goes out.
                    if (loadType == 0) {
                        messageHandler.sendEmptyMessage(10);
                    } else {
                        messageHandler.sendEmptyMessage(11);
                    }
                } else {
                    LogUtil.error("MaterialThemeFragment", "获取失败,没有更新......");
                    messageHandler.sendEmptyMessage(2);
                }
            } catch (Exception e) {
                e.printStackTrace();
                messageHandler.sendEmptyMessage(2);
            }
        } else if (md5.equals("/themeClient/getThemes.htm")) {
            messageHandler.sendEmptyMessage(2);
        } else {
            dismissLoading();
        }


    }

    @Override
    public void onStarted(Object data) {

        SiteInfoBean bean = (SiteInfoBean) data;
        if (bean != null) {
            // The bean's progress is divided by 10 before display, e.g. 730 becomes 73 and shows
            // as "73%".
            int process = bean.getProgress() / 10;
            Message message = messageHandler.obtainMessage();
            message.getData().putInt("materialID", bean.materialID);
            message.getData().putInt("process", process);
            message.what = 5;
            messageHandler.sendMessage(message);
        }
    }


    @Override
    public synchronized void onError2(Exception e, String msg, Object data) {
        LogUtil.error("MaterialThemeFragment", "updateProcess(Exception e, String msg,Object object)");
        LogUtil.error("MaterialThemeFragment", "msg为" + msg);
        SiteInfoBean bean = (SiteInfoBean) data;
        if (bean != null) {
            LogUtil.error("MaterialThemeFragment", "bean.materialID为" + bean.materialID + "");
            LogUtil.error("MaterialThemeFragment", "bean.state为" + bean.state + "");
            bean.state = 6;
            Bundle bundle = new Bundle();
            bundle.putString("msg", msg);
            bundle.putSerializable("item", bean);
            android.os.Message message = android.os.Message.obtain();
            message.setData(bundle);
            message.what = 3;
            messageHandler.sendMessage(message);

        }
    }

    @Override
    public void onFinished(Object object) {
        LogUtil.error("MaterialThemeFragment", "updateFinish");
        SiteInfoBean bean = (SiteInfoBean) object;
        LogUtil.error("MaterialThemeFragment", "materialID" + bean.materialID);
        LogUtil.error("MaterialThemeFragment", "bean.sFileName" + bean.sFileName);
        LogUtil.error("MaterialThemeFragment", "bean.sFilePath" + bean.sFilePath);
        LogUtil.error("MaterialThemeFragment", "bean.materialOldVerCode" + bean.materialOldVerCode);
        LogUtil.error("MaterialThemeFragment", "bean.materialVerCode" + bean.materialVerCode);
        LogUtil.error("MaterialThemeFragment", "bean.fileSize" + bean.fileSize);
        LogUtil.error("MaterialThemeFragment", "filePath" + bean.sFilePath + File.separator + bean.sFileName);
        String zipName = bean.sFileName;
        String zipPath = bean.sFilePath;
        // These paths are only assembled for the logs; the handler receives just the materialID.
        String filePath = zipPath + File.separator + zipName;
        String tmpFilePath = filePath + ".size";
        LogUtil.error("MaterialThemeFragment", "filePath" + filePath);
        LogUtil.error("MaterialThemeFragment", "zipPath" + zipPath);
        LogUtil.error("MaterialThemeFragment", "zipName" + zipName);
        LogUtil.error("MaterialThemeFragment", "解压完成状态");
        // The downloaded length is cleared before the finish message so the bean no longer reports
        // a partial download.
        bean.downloadLength = 0;
        Bundle bundle = new Bundle();
        bundle.putInt("materialID", bean.materialID);
        android.os.Message message = android.os.Message.obtain();
        message.setData(bundle);
        message.what = 4;
        messageHandler.sendMessage(message);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Reload starts over from the first page exactly as a fresh load does, but only while
            // a network is available.
            case R.id.btn_reload_material_list:
                if (DeviceUtil.isNetworkAvailable(context)) {
                    loadingDialog.show();
                    page = 1;
                    nextStartId = 0;
                    loadType = 0;
                    requestThemes(0);
                } else {
                    ToastHelper.showToast(R.string.network_bad, -1, 0);
                }
                break;
            default:
                break;
        }

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Rejects positions past the adapter's items, such as an extra footer row of the list.
        if (adapter != null && position < adapter.getCount()) {
            Material item = (Material) adapter.getItem(position);
            if (item != null) {
                Intent intent = new Intent(context, TVideoDActi.class);
                intent.putExtra("material", item);
                // Opens the material's detail screen with request code 5, passing the clicked
                // item.
                startActivityForResult(intent, 5);
            }
        }
    }

    private void dismissLoading() {
        // The dialog is dismissed only while its activity is alive, because dismissing a dialog
        // whose window is gone can throw.
        if (loadingDialog != null && loadingDialog.isShowing() && activity != null && !activity.isFinishing()) {
            if (!App.isActivityDestroyed(activity)) {
                loadingDialog.dismiss();
            }
        }
    }

    // Requests the next page once the list already holds every page loaded so far
    @Override
    public void onLoadMore(int itemCount, int itemsBeforeMore, int lastVisiblePosition) {
        // A next page is requested only when the list holds full pages. For example, page 1 with
        // 50 items gives 50/50 = 1 ≥ 1, so page 2 is requested; 37 items gives 0 < 1 and only
        // hides the progress. An inserted ad row (51 items) still gives 1.
        if (itemCount / pageSize >= page) {
            if (DeviceUtil.isNetworkAvailable(context)) {
                page += 1;
                listView.showMoreProgress();
                loadType = 1;
                requestThemes(1);
            } else {
                ToastHelper.showToast(R.string.network_bad, -1, 0);
                listView.hideMoreProgress();
            }
        } else {
            listView.hideMoreProgress();
        }
    }


    @Override
    public void onRefresh() {
        // Pull-to-refresh resets paging and replaces the list with a fresh first page; offline it
        // only shows a toast.
        if (DeviceUtil.isNetworkAvailable(context)) {
            page = 1;
            nextStartId = 0;
            loadType = 0;
            requestThemes(0);
        } else {
            ToastHelper.showToast(R.string.network_bad, -1, 0);
        }
    }
}
