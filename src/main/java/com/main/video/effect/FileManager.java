/*
 * Builds, and often creates, the app's storage paths for exports, caches, workspace data and
 * downloads, and names exported and trimmed video files. Most paths hang off getStorageRoot, which
 * picks primary external storage or a secondary card from the mount state and the user's storage
 * choice. getSdCardPath resolves that card lazily and caches the storage map in a static field.
 * Trimmed file names come from findFilesMatching, which scans the selected DCIM export folder, and
 * nextFileIndex, which picks the next numeric suffix.
 */
package com.main.video.effect;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;

import com.main.video.App;
import com.main.video.activity.Tools;
import com.main.video.tool.LogUtil;
import com.main.video.util.DeviceUtil;
import com.main.video.util.FileMd5Util;
import com.main.video.util.FileUtil;
import com.main.video.util.SdCardUtil2;
import com.main.video.util.TimeUtil;
import hl.productor.fxlib.FxConfig;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class FileManager  {
	public static final String dcimVideoshowPath = "DCIM" + File.separator
			+ "1Videoshow" + File.separator;
	public static final String dcimCameraPath = "DCIM" + File.separator
			+ "V Camera" + File.separator;
	public static final String tmpDirName = "tmp" + File.separator;

	/**
	 * Shared result list for findFilesMatching; each call replaces it with a new list before
	 * scanning.
	 */
	private static List<String> fileNames = new ArrayList<String>();

	public static final String preloadMusicDir = FileUtil.getDataRootDir() + "/music/preload/";

	/**
	 * Filled by getSdCardPath on first use, then reused on every later call without being
	 * refreshed.
	 */
	static Map<String,File> externalSdCardDirs = null;
	
	/**
	 * 得到外置SD卡路径
	 */
	public static String getSdCardPath() {
		if(externalSdCardDirs==null){
			externalSdCardDirs = SdCardUtil2.getStorageDirectories();
		}
		
		String externalSdCard = null;
		// Fallback order is the map's externalSdCard entry, then Tools.getSdCardPath, then primary
		// external storage.
		File externalSdCardFile =  externalSdCardDirs.get("externalSdCard");
		if(externalSdCardFile==null){
			externalSdCard = Tools.getSdCardPath();
			
			if(externalSdCard==null){
				externalSdCard = getExternalStoragePath();
			}
			
		}else{
			externalSdCard = externalSdCardFile.getAbsolutePath();
		}
		return externalSdCard;
	}
	
	public static String getExternalStoragePath() {
		return Environment.getExternalStorageDirectory().getAbsolutePath();
	}

	/**
	 * Read-only media counts as mounted, so callers may get a root they cannot write to.
	 */
	public static boolean isSdCardMounted() {
		String state = Environment.getExternalStorageState();
		return (Environment.MEDIA_MOUNTED.equals(state) || Environment.MEDIA_MOUNTED_READ_ONLY
				.equals(state));
	}

	public static String getImageCacheDir() {
		String result = null;
		String path = getVideoshowDir();
		if (path != null) {
			result = path + "imagecache" + File.separator;
			FileUtil.createDir(result);
		}
		return result;
	}

	public static String getWorkspaceDir() {
		String result = null;
		String path = getVideoshowDir();
		if (path != null) {
			result = path + "workspace" + File.separator;
			FileUtil.createDir(result);
		}
		return result;
	}

	/**
	 * Returns null when the public DCIM folder is missing and cannot be created.
	 */
	public static File getDcimDir() {
		File result = null;
		result = Environment
				.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
		if (!result.exists()) {
			if (!result.mkdirs())
				result = null;
		}
		return result;
	}
	

	public static String getTmpDir() {
		String result = null;
		String path = getVideoshowDir();
		if (path != null) {
			result = path + "tmp" + File.separator;
			FileUtil.createDir(result);
		}
		return result;
	}

	public static String getCameraDir() {
		String result = null;
		String path = getStorageRoot();
		if (path != null) {
			result = path + File.separator + dcimCameraPath;
			FileUtil.createDir(result);
		}
		return result;
	}

	public static String getDefaultCameraDir() {
		return getCameraDir();
	}

	public static String getVideoshowDir() {
		String result = null;
		result = getStorageRoot() + File.separator + "1Videoshow" + File.separator;
		return result;
	}
	/**
	 * 得到保存视频和照片路径的根,默认根据用户选择保存路径
	 */
	public static String getStorageRoot(){
		String result = null;
		// With primary storage mounted, the user's second-storage choice decides; with it
		// unmounted, the secondary card path is used whatever the choice.
		if(isSdCardMounted()){
			if(App.isSecondStorageSelected()){
				result = getSdCardPath();
			}else{
				result = getExternalStoragePath();
			}
		}else{
			result = getSdCardPath();	
		}
		return result;
	}
	
	/**
	 * 得到导出视频存放的目录路径
	 */
	public static String getDcimVideoshowDir() {
		String result = null;
		String path = getStorageRoot();
		result = path + File.separator + dcimVideoshowPath;
		// Creates the folder, which the getDcimDirByType family does not do.
		FileUtil.createDir(result);
		return result;
	}

	/**
	 * 根据当前语言环境得到默认的视频文件名字
	 * 
	 * @param context
	 * @return
	 */
	public static String getFileNameByLanguage(Context context, String extType) {
		String fileName = "";
		if (context == null)
			return fileName;
		// The count is recorded before it is read, so the value read below already reflects this
		// call.
		DeviceUtil.recordExportCount(context);
		int count = DeviceUtil.getExportCount(context);
		// Only zh-CN and zh-TW embed the export count; every other locale gets
		// Video_<timestamp>_by_videoshow plus extType.
		if (DeviceUtil.getLocaleString(context).equals("zh-CN")) {
			fileName = String.format("乐秀视频第%d部_%s", count,
					TimeUtil.formatTimestamp(TimeUtil.getCurrentTime(), false))
					+ extType;
		} else if (DeviceUtil.getLocaleString(context).equals("zh-TW")) {
			fileName = String.format("樂秀視頻第%d部_%s", count,
					TimeUtil.formatTimestamp(TimeUtil.getCurrentTime(), false))
					+ extType;
		} else {
			fileName = String.format("Video_%s_by_videoshow",
					TimeUtil.formatTimestamp(TimeUtil.getCurrentTime(), false))
					+ extType;
		}
		LogUtil.debug("FileManager", "FileManager.getFileNameByCurrentLuanguge fileName = "+fileName);
		return fileName;
	}

	/**
	 * Builds <base>_<NN><extType> from fileName's base name, where NN is one past the highest
	 * suffix already in the selected DCIM folder. For example, "clip.mp4" with clip_07.mp4 present
	 * gives index 8 and "clip_08.mp4"; with clip_12.mp4 present it gives "clip_13.mp4".
	 */
	public static String getTrimFileName(Context context, String extType,
			String fileName) {
		String result = null;
		int index;
		String localPath = "";
		if (context == null) {
			return "";
		}
		if ((null != fileName) && (fileName.length() > 0)) {
			int dot = fileName.lastIndexOf('.');
			// Strips the extension when there is one: "clip.mp4" and "clip." give "clip", and
			// "clip" stays "clip".
			localPath = (dot > -1) ? fileName.substring(0, dot) : fileName;
		}
		index = nextFileIndex(findFilesMatching(localPath + "_"));
		
		// With no matching file nextFileIndex returns 0, giving "clip_00" plus extType; a null or
		// empty fileName leaves the base empty, so the keyword is just "_".
		if (index < 10) {
			result = localPath + "_0" + index + extType;
		} else {
			result = localPath + "_" + index + extType;
		}
		LogUtil.debug("FileManager", "getTrimFileName = " + result);
		return result;
	}

	/**
	 * 根据名字中的关键字，找到匹配的文件
	 * 
	 * @param keyword
	 * @return
	 */
	public static List<String> findFilesMatching(final String keyword) {
		fileNames = new ArrayList<String>();
		// 3 is neither 1 nor 2, so this resolves under getStorageRoot.
		String path = getDcimDirByType(3);
		File folder = new File(path);
		folder.listFiles(new FileFilter() {
			@Override
			public boolean accept(File file) {
				String name = file.getName();
				if (name.indexOf('.') == -1) {
					return false;
				}
				if (name.contains(keyword)) {
					fileNames.add(name);
					return true;
				} else {
					return false;
				}
			}
		});
		return fileNames;
	}

	/**
	 * find the next unique index
	 * 
	 * @return
	 */
	public static int nextFileIndex(List<String> files) {
		int maxIndex = 0;
		if (files == null || files.size() == 0) {
			return maxIndex;
		}
		for (int i = 0; i < files.size(); i++) {
			String name = files.get(i);
			int indexPos = name.lastIndexOf("_");
			int indexPos2 = name.lastIndexOf(".");
			int val = 0;
			if ((indexPos >= 0) && (indexPos2 > (indexPos + 1))) {
				try {
					val = Integer.valueOf(name.substring(indexPos + 1,
							indexPos2));
				} catch (Exception e) {
				}
				if (maxIndex < val) {
					maxIndex = val;
				}
			}
		}
		return maxIndex + 1;
	}

	public static String getEncodeFilePath() {
		return FileManager.getTmpDir() + "encode.m4v";
	}

	public static String getBlankAudioPath() {
		return FileManager.getVideoshowDir() + "blank.aac";
	}

	public static String getVideoCapturePath() {
		return FileManager.getVideoshowDir()+"videoCapture.jpg";
	}
	
	/**
	 * Returns at once; the worker deletes the workspace tmp folder, then the FFVideo Preview and
	 * Tmp folders under the selected root.
	 */
	public static void clearCacheAsync() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				FileUtil.deleteDir(getTmpDir());
				clearPreviewAndTmp();
			}
		}).start();
	}

	/**
	 * 清除默认存储位置下的 FFVideo 预览和 Tmp 缓存。
	 */
	public static void clearPreviewAndTmp() {
		String defaultFFVideoPath = getPreviewDir(3);
		FileUtil.deleteDir(defaultFFVideoPath);
		String defaultTmpFFVideoPath = getTmpDirByType(3);
		FileUtil.deleteDir(defaultTmpFFVideoPath);

	}

	public static void clearPreviewDir(int storagePlace) {
		String defaultFFVideoPath = getPreviewDir(storagePlace);
		FileUtil.deleteDir(defaultFFVideoPath);
	}

	public static String getPreviewDir(int storagePlace) {
		return getFFVideoDir(storagePlace) + "Preview" + File.separator;
	}

	public static String getTmpDirByType(int storagePlace) {
		return getFFVideoDir(storagePlace) + "Tmp" + File.separator;
	}

	public static String getExportDir(int storagePlace) {
		return getFFVideoDir(storagePlace) + "Export" + File.separator;
	}

	// storagePlace: 1 = internal storage, 2 = SD card, otherwise the selected storage root
	public static String getFFVideoDir(int storagePlace) {
		String result = (1 == storagePlace ? getExternalStoragePath()
				: 2 == storagePlace ? getSdCardPath() : getStorageRoot())
				+ File.separator + "1Videoshow"
				+ File.separator + "FFVideo" + File.separator;
		return result;
	}

	public static String getDcimDirByType(int storagePlace) {
		String result = (1 == storagePlace ? getExternalStoragePath()
				: 2 == storagePlace ? getSdCardPath() : getStorageRoot())
				+ File.separator
				+ dcimVideoshowPath;
		return result;
	}

	/**
	 * Builds the same path as getDcimDirByType and getVideoDirByType, and none of the three
	 * creates the folder.
	 */
	public static String getAlbumDirByType(int storagePlace) {
		String result = (1 == storagePlace ? getExternalStoragePath()
				: 2 == storagePlace ? getSdCardPath() : getStorageRoot())
				+ File.separator
				+  dcimVideoshowPath;
		return result;
	}

	public static String getVideoDirByType(int storagePlace) {
		String result = (1 == storagePlace ? getExternalStoragePath()
				: 2 == storagePlace ? getSdCardPath() : getStorageRoot())
				+ File.separator
				+  dcimVideoshowPath;
		return result;
	}

	public static String getCacheSubdir() {
		return "1Videoshow" + File.separator + "cache";
	}

	public static Bitmap getAppIconBitmap(int iconId) {
		Bitmap iconBitmap = null;
		Context context = App.getInstance().getApplicationContext();
		iconBitmap = FileUtil.decodeResource(context,iconId);
		return iconBitmap;
	}

	public static Bitmap decodeFile(String filePath) {
		return  FileUtil.decodeFile(filePath, (BitmapFactory.Options) null);
	}
	
	public static Bitmap decodeFileWithOptions(String path, BitmapFactory.Options options) {
		return FileUtil.decodeFile(path, options);
	}

	public static String getVoiceDir() {
		String result = null;

		String path = getStorageRoot();
		// Lives under the hidden .1Videoshow folder of the selected root, unlike the visible
		// 1Videoshow used by getVideoshowDir.
		result = path + File.separator + ".1Videoshow" + File.separator + "workspace"
				+ File.separator + "voice" + File.separator;
		FileUtil.createDir(result);

		return result;
	}

	/**
	 * 音频缓存目录
	 * @return
	 */
	public static String getAudioCacheDir() {
		// Always under primary external storage whatever the user's storage choice, and returned
		// without a trailing separator.
		String result = Environment.getExternalStorageDirectory()
				.getAbsolutePath()
				+ "/.1vv/" + "audio";
		FileUtil.createDir(result);
		return result;
	}

	/**
	 * @function 获取内容原始文件保存目录
	 * @return result
	 */
	public static String getMaterialDir(){
		// Same primary-storage, hidden .1vv placement as getAudioCacheDir.
		String result=Environment.getExternalStorageDirectory()
				.getAbsolutePath()
				+"/.1vv/"+"material";
		FileUtil.createDir(result);
		return result;
	}


	/**
	 * 获得音乐下载保存的文件夹路径
	 * 
	 * @return
	 */
	public static String getMusicDownloadDir() {
		String result = Environment.getExternalStorageDirectory()
				.getAbsolutePath() + "/.1vv/music/download";
		FileUtil.createDir(result);
		return result;
	}

	/**
	 * codecCpuType 1 selects the v6 library and any other value the x86 one; both sit in the files
	 * folder of the app's data directory.
	 */
	public static String getFfmpegLibPath(int codecCpuType) {
		String result = null;
		String libraryPath = null;

		PackageManager pm = App.getInstance().getPackageManager();
		try {
			ApplicationInfo appInfo = pm.getApplicationInfo(App.getInstance()
					.getPackageName(), 0);
			libraryPath = appInfo.dataDir + File.separator + "files";
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		if (codecCpuType == 1) {
			result = libraryPath + File.separator + "libffmpegv6.so";
		} else {
			result = libraryPath + File.separator + "libffmpegx86.so";
		}
		return result;
	}

	/**
	 * @function 获取预装音乐目录
	 * @return result
	 */
	public static String getPreloadMusicDir(){
		String result = null;
		result=FileUtil.getDataRootDir() + File.separator
				+ "music" + File.separator + "preload" + File.separator;
		return result;
	}

	/**
	 * @function 获取主题目录
	 * @return result
	 */
	public static String getThemeDir(){
		String result = null;
		result=FileUtil.getDataRootDir() + File.separator
				+ "theme" + File.separator;
		return result;
	}
    public static String getNewThemeDir(){
        String result = null;
        result=FileUtil.getDataRootDir() + File.separator
                + "theme_new" + File.separator;
        return result;
    }


	public static String getDatabasesDir(){
		String path = getStorageRoot();
		// Follows the storage choice under the hidden .1Videoshow workspace, while getUserDbFile
		// below resolves into the app's own database directory instead.
		String databasesPath = path + File.separator + ".1Videoshow" + File.separator
				+ "workspace" + File.separator + "databases" + File.separator;
		FileUtil.createDir(databasesPath);
		return databasesPath;
	}

	public static File getUserDbFile(Context context){
		return context.getDatabasePath("VideoShowUserDB.db");
	}

	public static String getAddefulticonDir(){
		String path = getStorageRoot();
		String addefulticonPath = path + File.separator + ".1Videoshow" + File.separator + "addefulticon" + File.separator;
		FileUtil.createDir(addefulticonPath);
		return addefulticonPath;
	}

    /**
     * 字体文件资源存放路径
     * @return
     */
    public static String getFontsDir(){
        String path = getStorageRoot();
        // Visible 1Videoshow folder, unlike the hidden .1Videoshow used for addefulticon and
        // selfexport.
        String fontsPath = path + File.separator + "1Videoshow" + File.separator + "fonts" + File.separator;
        FileUtil.createDir(fontsPath);
        return fontsPath;
    }

	public static String getSelfExportDir(){
		String path = getStorageRoot();
		String selfexportPath = path + File.separator + ".1Videoshow" + File.separator + "selfexport" + File.separator;
		FileUtil.createDir(selfexportPath);
		return selfexportPath;
	}

	

	/**
	 * 获取图片缓存文件路径
	 * 
	 * @param mediaPath
	 *            原文件路径
	 * @return
	 */
	public static String getImageCachePath(String mediaPath) {
		// 生成文件夹
		String path = getStorageRoot();
		String cachePath;
		cachePath = path + File.separator + ".1Videoshow" + File.separator
				+ "imagecache" + File.separator;
		FileUtil.createDir(cachePath);
		String cacheFileName = "";
		// Times the MD5 step for the debug log below.
		TimeUtil.markStartTime();
		int renderFlag = FxConfig.getRenderFlag(true);
		// Joins the source file's MD5, the render flag and the source extension, so photo.jpg with
		// render flag 1 maps to <md5>.1.jpg, and the same file under another flag gets its own
		// entry.
		cacheFileName = (FileMd5Util.md5File(mediaPath)) + "." + renderFlag
				+ "." + FileUtil.getExtension(mediaPath);
		LogUtil.debug(null, "CacheImage md5 file time:"
				+ TimeUtil.getElapsedTime());
		cachePath += cacheFileName;
		return cachePath;
	}
}
