package com.galnovik.educloud.bean;

/**
 * One intercepted app or URL of an alarm entry, with its intercept count and last time.
 */
public class AlermInfoItem {
	private String icon;
	private String name;
	private int times;//拦截次数
	private String lastTime;//最后拦截时间
	
	public String getIcon() {
		return icon;
	}
	public String getName() {
		return name;
	}
	public int getTimes() {
		return times;
	}
	public String getLastTime() {
		return lastTime;
	}
	
	
}
