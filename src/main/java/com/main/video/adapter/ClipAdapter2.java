/*
 * Supplies the views for a horizontal strip of MediaClip thumbnails, using one of two layouts
 * picked by type: type 0 rows carry a delete button, other types show a background on the selected
 * row. getView fills each recycled row with the clip's image and rotation, then tags the views
 * with their position. The touch and long-click listeners share pressedPosition, pressEvent and
 * pressed, so a long press starts a drag in the HorizontalListView only while the same item is
 * still held. Later move and up events go to the list view. setClips must supply the list before
 * rows are bound; until then getCount reports zero.
 */
package com.main.video.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.main.video.image.ImageLoader;
import com.main.video.image.BitmapRotator;
import com.main.video.tool.HorizontalListView;
import com.videoshow.editor.videoslide.R;

import java.util.ArrayList;

import org.dradelor.videoeditor.database.MediaClip;

/** Adapter for the clip strip shown in a HorizontalListView */
public class ClipAdapter2 extends BaseAdapter {
	public final Context context;
	public ArrayList<MediaClip> clips;
	public ImageLoader imageLoader;
	public int type = 0;
	/**
	 * -1 means no row is selected; setSelected redraws only when the value really changes.
	 */
	public int selectedPosition = -1;
	public int layoutRes;

	private HorizontalListView listView;
	
	private View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// The tag is the Integer position set in getView, so the cast holds for delete buttons
			// bound there.
			int position = (Integer) v.getTag();
			listView.removeItem(position);
		}
	};
	
	/**
	 * Shared by the touch and long-click listeners: the touch listener writes these and the
	 * long-click listener reads them.
	 */
	int pressedPosition = 0;
	MotionEvent pressEvent = null;
	boolean pressed = false;


	private View.OnTouchListener touchListener = new View.OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				pressedPosition = (Integer) v.getTag();
				// A copy is kept because the framework may reuse the original event after this
				// callback, and startDrag needs the down event later.
				pressEvent = MotionEvent.obtain(event);
				pressed = true;
				break;
			case MotionEvent.ACTION_MOVE:
				listView.setItemTonTouchEventMove(event);
				break;
			case MotionEvent.ACTION_UP:
				listView.setItemTonTouchEventUp(event);
				pressed = false;
				break;
			}
			// Returning false leaves the event to the view itself, which is what lets it detect
			// the long click below.
			return false;
		}
	};
	

	private View.OnLongClickListener longClickListener = new View.OnLongClickListener() {
		@Override
		public boolean onLongClick(View v) {

			int position = (Integer) v.getTag();
			// Start dragging only if the long press belongs to the item that was touched down
			if (pressedPosition == position && pressed) {
				// The view under the stored down coordinates replaces the view that received the
				// long click.
				v = listView.getItemViewAt(pressEvent);
				listView.startDrag(v, pressEvent, position);
			}
			return false;
		}
	};
	@Override
	public Object getItem(int position) {
		return getClip(position);
	}

	public ClipAdapter2(Context context, int type,HorizontalListView lv) {
		this.context = context;
		this.imageLoader = new ImageLoader(context);
		this.type = type;
		this.listView = lv;
		// Type 0 uses the layout that holds the delete button; any other type uses the one with
		// the selection background.
		if (this.type == 0) {
			this.layoutRes = R.layout.img_editor_slidingview_item;
		} else {
			this.layoutRes = R.layout.img_editor_slidingview_itemto;
		}
	}

	@Override
	public int getCount() {
		return clips != null ? clips.size() : 0;
	}

	public MediaClip getClip(int position) {
		// Throws if setClips was never called or the position is outside the list.
		return clips.get(position);
	}

	/**
	 * @see android.widget.ListAdapter#getItemId(int)
	 */
	@Override
	public long getItemId(int position) {
		// The id is just the position, so ids change when clips are reordered or removed.
		return position;
	}

	public void setClips(ArrayList<MediaClip> clips) {
		this.clips = clips;
		// Stores the caller's list itself, so later changes to it show up at the next redraw.
		notifyDataSetChanged();
	}

	public void setSelected(int selectedPosition) {
		if (this.selectedPosition != selectedPosition) {
			this.selectedPosition = selectedPosition;
			notifyDataSetChanged();
		}
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		ClipViewHolder holder = null;
		View view = null;
		if (convertView == null) {

			view = LayoutInflater.from(context).inflate(this.layoutRes, null);
			holder = new ClipViewHolder();

			holder.image = (ImageView) view.findViewById(R.id.itemImage);
			holder.background = (ImageView) view.findViewById(R.id.itemImageBack);
			if (type == 0) {
				// Only type 0 layouts have a delete button; for other types it stays null, and
				// each later use is behind the same type check.
				holder.deleteButton = (ImageView) view.findViewById(R.id.itemDetele);
			}
			view.setTag(holder);
		} else {
			view = convertView;
			holder = (ClipViewHolder) convertView.getTag();
		}

		MediaClip clip = getClip(position);
		String path = null;
		// A non-empty momentPath wins; otherwise the clip's own path is shown.
		if (clip.momentPath != null && clip.momentPath.length() > 0) {
			path = clip.momentPath;
		} else {
			path = clip.path;
		}

		if (type != 0) {
			if (position == this.selectedPosition) {
				holder.background.setVisibility(View.VISIBLE);
			} else {
				holder.background.setVisibility(View.GONE);
			}
		}

		// Videos (mediaType 1) take the rotation read from the file unless rotate_changed is set,
		// then video_rotate. Anything else is reset to 0, since a recycled view may still hold an
		// old rotation.
		if (clip.mediaType == 1 && clip.rotate_changed == false) {
			BitmapRotator.applyRotation(BitmapRotator.getVideoRotation(path), holder.image);
		} else if (clip.mediaType == 1 && clip.rotate_changed == true) {
			BitmapRotator.applyRotation(clip.video_rotate, holder.image);
		} else {
			BitmapRotator.applyRotation(0, holder.image);
		}

		imageLoader.displayImage(path, holder.image, "hsview");

		if (type == 0) {
			holder.deleteButton.setTag(Integer.valueOf(position));
			holder.deleteButton.setOnClickListener(clickListener);
		}
		// Tags and listeners are set again on every bind because a recycled view still carries the
		// position of its last row.
		holder.image.setTag(Integer.valueOf(position));
		holder.image.setOnTouchListener(touchListener);
		holder.image.setOnLongClickListener(longClickListener);
		return view;
	}

	static class ClipViewHolder {
		public ImageView image;
		public ImageView background;
		public ImageView deleteButton;
	}

}
