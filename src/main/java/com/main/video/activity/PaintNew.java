/*
 * Runs a drawing screen whose canvas is sized from the caller's glWidthEditor and glHeightEditor
 * extras and centered in its layout. A seekbar picks the canvas background color. Its position is
 * stored in the paintpad_info preferences on save or on confirmed exit, and restored on the next
 * launch. Saving hops from a worker thread to the main-thread handler, which writes the snapshot
 * as a PNG, resets the canvas and adds the file as a clip to the MediaDatabase opened in initAll.
 * On success the database goes to EditAc, which is either started directly or returned as result
 * code 5, depending on the type extra.
 */
package com.main.video.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;

import com.main.video.App;
import com.main.video.drawing.Session;
import com.main.video.net.CameraVideoSaver;
import com.main.video.common.BitmapSaver;
import com.main.video.common.PaintConfig;
import com.main.video.util.TimeUtil;
import com.main.video.paintviews.ColorPickerSeekBar;
import com.main.video.paintviews.PaintCanvas;
import com.main.video.effect.FileManager;
import com.main.video.tool.ToastHelper;
import com.main.video.util.DialogUtil;
import com.videoshow.editor.videoslide.R;

import java.io.File;

import org.dradelor.videoeditor.database.MediaDatabase;
import org.dradelor.videoeditor.database.PaintDraftHandler;

/**
 * 用于画笔界面
 */
