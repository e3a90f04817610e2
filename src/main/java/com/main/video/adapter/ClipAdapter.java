/*
 * Builds the strip of captured clips, one cell per file path in the shared clipPaths list, with a
 * thumbnail, a delete button and a duration label. updateOrientation stores the rotation state and
 * redraws, then clears the rotating flag after 500 ms and redraws again, so each cell's
 * RotateViewGroup sees the change twice. Durations come from the static durationCache, then from
 * BitmapRotator.getDuration, and only if that gives a negative value from a background
 * DurationTask that fills the cache. Deleting removes the path from clipPaths, refreshes and
 * notifies the listener.
 */
package com.main.video.adapter;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.main.video.activity.Tools;
import com.main.video.image.ImageLoader;
import com.main.video.image.BitmapRotator;
import com.main.video.util.Orientation;
import com.main.video.view.RotateViewGroup;
import com.videoshow.editor.videoslide.R;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.melvetor.danmaku.helper.SystemUtility;

public class ClipAdapter extends BaseAdapter {

	/**
	 * Shared by every adapter instance and written from DurationTask's worker thread, hence the
	 * synchronized wrapper; keys are clip paths and values the durations passed to the formatter.
	 */
	public static Map<String,Integer> durationCache = Collections.synchronizedMap(new HashMap<String,Integer>());
	
	private Context context;
	private LayoutInflater inflater;
	private boolean rotating = false;
	private int rotation = 0;
	private Orientation orientation = Orientation.PORTRAIT;

	/**
	 * Held by reference and changed in place by the delete button, so the owner of this list sees
	 * removals.
	 */
	public List<String> clipPaths;
	
	private ImageLoader imageLoader;
	private OnClipChangeListener listener;

	public ClipAdapter(Context context, List<String> paths, OnClipChangeListener listener) {
		this.context = context;
		inflater = LayoutInflater.from(context);
		imageLoader = new ImageLoader(context);
		this.clipPaths = paths;
		this.listener = listener;
	}
	

	Handler handler = new Handler();
	/**
	 * The first refresh draws cells with rotating set; the delayed one, 500 ms later, draws them
	 * again with rotating false.
	 */
	public void updateOrientation(Orientation orientation,int rotation,boolean rotating) {
		this.orientation = orientation;
		this.rotating = rotating;
		this.rotation = rotation;
		notifyDataSetChanged();
		handler.postDelayed(new Runnable() {

			@Override
			public void run() {
				ClipAdapter.this.rotating = false;
				notifyDataSetChanged();
			}
			
		}, 500);
	}
	
	public void setListener(OnClipChangeListener listener) {
		this.listener = listener;
	}

	public int getCount() {
		return clipPaths != null ? clipPaths.size() : 0;
	}

	public Object getItem(int position) {
		return getPath(position);
	}

	public String getPath(int position) {
		// A null list returns null rather than throwing; an out-of-range position still throws
		// from List.get.
		return clipPaths != null ? clipPaths.get(position) : null;
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.adapter_capture_clip, null);
			holder.rotateLayout = (RotateViewGroup)convertView.findViewById(R.id.item_rotate_layout);
			holder.subscribeLayout = (RelativeLayout)convertView.findViewById(R.id.rl_subscribe);
			holder.sourceImage = (ImageView) convertView.findViewById(R.id.clip_src);
			holder.deleteImage = (ImageView) convertView.findViewById(R.id.clip_del);
			holder.durationText = (TextView) convertView.findViewById(R.id.clip_duration);
			holder.videoLayout = (LinearLayout) convertView.findViewById(R.id.clip_ln_video);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Runs on every bind, for new and recycled cells alike, so each cell follows the adapter's
		// current orientation.
		holder.rotateLayout.updateOrientation(orientation, rotation, rotating);
		
		final String path = clipPaths.get(position);
		// The path is stored as the label's tag so that a DurationTask started for this cell can
		// check, on finishing, that the recycled view still shows the same clip.
		holder.durationText.setTag(path);
		if (durationCache.containsKey(path)){
			int duration = durationCache.get(path);
			holder.durationText.setText(SystemUtility.getTimeMinSecFormt(duration));
		}else {
			// A negative value is treated as unknown and handed to the background task; any other
			// value is shown and cached at once.
			int duration = BitmapRotator.getDuration(path); 
			if (duration < 0){
				new DurationTask(holder.durationText).execute(new String[]{path});
			}else {
				holder.durationText.setText(SystemUtility.getTimeMinSecFormt(duration));
				durationCache.put(path, duration);
			}
		}
		imageLoader.displayImage(path,holder.sourceImage,"sortclip",true);

		// The listener captures the position and path of this bind; onClipsChanged is called
		// before onClipRemoved, after the list has already shrunk.
		holder.deleteImage.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				clipPaths.remove(position);
				notifyDataSetChanged();
				if (listener != null) {
					listener.onClipsChanged();
					listener.onClipRemoved(position, path);
				}
			}
		});
		return convertView;
	}

	private class ViewHolder {
		RotateViewGroup rotateLayout;
		RelativeLayout subscribeLayout;
		ImageView sourceImage; // 显示的图片
		ImageView deleteImage;
		TextView durationText;
		LinearLayout videoLayout;
	}

	public interface OnClipChangeListener {
		public void onClipsChanged();

		public void onClipRemoved(int position, String path);
	}
	
	/**
	 * Raw AsyncTask: doInBackground receives the String array passed to execute and returns a
	 * boxed Integer, which onPostExecute casts back.
	 */
	private class DurationTask extends AsyncTask{
		private TextView durationView ;
		private final Object boundTag;
		
		private DurationTask(TextView textView) {
			durationView = textView;
			// Snapshot of the label's tag, which is the clip path, taken on the UI thread when the
			// task is created.
			boundTag = textView.getTag();
		}

		protected Integer computeDuration(String... params) {
			String clipPath = params[0];
			int[] wAndH = Tools.getVideoRealWidthHeight(clipPath);
            // Index 3 of the returned array is taken as the duration; the value is cached before
            // being shown, so later binds skip the task.
            int videoDuration = wAndH[3];//视频时间
            durationCache.put(clipPath, videoDuration);
            
			return videoDuration;
		}
		
		protected void showDuration(Integer duration){
			try{
				durationView.setText(SystemUtility.getTimeMinSecFormt(duration));
			}catch(Exception e){
				e.printStackTrace();
				// Any failure while formatting leaves this fixed placeholder text in the label.
				durationView.setText("00:00.0");
			}
			
		}

		@Override
		protected Object doInBackground(Object... params) {
			return computeDuration((String[])params);
		}

		@Override
		protected void onPostExecute(Object result) {
			// Writes only if the label's tag still equals the path the task was started for; a
			// recycled view now bound to another clip is left alone.
			if (boundTag != null && boundTag.equals(durationView.getTag())) {
				showDuration((Integer) result);
			}
		}
		
		
		
	}
}
