/*
 * Static helpers for Android screens: they debounce taps, show or hide the soft keyboard, and
 * launch activities with a common intent extra key and paired slide animations. They also build
 * colour state lists, open a share chooser, build tab views and measure list heights. Other
 * helpers toggle progress bars and badges, load the user avatar according to a stored login flag,
 * and set up a WebView with a session cookie and a custom action bar view. The only shared mutable
 * state is the last accepted click time used by isFastClick; every other method works only on its
 * arguments.
 */
package com.albetix.fmsz.utils;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.support.design.widget.TabLayout;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.widget.Adapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toolbar;

import com.albetix.fmsz.R;
import com.albetix.fmsz.activity.AtAllDaily;
import com.albetix.fmsz.activity.AtAsk;
import com.albetix.fmsz.activity.AtMyDaily;
import com.albetix.fmsz.activity.AtProjectDetail;
import com.albetix.fmsz.activity.AtQAComment;
import com.albetix.fmsz.activity.AtRealEstateDetail;
import com.albetix.fmsz.activity.AtTheme;
import com.albetix.fmsz.activity.AtThemeComment;
import com.albetix.fmsz.activity.personal.AtLogin;
import com.albetix.fmsz.activity.personal.AtMe;
import com.albetix.fmsz.activity.personal.AtMeInfo;
import com.albetix.fmsz.activity.personal.AtSettings;
import com.albetix.fmsz.category.AtEvaluate;
import com.albetix.fmsz.category.AtRealEstateHome;
import com.albetix.fmsz.category.AtVisa;
import com.albetix.fmsz.customview.CircleImageView;
import com.albetix.fmsz.customview.RoundImageView;

import java.io.File;

public class UtilUI {

	/**
	 * Directions used only by startAtClearTop: RIGHT_TO_LEFT selects the
	 * in_from_left/out_from_right pair, and LEFT_TO_RIGHT selects the in_from_right/out_from_left
	 * pair used by the forward launches below.
	 */
	static private final int RIGHT_TO_LEFT = 0;
	static private final int LEFT_TO_RIGHT = 1;

	/**
	 * Shared by all callers in the process and updated only when a click is accepted; it starts at
	 * 0, so the first call is never fast.
	 */
	static private long lastClickTime;

	/**
	 * Synchronized on the class so concurrent callers read and write lastClickTime consistently.
	 * Rejected clicks do not move the timer. Example: if a click is accepted at 1000 ms, calls at
	 * 1300 and 1499 return true and 1500 returns false. With taps every 400 ms, the taps at 1000,
	 * 1800 and 2600 are accepted.
	 */
	public static synchronized boolean isFastClick() {
		long time = System.currentTimeMillis();
		boolean isFast;
		if (time - lastClickTime < 500) {
			isFast = true;
		}
		else {
			lastClickTime = time;
			isFast = false;
		}
		return isFast;
	}

