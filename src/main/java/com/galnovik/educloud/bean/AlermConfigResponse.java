/*
 * Response wrapping a list of AlermConfigBean entries; the list is null until setList is called.
 */
package com.galnovik.educloud.bean;

import com.galnovik.educloud.bean.response.ResponseBean;

import java.util.ArrayList;

public class AlermConfigResponse extends ResponseBean {
	private ArrayList<AlermConfigBean> list;

	public ArrayList<AlermConfigBean> getList() {
		return list;
	}

	public void setList(ArrayList<AlermConfigBean> list) {
		this.list = list;
	}
	
	
}
