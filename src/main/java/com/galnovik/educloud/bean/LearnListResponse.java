/*
 * Response wrapping a list of LearnListItemBean entries; the list is null until setList is called.
 */
package com.galnovik.educloud.bean;

import com.galnovik.educloud.bean.response.ResponseBean;

import java.util.ArrayList;

public class LearnListResponse extends ResponseBean {
	private ArrayList<LearnListItemBean> list;

	public ArrayList<LearnListItemBean> getList() {
		return list;
	}

	public void setList(ArrayList<LearnListItemBean> list) {
		this.list = list;
	}
	
}
