package com.galnovik.educloud.ui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.WifiConfiguration;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import com.galnovik.educloud.AppTestBase;
import com.galnovik.educloud.R;
import com.galnovik.educloud.application.BtApplication;
import com.galnovik.educloud.http.VerifyApNetwork;
import com.galnovik.educloud.service.CheckAPAliveService;
import com.galnovik.educloud.service.DownloadApService;
import com.galnovik.educloud.service.UpdateService;
import com.galnovik.educloud.stub.StubServer;
import com.galnovik.educloud.ui.config.DownloadActivity;
import com.galnovik.educloud.ui.config.SetRouterPwdActivity;
import com.galnovik.educloud.ui.config.WaitingActivity;
import com.galnovik.educloud.ui.forbidinternet.ForbidInternetActivity;
import com.galnovik.educloud.ui.set.IPSetActivity;
import com.galnovik.educloud.ui.set.SettingActivity;
import com.galnovik.educloud.utils.ByteOptionUtils;
import com.galnovik.educloud.utils.ConnectDialog;
import com.galnovik.educloud.utils.Constant;
import com.galnovik.educloud.utils.SharePreferenceUtils;
import com.galnovik.educloud.view.wheelview.WheelView;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The bound AP's settings and the AP's background jobs, against the stand-in. */
public class ApSettingsTest extends AppTestBase {

	@Before
	public void boundAp() {
		signedIn();
		server.setLocalAp(BOUND_SN);
		inRange(localAp());
	}

	/** The screen joins DCGEDU_112233 (its saved profile) and gives the AP a new key. */
	@Test
	public void routerPasswordJoinsApAndSetsNewKey() throws Exception {
		onWifi("Home-Router");
		saveProfile("DCGEDU_112233", "12345678");
		SetRouterPwdActivity a = open(SetRouterPwdActivity.class);
		waitFor("join", () -> "DCGEDU_112233".equals(text(a, R.id.tv_ssid_name)));
		assertEquals("网络连接成功", toast());
		((EditText) a.findViewById(R.id.ed_pwd)).setText("87654321");
		click(a, R.id.btn_confirm);
		waitFor("set_lan_network", () -> shadowOf(a).peekNextStartedActivity() != null);
		assertEquals("配置成功！AP即将重启！请等待...", toast());
		assertStarted(a, WaitingActivity.class, 3);
		assertEquals("{\"ssid\":\"DCGEDU_112233\",\"encryption\":\"psk2\",\"key\":\"87654321\",\"lanip\":\"192.168.10.254\"}",
				localAp().get("lan").toString());
	}

	/** The four fields come from the AP's lanip; "保存" sends the new address. */
	@Test
	public void ipSetLoadsLanIpAndSavesNewOne() throws Exception {
		onWifi("DCGEDU_112233");
		IPSetActivity a = open(IPSetActivity.class);
		onWifi("DCGEDU_112233");// the Wi-Fi state Android hands a receiver on registering
		waitFor("lanip", () -> "254".equals(text(a, R.id.ed_ip_4)));
		assertEquals("192.168.10.", text(a, R.id.ed_ip_1) + "." + text(a, R.id.ed_ip_2) + "." + text(a, R.id.ed_ip_3) + ".");
		((EditText) a.findViewById(R.id.ed_ip_4)).setText("1");
		click(a, R.id.tv_option);
		waitFor("set_lan_network", () -> shadowOf(a).peekNextStartedActivity() != null);
		assertEquals("配置成功！AP即将重启！请等待...", toast());
		assertStarted(a, WaitingActivity.class, 3);
		assertEquals("192.168.10.1", localAp().getAsJsonObject("lan").get("lanip").getAsString());
	}

	/** The LAN IP screen off the AP's Wi-Fi, with no profile of it saved: its key is asked for, then the LAN IP loads. */
	@Test
	public void ipSetAsksKeyOfUnsavedAp() throws Exception {
		onWifi("Home-Router");
		IPSetActivity a = open(IPSetActivity.class);
		waitFor("key asked", () -> texts(dialogView()).contains("请正确输入您的密码！"));
		View d = dialogView();
		((EditText) d.findViewById(R.id.ed_pwd)).setText("12345678");
		d.findViewById(R.id.btn_connect).performClick();
		waitFor("lanip", () -> "254".equals(text(a, R.id.ed_ip_4)));
	}

