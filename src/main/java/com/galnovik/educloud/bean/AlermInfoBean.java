/*
 * Groups alarm items for one client and name into three AlermInfoItem lists: apps, URLs and
 * childs. Each list is null until its setter runs.
 */
package com.galnovik.educloud.bean;

import java.util.ArrayList;

public class AlermInfoBean{
	private String client;
	private String name;
	private ArrayList<AlermInfoItem> appList;//应用集合
	private ArrayList<AlermInfoItem> urlList;//url集合
	/**
	 * Same element type as appList and urlList; nothing in this class fills it from them.
	 */
	private ArrayList<AlermInfoItem> childs;
	
	public String getClient() {
		return client;
	}
	public void setClient(String client) {
		this.client = client;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public ArrayList<AlermInfoItem> getAppList() {
		return appList;
	}
	public void setAppList(ArrayList<AlermInfoItem> appList) {
		this.appList = appList;
	}
	public ArrayList<AlermInfoItem> getUrlList() {
		return urlList;
	}
	public void setUrlList(ArrayList<AlermInfoItem> urlList) {
		this.urlList = urlList;
	}
	public ArrayList<AlermInfoItem> getChilds() {
		return childs;
	}
	public void setChilds(ArrayList<AlermInfoItem> childs) {
		this.childs = childs;
	}
	
}
