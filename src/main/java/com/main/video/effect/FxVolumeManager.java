/*
 * Keeps per-track lists of timed volume segments for background music and sound effects and
 * answers volume questions from them. addFx and clearFx fill and empty the lists, where column 1
 * means both tracks, 2 music and 3 effects. getVideoVolume reads the lists for preview, while
 * hasVolumeDifference, hasTrailingMusic and fillMuxInfo turn them into export settings. Those
 * three and fadeLastMusic read output time from the RenderView passed to setEngine, so setEngine
 * must be called first. fadeLastMusic starts a background thread that ramps a MediaPlayer's volume
 * in and out around the last matching segment.
 */
package com.main.video.effect;

import android.media.MediaPlayer;

import com.main.video.App;
import com.main.video.model.AudioSegment;
import com.main.video.tool.LogUtil;
import com.main.video.util.superlistviewandgridview.SortOrderComparator;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;

import hl.productor.fxlib.FxConfig;
import hl.productor.render.RenderView;
import org.melvetor.danmaku.player.AudioVideoMuxInfo;
import org.dradelor.videoeditor.database.SoundEntity;

/**
 * 控制多音轨的控制类
 */
public class FxVolumeManager {
    private final String TAG = "FxVolumeManager";
    /**
     * Shared instance created lazily by getInstance; the public constructor can still build
     * separate managers with their own lists.
     */
    private static FxVolumeManager instance = null;
    private ArrayList<AudioSegment> musicFx = null;//背景音乐
    private ArrayList<AudioSegment> voiceFx = null;//音效
    private ArrayList<AudioSegment> otherFx = null;//其他
    /**
     * Supplies total output time and current play time in seconds; every reader multiplies by 1000
     * and truncates to int milliseconds.
     */
    private RenderView engine = null;

    public static FxVolumeManager getInstance() {
        if (instance == null) {
            instance = new FxVolumeManager();
        }
        return instance;
    }

    public FxVolumeManager() {

    }

    public void setEngine(RenderView view) {
        engine = view;
    }

    /**
     * A null segment or a column other than 1, 2 or 3 is ignored, and each list is created on
     * first use. Each insert re-sorts the list with SortOrderComparator(1). That order decides
     * which segment wins in getVideoVolume and which counts as last in hasTrailingMusic and
     * fadeLastMusic.
     */
    public void addFx(AudioSegment seg, int column) {
        if (seg != null) {
            //背景音乐
            if (2 == column || 1 == column) {
                if (null == musicFx) {
                    musicFx = new ArrayList<AudioSegment>();
                }
                musicFx.add(seg);
                sortFx(musicFx);
            }
            //音效
            if (3 == column || 1 == column) {
                if (null == voiceFx) {
                    voiceFx = new ArrayList<AudioSegment>();
                }
                voiceFx.add(seg);
                sortFx(voiceFx);
            }
        }
    }

    /**
     * 清空指定的音轨
     *
     * @param column 哪个音轨，为指定
     */
    public void clearFx(int column) {
        // Lists are only emptied, never set back to null, so later addFx calls reuse them.
        if ((2 == column || 1 == column) && null != musicFx) {
            musicFx.clear();
        }
        if ((3 == column || 1 == column) && null != voiceFx) {
            voiceFx.clear();
        }
        // otherFx is emptied only for column 1, never for a single track.
        if (1 == column && null != otherFx) {
            otherFx.clear();
        }
    }

    /**
     * Column 1 empties all three lists.
     */
    public void clearAll() {
        clearFx(1);
    }

    /**
     * 获取指定的时间片段里面，视频的音量
     *
     * @param time       相对于0点的时间，毫秒
     * @param volumeType 音量分类，1 全部，2 背景音乐，3 音效
     * @return 返回音量
     */
    public int getVideoVolume(int time, int volumeType) {
        LogUtil.debug(TAG, "getVideoVolume time:" + time + " volumeType:" + volumeType);
        int result = -1;
        int musicVolume = -1;
        int voiceVolume = -1;
        // In each selected list, the first segment in sorted order whose inclusive range
        // startTime..endTime holds time wins. The video keeps 100 minus that segment's volume.
        if ((2 == volumeType || 1 == volumeType) && null != musicFx && musicFx.size() > 0) {
            for (Iterator iterator = musicFx.iterator(); iterator.hasNext(); ) {
                AudioSegment audioSegment = (AudioSegment) iterator.next();
                if (audioSegment.startTime > time || audioSegment.endTime < time) {
                    continue;
                }
                musicVolume = 100 - audioSegment.volume;
                LogUtil.debug(TAG, "muteErrDebug getVideoVolume music fxVolume:" + audioSegment.toString());
                break;
            }
        }
        if ((3 == volumeType || 1 == volumeType) && null != voiceFx && voiceFx.size() > 0) {
            for (Iterator iterator = voiceFx.iterator(); iterator.hasNext(); ) {
                AudioSegment audioSegment = (AudioSegment) iterator.next();
                if (audioSegment.startTime > time || audioSegment.endTime < time) {
                    continue;
                }
                LogUtil.debug(TAG, "muteErrDebug getVideoVolume voice fxVolume:" + audioSegment.toString());
                voiceVolume = 100 - audioSegment.volume;
                break;
            }
        }
        // When both tracks cover the time, the quieter video level wins: music volume 70 and
        // effect volume 40 give 30 and 60, so 30. With no covering segment the result is 50.
        if (musicVolume != -1 && voiceVolume != -1) {
            result = Math.min(musicVolume, voiceVolume);
        } else if (musicVolume != -1) {
            result = musicVolume;
        } else if (voiceVolume != -1) {
            result = voiceVolume;
        } else {
            result = 50;
        }
        return result;
    }

