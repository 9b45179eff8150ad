/*
 * Wraps a list of DeviceBean entries and does not extend ResponseBean.
 */
package com.galnovik.educloud.bean;

import java.util.ArrayList;

public class DeviceResponse {
	private ArrayList<DeviceBean> devices;

	public ArrayList<DeviceBean> getDevices() {
		return devices;
	}

	public void setDevices(ArrayList<DeviceBean> devices) {
		this.devices = devices;
	}
	
	
}
