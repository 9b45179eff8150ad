package com.galnovik.educloud.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.SeekBar;
import com.galnovik.educloud.AppTestBase;
import com.galnovik.educloud.R;
import com.galnovik.educloud.service.CheckAPAliveService;
import com.galnovik.educloud.stub.StubServer;
import com.galnovik.educloud.ui.learn.LearnTypeActivity;
import com.galnovik.educloud.ui.mode.GreenActivity;
import com.galnovik.educloud.ui.mode.LearnActivity;
import com.galnovik.educloud.ui.mode.ModeActivity;
import com.galnovik.educloud.ui.mode.TimeRuleActivity;
import com.galnovik.educloud.ui.track.TrackActivity;
import com.galnovik.educloud.utils.SharePreferenceUtils;
import com.galnovik.educloud.view.BarChatView;
import com.galnovik.educloud.view.PieChatView;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** A signed-in user's view and control of the devices on the bound AP. */
public class DeviceTest extends AppTestBase {

	/** Home lists the AP's devices without this phone, saves the count and shows the AP alive. */
	@Test
	@Config(qualifiers = "h1000dp")// tall enough for every row
	public void homeListsTheDevicesOnTheAp() throws Exception {
		synchronized (server) {// this phone (Wi-Fi MAC 5c:e0:c5:00:00:01) is on the AP too
			devices().add(JsonParser.parseString("{\"name\":\"我的手机\",\"mac\":\"5C-E0-C5-00-00-01\",\"mode\":0,\"status\":1}"));
		}
		MainActivity m = home();
		assertEquals("3", text(m, R.id.tv_count));
		assertEquals(3, SharePreferenceUtils.getValueByint(app, "devices"));
		Intent check = shadowOf(app).getNextStartedService();
		assertEquals(CheckAPAliveService.class.getName(), check.getComponent().getClassName());
		runApCheck(check);
		assertEquals("已连接", text(m, R.id.tv_connect_state));
		advance(20000);// the list refreshes itself, now with the AP alive: modes and online devices open
		waitFor("online devices open", () -> texts(list(m)).contains("口算练习"));// a child row: only the refresh brings it
		String shown = texts(list(m));
		inOrder(shown, "孩子的pad", "绿色模式", "口算练习", "动画乐园", "小学同步课堂", "小游戏大全", "老公的手机", "学习模式", "新闻早知道", "未识别的设备");
		assertFalse(shown, shown.contains("我的手机"));
	}

	/** Pulling the list down, as slowly as a finger, refreshes it; the row under the finger is neither opened nor long-pressed. */
	@Test
	public void homePullToRefreshOpensNoRow() throws Exception {
		MainActivity m = home();
		ListView lv = list(m);
		View row = row(lv, "孩子的pad");
		int before = count("/app/get/client");
		long t = SystemClock.uptimeMillis();
		float x = row.getWidth() / 2f, y = row.getTop() + row.getHeight() / 2f;
		for (int i = 0; i <= 10; i++) {// 1.25 s down, past the long-press time
			int action = i == 0 ? MotionEvent.ACTION_DOWN : i == 10 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
			MotionEvent e = MotionEvent.obtain(t, SystemClock.uptimeMillis(), action, x, y + i * 40, 0);
			lv.dispatchTouchEvent(e);
			e.recycle();
			advance(125);
		}
		advance(1000);
		waitFor("refreshed", () -> count("/app/get/client") > before);
		assertNull(shadowOf(m).peekNextStartedActivity());
		assertFalse("a dialog shows", dialog().isShowing());// the loading dialog of the first load, long closed
	}

	/** A refresh answered while Home is paused empties the list and tells it so; back on Home it fills again. */
	@Test
	public void homePollAnsweredWhilePaused() throws Exception {
		signedIn();
		onWifi("Home-Router");
		ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
		MainActivity m = c.get();
		ExpandableListView lv = (ExpandableListView) list(m);
		waitFor("device list", () -> texts(lv).contains("孩子的pad"));
		synchronized (server) {// the stand-in answers nothing until Home is paused
			// The list's own refresh goes out 20 s after the later of the two start-up loads (onCreateView
			// and onResume) is answered, and that answer may come in while the clock runs.
			advance(40000);
			c.pause();// e.g. a screen that lets Home show through comes on top
		}
		waitFor("refresh answered", () -> lv.getExpandableListAdapter().getGroupCount() == 0);
		assertEquals("rows the list knows of", lv.getAdapter().getCount(), lv.getCount());// else a redraw or a tap on a row it still shows fails
		c.resume();
		waitFor("device list again", () -> texts(lv).contains("孩子的pad"));
	}

