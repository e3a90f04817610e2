/*
 * Supplies a fixed number of guide pages to a ViewPager, one GuidePageFragment per index. The page
 * count is set in the constructor and never changes. The destroy and instantiate overrides only
 * delegate to the superclass.
 */
package com.main.video.adapter;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.view.ViewGroup;

import com.main.video.material.GuidePageFragment;

public class FragmentTabAdapter extends FragmentStatePagerAdapter {
	private Context context;
	int pageCount;

	public FragmentTabAdapter(Context context, FragmentManager fm, int pageCount) {
		super(fm);
		this.context = context;
		this.pageCount = pageCount;
	}

	@Override
	public Fragment getItem(int index) {

		// Creates a fresh fragment for each call. The state pager adapter calls this only for
		// pages it has not kept or restored.
		return GuidePageFragment.newInstance(index);
	}

	@Override
	public int getCount() {
		return pageCount;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		super.destroyItem(container, position, object);
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		return super.instantiateItem(container, position);
	}
}
