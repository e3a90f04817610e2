/*
 * Feeds one clip's pixels (a still image, a preview video, an export video or the camera) into a
 * render-target FxFrame each time render is called. The static fields make up one playback
 * pipeline that every instance shares: a MediaPlayer, its SurfaceTexture and external texture, the
 * camera texture, a native-order direct decode buffer and the path of the video that is currently
 * loaded. Preview video and the camera write into external OES textures. onFrameAvailable sets
 * frameUpdated under frameLock, and render latches and draws that frame. Export video instead
 * pulls decoded frames through VideoProvider into rgbBuffer and uploads them; both of these are
 * created only in clear. Static play, pause, seek and mute wrappers act on the lazily built
 * singleton from getInstance.
 */
package hl.productor.fxlib;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.media.ThumbnailUtils;
import android.opengl.GLES11Ext;
import android.opengl.GLES20;
import android.view.Surface;

import com.main.video.App;
import com.main.video.Cam;
import com.main.video.VideoCreator;
import com.main.video.activity.EditAc;
import com.main.video.effect.FileManager;
import com.main.video.image.BitmapRotator;
import com.main.video.model.ClipInfo;
import com.main.video.tool.LogUtil;
import com.main.video.tool.PrefUtil;
import com.main.video.util.BitmapUtil;
import com.main.video.util.DeviceUtil;
import com.main.video.util.FileUtil;
import com.main.video.util.TimeUtil;
import hl.productor.render.RenderView;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

