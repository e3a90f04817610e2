/*
 * Lists font names given through setFonts, drawing each cell's label in the Typeface that
 * App.getTypeface returns for that name. The cell at selectedIndex shows its back image and the
 * others hide it; the index starts at 0, so the first font is marked before any selection is made.
 */
package com.main.video.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.main.video.App;
import com.videoshow.editor.videoslide.R;

import java.util.List;

/**
 * Adapter for fonts list
 */
public class FontAdapter extends BaseAdapter {

    /**
     * Starts at 0 so the first row is marked by default; setSelectedIndex stores a new position
     * and redraws.
     */
    private int selectedIndex = 0;
    private List<String> items;

    private final Context context;

    public FontAdapter(final Context context) {
        this.context = context;
    }

    public void setSelectedIndex(int position) {
        this.selectedIndex = position;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items != null ? items.size() : 0;
    }

    @Override
    public Object getItem(final int position) {
        return getFontName(position);
    }

    public String getFontName(final int position) {
        // No null guard, unlike getCount; it must not be called before setFonts.
        return items.get(position);
    }

    @Override
    public long getItemId(final int position) {
        return position;
    }

    public void setFonts(final List<String> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    @Override
    public View getView(final int position, View convertView, final ViewGroup parent) {

        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(this.context).inflate(R.layout.adapter_default_font, null);
            holder.typeLabel = (TextView) convertView.findViewById(R.id.itemType);
            holder.backImage = (ImageView) convertView.findViewById(R.id.itemImageBack);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // The position is kept on the back image as its tag.
        holder.backImage.setTag(position);

        final String fontName = this.items.get(position);
        Typeface typeface = App.getTypeface(fontName);

        // Only the typeface is set here; the label's text comes from the layout, so each row shows
        // the same text in its own font.
        holder.typeLabel.setTypeface(typeface);

        if (this.selectedIndex == position) {
            holder.backImage.setVisibility(View.VISIBLE);
        } else {
            holder.backImage.setVisibility(View.GONE);
        }
        return convertView;
    }

    class ViewHolder {
        public TextView typeLabel;
        public ImageView backImage;
    }
}
