/*
 * Response carrying two recent-activity lists, AppRecentBean entries and UrlRecentBean entries, on
 * top of ResponseBean's fields; either list is null until set.
 */
package com.galnovik.educloud.bean;

import com.galnovik.educloud.bean.response.ResponseBean;

import java.util.ArrayList;

public class GreenRecentResponse extends ResponseBean{
	private ArrayList<AppRecentBean> appList;
	private ArrayList<UrlRecentBean> urlList;
	public ArrayList<AppRecentBean> getAppList() {
		return appList;
	}
	public void setAppList(ArrayList<AppRecentBean> appList) {
		this.appList = appList;
	}
	public ArrayList<UrlRecentBean> getUrlList() {
		return urlList;
	}
	public void setUrlList(ArrayList<UrlRecentBean> urlList) {
		this.urlList = urlList;
	}
	
	
	
}