	/** Unticking an app, then a site, under a device blocks it and the list drops it. */
	@Test
	public void homeSwitchBlocksAnAppAndASite() throws Exception {
		MainActivity m = home();
		runApCheck(new Intent(app, CheckAPAliveService.class));
		advance(20000);
		waitFor("devices open", () -> texts(list(m)).contains("口算练习"));
		childSwitch(m, "口算练习").performClick();
		waitFor("app blocked", () -> "拦截成功！".equals(toast()));
		assertEquals("[{\"appid\":\"com.example.math\",\"type\":1}]", body("/app/set/appListConfig").get("appList").getAsString());
		waitFor("app gone", () -> !texts(list(m)).contains("口算练习"));
		ShadowToast.reset();
		childSwitch(m, "小游戏大全").performClick();
		waitFor("site blocked", () -> "拦截成功！".equals(toast()));
		assertEquals("[{\"url\":\"www.games.example\",\"type\":1,\"name\":\"\"}]", body("/app/set/urlListConfig").get("urlList").getAsString());
		waitFor("site gone", () -> !texts(list(m)).contains("小游戏大全"));
	}

	/** A long press on a device asks, and opens nothing; 确定 puts it on the not-followed list. */
	@Test
	public void homeLongPressStopsFollowingADevice() throws Exception {
		MainActivity m = home();
		ListView lv = list(m);
		View row = row(lv, "老公的手机");
		long t = SystemClock.uptimeMillis();
		float x = row.getWidth() / 2f, y = row.getTop() + row.getHeight() / 2f;
		for (int action : new int[] { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP }) {// a finger held on the row past the long-press time
			MotionEvent e = MotionEvent.obtain(t, SystemClock.uptimeMillis(), action, x, y, 0);
			lv.dispatchTouchEvent(e);
			e.recycle();
			advance(action == MotionEvent.ACTION_DOWN ? 2 * ViewConfiguration.getLongPressTimeout() : 100);
		}
		assertNull("the row opened too", shadowOf(m).peekNextStartedActivity());
		View d = dialog().getWindow().getDecorView();
		assertEquals("您确定不再关注老公的手机这个终端吗？", text(d, R.id.tv_msg));
		click(d, R.id.posive);
		waitFor("followed no more", () -> "添加不再关注名单成功".equals(toast()));
		assertEquals("11-22-33-44-55-77", body("/app/set/addAttention").get("client").getAsString());
		assertTrue(device("11-22-33-44-55-77").has("hidden"));
	}

	/** Tapping a device opens its mode screen, which shows today's green-mode time. */
	@Test
	public void tappingADeviceShowsItsGreenTime() throws Exception {
		MainActivity m = home();
		ListView lv = list(m);
		View row = row(lv, "孩子的pad");
		int pos = lv.getPositionForView(row);
		lv.performItemClick(row, pos, lv.getItemIdAtPosition(pos));
		Activity mode = next(m);
		assertEquals(ModeActivity.class, mode.getClass());
		assertEquals("孩子的pad", text(mode, R.id.tv_title_name));
		assertTrue(((CheckBox) mode.findViewById(R.id.cb_green_mode)).isChecked());
		waitFor("green time", () -> "2时5分".equals(text(mode, R.id.tv_use_time)));
		assertEquals(CHILD_MAC, body("/app/get/greenModeTime").get("client").getAsString());
	}

	/** Leaving the mode screen and coming back within the minute keeps one green-time poll a minute. */
	@Test
	public void modeScreenPollsOnceAMinuteAfterReturning() throws Exception {
		signedIn();
		Intent i = withMac(ModeActivity.class).putExtra("name", "孩子的pad").putExtra("mode", 0).putExtra("status", 1);
		ActivityController<ModeActivity> c = Robolectric.buildActivity(ModeActivity.class, i).setup();
		ModeActivity mode = c.get();
		waitFor("green time", () -> "2时5分".equals(text(mode, R.id.tv_use_time)));
		synchronized (server) {
			device(CHILD_MAC).addProperty("greenTime", 130);
		}
		advance(30000);
		c.pause();
		c.resume();
		waitFor("polled on return", () -> "2时10分".equals(text(mode, R.id.tv_use_time)));
		int before = count("/app/get/greenModeTime");
		advance(30000);// the minute after the first poll ends
		synchronized (server) {
			device(CHILD_MAC).addProperty("greenTime", 135);
		}
		advance(30100);// the minute after the poll on return ends
		waitFor("polled again", () -> "2时15分".equals(text(mode, R.id.tv_use_time)));
		assertEquals(before + 1, count("/app/get/greenModeTime"));
	}

