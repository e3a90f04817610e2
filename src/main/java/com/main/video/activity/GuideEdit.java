package com.main.video.activity;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.main.video.adapter.FragmentTabAdapter;
import com.videoshow.editor.videoslide.R;

/**
 * The editing guide opened from the settings: the welcome page and the list of editing features
 * (GuidePageFragment pages 0 and 1).
 */
public class GuideEdit extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_guide_edit);
		ViewPager viewPager = (ViewPager) findViewById(R.id.viewpager_guide_edit);
		viewPager.setAdapter(new FragmentTabAdapter(this, getSupportFragmentManager(), 2));
		findViewById(R.id.rl_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
