/*
 * Hosts a web view that opens on a fixed download page, under a custom action bar whose search box
 * loads a results page for the typed query. The page client shows a progress bar while loading and
 * swaps in a bundled error page when a load fails. After each load it runs script that passes
 * page-defined values through the local_obj bridge into the static fields projectID and
 * consultUrl. labelPage records whether a search has put the view on a results page, and
 * onBackPressed uses it to choose between going back in the web view and leaving the activity.
 * When no tag JSON is stored, a tag list is downloaded and saved to shared preferences.
 */
package com.albetix.fmsz.category;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.SearchView;
import android.widget.TextView;
import android.widget.Toast;

import com.albetix.fmsz.AppConfig;
import com.albetix.fmsz.R;
import com.albetix.fmsz.activity.AtAsk;
import com.albetix.fmsz.listener.STaskNetListener;
import com.albetix.fmsz.net.STaskNetUserAct;
import com.albetix.fmsz.utils.AgSP;
import com.albetix.fmsz.utils.DialogFactory;
import com.albetix.fmsz.utils.LogUtil;
import com.albetix.fmsz.utils.UtilUI;
import com.albetix.fmsz.utils.UtilWeb;

public class AtQA extends Activity {

	private Context context;
	private Activity activity;
	private ProgressBar progressBar;
	private WebView qaWebView;

