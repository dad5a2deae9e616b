/*
 * Shows a theme's comment page in a WebView and posts new comments from the text field below it.
 * The page URL, theme ID and an origin tag arrive as a string array extra read in onNewIntent.
 * After each page load, injected JavaScript passes the page's theme ID, comment ID, theme URL and
 * day flag back through the local_obj bridge, overwriting those fields. Sending a comment builds a
 * post string from the stored user ID, those IDs and the text, then reloads the page on success.
 * onNewIntent must run before initWebView and initActionbar, because they read the URL and origin
 * flag it sets.
 */
package com.albetix.fmsz.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.albetix.fmsz.AppConfig;
import com.albetix.fmsz.R;
import com.albetix.fmsz.listener.STaskNetListener;
import com.albetix.fmsz.net.STaskNetUserAct;
import com.albetix.fmsz.utils.AgSP;
import com.albetix.fmsz.utils.LogUtil;
import com.albetix.fmsz.utils.ToastUtil;
import com.albetix.fmsz.utils.UtilStr;
import com.albetix.fmsz.utils.UtilUI;
import com.albetix.fmsz.utils.UtilWeb;

import java.io.UnsupportedEncodingException;

public class AtThemeComment extends Activity {

    /**
     * Both activity and context point to this activity once initContext runs; the listeners and
     * callbacks use them.
     */
    private Activity activity;
    private WebView themeWebView;
    private ProgressBar progressBar;
    private FrameLayout parentPanel;
    private EditText etComment;
    private Context context;
    /**
     * URL loaded into the WebView, taken from element 0 of the intent array; the bridge's reload
     * loads it again.
     */
    private String urlAuthorAll = "";
    private String themeID = "";
    /**
     * Set only by the page bridge, sent with every comment, and reset to "" after a successful
     * post.
     */
    private String commentID = "";
    public String themeUrl;
    /**
     * Holds the error page URL after a load error, so the next finished load clears cache and
     * history.
     */
    private String previousUrl = "";
    private TextView tvTheme;
    private boolean isJumpFromMyTribe = false;
    /**
     * Value of the page's day flag; the theme link only opens the theme page when this is "0".
     */
    private String previousCOD = "0";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_at_theme_comment);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        parentPanel = (FrameLayout) findViewById(R.id.parentPanel);
        etComment = (EditText) findViewById(R.id.et_comment);
        // Called directly so the launch intent fills urlAuthorAll, themeID and isJumpFromMyTribe
        // before initWebView loads the page and initActionbar checks the flag.
        onNewIntent(getIntent());
        initContext();
        initWebView();
        etComment.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                LogUtil.d("debug", "etComent hasFocus: " + hasFocus);
                // Losing focus hides the keyboard; sending a comment moves focus to the WebView,
                // so this also closes the keyboard after a post.
                if (!hasFocus) {
                    UtilUI.hideKeyboard(activity);
                } else {
                    UtilUI.showKeyboard(activity);
                }
            }
        });
        etComment.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // On touch down, a false value under the stored key hides the keyboard and opens
                // the login screen; returning false still lets the field handle the touch.
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    if (!AgSP.getBooleanFromSP(context, "\u0192", false)) {
                        UtilUI.hideKeyboard2(AtThemeComment.this);
                        UtilUI.startAtLogin(activity, "AtTheme");
                    }
                }
                return false;
            }
        });
        initActionbar(getString(R.string.theme_comment));
    }

    private void initWebView() {
        LogUtil.d("debugAtTheme", "themeWebView: " + urlAuthorAll);
        themeWebView = (WebView) findViewById(R.id.themeWebView);
        UtilUI.initCustomWebView(this, themeWebView, urlAuthorAll);
        // Page scripts reach the InJavaScriptLocalObj methods as window.local_obj.
        themeWebView.addJavascriptInterface(new InJavaScriptLocalObj(),
                "local_obj");
        themeWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                UtilUI.setProgressBar(progressBar, newProgress);
            }

            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
            }

            // Reports each new-window request as handled, but no new WebView is created here, so
            // nothing opens.
            @Override
            public boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg) {
                return true;
            }
        });
        themeWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning false lets the WebView itself load every link in place.
                return false;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                UtilUI.showProgressBar(context, progressBar);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                UtilUI.hideProgressBar(progressBar);
                // Each call passes a page global to the bridge, or '' when the page does not
                // define it, so the fields refresh after every load, including the reload after a
                // post.
                view.loadUrl("javascript:window.local_obj.getAppThemeID(window.APP_THEME_ID ? window.APP_THEME_ID : '');");
                view.loadUrl("javascript:window.local_obj.getAppCommentID(window.APP_COMMENT_ID ? window.APP_COMMENT_ID : '');");
                view.loadUrl("javascript:window.local_obj.getThemeUrl(window.APP_THEME_URL ? window.APP_THEME_URL : '');");
                view.loadUrl("javascript:window.local_obj.getCOD(window.APP_IS_CHINESE_DAY ? window.APP_IS_CHINESE_DAY  : '');");
                // Only the first load that finishes after an error clears cache and history;
                // previousUrl then takes that page's URL.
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
                // Set before loading the error page so onPageFinished can tell that an error
                // happened.
                previousUrl = "file:///android_asset/neterror.html";
                view.loadUrl("file:///android_asset/neterror.html");
            }
        });
        themeWebView.loadUrl(urlAuthorAll);
    }

    private void initContext() {
        context = this;
        activity = this;
    }

    private void initActionbar(String leftTitle) {
        TextView tv = (TextView) findViewById(R.id.tv_actionbar_left);
        tvTheme = (TextView) findViewById(R.id.tv_theme);
        tv.setText(leftTitle);
        findViewById(R.id.ib_back).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        // The theme link is shown only when the intent's origin tag was "AtMyTribe".
        if (isJumpFromMyTribe) {
            tvTheme.setVisibility(View.VISIBLE);
            tvTheme.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Uses the same three-item shape that onNewIntent reads: the page address
                    // joined with themeUrl, an empty theme ID, and "1".
                    String[] themeArray = {"http://m.portal.example" + themeUrl, "", "1"};
                    if (previousCOD.equals("0")) {
                        UtilUI.startAtTheme(activity, themeArray);
                    }
                    // This screen closes whether or not the theme page was started.
                    finish();
                }
            });
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (intent == null) {
            return;
        }
        // Expected layout is page URL, theme ID, origin tag; arrays with fewer than three items
        // are ignored and earlier values stay. For example {"u", "42", "AtMyTribe"} sets themeID
        // to "42" and turns on the theme link. Only the fields change here; the page is not
        // reloaded.
        String[] themeArray = intent.getStringArrayExtra("com.albetix.albetix.intent_extra_key");
        if (themeArray == null || themeArray.length <= 2) {
            return;
        }
        themeID = (themeArray[1] != null) ? themeArray[1] : "";
        urlAuthorAll = (themeArray[0] != null) ? themeArray[0] : "";
        LogUtil.d("debugAtTheme", "urlAuthorAll: " + urlAuthorAll);
        if (themeArray[2] != null && themeArray[2].equals("AtMyTribe")) {
            isJumpFromMyTribe = true;
        }
    }

    /**
     * Dispatches on the clicked view's id: the background panel hides the keyboard, and the send
     * button posts a comment.
     */
    public void onClick(View view) throws UnsupportedEncodingException {
        switch (view.getId()) {
            case R.id.parentPanel:
                LogUtil.d("debug", "step in parentPanel");
                UtilUI.hideKeyboard(activity);
                break;
            case R.id.tv_send:
                // Without a true value under the stored key, the login screen opens instead of
                // posting.
                if (!AgSP.getBooleanFromSP(this, "\u0192", false)) {
                    UtilUI.startAtLogin(activity, "AtTheme");
                } else {
                    // Input that is only whitespace counts as empty and shows a prompt toast
                    // instead of sending a request.
                    if (etComment.getText().toString().trim().isEmpty()) {
                        ToastUtil.show(this, "请输入内容");
                        return;
                    }
                    if (etComment == null || etComment.getText() == null || etComment.getText().toString().isEmpty()) {
                        break;
                    }
                    String urlPost = AppConfig.URL_COMMENT_THEME;
                    String comment = etComment.getText().toString();
                    String userInfo = AgSP.getStringFromSP(context, "key_user_info_json", "");
                    // The user ID is the "id" field of the user JSON saved in preferences, which
                    // defaults to "" when nothing is saved.
                    String currentUserID = UtilStr.getUserInfoFromJson(userInfo, "id");
                    // Items are passed to getPostString in this order: URL, user ID, theme ID,
                    // comment ID, text.
                    String[] commentParams = {urlPost, currentUserID, themeID, commentID, comment};
                    String postStr = UtilStr.getPostString(context, commentParams);
                    new STaskNetUserAct(activity, new STaskNetListener() {
                        @Override
                        public void onTaskCompleted(String res) {
                            Toast.makeText(context, getString(R.string.comment_succeed), Toast.LENGTH_SHORT).show();
                            etComment.setText("");
                            // After this reset the next post sends an empty comment ID unless the
                            // reloaded page supplies a new one.
                            commentID = "";
                            // The reload runs onPageFinished again, which refreshes the IDs from
                            // the page.
                            themeWebView.reload();
                            AgSP.putBooleanToSP(activity, "key_theme_comment_succeed", true);
                        }

                        @Override
                        public void onTaskFailed(String res) {

                        }
                    }).execute(new String[]{urlPost, postStr});
                    // Moving focus off the text field fires its focus listener, which hides the
                    // keyboard; this runs as soon as the task starts, not when it finishes.
                    themeWebView.requestFocus();
                }
                break;
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        if (themeWebView != null) {
            themeWebView.clearHistory();
            themeWebView.clearCache(true);
        }
        UtilUI.hideKeyboard(activity);
        finish();
        // The slide transition is applied right after finish so that it covers this screen
        // closing.
        overridePendingTransition(R.anim.in_from_left, R.anim.out_from_right);
    }

    /**
     * Page JavaScript calls these methods off the UI thread; the getters only store values, while
     * reload posts its WebView work to the view's thread.
     */
    final class InJavaScriptLocalObj {
        @JavascriptInterface
        public void getThemeUrl(String value) {
            LogUtil.d("debug", "getThemeUrl: " + value);
            themeUrl = value;
        }

        @JavascriptInterface
        public void getAppThemeID(String value) {
            LogUtil.d("debug", "themeID: " + value);
            themeID = value;
        }

        @JavascriptInterface
        public void getAppCommentID(String value) {
            LogUtil.d("debug", "commentID: " + value);
            commentID = value;
        }

        @JavascriptInterface
        public void getCOD(String value) {
            LogUtil.d("debug", "getCOD: " + value);
            previousCOD = value;
        }

        @JavascriptInterface
        public void reload(final String message) {
            // When online, reloads the original URL; when offline, clears cache and history and
            // shows a network error toast.
            if (UtilWeb.isOnline(context)) {
                themeWebView.post(new Runnable() {
                    @Override
                    public void run() {
                        themeWebView.loadUrl(urlAuthorAll);
                    }
                });
            } else {
                themeWebView.post(new Runnable() {
                    @Override
                    public void run() {
                        themeWebView.clearCache(true);
                        themeWebView.clearHistory();
                        Toast.makeText(context, R.string.net_error_remind, Toast.LENGTH_SHORT).show();
                    }
                });
            }
        }
    }
}
