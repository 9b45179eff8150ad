/*
 * Stand-in for Umeng analytics' MobclickAgent (com.umeng.analytics): the analytics service is not
 * rebuilt; these calls are accepted and nothing is sent.
 */
package com.umeng.analytics;

import android.content.Context;

public class MobclickAgent {

	public static void openActivityDurationTrack(boolean track) {
	}

	public static void updateOnlineConfig(Context context) {
	}

	public static void onKillProcess(Context context) {
	}
}
