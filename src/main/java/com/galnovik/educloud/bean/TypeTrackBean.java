package com.galnovik.educloud.bean;

/**
 * Use time of one category (with its icon); time is in minutes, only its share of the total is
 * shown.
 */
public class TypeTrackBean {
	private String name;
	private int time;//使用时间（分钟）
	private String icon;
	
	public String getName() {
		return name;
	}
	public int getTime() {
		return time;
	}
	public String getIcon() {
		return icon;
	}
	
	
}