	/** The pencil renames the device; confirming with no name asks for one. */
	@Test
	public void renamingADevice() throws Exception {
		ModeActivity mode = mode();
		click(mode.getWindow().getDecorView(), R.id.img_edit);
		View d = dialog().getWindow().getDecorView();
		assertEquals("请选择设备名称", text(d, R.id.tv_tips));
		click(d, R.id.btn_confirm);
		assertEquals("请输入想要设定的名字！", toast());
		ListView names = d.findViewById(R.id.listView);
		waitFor("names listed", () -> names.getChildCount() == 4);
		View own = names.getChildAt(3);
		names.performItemClick(own, 3, 3);
		((EditText) own.findViewById(R.id.ed_name)).setText("小明的平板");
		click(d, R.id.btn_confirm);
		waitFor("renamed", () -> "提交成功！".equals(toast()));
		assertEquals("小明的平板", text(mode, R.id.tv_title_name));
		assertEquals("小明的平板", device(CHILD_MAC).get("name").getAsString());
	}

	/** Ticking learn mode while the AP is alive sets it; while offline nothing is sent. */
	@Test
	public void switchingGreenAndLearnMode() throws Exception {
		ModeActivity mode = mode();
		runApCheck(new Intent(app, CheckAPAliveService.class));
		CheckBox green = mode.findViewById(R.id.cb_green_mode), learn = mode.findViewById(R.id.cb_learn_mode);
		learn.performClick();
		waitFor("learn mode set", () -> "学习模式设置成功！".equals(toast()));
		assertEquals("{\"SN\":\"" + BOUND_SN + "\",\"client\":\"" + CHILD_MAC + "\",\"mode\":1}", last("/app/set/mode").body);
		assertFalse(green.isChecked());
		assertEquals(1, device(CHILD_MAC).get("mode").getAsInt());
		synchronized (server) {
			bound().addProperty("alive", false);
		}
		runApCheck(new Intent(app, CheckAPAliveService.class));
		green.performClick();
		assertEquals("AP已离线，无法下发配置！", toast());
		assertEquals(1, count("/app/set/mode"));
	}

	/** The time rule shows the forbidden window and split; the seek bar and the window screen save it. */
	@Test
	public void timeRulesShowAndSave() throws Exception {
		signedIn();
		TimeRuleActivity tr = open(TimeRuleActivity.class, withMac(TimeRuleActivity.class));
		waitFor("rule loaded", () -> "获取配置信息成功！".equals(toast()));
		assertEquals("22:00-06:00", text(tr, R.id.tv_forbid));
		assertEquals("绿色时间:4小时", text(tr, R.id.tv_green_time));
		assertEquals("学习时间:11小时", text(tr, R.id.tv_learn_time));
		drag(tr.findViewById(R.id.sb_process), 0.5f);
		waitFor("saved", () -> "时间控制配置成功！".equals(toast()));
		int duration = device(CHILD_MAC).getAsJsonObject("timeConfig").get("duration").getAsInt();
		assertTrue("duration " + duration, duration > 30);
		ShadowToast.reset();
		click(tr.getWindow().getDecorView(), R.id.rl_forbid);
		Activity forbid = next(tr);
		assertEquals("22:00-06:00", forbid.getIntent().getStringExtra("forbid_time"));
		((CheckBox) forbid.findViewById(R.id.cb_saturday)).performClick();
		click(forbid.getWindow().getDecorView(), R.id.tv_option);
		assertEquals(49, shadowOf(forbid).getResultCode());
		shadowOf(tr).receiveResult(forbid.getIntent(), 49, shadowOf(forbid).getResultIntent());
		waitFor("window saved", () -> "时间控制配置成功！".equals(toast()));
		assertEquals("[1,2,3,4,5,6]", body("/app/set/timeConfig").get("weekday").getAsString());
		assertEquals("[1,2,3,4,5,6]", device(CHILD_MAC).getAsJsonObject("timeConfig").get("weekday").toString());
	}

