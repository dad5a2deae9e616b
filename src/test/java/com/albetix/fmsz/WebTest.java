/*
 * Drives the app's web screens under Robolectric and checks, through assertions, what each one
 * loads, shows and starts. The helpers build an activity with the intent extra its callers use and
 * find its WebView among four ids. They feed links to that view's WebViewClient and read the title
 * and button visibility. Each test then steps a screen through links, dialogs, pop-ups, page calls
 * and network changes, checking the next started intent or the last loaded URL. Shared
 * preferences, the CookieManager, the latest dialog and toast, and the shadow connectivity state
 * carry over between steps, so the order of steps inside a test matters.
 */
package com.albetix.fmsz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.albetix.fmsz.activity.*;
import com.albetix.fmsz.activity.personal.AtAbout;
import com.albetix.fmsz.activity.personal.AtLogin;
import com.albetix.fmsz.category.*;
import com.albetix.fmsz.utils.AgSP;
import com.albetix.fmsz.wxapi.WXPayEntryActivity;

import java.net.URLEncoder;
import java.util.Scanner;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The web screens, their consult pop-up and page links, and WeChat pay, against the stand-in. */
public class WebTest extends AppTest {
	/**
	 * Two page prefixes. Expected URLs are compared in full, so a page built on the other prefix
	 * fails the assertion even when its path matches.
	 */
	private static final String P = "http://m.portal.example/", E = "http://m.example-portal.example/";

