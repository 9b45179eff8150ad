/*
 * Response wrapping a list of TodayTrackBean entries; the list is null until setList is called.
 */
package com.galnovik.educloud.bean;

import com.galnovik.educloud.bean.response.ResponseBean;

import java.util.ArrayList;

public class TodayTrackResponse extends ResponseBean {
	private ArrayList<TodayTrackBean> list;

	public ArrayList<TodayTrackBean> getList() {
		return list;
	}

	public void setList(ArrayList<TodayTrackBean> list) {
		this.list = list;
	}
	
	
}
