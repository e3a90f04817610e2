/*
 * Plays one entry from a playlist handed over in the launching intent and saves a still frame at
 * the current playback position. onCreate reads the intent and shows one of two SurfaceViews based
 * on the file extension. Whichever surface is created opens its player (default or VLC-based)
 * through openMedia, and destroying that surface releases it. Player callbacks are wrapped in
 * messages and handled by playerHandler on the thread that created it; it updates the seek bar and
 * time labels, starts playback once prepared, and switches to the VLC surface when the default
 * player fails. takeSnapshot runs on a worker thread using snapshotTime and reports back through
 * snapshotHandler.
 */
package com.main.video.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.SeekBar;
import android.widget.TextView;

import com.main.video.App;
import com.main.video.effect.FileManager;
import com.main.video.tool.LogUtil;
import com.main.video.tool.ToastHelper;
import com.main.video.util.TimeUtil;
import com.videoshow.editor.videoslide.R;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.melvetor.danmaku.helper.SystemUtility;
import org.melvetor.danmaku.player.AbsMediaPlayer;
import org.melvetor.danmaku.player.DefMediaPlayer;
import org.melvetor.danmaku.player.VlcMediaPlayer;
import org.melvetor.danmaku.player.VlcMediaPlayerv6;
import org.dradelor.videoeditor.database.ProjectDatabase;

