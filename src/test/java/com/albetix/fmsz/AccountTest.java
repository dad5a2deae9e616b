/*
 * Drives the account screens by clicks and typed text against the test server from AppTest,
 * checking toasts, started activities, the login flag and user prefs in AgSP, and what the server
 * stores. The helpers follow one pattern: click clears UtilUI's click throttle. The test then
 * either checks a toast shown at once, meaning local validation refused the input, or waits for a
 * toast that only the server's answer can bring. Each test starts from a fresh AtMe or AtRegister,
 * as AppTest resets AgSP's statics before every test.
 */
package com.albetix.fmsz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import com.albetix.fmsz.activity.personal.AtLogin;
import com.albetix.fmsz.activity.personal.AtMe;
import com.albetix.fmsz.activity.personal.AtMeInfo;
import com.albetix.fmsz.activity.personal.AtPswOne;
import com.albetix.fmsz.activity.personal.AtPswReset;
import com.albetix.fmsz.activity.personal.AtPswThree;
import com.albetix.fmsz.activity.personal.AtPswTwo;
import com.albetix.fmsz.activity.personal.AtRegister;
import com.albetix.fmsz.activity.personal.AtRegisterInfo;
import com.albetix.fmsz.activity.personal.AtSettings;
import com.albetix.fmsz.net.STaskNetUser;
import com.albetix.fmsz.utils.AgSP;
import com.albetix.fmsz.utils.UtilUI;

import java.io.File;
import java.lang.reflect.Field;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowToast;

/** Log in, sign up, forgotten password, change password and log out, against the stand-in. */
public class AccountTest extends AppTest {
	/**
	 * SEEDED_PHONE is an account the server already has; NEW_PHONE has none until a test signs it
	 * up.
	 */
	private static final String SEEDED_PHONE = "13800000000", NEW_PHONE = "13912345678";

	/** A signed-out user taps the name on AtMe, which opens AtLogin. */
	private AtLogin loginFromMe() throws Exception {
		// Tapping the name while signed out must start AtLogin; the returned activity is built
		// from that started intent.
		AtMe me = Robolectric.buildActivity(AtMe.class).setup().get();
		me.findViewById(R.id.layout_at_me_tv_name).performClick();
		return open(nextStarted(me));
	}

	/** Logs in as the seeded user from AtMe, and returns the AtMe that comes back. */
	private AtMe logIn() throws Exception {
		AtMe me = Robolectric.buildActivity(AtMe.class).setup().get();
		me.findViewById(R.id.layout_at_me_tv_name).performClick();
		// AppTest's logIn(me) fills in AtLogin and waits for it to finish; the intent it started
		// on closing is the AtMe that comes back.
		return open(nextStarted(logIn(me)));
	}

	/** Clicks as a user does, half a second or more after the last click (AtLogin drops faster ones). */
	private static void click(Activity a, int id) throws Exception {
		// Clears the private static timestamp that UtilUI uses to drop rapid clicks, so
		// back-to-back clicks in a test are each handled.
		Field last = UtilUI.class.getDeclaredField("lastClickTime");
		last.setAccessible(true);
		last.setLong(null, 0);
		a.findViewById(id).performClick();
	}

	/** Clicks and returns the toast the screen shows at once, before any answer could come. */
	private static String refusedAtOnce(Activity a, int id) throws Exception {
		int before = ShadowToast.shownToastCount();
		click(a, id);
		// Exactly one new toast right after the click, before the looper ran, shows the refusal
		// came from local checks, not a server reply.
		assertEquals(before + 1, ShadowToast.shownToastCount());
		return ShadowToast.getTextOfLatestToast();
	}

	/** Clicks and returns the text of the toast shown when the server answers. */
	private static String toastOf(Activity a, int id) throws Exception {
		final int before = ShadowToast.shownToastCount();
		click(a, id);
		// Runs the main looper until a toast beyond the earlier count appears, which covers the
		// round trip to the server.
		waitUntil("a toast", () -> ShadowToast.shownToastCount() > before);
		return ShadowToast.getTextOfLatestToast();
	}

	private static boolean loggedIn(Activity a) {
		// Reads the same preference key the app writes on login and clears on logout.
		return AgSP.getBooleanFromSP(a, AppConfig.PREF_KEY_USER_LOGIN, false);
	}

	/** From AtLogin, opens AtRegister and has the stand-in send a sign-up code to NEW_PHONE. */
	private AtRegister codeForNewPhone(AtLogin login) throws Exception {
		click(login, R.id.btnLinkToRegisterScreen);
		AtRegister register = open(nextStarted(login));
		type(register, R.id.et_input_phone_number, NEW_PHONE);
		// Fails the calling test unless the server accepted the number and sent a code.
		assertEquals("验证码已发送", toastOf(register, R.id.btn_send_sms));
		return register;
	}

