/*
 * Listens to a guide pager. On each selection it passes "GUIDE_PAGE_" plus the 1-based page number
 * to c.a with the stored context, then moves the indicator, so page 0 sends "GUIDE_PAGE_1"; the
 * scroll callbacks do nothing.
 */
package com.main.video.indicator;

import android.content.Context;
import android.support.v4.view.ViewPager;

import com.main.video.view.CustomIndicator;
import com.umeng.a.c;

public class GuidePageListener implements ViewPager.OnPageChangeListener{
	private Context context;
	private CustomIndicator indicator;
	public GuidePageListener(Context context, CustomIndicator indicator) {
		this.context = context;
		this.indicator = indicator;
	}
	@Override
	public void onPageScrollStateChanged(int state) {
		
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		
	}

	@Override
	public void onPageSelected(int position) {
		c.a(context, "GUIDE_PAGE_"+(position+1));
		indicator.setCurrentPosition(position);
	}

}