public class PaintNew extends BaseActivity implements View.OnClickListener,
		CompoundButton.OnCheckedChangeListener {

	private RelativeLayout backLayout;
	private RelativeLayout nextLayout;
	private PaintCanvas paintView = null;
	private LinearLayout paintViewLayout = null;
	private int paintMode = 1;
	private int screenWidth;
	private RelativeLayout colorPickerLayout;
	private ColorPickerSeekBar colorPickerSeekBar;
	/**
	 * Last color reported by the picker; it is applied to the canvas when a drag ends and
	 * refreshed from the canvas before each save.
	 */
	private int bgColor = PaintConfig.DEFAULT_BG_COLOR;
	private MediaDatabase mediaDatabase = null;
	/**
	 * Read from the clips_number extra, 0 when absent, and passed unchanged as the second argument
	 * of addClip.
	 */
	private int clipsNumber = 0;
	/**
	 * True when the type extra equals isFromMainActivity; decides whether a successful save starts
	 * the editor or returns a result.
	 */
	private boolean fromMainActivity;
	/**
	 * Canvas size in pixels; both fall back to the screen width, giving a square canvas when the
	 * extras are absent.
	 */
	private int glWidth;
	private int glHeight;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_paint_new_clip);

		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		screenWidth = metrics.widthPixels;

		// Both sizes must be read before initAll, since the layout params and the canvas
		// constructor use them.
		glWidth = getIntent().getIntExtra("glWidthEditor", screenWidth);

		glHeight = getIntent().getIntExtra("glHeightEditor", screenWidth);

		initAll();

		// The launching intent must carry a type extra; any value other than isFromMainActivity
		// means the result is handed back with setResult.
		if (getIntent().getStringExtra("type").equals("isFromMainActivity")) {
			fromMainActivity = true;
		} else {
			fromMainActivity = false;
		}

		clipsNumber = getIntent().getIntExtra("clips_number", 0);
	}

	private void initAll() {
		// The container is found and sized first so initPaintView can add the canvas to it; the
		// database is created last.
		initPaintLayout();
		initButtons();
		initPaintView();
		initPaintCallback();
		initColorPicker();
		String projectPath = FileManager.getDcimDirByType(3);
		String projectName = App.getWorkDir();
		mediaDatabase = new MediaDatabase(projectPath, projectName);
	}

	public void initColorPicker() {
		colorPickerLayout = (RelativeLayout) findViewById(R.id.rl_color_picker);
		colorPickerSeekBar = (ColorPickerSeekBar) findViewById(R.id.cpsb_color_picker_seekbar);
		colorPickerSeekBar
				.setOnColorSeekbarChangeListener(new ColorPickerSeekBar.OnColorSeekbarChangeListener() {

					@Override
					public void onStartSelection(SeekBar seekBar) {

					}

					@Override
					public void onStopSelection(SeekBar seekBar) {
						// When a drag ends the canvas gets a fresh transparent backdrop scaled to
						// screenWidth by screenWidth, then the color chosen during the drag.
						Bitmap BGBitmap = Bitmap
								.createScaledBitmap(
										((BitmapDrawable) getResources()
												.getDrawable(
														R.drawable.paintpad_bg_transparent))
												.getBitmap(), screenWidth,
										screenWidth, false);
						paintView.setBackgroundBitmap(BGBitmap);
						BGBitmap.recycle();
						paintView.setBackGroundColor(bgColor);
					}

					@Override
					public void onColorChanged(SeekBar seekBar, int color,
							boolean fromUser) {
						// Only records the color; nothing reaches the canvas until
						// onStopSelection.
						bgColor = color;
					}
				});

		// Restores the picker position saved by saveAndNext or confirmExit, using 1745 when
		// nothing has been stored yet.
		SharedPreferences prefs = getSharedPreferences("paintpad_info", Activity.MODE_PRIVATE);
		colorPickerSeekBar.setProgress(prefs.getInt("bgColorProgressForPaintNewClip", 1745));

	}

	private void initPaintCallback() {
		paintView.setCallBack(new Session() {

			@Override
			public void stop() {
			}

			@Override
			public void start() {

			}
		});
	}

	private void initPaintView() {
		// The canvas is built at the same glWidth by glHeight as its container and starts on the
		// paintpad_view_bg color.
		paintView = new PaintCanvas(this, glWidth,
				glHeight);
		paintViewLayout.addView(paintView);
		paintView.setBackGroundColor(getResources().getColor(
				R.color.paintpad_view_bg));
	}

	private void initPaintLayout() {
		paintViewLayout = (LinearLayout) findViewById(R.id.paintViewLayout);

		FrameLayout.LayoutParams paintViewParams = new FrameLayout.LayoutParams(
				glWidth, glHeight);
		paintViewParams.gravity = Gravity.CENTER;
		paintViewLayout.setLayoutParams(paintViewParams);
	}

	private void initButtons() {
		findButtons();
		bindClickListeners();
	}

	private void findButtons() {
		backLayout = (RelativeLayout) findViewById(R.id.rl_back);
		nextLayout = (RelativeLayout) findViewById(R.id.rl_next);
	}

	private void bindClickListeners() {

		backLayout.setOnClickListener(this);
		nextLayout.setOnClickListener(this);
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.rl_back:
			confirmExit();
			break;
		case R.id.rl_next:
			saveAndNext();
			break;
		case R.id.rb_color_select_paintpad:
			toggleColorPicker();
			break;
		}
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// Back is consumed and routed to the same confirmation dialog as the back button, so the
		// hardware key does not close the screen directly.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			confirmExit();
			return true;
		}
		return super.onKeyUp(keyCode, event);
	}

	private void toggleColorPicker() {
		if (colorPickerLayout.isShown()) {
			hideColorPicker();
		} else {
			com.umeng.a.c.a(this, "CLICK_PAINTPAD_PEN_COLOR_PICKER");
		}
	}

	private void hideColorPicker() {
		colorPickerLayout.setVisibility(View.INVISIBLE);
	}

	private void saveAndNext() {
		hideColorPicker();
		// Nothing is saved unless external storage is mounted, since the clip is written under it;
		// otherwise an error toast is shown.
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			 SharedPreferences prefs =getSharedPreferences("paintpad_info", Activity.MODE_PRIVATE);
			 SharedPreferences.Editor editor = prefs.edit();
				// Persisting the progress here lets initColorPicker restore the same background
				// color next time.
				editor.putInt("bgColorProgressForPaintNewClip", colorPickerSeekBar.getProgress());
			 editor.commit();
			ToastHelper.showToast(
					getResources().getString(R.string.paintdraft_saving),
					-1, 0);
			// The actual write happens in the handler about 50 ms later.
			sendMessage(MSG_SAVE);
		} else {
			ToastHelper.showToast(getResources().getString(R.string.error_sd),
					-1, 1);
		}
	}

	private String getClipDirectory() {
		// The trailing slash lets the handler append the file name directly.
		String clipDirectoryString = Environment.getExternalStorageDirectory()
				.getAbsolutePath() + "/DCIM/1vv/PaintClip/";
		File file = new File(clipDirectoryString);
		// mkdirs also creates missing parents; if it fails an error toast is shown, but the path
		// is still returned.
		if (!file.exists()) {
			boolean result = file.mkdirs();
			if (!result) {
				ToastHelper.showToast(getResources().getString(R.string.error_sd),
						-1, 1);
			}
		}
		return clipDirectoryString;
	}

	private static final int MSG_SAVE = 1;

	private void sendMessage(final int what) {
		// The worker thread only posts the message; the handler was created on the main thread
		// while the activity was constructed, so handleMessage runs there after a 50 ms delay.
		new Thread(new Runnable() {
			public void run() {
				Message msg = Message.obtain();
				msg.what = what;
				handler.sendMessageDelayed(msg, 50);
			}
		}).start();
	}

	@SuppressLint("HandlerLeak")
	public Handler handler = new Handler() {
		// Scratch fields recomputed on every message, so each save derives its file names from the
		// current time.
		String timeString;
		long timestamp;
		String clipDirectory;
		String clipPath;
		String thumbnailPath;

		public void handleMessage(Message msg) {
			bgColor = paintView.getBackGroundColor();
			timestamp = TimeUtil.getCurrentTime();
			timeString = TimeUtil.formatTimestamp(timestamp, false);
			clipDirectory = getClipDirectory();
			// For a timeString T this gives clipDirectory plus T.png for the clip, and the draft
			// directory plus thumbnailT.png for a thumbnail.
			clipPath = clipDirectory + timeString + ".png";
			thumbnailPath = PaintDraftHandler.getPaintDraftConstructDirPath()
					+ "thumbnail" + timeString + ".png";
			switch (msg.what) {
			case MSG_SAVE:
				Bitmap tempPaintViewBitmap = null;
				tempPaintViewBitmap = paintView.getSnapShoot();
				// The snapshot is written before the canvas is cleared and reset to the default
				// color and a new transparent backdrop, ready for another drawing.
				BitmapSaver.save(clipPath,
						tempPaintViewBitmap);
				new CameraVideoSaver(
						PaintNew.this, new File(clipPath));
				paintView.clearCanvas(true);
				paintView.resetHistory();
				paintView.setBackGroundColor(getResources().getColor(
						R.color.paintpad_view_bg));
				Bitmap BGBitmap = Bitmap
						.createScaledBitmap(
								((BitmapDrawable) getResources().getDrawable(
										R.drawable.paintpad_bg_transparent))
										.getBitmap(), screenWidth, screenWidth,
								false);
				paintView.setBackgroundBitmap(BGBitmap);
				// addClip returns a status: 1 shows the too-big message, 2 and 3 the
				// unrecognized-format message, and 4 the clip-limit message. Each of these keeps
				// the screen open, and any other value counts as success.
				switch (mediaDatabase.addClip(clipPath, clipsNumber, 1)) {
				case 1:
					ToastHelper.showToast(
							getResources().getString(R.string.too_big_video),
							-1, 1);
					break;
				case 2:
					ToastHelper.showToast(getResources()
							.getString(R.string.unregnizeformat),
							-1, 1);
					break;
				case 3:
					ToastHelper.showToast(getResources()
							.getString(R.string.unregnizeformat),
							-1, 1);
					break;
				case 4: {
					ToastHelper.showToast(R.string.exceed_cliplimit, -1, 1);
				}
					break;
				default:
					// The whole MediaDatabase is passed as a serializable extra, and the
					// clipsChanged flag on EditorChooseActivityNew is raised.
					Intent mIntent = new Intent(PaintNew.this, EditAc.class);
					Bundle mBundle = new Bundle();
					mBundle.putSerializable("serializableImgData",
							mediaDatabase);
					mIntent.putExtras(mBundle);
					EditorChooseActivityNew.clipsChanged = true;
					// From the main screen the editor is started; otherwise the intent goes back
					// to the caller with result code 5. Either way this screen then finishes.
					if (fromMainActivity) {
						startActivity(mIntent);
					} else {
						setResult(5, mIntent);
					}

					com.umeng.a.c.a(PaintNew.this,
							"NEW_CLIP_SUCCESS_SAVE_INTO_EDITOR");
					PaintNew.this.finish();
					break;
				}
				break;
			// Uses thumbnailPath instead of clipPath, leaves mediaDatabase untouched and finishes
			// without setting a result.
			case 3:
				// saves the snapshot as a draft thumbnail instead of a clip
				tempPaintViewBitmap = paintView.getSnapShoot();
				BitmapSaver.save(thumbnailPath,
						tempPaintViewBitmap);
				paintView.clearCanvas(true);
				paintView.resetHistory();
				paintView.setBackGroundColor(getResources().getColor(
						R.color.paintpad_view_bg));
				BGBitmap = Bitmap
						.createScaledBitmap(
								((BitmapDrawable) getResources().getDrawable(
										R.drawable.paintpad_bg_transparent))
										.getBitmap(), screenWidth, screenWidth,
								false);
				paintView.setBackgroundBitmap(BGBitmap);
				PaintNew.this.finish();
				break;
			}

		}
	};

	private void confirmExit() {
		// The listener runs on confirmation; it saves the picker position the same way saveAndNext
		// does, then finishes without saving the drawing.
		DialogUtil.showConfirmDialog(PaintNew.this,
						getString(R.string.editor_exit_title),
						getString(R.string.confirm_exit_editor),true,
						new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								 SharedPreferences prefs =getSharedPreferences("paintpad_info", Activity.MODE_PRIVATE);
								 SharedPreferences.Editor editor = prefs.edit();
									editor.putInt("bgColorProgressForPaintNewClip", colorPickerSeekBar.getProgress());
								 editor.commit();
								PaintNew.this.finish();
							}
						});


	}
}
