/*
 * Drives Wi-Fi through the system WifiManager: switching it on, reading the current SSID and MAC,
 * scanning, finding saved configurations and joining a network. connect builds a fresh
 * configuration from the SSID, password and key type, replacing any saved one, and then hands it
 * to connectWifi. connectWifi enables the network and starts a ConnectListener. The listener turns
 * the radio's broadcasts, or a 30-second timeout, into a single callback on the main thread, and
 * unregisters itself before making it.
 */
package com.galnovik.educloud.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Wi-Fi operations over WifiManager: state, scan, saved networks and joining a network. The
 * outcome of a join arrives on the main thread through ConnectWifiCallback.
 */
public class WifiAdmin {
	/** connectFail code: the password was refused */
	private static final int ERROR_PASSWORD = 1;
	/** connectFail code: no connection within CONNECT_TIMEOUT */
	private static final int ERROR_TIMEOUT = 2;
	/** connectFail code: the network could not be added or enabled */
	private static final int ERROR_CONFIG = 3;
	/**
	 * Milliseconds a join may take before connectFail(ERROR_TIMEOUT) is called.
	 */
	private static final long CONNECT_TIMEOUT = 30000;
	private static final String UNKNOWN_MAC = "02:00:00:00:00:00";

	/**
	 * The key type a configuration is built with; getValue gives 0, 1 or 2 in declaration order.
	 */
	public enum KeyEncryption {
		NONE(0), WEP(1), WPA(2);

		private int value;

		KeyEncryption(int value) {
			this.value = value;
		}

		public int getValue() {
			return value;
		}
	}

	public interface ConnectWifiCallback {
		void connectSuccess();

		/** code 1: wrong password; any other code: timeout or other failure */
		void connectFail(int code);
	}

	private Context mContext;
	private WifiManager mWifiManager;

	public WifiAdmin(Context context) {
		// The application context is kept so that the receiver registered during a join does not
		// depend on a short-lived activity.
		mContext = context.getApplicationContext();
		mWifiManager = (WifiManager) mContext.getSystemService(Context.WIFI_SERVICE);
	}

	/** 打开wifi；true 表示之前未开启、现在正在打开 */
	public boolean openWifi() {
		if (!mWifiManager.isWifiEnabled()) {
			mWifiManager.setWifiEnabled(true);
			// setWifiEnabled only requests the change; the radio may still be off when this
			// returns.
			return true;
		}
		return false;
	}

	/** 当前连接的SSID（可能带双引号），未知时为"" */
	public String getSSID() {
		WifiInfo info = mWifiManager.getConnectionInfo();
		if (info == null || info.getSSID() == null) {
			return "";
		}
		// The system reports the SSID in quotes when it is a UTF-8 name, so callers strip the
		// quotes before comparing.
		return info.getSSID();
	}

	/**
	 * 本机MAC地址，未知时为"NULL". The system answers 02:00:00:00:00:00 when it withholds the
	 * address, which counts as unknown too.
	 */
	public String getMacAddress() {
		WifiInfo info = mWifiManager.getConnectionInfo();
		if (info == null || TextUtils.isEmpty(info.getMacAddress())
				|| UNKNOWN_MAC.equals(info.getMacAddress())) {
			return "NULL";
		}
		return info.getMacAddress();
	}

	public void startScan() {
		mWifiManager.startScan();
	}

	/** 最近一次扫描的结果 */
	public List<ScanResult> getWifiList() {
		List<ScanResult> results = mWifiManager.getScanResults();
		if (results == null) {
			return null;
		}
		// Returns a copy, so callers may change the list.
		return new ArrayList<ScanResult>(results);
	}

	/** 已保存的该SSID（不带引号）的网络配置，没有时为null */
	public WifiConfiguration IsExsits(String ssid) {
		List<WifiConfiguration> configs = mWifiManager.getConfiguredNetworks();
		if (configs != null) {
			for (WifiConfiguration config : configs) {
				// Saved configurations store the SSID in quotes, so the bare name is wrapped
				// before comparing; e.g. "lab" matches a config whose SSID is "\"lab\"".
				if (("\"" + ssid + "\"").equals(config.SSID)) {
					return config;
				}
			}
		}
		return null;
	}

	public KeyEncryption getKeyEncryption(ScanResult result) {
		if (result == null) {
			return null;
		}
		String capabilities = result.capabilities == null ? "" : result.capabilities;
		// WPA, RSN and SAE all map to WPA and are checked before WEP; e.g. "[WPA2-PSK-CCMP][ESS]"
		// gives WPA, while "[ESS]" alone gives NONE.
		if (capabilities.contains("WPA") || capabilities.contains("RSN")
				|| capabilities.contains("SAE")) {
			return KeyEncryption.WPA;
		} else if (capabilities.contains("WEP")) {
			return KeyEncryption.WEP;
		}
		return KeyEncryption.NONE;
	}

