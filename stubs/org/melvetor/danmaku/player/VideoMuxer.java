// Stand-in for the player library's native demuxer, audio mixer and muxer (a JNI library, not
// rebuilt here): it hands each call on to the ffmpeg and ffprobe programs of Debian's ffmpeg.
package org.melvetor.danmaku.player;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/**
 * The ffmpeg and ffprobe programs are found on PATH. The split writes each video clip's audio,
 * trimmed, at the clip's real length (silence for a clip without sound). A merge lays its clips
 * at their start times, trimmed and cut to their slots, at their own level (the levels that
 * InputMediaClipVol carries when they differ are the mux's, per segment), over the blank track
 * looped to the total time. The mux copies the encoded video (trimmed in single-clip mode) and mixes into
 * AAC the original audio (the merged one, or the video's own), the music and the voice at their
 * volumes, the music fading out at the end when asked. With HaveMultiVolumeAdjust, within each
 * music and voice segment (ms on the output's timeline) the song or take is at its level and the
 * original audio at its OrignAudioMultiVolumeTo* level (the lower where a song's and a take's
 * overlap), levels 0-100 over 100; outside them the original audio is at 50 over 100, as the
 * preview plays it, and the music and voice at the volumes above.
 * The encoder already writes the project's orientation, so outputRotateOrNot adds nothing.
 * Progress is the mux's output frame count; abort stops the running program and the calls after
 * it.
 */
public class VideoMuxer {
	private static int audioProcessFactor = 1;
	private static String lastMergePath = null;
	private static volatile int progress = 0;
	private static volatile boolean aborted = false;
	private static volatile Process process = null;

	public static void nativeSetAudioProcessFactor(int factor) {
		audioProcessFactor = factor;
		aborted = false;
		progress = 0;
	}

	public static void nativeAVSplit(DemuxedAVInfo info) {
		for (int i = 0; i < info.mediaClipTotalNum && !aborted; i++) {
			String clip = info.inputMediaClipPath.get(i);
			boolean trim = "1".equals(info.mediaClipNeedTrim.get(i));
			String length = seconds(Integer.parseInt(info.vidCLipsRealTime.get(i)));
			List<String> args = hasAudio(clip)
					? Arrays.asList("-ss", seconds(trim ? Integer.parseInt(info.startTime.get(i)) : 0), "-t", length,
							"-i", clip, "-vn", "-af", "apad")
					: Arrays.asList("-f", "lavfi", "-i", "anullsrc=r=44100:cl=stereo");
			ffmpeg(args, "-t", length, info.outputAudioClipPath.get(i));
		}
	}

	public static boolean nativeAudioMerge(MergeAudioInfo info) {
		lastMergePath = info.mergedAudioClipPath;
		List<String> args = new ArrayList<String>(new File(info.oneMinueBlankAudioPath).isFile()
				? Arrays.asList("-stream_loop", "-1", "-i", info.oneMinueBlankAudioPath)
				: Arrays.asList("-f", "lavfi", "-i", "anullsrc=r=44100:cl=stereo"));
		StringBuilder graph = new StringBuilder();
		StringBuilder mix = new StringBuilder("[0:a]");
		int n = info.inputMediaClipPath.size();
		for (int i = 0; i < n; i++) {
			args.add("-i");
			args.add(info.inputMediaClipPath.get(i));
			int start = Integer.parseInt(info.startTime.get(i));
			int length = Integer.parseInt(info.endTime.get(i)) - start;
			int from = 0;
			if ("1".equals(info.audioTrimOrNot.get(i))) {
				from = Integer.parseInt(info.trimStartTime.get(i));
				int end = Integer.parseInt(info.trimEndTime.get(i));
				length = end > from ? Math.min(length, end - from) : length;
			}
			graph.append(String.format(Locale.US, "[%d:a]atrim=start=%s:duration=%s,asetpts=PTS-STARTPTS,adelay=%d:all=1[a%d];",
					i + 1, seconds(from), seconds(length), start, i));
			mix.append("[a").append(i).append(']');
		}
		graph.append(mix).append("amix=inputs=").append(n + 1).append(":duration=first:normalize=0,")
				.append("aformat=sample_rates=44100:channel_layouts=stereo");
		args.addAll(Arrays.asList("-filter_complex", graph.toString()));
		return ffmpeg(args, "-t", seconds(info.totoalMergeAudioTime), info.mergedAudioClipPath);
	}

	public static String nativeSetAudioMergePath() {
		return lastMergePath;
	}

