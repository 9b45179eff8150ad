package com.galnovik.educloud.bean;

/**
 * The AP's own serial number and MAC. first reads 1 while the AP has not been set up yet.
 */
public class APDeviceBean {
	private String sn;
	private String mac;
	/**1首次配置*/
	private int first;
	
	public String getSn() {
		return sn;
	}
	public String getMac() {
		return mac;
	}
	public int getFirst() {
		return first;
	}
	
	@Override
	public String toString() {
		return "APDeviceBean [sn=" + sn + ", mac=" + mac + ", first=" + first + "]";
	}
	
	
}
