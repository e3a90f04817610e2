/*
 * Lists compression option strings with one selectable row, where the row at selectedIndex has its
 * check button put in the selected state. setSelectedIndex stores the index and redraws; the
 * starting value -1 matches no row, so nothing is selected until it is called.
 */
package com.main.video.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.videoshow.editor.videoslide.R;

import java.util.ArrayList;

public class CompressAdapter extends BaseAdapter {

    private Context context;
    private ArrayList<String> items;
    private LayoutInflater inflater;
    /**
     * -1 means no selection; it holds a position, not a value, so it points at another row if
     * items is reordered.
     */
    private int selectedIndex = -1;

    public CompressAdapter(Context context, ArrayList<String> items) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        this.items = items;
    }

    @Override
    public int getCount() {
        // A null list shows as empty, but getItem and getView still index items directly.
        return this.items == null ? 0 : this.items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public void setSelectedIndex(int selectedIndex){
        this.selectedIndex = selectedIndex;
        notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.adapter_listview_item, null);
            holder.rootLayout = (RelativeLayout)convertView.findViewById(R.id.rl_compress);
            holder.label = (TextView) convertView.findViewById(R.id.tv_compress);
            holder.checkButton = (ImageButton) convertView.findViewById(R.id.iv_compress);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        String value = items.get(position);
        holder.label.setText(value);

        // Both branches set the state explicitly so a recycled row never keeps the check from its
        // earlier position.
        if(position == selectedIndex){
            holder.checkButton.setSelected(true);
        }else{
            holder.checkButton.setSelected(false);
        }
        return convertView;
    }

    private class ViewHolder {
        RelativeLayout rootLayout;
        TextView label;
        ImageButton checkButton;
    }
}
