/*
 * Holds a mac string and an int offline value, which defaults to 0 and is not interpreted here.
 */
package com.galnovik.educloud.bean;

public class ClientBean {
	private String mac;
	private int offline;
	
	public String getMac() {
		return mac;
	}
	public void setMac(String mac) {
		this.mac = mac;
	}
	public int getOffline() {
		return offline;
	}
	public void setOffline(int offline) {
		this.offline = offline;
	}
	
	
}
