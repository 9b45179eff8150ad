package com.galnovik.educloud;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import java.io.File;
import java.io.FileOutputStream;
import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.notification.Failure;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start: the manifest's launcher with its Application under Robolectric, from a fresh install
 * through start-up to the screen that its state leads to, with the stand-in servers of stubs/server
 * and the Wi-Fi radio of AppTestBase. Prints each screen's texts and writes a PNG of it. Run through
 * main() (see README).
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp extends AppTestBase {

	public static void main(String[] args) {
		System.setProperty("robolectric.usePreinstrumentedJars", "false");
		Result r = JUnitCore.runClasses(StartApp.class);
		for (Failure f : r.getFailures()) System.out.println(f.getTrace());
		System.exit(r.wasSuccessful() ? 0 : 1);
	}

	@Test
	@SuppressWarnings("unchecked")
	public void start() throws Exception {
		System.out.println("Stand-ins: LOG 127.0.0.1:" + server.logPort() + ", CHNL 127.0.0.1:" + server.chnlPort()
				+ ", AP CGI (ap.example through the proxy) 127.0.0.1:" + server.apPort());
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		Activity guide = open((Class<Activity>) Class.forName(launch.getComponent().getClassName()), launch);
		show(guide);
		// the user swipes to the last guide page and taps its button
		ViewPager pager = (ViewPager) ((ViewGroup) guide.findViewById(android.R.id.content)).getChildAt(0);
		pager.setCurrentItem(pager.getAdapter().getCount() - 1, false);
		advance(100);
		show(guide);
		find(pager, "启动应用").performClick();
		Activity splash = next(guide);
		show(splash);
		waitFor("start-up to lead on", () -> { advance(1000); return shadowOf(splash).peekNextStartedActivity() != null; });
		Activity screen = next(splash);
		// let the screen's first work come in (the scan of nearby APs, requests)
		long end = System.currentTimeMillis() + 8000;
		waitFor("the screen's first work", () -> System.currentTimeMillis() > end);
		show(screen);
	}

	private static int shown = 0;

	static void show(Activity a) throws Exception {
		View root = a.getWindow().getDecorView();
		System.out.println("Screen: " + a.getClass().getName());
		System.out.print(texts(root).replaceAll("(?m)^(?=.)", "  "));
		Bitmap bmp = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bmp));
		File out = new File("target/screenshots/" + (++shown) + "-" + a.getClass().getSimpleName() + ".png");
		out.getParentFile().mkdirs();
		try (FileOutputStream fos = new FileOutputStream(out)) {
			bmp.compress(Bitmap.CompressFormat.PNG, 100, fos);
		}
		System.out.println("PNG: " + out.getAbsolutePath());
	}

	static View find(View v, String text) {
		if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) return v;
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				View found = find(((ViewGroup) v).getChildAt(i), text);
				if (found != null) return found;
			}
		}
		return null;
	}
}
