/*
 * Shows a web page whose URL comes from an intent string array and routes the page's link clicks
 * to other screens, dialogs, a payment request, the system browser or an in-place load.
 * MyWebViewClient.shouldOverrideUrlLoading tests each clicked URL against custom "ios:" schemes
 * and site paths in a fixed order, so the first matching branch wins. After every page finishes,
 * injected JavaScript calls back into InJavaScriptLocalObj, registered as "local_obj". That object
 * stores share fields, a phone number, the project ID and a consult URL. The static projectID then
 * feeds the reservation links built by the consult popup and by the router. The consult popup dims
 * the window while it is shown, and its dismiss listener restores full opacity.
 */
package com.albetix.fmsz.activity;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.webkit.CookieManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebBackForwardList;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.albetix.fmsz.AppConfig;
import com.albetix.fmsz.R;
import com.albetix.fmsz.listener.STaskNetListener;
import com.albetix.fmsz.net.STaskNetUser;
import com.albetix.fmsz.utils.AgSP;
import com.albetix.fmsz.utils.DialogFactory;
import com.albetix.fmsz.utils.LogUtil;
import com.albetix.fmsz.utils.ToastUtil;
import com.albetix.fmsz.utils.UtilStr;
import com.albetix.fmsz.utils.UtilUI;
import com.albetix.fmsz.utils.UtilWeb;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

public class AtWebView extends AppCompatActivity {

	public ActionBar actionBar;
	public WebView webView;
	public ProgressBar progressBar;
	/**
	 * Static, so these views belong to whichever instance ran onCreate last, and other instances
	 * see that instance's buttons and title.
	 */
	public static ImageButton ib_call;
	public static ImageButton ib_share;
	public ImageButton ib_select_call;
	public static TextView tvActionBarTitle;
	public Dialog shareDialog;
	public PopupWindow pop;
	/**
	 * Filled from the page's APP_PROJECT_ID by getProjectID and appended to reservation URLs in
	 * the popup and in the router; stays "" until a page reports it.
	 */
	public static String projectID = "";
	/**
	 * Compared against "AtMain", "AtVisa" and "AtProjectDetail" in the web client, and passed on
	 * to the login screen.
	 */
	public static String previousAct = "AtEvaluate";
	/**
	 * While true, every onResume reloads the current page, including the first resume right after
	 * onCreate.
	 */
	public static boolean needRefresh = true;
	public Activity activity;
	public static String consultUrl = "";
	private TextView tv_actionbar_left;
	public String shareTitle = "";
	public String shareFriendTitle = "";
	public String shareImgUrl = "";
	public String shareDesc = "";
	public String shareUrl = "";
	public String url = "";
	public static IWXAPI iwxapi;
	private String telNum;
	// android popup's view
	private View contentView;


	private GestureDetector detector;
	/**
	 * Reset to false on every overridden load; onPageStarted reads it only when previousAct is
	 * "AtVisa".
	 */
	public boolean isGoBack = false;

	/**
	 * Set to the bundled error page path when a load fails; onPageFinished uses that value as a
	 * marker to wipe cache and history.
	 */
	public String previousUrl = "";
	public Context context;

	/**
	 * Set when a monthCenter or raiders page is loaded; the next back press jumps through history
	 * instead of taking one step.
	 */
	private boolean isFirstBgWebview = false;

