package com.main.video.materialdownload;

import android.content.Context;
import android.os.Handler;

import com.main.video.App;
import com.main.video.effect.FileManager;
import com.main.video.effect.FxManager;
import com.main.video.event.EventBus;
import com.main.video.gsonentity.FileAccess;
import com.main.video.gsonentity.SiteInfoBean;
import com.main.video.net.ApiClient;
import com.main.video.net.StartConfigLoader;
import com.main.video.common.FileCopier;
import com.main.video.tool.LogUtil;
import com.main.video.util.DeviceUtil;
import com.main.video.util.FileMover;
import com.main.video.util.FileUtil;
import com.main.video.util.UrlUtil;
import com.videoshow.editor.videoslide.R;
import com.vv.vs.Api.VSCommunityUtils;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.ProtocolException;
import java.net.URL;

import org.json.JSONObject;
import org.dradelor.videoeditor.database.ConfigServer;

/**
 * A Thread that is used once: the constructor prepares the files, and start() runs the transfer;
 * stop and error handling also report through the shared SiteInfoBean.
 */
public class MaterialDownloadTask extends Thread {
    private SiteInfoBean siteInfo = null;
    /**
     * Total length reported by the server; -1 means not known yet, and the server query returns -2
     * after an HTTP error.
     */
    private long fileLength = -1;
    /**
     * True only when no partial file existed at construction, so run() must fetch the length and
     * write the size file before downloading.
     */
    private boolean needLengthFetch = true;
    public boolean paused = false;
    public boolean stopRequested = false;
    /**
     * Set when the constructor found a complete file and already finished it, so run() has nothing
     * to transfer.
     */
    public boolean alreadyDownloaded = false;
    private File sizeFile;
    private FileAccess fileAccess = null;
    /**
     * Running byte count for this task, mirrored into siteInfo.downloadLength after every change.
     */
    private long downloadedBytes;
    private File tmpFile;
    /**
     * Both messages are read from resources when the class is first loaded, so App.getInstance()
     * must already be available by then.
     */
    private static final String sdFullFailMessage = App.getInstance().getResources().getString(R.string.download_sd_full_fail);
    private static final String failRetryMessage = App.getInstance().getResources().getString(R.string.download_fail_try_again);
    /**
     * new Handler() binds to the Looper of the thread that builds the task; building it on a
     * thread without a Looper throws.
     */
    private final Handler handler = new Handler();
    private final int maxRetries = 3;
    private DataOutputStream sizeStream;
    /**
     * Counts failed passes of run()'s loop and is reset to 0 after each successful connection, so
     * only consecutive failures reach maxRetries.
     */
    private int retryCount = 0;
    private int phase = 1;

