/*
 * Shows music category rows: a name, a rounded cover image, and a marker when the category's
 * version code is higher than its old code. setCategories replaces the list, and appendCategories
 * adds to it or adopts the given list when none is held; both notify the list view.
 */
package com.main.video.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.main.video.App;
import com.main.video.gsonentity.MusicCategory;
import com.main.video.tool.DensityUtil2;
import com.videoshow.editor.videoslide.R;

import java.util.List;

public class MusicCategoryAdapter extends BaseAdapter {
	private Context context;
	private LayoutInflater inflater;
	private List<MusicCategory> categories;

	private int displayType;
	private DisplayImageOptions imageOptions;

	private Boolean cornerFlag = false;

	public MusicCategoryAdapter(Context context,Boolean cornerFlag, int displayType) {
		this.context = context;
		inflater = LayoutInflater.from(context);
		this.displayType = displayType;
		this.cornerFlag=cornerFlag;
		// The rounded displayer uses a corner radius of 5 density-independent pixels, converted to
		// pixels for this context.
		imageOptions = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.photo)
				.showImageForEmptyUri(R.drawable.photo).showImageOnFail(R.drawable.photo)
				.resetViewBeforeLoading(true)
				.imageScaleType(com.nostra13.universalimageloader.core.assist.ImageScaleType.EXACTLY)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.displayer(new com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer(DensityUtil2.dip2px(context, 5.0F)))
				.cacheOnDisk(true).cacheInMemory(true).build();
	}

	public void setCategories(List<MusicCategory> categories) {
		this.categories = categories;
		notifyDataSetChanged();

	}

	/**
	 * A null argument is ignored. When no list is held yet, the given list object itself is
	 * adopted, so later appends add into the caller's list.
	 */
	public void appendCategories(List<MusicCategory> categories) {
		if (null == categories) {
			return;
		}

		if (null == this.categories) {
			this.categories = categories;
			notifyDataSetChanged();
			return;
		}

		this.categories.addAll(categories);
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return null == categories ? 0 : categories.size();
	}

	@Override
	public Object getItem(int position) {
		return getCategory(position);
	}

	/**
	 * Returns null only while no list is set; a position out of range throws.
	 */
	public MusicCategory getCategory(int position) {
		return null == categories ? null : categories.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		MusicCategoryViewHolder viewHolder;
		if (null == convertView) {
			viewHolder = new MusicCategoryViewHolder();
			// Inflating with a null root means the layout params in the XML root are not applied
			// from a parent.
			convertView = inflater.inflate(R.layout.adapter_music_category, null);
			viewHolder.nameText = (TextView) convertView.findViewById(R.id.tv_title);
			viewHolder.coverImage = (ImageView) convertView.findViewById(R.id.cover);
			viewHolder.markerImage = (ImageView) convertView.findViewById(R.id.marker);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (MusicCategoryViewHolder) convertView.getTag();
		}

		// Not null-checked: getView runs only when getCount is positive, which requires a non-null
		// list, but a null element would throw.
		MusicCategory category = getCategory(position);
		viewHolder.nameText.setText(category.getName());
		App.getInstance().displayImage(category.getIcon_url(), viewHolder.coverImage, imageOptions);
		// A ver_code of 3 with an old_code of 2 shows the marker; equal codes hide it.
		if (category.getVer_code() > category.getOld_code()) {
			viewHolder.markerImage.setVisibility(View.VISIBLE);
		} else {
			viewHolder.markerImage.setVisibility(View.GONE);
		}
		return convertView;
	}

	class MusicCategoryViewHolder {
		TextView nameText;
		ImageView coverImage;
		ImageView markerImage;
	}

}
