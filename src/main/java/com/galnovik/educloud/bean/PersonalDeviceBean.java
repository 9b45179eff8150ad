package com.galnovik.educloud.bean;

import java.util.ArrayList;

/**
 * One client of the AP with its app and URL lists. childs is not sent by the server: it is built
 * from appList then urlList with setChilds, and stays null until then.
 */
public class PersonalDeviceBean {
	private String mac;
	private String name;
	/**0绿色模式；1学习模式*/
	private int mode;
	/**1在线；0离线*/
	private int status;
	private ArrayList<PersonalDeviceInfoBean> appList;//应用集合
	private ArrayList<PersonalDeviceInfoBean> urlList;//url集合
	private ArrayList<PersonalDeviceInfoBean> childs;
	
	public String getMac() {
		return mac;
	}
	public String getName() {
		return name;
	}
	public int getMode() {
		return mode;
	}
	public int getStatus() {
		return status;
	}
	public ArrayList<PersonalDeviceInfoBean> getAppList() {
		return appList;
	}
	public ArrayList<PersonalDeviceInfoBean> getUrlList() {
		return urlList;
	}
	public ArrayList<PersonalDeviceInfoBean> getChilds() {
		return childs;
	}
	public void setChilds(ArrayList<PersonalDeviceInfoBean> childs) {
		this.childs = childs;
	}
	
}
