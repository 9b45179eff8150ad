/*
 * Lets the user read and change the LAN IP address of an access point whose SSID is "DCGEDU_" plus
 * the last six characters of a MAC address saved in preferences. On start, if the phone is not on
 * that network, a background thread turns Wi-Fi on, scans, and joins the strongest matching
 * network, or asks for a password. The handler is shared by the worker thread, the Wi-Fi callbacks
 * and the broadcast receiver. Its message 2 loads the current address into four fields, 3 reports
 * a failed connection, and 4 opens the password dialog. Saving joins the fields into a dotted
 * address and sends it to the AP.
 */
package com.galnovik.educloud.ui.set;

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
import android.widget.LinearLayout.LayoutParams;
import android.widget.TextView;

import com.android.volley.Response;
import com.galnovik.educloud.R;
import com.galnovik.educloud.base.ActivitySupport;
import com.galnovik.educloud.http.GetData;
import com.galnovik.educloud.http.HttpGetData.GetResponseListener;
import com.galnovik.educloud.ui.ConnectActivity;
import com.galnovik.educloud.ui.config.WaitingActivity;
import com.galnovik.educloud.utils.ConnectDialog;
import com.galnovik.educloud.utils.SharePreferenceUtils;
import com.galnovik.educloud.utils.ShowToast;
import com.galnovik.educloud.utils.VerificationUtil;
import com.galnovik.educloud.utils.WifiAdmin;
import com.galnovik.educloud.utils.WifiAdmin.ConnectWifiCallback;
import com.galnovik.educloud.utils.WifiAdmin.KeyEncryption;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class IPSetActivity extends ActivitySupport {

	private ImageView img_back;
	private TextView tv_title_name, tv_option;
	private EditText ed_ip_1, ed_ip_2, ed_ip_3, ed_ip_4;
	private final static int IP_START = 100;
	private final static int IP_END = 249;
	/**
	 * Set in onDestroy so that Wi-Fi callbacks arriving after the activity is gone send no handler
	 * messages.
	 */
	private boolean isDestroy = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ip_set);
		initView();
	}

	private void initView() {
		img_back = (ImageView) findViewById(R.id.img_back);
		tv_title_name = (TextView) findViewById(R.id.tv_title_name);
		tv_option = (TextView) findViewById(R.id.tv_option);

		ed_ip_1 = (EditText) findViewById(R.id.ed_ip_1);
		ed_ip_2 = (EditText) findViewById(R.id.ed_ip_2);
		ed_ip_3 = (EditText) findViewById(R.id.ed_ip_3);
		ed_ip_4 = (EditText) findViewById(R.id.ed_ip_4);

		initListener();
		initData();
	}

	private void initListener() {
		img_back.setOnClickListener(this);
		tv_option.setOnClickListener(this);
	}

	/**
	 * When the phone is already on the AP network nothing is started here; the receiver's message
	 * 2 then loads the address.
	 */
	private void initData() {
		tv_title_name.setText("IP设置");
		tv_option.setText("保存");
		tv_option.setVisibility(View.VISIBLE);
		WifiAdmin adamin = new WifiAdmin(this);
		String ssid = adamin.getSSID();
		if (!matchSSID(ssid)) {
			ConnectDialog.showDialog(IPSetActivity.this, "正在查找AP网络...");
			// Scanning sleeps for many seconds, so it runs off the UI thread; results come back
			// through the handler.
			Thread wifiThread = new Thread(new Runnable() {

				@Override
				public void run() {
					getAssignWifi();
				}
			});
			wifiThread.start();
		}

	}

	/**
	 * Runs on the worker thread and ends in one of four ways: it connects, it posts message 4 for
	 * a password, it reports that no AP was found, or it sends message 2 when the phone is already
	 * on the network.
	 */
	private void getAssignWifi() {
		final WifiAdmin adamin = new WifiAdmin(this);
		// The ten-second pause gives the radio time to come up after openWifi returns true, before
		// the SSID is read.
		if (adamin.openWifi()) {
			try {
				Thread.sleep(10 * 1000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		String ssid = adamin.getSSID();
		if (!matchSSID(ssid)) {
			int scanCount = 1;
			boolean isHave = false;
			// scanCount starts at 1 and goes up after each three-second wait, so at most three
			// scans run (counts 1, 2, 3) before giving up.
			while (!isHave && scanCount < 4) {
				adamin.startScan();
				try {
					Thread.sleep(1000 * 3);
					scanCount++;
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				ArrayList<ScanResult> wifiList = (ArrayList<ScanResult>) adamin
						.getWifiList();
				if (wifiList == null) {
					return;
				}
				// Sorting strongest first means the loop below joins the matching network with the
				// best signal.
				sortByLevel(wifiList);
				for (int i = 0; i < wifiList.size(); i++) {
					if (matchSSID(wifiList.get(i).SSID)) {
						WifiConfiguration exsits = adamin
								.IsExsits(wifiList.get(i).SSID);
						ScanResult result = wifiList.get(i);
						if (exsits == null) {
							connectWifi(adamin, null, result);
						} else {
							connectWifi(adamin, exsits, result);
						}
						// Stops after the first match; the connect callbacks or the handler take
						// over from here.
						return;
					}
				}
			}
			// Reached only after all three scans found no matching SSID; the search dialog closes on
			// the UI thread.
			ShowToast.showToast(this, "没有搜索到当前的AP网络");
			handler.post(new Runnable() {

				@Override
				public void run() {
					ConnectDialog.dismiss();
				}
			});
		} else {
			if (ssid.indexOf("\"") == 0) {
				ssid.replace("\"", "");
			}
			handler.sendEmptyMessage(2);
		}
	}

	/**
	 * With a saved configuration, the network is joined with it directly, and the callback keeps
	 * the SSID and encryption so that a failure can reopen the password dialog.
	 */
	private void connectWifi(WifiAdmin adamin, WifiConfiguration configuration,
			ScanResult result) {
		if (adamin != null && result != null) {
			// Without a saved configuration, an open network is joined at once; for other
			// encryptions the password dialog is asked for (message 4).
			if (configuration == null) {// it is not exsits
				if (adamin.getKeyEncryption(result) == KeyEncryption.NONE) {
					adamin.connect(result.SSID, "", KeyEncryption.NONE,
							new CustomConnectWifiCallback(result.SSID,
									KeyEncryption.NONE));
				} else {
					handler.sendMessage(handler.obtainMessage(4,
							adamin.getKeyEncryption(result).getValue(), 0, result.SSID));
				}
			} else {
				adamin.connectWifi(configuration, new CustomConnectWifiCallback(
						result.SSID, adamin.getKeyEncryption(result)));
			}
		}
	}

	/**
	 * Sorts in place by signal level, highest first, by swapping whenever a later entry is
	 * stronger. Example: levels [-70, -50, -60] become [-50, -70, -60] at i=0, then [-50, -60,
	 * -70] at i=1.
	 */
	public void sortByLevel(ArrayList<ScanResult> list) {
		for (int i = 0; i < list.size(); i++) {
			for (int j = i; j < list.size(); j++) {
				if (list.get(i).level < list.get(j).level) {
					ScanResult result = list.get(i);
					list.set(i, list.get(j));
					list.set(j, result);
				}
			}
		}
	}

	/**
	 * Returns false for an empty SSID or no saved MAC. Otherwise it removes dashes from the MAC
	 * and keeps its last six characters, so "AA-BB-CC-DD-EE-FF" expects "DCGEDU_DDEEFF", compared
	 * ignoring case.
	 */
	public boolean matchSSID(String ssid) {
		boolean flag = false;
		if (!TextUtils.isEmpty(ssid)) {
			String mac = SharePreferenceUtils.getValueByString(this, "ap_mac");
			if (!TextUtils.isEmpty(mac)) {
				mac = mac.replace("-", "");
				mac = mac.substring(mac.length() - 6);
				// The Wi-Fi manager may report an SSID wrapped in double quotes, so quotes are
				// removed before comparing.
				if (ssid.indexOf("\"") == 0) {
					ssid = ssid.replace("\"", "");
				}
				if (ssid.equalsIgnoreCase("DCGEDU_" + mac)) {
					flag = true;
				}
			}
		}
		return flag;
	}

	/**
	 * Sends message 2 only when the network state is CONNECTED and the current SSID is the AP's,
	 * which loads the IP fields.
	 */
	BroadcastReceiver receiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			Parcelable parcelableExtra = intent
					.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
			if (null != parcelableExtra) {
				NetworkInfo networkInfo = (NetworkInfo) parcelableExtra;
				State state = networkInfo.getState();
				boolean isConnected = state == State.CONNECTED;// 判断网络是否已经连接
				Log.e(ConnectActivity.class.getSimpleName(), "isConnected"
						+ isConnected);
				if (isConnected) {
					String ssId = new WifiAdmin(context).getSSID();
					if (matchSSID(ssId)) {
						ShowToast.showToast(IPSetActivity.this, "网络连接成功");
						handler.sendEmptyMessage(2);
					}
				}

			}

		}
	};

	@Override
	protected void onResume() {
		super.onResume();
		IntentFilter filter = new IntentFilter(
				WifiManager.NETWORK_STATE_CHANGED_ACTION);
		// The receiver is registered only while the activity is resumed and unregistered in
		// onPause, so the pair must stay balanced.
		filter.setPriority(1000);
		registerReceiver(receiver, filter);
	}

	@Override
	protected void onPause() {
		super.onPause();
		unregisterReceiver(receiver);
	}

	private void getIp() {
		GetData.getAPNetworkInfo(this, new GetResponseListener() {

			@Override
			public void getObject(Object o) {
				ConnectDialog.dismiss();
				try {
					String json = o.toString();
					Log.e("getIp", json);
					JSONObject jsonObject = new JSONObject(json);
					String ip = jsonObject.getString("lanip");
					// Dots are changed to semicolons before splitting, because split takes a
					// regular expression and a bare "." would match every character.
					ip = ip.replace(".", ";");
					String ips[] = ip.split(";");
					VerificationUtil.setViewValue(ed_ip_1, ips[0], "192");
					VerificationUtil.setViewValue(ed_ip_2, ips[1], "168");
					VerificationUtil.setViewValue(ed_ip_3, ips[2], "10");
					VerificationUtil.setViewValue(ed_ip_4, ips[3], "254");

				} catch (JSONException e) {
					e.printStackTrace();
					Log.e("getIp", "error:JsonException");
				} catch (Exception e) {
					e.printStackTrace();
					Log.e("getIp", "error:Exception");
				}
			}

			@Override
			public <T extends Response> void getArrayList(ArrayList<T> arrayList) {
			}

			@Override
			public void getError(String e) {
				ConnectDialog.dismiss();
				ShowToast.showToast(IPSetActivity.this, e);
			}
		}, true);
	}

	/**
	 * Success is recognised only when the trimmed reply equals "Set LAN config ok"; any other text
	 * or an empty reply shows the failure toast.
	 */
	private void setIPAddress(String address) {
		GetData.setAPIPAddress(this, address, new GetResponseListener() {

			@Override
			public void getObject(Object o) {
				ConnectDialog.dismiss();
				String result = (String) o;
				if (!TextUtils.isEmpty(result)) {
					if (result.trim().equals("Set LAN config ok")) {
						Log.e("success", result);
						ShowToast.showToast(IPSetActivity.this,
								"配置成功！AP即将重启！请等待...", true);
						// The AP restarts after a new LAN address, so the waiting screen takes
						// over for the reboot blackout.
						jump(WaitingActivity.class, WaitingActivity.AP_REBOOT_BLACKOUT, true);
					} else {
						Log.e("fail", result);
						ShowToast.showToast(IPSetActivity.this, "配置失败！ ");
					}
				} else {
					ShowToast.showToast(IPSetActivity.this, "配置失败！ ");
				}
			}

			@Override
			public <T extends Response> void getArrayList(ArrayList<T> arrayList) {
			}

			@Override
			public void getError(String e) {
				ConnectDialog.dismiss();
				ShowToast.showToast(IPSetActivity.this, e);
			}
		}, true);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.img_back:
			finish();
			break;
		case R.id.tv_option:

			// Each part comes from its field when VerificationUtil.validator accepts it, otherwise
			// from the field's hint. If anything throws, all four parts fall back to
			// 192.168.10.254.
			String ip_1, ip_2, ip_3, ip_4;
			try {
				if (VerificationUtil.validator(ed_ip_1)) {
					ip_1 = ed_ip_1.getText().toString().trim();
				} else {
					ip_1 = ed_ip_1.getHint().toString().trim();
				}

				if (VerificationUtil.validator(ed_ip_2)) {
					ip_2 = ed_ip_2.getText().toString().trim();
				} else {
					ip_2 = ed_ip_2.getHint().toString().trim();
				}

				if (VerificationUtil.validator(ed_ip_3)) {
					ip_3 = ed_ip_3.getText().toString().trim();
				} else {
					ip_3 = ed_ip_3.getHint().toString().trim();
				}

				if (VerificationUtil.validator(ed_ip_4)) {
					ip_4 = ed_ip_4.getText().toString().trim();
				} else {
					ip_4 = ed_ip_4.getHint().toString().trim();
				}
			} catch (Exception e1) {
				e1.printStackTrace();
				ip_1 = "192";
				ip_2 = "168";
				ip_3 = "10";
				ip_4 = "254";
			}
			setIPAddress(ip_1 + "." + ip_2 + "." + ip_3 + "." + ip_4);
			break;
		default:
			break;
		}
	}

	@Override
	protected void onDestroy() {
		isDestroy = true;
		super.onDestroy();
	}

	/**
	 * Keeps the SSID and encryption so that a failed connection can reopen the password dialog
	 * with them.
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
		public void connectFail(int failType) {
			if (!isDestroy) {
				// Type 1 leads to a password prompt (message 4) when both SSID and encryption are
				// known. Other types, or missing data, give message 3.
				if (failType == 1) {
					if (TextUtils.isEmpty(ssid) || encryption == null) {
						handler.sendEmptyMessage(3);
					} else {
						Message message = Message.obtain();
						message.obj = ssid;
						message.arg1 = encryption.getValue();
						message.what = 4;
						handler.sendMessage(message);
					}
				} else {
					handler.sendEmptyMessage(3);
				}
			}
		}
	};

	/**
	 * Created on the main thread, so messages from the worker thread and the Wi-Fi callbacks run
	 * here on the UI thread.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 2:
				ConnectDialog.dismiss();
				getIp();
				break;
			case 3:
				ShowToast.showToast(IPSetActivity.this, "密码已经被修改！无法成功连接！请前往wifi中心进行更改！", true);
				ConnectDialog.dismiss();
				break;
			case 4:
				try {
					ConnectDialog.dismiss();
					String ssid = (String) msg.obj;
					KeyEncryption encryption;
					// Turns the int sent in arg1 back into a KeyEncryption; an unknown value is
					// treated as NONE.
					if (msg.arg1 == KeyEncryption.NONE.getValue()) {
						encryption = KeyEncryption.NONE;
					} else if (msg.arg1 == KeyEncryption.WEP.getValue()) {
						encryption = KeyEncryption.WEP;
					} else if (msg.arg1 == KeyEncryption.WPA.getValue()) {
						encryption = KeyEncryption.WPA;
					} else {
						encryption = KeyEncryption.NONE;
					}
					createDialog(ssid, encryption).show();
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			}
		};
	};

	/**
	 * Builds, but does not show, a password dialog for the given network. Its connect button
	 * starts a connection with the typed password and the given encryption.
	 */
	private Dialog createDialog(final String ssid,
			final KeyEncryption encryption) {
		final WifiAdmin admin = new WifiAdmin(this);
		final Dialog dialog = new Dialog(this, R.style.loading_dialog);
		View view = LayoutInflater.from(this).inflate(
				R.layout.dialog_wireless, null);
		TextView tv_tips = (TextView) view.findViewById(R.id.tv_tips);
		TextView tv_title = (TextView) view.findViewById(R.id.tv_title);
		tv_tips.setText("请正确输入您的密码！");
		tv_title.setText("连接到AP网络");

		final EditText ed_pwd = (EditText) view.findViewById(R.id.ed_pwd);
		ed_pwd.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);// 密文
		Log.e("show", "隐藏0");
		final ImageView img_visible = (ImageView) view
				.findViewById(R.id.img_visible);

		Button btn_connect = (Button) view.findViewById(R.id.btn_connect);

		img_visible.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Switches the field between hidden and visible password input; any other input
				// type is made visible.
				if (ed_pwd.getInputType() == (InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD)) {// 密码类型
					Log.e("show", "显示1");
					ed_pwd.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
				} else if (ed_pwd.getInputType() == InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD) {// 明文
					ed_pwd.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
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
				// The password dialog closes first, and a progress dialog stays up until a handler
				// message dismisses it.
				dialog.dismiss();
				ConnectDialog
						.showDialog(
								IPSetActivity.this,
								"网络正在连接中，请稍后...\n\n如果连接不上，请前往wifi中心手动连接！\n");
				admin.connect(ssid, ed_pwd.getText().toString(), encryption,
						new ConnectWifiCallback() {
							@Override
							public void connectSuccess() {
								if (!isDestroy) {
									handler.sendEmptyMessage(2);
								}
							}

							@Override
							public void connectFail(int failType) {
								if (isDestroy) {
									return;
								}
								// Failure type 1 posts message 4, so the user can enter the
								// password again; any other type posts message 3.
								if (1 == failType) {
									// the handler shows the password dialog again
									Message message = Message.obtain();
									message.obj = ssid;
									message.arg1 = encryption.getValue();
									message.what = 4;
									handler.sendMessage(message);
								} else {
									handler.sendEmptyMessage(3);
								}
							}
						});

			}
		});

		// Both sizes are MATCH_PARENT, so the layout fills the dialog window, whose look comes
		// from the loading_dialog style.
		dialog.setContentView(view, new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		return dialog;
	}
}
