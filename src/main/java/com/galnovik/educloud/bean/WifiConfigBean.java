package com.galnovik.educloud.bean;

import java.util.ArrayList;

/**
 * Wi-Fi off rule of the AP: span timeStart-timeStop ("HH:mm") on the given weekdays (1 = Monday ...
 * 7 = Sunday). weekday is null when the reply has none.
 */
public class WifiConfigBean {
	private ArrayList<Integer> weekday;
	private String timeStart;
	private String timeStop;
	
	public ArrayList<Integer> getWeekday() {
		return weekday;
	}
	public String getTimeStart() {
		return timeStart;
	}
	public String getTimeStop() {
		return timeStop;
	}
	
	
}
