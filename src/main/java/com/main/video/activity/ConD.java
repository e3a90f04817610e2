/*
 * Hosts the screen for editing drawn (doodle) stickers. It takes a MediaDatabase project from the
 * intent, previews it on a RenderView driven by a ClipManager, and lets the user place, move,
 * scale, rotate, re-time and animate stickers. On-screen handles live in a FreePuzzleView and time
 * ranges in a DrawStickerTimelineView. Gesture and timeline callbacks write into the current
 * FxStickerEntity and then post message 33, which makes PlaybackHandler ask ClipManager to rebuild
 * the doodle layer. Time reports (message 3) move the timeline, the time text and the bound audio
 * and voice services. The player is built only on the first window focus, and exitEditor either
 * keeps the edits or restores the snapshot taken in onCreate before handing the project back to
 * EditAc.
 */
package com.main.video.activity;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.RectF;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.main.video.ClipManager;
import com.main.video.effect.FxManager;
import com.main.video.event.EventBus;
import com.main.video.event.EventMessage;
import com.main.video.event.MessageListener;
import com.main.video.model.ClipInfo;
import com.main.video.service.AudioClipService;
import com.main.video.service.VoiceClipService;
import com.main.video.tool.DrawStickerTimelineView;
import com.main.video.tool.FreePuzzleView;
import com.main.video.tool.LogUtil;
import com.main.video.tool.PopupTipsHelper;
import com.main.video.tool.PrefUtil;
import com.main.video.tool.StickerToken;
import com.main.video.tool.ToastHelper;
import com.main.video.util.DialogUtil;
import com.main.video.util.SoundListUtil;
import com.videoshow.editor.videoslide.R;

import hl.productor.fxlib.ClipType;
import hl.productor.fxlib.FxConfig;
import hl.productor.fxlib.HLRenderThread;
import hl.productor.fxlib.MediaPin;
import hl.productor.render.RenderView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.melvetor.danmaku.helper.SystemUtility;
import org.dradelor.videoeditor.database.FxMoveDragEntity;
import org.dradelor.videoeditor.database.FxStickerEntity;
import org.dradelor.videoeditor.database.MediaClip;
import org.dradelor.videoeditor.database.MediaDatabase;
import org.dradelor.videoeditor.database.VideoEditData;

public class ConD extends BaseActivity implements DrawStickerTimelineView.TimelineListener {
	/**
	 * Display size in pixels, read in onCreate. It is also the fallback for the preview size and
	 * for the size of a sticker returned by the drawing screen.
	 */
	private static int screenWidth;
	private static int screenHeight;
	/**
	 * Preview surface size, taken from the caller's intent. Because it is static, every instance
	 * shares it. It sizes the RenderView and the overlay container, scales the default sticker
	 * border, sets the layout ratio in updateStickerView, and is returned on exit.
	 */
	private static int glWidth = 0;
	private static int glHeight = 0;
	public static boolean drawEnabled = true;
	private FrameLayout previewContainer;
	private Button previewButton;
	private Handler uiHandler;
	private RenderView player;
	private TextView lengthText;
	private DrawStickerTimelineView timelineView;
	private TextView seekText;
	private ImageButton addStickerButton;
	private ImageButton delStickerButton;
	private ConD activity;
	private RelativeLayout glContainer;
	private FrameLayout commonContainer;
	private MediaDatabase mediaDatabase;
	private RelativeLayout backButton;
	private TextView titleView;
	private RelativeLayout nextButton;
	private FreePuzzleView puzzleView;
	/**
	 * Sticker that gestures, trimming and the duration dialog act on. It is null when no sticker
	 * is selected at the current time.
	 */
	private FxStickerEntity currentSticker;
	/**
	 * Start of the motion track being recorded. It begins as the play time when a drag starts and
	 * moves to the end of the last kept segment when earlier segments exist.
	 */
	private float stickerStartTime;
	/**
	 * Sticker end before a drag stretched it to the project end. On touch up it is restored if the
	 * recorded track ends sooner.
	 */
	private float stickerOrigEndTime;
	/**
	 * True from onMoveDragStart until the finger lifts or message 0 arrives. While it is set, move
	 * events append track segments and time reports can pull the sticker's end back.
	 */
	private boolean dragging;
	/**
	 * Set after the first tap-switch to another sticker, so the extra refresh for a size mismatch
	 * in onCellClick happens at most once.
	 */
	private boolean hasAdjustedSize;
	/**
	 * Set when the overlay had no centre and the token was moved to FreePuzzleView's temporary
	 * centre. The next points callback then moves the token to the sticker's stored position,
	 * once.
	 */
	private boolean initPosPending;
	/**
	 * Token found at the selected time in onSelectionChanged. The trim callbacks copy the new
	 * range onto it.
	 */
	private StickerToken currentToken;
	/**
	 * Copy of the draw-sticker list taken in onCreate. exitEditor(false) writes it back, which
	 * drops every edit made here.
	 */
	private ArrayList<FxStickerEntity> stickerList;

	/**
	 * Project length in milliseconds, set once ClipManager has loaded. Until then it is zero, and
	 * seekRender does nothing.
	 */
	private int totalTimeMsec;

	private final String tag = "ConfigDrawActivity";
	private AudioClipService audioService = null;
	private VoiceClipService voiceService = null;
	private ClipManager clipManager;
	/**
	 * Clip index from the last time report. Starting at -1 means the first report only records the
	 * index and does not reset the video path.
	 */
	int curClipIndex = -1;
	/**
	 * Stops message 33 from re-entering while ClipManager rebuilds the doodle layer.
	 */
	private boolean updatingDraw = false;
	private EventReceiver eventReceiver = new EventReceiver();
	/**
	 * Project length in seconds, filled by the runnable posted in createPlayer, or lazily by
	 * addSticker.
	 */
	float totalDuration = 0;
	/**
	 * Play time and clip index the editor screen was at. They place the preview, the timeline and
	 * the first sticker selection when the player is created.
	 */
	private float editorRenderTime = 0.0f;
	private int editorClipIndex = 0;
	private int popupDelayMs = 0;
	/**
	 * Makes only the first call of findStickerEntityForRenderTime use the timeline's current
	 * selection instead of a lookup by time.
	 */
	private boolean firstRender = true;
	private boolean windowFocused = false;
	/**
	 * Segments recorded during the current drag. The list is non-null only between onMoveDragStart
	 * and the end of that drag, and curMoveDrag is its newest segment.
	 */
	private FxMoveDragEntity curMoveDrag = null;
	private List<FxMoveDragEntity> moveDragTrack = null;
	/**
	 * Records in onPause that playback was running, so onResume restarts it.
	 */
	boolean resumedFromPause = false;

	/**
	 * Opens the duration dialog. updateStickerControls shows it only while a sticker is selected.
	 */
	private Button durationButton;

