package com.galnovik.educloud.bean;

/**
 * One app (appid set) or one URL (url set) of a client.
 */
public class PersonalDeviceInfoBean {
	private String appid;
	private String url;
	private String name;
	private String icon;
	
	public String getAppid() {
		return appid;
	}
	public String getUrl() {
		return url;
	}
	public String getName() {
		return name;
	}
	public String getIcon() {
		return icon;
	}
	
	
}
