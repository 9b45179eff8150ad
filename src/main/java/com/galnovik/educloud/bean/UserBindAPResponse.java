/*
 * Response carrying a list of UserAPBean entries under apDevices; the list is null until set.
 */
package com.galnovik.educloud.bean;

import com.galnovik.educloud.bean.response.ResponseBean;

import java.util.ArrayList;

public class UserBindAPResponse extends ResponseBean {
	private ArrayList<UserAPBean> apDevices;

	public ArrayList<UserAPBean> getApDevices() {
		return apDevices;
	}

	public void setApDevices(ArrayList<UserAPBean> apDevices) {
		this.apDevices = apDevices;
	}

	
}
