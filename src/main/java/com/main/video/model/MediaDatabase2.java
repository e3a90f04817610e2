package com.main.video.model;

import org.dradelor.videoeditor.database.FxStickerEntity;
import org.dradelor.videoeditor.database.FxTitleEntity;

import java.util.ArrayList;

/**
 * The render timeline of a project, as the engine reads it: the clips with their spans, the
 * effect spans that draw them (clips and transitions), still pictures, subtitles, the four
 * sticker kinds, music and voice, the title theme and the 3D theme. Times are in seconds.
 * com.main.video.ClipManager builds it from the project (MediaDatabase).
 */
public class MediaDatabase2 {
    private ArrayList<ClipInfo> clipList = new ArrayList<ClipInfo>();
    private ArrayList<EffectClip> effectClips = new ArrayList<EffectClip>();
    private ArrayList<ImageClip> imageClips = new ArrayList<ImageClip>();
    private ArrayList<TextClip> textList = new ArrayList<TextClip>();
    private ArrayList<FxStickerEntity> stickerList = new ArrayList<FxStickerEntity>();
    private ArrayList<FxStickerEntity> doodleList = new ArrayList<FxStickerEntity>();
    private ArrayList<FxStickerEntity> markList = new ArrayList<FxStickerEntity>();
    private ArrayList<FxStickerEntity> gifList = new ArrayList<FxStickerEntity>();
    private ArrayList<BgMusicInfo> musicList = new ArrayList<BgMusicInfo>();
    private ArrayList<BgVoiceInfo> voiceList = new ArrayList<BgVoiceInfo>();
    private FxTitleEntity titleEntity;
    private FxThemeU3DEntity themeU3dEntity;
    private float totalDuration;

    /**
     * A copy whose lists can be changed without touching this one; the entries are shared.
     */
    public MediaDatabase2 copy() {
        MediaDatabase2 db = new MediaDatabase2();
        db.clipList.addAll(clipList);
        db.effectClips.addAll(effectClips);
        db.imageClips.addAll(imageClips);
        db.textList.addAll(textList);
        db.stickerList.addAll(stickerList);
        db.doodleList.addAll(doodleList);
        db.markList.addAll(markList);
        db.gifList.addAll(gifList);
        db.musicList.addAll(musicList);
        db.voiceList.addAll(voiceList);
        db.titleEntity = titleEntity;
        db.themeU3dEntity = themeU3dEntity;
        db.totalDuration = totalDuration;
        return db;
    }

    public ArrayList<ClipInfo> getClipList() {
        return clipList;
    }

    public ArrayList<EffectClip> getEffectClips() {
        return effectClips;
    }

    public ArrayList<ImageClip> getImageClips() {
        return imageClips;
    }

    public ArrayList<TextClip> getTextList() {
        return textList;
    }

    public ArrayList<FxStickerEntity> getStickerList() {
        return stickerList;
    }

    public ArrayList<FxStickerEntity> getDoodleList() {
        return doodleList;
    }

    public ArrayList<FxStickerEntity> getMarkList() {
        return markList;
    }

    public ArrayList<FxStickerEntity> getGifList() {
        return gifList;
    }

    public ArrayList<BgMusicInfo> getMusicList() {
        return musicList;
    }

    public ArrayList<BgVoiceInfo> getVoiceList() {
        return voiceList;
    }

    public FxTitleEntity getTitleEntity() {
        return titleEntity;
    }

    public void setTitleEntity(FxTitleEntity titleEntity) {
        this.titleEntity = titleEntity;
    }

    public FxThemeU3DEntity getThemeU3dEntity() {
        return themeU3dEntity;
    }

    public void setThemeU3dEntity(FxThemeU3DEntity themeU3dEntity) {
        this.themeU3dEntity = themeU3dEntity;
    }

    /** seconds */
    public float getTotalDuration() {
        return totalDuration;
    }

    public void setTotalDuration(float totalDuration) {
        this.totalDuration = totalDuration;
    }
}
