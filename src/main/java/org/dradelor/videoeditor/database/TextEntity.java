/*
 * Holds the state of one text overlay as public mutable fields: content, size, color, screen and
 * bitmap geometry, rotation, timing and drag entries, with no validation. Callers read and write
 * the fields directly; setBorder logs before storing, and toString builds a debug dump of some
 * fields plus the FileUtil size of png_path.
 */
package org.dradelor.videoeditor.database;

import com.main.video.tool.LogUtil;
import com.main.video.util.FileUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class TextEntity implements Serializable {
	/**
	 * Fixed at 1 so saved instances still deserialize after compatible field changes; changing it
	 * makes previously serialized data fail to load.
	 */
	private static final long serialVersionUID = 1L;

	public int hightLines;

	public String id;

	public int tempH;

	/**
	 * 字幕id主键
	 */
	public int TextId = 0;

	public int sort = 0;

	/**
	 * 标题内容
	 */
	public String title = null;
	/**
	 * 字幕大小
	 */
	public float size = 0;
	/**
	 * 字幕颜色
	 */
	public int color = 0xffffffff;
	/**
	 * 相对屏幕x坐标
	 */
	public float offset_x = 0;
	/**
	 * 相对屏幕y坐标
	 */
	public float offset_y = 0;
	
	
	public float change_x=0;
	public float change_y=0;

	/**
	 * 相对屏幕左上角x坐标
	 */
	public int offset_topleft_x = 0;
	/**
	 * 相对屏幕左上角y坐标
	 */
	public int offset_topleft_y = 0;
	/**
	 * 字幕宽度
	 */
	public int text_width = 0;
	/**
	 * 字幕高度
	 */
	public int text_height = 0;
	/**
	 * 旋转角度
	 */
	public float rotate = 0;
	/**
	 * rotate_rest and rotate_init are independent of rotate; nothing here keeps the three in step.
	 */
	public float rotate_rest = 0;
	public float rotate_init = 0;

	public String font_type = "0";

	/**
	 * 显示屏宽度
	 */
	public int display_width = 0;
	/**
	 * 显示屏高度
	 */
	public int displaye_height = 0;
	/**
	 * 屏幕宽度(截屏的宽度)
	 */
	public int screen_width = 0;
	/**
	 * 屏幕高度(截屏的高度)
	 */
	public int screen_height = 0;
	/**
	 * 视频宽度
	 */
	public int video_width = 0;
	/**
	 * 视频高度
	 */
	public int video_height = 0;

	public float config_offset_x = 0;
	public float config_offset_y = 0;
	public float config_size = 0;

	public boolean isDraftMultEditor = true;
	/**
	 * 出现时间(毫秒)
	 */
	public int start_time = 0;
	/**
	 * 结束时间(毫秒)
	 */
	public int end_time = 0;
	
	/**
	 * Float counterparts to the int start_time and end_time; no conversion happens in this class,
	 * so each pair must be set on its own.
	 */
	public float startTime = 0;
	public float endTime = 0;

	public float ratio_x = 0;
	public float ratio_y = 0;

	public String png_path = null;

	/**
	 * x轴缩放系数 确定字体大小)
	 */
	public float scale_sx = 1;
	/**
	 * y轴缩放系数 确定字体大小)
	 */
	public float scale_sy = 1;

	public int bmp_w = 0;
	public int bmp_h = 0;

	public int bmp_x = 0;
	public int bmp_y = 0;

	public float cellWidth;
	public float cellHeight;
	public float from_x;
	public float end_x;
	public float rotate_degrees;
	public float[] points;
	/**
	 * Preallocated with nine elements so it is never null on a new instance, unlike points and
	 * border, which stay null until assigned.
	 */
	public float[] matrix_value = new float[9];
	
	public int local_x;
	public int local_y;
	
	/**
	 * Second set of bitmap size, offset and rotation values; nothing here copies them from bmp_w,
	 * bmp_h or rotate_degrees.
	 */
	public int savebmp_w;
	public int savebmp_h;
	public int saveoffset_x;
	public int saveoffset_y;
	public float saverotate_degrees;
	
	public int gVideoStartTime;
	public int gVideoEndTime;
	
	public float freeTextSize;

	public int mode;

	/**
	 * Starts as an empty list, as does moveDragList, so callers can add entries without a null
	 * check.
	 */
	public List<String> texts = new ArrayList<String>();
	public boolean isNotOpgl = false;
	public boolean isRelText = false;
	
	/** form layout */
	public float textModifyViewPosX = 0;
	public float textModifyViewPosY = 0;
	public float textModifyViewWidth = 0;
	public float textModifyViewHeight = 0;
	
	/**
	 * Concatenating an int array prints its type and identity hash, not its elements; the array is
	 * stored by reference, so later changes by the caller show through.
	 */
	public void setBorder(int[] border){
		LogUtil.debug("cxs", "border="+border);
		this.border = border;
	}
	public int[] border;
	
	/**
	 * 水印的拖动效果
	 */
	public List<FxMoveDragEntity> moveDragList = new ArrayList<FxMoveDragEntity>();

	@Override
	public String toString() {
		// Builds the text by repeated concatenation; the last line asks FileUtil for the size of
		// png_path each time toString runs.
		String str = "TextEntity Object Info:\n";
		str += "serialVersionUID:" + serialVersionUID + "\n";
		str += "TextId:" + this.TextId + "\n";
		str += "title:" + this.title + "\n";
		str += "size:" + this.size + "\n";
		str += "color:" + this.color + "\n";
		str += "offset_x:" + this.offset_x + "\n";
		str += "offset_y:" + this.offset_y + "\n";
		str += "offset_topleft_x:" + this.offset_topleft_x + "\n";
		str += "offset_topleft_y:" + this.offset_topleft_y + "\n";
		str += "text_width:" + this.text_width + "\n";
		str += "text_height:" + this.text_height + "\n";
		str += "rotate:" + this.rotate + "\n";
		str += "display_width:" + this.display_width + "\n";
		str += "displaye_height:" + this.displaye_height + "\n";
		str += "screen_width:" + this.screen_width + "\n";
		str += "screen_height:" + this.screen_height + "\n";
		str += "video_width:" + this.video_width + "\n";
		str += "video_height:" + this.video_height + "\n";
		str += "start_time:" + this.start_time + "\n";
		str += "end_time:" + this.end_time + "\n";
		str += "ratio_x:" + this.ratio_x + "\n";
		str += "ratio_y:" + this.ratio_y + "\n";
		str += "png_path:" + this.png_path + "\n";
		str += "inputFileSize:"+FileUtil.getFileSize(png_path)+"\n";

		return str;
	}
}
