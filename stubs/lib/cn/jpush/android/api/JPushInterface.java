/*
 * Stand-in for the push SDK's JPushInterface (cn.jpush.android.api). The push service is not
 * rebuilt: setAlias answers through the callback as a service that accepted the alias (code 0)
 * and nothing is sent.
 */
package cn.jpush.android.api;

import android.content.Context;

public class JPushInterface {

	public static void setDebugMode(boolean debug) {
	}

	public static void init(Context context) {
	}

	public static void setAlias(Context context, String newAlias, TagAliasCallback callback) {
		if (callback != null) {
			callback.gotResult(0, newAlias, null);
		}
	}
}
