/*
 * Drives a horizontal strip of effect tiles built from FilterItem entries and runs the download
 * flow for tiles whose material is not installed yet. getView fills each tile and chooses its
 * highlight from either a selected position or a selected id. For downloadable filter tiles,
 * getView reads a per-material state code from the app-wide state map and task list to decide
 * which icons, cover and progress views show. A tap on such a tile's image reaches onClick, which
 * either re-queues an existing task directly or posts message 1 to the handler. The handler then
 * calls startDownload for the remembered clickedHolder, which builds the request URL and a
 * SiteInfoBean and passes it to DownloadUtils.
 */
package com.main.video.adapter;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.main.video.App;
import com.main.video.model.FilterItem;
import com.main.video.gsonentity.Material;
import com.main.video.gsonentity.SiteInfoBean;
import com.main.video.image.ImageLoader;
import com.main.video.effect.FileManager;
import com.main.video.materialdownload.DownloadUtils;
import com.main.video.tool.LogUtil;
import com.main.video.tool.PrefUtil;
import com.main.video.tool.ToastHelper;
import com.main.video.util.FileUtil;
import com.main.video.util.DeviceUtil;
import com.main.video.view.VerticalProgressBar;
import com.videoshow.editor.videoslide.R;

import java.io.File;
import java.util.List;

import org.dradelor.videoeditor.database.ConfigServer;

public class SlidingFxAdapter extends BaseAdapter implements OnClickListener {

	/**
	 * Selection works either by position or by id; each setter clears the other criterion, so only
	 * one is active at a time.
	 */
	private int selectedPosition = -1;
	private int selectedId = -1;
	/**
	 * Created only when the constructor's custom flag is true. When it is null, tiles without a
	 * resource icon show the "none" icon instead of loading a file.
	 */
	public ImageLoader imageLoader;
	private boolean highlightEnabled = true;

	private List<FilterItem> items = null;
	private final Context context;
	/**
	 * 0 means filter tiles, which get the tip marker and download states; 2 means frame tiles,
	 * which get the tip marker only. Any other value skips both.
	 */
	private int mode;
	/**
	 * Built once and applied to every newly inflated tile, so all tiles share one width.
	 */
	private RelativeLayout.LayoutParams itemLayoutParams;

	@Override
	public Object getItem(int position) {
		return getEffect(position);
	}

	public SlidingFxAdapter(Context context, List<FilterItem> items, boolean custom, int type) {

		this.context = context;
		this.items = items;
		mode = type;
		if(custom){
			imageLoader = new ImageLoader(context);

		}
		// Screen width divided by 4.5 and rounded: a 1080-pixel screen gives 240 pixels and a
		// 720-pixel screen gives 160, so four and a half tiles fit across.
		int itemWidth = Math.round(App.screenWidth/(4.5f));
		itemLayoutParams = new RelativeLayout.LayoutParams(itemWidth, RelativeLayout.LayoutParams.MATCH_PARENT);

	}

	/**
	 * Selecting by position clears any id selection; the refresh makes getView redraw the
	 * highlights.
	 */
	public void setSelectedPosition(int position) {
		this.selectedPosition = position;
		selectedId = -1;
		notifyDataSetChanged();
	}

	public void setSelectedId(int id) {
		this.selectedPosition = -1;
		this.selectedId = id;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return items == null ? 0 : items.size();
	}

	/**
	 * Returns null only when no list is set. An out-of-range position throws from the list.
	 */
	public FilterItem getEffect(int position) {
		return items == null ? null : items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	public void setItems(List<FilterItem> lst) {
		this.items = lst;
		notifyDataSetChanged();
	}

	/**
	 * Base URL for the material download request. onClick fills it before posting to the handler,
	 * and startDownload appends the query string to it.
	 */
	private String downloadUrl = "";

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;

		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.conf_filter_slidingview_item, null);
			holder.itemImage = (ImageView) convertView
					.findViewById(R.id.itemImage);
			holder.marker = (ImageView) convertView.findViewById(R.id.iv_marker);
			holder.itemText = (TextView)convertView.findViewById(R.id.itemText);
			holder.downIcon = (ImageView) convertView
					.findViewById(R.id.itemDown);
			holder.lockIcon = (ImageView) convertView
					.findViewById(R.id.itemLock);
			holder.downCover = convertView.findViewById(R.id.view_down_cover);
			holder.progressBar = (VerticalProgressBar) convertView
					.findViewById(R.id.pb_download);
			holder.progressText = (TextView) convertView
					.findViewById(R.id.tv_process);
			LinearLayout ln_editor_effect_item = (LinearLayout) convertView.findViewById(R.id.ln_editor_effect_item);
			// Applies the shared 1/4.5-screen width to the tile's root layout; the height fills
			// the parent.
			ln_editor_effect_item.setLayoutParams(itemLayoutParams);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		//用于标识点击的Item
		holder.itemImage.setTag(holder);

