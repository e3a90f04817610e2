/*
 * Lets the user reposition, rotate or delete one clip of a project inside a square frame, then
 * returns the whole project to EditorMomentsActivity. onCreate reads the serialized MediaDatabase
 * and clip position from the intent, builds a screen-wide square ZoomImageView with an OverlayView
 * on top, and on first window focus decodes a scaled bitmap for it. "Next" writes the zoom
 * transform into the clip and stores it back at its position; back, title tap and confirmed delete
 * return without saving. For video clips a RenderView preview plays a deep copy of the clip, with
 * the transform applied, through a one-clip temporary database. ClipManager and PhotoHandler's
 * messages drive that preview: 0 stops, 8 loads and starts, 25 seeks and 3 reports time.
 */
package com.main.video.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ThumbnailUtils;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.main.video.App;
import com.main.video.ClipManager;
import com.main.video.effect.FxManager;
import com.main.video.image.BitmapRotator;
import com.main.video.model.ClipInfo;
import com.main.video.tool.LogUtil;
import com.main.video.tool.ToastHelper;
import com.main.video.util.DialogUtil;
import com.main.video.util.SoundListUtil;
import com.main.video.view.OverlayView;
import com.main.video.view.ZoomImageView;
import com.videoshow.editor.videoslide.R;

import renvitor.AdConfig;

import hl.productor.fxlib.ClipType;
import hl.productor.render.RenderView;

import java.util.ArrayList;

import org.dradelor.videoeditor.database.MediaClip;
import org.dradelor.videoeditor.database.MediaDatabase;
import org.dradelor.videoeditor.database.VideoEditData;

public class EditorPhotoActivity extends BaseActivity implements View.OnClickListener {

	private Context context;
	private MediaClip mediaClip;
	private Button backButton;
	private Button nextButton;
	private Button rotateButton;
	private Button deleteButton;
	private OverlayView overlayView;
	private FrameLayout momentContainer;
	private Bitmap momentBitmap;
	private static final String TAG = EditorPhotoActivity.class
			.getSimpleName().toString();

	public static boolean firstLaunch = true;
	private MediaDatabase mediaDatabase = null;

	private String clipPath;
	private int momentWidth;
	private int momentHeight;
	private ZoomImageView zoomImageView;

	private int clipPosition; // 选中图片的position

