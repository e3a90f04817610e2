/*
 * Shows a row of font previews keyed by the md5 of each font's url, plus an optional "more_font"
 * entry that opens the font category screen. setFontNames must run first: it refreshes the Font
 * snapshot from AppBootstrap and then the names. getView matches each name to a Font and draws its
 * name in that font. loadFontPreview uses the font file when present; otherwise it requests a load
 * and redraws once the load finishes, provided the view still shows the same font.
 * setSelectedPosition marks one row with its background image.
 */
package com.main.video.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.main.video.activity.ActivityLauncher;
import com.main.video.util.Md5Util;
import com.videoshow.editor.videoslide.R;
import com.xx.font.AppBootstrap;
import com.xx.font.model.Font;
import com.xx.font.listener.FontLoadListener;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class MyFontAdapter extends BaseAdapter{
	
	private final Context context;
	private AppBootstrap fontManager;
	/**
	 * Each entry is either an md5 of a font url or the literal "more_font".
	 */
	private List<String> fontNames;
	/**
	 * Snapshot of fontManager.getFonts(), refreshed only in setFontNames.
	 */
	private List<Font> fontItems;
	private PopupWindow popupWindow;
	
	/**
	 * -1 means no row is highlighted.
	 */
	private int selectedPosition = -1;
	/**
	 * Pixel width applied to the background, button and label of every row.
	 */
	private int itemWidth;
	
	public MyFontAdapter(Context context,int itemWidth, PopupWindow popupWindow){
		this.context = context;
		this.itemWidth = itemWidth;
		this.popupWindow = popupWindow;
		fontManager = AppBootstrap.getInstance();
		fontNames = new ArrayList<String>();
		fontItems = new ArrayList<Font>();
	}
	
	@Override
	public int getCount() {
		return fontNames != null ? fontNames.size() : 0;
	}
	
	@Override
	public Object getItem(int arg0) {
		return getFontName(arg0);
	}

	public String getFontName(int position){
		return fontNames.get(position);
	}

	@Override
	public long getItemId(int arg0) {
		return arg0;
	}
	
	public void setSelectedPosition(int position){
		selectedPosition = position;
		notifyDataSetChanged();
	}
	
	/**
	 * Reloads fontItems from the font manager, then replaces the names. A null or empty list
	 * clears the names.
	 */
	public void setFontNames(List<String >fontNames){
		if(fontItems != null){
			fontItems.clear();
			// Fonts are refreshed before the names so getView's md5 lookup sees fonts that match
			// the new names.
			fontItems.addAll(fontManager.getFonts());
		}
		if(this.fontNames != null)
			this.fontNames.clear();
		if(fontNames != null && fontNames.size() > 0){
			this.fontNames.addAll(fontNames);
		}
		notifyDataSetChanged();
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		FontViewHolder holder;
		// Layout params are built only when a row is first created; recycled rows keep theirs.
		if(convertView == null){
			holder = new FontViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.adapter_my_font, null);
			holder.backgroundImage = (ImageView) convertView.findViewById(R.id.itemImageBack);
			holder.addMoreButton = (Button) convertView.findViewById(R.id.btn_add_more_font);
			FrameLayout.LayoutParams itemParams = new FrameLayout.LayoutParams(
					itemWidth, (int) context.getResources().getDimensionPixelSize(R.dimen.pop_config_text_font_item_height));
			itemParams.gravity = Gravity.CENTER;
			holder.backgroundImage.setLayoutParams(itemParams);
			holder.addMoreButton.setLayoutParams(itemParams);
			holder.typeText = (TextView) convertView.findViewById(R.id.itemType);
			holder.typeText.setLayoutParams(itemParams);
			convertView.setTag(holder);
		}else{
			holder = (FontViewHolder) convertView.getTag();
		}
		holder.backgroundImage.setTag(position);

		String fontName = fontNames.get(position);
		Font targetFont = null;
		// The marker row shows only the add button and hides the label.
		if (fontName.equals("more_font")) {
			holder.addMoreButton.setVisibility(View.VISIBLE);
			holder.addMoreButton.setTag("btn_add_more_font");
			holder.typeText.setVisibility(View.GONE);
		} else {
			// the list holds the md5 of each font's url; the last match wins
			for (int i = 0; i < fontItems.size(); i++) {
				Font f = fontItems.get(i);
				if (Md5Util.md5(f.getUrl()).equals(fontName)) {
					targetFont = f;
				}
			}

			holder.addMoreButton.setVisibility(View.GONE);
			holder.typeText.setVisibility(View.VISIBLE);

			if (targetFont != null) {
				holder.typeText.setText(targetFont.getName());
				loadFontPreview(targetFont, holder.typeText);
			} else {
				// Clearing the tag makes any pending load callback for this recycled view fail its
				// identity check, so it cannot redraw a stale font.
				holder.typeText.setTag(null);
				holder.typeText.setText("");
				holder.typeText.setTypeface(Typeface.DEFAULT);
			}
		}

		// The listener is attached to every row, but the button is visible only on the marker row.
		// The bundle opens category index 4 with the font category title.
		holder.addMoreButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Bundle bundle = new Bundle();
				bundle.putInt("categoryIndex", 4);
				bundle.putString("categoryTitle", context.getString(R.string.material_category_font));
				ActivityLauncher.startMaterialCategory(context, bundle);

			}
		});

		// Example: with selectedPosition 3, only row 3 shows its background image, and every other
		// row hides it.
		if(position == selectedPosition){
			holder.backgroundImage.setVisibility(View.VISIBLE);
		}else{
			holder.backgroundImage.setVisibility(View.GONE);
		}

		return convertView;
	}
	
	/**
	 * Returns true only when the font file existed at call time, even if building the typeface
	 * then failed.
	 */
	protected boolean loadFontPreview(final Font font, final TextView view)
	{
		// The tag ties this view to the font it is showing; the load callback compares against it
		// by reference.
		view.setTag(font);
		String target = font.getFilePath();
		File file = new File(target);
		boolean isLoad = false;
		if (file.exists())
		{
			isLoad = true;
			try
			{
				Typeface tf = Typeface.createFromFile(new File(font.getFilePath()));
				view.setTypeface(tf);
			}
			catch (Exception e)
			{
				e.printStackTrace();
				// An unreadable file falls back to the default typeface, so the label stays
				// visible.
				view.setTypeface(Typeface.DEFAULT);
			}
		}
		else
		{
			view.setTypeface(Typeface.DEFAULT);
			// font file not present yet: load it and retry the preview once it arrives
			AppBootstrap.getInstance().loadTypeface(new FontLoadListener()
			{
				@Override
				public void onLoaded(String fontName, Typeface typeface)
				{
					// By the time the load finishes, the view may have been rebound to another
					// font. The preview is redone only if it still holds this exact Font object.
					if (view.getTag() == font) {
						loadFontPreview(font, view);
					}
				}

				@Override
				public void onFailed(String errMsg, String fontName)
				{
				}
			}, font);
		}
		return isLoad;
	}
	
	/**
	 * Caches the row's selection background, add-more button and font label so recycled rows skip
	 * findViewById.
	 */
	class FontViewHolder{
		public ImageView backgroundImage;
		public Button addMoreButton;
		public TextView typeText;
	}

}