		FilterItem item = getEffect(position);
		// The holder keeps the item's Material so a later tap can start that download without
		// knowing the tile's position.
		holder.material = item.getMaterial();
		//设置该Item对应的Tag,用于getview多次执行的时候寻找控件
		holder.progressBar.setTag("pb" + item.getId());
		// Each tag carries the item id; for example, id 12 gives "pb12" for the progress bar and
		// "iv_down12" for the download icon.
		holder.downIcon.setTag("iv_down" + item.getId());
		holder.lockIcon.setTag("iv_lock" + item.getId());
		holder.downCover.setTag("view_down_cover" + item.getId());
		holder.progressText.setTag("tv_process" + item.getId());
		// The tip marker appears only on the first tile, and only until the matching tip
		// preference records that the tip was shown.
		switch (mode) {
		case 0:{ //滤镜
			holder.itemText.setTag(item);
			if(position==0){
				if(!PrefUtil.isFilterTipShown(context)){
					holder.marker.setVisibility(View.VISIBLE);
				}else{
					holder.marker.setVisibility(View.INVISIBLE);
				}
			}else {
				holder.marker.setVisibility(View.INVISIBLE);
			}
			break;
		}
		case 2:{ //相框
			if(position==0){
				if(!PrefUtil.isFrameTipShown(context)){
					holder.marker.setVisibility(View.VISIBLE);
				}else{
					holder.marker.setVisibility(View.INVISIBLE);
				}
			}else {
				holder.marker.setVisibility(View.INVISIBLE);
			}
			break;
		}
		default:
			break;
		}
		// A zero icon resource means the icon is a file. path + "icon.png" is tried first, then
		// path + "_icon.png". If neither exists, or there is no loader, the "none" icon is shown.
		if (item.iconResId == 0) {
			if(imageLoader != null){
				File iconFile = new File(
						item.path + "icon.png");
				if(!iconFile.exists()){
					iconFile = new File(
							item.path + "_icon.png");
				}
				if(iconFile != null && iconFile.exists()){
					imageLoader.displayImage(
							iconFile.getAbsolutePath(), holder.itemImage, "hsview");
				}else{
					holder.itemImage.setImageResource(R.drawable.icon_effect_none);
				}
			} else{
				holder.itemImage.setImageResource(R.drawable.icon_effect_none);
			}
		} else {
			holder.itemImage.setImageResource(item.iconResId);
		}
		holder.itemText.setText(item.name);
		// The tile is highlighted when either the selected position or the selected id matches it.
		if (highlightEnabled
				&& (selectedPosition == position || selectedId == item.id)) {
			holder.itemImage.setSelected(true);
			holder.itemText.setSelected(true);
		} else {
			holder.itemImage.setSelected(false);
			holder.itemText.setSelected(false);
		}

