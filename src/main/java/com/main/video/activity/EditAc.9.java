package com.main.video.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import com.main.video.App;
import com.main.video.ClipManager;
import com.main.video.effect.FxManager;
import com.main.video.event.EventMessage;
import com.main.video.event.MessageListener;
import com.main.video.gsonentity.SiteInfoBean;
import com.main.video.materialdownload.DownloadListener;
import com.main.video.model.FxThemeEffect;
import com.main.video.tool.LogUtil;
import com.main.video.tool.PrefUtil;
import com.main.video.tool.WheelProgressDialog;
import com.main.video.tool.WidthAdjustDialog;
import com.main.video.util.DialogUtil;
import com.main.video.util.NumberUtil;
import com.videoshow.editor.videoslide.R;
import hl.productor.render.RenderView;

import java.io.File;
import java.util.ArrayList;
import org.melvetor.danmaku.helper.SystemUtility;
import org.dradelor.videoeditor.database.FxTransEntityNew;
import org.dradelor.videoeditor.database.MediaClip;
import org.dradelor.videoeditor.database.MediaDatabase;
import org.dradelor.videoeditor.database.SoundEntity;
import org.dradelor.videoeditor.database.VideoEditData;

public class EditAc extends BaseActivity
		implements View.OnTouchListener, SeekBar.OnSeekBarChangeListener, DownloadListener {

	public static Context editorContext;

	private RelativeLayout rootLayout;

	private RenderView renderView;

	private ClipManager clipManager;
	private MediaDatabase mediaDatabase;

	private String loadType;
	private boolean isEnteringSubEditor;

	private WheelProgressDialog loadingDialog;

	int glWidth;
	int glHeight;

	private int batchProgress;

	public static int glViewWidth;

	public static int glViewHeight = 0;

	private Button themeTitleButton;

	/** 片头使用的变量 **/
	private float themeTitleStartTime;

	private float themeTitleEndTime;

	private int durationBatchType;

	private int batchClipDuration;

	private int totalTransDuration;
	public static boolean isEditorActive = true;

	float renderTime;

	public boolean isBackground;
	public static Bitmap cachedBitmap = null;

	/** 导出进度相关 **/
	int exportProgress, exportTotal, exportWidth, exportHeight;
	Dialog exportDialog;
	SeekBar exportSeekBar;
	TextView exportProgressText;

	final Handler handler;

	private class StateListener implements MessageListener {

		@Override
		public void deliver(EventMessage event) {
			// Keys 6 to 9 all refresh the theme list, and every other key is ignored.
			switch (event.getKey()) {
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

	private void showExportDialog() {
		// If an export dialog is already showing, nothing is created and the existing one is
		// reused.
		if (exportDialog != null && exportDialog.isShowing()) {

		} else {
			LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View layout = inflater.inflate(R.layout.dialog_export, null);
			exportDialog = null;
			exportDialog = new WidthAdjustDialog(EditAc.this, R.style.fade_dialog_style);
			exportDialog.setContentView(layout);

			exportSeekBar = (SeekBar) layout.findViewById(R.id.progressBar1);
			exportSeekBar.setClickable(false);
			exportSeekBar.setEnabled(false);
			exportDialog.setCanceledOnTouchOutside(false);
			exportSeekBar.setFocusableInTouchMode(false);
			exportProgressText = (TextView) layout.findViewById(R.id.textView1);

			exportSeekBar.setMax(100);
			exportSeekBar.setProgress(0);

			Button bt_dialog_ok = (Button) layout.findViewById(R.id.bt_dialog_ok);
			bt_dialog_ok.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					stopExporting();
				}
			});

			// 取消弹出框
			exportDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

				@Override
				public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {

					// Acts only on the first release of Back, so one press stops the export once.
					// Returning false is harmless because setCancelable(false) keeps Back from
					// closing the dialog.
					if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0
							&& event.getAction() == KeyEvent.ACTION_UP) {
						// 监听到返回按钮点击事件
						stopExporting();
					}
					return false;
				}
			});
			exportDialog.setCancelable(false);
			exportDialog.show();
		}
	}

	private Handler downloadHandler;

	/**
	 * Each call starts its own thread, so the caller never waits for the draft save.
	 */
	public void saveDatabaseInBackground() {
		Thread thread_msave = new Thread() {
			public void run() {
				App.getInstance().getDraftBoxHandler().saveDraft(mediaDatabase, false); // 保存到数据库
			};
		};
		thread_msave.start();
	}

	private void showBatchDurationDialog() {
		if (renderView == null || clipManager == null || mediaDatabase == null) {
			return;
		}

		final View layout = LayoutInflater.from(editorContext).inflate(R.layout.dialog_duration_batch_editor, null);
		final Dialog dialog = new WidthAdjustDialog(editorContext, R.style.fade_dialog_style);
		dialog.setContentView(layout);
		durationBatchType = mediaDatabase.durationBatchType;
		totalTransDuration = mediaDatabase.getTotalTransDuration();
		int videoSize = mediaDatabase.getClipArray().size();
		int appendStartTime = 0;
		int appendEndTime = 0;
		// Reads the first and last entries, so the clip list must be non-empty. Append clips at
		// either end are left out of the count and their durations are kept aside.
		MediaClip firstClip = mediaDatabase.getClipArray().get(0);

		if (firstClip.isAppendClip) {
			appendStartTime = firstClip.duration;
			videoSize--;
		}
		MediaClip lastClip = mediaDatabase.getClipArray().get(mediaDatabase.getClipArray().size() - 1);
		if (lastClip.isAppendClip) {
			appendEndTime = lastClip.duration;
			videoSize--;
		}

		final int clipSize = videoSize;
		final int appendTimeTol = appendStartTime + appendEndTime;

		final String videoTimeShow = editorContext.getString(R.string.duration_batch_video_char) + ": ";
		final String clipPerTimeShow = "s " + editorContext.getString(R.string.duration_batch_clip_char);
		int durationTotal = mediaDatabase.getTotalDuration();
		// Per-clip time is the remaining time averaged over the counted clips. For example, a
		// total of 20000, transitions of 2000 and append clips of 3000 over 5 clips gives
		// round(15000 / 5) = 3000 ms.
		batchClipDuration = Math.round(((float) (durationTotal - totalTransDuration - appendTimeTol)) / clipSize);

		final TextView tv_dialog_duration_title = (TextView) dialog.findViewById(R.id.tv_dialog_duration_title);
		tv_dialog_duration_title.setText(videoTimeShow + SystemUtility.getTimeMinSecFormt(durationTotal) + " / "
				+ NumberUtil.formatFloat((float) (batchClipDuration / 1000.0f)) + clipPerTimeShow);

		final SeekBar sb = (SeekBar) dialog.findViewById(R.id.seekbar_duration_batch);
		final RadioGroup rg_group = (RadioGroup) dialog.findViewById(R.id.rg_group);
		switch (mediaDatabase.durationBatchType) {
		case 0:
			rg_group.check(R.id.rb_0);
			break;
		case 1:
			rg_group.check(R.id.rb_1);
			break;
		default:
			break;
		}
		RadioGroup.OnCheckedChangeListener checkedListener = new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				final int total;
				switch (checkedId) {
				case R.id.rb_0:
					durationBatchType = 0;
					total = clipSize * batchClipDuration + totalTransDuration + appendTimeTol;
					tv_dialog_duration_title.setText(videoTimeShow + SystemUtility.getTimeMinSecFormt(total) + " / "
							+ NumberUtil.formatFloat((float) (batchClipDuration / 1000.0f)) + clipPerTimeShow);
					sb.setProgress((int) ((float) (batchClipDuration / 1000.0f) * 10));

					break;
				case R.id.rb_1:
					durationBatchType = 1;
					// The 15-second mode spreads what is left after transitions and append clips
					// over the clips. For example, 20 clips with 4000 ms of transitions give 11000
					// / 20 = 550 ms. Under 1000 ms with transitions present, transitions are
					// ignored and each clip gets 15000 / 20 = 750 ms.
					batchClipDuration = (15000 - totalTransDuration - appendTimeTol) / clipSize;
					if (totalTransDuration > 0 && batchClipDuration < 1000) {
						batchClipDuration = 15000 / clipSize;
					}
					tv_dialog_duration_title.setText(videoTimeShow + SystemUtility.getTimeMinSecFormt(15000) + " / "
							+ NumberUtil.formatFloat((float) (batchClipDuration / 1000.0f)) + clipPerTimeShow);
					sb.setProgress((int) ((float) (batchClipDuration / 1000.0f) * 10));

					break;
				default:
					break;
				}

			}
		};

		sb.setMax(100);
		// The seek bar works in tenths of a second: 3000 ms gives 3.0 s, which is progress 30. A
		// maximum of 100 caps the bar at 10 s per clip.
		sb.setProgress((int) (batchClipDuration / 1000.0f * 10));
		sb.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
				// Touching the slider switches to the custom mode, and the checked listener then
				// refreshes the title from the current batchClipDuration.
				rg_group.check(R.id.rb_0);
			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				// Progress 0 is raised to 1, so the smallest duration the slider can produce is
				// 100 ms.
				if (progress == 0) {
					progress = 1;
				}

				batchProgress = progress;
				batchClipDuration = batchProgress * 1000 / 10;
				int total = clipSize * batchClipDuration + totalTransDuration + appendTimeTol;
				tv_dialog_duration_title.setText(videoTimeShow + SystemUtility.getTimeMinSecFormt(total) + " / "
						+ NumberUtil.formatFloat((float) (batchClipDuration / 1000.0f)) + clipPerTimeShow);

			}
		});

		// Registered only after the initial check above, so restoring the stored mode does not
		// fire the listener and overwrite batchClipDuration.
		rg_group.setOnCheckedChangeListener(checkedListener);

		// 确定按钮点击事件
		Button bt_dialog_ok = (Button) dialog.findViewById(R.id.bt_dialog_ok);
		bt_dialog_ok.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				final int total;
				boolean isNeedSetTransitionNone = false;
				// In custom mode the total is clips × per-clip + transitions + append time, e.g. 5
				// × 3000 + 2000 + 3000 = 20000 ms.
				if (durationBatchType == 0) {
					// 自定义时间
					total = clipSize * batchClipDuration + totalTransDuration + appendTimeTol;
					com.umeng.a.c.a(editorContext, "EDITOR_ACTIVITY_CLICK_TIME_BATCH_DEFINED");
				} else {
					// Instagram时间
					total = 15000;
					batchClipDuration = (15000 - totalTransDuration - appendTimeTol) / clipSize;
					// When the fallback applies, the flag makes applyBatchDuration give every
					// image clip the index-0 transition from FxManager.
					if (totalTransDuration > 0 && batchClipDuration < 1000) {
						batchClipDuration = 15000 / clipSize;
						isNeedSetTransitionNone = true;
					}
					com.umeng.a.c.a(editorContext, "EDITOR_ACTIVITY_CLICK_TIME_BATCH_INSTAGRAM");
				}
				applyBatchDuration(batchClipDuration, total, durationBatchType, isNeedSetTransitionNone);
				mediaDatabase.durationBatchType = durationBatchType;
				dialog.dismiss();
			}
		});

		// 取消按钮点击事件
		Button bt_dialog_cancel = (Button) dialog.findViewById(R.id.bt_dialog_cancel);
		bt_dialog_cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.show();
	}

	private void showScreenDurationDialog() {
		if (renderView == null || clipManager == null || mediaDatabase == null) {
			return;
		}

		final View layout = LayoutInflater.from(editorContext).inflate(R.layout.dialog_editor_screen_duration_setting,
				null);
		final Dialog dialog = new WidthAdjustDialog(editorContext, R.style.fade_dialog_style);
		dialog.setContentView(layout);

		// This dialog has no radio group, so durationBatchType keeps its stored value and OK
		// applies the 15-second rule when that value is 1.
		durationBatchType = mediaDatabase.durationBatchType;
		totalTransDuration = mediaDatabase.getTotalTransDuration();
		int videoSize = mediaDatabase.getClipArray().size();
		int appendStartTime = 0;
		int appendEndTime = 0;

		MediaClip firstClip = mediaDatabase.getClipArray().get(0);
		boolean firstClipIsAppend = false;
		if (firstClip.isAppendClip) {
			appendStartTime = firstClip.duration;
			videoSize--;
			firstClipIsAppend = true;
		}

		MediaClip lastClip = mediaDatabase.getClipArray().get(mediaDatabase.getClipArray().size() - 1);
		if (lastClip.isAppendClip) {
			appendEndTime = lastClip.duration;
			videoSize--;
		}

		int startIndex = firstClipIsAppend ? 1 : 0;
		int videosDuration = 0;
		int videoCount = 0;
		// Walks only the non-append clips, starting after a leading append clip. Video clips count
		// with their trimmed length when that length is positive and shorter than the full
		// duration, otherwise with the full duration.
		for (int i = startIndex; i < videoSize + startIndex; i++) {
			MediaClip it = mediaDatabase.getClipArray().get(i);
			// mediaType 0: video clip, counted with its trimmed length
			if (it.mediaType == 0) {
				int vTotalDur = it.getTrimEndTime() - it.getTrimStartTime();
				if (vTotalDur > 0 && vTotalDur < it.duration) {
					videosDuration += vTotalDur;
				} else {
					videosDuration += it.duration;
				}
				videoCount++;
			}
		}

		final int clipSize = videoSize - videoCount;

		// Video time is added to the fixed part, so the slider only spreads time over the
		// remaining clips. clipSize therefore counts non-video clips only.
		final int appendTimeTol = appendStartTime + appendEndTime + videosDuration;
		final String videoTimeShow = editorContext.getString(R.string.duration_batch_video_char) + ": ";
		final String clipPerTimeShow = "s " + editorContext.getString(R.string.duration_batch_clip_char);
		int durationTotal = mediaDatabase.getTotalDuration();
		int filmTime = (int) (clipManager.getTimeline().getOutputDuration() * 1000);
		batchClipDuration = Math.round(((float) (durationTotal - totalTransDuration - appendTimeTol)) / clipSize);

		LogUtil.debug(null, "BatchTimeTest appendStartTime:" + appendStartTime + " appendEndTime:" + appendEndTime
				+ " videosDuration:" + videosDuration);
		LogUtil.debug(null, "BatchTimeTest durationTotal:" + durationTotal + " output_video_time:" + filmTime
				+ " durBathTrans:" + totalTransDuration + " appendTimeTol:" + appendTimeTol);
		LogUtil.debug(null, "BatchTimeTest clipSize:" + clipSize + " durBathClip:" + batchClipDuration);

		final TextView tv_dialog_duration_title = (TextView) dialog.findViewById(R.id.tv_dialog_duration_title);
		tv_dialog_duration_title.setText(videoTimeShow + SystemUtility.getTimeMinSecFormt(durationTotal) + " / "
				+ NumberUtil.formatFloat((float) (batchClipDuration / 1000.0f)) + clipPerTimeShow);

		final SeekBar sb = (SeekBar) dialog.findViewById(R.id.seekbar_duration_batch);
		sb.setMax(100);
		sb.setProgress((int) (batchClipDuration / 1000.0f * 10));
		sb.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onStartTrackingTouch(SeekBar arg0) {
			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				if (progress == 0) {
					progress = 1;
				}
				batchProgress = progress;
				batchClipDuration = batchProgress * 1000 / 10;
				int total = clipSize * batchClipDuration + totalTransDuration + appendTimeTol;
				tv_dialog_duration_title.setText(videoTimeShow + SystemUtility.getTimeMinSecFormt(total) + " / "
						+ NumberUtil.formatFloat((float) (batchClipDuration / 1000.0f)) + clipPerTimeShow);
			}
		});

		// 确定按钮点击事件
		Button bt_dialog_ok = (Button) dialog.findViewById(R.id.bt_dialog_ok);
		bt_dialog_ok.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				final int total;
				boolean isNeedSetTransitionNone = false;
				if (durationBatchType == 0) {
					// 自定义时间
					total = clipSize * batchClipDuration + totalTransDuration + appendTimeTol;
					com.umeng.a.c.a(editorContext, "EDITOR_ACTIVITY_CLICK_TIME_BATCH_DEFINED");
				} else {
					// Instagram时间
					total = 15000;
					batchClipDuration = (15000 - totalTransDuration - appendTimeTol) / clipSize;
					if (totalTransDuration > 0 && batchClipDuration < 1000) {
						batchClipDuration = 15000 / clipSize;
						isNeedSetTransitionNone = true;
					}
					com.umeng.a.c.a(editorContext, "EDITOR_ACTIVITY_CLICK_TIME_BATCH_INSTAGRAM");
				}
				applyBatchDuration(batchClipDuration, total, durationBatchType, isNeedSetTransitionNone);
				mediaDatabase.durationBatchType = durationBatchType;
				dialog.dismiss();
			}
		});

		// 取消按钮点击事件
		Button bt_dialog_cancel = (Button) dialog.findViewById(R.id.bt_dialog_cancel);
		bt_dialog_cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});

		RelativeLayout rl_dialog_duration_pro_setting = (RelativeLayout) dialog
				.findViewById(R.id.rl_dialog_duration_pro_setting);
		// Opens the per-clip editor and closes this dialog without applying any batch duration.
		rl_dialog_duration_pro_setting.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				com.umeng.a.c.a(editorContext, "CLICK_DIFFERENT_CLIP_DURATION_SETTING");
				openDurationEditor();
				dialog.dismiss();
			}
		});

		dialog.show();
	}

	/**
	 * The guide flag is cleared on the first visit. The render time and the clip index at that
	 * time go to the clip editor, which is opened with request code 10.
	 */
	private void openDurationEditor() {
		if (PrefUtil.isShowDurationGuide(editorContext)) {
			PrefUtil.setShowDurationGuide(editorContext, false);
		}
		isEnteringSubEditor = true;
		isEditorActive = false;

		Intent intent = new Intent(editorContext, EditorClipActivity.class);
		Bundle bundle = new Bundle();
		bundle.putSerializable("serializableImgData", mediaDatabase);
		float nowTime = renderView.getRenderTime();
		intent.putExtra("editorRenderTime", nowTime);
		intent.putExtra("editorClipIndex", clipManager.getClipIndex(nowTime));
		intent.putExtra("glWidthEditor", glWidth);
		intent.putExtra("glHeightEditor", glHeight);
		intent.putExtra("load_type", loadType);
		intent.putExtra("startType", "tab_duration");
		intent.putExtras(bundle);
		startActivityForResult(intent, 10);
	}

	private void applyBatchDuration(final int durBathClip, int total, int durationBatchType, boolean isNeedFixTrans) {
		ArrayList<MediaClip> items = mediaDatabase.getClipArray();
		if (items != null) {
			FxTransEntityNew fxTransEntityNew = null;
			if (isNeedFixTrans) {
				fxTransEntityNew = new FxTransEntityNew();
				int new_trans_id = FxManager.getFxIdFromIndex(0);
				fxTransEntityNew.index = 0;
				fxTransEntityNew.transId = new_trans_id;
				mediaDatabase.setTR_CURRENT_VALUES(new_trans_id);
			}

			for (final MediaClip it : items) {
				// Only non-append image clips receive the batch duration. When a transition fix is
				// requested, they all share the single entity created above.
				if (!it.isAppendClip && it.mediaType == VideoEditData.IMAGE_TYPE) {
					it.duration = durBathClip;
					it.durationTmp = 0;

					mediaDatabase.isUpDurtion = true;
					if (isNeedFixTrans) {
						it.fxTransEntityNew = fxTransEntityNew;
					}
				}

			}
		}

		// With a theme and exactly one non-camera sound, the sound's end is moved to the new total
		// so it ends with the film.
		if (mediaDatabase.getFxThemeU3DEntity() != null && mediaDatabase.getFxThemeU3DEntity().fxThemeId > 0
				&& mediaDatabase.getSoundList() != null && mediaDatabase.getSoundList().size() == 1
				&& !((SoundEntity) mediaDatabase.getSoundList().get(0)).isCamera) {
			((SoundEntity) mediaDatabase.getSoundList().get(0)).gVideoEndTime = total;
		}

		LogUtil.debug("FX_STATE_PLAY_RESET_MEDIABASE", "updateBathDuration");
		Message msg1 = new Message();
		msg1.what = 8;
		handler.sendMessage(msg1);

		// The database save runs after the handler message has been queued.
		saveDatabaseInBackground();
	}

	public void show4kUpgradeDialog() {
		com.umeng.a.c.a(editorContext, "EDITOR_ACTIVITY_ACTION_4KVIDEO_PRO_SHOW");
		String title = getString(R.string.choose_4k_buypro_title);
		String content = getString(R.string.choose_4k_buypro_content);
		String buttonText = getString(R.string.setting_purchase);
		Dialog d4kVideoDialog = DialogUtil.showConfirmDialog(this, title, content, true, false,
				new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// 购买
				com.umeng.a.c.a(editorContext, "EDITOR_ACTIVITY_ACTION_4KVIDEO_PRO_BUY");
				App.openProPurchase(editorContext, "utm_source%3Deditor4kbanner%26utm_medium%3Deditorbanner");
			}
		}, new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				App.finishActivity(EditAc.this);
			}
		}, new DialogInterface.OnKeyListener() {
			// Every key event reaching this dialog cancels the 4K purchase. Returning false leaves
			// the dialog's default key handling in place.
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				App.finishActivity(EditAc.this);
				return false;
			}
		}, false);
		Button bt_ok = (Button) d4kVideoDialog.findViewById(R.id.bt_dialog_ok);
		bt_ok.setText(buttonText);
		Button bt_cancel = (Button) d4kVideoDialog.findViewById(R.id.bt_dialog_cancel);
		bt_cancel.setTextColor(getResources().getColor(R.color.bt_dialog_cancel_color));
	}

	@Override
	public void onStarted(Object item) {

		SiteInfoBean bean = (SiteInfoBean) item;
		if (bean != null) {
			// The reported progress is divided by 10 before it is posted; for example, 550 becomes
			// 55.
			int progress = bean.getProgress() / 10;
			Message msg = downloadHandler.obtainMessage();
			msg.getData().putInt("materialID", bean.materialID);
			msg.getData().putInt("process", progress);
			msg.what = 5;
			downloadHandler.sendMessage(msg);

		}
	}

	@Override
	public synchronized void onError2(Exception ex, String errorMsg, Object item) {
		SiteInfoBean bean = (SiteInfoBean) item;
		// A null item is ignored. Otherwise the bean's state is set before the bean is posted to
		// downloadHandler.
		if (bean != null) {
			bean.state = 6;
			Message msg = Message.obtain();
			Bundle b = new Bundle();
			b.putString("msg", errorMsg);
			b.putSerializable("item", bean);
			msg.setData(b);
			msg.what = 3;
			downloadHandler.sendMessage(msg);
		}
	}

	@Override
	public void onFinished(Object item) {
		SiteInfoBean bean = (SiteInfoBean) item;
		String sFileName = bean.sFileName;

		String sFilePath = bean.sFilePath + File.separator + sFileName;
		String sizePath = sFilePath + ".size";
		// Resets the downloaded length and posts only the material id to downloadHandler.
		bean.downloadLength = 0;
		Bundle b = new Bundle();
		b.putInt("materialID", bean.materialID);
		Message msg = Message.obtain();
		msg.setData(b);
		msg.what = 4;
		downloadHandler.sendMessage(msg);
	}

	private void dismissLoadingDialog() {
		try {
			// Dismisses only while the activity is not finishing, and any exception from dismiss
			// is printed and swallowed.
			if (EditAc.this != null && !EditAc.this.isFinishing())
				if (loadingDialog != null && loadingDialog.isShowing()) {
					loadingDialog.dismiss();
				}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void updateThemeTitleTimes() {
		// Runs on the handler's thread. Both times are reset and the button hidden before the
		// effects are scanned again.
		handler.post(new Runnable() {
			public void run() {
				themeTitleStartTime = 0;
				themeTitleEndTime = 0;
				themeTitleButton.setVisibility(View.GONE);

				// A type-3 effect sets the start time to its duration. A type-4 effect sets the
				// end time to the film length minus its duration, and a later item of the same
				// type overwrites an earlier one.
				if (EditAc.this.mediaDatabase.getFxThemeU3DEntity() != null && clipManager != null) {
					// 遍历找到片头、片尾数据
					for (final FxThemeEffect item : EditAc.this.mediaDatabase
							.getFxThemeU3DEntity().u3dThemeEffectArr) {
						if (item.type == 3 && item.textWhRatio > 0 && item.duration > 0) {
							themeTitleStartTime = item.duration;
						} else if (item.type == 4 && item.textWhRatio > 0 && item.duration > 0) {
							final float mFilmTime = clipManager.getTimeline().getOutputDuration();
							themeTitleEndTime = mFilmTime - item.duration;
						}
					}

					final int animPadding = 12;
					if (themeTitleStartTime > 0 || themeTitleEndTime > 0) { // 如果存在片头或片尾
						int textTitleHeight = 0;
						// Screens under 384000 pixels get a 48-pixel base offset, others get 12.
						// For example, 480×640 = 307200 gets 48.
						if (App.screenHeight * App.screenWidth < 384000) {
							textTitleHeight = 48;
						} else {
							textTitleHeight = animPadding;
						}
						RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
								themeTitleButton.getWidth(), themeTitleButton.getHeight());
						params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
						params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
						// Adds half the gap between screen height and view height. For example, a
						// screen of 1920 and a view of 1080 give 420 + 12 = 432.
						params.bottomMargin = textTitleHeight + (App.screenHeight - glViewHeight) / 2; // 下边距
						params.rightMargin = animPadding; // 右边距

						themeTitleButton.setLayoutParams(params);
					}
				}

				LogUtil.debug("EditAc", "jdoe --changeGlViewSizeDynamic()-- themeTitleStartTime:"
						+ themeTitleStartTime + "themeTitleEndTime:" + themeTitleEndTime);
			}
		});
	}
}