	public KeyEncryption getKeyEncryption(WifiConfiguration config) {
		// Only the WPA_PSK key-management bit counts as WPA; after that, a first WEP key marks
		// WEP.
		if (config.allowedKeyManagement.get(WifiConfiguration.KeyMgmt.WPA_PSK)) {
			return KeyEncryption.WPA;
		} else if (config.wepKeys != null && config.wepKeys[0] != null) {
			return KeyEncryption.WEP;
		}
		return KeyEncryption.NONE;
	}

	/** 以密码新建该SSID的网络配置并连接 */
	public void connect(String ssid, String password, KeyEncryption encryption,
			ConnectWifiCallback callback) {
		WifiConfiguration old = IsExsits(ssid);
		if (old != null) {
			// The saved configuration is removed so that the new password is used instead of the
			// stored one.
			mWifiManager.removeNetwork(old.networkId);
		}
		WifiConfiguration config = new WifiConfiguration();
		config.SSID = "\"" + ssid + "\"";
		if (encryption == KeyEncryption.WPA) {
			// Quoted keys are read as ASCII passphrases rather than hex.
			config.preSharedKey = "\"" + password + "\"";
			config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);
		} else if (encryption == KeyEncryption.WEP) {
			config.wepKeys[0] = "\"" + password + "\"";
			config.wepTxKeyIndex = 0;
			// WEP uses no key management and allows both open and shared-key authentication.
			config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
			config.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.OPEN);
			config.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.SHARED);
		} else {
			config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
		}
		// addNetwork gives -1 on failure, which connectWifi reports as ERROR_CONFIG.
		config.networkId = mWifiManager.addNetwork(config);
		connectWifi(config, callback);
	}

	/** 用已有的网络配置连接 */
	public void connectWifi(WifiConfiguration config, ConnectWifiCallback callback) {
		ConnectListener listener = new ConnectListener(config.SSID, callback);
		// Passing true to enableNetwork disables the other networks so the radio picks this one.
		// On failure the listener finishes without ever registering.
		if (config.networkId == -1 || !mWifiManager.enableNetwork(config.networkId, true)) {
			listener.finish(false, ERROR_CONFIG);
			return;
		}
		// The receiver is registered before reconnect, so no broadcast from this attempt is
		// missed.
		listener.start();
		mWifiManager.reconnect();
	}

	/**
	 * Waits for the radio's broadcasts: connected to the wanted SSID means success, an
	 * authentication error means a wrong password, and nothing within the timeout means failure.
	 */
	private class ConnectListener extends BroadcastReceiver implements Runnable {
		private final String ssid;
		private final ConnectWifiCallback callback;
		private final Handler handler = new Handler(Looper.getMainLooper());
		/**
		 * registered tells finish whether there is a receiver and a timeout to remove; done makes
		 * only the first outcome count.
		 */
		private boolean registered = false;
		private boolean done = false;

		ConnectListener(String ssid, ConnectWifiCallback callback) {
			// Stored without quotes so it can be compared with getSSID once its quotes are
			// stripped too.
			this.ssid = ssid == null ? "" : ssid.replace("\"", "");
			this.callback = callback;
		}

		void start() {
			IntentFilter filter = new IntentFilter();
			filter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
			filter.addAction(WifiManager.SUPPLICANT_STATE_CHANGED_ACTION);
			mContext.registerReceiver(this, filter);
			registered = true;
			handler.postDelayed(this, CONNECT_TIMEOUT);
		}

		@Override
		public void onReceive(Context context, Intent intent) {
			if (WifiManager.NETWORK_STATE_CHANGED_ACTION.equals(intent.getAction())) {
				NetworkInfo info = intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
				if (info != null && info.getState() == NetworkInfo.State.CONNECTED
						&& ssid.equals(getSSID().replace("\"", ""))) {
					finish(true, 0);
				}
			} else if (WifiManager.SUPPLICANT_STATE_CHANGED_ACTION.equals(intent.getAction())) {
				if (intent.getIntExtra(WifiManager.EXTRA_SUPPLICANT_ERROR, 0)
						== WifiManager.ERROR_AUTHENTICATING) {
					finish(false, ERROR_PASSWORD);
				}
			}
		}

		/** timeout */
		@Override
		public void run() {
			finish(false, ERROR_TIMEOUT);
		}

		void finish(final boolean success, final int code) {
			// Posting to the main looper puts the outcomes from the receiver and the timeout in
			// one queue, so done is read and set without locking.
			handler.post(new Runnable() {
				@Override
				public void run() {
					if (done) {
						return;
					}
					done = true;
					if (registered) {
						// The timeout is removed and the receiver unregistered before the
						// callback, so a late broadcast or a timeout does nothing more.
						handler.removeCallbacks(ConnectListener.this);
						mContext.unregisterReceiver(ConnectListener.this);
					}
					if (success) {
						callback.connectSuccess();
					} else {
						callback.connectFail(code);
					}
				}
			});
		}
	}
}
