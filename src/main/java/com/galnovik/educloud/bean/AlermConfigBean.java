package com.galnovik.educloud.bean;

/**
 * Intercept alarm setting of one client. action is 0 (off) or 1 (on); times counts the intercepts.
 */
public class AlermConfigBean {
	private String mac;
	private String name;
	/**0关闭；1开启*/
	private int action;
	private int times;//拦截次数
	private String lastTime;//最后拦截时间
	
	public String getMac() {
		return mac;
	}
	public String getName() {
		return name;
	}
	public int getAction() {
		return action;
	}
	public int getTimes() {
		return times;
	}
	public String getLastTime() {
		return lastTime;
	}
	
	
}