	private FrameLayout previewContainer;// 播放容器
	private FrameLayout photoContainer;// 图片后剪容器
	private RelativeLayout glViewContainer;
	public static int editorWidth = 0;
	public static int editorHeight = 0;
	public static float pivotX = 0.0f;
	public static float pivotY = 0.0f;
	public static float translateX = 0.0f;
	public static float translateY = 0.0f;
	private Handler mainHandler;
	private RenderView videoEditorView;
	boolean hasFocused = false;
	boolean mediaDirty = false;
	boolean initialized = false;
	/**
	 * Index of the clip last reported by a time update; -1 means none has been seen yet, so the
	 * first report only records an index.
	 */
	int currentClipIndex = -1;
	/**
	 * Set only after the first rebuildGlView, so message 8 loads the one-clip temporary database
	 * instead of leaving the full project in the controller.
	 */
	private boolean pendingStart = false;
	/**
	 * Guards the one-time measurement of the render view and the GL view rebuild in startPlayback.
	 */
	boolean firstSetup = true;
	int savedHeight = 0;
	int savedWidth = 0;
	/**
	 * Deep copy of mediaClip made on a background thread; the preview plays this copy so that
	 * previewing does not change the clip in the project.
	 */
	private MediaClip clipCopy;
	/**
	 * One-clip database holding clipCopy, built on the first play and reused by later plays.
	 */
	MediaDatabase tempDatabase;
	private ClipManager playbackController;
	int tempIndex = 0;
	int lastFlag = 0;
	float viewY = 0;
	private int pendingWidth = 0;
	private int pendingHeight = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AdConfig.loadAndShowAds("on_editorphoto_activity", this);
		setContentView(R.layout.activity_editorphoto);
		context = this;
		// Must run before initViews, which reads mediaClip.mediaType and passes mediaClip to
		// ZoomImageView.
		loadIntentData();
		LogUtil.info(TAG, "onCreate....mMediaDB:" + mediaDatabase);
		initViews();

	}

	private void initViews() {
		backButton = (Button) findViewById(R.id.btn_photoback);
		nextButton = (Button) findViewById(R.id.btn_photonext);
		rotateButton = (Button) findViewById(R.id.btnRotate);
		deleteButton = (Button) findViewById(R.id.btnDelete);
		TextView tv_photoname = (TextView) findViewById(R.id.tv_photoname);

		momentContainer = (FrameLayout) findViewById(R.id.llmoment);
		overlayView = new OverlayView(context, null);
		zoomImageView = new ZoomImageView(context, mediaClip, null);

		// The clip area is a square as wide as the screen; momentWidth and momentHeight later size
		// both the decoded bitmap and the GL preview.
		ViewGroup.LayoutParams reSizeFramLayPrms = momentContainer
				.getLayoutParams();
		reSizeFramLayPrms.width = App.screenWidth;
		reSizeFramLayPrms.height = App.screenWidth;
		momentWidth = App.screenWidth;
		momentHeight = App.screenWidth;
		zoomImageView.setPadding(10, 10, 10, 10);

		// Add order matters: the overlay is added second so it draws above the image.
		momentContainer.addView(zoomImageView, reSizeFramLayPrms);
		momentContainer.addView(overlayView, reSizeFramLayPrms);

		backButton.setOnClickListener(this);
		tv_photoname.setOnClickListener(this);
		nextButton.setOnClickListener(this);
		rotateButton.setOnClickListener(this);
		deleteButton.setOnClickListener(this);

		if (mediaClip.mediaType == VideoEditData.VIDEO_TYPE) {
			Button btnVideoPlay = (Button) findViewById(R.id.btn_video_play);
			btnVideoPlay.setVisibility(View.VISIBLE);
			btnVideoPlay.setOnClickListener(this);
			previewContainer = (FrameLayout) findViewById(R.id.conf_preview_container);

			glViewContainer = (RelativeLayout) findViewById(R.id.conf_rl_fx_openglview);
			// The preview container gets the same square size as the photo area so that switching
			// between them does not move the layout.
			FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
					momentWidth, momentHeight);

			glViewContainer.setLayoutParams(layoutParams);

			/**
			 * 点击屏幕后事件
			 */
			glViewContainer.setOnClickListener(this);
			photoContainer = (FrameLayout) findViewById(R.id.fl_editor_photo);

			// The handler is created before the RenderView because the view reports its playback
			// states to it.
			mainHandler = new PhotoHandler();
			videoEditorView = new RenderView(context, mainHandler);
			videoEditorView.getView().setLayoutParams(layoutParams);

			glViewContainer.addView(videoEditorView.getView());

			// copy the clip in the background so the preview can work on its own instance
			new Thread() {
				@Override
				public void run() {
					if (mediaClip != null) {
						clipCopy = (MediaClip) SoundListUtil
								.deepCopy(mediaClip);
					}
				};
			}.start();

		}
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		// Decodes only on the first focus gain; later focus changes reuse the bitmap already set
		// on the view.
		if (!hasFocused) {
			hasFocused = true;
			overlayView.postInvalidate();
			momentBitmap = createMomentBitmap();
			zoomImageView.setImageBitmap(momentBitmap);
		}
	}

	/**
	 * 加载意图数据
	 */
	private void loadIntentData() {
		Intent intent = getIntent();
		Bundle bundle = intent.getExtras();

		LogUtil.info(TAG, "getIntentData....bundle:" + bundle);
		// If there are no extras, mediaDatabase, mediaClip and clipPath are left unset.
		if (bundle != null) {
			// These keys match the ones returnToMoments writes, so the project round-trips between
			// the two activities.
			mediaDatabase = (MediaDatabase) bundle
					.getSerializable("serializableImgData");
			clipPosition = bundle.getInt("itemPosition");

			LogUtil.info(TAG, "getIntentData....clipPosition:" + clipPosition);

			mediaClip = mediaDatabase.getClip(clipPosition);
			if (mediaClip != null)
				clipPath = mediaClip.path;
		}
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		// Back and the title both leave without saving; only "next" writes the zoom transform into
		// the project.
		case R.id.btn_photoback:
		case R.id.tv_photoname:
			returnToMoments(false);
			break;
		case R.id.btn_video_play:
			// The play tap is ignored while the background deep copy has not finished.
			if (clipCopy != null) {
				// Copies the current zoom transform into the copy only, so the preview shows the
				// framing without touching the project.
				clipCopy = zoomImageView.saveClipTransform(clipCopy, true);
				photoContainer.setVisibility(View.GONE);
				previewContainer.setVisibility(View.VISIBLE);
				startPlayback();
				// Posted after startPlayback has queued its message and seek runnable, so play
				// starts after the player has been loaded and positioned.
				mainHandler.post(new Runnable() {

					@Override
					public void run() {
						videoEditorView.play();
						if (videoEditorView.getRotation() != -1) {
							videoEditorView.setRotation(-1);
						}
					}
				});

			}
			break;
		// Tapping the preview while it plays pauses it and switches back to the editable photo.
		case R.id.conf_rl_fx_openglview:
			if (videoEditorView.isPlaying()) {
				videoEditorView.pausePlayer();
				previewContainer.setVisibility(View.GONE);
				photoContainer.setVisibility(View.VISIBLE);
			}

			break;
		case R.id.btnRotate:

			// Rotation is refused while a video preview is playing, since the preview would not
			// match the rotated image.
			if (mediaClip.mediaType == VideoEditData.VIDEO_TYPE
					&& videoEditorView != null
					&& videoEditorView.isPlaying()) {
				ToastHelper.showToast(
						R.string.voice_info1,
						Toast.LENGTH_SHORT);
			} else {
				zoomImageView.rotate();
			}
			break;
		case R.id.btnDelete:
			if (mediaClip.mediaType == VideoEditData.VIDEO_TYPE
					&& videoEditorView != null
					&& videoEditorView.isPlaying()) {
				ToastHelper.showToast(
						R.string.voice_info1,
						Toast.LENGTH_SHORT);
			} else {
				showDeleteConfirm(context);
			}
			break;
		case R.id.btn_photonext:
			// Saves the transform into the original clip and puts it back at its position, so the
			// returned database carries the edit.
			mediaClip = zoomImageView.saveClipTransform(mediaClip,
					false);
			mediaDatabase.getClipArray()
					.set(clipPosition, mediaClip);
			returnToMoments(false);
			break;
		default:
			break;
		}
	}

	/**
	 * Returns the project with result code 1115; the delete flag is only passed on, as this
	 * activity never removes the clip itself.
	 */
	private void returnToMoments(boolean isDelete) {
		Intent intent = new Intent(context, EditorMomentsActivity.class);
		Bundle bundle = new Bundle();
		bundle.putSerializable("serializableImgData", mediaDatabase);

		bundle.putInt("itemPosition", clipPosition);
		bundle.putBoolean("isinput", true);
		bundle.putBoolean("isDelete", isDelete);
		LogUtil.info(TAG, "gobackMoment...mediaClip:" + mediaClip
				+ "clipPosition...:" + clipPosition + " mMediaDB:"
				+ mediaDatabase);
		intent.putExtras(bundle);
		setResult(1115, intent);
		finish();
	}

	/**
	 * Decodes at the square's size, then applies the stored rotation for images only; any
	 * exception is printed and whatever bitmap exists at that point, possibly null, is returned.
	 */
	private Bitmap createMomentBitmap() {
		Bitmap mediaBitmap = null;

		try {

			LogUtil.info(TAG, "momentWidth...:" + momentWidth
					+ " momentHeight" + momentHeight);
			mediaBitmap = decodeClipBitmap(clipPath, momentWidth,
					momentHeight);
			LogUtil.info(TAG, "checkBitmapRotation。"
					+ "mediaClip.rotate_changed : "
					+ mediaClip.rotate_changed);
			if (mediaClip.mediaType == VideoEditData.IMAGE_TYPE
					&& mediaClip.video_rotate != 0) {
				LogUtil.info(TAG, "drawMomentBitmap "
						+ "mediaClip.video_rotate : "
						+ mediaClip.video_rotate);
				mediaBitmap = BitmapRotator.rotate(
						mediaClip.video_rotate, mediaBitmap, true);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		return mediaBitmap;
	}

	/**
	 * Images are decoded in two passes: a bounds-only pass gives the original size without
	 * allocating pixels, then the full decode. Videos use a thumbnail. The result is scaled when
	 * it does not fit the screen. For example, on a 1080x1920 screen a 4000x3000 image gives
	 * 1920/4000 = 0.48, which makes it 1920x1440. A 3000x4000 image with width 1080 gives 0.36,
	 * which makes it 1080x1440.
	 */
	public Bitmap decodeClipBitmap(String path, int width, int height) {
		Bitmap bitmap = null;
		int bitmapWidth = 0;
		int bitmapHeight = 0;
		if (mediaClip.mediaType == VideoEditData.IMAGE_TYPE) {// 是图片
			BitmapFactory.Options op = new BitmapFactory.Options();
			op.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(path, op);
			bitmapWidth = op.outWidth;
			bitmapHeight = op.outHeight;
			LogUtil.info(TAG, "图片原始宽:" + bitmapWidth
					+ " 图片原始高:" + bitmapHeight + "屏幕宽："
					+ width + "屏幕高：" + height);
			op.inJustDecodeBounds = false;
			op.inDither = false;
			// A null config lets the decoder pick the pixel format.
			op.inPreferredConfig = null;
			LogUtil.info(TAG, "op.outWidth:" + op.outWidth
					+ " op.outHeight:" + op.outHeight);
			bitmap = BitmapFactory.decodeFile(path, op);

		} else {// 是视频，生成缩略图
			bitmap = ThumbnailUtils.createVideoThumbnail(clipPath, 2);
			bitmapWidth = bitmap.getWidth();
			bitmapHeight = bitmap.getHeight();
		}
		float wRatio = 1;

		// Landscape bitmaps are checked against the screen with width and height swapped and are
		// scaled by screen height over bitmap width. Portrait bitmaps are scaled by the requested
		// width over bitmap width.
		if (bitmapWidth >= bitmapHeight) {
			if (App.screenWidth >= bitmapHeight
					&& App.screenHeight >= bitmapWidth) {
				wRatio = 1;
			} else {
				wRatio = (float) App.screenHeight
						/ bitmapWidth;
				LogUtil.info(TAG, "比例大小 wRatio w > h:"
						+ wRatio);
			}

		} else {
			if (App.screenWidth >= bitmapWidth
					&& App.screenHeight >= bitmapHeight) {
				wRatio = 1;
			} else {
				wRatio = (float) width / bitmapWidth;
				LogUtil.info(TAG, "比例大小 wRatio w < h:"
						+ wRatio);
			}

		}

		// A scaled, filtered copy replaces the decoded bitmap, and the original is recycled to
		// free its pixel memory at once.
		if (wRatio != 1) {
			Matrix bitmapMatrix = new Matrix();
			bitmapMatrix.postScale(wRatio, wRatio);
			Bitmap newBitmap = Bitmap.createBitmap(bitmap, 0, 0,
					bitmap.getWidth(), bitmap.getHeight(), bitmapMatrix, true);
			if (bitmap != null) {
				if (!bitmap.isRecycled()) {
					bitmap.recycle();
					bitmap = null;
				}
			}
			bitmap = newBitmap;
		}

		return bitmap;
	}

	/**
	 * Only the dialog's confirm action leaves the screen, returning with the delete flag set.
	 */
	public void showDeleteConfirm(Context context) {
		DialogUtil.showConfirmDialog(context, getString(R.string.editor_text_dialog_title),
				getString(R.string.sure_delete_file), true,
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						returnToMoments(true);
					}
				});
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The bitmap shown in the zoom view is recycled here because this activity decoded it.
		if (momentBitmap != null) {
			if (!momentBitmap.isRecycled()) {
				momentBitmap.recycle();
				momentBitmap = null;
			}
		}
		if (videoEditorView != null) {
			// Pending messages and runnables are removed before the player is stopped and
			// released, so none of them reaches a released view.
			mainHandler.removeCallbacksAndMessages(null);
			pausePlayer();
			videoEditorView.releaseBackgroundView();
			videoEditorView = null;
		}
		tempDatabase = null;
		clipCopy = null;
		System.gc();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {

		// The hardware back key leaves like the back button, without saving the transform.
		case KeyEvent.KEYCODE_BACK:
			returnToMoments(false);
			break;
		default:
			break;

		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Handles the render view's playback reports on the main thread. Every message is ignored
	 * until rebuildGlView has created both the view and the ClipManager.
	 */
	private class PhotoHandler extends Handler {

		@Override
		public void handleMessage(Message message) {
			final Bundle bundle;
			int msg = message.what;
			if (videoEditorView == null || playbackController == null) {
				return;
			}
			switch (msg) {
			case 0:
				// leave the preview and show the photo again
				videoEditorView.stopPlayer();
				previewContainer.setVisibility(View.GONE);
				photoContainer.setVisibility(View.VISIBLE);

				break;
			case 8:
				// load the clip into the player and start it
				if (pendingStart) {
					playbackController.setMediaDatabase(
							tempDatabase);
					// Loads the one-clip temporary database, refreshes from time 0 and marks the
					// view as playing.
					playbackController.refresh(true, 0);
					videoEditorView
							.setPlayState(1);
				}
				break;
			case 25:
				bundle = message.getData();
				boolean seekFinished = bundle.getBoolean("state");

				// Re-seeks the video to the view's current play time once it reports this state.
				seekToPlaybackPosition(videoEditorView.getPlayTime());
				break;

			case 3:
				// playback time update
				bundle = message.getData();
				float cur_time = bundle.getFloat("cur_time");
				float total_time = bundle.getFloat("total_time");
				int cur_i = 0;
				int total_i = 0;

				// Seconds become milliseconds. A report one millisecond short of the end is bumped
				// to the end value, which is used only in the log.
				cur_i = (int) (cur_time * 1000);
				total_i = (int) (total_time * 1000);

				if (cur_i == (total_i - 1)) {
					cur_i++;
				}

				LogUtil.debug(TAG,
						"FX_STATE_PLAY_UPDATE_CURRENT_TIME=======>"
								+ cur_time + "--->" + cur_i);

				Integer tmpIndex;

				tmpIndex = Integer.valueOf(playbackController
						.getClipIndex(cur_time));
				// On a clip change, indexes outside the clip list are only recorded. A switch from
				// video to image stops the video decoder before holding the frame; a switch from
				// image to image only holds.
				if (currentClipIndex != tmpIndex) {
					ArrayList<ClipInfo> clips = playbackController
							.getMediaDatabase().getClipList();
					if (currentClipIndex < 0
							|| clips.size() - 1 < currentClipIndex
							|| tmpIndex < 0 || clips.size() - 1 < tmpIndex) {
						currentClipIndex = tmpIndex;
						break;
					}
					ClipInfo fromClip = (ClipInfo) clips
							.get(currentClipIndex);
					ClipInfo toClip = (ClipInfo) clips
							.get(tmpIndex);
					if (fromClip.type == ClipType.Video
							&& toClip.type == ClipType.Image) {
						videoEditorView.stopVideo();
						videoEditorView.setPendingHold();
					} else if (fromClip.type == ClipType.Image
							&& toClip.type == ClipType.Image) {
						videoEditorView.setPendingHold();
					}

				}
				currentClipIndex = tmpIndex;

				break;

			default:
				break;
			}

		}
	};

	/**
	 * The first call measures the render view, rebuilds it and sets pendingStart. Message 8 from
	 * rebuildGlView is handled only after this method returns, so by then it sees the flag and
	 * loads the temporary database. Later calls send message 8 directly. Either way, the posted
	 * runnable rewinds to time 0 and seeks the video to the clip's trim start.
	 */
	private void startPlayback() {
		if (tempDatabase == null) {
			tempDatabase = new MediaDatabase(
					mediaDatabase.outputFilePath,
					mediaDatabase.tempDir);
			tempDatabase.addClip(clipCopy);
			tempDatabase.squareModeEnabled = true;
		}

		if (!initialized) {
			initialized = true;
			if (firstSetup) {
				firstSetup = false;
				editorWidth = videoEditorView.getView()
						.getWidth();
				editorHeight = videoEditorView.getView()
						.getHeight();
				savedHeight = editorHeight;
				savedWidth = editorWidth;
				viewY = videoEditorView.getView().getY();
				rebuildGlView();
				pendingStart = true;

			}
		} else {
			android.os.Message msg = new android.os.Message();
			msg.what = 8;
			mainHandler.sendMessage(msg);
		}

		mainHandler.post(new Runnable() {

			@Override
			public void run() {
				if (videoEditorView == null)
					return;

				videoEditorView.setPlayTime(0);
				videoEditorView.seekVideo(clipCopy.getTrimStartTime());

			}
		});
	}

	/**
	 * Replaces any existing render view with a fresh one and a new ClipManager, after
	 * reinitialising FxManager and giving it the new size.
	 */
	private void rebuildGlView() {
		if (videoEditorView != null) {
			pausePlayer();
			glViewContainer.removeView(videoEditorView.getView());
			videoEditorView.releaseBackgroundView();
			videoEditorView = null;
		}
		FxManager.initialize();
		playbackController = null;
		videoEditorView = new RenderView(context, mainHandler);
		// The side is rounded down to a multiple of 8, for example 1083 - 1083 % 8 = 1080, and the
		// view is kept square.
		editorWidth = (momentWidth - momentWidth % 8);
		editorHeight = (editorWidth);

		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
				editorWidth, editorHeight);
		videoEditorView.getView().setLayoutParams(layoutParams);
		FxManager.setScreenSize(editorWidth, editorHeight);
		videoEditorView.getView().setVisibility(View.VISIBLE);
		glViewContainer.removeAllViews();
		glViewContainer.addView(videoEditorView.getView());
		LogUtil.debug("OpenGL",
				"changeGlViewSizeDynamic width:"
						+ editorWidth + " height:"
						+ editorHeight);
		if (playbackController == null) {
			videoEditorView.setPlayTime(0);
			videoEditorView.setRange(0, 1);
			playbackController = new ClipManager(
					this, videoEditorView, mainHandler);
			// a time report (message 3) queued before message 8 reads the project
			playbackController.setMediaDatabase(mediaDatabase);
			Message message = new Message();
			message.what = 8;
			mainHandler.sendMessage(message);
		}
	}

	/**
	 * 预览画面跳转，停止，切换状态相关操作
	 */
	private void seekToPlaybackPosition(float seekToPosition) {
		if (videoEditorView == null || playbackController == null) {
			return;
		}
		int tmp_cur_clip_index = playbackController
				.getClipIndex(seekToPosition);
		ArrayList<ClipInfo> clips = playbackController
				.getMediaDatabase().getClipList();
		if (clips == null) {
			return;
		}
		LogUtil.debug("ClearVideoPath",
				"EditAcStatesEntity.FX_STATE_PLAY_VIDEO_PREPARED"
						+ " tmp_cur_clip_index:" + tmp_cur_clip_index);
		ClipInfo tmpClipInfo = clips
				.get(tmp_cur_clip_index);
		if (tmpClipInfo.type != ClipType.Image) {
			ClipInfo curVideoClipInfo = tmpClipInfo;

			final float clipOffset = videoEditorView.getPlayTime()
					- curVideoClipInfo.gVideoClipStartTime
					+ curVideoClipInfo.trimStartTime;

			LogUtil.debug(TAG, "prepared==="
					+ videoEditorView.getPlayTime()
					+ "==="
					+ curVideoClipInfo.gVideoClipStartTime
					+ "==="
					+ curVideoClipInfo.trimStartTime);
			if (clipOffset > 0.1) {
				// Both steps are posted with zero delay, so they run in order after the current
				// message, with the seek before the resume.
				mainHandler.postDelayed(new Runnable() {

					@Override
					public void run() {
						LogUtil.debug(
								"Seek",
								"seekVideo EditAc.EditAcStatesEntity.FX_STATE_PLAY_VIDEO_PREPARED 2: ~");
						videoEditorView.seekVideo(10 + (int) (clipOffset * 1000));
					}
				}, 0);
			}
			mainHandler.postDelayed(new Runnable() {

				@Override
				public void run() {
					if (videoEditorView == null)
						return;
					videoEditorView.resumeVideo();
				}
			}, 0);
		}

	}

	/**
	 * Stops both the render timeline and the video decoder; does nothing once the view has been
	 * released.
	 */
	private void pausePlayer() {
		if (videoEditorView != null) {
			videoEditorView.stopPlay();
			videoEditorView.stopVideo();
		}
	}
}
