/*
 * Covers the question and answer flow: opening the Q&A page from the main screen, asking a
 * question with tags picked in AtTag, the checks that refuse a bad question, and answering a
 * question from a linked page. The tests reach screens the way a user does, log in where a screen
 * asks for it, and then read the questions array from server.dump() to see what was stored.
 * Screens that get a result back through a new intent are built with controllers, so the test can
 * hand that intent to the same instance.
 */
package com.albetix.fmsz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.SearchView;
import android.widget.TextView;

import com.albetix.fmsz.activity.AtAsk;
import com.albetix.fmsz.activity.AtMain;
import com.albetix.fmsz.activity.AtQAComment;
import com.albetix.fmsz.activity.AtQACategory;
import com.albetix.fmsz.activity.AtTag;
import com.albetix.fmsz.activity.AtWelcome;
import com.albetix.fmsz.activity.personal.AtLogin;
import com.albetix.fmsz.category.AtQA;
import com.albetix.fmsz.utils.AgSP;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** Ask a question with tags, the Q&A page, answer a question, against the stand-in server. */
public class QaTest extends AppTest {

	/** Opens the Q&A page from the main screen as a new user does, once it has the tags from the server. */
	private AtQA openQa() throws Exception {
		// The welcome screen starts AtMain, and AtMain's Q&A entry starts AtQA.
		AtMain main = open(nextStarted(Robolectric.buildActivity(AtWelcome.class).setup().get()));
		main.findViewById(R.id.category_qa).performClick();
		final AtQA qa = open(nextStarted(main));
		// The wait lasts until the stored QA tag JSON contains one known tag name, so later tag
		// pickers read the server's tags.
		waitUntil("the tags", () -> AgSP.getStringFromSP(qa, AppConfig.PREF_KEY_JSON_TAG_QA, "").contains("签证申请"));
		return qa;
	}

	/** The screen that the Q&A page's ask button opens for a user who logs in on the way. */
	private ActivityController<AtAsk> askScreen() throws Exception {
		AtQA qa = openQa();
		// While logged out, the ask button leads to login, and the intent started after the login
		// is the one for AtAsk.
		qa.findViewById(R.id.ib_share).performClick();
		return Robolectric.buildActivity(AtAsk.class, nextStarted(logIn(qa))).setup();
	}

	private static int launchMode(Intent intent) throws Exception {
		// The launch mode is read from the manifest through the package manager, not from the
		// intent's flags.
		return RuntimeEnvironment.getApplication().getPackageManager().getActivityInfo(intent.getComponent(), 0).launchMode;
	}

