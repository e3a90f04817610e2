/*
 * Drives the editor's preview and its export from one set of render items. initData2 rebuilds
 * items on the video track (images, stickers, texts, themes, 3D effects, effect clips) from a copy
 * of the project, choosing the kinds by a message code. onRenderFrame then gets each frame's
 * active items, makes their media pins render, and keeps the player clock in step with the video
 * decoder while posting time, end and state messages to a shared UI handler. For export,
 * beginOutput sizes the output, marks which frames need fresh rendering and sets the static
 * encoding flag; onEncodeFrame then reads pixels back, feeds the encoder, and repeats frames that
 * need no new rendering. Static flags such as encoding, finished, totalTime and uiHandler are
 * shared across instances.
 */
package hl.productor.render;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.opengl.GLES20;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.main.video.App;
import com.main.video.EditorTimeline;
import com.main.video.VideoCreator;
import com.main.video.activity.EditAc;
import com.main.video.activity.Tools;
import com.main.video.effect.FileManager;
import com.main.video.effect.FxManager;
import com.main.video.effect.FxVolumeManager;
import com.main.video.event.EventBus;
import com.main.video.model.AudioSegment;
import com.main.video.model.BgMusicInfo;
import com.main.video.model.BgVoiceInfo;
import com.main.video.model.ClipInfo;
import com.main.video.model.EffectClip;
import com.main.video.model.FxThemeEffect;
import com.main.video.model.FxThemeU3DEntity;
import com.main.video.model.ImageClip;
import com.main.video.model.MediaDatabase2;
import com.main.video.model.TextClip;
import com.main.video.tool.LogUtil;
import com.main.video.tool.ToastHelper;
import com.main.video.util.DeviceUtil;
import com.main.video.util.FileUtil;
import com.main.video.util.NumberUtil;
import com.main.video.util.TimeUtil;

import hl.productor.encode.EncodeThread;
import hl.productor.u3d.Effect3D;
import hl.productor.u3d.OverlayLayer;
import hl.productor.fxlib.BackgroundRender;
import hl.productor.fxlib.ClipManager;
import hl.productor.fxlib.ClipType;
import hl.productor.fxlib.DecodeInfo;
import hl.productor.fxlib.Effect;
import hl.productor.fxlib.FrameCallback;
import hl.productor.fxlib.FxConfig;
import hl.productor.fxlib.FxFrame;
import hl.productor.fxlib.FxNode;
import hl.productor.fxlib.FxRenderer;
import hl.productor.fxlib.MediaPin;
import hl.productor.fxlib.RenderMode;
import hl.productor.fxlib.SizeListener;
import hl.productor.fxlib.VideoEncoder;
import hl.productor.fxlib.VideoProvider;
import hl.productor.fxlib.ViewProvider;
import hl.productor.fxlib.effects.ImageSource;
import hl.productor.fxlib.effects.MoveEffect;
import hl.productor.fxlib.effects.ThemeClipRenderer;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Random;
import java.util.Vector;

import org.dradelor.videoeditor.database.FxMoveDragEntity;
import org.dradelor.videoeditor.database.FxStickerEntity;
import org.dradelor.videoeditor.database.FxThemeEntity;
import org.dradelor.videoeditor.database.FxTitleEntity;

/**
 * The renderer calls onRenderFrame before drawing and onEncodeFrame after it, because initData2
 * registers this object with setRenderProcess; onFrameAvailable is kept empty.
 */
