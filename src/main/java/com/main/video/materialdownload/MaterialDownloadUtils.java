/*
 * Keeps the app-wide material state map in step with download records, checks connectivity and
 * free storage, reads size files, and queues theme-material downloads. Both the task list of
 * download records and the material state map come from the App instance. updateMaterialStates
 * turns each record's state into a map state, and downloadMaterials sets a material's map state to
 * 1 once its download starts. Before the first update with an empty task list, the saved records
 * are restored so that the lookups find them.
 */
package com.main.video.materialdownload;

import android.app.AlertDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.StatFs;

import com.google.gson.Gson;
import com.main.video.App;
import com.main.video.effect.FileManager;
import com.main.video.gsonentity.Material;
import com.main.video.gsonentity.SiteInfoBean;
import com.main.video.tool.LogUtil;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.List;
import java.util.Map;

import org.dradelor.videoeditor.database.ConfigServer;

/**
 * 空间计算类
 */
public class MaterialDownloadUtils {
	public static int[] materialIds = null;

	private static AlertDialog alertDialog = null;

	/**
	 * Last value produced by readSizeFile, shared by all of its callers.
	 */
	private static int cachedFileSize;
	private static boolean downloading = false;
	/**
	 * Starts at 0 and becomes -1 after the first restore; nothing here sets it back, so records
	 * are restored at most once.
	 */
	private static int initState = 0;

	/**
	 * 更新材料包的状态
	 *
	 * @param context
	 * @param items
	 */
	public static void updateMaterialStates(Context context, List<Material> items) {
		LogUtil.debug("ServiceUtils", "App.getInstance().getTaskList().size()" + App.getInstance().getTaskList().size());

		// 没有任务时只加载一次本地记录
		if (App.getInstance().getTaskList().size() == 0 && initState == 0) {
			initState = -1;
			App.getInstance().getDownloadManager().restoreRecords();
		}
		
		// Each item is matched to its download record by id, which yields the map state. Record
		// state 2 gives 2, and state 3 gives 4 or 3. States 1 and 6 give 5, and state 4 gives 4.
		// Any other state gives 1.
		if (null != items && items.size() > 0) {
			Map<Integer, Integer> materialMap = App.getInstance().getMaterialStateMap();
			for (Material item : items) {
				// Items already at map state 1 are left as they are and not checked against their
				// record.
				if (!(materialMap.containsKey(item.getId()) && materialMap.get(item.getId()) == 1)) {// 如果不存在，或者materialMap的状态不为1，则要判断本地记录

					SiteInfoBean bean = MaterialDownloadUtils.getSiteInfo(item.getId());
					if (bean != null) {
						LogUtil.debug("ServiceUtils", "bean.materialVerCode" + bean.materialVerCode);
						LogUtil.debug("ServiceUtils", "item.getVer_code()" + item.getVer_code());
						LogUtil.debug("ServiceUtils", "bean.state" + bean.state);
					}
					LogUtil.debug("ServiceUtils", "bean为空");

					if (bean != null && bean.state == 2) {
						materialMap.put(item.getId(), 2);
						continue;
					} else if (bean != null && bean.state == 3) {// 服务端的版本号比本地的高，设置成——更新
						// A stored version code of 0 never counts as outdated. Stored 3 against
						// server 5 gives map state 4, and the record is put back in the task list
						// under the same id.
						if (!(bean.materialVerCode == 0) && bean.materialVerCode < item.getVer_code()) {
							materialMap.put(item.getId(), 4);
							App.getInstance().getTaskList().remove(item.getId());
							App.getInstance().getTaskList().put(item.getId(), bean);
						} else {
							materialMap.put(item.getId(), 3);
						}
					} else if (bean != null && bean.state == 6) {
						LogUtil.debug("ServiceUtils", "bean.state == 6,materialMap.put(item.getId(), 5)");
						materialMap.put(item.getId(), 5);
					} else if (bean != null && bean.state == 1) {
						materialMap.put(item.getId(), 5);
						continue;
					} else if (bean != null && bean.state == 4) {
						materialMap.put(item.getId(), 4);
					} else if (bean!=null && (bean.state==0 || bean.state==-1)) {
						materialMap.put(item.getId(), 1);
					} else if(bean!=null) {
						materialMap.put(item.getId(), 1);
						continue;
					}
					LogUtil.debug("ServiceUtils", "Material_name=" + item.getMaterial_name()
							+ "  materialID=" + item.getId() + "   下载materialID=" + materialMap.get(item.getId()));
					if (bean != null) {
						LogUtil.debug("ServiceUtils", "  bean.state" + bean.state);

					}

				}
			}
		}
	}
	
	public static synchronized boolean isNetworkAvailable(Context context) {
		// 获得手机所有连接管理对象（包括对wi-fi,net等连接的管理）
		ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

		// 获得网络连接信息
		NetworkInfo networkINfo = null;
		if (connectivity != null) {
			networkINfo = connectivity.getActiveNetworkInfo();
		}

		if (networkINfo != null && networkINfo.isAvailable()) {
			// A mobile connection whose subtype is "UNKNOWN" counts as having no network, even
			// when it is connected.
			if (networkINfo.getTypeName().equals("mobile") && networkINfo.getSubtypeName().equals("UNKNOWN")) {
				return false;
			}

			// Returns true when the state is CONNECTED, otherwise falls back to isConnected().
			return ((NetworkInfo.State.CONNECTED.compareTo(networkINfo.getState()) == 0)
					? true : networkINfo.isConnected()) ? true : false;
		}
		return false;
	}
	
