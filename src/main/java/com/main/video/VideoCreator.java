/*
 * Drives the export of a video project through native VideoMuxer calls, keeping all of its state
 * in static fields. bindProject (or initialize) stores the project and a UI handler. exportVideo
 * then counts audio steps and starts a thread that turns polled transcoding frame counts into
 * progress messages. In whole-project mode it may also split and concatenate the clips' original
 * audio, and finally muxAudioVideo merges background music, voice-over or blank audio and muxes
 * them with the video. Each stage fills a descriptor of parallel string lists (millisecond times,
 * trim flags, volumes) that later stages read back from the static fields, so bindProject must
 * come first and demuxClips must run before mergeOriginAudio and muxAudioVideo. The clip counters
 * (resetClipCounters, markClipStart, markClipEnd) separately record each clip's frame span.
 */
package com.main.video;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.main.video.activity.Tools;
import com.main.video.effect.FileManager;
import com.main.video.effect.FxVolumeManager;
import com.main.video.model.BgMusicInfo;
import com.main.video.model.BgVoiceInfo;
import com.main.video.model.ClipInfo;
import com.main.video.model.MediaDatabase2;
import com.main.video.tool.LogUtil;
import com.main.video.tool.ToastHelper;
import com.main.video.util.DeviceUtil;
import com.main.video.util.FileUtil;
import com.main.video.util.NumberUtil;
import com.main.video.util.TimeUtil;
import com.videoshow.editor.videoslide.R;

import hl.productor.render.RenderView;
import hl.productor.fxlib.ClipType;
import hl.productor.fxlib.FxConfig;
import hl.productor.fxlib.FxRenderer;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

import org.melvetor.danmaku.player.AudioVideoMuxInfo;
import org.melvetor.danmaku.player.DemuxedAVInfo;
import org.melvetor.danmaku.player.MergeAudioInfo;
import org.melvetor.danmaku.player.VideoMuxer;

/**
 * Every member is static, so one set of fields describes one export at a time, and values left by
 * one stage are read by the next within the same exportVideo call.
 */
public class VideoCreator {

	/**
	 * Target of updateProgress messages; while null, updateProgress returns at once and the
	 * polling thread started by pollMuxProgress ends without polling.
	 */
	static Handler uiHandler;

	/**
	 * 绑定一个Project
	 */
	private static MediaDatabase2 project = null;

	/**
	 * 临时文件
	 */
	private static ArrayList<String> tempFiles = null;

	/**
	 * Built by demuxClips with one entry per Video clip in each list; mergeOriginAudio reads its
	 * split audio paths and muxAudioVideo reads its clip count, so both rely on demuxClips having
	 * run earlier in the same export.
	 */
	private static DemuxedAVInfo demuxInfo = null;

	/**
	 * Result of mergeOriginAudio; its mergedAudioClipPath becomes the mux's original audio path.
	 */
	private static MergeAudioInfo originAudioInfo = null;

	/**
	 * Result of mergeBgMusic; muxAudioVideo takes its merged path and its last-written volume pair
	 * for the final mix.
	 */
	private static MergeAudioInfo bgMusicMergeInfo = null;

	/**
	 * Result of mergeBgVoice; its volumes are used by muxAudioVideo only when there is no
	 * background music.
	 */
	private static MergeAudioInfo bgVoiceMergeInfo = null;

	/**
	 * Silent track prepared by mergeBlankAudio when the export would otherwise have no audio
	 * source.
	 */
	private static MergeAudioInfo blankAudioInfo = null;

	/**
	 * Descriptor handed to nativeAudioVideoMux; rebuilt on every muxAudioVideo call.
	 */
	private static AudioVideoMuxInfo muxInfo = null;

	/**
	 * Set by muxAudioVideo just before the native mux, so it holds the path of the most recent
	 * export's .mp4.
	 */
	public static String outputFilePath = null;

	/**
	 * 单clip导出模式
	 */
	public static boolean singleClipMode = false;

	/**
	 * 最大视频面积（宽×高），初始值为8
	 */
	public static int maxVideoArea = 8;

	/**
	 * 每个clip的真实毫秒数
	 */
	public static int[] clipRealTimes = new int[100];

	/**
	 * 当前clip序号
	 */
	public static int clipIndex = 0;

	/**
	 * 帧计数器，用于定位每个clip的开始帧、结束帧
	 */
	public static int frameCounter = 0;

	/**
	 * 视频时长占全部媒体时长的比例
	 */
	public static float conquerRatio = 0.0f;

	/**
	 * 每个clip的开始帧、结束帧
	 */
	public static int[] clipStartFrames = new int[100];
	/**
	 * Each clip array holds 100 entries, the count resetClipCounters clears, so clipIndex must
	 * stay below 100 for markClipStart and markClipEnd.
	 */
	public static int[] clipEndFrames = new int[100];

	/**
	 * 导出模式
	 */
	static int exportMode = 3;

	/**
	 * Size (pixels) of the hardware encoder's input buffer; 0 while none is kept.
	 */
	public static int encodingBufferSize = 0;

	/**
	 * A size of zero or below means no buffer is kept.
	 */
	public static boolean hasEncodingBuffer() {
			return encodingBufferSize > 0;
	}

	/**
	 * Written by exportVideo and read by the polling thread, hence volatile: 0 during export, and
	 * 1 once muxing ends, which stops the polling loop.
	 */
	static volatile int muxState = 0;

	/**
	 * 计算自开始渲染到当前的时长
	 */
	static long elapsedTime = 0;

	/**
	 * Receives empty messages whose what is the progress percent (sent by updateProgress on
	 * low-power or low-end devices) and builds a diagnostic text with timing, memory and free
	 * storage, shown as a toast only on low-power devices.
	 */
	static Handler progressMessageHandler = new Handler() {
		// Reset whenever a progress-0 message arrives, so elapsedTime is measured from the start
		// of the current export.
		long baseTime = 0;

		@Override
		public void handleMessage(Message msg) {
				// Stands in for progress as the divisor when progress is 0, avoiding a zero
				// denominator.
				int i = 1;
				int progress = msg.what;

				if (progress == 0) {
						baseTime = TimeUtil.getCurrentTime();
				}

				elapsedTime = TimeUtil.getCurrentTime() - baseTime;

				String info;
				String rom_info = "\nRomType:Internal Storage";
				long romFreeSize;
				float rate;

				// Free size is queried with 2 when external storage is present and with 1
				// otherwise; rom_info labels which one was used.
				if (App.hasExternalStorage()) {
						rom_info = "\nRomType:External Storage";
						romFreeSize = Tools.getFreeSize(2);
				} else {
						romFreeSize = Tools.getFreeSize(1);
				}

				// Elapsed milliseconds divided by progress×10 equals the projected whole-export
				// time in seconds, further divided by renderRate (0 treated as 1). Example: 5000
				// ms at 50% with renderRate 1 gives 5000 / 500 = 10.
				rate = elapsedTime / (((0 == progress) ? i : progress) * 10.0f * ((RenderView.renderRate == 0f) ? 1.0f : RenderView.renderRate));
				rate = NumberUtil.roundFloat(rate, 2, 0);

				// passTime shows this handler's elapsed seconds plus RenderView.passTime and their
				// sum.
				info = "progress:" + progress + "/100" +
						"\npassTime:" + NumberUtil.roundFloat(elapsedTime / 1000.0f, 2, 0) + " + "
						+ NumberUtil.roundFloat(RenderView.passTime, 2, 0) + " = "
						+ NumberUtil.roundFloat((elapsedTime / 1000.0f + RenderView.passTime), 2, 0) +
						"\nrate:1-" + rate +
						"\nRamAvaiMem:" + DeviceUtil.getAvailMemoryText(App.getAppContext()) + rom_info +
						"\nRomFreeSize:" + FileUtil.formatSize(romFreeSize, 1073741824L);

				// Low-end devices also send messages here, but only low-power devices see the
				// toast.
				if (FxConfig.isLowPower(App.getAppContext())) {
						ToastHelper.showToast(info);
				}
		}
	};

