package com.galnovik.educloud.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import com.galnovik.educloud.AppTestBase;
import org.junit.Test;

public class StartupTest extends AppTestBase {

	/** J2: a signed-in user's start goes through the bound-AP lookup to the main screen. */
	@Test
	public void signedInStartOpensMainWithBoundAp() throws Exception {
		signedIn();
		onWifi("Home-Router");
		TransitionActivity t = open(TransitionActivity.class);
		waitFor("start-up routing", () -> { advance(1000); return shadowOf(t).peekNextStartedActivity() != null; });
		Intent next = shadowOf(t).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(server.logRequests().toString().contains("/app/get/bindedAp"));
	}
}
