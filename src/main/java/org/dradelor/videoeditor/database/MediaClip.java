/*
 * Holds one clip's edit state: source and cache paths, sizes, rotation, trim range, filter and
 * transition, plus its text overlays, stickers and voice recordings. Each add or update re-sorts
 * the text and sticker lists by start time, so the time lookups return the earliest match and
 * getBlankRegion can find gaps in one pass. Text and sticker ids come from textCount and
 * stickerCount, which grow on every add. Update and delete find entries by those ids. A trim range
 * of 0 to 0 means untrimmed, and the duration helpers then fall back to the full duration.
 */
package org.dradelor.videoeditor.database;

import com.subtitle.render.util.TextMeasureUtil;
import com.main.video.model.FxFilterEntity;
import com.main.video.model.FxThemeEffect;
import com.main.video.model.FxTransEntity;
import com.main.video.tool.LogUtil;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.UUID;

public class MediaClip implements Serializable {

	private static final long serialVersionUID = 1L;

	private final String TAG = "MediaClip";
	public int index = 0;
	public int clipType = 0;
	public String path = null;
	public String cacheImagePath = null;
	public String momentPath = null;
	public String outputFilePath = null;
	public String muteFilePath = null;
	public boolean isMute = false;
	public int mediaType = 0;
	public int duration = 0;
	public int durationTmp = 0;
	public int startTime = 0;
	public int endTime = 0;
	public int ffmpegStartTime = 0;
	public int textCount = 0;
	public int stickerCount = 0;
	public int fxMode = 0;

	public int logoPositionX = 0;
	public int logoPositionY = 0;

	public int video_w = 0;
	public int video_h = 0;

	// 原生素材的宽高
	public int video_w_real = 0;
	public int video_h_real = 0;

	// 原生素材范围截取图片
	public int video_w_real_cache_image = 0;
	public int video_h_real_cache_image = 0;

	public int video_rotate = 0;
	public boolean rotate_changed = false;

	public String tempDir = null;

	public String tempOutPath;

	/**
	 * Holds the inverse of the mute mode: setMuteMode(1) stores 0 and setMuteMode(0) stores 1. It
	 * starts at 1, so getMuteMode reports 0 until it is set.
	 */
	public int isAudioMixing = 1;

	public int videoDuration;
	public ArrayList<TextEntity> textList;
	public ArrayList<FxStickerEntity> stickerList;
	public FxThemeEffect u3dEffectEntityPinP;

	public SoundEntity videoSound;
	public ArrayList<VoiceEntity> voiceList;
	/**
	 * Filled by the constructor from getID, so it holds a string of decimal digits rather than a
	 * full UUID.
	 */
	public String uuid;
	public float local_min, local_max;

	public float f_video = 0.5f;
	public float f_voice = 0.5f;

	public boolean isselect;

	public int topleftXLoc = 0;
	public int topleftYLoc = 0;
	public int adjustWidth = 0;
	public int adjustHeight = 0;
	public int picWidth = 0;
	public int picHeight = 0;
	public int rotation = 0;
	public float lastMatrixValue[] = new float[9];
	public int lastRotation = 0;
	public boolean isFFRotation = false;

	public boolean isZoomClip = false;
	public boolean isAppendClip = false;

	/**
	 * Each clip creates its own transition and filter objects, so setFxFilter can write into
	 * fxFilterEntity without a null check.
	 */
	public FxTransEntity fxTransEntity = new FxTransEntity();

	public FxTransEntityNew fxTransEntityNew = new FxTransEntityNew();

	public FxFilterEntity fxFilterEntity = new FxFilterEntity();
	/**
	 * Pending trim bounds, kept apart from startTime and endTime; when both are zero,
	 * getAvailableTrimTempDuration counts the full duration.
	 */
	public int trimTempstartTime = 0;
	public int trimTempendTime = 0;
	public int ffVideoRate;

	/**
	 * Copies index, filterId, startTime and endTime into this clip's own filter object instead of
	 * keeping the caller's reference, so later changes to the argument don't reach the clip. A
	 * null argument only sets filterId to -1 and leaves the other three fields as they were.
	 */
	public void setFxFilter(FxFilterEntity fxFilterEntity)
	{
		if (fxFilterEntity == null) {
			this.fxFilterEntity.filterId = -1;
		} else {
			this.fxFilterEntity.index = fxFilterEntity.index;
			this.fxFilterEntity.filterId = fxFilterEntity.filterId;
			this.fxFilterEntity.startTime = fxFilterEntity.startTime;
			this.fxFilterEntity.endTime = fxFilterEntity.endTime;
		}
	}