	public static void nativeAudioVideoMux(AudioVideoMuxInfo info) {
		List<String> args = new ArrayList<String>();
		if (info.trimEndTime > info.trimStartTime) {
			args.addAll(Arrays.asList("-ss", seconds(info.trimStartTime), "-to", seconds(info.trimEndTime)));
		}
		args.addAll(Arrays.asList("-i", info.videoClipPath));
		StringBuilder graph = new StringBuilder();
		int n = 0;
		String original = info.originalAudioPath;
		String[] volumes = {"" + info.originalAudioVolume, "" + info.bgMusicVolume, "" + info.bgVoiceVolume};
		if (info.HaveMultiVolumeAdjust == 1) { // each segment's levels, the clip's sound at the lower where two overlap
			// 9, above any level, stands for "in no segment"
			String segments = "min(" + levels(info.BMTrimMultiStartTime, info.BMTrimMultiEndTime, info.OrignAudioMultiVolumeToBM, "9")
					+ "," + levels(info.BVTrimMultiStartTime, info.BVTrimMultiEndTime, info.OrignAudioMultiVolumeToBV, "9") + ")";
			volumes[0] = "'if(lt(" + segments + ",9)," + segments + ",0.5)':eval=frame";
			volumes[1] = "'" + levels(info.BMTrimMultiStartTime, info.BMTrimMultiEndTime, info.BGMusicMultiVolume, volumes[1]) + "':eval=frame";
			volumes[2] = "'" + levels(info.BVTrimMultiStartTime, info.BVTrimMultiEndTime, info.BGVoiceMultiVolume, volumes[2]) + "':eval=frame";
		}
		if (info.haveOriginAudioOrNot == 1 && (original == null || original.length() == 0) && hasAudio(info.videoClipPath)) {
			graph.append(String.format(Locale.US, "[0:a]volume=%s,apad[a0];", volumes[0]));
			n++;
		}
		String[] paths = {info.haveOriginAudioOrNot == 1 ? original : null,
				info.haveBGMusicOrNot == 1 ? info.bgMusicPath : null, info.haveBGVoiceOrNot == 1 ? info.bgVoicePath : null};
		for (int i = 0, input = 1; i < 3; i++) {
			if (paths[i] == null || !new File(paths[i]).isFile()) {
				continue;
			}
			args.addAll(Arrays.asList("-i", paths[i]));
			int fade = info.EnableGradualVolume == 1 && i == 1 ? info.GraduleVolumeDuration : 0;
			graph.append(String.format(Locale.US, "[%d:a]volume=%s%s,apad[a%d];", input++, volumes[i], fade > 0
					? ",afade=t=out:st=" + seconds(info.TotoalMergeAudioTime - fade) + ":d=" + seconds(fade) : "", n++));
		}
		for (int i = 0; i < n; i++) {
			graph.append("[a").append(i).append(']');
		}
		if (n > 0) {
			graph.append("amix=inputs=").append(n).append(":normalize=0[mix]");
			args.addAll(Arrays.asList("-filter_complex", graph.toString(), "-map", "0:v", "-map", "[mix]", "-c:a", "aac", "-shortest"));
		} else {
			args.addAll(Arrays.asList("-map", "0:v"));
		}
		args.addAll(Arrays.asList("-c:v", "copy"));
		if (info.TotoalMergeAudioTime > 0) {
			args.addAll(Arrays.asList("-t", seconds(info.TotoalMergeAudioTime)));
		}
		ffmpeg(args, info.outputFilePath);
	}

	public static int nativeGetTranscodingRunningInfo() {
		return progress;
	}

	public static void nativeAbortTranscodingRunningInfo() {
		aborted = true;
		Process p = process;
		if (p != null) {
			p.destroy();
		}
	}

	/** ffmpeg's expression of t: the level (0-100, over 100) of the first segment (ms) holding t, else otherwise */
	private static String levels(List<String> starts, List<String> ends, List<String> levels, String otherwise) {
		for (int i = levels.size() - 1; i >= 0; i--) {
			otherwise = String.format(Locale.US, "if(between(t,%s,%s),%s,%s)", seconds(Integer.parseInt(starts.get(i))),
					seconds(Integer.parseInt(ends.get(i))), Integer.parseInt(levels.get(i)) / 100.0, otherwise);
		}
		return otherwise;
	}

	/** ms as ffmpeg's seconds ("4.023") */
	private static String seconds(int ms) {
		return String.format(Locale.US, "%.3f", Math.max(ms, 0) / 1000.0);
	}

	private static boolean hasAudio(String path) {
		StringBuilder out = new StringBuilder();
		run(Arrays.asList("ffprobe", "-v", "error", "-select_streams", "a", "-show_entries", "stream=index",
				"-of", "csv=p=0", path), out);
		return out.length() > 0;
	}

	/** Runs ffmpeg on the arguments and the output arguments; true when it ends well and was not aborted. */
	private static boolean ffmpeg(List<String> args, String... output) {
		List<String> command = new ArrayList<String>(Arrays.asList("ffmpeg", "-nostdin", "-y", "-v", "error", "-progress", "pipe:1"));
		command.addAll(args);
		command.addAll(Arrays.asList(output));
		return !aborted && run(command, null) && !aborted;
	}

	/** Runs a program; its output goes to out or, with no out, is ffmpeg's -progress report. */
	private static boolean run(List<String> command, StringBuilder out) {
		try {
			Process p = new ProcessBuilder(command)
					.redirectError(out == null ? ProcessBuilder.Redirect.INHERIT : ProcessBuilder.Redirect.DISCARD).start();
			process = p;
			if (aborted) {
				p.destroy();
			}
			BufferedReader reader = new BufferedReader(new InputStreamReader(p.getInputStream(), "UTF-8"));
			for (String line; (line = reader.readLine()) != null; ) {
				if (out != null) {
					out.append(line);
				} else if (line.startsWith("frame=")) {
					progress = Integer.parseInt(line.substring(6).trim());
				}
			}
			return p.waitFor() == 0;
		} catch (IOException | InterruptedException e) {
			e.printStackTrace();
			return false;
		} finally {
			process = null;
		}
	}
}
