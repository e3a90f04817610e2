/*
 * Runs a camera screen that previews through a render view, records video clips with
 * MediaRecorder, can play a chosen sound through a bound audio service, and hands the captured
 * clips on. On first window focus it builds the renderer. A thread then waits for the static
 * texture flag before openCamera fills the size lists and starts the preview. The record button
 * drives toggleRecording, whose stop path saves each clip. The recording, exiting and
 * cameraSwitching flags gate openCamera, and capturedPaths, capturedFilters and capturedSounds are
 * parallel lists kept index by index.
 */
package com.main.video;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.pm.FeatureInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.SurfaceTexture;
import android.graphics.drawable.ColorDrawable;
import android.hardware.Camera;
import android.media.CamcorderProfile;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.PowerManager;
import android.view.Display;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.main.video.adapter.ClipAdapter;
import com.main.video.adapter.FilterAdapter;
import com.main.video.adapter.HdpiAdapter;
import com.main.video.activity.EditAc;
import com.main.video.activity.EditorChooseActivityNew;
import com.main.video.activity.MusicAs;
import com.main.video.activity.Tools;
import com.main.video.net.CameraVideoSaver;
import com.main.video.model.FilterItem;
import com.main.video.model.FxFilterEntity;
import com.main.video.service.CaptureAudioService;
import com.main.video.tool.LogUtil;
import com.main.video.tool.ToastHelper;
import com.main.video.tool.PopupTipsHelper;
import com.main.video.tool.PrefUtil;
import com.main.video.util.CaptureSize;
import com.main.video.util.CameraSizeComparator;
import com.main.video.util.CameraUtil;
import com.main.video.util.DeviceUtil;
import com.main.video.util.OrientationDetector;
import com.main.video.util.FileUtil;
import com.main.video.util.Orientation;
import com.main.video.effect.FileManager;
import com.main.video.effect.FxManager;
import com.main.video.image.BitmapRotator;
import com.main.video.tool.HorizontalListView;
import com.main.video.view.RotateImageView;
import com.main.video.view.RotateViewGroup;
import com.videoshow.editor.videoslide.R;

import hl.productor.render.RenderView;

import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.melvetor.danmaku.helper.SystemUtility;
import org.dradelor.videoeditor.database.MediaClip;
import org.dradelor.videoeditor.database.MediaDatabase;
import org.dradelor.videoeditor.database.SoundEntity;

@SuppressLint("ResourceAsColor")
public class Cam extends Activity implements GestureDetector.OnGestureListener, View.OnClickListener {
	/**
	 * Static, so it is shared by every instance of the screen; setPreviewTexture sets it, and
	 * resetState and setCameraActive(true) clear it, so the startup thread in onWindowFocusChanged
	 * waits again after each stop.
	 */
	public static boolean textureReady = false;
	/**
	 * The texture the camera preview is attached to in openCamera; it stays null until
	 * setPreviewTexture has run.
	 */
	public static SurfaceTexture surfaceTexture;
	/**
	 * Holds the preview size after it is clamped to the screen, stored with the camera's height as
	 * width and its width as height.
	 */
	public static CaptureSize previewSize;

	/**
	 * Raw display size read once in onCreate; openCamera uses the larger and smaller of the two to
	 * clamp the preview size.
	 */
	private int screenWidth;
	private int screenHeight;
	/**
	 * Short and long screen sides size the render view in portrait and are the targets for
	 * choosing the preview size.
	 */
	private int shortSide;
	private int longSide;
	private View rootView;

	private RotateImageView toggleButton;
	private TextView countTips;

	private TextView noPhotoTip;

	private RelativeLayout dpiFloatLayout;
	private LinearLayout dpiLayout;
	private ListView dpiListView;
	private HdpiAdapter dpiAdapter;

	private RotateImageView backArrowButton;
	private RotateImageView flashlightButton;
	private RotateImageView switchCameraButton;
	private RotateImageView moreButton;

	private RotateViewGroup recRotateLayout;
	/**
	 * Feeds raw device angles to orientationListener; it is enabled in onResume and disabled in
	 * onPause, so no rotation updates arrive while the screen is paused.
	 */
	private OrientationDetector orientationHelper;
	private String intentAction;

	private PopupWindow toolboxPopup;
	private HorizontalListView fxListView;
	private HorizontalListView clipListView;
	private ClipAdapter clipAdapter;

	private LinearLayout recDurationLayout;
	private ImageView recMarkerIcon;
	private TextView durationText;

	private LinearLayout navigationLayout;
	private LinearLayout bottomLayout;
	private LinearLayout captureModeLayout;
	private Button videoModeButton;
	private Button photoModeButton;
	private RotateImageView filterButton;
	private RotateImageView musicButton;
	private RotateViewGroup clipRotateLayout;
	private RotateImageView clipButton;
	private RotateImageView okButton;
	private GestureDetector gestureDetector;
	/**
	 * Set by audioConnection once the service binds and cleared on disconnect or unbind; every use
	 * checks it for null first.
	 */
	private CaptureAudioService audioService;

	/**
	 * Sound picked in the music screen; when it is non-null, recording waits for the audio service
	 * and each saved clip records this sound.
	 */
	private SoundEntity selectedSound;
	/**
	 * Created on the first openCamera from the first size option, then overridden by the saved
	 * preference or by a tap in the size list; its width and height go to
	 * MediaRecorder.setVideoSize.
	 */
	public CaptureSize videoSize;
	public CaptureSize pictureSize;

	/**
	 * Refreshed on every applyFlashMode call from the camera's supported flash modes.
	 */
	List<String> flashModes;
	private RelativeLayout previewContainer;

	private final int maxClipCount = 100;
	private RenderView playerView = null;
	private ClipManager playbackController = null;
	private MediaDatabase mediaDatabase = null;
	private Camera camera = null;
	/**
	 * Replaced in openCamera by the camera's own lists, sorted; until then they are empty, so the
	 * label builders produce no entries.
	 */
	public List<Camera.Size> supportedVideoSizes = new ArrayList<>();
	public List<Camera.Size> supportedPictureSizes = new ArrayList<>();
	/**
	 * Number of preset-derived sizes the label builders keep when the camera reports more sizes
	 * than this.
	 */
	public final int maxPresetCount = 3;
	public final int presetCount = 3;

	/**
	 * resetState starts it at the front camera id; the switch button flips it between 0 and 1 with
	 * (index + 1) % 2, so 1 becomes 0 and 0 becomes 1.
	 */
	private int cameraIndex = 0;
	/**
	 * Milliseconds shown in the duration text; the ticker adds 100 per run, and the OK button and
	 * clip removal recompute it as the sum of clip durations.
	 */
	private int recordedTime = 0;
	public boolean previewRunning = false;

	/**
	 * True only between a successful start and the next stop; openCamera refuses to run while it
	 * is set, and the ticker stops rescheduling once it clears.
	 */
	private boolean recording = false;
	private boolean takingPicture = false;
	/**
	 * Guard for camera opening: openCamera sets it for its whole run and the switch button sets it
	 * before handing off to a thread, so overlapping opens are refused.
	 */
	private boolean cameraSwitching = false;
	final String logTag = "CameraActivity";

	private int filterIndex = 0;

	/**
	 * Set by onBackPressed before releasing the camera so that a late openCamera from a worker
	 * thread does nothing; onResume clears it.
	 */
	private boolean exiting = false;

	/**
	 * Parallel lists: entry i of the filter and sound lists belongs to path i. Video saves and
	 * photo saves append to all three together, and clip removal drops the same index from the
	 * filter and sound lists.
	 */
	private ArrayList<String> capturedPaths = new ArrayList<String>();
	private ArrayList<Integer> capturedFilters = new ArrayList<Integer>();
	private List<SoundEntity> capturedSounds = new ArrayList<SoundEntity>();

	/**
	 * Set by bindViews and by setCameraActive(true); the next window focus then rebuilds the
	 * render view and restarts the camera-open thread.
	 */
	private boolean needInit = false;

	/**
	 * Filled by computeVideoAngles at each recording start: index 0 is the rotation from camera
	 * and screen, index 1 the unmirrored front-camera value or 0 for the back camera.
	 */
	private int[] videoAngles = new int[] {};

	private boolean hasFlash = false;
	private boolean flashOn = false;
	private boolean flashUpdating = false;
	/**
	 * Sentinel strings, not camera modes: applyFlashMode returns the first when no supported flash
	 * mode exists, switchFlashMode returns the second while an update is pending, and onClick
	 * matches them to pick a toast.
	 */
	private String flashNoneMode = "FLASH_MODE_NONE";
	private String flashInitMode = "FLASH_MODE_INITTING";
	/**
	 * Screen angle in multiples of 90 written by orientationListener; it stays -1 until the first
	 * reading arrives, and computeVideoAngles adds it to the sensor orientation.
	 */
	private int displayDegrees = -1;
	private Orientation screenOrientation = Orientation.PORTRAIT;
	/**
	 * Percent at or below which batteryReceiver turns the flash off.
	 */
	private final int lowBatteryLevel = 15;
	/**
	 * Screen-bright wake lock held between setCameraActive(false) and setCameraActive(true); null
	 * when none is held.
	 */
	private PowerManager.WakeLock wakeLock = null;
	/**
	 * True for video capture and false for photos; it picks which size list the panel shows and
	 * which of videoSize or pictureSize a tap updates.
	 */
	private boolean videoMode = true;
	/**
	 * Debounce flag: after one orientation change is applied, further changes are ignored for one
	 * second.
	 */
	private boolean orientationChanging = false;

	/**
	 * Counters of clips saved, saved clips with a filter index above zero, and saved clips with a
	 * sound, read when OK is pressed.
	 */
	private int videoCount = 0;
	private int filterCount = 0;
	private int musicCount = 0;