    public int getFxCount() {
        int count = 0;
        // A segment added with column 1 sits in both lists and is counted twice here.
        if (null != musicFx) {
            count += musicFx.size();
        }
        if (null != voiceFx) {
            count += voiceFx.size();
        }
        return count;
    }

    /**
     * 获取背景音乐的个数
     */
    public int getMusicCount() {
        int count = 0;
        if (null != musicFx) {
            count += musicFx.size();
        }
        return count;
    }

    /**
     * 获取音效的个数
     */
    public int getVoiceCount() {
        int count = 0;
        if (null != voiceFx) {
            count += voiceFx.size();
        }
        return count;
    }

    /**
     * 是否包含有音量调节
     */
    public boolean hasVolumeDifference() {
        boolean result = false;
        // Output length in milliseconds; this throws if setEngine was never called.
        int renderTime = (int) (engine.getTotalOutputTime() * 1000);
        // Distinct segment volumes from both tracks, kept as strings so the value 50 can be
        // matched as text.
        ArrayList<String> volumes = new ArrayList<>();
        int musicTotalTime = 0,//背景音乐片段的总时长
                voiceTotalTime = 0;//音效的总时长
        int musicCount = 0, voiceCount = 0;
        if (musicFx != null && musicFx.size() > 0) {
            for (Iterator iterator = musicFx.iterator(); iterator.hasNext(); ) {
                AudioSegment element = (AudioSegment) iterator.next();
                musicCount++;
                if (!volumes.contains(element.volume + "")) {
                    volumes.add(element.volume + "");
                }
                musicTotalTime += element.endTime - element.startTime;
            }
        }
        if (voiceFx != null && voiceFx.size() > 0) {
            for (Iterator iterator = voiceFx.iterator(); iterator.hasNext(); ) {
                AudioSegment element = (AudioSegment) iterator.next();

                voiceCount++;
                if (!volumes.contains(element.volume + "")) {
                    volumes.add(element.volume + "");
                }
                voiceTotalTime += element.endTime - element.startTime;
            }
        }
        // Outcomes: no segments gives false; a single distinct volume of 50 gives false; one track
        // with one distinct volume gives true only when its segments sum to at least 10 ms less
        // than the output; anything else, such as both tracks in use or several volumes, gives
        // true.
        if ((musicCount + voiceCount) == 0) {
            com.umeng.a.c.a(App.getAppContext(), "DIFF_VOLUME_NO_MUSIC_OR_SOUND_CLIP");
        } else {
            if (volumes.size() == 1 && volumes.contains("50")) {
                com.umeng.a.c.a(App.getAppContext(), "DIFF_VOLUME_MUSIC_OR_SOUND_50");
            } else if ((musicCount != 0 && voiceCount == 0 || musicCount == 0 && voiceCount != 0) && volumes.size() == 1) {
                //这种情况下，背景音乐和音效合起来刚好满一段视频，这种情况下认为其没有调节音量
                if (!(musicTotalTime + voiceTotalTime + 10 >= renderTime)) {
                    // Example: with 10000 ms of output and one music segment from 0 to 9995, 9995
                    // + 10 >= 10000, so no adjustment is reported; a segment from 0 to 5000
                    // reports one.
                    result = true;
                }
                com.umeng.a.c.a(App.getAppContext(), "DIFF_VOLUME_MUSIC_OR_SOUND_NOT_50");
            } else {
                com.umeng.a.c.a(App.getAppContext(), "DIFF_VOLUME_CONTAINS_MUSIC_OR_SOUND");
                result = true;
            }
        }
        return result;
    }

    public void sortFx(ArrayList<AudioSegment> fxs) {
        // Sorts in place, so every holder of the list reference sees the new order.
        Collections.sort(fxs, new SortOrderComparator(1));
    }

