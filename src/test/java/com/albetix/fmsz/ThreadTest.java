/*
 * Tests the thread screen and the floor reply screen, both reached from the home feed. openThread
 * plays the page's calls to the local_obj JavaScript interface, which give the screen the thread
 * id, the author-only path and the liked state that the later actions depend on. Writing actions
 * need a login first, and a click that leads to login is not carried out afterwards. Each result
 * is checked both on screen or in a toast and in the themes array from server.dump().
 */
package com.albetix.fmsz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.albetix.fmsz.activity.AtMain;
import com.albetix.fmsz.activity.AtTheme;
import com.albetix.fmsz.activity.AtThemeComment;
import com.albetix.fmsz.activity.AtWelcome;
import com.albetix.fmsz.activity.personal.AtLogin;
import com.albetix.fmsz.utils.AgSP;


import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** A thread (AtTheme) opened from the home feed, and a floor reply (AtThemeComment). */
public class ThreadTest extends AppTest {
	/**
	 * The portal page of thread 1, which the screen loads and against which the session cookie is
	 * set.
	 */
	private static final String THREAD_URL = "http://m.portal.example/theme/detail.html?id=1";

	/** Launches the app, taps the first thread of the home feed, and lets the page report its values. */
	private AtTheme openThread() throws Exception {
		AtWelcome welcome = Robolectric.buildActivity(AtWelcome.class).setup().get();
		final AtMain main = open(nextStarted(welcome));
		final ListView list = (ListView) main.findViewById(R.id.lv_thread);
		// The wait lasts until the feed holds all 8 threads; the first is then clicked through
		// performItemClick, with a newly made row view.
		waitUntil("the thread list", () -> list.getAdapter() != null && list.getAdapter().getCount() == 8);
		list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
		AtTheme theme = open(nextStarted(main));
		// what the stand-in's page of thread 1 hands to local_obj when it has loaded
		page(theme, "getAppThemeID", "1");
		// lz=1 marks the author-only page; the app joins this path to its own host, as the author
		// toggle test shows.
		page(theme, "getAppLzUrl", "/theme/detail.html?id=1&lz=1");
		// The value 0 marks the thread as not yet liked, which is the heart's starting state.
		page(theme, "getAppIsPraise", "0");
		return theme;
	}

	/** Calls the screen's `local_obj` JavaScript interface as its page would. */
	private static void page(Activity screen, String method, String value) throws Exception {
		js(web(screen), method, value);
		// Running the main looper until idle carries out whatever the call queued, so the values
		// are in place when page returns.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static WebView web(Activity screen) {
		// Both AtTheme and AtThemeComment use the view id themeWebView.
		return (WebView) screen.findViewById(R.id.themeWebView);
	}

	/** Taps the button while logged out, which opens AtLogin, and logs in there. */
	private static void logIn(Activity screen, int button) throws Exception {
		// The click is made while logged out, so it starts login instead of acting; the action
		// itself is not redone, which is why tests repeat the click afterwards.
		screen.findViewById(button).performClick();
		logIn(screen);
	}

	/** Sends the text from the screen's comment box and waits until the box is cleared. */
	private static void send(Activity screen, String text) throws Exception {
		final EditText box = (EditText) screen.findViewById(R.id.et_comment);
		box.setText(text);
		screen.findViewById(R.id.tv_send).performClick();
		// A cleared box marks the send as done, and only then is the success toast checked.
		waitUntil("the comment sent", () -> box.getText().length() == 0);
		assertEquals("评论成功", ShadowToast.getTextOfLatestToast());
	}

	/** Thread 1 as the server keeps it. */
	private JSONObject thread() throws Exception {
		// Index 0 of themes is thread 1.
		return new JSONObject(server.dump()).getJSONArray("themes").getJSONObject(0);
	}

	@Test
	public void threadLoadsWithTheSessionCookieAndTogglesOnlyTheAuthor() throws Exception {
		AtTheme theme = openThread();
		assertEquals(THREAD_URL, shadowOf(web(theme)).getLastLoadedUrl());
		String session = AgSP.getStringFromSP(theme, AppConfig.PREF_KEY_SESSIONID, "");
		assertFalse(session.isEmpty());
		// The session id stored in preferences is set as the HNBSESSIONID cookie for the thread's
		// URL.
		assertEquals("HNBSESSIONID=" + session, CookieManager.getInstance().getCookie(THREAD_URL));

		TextView author = (TextView) theme.findViewById(R.id.btn_actionbar_lz);
		assertEquals("只看楼主", author.getText().toString());
		// The author-only view loads the lz path on the app host, and a second click goes back to
		// the whole thread.
		author.performClick();
		assertEquals("查看全部", author.getText().toString());
		assertEquals("http://m.app.example/theme/detail.html?id=1&lz=1", shadowOf(web(theme)).getLastLoadedUrl());
		author.performClick();
		assertEquals("只看楼主", author.getText().toString());
		assertEquals(THREAD_URL, shadowOf(web(theme)).getLastLoadedUrl());
	}

