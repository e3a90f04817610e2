/*
 * Each AppInfo in the list is bound to one recycled item_app_info row. getView sets the visibility
 * of the header and the title on every call, so a reused row never keeps the previous entry's
 * heading or title. The list is kept by reference, so changes to it show only after
 * notifyDataSetChanged.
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

import org.dradelor.videoeditor.database.AppInfo;

/**
 * Rows of the pro-info dialog. An entry with appID -1 starts a section: its ImageUrl holds the
 * section heading, shown above its title and text. Entries with no title show only their text.
 */
public class InfoListAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    private ArrayList<AppInfo> infos;

    /**
     * infos must not be null, because getCount reads its size.
     */
    public InfoListAdapter(Context context, ArrayList<AppInfo> infos) {
        this.inflater = LayoutInflater.from(context);
        this.infos = infos;
    }

    @Override
    public int getCount() {
        return infos.size();
    }

    @Override
    public Object getItem(int position) {
        return infos.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_app_info, parent, false);
        }
        TextView header = (TextView) convertView.findViewById(R.id.tv_app_info_header);
        TextView title = (TextView) convertView.findViewById(R.id.tv_app_info_title);
        TextView info = (TextView) convertView.findViewById(R.id.tv_app_info_text);
        AppInfo item = infos.get(position);
        // A null entry, an entry whose appID is not -1, or a -1 entry with a null ImageUrl all
        // hide the header.
        if (item != null && item.appID == -1 && item.ImageUrl != null) {
            header.setVisibility(View.VISIBLE);
            header.setText(item.ImageUrl);
        } else {
            header.setVisibility(View.GONE);
        }
        // A null entry gives a bare row: no header, no title and empty text.
        if (item == null || item.title == null) {
            title.setVisibility(View.GONE);
        } else {
            title.setVisibility(View.VISIBLE);
            title.setText(item.title);
        }
        // Trimming drops leading and trailing whitespace and blank lines, so they don't pad the
        // row.
        info.setText(item == null || item.info == null ? "" : item.info.trim());
        return convertView;
    }
}
