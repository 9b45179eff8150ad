/*
 * Response carrying a list of ApDevicesBean entries on top of ResponseBean's fields; the list
 * stays null until set.
 */
package com.galnovik.educloud.bean;

import com.galnovik.educloud.bean.response.ResponseBean;

import java.util.ArrayList;

public class APDeviceResponse extends ResponseBean {
	private ArrayList<ApDevicesBean> apDevices;

	public ArrayList<ApDevicesBean> getApDevices() {
		return apDevices;
	}

	public void setApDevices(ArrayList<ApDevicesBean> apDevices) {
		this.apDevices = apDevices;
	}

	
}
