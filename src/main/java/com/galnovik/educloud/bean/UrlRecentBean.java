package com.galnovik.educloud.bean;

/**
 * A URL visited recently in green mode; type is its intercept setting as the server reports it.
 */
public class UrlRecentBean {
	private String url;
	private String name;
	private String icon;
	private int type;
	
	public String getUrl() {
		return url;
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