	/**
	 * Stores tempDirPath, starts the text and sticker lists empty and draws a fresh id; voiceList
	 * stays null until addVoice or setVoiceList.
	 */
	public MediaClip(String path, String tempDirPath) {
		tempDir = tempDirPath;
		textList = new ArrayList<TextEntity>();
		stickerList = new ArrayList<FxStickerEntity>();
		uuid = getID();
	}

	/**
	 * Turns the low 64 bits of a random UUID into a decimal string. A negative value such as -4821
	 * splits into an empty string and 4821, so the second part is returned and the sign is
	 * dropped. A positive value has no dash and is returned whole.
	 */
	public String getID() {
		UUID uuid = UUID.randomUUID();
		String myRandom = uuid.getLeastSignificantBits() + "";
		String[] randoms = myRandom.split("-");
		if (randoms.length > 1)
			return randoms[1];
		else
			return randoms[0];
	}

	public void setVideoRealWH(int width, int height) {
		video_w_real = width;
		video_h_real = height;
	}

	public void setVideoWHForLogo(int video_w, int video_h) {
		this.video_w = video_w;
		this.video_h = video_h;
	}

	public void setVideoRotation(int rotation) {
		video_rotate = rotation;
	}

	public int getVideoRotation() {
		return video_rotate;
	}

	/**
	 * Takes its id from stickerCount, which only grows, so ids stay distinct even after deletions.
	 * The given size and rotation are also saved as the init values, which updateStickerEntity
	 * does not touch.
	 */
	public FxStickerEntity addSticker(String path, int resId, String resName,
			float startTime, float endTime, float stickerPosX,
			float stickerPosY, float stickerWidth, float stickerHeight,
			int sticker_rotation, int[] border) {
		if (stickerList == null) {
			stickerList = new ArrayList<FxStickerEntity>();
		}
		FxStickerEntity s = new FxStickerEntity();
		s.id = stickerCount;
		s.path = path;

		s.resId = resId;
		s.resName = resName;
		s.startTime = startTime;
		s.endTime = endTime;
		s.stickerPosX = stickerPosX;
		s.stickerPosY = stickerPosY;
		s.stickerWidth = stickerWidth;
		s.stickerHeight = stickerHeight;
		s.stickerInitWidth = stickerWidth;
		s.stickerInitHeight = stickerHeight;
		s.stickerRotation = sticker_rotation;
		s.stickerInitRotation = sticker_rotation;
		s.border = border;
		stickerList.add(s);
		// Orders by startTime scaled by 1000 and truncated: 1.2 and 1.5 compare as 1200 and 1500,
		// while 1.2001 and 1.2004 compare equal. Collections.sort is stable, so stickers with
		// equal keys keep their insertion order.
		Comparator<FxStickerEntity> sortFeature = new Comparator<FxStickerEntity>() {
			@Override
			public int compare(FxStickerEntity lRecord, FxStickerEntity rRecord) {
				int ret = (int) (lRecord.startTime * 1000)
						- (int) (rRecord.startTime * 1000);
				return ret;
			}
		};
		Collections.sort(stickerList, sortFeature);
		stickerCount++;
		return s;
	}

