package com.galnovik.educloud.bean;

/**
 * One app of the use ranking: icon URL, app name and its category name.
 */
public class HistoryRankBean {
	private String icon;
	private String appName;
	private String cnName;//分类名称
	
	public String getIcon() {
		return icon;
	}
	public String getAppName() {
		return appName;
	}
	public String getCnName() {
		return cnName;
	}
	
	
}
