/*
 * Keeps the editable state of one video project inside a SerializeProj and exposes it through
 * getters and setters. The constructor derives every working path from the three directories it
 * receives, and later setters overwrite single fields as the user edits. Subtitles live in
 * textList, which is re-sorted by start_time after each add or update; findText and getBlankRegion
 * depend on that order. Texts get their ids from a counter that only grows. checkEditResultType
 * reads the same fields to classify how far the project has changed, and toString dumps the
 * counters plus the SerializeProj contents for logging.
 */
package org.dradelor.videoeditor.database;

import com.subtitle.render.util.TextMeasureUtil;
import com.main.video.activity.Tools;
import com.main.video.tool.LogUtil;

import java.io.File;
import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;

/**
 * 视频编辑项目的数据库类
 */
public class ProjectDatabase implements Serializable {
    /**
     * Fixed at 1, so saved instances can be read back as long as the field layout stays
     * compatible.
     */
    private static final long serialVersionUID = 1L;

    // 创建项目数据对象
    public SerializeProj mProjdata;
    //文字对象计数
    private int mTextCount = 0;
    //MusicSound对象计数
    private int mSoundCount = 0;

    private final String TAG = "ProjectDatabase";
    //透明图片路径
    private String transparency_png = null;

    /**
     * 初始化数据库
     */
    public ProjectDatabase(String inputPath, String outputPath, String tmpPath) {
        // Fields not set below keep the defaults of SerializeProj. A new project therefore mixes
        // audio, writes the logo, and has no text or sound list until one is created.
        mProjdata = new SerializeProj();

        // 项目ID
        mProjdata.projectId = 0;
        // 项目名称
        mProjdata.name = "test";
        // 特效文件ID
        mProjdata.Fx_mode = 0;
        // 可剪辑开始时间
        mProjdata.videoStartTime = 0;
        // 可剪辑结束时间
        mProjdata.videoEndTime = 0;

        // 输入文件路径
        mProjdata.inputFilePath = inputPath;
        // 用于临时文件的路径
        mProjdata.tempDir = tmpPath;
        //处理后的图片临时文件路径
        String timeStamp = new SimpleDateFormat("MMddHHmmssSSS").format(new Date());
        // Paths are joined by plain concatenation, so outputPath and tmpPath need a trailing
        // separator. The timestamp runs from month down to milliseconds. The picture path is not
        // checked against existing files.
        mProjdata.ProcessedPicFilePath = outputPath + "vshow_" + timeStamp + ".jpg";

        // 输出文件路径，文件已存在时加序号，最多尝试20次
        mProjdata.outputFilePath = outputPath + "vshow_" + timeStamp + ".mp4";
        // If the plain name exists, suffixes _0 to _19 are tried in order and the first free one
        // is kept. Example: if vshow_T.mp4 and vshow_T_0.mp4 exist, the result is vshow_T_1.mp4.
        // After 20 taken names the loop stops at the _19 name.
        int num = 0;
        int maxcount = 20;
        while (num < maxcount && (new File(mProjdata.outputFilePath)).exists()) {
            mProjdata.outputFilePath = outputPath + "vshow_" + timeStamp + "_" + num + ".mp4";
            ++num;
        }
        // logo的临时文件路径
        mProjdata.logoPath = tmpPath + "logo.png";
        // 空白图片临时文件
        mProjdata.blankPngPath = tmpPath + "blank.png";
        // 空白透明图片
        mProjdata.blank0PngPath = tmpPath + "blank0.png";
        //添加音乐的路径
        mProjdata.tmpBackgroundMusicInputFilePath = tmpPath + "trim_inputs.txt";
    }

    /**
     * 返回logo的图片路径
     */
    public String getLogoPath() {
        return mProjdata.logoPath;
    }


    /**
     * 返回输入文件路径
     */
    public String getInputFilePath() {
        return mProjdata.inputFilePath;
    }


    /**
     * 返回输出文件路径
     */
    public String getOutputFilePath() {
        return mProjdata.outputFilePath;
    }

    /**
     * 返回处理后的图片临时文件路径
     */
    public String getProcessedPicFilePath() {
        return mProjdata.ProcessedPicFilePath;
    }

    /**
     * 文字列表
     */
    public ArrayList<TextEntity> getTextList() {
        return mProjdata.textList;
    }

    /**
     * 用于临时文件的路径
     */
    public String getOutDir() {
        return mProjdata.tempDir;
    }


