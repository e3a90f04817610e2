package com.main.video.activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.SeekBar;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;
import com.main.video.App;
import com.main.video.ClipManager;
import com.main.video.adapter.EffectAdapter;
import com.main.video.adapter.SlidingFxAdapter;
import com.main.video.effect.FxManager;
import com.main.video.event.EventBus;
import com.main.video.event.EventMessage;
import com.main.video.event.MessageListener;
import com.main.video.gsonentity.Material;
import com.main.video.materialdownload.DownloadListener;
import com.main.video.materialdownload.MaterialDownloadUtils;
import com.main.video.model.FilterItem;
import com.main.video.tool.LogUtil;
import com.main.video.tool.PrefUtil;
import com.main.video.tool.ToastHelper;
import com.main.video.util.FileUtil;
import com.main.video.tool.HorizontalListView;
import com.videoshow.editor.videoslide.R;
import com.vv.logs.LogPathProvider;
import hl.productor.fxlib.FxConfig;
import hl.productor.render.RenderView;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import org.dradelor.videoeditor.database.MediaClip;
import org.dradelor.videoeditor.database.MediaDatabase;
import org.dradelor.videoeditor.database.SoundEntity;

/**
 * Editing screen: hosts the render view, the theme, filter, effect and tool lists, the playback
 * controls and sharing.
 */
public class EditAc extends BaseActivity implements View.OnTouchListener, SeekBar.OnSeekBarChangeListener, DownloadListener {

	public static Bitmap cachedBitmap = null;
	public static Context appContext;
	private Handler uiHandler;

	private RenderView player;
	private ClipManager clipEditor;
	private Button playButton;

	private Button btnMute;
	private StateListener eventListener;

	private int currentTab;
	private ShareDialog shareDialog;
	private CallbackManager callbackManager;

	private boolean busy;
	private MediaDatabase mediaDatabase;
	private MediaClip currentClip;

	private float defaultSoundDuration;
	private int applyThemeId;


	public static int[] iconResIds = {
			R.drawable.icon_music_local,
			R.drawable.icon_effect_none};
	public static int[] labelResIds = {
			R.string.music_preload_loacal,
			R.string.effectnone};


	public static int bottomBarHeight = 0;

	private RelativeLayout rootLayout;

	private HorizontalListView clipListView;
	private SlidingFxAdapter themeAdapter;

	private HorizontalListView effectListView;
	private SlidingFxAdapter effectListAdapter;

	private HorizontalListView filterListView;
	private SlidingFxAdapter filterAdapter;

	private HorizontalListView listAdvance;
	private EffectAdapter advanceAdapter;

	/**
	 * Rebuilds the theme list for event keys 6 to 9 only; these must match the keys registered in
	 * addThemeListeners.
	 */
	private class StateListener implements MessageListener {
		@Override
		public void deliver(final EventMessage event) {
			switch (event.getKey()) {
			case 6:
			case 7:
			case 8:
			case 9:
				refreshThemeList();
				break;
			default:
				break;
			}
		}
	}