	/**
	 * 重置clip计数器，数组全部清零
	 */
	public static void resetClipCounters() {
			// Must run before a new render so that start and end marks begin at index 0 and frame
			// 0.
			clipIndex = 0;
			frameCounter = 0;

			for (int i = 0; i < 100; i++) {
					clipRealTimes[i] = 0;
					clipStartFrames[i] = 0;
					clipEndFrames[i] = 0;
			}
	}

	/**
	 * 记录clip第一帧的帧序号
	 */
	public static void markClipStart() {
			// Only reads frameCounter; the caller advances it between frames.
			clipStartFrames[clipIndex] = frameCounter;
	}

	/**
	 * 记录clip最后一帧的帧序号，按每帧0.04秒计算clip真实毫秒数，clip序号加一
	 */
	public static void markClipEnd() {
			clipEndFrames[clipIndex] = frameCounter;
			// The frame count is inclusive, hence +1, at 0.04 s per frame. Example: start 10 and
			// end 34 give 25 frames × 1000 × 0.04 = 1000 ms.
			clipRealTimes[clipIndex] = (int) ((clipEndFrames[clipIndex] - clipStartFrames[clipIndex] + 1) * 1000.0f * 0.04f);
			LogUtil.debug("JNIMsg", "vidCLipsRealTime["+ clipIndex +"] = " + clipRealTimes[clipIndex]);
			// clipIndex advances only here, so each markClipStart must be followed by its
			// markClipEnd before the next clip is marked.
			clipIndex += 1;
	}

	/**
	 * 复制内置测试音频到指定路径
	 * @param context
	 * @param toPath
	 * @throws IOException
	 */
	private static void copyTestAudio(Context context, String toPath)
			throws IOException {
			// The output stream opens first; if opening the raw resource then fails, inStream
			// stays null and the finally block still closes the output.
			OutputStream outStream = new BufferedOutputStream(
					new FileOutputStream(toPath));
			InputStream inStream = null;
			try {
					inStream = new BufferedInputStream(context.getResources().openRawResource(R.raw.test_audio));
					// Copies in 32 KiB chunks.
					byte[] buffer = new byte[1024 * 32];
					int length;

					// Stops when read returns -1 at end of stream, or 0.
					while((length = inStream.read(buffer)) > 0) {
							outStream.write(buffer, 0, length);
					}

					outStream.flush();
			} finally {
					// The nested finally closes the input even when closing the output throws.
					try {
							outStream.close();
					} finally {
							if (inStream != null) {
									inStream.close();
							}
					}
			}
	}

	/**
	 * Bind project and handler
	 * @param projct
	 * @param handler
	 */
	public static void initialize(MediaDatabase2 projct, Handler handler) {
			// Only delegates to bindProject.
			bindProject(projct, handler);
	}

	/**
	 * 统计视频clip并记录最大视频面积
	 * @return 没有视频clip时返回true
	 */
	public static boolean hasNoVideoClips() {
			// Reset on each call so the value reflects the current project; areas of 8 or less
			// never replace it. Example: clips of 1280×720 and 1920×1080 leave 2073600.
			maxVideoArea = 8;
			int videoMediaNum = 0;

			/**
			 * 遍历所有的clip
			 */
			for (int i = 0, n = project.getClipList().size(); i < n; ++i) {
					ClipInfo clip = project.getClipList().get(i);

					/**
					 * 发现VideoMedia
					 */
					if(clip.type == ClipType.Video) {
							videoMediaNum += 1;

							int w = clip.width;
							int h = clip.height;
							// int product of the clip's stored width and height.
							int videoArea= w * h;

							/**
							 * 记录最大面积
							 */
							if (videoArea > maxVideoArea) {
									maxVideoArea = videoArea;
							}
					}
			}

			/**
			 * 没有视频clip
			 */
			if (videoMediaNum <= 0) {
					// With no Video clip, maxVideoArea stays at 8.
					return true;
			}

			return false;
	}

	/**
	 * 计算视频时长占全部媒体时长的比例
	 * @return
	 */
	public static float computeConquerRatio() {
			// Total duration is in seconds, as the ms conversions elsewhere show; the float
			// division below gives NaN or Infinity, not an exception, when it is zero.
			float totalMediaDuration = VideoCreator.project.getTotalDuration();
			float totalVideoDuration = 0.0f;
			for(int i = 0, n = VideoCreator.project.getClipList().size(); i < n; ++i) {
					ClipInfo clip = VideoCreator.project.getClipList().get(i);
					/**
					 * 视频类型才进行考虑
					 */
					if(clip.type == ClipType.Video) {
							// Both trims at zero mean the clip is untrimmed and its full duration
							// counts. Example: a 10 s clip trimmed 2..6 contributes 4 s.
							if(clip.trimStartTime == 0 && clip.trimEndTime == 0) {
									totalVideoDuration += clip.duration;
							} else {
									totalVideoDuration += (clip.trimEndTime - clip.trimStartTime);
							}
					}
			}

			// Example: 4 s of video in an 8 s project gives 0.5.
			conquerRatio = totalVideoDuration / totalMediaDuration;
			LogUtil.debug("JNIMsg", " VideoConquerRatio = " + conquerRatio);

			return conquerRatio;
	}

	/**
	 * 计算音频处理步骤数
	 */
	public static int countMergeSteps() {
			// One step is always counted.
			int audEvaluateFactor = 1;

			int videoNum = 0;
			int clipNum = project.getClipList().size();

			/**
			 * 统计视频clip数量
			 */
			for (int i = 0, n = clipNum; i < n; ++i) {
					ClipInfo clip = project.getClipList().get(i);

					videoNum = clip.type == ClipType.Video ? videoNum + 1 : videoNum;
			}

			/**
			 * 有视频clip、非单clip模式且需要处理原音
			 */
			boolean conditionA = videoNum > 0 && !singleClipMode && needsAudioMerge();

			// With original audio to process: 3 steps for more than one clip, 2 for a single clip.
			if (conditionA) {
					audEvaluateFactor =
							clipNum > 1? 3 : 2;
			}

			// Truncating seconds-to-ms conversion; compared below with the voice length in ms.
			int totalMergeAudioTime = (int) (project.getTotalDuration() * 1000);	//s -> ms

			LogUtil.debug("JNIMsg", "totoalMergeAudioTime = " + totalMergeAudioTime + "ms");

			/**
			 * 配乐
			 */
			int bgMusicNum = project.getMusicList().size();
			LogUtil.debug("JNIMsg", "bgMusicNum = " + bgMusicNum);

			/**
			 * 多个配乐，步骤+1
			 */
			if (bgMusicNum > 1) {
					audEvaluateFactor += 1;
			}

			/**
			 * 单个配乐未覆盖全程，步骤+1
			 */
			if (bgMusicNum == 1) {
				BgMusicInfo musicInfo = project.getMusicList().get(0);
				float gVideoStartTime = musicInfo.gVideoStartTime;
				float gVideoEndTime = musicInfo.gVideoEndTime;

				LogUtil.debug("JNIMsg", "bgMusic.gVideoStartTime = " + musicInfo.gVideoStartTime + " second");
				LogUtil.debug("JNIMsg", "bgMusic.gVideoEndTime = " + musicInfo.gVideoEndTime + " second");
				LogUtil.debug("JNIMsg", "totoal media duration = " + project.getTotalDuration() + " second");

				// A single track adds a step when it starts after 0 or ends before the total.
				// Example: a track placed 0..8 s in a 10 s project adds one.
				if ( gVideoStartTime > 0) {
						audEvaluateFactor += 1;
				} else {
						if (gVideoEndTime < project.getTotalDuration()) {
								audEvaluateFactor += 1;
						}
				}
			}

			/**
			 * 配音Count
			 */
			int bgVoiceNum = project.getVoiceList().size();

			/**
			 * 有配音
			 */
			if (bgVoiceNum > 0) {
					/**
					 * 只有一个配音且只有一个clip
					 */
					if (1 == bgVoiceNum && 1 == clipNum) {
							BgVoiceInfo bgVoiceInfo = project.getVoiceList().get(0);
							int voiceDur = (int) (bgVoiceInfo.voiceDuration * 1000);

							LogUtil.debug("JNIMsg", "voiceDur = " + voiceDur + "ms");

							/**
							 * 配音比总时长短
							 */
							if (voiceDur < totalMergeAudioTime) {
									audEvaluateFactor += 1;
							}
					} else {
							audEvaluateFactor += 1;
					}
			}
			return audEvaluateFactor;
	}