	private static void waitForToast(final String text) throws Exception {
		// Only the latest toast is compared, so an earlier toast with the same text would end the
		// wait at once.
		waitUntil("the toast " + text, () -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	/** The tag cell named name in one of AtTag's groups (rows of cells). */
	private static View tag(AtTag tags, int group, String name) {
		// The group is a layout whose children are rows and whose grandchildren are TextView
		// cells; the first cell whose text matches is returned.
		ViewGroup rows = (ViewGroup) tags.findViewById(group);
		for (int i = 0; i < rows.getChildCount(); i++) {
			ViewGroup row = (ViewGroup) rows.getChildAt(i);
			for (int j = 0; j < row.getChildCount(); j++) {
				if (((TextView) row.getChildAt(j)).getText().toString().equals(name)) {
					return row.getChildAt(j);
				}
			}
		}
		// An AssertionError is thrown when the name is in none of the group's rows.
		throw new AssertionError(name + " is not in its group");
	}

	/** The server's questions: the two of the data file, then the ones asked. */
	private JSONArray questions() throws Exception {
		// A new dump is parsed on each call, so counts and indexes reflect the latest writes.
		return new JSONObject(server.dump()).getJSONArray("questions");
	}

	@Test
	public void qaPageAsksForLoginBeforeAskingAndSearchesTheQuery() throws Exception {
		AtQA qa = openQa();
		// The first tap is made logged out and goes through login to AtAsk; the second, now logged
		// in, starts AtAsk directly.
		qa.findViewById(R.id.ib_share).performClick();
		assertEquals(AtAsk.class.getName(), nextStarted(logIn(qa)).getComponent().getClassName());
		qa.findViewById(R.id.ib_share).performClick();
		assertEquals(AtAsk.class.getName(), nextStarted(qa).getComponent().getClassName());

		WebView page = (WebView) qa.findViewById(R.id.qaWebView);
		((SearchView) qa.findViewById(R.id.ib_search)).setQuery("签证 面签", true);
		// The query is percent-encoded as UTF-8, with the space as %20, and appended to the
		// portal's search page.
		assertEquals("http://m.portal.example/qa_question/search.html?q=%E7%AD%BE%E8%AF%81%20%E9%9D%A2%E7%AD%BE",
				shadowOf(page).getLastLoadedUrl());
		String label = "http://m.portal.example/qa_question/labelSearch.html?label=1"; // a link of the results
		// A link from the results is loaded in the same WebView, so it becomes the last loaded
		// URL.
		shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, label);
		assertEquals(label, shadowOf(page).getLastLoadedUrl());
	}

	@Test
	public void askWithTagsFromTheirGroupsReachesTheServer() throws Exception {
		ActivityController<AtAsk> controller = askScreen();
		AtAsk ask = controller.get();
		ask.findViewById(R.id.tv_question_tag).performClick();
		AtTag tags = open(nextStarted(ask));
		// One tag is picked from each group; the pick in ll_process then replaces the pick in
		// ll_life.
		tag(tags, R.id.ll_zone, "美国").performClick();
		tag(tags, R.id.ll_project, "赴美生子").performClick();
		tag(tags, R.id.ll_life, "医疗").performClick();
		tag(tags, R.id.ll_process, "签证申请").performClick(); // a fourth pick takes the third's place
		assertEquals("签证申请", text(tags, R.id.tv_tag_3));
		tags.getActionBar().getCustomView().findViewById(R.id.tv_actionbar_right).performClick();

		// the tags come back to the AtAsk that opened AtTag: the system brings a singleTask one back
		Intent back = nextStarted(tags);
		// AtAsk is declared singleTask, so the intent from AtTag reaches the existing AtAsk
		// through onNewIntent, which controller.newIntent plays here.
		assertEquals(ActivityInfo.LAUNCH_SINGLE_TASK, launchMode(back));
		controller.newIntent(back);
		// Each tag is followed by two spaces, the last one too.
		assertEquals("美国  赴美生子  签证申请  ", text(ask, R.id.tv_question_tag));

		type(ask, R.id.et_question_title, "赴美生子要提前多久办签证？");
		type(ask, R.id.et_question_describe, "预产期在十月，想早做准备。");
		ask.findViewById(R.id.tv_actionbar_right).performClick();
		waitForToast("提问成功");
		// The server's data holds two questions, so the new one is at index 2.
		assertEquals(3, questions().length());
		JSONObject asked = questions().getJSONObject(2);
		assertEquals("赴美生子要提前多久办签证？", asked.getString("title"));
		assertEquals("预产期在十月，想早做准备。", asked.getString("content"));
		// The labels are stored as ids in pick order: 美国, 赴美生子 and 签证申请 give 1,7,15, and 医疗 is
		// gone.
		assertEquals("1,7,15", asked.getString("label"));
		// The logged-in user's id is stored with the question.
		assertEquals("1", asked.getString("user_id"));
		assertTrue(ask.isFinishing());
	}

	@Test
	public void tagPickerWithoutStoredTagsShowsEachGroupsOwnTags() throws Exception {
		// AtTag is opened straight, with no QA tags fetched into preferences.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), AtTag.class).putExtra(AppConfig.INTENT_EXTRA_KEY, "AtAsk");
		AtTag tags = Robolectric.buildActivity(AtTag.class, intent).setup().get();
		// Each group must still list its own tags, since tag() throws if a name is missing.
		tag(tags, R.id.ll_zone, "美国");
		tag(tags, R.id.ll_project, "赴美生子");
		tag(tags, R.id.ll_life, "医疗");
	}

	@Test
	public void askRefusesAnEmptyTitleAnEmptyDescriptionAndAShortTitle() throws Exception {
		AtAsk ask = askScreen().get();
		View send = ask.findViewById(R.id.tv_actionbar_right);
		// The empty title is refused first.
		send.performClick();
		assertEquals("请输入问题标题", ShadowToast.getTextOfLatestToast());
		type(ask, R.id.et_question_title, "赴美生子要提前多久办签证？");
		// With a title but no description, the content message comes next.
		send.performClick();
		assertEquals("请输入内容", ShadowToast.getTextOfLatestToast());
		// The length check comes after the content check: 签证时间 has four characters, one short of
		// the five required.
		type(ask, R.id.et_question_title, "签证时间");
		type(ask, R.id.et_question_describe, "预产期在十月，想早做准备。");
		send.performClick();
		assertEquals("问题标题不能少于5个字", ShadowToast.getTextOfLatestToast());
		// No refused attempt may reach the server, so the count stays at the two seeded questions.
		assertEquals(2, questions().length());
	}

	@Test
	public void questionLinkOpensTheAnswerScreenAndAnAnswerReachesTheServer() throws Exception {
		// AtQACategory takes a String array in its extra; only its first element, the page URL, is
		// given here.
		Intent page = new Intent(RuntimeEnvironment.getApplication(), AtQACategory.class).putExtra(
				AppConfig.INTENT_EXTRA_KEY, new String[] { "http://m.sample-host.example/qa_question/labelSearch.html?label=1", "", "" });
		AtQACategory web = Robolectric.buildActivity(AtQACategory.class, page).setup().get();
		// An ios:jumpIntoQuestion: link carries a relative path, which the app resolves against
		// its own host before starting AtQAComment.
		shadowOf(web.webView).getWebViewClient().shouldOverrideUrlLoading(web.webView,
				"ios:jumpIntoQuestion:qa_question/detail.html?id=1:1");
		ActivityController<AtQAComment> controller = Robolectric.buildActivity(AtQAComment.class, nextStarted(web)).setup();
		AtQAComment answer = controller.get();
		assertEquals("http://m.app.example/qa_question/detail.html?id=1",
				shadowOf((WebView) answer.findViewById(R.id.myQACommentWebView)).getLastLoadedUrl());

		// sending logs in first; AtLogin comes back with CLEAR_TOP, which a singleTop screen takes in onNewIntent
		// (a standard one would be made anew without its question)
		answer.findViewById(R.id.tv_send).performClick();
		Intent back = nextStarted(logIn(answer));
		assertEquals(AtQAComment.class.getName(), back.getComponent().getClassName());
		assertEquals(ActivityInfo.LAUNCH_SINGLE_TOP, launchMode(back));
		controller.newIntent(back);

		// Once logged in, an empty answer is refused with a toast.
		answer.findViewById(R.id.tv_send).performClick();
		assertEquals("请输入内容", ShadowToast.getTextOfLatestToast());
		type(answer, R.id.et_answer, "提前三个月左右比较稳妥。");
		answer.findViewById(R.id.tv_send).performClick();
		waitForToast("回答成功");
		// The answer is stored under question 0, whose id is 1 in the link.
		JSONObject given = questions().getJSONObject(0).getJSONArray("answers").getJSONObject(0);
		assertEquals("提前三个月左右比较稳妥。", given.getString("content"));
		// The answer is stored with the logged-in user's id.
		assertEquals("1", given.getString("user_id"));
	}
}
