/*
 * Lets the user choose how the AP uplinks to the internet, by wired ethernet or through one of the
 * wireless networks the AP can see, and sends that WAN setting to the AP. At start, a background
 * thread checks that the phone is joined to the AP's own Wi-Fi, whose SSID must be DCGEDU_ plus
 * the last six hex digits of a saved MAC, and scans and connects when it is not. The scan thread,
 * the Wi-Fi callbacks and a network-state receiver report back through the handler's messages 2, 3
 * and 4, which load the SSID list, report a failed join or ask for the AP password. Once the phone
 * is on the AP, the uplink SSID list and the current uplink are fetched over HTTP. Choosing a mode
 * calls setApMode, and an exact success reply moves the screen to WaitingActivity. The isDestroy
 * flag lets the scan thread and the callbacks stop acting after onDestroy.
 */
package com.galnovik.educloud.ui.config;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.text.InputType;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.galnovik.educloud.R;
import com.galnovik.educloud.base.ActivitySupport;
import com.galnovik.educloud.bean.APConfigurationBean;
import com.galnovik.educloud.bean.APConfigurationResponse;
import com.galnovik.educloud.bean.DiagnoseBean;
import com.galnovik.educloud.http.GetData;
import com.galnovik.educloud.http.HttpGetData;
import com.galnovik.educloud.ui.ConnectActivity;
import com.galnovik.educloud.ui.adapter.SSIDListAdapter;
import com.galnovik.educloud.utils.ConnectDialog;
import com.galnovik.educloud.utils.SharePreferenceUtils;
import com.galnovik.educloud.utils.ShowToast;
import com.galnovik.educloud.utils.UtilToolsByDate;
import com.galnovik.educloud.utils.VerificationUtil;
import com.galnovik.educloud.utils.WifiAdmin;
import com.galnovik.educloud.view.IXListViewListener;
import com.galnovik.educloud.view.XListView;

import java.util.ArrayList;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 上联路由器
 */
public class ConnectRouterActivity extends ActivitySupport implements IXListViewListener, AdapterView.OnItemClickListener, CompoundButton.OnCheckedChangeListener {
	