public class ScreenshotDfg extends BaseActivity implements View.OnClickListener, View.OnTouchListener,
SeekBar.OnSeekBarChangeListener, AbsMediaPlayer.OnBufferingUpdateListener, AbsMediaPlayer.OnCompletionListener,
AbsMediaPlayer.OnErrorListener, AbsMediaPlayer.OnInfoListener, AbsMediaPlayer.OnPreparedListener,
AbsMediaPlayer.OnProgressUpdateListener, AbsMediaPlayer.OnVideoSizeChangedListener
{
	
	public static String MODE_TRIM = "trim";
	public static String MODE_SPLIT = "split";
	public static String MODE_SCREENSHOT = "screenshot";
	
	private SurfaceView defSurfaceView;
	private SurfaceHolder defSurfaceHolder;
	File screenshotDir;
	private SurfaceView vlcSurfaceView;
	private SurfaceHolder vlcSurfaceHolder;
	private AbsMediaPlayer mediaPlayer = null;
	private String sourcePath;
	private static String pathExtraKey = "path";
	private Button backButton;
	private Button screenshotButton;
	private ArrayList<String> playlist = null;
	/**
	 * Index into playlist of the item being played; set by readIntent and used whenever a surface
	 * opens a player or a snapshot is taken.
	 */
	private int selectedIndex = -1;
	private ArrayList<String> nameList = null;
	/**
	 * prepared is set when either player reports it is prepared, and started once start() has been
	 * called; startPlaybackIfReady acts only when prepared is true and started is false.
	 */
	private boolean prepared = false;
	private boolean started = false;
	private boolean autoPlay = true;
	private int pendingCounter = 0;
	/**
	 * Last non-negative position from a progress update, in the same units as the seek bar; reset
	 * to 0 on completion and read by the snapshot thread as the time to capture.
	 */
	private int snapshotTime = -1;
	private int mediaDuration = -1;
	private AudioService audioService = null;
	private int delayMillis = 5000;
	/**Definition of views start*/
	private Button playButton;
	private SeekBar seekBar;
	TextView currentTimeView;
	TextView durationView;
	/**Definition of views end*/
	
	private boolean controlsEnabled = true;
	/**
	 * Passed to layoutVideo; 0 keeps the video's own aspect ratio.
	 */
	private int scaleMode = 0;
	private int seekOffset = 0;
	private Context context;
	private Handler playerHandler;
	
	/**
	 * Written by the snapshot worker before it sends the result message, so the toast in
	 * snapshotHandler can show where the image went.
	 */
	String snapshotPath = null;
	
	/**
	 * Receives the result code of Tools.takeSnapshot as msg.what; only 0 produces the saved-path
	 * toast, and any other code is ignored.
	 */
	Handler snapshotHandler = new Handler() {
		
		@Override
		public void handleMessage(Message msg) {
			
			switch ( msg.what ) {
			
			case 0:
				// 快照成功
				LogUtil.info("DoSnapshotNew", "shotGapTime 3 --- " + TimeUtil.getElapsedTime());
				// Restarts the timer so the next logged interval is measured from this point.
				TimeUtil.markStartTime();
				if ( snapshotPath != null ) {
				
					ToastHelper.showToast(context.getResources().getString(R.string.screenshots_have_been_saved) + snapshotPath, -1,1);
				}
				break;
			default: 
				break;
			
			
			}
		}
		
	};
	
	@Override

	protected void onCreate(Bundle savedInstanceState) {
		
        super.onCreate(savedInstanceState);  
        setContentView(R.layout.screenshot_activity);  
        
        context = this;
        
        // Order matters: the handler must exist before any player callback, and readIntent must
        // fill playlist before the surfaces are set up, because their callbacks index into it.
        initViews();
        initLayout();
         
        createHandler();
        readIntent();     
        // A missing or empty playlist closes the activity before any surface or player is created;
        // selectedIndex is assumed to be within the list.
        if(playlist == null || playlist.size() == 0) {
            finish();
            return;
        }      
        
        initSurfaces();        
        String uri = playlist.get(selectedIndex);
        LogUtil.info("cxs", "uri=" + uri);
        // Passing false lets the file extension alone choose the surface, and therefore the
        // player.
        updateSurfaceVisibility(uri, false);                      

		Tools.setFlag(0);
	}
	
	public void initViews() {
		
		// mkdirs also creates any missing parent directories.
		screenshotDir = new File (FileManager.getAlbumDirByType(3));  
		if(!screenshotDir.exists()) 
			screenshotDir.mkdirs();
		sourcePath = getIntent().getStringExtra(pathExtraKey);  
		
		backButton = (Button)findViewById(R.id.bt_back);
		backButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				
				finish();
			}
		});
		
		screenshotButton = (Button)findViewById(R.id.btn_shot);
		screenshotButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				
				takeSnapshot();
			}
		});
		
		/**Initiate the views*/
		
		currentTimeView = (TextView) findViewById(R.id.tx_bar_1);
		durationView = (TextView) findViewById(R.id.tx_bar_2);
		
		seekBar = (SeekBar) findViewById(R.id.SeekBar01);
		seekBar.setProgress(0);
		// Only seeks when fromUser is true; the handler's own setProgress calls pass false, so
		// progress updates never feed back into seeks. The seek bar's max is set to the media
		// duration, so progress maps directly onto a seek position.
		seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {		
				
			}
			
			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
				
			}
			
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
				
				if (fromUser) {
					if (mediaPlayer != null) {
						mediaPlayer.seekTo(progress);
						LogUtil.info("cxs", "progress=" + progress);
					}					
				}
			}
		});
		
		playButton = (Button) findViewById(R.id.img_video);
		playButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				if (mediaPlayer != null) {
					
					// Toggles playback and swaps the button image to show the action the next tap
					// will perform.
					if (mediaPlayer.isPlaying()) {
						if (mediaPlayer != null) {
							
							mediaPlayer.pause();
						}
						
						playButton.setBackgroundResource(R.drawable.btn_preview_play_select);
						
					}else {
						if (mediaPlayer != null) {
							
							mediaPlayer.start();
							started = true;
						}
						
						playButton.setBackgroundResource(R.drawable.btn_preview_pause_select);
						applyMode(4);
					}
				}
			}
		});
		
	}
	
	public void initLayout() {
	}
	
	@Override
	protected void onPause() {
		super.onPause();
	} 
	
	/**
	 * Listeners are registered before prepareAsync so the prepared callback cannot be missed.
	 * prepareAsync returns immediately; playback starts later, when the prepared message reaches
	 * startPlaybackIfReady. The new player replaces the mediaPlayer field.
	 */
	protected void openMedia(boolean isUseDef, String uri, SurfaceHolder surfaceHolder) {

		mediaPlayer = AbsMediaPlayer.getMediaPlayer(isUseDef);
		mediaPlayer.setOnBufferingUpdateListener(this);
		mediaPlayer.setOnCompletionListener(this);
		mediaPlayer.setOnErrorListener(this);
		mediaPlayer.setOnInfoListener(this);
		mediaPlayer.setOnPreparedListener(this);
		mediaPlayer.setOnProgressUpdateListener(this);
		mediaPlayer.setOnVideoSizeChangedListener(this);
        mediaPlayer.reset();
        mediaPlayer.setDisplay(surfaceHolder);
        mediaPlayer.setDataSource(uri);
        mediaPlayer.prepareAsync();
        mediaPlayer.setFrameGrabMode(1);
	}
    
	/**
	 * Both surfaces get callbacks, but a surface made GONE is not created. Only the visible
	 * surface therefore opens a player, and hiding a surface destroys it, which releases its
	 * player.
	 */
	protected void initSurfaces() {
		
		vlcSurfaceView = (SurfaceView) findViewById(R.id.player_surface_vlc);
		vlcSurfaceHolder = vlcSurfaceView.getHolder();
		vlcSurfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_NORMAL);
		vlcSurfaceHolder.addCallback(new SurfaceHolder.Callback() {
			public void surfaceCreated(SurfaceHolder holder) {
				
				LogUtil.info("cxs", "mSurfaceHolderVlc start");
				openMedia(false, playlist.get(selectedIndex), vlcSurfaceHolder);
			}
			
			public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
				
				if ( vlcSurfaceView.getVisibility() == View.VISIBLE ) {
				}
				mediaPlayer.setDisplay(holder);
			}

			public void surfaceDestroyed(SurfaceHolder holder) {

				LogUtil.debug("emmaplayer", "destroyMediaPlayer\n");
				// Passing false means only a non-default player is released, so destroying this
				// surface leaves a default player in use untouched.
				releasePlayer(false);
			}
		});
		
		vlcSurfaceView.setOnTouchListener(this);
		
		defSurfaceView = (SurfaceView) findViewById(R.id.player_surface_def);
		defSurfaceView.setOnTouchListener(this);
		defSurfaceHolder = defSurfaceView.getHolder();
		defSurfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		defSurfaceHolder.addCallback(new SurfaceHolder.Callback() {
			public void surfaceCreated(SurfaceHolder holder) {
				
				LogUtil.info("cxs", "mSurfaceHolderDef start");
				openMedia(true, playlist.get(selectedIndex), defSurfaceHolder);
			}
			
			public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
				
				mediaPlayer.setDisplay(holder);
			}

			public void surfaceDestroyed(SurfaceHolder holder) {

				// Releases the player only if it is the default one.
				releasePlayer(true);
			}
		});
	}
	
	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
		
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		
	}
	
	@Override
	public void onClick(View v) {
		
	}
	
	public boolean onTouch(View v, MotionEvent event) {
		return false;
	}

	/**
	 * Each player callback copies its arguments into a Message and posts it to playerHandler; the
	 * what codes match the cases in createHandler.
	 */
	public void onBufferingUpdate(AbsMediaPlayer mp, int percent) {

		Message msg = new Message();
		msg.obj = mp;
		msg.what = 16385;
		msg.arg1 = percent;
		playerHandler.sendMessage(msg);
	}

	public void onCompletion(AbsMediaPlayer mp) {

		Message msg = new Message();
		msg.obj = mp;
		msg.what = 16386;
		playerHandler.sendMessage(msg);
	}
	
	public boolean onError(AbsMediaPlayer mp, int what, int extra) {

		Message msg = new Message();
		msg.obj = mp;
		msg.what = 16387;
		msg.arg1 = what;
		msg.arg2 = extra;
		playerHandler.sendMessage(msg);
	    return true;
	}
	
	public boolean onInfo(AbsMediaPlayer mp, int what, int extra) {
		Message msg = new Message();
		msg.obj = mp;
		msg.what = 16388;
		msg.arg1 = what;
		msg.arg2 = extra;
		playerHandler.sendMessage(msg);
	    return true;
	}
	
	public void onPrepared(AbsMediaPlayer mp) {
		Message msg = new Message();
		msg.obj = mp;
		msg.what = 16389;
		playerHandler.sendMessage(msg);
	}
	
	public void onProgressUpdate(AbsMediaPlayer mp, int pos, int duration) {
		Message msg = new Message();
		msg.obj = mp;
		msg.what = 16390;
		msg.arg1 = pos;
		msg.arg2 = duration;
		playerHandler.sendMessage(msg);
	}
	
	public void onVideoSizeChangedListener(AbsMediaPlayer mp, int width, int height) {
		Message msg = new Message();
		msg.obj = mp;
		msg.what = 16391;
		msg.arg1 = width;
		msg.arg2 = height;
		playerHandler.sendMessage(msg);
	}
	
	/**
	 * Releases only when the current player's kind matches isUseDef. mediaPlayer must be non-null,
	 * because isDefPlayer calls getClass on it.
	 */
	protected void releasePlayer(boolean isUseDef) {
		
		LogUtil.info("TEST", "$$$ destroyMediaPlayer");
		if (isUseDef == isDefPlayer(mediaPlayer)) {
			mediaPlayer.setDisplay(null);
			mediaPlayer.release();
			mediaPlayer = null;
		}
	}
	
	/**
	 * Compares exact class names, so a subclass of DefMediaPlayer would not count as a default
	 * player.
	 */
	private static boolean isDefPlayer(Object player) {
		return player.getClass().getName().compareTo(DefMediaPlayer.class.getName()) == 0;
	}
	
	/**
	 * A VIEW intent becomes a one-item playlist built from its data URI, with index 0. Otherwise
	 * the list, index (default 0) and names come from extras; a missing playlist extra leaves
	 * null, which onCreate treats as nothing to play.
	 */
	protected void readIntent() {
	
		Intent source = getIntent();
		String action = source.getAction();
		if (action != null && action.equals(Intent.ACTION_VIEW)) {
			String uri = source.getDataString();
			selectedIndex = 0;
			playlist = new ArrayList<String>();
			playlist.add(uri);
		} else {
			selectedIndex = source.getIntExtra("selected", 0);		
			playlist = source.getStringArrayListExtra("playlist");	
			nameList = source.getStringArrayListExtra("namelist");
		}
	}
	
	protected void createHandler() {
	
		playerHandler = new Handler() {
			public void handleMessage(Message msg) {
				switch (msg.what) {
				// progress update
				case 16390: {
					if (mediaPlayer != null) {
						int duration = msg.arg2;
						if (duration >= 0) {
							mediaDuration = duration;
							durationView.setText(SystemUtility.getTimeMinSecFormt(mediaDuration));
							seekBar.setMax(mediaDuration);
						}
						int pos = msg.arg1;
						if (pos >= 0) {
							
							snapshotTime = pos;
							currentTimeView.setText(SystemUtility.getTimeMinSecFormt(snapshotTime));
							seekBar.setProgress(snapshotTime);
						}
					}
					break;
				}
				// video size changed
				case 16391:
				{
					AbsMediaPlayer mp = (AbsMediaPlayer)msg.obj;
					// The surface is chosen from the reporting player's class, so the layout is
					// applied to the view that player draws into.
					SurfaceView surface = isDefPlayer(mp) ? defSurfaceView : vlcSurfaceView;
					layoutVideo(mp, surface, scaleMode);
				    break;
				}
				
				// playback complete
				case 16386:
				{
					
					// After the user has started playback, completion rewinds and pauses so the
					// clip can be replayed. If playback was never marked started, it rewinds,
					// shows a toast and closes the activity.
					if (started) {
						if (mediaPlayer != null) {
							mediaPlayer.pause();
							mediaPlayer.seekTo(0);
						}						
						snapshotTime = 0;
						
						currentTimeView.setText(SystemUtility.getTimeMinSecFormt(snapshotTime));
						seekBar.setProgress(snapshotTime);
						playButton.setBackgroundResource(R.drawable.btn_preview_play_select);
						started = false;
					}else {
						if (mediaPlayer != null) {
							mediaPlayer.seekTo(0);
							snapshotTime = 0;
							currentTimeView.setText(SystemUtility.getTimeMinSecFormt(snapshotTime));
							seekBar.setProgress(snapshotTime);
							playButton.setBackgroundResource(R.drawable.btn_preview_play_select);
							ToastHelper.showToast("播放完成", -1,1);
							finish();
						}
					}
					break;
				}
				
				// prepared
				case 16389:
				    // Only the two known player classes set prepared; startPlaybackIfReady then
				    // starts playback at most once.
				    if (isDefPlayer(msg.obj) || isVlcPlayer(msg.obj)) {
				    	prepared = true;	
				    }
				    startPlaybackIfReady();
					break;
					
				// error: fall back to the VLC surface when the default player fails
				case 16387:
					// A default-player error swaps visibility to the VLC surface; its creation
					// opens a VLC player, and destroying the default surface releases the failed
					// one. The break skips startPlaybackIfReady.
					if (isDefPlayer(msg.obj)) {
						updateSurfaceVisibility(playlist.get(selectedIndex), true);
						break;
					}
					// A VLC error clears prepared and hides the VLC surface, so
					// startPlaybackIfReady returns without starting.
					if (isVlcPlayer(msg.obj)) {
				    	prepared = false;	
				    	vlcSurfaceView.setVisibility(View.GONE);
				    }
				    startPlaybackIfReady();
				    break;
				    
				// info
				case 16388:
					
					break;
				// buffering update
				case 16385:
					
					if (prepared) {
					}
					break;
				}
			}
		};
	}
	
	/**
	 * The extension is taken from the last dot and lower-cased. For example, "clip.MKV" gives
	 * ".mkv" and selects the VLC surface, "clip.mp4" keeps the default surface, and a path with no
	 * dot also keeps the default. hwUnavailable forces VLC whatever the extension.
	 */
	protected void updateSurfaceVisibility(String path, boolean hwUnavailable) {
		
		boolean useDef = true;
		int pos = path.lastIndexOf('.');
		if (pos != -1) {
			String ext = path.substring(pos).toLowerCase();
			if (ext.compareTo(".flv") == 0) {
				useDef = false;
			} else if (ext.compareTo(".hlv") == 0) {
				useDef = false;
			} else if (ext.compareTo(".m3u8") == 0) {
				useDef = false;
			} else if (ext.compareTo(".mkv") == 0) {
				useDef = false;
			} else if (ext.compareTo(".rm") == 0) {
				useDef = false;
			} else if (ext.compareTo(".rmvb") == 0) {
				useDef = false;
			}
		}

		if (hwUnavailable) {
			useDef = false;
		}
		defSurfaceView.setVisibility(useDef ? View.VISIBLE : View.GONE);
		vlcSurfaceView.setVisibility(useDef ? View.GONE : View.VISIBLE);
	}
	
	/**
	 * Either of the two VLC player classes counts, again by exact class name.
	 */
	private static boolean isVlcPlayer(Object player) {
		return (player.getClass().getName().compareTo(VlcMediaPlayer.class.getName()) == 0)
				|| (player.getClass().getName().compareTo(VlcMediaPlayerv6.class.getName()) == 0);
	}
	
	private void applyMode(int mode) {
		switch(mode) {
		default: {
			return;
		}
		}
	}
	
	/**
	 * Guards against a second start, a player not yet prepared, or a released player.
	 */
	protected void startPlaybackIfReady() {
		if (started || !prepared || mediaPlayer == null)
			return;
		mediaPlayer.start();
		started = true;
		playButton.setBackgroundResource(R.drawable.btn_preview_pause_select);
	}
	
	/**
	 * For example, in mode 0 with a 1280x720 video on a 1080x1920 window, 1080/1920 is less than
	 * 1280/720, so the height becomes 1080*720/1280 = 607 (integer division) and the width stays
	 * 1080. Modes 4 and 5 keep the initial aspect_width of 16, giving 16:9 and 16:10. Mode 2 uses
	 * the video's own width and height, and mode 1 fills the window.
	 */
	@SuppressWarnings("deprecation")
	protected void layoutVideo(AbsMediaPlayer mp, SurfaceView surface, int mode) {
		int aspect_width = 16;
		int video_width = mp.getVideoWidth();
		int video_height = mp.getVideoHeight();
		// Nothing is laid out until the player reports real dimensions.
		if (video_width <= 0 || video_height <= 0)
			return;
		// Sizes the surface buffer to the video, independent of the on-screen view size set below.
		surface.getHolder().setFixedSize(video_width, video_height);
		
		int display_width = getWindowManager().getDefaultDisplay().getWidth();
		int display_window_height = getWindowManager().getDefaultDisplay().getHeight();
		
		int display_height = video_height;
		int aspect_height;
		
		switch(mode) {
			// keep the video's aspect ratio
			case 0: {
				aspect_width = video_width;
				aspect_height = video_height;
				display_height = display_window_height;
				break;
			}
			// fill the window
			case 1: {
				aspect_height = -1;
				aspect_width = -1;
				display_height = display_window_height;
				break;
			}
			// original video size
			case 2: {
				aspect_width = -1;
				display_width = video_width;
				aspect_height = -1;
				break;
			}
			// 4:3
			case 3: {
				aspect_height = 3;
				aspect_width = 4;
				display_height = display_window_height;
				break;
			}
			// 16:9
			case 4: {
				aspect_height = 9;
				display_height = display_window_height;
				break;
			}
			// 16:10
			case 5: {
				aspect_height = 10;
				display_height = display_window_height;
				break;
			}
			default: {
				aspect_height = -1;
				aspect_width = -1;
				display_height = display_window_height;
				break;
			}
		}
		
		// Aspect fitting runs only when both aspect values are positive; -1 marks modes that keep
		// display_width and display_height as set.
		if (aspect_width > 0 && aspect_height > 0) {
			if ((double) display_width / display_height > (double) aspect_width / aspect_height) {
				display_width = display_height * aspect_width / aspect_height;
			} else {
				display_height = display_width * aspect_height / aspect_width;
			}
		}
		ViewGroup.LayoutParams lp = surface.getLayoutParams();
		lp.width = display_width;
		lp.height = display_height;
		surface.setLayoutParams(lp);
		surface.invalidate();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		
	}
	
	/**
	 * Pauses but keeps the player; release happens only when its surface is destroyed.
	 */
	@Override
	public void onStop() {
		super.onStop();
		if (mediaPlayer != null) {
			mediaPlayer.pause();
		}
	}
	
	
	/**
	 * Runs on a new thread, reading the playlist entry and snapshotTime as they stand when the
	 * thread runs.
	 */
	public void takeSnapshot() {
		
		new Thread ( new Runnable() {
			
			@Override
			public void run() {

				/**计时开始*/
				TimeUtil.markStartTime();
				// This local shadows the field, which is why the field is set through
				// ScreenshotDfg.this below.
				String snapshotPath = FileManager.getDcimDirByType(3);
				String emptyAudioPath = App.getTempDir();
				File filePath = new File(snapshotPath);
				if(!filePath.exists()) {
					filePath.mkdirs();
				}
				File audioPath = new File(emptyAudioPath);
				if(!audioPath.exists()) {
					audioPath.mkdirs();
				}
				
				LogUtil.info("DoSnapshotNew", "shotGapTime 1 --- " + TimeUtil.getElapsedTime());
 
				/**计时开始*/
				TimeUtil.markStartTime();
				ProjectDatabase projDatabase = new ProjectDatabase(playlist.get(selectedIndex),snapshotPath,emptyAudioPath);
				projDatabase.mProjdata.SnapshotTimeSpot = snapshotTime;
				SimpleDateFormat formatter = new SimpleDateFormat ("MMddHHmmss");    
				Date curDate =  new Date(System.currentTimeMillis());
				String  date   =   formatter.format(curDate); 
				// The name is "vshow_" followed by two digits each of month, day, hour, minute and
				// second, so two snapshots in the same second get the same path. The directory
				// string is concatenated directly and must already end with a separator.
				projDatabase.mProjdata.outputFilePath = snapshotPath+"vshow_"+date+".jpg";
				ScreenshotDfg.this.snapshotPath = projDatabase.mProjdata.outputFilePath;
				projDatabase.mProjdata.emptyAudioPath = emptyAudioPath+"test.aac";
				
				LogUtil.info("DoSnapshotNew", "shotGapTime 2 --- " + TimeUtil.getElapsedTime());
				
				/**计时开始*/
				TimeUtil.markStartTime();
				
				int result = Tools.takeSnapshot(projDatabase);
				// The result code becomes msg.what, so only a result of 0 shows the saved-path
				// toast.
				snapshotHandler.sendEmptyMessage(result);
				
				LogUtil.info("DoSnapshotNew", "shotGapTime 4 --- " + TimeUtil.getElapsedTime());

				/**计时开始*/
				TimeUtil.markStartTime();
	
			}
		}).start();
	}
	
}
