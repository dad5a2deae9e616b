/*
 * Hosts a web page whose URL arrives as an intent extra, shows load progress and routes every link
 * click itself. The WebView client decides per link whether to open a reservation screen, show a
 * phone dialog or load the page in place, and it swaps in a bundled error page when loading fails.
 * A JavaScript bridge named local_obj lets the page ask for a reload of the starting URL, which
 * depends on connectivity. Back walks the web history before it closes the activity.
 */
package com.albetix.fmsz.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.albetix.fmsz.R;
import com.albetix.fmsz.utils.DialogFactory;
import com.albetix.fmsz.utils.LogUtil;
import com.albetix.fmsz.utils.UtilStr;
import com.albetix.fmsz.utils.UtilUI;
import com.albetix.fmsz.utils.UtilWeb;

public class AtApplicationTest extends Activity {
	
	private WebView applicationTestWebView;
	private String previousUrl = "";
	/**
	 * Starting URL from the intent; it stays null when no extra is given, and then the WebView is
	 * never configured or loaded.
	 */
	private String url;
	private Activity activity;
	private ProgressBar progressBar;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_at_application_test);
	
		activity = this;
		progressBar = (ProgressBar) findViewById(R.id.progressBar);
		initActionbar(getString(R.string.title_activity_at_application_test));
		initWebView();
	}
	
	private void initActionbar(String leftTitle) {
		TextView tv = (TextView)findViewById(R.id.tv_actionbar_left);
		ImageButton imageButton = (ImageButton)findViewById(R.id.ib_back);
		tv.setText(leftTitle);
		imageButton.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
	}
	
	private void initWebView() {
		applicationTestWebView = (WebView) findViewById(R.id.applicationTestWebView);
	
		// intent extra
		Intent intent = getIntent();
		if (intent != null && intent.getExtras() != null)
			url = intent.getExtras().getString("com.albetix.albetix.intent_extra_key");		
		
		if (url != null) {			
			UtilUI.initCustomWebView(activity, applicationTestWebView, url);											
			applicationTestWebView.setWebViewClient(new MyWebViewClient());
			applicationTestWebView.setWebChromeClient(new MyChromeViewClient());
			applicationTestWebView.addJavascriptInterface(new InJavaScriptLocalObj(), "local_obj");
			applicationTestWebView.loadUrl(url);
		}
	}
	
	@Override
	public void onBackPressed() {
		// Back first steps through the web history; only when none is left does the activity close
		// with the slide-out animation.
		if (applicationTestWebView != null && applicationTestWebView.canGoBack())
			applicationTestWebView.goBack();
		else {
			super.onBackPressed();
			finish();
			overridePendingTransition(R.anim.in_from_left, R.anim.out_from_right);
		}
	}
	
	final class MyWebViewClient extends WebViewClient {
		/**
		 * A link carrying reset=1 sets this flag and the next finished page consumes it, so that
		 * page becomes the start of the history.
		 */
		private boolean clearHistory = false;
		
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			LogUtil.d("debugAtEvaluate", "url: " + url);
			if (UtilStr.isRedirected(url)) {
				if (url.contains("businessJump")) {
					UtilUI.startActivity(activity, AtReservation.class, UtilStr.getReservationJumpUrl(url));
				}
			} else if (url.contains("reset=1")) {
				clearHistory = true;
				view.loadUrl(url);
			} else if (UtilStr.isDirectedTel(url)) {
				DialogFactory.telDialogInstance(activity, "拨打电话", url).show();
			} else {
				view.loadUrl(url);
			}
			
			// Always true, so the WebView never loads a link on its own; redirected links that are
			// not businessJump are simply dropped.
			return true;
		}
		
		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
			UtilUI.showProgressBar(activity, progressBar);
		}
		
		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			UtilUI.hideProgressBar(progressBar);
			
			if (clearHistory) {
				clearHistory = false;
				applicationTestWebView.clearHistory();
			}
						
			// After a load error, the next finished page clears cache and history so Back cannot
			// return to the error page. previousUrl then takes the finished URL, so the cleanup
			// repeats only while that URL is still the error page.
			if (previousUrl.equals("file:///android_asset/neterror.html")) {
				view.clearCache(true);
				view.clearHistory();
				previousUrl = url;
			}
		}
		
		@Override
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
			LogUtil.d("debug", "errorCode: " + errorCode);
			// Marking previousUrl before loading the error page arms the cleanup in
			// onPageFinished.
			previousUrl = "file:///android_asset/neterror.html";
			view.loadUrl("file:///android_asset/neterror.html");
		}
	}
	
	class MyChromeViewClient extends WebChromeClient {
		@Override
		public void onProgressChanged(WebView view, int newProgress) {
			super.onProgressChanged(view, newProgress);
			UtilUI.setProgressBar(progressBar, newProgress);
		}
		
		@Override
		public void onReceivedTitle(WebView view, String title) {
			super.onReceivedTitle(view, title);
		}
		
		@Override
		public boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg) {
		    return true;
		}
	}
	
	/**
	 * Bridge object exposed to page scripts; its methods run off the UI thread, so all WebView
	 * work is posted to the view's thread.
	 */
	final class InJavaScriptLocalObj {
		@JavascriptInterface
		public void reload(String msg) {
			// Online, the original URL is loaded again; offline, cache and history are cleared and
			// a network-error toast is shown instead.
			if (UtilWeb.isOnline(activity)) {				
				applicationTestWebView.post(new Runnable() {
					@Override
					public void run() {
						applicationTestWebView.loadUrl(url);
					}
				});
							
				
			} else {
				applicationTestWebView.post(new Runnable() {
					@Override
					public void run() {
						applicationTestWebView.clearCache(true);
						applicationTestWebView.clearHistory();
						Toast.makeText(activity, R.string.net_error_remind, Toast.LENGTH_SHORT).show();
					}
				});
			}			
		}
	}
}