	/**
	 * Measures the text to fill both the text and cell sizes, stores the given position as both
	 * offset and local position, and builds a png_path under tempDir. The list is then re-sorted
	 * by start_time, which getBlankRegion and findText rely on.
	 */
	public TextEntity AddText(String text, float text_size, int text_color,
			int local_x, int local_y, int text_rotation, int text_view_width,
			int text_view_height, int screen_width, int screen_height,
			int video_width, int video_height, int start_time, int end_time,
			String font_type) {
		if (textList == null) {
			textList = new ArrayList<TextEntity>();
		}
		final TextEntity et = new TextEntity();
		et.TextId = textCount;
		et.id = textCount + "";
		et.title = text;
		et.size = text_size;
		// sze[0] is taken as the width and sze[1] as the height, as the assignments below use
		// them.
		int[] sze = TextMeasureUtil.getTextBounds(text, text_size, font_type);
		et.text_width = sze[0];
		et.text_height = sze[1];

		et.cellWidth = sze[0];
		et.cellHeight = sze[1];

		et.color = text_color;
		et.offset_x = local_x;
		et.offset_y = local_y;
		et.rotate = text_rotation;
		et.display_width = text_view_width;
		et.displaye_height = text_view_height;
		et.screen_width = screen_width;
		et.screen_height = screen_height;
		et.video_width = video_width;
		et.video_height = video_height;
		et.start_time = start_time;
		et.end_time = end_time;
		et.font_type = font_type;
		et.local_x = local_x;
		et.local_y = local_y;
		SimpleDateFormat sdf = new SimpleDateFormat("MMddHHmmss");
		String timeStamp = sdf.format(new Date());
		// tempDir is joined with no separator, so it must end with one. The MMddHHmmss stamp plus
		// TextId keeps two texts added in the same second apart.
		et.png_path = tempDir + "text" + timeStamp + et.TextId + ".png";
		textList.add(et);
		Comparator<TextEntity> sortText = new Comparator<TextEntity>() {
			@Override
			public int compare(TextEntity lRecord, TextEntity rRecord) {
				return lRecord.start_time - rRecord.start_time;
			}
		};
		Collections.sort(textList, sortText);
		textCount++;
		LogUtil.debug("EDITOR", "addText ok");

		printTextStatus();

		return et;
	}

	/**
	 * Expects textList ordered by start_time. Each gap is measured from the furthest end seen so
	 * far. Example: duration 10000 with texts 1000-3000 and 5000-6000
	 * gives 0-1000, 3000-5000 and 6000-10000. Returns an empty list when there is no text.
	 */
	public ArrayList<HashMap<String, String>> getBlankRegion() {

		printTextStatus();

		ArrayList<HashMap<String, String>> blankList = new ArrayList<HashMap<String, String>>();
		if (textList == null || textList.size() == 0) {
			return blankList;
		}
		// A sentinel that ends at 0, so a first text starting after 0 produces a leading gap from
		// 0.
		TextEntity last_text_entity = new TextEntity();
		last_text_entity.start_time = 0;
		last_text_entity.end_time = 0;

		TextEntity cur_text_entity = null;

		for (int i = 0; i < textList.size(); i++) {
			cur_text_entity = textList.get(i);
			// Strictly greater: a text that starts exactly where the covered span ends leaves no
			// zero-length gap.
			if (cur_text_entity.start_time > last_text_entity.end_time) {
				HashMap<String, String> h_map = new HashMap<String, String>();
				h_map.put("start",
						Integer.toString(last_text_entity.end_time));
				h_map.put("end", Integer.toString(cur_text_entity.start_time));
				blankList.add(h_map);
			}
			// Keeps whichever entry ends furthest, so a short text nested inside a longer one
			// can't open a false gap. After 1000-8000, a text at 2000-3000 leaves the end at 8000.
			if (cur_text_entity.end_time > last_text_entity.end_time) {
				last_text_entity = cur_text_entity;
			}
		}
		// Adds the tail gap up to duration; if the texts run to duration or past it, no tail gap
		// is added.
		if (last_text_entity.end_time < duration) {
			HashMap<String, String> h_map = new HashMap<String, String>();
			h_map.put("start", Integer.toString(last_text_entity.end_time));
			h_map.put("end", Integer.toString(duration));
			blankList.add(h_map);
		}
		for (HashMap<String, String> h_map : blankList) {

			LogUtil.debug("cxs", "start = " + h_map.get("start"));
			LogUtil.debug("cxs", "end = " + h_map.get("end"));

		}
		return blankList;
	}

	/**
	 * Returns the first sticker whose range holds time, both bounds included. The list is sorted
	 * by start, so when ranges overlap this is the one that starts earliest.
	 */
	public FxStickerEntity findStickerEntity(float time) {

		if (stickerList != null) {
			Iterator<FxStickerEntity> iter = stickerList.iterator();
			while (iter.hasNext()) {
				FxStickerEntity se = iter.next();
				if (time >= se.startTime && time <= se.endTime) {
					return se;
				}
			}
		}
		return null;
	}