	/**
	 * 设置导出模式，模式3、4以外为单clip模式
	 * @param exportMode
	 */
	public static void setExportMode(int exportMode) {
			// 3 and 4 are the only whole-project modes; any other value, for example 1, sets
			// singleClipMode.
			VideoCreator.exportMode = exportMode;

			if(3 != exportMode && 4 != exportMode) {
					singleClipMode = true;
			} else {
					singleClipMode = false;
			}
	}

	public static int getExportMode() {
		return exportMode;
	}

	/**
	 * 导出视频：
	 * 1.拆分原音频
	 * 2.合并原音频
	 * 3.BGM和配音的音频处理
	 * 4.音视频混合
	 */
	public static void exportVideo(Context context, String outTmpFileDir,
								String videoTmpPath, int output_frameCnt) {
		// The step count reaches the native side before any native audio work starts.
		int audioProcessFactor = VideoCreator.countMergeSteps();

		LogUtil.debug("JNIMsg", "audioProcessFactor = " + audioProcessFactor);

		VideoMuxer.nativeSetAudioProcessFactor(audioProcessFactor);

		// A fresh list per export, so paths from an earlier run are no longer held here.
		tempFiles = new ArrayList<String>();

		// Reset before the polling thread starts; a leftover 1 from a previous export would end
		// the loop at once.
		muxState = 0;
		// Progress 0 also resets baseTime in progressMessageHandler when that handler is messaged.
		updateProgress(0, 1);

		if (!VideoCreator.singleClipMode) {
			// Whole-project mode measures progress against the caller's rendered frame count.
			pollMuxProgress(output_frameCnt);
		} else {
			ClipInfo clip = project.getClipList().get(0);
			// A single trimmed clip uses its fps times the trimmed span, for example 30 fps × (12
			// − 2) s = 300 frames; an untrimmed clip uses fps times the project's total duration.
			if (clip.trimEndTime > clip.trimStartTime) {
				float fps = Tools.getVideoFPS(clip.path);
				int frameCnt = (int) (fps * (clip.trimEndTime - clip.trimStartTime));
				pollMuxProgress(frameCnt);

				// Recomputed only for the log line.
				int adjustedFrameCnt = (int) (Tools.getVideoFPS(clip.path) * (clip.trimEndTime - clip.trimStartTime));
				LogUtil.debug("JNIMsg", "output_frameCnt adjusted to " + adjustedFrameCnt + "frames");
			} else {
				pollMuxProgress((int) (Tools.getVideoFPS(clip.path) * project.getTotalDuration()));

				int adjustedFrameCnt = (int) (Tools.getVideoFPS(clip.path) * project.getTotalDuration());
				LogUtil.debug("JNIMsg", "output_frameCnt adjusted to " + adjustedFrameCnt + "frames");
			}
		}

		/**
		 * 拆分和合并音频
		 */
		if (!VideoCreator.singleClipMode) {
			// Original audio is split and concatenated only in whole-project mode and only when
			// needsAudioMerge holds.
			if (VideoCreator.needsAudioMerge()) {

				/**
				 * 拆分多个视频文件的音频
				 */
				demuxClips(outTmpFileDir, videoTmpPath);

				/**
				 * 有视频clip时合并原音频
				 */
				if (demuxInfo.mediaClipTotalNum > 0 ) {
					// Skipped when the project has no Video clip, leaving originAudioInfo from any
					// earlier export untouched.
					mergeOriginAudio(context, outTmpFileDir, videoTmpPath);
				}
			}
		}

		// Runs in both modes. The 100% message with state 1 gets updateProgress's completion code,
		// and muxState 1 then ends the polling loop.
		muxAudioVideo(context, outTmpFileDir, videoTmpPath, output_frameCnt);
		updateProgress(100, 1);
		muxState = 1;
	}

	/**
	 * 是否需要处理视频原音：
	 * 单个配乐或配音覆盖全程且原音音量为0时不需要
	 */
	public static boolean needsAudioMerge() {
			/**
			 * 配乐
			 */
			int bgMusicNum = project.getMusicList().size();

			LogUtil.debug("JNIMsg", "bgMusicNum = " + bgMusicNum);

			// A single music track that starts at 0, runs at least 0.05 s past the total and has
			// original volume 0 makes original audio unnecessary. Example: for a 10 s project an
			// end of 10.05 qualifies, 10.0 does not.
			if (1 == bgMusicNum) {
					BgMusicInfo musicInfo = project.getMusicList().get(0);
					float gVideoStartTime = musicInfo.gVideoStartTime;
					float gVideoEndTime = musicInfo.gVideoEndTime;
					if(musicInfo.videoVolume == 0
							&& gVideoStartTime == 0
							&& gVideoEndTime >= project.getTotalDuration() + 0.05) {
							return false;
					}
			}

			/**
			 * 配音
			 */
			int bgVoiceNum = project.getVoiceList().size();
			LogUtil.debug("JNIMsg", "bgVoiceNum = " + bgVoiceNum);

			// The same test for a single voice; either one passing returns false, while several
			// tracks of a kind never do.
			if (1 == bgVoiceNum) {
					BgVoiceInfo voice = project.getVoiceList().get(0);
					float gVideoStartTime = voice.gVideoStartTime;
					float gVideoEndTime = voice.gVideoEndTime;

					if(voice.videoVolume == 0
							&& gVideoStartTime == 0
							&& gVideoEndTime >= project.getTotalDuration() + 0.05) {

							return false;
					}
			}
			return true;
	}

