/*
 * Static helpers that grab one frame from a video file and load an image file as a scaled-down,
 * optionally upright bitmap. decodeSampledBitmap first reads only the image bounds and passes them
 * to calculateInSampleSize to get an integer shrink factor. It then decodes again with that factor
 * and, when asked, rotates by the angle from getExifRotation. No state is kept between calls.
 */
package com.main.video.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.media.MediaMetadataRetriever;

import java.io.IOException;

/**
 * Bitmap工具类
 */
public class BitmapUtil {
    /**
     * 从视频文件中获得一帧画面
     */
    public static Bitmap getVideoFrame(String videoPath, long frameTime) {
        Bitmap bitmap = null;
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            // Any exception from setting the source or grabbing the frame is logged and leaves
            // bitmap null, so callers get null on failure.
            retriever.setDataSource(videoPath);
            // getFrameAtTime takes its time in microseconds, so frameTime must be given in that
            // unit.
            bitmap = retriever.getFrameAtTime(frameTime);
        } catch (IllegalArgumentException ex) {
            ex.printStackTrace();
        } catch (RuntimeException ex) {
            ex.printStackTrace();
        } finally {
            try {
                // Release sits in finally so the retriever is freed even after a failed
                // setDataSource; its own exceptions are caught so the result is still returned.
                retriever.release();
            } catch (java.io.IOException | RuntimeException ex) {
                ex.printStackTrace();
            }
        }
        return bitmap;
    }

    /**
     * 计算bitmap的最佳采样系数
     */
    public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth,
                                            int reqHeight) {
        // options must already hold outWidth and outHeight from a bounds-only decode, as
        // decodeSampledBitmap does before calling here.
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;

        // When neither side exceeds the request the factor stays 1 and the image is decoded at
        // full size.
        if (height > reqHeight || width > reqWidth) {
            // 计算实际大小和请求的大小的比例
            final int heightRatio = Math.round((float) height / (float) reqHeight);
            // Each ratio is rounded to nearest and the smaller one is kept. Example: a 4000x3000
            // image with a 1000x1000 request gives widthRatio 4 and heightRatio 3, so the factor
            // is 3.
            final int widthRatio = Math.round((float) width / (float) reqWidth);
            
            // 取较小的比例
            inSampleSize = heightRatio < widthRatio ? heightRatio : widthRatio;
        }
        // The smaller ratio can round to 0. Example: 400 wide and 2000 high against 1000x1000
        // gives 0 and 2, so the 0 is lifted to 1.
        return  inSampleSize >= 1 ? inSampleSize : 1;
    }
    
    /**
     * 按比例加载要显示的bitmap
     */
    public static Bitmap decodeSampledBitmap(String pathName, int width, int height, boolean needRotate) {
        Bitmap rotateBitmap = null;
        // 第一次解析将inJustDecodeBounds设置为true，来获取图片大小
        BitmapFactory.Options options = new BitmapFactory.Options();
        // With inJustDecodeBounds set, decodeFile allocates no pixels and only fills outWidth and
        // outHeight.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(pathName, options);
        // 计算分辨率比例
        options.inSampleSize = calculateInSampleSize(options, width, height);
        // 使用获取到的分辨率比例重新解析图片
        options.inJustDecodeBounds = false;
        Bitmap bitmap = BitmapFactory.decodeFile(pathName, options);
        if (needRotate) {
            // 根据图片的Exif旋转角度将图片转正
            int rotateDegree = getExifRotation(pathName);
            // getExifRotation only returns 0, 90, 180 or 270, so this test passes for the last
            // three.
            if(rotateDegree % 360 != 0) {
                //如果不是正常图像，则旋转
                Matrix m = new Matrix();
                m.postRotate(rotateDegree);
                // The filtered copy is a new bitmap. The source is recycled right after, so only
                // the rotated one stays in memory and is returned.
                rotateBitmap = Bitmap.createBitmap(bitmap,0,0,bitmap.getWidth(),bitmap.getHeight(),m,true);
                if (!bitmap.isRecycled()) {
                    bitmap.recycle();
                }
                bitmap = rotateBitmap;
                rotateBitmap = null;
            }
        }
        return bitmap;
    }

    /**
     * 获取图片的Exif旋转角度
     */
    public static int getExifRotation(String path) {
        int rotate = 0;
        ExifInterface exifInterface = null;
        try {
            // If the file cannot be read, the exception is logged and the result stays 0.
            exifInterface = new ExifInterface(path);
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (exifInterface != null) {
            // A missing orientation tag reads as -1 and falls to the default case, giving 0.
            int rotation = exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION, -1);
            switch (rotation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    rotate = 90;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    rotate = 180;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    rotate = 270;
                    break;
                default:
                    rotate = 0;
                    break;
            }
        }
        return rotate;
    }
}
