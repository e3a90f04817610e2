package hl.productor.fxlib;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;

import com.main.video.App;

/**
 * The engine's settings: limits on clip and output sizes, the export presets, the background
 * behind clips that do not fill the frame, which parts of the engine are used (render thread,
 * background render, hardware encoder, multi-track audio) and a few device checks. Sizes are in
 * pixels. The activities and the export set the mutable ones; App.initFxConfig sets them once
 * for the device (initState 1).
 */
public class FxConfig {
	private static final String PREFS = "fx_config";

	public static int initState = 0;

	// ---- source clip limits ----
	/** largest video (w*h) a clip may have at all */
	public static int MAX_W = 3840;
	public static int MAX_H = 2160;
	/** largest video (w*h) the decoder and encoder handle */
	public static int MAX_SUPPORT_W = 1920;
	public static int MAX_SUPPORT_H = 1088;
	/** the short side above which a video needs the pro edition */
	public static int MAX_FREE_SIDE = 1088;
	public static boolean skipPreSupportCheck = false;

	// ---- output ----
	/**
	 * the largest output, portrait: width is the short side (RenderView swaps them for a landscape
	 * view). 720x1280, the export size below: one RGBA frame of it (3,686,400 bytes) fits the frame
	 * buffer MediaPin sizes from MAX_SUPPORT_W x MAX_SUPPORT_H at 2 bytes a pixel.
	 */
	public static int maxOutputWidth = 720;
	public static int maxOutputHeight = 1280;
	public static int NOSQUARE_MIN_OUTPUT_VIDEO_WIDTH = 640;
	public static int NOSQUARE_MIN_OUTPUT_VIDEO_HEIGHT = 640;
	/** the output size the exports start from, 1280x720 (1920x1080 for 1080p); outputHeight is the short side */
	public static int outputWidth = 1280;
	public static int outputHeight = 720;
	/** the output size kept by the share screen before a 1080p export, restored afterwards */
	public static int savedWidth = 0;
	public static int savedHeight = 0;
	/** output heights by aspect ratio (below 1.3, below 1.7, wider) */
	public static int outputHeightLowRatio = 480;
	public static int outputHeightMidRatio = 540;
	public static int outputHeightHighRatio = 720;
	/**
	 * the short side of a "fast" (quality 1) export by aspect ratio (below 1.3, below 1.7, wider),
	 * below the 720 of "hd": about 480x480, 640x480, 1024x576
	 */
	public static int maxSizeNarrow = 480;
	public static int maxSizeMedium = 480;
	public static int maxSizeWide = 576;
	/** 1 normal, 2 high, 3 original */
	public static int exportQuality = 1;
	public static boolean isOriginalQuality = false;
	public static boolean support1080p = false;
	public static boolean sizeChanged = false;
	public static boolean lockWidth = false;
	public static boolean fixedRatio = false;
	public static boolean adaptClipRatio = false;
	public static boolean nonSquareMode = false;
	public static boolean squareOutput = false;
	public static boolean cropToSquare = false;
	public static boolean forceCrop = false;
	public static boolean fullFrameMode = false;
	public static boolean disableRotate = false;

	// ---- preview ----
	public static int DEFAULT_PREVIEW_SCALE_VIDEO = 1;
	public static int defaultViewportSize = 720;
	public static int maxViewLongSide = 1280;
	public static int maxViewShortSide = 720;
	public static boolean keepViewSize = false;
	/** 0 normal preview, 1 camera preview */
	public static int defaultRenderMode = 0;
	private static int renderMode = 0;

	// ---- background behind clips that do not fill the frame ----
	/** 1 white, 2 black, 3 blurred picture */
	public static int backgroundType = 2;
	public static int backgroundColor = Color.BLACK;
	public static boolean blurBackground = false;
	public static boolean blurSupported = true;
	public static boolean backgroundSettingChanged = false;
	public static boolean transparencyEnabled = false;

