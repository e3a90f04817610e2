package com.main.video.bean;

/**
 * Size and path of one storage volume: sdCardNum 1 the primary card, 2 the external card.
 */
public class SDCardInfoBean {
	public int sdCardNum;
	public String sdCardPath;
	public long totalSize;
	public long freeSize;
}
