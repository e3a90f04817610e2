/*
 * Supplies the rows of a task list: each row shows the item's title and, when a PrefUtil flag
 * picked by the row's position is set, a completion image. Rows are inflated once and then reused
 * through a holder stored as the view's tag, so every bind must set or clear the completion image.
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
import com.main.video.model.BeProItem;
import com.main.video.tool.PrefUtil;

import java.util.List;

public class BeProTaskAdapter extends BaseAdapter {
    private final Context context;
    private LayoutInflater inflater;

    private List<BeProItem> items;

    public BeProTaskAdapter(Context context, List<BeProItem> items) {
        this.context = context;
        this.inflater = LayoutInflater.from(this.context);
        this.items = items;
    }

    @Override
    public int getCount() {
        return items == null ? 0 : items.size();
    }

    public BeProItem getItemAt(int position) {
        // Returns null only when there is no list; an out-of-range position throws from List.get.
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
        TaskViewHolder holder;
        if (convertView == null) {
            holder = new TaskViewHolder();
            convertView = inflater.inflate(R.layout.adapter_be_pro_task, null);
            holder.icon = convertView.findViewById(R.id.iv_icon);
            holder.title = convertView.findViewById(R.id.tv_title);
            holder.accessor = convertView.findViewById(R.id.iv_accessor);
            // The icon is hidden once at inflation, and reused views keep that state.
            holder.icon.setVisibility(View.GONE);
            convertView.setTag(holder);
        } else {
            holder = (TaskViewHolder) convertView.getTag();
        }

        // Assumed non-null: with a null list getCount is 0, so no row is requested.
        final BeProItem item = getItemAt(position);
        holder.title.setText(item.getTitle());
        boolean hasCompleted = false;
        // Completion is tied to the row index, not to the item: 0 reads the editing-skill flag, 1
        // share, 2 follow and 3 ad. Any other position stays incomplete, and reordering the list
        // would move the flags to other titles.
        switch (position) {
            case 0: {
                hasCompleted = PrefUtil.isEditingSkillTaskDone(context);
                break;
            }
            case 2: {
                hasCompleted = PrefUtil.isFollowTaskDone(context);
                break;
            }
            case 1: {
                hasCompleted = PrefUtil.isShareTaskDone(context);
                break;
            }
            case 3: {
                hasCompleted = PrefUtil.isAdTaskDone(context);
                break;
            }
        }
        if (hasCompleted) {
            holder.accessor.setImageResource(R.drawable.ic_be_pro_complete);
        } else {
            // Clearing is needed because a reused view may still carry the completion image from
            // another row.
            holder.accessor.setImageDrawable(null);
        }
        return convertView;
    }

    public class TaskViewHolder {
        ImageView icon;
        ImageView accessor;
        TextView title;
    }

}
