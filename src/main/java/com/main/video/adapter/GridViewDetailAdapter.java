/*
 * Shows the clips of one folder in a grid with section headers, implementing HeaderAdapter so the
 * grid can group rows under header views. The constructor sorts the folder's clips once with
 * EntryComparator, numbers each header group, and marks the folder as sorted so later adapters
 * skip that work. getHeaderId returns the group number, and getHeaderView shows the header text of
 * that row. Thumbnails and cache clearing go through an ImageLoader this adapter owns.
 */
package com.main.video.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.main.video.image.ImageLoader;
import com.main.video.tool.ClipItem;
import com.main.video.tool.EntryComparator;
import com.main.video.tool.FolderItem;
import com.main.video.tool.LogUtil;
import com.tt.HeaderAdapter;
import com.videoshow.editor.videoslide.R;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;

import org.melvetor.danmaku.helper.SystemUtility;

public class GridViewDetailAdapter extends BaseAdapter implements HeaderAdapter {
    private final String logTag = "GridViewDetailAdapter";
    public ImageLoader imageLoader;
    private int mode = 0;
    private List<ClipItem> items;
    private final Context context;
    private LayoutInflater inflater;
    @Override
    public Object getItem(int position) {
        return getDetail(position);
    }

    public GridViewDetailAdapter(Context context, FolderItem parentFolder) {
        super();
        this.context = context;
        imageLoader = new ImageLoader(this.context);
        inflater = LayoutInflater.from(context);
        // Uses the folder's own list, not a copy, so the sort and the group ids below change the
        // folder's data.
        this.items = parentFolder.clips;
        // Sorting and numbering happen only once per folder. A later adapter for the same folder
        // reuses the stored order and ids.
        if (!parentFolder.sorted) {
            try {
                // This system property makes Collections.sort use the legacy merge sort, which
                // does not throw when a comparator is inconsistent. It applies to the whole
                // process. If sorting still fails, the exception is logged and the list keeps its
                // current order.
                System.setProperty("java.util.Arrays.useLegacyMergeSort", "true");
                Collections.sort(items, new EntryComparator());
            } catch (Exception e) {
                e.printStackTrace();
            }
            assignGroupIds(items);
            parentFolder.sorted = true;
        }
    }

    /**
     * Assign incremental integer ids to each group of items with matching headers
     *
     * @param items the list of items to number
     */
    private void assignGroupIds(List<ClipItem> items) {
        if (items != null) {
            Map<String, Integer> groupIds = new HashMap<String, Integer>();
            ListIterator<ClipItem> it = items.listIterator();
            int nextGroupId = 1;
            while (it.hasNext()) {
                ClipItem item = it.next();
                // Stops at the first item that already has an id, on the assumption that the list
                // was numbered before. Items after it are left unchanged.
                if (item.groupId > 0) {
                    return;
                }
                String header = item.header;
                // Ids are given in order of first appearance. For example, headers A, A, B, A get
                // ids 1, 1, 2, 1. A null header is a valid HashMap key and gets its own id.
                if (!groupIds.containsKey(header)) {
                    item.groupId = nextGroupId;
                    groupIds.put(header, nextGroupId);
                    ++nextGroupId;
                    continue;
                }
                item.groupId = groupIds.get(header);
            }
        }
    }

    /**
     * Replaces the list without sorting it. Header rows only group correctly if items with the
     * same header are already next to each other.
     */
    public void setItems(final List<ClipItem> items) {
        this.items = items;
        assignGroupIds(this.items);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return null == items ? 0 : items.size();
    }

    public ClipItem getDetail(int position) {
        // Returns null when there is no list. A position out of range still throws.
        return null == items ? null : items.get(position);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        final ItemViewHolder holder;
        // Inflates a new item view when the recycled view carries a different holder type, such as
        // a header holder.
        if (view == null || (view != null && !(view.getTag() instanceof ItemViewHolder))) {
            view = inflater.inflate(R.layout.editorchoose_activity_detail_item, null);
            holder = new ItemViewHolder();
            holder.image = (ImageView) view.findViewById(R.id.itemImage);
            holder.time = (TextView) view.findViewById(R.id.itemTime);
            holder.container = (LinearLayout) view.findViewById(R.id.itemLn);
            holder.selectButton = (Button) view.findViewById(R.id.itemSelect);
            holder.selectButton.setBackgroundResource(R.drawable.marker_selector);
            view.setTag(holder);
        } else {
            holder = (ItemViewHolder) view.getTag();
        }
        final ClipItem item = items.get(i);

        if (item != null) {
            Log.i("GridViewDetailAdapter", "time_modified===>" + item.timeModified);
            // Only items with a positive duration show the duration label. Other items hide it,
            // but both cases load the thumbnail the same way.
            if (item.duration > 0) {
                imageLoader.displayImage(item.path, holder.image, "hsview", true);
                holder.container.setVisibility(View.VISIBLE);
                holder.time.setVisibility(View.VISIBLE);
                try {
                    // Goes through a decimal string so that a duration outside the int range
                    // throws NumberFormatException and shows the placeholder text.
                    holder.time.setText(SystemUtility.getTimeMinSecFormt(Integer.valueOf(item.duration + "")));
                } catch (NumberFormatException e) {
                    holder.time.setText("--:--:--");
                    e.printStackTrace();
                }
            } else {
                imageLoader.displayImage(item.path, holder.image, "hsview", true);
                holder.container.setVisibility(View.GONE);
                holder.time.setVisibility(View.GONE);

            }
            holder.selectButton.setText("");
            // INVISIBLE, rather than GONE, keeps the marker's space in the cell, so the layout
            // stays the same when items are selected.
            if (item.selectCount == 0) {
                holder.selectButton.setVisibility(View.INVISIBLE);
                holder.selectButton.setSelected(false);
            } else {
                holder.selectButton.setVisibility(View.VISIBLE);
                holder.selectButton.setSelected(true);
            }
        }
        return view;
    }

    /**
     * 清理图片缓存。
     */
    private void clearImageCache() {
        LogUtil.error("cleanCacheTest", "GridViewDetailAdapter (EditorChoose 第二个选择页面)" + "  clean");
        if (imageLoader != null) {
            imageLoader.clearCache();
        }
    }

    /**
     * 清理缓存。
     */
    public void clearCache() {
        clearImageCache();
    }
    static class ItemViewHolder {
        public ImageView image;
        public TextView time;
        public LinearLayout container;
        private Button selectButton;
    }

    @Override
    public long getHeaderId(int i) {
        // Rows with the same header share a group id, so the header view groups them.
        return items.get(i).groupId;
    }

    @Override
    public View getHeaderView(int i, View view, ViewGroup viewGroup) {
        final HeaderViewHolder holder;
        if (view == null || (view != null && !(view.getTag() instanceof HeaderViewHolder))) {
            holder = new HeaderViewHolder();
            view = inflater.inflate(R.layout.editorchoose_activity_detail_header, viewGroup, false);
            holder.header = (TextView) view.findViewById(R.id.header);
            view.setTag(holder);
        } else {
            holder = (HeaderViewHolder) view.getTag();
        }

        holder.header.setText(items.get(i).header);
        return view;
    }

    public static class HeaderViewHolder {
        public TextView header;
    }

}