	/**
	 * On connect, the audio service gets the project's sound list. It is then sought to the
	 * player's play time in milliseconds before play, so it joins a running preview in step.
	 */
	private ServiceConnection audioConnection = new ServiceConnection() {
		@Override
		public void onServiceDisconnected(ComponentName name) {
			audioService = null;
		}

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			AudioClipService.AudioBinder audioBinder = (AudioClipService.AudioBinder) service;
			audioService = audioBinder.getService();

			if (audioService != null) {
				audioService.setSoundList(mediaDatabase.getSoundList());
				audioService.seekTo((int) (player.getPlayTime() * 1000),
						player.isPlaying());
				audioService.play();
			}
		}
	};

	/**
	 * Works like the audio connection, but first sets left and right volume from the project's
	 * music level before loading the voice list.
	 */
	private ServiceConnection voiceConnection = new ServiceConnection() {
		@Override
		public void onServiceDisconnected(ComponentName name) {
			voiceService = null;
		}

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			VoiceClipService.LocalBinder audioBinder = (VoiceClipService.LocalBinder) service;
			voiceService = audioBinder.getService();

			if (voiceService != null) {
				voiceService.setVolume(mediaDatabase.f_music, mediaDatabase.f_music);
				voiceService.setVoiceList(mediaDatabase.getVoiceList());
				voiceService.seekTo((int) (player.getPlayTime() * 1000),
						player.isPlaying());
				voiceService.play();
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		activity = this;
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		screenWidth = dm.widthPixels;
		screenHeight = dm.heightPixels;
		setContentView(R.layout.activity_conf_draw);

		// The project arrives serialized under this key, and exitEditor returns it under the same
		// key.
		Intent intent = getIntent();
		mediaDatabase = (MediaDatabase) intent
				.getSerializableExtra("serializableImgData");

		glWidth = intent.getIntExtra("glWidthEditor", screenWidth);
		glHeight = intent.getIntExtra("glHeightEditor", screenHeight);

		this.editorRenderTime = intent.getFloatExtra("editorRenderTime", 0f);
		this.editorClipIndex = intent.getIntExtra("editorClipIndex", 0);

		// find out the tail clip and head clip
		ArrayList<MediaClip> list = mediaDatabase.getClipArray();
		// An appended clip at either end is taken out of the list while editing, so the timeline
		// and the renderer see only the user's own clips. exitEditor puts both back in their
		// places.
		int idx = list.size() - 1;
		tailClip = list.get(idx);

		if (tailClip.isAppendClip) {
			list.remove(idx);
		} else
			tailClip = null;

		headClip = list.get(0);
		if (headClip.isAppendClip) {
			list.remove(0);
			// With a head clip removed, the incoming render time no longer lines up with the
			// trimmed list, so playback restarts at zero, on the first clip.
			editorRenderTime = 0f;
			editorClipIndex = 0;
		} else {
			headClip = null;
		}

		// An entry index past the trimmed list is clamped to the last clip, for example 3 becomes
		// 2 when three clips remain. The start time is then recomputed from the total duration so
		// it falls near the project end.
		if (editorClipIndex >= list.size()) {
			editorClipIndex = list.size() - 1;
			editorRenderTime = (mediaDatabase.getTotalDuration() - 100) / 1000f;
		}

		// Snapshot of the draw stickers taken before any edit can happen. exitEditor(false) writes
		// it back to undo every edit made here.
		new Thread() {
			@Override
			public void run() {

				stickerList = new ArrayList<FxStickerEntity>();
				if (mediaDatabase != null
						&& mediaDatabase.getDrawStickerList() != null)
					stickerList.addAll(SoundListUtil.copyList(mediaDatabase
							.getDrawStickerList()));
			}
		}.run();
		// The snapshot block above calls run() directly rather than start(), so stickerList is
		// already filled on this thread before the views are built.
		initViews();
		registerEventReceiver();

		popupDelayMs = getResources().getInteger(R.integer.popup_delay_time);
	}

	private void initViews() {

		// 预览大小
		previewContainer = (FrameLayout) findViewById(R.id.fl_preview_container_conf_draw);
		// The preview area is made square, as tall as the screen is wide.
		LinearLayout.LayoutParams pc_params = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, screenWidth);
		previewContainer.setLayoutParams(pc_params);
		previewButton = (Button) findViewById(R.id.btn_preview_conf_draw);
		lengthText = (TextView) findViewById(R.id.tv_length_conf_draw);
		seekText = (TextView) findViewById(R.id.tv_seek_conf_draw);
		timelineView = (DrawStickerTimelineView) findViewById(R.id.timeline_view_conf_draw);
		addStickerButton = (ImageButton) findViewById(R.id.ib_add_sticker_conf_draw);
		delStickerButton = (ImageButton) findViewById(R.id.ib_del_sticker_conf_draw);
		glContainer = (RelativeLayout) findViewById(R.id.rl_fx_openglview_conf_draw);
		commonContainer = (FrameLayout) findViewById(R.id.fl_preview_container_common);

		ButtonClickListener clickListener = new ButtonClickListener();
		backButton = (RelativeLayout) findViewById(R.id.rl_back);
		backButton.setOnClickListener(clickListener);
		findViewById(R.id.iv_back_arrow).setVisibility(View.VISIBLE);

		nextButton = (RelativeLayout) findViewById(R.id.rl_next);
		nextButton.setOnClickListener(clickListener);
		findViewById(R.id.iv_next_tick).setVisibility(View.VISIBLE);

		titleView = (TextView) findViewById(R.id.tv_title);
		titleView.setText(getResources().getText(R.string.editor_draw));

		previewContainer.setOnClickListener(clickListener);
		previewButton.setOnClickListener(clickListener);
		delStickerButton.setOnClickListener(clickListener);
		addStickerButton.setOnClickListener(clickListener);
		// Add and delete stay disabled until the project has loaded. updateStickerControls enables
		// add, and the runnable posted in createPlayer enables delete.
		addStickerButton.setEnabled(false);
		delStickerButton.setEnabled(false);

		// The same handler is given to the RenderView and the ClipManager, so their time, end and
		// refresh messages all arrive in PlaybackHandler.
		uiHandler = new PlaybackHandler();

		// This activity receives the timeline's time, selection, trim and drag-end callbacks.
		timelineView.setOnTimelineListener(this);

		seekText.setText("" + SystemUtility.getTimeMinSecFormt(0));

		/**
		 * 涂鸦功能Puzzle View页面*
		 */
		puzzleView = (FreePuzzleView) findViewById(R.id.freepuzzleview_draw);
		// The overlay reports gestures on sticker handles here. Each handler first resolves
		// currentSticker from the play time when none is selected, then writes the new position,
		// size, rotation or track into it.
		puzzleView.setOnCellListener(new FreePuzzleView.CellListener() {
			@Override
			public void onCellDataChanged(int type, Matrix matrix, float translate_dx,
					float translate_dy, float scale_sx, float scale_sy,
					float rotate_degrees, float[] values1, float centerX,
					float centerY, float rotationChange, double cosDegree,
					float curAngle, boolean flipHorizontal) {

				float tempX = centerX;
				float tempY = centerY;

				LogUtil.debug("Sticker",
						"freePuzzleView_sticker.OnCellDateListener mode:"
								+ type + " translate_dx:" + translate_dx
								+ " translate_dy:" + translate_dy + " scale_sx:"
								+ scale_sx + " scale_sy:" + scale_sy
								+ " rotate_degrees:" + rotate_degrees
								+ " centerX:" + centerX + " centerY:" + centerY
								+ " rotationChange:" + rotationChange
								+ " cosDegree:" + cosDegree);

				if (currentSticker == null
						&& (currentSticker = findStickerEntityForRenderTime(player
								.getPlayTime() + 0.01f)) == null) {
					return;
				}

				if (player == null) {
					return;
				}

				// Type 1 is a move and type 3 is a scale-and-rotate. Any other type is ignored
				// here.
				switch (type) {
				case 1:

					if (dragging) /*
								 * 手指拖拽作用于某个涂鸦对象，对象内容（图像、起始终）是事先定义好的，运动轨迹由该手指拖拽动作产生。
								 */
					{
						// While dragging, each move closes a segment at the current play time and
						// finger position. The first segment starts at stickerStartTime and later
						// ones start at the previous segment's end, so the track has no time gaps.
						int listSize = moveDragTrack.size();

						if (listSize == 0)// 首次点击，没有轨迹数据
						{
							curMoveDrag = new FxMoveDragEntity(stickerStartTime,
									player.getPlayTime(), tempX, tempY);// 开始时间点、结束时间点、结束位置坐标点
							moveDragTrack.add(curMoveDrag);
						} else// 结束上一段，衔接处理
						{
							float endTime = player.getPlayTime();// 获取当前时间点

							// At play time 0 no segment is added.
							if (endTime > 0f) {
								curMoveDrag = new FxMoveDragEntity(
										moveDragTrack.get(--listSize).endTime,// 当前段的起始时间点是上一段的结束时间点
										endTime, tempX, tempY);

								moveDragTrack.add(curMoveDrag);
								// If the sticker already had a track, new segments are added to it
								// as they arrive. Otherwise the whole recorded track is copied in
								// on touch up.
								if (currentSticker.moveDragList.size() > 0)// 有多段轨迹信息
								{
									// 衔接到总轨迹List，保持时间点、坐标连续性
									currentSticker.moveDragList
											.add(curMoveDrag);
								}
							}
						}
					} else {

						/*
						 * 由于微调或其他因素而采取的位置微调操作，需要考虑当前播放的时间点与某具体区间内stickyList(动态图像涂鸦对象)。
						 * 如果时间点是在某段时间之间，则更新；反之则直接根据第1段时间的位置处理
						 */
						int listSize = currentSticker.moveDragList.size();

						// Outside a drag, a move edits the saved track at the current time. Before
						// the first segment it moves the first segment, at or after the last
						// segment's end it moves the last one, and otherwise it moves the segment
						// whose [start, end) holds the time.
						if (listSize > 0)// 有多段轨迹信息
						{
							float timePoint = player.getPlayTime();// 当前播放的时间点

							FxMoveDragEntity firstMoveDrag = currentSticker.moveDragList
									.get(0);

							if (timePoint <= firstMoveDrag.startTime)// 处于运动轨迹开始前某时间段内
							{
								// 就更新位置点
								firstMoveDrag.posX = tempX;
								firstMoveDrag.posY = tempY;
							} else {
								FxMoveDragEntity lastMoveDrag = currentSticker.moveDragList
										.get(listSize - 1);

								if (timePoint >= lastMoveDrag.endTime)// 处于运动轨迹结束后某时间段内
								{
									// 更新最后位置
									lastMoveDrag.posX = tempX;
									lastMoveDrag.posY = tempY;
								} else// 处于轨迹之间的某些时段内
								{
									for (FxMoveDragEntity item : currentSticker.moveDragList) {
										if (timePoint >= item.startTime
												&& timePoint < item.endTime) {
											// 更新该时间段
											item.posX = tempX;
											item.posY = tempY;
										} else if (item.startTime > timePoint) {
											break;
										}
									}
								}
							}
						}
					}

					// The base position is updated as well, so a sticker without a track follows
					// the finger.
					currentSticker.stickerPosX = tempX;
					currentSticker.stickerPosY = tempY;

					// 更新matrix矩阵
					matrix.getValues(currentSticker.matrix_value);
					// Message 33 makes ClipManager redraw the doodle layer with the new values.
					Message msg = new Message();
					msg.what = 33;
					uiHandler.sendMessage(msg);
					break;
				case 3:

					// New size is the size at gesture start times the gesture's scale. For
					// example, 200 x 100 scaled by 1.5 gives 300 x 150. onCellTouchUp then makes
					// this the base for the next gesture.
					currentSticker.stickerWidth = currentSticker.stickerInitWidth
							* scale_sx;
					currentSticker.stickerHeight = currentSticker.stickerInitHeight
							* scale_sy;
					/**
					 * 持久化旋转角度的参数
					 */
					if (puzzleView.getTokenList() != null) {
						StickerToken token = puzzleView.getTokenList().getCurrentToken();
						if (token != null) {
							currentSticker.rotate_init = token.rotateInit;
						}
					}
					if (type == 3) {
						LogUtil.debug("Sticker", "rotationChange-1:"
								+ rotationChange);
						// The overlay's rotation is stored reversed within 0 to 360. For example,
						// -30 becomes 30, 30 becomes 330, and 0 becomes 360.
						float rot;
						if (rotationChange < 0) {
							rot = -rotationChange;
						} else {
							rot = 360 - rotationChange;
						}

						LogUtil.debug("Sticker", "rotationChange-2:" + rot);

						currentSticker.stickerRotation = rot;
					}
					LogUtil.debug("Sticker",
							"freePuzzleView_sticker.OnCellDateListener oldRotation:"
									+ currentSticker.stickerInitRotation
									+ " curRot:"
									+ currentSticker.stickerRotation
									+ " changeRot:" + rotate_degrees);

					// 更新matrix矩阵
					matrix.getValues(currentSticker.matrix_value);

					// The scale path saves the entity at once. The move path saves it in
					// onCellTouchUp.
					mediaDatabase.updateDrawStickerEntity(currentSticker);

					Message msg1 = new Message();
					msg1.what = 33;
					uiHandler.sendMessage(msg1);
					break;
				}
			}

			@Override
			public void onCellTouchUp(int type, Matrix matrix, float translate_dx,
					float translate_dy, float scale, float posX, float posY,
					boolean finished, boolean changed) {

				// Resolves the sticker the same way as onCellDataChanged, 10 ms ahead of the play
				// time.
				if (currentSticker == null
						&& (currentSticker = findStickerEntityForRenderTime(player
								.getPlayTime() + 0.01f)) == null) {
					return;
				}

				// Scale-and-rotate releases skip all position work and only reset the base size
				// and rotation at the end.
				if (type != 3) {
					// Lifting the finger after a drag ends recording. Playback pauses, and a final
					// segment runs from the last segment's end to the play time, at the lift
					// position.
					if (dragging) {
						dragging = false;

						timelineView.setIsDragSelect(false);
						// 暂停播放
						if (player.isPlaying()) {
							player.pausePlayer();
						}

						if (moveDragTrack != null && moveDragTrack.size() > 0) {
							float endTimePoint = player.getPlayTime();

							if (endTimePoint > 0f) {
								curMoveDrag = new FxMoveDragEntity(
										0.0f,
										endTimePoint, posX, posY);

								// 当前段的起始时间点是上一段的结束时间点
								curMoveDrag.startTime = moveDragTrack
										.get(moveDragTrack.size() - 1).endTime;

								// A drag must cover at least 0.5 s from the sticker's start. For
								// example, with start 2.0 and lift at 2.3, the segment end becomes
								// 2.5.
								if (-currentSticker.startTime
										+ curMoveDrag.endTime < 0.5f)// 至少要0.5秒的拖拽时间段
								{
									curMoveDrag.endTime = currentSticker.startTime + 0.5f;
								}

								moveDragTrack.add(curMoveDrag);
							} else {
								curMoveDrag = moveDragTrack
										.get(moveDragTrack.size() - 1);
							}

							// The sticker keeps the later of the track end and the end it had
							// before the drag. For example, an original end of 6.0 with a track
							// ending at 4.2 keeps 6.0.
							if (curMoveDrag.endTime >= stickerOrigEndTime) {
								currentSticker.endTime = curMoveDrag.endTime;
							} else {
								currentSticker.endTime = stickerOrigEndTime;
							}

							// If the sticker already had a track, it received the earlier segments
							// during the move, so only this last one is added. Otherwise the whole
							// recorded track is copied.
							currentSticker.gVideoEndTime = (int) (currentSticker.endTime * 1000);

							// 衔接到总轨迹List，保持时间点、坐标连续性
							if (currentSticker.moveDragList.size() > 0) {
								currentSticker.moveDragList.add(curMoveDrag);
							} else {
								currentSticker.moveDragList
										.addAll(moveDragTrack);
							}
						} else {
							currentSticker.endTime = stickerOrigEndTime;
							currentSticker.gVideoEndTime = (int) (currentSticker.endTime * 1000);

						}

						// Clearing the track state here makes later moves edit the saved track
						// instead of recording a new one.
						puzzleView.stopMoveDrag();
						moveDragTrack = null;
						curMoveDrag = null;

						// After 100 ms, the preview and timeline move to 1 ms before the sticker's
						// end. The token gets the new range, and the overlay is placed for that
						// time.
						uiHandler.postDelayed(new Runnable() {
							@Override
							public void run() {
								float seekTime = -0.001f + currentSticker.endTime;
								seekToTimeInClip(seekTime);
								timelineView.seekToTime((int) (seekTime * 1000),
										false);
								seekText.setText(SystemUtility
										.getTimeMinSecFormt((int) (seekTime * 1000)));
								StickerToken mCurToken = puzzleView
										.getTokenList().getCurrentToken();
								if (mCurToken != null) {
									mCurToken.setTimeRange(
											currentSticker.gVideoStartTime,
											currentSticker.gVideoEndTime);
								}
								updateStickerView(false);

							}
						}, 100);
					} else {

						/*
						 * 由于微调或其他因素而采取的位置微调操作，需要考虑当前播放的时间点与某具体区间内stickyList(动态图像涂鸦对象)。
						 * 如果时间点是在某段时间之间，则更新；反之则直接根据第1段时间的位置处理
						 */
						int listSize = currentSticker.moveDragList.size();

						// A release without a drag repeats the in-track position update using the
						// lift position. The entity is then saved, and a finished gesture sends no
						// redraw message.
						if (listSize > 0)// 有多段轨迹信息
						{
							float timePoint = player.getPlayTime();// 当前播放的时间点

							FxMoveDragEntity firstMoveDrag = currentSticker.moveDragList
									.get(0);

							if (timePoint <= firstMoveDrag.startTime)// 处于运动轨迹开始前某时间段内
							{
								// 就更新位置点
								firstMoveDrag.posX = posX;
								firstMoveDrag.posY = posY;
							} else {
								FxMoveDragEntity lastMoveDrag = currentSticker.moveDragList
										.get(listSize - 1);

								if (timePoint >= lastMoveDrag.endTime)// 处于运动轨迹结束后某时间段内
								{
									// 更新最后位置
									lastMoveDrag.posX = posX;
									lastMoveDrag.posY = posY;
								} else// 处于轨迹之间的某些时段内
								{
									for (FxMoveDragEntity item : currentSticker.moveDragList) {
										if (timePoint >= item.startTime
												&& timePoint < item.endTime) {
											// 更新该时间段
											item.posX = posX;
											item.posY = posY;
										} else if (item.startTime > timePoint) {
											break;
										}
									}
								}
							}
						}
					}

					currentSticker.stickerPosX = posX;
					currentSticker.stickerPosY = posY;

					// 更新matrix矩阵
					matrix.getValues(currentSticker.matrix_value);

					mediaDatabase.updateDrawStickerEntity(currentSticker);

					if (!finished) {
						Message msg1 = new Message();
						msg1.what = 33;
						uiHandler.sendMessage(msg1);
					}
				}

				// The current size and rotation become the base that the next scale gesture
				// multiplies.
				currentSticker.stickerInitWidth = currentSticker.stickerWidth;
				currentSticker.stickerInitHeight = currentSticker.stickerHeight;
				currentSticker.stickerInitRotation = currentSticker.stickerRotation;
			}

			@Override
			public void onMoveDragStart(boolean isMoveDrag) {
				// Starting a drag records a new motion track from the current play time. It needs
				// a selected sticker, a player and a clip manager.
				if (isMoveDrag) {
					if (currentSticker == null || player == null
							|| clipManager == null) {
						return;
					}

					moveDragTrack = new ArrayList<FxMoveDragEntity>();

					stickerStartTime = player.getPlayTime();// 起始点
					stickerOrigEndTime = currentSticker.endTime;

					// Segments that start at or before the drag start are kept and later ones are
					// dropped, so dragging again mid-track replaces its tail. For example,
					// segments [1,2) and [2,3) with a drag at 2.5 keep both, and recording
					// continues from 3.
					if (currentSticker.moveDragList.size() > 0) {
						/**
						 * 这里是为了实现针对多段轨迹的操作，做具体信息的维护。moveDragList在编辑过程中是逐段累增作为轨迹的。
						 */
						List<FxMoveDragEntity> tmpList = new ArrayList<FxMoveDragEntity>();

						for (FxMoveDragEntity moveDrag : currentSticker.moveDragList) {

							if (moveDrag.startTime <= stickerStartTime) {
								tmpList.add(moveDrag);
							} else if (moveDrag.endTime > stickerStartTime) {

								break;
							}
						}

						if (tmpList.size() > 0) {
							stickerStartTime = tmpList.get(tmpList.size() - 1).endTime;
						} else// no track before
						{
							// With no earlier segment, the sticker's base position is taken from
							// the token's current centre.
							if (puzzleView.getTokenList() != null
									&& puzzleView.getTokenList().getCurrentToken() != null) {
								StickerToken token = puzzleView.getTokenList()
										.getCurrentToken();
								PointF pointF = token.getCenter();
								currentSticker.stickerPosX = pointF.x;
								currentSticker.stickerPosY = pointF.y;
							}
						}

						currentSticker.moveDragList = tmpList;
					}
					// 重置结束时间点
					currentSticker.endTime = clipManager.getMediaDatabase()
							.getTotalDuration() - 0.01f;
					Message msg = new Message();
					msg.what = 33;
					uiHandler.sendMessage(msg);

					// The end was pushed to 10 ms before the project end so the sticker stays
					// visible for the whole drag. Recording needs playback, so playback starts if
					// it is paused.
					if (!player.isPlaying()) {
						player.play();
					}
					dragging = true;
				}
			}

			@Override
			public void onTouchDown() {
			}

			@Override
			public void onTouchCancel() {
			}

			// A tap looks for a token under the finger at the current play time. If it belongs to
			// another sticker, that sticker becomes current, is selected on the timeline and
			// overlay, is placed for the preview size, and has its sort order updated.
			@Override
			public void onCellClick(float touch_x, float touch_y) {
				if (currentSticker == null || player == null
						|| puzzleView.getTokenList() == null) {
					return;
				}
				float prePos = player.getPlayTime();// 获取当前播放时间
				StickerToken token = puzzleView.getTokenList().findTokenAtPoint(
						2,
						currentSticker.id,
						(int) (prePos * 1000),
						touch_x, touch_y);

				if (token != null && currentSticker.id != token.tokenId) {
					currentSticker = timelineView.getStickerById(token.tokenId);

					if (currentSticker != null) {
						timelineView.setCurStickerEntity(currentSticker);
						puzzleView.getTokenList()
								.selectToken(2,
										currentSticker.id);
						if ((!hasAdjustedSize && (currentSticker.stickerModifyViewWidth != glWidth || currentSticker.stickerModifyViewHeight != glHeight))) {
							updateStickerView(false);
						}
						updateStickerView(false);
						hasAdjustedSize = true;
						puzzleView.setIsDrawShow(true);
						mediaDatabase.updateDrawStickerSort(currentSticker);
					}
				}
			}

			@Override
			public void onDragSelect(boolean b) {
				timelineView.setIsDragSelect(b);

				if (b) {
					com.umeng.a.c.a(activity, "CLICK_TOUCH_EVENT_DRAW_DRAG_POINT");
				}
			}

		});

		durationButton = (Button) findViewById(R.id.bt_duration_selection);
		durationButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showDurationDialog();
			}
		});
	}

	/**
	 * If the preview was playing, it is paused together with its video and the audio services, and
	 * resumedFromPause lets onResume restart it.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		windowFocused = false;
		com.umeng.a.c.a(this);
		if (player != null && player.isPlaying()) {
			resumedFromPause = true;

			player.pausePlayer();
			player.pauseVideo();
			pauseServices();
		} else
			resumedFromPause = false;
	}

	private boolean restarted;

	@Override
	protected void onRestart() {
		super.onRestart();
		restarted = true;
	}

	/**
	 * Playback restarts 800 ms after resuming, together with the services, and the play button is
	 * hidden.
	 */
	@Override
	public void onResume() {
		super.onResume();
		com.umeng.a.c.b(this);

		if (player != null)
			player.setBackgroundPlaying(true);

		if (resumedFromPause) {
			resumedFromPause = false;
			uiHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					player.play();
					startServices();
					previewButton.setVisibility(View.GONE);
				}
			}, 800L);
		}
	}

	/**
	 * Each service that is still bound resumes. An unbound service is bound instead, and it starts
	 * playing from its connection callback.
	 */
	private synchronized void startServices() {
		if (audioService != null) {
			audioService.play();
		} else
			bindAudioService();

		if (voiceService != null) {
			voiceService.play();
		} else
			bindVoiceService();
	}

	/**
	 * Re-syncs the source video after a report at time 0. The clip is chosen by the time argument,
	 * while the offset uses the player's play time. For example, a clip starting at 4.0 s with 1.5
	 * s trimmed and a play time of 5.0 s gives 2.5 s, sent as 2510 ms.
	 */
	private void seekToTime(float time) {
		if (player != null && clipManager != null) {
			int tmp_cur_clip_index = clipManager.getClipIndex(time);
			ArrayList<ClipInfo> clips;

			clips = clipManager.getMediaDatabase().getClipList();
			if (clips != null) {

				LogUtil.debug("ClearVideoPath",
						"EditAcStatesEntity.FX_STATE_PLAY_VIDEO_PREPARED tmp_cur_clip_index:"
								+ tmp_cur_clip_index);
				ClipInfo clip = clips.get(tmp_cur_clip_index);

				if (!(clip.type == ClipType.Image)) {

					float sec = player.getPlayTime();

					float seekSecond = sec - clip.gVideoClipStartTime
							+ clip.trimStartTime;

					LogUtil.debug("ConfigDrawActivity", "prepared==="
							+ player.getPlayTime() + "===" + clip.gVideoClipStartTime
							+ "===" + clip.trimStartTime);

					// Offsets of 0.1 s or less are not sought. The video is resumed in either
					// case, for any clip that is not an image.
					if (seekSecond > 0.1) {
						uiHandler.postDelayed(new Runnable() {

							@Override
							public void run() {
								LogUtil.debug(
										"Seek",
										"seekVideo EditAc.EditAcStatesEntity.FX_STATE_PLAY_VIDEO_PREPARED 2: ~");
								player.seekVideo(
										(int) (seekSecond * 1000) + 10);
							}
						}, 0);
					}

					uiHandler.postDelayed(new Runnable() {
						@Override
						public void run() {
							if (player != null)
								player.resumeVideo();
						}
					}, 0);
				}
			}
		}
	}

	// 绑定音乐片段
	private synchronized void bindAudioService() {
		// Binding is asynchronous, so the service only starts playing in audioConnection once it
		// is connected.
		if (audioService != null) {
			audioService.play();
		} else
			bindService(new Intent(activity, AudioClipService.class),
					audioConnection, Context.BIND_AUTO_CREATE);

	}

	// 绑定配音片段
	private synchronized void bindVoiceService() {
		if (voiceService != null) {
			voiceService.play();
		} else
			bindService(new Intent(activity, VoiceClipService.class),
					voiceConnection, Context.BIND_AUTO_CREATE);
	}

	/**
	 * Stops and unbinds the audio service if it is bound. Exceptions are only printed, so exit
	 * continues.
	 */
	private synchronized void unbindAudioService() {
		try {
			if (audioService != null) {
				audioService.stop();
				unbindService(audioConnection);
				audioService = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private synchronized void unbindVoiceService() {
		try {
			if (voiceService != null) {
				voiceService.stop();
				unbindService(voiceConnection);
				voiceService = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private synchronized void bindAllServices() {
		bindAudioService();
		bindVoiceService();
	}

	private synchronized void unbindAllServices() {
		unbindAudioService();
		unbindVoiceService();
	}

	private synchronized void pauseServices() {
		if (audioService != null) {
			audioService.pause();
		}
		if (voiceService != null) {
			voiceService.pause();
		}
	}

	/**
	 * Timeline scrolling converts the scroll value to milliseconds, shows it, and renders a still
	 * frame through seekRender. Seek-moving stays on until onSelectionChanged clears it 200 ms
	 * after the touch ends.
	 */
	@Override
	public void onTimeChanged(int time) {
		time = timelineView.timelineToMsec((float) time);
		LogUtil.debug(tag, "================>" + time);
		seekText.setText(SystemUtility
				.getTimeMinSecFormt(time));
		player.setSeekMoving(true);
		seekRender(time);
		if (player.getRotation() != -1)
			player.setRotation(-1);
	}

	@Override
	public void onStickerSelected(FxStickerEntity entity) {
	}

	/**
	 * Touching the timeline pauses a running preview and its services and shows the overlay and
	 * play button. It then hides all sticker handles and the duration button.
	 */
	@Override
	public void onTimelineAttached(DrawStickerTimelineView v) {

		if (player != null && player.isPlaying()) {
			player.pausePlayer();
			if (voiceService != null)
				voiceService.pause();
			if (audioService != null) {
				audioService.pause();
			}
			previewButton.setVisibility(View.VISIBLE);
			puzzleView.setVisibility(View.VISIBLE);
		}

		if (puzzleView != null) {
			puzzleView.setIsDrawShowAll(false);
		}
		durationButton.setVisibility(View.GONE);
	}

	/**
	 * Called when a timeline touch ends. With renderTime set, the sticker at that time is selected
	 * and the preview jumps 1 ms inside its nearer edge. For a sticker from 2.0 to 4.0 s, 3.5 s
	 * (past the 3.0 midpoint) seeks to 3.999 and 2.5 s seeks to 2.001. Otherwise the sticker at
	 * the play time is selected.
	 */
	@Override
	public void onSelectionChanged(boolean renderTime, float time) {
		LogUtil.debug("xxw2", "onTouchTimelineUp:" + renderTime);
		if (player == null) {
			return;
		}

		if (renderTime) {
			currentSticker = findStickerEntityForRenderTime(time);

			if (currentSticker != null) {
				// The float range is rebuilt from the millisecond fields. This undoes the
				// one-second widening made while trimming.
				currentSticker.startTime = currentSticker.gVideoStartTime / 1000f;
				currentSticker.endTime = currentSticker.gVideoEndTime / 1000f;

				float editTime;
				if (time >= (currentSticker.startTime + currentSticker.endTime) / 2f) {
					editTime = -0.001f + currentSticker.endTime;
				} else {
					editTime = 0.001f + currentSticker.startTime;
				}
				seekToTimeInClip(editTime);

				timelineView.seekToTime((int) (editTime * 1000), false);

				seekText.setText(SystemUtility
						.getTimeMinSecFormt((int) (editTime * 1000)));

				currentToken = puzzleView.getTokenList().findTokenAtTime(
						2, (int) (time * 1000));
			}
		} else {
			currentToken = null;
			float prePos = player.getPlayTime();// 获取当前播放时间
			currentSticker = timelineView.findStickerAtSeconds(prePos);
		}

		// The chosen sticker's token is selected and placed, the layer is redrawn, and the
		// sticker's sort order is updated.
		if (currentSticker != null) {
			puzzleView.getTokenList().selectToken(2,
					currentSticker.id);

			updateStickerView(false);
			puzzleView.setIsDrawShow(true);
			Message msg = new Message();
			msg.what = 33;
			uiHandler.sendMessage(msg);
			mediaDatabase.updateDrawStickerSort(currentSticker);
		}

		updateStickerControls(currentSticker);

		uiHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				player.setSeekMoving(false);

			}
		}, 200);
	}

	/**
	 * Only the first call uses the timeline's current selection. If the entry time equals that
	 * sticker's end exactly, the play time moves 1 ms forward (when before the project end) and
	 * the sticker at the new time is returned; at the end it moves 1 ms back and keeps the
	 * selection. Later calls look up the sticker at the given time in milliseconds.
	 */
	private FxStickerEntity findStickerEntityForRenderTime(float time) {
		Log.i("ConfigDrawActivity", "====>findStickerEntityForRenderTime");

		if (firstRender) {
			firstRender = false;
			FxStickerEntity tS = timelineView.selectCurrentSticker(true);
			if (tS != null && editorRenderTime == tS.endTime) {
				if (editorRenderTime < totalDuration) {
					editorRenderTime += 0.001f;

					player.setPlayTime(editorRenderTime);
					Log.i("ConfigDrawActivity", "editorRenderTime="
							+ editorRenderTime);
					return timelineView
							.findStickerAtTime((int) (editorRenderTime * 1000));
				} else {
					editorRenderTime -= 0.001f;
					Log.i("ConfigDrawActivity", "editorRenderTime="
							+ editorRenderTime);
					player.setPlayTime(editorRenderTime);
					return tS;
				}
			} else
				return tS;

		} else
			return timelineView.findStickerAtTime((int) (time * 1000));
	}

	/**
	 * Called while a trim handle moves; type 0 is the left handle. The token follows the
	 * millisecond range, and the float range is widened by one second past the moving edge. For
	 * example, a start of 3000 ms gives startTime 2.0. onStickerDragEnd resets it.
	 */
	@Override
	public void onStickerChanged(int type, FxStickerEntity entity) {
		float seekTime;
		if (type == 0) // onStickerTrimmingLeft
		{
			if (currentToken != null) {
				currentToken.setTimeRange(entity.gVideoStartTime,
						entity.gVideoEndTime);
			}
			seekText.setText(SystemUtility
					.getTimeMinSecFormt(entity.gVideoStartTime));

			seekTime = entity.gVideoStartTime / 1000.0f;
			entity.startTime = seekTime - 1f;
		} else {
			if (currentToken != null) {
				currentToken.setTimeRange(entity.gVideoStartTime,
						entity.gVideoEndTime);
			}
			seekText.setText(SystemUtility
					.getTimeMinSecFormt(entity.gVideoEndTime));
			seekTime = entity.gVideoEndTime / 1000.0f;
			entity.endTime = seekTime + 1f;
		}
		uiHandler.sendEmptyMessage(33);
		seekToTimeInClip(seekTime);
	}

	/**
	 * Called when a trim handle is released. Type 0 is the start handle, and any other value is
	 * the end handle.
	 */
	@Override
	public void onStickerDragEnd(int type, final FxStickerEntity entity) {
		float seekTime;
		if (type == 0) {
			int tmpClipIndex = seekToTimeInClip(entity.gVideoStartTime / 1000f);
			ClipInfo clip = clipManager.getClip(tmpClipIndex);
			// For a video clip, the start snaps to the decoded video position mapped onto the
			// timeline: position plus clip start minus trim start. For example, 3000 ms with clip
			// start 5 s and trim 1 s gives 7000. With an end of 7300 it is clamped to 6800 to keep
			// 500 ms, and 20 ms or less becomes 0.
			if (clip != null && clip.type == ClipType.Video) {
				int curPlayingTime = MediaPin.getVideoPosition();
				LogUtil.debug("DrawSticker", "ConfigDrawActivity onTouchThumbUp curPlayingTime:" + curPlayingTime + " render_time:" + player.getPlayTime() * 1000);
				curPlayingTime += (int)((clip.gVideoClipStartTime-clip.trimStartTime)*1000);
				LogUtil.debug("DrawSticker", "ConfigDrawActivity onTouchThumbUp render_time:" + curPlayingTime);
				if (curPlayingTime > entity.gVideoEndTime - 500) {
					curPlayingTime = entity.gVideoEndTime - 500;
				}
				if (curPlayingTime <= 20) {
					curPlayingTime = 0;
				}
				seekToTimeInClip(curPlayingTime / 1000f);
				entity.gVideoStartTime = curPlayingTime;
			}
			
			if (currentToken != null) {
				currentToken.setTimeRange(entity.gVideoStartTime,
						entity.gVideoEndTime);
			}

			entity.startTime = entity.gVideoStartTime / 1000.0f;
			puzzleView.getTokenList().selectToken(2,
					entity.id);
			seekTime = entity.startTime;
			
		} else {
			// A sticker with a motion track may not end later than 100 ms before the project end.
			// For example, a 10 s project caps the end at 9900 ms.
			if (entity.moveDragList.size() > 0 && clipManager != null
					&& entity.gVideoEndTime >= clipManager.getMediaDatabase().getTotalDuration()*1000 - 100) {
				entity.gVideoEndTime = (int) (clipManager.getMediaDatabase().getTotalDuration()*1000 - 100);
			}
			
			if (currentToken != null) {
				currentToken.setTimeRange(entity.gVideoStartTime,
						entity.gVideoEndTime);
			}
			
			entity.endTime = entity.gVideoEndTime / 1000.0f;
			puzzleView.getTokenList().selectToken(2,
					entity.id);
			// The preview is placed 1 ms before the end, so the sticker is still inside its range
			// there.
			seekTime = entity.endTime - 0.001f;
			seekToTimeInClip(seekTime);
		}

		timelineView.seekToTime((int) (seekTime * 1000), false);
		seekText.setText(SystemUtility
				.getTimeMinSecFormt((int) (seekTime * 1000)));
		updateStickerControls(entity);

		final StickerToken token = puzzleView.getTokenList().getCurrentToken();

		if (token != null) {
			token.setTimeRange(entity.gVideoStartTime,
					entity.gVideoEndTime);
		}

		if (entity.moveDragList.size() > 0) {
			updateStickerView(false);
		}

		// After 50 ms, the overlay is shown only if the play time lies in the token's range
		// [startMsec, endMsec).
		uiHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				if (player != null && token != null) {

					int curMsec = (int) (player.getPlayTime() * 1000);

					if (curMsec >= token.startMsec
							&& curMsec < token.endMsec) {
						puzzleView.setIsDrawShow(true);
					} else {
						puzzleView.setIsDrawShow(false);
					}
				}
			}
		}, 50);
		Message msg = new Message();
		msg.what = 33;
		uiHandler.sendMessage(msg);
	}

	/**
	 * Back behaves like the back button and drops the edits.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			exitEditor(false);
			return true;
		}

		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Appended clips taken off the ends of the clip list in onCreate, or null. exitEditor
	 * reinserts them.
	 */
	private MediaClip headClip;
	private MediaClip tailClip;

	/**
	 * Passing true keeps the edits and false restores the snapshot. In both cases the head and
	 * tail clips are reinserted, the player and services are torn down, and the project returns
	 * with result code 9 and the preview size.
	 */
	private void exitEditor(boolean drawEditor) {
		if (!drawEditor) {
			mediaDatabase.setDrawStickerList(stickerList);
		}
		if (headClip != null) {
			mediaDatabase.getClipArray().add(0, headClip);
		}

		if (tailClip != null) {
			mediaDatabase.getClipArray().add(mediaDatabase.getClipArray().size(),
					tailClip);
		}

		if (player != null) {
			player.stopVideo();
			player.releaseBackgroundView();
		}

		glContainer.removeAllViews();
		unbindAllServices();
		Intent returnAction = new Intent(this, EditAc.class);
		returnAction.putExtra("serializableImgData",
				mediaDatabase);
		returnAction.putExtra("isConfigTextEditor", true);
		returnAction.putExtra("isConfigStickerEditor", true);
		returnAction.putExtra("isConfigDrawEditor", drawEditor);
		returnAction.putExtra("glWidthConfig", glWidth);
		returnAction.putExtra("glHeightConfig", glHeight);
		setResult(9, returnAction);
		finish();
	}

	/**
	 * The event listener added in onCreate is removed here, so event 5 no longer opens the drawing
	 * screen for this instance.
	 */
	@Override
	public void onDestroy() {
		if (puzzleView != null) {
			puzzleView.release();
		}
		super.onDestroy();
		unregisterEventReceiver();
	}

	/**
	 * Shows a still frame at a timeline time, only while paused and once the length is known. The
	 * project end is stepped back 1 ms, for example 10000 becomes 9999, so the lookup stays inside
	 * the last clip. For video clips, the source is sought to time minus clip start plus trim
	 * start, and skipped when that is negative.
	 */
	private void seekRender(int time) {
		if (!player.isPlaying() && totalTimeMsec != 0) {
			if (time == totalTimeMsec) {
				time--;
			}

			float sec = (float) (time) / 1000f;
			player.setPlayTime(sec);
			List<ClipInfo> clips = clipManager.getMediaDatabase().getClipList();
			if (clips != null) {

				int tmp_cur_clip_index = clipManager.getClipIndex(sec);
				ClipInfo clip = clips.get(tmp_cur_clip_index);

				if (clip.type == ClipType.Video) {
					float seekSecond = sec - clip.gVideoClipStartTime
							+ clip.trimStartTime;
					if (seekSecond >= 0) {
						player.seekVideo((int) (seekSecond * 1000));

					}
				}
			}
		}
	}

	/**
	 * Shows the duration button only while a sticker is given. The add button is enabled the first
	 * time this runs.
	 */
	private void updateStickerControls(FxStickerEntity entity) {
		if (entity != null) {
			durationButton.setVisibility(View.VISIBLE);
		} else {
			durationButton.setVisibility(View.GONE);
		}

		if (!addStickerButton.isEnabled()) {
			addStickerButton.setEnabled(true);
		}
	}

	private void createPlayer() {
		// The old player and the effect manager are released before being re-initialised at the
		// new size. Order matters, because FxManager.setScreenSize takes glWidth and glHeight.
		if (player != null) {
			glContainer.removeView(player.getView());
			player.releaseBackgroundView();
			player = null;
		}

		FxManager.release();

		clipManager = null;

		// The new player posts its messages to uiHandler.
		player = new RenderView(this, uiHandler);

		RelativeLayout.LayoutParams playerLp = new RelativeLayout.LayoutParams(
				glWidth, glHeight);

		player.getView().setLayoutParams(playerLp);

		FxManager.initialize();
		FxManager.setScreenSize(glWidth,
				glHeight);

		player.getView().setVisibility(View.VISIBLE);
		glContainer.removeAllViews();
		glContainer.addView(player.getView());
		glContainer.setVisibility(View.VISIBLE);
		puzzleView.setVisibility(View.VISIBLE);
		FrameLayout.LayoutParams commonLayoutParam = new FrameLayout.LayoutParams(
				glWidth, glHeight, Gravity.CENTER);
		commonContainer.setLayoutParams(commonLayoutParam);

		// Always true after the reset above. Play time and a one-clip range come from the editor
		// screen before ClipManager is built on the player.
		if (clipManager == null) {

			player.setPlayTime(editorRenderTime);
			player.setRange(editorClipIndex,
					editorClipIndex + 1);

			clipManager = new ClipManager(this, player, uiHandler);
			// a time report (message 3) queued before message 8 reads the project
			clipManager.setMediaDatabase(mediaDatabase);

			// Message 8 loads the project fully. clipsReady is set right after createPlayer
			// returns, so it is already true when this queued message is handled.
			Message msg = new Message();
			msg.what = 8;
			uiHandler.sendMessage(msg);

			// Queued after message 8, so it reads the length after the load. It sets totalDuration
			// and totalTimeMsec, loads the timeline, shows the length and enables delete.
			uiHandler.post(new Runnable() {

				@Override
				public void run() {

					if (clipManager.getMediaDatabase() != null) {
						totalDuration = clipManager.getMediaDatabase()
								.getTotalDuration();

						totalTimeMsec = (int) (totalDuration * 1000);
						timelineView.loadDatabase(mediaDatabase, totalTimeMsec);

						lengthText.setText(""
								+ SystemUtility
										.getTimeMinSecFormt((int) (totalDuration * 1000)));
						LogUtil.debug("FX_STATE_PLAY_RESET_MEDIABASE",
								"changeGlViewSizeDynamic--->"
										+ totalDuration);
					}
					delStickerButton.setEnabled(true);
				}
			});
		}
	}

	/**
	 * The player is built on the first focus only. The posted runnable then seeks the entry video
	 * to trim start plus the offset into its clip, places the timeline and text, and rebuilds the
	 * sticker tokens.
	 */
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		windowFocused = hasFocus;
		if (hasFocus && firstLoad) {
			this.firstLoad = false;
			createPlayer();
			uiHandler.post(new Runnable() {
				@Override
				public void run() {
					MediaClip mClip = mediaDatabase
							.getClip(editorClipIndex);
					if (mClip != null
							&& mClip.mediaType == VideoEditData.VIDEO_TYPE) {
						float vClipStartTime = clipManager
								.getClipStartTime(editorClipIndex);
						player.seekVideo(mClip.getTrimStartTime()
								+ (int) ((editorRenderTime - vClipStartTime) * 1000));
					}
					timelineView.seekToTime(
							(int) (editorRenderTime * 1000), false);
					seekText.setText(SystemUtility
							.getTimeMinSecFormt((int) (editorRenderTime * 1000)));

					initStickers();
				}
			});
			clipsReady = true;
		}
	}

	float renderTimeBase = 0;

	private float prevRenderTime = 0;

	int lastClipIndex = -1;

	/**
	 * Set once the first focus has created the player. Message 8 does nothing before that.
	 */
	private boolean clipsReady;
	boolean firstLoad = true;

	/**
	 * Sets the play time and, for a video clip, seeks its source to trim start plus the offset
	 * into the clip. It returns the clip index, or 0 without a player. For example, 7.2 s in a
	 * clip starting at 6.0 s with 500 ms trimmed seeks to 1700 ms.
	 */
	private int seekToTimeInClip(float time) {
		if (player == null)
			return 0;

		player.setPlayTime(time);
		int tmp_cur_clip_index = clipManager.getClipIndex(time);

		MediaClip mClip = mediaDatabase.getClip(tmp_cur_clip_index);
		if (mClip != null && mClip.mediaType == VideoEditData.VIDEO_TYPE) {
			float vClipStartTime = clipManager
					.getClipStartTime(tmp_cur_clip_index);
			player.seekVideo(mClip.getTrimStartTime()
					+ (int) ((time - vClipStartTime) * 1000));
		}
		return tmp_cur_clip_index;
	}

	/**
	 * Time range of the sticker being added. addSticker sets it and addStickerInternal reads it.
	 */
	private float stickerStart = 0f;
	private float stickerEnd = 0f;

	/**
	 * A new sticker starts at the play time and lasts 2 s, cut at the project end; a project of 2
	 * s or less ends it at the project end. Ranges under 0.5 s are refused: in a 10 s project at
	 * 9.7 s the range is 0.3 s, and only a toast appears.
	 */
	private void addSticker(int stickerMode, String stickerText,
			String stickerImgPath, int stickerTrimW, int stickerTrimH) {

		if (player != null && mediaDatabase != null) {
			stickerStart = player.getPlayTime();

			if (totalDuration == 0f)
				totalDuration = mediaDatabase.getTotalDuration();

			if (totalDuration <= 2f) {
				stickerEnd = totalDuration;
			} else {
				stickerEnd = stickerStart + 2f;

				if (stickerEnd > totalDuration)
					stickerEnd = totalDuration;
			}

			LogUtil.debug("FreeCell", " stickerStartTime=" + stickerStart
					+ " | stickerEndTime=" + stickerEnd);

			if (stickerEnd - stickerStart < 0.5f) {
				ToastHelper.showToast(R.string.timeline_not_space);
				com.umeng.a.c.a(
						ConD.this,
						"CONFIG_DRAW_NO_SPACE_NEW_1",
						"stickerStartTime:" + stickerStart + " stickerEndTime:"
								+ stickerEnd + " totalDuration:" + totalDuration
								+ " listSize:"
								+ mediaDatabase.getDrawStickerList().size()
								+ " editorRenderTime:" + editorRenderTime);
				return;
			}

			// The first sticker creates the overlay's token list.
			if (mediaDatabase.getDrawStickerList().size() == 0) {
				puzzleView.setTokenList("FreePuzzleViewFxDrawStickerEntity");
			}

			// If the overlay has no centre yet, the token moves to FreePuzzleView's temporary
			// centre, and the first points callback later moves it to the stored position.
			if (puzzleView.centerX == 0 && puzzleView.centerY == 0) {
				LogUtil.info("xxw2", "addStickerMethod centerX:" + puzzleView.centerX
						+ "  | centerY:" + puzzleView.centerY);
				LogUtil.info("xxw2", "addStickerMethod centerTmpX:"
						+ FreePuzzleView.centerTmpX + "  | centerTmpY:"
						+ FreePuzzleView.centerTmpY);

				puzzleView.moveToken(FreePuzzleView.centerTmpX,
						FreePuzzleView.centerTmpY);
				initPosPending = true;
			}

			boolean result = addStickerInternal(stickerMode, stickerText,
					stickerImgPath, stickerTrimW, stickerTrimH);

			// After a successful add, a tips popup follows after popupDelayMs, but only while the
			// window still has focus.
			if (PrefUtil.shouldShowTapClipTips(this) && result) {
				timelineView.postDelayed(new Runnable() {
					@Override
					public void run() {
						if (!isFinishing() && windowFocused) {
							PopupTipsHelper.showCenterTips(
									ConD.this, timelineView,
									R.string.popup_tap_clip_tips, 0, 0, 0);
						}
					}
				}, popupDelayMs);
			}
		}
	}

	/**
	 * Needs a positive mode or an image path. The border is the given size, or 128 px scaled by
	 * glWidth/720 when no width is given (1080 gives 192), and the height defaults to the width.
	 * The sticker is stored at the preview centre with the token's rect size, then timed, linked
	 * to its token and selected on the timeline.
	 */
	private boolean addStickerInternal(int stickerMode, String stickerText,
			String stickerImgPath, int stickerTrimW, int stickerTrimH) {
		if (stickerMode <= 0 && stickerImgPath == null) {
			return false;
		}

		currentSticker = null;
		puzzleView.setVisibility(View.VISIBLE);
		puzzleView.setIsDrawShow(true);
		int[] border = new int[4];
		border[0] = 0;
		border[1] = 0;

		if (stickerTrimW > 0)
			border[2] = stickerTrimW;
		else
			border[2] = (int) (128 * (glWidth / 720f));

		if (stickerTrimH > 0)
			border[3] = stickerTrimH;
		else
			border[3] = border[2];

		StickerToken token = puzzleView.addToken("d",
				border, 2);
		/**
		 * 添加涂鸦组件到Mediadatabase然后进行存储，后期再获取出来
		 */
		RectF rectF = token.getRect();
		currentSticker = mediaDatabase.addDrawSticker(stickerImgPath,
				stickerMode, stickerText, stickerStart, stickerEnd,
				glWidth / 2, glHeight / 2, rectF.right
						- rectF.left, rectF.bottom - rectF.top, 0,
				border, player.getView().getX(), player.getView().getY(), glWidth, glHeight);

		if (currentSticker == null) {
			return false;
		}

		puzzleView.setTokenSelectListener(new FreePuzzleView.TokenSelectListener() {

			@Override
			public void onDeleteClick(StickerToken eventToken) {
				ConD.this.onTokenEvent(eventToken);
			}
		});
		puzzleView.stopMoveDrag();
		timelineView.dragSelect = false;

		currentSticker.gVideoStartTime = (int) (stickerStart * 1000);
		currentSticker.gVideoEndTime = (int) (stickerEnd * 1000);
		token.setTimeRange(currentSticker.gVideoStartTime, currentSticker.gVideoEndTime
				);
		token.setTokenId(currentSticker.id);

		// Whenever the token's points change, the sticker's matrix and centre are copied from the
		// token and the layer is redrawn.
		token.setPointsListener(new StickerToken.TokenPointsListener() {

			@Override
			public void onPointsChanged(float[] dst_pos, Matrix matrix_value) {
				if (currentSticker == null) {
					return;
				}
				if (initPosPending && ((int) token.getCenter().y) != currentSticker.stickerPosY) {
					initPosPending = false;
					LogUtil.info("xxw2", "OnInitCell centerY:"
							+ token.getCenter().y
							+ "  | stickerPosY:"
							+ currentSticker.stickerPosY);
					puzzleView.moveToken(
							(float) ((int) currentSticker.stickerPosX),
							(float) ((int) currentSticker.stickerPosY));
				}

				{
					token.getMatrix().getValues(currentSticker.matrix_value);
					PointF pointF = token.getCenter();
					currentSticker.stickerPosX = pointF.x;
					currentSticker.stickerPosY = pointF.y;

					Message msg = new Message();
					msg.what = 33;
					uiHandler.sendMessage(msg);
				}
			}
		});

		// When the timeline has no room, only a toast is shown. The sticker stays added and the
		// method still returns true.
		if (!timelineView.selectSticker(currentSticker)) {
			ToastHelper.showToast(R.string.timeline_not_space);

			com.umeng.a.c.a(
					ConD.this,
					"CONFIG_DRAW_NO_SPACE_NEW_2",
					"stickerStartTime" + stickerStart + "stickerEndTime"
							+ stickerEnd);
		} else {

			updateStickerControls(currentSticker);
		}

		return true;
	}

	/**
	 * Rebuilds one non-editable token per saved draw sticker, with its border, time range, id,
	 * initial rotation and saved matrix. It then selects the sticker at the play time and shows it
	 * after 50 ms.
	 */
	private void initStickers() {
		if (puzzleView.centerX == 0 && puzzleView.centerY == 0) {
			LogUtil.info("xxw2", "initStickerFreePuzzleView centerX:"
					+ puzzleView.centerX + "  | centerY:"
					+ puzzleView.centerY);
			LogUtil.info("xxw2", "initStickerFreePuzzleView centerTmpX:"
					+ FreePuzzleView.centerTmpX + "  | centerTmpY:"
					+ FreePuzzleView.centerTmpY);
			puzzleView.moveToken(FreePuzzleView.centerTmpX,
					FreePuzzleView.centerTmpY);
			initPosPending = true;
		}

		if (mediaDatabase.getDrawStickerList().size() > 0) {
			puzzleView.setTokenList("FreePuzzleViewFxDrawStickerEntity");

			for (FxStickerEntity stickerEntity : mediaDatabase
					.getDrawStickerList()) {
				StickerToken token = puzzleView.addToken("d",
						stickerEntity.border,
						2);
				puzzleView.setTokenSelectListener(new FreePuzzleView.TokenSelectListener() {
					@Override
					public void onDeleteClick(StickerToken eventToken) {
						ConD.this.onTokenEvent(eventToken);
					}
				});

				// 恢复出历史数据
				token.setTimeRange(
						(int) (stickerEntity.startTime * 1000),
						(int) (stickerEntity.endTime * 1000));
				token.setPointsListener(new StickerToken.TokenPointsListener() {

					@Override
					public void onPointsChanged(float[] dst_pos, Matrix matrix_value) {
					}
				});

				puzzleView.setResetLayout(false);
				puzzleView.setBorder(stickerEntity.border);
				token.setEditable(false);
				token.setTokenId(stickerEntity.id);
				if (stickerEntity.rotate_init != 0) {
					token.rotateInit = stickerEntity.rotate_init;
					token.rotationSet = false;
				}
				Matrix mMatrix = new Matrix();
				mMatrix.setValues(stickerEntity.matrix_value);
				token.setMatrix(mMatrix);
			}

			currentSticker = findStickerEntityForRenderTime(player.getPlayTime());
			if (currentSticker != null) {
				puzzleView.getTokenList()
						.selectToken(2,
								currentSticker.id);

				uiHandler.postDelayed(new Thread() {
					@Override
					public void run() {
						puzzleView.setVisibility(View.VISIBLE);
						puzzleView.setIsDrawShow(true);
						if ((currentSticker.stickerModifyViewWidth != glWidth || currentSticker.stickerModifyViewHeight != glHeight)) {
							updateStickerView(false);
						}
						updateStickerView(false);
					}
				}, 50);
			}
		}

		updateStickerControls(currentSticker);
	}

	/**
	 * Places tokens for the play time and preview size. value is the ratio of the current size to
	 * the size the sticker was last laid out for, where 0 counts as current. For example, 720 to
	 * 1080 gives 1.5.
	 */
	private void updateStickerView(boolean forceSave) {
		StickerToken token = puzzleView.getTokenList().getCurrentToken();
		if (token == null || currentSticker == null) {
			return;
		}

		float stickerContentWidth = currentSticker.stickerModifyViewWidth == 0 ? glWidth
				: currentSticker.stickerModifyViewWidth;
		float stickerContentHeight = currentSticker.stickerModifyViewHeight == 0 ? glHeight
				: currentSticker.stickerModifyViewHeight;

		float value = Math.min(glWidth
				/ stickerContentWidth, glHeight
				/ stickerContentHeight);

		float curTime = player.getPlayTime();// 获取当前播放时间
		// Other stickers whose motion track is active now are selected in turn and moved to their
		// segment position, scaled the same way. The current sticker is reselected afterwards.
		for (FxStickerEntity entity : mediaDatabase.getDrawStickerList()) {
			if (entity.id != currentSticker.id
					&& entity.moveDragList.size() != 0
					&& curTime >= entity.startTime && curTime < entity.endTime) {
				puzzleView.getTokenList()
						.selectToken(2, entity.id);

				float posX = entity.stickerPosX;
				float posY = entity.stickerPosY;

				if (entity.moveDragList.size() > 0) {
					FxMoveDragEntity moveDrag = findMoveDragAt(entity, curTime);
					if (moveDrag != null) {
						posX = moveDrag.posX;
						posY = moveDrag.posY;
					}
				}

				posX = posX * glWidth / stickerContentWidth;
				posY = posY * glHeight / stickerContentHeight;

				{
					PointF pointF = token.getCenter();
					// A token is moved only when its integer centre differs from the target.
					if ((int) pointF.x != (int) posX
							|| (int) pointF.y != (int) posY) {
						puzzleView.moveToken(posX, posY);
					}
				}
			}
		}

		puzzleView.getTokenList().selectToken(2,
				currentSticker.id);

		float posX = currentSticker.stickerPosX;
		float posY = currentSticker.stickerPosY;
		boolean hasCoord = false;
		FxMoveDragEntity curMove = null;
		if (currentSticker.moveDragList.size() > 0) {
			curMove = findMoveDragAt(currentSticker, curTime);
			if (curMove != null) {
				posX = curMove.posX;
				posY = curMove.posY;
			}
		}

		posX = posX * glWidth / stickerContentWidth;
		posY = posY * glHeight / stickerContentHeight;

		{
			PointF pointF = token.getCenter();

			if ((int) pointF.x != (int) posX
					|| (int) pointF.y != (int) posY) {
				puzzleView.moveToken(posX, posY);
				hasCoord = true;
			}
		}

		// Any ratio other than 1 scales the token. The stored size is then multiplied and the
		// stored view size set to the current one, so the next call finds a ratio of 1.
		if (value != 1f) {
			puzzleView.scaleRotate(value, value, 0.0f);
			hasCoord = true;
		}
		if (hasCoord) {
			if (currentSticker.stickerModifyViewWidth != glWidth
					|| currentSticker.stickerModifyViewHeight != glHeight) {
				currentSticker.stickerWidth *= value;
				currentSticker.stickerHeight *= value;
				currentSticker.stickerModifyViewWidth = glWidth;
				currentSticker.stickerModifyViewHeight = glHeight;
			}
			// The matrix is saved only when no track segment supplied the position.
			if (curMove == null) {
				token.getMatrix().getValues(currentSticker.matrix_value);
			}
		}

		// forceSave only decides whether a redraw is requested.
		if (forceSave) {
			Message msg = new Message();
			msg.what = 33;
			uiHandler.sendMessage(msg);
		}
	}

	/**
	 * Deletion from a token's handle is posted to the UI thread. Only type 2 tokens are handled,
	 * which is the type every token here is created with.
	 */
	public void onTokenEvent(final StickerToken token) {
		uiHandler.post(new Runnable() {
			@Override
			public void run() {
				switch (token.tokenType) {
				case 2:
					if (puzzleView != null)
						deleteSticker(false);
					break;
				}
			}
		});
	}

	/**
	 * Removes the current sticker from the project and, unless preview is set, its token. The
	 * sticker at the play time, if any, then becomes current and is placed.
	 */
	private void deleteSticker(boolean preview) {
		if (player == null || currentSticker == null) {
			return;
		}

		mediaDatabase.deleteDrawSticker(currentSticker);
		currentSticker = null;

		if (!preview && puzzleView.getTokenList() != null) {
			StickerToken token = puzzleView.getTokenList().getCurrentToken();
			if (token != null) {
				puzzleView.getTokenList().removeToken(token);
				puzzleView.setIsDrawShowAll(false);
			}
		}
		currentSticker = timelineView
				.findStickerAtSeconds(player.getPlayTime());
		timelineView.setCurStickerEntity(currentSticker);
		updateStickerControls(currentSticker);

		if (currentSticker != null && puzzleView.getTokenList() != null) {
			puzzleView.getTokenList().selectToken(2,
					currentSticker.id);
			puzzleView.setIsDrawShow(true);

			updateStickerView(false);
		}
		Message msg = new Message();
		msg.what = 33;
		uiHandler.sendMessage(msg);
	}

	private void registerEventReceiver() {
		// Event 5 is posted once the render view has saved a frame after the add button raised the
		// capture flag.
		EventBus.getInstance().addListener(Integer.valueOf(5), eventReceiver);
	}

	private void unregisterEventReceiver() {
		EventBus.getInstance().removeListener(5, eventReceiver);
	}

	private class ButtonClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			// Tapping the preview while it plays pauses it and its services. The timeline's
			// current sticker is then selected, placed and redrawn.
			case R.id.fl_preview_container_conf_draw:
				if (player != null && player.isPlaying()) {
					previewButton.setVisibility(View.VISIBLE);
					puzzleView.setVisibility(View.VISIBLE);

					player.pausePlayer();
					pauseServices();

					currentSticker = timelineView
							.selectCurrentSticker(true);
					if (currentSticker != null) {
						puzzleView.getTokenList().selectToken(
								2,
								currentSticker.id);

						updateStickerView(true);
						puzzleView.setIsDrawShow(true);
						mediaDatabase.updateDrawStickerSort(currentSticker);
					}
				}
				break;
			case R.id.btn_preview_conf_draw:
				// The play button hides the overlay and the sticker controls, binds or resumes the
				// services, and starts playback.
				if (player != null && (!player.isPlaying())) {
					previewButton.setVisibility(View.GONE);
					puzzleView.setVisibility(View.GONE);
					puzzleView.setIsDrawShowAll(false);
					durationButton.setVisibility(View.GONE);

					bindAllServices();
					player.play();
					timelineView.clearCurSticker();

					if (player.getRotation() != -1)
						player.setRotation(-1);
				}
				break;
			case R.id.ib_add_sticker_conf_draw:

				if (player != null) {
					if (player.isPlaying()) {
						ToastHelper.showToast(R.string.voice_info1);
						return;
					}

					// Adding needs free room on the timeline at its position, and fewer than five
					// stickers at the play time.
					if (!mediaDatabase.requestMultipleSpace(
									timelineView
											.getMsecForTimeline(),
									timelineView
											.getDurationMsec())) {
						ToastHelper.showToast(R.string.timeline_not_space);
						return;
					}

					int stickerCount = timelineView
							.countStickersAt((int) (player.getPlayTime() * 1000));
					if (stickerCount >= 5) {
						ToastHelper.showToast(R.string.draw_count_limit_info);
						return;
					}

					// This raises the capture flag and shows a loading toast. The render view saves the
					// next frame and posts event 5, which opens the drawing screen.
					RenderView.captureRequested = true;
					ToastHelper
							.showToast(getResources()
									.getString(R.string.loading));
				}
				break;
			case R.id.rl_back:
				exitEditor(false);
				break;
			case R.id.rl_next:
				exitEditor(true);
				break;
			}
		}
	}

	private class PlaybackHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			// Messages are dropped until both the player and the ClipManager exist.
			if (player == null || clipManager == null) {
				return;
			}

			switch (msg.what) {
			// Message 3 is a time report carrying cur_time and total_time in seconds.
			case 3:
				Bundle data = msg.getData();

				float renderTime = data.getFloat("cur_time");

				float totalTime = data.getFloat("total_time");
				int timeMsec = (int) (renderTime * 1000);
				// A time 1 ms before the end is shown as the end. For example, a total of 10.0 s
				// gives 10000, so 9999 becomes 10000.
				if (timeMsec == (int) (totalTime * 1000) - 1) {
					timeMsec = (int) (totalTime * 1000);
				}
				if (audioService != null) {
					audioService.updatePosition(timelineView
							.getMsecForTimeline());

					audioService
							.syncClip(clipManager, timeMsec);
				}

				if (voiceService != null) {
					voiceService.updatePosition(timelineView
							.getMsecForTimeline());
				}

				seekText.setText("" + SystemUtility.getTimeMinSecFormt(timeMsec));

				LogUtil.debug(tag, "================>" + renderTime
						+ "--->" + timeMsec);

				// A report at time 0 stops the services if paused and returns the timeline and
				// text to 0. The play button follows the play state, and the video is re-synced.
				if (renderTime == 0.0f) {
					if (!player.isPlaying()) {
						if (voiceService != null)
							voiceService.stop();

						if (audioService != null)
							audioService.stop();
					}
					timelineView.seekToTime(0, false);
					seekText.setText(SystemUtility.getTimeMinSecFormt(0));
					if (player.isPlaying()) {
						previewButton.setVisibility(View.GONE);
					} else {
						previewButton.setVisibility(View.VISIBLE);
					}

					seekToTime(renderTime);
				} else if (player.isPlaying()) {

					// During a drag, a report within 250 ms of the sticker's end pulls the end
					// back to the current time.
					if (dragging
							&& currentSticker != null
							&& ((0.25f + renderTime) * 1000) > currentSticker.gVideoEndTime) {
						currentSticker.gVideoEndTime = (int) (renderTime * 1000);
					}

					timelineView.seekToTime(timeMsec, false);
					seekText.setText(""
							+ SystemUtility
									.getTimeMinSecFormt(timeMsec));
				}

				int tmpClipIndex = Integer.valueOf(clipManager
						.getClipIndex(renderTime));

				// On a clip change, going from video to image stops the video and clears its path,
				// and image to image clears the path. Both indexes must lie in the list, and the
				// new index is stored only when the list exists.
				if (curClipIndex != tmpClipIndex) {
					ArrayList<ClipInfo> clips = clipManager.getMediaDatabase()
							.getClipList();
					if (clips != null) {
						if (curClipIndex >= 0
								&& clips.size() - 1 >= curClipIndex
								&& tmpClipIndex >= 0
								&& clips.size() - 1 >= tmpClipIndex) {
							ClipInfo clip1 = clips.get(curClipIndex);
							ClipInfo clip2 = clips.get(tmpClipIndex);

							if (clip1.type == ClipType.Video
									&& clip2.type == ClipType.Image) // 设置主画面一定要回收
							{
								player.stopVideo();
								player.resetVideoPath();
							} else if (clip1.type == ClipType.Image
									&& clip2.type == ClipType.Image) {
								player.resetVideoPath();
							}
						}

						curClipIndex = tmpClipIndex;
					}
				}
				break;
			// Message 0 closes an active drag: its track is merged, the end is set 10 ms before
			// the project end, and the token range is updated. The play state is then reset and
			// the sticker at time 0 is selected.
			case 0: {
				if (dragging) {
					dragging = false;
					puzzleView.setVisibility(View.GONE);
					if (currentSticker.moveDragList.size() > 0) {
						// 衔接到总轨迹List，保持时间点、坐标连续性
						currentSticker.moveDragList.add(curMoveDrag);
					} else {
						currentSticker.moveDragList.addAll(moveDragTrack);
					}

					currentSticker.endTime = clipManager.getMediaDatabase().getTotalDuration() - 0.01f;
					currentSticker.gVideoEndTime = (int) (currentSticker.endTime * 1000);// 重新设置时间

					puzzleView.stopMoveDrag();
					puzzleView.stopMoveDrag();

					StickerToken token = puzzleView.getTokenList().getCurrentToken();
					if (token != null) {
						token.setTimeRange(currentSticker.gVideoStartTime,
								currentSticker.gVideoEndTime);
					}

					ToastHelper.showToast(R.string.move_drag_video_play_stop);
					moveDragTrack = null;
					curMoveDrag = null;
				}

				player.resetPlayState();

				puzzleView.setVisibility(View.VISIBLE);

				currentSticker = timelineView.findStickerAtTime(0);
				if (currentSticker != null) {
					puzzleView.getTokenList().selectToken(2,
							currentSticker.id);

					updateStickerView(true);
					puzzleView.setIsDrawShow(true);
				} else {
					puzzleView.setIsDrawShowAll(false);
				}

				timelineView.dragSelect = false;
				timelineView.setCurStickerEntity(currentSticker);
				updateStickerControls(currentSticker);

				break;
			}
			case 8:
				// Runs only after the first focus has set clipsReady, and reloads the whole
				// project.
				if (clipsReady) {
					clipManager
							.setMediaDatabase(mediaDatabase);
					clipManager.refresh(true,
							0);
					player.setRotation(1);
				}
				break;
			case 25:
				msg.getData().getBoolean("state");
				// Message 25 re-syncs the video to the play time.
				seekToTime(player.getPlayTime());
				break;
			case 33:

				// The refresh is not re-entered if it posts another 33 synchronously. Refresh 6
				// rebuilds only the doodles of the track.
				if (!updatingDraw) {
					if (clipManager != null) {
						updatingDraw = true;
						clipManager.setMediaDatabase(mediaDatabase);
						clipManager
								.refresh(true, 6);
						updatingDraw = false;
					}
				}
				break;
			}
		}
	}

	private class EventReceiver implements MessageListener {
		@Override
		public void deliver(EventMessage msg) {
			// Event 5 opens the drawing screen at the preview size. Its result returns with
			// request code 10.
			if (msg.getKey() == 5) {
				Intent drawStickerIntent = new Intent(activity,
						DrawStickerActivity.class);
				drawStickerIntent.putExtra("glWidthEditor", glWidth);
				drawStickerIntent.putExtra("glHeightEditor", glHeight);
				startActivityForResult(drawStickerIntent, 10);
			}
		}
	}

	@Override
	protected void onActivityResult(final int requestCode, final int resultCode,
			final Intent data) {
		LogUtil.debug("ConfigDrawActivity", "onActivityResult===========");
		// A drawn sticker comes back as an image path and size, with the size defaulting to the
		// screen width. It is added at the play time and its path is recorded in the recent list.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {

			case 10:
				if (data != null) {
					addedFromResult = true;
					addSticker(0,
							"UserAddSticker",
							data.getStringExtra("draw_sticker_path"), data
									.getIntExtra("draw_sticker_width",
											screenWidth),
							data.getIntExtra("draw_sticker_height",
									screenWidth));
					saveEmojiPref(data.getStringExtra("draw_sticker_path"),
							3);
				}
				break;
			}
		}
	}

	private boolean addedFromResult;

	/**
	 * Keeps a comma-separated recent list of at most 35 entries. The first four non-empty entries
	 * kept are written as fixed1, the given name goes fifth, and an earlier copy of it is skipped.
	 * For example, four fixed1 entries plus p give fixed1,fixed1,fixed1,fixed1,p, and then adding
	 * q gives fixed1 four times, q, p, with a trailing comma.
	 */
	public void saveEmojiPref(String emojiName, int index) {
		String user_addtext_name = "user_addsticker_emoji";
		SharedPreferences preferences = this
				.getSharedPreferences("emoji_preferences", Context.MODE_PRIVATE);
		String lastEmojiName = preferences.getString(user_addtext_name, "");
		String[] mEmojiCache;
		if (null == lastEmojiName) {
			mEmojiCache = (new String[] { "fixed1", "fixed1", "fixed1",
					"fixed1" });
		} else {
			// split drops the trailing empty piece. A stored empty string gives one element, so
			// the list starts over with four fixed1 entries.
			mEmojiCache = lastEmojiName.split(",");
			if (mEmojiCache.length < 4) {
				mEmojiCache = (new String[] { "fixed1", "fixed1", "fixed1",
						"fixed1" });
			}
		}
		List<String> list = Arrays.asList(mEmojiCache);

		boolean isLimit = false;
		int size = 0;
		int indexCacheSize = 0;
		StringBuilder sb = new StringBuilder();
		String temp = "";
		for (String string : list) {
			if (string.equals(emojiName)) {
				continue;
			}

			if (!TextUtils.isEmpty(string)) {
				isLimit = indexCacheSize < 4 ? true : false;
				indexCacheSize++;
				size = indexCacheSize;
				if (size >= 36)
					break;
				temp = isLimit ? "fixed1" : string;
				sb.append(temp).append(",");
				if (indexCacheSize == 4) {
					sb.append(emojiName).append(",");
					indexCacheSize++;
					size = indexCacheSize;
				}
			}
		}
		String returnStr = sb.toString();
		preferences.edit().putString(user_addtext_name, returnStr).commit();
	}

	/**
	 * Background playing is turned off, and the shared render thread is released when FxConfig
	 * enables it.
	 */
	@Override
	public void onStop() {
		super.onStop();
		LogUtil.debug("ConfigDrawActivity", "ConfigDrawActivity stopped");
		if (player != null) {
			player.setBackgroundPlaying(false);
			if (true == FxConfig.useRenderThread && player.getView() != null) {
				HLRenderThread.release();
			}
		}
	}

	/**
	 * Opens a dialog with the project length, play time and sticker range in milliseconds. It
	 * needs a player, a clip manager and a sticker, and refuses while playing. The millisecond
	 * fields are first rebuilt from the float range.
	 */
	private void showDurationDialog() {
		if (player == null || clipManager == null || currentSticker == null)
			return;

		if (player.isPlaying()) {
			ToastHelper.showToast(R.string.voice_info1);
			return;
		}

		currentSticker.gVideoStartTime = (int) (currentSticker.startTime * 1000);
		currentSticker.gVideoEndTime = (int) (currentSticker.endTime * 1000);

		View.OnClickListener listener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				int[] time = (int[]) v.getTag();

				boolean updateTime = false;

				// time holds the chosen [start, end] in ms. If both edges changed, both are set;
				// otherwise only the changed edge is set. A new end is stored 1 ms later and the
				// timeline placed 1 ms before it: 5000 gives 5001 ms and 5.001 s, seeking to 5000.
				if (time[0] != currentSticker.gVideoStartTime
						&& time[1] != currentSticker.gVideoEndTime) {
					currentSticker.gVideoStartTime = time[0];

					currentSticker.startTime = currentSticker.gVideoStartTime / 1000f;

					currentSticker.gVideoEndTime = time[1];
					currentSticker.endTime = currentSticker.gVideoEndTime / 1000f;

					timelineView.seekToTime(currentSticker.gVideoStartTime + 1,
							true);
					updateTime = true;
				} else if (time[0] != currentSticker.gVideoStartTime) {
					currentSticker.gVideoStartTime = time[0];
					currentSticker.startTime = currentSticker.gVideoStartTime / 1000f;

					timelineView.seekToTime(currentSticker.gVideoStartTime + 1,
							true);
					updateTime = true;
				} else if (time[1] != currentSticker.gVideoEndTime) {
					currentSticker.gVideoEndTime = time[1] + 1;
					currentSticker.endTime = currentSticker.gVideoEndTime / 1000f;

					timelineView.seekToTime(currentSticker.gVideoEndTime - 1,
							true);
					updateTime = true;
				}

				if (updateTime) {
					StickerToken token = puzzleView.getTokenList().getCurrentToken();
					if (token != null) {
						token.setTimeRange(currentSticker.gVideoStartTime,
								currentSticker.gVideoEndTime);
						updateStickerView(false);
					}
					Message msg = new Message();
					msg.what = 33;
					uiHandler.sendMessage(msg);
				}
			}
		};

		int curTime = (int) (player.getPlayTime() * 1000);
		int totalTime = (int) (clipManager.getMediaDatabase().getTotalDuration() * 1000);

		DialogUtil.showDurationDialog(activity, listener, null, totalTime,
				curTime, currentSticker.gVideoStartTime,
				currentSticker.gVideoEndTime);
	}

	/**
	 * Returns the segment for a time. Before the first start it returns the first segment, and at
	 * or after the last end it returns the last. Otherwise it returns the first segment whose span
	 * from the previous end to its own end holds the time. For example, with [1,2) and [2,3.5),
	 * 2.7 gives the second. It returns null for no sticker or no track.
	 */
	private FxMoveDragEntity findMoveDragAt(FxStickerEntity entity, float curTime) {
		if (entity != null) {
			int dragSize = entity.moveDragList.size();
			if (dragSize > 0) {
				FxMoveDragEntity first = entity.moveDragList.get(0);
				if (curTime <= first.startTime) {
					return first;
				} else {
					float lastEnd = first.startTime;
					FxMoveDragEntity last = entity.moveDragList.get(dragSize - 1);
					if (curTime >= last.endTime) {
						return last;
					} else {
						for (FxMoveDragEntity item : entity.moveDragList) {
							if (curTime >= lastEnd && curTime < item.endTime) {
								return item;
							} else {
								lastEnd = item.endTime;
							}
						}
					}
				}
			}
		}
		return null;
	}
}
