/*
 * Shows a list of advertised apps, each cell holding the app's name and an icon loaded through the
 * App image loader with one shared set of display options. setList3 appends incoming entries and
 * never clears the list, so data builds up across calls. Each cell is sized to a quarter of the
 * screen width less 20dp, and 140dp tall. Entries from the PINGSTART channel also get their click
 * handling set up through PingStartUtilAdBannerSolo.
 */
package com.main.video.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.main.video.App;
import com.main.video.ads.PingStartUtilAdBannerSolo;
import com.main.video.bean.AdAppInfo;
import com.main.video.tool.DensityUtil2;
import com.main.video.tool.LogUtil;
import com.videoshow.editor.videoslide.R;

import java.util.ArrayList;
import java.util.List;

public class HlAdAdapter extends BaseAdapter {

	/**
	 * Starts empty in the constructor and only grows through setList3.
	 */
	private List<AdAppInfo> items;
	private final Context context;
	private DisplayImageOptions displayOptions;

	public HlAdAdapter(Context context) {
		super();
		this.context = context;
		this.items = new ArrayList<AdAppInfo>();
		// One drawable covers loading, empty URI and failure. Resetting before loading keeps a
		// recycled cell from showing its old icon. RGB_565 uses two bytes per pixel instead of
		// four, and icons are cached both in memory and on disk.
		displayOptions = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.photo)
				.showImageForEmptyUri(R.drawable.photo)
				.showImageOnFail(R.drawable.photo)
				.resetViewBeforeLoading(true).imageScaleType(ImageScaleType.EXACTLY)
				.bitmapConfig(Bitmap.Config.RGB_565).cacheOnDisk(true)
				.cacheInMemory(true).build();
	}

	
	public void setList3(List<AdAppInfo> list,boolean isRefresh) {
		// Null or empty input changes nothing and triggers no redraw.
		if (list != null && list.size() > 0) {
			this.items.addAll(list);
			LogUtil.debug("HLAdAdapter", "setList() adAppInfoList.size()" + items.size());
			// With isRefresh false the items are added silently, and the caller must call
			// notifyDataSetChanged later.
			if(isRefresh){
				this.notifyDataSetChanged();
			}
		}
	}

	/**
	 * @see android.widget.ListAdapter#getCount()
	 */
	@Override
	public int getCount() {
		return items == null ? 0 : items.size();
	}

	public AdAppInfo getAd(int position) {
		return items == null ? null : items.get(position);
	}
	
	/**
	 * @see android.widget.ListAdapter#getItem(int)
	 */
	@Override
	public Object getItem(int position) {
		return getAd(position);
	}

	/**
	 * @see android.widget.ListAdapter#getItemId(int)
	 */
	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * @see android.widget.ListAdapter#getView(int, android.view.View,
	 *      android.view.ViewGroup)
	 */
	@Override
	public View getView(int position, View rowView, ViewGroup parent) {
		AdViewHolder holder = null;

		if (rowView == null) {
			holder = new AdViewHolder();
			rowView = LayoutInflater.from(context).inflate(
					R.layout.adapter_hl_ad, null);
			holder.itemLayout = (LinearLayout) rowView
					.findViewById(R.id.ll_hl_ad_item);
			
			// Four cells fit across the width less 20dp. For example, a 1080px screen with dpToPx
			// returning 60 gives (1080-60)/4 = 255px wide.
			RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams((App.screenWidth-DensityUtil2.dpToPx(context, 20.0F)) / 4,DensityUtil2.dpToPx(context, 140.0F));
			holder.itemLayout.setLayoutParams(lp);
			
			holder.image = (ImageView) rowView.findViewById(R.id.iv_hl_ad_item);
			holder.title = (TextView) rowView.findViewById(R.id.tv_hl_ad_item);
			rowView.setTag(holder);
		} else {
			// A reused row keeps its holder, so the views are not looked up again.
			holder = (AdViewHolder) rowView.getTag();
		}
		
		final AdAppInfo ad = getAd(position);
		holder.title.setText(ad.getAppName());
		App.getInstance().displayImage(ad.getAppIconPath(), holder.image, displayOptions);
		
		
		 // Cells from other channels get no click handling here, and getChannel must not return
		 // null.
		 if(ad.getChannel().equals("PINGSTART")){
			 PingStartUtilAdBannerSolo.adsClickEvent(holder.image, rowView, ad.getAppName());
		 }
		
		
		return rowView;
	}

	class AdViewHolder {
		ImageView image;
		TextView title;
		LinearLayout itemLayout;
	}

}