	/** The LAN IP screen with the AP out of range: three scans, then "没有搜索到当前的AP网络" and the search dialog closes. */
	@Test
	public void ipSetEndsSearchWithoutAp() throws Exception {
		onWifi("Home-Router");
		shadowOf(wifi).setScanResults(new ArrayList<>());
		open(IPSetActivity.class);
		assertTrue(ConnectDialog.getDialog().isShowing());
		waitFor("the search's end", () -> "没有搜索到当前的AP网络".equals(toast()));
		waitFor("the dialog closed", () -> ConnectDialog.getDialog() == null);
	}

	/** Reboot wait: Back is held off; at the timer's end "AP重启完成！" and the screen closes. */
	@Test
	public void rebootWaitEndsWithRebootDone() throws Exception {
		WaitingActivity a = open(WaitingActivity.class, new Intent(app, WaitingActivity.class).putExtra("activity_num", 1));
		assertEquals("AP重启", text(a, R.id.tv_title_name));
		a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals("请等待操作完成！", toast());
		hurry("WaitingActivity$TimeRunnable");
		waitFor("timer end", () -> a.isFinishing());
		assertEquals("AP重启完成！", toast());
		assertTrue(server.chnlRequests().isEmpty());
	}

	/** "您确定重启路由器吗？" → 确定 → CHNL reboot → WaitingActivity(1). */
	@Test
	public void restartRebootsApThroughChnl() throws Exception {
		SettingActivity s = open(SettingActivity.class);
		click(s, R.id.rl_ap_restart);
		assertTrue(texts(dialogView()).contains("您确定重启路由器吗？"));
		press("确定");
		waitFor("reboot", () -> shadowOf(s).peekNextStartedActivity() != null);
		assertEquals("Ap即将重启！请稍后...", toast());
		assertStarted(s, WaitingActivity.class, 1);
		assertEquals("POST /config/update_ap_config " + BOUND_MAC + ":{\"action\":\"reboot\"}", server.chnlRequests().get(0).toString());
	}

	/** Factory reset: reset → WaitingActivity(2) polls rs-status [0,0], then [0,1], then reboots. */
	@Test
	public void factoryResetWaitsUntilResetDone() throws Exception {
		SettingActivity s = open(SettingActivity.class);
		click(s, R.id.rl_default);
		assertTrue(texts(dialogView()).contains("您确定将路由器恢复出厂设置吗？"));
		press("确定");
		waitFor("reset", () -> shadowOf(s).peekNextStartedActivity() != null);
		assertEquals("配置成功！AP即将进行重置...", toast());
		assertEquals(2, shadowOf(s).peekNextStartedActivity().getIntExtra("activity_num", 0));
		WaitingActivity w = (WaitingActivity) next(s);
		assertEquals("AP恢复出厂设置", text(w, R.id.tv_title_name));
		List<String> tips = history(w.findViewById(R.id.tv_tips));
		waitFor("still resetting", () -> ShadowToast.showedToast("AP正在重置中..."));
		advance(5000);
		waitFor("reset done", () -> shadowOf(w).peekNextStartedActivity() != null);
		assertTrue(tips.contains("AP 重置完成，三秒后返回设置界面..."));
		assertTrue(ShadowToast.showedToast("AP 重置完成！即将重启AP更新操作"));
		assertStarted(w, WaitingActivity.class, 1);
		assertTrue(ShadowToast.showedToast("Ap即将重启！请稍后..."));
		assertEquals(List.of("reset", "rs-status", "rs-status", "reboot"), chnlActions());
		waitFor("the timer's end", () -> thread("WaitingActivity$TimeRunnable") == null);// stopped by the reset's end
	}

