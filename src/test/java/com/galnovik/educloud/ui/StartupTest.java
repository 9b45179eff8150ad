/*
 * Tests the app's start-up routing in TransitionActivity, and the Back handling in MainActivity,
 * under Robolectric. The routing tests set the saved preferences and the current Wi-Fi, then open
 * TransitionActivity. Each poll steps the clock one second until a next activity is started, and
 * the test checks which one it was and what the log service received. The Back test installs a
 * SecurityManager so that System.exit comes back as an exception the test can inspect.
 */
package com.galnovik.educloud.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import com.galnovik.educloud.AppTestBase;
import com.galnovik.educloud.R;
import com.galnovik.educloud.stub.StubServer;
import com.galnovik.educloud.utils.Constant;
import com.galnovik.educloud.utils.SharePreferenceUtils;
import java.io.File;
import java.io.FileOutputStream;
import java.security.Permission;
import java.util.Properties;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class StartupTest extends AppTestBase {

	/**
	 * A signed-in user's start goes through the bound-AP lookup to the main screen, at the services named in the
	 * app's own dcap_config.txt; a dcap_config.txt on shared storage, where any app may write, is not read.
	 */
	@Test
	public void signedInStartOpensMainWithBoundAp() throws Exception {
		signedIn();
		onWifi("Home-Router");
		// The shared-storage file points every service at port 1. If it were read, the root URLs
		// checked below would not match the server's ports.
		File shared = new File(Environment.getExternalStorageDirectory(), "educloud");
		shared.mkdirs();
		Properties other = new Properties();
		other.put("LogServiceIP", "127.0.0.1");
		other.put("LogServicePort", "1");
		other.put("ChnlServiceIP", "127.0.0.1");
		other.put("ChnlServicePort", "1");
		try (FileOutputStream out = new FileOutputStream(new File(shared, "dcap_config.txt"))) {
			other.store(out, "");
		}
		TransitionActivity t = open(TransitionActivity.class);
		// Each poll advances the scheduler 1000 ms, so delayed start-up work gets to run.
		waitFor("start-up routing", () -> { advance(1000); return shadowOf(t).peekNextStartedActivity() != null; });
		Intent next = shadowOf(t).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("http://127.0.0.1:" + server.logPort(), Constant.LOG_SERVICE_ROOT_URL);
		assertEquals("http://127.0.0.1:" + server.chnlPort(), Constant.CHNL_SERVICE_ROOT_URL);
		assertTrue(server.logRequests().toString().contains("/app/get/bindedAp"));
	}

	/** Without openid, the first start shows three guide pages; "启动应用" restarts, and after the splash ConnectActivity opens. */
	@Test
	public void firstStartShowsGuideThenConnectScreen() throws Exception {
		onWifi("Home-Router");
		TransitionActivity guide = open(TransitionActivity.class);
		// The guide has no id to look up, so its ViewPager is taken as the first child of the
		// content view.
		ViewPager pager = (ViewPager) ((ViewGroup) guide.findViewById(android.R.id.content)).getChildAt(0);
		assertEquals(3, pager.getAdapter().getCount());
		// Page 2 is the last of three; its button is found by its text.
		pager.setCurrentItem(2, false);
		withText(pager, "启动应用").performClick();
		assertFalse(SharePreferenceUtils.getValueByString(app, "app_version").isEmpty());

		Activity splash = next(guide);
		assertEquals(TransitionActivity.class, splash.getClass());
		waitFor("the splash", () -> { advance(1000); return shadowOf(splash).peekNextStartedActivity() != null; });
		assertEquals(ConnectActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
		// Without openid, start-up never asks the log service for a bound AP.
		assertTrue(server.logRequests().isEmpty());
	}

	/** On an AP's own Wi-Fi the start goes to ConnectActivity, without a lookup, even when signed in. */
	@Test
	public void startOnApWifiOpensConnectScreen() throws Exception {
		signedIn();
		onWifi("DCGEDU_778899");
		TransitionActivity t = open(TransitionActivity.class);
		waitFor("start-up routing", () -> { advance(1000); return shadowOf(t).peekNextStartedActivity() != null; });
		assertEquals(ConnectActivity.class.getName(), shadowOf(t).getNextStartedActivity().getComponent().getClassName());
		assertTrue(server.logRequests().isEmpty());
	}

	/** With the LOG server down the start offers "重试", which finds the AP once it is back. */
	@Test
	public void failedLookupOffersRetryThatOpensMain() throws Exception {
		signedIn();
		onWifi("Home-Router");
		// With the server stopped, the bound-AP lookup fails, and start-up falls back to the retry
		// screen with activity_num 2.
		server.stop();
		TransitionActivity t = open(TransitionActivity.class);
		waitFor("start-up routing", () -> { advance(1000); return shadowOf(t).peekNextStartedActivity() != null; });
		assertEquals("建立连接失败,请稍后重试！", toast());
		Activity retry = next(t);
		assertEquals(NoBindingActivity.class, retry.getClass());
		assertEquals(2, retry.getIntent().getIntExtra("activity_num", 0));
		assertEquals("网络连接超时", text(retry, R.id.tv_tips));
		assertEquals("重试", text(retry, R.id.btn_binding));

		// The new server listens on a new port, so the LOG root URL saved at start-up must be
		// pointed at it before the retry.
		server = new StubServer().start().useProxy();// the LOG service is back
		Constant.LOG_SERVICE_ROOT_URL = "http://127.0.0.1:" + server.logPort();
		click(retry.getWindow().getDecorView(), R.id.btn_binding);
		waitFor("the lookup", () -> shadowOf(retry).peekNextStartedActivity() != null);
		assertEquals(MainActivity.class.getName(), shadowOf(retry).getNextStartedActivity().getComponent().getClassName());
	}

	/** With no bound AP, "绑定" leads to ConnectActivity. */
	@Test
	public void userWithoutApIsOfferedBinding() throws Exception {
		// app_version is saved, as the guide does, so this start skips the guide pages.
		// o-user-0009 has no bound AP on the server.
		SharePreferenceUtils.savePreferences(app, "app_version", "1.0");
		SharePreferenceUtils.savePreferences(app, "openid", "o-user-0009");
		onWifi("Home-Router");
		TransitionActivity t = open(TransitionActivity.class);
		waitFor("start-up routing", () -> { advance(1000); return shadowOf(t).peekNextStartedActivity() != null; });
		Activity none = next(t);
		assertEquals(NoBindingActivity.class, none.getClass());
		assertEquals("未绑定", text(none, R.id.tv_tips));
		click(none.getWindow().getDecorView(), R.id.btn_binding);
		assertEquals(ConnectActivity.class.getName(), shadowOf(none).getNextStartedActivity().getComponent().getClassName());
		assertTrue(none.isFinishing());
	}

	/** Back once asks again; a second Back within 2 s clears the AP version and exits, a later one asks again. */
	@Test
	public void backTwiceWithinTwoSecondsLeavesTheApp() throws Exception {
		signedIn();
		SharePreferenceUtils.savePreferences(app, "version", "2_1.3");
		MainActivity main = open(MainActivity.class);
		back(main);
		assertEquals("再按一次退出程序", toast());
		// 2100 ms exceeds the 2 s window, so this Back counts as a first press again and shows a
		// second toast.
		advance(2100);
		back(main);
		assertEquals(2, ShadowToast.shownToastCount());
		SecurityManager before = System.getSecurityManager();
		// checkPermission allows everything, so restoring the manager and the test's other actions
		// still work. Only exit is blocked, and it reports its status.
		System.setSecurityManager(new SecurityManager() {
			@Override
			public void checkPermission(Permission perm) {
			}

			@Override
			public void checkExit(int status) {
				throw new SecurityException("exit " + status);
			}
		});
		try {
			back(main);
			fail("the app did not exit");
		} catch (SecurityException exit) {
			assertEquals("exit 0", exit.getMessage());
		} finally {
			System.setSecurityManager(before);
		}
		// The exit clears the saved version; it had been set to 2_1.3 above.
		assertEquals("", SharePreferenceUtils.getValueByString(app, "version"));
		assertTrue(main.isFinishing());
	}

	private static void back(Activity a) {
		// Only the ACTION_DOWN event is dispatched; the screen's Back handling reacts to it.
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
	}

	/**
	 * Depth-first search: returns the first view whose text equals the given text, or null.
	 * contentEquals is used because getText returns a CharSequence.
	 */
	private static View withText(View v, String text) {
		if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) return v;
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				View found = withText(((ViewGroup) v).getChildAt(i), text);
				if (found != null) return found;
			}
		}
		return null;
	}
}