    /**
     * 最后一段配乐的结束时间不早于视频结束前500毫秒，则认为需要渐变
     */
    public boolean hasTrailingMusic() {
        boolean result = false;
        if (!FxConfig.gradualVolumeEnabled) {//渐变的功能开关
            return false;
        }
        if (musicFx != null && musicFx.size() > 0) {
            // Only the last music segment is checked. With 20000 ms of output, an end of 19600
            // gives 19600 - 20000 + 500 = 100 >= 0 and true; an end of 19400 gives -100 and false.
            AudioSegment lastMusic = musicFx.get(musicFx.size() - 1);
            int renderTime = (int) (engine.getTotalOutputTime() * 1000);
            if (lastMusic.hasGradualChange()) {
                if (lastMusic.endTime - renderTime + 500 >= 0) {
                    result = true;
                }
            }
        }
        return result;
    }

    public void fillMuxInfo(AudioVideoMuxInfo info) {
        // Evaluated before the fade flags are set; its result decides whether any per-segment
        // arrays are written.
        boolean isDifferent = hasVolumeDifference();

        if (hasTrailingMusic()) {
            info.EnableGradualVolume = 1;
        } else {
            info.EnableGradualVolume = 0;
        }
        // The fade length is fixed at 2000 ms whether or not fading is enabled.
        info.GraduleVolumeDuration = 2000;

        if (!isDifferent) {
            info.HaveMultiVolumeAdjust = 0;
        } else {
            info.HaveMultiVolumeAdjust = 1;
            // Counts and arrays are both capped at 10 per track, so a 12-segment music list
            // exports only its first 10 in sorted order.
            info.BMVolumeMultiAdjustNum = Math.min(getMusicCount(), 10);
            info.BVVolumeMultiAdjustNum = Math.min(getVoiceCount(), 10);
            if (null != musicFx && musicFx.size() > 0) {
                int size = musicFx.size();
                for (int i = 0; i < size && i < 10; i++) {//最多数组长度为10
                    AudioSegment fxVolume = musicFx.get(i);
                    // The four lists grow in step, so index i in each describes the same segment:
                    // its volume, the original-audio share of 100 minus that volume, and its start
                    // and end times, all as strings. Entries are appended to whatever the info
                    // already holds.
                    info.BGMusicMultiVolume.add(fxVolume.volume + "");
                    info.OrignAudioMultiVolumeToBM.add(100 - fxVolume.volume + "");
                    info.BMTrimMultiStartTime.add(fxVolume.startTime + "");
                    info.BMTrimMultiEndTime.add(fxVolume.endTime + "");
                }
            }
            if (null != voiceFx && voiceFx.size() > 0) {
                int size = voiceFx.size();
                for (int i = 0; i < size && i < 10; i++) {//最多数组长度为10
                    AudioSegment fxVolume = voiceFx.get(i);
                    info.BGVoiceMultiVolume.add(fxVolume.volume + "");
                    info.OrignAudioMultiVolumeToBV.add(100 - fxVolume.volume + "");
                    info.BVTrimMultiStartTime.add(fxVolume.startTime + "");
                    info.BVTrimMultiEndTime.add(fxVolume.endTime + "");
                }
            }
        }
    }

