/*
 * Feeds a list view with changelog entries from the list passed in, one row per entry. Rows are
 * inflated only when no recycled view is offered and are refilled on every call, so no stale text
 * stays.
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
 * Rows of the changelog: each entry's title (the version line) over its text. Null entries show
 * as empty rows.
 */
public class ChangelogAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    private ArrayList<AppInfo> infos;

    public ChangelogAdapter(Context context, ArrayList<AppInfo> infos) {
        this.inflater = LayoutInflater.from(context);
        this.infos = infos;
    }

    @Override
    public int getCount() {
        // The list must be non-null; an empty list shows no rows.
        return infos.size();
    }

    @Override
    public Object getItem(int position) {
        return infos.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, as entries carry none.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_app_info, parent, false);
        }
        TextView title = (TextView) convertView.findViewById(R.id.tv_app_info_title);
        TextView info = (TextView) convertView.findViewById(R.id.tv_app_info_text);
        AppInfo item = infos.get(position);
        title.setText(item == null || item.title == null ? "" : item.title);
        // A null entry or field shows empty text; the body is trimmed of surrounding whitespace.
        info.setText(item == null || item.info == null ? "" : item.info.trim());
        return convertView;
    }
}
