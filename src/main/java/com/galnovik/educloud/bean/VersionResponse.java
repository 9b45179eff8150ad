package com.galnovik.educloud.bean;

import com.galnovik.educloud.bean.response.ResponseBean;

/**
 * Adds the AP system version ("<major>_<minor>") to ResponseBean; null until the reply sets it.
 */
public class VersionResponse extends ResponseBean {
	private String version;

	public String getVersion() {
		return version;
	}
	
	
}
