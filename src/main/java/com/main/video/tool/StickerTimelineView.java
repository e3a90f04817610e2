package com.main.video.tool;

import android.content.Context;
import android.util.AttributeSet;

import org.dradelor.videoeditor.database.FxStickerEntity;

import java.util.List;

/**
 * Timeline of the sticker editor: the same strip as {@link DrawStickerTimelineView}, over the
 * project's (image and emoji) stickers instead of its drawn ones.
 */
public class StickerTimelineView extends DrawStickerTimelineView {
    /** Set while a new sticker is being placed. */
    public boolean editing = false;

    public StickerTimelineView(Context context) {
        super(context);
    }

    public StickerTimelineView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public StickerTimelineView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected List<FxStickerEntity> stickerList() {
        return mediaDatabase.getStickerList();
    }
}
