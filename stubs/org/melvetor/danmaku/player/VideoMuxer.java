// Stand-in for the player library's native demuxer, audio mixer and muxer (a JNI library, not
// rebuilt here).
package org.melvetor.danmaku.player;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Stand-in for the player library's native demuxer, audio mixer and muxer (a JNI library, not
 * rebuilt here). It mixes no audio: a merge names its output and reports success, and the final
 * mux copies the encoded video to the output file, so the export ends with a file.
 */
public class VideoMuxer {
	private static int audioProcessFactor = 1;
	private static String lastMergePath = null;
	private static volatile int progress = 0;
	private static volatile boolean aborted = false;

	public static void nativeSetAudioProcessFactor(int factor) {
		audioProcessFactor = factor;
	}

	public static void nativeAVSplit(DemuxedAVInfo info) {
		aborted = false;
	}

	public static boolean nativeAudioMerge(MergeAudioInfo info) {
		if (aborted || info == null) {
			return false;
		}
		lastMergePath = info.mergedAudioClipPath;
		return true;
	}

	public static String nativeSetAudioMergePath() {
		return lastMergePath;
	}

	public static void nativeAudioVideoMux(AudioVideoMuxInfo info) {
		progress = 0;
		if (aborted || info == null) {
			return;
		}
		File in = new File(info.videoClipPath);
		if (!in.exists() || info.outputFilePath == null || info.outputFilePath.length() == 0) {
			return;
		}
		InputStream is = null;
		OutputStream os = null;
		try {
			is = new FileInputStream(in);
			os = new FileOutputStream(info.outputFilePath);
			byte[] buf = new byte[8192];
			int n;
			while (!aborted && (n = is.read(buf)) > 0) {
				os.write(buf, 0, n);
				progress++;
			}
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				if (is != null) {
					is.close();
				}
				if (os != null) {
					os.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	public static int nativeGetTranscodingRunningInfo() {
		return progress;
	}

	public static void nativeAbortTranscodingRunningInfo() {
		aborted = true;
	}
}
