/*
 * Carries the parameters of trim, split, merge and compress jobs as public fields that callers
 * fill in and read directly. It has no behaviour beyond setting the encode type. Per-item start
 * times, durations and file paths sit in separate arrays and lists next to their totals, and all
 * of them start as null.
 */
package org.dradelor.videoeditor.database;

import hl.productor.fxlib.FxConfig;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 序列化编辑数据
 */
public class SerializeEditData implements Serializable {
    private static final long serialVersionUID = 1L;

    //编辑类型
    public int editType = 0;

    //剪切开始时间
    public int[] trimStartTime = null;
    //剪切时长
    public int[] trimDuration = null;
    public String ffTmpDir;
    public int ffSpeed;
    public int ffVideoVolume;
    //输入文件总数
    public int inputFileTotalNum = 0;
    //分割总个数
    public int splitTotalNum = 0;
    //Trim总个数
    public int trimTotalNum = 0;
    //是否只修改音频
    public int trimOnlyAudioOrNot = 0;
    //合并总个数
    public int mergeTotalNum = 0;
    //压缩尺寸
    public int compressWidth = 0;
    public int compressHeight = 0;
    //视频编码类型
    public int videoEncodeType = FxConfig.DEFAULT_ENCODE_TYPE;

    //分割开始时间
    public int[] splitStartTime = null;
    //分割时长
    public int[] splitDuration = null;

    //输入文件列表
    public ArrayList<String> inputFilePath = null;
    //剪切后的输出文件完整路径,最终输出路径
    public ArrayList<String> trimFilePath = null;
    //输出文件完整路径,最终输出路径
    public ArrayList<String> splitOutputFilePath = null;
    //输出文件完整路径,最终输出路径
    public ArrayList<String> mergeOutputFilePath = null;
    //输出文件完整路径临时路径
    public ArrayList<String> mergeTmpFilePath = null;

    /*****************合并参数*******************/
    public int MergeVideoWidth;
    public int MergeVideoHeight;
    public int MergeVideoSizePreset;
    public int MediaMergeType;
    public int MergeForceAccuracy;

    //剪切模式
    public int trimMode = 0;
    /*
    剪切用的临时文件路径列表
     */
    public ArrayList<String> trimTmpFilePath = null;
    public ArrayList<String> trimTsFilePath = null;
    public ArrayList<String> trimTmpInputListFilePath = null;

    public String blankAudioPath;

    public SerializeEditData() {
        // Sets the same default as the field initializer. Java deserialization runs neither of
        // them, so a restored object keeps the encode type it was saved with.
        this.videoEncodeType = FxConfig.DEFAULT_ENCODE_TYPE;
    }
}
