/*
 * Lists music categories fetched page by page from the server and opens a category's track list on
 * tap. Pull-to-refresh, the reload button, onLoadMore and loadIfVisible (view created, page
 * visible, adapter empty) all go through loadCategories, which runs one CategoryLoadTask off the
 * main thread. Its result replaces or appends adapter rows according to loadMode and advances the
 * startId cursor from the response. It also stamps each category with the version code saved in
 * MusicCategoryDao so updated ones stand out. Constructor values are stored in the fragment
 * arguments and reread on attach.
 */
package com.main.video.material;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;

import com.google.gson.Gson;
import com.main.video.App;
import com.main.video.activity.ActivityLauncher;
import com.main.video.adapter.MusicCategoryAdapter;
import com.main.video.db.MusicCategoryDao;
import com.main.video.gsonentity.MaterialMusicCategoryResult;
import com.main.video.gsonentity.MusicCategory;
import com.main.video.net.ApiClient;
import com.main.video.tool.LogUtil;
import com.main.video.tool.ToastHelper;
import com.main.video.tool.WheelProgressDialog;
import com.main.video.util.DeviceUtil;
import com.main.video.util.superlistviewandgridview.LoadMoreListener;
import com.main.video.util.superlistviewandgridview.SuperListview;
import com.videoshow.editor.videoslide.R;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MaterialMusicFragment extends Fragment implements
        SwipeRefreshLayout.OnRefreshListener,
        AdapterView.OnItemClickListener, LoadMoreListener {

    private SuperListview listView;
    private MusicCategoryAdapter adapter;
    private View noDataView;
    private Button reloadButton;

    /**
     * Holds only the most recent task; starting a new one cancels this one first.
     */
    private CategoryLoadTask loadTask;
    private String responseJson;

    private static final String CATEGORY_TYPE_PARAM = "categoryType";
    private WheelProgressDialog loadingDialog;
    private boolean viewCreated = false;
    private boolean visibleToUser = false;

    /**
     * Created in onAttach. It holds the version code last seen for each category id, which is
     * compared with the server's code to flag updates.
     */
    private MusicCategoryDao categoryStore;

    private int loadMode; // 0 加载最新数据，1 加载下一页数据

    /**
     * Counts the pages loaded so far; onLoadMore compares it with the row count to decide whether
     * another page may exist.
     */
    private int pageNumber = 1;
    private int pageSize = 50;
    /**
     * Cursor sent with each request: 0 asks for the first page, and each response's positive
     * nextStartId moves it forward.
     */
    private int startId;
    /**
     * When 1, item clicks open the track list for a result. The value is also passed to the
     * adapter and forwarded as is_show_add_icon.
     */
    private int categoryType;
    private Context context;
    private Activity activity;
    private int type;

    private boolean pushOpen;

    public MaterialMusicFragment() {

    }

    /**
     * The values go into the argument Bundle as well as the fields, so a fragment that the
     * platform recreates with the no-argument constructor gets them back in onAttach. The context
     * must be an Activity for the cast, and pushOpen must not be null since it is unboxed.
     */
    @SuppressLint("ValidFragment")
    public MaterialMusicFragment(Context context, int type, Boolean pushOpen, int categoryType) {

        LogUtil.debug("MaterialMusicFragment", type + "===>" + "initFragment");
        this.context = context;
        this.activity = (Activity) context;
        Bundle bundle = new Bundle();
        bundle.putInt("type", type);
        bundle.putBoolean("pushOpen", pushOpen);
        bundle.putInt(CATEGORY_TYPE_PARAM, categoryType);
        setArguments(bundle);
        this.type = getTypeArgument();
        this.pushOpen = getPushOpenArgument();

        this.categoryType = getCategoryTypeParam();

    }

    /**
     * The defaults, 0 or false, apply when no arguments were ever set, as with the no-argument
     * constructor alone.
     */
    private int getTypeArgument() {
        return getArguments() != null ? getArguments().getInt("type", 0) : 0;
    }

    private boolean getPushOpenArgument() {
        return getArguments() != null ? getArguments().getBoolean("pushOpen",
                false) : false;
    }

    private int getCategoryTypeParam() {
        return getArguments() != null ? getArguments().getInt(
                CATEGORY_TYPE_PARAM, 0) : 0;
    }

    @Override
    public void onAttach(Activity activity) {
        LogUtil.debug("MaterialMusicFragment", type + "===>" + "onAttach");
        this.activity = activity;
        this.context = this.activity;
        super.onAttach(activity);
        // Built after super.onAttach, so getActivity returns the attaching activity.
        categoryStore = new MusicCategoryDao(getActivity());
        // Rereading the arguments restores type, pushOpen and categoryType after recreation.
        this.type = getTypeArgument();
        this.pushOpen = getPushOpenArgument();
        this.categoryType = getCategoryTypeParam();

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        LogUtil.debug("MaterialMusicFragment", type + "===>" + "onDestroy");
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        LogUtil.debug("MaterialMusicFragment", type + "===>" + "onDestroyView");
    }

    @Override
    public void onDetach() {
        super.onDetach();
        LogUtil.debug("MaterialMusicFragment", type + "===>" + "onDetach");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {

        LogUtil.debug("MaterialMusicFragment", type + "===>" + "onCreateView");

        View view = inflater.inflate(R.layout.fragment_material_music,
                container, false);
        listView = (SuperListview) view
                .findViewById(R.id.material_music_listview);
        listView.setOnItemClickListener(this);
        listView.setRefreshListener(this);
        listView.setRefreshingColor(getResources().getColor(R.color.orange),
                getResources().getColor(R.color.blue), getResources().getColor(
                        R.color.green), getResources().getColor(R.color.red));
        listView.setLoadMoreListener(this, 1);
        listView.getList().setSelector(R.drawable.listview_select);
        noDataView = view.findViewById(R.id.rl_nodata_material);

        reloadButton = (Button) view.findViewById(R.id.btn_reload_material_list);

        // The dialog must exist before the loadIfVisible call at the end of this method, which may
        // show it.
        loadingDialog = WheelProgressDialog.createProgressDialog(getActivity());
        loadingDialog.setCancelable(true);
        loadingDialog.setCanceledOnTouchOutside(false);

        reloadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reload resets the cursor, the page count and the mode, so the result replaces
                // the list from the first page.
                if (DeviceUtil.isNetworkAvailable(context)) {
                    loadingDialog.show();
                    pageNumber = 1;
                    startId = 0;
                    loadMode = 0;
                    loadCategories(0);
                } else {
                    ToastHelper.showToast(R.string.network_bad, -1, 0);
                }

            }
        });

        // The adapter is created before loadIfVisible, which reads its count.
        this.adapter = new MusicCategoryAdapter(getActivity(), pushOpen,
                categoryType);
        listView.setAdapter(adapter);

        viewCreated = true;
        loadIfVisible();

        return view;
    }

    private void loadIfVisible() {
        if (viewCreated && visibleToUser) {
            if (DeviceUtil.isNetworkAvailable(context)) {
                noDataView.setVisibility(View.GONE);
                // Only an empty adapter triggers a fetch, so returning to the page keeps the
                // loaded categories without a new request.
                if (adapter == null || adapter.getCount() == 0) {
                    startId = 0;
                    loadingDialog.show();
                    pageNumber = 1;

                    loadMode = 0;
                    loadCategories(0);
                }
            } else {
                if (adapter == null || adapter.getCount() == 0) {
                    noDataView.setVisibility(View.VISIBLE);
                }
                // Offline, the dialog and the load-more spinner are cleared even when rows stay.
                finishLoading();

            }
        }
    }

    private void loadCategories(int loadmode) {
        // Offline, the no-data layout and finishLoading apply only to an empty list; with rows
        // present the method just returns.
        if (!DeviceUtil.isNetworkAvailable(context)) {
            if (adapter == null || adapter.getCount() == 0) {
                noDataView.setVisibility(View.VISIBLE);
                finishLoading();
            }
            return;
        }
        if (loadTask != null) {
            // cancel(true) may interrupt the running request. The replaced task then reports
            // through onCancelled(String), where it no longer equals loadTask and is ignored.
            loadTask.cancel(true);
        }
        loadTask = new CategoryLoadTask();
        // THREAD_POOL_EXECUTOR runs the task in parallel instead of queuing it behind other
        // AsyncTasks on the default serial executor.
        loadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
    }

    private class CategoryLoadTask extends
            AsyncTask<Void, Void, String> {

        @Override
        protected void onPreExecute() {

        }

        @Override
        protected String doInBackground(Void... params) {
            String response = null;
            try {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("startId", startId);
                jsonObject.put("lang", App.localeName);
                jsonObject.put("versionCode", App.versionCode);
                jsonObject.put("versionName", App.versionName);
                jsonObject.put("actionId", "/musicClient/getMusicTypeList.htm?");
                jsonObject.put("osType", 1);
                jsonObject.put("pkgName", App.packageName);
                String paraJson = jsonObject.toString();
                response = ApiClient.fetchZoneText(
                        "/musicClient/getMusicTypeList.htm?", paraJson);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return response;
        }

        @Override
        protected void onCancelled() {
            finishLoading();
        }

        protected void onRequestFailed(String responseJson) {
            finishLoading();
        }

        @Override
        protected void onCancelled(String result) {
            // Only the current task clears the loading UI, so a task cancelled because a newer one
            // replaced it cannot dismiss the newer task's dialog.
            if (loadTask == this) {
                onRequestFailed(result);
            }
        }

        @Override
        protected void onPostExecute(String result) {
            // onPostExecute runs on the main thread, so the handler can touch views and the
            // adapter directly.
            onCategoriesLoaded(result);
        }

        protected void onCategoriesLoaded(String result) {
            finishLoading();
            // A next page counts only once it is appended, so a failed one is asked for again.
            if (loadMode == 1) {
                pageNumber--;
            }
            if (result != null && !result.equals("")) {
                noDataView.setVisibility(View.GONE);
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    // nextStartId is read before retCode, so a response without it raises
                    // JSONException and is dropped. A value of 0 or less leaves startId where it
                    // was.
                    int nextStartId = jsonObject.getInt("nextStartId");
                    if (nextStartId > 0) {
                        startId = nextStartId;
                    }

                    // retCode 1 marks success; any other value only shows the network toast and
                    // keeps the current rows.
                    boolean success = jsonObject.getInt("retCode") == 1;
                    if (success) {
                        Gson gson = new Gson();
                        MaterialMusicCategoryResult materialMusicCategoryResult = gson
                                .fromJson(result,
                                        MaterialMusicCategoryResult.class);
                        List<MusicCategory> categories = materialMusicCategoryResult
                                .getMusicTypelist();

                        // Each category's old code comes from the stored record, so a ver_code
                        // that differs from it can be flagged as updated.
                        for (int i = 0; i < categories.size(); i++) {
                            MusicCategory categoryGson = categories.get(i);
                            categoryGson.setOld_code(categoryStore
                                    .getSavedVerCode(categoryGson.getId()));
                        }

                        // Paging example: onLoadMore raises pageNumber from 1 to 2, the step above
                        // lowers it back to 1, and this append raises it to 2 again. A failed next
                        // page leaves it at 1, so that page is requested again.
                        if (loadMode == 0)
                            adapter.setCategories(categories);
                        else {
                            adapter.appendCategories(categories);
                            pageNumber++;
                        }

                    } else {
                        ToastHelper.showToast(R.string.network_bad, -1, 0);
                    }

                } catch (JSONException ex) {
                    ex.printStackTrace();
                }
            } else if (adapter == null || adapter.getCount() == 0) {
                ToastHelper.showToast(R.string.network_bad, -1, 0);
                noDataView.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Called on success, failure and cancellation, so neither the dialog nor the load-more spinner
     * keeps running after a fetch ends.
     */
    private void finishLoading() {
        if (loadingDialog != null && loadingDialog.isShowing()
                && (activity != null) && !activity.isFinishing()) {
            if (!App.isActivityDestroyed(activity)) {
                loadingDialog.dismiss();
            }
        }
        listView.hideMoreProgress();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, final View view,
            int position, long id) {
        MusicCategory category = adapter.getCategory(position);
        // Opening a category with a newer version records it in the store and in the row, so the
        // update flag disappears now and on later loads.
        if (category.getVer_code() != category.getOld_code()) {
            categoryStore.saveCategory(category);
            category.setOld_code(category.getVer_code());
            adapter.notifyDataSetChanged();// update tip icon
        }

        Bundle bundle = new Bundle();
        // The category id travels under "category_type", and this fragment's categoryType under
        // "is_show_add_icon".
        bundle.putInt("category_type", category.getId());
        bundle.putString("category_title", category.getName());
        bundle.putBoolean("pushOpen", pushOpen);
        bundle.putInt("is_show_add_icon", categoryType);

        // With categoryType 1 the list opens for a result with request code 0; any other value
        // opens it plainly.
        if (categoryType == 1) {
            ActivityLauncher.startMaterialMusicForResult(getActivity(), bundle,
                    0);
        } else {
            ActivityLauncher.startMaterialMusic(getActivity(), bundle);
        }

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        LogUtil.debug("MaterialMusicFragment", type + "===>" + "onActivityCreated");
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {

        LogUtil.debug("MaterialMusicFragment", type
                + "===>setUserVisibleHint=" + isVisibleToUser);
        // Records visibility; a page whose view already exists loads when it becomes visible.
        if (isVisibleToUser) {
            visibleToUser = true;
        } else {
            visibleToUser = false;
        }
        super.setUserVisibleHint(isVisibleToUser);
        loadIfVisible();
        return;
    }

    @Override
    public void onResume() {
        super.onResume();
        com.umeng.a.c.b(activity);
    }

    @Override
    public void onPause() {
        super.onPause();
        com.umeng.a.c.a(activity);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onRefresh() {
        // Pull-to-refresh reloads from the first page in replace mode and shows no dialog.
        if (DeviceUtil.isNetworkAvailable(context)) {
                pageNumber = 1;
                startId = 0;
                loadMode = 0;
                loadCategories(0);
        } else {
            ToastHelper.showToast(R.string.network_bad, -1, 0);
        }
    }

    @Override
    public void onLoadMore(int count, int totalItemCount, int lastVisibleItem) {
        // Uses integer division. With pageSize 50, a count of 100 and pageNumber 2 give 2 >= 2, so
        // a third page loads. A count of 73 gives 1 < 2, so the short page counts as the last and
        // only the spinner is hidden.
        if ((count / pageSize) >= pageNumber) {
            if (DeviceUtil.isNetworkAvailable(context)) {
                pageNumber++;
                listView.showMoreProgress();
                // loadMode must be 1 before the task runs, so the result is appended and the page
                // count adjusted.
                loadMode = 1;
                loadCategories(1);
            } else {
                ToastHelper.showToast(R.string.network_bad, -1, 0);
                listView.hideMoreProgress();
            }
        } else {
            listView.hideMoreProgress();
        }

    }
}
