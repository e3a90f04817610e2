/*
 * Shows one tab of material stickers in a list that fills in the first time the tab becomes
 * visible to the user. When that happens, setUserVisibleHint starts loadMaterials, which queries
 * the database for materials of type 5 on a new background thread. The result comes back through a
 * StartConfigCallback, and the callback posts its work to the handler so the adapter and list view
 * are updated on the thread that created the fragment. The loadStarted flag and the adapter
 * connect the lifecycle callbacks to this load, so that a recreated view can reuse the adapter or
 * trigger a new load.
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
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.main.video.App;
import com.main.video.adapter.MaterialListAdapter;
import com.main.video.event.EventMessage;
import com.main.video.event.MessageListener;
import com.main.video.gsonentity.Material;
import com.main.video.net.StartConfigLoader.StartConfigCallback;
import com.main.video.tool.LogUtil;
import com.main.video.tool.ToastHelper;
import com.main.video.tool.WheelProgressDialog;
import com.videoshow.editor.videoslide.R;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("ValidFragment")
public class MaterialStickerFragment4 extends Fragment implements MessageListener {
    /**
     * Filled in by the constructor or onAttach; onCreateView falls back to getActivity() and then
     * to the App instance if it is still null.
     */
    private Context context;
    private Activity activity;

    /**
     * Replaced as a whole by each successful load, and the same list is handed to the new adapter.
     */
    List<Material> materials = new ArrayList<>();

    private WheelProgressDialog loadingDialog = null;
    private MaterialListAdapter adapter;
    private ListView listView;

    private int position;

    /**
     * Created without a looper argument, so it binds to the looper of the constructing thread.
     * post() then runs the load callbacks on that thread and not on the worker thread.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                default:
                    break;
            }
        }
    };

    /**
     * Set true when a load starts so that further visible hints do not start another thread.
     * onAttach and onDestroyView clear it so that a new view loads again.
     */
    private boolean loadStarted;

    public MaterialStickerFragment4() {
    }

    /**
     * The context must be an Activity, because it is cast here; any other Context throws
     * ClassCastException.
     */
    public MaterialStickerFragment4(Context context, int position) {
        LogUtil.debug("MaterialStickerFragment", position + "===>initFragment");
        this.context = context;
        this.activity = (Activity) context;
        this.position = position;
    }

    @Override
    public void onAttach(Activity activity) {
        LogUtil.debug("MaterialStickerFragment", position + "===>onAttach");
        this.activity = activity;
        this.context = this.activity;
        loadStarted = false;
        super.onAttach(activity);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        LogUtil.debug("MaterialStickerFragment", position + "===>onDestroy");
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        LogUtil.debug("MaterialStickerFragment", position + "===>onDestroyView");
        // Clearing the flag lets the next visible hint reload once a new view exists.
        loadStarted = false;
        if (adapter != null) {
            adapter.clearCache();
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        LogUtil.debug("MaterialStickerFragment", position + "===>onDetach");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LogUtil.debug("MaterialStickerFragment", position + "===>onCreateView");
        // The constructor with no arguments leaves context null, so this covers fragments that the
        // framework recreates.
        if (context == null) {
            context = getActivity();
            if (context == null) {
                context = App.getInstance();
            }
        }

        View view = inflater.inflate(R.layout.fragment_material_setting, container, false);
        initViews(view);
        return view;
    }

    public void initViews(View view) {
        listView = (ListView) view.findViewById(R.id.listview_material_setting);
        // When the view is rebuilt after an earlier load, the existing adapter is attached again
        // so the list is not blank while it waits.
        if (adapter != null) {
            listView.setAdapter(adapter);
        }
        loadingDialog = WheelProgressDialog.createProgressDialog(context);
        loadingDialog.setCancelable(true);
        loadingDialog.setCanceledOnTouchOutside(false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        LogUtil.debug("MaterialStickerFragment", position + "===>onActivityCreated");
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        LogUtil.debug("MaterialStickerFragment", position + "===>setUserVisibleHint=" + isVisibleToUser);
        if (isVisibleToUser) {
            // Loads only once per attach or view cycle, and only when a context is known;
            // otherwise the hint is just passed to super.
            if (!loadStarted && context != null) {
                // Set before the activity check, so the flag stays set even if the method returns
                // below without loading.
                loadStarted = true;
                if (activity == null) {
                    if (getActivity() == null) {
                        return;
                    }
                    activity = getActivity();
                }
                loadMaterials(new StartConfigCallback() {
                    @Override
                    public void onSuccess(final Object result) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (context != null && !((Activity) context).isFinishing()) {
                                    if (loadingDialog != null && loadingDialog.isShowing()) {
                                        loadingDialog.dismiss();
                                    }
                                }
                                // Unchecked cast; loadMaterials only calls onSuccess with the
                                // non-null List<Material> that the DAO returns.
                                materials = (List<Material>) result;
                                adapter = new MaterialListAdapter(context, materials);
                                // The list view can be null if onCreateView has not run yet; the
                                // adapter is kept and initViews attaches it later.
                                if (listView != null) {
                                    listView.setAdapter(adapter);
                                }
                            }
                        });
                    }

                    @Override
                    public void onFailed(final String message) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (context != null && !((Activity) context).isFinishing()) {
                                    if (loadingDialog != null && loadingDialog.isShowing()) {
                                        loadingDialog.dismiss();
                                    }
                                }
                                // Shows the failure text passed by loadMaterials, which is "error"
                                // when the query returns null.
                                ToastHelper.showToast(message, -1, 1);
                            }
                        });

                    }
                });

            }
        }
        super.setUserVisibleHint(isVisibleToUser);
    }

    /**
     * 加载材料包
     */
    private void loadMaterials(final StartConfigCallback callback) {
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                // Runs off the main thread. A null result is reported as a failure, while an empty
                // list counts as success and produces an empty adapter.
                List<Material> materials = App.getInstance().getDatabase().materialDao.getMaterialsByType(5);
                if (materials != null) {
                    callback.onSuccess(materials);
                } else {
                    callback.onFailed("error");
                }
            }
        });
        thread.start();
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
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only logs the request and result codes and does not act on the data.
        LogUtil.debug("MaterialStickerFragment", "MaterialStickerFragment" + position + "===>onActivityResult: requestCode:" + requestCode + "  resultCode:" + resultCode);
    }

    /**
     * Empty, so the fragment ignores any EventMessage it receives.
     */
    @Override
    public void deliver(EventMessage message) {
    }
}
