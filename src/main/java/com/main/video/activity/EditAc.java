package com.main.video.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.PowerManager;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import com.facebook.CallbackManager;
import com.facebook.share.widget.ShareDialog;
import com.main.video.adapter.EffectAdapter;
import com.main.video.adapter.SlidingFxAdapter;
import com.main.video.ClipManager;
import com.main.video.effect.ExportNotifier;
import com.main.video.event.EventMessage;
import com.main.video.event.MessageListener;
import com.main.video.materialdownload.DownloadListener;
import com.main.video.service.AudioClipService;
import com.main.video.service.VoiceClipService;
import com.main.video.tool.WheelProgressDialog;
import com.main.video.tool.mSeekbar;
import com.main.video.tool.HorizontalListView;
import com.videoshow.editor.videoslide.R;
import hl.productor.render.RenderView;
import org.dradelor.videoeditor.database.MediaClip;
import org.dradelor.videoeditor.database.MediaDatabase;

public class EditAc extends BaseActivity implements View.OnTouchListener,
		SeekBar.OnSeekBarChangeListener, DownloadListener {

	/**
	 * Static like the other public fields above, so a single value is shared by all instances and
	 * read without an object.
	 */
	public static int screenWidth;
	public static int screenHeight;

    public static Context appContext;

	public static EditAc instance;
	/**
	 * Starts null; being static, only one bitmap is held here at a time across all instances.
	 */
	public static  Bitmap cachedBitmap = null;

	/**
	 * iconResIds, labelResIds and musicPaths are parallel: entry i of each describes the same
	 * item, so all three must keep the same length and order.
	 */
	public static int[] iconResIds = { R.drawable.icon_music_local,R.drawable.icon_effect_none};

	public static int[] labelResIds = {R.string.music_preload_loacal,R.string.effectnone,

	};
	public static String[] musicPaths = {"",""};

	/**
	 * Ten names held by position, so inserting or reordering one changes which name a given index
	 * returns.
	 */
	public static String[]transitionTypeNames={"OUTPUT_TRANS_NONE","OUTPUT_TRANS_CLOCK",
			"OUTPUT_TRANS_IRIS_INOUT","OUTPUT_TRANS_DISSOLUTION","OUTPUT_TRANS_SHUTTERS",
			"OUTPUT_TRANS_DISSOLVE","OUTPUT_TRANS_REDUCE","OUTPUT_TRANS_RIGHT",
	"OUTPUT_TRANS_WHITE","OUTPUT_TRANS_BLACK"};

	/**
	 * Parallel to toolLabelResIds; both hold nine entries in the same order, so adding or moving a
	 * tool means changing both arrays at the same position.
	 */
	public static int[] toolIconResIds = { R.drawable.icon_advance_edit,
			R.drawable.icon_advance_text, R.drawable.icon_advance_sticker,
			R.drawable.icon_advance_music, R.drawable.icon_advance_fx,
			R.drawable.icon_advance_draw,
			R.drawable.icon_advance_voice,R.drawable.icon_advance_trans,R.drawable.icon_advance_addclip};

	public static int[] toolLabelResIds = { R.string.toolbox_clip_edit,
			R.string.editor_text, R.string.editor_sticker,
			R.string.toolbox_multi_music, R.string.toolbox_fx,
			R.string.editor_draw,
			R.string.toolbox_sound,R.string.editor_title_trans,R.string.editor_addclip};

	/**
	 * Static, so shared by every EditAc instance and kept for the life of the process; a new
	 * screen sees whatever the previous one left, starting from 0, 0 and true.
	 */
	public static int currentIndex = 0;
	public static int bottomBarHeight = 0;
	public static boolean autoPlay = true;

	private int curTimeMs;

	private RelativeLayout rlBack;
	private RelativeLayout rlNext;
	private RelativeLayout previewLayout;

	private RelativeLayout rlTitleEditor ;
    private RelativeLayout rlTool ;

	private RadioGroup toolRadioGroup;
	private ImageView navIndicator;

	private RelativeLayout bottomBar;
	private LinearLayout toolbarLayout;

	private RelativeLayout bgLayout;
	private boolean exporting;
	private boolean hasUnsavedChanges;

	private RelativeLayout playControlLayout;
    private mSeekbar progressSeekBar;

    private TextView curTimeText;

    private TextView totalTimeText;

    private Button playButton;
	private Button btnMute;
	private Button btnFullscreen;
	private boolean hasEdited;
    private boolean isDragging;

    private Handler uiHandler;

    private boolean busy;

    private HorizontalListView clipListView;

	private SlidingFxAdapter themeAdapter;

	private Button addSoundButton;
	private boolean isLoadingMedia;
	private boolean isMediaReady;

	private HorizontalListView effectListView;

	private SlidingFxAdapter effectListAdapter;

	private String[] effectNames;

	private HorizontalListView filterListView;

	private SlidingFxAdapter filterAdapter;

	private HorizontalListView listAdvance;

	private EffectAdapter advanceAdapter;

	private int batchProgress;

	private int durationBatchMode;
    private int batchClipDuration;
    private int clipEndOffset;

	private TextView durationText;
    private SeekBar volumeSeekBar;

	private WheelProgressDialog loadingDialog;

	private CallbackManager callbackManager;

	private ShareDialog shareDialog;

	private Button btnThemeTitle;

	// Refreshes the theme list when one of the material-install messages (keys 6 to 9) arrives.
	private class StateListener implements MessageListener {
		@Override
		public void deliver(EventMessage msg) {
			switch (msg.getKey()) {
				case 6:
				case 7:
				case 8:
				// Cases 6 to 8 have no body and fall through to here, so all four keys run the
				// same refresh; every other key is ignored.
				case 9: {
					refreshThemeList();

				}

				break;
				default:
					break;

			}

		}

	}

	private StateListener eventListener;

	private ServiceConnection audioConnection;
	private ServiceConnection voiceConnection;
	/**
	 * These are blank finals, as are TAG_NAME and uiHandler2, so every constructor must assign
	 * each exactly once or the class will not compile.
	 */
	private final int STATE_NONE;
	private final int STATE_LEFT;
	private final int STATE_RIGHT;
	private boolean isPaused;
	private long lastClickTime;

	private boolean clip1080p;
	private boolean isLocked;
	private boolean isCancelled;
	public boolean durationBatchFlag;
	private int applyThemeId;

	private int bgIndex;

	private float scaleFactor;

	private float rotationAngle;

	private boolean backgroundChanged;

	private int overlayIndex;
	private boolean isInBackground;

	private boolean isAudioBound;
	private boolean isMusicMuted;
	private int currentTab;

	private float pendingSeekSec;

	private final String TAG_NAME;

	private  AudioClipService audioClipService;
	private VoiceClipService voiceClipService;

	private int currentPosition;
	private RenderView player ;
	private int musicVolume;

	private boolean firstLaunch;

	private String[] advanceClickEvents;

	private String loadType;
	private String editorType;
	private ClipManager clipEditor;

	private boolean hasMediaChanges;

	private MediaDatabase mediaDatabase;
	private MediaClip currentClip;
	private int currentClipIndex;
	private int selectedSoundIndex;

	private String exportPath;

	private PowerManager.WakeLock wakeLock;
	private float curPlayTime;
	private float downY;
	private float defaultSoundDuration;
	private int curClipIndex;

	private boolean isScrolling;

	private PopupWindow popupWindow;
	private boolean activityReady;

	private boolean fromEditorChoose;

	private TextView popupTitleText;
	private String[] fontNames ;
	private boolean activityVisible;

    private boolean clickLocked;
	private ExportNotifier materialManager;

	private LinearLayout timeInfoLayout;

	private TextView timeInfoText;

	int viewWidth;
	int viewHeight;
      float touchStartX;

      float touchStartY;

    int touchState;

    float touchDistance;

     final Handler uiHandler2;

    boolean  dataChanged;

    int layoutWidth;
    int layoutHeight;
    int layoutLeft;
    int layoutTop;
    int layoutRight;
    int layoutBottom;

    private Handler materialHandler;

    Dialog exportDialog;
    SeekBar exportProgressBar;
    TextView exportPercentText;

    boolean exportStopped;
    boolean isExporting;

}
