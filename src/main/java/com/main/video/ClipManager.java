package com.main.video;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.main.video.model.BgMusicInfo;
import com.main.video.model.BgVoiceInfo;
import com.main.video.model.ClipInfo;
import com.main.video.model.EffectClip;
import com.main.video.model.MediaDatabase2;
import com.main.video.model.TextClip;

import org.dradelor.videoeditor.database.FxStickerEntity;
import org.dradelor.videoeditor.database.FxTransEntityNew;
import org.dradelor.videoeditor.database.MediaClip;
import org.dradelor.videoeditor.database.MediaDatabase;
import org.dradelor.videoeditor.database.SoundEntity;
import org.dradelor.videoeditor.database.TextEntity;
import org.dradelor.videoeditor.database.VideoEditData;

import java.util.ArrayList;

import hl.productor.fxlib.ClipType;
import hl.productor.render.RenderView;

/**
 * Drives a RenderView from a project: turns the project (MediaDatabase, times in ms) into the
 * render timeline (MediaDatabase2, seconds) and hands it to the view to build its track. Clips
 * follow each other; a transition set on a photo clip after the first plays between it and the
 * clip before, and adds its length (as MediaDatabase.getTotalDuration counts it).
 */
public class ClipManager implements EditorTimeline {
	private final Context context;
	private final RenderView renderView;
	private final Handler handler;
	private MediaDatabase mediaDatabase;
	private MediaDatabase2 timeline;
	private int viewWidth;
	private int viewHeight;
	private boolean sizeSet = false;
	private boolean clipSelected = false;
	private boolean updating = false;
	private int playState = 0;

	public ClipManager(Context context, RenderView renderView, Handler handler) {
		this.context = context;
		this.renderView = renderView;
		this.handler = handler;
		this.viewWidth = App.screenWidth;
		this.viewHeight = App.screenWidth;
		renderView.setTimeline(this);
	}

	public RenderView getEngine() {
		return renderView;
	}

	/** takes the project and builds its render timeline (refresh hands it to the view) */
	public void setMediaDatabase(MediaDatabase db) {
		mediaDatabase = db;
		timeline = build(db);
	}

	/**
	 * takes the project again after an editor changed it and rebuilds the track's clips and
	 * overlays (texts, stickers, doodles, marks); on a worker thread the audio too (build 10,
	 * the one EditAc's message 49 closes its loading dialog for)
	 */
	public void updateMediaDatabase(MediaDatabase db) {
		setMediaDatabase(db);
		refresh(true, onWorkerThread() ? 10 : 8);
	}

	/** takes the project again after its music or voice changed and rebuilds the audio only */
	public void updateSound(MediaDatabase db) {
		setMediaDatabase(db);
		refresh(true, 5);
	}

	/**
	 * Hands the timeline to the view; with rebuild the view rebuilds the parts that msgWhat names
	 * (0 everything, 9 everything as camera preview, see RenderView.initData2) and reports
	 * message 47 when done, and message 49 with msgWhat when it was called on a worker thread.
	 */
	public void refresh(boolean rebuild, int msgWhat) {
		if (timeline == null && mediaDatabase != null) {
			timeline = build(mediaDatabase);
		}
		renderView.resetMediaList(timeline, rebuild, msgWhat, onWorkerThread());
	}

	private static boolean onWorkerThread() {
		return Looper.myLooper() != Looper.getMainLooper();
	}

	/** the size (pixels) of the view or export the timeline is drawn at */
	public void setScreenSize(int width, int height) {
		viewWidth = width;
		viewHeight = height;
		sizeSet = true;
	}

	/** the size set by setScreenSize, else the size of the view shown, else the screen's width */
	@Override
	public int getViewSize(boolean width) {
		if (!sizeSet) {
			View view = renderView.getView();
			if (view != null && view.getWidth() > 0 && view.getHeight() > 0) {
				return width ? view.getWidth() : view.getHeight();
			}
		}
		return width ? viewWidth : viewHeight;
	}

