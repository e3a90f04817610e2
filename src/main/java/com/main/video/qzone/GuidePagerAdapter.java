/*
 * Supplies one page per image id to a ViewPager, each inflated from a layout whose step image view
 * shows that id. Pages are inflated fresh in instantiateItem and removed in destroyItem, and the
 * page view itself serves as the key object, so isViewFromObject is an identity check.
 */
package com.main.video.qzone;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.videoshow.editor.videoslide.R;

public class GuidePagerAdapter extends PagerAdapter {
	private int[] imageIds;
	private LayoutInflater inflater;
	private View itemView;
	private ImageView imageView;
	Context context;
	GuidePagerAdapter(Context context, int[] imageIds) {
		this.context = context;
		this.imageIds = imageIds;
	}
	@Override
	public int getCount() {
		return imageIds.length;
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// The cast requires the layout's root to be a RelativeLayout, as destroyItem does; any
		// other root type throws ClassCastException.
		return view == (RelativeLayout)object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		// The inflater is looked up on the first call, while itemView is still null, and reused
		// afterwards.
		if(inflater == null || itemView ==null) {
			inflater = (LayoutInflater)context.getSystemService
			(Context.LAYOUT_INFLATER_SERVICE);
		}
		itemView = inflater.inflate(R.layout.qqzone_myfragment_layout, null);
		imageView = (ImageView)itemView.findViewById(R.id.step);
		imageView.setImageResource(imageIds[position]);
		((ViewPager)container).addView(itemView,0);
		return itemView;
	}
	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		((ViewPager) container).removeView((RelativeLayout) object);
	}
}
