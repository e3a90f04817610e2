/*
 * Holds the state of one video-editing project: an ordered list of media clips plus sound, voice,
 * sticker, text and theme data, all kept in a MediaCollection that this class reads and edits.
 * Clips enter through the addClip family. It checks the file extension and reads width, height,
 * rotation and duration. It rejects oversized or unsupported videos with a status code, then
 * appends the clip and renumbers indexes with updateIndex. Image clips get a downscaled cache copy
 * written on a background thread, and some videos get their real size re-read on another thread,
 * so clip fields can change after the add call returns. Timeline queries such as getTotalDuration
 * and getClipStartTime sum clip lengths, add image transition time and skip the theme append clips
 * that initThemeU3D may insert at the head or tail.
 */
package org.dradelor.videoeditor.database;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import com.main.video.App;
import com.main.video.activity.Tools;
import com.main.video.bean.MediaClipBean;
import com.main.video.effect.FileManager;
import com.main.video.effect.FxManager;
import com.main.video.image.BitmapRotator;
import com.main.video.model.FxFilterEntity;
import com.main.video.model.FxThemeEffect;
import com.main.video.model.FxThemeU3DEntity;
import com.main.video.common.BitmapSaver;
import com.main.video.tool.LogUtil;
import com.main.video.tool.ToastHelper;
import com.main.video.util.DeviceUtil;
import com.main.video.util.FileUtil;
import com.umeng.a.c;
import com.videoshow.editor.videoslide.R;

import hl.productor.fxlib.FxConfig;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;

import org.melvetor.danmaku.helper.SystemUtility;

public class MediaDatabase implements Serializable{
	private final String TAG = "MediaDatabase";	
	private static final long serialVersionUID = 1L;
	public static final String SERIALIZABLE_EXTRA = "serializableImgData"; 
	/**
	 * Status codes handed back as plain ints by the addClip overloads and checkVideoTypeWH: 0
	 * added, 1 too big, 2 unreadable or unknown, 3 unsupported type, 4 list full, 5 extension does
	 * not match the requested kind, 6 shorter side above FxConfig.MAX_FREE_SIDE for a non-pro
	 * user.
	 */
	public final static int STATE_OK = 0;	
	public final static int STATE_TOO_BIG = 1;
	public final static int STATE_UNRECOGNIZED_FORMAT = 2;
	public final static int STATE_NOSUPPORT_FORMAT = 3;
	public final static int STATE_COUNT_UP = 4;
	public final static int STATE_FORMAT_ERROR = 5;
	public final static int STATE_PRO_4K = 6;
	//记录MediaClip集合对象
	private MediaCollection mMediaCollection = null;
	//记录当前播放工程时的Clip索引	
	private int mPlayIndex = 0;
	
	//导出文件路径
	public String tempDir = null;
	/**
	 * Both outputFilePath and tempDir are passed to every MediaClip constructor call in this
	 * class, so clips created after one of them changes receive the new value while older clips
	 * keep theirs.
	 */
	public String outputFilePath = null;
	//导出质量
	private int mOutputQuality = 1;
	
	public boolean isExecution = false;

	//视频音量
	public float f_video = 0.5f;
	//音乐音量
	public float f_music = 0.5f;
	
	//视频音量
	public int voiceset_video = 50;
	//现场音量
	public int voiceset_voice = 50;
	//视频音量
	public int musicset_video = 50;
	//音乐音量
	public int musicset_voice = 50;
	
	public int mFilterMode = -1;
	public int mTransMode;
	public float mWaterMarkFirstScale = 0.00f;
	public int mWaterMarkFirstVideoWidth = 0;
	public int mWaterMarkFirstVideoHeight = 0;
	public int mWaterMarkFirstHeight = 0;
	public int mWaterMarkFirstBottomGap = 0;
	public int mWaterMarkFirstRotate = 0;
	public String themeTitle;
	public String themeTail;
    
	public boolean isComplete = false;
	public boolean isUpDurtion = false;
	public boolean isCameraAudio = false;
	
	public boolean isDraft = false;
	public boolean isDraftNewOpgl = true;
	
	public int durationBatchType = 0;
	public int transPosition = 0;
	public boolean squareModeEnabled = false;
	public int videoMode = -1;
	public String load_type = "";
	private int FX_CURRENT_VALUES = -1;
	private int TR_CURRENT_VALUES = -1;
	/**
	 * Both counters only ever grow: textCount becomes the TextId and string id of the next addText
	 * call, so ids stay unique after deletes; textSort is also raised by updateTextSort when a
	 * text is brought to the top.
	 */
	public int textCount = 0;//加一次ID+1
	public int textSort = 0;//加一次ID+1
	
	/**
	 * Sticker ids and sort values come from these two counters in addSticker; like the text
	 * counters they are never lowered when a sticker is deleted.
	 */
	public int stickerCount = 0;
	public int stickerSort = 0;
	
	/**
	 * Same id and sort scheme as the sticker counters, used only by addDrawSticker and
	 * updateDrawStickerSort.
	 */
	public int drawStickerCount = 0;
	public int drawStickerSort = 0;
	
	/**
	 * Supplies ids for watermark stickers, and addThemeSticker reads it for theme sticker ids too,
	 * while themeStickerCount is only incremented.
	 */
	public int waterMarkStickerCount = 0;
	
	public int themeStickerCount = 0;
	
	/**
	 * Counts video-size reads started by initVideoRealClip; each thread remembers its own number
	 * and sets this back to 0 when it finishes holding the highest number handed out, so a
	 * non-zero value means at least one newer read was started and has not yet finished.
	 */
	public int	isPrcVideoRel = 0; 
	
	public boolean isDraftMultEditor = true;
	public boolean isViewChangeEditor = false;
	public boolean isEditorClip = false;//是否是剪辑模式
	public int background_color = 0;
	
	/**
	 * Maps a cache image path to the first clip waiting for that cache file; samePathImageArr
	 * holds later clips that share the same cache path. Entries leave the map when their cache
	 * thread ends, so a null or empty map is what isCachePictrueFinished reports as done.
	 */
	HashMap<String,MediaClip> cacheImageHashMap = null;
	ArrayList<MediaClip> samePathImageArr = null;
	/**
	 * Lock object shared by updateCacheImageInfo and its worker threads, so the map and the
	 * same-path list are changed under one lock.
	 */
	private Boolean syncCacheFlag = false;
	
	public FxThemeU3DEntity getFxThemeU3DEntity() {
		return fxThemeU3DEntity;
	}

	/**
	 * Both the title entity and the theme entity are read by getConvertType: a theme id above 0 or
	 * a title index above 1 forces the export to be composed.
	 */
	public FxTitleEntity titleEntity;
	private FxThemeU3DEntity fxThemeU3DEntity;

	public int getFX_CURRENT_VALUES() {
		return FX_CURRENT_VALUES;
	}

	public void setFX_CURRENT_VALUES(int fX_CURRENT_VALUES) {
		FX_CURRENT_VALUES = fX_CURRENT_VALUES;
	}
	public int getTR_CURRENT_VALUES() {
		return TR_CURRENT_VALUES;
	}

	public void setTR_CURRENT_VALUES(int tR_CURRENT_VALUES) {
		TR_CURRENT_VALUES = tR_CURRENT_VALUES;
	}
	public void setTitleEntity(FxTitleEntity fxTitleEntity) {
		titleEntity = fxTitleEntity;
	}
	public FxTitleEntity getTitleEntity() {
		return titleEntity;
	}

	/**
	 * Result path lives in the collection, not in this object, so it moves with whatever
	 * collection this instance holds.
	 */
	public void setResultFilePath(String resultFilePath) {
		mMediaCollection.resultFilePath = resultFilePath;
	}
	public void setThemeU3dEntity(FxThemeU3DEntity themeU3DEntity) {
		fxThemeU3DEntity = themeU3DEntity;
	}
	public String getResultFilePath() {
		return mMediaCollection.resultFilePath;
	}
	
	/**
	 * 这是MediaClip集合的第一次初始化
	 * 
	 */
	public MediaDatabase(String outputFilePath ,String tempDir) {
		//初始化MediaClip集合
		mMediaCollection = new MediaCollection();
		//初始化数组
		mMediaCollection.clipArray = new ArrayList<MediaClip>();
		
		// Only the clip list is created by this constructor; the sound, voice, sticker and text
		// lists are created on demand by the add and get methods that null-check them.
		this.outputFilePath = outputFilePath;
		this.tempDir = tempDir;
	}
	
	/**
	 * Matches by identity (==), not equals, so a copy of a clip is not found; returns -1 when the
	 * list is null or the clip is absent.
	 */
	public int getPositionForClip(MediaClip clip){
		if (mMediaCollection.clipArray != null){
			for (int i = 0; i < mMediaCollection.clipArray.size(); i++){
				if (mMediaCollection.clipArray.get(i) == clip)
					return i;
			}
		}
		return -1;
	}
	
	/**
	 * Builds, checks and appends a clip, returning it, or null when the list holds 100 or more
	 * clips, the extension is missing or not one of the seven accepted ones, or a video is too
	 * large. The limit is not checked on the call that first creates the list.
	 */
	public MediaClip addClipEntity(String filePath) {
			if (mMediaCollection.clipArray == null){
				mMediaCollection.clipArray = new ArrayList<MediaClip>();
			}else if(mMediaCollection.clipArray.size() >= 100){
				//如果超出每次添加的最大值
				return null;
			}
			// The native library is loaded before any video is probed, since
			// Tools.getVideoRealWidthHeight is called below on the video branch.
			Tools.loadFfmpegLibrary();
			MediaClip item = new MediaClip(outputFilePath ,tempDir);
			item.path = filePath;
			mMediaCollection.clipTotalNum ++;
			// Extensions are compared with equals, so the match is exact: bmp, png, jpg and jpeg
			// are treated as images, 3gp, mp4 and m4v as videos, anything else returns null.
			String extension = Tools.getExtension(filePath);
			if(extension == null){
				return null;
			}
			if(extension.equals("bmp")||extension.equals("png")||extension.equals("jpg")||extension.equals("jpeg")
					||extension.equals("3gp")||extension.equals("mp4")||extension.equals("m4v")){
			}else{
				return null;
			}
			int[] s = null;
			if(extension.equals("3gp")||extension.equals("mp4")||extension.equals("m4v")){
				item.mediaType = 0;
				// The returned array holds width, height, rotation in degrees, duration and a
				// fifth value that is tested for zero; the code indexes it by those positions.
				s = Tools.getVideoRealWidthHeight(item.path);
				Tools.getArmVersion();
				// Rejects when width times height exceeds FxConfig.MAX_W times FxConfig.MAX_H; the
				// pixel count is compared, not each side. The size, rotation, limit and device
				// details are put in a map and passed to c.a before returning null.
				if(s[0]*s[1] > FxConfig.MAX_H*FxConfig.MAX_W){
					HashMap<String, String> map = new HashMap<String, String>();  
					App aApp = App.getInstance();
					map.put("videowh", s[0]+"*"+s[1]);
					map.put("rotation", s[2]+"");
					map.put("maxwh", FxConfig.MAX_W+"*"+FxConfig.MAX_H);
					map.put("appver", DeviceUtil.getVersionName(aApp));
					map.put("os:", DeviceUtil.getAndroidVersionName());
					map.put("cpuname", DeviceUtil.getCpuName());
					map.put("model", DeviceUtil.getModel());
					map.put("androidid", DeviceUtil.getAndroidId(aApp));
					c.a(aApp, "TOO_BIG_VIDEO_ADD", map); 
					return null;
				}
				// Rotation 0 or 180 keeps the stored sides; 90 or 270 swaps them, so a 1920x1080
				// file with rotation 90 gives video_w 1080 and video_h 1920.
				if(s[2]%180 == 0){
					item.video_w = s[0];
					item.video_h = s[1];
				}else{
					item.video_w = s[1];
					item.video_h = s[0];
				}
				// The _real fields always keep the sides as stored in the file, before any
				// rotation swap.
				item.video_w_real = s[0];
				item.video_h_real = s[1];
				item.video_rotate = s[2];
				item.duration = s[3];
				if(s[4] == 0){
					c.a(App.getInstance(), "ADD_VIDEO_HAS_NOT_AUDIO");
				}
			}else{
				// Images get a fixed 2000 ms duration and zero trim times; the timeline methods
				// treat startTime and endTime both 0 as untrimmed and use duration.
				item.mediaType = 1;
				item.duration = 2000;
				int[] imageInfo = BitmapRotator.getImageInfo(item.path);
				item.video_w_real = imageInfo[0];
				item.video_h_real = imageInfo[1];
				item.video_rotate = imageInfo[2];
				item.startTime = 0;
				item.endTime = 0;
			}
			mMediaCollection.clipArray.add(item);
			
			// Renumbers every non-append clip so the new clip's index matches its position among
			// real clips.
			updateIndex();
			return item;
	}

	/**
	 * 添加成功返回0,视频过大返回1,无法识别的格式返回2,超出数量返回4
	 * @param path
	 * @return
	 */
	public int addClip(String path){
		// Same steps and limits as addClipEntity, but the outcome is a status code: 0 added, 4
		// list full, 2 bad or missing extension, 1 video too big.
		if (mMediaCollection.clipArray == null){
			mMediaCollection.clipArray = new ArrayList<MediaClip>();
		}else if(mMediaCollection.clipArray.size() >= 100){
			//如果超出每次添加的最大值
			return 4;
		}
		Tools.loadFfmpegLibrary();
		MediaClip item = new MediaClip(outputFilePath ,tempDir);
		
		item.path = path;
		
		mMediaCollection.clipTotalNum ++;
		
		String extension = Tools.getExtension(path);
		if(extension == null){
			return 2;
		}
		if(extension.equals("bmp")||extension.equals("png")||extension.equals("jpg")||extension.equals("jpeg")
				||extension.equals("3gp")||extension.equals("mp4")||extension.equals("m4v")){
		}else{
			return 2;
		}
		int[] s = null;
		if(extension.equals("3gp")||extension.equals("mp4")||extension.equals("m4v")){
			item.mediaType = 0;
			s = Tools.getVideoRealWidthHeight(item.path);
			Tools.getArmVersion();
			if(s[0]*s[1] > FxConfig.MAX_H*FxConfig.MAX_W){
				HashMap<String, String> map = new HashMap<String, String>();  
				App aApp = App.getInstance();
				map.put("videowh", s[0]+"*"+s[1]);
				map.put("rotation", s[2]+"");
				map.put("maxwh", FxConfig.MAX_W+"*"+FxConfig.MAX_H);
				map.put("appver", DeviceUtil.getVersionName(aApp));
				map.put("os:", DeviceUtil.getAndroidVersionName());
				map.put("cpuname", DeviceUtil.getCpuName());
				map.put("model", DeviceUtil.getModel());
				map.put("androidid", DeviceUtil.getAndroidId(aApp));
				c.a(aApp, "TOO_BIG_VIDEO_ADD", map); 
				return 1;
			}
			if(s[2]%180 == 0){
				item.video_w = s[0];
				item.video_h = s[1];
			}else{
				item.video_w = s[1];
				item.video_h = s[0];
			}
			item.video_w_real = s[0];
			item.video_h_real = s[1];
			item.video_rotate = s[2];
			item.duration = s[3];
			if(s[4] == 0){
				c.a(App.getInstance(), "ADD_VIDEO_HAS_NOT_AUDIO");
			}
		}else{
			item.mediaType = 1;
			item.duration = 2000;
			int[] imageInfo = BitmapRotator.getImageInfo(item.path);
			item.video_w_real = imageInfo[0];
			item.video_h_real = imageInfo[1];
			item.video_rotate = imageInfo[2];
			item.startTime = 0;
			item.endTime = 0;
		}
		mMediaCollection.clipArray.add(item);
		
		updateIndex();
		return 0;
	}

