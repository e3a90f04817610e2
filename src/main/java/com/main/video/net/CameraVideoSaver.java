package com.main.video.net;

import android.content.Context;
import android.media.MediaScannerConnection;
import android.net.Uri;

import java.io.File;

/**
 * Makes a newly written photo or video known to the media store (so the gallery and the clip
 * chooser see it): the scan starts on construction.
 */
public class CameraVideoSaver implements MediaScannerConnection.MediaScannerConnectionClient {
	private final MediaScannerConnection connection;
	private final File file;

	public CameraVideoSaver(Context context, File file) {
		this.file = file;
		this.connection = new MediaScannerConnection(context.getApplicationContext() != null
				? context.getApplicationContext() : context, this);
		this.connection.connect();
	}

	@Override
	public void onMediaScannerConnected() {
		connection.scanFile(file.getAbsolutePath(), null);
	}

	@Override
	public void onScanCompleted(String path, Uri uri) {
		connection.disconnect();
	}
}
