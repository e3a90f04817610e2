/*
 * Checks whether the directory from FileManager.getDcimDirByType(3) can be written to. It creates
 * the directory, creates a timestamp-named .test file in it, then deletes that file.
 */
package com.main.video.util;

import com.main.video.effect.FileManager;
import com.main.video.tool.LogUtil;

import java.io.File;
import java.util.ArrayList;

/**
 * SD卡工具类
 */
public class SdCardUtil {
    private static String cachedPath = "";
    private static String fallbackPath = "";

    /**
     * 测试SD卡是否可用
     */
    public synchronized static boolean isSdCardAvailable(ArrayList<String> errArr) {
        boolean canWrite = false;
        try {
            String outPutPath = FileManager.getDcimDirByType(3);
            LogUtil.debug("SdCardUtil", "detectSDCardAvailability outPutPath:" + outPutPath);
            if (outPutPath != null) {
                FileUtil.createDir(outPutPath);
                // The file name is appended directly to outPutPath, so that path must end with a
                // separator to place the file inside it.
                String testFileName = outPutPath + TimeUtil.getCurrentTime() + ".test";
                File testFile = new File(testFileName);
                // createNewFile returns false when a file of that name already exists, which also
                // reports the card as not writable.
                canWrite = testFile.createNewFile();
                testFile.delete();
            }
        } catch (Exception e) {
           // Exception messages are collected into errArr when one is given; a null path simply
           // yields false.
           if (errArr != null) {
               errArr.add(e.getMessage());
           }
            e.printStackTrace();
            LogUtil.error("SdCardUtil", "detectSDCardAvailability", e);
        }
        return canWrite;
    }
}