	/**
	 * Read from the "isConfig" extra and passed on unchanged to WaitingActivity after a successful
	 * configuration.
	 */
	private int isConfig = 0;
	/**
	 * Read from the "switch_ap" extra; when it is 1, matchSSID compares against the MAC stored
	 * under "switch_ap_mac" instead of "ap_mac".
	 */
	private int isSwitch = 0;
	private ImageView img_back;
	private TextView tv_title_name,tv_option,tv_curr_network;
	private LinearLayout ll_wired,ll_wireless,ll_ssid_list;
	private CheckBox cb_wireless,cb_wired;
	private XListView listView;
	/**
	 * The network last confirmed in the wireless dialog, kept with wireless_pwd so the title-bar
	 * button can resend the same settings without reopening the dialog.
	 */
	private APConfigurationBean wireless_select_bean;
	private String wireless_pwd = "";
	/** 是否销毁所有的子线程 */
	private boolean isDestroy = false;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_connect_router);
		initView();
	}

	private void initView() {
		img_back = (ImageView) findViewById(R.id.img_back);
		tv_title_name = (TextView) findViewById(R.id.tv_title_name);
		tv_option = (TextView) findViewById(R.id.tv_option);
		ll_wired = (LinearLayout) findViewById(R.id.ll_wired);
		ll_wireless = (LinearLayout) findViewById(R.id.ll_wireless);
		cb_wireless = (CheckBox) findViewById(R.id.cb_wireless);
		cb_wired = (CheckBox) findViewById(R.id.cb_wired);
		listView = (XListView) findViewById(R.id.listView);
		ll_ssid_list = (LinearLayout) findViewById(R.id.ll_ssid_list);
		tv_curr_network = (TextView) findViewById(R.id.tv_curr_network);
		initListener();
		initData();
	}
	private void initListener() {
		listView.setOnItemClickListener(this);
		img_back.setOnClickListener(this);
		ll_wired.setOnClickListener(this);
		ll_wireless.setOnClickListener(this);
		tv_option.setOnClickListener(this);
		cb_wireless.setOnCheckedChangeListener(this);
		cb_wired.setOnCheckedChangeListener(this);
		listView.setXListViewListener(this);
	}
	private void initData() {
		tv_title_name.setText("上联路由器设置");
		tv_option.setText("连接");
		tv_option.setVisibility(View.VISIBLE);
		listView.setPullLoadEnable(false);
		// Both extras default to 0, so an intent without them behaves as a first configuration of
		// the main AP.
		isConfig = getIntent().getIntExtra("isConfig", 0);
		isSwitch = getIntent().getIntExtra("switch_ap", 0);
		
		WifiAdmin admin = new WifiAdmin(this);
		// When the phone is already on the AP network, no scan thread starts; the list then loads
		// through message 2, sent by the receiver, or through a pull refresh.
		if(!matchSSID(admin.getSSID())){
			ConnectDialog.showDialog(this, "正在查找AP网络...");
			// Scanning sleeps for several seconds, so it runs off the UI thread while the progress
			// dialog stays up.
			Thread thread = new Thread(new Runnable() {
				@Override
				public void run() {
					getAssignWifi();
				}
			});
			thread.start();
		}
	}
	/** 网络连接操作 */
	private void getAssignWifi(){
		final WifiAdmin adamin = new WifiAdmin(this);
		/** 代表的是之前未开启Wi-Fi 而我们现在打开了，需要注意缓冲一下 */
		if(adamin.openWifi()){
			try {
				/** 睡眠 等待系统连接上上一次的AP	 */
				Thread.sleep(10000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		String ssid = adamin.getSSID();
		if(!matchSSID(ssid)){
			boolean isHave = false;
			int waitCount = 1;
			WifiConfiguration config = null;
			// waitCount starts at 1 and rises once per pass, so there are at most three scans of
			// about 3 seconds each before giving up.
			while(!isHave && waitCount < 4){
				// Checked before each scan so a destroyed activity stops the thread at the next
				// pass.
				if(isDestroy) return;
				/** 开始扫描 */
				adamin.startScan();
				try {
					Thread.sleep(3000);
					waitCount++;
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				ArrayList<ScanResult> list = (ArrayList<ScanResult>) adamin.getWifiList();
				if(list == null)return;
				// Strongest signal first, so if several APs match, the one with the best reception
				// is tried.
				sortByLevel(list);
				for(int i = 0;i<list.size();i++){
					if(matchSSID(list.get(i).SSID)){
						// A configuration the phone has already saved for this SSID decides which
						// branch of connectWifi is used.
						config = adamin.IsExsits(list.get(i).SSID);
						final ScanResult result = list.get(i);
						if(config == null){
							/** 进行一连接 使用freeWifi的方式*/
							connectWifi(adamin, null, result);
						}else{
							/** 手机已经存储有相关的网络配置  */
							connectWifi(adamin, config, result);
						}
						// Only the first matching network is tried; the outcome arrives later
						// through CustomConnectWifiCallback, the receiver or the handler.
						return;
					}
				}
			}
			// Reached when all three scans found no SSID that passes matchSSID.
			ShowToast.showToast(this, "没有搜索到当前的AP网络");
			// The search dialog closes on the UI thread.
			handler.post(new Runnable() {
				@Override
				public void run() {
					ConnectDialog.dismiss();
				}
			});
		}else{
			if(ssid.indexOf("\"") == 0){
				ssid = ssid.replace("\"", "");
			}
			// Already on the AP, so message 2 makes the handler, on the UI thread, close the
			// dialog and load the SSID list.
			handler.sendEmptyMessage(2);
		}
	}
	
	/**
	 * Sorts in place by descending level with a swap sort. Example: levels -70, -50, -60 become
	 * -50, -70, -60 for i = 0, then -50, -60, -70 for i = 1.
	 */
	public void sortByLevel(ArrayList<ScanResult> list) {
		for (int i = 0; i < list.size(); i++) {
			for (int j = i; j < list.size(); j++) {
				if (list.get(i).level < list.get(j).level) {
					ScanResult temp = list.get(i);
					list.set(i, list.get(j));
					list.set(j, temp);
				}
			}
		}
	}
	
	/** 判断所取到的ssid是否与我们所选择的ap_ssid
	 * 是否满足要求 */
	public boolean matchSSID(String ssid){
		/** 如果为null 就直接pass 即可 */
		if(!TextUtils.isEmpty(ssid)){
				/** 取存储的mac地址 */
				String mac = "";
				// The MAC of the AP being switched to is used when isSwitch is 1; otherwise the
				// MAC of the main AP is used.
				if(isSwitch == 1){
					mac = SharePreferenceUtils.getValueByString(this, "switch_ap_mac");
				}else{
					mac = SharePreferenceUtils.getValueByString(this, "ap_mac");
				}
				/** 不为空的话 才进行比对 */
				if(!TextUtils.isEmpty(mac) ){
					
					// Example: "AA-BB-CC-DD-EE-FF" becomes "AABBCCDDEEFF", then its last six
					// characters "DDEEFF", so the SSID "\"DCGEDU_ddeeff\"" matches after its
					// quotes are removed, because the comparison ignores case.
					mac = mac.replace("-", "");
					mac = mac.substring(mac.length() - 6);
					// Wi-Fi SSIDs can come back wrapped in double quotes; when the first character
					// is a quote, every quote is removed before comparing.
					if(ssid.indexOf("\"") == 0){
						ssid = ssid.replace("\"", "");
					}
					return ssid.equalsIgnoreCase("DCGEDU_"+mac);
				}
		}
		// An empty SSID or no stored MAC never counts as a match.
		return false;
	}
	
	
	/** 连接成功后 获取AP端目前的网络信息  */
	private void getAPNetworkInfo(){
		// Called after the SSID list loads. It reads the "ssid" field of the reply and shows it as
		// the current uplink. An empty value or a reply that cannot be parsed hides the label.
		GetData.getAPNetworkInfo(this, new HttpGetData.GetResponseListener() {
			@Override
			public void getObject(Object res) {
				ConnectDialog.dismiss();
				try{
					String ssid = new JSONObject(res.toString()).getString("ssid");
					if(!TextUtils.isEmpty(ssid)){
						tv_curr_network.setVisibility(View.VISIBLE);
						tv_curr_network.setText("当前上联："+ssid);
					}else{
						tv_curr_network.setVisibility(View.GONE);
					}
				}catch(JSONException e1){
					e1.printStackTrace();
					tv_curr_network.setVisibility(View.GONE);
				}
				catch(Exception e){
					e.printStackTrace();
					tv_curr_network.setVisibility(View.GONE);
				}
			}
			
			@Override
			public <T extends Response> void getArrayList(ArrayList<T> list) {
				
			}
			
			@Override
			public void getError(String error) {
				ConnectDialog.dismiss();
				ShowToast.showToast(ConnectRouterActivity.this, error);
			}
		}, true);
	}
	
	/** 获取AP可上联的所有ssid */
	private void getAllSSID(final boolean isShowDialog){
		// isShowDialog is false for pull refresh, since the list header already shows progress,
		// and true when the list loads after joining the AP.
		GetData.getAllSSID(this, new HttpGetData.GetResponseListener() {
			@Override
			public void getObject(Object obj) {
				ConnectDialog.dismiss();
				ArrayList<APConfigurationBean> aplist;
				APConfigurationResponse res = (APConfigurationResponse) obj;
				// A null reply or a null list still installs an empty adapter, so the list is
				// cleared and the toast explains that the uplink port may be disabled.
				if(res!= null && res.getAplist()!= null){
					aplist = res.getAplist();
				}else{
					aplist = new ArrayList<APConfigurationBean>();
					ShowToast.showToast(ConnectRouterActivity.this, "获取到的ssid为空，原因可能为：上联口未启用！");
				}
				SSIDListAdapter adapter = new SSIDListAdapter(ConnectRouterActivity.this, aplist);
				listView.setAdapter(adapter);
				// The current uplink is fetched only after a successful list load; stopOnLoad ends
				// the refresh state on both success and error.
				getAPNetworkInfo();
				stopOnLoad();
			}
			
			@Override
			public <T extends Response> void getArrayList(ArrayList<T> list) {
				
			}
			
			@Override
			public void getError(String error) {
				ConnectDialog.dismiss();
				ShowToast.showToast(ConnectRouterActivity.this, error);
				stopOnLoad();
			}
		}, APConfigurationResponse.class, isShowDialog);
	}
	
	/** 检查有线是否可用 */
	private void getCheckApNetwork(final int retry){
		// retry counts earlier failures. Calls made with 0, 1 and 2 give three attempts in total,
		// and only the third failure shows the error.
		GetData.getCheckApNetwork(this, DiagnoseBean.class, new HttpGetData.GetResponseListener() {
			
			@Override
			public void getObject(Object res) {
				ConnectDialog.dismiss();
				DiagnoseBean bean = (DiagnoseBean) res;
				// A null bean is treated like a passing check and goes on to set ethernet mode.
				if(bean!= null){
					// A wan_status of PASSWORD_ERROR blocks the wired mode with a tip dialog. Any other
					// status, or a null bean, goes ahead with "ethernet".
					if(DiagnoseBean.PASSWORD_ERROR.equals(bean.getWan_status())){
						ConnectDialog.createTipsDialog(ConnectRouterActivity.this, "网络连接不可用！请检查有线连接！").show();
					}else{
						setApMode("ethernet");
					}
				}else{
					setApMode("ethernet");
				}
			}
			
			@Override
			public <T extends Response> void getArrayList(ArrayList<T> list) {
			}
			
			@Override
			public void getError(String error) {
				ConnectDialog.dismiss();
				// Example: a failure at retry 2 gives nextRetry 3, which is not below 3, so the
				// error is shown instead of retrying.
				int nextRetry = retry + 1;
				if(nextRetry < 3){
					getCheckApNetwork(nextRetry);
				}else{
					ShowToast.showToast(ConnectRouterActivity.this, error);
				}
			}
		}, true);
	}
	
	/**
	 * args[0] is the mode, "ethernet" or "wireless". The whole array, including the mode, is
	 * passed to setAPNetwork; wireless mode adds the SSID, BSSID, encryption, channel and, for
	 * encrypted networks, the password.
	 */
	private void setApMode(final String... args){
		final String mode = args[0];
		boolean isRequestSuccess = GetData.setAPNetwork(this, new HttpGetData.GetResponseListener() {
			
			@Override
			public void getObject(Object obj) {
				ConnectDialog.dismiss();
				String str = (String) obj;
				if(!TextUtils.isEmpty(str)){
					// Success needs the trimmed reply to equal the exact text, for example "Set
					// WAN config ok [ ethernet ]"; any other non-empty reply counts as failure.
					if(("Set WAN config ok [ "+mode+" ]").equals(str.trim())){
						Log.e("success", str);
						ShowToast.showToast(ConnectRouterActivity.this, "配置成功！AP即将重启！请等待...", true);
						Bundle bundle = new Bundle();
						bundle.putInt("isConfig", isConfig);
						bundle.putInt("switch_ap", getIntent().getIntExtra("switch_ap", 0));
						// WaitingActivity receives isConfig, switch_ap and the AP_REBOOT_BLACKOUT wait.
						bundle.putInt("activity_num", WaitingActivity.AP_REBOOT_BLACKOUT);
						jump(WaitingActivity.class, bundle, true);
					}else{
						ShowToast.showToast(ConnectRouterActivity.this, "上联路由失败！", true);
						Log.e("error", str);
					}
				}else{
					ShowToast.showToast(ConnectRouterActivity.this, "上联路由失败！", true);
				}
			}
			
			@Override
			public <T extends Response> void getArrayList(ArrayList<T> list) {
			}
			
			@Override
			public void getError(String error) {
				ConnectDialog.dismiss();
				ShowToast.showToast(ConnectRouterActivity.this, "配置失败，原因如下："+error,true);
			}
		},true,args);
		// A false return from setAPNetwork means the request was not sent, so no callback will
		// follow.
		if(!isRequestSuccess)ShowToast.showToast(this, "请求失败，可能是因为缺少参数信息！");
	}
	
    /**
     * Builds the dialog for an uplink network chosen from the AP's list. The password row is
     * hidden when the encryption is "none".
     */
    private Dialog createDialog(final APConfigurationBean bean) throws Exception{
    	final Dialog dialog = new Dialog(this, R.style.loading_dialog);
		View v = LayoutInflater.from(this).inflate(R.layout.dialog_wireless, null);
		final EditText ed_pwd = (EditText) v.findViewById(R.id.ed_pwd);
		final RelativeLayout rl_pwd = (RelativeLayout) v.findViewById(R.id.rl_pwd);
		final ImageView img_visible = (ImageView) v.findViewById(R.id.img_visible);
		TextView tv_tips = (TextView) v.findViewById(R.id.tv_tips);
		VerificationUtil.setViewValue(tv_tips, bean.getSsid(),"未知的无线网");
		if("none".equals(bean.getEncryption())){
			// 开放网络
			rl_pwd.setVisibility(View.GONE);
		}else{
			// 加密
			rl_pwd.setVisibility(View.VISIBLE);
			ed_pwd.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
			Log.e("show", "隐藏0");
		}
		Button btn_connect = (Button) v.findViewById(R.id.btn_connect);
		// Toggles the password between hidden and shown; any other input type is switched to
		// shown.
		img_visible.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(ed_pwd.getInputType() == (InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD)){
					Log.e("show", "显示1");
					ed_pwd.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
				}else if(ed_pwd.getInputType() == (InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD)){
					ed_pwd.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
					Log.e("show", "隐藏2");
				}else{
					ed_pwd.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
					Log.e("show", "显示3");
				}
			}
		});
		btn_connect.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The dialog's button follows whichever checkbox is ticked, so with wired mode
				// ticked it runs the ethernet check instead of the wireless setup.
				if(cb_wired.isChecked()){
					getCheckApNetwork(0);
				}else if(cb_wireless.isChecked()){
					/** 无线网络 */
					wireless_select_bean = bean;
					// The chosen network and trimmed password are stored before validation, so the
					// title-bar button can reuse them later.
					wireless_pwd = ed_pwd.getText().toString().trim();
					if("none".equals(bean.getEncryption())){
						setApMode("wireless",bean.getSsid(),bean.getBssid(),bean.getEncryption(),bean.getChannel());
					}else{
						// Requires at least 8 characters; for example "1234567" is rejected with a
						// toast and nothing is sent.
						if(!TextUtils.isEmpty(wireless_pwd) && (wireless_pwd.length() > 8 || wireless_pwd.length() == 8)){
							setApMode("wireless",bean.getSsid(),bean.getBssid(),bean.getEncryption(),bean.getChannel(),wireless_pwd);
						}else{
							ShowToast.showToast(ConnectRouterActivity.this, "请正确输入密码！保证长度在8位或者以上！");
						}
					}
				}
				// The dialog closes whether or not the password passed the check.
				dialog.dismiss();
			}
		});
		dialog.setContentView(v, new LinearLayout.LayoutParams(
	            LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
		return dialog;
    }
    
    /** 连接到目标网络 */
    private void connectWifi(final WifiAdmin adamin, final WifiConfiguration config,final ScanResult result){
    	// With a null WifiAdmin or scan result, nothing is attempted and the search dialog stays
    	// open.
    	if(adamin != null && result != null){
			/** 之前未曾保存过相关的网络配置 */
			if(config == null){
				/** 网络的加密方式 */
				WifiAdmin.KeyEncryption keyEncryption = adamin.getKeyEncryption(result);
				// With no saved configuration, open networks are joined at once. An encrypted network
				// that has never been saved asks for its password (message 4).
				if(keyEncryption == WifiAdmin.KeyEncryption.NONE){
					/** 不加密 */
					adamin.connect(result.SSID, "", WifiAdmin.KeyEncryption.NONE, new CustomConnectWifiCallback(result.SSID, WifiAdmin.KeyEncryption.NONE));
				}else{
					handler.sendMessage(handler.obtainMessage(4, keyEncryption.getValue(), 0, result.SSID));
				}
			}else{
				// A saved configuration is reused. The scan's encryption goes to the callback so a
				// password failure can ask again with the right type.
				adamin.connectWifi(config, new CustomConnectWifiCallback(result.SSID, adamin.getKeyEncryption(result)));
			}
		}
    }
    
    /** 自定义wifi连接监听类 */
    class CustomConnectWifiCallback implements WifiAdmin.ConnectWifiCallback{
    	
    	String ssid;
    	WifiAdmin.KeyEncryption encryption;
    	
    	/**
    	 * The SSID and encryption are kept so a failed join can reopen the password dialog for the
    	 * same network.
    	 */
    	CustomConnectWifiCallback(final String ssid,final WifiAdmin.KeyEncryption encryption){
    		this.ssid = ssid;
    		this.encryption = encryption;
    	}

		@Override
		public void connectSuccess() {
			// Success takes no action here; message 2 from the broadcast receiver is what moves
			// the screen on.
			if(isDestroy){
				
			}else{
				
			}
		}

		@Override
		public void connectFail(int errorCode) {
			if(isDestroy){
				
			}else{
				// Error code 1 is treated as a wrong password. Without an SSID or encryption to
				// retry with, it falls back to the message 3 toast.
				if(1 == errorCode){
					/** 说明连接的过程中密码存在错误 */
					if(TextUtils.isEmpty(ssid) || encryption == null ){
						handler.sendEmptyMessage(3);
					}else{
						Message msg = Message.obtain();
						msg.obj = ssid;
						msg.arg1 = encryption.getValue();
						msg.what = 4;
						handler.sendMessage(msg);
					}
				}else{
					handler.sendEmptyMessage(3);
				}
			}
		}
    }
    
    /**
     * Builds the password dialog for joining the phone to the AP's own Wi-Fi. It is shown by
     * handler message 4 and reopened by the same message after each wrong password.
     */
    private Dialog createDialog(final String ssid, final WifiAdmin.KeyEncryption encryption) {
    	final WifiAdmin admin = new WifiAdmin(this);
    	final Dialog dialog = new Dialog(this, R.style.loading_dialog);
		View v = LayoutInflater.from(this).inflate(R.layout.dialog_wireless, null);
		TextView tv_tips = (TextView) v.findViewById(R.id.tv_tips);
		TextView tv_title = (TextView) v.findViewById(R.id.tv_title);
		tv_tips.setText("请正确输入您的密码！");
		tv_title.setText("连接到AP网络");
		final EditText ed_pwd = (EditText) v.findViewById(R.id.ed_pwd);
		ed_pwd.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
		Log.e("show", "隐藏0");
		final ImageView img_visible = (ImageView) v.findViewById(R.id.img_visible);
		Button btn_connect = (Button) v.findViewById(R.id.btn_connect);
		img_visible.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(ed_pwd.getInputType() == (InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD)){
					Log.e("show", "显示1");
					ed_pwd.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
				}else if(ed_pwd.getInputType() == (InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD)){
					ed_pwd.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
					Log.e("show", "隐藏2");
				}else{
					ed_pwd.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
					Log.e("show", "显示3");
				}
			}
		});
		btn_connect.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The input dialog closes first, then the progress dialog stays up until message
				// 2, 3 or 4 closes it.
				dialog.dismiss();
				ConnectDialog.showDialog(ConnectRouterActivity.this, "网络正在连接中，请稍后...\n\n如果连接不上，请前往wifi中心手动连接！\n");
				admin.connect(ssid, ed_pwd.getText().toString(), encryption, new WifiAdmin.ConnectWifiCallback() {
					@Override
					public void connectSuccess() {
					}
					@Override
					public void connectFail(int errorCode) {
						if(isDestroy){
							return;
						}
						// A wrong password, code 1, asks again for the same SSID and encryption;
						// any other failure shows the message 3 toast.
						if(1 == errorCode){
							// the handler shows the password dialog again
							Message msg = Message.obtain();
							msg.obj = ssid;
							msg.arg1 = encryption.getValue();
							msg.what = 4;
							handler.sendMessage(msg);
						}else{
							handler.sendEmptyMessage(3);
						}
					}
				});
			}
		});
		dialog.setContentView(v, new LinearLayout.LayoutParams(
	            LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
		return dialog;
	}
    
    /**
     * Ends both the pull-refresh and load-more states and stamps the header with the current time
     * as "MM-dd HH:mm".
     */
    private void stopOnLoad() {
  		listView.stopRefresh();
  		listView.stopLoadMore();
  		listView.setRefreshTime(UtilToolsByDate.DateToStr(new Date(),"MM-dd HH:mm"));
  	}
    
	@Override
	protected void onResume() {
		super.onResume();
		// Registered in onResume and removed in onPause, so connection changes are handled only
		// while the screen is in front.
		IntentFilter filter = new IntentFilter(WifiManager.NETWORK_STATE_CHANGED_ACTION);
		filter.setPriority(1000);
		registerReceiver(receiver, filter);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		unregisterReceiver(receiver);
	}
	
	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.ll_wired:
			// Tapping a row only ticks its box. Unticking happens through onCheckedChanged when
			// the other box is ticked.
			if(!cb_wired.isChecked())
				cb_wired.setChecked(true);
			break;
		case R.id.ll_wireless:
			if(!cb_wireless.isChecked())
				cb_wireless.setChecked(true);
			break;
		case R.id.img_back:
			finish();
			break;
		// The title-bar connect button resends the last chosen settings. Wireless needs a network
		// picked in the dialog first. Only "none" and "psk2" are handled, and "psk2" needs a
		// password of at least 8 characters.
		case R.id.tv_option:
			if(cb_wired.isChecked()){
				getCheckApNetwork(0);
			}else if(cb_wireless.isChecked() && wireless_select_bean != null){
				if("none".equals(wireless_select_bean.getEncryption())){
					setApMode("wireless",wireless_select_bean.getSsid(),wireless_select_bean.getBssid(),wireless_select_bean.getEncryption(),wireless_select_bean.getChannel());
				}else if("psk2".equals(wireless_select_bean.getEncryption())){
					if(!TextUtils.isEmpty(wireless_pwd) && (wireless_pwd.length() > 8 || wireless_pwd.length() == 8)){
						setApMode("wireless",wireless_select_bean.getSsid(),wireless_select_bean.getBssid(),wireless_select_bean.getEncryption(),wireless_select_bean.getChannel(),wireless_pwd);
					}else{
						ShowToast.showToast(ConnectRouterActivity.this, "请正确输入密码！保证长度在8位或者以上！");
					}
				}
			}
			break;
		}
	}
	
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		if(isChecked){
			if(buttonView == cb_wireless){
				cb_wired.setChecked(false);
				ll_ssid_list.setVisibility(View.VISIBLE);
			}else if(buttonView == cb_wired){
				cb_wireless.setChecked(false);
				ll_ssid_list.setVisibility(View.GONE);
			}
		}
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		try {
			// The list item is cast to APConfigurationBean. An exception while building or showing
			// the dialog is only logged.
			createDialog((APConfigurationBean) parent.getItemAtPosition(position)).show();
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}

	/**
	 * Created while the activity is built on the main thread, so its messages from the scan thread
	 * and Wi-Fi callbacks run on the UI thread.
	 */
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case 2:
					ConnectDialog.dismiss();
					// The SSID list is loaded only while the list has no adapter or no items, so a
					// repeated connection event does not reload it.
					if(listView.getAdapter() == null || listView.getAdapter().getCount() == 0){
						getAllSSID(true);
					}
					break;
				case 3:
					ShowToast.showToast(ConnectRouterActivity.this, "密码已经被修改！无法成功连接！请前往wifi中心进行更改！",true);
					ConnectDialog.dismiss();
					break;
				case 4:
					try{
						ConnectDialog.dismiss();
						String ssid = (String) msg.obj;
						WifiAdmin.KeyEncryption encryption;
						// arg1 carries the KeyEncryption value; an unknown value falls back to
						// NONE.
						if(msg.arg1 == WifiAdmin.KeyEncryption.NONE.getValue()){
							encryption = WifiAdmin.KeyEncryption.NONE;
						}else if(msg.arg1 == WifiAdmin.KeyEncryption.WEP.getValue()){
							encryption = WifiAdmin.KeyEncryption.WEP;
						}else if(msg.arg1 == WifiAdmin.KeyEncryption.WPA.getValue()){
							encryption = WifiAdmin.KeyEncryption.WPA;
						}else{
							encryption = WifiAdmin.KeyEncryption.NONE;
						}
						createDialog(ssid, encryption).show();
					}catch (Exception e) {
						e.printStackTrace();
					}
					break;
			}
		}
	};
	/**
	 * Pull refresh reloads the SSID list without the blocking dialog.
	 */
	@Override
	public void onRefresh() {
		getAllSSID(false);
	}
	/**
	 * Pull-to-load-more is turned off in initData, so there is no further page to fetch.
	 */
	@Override
	public void onLoadMore() {
		
	}
	
	BroadcastReceiver receiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			Parcelable parcelableExtra = intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
			if (null != parcelableExtra) {
				NetworkInfo networkInfo = (NetworkInfo) parcelableExtra;
				NetworkInfo.State state = networkInfo.getState();
				// Only the CONNECTED state on the AP's own SSID counts; other networks and other
				// states are ignored.
				boolean isConnected = state == NetworkInfo.State.CONNECTED;
				Log.e(ConnectActivity.class.getSimpleName(),"isConnected" + isConnected);
				if (isConnected) {
					WifiAdmin admin = new WifiAdmin(context);
					if(matchSSID(admin.getSSID())){
						ShowToast.showToast(ConnectRouterActivity.this, "网络连接成功");
						handler.sendEmptyMessage(2);
					}
				}
			}
		}
	};
	
	@Override
	protected void onDestroy() {
		// Set before the superclass call. The scan loop and the Wi-Fi callbacks check this flag
		// and stop acting once it is true.
		isDestroy = true;
		super.onDestroy();
	}
	
}
