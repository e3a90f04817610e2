/*
 * Describes one audio track in a project: its source paths, the span of the source to use, its
 * duration, looping flag, volume value, and the editing start and end times. Instances are built
 * field by field or through createSoundEntity, and are Serializable so they can be stored inside
 * SerializeProj.soundList. toString dumps the fields, including a file size looked up through
 * FileUtil.
 */
package org.dradelor.videoeditor.database;

import com.main.video.util.FileUtil;

import java.io.Serializable;

/**
 * 音频类
 */
public class SoundEntity implements Serializable {
    private static final long serialVersionUID = 1L;
    public static final String EXTRA_DATA = "SoundEntity";

    //索引
    public int index = -1;
    //序列ID
    public int soundId = 0;
    //名字
    public String name = "";

    //路径
    public String path = null;
    //本地路径
    public String local_path = null;
    //开始时间
    public int start_time = 0;
    //结束时间
    public int end_time = 0;
    //持续时间
    public int duration = 0;
    //是否循环
    public boolean isLoop = true;
    //视频音量
    public int musicset_video = 50;

    //是否可删除
    public boolean deletable;

    /**
     * 是否拍照
     */
    public boolean isCamera = false;
    /**
     * 是否添加主题
     */
    public boolean isTheme = false;
    //编辑开始时间
    public int gVideoStartTime;
    //编辑结束时间
    public int gVideoEndTime;

    /**
     * 返回音频信息
     */
    @Override
    public String toString() {

        String res = "";
        res += "SoundEntity Object Info:\n";

        res += "serialVersionUID:" + 1 + "\n";
        res = res + "soundId:" + soundId + "\n";
        res = res + "name:" + name + "\n";

        res = res + "path:" + path + "\n";
        res += "inputFileSize:" + FileUtil.getFileSize(path) + "\n";
        res = res + "local_path:" + local_path + "\n";
        res = res + "start_time:" + start_time + "\n";
        res = res + "end_time:" + end_time + "\n";
        res = res + "duration:" + duration + "\n";


        res = res + "gVideoStartTime:" + gVideoStartTime + "\n";
        res = res + "gVideoEndTime:" + gVideoEndTime + "\n";
        res = res + "musicset_video:" + musicset_video + "\n";


        res = res + "isLoop:" + isLoop + "\n";

        return res;
    }

    /**
     * 返回本地路径
     */
    public String getLocal_path() {
        return local_path;
    }

    /**
     * 设置本地路径
     */
    public void setLocal_path(String local_path) {
        this.local_path = local_path;
    }

    /**
     * 创建音频类
     */
    public static SoundEntity createSoundEntity(String name, String path, int offset, int start_time, int end_time, int duration, boolean isLoop, int musicset_video) {
        // offset goes into both gVideoStartTime and gVideoEndTime, and path into both path and
        // local_path. soundId is always 0 here.
        SoundEntity sound = new SoundEntity();
        sound.gVideoStartTime = offset;
        sound.gVideoEndTime = offset;
        sound.soundId = 0;
        sound.name = name;
        sound.path = path;
        sound.local_path = path;
        sound.start_time = start_time;
        // An end that is not after the start is replaced by start plus duration. Example: start
        // 2000, end 0 and duration 30000 give end 32000. A later end is kept as given.
        if (end_time <= start_time) {
            sound.end_time = sound.start_time + duration;
        } else {
            sound.end_time = end_time;
        }

        sound.duration = duration;
        sound.isLoop = isLoop;
        sound.musicset_video = musicset_video;
        return sound;
    }
}