	/** Green mode lists the recent apps, blocked ones unticked; a tap allows one. */
	@Test
	public void greenModeAllowsABlockedApp() throws Exception {
		signedIn();
		GreenActivity g = open(GreenActivity.class, withMac(GreenActivity.class));
		ListView lv = g.findViewById(R.id.listView);
		waitFor("apps", () -> texts(lv).contains("方块世界"));
		assertTrue(((CheckBox) row(lv, "口算练习").findViewById(R.id.cb_intercept)).isChecked());
		CheckBox blocks = row(lv, "方块世界").findViewById(R.id.cb_intercept);
		int at = lv.getPositionForView(blocks);
		assertFalse(blocks.isChecked());
		blocks.performClick();
		waitFor("allowed", () -> "添加配置成功！".equals(toast()));
		assertEquals("[{\"appid\":\"com.example.blocks\",\"type\":0}]", body("/app/set/appListConfig").get("appList").getAsString());
		assertTrue(blocks.isChecked());
		// scrolled off and back: the row is bound again from what the list holds
		waitFor("row bound as saved", () -> ((CheckBox) lv.getAdapter().getView(at, null, lv).findViewById(R.id.cb_intercept)).isChecked());
	}

	/** Learn mode → 教育资源 → 小学 lists the preset primary-school sites. */
	@Test
	public void learnModeListsPresetSites() throws Exception {
		signedIn();
		Activity learn = open(LearnActivity.class, withMac(LearnActivity.class));
		click(learn.getWindow().getDecorView(), R.id.rl_learn);
		Activity types = next(learn);
		assertEquals("教育资源", text(types, R.id.tv_title_name));
		click(types.getWindow().getDecorView(), R.id.rl_primary);
		Activity list = next(types);
		ListView lv = list.findViewById(R.id.listView);
		waitFor("sites", () -> texts(lv).contains("口算天天练"));
		assertEquals("小学", text(list, R.id.tv_title_name));
		assertTrue(texts(lv).contains("小学同步课堂\nwww.xiaoxue.example\n"));
		assertEquals("1", body("/app/get/urlPreList").get("classid").getAsString());
	}

	/** 我的 lists the device's own sites; add, edit and delete one (the AP alive). */
	@Test
	public void ownLearningSitesAddEditDelete() throws Exception {
		Activity list = ownSites();
		ListView lv = list.findViewById(R.id.listView);
		View root = list.getWindow().getDecorView();
		assertEquals("手动添加", text(list, R.id.tv_option));
		click(root, R.id.tv_option);
		((EditText) list.findViewById(R.id.ed_address)).setText("www.pinyin.example");
		((EditText) list.findViewById(R.id.ed_name)).setText("拼音乐园");
		click(root, R.id.btn_confirm);
		waitFor("added", () -> texts(lv).contains("拼音乐园"));
		assertEquals("添加配置成功！", toast());
		assertEquals("[{\"url\":\"www.pinyin.example\",\"type\":1,\"name\":\"拼音乐园\"}]", body("/app/set/urlListConfig").get("urlList").getAsString());
		runApCheck(new Intent(app, CheckAPAliveService.class));
		menu(row(lv, "在线字典"), 0);// 修改
		assertEquals("www.dictionary.example", text(root, R.id.ed_address));
		((EditText) list.findViewById(R.id.ed_name)).setText("在线词典");
		click(root, R.id.btn_confirm);
		waitFor("edited", () -> texts(lv).contains("在线词典"));
		assertEquals("修改配置成功！", toast());
		menu(row(lv, "拼音乐园"), 1);// 删除
		waitFor("deleted", () -> !texts(lv).contains("拼音乐园"));
		assertEquals("删除配置成功！", toast());
		assertTrue(body("/app/set/deleteListConfig").get("urlList").getAsString().contains("www.pinyin.example"));
	}

	/** The track shows month apps and classes, then the week's, then today's visits. */
	@Test
	public void trackByMonthWeekAndDay() throws Exception {
		signedIn();
		TrackActivity t = open(TrackActivity.class, withMac(TrackActivity.class));
		waitFor("month", () -> bars(t).size() == 3);
		assertEquals("口算练习", bars(t).get(0).name);
		assertEquals(720, bars(t).get(0).num);
		assertEquals("学习", ((PieChatView) t.findViewById(R.id.pieChatView)).getList().get(0).getInfo());
		click(t.getWindow().getDecorView(), R.id.tv_week);
		waitFor("week", () -> bars(t).size() == 3 && bars(t).get(0).num == 180);
		assertEquals(1, count("/app/get/trackWeek"));
		click(t.getWindow().getDecorView(), R.id.tv_day);
		waitFor("day", () -> t.findViewById(R.id.listView) != null && texts(t.findViewById(R.id.listView)).contains("18:45"));
		assertTrue(texts(t.findViewById(R.id.listView)).contains("口算练习\n08:10\n"));
	}

