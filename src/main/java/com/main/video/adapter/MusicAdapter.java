/*
 * Supplies rows for an Android list of MusicInfo entries and reuses inflated row views through a
 * holder stored in each row's tag. The constructor keeps the list and an inflater, and setItems
 * swaps the list and asks for a refresh. After that, the list widget calls getCount and getView
 * for each visible row. Each row fills a name and time pair, and also a name plus an "artist
 * time" line, from the same entry.
 */
package com.main.video.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.main.video.model.MusicInfo;
import com.videoshow.editor.videoslide.R;

import java.util.ArrayList;

public class MusicAdapter extends BaseAdapter {

    /**
     * Backing list. It may be null, in which case getCount reports 0, so the list widget requests
     * no rows.
     */
    private ArrayList<MusicInfo> items;
    private LayoutInflater inflater;
    private Context context;
    private int mode = 0;

    public MusicAdapter(Context context, ArrayList<MusicInfo> item_lst, int type) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.items = item_lst;
        mode = type;
    }


    /**
     * Replaces the list reference rather than copying it, then asks attached views to redraw.
     * Passing null empties the list.
     */
    public void setItems(ArrayList<MusicInfo> items) {
        this.items = items;
        notifyDataSetChanged();
    }


    @Override
    public int getCount() {
        return items != null ? items.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return items != null ? items.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        // The row id is just the position, so ids shift whenever the list is replaced.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Child views are looked up only on a fresh inflation. Recycled rows reuse the holder kept
        // in the tag, which avoids repeating findViewById.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.adapter_single_music, null);

            holder.playMarker = (Button) convertView
                    .findViewById(R.id.bt_music_item_play_marker);
            holder.preloadLayout = (LinearLayout) convertView
                    .findViewById(R.id.preload_lay);
            holder.preloadName = (TextView) convertView
                    .findViewById(R.id.tx_music_item_preload_name);
            holder.preloadTime = (TextView) convertView
                    .findViewById(R.id.tx_music_item_preload_time);
            holder.localLayout = (LinearLayout) convertView
                    .findViewById(R.id.local_lay);
            holder.localName = (TextView) convertView
                    .findViewById(R.id.tx_music_item_local_name);
            holder.localArtistTime = (TextView) convertView
                    .findViewById(R.id.tx_music_item_local_artist_time);
            // The play button is hidden once, when the row is created. Nothing later in this class
            // makes it visible again.
            holder.playMarker.setVisibility(View.GONE);
            convertView.setTag(holder);
        } else
            holder = (ViewHolder) convertView.getTag();

        MusicInfo info = items.get(position);
        holder.preloadName.setText(info.name);
        holder.preloadTime.setText(info.time);
        holder.localName.setText(info.name);
        // Two spaces separate artist and time; for example, artist "A" and time "3:20" give "A
        // 3:20".
        holder.localArtistTime.setText(String.format("%s  %s", info.artist, info.time));
        holder.playMarker.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        return convertView;
    }

    private class ViewHolder {
        LinearLayout preloadLayout;
        TextView preloadName;
        TextView preloadTime;
        LinearLayout localLayout;
        TextView localName;
        TextView localArtistTime;
        Button playMarker;
    }
}
