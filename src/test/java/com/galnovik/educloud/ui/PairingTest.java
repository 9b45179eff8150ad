/*
 * Tests the app's pairing screens under Robolectric, using the server, WifiManager and context
 * inherited from AppTestBase. Most tests set scan results, the current Wi-Fi and the server's AP
 * record, then open a screen and click its views by id. They poll with waitFor until that screen
 * starts its next activity, then check that activity's class and extras, the saved preferences and
 * the requests the server recorded. Changes to the server's AP record are made inside
 * synchronized(server). Helpers at the end fill the key dialog, tap uplink rows, list scan
 * threads, build ScanResults and render chosen JSON fields in a fixed order.
 */
package com.galnovik.educloud.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import com.galnovik.educloud.AppTestBase;
import com.galnovik.educloud.R;
import com.galnovik.educloud.bean.APConfigurationBean;
import com.galnovik.educloud.bean.DiagnoseBean;
import com.galnovik.educloud.stub.StubServer;
import com.galnovik.educloud.ui.config.ConnectRouterActivity;
import com.galnovik.educloud.ui.config.WaitingActivity;
import com.galnovik.educloud.ui.diagnose.DiagnoseActivity;
import com.galnovik.educloud.ui.login.LoginActivity;
import com.galnovik.educloud.utils.SharePreferenceUtils;
import com.google.gson.JsonObject;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** Pairing a phone with an AP: find and join its Wi-Fi, identify it, sign in and bind, set its uplink. */
public class PairingTest extends AppTestBase {
	/**
	 * The last three bytes of NEW_MAC match the suffix of the open DCGEDU_778899 network, the
	 * network these tests expect the app to identify as the new AP.
	 */
	private static final String NEW_SN = "DCG2024000003";
	private static final String NEW_MAC = "AA-BB-CC-77-88-99";

	@After
	public void endScans() {
		shadowOf(wifi).setScanResults(null);// the screens' scan threads stop on an empty radio
	}

