/*
 * Diagnosis result made of three status strings, router, internet and wan_status, plus the string
 * codes they are compared against. The class implements Serializable.
 */
package com.galnovik.educloud.bean;

import java.io.Serializable;

public class DiagnoseBean implements Serializable {
	public static final String PASSWORD_ERROR="-3";
	/**
	 * NORMAL and CONNECTEDNESS_FAIL share the value "0", so a match only means something against
	 * the right field: router for NORMAL, wan_status for the connectedness codes.
	 */
	public static final String NORMAL="0";
	public static final String CONNECTEDNESS_SUCCESS="1";
	public static final String CONNECTEDNESS_FAIL="0";
	
	public static final String WIRED_NETWORK_ERROR="65535";
	public static final String INTERFACE_ERROR="65536";//接口检查错误
	public static final String INTERNET_IMPASSABILITY="65534";//和外网无法连通
	private String router;//路由器状态：0正常；-3密码错误
	private String internet;//网络接口状态
	private String wan_status;//网关连通性：0失败；1成功
	
	public String getRouter() {
		return router;
	}
	public void setRouter(String router) {
		this.router = router;
	}
	public String getInternet() {
		return internet;
	}
	public void setInternet(String internet) {
		this.internet = internet;
	}
	public String getWan_status() {
		return wan_status;
	}
	public void setWan_status(String wan_status) {
		this.wan_status = wan_status;
	}
	
}
