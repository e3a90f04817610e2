package org.dradelor.videoeditor.database;

import android.graphics.Bitmap;

/**
 * The progress item of loading the paint drafts: a draft and its thumbnail.
 */
public class PaintDraftLoadImage {
	public PaintDraftEntity entity;
	public Bitmap thumbnail;

	public PaintDraftLoadImage(PaintDraftEntity entity, Bitmap thumbnail) {
		this.entity = entity;
		this.thumbnail = thumbnail;
	}
}