	/**
	 * requestWindowFeature must run before setContentView, so the window flags come first.
	 * bindViews must run before bindListeners, which attaches to the found views. initToolbox
	 * creates clipAdapter, which setRecordingUi reads when recording stops.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		LogUtil.debug(logTag, "onCreate begin");
		super.onCreate(savedInstanceState);
		intentAction = getIntent().getAction();
		orientationHelper = new OrientationDetector(this, orientationListener);

		requestWindowFeature(android.view.Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);

		Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		screenWidth = display.getWidth();
		screenHeight = display.getHeight();

		shortSide = Math.min(screenHeight, screenWidth);
		longSide = Math.max(screenHeight, screenWidth);
		rootView = LayoutInflater.from(this).inflate(R.layout.activity_camera, null);
		setContentView(rootView);

		gestureDetector = new GestureDetector(this, this);
		bindViews();
		bindListeners();
		prepareOutputDir();
		initToolbox();
	}

	/**
	 * Shows or hides the size panel with a 200 ms fade combined with a scale between 0.8 and 1
	 * around the panel's centre. The more button is disabled while it runs, and at the end its
	 * selected state records whether the panel is open; onClick reads that state.
	 */
	private void animateDpiPanel(final boolean show) {
		AnimationSet animationSet = new AnimationSet(true);
		float fromAlpha;
		float toAlpha;
		float fromScaleX;
		float toScaleX;
		float fromScaleY;
		float toScaleY;

		if (!show) {
			fromScaleX = 1.0f;
			toScaleX = 0.8f;

			fromScaleY = 1.0f;
			toScaleY = 0.8f;

			fromAlpha = 1.0f;
			toAlpha = 0.0f;
		} else {
			fromScaleY = 0.8f;
			toScaleY = 1f;

			fromScaleX = 0.8f;
			toScaleX = 1f;

			fromAlpha = 0f;
			toAlpha = 1.0f;
		}

		AlphaAnimation alphaAnimation = new AlphaAnimation(fromAlpha, toAlpha);
		ScaleAnimation scaleAnimation = new ScaleAnimation(fromScaleX, toScaleX, fromScaleY, toScaleY,
				Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);

		animationSet.addAnimation(alphaAnimation);
		animationSet.addAnimation(scaleAnimation);

		animationSet.setDuration(200);
		animationSet.setFillAfter(true);

		animationSet.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
				dpiLayout.setVisibility(View.VISIBLE);
				moreButton.setEnabled(false);
			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {
				// fillAfter keeps the final transform, which for hiding is fully transparent, so
				// the animation is cleared and the visibility set below decides what is shown.
				dpiLayout.clearAnimation();

				dpiLayout.setVisibility(View.VISIBLE);
				moreButton.setEnabled(true);
				moreButton.setSelected(true);

				if (!show) {
					dpiLayout.setVisibility(View.INVISIBLE);
					moreButton.setSelected(false);
				}
			}
		});

		dpiLayout.startAnimation(animationSet);
	}

	/**
	 * May run on a worker thread from openCamera, so the labels are built here and the adapter
	 * update is posted to the handler. The adapter only changes while video mode is active; 0
	 * marks the list as video sizes for setItems.
	 */
	private void refreshVideoSizes() {
		final List<String> list = buildVideoSizeLabels();
		if (videoMode) {
			handler.post(new Runnable() {

				@Override
				public void run() {
					dpiAdapter.setItems(list, 0, cameraIndex);
					moreButton.setEnabled(true);
				}
			});
		}
	}

	/**
	 * Picture counterpart of refreshVideoSizes; it updates the panel only in photo mode and passes
	 * 1 as the list type.
	 */
	private void refreshPictureSizes() {
		final List<String> list = buildPictureSizeLabels();
		if (!videoMode) {
			handler.post(new Runnable() {

				@Override
				public void run() {
					dpiAdapter.setItems(list, 1, cameraIndex);
					moreButton.setEnabled(true);
				}
			});
		}
	}

	/**
	 * Matches by height and stops at the first entry with an equal height. The loose form then
	 * returns true. The strict form returns whether that same entry's width also matches. For a
	 * list holding 1280×720, a 960×720 size gives true loosely and false strictly. A null or empty
	 * list gives false.
	 */
	private boolean containsSize(List<Camera.Size> list, Camera.Size size, boolean strict) {
		if (list == null || list.size() == 0) {
			return false;
		}

		boolean contain = false;
		for (int i = 0, cnt = list.size(); i < cnt; i++) {
			Camera.Size s = list.get(i);
			if (size.height == s.height) {
				if (strict) {
					contain = size.width == s.width;
					break;
				} else {
					contain = true;
					break;
				}
			}
		}

		return contain;
	}

	/**
	 * Clears and refills videoSizeOptions and returns one "W×H" label per chosen size, with × as
	 * the separator that the parsers split on. With more than presetCount supported sizes it walks
	 * the preset targets in order and keeps the nearest supported size each time its height is
	 * new, stopping after three. Otherwise it uses every supported size.
	 */
	private List<String> buildVideoSizeLabels() {
		List<String> labels = new ArrayList<String>();
		int videoSizeCnt = supportedVideoSizes.size();
		int hdpiArray[][] = {
				{ 1280, 720 },
				{ 864, 480 },
				{ 800, 480 },
				{ 720, 480 },
				{ 640, 480 },
				{ 480, 320 },
				{ 352, 288 },
				{ 320, 240 },
				{ 176, 144 }
		};

		videoSizeOptions.clear();

		int itemCount = 0;
		if (presetCount < videoSizeCnt) {
			for (int i = 0, cnt = hdpiArray.length; i < cnt; i++) {
				Camera.Size size = CameraUtil.getOptimalPreviewSize(supportedVideoSizes, hdpiArray[i][0],
						hdpiArray[i][1]);
				// If the nearest sizes found have heights 720, 480, 480 and 320, the second 480 is
				// skipped and the kept list is 720, 480 and 320.
				if (!containsSize(videoSizeOptions, size, false)) {
					videoSizeOptions.add(size);
					itemCount++;
				}

				if (itemCount >= presetCount) {
					break;
				}
			}
		}

		List<Camera.Size> sizes;
		// When the preset pass kept nothing, because the camera has presetCount sizes or fewer,
		// every supported size becomes a label.
		if (videoSizeOptions.size() > 0) {
			sizes = videoSizeOptions;
		} else {
			sizes = supportedVideoSizes;
		}

		for (int i = 0, cnt = sizes.size(); i < cnt; i++) {
			Camera.Size size = sizes.get(i);
			String str = size.width + "×" + size.height;
			// Only sizes whose height is not already present are added, so in the fallback case
			// two supported sizes sharing a height yield two labels but one option.
			if (!containsSize(videoSizeOptions, size, false)) {
				videoSizeOptions.add(size);
			}

			labels.add(str);
		}

		return labels;
	}

	/**
	 * Same selection as buildVideoSizeLabels, but over the picture sizes and a larger preset
	 * table; it refills pictureSizeOptions, which openCamera reads at index 0 for the default
	 * picture size.
	 */
	private List<String> buildPictureSizeLabels() {
		List<String> labels = new ArrayList<String>();
		int pictureSizeCnt = supportedPictureSizes.size();
		int hdpiArray[][] = {
				{ 3264, 2448 },
				{ 2592, 1944 },
				{ 2048, 1536 },
				{ 1920, 1080 },
				{ 1280, 720 },
				{ 720, 480 },
				{ 640, 480 },
				{ 480, 320 },
				{ 352, 288 },
				{ 320, 240 },
				{ 176, 144 },
		};

		pictureSizeOptions.clear();

		int itemCount = 0;
		if (presetCount < pictureSizeCnt) {
			for (int i = 0, cnt = hdpiArray.length; i < cnt; i++) {
				Camera.Size size = CameraUtil.getOptimalPreviewSize(supportedPictureSizes, hdpiArray[i][0],
						hdpiArray[i][1]);
				if (!containsSize(pictureSizeOptions, size, false)) {
					pictureSizeOptions.add(size);
					itemCount++;
				}

				if (itemCount >= presetCount) {
					break;
				}
			}
		}

		List<Camera.Size> sizes;
		if (pictureSizeOptions.size() > 0) {
			sizes = pictureSizeOptions;
		} else {
			sizes = supportedPictureSizes;
		}

		for (int i = 0, cnt = sizes.size(); i < cnt; i++) {
			Camera.Size size = sizes.get(i);
			String str = size.width + "×" + size.height;
			if (!containsSize(pictureSizeOptions, size, false)) {
				pictureSizeOptions.add(size);
			}

			labels.add(str);
		}
		return labels;
	}

	/**
	 * Called from onCreate, through prepareOutputDir, and from onDestroy. It also empties the
	 * static duration cache that ClipAdapter shares, so durations are measured afresh for the next
	 * session.
	 */
	void resetState() {
		cameraIndex = CameraUtil.getFrontCameraId();
		previewRunning = false;
		textureReady = false;
		flashOn = false;
		ClipAdapter.durationCache.clear();
	}

	/**
	 * videoDir must be set before the first recording, because the temporary recorder output is
	 * created in it.
	 */
	void prepareOutputDir() {
		resetState();
		videoDir = new File(FileManager.getDefaultCameraDir());
	}

	/**
	 * While recording, every control except the record button is hidden and the duration row is
	 * shown. On restore, the count label shows the number of captured paths and OK is enabled only
	 * when the clip adapter holds at least one clip.
	 */
	public void setRecordingUi(boolean recording) {
		if (recording) {
			toggleButton.setSelected(true);
			backArrowButton.setVisibility(View.INVISIBLE);
			flashlightButton.setVisibility(View.INVISIBLE);
			filterButton.setVisibility(View.INVISIBLE);
			musicButton.setVisibility(View.INVISIBLE);
			clipButton.setVisibility(View.INVISIBLE);
			okButton.setVisibility(View.INVISIBLE);
			countTips.setVisibility(View.INVISIBLE);
			switchCameraButton.setVisibility(View.INVISIBLE);
			moreButton.setVisibility(View.INVISIBLE);
			if (recDurationLayout.getVisibility() != View.VISIBLE) {
				recDurationLayout.setVisibility(View.VISIBLE);
			}
			recMarkerIcon.setVisibility(View.VISIBLE);
		} else {
			toggleButton.setSelected(false);
			backArrowButton.setVisibility(View.VISIBLE);
			flashlightButton.setVisibility(View.VISIBLE);
			filterButton.setVisibility(View.VISIBLE);
			musicButton.setVisibility(View.VISIBLE);
			clipButton.setVisibility(View.VISIBLE);
			okButton.setVisibility(View.VISIBLE);
			countTips.setVisibility(View.VISIBLE);
			switchCameraButton.setVisibility(View.VISIBLE);
			moreButton.setVisibility(View.VISIBLE);

			recMarkerIcon.setVisibility(View.INVISIBLE);

			countTips.setVisibility(View.VISIBLE);
			countTips.setText(capturedPaths.size() + "");
			if (clipAdapter.getCount() == 0) {
				okButton.setEnabled(false);
			} else {
				okButton.setEnabled(true);
			}
		}
	}

	private File videoDir;

	private MediaRecorder mediaRecorder;

	private File outputFile;

	/**
	 * Starts recording when passed true and stops it when passed false. Returns true when
	 * recording actually began or when stopping saved a clip, and false otherwise. A failure
	 * during start setup calls the stop path itself before returning false.
	 */
	public boolean toggleRecording(boolean recording) {
		boolean endCapture = false;
		if (recording) {
			// The camera can be null after a stop or a failed switch, so previewRunning is cleared
			// to let openCamera open and configure it again.
			if (camera == null) {
				previewRunning = false;
				openCamera(surfaceTexture);
			}

			if (camera == null) {
				ToastHelper.showToast(R.string.camera_recording_failed);
			} else {
				// The free-space value comes from whichever storage the app has selected; below 10
				// recording is refused, and from 10 up to 50 it goes ahead with a warning.
				double freeSpace = FileUtil.getAvailableSpace((App.isSecondStorageSelected() ? FileManager.getSdCardPath() : FileManager.getExternalStoragePath()));
				if (freeSpace < 10) {
					ToastHelper.showToast(R.string.camera_freememory_space_no_tip);
				} else {
					if (freeSpace >= 10 && freeSpace < 50) {
						ToastHelper.showToast(R.string.camera_freememory_space_low_tip);
					}

					setRecordingUi(recording);

					// Binding or resuming the audio service starts before the recorder is set up;
					// the start branch below waits for the service's flags.
					if (selectedSound != null) {
						LogUtil.debug(null, "TestTime start to play audio");
						startAudioCapture();
					}
					if (mediaRecorder == null) {
						mediaRecorder = new MediaRecorder();
					} else {
						mediaRecorder.reset();
					}

					// The camera must be handed to MediaRecorder before setCamera; the preview is
					// stopped and restarted around CameraUtil.unlockCamera, and a failure here is
					// only logged.
					try {
						camera.stopPreview();
						CameraUtil.unlockCamera(camera);
						camera.startPreview();
					} catch (Exception ex) {
						ex.printStackTrace();
					}

					try {
						mediaRecorder.setCamera(camera);
						mediaRecorder.setAudioSource(MediaRecorder.AudioSource.CAMCORDER);
						mediaRecorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);
						// Worked cases: a back camera with sensor orientation 90 and
						// displayDegrees 0 gives [90, 0] and hint 90. A front camera with 270
						// gives [90, 270] and hint 270. A back camera at displayDegrees 90 gives
						// [0, 0] and hint 180, or 0 on models whose name matches the checked
						// prefix.
						videoAngles = computeVideoAngles(cameraIndex, camera);
						LogUtil.debug(logTag, "videoAngle:[" + videoAngles[0] + "," + videoAngles[1] + "]");
						if (videoAngles[0] % 180 == 0) {
							if (!DeviceUtil.getModel().contains("SM-T")) {
								mediaRecorder.setOrientationHint(Math.abs(180 - videoAngles[0]));
							} else {
								mediaRecorder.setOrientationHint(Math.abs(videoAngles[0]));
							}
						} else {
							if (videoAngles[1] != 0) {
								mediaRecorder.setOrientationHint(videoAngles[1]);
							} else {
								mediaRecorder.setOrientationHint(videoAngles[0]);
							}
						}

						// setProfile supplies output format, encoders and a frame size, so it
						// comes after the sources and before setVideoSize, which then overrides
						// the size with the chosen one. If no high-quality profile exists, the low
						// one is tried, and if both are null no profile is set.
						CamcorderProfile camcorderProfile = CamcorderProfile.get(cameraIndex,
								CamcorderProfile.QUALITY_HIGH);
						if (camcorderProfile == null) {
							camcorderProfile = CamcorderProfile.get(cameraIndex,
									CamcorderProfile.QUALITY_LOW);
						}
						if (camcorderProfile != null) {
							mediaRecorder.setProfile(camcorderProfile);
						}

						try {
							// The recorder writes to a temporary file in videoDir;
							// saveRecordedClip later renames it into the camera folder under a
							// timestamped name.
							outputFile = File.createTempFile("Video", ".3gp", videoDir);
						} catch (IOException e) {
							e.printStackTrace();
						}
						mediaRecorder.setOutputFile(outputFile.getAbsolutePath());

						mediaRecorder.setPreviewDisplay(null);
						mediaRecorder.setVideoSize(videoSize.getWidth(), videoSize.getHeight());
						mediaRecorder.setOnInfoListener(new MediaRecorder.OnInfoListener() {

							@Override
							public void onInfo(MediaRecorder mediaRecorder, int what, int extra) {
								LogUtil.debug(null, "TestTime recorder onInfo what:" + what + " extra:" + extra);
								LogUtil.debug(logTag, "setOnInfoListener what:" + what + " extra:" + extra);
							}
						});

						mediaRecorder.setOnErrorListener(new MediaRecorder.OnErrorListener() {

							@Override
							public void onError(MediaRecorder mediaRecorder, int what, int extra) {
								LogUtil.debug(logTag, "setOnErrorListener what:" + what);
							}
						});

						// prepare must succeed before start; any exception from here back to
						// setCamera lands in the catch below, which runs the stop path.
						mediaRecorder.prepare();

						CaptureAudioService.audioStopped = false;
						// With a sound selected, start runs on a worker thread that first waits
						// for the service flags, so recording and playback begin together. The
						// service's own recording is then started on the main thread through the
						// handler.
						if (selectedSound != null) {
							new Thread(new Runnable() {

								@Override
								public void run() {
									try {
										LogUtil.debug(null, "TestTime recorder want to start---111");
										// Wait until the audio service is bound and ready
										while (!CaptureAudioService.ready || !CaptureAudioService.bound) {
											LogUtil.debug(null, "TestTime recorder sleep~");
											Thread.sleep(10);
										}

										mediaRecorder.start();

										handler.post(new Runnable() {

											@Override
											public void run() {
												LogUtil.debug(null, "TestTime recorder want to start---222");
												if (audioService != null) {
													LogUtil.debug(null, "TestTime recorder want to start---333");
													audioService.startRecording();
												}
												LogUtil.debug(null, "TestTime recorder want to start---444");
											}
										});

										LogUtil.debug(null, "TestTime recorder want to start---555");
									} catch (Exception e) {
										e.printStackTrace();
										// Failure on the worker thread is passed to the main
										// thread, where the stop path releases the recorder and
										// reopens the camera.
										handler.post(new Runnable() {

											@Override
											public void run() {
												toggleRecording(false);
											}
										});
									}
								}
							}).start();
						} else {
							mediaRecorder.start();
						}

						LogUtil.debug(null, "TestTime recorder start");
					} catch (Exception e) {
						e.printStackTrace();
						toggleRecording(false);
						return endCapture;
					}

					// The first tick comes after one second and then repeats every 100 ms, adding
					// 100 ms to recordedTime each time.
					handler.postDelayed(durationTicker, 1000);
					LogUtil.debug(logTag, "开始录制");
					bottomLayout.setBackgroundColor(Color.TRANSPARENT);
					navigationLayout.setBackgroundColor(Color.TRANSPARENT);
					// recording is false on this path, so the toggle sets it true; this happens
					// only after start succeeded or was handed to the worker thread.
					this.recording = !this.recording;
					endCapture = true;
				}
			}
		} else {
			bottomLayout.setBackgroundColor(getResources().getColor(R.color.capture_transcent_color));
			navigationLayout.setBackgroundColor(getResources().getColor(R.color.capture_transcent_color));
			boolean savedSuccess = false;
			try {
				// stop can throw, for example when hardly any data was recorded; the recorder is
				// released in either case and the field nulled, so the next start creates a new
				// one.
				try {
					if (mediaRecorder != null) {
						mediaRecorder.stop();
						mediaRecorder.release();
					}
					mediaRecorder = null;
				} catch (Exception ex) {
					if (mediaRecorder != null) {
						mediaRecorder.release();
					}
					mediaRecorder = null;
					ex.printStackTrace();
				}

				try {
					if (camera != null) {
						// Returns control of the camera to this activity after the recorder is
						// done with it.
						CameraUtil.lockCamera(camera);
					}
				} catch (Exception ex) {
					ex.printStackTrace();
				}

				pauseAudioService();

				// Runs even when stop threw; a missing or zero-length output then makes the save
				// fail and the failure toast show.
				savedSuccess = saveRecordedClip();
			} catch (Exception e) {
				e.printStackTrace();
			}

			// The flag must be cleared before openCamera below, because openCamera does nothing
			// while recording is true. It is assigned rather than toggled, so that a stop after a
			// start that failed before setting it also leaves it false.
			this.recording = false;
			setRecordingUi(recording);

			try {
				// The camera stays open across recordings; openCamera reconfigures it only if
				// previewRunning was cleared, and otherwise returns false.
				openCamera(surfaceTexture);
			} catch (Exception ex) {
				ex.printStackTrace();
			}

			if (savedSuccess) {
				LogUtil.debug(logTag, "录制完成，已保存");
				// savedSuccess implies saveRecordedClip appended to capturedPaths, so the last
				// entry is the clip just saved.
				new CameraVideoSaver(this, new File(capturedPaths.get(capturedPaths.size() - 1)));
				endCapture = true;
			} else {
				LogUtil.debug(logTag, "录制失败");
				ToastHelper.showToast(R.string.camera_recording_failed);
				CaptureAudioService.audioActive = false;
			}
		}
		return endCapture;
	}

	/**
	 * Moves the recorder's temporary file into the camera folder as VideoShow_ plus a millisecond
	 * timestamp, keeping its extension. It then measures the duration, trying the fourth value
	 * from Tools.getVideoRealWidthHeight when BitmapRotator reports a negative one. A duration of
	 * zero or less deletes the file and returns false. Returns the rename result otherwise.
	 */
	protected boolean saveRecordedClip() {
		boolean succeeded = false;
		String destDir = FileManager.getDefaultCameraDir();
		String destFile = "VideoShow_" + new SimpleDateFormat("yyyyMMddHHmmssSSS").format(new Date());
		String suffix = "." + FileUtil.getExtension(outputFile.getAbsolutePath());
		File parent = new File(destDir);
		if (!parent.exists()) {
			parent.mkdirs();
		}

		File destination = new File(destDir, destFile + suffix);
		if (outputFile.exists()) {
			succeeded = outputFile.renameTo(destination);
			if (succeeded) {
				String destFilePath = destination.getAbsolutePath();
				try {
					int durationMs = BitmapRotator.getVideoDuration(destFilePath);
					if (durationMs < 0) {
						int[] dimensions = Tools.getVideoRealWidthHeight(destFilePath);
						if (dimensions[3] > 0) {
							durationMs = dimensions[3];
						}
					}
					if (durationMs <= 0) {
						destination.delete();
						return false;
					}
					ClipAdapter.durationCache.put(destFilePath, durationMs);
				} catch (Exception ex) {
					ex.printStackTrace();
				}

				// Appends to all three parallel lists at once with the current filter index and
				// sound, and counts filtered and music clips for the OK button.
				if (!capturedPaths.contains(destFilePath)) {
					capturedPaths.add(destFilePath);
					videoCount++;
					capturedFilters.add(new Integer(filterIndex));
					if (filterIndex > 0) {
						filterCount++;
					}
					capturedSounds.add(selectedSound);

					if (selectedSound != null) {
						musicCount++;
					}
				}
			}
		}

		return succeeded;
	}

	/**
	 * Finds the views, keeps the more and OK buttons disabled until sizes and clips exist, and
	 * places the mode switch for video. The initial label list is empty because no camera has been
	 * opened yet; refreshVideoSizes fills it later.
	 */
	private void bindViews() {
		previewContainer = (RelativeLayout) findViewById(R.id.rl_fx_openglview);
		needInit = true;
		toggleButton = (RotateImageView) findViewById(R.id.bt_toggle);
		countTips = (TextView) findViewById(R.id.tv_count_tips);

		backArrowButton = (RotateImageView) findViewById(R.id.bt_back_arrow);
		flashlightButton = (RotateImageView) findViewById(R.id.bt_flashlight);
		switchCameraButton = (RotateImageView) findViewById(R.id.bt_switch_shoot);
		moreButton = (RotateImageView) findViewById(R.id.bt_more);
		moreButton.setEnabled(false);

		recRotateLayout = (RotateViewGroup) findViewById(R.id.rec_rotate_layout);
		recRotateLayout.setRecycle(false);
		recDurationLayout = (LinearLayout) findViewById(R.id.ln_rec_duration);
		recDurationLayout.setVisibility(View.INVISIBLE);
		recMarkerIcon = (ImageView) findViewById(R.id.iv_rec_marker);
		durationText = (TextView) findViewById(R.id.tv_duration);

		navigationLayout = (LinearLayout) findViewById(R.id.ln_navigation);
		bottomLayout = (LinearLayout) findViewById(R.id.ln_bottom);
		filterButton = (RotateImageView) findViewById(R.id.bt_filter);
		musicButton = (RotateImageView) findViewById(R.id.bt_music);
		clipButton = (RotateImageView) findViewById(R.id.bt_clip);
		okButton = (RotateImageView) findViewById(R.id.bt_ok);
		okButton.setEnabled(false);
		captureModeLayout = (LinearLayout) findViewById(R.id.ln_capture_mode);
		videoModeButton = (Button) findViewById(R.id.bt_capture_mode_video);
		photoModeButton = (Button) findViewById(R.id.bt_capture_mode_photo);

		videoModeButton.setSelected(true);
		updateModeButtonPosition(true);

		clipRotateLayout = (RotateViewGroup) findViewById(R.id.clip_rotate_layout);
		clipRotateLayout.setRecycle(false);

		dpiFloatLayout = (RelativeLayout) findViewById(R.id.dpi_float_layout);
		dpiLayout = (LinearLayout) findViewById(R.id.dpi_layout);
		dpiListView = (ListView) findViewById(R.id.dpi_listview);
		dpiLayout.setVisibility(View.INVISIBLE);

		List<String> dpiLabels = buildVideoSizeLabels();
		dpiAdapter = new HdpiAdapter(this, dpiLabels);
		dpiListView.setAdapter(dpiAdapter);
		// A tapped label such as "1280×720" is split on × into 1280 and 720 and applied to the
		// video or picture size for the current mode; the adapter remembers the choice per camera
		// index.
		dpiListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
				animateDpiPanel(false);
				String dpi = dpiAdapter.getValue(position);
				dpiAdapter.select(dpi, cameraIndex);

				String[] pair = dpi.split("×");
				if (videoMode) {
					videoSize.setSize(Integer.parseInt(pair[0]), Integer.parseInt(pair[1]));
				} else {
					pictureSize.setSize(Integer.parseInt(pair[0]), Integer.parseInt(pair[1]));
				}
			}
		});

		// The flash capability comes from the system feature list; when FEATURE_CAMERA_FLASH is
		// absent, the flash button only shows a toast.
		if (!hasFlash) {
			FeatureInfo[] features = getPackageManager().getSystemAvailableFeatures();
			for (FeatureInfo feature : features) {
				if (PackageManager.FEATURE_CAMERA_FLASH.equals(feature.name)) {
					hasFlash = true;
					break;
				}
			}
		}

		if (!hasFlash) {
		}
	}

	/**
	 * The parent containers share the buttons' listener, so taps on the larger areas reach the
	 * same switch cases in onClick.
	 */
	private void bindListeners() {
		backArrowButton.setOnClickListener(this);
		okButton.setOnClickListener(this);
		flashlightButton.setOnClickListener(this);
		switchCameraButton.setOnClickListener(this);
		moreButton.setOnClickListener(this);
		toggleButton.setOnClickListener(this);
		filterButton.setOnClickListener(this);
		musicButton.setOnClickListener(this);
		clipButton.setOnClickListener(this);
		videoModeButton.setOnClickListener(this);
		photoModeButton.setOnClickListener(this);

		findViewById(R.id.bt_back_parent).setOnClickListener(this);
		findViewById(R.id.bt_ok_parent).setOnClickListener(this);
		findViewById(R.id.bt_flashlight_parent).setOnClickListener(this);
		findViewById(R.id.bt_switch_shoot_parent).setOnClickListener(this);
		findViewById(R.id.bt_more_parent).setOnClickListener(this);

		// A tap on the preview closes an open size panel; the touch listener set later in
		// onWindowFocusChanged returns false, so this click still fires.
		previewContainer.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (dpiLayout.getVisibility() == View.VISIBLE) {
					animateDpiPanel(false);
				}
			}
		});
		// Gestures are fed to the detector without consuming the touch, so the mode buttons still
		// get their clicks.
		View.OnTouchListener onTouchListener = new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				gestureDetector.onTouchEvent(event);
				return false;
			}
		};
		captureModeLayout.setOnTouchListener(onTouchListener);
		videoModeButton.setOnTouchListener(onTouchListener);
		photoModeButton.setOnTouchListener(onTouchListener);
	}

	/**
	 * Builds the bottom popup once, holding a filter list and a clip list. Choosing a filter
	 * applies it to every clip in mediaDatabase and refreshes the playback controller. Dismissing
	 * the popup brings the bottom bar back.
	 */
	private void initToolbox() {
		if (toolboxPopup == null) {
			LinearLayout toolboxLayout = (LinearLayout) LayoutInflater.from(this).inflate(
					R.layout.popup_camera_toolbox, null);

			fxListView = (HorizontalListView) toolboxLayout.findViewById(R.id.list_fx);
			clipListView = (HorizontalListView) toolboxLayout.findViewById(R.id.list_clips);

			noPhotoTip = (TextView) toolboxLayout.findViewById(R.id.tv_no_take_picture);

			toolboxPopup = new PopupWindow(toolboxLayout, ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT, true);
			toolboxPopup.setAnimationStyle(R.style.push_bottom_animation);
			toolboxPopup.setFocusable(true);
			toolboxPopup.setTouchable(true);
			toolboxPopup.setOutsideTouchable(true);
			toolboxPopup.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
			toolboxPopup.update();
			toolboxPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {

				@Override
				public void onDismiss() {
					setBottomBarVisible(true, false);
				}
			});

			ImageButton dismissToolboxButton = (ImageButton) toolboxLayout.findViewById(R.id.bt_dismiss_toolbox);
			dismissToolboxButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					toolboxPopup.dismiss();

				}
			});

			List<FilterItem> fxList = FxManager.buildFxList(this);
			final FilterAdapter filterAdapter = new FilterAdapter(this, fxList);
			fxListView.setAdapter(filterAdapter);
			fxListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> adapterView, View view, final int position, long id) {
					filterAdapter.setSelectedIndex(position);
					// applyFilter also stores the index as the current filter, so clips captured
					// afterwards record it; with no mediaDatabase the index is not stored.
					if (mediaDatabase != null) {
						List<MediaClip> clipList = mediaDatabase.getClipArray();
						for (MediaClip clip : clipList) {
							applyFilter(clip, position);
						}
					}

					playbackController.setMediaDatabase(mediaDatabase);
					playbackController.refresh(true, 9);
				}
			});

			// The adapter is built over capturedPaths; its listener keeps the count, the OK
			// button, the empty tip and the other two parallel lists in step when clips change.
			clipAdapter = new ClipAdapter(this, capturedPaths, null);
			ClipAdapter.OnClipChangeListener clipChangeListener = new ClipAdapter.OnClipChangeListener() {

				@Override
				public void onClipsChanged() {
					countTips.setText(clipAdapter.getCount() + "");
					if (clipAdapter.getCount() == 0) {
						okButton.setEnabled(false);
						noPhotoTip.setVisibility(View.VISIBLE);
					}
				}

				@Override
				public void onClipRemoved(int index, String path) {
					int sum = 0;
					for (int i = 0; i < capturedPaths.size(); i++) {
						String filePath = capturedPaths.get(i);
						if (ClipAdapter.durationCache.containsKey(filePath)) {
							sum += ClipAdapter.durationCache.get(filePath);
						} else {
							int duration = BitmapRotator.getVideoDuration(filePath);
							if (duration < 0) {
								int[] widthHeightDegreeLength = Tools.getVideoRealWidthHeight(filePath);
								duration = widthHeightDegreeLength[3];
							}
							sum += duration;
							ClipAdapter.durationCache.put(filePath, duration);
						}
					}
					recordedTime = sum;
					durationText.setText(SystemUtility.getTimeMinSecFormt(recordedTime));
					capturedFilters.remove(index);
					capturedSounds.remove(index);
				}
			};
			clipAdapter.setListener(clipChangeListener);
			clipListView.setAdapter(clipAdapter);
			clipListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {

				}
			});
		}
	}

	/**
	 * Index 0 shows the filter list and any other value the clip list, where an empty clip list
	 * shows the no-clip tip instead. The bottom bar is hidden while the popup is up, and the
	 * popup's dismiss listener shows it again.
	 */
	private void showToolboxTab(int index) {
		if (index == 0) {
			fxListView.setVisibility(View.VISIBLE);
			clipListView.setVisibility(View.INVISIBLE);
			noPhotoTip.setVisibility(View.GONE);
		} else {
			fxListView.setVisibility(View.INVISIBLE);
			clipListView.setVisibility(View.VISIBLE);
			if (clipListView.getAdapter().getCount() > 0) {
				((ClipAdapter) clipListView.getAdapter()).notifyDataSetChanged();
				noPhotoTip.setVisibility(View.GONE);
				okButton.setEnabled(true);
			} else {
				noPhotoTip.setVisibility(View.VISIBLE);
			}
		}
		setBottomBarVisible(false, false);
		toolboxPopup.showAtLocation(rootView, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
	}

	/**
	 * Visibility changes at once. With animation the bar also slides by its measured height, down
	 * when hiding and up when showing, and a hiding slide marks it invisible again at the end.
	 */
	private void setBottomBarVisible(boolean visible, boolean animated) {
		bottomLayout.setVisibility(View.VISIBLE);
		if (!visible) {
			bottomLayout.setVisibility(View.INVISIBLE);
		}
		if (animated) {
			TranslateAnimation animation = null;
			int height = bottomLayout.getMeasuredHeight();
			int fromYDelta = 0;
			int toYDelta = 0;
			int fromXDelta = 0;
			if (visible) {
				fromYDelta = height;
				toYDelta = 0;
			} else {
				fromYDelta = 0;
				toYDelta = height;
			}

			animation = new TranslateAnimation(0, fromXDelta, fromYDelta, toYDelta);
			animation.setDuration(300);
			animation.setFillAfter(false);

			if (!visible) {
				animation.setAnimationListener(new Animation.AnimationListener() {
					@Override
					public void onAnimationStart(Animation animation) {

					}

					@Override
					public void onAnimationRepeat(Animation animation) {

					}

					@Override
					public void onAnimationEnd(Animation animation) {
						bottomLayout.setVisibility(View.INVISIBLE);
					}
				});
			}
			bottomLayout.startAnimation(animation);
		}
	}

	/**
	 * videoMode switches immediately, while the mode strip slides by half its width, right for
	 * video and left for photo. At the end the buttons are reselected, the size panel is rebuilt
	 * for the new mode, and the margin is set so the strip stays where the slide ended.
	 */
	private void switchCaptureMode(final boolean videoModeSelected) {
		videoMode = videoModeSelected;

		int layoutCenterOffset = getResources().getDimensionPixelSize(R.dimen.capture_mode_lay_width) / 2;
		int layoutDistanceOffset = videoModeSelected ? layoutCenterOffset : -layoutCenterOffset;
		TranslateAnimation animation = new TranslateAnimation(0, layoutDistanceOffset, 0, 0);
		animation.setInterpolator(new AccelerateDecelerateInterpolator());
		animation.setDuration(300);
		animation.setFillAfter(false);
		animation.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {

			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {
				captureModeLayout.clearAnimation();
				videoModeButton.setSelected(videoModeSelected);
				photoModeButton.setSelected(!videoModeSelected);

				if (videoMode) {
					List<String> labelList = buildVideoSizeLabels();
					dpiAdapter.setItems(labelList, 0, cameraIndex);
				} else {
					List<String> labelList = buildPictureSizeLabels();
					dpiAdapter.setItems(labelList, 1, cameraIndex);
				}
				updateModeButtonPosition(videoModeSelected);
			}
		});
		captureModeLayout.startAnimation(animation);
	}

	/**
	 * With a screen width of 1080 and a strip width of 400, video mode gives a left margin of 440
	 * and photo mode 240; the 200 difference is the half-width slide in switchCaptureMode.
	 */
	private void updateModeButtonPosition(boolean videoModeSelected) {
		int layWidth = getResources().getDimensionPixelSize(R.dimen.capture_mode_lay_width);
		RelativeLayout.LayoutParams captureModeparams = (RelativeLayout.LayoutParams) captureModeLayout
				.getLayoutParams();
		if (videoModeSelected) {
			captureModeparams.leftMargin = screenWidth / 2 - (layWidth / 4);
		} else {
			captureModeparams.leftMargin = screenWidth / 2 - ((layWidth * 3) / 4);
		}
		captureModeLayout.setLayoutParams(captureModeparams);
	}

	/**
	 * Handles every button and parent-area click. Back goes through onBackPressed, which only
	 * stops recording when a recording is running. OK either returns the clips as a result or
	 * opens the editor, and then leaves the screen.
	 */
	@Override
	public void onClick(View clickedView) {
		switch (clickedView.getId()) {
		case R.id.bt_back_parent:
		case R.id.bt_back_arrow:
			setResult(RESULT_CANCELED);
			onBackPressed();
			break;
		case R.id.bt_flashlight_parent:
		case R.id.bt_flashlight: {
			if (!hasFlash) {
				ToastHelper.showToast(R.string.camera_phone_cannot_support_flash_tip);
			} else {
				// Turning the flash on or off is refused at or below 15 percent battery, as
				// measured by isBatteryLow.
				if (isBatteryLow()) {
					ToastHelper.showToast(R.string.camera_low_battery_tip);
					return;
				}
				String flashMode = switchFlashMode(!flashOn);
				if (flashNoneMode.equals(flashMode)) {
					ToastHelper.showToast(R.string.camera_util_cannot_support_flash_tip);
				} else if (flashInitMode.equals(flashMode)) {
					ToastHelper.showToast(R.string.camera_util_flash_light_initting_tip);
				}
			}
		}
			break;
		case R.id.bt_switch_shoot_parent:
		case R.id.bt_switch_shoot: {
			// With one camera there is nothing to switch to; while a switch is pending the tap
			// only shows a wait toast.
			if (CameraUtil.getCameraCount() == 1) {
				ToastHelper.showToast(R.string.camera_util_only_one_camera_tip);
			} else {
				if (cameraSwitching) {
					ToastHelper.showToast(R.string.camera_switch_waitting);
				} else {
					try {
						cameraSwitching = true;

						// The index flips only when a preview was running; the release here lets
						// openCamera open the other camera from scratch.
						if (previewRunning) {
							if (camera != null) {
								camera.stopPreview();
								camera.release();
								camera = null;
							}
							cameraIndex = (++cameraIndex) % 2;
							previewRunning = false;
						}

						LogUtil.debug(logTag, "cameraIndex:" + cameraIndex);
						// The flag is cleared inside the thread just before openCamera, because
						// openCamera refuses to run while it is set; opening the camera then
						// happens off the main thread.
						new Thread(new Runnable() {
							@Override
							public void run() {
								cameraSwitching = false;
								openCamera(surfaceTexture);
							}
						}).start();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		}
			break;
		case R.id.bt_more_parent:
		case R.id.bt_more: {
			if (moreButton.isSelected()) {
				animateDpiPanel(false);
			} else {
				animateDpiPanel(true);
			}
		}
			break;
		case R.id.bt_ok_parent:
		case R.id.bt_ok:
			if (okButton.isEnabled()) {
				try {
					if (videoCount > 0) {
						com.umeng.a.c.a(this, "CAMERA_SHOOT_VIDEO_NUMBER", videoCount);
					}
					if (filterCount > 0) {
						com.umeng.a.c.a(this, "CAMERA_SHOOT_FILTER_NUMBER", filterCount);
					}
					if (musicCount > 0) {
						com.umeng.a.c.a(this, "CAMERA_SHOOT_MUSIC_NUMBER", musicCount);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				
				// With no intent action the clips go back to the caller in three parallel extras
				// plus the selected sound, under result code 11090; otherwise they are loaded into
				// a new MediaDatabase and the editor is started.
				if (intentAction == null) {
					Intent intent = new Intent();
					Bundle bundle = new Bundle();
					EditorChooseActivityNew.clipsChanged = true;
					bundle.putStringArrayList("capture_data_path", capturedPaths);
					bundle.putIntegerArrayList("capture_data_filter", capturedFilters);
					bundle.putSerializable("capture_data_sound", (Serializable) capturedSounds);
					if (selectedSound != null) {
						intent.putExtra("item", selectedSound);
					}
					intent.putExtras(bundle);
					setResult(11090, intent);
				} else {
					// Recomputes the total duration from the cache, measuring and caching any
					// missing path, before the editor is opened.
					int sum = 0;
					for (int i = 0; i < capturedPaths.size(); i++) {
						String filePath = capturedPaths.get(i);
						if (ClipAdapter.durationCache.containsKey(filePath)) {
							sum += ClipAdapter.durationCache.get(filePath);
						} else {
							int duration = BitmapRotator.getVideoDuration(filePath);
							if (duration < 0) {
								int[] widthHeightDegreeLength = Tools.getVideoRealWidthHeight(filePath);
								duration = widthHeightDegreeLength[3];
							}
							sum += duration;
							ClipAdapter.durationCache.put(filePath, duration);
						}
					}
					recordedTime = sum;
					durationText.setText(SystemUtility.getTimeMinSecFormt(recordedTime));

					String dcim3 = FileManager.getDcimDirByType(3);
					String projectName = App.getWorkDir();
					File outputFile3 = new File(dcim3);
					if (!outputFile3.exists()) {
						outputFile3.mkdirs();
					}
					mediaDatabase = new MediaDatabase(dcim3, projectName);
					// Each clip gets the filter it was captured with; when any clip carries a
					// sound, the database is flagged as using camera audio before
					// addCameraClipAudio runs.
					for (int i = 0; i < capturedPaths.size(); i++) {
						MediaClip clip = mediaDatabase.addClipEntity(capturedPaths.get(i));
						if (clip != null) {
							applyFilter(clip, (int) capturedFilters.get(i));
							SoundEntity sound = capturedSounds.get(i);
							if (sound != null) {
								clip.videoSound = sound;
								mediaDatabase.isCameraAudio = true;
							}
						}
					}
					mediaDatabase.addCameraClipAudio();
					mediaDatabase.videoMode = -1;
					
					com.umeng.a.c.a(Cam.this, "CLICK_MAINMENU_MAKE_VIDEO_MAKE_VIDEO");
					Intent intent = new Intent(this, EditAc.class);
					Bundle bundle = new Bundle();
					bundle.putString("load_type", "image/video");
					bundle.putString("editor_type", "editor_video");
					bundle.putSerializable("serializableImgData", mediaDatabase);
					intent.putExtras(bundle);

					// The playlist extra holds only the first clip's path, and the selected index
					// is 0.
					ArrayList<String> newPaths = new ArrayList<>();
					if (mediaDatabase.getClipArray().size() > 0) {
						MediaClip firstClip = mediaDatabase.getClipArray().get(0);
						newPaths.add(firstClip.path);
					}
					intent.putExtra("selected", 0);

					intent.putExtra("playlist", newPaths);
					intent.putExtra("is_from_editor_choose", false);

					startActivity(intent);
				}
				onBackPressed();
			}
			break;
		case R.id.bt_capture_mode_video:
			if (!videoModeButton.isSelected()) {
				switchCaptureMode(true);
			}
			break;
		case R.id.bt_capture_mode_photo:
			if (!photoModeButton.isSelected()) {
				switchCaptureMode(false);
			}
			break;
		case R.id.bt_clip:
			showToolboxTab(1);
			break;
		case R.id.bt_toggle:
			if (moreButton.isSelected()) {
				animateDpiPanel(false);
			}

			// Closes an open size panel first, then flips recording through toggleRecording.
			final boolean toggleResult = toggleRecording(recording ? false : true);
			break;
		case R.id.bt_music:
			// Request code 1 matches the one passed in the extra; onActivityResult reads the
			// chosen sound back.
			Intent it = new Intent(Cam.this, MusicAs.class);
			it.putExtra("REQUEST_CODE", 1);
			startActivityForResult(it, 1);
			break;
		case R.id.bt_filter:
			showToolboxTab(0);
			break;
		}
	}

	/**
	 * Any returned intent carrying a SoundEntity under "item" becomes the selected sound, whatever
	 * the request or result code. The sound is also passed straight to the audio service when it
	 * is already bound.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (data != null) {
			SoundEntity entity = (SoundEntity) data.getSerializableExtra("item");
			if (entity != null) {
				selectedSound = entity;
				if (PrefUtil.shouldShowCameraTip(this)) {
					toggleButton.postDelayed(new Runnable() {
						@Override
						public void run() {
							PopupTipsHelper.showCenterTips(Cam.this, toggleButton, R.string.camera_take_pictrue_tip, 0, 10, 0);
						}
					}, 500);
				}

				if (audioService != null) {
					audioService.setSelectedSound(selectedSound);
				}
			}
		}

	}

	/**
	 * Stores the texture the preview is drawn into and marks it ready; the startup thread in
	 * onWindowFocusChanged waits on that flag before calling openCamera.
	 */
	public static void setPreviewTexture(SurfaceTexture texture) {
		surfaceTexture = texture;
		textureReady = true;
	}

	public static void setDisplayRotation(int result, Camera camera) {
		camera.setDisplayOrientation(result);
	}

	/**
	 * Negative angles are first brought into 0..359, so -30 becomes 330. Values then round to the
	 * nearest right angle with boundaries at 45, 135, 225 and 315: 50 gives 90, 315 gives 270 and
	 * 316 gives 0. 0 itself stays 0.
	 */
	public int snapToRightAngle(int angle) {
		if (angle < 0) {
			angle = (angle + 360) % 360;
		}

		if ((angle > 0 && angle <= 45) || angle > 315) {
			angle = 0;
		} else if (angle > 45 && angle <= 135) {
			angle = 90;
		} else if (angle > 135 && angle <= 225) {
			angle = 180;
		} else if (angle > 225 && angle <= 315) {
			angle = 270;
		}

		return angle;
	}

	/**
	 * For the front camera, result[1] is (sensor + screen) % 360 and result[0] is its mirror, (360
	 * - result[1]) % 360. For the back camera, result[0] is (sensor - screen + 360) % 360 and
	 * result[1] stays 0. Front sensor 270 at screen 0 gives [90, 270]; back sensor 90 at screen 90
	 * gives [0, 0].
	 */
	public int[] computeVideoAngles(int cameraId, Camera camera) {
		android.hardware.Camera.CameraInfo info = new 	android.hardware.
				Camera.CameraInfo();
		android.hardware.Camera.getCameraInfo(cameraId, info);
		int degrees = this.displayDegrees;
		LogUtil.debug(logTag, "getCameraDisplayOrientation degrees:" + degrees);

		int result[] = new int[2];
		if (info.facing == android.hardware.Camera.CameraInfo.CAMERA_FACING_FRONT) {
			result[0] = (info.orientation + degrees) % 360;
			result[1] = result[0];
			result[0] = (360 - result[0]) % 360; // compensate the mirror
		} else { // back-facing
			result[0] = (info.orientation - degrees + 360) % 360;
		}

		LogUtil.debug(logTag, "getCameraDisplayOrientation result[" + result[0] + "," + result[1] + "]");
		result[0] = snapToRightAngle(result[0]);
		result[1] = snapToRightAngle(result[1]);
		LogUtil.debug(logTag, "getCameraDisplayOrientation result2[" + result[0] + "," + result[1] + "]");
		return result;
	}

	/**
	 * Only called when LogUtil.debugEnabled is true; it writes the camera's supported sizes, modes
	 * and rates to the log.
	 */
	public static void logCameraParameters(Camera.Parameters params) {
		CameraUtil.logCameraSizes(params.getSupportedVideoSizes(), "VideoSizes");

		CameraUtil.logCameraSizes(params.getSupportedPreviewSizes(), "PreviewSizes");
		CameraUtil.logCameraSizes(params.getSupportedPictureSizes(), "PictureSizes");
		CameraUtil.logCameraSizes(params.getSupportedJpegThumbnailSizes(), "JpegThumbnailSizes");

		CameraUtil.logStrings(params.getSupportedFocusModes(), "FocusModes");
		CameraUtil.logStrings(params.getSupportedFlashModes(), "FlashModes");

		CameraUtil.logStrings(params.getSupportedSceneModes(), "SceneModes");
		CameraUtil.logStrings(params.getSupportedWhiteBalance(), "WhiteBalance");
		CameraUtil.logStrings(params.getSupportedColorEffects(), "ColorEffects");
		CameraUtil.logStrings(params.getSupportedAntibanding(), "Antibanding");

		CameraUtil.logIntegers(params.getSupportedPreviewFrameRates(), "PreviewFrameRates");
	}

	// Drops the first 1080-high size that follows a 1088-high one.
	public void removeMisalignedSize(List<Camera.Size> sizes) {
		// With [1920×1088, 1920×1080, 1280×720] the 1920×1080 entry is removed. A 1080-high size
		// listed before any 1088-high one is kept, and at most one entry is removed.
		int index = -1;
		if (sizes != null) {
			int cnt = sizes.size();
			boolean foundUnalignedSize = false;
			for (int i = 0; i < cnt; i++) {
				Camera.Size size = sizes.get(i);
				if (size.height == 1088) {
					foundUnalignedSize = true;
					continue;
				} else if (size.height == 1080) {
					if (foundUnalignedSize) {
						index = i;
						break;
					}
				}
			}
			if (index != -1) {
				sizes.remove(index);
			}
		}
	}

	/**
	 * Refused, returning false, while recording, exiting or another open is in progress. When
	 * previewRunning is false it opens the camera, rebuilds the size lists, restores the saved
	 * sizes for this camera, picks the preview size and starts the preview. It is called from
	 * worker threads as well as the main thread, so UI work is posted to the handler.
	 */
	public boolean openCamera(SurfaceTexture texture) {
		boolean result = false;
		if (!recording && !exiting && !cameraSwitching) {
			cameraSwitching = true;
			if (!previewRunning) {
				if (camera != null) {
					if (previewRunning) {
						camera.stopPreview();
					}
					camera.release();
					camera = null;
				}
				camera = CameraUtil.openCamera(cameraIndex);
			}

			if (!previewRunning && camera != null) {
				try {
					Camera.Parameters parameters = camera.getParameters();
					if (LogUtil.debugEnabled) {
						logCameraParameters(parameters);
					}

					// Cameras reporting no video sizes fall back to their preview sizes; both
					// lists are sorted with CameraSizeComparator(-1) before the misaligned size is
					// removed.
					supportedVideoSizes = parameters.getSupportedVideoSizes();
					if (supportedVideoSizes == null || supportedVideoSizes.size() == 0) {
						supportedVideoSizes = parameters.getSupportedPreviewSizes();
					}
					Collections.sort(supportedVideoSizes, new CameraSizeComparator(-1));
					removeMisalignedSize(supportedVideoSizes);

					supportedPictureSizes = parameters.getSupportedPictureSizes();
					Collections.sort(supportedPictureSizes, new CameraSizeComparator(-1));

					refreshVideoSizes();
					refreshPictureSizes();

					// The first option is the default; a saved preference containing × then
					// overrides it. An empty option list throws at get(0), which lands in the
					// catch below.
					String videoDpi = PrefUtil.loadVideoHdpi(this, cameraIndex);
					if (videoSize == null) {
						videoSize = new CaptureSize(videoSizeOptions.get(0).width, videoSizeOptions.get(0).height);
					} else {
						videoSize.setSize(videoSizeOptions.get(0).width, videoSizeOptions.get(0).height);
					}

					if (videoDpi.contains("×")) {
						String[] pair = videoDpi.split("×");
						videoSize.setSize(Integer.parseInt(pair[0]), Integer.parseInt(pair[1]));
					}

					String pictureDpi = PrefUtil.loadImageHdpi(this, cameraIndex);
					if (pictureSize == null) {
						pictureSize = new CaptureSize(pictureSizeOptions.get(0).width, pictureSizeOptions.get(0).height);
					} else {
						pictureSize.setSize(pictureSizeOptions.get(0).width, pictureSizeOptions.get(0).height);
					}

					if (pictureDpi.contains("×")) {
						String[] pair = pictureDpi.split("×");
						pictureSize.setSize(Integer.parseInt(pair[0]), Integer.parseInt(pair[1]));
					}

					List<Camera.Size> previewSizes = parameters.getSupportedPreviewSizes();
					Collections.sort(previewSizes, new CameraSizeComparator(-1));
					// Chooses from the sorted preview sizes against the screen's short and long
					// sides.
					final Camera.Size previewSize = CameraUtil.getOptimalPictureSize(previewSizes, shortSide, longSide);

					parameters.setPreviewSize(previewSize.width, previewSize.height);
					camera.setParameters(parameters);

					// Preview rotation is 90 degrees, except for the back camera on models
					// matching the checked name, which gets 270.
					if (!DeviceUtil.getModel().contains("Nexus 5X")) {
						setDisplayRotation(90, camera);
					} else {
						Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
						android.hardware.Camera.getCameraInfo(cameraIndex, cameraInfo);
						if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
							setDisplayRotation(90, camera);
						} else {
							setDisplayRotation(270, camera);
						}
					}

					int maxWidth = Math.max(screenWidth, screenHeight);
					int maxHeight = Math.min(screenWidth, screenHeight);
					// These edits change the Camera.Size object after setParameters has run, so
					// they only affect the published size: a 1920×1080 preview on a 1280×720
					// screen becomes 1280×720 and is stored as 720 by 1280.
					previewSize.width = Math.min(previewSize.width, maxWidth);
					previewSize.height = Math.min(previewSize.height, maxHeight);

					Cam.previewSize = new CaptureSize(previewSize.height, previewSize.width);
					camera.setPreviewTexture(texture);

					// Reapplies the current flash state to the newly opened camera before the
					// preview starts.
					switchFlashMode(flashOn);
					camera.startPreview();

					// Scene and focus modes are set after startPreview; setFocusMode also triggers
					// an autofocus pass when it picks an auto-type mode.
					setSceneMode(parameters);
					setFocusMode(parameters);
				} catch (Exception e) {
					e.printStackTrace();
					// previewRunning is set true even on failure, so later calls skip opening and
					// configuring and return false until a switch or stop clears it.
					previewRunning = true;
					cameraSwitching = false;

					handler.post(new Runnable() {

						@Override
						public void run() {
							ToastHelper.showToast(R.string.camera_no_camera_permission_tip);
						}
					});
					return result;
				}
				previewRunning = true;
				cameraSwitching = false;
				result = true;
			} else if (camera == null) {
				// No camera could be opened, so the screen reports the permission problem and
				// leaves with a cancelled result.
				previewRunning = false;

				handler.post(new Runnable() {
					@Override
					public void run() {
						ToastHelper.showToast(R.string.camera_no_camera_permission_tip);
						setResult(RESULT_CANCELED);
						onBackPressed();
					}
				});
				cameraSwitching = false;
				result = false;
			} else {
				result = false;
				cameraSwitching = false;
			}
		}

		return result;
	}

	/**
	 * Runs on every touch of the preview, and only when the camera supports "auto" focus. It
	 * builds a 300-unit focus square and a 450-unit metering square around the raw touch point,
	 * sets them only where the device allows areas, then cancels any autofocus in progress and
	 * starts a new one. Exceptions are logged and dropped.
	 */
	public void focusAt(MotionEvent motionEvent) {
		if (camera != null) {
			try {
				Camera.Parameters parameters = camera.getParameters();
				if (parameters != null) {
					List<String> focusModes = parameters.getSupportedFocusModes();
					if (focusModes != null && focusModes.size() != 0 && focusModes.contains("auto")) {
						Rect focusedRect = buildFocusRect(motionEvent.getRawX(), motionEvent.getRawY(), 1.f);
						Rect meteringRect = buildFocusRect(motionEvent.getRawX(), motionEvent.getRawY(), 1.5f);

						final int numFocusAreas = parameters.getMaxNumFocusAreas();
						if (numFocusAreas > 0) {
							List<Camera.Area> focusList = new ArrayList<Camera.Area>();
							focusList.add(new Camera.Area(focusedRect, 1000));
							parameters.setFocusAreas(focusList);
						}

						final int numMeteringAreas = parameters.getMaxNumMeteringAreas();
						if (numMeteringAreas > 0) {
							List<Camera.Area> meteringAreas = new ArrayList<Camera.Area>();
							meteringAreas.add(new Camera.Area(meteringRect, 1000));
							parameters.setMeteringAreas(meteringAreas);
						}
						camera.setParameters(parameters);

						String focusMode = "auto";
						parameters.setFocusMode(focusMode);
						camera.cancelAutoFocus();

						parameters.setFocusMode(focusMode);
						camera.autoFocus(autoFocusCallback);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Reads the parameters from the camera on each call; buildFocusRect calls it twice per
	 * rectangle.
	 */
	public Camera.Size currentPreviewSize() {
		return camera == null ? null : camera.getParameters().getPreviewSize();
	}

	/**
	 * Builds a square of 300 × coefficient pixels around the touch point, mapped from the preview
	 * to the camera's -1000..1000 area range. Coefficient 1.5 gives 450 for the metering area. The
	 * left and top edges are clamped to that range.
	 */
	private Rect buildFocusRect(float x, float y, float coefficient) {
		float focusAreaSize = 300;
		int areaSize = Float.valueOf(focusAreaSize * coefficient).intValue();
		// A touch at x 640 on a 1280-wide preview maps to 640 / 1280 × 2000 - 1000 = 0, so a 300
		// square starts at left -150. A touch at x 0 maps to -1000, and the left edge of -1150 is
		// clamped to -1000.
		int centerX = (int) (x / currentPreviewSize().width * 2000 - 1000);
		int centerY = (int) (y / currentPreviewSize().height * 2000 - 1000);
		int left = clamp(centerX - areaSize / 2, -1000, 1000);
		int top = clamp(centerY - areaSize / 2, -1000, 1000);
		RectF rectF = new RectF(left, top, left + areaSize, top + areaSize);
		return new Rect(Math.round(rectF.left), Math.round(rectF.top), Math.round(rectF.right), Math.round(rectF.bottom));
	}

	/**
	 * Returns min when value is below it, max when above, and value otherwise: clamp(-1150, -1000,
	 * 1000) is -1000.
	 */
	private int clamp(int value, int min, int max) {
		return value <= max ? value < min ? min : value : max;
	}

	/**
	 * Prefers "auto", then "hdr"; with neither listed, the parameters are applied without a scene
	 * change, and with no scene list at all nothing is applied.
	 */
	public void setSceneMode(Camera.Parameters parameters) {
		if (camera != null) {
			List<String> sceneModeList = parameters.getSupportedSceneModes();
			if (sceneModeList == null || sceneModeList.size() == 0) {
				return;
			}

			if (sceneModeList.contains("auto")) {
				parameters.setSceneMode("auto");
			} else if (sceneModeList.contains("hdr")) {
				parameters.setSceneMode("hdr");
			}
			camera.setParameters(parameters);
		}
	}

	/**
	 * Picks the first supported mode in the order auto, continuous video, macro, fixed, infinity,
	 * extended depth of field. Only the first three trigger an autofocus pass. A camera listing
	 * only continuous video and fixed gets continuous video with a focus pass.
	 */
	public void setFocusMode(Camera.Parameters parameters) {
		if (camera != null) {
			List<String> focusModeList = parameters.getSupportedFocusModes();
			if (focusModeList == null || focusModeList.size() == 0) {
				return;
			}

			boolean result = false;
			boolean needFocus = false;

			// Try the focus modes in order of preference and take the first supported one
			for (int focusMode = 0; focusMode < 6; focusMode++) {
				switch (focusMode) {
				case 0:
					if (focusModeList.contains(Camera.Parameters.FOCUS_MODE_AUTO)) {
						parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
						result = true;
						needFocus = true;
					}
					break;
				case 1:
					if (focusModeList.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO)) {
						parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO);
						result = true;
						needFocus = true;
					}
					break;
				case 2:
					if (focusModeList.contains(Camera.Parameters.FOCUS_MODE_MACRO)) {
						parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_MACRO);
						result = true;
						needFocus = true;
					}
					break;
				case 3:
					if (focusModeList.contains(Camera.Parameters.FOCUS_MODE_FIXED)) {
						parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_FIXED);
						result = true;
					}
					break;
				case 4:
					if (focusModeList.contains(Camera.Parameters.FOCUS_MODE_INFINITY)) {
						parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_INFINITY);
						result = true;
					}
					break;
				case 5:
					if (focusModeList.contains(Camera.Parameters.FOCUS_MODE_EDOF)) {
						parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_EDOF);
						result = true;
					}
					break;
				}

				if (result) {
					break;
				}
			}

			if (result) {
				camera.setParameters(parameters);
				if (needFocus) {
					camera.cancelAutoFocus();
					camera.autoFocus(autoFocusCallback);
				}
			}
		}
	}

	/**
	 * Static and shared by every autofocus call; the result is not acted on.
	 */
	private static Camera.AutoFocusCallback autoFocusCallback = new Camera.AutoFocusCallback() {

		@Override
		public void onAutoFocus(boolean autoFocusSuccess, Camera camera) {
		}
	};

	/**
	 * The service is unbound before the base class finishes destroying; resetState then clears the
	 * static texture flag and duration cache for the next session.
	 */
	@Override
	protected void onDestroy() {
		LogUtil.debug(logTag, "onDestroy begin");
		unbindAudioService();
		super.onDestroy();
		resetState();
	}

	/**
	 * The argument means "stop": true releases the camera, render view, wake lock and battery
	 * receiver when the screen stops.
	 */
	@Override
	protected void onStop() {
		LogUtil.debug(logTag, "onStop begin");
		setCameraActive(true);
		super.onStop();
	}

	@Override
	protected void onPause() {
		LogUtil.debug(logTag, "onPause begin");
		if (orientationHelper != null) {
			orientationHelper.disable();
		}
		super.onPause();
	}

	/**
	 * Re-registers the battery receiver and takes the wake lock each time the screen resumes;
	 * exiting is cleared so openCamera may run again.
	 */
	@Override
	protected void onResume() {
		LogUtil.debug(logTag, "onResume begin");
		if (orientationHelper != null) {
			orientationHelper.enable();
		}
		setCameraActive(false);
		exiting = false;
		super.onResume();
	}

	@Override
	protected void onRestart() {
		LogUtil.debug(logTag, "onRestart begin");
		super.onRestart();
	}

	/**
	 * Each focus gain builds a fresh MediaDatabase holding a transparent picture, copied from a
	 * raw resource when missing, as the preview's clip. Only when needInit is set does it create
	 * the render view and playback controller and start the thread that opens the camera once the
	 * texture is ready.
	 */
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		LogUtil.debug(logTag, "onPause onWindowFocusChanged hasFocus:" + hasFocus);
		if (hasFocus) {
			super.onWindowFocusChanged(hasFocus);
			String dcim = FileManager.getDcimDirByType(3);
			String projectName = FileManager.getWorkspaceDir();
			File outputDir = new File(dcim);
			if (!outputDir.exists()) {
				outputDir.mkdirs();
			}
			mediaDatabase = new MediaDatabase(dcim, projectName);
			String pic = projectName + "1.png";
			if (!FileUtil.isFileExist(pic)) {
				try {
					FileUtil.copyResourceTo(this, pic, R.raw.transparent);
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			mediaDatabase.addClip(pic);

			if (needInit) {
				needInit = false;

				FxManager.initialize();

				playerView = new RenderView(this, handler, true);
				playbackController = null;
				RelativeLayout.LayoutParams playerParams = new RelativeLayout.LayoutParams(shortSide, longSide);
				playerView.getView().setLayoutParams(playerParams);
				FxManager.setScreenSize(shortSide, longSide);
				previewContainer.addView(playerView.getView());
				playerView.getView().setVisibility(View.VISIBLE);
				// Each touch on the preview first requests focus at that point and then feeds the
				// gesture detector; returning false keeps the container's click listener working.
				previewContainer.setOnTouchListener(new View.OnTouchListener() {

					@Override
					public boolean onTouch(View v, MotionEvent event) {
						focusAt(event);
						gestureDetector.onTouchEvent(event);
						return false;
					}
				});

				if (playbackController == null) {
					playerView.setRange(0, 1);
					playbackController = new ClipManager(this, playerView, handler);

					if (mediaDatabase != null) {
						List<MediaClip> clipList = mediaDatabase.getClipArray();
						for (MediaClip clip : clipList) {
							applyFilter(clip, filterIndex);
						}
					}

					playbackController.setMediaDatabase(mediaDatabase);
					playbackController.refresh(true, 9);
				}

				// Open the camera once the preview texture is available
				new Thread(new Runnable() {
					@Override
					public void run() {
						while (!textureReady) {
							try {
								Thread.sleep(100);
							} catch (Exception e) {

							}
						}
						openCamera(surfaceTexture);
					}
				}).start();
			}
		}
	}

	/**
	 * Rotates the icons, animating the bottom-bar icons only while the bar is visible, and tells
	 * each popup list whether it is currently shown. It then places the duration row and size
	 * panel: top right in portrait, top left in landscape, bottom right in reverse landscape.
	 */
	private void applyOrientation(Orientation currentOrientation, int displayDegrees) {
		backArrowButton.rotate(currentOrientation, true);
		flashlightButton.rotate(currentOrientation, true);
		switchCameraButton.rotate(currentOrientation, true);
		moreButton.rotate(currentOrientation, true);
		boolean visible = bottomLayout.getVisibility() == View.VISIBLE ? true : false;
		filterButton.rotate(currentOrientation, visible);
		musicButton.rotate(currentOrientation, visible);
		okButton.rotate(currentOrientation, visible);

		clipRotateLayout.rotate(currentOrientation, visible);
		((FilterAdapter) fxListView.getAdapter()).updateOrientation(currentOrientation, displayDegrees,
				!visible && fxListView.getVisibility() == View.VISIBLE);
		((ClipAdapter) clipListView.getAdapter()).updateOrientation(currentOrientation, displayDegrees,
				!visible && clipListView.getVisibility() == View.VISIBLE);

		int recDurationMarginTop = getResources().getDimensionPixelSize(R.dimen.capture_float_title_margin);
		// In landscape the duration row moves up by the navigation bar's height.
		int altRecDurationMarginTop = recDurationMarginTop - navigationLayout.getHeight();

		int dpiRightMargin = getResources().getDimensionPixelSize(R.dimen.capture_float_margin);
		// Despite its name, these are the duration row's layout parameters; the size panel gets a
		// new set below, so rules added in one call never build up across calls.
		RelativeLayout.LayoutParams dpiFloatLayoutParams = (RelativeLayout.LayoutParams) recDurationLayout
				.getLayoutParams();
		int dpiWidth = getResources().getDimensionPixelSize(R.dimen.capture_float_dpi_width);
		int dpiHeight = getResources().getDimensionPixelSize(R.dimen.capture_float_dpi_height);
		RelativeLayout.LayoutParams dpiLayoutParams = new RelativeLayout.LayoutParams(dpiWidth,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		switch (currentOrientation) {
		case PORTRAIT:
			dpiFloatLayoutParams.topMargin = recDurationMarginTop;

			dpiLayoutParams.topMargin = recDurationMarginTop;
			dpiLayoutParams.rightMargin = dpiRightMargin;
			dpiLayoutParams.leftMargin = 0;
			dpiLayoutParams.bottomMargin = 0;
			dpiLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			dpiLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
			break;
		case LANDSCAPE:
			dpiFloatLayoutParams.topMargin = altRecDurationMarginTop;

			dpiLayoutParams.topMargin = dpiRightMargin;
			dpiLayoutParams.leftMargin = recDurationMarginTop;
			dpiLayoutParams.rightMargin = 0;
			dpiLayoutParams.bottomMargin = 0;
			dpiLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			dpiLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
			break;
		case LANDSCAPE_REVERSE:
			dpiFloatLayoutParams.topMargin = altRecDurationMarginTop;

			dpiLayoutParams.rightMargin = recDurationMarginTop;
			dpiLayoutParams.bottomMargin = dpiRightMargin;
			dpiLayoutParams.topMargin = 0;
			dpiLayoutParams.leftMargin = 0;
			dpiLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			dpiLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			break;
		}
		recDurationLayout.setLayoutParams(dpiFloatLayoutParams);
		dpiLayout.setLayoutParams(dpiLayoutParams);
		recRotateLayout.setOrientation(currentOrientation);
	}

	/**
	 * Rounds the raw angle to the nearest multiple of 90 and wraps it: 44 gives 0, 46 gives 90,
	 * 350 gives 360 and then 0. The result always updates displayDegrees. 0 and 180 count as
	 * portrait, 90 as reverse landscape and 270 as landscape. A change is applied only outside the
	 * one-second debounce, and changes inside it are dropped.
	 */
	OrientationDetector.OrientationListener orientationListener = new OrientationDetector.OrientationListener() {
		@Override
		public void onAngleChanged(int degrees) {
			LogUtil.debug(logTag, "onOrientationChanged-1:" + degrees);
			degrees = (degrees + 45) / 90 * 90;
			degrees = degrees % 360;
			displayDegrees = degrees;
			LogUtil.debug(logTag, "onOrientationChanged-2:" + displayDegrees);

			Orientation currentOrientation = Orientation.PORTRAIT;
			switch (displayDegrees) {
			case 180:
			case 360:
			case 0:
				currentOrientation = Orientation.PORTRAIT;
				break;
			case 90:
				currentOrientation = Orientation.LANDSCAPE_REVERSE;
				break;
			case 270:
				currentOrientation = Orientation.LANDSCAPE;
				break;
			}

			if (screenOrientation != currentOrientation && !orientationChanging) {
				// applyOrientation receives the angle of the orientation being left: 270 for
				// landscape, 90 for reverse landscape, and 0 for portrait.
				int currentOrientationAngle = 0;
				switch (screenOrientation) {
				case LANDSCAPE:
					currentOrientationAngle = 270;
					break;
				case LANDSCAPE_REVERSE:
					currentOrientationAngle = 90;
					break;
				}
				screenOrientation = currentOrientation;

				orientationChanging = true;

				applyOrientation(screenOrientation, currentOrientationAngle);

				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						orientationChanging = false;
					}
				}, 1000);
			}
		}
	};

	/**
	 * Filled by the label builders; index 0 is the default size that openCamera applies before any
	 * saved preference.
	 */
	List<Camera.Size> videoSizeOptions = new ArrayList<>();
	List<Camera.Size> pictureSizeOptions = new ArrayList<>();

	/**
	 * Created with the activity on the main thread, so runnables posted from the camera and audio
	 * worker threads run on the UI thread.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
		}
	};

	Camera.ShutterCallback shutterCallback = new Camera.ShutterCallback() {
		@Override
		public void onShutter() {
			LogUtil.debug(logTag, "myShutterCallback:onShutter...");
		}
	};

	Camera.PictureCallback rawCallback = new Camera.PictureCallback() {
		@Override
		public void onPictureTaken(final byte[] data, Camera camera) {
			LogUtil.debug(logTag, "myRawCallback:onPictureTaken...");
		}
	};

	/**
	 * Decodes the JPEG and saves it at quality 100 as VideoShow_ plus a millisecond timestamp in
	 * the camera folder. The path is appended once to the parallel lists with the current filter
	 * and a null sound, since photos carry no music. The preview is then restarted and
	 * takingPicture cleared.
	 */
	Camera.PictureCallback jpegCallback = new Camera.PictureCallback() {

		@Override
		public void onPictureTaken(final byte[] data, final Camera camera) {
			LogUtil.debug(logTag, "myJpegCallback:onPictureTaken...");
			Thread mythread = new Thread(new Runnable() {
				@Override
				public void run() {
				}
			});
			Bitmap bitmap = null;
			if (data != null) {
				bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
				camera.stopPreview();
			}
			if (bitmap != null) {
				String rootPath = FileManager.getDefaultCameraDir();
				File destPath = new File(rootPath);
				if (!destPath.exists()) {
					destPath.mkdirs();
				}

				String filePath = rootPath + "VideoShow_" + new SimpleDateFormat("yyyyMMddHHmmssSSS").format(new Date())
						+ ".jpg";
				FileUtil.saveBitmap(bitmap, filePath, 100);
				if (FileUtil.isFileExist(filePath) && !capturedPaths.contains(filePath)) {
					capturedPaths.add(filePath);

					capturedFilters.add(new Integer(filterIndex));
					capturedSounds.add(null);
				}
			}

			camera.startPreview();
			takingPicture = false;

		}
	};

	final int defaultValue = 0;

	/**
	 * Decodes the picture data, restarts the preview and marks it running.
	 */
	private Camera.PictureCallback restartCallback = new Camera.PictureCallback() {
		@Override
		public void onPictureTaken(final byte[] data, Camera camera) {
			Bitmap cakeImage = null;
			cakeImage = BitmapFactory.decodeByteArray(data, 0, data.length);
			camera.stopPreview();
			camera.startPreview();
			previewRunning = true;
		}
	};

	/**
	 * Activity-level touches go to the same gesture detector; none of the gesture callbacks below
	 * consume an event.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return gestureDetector.onTouchEvent(event);
	}

	@Override
	public boolean onDown(MotionEvent e) {
		return false;
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		if (e1 != null && e2 != null) {
			if (!recording) {
			}
		}
		return false;
	}

	@Override
	public void onLongPress(MotionEvent e) {

	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
		return false;
	}

	@Override
	public void onShowPress(MotionEvent e) {

	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		return false;
	}

	/**
	 * The filter runs from 0 to a very large end time so it covers the whole clip. The index is
	 * also stored as the current filter, so the last call decides what the next captured clip
	 * records; the OK path calls this once per clip.
	 */
	void applyFilter(MediaClip clip, int filterIndex) {
		FxFilterEntity fxEntity = new FxFilterEntity();
		fxEntity.index = filterIndex;
		fxEntity.startTime = 0;
		fxEntity.endTime = 10000000000f;
		fxEntity.filterId = FxManager.getFxTypeId(filterIndex);
		clip.setFxFilter(fxEntity);
		this.filterIndex = filterIndex;
	}

	@Override
	public void onBackPressed() {
		if (recording) {
			toggleRecording(false);
		} else {
			exiting = true;
			if (camera != null) {
				if (previewRunning) {
					camera.stopPreview();
				}
				camera.release();
				camera = null;
			}

			if (playerView != null && previewContainer != null) {
				playerView.releaseBackgroundView();
				previewContainer.removeAllViews();
				playerView = null;
			}
			super.onBackPressed();
		}
	}

	/**
	 * Passed true, it turns the flash off, stops any recording, releases the camera and render
	 * view, and sets needInit so the next focus rebuilds them. It then unregisters the battery
	 * receiver and frees the wake lock. Passed false, it registers the receiver and takes the wake
	 * lock if none is held.
	 */
	private void setCameraActive(boolean stop) {
		if (stop) {
			flashUpdating = false;
			flashOn = false;
			switchFlashMode(flashOn);

			if (recording) {
				toggleRecording(false);
			}

			if (camera != null) {
				if (previewRunning) {
					camera.stopPreview();
				}
				camera.release();
				camera = null;
			}

			if (playerView != null) {
				playerView.releaseBackgroundView();
				previewContainer.removeAllViews();
				playerView = null;
			}

			needInit = true;
			textureReady = false;
			previewRunning = false;

			// Unregistering fails when the receiver is not registered; that exception is logged.
			if (this != null && !App.isActivityDestroyed(this)) {
				try {
					unregisterReceiver(batteryReceiver);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			if (wakeLock != null) {
				wakeLock.release();
				wakeLock = null;
			}
		} else {
			registerReceiver(batteryReceiver, buildBatteryFilter());

			if (wakeLock == null) {
				PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
				wakeLock = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK, "Camera Locker");
				wakeLock.acquire();
			}

		}
	}

	/**
	 * Shared by the two posted runnables below, so the icon drawn is whichever value was stored
	 * last.
	 */
	int flashIconRes;

	/**
	 * Refuses, returning the initialising sentinel, while an earlier change is still settling.
	 * Otherwise it applies the mode, posts the matching icon, and one second later reapplies the
	 * mode and refreshes the icon before clearing flashUpdating. This allows at most one change
	 * per second. It returns the first result, which is null when there is no camera or no flash
	 * list.
	 */
	private String switchFlashMode(final boolean on) {
		String flashMode = null;
		if (flashUpdating) {
			flashMode = flashInitMode;
		} else {
			flashUpdating = true;
			flashMode = applyFlashMode(on);
			LogUtil.debug(logTag, "setFlashLightModeUI flashMode:" + flashMode);
			if (flashMode != null
					&& (flashMode.equals(Camera.Parameters.FLASH_MODE_TORCH)
							|| flashMode.equals(Camera.Parameters.FLASH_MODE_ON) || flashMode
							.equals(Camera.Parameters.FLASH_MODE_RED_EYE))) {
				flashIconRes = R.drawable.bt_capture_flashlight_open;
			} else {
				flashIconRes = R.drawable.bt_capture_flashlight_close;
			}
			if (handler != null) {
				handler.post(new Runnable() {

					@Override
					public void run() {
						flashlightButton.setImageResource(flashIconRes);
					}
				});

				// Re-read the flash mode after a short delay and refresh the icon
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						if (camera != null) {
							String flashMode = applyFlashMode(on);
							LogUtil.debug(logTag, "setFlashLightModeUI flashMode:" + flashMode);
							if (flashMode != null
									&& (flashMode.equals(Camera.Parameters.FLASH_MODE_TORCH)
											|| flashMode.equals(Camera.Parameters.FLASH_MODE_ON) || flashMode
												.equals(Camera.Parameters.FLASH_MODE_RED_EYE))) {
								flashIconRes = R.drawable.bt_capture_flashlight_open;
							} else {
								flashIconRes = R.drawable.bt_capture_flashlight_close;
							}
							flashlightButton.setImageResource(flashIconRes);
						}
						flashUpdating = false;
					}
				}, 1000);
			} else {
				flashUpdating = false;
			}
		}

		return flashMode;
	}

	/**
	 * On asks for torch, then on, then red-eye, or returns the none sentinel; off always sets off.
	 * Apart from the sentinel, the mode is read back from the camera so the result shows what the
	 * driver accepted, and flashOn follows it. With no camera or flash list it returns null and
	 * leaves flashOn as it was.
	 */
	private String applyFlashMode(final boolean on) {
		String flashMode = null;
		if (camera != null) {
			try {
				Camera.Parameters parameters = camera.getParameters();
				flashModes = parameters.getSupportedFlashModes();
				if (flashModes == null || flashModes.size() == 0) {
					return flashMode;
				}

				if (on) {
					if (flashModes.contains(Camera.Parameters.FLASH_MODE_TORCH)) {
						parameters.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
						flashMode = Camera.Parameters.FLASH_MODE_TORCH;
					} else if (flashModes.contains(Camera.Parameters.FLASH_MODE_ON)) {
						parameters.setFlashMode(Camera.Parameters.FLASH_MODE_ON);
						flashMode = Camera.Parameters.FLASH_MODE_ON;
					} else if (flashModes.contains(Camera.Parameters.FLASH_MODE_RED_EYE)) {
						parameters.setFlashMode(Camera.Parameters.FLASH_MODE_RED_EYE);
						flashMode = Camera.Parameters.FLASH_MODE_RED_EYE;
					} else {
						flashMode = flashNoneMode;
					}
				} else {
					parameters.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
					flashMode = Camera.Parameters.FLASH_MODE_OFF;
				}
				camera.setParameters(parameters);
				if (!flashMode.equals(flashNoneMode)) {
					parameters = camera.getParameters();
					flashMode = parameters.getFlashMode();
				}
				if (flashMode.equals(Camera.Parameters.FLASH_MODE_TORCH)
						|| flashMode.equals(Camera.Parameters.FLASH_MODE_ON)
						|| flashMode.equals(Camera.Parameters.FLASH_MODE_RED_EYE)) {
					camera.setParameters(parameters);
					flashOn = true;
				} else {
					flashOn = false;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return flashMode;
	}

	/**
	 * The level is converted to percent; level 30 on scale 200 gives 15. At or below
	 * lowBatteryLevel with the flash on, it turns the flash off and shows the low-battery toast.
	 */
	private final BroadcastReceiver batteryReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action.equalsIgnoreCase(Intent.ACTION_BATTERY_CHANGED)) {
				int rawlevel = intent.getIntExtra("level", 0);
				int level = 0;
				int scale = intent.getIntExtra("scale", 100);
				synchronized (this) {
					level = rawlevel * 100 / scale;
				}
				LogUtil.info(logTag, "mBatteryLevel = " + level + " %");

				if (level <= lowBatteryLevel && flashOn) {
					switchFlashMode(!flashOn);
					handler.post(new Runnable() {
						@Override
						public void run() {
							ToastHelper.showToast(R.string.camera_low_battery_tip);
						}
					});
				}
			} else if (action.equalsIgnoreCase(Intent.ACTION_BATTERY_LOW)) {

			} else if (action.equalsIgnoreCase(Intent.ACTION_BATTERY_OKAY)) {
			}
		}
	};

	/**
	 * Starts at 0, so the first tick of a recording always checks storage.
	 */
	private long lastStorageCheck = 0L;

	/**
	 * Reschedules itself every 100 ms while recording and stops once the flag clears. Below 10
	 * units of free space it stops recording and shows a toast 2.5 seconds later.
	 */
	private Runnable durationTicker = new Runnable() {
		@Override
		public void run() {
			if (recording) {
				handler.postDelayed(this, 100);
				recordedTime += 100;
				durationText.setText(SystemUtility.getTimeMinSecFormt(recordedTime));

				// Check free storage at most every two seconds
				if ((System.currentTimeMillis() - lastStorageCheck) > 2000) {
					double freeSpace = FileUtil.getAvailableSpace((App.isSecondStorageSelected() ? FileManager.getSdCardPath() : FileManager.getExternalStoragePath()));
					if (freeSpace < 10) {
						toggleRecording(false);
						handler.postDelayed(new Runnable() {
							@Override
							public void run() {
								ToastHelper.showToast(R.string.camera_freememory_space_no_shooting_tip);
							}
						}, 2500);
					}
					lastStorageCheck = System.currentTimeMillis();
				}
			}
		}
	};

	/**
	 * Matches the three actions that batteryReceiver distinguishes.
	 */
	private IntentFilter buildBatteryFilter() {
		IntentFilter filter = new IntentFilter();
		filter.addAction(Intent.ACTION_BATTERY_CHANGED);
		filter.addAction(Intent.ACTION_BATTERY_LOW);
		filter.addAction(Intent.ACTION_BATTERY_OKAY);
		return filter;
	}

	/**
	 * On connect it stores the service, sets the static bound flag that the recording thread waits
	 * on, and hands over the selected sound, starting playback if a recording is already running.
	 * On disconnect it drops the reference.
	 */
	private ServiceConnection audioConnection = new ServiceConnection() {
		@Override
		public void onServiceDisconnected(ComponentName name) {
			LogUtil.debug(logTag, "onServiceDisconnected=============断开绑定============");
			audioService = null;
		}

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			LogUtil.debug(logTag, "onServiceConnected =============绑定成功============");
			audioService = ((CaptureAudioService.AudioBinder) service).getService();
			CaptureAudioService.bound = true;
			if (audioService != null) {
				audioService.setSelectedSound(selectedSound);

				if (recording) {
					audioService.play();
				}
			}
		}

	};

	/**
	 * A bound service just resumes playback. Otherwise both static flags are cleared before
	 * binding, so the recording thread waits for this new binding.
	 */
	private synchronized void startAudioCapture() {
		if (audioService != null) {
			audioService.play();
		} else {
			CaptureAudioService.ready = false;
			CaptureAudioService.bound = false;
			bindAudioService();
		}
	}

	/**
	 * Clears the shared audioActive flag even when no service is bound.
	 */
	private synchronized void pauseAudioService() {
		CaptureAudioService.audioActive = false;
		LogUtil.debug(logTag, "onService =============pauseAudioService 暂停============" + audioService);

		if (audioService != null) {
			audioService.pause();
		}
	}

	/**
	 * Binds only when no service is connected; BIND_AUTO_CREATE creates the service if needed.
	 */
	private void bindAudioService() {
		if (audioService == null) {
			Intent binderIntent = new Intent(this, CaptureAudioService.class);
			bindService(binderIntent, audioConnection, Context.BIND_AUTO_CREATE);
		}
	}

	/**
	 * Does nothing when no service is connected; otherwise it releases the service before
	 * unbinding, and failures are logged.
	 */
	private void unbindAudioService() {
		if (audioService != null) {
			try {
				audioService.release();
				audioService = null;
				unbindService(audioConnection);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Passing a null receiver returns the last battery broadcast without registering anything.
	 * Level 14 on scale 100 gives 14.0 percent and true; with no broadcast available the answer is
	 * false.
	 */
	private boolean isBatteryLow() {
		Intent batteryIntent = registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
		if (batteryIntent != null) {
			int level = batteryIntent.getIntExtra("level", 0);
			int scale = batteryIntent.getIntExtra("scale", 100);
			float currentBattery = ((float) level) * 100 / ((float) scale);
			LogUtil.info(logTag, "currentBattery=" + currentBattery + "%");

			if (currentBattery <= 15) {
				return true;
			}
		}
		return false;
	}
}