	/**
	 * Uses the same inclusive test on int times: a time equal to one text's end and to the next
	 * text's start returns the earlier text.
	 */
	public TextEntity findText(int time) {

		if (textList != null) {
			Iterator<TextEntity> iter = textList.iterator();
			while (iter.hasNext()) {
				TextEntity et = iter.next();
				if (time >= et.start_time && time <= et.end_time)
					return et;
			}
		}
		return null;
	}

	public void printTextStatus() {

		if (textList != null) {
			Iterator<TextEntity> iter = textList.iterator();
			while (iter.hasNext()) {
				TextEntity et = iter.next();

				LogUtil.debug("cxs", "printTextStatus text ," + "size:"
						+ et.size + et.title + ",starttime:" + et.start_time
						+ "," + et.end_time);

				LogUtil.debug("cxs", "printTextStatus text pngpath:" + et.png_path);
			}
		}
	}

	/**
	 * Finds the stored sticker with the same id and copies position, size, timing, rotation and
	 * matrix data into it; resName, border and the init size and rotation keep their values. It
	 * re-sorts because startTime may have moved. Nothing happens if the id isn't in the list.
	 */
	public void updateStickerEntity(FxStickerEntity se) {

		if (stickerList != null) {
			Iterator<FxStickerEntity> iter = stickerList.iterator();
			boolean isFind = false;
			while (iter.hasNext()) {
				FxStickerEntity tmpSe = iter.next();
				if (tmpSe.id == se.id) {
					tmpSe.path = se.path;
					tmpSe.resId = se.resId;
					tmpSe.startTime = se.startTime;
					tmpSe.endTime = se.endTime;
					tmpSe.stickerPosX = se.stickerPosX;
					tmpSe.stickerPosY = se.stickerPosY;
					tmpSe.stickerWidth = se.stickerWidth;
					tmpSe.stickerHeight = se.stickerHeight;
					tmpSe.stickerRotation = se.stickerRotation;
					tmpSe.change_x = se.change_x;
					tmpSe.change_y = se.change_y;
					tmpSe.matrix_value = se.matrix_value;
					tmpSe.rotate_init = se.rotate_init;
					isFind = true;
					break;
				}
			}
			if (!isFind) {
				return;
			}

			Comparator<FxStickerEntity> sortFeature = new Comparator<FxStickerEntity>() {
				@Override
				public int compare(FxStickerEntity lRecord,
						FxStickerEntity rRecord) {
					int ret = (int) (lRecord.startTime * 1000)
							- (int) (rRecord.startTime * 1000);
					return ret;
				}
			};
			Collections.sort(stickerList, sortFeature);
		}
	}

	/**
	 * Matches on TextId and copies the caller's fields into the stored entity, so the list keeps
	 * its own object. Width and height are measured again, while cellWidth and cellHeight are
	 * copied from the argument. The list is re-sorted because start_time may change.
	 */
	public void updateText(TextEntity et) {

		if (textList != null) {

			LogUtil.debug("VIDEOEDIT", "$$$ updateText title:" + et.title
					+ "size:" + et.size);

			Iterator<TextEntity> iter = textList.iterator();
			boolean isFind = false;
			while (iter.hasNext()) {
				TextEntity tmpEt = iter.next();
				if (tmpEt.TextId == et.TextId) {
					tmpEt.title = et.title;
					tmpEt.size = et.size;
					// Measures with the new font_type, which is stored on the entity further down.
					int[] sze = TextMeasureUtil.getTextBounds(tmpEt.title, tmpEt.size,
							et.font_type);
					tmpEt.text_width = sze[0];
					tmpEt.text_height = sze[1];
					tmpEt.color = et.color;
					tmpEt.offset_x = et.offset_x;
					tmpEt.offset_y = et.offset_y;
					tmpEt.rotate = et.rotate;
					tmpEt.rotate_rest = et.rotate_rest;
					tmpEt.rotate_init = et.rotate_init;
					tmpEt.start_time = et.start_time;
					tmpEt.end_time = et.end_time;
					tmpEt.png_path = et.png_path;
					tmpEt.font_type = et.font_type;
					tmpEt.points = et.points;
					tmpEt.bmp_w = et.bmp_w;
					tmpEt.bmp_h = et.bmp_h;
					tmpEt.scale_sx = et.scale_sx;
					tmpEt.scale_sy = et.scale_sy;
					tmpEt.rotate_degrees = et.rotate_degrees;
					tmpEt.mode = et.mode;
					tmpEt.savebmp_w = et.savebmp_w;
					tmpEt.savebmp_h = et.savebmp_h;
					tmpEt.saveoffset_x = et.saveoffset_x;
					tmpEt.saveoffset_y = et.saveoffset_y;
					tmpEt.from_x = et.from_x;
					tmpEt.end_x = et.end_x;
					tmpEt.matrix_value = et.matrix_value;
					tmpEt.freeTextSize = et.freeTextSize;
					tmpEt.texts = et.texts;
					tmpEt.tempH = et.tempH;
					tmpEt.hightLines = et.hightLines;
					tmpEt.border = et.border;
					tmpEt.cellWidth = et.cellWidth;
					tmpEt.cellHeight = et.cellHeight;
					tmpEt.change_y = et.change_y;
					tmpEt.change_x = et.change_x;
					tmpEt.isRelText = et.isRelText;
					isFind = true;
					break;
				}
			}
			if (!isFind) {
				LogUtil.debug("MediaClip", "updateText cant find Text, id="
						+ et.TextId);
				return;
			}
			Comparator<TextEntity> sortText = new Comparator<TextEntity>() {
				@Override
				public int compare(TextEntity lRecord, TextEntity rRecord) {
					return lRecord.start_time - rRecord.start_time;
				}
			};
			Collections.sort(textList, sortText);
			LogUtil.debug("EDITOR", "updateText ok");
		}
		else {
			LogUtil.debug("MEDIACLIP TEXT", "updateText textList is NULL");
		}
	}

