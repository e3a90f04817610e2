package com.main.video.util;

import android.app.Activity;
import android.content.Intent;

import com.main.video.gsonentity.Material;
import com.main.video.tool.ToastHelper;
import com.videoshow.editor.videoslide.R;

import java.io.File;

/**
 * Picks a downloaded music material for the editor: the result intent carries the local file path
 * under "extra_data", as the audio picker reads it. A material whose file is not there yet is not
 * picked and a hint is shown.
 */
public class MaterialSelector {

	public interface ResultCallback {
		void onResult(Intent intent);
	}

	private final Activity activity;
	private final Material material;
	private final ResultCallback callback;

	public MaterialSelector(Activity activity, Material material, ResultCallback callback) {
		this.activity = activity;
		this.material = material;
		this.callback = callback;
	}

	public void start() {
		String path = material.getMusicPath();
		if (path == null || !new File(path).exists()) {
			ToastHelper.showToast(R.string.home_material_not_downloaded);
			return;
		}
		Intent intent = new Intent();
		intent.putExtra("extra_data", path);
		callback.onResult(intent);
	}
}
