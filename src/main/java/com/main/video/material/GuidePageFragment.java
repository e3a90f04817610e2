/*
 * One page of a text guide whose layout depends on the page index. Page 0 shows the welcome
 * layout, and page 1 shows nine feature descriptions in a list through GuideAdapter. Any later
 * page hides both layouts and clears the adapter of the generic list. newInstance stores the index
 * in the arguments, and onAttach reads it back.
 */
package com.main.video.material;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.main.video.adapter.GuideAdapter;
import com.videoshow.editor.videoslide.R;

import java.util.ArrayList;

public class GuidePageFragment extends Fragment {
	/**
	 * 当前页
	 */
	private int page;

	/**
	 * 创建实例
	 * 
	 * @param page
	 *            当前页
	 */
	public static GuidePageFragment newInstance(int page) {
		GuidePageFragment fragment = new GuidePageFragment();
		Bundle args = new Bundle();
		args.putInt("page", page);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Missing arguments mean page 0, the welcome layout.
		page = getArguments() != null ? getArguments().getInt("page") : 0;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_guide, null);
		LinearLayout welcomeLayout = (LinearLayout) v
				.findViewById(R.id.ln_guide_welcome);
		LinearLayout pageOneLayout = (LinearLayout)v.findViewById(R.id.ln_guide_page_1);
		TextView title = (TextView) v.findViewById(R.id.guide_title);
		ListView listPage1 = (ListView)v.findViewById(R.id.guide_list_page_1);
		ListView list = (ListView) v.findViewById(R.id.guide_list);
		// Every branch sets the visibility of both layouts, so a recycled layout never keeps stale
		// state.
		if (page == 0) {
			welcomeLayout.setVisibility(View.VISIBLE);
			pageOneLayout.setVisibility(View.GONE);
		} else {
			if (page == 1) {
				welcomeLayout.setVisibility(View.GONE);
				pageOneLayout.setVisibility(View.VISIBLE);
				
				// The order of these calls is the order of the rows in the list.
				ArrayList<String> msgs = new ArrayList<String>();
				msgs.add(getString(R.string.guide_theme));
				msgs.add(getString(R.string.guide_duration));
				msgs.add(getString(R.string.guide_subtitle));
				msgs.add(getString(R.string.guide_sticker));
				msgs.add(getString(R.string.guide_bgm));
				msgs.add(getString(R.string.guide_transitions));
				msgs.add(getString(R.string.guide_effects));
				msgs.add(getString(R.string.guide_dub));
				msgs.add(getString(R.string.guide_rotate));
				listPage1.setAdapter(new GuideAdapter(getActivity(), msgs));
			} else {
				welcomeLayout.setVisibility(View.GONE);
				pageOneLayout.setVisibility(View.GONE);
				// Pages after 1 leave the generic list without rows.
				list.setAdapter(null);
			}
		}

		return v;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onDetach() {
		super.onDetach();
	}
}
