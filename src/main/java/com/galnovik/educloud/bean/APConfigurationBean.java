package com.galnovik.educloud.bean;

/**
 * One upstream wireless network seen by the AP. Every value is kept as the AP's string, signal
 * and channel included.
 */
public class APConfigurationBean {
	private String ssid;
	private String bssid;
	private String encryption;//加密方式：psk2、none
	private String channel;//信道
	private String signal;//信号强度
	
	public String getSsid() {
		return ssid;
	}
	public String getBssid() {
		return bssid;
	}
	public String getEncryption() {
		return encryption;
	}
	public String getChannel() {
		return channel;
	}
	public String getSignal() {
		return signal;
	}
	
	
}