@SuppressLint("NewApi")
public class MediaPin implements SurfaceTexture.OnFrameAvailableListener, MediaPlayer.OnCompletionListener,
		MediaPlayer.OnErrorListener, MediaPlayer.OnInfoListener, MediaPlayer.OnPreparedListener,
		MediaPlayer.OnSeekCompleteListener, Renderable {

	static  String TAG = "MediaPin";
	
	/**
	 * Type of the clip last handled by render; it is copied from mediaType once both textures pass
	 * the validity check.
	 */
	public static ClipType mediaTypeState = ClipType.Unknown;
	////////////////////////////////////////////////////
	/* static varibles*/
	static MediaPlayer mediaPlayer = null;
	/**
	 * Replaced by initCameraTexture, which releases the previous one; each frame it receives sets
	 * frameUpdated through onFrameAvailable.
	 */
	static SurfaceTexture cameraSurfaceTexture = null;
	/**
	 * Wraps the external texture that cameraSurfaceTexture writes into; render draws from it in
	 * camera preview.
	 */
	static FxFrame cameraTexture = null;
	/**
	 * Built together with cameraQuad in initCameraShader.
	 */
	static ShaderProgram cameraShader = null;
	static QuadMesh cameraQuad = null;

	/**
	 * Recreated by every loadForPreviewVideo, which releases the old one first; preview video
	 * frames arrive here.
	 */
	static SurfaceTexture videoSurfaceTexture = null;
	static FxFrame videoTexture = null;
	/**
	 * GL name of the current video external texture, so that the next loadForPreviewVideo can
	 * delete it after making a new one; 0 means there is nothing to delete.
	 */
	private static int videoTextureId = 0;
	static ShaderProgram videoShader = null;
	static QuadMesh videoQuad = null;

	/**
	 * Decoder used only by the Output path of render; clear creates it when it is null.
	 */
	static VideoProvider videoProvider = null;
	
	/**
	 * Decode target for Output frames, allocated once by clear and kept across later clears. It
	 * holds 3 bytes per pixel when the RGB24 flag is 1 and 2 otherwise, plus 128 spare bytes.
	 */
	public static ByteBuffer rgbBuffer = null;
	
	/**
	 * Path of the video loaded into the shared player or decoder; an empty string means nothing is
	 * loaded, which makes the next render reload.
	 */
	private static String currentVideoFile = "";
	/**
	 * Render time at which the current video was last loaded; a render more than one clip duration
	 * past it reloads the video.
	 */
	private static float lastRenderTime = 0.0f;

	/**
	 * The product of these bounds caps the rgbBuffer size, and an Output video whose pixel count
	 * exceeds it is halved on each side.
	 */
	static int maxWidth = FxConfig.MAX_SUPPORT_W;
	static int maxHeight = FxConfig.MAX_SUPPORT_H;
	
	/**
	 * Created lazily by getInstance and set to null by clear; the static wrappers act on whatever
	 * it holds.
	 */
	public static MediaPin instance = null;
	
	/**
	 * Set when the player is prepared, started or asked to play; cleared on stop, release, error
	 * and completion. seekVideo2 does nothing while it is false.
	 */
	public static boolean isVideoPlaying=false;
	/**
	 * Preview frames drawn since the last reload; once it passes 1, first-play waiting ends.
	 */
	public static int hasVideoDataTimes=0;
	
	/**
	 * Shared by every call to setVideoMultiVolume. Counting from 0, calls 1, 6, 11 and so on with
	 * an unchanged volume still re-apply it; the counter goes back to 0 when a new volume is
	 * applied.
	 */
	private static int volumeCheckCount = 0;
	
	/**
	 * Set by playVideo when it asks RenderView to start and cleared by playVideoForce, so that
	 * repeated playVideo calls send only one request.
	 */
	private static boolean isPreparePlay = false;
	/////////////////////////////////////////////////
	
	ClipType mediaType = ClipType.Unknown;
	/**
	 * File that render decodes or plays for this clip.
	 */
	String sourcePath = "";
	
	/**
	 * Decoded image that is waiting for upload; it is recycled and set to null once renderTexture
	 * accepts it.
	 */
	Bitmap previewBitmap = null;
	
	/**
	 * Target that render draws into. It must be set before render or setRotation is called, since
	 * both dereference it.
	 */
	FxFrame renderTexture = null;
	
	/**
	 * Reported by isReady; initTexture sets it for non-image clips and loadForPreviewImage sets it
	 * for images.
	 */
	boolean ready = false;
	/**
	 * Becomes true once the image is uploaded, so later renders skip decoding and uploading;
	 * Output rendering at time 0 clears it.
	 */
	public boolean bitmapUpdated = false;
	
	/**
	 * Filled from the SurfaceTexture each time a frame is latched, and passed to the draw calls to
	 * map texture coordinates.
	 */
	float[] transformMatrix = new float[16];
	
	/**
	 * Written by onFrameAvailable on the producer's callback thread and read and cleared by
	 * render; frameLock guards both sides.
	 */
	boolean frameUpdated = false;
	
	/**
	 * Milliseconds; seekVideo2 skips a seek that lands closer than this to the current position.
	 */
	final int seekThreshold = 50;
	boolean shaderInitialized = true;
	Bitmap videoBitmap = null;

	
	/**
	 * Rotation that applyRotation gives to renderTexture. It comes from the image metadata unless
	 * setRotation marked it as explicitly set through rotationSet.
	 */
	int rotateDegree = 0;
	boolean rotationSet = false;
	
	/**
	 * Size of Output frames in rgbBuffer after width alignment and any halving; it is passed to
	 * the buffer upload calls.
	 */
	int videoWidth=0;
	int videoHeight=0;
	
	/**
	 * Level from 0 to 1 that is restored whenever the player is unmuted.
	 */
	float videoVolume = 1.0f;//默认音量1
	
	/**
	 * Set when the decoder reports no more frames; while true, Output renders decode nothing until
	 * the clip is reloaded.
	 */
	boolean outputEnd = false;
	
	/**
	 * Output frame index within the current clip. Reloading resets it to 1, and the target time is
	 * frameCounter times 0.04 s.
	 */
	public int frameCounter = 0;
	
	/**
	 * Preview render calls since the last reload.
	 */
	public int decodeFrameCount = 0;
	
	public ClipInfo clipInfo = null;
	
	/**
	 * Holds the blurred background picture; render returns false until its texture id is valid.
	 */
	FxFrame thumbTexture = new FxFrame();
	
	/**
	 * frameLock guards frameUpdated for this instance, while the static playerLock serialises
	 * player creation, start and stop across all instances.
	 */
	final Object frameLock = new Object();
	static final Object playerLock = new Object();
	
	/**
	 * Seconds of the last decoded Output frame, compared with the target time of each output
	 * frame; timeStampPrevious holds the value before it.
	 */
	public float videoDecTimeStamp = 0.0f;
	public float timeStampPrevious = 0.0f;
	/**
	 * Both are zeroed together with the decode stamps by resetTimeStamps.
	 */
	public float timeToBeMatched = 0.0f;
	public float nextTimeToBeMatched = 0.0f;
	/**
	 * Crop rectangle in the picture's own pixels (picWidth by picHeight); all four at zero means
	 * no crop. Output halves them together with the video size.
	 */
	public int cropLeft = 0;
	public int cropTop = 0;
	public int cropWidth = 0;
	public int cropHeight=0;
	public int picWidth = 0;
	public int picHeight=0;
	/**
	 * Clip rotation used by the crop paths; preview video subtracts rotationOffset from it before
	 * drawing.
	 */
	public int rotation = 0;
	public int rotationOffset = 0;
	/**
	 * Consecutive preview renders without a new frame while waiting for the first frames; when it
	 * reaches 100 the player is rebuilt.
	 */
	int noVideoDataTimes = 0;
	/**
	 * Size of the preview player's video. It is zeroed on reload and read again from the player
	 * when the first frame is drawn.
	 */
	public int videoDecWidth = 0;
	public int videoDecHeight = 0;
	/**
	 * True from a reload until two frames have been drawn; during that time an empty render
	 * returns false.
	 */
	boolean videoFirstPlay = false;//视频是否第一次播放
	long startTime = 0;
	/**
	 * External mute; while it is true, setVideoMute always mutes and setVideoMultiVolume applies
	 * nothing.
	 */
	boolean muteExt = false;
	private boolean isVideoMute = false;
	/**
	 * Seconds per source frame, taken as the inverse of the decoder's FPS; 30 fps gives about
	 * 0.0333.
	 */
	double videoTimeStep;	


	
	//////////////////////////////////////////////////

	public MediaPin() {
		LogUtil.debug(TAG, "MediaPin construct");
		LogUtil.debug("TimeTag", "GLObjectManager.AddObject MediaPin()");
		// Every instance registers with GlUtil, including each new singleton made after clear.
		GlUtil.register(this);
	}

	/**
	 * Zeroes the decode stamps so the next clip's comparison with the target time starts from 0;
	 * called when a running decode is aborted and when Output reaches the end.
	 */
	public void resetTimeStamps() {
		videoDecTimeStamp = 0.0f;
		timeStampPrevious = 0.0f;//上一个视频解码时间戳
		timeToBeMatched = 0.0f;
		nextTimeToBeMatched = 0.0f;
	}
		
	/**
	 * Builds a new instance on the first call after start-up or after clear; otherwise it returns
	 * the same one.
	 */
	public static MediaPin getInstance() {
		if (instance == null) {
			instance = new MediaPin();
		}

		return instance;
	}
	
	/**
	 * Any exception is printed and swallowed; the fields are cleared only when stop and release
	 * both return normally.
	 */
	public static void releasePlayer() {
		try {
			if (mediaPlayer != null) {
				mediaPlayer.stop();
				mediaPlayer.release();
				isVideoPlaying = false;
				mediaPlayer = null;
				LogUtil.debug(TAG, "SET_PLAYER_NULL releaseMediaPlayer");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Forgets the current file and releases the player, so the next preview render reloads, and
	 * drops the singleton. It creates the decoder and the decode buffer only if they are missing,
	 * so calling it repeatedly keeps both.
	 */
	public static void clear() {
		MediaPin.resetVideoFilePath();
		LogUtil.debug("ClearVideoPath", "MediaPin.clear");
		MediaPin.releasePlayer();
		instance = null;
		if(null == videoProvider)
		{
			videoProvider = new VideoProvider();
		}
		
		if(null == rgbBuffer){
			// The stored decode format is read only when the buffer is first allocated; -1 means
			// nothing is stored and the DecodeInfo default stays.
			int cpuLevel = PrefUtil.getVideoDecodeFormat(App.getAppContext(), -1);
			if(cpuLevel != -1){
				DecodeInfo.videoDecFmtIsRGB24OrNot = cpuLevel;
			}
			
			LogUtil.debug("MediaPin", "clear OpenGLEnvVariables.videoDecFmtIsRGB24OrNot =" + DecodeInfo.videoDecFmtIsRGB24OrNot);
			
			if(DecodeInfo.videoDecFmtIsRGB24OrNot == 1)
			{
				// For a 1280x720 maximum this gives 1280*720*3+128 = 2,764,928 bytes; the 2-byte
				// branch below would give 1,843,328.
				rgbBuffer = ByteBuffer.allocateDirect(maxWidth * maxHeight * 3 + 128).order(ByteOrder.nativeOrder());
			}
			else
			{
				rgbBuffer = ByteBuffer.allocateDirect(maxWidth * maxHeight * 2 + 128).order(ByteOrder.nativeOrder());
			}
		}
	}
	/**
	 * 设置Clip媒体信息
	 */
	public void setClipInfo(ClipInfo info)
	{
		this.clipInfo = info;
	}	
	
	public void setSourcePath(String path) {
		this.sourcePath = path;
	}

	public void setMediaType(ClipType type) {
		this.mediaType = type;
	}
	
	public ClipType getMediaType() {
		return this.mediaType;	
	}
	
	public void setRenderTexture(FxFrame texture) {
		this.renderTexture = texture;
	}
	
	public FxFrame getRenderTexture() {
		return this.renderTexture;
	}
	
	/**
	 * Records whether the rotation is explicit, which stops loadForPreviewImage from overriding it
	 * with metadata, and applies it at once.
	 */
	public void setRotation(boolean rotationSet, int degree) {
		this.rotationSet = rotationSet;
		this.rotateDegree = degree;
					
		applyRotation();
	}
	
	/**
	 * Needs renderTexture to be set; it only forwards rotateDegree.
	 */
	public void applyRotation() {
		this.getRenderTexture().setRotation(this.rotateDegree);
	}
	
	// 重置视频文件路径
	public static void resetVideoFilePath() {
		// Clearing the path makes the next preview video render reload the player, even for the
		// same clip.
		LogUtil.debug("ClearVideoPath", "MediaPin.resetVideoFilePath");
		currentVideoFile = "";
		isVideoPlaying = false;
	}
	
	/**
	 * Draws this clip's content for renderTime into renderTexture, taking the image, video or
	 * camera branch by mediaType. prev is the previous clip; when it is an image, preview video
	 * neither reloads nor waits for frames, and Output reloads on an elapsed duration only when
	 * prev is null. It returns false when a texture id is invalid, when the blurred image
	 * background cannot be uploaded, or while preview video waits for its first frames; otherwise
	 * it returns true, even when nothing new was drawn.
	 */
	public boolean render(RenderMode mode,float renderTime,MediaPin prev) {
	
		// Runs first, so the bound framebuffer starts from the background colour even when the
		// method returns early.
		this.clearGlFrame();
		
		// Both the background texture and the target must already hold GL textures; otherwise
		// nothing is drawn and the caller sees false.
		if(thumbTexture.isTextureIdValid() == false || renderTexture.isTextureIdValid() == false)
		{
			return false;
		}

		mediaTypeState = mediaType;
		
		if(mediaType == ClipType.Image) {						
			TimeUtil.markStartTime();
			
			// An export starting at time 0 must upload the image into the export target again, so
			// the upload flag is cleared.
			if(FxRenderer.isOutputRendering() && renderTime==0){
				LogUtil.debug("MediaPin","the PrepareFromMode output state need to be synced");
				bitmapUpdated = false;
			}
			FxConfig.setRenderMode(1);
			// The first render decodes the file. In Output mode it also stores the image path in
			// the export preferences.
			if(!bitmapUpdated && previewBitmap==null)
			{
				LogUtil.debug("MediaPin", "PrepareFromMode bitmap_updated:"+bitmapUpdated+" previewBitmap:"+previewBitmap);
				if(mode==RenderMode.Output)
				{
					saveExportPaths(this.sourcePath, null);
				}
					
				loadForPreviewImage();
				LogUtil.debug("MediaPin", "PrepareFromMode rotation:"+this.rotateDegree);
				LogUtil.debug("MediaPin", "PrepareFromMode timeGap:"+TimeUtil.getElapsedTime());
			}
			// Upload runs only once per decoded bitmap; if it fails, previewBitmap stays and the
			// next render tries again.
			if(!bitmapUpdated && previewBitmap!=null) {
				Bitmap bkBitmap = null;
				// Background: a 30x30 thumbnail, blurred with radius 30/20 = 1, colour-adjusted
				// and fitted to the frame ratio. If the upload fails, the thumbnail is recycled
				// and render returns false, leaving previewBitmap for a retry.
				if(FxConfig.blurSupported && FxConfig.blurBackground){
					Bitmap btmp = ThumbnailUtils.extractThumbnail(previewBitmap, 30, 30);
					btmp = BitmapRotator.blur(btmp,btmp.getWidth()/20,true);
					btmp = BitmapRotator.adjustColor(btmp, 0.8f, 1.0f, 0.5f, 0, true);
					btmp = FileUtil.fitToFrame(btmp, EditAc.getFrameRatio(), true);
					bkBitmap = btmp;
					bitmapUpdated = thumbTexture.updateFromBitmap(btmp,false);
					if(bitmapUpdated){
						renderTexture.setLinkedFrame(thumbTexture);
					}else{//如果为false
						if(!btmp.isRecycled()){
							btmp.recycle();
							LogUtil.debug("MediaPin","PrepareFromMode bkBitmap.isRecycled()~");
						}
						System.gc();
						return false;
					}
				}
				// A bitmap with a known config is uploaded directly; one with a null config is
				// first copied to ARGB_8888, and that copy is recycled afterwards.
				if(previewBitmap.getConfig() != null)
				{
					if(this.isFullFrame()){
						if(mode==RenderMode.Output){
							LogUtil.debug(TAG, "updateFromBitmap renderTime ="+renderTime);
						}
						bitmapUpdated = renderTexture.updateFromBitmap(previewBitmap,true);
					}else{
						// Converts crop coordinates from the original picture into decoded pixels
						// using the ratio of short sides. A 4000x3000 picture decoded to 1333x999
						// gives 999/3000 = 0.333, so cropLeft 300 becomes 99.
						float cropScale = (float) ((0.0D + Math.min(previewBitmap.getHeight(), previewBitmap.getWidth())) / (0.0D + Math.min(this.picHeight,this.picWidth)));
						LogUtil.debug("MediaPin", "Bitmap scaleFactor = " + cropScale);
						LogUtil.debug("MediaPin", "bitmap size:" + previewBitmap.getWidth() + "x" + previewBitmap.getHeight());
						LogUtil.debug("MediaPin", "topleftXLoc=" + this.cropLeft + "topleftYLoc=" + this.cropTop + "adjustWidth=" + this.cropWidth + "adjustHeight=" + this.cropHeight);
						LogUtil.debug("MediaPin", "picWidth=" + this.picWidth + "picHeight=" + this.picHeight+ "previewBmp width = "+previewBitmap.getWidth()+"previewBmp width = "+previewBitmap.getHeight());
						LogUtil.debug("MediaPin:", "Rotate pic " + this.rotation);
						this.renderTexture.setRotation(this.rotation);
						LogUtil.debug("MediaPin:", "set pic rotation " + this.rotation);
						// At 0 or 180 degrees the crop and centre-square offsets apply to the
						// bitmap's own axes.
						if (this.rotation % 180 == 0){
							if(previewBitmap.getWidth()>previewBitmap.getHeight()){
								
								// With no crop, cropToSquare takes the centre square; a 1600x900
								// bitmap gives x = (1600-900)/2 = 350 and a 900x900 area.
								if (this.cropLeft == 0 && this.cropTop == 0 && this.cropWidth == 0 && this.cropHeight == 0){
									if (FxConfig.cropToSquare) {
										bitmapUpdated = renderTexture.updateFromSubBitmap(previewBitmap, (previewBitmap.getWidth() - previewBitmap.getHeight()) / 2, 0, previewBitmap.getHeight(), previewBitmap.getHeight());
									}else{
										bitmapUpdated = renderTexture.updateFromBitmap(previewBitmap,true);
									}
								}else if(this.cropLeft == 0 && this.cropTop == 0 && this.cropWidth == this.picWidth && this.cropHeight == this.picHeight) {
									bitmapUpdated = renderTexture.updateFromBitmap(previewBitmap, true);
								}else{
									// Any other crop rectangle is scaled by cropScale and
									// truncated to whole pixels.
									bitmapUpdated = renderTexture.updateFromSubBitmap(previewBitmap, (int)((0.0f + this.cropLeft) * cropScale), (int)((0.0f + this.cropTop) * cropScale), (int)((0.0f + this.cropWidth) * cropScale), (int)((0.0f + this.cropHeight) * cropScale));
								}
							}else{//小于
								
								// Same as the wide case: a 900x1600 bitmap gives y = 350 and a
								// 900x900 area.
								if (this.cropLeft == 0 && this.cropTop == 0 && this.cropWidth == 0 && this.cropHeight == 0){
									if (FxConfig.cropToSquare) {
										bitmapUpdated = renderTexture.updateFromSubBitmap(previewBitmap, 0, (previewBitmap.getHeight() - previewBitmap.getWidth()) / 2, previewBitmap.getWidth(), previewBitmap.getWidth());
									}else{
										bitmapUpdated = renderTexture.updateFromBitmap(previewBitmap,true);
									}
								}else if(this.cropLeft == 0 && this.cropTop == 0 && this.cropWidth == this.picWidth && this.cropHeight == this.picHeight) {
									bitmapUpdated = renderTexture.updateFromBitmap(previewBitmap, true);
								}else{
									bitmapUpdated = renderTexture.updateFromSubBitmap(previewBitmap, (int)((0.0f + this.cropLeft) * cropScale), (int)((0.0f + this.cropTop) * cropScale), (int)((0.0f + this.cropWidth) * cropScale), (int)((0.0f + this.cropHeight) * cropScale));
								}
							}
						}else {
							// At 90 or 270 degrees the picture's sides are swapped, so the
							// full-picture test pairs cropHeight with picWidth and cropWidth with
							// picHeight, and the centre-square offset is passed on the other axis.
							if(previewBitmap.getWidth()>previewBitmap.getHeight()){
								if (this.cropLeft == 0 && this.cropTop == 0 && this.cropWidth == 0 && this.cropHeight == 0){
									if (FxConfig.cropToSquare) {
										bitmapUpdated = renderTexture.updateFromSubBitmap(previewBitmap, 0, (previewBitmap.getWidth() - previewBitmap.getHeight()) / 2, previewBitmap.getHeight(), previewBitmap.getHeight());
									}else{
										bitmapUpdated = renderTexture.updateFromBitmap(previewBitmap,true);
									}
								}else if(this.cropLeft == 0 && this.cropTop == 0 && this.cropHeight == this.picWidth && this.cropWidth == this.picHeight) {
									bitmapUpdated = renderTexture.updateFromBitmap(previewBitmap, true);
								}else{
									bitmapUpdated = renderTexture.updateFromSubBitmap(previewBitmap, (int)((0.0f + this.cropLeft) * cropScale), (int)((0.0f + this.cropTop) * cropScale), (int)((0.0f + this.cropWidth) * cropScale), (int)((0.0f + this.cropHeight) * cropScale));
								}
							}else{//小于
								if (this.cropLeft == 0 && this.cropTop == 0 && this.cropWidth == 0 && this.cropHeight == 0){
									if (FxConfig.cropToSquare) {
										bitmapUpdated = renderTexture.updateFromSubBitmap(previewBitmap, (previewBitmap.getHeight() - previewBitmap.getWidth()) / 2, 0, previewBitmap.getWidth(), previewBitmap.getWidth());
									}else{
										bitmapUpdated = renderTexture.updateFromBitmap(previewBitmap,true);
									}
								}else if(this.cropLeft == 0 && this.cropTop == 0 && this.cropHeight == this.picWidth && this.cropWidth == this.picHeight) {
									bitmapUpdated = renderTexture.updateFromBitmap(previewBitmap, true);
								}else{
									bitmapUpdated = renderTexture.updateFromSubBitmap(previewBitmap, (int)((0.0f + this.cropLeft) * cropScale), (int)((0.0f + this.cropTop) * cropScale), (int)((0.0f + this.cropWidth) * cropScale), (int)((0.0f + this.cropHeight) * cropScale));
								}
							}
						}
					}
				}
				else
				{
					// Gives the null-config bitmap a known format before upload; the original
					// stays in previewBitmap.
					Bitmap bitmap = previewBitmap.copy(Bitmap.Config.ARGB_8888, true);
					
					if(isFullFrame())
					{
						bitmapUpdated = renderTexture.updateFromBitmap(previewBitmap,true);
					}
					else
					{
						// Same scale as above, computed on the copy, which has the same size as
						// previewBitmap.
						float cropScale = (float) ((0.0D + Math.min(bitmap.getHeight(), bitmap.getWidth())) / (0.0D + Math.min(this.picHeight,this.picWidth)));
						LogUtil.debug("MediaPin", "Bitmap scaleFactor = " + cropScale);
						

						this.renderTexture.setRotation(this.rotation);
						LogUtil.debug("MediaPin:", "set pic rotation " + this.rotation);
						if (this.rotation % 180 == 0){
							if(bitmap.getWidth()>bitmap.getHeight()){
								
								if (this.cropLeft == 0 && this.cropTop == 0 && this.cropWidth == 0 && this.cropHeight == 0){
									if (FxConfig.cropToSquare) {
										bitmapUpdated = renderTexture.updateFromSubBitmap(bitmap, (bitmap.getWidth() - bitmap.getHeight()) / 2, 0, bitmap.getHeight(), bitmap.getHeight());
									}else{
										bitmapUpdated = renderTexture.updateFromBitmap(bitmap,true);
									}
								}else if(this.cropLeft == 0 && this.cropTop == 0 && this.cropWidth == this.picWidth && this.cropHeight == this.picHeight) {
									bitmapUpdated = renderTexture.updateFromBitmap(bitmap, true);
								}else{
									bitmapUpdated = renderTexture.updateFromSubBitmap(bitmap, (int)((0.0f + this.cropLeft) * cropScale), (int)((0.0f + this.cropTop) * cropScale), (int)((0.0f + this.cropWidth) * cropScale), (int)((0.0f + this.cropHeight) * cropScale));
								}
							}else{//小于
								
								if (this.cropLeft == 0 && this.cropTop == 0 && this.cropWidth == 0 && this.cropHeight == 0){
									if (FxConfig.cropToSquare) {
										bitmapUpdated = renderTexture.updateFromSubBitmap(bitmap, 0, (bitmap.getHeight() - bitmap.getWidth()) / 2, bitmap.getWidth(), bitmap.getWidth());
									}else{
										bitmapUpdated = renderTexture.updateFromBitmap(bitmap,true);
									}
								}else if(this.cropLeft == 0 && this.cropTop == 0 && this.cropWidth == this.picWidth && this.cropHeight == this.picHeight) {
									bitmapUpdated = renderTexture.updateFromBitmap(bitmap, true);
								}else{
									bitmapUpdated = renderTexture.updateFromSubBitmap(bitmap, (int)((0.0f + this.cropLeft) * cropScale), (int)((0.0f + this.cropTop) * cropScale), (int)((0.0f + this.cropWidth) * cropScale), (int)((0.0f + this.cropHeight) * cropScale));
								}
							}
						}else {
							if(bitmap.getWidth()>bitmap.getHeight()){
								if (this.cropLeft == 0 && this.cropTop == 0 && this.cropWidth == 0 && this.cropHeight == 0){
									if (FxConfig.cropToSquare) {
										bitmapUpdated = renderTexture.updateFromSubBitmap(bitmap, 0, (bitmap.getWidth() - bitmap.getHeight()) / 2, bitmap.getHeight(), bitmap.getHeight());
									}else{
										bitmapUpdated = renderTexture.updateFromBitmap(bitmap,true);
									}
								}else if(this.cropLeft == 0 && this.cropTop == 0 && this.cropHeight == this.picWidth && this.cropWidth == this.picHeight) {
									bitmapUpdated = renderTexture.updateFromBitmap(bitmap, true);
								}else{
									bitmapUpdated = renderTexture.updateFromSubBitmap(bitmap, (int)((0.0f + this.cropLeft) * cropScale), (int)((0.0f + this.cropTop) * cropScale), (int)((0.0f + this.cropWidth) * cropScale), (int)((0.0f + this.cropHeight) * cropScale));
								}
							}else{//小于
								if (this.cropLeft == 0 && this.cropTop == 0 && this.cropWidth == 0 && this.cropHeight == 0){
									if (FxConfig.cropToSquare) {
										bitmapUpdated = renderTexture.updateFromSubBitmap(bitmap, (bitmap.getHeight() - bitmap.getWidth()) / 2, 0, bitmap.getWidth(), bitmap.getWidth());
									}else{
										bitmapUpdated = renderTexture.updateFromBitmap(bitmap,true);
									}
								}else if(this.cropLeft == 0 && this.cropTop == 0 && this.cropHeight == this.picWidth && this.cropWidth == this.picHeight) {
									bitmapUpdated = renderTexture.updateFromBitmap(bitmap, true);
								}else{
									bitmapUpdated = renderTexture.updateFromSubBitmap(bitmap, (int)((0.0f + this.cropLeft) * cropScale), (int)((0.0f + this.cropTop) * cropScale), (int)((0.0f + this.cropWidth) * cropScale), (int)((0.0f + this.cropHeight) * cropScale));
								}
							}
						}
					}
					
					// Only the copy is released here; previewBitmap is handled together with the
					// upload result below.
					if(!bitmap.isRecycled())
					{
						bitmap.recycle();
					}
				}
				
				LogUtil.debug("MediaPin", "PrepareFromMode path:"+sourcePath);
				LogUtil.debug("MediaPin","PrepareFromMode updateFromBitmap~");
				// The background was uploaded to thumbTexture above, so its bitmap is no longer
				// needed.
				if(FxConfig.blurSupported && FxConfig.blurBackground && !bkBitmap.isRecycled()){
					bkBitmap.recycle();
					LogUtil.debug("MediaPin","PrepareFromMode bkBitmap.isRecycled()~");
				}
				// Once uploaded, the decoded image is freed; a failed upload keeps it for the next
				// render.
				if(bitmapUpdated)
				{
					//recycle the bitmap
					if(!previewBitmap.isRecycled())
					{
						previewBitmap.recycle();
						LogUtil.debug("MediaPin","PrepareFromMode previewBitmap.isRecycled()~");
					}
					previewBitmap = null;
				}		
				
				System.gc();
			}

			// After the first Output frame the flag is cleared and the bitmap dropped, so the next
			// render decodes and uploads the image once more and later renders skip that work.
			if(mode==RenderMode.Output && renderTime==0){
				bitmapUpdated = false;
				if(previewBitmap!=null && !previewBitmap.isRecycled())
				{
					previewBitmap.recycle();
					LogUtil.debug("MediaPin","PrepareFromMode previewBitmap.isRecycled()~");
				}
				previewBitmap = null;
			}

		} 
		else
			if(mediaType == ClipType.Video) {
				// Preview plays through the shared MediaPlayer into the external video texture.
				if(mode == RenderMode.Preview) {
					FxConfig.setRenderMode(FxConfig.defaultRenderMode);
					float duration;
					// A trimEndTime of 0 means untrimmed; trimming from 2 s to 7 s gives 5 s.
					if(clipInfo.trimEndTime == 0) {
						duration = clipInfo.duration;
					} else {
						duration = clipInfo.trimEndTime - clipInfo.trimStartTime;
					}
					
					LogUtil.debug(null, "test===duration:" + duration + " renderTime:(" + renderTime + "-" + lastRenderTime + ")=" + (renderTime - lastRenderTime));
					// True when rendering has moved more than one clip length past the last load,
					// for example from 10 s to 15.5 s with a 5 s clip.
					boolean isBeyondCurTime = (renderTime - lastRenderTime) > duration;
					
					// After an image clip the player is left as it is: no reload, no rebuild of a
					// missing player and no waiting.
					boolean isReset = true;
					if(prev != null && prev.mediaType == ClipType.Image){
						isReset = false;
					}

					// Reloads when the clip's path is not the loaded one or when a full duration
					// has passed; all waiting counters restart.
					if(isReset && (this.sourcePath != currentVideoFile || isBeyondCurTime)) {
						lastRenderTime = renderTime;
						videoFirstPlay = true;
										
						hasVideoDataTimes = 0;
						noVideoDataTimes = 0;
						decodeFrameCount = 0;
						// reset to start time
						startTime = TimeUtil.getCurrentTime();
						
						LogUtil.debug("MediaPin", "test===duration2 video source2:"+this.sourcePath+" currentVideoFile2:"+currentVideoFile);
						currentVideoFile = this.sourcePath;
						this.loadForPreviewVideo();
						// Cleared so that no frame from the previous clip shows before the new
						// player delivers one.
						renderTexture.clearTargets();
						//cache the first thumnail
						if(FxConfig.blurSupported && FxConfig.blurBackground){
							Bitmap originalBitmap = ThumbnailUtils.createVideoThumbnail(currentVideoFile, 3);

							if(originalBitmap != null) {
								Bitmap bkBitmap = originalBitmap;
								bkBitmap = BitmapRotator.blur(bkBitmap,bkBitmap.getWidth()/20,true);
								bkBitmap = BitmapRotator.adjustColor(bkBitmap, 0.8f, 1.0f, 0.5f, 0, true);
								bkBitmap = FileUtil.fitToFrame(bkBitmap, EditAc.getFrameRatio(), true);
								this.bitmapUpdated = thumbTexture.updateFromBitmap(bkBitmap,false);
								renderTexture.setLinkedFrame(thumbTexture);
								if(!bkBitmap.isRecycled()){
									bkBitmap.recycle();
									LogUtil.debug("MediaPin","PrepareFromMode bkBitmap.isRecycled()~");
								}
								if(!originalBitmap.isRecycled())
								{
									originalBitmap.recycle();
									LogUtil.debug("MediaPin","PrepareFromMode videoThumbBitmap.isRecycled()~");
								}
							}
							System.gc();
						}
					}
					
					// Counts every preview render call, whether or not a frame is drawn.
					decodeFrameCount ++;
					 		
					synchronized (frameLock) {
						
						LogUtil.debug("MediaPin", "BlackScreen-MediaPin.PrepareFromMode" +" isUpdated:"+frameUpdated+" isVideoFirstPlay:"+videoFirstPlay+" noVideoDataTimes:"+noVideoDataTimes+" hasVideoDataTimes:"+hasVideoDataTimes);
						// Draws when a new frame has arrived, or on every render when forced
						// updates are on and no seek is in progress.
						if (frameUpdated || (FxConfig.forceVideoUpdate && !RenderView.seeking)) {
							// The player can have been dropped by an error, a failed pause or
							// completion; it is rebuilt here before the texture is latched.
							if(isReset && mediaPlayer == null){
								noVideoDataTimes = 0;
								hasVideoDataTimes = 0;
								videoFirstPlay = false;
								
								this.loadForPreviewVideo();
								decodeFrameCount = 0;
							}
							
							// Latches the newest frame into the external texture on the GL thread,
							// then fetches the matrix that belongs to that frame.
							videoSurfaceTexture.updateTexImage();
							videoSurfaceTexture.getTransformMatrix(transformMatrix);
			
							int video_width = this.videoDecWidth;
							int video_height = this.videoDecHeight;					
							// Sizes were zeroed by the reload and are read from the player here,
							// once frames flow.
							if(mediaPlayer != null && (videoDecHeight == 0 || videoDecWidth == 0)){
								videoDecWidth = mediaPlayer.getVideoWidth();
								videoDecHeight = mediaPlayer.getVideoHeight();
								video_width = videoDecWidth;
								video_height = videoDecHeight;
							}
							// Full-frame drawing uses no rotation; the crop branch sets its own
							// rotation.
							this.renderTexture.setRotation(0.0f);
							if(isFullFrame()) {
								this.renderTexture.drawVideoFrame(videoTexture,transformMatrix, video_width,video_height);
							} else {
								int rotaDegree = this.rotation - this.rotationOffset;
								this.renderTexture.setRotation(rotaDegree);
								
								LogUtil.debug("MediaPin", "rotation = " + this.rotation + " tmpRotation = " + rotaDegree);
								
								int videoWidthToUse, videoHeightToUse;
								
								// At 90 or 270 degrees the sides are swapped; a 1920x1080 video
								// rotated by 90 is handled as 1080x1920.
								if (rotaDegree % 180 != 0) {
									videoWidthToUse = video_height;
									videoHeightToUse = video_width;
								} else {
									videoWidthToUse = video_width;
									videoHeightToUse = video_height;
								}
								
								LogUtil.debug("MediaPin", "video size:  " + videoWidthToUse + "x" + videoHeightToUse);
								LogUtil.debug("MediaPin", "topleftXloc =" + this.cropLeft + "topleftYloc =" + this.cropTop);
								LogUtil.debug("MediaPin", "adjustWidth =" + this.cropWidth + "adjustHeight =" + this.cropHeight);
								LogUtil.debug("MediaPin", "picWidth =" + this.picWidth + "picHeight =" + this.picHeight);
								LogUtil.debug("MediaPin", "rotation =" + this.rotation);
								
								if(this.cropLeft == 0 && this.cropTop == 0 && this.cropWidth == 0 && this.cropHeight == 0) {
									if (FxConfig.cropToSquare) {
										// Takes the centre square of the longer side; 1080x1920
										// gives y = (1920-1080)/2 = 420 and a 1080x1080 area.
										if (videoHeightToUse >= videoWidthToUse) {
											renderTexture.drawFrame(this.videoTexture, this.transformMatrix, videoWidthToUse, videoHeightToUse, 0, (videoHeightToUse - videoWidthToUse) / 2, videoWidthToUse, videoWidthToUse);
										} else {
											renderTexture.drawFrame(this.videoTexture, this.transformMatrix, videoWidthToUse, videoHeightToUse, (videoWidthToUse - videoHeightToUse) / 2, 0, videoHeightToUse, videoHeightToUse);
										}
									} else {
										renderTexture.drawVideoFrame(this.videoTexture, this.transformMatrix, videoWidthToUse, videoHeightToUse);
									}

								} else{
									LogUtil.debug("MediaPin", "CaptureFromSubVideo begin");
									// Unlike the image path, the crop rectangle is passed
									// unscaled, in video pixels.
									renderTexture.drawFrame(this.videoTexture, this.transformMatrix, videoWidthToUse, videoHeightToUse, this.cropLeft, this.cropTop, this.cropWidth, this.cropHeight);
								}

							}

							frameUpdated = false;

							// After the second drawn frame, first-play waiting ends and the empty
							// counter restarts.
							hasVideoDataTimes++;
							if(hasVideoDataTimes > 1){
								videoFirstPlay = false;
								noVideoDataTimes = 0;
							}
						} else {
							// no new frame yet: wait, and reload the player after too many empty frames
							if(isReset && (videoFirstPlay || hasVideoDataTimes == 0)) {
								// The counter is compared before it is increased, so the player is
								// rebuilt on the 101st empty render in a row; every empty render
								// during first play returns false.
								if(noVideoDataTimes++ >= 100) {
									noVideoDataTimes = 0;
									hasVideoDataTimes = 0;
									videoFirstPlay = false;
									this.loadForPreviewVideo();
									decodeFrameCount = 0;
								}
								return false;
							}
						}
					}
					
				} 
				else if(mode == RenderMode.Output) {
					// Output decodes frames itself through VideoProvider instead of playing them.
					frameCounter++;
					LogUtil.debug("JNIMsg", "frame_counter = "+frameCounter+" source:"+this.sourcePath+" currentVideoFile:"+currentVideoFile+" outputend:"+this.outputEnd);
					LogUtil.debug("MediaPin", "OutPut Mode, topleftXLoc=" + this.cropLeft + "topleftYLoc=" + this.cropTop + "adjustWidth=" + this.cropWidth + "adjustHeight=" + this.cropHeight
							+ "picWidth=" + this.picWidth + "picHeight=" + this.picHeight);
					// Global frame count over the whole export, used below to decide whether a
					// clip boundary has to be marked.
					VideoCreator.frameCounter++;
					
					// load a videsource if new
					//////////////////////////////////////////////input video
					float duration;
					if(clipInfo.trimEndTime == 0) {
						duration = clipInfo.duration; 
					} else {
						duration = clipInfo.trimEndTime - clipInfo.trimStartTime;
					}
					
					// Same elapsed-duration test as in preview, but it reloads only when there is
					// no previous clip.
					boolean isBeyondCurTime = (renderTime - lastRenderTime) > duration;
					
					// Reloads on a new path, on an elapsed duration with no previous clip, or
					// while rendering is suspended.
					if(this.sourcePath != currentVideoFile || ((isBeyondCurTime) && (prev == null)) || (RenderView.suspended)) {
						//Test use
						if(FxConfig.debugVideoTime) {
							Bitmap tmp = BitmapUtil.getVideoFrame(this.sourcePath, 0L);
							if(tmp != null) {
								LogUtil.debug(null, "VideoTimeTest 0000 tmp != null");
								String videoPath = App.getOutputDir()+FileUtil.getFileNameWithoutExtension(sourcePath);
								videoPath += "-thumbnail.jpg";
								FileUtil.saveBitmap(tmp, videoPath, 80);
							} else {
								LogUtil.debug(null, "VideoTimeTest 0000 tmp == null");
							}
						}
						//Test use end
						
						if(RenderView.suspended && this.sourcePath == currentVideoFile) {
							LogUtil.debug("MediaPin", "OutputIsReset, need clear currentVideoFile");
							currentVideoFile = "";
							RenderView.resumeRendering();
						}
						
						
						lastRenderTime = renderTime;
						// mark update
						frameCounter = 1;
						
						if(this.outputEnd == true) {
						 	this.outputEnd = false;
						}
						
						// A running decode is aborted and its stamps reset before the new file is
						// opened.
						if(currentVideoFile != "")
						{
							this.videoProvider.AbortEncoding();
							resetTimeStamps();
						}								
						// Passing null for both values removes the stored export paths.
						saveExportPaths(null, null);
						LogUtil.debug("JNIMsg", "ggg loadFromFile begin");
						this.videoProvider.loadFromFile(this.sourcePath);

						currentVideoFile = this.sourcePath;
						LogUtil.debug("JNIMsg", "trimStartTime = " + clipInfo.trimStartTime + " second");
						// The first clip of an export only marks a start; every later one closes
						// the previous clip and then opens the next.
						if(VideoCreator.frameCounter <= 1){
							VideoCreator.markClipStart();
						}
						else{
							VideoCreator.markClipEnd();
							VideoCreator.markClipStart();
						}

						//cache the first thumnail
						if(FxConfig.blurSupported && FxConfig.blurBackground){
							Bitmap originalBitmap = null;
							boolean preDecode = false;
							
							if(!preDecode){
								originalBitmap = ThumbnailUtils.createVideoThumbnail(currentVideoFile, 3);
							}

							if(originalBitmap != null) {
								Bitmap bkBitmap = originalBitmap;
								bkBitmap = BitmapRotator.blur(bkBitmap,bkBitmap.getWidth()/20,true);
								bkBitmap = BitmapRotator.adjustColor(bkBitmap, 0.8f, 1.0f, 0.5f, 0, true);
								bkBitmap = FileUtil.fitToFrame(bkBitmap, EditAc.getFrameRatio(), true);
								this.thumbTexture.updateFromBitmap(bkBitmap,false);
								renderTexture.setLinkedFrame(thumbTexture);
								if(!bkBitmap.isRecycled()){
									bkBitmap.recycle();
									LogUtil.debug("MediaPin","PrepareFromMode bkBitmap.isRecycled()~");
								}
								if(!originalBitmap.isRecycled())
								{
									originalBitmap.recycle();
									LogUtil.debug("MediaPin","PrepareFromMode videoThumbBitmap.isRecycled()~");
								}
							}
						}
						
						
						// Zero trim values leave the decoder at the file's own start and end.
						if(clipInfo.trimStartTime > 0) {
							LogUtil.debug("JNIMsg", "SetStartTime to " + clipInfo.trimStartTime + " second");
							this.videoProvider.SetStartTime(clipInfo.trimStartTime);
						}
						if(clipInfo.trimEndTime > 0) {
							this.videoProvider.SetEndTime(clipInfo.trimEndTime);
						}
				 		// The width is rounded down to a multiple of 8 for RGB24 and of 4
				 		// otherwise; 1918 becomes 1912 or 1916.
				 		this.videoWidth = this.videoProvider.getWidth();
				 		if(DecodeInfo.videoDecFmtIsRGB24OrNot == 1){
				 			this.videoWidth = (this.videoWidth/8) * 8;
				 		}
				 		else{
				 			this.videoWidth = (this.videoWidth/4) * 4;
				 		}
				 		
						this.videoHeight = this.videoProvider.getHeight();						
						
						// With a 1280x720 limit, a 1920x1080 video becomes 960x540, and the crop
						// rectangle is halved to match.
						if(this.videoWidth * this.videoHeight > maxWidth * maxHeight){
							this.videoWidth = this.videoWidth / 2;
							this.videoHeight = this.videoHeight / 2;
							
							this.cropWidth /= 2;
							this.cropHeight /= 2;
							this.cropLeft  /= 2;
							this.cropTop  /= 2;
						}
						
						videoTimeStep = 1.0 / videoProvider.getFPS();
						LogUtil.debug("JNIMsg", "videoTimeStep = " + videoTimeStep);

						// The decoder's rotation replaces any rotation set on the target for this
						// clip.
						int rotate = this.videoProvider.getVideoRotation();
	
						LogUtil.debug("JNIMsg", "outputend = "+outputEnd);
						
						this.renderTexture.setRotation(rotate);
						
						System.gc();
					}
					
					if(!this.outputEnd)
					{
						if(RenderView.suspended){
							RenderView.resumeRendering();
						}
						// 25 output frames per second; frameCounter 1 targets 0.04 s and 2 targets
						// 0.08 s.
						float outputTimeStamp = this.frameCounter * 0.04f;//每40ms生成一帧
						float outputTimeStampNext = (this.frameCounter + 1) * 0.04f;
						
						LogUtil.debug("JNIMsg", "OutputTimeStamp = " + outputTimeStamp + " second");
						
						boolean readBuffer = false;
						
						// Output mode decodes forward until the decoder reaches this frame's time.
						// Frames stamped before outputTimeStamp are decoded but never uploaded, so
						// a source faster than 25 fps drops frames. The loop ends once one frame
						// is uploaded or the decoder reports the end.
						if(this.videoDecTimeStamp < outputTimeStamp)
						{						
							do//先解码后渲染
							{								
								LogUtil.debug(null, "VideoTimeTest 1111 videoDecTimeStamp:" + this.videoDecTimeStamp + " OutputTimeStamp:" + outputTimeStamp);
								int[] dataInt = null;
								do
								{
									// Polls until the second value is non-zero. A first value of 1
									// means a frame was decoded with the second value as its time
									// in milliseconds; any other first value means the end of the
									// stream.
									dataInt = this.videoProvider.nextFrame(rgbBuffer, DecodeInfo.videoDecFmtIsRGB24OrNot);
									LogUtil.debug(null, "VideoTimeTest 2222");
								}while(dataInt[1] == 0);//decode完一帧
																	
								if(dataInt[1] == -1) {
									LogUtil.error(TAG, "decode video file error, just skip !");
								}
								
								this.timeStampPrevious = this.videoDecTimeStamp;	
								
								if(dataInt[0] == 1) {									
									// Milliseconds to seconds: 1540 becomes 1.54.
									this.videoDecTimeStamp = (float) ((0.0F + dataInt[1]) / 1000.0d);
									LogUtil.debug("JNIMsg", "videoDecTimeStamp = " + videoDecTimeStamp + "second");
									
									// Only the first frame at or past the target is uploaded;
									// readBuffer stops a second upload in the same render.
									if(this.videoDecTimeStamp >= outputTimeStamp && !readBuffer)
									{																	
										if(this.isFullFrame()) {
											this.renderTexture.updateFromBuffer(videoWidth, videoHeight, rgbBuffer);
										}else {
											this.renderTexture.setRotation(this.rotation);
											LogUtil.debug("MediaPin", "video size:" + videoWidth + "x" + videoHeight);
											
											// At 0 or 180 degrees the centre-square offset runs
											// along the longer axis of the buffer.
											if (this.rotation % 180 == 0){
												if(this.cropLeft == 0 && this.cropTop == 0 && this.cropWidth == 0 && this.cropHeight == 0) {
													if (FxConfig.cropToSquare) {
														if (videoHeight >= videoWidth) {
															renderTexture.updateFromSubBuffer(this.rgbBuffer, videoWidth, videoHeight, 0,	(videoHeight - videoWidth) / 2, videoWidth, videoWidth);
														} else {
															renderTexture.updateFromSubBuffer(this.rgbBuffer, videoWidth, videoHeight, (videoWidth - videoHeight) / 2, 0, videoHeight, videoHeight);
														}
													} else {
														this.renderTexture.updateFromBuffer(videoWidth, videoHeight, rgbBuffer);
													}

												} else{
													LogUtil.debug("MediaPin", "updateFromSubBuffer 0 or 180 degree");
													this.renderTexture.updateFromSubBuffer(this.rgbBuffer, videoWidth, videoHeight,this.cropLeft,this.cropTop,this.cropWidth,this.cropHeight);
												}
											}else{
												// At 90 or 270 degrees the centre-square offsets are
												// given on the opposite axis from the upright case.
												if(this.cropLeft == 0 && this.cropTop == 0 && this.cropWidth == 0 && this.cropHeight == 0) {
													if (FxConfig.cropToSquare) {
														if (videoHeight >= videoWidth) {
															renderTexture.updateFromSubBuffer(this.rgbBuffer, videoWidth, videoHeight, (videoHeight - videoWidth) / 2, 0, videoWidth, videoWidth);
														} else {
															renderTexture.updateFromSubBuffer(this.rgbBuffer, videoWidth, videoHeight, 0, (videoWidth - videoHeight) / 2, videoHeight, videoHeight);
														}
													} else {
														this.renderTexture.updateFromBuffer(videoWidth, videoHeight, rgbBuffer);
													}
												} else{
													LogUtil.debug("MediaPin", "updateFromSubBuffer 90 or 270 degree ");
													this.renderTexture.updateFromSubBuffer(this.rgbBuffer, videoWidth, videoHeight,this.cropLeft,this.cropTop,this.cropWidth,this.cropHeight);
												}
											}
										}
										
										readBuffer = true;								
									}
								} else {
									//视频播完，outputend==true
									this.outputEnd = true;							
									resetTimeStamps();
									LogUtil.debug("JNIMsg", "outputend is set to be true!");
									LogUtil.debug("JNIMsg", "meet output end videoDecTimeStamp = " + this.videoDecTimeStamp);
								}
								
							}while(!readBuffer && !this.outputEnd);
							
						}
					}
					
				}
				
			}
			
			else if(mediaType == ClipType.Camera) {
				// Camera preview draws frames from the texture given to Cam.
				if(mode == RenderMode.Preview) {					
					// Until Cam reports a ready texture, each render sets the render mode (one
					// device model uses the default mode) and builds a new camera texture.
					if(!Cam.textureReady){
						if(DeviceUtil.getModel().equalsIgnoreCase("GT-N7100")){
							FxConfig.setRenderMode(FxConfig.defaultRenderMode);
						}else{
							FxConfig.setRenderMode(1);
						}
						initCameraTexture();	
					}
					
					synchronized (frameLock) {
						
						// frameUpdated is cleared even when no frame arrived, under the same lock
						// as the callback.
						if(frameUpdated){
							cameraSurfaceTexture.updateTexImage();
							cameraSurfaceTexture.getTransformMatrix(transformMatrix);
							
							int video_width = Cam.previewSize.getWidth();
							int video_height = Cam.previewSize.getHeight();
							
							this.renderTexture.drawVideoFrame(cameraTexture,transformMatrix, video_width,video_height);
						}
						frameUpdated = false;
						
					}
				}
			}
		

		return true;
	}
	
	// whole frame is used when allowed and no crop area is set
	private boolean isFullFrame() {
		return FxConfig.fullFrameMode
		&& this.cropLeft == 0 && this.cropTop == 0 && this.cropWidth == 0 && this.cropHeight==0;	
	}
	
	/**
	 * Builds a shader for external textures whose vertex stage flips v and applies video_matrix,
	 * plus a full-screen quad and a new external texture. Its id is recorded so the next reload
	 * deletes it.
	 */
	void initImageShader() {
		videoShader = new ShaderProgram(
						"uniform mat4 video_matrix; void main(){\n" +
						"vec4 pos=vec4(hlv_position.xyz,1);\npos.z*=0.001;\n"+
						"float uvx=hlv_texcoord.x;\nfloat uvy=hlv_texcoord.y;\n"+
						"gl_Position=pos;\n"+
						"vec4 uv=vec4(uvx,uvy,0,1);\n"+ 
						"uv.y=1.0-uv.y;\n" +
						"uv=video_matrix*uv;hlf_texcoord=uv.xy;\n}\n"
						,
						""
						);	
		
		videoShader.setExternalFragmentShader("#version 100\n#extension GL_OES_EGL_image_external : require\n" +
			"precision mediump float;\n" +
			"varying vec2 hlf_texcoord;\n" +
			"uniform samplerExternalOES sTexture1;\n" +			
			"uniform mat4 texture_matrix;\n" +
			"void main() {\n" +
			"\tvec4 uv=vec4(hlf_texcoord.xy,0,0);\n" +			
			"  gl_FragColor = texture2D(sTexture1, uv.xy);\n" +
			"}\n");
		
		
		// A 2x2 quad spans clip space from -1 to 1 on both axes.
		videoQuad = new QuadMesh(2.0f,2.0f);
		
		
	
		int[] videoTextures = new int[1];
		GLES20.glGenTextures(1, videoTextures, 0);
		int texture = videoTextures[0];
		videoTextureId = texture;
		videoTexture =  new FxFrame(texture);

		GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, texture);
		GLES20.glTexParameterf(GLES11Ext.GL_TEXTURE_EXTERNAL_OES,
				GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
		GLES20.glTexParameterf(GLES11Ext.GL_TEXTURE_EXTERNAL_OES,
				GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
	
		this.ready = true;
		shaderInitialized = true;	
	}
	
	/**
	 * Rebuilds the shared preview player under playerLock, in this order: release the old player,
	 * make a new texture, release the old SurfaceTexture, delete the old texture, attach a new
	 * SurfaceTexture, set the source and listeners, then prepare synchronously. On any failure the
	 * player is released and left null, so render rebuilds it later.
	 */
	public void loadForPreviewVideo() {
		synchronized (playerLock) {
			try {
				LogUtil.debug("MediaPin", "BlackScreen-MediaPin.LoadForPreviewVideo"+" entry player1:"+mediaPlayer);
				// Zeroed so render reads the new player's size.
				videoDecWidth = 0;
				videoDecHeight = 0;
				if (mediaPlayer != null) {
					try {
						mediaPlayer.stop();
						mediaPlayer.release();
						isVideoPlaying = false;
					} catch (Exception e) {
						e.printStackTrace();
					}
					mediaPlayer = null;
					LogUtil.debug(TAG, "SET_PLAYER_NULL LoadForPreviewVideo---1");
				}
				mediaPlayer = new MediaPlayer();
				hasVideoDataTimes=0;
	
				LogUtil.debug("MediaPin", "BlackScreen-MediaPin.LoadForPreviewVideo"+" entry player2:"+mediaPlayer);
				int[] videoTextures = new int[1];
				GLES20.glGenTextures(1, videoTextures, 0);
				int texture = videoTextures[0];
				int oldTexture = videoTextureId;
				videoTextureId = texture;
				videoTexture =  new FxFrame(texture);
		
				GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, texture);
				GLES20.glTexParameterf(GLES11Ext.GL_TEXTURE_EXTERNAL_OES,
						GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
				GLES20.glTexParameterf(GLES11Ext.GL_TEXTURE_EXTERNAL_OES,
						GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
				
				// Set Surface Texture...
				if (videoSurfaceTexture != null)
					videoSurfaceTexture.release();
				if (oldTexture != 0)
					GLES20.glDeleteTextures(1, new int[] {oldTexture}, 0);
				
				videoSurfaceTexture = new SurfaceTexture(texture);
		
				 // The local Surface is released after setSurface has handed it to the player.
				 Surface surf = new Surface(videoSurfaceTexture);
				 mediaPlayer.setSurface(surf);
				 surf.release();
				 
				mediaPlayer.setDataSource(sourcePath);
				mediaPlayer.setOnPreparedListener(this);
				mediaPlayer.setOnCompletionListener(this);
				mediaPlayer.setOnSeekCompleteListener(this);
				mediaPlayer.setOnInfoListener(this);
				mediaPlayer.setOnErrorListener(this);
				// Frame callbacks from this texture set frameUpdated, which drives the draw in
				// render.
				videoSurfaceTexture.setOnFrameAvailableListener(this);
				isVideoPlaying = false;
				 // Synchronous prepare; it throws on an unreadable source, and that failure is
				 // handled by the catch below.
				 mediaPlayer.prepare();
				LogUtil.debug("MediaPin", "MediaPin.LoadForPreviewVideo"+" onVideoPrepared");
			} catch (Exception e) {
				LogUtil.error("MediaPin", "MediaPin.LoadForPreviewVideo"+" player start failed.");
				e.printStackTrace();
				if (mediaPlayer != null) {
					try {
						mediaPlayer.stop();
					} catch (Exception ex) {
						ex.printStackTrace();
					}
					mediaPlayer.release();
					isVideoPlaying = false;
					mediaPlayer = null;
					LogUtil.debug(TAG, "SET_PLAYER_NULL LoadForPreviewVideo---2");
				}
			}// end catch

		}

	}
	
	
	
	/**
	 * Camera counterpart of initImageShader, using the same shader sources; its texture name is
	 * not stored for deletion.
	 */
	void initCameraShader() {
	
		
		cameraShader = new ShaderProgram(
				"uniform mat4 video_matrix; void main(){\n" +
				"vec4 pos=vec4(hlv_position.xyz,1);\npos.z*=0.001;\n"+
				"float uvx=hlv_texcoord.x;\nfloat uvy=hlv_texcoord.y;\n"+
				"gl_Position=pos;\n"+
				"vec4 uv=vec4(uvx,uvy,0,1);\n"+ 
				"uv.y=1.0-uv.y;\n" +
				"uv=video_matrix*uv;hlf_texcoord=uv.xy;\n}\n"
				,
				""
				);	
		
		cameraShader.setExternalFragmentShader("#version 100\n#extension GL_OES_EGL_image_external : require\n" +
			"precision mediump float;\n" +
			"varying vec2 hlf_texcoord;\n" +
			"uniform samplerExternalOES sTexture1;\n" +			
			"uniform mat4 texture_matrix;\n" +
			"void main() {\n" +
			" vec4 uv=vec4(hlf_texcoord.xy,0,0);\n" +			
			"  gl_FragColor = texture2D(sTexture1, uv.xy);\n" +
			"}\n");
		
		cameraQuad = new QuadMesh(2.0f,2.0f);

		int[] videoTextures = new int[1];
		GLES20.glGenTextures(1, videoTextures, 0);
		int texture = videoTextures[0];
		cameraTexture =  new FxFrame(texture);

		GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, texture);
		GLES20.glTexParameterf(GLES11Ext.GL_TEXTURE_EXTERNAL_OES,
				GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
		GLES20.glTexParameterf(GLES11Ext.GL_TEXTURE_EXTERNAL_OES,
				GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
		
		ready = true;
		shaderInitialized = true;
	}
	
	/**
	 * Creates a new external texture and SurfaceTexture for the camera on each call, releasing
	 * only the previous SurfaceTexture, and hands the new one to Cam. Exceptions are printed and
	 * swallowed.
	 */
	public void initCameraTexture() {
		try{
			int[] videoTextures = new int[1];
			GLES20.glGenTextures(1, videoTextures, 0);
			int texture = videoTextures[0];
			cameraTexture =  new FxFrame(texture);

			GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, texture);
			GLES20.glTexParameterf(GLES11Ext.GL_TEXTURE_EXTERNAL_OES,
					GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
			GLES20.glTexParameterf(GLES11Ext.GL_TEXTURE_EXTERNAL_OES,
					GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
			
			if (cameraSurfaceTexture != null)
				cameraSurfaceTexture.release();
			
			cameraSurfaceTexture = new SurfaceTexture(texture);			
			cameraSurfaceTexture.setOnFrameAvailableListener(this);
			
			Cam.setPreviewTexture(cameraSurfaceTexture);
			
		} catch(Exception e){
			e.printStackTrace();
		}
	}
	
	/**
	 * Returns {inSampleSize, target width, target height}.
	 */
	public static int[] computeSampleSizes(int compute_bitmap_width, int compute_bitmap_height) {
		int compute_max = Math.max(compute_bitmap_width, compute_bitmap_height);
		int compute_min = Math.min(compute_bitmap_width, compute_bitmap_height);
		int screen_max = Math.max(App.screenWidth, App.screenHeight);
		int screen_min = Math.min(App.screenWidth, App.screenHeight);
		int[]sampleSizes = new int[3];
		sampleSizes[0] = 1;
		sampleSizes[1] = 1;
		sampleSizes[2] = 1;
		
	    int outputMax = Math.max(FxConfig.outputWidth, FxConfig.outputHeight);
	    int outputMin = Math.min(FxConfig.outputWidth, FxConfig.outputHeight);

	    // HD export uses a fixed 1920x1080 cap instead of the configured output size.
	    if(App.isHdExportSupported()) {
		    outputMax = 1920;
		    outputMin = 1080;				    	
	    }		
	    screen_max = Math.min(outputMax, screen_max);
	    screen_min = Math.min(outputMin, screen_min);

		int scale1;
		if(screen_max > 0) {
			float f1 = compute_max * 1.0f / screen_max + 0.5f;
			scale1 = (int) f1;
			if( scale1 == 0) {
				scale1 = 1;
			}
		} else {
			scale1 = 1;
		}
		int scale2;
		if(screen_min > 0) {
			float f2 = compute_min * 1.0f / screen_min + 0.5f;
			scale2 = (int) f2;
			if (scale2 == 0) {
				scale2 = 1;
			}
		} else {
			scale2 = 1;
		}
		int maxSampleSize = Math.max(scale1, scale2);
		sampleSizes[0] = maxSampleSize;
		// The target comes from whichever bound the subsampled size reaches first: the long side,
		// then the short side; otherwise it keeps the subsampled long side. The other side always
		// keeps the aspect ratio.
		if(screen_max <= compute_max / sampleSizes[0]) {
			sampleSizes[1] = screen_max;
			sampleSizes[2] = sampleSizes[1] * compute_min / compute_max;
		} else if(screen_min <= compute_min / sampleSizes[0]) {
			sampleSizes[2] = screen_min;
			sampleSizes[1] = sampleSizes[2] * compute_max / compute_min;
		} else if (screen_max > compute_max / sampleSizes[0]) {
			sampleSizes[1] = compute_max / sampleSizes[0];
			sampleSizes[2] = sampleSizes[1] * compute_min / compute_max;
		}
		
		// Targets are computed as long side by short side, so they are swapped back for portrait
		// pictures.
		if(compute_bitmap_width < compute_bitmap_height){
			//Swap
			int temp = sampleSizes[1];
			sampleSizes[1] = sampleSizes[2];
			sampleSizes[2] = temp;
		}
			
		return sampleSizes;
	}

	/**
	 * Writes both paths to the "export" preferences and commits synchronously; a null value
	 * removes its key.
	 */
	void saveExportPaths(String preImagePath, String jniImagePath) {	
		SharedPreferences appSp = App.getAppContext().getSharedPreferences("export", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = appSp.edit();
		editor.putString("export_pre_image_path", preImagePath);
		editor.putString("export_jni_image_path", jniImagePath);
		editor.commit();
	}
	
	/**
	 * Decodes sourcePath once into previewBitmap at a size suited to the screen and output. It
	 * reads the image's width, height and rotation first; if that fails, the rotation falls back
	 * to 0. BitmapFactory rounds inSampleSize down to a power of two, so the 4000x3000 example
	 * decodes at 2000x1500 and is then scaled to 1333x999.
	 */
	public void loadForPreviewImage() {
		LogUtil.debug(TAG, "LoadForPreviewImage entry");
		// Load image
		LogUtil.debug("TimeTag", "MediaPin.LoadForPreviewImage begin");

		if(previewBitmap==null) {
			TimeUtil.markStartTime();
	    	int w=0;
	    	int h=0;
	    	try {
		    	int[] whArray=BitmapRotator.getImageInfo(sourcePath);
		    	int mRotateDegree = whArray[2];
				LogUtil.debug(TAG, "rotation:"+mRotateDegree+" * "+sourcePath);
				
		    	w=whArray[0];
		    	h=whArray[1];
		    	// Metadata rotation is used only when no explicit rotation was set through
		    	// setRotation.
		    	if(!rotationSet) {
					rotateDegree = mRotateDegree;
		    	}
	    	} catch (Exception e) {e.printStackTrace();
	    		if(!rotationSet) {
	    			rotateDegree = 0;
	    		}
	    	}
			LogUtil.debug(TAG, "mRotateDegree="+rotateDegree);

			LogUtil.debug("TimeTag", "MediaPin.LoadForPreviewImage begin-decode bitmap");
			//Decode the image at appropriate size
			if(previewBitmap==null) {
				try {
					BitmapFactory.Options opt = new BitmapFactory.Options();
					opt.inJustDecodeBounds = false;
				 
					int[] sampleSizes = computeSampleSizes(w, h);
					
					opt.inSampleSize = sampleSizes[0];	
					
					LogUtil.debug(TAG, "opt.inSampleSize=" + opt.inSampleSize);
					LogUtil.debug("TimeTag", "MediaPin.LoadForPreviewImage w1:" + w + " h1:" + h + " rot:" + this.rotateDegree + " inSampleSize:" + opt.inSampleSize);
					previewBitmap = BitmapFactory.decodeFile(sourcePath, opt);
					LogUtil.debug(TAG, "decode time=" + TimeUtil.getElapsedTime());
					
					if (previewBitmap != null) {
						LogUtil.debug("TimeTag", "MediaPin.LoadForPreviewImage w2:" + previewBitmap.getWidth() + " h2:" + previewBitmap.getHeight());
						// Rescaling happens only when the decoded width differs from the target,
						// and the larger bitmap is recycled straight away.
						if(previewBitmap.getWidth() != sampleSizes[1]) {
							Bitmap result = Bitmap.createScaledBitmap(
				                    previewBitmap,  sampleSizes[1], sampleSizes[2], true);
							if(!previewBitmap.isRecycled()){
								previewBitmap.recycle();
							}
							previewBitmap = result;
						}
					}
					
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			
			// Image clips become ready only here. initTexture leaves them not ready.
			ready=true;
			// An explicit rotation was already applied in setRotation, so only the metadata
			// rotation is applied here.
			if(!rotationSet)
				applyRotation();
		}
		LogUtil.debug("TimeTag", "MediaPin.LoadForPreviewImage end");
	}
	
	/**
	 * Video clips build the video shader and texture and camera clips build the camera shader;
	 * both set ready. Other non-image types become ready at once, and images wait for
	 * loadForPreviewImage.
	 */
	@Override
	public void initTexture(){
		if(mediaType!=ClipType.Image) {
			if(mediaType==ClipType.Video)
				initImageShader();
			else if(mediaType==ClipType.Camera)
				initCameraShader();
			else ready=true;
		}
	}
	
	@Override
	public boolean isReady() {
		return ready;
	}
	
	@Override
	public void onFrameAvailable(SurfaceTexture surfaceTexture) {
		synchronized (frameLock) {
			frameUpdated = true;

		}
		
	}
	
	/**
	 * Returns false when there is no player, or when it is in an illegal state and has just been
	 * rebuilt.
	 */
	public boolean isVideoPlaying() {
		if (mediaPlayer != null) {
			boolean isPlaying = false;
			try {
				isPlaying = mediaPlayer.isPlaying();
			} catch (IllegalStateException e) {
				e.printStackTrace();
				// A player in an illegal state is released and rebuilt for the same
				// source.
				mediaPlayer.release();
				mediaPlayer = null;
				LogUtil.debug(TAG, "SET_PLAYER_NULL isVideoPlaying");
				LogUtil.debug("MediaPin", "BlackScreen-MediaPin.isVideoPlaying"+" entry player3:"+mediaPlayer);
	            		loadForPreviewVideo();
				return false;
			}
			return isPlaying;
		}
		return false;
	}
	


	/**
	 * A volume outside 0 to 1 is ignored completely. Without the refresh flag the level is only
	 * stored, to be used on the next unmute.
	 */
	public void setVideoVolume(float volume, boolean isNeedResetVideoVolume) {
		LogUtil.debug(TAG, "setVideoVolume videoVolume:" + volume + " refresh:"+isNeedResetVideoVolume);
		if (volume>=0.0f && volume<=1.0f) {
			this.videoVolume = volume;
			if (isNeedResetVideoVolume) {
				if (this.mediaPlayer != null) {
					try {
						LogUtil.debug(TAG, "player.setVolume-111 videoVolume:" + volume);
						this.mediaPlayer.setVolume(volume, volume);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		}
	}
	
	/**
	 * 调整音量
	 * @param volume 0 - 100
	 */
	public void setVideoMultiVolume(int volume, boolean isNeedResetVideoVolume) {
		// Converts the 0 to 100 scale: 50 gives 0.5.
		float newVolume = volume * 1.0f / 100.0f;
		LogUtil.debug(TAG,"muteErrDebug" +" videoVolume:"+volume+" isNeedResetVideoVolume:"+isNeedResetVideoVolume);
		// the counter only advances while the volume stays the same
		boolean check = videoVolume != newVolume || ((++volumeCheckCount % 5) == 1);
		LogUtil.debug(TAG, "muteErrDebug" + " setVideoMultiVolume"
				+ " voluem:" + newVolume
				+ " this.videoVolume:" + videoVolume
				+ " needRefresh:" + check
				+ " isVideoMute:" + isVideoMute
				+ " muteExt:" + muteExt);
		
		// Nothing changes while muted. Otherwise the volume is applied when forced, when it
		// differs, or on the periodic counter re-check.
		if (!isVideoMute && !muteExt && (isNeedResetVideoVolume || check)) {
			if (videoVolume != newVolume) {
				volumeCheckCount = 0;
			}
			setVideoVolume(newVolume, true);
		}
	}
	
	/**
	 * Records the external mute only while a player exists, then applies it with the same force
	 * flag.
	 */
	public void setVideoMuteExt(boolean mute, boolean force) {
		LogUtil.debug("setVideoVol", "MediaPin.setVideoMuteExt" + " entry player:" + mediaPlayer + " mute:"+mute+" force:"+force);
		if (this.mediaPlayer != null) {
			this.muteExt = mute;
			setVideoMute(mute, force);
		}
		
	}
	
	public boolean isVideoMute() {
		return isVideoMute;
	}
	
	/**
	 * muteExt overrides the request. Without force, only a change from unmuted to muted takes
	 * effect, so unmuting needs force. Volume errors in an illegal player state are printed and
	 * ignored.
	 */
	public void setVideoMute(boolean mute, boolean force) {
		LogUtil.debug("setVideoVol", "MediaPin.setVideoMute" + " entry player:" + mediaPlayer);
		if (this.mediaPlayer != null) {
			LogUtil.debug("setVideoVol", "MediaPin.setVideoMute" + " force:"+force+" muteExt:"+muteExt + " mute:"+mute+" isVideoMute:"+isVideoMute);
			
			if (muteExt) {
				mute = muteExt;
			}
			
			if(force || (!this.isVideoMute && this.isVideoMute != mute)) {
				this.isVideoMute = mute;
				
				try {
					if (mute) {
						LogUtil.debug(TAG, "player.setVolume-333-1 videoVolume:" + 0);
						this.mediaPlayer.setVolume(0.0f, 0.0f);
					} else {
						LogUtil.debug(TAG, "player.setVolume-333-2 videoVolume:" + videoVolume);
						this.mediaPlayer.setVolume(this.videoVolume, this.videoVolume);
					}
				} catch (IllegalStateException e) {
					e.printStackTrace();
				}
			}
		}
	}
	
	/**
	 * Reads the mute flag of the singleton, creating it if necessary.
	 */
	public static boolean isVideoMuteStatic() {
		return MediaPin.getInstance().isVideoMute();
	}
	
	/**
	 * Changes only the player volume; the singleton's isVideoMute flag is left as it is.
	 */
	public static void setVideoMuteStatic(boolean isMute) {
		MediaPin.getInstance().setVolumeMuted(isMute);
		
	}

	/**
	 * Sets the volume to 0 or back to videoVolume without touching isVideoMute or muteExt.
	 */
	public void setVolumeMuted(boolean mute){
		if (this.mediaPlayer != null) {
			try {
				if (mute) {
					LogUtil.debug(TAG, "player.setVolume-222-1 videoVolume:" + 0);
					this.mediaPlayer.setVolume(0.0f, 0.0f);
				} else {
					LogUtil.debug(TAG, "player.setVolume-222-2 videoVolume:" + videoVolume);
					this.mediaPlayer.setVolume(this.videoVolume, this.videoVolume);
				}
			} catch (IllegalStateException e) {
				e.printStackTrace();
			}
		}
	}
	
	 public static void pauseVideoStatic() {
		 LogUtil.debug("MediaPin", "BlackScreen-MediaPin.pauseVideoStatic"+" entry ");
		 MediaPin.getInstance().pauseVideo();
	 }
	 
	 /**
	  * If pause throws, the player is released and set to null, and the next preview render
	  * rebuilds it.
	  */
	 public void pauseVideo(){
		 LogUtil.debug("MediaPin", "BlackScreen-MediaPin.pauseVideo"+" entry player:"+mediaPlayer);
		 if (this.mediaPlayer != null) {
			 try {
				 this.mediaPlayer.pause();
			 } catch (Exception e) {
				 LogUtil.debug("MediaPin", "BlackScreen-MediaPin.pauseVideo"+" entry player2:"+mediaPlayer);
				 this.mediaPlayer.release();
				 this.mediaPlayer = null;
				 LogUtil.debug(TAG, "SET_PLAYER_NULL pauseVideo");
				 e.printStackTrace();
			 }
		} 
	 }
	
	/**
	 * Playback position in milliseconds; 0 when there is no player or the query fails.
	 */
	public static int getVideoPosition() {
		int position=0;
		if (mediaPlayer!=null) {
			try { 
				position=mediaPlayer.getCurrentPosition(); 
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return position;
	}
	
	public static void playVideoStaticForce() {
		LogUtil.debug("MediaPin", "BlackScreen-MediaPin.playVideoStaticForce"+" entry ");
		MediaPin.getInstance().playVideoForce();
	}
	
	/**
	 * Starts the player if it is not playing and ends the pending request. With no player it only
	 * clears the request flag.
	 */
	public void playVideoForce() {
		LogUtil.debug(null, "TEST_DEBUG playVideoForce entry~ ");
		synchronized (playerLock) {
			LogUtil.debug(null, "TEST_DEBUG playVideoForce player:"+mediaPlayer);
			
			if (mediaPlayer==null) {
				MediaPin.setPreparePlay(false);
			} else {
				try {
					if (!mediaPlayer.isPlaying()) {
						LogUtil.debug(null, "TEST_DEBUG playVideoForce player.start()");
						mediaPlayer.start();
					}
					setPreparePlay(false);
					isVideoPlaying=true;
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			
		}
	}
	
	public static  void setPreparePlay(boolean preparePlay){
		isPreparePlay = preparePlay;
	}
	
	/**
	 * Does not start the player itself: it marks a request once and notifies RenderView, and
	 * starting is left to playVideoForce.
	 */
	public void playVideo() {
		synchronized (playerLock) {
			LogUtil.debug("MediaPin", "BlackScreen-MediaPin.playVideo"+" entry player1:"+mediaPlayer);
			if (mediaPlayer!=null) {
				try {
					boolean isPlaying = mediaPlayer.isPlaying();
					LogUtil.debug("MediaPin", "BlackScreen-MediaPin.playVideo"+" entry player2:"+mediaPlayer+" isPreparePlay:"+isPreparePlay+" isPlaying:"+isPlaying);

					if (!isPreparePlay && !isPlaying) {
						setPreparePlay(true);
						isVideoPlaying=true;
						RenderView.onVideoPrepared(true);
					}
				} catch (Exception e) {
					LogUtil.debug("MediaPin", "BlackScreen-MediaPin.playVideo"+" entry player3:"+mediaPlayer);
					e.printStackTrace();
				}
			}
			
		}
	}
	 
	/**
	 * Does nothing for a time of 0 or less, or while the playing flag is false. From a position of
	 * 1000 ms, a seek to 1030 is skipped and a seek to 1100 goes ahead.
	 */
	private void seekVideo2(int seekTime) {		
		if (mediaPlayer != null && isVideoPlaying) {
			if (seekTime > 0) {
				try {
					LogUtil.debug("MediaPin", "prepared: MediaPin.seekVideo2" +" player2:"+mediaPlayer + " seekTime:"+seekTime);
					if(Math.abs(seekTime - mediaPlayer.getCurrentPosition()) > seekThreshold){
						mediaPlayer.seekTo(seekTime);
					}
					
				} catch (Exception e) {LogUtil.debug("MediaPin", "MediaPin.seekVideo2"+" player3:"+mediaPlayer);
					e.printStackTrace();
				}
			}
		}
	}
	public static void seekVideoStatic(int seekTime) {
		LogUtil.debug("MediaPin", "seekVideo MediaPin.seekVideoStatic(int) entry player:"+mediaPlayer);
		MediaPin.getInstance().seekVideo2(seekTime);
	}
	
	/**
	 * Stops and releases the shared player under playerLock; if stop throws, the player is still
	 * released and set to null.
	 */
	private void stopVideo() {
		synchronized (playerLock) {
			LogUtil.debug("MediaPin", "BlackScreen-MediaPin.stopVideo"+" entry player1:"+mediaPlayer);
			if (mediaPlayer != null) {
				LogUtil.debug("MediaPin", "BlackScreen-MediaPin.stopVideo"+" entry player2:"+mediaPlayer);
				try {
					mediaPlayer.stop();
					mediaPlayer.release();
					isVideoPlaying = false;
					mediaPlayer = null;
					LogUtil.debug(TAG, "SET_PLAYER_NULL stopVideo---1");
				} catch (Exception e) {
				  	LogUtil.debug("MediaPin", "BlackScreen-MediaPin.stopVideo"+" entry player2:"+mediaPlayer);
					e.printStackTrace();
					mediaPlayer.release();
					mediaPlayer = null;
					LogUtil.debug(TAG, "SET_PLAYER_NULL stopVideo---2");
				}
			}
		}
	}
	
	
	public static void stopVideoStatic() {
		LogUtil.debug("MediaPin", "BlackScreen-MediaPin.stopVideoStatic"+" entry player1:"+mediaPlayer);
		MediaPin.getInstance().stopVideo();
	}
	
		/**
		 * Handles only the first prepare after a load: it marks playback, mutes with force, and
		 * tells RenderView that the video is ready.
		 */
		@Override
		public void onPrepared(MediaPlayer mp) {
			LogUtil.debug("MediaPin", "seekVideo BlackScreen-MediaPin.onPrepared" + " isVideoOnPrepared:"+isVideoPlaying+" entry player1:"+mediaPlayer);
			LogUtil.debug(null, "TEST_DEBUG onPrepared isVideoOnPrepared:"+isVideoPlaying);
			try {
			if (!isVideoPlaying) {
				isVideoPlaying = true;
				LogUtil.debug(null, "TEST_DEBUG onPrepared player:"+mediaPlayer);
				if (mediaPlayer != null && !mediaPlayer.isPlaying()) {
					LogUtil.debug(null, "TEST_DEBUG onPrepared 111");
					LogUtil.debug("MediaPin", "seekVideo BlackScreen-MediaPin.onPrepared entry player2:" + mediaPlayer);
					this.setVideoMute(true, true);//第一次prepared,设置为true。
					RenderView.onVideoPrepared(false);
				}
				else{
					LogUtil.debug(null, "TEST_DEBUG onPrepared 222");
				}
			}
			} catch (Exception e) {
				 e.printStackTrace();
			}
		}

		/**
		 * Only logs the event name; returning false leaves the event unhandled.
		 */
		@Override
		public boolean onInfo(MediaPlayer mp, int what, int extra) {
			String msg = null;
			switch (what) {
			case MediaPlayer.MEDIA_INFO_UNKNOWN:
				msg = "MEDIA_INFO_UNKNOWN";
				break;
			case MediaPlayer.MEDIA_INFO_BAD_INTERLEAVING:
				msg = "MEDIA_INFO_BAD_INTERLEAVING";
				break;
			case MediaPlayer.MEDIA_INFO_BUFFERING_END:
				msg = "MEDIA_INFO_BUFFERING_END";
				break;
			case MediaPlayer.MEDIA_INFO_BUFFERING_START:
				msg = "MEDIA_INFO_BUFFERING_START";
				break;
			case MediaPlayer.MEDIA_INFO_METADATA_UPDATE:
				msg = "MEDIA_INFO_METADATA_UPDATE";
				break;
			case MediaPlayer.MEDIA_INFO_NOT_SEEKABLE:
				msg = "MEDIA_INFO_NOT_SEEKABLE";
				break;
			case MediaPlayer.MEDIA_INFO_SUBTITLE_TIMED_OUT:
				msg = "MEDIA_INFO_SUBTITLE_TIMED_OUT";
				break;
			case MediaPlayer.MEDIA_INFO_UNSUPPORTED_SUBTITLE:
				msg = "MEDIA_INFO_UNSUPPORTED_SUBTITLE";
				break;
			case MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START:
				msg = "MEDIA_INFO_VIDEO_RENDERING_START";
				break;
			case MediaPlayer.MEDIA_INFO_VIDEO_TRACK_LAGGING:
				msg = "MEDIA_INFO_VIDEO_TRACK_LAGGING";
				break;
			}
			LogUtil.debug("MediaPin", "MediaPin.onInfo" + " entry player:"
					+ mediaPlayer + " mp:" + mp + " info:" + msg);

			return false;
		}

		/**
		 * Only a dead media server releases the player, and only if it is the current one. Any
		 * error clears the playing flag, and returning true keeps MediaPlayer from calling
		 * onCompletion afterwards.
		 */
		@Override
		public boolean onError(MediaPlayer mp, int what, int extra) {
			String msg = null;

			switch (what) {
			case MediaPlayer.MEDIA_ERROR_SERVER_DIED:
				msg = "MEDIA_ERROR_SERVER_DIED";
				// After the media server dies the player is reset and released, so render builds
				// a new one with a fresh data source.
				mp.reset();
				if (mp == mediaPlayer) {
					mp.release();
					mediaPlayer = null;
				}
				break;
			case MediaPlayer.MEDIA_ERROR_TIMED_OUT:
				msg = "MEDIA_ERROR_TIMED_OUT";
				break;
			case MediaPlayer.MEDIA_ERROR_UNKNOWN:
				msg = "MEDIA_ERROR_UNKNOWN";
				break;
			case MediaPlayer.MEDIA_ERROR_UNSUPPORTED:
				msg = "MEDIA_ERROR_UNSUPPORTED";
				break;
			case MediaPlayer.MEDIA_ERROR_IO:
				msg = "MEDIA_ERROR_IO";
				break;
			case MediaPlayer.MEDIA_ERROR_MALFORMED:
				msg = "MEDIA_ERROR_MALFORMED";
				break;
			}
			LogUtil.debug("MediaPin", "MediaPin.onError" + " entry player:"
					+ mediaPlayer + " mp:" + mp + " err:" + msg);
			
			isVideoPlaying = false;
			return true;
		}

		/**
		 * At the end of playback the player is stopped and released, so a later preview render
		 * rebuilds it.
		 */
		@Override
		public void onCompletion(MediaPlayer mp) {
			LogUtil.debug("MediaPin", "BlackScreen-MediaPin.onCompletion"+" entry player:"+mediaPlayer+" mp:"+mp);
			isVideoPlaying = false;
			stopVideo();
		}

		@Override
		public void onSeekComplete(MediaPlayer mp) {
			RenderView.onVideoSeekComplete(mp);
		}
		
		
		/**
		 * Clears the colour buffer of whatever framebuffer is bound; background types 2 and 3 both
		 * give opaque black.
		 */
		public void clearGlFrame() {
			// Any backgroundType other than 1 to 3 keeps whatever clear color was last set.
			if(FxConfig.backgroundType == 1) {
				GLES20.glClearColor(1.0f, 1.0f, 1.0f, 1.0f);
			} else if(FxConfig.backgroundType == 2) {
				GLES20.glClearColor(0.0f, 0.0f, 0.0f, 1.0f);
			} else if(FxConfig.backgroundType == 3) {
				GLES20.glClearColor(0f, 0f, 0f, 1.0f);
			}
			GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
		}
}