	/** A reset that runs out of time: the reboot takes over, and a status poll that then fails polls no more. */
	@Test
	public void resetTimeoutEndsStatusPolls() throws Exception {
		SettingActivity s = open(SettingActivity.class);
		click(s, R.id.rl_default);
		press("确定");
		waitFor("reset", () -> shadowOf(s).peekNextStartedActivity() != null);
		WaitingActivity w = (WaitingActivity) next(s);
		waitFor("still resetting", () -> ShadowToast.showedToast("AP正在重置中..."));// the next poll in 5 s
		hurry("WaitingActivity$TimeRunnable");
		waitFor("reboot", () -> shadowOf(w).peekNextStartedActivity() != null);
		assertStarted(w, WaitingActivity.class, 1);
		Constant.CHNL_SERVICE_ROOT_URL = "http://127.0.0.1:" + server.logPort();// no CHNL service there: requests fail
		ShadowToast.reset();
		advance(5000);
		waitFor("the poll's failure", () -> server.logRequests().toString().contains("rs-status") && volleyIdle());
		assertFalse(ShadowToast.showedToast("AP正在重置中..."));
	}

	/** The firmware check offers 2_1.4; DownloadActivity runs the upgrade chain to WaitingActivity(1). */
	@Test
	public void firmwareCheckUpgradesApTo214() throws Exception {
		BtApplication.getInstance().setApAlive(true);
		SettingActivity s = open(SettingActivity.class);
		click(s, R.id.rl_detection);
		waitFor("offer", () -> texts(dialogView()).contains("您确定升级至2_1.4版本吗？"));
		assertEquals("2_1.3", SharePreferenceUtils.getValueByString(app, "version"));
		press("确定");
		Activity d = next(s);
		assertTrue(d instanceof DownloadActivity);
		List<String> status = history(d.findViewById(R.id.tv_status));
		waitFor("upgrade", () -> {
			advance(1000);
			return shadowOf(d).peekNextStartedActivity() != null;
		});
		assertEquals(List.of("正在下载：", "校验版本...", "等待更新...", "正在更新...", "正在更新：", "升级完成，即将重启AP"),
				new ArrayList<>(new LinkedHashSet<>(status)));
		assertStarted(d, WaitingActivity.class, 1);
		assertEquals(List.of("check_sys_version", "update_ap_version", "process", "process", "process", "process", "invalidate",
				"sysupgrade"), chnlActions());
		assertEquals("2_1.4", localAp().get("version").getAsString());
	}

	/** The app update check; the update service's stand-in has nothing newer. */
	@Test
	public void appUpdateCheckSaysNoUpdate() {
		SettingActivity s = open(SettingActivity.class);
		click(s, R.id.rl_detection_app);
		assertEquals("暂无更新！", toast());
	}

	/** The AP's Wi-Fi schedule is loaded into wheels and boxes; "确定" sends it, refused while the AP is offline. */
	@Test
	public void wifiScheduleLoadsAndSaves() throws Exception {
		ForbidInternetActivity a = open(ForbidInternetActivity.class,
				new Intent(app, ForbidInternetActivity.class).putExtra("activity_num", 1));
		assertEquals("wifi开关", text(a, R.id.tv_title_name));
		waitFor("wifiConfig", () -> wheel(a, R.id.wv_min_end).getCurrentItem() == 30);
		assertEquals("7 0 22", wheel(a, R.id.wv_hour_star).getCurrentItem() + " " + wheel(a, R.id.wv_min_star).getCurrentItem() + " "
				+ wheel(a, R.id.wv_hour_end).getCurrentItem());
		assertTrue(((CheckBox) a.findViewById(R.id.cb_sunday)).isChecked());
		((CheckBox) a.findViewById(R.id.cb_sunday)).setChecked(false);
		wheel(a, R.id.wv_hour_end).setCurrentItem(21);
		click(a, R.id.tv_option);
		assertEquals("Ap当前已离线，请检查您的网络配置！", toast());
		assertEquals(1, server.logRequests().size());
		BtApplication.getInstance().setApAlive(true);// as CheckAPAliveService leaves it
		click(a, R.id.tv_option);
		waitFor("set", () -> "Wifi开关时间配置成功！".equals(toast()));
		assertEquals("{\"timeStart\":\"07:00\",\"timeStop\":\"21:30\",\"weekday\":[1,2,3,4,5,6]}", localAp().get("wifiConfig").toString());
	}

