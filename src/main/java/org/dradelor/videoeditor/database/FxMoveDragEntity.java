package org.dradelor.videoeditor.database;

import java.io.Serializable;

/**
 * One segment of a drag path: from startTime to endTime (seconds) the sticker or text stands with
 * its centre at posX, posY.
 */
public class FxMoveDragEntity implements Serializable {
	private static final long serialVersionUID = 1L;

	public float startTime = 0;
	public float endTime = 0;
	public float posX = 0;
	public float posY = 0;

	public FxMoveDragEntity() {
	}

	public FxMoveDragEntity(float startTime, float endTime, float posX, float posY) {
		this.startTime = startTime;
		this.endTime = endTime;
		this.posX = posX;
		this.posY = posY;
	}
}
