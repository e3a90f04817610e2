/*
 * Shows filter choices for the capture screen, each cell an icon and name from a FilterItem,
 * wrapped in a RotateViewGroup that follows the device orientation. updateOrientation records
 * orientation, rotation and the rotating flag, redraws, and clears the flag after 500 ms without
 * redrawing, so the cleared flag reaches cells only on their next bind. The cell at selectedIndex
 * is shown as selected while highlightSelected is true, and it starts true.
 */
package com.main.video.adapter;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.main.video.model.FilterItem;
import com.main.video.util.Orientation;
import com.main.video.view.RotateViewGroup;
import com.videoshow.editor.videoslide.R;

import java.util.List;

/**
 * Adapter for filters list
 */
public class FilterAdapter extends BaseAdapter {

    /**
     * -1 matches no position, so no filter is highlighted until setSelectedIndex is called.
     */
    private int selectedIndex = -1;
    private boolean highlightSelected = true;
    private Orientation orientation = Orientation.PORTRAIT;
    private boolean rotating = false;
    private int rotation = 0;
    private final Context context;
    private List<FilterItem> items;

    public FilterAdapter(final Context context, final List<FilterItem> items) {
        this.context = context;
        this.items = items;
    }

    Handler handler = new Handler();
    public void updateOrientation(Orientation orientation,int rotation,boolean rotating){
    	this.orientation = orientation;
    	this.rotating = rotating;
    	this.rotation = rotation;
    	FilterAdapter.this.notifyDataSetChanged();
    	handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				// Only the flag changes here; cells pick it up the next time they are bound.
				FilterAdapter.this.rotating = false;
			}
		}, 500);
    }

    public void setSelectedIndex(int position) {
        this.selectedIndex = position;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return this.items == null ? 0 : this.items.size();
    }

    @Override
    public Object getItem(final int position) {
        return getFilterItem(position);
    }

    public FilterItem getFilterItem(final int position) {
        // With a null list this returns null, and getView would then fail on the field access.
        return this.items == null ? null : this.items.get(position);
    }

    @Override
    public long getItemId(final int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, final ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(this.context).inflate(R.layout.adapter_capture_filter, null);
            holder.rotateLayout = (RotateViewGroup)convertView.findViewById(R.id.item_rotate_layout);
            holder.image = (ImageView) convertView.findViewById(R.id.itemImage);
            holder.label = (TextView) convertView.findViewById(R.id.itemText);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Called on every bind so recycled cells take the current orientation.
        holder.rotateLayout.updateOrientation(orientation, rotation, rotating);
        final FilterItem filterItem = getFilterItem(position);

        holder.image.setImageResource(filterItem.iconResId);
        holder.label.setText(filterItem.name);

        // Both views are set in each branch so a recycled cell never keeps an earlier highlight.
        if (this.selectedIndex == position && this.highlightSelected) {
            holder.image.setSelected(true);
            holder.label.setSelected(true);
        } else {
            holder.image.setSelected(false);
            holder.label.setSelected(false);
        }
        return convertView;
    }

    public class ViewHolder {
        RotateViewGroup rotateLayout;
    	ImageView image;
        TextView label;
    }
}
