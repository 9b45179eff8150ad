/*
 * Response wrapping a list of AlermInfoBean under the field name lsit, spelled that way in its
 * getter and setter.
 */
package com.galnovik.educloud.bean;

import com.galnovik.educloud.bean.response.ResponseBean;

import java.util.ArrayList;

public class AlermInfoResponse extends ResponseBean{
	private ArrayList<AlermInfoBean> lsit;

	public ArrayList<AlermInfoBean> getLsit() {
		return lsit;
	}

	public void setLsit(ArrayList<AlermInfoBean> lsit) {
		this.lsit = lsit;
	}
	
}
