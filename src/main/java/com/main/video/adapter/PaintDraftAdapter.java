/*
 * Each grid cell is built in code as a square FrameLayout holding a centre-cropped thumbnail and a
 * top-right tick, and it is reused through a ViewHolder tag. A thumbnail is decoded on its first
 * bind, downsampled to roughly the cell size, and cached by file path until removeItems or release
 * recycles it. The selection is a set of position strings kept apart from the data. select and
 * deselect don't refresh the grid; the caller must call notifyDataSetChanged.
 */
package com.main.video.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;

import org.dradelor.videoeditor.database.PaintDraftEntity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The grid of paint drafts: each cell shows the draft's thumbnail, and a tick over the drafts
 * selected for deletion. Selections are kept by position, as strings.
 */
public class PaintDraftAdapter extends BaseAdapter {
	private final Context context;
	private final int cellSize;
	private List<PaintDraftEntity> data = new ArrayList<PaintDraftEntity>();
	private final Set<String> selected = new HashSet<String>();
	private final Map<String, Bitmap> thumbnails = new HashMap<String, Bitmap>();

	public static class ViewHolder {
		public ImageView thumbnail;
		public ImageView selectedIcon;
	}

	public PaintDraftAdapter(Context context, int screenWidth, int screenHeight) {
		this.context = context;
		// the grid's columns are 4/9 of the screen width
		this.cellSize = screenWidth * 4 / 9;
	}

	public void setData(List<PaintDraftEntity> drafts) {
		// The given list is kept, not copied, so removeItems also removes drafts from the caller's
		// list.
		data = drafts == null ? new ArrayList<PaintDraftEntity>() : drafts;
		notifyDataSetChanged();
	}

	/**
	 * The tick appears only after the next rebind or notifyDataSetChanged.
	 */
	public void select(String position) {
		selected.add(position);
	}

	public void deselect(String position) {
		selected.remove(position);
	}

	public void clearSelection() {
		selected.clear();
		notifyDataSetChanged();
	}

	public void removeItems(List<PaintDraftEntity> drafts) {
		for (PaintDraftEntity draft : drafts) {
			// A removed draft's bitmap is recycled and dropped from the cache, so the cache holds
			// only bitmaps of drafts still shown.
			Bitmap bitmap = thumbnails.remove(draft.getThumbnailPciturePath());
			if (bitmap != null) {
				bitmap.recycle();
			}
		}
		// removeAll matches drafts with equals.
		data.removeAll(drafts);
		// Removal shifts positions, so any kept selection would point at a different draft; the
		// whole selection is dropped instead.
		selected.clear();
		notifyDataSetChanged();
	}

	/** Frees the thumbnails; call when the grid goes away. */
	public void release() {
		for (Bitmap bitmap : thumbnails.values()) {
			bitmap.recycle();
		}
		// Emptying the cache makes a later bind decode the file again rather than reuse a recycled
		// bitmap.
		thumbnails.clear();
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public Object getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			FrameLayout cell = new FrameLayout(context);
			cell.setLayoutParams(new AbsListView.LayoutParams(cellSize, cellSize));
			holder = new ViewHolder();
			holder.thumbnail = new ImageView(context);
			holder.thumbnail.setScaleType(ImageView.ScaleType.CENTER_CROP);
			holder.thumbnail.setBackgroundColor(Color.WHITE);
			cell.addView(holder.thumbnail, new FrameLayout.LayoutParams(cellSize, cellSize));
			holder.selectedIcon = new ImageView(context);
			holder.selectedIcon.setImageResource(android.R.drawable.checkbox_on_background);
			cell.addView(holder.selectedIcon, new FrameLayout.LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.RIGHT));
			cell.setTag(holder);
			convertView = cell;
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.thumbnail.setImageBitmap(thumbnailOf(data.get(position)));
		// position + "" gives the same string form that select and deselect store; for example,
		// position 3 becomes "3".
		holder.selectedIcon.setVisibility(selected.contains(position + "") ? View.VISIBLE : View.GONE);
		return convertView;
	}

	private Bitmap thumbnailOf(PaintDraftEntity draft) {
		String path = draft.getThumbnailPciturePath();
		Bitmap bitmap = thumbnails.get(path);
		// A null path returns null and leaves the cell's white background. A failed decode isn't
		// cached, so the next bind tries again.
		if (bitmap == null && path != null) {
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(path, options);
			// The bounds pass fills only outWidth and outHeight. The sample size is the smaller
			// side divided by the cell size, but at least 1. For example, a 2000x1500 file in a
			// 480 cell gives 1500/480 = 3, which the decoder may round down to 2, giving 1000x750.
			options.inSampleSize = Math.max(1, Math.min(options.outWidth, options.outHeight) / Math.max(1, cellSize));
			options.inJustDecodeBounds = false;
			bitmap = BitmapFactory.decodeFile(path, options);
			if (bitmap != null) {
				thumbnails.put(path, bitmap);
			}
		}
		return bitmap;
	}
}