	@Override
	public MediaDatabase2 getMediaDatabase() {
		return timeline;
	}

	public ClipInfo getClip(int index) {
		if (timeline == null || index < 0 || index >= timeline.getClipList().size()) {
			return null;
		}
		return timeline.getClipList().get(index);
	}

	/** the index of the clip shown at this time; the last clip past the end, 0 before any */
	@Override
	public int getClipIndex(float time) {
		if (timeline == null) {
			return 0;
		}
		ArrayList<ClipInfo> clips = timeline.getClipList();
		for (int i = 0; i < clips.size(); i++) {
			if (time < clips.get(i).gVideoClipEndTime) {
				return i;
			}
		}
		return Math.max(0, clips.size() - 1);
	}

	/** where (seconds) the clip of this index starts on the timeline */
	public float getClipStartTime(int index) {
		ClipInfo clip = getClip(index);
		return clip != null ? clip.gVideoClipStartTime : 0;
	}

	/** the clip at this index changed in the project: rebuild the timeline and the track */
	public void updateClip(int index, boolean rebuild) {
		if (mediaDatabase != null) {
			timeline = build(mediaDatabase);
		}
		refresh(rebuild, 0);
	}

	/** a clip was picked in the storyboard (the next time report selects no other) */
	public void setClipSelected(boolean selected) {
		clipSelected = selected;
	}

	/** a seek or time report is being handled */
	public void setUpdating(boolean updating) {
		this.updating = updating;
	}

	/** the play state the editor shows (RenderView's play states) */
	public void setPlayState(int state) {
		playState = state;
	}