	/**
	 * 音频拆分：
	 * 将项目中的每个视频文件的音频抽取出来
	 * @param outTmpFileDir
	 * @param videoTmpPath
	 */
	public static void demuxClips(String outTmpFileDir, String videoTmpPath) {
			// The lists filled below are parallel, one entry per Video clip in project order.
			demuxInfo = new DemuxedAVInfo();
			demuxInfo.inputMediaClipPath = new ArrayList<String>();
			demuxInfo.outputAudioClipPath = new ArrayList<String>();
			demuxInfo.outputTrimMediaClipPath = new ArrayList<String>();
			demuxInfo.mediaClipTotalNum = 0;

			int size = project.getClipList().size();

			demuxInfo.oneMinueBlankAudioPath = FileManager.getBlankAudioPath();
			demuxInfo.tmpFileDir = FileManager.getTmpDir();
			demuxInfo.mediaClipNeedTrim = new ArrayList<String>();
			demuxInfo.startTime = new ArrayList<String>();
			demuxInfo.endTime = new ArrayList<String>();
			demuxInfo.vidCLipsRealTime = new ArrayList<String>();

			/**
			 * 查找所有的 VideoClip
			 */
			for (int i = 0; i < size; i++) {
					ClipInfo clip = project.getClipList().get(i);
					if (clip.type == ClipType.Video) {
							String clipPath = clip.path;
							demuxInfo.mediaClipTotalNum += 1;
							demuxInfo.inputMediaClipPath.add(clipPath);

							// Untrimmed clips get flag "0" with zero start and end; trimmed ones
							// get "1" with ms bounds. Example: trim 1.5..4.25 s gives "1500",
							// "4250" and real time "2750".
							if (0 == clip.trimStartTime && 0 == clip.trimEndTime) {
									demuxInfo.mediaClipNeedTrim.add("0");
									demuxInfo.startTime.add("0");
									demuxInfo.endTime.add("0");
									int clipTime = (int) (clip.duration * 1000.0);
									demuxInfo.vidCLipsRealTime.add(clipTime + "");
									// The logged index is the position in the whole clip list, not
									// among Video clips.
									LogUtil.debug("JNIMsg", "demux VideoCreator.vidCLipsRealTime[" + i + "] = " + clipTime  + " ms");
							} else {
									demuxInfo.mediaClipNeedTrim.add("1");
									demuxInfo.startTime.add((int) (clip.trimStartTime * 1000.0) + "");
									demuxInfo.endTime.add((int) (clip.trimEndTime * 1000.0) + "");
									int trimRealTime = (int)((clip.trimEndTime - clip.trimStartTime) * 1000.0);
									demuxInfo.vidCLipsRealTime.add(trimRealTime + "");
									LogUtil.debug("JNIMsg", "demux VideoCreator.vidCLipsRealTime[" + i + "] = " + trimRealTime + " ms");
							}
					}
			}

			/**
			 * 分离所有file的video和audio
			 */
			if(demuxInfo.mediaClipTotalNum != 0) {
					// Output names count from 1 (1.aac, 1_trim.aac, 2.aac…) in the workspace dir,
					// and every one is registered as a temporary file.
					for (int i = 1; i <= demuxInfo.mediaClipTotalNum; i++) {
							String str = FileManager.getWorkspaceDir() + i + ".aac";
							demuxInfo.outputAudioClipPath.add(str);
							tempFiles.add(str);

							str = FileManager.getWorkspaceDir() + i + "_trim.aac";
							demuxInfo.outputTrimMediaClipPath.add(str);
							tempFiles.add(str);
					}

					/**
					 * 总时长（毫秒）
					 */
					demuxInfo.totoalMergeAudioTime = (int)(project.getTotalDuration() * 1000);
					LogUtil.debug("JNIMsg", "dataDemux totoalMergeAudioTime =" + demuxInfo.totoalMergeAudioTime + "ms");

					/**
					 * 切分音频
					 */
					LogUtil.debug("JNIMsg", "nativeAVSplit start");
					// Split outputs land at the outputAudioClipPath entries that mergeOriginAudio
					// consumes next.
					VideoMuxer.nativeAVSplit(demuxInfo);
					LogUtil.debug("JNIMsg", "nativeAVSplit end");
			}
	}

	/**
	 * 拼接所有原音频
	 * @param context
	 * @param outTmpFileDir
	 * @param videoTmpPath
	 */
	public static void mergeOriginAudio(Context context, String outTmpFileDir,
								String videoTmpPath) {

			// The concatenation target is originmerged.aac in the workspace dir.
			originAudioInfo = new MergeAudioInfo();
			originAudioInfo.inputMediaClipPath = new ArrayList<String>();
			originAudioInfo.mergedAudioClipPath = FileManager.getWorkspaceDir() + "originmerged.aac";
			originAudioInfo.oneMinueBlankAudioPath = FileManager.getBlankAudioPath();

			/**
			 * originAudioInfo.inputMediaClipPath = 切分的音频资源路径
			 */
			int size = demuxInfo.outputAudioClipPath.size();
			for (int i = 0; i < size; i++) {
					originAudioInfo.inputMediaClipPath.add(demuxInfo.outputAudioClipPath.get(i));
			}

			String blankVideoPath = originAudioInfo.oneMinueBlankAudioPath;
			File blankVideoFile = new File(blankVideoPath);

			// A missing blank file is recreated from the test_audio raw resource; an IOException
			// is only printed, and the merge still proceeds.
			if (!blankVideoFile.exists()) {
					try {
							copyTestAudio(context, blankVideoPath);
					} catch (IOException e) {
						e.printStackTrace();
					}
			}

			originAudioInfo.tmpFileDir = FileManager.getTmpDir();
			originAudioInfo.soundedAudioClipTotalNum = size;
			originAudioInfo.startTime = new ArrayList<String>();
			originAudioInfo.endTime = new ArrayList<String>();
			originAudioInfo.audioClipDuration = new ArrayList<String>();

			// Timeline placement per Video clip in ms. Example: a clip at 3.0..7.5 s adds "3000",
			// "7500" and duration "4500".
			for(ClipInfo clip : project.getClipList()) {
					String clipPath = clip.path;
					if(clip.type == ClipType.Video) {
							demuxInfo.inputMediaClipPath.add(clipPath);
							originAudioInfo.startTime.add(((int) (clip.gVideoClipStartTime * 1000.0)) + "");
							originAudioInfo.endTime.add(((int) (clip.gVideoClipEndTime * 1000.0)) + "");
							originAudioInfo.audioClipDuration.add(((int) ((clip.gVideoClipEndTime - clip.gVideoClipStartTime) * 1000.0)) + "");
					}
			}

			originAudioInfo.audioTrimOrNot = new ArrayList<String>();
			originAudioInfo.trimStartTime = new ArrayList<String>();
			originAudioInfo.trimEndTime = new ArrayList<String>();
			originAudioInfo.InputMediaClipVol = new ArrayList<String>();

			// Every split track is added untrimmed at a fixed volume of "50".
			for (int i = 0; i < size; i++) {
					originAudioInfo.audioTrimOrNot.add("0");
					originAudioInfo.trimStartTime.add("0");
					originAudioInfo.trimEndTime.add("0");
					originAudioInfo.InputMediaClipVol.add("50");
			}

			originAudioInfo.totoalMergeAudioTime = (int) (project.getTotalDuration() * 1000);
			LogUtil.debug("JNIMsg", "totoalMergeAudioTime =" + originAudioInfo.totoalMergeAudioTime + "ms");

			int totalClipNum = project.getClipList().size();
			LogUtil.debug("JNIMsg", "totoalClipnum =" + totalClipNum);

			/**
			 * 只有一个clip时直接使用拆分出的音频，不用合并
			 */
			if (1 == size && 1 == totalClipNum) {
					originAudioInfo.mergedAudioClipPath = demuxInfo.outputAudioClipPath.get(0);
			}else {
					/**
					 * 合并音频
					 */
					tempFiles.add(originAudioInfo.mergedAudioClipPath);
					LogUtil.debug("JNIMsg", "nativeAudioMerge start");
					VideoMuxer.nativeAudioMerge(originAudioInfo);
					LogUtil.debug("JNIMsg", "nativeAudioMerge end");
			}
	}