    /**
     * 设置特效文件ID
     */
    public void setFilterMode(int mode) {
        mProjdata.Fx_mode = mode;
    }

    /**
     * 返回特效文件ID
     */
    public int getFilterMode() {
        return mProjdata.Fx_mode;
    }

    /**
     * 设置编辑后视频是否静音
     *
     * @param mute 是否静音
     */
    public void setMuteMode(int mute) {
        // Stores the inverse because the project keeps whether audio is mixed: mute 1 gives
        // isAudioMixing 0 and mute 0 gives 1. getMuteMode applies the same subtraction, so it
        // returns what was set.
        mProjdata.isAudioMixing = 1 - mute;
    }

    /**
     * 返回编辑后视频是否静音
     *
     * @return 是否静音
     */
    public int getMuteMode() {
        return 1 - mProjdata.isAudioMixing;
    }


    /**
     * 设置视频的宽和高（配置logo用）
     *
     * @param video_w 视频的宽
     * @param video_h 视频的高
     */
    public void setVideoWHForLogo(int video_w, int video_h) {
        mProjdata.video_w = video_w;
        mProjdata.video_h = video_h;
    }

    /**
     * 设置视频的rotation
     *
     * @param video_rotate int
     */
    public void setVideoRotation(int video_rotate) {
        mProjdata.video_rotate = video_rotate;
    }

    /**
     * 获取视频的rotation
     */
    public int getVideoRotation() {
        return mProjdata.video_rotate;
    }

    /**
     * 返回视频的宽和高
     *
     * @return 宽和高数组，索引值为0时表示宽，索引值为1时表示高
     */
    public int[] getVideoWH() {
        // A new array is built on each call, so writing into it does not change the stored size.
        int[] wh = {0, 0};
        wh[0] = mProjdata.video_w;
        wh[1] = mProjdata.video_h;

        return wh;
    }

    /**
     * 配置logo的位置
     *
     * @param logoPositionX int
     * @param logoPositionY int
     */
    public void setLogoPosition(int logoPositionX, int logoPositionY) {
        mProjdata.logoPositionX = logoPositionX;
        mProjdata.logoPositionY = logoPositionY;
    }

    /**
     * 配置输出视频的时长
     *
     * @param videoDuration int
     */
    public void setOutputDuration(int videoDuration) {
        mProjdata.videoDuration = videoDuration;
    }

    /**
     * 屏蔽水印
     */
    public void disableWatermark() {
        // No method in this class sets isOutputWithLogo back to 1.
        mProjdata.isOutputWithLogo = 0;
    }

    /**
     * 设置裁剪音乐的有关信息
     *
     * @param backgroundMusicTrimorNot 是否裁剪
     * @param backgroundMusicZeroFill  是否填充
     */
    public void setBackgroundMusicParam(int backgroundMusicTrimorNot, int backgroundMusicZeroFill) {
        mProjdata.backgroundMusicTrimorNot = backgroundMusicTrimorNot;
        mProjdata.backgroundMusicZeroFill = backgroundMusicZeroFill;
    }

    /**
     * 按背景音乐的后缀名更新裁剪用的路径
     */
    public void updateTrimMusicInfo() {
        // The background music is whichever sound is last in soundList. With no sound, the stored
        // trim paths are left as they were.
        SoundEntity bgm = getBGM();
        if (null != bgm) {
            String extension = Tools.getExtension(bgm.path);
            //如果后缀名不为空
            if (null != extension) {
                // Both trim files take the music file's extension. A null extension leaves all
                // three paths unchanged.
                mProjdata.backgroundMusicTrimInputPath = mProjdata.tempDir + "trim_input." + extension;
                mProjdata.backgroundMusicTrimOutputPath = mProjdata.tempDir + "trim_output." + extension;
                mProjdata.tmpBackgroundMusicInputFilePath = mProjdata.tempDir + "trim_inputs.txt";
            }
        }
    }