    /**
     * Links the bean back to this task and decides from the files on disk whether to finish now,
     * resume, or start from zero.
     */
    public MaterialDownloadTask(SiteInfoBean siteInfo) {
        this.siteInfo = siteInfo;
        siteInfo.siteFileFecth = this;

        // For private storage, opening and closing through openFileOutput in MODE_PRIVATE creates
        // or empties both named files in the app's files directory.
        if (siteInfo.place == 1) {
            try {
                App.getInstance().openFileOutput(siteInfo.sFileName, Context.MODE_PRIVATE).close();
                App.getInstance().openFileOutput(siteInfo.sFileName + ".size", Context.MODE_PRIVATE).close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        LogUtil.debug("SiteFileFetch", "tmpFile" + siteInfo.sFilePath + File.separator + siteInfo.sFileName);
        LogUtil.debug("SiteFileFetch", "sizeFile" + siteInfo.sFilePath + File.separator + siteInfo.sFileName + ".size");
        tmpFile = new File(siteInfo.sFilePath + File.separator + siteInfo.sFileName);
        sizeFile = new File(siteInfo.sFilePath + File.separator + siteInfo.sFileName + ".size");

        // A partial or complete file exists, so resume from its length; a file of 3000 bytes makes
        // both downloadedBytes and downloadLength 3000.
        if (tmpFile.exists()) {
            needLengthFetch = false;
            downloadedBytes = tmpFile.length();
            this.siteInfo.downloadLength = (int) downloadedBytes;
            String cacheFilePath = siteInfo.sFilePath + File.separator + siteInfo.sFileName;
            try {
                int fiszie = MaterialDownloadUtils.readSizeFile(siteInfo.sFilePath + File.separator + siteInfo.sFileName);
                LogUtil.debug("SiteFileFetch", "fiszie为" + fiszie);
                // The file is complete when the stored size is positive and the file is at least
                // that long, for example a stored size of 3000 and a file of 3000; a stored size
                // of 0 or less never counts as complete.
                if (fiszie > 0 && tmpFile.length() >= fiszie) {
                    String sFile = this.siteInfo.sFilePath + File.separator + this.siteInfo.sFileName;
                    try {
                        String savedir = sFile + "material";
                        try {
                            // Only types 5 and 6 clear the old unpack folder first, so stale files
                            // of an earlier version don't remain beside the new ones.
                            if (siteInfo.materialType == 5 || siteInfo.materialType == 6) {
                                FileUtil.deleteDir(savedir);
                            }
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                        // An unpack failure is only logged; completion still runs, so the material
                        // is recorded even if unpacking threw.
                        FileMover.unpack(sFile, savedir, true);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    onDownloadComplete(this.siteInfo, sFile);
                    alreadyDownloaded = true;
                } else {
                    // The bean claims full progress but the file is short, so both files are
                    // recreated empty and the count starts at 0 rather than resuming from an
                    // untrusted offset.
                    if (siteInfo.getProgressText() >= 100) {
                        // 进度已满但文件不完整,重置文件和下载长度
                        if (tmpFile.exists()) {
                            tmpFile.delete();
                        }
                        if (sizeFile.exists()) {
                            sizeFile.delete();
                        }
                        try {
                            tmpFile.createNewFile();
                            sizeFile.createNewFile();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        downloadedBytes = 0;
                        this.siteInfo.downloadLength = (int) downloadedBytes;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            // No partial file: a stray size file is removed so no old length is read, and the
            // download starts from 0.
            if (sizeFile.exists()) {
                sizeFile.delete();
            }
            try {
                tmpFile.createNewFile();
                sizeFile.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
            downloadedBytes = 0;
            this.siteInfo.downloadLength = (int) downloadedBytes;
        }
    }

    /**
     * Marks the material done everywhere it is tracked, notifies the listener, moves theme music
     * into the music library, reports the result, then deletes the archive and its size file.
     * sFileName is the full path of the archive.
     */
    private void onDownloadComplete(final SiteInfoBean siteInfo, String sFileName) {
        siteInfo.state = 3;
        // Drops the bean's link to this task so the finished task is no longer reachable through
        // the bean.
        siteInfo.siteFileFecth = null;
        // Sets isFirstUrl back to 1, so a later length request for this bean adds the requestId
        // parameter again.
        siteInfo.isFirstUrl = 1;

        // insert into database
        if (siteInfo.materialSort == 0) {
            // A sort value of 0 means none was assigned, so one is taken from the DAO for this
            // material type before saving.
            siteInfo.materialSort = App.getInstance().getDatabase().materialDao.getMaterialSort(siteInfo.materialType);
        }
        App.getInstance().getDatabase().materialDao.saveMaterial(siteInfo);
        App.getInstance().getMaterialStateMap().put(siteInfo.materialID, 3);
        // The task-list entry, if present, is marked 3 as well so it agrees with the state map.
        if ((App.getInstance().getTaskList().get(siteInfo.materialID)) != null) {
            App.getInstance().getTaskList().get(siteInfo.materialID).state = 3;
        }

        // The listener is told it finished before the music copy, the report and the file deletion
        // run.
        if (siteInfo != null && siteInfo.listener != null) {
            siteInfo.listener.onFinished(siteInfo);
            siteInfo.siteFileFecth = null;
        }

        // save to music folder
        if (siteInfo.materialType == 5 || siteInfo.materialType == 6) {
            int themeid = siteInfo.materialID;
            String filepath = "";
            // A nonzero unpack version means FxManager knows the theme's folder; otherwise the
            // folder is rebuilt as the theme dir plus "<id>material/".
            int unpack_ver_code = FxManager.getThemeValueInt(themeid, 1);
            if (unpack_ver_code != 0) {
                filepath = FxManager.getThemeValueString(themeid, 6);
            } else {
                filepath = FileManager.getNewThemeDir() + themeid + "material/";
            }
            // musicID of 0 or less means no bundled music, so the config is not read.
            if (filepath != null && siteInfo.musicID > 0) {
                try {
                    String filename = filepath + "config.json";
                    String content = FileCopier.readText(filename);
                    JSONObject jsonobj = new JSONObject(content);
                    String config;
                    if (jsonobj.has("musicConfig")) {
                        config = jsonobj.getString("musicConfig");
                    } else {
                        config = "";
                    }
                    // musicConfig must hold a JSON object as a string; a missing key gives "",
                    // which fails this check and skips the music step.
                    if (config.startsWith("{") && config.endsWith("}")) {
                        JSONObject jsonobj_inner = new JSONObject(config);
                        String musicfilename = jsonobj_inner.getString("path");
                        String musicext = FileUtil.getExtension(musicfilename);
                        String srcfile = filepath + musicfilename;
                        // The "path" from config.json must resolve inside the theme folder; a
                        // value such as "../x.mp3" gives false here.
                        boolean inMaterialDir = isInsideDir(new File(filepath), new File(srcfile));
                        if (inMaterialDir && (new File(srcfile)).exists()) {
                            String destdir = FileManager.getMusicDownloadDir() + File.separator + siteInfo.musicID + "material/";
                            String destfile = destdir + "music." + musicext;
                            // The destination must also resolve inside its folder, and an existing
                            // music file is never overwritten, so a second theme with the same
                            // musicID adds no second row.
                            if (isInsideDir(new File(destdir), new File(destfile)) && !((new File(destfile)).exists())) {
                                // the music's own "<musicID>material/" folder does not exist yet
                                FileUtil.createDir(destdir);
                                FileUtil.copyFile(srcfile, destfile);
                                String locale = DeviceUtil.getAppLocale();
                                String lang = DeviceUtil.getLanguage();
                                String musicname = "";
                                // The display name tries the app locale, then the device language,
                                // then "en"; if none is present the name stays "".
                                if (!jsonobj_inner.isNull(locale)) {
                                    musicname = jsonobj_inner.getString(locale);
                                } else if (!jsonobj_inner.isNull(lang)) {
                                    musicname = jsonobj_inner.getString(lang);
                                } else if (!jsonobj_inner.isNull("en")) {
                                    musicname = jsonobj_inner.getString("en");
                                }
                                // The new music row takes its sort value from type 7, the type
                                // given to the row below.
                                int materialSort = App.getInstance().getDatabase().materialDao.getMaterialSort(7);
                                // insert database
                                SiteInfoBean siteInfoBeanMusic = new SiteInfoBean();
                                siteInfoBeanMusic.zipUrl = "";
                                siteInfoBeanMusic.sFilePath = FileManager.getMusicDownloadDir();
                                siteInfoBeanMusic.materialIcon = "";
                                siteInfoBeanMusic.sFileName = "";

                                siteInfoBeanMusic.materialName = musicname;
                                siteInfoBeanMusic.materialID = siteInfo.musicID;
                                siteInfoBeanMusic.musicID = siteInfo.musicID;
                                siteInfoBeanMusic.materialType = 7;
                                siteInfoBeanMusic.materialVerCode = 0;
                                siteInfoBeanMusic.materialPrice = 0;
                                siteInfoBeanMusic.materialPaper = "";
                                siteInfoBeanMusic.materialDetail = "";
                                siteInfoBeanMusic.materialPubTime = "";
                                siteInfoBeanMusic.materialIsNew = 0;
                                // The preview URL follows the pattern
                                // "music_package/<id>/music_<id>.<ext>" under the zone file URL;
                                // with musicID 12 and ext "mp3" it ends in
                                // "music_package/12/music_12.mp3".
                                siteInfoBeanMusic.materialPic = ConfigServer.getZoneFileUrl() + "music_package/" + siteInfo.musicID + "/music_" + siteInfo.musicID + "." + musicext;
                                siteInfoBeanMusic.materialSort = materialSort;
                                siteInfoBeanMusic.itemList = "";
                                siteInfoBeanMusic.fileSize = 0;
                                siteInfoBeanMusic.downloadLength = 0;
                                siteInfoBeanMusic.state = 3;
                                siteInfoBeanMusic.downloadstateHeader = 1;
                                siteInfoBeanMusic.isFirstUrl = 1;
                                siteInfoBeanMusic.logId = "";


                                App.getInstance().getDatabase().materialDao.insertMaterial(siteInfoBeanMusic);
                                App.getInstance().getMaterialStateMap().put(siteInfoBeanMusic.materialID, 3);

                                if ((App.getInstance().getTaskList().get(siteInfoBeanMusic.materialID)) != null) {
                                    App.getInstance().getTaskList().get(siteInfoBeanMusic.materialID).state = 3;
                                }
                            }
                        } else if (inMaterialDir) {
                            // The theme references music it doesn't contain, so the file of an
                            // already saved music row with that ID is copied into the theme at the
                            // expected path.
                            SiteInfoBean musicbean = App.getInstance().getDatabase().materialDao.getMaterial(siteInfo.musicID);
                            if (musicbean != null) {
                                String musicpath = musicbean.getMusicPath();
                                if (musicpath != null && musicpath.length() > 0) {
                                    FileUtil.copyFile(musicpath, srcfile);
                                }
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        // Type 5 also publishes event 6; types 4, 5, 6 and 7 report success to the server; every
        // other type only publishes event 1.
        if (siteInfo.materialType == 5) {
            EventBus.getInstance().publish(6, null);
            reportDownloadResult(siteInfo.materialType, siteInfo.logId, siteInfo.materialID);
        } else if (siteInfo.materialType == 6 || siteInfo.materialType == 4 || siteInfo.materialType == 7) {
            reportDownloadResult(siteInfo.materialType, siteInfo.logId, siteInfo.materialID);
        } else {
            EventBus.getInstance().publish(1, null);
        }
        com.umeng.a.c.a(App.getInstance(), "MATERIAL_DOWNLOAD_SUCCESS");
        
        // 删除下载文件和size文件
        String sizePath = sFileName + ".size";
        // The archive and size file are removed only after unpacking, so a crash before this point
        // leaves a complete file that the constructor can finish on the next try.
        File file = new File(sFileName);
        if (file != null && file.exists()) {
            file.delete();
        }
        file = new File(sizePath);
        if (file != null && file.exists()) {
            file.delete();
        }
    }

    /**
     * Runs up to maxRetries passes. Each pass gets the length, checks whether the file is already
     * whole, then streams the rest. Each success path unpacks and calls onDownloadComplete; each
     * fatal path calls onError and returns.
     */
    public void run() {

        // A stop already requested, or a bean already in state 3, ends the thread before any
        // network use; the catch swallows whatever stop() throws and the return ends run either
        // way.
        if (stopRequested || (siteInfo.state == 3)) {
            try {
                stop();
            } catch (Throwable e) {

            }
            return;
        }
        // A continue starts a new pass with a new length check and range request; falling out of
        // the loop happens only once retryCount reaches maxRetries.
        while (retryCount < maxRetries) {

            InputStream inputStream = null;
            try {
                if (needLengthFetch) {

                    LogUtil.debug("SiteFileFetch", "siteInfoBean.fileSize" + siteInfo.fileSize);
                    this.fileLength = requestFileLength();

                    LogUtil.debug("SiteFileFetch", "nFileLength" + fileLength);
                    // The flag stays true if the size file could not be written, so a later pass
                    // tries to fetch and store the length again.
                    needLengthFetch = !(writeSizeFile());
                } else {
                    // On a resumed download the length is still unknown at first, so it is fetched
                    // here without rewriting the size file.
                    if (fileLength == -1 || fileLength == 0) {
                        fileLength = requestFileLength();
                    }
                    // The bytes on disk already equal the server length, for example 8000 of 8000,
                    // so nothing is requested; updateProgress(0, ...) informs the listener without
                    // changing the count.
                    if (downloadedBytes == fileLength) {
                        updateProgress(0, siteInfo.materialID, true);
                        String sFile = siteInfo.sFilePath + File.separator + siteInfo.sFileName;
                        try {
                            String savedir = sFile + "material";
                            try {
                                if (siteInfo.materialType == 5 || siteInfo.materialType == 6) {
                                    FileUtil.deleteDir(savedir);
                                }
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                            FileMover.unpack(sFile, savedir, true);
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                        onDownloadComplete(siteInfo, sFile);
                        return;
                    }
                }

                // -1 (failed query or unparsable header), 0 (empty file) and -2 (HTTP status of
                // 400 or more) all end the task with the retry message and no further tries.
                if (fileLength == -1 || fileLength == 0 || fileLength == -2) {
                    onError(null, failRetryMessage);
                    return;
                } else {
                    siteInfo.fileSize = (int) fileLength;
                }

                // A bean already in state 1 skips the transfer and reaches the plain return below
                // without any callback.
                if (siteInfo.state != 1) {
                    siteInfo.state = 0;

                    if (siteInfo.listener == null) {
                        siteInfo.listener = App.getInstance().downloadListener;
                    }
                    // Rewinding 10 bytes re-fetches the tail of the last write: a downloadLength
                    // of 5000 becomes 4990, while a value of 10 or less stays as it is.
                    if (siteInfo.downloadLength > 10) {
                        siteInfo.downloadLength = siteInfo.downloadLength - 10;
                    }
                    // the progress count starts again from the rewound offset, so the last 10 bytes count once
                    downloadedBytes = siteInfo.downloadLength;
                    fileAccess = new FileAccess(siteInfo.sFilePath + File.separator + siteInfo.sFileName, siteInfo.downloadLength);
                    // The version, URL-encoded version name and screen size are appended with "&",
                    // so zipUrl must already contain a query string.
                    URL url = new URL(
                            siteInfo.zipUrl
                                    + "&versionCode="
                                    + App.versionCode
                                    + "&versionName="
                                    + UrlUtil
                                    .doubleUrlEncode(App.versionName)
                                    + "&screenResolution="
                                    + App.screenWidth
                                    + "*"
                                    + App.screenHeight);
                    HttpURLConnection httpConnection = (HttpURLConnection) url.openConnection();
                    httpConnection.setRequestMethod("GET");
                    httpConnection.setRequestProperty("User-Agent", "NetFox");
                    httpConnection.setRequestProperty("Timestamp", "" + System.currentTimeMillis());
                    httpConnection.setRequestProperty("Downloadstate", "" + siteInfo.downloadstateHeader);
                    // Range runs from the rewound offset to fileSize; with 4990 and 8000 it is
                    // "bytes=4990-8000".
                    String sProperty = "bytes=" + siteInfo.downloadLength + "-" + siteInfo.fileSize;

                    httpConnection.setRequestProperty("RANGE", sProperty);
                    httpConnection.setConnectTimeout(20000);
                    httpConnection.setReadTimeout(20000);

                    LogUtil.debug("SiteFileFetch", "sProperty为" + sProperty);

                    // getInputStream sends the request; a refused connection or timeout goes to
                    // the IOException branch, and an HTTP error status can too.
                    inputStream = httpConnection.getInputStream();
                    siteInfo.setFlagProcess(1);

                    byte[] buffer = new byte[1024];
                    int nRead = 0;

                    // 连接成功后重试次数归0
                    retryCount = 0;
                    long _time = System.currentTimeMillis();
                    long time_next = System.currentTimeMillis();
                    // If the offset is already past the size, nothing is read and the code below
                    // treats the file as complete.
                    if (siteInfo.downloadLength <= siteInfo.fileSize) {
                        while ((nRead = inputStream.read(buffer, 0, buffer.length)) != -1) {

                            LogUtil.debug("SiteFileFetch", "nRead" + nRead);
                            LogUtil.debug("SiteFileFetch", "fileSize:" + siteInfo.fileSize + "  downloadLength:" + siteInfo.downloadLength);

                            // The stop flag is checked after a read but before the write, so the
                            // chunk read at that moment is dropped and the file keeps only earlier
                            // chunks.
                            if (stopRequested) {
                                // 停止下载:关闭流并结束线程
                                try {
                                    if (inputStream != null) {
                                        inputStream.close();
                                    }
                                    stop();
                                } catch (Throwable e) {

                                }
                                return;
                            }
                            fileAccess.write(buffer, 0, nRead);
                            time_next = System.currentTimeMillis();
                            // The flag passed on is true at most once per 400 ms span;
                            // updateProgress adds nRead in both cases.
                            if ((time_next - _time) > 400) {
                                _time = time_next;
                                updateProgress(nRead, siteInfo.materialID, true);

                            } else {
                                updateProgress(nRead, siteInfo.materialID, false);
                            }

                            // updateProgress has already counted nRead: the file is whole when the count reaches the size
                            if (siteInfo.fileSize == siteInfo.downloadLength) {
                                // Setting stopRequested here marks the task finished so any later
                                // check of the flag stops too.
                                stopRequested = true;
                                String sFile = siteInfo.sFilePath + File.separator + siteInfo.sFileName;
                                try {
                                    String savedir = sFile + "material";
                                    try {
                                        if (siteInfo.materialType == 5 || siteInfo.materialType == 6) {
                                            FileUtil.deleteDir(savedir);
                                        }
                                    } catch (Exception ex) {
                                        ex.printStackTrace();
                                    }
                                    FileMover.unpack(sFile, savedir, true);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                onDownloadComplete(siteInfo, sFile);
                                return;
                            }

                        }
                    }
                    if (inputStream != null) {
                        inputStream.close();
                    }

                    if (httpConnection != null) {
                        httpConnection.disconnect();
                    }

                    // The stream ended early, for example at 7000 of 8000 bytes, so another pass
                    // resumes from the new offset; the third short read in a row ends with
                    // onError.
                    if (siteInfo.fileSize > siteInfo.downloadLength) {
                        retryCount++;

                        if (retryCount >= maxRetries) {
                            // out of retries: the incomplete file is neither unpacked nor saved as done
                            onError(null, this.failRetryMessage);
                            return;
                        } else {
                            continue;
                        }
                    }
                    // Reached when the stream ended with downloadLength at or above fileSize, so
                    // the file is treated as whole.
                    String sFile = siteInfo.sFilePath + File.separator + siteInfo.sFileName;
                    try {
                        String savedir = sFile + "material";
                        try {
                            if (siteInfo.materialType == 5 || siteInfo.materialType == 6) {
                                FileUtil.deleteDir(savedir);
                            }
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                        FileMover.unpack(sFile, savedir, true);

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    onDownloadComplete(siteInfo, sFile);
                    return;
                }
                return;
            } catch (ProtocolException e) {
                e.printStackTrace();
                int fiszie = MaterialDownloadUtils.readSizeFile(siteInfo.sFilePath + File.separator + siteInfo.sFileName);
                LogUtil.debug("SiteFileFetch", "fiszie为" + fiszie);
                if (fiszie > 0 && tmpFile.length() >= fiszie) {
                    this.stopRequested = true;
                    String sFile = siteInfo.sFilePath + File.separator + siteInfo.sFileName;
                    try {
                        String savedir = sFile + "material";
                        try {
                            if (siteInfo.materialType == 5 || siteInfo.materialType == 6) {
                                FileUtil.deleteDir(savedir);
                            }
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                        FileMover.unpack(sFile, savedir, true);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                    onDownloadComplete(siteInfo, sFile);
                    return;
                }
                // a protocol error counts as a try like the other errors
                retryCount++;
                continue;
            } catch (IOException e) {
                e.printStackTrace();
                // With a partial file present, the pass waits 200 ms and retries; on the last try
                // the message reflects a full SD card or phone storage. With no file on disk it
                // fails at once.
                if (tmpFile != null && tmpFile.exists()) {
                    try {
                        Thread.sleep(200);
                    } catch (InterruptedException e1) {
                        e1.printStackTrace();
                    }
                    retryCount++;
                    if (inputStream != null) {
                        try {
                            inputStream.close();
                        } catch (IOException ex) {
                            ex.printStackTrace();
                        }
                    }
                    if (retryCount >= maxRetries) {
                        this.onError(e, getErrorMessage());
                    } else {
                        continue;
                    }
                } else {
                    onError(e, this.failRetryMessage);
                    return;
                }
            } catch (Exception e) {

                // Any other failure, such as a malformed URL or a runtime error while writing,
                // waits 200 ms and retries, and on the last try reports the generic retry message.
                try {
                    Thread.sleep(200);
                } catch (InterruptedException e1) {
                    e1.printStackTrace();
                }
                retryCount++;
                if (inputStream != null) {
                    try {
                        inputStream.close();
                    } catch (IOException ex) {
                        ex.printStackTrace();
                    }
                }
                if (retryCount >= maxRetries) {
                    this.onError(e, this.failRetryMessage);
                } else {
                    continue;
                }
            } finally {
                // Runs on every exit, including continue and return, so the file handle of each
                // pass is closed before the next pass opens a new one.
                if (fileAccess != null) {
                    try {
                        fileAccess.close();
                    } catch (IOException ex) {
                        ex.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * Stores the total length in the size file so a later task can tell whether the partial file
     * is complete. It returns false on failure and reports an error only when retries are already
     * used up.
     */
    private boolean writeSizeFile() {
        try {
            sizeStream = new DataOutputStream(new FileOutputStream(sizeFile));
            // writeInt stores four big-endian bytes, so the length is cut to an int before
            // writing.
            sizeStream.writeInt((int) fileLength);
            sizeStream.close();
            return true;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            // Failures before the last try are silent here and leave needLengthFetch true for the
            // caller.
            if (retryCount >= maxRetries) {
                this.onError(e, this.failRetryMessage);
            }
            return false;
        } catch (IOException e) {
            e.printStackTrace();
            if (retryCount >= maxRetries) {
                this.onError(e, this.getErrorMessage());
            }
            return false;
        } finally {
            if (sizeStream != null) {
                try {
                    sizeStream.close();
                } catch (IOException ex) {
                    ex.printStackTrace();
                }
            }
        }
    }

    /**
     * Asks the server for the archive length without downloading it. It returns the parsed length,
     * -2 for a status of 400 or more, or -1 for any exception, including a missing or non-numeric
     * header.
     */
    public synchronized long requestFileLength() {
        long getFileSize = -1;
        HttpURLConnection nConnection = null;
        try {
            String strURL = siteInfo.zipUrl + "&isFirst=" + siteInfo.isFirstUrl;

            // On the first request a requestId is sent, and an existing logId is reused so the
            // success report later carries the same ID.
            if (siteInfo.isFirstUrl == 1) {
                if (siteInfo.logId == null || siteInfo.logId.equals("")) {
                    siteInfo.logId = VSCommunityUtils.getRequestID();
                }
                strURL = strURL + "&requestId=" + siteInfo.logId;
            }

            URL nUrl = new URL(strURL);
            nConnection = (HttpURLConnection) nUrl.openConnection();
            nConnection.setConnectTimeout(20000);
            int responseCode = nConnection.getResponseCode();
            LogUtil.debug("SiteFileFetch", "responseCode为" + responseCode);
            // isFirstUrl is not cleared on an error status, so the next request again counts as
            // the first one.
            if (responseCode >= 400) {
                logErrorCode(responseCode);
                return -2;
            }

            // Cleared only after a good status, so later requests of this task send isFirst=0 with
            // no requestId.
            siteInfo.isFirstUrl = 0;

            // The length comes from the response header "ContentLengths", not from Content-Length;
            // a missing header gives null, parseInt throws, and the method returns -1.
            String getFileSizeChar = nConnection.getHeaderField("ContentLengths");

            getFileSize = Integer.parseInt(getFileSizeChar);

            nConnection.disconnect();

            LogUtil.debug("SiteFileFetch", "nFileLength为" + getFileSize);

        } catch (IOException e) {
            e.printStackTrace();
            if (retryCount >= maxRetries) {
                this.onError(e, this.failRetryMessage);
            }
        } catch (Exception e) {
            e.printStackTrace();
            if (retryCount >= maxRetries) {
                this.onError(e, this.failRetryMessage);
            }
        } finally {
            if (nConnection != null) {
                nConnection.disconnect();
            }
        }
        LogUtil.debug("SiteFileFetch", "getFileSize" + getFileSize);
        return getFileSize;
    }

    private void logErrorCode(int code) {
        System.err.println("Error Code : " + code);

    }

    /**
     * Resolves both paths with getCanonicalPath, which removes ".." parts and follows symlinks,
     * and then compares them as prefixes; it throws IOException if a path cannot be resolved.
     */
    private static boolean isInsideDir(File baseDir, File target) throws IOException {
        String basePath = baseDir.getCanonicalPath();
        String targetPath = target.getCanonicalPath();
        // The separator is added so a base of "/m/12material" does not match "/m/12materialX/a"; a
        // target equal to the base itself gives false.
        return targetPath.startsWith(basePath + File.separator);
    }

    public void cancel() {
        requestStop();

    }

    /**
     * Only sets the flag; run() sees it between chunks, so a read that is blocked can keep going
     * until the 20 s read timeout.
     */
    public void requestStop() {
        this.stopRequested = true;
    }

    /**
     * Adds readBytes to the running count and mirrors it into the bean; with 4990 rewound and a
     * 1024-byte read the count becomes 6014. userHandler is not read here.
     */
    protected synchronized void updateProgress(int readBytes, int siteid, boolean userHandler) {
        this.downloadedBytes += readBytes;
        siteInfo.downloadLength = (int) downloadedBytes;

        if (siteInfo.listener != null) {
            // Any listener other than the app-wide download listener is replaced by it, but only
            // if some listener was set; a null listener stays null and the state map is not
            // touched.
            if (siteInfo.listener != App.getInstance().downloadListener) {
                siteInfo.listener = App.getInstance().downloadListener;
            }

            if (siteInfo.listener != null) {
                siteInfo.listener.onStarted(siteInfo);
            }
            App.getInstance().getMaterialStateMap().put(siteInfo.materialID, 1);
        }
    }

    /**
     * The notification and the listener are told separately; only when a listener exists is the
     * state map entry removed and the download stopped.
     */
    public void onError(Exception error, String Message) {

        if (siteInfo.notification != null) {
            siteInfo.notification.onError2(error, Message, siteInfo);
        }

        if (siteInfo.listener != null) {
            siteInfo.listener.onError2(error, Message, siteInfo);
            // stop this download
            App.getInstance().getMaterialStateMap().remove(siteInfo.materialID);
            cancel();
        }
    }

    /**
     * The message depends on storage: place 0 checks external space and place 1 checks internal
     * space, and when the space is 0 or less the storage-full text replaces the generic retry
     * text.
     */
    public String getErrorMessage() {
        String errorMessage;
        errorMessage = failRetryMessage;
        if (siteInfo.place == 0 && MaterialDownloadUtils.getExternalAvailableBytes() <= 0) {
            errorMessage = sdFullFailMessage;
        } else {
            if (siteInfo.place == 1 && MaterialDownloadUtils.getInternalAvailableBytes() <= 0) {
                errorMessage = "下载失败，手机存储空间已满";
            }
        }

        return errorMessage;
    }

    /**
     * Sends the success report on a new thread so the database and listener work in
     * onDownloadComplete is not held up by the network.
     */
    private void reportDownloadResult(final int materialType, final String logId, final int materialId) {
        new Thread() {
            public void run() {
                String reqData;
                try {
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("appVersion", App.versionName);
                    jsonObject.put("appVerCode", App.versionCode);
                    jsonObject.put("lang", App.localeName);
                    jsonObject.put("logId", logId);
                    jsonObject.put("requestId", VSCommunityUtils.getRequestID());
                    jsonObject.put("materialId", materialId);
                    reqData = jsonObject.toString();
                } catch (Exception ex) {
                    ex.printStackTrace();
                    reqData = null;
                }
                // If building the JSON failed, reqData is null and the report is still sent; both
                // callback outcomes are only logged.
                try {
                    ApiClient.reportDownloadSuccess(materialType, reqData, new StartConfigLoader.StartConfigCallback() {
                        @Override
                        public void onSuccess(Object result) {
                            LogUtil.debug("SiteFileFetch", "reqReportThemeDownSuccess=" + result);
                            com.umeng.a.c.a(App.getInstance(), "MATERIAL_DOWNLOAD_SUC_REPORT_OK");
                        }

                        @Override
                        public void onFailed(String message) {
                            LogUtil.debug("SiteFileFetch", "reqReportThemeDownSuccess=" + message);
                            com.umeng.a.c.a(App.getInstance(), "MATERIAL_DOWNLOAD_SUC_REPORT_ERROR");
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }.start();
    }
}