		// Download states apply only to filter tiles flagged isDownload == 1. Tiles in this branch
		// get this adapter as the image's click listener unless their state turns out to be 3;
		// every other branch clears the listener.
		if (mode == 0 && item.isDownload == 1) {
			holder.downIcon.setVisibility(View.VISIBLE);
			holder.lockIcon.setVisibility(View.GONE);
			holder.downCover.setVisibility(View.VISIBLE);
			holder.state = 0;
			holder.itemImage.setOnClickListener(this);
			//点击过，有记录状态的item
			int state = 0;
			// Without an entry in the state map, the tile stays at state 0 and shows the download
			// icon and cover.
			if(App.getInstance().getMaterialStateMap().get(item.getId()) != null){
				state = App.getInstance().getMaterialStateMap().get(item.getId());
				//如果状态为3却没有下载,config.json则把状态改为0
				if(state==3){
					if(!FileUtil.isFileExist(item.path+"config.json")){
						// Both the stored site info and any task still at state 3 are removed, so
						// neither record keeps the tile in its done state.
						App.getInstance().getDownloadManager().store.deleteSiteInfo(item.getId());
						//把状态改为0,再次下载
						SiteInfoBean downloadSiteInfoBean = App.getInstance().getTaskList().get(item.getId());
						if(downloadSiteInfoBean != null && downloadSiteInfoBean.state==3){
							App.getInstance().getTaskList().remove(item.getId());
						}
						state=0;
					}
				}
			}
			switch (state) {
			case 0:
				holder.downIcon.setVisibility(View.VISIBLE);
				holder.downCover.setVisibility(View.VISIBLE);
				holder.progressBar.setVisibility(View.GONE);
				holder.progressText.setVisibility(View.GONE);
				holder.state = 0;
				break;
			case 1:
				// State 1 with a task at state 6 is drawn like state 0. holder.state stays at the
				// 0 set above, so onClick sees the task's state 6 and re-queues that task.
				if(App.getInstance().getTaskList().get(item.getId()) != null
						&& App.getInstance().getTaskList().get(item.getId()).state == 6){
					LogUtil.debug("SlidingFxAdapter", "taskList state=6");
					holder.downIcon.setVisibility(View.VISIBLE);
					holder.downCover.setVisibility(View.VISIBLE);
					holder.progressBar.setVisibility(View.GONE);
					holder.progressText.setVisibility(View.GONE);
				}else{
					holder.state = 1;
					holder.progressBar.setVisibility(View.VISIBLE);
					holder.progressText.setVisibility(View.VISIBLE);
					holder.downIcon.setVisibility(View.GONE);
					holder.downCover.setVisibility(View.GONE);
					SiteInfoBean siteInfoBean = App.getInstance().getTaskList().get(item.getId());
					if(siteInfoBean != null){
						// Progress uses the on-disk size of the partial file and falls back to the
						// bean's downloadLength when the file is absent.
						File file = new File(siteInfoBean.sFilePath+ File.separator+ siteInfoBean.sFileName);
						long now;
						if(file.exists()){
							now = file.length();
						}else{
							now = siteInfoBean.downloadLength;
						}
						// The percentage is floored to tenths and then integer-divided by 10. For
						// example, 450 of 1000 bytes gives 450/10 = 45, and 999 of 1000 gives 99,
						// so 100 appears only once now equals fileSize.
						int progress = (int)Math.floor((((float)now/(float)siteInfoBean.fileSize)*1000))/10;
						holder.progressBar.setMax(100);
						holder.progressBar.setProgress(progress);
						holder.progressText.setText(progress+"%");
					}else{
						holder.progressBar.setMax(100);
						holder.progressBar.setProgress(0);
						holder.progressText.setText("0%");
					}
				}
				break;
			case 2:
				// State 2 shows the progress views but sets no progress value here.
				LogUtil.debug("SlidingFxAdapter", "case1   View.GONE holder.state = 2  itemposition为"+position);

				holder.state = 2;
				holder.downIcon.setVisibility(View.GONE);
				holder.downCover.setVisibility(View.GONE);
				holder.progressBar.setVisibility(View.VISIBLE);
				holder.progressText.setVisibility(View.VISIBLE);
				break;
			case 3:
				holder.state = 3;
				holder.progressBar.setVisibility(View.GONE);
				holder.downIcon.setVisibility(View.GONE);
				holder.downCover.setVisibility(View.GONE);
				holder.progressText.setVisibility(View.GONE);
				// Clearing isDownload on the list entry, which is the same object as item, makes
				// the next getView take the non-download branch.
				item.isDownload = 0;
				items.get(position).isDownload = 0;
				holder.itemImage.setOnClickListener(null);
				break;
			// State 4 keeps the download icon, cover and click listener as set before the switch.
			// A tap therefore goes to onClick's update path.
			case 4:
				holder.state = 4;
				holder.progressBar.setVisibility(View.GONE);
				holder.progressText.setVisibility(View.GONE);
				//点击下载做的准备
				break;
			case 5:
				holder.state = 5;
				holder.progressBar.setVisibility(View.GONE);
				holder.downIcon.setVisibility(View.VISIBLE);
				holder.downCover.setVisibility(View.VISIBLE);
				holder.progressText.setVisibility(View.GONE);
				break;
			// Unknown state codes draw the download icon and cover but record holder.state 3,
			// which onClick takes no action for.
			default:
				LogUtil.debug("SlidingFxAdapter",
						"default  View.GONE    holder.state = 3    itemposition为"+position);
				holder.state = 3;
				holder.progressBar.setVisibility(View.GONE);
				holder.downIcon.setVisibility(View.VISIBLE);
				holder.downCover.setVisibility(View.VISIBLE);
				holder.progressText.setVisibility(View.GONE);
			}
		} else {
			// For filter tiles, a locked item shows the lock icon and its image has no click
			// listener.
			if (mode == 0 && item.isLock == 1) { //需要解锁
				holder.itemImage.setOnClickListener(null);
				holder.progressBar.setVisibility(View.GONE);
				holder.downCover.setVisibility(View.GONE);
				holder.downIcon.setVisibility(View.GONE);
				holder.lockIcon.setVisibility(View.VISIBLE);
				holder.progressText.setVisibility(View.GONE);
			} else { //已经下载过
				holder.itemImage.setOnClickListener(null);
				holder.downIcon.setVisibility(View.GONE);
				holder.lockIcon.setVisibility(View.GONE);
				holder.downCover.setVisibility(View.GONE);
				holder.progressBar.setVisibility(View.GONE);
				holder.progressText.setVisibility(View.GONE);
			}
		}
		return convertView;
	}

	/**
	 * Only taps on a tile image reach this method, and only for tiles given this listener in
	 * getView. The holder comes from the tag that getView set on the image.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.itemImage: {
					// Kept in a field because the handler's message carries only a version code.
					// The handler reads whichever holder is stored when it runs.
					clickedHolder = (ViewHolder) v.getTag();
					if (clickedHolder == null || clickedHolder.material == null) return;
					downloadUrl = ConfigServer
							.getZoneUrl()
							+ "/themeClient/downloadMaterial.htm?";
					if (App.getInstance().getTaskList().get(clickedHolder.material.getId()) != null) {
						LogUtil.debug("SlidingFxAdapter", "App.getInstance().getTaskList().get(holder1.item.getId()).state"
								+ App.getInstance().getTaskList().get(clickedHolder.material.getId()).state);
					}
					// A task left at state 6 is re-queued directly with its existing bean.
					// getProgress() is divided by 10 for display, so 455 shows as 45%.
					if (App.getInstance().getTaskList().get(clickedHolder.material.getId()) != null
							&& App.getInstance().getTaskList().get(clickedHolder.material.getId()).state == 6
							&&clickedHolder.state != 3) {
						LogUtil.debug("SlidingFxAdapter", "holder1.item.getId()"+ clickedHolder.material.getId());
						LogUtil.debug("SlidingFxAdapter", "holder1.state"+ clickedHolder.state);
						LogUtil.debug("SlidingFxAdapter", "state == 6");
						if (DeviceUtil.isNetworkAvailable(context)) {
							SiteInfoBean siteInfoBean = App
									.getInstance().getTaskList().get(clickedHolder.material.getId());
							App.getInstance().getMaterialStateMap().put(siteInfoBean.materialID , 1);
							DownloadUtils.addDownloadTask(siteInfoBean, context);
							clickedHolder.state = 1;
							clickedHolder.progressBar.setVisibility(View.VISIBLE);
							clickedHolder.progressText.setVisibility(View.VISIBLE);
							clickedHolder.progressBar.setMax(100);
							clickedHolder.progressBar.setProgress(siteInfoBean.getProgress() / 10);
							clickedHolder.progressText.setText(siteInfoBean.getProgress() / 10 + "%");
							clickedHolder.downIcon.setVisibility(View.GONE);
							clickedHolder.downCover.setVisibility(View.GONE);
						} else {
							ToastHelper.showToast(R.string.network_bad, -1,
									Toast.LENGTH_SHORT);
						}
					} else if (clickedHolder.state == 0) {
						//下载具体操作
						if (DeviceUtil.isNetworkAvailable(context)) {
							// A fresh download posts message 1 with oldVerCode 0, and the handler
							// builds the request from that.
							if (clickedHolder.material != null) {
								clickedHolder.progressBar.setVisibility(View.VISIBLE);
								clickedHolder.progressBar.setMax(100);
								clickedHolder.downIcon.setVisibility(View.GONE);
								clickedHolder.downCover.setVisibility(View.GONE);
								clickedHolder.progressText.setVisibility(View.VISIBLE);
								clickedHolder.progressText.setText("0%");
								Message msg = Message.obtain();
								msg.what = 1;
								Bundle b = new Bundle();
								b.putInt("oldVerCode", 0);
								msg.setData(b);
								handler.sendMessage(msg);
							}
						} else {
							ToastHelper.showToast(R.string.network_bad, -1,
									Toast.LENGTH_SHORT);
						}
					} else if (clickedHolder.state == 4) {
						//检查更新
						if (DeviceUtil.isNetworkAvailable(context)) {
							if (clickedHolder.material != null) {
								clickedHolder.progressBar.setVisibility(View.VISIBLE);
								clickedHolder.progressBar.setMax(100);
								clickedHolder.downIcon.setVisibility(View.GONE);
								clickedHolder.downCover.setVisibility(View.GONE);
								clickedHolder.progressText.setVisibility(View.VISIBLE);
								clickedHolder.progressText.setText("0%");
								LogUtil.debug("SlidingFxAdapter",
										"holder1.item.getId()"
												+ clickedHolder.material.getId());
								// An update sends the installed version code from the stored site
								// info, or 0 when none is stored, so the request carries both the
								// old and the new version.
								SiteInfoBean siteInfoBean = App.getInstance().getDownloadManager().store.getSiteInfo(clickedHolder.material
										.getId());
								int oldVersion = 0;
								if (siteInfoBean != null) {
									oldVersion = siteInfoBean.materialVerCode;
								}
								Message msg = Message.obtain();
								msg.what = 1;
								Bundle b = new Bundle();
								b.putInt("oldVerCode", oldVersion);
								msg.setData(b);
								handler.sendMessage(msg);
							}
						} else {
							ToastHelper.showToast(R.string.network_bad, -1,
									Toast.LENGTH_SHORT);
						}
					} else if (clickedHolder.state == 1) { //正在下载状态
					     // While a download runs, a tap only redraws the strip, so getView reads
					     // the current progress again.
					     notifyDataSetChanged();
					} else if (clickedHolder.state == 5) {
						// Resumes the existing task: the state map is set to 1 and the task is
						// added back to the download queue. Nothing happens if no task exists for
						// the material.
						if (DeviceUtil.isNetworkAvailable(context)) {
							if (App.getInstance().getTaskList().get(clickedHolder.material
									.getId()) != null) {
								clickedHolder.state = 1;
								SiteInfoBean siteInfoBean = App
										.getInstance().getTaskList().get(clickedHolder.material.getId());
								clickedHolder.progressBar.setVisibility(View.VISIBLE);
								clickedHolder.progressBar.setMax(100);
								clickedHolder.progressBar.setProgress(siteInfoBean.getProgress() / 10);
								clickedHolder.progressText.setVisibility(View.VISIBLE);
								clickedHolder.progressText.setText(siteInfoBean.getProgress() / 10 + "%");
								clickedHolder.downIcon.setVisibility(View.GONE);
								clickedHolder.downCover.setVisibility(View.GONE);
								App.getInstance().getMaterialStateMap().put(clickedHolder.material.getId(), 1);
								DownloadUtils.addDownloadTask(App.getInstance().getTaskList().get(clickedHolder.material.getId()), context);
								notifyDataSetChanged();
							}
						} else {
							ToastHelper.showToast(R.string.network_bad, -1,
									Toast.LENGTH_SHORT);
						}
					}  else if (clickedHolder.state == 2) {
					} else if (clickedHolder.state == 3) {
					}
				}
			break;
		}

	}

	/**
	 * The handler sets this holder's state to 1 only after startDownload reports success.
	 */
	private ViewHolder clickedHolder; //第一步点击的holder
	/**
	 * Created with the no-argument constructor, so it runs on the thread that built the adapter.
	 * Message 1 starts the download for clickedHolder, and the handler redraws the strip whether
	 * or not the start succeeded.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				if (clickedHolder != null
						&& clickedHolder.material != null) {
					if (msg.getData() != null) {
						LogUtil.debug("SlidingFxAdapter", "holder1.state"+ clickedHolder.state);
						if (startDownload(clickedHolder.material,
								clickedHolder.material.getMaterial_name(),
								clickedHolder.state,
								msg.getData().getInt("oldVerCode", 0))) {
							clickedHolder.state = 1;
						}
						notifyDataSetChanged();
					}
				}
				break;

			default:
				break;
			}
		};
	};

	/**
	 * 开始下载的方法
	 */
	private boolean startDownload(Material material, final String materialName,
			final int stateNum, int oldVersion) {
		// isMusic is "1" when the material names a music id whose site info is missing or has no
		// local music path; a stale record is deleted first. It is "0" when that music is present
		// or the material names no music.
		String musicIdString = "0";
		if (material.music_id > 0) {
			SiteInfoBean musicSiteInfoBean = App.getInstance().getDownloadManager().store
					.getSiteInfo(material.music_id);
			if (musicSiteInfoBean != null) {
				if (TextUtils.isEmpty(musicSiteInfoBean.getMusicPath())) {//如果音乐本地不存在
					App.getInstance().getDownloadManager().store.deleteSiteInfo(material.music_id);//再请求音乐下载
					musicIdString = "1";
				}else{
					musicIdString = "0";
				}
			}else{
				musicIdString = "1";
			}
		}
		// Example: locale "en", material 7, old version 0, new version 3 and no music give
		// downloadUrl + "lang=en&osType=1&materialId=7&verCode=0&newVerCode=3&isMusic=0".
		String urlPost =downloadUrl
				+ "lang=" + App.localeName + "&osType=1"
				+ "&materialId=" + material.getId() + "&verCode=" + oldVersion
				+ "&newVerCode=" + material.getVer_code() + "&isMusic="
				+ musicIdString;
		String filePath = FileManager.getMaterialDir();
		String materialId = "" + material.getId();
		String name = material.getMaterial_name();
		String materialIcont = material.getMaterial_icon();
		int id = material.getId();
		int materialType = material.getMaterial_type();
		int materialVerCode = material.getVer_code();
		int materialFileSize = material.getFile_size();
		double price = material.getPrice();
		String paper = material.getMaterial_paper();
		String detail = material.getMaterial_detail();
		String pubTime = material.getPub_time();
		int ifNew = material.getIs_new();
		String url = material.getMaterial_pic();
		int materialSort = material.getMaterial_sort();
		Gson gson = new Gson();
		// Gson serializes a null item list as the text "null", which still passes the non-empty
		// check below.
		String itemListEffectValue = gson.toJson(material.getItemlist());
		LogUtil.debug("SlidingFxAdapter", "itemList为"+itemListEffectValue);
		if(itemListEffectValue!=null &&itemListEffectValue.trim().length()>0){
			// The caller's tile state is stored in the bean. State 4 also tags the bean "supdate";
			// other states use an empty tag.
			SiteInfoBean siteInfoBean = new SiteInfoBean(urlPost, filePath,
					materialId, 0, name,
					materialIcont, id, material.music_id,
					materialType, oldVersion, materialVerCode, price, paper,
					detail, pubTime, ifNew, url, materialSort,
					itemListEffectValue, materialFileSize, stateNum,1, null, null, null,
					stateNum == 4 ? "supdate" : "");
			String[] startDownload = DownloadUtils.startDownload(siteInfoBean,
					context);
			// A second array element of "0" signals a normal start. Any other value returns false,
			// and the handler then leaves clickedHolder.state unchanged.
			if (startDownload[1] != null && startDownload[1].equals("0")) { //正常下载
				return true;
			}
		}else{
			ToastHelper.showToast(R.string.download_fail_try_again, -1, Toast.LENGTH_SHORT);
		}
		return false;
	}

	/**
	 * Holder reused for each tile view. It is also the tag of the tile image, which links a tap
	 * back to its views and material.
	 */
	public class ViewHolder {
		public ImageView itemImage;
		public TextView itemText;
		public ImageView marker;
		public ImageView downIcon; // 下载图标
		public ImageView lockIcon; // 解锁图标
		public View downCover; // 下载时阴影
		public VerticalProgressBar progressBar; // 进度条
		public TextView progressText; // 进度数字
		public Material material; // 数据
		/**
		 * State code copied from the state map in getView and updated by taps. onClick branches on
		 * it: 0 is a new download, 1 is downloading, 4 is an update, 5 is a resume, and 2 and 3
		 * take no action.
		 */
		public int state = 0;
	}
}
