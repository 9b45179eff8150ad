package com.galnovik.educloud.bean;

import com.galnovik.educloud.bean.response.ResponseBean;

import java.util.ArrayList;

/**
 * Adds the ranked app list and the total use time (minutes, as text) to ResponseBean. Both are
 * null until the reply sets them.
 */
public class HistoryRankResponse extends ResponseBean {
	private ArrayList<HistoryRankBean> appList;
	private String time;//总使用时间（分钟）
	
	public ArrayList<HistoryRankBean> getAppList() {
		return appList;
	}
	public String getTime() {
		return time;
	}
	
	
}
