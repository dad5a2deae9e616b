/*
 * Shows a question's answer thread in a WebView and lets a logged-in user post an answer, either
 * to the question or to one floor of it. The intent supplies the page URL and question ID. After
 * each page finishes, injected JavaScript calls back through local_obj to fill questionID, the
 * share fields and the static projectID. Special redirected links, handled in MyWebViewClient, set
 * answerID and focus the answer box. onClick posts content, questionID, answerID and the stored
 * user id through STaskNetUserAct, then on success clears the box and answerID and reloads the
 * page.
 */
package com.albetix.fmsz.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.albetix.fmsz.AppConfig;
import com.albetix.fmsz.R;
import com.albetix.fmsz.category.AtQA;
import com.albetix.fmsz.listener.STaskNetListener;
import com.albetix.fmsz.net.STaskNetUserAct;
import com.albetix.fmsz.utils.AgSP;
import com.albetix.fmsz.utils.DialogFactory;
import com.albetix.fmsz.utils.LogUtil;
import com.albetix.fmsz.utils.UtilStr;
import com.albetix.fmsz.utils.UtilUI;
import com.albetix.fmsz.utils.UtilWeb;

import java.io.UnsupportedEncodingException;

public class AtQAComment extends Activity {

	/**
	 * Static and public, so the last value written by the page's getProjectID callback outlives
	 * this activity and is visible to other classes.
	 */
	public static String projectID = "";

	private Context context;
	private Activity activity;
	private WebView wvQAComment;
	private EditText etAnswer;

	private String shareTargetUrl = "";
	private ProgressBar progressBar;
	private LinearLayout parentPanel;
	private ImageButton ib_select_call;
	private String title = "";
	private String questionID = "";
	/**
	 * Empty unless a floor link picked a reply target; sent with every answer and reset after a
	 * successful post.
	 */
	private String answerID = "";
	/**
	 * Holds the local error page address after onReceivedError, so onPageFinished knows the next
	 * finished load follows an error.
	 */
	private String previousUrl = "";

	private String shareTitle;
	private String shareFriendTitle;
	private String shareImgUrl;
	private String shareDesc;

