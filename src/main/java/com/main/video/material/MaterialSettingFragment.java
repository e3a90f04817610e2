/*
 * Lists the audio materials of type 4 already stored in the app database. The first time the page
 * becomes visible with a context set, setUserVisibleHint calls loadMaterials, which reads the
 * database on a new thread and reports through a StartConfigCallback. Each callback posts its work
 * to handler, so the adapter and dialog are touched on the handler's thread. loaded prevents
 * repeated reads and is reset when the view is destroyed or the fragment is re-attached.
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
import com.main.video.adapter.EmojiSettingAdapter;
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

@SuppressLint("ValidFragment")
public class MaterialSettingFragment extends Fragment implements AdapterView.OnItemClickListener,MessageListener{
	private Context context;
	private Activity activity;
	private int type;
	/**
	 * Set when a database read starts; onAttach and onDestroyView clear it so a new view reads
	 * again.
	 */
	private boolean loaded;
	
	private ListView listView;
	private EmojiSettingAdapter adapter;
	private WheelProgressDialog loadingDialog = null;
	/**
	 * Starts empty so the adapter has a list before the first load; a successful load replaces it.
	 */
	List<Material> materials = new ArrayList<Material>();
	
	
    /**
     * Handles no message codes and is used only through post, which runs the callbacks on the
     * thread that created the fragment.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            default:
                return;
            }
        }
    };

	public MaterialSettingFragment() {
		
	}
	
	/**
	 * type is also stored in the arguments so a fragment re-created through the no-argument
	 * constructor can read it in onCreateView.
	 */
	public MaterialSettingFragment(Context context, int type) {
        LogUtil.info("MaterialAudioSettingFragment", type + "===>initFragment");
		this.context = context;
        this.activity = (Activity)context;
        this.type = type;
		Bundle data = new Bundle();
		data.putInt("type", this.type);
		setArguments(data);
	}
	
	@Override
	public void onAttach(Activity activity) {
        // Both context and activity are taken from the attaching activity, and loaded is cleared
        // so the next visibility reads the database again.
        LogUtil.info("MaterialAudioSettingFragment", type + "===>onAttach");
		this.activity = activity;
		context = this.activity;
        loaded = false;
		super.onAttach(activity);
	}
	
	
	@Override
    public void onDestroy() {
        super.onDestroy();
        LogUtil.info("MaterialAudioSettingFragment", type+"===>onDestroy");
    }
	
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        LogUtil.info("MaterialAudioSettingFragment", type+"===>onDestroyView");
        loaded = false;
    }
    
    @Override
    public void onDetach() {
        super.onDetach();
        LogUtil.info("MaterialAudioSettingFragment", type+"===>onDetach");
    }
	
	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LogUtil.info("MaterialAudioSettingFragment", type+"===>onCreateView");
        // Falls back to the host activity, then the application object, when no context was set by
        // the constructor or onAttach.
        if (context == null) {
            context = getActivity();
        }
        if (context == null) {
            context = App.getInstance();
        }
        type = getArguments().getInt("type");
		View view = inflater.inflate(R.layout.fragment_material_setting, container, false);
        initViews(view);
		return view;
	}
	
	
	public void initViews(View view){
		listView=(ListView) view.findViewById(R.id.listview_material_setting);
		adapter=new EmojiSettingAdapter(context, materials);
		listView.setAdapter(adapter);
		loadingDialog=WheelProgressDialog.createProgressDialog(context);
		loadingDialog.setCancelable(true);
		loadingDialog.setCanceledOnTouchOutside(false);
	}
	
	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
	}
	
	@Override
    public void onActivityCreated(Bundle savedInstanceState) {
        LogUtil.info("MaterialAudioSettingFragment", type+"===>onActivityCreated");
        super.onActivityCreated(savedInstanceState);
    }
	
	@Override
    public void setUserVisibleHint(boolean isFragmentVisible_) {
        LogUtil.info("MaterialAudioSettingFragment", type+"===>setUserVisibleHint="+isFragmentVisible_);
        // Requires a context; without one, loaded stays false and a later visibility change tries
        // again.
        if (isFragmentVisible_ && !loaded && context != null) {
            loaded = true;
            if (activity == null) {
                if (getActivity() == null) {
                    return;
                } else{
                    activity = getActivity();
                }
            }
            loadMaterials(new StartConfigLoader.StartConfigCallback() {
                @Override
                public void onSuccess(final Object object) {
                    // Callbacks arrive on the loader thread, so the dialog and adapter work is
                    // posted to handler.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (context != null && !((Activity) context).isFinishing()) {
                                if (loadingDialog != null && loadingDialog.isShowing()) {
                                    loadingDialog.dismiss();
                                }
                            }
                            // The callback object is cast to a list of materials, and it is given
                            // to the adapter only when both are non-null.
                            materials = (List<Material>) object;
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
                            if (context != null && !((Activity) context).isFinishing()) {
                                if (loadingDialog != null && loadingDialog.isShowing()) {
                                    loadingDialog.dismiss();
                                }
                            }
                            // Shows the failure text as given; loadMaterials passes "error".
                            ToastHelper.showToast(msg, -1, 1);
                        }
                    });
                }
            });
        }
        super.setUserVisibleHint(isFragmentVisible_);
    }

    /**
     * Only a null result from getMaterialsByType(4) counts as failure; an empty list still goes to
     * onSuccess.
     */
    private void loadMaterials(final StartConfigLoader.StartConfigCallback callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // 从本地读取已下载的音频素材(类型4)
                List<Material> list = App.getInstance().getDatabase().materialDao.getMaterialsByType(4);
                if (list != null) {
                    callback.onSuccess(list);
                }
                else {
                    callback.onFailed("error");
                }
            }
        }).start();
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
		LogUtil.info("MaterialAudioSettingFragment", "MaterialAudioSettingFragment" + type + "===>onActivityResult: requestCode:" + requestCode
		      + "  resultCode:" + resultCode);
	}

	@Override
	public void deliver(EventMessage eventMessage) {
	}

}