	/** Starts a screen with the extra its callers send: none ("-"), the url as a String ("s") or as {url, "", ""} ("a"). */
	@SuppressWarnings("unchecked")
	private static Activity start(Class<?> cls, String kind, String url) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), cls);
		// Any other kind, such as "-", adds no extra and ignores url, which is why those callers
		// pass null.
		if (kind.equals("s")) {
			intent.putExtra(AppConfig.INTENT_EXTRA_KEY, url);
		} else if (kind.equals("a")) {
			// The array form puts the URL at index 0 next to two empty strings; opens reads index
			// 0 back the same way.
			intent.putExtra(AppConfig.INTENT_EXTRA_KEY, new String[] { url, "", "" });
		}
		// setup() runs create, start and resume and makes the activity visible, so the page load
		// and the action bar are in place before any assertion reads them.
		return Robolectric.buildActivity((Class<Activity>) cls, intent).setup().get();
	}

	private static WebView web(Activity a) {
		View w = null;
		// Keeps the first id that yields a view; once w is set, later ids are not looked up. A
		// screen with none of the four ids returns null.
		for (int id : new int[] { R.id.webView, R.id.applicationTestWebView, R.id.qaWebView, R.id.themeWebView }) {
			w = w != null ? w : a.findViewById(id);
		}
		return (WebView) w;
	}

	/** Follows a link of the page as the WebView would. */
	private static void link(Activity a, String url) {
		// The boolean result is ignored, so callers judge a link by its effects: a started intent,
		// a dialog or a loaded URL.
		shadowOf(web(a)).getWebViewClient().shouldOverrideUrlLoading(web(a), url);
	}

	/** The title shown: in the custom action bar of a screen that sets one, else in the layout's bar. */
	private static String title(Activity a) {
		// Only an AppCompatActivity has a support action bar. Other screens, and bars without a
		// custom view, fall back to searching the whole decor view.
		ActionBar ab = a instanceof AppCompatActivity ? ((AppCompatActivity) a).getSupportActionBar() : null;
		View bar = ab != null ? ab.getCustomView() : null;
		return ((TextView) (bar != null ? bar : a.getWindow().getDecorView()).findViewById(R.id.tv_actionbar_left)).getText().toString();
	}

	/** V(isible) or I(nvisible) for each of ib_call, ib_share, ib_select_call that the screen has. */
	private static String buttons(Activity a) {
		String res = "";
		for (int id : new int[] { R.id.ib_call, R.id.ib_share, R.id.ib_select_call }) {
			View b = a.findViewById(id);
			// A missing button adds nothing, so the result's length is the number of buttons
			// present. For example, "VII" means call is visible while share and select-call are
			// invisible, and "" means the screen has none of the three.
			res += b == null ? "" : b.getVisibility() == View.VISIBLE ? "V" : "I";
		}
		return res;
	}

	/**
	 * Used after a call prompt, since the call intent is expected only once the positive button is
	 * pressed.
	 */
	private static void okOnLastDialog() {
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
	}

	private static void opens(Activity from, String link, Class<?> screen, String page) throws Exception {
		link(from, link);
		Intent next = nextStarted(from);
		assertEquals(link, screen.getName(), next.getComponent().getClassName());
		// The String[] form is read at index 0, otherwise the plain String extra. For login links
		// the expected value is a screen's simple name rather than a URL.
		String[] array = next.getStringArrayExtra(AppConfig.INTENT_EXTRA_KEY);
		assertEquals(link, page, array != null ? array[0] : next.getStringExtra(AppConfig.INTENT_EXTRA_KEY));
	}

	@Test
	public void everyWebScreenLoadsItsPageWithTheSessionCookie() throws Exception {
		// Each row below expects the cookie HNBSESSIONID=s42 on its own page URL, so every screen
		// must carry this stored id into the CookieManager before it loads.
		AgSP.putStringToSP(RuntimeEnvironment.getApplication(), "key_session_id", "s42"); // kept from a server answer
		Object[][] screens = { // screen, extra, page, title, buttons
				{ AtVisa.class, "-", P + "visa/index", "签证", "VII" },
				{ AtNation.class, "-", P + "national/index.html", "国家指南", "IIV" },
				{ AtEvaluate.class, "-", P + "assess/index.html", "移民评估", "IIV" },
				{ AtAllDaily.class, "-", P + "cnd/square", "华人日报", "VII" },
				{ AtMyDaily.class, "a", P + "cnd/detail.html?id=3", "日报详情", "" },
				{ AtAbout.class, "-", P + "about/advantage.html", "", "VII" },
				{ AtRealEstateHome.class, "-", AppConfig.URL_REAL_ESTATE, "海外房产", "IIV" },
				{ AtRealEstateDetail.class, "a", P + "property/detail.html?id=5", "房产详情", "VIV" },
				{ AtProjectDetail.class, "a", E + "project/detail.html?project_id=7", "", "VIV" },
				{ AtReservation.class, "a", E + "project/reservation.html?project_id=7", "预约咨询", "VII" },
				{ AtOnlineConsult.class, "a", P + "kefu/chat.html", "在线咨询", "VII" },
				{ AtOrderConsult.class, "a", P + "project/order.html", "免费签约", "VII" },
				{ AtFreeSign.class, "a", P + "visa/free.html", "免签", "VII" },
				{ AtToAmerican.class, "a", P + "bia.html", "", "VIV" },
				{ AtWebViewDefault.class, "s", P + "promotion/1.html", "", "VIV" },
				{ AtQACategory.class, "a", P + "qa/category.html", "问答", "IIV" },
				{ AtApplicationTest.class, "s", P + "apply/test.html", "申请测试", "" } };
		// Each row starts a fresh activity, and the title and buttons are read from that activity
		// alone.
		for (Object[] s : screens) {
			Activity a = start((Class<?>) s[0], (String) s[1], (String) s[2]);
			String name = a.getClass().getSimpleName();
			assertEquals(name, s[2], shadowOf(web(a)).getLastLoadedUrl());
			assertEquals(name, "HNBSESSIONID=s42", CookieManager.getInstance().getCookie((String) s[2]));
			assertEquals(name, s[3], title(a));
			assertEquals(name, s[4], buttons(a));
		}
		Activity visa = start(AtVisa.class, "-", null);
		// The call button is expected to raise a confirm dialog. The tel: intent with the fixed
		// number appears only after OK.
		visa.findViewById(R.id.ib_call).performClick();
		okOnLastDialog();
		assertEquals("tel:0755-00000000", nextStarted(visa).getDataString());
	}

	@Test
	public void consultPopUpCallsOpensOnlineConsultAndReservation() throws Exception {
		AtNation nation = (AtNation) start(AtNation.class, "-", null);
		// Both values are set before the pop-up is used. The reservation page expected below
		// carries project_id=42 from the second one.
		js(web(nation), "getOnlineConsultUrl", P + "kefu/chat.html"); // the page's APP_KEFU_URL
		js(web(nation), "getProjectID", "42"); // the page's APP_PROJECT_ID

		nation.findViewById(R.id.ib_select_call).performClick();
		assertTrue(nation.pop.isShowing());
		nation.pop.getContentView().findViewById(R.id.tv_phone_consult).performClick();
		// The dialog shows the number with dashes, while the call intent carries it without them:
		// "400-000-0000" becomes "tel:4000000000".
		assertEquals("400-000-0000", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		okOnLastDialog();
		Intent call = nextStarted(nation);
		assertEquals(Intent.ACTION_CALL + " tel:4000000000", call.getAction() + " " + call.getDataString());

		int[] choices = { R.id.tv_online_consult, R.id.tv_order_consult };
		Class<?>[] screens = { AtOnlineConsult.class, AtReservation.class };
		String[] pages = { P + "kefu/chat.html", E + "project/reservation.html?project_id=42" };
		// Each pass reopens the pop-up, because every choice is expected to close it before
		// starting its screen.
		for (int i = 0; i < choices.length; i++) {
			nation.findViewById(R.id.ib_select_call).performClick();
			nation.pop.getContentView().findViewById(choices[i]).performClick();
			assertFalse(nation.pop.isShowing());
			Intent next = nextStarted(nation);
			assertEquals(screens[i].getName(), next.getComponent().getClassName());
			assertEquals(pages[i], next.getStringArrayExtra(AppConfig.INTENT_EXTRA_KEY)[0]);
		}
	}

	@Test
	public void pageLinksOpenTheirScreens() throws Exception {
		Activity nation = start(AtNation.class, "-", null);
		// The relative theme path is expected on a third host, m.app.example, and the trailing
		// ":1" is not part of the page URL.
		opens(nation, "ios:jumpIntoTheme:/theme/detail.html?id=1:1", AtTheme.class, "http://m.app.example/theme/detail.html?id=1");
		opens(nation, "ios:businessJump:" + P + "visa/free.html", AtFreeSign.class, P + "visa/free.html");
		// A relative daily path is expected under E, not P.
		opens(nation, "ios:jumpIntoCOD:cnd/detail.html?id=3:3", AtMyDaily.class, E + "cnd/detail.html?id=3");
		// The target travels URL-encoded and is expected decoded, then routed by its path to the
		// matching screen.
		opens(nation, "ios:jumpIntoPublic:" + URLEncoder.encode(P + "property/detail.html?id=5", "UTF-8"),
				AtRealEstateDetail.class, P + "property/detail.html?id=5");
		opens(nation, "ios:jumpIntoPublic:" + URLEncoder.encode(P + "project/reservation.html?project_id=7", "UTF-8"),
				AtReservation.class, P + "project/reservation.html?project_id=7");
		// Plain http links whose paths name a project page start a screen instead of loading in
		// place.
		opens(nation, E + "project/detail.html?project_id=7", AtProjectDetail.class, E + "project/detail.html?project_id=7");
		opens(nation, E + "project/reservation.html?project_id=7", AtReservation.class, E + "project/reservation.html?project_id=7");
		opens(nation, "ios:testApplicationRequirements:" + P + "apply/test.html", AtApplicationTest.class, P + "apply/test.html");
		// While logged out, the login link opens AtLogin with "AtMain" as its extra.
		opens(nation, "ios:login", AtLogin.class, "AtMain");
		AgSP.putBooleanToSP(nation, AppConfig.PREF_KEY_USER_LOGIN, true);
		link(nation, "ios:login");
		// The same link with the login flag set starts nothing.
		assertNull(shadowOf(nation).getNextStartedActivity()); // logged in: the page goes on
		link(nation, "tel:4001234567");
		okOnLastDialog();
		assertEquals("tel:4001234567", nextStarted(nation).getDataString());
		link(nation, P + "national/usa.html");
		assertEquals(P + "national/usa.html", shadowOf(web(nation)).getLastLoadedUrl());
		link(nation, "http://www.outside.example/a.html"); // another site: the browser, not this view and its bridge
		Intent browser = nextStarted(nation);
		assertEquals(Intent.ACTION_VIEW + " http://www.outside.example/a.html", browser.getAction() + " " + browser.getDataString());
		// The last loaded URL is unchanged, so the outside link did not load in this view.
		assertEquals(P + "national/usa.html", shadowOf(web(nation)).getLastLoadedUrl());

		// a floor link opens the reply screen, whose 查看原帖 opens the floor's thread
		link(nation, "ios:jumpIntoFloor:/theme/floor.html?id=5:1");
		Activity floor = open(nextStarted(nation));
		assertEquals("http://m.app.example/theme/floor.html?id=5", shadowOf(web(floor)).getLastLoadedUrl());
		js(web(floor), "getThemeUrl", "/theme/detail.html?id=1"); // the floor page's APP_THEME_URL
		js(web(floor), "getCOD", "0");
		// The thread URL from the floor page is relative and is expected under P. The floor screen
		// must finish after starting it.
		floor.findViewById(R.id.tv_theme).performClick();
		Intent thread = nextStarted(floor);
		assertEquals(AtTheme.class.getName(), thread.getComponent().getClassName());
		assertEquals(P + "theme/detail.html?id=1", thread.getStringArrayExtra(AppConfig.INTENT_EXTRA_KEY)[0]);
		assertTrue(floor.isFinishing());

		// the other screens' clients: the application test's reservation jump and call, the daily's log-in
		Activity test = start(AtApplicationTest.class, "s", P + "apply/test.html");
		opens(test, "ios:businessJump:" + P + "project/reservation.html?project_id=7", AtReservation.class,
				P + "project/reservation.html?project_id=7");
		link(test, "tel:4001234567");
		assertNull(shadowOf(test).getNextStartedActivity()); // the call waits for 确定
		okOnLastDialog();
		assertEquals(Intent.ACTION_CALL, nextStarted(test).getAction());
		// Logged out, the daily screen's comment link opens AtLogin with "AtMyDaily"; logged in
		// again, the same link loads in place.
		AgSP.putBooleanToSP(nation, AppConfig.PREF_KEY_USER_LOGIN, false);
		Activity daily = start(AtMyDaily.class, "a", P + "cnd/detail.html?id=3");
		opens(daily, "http://m.albetix.com/theme/commentDetail?id=3", AtLogin.class, "AtMyDaily");
		AgSP.putBooleanToSP(nation, AppConfig.PREF_KEY_USER_LOGIN, true);
		link(daily, "http://m.albetix.com/theme/commentDetail?id=3");
		assertEquals("http://m.albetix.com/theme/commentDetail?id=3", shadowOf(web(daily)).getLastLoadedUrl());
	}

	@Test
	public void aNewIntentOrAPushShowsItsPage() throws Exception {
		Intent first = new Intent().putExtra(AppConfig.INTENT_EXTRA_KEY, new String[] { P + "property/detail.html?id=5", "", "" });
		ActivityController<AtRealEstateDetail> estate = Robolectric.buildActivity(AtRealEstateDetail.class, first).setup();
		// A new intent to a screen that is already running must reload with the new URL, not keep
		// the first page.
		estate.newIntent(new Intent().putExtra(AppConfig.INTENT_EXTRA_KEY, new String[] { P + "property/detail.html?id=6", "", "" }));
		assertEquals(P + "property/detail.html?id=6", shadowOf(web(estate.get())).getLastLoadedUrl());

		// A push sends the page under the key "url" as a String, not under INTENT_EXTRA_KEY.
		Intent push = new Intent(RuntimeEnvironment.getApplication(), AtQACategory.class).putExtra("url", P + "qa/category.html?id=2");
		AtQACategory category = Robolectric.buildActivity(AtQACategory.class, push).setup().get();
		assertEquals(P + "qa/category.html?id=2", shadowOf(web(category)).getLastLoadedUrl());
		category.onBackPressed(); // no page to go back to: the app's main screen
		assertEquals(AtMain.class.getName(), nextStarted(category).getComponent().getClassName());
		assertTrue(category.isFinishing());
	}

	@Test
	public void aPageErrorShowsTheErrorPageWhoseButtonReloads() throws Exception {
		Scanner asset = new Scanner(RuntimeEnvironment.getApplication().getAssets().open("neterror.html"), "UTF-8");
		// "\\A" makes the whole asset one token. The error page's button must call reload on
		// window.local_obj, the name the screens' bridge is expected to answer to.
		assertTrue(asset.useDelimiter("\\A").next().contains("onclick=\"window.local_obj.reload("));
		asset.close();
		ConnectivityManager net = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		// Kept so each pass can restore connectivity, because the end of each pass sets it to
		// none.
		NetworkInfo online = net.getActiveNetworkInfo();
		Object[][] screens = { { AtNation.class, "-", P + "national/index.html" }, { AtMyDaily.class, "a", P + "cnd/detail.html?id=3" },
				{ AtApplicationTest.class, "s", P + "apply/test.html" }, { AtQA.class, "-", P + "download/baiduad.html" } };
		for (Object[] s : screens) {
			shadowOf(net).setActiveNetworkInfo(online);
			Activity a = start((Class<?>) s[0], (String) s[1], (String) s[2]);
			final WebView web = web(a);
			WebViewClient client = shadowOf(web).getWebViewClient();
			// Code -2 with a name-not-resolved message stands for a failed load of the screen's
			// own page.
			client.onReceivedError(web, -2, "net::ERR_NAME_NOT_RESOLVED", (String) s[2]);
			assertEquals(AppConfig.WEBVIEW_ERROR_HTML, shadowOf(web).getLastLoadedUrl());
			client.onPageFinished(web, AppConfig.WEBVIEW_ERROR_HTML);
			js(web, "reload", ""); // the error page's button
			// Queued main-thread work is run before the check, because the reload is not expected
			// to be visible until then.
			shadowOf(Looper.getMainLooper()).idle();
			assertEquals(s[2], shadowOf(web).getLastLoadedUrl());
			client.onPageFinished(web, (String) s[2]);
			// back in order: a page after the reloaded one keeps its way back
			shadowOf(web).pushEntryToHistory((String) s[2]);
			shadowOf(web).pushEntryToHistory(P + "next.html");
			client.onPageFinished(web, P + "next.html");
			assertTrue(s[2].toString(), web.canGoBack());

			// offline, the button tells so; a page calls it from a thread of its own
			shadowOf(net).setActiveNetworkInfo(null);
			// A one-slot array lets the thread hand its exception back, since a lambda cannot
			// assign a local; it is read only after join.
			final Exception[] thrown = new Exception[1];
			// Called off the main thread, as a page's script calls are, and it must not throw
			// there.
			Thread page = new Thread(() -> {
				try {
					js(web, "reload", "");
				} catch (Exception e) {
					thrown[0] = e;
				}
			});
			page.start();
			page.join();
			assertNull(s[2].toString(), thrown[0]);
			// The toast is expected only after the main looper runs its queued work.
			shadowOf(Looper.getMainLooper()).idle();
			assertEquals("网络错误，请稍后重试", ShadowToast.getTextOfLatestToast());
		}
	}

	@Test
	public void payFetchesThePayInfoSendsThePayReqAndTheUnpaidAnswerCloses() throws Exception {
		Activity visa = start(AtVisa.class, "-", null);
		// The link carries the order number and the pay type; the order number is expected to be
		// saved under PREF_KEY_ORDER_NUMBER.
		link(visa, "ios:jumpIntoPay:VO20240001:wxpay");
		assertEquals("VO20240001", AgSP.getStringFromSP(visa, AppConfig.PREF_KEY_ORDER_NUMBER, ""));
		Intent answer = nextStarted(visa); // sent only once the PayReq has all the server's fields
		assertEquals(WXPayEntryActivity.class.getName(), answer.getComponent().getClassName());
		// The answer screen is expected to finish as soon as it opens.
		assertTrue(open(answer).isFinishing());
	}
}
