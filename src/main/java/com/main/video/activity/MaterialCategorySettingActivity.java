/*
 * Shows the settings page for one material category in a pager that cannot be swiped, picked by
 * the categoryIndex that MaterialCategoryActivity sends from its next button. It reuses the
 * category screen's layout but wires only the back button and sets a fixed title. The adapter maps
 * each index to one of five settings fragments, so page n here belongs to page n of the category
 * screen.
 */
package com.main.video.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.main.video.material.MaterialSettingFragment;
import com.main.video.material.MaterialStickerFragment;
import com.main.video.material.MaterialMusicFragment2;
import com.main.video.material.MaterialStickerFragment3;
import com.main.video.material.MaterialStickerFragment4;
import com.main.video.tool.MyViewPager;
import com.videoshow.editor.videoslide.R;

public class MaterialCategorySettingActivity extends BaseActivity implements View.OnClickListener {
	private RelativeLayout backLayout;
	private TextView titleView;

	private MyViewPager viewPager;
	private int categoryIndex;
	/**
	 * Must match the five cases in getItem, or the pager will ask for positions that return null.
	 */
	private int pageCount = 5;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_material_list);
		initViews();
	}

	private void initViews() {
		backLayout = (RelativeLayout) findViewById(R.id.rl_back);
		backLayout.setOnClickListener(this);

		findViewById(R.id.iv_back_arrow).setVisibility(View.VISIBLE);

		titleView = (TextView) findViewById(R.id.tv_title);

		// Extras are required, since bundle is used without a null check; a missing index defaults
		// to page 0.
		Bundle bundle = getIntent().getExtras();
		categoryIndex = bundle.getInt("categoryIndex", 0);

		// The title is the same settings string whatever the category index is.
		titleView.setText(getString(R.string.setting));

		viewPager = (MyViewPager) findViewById(R.id.viewpager);
		SettingPagerAdapter pagerAdapter = new SettingPagerAdapter(this.getSupportFragmentManager());
		viewPager.setAdapter(pagerAdapter);
		// Swiping is off, so only the page at categoryIndex is shown.
		viewPager.setCanScroll(false);
		viewPager.setCurrentItem(categoryIndex);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rl_back:
			// Finishes without setting a result, so the category screen gets nothing back from
			// here.
			finish();
			break;
		default:
			break;
		}
	}

	class SettingPagerAdapter extends FragmentPagerAdapter {
		public SettingPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			// Any position outside 0 to 4 returns null.
			Fragment fragment = null;
			switch (position) {
			case 0:
				fragment = new MaterialStickerFragment4(MaterialCategorySettingActivity.this, 1);
				break;
			case 1:
				fragment = new MaterialMusicFragment2(MaterialCategorySettingActivity.this, 0);
				break;
			case 2:
				fragment = new MaterialStickerFragment3(MaterialCategorySettingActivity.this, 0);
				break;
			case 3:
				fragment = new MaterialSettingFragment(MaterialCategorySettingActivity.this, 0);
				break;
			case 4:
				fragment = new MaterialStickerFragment(MaterialCategorySettingActivity.this, 1);
				break;
			default:
				break;
			}
			return fragment;
		}

		@Override
		public int getCount() {
			return pageCount;
		}

		@Override
		public int getItemPosition(Object object) {
			return super.getItemPosition(object);
		}
	}

}
