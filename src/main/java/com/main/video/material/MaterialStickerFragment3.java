/*
 * Shows stored materials in a list that is filled the first time the fragment becomes visible to
 * the user. initView binds a ListView to a MaterialListAdapter over the materials list.
 * setUserVisibleHint starts loadMaterials, which reads the database on a worker thread and calls
 * the callback on that thread. Each callback posts a Runnable to the fragment's handler, which
 * dismisses the progress dialog if it is showing and then either gives the new list to the adapter
 * or shows a toast. The loading flag, cleared in onAttach and onDestroyView, stops a second load
 * while the flag stays set.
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
import android.widget.AdapterView;
import android.widget.ListView;

import com.main.video.App;
import com.main.video.adapter.MaterialListAdapter;
import com.main.video.event.EventMessage;
import com.main.video.event.MessageListener;
import com.main.video.gsonentity.Material;
import com.main.video.net.StartConfigLoader;
import com.main.video.tool.LogUtil;
import com.main.video.tool.ToastHelper;
import com.main.video.tool.WheelProgressDialog;
import com.videoshow.editor.videoslide.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The lint suppression covers the constructor that takes arguments. When the framework re-creates
 * this fragment it uses the empty constructor, so context comes from onAttach and materialType
 * keeps its default of 0.
 */
@SuppressLint("ValidFragment")
public class MaterialStickerFragment3 extends Fragment implements
        AdapterView.OnItemClickListener, MessageListener {
    private Activity activity;
    private Context context;
    private ListView listView;
    private MaterialListAdapter adapter;
    /**
     * Set when a load starts and cleared only in onAttach and onDestroyView, so showing and hiding
     * the fragment in between never reloads.
     */
    private boolean loading;
    /**
     * Only used in log text in this class.
     */
    private int materialType;
    private WheelProgressDialog loadingDialog = null;

    /**
     * Starts empty so the adapter built in initView has a list before any load; the success
     * callback later replaces this reference with the loaded list.
     */
    List<Material> materials = new ArrayList<Material>();


    public MaterialStickerFragment3() {
    }

    /**
     * The cast makes this constructor throw ClassCastException for a context that is not an
     * Activity.
     */
    public MaterialStickerFragment3(Context context, int materialType) {
        LogUtil.info("MaterialStickerFragment",materialType+"===>" + "initFragment");
        this.context = context;
        this.activity = (Activity) context;
        this.materialType = materialType;
    }


    @Override
    public void onAttach(Activity activity) {
        LogUtil.info("MaterialStickerFragment",materialType+"===>" + "onAttach");
        // Overwrites whatever the constructor stored with the attaching activity, so the
        // empty-constructor path also gets a context here.
        this.activity = activity;
        this.context = this.activity;
        this.loading = false;
        super.onAttach(activity);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        LogUtil.info("MaterialStickerFragment",materialType+"===>" + "onDestroy");
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        LogUtil.info("MaterialStickerFragment",materialType+"===>" + "onDestroyView");
        loading = false;
        if (adapter != null) {
            adapter.clearCache();
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        LogUtil.info("MaterialStickerFragment", materialType+"===>" + "onDetach");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        LogUtil.info("MaterialStickerFragment",materialType+"===>" + "onCreateView");
        // Falls back first to the host activity and then to the application object, so the adapter
        // and dialog built in initView always receive a non-null context.
        if (this.context == null) {
            this.context = this.getActivity();
        }
        if (this.context == null){
            this.context = App.getInstance();
        }
        View view = inflater.inflate(R.layout.fragment_material_setting,
                container, false);
        initView(view);

        return view;
    }

    public void initView(View view){
        listView = (ListView) view.findViewById(R.id.listview_material_setting);
        adapter = new MaterialListAdapter(this.context,materials);
        this.listView.setAdapter(adapter);
        // One dialog per created view: it can be cancelled with Back but not by touching outside
        // it.
        loadingDialog = WheelProgressDialog.createProgressDialog(this.context);
        loadingDialog.setCancelable(true);
        loadingDialog.setCanceledOnTouchOutside(false);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {


    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        LogUtil.info("MaterialStickerFragment",materialType+"===>" + "onActivityCreated");

        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        LogUtil.info("MaterialStickerFragment",materialType+"===>" + "setUserVisibleHint" + "=" + isVisibleToUser);
        // A pager can call this before attach; with context still null nothing happens and loading
        // stays false, so a later call can start the load.
        if (isVisibleToUser && !loading && context != null) {
            loading = true;
            // On this early return loading is already true and super.setUserVisibleHint is
            // skipped, so no load runs until onAttach or onDestroyView clears the flag.
            if (activity == null) {
                if (getActivity() == null) {
                    return;
                } else {
                    activity = getActivity();
                }
            }

            loadMaterials(new StartConfigLoader.StartConfigCallback() {
                @Override
                public void onSuccess(final Object result) {

                    // Posting to the handler moves the dialog and adapter work off the loader
                    // thread onto the thread that created the handler.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            // The dialog is dismissed only while it is showing and the owning
                            // activity is not finishing.
                            if (context != null && !((Activity) context).isFinishing()
                                    && loadingDialog != null && loadingDialog.isShowing()) {
                                loadingDialog.dismiss();
                            }
                            // Unchecked cast: result is the list that loadMaterials passes to
                            // onSuccess.
                            materials = (List<Material>) result;

                            if (materials != null && adapter != null) {
                                adapter.setMaterials(materials);
                            }
                        }
                    });

                }

                @Override
                public void onFailed(final String msg) {

                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (context != null && !((Activity) context).isFinishing()
                                    && loadingDialog != null && loadingDialog.isShowing()) {
                                loadingDialog.dismiss();
                            }
                            // With the loader shown here, msg is always the fixed text passed by
                            // loadMaterials.
                            ToastHelper.showToast(msg, -1, 1);
                        }
                    });

                }
            });

        }

        super.setUserVisibleHint(isVisibleToUser);
    }


    // Reads the stored materials on a background thread and reports the result to the callback
    private void loadMaterials(final StartConfigLoader.StartConfigCallback callback) {
        Thread loadThread = new Thread(new Runnable() {
            @Override
            public void run() {
                // The query always uses type 1, whatever materialType is. A null result goes to
                // onFailed, while an empty list still counts as success and clears the adapter.
                List<Material> materials = App.getInstance().getDatabase().materialDao.getMaterialsByType(1);
                if (materials != null) {
                    callback.onSuccess(materials);
                } else {
                    callback.onFailed("error");
                }
            }
        });

        loadThread.start();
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


    /**
     * Created on the thread that constructs the fragment; the load callbacks use it only through
     * post, and handleMessage does nothing.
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


    @Override
    public void deliver(EventMessage message) {

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only logs the result; no request code is handled here.
        LogUtil.info("MaterialStickerFragment", "MaterialStickerFragment"+materialType+"===>"+"onActivityResult: requestCode:" + requestCode
                + "  resultCode:" + resultCode);
    }
}