	/** The alive check sets BtApplication.isApAlive and broadcasts; 60 s later an offline AP clears it. */
	@Test
	public void apAliveServiceTracksTheAp() throws Exception {
		List<Intent> got = receive(CheckAPAliveService.class.getName());
		Robolectric.buildService(CheckAPAliveService.class, new Intent(app, CheckAPAliveService.class)).create().startCommand(0, 1);
		waitFor("alive", () -> got.size() == 1);
		assertTrue(BtApplication.getInstance().isApAlive());
		assertEquals("POST /config/check_ap_alive " + BOUND_MAC, server.chnlRequests().get(0).toString());
		synchronized (server) {
			localAp().addProperty("alive", false);
		}
		advance(60000);
		waitFor("offline", () -> got.size() == 2);
		assertFalse(BtApplication.getInstance().isApAlive());
	}

	/** On start MainActivity's AP update check finds 2_1.4 for an AP on 2_1.3 and shows the mark. */
	@Test
	public void mainShowsMarkForNewerFirmware() throws Exception {
		MainActivity m = open(MainActivity.class);
		waitFor("update info", () -> BtApplication.getInstance().isHaveApUpdateInfo());
		assertEquals(View.VISIBLE, m.findViewById(R.id.view_mark).getVisibility());
		assertTrue(server.chnlRequests().toString().contains("/config/check_sys_version " + BOUND_MAC + ":{\"version\":\"2_1.3\"}"));
	}

	/** matchVersion: the app's versionName 1.0 is never compared, so an AP of another major (2) keeps the user on Main. */
	@Test
	public void app10MatchesAnyApVersion() throws Exception {
		SharePreferenceUtils.savePreferences(app, "version", "2_1.3");
		MainActivity m = open(MainActivity.class);
		assertNull(shadowOf(m).peekNextStartedActivity());
		assertTrue(BtApplication.getInstance().isVersionMatch());
	}

	/** matchVersion: an app of major 3 on an AP of major 2 goes to settings, where the AP actions are gated. */
	@Test
	public void otherMajorSendsToGatedSettings() throws Exception {
		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionName = "3_1.0";
		MainActivity m = open(MainActivity.class);
		waitFor("version match", () -> shadowOf(m).peekNextStartedActivity() != null);
		assertFalse(BtApplication.getInstance().isVersionMatch());
		Activity s = next(m);
		assertTrue(s instanceof SettingActivity);
		assertTrue(texts(dialogView()).contains("Ap的版本与App的版本不匹配，请将它们升级到最新的版本！！"));
		for (int id : new int[] { R.id.rl_up_ap, R.id.rl_wireless, R.id.rl_ip, R.id.rl_ap_restart, R.id.rl_wifi, R.id.rl_default }) {
			ShadowToast.reset();
			click(s, id);
			assertEquals("请先将AP与APP升级到最新版本！", toast());
		}
		assertNull(shadowOf(s).peekNextStartedActivity());
	}

	/** Main starts UpdateService, which offers the new firmware; "升级" starts DownloadApService, which upgrades the AP. */
	@Test
	public void updateServicesUpgradeTheAp() throws Exception {
		BtApplication.getInstance().setApAlive(true);
		List<Intent> got = receive(DownloadApService.DOWNLOAD_ACTION);
		open(MainActivity.class);
		Intent update;
		do update = shadowOf(app).getNextStartedService(); while (!UpdateService.class.getName().equals(update.getComponent().getClassName()));
		Robolectric.buildService(UpdateService.class, update).create().startCommand(0, 1);
		waitFor("offer", () -> texts(dialogView()).contains("发现AP新版本，是否需要升级？"));
		assertEquals(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT, dialog().getWindow().getAttributes().type);// shown from a service
		press("升级");
		assertEquals("正在为您升级，请稍后...", toast());
		Intent start = shadowOf(app).getNextStartedService();
		assertEquals(DownloadApService.class.getName(), start.getComponent().getClassName());
		Robolectric.buildService(DownloadApService.class, start).create().startCommand(0, 1);
		waitFor("upgrade", () -> {
			advance(1000);
			return got.size() == 6;
		});
		List<String> statuses = new ArrayList<>();
		for (Intent i : got) statuses.add(i.getExtras().get("status") + (i.hasExtra("process") ? "/" + i.getIntExtra("process", 0) : ""));
		assertEquals(List.of("1/25", "1/50", "1/75", "1/100", "2", "4"), statuses);
		assertEquals("2_1.4", localAp().get("version").getAsString());
	}