	/**
	 * Uses the decor view's window token, so it does not depend on which view has focus.
	 */
	public static void hideKeyboard(Activity activity) {
		((InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(
				activity.getWindow().getDecorView().getWindowToken(), 0);
	}

	public static void hideKeyboard2(Activity activity) {
		InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
		View view = activity.getCurrentFocus();
		// When nothing has focus, a fresh unattached View is created so getWindowToken is not
		// called on null.
		if (view == null) view = new View(activity);
		imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
	}

	/**
	 * toggleSoftInput toggles, so calling this while the keyboard is already shown can hide it
	 * instead.
	 */
	public static void showKeyboard(Activity activity) {
		((InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE)).toggleSoftInput(
				InputMethodManager.SHOW_FORCED, 0);
	}

	public static void showKeyboard2(Activity activity) {
		InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
		View view = activity.getCurrentFocus();
		// Same focus fallback as hideKeyboard2; the request is tied to the focused view when there
		// is one.
		if (view == null) view = new View(activity);
		imm.showSoftInput(view, 0);
	}

	/**
	 * The receiving activity must read the same extra key with the same type. The String and
	 * String[] overloads store different types under one key. overridePendingTransition must come
	 * right after startActivity to apply to that transition.
	 */
	public static void startActivity(Activity activity, Class cls, String intentExtraValue) {

		Intent intent = new Intent(activity, cls);

		// Add (on the fly) the information you'd like to send to the
		// activity...
		intent.putExtra("com.albetix.albetix.intent_extra_key", intentExtraValue);

		activity.startActivity(intent);
		activity.overridePendingTransition(R.anim.in_from_right, R.anim.out_from_left);

	}

	public static void startActivity(Activity activity, Class cls, String[] intentArrayValue) {

		Intent intent = new Intent(activity, cls);

		// Add (on the fly) the information you'd like to send to the
		// activity...
		intent.putExtra("com.albetix.albetix.intent_extra_key", intentArrayValue);
		activity.startActivity(intent);
		activity.overridePendingTransition(R.anim.in_from_right, R.anim.out_from_left);

	}

	/**
	 * Like the String[] overload of startActivity, but the caller is finished afterwards, so Back
	 * from the target does not return to it.
	 */
	public static void startActivityAndFinish(Activity activity, Class cls, String[] intentArrayValue) {

		Intent intent = new Intent(activity, cls);

		// Add (on the fly) the information you'd like to send to the
		// activity...
		intent.putExtra("com.albetix.albetix.intent_extra_key", intentArrayValue);
		activity.startActivity(intent);
		activity.overridePendingTransition(R.anim.in_from_right, R.anim.out_from_left);
		activity.finish();
	}

	public static void startActivity(Activity activity, Class cls) {

		Intent intent = new Intent(activity, cls);

		activity.startActivity(intent);
		activity.overridePendingTransition(R.anim.in_from_right, R.anim.out_from_left);

	}

	/**
	 * Unlike the other launches, this uses the reverse slide pair (enter from left), then finishes
	 * the caller.
	 */
	public static void startActivityAndFinish(Activity activity, Class cls) {

		Intent intent = new Intent(activity, cls);

		activity.startActivity(intent);
		activity.overridePendingTransition(R.anim.in_from_left, R.anim.out_from_right);
		activity.finish();

	}

	/**
	 * Forward slide, then the caller is finished and leaves the back stack.
	 */
	public static void startActivityAtWelcome(Activity activity, Class cls) {

		Intent intent = new Intent(activity, cls);

		activity.startActivity(intent);
		activity.overridePendingTransition(R.anim.in_from_right, R.anim.out_from_left);
		activity.finish();
	}

	public static void startAtRealEstate(Activity activity, String[] intentArrayValue) {

		Intent intent = new Intent(activity, AtRealEstateDetail.class);

		// Add (on the fly) the information you'd like to send to the
		// activity...
		intent.putExtra("com.albetix.albetix.intent_extra_key", intentArrayValue);

		activity.startActivity(intent);
		activity.overridePendingTransition(R.anim.in_from_right, R.anim.out_from_left);

	}

	public static void startAtTheme(Activity activity, String[] intentArrayValue) {

		Intent intent = new Intent(activity, AtTheme.class);

		intent.putExtra("com.albetix.albetix.intent_extra_key", intentArrayValue);

		activity.startActivity(intent);
		activity.overridePendingTransition(R.anim.in_from_right, R.anim.out_from_left);

	}

	/**
	 * This overload takes any Context. FLAG_ACTIVITY_NEW_TASK is needed when starting from a
	 * non-Activity context, and no transition is overridden because Context has no
	 * overridePendingTransition.
	 */
	public static void startAtTheme(Context activity, String[] intentArrayValue) {

		Intent intent = new Intent(activity, AtTheme.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

		intent.putExtra("com.albetix.albetix.intent_extra_key", intentArrayValue);

		activity.startActivity(intent);

	}

	public static void startAtLogin(Activity activity, String intentValue) {

		Intent intent = new Intent(activity, AtLogin.class);

		intent.putExtra("com.albetix.albetix.intent_extra_key", intentValue);

		activity.startActivity(intent);
		activity.overridePendingTransition(R.anim.in_from_right, R.anim.out_from_left);

	}

	/**
	 * CLEAR_TOP brings an existing instance of cls forward and finishes the activities above it.
	 * The caller is then finished too. setFlags replaces any flags already on the intent.
	 */
	private static void startAtClearTop(Activity activity, Class cls, int directionType) {

		Intent intent = new Intent(activity, cls);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		activity.startActivity(intent);

		if (directionType == RIGHT_TO_LEFT) activity.overridePendingTransition(R.anim.in_from_left, R.anim.out_from_right);
		else
			activity.overridePendingTransition(R.anim.in_from_right, R.anim.out_from_left);
		activity.finish();

	}

	/**
	 * Unlike startAtClearTop, the caller is not finished here, and the string extra travels with
	 * the clear-top intent.
	 */
	public static void startAtLoginClearTop(Activity activity, String intentValue) {

		Intent intent = new Intent(activity, AtLogin.class);
		intent.putExtra("com.albetix.albetix.intent_extra_key", intentValue);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		activity.startActivity(intent);
		activity.overridePendingTransition(R.anim.in_from_left, R.anim.out_from_right);

	}

	/**
	 * Maps a screen name to a class for a clear-top return. Only "AtSettings" uses the forward
	 * slide. Any unmatched name just finishes the caller with the backward slide. A null name
	 * throws, because equals is called on it.
	 */
	public static void startPreviousAtOfLoginClearTop(Activity activity, String previousAtStr) {

		LogUtil.d("debug", "startPreviousAtOfLoginClearTop previousAct:" + previousAtStr);
		if (previousAtStr.equals("AtMe")) {
			startAtClearTop(activity, AtMe.class, RIGHT_TO_LEFT);
		}
		else if (previousAtStr.equals("AtTheme")) {
			startAtClearTop(activity, AtTheme.class, RIGHT_TO_LEFT);
		}
		else if (previousAtStr.equals("AtQAComment")) {
			startAtClearTop(activity, AtQAComment.class, RIGHT_TO_LEFT);
		}
		else if (previousAtStr.equals("AtSettings")) {
			startAtClearTop(activity, AtSettings.class, LEFT_TO_RIGHT);
		}
		else if (previousAtStr.equals("AtAsk")) {
			startAtClearTop(activity, AtAsk.class, RIGHT_TO_LEFT);
		}
		else if (previousAtStr.equals("AtVisa")) {
			startAtClearTop(activity, AtVisa.class, RIGHT_TO_LEFT);
		}
		else if (previousAtStr.equals("AtEvaluate")) {
			startAtClearTop(activity, AtEvaluate.class, RIGHT_TO_LEFT);
		}
		else if (previousAtStr.equals("AtMyDaily")) {
			startAtClearTop(activity, AtMyDaily.class, RIGHT_TO_LEFT);
		}
		else if (previousAtStr.equals("AtAllDaily")) {
			startAtClearTop(activity, AtAllDaily.class, RIGHT_TO_LEFT);
		}
		else if (previousAtStr.equals("AtProjectDetail")) {
			startAtClearTop(activity, AtProjectDetail.class, RIGHT_TO_LEFT);
		}
		else if (previousAtStr.equals("AtRealEstateHome")) {
			startAtClearTop(activity, AtRealEstateHome.class, RIGHT_TO_LEFT);
		}
		else {
			// Here finish precedes the transition override. The pair still applies to the closing
			// animation.
			activity.finish();
			activity.overridePendingTransition(R.anim.in_from_left, R.anim.out_from_right);
		}

	}

	public static void startAtQAComment(Activity activity, String url) {

		Intent intent = new Intent(activity, AtQAComment.class);

		// Add (on the fly) the information you'd like to send to the
		// activity...
		String[] intentArray = UtilStr.getQuestionArrayFromUrl(url);
		intent.putExtra("com.albetix.albetix.intent_extra_key", intentArray);
		activity.startActivity(intent);
		activity.overridePendingTransition(R.anim.in_from_right, R.anim.out_from_left);

	}

	public static void startAtThemeComment(Activity activity, String[] intentArrayValue) {

		Intent intent = new Intent(activity, AtThemeComment.class);
		intent.putExtra("com.albetix.albetix.intent_extra_key", intentArrayValue);
		activity.startActivity(intent);
		activity.overridePendingTransition(R.anim.in_from_right, R.anim.out_from_left);
	}

	/**
	 * Android picks the first state set that matches, so the empty set must stay last as the
	 * fallback. Moving it earlier would hide the other colors. The second color is used for
	 * state_pressed.
	 */
	public static ColorStateList createColorStateList(int select, int pressed, int normal) {
		// Colour index i pairs with state set index i, so the order of colors must match the order
		// of states.
		int[] colors = new int[] { select, pressed, normal };
		int[][] states = new int[3][];
		states[0] = new int[] { android.R.attr.state_selected };
		states[1] = new int[] { android.R.attr.state_pressed };
		states[2] = new int[] {};
		ColorStateList colorList = new ColorStateList(states, colors);
		return colorList;
	}

	public static void shareMsg(Context context, String activityTitle, String msgTitle, String msgText, String imgPath) {

		Intent intent = new Intent(Intent.ACTION_SEND);
		// MIME type choice: a null or empty path gives text; a path to an existing regular file
		// gives image/jpg with its file Uri as EXTRA_STREAM; any other path falls back to text.
		if (imgPath == null || imgPath.equals("")) {
			intent.setType("text/plain"); // 纯文本
		}
		else {
			File f = new File(imgPath);
			if (f != null && f.exists() && f.isFile()) {
				intent.setType("image/jpg");
				Uri u = Uri.fromFile(f);
				intent.putExtra(Intent.EXTRA_STREAM, u);
			} else {
				intent.setType("text/plain");
			}
		}

		// The subject and text are attached in every branch, so an image share carries them too.
		intent.putExtra(Intent.EXTRA_SUBJECT, msgTitle);
		intent.putExtra(Intent.EXTRA_TEXT, msgText);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// The chooser lets the user pick a target app each time; activityTitle becomes the
		// chooser's title.
		context.startActivity(Intent.createChooser(intent, activityTitle));

	}

	// For TabLayoutView
	public static TabLayout.Tab createTabLayoutView(Activity activity, TabLayout tabLayout, String tabTextString) {
		// Only creates the tab; the caller must still add it to tabLayout. The view is inflated
		// with a null parent, so the root's XML layout parameters are not applied at inflation.
		TabLayout.Tab tab = tabLayout.newTab();
		LayoutInflater inflater = activity.getLayoutInflater();
		RelativeLayout tabView = (RelativeLayout) inflater.inflate(R.layout.tab_view, null);
		TextView tabTextView = (TextView) tabView.findViewById(R.id.tv_tab_view);
		tabTextView.setText(tabTextString);
		tab.setCustomView(tabView);
		return tab;
	}

	/**
	 * measure(0, 0) is UNSPECIFIED in both directions, so each row reports its natural height.
	 * Every row is inflated fresh with no recycled view. Example: 3 rows of 40 px with a 2 px
	 * divider give 120 + 2 * 2 = 124. A null or empty adapter gives 0.
	 */
	public static int getListViewHeight(ListView listView) {
		int height = 0;
		Adapter adapter = listView.getAdapter();
		if (adapter != null) {
			int totalHeight = 0;
			int count = adapter.getCount();
			for (int i = 0; i < count; i++) {
				View listItem = adapter.getView(i, null, listView);
				listItem.measure(0, 0);
				totalHeight += listItem.getMeasuredHeight();
			}
			// Math.max keeps the divider count at zero or above when there are no rows.
			totalHeight += listView.getDividerHeight() * Math.max(adapter.getCount() - 1, 0);
			height = totalHeight;
		}
		return height;
	}

	public static void setProgressBar(ProgressBar progressBar, int newProgress) {
		// Each progress helper ignores a null bar, so callers can pass a bar that may be absent.
		if (null != progressBar) {
			progressBar.setProgress(newProgress);
		}
	}

	public static void hideProgressBar(ProgressBar progressBar) {
		if (null != progressBar) {
			// INVISIBLE, not GONE, so the bar keeps its layout space and the surrounding views do
			// not shift.
			progressBar.setVisibility(View.INVISIBLE);
		}
	}

	public static void showProgressBar(Context context, ProgressBar progressBar) {

		if (null != progressBar) {
			progressBar.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Null, empty or exactly "0" hides the badge while keeping its space. Any other string is
	 * shown as given: "5" shows 5, but "00" is also shown. The badge view itself must be non-null.
	 */
	public static void updateBadge(TextView badge, String countStr) {
		if (countStr == null || countStr.isEmpty() || countStr.equals("0")) {
			badge.setVisibility(View.INVISIBLE);
		}
		else {
			badge.setVisibility(View.VISIBLE);
			badge.setText(countStr);
		}
	}

	public static void initHeadImg(Context context, CircleImageView iv) {
		// The login flag is read from preferences with a default of false, so a missing value
		// counts as a guest.
		boolean isUserLogin = AgSP.getBooleanFromSP(context, "\u0192", false);

		if (isUserLogin) {
			File file = AtMeInfo.createTmpFile(context);
			// A logged-in user gets the cached avatar file when it exists, otherwise the female
			// drawable; guests get the default account icon. decodeFile returns null for an
			// unreadable file, which clears the image.
			if (file.exists()) {

				Log.d("path", "path:" + file.getAbsolutePath());
				Bitmap bmp = BitmapFactory.decodeFile(file.getAbsolutePath());
				iv.setImageBitmap(bmp);
			}
			else { // not find this file
				iv.setImageBitmap(BitmapFactory.decodeResource(context.getResources(), R.drawable.female));

			}
		}
		else { // guest
			iv.setImageBitmap(BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_action_account_default_at_me));

		}

	}

	public static void initHeadImg(Context context, RoundImageView iv) {
		boolean isUserLogin = AgSP.getBooleanFromSP(context, "\u0192", false);

		if (isUserLogin) {
			// This overload builds its own path under the default folder instead of using
			// AtMeInfo.createTmpFile, so the two overloads may read different files.
			String localImgFilePath = UtilStr.getDefaultFolder() + File.separator + "thread" + File.separator + "user_local_head.png";
			File file = new File(localImgFilePath);
			if (file.exists()) {
				Log.d("path", "path:" + localImgFilePath);
				Bitmap bmp = BitmapFactory.decodeFile(localImgFilePath);
				iv.setImageBitmap(bmp);
			}
			else { // not find this file
				iv.setImageBitmap(BitmapFactory.decodeResource(context.getResources(), R.drawable.female));

			}
		}
		else { // guest

			iv.setImageBitmap(BitmapFactory.decodeResource(context.getResources(),
					R.drawable.ic_action_account_default_at_me));
		}

	}

	public static void initCustomWebView(Activity activity, WebView webView, String url) {
		// The suffix is appended to the current agent string, so calling this twice on one WebView
		// appends it twice.
		String oldUserAgent = webView.getSettings().getUserAgentString();
		webView.getSettings().setUserAgentString(
				oldUserAgent + " App_Android_Albetix_1.1.7_FMSZ");

		webView.getSettings().setJavaScriptEnabled(true);// WebView只能直接访问网络，不能直接？js文件，必须要设置浏览器访问Web页面时要默认运行JS程序
		webView.getSettings().setBlockNetworkImage(false);

		// The session id comes from preferences and is set as a cookie for the given url. Call
		// this before loading url so the request carries it.
		CookieManager cookieManager = CookieManager.getInstance();
		String sid = AgSP.getStringFromSP(activity, "key_session_id", "");
		String myCookie = "HNBSESSIONID=" + sid;
		LogUtil.d("debugWebView", "cookieString set for url: " + url);

		cookieManager.setCookie(url, myCookie);
	}

	public static ActionBar initActionBar(Activity activity, int resId) {

		ActionBar actionBar = activity.getActionBar();

		// Devices whose manufacturer string matches the check skip dealWithActionbar. They get the
		// custom view with a painted parent background and no Toolbar inset change. The returned
		// bar may be null.
		if (!Build.MANUFACTURER.contains("Meizu")) {

			dealWithActionbar(activity, actionBar, resId);

		}
		else {
			if (null != actionBar) {
				actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
				actionBar.setDisplayShowHomeEnabled(false);
				actionBar.setDisplayShowCustomEnabled(true);
				actionBar.setDisplayShowTitleEnabled(false);
				// The inflated view replaces the title and home icon, which the display options
				// above turn off.
				View customView = activity.getLayoutInflater().inflate(resId, null);
				actionBar.setCustomView(customView);
				if (null != customView.getRootView()) {
					View parent = (View) customView.getParent();
					if (parent != null) parent.setBackgroundResource(R.color.bkg_default_blue);
				}

			}
		}
		return actionBar;
	}

	public static void dealWithActionbar(Activity activity, ActionBar actionBar, int resId) {
		if (null != actionBar) {
			actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
			actionBar.setDisplayShowHomeEnabled(false);
			actionBar.setDisplayShowCustomEnabled(true);
			actionBar.setDisplayShowTitleEnabled(false);
			View customView = activity.getLayoutInflater().inflate(resId, null);
			actionBar.setCustomView(customView);

			// On API 21 and above, except for the excluded manufacturer, the custom view's parent
			// must be an android.widget.Toolbar for this cast. Zeroing its content insets removes
			// the leading gap, and MATCH_PARENT stretches the view across the full bar.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && !Build.MANUFACTURER.contains("samsung")) {
				Toolbar parent = (Toolbar) customView.getParent();
				parent.setContentInsetsAbsolute(0, 0); // android:padding="0dp" not work so we use this

				View v = actionBar.getCustomView();
				ViewGroup.LayoutParams lp = v.getLayoutParams();
				lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
				v.setLayoutParams(lp);

			}
			else { // below 21, or samsung
				// On older devices or the excluded manufacturer, only the parent's background is
				// painted, and only when the custom view already has a parent.
				if (null != customView.getRootView()) {
					View parent = (View) customView.getParent();
					if (parent != null) parent.setBackgroundResource(R.color.bkg_default_blue);
				}

			}

		}

	}

}
