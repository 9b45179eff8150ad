package com.galnovik.educloud.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * One private preferences file. Unsaved strings read as "", unsaved numbers as 0; every save is
 * committed at once, so it can be read back right after.
 */
public class SharePreferenceUtils {
	private static final String PREFS_NAME = "educloud";

	private static SharedPreferences getPreferences(Context context) {
		return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
	}

	public static String getValueByString(Context context, String key) {
		return getPreferences(context).getString(key, "");
	}

	public static int getValueByint(Context context, String key) {
		return getPreferences(context).getInt(key, 0);
	}

	public static long getValueByLong(Context context, String key) {
		return getPreferences(context).getLong(key, 0);
	}

	public static void savePreferences(Context context, String key, String value) {
		getPreferences(context).edit().putString(key, value).commit();
	}

	public static void savePreferences(Context context, String key, int value) {
		getPreferences(context).edit().putInt(key, value).commit();
	}

	public static void savePreferences(Context context, String key, long value) {
		getPreferences(context).edit().putLong(key, value).commit();
	}
}
