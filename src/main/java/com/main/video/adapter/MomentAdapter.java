/*
 * Shows the clips of a MediaDatabase as a grid, each cell with a thumbnail, a delete button and an
 * edit button, and a duration only for videos. Both buttons carry their position as a tag and
 * share this adapter's onClick: edit passes the position to OnMomentEditListener, and delete opens
 * a confirm dialog whose callback removes the clip, redraws, rewrites the count shown in countView
 * and calls database.updateIndex. setDatabase swaps in another database and its clip list without
 * redrawing.
 */
package com.main.video.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.main.video.image.ImageLoader;
import com.main.video.image.BitmapRotator;
import com.main.video.tool.LogUtil;
import com.main.video.util.DialogUtil;
import com.videoshow.editor.videoslide.R;

import java.util.ArrayList;

import org.melvetor.danmaku.helper.SystemUtility;
import org.dradelor.videoeditor.database.MediaClip;
import org.dradelor.videoeditor.database.MediaDatabase;
import org.dradelor.videoeditor.database.VideoEditData;

public class MomentAdapter extends BaseAdapter implements View.OnClickListener {
	private static final String logTag = MomentAdapter.class.getSimpleName().toString();

	private Context context;
	private LayoutInflater inflater;
	public ImageLoader imageLoader;

	private MediaDatabase database = null;
	private ArrayList<MediaClip> clips;
	private TextView countView ;
	
	private OnMomentEditListener editListener;

	public MomentAdapter(Context context, MediaDatabase database,TextView countView) {
		this.context = context;
		this.database = database;
		inflater = LayoutInflater.from(context);
		imageLoader = new ImageLoader(context);
		this.countView = countView;
		// The clip list is taken once here and again in setDatabase; removals go through this
		// list.
		clips = database.getClipArray();
	}
	
	public void setDatabase(MediaDatabase database){
		this.database = database;
		clips = database.getClipArray();
	}

	@Override
	public int getCount() {
		return clips == null ? 0 : clips.size();
	}

	@Override
	public Object getItem(int position) {
		return clips == null ? null : clips.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater
					.inflate(R.layout.adaptereditormoment_gvitem, null);
			holder.imageView = (ImageView) convertView
					.findViewById(R.id.img_moment);
			holder.deleteButton = (Button) convertView
					.findViewById(R.id.btn_momentDelete);
			holder.editButton = (Button) convertView
					.findViewById(R.id.btn_momentEditor);
			holder.timeText = (TextView) convertView
					.findViewById(R.id.momentTime);
			holder.layout = (LinearLayout)convertView.findViewById(R.id.momentLn);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		MediaClip mClip = clips.get(position);
		float duration = mClip.duration;// 总时间长度
		// Rotation is reset at the start of each bind so a recycled view never keeps the rotation
		// of an earlier photo.
		holder.imageView.setRotation(0f);
		if (mClip.mediaType == VideoEditData.VIDEO_TYPE) {
			// A non-empty momentPath is preferred as the video thumbnail; otherwise the clip's own
			// path is loaded under a different cache key.
			if (mClip.momentPath != null && mClip.momentPath.length()>0) {
				String path = mClip.momentPath;
				imageLoader.displayImage(path, holder.imageView,"hsview");
			} else {
				String path = mClip.path;
				imageLoader.displayImage(path, holder.imageView, "editor_choose_detail_video");
			}
			holder.layout.setVisibility(View.VISIBLE);
			holder.timeText.setVisibility(View.VISIBLE);
			
			// The float duration is cut to an int before formatting.
			holder.timeText.setText(SystemUtility.getTimeMinSecFormt((int)duration));
		} else {
			String path;
			
			if (mClip.momentPath != null && mClip.momentPath.length() > 0 ) {
				path = mClip.momentPath;
				holder.imageView.setRotation(0f);
			} else {
				path = mClip.path;
				// Rotation is applied only to the original photo path; a momentPath image is shown
				// with rotation 0.
				if (mClip.video_rotate != 0)
					BitmapRotator.applyRotation(
							mClip.video_rotate, holder.imageView);
			}
			imageLoader.displayImage(path, holder.imageView, "hsview");
			
			// Photos hide the duration row, which video binds set back to visible on recycled
			// views.
			holder.layout.setVisibility(View.GONE);
			holder.timeText.setVisibility(View.GONE);
		}
		// Each button carries its position under its own tag key, read back in onClick; setting
		// them on every bind keeps recycled views pointing at the current row.
		holder.deleteButton.setTag(R.id.tag_momentdelete, position);
		holder.editButton.setTag(R.id.tag_momenteditor, position);
		holder.deleteButton.setOnClickListener(this);
		holder.editButton.setOnClickListener(this);

		return convertView;
	}

	private class ViewHolder {
		private ImageView imageView;
		private Button deleteButton;
		private Button editButton;
		private LinearLayout layout;
		private TextView timeText;
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.btn_momentDelete:
			LogUtil.debug(logTag, "onClick...Delete:" + v.getId());
			// The tag was stored as an Integer by getView and is unboxed here.
			int i = (Integer) v.getTag(R.id.tag_momentdelete);

			confirmClear(context,i);

			break;
		case R.id.btn_momentEditor:
			LogUtil.debug(logTag, "onClick...Editor:" + v.getId());

			int j = (Integer) v.getTag(R.id.tag_momenteditor);

			if (editListener != null)
				editListener.onEdit(j);

			break;
		default:
			break;
		}
	}

	public void setEditListener(OnMomentEditListener listener) {
		this.editListener = listener;
	}

	public interface OnMomentEditListener {
		public void onEdit(int position);
	}

	/**
	 * Nothing is removed until the dialog's confirm callback runs, and the position it removes is
	 * the one captured when the dialog opened.
	 */
	public void confirmClear(Context context,final int position) {

		DialogUtil.showConfirmDialog(context,
				context.getString(R.string.editor_choose_clear),
				context.getString(R.string.editor_choose_clear_content), true,
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						clips.remove(position);
		            	notifyDataSetChanged();
		            	// The count suffix is added only while clips remain; an empty list shows
		            	// the bare label.
		            	if(clips.size()>0){
		            		countView.setText(MomentAdapter.this.context.getResources().getString(R.string.editmoment) + "(" + clips.size() + "个)");
		            	}else{
		            		countView.setText(MomentAdapter.this.context.getResources().getString(R.string.editmoment));
		            	}
		            	// Called after the removal so the database index matches the shortened
		            	// clip list.
		            	database.updateIndex();
					}
				});

	}
}
