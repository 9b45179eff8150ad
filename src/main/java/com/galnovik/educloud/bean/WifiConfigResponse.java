/*
 * Response carrying one WifiConfigBean object, null until setConfig is called.
 */
package com.galnovik.educloud.bean;

import com.galnovik.educloud.bean.response.ResponseBean;

public class WifiConfigResponse extends ResponseBean{
	
	private WifiConfigBean config;

	public WifiConfigBean getConfig() {
		return config;
	}

	public void setConfig(WifiConfigBean config) {
		this.config = config;
	}
	
	
	
}