	/**
	 * Without a valid, unexpired token this logs in first and shares from the login callback;
	 * otherwise it shares at once. Both paths build the same content and show the same failure
	 * toast when the dialog cannot be shown.
	 */
	private void shareToFacebook() {

		AccessToken ak = AccessToken.getCurrentAccessToken();
		if (ak == null || ak.isExpired()) {

			LoginManager loginManager = LoginManager.getInstance();
			// The cast requires appContext to hold this activity, or it throws ClassCastException.
			loginManager.logInWithPublishPermissions((EditAc) EditAc.appContext, Arrays.asList("publish_actions"));
			loginManager.registerCallback(callbackManager, new FacebookCallback() {

				public void onSuccess(Object arg0) {
					shareAfterLogin((LoginResult) arg0);
				}

				public void shareAfterLogin(LoginResult loginResult) {
					if (ShareDialog.canShow(ShareLinkContent.class)) {
						ShareLinkContent content = new ShareLinkContent.Builder().setContentTitle(getResources().getString(R.string.app_name))
								.setContentDescription(getResources().getString(R.string.share_facebook_content)).setImageUrl(Uri.parse("")).setContentUrl(Uri.parse(""))
								.build();
						shareDialog.show(content);
					} else {
						ToastHelper.showToast(R.string.share_facebook_unlock_fail);
					}

				}

				public void onCancel() {
					ToastHelper.showToast(R.string.share_facebook_unlock_fail);
				}

				public void onError(FacebookException error) {
					ToastHelper.showToast(R.string.share_facebook_unlock_fail);
				}
			});
		} else {
			if (ShareDialog.canShow(ShareLinkContent.class)) {
				ShareLinkContent content = new ShareLinkContent.Builder().setContentTitle(getResources().getString(R.string.app_name))
						.setContentDescription(getResources().getString(R.string.share_facebook_content)).setImageUrl(Uri.parse("")).setContentUrl(Uri.parse(""))
						.build();
				shareDialog.show(content);
			} else {
				ToastHelper.showToast(R.string.share_facebook_unlock_fail);
			}
		}
	}

	/**
	 * Takes the current clip lazily from the database and does nothing if there is none. Selection
	 * is synced only while the filter list is visible, and then the clip's fxFilterEntity must be
	 * non-null.
	 */
	private void updateFilterSelection(int index) {
		if (currentClip == null) {
			// initialize current clip
			currentClip = mediaDatabase.getCurrentClip();
			if (currentClip == null) {
				return;
			}
		}

		/*
		 * set filter selection
		 */
		if (filterListView.getVisibility() == View.VISIBLE) {
			System.out.println("filterId===>" + currentClip.fxFilterEntity.filterId + "---" + currentClip.fxFilterEntity.index);
			filterAdapter.setSelectedPosition(currentClip.fxFilterEntity.index);

		}

	}

	/**
	 * Decodes once and keeps the bitmap in a static field. With transparency disabled it returns
	 * the cached bitmap, which is null if it was never decoded.
	 */
	public static Bitmap getTransparentBitmap() {
		if (FxConfig.transparencyEnabled) {
			if (cachedBitmap == null) {
				cachedBitmap = BitmapFactory.decodeResource(App.getInstance().getResources(), R.drawable.video_transparency);
			}
		}

		return cachedBitmap;
	}

	/**
	 * Records export state in preferences. Does nothing for a null database or one with no clips.
	 */
	void saveExportInfo(MediaDatabase mdb) {
		if (mdb != null) {
			ArrayList<MediaClip> list = mdb.getClipArray();
			if (list != null && list.size() >= 1) {

				PrefUtil.setExportStatus(appContext, "exporting");
				PrefUtil.setExportInfo(appContext, LogPathProvider.getLogPath());
				int size = list.size();
				// All five slots are cleared first so a shorter export leaves no stale paths. With
				// 3 clips, export_file_3 and export_file_4 end up empty.
				for (int i = 0; i < 5; i++) {
					PrefUtil.putString(appContext, "export_file_" + i, "");
				}
				// At most the first five clip paths are stored.
				for (int i = 0; i < size; i++) {
					if (i >= 5) {
						break;
					}

					String path = list.get(i).path;
					PrefUtil.putString(appContext, "export_file_" + i, path);
				}
				ArrayList<SoundEntity> soundList = mediaDatabase.getSoundList();
				if (soundList != null) {
					size = soundList.size();
					// The count is stored as a decimal string, with paths under indices 0 to
					// size-1. Unlike clips, there is no cap here.
					PrefUtil.putString(appContext, "export_bg_music_size", "" + size);
					for (int i = 0; i < size; i++) {
						SoundEntity soundInfo = soundList.get(i);
						PrefUtil.putString(appContext, "export_bg_music_path_" + i, soundInfo.path);
					}
				} else {
					PrefUtil.putString(appContext, "export_bg_music_size", "0");
				}
			}
		}
	}

