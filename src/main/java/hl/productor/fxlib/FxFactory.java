package hl.productor.fxlib;

import android.content.Context;

import com.main.video.tool.LogUtil;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

import hl.productor.fxlib.effects.ResourceEffect;

/**
 * Makes the filters and transitions that are kept as raw resources (res/raw/georgia.glsl and
 * the like). Each resource is the plain text of a GLSL fragment shader in the engine's
 * conventions: the inputs are hl_images[0] (and hl_images[1], the next clip, for transitions),
 * the texture coordinate is hlf_texcoord and a transition's progress (0..1) is the uniform
 * float progress.
 */
public class FxFactory {
	private static final String TAG = "FxFactory";

	/** the effect of this raw resource, or null when it cannot be read */
	public ResourceEffect loadRaw(Context context, int rawId) {
		String source = readRaw(context, rawId);
		if (source == null) {
			return null;
		}
		return new ResourceEffect(source);
	}

	private static String readRaw(Context context, int rawId) {
		InputStream in = null;
		try {
			in = context.getResources().openRawResource(rawId);
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			int n;
			while ((n = in.read(buf)) > 0) {
				out.write(buf, 0, n);
			}
			return out.toString("UTF-8");
		} catch (Exception e) {
			LogUtil.error(TAG, "cannot read raw effect " + rawId + ": " + e);
			return null;
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}
}
