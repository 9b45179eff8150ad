/*
 * Lets the user set the SSID and password of an AP whose network name is "DCGEDU_" plus the last
 * six characters of the stored "ap_mac" value. If the phone is not on that network, a worker
 * thread scans for it and joins the strongest match. If the network needs a password it asks for
 * one in a dialog. WifiAdmin callbacks, the network-state receiver and the worker thread all
 * report through the handler as messages 2 (connected), 3 (failed) and 4 (ask for a password).
 * Confirm sends the SSID label text and the typed password through GetData.setAPPassword, and an
 * exact "Set LAN config ok" reply moves on to WaitingActivity. The flags isConnect and isDestroy
 * are shared between the callbacks and the handler.
 */
package com.galnovik.educloud.ui.config;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.NetworkInfo;
import android.net.NetworkInfo.State;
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
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.galnovik.educloud.R;
import com.galnovik.educloud.base.ActivitySupport;
import com.galnovik.educloud.http.GetData;
import com.galnovik.educloud.http.HttpGetData.GetResponseListener;
import com.galnovik.educloud.ui.ConnectActivity;
import com.galnovik.educloud.utils.ConnectDialog;
import com.galnovik.educloud.utils.SharePreferenceUtils;
import com.galnovik.educloud.utils.ShowToast;
import com.galnovik.educloud.utils.VerificationUtil;
import com.galnovik.educloud.utils.WifiAdmin;
import com.galnovik.educloud.utils.WifiAdmin.ConnectWifiCallback;
import com.galnovik.educloud.utils.WifiAdmin.KeyEncryption;

import java.util.ArrayList;
import java.util.List;

/**
 * 路由器那AP配置
 * 
 */
public class SetRouterPwdActivity extends ActivitySupport
{
	
