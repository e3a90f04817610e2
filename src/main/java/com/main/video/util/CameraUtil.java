/*
 * Static helpers over the android.hardware.Camera API: camera presence checks, camera index lookup
 * by facing, choosing preview and picture sizes from a supported-size list, debug dumps of
 * parameter lists, and lock/unlock wrappers. Both size pickers keep the sizes within 0.1 of the
 * target aspect ratio and take the one whose height is nearest the target height. When no size
 * passes the ratio test, they take the nearest height over the whole list. Camera errors are
 * caught and turned into null, 0 or a log line instead of being thrown.
 */
package com.main.video.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.hardware.Camera.CameraInfo;
import android.hardware.Camera.Size;

import com.main.video.tool.LogUtil;

import java.util.Collections;
import java.util.List;

/**
 * 相机工具类
 */

public class CameraUtil {

    private static CameraUtil instance = null;

    /**
     * The package manager feature is checked first; the camera count is consulted only when that
     * feature is not reported.
     */
    public static boolean hasCamera(Context context) {
        if (context.getPackageManager().hasSystemFeature(
                PackageManager.FEATURE_CAMERA)) {
            return true;
        }
        if (getCameraCount() > 0) {
            return true;
        }
        return false;
    }

    public static Camera openCamera(int cameraId) {
        Camera c = null;
        try {
            // Any exception from Camera.open, such as the camera being held elsewhere, is
            // swallowed, so callers must handle a null result.
            c = Camera.open(cameraId);
        } catch (Exception e) {
        }
        return c;
    }

    public static Size getOptimalPreviewSize(List<Size> sizes, int viewWidth, int viewHeight) {
        final double ASPECT_TOLERANCE = 0.1;
        double targetRatio = (double) viewWidth / viewHeight;
        if (sizes == null) {
            return null;
        }
        Size optimalSize = null;
        double minDiff = Double.MAX_VALUE;
        int targetHeight = viewHeight;
        // Try to find an size match aspect ratio and size
        for (Size size : sizes) {
            // 只考虑不超过视图尺寸的大小
            if (size.width <= viewWidth && size.height <= viewHeight) {
                double ratio = (double) size.width / size.height;
                LogUtil.debug("dd", "Checking size " + size.width + "w " + size.height + "h");
                // Example: for a 1920x1080 view the target is about 1.78, so 1280x720 (about 1.78)
                // passes and 640x480 (about 1.33) is skipped.
                if (Math.abs(ratio - targetRatio) > ASPECT_TOLERANCE) {
                    continue;
                }

                // The strict comparison keeps the earliest size among those at the same height
                // distance.
                if (Math.abs(size.height - targetHeight) < minDiff) {
                    optimalSize = size;
                    minDiff = Math.abs(size.height - targetHeight);
                }
            }
        }
        // Cannot find the one to match the aspect ratio, ignore the
        // requirement
        if (optimalSize == null) {
            // Fallback: aspect ratio and view bounds are dropped and only the height distance
            // counts.
            minDiff = Double.MAX_VALUE;
            for (Size size : sizes) {
                if (Math.abs(size.height - targetHeight) < minDiff) {
                    optimalSize = size;
                    minDiff = Math.abs(size.height - targetHeight);
                }
            }
        }
        return optimalSize;
    }

    public static Size getOptimalPictureSize(List<Size> sizes, int viewWidth, int viewHeight) {

        int swap;
        // Swaps so width is the longer side, making the target ratio at least 1. For example, a
        // 1080x1920 view becomes 1920x1080, and targetHeight becomes the shorter side, 1080.
        if (viewWidth < viewHeight) {
            swap = viewHeight;
            viewHeight = viewWidth;
            viewWidth = swap;
        }

        final double ASPECT_TOLERANCE = 0.1;
        double targetRatio = (double) viewWidth / viewHeight;
        if (sizes == null) {
            return null;
        }
        Size optimalSize = null;
        double minDiff = Double.MAX_VALUE;
        int targetHeight = viewHeight;
        // Try to find an size match aspect ratio and size
        for (Size size : sizes) {
            // Unlike getOptimalPreviewSize, no size is excluded for being larger than the view.
            double ratio = (double) size.width / size.height;
            LogUtil.debug("dd", "Checking size " + size.width + "w " + size.height + "h");
            if (Math.abs(ratio - targetRatio) > ASPECT_TOLERANCE) {
                continue;
            }

            if (Math.abs(size.height - targetHeight) < minDiff) {
                optimalSize = size;
                minDiff = Math.abs(size.height - targetHeight);
            }
        }
        // Cannot find the one to match the aspect ratio, ignore the
        // requirement
        if (optimalSize == null) {
            minDiff = Double.MAX_VALUE;
            for (Size size : sizes) {
                if (Math.abs(size.height - targetHeight) < minDiff) {
                    optimalSize = size;
                    minDiff = Math.abs(size.height - targetHeight);
                }
            }
        }
        return optimalSize;
    }

