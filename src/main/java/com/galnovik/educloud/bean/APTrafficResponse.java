/*
 * Response holding two traffic totals as longs. Neither getter converts units, and both values are
 * 0 until set.
 */
package com.galnovik.educloud.bean;

import com.galnovik.educloud.bean.response.ResponseBean;

public class APTrafficResponse extends ResponseBean{

	private long dayTraffic;//今日流量
	private long monthTraffic;//本月流量
	
 
	public long getDayTraffic() {
		return dayTraffic;
	}
	public void setDayTraffic(long dayTraffic) {
		this.dayTraffic = dayTraffic;
	}
	public long getMonthTraffic() {
		return monthTraffic;
	}
	public void setMonthTraffic(long monthTraffic) {
		this.monthTraffic = monthTraffic;
	}
	
	
	
	
}
