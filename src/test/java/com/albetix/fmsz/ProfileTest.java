/*
 * Drives the profile screens the way a user reaches them: each test launches from AtWelcome,
 * reaches AtMe through the main screen's avatar, logs in, and then checks both what the screens
 * show and what the server recorded in the JSON from server.dump(). The helpers build on each
 * other in that order. openMe waits for the country and Q&A lists to be stored in preferences,
 * logInFromMe and openInfo each go one step further, and user() reads the first user again after
 * every change. Edits are confirmed through their dialogs and awaited by counting toasts. Pictures
 * are compared by the colour of their centre pixel.
 */
package com.albetix.fmsz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.albetix.fmsz.activity.AtMain;
import com.albetix.fmsz.activity.AtWelcome;
import com.albetix.fmsz.activity.personal.AtImNation;
import com.albetix.fmsz.activity.personal.AtMe;
import com.albetix.fmsz.activity.personal.AtMeInfo;
import com.albetix.fmsz.listener.STaskNetListener;
import com.albetix.fmsz.net.STaskNetUploadPic;
import com.albetix.fmsz.utils.AgSP;

import java.io.File;
import java.io.FileOutputStream;
import java.net.URL;
import java.util.Collections;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboCursor;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The profile (AtMe, AtMeInfo, AtImNation), against the stand-in server. */
public class ProfileTest extends AppTest {

	/** Launches the app as a new user does and opens AtMe from the main screen's avatar. */
	private AtMe openMe() throws Exception {
		// The welcome screen is set up fully so that it starts AtMain itself, and the intent it
		// starts is then opened.
		AtWelcome welcome = Robolectric.buildActivity(AtWelcome.class).setup().get();
		final AtMain main = open(nextStarted(welcome));
		// An empty default means the list has not been fetched yet, so the wait lasts until both
		// the nation and the QA JSON are non-empty in shared preferences.
		waitUntil("the country lists", () -> !AgSP.getStringFromSP(main, AppConfig.PREF_KEY_JSON_TAG_NATION, "").isEmpty()
				&& !AgSP.getStringFromSP(main, AppConfig.PREF_KEY_JSON_TAG_QA, "").isEmpty());
		// The avatar click starts AtMe, whose intent is the next one that main started.
		main.findViewById(R.id.iv_person).performClick();
		return open(nextStarted(main));
	}

	/** Logs in from AtMe with a phone and password; the stand-in takes the seeded user. */
	private AtMe logInFromMe(AtMe me) throws Exception {
		// While logged out, the name label reads 登录/注册, so clicking it leads to login; the intent
		// that follows the login is opened as a new AtMe.
		me.findViewById(R.id.layout_at_me_tv_name).performClick();
		return open(nextStarted(logIn(me)));
	}

	/** AtMeInfo, opened from AtMe after logging in. */
	private ActivityController<AtMeInfo> openInfo() throws Exception {
		// Once logged in, the same name label starts AtMeInfo.
		AtMe me = logInFromMe(openMe());
		me.findViewById(R.id.layout_at_me_tv_name).performClick();
		// AtMeInfo is built through a controller rather than opened, so that a test can pause and
		// resume it around a child screen.
		return Robolectric.buildActivity(AtMeInfo.class, nextStarted(me)).setup();
	}

	/**
	 * Each call parses a new dump, so it reflects the latest write; index 0 is the seeded user
	 * that the login uses.
	 */
	private JSONObject user() throws Exception {
		return new JSONObject(server.dump()).getJSONArray("users").getJSONObject(0);
	}

	private static Bitmap shown(Activity activity, int id) {
		// This only works when the ImageView holds a BitmapDrawable; any other drawable makes the
		// cast throw.
		return ((BitmapDrawable) ((ImageView) activity.findViewById(id)).getDrawable()).getBitmap();
	}