    /**
     * 添加新的字幕对象
     *
     * @param srcText 字幕对象
     * @return 字幕对象
     */
    public TextEntity AddText(TextEntity srcText) {
        // The list is created lazily, so textList stays null until the first text is added.
        if (mProjdata.textList == null) {
            mProjdata.textList = new ArrayList<TextEntity>();
        }
        // The caller's object is not stored; a new entity receives only the fields copied below.
        // font_type is not copied, so later measuring in updateText uses the new entity's own
        // font_type.
        TextEntity text = new TextEntity();
        // Ids come from mTextCount, which grows after each add and never shrinks on delete. Ids
        // therefore stay unique, and updateText and deleteText can match by TextId alone.
        text.TextId = mTextCount;
        text.title = srcText.title;
        text.size = srcText.size;
        text.text_width = srcText.text_width;
        text.text_height = srcText.text_height;
        text.color = srcText.color;

        // A non-zero mode takes the bitmap size from savebmp_w and savebmp_h instead of bmp_w and
        // bmp_h.
        if (srcText.mode != 0) {
            text.bmp_w = srcText.savebmp_w;
            text.bmp_h = srcText.savebmp_h;
        } else {
            text.bmp_w = srcText.bmp_w;
            text.bmp_h = srcText.bmp_h;
        }
        text.offset_x = srcText.offset_x;
        text.offset_y = srcText.offset_y;

        text.rotate = srcText.rotate;
        text.display_width = srcText.display_width;
        text.displaye_height = srcText.displaye_height;
        text.screen_width = srcText.screen_width;
        text.screen_height = srcText.screen_height;
        text.video_width = srcText.video_width;
        text.video_height = srcText.video_height;
        text.start_time = srcText.start_time;
        text.end_time = srcText.end_time;
        text.matrix_value = srcText.matrix_value;

        text.png_path = srcText.png_path;

        text.ratio_x = srcText.ratio_x;
        text.ratio_y = srcText.ratio_y;
        text.offset_topleft_x = srcText.offset_topleft_x;
        text.offset_topleft_y = srcText.offset_topleft_y;
        mProjdata.textList.add(text);
        //sort the list for find operation
        Comparator<TextEntity> comp = new Comparator<TextEntity>() {
            @Override
            public int compare(TextEntity e1, TextEntity e2) {
                return e1.start_time - e2.start_time;
            }
        };
        // Sorting after every insert keeps textList ascending by start_time, which findText and
        // getBlankRegion rely on. The sort is stable, so texts with equal starts keep their
        // insertion order.
        Collections.sort(mProjdata.textList, comp);
        mTextCount++;
        LogUtil.debug("EDITOR", "addText ok");
        printTextStatus();
        // The returned object is the stored copy. Later updateText or deleteText calls need it, or
        // an object with the same TextId.
        return text;
    }

    public String getBlank0Image() {
        return mProjdata.blank0PngPath;
    }

    public String getBlankImage() {
        return mProjdata.blankPngPath;
    }

    /**
     * 透明图片路径
     *
     * @param path String
     */
    public void setBlackImage(String path) {
        // The path is only kept in transparency_png, which toString prints.
        transparency_png = path;
    }

    /**
     * 设置裁剪视频的开始和结束时间
     *
     * @param trimStartTime int
     * @param trimEndTime   int
     */
    public void updateTrimDuration(int trimStartTime, int trimEndTime) {
        // Two zeros count as untrimmed in checkEditResultType. Any other pair makes the result 1
        // when nothing else is edited.
        mProjdata.videoStartTime = trimStartTime;
        mProjdata.videoEndTime = trimEndTime;
    }

    /**
     * 返回裁剪视频的开始时间
     */
    public int getTrimStartTime() {
        return mProjdata.videoStartTime;
    }


    /**
     * 返回裁剪视频的结束时间
     */
    public int getTrimEndTime() {
        return mProjdata.videoEndTime;
    }


    /**
     * 设置输出视频的分辨率,宽高向下对齐到8的倍数
     *
     * @param outputVideoWidth  int
     * @param outputVideoHeight int
     */
    public void setOutputWidthHeight(int outputVideoWidth, int outputVideoHeight) {
        // Subtracting the remainder rounds non-negative sizes down to a multiple of 8. Example:
        // 1918 x 1078 becomes 1912 x 1072.
        int alignedWidth = outputVideoWidth - outputVideoWidth % 8;
        int alignedHeight = outputVideoHeight - outputVideoHeight % 8;
        mProjdata.outputVideoWidth = alignedWidth;
        mProjdata.outputVideoHeight = alignedHeight;
    }


    /**
     * 返回输出视频宽度
     */
    public int getOutputWidth() {
        return mProjdata.outputVideoWidth;
    }


    /**
     * 返回输出视频高度
     */
    public int getOutputHeight() {
        return mProjdata.outputVideoHeight;
    }