	@Override
	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_at_webview);

		webView = (WebView) findViewById(R.id.webView);
		progressBar = (ProgressBar) findViewById(R.id.progressBar);
		ib_select_call = (ImageButton) findViewById(R.id.ib_select_call);
		tvActionBarTitle = (TextView) findViewById(R.id.tv_actionbar_left);
		ib_call = (ImageButton) findViewById(R.id.ib_call);
		ib_share = (ImageButton) findViewById(R.id.ib_share);
		ib_share.setVisibility(View.INVISIBLE);

		activity = this;
		context = this;

		// Must run before anything reads url; if the extra is missing or too short, url stays "".
		handleIntent(getIntent());
		// Converts the pixel width to dp. Example: 1080 px at density 2.25 gives 480 dp, which is
		// inside 461 to 499, so the page starts at 80% scale.
		int screenWidth = (int) (AppConfig.screenWidth / AppConfig.screenDensity);
		if (screenWidth > 460 && screenWidth < 500) {
			webView.setInitialScale(80);
		}

		// webview setting
		webView.setWebChromeClient(new MyChromeViewClient());
		webView.setWebViewClient(new MyWebViewClient());
		// 加入JS接口名称
		webView.addJavascriptInterface(new InJavaScriptLocalObj(), "local_obj");

		// The popup must exist before initLisstener, which attaches a dismiss listener to pop.
		initPopUpWindow();
		initLisstener();
	}

	public void initPopUpWindow() {
		// Inflated once and kept in contentView, because showPopWindow animates and reattaches
		// this same view each time.
		contentView = View.inflate(context, R.layout.pop_select_for_qa, null);
		LinearLayout tv_phone_consult = (LinearLayout) contentView.findViewById(R.id.tv_phone_consult);
		LinearLayout tv_online_consult = (LinearLayout) contentView.findViewById(R.id.tv_online_consult);
		LinearLayout tv_order_consult = (LinearLayout) contentView.findViewById(R.id.tv_order_consult);

		View.OnClickListener listener = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				switch (v.getId()) {
					case R.id.tv_online_consult:
						String openUrl = "https://eco-api.meiqia.com/dist/standalone.html?eid=YOUR_MEIQIA_EID";
						Log.d("CONSULT", AgSP.getStringFromSP(context, "url_for_consult", ""));
						// A consult URL saved earlier by getOnlineConsultUrl replaces the built-in
						// default; the default is used only when none was stored.
						openUrl = AgSP.getStringFromSP(context, "url_for_consult", openUrl);
						UtilUI.startActivity(activity, AtOnlineConsult.class, new String[]{openUrl, "", ""});
						break;
					case R.id.tv_phone_consult:

						AlertDialog.Builder builder = new AlertDialog.Builder(activity);
						builder.setTitle(activity.getString(R.string.tel_remind));
						builder.setMessage("400-000-0000");
						builder.setPositiveButton(activity.getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								// ACTION_CALL dials at once after the user confirms, and needs the
								// CALL_PHONE permission.
								activity.startActivity(new Intent("android.intent.action.CALL", Uri.parse("tel:4000000000")));
							}

						});
						builder.setNegativeButton(activity.getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
							}
						});

						Dialog dialog = builder.create();
						if (dialog != null) {
							dialog.show();
						}
						break;

					case R.id.tv_order_consult:
						String url = "http://m.example-portal.example/project/reservation.html?project_id=";
						// activity is this AtWebView, so the check holds and the ID is appended.
						// When projectID is still "", the URL ends in "project_id=".
						if (activity instanceof AtWebView || AtWebView.class.isAssignableFrom(activity.getClass())) {
							url = url + projectID;
						}
						Log.d("AtWebView", "thisUrl:" + url);
						UtilUI.startActivity(AtWebView.this, AtReservation.class, new String[]{url, "", ""});

						break;
					default:
						break;
				}
				// Every choice closes the popup, which fires the dismiss listener and restores
				// window opacity.
				pop.dismiss();
			}
		};
		tv_online_consult.setOnClickListener(listener);
		tv_phone_consult.setOnClickListener(listener);
		tv_order_consult.setOnClickListener(listener);

		pop = new PopupWindow(contentView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

		// Giving the popup a background drawable lets PopupWindow close itself on outside touches
		// and on the back key.
		pop.setBackgroundDrawable(new BitmapDrawable());
	}

	public void initLisstener() {
		ib_select_call.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Rebuilds the popup only if it was never created; otherwise the same instance is
				// toggled.
				if (pop == null) {
					initPopUpWindow();
				}
				showPopWindow();
			}
		});

		// touch the screen

		webView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {

				if (pop.isShowing()) {
					pop.dismiss();
				}

				// Returning false leaves the touch to the WebView, so scrolling and taps still
				// work while the popup closes.
				return false;
			}
		});

		// pop window dismiss listener

		pop.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				// Undoes the 0.6 alpha set in showPopWindow; without this the window would stay
				// dimmed.
				WindowManager.LayoutParams windowParams = activity.getWindow().getAttributes();
				windowParams.alpha = 1f;
				activity.getWindow().setAttributes(windowParams);
			}
		});
	}

	/**
	 * 显示popupWindow
	 */

	public void showPopWindow() {
		// Acts as a toggle: a second tap on the button closes the popup instead of opening
		// another.
		if (pop != null && pop.isShowing()) {
			pop.dismiss();
		} else {
			// Grows the view vertically from 0 to full height, pivoting on its top centre, over
			// 300 ms; fillAfter keeps the final frame.
			ScaleAnimation scaleAnimation = new ScaleAnimation(1.0f, 1.0f, 0.0f, 1.0f, Animation.RELATIVE_TO_SELF, 0.5f,
					Animation.RELATIVE_TO_SELF, 0f);
			scaleAnimation.setDuration(300);
			scaleAnimation.setFillAfter(true);
			contentView.setAnimation(scaleAnimation);

			pop.setContentView(contentView);
			pop.showAtLocation(webView, Gravity.CENTER, 0, 0);

			WindowManager.LayoutParams windowParams = activity.getWindow().getAttributes();
			// Dims the whole activity window to 60% while the popup is up.
			windowParams.alpha = 0.6f;
			activity.getWindow().setAttributes(windowParams);
		}
	}

	/**
	 * 获取传入Intent中的数据
	 * @param intent
	 */

	private void handleIntent(Intent intent) {
		if (intent != null) {
			// Only index 0 (the URL) is read, yet the array must have at least two entries.
			// Callers here pass three, such as {url, "", ""}; a one-element array leaves url
			// unchanged.
			String[] intentArray = intent.getStringArrayExtra("com.albetix.albetix.intent_extra_key");

			if (intentArray != null && intentArray.length > 1) {
				this.url = intentArray[0] != null ? intentArray[0] : "";
				LogUtil.d("debugAtWebView", "url: " + this.url);
			}
		}
	}

	/**
	 * Runs when an existing instance is reused. The new URL is loaded at once, and if the extra is
	 * absent the previous url is loaded again. The new intent is not passed to setIntent, so
	 * getIntent still returns the first one.
	 */
	@Override
	protected void onNewIntent(Intent intent) {
		Log.d("debugOnNewIntent", "step in...");
		if (intent != null) {
			String[] intentArray = intent.getStringArrayExtra("com.albetix.albetix.intent_extra_key");

			if (intentArray != null && intentArray.length > 1) {
				this.url = intentArray[0] != null ? intentArray[0] : "";
				LogUtil.d("debugAtWebView", "url: " + this.url);
			}
		}

		if (webView != null) {
			webView.loadUrl(url);
		}
	}

	public ActionBar initActionBar(int customViewID) {
		ActionBar actionBar = this.getSupportActionBar();
		String manufacturer = Build.MANUFACTURER;
		// Devices whose manufacturer string contains this literal skip dealWithActionbar and only
		// get a custom view on a blue parent background.
		if (!manufacturer.contains("Meizu")) {
			dealWithActionbar(actionBar, customViewID);
		} else {
			if (actionBar != null) {
				actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
				actionBar.setDisplayShowHomeEnabled(false);
				actionBar.setDisplayShowCustomEnabled(true);
				actionBar.setDisplayShowTitleEnabled(false);

				View layout = getLayoutInflater().inflate(customViewID, null);
				actionBar.setCustomView(layout);
				View rootView = layout.getRootView();
				if (rootView != null) {
					// The parent is null only if setCustomView did not attach the layout; the null
					// checks avoid a crash in that case.
					View parentView = (View) layout.getParent();
					if (parentView != null) {
						parentView.setBackgroundResource(R.color.bkg_default_blue);

					}
				}
			}

		}
		return actionBar;
	}

	public void dealWithActionbar(ActionBar actionBar, int customViewID) {

		if (actionBar != null) {
			actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
			actionBar.setDisplayShowHomeEnabled(false);
			actionBar.setDisplayShowCustomEnabled(true);
			actionBar.setDisplayShowTitleEnabled(false);

			View layout = getLayoutInflater().inflate(customViewID, null);
			actionBar.setCustomView(layout);

			// On Lollipop and later, unless the manufacturer string matches the literal checked,
			// the parent is cast to Toolbar. Its content insets are zeroed and the custom view is
			// stretched to full width. Elsewhere the parent only gets the blue background.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && !Build.MANUFACTURER.contains("samsung")) {
				Toolbar parent = (Toolbar) layout.getParent();
				parent.setContentInsetsAbsolute(0, 0);
				View v = actionBar.getCustomView();
				ViewGroup.LayoutParams layoutParams = v.getLayoutParams();
				layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
				v.setLayoutParams(layoutParams);
			} else {

				View rootView = layout.getRootView();
				if (rootView != null) {
					View parentView = (View) layout.getParent();
					if (parentView != null) {
						parentView.setBackgroundResource(R.color.bkg_default_blue);
					}
				}
			}

		}
	}

	/**
	 * Loads url with an app-specific suffix on the user agent and the stored session ID as a
	 * cookie. The cookie is set before loadUrl so the first request already carries it.
	 */
	public void initCustomWebView(String url) {

		String deviceUA = webView.getSettings().getUserAgentString();
		Log.d("deviceUA", deviceUA);
		webView.getSettings().setUserAgentString(deviceUA + " App_Android_Example_1.1.7_FMSZ");
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setBlockNetworkImage(false);

		// ---------set cookie-------------//
		CookieManager cookieManager = CookieManager.getInstance();
		String sessionID = AgSP.getStringFromSP(this, "key_session_id", "");
		String cookieString = "HNBSESSIONID=" + sessionID;
		LogUtil.d("debugWebView", "session cookie set for: " + url);

		cookieManager.setCookie(url, cookieString);
		// ---------set cookie-------------//
		webView.loadUrl(url);
	}

	/**
	 * tmp[0] is stored as the order number and sent with tmp[1] to the pay-info endpoint. On
	 * success, each PayReq field is copied from the JSON result and the request goes to the
	 * payment API from WXAPIFactory. Failure is ignored.
	 */
	private void startPay(String[] tmp) {
		AgSP.putStringToSP(context, "key_visa_order_number", tmp[0]);

		new STaskNetUser(activity, new STaskNetListener() {

			@Override
			public void onTaskCompleted(String resultStr) {
				String APP_ID = "YOUR_WECHAT_APP_ID";
				// The API object is created and registered again on each successful response and
				// kept in the static iwxapi.
				iwxapi = WXAPIFactory.createWXAPI(context, null);
				iwxapi.registerApp(APP_ID);
				PayReq request = new PayReq();

				request.appId = UtilStr.getPayInfoFromJson(resultStr, "appid");
				request.partnerId = UtilStr.getPayInfoFromJson(resultStr, "partnerid");
				request.prepayId = UtilStr.getPayInfoFromJson(resultStr, "prepayid");
				request.packageValue = UtilStr.getPayInfoFromJson(resultStr, "package");
				request.nonceStr = UtilStr.getPayInfoFromJson(resultStr, "noncestr");
				request.timeStamp = UtilStr.getPayInfoFromJson(resultStr, "timestamp");
				request.sign = UtilStr.getPayInfoFromJson(resultStr, "sign");

				iwxapi.sendReq(request);
			}

			@Override
			public void onTaskFailed(String resultStr) {
			}
		}).execute(new String[]{"tag_pay_info", AppConfig.URL_PAY_INFO, tmp[0], tmp[1]});
	}

	private void hideBackBtn() {

		ImageButton imageButton = (ImageButton) this.findViewById(R.id.ib_back);
		tv_actionbar_left = (TextView) this.findViewById(R.id.tv_actionbar_left);
		if (imageButton != null) {
			imageButton.setVisibility(View.GONE);
			// With the back button gone, the title gets 8 px of left padding; showBackBtn sets it
			// back to 0.
			tv_actionbar_left.setPadding(8, 0, 0, 0);
		}
	}

	private void showBackBtn() {

		ImageButton imageButton = (ImageButton) this.findViewById(R.id.ib_back);
		if (imageButton != null) {
			imageButton.setVisibility(View.VISIBLE);
			// Relies on tv_actionbar_left having been assigned by hideBackBtn earlier.
			tv_actionbar_left.setPadding(0, 0, 0, 0);
		}
	}

	@Override
	public void onBackPressed() {

		// Three cases are checked in order: a flagged page jumps back through history, otherwise
		// the web history steps back one page, and if there is none the activity closes.
		if (this.isFirstBgWebview) {

			WebBackForwardList webBackForwardList = this.webView.copyBackForwardList();
			int historySize = 0;
			if (webBackForwardList != null) {
				historySize = webBackForwardList.getSize();
			}
			// Moves back historySize - 1 entries. Example: 5 entries with the current page last
			// gives -4, which lands on the first entry.
			this.webView.goBackOrForward(-historySize + 1);

			this.isFirstBgWebview = false;

		} else if (this.webView != null && this.webView.canGoBack()) {
			this.webView.goBack();
		} else {
			finish();
			// Applies the in-from-left exit animation after finish.
			this.overridePendingTransition(R.anim.in_from_left, R.anim.out_from_right);
		}
	}

	@Override
	public void onResume() {
		super.onResume();

		// Closes any share dialog left open when the user comes back from another screen.
		if (this.shareDialog != null) {
			this.shareDialog.dismiss();
		}

		if (needRefresh) {
			this.webView.reload();
		}
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.ib_back:
				onBackPressed();
				break;
			case R.id.ib_share:
				LogUtil.d("debug", "projectID:" + projectID);
			default:
				break;
		}
	}

	class MyChromeViewClient extends WebChromeClient {

		@Override
		public void onProgressChanged(WebView view, int newProgress) {
			super.onProgressChanged(view, newProgress);
			// Forwards each progress value (0 to 100) to the shared progress-bar helper.
			UtilUI.setProgressBar(progressBar, newProgress);

		}

		@Override
		public void onReceivedTitle(WebView view, String title) {
			super.onReceivedTitle(view, title);
			if (tvActionBarTitle != null && title != null) {
				String actionBarTitle = title;
				LogUtil.d("debug", "actionBarTitle: " + actionBarTitle);
				// Titles longer than 12 characters are cut and marked. Example: a 15-character
				// title keeps its first 12 characters plus "..".
				if (title.length() > 12) {
					actionBarTitle = title.substring(0, 12) + "..";
				}
				tvActionBarTitle.setText(actionBarTitle);
			}
		}

		@Override
		public boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg) {
			// Returns true but never attaches a WebView to resultMsg, so requests for a new window
			// open nothing.
			return true;
		}

	}

	class MyWebViewClient extends WebViewClient {

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String urlReload) {
			Log.d("shouldOverride", "shouldOverrideUrlLoading: " + urlReload);
			// Marks every link-driven load as forward navigation for the AtVisa progress-bar rule
			// in onPageStarted.
			isGoBack = false;

			// Branch order matters: scheme checks come before host checks, and only the first
			// match runs.
			if (urlReload.contains("ios:jumpIntoTheme")) {
				if (!urlReload.contains("null")) {
					String[] intentArray;
					if (previousAct.equals("AtMain")) {
						intentArray = UtilStr.getThemeArrayFromUrl2(urlReload);
						UtilUI.startAtTheme(activity, intentArray);
					} else {
						intentArray = UtilStr.getThemeArrayFromUrl2(urlReload);
						UtilUI.startAtTheme(activity, intentArray);
					}
				}
			} else if (urlReload.contains("ios:businessJump")) {

				String[] tmp = urlReload.split(":");
				if (tmp.length > 3) {
					UtilUI.startActivity(activity, AtFreeSign.class, new String[]{"http:" + tmp[3], "", ""});
					return true;
				}

			} else if (urlReload.startsWith("tel")) {// call
													// phone
				DialogFactory.telDialogInstance(context, "拨打电话", urlReload).show();

			} else if (urlReload.contains("testApplicationRequirements")) {
				UtilUI.startActivity(activity, AtApplicationTest.class, UtilStr.getBusinessJumpUrl(urlReload));
			} else if (urlReload.contains("ios:jumpIntoFloor")) {
				if (urlReload.contains("null")) {
					return false;
				} else {
					UtilUI.startAtThemeComment(activity, UtilStr.getFloorUrlFromUrl(urlReload, "AtMyTribe"));
				}
			} else if (urlReload.contains("ios:jumpIntoCOD")) {
				// Needs at least four segments but uses only tmp[2] as the path. Example:
				// "ios:jumpIntoCOD:daily.html:x" opens the site root plus "daily.html".
				String[] tmp = urlReload.split(":");
				if (tmp.length > 3) {
					UtilUI.startActivity(activity, AtMyDaily.class, new String[]{"http://m.example-portal.example/" + tmp[2], "", ""});
					return true;
				}
			} else if (urlReload.contains("ios:jumpIntoPublic")) {
				try {
					String[] intentArray = urlReload.split(":");
					if (intentArray.length > 2) {
						String urlInURL = intentArray[2];
						urlInURL = URLDecoder.decode(urlInURL, "UTF-8");
						LogUtil.d("debug", "shouldOverrideUrlLoading: " + urlInURL);
						if (urlInURL.contains("property")) {
							UtilUI.startAtRealEstate(activity, new String[]{urlInURL, "", ""});
						} else if (urlInURL.contains("reservation")) {
							UtilUI.startActivity(activity, AtReservation.class, new String[]{urlInURL, "", ""});
						}
					}
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
			} else if (urlReload.startsWith("http://m.example-portal.example/project/reservation.html?project_id=")) {
				UtilUI.startActivity(activity, AtReservation.class, new String[]{urlReload, "", ""});
			} else if (UtilStr.isDirectedTel(urlReload)) {

			} else if (urlReload.contains("http://m.example-portal.example/project/detail.html?project_id")
					&& !previousAct.equals("AtProjectDetail")) {

				UtilUI.startActivity(activity, AtProjectDetail.class, new String[]{urlReload, "", ""});
			} else if (urlReload.contains("http://m.example-portal.example/project/reservation.html?project_id=")) {
				// Reached only when the prefix appears somewhere other than the start, and the
				// stored projectID is appended.
				urlReload = urlReload + projectID;
				Log.d("reservation", "haha:" + urlReload);
				UtilUI.startActivity(activity, AtReservation.class, UtilStr.getReservationJumpUrl(urlReload));
			} else if (urlReload.contains("http://m.example-portal.example/project/sampleType")) {
				// Loaded in place and remembered in url, so reload() and later reloads use this
				// page.
				url = urlReload;
				view.loadUrl(url);

			} else if (urlReload.contains("http://www.example-portal.example/project/download.html")) {

			} else if (urlReload.contains("testApplicationRequirements")) {

			} else if (urlReload.contains("ios:jumpIntoQuestion")) {
				UtilUI.startAtQAComment(activity, urlReload);
			} else if (urlReload.contains("ios:login")) {

				boolean isLoginState = AgSP.getBooleanFromSP(activity, "\u0192", false);
				if (!isLoginState) {
					UtilUI.startAtLogin(activity, previousAct);
				}

			} else if (urlReload.startsWith("http://m.example-portal.example/bia/monthCenter")) {
				// Returning false lets the WebView load this page itself, and the flag makes the
				// next back press rewind the history.
				isFirstBgWebview = true;
				return false;

			} else if (urlReload.startsWith("http://m.example-portal.example/bia/raiders")) {
				isFirstBgWebview = true;
				return false;

			} else if (urlReload.contains("ios:jumpIntoPay")) {

				String[] intentArray = new String[2];
				String[] tmp = urlReload.split(":");
				// Example: "ios:jumpIntoPay:A:B" gives order number "A" and second value "B" to
				// startPay.
				if (tmp.length > 3) {
					intentArray[0] = tmp[2];
					intentArray[1] = tmp[3];
					startPay(intentArray);
				}

			} else if (urlReload.contains("ios:back")) {
				if (webView.canGoBack()) {
					webView.goBack();
					ToastUtil.show(context, "预约成功");
				}

			} else if (!TextUtils.equals(Uri.parse(urlReload).getHost(), Uri.parse(view.getUrl()).getHost())) {
				startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(urlReload)));
			} else {
				// A link on the same host is loaded inside this WebView.
				view.loadUrl(urlReload);
				return true;
			}
			// Every branch that reaches here consumes the URL, so the WebView does not load it by
			// itself.
			return true;
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);

			// For AtVisa only, back navigation (isGoBack true) hides the bar instead of showing
			// it.
			if (previousAct.equals("AtVisa")) {
				if (!isGoBack) {
					UtilUI.showProgressBar(context, progressBar);
				} else {
					UtilUI.hideProgressBar(progressBar);
				}
			} else {
				UtilUI.showProgressBar(context, progressBar);
			}

		}

		@Override
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
			LogUtil.d("debug", "errorCode: " + errorCode);

			// Shows the bundled error page and sets previousUrl to its path so onPageFinished can
			// react.
			previousUrl = "file:///android_asset/neterror.html";
			view.loadUrl(previousUrl);
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			UtilUI.hideProgressBar(progressBar);
			// Each script passes a page global, or '' if it is unset, to the matching local_obj
			// method, which stores it in a field.
			view.loadUrl("javascript:window.local_obj.getShareTitle("
					+ "window.APP_SHARE_TITLE ? window.APP_SHARE_TITLE  : '');");
			view.loadUrl("javascript:window.local_obj.getShareFriendTitle("
					+ "window.APP_SHARE_FRIEND_TITLE ? window.APP_SHARE_FRIEND_TITLE  : '');");
			view.loadUrl("javascript:window.local_obj.getShareImgUrl(" + "window.APP_SHARE_IMG ? window.APP_SHARE_IMG : '');");
			view.loadUrl("javascript:window.local_obj.getShareDesc(" + "window.APP_SHARE_FRIEND_DESC ? window.APP_SHARE_FRIEND_DESC : '');");
			view.loadUrl("javascript:window.local_obj.getShareUrl(" + "window.APP_SHARE_URL ? window.APP_SHARE_URL : '');");
			view.loadUrl("javascript:window.local_obj.getTelNum(" + "window.TEL_NUM ? window.TEL_NUM : '');");
			view.loadUrl("javascript:window.local_obj.getProjectID(" + "window.APP_PROJECT_ID ? window.APP_PROJECT_ID : '');");
			view.loadUrl("javascript:window.local_obj.getOnlineConsultUrl(" + "window.APP_KEFU_URL ? window.APP_KEFU_URL : '');");

			// After the error page loads, cache and history are cleared so back does not return to
			// the failed page.
			if (previousUrl.equals("file:///android_asset/neterror.html")) {
				view.clearCache(true);
				view.clearHistory();
				previousUrl = url;
			}
		}
	}

	// a class to solve the problem of Js
	final class InJavaScriptLocalObj {
		/**
		 * These methods run on the WebView's JavaScript bridge thread, not the UI thread; the
		 * plain setters only store strings.
		 */
		@JavascriptInterface
		public void getShareTitle(String str) {
			LogUtil.d("debug", "getShareTitle: " + str);
			shareTitle = str;

		}

		@JavascriptInterface
		public void getShareFriendTitle(String str) {
			LogUtil.d("debug", "getShareFriendTitle: " + str);
			shareFriendTitle = str;

		}

		@JavascriptInterface
		public void getShareImgUrl(String str) {
			LogUtil.d("debug", "getShareImgUrl: " + str);
			shareImgUrl = str;

		}

		@JavascriptInterface
		public void getShareDesc(String str) {
			LogUtil.d("debug", "getShareDesc: " + str);
			shareDesc = str;
		}

		@JavascriptInterface
		public void getShareUrl(String str) {
			LogUtil.d("debug", "getShareUrl: " + str);
			shareUrl = str;
		}

		@JavascriptInterface
		public void getTelNum(String str) {
			LogUtil.d("debug", "getTelNum: " + str);
			telNum = str;

		}

		@JavascriptInterface
		public void getProjectID(String str) {
			Log.d("debug", "getProjectID: " + str);
			// Writes the static projectID, so every instance of the screen sees the latest page's
			// value.
			projectID = str;

		}

		@JavascriptInterface
		public void getOnlineConsultUrl(String str) {
			consultUrl = str;
			// Null or empty values are not saved, so the last non-empty consult URL stays in
			// preferences.
			if (consultUrl != null && !consultUrl.isEmpty()) {
				AgSP.putStringToSP(context, "url_for_consult", consultUrl);
			}

		}

		@JavascriptInterface
		public void reload(String value) {
			if (UtilWeb.isOnline(context)) {
				// View work is posted to webView because bridge calls do not run on the UI thread.
				// When online, the remembered url is loaded again.
				webView.post(new Runnable() {

					@Override
					public void run() {
						webView.loadUrl(url);
					}
				});

			} else {

				webView.post(new Runnable() {

					@Override
					public void run() {
						// When offline, cache and history are cleared and a network-error toast is
						// shown instead of a reload.
						webView.clearCache(true);
						webView.clearHistory();
						Toast.makeText(context, R.string.net_error_remind, Toast.LENGTH_SHORT).show();
					}
				});
			}
		}
	}

}
