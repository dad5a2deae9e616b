package com.albetix.fmsz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v4.view.ViewPager;

import com.albetix.fmsz.activity.AtMain;
import com.albetix.fmsz.activity.AtWelcome;

import org.junit.Test;
import org.robolectric.Robolectric;

/** With no server, the welcome screen still opens the main screen and its two tabs. */
public class LaunchTest extends AppTest {

	@Test
	public void welcomeOpensMainWithTwoTabsWhenNoServerAnswers() throws Exception {
		server.stop(); // the proxy port now refuses every request of the app at once
		AtWelcome welcome = Robolectric.buildActivity(AtWelcome.class).setup().get();
		Intent started = nextStarted(welcome);
		assertEquals(AtMain.class.getName(), started.getComponent().getClassName());
		assertTrue(welcome.isFinishing());

		AtMain main = open(started);
		ViewPager pager = (ViewPager) main.findViewById(R.id.pager);
		assertEquals(2, pager.getAdapter().getCount());
		assertEquals("赴美生子", pager.getAdapter().getPageTitle(0));
		assertEquals("发现", pager.getAdapter().getPageTitle(1));
	}
}
