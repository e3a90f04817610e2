/*
 * This is a plain serializable bean that an ad source fills for one advertised app. Every field is
 * a String that may be null, except the int response id, which reads 0 until set. It has no logic:
 * each getter and setter reads or writes its field as given.
 */
package com.main.video.bean;

import java.io.Serializable;

/**
 * One advertised app of an ad channel (PingStart, Glispa...): its name, description, icon, store
 * link and the channel's tracking ids.
 */
public class AdAppInfo implements Serializable {
	/**
	 * The fixed id keeps serialized instances readable after compatible field changes. Change it
	 * only when the layout breaks compatibility.
	 */
	private static final long serialVersionUID = 1L;

	private String appName;
	private String appdis;
	private String appIconPath;
	private String channel;
	private String downUrl;
	private String pkgName;
	private String reponseId;
	/**
	 * This int id is kept apart from the String reponseId above; setting one does not touch the
	 * other.
	 */
	private int reponseId_MobVista;
	private String impression_glispa;
	private String click_glispa;

	public String getAppName() {
		return appName;
	}

	public void setAppName(String appName) {
		this.appName = appName;
	}

	public String getAppdis() {
		return appdis;
	}

	public void setAppdis(String appdis) {
		this.appdis = appdis;
	}

	public String getAppIconPath() {
		return appIconPath;
	}

	public void setAppIconPath(String appIconPath) {
		this.appIconPath = appIconPath;
	}

	public String getChannel() {
		return channel;
	}

	public void setChannel(String channel) {
		this.channel = channel;
	}

	public String getDownUrl() {
		return downUrl;
	}

	public void setDownUrl(String downUrl) {
		this.downUrl = downUrl;
	}

	public String getPkgName() {
		return pkgName;
	}

	public void setPkgName(String pkgName) {
		this.pkgName = pkgName;
	}

	public String getReponseId() {
		return reponseId;
	}

	public void setReponseId(String reponseId) {
		this.reponseId = reponseId;
	}

	public int getReponseId_MobVista() {
		return reponseId_MobVista;
	}

	public void setReponseId_MobVista(int reponseId_MobVista) {
		this.reponseId_MobVista = reponseId_MobVista;
	}

	public String getImpression_glispa() {
		return impression_glispa;
	}

	public void setImpression_glispa(String impression_glispa) {
		this.impression_glispa = impression_glispa;
	}

	public String getClick_glispa() {
		return click_glispa;
	}

	public void setClick_glispa(String click_glispa) {
		this.click_glispa = click_glispa;
	}
}
