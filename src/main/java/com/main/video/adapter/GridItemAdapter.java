/*
 * Fills the share dialog's grid with one cell per share target, showing an icon and a label. Cells
 * are recycled through a GridItemViewHolder built with the hosting dialog. The list passed to the
 * constructor is used directly, so changes to it appear after notifyDataSetChanged.
 */
package com.main.video.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.main.video.tool.GridItemViewHolder;
import com.main.video.tool.ShareGridDialog;
import com.main.video.tool.ShareTarget;
import com.videoshow.editor.videoslide.R;

import java.util.ArrayList;

public class GridItemAdapter extends BaseAdapter {
	private ShareGridDialog host;
	private LayoutInflater inflater;
	private ArrayList<ShareTarget> items;

	public GridItemAdapter(ShareGridDialog host, ArrayList<ShareTarget> items) {
		this.host = host;
		this.items = items;
		inflater = LayoutInflater.from(host.getContext());
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		GridItemViewHolder holder;
		ShareTarget target = items.get(position);
		// Inflates and looks up the icon and name views only for new cells. Recycled cells get
		// their holder back from the tag.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.gridview_dialog_grid_item, null);
			holder = new GridItemViewHolder(host);
			holder.iconView = (ImageView) convertView.findViewById(R.id.img_icon);
			holder.nameView = (TextView) convertView.findViewById(R.id.txt_name);
			convertView.setTag(holder);
		} else {
			holder = (GridItemViewHolder) convertView.getTag();
		}

		// A null target leaves a recycled cell showing the icon and label of the item it last
		// displayed.
		if (target != null) {
			// -1 means no resource id, so the drawable is used instead
			if (-1 == target.index) {
				holder.iconView.setImageDrawable(target.icon);
			} else {
				holder.iconView.setImageResource(target.index);
			}
			holder.nameView.setText(target.label);
		}

		return convertView;
	}

}
