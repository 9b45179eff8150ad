/*
 * Stand-in for Umeng analytics' AnalyticsConfig (com.umeng.analytics): the analytics service is
 * not rebuilt, its settings are accepted and nothing is sent.
 */
package com.umeng.analytics;

public class AnalyticsConfig {

	public static void enableEncrypt(boolean encrypt) {
	}
}