	// ------------------------------------------------------------ rules the jobs rest on

	/** A rejected set (status 0) shows the server's info and a transport error its message; the switch reverts. */
	@Test
	public void failedSetShowsWhyAndRevertsTheSwitch() throws Exception {
		signedIn();
		GreenActivity g = open(GreenActivity.class, withMac(GreenActivity.class));
		ListView lv = g.findViewById(R.id.listView);
		waitFor("apps", () -> texts(lv).contains("口算练习"));
		CheckBox math = row(lv, "口算练习").findViewById(R.id.cb_intercept);
		synchronized (server) {// the device has left the AP
			bound().getAsJsonArray("devices").remove(device(CHILD_MAC));
		}
		math.performClick();
		waitFor("rejected", () -> ("终端不存在：" + CHILD_MAC).equals(toast()));
		assertTrue(math.isChecked());
		server.stop();
		math.performClick();
		waitFor("unreachable", () -> "建立连接失败,请稍后重试！".equals(toast()));
		assertTrue(math.isChecked());
	}

	/** Home with the AP offline: the label says so, modes are hidden, and an offline device comes last. */
	@Test
	public void homeOfflineApAndOfflineDeviceLast() throws Exception {
		synchronized (server) {
			bound().addProperty("alive", false);
			JsonArray d = devices();
			d.add(d.remove(0));// the server lists the offline one before an online one
			d.add(d.remove(0));
		}
		MainActivity m = home();
		runApCheck(shadowOf(app).getNextStartedService());
		assertEquals("Ap已离线", text(m, R.id.tv_connect_state));
		String shown = texts(list(m));
		inOrder(shown, "孩子的pad", "老公的手机", "未识别的设备");
		assertFalse(shown, shown.contains("模式") || shown.contains("口算练习"));
	}

	/** A device without a rule: 未设置, and releasing the seek bar asks for a window instead of saving. */
	@Test
	public void timeRuleWithoutWindowDoesNotSave() throws Exception {
		synchronized (server) {
			device("11-22-33-44-55-88").remove("timeConfig");
		}
		signedIn();
		Intent i = new Intent(app, TimeRuleActivity.class).putExtra("mac", "11-22-33-44-55-88");
		TimeRuleActivity tr = open(TimeRuleActivity.class, i);
		waitFor("rule refused", () -> "未设置".equals(text(tr, R.id.tv_forbid)));
		assertEquals("该终端未设置时间规则", toast());
		drag(tr.findViewById(R.id.sb_process), 0.5f);
		assertEquals("请修改禁止上网时间段！", toast());
		assertEquals(0, count("/app/set/timeConfig"));
	}

	/** Own sites: a malformed address is refused, and edit/delete are refused while the AP is offline. */
	@Test
	public void ownSitesRefuseBadAddressAndOfflineChanges() throws Exception {
		Activity list = ownSites();
		ListView lv = list.findViewById(R.id.listView);
		View root = list.getWindow().getDecorView();
		click(root, R.id.tv_option);
		((EditText) list.findViewById(R.id.ed_address)).setText("http://www.pinyin.example");
		((EditText) list.findViewById(R.id.ed_name)).setText("拼音乐园");
		click(root, R.id.btn_confirm);
		assertEquals("您输入的网址格式不正确！请校验后重新输入！", toast());
		menu(row(lv, "在线字典"), 1);// 删除, the AP not known alive
		assertEquals("Ap当前已离线，请检查您的网络配置！", toast());
		assertEquals(0, count("/app/set/urlListConfig") + count("/app/set/deleteListConfig"));
	}

	// ------------------------------------------------------------ helpers

	/** The signed-in user on the Home tab, the device list loaded. */
	private MainActivity home() throws Exception {
		signedIn();
		onWifi("Home-Router");
		MainActivity m = open(MainActivity.class);
		waitFor("device list", () -> texts(list(m)).contains("孩子的pad"));
		return m;
	}

