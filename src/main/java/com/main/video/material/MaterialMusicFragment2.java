/*
 * Shows a list of music materials read from the app database, loading them off the main thread the
 * first time the page becomes visible to the user. The constructor stores the type in the argument
 * bundle, and onCreateView reads it back from there. onAttach and onDestroyView clear the loaded
 * flag so that a new view can trigger another load. setUserVisibleHint starts an AsyncTask: its
 * background step queries the material DAO, and its post step dismisses the loading dialog,
 * replaces the list and hands it to the adapter. onCreateView builds the list and adapter through
 * initViews, then replays the visibility hint so a page that is already visible loads. The item
 * click and event delivery handlers have empty bodies.
 */
package com.main.video.material;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.main.video.App;
import com.main.video.adapter.MusicSettingAdapter;
import com.main.video.event.EventMessage;
import com.main.video.event.MessageListener;
import com.main.video.gsonentity.Material;
import com.main.video.tool.LogUtil;
import com.main.video.tool.ToastHelper;
import com.main.video.tool.WheelProgressDialog;
import com.videoshow.editor.videoslide.R;

import java.util.ArrayList;
import java.util.List;

public class MaterialMusicFragment2 extends Fragment implements AdapterView.OnItemClickListener, MessageListener {
    /**
     * Restored from the "type" argument in onCreateView, but used only in log lines; the database
     * query passes its own fixed value.
     */
    private int type;
    /**
     * Replaced, not filled, when a load returns; initViews hands whatever list is current to the
     * new adapter.
     */
    List<Material> materials = new ArrayList();
    private Context context;
    private Activity activity;
    /**
     * Set when a load starts and cleared only on attach and on view destruction, so repeated
     * visible hints start no second load for the same view.
     */
    private boolean loaded;
    private ListView listView;
    private MusicSettingAdapter adapter;
    private WheelProgressDialog loadingDialog = null;

    public MaterialMusicFragment2() {
    }

    /**
     * Keeps the type in the arguments as well as the field, because a fragment re-created by the
     * framework goes through the empty constructor and only the bundle survives.
     */
    public MaterialMusicFragment2(Context context, int type) {
        LogUtil.debug("MaterialMusicSettingFragment", type + "===>initFragment");
        this.context = context;
        this.activity = (Activity) context;
        this.type = type;
        Bundle bundle = new Bundle();
        bundle.putInt("type", this.type);
        this.setArguments(bundle);
    }

    /**
     * Takes the context from the real host and clears loaded, so the first visible hint after
     * attaching starts a new load.
     */
    public void onAttach(Activity activity) {
        LogUtil.debug("MaterialMusicSettingFragment", type + "===>onAttach");
        this.activity = activity;
        this.context = this.activity;
        loaded = false;
        super.onAttach(activity);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        LogUtil.debug("MaterialMusicSettingFragment", type + "===>onDestroy");
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        LogUtil.debug("MaterialMusicSettingFragment", type + "===>onDestroyView");
        loaded = false;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        LogUtil.debug("MaterialMusicSettingFragment", type + "===>onDetach");
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        LogUtil.debug("MaterialMusicSettingFragment", type + "===>onCreateView");
        // Falls back first to the host activity and then to the application object, so the adapter
        // and dialog get a context even before attach.
        if (context == null) {
            context = this.getActivity();
        }
        if(context == null)
            context = App.getInstance();
        type = this.getArguments().getInt("type");
        View v = inflater.inflate(R.layout.fragment_material_setting,
                container, false);
        initViews(v);
        // a page already shown before it was attached loads now
        if (getUserVisibleHint()) {
            setUserVisibleHint(true);
        }

        return v;
    }

    public void initViews(View v) {
        listView = (ListView) v.findViewById(R.id.listview_material_setting);
        adapter = new MusicSettingAdapter(context, materials);
        listView.setAdapter(adapter);

        // The dialog can be cancelled with back but not by touching outside. This class only
        // dismisses it in the load callback.
        loadingDialog = WheelProgressDialog.createProgressDialog(context);
        loadingDialog.setCancelable(true);
        loadingDialog.setCanceledOnTouchOutside(false);
    }

    @Override
    public void deliver(EventMessage msg) {

    }

    @Override
    public void onItemClick(AdapterView<?> arg0, View view, int position,
                            long arg3) {
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        LogUtil.debug("MaterialMusicSettingFragment", type + "===>onActivityCreated");
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        LogUtil.debug("MaterialMusicSettingFragment", type + "===>setUserVisibleHint=" + isVisibleToUser);
        // A false hint, a repeated hint or a missing context skips loading and only passes the
        // hint to the superclass.
        if (isVisibleToUser && !loaded && context != null) {
            loaded = true;

            // When no host activity is available yet, the method returns before calling super, and
            // loaded stays true.
            if (activity == null) {
                if (getActivity() == null)
                    return;
                activity = getActivity();
            }
            new AsyncTask<Void, Void, List<Material>>() {

                protected List<Material> doInBackground(Void... params) {
                    return loadMaterials(params);
                }

                protected void onPostExecute(List<Material> result) {
                    onMaterialsLoaded(result);
                }

                protected List<Material> loadMaterials(Void... params) {
                    // Type 7 is passed here regardless of the fragment's type field.
                    return App.getInstance().getDatabase().materialDao.getMaterialsByType(7);
                }

                protected void onMaterialsLoaded(List<Material> mats) {
                    // The dialog is only touched while the host activity is not finishing.
                    if (context != null) {
                        if (!((Activity) MaterialMusicFragment2.this.context)
                                .isFinishing()) {
                            if (loadingDialog != null && loadingDialog.isShowing())
                                loadingDialog.dismiss();
                        }
                    }

                    // A null result shows the error toast, and the adapter keeps its previous rows.
                    // Rows loaded before the view exists are kept: initViews builds the adapter
                    // from them.
                    if (mats != null)
                        materials = mats;

                    if (mats != null && adapter != null)
                        adapter.setMaterials(materials);
                    else if (mats == null)
                        ToastHelper.showToast("error", -1, 1);
                }
            }.execute();
        }
        super.setUserVisibleHint(isVisibleToUser);
    }


    public void onResume() {
        super.onResume();
        com.umeng.a.c.b(this.activity);
    }

    public void onPause() {
        super.onPause();
        com.umeng.a.c.a(this.activity);
    }

    /**
     * Only logs the result. The superclass handler is not called.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        LogUtil.debug("MaterialMusicSettingFragment", "MaterialMusicSettingFragment" + type + "===>onActivityResult: requestCode:" + requestCode + "  resultCode:" + resultCode);
    }
}
