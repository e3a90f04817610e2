package hl.productor.fxlib;

import com.main.video.model.ClipInfo;

import java.util.ArrayList;

/**
 * The clip sources (pins) of the render track, one for each clip of the timeline. A pin is made
 * the first time its clip is asked for and then found again by its clip or by the frame it
 * draws into.
 */
public class ClipManager {
	private final ArrayList<MediaPin> pins = new ArrayList<MediaPin>();

	public synchronized ArrayList<MediaPin> getPins() {
		return pins;
	}

	public synchronized int getPinCount() {
		return pins.size();
	}

	public synchronized MediaPin getPinAt(int index) {
		if (index < 0 || index >= pins.size()) {
			return null;
		}
		return pins.get(index);
	}

	public synchronized MediaPin findPinByClip(ClipInfo clip) {
		if (clip == null) {
			return null;
		}
		for (MediaPin pin : pins) {
			if (pin.clipInfo == clip) {
				return pin;
			}
		}
		return null;
	}

	public synchronized MediaPin findPinByFrame(FxFrame frame) {
		if (frame == null) {
			return null;
		}
		for (MediaPin pin : pins) {
			if (pin.getRenderTexture() == frame) {
				return pin;
			}
		}
		return null;
	}

	/**
	 * The pin of this clip; a new one takes the clip's path and type and draws into a new frame.
	 * The clip's type may have been changed since (the camera preview forces Camera), so it is
	 * set again each time.
	 */
	public synchronized MediaPin getOrCreatePin(ClipInfo clip) {
		if (clip == null) {
			return null;
		}
		MediaPin pin = findPinByClip(clip);
		if (pin == null) {
			pin = new MediaPin();
			pin.setClipInfo(clip);
			pin.setSourcePath(clip.path);
			pin.setRenderTexture(new FxFrame());
			pins.add(pin);
		}
		pin.setMediaType(clip.type);
		return pin;
	}

	public synchronized void clear() {
		pins.clear();
	}
}