    /**
     * 检查编辑后的文件类型
     *
     * @return 返回文件类型：0 编辑过，1 只剪辑过时间，2 原始文件
     */
    public int checkEditResultType() {
        // 有文字、音乐或特效
        if (((mProjdata.textList != null && mProjdata.textList.size() != 0) || (mProjdata.soundList != null && mProjdata.soundList.size() != 0) || (mProjdata.Fx_mode != 0))) {
            // Texts, sounds or a non-zero Fx_mode take priority over trimming. Example: no texts
            // or sounds, Fx_mode 0 and videoEndTime 5000 gives 1. All of these empty with both
            // times 0 gives 2.
            return 0;
        } else if ((mProjdata.videoStartTime != 0) || (mProjdata.videoEndTime != 0)) {
            return 1;
        } else {
            return 2;
        }
    }

    /**
     * 返回没有字幕的时间段
     *
     * @return ArrayList 每项含 start 和 end
     */
    public ArrayList<HashMap<String, String>> getBlankRegion() {
        // Logs the text list before the scan. The result is empty when there is no text at all,
        // even if videoDuration is set.
        printTextStatus();

        ArrayList<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>();
        if (mProjdata.textList != null && mProjdata.textList.size() != 0) {
            Iterator<TextEntity> textiterator1 = mProjdata.textList.iterator();
            // A placeholder entity ending at 0 makes the first gap start at 0. It is then replaced
            // by whichever text ends latest, so overlapping or nested texts never produce a gap
            // inside them.
            TextEntity latestEndText = new TextEntity();
            latestEndText.start_time = 0;
            latestEndText.end_time = 0;
            TextEntity nextText;
            // Relies on textList being sorted by start_time, as AddText leaves it. Each text is
            // compared with the latest end seen so far. A
            // gap is recorded only when the next start is strictly after that end, so
            // texts that touch produce no entry. Example: texts [1000,3000] and [5000,6000] with
            // duration 8000 give {0,1000}, {3000,5000} and {6000,8000} as decimal strings.
            while (textiterator1.hasNext()) {
                nextText = textiterator1.next();
                if (nextText.start_time > latestEndText.end_time) {
                    HashMap<String, String> map = new HashMap<String, String>();
                    map.put("start", Integer.toString(latestEndText.end_time));
                    map.put("end", Integer.toString(nextText.start_time));
                    list.add(map);
                }
                if (nextText.end_time > latestEndText.end_time) {
                    latestEndText = nextText;
                }
            }
            // The tail region runs from the latest end of any text to videoDuration.
            // If videoDuration is still 0, no tail entry is added.
            if (latestEndText.end_time < mProjdata.videoDuration) {
                HashMap<String, String> map = new HashMap<String, String>();
                map.put("start", Integer.toString(latestEndText.end_time));
                map.put("end", Integer.toString(mProjdata.videoDuration));
                list.add(map);
            }
            // Each region is logged as its start and end strings; the list itself is not changed.
            Iterator<HashMap<String, String>> iterator = list.iterator();
            while (iterator.hasNext()) {
                HashMap<String, String> map2 = iterator.next();
                LogUtil.debug("cxs", "start = " + map2.get("start"));
                LogUtil.debug("cxs", "end = " + map2.get("end"));
            }
        }
        return list;
    }

    /**
     * 寻找在指定时间显示的文字
     *
     * @param time int
     * @return TextEntity text
     */
    public TextEntity findText(int time) {
        if (mProjdata.textList != null) {
            Iterator<TextEntity> iterator = mProjdata.textList.iterator();
            TextEntity text;
            while (iterator.hasNext()) {
                text = iterator.next();
                // Bounds are inclusive, and the list is sorted by start, so the earliest-starting
                // match wins. With [1000,3000] and [2000,4000], both time 2500 and time 3000
                // return the first text.
                if ((time >= text.start_time) && (time <= text.end_time)) {
                    return text;
                }
            }
        }
        // Returns null when textList is null or no text covers the time.
        return null;
    }


    /**
     * 输出文字信息
     */
    private void printTextStatus() {
        if (mProjdata.textList != null) {
            Iterator<TextEntity> iterator = mProjdata.textList.iterator();
            TextEntity text;
            while (iterator.hasNext()) {
                text = iterator.next();
                LogUtil.debug("EDITOR", "printTextStatus text ,size:" + text.size + text.title + ",starttime:" + text.start_time + "," + text.end_time);
                LogUtil.debug("EDITOR", "printTextStatus text pngpath:" + text.png_path);
            }
        }
    }


