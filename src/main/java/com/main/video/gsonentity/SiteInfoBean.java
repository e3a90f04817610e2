package com.main.video.gsonentity;

import java.io.File;
import java.io.Serializable;

import com.main.video.materialdownload.DownloadListener;
import com.main.video.materialdownload.MaterialDownloadTask;

/**
 * The record of one material download: where it comes from (zipUrl), where it goes
 * (sFilePath/sFileName, unpacked into "<file>material/"), its progress and state, and the material
 * it is for. States: -1 queued, 0 downloading, 1 paused, 2 stored, 3 done, 6 failed.
 */
public class SiteInfoBean implements Serializable {
	private static final long serialVersionUID = 1L;

	public String zipUrl;
	public String sFilePath;
	public String sFileName;
	public int nSplitter;
	public int place;
	public int state;
	public int fileSize;
	public int downloadLength;
	public int downloadstateHeader;
	public int isFirstUrl = 1;
	public String logId = "";
	public int flagProcess;
	public String updateFlag = "";

	public int materialID;
	public int musicID;
	public int materialType;
	public int materialOldVerCode;
	public int materialVerCode;
	public int materialSort;
	public int materialIsNew;
	public double materialPrice;
	public String materialName;
	public String materialIcon;
	public String materialPaper;
	public String materialDetail;
	public String materialPubTime;
	public String materialPic;
	public String itemList;

	public transient DownloadListener listener;
	public transient DownloadListener notification;
	public transient MaterialDownloadTask siteFileFecth;

	public SiteInfoBean() {
	}

	public SiteInfoBean(String zipUrl, String sFilePath, String sFileName, int nSplitter,
			String materialName, String materialIcon, int materialID, int musicID,
			int materialType, int materialOldVerCode, int materialVerCode, double materialPrice,
			String materialPaper, String materialDetail, String materialPubTime, int materialIsNew,
			String materialPic, int materialSort, String itemList, int fileSize, int state,
			int downloadstateHeader, DownloadListener listener, DownloadListener notification,
			MaterialDownloadTask siteFileFecth, String updateFlag) {
		this.zipUrl = zipUrl;
		this.sFilePath = sFilePath;
		this.sFileName = sFileName;
		this.nSplitter = nSplitter;
		this.materialName = materialName;
		this.materialIcon = materialIcon;
		this.materialID = materialID;
		this.musicID = musicID;
		this.materialType = materialType;
		this.materialOldVerCode = materialOldVerCode;
		this.materialVerCode = materialVerCode;
		this.materialPrice = materialPrice;
		this.materialPaper = materialPaper;
		this.materialDetail = materialDetail;
		this.materialPubTime = materialPubTime;
		this.materialIsNew = materialIsNew;
		this.materialPic = materialPic;
		this.materialSort = materialSort;
		this.itemList = itemList;
		this.fileSize = fileSize;
		this.state = state;
		this.downloadstateHeader = downloadstateHeader;
		this.listener = listener;
		this.notification = notification;
		this.siteFileFecth = siteFileFecth;
		this.updateFlag = updateFlag;
	}

	/** Progress in tenths of a percent, 0..1000. */
	public int getProgress() {
		if (fileSize <= 0) {
			return 0;
		}
		long p = (long) downloadLength * 1000L / fileSize;
		return (int) Math.max(0, Math.min(1000, p));
	}

	/** Progress in whole percent, 0..100, for the progress text. */
	public int getProgressText() {
		return getProgress() / 10;
	}

	public void setFlagProcess(int flagProcess) {
		this.flagProcess = flagProcess;
	}

	/** The unpacked "<id>material/" directory of this download. */
	public String getMaterialDir() {
		String dir = sFilePath != null && sFilePath.endsWith(File.separator) ? sFilePath : sFilePath + File.separator;
		return dir + materialID + "material" + File.separator;
	}

	/**
	 * The music file of a downloaded music material: music.<extension of materialPic> in its
	 * unpacked directory, "" when no such file is there.
	 */
	public String getMusicPath() {
		String ext = "mp3";
		if (materialPic != null) {
			int dot = materialPic.lastIndexOf('.');
			if (dot >= 0 && dot > materialPic.lastIndexOf('/') && dot < materialPic.length() - 1) {
				ext = materialPic.substring(dot + 1);
			}
		}
		String path = getMaterialDir() + "music." + ext;
		return new File(path).exists() ? path : "";
	}
}