	private Dialog shareDialog;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_at_my_qa_comment);
		progressBar = (ProgressBar) findViewById(R.id.progressBar);
		initActionbar(getString(R.string.question_qa_detail), getString(R.string.question_qa_share));
		context = this;
		activity = this;
		etAnswer = (EditText) findViewById(R.id.et_answer);
		parentPanel = (LinearLayout) findViewById(R.id.parentPanel);
		ib_select_call = (ImageButton) findViewById(R.id.ib_select_call);
		initWebView();

		etAnswer.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			public void onFocusChange(View v, boolean hasFocus) {
				LogUtil.d("debug", "etAnswer hasFocus: " + hasFocus);
				if (!hasFocus) {
					UtilUI.hideKeyboard(activity);
				} else {
					UtilUI.showKeyboard(activity);
				}
			}
		});

		etAnswer.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// The stored boolean defaults to false, so a missing key counts as logged out.
				// Returning false leaves the touch to the EditText, so it still gets focus and a
				// cursor even while the login screen opens.
				boolean isLogin = AgSP.getBooleanFromSP(context, "\u0192", false);
				if (!isLogin) {
					UtilUI.startAtLogin(activity, "AtQAComment");
				}
				return false;
			}
		});

		// Must follow initWebView, which assigns wvQAComment; both DialogFactory calls receive the
		// same AtQA.consultUrl.
		DialogFactory factory = new DialogFactory(this,wvQAComment,ib_select_call);
		factory.initPopUpWindow(AtQA.consultUrl);
		factory.initLisstener(AtQA.consultUrl);
	}

	private void setProgressBar(int newProgress) {
		if (progressBar != null) {
			progressBar.setProgress(newProgress);
		}
	}

	private void hideProgressBar() {
		if (progressBar != null) {
			progressBar.setVisibility(View.GONE);
		}
	}

	private void showProgressBar() {
		if (progressBar != null) {
			progressBar.setVisibility(View.VISIBLE);
		}
	}

	private void initWebView() {
		// Requires intent extras holding a string array of at least two elements: index 0 is the
		// page URL and index 1 the question ID; fewer elements or no extras throw here.
		String[] intentArray = getIntent().getExtras().getStringArray(
				"com.albetix.albetix.intent_extra_key");
		shareTargetUrl = intentArray[0];
		questionID = intentArray[1];
		wvQAComment = (WebView) findViewById(R.id.myQACommentWebView);
		UtilUI.initCustomWebView(this, wvQAComment, shareTargetUrl);
		wvQAComment.addJavascriptInterface(new InJavaScriptLocalObj(),
				"local_obj");
		wvQAComment.setWebViewClient(new MyWebViewClient());
		wvQAComment.setWebChromeClient(new MyChromeViewClient());
		wvQAComment.loadUrl(shareTargetUrl);
	}

	private void initActionbar(String title, String tvShareText) {
		TextView tvActionBarTitle = (TextView) findViewById(R.id.tv_actionbar_left);
		tvActionBarTitle.setText(title);
		View ib_call = findViewById(R.id.ib_call);
		ib_call.setVisibility(View.INVISIBLE);
		View ib_back = findViewById(R.id.ib_back);
		ib_back.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				onBackPressed();
			}
		});
		View ivShare = findViewById(R.id.ib_share);
		ivShare.setVisibility(View.INVISIBLE);

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		finish();
		// Plays a slide-out-to-the-right transition when this screen closes.
		overridePendingTransition(R.anim.in_from_left, R.anim.out_from_right);
	}

	private View.OnClickListener itemsOnClick = new View.OnClickListener() {

		public void onClick(View v) {
			v.getId();
		}

	};

	public void onClick(View view) throws UnsupportedEncodingException {
		switch (view.getId()) {
		case R.id.tv_send:
			// Same login check as the touch listener, but here a logged-out user also stops the
			// send.
			boolean isLogin = AgSP.getBooleanFromSP(context, "\u0192", false);
			if (!isLogin) {
				UtilUI.startAtLogin(activity, "AtQAComment");
				return;
			}
			String content;
			// Only an empty box is rejected; whitespace-only text passes because just isEmpty is
			// checked.
			if (etAnswer != null && etAnswer.getText() != null
					&& !etAnswer.getText().toString().isEmpty()) {
				content = etAnswer.getText().toString();
			} else {
				Toast.makeText(context, R.string._question_describe,
						Toast.LENGTH_SHORT).show();
				return;
			}
			String userInfoStr = AgSP.getStringFromSP(context,
					"key_user_info_json", "");
			String id = UtilStr.getUserInfoFromJson(userInfoStr, "id");
			String configUrl = AppConfig.URL_QA_ANSWER;
			// This order is what UtilStr.getPostString receives; answerID is empty for a plain
			// answer and a floor ID for a reply.
			String[] params = { configUrl, content, questionID, answerID, id };
			String postParam = UtilStr.getPostString(context, params);
			new STaskNetUserAct(activity, new STaskNetListener() {

				@Override
				public void onTaskCompleted(String result) {
					Toast.makeText(context, getString(R.string.answer_succeed),
							Toast.LENGTH_SHORT).show();
					etAnswer.setText("");
					// Clearing answerID keeps the next answer from replying to the same floor
					// unless a floor link is tapped again.
					answerID = "";
					wvQAComment.reload();
				}

				@Override
				public void onTaskFailed(String result) {
					Toast.makeText(context, result, Toast.LENGTH_SHORT).show();
				}

			}).execute(configUrl, postParam);
			// Runs right after the task is started, not after it completes.
			wvQAComment.requestFocus();
			break;

		default:
			break;
		}
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();

	}

	/**
	 * 页面的javascript接口
	 * 
	 */
	final class InJavaScriptLocalObj {

		@JavascriptInterface
		public void getQuestionID(String value) {
			LogUtil.d("debug", "getQuestionID: " + value);
			// onPageFinished passes an empty string when window.Q_ID is undefined, so ignoring
			// empty values keeps the ID that came from the intent.
			if (value != null && !value.isEmpty()) {
				questionID = value;
			}
		}

		@JavascriptInterface
		public void getShareTitle(String value) {
			LogUtil.d("debug", "getShareTitle: " + value);
			// Unlike getQuestionID, this setter and the other share setters store the empty string
			// when the page lacks the variable.
			shareTitle = value;
		}

		@JavascriptInterface
		public void getShareFriendTitle(String value) {
			LogUtil.d("debug", "getShareFriendTitle: " + value);
			shareFriendTitle = value;
		}

		@JavascriptInterface
		public void getShareImgUrl(String value) {
			LogUtil.d("debug", "getShareImgUrl: " + value);
			shareImgUrl = value;
		}

		@JavascriptInterface
		public void getShareDesc(String value) {
			LogUtil.d("debug", "getShareDesc: " + value);
			shareDesc = value;
		}

		@JavascriptInterface
		public void reload(String msg) {
			// JavaScript interface methods run off the UI thread, so all WebView work is posted to
			// it. When online, the original shareTargetUrl is reloaded; when offline, cache and
			// history are cleared and a network toast is shown.
			if (UtilWeb.isOnline(context)) {
				wvQAComment.post(new Runnable() {
					@Override
					public void run() {
						wvQAComment.loadUrl(shareTargetUrl);
					}
				});
			} else {
				wvQAComment.post(new Runnable() {
					@Override
					public void run() {
						wvQAComment.clearCache(true);
						wvQAComment.clearHistory();
						Toast.makeText(context, R.string.net_error_remind,
								Toast.LENGTH_SHORT).show();
					}
				});
			}
		}

		@JavascriptInterface
		public void getProjectID(String value) {
			Log.d("debug", "getProjectID: " + value);
			projectID = value;
		}
	}

	class MyChromeViewClient extends WebChromeClient {

		@Override
		public void onProgressChanged(WebView view, int newProgress) {
			super.onProgressChanged(view, newProgress);
			// WebView reports 0 to 100, which the progress bar shows directly.
			setProgressBar(newProgress);
		}

		@Override
		public void onReceivedTitle(WebView view, String title) {
			super.onReceivedTitle(view, title);
		}

		@Override
		public boolean onCreateWindow(WebView view, boolean isDialog,
				boolean isUserGesture, Message resultMsg) {
			// Returns true without sending resultMsg, so no new window is created for the page.
			return true;
		}
	}

	
	final class MyWebViewClient extends WebViewClient {

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			LogUtil.d("debug", "AtQAComment shareTargetUrl: " + url);
			if (UtilStr.isRedirected(url)) {
				// A floor link stores that floor's ID as the reply target and moves focus to the
				// answer box.
				if (UtilStr.isAnswerSomeFloor(url)) {
					answerID = UtilStr.getAnswerIDfromUrl(url);
					etAnswer.requestFocus();
				}
				if (UtilStr.isJumpToAtLogin(url)) {
					boolean isLogin = AgSP.getBooleanFromSP(context, "\u0192", false);
					if (!isLogin) {
						UtilUI.startAtLogin(activity, "AtQAComment");
					} else {

						// the answer id is the fifth ':'-separated field of the url
						String[] splitStrings = url.split(":");
						// For url a:b:c:d:42, answerID becomes 42; a url with fewer than five
						// fields gives the empty string.
						answerID = splitStrings.length > 4 ? splitStrings[4]
								: "";
						etAnswer.requestFocus();

					}
				}
			} else {
				view.loadUrl(url);
			}
			return true;
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
			showProgressBar();
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			hideProgressBar();
			title = view.getTitle();
			// Each javascript: URL reads one page global, falling back to '' when it is undefined,
			// and passes it to the matching local_obj method.
			view.loadUrl("javascript:window.local_obj.getQuestionID(window.Q_ID ? window.Q_ID  : '');");
			view.loadUrl("javascript:window.local_obj.getShareTitle(window.APP_SHARE_TITLE ? window.APP_SHARE_TITLE  : '');");
			view.loadUrl("javascript:window.local_obj.getShareFriendTitle(window.APP_SHARE_FRIEND_TITLE ? window.APP_SHARE_FRIEND_TITLE  : '');");
			view.loadUrl("javascript:window.local_obj.getShareImgUrl(window.APP_SHARE_IMG ? window.APP_SHARE_IMG : '');");
			view.loadUrl("javascript:window.local_obj.getShareDesc(window.APP_SHARE_FRIEND_DESC ? window.APP_SHARE_FRIEND_DESC : '');");
			view.loadUrl("javascript:window.local_obj.getProjectID(window.APP_PROJECT_ID ? window.APP_PROJECT_ID : '');");
			// A load finishing after an error clears cache and history, then replaces previousUrl
			// with the finished URL. Later loads skip this until onReceivedError sets the error
			// address again.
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
			// Set before loading the error page so that page's own onPageFinished already sees the
			// error address.
			previousUrl = "file:///android_asset/neterror.html";
			view.loadUrl("file:///android_asset/neterror.html");
		}

	}

}
