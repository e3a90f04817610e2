/*
 * Serializable record of one sound effect: its file path and a time range kept both in float
 * seconds and int milliseconds.
 */
package org.dradelor.videoeditor.database;

import java.io.Serializable;

public class VoiceEntity implements Serializable {
	private static final long serialVersionUID = 1L;

	/**
	 * 音效路径
	 */
	public String path = null;

	/**
	 * 音效开始时间 单位：秒
	 */
	public float gVideoStartTime;
	/**
	 * 音效结束时间 单位：秒
	 */
	public float gVideoEndTime;
	
	/**
	 * 单位：毫秒
	 */
	public int starttime;
	public int endtime;
	
	
}