	/** On the AP's Wi-Fi, VerifyApNetwork gives this phone green mode once; the AP then has it online. */
	@Test
	public void verifyGivesThePhoneGreenModeOnce() throws Exception {
		onWifi("DCGEDU_112233");
		List<String> told = new ArrayList<>();
		VerifyApNetwork.VerifyCompleteListener l = new VerifyApNetwork.VerifyCompleteListener() {
			public void onComplete() {
				told.add("ok");
			}

			public void onFail(String error) {
				told.add(error);
			}
		};
		VerifyApNetwork.verify(app, l, false);
		waitFor("verified", () -> told.size() == 1);
		VerifyApNetwork.verifyOption(app, l, false);// within five minutes verify itself asks no more
		waitFor("verified again", () -> told.size() == 2);
		assertEquals(List.of("ok", "ok"), told);
		List<String> actions = new ArrayList<>();
		for (StubServer.Req r : server.apRequests()) actions.add(r.path);
		assertEquals(List.of("get_client_device", "set_client_mode", "get_client_device"), actions);
		assertEquals("green", localAp().getAsJsonObject("phone").get("mode").getAsString());
	}

	// ---------------------------------------------------------------- rules and error paths

	/** The CHNL ints are 4-byte big-endian; a reply too short for an int reads as -1 (never success). */
	@Test
	public void chnlIntsAreBigEndian() {
		assertEquals(1, ByteOptionUtils.byteArrayToInt(new byte[] { 0, 0, 0, 1 }, 0));
		assertArrayEquals(new int[] { 0, 100 }, ByteOptionUtils.byteArrayToIntArray(new byte[] { 0, 0, 0, 0, 0, 0, 0, 100 }, 0));
		assertEquals(-1, ByteOptionUtils.byteArrayToInt(new byte[] { 0, 0 }, 0));
	}

	/** Settings: an AP already on the newest firmware, a refused reboot and an unreachable CHNL service. */
	@Test
	public void settingsShowChnlFailures() throws Exception {
		synchronized (server) {
			localAp().addProperty("version", "2_1.4");
		}
		SettingActivity s = open(SettingActivity.class);
		click(s, R.id.rl_detection);
		waitFor("no update", () -> "当前暂无更新版本".equals(toast()));
		SharePreferenceUtils.savePreferences(app, "ap_mac", "AA-BB-CC-00-00-00");// an AP the CHNL service does not know
		click(s, R.id.rl_ap_restart);
		press("确定");
		waitFor("refused", () -> "Ap重启失败！".equals(toast()));
		server.stop();
		click(s, R.id.rl_ap_restart);
		press("确定");
		waitFor("unreachable", () -> "建立连接失败,请稍后重试！".equals(toast()));
		assertNull(shadowOf(s).peekNextStartedActivity());
	}

	/** DownloadActivity: the AP refuses the download three times → "升级失败，点击返回！" and the page closes. */
	@Test
	public void refusedDownloadEndsUpgrade() throws Exception {
		SharePreferenceUtils.savePreferences(app, "version", "2_1.3");
		SharePreferenceUtils.savePreferences(app, "request", "{\"version\":\"2_1.3\"}");// no newer version
		DownloadActivity d = open(DownloadActivity.class);
		waitFor("fail", () -> texts(dialogView()).contains("升级失败，点击返回！"));
		assertEquals(List.of("update_ap_version", "update_ap_version", "update_ap_version"), chnlActions());
		dialogView().findViewById(R.id.btn_confirm).performClick();
		waitFor("page closed", () -> {
			advance(500);
			return d.isFinishing();
		});
		assertEquals("", SharePreferenceUtils.getValueByString(app, "request"));
	}

