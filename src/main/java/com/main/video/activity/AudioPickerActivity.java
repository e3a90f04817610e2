/*
 * Lets the user pick an audio material and hands its file path back to the activity that started
 * it. On every resume, loadMaterials reads the materials of type 4 from the local database on a
 * new thread. Its callback posts the result through handler back to the main thread, which refills
 * the list adapter or shows a toast on failure. A tap on an item's add control, or a path returned
 * by the material category screen that the "more" view opens, ends the activity with result code 1
 * and the path under "extra_data". Playback started by the adapter is stopped in onPause.
 */
package com.main.video.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.main.video.App;
import com.main.video.adapter.MaterialAudioAdapter2;
import com.main.video.gsonentity.Material;
import com.main.video.net.StartConfigLoader;
import com.main.video.tool.ToastHelper;
import com.main.video.tool.WheelProgressDialog;
import com.videoshow.editor.videoslide.R;

import java.util.ArrayList;
import java.util.List;

public class AudioPickerActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener, MaterialAudioAdapter2.OnAddClickListener {

    private RelativeLayout backLayout;
    private TextView titleView;
    private ListView audioListView;
    private MaterialAudioAdapter2 adapter;
    private View moreView;

    private Activity hostActivity;

    private List<Material> materials = new ArrayList<>();

    private WheelProgressDialog loadingDialog = null;

    /**
     * Its handleMessage ignores every message; the handler is used only through post, so loader
     * callbacks run on the thread that built the activity.
     */
    Handler handler = new Handler() {
        public void handleMessage(Message message) {
            switch (message.what) {
                default:
                    return;
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.hostActivity = this;


        setContentView(R.layout.activity_audio_picker);

        // Cancel is the default result, so leaving by the back row or the back key reports
        // RESULT_CANCELED; only returnResult replaces it.
        setResult(Activity.RESULT_CANCELED);

        initViews();
    }

    private void initViews() {

        backLayout = (RelativeLayout) findViewById(R.id.rl_back);
        backLayout.setOnClickListener(this);
        findViewById(R.id.iv_back_arrow).setVisibility(View.VISIBLE);
        titleView = (TextView) findViewById(R.id.tv_title);
        moreView = findViewById(R.id.ln_picker_more);
        moreView.setOnClickListener(this);

        audioListView = (ListView) findViewById(R.id.audio_picker_listview);
        audioListView.setOnItemClickListener(this);

        adapter = new MaterialAudioAdapter2(this, null);
        adapter.setOnAddClickListener(this);
        audioListView.setAdapter(adapter);

        loadingDialog = WheelProgressDialog.createProgressDialog(hostActivity);
        // Back can dismiss the dialog, but a touch outside it cannot.
        loadingDialog.setCancelable(true);
        loadingDialog.setCanceledOnTouchOutside(false);
    }

    @Override
    protected void onResume() {
        super.onResume();
        loadMaterials(new StartConfigLoader.StartConfigCallback() {
            @Override
            public void onSuccess(final Object obj) {

                handler.post(new Runnable() {
                    @Override
                    public void run() {

                        // The dialog is dismissed only while the activity is not finishing, but
                        // the list below is still updated either way.
                        if (hostActivity != null && !hostActivity.isFinishing()) {
                            if (loadingDialog!=null && loadingDialog.isShowing()) {
                                loadingDialog.dismiss();
                            }
                        }

                        // The cast holds because loadMaterials passes the List returned by
                        // getMaterialsByType.
                        materials = (List<Material>) obj;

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

                        if (hostActivity != null && !hostActivity.isFinishing()) {
                            if (loadingDialog!=null && loadingDialog.isShowing()) {
                                loadingDialog.dismiss();
                            }
                        }

                        ToastHelper.showToast(msg, -1, 1);
                    }
                });
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();

        if (adapter!=null) {
            adapter.stopCurrentPlayback();
        }
    }


    /**
     * The query runs off the main thread, and both callbacks are invoked on that worker thread, so
     * a caller must post to the UI itself, as onResume does. A null list becomes
     * onFailed("error"), whose text is shown as the toast. An empty list still counts as success.
     */
    private void loadMaterials(final StartConfigLoader.StartConfigCallback callback) {
        // Load local data from database
        new Thread(new Runnable() {
            @Override
            public void run() {
                List<Material> tmpMaterials = App.getInstance().getDatabase().materialDao.getMaterialsByType(4);
                if (tmpMaterials != null) {
                    // Get materials from database, then display them.
                    callback.onSuccess(tmpMaterials);
                }else{
                    callback.onFailed("error");
                }
            }
        }).start();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

    }

    @Override
    public void onAddClick(MaterialAudioAdapter2 adapter, Material material) {
        // The picked material's audio path becomes the activity result.
        returnResult(material.getAudioPath());
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {

            case R.id.rl_back:

                this.finish();
                break;

            case R.id.ln_picker_more:

                Bundle bundle = new Bundle();
                bundle.putInt("categoryIndex", 3);
                bundle.putString("categoryTitle", getString(R.string.material_category_audio));
                bundle.putInt("category_type", 1);
                // Request code 0; onActivityResult ignores the request code and looks only at the
                // result code.
                ActivityLauncher.startMaterialCategoryForResult(this, bundle, 0);
                break;

        }
    }

    private void returnResult(String path) {
        Intent result = new Intent();
        result.putExtra("extra_data", path);
        // Result code 1 is used instead of RESULT_OK (-1), so callers must test for 1.
        setResult(1, result);
        finish();
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Code 1 is the same code returnResult sets, so a path picked on the category screen is
        // passed straight through and this screen closes too. For that code, data is assumed to be
        // non-null.
        switch (resultCode) {

            case 1:

                String path = data.getStringExtra("extra_data");
                returnResult(path);
                break;
        }
    }


}