	@Test
	public void aThreadOpenedFirstKeepsItsIdAndANewIntentShowsItsThread() throws Exception {
		// the first screen of the app's process, as when a notification opens it
		ActivityController<AtTheme> theme = Robolectric.buildActivity(AtTheme.class, new Intent()
				.putExtra(AppConfig.INTENT_EXTRA_KEY, new String[] { THREAD_URL, "1", "" })).setup();
		// Opened first with an extra array of URL and id, the screen stores the id under theme_id;
		// the new intent then updates both the loaded page and the stored id.
		assertEquals("1", AgSP.getStringFromSP(theme.get(), "theme_id", ""));
		String other = "http://m.portal.example/theme/detail.html?id=2";
		theme.newIntent(new Intent().putExtra(AppConfig.INTENT_EXTRA_KEY, new String[] { other, "2", "" }));
		assertEquals(other, shadowOf(web(theme.get())).getLastLoadedUrl());
		assertEquals("2", AgSP.getStringFromSP(theme.get(), "theme_id", ""));
	}

	@Test
	public void commentNeedsLogInRefusesAnEmptyOneAndReachesTheServer() throws Exception {
		AtTheme theme = openThread();
		EditText box = (EditText) theme.findViewById(R.id.et_comment);
		box.setText("请问在哪家医院生的？");
		// The typed text stays in the box, but the click that led to login does not send it.
		logIn(theme, R.id.tv_send);

		// A box holding only spaces counts as empty.
		box.setText("   ");
		theme.findViewById(R.id.tv_send).performClick();
		assertEquals("请输入内容", ShadowToast.getTextOfLatestToast());

		send(theme, "请问在哪家医院生的？");
		JSONObject thread = thread();
		assertEquals(1, thread.getJSONArray("comments").length());
		JSONObject comment = thread.getJSONArray("comments").getJSONObject(0);
		assertEquals("请问在哪家医院生的？", comment.getString("content"));
		assertEquals("1", comment.getString("user_id"));
		// The thread starts at one comment, so comment_num rises to 2.
		assertEquals(2, thread.getInt("comment_num"));
	}

	@Test
	public void likeThenUnlikeChangeTheIconAndTheCount() throws Exception {
		AtTheme theme = openThread();
		ImageView heart = (ImageView) theme.findViewById(R.id.iv_fav);
		logIn(theme, R.id.iv_fav);
		// Logging in through the heart does not like the thread, so collect is still 1.
		assertEquals(1, thread().getInt("collect"));

		heart.performClick();
		waitUntil("the like", () -> "点赞成功".equals(ShadowToast.getTextOfLatestToast()));
		// The filled heart is shown after a like, and the outline one after an unlike.
		assertEquals(R.drawable.ic_action_ios7_heart, shadowOf(heart.getDrawable()).getCreatedFromResId());
		assertEquals(2, thread().getInt("collect"));

		heart.performClick();
		waitUntil("the unlike", () -> "取消点赞成功".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(R.drawable.ic_action_ios7_heart_outline, shadowOf(heart.getDrawable()).getCreatedFromResId());
		assertEquals(1, thread().getInt("collect"));
	}

	@Test
	public void floorLinkOpensTheReplyScreenWhoseReplyReachesTheServer() throws Exception {
		AtTheme theme = openThread();
		logIn(theme, R.id.tv_send);
		send(theme, "一楼");
		// The floor is the id of the comment just sent.
		String floor = thread().getJSONArray("comments").getJSONObject(0).getString("id");

		// the thread page's link to that comment's floor
		shadowOf(web(theme)).getWebViewClient().shouldOverrideUrlLoading(web(theme),
				"ios:jumpIntoFloor:/theme/floor.html?id=" + floor + ":1");
		Intent intent = nextStarted(theme);
		assertEquals(AtThemeComment.class.getName(), intent.getComponent().getClassName());
		AtThemeComment reply = open(intent);
		// The floor link's relative path is resolved against the app's host.
		assertEquals("http://m.app.example/theme/floor.html?id=" + floor, shadowOf(web(reply)).getLastLoadedUrl());
		// what the stand-in's floor page hands to local_obj
		page(reply, "getAppThemeID", "1");
		// The floor page gives the thread and comment ids that the reply is stored against.
		page(reply, "getAppCommentID", floor);

		send(reply, "同问，求推荐");
		JSONObject answer = thread().getJSONArray("comments").getJSONObject(1);
		assertEquals("同问，求推荐", answer.getString("content"));
		// The reply is stored as a second comment whose comment_id points at the floor, and
		// comment_num rises from 2 to 3.
		assertEquals(floor, answer.getString("comment_id"));
		assertEquals(3, thread().getInt("comment_num"));
	}
}
