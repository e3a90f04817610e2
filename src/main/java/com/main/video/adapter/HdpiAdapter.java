/*
 * Lists resolution option strings and colours the one equal to selectedValue, with the rest in
 * white. setItems loads the saved choice from PrefUtil and select saves a new one, both using mode
 * to pick the video store (mode 0) or the image store (any other value). If the saved or given
 * value is an empty string, the first item is taken, so a choice is shown whenever the list is not
 * empty.
 */
package com.main.video.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.main.video.tool.PrefUtil;
import com.videoshow.editor.videoslide.R;

import java.util.List;

public class HdpiAdapter extends BaseAdapter {

    private List<String> items;
    private final Context context;
    private String selectedValue;
    private int mode;

    public HdpiAdapter(final Context context, final List<String> items) {
        this.context = context;
        this.items = items;
    }

    /**
     * Example: with items ["A", "B"], select("", d) stores and highlights "A". Must come after
     * setItems, which sets mode and the list; it throws if items is null.
     */
    public void select(String value,int defaultValue){
        selectedValue = value;
        if("".equals(selectedValue) && items.size() >0 ){
            selectedValue = items.get(0);
        }
        if(mode ==0){
            PrefUtil.saveVideoHdpi(context,selectedValue,defaultValue);
        }else{
            PrefUtil.saveImageHdpi(context,selectedValue,defaultValue);
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public Object getItem(final int position) {
        return getValue(position);
    }

    public String getValue(final int position) {
        return items == null ? null : items.get(position);
    }

    @Override
    public long getItemId(final int position) {
        return position;
    }

    /**
     * The mode passed here decides where later select calls save, so it must be set before select
     * is used.
     */
    public void setItems(List<String> items,int mode,int defaultValue) {
        this.items = items;
        this.mode = mode;
        if(mode ==0){
            this.selectedValue = PrefUtil.loadVideoHdpi(context,defaultValue);
        }else{
            this.selectedValue = PrefUtil.loadImageHdpi(context,defaultValue);
        }
        if("".equals(selectedValue) && items.size() >0 ){
            selectedValue = items.get(0);
        }
        notifyDataSetChanged();
    }

    @Override
    public View getView(final int position, View convertView, final ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.adapter_capture_hdpi, null);
            holder.label = (TextView) convertView.findViewById(R.id.tv_opera);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        String value = getValue(position);
        // Matches by value, not position, so duplicate strings in the list would all be
        // highlighted; getValue must not return null here or this throws.
        if(value.equals(selectedValue)){
            holder.label.setTextColor(context.getResources().getColor(R.color.capture_dpi_select_color));
        }else{
            holder.label.setTextColor(Color.WHITE);
        }
        holder.label.setText(value);

        return convertView;
    }

    public class ViewHolder {
        TextView label;
    }
}