	/** ModeActivity for the child device, with the extras HomeFragment gives it. */
	private ModeActivity mode() throws Exception {
		signedIn();
		Intent i = withMac(ModeActivity.class).putExtra("name", "孩子的pad").putExtra("mode", 0).putExtra("status", 1);
		ModeActivity mode = open(ModeActivity.class, i);
		waitFor("green time", () -> "2时5分".equals(text(mode, R.id.tv_use_time)));
		return mode;
	}

	/** LearnTypeActivity → 我的: the child device's own sites. */
	private Activity ownSites() throws Exception {
		signedIn();
		Activity types = open(LearnTypeActivity.class, withMac(LearnTypeActivity.class));
		click(types.getWindow().getDecorView(), R.id.rl_mine);
		Activity list = next(types);
		waitFor("own sites", () -> texts(list.findViewById(R.id.listView)).contains("在线字典"));
		return list;
	}

	private Intent withMac(Class<?> cls) {
		return new Intent(app, cls).putExtra("mac", CHILD_MAC);
	}

	/** Runs the AP check as Android runs a started service, until its broadcast is out. */
	private void runApCheck(Intent intent) throws Exception {
		final boolean[] told = { false };
		app.registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent i) {
				told[0] = true;
			}
		}, new IntentFilter(CheckAPAliveService.class.getName()));
		Robolectric.buildService(CheckAPAliveService.class, intent).create().startCommand(0, 1);
		waitFor("AP check", () -> told[0]);
	}

	private static void inOrder(String shown, String... texts) {
		int at = -1;
		for (String t : texts) {
			int i = shown.indexOf(t, at + 1);
			assertTrue(t + " not after " + at + " in\n" + shown, i > at);
			at = i;
		}
	}

	private static ListView list(Activity a) {
		return a.findViewById(R.id.listView);
	}

	/** The list row that shows the given text. */
	private static View row(ViewGroup list, String text) {
		for (int i = 0; i < list.getChildCount(); i++) {
			if (("\n" + texts(list.getChildAt(i))).contains("\n" + text + "\n")) return list.getChildAt(i);
		}
		throw new AssertionError("no row " + text + " in\n" + texts(list));
	}

	private CheckBox childSwitch(Activity m, String name) {
		return row(list(m), name).findViewById(R.id.cb_switch);
	}

	/** Long-presses a row and picks the context menu's item at index. */
	private void menu(View row, int index) {
		assertTrue(row.performLongClick());
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(index);
	}

	/** Drags the seek bar's thumb to the given fraction, as a finger does. */
	private void drag(SeekBar sb, float to) {
		long t = SystemClock.uptimeMillis();
		float x = sb.getPaddingLeft() + (sb.getWidth() - sb.getPaddingLeft() - sb.getPaddingRight()) * to, y = sb.getHeight() / 2f;
		for (int action : new int[] { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP }) {
			MotionEvent e = MotionEvent.obtain(t, t, action, x, y, 0);
			sb.dispatchTouchEvent(e);
			e.recycle();
		}
	}

	private static List<BarChatView.ChatItem> bars(Activity a) {
		ArrayList<BarChatView.ChatItem> items = ((BarChatView) a.findViewById(R.id.barChatView)).getItems();
		return items == null ? new ArrayList<BarChatView.ChatItem>() : items;
	}

	private JsonObject bound() {
		for (JsonElement e : server.state().getAsJsonArray("aps")) {
			if (e.getAsJsonObject().get("SN").getAsString().equals(BOUND_SN)) return e.getAsJsonObject();
		}
		throw new AssertionError("no bound AP");
	}

	private JsonArray devices() {
		return bound().getAsJsonArray("devices");
	}

	private JsonObject device(String mac) {
		for (JsonElement e : devices()) {
			if (e.getAsJsonObject().get("mac").getAsString().equals(mac)) return e.getAsJsonObject();
		}
		throw new AssertionError("no device " + mac);
	}

	private StubServer.Req last(String path) {
		StubServer.Req last = null;
		for (StubServer.Req r : server.logRequests()) if (r.path.equals(path)) last = r;
		assertTrue("no request to " + path, last != null);
		return last;
	}

	private JsonObject body(String path) {
		return JsonParser.parseString(last(path).body).getAsJsonObject();
	}

	private int count(String path) {
		int n = 0;
		for (StubServer.Req r : server.logRequests()) if (r.path.equals(path)) n++;
		return n;
	}
}
