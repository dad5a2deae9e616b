package com.albetix.fmsz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.Signature;
import android.os.Looper;
import android.support.v4.view.ViewPager;

import com.albetix.fmsz.activity.AtMain;
import com.albetix.fmsz.activity.AtWelcome;

import java.net.ServerSocket;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** Job 1 and 2 with no server: the welcome screen still opens the main screen and its two tabs. */
@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

	@Test
	public void welcomeOpensMainWithTwoTabsWhenNoServerAnswers() throws Exception {
		// a proxy port that nobody listens on: every request of the app is refused at once
		ServerSocket closed = new ServerSocket(0);
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(closed.getLocalPort()));
		closed.close();
		// an installed app has a signing certificate, which AtMain reads
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
				.getInternalMutablePackageInfo(RuntimeEnvironment.getApplication().getPackageName())
				.signatures = new Signature[] { new Signature("0102030405") };

		ActivityController<AtWelcome> welcome = Robolectric.buildActivity(AtWelcome.class).setup();
		Intent started = null;
		for (int i = 0; i < 200 && started == null; i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
			started = shadowOf(welcome.get()).getNextStartedActivity();
		}
		assertNotNull("AtWelcome started nothing", started);
		assertEquals(AtMain.class.getName(), started.getComponent().getClassName());
		assertTrue(welcome.get().isFinishing());

		AtMain main = Robolectric.buildActivity(AtMain.class, started).setup().get();
		ViewPager pager = (ViewPager) main.findViewById(R.id.pager);
		assertEquals(2, pager.getAdapter().getCount());
		assertEquals("赴美生子", pager.getAdapter().getPageTitle(0));
		assertEquals("发现", pager.getAdapter().getPageTitle(1));
	}
}
