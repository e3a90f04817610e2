package com.main.video.entity;

/**
 * One row of the settings list: an optional section header above it, a title, a value text, a red
 * dot, and for TOGGLE rows an on (1) / off (0) state.
 */
public class SettingItem {

	public enum ItemType {
		NONE, TOGGLE
	}

	private int id;
	private boolean show = true;
	private boolean showHeader;
	private boolean showDot;
	private String header;
	private String title;
	private String value;
	private int state;
	private ItemType type = ItemType.NONE;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public boolean isShow() {
		return show;
	}

	public void setShow(boolean show) {
		this.show = show;
	}

	public boolean isShowHeader() {
		return showHeader;
	}

	public void setShowHeader(boolean showHeader) {
		this.showHeader = showHeader;
	}

	public boolean isShowDot() {
		return showDot;
	}

	public void setShowDot(boolean showDot) {
		this.showDot = showDot;
	}

	public String getHeader() {
		return header;
	}

	public void setHeader(String header) {
		this.header = header;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public int getState() {
		return state;
	}

	public void setState(int state) {
		this.state = state;
	}

	public ItemType getType() {
		return type;
	}

	public void setType(ItemType type) {
		this.type = type;
	}
}
