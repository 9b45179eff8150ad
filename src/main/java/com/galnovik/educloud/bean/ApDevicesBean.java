/*
 * Holds an SN string and a MAC string, both null until set.
 */
package com.galnovik.educloud.bean;

public class ApDevicesBean {

	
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
