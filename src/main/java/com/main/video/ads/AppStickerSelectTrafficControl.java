package com.main.video.ads;

/**
 * Holds the sticker-select ad source's contract, the same as the app wall's.
 */
public class AppStickerSelectTrafficControl {
	public interface AdVertisingStickerSelectDataListener extends AppWallTrafficControl.AdVertisingWallDataListener {
	}
}
