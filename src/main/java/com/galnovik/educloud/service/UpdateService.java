/*
 * Checks whether the access point has newer firmware. It requests the version for the stored
 * "ap_sn" serial, retrying up to three attempts, then posts the stored "ap_mac" and that version
 * to a second check endpoint. The reply content is saved under "request", and a status of 0 opens
 * a dialog whose upgrade button starts DownloadApService. Each error, empty or colon-less reply,
 * nonzero status or closed dialog ends in stopSelf.
 */
package com.galnovik.educloud.service;

import android.app.Dialog;
import android.app.Service;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.IBinder;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import com.android.volley.Response;
import com.galnovik.educloud.bean.VersionResponse;
import com.galnovik.educloud.http.GetData;
import com.galnovik.educloud.http.HttpGetData;
import com.galnovik.educloud.utils.ByteOptionUtils;
import com.galnovik.educloud.utils.ConnectDialog;
import com.galnovik.educloud.utils.SharePreferenceUtils;
import com.galnovik.educloud.utils.ShowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

public class UpdateService extends Service {
	
	private static final String TAG = UpdateService.class.getSimpleName();
	
	/**
	 * Kept as a field so the click listener built with it can dismiss it.
	 */
	private Dialog dialog;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		getApVersion(0);
		
		return super.onStartCommand(intent, flags, startId);
	}
	
	/**
	 * retry counts the attempts that have failed so far. Errors at 0 and 1 re-request and the
	 * error at 2 gives up, so at most three requests are made.
	 */
	private void getApVersion(int retry){
		Map<String,String> param = new HashMap<String,String>();
		param.put("SN", SharePreferenceUtils.getValueByString(UpdateService.this, "ap_sn"));
		GetData.getAPVersion(UpdateService.this, param, VersionResponse.class, new HttpGetData.GetResponseListener() {
			
			@Override
			public void getError(String response) {
				int nextRetry = retry+1;
				if(nextRetry<3){
					getApVersion(nextRetry);
				}else{
					stopSelf();
				}
			}
			
			@Override
			public void getObject(Object response) {
				VersionResponse bean = (VersionResponse)response;
				// The version is sent to the check as is, but the saved preference gets "" in
				// place of null.
				checkAPSystemVersion(SharePreferenceUtils.getValueByString(UpdateService.this, "ap_mac"), bean.getVersion());
				SharePreferenceUtils.savePreferences(UpdateService.this, "version", (bean.getVersion()==null?"":bean.getVersion()));

			}
			@Override
			public <T extends Response> void getArrayList(ArrayList<T> list) {
			}
		}, false);
	}
	
	private void checkAPSystemVersion(String mac,String apVersion){
		// The colon separates the MAC from the JSON body, so the MAC's own colons become dashes.
		// For example, "aa:bb" with version "1.2" gives aa-bb:{"version":"1.2"}.
		mac = mac.replace(":", "-");
		String param = mac+":"+"{\"version\":\""+apVersion+"\"}";
		GetData.checkAPSystemVersion(UpdateService.this, param, new HttpGetData.GetResponseListener() {
			
			@Override
			public void getError(String response) {
				stopSelf();
			}
			
			@Override
			public void getObject(Object response) {
				// 返回格式为 "状态:内容"，状态为0时表示有新版本
				ConnectDialog.dismiss();
				String str = (String)response;
				if(TextUtils.isEmpty(str)){
					Log.e("response", "res is null");
					stopSelf();
				}else{
					Log.e("response", str);
					if(str.indexOf(":")!=-1){
						// Only the first colon splits the reply, so "0:a:b" gives status "0" and
						// content "a:b".
						String status_str = str.substring(0, str.indexOf(":"));
						String request = str.substring(str.indexOf(":")+1);
						SharePreferenceUtils.savePreferences(UpdateService.this, "request", request!=null?request:"");
						// The status comes from the raw bytes of the prefix through
						// ByteOptionUtils, not from parsing it as decimal text.
						int status = ByteOptionUtils.byteArrayToInt(status_str.getBytes(),0);
						Log.e(TAG, "ap check update, str="+Arrays.toString(str.getBytes()));
						Log.e(TAG, "ap check update,status_str's byte[] is ="+Arrays.toString(status_str.getBytes()));
						Log.e(TAG, "ap check update, status="+status);
						if(status==0){
							dialog = ConnectDialog.createTipsDialog(UpdateService.this, "发现AP新版本，是否需要升级？",
									"升级", "不用了", new View.OnClickListener() {

								@Override
								public void onClick(View v) {
									// The buttons are told apart by comparing the view tag with
									// the two labels passed to createTipsDialog.
									if (v.getTag().equals("升级")) {
										ShowToast.showToast(UpdateService.this, "正在为您升级，请稍后...");
										startService(new Intent(UpdateService.this, DownloadApService.class));
										dialog.dismiss();
									}else if (v.getTag().equals("不用了")) {
										dialog.dismiss();
									}
								}
							});
							
							// Both cancel and dismiss stop the service, including the dismiss
							// after an upgrade is chosen.
							dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
								@Override
								public void onCancel(DialogInterface dialog) {
									stopSelf();
								}
							});
							
							dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
								@Override
								public void onDismiss(DialogInterface dialog) {
									stopSelf();
								}
							});
							dialog.show();
						}else{
							stopSelf();
						}
					}else{
						stopSelf();
					}
				}
			}
			@Override
			public <T extends Response> void getArrayList(ArrayList<T> list) {
				
			}
		}, false);
	}

}
