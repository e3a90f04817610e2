package com.main.video.bean;

/**
 * One banner of the home screen's advert flipper. type 1 opens an activity of the app
 * (advert_activity), 2 shows a dialog, 3 opens advert_url.
 */
public class HomeAdvViewBean {
	public int id;
	public String name;
	public int type;
	public String advert_activity;
	public String advert_url;
	public String pic_url;
}
