/*
 * Shows one web page in a WebView under an action bar with a back button, and takes the page URL
 * from element 0 of a string-array intent extra when that array has at least two elements. After
 * each page finishes loading, four javascript: URLs read share values from the page's window
 * object and pass them to the inner bridge object, which stores them in the public share fields.
 * showToast later copies the non-empty ones into shareContents. Link taps go through
 * MyWebViewClient, which either lets the WebView load the link, drops it, or opens login,
 * depending on the URL and a boolean preference. Load errors switch to a bundled error page, and
 * the next finished page clears cache and history.
 */
package com.albetix.fmsz.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.albetix.fmsz.R;
import com.albetix.fmsz.utils.AgSP;
import com.albetix.fmsz.utils.LogUtil;
import com.albetix.fmsz.utils.UtilUI;
import com.albetix.fmsz.utils.UtilWeb;

public class AtMyDaily extends Activity {
	private WebView dailyWebView;
	private ProgressBar progressBar ;
	private String url="http://m.albetix.com/cnd/detail.html";
	private String previousUrl = "";
	/**
	 * Slots are 0 title, 1 description, 2 image URL and 3 page URL, in the order showToast writes
	 * them.
	 */
	private String[] shareContents = new String[4];
	public String shareTitle = "";
	public String shareFriendTitle = "";
	public String shareImgUrl = "";
    public String shareDesc="";
    public String shareUrl="";
    private Activity activity;
    private Context context;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Starts every slot as "" so that slots showToast never fills hold empty strings rather
		// than null.
		for (int i = 0; i < shareContents.length; i++) {
			shareContents[i] = "";
		}
		setContentView(R.layout.layout_at_mydaily);
		context = this;
		activity = this;
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        
        final Intent intent = this.getIntent();

        // handleIntent must run before initWebView, which loads url; in the other order the
        // default address would load.
        handleIntent(intent);