	/**
	 * Compares the argument against resName and removes only the first match.
	 */
	public void deleteSticker(String path) {
		if (stickerList == null || path == null)
			return;
		Iterator<FxStickerEntity> iter = stickerList.iterator();
		while (iter.hasNext()) {
			FxStickerEntity tmpSe = iter.next();
			if (path.equals(tmpSe.resName)) {
				// The break right after removing through the list is needed: advancing this
				// iterator after the list itself changed would throw
				// ConcurrentModificationException.
				stickerList.remove(tmpSe);
				break;
			}
		}

	}

	public void deleteSticker(FxStickerEntity se) {
		if (stickerList == null || se == null)
			return;
		Iterator<FxStickerEntity> iter = stickerList.iterator();
		while (iter.hasNext()) {
			FxStickerEntity tmpSe = iter.next();
			// Matches on id and removes the entry found.
			if (tmpSe.id == se.id) {
				stickerList.remove(tmpSe);
				break;
			}
		}
	}

	/**
	 * Matches on TextId. Removing one entry leaves the rest in start_time order, so no re-sort is
	 * needed. If nothing matches, it only logs.
	 */
	public void deleteText(TextEntity et) {
		if (textList == null) {
			LogUtil.debug("MediaClip", "deleteText textList is NULL");
			return;
		}
		boolean isFind = false;
		Iterator<TextEntity> iter = textList.iterator();
		while (iter.hasNext()) {
			TextEntity tmpEt = iter.next();
			if (tmpEt.TextId == et.TextId) {
				LogUtil.debug("MediaClip", "delete text,name:" + et.title);
				textList.remove(tmpEt);
				isFind = true;
				break;
			}
		}
		if (!isFind) {
			LogUtil.debug("MediaClip", "updateText cant find Text, id="
					+ et.TextId);
			return;
		}
		LogUtil.debug("EDITOR", "deleteText ok");
	}

	public void setFilterMode(int mode) {
		fxMode = mode;
	}

	public int getFilterMode() {
		return fxMode;
	}

	/**
	 * Expects 0 or 1, but other values pass straight through: 2 stores -1, and getMuteMode still
	 * returns 2.
	 */
	public void setMuteMode(int mode) {
		isAudioMixing = 1 - mode;
	}

	public int getMuteMode() {
		return 1 - isAudioMixing;
	}

	public void updateTrimTempDuration(int start, int end) {
		trimTempstartTime = start;
		trimTempendTime = end;
	}

	public int getTrimTempStartTime() {
		return trimTempstartTime;
	}

	public int getTrimTempEndTime() {
		return trimTempendTime;
	}

	public void updateTrimDuration(int start, int end) {
		startTime = start;
		endTime = end;
	}

