package com.galnovik.educloud.bean;

import com.galnovik.educloud.bean.response.ResponseBean;

/**
 * Adds the AP's bind date (yyyy-MM-dd) to ResponseBean; date is null until the reply sets it.
 */
public class APBindTimeResponse extends ResponseBean {
	private String date;//绑定日期

	public String getDate() {
		return date;
	}
	
	
}
