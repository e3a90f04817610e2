/*
 * Shows a swipe-refreshable list of hot fonts fetched through AppBootstrap, but only once the view
 * exists and the page is visible. onCreateView and setUserVisibleHint both lead to loadIfVisible,
 * which calls loadFromServer when the adapter is empty. The success callback wraps each Font in a
 * Material row, may insert one ad row, and replaces the adapter contents. A broadcast receiver is
 * registered for each created view and removed in onDestroyView; it redraws the rows when a font
 * download finishes. The loading flag stops repeated visibility hints from starting more fetches.
 */
package com.main.video.material;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.google.gson.Gson;
import com.main.video.App;
import com.main.video.ads.FaceBookNativeAdForThemeList;
import com.main.video.ads.PingStartUtilAdMaterialListSolo;
import com.main.video.activity.BaseFragment;
import com.main.video.adapter.FontListAdapter;
import com.main.video.gsonentity.Material;
import com.main.video.gsonentity.MaterialResult;
import com.main.video.tool.LogUtil;
import com.main.video.tool.ToastHelper;
import com.main.video.tool.WheelProgressDialog;
import com.main.video.util.DeviceUtil;
import com.main.video.util.superlistviewandgridview.SuperListview;
import com.videoshow.editor.videoslide.R;
import com.xx.font.AppBootstrap;
import com.xx.sdk.callback.ResultCallback;
import com.xx.font.model.Font;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@SuppressLint("ValidFragment")
public class MaterialFontFragment extends BaseFragment implements
		SwipeRefreshLayout.OnRefreshListener, View.OnClickListener {

	private SuperListview listView;// 字体列表
	private RelativeLayout noDataLayout;
	private FontListAdapter adapter;

	/**
	 * Set when a visible page asks for data and cleared only in the constructor, onAttach and
	 * onDestroyView; success and failure leave it set, so setUserVisibleHint starts at most one
	 * load per view.
	 */
	private boolean loading;
	/**
	 * Rebuilt on each successful fetch: one Material per Font, plus at most one ad row.
	 */
	protected ArrayList<Material> materials;

	private int startIndex = 0;

	private Button reloadButton;// 重新加载按钮

	private Context context;
	private Activity activity;
	public Handler handler;

	private boolean pushOpen;
	private int type = 0;
	private WheelProgressDialog loadingDialog;

	/**
	 * loadIfVisible acts only when viewCreated and visibleToUser are both true. The first is set
	 * at the end of onCreateView and the second by setUserVisibleHint, so either may come first.
	 */
	private boolean viewCreated = false;
	private boolean visibleToUser = false;
	private BroadcastReceiver receiver;
	/**
	 * A download-complete broadcast must carry this action for FontDownloadReceiver to redraw the
	 * list.
	 */
	private static final String FONT_DOWNLOAD_SUCCESS_ACTION = "android.intent.action.FONT_DOWNLOAD_SUCCESS_ACTION";

	public MaterialFontFragment() {

	}

	/**
	 * The context must be an Activity, or the cast throws ClassCastException. pushOpen must not be
	 * null, because it is unboxed into a boolean field.
	 */
	@SuppressLint("ValidFragment")
	public MaterialFontFragment(Context context, int type, Boolean pushOpen) {
		LogUtil.debug("MaterialFontFragment", type + "===>" + "initFragment");
		this.context = context;

		this.activity = (Activity) context;
		loading = false;
		this.type = type;
		this.pushOpen = pushOpen;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_material_font,
				container, false);

		// context is still null when the fragment was built with the no-argument constructor. It
		// falls back to the host activity, then the application context, so the network checks and
		// the dialog below have a context.
		if (context == null) {
			context = getActivity();
		}
		if (context == null) {
			context = App.getAppContext();
		}

		initViews(inflater, view);

		// The dialog is created before viewCreated is set, because the loadIfVisible call just
		// after it may show the dialog.
		loadingDialog = WheelProgressDialog.createProgressDialog(context);
		loadingDialog.setCancelable(true);
		loadingDialog.setCanceledOnTouchOutside(false);
		viewCreated = true;
		loadIfVisible();
		return view;
	}

	private void loadIfVisible() {
		if (viewCreated && visibleToUser) {
			if (DeviceUtil.isNetworkAvailable(context)) {
				noDataLayout.setVisibility(View.GONE);
				// Only an empty adapter triggers a fetch, so returning to a tab that already shows
				// fonts keeps its rows without a new request.
				boolean hasData = (adapter != null) && (adapter.getCount() > 0);
				if (!hasData) {
					startIndex = 0;
					loadingDialog.show();

					pageNumber = 1;
					currentPosition = 0;
					loading = true;
					loadFromServer(0);
				}
			} else {
				// Offline with rows already shown keeps them; the no-data placeholder appears only
				// for an empty list.
				if (adapter == null || adapter.getCount() == 0) {
					noDataLayout.setVisibility(View.VISIBLE);
				}
			}
		}
	}

	@Override
	public void onAttach(Activity activity) {
		loading = false;

		// context takes the activity held before this attach, and only then is activity replaced
		// with the attaching one. After the no-argument constructor that earlier value is null,
		// and onCreateView fills context in.
		context = this.activity;
		this.activity = activity;

		// new Handler() binds to the looper of the calling thread, which for lifecycle callbacks
		// is the main thread.
		handler = new Handler();
		super.onAttach(activity);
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

	private void initViews(final LayoutInflater inflater, View view) {
		listView = (SuperListview) view.findViewById(R.id.list_material);

		listView.setRefreshListener(this);
		listView.setRefreshingColor(getResources().getColor(R.color.orange),
				getResources().getColor(R.color.blue), getResources()
						.getColor(R.color.green), getResources().getColor(
						R.color.red));

		noDataLayout = (RelativeLayout) view
				.findViewById(R.id.rl_nodata_material);

		reloadButton = (Button) view.findViewById(R.id.btn_reload_material_list);

		adapter = new FontListAdapter(getActivity());

		// Registered on the host activity each time a view is created. onDestroyView unregisters
		// this same instance, so the two calls must stay paired.
		receiver = new FontDownloadReceiver();
		getActivity().registerReceiver(receiver,
				new IntentFilter(FONT_DOWNLOAD_SUCCESS_ACTION));

		listView.setAdapter(adapter);
		LinearLayout view_footer = (LinearLayout) inflater.inflate(
				R.layout.layout_fontlist_foot_view, null);
		listView.getList().addFooterView(view_footer);
		reloadButton.setOnClickListener(this);

		// Stays hidden until onSuccess makes it visible, so before the first fetch only the
		// no-data layout or the dialog can show.
		listView.setVisibility(View.GONE);

	}
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
        // Clearing loading lets the next visibility hint start a fresh load for the next created
        // view.
        loading = false;
		getActivity().unregisterReceiver(receiver);
	}
	
	@Override
	public void onStart() {
		// Redraws the rows before the fragment becomes visible, so download state that changed
		// while it was stopped is shown.
		if(adapter!=null){
			adapter.notifyDataSetChanged();
		}
		super.onStart();
	}

	/**
	 * Redraws the existing rows when a font download finishes; nothing is fetched.
	 */
	class FontDownloadReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
				adapter.notifyDataSetChanged();
		}
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		if (isVisibleToUser) {
			visibleToUser = true;
		} else {
			visibleToUser = false;
		}
		// Example: a hint arrives before onCreateView. loading becomes true, but loadIfVisible
		// returns because viewCreated is false. onCreateView later calls loadIfVisible with
		// visibleToUser already true, and that starts the fetch.
		if (isVisibleToUser && !loading && context != null) {
			loading = true;
			if (activity == null) {
				if (getActivity() == null) {
					return;
				}
				activity = getActivity();
			}
			loadIfVisible();
		}
		super.setUserVisibleHint(isVisibleToUser);
	}

	/**
	 * Paging counters; they are reset to first-page values before every fresh load.
	 */
	private int currentPosition;
	private int pageNumber = 1;
	private int pageSize = 50;

	/**
	 * Offline, it shows the no-data layout only for an empty list and returns. Otherwise it
	 * requests hot fonts for a supported country, and every outcome dismisses the dialog only
	 * while it is showing and its activity is alive.
	 */
	private void loadFromServer(int loadmode) {
		if (!DeviceUtil.isNetworkAvailable(context)) {
			if (adapter == null || adapter.getCount() == 0) {
				noDataLayout.setVisibility(View.VISIBLE);
			}
			return;
		}
		try {
			ArrayList<String> countrys = new ArrayList<String>();
			// The device code, lowercased and trimmed, must match one of these eight codes, or
			// "us" is sent instead. A match sends the code exactly as DeviceUtil returned it: "DE"
			// stays "DE", while "br" becomes "us".
			List<String> countryList = Arrays.asList("cn", "us", "jp", "kr",
					"pt", "de", "fr", "es");
			String country = DeviceUtil.getCountry();
			if (!countryList.contains(country.toLowerCase().trim())) {
				country = "us";
			}
			AppBootstrap.getInstance().getHotFontList(new ResultCallback() {
				@Override
				public void onSuccess(Object object) {

					// The dialog is dismissed only while it is showing and its activity is neither
					// finishing nor destroyed, so a window whose activity is gone is not touched.
					if (loadingDialog != null && loadingDialog.isShowing()
							&& (activity != null) && !activity.isFinishing()) {
						if (!App.isActivityDestroyed(activity)) {
							loadingDialog.dismiss();
						}
					}
					noDataLayout.setVisibility(View.GONE);
					listView.setVisibility(View.VISIBLE);
					// The callback delivers the fonts as a plain Object; this unchecked cast
					// expects a List of Font.
					List<Font> fonts = (List<Font>) object;
					LogUtil.debug("MaterialFontFragment", "getHotFontListFromServer success"
							+ fonts.size());
					materials = new ArrayList<Material>();
					for (int i = 0; i < fonts.size(); i++) {
						Material material = new Material();
						material.setFont((Font)fonts.get(i));
						material.setAdType(0);
						materials.add(material);
					}

					// At most one ad is inserted, taken from FaceBookNativeAdForThemeList first
					// and PingStartUtilAdMaterialListSolo otherwise, and never at index 0. With
					// three or fewer rows it goes at 1..size, where size itself appends; 2 rows
					// give position 1 or 2. With four or more rows it goes at 1..4.
					if (FaceBookNativeAdForThemeList.getInstace().material != null
							&& FaceBookNativeAdForThemeList.getInstace().getNextNativeAd() != null) {
						int nextInt = (int) (3 * Math.random() + 1);
						if (materials.size() >= 1) {
							int randomPos = 0;
							if (materials.size() <= 3) {
								// Example: with 3 fonts and Math.random() at 0.9, (int)(0.9*3) is
								// 2 and randomPos is 3, which equals the size, so add appends.
								// With 10 fonts and 0.99 in the other branch, (int)3.96 is 3,
								// which gives position 4.
								nextInt = (int) (Math.random() * materials
										.size());
								randomPos = nextInt + 1;
							} else {
								nextInt = (int) (4 * Math.random());
								randomPos = nextInt + 1;
							}
							materials
									.add(randomPos,
											FaceBookNativeAdForThemeList
													.getInstace().material);
						}
					} else if (PingStartUtilAdMaterialListSolo.getInstace()
							.getNextNativeAd() != null) {
						int nextInt = (int) (3 * Math.random() + 1);
						if (materials.size() >= 1) {
							int randomPos = 0;
							if (materials.size() <= 3) {
								nextInt = (int) (Math.random() * materials
										.size());
								randomPos = nextInt + 1;
							} else {
								nextInt = (int) (4 * Math.random());
								randomPos = nextInt + 1;
							}
							materials.add(randomPos,
									PingStartUtilAdMaterialListSolo
											.getInstace().material);
						}
					}

					// Clearing before adding makes each success replace the list rather than
					// extend it, so refresh and reload do not duplicate rows.
					adapter.clearMaterials();
					adapter.addMaterials(materials);
					adapter.notifyDataSetChanged();

					return;
				}

				@Override
				public void onFailure(String s) {
					LogUtil.error("MaterialFontFragment", s);
					if (loadingDialog != null && loadingDialog.isShowing()
							&& (activity != null) && !activity.isFinishing()) {
						if (!App.isActivityDestroyed(activity)) {
							loadingDialog.dismiss();
						}
					}

					// A failed fetch keeps the rows already shown; only an empty list gets the
					// no-data layout.
					if (adapter == null || adapter.getCount() == 0) {
						noDataLayout.setVisibility(View.VISIBLE);
					}
					ToastHelper.showToast(R.string.network_bad, -1, 0);
					return;
				}
			}, country);
		} catch (Exception exception) {
			// An exception raised while building or issuing the request, such as toLowerCase on a
			// null country code, gets the same handling as onFailure.
			exception.printStackTrace();
			if (loadingDialog != null && loadingDialog.isShowing()
					&& (activity != null) && !activity.isFinishing()) {
				if (!App.isActivityDestroyed(activity)) {
					loadingDialog.dismiss();
				}
			}
			if (adapter == null || adapter.getCount() == 0) {
				noDataLayout.setVisibility(View.VISIBLE);
			}
			ToastHelper.showToast(R.string.network_bad, -1, 0);
		}
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		// Reload starts a first-page fetch with the dialog shown. noDataLayout stays visible until
		// onSuccess hides it.
		case R.id.btn_reload_material_list:
			if (DeviceUtil.isNetworkAvailable(context)) {
				loadingDialog.show();

				pageNumber = 1;
				startIndex = 0;
				currentPosition = 0;
				loadFromServer(0);
			} else {
				ToastHelper.showToast(R.string.network_bad, -1, 0);
			}
			break;
		default:
			break;
		}

	}

	/**
	 * Read by messageHandler: case 2 shows the no-data layout only when this value is null or
	 * empty and the adapter is also empty.
	 */
	private String resultJson;

	/**
	 * Code 10 handles a successful response whose JSON sits in resultJson; any other code except 2
	 * is ignored.
	 */
	private Handler messageHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 2: // 网络请求失败。
				if (loadingDialog != null && loadingDialog.isShowing()
						&& (activity != null) && !activity.isFinishing()) {
					if (!App.isActivityDestroyed(activity)) {
						loadingDialog.dismiss();
					}
				}
				if ((resultJson == null || resultJson.equals(""))
						&& (adapter == null || adapter.getCount() == 0)) {
					noDataLayout.setVisibility(View.VISIBLE);
				}
				ToastHelper.showToast(R.string.network_bad, -1, 0);
				break;
			case 10:

				if (loadingDialog != null && loadingDialog.isShowing()
						&& (activity != null) && !activity.isFinishing()) {
					if (!App.isActivityDestroyed(activity)) {
						loadingDialog.dismiss();
					}
				}
				noDataLayout.setVisibility(View.GONE);
				// Parses resultJson with Gson into MaterialResult, then resets pageNumber to 1 and
				// hides the load-more progress without touching the adapter rows.
				Gson gson = new Gson();
				MaterialResult materialResult = gson.fromJson(resultJson,
						MaterialResult.class);
				materialResult.getResource_url();

				pageNumber = 1;
				listView.hideMoreProgress();

				return;
			}
		}
	};

	@Override
	public void onRefresh() {
		// Unlike reload, pull-to-refresh shows no loading dialog and keeps the current rows until
		// the new list arrives.
		if (DeviceUtil.isNetworkAvailable(context)) {
				pageNumber = 1;
				startIndex = 0;
				currentPosition = 0;
				loadFromServer(0);
		} else {
			ToastHelper.showToast(R.string.network_bad, -1, 0);
		}
	}
}
