package com.galnovik.educloud.bean;

/**
 * Use time of one app over the track period; time is in minutes.
 */
public class AppTrackBean {
	private String name;
	private int time;//使用时间（分钟）
	
	public String getName() {
		return name;
	}
	public int getTime() {
		return time;
	}
	
	
}
