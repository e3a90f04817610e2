/*
 * Hosts a three-tab music picker whose tabs are MusicSourceFragment pages in a ViewPager, and
 * every tab is given the same MediaPlayer. Swipes and taps stay in step through the radio bar: a
 * swipe checks the matching button, and a check moves the pager and slides an indicator under that
 * button. Fragments report back through onResult, and the activity then plays a preview, changes
 * the preview range, or returns the chosen sound to its caller and finishes. While a preview
 * plays, a timer task reads the player position every 100 ms, loops or pauses at the range end,
 * and posts the position to a main-thread handler that passes it to the visible tab's helper.
 * Static fields carry the picked sound and editor state out to the caller and carry a picked file
 * in.
 */
package com.main.video.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.main.video.material.MusicSourceFragment;
import com.main.video.model.MusicInfo;
import com.main.video.tool.LogUtil;
import com.main.video.util.MusicPlayerHelper;
import com.videoshow.editor.videoslide.R;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import org.dradelor.videoeditor.database.MediaDatabase;
import org.dradelor.videoeditor.database.SoundEntity;

/**
 * Implements MusicPlayerHelper.Listener, so results with keys 1 to 3 enter through onResult.
 */
public class MusicAs extends BaseActivity implements MediaPlayer.OnCompletionListener,
		ViewPager.OnPageChangeListener, View.OnClickListener, RadioGroup.OnCheckedChangeListener,
		MusicPlayerHelper.Listener {

	/**
	 * Static so that cancelMusicSelection, which has no instance, can clear this database and
	 * return it; it is read from the launch intent in onCreate.
	 */
	private static MediaDatabase mediaDatabase;
	/**
	 * Filled in onResult key 2 just before finishing, for the caller to read; onCreate resets it
	 * and soundList to null, because static fields outlive the activity.
	 */
	public static SoundEntity selectedSound;
	public static ArrayList<SoundEntity> soundList = null;
	/**
	 * Copied from the launch intent only in the onResult key 2 branch taken when resultCode is not
	 * 12.
	 */
	public static float renderTime = 0;
	public static int clipIndex = 0;

	/**
	 * Points at the live instance so the static cancelMusicSelection can set the result and finish
	 * it.
	 */
	private static Context activityContext;

	private RelativeLayout backLayout;
	private TextView titleView;
	private ViewPager viewPager;
	private ImageView navIndicator;
	private ViewGroup.MarginLayoutParams indicatorParams;
	private RadioGroup navBar;

	private String[] tabTitles;

	private final String logTag = "MusicActivityNew";
	/**
	 * Both default to 1 and are replaced by the REQUEST_CODE and RESULT_CODE extras; a resultCode
	 * of 12 makes onResult key 2 return with code 12 and the media database attached.
	 */
	private int requestCode = 1;
	private int resultCode = 1;

	/**
	 * Pixel position where the last indicator animation ended; the next animation starts from
	 * here.
	 */
	private int indicatorOffset = 0;
	private boolean isFirstAnimation = true;
	private MediaPlayer mediaPlayer;
	private final int initialPage = 0;
	/**
	 * Set only when onPause actually pauses a playing player, so onResume restarts playback only
	 * in that case and never starts a preview that was already stopped.
	 */
	boolean pausedWhilePlaying = false;
	
	/**
	 * When true, the timer task seeks back to startTime at the range end; when false, it pauses
	 * there.
	 */
	boolean looping = true;
	private Timer progressTimer = null;
	private PlaybackTimerTask progressTask = null;
	/**
	 * Preview range in milliseconds of player position, taken from the music_start and music_end
	 * extras; an endTime of 0 is replaced by the track duration in the prepared callback.
	 */
	private int startTime;
	private int endTime;
	private final int PROGRESS_INTERVAL = 100;
	private Handler progressHandler;
	/**
	 * Read in onResume, which hands it to the local tab and then clears it together with
	 * isSelectFileAudio; onDestroy clears both as well.
	 */
	public static MusicInfo musicItem;
	public static boolean isSelectFileAudio = false;
	/**
	 * Set by the pager adapter for tabs 0, 1 and 2; the progress handler and onResume reach the
	 * tabs only through these fields and skip any field that is still null.
	 */
	private MusicSourceFragment preloadFragment;
	private MusicSourceFragment localFragment;
	private MusicSourceFragment historyFragment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.music_activity_new);

		LogUtil.debug(logTag, "xxw onCreate===>");

		// The media database is sent back by onActivityResult, by onResult key 2 when resultCode
		// is 12, and by cancelMusicSelection.
		mediaDatabase = (MediaDatabase) getIntent().getSerializableExtra(
				"serializableImgData");

		requestCode = getIntent().getIntExtra("REQUEST_CODE", requestCode);
		resultCode = getIntent().getIntExtra("RESULT_CODE", resultCode);

		isFirstAnimation = true;
		selectedSound = null;
		soundList = null;
		// Created before the pager is built, because every fragment the adapter creates receives
		// this player.
		initMediaPlayer();

		activityContext = this;
		initViews();
		initHandler();
		Tools.loadFfmpegLibrary();
	}

	@Override
	public void onSaveInstanceState(Bundle bundle) {
		LogUtil.debug(logTag, "xxw onSaveInstanceState===>" + isSelectFileAudio);
		super.onSaveInstanceState(bundle);
	}

	public void initViews() {
		View.OnClickListener backBtnListener = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The shared player is stopped before finishing so the preview does not keep
				// sounding.
				if (mediaPlayer != null) {
					mediaPlayer.stop();
				}
				finish();

			}
		};

		backLayout = (RelativeLayout) findViewById(R.id.rl_back);
		backLayout.setOnClickListener(backBtnListener);

		findViewById(R.id.iv_back_arrow).setVisibility(View.VISIBLE);
		findViewById(R.id.rl_next).setVisibility(View.GONE);

		titleView = (TextView) findViewById(R.id.tv_title);
		titleView.setText(getResources().getText(R.string.toolbox_music));

		tabTitles = new String[] {
				getResources().getString(R.string.music_preload),
				getResources().getString(R.string.music_my_local),
				getResources().getString(R.string.music_history) };

		viewPager = (ViewPager) findViewById(R.id.viewPager);
		// With three tabs, a limit of two keeps every page attached, so the fragment fields stay
		// valid while the user switches tabs.
		viewPager.setOffscreenPageLimit(2);
		navIndicator = (ImageView) findViewById(R.id.music_nav_indicator);
		navBar = (RadioGroup) findViewById(R.id.music_nav_bar);
		navBar.setOnCheckedChangeListener(this);

		// The indicator spans one tab: the first value from Tools.getScreenMetrics divided by the
		// three titles, so 1080 gives 360 px.
		int navIndicatorWidth = (int) (Tools.getScreenMetrics(this)[0] / tabTitles.length);
		indicatorParams = (ViewGroup.MarginLayoutParams) navIndicator.getLayoutParams();
		indicatorParams.width = navIndicatorWidth;

		PagerAdapter2 imagePagerAdapter = new PagerAdapter2(
				getSupportFragmentManager());
		viewPager.setAdapter(imagePagerAdapter);

		if (requestCode == 12) {
			navIndicator.setLayoutParams(indicatorParams);
			viewPager.setCurrentItem(initialPage);
		} else {
			navIndicator.setLayoutParams(indicatorParams);
			viewPager.setCurrentItem(initialPage);
		}
		// Attached after setCurrentItem, so the initial page selection does not call
		// onPageSelected.
		viewPager.setOnPageChangeListener(this);
	}

	protected void initHandler() {
		// Built on the main thread in onCreate, so handleMessage runs there; the timer task runs
		// on the timer's own thread and reaches the tabs only through this handler.
		progressHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				// Only what 0 is sent, with the position in arg1; it goes to the helper of the tab
				// currently shown.
				switch (msg.what) {
				case 0:
					switch (viewPager.getCurrentItem()) {
					case 0:
						if (preloadFragment != null
								&& preloadFragment.musicHelper != null) {
							int currentTime = msg.arg1;
							preloadFragment.musicHelper
									.updateProgress(currentTime);
						}
						break;
					case 1:							
						if (localFragment != null
								&& localFragment.musicHelper != null) {
							int currentTime = msg.arg1;
							localFragment.musicHelper.updateProgress(currentTime);
						}
						break;
					case 2:
						if (historyFragment != null
								&& historyFragment.musicHelper != null) {
							int currentTime = msg.arg1;
							historyFragment.musicHelper.updateProgress(currentTime);
						}
						break;
					}
					break;
				}
			}
		};
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean retValue;

		switch (item.getItemId()) {
		case android.R.id.home: {
			finish();
			retValue = true;
			break;
		}

		default: {
			retValue = false;
			break;
		}
		}
		return (retValue);
	}

	@Override
	public void onPageScrollStateChanged(int arg0) {

	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {
	}

	@Override
	public void onPageSelected(int position) {
		// Checking the button runs onCheckedChanged, whose setCurrentItem call then targets the
		// page that is already shown.
		switch (position) {
		case 0:
			navBar.check(R.id.music_nav_preload);
			break;
		case 1:
			navBar.check(R.id.music_nav_local);
			break;
		case 2:
			navBar.check(R.id.music_nav_history);
			break;
		}
	}

	@Override
	public void onCheckedChanged(RadioGroup radioGroup, int radioCheckBoxId) {
		int position;
		// Maps the checked button to a page index, and unknown ids fall back to page 0.
		switch (radioCheckBoxId) {
		case R.id.music_nav_preload:
			position = 0;
			com.umeng.a.c.a(activityContext,
					"CLICK_MUCISCONFIG_PRELOAD");
			break;
		case R.id.music_nav_local:
			position = 1;
			com.umeng.a.c.a(activityContext,
					"CLICK_MUCISCONFIG_LOCAL");
			break;
		case R.id.music_nav_history:
			position = 2;
			com.umeng.a.c.a(activityContext,
					"CLICK_MUCISCONFIG_HISTORY");
			break;
		default:
			position = 0;
			break;
		}

		viewPager.setCurrentItem(position, true);
		// Slides from the last end point to the chosen button's left edge; with equal 360 px
		// buttons, moving from tab 0 to tab 2 animates from 0 to 720. fillAfter keeps the
		// indicator there, because its layout margin is not changed.
		TranslateAnimation animation = new TranslateAnimation(
				indicatorOffset,navBar.getChildAt(position).getLeft(), 0f, 0f);
		animation.setInterpolator(new LinearInterpolator());
		animation.setDuration(this.getResources().getInteger(R.integer.slider_anim_duration));
		animation.setFillAfter(true);

		// On the first tap in a session opened with request code 12, the margin is set to 0 so the
		// translation is measured from the bar's left edge.
		if (isFirstAnimation && requestCode == 12) {
			indicatorParams.leftMargin = 0;
			navIndicator.setLayoutParams(indicatorParams);
		}

		isFirstAnimation = false;
		navIndicator.startAnimation(animation);
		// Stored after the animation starts, so the next animation begins where this one ends.
		indicatorOffset = navBar.getChildAt(position).getLeft();
	}

	class PagerAdapter2 extends FragmentPagerAdapter {

		public PagerAdapter2(FragmentManager fragmentManager) {
			super(fragmentManager);
		}

		@Override
		public int getCount() {
			return tabTitles.length;
		}

		@Override
		public Fragment getItem(int location) {
			MusicSourceFragment fragment = null;
			LogUtil.debug(logTag, "xxw Fragment getItem===>loc:"
					+ location);
			switch (location) {
			case 0:
				// Each tab receives the activity, the shared player and its own index.
				fragment = new MusicSourceFragment(MusicAs.this, mediaPlayer, 0);
				// getItem runs only when the manager has no fragment for the position, so
				// fragments it restores set these fields in instantiateItem.
				preloadFragment = fragment;
				break;
			case 1:
				fragment = new MusicSourceFragment(MusicAs.this, mediaPlayer, 1);
				localFragment = fragment;
				break;
			case 2:
				fragment = new MusicSourceFragment(MusicAs.this, mediaPlayer, 2);
				historyFragment = fragment;
				break;

			}

			return fragment;

		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// The manager may return a fragment it restored instead of one from getItem, so the
			// fields are refreshed from whatever it returns.
			Object item = super.instantiateItem(container, position);
			if (item instanceof MusicSourceFragment) {
				switch (position) {
				case 0:
					preloadFragment = (MusicSourceFragment) item;
					break;
				case 1:
					localFragment = (MusicSourceFragment) item;
					break;
				case 2:
					historyFragment = (MusicSourceFragment) item;
					break;
				}
			}
			return item;
		}

		@Override
		public int getItemPosition(Object object) {
			return super.getItemPosition(object);
		}
	}

	@Override
	public void onClick(View v) {
		finish();
	}

	public void initMediaPlayer() {
		mediaPlayer = new MediaPlayer();
	}

	/**
	 * Reloads the shared player with path and then restarts the progress task. Stop and reset come
	 * first, because MediaPlayer accepts setDataSource only after a reset. If any step throws, the
	 * error is printed and the previous task is left running.
	 */
	public void startPlayback(String path) {
		try {
			mediaPlayer.stop();
			mediaPlayer.reset();
			mediaPlayer.setDataSource(path);

			mediaPlayer.prepare();
			mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

				@Override
				public void onPrepared(MediaPlayer mp) {
					mediaPlayer.start();
					if (endTime == 0)
						endTime = mediaPlayer.getDuration();
				}
			});

			// One daemon timer serves the activity's whole life; each call cancels the old task
			// and schedules a new one with no delay and a 100 ms period, so only one task polls
			// the player.
			if (progressTimer == null) {
				progressTimer = new Timer(true);
			}
			mediaPlayer.setLooping(looping);

			if (progressTimer != null) {
				progressTimer.purge();

				if (progressTask != null) {
					progressTask.cancel();
					progressTask = null;
				}
			}

			progressTask = new PlaybackTimerTask();
			progressTimer.schedule(progressTask, 0, PROGRESS_INTERVAL);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		LogUtil.debug(logTag, "xxw onActivityResult requestCode:"
				+ requestCode + "  resultCode:" + resultCode + " isSelectFileAudio:"
				+ isSelectFileAudio);

		super.onActivityResult(requestCode, resultCode, data);

		// Request 1003 with data returns straight to the caller with code 12 and the media
		// database; other requests, or a null intent, leave the activity open.
		if (data != null) {
			switch (requestCode) {
			case 1003:
				data.putExtra("serializableImgData", mediaDatabase);
				setResult(12, data);
				finish();
				break;
			}
		}

	}

	@Override
	protected void onPause() {

		try {
			if ((mediaPlayer != null) && (mediaPlayer.isPlaying())) {
				mediaPlayer.pause();
				pausedWhilePlaying = true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		super.onPause();
	}

	@Override
	protected void onResume() {

		try {
			if (mediaPlayer != null && pausedWhilePlaying) {
				mediaPlayer.start();
				pausedWhilePlaying = false;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		LogUtil.debug(logTag, "xxw onResume===>" + isSelectFileAudio);

		super.onResume();

		// If the item is marked as a file selection but the local tab has no fragment, the
		// activity relaunches itself with REQUEST_CODE 12 and finishes. musicItem stays set, so
		// the new instance delivers it through the delayed branch below.
		if ((musicItem != null) && (viewPager != null)) {
			LogUtil.debug(logTag, "xxw onResume2===>"
					+ viewPager.getCurrentItem());
			if (isSelectFileAudio && (localFragment == null)) {
				LogUtil.debug(logTag, "xxw onResume3===>");
				getIntent().putExtra("REQUEST_CODE", 12);
				startActivityForResult(getIntent(), 1);
				isSelectFileAudio = false;
				finish();
				return;
			}
			// The item reaches the local tab 100 ms later on the UI thread. Both statics are
			// cleared even if the tab is missing, so an item is delivered at most once.
			viewPager.postDelayed(new Runnable() {
				@Override
				public void run() {
					if (localFragment != null) {
						localFragment.onMusicPicked(musicItem);
					}
					musicItem = null;
					isSelectFileAudio = false;
				}
			}, 100);
		}
	}

	@Override
	protected void onDestroy() {
		// The timer is cancelled before the player is released, so the task is not scheduled again
		// against a released player.
		if (progressTimer != null) {
			progressTimer.cancel();
			progressTimer = null;
			progressTask = null;
		}
		if (mediaPlayer != null) {
			mediaPlayer.stop();
			mediaPlayer.release();
		}
		// Cleared only if it still points at this instance, so a newer instance, such as one
		// started by the relaunch in onResume, keeps its own reference.
		if (activityContext == this) {
			activityContext = null;
		}
		
		musicItem = null;
		isSelectFileAudio = false;

		LogUtil.debug(logTag, "xxw onDestroy===>");
		super.onDestroy();
	}

	@Override
	public void onStop() {
		LogUtil.debug(logTag, "xxw onStop===>");
		super.onStop();
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		if (mp != null) {
			mp.stop();
		}
	}

	@Override
	public void onResult(int fromTabKey, int requestKey,
			Intent data) {
		// Key 1 previews the item in data, key 2 returns the picked sound and finishes, and key 3
		// only updates the range.
		switch (requestKey) {
		case 1:
			MusicInfo music = (MusicInfo) data.getSerializableExtra("item");
			// The range is set before startPlayback, so the task scheduled there tests the new
			// endTime; a missing music_end leaves 0, which the prepared callback replaces with the
			// duration.
			startTime = data.getIntExtra("music_start", 0);
			endTime = data.getIntExtra("music_end", 0);
			startPlayback(music.path);
			break;
		case 2:
			// With resultCode 12, the sound returns with code 12 and the media database; otherwise
			// it returns with code 2, and the editor's render time, clip index and sound list are
			// first copied from the launch intent into statics.
			if (resultCode == 12) {
				data.putExtra("serializableImgData", mediaDatabase);
				MusicAs.selectedSound = (SoundEntity) data
						.getSerializableExtra("item");
				setResult(12, data);
			} else {
				MusicAs.selectedSound = (SoundEntity) data
						.getSerializableExtra("item");
				try {
					renderTime = getIntent().getFloatExtra("editorRenderTime",
							0);
					clipIndex = getIntent().getIntExtra("editorClipIndex", 0);
					soundList = (ArrayList<SoundEntity>) getIntent()
							.getSerializableExtra("soundList");
				} catch (Exception e) {
					e.printStackTrace();
				}
				setResult(requestKey, data);
			}
			finish();
			break;
		case 3:
			startTime = data.getIntExtra("music_start", 0);
			endTime = data.getIntExtra("music_end", 0);
			break;
		}
	}

	/**
	 * Runs on the timer thread every 100 ms and acts only while the player is playing. With
	 * startTime 5000 and endTime 20000, a position of 20040 is posted to the handler and the
	 * player then seeks back to 5000 while looping.
	 */
	private class PlaybackTimerTask extends TimerTask {
		@Override
		public void run() {
			try {
				if (mediaPlayer != null) {
					if (mediaPlayer.isPlaying()) {
						int currentTime = mediaPlayer.getCurrentPosition();
						int duration = mediaPlayer.getDuration();

						LogUtil.debug("MusicActivity", "time:" + currentTime
								+ "duration:" + duration);

						Message msg = new Message();
						msg.what = 0;
						msg.arg1 = currentTime;
						msg.arg2 = duration;
						progressHandler.sendMessage(msg);

						if (currentTime >= endTime) {
							LogUtil.debug("MusicActivity", "reach end_time"
									+ endTime + "seekto start_time" + startTime);
							if (looping) {
								mediaPlayer.seekTo(startTime);
							} else {
								mediaPlayer.pause();
							}
						}
					}
				}
			} catch (Exception e) {

			}
		}
	}

	/**
	 * Empties the database's sound list, calls upCameraClipAudio, and returns code 12 with
	 * cancelMusic set to true through the live instance. It must run between onCreate and
	 * onDestroy of an instance, since activityContext is null outside that span.
	 */
	public static void cancelMusicSelection() {
		Intent intent = new Intent();

		intent.putExtra("cancelMusic", true);
		if (mediaDatabase != null) {
			if (mediaDatabase.getSoundList() != null) {
				mediaDatabase.getSoundList().clear();
				mediaDatabase.upCameraClipAudio();
			}
			intent.putExtra("serializableImgData", mediaDatabase);
		}
		((Activity) activityContext).setResult(12, intent);
		((Activity) activityContext).finish();
	}
}
