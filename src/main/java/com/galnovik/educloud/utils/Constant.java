package com.galnovik.educloud.utils;

import android.text.TextUtils;

import com.galnovik.educloud.application.BtApplication;

/**
 * Root addresses of the LOG and CHNL services. TransitionActivity sets the fields and saves them
 * under preferences of the same names; the methods fall back to those saved values when the
 * process started without passing TransitionActivity.
 */
public class Constant {
	public static String LOG_SERVICE_ROOT_URL = "";
	public static String CHNL_SERVICE_ROOT_URL = "";

	public static String LOG_SERVICE_ROOT_URL() {
		if (TextUtils.isEmpty(LOG_SERVICE_ROOT_URL)) {
			return SharePreferenceUtils.getValueByString(BtApplication.getInstance(), "LOG_SERVICE_ROOT_URL");
		}
		return LOG_SERVICE_ROOT_URL;
	}

	public static String CHNL_SERVICE_ROOT_URL() {
		if (TextUtils.isEmpty(CHNL_SERVICE_ROOT_URL)) {
			return SharePreferenceUtils.getValueByString(BtApplication.getInstance(), "CHNL_SERVICE_ROOT_URL");
		}
		return CHNL_SERVICE_ROOT_URL;
	}
}
