/*
 * Each SettingItem is mapped to a recycled item_setting row. getView sets every child's text and
 * visibility on each call, so a reused row carries nothing over from its last item. getSettingItem
 * gives click handlers the typed item, while getItem returns it as an Object.
 */
package com.main.video.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.main.video.entity.SettingItem;
import com.videoshow.editor.videoslide.R;

import java.util.ArrayList;

/**
 * The rows of the settings list (SettingItem): header, title, value, dot, and a switch that shows
 * the state of TOGGLE rows. The row itself takes the clicks.
 */
public class ItemListAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	/**
	 * The list is held by reference and must not be null. Edits to it show after
	 * notifyDataSetChanged.
	 */
	private ArrayList<SettingItem> items;

	public ItemListAdapter(Context context, ArrayList<SettingItem> items) {
		this.inflater = LayoutInflater.from(context);
		this.items = items;
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	public SettingItem getSettingItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_setting, parent, false);
		}
		SettingItem item = items.get(position);
		TextView header = (TextView) convertView.findViewById(R.id.tv_setting_item_header);
		TextView title = (TextView) convertView.findViewById(R.id.tv_setting_item_title);
		TextView value = (TextView) convertView.findViewById(R.id.tv_setting_item_value);
		View dot = convertView.findViewById(R.id.iv_setting_item_dot);
		CompoundButton toggle = (CompoundButton) convertView.findViewById(R.id.cb_setting_item_toggle);
		header.setVisibility(item.isShowHeader() ? View.VISIBLE : View.GONE);
		// The header text is set even when the header is hidden, so the view stays current if its
		// visibility changes on a later bind.
		header.setText(item.getHeader());
		title.setText(item.getTitle());
		value.setText(item.getValue());
		// A null or empty value hides the field, so a blank value takes no room in the row.
		value.setVisibility(item.getValue() == null || item.getValue().length() == 0 ? View.GONE : View.VISIBLE);
		dot.setVisibility(item.isShowDot() ? View.VISIBLE : View.GONE);
		// The switch only mirrors state: nothing here listens to it. A change comes from the row
		// click, followed by a rebind that reads getState again.
		if (item.getType() == SettingItem.ItemType.TOGGLE) {
			toggle.setVisibility(View.VISIBLE);
			// Only state 1 shows as checked; 0 or any other value shows unchecked.
			toggle.setChecked(item.getState() == 1);
		} else {
			toggle.setVisibility(View.GONE);
		}
		return convertView;
	}
}
