/*
 * Records microphone audio to a timestamped AAC file under the voice directory, with static state
 * shared by the two methods. startRecording builds and starts a MediaRecorder and returns a status
 * code. stopRecording should follow a successful start: it stops and releases the recorder,
 * returns the file path and clears savePath, so the next start makes a new file.
 */
package com.main.video.tool;

import android.content.Context;
import android.media.MediaRecorder;
import android.os.Environment;
import android.util.Log;
import android.widget.Toast;

import com.main.video.effect.FileManager;
import com.videoshow.editor.videoslide.R;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

public class AudioRecordUtil {
	/**
	 * The one recorder shared by both methods; it is non-null only between a successful start and
	 * the next stop.
	 */
	static MediaRecorder recorder;
	/**
	 * If still set when start is called it is reused, so after a failed prepare or start the next
	 * attempt writes to the same file name; only stopRecording clears it.
	 */
	public static File savePath;
	private static final String recordDir = FileManager.getVoiceDir();
	static boolean recording = false;
	/**
	 * @return  0-no sd card; 2-prepare error; 3-start error; 4-ok ; 1-recording now, retry later
	 */
	public static int startRecording(Context context){
	    if (!recording) {
	        if (!Environment.getExternalStorageState()
	                .equals(Environment.MEDIA_MOUNTED)) {
	            ToastHelper.showToast(context.getResources().getString(
                        R.string.unvailable_sd), -1, Toast.LENGTH_LONG);
	            return 0;
	        }
	        if (savePath == null) {
	            File dir = new File(recordDir);
	            if (!dir.exists()) {
	                dir.mkdirs();
	            }
	            // The file name is the current time to the second plus ".aac", so two recordings
	            // started within the same second share a name.
	            savePath = new File(recordDir, new SimpleDateFormat(
	                    "yyyyMMdd_HHmmss")
	                    .format(new Date(System.currentTimeMillis())) + ".aac");
	            Log.i("RecordUtil", "savePath:" + savePath.getAbsolutePath());
	        }
	        // The setters run in the order MediaRecorder requires: source, then output format,
	        // then bit rate, sampling rate, encoder and output file, with prepare before start.
	        recorder = new MediaRecorder();
	        recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
	        recorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
	        recorder.setAudioEncodingBitRate(128000);
	        recorder.setAudioSamplingRate(44100);
	        recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
	        recorder.setOutputFile(savePath.getAbsolutePath());
	        try {
	            recorder.prepare();
	        } catch (Exception e) {
	            // Released on failure so the microphone is not held; recording stays false, so a
	            // later call can retry.
	            recorder.release();
	            recorder = null;
	            recording = false;
	            return 2;
	        }
	        try {
	            recorder.start();
	        } catch (Exception e) {
	            recorder.release();
	            recorder = null;
	            recording = false;
	            return 3;
	        }
	        // Only here does recording become true, and stopRecording does nothing until it is.
	        recording = true;
	        return 4;
	    }
	    return 1;
	}
	public static String stopRecording(Context context){
		if (recording){
			String path = "";
			try {
				// If the file is missing, the recorder is released without a stop and an empty
				// path is returned. A call while not recording returns null.
				if (savePath != null && savePath.exists()){
					path = savePath.getAbsolutePath();
					recorder.stop();
					recorder.release();
				} else {
					recorder.release();
				}
			} catch (Exception e) {
				e.printStackTrace();
				recorder.release();
				path = "";
			}
			recorder = null;
			savePath = null;
			recording = false;
			return path;
		}
		return null;
	}
}
