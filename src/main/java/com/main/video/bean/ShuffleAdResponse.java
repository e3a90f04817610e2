package com.main.video.bean;

/**
 * The ad-shuffle settings from the server; exitappChooseStatus 1 turns on the exit-page ad.
 */
public class ShuffleAdResponse {
	private int exitappChooseStatus;

	public int getExitappChooseStatus() {
		return exitappChooseStatus;
	}

	public void setExitappChooseStatus(int exitappChooseStatus) {
		this.exitappChooseStatus = exitappChooseStatus;
	}
}
