/*
 * Converts between dp, sp and px using the given context's display metrics; each result adds 0.5
 * before the int cast, which rounds non-negative values to the nearest pixel.
 */
package com.galnovik.educloud.utils;

import android.content.Context;

/**
 * Conversions between dp, sp and px for the screen's density.
 */
public class DensityUtil {

	public static int dip2px(Context context, float dpValue) {
		float scale = context.getResources().getDisplayMetrics().density;
		return (int) (dpValue * scale + 0.5f);
	}

	public static int sp2px(Context context, float spValue) {
		float fontScale = context.getResources().getDisplayMetrics().scaledDensity;
		return (int) (spValue * fontScale + 0.5f);
	}

	/**
	 * Divides by scaledDensity, so it undoes sp2px up to that rounding.
	 */
	public static int px2sp(Context context, float pxValue) {
		float fontScale = context.getResources().getDisplayMetrics().scaledDensity;
		return (int) (pxValue / fontScale + 0.5f);
	}
}
