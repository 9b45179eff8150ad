package com.galnovik.educloud.bean;

import com.galnovik.educloud.bean.response.ResponseBean;

/**
 * Adds the green-mode use time, in minutes, to ResponseBean; 0 when the reply has none.
 */
public class GreenTimeResponse extends ResponseBean {
	private int time;//绿色模式使用时间（分钟）

	public int getTime() {
		return time;
	}
	
	
}
