package com.galnovik.educloud.bean;

/**
 * An app used recently in green mode; type is its intercept setting as the server reports it.
 */
public class AppRecentBean {
	private String appid;
	private String name;
	private String icon;
	private int type;
	
	public String getAppid() {
		return appid;
	}
	public String getName() {
		return name;
	}
	public String getIcon() {
		return icon;
	}
	public int getType() {
		return type;
	}
	
	
}
