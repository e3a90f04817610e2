/*
 * Shows a numbered list of guide texts, with one row per string in the list given at construction.
 * Rows reuse their two text views through a holder kept in the view tag. The list is used as
 * given, so changes to it appear after the caller notifies the adapter.
 */
package com.main.video.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.videoshow.editor.videoslide.R;

import java.util.ArrayList;

public class GuideAdapter extends BaseAdapter {

    private Context context;
    private LayoutInflater inflater;
    private ArrayList<String> guides;

    @Override
    public Object getItem(int position) {
        return getGuide(position);
    }

    public GuideAdapter(Context context, ArrayList<String> guides) {
        this.inflater = LayoutInflater.from(context);
        this.context = context;
        this.guides = guides;
    }

    @Override
    public int getCount() {
        // A null guide list is not handled and throws here.
        return guides.size();
    }

    public String getGuide(int position) {
        return guides.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        GuidePageViewHolder viewHolder = null;
        if (convertView == null) {
            viewHolder = new GuidePageViewHolder();
            convertView = inflater.inflate(R.layout.adapter_guide_page, null);
            viewHolder.indexText = (TextView) convertView.findViewById(R.id.tv_index);
            viewHolder.descText = (TextView) convertView.findViewById(R.id.tv_desc);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (GuidePageViewHolder) convertView.getTag();
        }

        // Numbering starts at 1. For example, position 0 shows "1." and position 2 shows "3.".
        viewHolder.indexText.setText((position + 1) + ".");
        viewHolder.descText.setText(guides.get(position));
        return convertView;
    }

    private class GuidePageViewHolder {
        TextView indexText;
        TextView descText;
    }
}
