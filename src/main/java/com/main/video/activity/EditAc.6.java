package com.main.video.activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import com.main.video.App;
import com.main.video.ClipManager;
import com.main.video.VideoCreator;
import com.main.video.effect.FxManager;
import com.main.video.effect.FxVolumeManager;
import com.main.video.event.EventMessage;
import com.main.video.event.MessageListener;
import com.main.video.materialdownload.DownloadListener;
import com.main.video.model.FxThemeU3DEntity;
import com.main.video.tool.LogUtil;
import com.main.video.tool.ToastHelper;
import com.main.video.tool.PrefUtil;
import com.main.video.util.FileUtil;
import com.main.video.util.NumberUtil;
import com.main.video.util.DeviceUtil;
import com.videoshow.editor.videoslide.R;
import hl.productor.fxlib.FxConfig;
import hl.productor.render.RenderView;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import org.dradelor.videoeditor.database.FxStickerEntity;
import org.dradelor.videoeditor.database.FxTitleEntity;
import org.dradelor.videoeditor.database.MediaClip;
import org.dradelor.videoeditor.database.MediaDatabase;
import org.dradelor.videoeditor.database.SoundEntity;
import org.dradelor.videoeditor.database.TextEntity;
import org.dradelor.videoeditor.database.VideoEditData;

/**
 * Editing screen that owns the clip editor and render view and runs the export pre-checks. Several
 * static fields are read by other screens and by the export sizing below.
 */
