/*
 * Response carrying two lists side by side, AppTrackBean entries and TypeTrackBean entries, on top
 * of ResponseBean's fields; each list is null until its setter runs.
 */
package com.galnovik.educloud.bean;

import com.galnovik.educloud.bean.response.ResponseBean;

import java.util.ArrayList;

public class TrackResponse extends ResponseBean {
	private ArrayList<AppTrackBean> appList;
	private ArrayList<TypeTrackBean> classList;
	public ArrayList<AppTrackBean> getAppList() {
		return appList;
	}
	public void setAppList(ArrayList<AppTrackBean> appList) {
		this.appList = appList;
	}
	public ArrayList<TypeTrackBean> getClassList() {
		return classList;
	}
	public void setClassList(ArrayList<TypeTrackBean> classList) {
		this.classList = classList;
	}

       
}