	/** The pictures here are solid colours; JPEG may move a channel by a few steps. */
	private static void assertSameColour(Bitmap expected, Bitmap actual) {
		// Only the centre pixels are compared, which is enough for one flat colour; for example,
		// 0xffc83c28 against 0xffc93b28 passes because no channel differs by more than 1.
		int a = expected.getPixel(expected.getWidth() / 2, expected.getHeight() / 2);
		int b = actual.getPixel(actual.getWidth() / 2, actual.getHeight() / 2);
		// Shifts 0, 8 and 16 pick blue, green and red, and alpha is skipped. A difference of 8 or
		// more in any channel fails, with both colours in hex in the message.
		for (int shift = 0; shift < 24; shift += 8) {
			assertTrue(Integer.toHexString(a) + " vs " + Integer.toHexString(b), Math.abs((a >> shift & 0xff) - (b >> shift & 0xff)) < 8);
		}
	}

	/** Presses 确定 on a profile dialog and waits for the answer's toast. */
	private static void confirm(AlertDialog dialog) throws Exception {
		// Most edits answer with 修改成功, so this overload supplies that text.
		confirm(dialog, "修改成功");
	}

	private static void confirm(AlertDialog dialog, String toast) throws Exception {
		// The count is taken before the click, so an earlier toast cannot end the wait; only a new
		// toast counts, and the latest one's text must then match.
		final int toasts = ShadowToast.shownToastCount();
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitUntil("the answer", () -> ShadowToast.shownToastCount() > toasts);
		assertEquals(toast, ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void meAndMeInfoShowTheUserAndTheGuestWhenLoggedOut() throws Exception {
		AtMe me = openMe();
		// Logged out, AtMe shows the login label, an empty status and country, and the female
		// placeholder, which is compared pixel for pixel.
		assertEquals("登录/注册", text(me, R.id.layout_at_me_tv_name));
		// Joining the two texts checks that both are empty in one assertion.
		assertEquals("", text(me, R.id.tv_migrate_status) + text(me, R.id.tv_migrate_country));
		assertTrue(shown(me, R.id.layout_at_me_iv_person).sameAs(BitmapFactory.decodeResource(me.getResources(), R.drawable.female)));

		me = logInFromMe(me);
		assertEquals("小米妈妈", text(me, R.id.layout_at_me_tv_name));
		assertEquals("移民中", text(me, R.id.tv_migrate_status));
		assertEquals("加拿大", text(me, R.id.tv_migrate_country));
		// The head picture is fetched from the head_url the server holds, and it is compared by
		// colour because assertSameColour allows small shifts in a channel.
		Bitmap head = BitmapFactory.decodeStream(new URL(user().getString("head_url")).openStream());
		assertSameColour(head, shown(me, R.id.layout_at_me_iv_person));

		// A logged-in click on the avatar starts AtMeInfo.
		me.findViewById(R.id.layout_at_me_iv_person).performClick();
		AtMeInfo info = open(nextStarted(me));
		assertEquals("小米妈妈", text(info, R.id.tv_nickname));
		assertEquals("一切为了宝宝", text(info, R.id.tv_motto));
		assertEquals("两个孩子的妈妈，去过两次洛杉矶。", text(info, R.id.tv_introduce));
		assertEquals("旅行", text(info, R.id.tv_hobby));
		assertEquals("移民中", text(info, R.id.tv_status));
		assertEquals("加拿大", text(info, R.id.tv_country));
		assertSameColour(head, shown(info, R.id.iv_head));
	}

	@Test
	public void nicknameEditReachesTheServerAndShows() throws Exception {
		AtMeInfo info = openInfo().get();
		info.findViewById(R.id.rl_nickname).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		EditText field = (EditText) dialog.findViewById(R.id.et_info);
		// The dialog's field is prefilled with the current nickname.
		assertEquals("小米妈妈", field.getText().toString());
		field.setText("小米的妈妈");
		confirm(dialog);
		assertEquals("小米的妈妈", text(info, R.id.tv_nickname));
		// The motto, state and nations the seeded user had are checked after the edit, to show
		// that a name change leaves them stored.
		JSONObject user = user();
		assertEquals("小米的妈妈", user.getString("name"));
		assertEquals("一切为了宝宝", user.getString("motto"));
		assertEquals("IMING", user.getString("im_state"));
		assertEquals("2,3", user.getString("im_nation"));
	}

	@Test
	public void statusDialogStoresOneOfTheStatesAndKeepsAnUnchangedOne() throws Exception {
		AtMeInfo info = openInfo().get();
		info.findViewById(R.id.rl_migrate_status).performClick();
		// Confirming without choosing an item keeps the current state, so the label stays 移民中 and
		// IMING stays stored.
		confirm(ShadowAlertDialog.getLatestAlertDialog());
		assertEquals("移民中", text(info, R.id.tv_status));
		assertEquals("IMING", user().getString("im_state"));

		info.findViewById(R.id.rl_migrate_status).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// Item 2 of the list is shown as 已移民 and is stored as AppConfig.imState[2].
		shadowOf(dialog).clickOnItem(2);
		confirm(dialog);
		assertEquals("已移民", text(info, R.id.tv_status));
		assertEquals(AppConfig.imState[2], user().getString("im_state"));
		// The name is checked to show that a status change leaves the other fields alone.
		assertEquals("小米妈妈", user().getString("name"));
	}

	@Test
	public void nationFinishSendsAtMostThreeCountries() throws Exception {
		ActivityController<AtMeInfo> controller = openInfo();
		AtMeInfo info = controller.get();
		info.findViewById(R.id.rl_migrate_country).performClick();
		AtImNation nation = open(nextStarted(info));
		// AtMeInfo is paused while AtImNation is on top, so the later resume acts as a return to
		// it.
		controller.pause();
		// The starting tags come from the seeded im_nation of 2,3, which shows as 加拿大 and then
		// 澳大利亚.
		assertEquals("加拿大", text(nation, R.id.tv_tag_1));
		assertEquals("澳大利亚", text(nation, R.id.tv_tag_2));
		// Trace of the taps: 加拿大 is deselected, giving [澳大利亚]; 美国 and 英国 are added, giving three
		// tags; 新西兰, as a fourth pick, replaces the third, giving [澳大利亚, 美国, 新西兰].
		for (String country : new String[] { "加拿大", "美国", "英国", "新西兰" }) {
			tap(nation, country);
		}
		assertEquals("澳大利亚 美国 新西兰",
				text(nation, R.id.tv_tag_1) + " " + text(nation, R.id.tv_tag_2) + " " + text(nation, R.id.tv_tag_3));
		// The action bar's right button sends the choice, and the wait lasts until the screen
		// finishes.
		nation.getActionBar().getCustomView().findViewById(R.id.tv_actionbar_right).performClick();
		waitUntil("the screen to close", nation::isFinishing);
		// The ids follow tag order: 澳大利亚 is 3, 美国 is 1 and 新西兰 is 4.
		assertEquals("3,1,4", user().getString("im_nation"));
		assertEquals("IMING", user().getString("im_state"));
		controller.resume();
		// After the resume, AtMeInfo shows the first stored country.
		assertEquals("澳大利亚", text(info, R.id.tv_country));
	}

	private static void tap(AtImNation nation, String country) {
		// Each child of ll_zone is a row of TextView cells; the first cell whose text matches is
		// clicked.
		ViewGroup zone = (ViewGroup) nation.findViewById(R.id.ll_zone);
		for (int i = 0; i < zone.getChildCount(); i++) {
			ViewGroup row = (ViewGroup) zone.getChildAt(i);
			for (int j = 0; j < row.getChildCount(); j++) {
				if (((TextView) row.getChildAt(j)).getText().toString().equals(country)) {
					row.getChildAt(j).performClick();
					return;
				}
			}
		}
		// An AssertionError is thrown when no row holds the country, so a misspelt name fails the
		// test loudly.
		throw new AssertionError("no " + country);
	}

	@Test
	public void pickedHeadPictureIsUploadedAndShown() throws Exception {
		AtMeInfo info = openInfo().get();
		info.findViewById(R.id.rl_head).performClick();
		// The head row starts an activity for result, which is answered later through
		// receiveResult.
		Intent pick = shadowOf(info).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, pick.getData()); // the user's photos

		// A 400x300 picture in one colour is saved as PNG in the app's files dir, as the photo the
		// gallery returns.
		Bitmap photo = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
		photo.eraseColor(Color.rgb(200, 60, 40));
		File file = new File(info.getFilesDir(), "photo.png");
		FileOutputStream out = new FileOutputStream(file);
		photo.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		// the gallery answers with its own content URI; Robolectric's content resolver serves its row
		Uri picked = Uri.parse("content://com.example.gallery/photos/7");
		// The cursor has one row whose DATA column holds the file path; the upload that follows
		// shows that the app reads the file from this column.
		RoboCursor row = new RoboCursor();
		row.setColumnNames(Collections.singletonList(MediaStore.Images.Media.DATA));
		row.setResults(new Object[][] { { file.getPath() } });
		shadowOf(info.getContentResolver()).setCursor(picked, row);
		// The gallery's answer is delivered with RESULT_OK, as onActivityResult would receive it.
		shadowOf(info).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picked));

