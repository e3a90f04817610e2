/*
 * Lists the .mp4 files of the export folder, newest first, in a list that is reread on every
 * resume and whenever the video menu reports a rename or delete through the handler. Each row
 * shows a square thumbnail, the file name, and the modification time with the size in KB; its
 * delete button removes the file and rereads the list when that succeeds. A tap opens the video
 * menu for that file with this fragment's handler and the row position. onCreateView must run
 * before any reload, since loadVideos uses the adapter and the empty view created there.
 */
package com.main.video.material;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.main.video.effect.FileManager;
import com.main.video.image.ImageLoader;
import com.main.video.tool.FileActions;
import com.videoshow.editor.videoslide.R;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;

/**
 * The studio's "my videos" page: the exported videos (the .mp4 files of the export folder), newest
 * first. A tap opens the video menu (play, edit, share, delete, rename, details); the delete button
 * removes the file.
 */
public class MyVideoFragment extends Fragment {

	private Context context;
	private ListView listView;
	private TextView emptyView;
	private ImageLoader imageLoader;
	private final ArrayList<File> videos = new ArrayList<File>();
	private VideoAdapter adapter;
	/** The video menu reports a rename (what 1) and a delete (what 2): the list is read again. */
	private final Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 1 || msg.what == 2) {
				loadVideos();
			}
		}
	};

	public MyVideoFragment() {
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The activity serves as context for inflating rows, the thumbnail loader and the video
		// menu.
		context = getActivity();
		View view = inflater.inflate(R.layout.fragment_studio_list, container, false);
		listView = (ListView) view.findViewById(R.id.lv_studio_list);
		emptyView = (TextView) view.findViewById(R.id.tv_studio_empty);
		emptyView.setText(R.string.studio_no_video);
		imageLoader = new ImageLoader(context);
		adapter = new VideoAdapter();
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				// The handler and position go to the menu so it can report a rename (what 1) or a
				// delete (what 2) back to this list.
				FileActions.showVideoDialog(context, videos.get(position).getPath(), handler, position, getActivity());
			}
		});
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Rereading on resume picks up files added, renamed or removed while the page was hidden.
		loadVideos();
	}

	private void loadVideos() {
		videos.clear();
		// listFiles gives null when the folder is missing or cannot be read; the list then stays
		// empty and the empty text shows.
		File[] files = new File(FileManager.getDcimDirByType(3)).listFiles();
		if (files != null) {
			for (File f : files) {
				// Only plain files whose name ends in .mp4, in any case, are listed.
				if (f.isFile() && f.getName().toLowerCase().endsWith(".mp4")) {
					videos.add(f);
				}
			}
		}
		Collections.sort(videos, new Comparator<File>() {
			@Override
			public int compare(File a, File b) {
				// Comparing b before a sorts newest first; Long.compare avoids the overflow a
				// subtraction of the two times could give.
				return Long.compare(b.lastModified(), a.lastModified());
			}
		});
		adapter.notifyDataSetChanged();
		emptyView.setVisibility(videos.isEmpty() ? View.VISIBLE : View.GONE);
	}

	private class VideoAdapter extends BaseAdapter {

		private final SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm");

		@Override
		public int getCount() {
			return videos.size();
		}

		@Override
		public Object getItem(int position) {
			return videos.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(R.layout.item_studio, parent, false);
			}
			final File file = videos.get(position);
			ImageView thumb = (ImageView) convertView.findViewById(R.id.iv_studio_thumb);
			TextView name = (TextView) convertView.findViewById(R.id.tv_studio_name);
			TextView info = (TextView) convertView.findViewById(R.id.tv_studio_info);
			View delete = convertView.findViewById(R.id.bt_studio_delete);
			// The .mp4 name makes the loader take a video frame for the thumbnail.
			imageLoader.displayImage(file.getAbsolutePath(), thumb, "hsview", true);
			name.setText(file.getName());
			// The size is whole kilobytes by integer division: 1500 bytes shows as 1 KB, anything
			// under 1024 bytes as 0 KB.
			info.setText(format.format(new Date(file.lastModified())) + "  " + file.length() / 1024 + " KB");
			delete.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// When the delete fails, the list is left unchanged.
					if (file.delete()) {
						loadVideos();
					}
				}
			});
			return convertView;
		}
	}
}