    /**
     * 更新文字对象
     *
     * @param text 文字对象
     */
    public void updateText(TextEntity text) {
        if (mProjdata.textList != null) {
            LogUtil.debug("VIDEOEDIT", "$$$ updateText title:" + text.title + "size:" + text.size);
            Iterator<TextEntity> iterator = mProjdata.textList.iterator();
            TextEntity txt;
            while (iterator.hasNext()) {
                txt = iterator.next();

                // Only the first stored entity with the same TextId is updated; the argument may
                // be a different object.
                if (txt.TextId == text.TextId) {
                    txt.title = text.title;
                    txt.size = text.size;

                    // Width and height are measured again from the new title and size with the
                    // stored font_type, rather than copied from the argument.
                    int[] size = TextMeasureUtil.getTextBounds(txt.title, txt.size, txt.font_type + "");
                    txt.text_width = size[0];
                    txt.text_height = size[1];
                    txt.color = text.color;

                    txt.offset_x = text.offset_x;
                    txt.offset_y = text.offset_y;

                    txt.rotate = text.rotate;

                    txt.start_time = text.start_time;
                    txt.end_time = text.end_time;
                    // start_time may have changed, so the list is re-sorted. The method returns
                    // right after, so the iterator is never advanced over the reordered list.
                    Collections.sort(mProjdata.textList, new Comparator<TextEntity>() {
                        @Override
                        public int compare(TextEntity e1, TextEntity e2) {
                            return e1.start_time - e2.start_time;
                        }
                    });

                    txt.png_path = text.png_path;

                    LogUtil.debug("EDITOR", "updateText ok");

                    printTextStatus();
                    return;
                }
            }
            LogUtil.debug("ProjectDatabase", "updateText cant find Text, id=" + text.TextId);
        } else {
            LogUtil.debug("ProjectDatabase", "updateText textList is NULL");
        }
    }


    /**
     * 删除字幕
     *
     * @param text 要删除的字幕对象
     */
    public void deleteText(TextEntity text) {
        if (mProjdata.textList != null) {
            Iterator<TextEntity> iterator = mProjdata.textList.iterator();
            TextEntity txt;
            while (iterator.hasNext()) {
                txt = iterator.next();
                // The method returns straight after the removal, so the iterator is not advanced
                // after the list changes.
                if (txt.TextId == text.TextId) {
                    LogUtil.debug("ProjectDatabase", "delete text,name:" + text.title);
                    mProjdata.textList.remove(text);

                    LogUtil.debug("EDITOR", "deleteText ok");
                    printTextStatus();
                    return;
                }
            }
            LogUtil.debug("ProjectDatabase", "updateText cant find Text, id=" + text.TextId);
        } else {
            LogUtil.debug("ProjectDatabase", "deleteText textList is NULL");
        }
    }


    /**
     * 配置特效
     *
     * @param name int
     */
    public void updateFXMode(int name) {
        // Writes the same field as setFilterMode.
        mProjdata.Fx_mode = name;
    }

    /**
     * 返回音乐列表中的最后一个音乐
     *
     * @return SoundEntity
     */
    public SoundEntity getBGM() {
        // Walks to the end so the last element is returned. Returns null when soundList is null or
        // empty.
        SoundEntity sound = null;
        if (mProjdata.soundList != null) {
            Iterator<SoundEntity> soundIterator = mProjdata.soundList.iterator();
            while (soundIterator.hasNext()) {
                sound = soundIterator.next();
            }
        }
        return sound;
    }


    /**
     * 重载toString() 输出数据库单元的内部信息，包括 SerializeProj 的内容，以字符串形式返回。
     *
     * @return String
     */
    @Override
    public String toString() {

        // Counters and the transparency path come first, then the SerializeProj dump, or a fixed
        // message if mProjdata is null.
        String res = "";
        res += "\n********************Begin***************\n";
        res += "ProjectDatabase Object Info:\n";

        res = res + "mTextCount:" + mTextCount + "\n";
        res = res + "mSoundCount:" + mSoundCount + "\n";
        res = res + "transparency_png:" + transparency_png + "\n";


        if (mProjdata != null) {
            res += mProjdata.toString();
        } else {
            res += "mProjdata is null";
        }
        res += "\n*********************End**************\n";

        return res;
    }
}
