/*
 * Shows the project's clips in a grid and sends each edit through EditorPhotoActivity. The project
 * goes out with every edit request and comes back in the result, which may replace the held
 * MediaDatabase and may ask for one clip's removal; the adapter is then pointed at whatever
 * database is current. Next returns the project as RESULT_OK, while back sets no result.
 */
package com.main.video.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.main.video.adapter.MomentAdapter;
import com.videoshow.editor.videoslide.R;

import org.dradelor.videoeditor.database.MediaDatabase;

/**
 * The clips of the project handed in as serializableImgData, in a grid. Edit opens
 * EditorPhotoActivity on one clip, whose result (1115) brings the changed project back, or the
 * deletion of that clip; Next returns the project to the caller.
 */
public class EditorMomentsActivity extends BaseActivity implements MomentAdapter.OnMomentEditListener {

	private static final int REQUEST_EDIT_PHOTO = 1115;

	private MediaDatabase mediaDatabase;
	private MomentAdapter momentAdapter;
	private TextView titleView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_editor_moments);
		mediaDatabase = (MediaDatabase) getIntent().getSerializableExtra("serializableImgData");
		if (mediaDatabase == null) {
			finish();
			return;
		}
		titleView = (TextView) findViewById(R.id.tv_title);
		titleView.setText(R.string.editmoment);
		GridView grid = (GridView) findViewById(R.id.gv_editor_moments);
		momentAdapter = new MomentAdapter(this, mediaDatabase, titleView);
		momentAdapter.setEditListener(this);
		grid.setAdapter(momentAdapter);
		findViewById(R.id.rl_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		findViewById(R.id.rl_next).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.putExtra("serializableImgData", mediaDatabase);
				setResult(RESULT_OK, intent);
				finish();
			}
		});
	}

	@Override
	public void onEdit(int position) {
		Intent intent = new Intent(this, EditorPhotoActivity.class);
		Bundle bundle = new Bundle();
		bundle.putSerializable("serializableImgData", mediaDatabase);
		bundle.putInt("itemPosition", position);
		intent.putExtras(bundle);
		startActivityForResult(intent, REQUEST_EDIT_PHOTO);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Acts only on a result from the photo editor that carries the custom code 1115, not
		// RESULT_OK, and an intent.
		if (requestCode != REQUEST_EDIT_PHOTO || resultCode != 1115 || data == null) {
			return;
		}
		MediaDatabase result = (MediaDatabase) data.getSerializableExtra("serializableImgData");
		if (result != null) {
			// The returned project replaces the held one, so later edits and the final result use
			// it.
			mediaDatabase = result;
		}
		if (data.getBooleanExtra("isDelete", false)) {
			int position = data.getIntExtra("itemPosition", -1);
			// The position is range-checked because the extra defaults to -1 when absent;
			// updateIndex then renumbers the clips that remain.
			if (position >= 0 && position < mediaDatabase.getClipArray().size()) {
				mediaDatabase.getClipArray().remove(position);
				mediaDatabase.updateIndex();
			}
		}
		// The adapter gets the database again since the object may have been replaced above.
		momentAdapter.setDatabase(mediaDatabase);
		momentAdapter.notifyDataSetChanged();
	}
}