	/**
	 * Identical to addClip(String) apart from also storing clipType on the new clip.
	 */
	public int addClip(String path,int clipType){
		if (mMediaCollection.clipArray == null){
			mMediaCollection.clipArray = new ArrayList<MediaClip>();
		}else if(mMediaCollection.clipArray.size() >= 100){
			//如果超出每次添加的最大值
			return 4;
		}
		Tools.loadFfmpegLibrary();
		MediaClip item = new MediaClip(outputFilePath ,tempDir);
		
		item.path = path;
		item.clipType = clipType;
		mMediaCollection.clipTotalNum ++;
		
		String extension = Tools.getExtension(path);
		if(extension == null){
			return 2;
		}
		if(extension.equals("bmp")||extension.equals("png")||extension.equals("jpg")||extension.equals("jpeg")
				||extension.equals("3gp")||extension.equals("mp4")||extension.equals("m4v")){
		}else{
			return 2;
		}
		int[] s = null;
		if(extension.equals("3gp")||extension.equals("mp4")||extension.equals("m4v")){
			item.mediaType = 0;
			s = Tools.getVideoRealWidthHeight(item.path);
			Tools.getArmVersion();
			if(s[0]*s[1] > FxConfig.MAX_H*FxConfig.MAX_W){
				HashMap<String, String> map = new HashMap<String, String>();  
				App aApp = App.getInstance();
				map.put("videowh", s[0]+"*"+s[1]);
				map.put("rotation", s[2]+"");
				map.put("maxwh", FxConfig.MAX_W+"*"+FxConfig.MAX_H);
				map.put("appver", DeviceUtil.getVersionName(aApp));
				map.put("os:", DeviceUtil.getAndroidVersionName());
				map.put("cpuname", DeviceUtil.getCpuName());
				map.put("model", DeviceUtil.getModel());
				map.put("androidid", DeviceUtil.getAndroidId(aApp));
				c.a(aApp, "TOO_BIG_VIDEO_ADD", map); 
				return 1;
			}
			if(s[2]%180 == 0){
				item.video_w = s[0];
				item.video_h = s[1];
			}else{
				item.video_w = s[1];
				item.video_h = s[0];
			}
			item.video_w_real = s[0];
			item.video_h_real = s[1];
			item.video_rotate = s[2];
			item.duration = s[3];
			if(s[4] == 0){
				c.a(App.getInstance(), "ADD_VIDEO_HAS_NOT_AUDIO");
			}
		}else{
			item.mediaType = 1;
			item.duration = 2000;
			int[] imageInfo = BitmapRotator.getImageInfo(item.path);
			item.video_w_real = imageInfo[0];
			item.video_h_real = imageInfo[1];
			item.video_rotate = imageInfo[2];
			item.startTime = 0;
			item.endTime = 0;
		}
		mMediaCollection.clipArray.add(item);
		
		updateIndex();
		return 0;
	}
	
	/**
	 * 根据传入的路径创建MediaClip
	 * @param filePath
	 */
	public MediaClip createClip(String filePath){
		// Builds and fills a clip with the same checks as addClipEntity but leaves the list,
		// clipTotalNum and indexes untouched; the caller decides where the clip goes. Returns null
		// on a missing or unaccepted extension or an oversized video.
		Tools.loadFfmpegLibrary();
		MediaClip item = new MediaClip(outputFilePath ,tempDir);
		item.path = filePath;
		String extension = Tools.getExtension(filePath);
		if(extension == null){
			return null;
		}
		if(extension.equals("bmp")||extension.equals("png")||extension.equals("jpg")||extension.equals("jpeg")
				||extension.equals("3gp")||extension.equals("mp4")||extension.equals("m4v")){
		}else{
			return null;
		}
		int[] s = null;
		if(extension.equals("3gp")||extension.equals("mp4")||extension.equals("m4v")){
			item.mediaType = 0;
			s = Tools.getVideoRealWidthHeight(item.path);
			Tools.getArmVersion();
			if(s[0]*s[1] > FxConfig.MAX_H*FxConfig.MAX_W){
				HashMap<String, String> map = new HashMap<String, String>();  
				App aApp = App.getInstance();
				map.put("videowh", s[0]+"*"+s[1]);
				map.put("rotation", s[2]+"");
				map.put("maxwh", FxConfig.MAX_W+"*"+FxConfig.MAX_H);
				map.put("appver", DeviceUtil.getVersionName(aApp));
				map.put("os:", DeviceUtil.getAndroidVersionName());
				map.put("cpuname", DeviceUtil.getCpuName());
				map.put("model", DeviceUtil.getModel());
				map.put("androidid", DeviceUtil.getAndroidId(aApp));
				c.a(aApp, "TOO_BIG_VIDEO_ADD", map); 
				return null;
			}
			if(s[2]%180 == 0){
				item.video_w = s[0];
				item.video_h = s[1];
			}else{
				item.video_w = s[1];
				item.video_h = s[0];
			}
			item.video_w_real = s[0];
			item.video_h_real = s[1];
			item.video_rotate = s[2];
			item.duration = s[3];
			if(s[4] == 0){
				c.a(App.getInstance(), "ADD_VIDEO_HAS_NOT_AUDIO");
			}
		}else{
			item.mediaType = 1;
			item.duration = 2000;
			int[] imageInfo = BitmapRotator.getImageInfo(item.path);
			item.video_w_real = imageInfo[0];
			item.video_h_real = imageInfo[1];
			item.video_rotate = imageInfo[2];
			item.startTime = 0;
			item.endTime = 0;
		}
		return item;
	}
	
	/**
	 * Delegates with isToolGetVideoWH false, so video info is read by BitmapRotator and later
	 * refreshed on a background thread by initVideoRealClip.
	 */
	public int addClip(String path,String MediaKind){
		return addClip(path,MediaKind, false);
	}
	
	/**
	 * 添加成功返回0,否则返回对应的STATE_*状态值
	 * @param path
	 * @return
	 */
	public int addClip(String path,String mediaKind,boolean isToolGetVideoWH){
		// Limit depends on the requested kind: images may go up to 120 clips, with a toast and a
		// c.a call when exactly 100 are present, while other kinds stop at 100. For example, at
		// 100 clips an image is still added after the toast; at 120 it returns 4. When the list
		// was null no limit applies.
		if (mMediaCollection.clipArray == null){
			mMediaCollection.clipArray = new ArrayList<MediaClip>();
		}else if(mMediaKindIsImage(mediaKind)){
			if(mMediaCollection.clipArray.size() == 100) {
                ToastHelper.showToast(R.string.add_clip_memory_warn_tip, -1, 1);
                c.a(App.getAppContext(),"ADD_CLIP_ALBUM_NUMBER_GT_100"); //图片数量达到100时提示
            }
			if(mMediaCollection.clipArray.size() >= 120){
				//如果超出每次添加的最大值
				return 4;
			}
		}else if(mMediaCollection.clipArray.size() >= 100){
			//如果超出每次添加的最大值
			return 4;
		}
		// A missing extension is reported as 2 before any kind check.
		String extension = Tools.getExtension(path);
		if(extension == null){
			return 2;
		}
		int[] s = null;
		int ret = -1;
		// Video kind needs one of the three video extensions, otherwise 5; checkVideoTypeWH then
		// fills s with the probed info or returns a non-zero status that is passed straight back.
		if("video".equals(mediaKind)){
			if(extension.equals("3gp")||extension.equals("mp4")||extension.equals("m4v")){
			}else{
				return 5;
			}
			//检测宽高是否超限
			s = new int[6];
			ret = checkVideoTypeWH(path, s, isToolGetVideoWH);
			if(ret != 0){
				return ret;
			}
		}else if("image".equals(mediaKind)){
			if(extension.equals("bmp")||extension.equals("png")||extension.equals("jpg")||extension.equals("jpeg")){
			}else{
				return 5;
			}
		}else{
			if(extension.equals("bmp")||extension.equals("png")||extension.equals("jpg")||extension.equals("jpeg")
					||extension.equals("3gp")||extension.equals("mp4")||extension.equals("m4v")){
			}else{
				return 3;//不是支持的类型
			}
			if(extension.equals("3gp")||extension.equals("mp4")||extension.equals("m4v")){
				//检测宽高是否超限
				s = new int[6];
				ret = checkVideoTypeWH(path, s, isToolGetVideoWH);
				if(ret != 0){
					return ret;
				}
			}
		}
		MediaClip item = null;
		//SDK支持的格式
		if(SystemUtility.isSupVideoFormatPont(extension) ){
			item = initMediaClip(path, "video", s, isToolGetVideoWH);
		}else{
			item = initMediaClip(path, "image", s, isToolGetVideoWH);
		}
		// Counter, list and indexes change only here, after every check has passed, so a rejected
		// call leaves the project unchanged.
		mMediaCollection.clipTotalNum ++;
		mMediaCollection.clipArray.add(item);
		updateIndex();
		return 0;
	}
	
	/**
	 * mediaKind must be non-null, since equals is called on it.
	 */
	private boolean mMediaKindIsImage(String mediaKind) {
		return mediaKind.equals("image");
	}

	/**
	 * 检测宽高是否超限,并把视频信息写入s
	 * @param path
	 * @param s
	 * @param isToolGetVideoWH
	 * @return
	 */
	private int checkVideoTypeWH(String path,int[] s,boolean isToolGetVideoWH){
		// Returns 0 and fills s when the video may be added; otherwise 1 for unsupported or too
		// big, 2 when BitmapRotator cannot read the file, or 6 for a non-pro user with a large
		// video.
		boolean isSupported = false;
		// Unless FxConfig.skipPreSupportCheck is set, DeviceUtil.isVideoSupported runs first and a
		// false result returns 1 after passing device details to c.a.
		if(!FxConfig.skipPreSupportCheck){
			isSupported = DeviceUtil.isVideoSupported(path);
			if(!isSupported){
				HashMap<String, String> map = new HashMap<String, String>();  
				App aApp = App.getInstance();
				map.put("maxwh", FxConfig.MAX_SUPPORT_W+"*"+FxConfig.MAX_SUPPORT_H);
				map.put("appver", DeviceUtil.getVersionName(aApp));
				map.put("os:", DeviceUtil.getAndroidVersionName());
				map.put("cpuname", DeviceUtil.getCpuName());
				map.put("model", DeviceUtil.getModel());
				map.put("androidid", DeviceUtil.getAndroidId(aApp));
				map.put("videoIsSupportedOrNot", "false");
				c.a(aApp, "TOO_BIG_VIDEO_ADD_NOTBMP", map.toString()); 
				return 1;
			}
		}
		int[] videoWH;
		// Tools reads the size through the native library; BitmapRotator signals a read failure
		// with a negative width, which becomes status 2. The Tools result has no such check.
		if(isToolGetVideoWH){
			videoWH = Tools.getVideoRealWidthHeight(path);
		}else{
			videoWH = BitmapRotator.getVideoInfo(path);
			if(videoWH[0] < 0){
				return 2;
			}
		}
		// Copies into the caller's array so addClip can pass the same values to initMediaClip; s
		// must be at least as long as the returned array.
		System.arraycopy(videoWH, 0, s, 0, videoWH.length);
		//超出边界
		if(s[0]*s[1] > (FxConfig.MAX_SUPPORT_H+8)*(FxConfig.MAX_SUPPORT_W+8)
				 && (FxConfig.skipPreSupportCheck?!DeviceUtil.isVideoSupported(path) : !isSupported)){
			HashMap<String, String> map = new HashMap<String, String>();  
			App aApp = App.getInstance();
			map.put("videowh", s[0]+"*"+s[1]);
			map.put("rotation", s[2]+"");
			map.put("maxwh", FxConfig.MAX_SUPPORT_W+"*"+FxConfig.MAX_SUPPORT_H);
			map.put("appver", DeviceUtil.getVersionName(aApp));
			map.put("os:", DeviceUtil.getAndroidVersionName());
			map.put("cpuname", DeviceUtil.getCpuName());
			map.put("model", DeviceUtil.getModel());
			map.put("androidid", DeviceUtil.getAndroidId(aApp));
			c.a(aApp, "TOO_BIG_VIDEO_ADD", map.toString()); 
			return 1;
		}else{
			// The pro check looks at the shorter side: a 3840x2160 video is judged on 2160 against
			// MAX_FREE_SIDE.
			if(!App.isProUser() && (Math.min(s[0],s[1]) > FxConfig.MAX_FREE_SIDE)){
				return 6;
			}
		}
		return 0;
	}
	
	/**
	 * 初始化实例MediaClip数据
	 * @param path
	 * @param mediaKind
	 * @param newVideoWidthHeight
	 * @return
	 */
	private MediaClip initMediaClip(String path,String mediaKind,int[] newVideoWidthHeight,boolean isToolGetVideoWH){
		// Creates the clip from info already probed by checkVideoTypeWH when given, and starts the
		// background work that fills the rest.
		MediaClip item = new MediaClip(outputFilePath ,tempDir);
		item.path = path;
		if("video".equals(mediaKind)){
			item.mediaType = 0;
			// Fallback probe for calls where the video info was not gathered beforehand, such as
			// the image kind being routed to the video branch.
			if(newVideoWidthHeight == null || newVideoWidthHeight.length == 0){
				if(isToolGetVideoWH){
					newVideoWidthHeight = Tools.getVideoRealWidthHeight(item.path);
				}else{
					newVideoWidthHeight = BitmapRotator.getVideoInfo(path);
				}
			}
			// Same rotation rule as the add methods: a remainder of 0 keeps width and height,
			// anything else swaps them for video_w and video_h.
			int mod = newVideoWidthHeight[2] % 180;
			if(mod == 0){
				item.video_w = newVideoWidthHeight[0];
				item.video_h = newVideoWidthHeight[1];
			}else{
				item.video_w = newVideoWidthHeight[1];
				item.video_h = newVideoWidthHeight[0];
			}
			item.video_w_real = newVideoWidthHeight[0];
			item.video_h_real = newVideoWidthHeight[1];
			item.video_rotate = newVideoWidthHeight[2];
			item.duration = newVideoWidthHeight[3];
			if(newVideoWidthHeight[4] == 0){
				c.a(App.getInstance(), "ADD_VIDEO_HAS_NOT_AUDIO");
			}
			// Info read by BitmapRotator is provisional: initVideoRealClip re-reads it with Tools
			// on another thread and overwrites size, rotation and duration.
			if(!isToolGetVideoWH){
				initVideoRealClip(item);
			}
		}else if("image".equals(mediaKind)){
			// Image clips follow the fixed 2000 ms setup and then hand off to
			// updateCacheImageInfo, which may finish on a background thread.
			item.mediaType = 1;
			item.duration = 2000;
			int[] imageInfo = BitmapRotator.getImageInfo(item.path);
			item.video_w_real = imageInfo[0];
			item.video_h_real = imageInfo[1];
			item.video_rotate = imageInfo[2];
			item.startTime = 0;
			item.endTime = 0;
			updateCacheImageInfo(item);
		}
		return item;
	}
	
	/**
	 * True when no image cache work is registered, which is also the state before any image was
	 * added.
	 */
	public boolean isCachePictrueFinished(){
		if(cacheImageHashMap == null || (cacheImageHashMap != null && cacheImageHashMap.size() == 0)){
			return true;
		}
		return false;
	}
	
	/**
	 * Emptying the map makes isCachePictrueFinished report true; a cache thread that looks up its
	 * entry after this finds none and returns without saving.
	 */
	public void clearCachePictrueFinished(){
		if(cacheImageHashMap != null && cacheImageHashMap.size() > 0){
			cacheImageHashMap.clear();
		}
	}
	
