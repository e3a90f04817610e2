/*
 * Shows a horizontal row of effect cells, each with an icon and name taken from a FilterItem.
 * Every cell is made a fixed fraction of the screen width, and the cell at selectedIndex gets its
 * icon and label in the selected state unless highlighting has been turned off.
 */
package com.main.video.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.main.video.App;
import com.main.video.model.FilterItem;
import com.videoshow.editor.videoslide.R;

import java.util.List;

/**
 * Adapter for editor effects list
 */
public class EffectAdapter extends BaseAdapter {

    private int selectedIndex = -1;
    /**
     * When false, no cell is highlighted even if selectedIndex matches; clearing it does not
     * redraw by itself.
     */
    private boolean highlightEnabled = true;
    private final Context context;
    private List<FilterItem> items;
    private RelativeLayout.LayoutParams itemLayoutParams;

    public EffectAdapter(final Context context, final List<FilterItem> items) {
        this.context = context;
        this.items = items;
        // About four and a half cells fit across the screen; with a screenWidth of 1080 the width
        // is round(1080 / 4.5) = 240 pixels, and the height matches the parent.
        int itemSize = Math.round(App.screenWidth / 4.5f);
        // Created once, so every inflated cell's root shares this one LayoutParams instance.
        this.itemLayoutParams = new RelativeLayout.LayoutParams(itemSize, RelativeLayout.LayoutParams.MATCH_PARENT);
    }

    public void setSelectedIndex(int position) {
        this.selectedIndex = position;
        notifyDataSetChanged();
    }

    public void setHighlightEnabled(boolean enabled) {
        this.highlightEnabled = enabled;
    }

    @Override
    public int getCount() {
        return this.items == null ? 0 : this.items.size();
    }

    @Override
    public Object getItem(final int position) {
        return getEffectItem(position);
    }

    public FilterItem getEffectItem(final int position) {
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
            convertView = LayoutInflater.from(this.context).inflate(R.layout.adapter_edit_advance, null);
            holder.icon = (ImageView) convertView.findViewById(R.id.itemImage);
            holder.markerImage = (ImageView) convertView.findViewById(R.id.iv_marker);
            holder.label = (TextView) convertView.findViewById(R.id.itemText);
            
            LinearLayout root = (LinearLayout) convertView.findViewById(R.id.ln_editor_effect_item);
            // Applied only when a cell is first inflated; recycled cells keep the width set here.
            root.setLayoutParams(itemLayoutParams );
            
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        FilterItem filterItem = getEffectItem(position);

        // The marker is hidden on every bind, so it never shows in this list.
        holder.markerImage.setVisibility(View.INVISIBLE);
        holder.icon.setImageResource(filterItem.iconResId);
        holder.label.setText(filterItem.name);

        // Both states are set in each branch so recycled cells drop an old highlight.
        if (this.selectedIndex == position && this.highlightEnabled) {
            holder.icon.setSelected(true);
            holder.label.setSelected(true);
        } else {
            holder.icon.setSelected(false);
            holder.label.setSelected(false);
        }
        return convertView;
    }

    class ViewHolder {
        ImageView markerImage;
        ImageView icon;
        TextView label;
    }
}