	/** Joining the AP with a saved profile whose key is wrong asks for the key, once after each wrong key; the right one joins. */
	@Test
	public void wrongSavedKeyAsksForKey() throws Exception {
		onWifi("Home-Router");
		saveProfile("DCGEDU_112233", "00000000");
		saveProfile("Home-Router", "home-key");// (Robolectric hands a re-added network a removed one's id otherwise)
		SetRouterPwdActivity a = open(SetRouterPwdActivity.class);
		waitFor("key asked", () -> texts(dialogView()).contains("请正确输入您的密码！"));
		View wrong = dialogView();
		((EditText) wrong.findViewById(R.id.ed_pwd)).setText("11111111");
		wrong.findViewById(R.id.btn_connect).performClick();
		waitFor("key asked again", () -> dialogView() != wrong && texts(dialogView()).contains("请正确输入您的密码！"));
		int asking = 0;
		for (Dialog shown : ShadowDialog.getShownDialogs())
			if (shown.isShowing() && texts(shown.getWindow().getDecorView()).contains("请正确输入您的密码！")) asking++;
		assertEquals(1, asking);
		View d = dialogView();
		((EditText) d.findViewById(R.id.ed_pwd)).setText("12345678");
		d.findViewById(R.id.btn_connect).performClick();
		waitFor("join", () -> "DCGEDU_112233".equals(text(a, R.id.tv_ssid_name)));
	}

	// ---------------------------------------------------------------- helpers

	private void click(Activity a, int id) {
		click(a.getWindow().getDecorView(), id);
	}

	private View dialogView() {
		return dialog() == null ? new View(app) : dialog().getWindow().getDecorView();
	}

	/** Presses the latest dialog's button that carries the label as its tag (ConnectDialog.createTipsDialog). */
	private void press(String label) {
		dialogView().findViewWithTag(label).performClick();
	}

	private static WheelView wheel(Activity a, int id) {
		return (WheelView) a.findViewById(id);
	}

	private static void assertStarted(Activity from, Class<?> cls, int activityNum) {
		Intent i = shadowOf(from).peekNextStartedActivity();
		assertEquals(cls.getName(), i.getComponent().getClassName());
		assertEquals(activityNum, i.getIntExtra("activity_num", 0));
	}

	/** The CHNL requests by their action (the path's last part, or the "action" of the body). */
	private List<String> chnlActions() {
		List<String> l = new ArrayList<>();
		for (StubServer.Req r : server.chnlRequests()) {
			int a = r.body.indexOf("\"action\":\"");
			l.add(a < 0 ? r.path.substring(r.path.lastIndexOf('/') + 1) : r.body.substring(a + 10, r.body.indexOf('"', a + 10)));
		}
		return l;
	}

	private void saveProfile(String ssid, String key) {
		WifiConfiguration c = new WifiConfiguration();
		c.SSID = "\"" + ssid + "\"";
		c.preSharedKey = "\"" + key + "\"";
		c.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);
		wifi.addNetwork(c);
	}

	private List<Intent> receive(String action) {
		List<Intent> got = new ArrayList<>();
		app.registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				got.add(intent);
			}
		}, new IntentFilter(action));
		return got;
	}

	/** Every text the view is given from now on. */
	private static List<String> history(TextView v) {
		List<String> l = new ArrayList<>();
		v.addTextChangedListener(new TextWatcher() {
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			public void afterTextChanged(Editable s) {
				l.add(s.toString());
			}
		});
		return l;
	}

	/**
	 * Runs a screen's timer thread (500 ms real sleeps, up to 2 minutes) to its end at once: each
	 * interrupt cuts one sleep short, and the thread counts it as slept.
	 */
	private void hurry(String runnable) throws InterruptedException {
		waitFor(runnable, () -> thread(runnable) != null);
		for (Thread t; (t = thread(runnable)) != null;)
			while (t.isAlive()) t.interrupt();
	}

	/** No Volley network thread holds a request whose answer is not yet posted to the main looper. */
	private static boolean volleyIdle() {
		for (StackTraceElement[] stack : Thread.getAllStackTraces().values()) {
			boolean dispatcher = false, waiting = false;
			for (StackTraceElement s : stack) {
				dispatcher |= s.getClassName().equals("com.android.volley.NetworkDispatcher");
				waiting |= s.getMethodName().equals("take");
			}
			if (dispatcher && !waiting) return false;
		}
		return true;
	}

	private static Thread thread(String runnable) {
		for (Map.Entry<Thread, StackTraceElement[]> e : Thread.getAllStackTraces().entrySet())
			for (StackTraceElement s : e.getValue())
				if (s.getClassName().endsWith(runnable)) return e.getKey();
		return null;
	}
}
