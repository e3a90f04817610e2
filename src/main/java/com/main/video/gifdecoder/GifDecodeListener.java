package com.main.video.gifdecoder;

/**
 * Told by GifDecoder as it goes: with frameIndex n (from 1) when frame n is final, with -1 when
 * the whole file is decoded (the last frame is then final), and with false when decoding failed.
 */
public interface GifDecodeListener {
	void onParseOk(boolean parseStatus, int frameIndex);
}
