package com.galnovik.educloud.bean;

import java.util.ArrayList;

/**
 * Time rule of a client: forbidden span timeStart-timeStop ("HH:mm"), green share of the rest as a
 * percent (duration), and the weekdays it applies to (1 = Monday ... 7 = Sunday).
 */
public class TimeConfig {
	private String timeStart;
	private String timeStop;
	private int duration;//绿色时间百分比
	private ArrayList<Integer> weekday;
	
	public String getTimeStart() {
		return timeStart;
	}
	public String getTimeStop() {
		return timeStop;
	}
	public int getDuration() {
		return duration;
	}
	public ArrayList<Integer> getWeekday() {
		return weekday;
	}
	
	
}