	// ---- engine parts ----
	public static boolean useBackgroundRender = false;
	public static boolean useRenderThread = true;
	public static boolean useRenderTarget = true;
	public static boolean releaseRenderOnStop = true;
	public static boolean releaseImageTextures = true;
	public static boolean usePlaceholderBitmap = false;
	public static boolean enableFxEffect = true;
	public static boolean moveEffectEnabled = true;
	public static boolean forceVideoUpdate = false;
	public static boolean waitingVideoData = false;
	public static boolean ENABLE_GPU_ACCELERATION = true;
	public static boolean ENABLE_GPU_EFFECTS = true;
	public static boolean IS_MT6582_MALI400 = false;
	public static boolean SKIP_TEXTURE_SPEED_CHECK = false;
	public static boolean DIRECT_SURFACE_OUTPUT = false;
	public static boolean LOW_POWER_MODE = false;

	// ---- encoder ----
	public static boolean hardwareEncode = false;
	public static boolean highProfileEncode = false;
	public static boolean SUPPORT_ADVANCED_PROFILE = true;
	public static int ENCODER_PROFILE = 1;
	public static int ENCODER_BITRATE_MODE = 0;
	public static int DEFAULT_ENCODE_TYPE = 0;
	public static boolean backgroundExporting = false;
	public static boolean fxExporting = false;
	public static boolean showExportMode = false;
	public static boolean dumpEncodedFrames = false;

	// ---- audio ----
	public static boolean multiAudioEnabled = true;
	public static boolean gradualVolumeEnabled = true;
	public static boolean separateMusicVolume = true;
	public static boolean independentSoundVolume = true;
	public static boolean perSoundVolume = true;
	public static boolean audioPerClip = false;

	// ---- misc ----
	/** the free edition marks its exports */
	public static boolean watermarkEnabled = true;
	public static int maxDraftCount = 20;
	public static boolean debugVideoTime = false;

	public static void setRenderMode(int mode) {
		renderMode = mode;
	}

	public static int getRenderMode() {
		return renderMode;
	}

	/** how much smaller than the view the preview draws */
	public static int getPreviewScale() {
		return Math.max(1, DEFAULT_PREVIEW_SCALE_VIDEO);
	}

	/** how much stickers and texts are scaled down in the output; 1 on capable devices */
	public static int getDownscaleFactor() {
		return LOW_POWER_MODE ? 2 : 1;
	}

	/**
	 * A number that changes when the settings that shape cached images change (the blurred
	 * background and the square crop), so cached images made under other settings are not reused.
	 */
	public static int getRenderFlag(boolean withBackground) {
		int flag = 1;
		if (withBackground && blurBackground) {
			flag |= 2;
		}
		if (cropToSquare) {
			flag |= 4;
		}
		return flag;
	}

	/** the size cached images are scaled to: the long side (true) or the short side */
	public static int getStandardSize(boolean longSide) {
		return longSide ? maxViewLongSide : maxViewShortSide;
	}

	public static boolean isLowPower(Context context) {
		return LOW_POWER_MODE || isLowEndDevice(context);
	}

	public static boolean isLowEndDevice(Context context) {
		if (context == null) {
			return false;
		}
		android.app.ActivityManager am = (android.app.ActivityManager) context
				.getSystemService(Context.ACTIVITY_SERVICE);
		return am != null && am.isLowRamDevice();
	}

	/**
	 * The background export mode (export under an overlay window) can be chosen only where the
	 * app may draw over other apps.
	 */
	public static boolean isExportModeAvailable(Context context) {
		if (android.os.Build.VERSION.SDK_INT < 23) {
			return true;
		}
		return android.provider.Settings.canDrawOverlays(context);
	}

	public static boolean showDebugInfo(Context context) {
		return prefs(context).getBoolean("show_debug_info", false);
	}

	public static boolean logDebugInfo(Context context) {
		return prefs(context).getBoolean("log_debug_info", false);
	}

	public static boolean isStatEnabled(Context context) {
		return prefs(context).getBoolean("stat_enabled", false);
	}

	public static boolean isExportInfoShown(Context context) {
		return prefs(context).getBoolean("export_info_shown", false);
	}

	public static void setExportInfoShown(Context context, boolean shown) {
		prefs(context).edit().putBoolean("export_info_shown", shown).apply();
	}

	private static SharedPreferences prefs(Context context) {
		Context c = context != null ? context : App.getAppContext();
		return c.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
	}
}