	@Test
	public void logInSetsTheUserAndReturnsToThePreviousScreen() throws Exception {
		AtLogin login = loginFromMe();
		type(login, R.id.et_email_username, SEEDED_PHONE);
		type(login, R.id.et_psd, "abc123");
		// Login must start AtMe, finish AtLogin and store the seeded account's motto; the name
		// shown on the reopened AtMe comes from that account.
		click(login, R.id.btnLogin);
		Intent back = nextStarted(login);
		assertEquals(AtMe.class.getName(), back.getComponent().getClassName());
		assertTrue(login.isFinishing());
		assertEquals("登录成功", ShadowToast.getTextOfLatestToast());
		assertTrue(loggedIn(login));
		assertEquals("一切为了宝宝", AgSP.getStringFromSP(login, AppConfig.PREF_KEY_USER_MOTTO, ""));
		assertEquals("小米妈妈", text(open(back), R.id.layout_at_me_tv_name));
	}

	@Test
	public void logInRefusedShowsTheServersMessage() throws Exception {
		// the user asks a sign-up code for a new number, goes back and logs in with it: no account
		AtLogin login = loginFromMe();
		AtRegister register = codeForNewPhone(login);
		// Back from AtRegister leaves the same AtLogin the test still holds; asking for a code
		// alone creates no account.
		register.onBackPressed();
		type(login, R.id.et_email_username, NEW_PHONE);
		type(login, R.id.et_psd, "abc123");
		assertEquals("该手机号尚未注册", toastOf(login, R.id.btnLogin));
		assertFalse(loggedIn(login));
		// A refused login must leave no phone saved.
		assertEquals("", AgSP.getStringFromSP(login, AppConfig.PREF_KEY_USER_PHONE, ""));
		assertFalse(login.isFinishing());
	}

	@Test
	public void signUpWithTheSmsCodeLogsInAndOpensTheProfile() throws Exception {
		AtLogin login = loginFromMe();
		AtRegister register = codeForNewPhone(login);
		// Takes the code the server issued, so no SMS is needed.
		type(register, R.id.et_input_pin_number, server.smsCode(NEW_PHONE));
		type(register, R.id.et_input_psw_number, "abc123");
		click(register, R.id.btn_register);
		Intent info = nextStarted(register);
		assertEquals(AtRegisterInfo.class.getName(), info.getComponent().getClassName());
		assertTrue(loggedIn(register));
		// The server dump must show the new account stored with the phone as mobile_num.
		assertTrue(server.dump().contains("\"mobile_num\":\"" + NEW_PHONE + "\""));
		// The expected nickname ends in 5678, the same as NEW_PHONE's last four digits.
		assertEquals("用户5678", text(open(info), R.id.tv_nickname));
	}

	@Test
	public void signUpRefusesABadNumberBadPasswordsAndAWrongCode() throws Exception {
		AtRegister register = Robolectric.buildActivity(AtRegister.class).setup().get();
		// Ten digits; the screen must refuse this without a request.
		type(register, R.id.et_input_phone_number, "1391234567");
		assertEquals("请输入正确的手机号码", refusedAtOnce(register, R.id.btn_send_sms));
		type(register, R.id.et_input_phone_number, SEEDED_PHONE);
		assertEquals("该手机号已注册", toastOf(register, R.id.btn_send_sms));
		type(register, R.id.et_input_phone_number, NEW_PHONE);
		assertEquals("验证码已发送", toastOf(register, R.id.btn_send_sms));
		String code = server.smsCode(NEW_PHONE);
		// A code one off from the real one. Parsing, adding 1 and wrapping at a million keeps six
		// digits, so 000123 becomes 000124 and 999999 becomes 000000.
		type(register, R.id.et_input_pin_number, String.format("%06d", (Integer.parseInt(code) + 1) % 1000000));
		// Each password breaks one rule and pairs with the refusal at the same index: five
		// characters, twenty-one characters, then digits only.
		String[] passwords = { "ab123", "abcdefghij0123456789x", "12345678" };
		String[] refusals = { "密码不能少于6位", "密码过长", "密码须包含至少一个字母" };
		for (int i = 0; i < passwords.length; i++) {
			type(register, R.id.et_input_psw_number, passwords[i]);
			assertEquals(refusals[i], refusedAtOnce(register, R.id.btn_register));
		}
		type(register, R.id.et_input_psw_number, "abc123");
		// With a valid password the request goes out, and the server refuses the wrong code.
		assertEquals("验证码错误", toastOf(register, R.id.btn_register));
		assertFalse(loggedIn(register));
		// The refused sign-up must leave no trace of NEW_PHONE in the server's store.
		assertFalse(server.dump().contains(NEW_PHONE));
	}

