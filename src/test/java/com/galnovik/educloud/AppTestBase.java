package com.galnovik.educloud;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.util.Pair;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import com.galnovik.educloud.stub.StubServer;
import com.galnovik.educloud.utils.Constant;
import com.galnovik.educloud.utils.SharePreferenceUtils;
import com.google.gson.JsonObject;
import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.function.BooleanSupplier;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;

/**
 * What the app's host gives each test: the stand-in servers (stubs/server) on 127.0.0.1, pointed at
 * the way a user's settings do (dcap_config.txt, the JVM's proxy for ap.example), and the phone's
 * Wi-Fi radio, played through Robolectric's ShadowWifiManager: the AP's DCGEDU network is in range
 * and a join with the AP's key connects.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
	protected static final String BOUND_SN = "DCG2024000001";
	protected static final String BOUND_MAC = "AA-BB-CC-11-22-33";
	protected static final String CHILD_MAC = "11-22-33-44-55-66";

	protected StubServer server;
	protected Application app;
	protected WifiManager wifi;
	private Pair<Integer, Boolean> lastEnabled;

	@Before
	public void startHost() throws Exception {
		app = RuntimeEnvironment.getApplication();
		server = new StubServer().start().useProxy();
		File dir = new File(app.getFilesDir(), "educloud");
		dir.mkdirs();
		Properties config = new Properties();
		config.put("LogServiceIP", "127.0.0.1");
		config.put("LogServicePort", String.valueOf(server.logPort()));
		config.put("ChnlServiceIP", "127.0.0.1");
		config.put("ChnlServicePort", String.valueOf(server.chnlPort()));
		try (FileOutputStream out = new FileOutputStream(new File(dir, "dcap_config.txt"))) {
			config.store(out, "");
		}
		// as a start through TransitionActivity leaves them, for screens opened directly
		Constant.LOG_SERVICE_ROOT_URL = "http://127.0.0.1:" + server.logPort();
		Constant.CHNL_SERVICE_ROOT_URL = "http://127.0.0.1:" + server.chnlPort();
		wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
		wifi.setWifiEnabled(true);
		lastEnabled = shadowOf(wifi).getLastEnabledNetwork();
		inRange(localAp());
	}

	@After
	public void stopHost() {
		server.stop();
	}

	/** The stand-in's data of the AP behind ap.example. */
	protected JsonObject localAp() {
		String sn = server.state().get("localAp").getAsString();
		for (com.google.gson.JsonElement e : server.state().getAsJsonArray("aps")) {
			if (e.getAsJsonObject().get("SN").getAsString().equals(sn)) return e.getAsJsonObject();
		}
		throw new AssertionError("no AP " + sn);
	}

	/** The AP's own network, named DCGEDU_ and the last six of its MAC, is in range. */
	protected void inRange(JsonObject ap) {
		ScanResult r = new ScanResult();
		r.SSID = ap.getAsJsonObject("lan").get("ssid").getAsString();
		r.BSSID = ap.get("MAC").getAsString().replace('-', ':').toLowerCase();
		r.capabilities = "none".equals(ap.getAsJsonObject("lan").get("encryption").getAsString()) ? "[ESS]" : "[WPA2-PSK-CCMP][ESS]";
		r.level = -45;
		List<ScanResult> results = new ArrayList<>();
		results.add(r);
		shadowOf(wifi).setScanResults(results);
	}

	/** The phone is on the given Wi-Fi network (null: on no Wi-Fi). */
	protected void onWifi(String ssid) {
		WifiInfo info = ShadowWifiInfo.newInstance();
		shadowOf(info).setMacAddress("5c:e0:c5:00:00:01");
		if (ssid != null) {
			shadowOf(info).setSSID(ssid); // WifiInfo answers it quoted, as a phone does
			shadowOf(info).setBSSID("aa:bb:cc:11:22:33");
		}
		shadowOf(wifi).setConnectionInfo(info);
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo ni = ShadowNetworkInfo.newInstance(ssid != null ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, ssid != null ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED);
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ni);
		if (ssid != null) shadowOf(cm).setActiveNetworkInfo(ni);
		Intent changed = new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION);
		changed.putExtra(WifiManager.EXTRA_NETWORK_INFO, ni);
		app.sendBroadcast(changed);
	}

	/** The radio's part when the app enables a network: the AP's key joins, another is refused. */
	private void radio() {
		Pair<Integer, Boolean> enabled = shadowOf(wifi).getLastEnabledNetwork();
		if (enabled == null || enabled.equals(lastEnabled)) return;
		lastEnabled = enabled;
		for (WifiConfiguration c : wifi.getConfiguredNetworks()) {
			if (c.networkId != enabled.first) continue;
			JsonObject lan = localAp().getAsJsonObject("lan");
			String ssid = c.SSID.replace("\"", "");
			boolean open = "none".equals(lan.get("encryption").getAsString());
			String key = c.preSharedKey == null ? null : c.preSharedKey.replace("\"", "");
			if (ssid.equals(lan.get("ssid").getAsString()) && (open || lan.get("key").getAsString().equals(key))) {
				onWifi(ssid);
			} else {
				Intent refused = new Intent(WifiManager.SUPPLICANT_STATE_CHANGED_ACTION);
				refused.putExtra(WifiManager.EXTRA_SUPPLICANT_ERROR, WifiManager.ERROR_AUTHENTICATING);
				app.sendBroadcast(refused);
			}
		}
	}

	/** The user who signed in earlier, with the AP bound to them chosen. */
	protected void signedIn() {
		SharePreferenceUtils.savePreferences(app, "app_version", "1.0");
		SharePreferenceUtils.savePreferences(app, "openid", "o-user-0001");
		SharePreferenceUtils.savePreferences(app, "nickname", "小明爸爸");
		SharePreferenceUtils.savePreferences(app, "headimgurl", "");
		SharePreferenceUtils.savePreferences(app, "ap_sn", BOUND_SN);
		SharePreferenceUtils.savePreferences(app, "ap_mac", BOUND_MAC);
	}

	/** Runs the main looper (Volley delivers there) and the radio until cond holds, for up to 15 s. */
	protected void waitFor(String what, BooleanSupplier cond) throws InterruptedException {
		long end = System.currentTimeMillis() + 15000;
		while (!cond.getAsBoolean()) {
			assertTrue("timed out waiting for: " + what, System.currentTimeMillis() < end);
			shadowOf(Looper.getMainLooper()).idle();
			radio();
			Thread.sleep(10);
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Lets the app's clock run on by ms (delayed messages and timers fire). */
	protected void advance(long ms) {
		radio();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	protected <T extends Activity> T open(Class<T> cls, Intent intent) {
		ActivityController<T> c = Robolectric.buildActivity(cls, intent);
		return c.setup().get();
	}

	protected <T extends Activity> T open(Class<T> cls) {
		return open(cls, new Intent(app, cls));
	}

	/** The activity that the given one started last, opened as Android would. */
	@SuppressWarnings("unchecked")
	protected Activity next(Activity from) throws Exception {
		Intent i = shadowOf(from).getNextStartedActivity();
		assertTrue("no activity started by " + from.getClass().getSimpleName(), i != null);
		return open((Class<Activity>) Class.forName(i.getComponent().getClassName()), i);
	}

	protected String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	protected Dialog dialog() {
		return ShadowDialog.getLatestDialog();
	}

	protected void click(View root, int id) {
		root.findViewById(id).performClick();
	}

	protected String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	protected String text(Activity a, int id) {
		return text(a.getWindow().getDecorView(), id);
	}

	/** Every text shown under v, one line each. */
	protected static String texts(View v) {
		StringBuilder sb = new StringBuilder();
		collect(v, sb);
		return sb.toString();
	}

	private static void collect(View v, StringBuilder sb) {
		if (v.getVisibility() != View.VISIBLE) return;
		if (v instanceof TextView) sb.append(((TextView) v).getText()).append('\n');
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), sb);
		}
	}
}
