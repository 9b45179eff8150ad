package com.galnovik.educloud.utils;

import android.os.SystemClock;
import android.view.View;

/**
 * Tells a repeated click on the same view within an interval from a real one.
 */
public class MultipleClicksUtil {
	private static long lastClickTime;
	private static int lastViewId = View.NO_ID;

	public static boolean isFastDoubleClick(long interval, View view) {
		long time = SystemClock.elapsedRealtime();
		boolean isFast = view.getId() == lastViewId && time - lastClickTime < interval;
		lastClickTime = time;
		lastViewId = view.getId();
		return isFast;
	}
}
