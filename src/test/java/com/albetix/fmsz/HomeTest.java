/*
 * Exercises launch, the main screen and its home feed against the test server from AppTest. It
 * covers the welcome screen's data fetch, the navigation buttons and the double-back exit, plus
 * touch handling on the carousel and the tab pager. Further tests cover paging the thread list at
 * the bottom of the scroll view, retrying after a failed page, fragment caching across two AtMain
 * instances, and a few UtilUI and UtilFile helpers. Most tests begin with launch(), which goes
 * through AtWelcome as a user does and waits for the first page of eight threads.
 */
package com.albetix.fmsz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.albetix.fmsz.activity.AtAllDaily;
import com.albetix.fmsz.activity.AtMain;
import com.albetix.fmsz.activity.AtTheme;
import com.albetix.fmsz.activity.AtWelcome;
import com.albetix.fmsz.activity.personal.AtMe;
import com.albetix.fmsz.adapter.AdFrag;
import com.albetix.fmsz.category.AtEvaluate;
import com.albetix.fmsz.category.AtNation;
import com.albetix.fmsz.category.AtQA;
import com.albetix.fmsz.category.AtRealEstateHome;
import com.albetix.fmsz.category.AtVisa;
import com.albetix.fmsz.customview.CustomViewPager;
import com.albetix.fmsz.customview.ScrollViewExt;
import com.albetix.fmsz.obj.ObjTheme;
import com.albetix.fmsz.utils.AgSP;
import com.albetix.fmsz.utils.UtilFile;
import com.albetix.fmsz.utils.UtilUI;

import java.io.File;
import java.nio.file.Files;
import java.security.Permission;
import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import android.support.v4.view.ViewPager;

/** Launch, the main screen and the home feed, against the stand-in server. */
public class HomeTest extends AppTest {

	/** Launches from AtWelcome as the user does, and waits until the feed shows its threads. */
	private AtMain launch() throws Exception {
		// Nothing is stubbed: the welcome screen fetches from the server, then starts AtMain.
		AtWelcome welcome = Robolectric.buildActivity(AtWelcome.class).setup().get();
		final AtMain main = open(nextStarted(welcome));
		// The first feed page holds eight threads; reaching that count means the main screen
		// finished its first load.
		waitUntil("the thread list", () -> threads(main).getAdapter() != null && threads(main).getAdapter().getCount() == 8);
		return main;
	}

	private static ListView threads(AtMain main) {
		return (ListView) main.findViewById(R.id.lv_thread);
	}

	@Test
	public void launchStoresTheHomeDataAndEndsOnMain() throws Exception {
		AtWelcome welcome = Robolectric.buildActivity(AtWelcome.class).setup().get();
		Intent started = nextStarted(welcome);
		assertEquals(AtMain.class.getName(), started.getComponent().getClassName());
		// AtWelcome must store each part of the home data as raw JSON under its own key before
		// AtMain starts.
		assertTrue(AgSP.getStringFromSP(welcome, "key_shuffle_json", "").contains("slide1.jpg"));
		assertTrue(AgSP.getStringFromSP(welcome, "key_theme_json", "").contains("赴美生子全流程经验分享"));
		assertTrue(AgSP.getStringFromSP(welcome, "key_cod_json", "").contains("美国日报"));
		assertTrue(AgSP.getStringFromSP(welcome, "key_activity_json", "").contains("春季赴美生子说明会"));
		// the image cache lives in the app's own folder, not at the filesystem's root
		assertTrue(AppConfig.DEFAULT_FOLDER.startsWith(welcome.getExternalFilesDir(null).getPath()));
	}