	public static long getInternalAvailableBytes() {
		File path = Environment.getDataDirectory();
		StatFs stat = new StatFs(path.getPath());
		long blockSize = stat.getBlockSize();
		long availableBlocks = stat.getAvailableBlocks();
		// Free bytes are free blocks times block size, for example 1000 blocks of 4096 bytes give
		// 4,096,000.
		return availableBlocks * blockSize;
	}
	
	// 可用的外存的空间
	public static long getExternalAvailableBytes() {
		long availableBlocks = getExternalAvailableBlocks();
		long blockSize = getExternalBlockSize();

		return availableBlocks * blockSize;
	}

	/**
	 * Returns -1 instead of a count when external storage is not mounted.
	 */
	public static long getExternalAvailableBlocks() {
		long blocks;
		String extState = Environment.getExternalStorageState();
		if (Environment.MEDIA_MOUNTED.equals(extState)) {
			File path = Environment.getExternalStorageDirectory();
			StatFs stat = new StatFs(path.getPath());
			blocks = stat.getAvailableBlocks();
		} else {
			blocks = -1;
		}

		return blocks;
	}

	/**
	 * Like the block count, gives -1 when external storage is not mounted.
	 */
	public static long getExternalBlockSize() {
		long size;
		String extState = Environment.getExternalStorageState();
		if (Environment.MEDIA_MOUNTED.equals(extState)) {
			File path = Environment.getExternalStorageDirectory();
			StatFs stat = new StatFs(path.getPath());
			size = stat.getBlockSize();
		} else {
			size = -1;
		}

		return size;
	}
	
	/**
	 * Returns null when the task list is null or holds no record for this id.
	 */
	public synchronized static SiteInfoBean getSiteInfo(int materialID) {
		SiteInfoBean siteInfo = null;
		if (App.getInstance().getTaskList() != null) {
			siteInfo = App.getInstance().getTaskList().get(materialID);
		}
		return siteInfo;
	}

	/**
	 * Reads a 4-byte big-endian int from the file at path plus ".size" and stores it in
	 * cachedFileSize. An empty file gives 0.
	 */
	public static int readSizeFile(String path) {
		try {
			File sizeFile = new File(path + ".size");

			DataInputStream inputStream = new DataInputStream(new FileInputStream(sizeFile));

			try {
				if (inputStream.available() == 0 || inputStream == null) {
					cachedFileSize = 0;
				} else {

					cachedFileSize = inputStream.readInt();
				}
			} finally {
				inputStream.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
			// an unreadable size file gives 0, not the size left from an earlier file
			cachedFileSize = 0;
		}
		return cachedFileSize;
	}
	
	/**
	 * Queues the download of each theme material (type 5, or 6 for the built-in 3D themes) that is
	 * neither downloaded nor downloading; the package goes to the new-theme directory, where the
	 * theme engine looks for "<id>material/".
	 */
	public static void downloadMaterials(Context context, List<Material> materials) {
		// A null context, an empty list or no usable network queues nothing.
		if (context == null || materials == null || materials.isEmpty() || !isNetworkAvailable(context)) {
			return;
		}
		for (Material material : materials) {
			Integer state = App.getInstance().getMaterialStateMap().get(material.getId());
			SiteInfoBean record = App.getInstance().getTaskList().get(material.getId());
			// Skips materials whose map state is already 1, and those whose record state is 0 or
			// -1.
			if ((state != null && state == 1) || (record != null && (record.state == 0 || record.state == -1))) {
				continue;
			}
			// The request always sends verCode=0, so the full package is fetched. For id 12,
			// version 3 and no music, the URL ends in
			// "materialId=12&verCode=0&newVerCode=3&isMusic=0".
			String url = ConfigServer.getZoneUrl() + "/themeClient/downloadMaterial.htm?" + "lang="
					+ App.localeName + "&osType=1&materialId=" + material.getId() + "&verCode=0&newVerCode="
					+ material.getVer_code() + "&isMusic=" + (material.getMusic_id() > 0 ? "1" : "0");
			SiteInfoBean bean = new SiteInfoBean(url, FileManager.getNewThemeDir(), "" + material.getId(), 0,
					material.getMaterial_name(), material.getMaterial_icon(), material.getId(),
					material.getMusic_id(), material.getMaterial_type(), 0, material.getVer_code(),
					material.getPrice(), material.getMaterial_paper(), material.getMaterial_detail(),
					material.getPub_time(), material.getIs_new(), material.getMaterial_pic(),
					material.getMaterial_sort(), new Gson().toJson(material.getItemlist()), material.getFile_size(),
					0, 1, null, null, null, "");
			String[] result = DownloadUtils.startDownload(bean, context);
			// Only a "0" in the second result slot sets map state 1, so that later calls skip this
			// material.
			if (result[1] != null && result[1].equals("0")) {
				App.getInstance().getMaterialStateMap().put(material.getId(), 1);
			}
		}
	}

	/**
	 * Checks the given path on the local file system, even though the parameter is named like a
	 * URL.
	 */
	public static boolean fileExists(String urlPath) {
		return new File(urlPath).exists();
	}
}
