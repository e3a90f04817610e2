/*
 * Shows category tiles, each a square of half the usable screen width with a title, a background
 * image and an update marker. The constructor computes one set of layout params that every tile
 * reuses. getView inflates a row or reuses a recycled one through a holder kept in the view's tag,
 * then binds the title and background by position. For positions 0 to 3 it shows the marker when a
 * version code held statically in MaterialUpdateControl is greater than the one AdAvailabilityUtil
 * reads for the context.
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

import com.main.video.AdAvailabilityUtil;
import com.main.video.net.MaterialUpdateControl;
import com.videoshow.editor.videoslide.R;

import java.util.ArrayList;

public class MasterCategoryAdapter extends BaseAdapter {
    private Context context;
    private LayoutInflater inflater;
    private ArrayList<String> categories;
    private int[] backgroundResources;
    private RelativeLayout.LayoutParams itemLayoutParams;

    public MasterCategoryAdapter(Context context, ArrayList<String> categories, int[] backgroundResources) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.categories = categories;
        this.backgroundResources = backgroundResources;


        // Usable width is the screen width minus three spacings, split over two tiles, for example
        // 1080 - 3 * 20 = 1020, giving 510-pixel square tiles.
        int totalSpace = context.getResources().getDisplayMetrics().widthPixels -
                (context.getResources().getDimensionPixelSize(R.dimen.material_category_space) * 3);
        int itemSize = totalSpace / 2;
        // One params instance is shared by every row's background and container, so all tiles stay
        // square and centred.
        itemLayoutParams = new RelativeLayout.LayoutParams(itemSize, itemSize);
        itemLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
    }

    @Override
    public int getCount() {

        // A null list is treated as empty.
        return categories == null ? 0 : categories.size();
    }

    public String getCategory(int position) {
        // Indexes the list directly, so position must lie in 0 to getCount() - 1.
        return categories.get(position);
    }

    @Override
    public Object getItem(int position) {
        return getCategory(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids are not stable across list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        CategoryViewHolder holder;
        if (convertView == null) {
            holder = new CategoryViewHolder();
            convertView = inflater.inflate(R.layout.adapter_material_master_category, parent, false);
            holder.title = (TextView) convertView.findViewById(R.id.master_title);
            holder.container = (LinearLayout) convertView.findViewById(R.id.ln_container);
            holder.background = (ImageView) convertView.findViewById(R.id.iv_category_bg);
            holder.marker = (ImageView) convertView.findViewById(R.id.master_marker);
            // Params are set only on inflation, because recycled views already carry them.
            holder.background.setLayoutParams(itemLayoutParams);
            holder.container.setLayoutParams(itemLayoutParams);
            convertView.setTag(holder);
        } else {
            holder = (CategoryViewHolder) convertView.getTag();
        }

        String category = getCategory(position);
        holder.title.setText(category);
        // The resource array is indexed by the same position, so it needs at least as many entries
        // as there are categories.
        holder.background.setBackgroundResource(backgroundResources[position]);

        // Show the marker when the current count exceeds the stored one
        if (position == 0) {
            // Positions map to theme, music, material and sound in that order; for example, a
            // static code of 5 against a stored 4 shows the marker.
            if (MaterialUpdateControl.themeVerCode > AdAvailabilityUtil.getThemeVerCode(context)) {
                holder.marker.setVisibility(View.VISIBLE);
            } else {
                holder.marker.setVisibility(View.GONE);
            }
        } else if (position == 1) {
            if (MaterialUpdateControl.musicVerCode > AdAvailabilityUtil.getMusicVerCode(context)) {
                holder.marker.setVisibility(View.VISIBLE);
            } else {
                holder.marker.setVisibility(View.GONE);
            }
        } else if (position == 2) {
            if (MaterialUpdateControl.materialVerCode > AdAvailabilityUtil.getMaterialVerCode(context)) {
                holder.marker.setVisibility(View.VISIBLE);
            } else {
                holder.marker.setVisibility(View.GONE);
            }
        } else if (position == 3) {
            if (MaterialUpdateControl.soundVerCode > AdAvailabilityUtil.getSoundVerCode(context)) {
                holder.marker.setVisibility(View.VISIBLE);
            } else {
                holder.marker.setVisibility(View.GONE);
            }
        }

        return convertView;
    }

    /**
     * Caches the row's view lookups so recycled rows skip findViewById.
     */
    private class CategoryViewHolder {
        LinearLayout container;
        TextView title;
        ImageView background;
        ImageView marker;

    }

}
