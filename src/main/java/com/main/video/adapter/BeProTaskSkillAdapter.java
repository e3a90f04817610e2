/*
 * Lists skill entries by title and marks each one with a completion image when PrefUtil records
 * the skill at that same index as viewed. Rows are inflated once and reused through a holder kept
 * in the view's tag, so each bind sets the title and either sets or clears the image.
 */
package com.main.video.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.videoshow.editor.videoslide.R;
import com.main.video.model.EditSkillItem;
import com.main.video.tool.PrefUtil;

import java.util.List;

public class BeProTaskSkillAdapter extends BaseAdapter {
    private final Context context;
    private LayoutInflater inflater;

    private List<EditSkillItem> items;

    public BeProTaskSkillAdapter(Context context, List<EditSkillItem> items) {
        this.context = context;
        this.inflater = LayoutInflater.from(this.context);
        this.items = items;
    }

    @Override
    public int getCount() {
        return items == null ? 0 : items.size();
    }

    public EditSkillItem getItemAt(int position) {
        // Null only when the list itself is null; a position past the end throws from List.get.
        return items == null ? null : items.get(position);
    }

    @Override
    public Object getItem(int position) {
        return getItemAt(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        SkillViewHolder holder;
        if (convertView == null) {
            holder = new SkillViewHolder();
            convertView = inflater.inflate(R.layout.adapter_be_pro_task_skill, null);
            holder.title = convertView.findViewById(R.id.tv_title);
            holder.accessor = convertView.findViewById(R.id.iv_accessor);
            convertView.setTag(holder);
        } else {
            holder = (SkillViewHolder) convertView.getTag();
        }

        final EditSkillItem item = getItemAt(position);
        holder.title.setText(item.getTitle());
        // The viewed flag is looked up by row index, so the list order must match the indices
        // under which views were recorded.
        boolean hasCompleted = PrefUtil.isSkillViewed(context, position);
        if (hasCompleted) {
            holder.accessor.setImageResource(R.drawable.ic_be_pro_complete);
        } else {
            // A reused row may still show the image from its previous position, so it is cleared
            // explicitly.
            holder.accessor.setImageDrawable(null);
        }
        return convertView;
    }

    public class SkillViewHolder {
        ImageView accessor;
        TextView title;
    }
}