	/**
	 * 拼接空音频
	 * @param outTmpFileDir
	 * @param videoTmpPath
	 */
	public static void mergeBlankAudio(String outTmpFileDir, String videoTmpPath) {
			// The blank track is built from the single file at FileManager.getBlankAudioPath().
			blankAudioInfo = new MergeAudioInfo();
			blankAudioInfo.inputMediaClipPath = new ArrayList<String>();
			blankAudioInfo.mergedAudioClipPath = FileManager.getWorkspaceDir() + "blankaudiomerged.aac";
			blankAudioInfo.oneMinueBlankAudioPath = FileManager.getBlankAudioPath();
			LogUtil.debug("JNIMsg", "oneMinueBlankAudioPath = " + FileManager.getBlankAudioPath());
			blankAudioInfo.inputMediaClipPath.add(blankAudioInfo.oneMinueBlankAudioPath);
			blankAudioInfo.tmpFileDir = FileManager.getTmpDir();
			blankAudioInfo.soundedAudioClipTotalNum = 1 ;
			blankAudioInfo.startTime = new ArrayList<String>();
			blankAudioInfo.endTime = new ArrayList<String>();
			blankAudioInfo.audioClipDuration = new ArrayList<String>();
			blankAudioInfo.startTime.add("0");
			blankAudioInfo.endTime.add(((int) (project.getTotalDuration() * 1000)) + "");
			blankAudioInfo.audioTrimOrNot = new ArrayList<String>();
			blankAudioInfo.trimStartTime = new ArrayList<String>();
			blankAudioInfo.trimEndTime = new ArrayList<String>();
			blankAudioInfo.InputMediaClipVol = new ArrayList<String>();
			blankAudioInfo.InputMediaClipVol.add("50");
			blankAudioInfo.totoalMergeAudioTime = (int) (project.getTotalDuration() * 1000);

			// The total is compared with 60000 ms: shorter trims the blank file to the total (45 s
			// gives trimEndTime "45000"), equal uses the file as it is with no native call and no
			// temp entry, longer passes it untrimmed with duration "60000".
			if (blankAudioInfo.totoalMergeAudioTime < 60000) {
					blankAudioInfo.audioTrimOrNot.add("1");
					blankAudioInfo.trimStartTime.add("0");
					blankAudioInfo.trimEndTime.add(blankAudioInfo.totoalMergeAudioTime + "");
					blankAudioInfo.audioClipDuration.add(blankAudioInfo.totoalMergeAudioTime + "");
					LogUtil.debug("JNIMsg", "startBlankAudioMerge start");
					boolean isAudioMergeSuccess = VideoMuxer.nativeAudioMerge(blankAudioInfo);
					LogUtil.debug("JNIMsg", "startBlankAudioMerge end");
					// When the native merge reports failure, the path from nativeSetAudioMergePath
					// replaces the target, and that path is what gets registered.
					if (!isAudioMergeSuccess) {
							blankAudioInfo.mergedAudioClipPath = VideoMuxer.nativeSetAudioMergePath();
							LogUtil.debug("JNIMsg", "defaultAudioMerge mergedAudioClipPath Changed to " + blankAudioInfo.mergedAudioClipPath);
					}
					tempFiles.add(blankAudioInfo.mergedAudioClipPath);
			} else if(blankAudioInfo.totoalMergeAudioTime == 60000) {
					blankAudioInfo.mergedAudioClipPath = blankAudioInfo.inputMediaClipPath.get(0);
			} else {
					blankAudioInfo.audioTrimOrNot.add("0");
					blankAudioInfo.trimStartTime.add("0");
					blankAudioInfo.trimEndTime.add("0");
					blankAudioInfo.audioClipDuration.add("60000");
					LogUtil.debug("JNIMsg", "startBlankAudioMerge start");
					boolean audioMergeSuccess = VideoMuxer.nativeAudioMerge(blankAudioInfo);
					LogUtil.debug("JNIMsg", "startBlankAudioMerge end");

					if (!audioMergeSuccess) {
							blankAudioInfo.mergedAudioClipPath = VideoMuxer.nativeSetAudioMergePath();
							LogUtil.debug("JNIMsg", "defaultAudioMerge mergedAudioClipPath Changed to " + blankAudioInfo.mergedAudioClipPath);
					}
					tempFiles.add(blankAudioInfo.mergedAudioClipPath);
			}
	}