	/**
	 * Follows the same rule as getAvailableDuration, applied to the pending trim: start 2000 and
	 * end 7000 give 5000, and both zero give duration.
	 */
	public int getAvailableTrimTempDuration() {
		int temp = (trimTempstartTime == 0 && trimTempendTime == 0) ? duration
				: trimTempendTime - trimTempstartTime;
		return temp;
	}

	public int getTrimStartTime() {
		return startTime;
	}

	public int getTrimEndTime() {
		return endTime;
	}

	public void setOutputDuration(int d) {
		videoDuration = d;
	}

	public ArrayList<TextEntity> getTextList() {
		return textList;
	}

	/**
	 * Creates the list on demand so callers never get null, unlike getTextList, which returns the
	 * field as it is.
	 */
	public ArrayList<FxStickerEntity> getStickerList() {
		if (stickerList == null) {
			stickerList = new ArrayList<FxStickerEntity>();
		}
		return stickerList;
	}

	public int getWidth() {
		return video_w;
	}

	public int getHeight() {
		return video_h;
	}

	public int getWidthReal() {
		return video_w_real;
	}

	public int getHeightReal() {
		return video_h_real;
	}

	public int getCachePictrueRealWidth() {
		return video_w_real_cache_image;
	}

	public int getCachePictrueRealHeight() {
		return video_h_real_cache_image;
	}

	public int getTotalDuration() {
		return duration;
	}

	/**
	 * When both bounds are zero the clip counts as untrimmed and the whole duration is returned;
	 * otherwise the trim length, so 1500 to 4000 gives 2500. A trim starting at 0 with a nonzero
	 * end still counts as a trim.
	 */
	public int getAvailableDuration() {
		int temp = (startTime == 0 && endTime == 0) ? duration
				: endTime - startTime;
		return temp;
	}

	/**
	 * Creates voiceList on first use. Voices keep their insertion order and are not sorted.
	 */
	public void addVoice(VoiceEntity voiceEntity) {
		if (voiceList == null) {
			voiceList = new ArrayList<VoiceEntity>();
		}
		voiceList.add(voiceEntity);
	}

	/**
	 * Empties the list but keeps the object, so getVoiceList afterwards returns an empty list, not
	 * null.
	 */
	public void deleteVoice() {
		if (voiceList != null) {
			voiceList.clear();
		}
	}

	/**
	 * Returns the first voice, in insertion order, whose range holds timestamp with both bounds
	 * included, or null.
	 */
	public VoiceEntity findVoice(int timestamp) {

		if (voiceList != null) {
			Iterator<VoiceEntity> iter = voiceList.iterator();
			while (iter.hasNext()) {
				VoiceEntity voiceEntity = iter.next();
				LogUtil.debug("cxs", "timestamp=" + timestamp);
				LogUtil.debug("cxs", "voiceEntity.starttime="
						+ voiceEntity.starttime);
				LogUtil.debug("cxs", "voiceEntity.endtime="
						+ voiceEntity.endtime);

				if (timestamp >= voiceEntity.starttime
						&& timestamp <= voiceEntity.endtime)
					return voiceEntity;
			}
		}
		return null;
	}

	/**
	 * Returns the first voice in the list, or null when the list is empty or was never created.
	 */
	public VoiceEntity findVoice() {

		VoiceEntity voiceEntity = null;
		if (voiceList != null) {
			Iterator<VoiceEntity> iter = voiceList.iterator();
			while (iter.hasNext()) {
				voiceEntity = iter.next();
				LogUtil.debug("cxs", "voiceEntity.starttime="
						+ voiceEntity.starttime);
				LogUtil.debug("cxs", "voiceEntity.endtime="
						+ voiceEntity.endtime);
				break;
			}
		}
		return voiceEntity;
	}

	public ArrayList<VoiceEntity> getVoiceList() {
		if (voiceList != null) {
			return voiceList;
		} else {
			return null;
		}
	}

	public void setVoiceList(ArrayList<VoiceEntity> voiceList) {
		this.voiceList = voiceList;
	}

	/**
	 * For IMAGE_TYPE clips the trim bounds are ignored and duration is returned; other types
	 * follow the same rule as getAvailableDuration.
	 */
	public int getClipDuration() {
		int temp;
		if (mediaType == VideoEditData.IMAGE_TYPE)
			temp = duration;
		else
			temp = (startTime == 0 && endTime == 0) ? duration : endTime
					- startTime;
		return temp;
	}

}
