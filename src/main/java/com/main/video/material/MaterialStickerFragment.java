/*
 * Shows the material list that AppBootstrap already holds, copied into a FontSettingListAdapter
 * with no network request. loadStickers acts only once the view exists and the page is visible. It
 * is reached from onCreateView and from the first visible hint after attach or view destruction,
 * which dataRequested guards. The host activity and context come from the constructor or from
 * onAttach.
 */
package com.main.video.material;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.main.video.App;
import com.main.video.adapter.FontSettingListAdapter;
import com.main.video.gsonentity.Material;
import com.main.video.tool.LogUtil;
import com.main.video.tool.WheelProgressDialog;
import com.videoshow.editor.videoslide.R;
import com.xx.font.AppBootstrap;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("ValidFragment")
public class MaterialStickerFragment extends Fragment {

    private ListView listView;

    private FontSettingListAdapter adapter;

    private boolean viewCreated = false;

    private boolean visibleToUser = false;
    List<Material> materials = new ArrayList<Material>();

    private WheelProgressDialog loadingDialog;

    /**
     * The context must be an Activity for the cast to succeed.
     */
    @SuppressLint("ValidFragment")
    public MaterialStickerFragment(Context context, int type) {
        LogUtil.debug("MaterialStickerFragment", type + "===>" + "initFragment");
        this.context = context;
        this.activity = (Activity) context;
        this.type = type;
    }

    private Context context;

    private int type;

    public MaterialStickerFragment() {

    }

    private Activity activity;

    @Override
    public void onAttach(Activity activity) {
        LogUtil.debug("MaterialStickerFragment", type + "===>" + "onAttach");
        this.activity = activity;
        this.context = this.activity;
        // Cleared so that the first visible hint after attaching may request data again.
        dataRequested = false;
        super.onAttach(activity);
    }

    private void loadStickers() {

        if (viewCreated && visibleToUser) {
            // Clearing first makes each call replace the rows rather than extend them.
            List materialList = AppBootstrap.getInstance().getMaterialList();
            adapter.clearFonts();
            adapter.addFonts(materialList);
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        LogUtil.debug("MaterialStickerFragment", type + "===>" + "onDestroy");
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        LogUtil.debug("MaterialStickerFragment", type + "===>" + "onDestroyView");
        // Reset so that a page whose view is recreated loads again on its next visible hint.
        dataRequested = false;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        LogUtil.debug("MaterialStickerFragment", type + "===>" + "onDetach");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        LogUtil.debug("MaterialStickerFragment", type + "===>" + "onCreateView");

        // After the no-argument constructor, context may still be unset here. It falls back to the
        // host activity, then the application context, because initViews builds the dialog from
        // it.
        if (context == null) {
            context = getActivity();
        }
        if (context == null) {
            context = App.getAppContext();
        }

        View fragmentView = inflater.inflate(R.layout.fragment_material_setting,
                container, false);

        initViews(fragmentView);

        viewCreated = true;
        loadStickers();
        return fragmentView;
    }

    public void initViews(View fragmentView) {
        listView = (ListView) fragmentView
                .findViewById(R.id.listview_material_setting);

        adapter = new FontSettingListAdapter(getActivity());
        listView.setAdapter(adapter);

        // Uses the context resolved in onCreateView, so initViews must run after that fallback.
        loadingDialog = WheelProgressDialog.createProgressDialog(context);
        loadingDialog.setCancelable(true);
        loadingDialog.setCanceledOnTouchOutside(false);

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        LogUtil.debug("MaterialStickerFragment", type + "===>" + "onActivityCreated");
        super.onActivityCreated(savedInstanceState);

    }

    /**
     * Set on the first visible hint that has a context. It blocks further hint-driven loads until
     * onAttach or onDestroyView clears it.
     */
    private boolean dataRequested;

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        LogUtil.debug("MaterialStickerFragment", type
                + "===>setUserVisibleHint=" + isVisibleToUser);
        if (isVisibleToUser) {
            visibleToUser = true;
        } else {
            visibleToUser = false;
        }
        // Example: a hint arrives before onCreateView. It sets dataRequested, but loadStickers
        // does nothing because viewCreated is false. onCreateView then loads, since visibleToUser
        // is already true.
        if (isVisibleToUser && !dataRequested && context != null) {
            dataRequested = true;
            if (activity == null) {
                if (getActivity() == null) {
                    return;
                }
                activity = getActivity();
            }
            loadStickers();
        }
        super.setUserVisibleHint(isVisibleToUser);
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
}
