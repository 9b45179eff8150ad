package com.galnovik.educloud.bean;

/**
 * One visit of today's track: icon URL and name of the app or site, and the time of the visit
 * ("HH:mm").
 */
public class TodayTrackBean {
	private String icon;
	private String name;
	private String time;//访问时间
	
	public String getIcon() {
		return icon;
	}
	public String getName() {
		return name;
	}
	public String getTime() {
		return time;
	}
	
	
}