@SuppressLint("NewApi")
public class RenderView implements
		SurfaceTexture.OnFrameAvailableListener, FrameCallback {
	private final String tag = "MyView";
	public static Context appContext;
	/**
	 * Static and set true only at the end of beginOutput; resetPlayState or an encoder failure
	 * sets it back to false. While true, both frame callbacks return at once unless the export
	 * mode is 3 or 4.
	 */
	public static boolean encoding = false;

	ViewProvider viewProvider = null;
	BackgroundRender backgroundView = null;
	/**
	 * With the background renderer, the first two onEncodeFrame calls after beginOutput only count
	 * up this field and return, so no capture or encoding happens on them.
	 */
	public int captureFrames = 0;
	public static String outputPath = null;
	/**
	 * Static flag set by suspendRendering inside beginOutput and cleared by resumeRendering.
	 */
	public static boolean suspended = false;
	public static Handler uiHandler;
	FxFrame offscreenFrame = null;
	FxRenderer player = null;
	FxFrame frame = null;
	FxNode trackItem = null;
	ClipManager clipManager = new ClipManager();
	SizeListener videoTrack = null;
	/**
	 * Static, so the first instance that uses the background renderer allocates it and later
	 * instances reuse it as it is.
	 */
	static ByteBuffer frameBuffer = null;
	boolean outputStarted = false;
	MediaDatabase2 mediaDatabase = null;
	/**
	 * One flag per 0.04 s output frame, built by analyzeFrames; false means the software encoder
	 * repeats the previous picture for that frame.
	 */
	boolean[] frameNeeded = null;
	/**
	 * Refilled on each onRenderFrame with the nodes active at that time; setVideoMute works on
	 * whatever the last frame left here.
	 */
	Vector<FxNode> activeItems = new Vector<FxNode>();
	Vector<FxNode> pendingItems = new Vector<FxNode>();
	float startMark = 0;
	float encodeTime = 0.0f;
	/**
	 * True after a seek or while paused; the next playing frame then forces a time report to the
	 * UI and clears it.
	 */
	boolean needSync = true;
	int aspectMode = 1;
	/**
	 * 2 makes the end of the timeline pause rather than reset the player; 7 keeps onRenderFrame
	 * from unmuting video during seeks and from pushing multi-track volumes.
	 */
	private int playState = 0;
	Random random = new Random(TimeUtil.getNowMillis());
	int dumpIndex = 0;
	/**
	 * Static id of the 3D theme whose effects are loaded, 0 when none; a change of id in initData2
	 * drops the old theme's effects and overlays.
	 */
	private static int themeId = 0;
	private MoveEffect moveEffect;
	OverlayLayer titleOverlay, waterOverlay;
	EditorTimeline timeline = null;
	private boolean initBusy = false;
	public static float totalTime = 0;
	private boolean forceFull = false;
	/**
	 * Set when audio segments were rebuilt or refreshAudio was called; the next playing frame
	 * passes it to setVideoMultiVolume and clears it.
	 */
	private boolean audioDirty = false;
	/**
	 * Static count of encoded frames; it also indexes frameNeeded, one step ahead of the frame
	 * just written.
	 */
	public static int frameCount = 1;
	/**
	 * Set when initData2 loaded only the clip range given by setRange; the build then starts
	 * reloadClips with reloadType for a full pass.
	 */
	boolean reloadNeeded = false;
	int reloadType = 0;
	final int reloadLimit = 2;
	/**
	 * Static output size, left at 16 x 16 until setupOutputSize stores the computed size.
	 */
	public static int outputWidth = 16;
	public static int outputHeight = 16;
	public static boolean encodeOk = true;
	public static boolean finished = false;
	/**
	 * One-shot request: the next onEncodeFrame reads back the view, saves it as a capture image
	 * and clears the flag.
	 */
	public static boolean captureRequested = false;

	public void setForceFull(boolean en) {
		forceFull = en;
	}

	/**
	 * Exactly one of the two views is created by the constructor, chosen by
	 * FxConfig.useBackgroundRender; this returns that one.
	 */
	public View getView() {
		View view = null;
		if (false == FxConfig.useBackgroundRender)
			view = viewProvider;
		else
			view = backgroundView;
		return view;
	}

	public static void exitBackgroundRender() {
		if (true == FxConfig.useBackgroundRender) {
			LogUtil.debug("myView", "backgroundView.exitRender");
			BackgroundRender.exitRender();
		}
	}

	public static void suspendRendering() {
		suspended = true;
	}

	public static void resumeRendering() {
		suspended = false;
	}

	/**
	 * Does nothing unless the background renderer is in use; afterwards backgroundView is null, so
	 * getVideoTrack returns null and initData2 and onRenderFrame return early.
	 */
	public void releaseBackgroundView() {
		if (true == FxConfig.useBackgroundRender) {
			if (backgroundView != null) {
				backgroundView.release();
				backgroundView = null;
				LogUtil.debug(tag, "backgroundView is to be released!");
			}
		}
	}

	/**
	 * Creates the preview view or the background renderer, takes the player from it and resets the
	 * static export flags, which would otherwise keep values from an earlier instance.
	 */
	public RenderView(Context context, Handler handler) {
		// The static context comes from the application, not from the passed context, so effects
		// loaded later do not hold on to the caller's context.
		appContext = App.getInstance().getApplicationContext();
		encoding = false;
		finished = false;
		encodeOk = true;
		if (false == FxConfig.useBackgroundRender) {
			viewProvider = new ViewProvider(context);
			offscreenFrame = new FxFrame();
		}
		else {
			backgroundView = new BackgroundRender(context);

			// Sizes the shared read-back buffer for the larger of the maximum output area and the
			// screen area, at 2 bytes per pixel for pixel format 1 and 4 otherwise, plus 128 spare
			// bytes; a 1080 x 1920 screen larger than the output limit gives 1080*1920*4+128 =
			// 8294528 bytes.
			if (null == frameBuffer) {
				if (FxFrame.pixelFormat == 1) {
					if (EditAc.screenWidth * EditAc.screenHeight <= FxConfig.maxOutputWidth * FxConfig.maxOutputHeight) {
						frameBuffer = ByteBuffer.allocateDirect(FxConfig.maxOutputWidth * FxConfig.maxOutputHeight * 2 + 128).order(ByteOrder.nativeOrder());
						LogUtil.debug(tag, "outbuf is allocated size " + FxConfig.maxOutputWidth + " x " + FxConfig.maxOutputHeight + "16bit");

					} else {
						frameBuffer = ByteBuffer.allocateDirect(
								EditAc.screenWidth * EditAc.screenHeight * 2 + 128).order(
								ByteOrder.nativeOrder());
						LogUtil.debug(tag, "outbuf is allocated size " + EditAc.screenWidth + " x " + EditAc.screenHeight + "16bit");
					}
				} else {
					if ((EditAc.screenWidth * EditAc.screenHeight) <= (FxConfig.maxOutputWidth * FxConfig.maxOutputHeight)) {
						frameBuffer = ByteBuffer.allocateDirect(FxConfig.maxOutputWidth * FxConfig.maxOutputHeight * 4 + 128).order(ByteOrder.nativeOrder());
						LogUtil.debug(tag, "outbuf is allocated size " + FxConfig.maxOutputWidth + " x " + FxConfig.maxOutputHeight + "32bit");
					} else {
						frameBuffer = ByteBuffer.allocateDirect(
								EditAc.screenWidth * EditAc.screenHeight * 4 + 128).order(
								ByteOrder.nativeOrder());
						LogUtil.debug(tag, "outbuf is allocated size " + EditAc.screenWidth + " x " + EditAc.screenHeight + "16bit");

					}
				}
			}

		}

		// Static, so every message from any instance and from the static video callbacks goes to
		// the handler of the most recently built instance.
		uiHandler = handler;

		if (false == FxConfig.useBackgroundRender)
			player = viewProvider.getRender();
		else {
			// Only the background renderer is registered here; for the preview view registration
			// waits for initData2.
			player = backgroundView.getRender();
			if (player != null)
				player.setRenderProcess(this);
		}
		LogUtil.debug(tag, "themeTest filepath = " + FileManager.getTmpDir());
	}

	public RenderView(Context context, Handler handler, boolean forceFull) {
		this(context, handler);
		setForceFull(forceFull);
	}

	public void setTimeline(EditorTimeline t) {
		timeline = t;
	}

	/**
	 * Ignored while a build is running. With refresh false it only stores the database and clears
	 * initBusy; with refresh true it zeroes totalTime so the next frame recomputes and posts it,
	 * and rebuilds with code 9 when forceFull is set.
	 */
	public void resetMediaList(MediaDatabase2 medias, boolean refresh,
			int msg_what, boolean isThread) {
		LogUtil.debug("MainActivity", "resetMediaList refresh:" + refresh + " mutex_init_data:" + initBusy);
		if (initBusy) return;
		mediaDatabase = medias;

		if (mediaDatabase == null) {
			LogUtil.debug("MainActivity", "mMediaDatabase ==null ");
		} else {
			LogUtil.debug("MainActivity", "mMediaDatabase !=null ");
		}
		if (true == refresh) {
			totalTime = 0;

			LogUtil.debug("", "INITDATA--DO");
			if (forceFull)
				initData2(9, isThread);
			else
				initData2(msg_what, isThread);
			needSync = true;
		} else {
			initBusy = false;
		}
	}

	/**
	 * Both -1 means initData2 builds all effect clips; otherwise it builds only indices start to
	 * end-1 and then schedules a full reload.
	 */
	int rangeStart = -1;
	int rangeEnd = -1;

	public void setRange(int start, int end)
	{
		rangeStart = start;
		rangeEnd = end;
	}

	/**
	 * Picks the list by kind: 5 stickers, 20 doodles, 21 marks, 22 GIFs; any other kind adds
	 * nothing. Each entry with an existing file or a positive resource id becomes a node spanning
	 * its start and end time, with its geometry passed as string parameters.
	 */
	private void addStickers(SizeListener vt, MediaDatabase2 database, int subtitleeffectid) {
		ArrayList<FxStickerEntity> stickerlist = null;
		switch (subtitleeffectid) {
		case 5:
			stickerlist = database.getStickerList();
			break;
		case 20:
			stickerlist = database.getDoodleList();
			break;
		case 21:
			stickerlist = database.getMarkList();
			break;
		case 22:
			stickerlist = database.getGifList();
			break;
		default:
			stickerlist = null;
			break;
		}

		if (stickerlist != null) {
			for (FxStickerEntity entity : stickerlist) {

				if ((entity.path != null && FileUtil.isFileExist(entity.path))
						|| entity.resId > 0) {
					Effect subtitle = FxManager.getFxById(appContext,
							subtitleeffectid);
					FxNode newItem = new FxNode(subtitle, entity.startTime,
							entity.endTime);
					LogUtil.debug(tag, "WEATHERCANVAS");
					newItem.addParam(subtitle, -1, "isFadeShow", "0");
					newItem.addParam(subtitle, -1, "stickerPath", entity.path);
					newItem.addParam(subtitle, -1, "stickerResId", entity.resId
							+ "");
					newItem.addParam(subtitle, -1, "stickerRotation",
							entity.stickerRotation + "");
					newItem.addParam(subtitle, -1, "stickerWidth",
							entity.stickerWidth + "");
					newItem.addParam(subtitle, -1, "stickerHeight",
							entity.stickerHeight + "");

					newItem.addParam(subtitle, -1, "stickerPosX",
							entity.stickerPosX + "");
					newItem.addParam(subtitle, -1, "stickerPosY",
							entity.stickerPosY + "");

					newItem.addParam(subtitle, -1, "stickerStartTime",
							entity.startTime + "");
					newItem.addParam(subtitle, -1, "stickerEndTime",
							entity.endTime + "");
					// Motion keyframes are packed as startTime_endTime_posX_posY followed by a
					// comma for each non-null entry, so two entries give two such groups with a
					// trailing comma; an empty list gives an empty string.
					if (entity.moveDragList.size() > 0) {
						StringBuffer moveStr = new StringBuffer();
						for (FxMoveDragEntity moveDragEntity : entity.moveDragList) {
							if (moveDragEntity != null) {
								moveStr.append(moveDragEntity.startTime)
										.append("_")
										.append(moveDragEntity.endTime)
										.append("_")
										.append(moveDragEntity.posX)
										.append("_")
										.append(moveDragEntity.posY);
								moveStr.append(",");
							}
						}
						newItem.addParam(subtitle, -1, "stickerMoveStr",
								moveStr.toString());
					} else {
						newItem.addParam(subtitle, -1, "stickerMoveStr", "");
					}
					if (22 == subtitleeffectid) {
						newItem.addParam(subtitle, -1, "stickerType", "gif");
					}
					if (20 == subtitleeffectid) {
						newItem.addParam(subtitle, -1, "doodleOrNot", "1");
					}
					newItem.addParam(subtitle, -1, "end", null);
					// The post-filter slot is the tag that removeItemsBySlot and
					// removeFiltersBySlot later use to drop this kind on a partial rebuild.
					newItem.setPostFilter(FxManager
							.getFxSlot(subtitleeffectid));
					vt.addItem(newItem);
				}
			}
		}
	}

	/**
	 * Adds one node spanning the whole project only when the title entity has a theme file path;
	 * the effect for the given id is cast to ThemeClipRenderer so it can take the theme entity.
	 */
	private void addTitleTheme(SizeListener vt, MediaDatabase2 database, int subtitleeffectid) {
		FxTitleEntity titleentity = database.getTitleEntity();
		if (titleentity != null
				&& titleentity.themeFilePath != null) {
			Effect subtitle = FxManager.getFxById(
					appContext, subtitleeffectid);
			FxThemeEntity themeEntity = new FxThemeEntity(
					titleentity);
			((ThemeClipRenderer) subtitle).setThemeEntity(themeEntity);
			FxNode newItem = new FxNode(subtitle, 0, database.getTotalDuration());
			newItem.setPostFilter(FxManager
					.getFxSlot(subtitleeffectid));
			vt.addItem(newItem);
		}
	}

	/**
	 * Returns null when the view matching FxConfig.useBackgroundRender has not been created or was
	 * released.
	 */
	private SizeListener getVideoTrack() {
		SizeListener vt = null;
		if (!FxConfig.useBackgroundRender) {
			if (viewProvider != null)
				vt = viewProvider.getVideoTrack();
		} else {
			if (backgroundView != null)
				vt = backgroundView.getVideoTrack();
		}
		return vt;
	}

	/**
	 * Synchronized, and guarded by initBusy so a second call returns at once while a build is
	 * running. It works on a copy of the project, so changes to mediaDatabase during the build do
	 * not reach the items being built. The early returns after the flag is set all clear it again.
	 */
	public synchronized void initData2(int msg_what, boolean isThread) {
		LogUtil.debug(tag, "initData(int type, boolean isThread) | type=" + msg_what + " isThread:" + isThread);
		if (initBusy) {
			LogUtil.debug(null, tag + ".initData return-1");
			return;
		}
		initBusy = true;
		if (mediaDatabase == null) {
			LogUtil.debug(null, tag + ".initData return-2");
			initBusy = false;
			return;
		}
		final MediaDatabase2 database = mediaDatabase.copy();
		if (database == null) {
			LogUtil.debug(null, tag + ".initData return-3");
			initBusy = false;
			return;
		}
		SizeListener vt = getVideoTrack();

		if (vt == null || player == null) {
			LogUtil.debug(null, tag + ".initData return-4");
			initBusy = false;
			return;
		}

		// Registers this object for the frame callbacks on every build, which covers the preview
		// view whose player was not registered in the constructor.
		player.setRenderProcess(this);
		// msg_what picks what is rebuilt. 0 clears everything and re-adds all kinds. 9, 2 and 3
		// also clear all items; 9 then re-adds all kinds with clips as camera sources, 2 adds only
		// effect clips and 3 only images. 1, 4, 6 and 7 drop and re-add only texts (type 4),
		// stickers (5), doodles (20) and marks (21). 5 touches audio only. 8 and 10 drop several
		// kinds and all clips; the blocks below show what each re-adds. Each kind is dropped by the
		// slot FxManager.getFxSlot gives it, the slot its items were tagged with.
		switch (msg_what) {
		case 0:
			vt.clearItems();
			break;
		case 1:
			vt.removeItemsBySlot(FxManager.getFxSlot(4));
			vt.removeFiltersBySlot(FxManager.getFxSlot(4));
			break;
		case 4:
			vt.removeItemsBySlot(FxManager.getFxSlot(5));
			vt.removeFiltersBySlot(FxManager.getFxSlot(5));
			break;
		case 5:
			break;
		case 6:
			vt.removeItemsBySlot(FxManager.getFxSlot(20));
			vt.removeFiltersBySlot(FxManager.getFxSlot(20));
			break;
		case 7:
			vt.removeItemsBySlot(FxManager.getFxSlot(21));
			vt.removeFiltersBySlot(FxManager.getFxSlot(21));
			break;
		case 8:
		case 10:
			vt.removeItemsBySlot(FxManager.getFxSlot(4));
			vt.removeFiltersBySlot(FxManager.getFxSlot(4));
			vt.removeItemsBySlot(FxManager.getFxSlot(5));
			vt.removeFiltersBySlot(FxManager.getFxSlot(5));
			vt.removeItemsBySlot(FxManager.getFxSlot(20));
			vt.removeFiltersBySlot(FxManager.getFxSlot(20));
			vt.removeItemsBySlot(FxManager.getFxSlot(46));
			vt.removeFiltersBySlot(FxManager.getFxSlot(46));
			vt.removeItemsBySlot(FxManager.getFxSlot(21));
			vt.removeFiltersBySlot(FxManager.getFxSlot(21));
			vt.removeItemsBySlot(FxManager.getFxSlot(22));
			vt.removeFiltersBySlot(FxManager.getFxSlot(22));
			// Dropping all clips also detaches the video decoder from its file through
			// resetVideoPath, which does nothing while encoding.
			vt.clearClips();
			resetVideoPath();
			break;
		default:
			vt.clearItems();
			break;
		}
		LogUtil.debug("MainActivity", "initData2");
		// Image clips are rebuilt only for codes 0, 9 and 3. A bitmap already in memory wins over
		// the file path, clips with neither are skipped, and every image goes to layer 2.
		if ((msg_what == 0) || (9 == msg_what) || (3 == msg_what)) {
			ArrayList<ImageClip> imgClips = database.getImageClips();
			if (null != imgClips) {
				int count = imgClips.size();
				for (int i = 0; i < count; ++i) {
					ImageClip clip = imgClips.get(i);
					ImageSource src = new ImageSource();
					if (null != clip.bitmap) {
						src.setBitmap(clip.bitmap);
					} else if (null != clip.path
							&& true == FileUtil.isFileExist(clip.path)) {
						src.setPath(clip.path);
					} else
						continue;

					FxNode node = new FxNode(src, clip.startTime,
							clip.endTime);
					vt.addItemToLayer(node,
							2);

				}
			}
		}

		LogUtil.debug("MYVEIW", "WEATHERCANVAS");
		// Each kind is re-added only for the codes whose switch case dropped it, plus 0 and 9,
		// which cleared everything.
		if ((msg_what == 0) || (9 == msg_what) || (6 == msg_what) || (10 == msg_what)) {
			addStickers(vt, database, 20);
		}
		if ((msg_what == 0) || (9 == msg_what) || (4 == msg_what) || (10 == msg_what)) {
			addStickers(vt, database, 5);
		}
		// Each text becomes one node of effect 4 with its style, position and start time as string
		// parameters; motion keyframes use the same packed format as stickers, under textMoveStr.
		if ((msg_what == 0) || (9 == msg_what) || (1 == msg_what) || (10 == msg_what)) {
			ArrayList<TextClip> titleclips = database.getTextList();
			if (null != titleclips) {
				for (TextClip title : titleclips) {
					Effect subtitle = FxManager.getFxById(appContext, 4);
					FxNode newItem = new FxNode(subtitle, title.startTime,
							title.endTime);
					newItem.addParam(subtitle, -1, "isFadeShow", "0");
					newItem.addParam(subtitle, -1, "title", title.content);
					newItem.addParam(subtitle, -1, "rotation",
							title.textRotation + "");
					newItem.addParam(subtitle, -1, "textSize", title.textSize
							+ "");
					newItem.addParam(subtitle, -1, "color", title.textColor
							+ "");
					newItem.addParam(subtitle, -1, "textPosX", title.textPosX
							+ "");
					newItem.addParam(subtitle, -1, "textPosY", title.textPosY
							+ "");
					newItem.addParam(subtitle, -1, "textFontType",
							title.textFontType + "");
					newItem.addParam(subtitle, -1, "textFontSize",
							title.textFontSize + "");
					newItem.addParam(subtitle, -1, "scale", title.scale + "");

					newItem.addParam(subtitle, -1, "textStartTime",
							title.startTime + "");

					if (title.moveDragList.size() > 0) {
						StringBuffer moveStr = new StringBuffer();
						for (FxMoveDragEntity moveDragEntity : title.moveDragList) {
							if (moveDragEntity != null) {
								moveStr.append(moveDragEntity.startTime)
										.append("_")
										.append(moveDragEntity.endTime)
										.append("_")
										.append(moveDragEntity.posX)
										.append("_")
										.append(moveDragEntity.posY);
								moveStr.append(",");
							}
						}
						newItem.addParam(subtitle, -1, "textMoveStr",
								moveStr.toString());
					} else {
						newItem.addParam(subtitle, -1, "textMoveStr", "");
					}
					newItem.addParam(subtitle, -1, "end", null);
					newItem.setPostFilter(FxManager
							.getFxSlot(4));
					vt.addItem(newItem);
				}
			}
		}

		// Audio is rebuilt for codes 5, 0 and 10. With multi-track audio, music goes to group 2
		// and voices to group 3, their start and end converted from seconds to milliseconds (2.5 s
		// becomes 2500).
		if (msg_what == 5 || (msg_what == 0) || (10 == msg_what)) {
			if (FxConfig.multiAudioEnabled) {
				audioDirty = true;
				FxVolumeManager mgr = FxVolumeManager.getInstance();
				mgr.setEngine(this);
				mgr.clearAll();

				ArrayList<BgMusicInfo> musics = database.getMusicList();
				if (musics != null && musics.size() > 0) {
					for (BgMusicInfo music : musics) {
						AudioSegment fx = new AudioSegment();
						fx.path = music.srcPath;
						fx.startTime = (int) (music.gVideoStartTime * 1000);
						fx.endTime = (int) (music.gVideoEndTime * 1000);
						fx.volume = music.musicVolume;
						mgr.addFx(fx, 2);
					}
				}

				ArrayList<BgVoiceInfo> voices = database.getVoiceList();
				if (voices != null && voices.size() > 0) {
					for (BgVoiceInfo voice : voices) {
						AudioSegment fx = new AudioSegment();
						fx.path = voice.srcPath;
						fx.startTime = (int) (voice.gVideoStartTime * 1000);
						fx.endTime = (int) (voice.gVideoEndTime * 1000);
						fx.volume = voice.voiceVolume;
						mgr.addFx(fx, 3);
					}
				}
			} else {
				// Without multi-track audio only the clip volume is set: from the last music
				// item's videoVolume, else the last voice item's, divided by 100 (60 gives 0.6),
				// or 1.0 when neither list has items.
				ArrayList<MediaPin> pins = clipManager.getPins();
				if (null != pins) {
					int count = pins.size();
					for (int i = 0; i < count; ++i) {
						float recVolume = -1;
						MediaPin clip = pins.get(i);
						ArrayList<BgMusicInfo> musics = database.getMusicList();
						if (musics != null && musics.size() > 0) {
							int mcount = musics.size();
							recVolume = musics.get(mcount - 1).videoVolume / 100.0f;
						} else {
							ArrayList<BgVoiceInfo> voices = database.getVoiceList();
							if (voices != null) {
								int vcount = voices.size();
								if (vcount > 0)
									recVolume = voices.get(vcount - 1).videoVolume / 100.0f;
							}

						}
						if (recVolume >= 0) {
							clip.setVideoVolume(recVolume, true);

						} else {
							clip.setVideoVolume(1.0f, true);
						}
					}
				}
			}
		}

		// The title theme is rebuilt for 0, 9, 8 and 10, the codes whose switch case or full clear
		// removed slot 22.
		if (msg_what == 0 || (9 == msg_what) || (8 == msg_what) || (10 == msg_what)) {
			addTitleTheme(vt, database, 22);
		}

		// The 3D theme is rebuilt only for 0, 9 and 10; themeId records which theme is loaded so
		// the next build can tell whether it changed.
		if ((msg_what == 0) || (9 == msg_what) || (10 == msg_what)) {
			FxThemeU3DEntity u3dentity = database.getThemeU3dEntity();
			boolean hasU3DFX = false;
			if (null != u3dentity && u3dentity.u3dThemeEffectArr.size() > 0) {
				hasU3DFX = true;
			}
			// the previous theme's effects and overlay bitmaps are dropped when the theme changes
			if (((!hasU3DFX && themeId != 0) || (hasU3DFX && themeId != u3dentity.fxThemeId))) {
				FxManager.clearU3dFx();
				if (null != titleOverlay) {
					if (null != titleOverlay.textBitmap
							&& !titleOverlay.textBitmap.isRecycled()) {
						titleOverlay.textBitmap.recycle();
						titleOverlay.textBitmap = null;
					}
					titleOverlay = null;
				}
				if (null != waterOverlay) {
					if (null != waterOverlay.textBitmap
							&& !waterOverlay.textBitmap.isRecycled()) {
						waterOverlay.textBitmap.recycle();
						waterOverlay.textBitmap = null;
					}

					if (null != waterOverlay.waterBitmap
							&& !waterOverlay.waterBitmap.isRecycled()) {
						waterOverlay.waterBitmap.recycle();
						waterOverlay.waterBitmap = null;
					}
					waterOverlay = null;
				}

			}

			// The head and tail lengths come from the first and last clips when they are appended
			// clips, so the clip list must not be empty here.
			if (hasU3DFX) {
				themeId = u3dentity.fxThemeId;
				float videoTime = database.getTotalDuration();
				float videoHeadEndTime = 0.0f;
				ClipInfo clipInfo = database.getClipList().get(0);
				if (clipInfo.isAppendClip) {
					videoHeadEndTime = clipInfo.duration;
				}

				int size = database.getClipList().size();
				ClipInfo mClipInfo = database.getClipList().get(size - 1);
				float videoTailStartTime = 0.0f;
				if (mClipInfo.isAppendClip) {
					videoTailStartTime = mClipInfo.duration;
				}

				for (FxThemeEffect U3DEffect : u3dentity.u3dThemeEffectArr) {
					// Only effect types 1, 3 and 4 whose file exists are placed. Type 1 starts
					// after the head and ends no later than the start of the tail: with a 30 s
					// project, a 3 s head and a 4 s tail, an effect from 0 to 28 runs from 3 to
					// 26. Type 3 runs from 0 for its duration and type 4 ends at the project end.
					if ((U3DEffect.type == 1
							|| U3DEffect.type == 3 || U3DEffect.type == 4)
							&& true == FileUtil.isFileExist(U3DEffect.u3dEffectPath)) {
						float u3dStartTime = 0;
						float u3dEndTime = 0;
						if (U3DEffect.type == 1) {
							u3dStartTime = videoHeadEndTime
									+ U3DEffect.gVideoStartTime;
							u3dEndTime = U3DEffect.gVideoEndTime;
							if (u3dEndTime > videoTime
									- videoTailStartTime)
								u3dEndTime = videoTime
										- videoTailStartTime;
						} else if (U3DEffect.type == 3) {
							// Appended head or tail effects are skipped when the project has no
							// appended clip at that end.
							if (videoHeadEndTime == 0) {
								if (U3DEffect.isAppendClip) {
									continue;
								}
							}
							u3dStartTime = 0.0f;
							u3dEndTime = U3DEffect.duration;
						} else if (U3DEffect.type == 4) {
							if (videoTailStartTime == 0) {
								if (U3DEffect.isAppendClip) {
									continue;
								}
							}
							u3dStartTime = videoTime - U3DEffect.duration;
							u3dEndTime = videoTime;
						}
						Effect u3dEffect = FxManager.loadFxByPath(appContext,
								U3DEffect.u3dEffectPath);
						if (null != u3dEffect) {
							((Effect3D) u3dEffect).setViewSize(
									(timeline.getViewSize(true)),
									(timeline.getViewSize(false)));

							FxNode newItem = new FxNode(u3dEffect,
									u3dStartTime, u3dEndTime);
							// A type-3 effect with text gets the title overlay; a type-4 effect
							// with text or a watermark gets the water overlay. Both are marked
							// dirty so the next onRenderFrame uploads their bitmaps as textures on
							// the render thread.
							if (U3DEffect.type == 3
									&& U3DEffect.textWhRatio > 0) {
								titleOverlay = OverlayLayer
										.create(titleOverlay, U3DEffect, newItem);
								titleOverlay.dirty = true;
							} else if ((U3DEffect.type == 4 && (U3DEffect.textWhRatio > 0 || U3DEffect.isWater))) {
								waterOverlay = OverlayLayer
										.create(waterOverlay, U3DEffect, newItem);
								if (U3DEffect.isWater) {
									// With watermarks enabled a locale-specific drawable is
									// decoded; otherwise a transparent drawable fills texture 1.
									if (true == FxConfig.watermarkEnabled) {

										if (DeviceUtil.getAppLocale().equals("zh-CN"))
											waterOverlay.waterBitmap = BitmapFactory.decodeResource(
													appContext.getResources(), com.videoshow.editor.videoslide.R.drawable.water_theme_3d_cn);
										else
											waterOverlay.waterBitmap = BitmapFactory.decodeResource(
													appContext.getResources(), com.videoshow.editor.videoslide.R.drawable.water_theme_3d);
									}
									else {
										waterOverlay.waterBitmap = BitmapFactory.decodeResource(
												appContext.getResources(),
												com.videoshow.editor.videoslide.R.drawable.bg_transparent);
									}
								}
								waterOverlay.dirty = true;
							}
							// Tagged with slot 46, which codes 8 and 10 remove.
							newItem.setPostFilter(FxManager
									.getFxSlot(46));
							vt.addItem(newItem);
						}
					}
				}

			} else {
				themeId = 0;
			}
		}
		if (msg_what == 0 || (9 == msg_what) || (7 == msg_what) || (8 == msg_what) || (10 == msg_what)) {
			addStickers(vt, database, 21);
		}

		// Effect clips are rebuilt for 0, 9, 2, 8 and 10. When setRange was called only that index
		// range is built, which lets the first clips show before the full list is loaded.
		if (msg_what == 0 || (9 == msg_what) || (2 == msg_what) || (8 == msg_what) || (10 == msg_what)) {
			ArrayList<EffectClip> effects = database.getEffectClips();
			if (null != effects) {
				int ncount = effects.size();
				int startIndex = 0, endIndex = ncount;
				if ((rangeStart != -1) && (rangeEnd != -1)) {
					startIndex = rangeStart;
					endIndex = rangeEnd;
				}

				for (int k = startIndex; k < endIndex; ++k) {
					try {
						EffectClip effect = effects.get(k);
						// Code 9 turns every clip's first source into a camera source and adds a
						// node only when a pin exists for it.
						if (9 == msg_what) {
							effect.clipEntity0.type = ClipType.Camera;
							MediaPin pin = clipManager.getOrCreatePin(effect.clipEntity0);
							Effect fx = FxManager.getFxById(appContext,
									effect.effectID);
							FxNode fn = new FxNode(fx, effect.startTime,
									effect.endTime);
							if (null != pin) {
								fn.setTexture(0, pin.getRenderTexture());

								if (true == effect.clipEntity0.hasFiterEffect) {
									Effect preFilter = FxManager
											.getFxById(appContext,
													effect.clipEntity0.fiterEffectID);
									fn.setPreFilter(0, preFilter);
								}
								vt.addClip(fn);
							}
						}
						else {
							MediaPin pin0 = null, pin1 = null;
							Effect fx = null;
							if (null != effect.clipEntity0) {
								// only a part of the clips was loaded: load the rest afterwards
								if ((k == startIndex && ncount >= 2
										&& clipManager.findPinByClip(effect.clipEntity0) == null
										&& rangeStart != -1 && rangeEnd != -1)
										|| (ncount > endIndex && rangeStart != -1 && rangeEnd != -1)) {
									// reloadType 0 makes the later full pass rebuild every kind,
									// not only clips.
									reloadNeeded = true;
									reloadType = 0;
								}
								// The pin is reused if one exists for this clip; bitmapUpdated is
								// reset on every build.
								pin0 = clipManager.getOrCreatePin(effect.clipEntity0);
								pin0.bitmapUpdated = false;
								float recVolume = -1;
								ArrayList<BgMusicInfo> musics = database.getMusicList();
								if (musics != null && musics.size() > 0) {
									int lastone = musics.size() - 1;
									recVolume = musics.get(lastone).videoVolume / 100.0f;
								} else {
									ArrayList<BgVoiceInfo> voices = database.getVoiceList();
									if (voices != null) {
										int count = voices.size();
										if (count > 0) {
											recVolume = voices.get(count - 1).videoVolume / 100.0f;
										}
									}
								}

								// Same volume rule as the audio block above, but applied with
								// false as the second argument.
								if (recVolume >= 0) {
									pin0.setVideoVolume(recVolume, false);
								} else {
									pin0.setVideoVolume(1.0f, false);
								}

							}

							if (null != effect.clipEntity1) {
								pin1 = clipManager
										.getOrCreatePin(effect.clipEntity1);
							}

							// effectMode 1 loads a 3D transition from its file. Effect id 0 with a
							// 3D theme and a picture-in-picture entity loads that entity's 3D
							// file; anything else is looked up by id. 3D effects get the
							// timeline's view size.
							if ((1 == effect.effectMode)) {
								fx = FxManager.loadFxByPath(appContext,
										effect.effectPath);
								LogUtil.debug(null, "U3D_TEST TRANS_PATH:"
										+ effect.effectPath);
								if (null != fx) {
									((Effect3D) fx).setViewSize((timeline
											.getViewSize(true)),
											(timeline
													.getViewSize(false)));
								}
							} else if (effect.effectID == 0) {
								if (database.getThemeU3dEntity() != null
										&& effect.clipEntity0.u3dEffectEntityPinP != null) {
									fx = FxManager.loadFxByPath(
											appContext,
											effect.clipEntity0.u3dEffectEntityPinP.u3dEffectPath);
									LogUtil.debug(
											null,
											"U3D_TEST PINP_PATH:"
													+ effect.clipEntity0.u3dEffectEntityPinP.u3dEffectPath);
									if (null != fx) {
										((Effect3D) fx).setViewSize((timeline
												.getViewSize(true)),
												(timeline
														.getViewSize(false)));
									}
								} else {
									fx = FxManager.getFxById(
											appContext,
											effect.effectID);
								}
							} else {
								fx = FxManager.getFxById(
										appContext, effect.effectID);
							}

							// A null effect leaves the loop, so the remaining clips in the range
							// are not added in this pass.
							if (null == fx)
								break;
							FxNode fn = new FxNode(fx, effect.startTime,
									effect.endTime);
							// A node with a first source pin becomes a clip carrying the pins'
							// textures and their pre-filters; one without a source pin is added as
							// an item tagged with its effect id's slot.
							if (null != pin0) {
								fn.setTexture(0, pin0.getRenderTexture());

								if (true == effect.clipEntity0.hasFiterEffect) {
									Effect preFilter = FxManager
											.getFxById(appContext,
													effect.clipEntity0.fiterEffectID);
									fn.setPreFilter(0, preFilter);
								}
								if (null != pin1) {
									fn.setTexture(1, pin1.getRenderTexture());
									if (true == effect.clipEntity1.hasFiterEffect) {
										Effect preFilter = FxManager.getFxById(appContext, effect.clipEntity1.fiterEffectID);
										fn.setPreFilter(1, preFilter);
									}
								}

								vt.addClip(fn);
							} else {
								fn.setPostFilter(FxManager
										.getFxSlot(effect.effectID));
								vt.addItem(fn);
							}

							// During a partial load the loop stops after index 1 once a reload is
							// pending, leaving the rest to reloadClips.
							if (reloadNeeded && (rangeStart != -1)
									&& (rangeEnd != -1) && (k == 1)) {
								break;
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
						break;
					}
				}

			}

			// Camera motion is applied only after a full load. The motion type comes from the
			// theme's moveType when non-zero, otherwise from the title's move (RANDOM 1,
			// RANDOM_NOT_SQUARE 2, ALLLEFT 3), otherwise 0. These values are read from
			// mediaDatabase, not from the copy.
			if (FxConfig.moveEffectEnabled) {
				if (moveEffect == null) {
					moveEffect = new MoveEffect();
				}
				if (!reloadNeeded) {
					try {
						int moveType;
						if (mediaDatabase.getThemeU3dEntity() != null && mediaDatabase.getThemeU3dEntity().moveType != 0) {
							moveType = mediaDatabase.getThemeU3dEntity().moveType;
						} else if (mediaDatabase.getTitleEntity() != null
								&& mediaDatabase.getTitleEntity().getMove() != FxTitleEntity.Move.NONE) {
							switch (mediaDatabase.getTitleEntity().getMove()) {
							case RANDOM:
								moveType = 1;
								break;
							case RANDOM_NOT_SQUARE:
								moveType = 2;
								break;
							case ALLLEFT:
								moveType = 3;
								break;
							default:
								moveType = 0;
								break;
							}
						} else {
							moveType = 0;
						}
						MoveEffect.apply(moveEffect, getVideoTrack(), clipManager, moveType);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}

			// After a partial load initBusy is cleared before reloadClips starts its thread; that
			// thread's initData2 waits for this synchronized call to return, then rebuilds
			// everything. Otherwise message 47 reports that the clips are loaded.
			if (reloadNeeded && rangeStart != -1 && rangeEnd != -1) {
				LogUtil.debug(null, tag + ".initData need reload clips~");
				initBusy = false;
				reloadNeeded = false;
				rangeStart = -1;
				rangeEnd = -1;
				reloadClips();
			} else {
				LogUtil.debug(null, tag + ".initData reload clips finished~");
				initBusy = false;
				Message msg = new Message();
				msg.what = 47;
				RenderView.uiHandler.sendMessage(msg);
			}
		}
		initBusy = false;
		// Callers on a worker thread get message 49 carrying the code that was rebuilt.
		if (isThread) {
			Message msg = new Message();
			msg.what = 49;
			msg.obj = msg_what;
			uiHandler.sendMessage(msg);
		}
	}

	public static float scaleX = 1.0f;
	public static float scaleY = 1.0f;
	int screenWidth, screenHeight;
	int viewWidth;
	int viewHeight;
	public static int outputVideoWidth = 0;
	public static int outputVideoHeight = 0;
	public static long passTime = 0;
	public static float renderRate = 0;

	/**
	 * The value is kept so reloadClips can apply it again to the track after a rebuild; it is -1
	 * until set.
	 */
	public void setRotation(int arg)
	{
		rotation = arg;
		SizeListener vt = getVideoTrack();
		if (vt != null) {
			vt.setRotation(arg);
		}

	}

	public int rotation = -1;

	public int getRotation()
	{
		return rotation;
	}

	/**
	 * During export the background renderer is always resumed, never paused. The preview view is
	 * told as well: once it stops playing it draws no more, and HLRenderThread.release() ends its
	 * render thread.
	 */
	public void setBackgroundPlaying(boolean playing)
	{
		if (viewProvider != null)
			viewProvider.setPlaying(playing);
		if (true == FxConfig.useBackgroundRender && backgroundView != null) {
			if (encoding == false) {
				if (false == playing && backgroundView.isPaused() == false)
					backgroundView.pauseRender();
				else if (true == playing && backgroundView.isPaused() == true)
					backgroundView.resumeRender();
			}
			else if (backgroundView.isPaused() == true) {
				backgroundView.resumeRender();
			}
		}
	}

	/**
	 * Acts only on video-type pins of the nodes that were active on the last rendered frame;
	 * exceptions from the pins are logged and ignored.
	 */
	public void setVideoMute(boolean mute, boolean force) {

		LogUtil.debug("setVideoVol", "MyView.setVideoMuteExt mute:" + mute + " force:" + force);
		if (activeItems != null) {
			try {
				int size = activeItems.size();
				for (int i = 0; i < size; ++i) {
					FxNode item = activeItems.get(i);
					FxFrame frame0 = item.getTexture(0);
					FxFrame frame1 = item.getTexture(1);
					MediaPin pin0 = clipManager.findPinByFrame(frame0);
					MediaPin pin1 = clipManager.findPinByFrame(frame1);
					if (pin0 != null && pin0.getMediaType() == ClipType.Video) {
						pin0.setVideoMute(mute, force);
					}

					if (pin1 != null && pin1.getMediaType() == ClipType.Video) {
						pin1.setVideoMute(mute, force);
					}
				}
			}
			catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Set by setPendingHold; the next onRenderFrame clears video buffers once before rendering and
	 * resets it.
	 */
	boolean seekPending = false;

	public void setPendingHold() {
		seekPending = true;
	}

	/**
	 * Empties the render targets of every video-type pin; called after a seek hold and when
	 * playback is stopped at the end.
	 */
	public void clearBuffers() {
		int count = clipManager.getPinCount();
		for (int i = 0; i < count; ++i) {
			MediaPin pin = clipManager.getPinAt(i);
			if (pin != null && pin.getMediaType() == ClipType.Video) {
				pin.getRenderTexture().clearTargets();
				LogUtil.debug(tag, "clear buffer!!!!!!!");
			}
		}
	}

	/**
	 * Resets the decode timestamps of every video-type pin, used after a failed export so playback
	 * starts clean.
	 */
	public void resetClipTimestamps() {
		int count = clipManager.getPinCount();
		for (int i = 0; i < count; ++i) {
			MediaPin pin = clipManager.getPinAt(i);
			if (pin != null && pin.getMediaType() == ClipType.Video) {
				pin.resetTimeStamps();
				LogUtil.debug(tag, "pin " + i + "clearAVTimeStamp success");
			}
		}
	}

	/**
	 * Writes frames as dump1.jpg, dump2.jpg and so on into the temp directory, with an RGB_565
	 * bitmap for pixel format 1 and ARGB_8888 for format 2, matching the bytes read back.
	 */
	private void dumpFrame(int width, int height, ByteBuffer buf) {
		dumpIndex = dumpIndex + 1;
		Bitmap bm = null;

		if (FxFrame.pixelFormat == 1) {
			bm = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
		} else if (FxFrame.pixelFormat == 2) {
			bm = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		}
		bm.copyPixelsFromBuffer(buf);
		FileUtil.saveBitmap(bm, FileManager.getTmpDir() + "dump" + dumpIndex + ".jpg", 100);
		bm.recycle();
	}

	/**
	 * Static: each rendered active item sets it false, and a paused frame sets it true again while
	 * its pins seek.
	 */
	public static boolean seeking = false;
	/**
	 * Milliseconds last passed to seekVideo, before its 10 ms offset; onVideoSeekComplete compares
	 * the decoder's position with it.
	 */
	private static int lastSeekTime = 0;

	/**
	 * Runs the full rebuild on a new thread. It clears the range so all clips load, uses the
	 * stored reloadType, and then applies the stored rotation to the rebuilt track.
	 */
	void reloadClips() {
		new Thread(new Runnable() {
			@Override
			public void run()
			{
				LogUtil.debug(tag, "MyView.reloadClips reloadType:" + reloadType);
				LogUtil.debug("MyView", "Init TestClass MyView.reloadClips reloadType:" + reloadType);
				rangeStart = -1;
				rangeEnd = -1;
				initData2(reloadType, false);
				setRotation(rotation);

			}
		}).start();
	}

	boolean seekMoving = false;
	boolean flagT = false;

	public void setSeekMoving(boolean issk) {
		seekMoving = issk;
		LogUtil.debug(null, "isSeekMoving---111:" + issk);
	}

	/**
	 * Time of the last position reported to the UI; reports for non-visual clips are sent only
	 * when the player time has not moved behind it.
	 */
	float lastRenderTime = 0;
	/**
	 * Result of the most recent pin render; false mutes video in preview, and onEncodeFrame only
	 * encodes while it is true.
	 */
	boolean hasFrame = false;

	/**
	 * Overlay bitmaps are uploaded first, even when the rest of the method returns early, because
	 * texture creation needs the render thread that calls this.
	 */
	@Override
	public void onRenderFrame(float renderTime) {
		if (titleOverlay != null && titleOverlay.dirty) {
			titleOverlay.dirty = false;
			frame = new FxFrame();
			frame.initTexture();
			frame.updateFromBitmap(titleOverlay.textBitmap, false);
			titleOverlay.node.setTexture(0, frame);
		}
		if (waterOverlay != null && waterOverlay.dirty) {
			waterOverlay.dirty = false;
			if (waterOverlay.textBitmap != null) {
				frame = new FxFrame();
				frame.initTexture();
				frame.updateFromBitmap(waterOverlay.textBitmap, false);
				waterOverlay.node.setTexture(0, frame);
			}
			if (waterOverlay.waterBitmap != null) {
				frame = new FxFrame();
				frame.initTexture();
				frame.updateFromBitmap(waterOverlay.waterBitmap, false);
				waterOverlay.node.setTexture(1, frame);
			}
		}
		if (finished == true)
			return;
		if (encoding && VideoCreator.getExportMode() != 3 && VideoCreator.getExportMode() != 4)
			return;
		if (timeline == null) {
			LogUtil.debug(tag, "testClass == null return");
			return;
		}

		activeItems.clear();
		pendingItems.clear();

		SizeListener vt = getVideoTrack();

		if (vt == null) {
			return;
		}

		// Fills activeItems with the nodes visible at renderTime; both vectors were cleared just
		// above because they are reused on every frame.
		vt.collectClips(renderTime, activeItems, pendingItems);
		// A zero totalTime means the project changed; it is read again and posted to the UI as
		// message 4.
		if (totalTime == 0.0f) {
			totalTime = timeline.getMediaDatabase().getTotalDuration();
			Message msg = new Message();
			msg.what = 4;
			msg.obj = totalTime;
			uiHandler.sendMessage(msg);
		}
		if (seekPending == true) {
			clearBuffers();
			seekPending = false;
		}
		try {
			int itemCount = activeItems.size();

			// Pins are found through the textures a node carries. When both sources are video only
			// the second pin renders, with no partner; otherwise the first renders with the second
			// as partner and the second also renders. hasFrame keeps the last result.
			for (int i = 0; i < itemCount; ++i) {
				FxNode item = activeItems.get(i);
				FxFrame frame0 = item.getTexture(0);
				FxFrame frame1 = item.getTexture(1);
				MediaPin pin0 = clipManager.findPinByFrame(frame0);
				MediaPin pin1 = clipManager.findPinByFrame(frame1);

				boolean haveBothEffect = false;
				if (pin0 != null && pin1 != null) {
					if (pin0.getMediaType() == ClipType.Video
							&& pin1.getMediaType() == ClipType.Video) {
						haveBothEffect = true;
					}
				}
				if (pin0 != null && false == haveBothEffect) {
					hasFrame = pin0.render(player.getRenderMode(), renderTime, pin1);

				}

				if (pin1 != null) {
					hasFrame = pin1.render(player.getRenderMode(),
							renderTime, null);
				}
				seeking = false;
				// While playing, a decoder already running is forced on once it has had more than
				// one frame of data, and muted before that; a stopped decoder with fewer than two
				// frames is muted and started. While paused the decoders are started to show the
				// seek position and unmuted unless playState is 7.
				if (false == encoding) {
					if (true == isPlaying()) {
						if (null != pin0 && pin0.getMediaType() == ClipType.Video) {
							if (pin0.isVideoPlaying()) {
								if (MediaPin.hasVideoDataTimes > 1)
									pin0.playVideoForce();
								else setVideoMute(true, true);
							} else {
								if (MediaPin.hasVideoDataTimes < 2) {
									setVideoMute(true, true);
									pin0.playVideo();
								}
							}
						}
						if (null != pin1 && pin1.getMediaType() == ClipType.Video) {
							if (pin1.isVideoPlaying()) {
								if (MediaPin.hasVideoDataTimes > 1)
									pin1.playVideoForce();
								else setVideoMute(true, true);
							} else {
								if (MediaPin.hasVideoDataTimes < 2) {
									setVideoMute(true, true);
									pin1.playVideo();
								}
							}
						}
					}
					else {
						seeking = true;
						if (null != pin0 && pin0.getMediaType() == ClipType.Video
								&& (pin1 == null || pin1.getMediaType() == ClipType.Video)) {
							if (pin0.isVideoPlaying() == false) {
								LogUtil.debug("Seek", "seek BeginRender: pin1.playVideo");
								pin0.playVideo();
							}
							if (playState != 7) {
								setVideoMute(false, false);
							}
						}
						if (null != pin1 && pin1.getMediaType() == ClipType.Video) {
							if (pin1.isVideoPlaying() == false) {
								LogUtil.debug("Seek", "seek BeginRender: pin2.playVideo");
								pin1.playVideo();
							}
							if (playState != 7) {
								setVideoMute(false, false);
							}
						}

					}
				}
			}

			if (false == encoding) {
				// At the end of the timeline, playState 2 pauses and reports the time. Any other
				// state resets the player, posts message 0, clears the video buffers and reports
				// the time.
				if (totalTime > 0 && player.getTime() >= totalTime) {
					FxConfig.waitingVideoData = false;
					lastRenderTime = 0;
					if (player.isPrepared()) {
						if (2 == playState) {
							pausePlayer();
							Message msg = new Message();
							Bundle bundle = new Bundle();
							msg.what = 3;
							bundle.putFloat("cur_time", player.getTime());
							bundle.putFloat("total_time", totalTime);
							msg.setData(bundle);
							uiHandler.sendMessage(msg);
						}
						else {
							stopPlayer();
							uiHandler.sendEmptyMessage(0);
							clearBuffers();

							Message msg = new Message();
							Bundle bundle = new Bundle();
							msg.what = 3;
							bundle.putFloat("cur_time", player.getTime());
							bundle.putFloat("total_time", totalTime);
							msg.setData(bundle);
							uiHandler.sendMessage(msg);
						}
					} else {
						// If the player is not prepared, the time moves once to the start of the
						// last clip: every clip's duration except the last, plus the effect length
						// of image clips after the first that have one. Durations 3, 4 and 5 with
						// a 1 s effect on the second, an image, give 3 + 1 + 4 = 8.
						if (true == needSync) {
							needSync = false;
							float startTime = 0;
							ArrayList<ClipInfo> clipArray = mediaDatabase.getClipList();
							if (clipArray != null && clipArray.size() > 0
									&& clipArray.size() > 1) {
								int clipCount = clipArray.size();
								for (int i = 0; i < clipCount; i++) {
									ClipInfo clip = clipArray.get(i);
									if (i > 0 && clip.hasEffect && ClipType.Image == clip.type) {
										startTime += clip.effectDuration;
									}
									if (i != clipCount - 1) {
										startTime += clip.duration;
									}
								}
							}
							setPlayTime(startTime);
						}
					}
				} else if (!needSync && !isPrepared()) {
					FxConfig.waitingVideoData = false;
				} else {
					// Maps the decoder position onto the timeline: clip start plus decoder seconds
					// minus trim start, so a clip at 10 s trimmed by 1 s with the decoder at 2500
					// ms gives 11.5 s.
					float curRenderTimeLocal = player.getTime();
					int index = Integer.valueOf(timeline.getClipIndex(curRenderTimeLocal));
					LogUtil.debug(null, "@@@@@@@ index:" + index);
					ClipInfo clip = timeline.getMediaDatabase().getClipList().get(index);

					boolean visualInterval;
					boolean isUpdateTime;
					if (clip.type == ClipType.Video) {
						float mCurTime = MediaPin.getVideoPosition() / 1000f;
						float newTimeLocal = clip.gVideoClipStartTime + mCurTime - clip.trimStartTime;
						LogUtil.debug(null, "@@@@@@@interval:" + (newTimeLocal - curRenderTimeLocal) + " newTime:" + newTimeLocal
								+ " currentVideoTime:" + mCurTime + " gVideoClipStartTime:" + clip.gVideoClipStartTime
								+ " hasVideoDataTimes:" + MediaPin.hasVideoDataTimes);

						// Until the decoder delivers data, the report mark goes back to the clip
						// start so the first real time is not held back.
						if (MediaPin.hasVideoDataTimes == 0) {
							lastRenderTime = clip.gVideoClipStartTime;
						}

						LogUtil.debug(null, "isSeekMoving---222:" + seekMoving + " lastRenderTime:" + lastRenderTime + "--" + curRenderTimeLocal);
						if (seekMoving) {
							lastRenderTime = curRenderTimeLocal;
						}

						LogUtil.debug(null, "isSeekMoving---555:" + seekMoving + " lastRenderTime:" + lastRenderTime + "--" + curRenderTimeLocal);

						LogUtil.debug(null, "@@@@@@@ curRenderTimeLocal:" + curRenderTimeLocal + " gVideoEffectStartTime:" +
								clip.gVideoEffectStartTime + " gVideoEffectEndTime:" + clip.gVideoEffectEndTime);
						boolean inEffect = clip.hasEffect && curRenderTimeLocal >= clip.gVideoEffectStartTime &&
								curRenderTimeLocal <= clip.gVideoEffectEndTime;

						// The player clock is moved to the decoder time only outside a transition
						// and past the clip start. Before any data it moves unless the time still
						// falls inside the clip's effect. Later it moves only for a gap of at
						// least 0.1 s and at most the clip length minus 1 s: for a 10 s clip a 0.3
						// s gap moves it, a 0.05 s gap does not.
						if (!inEffect && newTimeLocal >= 0 && newTimeLocal > clip.gVideoClipStartTime) {
							LogUtil.debug("TIME_SYNC", "@@@@@@@real update rendertime 111 newTime:" + newTimeLocal + " renderTime:" + curRenderTimeLocal);
							if (MediaPin.hasVideoDataTimes == 0) {
								if (clip.hasEffect && newTimeLocal <= clip.gVideoEffectEndTime) {
									isUpdateTime = true;
								} else {
									LogUtil.debug("TIME_SYNC", "@@@@@@@real update rendertime setRenderTime 222 newTime:" + newTimeLocal + " renderTime:" + curRenderTimeLocal);
									LogUtil.debug(null, "isSeekMoving---333:" + seekMoving);
									if (seekMoving) {
										lastRenderTime = newTimeLocal;
									}
									player.setTime(newTimeLocal);
									isUpdateTime = false;
								}
							} else {
								LogUtil.debug("TIME_SYNC", "@@@@@@@real update rendertime 333 gap:" + Math.abs(newTimeLocal - curRenderTimeLocal) + " gap2:" + Math.abs(newTimeLocal -
										curRenderTimeLocal) + " gap3:" + (clip.gVideoClipEndTime - clip.gVideoClipStartTime - 1.0f));
								if (Math.abs(newTimeLocal - curRenderTimeLocal) >= 0.1f &&
										Math.abs(newTimeLocal - curRenderTimeLocal) <= clip.gVideoClipEndTime - clip.gVideoClipStartTime - 1.0f) {
									if (clip.hasEffect && newTimeLocal <= clip.gVideoEffectEndTime) {
										isUpdateTime = true;
									} else {
										LogUtil.debug("TIME_SYNC", "@@@@@@@real update rendertime setRenderTime 444 newTime:" + newTimeLocal + " renderTime:" + curRenderTimeLocal);
										LogUtil.debug(null, "isSeekMoving---444:" + seekMoving);
										if (seekMoving) {
											lastRenderTime = newTimeLocal;
										}
										player.setTime(newTimeLocal);
										isUpdateTime = false;
									}
								} else {
									isUpdateTime = true;
								}
							}
						} else {
							isUpdateTime = true;
						}
						// No time is reported until the decoder has delivered two frames of data,
						// and the renderer waits for video data while fewer than five have
						// arrived.
						if (MediaPin.hasVideoDataTimes < 2)
							isUpdateTime = false;
						if (MediaPin.hasVideoDataTimes < 5 && isPrepared()) {
							FxConfig.waitingVideoData = true;
						} else {
							FxConfig.waitingVideoData = false;
						}
						visualInterval = false;
					} else {
						lastRenderTime = player.getTime();
						FxConfig.waitingVideoData = false;
						isUpdateTime = true;
						visualInterval = true;
					}
					LogUtil.debug(null, "@@@@@@@ lastRenderTime:" + lastRenderTime + " renderTime:" + player.getTime());
					if (true == isPlaying()) {
						if (true == needSync)
							visualInterval = true;
						needSync = false;
					} else {
						needSync = true;
					}
					LogUtil.debug(null, "UPDATE_CURRENT_TIME   " + visualInterval + "   " + isUpdateTime + "   " +
							lastRenderTime + "   " + player.getTime() + "\n");
					// A report goes out when forced by a visual clip or a fresh sync, or when a
					// video clip's update is allowed and time has not gone backwards past the last
					// report.
					if (visualInterval || ((isUpdateTime) && (lastRenderTime <= player.getTime()))) {
						if (visualInterval == false)
							lastRenderTime = player.getTime();
						Message msg = new Message();
						Bundle bundle = new Bundle();
						msg.what = 3;
						bundle.putFloat("cur_time", player.getTime());
						bundle.putFloat("total_time", totalTime);
						msg.setData(bundle);
						uiHandler.sendMessage(msg);
					}

					if (false == hasFrame) {
						setVideoMute(true, false);
					}

					// Pushes the clip volume for the current millisecond from group 1 of the
					// volume manager; audioDirty asks for a forced refresh once.
					if (FxConfig.multiAudioEnabled) {
						if (playState != 7)
							MediaPin.getInstance().setVideoMultiVolume(FxVolumeManager.getInstance().getVideoVolume((int) (player.getTime() * 1000), 1), audioDirty);
						audioDirty = false;
					}
				}
			}

		} catch (Exception e) {
			// Any exception during the frame detaches the decoder from its file through
			// resetVideoPath, which does nothing while encoding.
			LogUtil.debug("ClearVideoPath", "BeginRender MyView.resetVideoFilePath");
			e.printStackTrace();
			resetVideoPath();
			LogUtil.debug("xxw3", "Error ArrayIndexOutOfBoundsException:\u62a5\u9519");
		}
	}

	@Override
	public void onRenderEnd() {
	}

	@Override
	public void onFrameAvailable(SurfaceTexture surfaceTexture) {
		synchronized (this) {
			return;
		}
	}

	/**
	 * Reads the bound framebuffer into the given buffer as 8-bit RGBA for pixel format 2 and as
	 * RGB 565 otherwise; it rewinds frameBuffer, which is the buffer its callers pass.
	 */
	private void readPixelsRgb32(int width, int height, ByteBuffer buffer) {
		frameBuffer.position(0);
		if (FxFrame.pixelFormat == 2) {
			GLES20.glReadPixels(0, 0, width, height, GLES20.GL_RGBA,
					GLES20.GL_UNSIGNED_BYTE, buffer);
		} else {
			GLES20.glReadPixels(0, 0, width, height, GLES20.GL_RGB,
					GLES20.GL_UNSIGNED_SHORT_5_6_5, buffer);
		}
	}

	private void readPixelsRgb565(int width, int height, ByteBuffer buffer) {
		frameBuffer.position(0);
		GLES20.glReadPixels(0, 0, width, height, GLES20.GL_RGB,
				GLES20.GL_UNSIGNED_SHORT_5_6_5, buffer);
	}

	/**
	 * clear() only resets position and limit; the pixel bytes stay until the next read.
	 */
	private void clearFrameBuffer() {
		if (false == FxConfig.useBackgroundRender)
			offscreenFrame.getBuffer().clear();
		else
			frameBuffer.clear();
	}

	/**
	 * The read-back buffer matching the active view: the offscreen frame's buffer for the preview
	 * view, the shared static buffer for the background renderer.
	 */
	ByteBuffer getFrameBuffer() {
		return false == FxConfig.useBackgroundRender ? offscreenFrame.getBuffer() : frameBuffer;
	}

	/**
	 * Returns the width and height of the first clip whose span contains curTime, end excluded, or
	 * {0, 0} when none does; only the debug report uses it.
	 */
	int[] getClipSize(float curTime) {

		int[] size = {0, 0};
		MediaDatabase2 database = timeline.getMediaDatabase();
		if (database != null) {
			ArrayList<ClipInfo> clips = database.getClipList();
			if (clips != null && clips.size() > 0) {
				Iterator<ClipInfo> iterator = clips.iterator();
				while (iterator.hasNext()) {
					ClipInfo clip = iterator.next();
					if (curTime >= clip.gVideoClipStartTime && curTime < clip.gVideoClipEndTime) {
						size[0] = clip.width;
						size[1] = clip.height;
						break;
					}
				}
			}
		}
		return size;
	}

	/**
	 * Called after each rendered frame: first an optional snapshot, then, while exporting, one
	 * encoded frame plus any repeated frames, advancing the player 0.04 s (25 fps) at a time.
	 */
	@Override
	public void onEncodeFrame(float curTime) {
		if (finished == true)
			return;
		if (encoding && VideoCreator.getExportMode() != 3 && VideoCreator.getExportMode() != 4)
			return;

		if (true == FxConfig.useBackgroundRender && captureFrames < 2) {
			++captureFrames;
			return;
		} else {
			if (captureRequested && null != getView()) {
				int captureWidth = getView().getWidth();
				int captureHeight = getView().getHeight();

				LogUtil.debug("MyView", "needCaptureVideo getWidth:" + captureWidth + " getHeight:" + captureHeight);
				int dooleSize = EditAc.screenWidth * EditAc.screenHeight * 2;
				// Capture sizes are rounded down to even numbers, so 721 x 1281 becomes 720 x
				// 1280.
				captureWidth = (captureWidth / 2) * 2;
				captureHeight = (captureHeight / 2) * 2;
				LogUtil.debug("MyView", "after adjust needCaptureVideo getWidth:" + captureWidth + " getHeight:" + captureHeight);
				LogUtil.debug("MyView", "dooleSize = " + dooleSize);

				captureRequested = false;
				if (!FxConfig.useBackgroundRender) {
					offscreenFrame.setBuffer(MediaPin.rgbBuffer);
					// When dooleSize exceeds the view area limit the read-back uses RGB 565, and
					// the bitmap built below must use the same format so copyPixelsFromBuffer
					// reads the right number of bytes.
					if (dooleSize > FxConfig.maxViewLongSide * FxConfig.maxViewShortSide) {
						offscreenFrame.readPixelsRgb565(captureWidth, captureHeight);
					} else {
						offscreenFrame.readPixels(captureWidth, captureHeight);
					}
				} else {
					backgroundView.setBuffer(frameBuffer);
					if (FxFrame.pixelFormat == 2
							&& (dooleSize > FxConfig.maxOutputWidth * FxConfig.maxOutputHeight)) {
						readPixelsRgb565(captureWidth, captureHeight, frameBuffer);
					} else {
						readPixelsRgb32(captureWidth, captureHeight, frameBuffer);
					}
				}
				ByteBuffer buffer = getFrameBuffer();
				if (null != buffer) {
					Bitmap bm0 = null;
					if (dooleSize > FxConfig.maxViewLongSide * FxConfig.maxViewShortSide) {
						bm0 = Bitmap.createBitmap(captureWidth, captureHeight, Bitmap.Config.RGB_565);
					} else {
						switch (FxFrame.pixelFormat) {
						case 1:
							bm0 = Bitmap.createBitmap(captureWidth, captureHeight, Bitmap.Config.RGB_565);
							break;
						case 2:
							bm0 = Bitmap.createBitmap(captureWidth, captureHeight, Bitmap.Config.ARGB_8888);
							break;
						default:
							break;
						}
					}
					if (null != bm0) {
						bm0.copyPixelsFromBuffer(buffer);
						// GL rows start at the bottom: mirror and rotate to get the upright image
						Matrix matrix = new Matrix();
						matrix.postScale(-1, 1);
						matrix.postRotate(180);

						// The saved copy is written at quality 85 to the capture path, and event 5
						// tells listeners the capture exists; both bitmaps are recycled
						// afterwards.
						Bitmap reBmap = Bitmap.createBitmap(bm0, 0, 0,
								captureWidth, captureHeight, matrix, true);
						if (!bm0.isRecycled()) {
							bm0.recycle();
						}
						if (reBmap != null) {
							FileUtil.saveBitmap(reBmap, FileManager.getVideoCapturePath(), 85);

							EventBus.getInstance().publish(5, (Object) null);
							if (!reBmap.isRecycled()) {
								reBmap.recycle();
							}
						}
						clearFrameBuffer();
					}
				}
			}

			// Encodes only while exporting, after a frame was rendered, and until encodeTime
			// reaches totalTime; a total of 0 means it is not known yet.
			if (encoding && hasFrame && (!(totalTime > 0) || !(encodeTime >= totalTime))) {

				int width = player.getOutWidth();
				int height = player.getOutHeight();
				// With hardware encoding this only records the output directory, since the
				// EncodeThread started in beginOutput does the encoding.
				if (FxConfig.hardwareEncode) {
					if (!outputStarted) {
						outputStarted = true;
						outputPath = App.getOutputDir();
					}

				} else if (!FxConfig.hardwareEncode) {
					LogUtil.debug("MyView", "setBuffer begin: w = " + width + " h = " + height);
					if (!FxConfig.useBackgroundRender) {
						offscreenFrame.setBuffer(MediaPin.rgbBuffer);
						// A landscape output wider than the screen width is read and encoded with
						// the two sides swapped: 1280 x 720 with a 1080 px screen is read as 720 x
						// 1280, and prepareEncode gets 1 as its second argument.
						if (width > height && width > EditAc.screenWidth) {
							offscreenFrame.readPixels(height, width);
						}
						else {
							offscreenFrame.readPixels(width, height);
						}
					}

					// The encoder file is opened on the first exported frame: size, 25 fps, and a
					// profile flag from FxConfig.highProfileEncode as the first argument to
					// prepareEncode.
					if (!outputStarted) {
						outputStarted = true;
						outputPath = App.getOutputDir();
						VideoEncoder.newEncFile(FileManager.getEncodeFilePath());
						if (width > height && width > EditAc.screenWidth) {
							VideoEncoder.setWidth(height);
							VideoEncoder.setHeight(width);
						}
						else {
							VideoEncoder.setWidth(width);
							VideoEncoder.setHeight(height);
						}

						VideoEncoder.setFPS(25.0f);
						LogUtil.debug("MyView", "VideoEncoder setWidth " + width);
						LogUtil.debug("MyView", "VideoEncoder setHeight " + height);
						LogUtil.debug("MyView", "VideoEncoder setFPS 25.0");
						if (FxConfig.highProfileEncode) {
							if (width > height && width > EditAc.screenWidth)
								VideoEncoder.prepareEncode(1, 1);
							else
								VideoEncoder.prepareEncode(1, 0);
						}
						else {
							if (width > height && width > EditAc.screenWidth)
								VideoEncoder.prepareEncode(0, 1);
							else
								VideoEncoder.prepareEncode(0, 0);
						}
					}
					ByteBuffer buffer = getFrameBuffer();
					if (FxConfig.dumpEncodedFrames) {
						LogUtil.debug(null, "VideoTimeTest 3333 renderTime:" + curTime);
						if (width > height && width > EditAc.screenWidth)
							dumpFrame(height, width, buffer);
						else
							dumpFrame(width, height, buffer);

					}

					// Pixel format 2 is encoded as 32-bit RGB; format 1 and any other value as RGB
					// 565.
					switch (FxFrame.pixelFormat) {
					case 1:
						LogUtil.debug("EndRender", "encodeFramefromRgb565 called");
						encodeOk = VideoEncoder.encodeFramefromRgb565(buffer);
						break;
					case 2:
						LogUtil.debug("EndRender", "encodeFramefromRgb32 called");
						encodeOk = VideoEncoder.encodeFramefromRgb32(buffer);
						break;
					default:
						LogUtil.debug("EndRender", "encodeFramefromRgb default called");
						encodeOk = VideoEncoder.encodeFramefromRgb565(buffer);
						break;
					}

				}

				// frameCount is advanced before the repeat loop below, so it already points at the
				// next frame's entry in frameNeeded.
				++frameCount;
				LogUtil.debug("JNIMsg", "output_frameCnt =" + frameCount);

				encodeTime += 0.04f;
				encodeTime = NumberUtil.roundFloat(encodeTime, 2, 4);

				LogUtil.debug("JNIMsg", "output_current_time1 =" + encodeTime);

				// frames that need no new rendering repeat the last encoded picture
				if (frameNeeded != null && !FxConfig.hardwareEncode) {
					ByteBuffer buffer = getFrameBuffer();
					// Re-encodes the same buffer for each following frame marked false, stopping
					// at the first frame that needs rendering, after totalTime or at the end of
					// the array. With entries 6 and 7 false and 8 true, frames 6 and 7 reuse frame
					// 5's picture.
					if (frameCount < frameNeeded.length) {
						while (frameCount < frameNeeded.length) {

							if (frameNeeded[frameCount] || !(encodeTime <= totalTime)) {
								break;
							}

							switch (FxFrame.pixelFormat) {
							case 1:
								LogUtil.debug("EndRender", "encodeFramefromRgb565 called");
								encodeOk = VideoEncoder.encodeFramefromRgb565(buffer);
								break;
							case 2:
								LogUtil.debug("EndRender", "encodeFramefromRgb32 called");
								encodeOk = VideoEncoder.encodeFramefromRgb32(buffer);
								break;
							default:
								LogUtil.debug("EndRender", "encodeFramefromRgb default called");
								encodeOk = VideoEncoder.encodeFramefromRgb565(buffer);
								break;
							}
							++frameCount;
							LogUtil.debug("JNIMsg", "output_frameCnt =" + frameCount);

							encodeTime += 0.04f;
							encodeTime = NumberUtil.roundFloat(encodeTime, 2, 4);
							LogUtil.debug("JNIMsg", "output_current_time2 =" + encodeTime);

							if (totalTime > 0) {
								// Progress is a percentage in whole milliseconds: 6 s of 24 s
								// gives 6000*100 / 24000 = 25.
								int progress = (int) (encodeTime * 1000) * 100;
								int total = (int) (totalTime * 1000);
								if (total > 0) {
									try {
										progressHandler.sendEmptyMessage(progress / total);
									} catch (Exception e) {
										e.printStackTrace();
										LogUtil.error("EndRender", "Error by zero");
									}
								} else {
									LogUtil.error("EndRender_total", "total=zero==================");
								}
							}
						}
						if (frameCount >= frameNeeded.length) {
							LogUtil.error("JNIMsg", "output_frameCnt overflow");
						}
					}

				}

				if (totalTime == 0) {
					totalTime = timeline.getMediaDatabase().getTotalDuration();
					LogUtil.debug("JNIMsg", "output_video_time:" + totalTime);
				}
				// The player moves to the new encode time, so the next render draws the frame
				// after any repeated ones.
				player.setTime(encodeTime);
				// At the end, software encoding closes the file, stops decoding and muxes audio
				// and video with the frame count; hardware encoding only stops decoding and marks
				// the clip end. finished then makes both callbacks return at once.
				if (encodeTime >= totalTime) {
					if (!FxConfig.hardwareEncode) {
						LogUtil.debug("JNIMsg", "VideoEncoder.endEncode called");
						VideoEncoder.endEncode();
						LogUtil.debug("JNIMsg", "VideoProvider AbortEncoding");
						VideoProvider.AbortEncoding();
						VideoCreator.markClipEnd();
						LogUtil.debug("JNIMsg", "Start audio/video mux");
						VideoCreator.exportVideo(appContext, outputPath, FileManager.getEncodeFilePath(), frameCount);
					} else {
						LogUtil.debug("JNIMsg", "VideoProvider AbortEncoding");
						VideoProvider.AbortEncoding();
						VideoCreator.markClipEnd();
					}
					outputStarted = false;
					finished = true;
				} else if (!encodeOk) {
					encoding = false;
					LogUtil.debug("JNIMsg", "VideoEncoder.endEncode called");
					if (!FxConfig.hardwareEncode) {
						VideoEncoder.endEncode();
						LogUtil.debug("JNIMsg", "VideoProvider AbortEncoding");
						VideoProvider.AbortEncoding();
					} else {
						LogUtil.debug("JNIMsg", "VideoProvider AbortEncoding");
						VideoProvider.AbortEncoding();
						LogUtil.debug("JNIMsg", "EncodeThread.SetEncodingAbort");
						EncodeThread.setEncodingAbort();
					}
					outputStarted = false;
					MediaPin.resetVideoFilePath();
					resetPlayState();
					resetClipTimestamps();
					Message msg = new Message();
					msg.what = 22;
					uiHandler.sendMessage(msg);
					LogUtil.debug("JNIMsg", "resetVideoFilePath");
				}
				if (totalTime > 0) {
					int progress = (int) (encodeTime * 1000) * 100;
					int total = (int) (totalTime * 1000);
					if (total > 0) {
						try {
							progressHandler.sendEmptyMessage(progress / total);
						} catch (Exception e) {
							e.printStackTrace();
							LogUtil.error("EndRender", "Error:total by zero");
						}
					} else {
						LogUtil.error("EndRender_total", "total=zero=====================");
					}
				}
			}
		}
	}

	/**
	 * Chooses a size limit by the long-to-short ratio: below 1.3 (square) the narrow limit, below
	 * 1.7 (4:3 is 1.33) the medium one, and from 1.7 (16:9 is 1.78) the wide one.
	 */
	private int getMaxOutputSize(int width, int height) {
		double ratio;
		if (width >= height) {
			ratio = (width + 0.0f) / (height + 0.0f);
		} else {
			ratio = (height + 0.0f) / (width + 0.0f);
		}
		return ratio < 1.3f ? FxConfig.maxSizeNarrow : ratio < 1.7f ? FxConfig.maxSizeMedium : FxConfig.maxSizeWide;
	}

	/**
	 * With the background renderer, and unless keepViewSize is set, the short side becomes
	 * maxViewShortSide and the long side follows the aspect, floored to a multiple of 8. Shapes
	 * longer than the long/short limit instead get maxViewLongSide on the long side. With limits
	 * of 720 and 1280, a 1080 x 1920 view becomes 720 x 1280.
	 */
	private void computeViewSize(int width, int height) {
		if (FxConfig.useBackgroundRender && true != FxConfig.keepViewSize) {
			float ratio = (width + 0.0f) / (height + 0.0f);
			float maxRatio = (FxConfig.maxViewShortSide + 0.0f) / (FxConfig.maxViewLongSide + 0.0f);
			if (ratio <= 1.0) {
				viewWidth = FxConfig.maxViewShortSide;
				viewHeight = (int) ((FxConfig.maxViewShortSide + 0.0f) / ratio) / 8 * 8;
			} else {
				viewWidth = (int) ((FxConfig.maxViewShortSide + 0.0f) * ratio) / 8 * 8;
				viewHeight = FxConfig.maxViewShortSide;
			}
			if (ratio < 1.0 && ratio < maxRatio) {
				viewHeight = FxConfig.maxViewLongSide;
				viewWidth = (int) (ratio * (FxConfig.maxViewLongSide + 0.0f)) / 8 * 8;
			} else if (ratio > 1.0 && ratio > 1.0f / maxRatio) {
				viewWidth = FxConfig.maxViewLongSide;
				viewHeight = (int) ((FxConfig.maxViewLongSide + 0.0f) / ratio) / 8 * 8;
			}
		} else {
			viewWidth = width;
			viewHeight = height;
		}
	}

	/**
	 * Chooses the export size: the view size first, then the largest clip fitted to the view's
	 * aspect, capped by the view and the output limits, then by a ratio-based size limit. The
	 * result is floored to multiples of 8, kept no larger than the largest input video, snapped to
	 * common sizes and, for hardware, to multiples of 16. Returns {width, height, largest input
	 * width, largest input height}.
	 */
	public int[] computeOutputSize(int width, int height) {
		int maxInputWidth = 0;
		int maxInputHeight = 0;
		screenWidth = App.screenWidth;
		screenHeight = App.screenHeight;
		LogUtil.debug("JNIMsg", "ScreenMaxWidth = " + screenWidth);
		LogUtil.debug("JNIMsg", "ScreenMaxHeight = " + screenHeight);
		LogUtil.debug("JNIMsg", "view_width = " + width);
		LogUtil.debug("JNIMsg", "view_height = " + height);
		computeViewSize(width, height);
		try {
			double aspectRatio = (viewWidth + 0.0f) / (viewHeight + 0.0f);
			LogUtil.debug("JNIMsg", "ViewMaxWidth = " + viewWidth);
			LogUtil.debug("JNIMsg", "ViewMaxHeight = " + viewHeight);
			LogUtil.debug("JNIMsg", "aspect_ratio = " + aspectRatio);
			ArrayList<ClipInfo> clips = mediaDatabase.getClipList();
			int size = clips.size();
			LogUtil.debug("JNIMsg", "clip totoal num = " + size);
			int maxClipWidth = 0;
			int maxClipHeight = 0;
			maxInputWidth = 0;
			maxInputHeight = 0;
			for (int i = 0; i < size; i++) {
				int clipWidth = clips.get(i).width;
				int clipHeight = clips.get(i).height;
				int rotation = clips.get(i).rotation;
				ClipType type = clips.get(i).type;
				LogUtil.debug("JNIMsg",
						new StringBuilder().append(" the ").append(i).append("clip videoWidth = ").append(clipWidth)
						.append("clip videoHeight = ").append(clipHeight).toString());
				LogUtil.debug("JNIMsg",
						new StringBuilder().append(" the ").append(i).append("clip rotation = ").append(rotation)
						.toString());
				// Clips rotated by 90 degrees count with width and height swapped.
				if (rotation != 90 && rotation != -90) {
					if (clipWidth > maxClipWidth) {
						maxClipWidth = clipWidth;
					}
					if (clipHeight > maxClipHeight) {
						maxClipHeight = clipHeight;
					}
				} else {
					if (clipHeight > maxClipWidth) {
						maxClipWidth = clipHeight;
					}
					if (clipWidth > maxClipHeight) {
						maxClipHeight = clipWidth;
					}
				}
				// Only video clips count as input, and the largest is chosen by pixel area.
				if (type == ClipType.Video && clipHeight * clipWidth > maxInputWidth * maxInputHeight) {
					maxInputWidth = clipWidth;
					maxInputHeight = clipHeight;
				}
			}
			LogUtil.debug("JNIMsg", " the input video max width =" + maxInputWidth + "max height = " + maxInputHeight);
			int clipMaxWidth = maxClipWidth / 8 * 8;
			int clipMaxHeight = maxClipHeight / 8 * 8;
			LogUtil.debug("JNIMsg", " the media clip max width =" + clipMaxWidth + "max height = " + clipMaxHeight);
			// Each side is derived from the other through the view aspect, so the larger clip box
			// keeps the view's shape.
			int widthMaintainAspect = (int) (clipMaxHeight * aspectRatio) / 8 * 8;
			int heightMaintainAspect = (int) (clipMaxWidth / aspectRatio) / 8 * 8;
			LogUtil.debug("JNIMsg", " WidthMaintainAspect = " + widthMaintainAspect);
			LogUtil.debug("JNIMsg", " HeightMaintainAspect = " + heightMaintainAspect);
			if (clipMaxWidth <= widthMaintainAspect) {
				if (clipMaxHeight > heightMaintainAspect) {
					heightMaintainAspect = clipMaxHeight;
					clipMaxWidth = widthMaintainAspect;
				} else {
					heightMaintainAspect = clipMaxHeight;
				}
			}
			if (clipMaxWidth <= viewWidth && heightMaintainAspect <= viewHeight) {
				outputVideoWidth = clipMaxWidth;
				outputVideoHeight = heightMaintainAspect;
			} else {
				outputVideoWidth = viewWidth;
				outputVideoHeight = viewHeight;
			}
			int maxOutputWidth;
			int maxOutputHeight;
			// The output limits are given for portrait; for a landscape view the two limits swap.
			if (aspectRatio <= 1.0) {
				maxOutputWidth = FxConfig.maxOutputWidth;
				maxOutputHeight = FxConfig.maxOutputHeight;
			} else {
				maxOutputWidth = FxConfig.maxOutputHeight;
				maxOutputHeight = FxConfig.maxOutputWidth;
			}
			int fitWidth = 0;
			int fitHeight = 0;
			double minAspectRatio = (FxConfig.maxOutputWidth + 0.0f) / (FxConfig.maxOutputHeight + 0.0f);
			double maxAspectRatio = (FxConfig.maxOutputHeight + 0.0f) / (FxConfig.maxOutputWidth + 0.0f);
			LogUtil.debug("JNIMsg", " aspect_ratio = " + aspectRatio);
			LogUtil.debug("JNIMsg", " min_aspect_ratio = " + minAspectRatio);
			LogUtil.debug("JNIMsg", " max_aspect_ratio = " + maxAspectRatio);
			// Fits the limit box to the aspect: within the allowed range the fixed width sets the
			// height, beyond it the fixed height sets the width, each floored to a multiple of 8.
			if (aspectRatio <= 1.0 && aspectRatio >= minAspectRatio) {
				fitHeight = (int) (maxOutputWidth / aspectRatio) / 8 * 8;
				fitWidth = maxOutputWidth;
			} else if (aspectRatio <= 1.0 && aspectRatio < minAspectRatio) {
				fitWidth = (int) (maxOutputHeight * aspectRatio) / 8 * 8;
				fitHeight = maxOutputHeight;
			} else if (aspectRatio > 1.0 && aspectRatio >= maxAspectRatio) {
				fitHeight = (int) (maxOutputWidth / aspectRatio) / 8 * 8;
				fitWidth = maxOutputWidth;
			} else if (aspectRatio > 1.0 && aspectRatio < maxAspectRatio) {
				fitWidth = (int) (maxOutputHeight * aspectRatio) / 8 * 8;
				fitHeight = maxOutputHeight;
			}
			if (fitHeight <= maxOutputHeight) {
				maxOutputHeight = fitHeight;
			}
			if (fitWidth <= maxOutputWidth) {
				maxOutputWidth = fitWidth;
			}
			LogUtil.debug("JNIMsg", " MaxOutputWidthMaintainAspect = " + maxOutputWidth);
			LogUtil.debug("JNIMsg", " MaxOutputHeightMaintainAspect = " + maxOutputHeight);
			if (outputVideoWidth > maxOutputWidth) {
				outputVideoWidth = maxOutputWidth;
				outputVideoHeight = maxOutputHeight;
			} else if (outputVideoHeight > maxOutputHeight) {
				outputVideoHeight = maxOutputHeight;
				outputVideoWidth = maxOutputWidth;
			}
			int maxSize = getMaxOutputSize(outputVideoWidth, outputVideoHeight);
			// In aspect mode 1 the short side is capped by the ratio limit and the long side keeps
			// the ratio: 1080 x 1920 with a limit of 720 gives 720 x 1280.
			if (aspectMode == 1) {
				if (outputVideoWidth <= outputVideoHeight && outputVideoWidth > maxSize) {
					double ratio = (outputVideoHeight + 0.0f) / (outputVideoWidth + 0.0f);
					outputVideoWidth = maxSize;
					outputVideoHeight = (int) (outputVideoWidth * ratio);
				} else if (outputVideoHeight <= outputVideoWidth && outputVideoHeight > maxSize) {
					double ratio = (outputVideoWidth + 0.0f) / (outputVideoHeight + 0.0f);
					outputVideoHeight = maxSize;
					outputVideoWidth = (int) (outputVideoHeight * ratio);
				}
			}
			outputVideoWidth = outputVideoWidth / 8 * 8;
			outputVideoHeight = outputVideoHeight / 8 * 8;
		} catch (Exception e) {
			outputVideoWidth = viewWidth / 8 * 8;
			outputVideoHeight = viewHeight / 8 * 8;
		}
		// The output is never larger than the largest input video's long side: 1280 x 720 with 640
		// x 480 input becomes 640 x 360.
		if (maxInputWidth > 0 && maxInputHeight > 0
				&& Math.max(outputVideoWidth, outputVideoHeight) > Math.max(maxInputWidth, maxInputHeight)) {
			if (outputVideoWidth > outputVideoHeight) {
				outputVideoHeight = outputVideoHeight * Math.max(maxInputWidth, maxInputHeight) / outputVideoWidth;
				outputVideoHeight = outputVideoHeight / 8 * 8;
				outputVideoWidth = Math.max(maxInputWidth, maxInputHeight);
				outputVideoWidth = outputVideoWidth / 8 * 8;
			} else if (outputVideoHeight > outputVideoWidth) {
				outputVideoWidth = outputVideoWidth * Math.max(maxInputWidth, maxInputHeight) / outputVideoHeight;
				outputVideoWidth = outputVideoWidth / 8 * 8;
				outputVideoHeight = Math.max(maxInputWidth, maxInputHeight);
				outputVideoHeight = outputVideoHeight / 8 * 8;
			}
			LogUtil.debug("JNIMsg",
					"max(outputWidth, outputHeight) > max(maxInputVideoWidth, maxInputVideoHeight)the video output is adjusted by outputWidth ="
					+ outputVideoWidth + "outputHeight = " + outputVideoHeight);
		}
		// snap sizes close to the usual video sizes
		if (outputVideoWidth < outputVideoHeight) {
			if (Math.abs(outputVideoWidth - 360) <= 16) {
				outputVideoWidth = 360;
			} else if (Math.abs(outputVideoWidth - 480) <= 16) {
				outputVideoWidth = 480;
			}
		} else if (outputVideoHeight < outputVideoWidth) {
			if (Math.abs(outputVideoHeight - 360) <= 16) {
				outputVideoHeight = 360;
			} else if (Math.abs(outputVideoHeight - 480) <= 16) {
				outputVideoHeight = 480;
			}
		} else if (Math.abs(outputVideoWidth - 360) <= 16) {
			outputVideoWidth = 360;
			outputVideoHeight = 360;
		} else if (Math.abs(outputVideoWidth - 480) <= 16) {
			outputVideoWidth = 480;
			outputVideoHeight = 480;
		}
		// Near-standard pairs snap to the exact size when the view is at least that big, so 352 x
		// 632 becomes 360 x 640 on a 360 x 640 or larger view.
		if (Math.abs(outputVideoWidth - 360) <= 16 && Math.abs(outputVideoHeight - 640) <= 16 && width >= 360 && height >= 640) {
			outputVideoWidth = 360;
			outputVideoHeight = 640;
		} else if (Math.abs(outputVideoHeight - 360) <= 16 && Math.abs(outputVideoWidth - 640) <= 16 && width >= 640 && height >= 360) {
			outputVideoWidth = 640;
			outputVideoHeight = 360;
		}
		if (Math.abs(outputVideoWidth - 480) <= 16 && Math.abs(outputVideoHeight - 640) <= 16 && width >= 480 && height >= 640) {
			outputVideoWidth = 480;
			outputVideoHeight = 640;
		} else if (Math.abs(outputVideoHeight - 480) <= 16 && Math.abs(outputVideoWidth - 640) <= 16 && width >= 640 && height >= 480) {
			outputVideoWidth = 640;
			outputVideoHeight = 480;
		}
		if (Math.abs(outputVideoWidth - 720) <= 16 && Math.abs(outputVideoHeight - 1280) <= 16 && width >= 720 && height >= 1280) {
			outputVideoWidth = 720;
			outputVideoHeight = 1280;
		} else if (Math.abs(outputVideoHeight - 720) <= 16 && Math.abs(outputVideoWidth - 1280) <= 16 && width >= 1280 && height >= 720) {
			outputVideoWidth = 1280;
			outputVideoHeight = 720;
		}
		if (Math.abs(outputVideoWidth - 1080) <= 16 && Math.abs(outputVideoHeight - 1920) <= 16 && width >= 1080 && height >= 1920) {
			outputVideoWidth = 1080;
			outputVideoHeight = 1920;
		} else if (Math.abs(outputVideoHeight - 1080) <= 16 && Math.abs(outputVideoWidth - 1920) <= 16 && width >= 1920 && height >= 1080) {
			outputVideoWidth = 1920;
			outputVideoHeight = 1080;
		}
		// Snapping must not exceed the view, so the view size caps each side again.
		if (outputVideoWidth > viewWidth) {
			outputVideoWidth = viewWidth / 8 * 8;
		}
		if (outputVideoHeight > viewHeight) {
			outputVideoHeight = viewHeight / 8 * 8;
		}
		// Hardware encoding needs multiples of 16: 360 becomes 352 and 1080 becomes 1072.
		if (FxConfig.hardwareEncode) {
			outputVideoWidth = outputVideoWidth / 16 * 16;
			outputVideoHeight = outputVideoHeight / 16 * 16;
		}
		LogUtil.debug("JNIMsg", " the video output is set by outputWidth =" + outputVideoWidth + "outputHeight = " + outputVideoHeight);
		return new int[]{outputVideoWidth, outputVideoHeight, maxInputWidth, maxInputHeight};
	}

	/**
	 * Sizes the encoding buffer at 1.5 bytes per pixel of the larger of the output and the largest
	 * input (1280 x 720 gives 1382400). Hardware encoding allocates the buffer only when none
	 * exists. Also stores the view-to-output scale and sets the player's output size, a square of
	 * the short side when squareOutput is set.
	 */
	public void setupOutputSize(int width, int height) {
		int[] sizes = computeOutputSize(width, height);
		if (!FxConfig.hardwareEncode || !VideoCreator.hasEncodingBuffer()) {
			LogUtil.debug("JNIMsg", "VideoEncoder.AllocEncodingBuffer begin");
			if (!FxConfig.hardwareEncode) {
				if (sizes[0] * sizes[1] >= sizes[2] * sizes[3]) {
					VideoEncoder.AllocEncodingBuffer(sizes[0] * sizes[1] * 3 / 2);
				} else {
					VideoEncoder.AllocEncodingBuffer(sizes[2] * sizes[3] * 3 / 2);
				}
			} else {
				LogUtil.debug("JNIMsg", "VideoEncoder.AllocEncodingBuffer size = " + VideoCreator.encodingBufferSize);
				VideoEncoder.AllocEncodingBuffer(VideoCreator.encodingBufferSize * 3 / 2);
			}
		}
		scaleX = (sizes[0] + 0.0f) / width;
		scaleY = (sizes[1] + 0.0f) / height;
		if (!FxConfig.squareOutput) {
			player.setOutputSize(sizes[0], sizes[1]);
		} else {
			player.setOutputSize(Math.min(sizes[0], sizes[1]), Math.min(sizes[0], sizes[1]));
		}
		outputWidth = sizes[0];
		outputHeight = sizes[1];
	}

	public void setAspectMode(int mode) {
		aspectMode = mode;
	}

	/**
	 * The order matters: the output mode and size are set and the player paused before counters
	 * reset. analyzeFrames runs with the listed effects counted as static. encoding is set near
	 * the end, so frame callbacks do not encode a half-prepared export.
	 */
	public void beginOutput(int mode, int width, int height) {
		captureFrames = 0;
		// The mux step after encoding reads the project and reports to the same handler.
		if (timeline != null) {
			VideoCreator.initialize(timeline.getMediaDatabase(), uiHandler);
		}
		setAspectMode(mode);
		if (true == FxConfig.useBackgroundRender) {
			backgroundView.setBuffer(frameBuffer);
		}
		MediaPin.resetVideoFilePath();
		LogUtil.debug("ClearVideoPath", "MyView.BeginOutput kk");
		player.setTime(0.0f);
		FxRenderer.setRenderMode(RenderMode.Output);
		MediaPin.resetVideoFilePath();
		setupOutputSize(width, height);
		suspendRendering();
		player.pause();
		startMark = 0;
		// frameCount is zeroed again after analyzeFrames, so encoding starts at entry 0.
		frameCount = 0;
		totalTime = 0;
		encodeTime = 0;
		analyzeFrames(new Effect[]{FxManager.getFxById(appContext, 0), FxManager.getFxById(appContext, 1),
				FxManager.getFxById(appContext, 2), FxManager.getFxById(appContext, 1006),
				FxManager.getFxById(appContext, 8), FxManager.getFxById(appContext, 10),
				FxManager.getFxById(appContext, 11), FxManager.getFxById(appContext, 6),
				FxManager.getFxById(appContext, 7), FxManager.getFxById(appContext, 9),
				FxManager.getFxById(appContext, 4)});
		frameCount = 0;
		VideoProvider.clearAVDecPktNum();
		VideoCreator.resetClipCounters();
		encoding = true;
		FxFrame.decodeCount = 0;
		if (FxConfig.hardwareEncode) {
			LogUtil.debug("MyView", "hw encode begin!!!");
			EncodeThread encodeThread = new EncodeThread(player);
			encodeThread.setFps(25.0f);
			encodeThread.setSize(outputWidth, outputHeight);
			encodeThread.setHandler(uiHandler);
			new Thread(encodeThread).start();
		}
	}

	/**
	 * Resets the preview state, including the static encoding flag, before terminating the player.
	 */
	public void stopOutput() {
		resetPlayState();
		player.terminate();
	}

	/**
	 * Returns to preview mode at time 0, stops the video decoder and resets the player; resetting
	 * the static flags lets the frame callbacks run again.
	 */
	public void resetPlayState() {
		LogUtil.debug("ClearVideoPath", "MyView.resetPlayState");
		encoding = false;
		finished = false;
		FxRenderer.setRenderMode(RenderMode.Preview);
		stopVideo();
		stopPlayer();
		setPlayTime(0.0f);
		MediaPin.resetVideoFilePath();
	}

	public void setLastRenderTime(float time) {
		lastRenderTime = time;
	}

	/**
	 * Negative times are ignored. needSync forces a fresh report on the next playing frame, and
	 * time 0 also clears the report mark so early times are not held back.
	 */
	public void setPlayTime(float time) {
		if (time >= 0.0f && player != null) {
			player.setTime(time);
			needSync = true;
			if (time == 0.0f) {
				setLastRenderTime(0.0f);
			}
		}
	}

	public float getPlayTime() {
		return player != null ? player.getTime() : 0.0f;
	}

	public void stopPlay() {
		if (player != null) {
			if (encoding) {
				stopOutput();
			} else {
				player.terminate();
			}
		}
	}

	public void pausePlayer() {
		if (player != null) {
			player.pause();
		}
	}

	/**
	 * Uses the player's reset, not pause, so playback ends rather than holds.
	 */
	public void stopPlayer() {
		if (player != null) {
			player.reset();
		}
	}

	public boolean isPlaying() {
		return player != null ? player.isPlaying() : false;
	}

	public boolean isPrepared() {
		return player != null ? player.isPrepared() : false;
	}

	/** Starts the preview playing from the current play time. */
	public void play() {
		if (player != null) {
			player.resume();
		}
	}

	/** The next frame pushes the clip and music volumes again, after a mute or volume change. */
	public void refreshAudio() {
		audioDirty = true;
	}

	/** A seek time (ms) waiting to be applied, or -1. */
	private int pendingSeek = -1;

	public int getPendingSeek() {
		return pendingSeek;
	}

	public void setPendingSeek(int time) {
		pendingSeek = time;
	}

	/**
	 * Compares by reference, not equals, so only the same effect instances count.
	 */
	boolean containsEffect(Effect[] effects, Effect target) {
		boolean found = false;
		for (Effect effect : effects) {
			if (effect == target) {
				found = true;
				break;
			}
		}
		return found;
	}

	// marks the frames that must be rendered; the other frames repeat the previous picture
	void analyzeFrames(Effect[] staticEffects) {
		SizeListener vt = getVideoTrack();
		if (vt != null) {
			// One entry per 0.04 s plus 10 spare entries, so a 12 s track gets about 310 and the
			// encoder's index can run a little past the end.
			float duration = vt.getDuration();
			frameNeeded = new boolean[(int) (duration / 0.04f) + 10];
			boolean renderAll = Tools.checkDuration(appContext, (int) (1000.0f * duration));
			int index = 0;
			for (float time = 0.0f; time < duration; time += 0.04f) {
				// With camera motion enabled, or when Tools.checkDuration is true for the length
				// in milliseconds, every frame is rendered. Otherwise a frame needs rendering if
				// any item uses a video pin, uses a filter not in the static list, or starts
				// within 0.12 s of that frame.
				if (!FxConfig.moveEffectEnabled && !renderAll) {
					frameNeeded[index] = false;
					Vector<FxNode> items = new Vector<FxNode>();
					Vector<FxNode> pending = new Vector<FxNode>();
					items.clear();
					pending.clear();
					vt.collectOverlays(time, items, pending);
					vt.collectClips(time, items, pending);
					vt.collectFilters(time, items, pending);
					for (int i = 0; i < items.size(); i++) {
						FxNode item = items.get(i);
						FxFrame frame0 = item.getTexture(0);
						FxFrame frame1 = item.getTexture(1);
						MediaPin pin0 = clipManager.findPinByFrame(frame0);
						MediaPin pin1 = clipManager.findPinByFrame(frame1);
						if (pin0 != null && pin0.getMediaType() == ClipType.Video) {
							frameNeeded[index] = true;
							break;
						}
						if (pin1 != null && pin1.getMediaType() == ClipType.Video) {
							frameNeeded[index] = true;
							break;
						}
						if (!containsEffect(staticEffects, item.getFilter())) {
							frameNeeded[index] = true;
							break;
						}
						if (Math.abs(item.getStartTime() - time) < 0.08f + 0.04f) {
							frameNeeded[index] = true;
							break;
						}
					}
				} else {
					frameNeeded[index] = true;
				}
				index++;
			}
		}
	}

	public void resumeVideo() {
		MediaPin.playVideoStaticForce();
	}

	public void pauseVideo() {
		MediaPin.pauseVideoStatic();
	}

	public void stopVideo() {
		MediaPin.stopVideoStatic();
	}

	/**
	 * Seeks the decoder 10 ms past the requested time but remembers the requested time, so a seek
	 * to 5000 that lands at 5010 makes onVideoSeekComplete post message 26.
	 */
	public void seekVideo(int time) {
		LogUtil.debug("VIDEOCONTROL", "seek MyView.seekVideo time:" + time);
		if (time >= 0) {
			lastSeekTime = time;
			MediaPin.seekVideoStatic(time + 10);
		}
	}

	/**
	 * Skipped while exporting, so preview errors cannot detach the decoder the export is reading.
	 */
	public void resetVideoPath() {
		if (!encoding) {
			LogUtil.debug("ClearVideoPath", "MyView.resetVideoFilePath");
			MediaPin.resetVideoFilePath();
		}
	}

	/**
	 * Static so the decoder can report readiness; message 25 carries the state to the shared
	 * handler.
	 */
	public static void onVideoPrepared(boolean state) {
		LogUtil.debug("VIDEOCONTROL", "onVideoPrepared");
		Message msg = new Message();
		msg.what = 25;
		Bundle bundle = new Bundle();
		bundle.putBoolean("state", state);
		msg.setData(bundle);
		uiHandler.sendMessage(msg);
	}

	/**
	 * If reading the position fails it stays 0, and 0 always posts message 26 with that position.
	 */
	public static void onVideoSeekComplete(MediaPlayer mediaPlayer) {
		if (mediaPlayer != null) {
			int position = 0;
			try {
				position = mediaPlayer.getCurrentPosition();
			} catch (Exception e) {
			}
			LogUtil.debug("Seek", "onVideoSeekComplete lastSeekTime:" + lastSeekTime + ",timeAfterSeek:" + position);
			if (position == 0 || position != lastSeekTime) {
				LogUtil.debug("Seek", "onVideoSeekComplete new time" + position);
				Message msg = new Message();
				Bundle bundle = new Bundle();
				msg.what = 26;
				bundle.putInt("cur_time_seek_complete", position);
				msg.setData(bundle);
				uiHandler.sendMessage(msg);
			}
		}
	}

	public void setPlayState(int state) {
		playState = state;
	}

	public boolean isInitBusy() {
		return initBusy;
	}

	public void setInitBusy(boolean busy) {
		initBusy = busy;
	}

	/**
	 * Same lazy fill as in onRenderFrame: a zero total is read from the project and posted as
	 * message 4 before it is returned.
	 */
	public float getTotalOutputTime() {
		if (totalTime == 0.0f) {
			totalTime = timeline.getMediaDatabase().getTotalDuration();
			Message msg = new Message();
			msg.what = 4;
			msg.obj = totalTime;
			uiHandler.sendMessage(msg);
		}
		LogUtil.debug("MyView", "getTotalOutPutTime output_video_time:" + totalTime);
		return totalTime;
	}

	/**
	 * Created with the default Handler constructor, so it runs on the looper of the thread that
	 * builds this object; onEncodeFrame sends it percentages as message codes.
	 */
	Handler progressHandler = new Handler() {
		long startMillis = 0;
		boolean started = false;
		int lastProgress = 0;
		long lastEventMillis = 0;

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			// Only progress values 0 to 100 are handled. Updates closer than 150 ms apart are
			// dropped, except 0 and 100.
			if (msg.what > 100 || msg.what < 0)
				return;

			final long currentTimeMillis = TimeUtil.getCurrentTime();
			long timeDeltaMillis = currentTimeMillis - lastEventMillis;
			if (timeDeltaMillis > 150 || (msg.what == 100 || msg.what == 0)) {
				lastEventMillis = currentTimeMillis;
				// beginOutput sets startMark to 0, so the first update of each export restarts the
				// timer and clears started and lastProgress.
				if (startMark == 0)
				{
					startMillis = TimeUtil.getCurrentTime();
					startMark = 1;
					started = false;
					lastProgress = 0;

				}
				if (!started) {
					if (FxConfig.showDebugInfo(appContext) || FxConfig.logDebugInfo(appContext)) {
						// renderRate is wall-clock seconds per encoded second: 30 s of work for 10
						// s of video gives 3.0.
						renderRate = NumberUtil.roundFloat(encodeTime != 0
								? (TimeUtil.getCurrentTime() - startMillis) / (1000.0f * encodeTime) : 0.0f, 2, 0);
						passTime = (TimeUtil.getCurrentTime() - startMillis) / 1000;

						int[] outputClipSize = getClipSize(player.getTime());

						String romRoot = "\nRomType:Internal Storage";
						int mode;
						if (App.hasExternalStorage()) {
							romRoot = romRoot + "\nRomType:External Storage";
							mode = 2;
						} else {
							mode = 1;
						}

						long freeSize = Tools.getFreeSize(mode);

						StringBuilder sb = new StringBuilder();
						sb.append("progress:").append(msg.what).append("/100\n")
						.append("Time/totalTime:").append(NumberUtil.roundFloat(encodeTime > totalTime ? encodeTime - 0.04f : encodeTime, 2, 0))
						.append("/").append(NumberUtil.roundFloat(totalTime, 2, 0)).append("\n")
						.append("passTime:").append(passTime).append("\n")
						.append("rate:1-").append(renderRate)
						.append("\nframeCnt:").append(frameCount)
						.append("\nphoneScreen[w*h]:").append(screenWidth).append("*").append(screenHeight)
						.append("\nopenGLView[w*h]:").append(viewWidth).append("*").append(viewHeight)
						.append("\noutputVideo[w*h]:").append(outputVideoWidth).append("*").append(outputVideoHeight)
						.append("\nclip[w*h]:").append(outputClipSize[0]).append("*").append(outputClipSize[1])
						.append("\nRamAvaiMem:").append(DeviceUtil.getAvailMemoryText(appContext))
						.append(romRoot)
						.append("\nRomFreeSize:").append(FileUtil.formatSize(freeSize, 1073741824L))
						.append("\nvideoDecFmtIsRGB24OrNot:").append(DecodeInfo.videoDecFmtIsRGB24OrNot)
						.append("\nisHardWareEncode:").append(FxConfig.hardwareEncode)
						.append("\ncameraMaxSize:").append(App.cameraMaxSize[0]).append("*").append(App.cameraMaxSize[1]);

						if (FxConfig.showDebugInfo(appContext))
							ToastHelper.showToast(sb.toString());
						LogUtil.debug(tag, sb.toString());
					}
					LogUtil.debug(tag, "lastProgress:" + lastProgress + " msg.what:" + msg.what);
					// Only changed percentages are forwarded as message 21 with state 0; a 100
					// that arrives while no output is open also sets started, after which this
					// export sends nothing more.
					if (lastProgress != msg.what) {
						lastProgress = msg.what;

						if (msg.what == 100 && !started && !outputStarted)
						{
							started = true;
							Message msge = Message.obtain();
							Bundle bundle = new Bundle();
							msge.what = 21;
							bundle.putInt("state", 0);
							bundle.putInt("progress", msg.what);
							msge.setData(bundle);
							uiHandler.sendMessage(msge);
						}
						else {
							Message msge = Message.obtain();
							Bundle bundle = new Bundle();
							msge.what = 21;
							bundle.putInt("state", 0);
							bundle.putInt("progress", msg.what);
							msge.setData(bundle);
							uiHandler.sendMessage(msge);
						}

					}
				}
			}
		}
	};
}