	private TextView tvTitle;
	/**
	 * Becomes true when a search is submitted; while it is true, Back steps through web history
	 * instead of closing the activity.
	 */
	private boolean labelPage = false;
	/**
	 * Prefix checked in onBackPressed: a current URL that starts with it and is longer than it
	 * clears labelPage.
	 */
	private final String LABEL_HEAD = "http://m.portal.example/qa_question/labelSearch.html?label";
	private String previousUrl = "";
	/**
	 * These public static fields hold the last values reported by a loaded page and outlive this
	 * activity instance; each finished load overwrites them.
	 */
	public static String projectID = "";
	public static String consultUrl = "";
	private ImageButton ib_select_call;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_at_qa);

		// Must run after setContentView because it looks up views. Its listeners read context and
		// activity, which are assigned on the next lines before any click can arrive.
		initActionbar("下载示例应用");
		context = this;
		activity = this;

		progressBar = (ProgressBar) findViewById(R.id.progressBar);
		qaWebView = (WebView) findViewById(R.id.qaWebView);
		ib_select_call = (ImageButton)findViewById(R.id.ib_select_call);
		ib_select_call.setVisibility(View.INVISIBLE);
		
		UtilUI.initCustomWebView(AtQA.this, qaWebView,
				"http://m.portal.example/download/baiduad.html");
		// The clients and the bridge are set before loadUrl, so the very first load already passes
		// through MyWebViewClient and can reach local_obj.
		qaWebView.setWebChromeClient(new MyChromeViewClient());
		qaWebView.setWebViewClient(new MyWebViewClient());
		// The name "local_obj" must match the window.local_obj calls that onPageFinished injects.
		qaWebView.addJavascriptInterface(new InJavaScriptLocalObj(),
				"local_obj");
		qaWebView.loadUrl("http://m.portal.example/download/baiduad.html");

		// Tags are fetched only when nothing is stored under key_qa_tag_json; once a response is
		// saved, this activity does not fetch them again.
		String tagJSON = AgSP.getStringFromSP(AtQA.this, "key_qa_tag_json", "");
		if (tagJSON.isEmpty()) {
			downloadTAG(AppConfig.URL_TAG_QA);
		}

		tvTitle = (TextView) findViewById(R.id.tv_actionbar_left);

		DialogFactory df = new DialogFactory(this, qaWebView, ib_select_call);
		String baseUrl = "https://eco-api.meiqia.com/dist/standalone.html?eid=YOUR_MEIQIA_EID";
		df.initPopUpWindow(baseUrl);
		df.initLisstener(baseUrl);
	}

	/**
	 * Starts STaskNetUserAct with the URL and an empty second argument. On success the raw
	 * response is saved under key_qa_tag_json; on failure it is only logged, so the next onCreate
	 * tries again.
	 */
	private void downloadTAG(String url) {
		try {
			new STaskNetUserAct(activity, new STaskNetListener() {

				@Override
				public void onTaskCompleted(String res) {
					LogUtil.d("debug", "AtQA downloadTAG success: " + res);
					AgSP.putStringToSP(context, "key_qa_tag_json", res);
				}

				@Override
				public void onTaskFailed(String res) {
					LogUtil.d("debug", "AtQA downloadTAG Failed: " + res);
				}
			}).execute(url, "");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// Web View相关Method
	@Override
	public void onBackPressed() {

		// Web history is used only while labelPage is set; otherwise Back closes the activity even
		// when the web view could go back.
		if (labelPage && qaWebView.canGoBack()) {
			qaWebView.goBack();
			LogUtil.d("debug", "qaWebView url; " + qaWebView.getUrl());

			String url = qaWebView.getUrl();
			// The check amounts to startsWith plus a strict length test. For example, a URL of
			// LABEL_HEAD followed by "=x" clears labelPage, so the next Back leaves the activity.
			if (url.length() > LABEL_HEAD.length()) {
				if (url.substring(0, LABEL_HEAD.length()).equals(LABEL_HEAD)) {
					labelPage = false;
				}
			}
		} else {
			super.onBackPressed();
			finish();
			// Called right after finish, this sets the slide animation used for this exit.
			overridePendingTransition(R.anim.in_from_left, R.anim.out_from_right);
		}
	}

	private void initActionbar(String leftTitle) {

		final TextView tvLeft = (TextView) findViewById(R.id.tv_actionbar_left);
		tvLeft.setText(leftTitle);

		ImageButton ibBack = (ImageButton) findViewById(R.id.ib_back);
		ibBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				onBackPressed();
			}
		});

		ImageButton ibShare = (ImageButton) findViewById(R.id.ib_share);
		ibShare.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// If the stored boolean is true, AtAsk opens directly; otherwise control goes to
				// UtilUI.startAtLogin with "AtAsk" as the target name.
				if (AgSP.getBooleanFromSP(context, "ƒ", false)) {
					startActivity(new Intent(context, AtAsk.class));
					overridePendingTransition(R.anim.in_from_right,
							R.anim.out_from_left);
				} else {
					UtilUI.startAtLogin(activity, "AtAsk");
				}

			}
		});

		final SearchView searchView = (SearchView) findViewById(R.id.ib_search);
		// searchview宽度占比
		searchView.post(new Runnable() {
			@Override
			public void run() {
				LogUtil.d("debug", "actionBar height: " + searchView.getHeight());
				// 减去左右两边按钮所占的宽度
				int width = AppConfig.screenWidth
						- searchView.getHeight() * 2;
				searchView.setMaxWidth(width);
			}
		});

		String manufactures = android.os.Build.MANUFACTURER;
		// The icon and text overrides run only below Lollipop, and only when the manufacturer
		// string does not contain "samsung" (case-sensitive match).
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP && !manufactures.contains("samsung")) {

			// 拿到关闭按钮的资源ID
			int closeButtonId = getResources().getIdentifier(
					"android:id/search_close_btn", null, null);
			// 拿到搜索按钮的资源ID
			int openButtonId = getResources().getIdentifier(
					"android:id/search_button", null, null);
			// 拿到搜索图标的资源ID
			int hintButtonId = getResources().getIdentifier(
					"android:id/search_mag_icon", null, null);
			// 拿到搜索文字框的资源ID
			int searchSrcTextId = getResources().getIdentifier(
					"android:id/search_src_text", null, null);
			// 获取输入框
			EditText searchEditText = (EditText) searchView
					.findViewById(searchSrcTextId);
			// 获取关闭按钮的图标
			ImageView closeButtonImage = (ImageView) searchView
					.findViewById(closeButtonId);
			// 获取搜索按钮的图标
			ImageView openButtonImage = (ImageView) searchView
					.findViewById(openButtonId);
			// 获取搜索图标
			ImageView hintButtonImage = (ImageView) searchView
					.findViewById(hintButtonId);

			// 修改搜索按钮
			if (openButtonImage != null) {
				openButtonImage.setImageResource(R.drawable.ic_action_search);
			}
			// 修改关闭按钮
			if (closeButtonImage != null) {
				closeButtonImage
						.setImageResource(R.drawable.ic_action_navigation_close);
			}
			// 修改搜索图标
			if (hintButtonImage != null) {
				hintButtonImage
						.setImageResource(R.drawable.ic_action_search_pressed);
			}

			// 修改输入文本框
			if (searchEditText != null) {

				searchEditText.setTextColor(Color.WHITE);// 字体颜色
				searchEditText.setBackgroundResource(R.drawable.shape_bkg_search);// 输入框背景
				searchEditText
						.setBackgroundColor(getResources().getColor(
								R.color.bkg_default_blue));// 输入框背景色
				searchEditText.setHintTextColor(Color.LTGRAY);// 输入框提示文字
			}
		}

		// Opening the search hides the left title and closing it shows the title again. onClose
		// returns false so the SearchView still collapses in its usual way.
		searchView.setOnSearchClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				LogUtil.d("debug", "search view clicked");
				tvLeft.setVisibility(View.INVISIBLE);
			}
		});

		searchView.setOnCloseListener(new SearchView.OnCloseListener() {

			@Override
			public boolean onClose() {
				tvLeft.setVisibility(View.VISIBLE);
				return false;
			}
		});

		searchView
				.setOnQueryTextListener((new SearchView.OnQueryTextListener() {

					@Override
					public boolean onQueryTextSubmit(String query) {

						// Uri.encode percent-escapes the query; for example "a b" becomes "a%20b".
						String url = "http://m.portal.example/qa_question/search.html?q="
								+ Uri.encode(query);
						LogUtil.d("debug", "url: " + url);
						qaWebView.loadUrl(url);
						// Setting labelPage lets Back retrace web history from the results page.
						labelPage = true;

						// 收起键盘
						UtilUI.hideKeyboard(activity);
						// Returning false lets the SearchView carry out its own submit handling as
						// well.
						return false;
					}

					@Override
					public boolean onQueryTextChange(String newText) {
						return false;
					}
				}));
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// Each restart sets the window alpha back to 1.0, which is fully opaque.
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		lp.alpha = 1.0f;
		getWindow().setAttributes(lp);
	}

	// For WebView
	final class MyWebViewClient extends WebViewClient {

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			
			Log.d("AtQA", "AtQA url: " + url);

			if (url.contains("http://cache.portal.example/apk/app-portal-bd-release.apk")) {
				Intent intent = new Intent();
				intent.setAction("android.intent.action.VIEW");
				Uri content_url = Uri
						.parse("http://app.qq.com/#id=detail&appid=YOUR_APP_ID");
				intent.setData(content_url);
				startActivity(intent);
			} else {
				view.loadUrl(url);
			}
			
			return true;
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
			UtilUI.showProgressBar(context, progressBar);
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			Log.d("AtQA", "url:" + url);
			
			UtilUI.hideProgressBar(progressBar);
			// These scripts pass window.APP_PROJECT_ID and window.APP_KEFU_URL, or '' when either
			// is undefined, to the bridge after every finished load.
			view.loadUrl("javascript:window.local_obj.getProjectID(window.APP_PROJECT_ID ? window.APP_PROJECT_ID : '');");
			view.loadUrl("javascript:window.local_obj.getOnlineConsultUrl(window.APP_KEFU_URL ? window.APP_KEFU_URL : '');");
			
			// 加载无网络连接页面时，清除cache和history
			if (previousUrl.equals("file:///android_asset/neterror.html")) {
				view.clearCache(true);
				view.clearHistory();
				previousUrl = url;
			}
		}

		@Override
		public void onReceivedError(WebView view, int errorCode,
				String description, String failingUrl) {
			LogUtil.d("debug", "errorCode: " + errorCode);
			// previousUrl is set before loading so that the error page's own onPageFinished
			// already sees it.
			previousUrl = "file:///android_asset/neterror.html";
			view.loadUrl("file:///android_asset/neterror.html");
		}
	}

	class MyChromeViewClient extends WebChromeClient {

		@Override
		public void onProgressChanged(WebView view, int newProgress) {
			super.onProgressChanged(view, newProgress);
			// newProgress runs from 0 to 100 and is passed straight to the progress bar.
			UtilUI.setProgressBar(progressBar, newProgress);
		}

		@Override
		public void onReceivedTitle(WebView view, String title) {
			super.onReceivedTitle(view, title);
		}

		@Override
		public boolean onCreateWindow(WebView view, boolean isDialog,
				boolean isUserGesture, Message resultMsg) {
			return true;
		}
	}

	/**
	 * Page script calls these methods on a thread other than the UI thread, which is why reload
	 * posts its web view work to qaWebView.
	 */
	final class InJavaScriptLocalObj {

		@JavascriptInterface
		public void reload(String message) {

			// When online, the start page loads again; when offline, cache and history are cleared
			// and a toast is shown instead.
			if (UtilWeb.isOnline(context)) {
				qaWebView.post(new Runnable() {
					@Override
					public void run() {
						qaWebView.loadUrl("http://m.portal.example/download/baiduad.html");
					}
				});
			} else {
				qaWebView.post(new Runnable() {
					@Override
					public void run() {
						qaWebView.clearCache(true);
						qaWebView.clearHistory();
						Toast.makeText(context, R.string.net_error_remind,
								Toast.LENGTH_SHORT).show();
					}
				});
			}
		}

		@JavascriptInterface
		public void getProjectID(String value) {
			Log.d("debug", "getProjectID: " + value);
			// Every report is stored, so a page without APP_PROJECT_ID sets projectID to the empty
			// string.
			projectID = value;
		}

		@JavascriptInterface
		public void getOnlineConsultUrl(String value) {
			Log.d("debug", "getOnlineConsultUrl QA: " + value);
			consultUrl = value;
			// Only non-empty values are saved under url_consult_qa, so a page without APP_KEFU_URL
			// empties the static field but leaves the last saved value in place.
			if (!consultUrl.isEmpty()) {
				AgSP.putStringToSP(context, "url_consult_qa", consultUrl);
			}
		}

	}
}