	/** A signed-out user joins the new AP's open network; it is identified, then sign-in binds it. */
	@Test
	public void newApIsJoinedIdentifiedAndBoundAfterSignIn() throws Exception {
		// The phone starts on a network that is not an AP's, so the connect screen has to find the
		// AP by scanning.
		onWifi("Home-Router");
		ConnectActivity c = open(ConnectActivity.class);
		assertEquals("正在搜寻网络", text(c, R.id.tv_ap_name));
		waitFor("the scan", () -> "DCGEDU_778899".equals(text(c, R.id.tv_ap_name)));
		// With exactly one device counted, tapping the count only shows a toast; with two,
		// scanCountsOnlyApNetworksStrongestFirst gets the picker dialog instead.
		assertEquals("共1台设备", text(c, R.id.tv_ap_count));
		click(decor(c), R.id.tv_ap_count);
		assertEquals("附近只有一台AP设备", toast());

		// scan() marks only SSIDs ending in 778899 as open ([ESS]), so no key dialog appears and
		// the join goes straight on to get_ap_device.
		click(decor(c), R.id.btn_connected);
		waitFor("the AP identified", () -> shadowOf(c).peekNextStartedActivity() != null);
		assertEquals("已连接", text(c, R.id.btn_connected));
		assertTrue(server.apRequests().toString().contains("get_ap_device"));
		assertEquals(NEW_MAC, pref("ap_mac"));
		assertEquals(NEW_SN, pref("ap_sn"));
		// A signed-out user is sent to sign in with approve=1, so that the binding follows the
		// sign-in.
		Activity login = next(c);
		assertEquals(LoginActivity.class, login.getClass());
		assertEquals(1, login.getIntent().getIntExtra("approve", 0));

		click(decor(login), R.id.rl_login);
		waitFor("bound", () -> shadowOf(login).peekNextStartedActivity() != null);
		assertEquals(MainActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
		// Binding is shown on the server's side: the AP record's owner becomes the signed-in
		// openid, and apBind reaches the log service.
		assertEquals("o-user-0001", localAp().get("owner").getAsString());
		assertTrue(server.logRequests().toString().contains("/app/set/apBind"));
	}

	/** A secured AP on its first start sends the user to set its uplink router. */
	@Test
	public void securedApJoinsWithKeyThenWirelessUplinkIsSet() throws Exception {
		// The server's AP becomes the already-bound one, scanned as the secured DCGEDU_112233;
		// first=1 makes the app treat the AP as on its first start.
		server.setLocalAp(BOUND_SN);
		synchronized (server) {
			localAp().addProperty("first", 1);
		}
		inRange(localAp());
		onWifi("Home-Router");
		ConnectActivity c = open(ConnectActivity.class);
		waitFor("the scan", () -> "DCGEDU_112233".equals(text(c, R.id.tv_ap_name)));
		click(decor(c), R.id.btn_connected);
		// The WPA2 capabilities that scan() gives this SSID make the connect button ask for a key
		// in a dialog.
		Dialog key = dialog();
		assertTrue(texts(decor(key)).contains("连接到AP网络"));
		enterKey(key, "12345678");
		waitFor("joined", () -> shadowOf(c).peekNextStartedActivity() != null);
		assertEquals("网络连接成功！！", toast());
		// Because of first=1, a successful join leads to the uplink screen with isConfig=1 rather
		// than to sign-in.
		Activity router = next(c);
		assertEquals(ConnectRouterActivity.class, router.getClass());
		assertEquals(1, router.getIntent().getIntExtra("isConfig", 0));

		onWifi("DCGEDU_112233");// the Wi-Fi state the system hands a newly registered receiver
		waitFor("the uplink list", () -> text(router, R.id.tv_curr_network).equals("当前上联：Home-Router"));
		click(decor(router), R.id.ll_wireless);
		pick(router, "Home-Router");
		// A 7-character key is refused on the phone with a toast asking for 8 or more. The row
		// must then be picked again to reopen the dialog.
		enterKey(dialog(), "1234567");
		assertEquals("请正确输入密码！保证长度在8位或者以上！", toast());
		pick(router, "Home-Router");
		enterKey(dialog(), "homepass1");
		waitFor("set", () -> shadowOf(router).peekNextStartedActivity() != null);
		assertEquals("配置成功！AP即将重启！请等待...", toast());
		Intent waiting = shadowOf(router).getNextStartedActivity();
		assertEquals(WaitingActivity.class.getName(), waiting.getComponent().getClassName());
		// activity_num 3 is the value this uplink setup hands WaitingActivity. The diagnosis and
		// wired tests check only the class.
		assertEquals(3, waiting.getIntExtra("activity_num", 0));
		JsonObject wan = localAp().getAsJsonObject("wan");
		// The bssid a0:b1:c2:d3:e4:01 is not the one scan() gives every phone-side result. The
		// uplink row's details therefore come from the list the router screen loaded, not from the
		// phone's scan.
		assertEquals("{\"mode\":\"wireless\",\"ssid\":\"Home-Router\",\"bssid\":\"a0:b1:c2:d3:e4:01\",\"encryption\":\"psk2\",\"channel\":\"6\",\"key\":\"homepass1\"}",
				sorted(wan, "mode", "ssid", "bssid", "encryption", "channel", "key"));
	}

	/** A joined AP without a working uplink goes through the diagnosis to a wired uplink. */
	@Test
	public void apWithoutUplinkIsDiagnosedThenWiredUplinkIsSet() throws Exception {
		synchronized (server) {
			// wan_status -3 is the state the diagnosis screen explains as a wireless uplink error,
			// asking the user to set the uplink again.
			localAp().getAsJsonObject("network").addProperty("wan_status", "-3");
		}
		onWifi("Home-Router");
		ConnectActivity c = open(ConnectActivity.class);
		waitFor("the scan", () -> "DCGEDU_778899".equals(text(c, R.id.tv_ap_name)));
		click(decor(c), R.id.btn_connected);
		waitFor("checked", () -> shadowOf(c).peekNextStartedActivity() != null);
		Activity diagnose = next(c);
		assertEquals(DiagnoseActivity.class, diagnose.getClass());
		assertEquals("无线连接错误。请重新上联路由！", text(diagnose, R.id.tv_info));

		// Here the diagnosis button starts the uplink screen at once, with no waiting.
		click(decor(diagnose), R.id.btn_diagnose);
		Activity router = next(diagnose);
		// The uplink screen is given the AP's own Wi-Fi, the same as in the secured-AP test.
		onWifi("DCGEDU_778899");
		waitFor("the uplink list", () -> ((ListView) router.findViewById(R.id.listView)).getAdapter() != null);
		click(decor(router), R.id.ll_wired);
		click(decor(router), R.id.tv_option);
		// While wan_status is still -3, the wired check fails with a dialog and the AP is never
		// asked to change its WAN.
		waitFor("the wired check", () -> dialog() != null && texts(decor(dialog())).contains("网络连接不可用！请检查有线连接！"));
		assertFalse(server.apRequests().toString().contains("set_wan_network"));

		synchronized (server) {// the cable is plugged in
			// 65534 passes the wired check here, although the diagnosis screen explains that same
			// value as a home uplink outage.
			localAp().getAsJsonObject("network").addProperty("wan_status", "65534");
		}
		// Clearing the recorded requests lets the next assertions index from 0: first the check,
		// then the set.
		server.clearRequests();
		click(decor(router), R.id.tv_option);
		waitFor("set", () -> shadowOf(router).peekNextStartedActivity() != null);
		assertEquals(WaitingActivity.class.getName(), shadowOf(router).getNextStartedActivity().getComponent().getClassName());
		List<StubServer.Req> ap = server.apRequests();
		assertEquals("check_ap_network", ap.get(0).path);
		assertEquals("set_wan_network", ap.get(1).path);
		assertEquals("ethernet", localAp().getAsJsonObject("wan").get("mode").getAsString());
	}

	/** From the login button, sign-in saves the user and opens the main screen on an AP already bound. */
	@Test
	public void signInFromConnectScreenOpensMainWithBoundAp() throws Exception {
		ConnectActivity c = open(ConnectActivity.class);
		click(decor(c), R.id.btn_login);
		Activity login = next(c);
		// The plain login button opens sign-in with isLoginAP=1, not approve or switch_ap.
		assertEquals(1, login.getIntent().getIntExtra("isLoginAP", 0));
		click(decor(login), R.id.rl_login);
		waitFor("signed in", () -> shadowOf(login).peekNextStartedActivity() != null);
		assertEquals(MainActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
		assertEquals("o-user-0001", pref("openid"));
		assertEquals("小明爸爸", pref("nickname"));
		// The avatar URL points at the server's log port, so the profile saved is the one the
		// server returned.
		assertEquals("http://127.0.0.1:" + server.logPort() + "/icon/user.png", pref("headimgurl"));
		// No AP was joined, so ap_mac and ap_sn can only come from the AP already bound to this
		// user.
		assertEquals(BOUND_MAC, pref("ap_mac"));
		assertEquals(BOUND_SN, pref("ap_sn"));

		// openid is now saved, so the same button shows a dialog instead of opening sign-in again.
		click(decor(c), R.id.btn_login);// signed in now
		assertTrue(texts(decor(dialog())).contains("当前已登录，请连接至云AP绑定AP！"));
	}

	/** Mine → 管理绑定 pairs another AP; once bound it becomes the current AP. */
	@Test
	public void manageBindingPairsAndSwitchesToAnotherAp() throws Exception {
		signedIn();
		onWifi("Home-Router");
		MainActivity main = open(MainActivity.class);
		click(decor(main), R.id.imgBtn_mine);
		advance(100);
		click(decor(main), R.id.rl_binding);
		ConnectActivity c = (ConnectActivity) next(main);
		// Opened from Mine, the connect screen hides its login button.
		assertEquals(View.GONE, c.findViewById(R.id.btn_login).getVisibility());
		waitFor("the scan", () -> "DCGEDU_778899".equals(text(c, R.id.tv_ap_name)));
		click(decor(c), R.id.btn_connected);
		waitFor("identified", () -> shadowOf(c).peekNextStartedActivity() != null);
		// Until binding succeeds, the newly identified AP waits under switch_ap_mac while ap_mac
		// keeps the bound one. Both change once sign-in binds it.
		assertEquals(NEW_MAC, pref("switch_ap_mac"));
		assertEquals(BOUND_MAC, pref("ap_mac"));

		Activity login = next(c);
		assertEquals(1, login.getIntent().getIntExtra("switch_ap", 0));
		click(decor(login), R.id.rl_login);
		waitFor("bound", () -> shadowOf(login).peekNextStartedActivity() != null);
		assertEquals(NEW_MAC, pref("ap_mac"));
		assertEquals(NEW_SN, pref("ap_sn"));
		assertEquals("o-user-0001", localAp().get("owner").getAsString());
	}

	/** Only DCGEDU networks count; the strongest is offered first and the picker chooses another. */
	@Test
	public void scanCountsOnlyApNetworksStrongestFirst() throws Exception {
		// Worked case: Home-Router (-30) is the strongest but is not counted. Case does not
		// matter, so dcgedu_445566 counts. Of the two APs, -50 beats -70, so dcgedu_445566 is
		// shown and the count is 2.
		List<ScanResult> air = new ArrayList<>();
		air.add(scan("DCGEDU_112233", -70));
		air.add(scan("Home-Router", -30));
		air.add(scan("dcgedu_445566", -50));
		shadowOf(wifi).setScanResults(air);
		ConnectActivity c = open(ConnectActivity.class);
		waitFor("the scan", () -> "dcgedu_445566".equals(text(c, R.id.tv_ap_name)));
		assertEquals("共2台设备", text(c, R.id.tv_ap_count));
		click(decor(c), R.id.tv_ap_count);
		Dialog picker = dialog();
		assertTrue(texts(decor(picker)).contains("请选择AP设备"));
		ListView list = picker.findViewById(R.id.listView);
		// Row 1 is the weaker DCGEDU_112233, and confirming the choice puts it on the connect
		// screen.
		list.performItemClick(null, 1, 1);
		click(decor(picker), R.id.btn_confirm);
		assertEquals("DCGEDU_112233", text(c, R.id.tv_ap_name));
	}

	/** A wrong key: the join fails as a wrong password and nothing is asked of the AP. */
	@Test
	public void wrongKeyFailsTheJoin() throws Exception {
		server.setLocalAp(BOUND_SN);
		inRange(localAp());
		ConnectActivity c = open(ConnectActivity.class);
		waitFor("the scan", () -> "DCGEDU_112233".equals(text(c, R.id.tv_ap_name)));
		click(decor(c), R.id.btn_connected);
		// The other tests join this AP with 12345678, so 87654321 is a wrong key.
		enterKey(dialog(), "87654321");
		waitFor("the failure", () -> toast() != null);
		assertEquals("网络连接失败！！原因：密码错误", toast());
		assertFalse(text(c, R.id.btn_connected).equals("已连接"));
		assertTrue(server.apRequests().isEmpty());
	}

	/** The phone's saved profile of the AP joins it even when the latest scan misses the AP. */
	@Test
	public void savedProfileJoinsApMissingFromScan() throws Exception {
		server.setLocalAp(BOUND_SN);
		inRange(localAp());
		ConnectActivity c = open(ConnectActivity.class);
		waitFor("the scan", () -> "DCGEDU_112233".equals(text(c, R.id.tv_ap_name)));
		// After the first scan, the air holds only Home-Router, so the AP can be reached only
		// through the saved profile.
		List<ScanResult> air = new ArrayList<>();
		air.add(scan("Home-Router", -30));
		shadowOf(wifi).setScanResults(air);
		WifiConfiguration saved = new WifiConfiguration();
		// WifiManager expects the SSID and the pre-shared key wrapped in double quotes.
		saved.SSID = "\"DCGEDU_112233\"";
		saved.preSharedKey = "\"12345678\"";
		saved.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);
		wifi.addNetwork(saved);
		click(decor(c), R.id.btn_connected);
		waitFor("the join", () -> toast() != null);
		assertEquals("网络连接成功！！", toast());
		waitFor("identified", () -> shadowOf(c).peekNextStartedActivity() != null);
		assertEquals(BOUND_MAC, pref("ap_mac"));
	}

	/** Leaving the screen before any AP is bound ends its scan thread. */
	@Test
	public void leavingTheScreenEndsItsScan() throws Exception {
		// Scan threads still alive from earlier tests are taken away, so exactly one new thread
		// can be attributed to this screen.
		List<Thread> earlier = scanThreads();
		// An ActivityController is built here because it lets the test drive pause, stop and
		// destroy itself.
		ActivityController<ConnectActivity> c = Robolectric.buildActivity(ConnectActivity.class).setup();
		waitFor("the scan", () -> "DCGEDU_778899".equals(text(c.get(), R.id.tv_ap_name)));
		List<Thread> scan = scanThreads();
		scan.removeAll(earlier);
		assertEquals(1, scan.size());
		c.pause().stop().destroy();
		waitFor("the scan thread's end", () -> !scan.get(0).isAlive());
	}

	/** An AP that another user has bound is refused and the sign-in screen stays. */
	@Test
	public void apBoundToAnotherUserIsRefused() throws Exception {
		synchronized (server) {
			localAp().addProperty("owner", "o-user-0002");
		}
		// Saving ap_sn as NEW_SN makes sign-in look up the AP whose owner was just set to another
		// user.
		SharePreferenceUtils.savePreferences(app, "ap_sn", NEW_SN);
		Intent i = new Intent(app, LoginActivity.class).putExtra("approve", 1);
		LoginActivity login = open(LoginActivity.class, i);
		click(decor(login), R.id.rl_login);
		waitFor("the refusal", () -> toast() != null);
		assertEquals("该AP已被其他用户绑定！", toast());
		// A refusal leaves everything in place: no next activity, the screen is not finishing, no
		// apBind request, and the owner is unchanged.
		assertNull(shadowOf(login).getNextStartedActivity());
		assertFalse(login.isFinishing());
		assertFalse(server.logRequests().toString().contains("/app/set/apBind"));
		assertEquals("o-user-0002", localAp().get("owner").getAsString());
	}

	/** The text for each uplink state, and where "确定" leads. */
	@Test
	public void diagnosisExplainsEachUplinkState() throws Exception {
		// Each case holds a wan_status, the expected text (null skips the check) and the target of
		// the button (null means the screen finishes without starting anything).
		String[][] cases = { { "", "网络不通，请检查线路连接或无线设置！", null }, { "65535", "有线连接错误。请检查网线是否可用！", "router" },
				{ "65534", "家庭出口网络不通。", "router" }, { "1", null, null } };
		for (String[] k : cases) {
			DiagnoseBean bean = new DiagnoseBean();
			bean.setWan_status(k[0]);
			Intent i = new Intent(app, DiagnoseActivity.class).putExtra("switch_ap", 0).putExtra(DiagnoseBean.class.getName(), bean);
			DiagnoseActivity d = open(DiagnoseActivity.class, i);
			assertEquals("网络诊断", text(d, R.id.tv_title_name));
			if (k[1] != null) assertEquals(k[1], text(d, R.id.tv_info));
			click(decor(d), R.id.btn_diagnose);
			Intent next = shadowOf(d).getNextStartedActivity();
			if (k[2] == null) {
				// The wan_status is the failure message, so a failing case names itself.
				assertTrue(k[0], d.isFinishing() && next == null);
			} else {
				assertEquals(ConnectRouterActivity.class.getName(), next.getComponent().getClassName());
				assertEquals(1, next.getIntExtra("isConfig", 0));
			}
		}
	}

	/** The uplink screen opened off the AP's Wi-Fi joins the network named after the AP being switched to, not another AP. */
	@Test
	public void uplinkSetupJoinsTheApByItsMac() throws Exception {
		signedIn();
		// The last six hex digits of NEW_MAC, 778899, name the network expected, so the stronger
		// DCGEDU_112233 at -30 must be passed over.
		SharePreferenceUtils.savePreferences(app, "switch_ap_mac", NEW_MAC);
		List<ScanResult> air = new ArrayList<>();
		air.add(scan("DCGEDU_112233", -30));
		air.add(scan("DCGEDU_778899", -60));
		shadowOf(wifi).setScanResults(air);
		onWifi("Home-Router");
		Intent i = new Intent(app, ConnectRouterActivity.class).putExtra("isConfig", 1).putExtra("switch_ap", 1);
		ConnectRouterActivity router = open(ConnectRouterActivity.class, i);
		waitFor("joined and listed", () -> ((ListView) router.findViewById(R.id.listView)).getAdapter() != null);
		assertEquals("网络连接成功", toast());
		assertEquals("DCGEDU_778899", wifi.getConnectionInfo().getSSID().replace("\"", ""));
		assertTrue(server.apRequests().toString().contains("get_wan_network"));
	}

	private static View decor(Activity a) {
		return a.getWindow().getDecorView();
	}

	private static View decor(Dialog d) {
		return d.getWindow().getDecorView();
	}

	private String pref(String key) {
		return SharePreferenceUtils.getValueByString(app, key);
	}

	/**
	 * The key is typed before the tap because the connect button reads the field when it is
	 * clicked.
	 */
	private static void enterKey(Dialog d, String key) {
		((EditText) d.findViewById(R.id.ed_pwd)).setText(key);
		d.findViewById(R.id.btn_connect).performClick();
	}

	/** Taps the uplink list's row of that SSID. */
	private static void pick(Activity router, String ssid) {
		ListView list = router.findViewById(R.id.listView);
		// Items that are not APConfigurationBean rows are skipped. If no row has the SSID, the
		// test fails and the message names it.
		for (int p = 0; p < list.getCount(); p++) {
			Object item = list.getItemAtPosition(p);
			if (item instanceof APConfigurationBean && ssid.equals(((APConfigurationBean) item).getSsid())) {
				list.performItemClick(null, p, p);
				return;
			}
		}
		throw new AssertionError("no row " + ssid);
	}

	/**
	 * A snapshot of all live threads is taken; a thread is added once for each frame of
	 * ConnectActivity.getAssignWifi on its stack.
	 */
	private static List<Thread> scanThreads() {
		List<Thread> l = new ArrayList<>();
		for (Map.Entry<Thread, StackTraceElement[]> e : Thread.getAllStackTraces().entrySet())
			for (StackTraceElement s : e.getValue())
				if (s.getClassName().equals(ConnectActivity.class.getName()) && s.getMethodName().equals("getAssignWifi")) l.add(e.getKey());
		return l;
	}

	private static ScanResult scan(String ssid, int level) {
		ScanResult r = new ScanResult();
		r.SSID = ssid;
		r.BSSID = "aa:bb:cc:00:00:01";
		// All results share one BSSID; only SSIDs ending in 778899 are open, and every other SSID
		// is WPA2-secured.
		r.capabilities = ssid.endsWith("778899") ? "[ESS]" : "[WPA2-PSK-CCMP][ESS]";
		r.level = level;
		return r;
	}

	/**
	 * Gson's JsonObject keeps insertion order, so the string follows the order of keys. A key
	 * missing from o is rendered as null.
	 */
	private static String sorted(JsonObject o, String... keys) {
		JsonObject r = new JsonObject();
		for (String k : keys) r.add(k, o.get(k));
		return r.toString();
	}
}