	/**
	 * Adapters are created once per tab on first use, so later calls only update visibility and
	 * selection. Tabs 2 and 5 leave the other lists as they are.
	 */
	private void showTab(int id, boolean show) {
		this.currentTab = id;

		if (id != 5 && id != 2) {
			clipListView.setVisibility(View.GONE);
			filterListView.setVisibility(View.GONE);
			effectListView.setVisibility(View.GONE);
			listAdvance.setVisibility(View.GONE);

		}
		// only the music tab shows the volume of the first sound
		if (id == 2 && show) {
			if (mediaDatabase != null && mediaDatabase.getSoundList() != null && mediaDatabase.getSoundList().size() > 0) {
				updateVolumeView(mediaDatabase.getSoundList().get(0));
			} else {
				updateVolumeView(null);
			}

		} else {
			updateVolumeView(null);
		}
		switch (id) {
		case 0:
			if (themeAdapter == null) {
				themeAdapter = new SlidingFxAdapter(EditAc.appContext, loadItemList(0), true, id);
				clipListView.setAdapter(themeAdapter);

			}
			if (show) {
				clipListView.setVisibility(View.VISIBLE);
			}
			// Selection precedence: saved 3D theme id, then a pending applyThemeId, then a title
			// theme with id 1, else position 1. Position 1 is the theme-0 entry that follows the
			// download entry at position 0.
			if (mediaDatabase.getFxThemeU3DEntity() != null) {
				int themeid = mediaDatabase.getFxThemeU3DEntity().fxThemeId;
				if (themeid > 0) {
					themeAdapter.setSelectedId(themeid);
				} else {
					themeAdapter.setSelectedPosition(1);
				}
			} else if (applyThemeId > 0) {
				int themeid = applyThemeId;
				if (themeid > 0) {
					applyTheme(themeid);
				} else {
					themeAdapter.setSelectedPosition(1);
				}
			} else if (mediaDatabase.getTitleEntity() != null && mediaDatabase.getTitleEntity().fxThemeId == 1) {
				themeAdapter.setSelectedId(1);
			} else {
				themeAdapter.setSelectedPosition(1);
			}
			break;
		case 1:
			if (filterAdapter == null) {
				filterAdapter = new SlidingFxAdapter(EditAc.appContext, loadItemList(1), false, id);
				filterListView.setAdapter(filterAdapter);
			}
			if (show) {
				// Stays -1 when the first clip has no filter. A positive filterId is mapped
				// through FxManager; otherwise the stored index is used.
				int selectFxId = -1;
				MediaClip clip = mediaDatabase.getClip(0);
				if (clip != null && clip.fxFilterEntity != null) {
					if (clip.fxFilterEntity.filterId > 0) {
						selectFxId = FxManager.getFxValueInt(clip.fxFilterEntity.filterId, 0);
					} else {
						selectFxId = clip.fxFilterEntity.index;
					}
				}
				filterAdapter.setSelectedPosition(selectFxId);

				filterListView.setVisibility(View.VISIBLE);
			}

			break;
		case 2:
			if (effectListAdapter == null) {
				effectListAdapter = new SlidingFxAdapter(EditAc.appContext, loadItemList(2), false, id);
				effectListView.setAdapter(effectListAdapter);
			}
			if (show) {
				int selectFxId = -1;
				// A sound's index is preselected only when exactly one sound exists.
				if (mediaDatabase != null && mediaDatabase.getSoundList() != null && mediaDatabase.getSoundList().size() == 1) {
					selectFxId = mediaDatabase.getSoundList().get(0).index;

				}
				effectListAdapter.setSelectedPosition(selectFxId);

				effectListView.setVisibility(View.VISIBLE);


			}


			break;
		case 3:
			if (advanceAdapter == null) {
				advanceAdapter = new EffectAdapter(EditAc.appContext, loadItemList(3));
				advanceAdapter.setHighlightEnabled(false);
				listAdvance.setAdapter(advanceAdapter);
			}
			if (show) {
				listAdvance.setVisibility(View.VISIBLE);
			}
			break;
		default:
			break;
		}

	}