	/**
	 * 合并配音
	 */
	public static void mergeBgVoice(String outTmpFileDir, String videoTmpPath) {
			// Requires at least one voice, as muxAudioVideo guarantees before calling; the first
			// voice is kept for the direct-use test at the end.
			bgVoiceMergeInfo = new MergeAudioInfo();
			bgVoiceMergeInfo.inputMediaClipPath = new ArrayList<String>();
			bgVoiceMergeInfo.mergedAudioClipPath = FileManager.getWorkspaceDir() + "BgVoicemerged.aac";
			bgVoiceMergeInfo.oneMinueBlankAudioPath = FileManager.getBlankAudioPath();
			int size = project.getVoiceList().size();

			for(int i = 0; i < size; i++) {
					bgVoiceMergeInfo.inputMediaClipPath.add(project.getVoiceList().get(i).srcPath);
			}

			bgVoiceMergeInfo.tmpFileDir = FileManager.getTmpDir();
			bgVoiceMergeInfo.soundedAudioClipTotalNum	= size;

			/**
			 * 第一个音频资源的总时间
			 */
			BgVoiceInfo musicInfoTmp = project.getVoiceList().get(0);
			int musicDurtmp = (int) (musicInfoTmp.voiceDuration * 1000);

			/**
			 * 读取所有的媒体时长
			 */
			bgVoiceMergeInfo.totoalMergeAudioTime = (int)(project.getTotalDuration() * 1000);
			bgVoiceMergeInfo.startTime = new ArrayList<String>();
			bgVoiceMergeInfo.endTime = new ArrayList<String>();
			bgVoiceMergeInfo.audioClipDuration = new ArrayList<String>();
			bgVoiceMergeInfo.audioTrimOrNot = new ArrayList<String>();
			bgVoiceMergeInfo.trimStartTime = new ArrayList<String>();
			bgVoiceMergeInfo.trimEndTime = new ArrayList<String>();
			bgVoiceMergeInfo.InputMediaClipVol = new ArrayList<String>();

			for (int i = 0; i < size; i++) {
					BgVoiceInfo voiceInfo = project.getVoiceList().get(i);
					LogUtil.debug("JNIMsg", "BgVoiceInfo:the " + (i + 1) + " th voice srcPath =" + voiceInfo.srcPath);
					LogUtil.debug("JNIMsg", "BgVoiceInfo:the " + (i + 1) + " th voice origin audio Volume =" + voiceInfo.videoVolume);
					LogUtil.debug("JNIMsg", "BgMusicInfo:the " + (i + 1) + " th voice Volume =" + voiceInfo.voiceVolume);
					LogUtil.debug("JNIMsg", "BgMusicInfo:the " + (i + 1) + " th music gVideoStartTime =" + voiceInfo.gVideoStartTime);
					LogUtil.debug("JNIMsg", "BgMusicInfo:the " + (i + 1) + " th music gVideoEndTime =" + voiceInfo.gVideoEndTime);
					LogUtil.debug("JNIMsg", "BgVoiceInfo:the " + (i + 1) + " th voiceDuration =" + voiceInfo.voiceDuration);

					// Overwritten on each pass, so after the loop both hold the last voice's
					// values scaled from percent (80 becomes 0.8).
					bgVoiceMergeInfo.volume = 1.0 * voiceInfo.voiceVolume / 100;
					bgVoiceMergeInfo.originAudioVolume = 1.0 * voiceInfo.videoVolume / 100;

					float musicDur = voiceInfo.gVideoEndTime - voiceInfo.gVideoStartTime;
					bgVoiceMergeInfo.startTime.add(((int)(voiceInfo.gVideoStartTime * 1000)) + "");
					bgVoiceMergeInfo.endTime.add(((int)(voiceInfo.gVideoEndTime * 1000)) + "");

					// Per-track volume strings carry voiceVolume only when FxVolumeManager reports
					// a volume difference; otherwise every track gets "50".
					if(FxVolumeManager.getInstance().hasVolumeDifference()) {
							bgVoiceMergeInfo.InputMediaClipVol.add(voiceInfo.voiceVolume + "");
					} else {
							bgVoiceMergeInfo.InputMediaClipVol.add("50");
					}

					// 配音不使用裁剪
					voiceInfo.trimStartTime = 0;
					// Writing zero here changes the voice objects held by the project, not just
					// this descriptor.
					voiceInfo.trimEndTime = 0;

					if (voiceInfo.trimStartTime == 0 && voiceInfo.trimEndTime == 0) {
							/**
							 * 区间不短于配音时长，不需要裁剪
							 */
							if(musicDur >= voiceInfo.voiceDuration) {
									bgVoiceMergeInfo.audioTrimOrNot.add("0");
									bgVoiceMergeInfo.trimStartTime.add("0");
									bgVoiceMergeInfo.trimEndTime.add("0");

									bgVoiceMergeInfo.audioClipDuration.add(((int) (voiceInfo.voiceDuration * 1000)) + "");
							}
							else {
									/**
									 * 配音长于区间，裁剪到区间长度
									 */
									bgVoiceMergeInfo.audioTrimOrNot.add("1");
									bgVoiceMergeInfo.trimStartTime.add("0");
									bgVoiceMergeInfo.trimEndTime.add(((int)(1000 * musicDur)) + "");

									LogUtil.debug("JNIMsg", "BgVoiceInfo:the " + (i+1) + " th voice trimEndTime is adjusted to " + musicDur);

									bgVoiceMergeInfo.audioClipDuration.add(((int) (voiceInfo.voiceDuration * 1000)) + "");
							}
					}
					else {
							bgVoiceMergeInfo.audioTrimOrNot.add("1");
							bgVoiceMergeInfo.trimStartTime.add(((int) (voiceInfo.trimStartTime * 1000)) + "");

							float trimDurtmp = voiceInfo.trimEndTime - voiceInfo.trimStartTime;

							LogUtil.debug("JNIMsg", "trimDurtmp =" + trimDurtmp + " musicDurtmp = " + musicDur);

							if (trimDurtmp > musicDur && trimDurtmp <= musicDur && (trimDurtmp + 0.15f) > musicDur) {
									LogUtil.debug("JNIMsg", "BgVoiceInfo:the " + (i+1) + " th voice trimEndTime is adjusted to " + (voiceInfo.trimStartTime + musicDur));
									bgVoiceMergeInfo.trimEndTime.add(((int)(NumberUtil.roundFloat(musicDur + voiceInfo.trimStartTime,3,4) * 1000)) + "");
							}
							else {
									bgVoiceMergeInfo.trimEndTime.add(((int)(voiceInfo.trimEndTime * 1000)) + "");
							}
							bgVoiceMergeInfo.audioClipDuration.add(((int) (voiceInfo.voiceDuration * 1000)) + "");
					}

			}

			/**
			 * 单个配音无需裁剪且覆盖全程时直接使用原文件
			 */
			if (1 == size &&
					musicInfoTmp.trimStartTime == 0.0 && (musicInfoTmp.trimEndTime == 0.0 || musicInfoTmp.trimEndTime == musicInfoTmp.voiceDuration) && musicDurtmp >= bgVoiceMergeInfo.totoalMergeAudioTime && musicInfoTmp.gVideoStartTime == 0
					&& musicInfoTmp.gVideoEndTime >= project.getTotalDuration()) {

					// Taken only for one untrimmed voice at least as long as the project and
					// placed from 0 to the end; the source file is used as is and, unlike a merged
					// file, is not added to tempFiles.
					bgVoiceMergeInfo.mergedAudioClipPath = bgVoiceMergeInfo.inputMediaClipPath.get(0);
			} else {
					/**
					 * 多重音频混合mix
					 */
					LogUtil.debug("JNIMsg", "bg voice -> nativeAudioMerge start");
					boolean isAudioMergeSuccess = VideoMuxer.nativeAudioMerge(bgVoiceMergeInfo);
					LogUtil.debug("JNIMsg", "bg voice -> nativeAudioMerge end");

					// On failure the fallback path from nativeSetAudioMergePath is used instead.
					if(!isAudioMergeSuccess) {
							bgVoiceMergeInfo.mergedAudioClipPath = VideoMuxer.nativeSetAudioMergePath();
							LogUtil.debug("JNIMsg", "BgVoiceMerge mergedAudioClipPath Changed to " + bgVoiceMergeInfo.mergedAudioClipPath);
					}
					tempFiles.add(bgVoiceMergeInfo.mergedAudioClipPath);
			}

	}

