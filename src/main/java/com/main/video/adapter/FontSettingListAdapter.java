/*
 * Lists installed fonts, each drawn in its own typeface, with a remove control on every row.
 * Tapping remove opens a confirm dialog. Confirming removes the font through AppBootstrap and from
 * the backing list, then refreshes the view. The preview logic tags each title with its font so an
 * asynchronous typeface load only redraws a row that still shows that font.
 */
package com.main.video.adapter;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.main.video.util.DialogUtil;
import com.videoshow.editor.videoslide.R;
import com.xx.font.AppBootstrap;
import com.xx.font.listener.DownloadCallback;
import com.xx.font.listener.FontLoadListener;
import com.xx.font.model.Font;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class FontSettingListAdapter extends BaseAdapter {

	private Activity activity;
	private AppBootstrap fontManager;
	/**
	 * The last confirm dialog shown. It is checked before a new one opens, so repeated taps do not
	 * stack dialogs.
	 */
	private Dialog removeDialog = null;
	private ArrayList<Font> fonts = new ArrayList<Font>();
	public FontSettingListAdapter(Activity activity) {
		this.activity = activity;
		fontManager = AppBootstrap.getInstance();
	}

	@Override
	public int getCount() {
		// Returns 0 for a null list rather than throwing.
		return fonts != null ? fonts.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return fonts.get(position);

	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		SettingViewHolder viewHolder = null;
		final Font font = fonts.get(position);

		if (convertView == null) {
			viewHolder = new SettingViewHolder();
			convertView = View.inflate(activity, R.layout.adapter_font_setting_list_item, null);
			viewHolder.title = (TextView) convertView.findViewById(R.id.tv_title);
			viewHolder.removeLayout = (RelativeLayout) convertView.findViewById(R.id.rl_remove_font_setting_item);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (SettingViewHolder) convertView.getTag();
		}

		loadFontPreview(font, viewHolder.title);

		// The listener captures this bind's position and font. It is replaced each time the row is
		// rebound.
		viewHolder.removeLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (removeDialog == null || !removeDialog.isShowing()) {
					showRemoveDialog(position, font);
				}
			}
		});

		String title = font.getTitle();
		viewHolder.title.setText("" + title);
		return convertView;
	}

	class SettingViewHolder {
		TextView title;
		RelativeLayout removeLayout;
	}

	private void showRemoveDialog(final int position, final Font font) {
		// Drops the request when the captured position is beyond the current list size or the font
		// is null.
		if (fonts != null && position < fonts.size() && font != null) {

			String messageStr = activity.getString(R.string.setting_remove_font);
			removeDialog = DialogUtil.showConfirmDialog(activity, activity.getString(R.string.editor_exit_title), messageStr, true, new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The font is removed from the font manager first, and only then from this
					// adapter's list.
					AppBootstrap.getInstance().removeFont(font);
					// Removes by the font itself because the list may change while the dialog is open.
					fonts.remove(font);
					notifyDataSetChanged();
				}
			});

		}
	}



	/**
	 * Same preview logic as in the download list. onLoaded reruns this method with the same
	 * TextView while it still shows the same font.
	 */
	protected boolean loadFontPreview(final Font font, final TextView title) {
		boolean existState = true;
		title.setTag(font);
		File file = new File(font.getFilePath());
		if (file.exists()) {
			try {
				title.setTypeface(Typeface.createFromFile(new File(font.getFilePath())));
				title.setText(font.getTitle());
			} catch (Exception e) {
				e.printStackTrace();
				title.setTypeface(Typeface.DEFAULT);
			}
		} else {
			title.setTypeface(Typeface.DEFAULT);
			existState = false;
			AppBootstrap.getInstance().loadTypeface(new FontLoadListener() {

				@Override
				public void onLoaded(String fileName, Typeface typeface) {
					if (title.getTag() == font) {
						loadFontPreview(font, title);
					}
				}

				@Override
				public void onFailed(String fileName, String errorMessage) {
				}
			}, font);
		}
		return existState;
	}

	/**
	 * Ignores null or empty input. It appends without calling notifyDataSetChanged.
	 */
	public void addFonts(List<Font> addFonts) {
		if (addFonts != null && addFonts.size() > 0) {
			this.fonts.addAll(addFonts);
		}

	}
	public void clearFonts() {
		this.fonts.clear();
	}

	/**
	 * The anonymous subclass overrides nothing.
	 */
	public DownloadCallback callback = new DownloadCallback() {
	};

}