	//实时缓存Image
	private void updateCacheImageInfo(MediaClip item){
		int[] cacheImageInfo = null;
		// The cache path comes from FileManager based on the source path, so clips using the same
		// picture share one cache file and one write.
		item.cacheImagePath = FileManager.getImageCachePath(item.path);
		final String cacheImagePath = item.cacheImagePath;
		// A cache file already on disk is reused: its size and rotation are read at once and no
		// thread is started.
		if(!FileUtil.isFileExist(item.cacheImagePath)){
			// Under the lock the first clip for a cache path is registered and gets a worker
			// thread; later clips for the same path go to samePathImageArr and return, so each
			// file is written by a single thread and the results are copied to all waiting clips.
			synchronized (syncCacheFlag) {
			if(cacheImageHashMap == null){
				cacheImageHashMap = new HashMap<String, MediaClip>();
			}
			if(!cacheImageHashMap.containsKey(cacheImagePath)){
				cacheImageHashMap.put(cacheImagePath, item);
			}else{
				if(samePathImageArr == null){
					samePathImageArr = new ArrayList<MediaClip>();
				}
				samePathImageArr.add(item);
				return;
			}
			}
		}else{
			// The rotation here comes from the cache file, replacing the value read from the
			// source image.
			cacheImageInfo = BitmapRotator.getImageInfo(item.cacheImagePath);
			item.video_rotate = cacheImageInfo[2];
			item.video_w_real_cache_image = cacheImageInfo[0];
			item.video_h_real_cache_image = cacheImageInfo[1];
			LogUtil.debug(TAG, "CacheImage afterWidth-2:"+item.video_w_real_cache_image+" afterHeight-2:"+item.video_h_real_cache_image);
			return;
		}
		Thread t = new Thread(new Runnable() {
			
			@Override
			public void run() {
				try {
					// The whole decode and save runs while the lock is held, so cache threads and
					// new registrations proceed one at a time.
					synchronized (syncCacheFlag) {
						if(cacheImageHashMap != null && cacheImagePath != null){
							MediaClip clip = cacheImageHashMap.get(cacheImagePath);
							// A missing clip means the entry was cleared, for example by
							// clearCachePictrueFinished, so the thread just tidies up and stops.
							if(clip == null) {
								if(cacheImageHashMap != null && cacheImageHashMap.containsKey(cacheImagePath)){
									cacheImageHashMap.remove(cacheImagePath);
								}
								return;
							}
							int[] cacheImageInfo = saveImageToFile(clip);
							// On success the cached size goes to the registered clip and to each
							// queued clip with the same path, compared ignoring case. The loop
							// runs from the end so remove(j) does not shift elements that have not
							// been visited.
							if(cacheImageInfo[0] == 1){
								clip.video_w_real_cache_image = cacheImageInfo[1];
								clip.video_h_real_cache_image = cacheImageInfo[2];
								cacheImageHashMap.remove(cacheImagePath);
								
								if(samePathImageArr != null && samePathImageArr.size() > 0){
									for(int j = (samePathImageArr.size() - 1); j >= 0; j--){
										MediaClip tmpItem = samePathImageArr.get(j);
										if(tmpItem != null && tmpItem.cacheImagePath != null 
												&& tmpItem.cacheImagePath.equalsIgnoreCase(cacheImagePath)){
											tmpItem.video_w_real_cache_image = cacheImageInfo[1];
											tmpItem.video_h_real_cache_image = cacheImageInfo[2];
											samePathImageArr.remove(j);
										}
									}
								}
							}else{
								// On failure cacheImagePath is set to null on the registered and
								// queued clips, so none of them refers to a file that was never
								// written.
								clip.cacheImagePath = null;
								cacheImageHashMap.remove(cacheImagePath);
								if(samePathImageArr != null && samePathImageArr.size() > 0){
									for(int j = (samePathImageArr.size() - 1); j >= 0; j--){
										MediaClip tmpItem = samePathImageArr.get(j);
										if(tmpItem != null && tmpItem.cacheImagePath != null
												&& tmpItem.cacheImagePath.equalsIgnoreCase(cacheImagePath)){
											tmpItem.cacheImagePath = null;
											samePathImageArr.remove(j);
										}
									}
								}
							}
						}else{
							if(cacheImageHashMap != null && cacheImageHashMap.containsKey(cacheImagePath)){
								cacheImageHashMap.remove(cacheImagePath);
							}
						}
					}
				} catch (Exception e) {
					// Removing the entry on an exception keeps isCachePictrueFinished from waiting
					// on a thread that has stopped.
					if(cacheImageHashMap != null && cacheImageHashMap.containsKey(cacheImagePath)){
						cacheImageHashMap.remove(cacheImagePath);
					}
					e.printStackTrace();
				}
			}
		});
		t.start();
	}
	/**
	 * 
	 * @param item
	 * @return [0] 0:失败;1:成功, [1]:宽度, [2]:高度
	 */
	private int[] saveImageToFile(MediaClip item){
        // Starts as the failure result {0, 1, 1}; only the success path below sets element 0 to 1
        // and writes the real size.
        int[] newWH = {0, 1, 1};
        int[] sizeArr;
        try {
	        BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds=false;
			// Sample size and target size are derived from the raw file sides, before rotation.
			sizeArr = getCacheImageDownSampleSize(item.video_w_real,item.video_h_real);
			options.inSampleSize=sizeArr[0];
        	Bitmap bm=BitmapFactory.decodeFile(item.path, options);
        	// Decoding with inSampleSize gives a power-of-two style reduction only, so a result
        	// whose width differs from the target is scaled to the exact target size and the
        	// decoded bitmap is recycled.
        	if (bm != null && bm.getWidth() != sizeArr[1]) {
        	    Bitmap bitmap = Bitmap.createScaledBitmap(bm, sizeArr[1], sizeArr[2], true);
        	    if(!bm.isRecycled())bm.recycle();
        	    bm = bitmap;
        	}
        	// A failed decode returns the failure result and writes nothing.
        	if(bm == null) return newWH;
			String tempExtName = FileUtil.getExtension(item.path);
			// PNG sources are saved as PNG, everything else as JPEG, both at quality 85 with the
			// clip's rotation passed to the save call.
			if(tempExtName.equalsIgnoreCase("png")){
				FileUtil.saveBitmapAsPng(bm, item.cacheImagePath,85, item.video_rotate);
			}else{
				FileUtil.saveBitmapAsJpg(bm, item.cacheImagePath,85, item.video_rotate);
			}
			if(!bm.isRecycled())bm.recycle();
			System.gc();
		} catch (Exception e) {
			e.printStackTrace();
			return newWH;
		}
	    newWH[0] = 1;
	    newWH[1] = sizeArr[1];
	    newWH[2] = sizeArr[2];
		return newWH;
	}

	
	/**
	 * 
	 * @param width
	 * @param height
	 * @return [0]:缩放比例值,[1]:实际宽度,[2]:实际高度
	 */
	private int[] getCacheImageDownSampleSize(int width,int height){
		// Works on the long and short sides so orientation does not matter, then swaps back at the
		// end. For example, if standardW is 1280 and standardH is 720, a 4000x3000 image gives w1
		// = 3 and w2 = 4, so the sample size is 4. Since 3000/4 = 750 is at least 720, height is
		// limited: the result is {4, 960, 720}.
		int realW = Math.max(width, height);
		int realH = Math.min(width, height);
		int screenW = Math.max(App.screenWidth, App.screenHeight);
		int screenH = Math.min(App.screenWidth, App.screenHeight);
		int[] sizeArray = {1,1,1};
		
		int widthStand = FxConfig.getStandardSize(true);
		int heightStand = FxConfig.getStandardSize(false);
		int realStandardW = Math.max(widthStand,heightStand);
		int realStandardH = Math.min(widthStand,heightStand);
		int standardW = Math.min(realStandardW, screenW);
		int standardH = Math.min(realStandardH, screenH);
		
		// A zero standard side gives ratio 1, and integer truncation to 0 is raised to 1, so the
		// sample size is never below 1 and there is no division by zero.
		int w1 = standardW > 0 ? (int)(1.0f*realW/standardW) : 1;
		w1 = (w1 == 0 ? 1 : w1);
		int w2 = standardH > 0 ? (int)(1.0f*realH/standardH) : 1;
		w2 = (w2 == 0 ? 1 : w2);
		// Taking the larger ratio makes both sampled sides fit their limits.
		sizeArray[0] = Math.max(w1, w2);
		
		// Height-limited first, then width-limited, otherwise the sampled width is kept. In each
		// case the other side follows the source aspect ratio in integer arithmetic.
		if(standardH <= realH/sizeArray[0]){
			//高受限
			sizeArray[2] = standardH;
			sizeArray[1] = sizeArray[2]*realW/realH;
		}else if(standardW <= realW/sizeArray[0]){
			//宽受限
			sizeArray[1] = standardW;
			sizeArray[2] = sizeArray[1]*realH/realW;
		}else if(standardW > realW/sizeArray[0]){
			//宽等于采样后的宽
			sizeArray[1] = realW/sizeArray[0];
			sizeArray[2] = sizeArray[1]*realH/realW;
		}
		// Portrait sources get the two sides swapped back, so 3000x4000 in the example above
		// returns {4, 720, 960}.
		if(width < height){
			int temp = sizeArray[1];
			sizeArray[1] = sizeArray[2];
			sizeArray[2] = temp;
		}
		return sizeArray;
	}
	
	
	/**
	 * Refreshes a video clip's size, rotation and duration on a new thread; the clip is returned
	 * to the caller before this finishes.
	 */
	private void initVideoRealClip(final MediaClip clip){
		isPrcVideoRel++;
		final int prcVideoRelIndex = isPrcVideoRel;
		final String SYNC_FLAG_VIDEOREAL = "serializableImgData"; 
		Thread t = new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					synchronized (SYNC_FLAG_VIDEOREAL) {
						// The native library is loaded here only when the project has at most one
						// clip.
						if(mMediaCollection.clipArray == null || mMediaCollection.clipArray.size() <= 1){
							Tools.loadFfmpegLibrary();
						}
						int[] s = Tools.getVideoRealWidthHeight(clip.path);
						int mod = s[2] % 180;
						if(mod == 0){
							clip.video_w = s[0];
							clip.video_h = s[1];
						}else{
							clip.video_w = s[1];
							clip.video_h = s[0];
						}
						clip.video_w_real = s[0];
						clip.video_h_real = s[1];
						clip.video_rotate = s[2];
						clip.duration = s[3];
						// Resets the pending counter only if no higher-numbered read was started
						// after this one.
						if(prcVideoRelIndex >= isPrcVideoRel){
							isPrcVideoRel = 0;
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		t.start();
	}

	/**
	 * 清空片段并设置为单个片段
	 * @param clip
	 */
	public void addClip(MediaClip clip){
		// Replaces the whole clip list with this one clip without renumbering or touching
		// clipTotalNum; clipArray must not be null.
		mMediaCollection.clipArray.clear();
		mMediaCollection.clipArray.add(clip);
	}
	
	/**
	 * The limit counts clips still to be added: with 95 clips and addCount 5, 95 + 5 reaches 100
	 * and returns 4.
	 */
	public int addClip(String path,int addCount,int clipType){
		if (mMediaCollection.clipArray == null){
			mMediaCollection.clipArray = new ArrayList<MediaClip>();
		}else if(mMediaCollection.clipArray.size()+addCount >= 100){
			//如果超出每次添加的最大值
			return 4;
		}
		MediaClip item = new MediaClip(outputFilePath ,tempDir);
		item.path = path;
		item.clipType = clipType;
		mMediaCollection.clipTotalNum ++;
		String extension = Tools.getExtension(path);
		if(extension == null){
			return 2;
		}
		// Any extension that is not one of the three video ones, recognised or not, is added as an
		// image with the fixed 2000 ms setup.
		if(extension.equals("3gp")||extension.equals("mp4")||extension.equals("m4v")){
		}else{
			item.mediaType = 1;
			item.duration = 2000;
			int[] imageInfo = BitmapRotator.getImageInfo(item.path);
			item.video_w_real = imageInfo[0];
			item.video_h_real = imageInfo[1];
			item.video_rotate = imageInfo[2];
			item.startTime = 0;
			item.endTime = 0;
			mMediaCollection.clipArray.add(item);
			
			updateIndex();
			return 0;
		}
		int[] s = null;
		item.mediaType = 0;
		s = Tools.getVideoRealWidthHeight(item.path);
		// Same pixel-count limit as the other overloads, but this overload does not call
		// Tools.loadFfmpegLibrary first.
		if(s[0]*s[1] > FxConfig.MAX_H*FxConfig.MAX_W){
			HashMap<String, String> map = new HashMap<String, String>();  
			App aApp = App.getInstance();
			map.put("videowh", s[0]+"*"+s[1]);
			map.put("rotation", s[2]+"");
			map.put("maxwh", FxConfig.MAX_W+"*"+FxConfig.MAX_H);
			map.put("appver", DeviceUtil.getVersionName(aApp));
			map.put("os:", DeviceUtil.getAndroidVersionName());
			map.put("cpuname", DeviceUtil.getCpuName());
			map.put("model", DeviceUtil.getModel());
			map.put("androidid", DeviceUtil.getAndroidId(aApp));
			c.a(aApp, "TOO_BIG_VIDEO_ADD", map); 
			return 1;
		}
		if(s[2]%180 == 0){
			item.video_w = s[0];
			item.video_h = s[1];
		}else{
			item.video_w = s[1];
			item.video_h = s[0];
		}
		item.video_w_real = s[0];
		item.video_h_real = s[1];
		item.video_rotate = s[2];
		item.duration = s[3];
		// A zero in the fifth probe value makes this overload return 3 and leave the list
		// unchanged.
		if(s[4] == 0){
			return 3;
		}
		mMediaCollection.clipArray.add(item);
		
		updateIndex();
		return 0;
	}
	
	/**
	 * 重置指定索引的片段
	 * @param clipIndex 片段索引
	 * @param item
	 */
	public void resetClip(int clipIndex,MediaClip item){
		// An out-of-range index is ignored, but indexes are renumbered either way.
		if(mMediaCollection.clipArray != null){
			if(clipIndex >= 0 && clipIndex < mMediaCollection.clipArray.size()){
				mMediaCollection.clipArray.set(clipIndex, item);
			}
			updateIndex();
		}
	}
	
	/**
	 * Invalid indexes are ignored; updateIndex still runs.
	 */
	public void deleteClip(int index){
		if (mMediaCollection.clipArray != null){
			if(index >= 0 && index < mMediaCollection.clipArray.size()){
				mMediaCollection.clipArray.remove(index);
			}
			updateIndex();
		}
	}
	
	/**
	 * Removes only the first clip whose path matches. The break is required because removing
	 * inside a for-each loop and then continuing would throw ConcurrentModificationException.
	 */
	public void deleteClip(String path){
		if (mMediaCollection.clipArray != null){
			for(MediaClip item:mMediaCollection.clipArray){
				if(item.path != null && item.path.equals(path)){
					mMediaCollection.clipArray.remove(item);
					break;
				}
			}
			updateIndex();
		}
	}
	
	/**
	 * Each loop keeps the last clip whose path matches. Both paths must be present: a missing one
	 * gives indexOf -1, and Collections.swap then throws.
	 */
	public void swapClip(String path1, String path2){
		if (mMediaCollection.clipArray != null){
			MediaClip item1 = null;
			for (MediaClip item : mMediaCollection.clipArray)
			{
				item1 = (item.path != null && item.path.equals(path1))? item : item1;
			}
			MediaClip item2 = null;
			for (MediaClip item : mMediaCollection.clipArray)
			{
				item2 = (item.path != null && item.path.equals(path2))? item : item2;
			}
			int i1, i2 = 0;
			i1 = mMediaCollection.clipArray.indexOf(item1);
			i2 = mMediaCollection.clipArray.indexOf(item2);
			Collections.swap(mMediaCollection.clipArray, i1, i2);
			updateIndex();
		}
	}
	
	/**
	 * Append clips keep their own index and are skipped in the count: [append, A, B, append] gives
	 * A index 0 and B index 1, while the append clips keep -1 and -2 from addClipAppend.
	 */
	public void updateIndex()
	{
		int i = 0;
		if (mMediaCollection.clipArray != null)
		{
			for (MediaClip item : mMediaCollection.clipArray)
			{
				if(!item.isAppendClip){
					item.index = i;
					i++;
				}
			}	
		}
	}
	
	/**
	 * 获取当前MediaClip
	 * @return
	 */
	public MediaClip getCurrentClip() {
		// An index at or past the end is reset to 0, so setToNextClip can step past the last clip
		// and playback wraps to the first.
		if (mMediaCollection.clipArray == null || mMediaCollection.clipArray.size() == 0)
			return null;
		
		if(mPlayIndex >= mMediaCollection.clipArray.size()){
			mPlayIndex = 0;
		}
		
		return mMediaCollection.clipArray.get(mPlayIndex);
	}
	
	public void setCurrentClip(int value){
		this.mPlayIndex = value;
	}
	
	/**
	 * No bound is applied here; getCurrentClip does the wrapping.
	 */
	public void setToNextClip(){
		mPlayIndex ++;
	}
	
	/**
	 * 获取当前MediaClip索引
	 * @return
	 */
	public int getCurrentClipIndex(){
		return mPlayIndex;
	}
	
	/**
	 * 获取保存的MediaClip集合
	 * @return
	 */
	public ArrayList<MediaClip> getClipArray() {
		// Returns the live list, so changes made through it edit the project directly; updateIndex
		// is not run for them.
		return mMediaCollection.clipArray;
	}

	/**
	 * Replaces the list reference without renumbering; call updateIndex if indexes matter.
	 */
	public void setClipArray(ArrayList<MediaClip> clipArray){
		mMediaCollection.clipArray = clipArray;
	}
	
	/**
	 * 保存当前TextureView的width和height
	 * @param width
	 * @param height
	 */
	public void setDisplaySize(int width, int height) {
		// Each side is rounded down to a multiple of 8: 1085x1923 is stored as 1080x1920.
		int w8 = width-width%8;
		int h8 = height-height%8;
		
		mMediaCollection.display_width = w8;
		mMediaCollection.display_height = h8;

	}
	
	/**
	 * 获取当前TextureView的width
	 * @return
	 */
	public int getDisplayWidth() {
		return mMediaCollection.display_width;
	}
	
	/**
	 * 获取当前TextureView的height
	 * @return
	 */
	public int getDisplayHeight() {
		return mMediaCollection.display_height;
	}
	
	/**
	 * When music volume is not kept separately, the new entry takes musicset_video from the first
	 * sound entry, or else from the first voice entry, so all entries share one music level.
	 */
	public void addSoundEntity(SoundEntity item){
		if(mMediaCollection.soundList == null){
			mMediaCollection.soundList = new ArrayList<SoundEntity>();
		}
		if(!FxConfig.separateMusicVolume){
			if(mMediaCollection.soundList != null && mMediaCollection.soundList.size() > 0){
				item.musicset_video = mMediaCollection.soundList.get(0).musicset_video;
			}else if(mMediaCollection.voiceList != null && mMediaCollection.voiceList.size() > 0){
				item.musicset_video = mMediaCollection.voiceList.get(0).musicset_video;
			}
		}
		mMediaCollection.soundList.add(item);
		
		// Keeps the sound list ordered by timeline start, which the start-time lookups below walk
		// in order.
		Comparator<SoundEntity> comparator = new Comparator<SoundEntity>(){
			@Override
			public int compare(SoundEntity obj1, SoundEntity obj2) {
				return Integer.valueOf(obj1.gVideoStartTime).compareTo(Integer.valueOf(obj2.gVideoStartTime));
			}
		};
		Collections.sort(mMediaCollection.soundList, comparator);
	}
	
	public ArrayList<SoundEntity> getSoundList(){
		return mMediaCollection.soundList;
	}
	public void setSoundList(ArrayList<SoundEntity> soundList){
		mMediaCollection.soundList = soundList;
	}
	
	/**
	 * Sums the trimmed span end_time - start_time of each sound, without capping at the file
	 * duration.
	 */
	public int getClipsTotalDuration(){
		int rtn = 0;
		if(mMediaCollection.soundList != null){
			for(SoundEntity item : mMediaCollection.soundList){
				rtn += item.end_time -item.start_time;
			}
		}
		return rtn;
	}

	/**
	 * Caps each span at what the file can give: start 1000, end 9000, duration 6000 counts 5000,
	 * not 8000.
	 */
	public int getRealClipsTotalDuration(){
		int rtn = 0;
		if(mMediaCollection.soundList != null){
			for(SoundEntity item : mMediaCollection.soundList){
				rtn += (item.end_time - item.start_time) > (item.duration - item.start_time)
						? (item.duration - item.start_time) : (item.end_time - item.start_time);
			}
		}
		return rtn;
	}
	
	/**
	 * Rebuilds the sound entries that come from clips' own audio. Runs only while isCameraAudio is
	 * set, clears it, and sets it again only if some clip still has a videoSound.
	 */
	public void addCameraClipAudio(){
		if(isCameraAudio){
			isCameraAudio = false;
			//先删除
			ArrayList<SoundEntity> tempArray = new ArrayList<SoundEntity>();
			// The musicset_video of the first entry, camera or not, is remembered before camera
			// entries are dropped and is restored onto the new first entry at the end.
			int musicSet = -1;
			if(mMediaCollection.soundList != null){
				for(SoundEntity item:mMediaCollection.soundList){
					if(musicSet == -1){
						musicSet = item.musicset_video;
					}
					if(!item.isCamera){
						tempArray.add(item);
						continue;
					}
				}
			}
			mMediaCollection.soundList = tempArray;
			tempArray = null;
			
			if (mMediaCollection.clipArray != null){
				int totalTime = 0;
				for(MediaClip item:mMediaCollection.clipArray){
					if(item.videoSound != null){
						isCameraAudio = true;
						// Each clip's audio spans its place on the timeline: after a 2000 ms image
						// with no transition, an untrimmed 5000 ms video gets gVideoStartTime 2000
						// and gVideoEndTime 2000 + 5000 - 1 = 6999.
						addClipAudio(item.videoSound.name, item.videoSound.path,item.videoSound.start_time,
								item.videoSound.end_time, item.videoSound.duration, 
								true, totalTime, item.duration+totalTime-1,true,false);
					}
					// Timeline time advances the same way as getClipStartTime: images add duration
					// plus a transition for index above 0, and videos add their trimmed span or
					// full duration.
					if(item.mediaType == VideoEditData.IMAGE_TYPE){
						totalTime += item.duration;
						if(item.index > 0 && item.fxTransEntityNew != null && (item.fxTransEntityNew.transId > -1 ||
								item.fxTransEntityNew.effectPath != null) ){
							totalTime += (int) (item.fxTransEntityNew.duration * 1000);
						}
	    	        }else{
			    		if(item.startTime == 0 && item.endTime == 0){
			    			totalTime += item.duration;
			    		}else{
			    			totalTime += (item.endTime - item.startTime);
			    		}
	    	        }
				}
				
				if(mMediaCollection.soundList != null && mMediaCollection.soundList.size() > 0){
					if(musicSet >= 0){
						mMediaCollection.soundList.get(0).musicset_video = musicSet;
					}
				}
			}
		}
	}
	
	/**
	 * Turns camera entries into ordinary sounds and drops each clip's videoSound, then clears
	 * isCameraAudio so addCameraClipAudio no longer rebuilds them.
	 */
	public void upCameraClipAudio(){
		if(isCameraAudio && mMediaCollection.soundList != null){
			for(SoundEntity item:mMediaCollection.soundList){
				if(item.isCamera){
					item.isCamera = false;
				}
			}
			if(mMediaCollection.clipArray != null){
				for(MediaClip item:mMediaCollection.clipArray){
					if(item.videoSound != null){
						item.videoSound = null;
					}
				}
			}
			isCameraAudio = false;
		}
	}
	
	/**
	 * Creates and appends a sound entry without sorting the list, unlike addSoundEntity.
	 */
	public SoundEntity addClipAudio(String name,String path, int start_time,int end_time,int duration,
			boolean isLoop,int gVideoStartTime,int gVideoEndTime,boolean isCamera,boolean isTheme){
		if(mMediaCollection.soundList == null){
			mMediaCollection.soundList = new ArrayList<SoundEntity>();
		}
		SoundEntity item = new SoundEntity();
		item.name = name;
		item.path = path;
		item.local_path = path;
		item.start_time = start_time;
		// An end time not after the start falls back to the duration: start 3000, end 0, duration
		// 8000 gives end_time 8000.
		if(end_time > start_time){
			item.end_time = end_time;
		}else{
			item.end_time = duration;
		}
		item.gVideoEndTime = gVideoEndTime;
		item.gVideoStartTime = gVideoStartTime;
		item.duration = duration;
		item.isLoop = isLoop;
		item.isCamera = isCamera;
		item.isTheme = isTheme;
		// Camera audio starts with musicset_video 0, but the shared-volume copy below replaces it
		// when separateMusicVolume is off and the lists have entries.
		if(isCamera){
			item.musicset_video = 0;
		}
		if(!FxConfig.separateMusicVolume){
			if(mMediaCollection.soundList != null && mMediaCollection.soundList.size() > 0){
				item.musicset_video = mMediaCollection.soundList.get(0).musicset_video;
			}else if(mMediaCollection.voiceList != null && mMediaCollection.voiceList.size() > 0){
				item.musicset_video = mMediaCollection.voiceList.get(0).musicset_video;
			}
		}
		mMediaCollection.soundList.add(item);
		return item;
	}
	
	/**
	 * The entry is matched by timeline start only; the first one with an equal gVideoStartTime is
	 * updated.
	 */
	public void updateSoundEntity(SoundEntity fxSoundEntity) {
		if(mMediaCollection.soundList != null){
			for(SoundEntity item : mMediaCollection.soundList){
				if(item.gVideoStartTime == fxSoundEntity.gVideoStartTime){
					item.path = fxSoundEntity.path;
					item.start_time = fxSoundEntity.start_time;
					item.end_time = fxSoundEntity.end_time;
					item.isLoop = fxSoundEntity.isLoop;
					item.name = fxSoundEntity.name;
					break;
				}
			}
		}else{
			LogUtil.debug(TAG, "updateSoundEntity textList is NULL");
		}
	}
	
	/**
	 * The hit range uses the full file duration, not the trimmed span: an entry at 4000 with
	 * duration 6000 is removed for any time from 4000 up to 9999. Only the first hit is removed,
	 * and the break avoids ConcurrentModificationException.
	 */
	public void deleteSoundEntity(int time) {
		if(mMediaCollection.soundList != null){
			for(SoundEntity item : mMediaCollection.soundList){
				
				int total = item.gVideoStartTime + item.duration;
				if( time >= item.gVideoStartTime && time < total){
					mMediaCollection.soundList.remove(item);
					break;
				}
			}
		}
	}
	/**
	 * The sound list must exist and hold at least one entry, since get(0) runs before the null
	 * check. The three paths are built on the collection's own tempDir field, not on the tempDir
	 * given to the constructor.
	 */
	public void updateTrimMusicInfo(){
		SoundEntity item = getSoundList().get(0);//这里限制一首背景音乐
		if(item != null){
			String extname = Tools.getExtension(item.path);
			if(extname != null){
				mMediaCollection.backgroundMusicTrimInputPath = mMediaCollection.tempDir+"trim_input"+"."+extname;
				mMediaCollection.backgroundMusicTrimOutputPath = mMediaCollection.tempDir+"trim_output"+"."+extname;
				mMediaCollection.tmpBackgroundMusicInputFilePath =mMediaCollection.tempDir+"trim_inputs.txt";
			}
		}
	}
	/**
	 * The hit range here is the trimmed span: start 2000, trimmed 1000 to 4000 covers times 2000
	 * up to 4999. Returns the first match in list order.
	 */
	public SoundEntity getSoundEntity(int time){
		if(mMediaCollection.soundList != null){
			for(SoundEntity item : mMediaCollection.soundList){
				
				float total = item.gVideoStartTime + (item.end_time - item.start_time);
				if( time >= item.gVideoStartTime &&  time < total){
					return item;
				}
			}
		}
		return null;
	}
	/**
	 * Same shared-volume copy and start-time sort as addSoundEntity, applied to the voice list.
	 */
	public void addVoiceEntity(SoundEntity item){
		if(mMediaCollection.voiceList == null){
			mMediaCollection.voiceList = new ArrayList<SoundEntity>();
		}
		if(!FxConfig.separateMusicVolume){
			if(mMediaCollection.soundList != null && mMediaCollection.soundList.size() > 0){
				item.musicset_video = mMediaCollection.soundList.get(0).musicset_video;
			}else if(mMediaCollection.voiceList != null && mMediaCollection.voiceList.size() > 0){
				item.musicset_video = mMediaCollection.voiceList.get(0).musicset_video;
			}
		}
		mMediaCollection.voiceList.add(item);
		
		Comparator<SoundEntity> comparator = new Comparator<SoundEntity>(){
			@Override
			public int compare(SoundEntity obj1, SoundEntity obj2) {
				return Integer.valueOf(obj1.gVideoStartTime).compareTo(Integer.valueOf(obj2.gVideoStartTime));
			}
		};
		Collections.sort(mMediaCollection.voiceList, comparator);
	}
	public ArrayList<SoundEntity> getVoiceList(){
		return mMediaCollection.voiceList;
	}
	/**
	 * True when some voice entry is not looping; an empty or missing list gives false.
	 */
	public boolean hasAudio(){
		boolean rtn = false;
		if(mMediaCollection.voiceList == null || mMediaCollection.voiceList.size() == 0)
			return rtn;
		for(SoundEntity item : mMediaCollection.voiceList){
			if(!item.isLoop){
				rtn = true;
				break;
			}
		}
		return rtn;
	}
	/**
	 * True when some real image clip exists; append clips are also images but are ignored here.
	 */
	public boolean hasPicture(){
		boolean rtn = false;
		if(mMediaCollection.clipArray == null || mMediaCollection.clipArray.size() == 0)
			return rtn;
		for(MediaClip item : mMediaCollection.clipArray){
			if(item.mediaType == 1 && !item.isAppendClip){
				rtn = true;
				break;
			}
		}
		return rtn;
	}
	public void setVoiceList(ArrayList<SoundEntity> voiceList){
		mMediaCollection.voiceList = voiceList;
	}
	/**
	 * Sums trimmed spans of voice entries without capping at the file duration.
	 */
	public int getVoiceTotalDuration(){
		int rtn = 0;
		if(mMediaCollection.voiceList != null){
			for(SoundEntity item : mMediaCollection.voiceList){
				rtn += item.end_time -item.start_time;
			}
		}
		return rtn;
	}
	/**
	 * Same capping rule as getRealClipsTotalDuration, over the voice list.
	 */
	public int getRealVoicesTotalDuration(){
		int rtn = 0;
		if(mMediaCollection.voiceList != null){
			for(SoundEntity item : mMediaCollection.voiceList){
				rtn += (item.end_time - item.start_time) > (item.duration - item.start_time) 
						? (item.duration - item.start_time) : (item.end_time - item.start_time);
			}
		}
		return rtn;
	}
	private int step = 0;
	/**
	 * Unlike addClipAudio it sets no gVideoEndTime, isCamera or isTheme, and appends without
	 * sorting.
	 */
	public SoundEntity addClipVoice(String name,String path,int gVideoStartTime, int start_time,int end_time,int duration,boolean isLoop){
		if(mMediaCollection.voiceList == null){
			mMediaCollection.voiceList = new ArrayList<SoundEntity>();
		}
		step++;
		SoundEntity item = new SoundEntity();
		item.gVideoStartTime = gVideoStartTime;
		item.name = name;
		item.path = path;
		item.local_path = path;
		item.start_time = start_time;
		if(end_time > start_time){
			item.end_time = end_time;
		}else{
			item.end_time = duration;
		}
		item.duration = duration;
		item.isLoop = isLoop;
		if(!FxConfig.separateMusicVolume){
			if(mMediaCollection.soundList != null && mMediaCollection.soundList.size() > 0){
				item.musicset_video = mMediaCollection.soundList.get(0).musicset_video;
			}else if(mMediaCollection.voiceList != null && mMediaCollection.voiceList.size() > 0){
				item.musicset_video = mMediaCollection.voiceList.get(0).musicset_video;
			}
		}
		mMediaCollection.voiceList.add(item);
		return item;
	}
	
	/**
	 * Matches by gVideoStartTime and updates only the first match.
	 */
	public void updateVoiceEntity(SoundEntity fxSoundEntity) {
		if(mMediaCollection.voiceList != null){
			for(SoundEntity item : mMediaCollection.voiceList){
				if(item.gVideoStartTime == fxSoundEntity.gVideoStartTime){
					item.path = fxSoundEntity.path;
					item.start_time = fxSoundEntity.start_time;
					item.end_time = fxSoundEntity.end_time;
					item.isLoop = fxSoundEntity.isLoop;
					item.name = fxSoundEntity.name;
					break;
				}
			}
		}else{
			LogUtil.debug(TAG, "updateVoiceEntity textList is NULL");
		}
	}
	
	/**
	 * Same full-duration hit range and single removal as deleteSoundEntity.
	 */
	public void deleteVoiceEntity(int time) {
		if(mMediaCollection.voiceList != null){
			for(SoundEntity item : mMediaCollection.voiceList){
				
				int total = item.gVideoStartTime + item.duration;
				if( time >= item.gVideoStartTime && time < total){
					mMediaCollection.voiceList.remove(item);
					break;
				}
			}
		}
	}
	
	/**
	 * First voice whose trimmed span on the timeline contains the time, or null.
	 */
	public SoundEntity getVoiceEntity(int time){
		SoundEntity item = null;
		if(mMediaCollection.voiceList != null){
			for(SoundEntity item2 : mMediaCollection.voiceList){
				float total = item2.gVideoStartTime + (item2.end_time - item2.start_time);
				if( time >= item2.gVideoStartTime &&  time < total){
					item = item2;
					break;
				}
			}
		}
		return item;
	}
	
	/**
	 * 保存 转换后的分辨率
	 * @param width
	 * @param height
	 */
	public void setOutputWidthHeight(int width,int height){
		mMediaCollection.outputVideoWidth = width;
		mMediaCollection.outputVideoHeight = height;
	}
	
	/**
	 * 返回 转换后的宽度
	 */
	public int getOutputWidth(){
		return mMediaCollection.outputVideoWidth;
	}
	
	/**
	 * 返回 转换后的高度
	 */
	public int getOutputHeight(){
		return mMediaCollection.outputVideoHeight;
	}
	
	/**
	 * 记录背景音乐是否剪切以及ZeroFill参数
	 */
	public void setBackgroundMusicParam(int trimornot,int zeroFill){
		mMediaCollection.backgroundMusicTrimorNot = trimornot;
		mMediaCollection.backgroundMusicZeroFill = zeroFill;
	}
	
	/**
	 * 获取背景音乐是否剪切
	 * @return
	 */
	public int getBackgroundMusicTrimorNot(){
		return mMediaCollection.backgroundMusicTrimorNot;
	}
	
	/**
	 * 获取背景音乐ZeroFill参数
	 * @return
	 */
	public int getBackgroundMusicZeroFill(){
		return mMediaCollection.backgroundMusicZeroFill;
	}
	
	/**
	 * 根据电影的索引查询之前电影的总时长
	 * @param clipIndex
	 * @return
	 */
	public int getPreviousClipsDuration(int clipIndex){
		// Sums the lengths of clips before the given list position, without transition time: an
		// untrimmed 3000 ms clip then a video trimmed from 1000 to 4000 gives 6000 for position 2.
		// A position past the end returns the total.
		if(mMediaCollection.clipArray == null || mMediaCollection.clipArray.size() == 0){
			return 0;
		}
		int duration = 0;
		for (MediaClip item : mMediaCollection.clipArray){
			if(mMediaCollection.clipArray.indexOf(item) == clipIndex){
				return duration;
			}
			if(item.startTime == 0 && item.endTime == 0){
				duration += item.duration;
			}else{
				duration += (item.endTime - item.startTime);
			}
		}
		return duration;
	}

	/**
	 * 获取导出视频的类型
	 * -1:单个未裁剪的视频
	 * 0:单个裁剪过的视频
	 * 1:需要合成
	 * @return
	 */
	public int getConvertType(){
		// Any clip count other than one means the export must be composed. The clip list must not
		// be null here.
		if (mMediaCollection.clipArray.size() != 1){
			return 1;
		}
		MediaClip clip = mMediaCollection.clipArray.get(0);
		
		// flagMulti is true when any project-wide setting needs composing: clip editor mode,
		// square mode, videoMode 1, any sound or voice, a theme id above 0, or a title index above
		// 1.
		boolean flagMulti = !(!isEditorClip && !squareModeEnabled && videoMode != 1
				&& (mMediaCollection.soundList == null || mMediaCollection.soundList.size() <= 0)
				&& (mMediaCollection.voiceList == null || mMediaCollection.voiceList.size() <= 0)
				&& (fxThemeU3DEntity==null||fxThemeU3DEntity.fxThemeId<=0)
				&& (titleEntity ==null||titleEntity.index<=1));
		
		// A single clip can be exported directly only if it is an unmuted video with no transition
		// or filter, flagMulti is false, and there are no stickers, drawn stickers, texts or
		// watermarks.
		if(!(clip.mediaType == VideoEditData.VIDEO_TYPE && !clip.isMute 
				&& !flagMulti//多配音
				&& (clip.fxTransEntityNew == null ||( clip.fxTransEntityNew.transId==-1&&clip.fxTransEntityNew.effectPath ==null)) //转场
				&& (clip.fxFilterEntity == null || clip.fxFilterEntity.filterId == -1) //滤镜
				//贴纸个数
				&& (mMediaCollection.stickerList == null || mMediaCollection.stickerList .size() == 0)
				&& (mMediaCollection.drawStickerList == null || mMediaCollection.drawStickerList.size() == 0)
				//字幕
				&& (mMediaCollection.textList == null || mMediaCollection.textList.size() == 0)
				//水印
				&& (mMediaCollection.waterMarkStickerList == null || mMediaCollection.waterMarkStickerList.size() == 0) 
				)){
			return 1;
		}
		
		// Both trim times 0 means the clip is used whole, which is -1; any trim gives 0.
		if(clip.startTime==0&&clip.endTime==0)
			return  -1;
		else
			return 0;
	}
	
	/**
	 * 设置导出质量
	 * @param value
	 */
	public void setOutputQuality(int value){
		this.mOutputQuality = value;
	};
	
	/**
	 * 获取导出质量
	 * @return
	 */
	public int getOutputQuality(){
		return this.mOutputQuality;
	}
	
	/**
	 * 查询所有片段的总时长
	 * @param containTransTime 是否包含图片转场时长
	 * @return
	 */
	public int getTotalDuration(boolean containTransTime) {
		// Images add their duration plus transition time; videos add their trimmed span or full
		// duration.
		if (mMediaCollection.clipArray == null) {
			return 0;
		}
		if(mMediaCollection.clipArray.size() == 0){
			return 0;
		}
		// Head and tail append clips get no transition. With [append, img, img, append], only
		// position 2 adds a transition: headRule needs a position above 1 and tailRule excludes
		// the last. Without appends, every image after the first counts.
		boolean firstHasAppend = mMediaCollection.clipArray.get(0).isAppendClip;
		boolean lastHasAppend  = mMediaCollection.clipArray.get(mMediaCollection.clipArray.size()-1).isAppendClip;
		int totalDuration = 0;
		int clipIndex = -1;
		for (MediaClip item : mMediaCollection.clipArray) {
			clipIndex++;
			if(item.mediaType == VideoEditData.IMAGE_TYPE){
				totalDuration += item.duration;
				boolean headRule = (!firstHasAppend && clipIndex > 0 || firstHasAppend && clipIndex>1);//头部附加片段不计转场
				boolean tailRule = (lastHasAppend && (lastHasAppend && clipIndex<(mMediaCollection.clipArray.size()-1)) || !lastHasAppend);//尾部附加片段不计转场
				LogUtil.debug(null, "BatchTimeTest clipIndex:"+clipIndex+" headRule:"+headRule+" tailRule:"+tailRule+" item.duration:"+item.duration+" totalDuration:"+totalDuration);
				if(containTransTime && headRule && tailRule){
					if(item.fxTransEntityNew!=null){
						if(item.fxTransEntityNew.transId > -1||item.fxTransEntityNew.effectPath != null){
							totalDuration += (int) (item.fxTransEntityNew.duration*1000);
							LogUtil.debug(null, "BatchTimeTest item.fxTransEntityNew.duration:"+(int) (item.fxTransEntityNew.duration*1000)+" totalDuration:"+totalDuration);
						}
					}
				}
			}else{
				// Video clips never add transition time in this sum.
				if (item.startTime == 0 && item.endTime == 0) {
					totalDuration += item.duration;
					LogUtil.debug(null, "BatchTimeTest clipIndex:"+clipIndex+" item.duration:"+item.duration+" totalDuration:"+totalDuration);
				} else {
					totalDuration += (item.endTime - item.startTime);
					LogUtil.debug(null, "BatchTimeTest clipIndex:"+clipIndex+" item.duration:"+(item.endTime - item.startTime)+" totalDuration:"+totalDuration);
				}
			}
		}
		return totalDuration;
	}
	
	/**
	 * 根据电影的索引查询电影开始的时间
	 * @param index 0<=index<电影的总个数
	 * @return
	 */
	public int getClipStartTime(int index){
		// Searches by the clip's index field, not its list position, so append clips (-1, -2) are
		// never matched. With at most one clip it returns 0; an index that is not found returns
		// the full length.
		int startTime = 0;
		if(mMediaCollection.clipArray == null || mMediaCollection.clipArray.size() <= 1){
			return startTime;
		}
		boolean firstHasAppend = mMediaCollection.clipArray.get(0).isAppendClip;
		for (MediaClip item : mMediaCollection.clipArray){
			if(item.index == index){
				return startTime;
			}
			if(item.mediaType == VideoEditData.IMAGE_TYPE){
				startTime += item.duration;
				// As in getTotalDuration, every real image clip but the first (index 0) adds its
				// transition, with or without a head append.
				if((!firstHasAppend && item.index >= 1
						|| firstHasAppend && item.index >= 1) && item.fxTransEntityNew !=null
						&& (item.fxTransEntityNew.transId > -1||item.fxTransEntityNew.effectPath != null) ){
					startTime += (int) (item.fxTransEntityNew.duration*1000);
				}
	        }else{
	        	if(item.startTime == 0 && item.endTime == 0){
	        		startTime += item.duration;
	        	}else{
	        		startTime += (item.endTime - item.startTime);
	        	}
	        }
		}
		return startTime;
	}
	
	
	/**
	 * Shortcut that includes transition time.
	 */
	public int getTotalDuration() {
		return getTotalDuration(true);
	}
	/**
	 * 查询图片片段的转场总时长
	 * @return
	 */
	public int getTotalTransDuration(){
		// Adds up only the transition time of image clips, using the same head and tail rules as
		// getTotalDuration.
		int totalDuration = 0;
		if(mMediaCollection.clipArray == null || mMediaCollection.clipArray.size() == 0){
			return totalDuration;
		}
		boolean firstHasAppend = mMediaCollection.clipArray.get(0).isAppendClip;
		boolean lastHasAppend  = mMediaCollection.clipArray.get(mMediaCollection.clipArray.size()-1).isAppendClip;
		int clipIndex = -1;
		for (MediaClip item : mMediaCollection.clipArray){
			clipIndex++;
			if (item.mediaType == VideoEditData.IMAGE_TYPE) {
				boolean headRule = (!firstHasAppend && clipIndex > 0 || firstHasAppend && clipIndex>1);
				boolean tailRule = (lastHasAppend && (lastHasAppend && clipIndex<(mMediaCollection.clipArray.size()-1)) || !lastHasAppend);
				if(headRule && tailRule){
					if(item.fxTransEntityNew!=null){
						if(item.fxTransEntityNew.transId > -1||item.fxTransEntityNew.effectPath != null){
							totalDuration += (int) (item.fxTransEntityNew.duration*1000);
						}
					}
				}
	        }else{
	        	continue;
	        }
		}
		return totalDuration;
	}
	
	/**
	 * Returns null instead of throwing for a missing list or an index out of range.
	 */
	public MediaClip getClip(int index){
		return mMediaCollection.clipArray != null && index < mMediaCollection.clipArray.size() && index >= 0
				? mMediaCollection.clipArray.get(index) : null;
	}
	
	/**
	 * 获取时间所在片段的index
	 * @param time
	 * @return
	 */
	public int getIndex(int time) {
		// With clip lengths 3000 and 2000, time 4000 lies strictly between 3000 and 5000 and
		// returns the second clip's index. Times exactly on a boundary, such as 0 or 3000, match
		// nothing and give 0.
		if (mMediaCollection.clipArray == null)
			return 0;
		for(int i=0; i<mMediaCollection.clipArray.size();i++) {
			int startTime = getDuration(i);
			int endTime = getDuration(i+1);
			if(startTime<time && time<endTime) {
				return mMediaCollection.clipArray.get(i).index;
			}
		}
		return 0;
	}
	
	/**
	 * 获取前count个片段的总时长
	 * @param count
	 * @return
	 */
	public int getDuration(int count) {
		// Count is clamped to the list size; zero or a negative count returns 0.
		if(mMediaCollection.clipArray == null)
			return 0;
		if(count > mMediaCollection.clipArray.size())
			count = mMediaCollection.clipArray.size();
		
		int duration = 0;
		for(int i=0;i<count;i++) {
			duration += mMediaCollection.clipArray.get(i).getAvailableDuration();
		}
		
		return duration;
	}
	
	
	/**
	 * delete text temp file
	 */
	public void deleteTextTempFile(){
		// Deletes the PNG files named by the per-clip text lists; the project-level text list is
		// not touched.
		if (mMediaCollection == null || mMediaCollection.clipArray == null || mMediaCollection.clipArray.size() < 1)
			return;
		
		for(Iterator<MediaClip> it = mMediaCollection.clipArray.iterator();it.hasNext();){
			MediaClip clip = it.next();
			
			ArrayList<TextEntity> textList = clip.textList;
			if(textList == null || textList.size()<=0)
				continue;
			for(Iterator<TextEntity> textit = textList.iterator();textit.hasNext();){
				TextEntity subTitleEntity = textit.next();
				String filepath = subTitleEntity.png_path;
				File file = new File(filepath);
				if(file != null && file.exists()){
					file.delete();
				}
			}
		}
	}
	
	/**
	 * 设置电影的颜色模式
	 * @param modeValue
	 */
	public void setmFilterMode(int modeValue){
		this.mFilterMode = modeValue;
	} 
	
	public int getmFilterMode(){
		return this.mFilterMode;
	}
	
	public void setMTransMode(int modeValue){
		this.mTransMode = modeValue;
	} 
	
	public int getMTransMode(){
		return this.mTransMode;
	}
	
	/**
	 * Returns null when the collection is missing; otherwise the list, which may itself be null
	 * until the first add.
	 */
	public ArrayList<MultiBgMusicEntity> getMultiBgMusicEntity(){
		return mMediaCollection == null 
				? null : mMediaCollection.mulBgEntitiesList;
	}
	
	/**
	 * A null entity is ignored; the list is created on the first add.
	 */
	public void addMultiBgMusicEntity(MultiBgMusicEntity entity){
		if(mMediaCollection == null || entity == null)
			return;
		if(mMediaCollection.mulBgEntitiesList == null){
			mMediaCollection.mulBgEntitiesList = new ArrayList<MultiBgMusicEntity>();
		}
		mMediaCollection.mulBgEntitiesList.add(entity);
	}
	
	/**
	 * Only the "image" load type changes anything. Both branches do the same thing: they set a
	 * default title entity and give every clip the single transition built here. Every clip holds
	 * the same FxTransEntityNew instance, so a change to one clip's object shows on all of them.
	 */
	public void addThemeDefault(boolean squareModeEnabled,int videoMode,String load_type){
		this.squareModeEnabled = squareModeEnabled;
		this.videoMode = videoMode;
		this.load_type = load_type;
		if(this.load_type.equals("image")){
			if(squareModeEnabled || videoMode == 1){
				setTitleEntity(FxManager.buildFxTitleEntity(1, FxManager.getFxOrdinal(1), null, true,false,0, 0));
				ArrayList<MediaClip> clips = getClipArray();
				int index = FxManager.getFxIndex(2010);
				FxTransEntityNew trans = new FxTransEntityNew();
				trans.index = index;
				trans.transId = 2010;
				trans.isTheme = true;
				for(int i = 0; i < clips.size(); i++){
					clips.get(i).fxTransEntityNew = trans;
				}
			}else{
				setTitleEntity(FxManager.buildFxTitleEntity(1, FxManager.getFxOrdinal(1), null, true,false,0, 0));
				ArrayList<MediaClip> clips = getClipArray();
				int index = FxManager.getFxIndex(2010);
				FxTransEntityNew trans = new FxTransEntityNew();
				trans.index = index;
				trans.transId = 2010;
				trans.isTheme = true;
				for(int i = 0; i < clips.size(); i++){
					clips.get(i).fxTransEntityNew = trans;
				}
			}
		}
	}
	
	/**
	 * Gives the sticker the current count as id and the current sort value, stores the initial
	 * size and rotation beside the live ones, then inserts it and re-sorts the list by start time.
	 */
	public FxStickerEntity addSticker(String path,int resId,String resName,float startTime,float endTime,float stickerPosX,float stickerPosY,
			float stickerWidth,float stickerHeight,int rotate,int[] border,float stickerModifyViewPosX,float stickerModifyViewPosY,
			float stickerModifyViewWidth,float stickerModifyViewHeight){
		if(mMediaCollection.stickerList == null){
			mMediaCollection.stickerList = new ArrayList<FxStickerEntity>();
		}
		FxStickerEntity item = new FxStickerEntity();
		item.id = stickerCount;
		item.sort = stickerSort;
		item.path = path;
		item.resId = resId;
		item.resName = resName;
		item.startTime = startTime;
		item.endTime = endTime;
		item.stickerPosX = stickerPosX;
		item.stickerPosY = stickerPosY;
		item.stickerWidth = stickerWidth;
		item.stickerHeight = stickerHeight;
		item.stickerInitWidth = stickerWidth;
		item.stickerInitHeight = stickerHeight;
		item.stickerRotation = rotate;
		item.stickerInitRotation = rotate;
		item.border = border;
		item.stickerModifyViewPosX = stickerModifyViewPosX;
		item.stickerModifyViewPosY = stickerModifyViewPosY;
		item.stickerModifyViewWidth = stickerModifyViewWidth;
		item.stickerModifyViewHeight = stickerModifyViewHeight;
		mMediaCollection.stickerList.add(item);
		// Start times in seconds are compared as whole milliseconds after truncation, so 1.2345
		// and 1.2349 compare equal.
		Comparator<FxStickerEntity> mStickerComparator = new Comparator<FxStickerEntity>(){  
            @Override  
            public int compare(FxStickerEntity object1, FxStickerEntity object2) {  
            	return (int)(object1.startTime*1000)-(int)(object2.startTime*1000);
            }};
		Collections.sort(mMediaCollection.stickerList, mStickerComparator);
		
		// Counters are raised only after the sticker is stored, so the next sticker gets the next
		// id.
		stickerCount++;
		stickerSort++;
		
		return item;
	}
	
	/**
	 * update the Sticker
	 * @param fxStickerEntity
	 */
	public void updateStickerEntity(FxStickerEntity fxStickerEntity){
		// Finds the sticker by id and copies position, size, timing and matrix data, then re-sorts
		// because startTime may have changed.
		if(mMediaCollection.stickerList != null){
			for(FxStickerEntity item : mMediaCollection.stickerList){
				if(item.id == fxStickerEntity.id){
					item.path = fxStickerEntity.path;
					item.resId = fxStickerEntity.resId;
					item.startTime = fxStickerEntity.startTime;
					item.endTime = fxStickerEntity.endTime;
					item.stickerPosX = fxStickerEntity.stickerPosX;
					item.stickerPosY = fxStickerEntity.stickerPosY;
					item.stickerWidth = fxStickerEntity.stickerWidth;
					item.stickerHeight = fxStickerEntity.stickerHeight;
					item.stickerRotation = fxStickerEntity.stickerRotation;
					item.change_x = fxStickerEntity.change_x;
					item.change_y = fxStickerEntity.change_y;
					item.matrix_value = fxStickerEntity.matrix_value;
					item.rotate_init = fxStickerEntity.rotate_init;
					item.stickerModifyViewPosX = fxStickerEntity.stickerModifyViewPosX;
					item.stickerModifyViewPosY = fxStickerEntity.stickerModifyViewPosY;
					item.stickerModifyViewWidth = fxStickerEntity.stickerModifyViewWidth;
					item.stickerModifyViewHeight = fxStickerEntity.stickerModifyViewHeight;
					item.moveDragList = fxStickerEntity.moveDragList;
					Comparator<FxStickerEntity> mStickerComparator = new Comparator<FxStickerEntity>(){  
			            @Override  
			            public int compare(FxStickerEntity object1, FxStickerEntity object2) {  
			            	return (int)(object1.startTime*1000)-(int)(object2.startTime*1000);
			            }};
					Collections.sort(mMediaCollection.stickerList, mStickerComparator);
					break;
				}
			}
		}
	}
	
	/**
	 * sticker update sort
	 * @param fxStickerEntity
	 */
	public void updateStickerSort(FxStickerEntity fxStickerEntity){
		// Brings a sticker to the top: with stickerSort 5 (sorts 0 to 4 used), a sticker with sort
		// 2 gets 5 and stickerSort becomes 6. One already at 4 is left alone.
		if(fxStickerEntity.sort < (stickerSort-1)){
			fxStickerEntity.sort = stickerSort;
			stickerSort++;
		}
	}
	
	/**
	 * Removes the first sticker whose resName matches ignoring case; each stored resName must be
	 * non-null, since equalsIgnoreCase is called on it.
	 */
	public void deleteSticker(String resName) {
		if(mMediaCollection.stickerList != null && resName != null){
			for(FxStickerEntity item : mMediaCollection.stickerList){
				if(item.resName.equalsIgnoreCase(resName)){
					mMediaCollection.stickerList.remove(item);
					break;
				}
			}
		}
	}
	
	/**
	 * Removes by id, first match only.
	 */
	public void deleteSticker(FxStickerEntity fxStickerEntity) {
		if(mMediaCollection.stickerList != null && fxStickerEntity != null){
			for(FxStickerEntity item : mMediaCollection.stickerList){
				if(item.id == fxStickerEntity.id){
					mMediaCollection.stickerList.remove(item);
					break;
				}
			}
		}
	}
	
	/**
	 * Never returns null: a missing list is created and stored first.
	 */
	public ArrayList<FxStickerEntity> getStickerList(){
		if(mMediaCollection.stickerList == null){
			mMediaCollection.stickerList = new ArrayList<FxStickerEntity>();
		}
		return mMediaCollection.stickerList;
	}
	
	/**
	 * Ends with the given list in place, null included.
	 */
	public void setStickerList(ArrayList<FxStickerEntity> stickerList){
		if(mMediaCollection.stickerList == null){
			mMediaCollection.stickerList = new ArrayList<FxStickerEntity>();
		}
		mMediaCollection.stickerList = stickerList;
	}
	
	static final int STICKER_MODIFY_MODE = 5; 
	static final int STICKER_MODIFY_MODE_SYS_THEME = 22; 
	static final int STICKER_DRAW_MODE     = 20; 
	static final int STICKER_WATERMARK_MODE = 21; 
	
	/**
	 * Maps a mode to its list: 5 stickers, 20 drawn stickers, 21 watermarks, 22 theme stickers;
	 * any other value returns null.
	 */
	public ArrayList<FxStickerEntity> getStickerList(int index){
		ArrayList<FxStickerEntity> stickerList = null;
		switch (index) {
		case STICKER_MODIFY_MODE:
			stickerList = getStickerList();
			break;
		case STICKER_DRAW_MODE:
			stickerList = getDrawStickerList();
			break;
		case STICKER_WATERMARK_MODE:
			stickerList = getWaterMarkStickerList();
			break;
		case STICKER_MODIFY_MODE_SYS_THEME:
			stickerList = getThemeStickerList();
			break;
		}
		return stickerList;
	}
	
	/**
	 * Same mode mapping as getStickerList(int); other values do nothing.
	 */
	public void deleteSticker(String resName,int index){
		switch (index) {
		case STICKER_MODIFY_MODE:
			deleteSticker(resName);
			break;
		case STICKER_DRAW_MODE:
			deleteDrawSticker(resName);
			break;
		case STICKER_WATERMARK_MODE:
			deleteWaterMarkSticker(resName);
			break;
		case STICKER_MODIFY_MODE_SYS_THEME:
			deleteThemeSticker(resName);
			break;
		}
	}
	
	public void setStickerList(ArrayList<FxStickerEntity> stickerList, int index) {
		switch (index) {
		case STICKER_MODIFY_MODE:
			setStickerList(stickerList);
			break;
		case STICKER_DRAW_MODE:
			setDrawStickerList(stickerList);
			break;
		case STICKER_WATERMARK_MODE:
			setWaterMarkStickerList(stickerList);
			break;
		case STICKER_MODIFY_MODE_SYS_THEME:
			setThemeStickerList(stickerList);
			break;
		}
	}
	
	/**
	 * Same setup as addSticker, but uses the drawn-sticker counters and list.
	 */
	public FxStickerEntity addDrawSticker(String path,int resId,String resName,float startTime,float endTime,
			float stickerPosX,float stickerPosY,float stickerWidth,float stickerHeight,int rotate,int[] border,
			float stickerModifyViewPosX,float stickerModifyViewPosY,float stickerModifyViewWidth,
			float stickerModifyViewHeight){
		if(mMediaCollection.drawStickerList == null){
			mMediaCollection.drawStickerList = new ArrayList<FxStickerEntity>();
		}
		FxStickerEntity item = new FxStickerEntity();
		item.id = drawStickerCount;
		item.sort = drawStickerSort;
		item.path = path;
		item.resId = resId;
		item.resName = resName;
		item.startTime = startTime;
		item.endTime = endTime;
		item.stickerPosX = stickerPosX;
		item.stickerPosY = stickerPosY;
		item.stickerWidth = stickerWidth;
		item.stickerHeight = stickerHeight;
		item.stickerInitWidth = stickerWidth;
		item.stickerInitHeight = stickerHeight;
		item.stickerRotation = rotate;
		item.stickerInitRotation = rotate;
		item.border = border;
		item.stickerModifyViewPosX = stickerModifyViewPosX;
		item.stickerModifyViewPosY = stickerModifyViewPosY;
		item.stickerModifyViewWidth = stickerModifyViewWidth;
		item.stickerModifyViewHeight = stickerModifyViewHeight;
		mMediaCollection.drawStickerList.add(item);
		
		Comparator<FxStickerEntity> mStickerComparator = new Comparator<FxStickerEntity>(){  
            @Override  
            public int compare(FxStickerEntity object1, FxStickerEntity object2) {  
            	return (int)(object1.startTime*1000)-(int)(object2.startTime*1000);
            }};
		Collections.sort(mMediaCollection.drawStickerList, mStickerComparator);
		drawStickerCount++;
		drawStickerSort++;
		
		return item;
	}
	
	/**
	 * update the drawSticker
	 * @param fxStickerEntity
	 */
	public void updateDrawStickerEntity(FxStickerEntity fxStickerEntity){
		if(mMediaCollection.drawStickerList != null){
			for(FxStickerEntity item : mMediaCollection.drawStickerList){
				if(item.id == fxStickerEntity.id){
					item.path = fxStickerEntity.path;
					item.resId = fxStickerEntity.resId;
					item.startTime = fxStickerEntity.startTime;
					item.endTime = fxStickerEntity.endTime;
					item.stickerPosX = fxStickerEntity.stickerPosX;
					item.stickerPosY = fxStickerEntity.stickerPosY;
					item.stickerWidth = fxStickerEntity.stickerWidth;
					item.stickerHeight = fxStickerEntity.stickerHeight;
					item.stickerRotation = fxStickerEntity.stickerRotation;
					item.change_x = fxStickerEntity.change_x;
					item.change_y = fxStickerEntity.change_y;
					item.matrix_value = fxStickerEntity.matrix_value;
					item.rotate_init = fxStickerEntity.rotate_init;
					item.stickerModifyViewPosX = fxStickerEntity.stickerModifyViewPosX;
					item.stickerModifyViewPosY = fxStickerEntity.stickerModifyViewPosY;
					item.stickerModifyViewWidth = fxStickerEntity.stickerModifyViewWidth;
					item.stickerModifyViewHeight = fxStickerEntity.stickerModifyViewHeight;
					item.moveDragList = fxStickerEntity.moveDragList;
					Comparator<FxStickerEntity> mStickerComparator = new Comparator<FxStickerEntity>(){  
			            @Override  
			            public int compare(FxStickerEntity object1, FxStickerEntity object2) {  
			            	return (int)(object1.startTime*1000)-(int)(object2.startTime*1000);
			            }};
					Collections.sort(mMediaCollection.drawStickerList, mStickerComparator);
					break;
				}
			}
		}
	}
	
	/**
	 * Same top-of-stack rule as updateStickerSort, over the drawn-sticker counter.
	 */
	public void updateDrawStickerSort(FxStickerEntity fxStickerEntity){
		if(fxStickerEntity.sort < (drawStickerSort-1)){
			fxStickerEntity.sort = drawStickerSort;
			drawStickerSort++;
		}
	}
	
	/**
	 * Calls equals on the argument, so stored entries with a null resName are skipped rather than
	 * failing.
	 */
	public void deleteDrawSticker(String resName) {
		if(mMediaCollection.drawStickerList != null && resName != null){
			for(FxStickerEntity item : mMediaCollection.drawStickerList){
				if(resName.equals(item.resName)){
					mMediaCollection.drawStickerList.remove(item);
					break;
				}
			}
		}
	}
	
	public void deleteDrawSticker(FxStickerEntity fxStickerEntity) {
		if(mMediaCollection.drawStickerList != null && fxStickerEntity != null){
			for(FxStickerEntity item : mMediaCollection.drawStickerList){
				if(item.id == fxStickerEntity.id){
					mMediaCollection.drawStickerList.remove(item);
					break;
				}
			}
		}
	}
	
	public ArrayList<FxStickerEntity> getDrawStickerList(){
		if(mMediaCollection.drawStickerList == null){
			mMediaCollection.drawStickerList = new ArrayList<FxStickerEntity>();
		}
		return mMediaCollection.drawStickerList;
	}
	
	public void setDrawStickerList(ArrayList<FxStickerEntity> drawList){
		if(mMediaCollection.drawStickerList == null){
			mMediaCollection.drawStickerList = new ArrayList<FxStickerEntity>();
		}
		mMediaCollection.drawStickerList = drawList;
	}
	
	/**
	 * Watermarks get an id but no sort value and no modify-view fields; the list is re-sorted by
	 * start time after each add.
	 */
	public FxStickerEntity addWaterMarkSticker(String path,int resId,String resName,float startTime,float endTime,float stickerPosX,float stickerPosY,
			float stickerWidth,float stickerHeight,int rotate,int[] border){
		if(mMediaCollection.waterMarkStickerList == null){
			mMediaCollection.waterMarkStickerList = new ArrayList<FxStickerEntity>();
		}
		FxStickerEntity item = new FxStickerEntity();
		item.id = waterMarkStickerCount;
		item.path = path;
		item.resId = resId;
		item.resName = resName;
		item.startTime = startTime;
		item.endTime = endTime;
		item.stickerPosX = stickerPosX;
		item.stickerPosY = stickerPosY;
		item.stickerWidth = stickerWidth;
		item.stickerHeight = stickerHeight;
		item.stickerInitWidth = stickerWidth;
		item.stickerInitHeight = stickerHeight;
		item.stickerRotation = rotate;
		item.stickerInitRotation = rotate;
		item.border = border;
		mMediaCollection.waterMarkStickerList.add(item);
		Comparator<FxStickerEntity> mStickerComparator = new Comparator<FxStickerEntity>(){  
            @Override  
            public int compare(FxStickerEntity object1, FxStickerEntity object2) {  
            	return (int)(object1.startTime*1000)-(int)(object2.startTime*1000);
            }};
		Collections.sort(mMediaCollection.waterMarkStickerList, mStickerComparator);
		waterMarkStickerCount++;
		
		return item;
	}
	
	/**
	 * update the waterMarkSticker
	 * @param fxStickerEntity
	 */
	public void updateWaterMarkStickerEntity(FxStickerEntity fxStickerEntity){
		// Copies fewer fields than the sticker updates: modify-view fields and moveDragList are
		// not copied.
		if(mMediaCollection.waterMarkStickerList != null){
			for(FxStickerEntity item : mMediaCollection.waterMarkStickerList){
				if(item.id == fxStickerEntity.id){
					item.path = fxStickerEntity.path;
					item.resId = fxStickerEntity.resId;
					item.startTime = fxStickerEntity.startTime;
					item.endTime = fxStickerEntity.endTime;
					item.stickerPosX = fxStickerEntity.stickerPosX;
					item.stickerPosY = fxStickerEntity.stickerPosY;
					item.stickerWidth = fxStickerEntity.stickerWidth;
					item.stickerHeight = fxStickerEntity.stickerHeight;
					item.stickerRotation = fxStickerEntity.stickerRotation;
					item.change_x = fxStickerEntity.change_x;
					item.change_y = fxStickerEntity.change_y;
					item.matrix_value = fxStickerEntity.matrix_value;
					item.rotate_init = fxStickerEntity.rotate_init;
					Comparator<FxStickerEntity> mStickerComparator = new Comparator<FxStickerEntity>(){  
			            @Override  
			            public int compare(FxStickerEntity object1, FxStickerEntity object2) {  
			            	return (int)(object1.startTime*1000)-(int)(object2.startTime*1000);
			            }};
					Collections.sort(mMediaCollection.waterMarkStickerList, mStickerComparator);
					break;
				}
			}
		}
	}
	
	/**
	 * Calls equals on each stored resName, so every stored watermark must have a non-null name.
	 */
	public void deleteWaterMarkSticker(String resName) {
		if(mMediaCollection.waterMarkStickerList != null && resName!=null){
			for(FxStickerEntity item : mMediaCollection.waterMarkStickerList){
				if(item.resName.equals(resName)){
					mMediaCollection.waterMarkStickerList.remove(item);
					break;
				}
			}
		}
	}
	
	public void deleteWaterMarkSticker(FxStickerEntity fxStickerEntity) {
		if(mMediaCollection.waterMarkStickerList != null && fxStickerEntity!=null){
			for(FxStickerEntity item : mMediaCollection.waterMarkStickerList){
				if(item.id == fxStickerEntity.id){
					mMediaCollection.waterMarkStickerList.remove(item);
					break;
				}
			}
		}
	}
	
	/**
	 * Returns the first watermark whose start is at or before the time and whose end is after it,
	 * or null.
	 */
	public FxStickerEntity findWaterMarkStickerEntity(float time){
		FxStickerEntity item = null;
		if(mMediaCollection.waterMarkStickerList != null){
			for(FxStickerEntity item2 : mMediaCollection.waterMarkStickerList){
				if( time >= item2.startTime &&  time < item2.endTime){
					item = item2;
					break;
				}
			}
		}
		return item;
	}
	
	public ArrayList<FxStickerEntity> getWaterMarkStickerList(){
		if(mMediaCollection.waterMarkStickerList == null){
			mMediaCollection.waterMarkStickerList = new ArrayList<FxStickerEntity>();
		}
		return mMediaCollection.waterMarkStickerList;
	}
	
	public void setWaterMarkStickerList(ArrayList<FxStickerEntity> stickerList){
		if(mMediaCollection.waterMarkStickerList == null){
			mMediaCollection.waterMarkStickerList = new ArrayList<FxStickerEntity>();
		}
		mMediaCollection.waterMarkStickerList = stickerList;
	}
	
	/**
	 * Takes its id from waterMarkStickerCount and raises themeStickerCount. The list is cleared
	 * first, so it holds at most this one theme sticker.
	 */
	public FxThemeStickerEntity addThemeSticker(String path,int resId,String resName,float startTime,float endTime,float stickerPosX,float stickerPosY,
			float stickerWidth,float stickerHeight,int rotate,int[] border,String themeName){
		if(mMediaCollection.themeStickerList == null){
			mMediaCollection.themeStickerList = new ArrayList<FxStickerEntity>();
		}
		FxThemeStickerEntity item = new FxThemeStickerEntity();
		item.id = waterMarkStickerCount;
		item.path = path;
		item.resId = resId;
		item.resName = resName;
		item.startTime = startTime;
		item.endTime = endTime;
		item.stickerPosX = stickerPosX;
		item.stickerPosY = stickerPosY;
		item.stickerWidth = stickerWidth;
		item.stickerHeight = stickerHeight;
		item.stickerInitWidth = stickerWidth;
		item.stickerInitHeight = stickerHeight;
		item.stickerRotation = rotate;
		item.stickerInitRotation = rotate;
		item.border = border;
		item.themeName = themeName;
		//一个主题就只有一个了
		mMediaCollection.themeStickerList.clear();
		mMediaCollection.themeStickerList.add(item);
		Comparator<FxStickerEntity> mStickerComparator = new Comparator<FxStickerEntity>(){  
            @Override  
            public int compare(FxStickerEntity object1, FxStickerEntity object2) {  
            	return (int)(object1.startTime*1000)-(int)(object2.startTime*1000);
            }};
		Collections.sort(mMediaCollection.themeStickerList, mStickerComparator);
		themeStickerCount++;
		
		return item;
	}
	
	/**
	 * update the themeSticker
	 * @param fxStickerEntity
	 */
	public void updateThemeStickerEntity(FxStickerEntity fxStickerEntity){
		if(mMediaCollection.themeStickerList != null){
			for(FxStickerEntity item : mMediaCollection.themeStickerList){
				if(item.id == fxStickerEntity.id){
					item.path = fxStickerEntity.path;
					item.resId = fxStickerEntity.resId;
					item.startTime = fxStickerEntity.startTime;
					item.endTime = fxStickerEntity.endTime;
					item.stickerPosX = fxStickerEntity.stickerPosX;
					item.stickerPosY = fxStickerEntity.stickerPosY;
					item.stickerWidth = fxStickerEntity.stickerWidth;
					item.stickerHeight = fxStickerEntity.stickerHeight;
					item.stickerRotation = fxStickerEntity.stickerRotation;
					item.change_x = fxStickerEntity.change_x;
					item.change_y = fxStickerEntity.change_y;
					item.matrix_value = fxStickerEntity.matrix_value;
					item.rotate_init = fxStickerEntity.rotate_init;
					Comparator<FxStickerEntity> mStickerComparator = new Comparator<FxStickerEntity>(){  
			            @Override  
			            public int compare(FxStickerEntity object1, FxStickerEntity object2) {  
			            	return (int)(object1.startTime*1000)-(int)(object2.startTime*1000);
			            }};
					Collections.sort(mMediaCollection.themeStickerList, mStickerComparator);
					break;
				}
			}
		}
	}
	
	public void deleteThemeSticker(String resName) {
		if(mMediaCollection.themeStickerList != null && resName!=null){
			for(FxStickerEntity item : mMediaCollection.themeStickerList){
				if(item.resName.equals(resName)){
					mMediaCollection.themeStickerList.remove(item);
					break;
				}
			}
		}
	}
	
	public void deleteThemeSticker(FxStickerEntity fxStickerEntity) {
		if(mMediaCollection.themeStickerList != null && fxStickerEntity!=null){
			for(FxStickerEntity item : mMediaCollection.themeStickerList){
				if(item.id == fxStickerEntity.id){
					mMediaCollection.themeStickerList.remove(item);
					break;
				}
			}
		}
	}
	
	/**
	 * Empties the theme sticker list if it exists; the counters are left as they are.
	 */
	public void clearThemeSticker() {
		if(mMediaCollection.themeStickerList != null ){
			mMediaCollection.themeStickerList.clear();
		}
	}
	
	/**
	 * Returns the first theme sticker active at the time, or null.
	 */
	public FxStickerEntity findThemeStickerEntity(float time){
		FxStickerEntity item = null;
		if(mMediaCollection.themeStickerList != null){
			for(FxStickerEntity item2 : mMediaCollection.themeStickerList){
				if( time >= item2.startTime &&  time < item2.endTime){
					item = item2;
					break;
				}
			}
		}
		return item;
	}
	
	
	
	public ArrayList<FxStickerEntity> getThemeStickerList(){
		if(mMediaCollection.themeStickerList == null){
			mMediaCollection.themeStickerList = new ArrayList<FxStickerEntity>();
		}
		return mMediaCollection.themeStickerList;
	}
	
	public void setThemeStickerList(ArrayList<FxStickerEntity> stickerList){
		if(mMediaCollection.themeStickerList == null){
			mMediaCollection.themeStickerList = new ArrayList<FxStickerEntity>();
		}
		mMediaCollection.themeStickerList = stickerList;
	}
	
	
	
	/**
	 * 
	 * @param title
	 * @param size
	 * @param color
	 * @param local_x
	 * @param local_y
	 * @param rotate
	 * @param display_width
	 * @param displaye_height
	 * @param screen_width
	 * @param screen_height
	 * @param video_width
	 * @param video_height
	 * @param startTime
	 * @param endTime
	 * @param font_type
	 * @param textModifyViewPosX
	 * @param textModifyViewPosY
	 * @param textModifyViewWidth
	 * @param textModifyViewHeight
	 * @return
	 */
	public TextEntity addText(String title,float size,int color,int local_x,int local_y,
			float rotate, int display_width,int displaye_height,int screen_width,int screen_height,
			int video_width,int video_height,float startTime,float endTime,String font_type,float textModifyViewPosX,
			float textModifyViewPosY,float textModifyViewWidth,float textModifyViewHeight){
		// The text's id comes from textCount, both as an int and as a string. Its measured bounds
		// seed both text and cell size, and local_x and local_y are stored as both offset and
		// local position.
		if(mMediaCollection.textList == null){
			mMediaCollection.textList = new ArrayList<TextEntity>();
		}
		TextEntity item = new TextEntity();
		item.TextId = textCount;
		item.id = String.valueOf(textCount);
		item.sort = textSort;
		item.title = title;
		item.size = size;
		// Bounds depend on title, size and font, so every change to any of them needs a fresh
		// measurement, as updateText does.
		int[] subTitleBounds = com.subtitle.render.util.TextMeasureUtil.getTextBounds(title,size, font_type);
		item.text_width = subTitleBounds[0];
		item.text_height = subTitleBounds[1];
		item.cellWidth = subTitleBounds[0];
		item.cellHeight = subTitleBounds[1];
		item.color = color;
		item.offset_x = local_x;
		item.offset_y = local_y;
		item.rotate = rotate;
		item.display_width = display_width;
		item.displaye_height = displaye_height;
		item.screen_width = screen_width;
		item.screen_height = screen_height;
		item.video_width = video_width;
		item.video_height = video_height;
		item.startTime = startTime;
		item.endTime = endTime;
		item.font_type = font_type;
		item.local_x = local_x;
		item.local_y = local_y;
		
		item.textModifyViewPosX = textModifyViewPosX;
		item.textModifyViewPosY = textModifyViewPosY;
		item.textModifyViewWidth = textModifyViewWidth;
		item.textModifyViewHeight = textModifyViewHeight;
		
		mMediaCollection.textList.add(item);
		Comparator<TextEntity> mTextComparator = new Comparator<TextEntity>(){  
            @Override  
            public int compare(TextEntity object1, TextEntity object2) {  
            	return (int)(object1.startTime*1000)-(int)(object2.startTime*1000);
            }};
		Collections.sort(mMediaCollection.textList, mTextComparator);
		
		textCount++;
		textSort++;
		LogUtil.debug("EDITOR", "addText ok");
		return item;
	}
	
	/**
	 * update the Text
	 * @param textEntity
	 */
	public void updateText(TextEntity textEntity){
		// Matches by TextId, re-measures with the new title, size and font, copies the remaining
		// fields and re-sorts by start time. An unknown id only logs and returns.
		if(mMediaCollection.textList != null){
			LogUtil.debug("VIDEOEDIT", "$$$ updateText title:"+textEntity.title+"size:"+textEntity.size);
			boolean textFound = false;
			for(TextEntity item : mMediaCollection.textList){
				if(item.TextId == textEntity.TextId){
					textFound  = true;
					item.title = textEntity.title;
					item.size = textEntity.size;
					int[] subTitleBounds = com.subtitle.render.util.TextMeasureUtil.getTextBounds(item.title,item.size, textEntity.font_type);
					item.text_width = subTitleBounds[0];
					item.text_height = subTitleBounds[1];
					item.color = textEntity.color;
					item.offset_x = textEntity.offset_x;
					item.offset_y = textEntity.offset_y;
					item.rotate = textEntity.rotate;
					item.rotate_rest = textEntity.rotate_rest;
					item.rotate_init = textEntity.rotate_init;
					item.startTime = textEntity.startTime;
					item.endTime = textEntity.endTime;
					item.png_path = textEntity.png_path;
					item.font_type = textEntity.font_type;
					item.points = textEntity.points;
					item.bmp_w = textEntity.bmp_w;
					item.bmp_h = textEntity.bmp_h;
					item.scale_sx = textEntity.scale_sx;
					item.scale_sy = textEntity.scale_sy;
					item.rotate_degrees = textEntity.rotate_degrees;
					item.mode = textEntity.mode;
					item.savebmp_w = textEntity.savebmp_w;
					item.savebmp_h = textEntity.savebmp_h;
					item.saveoffset_x = textEntity.saveoffset_x;
					item.saveoffset_y = textEntity.saveoffset_y;
					item.from_x = textEntity.from_x;
					item.end_x = textEntity.end_x;
					item.matrix_value = textEntity.matrix_value;
					item.freeTextSize = textEntity.freeTextSize;
					item.texts = textEntity.texts;
					item.tempH = textEntity.tempH;
					item.hightLines = textEntity.hightLines;
					item.border = textEntity.border;
					item.cellWidth = textEntity.cellWidth;
					item.cellHeight = textEntity.cellHeight;
					item.change_y = textEntity.change_y;
					item.change_x = textEntity.change_x;
					item.isRelText = textEntity.isRelText;
					item.textModifyViewPosX = textEntity.textModifyViewPosX;
					item.textModifyViewPosY = textEntity.textModifyViewPosY;
					item.textModifyViewWidth = textEntity.textModifyViewWidth;
					item.textModifyViewHeight = textEntity.textModifyViewHeight;
					item.moveDragList = textEntity.moveDragList;
					break;
				}
			}
			if(!textFound){
				LogUtil.debug(TAG, "updateText cant find Text, id="+textEntity.TextId);
				return;
			}
			LogUtil.debug("EDITOR", "updateText ok");
			Comparator<TextEntity> mTextComparator = new Comparator<TextEntity>(){  
	            @Override  
	            public int compare(TextEntity object1, TextEntity object2) {  
	            	return (int)(object1.startTime*1000)-(int)(object2.startTime*1000);
	            }};
			Collections.sort(mMediaCollection.textList, mTextComparator);
		}else{
			LogUtil.debug("MEDIACLIP TEXT", "updateText textList is NULL");
		}
	}
	
	/**
	 * Same top-of-stack rule as updateStickerSort, over textSort.
	 */
	public void updateTextSort(TextEntity textItem){
		if(textItem.sort < (textSort-1)){
			textItem.sort = textSort;
			textSort++;
		}
	}
	
	/**
	 * Removes the first text with the same TextId; the break avoids
	 * ConcurrentModificationException. A missing id is only logged.
	 */
	public void deleteText(TextEntity textEntity) {
		if(mMediaCollection.textList != null){
			boolean textFound = false;
			for(TextEntity item : mMediaCollection.textList){
				if(item.TextId == textEntity.TextId){
					textFound  = true;
					LogUtil.debug(TAG, "delete text,name:"+textEntity.title);
					mMediaCollection.textList.remove(item);
					break;
				}
			}
			if(!textFound){
				LogUtil.debug(TAG, "updateText cant find Text, id="+textEntity.TextId);
				return;
			}
			LogUtil.debug("EDITOR", "deleteText ok");
		}else{
			LogUtil.debug(TAG, "deleteText textList is NULL");
		}
	}
	
	public ArrayList<TextEntity> getTextList(){
		if(mMediaCollection.textList == null){
			mMediaCollection.textList = new ArrayList<TextEntity>();
		}
		return mMediaCollection.textList;
	}
	
	public void setTextList(ArrayList<TextEntity> textList){
		if(mMediaCollection.textList == null){
			mMediaCollection.textList = new ArrayList<TextEntity>();
		}
		mMediaCollection.textList = textList;
	}
	
	/**
	 * 清除画面缩放设置的值用此方法
	 */
	public void clearClipZoomValue(){
		// Resets every clip's zoom and position fields; the new float[9] starts as all zeros.
		if (mMediaCollection.clipArray == null || mMediaCollection.clipArray.size() == 0)
			return;
		for(MediaClip item : mMediaCollection.clipArray){
			item.adjustHeight = 0;
			item.adjustWidth = 0;
			item.topleftXLoc = 0;
			item.topleftYLoc = 0;
			item.lastRotation = 0;
			item.lastMatrixValue = new float[9];
			item.picWidth = 0;
			item.picHeight = 0;
			item.isZoomClip = false;
		}
	}

	private  final static int VIDEO_SQUARE = 3;
	/**
	 * 0:混合, 1:全部横屏, 2:全部竖屏, 3:方形
	 * @return {类型, 片段尺寸列表, 是否含有短边不小于1080的片段}
	 */
	public Object[] getClipType(){
		// Returns {type, list of MediaClipBean, hasLargeClip}. Type is 1 or 2 when all clips share
		// the first clip's orientation, 0 when they mix, and 3 when some clip is exactly square
		// and none is strictly wider than tall. For example, [1080x1080, 720x1280] gives 1 then 0,
		// and then 3 because of the square clip.
		ArrayList<MediaClip> clipArray = getClipArray();
		ArrayList<MediaClipBean> videoSize = new ArrayList<MediaClipBean>();
		if(clipArray == null){
			return new Object[]{0,videoSize,false};
		}
		int size = clipArray.size();
		MediaClip clip = null;
		MediaClipBean item = null;
		int type = 0;
		int tempType = 0;//是否存在横向片段
		boolean squareSize = false;
		boolean is4K = false;
		for (int i = 0; i < size; i++) {
			clip = clipArray.get(i);
			// The flag is set once any clip's shorter raw side reaches 1080.
			if(!is4K && Math.min(clip.video_w_real,clip.video_h_real) >= 1080){
				is4K = true;
			}
			item = new MediaClipBean();
			item.width = clip.video_w_real;
			item.height = clip.video_h_real;
			int rotation = clip.video_rotate;
			item.rotation = rotation;
			item.mediaType = clip.mediaType;
			if(item.width == item.height && !squareSize){
				squareSize = true;
			}
			// Computed until a clip is strictly landscape, after which it stays 1. Images compare
			// raw sides here, and videos apply their rotation first.
			if(tempType == 0){
				if(clip.mediaType == VideoEditData.IMAGE_TYPE){
					tempType = item.width > item.height ? 1 : 0;
				}else{
					if (rotation % 180 == 0) {
						tempType = item.width > item.height ? 1 : 0;
					}else{
						tempType = item.height > item.width ? 1 : 0;
					}
				}
			}
			
			// Both branches apply the same rule: rotation 0 or 180 means landscape when width is
			// at least height; otherwise the test is inverted.
			boolean tempMode = true;//是横板
			if(clip.mediaType == VideoEditData.VIDEO_TYPE){
				if (rotation % 180 == 0) {
					tempMode = item.width >= item.height ? true : false;
				}else{
					tempMode = item.width >= item.height ? false : true;
				}
			}else{
				if (rotation % 180 == 0) {
					tempMode = item.width >= item.height ? true : false;
				}else{
					tempMode = item.width >= item.height ? false : true;
				}
			}
			// The first clip sets the type, and any later clip with the other orientation turns it
			// into 0 for good.
			if(i == 0){
				if(tempMode){
					type = 1;
				}else{
					type = 2;
				}
			}else{
				if(tempMode){
					if(type != 1) type = 0;
				}else{
					if(type != 2) type = 0;
				}
			}
			// Bean sides are reordered to match the orientation: landscape puts the longer side in
			// width, portrait puts the shorter side there.
			if(tempMode){
				item.orientationType = 0;
				if(clip.video_w_real >= clip.video_h_real){
					item.width = clip.video_w_real;
					item.height = clip.video_h_real;
				}else{
					item.width = clip.video_h_real;
					item.height = clip.video_w_real;
				}
			}else{
				item.orientationType = 1;
				if(clip.video_w_real < clip.video_h_real){
					item.width = clip.video_w_real;
					item.height = clip.video_h_real;
				}else{
					item.width = clip.video_h_real;
					item.height = clip.video_w_real;
				}
			}
			videoSize.add(item);
			item = null;
		}
		clipArray = null;
		clip = null;
		if(squareSize && tempType == 0){
			type = VIDEO_SQUARE;
		}
		return new Object[]{type,videoSize,is4K};
	}

	/**
	 * 是否支持多配音
	 * @param start_time
	 * @param end_time
	 * @return
	 */
	public boolean requestMultipleSpace(int start_time, int end_time) {
		// Only the span length matters: more than 500 ms is enough.
		if((end_time - start_time) > 500)
			return true;
		return false;
	}
	
	/**
	 * 是否支持配乐
	 * @param start_time
	 * @param end_time
	 * @return
	 */
	public boolean requestMusicSpace(int start_time, int end_time) {
		// Needs a span above 500 ms, then walks the sound list in order. With one sound at 2000 to
		// 5000, a start of 1000 leaves a 1000 ms gap and gives true, 1700 leaves 300 ms and gives
		// false, and 3000 or exactly 5000 fall inside it and give false. Starts after every sound
		// give true. Only start_time is checked against the sounds; end_time is used only for the
		// length check.
		boolean result = false;
		if((end_time - start_time) <= 500)
			return result;
		
		if(getSoundList() == null || getSoundList().size() == 0){
			result = true;
			return result;
		}
			
		SoundEntity sound = null;
		int loop = 0;
		while (loop < getSoundList().size()) {
			sound = getSoundList().get(loop);
			if (start_time < sound.gVideoStartTime || start_time > sound.gVideoEndTime) {
				if(sound.gVideoEndTime <= start_time){
					loop++;
					continue;
				}else{
					if(sound.gVideoStartTime - start_time > 500){
						result = true;
					}
					return result;
				}
			}else{
				return result;
			}
		}
		return true;
	}
	
	/**
	 * 是否支持配音
	 * @param start_time
	 * @param end_time
	 * @return
	 */
	public boolean requestAudioSpace(int start_time, int end_time) {
		// Same gap rules as requestMusicSpace, applied to the voice list.
		boolean result = false;
		if((end_time - start_time) <= 500)
			return result;
		
		if(getVoiceList() == null || getVoiceList().size() == 0){
			result = true;
			return result;
		}
			
		SoundEntity sound = null;
		int loop = 0;
		while (loop < getVoiceList().size()) {
			sound = getVoiceList().get(loop);
			if (start_time < sound.gVideoStartTime || start_time > sound.gVideoEndTime) {
				if(sound.gVideoEndTime <= start_time){
					loop++;
					continue;
				}else{
					if(sound.gVideoStartTime - start_time > 500){
						result = true;
					}
					return result;
				}
			}else{
				return result;
			}
		}
		return true;
	}
	
	/**
	 * Applies a theme when it has an effect list, otherwise removes theme settings. The clip list
	 * must hold at least one clip, since the append checks read its first and last entries.
	 */
	public void initThemeU3D(FxThemeU3DEntity u3dThemeItem,boolean isClear,boolean isTimeArray){
		if(u3dThemeItem != null && u3dThemeItem.u3dThemeEffectArr != null){
			ArrayList<MediaClip> clipArray = getClipArray();
			// Existing append clips are removed first, tail then head, so the loops below see only
			// real clips and new ones can be inserted afterwards.
			if(clipArray.get(clipArray.size()-1).isAppendClip){
				clipArray.remove(clipArray.size()-1);
			}
			if(clipArray.get(0).isAppendClip){
				clipArray.remove(0);
			}
			
			ArrayList<FxThemeEffect> transArray = new ArrayList<FxThemeEffect>();
			ArrayList<FxThemeEffect> pinpArray = new ArrayList<FxThemeEffect>();
			FxThemeEffect startThemeEffect = null;
			FxThemeEffect endThemeEffect = null;
			// Effects are grouped by type: 2 into transArray, 5 into pinpArray, while 3 and 4 are
			// kept as the start and end effect; a repeated 3 or 4 keeps the last one.
			for(FxThemeEffect item2 : u3dThemeItem.u3dThemeEffectArr){
				if(item2.type == 2){
					transArray.add(item2);
				}else if(item2.type == 3){
					startThemeEffect = item2;
				}else if(item2.type == 4){
					endThemeEffect = item2;
				}else if(item2.type == 5){
					pinpArray.add(item2);
				}
			}
			int transCount = transArray.size();
			int pinpCount = pinpArray.size();
			FxThemeEffect item2 = null;
			if(transCount > 0 || pinpCount > 0){
				int loop = 0;
				int pinpPos = 0;
				int transPos = 0;
				FxFilterEntity newFilter = null;
				FxFilterEntity defaultFilter = null;
				if(u3dThemeItem.filterId > 0){
					defaultFilter = new FxFilterEntity();
					defaultFilter.isTheme = true;
					defaultFilter.filterId = u3dThemeItem.filterId;
					defaultFilter.index = FxManager.getFxValueInt(u3dThemeItem.filterId, 0);
					defaultFilter.startTime = 0;
					defaultFilter.endTime = 10000000000f;
				}else{
					defaultFilter = new FxFilterEntity();
				}
				// isTransRand 0 assigns effects in list order; other values use
				// FxManager.buildThemeTransOrder.
				if(u3dThemeItem.isTransRand == 0){
					MediaClip clipItem = null;
					FxTransEntityNew transEntityNew = null;
					while(loop < clipArray.size()){
						clipItem = clipArray.get(loop);
						// With a time array such as {3.5, 2.0}, the first image becomes 3500 ms
						// and later images 2000 ms, and the previous value is saved in
						// durationTmp. When the theme gives no duration or the mode is off, a
						// saved durationTmp is restored and cleared.
						if(isTimeArray && clipItem.mediaType == VideoEditData.IMAGE_TYPE && !isUpDurtion
								&& u3dThemeItem.clipDuration != null && u3dThemeItem.clipDuration.length > 1){
							if(loop == 0 && u3dThemeItem.clipDuration[0] > 0){
								clipItem.durationTmp = clipItem.duration;
								clipItem.duration = (int) (u3dThemeItem.clipDuration[0]*1000);
							}else if(loop > 0 && u3dThemeItem.clipDuration[1] > 0){
								clipItem.durationTmp = clipItem.duration;
								clipItem.duration = (int) (u3dThemeItem.clipDuration[1]*1000);
							}else{
								if(clipItem.durationTmp > 0){
									clipItem.duration = clipItem.durationTmp;
									clipItem.durationTmp = 0;
								}
							}
						}else if(clipItem.mediaType == VideoEditData.IMAGE_TYPE && clipItem.durationTmp > 0){
							clipItem.duration = clipItem.durationTmp;
							clipItem.durationTmp = 0;
						}
						
						// A theme filter id gives every clip a new theme filter; otherwise theme
						// filters are replaced by an empty one and user filters are kept.
						if(u3dThemeItem.filterId > 0){
							newFilter = new FxFilterEntity();
							newFilter.isTheme = true;
							newFilter.filterId = u3dThemeItem.filterId;
							newFilter.index = FxManager.getFxValueInt(u3dThemeItem.filterId, 0);
							newFilter.startTime = 0;
							newFilter.endTime = 10000000000f;
							clipItem.fxFilterEntity = newFilter;
						}else{
							if(clipItem.fxFilterEntity != null &&  clipItem.fxFilterEntity.isTheme){
								newFilter = new FxFilterEntity();
								clipItem.fxFilterEntity = newFilter;
							}else{
								newFilter =  clipItem.fxFilterEntity;
							}
						}
						
						// Picture-in-picture effects cycle over the clips: with 3 clips and 2
						// effects, clips get effect 0, 1, 0.
						if(pinpCount > 0){
							item2 = pinpArray.get(pinpPos%pinpCount);
							pinpPos++;
						}else{
							item2 = null;
						}
						clipItem.u3dEffectEntityPinP = item2;
						
						// Transitions go only to clips after the first, cycling through transArray
						// the same way as the picture-in-picture effects.
						if(loop != 0){
							if(transCount > 0){
								item2 = transArray.get(transPos%transCount);
								transPos++;
							}else{
								item2 = null;
							}
							
							transEntityNew = new FxTransEntityNew();
							// Theme id 1 uses effectMode 0 and fixed transId 2010; other themes
							// use transId -1 and effectMode 1 and rely on effectPath.
							if(u3dThemeItem.fxThemeId == 1){
								transEntityNew.effectMode = 0;
								transEntityNew.transId = 2010;
								transEntityNew.index = FxManager.getFxIndex(transEntityNew.transId);
							}else{
								transEntityNew.index = 0;
								transEntityNew.transId = -1;
								transEntityNew.effectMode = 1;
							}
							transEntityNew.isTheme = true;
							
							// Without a transition effect the clip's transition is set to null. A
							// positive effect duration replaces the default.
							if(item2 != null){
								transEntityNew.effectPath = item2.u3dEffectPath;
								if(item2.duration > 0){
									transEntityNew.duration = item2.duration;
								}
							}else{
								transEntityNew = null;
							}
							clipItem.fxTransEntityNew = transEntityNew;
						}
						loop++;
					}
					transEntityNew = null;
					clipItem = null;
					newFilter = null;
				} else {
					// Positions from buildThemeTransOrder are 1-based, hence the -1 when indexing
					// the effect lists.
					int total = clipArray.size();
					int[] transPosition = FxManager.buildThemeTransOrder(total, transCount);
					int[] pinpPosition = FxManager.buildThemeTransOrder(total, pinpCount);
					for (int i = 0; i < total; i++) {
						MediaClip clipItem = clipArray.get(i);
						if(isTimeArray && clipItem.mediaType == VideoEditData.IMAGE_TYPE && !isUpDurtion
								&& u3dThemeItem.clipDuration != null && u3dThemeItem.clipDuration.length > 1){
							if(i == 0 && u3dThemeItem.clipDuration[0] > 0){
								clipItem.durationTmp = clipItem.duration;
								clipItem.duration = (int) (u3dThemeItem.clipDuration[0]*1000);
							}else if(i > 0 && u3dThemeItem.clipDuration[1] > 0){
								clipItem.durationTmp = clipItem.duration;
								clipItem.duration = (int) (u3dThemeItem.clipDuration[1]*1000);
							}else{
								if(clipItem.durationTmp > 0){
									clipItem.duration = clipItem.durationTmp;
									clipItem.durationTmp = 0;
								}
							}
						}else if(clipItem.mediaType == VideoEditData.IMAGE_TYPE && clipItem.durationTmp > 0){
							clipItem.duration = clipItem.durationTmp;
							clipItem.durationTmp = 0;
						}
						
						if(u3dThemeItem.filterId > 0){
							newFilter = new FxFilterEntity();
							newFilter.isTheme = true;
							newFilter.filterId = u3dThemeItem.filterId;
							newFilter.index = FxManager.getFxValueInt(u3dThemeItem.filterId, 0);
							newFilter.startTime = 0;
							newFilter.endTime = 10000000000f;
							clipItem.fxFilterEntity = newFilter;
						}else{
							if(clipItem.fxFilterEntity != null &&  clipItem.fxFilterEntity.isTheme){
								newFilter = new FxFilterEntity();
								clipItem.fxFilterEntity = newFilter;
							}else{
								newFilter =  clipItem.fxFilterEntity;
							}
						}
						
						if(pinpCount > 0){
							item2 = pinpArray.get(pinpPosition[i] - 1);
						}else{
							item2 = null;
						}
						clipItem.u3dEffectEntityPinP = item2;
						
						if(i != 0){
							if(transCount > 0){
								item2 = transArray.get(transPosition[i] - 1);
							}else{
								item2 = null;
							}
							
							FxTransEntityNew transEntityNew = new FxTransEntityNew();
							transEntityNew.isTheme = true;
							if(u3dThemeItem.fxThemeId == 1){
								transEntityNew.effectMode = 0;
								transEntityNew.transId = 2010;
								transEntityNew.index = FxManager.getFxIndex(transEntityNew.transId);
							}else{
								transEntityNew.index = 0;
								transEntityNew.transId = -1;
								transEntityNew.effectMode = 1;
							}
							if(item2 != null){
								transEntityNew.effectPath = item2.u3dEffectPath;
								if(item2.duration > 0){
									transEntityNew.duration = item2.duration;
								}
							}else{
								transEntityNew = null;
							}
							clipItem.fxTransEntityNew = transEntityNew;
						}
					}
				}
			}else{
				// A theme with neither transitions nor picture-in-picture effects gives every clip
				// the fixed transition 2010 and no picture-in-picture effect.
				int total = clipArray.size();
				for (int i = 0; i < total; i++) {
					MediaClip clipItem = clipArray.get(i);
					clipItem.u3dEffectEntityPinP = null;
					FxTransEntityNew transEntityNew = new FxTransEntityNew();
					transEntityNew.isTheme = true;
					transEntityNew.effectMode = 0;
					transEntityNew.transId = 2010;
					transEntityNew.index = FxManager.getFxIndex(transEntityNew.transId);
					clipItem.fxTransEntityNew = transEntityNew;
				}
			}
			// A start effect with a positive textWhRatio gets its text from themeTitle, or the
			// default string when that is empty, and BitmapSaver renders it into the theme path.
			if(startThemeEffect != null){
				if(startThemeEffect.textWhRatio > 0){
					if(TextUtils.isEmpty(themeTitle)){
						startThemeEffect.textTitle = App.getAppContext().getString(R.string.theme_clip_start_default_text);
					}else{
						startThemeEffect.textTitle = themeTitle;
					}
					BitmapSaver.saveTextBitmap(u3dThemeItem.u3dThemePath, startThemeEffect);
				}
				if(startThemeEffect.isAppendClip){
					// Inserts a head append clip lasting the effect's duration converted from
					// seconds to milliseconds.
					addClipAppend(0, (int) (startThemeEffect.duration*1000));
				}
			}
			if(endThemeEffect != null){
				if(endThemeEffect.textWhRatio > 0){
					if(TextUtils.isEmpty(themeTail)){
						endThemeEffect.textTitle = App.getAppContext().getString(R.string.theme_clip_end_default_text);
					}else{
						endThemeEffect.textTitle = themeTail;
					}
					BitmapSaver.saveTextBitmap(u3dThemeItem.u3dThemePath, endThemeEffect);
				}
				if(endThemeEffect.isAppendClip){
					// clipArray is the live list, so its size already counts any head clip just
					// inserted, and the tail clip goes last.
					addClipAppend(clipArray.size(), (int) (endThemeEffect.duration*1000));
				}
			}
			item2 = null;
			transArray = null;
			pinpArray = null;
			clipArray = null;
		}else{
			//去除主题
			if(isClear){
				ArrayList<MediaClip> clipArray = getClipArray();
				MediaClip item = null;
				for(int i = 0; i < clipArray.size();i++){
					item = clipArray.get(i);
					if(item.fxTransEntityNew != null && item.fxTransEntityNew.isTheme){
						item.fxTransEntityNew = new FxTransEntityNew();
					}
					if(item.fxFilterEntity != null && item.fxFilterEntity.isTheme){//去除滤镜
						item.fxFilterEntity = new FxFilterEntity();
					}
					if(item.mediaType == VideoEditData.IMAGE_TYPE && item.durationTmp > 0){//时长还原
						item.duration = item.durationTmp;
						item.durationTmp = 0;
					}
				}
				item = null;
				if(clipArray.get(clipArray.size()-1).isAppendClip){
					clipArray.remove(clipArray.size()-1);
				}
				if(clipArray.get(0).isAppendClip){
					clipArray.remove(0);
				}
				clipArray = null;
			}
			// Whether or not isClear is set, every clip then loses its picture-in-picture effect
			// and its transition.
			int total = getClipArray().size();
			MediaClip clipItem = null;
			for (int i = 0; i < total; i++) {
				clipItem = getClipArray().get(i);
				clipItem.u3dEffectEntityPinP = null;
				clipItem.fxTransEntityNew = null;
			}
			clipItem = null;
		}
	}

	private void addClipAppend(int index,int duration){
		// Placeholder image clip at a fixed workspace path with fixed sides, flagged isAppendClip
		// so updateIndex skips it and the duration methods give it no transition.
		String tempPath = FileManager.getWorkspaceDir()+ "1.png";
		MediaClip item = new MediaClip(outputFilePath ,tempDir);
		item.path = tempPath;
		item.video_w_real = 4;
		item.video_h_real = 6;
		item.video_w = 4;
		item.video_h = 6;
		item.duration = duration;
		item.mediaType = VideoEditData.IMAGE_TYPE;
		item.isAppendClip =true;
		// Head clips get index -1 and any other position gets -2. These values survive updateIndex
		// and are never matched by getClipStartTime.
		if(index == 0){
			item.index = -1;
		}else{
			item.index = -2;
		}
		getClipArray().add(index, item);
	}
}
