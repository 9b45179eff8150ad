/*
 * Shows the settings screen for an AP (router) and lets the user reboot it, factory-reset it,
 * check its firmware, check the app's own version and open the other router configuration screens.
 * Clicks on every row land in the single onClick switch. Each AP command is sent through GetData
 * with a "mac:{json}" string. The reply is a status number, and 0 leads on to WaitingActivity or
 * DownloadActivity. Most rows first check BtApplication.isVersionMatch() and only show a toast
 * when the AP and app versions differ. The back key and back arrow also offer to exit the whole
 * app in that case.
 */
package com.galnovik.educloud.ui.set;

import android.app.Dialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.galnovik.educloud.R;
import com.galnovik.educloud.application.BtApplication;
import com.galnovik.educloud.base.ActivitySupport;
import com.galnovik.educloud.bean.VersionResponse;
import com.galnovik.educloud.http.GetData;
import com.galnovik.educloud.http.HttpGetData;
import com.galnovik.educloud.ui.config.ConnectRouterActivity;
import com.galnovik.educloud.ui.config.DownloadActivity;
import com.galnovik.educloud.ui.config.SetRouterPwdActivity;
import com.galnovik.educloud.ui.config.WaitingActivity;
import com.galnovik.educloud.ui.forbidinternet.ForbidInternetActivity;
import com.galnovik.educloud.utils.ByteOptionUtils;
import com.galnovik.educloud.utils.ConnectDialog;
import com.galnovik.educloud.utils.SharePreferenceUtils;
import com.galnovik.educloud.utils.ShowToast;
import com.galnovik.educloud.utils.UpdateAPSystem;
import com.galnovik.educloud.utils.VerificationUtil;
import com.umeng.update.UmengUpdateAgent;
import com.umeng.update.UmengUpdateListener;
import com.umeng.update.UpdateResponse;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class SettingActivity extends ActivitySupport {
	
	private static final String TAG = SettingActivity.class.getSimpleName();
	private ImageView img_back;
	private TextView tv_title_name;
	/**
	 * Rows of the settings list. All of them are routed to onClick, which tells them apart by view
	 * id.
	 */
	private RelativeLayout rl_advanced,rl_up_ap,rl_wireless,rl_ip,rl_ap_restart,rl_wifi,rl_detection,rl_detection_app,rl_default;
	/**
	 * Badge on the firmware-check row. It is shown when the application holds pending AP update
	 * info, and cleared once the user taps that row.
	 */
	private View view_mark;
	private TextView tv_app_version,tv_ap_version;
	
	/**
	 * tipsDialog is reused by the reboot, reset and firmware-upgrade confirmations, so at most one
	 * of them is referenced at a time. back_tips_dialog is the "upgrade or exit" prompt shown on
	 * back when the versions differ.
	 */
	private Dialog tipsDialog,back_tips_dialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting);
		initView();
	}

	/**
	 * Binds the views first, because initListener and initData both dereference these fields and
	 * would throw NullPointerException if called earlier.
	 */
	private void initView() {
		img_back = (ImageView) findViewById(R.id.img_back);
		tv_title_name = (TextView) findViewById(R.id.tv_title_name);
		rl_advanced = (RelativeLayout) findViewById(R.id.rl_advanced);
		rl_up_ap = (RelativeLayout) findViewById(R.id.rl_up_ap);
		rl_wireless = (RelativeLayout) findViewById(R.id.rl_wireless);
		rl_ip = (RelativeLayout) findViewById(R.id.rl_ip);
		rl_ap_restart = (RelativeLayout) findViewById(R.id.rl_ap_restart);
		rl_wifi = (RelativeLayout) findViewById(R.id.rl_wifi);
		rl_detection = (RelativeLayout) findViewById(R.id.rl_detection);
		rl_detection_app = (RelativeLayout) findViewById(R.id.rl_detection_app);
		rl_default = (RelativeLayout) findViewById(R.id.rl_default);
		view_mark = findViewById(R.id.view_mark);
		tv_app_version = (TextView) findViewById(R.id.tv_app_version);
		tv_ap_version = (TextView) findViewById(R.id.tv_ap_version);
		initListener();
		initData();
	}

	private void initListener() {
		// The activity itself is the listener, which relies on ActivitySupport implementing
		// View.OnClickListener. onClick then dispatches on v.getId().
		img_back.setOnClickListener(this);
		rl_advanced.setOnClickListener(this);
		rl_up_ap.setOnClickListener(this);
		rl_wireless.setOnClickListener(this);
		rl_ip.setOnClickListener(this);
		rl_ap_restart.setOnClickListener(this);
		rl_wifi.setOnClickListener(this);
		rl_detection.setOnClickListener(this);
		rl_detection_app.setOnClickListener(this);
		rl_default.setOnClickListener(this);
	}

	/**
	 * 初始化数据
	 */
	private void initData() {
		tv_title_name.setText("设置");
		UpdateAPSystem update = new UpdateAPSystem();
		// The app version comes from UpdateAPSystem, and the AP version from the "version"
		// preference saved by an earlier getApVersion call. The empty third argument is passed as
		// the fallback value.
		VerificationUtil.setViewValue(tv_app_version, update.getVersion(this),"");
		VerificationUtil.setViewValue(tv_ap_version, SharePreferenceUtils.getValueByString(SettingActivity.this, "version"),"");
		
		// Shows the badge only when the application flag says AP update info exists. The view is
		// never hidden here, so its layout default decides the other case.
		if(BtApplication.getInstance().isHaveApUpdateInfo())
			view_mark.setVisibility(View.VISIBLE);
		// Warns at once that the AP and app versions do not match. Most actions on this screen
		// stay blocked until they do.
		if(!BtApplication.getInstance().isVersionMatch())
			ConnectDialog.createTipsDialog(SettingActivity.this, "Ap的版本与App的版本不匹配，请将它们升级到最新的版本！！").show();
	}

	/**
	 * 设置AP重启
	 */
	private void setApReBoot(){
		// Colons in the stored MAC become hyphens, so "00:11:22:33:44:55" becomes
		// "00-11-22-33-44-55". Only the first colon of the param then separates the MAC from the
		// JSON.
		String mac = SharePreferenceUtils.getValueByString(SettingActivity.this, "ap_mac").replace(":", "-");
		// Produces e.g. 00-11-22-33-44-55:{"action":"reboot"}.
		String param = mac+":"+"{\"action\":\"reboot\"}";
		GetData.setApOption(SettingActivity.this, param, new HttpGetData.GetResponseListener(){

			@Override
			public void getObject(Object res) {
				// The progress dialog is closed before the reply is inspected, so it goes away on
				// every outcome.
				ConnectDialog.dismiss();
				// A null reply takes the same success path as status 0 and moves to the reboot
				// waiting screen.
				if(res == null){
					ShowToast.showToast(SettingActivity.this, "Ap即将重启！请稍后...");
					jump(WaitingActivity.class,WaitingActivity.AP_REBOOT,false);
				}else{
					String response = (String)res;
					// The status is decoded by ByteOptionUtils.byteArrayToInt from the reply's
					// bytes, starting at offset 0.
					int status = ByteOptionUtils.byteArrayToInt(response.getBytes(), 0);
					Log.e(TAG, "root,status="+status);
					if(!TextUtils.isEmpty(response))
						Log.e("root", response);
					else
						Log.e("root", "res is null");
					// Only status 0 opens WaitingActivity in AP_REBOOT mode. Any other value just
					// reports failure and stays on this screen.
					if(status == 0){	//这里来做验证
						ShowToast.showToast(SettingActivity.this, "Ap即将重启！请稍后...");
						jump(WaitingActivity.class,WaitingActivity.AP_REBOOT,false);
					}else{
						ShowToast.showToast(SettingActivity.this, "Ap重启失败！");
					}
				}
			}

			@Override
			public <T extends Response> void getArrayList(ArrayList<T> resList) {
				
			}

			@Override
			public void getError(String res) {
				ConnectDialog.dismiss();
				ShowToast.showToast(SettingActivity.this, res);
			}},true);
	}
	
	/**
	 * ap恢复出厂设置
	 */
	private void setApReSet(){
		// Same MAC formatting and message shape as setApReBoot, with action "reset" in place of
		// "reboot".
		String mac = SharePreferenceUtils.getValueByString(SettingActivity.this, "ap_mac").replace(":", "-");
		String param = mac+":"+"{\"action\":\"reset\"}";
		GetData.setApOption(SettingActivity.this, param, new HttpGetData.GetResponseListener(){

			@Override
			public void getObject(Object res) {
				ConnectDialog.dismiss();
				String response = (String) res;
				//这里做验证
				if(!TextUtils.isEmpty(response)){
					Log.e("response", response);
					try {
						// Status 0 opens WaitingActivity in AP_RESET mode. A non-zero status or a
						// NumberFormatException shows the same failure toast.
						int result = ByteOptionUtils.byteArrayToInt(response.getBytes(),0);
						if(result==0){
							ShowToast.showToast(SettingActivity.this, "配置成功！AP即将进行重置...");
							jump(WaitingActivity.class,WaitingActivity.AP_RESET,false);
						}else
							ShowToast.showToast(SettingActivity.this, "配置失败！");
					} catch (NumberFormatException e) {
						ShowToast.showToast(SettingActivity.this, "配置失败！");
						e.printStackTrace();
					}
				}else{
					ShowToast.showToast(SettingActivity.this, "配置失败！");
				}
			}

			@Override
			public <T extends Response> void getArrayList(ArrayList<T> resList) {
				
			}

			@Override
			public void getError(String res) {
				ConnectDialog.dismiss();
				ShowToast.showToast(SettingActivity.this, res);
			}},true);
	}
	
	/***
	 * 获取ap固件的版本
	 */
	private void getApVersion(){
		// The firmware version is looked up by the AP serial number stored under "ap_sn".
		Map<String,String> param = new HashMap<String,String>();
		param.put("SN", SharePreferenceUtils.getValueByString(SettingActivity.this, "ap_sn"));
		GetData.getAPVersion(SettingActivity.this, param, VersionResponse.class, new HttpGetData.GetResponseListener(){

			@Override
			public void getObject(Object res) {
				VersionResponse bean = (VersionResponse)res;
				// Saves the reported version, storing "" when it is null, then chains straight
				// into the update check. This callback does not dismiss the progress dialog; the
				// callbacks of checkAPSystemVersion do.
				SharePreferenceUtils.savePreferences(SettingActivity.this, "version", bean.getVersion()==null?"":bean.getVersion());
				checkAPSystemVersion(SharePreferenceUtils.getValueByString(SettingActivity.this, "ap_mac"),bean.getVersion());
			}

			@Override
			public <T extends Response> void getArrayList(ArrayList<T> resList) {
				
			}

			@Override
			public void getError(String res) {
				ConnectDialog.dismiss();
				ShowToast.showToast(SettingActivity.this, res);
			}},true);
	}
	
	
	/**
	 * 检查路由器系统版本更新情况
	 */
	private void checkAPSystemVersion(String mac,String apVersion){
		mac = mac.replace(":", "-");
		// Produces e.g. 00-11-22-33-44-55:{"version":"<apVersion>"}.
		String param = mac+":"+"{\"version\":\""+apVersion+"\"}";
		GetData.checkAPSystemVersion(SettingActivity.this, param, new HttpGetData.GetResponseListener(){

			@Override
			public void getObject(Object res) {
				ConnectDialog.dismiss();
				String response = (String) res;
				if(TextUtils.isEmpty(response)){
					Log.e("response", "res is null");
				}else{
					Log.e("response", response);
					
					/**
					 * 这里拆分response
					 */
					if(response.indexOf(":") != -1){
						String status_str = response.substring(0,response.indexOf(":"));
						String request = response.substring(response.indexOf("{"));
						try {
							Log.e("request", request);
							JSONObject jsonObject = new JSONObject(request);
							// getString throws JSONException when "version" is absent, and that
							// case ends in the "no update" toast.
							String version = jsonObject.getString("version");
							// The whole JSON part is kept in preferences under "request" and
							// overwrites any earlier value.
							SharePreferenceUtils.savePreferences(SettingActivity.this, "request", request==null?"":request);
							
							int status = ByteOptionUtils.byteArrayToInt(status_str.getBytes(),0);
							Log.e(TAG, "ap check update, str="+Arrays.toString(response.getBytes()));
							Log.e(TAG, "ap check update,status_str's byte[] is ="+Arrays.toString(status_str.getBytes()));
							
							Log.e(TAG, "ap check update, status="+status);
							// Status 0 means an update is available and asks for confirmation. An
							// empty version is shown as "未识别" (unrecognized).
							if(status == 0){
								tipsDialog = ConnectDialog.createTipsDialog(SettingActivity.this, "您确定升级至"+(TextUtils.isEmpty(version)?"未识别":version)+"版本吗？", "确定", "取消",  new OnClickListener(){
	
									@Override
									public void onClick(View v) {
										// The dialog's buttons are told apart by their tag text
										// "确定" (OK) and "取消" (Cancel), not by id.
										if ("确定".equals(v.getTag())){
											if(tipsDialog!=null&&tipsDialog.isShowing())
												tipsDialog.dismiss();
											ShowToast.showToast(SettingActivity.this, "即将通知AP下载新版本！", true);
											jump(DownloadActivity.class);
										}else if("取消".equals(v.getTag())){
											if(tipsDialog!=null&&tipsDialog.isShowing())
												tipsDialog.dismiss();
										}
									}});
								tipsDialog.show();
							}else{
								ShowToast.showToast(SettingActivity.this, "当前暂无更新版本");
							}
						} catch (JSONException e) {
							e.printStackTrace();
							ShowToast.showToast(SettingActivity.this, "当前暂无更新版本");
						}
					}else{
						ShowToast.showToast(SettingActivity.this, "当前暂无更新版本");
					}
				}
			}

			@Override
			public <T extends Response> void getArrayList(ArrayList<T> resList) {
				
			}

			@Override
			public void getError(String res) {
				ConnectDialog.dismiss();
				ShowToast.showToast(SettingActivity.this, res);
			}},false);
	}
	

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		// With matching versions the back arrow just finishes. Otherwise OK only closes the prompt
		// and Cancel exits the application.
		case R.id.img_back:
			if(BtApplication.getInstance().isVersionMatch())
				finish();
			else{
				back_tips_dialog = ConnectDialog.createTipsDialog(SettingActivity.this, "请将Ap和App升级到最新的版本！！","确定", "取消", new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						if ("确定".equals(v.getTag())){
							back_tips_dialog.dismiss();
						}else if("取消".equals(v.getTag())){
							back_tips_dialog.dismiss();
							BtApplication.getInstance().exit();
						}
					}
				});
				back_tips_dialog.show();
			}
			break;
		// Each configuration row is gated the same way. Mismatched versions give a toast and open
		// no screen.
		case R.id.rl_up_ap:
			if(BtApplication.getInstance().isVersionMatch())
				jump(ConnectRouterActivity.class);
			else
				ShowToast.showToast(SettingActivity.this, "请先将AP与APP升级到最新版本！");
			break;
		case R.id.rl_wireless:
			if(BtApplication.getInstance().isVersionMatch())
				jump(SetRouterPwdActivity.class);
			else
				ShowToast.showToast(SettingActivity.this, "请先将AP与APP升级到最新版本！");
			break;
		case R.id.rl_ip:
			if(BtApplication.getInstance().isVersionMatch())
				jump(IPSetActivity.class);
			else
				ShowToast.showToast(SettingActivity.this, "请先将AP与APP升级到最新版本！");
			break;
		case R.id.rl_ap_restart:
			if(BtApplication.getInstance().isVersionMatch()){
				// The reboot is sent only after the user presses OK. Cancel just closes the
				// dialog.
				tipsDialog = ConnectDialog.createTipsDialog(SettingActivity.this, "您确定重启路由器吗？", "确定", "取消",  new OnClickListener(){
		
					@Override
					public void onClick(View v) {
						if ("确定".equals(v.getTag())){
							if(tipsDialog!=null&&tipsDialog.isShowing())
								tipsDialog.dismiss();
							setApReBoot();
						}else if("取消".equals(v.getTag())){
							if(tipsDialog!=null&&tipsDialog.isShowing())
								tipsDialog.dismiss();
						}
					}});
				tipsDialog.show();
			}else
				ShowToast.showToast(SettingActivity.this, "请先将AP与APP升级到最新版本！");
			break;
		case R.id.rl_wifi:
			if(BtApplication.getInstance().isVersionMatch()){
				// Opens ForbidInternetActivity in WIFI_ON_OFF mode.
				jump(ForbidInternetActivity.class,ForbidInternetActivity.WIFI_ON_OFF,false);
			}else
				ShowToast.showToast(SettingActivity.this, "请先将AP与APP升级到最新版本！");
			break;
		case R.id.rl_detection:
			// Tapping the row clears both the badge and the application-wide flag, so the badge
			// stays hidden on the next initData. The firmware check runs whether or not the badge
			// was shown.
			if(view_mark.isShown()){
				view_mark.setVisibility(View.GONE);
				BtApplication.getInstance().setHaveApUpdateInfo(false);
			}
			getApVersion();
			break;
		case R.id.rl_detection_app:
			// Resets the update agent, turns off its automatic popup and installs a listener, so
			// the result is shown only through the switch below. forceUpdate then runs the check
			// now.
			UmengUpdateAgent.setDefault();  
	    	UmengUpdateAgent.setUpdateAutoPopup(false);  
	    	UmengUpdateAgent.setUpdateListener(new UmengUpdateListener() { 
	    		@Override  
	    		public void onUpdateReturned(int updateStatus,UpdateResponse updateInfo) {  
	    			switch (updateStatus) {  
	    			// Status 0 shows the library's update dialog. Every other status gives the
	    			// same "暂无更新" (no update) toast.
	    			case 0: // has update
	    					UmengUpdateAgent.showUpdateDialog(SettingActivity.this, updateInfo); 				
	    				break;   				
	    			default:
	    				ShowToast.showToast(SettingActivity.this, "暂无更新！");
	    				break;  
	    			}  
	    		}   
	    	  });  
	    	UmengUpdateAgent.forceUpdate(this);  
			break;
		case R.id.rl_default:
			if(BtApplication.getInstance().isVersionMatch()){
				// Factory reset uses the same confirmation pattern as reboot and calls setApReSet
				// only on OK.
				tipsDialog = ConnectDialog.createTipsDialog(SettingActivity.this, "您确定将路由器恢复出厂设置吗？", "确定", "取消",  new OnClickListener(){
		
					@Override
					public void onClick(View v) {
						if ("确定".equals(v.getTag())){
							if(tipsDialog!=null&&tipsDialog.isShowing())
								tipsDialog.dismiss();
							setApReSet();
						}else if("取消".equals(v.getTag())){
							if(tipsDialog!=null&&tipsDialog.isShowing())
								tipsDialog.dismiss();
						}
					}});
				tipsDialog.show();
			}else
				ShowToast.showToast(SettingActivity.this, "请先将AP与APP升级到最新版本！");
			break;
		default:
			break;
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is intercepted only when the versions differ. A showing dialog is closed first;
		// otherwise the upgrade-or-exit prompt opens.
		if(keyCode == KeyEvent.KEYCODE_BACK && !BtApplication.getInstance().isVersionMatch() ){
			if (tipsDialog!=null&&tipsDialog.isShowing())
				tipsDialog.dismiss();
			else if(back_tips_dialog!=null&&back_tips_dialog.isShowing())
				back_tips_dialog.dismiss();
			else{
				back_tips_dialog = ConnectDialog.createTipsDialog(SettingActivity.this, "请将Ap和App升级到最新的版本！！","确定", "取消", new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						if ("确定".equals(v.getTag())){
							back_tips_dialog.dismiss();
						}else if("取消".equals(v.getTag())){
							back_tips_dialog.dismiss();
							BtApplication.getInstance().exit();
						}
					}
				});
				back_tips_dialog.show();
			}
		}else
			return super.onKeyDown(keyCode, event);
		// This is reached only in the intercepted case. super.onKeyDown is skipped there, so the
		// back key does not close the activity.
		return false;
	}
}
