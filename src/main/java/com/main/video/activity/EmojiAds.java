/*
 * Lists the locally stored materials of type 1 and opens MateAc for the one the user taps.
 * onCreate shows a progress dialog and starts loadMaterials. That method queries the database on a
 * new thread and reports to a StartConfigCallback. Both callback paths post back through
 * uiHandler, either filling the ListView adapter or showing a toast with the failure text, and
 * both close the dialog. deliver only logs the message key.
 */
package com.main.video.activity;

import android.app.ProgressDialog;
import android.content.Context;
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
import com.main.video.adapter.MaterialListAdapter;
import com.main.video.event.EventMessage;
import com.main.video.event.MessageListener;
import com.main.video.gsonentity.Material;
import com.main.video.net.StartConfigLoader;
import com.main.video.tool.LogUtil;
import com.main.video.tool.ToastHelper;
import com.videoshow.editor.videoslide.R;

import renvitor.AdConfig;

import java.util.ArrayList;
import java.util.List;

public class EmojiAds extends BaseActivity implements AdapterView.OnItemClickListener,MessageListener {
	private TextView titleView;
	private RelativeLayout backLayout;
	private Context context;
	private MaterialListAdapter adapter;
	ProgressDialog loadingDialog = null;
	private ListView listView;
	List<Material> materials = new ArrayList<Material>();
	/**
	 * Handles no messages itself; it exists so worker-thread callbacks can post their work to the
	 * main thread.
	 */
	Handler uiHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			default:
				return;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AdConfig.loadAndShowAds("on_emoji_activity", this);
		setContentView(R.layout.emoji_setting_activity);
		context = this;
		initViews();
	}

	private void initViews() {
		backLayout = (RelativeLayout) findViewById(R.id.rl_back);
		findViewById(R.id.iv_back_arrow).setVisibility(View.VISIBLE);// 显示返回箭头
		findViewById(R.id.rl_next).setVisibility(View.GONE);

		titleView = (TextView) findViewById(R.id.tv_title);
		titleView.setText(getResources().getText(R.string.material_setting_title));

		backLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		listView=(ListView) findViewById(R.id.listview_emoji);
		loadingDialog = new ProgressDialog(context);
		loadingDialog.setMessage(getResources().getString(R.string.loading));
		loadingDialog.show();
		// The callbacks are called on the loader thread, so each one posts its UI work to
		// uiHandler.
		loadMaterials(new StartConfigLoader.StartConfigCallback(){

			@Override
			public void onSuccess(final Object obj) {
				uiHandler.post(new Runnable(){
					@Override
					public void run() {
						// The dialog is dismissed only while the activity is still running and the
						// dialog is showing, to avoid touching a closing window.
						if (context != null && !isFinishing() && loadingDialog != null && loadingDialog.isShowing())  {
							loadingDialog.dismiss();
						}
						materials = (List<Material>) obj;
						adapter = new MaterialListAdapter(context, materials);
						listView.setAdapter(adapter);
						listView.setOnItemClickListener(EmojiAds.this);
					}

				});

			}

			@Override
			public void onFailed(final String reason) {
				uiHandler.post(new Runnable(){
					@Override
					public void run() {
						if (context != null && !isFinishing() && loadingDialog != null && loadingDialog.isShowing())   {
							loadingDialog.dismiss();
						}
						ToastHelper.showToast(reason, -1, 1);
					}
				});

			}});
	}

	/**
	 * A null query result is reported as failure with the text "error". An empty list counts as
	 * success and shows an empty list.
	 */
	private void loadMaterials(final StartConfigLoader.StartConfigCallback callback) {
		new Thread(new Runnable(){
			@Override
			public void run() {
				List<Material> _materials =  App.getInstance().getDatabase().materialDao.getMaterialsByType(1);
				if(_materials != null) {
					callback.onSuccess(_materials);
				} else {
					callback.onFailed("error");
				}


			}}).start();

	}


	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The adapter exists only if loading succeeded, so its cache is cleared only then.
		if (adapter != null) {
			adapter.clearCache();
		}

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		switch (parent.getId()) {
		case R.id.listview_emoji:
			// The bounds check guards against a tap reported for a position the adapter no longer
			// holds.
			if(position >= 0 && adapter.getCount() > position) {
				Material material = (Material) adapter.getItem(position);
				Intent intent = new Intent(context,MateAc.class);
				intent.putExtra("material", material);
				context.startActivity(intent);
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void deliver(EventMessage msg) {
		LogUtil.debug("EmojiAds", "handleMsg:"+msg.getKey());
	}

}
