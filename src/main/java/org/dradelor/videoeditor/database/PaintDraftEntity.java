/*
 * Serializable bean for one saved paint draft: each private field has one getter and one setter
 * that store and hand back the value unchanged, with no checks, so null paths and any colour int
 * pass straight through.
 */
package org.dradelor.videoeditor.database;

import java.io.Serializable;

/**
 * A saved drawing of the paint pad: its time stamp, background colour and the files of its
 * background, foreground, thumbnail and of the draft itself.
 */
public class PaintDraftEntity implements Serializable {
	/**
	 * Fixed id for Java serialization, so streams written with this class keep matching it while
	 * the value stays 1L.
	 */
	private static final long serialVersionUID = 1L;

	private long time;
	private int backgroundColor;
	private String backgroundPicturePath;
	/**
	 * The getter and setter keep this field's spelling, so callers must use
	 * getFroegroundPciturePath and setFroegroundPciturePath, and likewise the Pcture spelling for
	 * the thumbnail.
	 */
	private String froegroundPciturePath;
	private String thumbnailPciturePath;
	private String paintDraftPath;

	public long getTime() {
		return time;
	}

	public void setTime(long time) {
		this.time = time;
	}

	public int getBackgroundColor() {
		return backgroundColor;
	}

	public void setBackgroundColor(int backgroundColor) {
		this.backgroundColor = backgroundColor;
	}

	public String getBackgroundPicturePath() {
		return backgroundPicturePath;
	}

	public void setBackgroundPicturePath(String backgroundPicturePath) {
		this.backgroundPicturePath = backgroundPicturePath;
	}

	public String getFroegroundPciturePath() {
		return froegroundPciturePath;
	}

	public void setFroegroundPciturePath(String froegroundPciturePath) {
		this.froegroundPciturePath = froegroundPciturePath;
	}

	public String getThumbnailPciturePath() {
		return thumbnailPciturePath;
	}

	public void setThumbnailPciturePath(String thumbnailPciturePath) {
		this.thumbnailPciturePath = thumbnailPciturePath;
	}

	public String getPaintDraftPath() {
		return paintDraftPath;
	}

	public void setPaintDraftPath(String paintDraftPath) {
		this.paintDraftPath = paintDraftPath;
	}
}
