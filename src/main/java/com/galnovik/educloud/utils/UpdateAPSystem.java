/*
 * Asks for the AP's firmware version and then whether a newer one exists. The Context constructor
 * starts the chain: the version reply is saved under the "version" preference, then the saved
 * "ap_mac" and that version form the check request. The status in the check reply sets
 * BtApplication's update flag and triggers a broadcast. Both steps are asynchronous through
 * GetData listeners; errors are only logged, and the flag is left as it was.
 */
package com.galnovik.educloud.utils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.text.TextUtils;
import android.util.Log;

import com.android.volley.Response;
import com.galnovik.educloud.application.BtApplication;
import com.galnovik.educloud.bean.VersionResponse;
import com.galnovik.educloud.http.GetData;
import com.galnovik.educloud.http.HttpGetData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * AP firmware version checks. Created with a Context it checks at once whether the AP has a new
 * version, sets BtApplication's update flag to the answer and broadcasts this class's name as the
 * action, so that screens show or hide their update mark.
 */
public class UpdateAPSystem {
	private static final String TAG = UpdateAPSystem.class.getSimpleName();
	/**
	 * Read by the listeners in the version chain. It stays null after the no-argument constructor,
	 * so only the methods that take their own Context should be used then.
	 */
	private Context context;

	public UpdateAPSystem() {
	}

	public UpdateAPSystem(Context context) {
		// Set before getApVersion, because the callbacks read it.
		this.context = context;
		getApVersion();
	}

	/** 获取app的版本号（versionName），获取不到时为"1.0" */
	public String getVersion(Context context) {
		String version = "1.0";
		try {
			PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			version = info.versionName;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return version;
	}

	/** 查询AP的系统版本，结果（VersionResponse）交给listener */
	public void getApVersionMatchAppVersion(Context context, HttpGetData.GetResponseListener listener) {
		Map<String, String> param = new HashMap<String, String>();
		// The SN comes from the "ap_sn" preference; if it was never saved, an empty string is
		// sent.
		param.put("SN", SharePreferenceUtils.getValueByString(context, "ap_sn"));
		GetData.getAPVersion(context, param, VersionResponse.class, listener, false);
	}

	/** 获取AP固件版本，保存后检查是否有新版本 */
	private void getApVersion() {
		getApVersionMatchAppVersion(context, new HttpGetData.GetResponseListener() {

			@Override
			public void getObject(Object res) {
				VersionResponse bean = (VersionResponse) res;
				// A null version is saved as "", so readers of the preference always get a string.
				SharePreferenceUtils.savePreferences(context, "version", bean.getVersion() == null ? "" : bean.getVersion());
				checkAPSystemVersion(SharePreferenceUtils.getValueByString(context, "ap_mac"), bean.getVersion());
			}

			@Override
			public <T extends Response> void getArrayList(ArrayList<T> list) {
			}

			@Override
			public void getError(String error) {
				Log.e(TAG, "get ap version: " + error);
			}
		});
	}

	/** 返回格式为 "状态:内容"，状态为0时表示有新版本 */
	private void checkAPSystemVersion(String mac, String apVersion) {
		// Colons become dashes before ':' is appended as the separator; e.g. mac "AA:BB" and
		// version "2" give AA-BB:{"version":"2"}.
		mac = mac.replace(":", "-");
		String param = mac + ":" + "{\"version\":\"" + apVersion + "\"}";
		GetData.checkAPSystemVersion(context, param, new HttpGetData.GetResponseListener() {

			@Override
			public void getObject(Object res) {
				String response = (String) res;
				// A reply without ':' has no status part and is ignored, so the flag keeps its
				// earlier value.
				if (TextUtils.isEmpty(response) || response.indexOf(":") == -1) {
					return;
				}
				String status_str = response.substring(0, response.indexOf(":"));
				// The status text's bytes are read as one big-endian int. Only 0 sets the update
				// flag; any other value clears it, including the -1 that comes from text shorter
				// than four bytes.
				int status = ByteOptionUtils.byteArrayToInt(status_str.getBytes(), 0);
				Log.e(TAG, "ap check update, status=" + status);
				BtApplication.getInstance().setHaveApUpdateInfo(status == 0);
				// The action is this class's full name, which is what receivers filter on.
				context.sendBroadcast(new Intent(UpdateAPSystem.class.getName()));
			}

			@Override
			public <T extends Response> void getArrayList(ArrayList<T> list) {
			}

			@Override
			public void getError(String error) {
				Log.e(TAG, "check ap system version: " + error);
			}
		}, false);
	}
}