	@Test
	public void categoryButtonsAndAvatarOpenTheirScreensAndBackTwiceExits() throws Exception {
		AtMain main = launch();
		// ids and screens are parallel arrays: each click must start the activity at the same
		// index, and both daily buttons open AtAllDaily.
		int[] ids = { R.id.category_visa, R.id.category_guide, R.id.category_evaluate, R.id.category_qa,
				R.id.category_investment, R.id.record_share, R.id.chinese_daily_four_taste, R.id.iv_person };
		Class<?>[] screens = { AtVisa.class, AtNation.class, AtEvaluate.class, AtQA.class, AtRealEstateHome.class,
				AtAllDaily.class, AtAllDaily.class, AtMe.class };
		for (int i = 0; i < ids.length; i++) {
			main.findViewById(ids[i]).performClick();
			assertEquals(screens[i].getName(), nextStarted(main).getComponent().getClassName());
		}
		ViewPager pager = (ViewPager) main.findViewById(R.id.pager);
		// This tab button must select the pager's first page.
		main.findViewById(R.id.tv_to_american).performClick();
		assertEquals(0, pager.getCurrentItem());

		// The first back press only warns with a toast and leaves the screen open.
		main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
		assertFalse(main.isFinishing());
		SecurityManager before = System.getSecurityManager();
		// Allows every check except exit, which becomes an exception, so the app ending its
		// process cannot stop the test JVM.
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
			main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		} catch (SecurityException expected) {
			// the app ends its process after finishing the screen
		} finally {
			// Restored in finally, so later tests run under the JVM's own manager.
			System.setSecurityManager(before);
		}
		assertTrue(main.isFinishing());
	}

	@Test
	public void feedShowsTheServersDataOpensThreadsAndPagesAtTheBottom() throws Exception {
		final AtMain main = launch();
		// The carousel's page count, three, must match the slides in the server's data.
		assertEquals(3, ((ViewPager) main.findViewById(R.id.guidePages)).getAdapter().getCount());
		assertEquals("美国日报", text(main, R.id.tv_rl_1));
		assertEquals("春季赴美生子说明会", text(main, R.id.tv_promotion_title_1));
		ObjTheme first = (ObjTheme) threads(main).getAdapter().getItem(0);
		assertEquals("赴美生子全流程经验分享：从签证到出生纸", first.getTitle());

		ListView list = threads(main);
		// performItemClick needs a row view, so one is built through the adapter; position 0 must
		// open the first thread.
		View row = list.getAdapter().getView(0, null, list);
		list.performItemClick(row, 0, 0);
		Intent theme = nextStarted(main);
		assertEquals(AtTheme.class.getName(), theme.getComponent().getClassName());
		// The thread's address is the first element of the string-array extra.
		assertEquals("http://m.portal.example/theme/detail.html?id=1",
				theme.getStringArrayExtra(AppConfig.INTENT_EXTRA_KEY)[0]);

		final ScrollViewExt scroll = (ScrollViewExt) main.findViewById(R.id.scrollViewExt);
		// Runs pending main-thread work first, so the heights used below are set.
		shadowOf(android.os.Looper.getMainLooper()).idle();
		// Scrolls until the content's bottom meets the view's bottom, the point where the feed
		// loads more; content 3000 px tall in a 1000 px view scrolls to 2000.
		scroll.scrollTo(0, scroll.getChildAt(0).getBottom() - scroll.getHeight());
		// The second page appends eight rows for 16 in all, and row index 8 must hold thread id 9.
		waitUntil("the next threads", () -> threads(main).getAdapter().getCount() == 16);
		assertEquals("9", ((ObjTheme) threads(main).getAdapter().getItem(8)).getThread_id());
	}

	private static void touch(View v, int action, long time, float x, float y) {
		// Down time 0, event time as given, no meta state; dispatched as if from the screen.
		v.dispatchTouchEvent(MotionEvent.obtain(0, time, action, x, y, 0));
	}

	@Test
	public void cancelledCarouselTouchGivesBackRefreshAndAutoPlayAndAStoppedPagerStays() throws Exception {
		AtMain main = launch();
		ViewPager carousel = (ViewPager) main.findViewById(R.id.guidePages);
		// A leftward drag on the carousel, 80 px over 40 ms.
		touch(carousel, MotionEvent.ACTION_DOWN, 0, 200, 20);
		touch(carousel, MotionEvent.ACTION_MOVE, 20, 150, 20);
		touch(carousel, MotionEvent.ACTION_MOVE, 40, 120, 20);
		// the gesture is taken from the carousel before the finger lifts
		touch(carousel, MotionEvent.ACTION_CANCEL, 60, 120, 60);
		// After the cancel, the refresh container must be enabled again.
		assertTrue(main.findViewById(R.id.container).isEnabled());
		// Seventeen seconds of main-looper time: autoplay must have resumed and moved to the
		// second slide.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(17));
		assertEquals(1, carousel.getCurrentItem());

		CustomViewPager pager = (CustomViewPager) main.findViewById(R.id.pager);
		// Paging off: six steps from x 300 to 0 over 120 ms (down, five moves, up) must leave the
		// pager on page 0.
		pager.setPagingEnabled(false);
		for (int i = 0; i <= 6; i++) {
			touch(pager, i == 0 ? MotionEvent.ACTION_DOWN : i == 6 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE,
					i * 20, 300 - i * 50, 400);
		}
		assertEquals(0, pager.getCurrentItem());
	}

	@Test
	public void pagingAfterAFailedRequestAsksForTheSamePageAgain() throws Exception {
		final AtMain main = launch();
		final ScrollViewExt scroll = (ScrollViewExt) main.findViewById(R.id.scrollViewExt);
		final View loading = main.findViewById(R.id.refresh_text_view);
		shadowOf(Looper.getMainLooper()).idle();
		// Port 1 makes the next request fail to connect; the loading text shows while it runs and
		// hides when it fails.
		String port = System.getProperty("http.proxyPort");
		System.setProperty("http.proxyPort", "1");
		scroll.scrollTo(0, scroll.getChildAt(0).getBottom() - scroll.getHeight());
		assertEquals(View.VISIBLE, loading.getVisibility());
		waitUntil("the failed request", () -> loading.getVisibility() == View.GONE);

		// Restores the proxy, then scrolls to the top and back, so a new scroll change reaches the
		// bottom again.
		System.setProperty("http.proxyPort", port);
		scroll.scrollTo(0, 0);
		scroll.scrollTo(0, scroll.getChildAt(0).getBottom() - scroll.getHeight());
		// The retry must fetch the same second page, not skip it: row index 8 still has thread id
		// 9.
		waitUntil("the next threads", () -> threads(main).getAdapter().getCount() == 16);
		assertEquals("9", ((ObjTheme) threads(main).getAdapter().getItem(8)).getThread_id());
	}

	@Test
	public void reopenedMainScreenGetsItsOwnPages() throws Exception {
		// Builds AtMain directly, without AtWelcome, and waits for its background tasks before
		// reading the cached fragment.
		ActivityController<AtMain> first = Robolectric.buildActivity(AtMain.class).setup();
		waitForTasks();
		// The fragment the first instance's pager adapter cached for page 1.
		Object home = ((AdFrag) ((ViewPager) first.get().findViewById(R.id.pager)).getAdapter()).getCachedFragment(1);
		first.pause().stop().destroy();
		AtMain second = Robolectric.buildActivity(AtMain.class).setup().get();
		// A second AtMain must build its own fragment, not reuse the one from the destroyed
		// activity.
		assertNotSame(home, ((AdFrag) ((ViewPager) second.findViewById(R.id.pager)).getAdapter()).getCachedFragment(1));
	}

	@Test
	public void utilitiesHideTheKeyboardMeasureAnEmptyListAndKeepAFileTheyCannotMove() throws Exception {
		Activity a = Robolectric.buildActivity(Activity.class).setup().get();
		// Hiding the keyboard when none is shown must pass without error and leave it hidden.
		UtilUI.hideKeyboard(a);
		assertFalse(shadowOf((InputMethodManager) a.getSystemService(Context.INPUT_METHOD_SERVICE)).isSoftInputVisible());

		ListView list = new ListView(a);
		// An empty adapter must give height 0 even with a 2 px divider, so no divider is counted
		// without rows.
		list.setDividerHeight(2);
		list.setAdapter(new ArrayAdapter<String>(a, android.R.layout.simple_list_item_1));
		assertEquals(0, UtilUI.getListViewHeight(list));

		File src = new File(a.getCacheDir(), "a.txt");
		File taken = new File(a.getCacheDir(), "b.txt");
		Files.write(src.toPath(), "mine".getBytes());
		Files.write(taken.toPath(), "theirs".getBytes());
		// Neither a move onto an existing file nor a move into a missing folder may take the
		// source; it must stay with its content.
		UtilFile.excuteMove(src.getPath(), taken.getPath());
		UtilFile.excuteMove(src.getPath(), new File(a.getCacheDir(), "no-such-folder/a.txt").getPath());
		assertEquals("mine", new String(Files.readAllBytes(src.toPath())));
	}
}