    /**
     * 渐变最后一首音乐
     */
    public boolean fadeLastMusic(final MediaPlayer player, final SoundEntity soundEntity, final int leval, final int step) {
        LogUtil.debug(null, "AudioTest FxVolumeManager gradualLastMusicVolume player:" + player + " soundEntity:" + soundEntity);
        ArrayList<AudioSegment> dst = null;
        boolean result = false;
        if (null != player && null != soundEntity) {
            // leval 1 picks music and 2 picks effects. Any other value leaves dst null, and the
            // method returns false without touching the player.
            if (leval == 1) {
                dst = musicFx;
            } else if (leval == 2) {
                dst = voiceFx;
            }
            if (null != dst) {
                final int size = dst.size();
                if (size > 0) {
                    final AudioSegment lastFx = dst.get(size - 1);
                    // The fade runs only when the entity matches the list's last segment in start,
                    // end, path ignoring case and volume (entity musicset_video 30 matches segment
                    // volume 70), and when hasTrailingMusic holds. hasTrailingMusic always
                    // inspects the last music segment, even for leval 2.
                    if (soundEntity.gVideoStartTime == lastFx.startTime && lastFx.endTime == soundEntity.gVideoEndTime
                            && lastFx.path.equalsIgnoreCase(soundEntity.path)
                            && lastFx.volume == 100 - soundEntity.musicset_video//保证数据的正确性
                            && hasTrailingMusic() && null != lastFx && lastFx.hasGradualChange()) {
                        // Step 1 starts silent and fades in. Step 2 starts at the entity's full
                        // level and only fades out. Any other step skips this initial set and runs
                        // as a fade-in.
                        switch (step) {
                            case 1:
                                float volume1 = 0;
                                LogUtil.debug(null, "AudioTest FxVolumeManager gradualLastMusicVolume volume1:0");
                                player.setVolume(volume1, volume1);
                                break;
                            case 2:
                                float volume2 = (100 - soundEntity.musicset_video) / 100.f;
                                LogUtil.debug(null, "AudioTest FxVolumeManager gradualLastMusicVolume volume2:" + volume2);
                                player.setVolume(volume2, volume2);
                                break;
                        }

                        // The method returns true as soon as this thread starts, not when the fade
                        // ends.
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                boolean isUp = true;
                                switch (step) {
                                    case 1:
                                        isUp = true;
                                        break;
                                    case 2:
                                        isUp = false;
                                        break;
                                }
                                // Output length is read once, so this thread does not see later
                                // timeline changes.
                                int videoTime = (int) (engine.getTotalOutputTime() * 1000);//视频预览总时长

                                // Polls about every 100 ms and returns once play time leaves the
                                // entity's start..end range.
                                while (null != engine && null != player) {
                                    int renderTime = (int) (engine.getPlayTime() * 1000);
                                    if (soundEntity.gVideoStartTime > renderTime || renderTime > soundEntity.gVideoEndTime) {
                                        LogUtil.debug(null, "AudioTest FxVolumeManager gradualLastMusicVolume return rendTime:" + renderTime);
                                        return;
                                    } else {
                                        LogUtil.debug(null, "AudioTest FxVolumeManager gradualLastMusicVolume release");
                                    }
                                    // Any exception thrown here, such as an IllegalStateException
                                    // from the player, is logged and ends the loop.
                                    try {
                                        float rate = 0;//变化率
                                        if (isUp) {
                                            //淡入
                                            int curTime = renderTime - soundEntity.gVideoStartTime;//当做音乐本身的播放时长处理
                                            LogUtil.debug(null, "AudioTest FxVolumeManager gradualLastMusicVolume-1 curTime:" + curTime);
                                            // Fade-in rate grows with time since the entity's
                                            // start: with startGradualChangeTime 2000 and curTime
                                            // 500, the rate is 0.25. Once that time is passed, the
                                            // rate is 1 and the loop switches to fade-out mode.
                                            if (curTime > lastFx.startGradualChangeTime) {
                                                rate = 1f;
                                                isUp = false;//淡入完毕
                                            } else {
                                                rate = curTime * 1.f / lastFx.startGradualChangeTime;
                                            }
                                        } else {
                                            //淡出
                                            int curTime = Math.min(soundEntity.gVideoEndTime - renderTime, videoTime - renderTime);
                                            LogUtil.debug(null, "AudioTest FxVolumeManager gradualLastMusicVolume-2 curTime:" + curTime + "soundEndTime:" + soundEntity.gVideoEndTime + " renderTime:" + renderTime + " videoTotalTime:" + videoTime);
                                            // Fade-out measures the time left until the entity's
                                            // end or the output's end, whichever comes first. It
                                            // waits until that time falls below
                                            // endGradualChangeTime; 500 ms left of a 1000 ms fade
                                            // gives a rate of 0.5.
                                            if (curTime >= lastFx.endGradualChangeTime) {
                                                Thread.sleep(100);//还未到淡出时间，休眠一下；
                                                continue;
                                            } else {
                                                rate = curTime * 1.f / lastFx.endGradualChangeTime;
                                            }
                                        }
                                        // Maps the segment's 0 to 100 volume, scaled by rate, into
                                        // the player's 0 to 1 range: volume 80 at rate 0.25 gives
                                        // 0.2.
                                        float vl = lastFx.volume * rate / 100;

                                        LogUtil.debug(null, "AudioTest FxVolumeManager gradualLastMusicVolume player:" + player + " volume3:" + vl + " rate:" + rate + " isUp:" + isUp);
                                        player.setVolume(vl, vl);
                                        Thread.sleep(100);
                                    } catch (IllegalStateException e) {
                                        LogUtil.debug(null, "AudioTest FxVolumeManager gradualLastMusicVolume IllegalStateException ");
                                        e.printStackTrace();
                                        break;
                                    } catch (Exception e) {
                                        LogUtil.debug(null, "AudioTest FxVolumeManager gradualLastMusicVolume Exception ");
                                        e.printStackTrace();
                                        break;
                                    }
                                }
                            }
                        }).start();
                        result = true;
                    }
                }
            }
        }
        return result;
    }
}