	@Test
	public void forgottenPasswordThroughItsThreeScreens() throws Exception {
		AtLogin login = loginFromMe();
		click(login, R.id.btnLinkToForgetPSW);
		AtPswOne one = open(nextStarted(login));
		type(one, R.id.et_input_phone_number, NEW_PHONE);
		// AtPswOne checks with the server that the number exists before moving on.
		assertEquals("该手机号尚未注册", toastOf(one, R.id.next_step));
		type(one, R.id.et_input_phone_number, SEEDED_PHONE);
		click(one, R.id.next_step);
		AtPswTwo two = open(nextStarted(one));
		// Read after the step advanced, so the code must be the one issued for SEEDED_PHONE.
		String code = server.smsCode(SEEDED_PHONE);
		type(two, R.id.et_input_phone_number, String.format("%06d", (Integer.parseInt(code) + 1) % 1000000));
		assertEquals("验证码错误", toastOf(two, R.id.next_step_two));
		type(two, R.id.et_input_phone_number, code);
		click(two, R.id.next_step_two);
		AtPswThree three = open(nextStarted(two));
		type(three, R.id.et_input_psw_one, "newpass1");
		type(three, R.id.et_input_psw_two, "newpass1");
		click(three, R.id.next_step);
		// The last screen must start AtLogin carrying the string AtMe under INTENT_EXTRA_KEY.
		Intent again = nextStarted(three);
		assertEquals(AtLogin.class.getName(), again.getComponent().getClassName());
		assertEquals("AtMe", again.getStringExtra(AppConfig.INTENT_EXTRA_KEY));
	}

	@Test
	public void changePasswordRefusesADifferentConfirmation() throws Exception {
		// The settings screens are reached from a signed-in AtMe, so this signs in first.
		AtMe me = logIn();
		click(me, R.id.layout_at_me_tv_setting);
		AtSettings settings = open(nextStarted(me));
		click(settings, R.id.layout_at_settings_tv_psw);
		AtPswReset reset = open(nextStarted(settings));
		type(reset, R.id.et_input_psw_old, "abc123");
		type(reset, R.id.et_input_psw_first, "newpass1");
		type(reset, R.id.et_input_psw_second, "newpass2");
		// A mismatched confirmation is refused locally; the matching pair goes to the server and
		// closes the screen on success.
		assertEquals("两次输入的密码不一致", refusedAtOnce(reset, R.id.btn_change_psw));
		type(reset, R.id.et_input_psw_second, "newpass1");
		assertEquals("密码修改成功", toastOf(reset, R.id.btn_change_psw));
		assertTrue(reset.isFinishing());
	}

	@Test
	public void logOutClearsTheFlagAndTheUsersPrefs() throws Exception {
		AtMe me = logIn();
		click(me, R.id.layout_at_me_tv_setting);
		final AtSettings settings = open(nextStarted(me));
		// The settings screen shows the signed-in phone.
		assertEquals(SEEDED_PHONE, text(settings, R.id.tv_phone));
		click(settings, R.id.layout_at_settings_tv_logout);
		// Logout finishes the screen asynchronously, so the test waits before checking the cleared
		// prefs.
		waitUntil("the settings screen closing", () -> settings.isFinishing());
		assertFalse(loggedIn(settings));
		assertEquals("", AgSP.getStringFromSP(settings, AppConfig.PREF_KEY_USER_NAME, ""));
		assertEquals("", AgSP.getStringFromSP(settings, AppConfig.PREF_KEY_USER_MOTTO, ""));
	}

	/** The log-in saves the head picture; a reply that is no picture leaves no empty file behind. */
	@Test
	public void headDownloadThatIsNoPictureLeavesNoFile() throws Exception {
		// Robolectric normally decodes any bytes into a bitmap; turning that off makes a non-image
		// reply decode to null.
		ShadowBitmapFactory.setAllowInvalidImageData(false); // as on a device: no picture, no bitmap
		// The head picture file for the signed-in AtMe, which the login has already filled.
		File head = AtMeInfo.createTmpFile(logIn());
		assertTrue(head.length() > 0);
		// The address is a page, not an image, so decoding fails; the test expects the file
		// removed rather than left empty.
		new STaskNetUser(null, null).downloadImage("http://m.app.example/theme/detail.html?id=1", head.getPath());
		assertFalse(head.exists());
	}
}
