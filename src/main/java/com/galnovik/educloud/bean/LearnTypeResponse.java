/*
 * Response wrapping a list of LearnTypeBean entries; the list is null until setList is called.
 */
package com.galnovik.educloud.bean;

import com.galnovik.educloud.bean.response.ResponseBean;

import java.util.ArrayList;

public class LearnTypeResponse extends ResponseBean {
	private ArrayList<LearnTypeBean> list;

	public ArrayList<LearnTypeBean> getList() {
		return list;
	}

	public void setList(ArrayList<LearnTypeBean> list) {
		this.list = list;
	}
	
	
}