    public static int getBackCameraId() {
        int cameraId = 0;
        try{
            int numberOfCameras = Camera.getNumberOfCameras();
            CameraInfo cameraInfo = new CameraInfo();
            // With no cameras the loop never runs and -1 is returned. When cameras exist but none
            // faces back, index 0 is used, and any exception also gives 0.
            cameraId = -1;
            for (int i = 0; i < numberOfCameras; ++i) {
                Camera.getCameraInfo(i,cameraInfo);
                if(CameraInfo.CAMERA_FACING_BACK == cameraInfo.facing){
                    cameraId = i;
                    break;
                }
            }//end for
            if(-1 == cameraId && numberOfCameras > 0){
                //未找到后置摄像头，则拿第一个
                cameraId = 0;
            }//end if
        }catch(Exception e){
            cameraId = 0;
            e.printStackTrace();
        }
        return cameraId;
    }

    /** The first front-facing camera; like getBackCameraId, the first camera when there is none. */
    public static int getFrontCameraId() {
        // -1 survives only when the device reports zero cameras; an exception gives 0.
        int cameraId = -1;
        try {
            int numberOfCameras = Camera.getNumberOfCameras();
            CameraInfo cameraInfo = new CameraInfo();
            for (int i = 0; i < numberOfCameras; ++i) {
                Camera.getCameraInfo(i, cameraInfo);
                if (CameraInfo.CAMERA_FACING_FRONT == cameraInfo.facing) {
                    cameraId = i;
                    break;
                }
            }
            if (-1 == cameraId && numberOfCameras > 0) {
                cameraId = 0;
            }
        } catch (Exception e) {
            cameraId = 0;
            e.printStackTrace();
        }
        return cameraId;
    }

    public static int getCameraCount() {
        return Camera.getNumberOfCameras();
    }

    public static void logCameraSizes(List<Size> size, String name) {
        // Returns before doing anything when debug logging is off, so in that case the list is
        // also left unsorted.
        if (!LogUtil.debugEnabled) {
            return;
        }
        if (size == null) {
            LogUtil.debug("CameraUtil", name + "is null~");
        } else {
            // Sorts the caller's list in place, widest first, so logging changes the order the
            // caller sees.
            Collections.sort(size, new CameraSizeComparator(-1));
            String tip = name + " Size:[";
            for(Size s:size){
                tip += s.width+"×"+s.height + " ";
            }
            LogUtil.debug("CameraUtil", tip +"]");
        }
    }


    public static void logStrings(List<String> strings, String name) {
        if (!LogUtil.debugEnabled) {
            return;
        }
        if (strings == null) {
            LogUtil.debug("CameraUtil", name + "is null~");
        } else {
            LogUtil.debug("CameraUtil", name + ":" + strings);
        }
    }

    public static void logIntegers(List<Integer> strings, String name) {
        if (!LogUtil.debugEnabled) {
            return;
        }
        if (strings == null) {
            LogUtil.debug("CameraUtil", name + "is null~");
        } else {
            LogUtil.debug("CameraUtil", name + ":" + strings);
        }
    }

    /**
     * A null camera is ignored, and an exception from unlock is only logged; lockCamera below
     * mirrors this for lock.
     */
    public static void unlockCamera(Camera mCamera) {
        if (mCamera != null) {
            try {
                mCamera.unlock();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
    public static void lockCamera(Camera mCamera) {
        if (mCamera != null) {
            try {
                mCamera.lock();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

}
