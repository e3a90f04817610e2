/*
 * Holds one project's settings as public fields that ProjectDatabase reads and writes directly:
 * paths, trim times, effect id, logo placement, audio flags, output size, and the text and sound
 * lists. Flag fields use int 1 and 0 rather than booleans. Because the class is Serializable, the
 * whole object, lists included, can be written out and restored, which requires the list elements
 * to be serializable too. toString builds a multi-line dump and asks FileUtil for the size of
 * three of the paths.
 */
package org.dradelor.videoeditor.database;

import com.main.video.util.FileUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;

/**
 * 序列化工程
 */
public class SerializeProj implements Serializable {

    /**
     * Kept at 1. toString prints the literal 1 rather than reading this field.
     */
    private static final long serialVersionUID = 1L;

    public int projectId = 0;
    public String name = null;
    //视频开始时间
    public int videoStartTime = 0;
    //视频结束时间
    public int videoEndTime = 0;
    /**
     * A non-zero value means an effect is chosen, which makes ProjectDatabase.checkEditResultType
     * report an edited project.
     */
    public int Fx_mode = 0;

    /**
     * toString also reports the size of this file through FileUtil.
     */
    public String inputFilePath = null;
    /**
     * ProjectDatabase sets this to a timestamped .mp4 name, adding a numeric suffix when the plain
     * name already exists.
     */
    public String outputFilePath = null;
    public String ProcessedPicFilePath = null;

    public String logoPath = null;
    /**
     * Set together with logoPositionY by ProjectDatabase.setLogoPosition; both default to 0.
     */
    public int logoPositionX = 0;
    public int logoPositionY = 0;

    //视频宽度
    public int video_w = 0;
    //视频高度
    public int video_h = 0;
    //视频角度
    public int video_rotate = 0;
    //临时文件路径
    public String tempDir = null;
    //输出视频的时长
    public int videoDuration = 0;
    //是否有声音(1是0否)
    public int isAudioMixing = 1;
    //输出文件是否需要水印(1写入0不写入)
    public int isOutputWithLogo = 1;

    //空白图层
    public String blankPngPath = null;
    //透明图层
    public String blank0PngPath = null;
    //设置背景音乐是否剪切
    public int backgroundMusicTrimorNot = 0;
    //设置背景音乐首位是否添加静音
    public int backgroundMusicZeroFill = 0;
    //裁剪输入路径
    public String backgroundMusicTrimInputPath = null;
    //裁剪输出路径
    public String backgroundMusicTrimOutputPath = null;
    //设置输入路径
    public String tmpBackgroundMusicInputFilePath = null;
    //设置背景音频的音量
    public float BackgroundMusicVolume = 1.0f;
    //设置输出的视频的宽
    public int outputVideoWidth = 0;
    //设置输出视频的高
    public int outputVideoHeight = 0;
    //设置输出视频的时长
    public int OuputDuration = 0;
    //设置编辑时无音频流用的空音频文件
    public String emptyAudioPath = null;
    //截图时间点
    public int SnapshotTimeSpot;
    //视频旋转到0度
    public int VideoRotateToZero = 0;
    //是否保持宽高比
    public int MaintainAspectRatio = 0;
    // 字幕列表
    public ArrayList<TextEntity> textList;
    // 音乐列表
    public ArrayList<SoundEntity> soundList;

    /**
     * Each call rebuilds the whole dump and calls toString on every text and sound entity.
     */
    @Override
    public String toString() {

        String res = "";
        res += "SerializeProj Object Info:\n";

        res += "serialVersionUID:" + 1 + "\n";
        res = res + "projectId:" + projectId + "\n";
        res = res + "name:" + name + "\n";

        res = res + "videoStartTime:" + videoStartTime + "\n";
        res = res + "videoEndTime:" + videoEndTime + "\n";
        res = res + "Fx_mode:" + Fx_mode + "\n";

        res = res + "inputFilePath:" + inputFilePath + "\n";

        // This size line, like those for the logo and empty audio paths, is labelled
        // inputFileSize. The path printed just before each one tells them apart.
        res += "inputFileSize:" + FileUtil.getFileSize(inputFilePath) + "\n";
        res = res + "outputFilePath:" + outputFilePath + "\n";

        res = res + "ProcessedPicFilePath:" + ProcessedPicFilePath + "\n";

        res = res + "logoPath:" + logoPath + "\n";
        res += "inputFileSize:" + FileUtil.getFileSize(logoPath) + "\n";
        res = res + "logoPositionX:" + logoPositionX + "\n";
        res = res + "logoPositionY:" + logoPositionY + "\n";

        res = res + "video_w:" + video_w + "\n";
        res = res + "video_h:" + video_h + "\n";
        res = res + "video_rotate:" + video_rotate + "\n";
        res = res + "tempDir:" + tempDir + "\n";
        res = res + "videoDuration:" + videoDuration + "\n";
        res = res + "isAudioMixing:" + isAudioMixing + "\n";


        res = res + "video_w:" + video_w + "\n";
        res = res + "video_h:" + video_h + "\n";
        res = res + "video_rotate:" + video_rotate + "\n";
        res = res + "tempDir:" + tempDir + "\n";
        res = res + "videoDuration:" + videoDuration + "\n";
        res = res + "isAudioMixing:" + isAudioMixing + "\n";
        res = res + "isOutputWithLogo:" + isOutputWithLogo + "\n";

        res = res + "blankPngPath:" + blankPngPath + "\n";
        res = res + "blank0PngPath:" + blank0PngPath + "\n";

        res = res + "backgroundMusicTrimorNot:" + backgroundMusicTrimorNot + "\n";
        res = res + "backgroundMusicZeroFill:" + backgroundMusicZeroFill + "\n";

        res = res + "backgroundMusicTrimInputPath:" + backgroundMusicTrimInputPath + "\n";
        res = res + "backgroundMusicTrimOutputPath:" + backgroundMusicTrimOutputPath + "\n";

        res = res + "tmpBackgroundMusicInputFilePath:" + tmpBackgroundMusicInputFilePath + "\n";
        res = res + "BackgroundMusicVolume:" + BackgroundMusicVolume + "\n";

        res = res + "outputVideoWidth:" + outputVideoWidth + "\n";
        res = res + "outputVideoHeight:" + outputVideoHeight + "\n";
        res = res + "OuputDuration:" + OuputDuration + "\n";
        res = res + "emptyAudioPath:" + emptyAudioPath + "\n";
        res += "inputFileSize:" + FileUtil.getFileSize(emptyAudioPath) + "\n";


        res = res + "VideoRotateToZero:" + VideoRotateToZero + "\n";
        res = res + "MaintainAspectRatio:" + MaintainAspectRatio + "\n";


        // An empty list prints the same line as a null one.
        if (textList != null && textList.size() > 0) {
            int i = 1;
            Iterator<TextEntity> iterator = textList.iterator();
            while (iterator.hasNext()) {
                TextEntity entity = iterator.next();
                // Entities are numbered from 1 in list order. For textList that is start_time
                // order, because ProjectDatabase keeps it sorted.
                res = res + "The " + i++ + " textEntity Seq Info:\n";
                res += entity.toString();
            }
        } else {
            res = res + "textList is null.\n";
        }

        if (soundList != null && soundList.size() > 0) {
            int i = 1;
            Iterator<SoundEntity> iterator = soundList.iterator();
            while (iterator.hasNext()) {
                SoundEntity entity = iterator.next();
                res = res + "The " + i++ + " soundEntity Seq Info:\n";
                res += entity.toString();
            }
        } else {
            res = res + "soundList is null.\n";
        }


        return res;
    }

}
