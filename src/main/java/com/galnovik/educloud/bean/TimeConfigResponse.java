/*
 * Response carrying one TimeConfig object, null until setConfig is called.
 */
package com.galnovik.educloud.bean;

import com.galnovik.educloud.bean.response.ResponseBean;

public class TimeConfigResponse extends ResponseBean{
	
	private TimeConfig config;

	public TimeConfig getConfig() {
		return config;
	}

	public void setConfig(TimeConfig config) {
		this.config = config;
	}
	
	
	
}
