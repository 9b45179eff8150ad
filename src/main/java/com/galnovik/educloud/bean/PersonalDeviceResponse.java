/*
 * Wraps a list of PersonalDeviceBean entries and does not extend ResponseBean.
 */
package com.galnovik.educloud.bean;

import java.util.ArrayList;

public class PersonalDeviceResponse {
	private ArrayList<PersonalDeviceBean> devices;

	public ArrayList<PersonalDeviceBean> getDevices() {
		return devices;
	}

	public void setDevices(ArrayList<PersonalDeviceBean> devices) {
		this.devices = devices;
	}
	
	
}
