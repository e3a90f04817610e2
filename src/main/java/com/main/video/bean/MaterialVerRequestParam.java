/*
 * Carries the request fields as a plain mutable bean: every private field has one getter and one
 * setter that store or return it unchanged, with no checks, so unset strings stay null and an
 * unset startId stays 0. ThemeRequestParam inherits all of them, so a change here changes both
 * requests.
 */
package com.main.video.bean;

/**
 * Parameters of the material version request (/materialClient/getMaterialVer.htm), and the shape
 * of the theme list request.
 */
public class MaterialVerRequestParam {
	/**
	 * The only int field, so it defaults to 0 rather than null; the theme list request pages by
	 * it.
	 */
	private int startId;
	private String actionId;
	private String lang;
	private String materialType;
	private String osType;
	private String pkgName;
	private String versionCode;
	private String versionName;
	private String screenResolution;

	public int getStartId() {
		return startId;
	}

	public void setStartId(int startId) {
		this.startId = startId;
	}

	public String getActionId() {
		return actionId;
	}

	public void setActionId(String actionId) {
		this.actionId = actionId;
	}

	public String getLang() {
		return lang;
	}

	public void setLang(String lang) {
		this.lang = lang;
	}

	public String getMaterialType() {
		return materialType;
	}

	public void setMaterialType(String materialType) {
		this.materialType = materialType;
	}

	public String getOsType() {
		return osType;
	}

	public void setOsType(String osType) {
		this.osType = osType;
	}

	public String getPkgName() {
		return pkgName;
	}

	public void setPkgName(String pkgName) {
		this.pkgName = pkgName;
	}

	public String getVersionCode() {
		return versionCode;
	}

	public void setVersionCode(String versionCode) {
		this.versionCode = versionCode;
	}

	public String getVersionName() {
		return versionName;
	}

	public void setVersionName(String versionName) {
		this.versionName = versionName;
	}

	public String getScreenResolution() {
		return screenResolution;
	}

	public void setScreenResolution(String screenResolution) {
		this.screenResolution = screenResolution;
	}
}
