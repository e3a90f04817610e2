package org.dradelor.videoeditor.database;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A sticker, doodle, watermark or theme picture laid over the video from startTime to endTime
 * (seconds). Positions and sizes are in the coordinates of the edit view.
 */
public class FxStickerEntity implements Serializable {
	private static final long serialVersionUID = 1L;

	public int id = 0;
	public int sort = 0;
	public String path = null;
	public int resId = 0;
	public String resName = null;

	public float startTime = 0;
	public float endTime = 0;
	/** the same span in milliseconds, as the timeline views edit it */
	public int gVideoStartTime = 0;
	public int gVideoEndTime = 0;

	public float stickerPosX = 0;
	public float stickerPosY = 0;
	public float stickerWidth = 0;
	public float stickerHeight = 0;
	public float stickerInitWidth = 0;
	public float stickerInitHeight = 0;
	public float stickerInitRotation = 0;
	public float stickerRotation = 0;
	public int[] border;

	/** form layout */
	public float stickerModifyViewPosX = 0;
	public float stickerModifyViewPosY = 0;
	public float stickerModifyViewWidth = 0;
	public float stickerModifyViewHeight = 0;

	public float change_x = 0;
	public float change_y = 0;
	public float[] matrix_value = new float[9];
	public float rotate_init = 0;

	/** the drag path */
	public List<FxMoveDragEntity> moveDragList = new ArrayList<FxMoveDragEntity>();
}
