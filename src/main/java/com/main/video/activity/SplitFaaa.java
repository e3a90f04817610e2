/*
 * Runs the split editor: plays one video and lets the user pick a split point on a seek bar, then
 * passes that point and the clip length to the export tool along with two output paths. onCreate
 * wires the views, reads the playlist from the intent, then shows one of two surfaces; that
 * surface's creation callback opens either the default player or the VLC-based player on the
 * selected entry. Every player callback becomes a Message with a fixed code, and messageHandler
 * applies it on the UI thread, starting playback once prepared and updating the time labels and
 * seek bar.
 */
package com.main.video.activity;

import android.app.Activity;
import android.app.ProgressDialog;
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
import com.main.video.tool.LogUtil;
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

//=======================分割编辑器=====================================
public class SplitFaaa extends BaseActivity implements View.OnClickListener, View.OnTouchListener, SeekBar.OnSeekBarChangeListener, AbsMediaPlayer.OnBufferingUpdateListener, AbsMediaPlayer.OnCompletionListener, AbsMediaPlayer.OnErrorListener, AbsMediaPlayer.OnInfoListener, AbsMediaPlayer.OnPreparedListener, AbsMediaPlayer.OnProgressUpdateListener,
		AbsMediaPlayer.OnVideoSizeChangedListener {

	private static String extraPathKey = "path";
	private Handler messageHandler;
	private Button backButton;
	private String fileName;
	private String filePath;
	/**
	 * Holds only the source path from the "path" extra; it is the input list handed to the export
	 * call.
	 */
	private ArrayList<String> pathList = new ArrayList<String>();
	private Button exportButton;
	private Context context;
	private Handler handler;
	private SurfaceView vlcSurface;
	private SurfaceHolder vlcHolder;
	private SurfaceView defSurface;
	/**
	 * Split point chosen on the seek bar, in the same units as the player's progress positions,
	 * because the bar's max is set from the reported duration.
	 */
	private int seekPosition=0;
	private SurfaceHolder defHolder;
	private AbsMediaPlayer mediaPlayer = null;
	private ArrayList<String> playlist = null;
	private int selectedIndex = -1;
	private ArrayList<String> nameList = null;
	/**
	 * Together with playbackStarted, this lets startPlayback auto-start the player only after a
	 * prepared message has arrived and only once.
	 */
	private boolean playerPrepared = false;
	private boolean playbackStarted = false;
	private boolean autoPlay = true;
	private int currentPosition = -1;
	/**
	 * Stays -1 until the first progress message with a non-negative duration, so an export before
	 * that passes -1 as the length.
	 */
	private int totalDuration = -1;
	private boolean firstLoad = true;
	/**
	 * Passed to adjustVideoSize; 0 keeps the video's own aspect ratio inside the screen.
	 */
	private int scaleMode = 0;
	private AudioService audioService = null;
	private int hideDelayMs = 5000;
	private int pendingSeek=0;
	private String pendingPath=null;
	private String pendingName=null;
	private SeekBar seekBar;
	TextView currentTimeText;
	TextView durationText;
	TextView splitTimeText;
	private String outputPath1 = null;
	private String outputPath2 = null;
	private int splitStart=0;
	private int splitStartMs=0;
	private int splitEndMs=0;
	private Button playButton;


	File exportDir;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.split_activity);
		
		context=this;
		handler=new Handler();

	
		initViews();
		initLayout();
		initHandler();

		// readIntent may call finish(), which does not end onCreate, so the isFinishing check is
		// needed before playlist is used.
		readIntent();
		if (isFinishing()) {
			return;
		}
		// Surfaces must exist before openVideo changes their visibility.
		initSurfaces();

		String uri = playlist.get(selectedIndex);
		
		LogUtil.debug("cxs","uri="+uri);
		openVideo(uri, false);
	}
	
	/**
	 * 初始化控件
	 */
	public void initViews() {
		// The "name" extra must contain a dot: lastIndexOf returns -1 otherwise, and substring(0,
		// -1) throws.
		fileName = getIntent().getStringExtra("name");
		filePath = getIntent().getStringExtra(extraPathKey);
		pathList.add(filePath);
		int pos=fileName.lastIndexOf('.');
		fileName=fileName.substring(0, pos);
		
		SimpleDateFormat format=new SimpleDateFormat("MMddHHmm");
		String timeStamp = format.format(new Date());
		
		createProgressDialog(this, "正在分割...");
		
		exportDir = new File(App.getOutputDir());
		if (!exportDir.exists()) {
			exportDir.mkdirs();
		}

		// For a name "clip.final.mp4", fileName becomes "clip.final", giving "clip.final_00.mp4"
		// and "clip.final_01.mp4" in the output directory.
		outputPath1 = exportDir + File.separator + fileName + "_00.mp4";
		outputPath2 = exportDir + File.separator + fileName + "_01.mp4";

		backButton=(Button)findViewById(R.id.bt_back);
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		exportButton=(Button)findViewById(R.id.btn_split_export);
		exportButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Tools.startVideoExport(SplitFaaa.this, 1, pathList, outputPath1, outputPath2, seekPosition, totalDuration, 0, 0);
			}
		});

		currentTimeText =  (TextView) this.findViewById(R.id.tx_bar_1);
		durationText = (TextView) this.findViewById(R.id.tx_bar_2);
		splitTimeText =  (TextView) this.findViewById(R.id.tx_bar_split);

		seekBar = (SeekBar) this.findViewById(R.id.SeekBar01);
		seekBar.setProgress(0);
		seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
			}
			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
				
			}

			// Seeks the player and records the split point only when the drag ends, not on every
			// progress change.
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				int progress = seekBar.getProgress();
				mediaPlayer.seekTo(progress);

				LogUtil.debug("cxs", "progress=" + progress);
				splitTimeText.setText(SystemUtility.getTimeMinSecFormt(progress));
				seekPosition=progress;
			}
		});

		// Toggles between pause and start based on the player's current state and swaps the button
		// image to match.
		playButton =  (Button) this.findViewById(R.id.img_video);
		playButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mediaPlayer != null) {
					if (mediaPlayer.isPlaying()) {
						if (mediaPlayer != null) {
							mediaPlayer.pause();
						}
						playButton.setBackgroundResource(R.drawable.btn_preview_play_select);
					} else {
						if (mediaPlayer != null) {
							mediaPlayer.start();
						}
						playButton.setBackgroundResource(R.drawable.btn_preview_pause_select);
						handleAction(4);
					}
				}
			}
		});


	}
	
	@Override
	public void onClick(View arg0) {

	}

	public void initLayout() {
		
	}
	


	@Override
	protected void onPause() {
		super.onPause();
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
	public boolean onTouch(View v, MotionEvent event) {
		return false;
	}
	
		

	/**
	 * Every player callback below only packs its arguments into a Message with its own code (16385
	 * to 16391) and posts it, so all UI work runs in messageHandler rather than on the calling
	 * thread.
	 */
	@Override
	public void onBufferingUpdate(AbsMediaPlayer mp, int percent) {
		Message msg = new Message();
		msg.obj = mp;
		msg.what = 16385;
		msg.arg1 = percent;
		messageHandler.sendMessage(msg);
	}



	@Override
	public void onCompletion(AbsMediaPlayer mp) {
		Message msg = new Message();
		msg.obj = mp;
		msg.what = 16386;
		messageHandler.sendMessage(msg);
	}

	@Override
	public boolean onError(AbsMediaPlayer mp, int what, int extra) {
		Message msg = new Message();
		msg.obj = mp;
		msg.what = 16387;
		msg.arg1 = what;
		msg.arg2 = extra;
		messageHandler.sendMessage(msg);
		return true;
	}
	
	

	@Override
	public boolean onInfo(AbsMediaPlayer mp, int what, int extra) {
		Message msg = new Message();
		msg.obj = mp;
		msg.what = 16388;
		msg.arg1 = what;
		msg.arg2 = extra;
		messageHandler.sendMessage(msg);
		return true;
	}
	
	

	@Override
	public void onPrepared(AbsMediaPlayer mp) {
		Message msg = new Message();
		msg.obj = mp;
		msg.what = 16389;
		messageHandler.sendMessage(msg);
	}

	
	@Override
	public void onProgressUpdate(AbsMediaPlayer mp, int position, int duration) {
		Message msg = new Message();
		msg.obj = mp;
		msg.what = 16390;
		msg.arg1 = position;
		msg.arg2 = duration;
		messageHandler.sendMessage(msg);
	}
	
	
	@Override
	public void onVideoSizeChangedListener(AbsMediaPlayer mp, int width, int height) {

		Message msg = new Message();
		msg.obj = mp;
		msg.what = 16391;
		msg.arg1 = width;
		msg.arg2 = height;
		messageHandler.sendMessage(msg);

	}
		

	
	/**
	 * An ACTION_VIEW intent becomes a one-entry playlist from its data string; any other intent
	 * supplies "selected", "playlist" and "namelist" extras.
	 */
	protected void readIntent() {
		Intent intent = getIntent();
		String action = intent.getAction();
		if (action!=null && action.equals(Intent.ACTION_VIEW)) {
			
			String uri = intent.getDataString();
			
			selectedIndex = 0;
			playlist = new ArrayList<String>();
			playlist.add(uri);

		} else {

			selectedIndex = intent.getIntExtra("selected", 0);
			playlist = intent.getStringArrayListExtra("playlist");
			nameList = intent.getStringArrayListExtra("namelist");
		}
		// With no playlist, the activity finishes; onCreate checks isFinishing afterwards.
		if (playlist==null || playlist.size()==0) {
			finish();
		}

	}



	/**
	 * Each surface's destroy callback calls this with its own player type, so the current player
	 * is released only when it belongs to the surface being destroyed; the timer is stopped in
	 * either case.
	 */
	protected void releasePlayer(boolean def) {

		LogUtil.debug("TEST","$$$ destroyMediaPlayer");
		
		mediaPlayer.setTimerStop(true);

		if(def==isDefPlayer(mediaPlayer)) {
			mediaPlayer.setDisplay(null);
			mediaPlayer.release();
			mediaPlayer = null;

		}
		
		
	}

	 /**
	  * Builds a horizontal, cancelable dialog preset to 100 and returns it without showing it.
	  */
	 public static ProgressDialog createProgressDialog( Activity act, String text )
	{
	  ProgressDialog mpdialog = null;
	  mpdialog = new ProgressDialog( act );
	  mpdialog.setProgressStyle( ProgressDialog.STYLE_HORIZONTAL );
	  mpdialog.setTitle("提示");
	  mpdialog.setMessage(text);
	  mpdialog.setIcon(android.R.drawable.ic_menu_upload);
	  mpdialog.setIndeterminate( false );
	  mpdialog.setProgress(100);
	  mpdialog.setCancelable( true );
	  
	  return mpdialog;
	}
	 
	 /**
	  * Compares exact class names, so a subclass of DefMediaPlayer does not count; isVlcPlayer
	  * accepts either of its two VLC classes.
	  */
	 private static boolean isDefPlayer(Object player) {
			return player.getClass().getName().compareTo(DefMediaPlayer.class.getName()) == 0;
		}
			
		private static boolean isVlcPlayer(Object player) {
			return player.getClass().getName().compareTo(VlcMediaPlayer.class.getName()) == 0 ||
					player.getClass().getName().compareTo(VlcMediaPlayerv6.class.getName()) == 0;
		}
	 
		private void handleAction(int what) {


			switch (what) {

			}
		}
			
		
		/**
		 * Sets the surface buffer to the video's pixel size, then sizes the view from the screen
		 * and the mode; nothing changes until the player reports a positive width and height.
		 */
		protected void adjustVideoSize(AbsMediaPlayer mp, SurfaceView view, int mode) {

			int width = mp.getVideoWidth();
			int height = mp.getVideoHeight();

			if (width > 0 && height > 0) {

				view.getHolder().setFixedSize(width, height);

				int sw = getWindowManager().getDefaultDisplay().getWidth();
				int sh = getWindowManager().getDefaultDisplay().getHeight();

				int dw = 0;
				int dh = 0;

				int aw = -1;
				int ah = -1;

				// mode: 0 original, 1 full, 2 video size, 3 4:3, 4 16:9, 5 16:10
				switch (mode) {
				case 0: {
					aw = width;
					ah = height;
					dw = sw;
					dh = sh;
					break;
				}
				case 1: {
					dw = sw;
					dh = sh;
					break;
				}
				case 2: {
					dw = width;
					dh = height;
					break;
				}
				case 3: {
					aw = 4;
					ah = 3;
					dw = sw;
					dh = sh;
					break;
				}
				case 4: {
					aw = 16;
					ah = 9;
					dw = sw;
					dh = sh;
					break;
				}
				case 5: {
					aw = 16;
					ah = 10;
					dw = sw;
					dh = sh;
					break;
				}
				default: {
					dw = sw;
					dh = sh;
					break;
				}
				}

				// Fits the chosen aspect inside the screen: on a 1920x1080 screen with mode 3
				// (4:3), 1920/1080 is about 1.78, which is greater than 1.33, so dw = 1080*4/3 =
				// 1440 and dh stays 1080.
				if (aw > 0 && ah > 0) {

					// vw uses dh, which equals sh in every mode that sets aw and ah, so this is
					// the screen's width-to-height ratio.
					double vw = (double) sw / dh;
					double vh = (double) aw / ah;

					if (vw > vh) {
						dw = dh * aw / ah;
					} else {
						dh = dw * ah / aw;
					}

				}

				ViewGroup.LayoutParams vl = view.getLayoutParams();

				int vrw = dw;
				int vrh = dh;

				// Caps the height at the view's current laid-out height, so the view does not grow
				// taller than its slot; the width is not capped.
				int h = view.getBottom() - view.getTop();
				if (h < dh) {
					vrh = h;
				}

				vl.width = vrw;
				vl.height = vrh;

				view.setLayoutParams(vl);

				view.invalidate();

			}

		}
			
		
	
	protected void initHandler() {

		// A no-argument Handler binds to the looper of the thread that creates it, which is the UI
		// thread because initHandler runs from onCreate.
		messageHandler = new Handler() {
			
			@Override
			public void handleMessage(Message msg) {


				switch (msg.what) {
				case 16385:
					// buffering update
					break;
				case 16386:
					// playback completed
					if (mediaPlayer != null) {
						// At the end of playback, rewinds to the start and shows the play icon
						// instead of stopping.
						mediaPlayer.seekTo(0);
						playButton.setBackgroundResource(R.drawable.btn_preview_play_select);

					}


					break;

				case 16387:
					// error: retry the default player's source with the VLC player
					if(isDefPlayer(msg.obj) == true)
					{
						// A default-player error reopens the same entry with force set, which
						// switches to the VLC surface; the break skips startPlayback.
						openVideo(playlist.get(selectedIndex), true);
						break;
					}
					else if(isVlcPlayer(msg.obj))
					{
						// A VLC-player error marks the player as prepared and hides the VLC
						// surface before startPlayback is tried.
						playerPrepared = true;
						vlcSurface.setVisibility(View.GONE);
					}
					
					startPlayback();
					break;
				case 16388:
					break;

				case 16389:
					// prepared
					if(isDefPlayer(msg.obj) == true)
					{
						playerPrepared = true;
					}else if(isVlcPlayer(msg.obj))
					{
						playerPrepared = true;
					}
					
					// Only the two known player classes set playerPrepared, so startPlayback acts
					// only for those.
					startPlayback();
					break;

				case 16390:
					// progress update: arg1 position, arg2 duration
					if (mediaPlayer != null) {
						// Negative values are ignored; the duration also becomes the seek bar's
						// max, so bar progress maps directly to player positions.
						int duration = msg.arg2;
						if(duration>=0) {
							totalDuration = duration;
							durationText.setText(SystemUtility.getTimeMinSecFormt(duration));
							seekBar.setMax(duration);
						}
						int position = msg.arg1;
						if(position>=0) {
							currentPosition = position;
							currentTimeText.setText(SystemUtility.getTimeMinSecFormt(position));
						}

					}
					break;
				case 16391:
					// video size changed
					AbsMediaPlayer player = (AbsMediaPlayer) msg.obj;

					// Resizes whichever surface belongs to the reporting player.
					SurfaceView surface = isDefPlayer(player) ? defSurface : vlcSurface;
					
					adjustVideoSize(player, surface, scaleMode);

					break;
				}
			}
		};

	}
	
	/**
	 * Because nothing resets playbackStarted, automatic start happens at most once per activity;
	 * later starts come from the play button.
	 */
	private void startPlayback() {
		if ( playbackStarted == false && playerPrepared == true ) {

			if (mediaPlayer != null) {

				mediaPlayer.start();
				playbackStarted = true;
				playButton.setBackgroundResource(R.drawable.btn_preview_pause_select);

			}

		}

	}

	/**
	 * Picks a player only by showing one surface and hiding the other; the visible surface's
	 * surfaceCreated callback opens the player on playlist.get(selectedIndex), not on uri.
	 */
	protected void openVideo(String uri, boolean force) {

		boolean def=true;
		
		// The suffix is taken from the last dot anywhere in uri and lowercased, so "/sdcard/a.MKV"
		// selects VLC, while "/dir.v2/clip" gives ".v2/clip", which matches nothing and keeps the
		// default player.
		int pos = uri.lastIndexOf('.');

		if (pos!=-1) {

			String ext = uri.substring(pos).toLowerCase();

			if (	ext.compareTo(".flv")==0 ||
					ext.compareTo(".hlv")==0 ||
					ext.compareTo(".m3u8")==0 ||
					ext.compareTo(".mkv")==0 ||
					ext.compareTo(".rm")==0 ||
					ext.compareTo(".rmvb")==0 
					) {

				def = false;

			}

		}
		// force is set by the error handler to switch to VLC whatever the extension.
		if (force) {
			def = false;
		}

		defSurface.setVisibility(def?View.VISIBLE:View.GONE);
		vlcSurface.setVisibility(def?View.GONE:View.VISIBLE);

	}

	
	
	protected void initSurfaces() {

		vlcSurface = (SurfaceView) findViewById(R.id.player_surface_vlc);
		vlcHolder = vlcSurface.getHolder();
		vlcHolder.setType(SurfaceHolder.SURFACE_TYPE_NORMAL);
		vlcHolder.addCallback(new SurfaceHolder.Callback() {
			@Override
			public void surfaceCreated(SurfaceHolder holder) {
				
				// Opens the VLC-based player as soon as this surface exists; the default surface
				// does the same for the default player.
				openPlayer(false, playlist.get(selectedIndex), vlcHolder);

			}

			@Override
			public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
				if(vlcSurface.getVisibility() == View.VISIBLE)
				{

				}
				// Reattaches whichever player is current to this holder whenever the surface
				// changes.
				mediaPlayer.setDisplay(holder);

			}

			@Override
			public void surfaceDestroyed(SurfaceHolder holder) {
				LogUtil.debug("emmaplayer","destroyMediaPlayer" + "\n" );		
				releasePlayer(false);

			}
		});
		vlcSurface.setOnTouchListener(this);


		defSurface = (SurfaceView) findViewById(R.id.player_surface_def);
		defSurface.setOnTouchListener(this);
		defHolder = defSurface.getHolder();
		defHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		defHolder.addCallback(new SurfaceHolder.Callback() {
			@Override
			public void surfaceCreated(SurfaceHolder holder) {

				openPlayer(true, playlist.get(selectedIndex), defHolder);

			}

			@Override
			public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
				mediaPlayer.setDisplay(holder);

			}

			@Override
			public void surfaceDestroyed(SurfaceHolder holder) {

				releasePlayer(true);

			}
		});

	}

	/**
	 * Listeners are registered before prepareAsync, so the prepared callback is not missed;
	 * preparation completes through onPrepared, which leads to startPlayback.
	 */
	protected void openPlayer(boolean def, String uri, SurfaceHolder holder) {
		mediaPlayer = AbsMediaPlayer.getMediaPlayer(def);

		mediaPlayer.setOnBufferingUpdateListener(this);

		mediaPlayer.setOnCompletionListener(this);
		mediaPlayer.setOnErrorListener(this);
		mediaPlayer.setOnInfoListener(this);
		mediaPlayer.setOnPreparedListener(this);

		mediaPlayer.setOnProgressUpdateListener(this);
		mediaPlayer.setOnVideoSizeChangedListener(this);


		mediaPlayer.reset();

		mediaPlayer.setDisplay(holder);

		mediaPlayer.setDataSource(uri);

		mediaPlayer.prepareAsync();
		mediaPlayer.setFrameGrabMode(0);


	}

	/**
	 * For request code 1, reads the path and time extras from the result and only logs them.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if(resultCode== Activity.RESULT_OK && 1 == requestCode) {
			if(data!=null) {
				Bundle extras = data.getExtras();

				if(extras!=null) {
					String musicPath=extras.getString("path");
					String startTimeString=extras.getString("starttime");
					String endTimeString=extras.getString("endtime");
					LogUtil.debug("cxs", "musicPath=" + musicPath + "---startTimeString=" + startTimeString+ "---endTimeString=" + endTimeString);
				}
			}

		}
	}

	/**
	 * Pauses on stop; the player is released only when its surface is destroyed.
	 */
	@Override
	public void onStop() {
		super.onStop();

		if(mediaPlayer!=null) {
				mediaPlayer.pause();
		}

	}

}
