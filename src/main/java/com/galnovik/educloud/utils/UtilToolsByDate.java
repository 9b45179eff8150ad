package com.galnovik.educloud.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * Date formatting and parsing with a pattern, day counts and period starts.
 */
public class UtilToolsByDate {
	private static final long M_DAY = 24 * 60 * 60 * 1000L;

	public static String DateToStr(Date date, String pattern) {
		return new SimpleDateFormat(pattern).format(date);
	}

	/**
	 * Lenient parse, so an overflowing field rolls over ("2024-01-32" is 1 February). Text that
	 * does not parse gives null.
	 */
	public static Date StrToDate(String str, String pattern) {
		try {
			return new SimpleDateFormat(pattern).parse(str);
		} catch (ParseException e) {
			e.printStackTrace();
			return null;
		}
	}

	/** 从start到end的天数；无法解析时为0 */
	public static int intervalDayNum(String start, String end, String pattern) {
		Date d_start = StrToDate(start, pattern);
		Date d_end = StrToDate(end, pattern);
		if (d_start == null || d_end == null) {
			return 0;
		}
		return (int) Math.round((d_end.getTime() - d_start.getTime()) / (double) M_DAY);
	}

	/** 本周第一天（周一）0点 */
	public static Date getWeekStart() {
		Calendar calendar = getDayStart();
		int day = calendar.get(Calendar.DAY_OF_WEEK);
		// Sunday counts as the last day of the week.
		int offset = day == Calendar.SUNDAY ? 6 : day - Calendar.MONDAY;
		calendar.add(Calendar.DAY_OF_MONTH, -offset);
		return calendar.getTime();
	}

	/** 本月第一天0点 */
	public static Date getMonthStart() {
		Calendar calendar = getDayStart();
		calendar.set(Calendar.DAY_OF_MONTH, 1);
		return calendar.getTime();
	}

	private static Calendar getDayStart() {
		Calendar calendar = Calendar.getInstance();
		calendar.set(Calendar.HOUR_OF_DAY, 0);
		calendar.set(Calendar.MINUTE, 0);
		calendar.set(Calendar.SECOND, 0);
		calendar.set(Calendar.MILLISECOND, 0);
		return calendar;
	}
}
