/*
 * Drives the signed-in main screen's Alert, History and Mine tabs, the feedback screen and the
 * HTTP helper under Robolectric, and checks what each screen shows against the stub server's state
 * and the requests it logs. Most UI tests call openTab, which opens MainActivity and switches the
 * tab. They then reach views through current() for the fragment in fl_content, page() for that
 * fragment's pager children and shownPage() for the pager's visible child. Loads run
 * asynchronously, so each test waits with waitFor before asserting. Tests that change stub data do
 * so under the server's lock before the screen opens. The last two tests call the HTTP and utility
 * classes directly.
 */
package com.galnovik.educloud.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import com.android.volley.Response;
import com.galnovik.educloud.AppTestBase;
import com.galnovik.educloud.R;
import com.galnovik.educloud.application.BtApplication;
import com.galnovik.educloud.bean.response.ResponseBean;
import com.galnovik.educloud.http.HttpGetData;
import com.galnovik.educloud.stub.StubServer;
import com.galnovik.educloud.ui.adapter.AlertAdapter;
import com.galnovik.educloud.ui.adapter.InterceptAdapter;
import com.galnovik.educloud.ui.feedback.FeedBackActivity;
import com.galnovik.educloud.ui.history.FragmentHistoryFlip2;
import com.galnovik.educloud.ui.history.viewpager.FragmentHistoryBase;
import com.galnovik.educloud.ui.history.viewpager.FragmentHistoryRank;
import com.galnovik.educloud.ui.history.viewpager.FragmentHistoryTime;
import com.galnovik.educloud.utils.Arithmetic;
import com.galnovik.educloud.utils.SharePreferenceUtils;
import com.galnovik.educloud.utils.UtilToolsByDate;
import com.galnovik.educloud.utils.VerificationUtil;
import com.galnovik.educloud.view.PieChatView;
import com.galnovik.educloud.view.RingChart;
import com.galnovik.educloud.view.RingChartView;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpServer;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** The Alert, History and Mine tabs of a signed-in user, and the feedback screen. */
public class AccountTest extends AppTestBase {

	/**
	 * Set by openTab or by the test itself; current() and page() read fragments through it, so
	 * they only work once it is set.
	 */
	private MainActivity main;

	private View openTab(int tabId) {
		signedIn();
		onWifi("Home-Router");
		main = open(MainActivity.class);
		click(main.getWindow().getDecorView(), tabId);
		// Lets the work queued by the tab click run, so the tab's fragment is in place before
		// current() reads it.
		advance(0);
		return current().getView();
	}

	private Fragment current() {
		return main.getSupportFragmentManager().findFragmentById(R.id.fl_content);
	}

	private <F extends Fragment> F page(Class<F> cls) {
		// The first child fragment of the class wins; the AssertionError names the missing class
		// instead of leaving a null for the caller.
		for (Fragment f : current().getChildFragmentManager().getFragments()) {
			if (cls.isInstance(f)) return cls.cast(f);
		}
		throw new AssertionError("no page " + cls.getSimpleName());
	}