	/**
	 * Builds the music descriptor the same way as mergeBgVoice, but keeps each track's own trim.
	 * It requires a non-empty music list, which muxAudioVideo checks before calling.
	 */
	public static void mergeBgMusic(String outTmpFileDir, String videoTmpPath) {
			bgMusicMergeInfo = new MergeAudioInfo();
			bgMusicMergeInfo.inputMediaClipPath = new ArrayList<String>();
			bgMusicMergeInfo.mergedAudioClipPath = FileManager.getWorkspaceDir() + "BgMusicmerged.aac";
			bgMusicMergeInfo.oneMinueBlankAudioPath = FileManager.getBlankAudioPath();
			int size  = project.getMusicList().size();

			for(int i = 0;i < size;i++) {
					bgMusicMergeInfo.inputMediaClipPath.add(project.getMusicList().get(i).srcPath);
			}

			bgMusicMergeInfo.tmpFileDir = FileManager.getTmpDir();
			bgMusicMergeInfo.soundedAudioClipTotalNum	= size;
			BgMusicInfo musicInfoTmp = project.getMusicList().get(0);
			// The first track's length in ms, used only in the direct-use test below.
			int musicDurtmp = (int)(musicInfoTmp.musicDuration * 1000);
			bgMusicMergeInfo.totoalMergeAudioTime = (int)(project.getTotalDuration() * 1000);
			bgMusicMergeInfo.startTime = new ArrayList<String>();
			bgMusicMergeInfo.endTime = new ArrayList<String>();
			bgMusicMergeInfo.audioClipDuration = new ArrayList<String>();
			bgMusicMergeInfo.audioTrimOrNot = new ArrayList<String>();
			bgMusicMergeInfo.trimStartTime = new ArrayList<String>();
			bgMusicMergeInfo.trimEndTime = new ArrayList<String>();
			bgMusicMergeInfo.InputMediaClipVol = new ArrayList<String>();

			for (int i = 0; i < size; i++) {
					BgMusicInfo musicInfo = project.getMusicList().get(i);

					LogUtil.debug("JNIMsg", "BgMusicInfo:the " + (i + 1) + " th music srcPath =" + musicInfo.srcPath);
					LogUtil.debug("JNIMsg", "BgMusicInfo:the " + (i + 1) + " th music origin audio Volume =" + musicInfo.videoVolume);
					LogUtil.debug("JNIMsg", "BgMusicInfo:the " + (i + 1) + " th music Volume =" + musicInfo.musicVolume);
					LogUtil.debug("JNIMsg", "BgMusicInfo:the " + (i + 1) + " th music trimStartTime =" + musicInfo.trimStartTime);
					LogUtil.debug("JNIMsg", "BgMusicInfo:the " + (i + 1) + " th music trimEndTime =" + musicInfo.trimEndTime);
					LogUtil.debug("JNIMsg", "BgMusicInfo:the " + (i + 1) + " th music gVideoStartTime =" + musicInfo.gVideoStartTime);
					LogUtil.debug("JNIMsg", "BgMusicInfo:the " + (i + 1) + " th music gVideoEndTime =" + musicInfo.gVideoEndTime);
					LogUtil.debug("JNIMsg", "BgMusicInfo:the " + (i + 1) + " th music musicDuration =" + musicInfo.musicDuration);

					// Last track wins, as with voices.
					bgMusicMergeInfo.volume = 1.0 * musicInfo.musicVolume / 100;
					bgMusicMergeInfo.originAudioVolume = 1.0 * musicInfo.videoVolume / 100;

					float musicDur = musicInfo.gVideoEndTime - musicInfo.gVideoStartTime;
					bgMusicMergeInfo.startTime.add(((int)(musicInfo.gVideoStartTime * 1000)) + "");
					bgMusicMergeInfo.endTime.add(((int)(musicInfo.gVideoEndTime * 1000)) + "");

					if(FxVolumeManager.getInstance().hasVolumeDifference()) {
							bgMusicMergeInfo.InputMediaClipVol.add(musicInfo.musicVolume + "");
					} else {
							bgMusicMergeInfo.InputMediaClipVol.add("50");
					}

					// Untrimmed tracks are cut to their slot only when longer than it, for example
					// a 40 s song in a 30 s slot gets trimEndTime "30000".
					if (musicInfo.trimStartTime == 0 && musicInfo.trimEndTime == 0) {
							/**
							 * 区间不短于音乐时长，不需要裁剪
							 */
							if(musicDur >= musicInfo.musicDuration) {
									bgMusicMergeInfo.audioTrimOrNot.add("0");
									bgMusicMergeInfo.trimStartTime.add("0");
									bgMusicMergeInfo.trimEndTime.add("0");
									bgMusicMergeInfo.audioClipDuration.add(((int) (musicInfo.musicDuration * 1000)) + "");
							}
							else {
									/**
									 * 音乐长于区间，裁剪到区间长度
									 */
									bgMusicMergeInfo.audioTrimOrNot.add("1");
									bgMusicMergeInfo.trimStartTime.add("0");
									bgMusicMergeInfo.trimEndTime.add(((int)(1000 * musicDur)) + "");

									LogUtil.debug("JNIMsg", "BgMusicInfo:the " + (i+1) + " th music trimEndTime is adjusted to " + musicDur);

									bgMusicMergeInfo.audioClipDuration.add(((int) (musicInfo.musicDuration * 1000)) + "");
							}
					}
					else {
							bgMusicMergeInfo.audioTrimOrNot.add("1");
							bgMusicMergeInfo.trimStartTime.add(((int) (musicInfo.trimStartTime * 1000)) + "");
							float trimDurtmp = musicInfo.trimEndTime - musicInfo.trimStartTime;

							LogUtil.debug("JNIMsg", "trimDurtmp =" + trimDurtmp + " musicDurtmp = " + musicDur);

							// A trim longer than the slot, or within 0.15 s below it, ends at
							// trimStart plus the slot length. Example: a trim of 5..20 s in a 10 s
							// slot ends at 15 s before rounding; 5..12 s in a 10 s slot keeps
							// "12000".
							if (trimDurtmp > musicDur || (trimDurtmp <= musicDur && (trimDurtmp + 0.15f) > musicDur)) {
									/**
									 * 裁剪长度超出或接近区间长度，按区间长度结束
									 */
									LogUtil.debug("JNIMsg", "BgMusicInfo:the " + (i+1) + " th music trimEndTime is adjusted to " + (musicInfo.trimStartTime + musicDur + 0.0005f));
									bgMusicMergeInfo.trimEndTime.add(((int)(NumberUtil.roundFloat(musicDur + musicInfo.trimStartTime,3,4) * 1000)) + "");
							}
							else {
									bgMusicMergeInfo.trimEndTime.add(((int)(musicInfo.trimEndTime * 1000)) + "");
							}
							bgMusicMergeInfo.audioClipDuration.add(((int) (musicInfo.musicDuration * 1000)) + "");
					}
			}

			// Also accepts a trimEndTime equal to the full music duration as untrimmed.
			if (1 == size &&
					musicInfoTmp.trimStartTime == 0.0 && (musicInfoTmp.trimEndTime == 0.0 || musicInfoTmp.trimEndTime == musicInfoTmp.musicDuration) && musicDurtmp >= bgMusicMergeInfo.totoalMergeAudioTime && musicInfoTmp.gVideoStartTime == 0
					&& musicInfoTmp.gVideoEndTime >= project.getTotalDuration()) {
					bgMusicMergeInfo.mergedAudioClipPath = bgMusicMergeInfo.inputMediaClipPath.get(0);
			}else {
					LogUtil.debug("JNIMsg", "bg music -> nativeAudioMerge start");
					boolean isAudioMergeSuccess = VideoMuxer.nativeAudioMerge(bgMusicMergeInfo);
					LogUtil.debug("JNIMsg", "bg music -> nativeAudioMerge end");
					if(!isAudioMergeSuccess) {
							bgMusicMergeInfo.mergedAudioClipPath = VideoMuxer.nativeSetAudioMergePath();
							LogUtil.debug("JNIMsg", "BgMusicMerge mergedAudioClipPath Changed to " + bgMusicMergeInfo.mergedAudioClipPath);
					}
					tempFiles.add(bgMusicMergeInfo.mergedAudioClipPath);
			}
	}