	/**
	 * Must use the same keys and listener instance as addThemeListeners to unregister.
	 */
	private void removeThemeListeners() {
		EventBus.getInstance().removeListener(Integer.valueOf(6), eventListener);
		EventBus.getInstance().removeListener(Integer.valueOf(7), eventListener);
		EventBus.getInstance().removeListener(Integer.valueOf(8), eventListener);
		EventBus.getInstance().removeListener(Integer.valueOf(9), eventListener);
	}

	private void addThemeListeners() {
		// The listener is created once and reused, so removeListener can find the same instance.
		if (eventListener == null) {
			eventListener = new StateListener();
		}
		EventBus.getInstance().addListener(6, eventListener);
		EventBus.getInstance().addListener(7, eventListener);
		EventBus.getInstance().addListener(8, eventListener);
		EventBus.getInstance().addListener(9, eventListener);
	}

	private void refreshThemeList() {
		if (themeAdapter != null) {
			themeAdapter.setItems(loadItemList(0));
			if (mediaDatabase.getFxThemeU3DEntity() != null && mediaDatabase.getFxThemeU3DEntity().fxThemeId > 0) {
				themeAdapter.setSelectedId(mediaDatabase.getFxThemeU3DEntity().fxThemeId);
			} else if (mediaDatabase.getTitleEntity() != null && mediaDatabase.getTitleEntity().fxThemeId == 1) {
				themeAdapter.setSelectedId(1);
			} else {
				themeAdapter.setSelectedPosition(1);
			}
		}
	}

	/**
	 * Case 0 returns its own list. It holds the download entry (id -2), theme 0, theme 1, the
	 * type-5 materials from the database, then eight 3D themes, so 11 plus the material count.
	 * Other cases fill the arrays and share the loop at the end.
	 */
	private List<FilterItem> loadItemList(int index) {
		List<FilterItem> items = new ArrayList<FilterItem>();
		int[] iconIdList = null;
		int[] labelIdList = null;
		switch (index) {
		case 0:
			FilterItem filterCustom = new FilterItem();
			filterCustom.iconResId = R.drawable.theme_down;
			filterCustom.name = getResources().getString(R.string.download_so_ok);
			filterCustom.id = -2;
			items.add(filterCustom);

			filterCustom = new FilterItem();
			filterCustom.iconResId = FxManager.getThemeValueInt(0, 1);
			filterCustom.name = getResources().getString(FxManager.getThemeValueInt(0, 2));
			items.add(filterCustom);

			filterCustom = new FilterItem();
			filterCustom.id = 1;
			filterCustom.iconResId = FxManager.getThemeValueInt(1, 1);
			filterCustom.name = getResources().getString(FxManager.getThemeValueInt(1, 2));
			filterCustom.state = 0;
			items.add(filterCustom);

			List<Material> list5 = App.getInstance().getDatabase().materialDao.getMaterialsByType(5);
			int size1 = list5.size();
			if (size1 > 0) {
				for (int i = 0; i < size1; i++) {
					Material material = list5.get(i);
					FilterItem item = new FilterItem();
					item.id = material.getId();
					item.musicId = material.getMusic_id();
					item.iconResId = 0;
					item.path = material.getSave_path();
					// A trailing separator lets file names be appended straight to the path.
					if (!item.path.endsWith(File.separator)) {
						item.path = item.path + File.separator;
					}
					item.name = material.getMaterial_name();

					items.add(item);
				}
			}

			ArrayList<Material> faceuMaterials = new ArrayList<Material>();
			for (int i = 0; i < 8; i++) {
				FilterItem itemCustom = new FilterItem();
				int id = FxManager.getThemeId3d(i + 1);
				itemCustom.id = id;
				itemCustom.musicId = FxManager.getThemeValueInt(id, 7);
				itemCustom.iconResId = FxManager.getThemeValueInt(id, 1);
				itemCustom.name = getResources().getString(FxManager.getThemeValueInt(id, 2));

				String prefix = FxManager.getThemeValueString(id, 6);
				int state = FxManager.getThemeValueInt(id, 5);
				// a theme whose config is already on disk needs no download
				if (state == 1 && FileUtil.fileExists(prefix + "config.json")) {
					state = 0;
				}
				// State 1 means the theme still needs downloading, so a type-6 material is queued
				// and attached to the item.
				if (state == 1) {
					Material material = new Material();
					material.setId(itemCustom.id);
					material.setMaterial_name(itemCustom.name);
					material.setMaterial_type(6);
					material.setMusic_id(itemCustom.musicId);
					faceuMaterials.add(material);
					itemCustom.setMaterial(material);
				}
				itemCustom.progress = 0;
				itemCustom.state = state;
				itemCustom.path = prefix;
				items.add(itemCustom);
			}
			// Runs on every build of the theme list, including refreshes triggered by events. It
			// may receive an empty list.
			MaterialDownloadUtils.downloadMaterials(EditAc.appContext, faceuMaterials);
			return items;
		case 1:
			// The filter tab always lists 32 entries, one per FxManager type index.
			iconIdList = new int[32];
			labelIdList = new int[32];

			for (int i = 0; i < iconIdList.length; i++) {
				int id = FxManager.getFxTypeId(i);
				iconIdList[i] = FxManager.getFxValueInt(id, 1);
				labelIdList[i] = FxManager.getFxValueInt(id, 2);
			}

			break;
		case 2:
			iconIdList = iconResIds;
			labelIdList = labelResIds;

			break;
		case 3:
			iconIdList = toolIconResIds;
			labelIdList = toolLabelResIds;

			break;
		default:
			break;
		}

		for (int i = 0; i < iconIdList.length; i++) {
			FilterItem item = new FilterItem();
			item.iconResId = iconIdList[i];
			item.name = getResources().getString(labelIdList[i]);
			items.add(item);
		}
		return items;
	}