	/** The adapter of a list, without the list's header and footer. */
	private static ListAdapter adapter(ListView lv) {
		ListAdapter a = lv.getAdapter();
		// A ListView with headers or footers wraps its adapter in a HeaderViewListAdapter, so
		// counts and rows here exclude those extra rows.
		return a instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) a).getWrappedAdapter() : a;
	}

	/** Taps the row of the list that shows the label. */
	private static void choose(ListView lv, String label) {
		// The list's own adapter is used, not adapter(), so position i matches what
		// performItemClick expects even when headers exist.
		ListAdapter a = lv.getAdapter();
		for (int i = 0; i < a.getCount(); i++) {
			// Each row is built fresh and matched by any text it contains; the first matching row
			// is clicked, and the test fails if none matches.
			View row = a.getView(i, null, lv);
			if (texts(row).contains(label)) {
				lv.performItemClick(row, i, a.getItemId(i));
				return;
			}
		}
		fail("no row " + label);
	}

	/** The Alert page the pager shows (or moves to) now. */
	private View shownPage(ViewPager vp) {
		for (int i = 0; i < vp.getChildCount(); i++) {
			// A ViewPager lays child n out at left = n × width, so the child whose left equals
			// currentItem × width is the page shown. For example, with width 1080 and current item
			// 1, that is the child at left 1080. This holds even while a scroll is still running.
			if (vp.getChildAt(i).getLeft() == vp.getCurrentItem() * vp.getWidth()) return vp.getChildAt(i);
		}
		throw new AssertionError("no page shown");
	}

	/** Mine's "⋮" menu, then its entry. */
	private void menu(View mine, String entry) {
		click(mine, R.id.img_more);
		// The popup opened by the "⋮" button is the latest popup window; it must be showing before
		// its list is searched.
		PopupWindow pop = shadowOf(app).getLatestPopupWindow();
		assertTrue(pop.isShowing());
		choose((ListView) pop.getContentView().findViewById(R.id.listView), entry);
	}

	private JsonObject lastBody(String path) {
		List<StubServer.Req> reqs = server.logRequests();
		// Scans the log from the newest entry backwards, so the last request to the path is the
		// one returned.
		for (int i = reqs.size() - 1; i >= 0; i--) {
			if (reqs.get(i).path.equals(path)) return JsonParser.parseString(reqs.get(i).body).getAsJsonObject();
		}
		throw new AssertionError("no request " + path);
	}

	private JsonObject device(int ap, int dev) {
		// Reads devices[dev] of aps[ap] from the stub's live state, so writes the app made through
		// the stub can be checked.
		return server.state().getAsJsonArray("aps").get(ap).getAsJsonObject().getAsJsonArray("devices").get(dev).getAsJsonObject();
	}

	/** The intercept page lists each device's alarm; the switch turns a device's alarm off. */
	@Test
	public void alertTabShowsInterceptAlarmsAndSwitchesOne() throws Exception {
		View alert = openTab(R.id.imgBtn_alert);
		ViewPager vp = alert.findViewById(R.id.viewPager);
		click(alert, R.id.tv_intercept_alert);
		advance(0);
		// The intercept page is a bare ListView, which is why the pager child is cast directly.
		ListView list = (ListView) shownPage(vp);
		waitFor("intercept list", () -> list.getAdapter() != null && adapter(list) instanceof InterceptAdapter);
		// The alarm config request must name the bound AP's serial.
		assertTrue(lastBody("/app/get/alarmConfig").toString().contains(BOUND_SN));
		ListAdapter a = adapter(list);
		assertEquals(2, a.getCount());
		View pad = a.getView(0, null, list);
		assertEquals("孩子的pad", text(pad, R.id.tv_client_name));
		assertEquals("2024-10-08 20:15", text(pad, R.id.tv_time));
		assertEquals("拦截3次", text(pad, R.id.tv_count));
		assertTrue(((CheckBox) pad.findViewById(R.id.cb_switch)).isChecked());
		View husband = a.getView(1, null, list);
		assertFalse(((CheckBox) husband.findViewById(R.id.cb_switch)).isChecked());
		// A device with no last intercept shows the current time, so only the time's format is
		// checked, not its value.
		assertTrue(text(husband, R.id.tv_time).matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d"));// no last time: now
		// The pad's switch starts checked; tapping it sends action 0 for the child's MAC, and the
		// stub stores that action on device 0.
		click(pad, R.id.cb_switch);
		waitFor("alarm set", () -> ShadowToast.showedToast("信息设置成功！"));
		JsonObject sent = lastBody("/app/set/alarm");
		assertEquals(CHILD_MAC, sent.get("client").getAsString());
		assertEquals(0, sent.get("action").getAsInt());
		assertEquals(0, device(0, 0).getAsJsonObject("alarm").get("action").getAsInt());
	}

	/** The non-green page lists each device's blocked apps and sites. */
	@Test
	public void alertTabShowsNonGreenRecords() throws Exception {
		View alert = openTab(R.id.imgBtn_alert);
		ViewPager vp = alert.findViewById(R.id.viewPager);
		click(alert, R.id.tv_intercept_alert);
		advance(0);
		// The intercept tab is opened first so that the non-green tap is a real switch back to
		// page 0.
		click(alert, R.id.tv_not_green_alert);
		advance(0);
		assertEquals(0, vp.getCurrentItem());
		ExpandableListView list = (ExpandableListView) shownPage(vp);
		waitFor("non-green list", () -> list.getExpandableListAdapter() instanceof AlertAdapter);
		ExpandableListAdapter a = list.getExpandableListAdapter();
		assertEquals(1, a.getGroupCount());
		assertTrue(texts(a.getGroupView(0, false, null, list)).contains("孩子的pad"));
		// texts() joins a row's texts, each ending in a newline: app or site name, last time, then
		// the count.
		assertEquals("方块世界\n2024-10-08 20:15\n拦截2次\n", texts(a.getChildView(0, 0, false, null, list)));
		assertEquals("www.games.example\n2024-10-08 19:40\n拦截1次\n", texts(a.getChildView(0, 1, false, null, list)));
	}

	/** History page 1 shows the AP's name, bind date, days bound and today's traffic. */
	@Test
	public void historyBaseShowsBindDaysAndTraffic() throws Exception {
		openTab(R.id.imgBtn_history);
		// The History tab holds three child fragments (base, time, rank); their data only arrives
		// after all three exist.
		waitFor("history pages", () -> current().getChildFragmentManager().getFragments().size() == 3);
		View base = page(FragmentHistoryBase.class).getView();
		assertEquals("DCGEDU_112233", text(base, R.id.tv_client_name));
		// The flux text gets its unit once the traffic reply is shown, which marks the load as
		// done.
		waitFor("traffic", () -> text(base, R.id.tv_flux).endsWith("B"));
		assertEquals("2024-09-01", text(base, R.id.tv_date));
		// Days bound are computed from today, so the expected value holds on any day the test
		// runs.
		assertEquals(ChronoUnit.DAYS.between(LocalDate.parse("2024-09-01"), LocalDate.now()) + "天", text(base, R.id.tv_days));
		// 157286400 = 150 × 1048576, shown in MB.
		assertEquals("150MB", text(base, R.id.tv_flux));// 157286400 bytes
		assertEquals("150MB\n今天使用流量", text(base, R.id.tv_use_flux));
		// The ring's value lives in RingChartView's private field chart, so reflection reads it.
		Field chart = RingChartView.class.getDeclaredField("chart");
		chart.setAccessible(true);
		// The ring shows today's bytes over 3221225472 (3 × 1024³): 157286400 / 3221225472 =
		// 0.048828125.
		assertEquals(157286400f / 3221225472f, ((RingChart) chart.get(base.findViewById(R.id.ringChartView))).getData(), 1e-6);
		assertEquals(0, lastBody("/app/get/apHistoryInfo").get("type").getAsInt());
	}

	/** History page 2 shows today's time per category as a pie with a percent legend. */
	@Test
	public void historyTimeShowsCategoryShares() throws Exception {
		openTab(R.id.imgBtn_history);
		waitFor("history pages", () -> current().getChildFragmentManager().getFragments().size() == 3);
		View time = page(FragmentHistoryTime.class).getView();
		ListView legend = time.findViewById(R.id.listView);
		waitFor("legend", () -> legend.getAdapter() != null);
		StringBuilder rows = new StringBuilder();
		for (int i = 0; i < legend.getAdapter().getCount(); i++) rows.append(texts(legend.getAdapter().getView(i, null, legend)));
		// Each share is the category's minutes over the total: 70/135 = 51.85%, 40/135 = 29.63%,
		// 25/135 = 18.52%.
		assertEquals("学习\n51.85%\n视频\n29.63%\n游戏\n18.52%\n", rows.toString());// 70, 40, 25 of 135 min
		ArrayList<PieChatView.PieItem> slices = ((PieChatView) time.findViewById(R.id.pieChat)).getList();
		assertEquals("学习", slices.get(0).getInfo());
		// A slice's radio is a percent, not a fraction: 100 × 70 / 135 ≈ 51.852.
		assertEquals(100f * 70 / 135, slices.get(0).getRadio(), 1e-3);
	}

	/** History page 3 ranks today's apps with their count and the total time. */
	@Test
	public void historyRankShowsAppsAndDuration() throws Exception {
		openTab(R.id.imgBtn_history);
		waitFor("history pages", () -> current().getChildFragmentManager().getFragments().size() == 3);
		View rank = page(FragmentHistoryRank.class).getView();
		// Both the count and the grid's adapter are needed, because they are filled separately.
		waitFor("rank", () -> !text(rank, R.id.tv_app_count).isEmpty() && ((GridView) rank.findViewById(R.id.gridView)).getAdapter() != null);
		GridView grid = rank.findViewById(R.id.gridView);
		// Rows carry their rank: position 0 is rank 1 and position 2 is rank 3.
		assertEquals("1\n口算练习\n学习\n", texts(grid.getAdapter().getView(0, null, grid)));
		assertEquals("3\n方块世界\n游戏\n", texts(grid.getAdapter().getView(2, null, grid)));
		assertEquals("3", text(rank, R.id.tv_app_count));
		// 135 minutes / 60 = 2.25 hours, which Arithmetic.div rounds half up to one place, giving
		// 2.3.
		assertEquals("2.3 小时", text(rank, R.id.tv_app_duration));// 135 min
	}

	/** Mine shows the nickname, and the update mark once the AP has a newer firmware. */
	@Test
	public void mineShowsNicknameAndUpdateMark() throws Exception {
		signedIn();
		onWifi("Home-Router");
		main = open(MainActivity.class);
		// The mark on the tab bar is read before any tab is chosen; the update check at start
		// decides it.
		View tabMark = main.findViewById(R.id.view_mark);
		waitFor("AP update found", () -> BtApplication.getInstance().isHaveApUpdateInfo());// 2_1.3 -> 2_1.4
		assertEquals(View.VISIBLE, tabMark.getVisibility());
		click(main.getWindow().getDecorView(), R.id.imgBtn_mine);
		advance(0);
		View mine = current().getView();
		assertEquals("小明爸爸", text(mine, R.id.tv_nickname));
		// The Mine page repeats the same mark as the tab bar.
		assertEquals(View.VISIBLE, mine.findViewById(R.id.view_mark).getVisibility());
	}

	/** Unbinding the AP moves the user to the other AP bound to them. */
	@Test
	public void unbindMovesToOtherBoundAp() throws Exception {
		View mine = openTab(R.id.imgBtn_mine);
		menu(mine, "解除绑定");
		// The unbind ends by starting an activity, which is the sign that the reply has been
		// handled.
		waitFor("unbound", () -> shadowOf(main).peekNextStartedActivity() != null);
		assertTrue(ShadowToast.showedToast("解除绑定成功！"));
		// The stub clears the owner of the first AP.
		assertEquals("", server.state().getAsJsonArray("aps").get(0).getAsJsonObject().get("owner").getAsString());
		// The preferences now point at the user's second AP, serial and MAC both.
		assertEquals("DCG2024000002", SharePreferenceUtils.getValueByString(app, "ap_sn"));
		assertEquals("AA-BB-CC-44-55-66", SharePreferenceUtils.getValueByString(app, "ap_mac"));
		assertEquals(MainActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
	}

	/** Switching AP lists the user's APs and keeps the chosen one; an up-to-date AP clears the update mark. */
	@Test
	public void switchApKeepsTheChosenAp() throws Exception {
		View mine = openTab(R.id.imgBtn_mine);
		waitFor("AP update found", () -> BtApplication.getInstance().isHaveApUpdateInfo());// 2_1.3 -> 2_1.4
		menu(mine, "切换AP");
		// Waits for a dialog that is showing and carries the AP list's title, since other dialogs
		// may appear first.
		waitFor("AP list", () -> dialog() != null && dialog().isShowing() && texts(dialog().getWindow().getDecorView()).contains("请选择AP设备"));
		View d = dialog().getWindow().getDecorView();
		ListView aps = d.findViewById(R.id.listView);
		assertEquals(2, aps.getAdapter().getCount());
		View first = aps.getAdapter().getView(0, null, aps);
		assertTrue(texts(first).contains(BOUND_SN));
		// The row of the AP in use starts checked.
		assertTrue(((CheckBox) first.findViewById(R.id.checkBox)).isChecked());// the current AP
		choose(aps, "DCG2024000002");
		click(d, R.id.btn_confirm);
		// The choice is saved as soon as confirm is pressed, before the restarted MainActivity
		// runs.
		assertEquals("DCG2024000002", SharePreferenceUtils.getValueByString(app, "ap_sn"));
		assertEquals("AA-BB-CC-44-55-66", SharePreferenceUtils.getValueByString(app, "ap_mac"));
		Activity b = next(main);
		assertEquals(MainActivity.class, b.getClass());
		// The second AP already has the newest firmware, so its update check clears the flag, and
		// the new main screen hides the mark.
		waitFor("AP B up to date", () -> !BtApplication.getInstance().isHaveApUpdateInfo());// 2_1.4
		assertEquals(View.GONE, b.findViewById(R.id.view_mark).getVisibility());
	}

	/** Logging out forgets the user and the AP and goes to the connect screen. */
	@Test
	public void logOutClearsUserAndOpensConnect() throws Exception {
		View mine = openTab(R.id.imgBtn_mine);
		menu(mine, "退出账号");
		for (String key : new String[] { "openid", "nickname", "headimgurl", "ap_sn", "ap_mac" }) {
			// The key is used as the assertion message, so a failure names the field left behind.
			assertEquals(key, "", SharePreferenceUtils.getValueByString(app, key));
		}
		assertEquals(ConnectActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
	}

	/** Feedback needs a type, is sent under the nickname, and Back asks before dropping text. */
	@Test
	public void feedbackIsSubmittedWithTypeAndText() throws Exception {
		View mine = openTab(R.id.imgBtn_mine);
		click(mine, R.id.rl_feedback);
		FeedBackActivity fb = (FeedBackActivity) next(main);
		EditText ed = fb.findViewById(R.id.ed_feedback);
		ed.setText("希望增加周报");
		click(fb.getWindow().getDecorView(), R.id.tv_option);
		// Submitting without a type is refused with a toast, even though text is present.
		assertEquals("请选择反馈类型！", toast());
		click(fb.getWindow().getDecorView(), R.id.rl_type);
		View d = dialog().getWindow().getDecorView();
		assertTrue(texts(d).contains("请选择反馈类型"));
		choose((ListView) d.findViewById(R.id.listView), "平台易用性");
		click(d, R.id.btn_confirm);
		assertEquals("平台易用性", text(fb, R.id.tv_type));
		click(fb.getWindow().getDecorView(), R.id.tv_option);
		waitFor("submitted", () -> "提交成功！".equals(toast()));
		// A successful submit empties the input, and the stub records the nickname, type and text.
		assertEquals("", ed.getText().toString());
		JsonObject sent = server.state().getAsJsonArray("feedback").get(0).getAsJsonObject();
		assertEquals("小明爸爸", sent.get("username").getAsString());
		assertEquals("平台易用性", sent.get("classname").getAsString());
		assertEquals("希望增加周报", sent.get("feedback").getAsString());
		// New text typed after the submit counts as a change, so Back must ask before leaving.
		ed.setText("再补充一点");
		// onKeyDown is called directly, so the activity's own Back handling runs rather than a
		// default finish.
		fb.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		Dialog ask = dialog();
		assertTrue(texts(ask.getWindow().getDecorView()).contains("对内容有修改，确定返回吗？"));
		// The screen stays open until the dialog's positive button is pressed.
		assertFalse(fb.isFinishing());
		click(ask.getWindow().getDecorView(), R.id.posive);
		assertTrue(fb.isFinishing());
	}

	/** History with little data: under an hour shows minutes, no categories shows the empty text. */
	@Test
	public void historyWithLittleData() throws Exception {
		// Stub state is changed under the server's lock and before the tab opens, so the first
		// load already sees it.
		synchronized (server) {
			JsonObject h = server.state().getAsJsonArray("aps").get(0).getAsJsonObject().getAsJsonObject("history");
			// The total time is given as the string "45"; below 60 minutes the rank page shows
			// minutes.
			h.addProperty("time", "45");
			// An empty category list makes the time page show its empty text instead of a legend.
			h.add("classList", new JsonArray());
		}
		openTab(R.id.imgBtn_history);
		waitFor("history pages", () -> current().getChildFragmentManager().getFragments().size() == 3);
		View rank = page(FragmentHistoryRank.class).getView(), time = page(FragmentHistoryTime.class).getView();
		waitFor("rank", () -> !text(rank, R.id.tv_app_duration).isEmpty());
		assertEquals("45 分钟", text(rank, R.id.tv_app_duration));
		waitFor("empty categories", () -> time.findViewById(R.id.tv_empty).getVisibility() == View.VISIBLE);
	}

	/** Categories whose times are all zero: each share is 0 %, on History page 2 and on the flip pages' pie page. */
	@Test
	public void historyCategoriesOfZeroTime() throws Exception {
		synchronized (server) {
			for (JsonElement c : server.state().getAsJsonArray("aps").get(0).getAsJsonObject().getAsJsonObject("history").getAsJsonArray("classList")) {
				// Every category's time becomes 0, so each share is 0 over a total of 0.
				c.getAsJsonObject().addProperty("time", 0);
			}
		}
		openTab(R.id.imgBtn_history);
		waitFor("history pages", () -> current().getChildFragmentManager().getFragments().size() == 3);
		ListView legend = page(FragmentHistoryTime.class).getView().findViewById(R.id.listView);
		waitFor("legend", () -> legend.getAdapter() != null);
		// A zero total gives 0.0%, not a failure or NaN.
		assertEquals("学习\n0.0%\n", texts(legend.getAdapter().getView(0, null, legend)));
		// FragmentHistoryFlip2 is swapped into the content frame and committed at once, so its
		// view exists on the next line.
		main.getSupportFragmentManager().beginTransaction().replace(R.id.fl_content, new FragmentHistoryFlip2()).commitNow();
		GridView grid = current().getView().findViewById(R.id.gridView);
		waitFor("type grid", () -> grid.getAdapter() != null);
		assertEquals("学习\n0.0%\n", texts(grid.getAdapter().getView(0, null, grid)));
	}

	/** A reply that is not a success, or does not parse, reaches the screen as an error message; a list reply holds the class asked for. */
	@Test
	public void failedRepliesBecomeErrorMessages() throws Exception {
		onWifi("Home-Router");
		// Port 0 on loopback takes any free port; the real port is read back from getAddress().
		HttpServer s = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		s.createContext("/", ex -> {
			String path = ex.getRequestURI().getPath();
			// Each path picks one reply. /empty and any other unknown path get an empty body.
			String reply = path.equals("/info") ? "{\"status\":0,\"info\":\"AP不存在\"}"
					: path.equals("/noinfo") ? "{\"status\":2,\"info\":\"\"}" : path.equals("/down") ? "{}"
					: path.equals("/text") ? "ok" : path.equals("/list") ? "[{\"status\":1,\"info\":\"甲\"}]" : "";
			byte[] b = reply.getBytes(StandardCharsets.UTF_8);
			ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
			// A length of -1 tells HttpServer to send no body. /down answers with HTTP 500.
			ex.sendResponseHeaders(path.equals("/down") ? 500 : 200, b.length == 0 ? -1 : b.length);
			ex.getResponseBody().write(b);
			ex.close();
		});
		s.start();
		String root = "http://127.0.0.1:" + s.getAddress().getPort();
		try {
			// A failed status with info shows the info. Status 2 with empty info shows a generic
			// text, an empty body gets its own text, HTTP 500 a server error text, and non-JSON a
			// parse error text.
			assertEquals("AP不存在", errorOf(root + "/info"));
			assertEquals("服务端返回结果失败！", errorOf(root + "/noinfo"));
			assertEquals("返回结果为空！", errorOf(root + "/empty"));
			assertEquals("服务器异常，请稍后重试！", errorOf(root + "/down"));
			assertEquals("数据解析失败,请稍后重试！", errorOf(root + "/text"));
			HashMap<String, String> query = new HashMap<>();
			query.put("name", "a b&c=甲");
			// getAddress appends "params=params" and then each pair, with the value
			// percent-encoded as UTF-8 (space as %20), so '&' and '=' in the value cannot split
			// the query.
			assertEquals(root + "?params=params&name=a%20b%26c%3D%E7%94%B2", HttpGetData.getAddress(root, query));// one value, whatever it holds
			List<Object> items = new ArrayList<>();
			HttpGetData.getInstance(app).getArrayData(root + "/list", new HttpGetData.GetResponseListener() {
				@Override
				public void getObject(Object o) {
				}

				@Override
				public <T extends Response> void getArrayList(ArrayList<T> l) {
					items.addAll(l);
				}

				@Override
				public void getError(String msg) {
				}
			}, ResponseBean.class, false);
			waitFor("the list", () -> !items.isEmpty());
			// The parsed element is an instance of the class passed to getArrayData.
			assertEquals("甲", ((ResponseBean) items.get(0)).getInfo());// each element is of the class asked for
		} finally {
			// Stopping in finally frees the port even when an assertion fails.
			s.stop(0);
		}
		// With the server stopped, the connection itself fails, which gives the connection error
		// text.
		assertEquals("建立连接失败,请稍后重试！", errorOf(root + "/gone"));
	}

	private String errorOf(String url) throws InterruptedException {
		// A one-element array lets the anonymous listener store its result for the waiting thread.
		String[] got = new String[1];
		HttpGetData.getInstance(app).postDataByJsonParams(url, "{}", new HttpGetData.GetResponseListener() {
			@Override
			public void getObject(Object o) {
				// A success records "success", so an unexpected success fails the caller's
				// assertEquals with a readable value.
				got[0] = "success";
			}

			@Override
			public <T extends Response> void getArrayList(ArrayList<T> l) {
			}

			@Override
			public void getError(String msg) {
				got[0] = msg;
			}
		}, ResponseBean.class, false);
		// Waits until either callback has fired.
		waitFor(url, () -> got[0] != null);
		return got[0];
	}

	/** The fallbacks and arithmetic the alert, mine and history screens show through. */
	@Test
	public void viewFallbacksAndHistoryArithmetic() {
		TextView tv = new TextView(app);
		// An empty value falls back to the default given.
		VerificationUtil.setViewValue(tv, "", "设备名称");
		assertEquals("设备名称", tv.getText().toString());
		// A null value with no default empties the view.
		VerificationUtil.setViewValue(tv, null);
		assertEquals("", tv.getText().toString());
		EditText ed = new EditText(app);
		ed.setText("旧");
		// For an EditText, the text is cleared and the default only becomes the hint.
		VerificationUtil.setViewValue(ed, null, "昵称");// an input shows the default as hint only
		assertEquals("", ed.getText().toString());
		assertEquals("昵称", ed.getHint().toString());
		// 135 / 60 = 2.25, and rounding half up to one place gives 2.3.
		assertEquals(2.3, Arithmetic.div(135, 60, 1), 0);// 2.25 rounds half up
		assertEquals(1.5, Arithmetic.div(90, 60, 1), 0);
		// From 1 September to 1 October is 30 days.
		assertEquals(30, UtilToolsByDate.intervalDayNum("2024-09-01", "2024-10-01", "yyyy-MM-dd"));
		// Parsing is lenient, so "2024-01-32" reads as 1 February, one day after 31 January.
		assertEquals(1, UtilToolsByDate.intervalDayNum("2024-01-31", "2024-01-32", "yyyy-MM-dd"));// lenient
		// A date that cannot be parsed gives 0 rather than an exception.
		assertEquals(0, UtilToolsByDate.intervalDayNum("", "2024-10-01", "yyyy-MM-dd"));
	}
}