	/**
	 * 混合音视频
	 * @param context
	 * @param outTmpFileDir
	 * @param videoTmpPath
	 */
	public static void muxAudioVideo(Context context, String outTmpFileDir, String videoTmpPath,
									 int videoFrameCount)
	{
			// New per call; the multi-trim and volume lists start empty and are filled only by
			// FxVolumeManager.fillMuxInfo.
			muxInfo  = new AudioVideoMuxInfo();

			muxInfo.BMTrimMultiEndTime = new ArrayList<String>();
			muxInfo.BMTrimMultiStartTime = new ArrayList<String>();
			muxInfo.BVTrimMultiEndTime = new ArrayList<String>();
			muxInfo.BVTrimMultiStartTime = new ArrayList<String>();
			muxInfo.OrignAudioMultiVolumeToBM = new ArrayList<String>();
			muxInfo.OrignAudioMultiVolumeToBV = new ArrayList<String>();
			muxInfo.BGMusicMultiVolume = new ArrayList<String>();
			muxInfo.BGVoiceMultiVolume = new ArrayList<String>();

			muxInfo.tmpFileDir = FileManager.getTmpDir();

			// Whole-project mode muxes the rendered temp video, which is itself registered for
			// cleanup. Single-clip mode uses the source clip with its trim in ms and writes a
			// trimmed copy that keeps the source extension, so a .mov source gives
			// trimVideoClip.mov.
			if(!VideoCreator.singleClipMode) {
					tempFiles.add(videoTmpPath);
					muxInfo.videoClipPath = videoTmpPath;

			} else {
					muxInfo.videoClipPath = project.getClipList().get(0).path;
					LogUtil.debug("JNIMsg", "data.videoClipPath = " + muxInfo.videoClipPath);

					muxInfo.trimStartTime = (int) (project.getClipList().get(0).trimStartTime * 1000);
					LogUtil.debug("NEW_TRIM_EDBUG","trimStartTime:" + (project.getClipList().get(0).trimStartTime) + ",data.trimStartTime:" + muxInfo.trimStartTime);
					muxInfo.trimEndTime = (int) (project.getClipList().get(0).trimEndTime * 1000);
					LogUtil.debug("JNIMsg", "data.trimStartTime = " + muxInfo.trimStartTime + "ms");
					LogUtil.debug("JNIMsg", "data.trimEndTime = " + muxInfo.trimEndTime + "ms");
					muxInfo.trimVideoClipPath = FileManager.getTmpDir() + "trimVideoClip." + FileUtil.getExtension(muxInfo.videoClipPath);
					LogUtil.debug("JNIMsg", "data.trimVideoClipPath = " + muxInfo.trimVideoClipPath);
					tempFiles.add(muxInfo.trimVideoClipPath);
			}

			muxInfo.outputFilePath = outTmpFileDir + FileManager.getFileNameByLanguage(context, ".mp4");

			// Same condition under which exportVideo ran mergeOriginAudio, so originAudioInfo is
			// read only when it was built in this export.
			if(!singleClipMode && needsAudioMerge()) {
					if(demuxInfo.mediaClipTotalNum > 0) {
							muxInfo.originalAudioPath = originAudioInfo.mergedAudioClipPath;
					}
			}

			// 配乐
			muxInfo.haveBGMusicOrNot = 0;

			// Music and voice are merged here, during muxing, not in exportVideo's earlier steps.
			if(project.getMusicList().size() > 0) {
					muxInfo.haveBGMusicOrNot = 1;
					LogUtil.debug("JNIMsg", "startBgMusicMerge begin");
					mergeBgMusic(outTmpFileDir,videoTmpPath);
					muxInfo.bgMusicPath = bgMusicMergeInfo.mergedAudioClipPath;
			}

			//获取配音数量
			int bkVoiceCnt = project.getVoiceList().size();
			LogUtil.debug("JNIMsg", "VoiceNum =  " + bkVoiceCnt);
			muxInfo.haveBGVoiceOrNot = 0;

			if( bkVoiceCnt > 0) {
					muxInfo.haveBGVoiceOrNot = 1;
					mergeBgVoice(outTmpFileDir,videoTmpPath);
					muxInfo.bgVoicePath = bgVoiceMergeInfo.mergedAudioClipPath;
			}

			/**
			 * 是否带原音
			 */
			if(VideoCreator.singleClipMode || !VideoCreator.needsAudioMerge()) {
					muxInfo.haveOriginAudioOrNot = 1;
			} else {
					if(demuxInfo.mediaClipTotalNum > 0) {
							muxInfo.haveOriginAudioOrNot = 1;
					} else {
							muxInfo.haveOriginAudioOrNot = 0;
					}
			}

			/**
			 * 没有任何音频时使用空音频
			 */
			if(!singleClipMode && muxInfo.haveOriginAudioOrNot == 0 && muxInfo.haveBGMusicOrNot ==0 && muxInfo.haveBGVoiceOrNot == 0)
			{
					mergeBlankAudio(outTmpFileDir, videoTmpPath);
					muxInfo.originalAudioPath = blankAudioInfo.mergedAudioClipPath;
					muxInfo.haveOriginAudioOrNot = 1;
			}


			LogUtil.debug("JNIMsg", "data.outputFilePath: " + muxInfo.outputFilePath);
			VideoCreator.outputFilePath = muxInfo.outputFilePath;
			muxInfo.originalAudioVolume = 1.0;
			muxInfo.bgMusicVolume = 1.0;
			muxInfo.bgVoiceVolume = 1.0;

			//多重音频文件，设置混合音量
			if (muxInfo.haveOriginAudioOrNot == 1 && muxInfo.haveBGMusicOrNot ==1) {
					muxInfo.originalAudioVolume = bgMusicMergeInfo.originAudioVolume;
					muxInfo.bgMusicVolume = bgMusicMergeInfo.volume;
			}
			else if(muxInfo.haveOriginAudioOrNot == 1 && muxInfo.haveBGMusicOrNot ==0 && muxInfo.haveBGVoiceOrNot == 1 ) {
					muxInfo.originalAudioVolume = bgVoiceMergeInfo.originAudioVolume;
					muxInfo.bgVoiceVolume = bgVoiceMergeInfo.volume;
			}

			LogUtil.debug("JNIMsg", "haveOriginAudioOrNot = " + muxInfo.haveOriginAudioOrNot);
			LogUtil.debug("JNIMsg", "haveBGMusicOrNot = " + muxInfo.haveBGMusicOrNot);
			LogUtil.debug("JNIMsg", "haveBGVoiceOrNot = " + muxInfo.haveBGVoiceOrNot);
			LogUtil.debug("JNIMsg", "originalAudioVolume = " + muxInfo.originalAudioVolume);
			LogUtil.debug("JNIMsg", "bgMusicVolume = " + muxInfo.bgMusicVolume);
			LogUtil.debug("JNIMsg", "bgVoiceVolume = " + muxInfo.bgVoiceVolume);

			LogUtil.debug("JNIMsg", "nativeAudioVideoMux start");

			// Rotation is flagged only when the renderer rotated its output and rotation is not
			// disabled.
			if(FxRenderer.outputRotated && !FxConfig.disableRotate) {
					muxInfo.outputRotateOrNot = 1;
			} else {
					muxInfo.outputRotateOrNot = 0;
			}

			if (FxConfig.enableFxEffect) {
					FxVolumeManager fxVolumeManager = FxVolumeManager.getInstance();
					// Effect volume data is added only when effects are enabled and at least one
					// is registered.
					if (fxVolumeManager.getFxCount()>0)
					{
							fxVolumeManager.fillMuxInfo(muxInfo);
					}
			}
			muxInfo.tmpFileDir = FileManager.getTmpDir();

			/**
			 * 总时长（毫秒）
			 */
			muxInfo.TotoalMergeAudioTime = (int)(project.getTotalDuration() * 1000);

			/**
			 * 音视频混合
			 */
			VideoMuxer.nativeAudioVideoMux(muxInfo);
			LogUtil.debug("JNIMsg", "nativeAudioVideoMux end");
	}

	/**
	 * 发送导出进度
	 */
	public static void updateProgress(int progress, int state) {
			// With no handler, no messages are sent at all, including the low-power diagnostics.
			if (uiHandler == null) {
					return ;
			}

			LogUtil.debug("VideoCreator", "updateProgress progress:" + progress);
			Message msg = new Message();
			Bundle data = new Bundle();

			// Only progress 100 with state 1 gets code 23; all other updates get 21, and the
			// bundle carries both state and progress.
			if (progress == 100 && 1 == state) {
					msg.what = 23;
			} else {
					msg.what = 21;
			}

			data.putInt("state", state);
			data.putInt("progress", progress);

			msg.setData(data);
			uiHandler.sendMessage(msg);

			if (FxConfig.isLowPower(App.getAppContext())
					|| FxConfig.isLowEndDevice(App.getAppContext())) {
					// The percent is passed as the message's what for the diagnostic handler.
					progressMessageHandler.sendEmptyMessage(progress);
			}
	}

	/**
	 * 轮询转码帧数并更新进度
	 * @param output_frameCnt
	 */
	public static void pollMuxProgress(final int output_frameCnt) {

			LogUtil.debug("VideoCreator", "updateMuxUI progress:begin output_frameCnt:" + output_frameCnt);
			// Every 200 ms the thread reads the native frame count and reports only counts
			// strictly between 0 and output_frameCnt. Example: 150 of 300 reports 50. A frame
			// total of 0 never reports, so there is no division by zero.
			new Thread(new Runnable() {
					@Override
					public void run() {
							try {
									// The handler is checked once; if it is null the thread ends
									// at once and never polls.
									if (uiHandler != null) {
											int mProgress;
											while (muxState != 1) {
												mProgress = VideoMuxer.nativeGetTranscodingRunningInfo();
												LogUtil.debug("JNIMsg", "mProgress = " + mProgress);
												LogUtil.debug("JNIMsg", "output_frameCnt = " + output_frameCnt);
												if (mProgress > 0 && mProgress < output_frameCnt) {
														VideoCreator.updateProgress(mProgress * 100 / output_frameCnt, 1);
												}
												Thread.sleep(200);
											}
									}
							} catch (Exception e) {
								e.printStackTrace();
							}
					}
			}).start();
	}

	/**
	 * 绑定project和UIHandler
	 * @param p
	 * @param handler
	 */
	public static void bindProject(MediaDatabase2 p, Handler handler) {
			// Replaces any previously bound project and handler for all later static calls.
			project = p;
			uiHandler = handler;
	}
}