	private void pausePlayback() {

		player.pausePlayer();
		player.resumeClips();
		stopClipServices();
		playButton.setVisibility(View.VISIBLE);

	}

	private boolean isAudioBound;
	private boolean isMusicMuted;
	float touchStartX;
	float touchStartY;
	float lastY;

	/**
	 * isManual true pauses; false starts playback. Ignored while busy or before the player and
	 * clip editor exist.
	 */
	public void togglePlayback(boolean isManual, boolean fromseek) {
		LogUtil.debug("VIDEOSHOW", "$$$ click play/pause button");
		if (player == null || clipEditor == null || busy)
			return;
		if (isManual) {
			playButton.setVisibility(View.VISIBLE);
			pausePlayback();
			stopClipServices();
		} else {
			playButton.setVisibility(View.GONE);
			player.play();
			// isAudioBound is one-shot. The first play after binding skips flushVideo and marks
			// music as muted.
			if (isAudioBound) {
				isAudioBound = false;
				isMusicMuted = true;
			} else {
				player.flushVideo();
			}
			if (player.getPendingSeek() != -1) {
				player.setPendingSeek(-1);
			}
			// The duration is taken from the timeline once, on the first play while it is still
			// zero or less.
			if (defaultSoundDuration <= 0) {
				defaultSoundDuration = clipEditor.getTimeline().getDuration();
			}
			// Services are bound only if playback is more than 0.1 before the end. With a duration
			// of 10.0, binding happens below 9.9.
			if (player.getCurrentTime() < defaultSoundDuration - 0.1f) {
				bindServices();
			}
		}
	}

	/**
	 * Acts only when muting is supported. The mute button's selected state follows isManual, and a
	 * seek-triggered change also saves the database in the background.
	 */
	private void onSelectChanged(boolean isManual, boolean fromseek) {
		if (App.muteSupported) {
			mediaDatabase.getCurrentClip();
			if (isManual) {
				btnMute.setSelected(true);

			} else {
				btnMute.setSelected(false);

			}
			if (fromseek) {
				saveDatabaseInBackground();
			}
		}

	}

}