        initActionbar();
		initWebView();
	}
	
    private void handleIntent(Intent intent) {
        if (intent != null) {
            String intentArray[] = intent.getStringArrayExtra("com.albetix.albetix.intent_extra_key");
            // An array of length 0 or 1 is ignored, so url keeps its current value. Only element 0
            // is read, and a null element becomes "".
            if(intentArray != null && intentArray.length >1){
                url = intentArray[0] != null ? intentArray[0] :"";
                LogUtil.d("debugAtWebView", "url: "+ url);
            }
        }
    }
    
    @Override
    protected void onNewIntent(Intent newIntent){
        // Only replaces url and does not reload the WebView, so the new address is used by the
        // next call to loadUrl(url), as in onRestart or the bridge's reload.
        if (newIntent != null) {
            String intentArray[] = newIntent.getStringArrayExtra("com.albetix.albetix.intent_extra_key");
            if(intentArray != null && intentArray.length >1){
                url = intentArray[0] != null ? intentArray[0] :"";
                LogUtil.d("debugAtWebView", "url: "+ url);
            }
        }
    }
	
	private void initActionbar() {
		TextView tvActionbarLeft = (TextView) findViewById(R.id.tv_actionbar_left);
		tvActionbarLeft.setText(R.string.my_albetix_daily);

		View ibBack = findViewById(R.id.ib_back);

		ibBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
	}
	
	private void initWebView() {
		LogUtil.d("debugAtTheme", "dailyWebView: "+url);
		dailyWebView = (WebView) findViewById(R.id.webView);
		
        UtilUI.initCustomWebView(this, dailyWebView, url);
		// Exposes the bridge to page scripts as window.local_obj, the name that the javascript:
		// calls in onPageFinished use.
		dailyWebView.addJavascriptInterface(new InJavaScriptLocalObj(), "local_obj");
		dailyWebView.setWebViewClient(new MyWebViewClient());
		dailyWebView.setWebChromeClient(new WebChromeClient() {

			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				super.onProgressChanged(view, newProgress);
				// Page progress from 0 to 100 drives the bar, while onPageStarted and
				// onPageFinished show and hide it.
				UtilUI.setProgressBar(progressBar, newProgress);
			}

			@Override
			public void onReceivedTitle(WebView view, String title) {
				super.onReceivedTitle(view, title);
			}
			@Override
            public boolean onCreateWindow(WebView view, boolean isDialog,
                    boolean isUserGesture, Message resultMsg) {
                // Returns true without sending resultMsg, so a page's request for a new window
                // does not produce one.
                return true;
            }
			
		});
		dailyWebView.loadUrl(url);
	}
	
    @Override
    public void onRestart(){
        super.onRestart();
        // Reloads on returning to this screen only when the boolean preference under this key is
        // true. The same flag decides in MyWebViewClient whether links load or login opens.
        if(AgSP.getBooleanFromSP(activity, "\u0192", false)){
            dailyWebView.loadUrl(url);
        }
    }
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		finish();
		overridePendingTransition(R.anim.in_from_left, R.anim.out_from_right);
		// Clears AtWebView's shared static refresh flag as this screen closes.
		AtWebView.needRefresh = false;
	}
	/**
	 * WebView calls these methods on a background thread rather than the UI thread, which is why
	 * reload posts its WebView work to the view.
	 */
	final class InJavaScriptLocalObj {
		@JavascriptInterface
		public void getShareTitle(String shareTitle) {
			LogUtil.d("debug", "getShareTitle: " + shareTitle);
			AtMyDaily.this.shareTitle = shareTitle;
		}

		@JavascriptInterface
		public void getShareFriendTitle(String shareFriendTitle) {
			LogUtil.d("debug", "getShareFriendTitle: " + shareFriendTitle);
			AtMyDaily.this.shareFriendTitle = shareFriendTitle;
		}

		@JavascriptInterface
		public void getShareImgUrl(String shareImgUrl) {
			LogUtil.d("debug", "getShareImgUrl: " + shareImgUrl);
			AtMyDaily.this.shareImgUrl = shareImgUrl;
		}
		
        @JavascriptInterface
        public void getShareDesc(String shareDesc) {
            LogUtil.d("debug", "getShareDesc: " + shareDesc);
            AtMyDaily.this.shareDesc = shareDesc;
        }
        
        @JavascriptInterface
        public void reload(String funcParamStr) {
            // Online, it reloads the current url. Offline, it clears cache and history and shows
            // the network-error toast, leaving the current page shown.
            if (UtilWeb.isOnline(context)) {
                dailyWebView.post(new Runnable() {
                    @Override
                    public void run() {
                        dailyWebView.loadUrl(url);
                    }
                });
            } else {
                dailyWebView.post(new Runnable() {
                    @Override
                    public void run() {
                        dailyWebView.clearCache(true);
                        dailyWebView.clearHistory();
                        Toast.makeText(context, R.string.net_error_remind, Toast.LENGTH_SHORT).show();
                    }
                });
            }
        }
        
		@JavascriptInterface
		public void showToast(String target) {

			LogUtil.d("debug", shareTitle + "/n" + shareDesc + "/n"
					+ shareImgUrl + "/n" + url);
			// Only non-empty values overwrite a slot, so a slot keeps its earlier value when a
			// later page supplies "".
			if (!shareTitle.isEmpty()) {
				shareContents[0] = shareTitle;
			}
			if (!shareDesc.isEmpty()) {
				shareContents[1] = shareDesc;
			}
			if (!shareImgUrl.isEmpty()) {
				shareContents[2] = shareImgUrl;
			}
			if (!url.isEmpty()) {
				shareContents[3] = url;
			}
		}

	}
	final class MyWebViewClient extends WebViewClient {

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String reloadUrl) {

            // Returning true stops the WebView from loading the URL itself, and returning false
            // lets it load normally. Links containing the floor-jump marker are dropped, and links
            // to the next-article path load in place.
            if (reloadUrl.contains("ios:jumpIntoFloor")) {
                return true;
            } 
            else if (reloadUrl.contains("http://m.albetix.com/cnd/next")) {
                return false;
            } 
            else if (reloadUrl.contains("http://m.albetix.com/theme/commentDetail")) {
				// Both remaining branches behave alike. Without the flag, the login screen opens,
				// tagged with this activity's name. With it, the link is loaded by an explicit
				// loadUrl. Either way, true is returned so the WebView does not load the link a
				// second time.
				if(!AgSP.getBooleanFromSP(activity, "\u0192", false)){
					UtilUI.startAtLogin(activity, "AtMyDaily");
				}else{
					view.loadUrl(reloadUrl);
				}
			}
            else {
                if(!AgSP.getBooleanFromSP(activity, "\u0192", false)){
					UtilUI.startAtLogin(activity, "AtMyDaily");
				}else{
                     view.loadUrl(reloadUrl);  
                }
            }

            return true;
        }
        
        @Override
        public void onPageStarted(WebView view, String loadedUrl, Bitmap favicon) {
            super.onPageStarted(view, loadedUrl, favicon);
            UtilUI.showProgressBar(context, progressBar);
        }

		@Override
		public void onPageFinished(WebView view, String loadedUrl) {
			super.onPageFinished(view, loadedUrl);
			UtilUI.hideProgressBar(progressBar);

			// Each script passes the page global, or '' when it is unset, to the matching bridge
			// setter. As a result, every finished page overwrites all four share fields, including
			// with empty values.
			view.loadUrl("javascript:window.local_obj.getShareTitle(window.APP_SHARE_TITLE ? window.APP_SHARE_TITLE  : '');");
			view.loadUrl("javascript:window.local_obj.getShareFriendTitle(window.APP_SHARE_FRIEND_TITLE ? window.APP_SHARE_FRIEND_TITLE  : '');");
			view.loadUrl("javascript:window.local_obj.getShareImgUrl(window.APP_SHARE_IMG ? window.APP_SHARE_IMG : '');");
			view.loadUrl("javascript:window.local_obj.getShareDesc(window.APP_SHARE_FRIEND_DESC ? window.APP_SHARE_FRIEND_DESC : '');");
			
			// onReceivedError sets previousUrl; the error page and the first page after it clear
			// cache and history, and that page then becomes previousUrl.
			if (previousUrl.equals("file:///android_asset/neterror.html")) {
				view.clearCache(true);
				view.clearHistory();
				previousUrl = loadedUrl;
			}
		}
		@Override
		public void onReceivedError(WebView view, int errorCode,
				String description, String failingUrl) {
			LogUtil.d("debug", "errorCode: " + errorCode);
			
			// Setting previousUrl before loading the error page is what lets onPageFinished spot
			// the recovery page that follows.
			previousUrl = "file:///android_asset/neterror.html";
			view.loadUrl(previousUrl);
		}
	}
}
