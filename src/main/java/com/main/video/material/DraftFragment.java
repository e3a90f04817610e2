/*
 * Shows the draft box's drafts in a list, reading them again from the app's draft box handler on
 * every resume so changes made elsewhere appear. Each row shows a square thumbnail of the draft's
 * first clip, its show time as a date and its clip count, and has a delete button that rereads the
 * list after a successful delete. A tap hands the draft's project database and the draft itself to
 * EditAc. onCreateView must run before onResume, because loadDrafts uses the adapter and the empty
 * view it creates.
 */
package com.main.video.material;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.main.video.App;
import com.main.video.activity.EditAc;
import com.main.video.image.ImageLoader;
import com.videoshow.editor.videoslide.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.dradelor.videoeditor.database.DraftBoxEntity;
import org.dradelor.videoeditor.database.MediaDatabase;

/**
 * The saved drafts, newest first. A tap opens the draft in the editor (which then saves into the
 * same draft); the delete button removes it.
 */
public class DraftFragment extends Fragment {

	private Context context;
	private ListView listView;
	private TextView emptyView;
	private ImageLoader imageLoader;
	private final ArrayList<DraftBoxEntity> drafts = new ArrayList<DraftBoxEntity>();
	private DraftAdapter adapter;

	public DraftFragment() {
	}

	/**
	 * The context kept here is replaced in onCreateView by the activity, so both constructors end
	 * up with the same context.
	 */
	public DraftFragment(Context context) {
		this.context = context;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		context = getActivity();
		View view = inflater.inflate(R.layout.fragment_studio_list, container, false);
		listView = (ListView) view.findViewById(R.id.lv_studio_list);
		emptyView = (TextView) view.findViewById(R.id.tv_studio_empty);
		emptyView.setText(R.string.studio_no_draft);
		// Each fragment gets its own thumbnail cache; the worker threads are shared by all
		// loaders.
		imageLoader = new ImageLoader(context);
		adapter = new DraftAdapter();
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				// The position indexes drafts directly, as the list has no header rows.
				openDraft(drafts.get(position));
			}
		});
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		loadDrafts();
	}

	private void loadDrafts() {
		// Cleared and refilled in place so the adapter keeps reading the same list object.
		drafts.clear();
		drafts.addAll(App.getInstance().getDraftBoxHandler().getDraftList());
		adapter.notifyDataSetChanged();
		emptyView.setVisibility(drafts.isEmpty() ? View.VISIBLE : View.GONE);
	}

	private void openDraft(DraftBoxEntity entity) {
		MediaDatabase database = entity.getPreviewProjectDatabase();
		// A draft without project data does nothing on tap.
		if (database == null) {
			return;
		}
		Intent intent = new Intent(context, EditAc.class);
		intent.putExtra("serializableImgData", database);
		intent.putExtra("draftboxentity", entity);
		startActivity(intent);
	}

	private class DraftAdapter extends BaseAdapter {

		private final SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm");

		@Override
		public int getCount() {
			return drafts.size();
		}

		@Override
		public Object getItem(int position) {
			return drafts.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Reused rows are rebound in full below, so no value from an earlier draft stays
			// visible.
			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(R.layout.item_studio, parent, false);
			}
			final DraftBoxEntity entity = drafts.get(position);
			ImageView thumb = (ImageView) convertView.findViewById(R.id.iv_studio_thumb);
			TextView name = (TextView) convertView.findViewById(R.id.tv_studio_name);
			TextView info = (TextView) convertView.findViewById(R.id.tv_studio_info);
			View delete = convertView.findViewById(R.id.bt_studio_delete);
			MediaDatabase database = entity.getPreviewProjectDatabase();
			// A missing database or clip array counts as zero clips, which also keeps get(0) from
			// running on an empty list.
			int clipCount = database == null || database.getClipArray() == null ? 0 : database.getClipArray().size();
			if (clipCount > 0) {
				imageLoader.displayImage(database.getClipArray().get(0).path, thumb, "hsview", true);
			} else {
				// Cleared so a reused row shows no thumbnail from an earlier draft.
				thumb.setImageDrawable(null);
			}
			// The show time is taken as milliseconds since the epoch.
			name.setText(format.format(new Date(entity.getShowtime())));
			info.setText(getString(R.string.home_draft_clips, clipCount));
			delete.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The list is read again only when the handler reports the delete succeeded.
					if (App.getInstance().getDraftBoxHandler().deleteDraft(entity)) {
						loadDrafts();
					}
				}
			});
			return convertView;
		}
	}
}
