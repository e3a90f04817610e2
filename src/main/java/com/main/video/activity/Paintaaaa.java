/*
 * Lists saved drawing drafts in a grid and lets the user pick one or delete several. Drafts are
 * read, sorted and trimmed to FxConfig.maxDraftCount on an AsyncTask, and the surplus is removed
 * from storage by a separate thread after the list is shown. A tap returns the chosen draft to the
 * caller as the paintDraft extra with RESULT_OK. A long press switches to selection mode, where
 * taps toggle items and the delete button removes their files after confirmation. selectedDrafts,
 * the adapter's position-keyed selection and selectionMode are updated together on every selection
 * change.
 */
package com.main.video.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.main.video.App;
import com.main.video.adapter.PaintDraftAdapter;
import com.main.video.pen.DraftComparator;
import com.main.video.tool.LogUtil;
import com.main.video.tool.ToastHelper;
import com.main.video.util.DialogUtil;
import com.main.video.util.FileUtil;
import com.videoshow.editor.videoslide.R;

import hl.productor.fxlib.FxConfig;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.dradelor.videoeditor.database.PaintDraftEntity;
import org.dradelor.videoeditor.database.PaintDraftHandler;
import org.dradelor.videoeditor.database.PaintDraftLoadImage;

public class Paintaaaa extends BaseActivity implements View.OnClickListener,
		AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {

	private GridView gridView;

	private ProgressBar progressBar;

	private PaintDraftAdapter adapter;

	/**
	 * Drafts in display order; the position passed to the click handlers indexes into this list.
	 */
	private List<PaintDraftEntity> drafts;

	private int screenWidth;
	private int screenHeight;
	private RelativeLayout backButtonLayout;
	private TextView titleView;
	private RelativeLayout deleteLayout;
	/**
	 * Entities currently marked for deletion, matched by equals when toggled.
	 */
	private List<PaintDraftEntity> selectedDrafts = new ArrayList<PaintDraftEntity>();
	/**
	 * loadedDrafts is only a scratch list used while trimming; overflowDrafts holds the drafts
	 * past the limit that are deleted after loading.
	 */
	private List<PaintDraftEntity> loadedDrafts = new ArrayList<>();
	private List<PaintDraftEntity> overflowDrafts = new ArrayList<>();

	/**
	 * True after a long press until deletion or back clears it; it changes what a tap does.
	 */
	private boolean selectionMode = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_paintdraft);

		drafts = new ArrayList<PaintDraftEntity>();
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		// Screen size must be known before initUi, because findViews sizes the grid columns from
		// it.
		screenWidth = dm.widthPixels;
		screenHeight = dm.heightPixels;
		// loadDrafts starts the task here, before the adapter exists; this works because
		// onPostExecute runs on the main thread after onCreate has returned and assigned it.
		initUi();
		adapter = new PaintDraftAdapter(this, screenWidth, screenHeight);
		gridView.setAdapter(adapter);
	}

	private void initUi() {
		findViews();
		loadDrafts();
	}



	private void findViews() {
		backButtonLayout = (RelativeLayout) findViewById(R.id.rl_back);
		backButtonLayout.setOnClickListener(this);
		deleteLayout = (RelativeLayout) findViewById(R.id.rl_next);
		deleteLayout.setOnClickListener(this);
		findViewById(R.id.iv_back_arrow).setVisibility(View.VISIBLE);
		findViewById(R.id.iv_next_delete).setVisibility(View.VISIBLE);
		titleView = (TextView) findViewById(R.id.tv_title);
		titleView.setText(getResources().getText(R.string.paintdraft));
		gridView = (GridView) findViewById(R.id.gv_paintdraft);
		progressBar = (ProgressBar) findViewById(R.id.pb_load_paintdraft);
		// Columns take four ninths of the width and rows are spaced by a thirtieth, in integer
		// math: a 1080 px screen gives 480 px columns and 36 px spacing.
		gridView.setColumnWidth(screenWidth * 4 / 9);
		gridView.setVerticalSpacing(screenWidth * 1 / 30);
		gridView.setOnItemClickListener(this);
		gridView.setOnItemLongClickListener(this);
	}

	private void loadDrafts() {
		progressBar.setVisibility(View.VISIBLE);
		new DraftLoadTask().execute();
	}

	class DraftLoadTask extends AsyncTask<Object, PaintDraftLoadImage, Boolean> {
		@Override
		public void onProgressUpdate(PaintDraftLoadImage... values) {
			updateProgress(values);
		}

		@Override
		protected Boolean doInBackground(Object... arg0) {
			return loadDraftsInBackground(arg0);
		}

		@Override
		protected void onPostExecute(Boolean result) {
			onLoadFinished(result);
		}

		/**
		 * Both outcomes show drafts; false only signals that trimming happened, which the overflow
		 * cleanup below handles.
		 */
		protected void onLoadFinished(Boolean isSuccess) {
			if (isSuccess) {
				adapter.setData(drafts);
			} else {
				adapter.setData(drafts);
			}

			progressBar.setVisibility(View.GONE);

			// drafts beyond the limit are removed from storage in the background
			if (overflowDrafts != null && overflowDrafts.size() > 0) {
				// Each draft's deletions share one try, so a failure skips the rest of that draft
				// but not the drafts after it.
				new Thread(new Runnable() {
					@Override
					public void run() {
						for (int m = 0; m < overflowDrafts.size(); m++) {
							try {
								FileUtil.deleteFile(overflowDrafts.get(m).getPaintDraftPath());
								// The value transparent marks a draft with no background file, so
								// no background path is deleted for it.
								if(!overflowDrafts.get(m).getBackgroundPicturePath().equals("transparent")){
									FileUtil.deleteFile(overflowDrafts.get(m).getBackgroundPicturePath());
								}
								FileUtil.deleteFile(overflowDrafts.get(m).getFroegroundPciturePath());
								FileUtil.deleteFile(overflowDrafts.get(m).getThumbnailPciturePath());
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}
				}).start();
			}
		}

		public void updateProgress(PaintDraftLoadImage... draftLoadImages) {
		}

		protected Boolean loadDraftsInBackground(Object... arg0) {
			PaintDraftHandler paintDraftHandler = App.getInstance().getPaintDraftHandler();
			List<String> listfile = paintDraftHandler
					.getPaintDraftAllFilesName(true);
			LogUtil.debug(null, "listfile.size()" + listfile.size());
			if (listfile != null && listfile.size() > 0) {
				// Names are walked from last to first, and null entities are skipped.
				for (int m = listfile.size() - 1; m >= 0; m--) {
					PaintDraftEntity paintDraft = paintDraftHandler
							.getPaintDraftData(listfile.get(m), true);
					if (paintDraft != null) {
						drafts.add(paintDraft);
					}
				}
			}

			boolean isSuccess = true;
			if (drafts != null) {
				try {
					// A failed sort is caught and leaves the list in loading order rather than
					// aborting the load.
					Collections.sort(drafts, new DraftComparator(-1));
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			// With a limit of 20 and 25 drafts, indexes 0 to 19 stay and 20 to 24 move to
			// overflowDrafts, so the sorted order decides which drafts survive.
			if (drafts.size() > FxConfig.maxDraftCount) {
				for (int i = 0; i < drafts.size(); i++) {
					PaintDraftEntity tmpPaintDraftEntity = drafts.get(i);
					if (i < FxConfig.maxDraftCount) {
						loadedDrafts.add(tmpPaintDraftEntity);
					} else {
						overflowDrafts.add(tmpPaintDraftEntity);
					}
				}
				// drafts is refilled in place so the same list object stays in use, and the
				// scratch list is emptied.
				drafts.clear();
				drafts.addAll(loadedDrafts);
				loadedDrafts.clear();
				isSuccess = false;
			}
			return isSuccess;
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
		}

	}

	@Override
	public void onClick(View view) {
		if (view == backButtonLayout) {
			finish();
		}  else if (view == deleteLayout) {
			// Delete with nothing selected only shows a hint; otherwise the files are removed only
			// after the dialog is confirmed.
			if (selectedDrafts.isEmpty() || selectedDrafts.size() == 0) {
				ToastHelper.showToast(
						getResources()
								.getString(R.string.paintdraft_no_select),
						-1, 1);
			} else {
				DialogUtil.showConfirmDialog(Paintaaaa.this,
				getString(R.string.editor_exit_title),
				getString(R.string.paintpad_draft_delete),true,
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						deleteSelectedDrafts();
					}
				});
			}
		}
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view,
			int position, long id) {

		PaintDraftEntity paintDraft = drafts.get(position);
		PaintDraftAdapter.ViewHolder tag = (PaintDraftAdapter.ViewHolder) view.getTag();
		boolean isConsumed = false;
		// A long press only starts selection mode and marks its item; once selection mode is
		// active it returns false and leaves the press unconsumed.
		if (!selectionMode) {
			selectionMode = true;
			deleteLayout.setVisibility(View.VISIBLE);
			isConsumed = true;
			tag.selectedIcon.setVisibility(View.VISIBLE);
			// The adapter tracks selection by position as a string, alongside the entity kept in
			// selectedDrafts.
			adapter.select(position + "");
			selectedDrafts.add(paintDraft);
		}

		return isConsumed;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {

		PaintDraftEntity paintDraft = drafts.get(position);
		PaintDraftAdapter.ViewHolder tag = (PaintDraftAdapter.ViewHolder) view.getTag();
		if (selectionMode) {
			// In selection mode a tap flips the item's mark in the view, the adapter and
			// selectedDrafts together.
			if (selectedDrafts.contains(paintDraft)) {
				tag.selectedIcon.setVisibility(View.GONE);
				adapter.deselect(position + "");
				selectedDrafts.remove(paintDraft);
			} else {
				tag.selectedIcon.setVisibility(View.VISIBLE);
				adapter.select(position + "");
				selectedDrafts.add(paintDraft);
			}
		} else {
			// Outside selection mode the tapped draft is returned to the caller and the screen
			// closes.
			Intent data = new Intent();
			data.putExtra("paintDraft", paintDraft);
			setResult(RESULT_OK, data);
			finish();
		}
	}

	private void deleteSelectedDrafts() {
		for (PaintDraftEntity paintDraft : selectedDrafts) {
			// Removes the draft record through the handler, then each image file that still
			// exists; the background is skipped when it is the transparent marker.
			App.getInstance().getPaintDraftHandler()
					.deletePaintDraftFullPath(paintDraft.getPaintDraftPath());
			if (FileUtil.isFileExist(paintDraft.getFroegroundPciturePath())) {
				FileUtil.deleteFile(paintDraft.getFroegroundPciturePath());
			}
			if (!paintDraft.getBackgroundPicturePath().equals("transparent")) {
				if (FileUtil.isFileExist(paintDraft.getBackgroundPicturePath())) {
					FileUtil.deleteFile(paintDraft.getBackgroundPicturePath());
				}
			}
			if (FileUtil.isFileExist(paintDraft.getThumbnailPciturePath())) {
				FileUtil.deleteFile(paintDraft.getThumbnailPciturePath());
			}
		}

		// Afterwards the grid drops the deleted items and the selection state is fully reset,
		// leaving selection mode.
		adapter.removeItems(selectedDrafts);
		selectionMode = false;
		deleteLayout.setVisibility(View.GONE);
		selectedDrafts.clear();
		adapter.clearSelection();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean handled = false;
		// Back in selection mode only clears the selection and stays on screen; other keys, and
		// back outside selection mode, get the default handling.
		if (selectionMode) {
			switch (keyCode) {
			case KeyEvent.KEYCODE_BACK:
				selectionMode = false;
				deleteLayout.setVisibility(View.GONE);
				selectedDrafts.clear();
				adapter.clearSelection();
				handled = true;
				break;
			}
		}
		if (!handled) {
			return super.onKeyDown(keyCode, event);
		} else {
			return false;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (adapter != null) {
			// Lets the adapter free what it holds once the screen is destroyed.
			adapter.release();
		}
	}
}