		// The server's head_url is polled until it points under /upload/, which means the seeded
		// URL was replaced.
		waitUntil("the upload", () -> user().getString("head_url").contains("/upload/"));
		assertSameColour(photo, shown(info, R.id.iv_head));
		// The uploaded file, fetched back from the server, must keep the colour too.
		assertSameColour(photo, BitmapFactory.decodeStream(new URL(user().getString("head_url")).openStream()));
	}

	/** The gallery answers with a URI that has no row, then with one that has no file path. */
	@Test
	public void pickWithNoRowOrNoPathKeepsTheScreenAndClosesTheQuery() throws Exception {
		AtMeInfo info = openInfo().get();
		// The none cursor has the DATA column but no rows, and the noPath cursor has one row with
		// only a DISPLAY_NAME column, so no path can be read from either.
		RoboCursor none = new RoboCursor(), noPath = new RoboCursor();
		none.setColumnNames(Collections.singletonList(MediaStore.Images.Media.DATA));
		none.setResults(new Object[0][]);
		noPath.setColumnNames(Collections.singletonList(MediaStore.Images.Media.DISPLAY_NAME));
		noPath.setResults(new Object[][] { { "photo.png" } });
		for (RoboCursor cursor : new RoboCursor[] { none, noPath }) {
			info.findViewById(R.id.rl_head).performClick();
			Intent pick = shadowOf(info).getNextStartedActivityForResult().intent;
			// Each cursor gets its own URI from its hash code, so the two registrations do not
			// collide.
			Uri picked = Uri.parse("content://com.example.gallery/photos/" + cursor.hashCode());
			shadowOf(info.getContentResolver()).setCursor(picked, cursor);
			shadowOf(info).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picked));
			// The query's cursor must be closed in both cases even though no upload follows.
			assertTrue(cursor.isClosed());
		}
		// Neither failed pick may close AtMeInfo.
		assertFalse(info.isFinishing());
	}

	/** An edit that no server answers is told as failed. */
	@Test
	public void editWhileTheServerIsDownSaysItFailed() throws Exception {
		AtMeInfo info = openInfo().get();
		// The server is stopped only after the login and the profile load, so only the edit meets
		// the refused port.
		server.stop();
		info.findViewById(R.id.rl_nickname).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) dialog.findViewById(R.id.et_info)).setText("小米的妈妈");
		// A failed request must still produce a toast, otherwise confirm would wait until its
		// timeout.
		confirm(dialog, "修改失败");
	}

	/** The head upload's task tells its listener of a refused upload and of one made offline. */
	@Test
	public void headUploadReportsARefusalAndNoNetwork() throws Exception {
		// AtMe is built directly and never logged in.
		AtMe me = Robolectric.buildActivity(AtMe.class).setup().get(); // signed out
		File file = new File(me.getFilesDir(), "photo.jpg");
		// A small 40x30 JPEG is enough, because neither call is meant to store a picture.
		Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, new FileOutputStream(file));
		// Signed out, the listener's onTaskFailed receives 请先登录.
		assertEquals("failed 请先登录", upload(me, file));
		// Removing the active network makes the next upload report network offline.
		shadowOf(me.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
		assertEquals("failed network offline", upload(me, file));
	}

	private static String upload(Activity activity, File file) throws Exception {
		// The one-element array lets the anonymous listener hand its answer out, and the prefix
		// shows which callback fired.
		final String[] answer = new String[1];
		new STaskNetUploadPic(activity, new STaskNetListener() {
			public void onTaskCompleted(String res) { answer[0] = "completed " + res; }
			public void onTaskFailed(String res) { answer[0] = "failed " + res; }
		}).execute(AppConfig.URL_HEAD_IMG_UPLOAD, file.getPath());
		// The wait ends at the first callback, whichever it is.
		waitUntil("the upload's answer", () -> answer[0] != null);
		return answer[0];
	}
}