	private static MediaDatabase2 build(MediaDatabase db) {
		MediaDatabase2 tl = new MediaDatabase2();
		if (db == null) {
			return tl;
		}
		ArrayList<MediaClip> clips = db.getClipArray();
		float time = 0;
		ClipInfo previous = null;
		int count = clips == null ? 0 : clips.size();
		boolean firstAppended = count > 0 && clips.get(0).isAppendClip;
		boolean lastAppended = count > 0 && clips.get(count - 1).isAppendClip;
		for (int i = 0; i < count; i++) {
			MediaClip mc = clips.get(i);
			ClipInfo ci = new ClipInfo();
			ci.index = i;
			ci.path = mc.path;
			ci.width = mc.video_w_real;
			ci.height = mc.video_h_real;
			ci.rotation = mc.video_rotate;
			ci.isAppendClip = mc.isAppendClip;
			ci.u3dEffectEntityPinP = mc.u3dEffectEntityPinP;
			if (mc.fxFilterEntity != null && mc.fxFilterEntity.filterId > -1) {
				ci.hasFiterEffect = true;
				ci.fiterEffectID = mc.fxFilterEntity.filterId;
			}
			float length;
			if (mc.mediaType == VideoEditData.IMAGE_TYPE) {
				ci.type = ClipType.Image;
				ci.duration = mc.duration / 1000f;
				length = ci.duration;
			} else {
				ci.type = ClipType.Video;
				ci.duration = mc.duration / 1000f;
				ci.trimStartTime = mc.startTime / 1000f;
				ci.trimEndTime = mc.endTime / 1000f;
				length = (mc.startTime == 0 && mc.endTime == 0) ? ci.duration : (mc.endTime - mc.startTime) / 1000f;
			}

			FxTransEntityNew trans = mc.fxTransEntityNew;
			boolean headRule = !firstAppended && i > 0 || firstAppended && i > 1;
			boolean tailRule = !lastAppended || i < count - 1;
			if (previous != null && ci.type == ClipType.Image && headRule && tailRule && trans != null
					&& (trans.transId > -1 || trans.effectPath != null)) {
				EffectClip tr = new EffectClip();
				tr.clipEntity0 = previous;
				tr.clipEntity1 = ci;
				tr.effectID = trans.transId;
				tr.effectMode = trans.effectMode;
				tr.effectPath = trans.effectPath;
				tr.startTime = time;
				tr.endTime = time + trans.duration;
				tl.getEffectClips().add(tr);
				ci.hasEffect = true;
				ci.effectDuration = trans.duration;
				ci.gVideoEffectStartTime = tr.startTime;
				ci.gVideoEffectEndTime = tr.endTime;
				time = tr.endTime;
			}

			EffectClip solo = new EffectClip();
			solo.clipEntity0 = ci;
			solo.effectID = 0;
			solo.startTime = time;
			solo.endTime = time + length;
			tl.getEffectClips().add(solo);
			ci.gVideoClipStartTime = ci.hasEffect ? ci.gVideoEffectStartTime : time;
			ci.gVideoClipEndTime = solo.endTime;
			time = solo.endTime;
			tl.getClipList().add(ci);
			previous = ci;
		}
		tl.setTotalDuration(time);

		ArrayList<SoundEntity> sounds = db.getSoundList();
		if (sounds != null) {
			for (SoundEntity s : sounds) {
				BgMusicInfo m = new BgMusicInfo();
				m.srcPath = s.path;
				m.gVideoStartTime = s.gVideoStartTime / 1000f;
				m.gVideoEndTime = s.gVideoEndTime / 1000f;
				m.trimStartTime = s.start_time / 1000f;
				m.trimEndTime = s.end_time / 1000f;
				m.musicDuration = s.duration / 1000f;
				m.videoVolume = s.musicset_video;
				m.musicVolume = 100 - s.musicset_video;
				tl.getMusicList().add(m);
			}
		}
		ArrayList<SoundEntity> voices = db.getVoiceList();
		if (voices != null) {
			for (SoundEntity s : voices) {
				BgVoiceInfo v = new BgVoiceInfo();
				v.srcPath = s.path;
				v.gVideoStartTime = s.gVideoStartTime / 1000f;
				v.gVideoEndTime = s.gVideoEndTime / 1000f;
				v.trimStartTime = s.start_time / 1000f;
				v.trimEndTime = s.end_time / 1000f;
				v.voiceDuration = s.duration / 1000f;
				v.musicDuration = v.voiceDuration;
				v.videoVolume = s.musicset_video;
				v.voiceVolume = 100 - s.musicset_video;
				tl.getVoiceList().add(v);
			}
		}

		ArrayList<TextEntity> texts = db.getTextList();
		if (texts != null) {
			for (TextEntity te : texts) {
				TextClip tc = new TextClip();
				tc.content = te.title;
				tc.startTime = te.endTime > 0 ? te.startTime : te.start_time / 1000f;
				tc.endTime = te.endTime > 0 ? te.endTime : te.end_time / 1000f;
				tc.textRotation = te.rotate;
				tc.textSize = te.size;
				tc.textColor = te.color;
				tc.textPosX = te.offset_x;
				tc.textPosY = te.offset_y;
				tc.textFontType = te.font_type;
				tc.textFontSize = te.freeTextSize;
				tc.scale = te.scale_sx;
				if (te.moveDragList != null) {
					tc.moveDragList = te.moveDragList;
				}
				tl.getTextList().add(tc);
			}
		}

		ArrayList<FxStickerEntity> stickers = db.getStickerList();
		if (stickers != null) {
			for (FxStickerEntity e : stickers) {
				if (e.path != null && e.path.toLowerCase().endsWith(".gif")) {
					tl.getGifList().add(e);
				} else {
					tl.getStickerList().add(e);
				}
			}
		}
		tl.getDoodleList().addAll(db.getDrawStickerList());
		tl.getMarkList().addAll(db.getWaterMarkStickerList());
		tl.getMarkList().addAll(db.getThemeStickerList());
		tl.setTitleEntity(db.getTitleEntity());
		tl.setThemeU3dEntity(db.getFxThemeU3DEntity());
		return tl;
	}
}
