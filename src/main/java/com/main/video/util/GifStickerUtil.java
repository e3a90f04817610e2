/*
 * Decodes a GIF from a raw resource or a file with GifDecoder and collects its frames into a
 * caller-supplied FrameGroup as the decoder reports them through onParseOk. Starting a new decode
 * stops the previous one, and the group's frame list is cleared once at construction, not per
 * decode. Along the way, width accumulates each frame's delay, height receives the final frame
 * count and looping records the final parse status.
 */
package com.main.video.util;

import android.content.Context;
import android.graphics.Bitmap;

import com.main.video.gifdecoder.GifDecodeListener;
import com.main.video.gifdecoder.GifDecoder;
import com.main.video.gifdecoder.GifFrame;
import com.main.video.frames.FrameGroup;
import com.main.video.tool.LogUtil;

import java.io.FileInputStream;
import java.io.InputStream;

public class GifStickerUtil implements GifDecodeListener {
    // GIF 图片数据
    FrameGroup stickerData = null;

    private Context context = null;
    private GifDecoder decoder = null;

    public GifStickerUtil(Context context, FrameGroup frameGroup) {
        this.context = context;

        this.stickerData = frameGroup;
        // The group is shared with the caller, so any frames it held before are discarded here.
        this.stickerData.frames.clear();
    }

    /**
     * 停止GIF解码
     */
    public void stopDecoding() {
        if (null != this.decoder) {
            this.decoder.release();
            this.decoder = null;
        }
    }

    /**
     * Whether a decoder is still running and may add frames. Once this is false, every frame the
     * decoder added is visible to the caller; none come when the file could not be opened.
     */
    public boolean isDecoding() {
        // The field is copied to a local so the null check and isAlive use the same decoder even
        // if stopDecoding clears the field in between.
        GifDecoder decoder = this.decoder;
        return null != decoder && decoder.isAlive();
    }

    /**
     * 从文件或者资源中读出GIF文件解码
     */
    private void startDecoding(InputStream in) {
        // A previous decoder is released before the new one starts adding frames to the same
        // group.
        this.stopDecoding();

        this.decoder = new GifDecoder(in, this);
        this.decoder.start(); // 开始分析解压GIF
    }

    /**
     * 使用GIF图片资源ID解码
     *
     * @param resId GIF图片资源ID
     */
    public void setGifResource(int resId) {
        if (null != this.context) {
            LogUtil.debug(null, "GifStickerUtil setGifImage resId:" + resId);
            this.startDecoding(this.context.getResources().openRawResource(resId));
        }
    }

    /**
     * 使用GIF文件名称解码
     *
     * @param path GIF文件名称
     */
    public void setGifFile(String path) {
        if (null != this.context) {
            try {
                // If the file cannot be opened, the exception is printed and no new decoder
                // starts.
                this.startDecoding(new FileInputStream(path));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onParseOk(boolean parseStatus, int frameIndex) {
        LogUtil.debug(null, "GifStickerUtil.parseOk parseStatus:" + parseStatus + " frameIndex:" + frameIndex);
        if (parseStatus) {
            if (null != this.decoder) {
                // 获得分析的GIF帧数
                int frameCount = this.decoder.getFrameCount();

                LogUtil.debug(null, "GifStickerUtil.parseOk frameCount:" + frameCount);

                if (null != this.stickerData && frameCount > 0) {
                    // Maps the reported index to a 0-based frame: -1 marks the end and selects the
                    // last frame (5 frames gives 4), 1 selects 0, and any other n selects n-1,
                    // e.g. 3 gives 2.
                    if (frameIndex != 1 && frameIndex != -1) {
                        frameIndex -= 1;
                    }
                    else if (frameIndex == -1) {
                        this.stickerData.looping = parseStatus;
                        frameIndex = frameCount - 1;
                        this.stickerData.height = frameCount;
                    }
                    else {
                        frameIndex = 0;
                    }

                    GifFrame frame = this.decoder.getFrame(frameIndex);
                    if (null != frame) {
                        if (null != frame.image) {
                            int w = frame.image.getWidth();

                            // Odd widths are scaled down by one pixel to an even width, e.g.
                            // 101x80 becomes 100x80, and the original bitmap is recycled.
                            if (0 !=  (w % 2)) {
                                int h = frame.image.getHeight();

                                Bitmap tempBitmap = Bitmap.createScaledBitmap(frame.image, w-1, h, false);

                                if (!frame.image.isRecycled()) {
                                    frame.image.recycle();
                                }

                                frame.image = tempBitmap;

                                if (null != frame.image) {
                                    LogUtil.debug(null, "GifStickerUtil.parseOk w:" + w + " h:" + h  + " w2:" + frame.image.getWidth() + " h2:" + frame.image.getHeight());
                                }
                            }
                        }

                        this.stickerData.frames.add(frame);

                        // width serves as a running total of frame delays, with one delay added
                        // per collected frame.
                        this.stickerData.width += this.decoder.getDelay(frameIndex);
                    }
                }
            }
        }
        else {
            // A failed parse clears looping and stops decoding; frames already added stay in the
            // group.
            this.stickerData.looping = parseStatus;

            this.stopDecoding();
        }
    }
}