	private TextView tv_title_name;// 标题
	private Button btn_confirm;// 确定按钮
	private ImageView img_back;// 返回按钮
	private TextView tv_ssid_name;// 路由器的名称
	private EditText ed_pwd;// 密码输入框
	private ImageView img_visible;// 是否显示密码
	/**
	 * Read by handler case 2: while false, a connection report refills the SSID label. setAPPwd
	 * sets it.
	 */
	private boolean isConnect = false;// 是否已提交AP密码配置
	/**
	 * Taken from the starting intent (default 0) and passed on unchanged to WaitingActivity.
	 */
	private int isConfig = 0;
	/**
	 * Set in onDestroy. Every connection callback checks it and posts nothing once the screen is
	 * gone.
	 */
	private boolean isDestroy = false;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_set_router_pwd);
		initView();
	}

	private void initView()
	{
		this.img_back = (ImageView) findViewById(R.id.img_back);
		this.tv_title_name = (TextView) findViewById(R.id.tv_title_name);
		this.tv_ssid_name = (TextView) findViewById(R.id.tv_ssid_name);
		this.ed_pwd = (EditText) findViewById(R.id.ed_pwd);
		this.btn_confirm = (Button) findViewById(R.id.btn_confirm);
		this.img_visible = (ImageView) findViewById(R.id.img_visible);
		initListener();
		initData();
	}

	private void initListener()
	{
		this.img_back.setOnClickListener(this);
		this.btn_confirm.setOnClickListener(this);
		this.img_visible.setOnClickListener(this);
		
	}

	private void initData()
	{
		tv_title_name.setText("下联AP配置");
		isConfig = getIntent().getIntExtra("isConfig", 0);
		// The password starts hidden. The visibility toggles compare against this exact flag
		// combination.
		ed_pwd.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
		Log.e("show", "隐藏0");
		WifiAdmin admin = new WifiAdmin(this);
		// When the phone is already on the AP, no scan starts here. The label is filled when the
		// receiver registered in onResume gets a CONNECTED state for the matching SSID.
		if (!matchSSID(admin.getSSID()))
		{
			ConnectDialog.showDialog(this, "连接到AP网络中，请稍后...\n\n如果连接不上，请前往wifi中心手动连接！\n");
			// The scan sleeps for many seconds, so it runs off the UI thread.
			Thread thread = new Thread(new Runnable() {
				
				@Override
				public void run() {
					getAssignWifi();
				}
			});
			thread.start();
		}
	}
	
	/**
	 * 连接到用户指定的路由器
	 */
	private void getAssignWifi() {
		// When openWifi returns true, the thread waits 10 seconds before reading the current SSID.
		WifiAdmin adamin = new WifiAdmin(this);
		if (adamin.openWifi()) {
			try {
				Thread.sleep(10000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		String ssid = adamin.getSSID();
		if (!matchSSID(ssid)) {
			boolean isHave = false;
			int waitCount = 1;
			List<ScanResult> list;
			// waitCount starts at 1 and the loop stops at 4, so there are at most three scans of 3
			// seconds each. An interrupted sleep does not advance the count.
			while(!isHave && waitCount<4) {
				adamin.startScan();
				try {
					Thread.sleep(3000);
					waitCount++;
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				list = adamin.getWifiList();
				// A null scan list ends the search here, with no toast and the progress dialog
				// still showing.
				if(list ==null){
					return;
				}else{
					// Sorting puts the strongest signal first, so the first match found is the
					// strongest one.
					sortByLevel((ArrayList<ScanResult>) list);
					for (int i = 0; i < list.size(); i++) {
						if (matchSSID(list.get(i).SSID)) {
								WifiConfiguration config = adamin.IsExsits(list.get(i).SSID);
								ScanResult result = list.get(i);
								// connectWifi receives the result of IsExsits either way. A null
								// value selects its branch for networks with no saved
								// configuration.
								if (config == null) {
									connectWifi(adamin, null, result);
								} else {
									connectWifi(adamin, config, result);
								}
								// Only the first matching network is tried, and no further scans
								// follow.
								return;
						}
					}
				}
			}
			// Reached after three scans with no match.
			ShowToast.showToast(this,"没有搜索到当前的AP网络");
			// The connecting dialog closes on the UI thread.
			handler.post(new Runnable() {

				@Override
				public void run() {
					ConnectDialog.dismiss();
				}
			});
		} else {
			if(ssid.indexOf("\"")==0){
				ssid.replace("\"", "");
			}
			// Already on the AP, so message 2 fills the SSID label.
			handler.sendEmptyMessage(2);
		}
		
	}
	
	/**
	 * 排序按Level
	 */
	public void sortByLevel(ArrayList<ScanResult> result) { 
		// Sorts in place by descending signal level, swapping whenever a later entry is stronger.
		// For example, levels -70, -40, -60 become -40, -70, -60 after i=0, and then -40, -60, -70
		// after i=1.
		for(int i=0;i<result.size();i++)
			for(int j=i;j<result.size();j++){ 
				if(result.get(i).level < result.get(j).level){
					ScanResult temp = result.get(i); 
					result.set(i, result.get(j)); 
					result.set(j, temp); 
				} 
			}
	}
	
	/**
	 * Returns false for an empty SSID or an empty stored MAC. Example: ap_mac "AA-BB-CC-DD-EE-FF"
	 * becomes "AABBCCDDEEFF", which keeps "DDEEFF", so "\"DCGEDU_ddeeff\"" matches.
	 */
	public boolean matchSSID(String ssid){
		if(TextUtils.isEmpty(ssid)){
			return false;
		}else{
			String mac = SharePreferenceUtils.getValueByString(this, "ap_mac");
			if(TextUtils.isEmpty(mac)){
				return false;
			}else{
				mac = mac.replace("-", "");
				// The MAC must have at least six characters once the dashes are removed, or
				// substring throws.
				mac = mac.substring(mac.length()-6);
				// Quotes are stripped only when the SSID starts with one, and then every quote is
				// removed.
				if(ssid.indexOf("\"")==0){
					ssid = ssid.replace("\"", "");
				}
				if(ssid.equalsIgnoreCase("DCGEDU_"+mac)){
					return true;
				}else{
					return false;
				}
			}
		}
	}
	
	/**
	 * Does nothing when admin or result is null.
	 */
	private void connectWifi(WifiAdmin adamin, WifiConfiguration config,
			ScanResult result) {
		if (adamin != null && result != null) {
			// Without a saved configuration an open network is joined at once. A secured one asks
			// for its password (message 4).
			if (config == null) {
				WifiAdmin.KeyEncryption encryption = adamin
						.getKeyEncryption(result);
				if (WifiAdmin.KeyEncryption.NONE == encryption) {
					adamin.connect(
							result.SSID,
							"",
							WifiAdmin.KeyEncryption.NONE,
							new CustomConnectWifiCallback(result.SSID,
									WifiAdmin.KeyEncryption.NONE));
				} else {
					// The encryption value travels in arg1 and the SSID in obj. Handler case 4
					// turns them back into an enum and a dialog.
					handler.sendMessage(handler.obtainMessage(4,
							encryption.getValue(), 0, result.SSID));
				}
			} else {
				// Reuses the saved configuration. The callback gets the scan's encryption so that
				// error code 1 can reopen the password dialog.
				adamin.connectWifi(
						config,
						new CustomConnectWifiCallback(result.SSID, adamin
								.getKeyEncryption(result)));
			}
		}
	}
	
	/**
	 * Turns WifiAdmin results into handler messages. Success posts 2. Error code 1 posts 4 when
	 * both the SSID and the encryption are known, and every other failure posts 3.
	 */
	class CustomConnectWifiCallback implements ConnectWifiCallback {

		String ssid;
		KeyEncryption encryption;
		CustomConnectWifiCallback(String ssid, KeyEncryption encryption) {
			this.ssid = ssid;
			this.encryption = encryption;
		}

		@Override
		public void connectSuccess() {
			if (!isDestroy) {
				handler.sendEmptyMessage(2);
			}
		}

		@Override
		public void connectFail(int errorCode) {
			if (!isDestroy) {
				if (1 == errorCode) {
					if (!TextUtils.isEmpty(ssid)&&encryption != null) {
						Message msg = Message.obtain();
						msg.obj = ssid;
						msg.arg1 = encryption.getValue();
						msg.what = 4;
						handler.sendMessage(msg);
					}else{
						handler.sendEmptyMessage(3);
					}
				} else {
					handler.sendEmptyMessage(3);
				}
			}
		}

	}
	
	/**
	 * 创建连接对话框
	 */
	private Dialog createDialog(final String ssid, final KeyEncryption encryption) {
		// Builds a password dialog for one SSID. Its Connect button retries the connection with
		// the typed password and the given encryption.
		final WifiAdmin admin = new WifiAdmin(this);
		final Dialog dialog = new Dialog(this, R.style.loading_dialog);
		View v = LayoutInflater.from(this).inflate(
				R.layout.dialog_wireless, null);
		TextView tv_tips = (TextView) v.findViewById(R.id.tv_tips);
		TextView tv_title = (TextView) v.findViewById(R.id.tv_title);
		tv_tips.setText("请正确输入您的密码！");
		tv_title.setText("连接到AP网络");
		// This input belongs to the dialog and is separate from the activity's ed_pwd field.
		final EditText ed_pwd = (EditText) v.findViewById(R.id.ed_pwd);
		ed_pwd.setInputType(InputType.TYPE_CLASS_TEXT
				| InputType.TYPE_TEXT_VARIATION_PASSWORD);
		Log.e("show", "隐藏0");
		final ImageView img_visible = (ImageView) v
				.findViewById(R.id.img_visible);
		Button btn_connect = (Button) v.findViewById(R.id.btn_connect);
		// Three-way toggle: the hidden flag combination switches to visible, visible switches to
		// hidden, and any other type switches to visible.
		img_visible.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (ed_pwd.getInputType() == (InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD)) {
					Log.e("show", "显示1");
					ed_pwd.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
				} else if (ed_pwd.getInputType() == InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD) {
					ed_pwd.setInputType(InputType.TYPE_CLASS_TEXT
							| InputType.TYPE_TEXT_VARIATION_PASSWORD);
					Log.e("show", "隐藏2");
				} else {
					ed_pwd.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
					Log.e("show", "显示3");
				}
			}
		});

		btn_connect.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The password dialog closes before the progress dialog opens. The typed password
				// is used untrimmed, unlike the trimmed one sent by Confirm.
				dialog.dismiss();
				ConnectDialog
						.showDialog(
								SetRouterPwdActivity.this,
								"网络正在连接中，请稍后...\n\n如果连接不上，请前往wifi中心手动连接！\n");
				admin.connect(ssid, ed_pwd.getText().toString(),
						encryption, new ConnectWifiCallback() {

							@Override
							public void connectSuccess() {
								if (!isDestroy) {
									handler.sendEmptyMessage(2);
								}
							}

							@Override
							public void connectFail(int errorCode) {
								if (isDestroy) {
									return;
								}
								if (1 == errorCode) {
									// the handler shows the password dialog again
									Message msg = Message.obtain();
									msg.obj = ssid;
									msg.arg1 = encryption.getValue();
									msg.what = 4;
									handler.sendMessage(msg);
								} else {
									handler.sendEmptyMessage(3);
								}
							}
						});
			}
		});
		// The dialog content fills the window in both directions.
		dialog.setContentView(v, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
		return dialog;
	}

	/**
	 * Asks the AP to change to the given SSID and password. The reply decides whether the flow
	 * moves on.
	 */
	private void setAPPwd(String ssid,String ssidPwd)
	{
		// Set before the request so that message 2, from the receiver or a late callback, leaves
		// the SSID field alone. An empty SSID sends no request, so the field may still be filled.
		isConnect = !TextUtils.isEmpty(ssid);
		GetData.setAPPassword(SetRouterPwdActivity.this, ssid, ssidPwd, new GetResponseListener() {

			@Override
			public <T extends Response> void getArrayList(ArrayList<T> list) {
				
			}

			// Success needs the trimmed reply to equal "Set LAN config ok" exactly. Any other text
			// shows failure " 2", and an empty reply shows failure " 1".
			@Override
			public void getObject(Object object) {
				ConnectDialog.dismiss();
				String status = (String) object;
				if(!TextUtils.isEmpty(status)){
					if(status.trim().equals("Set LAN config ok")){
						Log.e("success", status);
						ShowToast.showToast(SetRouterPwdActivity.this, "配置成功！AP即将重启！请等待...",true);
						Bundle bundle = new Bundle();
						bundle.putInt("isConfig", isConfig);//是否是已有设备配置接入设备
						// isConfig is passed through unchanged from this screen's own intent.
						bundle.putInt("activity_num", WaitingActivity.AP_REBOOT_BLACKOUT);
						jump(WaitingActivity.class, bundle, true);
					}else{
						Log.e("fail", status);
						ShowToast.showToast(SetRouterPwdActivity.this, "配置失败！ 2");
					}
				}else{
					ShowToast.showToast(SetRouterPwdActivity.this, "配置失败！ 1");
				}
				
			}

			@Override
			public void getError(String errorInfo) {
				ConnectDialog.dismiss();
				ShowToast.showToast(SetRouterPwdActivity.this, errorInfo);
			}
			
		}, true);
	}
	
	/**
	 * Created at field initialisation, so it handles messages on the main thread. Posts from the
	 * scan thread and the Wi-Fi callbacks therefore touch views safely.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			
			// Fills the SSID label only until an SSID has been submitted.
			case 2:
				if(!isConnect){
					ShowToast.showToast(SetRouterPwdActivity.this,
							"网络连接成功");
					ConnectDialog.dismiss();
					WifiAdmin adamin = new WifiAdmin(SetRouterPwdActivity.this);
					// The platform wraps the SSID in quotes; the label, which setAPPwd sends as the
					// AP's SSID, takes the bare name.
					VerificationUtil.setViewValue(tv_ssid_name,
							adamin.getSSID().replace("\"", ""), "SSID名称");
				}
				break;
				
			case 3:
				ShowToast.showToast(SetRouterPwdActivity.this, "密码已经被修改！无法成功连接！请前往wifi中心进行更改！",true);
				ConnectDialog.dismiss();
				break;
				
			// Turns arg1 back into an encryption type, falling back to NONE for unknown values.
			// Any exception while building or showing the dialog is printed and ignored.
			case 4:
				try{
					ConnectDialog.dismiss();
					String ssid = (String) msg.obj;
					WifiAdmin.KeyEncryption encryption;
					if (msg.arg1 == KeyEncryption.NONE.getValue()) {
						encryption = KeyEncryption.NONE;
					} else if (msg.arg1 == KeyEncryption.WEP.getValue()) {
						encryption = KeyEncryption.WEP;
					} else if (msg.arg1 == KeyEncryption.WPA.getValue()) {
						encryption = KeyEncryption.WPA;
					} else {
						encryption = KeyEncryption.NONE;
					}
					createDialog(ssid,encryption).show();
				}catch(Exception e){
					e.printStackTrace();
				}
				break;
			default:
				break;
			}
		}
	};


	/**
	 * Sends message 2 only for a CONNECTED state whose current SSID passes matchSSID.
	 */
	BroadcastReceiver receiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			Parcelable parcelableExtra = intent
					.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
			if (null != parcelableExtra) {
				NetworkInfo networkInfo = (NetworkInfo) parcelableExtra;
				State state = networkInfo.getState();
				boolean isConnected = state == State.CONNECTED;
				Log.e(ConnectActivity.class.getSimpleName(), "isConnected"
						+ isConnected);
				if (isConnected) {
					WifiAdmin adamin = new WifiAdmin(context);
					String ssid = adamin.getSSID();
					if(matchSSID(ssid)){
						handler.sendEmptyMessage(2);
					}
				}
			}
		}
	};

	@Override
	protected void onResume()
	{
		super.onResume();
		IntentFilter filter = new IntentFilter(
				WifiManager.NETWORK_STATE_CHANGED_ACTION);
		filter.setPriority(1000);
		// Registered here and unregistered in onPause, so connection reports reach the handler
		// only while the screen is in the foreground.
		registerReceiver(receiver, filter);
	}

	protected void onPause()
	{
		super.onPause();
		unregisterReceiver(receiver);
	};
	
	protected void onDestroy() {
		// Set before super.onDestroy so that callbacks arriving from now on skip their handler
		// messages.
		isDestroy = true;
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.img_back:
			finish();
			break;
		case R.id.btn_confirm:
			// The SSID sent is whatever the label shows, which may be empty if no connection has
			// filled it yet. In that case setAPPwd leaves isConnect false.
			setAPPwd(tv_ssid_name.getText().toString(), ed_pwd.getText().toString().trim());
			break;
		case R.id.img_visible:
			// Same three-way visibility toggle as in the password dialog, applied to this screen's
			// password field.
			if (ed_pwd.getInputType() == (InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD)) {
				Log.e("show", "显示1");
				ed_pwd.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
			} else if (ed_pwd.getInputType() == InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD) {
				ed_pwd.setInputType(InputType.TYPE_CLASS_TEXT
						| InputType.TYPE_TEXT_VARIATION_PASSWORD);
				Log.e("show", "隐藏2");
			} else {
				ed_pwd.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
				Log.e("show", "显示3");
			}
			break;
		default:
			break;
		}
	}
}
