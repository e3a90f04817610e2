/*
 * Shows an app wall in a fragment and loads its ad only after two events, creation of the view and
 * a report that the page is visible. onCreateView and setUserVisibleHint each call loadAppWall, so
 * whichever event comes last starts the load. The loaded flag stops a second load while the view
 * lives, and onDestroyView clears it so a recreated view loads again.
 */
package com.main.video.material;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.main.video.App;
import com.main.video.activity.BaseFragment;
import com.main.video.adsglispawall.AppwallView;
import com.main.video.tool.LogUtil;
import com.videoshow.editor.videoslide.R;

public class AppWallFragment extends BaseFragment {
	private View rootView;
	private Context context;
    private AppwallView appwallView;
	public Handler handler;
	/**
	 * Set once loadAd has been called for the current view; reset in onAttach and onDestroyView.
	 */
	private boolean loaded = false;
	private boolean viewCreated = false;
	private boolean visibleToUser = false;
	@Override
	public void onAttach(Activity activity) {
		this.context = activity;
		handler = new Handler();
		loaded = false;
		super.onAttach(activity);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.fragment_home_glispa_appwall, container, false);
        initAppWall(inflater, rootView);
		viewCreated = true;
		loadAppWall();
		return rootView;
	}

	// Loads the app wall only once the view exists and the page is visible.
	private void loadAppWall() {
		// Either caller may run first, so both flags are checked here.
		if(viewCreated && visibleToUser == true) {
			loaded = true;
            appwallView.loadAd("YOUR_GLISPA_APPWALL_ID");
		}
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Clearing both flags makes the next onCreateView load the wall again.
		loaded = false;
		viewCreated = false;
	}

	private void initAppWall(LayoutInflater inflater,View view) {
        appwallView = (AppwallView)view.findViewById(R.id.gNativeAppWallView_fragment_hoe_appwall);
        // The header is turned off before any load happens.
        appwallView.setParam("showHeader", "0");
	}



	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		LogUtil.debug("AppWallFragment", "===>setUserVisibleHint=" + isVisibleToUser);
		if(isVisibleToUser) {
			if(!App.localeName.equals("zh-CN")) {
				com.umeng.a.c.a(getActivity(), "INTO_APPWALL_SUGGESTIONPAGE");
			}
			visibleToUser = true;
		} else {
			visibleToUser = false;
		}
		// Skips the load when it has already happened, or before onAttach has set context.
		if(isVisibleToUser && !loaded && context != null) {
			if(context == null) {
				if(getActivity() != null) {
					context = getActivity();
				} else {
					return;
				}
			}
			loadAppWall();
		}
		super.setUserVisibleHint(isVisibleToUser);
	}

}
