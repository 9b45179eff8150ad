/*
 * Holds an SN string and a MAC string, the same shape as ApDevicesBean.
 */
package com.galnovik.educloud.bean;

public class UserAPBean {

	
	private String SN;
	private String MAC;
	
	
	public String getSN() {
		return SN;
	}
	public void setSN(String sN) {
		SN = sN;
	}
	public String getMAC() {
		return MAC;
	}
	public void setMAC(String mAC) {
		MAC = mAC;
	}
	
	
	
	
	
	
}
