/*
 * Sets up a five-page image guide. initView finds the indicator row, pager and close button in the
 * given root view, wires the close button to the supplied listener and installs the pager adapter.
 * A page-change listener records the selected page and redraws the indicator dots, one per image,
 * with the current one highlighted. initView must run before any redraw, since refreshIndicators
 * writes into the indicator row that initView looks up.
 */
package com.main.video.qzone;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.videoshow.editor.videoslide.R;

public class GuideController {
	private Context context;
	private View.OnClickListener clickListener;
	private int[] imageIds = new int[]{R.drawable.qqzone_share_1, R.drawable.qqzone_share_2, R.drawable.qqzone_share_3
			, R.drawable.qqzone_share_4, R.drawable.qqzone_share_5};
	private int[] indicatorIds = new int[]{R.drawable.func_guide_indictor_normal, R.drawable.func_guide_indictor_select};
	private LinearLayout indicatorView;
	private int currentPosition;
	
	public GuideController(Context context, View.OnClickListener clickListener) {
		this.context = context;
		this.clickListener = clickListener;
	}

	public void initView(View rootView) {
		indicatorView = (LinearLayout) rootView.findViewById(R.id.IndicatorView);
		ViewPager viewPager = (ViewPager) rootView.findViewById(R.id.viewpager);
		View closedView = rootView.findViewById(R.id.CloseTutorial);
		closedView.setOnClickListener(clickListener);
		// Draws the initial dots with page 0 selected before the adapter is attached.
		refreshIndicators();
		viewPager.setAdapter(new GuidePagerAdapter(context, imageIds));
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener(){

			@Override
			public void onPageSelected(int position) {
				currentPosition = position;
				refreshIndicators();
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}
			
		});
	
	}
	
	private void refreshIndicators() {
		if(imageIds == null || imageIds.length == 0) {
			return;
		}
		
		// Every dot is removed and rebuilt on each selection rather than toggled, so the row holds
		// one dot per image.
		indicatorView.removeAllViews();
		
		LinearLayout.LayoutParams indicatorPams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        // One LayoutParams object is shared by every dot, giving each a 30px right margin.
        indicatorPams.setMargins(0, 0, 30, 0);
        for (int i = 0; i < imageIds.length; i++) {
        	ImageView img = new ImageView(context);
        	// The modulo keeps the highlight in range; with five images, page 2 lights the third
        	// dot.
        	if (i == currentPosition % imageIds.length) {
        		img.setImageResource(indicatorIds[1]);
            } else {
            	img.setImageResource(indicatorIds[0]);
    	    }
        	img.setLayoutParams(indicatorPams);
            indicatorView.addView(img);
        }
	}
}