public class EditAc extends BaseActivity implements View.OnTouchListener,
		SeekBar.OnSeekBarChangeListener, DownloadListener {
	public static Context appContext;
	public static EditAc instance;
	public static Bitmap cachedBitmap = null;
	/**
	 * Used with bottomBarHeight as the numerator and denominator of the output aspect ratio in
	 * showExportDialog2.
	 */
	public static int currentIndex = 0;
	public static int bottomBarHeight = 0;
	public static int screenWidth;
	public static int screenHeight;
	public static boolean autoPlay = true;
	private int curTimeMs;
	private RelativeLayout rlToolbar;
	private RelativeLayout rlTitleEditor;
	private RelativeLayout playControlLayout;
	private RenderView player;
	public boolean hasChanges;
	private ClipManager clipEditor;
	private MediaDatabase mediaDatabase;
	private MediaClip currentClip;
	private int currentClipIndex;
	private String[] fontNames;
	float touchStartY;
	float lastY;
	final Handler uiHandler2;

	/**
	 * Keys 6 to 9 refresh the theme list; every other key is ignored.
	 */
	private class StateListener implements MessageListener {
		@Override
		public void deliver(EventMessage message) {
			switch (message.getKey()) {
			case 6:
			case 7:
			case 8:
			case 9:
				refreshThemeList();
				break;
			default:
				break;
			}
		}
	}

	private boolean isInBackground;
	int defaultZoomLevel;

	private boolean isLocked;
	Dialog dialog;
	boolean isBusy;

	/**
	 * Checks whether there is enough storage and decides between the single-video quick path and a
	 * full render. It returns early, with a toast, when the project cannot be exported. Assumes
	 * the clip array is not empty, since clip 0 is read directly.
	 */
	private void showExportDialog2() {
		LogUtil.debug("showExportDialog", "showExportDialog---44444");
		Tools.resetExportInfo();
		int xxxType = mediaDatabase.getConvertType();
		if (xxxType == -1
				&& mediaDatabase.getClipArray().get(0).ffVideoRate == 0) {
			ToastHelper.showToast(getResources().getString(
					R.string.export_info), -1, 1);
			return;
		}

		// A previous share screen that is still open is closed before a new export starts.
		if (ShareActivity.instance != null && !ShareActivity.instance.isFinished) {
			ShareActivity.instance.finish();
		}

		ArrayList<TextEntity> stickerList;
		ArrayList<FxStickerEntity> stickerList2;
		ArrayList<FxStickerEntity> stickerList3;
		ArrayList<FxStickerEntity> stickerList4;
		FxThemeU3DEntity u3dEntity;
		FxTitleEntity fxTitleEntity;
		MediaClip mediaClipNa;
		int mediaItemsNb;
		int mediaItemsCounter;
		long lenUKB22;

		// The quick path needs exactly one clip, a video, and no theme, title, text, sticker,
		// drawing, watermark, filter, volume change or editor changes, with output quality 1.
		if (mediaDatabase.getClipArray().size() == 1
				&& mediaDatabase.getCurrentClip().mediaType == VideoEditData.VIDEO_TYPE) {

			stickerList = mediaDatabase.getTextList();
			stickerList2 = mediaDatabase.getStickerList();
			stickerList3 = mediaDatabase.getDrawStickerList();
			stickerList4 = mediaDatabase.getWaterMarkStickerList();

			fxTitleEntity = mediaDatabase.getTitleEntity();
			u3dEntity = mediaDatabase.getFxThemeU3DEntity();
			mediaClipNa = mediaDatabase.getClipArray().get(0);

			// A single video without any effect can be exported without re-rendering
			if ((!mediaDatabase.squareModeEnabled && !(mediaDatabase.videoMode == 1 && mediaDatabase.squareModeEnabled))
					&& !mediaDatabase.isEditorClip

					&& (u3dEntity == null || (u3dEntity != null && u3dEntity.fxThemeId == 0))
					&& (fxTitleEntity == null || (fxTitleEntity != null && fxTitleEntity.fxThemeId == 0))
					&& (stickerList == null || stickerList.size() == 0)
					&& (stickerList2 == null || stickerList2.size() == 0)
					&& (stickerList3 == null || stickerList3.size() == 0)
					&& !FxVolumeManager.getInstance().hasVolumeDifference()

					&& (stickerList4 == null || stickerList4.size() == 0)
					&& (mediaClipNa.fxFilterEntity == null || (mediaClipNa.fxFilterEntity != null && mediaClipNa.fxFilterEntity.filterId == -1))
					&& mediaDatabase.getOutputQuality() == 1) {

				mediaItemsNb = 0;

				long lenUKB33 = FileUtil.getFileSize(mediaClipNa.path);

				boolean forceRenderr;
				// A speed change forces a render unless music or voice is present, which clears
				// the flag again.
				forceRenderr = mediaClipNa.ffVideoRate != 0 ? true : false;

				if (mediaDatabase.getSoundList() != null
						&& mediaDatabase.getSoundList().size() > 0)
					forceRenderr = false;

				if (mediaDatabase.getVoiceList() != null
						&& mediaDatabase.getVoiceList().size() > 0)
					forceRenderr = false;

				if (!forceRenderr) {
					float duration = clipEditor.getTimeline().getDuration();
					// Estimate in bytes: file size times 1.1, scaled by the trimmed fraction. For
					// example, a 104,857,600-byte file trimmed to half gives 104,857,600 × 1.1 ×
					// 0.5 = 57,671,680.
					lenUKB22 = (long) (lenUKB33 * 1.1
							* (mediaClipNa.endTime - mediaClipNa.startTime) / mediaClipNa.duration);
					// When the trimmed estimate comes out as 0, the estimate for the whole file is
					// used instead.
					if (lenUKB22 == 0)
						lenUKB22 = (long) (lenUKB33 * 1.1);

					// Adds 40,960 bytes per unit of timeline duration for audio.
					lenUKB22 += (long) (duration * 40960.0F);
				} else {
					lenUKB22 = lenUKB33;
				}

				long lenUKB11 = lenUKB22 / 1024;
				int storPath = App.isSecondStorageSelected() ? 2 : 1;
				long mSizeKB = Tools.getFreeSizeKb(storPath);
				Tools.showExportInfoToast(mSizeKB, lenUKB11, 0, 0,
						lenUKB33 / 1024);
				// If the selected storage is short and there is only one storage, export stops.
				// Otherwise the other storage is checked and, if it has more free KB than the
				// estimate, it becomes the selected storage and export goes on.
				if (lenUKB11 > mSizeKB) {
					if (!App.hasMultipleStorage) {
						String text = "Only one sd card~"
								+ getResources().getString(R.string.noenough_space_ex)
								+ ","
								+ getResources().getString(R.string.noenough_space_ex_need)
								+ " " + lenUKB11 + " KB, "
								+ getResources().getString(R.string.noenough_space_ex_cur) + " "
								+ mSizeKB + " KB ";
						com.umeng.a.c.a(appContext, "NOT_ENOUGHSPACE_EX", "model:" + android.os.Build.MODEL + ":" + text);
						ToastHelper.showToast(text, -1, 5000);
						return;
					}
					long mSizeKB1;
					int stringResID;
					int option;
					if (storPath == 1) {
						mSizeKB1 = Tools.getFreeSizeKb(2);
						option = 1;
						stringResID = R.string.export_not_enough_space_change_config_tip_sd_udisk;
					} else {
						mSizeKB1 = Tools.getFreeSizeKb(1);
						option = 0;
						stringResID = R.string.export_not_enough_space_change_config_tip_udisk_sd;
					}
					if (lenUKB11 >= mSizeKB1) {
						String text = "Have two sd card~"
								+ getResources().getString(R.string.noenough_space_ex)
								+ ","
								+ getResources().getString(R.string.noenough_space_ex_need)
								+ " " + lenUKB11 + " KB, "
								+ getResources().getString(R.string.noenough_space_ex_cur) + " "
								+ mSizeKB1 + " KB ";
						com.umeng.a.c.a(appContext, "NOT_ENOUGHSPACE_EX", "model:" + android.os.Build.MODEL + ":" + text);
						ToastHelper.showToast(text, -1, 5000);
						return;
					}
					switchStorage(this, stringResID, option);
				}

				// Export mode 2 is used for a forced render and mode 0 for the quick copy. The
				// full path below uses mode 4.
				if (forceRenderr) {
					VideoCreator.setExportMode(2);
					switch (mediaClipNa.ffVideoRate) {
					case 1:
						com.umeng.a.c.a(appContext, "FF_EXPORT_1_4X");
						break;
					case 2:
						com.umeng.a.c.a(appContext, "FF_EXPORT_1_2X");
						break;
					case 3:
						com.umeng.a.c.a(appContext, "FF_EXPORT_2X");
						break;
					case 4:
						com.umeng.a.c.a(appContext, "FF_EXPORT_4X");
						break;
					}
				} else {
					if (mediaDatabase.getSoundList() != null)
						mediaItemsNb = mediaDatabase.getSoundList().size();

					if (mediaDatabase.getClipArray().get(0).getVoiceList() != null)
						mediaItemsCounter = mediaDatabase.getClipArray().get(0)
								.getVoiceList().size();
					else
						mediaItemsCounter = 0;

					// The four branches cover every combination of music count and clip-0 voice
					// count, so exactly one of them runs.
					if (mediaItemsNb > 0 && mediaItemsCounter == 0) {
						com.umeng.a.c.a(appContext, "OUTPUT_QUICK_ONE_VIDEO_ONE_MUSIC");
					} else if (mediaItemsNb == 0 && mediaItemsCounter > 0) {
						com.umeng.a.c.a(appContext, "OUTPUT_QUICK_ONE_VIDEO_ONE_VOICE");
					} else if (mediaItemsNb > 0 && mediaItemsCounter > 0) {
						com.umeng.a.c.a(appContext, "OUTPUT_QUICK_ONE_VIDEO_MUSIC_AND_VOICE");
					} else if (mediaItemsNb == 0 && mediaItemsCounter == 0) {
						com.umeng.a.c.a(appContext, "OUTPUT_QUICK_ONLY_ONE_VIDEO");
					}
					// The quick copy keeps the clip's own resolution.
					mediaDatabase.setOutputWidthHeight(mediaDatabase
							.getClipArray().get(0).getWidthReal(), mediaDatabase
							.getClipArray().get(0).getHeightReal());

					ToastHelper.showToast(appContext.getResources().getString(R.string.quick_export_sigle_video), -1, 5000);
					VideoCreator.setExportMode(0);
				}
				// The encoding flag is set only on the quick path, before message 19 is queued.
				RenderView.encoding = true;
				Message msg = new Message();
				msg.what = 19;
				uiHandler2.sendMessage(msg);
				return;
			}
		}

		VideoCreator.setExportMode(4);

		ArrayList<MediaClip> mediaItems = mediaDatabase.getClipArray();
		mediaItemsNb = mediaItems.size();

		boolean maxSizeBLAHError = false;
		// Only video clips are checked against the configured pixel limit. The first oversized
		// clip stops the loop and aborts the export.
		for (int mediaItemsIndex = 0; mediaItemsIndex < mediaItemsNb; mediaItemsIndex++) {
			MediaClip currentMediaItem = mediaItems.get(mediaItemsIndex);


			if (currentMediaItem.mediaType == VideoEditData.VIDEO_TYPE
					&& (currentMediaItem.getWidthReal() * currentMediaItem
							.getHeightReal()) > (FxConfig.MAX_SUPPORT_H * FxConfig.MAX_SUPPORT_W)) {
				maxSizeBLAHError = true;
				HashMap<String, String> other = new HashMap<String, String>();
				other.put("videowh", "" + currentMediaItem.getWidthReal() + "*"
						+ currentMediaItem.getHeightReal());
				other.put("rotation", "" + currentMediaItem.getVideoRotation());
				other.put("maxwh", "" + FxConfig.MAX_SUPPORT_W + "*" + FxConfig.MAX_SUPPORT_H);
				other.put("appver", DeviceUtil.getVersionName(appContext));
				other.put("os:", DeviceUtil.getAndroidVersionName());
				other.put("cpuname", DeviceUtil.getCpuName());
				other.put("model", DeviceUtil.getModel());
				other.put("androidid", DeviceUtil.getAndroidId(appContext));
				com.umeng.a.c.a(appContext, "TOO_BIG_VIDEO_EXPORT", other);
				break;
			}
		}

		if (maxSizeBLAHError) {
			ToastHelper.showToast(
					getResources().getString(R.string.too_big_video), -1,
					1);
			return;
		}

		// The player's clip index is set before it computes the output size.
		player.setCurrentClipIndex(currentClipIndex);

		int outputWidth = 0;
		int outputHeight = 0;
		int ratioDVa, ratioDV;
		int tab[];
		ratioDVa = Math.max(EditAc.screenWidth, EditAc.screenHeight);
		ratioDV = Math.min(EditAc.screenWidth, EditAc.screenHeight);

		// Fit the video aspect ratio into the screen size
		if (EditAc.currentIndex * 1.0F / EditAc.bottomBarHeight <= ratioDVa * 1.0F / ratioDV) {
			ratioDVa = EditAc.currentIndex * ratioDV / EditAc.bottomBarHeight;
		} else {
			ratioDV = EditAc.bottomBarHeight * ratioDVa / EditAc.currentIndex;
		}

		outputWidth = ratioDVa;
		outputHeight = ratioDV;

		tab = player.computeOutputSize(outputWidth, outputHeight);
		outputWidth = tab[0];
		outputHeight = tab[1];
		float duration = clipEditor.getTimeline().getDuration();

		int clipCount = mediaDatabase.getClipArray().size();

		// Estimated output size in KB: audio part plus video part
		long lenUKB_ = ((long) (duration * 40960.0F)
				+ (long) (outputWidth * outputHeight * duration * 3.2)) / 1024L;

		long mSizeKB;
		int storageType = App.isSecondStorageSelected() ? 2 : 1;
		mSizeKB = Tools.getFreeSizeKb(storageType);
		Tools.showExportInfoToast(mSizeKB, lenUKB_, outputWidth,
				outputHeight, 0L);
		// Same storage fallback as on the quick path, but this time the estimate comes from the
		// output size.
		if (lenUKB_ > mSizeKB) {
			if (!App.hasMultipleStorage) {
				String text = "Only one sd card~"
						+ getResources().getString(R.string.noenough_space_ex)
						+ ","
						+ getResources().getString(R.string.noenough_space_ex_need)
						+ " " + lenUKB_ + " KB, "
						+ getResources().getString(R.string.noenough_space_ex_cur) + " "
						+ mSizeKB + " KB ";
				com.umeng.a.c.a(appContext, "NOT_ENOUGHSPACE_EX", "clipCount:" + clipCount + " model:" + android.os.Build.MODEL + ":" + text);
				ToastHelper.showToast(text, -1, 6000);
				return;
			}
			long mSizeKB1;
			int stringResID;
			int option;
			if (storageType == 1) {
				mSizeKB1 = Tools.getFreeSizeKb(2);
				option = 1;
				stringResID = R.string.export_not_enough_space_change_config_tip_sd_udisk;
			} else {
				mSizeKB1 = Tools.getFreeSizeKb(1);
				option = 0;
				stringResID = R.string.export_not_enough_space_change_config_tip_udisk_sd;
			}
			if (lenUKB_ >= mSizeKB1) {
				String text = "Have two sd card~"
						+ getResources().getString(R.string.noenough_space_ex)
						+ ","
						+ getResources().getString(R.string.noenough_space_ex_need)
						+ " " + lenUKB_ + " KB, "
						+ getResources().getString(R.string.noenough_space_ex_cur) + " "
						+ mSizeKB1 + " KB ";
				com.umeng.a.c.a(appContext, "NOT_ENOUGHSPACE_EX", "clipCount:" + clipCount + " model:" + android.os.Build.MODEL + ":" + text);
				ToastHelper.showToast(
						text, -1, 6000);
				return;
			}
			switchStorage(this, stringResID, option);
		}
		LogUtil.debug("showExportDialog", "showExportDialog---33333");
		// Message 19 is queued before the reporting below, so nothing after this point can stop
		// the export.
		Message msg = new Message();
		msg.what = 19;
		uiHandler2.sendMessage(msg);

		for (int i = 0; i < mediaItemsNb; i++) {
			MediaClip clip = mediaItems.get(i);
			if (clip.lastRotation > 0) {
				com.umeng.a.c.a(appContext, "OUTPUT_VIDEO_ROTATE");
			}
			if (clip.ffVideoRate > 0) {
				switch (clip.ffVideoRate) {
				case 1:
					com.umeng.a.c.a(appContext, "FF_EXPORT_1_4X");
					break;
				case 2:
					com.umeng.a.c.a(appContext, "FF_EXPORT_1_2X");
					break;
				case 3:
					com.umeng.a.c.a(appContext, "FF_EXPORT_2X");
					break;
				case 4:
					com.umeng.a.c.a(appContext, "FF_EXPORT_4X");
					break;
				}
			}
		}

		boolean hasNewFile = false;
		for (int k = 0; k < mediaItemsNb; k++) {
			int type = mediaItems.get(k).clipType;
			if (type == 1) {
				hasNewFile = true;
			}
		}
		if (hasNewFile) {
			com.umeng.a.c.a(appContext, "OUTPUT_VIDEO_NEW_CLIP");
		}
		stickerList2 = mediaDatabase.getStickerList();
		if (stickerList2 != null && stickerList2.size() != 0) {
			for (FxStickerEntity e : stickerList2) {
				String field = e.resName;
				// Only resource names that are exactly 5 characters long are upper-cased into the
				// name.
				if (field == null || field.length() != 5) {
					com.umeng.a.c.a(appContext, "X_OUTPUT_STICKER" + field);
				} else {
					com.umeng.a.c.a(appContext, "EMOJI_OUTPUT_"
							+ field.toUpperCase());
				}
				if (e.moveDragList.size() > 0) {
					com.umeng.a.c.a(appContext, "OUTPUT_VIDEO_STICKER_DRAG_POINT");
				}
			}

		}
		stickerList4 = mediaDatabase.getWaterMarkStickerList();
		if (stickerList4 != null && stickerList4.size() != 0) {
			com.umeng.a.c.a(appContext, "OUTPUT_VIDEO_WATERMARK");
		}
		stickerList3 = mediaDatabase.getDrawStickerList();
		if (stickerList3 != null && stickerList3.size() != 0) {
			com.umeng.a.c.a(appContext, "OUTPUT_VIDEO_DRAWSTICKER");
			for (FxStickerEntity e : stickerList3) {
				if (e.moveDragList.size() > 0) {
					com.umeng.a.c.a(appContext, "OUTPUT_VIDEO_DRAW_DRAG_POINT");
				}
			}
		}
		stickerList = mediaDatabase.getTextList();
		if (stickerList != null && stickerList.size() != 0) {
			com.umeng.a.c.a(appContext, "OUTPUT_VIDEO_TEXT");
			for (TextEntity e : stickerList) {
				String font_type = e.font_type;
				if (NumberUtil.isInteger(font_type)) {
					com.umeng.a.c.a(appContext, "OUTPUT_VIDEO_FONT_TYPE_" + fontNames[Integer.valueOf(font_type).intValue()]);
				} else {
					com.umeng.a.c.a(appContext, "OUTPUT_VIDEO_FONT_TYPE_OTHER");
				}
				if (e.moveDragList.size() > 0) {
					com.umeng.a.c.a(appContext, "OUTPUT_VIDEO_TEXT_DRAG_POINT");
				}
			}

		}
		ArrayList<SoundEntity> voiceList = mediaDatabase.getVoiceList();
		if (voiceList != null && voiceList.size() > 0) {
			com.umeng.a.c.a(appContext, "OUTPUT_VIDEO_VOICE");
		}
		ArrayList<SoundEntity> soundList = mediaDatabase.getSoundList();
		if (soundList != null && soundList.size() > 0) {
			com.umeng.a.c.a(appContext, "OUTPUT_VIDEO_MUSIC");

			Map<String, ?> bgmAudioMap = App.getMusicMap();
			// Only the first sound's path is compared with the built-in music file names, ignoring
			// case. The first match ends the loop.
			for (String key : bgmAudioMap.keySet()) {
				Map value = (Map) bgmAudioMap.get(key);
				if (value == null)
					continue;

				String path = soundList.get(0).path.toUpperCase();
				if (path == null)
					continue;
				if (path.contains(((String) value.get("fileName")).toUpperCase())) {
					com.umeng.a.c.a(
							appContext, "EXPORT_INSIDE_"
									+ FileUtil.getFileNameNoExt(((String) value.get("fileName")).toUpperCase()));
					break;
				}
			}
		}

		if (mediaDatabase.squareModeEnabled || (mediaDatabase.videoMode == 1)) {
			com.umeng.a.c.a(this, "OUTPUT_VIDEO_MODE_SQUARE");
		} else {
			com.umeng.a.c.a(this, "OUTPUT_VIDEO_MODE_SMART");
		}

		if (mediaDatabase.background_color == 1) {
			com.umeng.a.c.a(this, "OUTPUT_VIDEO_BACKGROUND_COLOR_WHITE");
		} else if (mediaDatabase.background_color == 2) {
			com.umeng.a.c.a(this, "OUTPUT_VIDEO_BACKGROUND_COLOR_BLACK");
		} else if (mediaDatabase.background_color == 3) {
			com.umeng.a.c.a(this, "OUTPUT_VIDEO_BACKGROUND_COLOR_GAUSE");
		}

		if (mediaDatabase.getFxThemeU3DEntity() != null) {
			int id = mediaDatabase.getFxThemeU3DEntity().fxThemeId;
			if (FxManager.getThemeValueInt(id, 1).intValue() == 0) {
				com.umeng.a.c.a(
						this, "OUTPUT_3DTHEME_" + id);
			} else {
				com.umeng.a.c.a(this, FxManager.getThemeValueString(id, 4));
			}
		}
	}

	/**
	 * Storage 1 selects the second storage and any other value selects the first. Storage is
	 * refreshed before the toast is shown.
	 */
	public static void switchStorage(Context context, int res, int storage) {
		App.setSecondStorageSelected(storage == 1);
		App.getInstance().refreshStorage();


		ToastHelper.showToast(res,
				-1, 6000);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return super.onKeyDown(keyCode, event);
	}
	
	/**
	 * Maps the stored output quality (default 3) onto FxConfig. Values other than 1 to 3 leave
	 * FxConfig unchanged. This runs even when the activity is already finishing.
	 */
	@Override
	public void onBackPressed() {
		int resolution = PrefUtil.getOutputQuality(EditAc.this, 3);
		if (resolution == 1) {
			FxConfig.isOriginalQuality = false;
			FxConfig.exportQuality = 1;
		} else if (resolution == 2) {
			FxConfig.isOriginalQuality = false;
			FxConfig.exportQuality = 2;
		} else if (resolution == 3) {
			FxConfig.isOriginalQuality = true;
			FxConfig.exportQuality = 3;
		}

		if (isFinishing())
			return;

		// The draft is saved on a separate thread, while the same database object is also put into
		// the intent below.
		new Thread() {
			@Override
			public void run() {
				App.getInstance().getDraftBoxHandler()
						.saveDraft(mediaDatabase, true);
			}
		}.start();

		if (MainActivity.statusText != null
				&& !MainActivity.statusText.equals("image/video")) {
			MainActivity.isReady = true;
		}
		Intent intent = new Intent();
		intent.setClass(this, EditorChooseActivityNew.class);
		Bundle b = new Bundle();
		b.putSerializable("serializableImgData",
				mediaDatabase);
		intent.putExtra("type", "output");
		intent.putExtra("load_type", "image/video");
		intent.putExtra("bottom_show", "true");
		intent.putExtra("momentType",
				mediaDatabase.squareModeEnabled
						|| mediaDatabase.videoMode == 1);
		intent.putExtra("editortype", "editor_video");
		intent.putExtras(b);

		// Request code 4 identifies this return trip to the chooser screen.
		this.startActivityForResult(intent, 4);

	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress,
			boolean fromUser) {
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
	}

	@Override
	public boolean onTouch(View view, MotionEvent event) {
		return false;
	}

	/**
	 * The state is passed to the editor and the player whenever each exists. UI changes need the
	 * current clip, the player and the editor to all be present.
	 */
	private void updateUiForState(int state) {
		if (clipEditor != null)
			clipEditor.setPlayState(state);
		if (player != null)
			player.setPlayState(state);

		if (currentClip == null || player == null || clipEditor == null)
			return;

		switch (state) {
		case 4: {
			playControlLayout.setVisibility(View.VISIBLE);
			rlTitleEditor.setVisibility(View.VISIBLE);
			if (EditAc.autoPlay) {
				// Playback restarts from clip 0 only when the screen is in the foreground, locked,
				// and the player is not prepared.
				if (!isInBackground && isLocked) {
					if (!player.isPrepared()) {
						player.resetVideoPath();
						player.seekTo(0.0F);
						selectClip(0, false);
						togglePlayback(player.isPrepared(), false);
					}
				}
			}
			// The reset means a false autoPlay skips only one state-4 pass.
			EditAc.autoPlay = true;

			break;
		}
		}
	}

}
