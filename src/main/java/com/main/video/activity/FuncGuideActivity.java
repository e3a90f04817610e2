package com.main.video.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;

import com.main.video.material.FuncGuideFragment;
import com.main.video.util.DeviceUtil;
import com.videoshow.editor.videoslide.R;

/**
 * The feature guide shown on the first start: one FuncGuideFragment page per guide image; the
 * start button of the last page closes it.
 */
public class FuncGuideActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_func_guide);
		final int pageCount = FuncGuideFragment.getPageCount(DeviceUtil.getLocaleString(this));
		ViewPager viewPager = (ViewPager) findViewById(R.id.viewpager_func_guide);
		viewPager.setAdapter(new FragmentStatePagerAdapter(getSupportFragmentManager()) {
			@Override
			public Fragment getItem(int position) {
				return FuncGuideFragment.newInstance(position);
			}

			@Override
			public int getCount() {
				return pageCount;
			}
		});
	}
}
