/*
 * Shows one theme page in a WebView and lets the user comment on it, like it and switch between
 * all posts and the author's posts only. The theme URL and id come from the launching intent, with
 * a push extra or stored values as fallbacks, and the page is loaded once the views and the
 * WebView are set up. After each page load, injected JavaScript hands page globals back through
 * the local_obj bridge, which fills the theme id, the author-only URL, the like state and the
 * share texts. The comment and like taps read those fields to build requests sent through
 * STaskNetUserAct, and their callbacks update the UI and reload the page.
 */
package com.albetix.fmsz.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.albetix.fmsz.AppConfig;
import com.albetix.fmsz.R;
import com.albetix.fmsz.listener.STaskNetListener;
import com.albetix.fmsz.net.STaskNetUserAct;
import com.albetix.fmsz.utils.AgSP;
import com.albetix.fmsz.utils.LogUtil;
import com.albetix.fmsz.utils.UtilStr;
import com.albetix.fmsz.utils.UtilUI;
import com.albetix.fmsz.utils.UtilWeb;

import java.io.UnsupportedEncodingException;

public class AtTheme extends FragmentActivity
{
  /**
   * Like state: 0 sends a collect request on tap, any other value sends a cancel request; 101 is
   * nonzero, so until the page reports APP_IS_PRAISE a tap takes the cancel branch.
   */
  private int thumbUpIndex;
  private ImageView imageView;
  private Context context;
  private Activity activity;
  /**
   * Set when the intent carries a non-empty "url" extra; it makes back navigation open AtMain
   * instead of just closing this screen.
   */
  private boolean isJumpFromPush;
  private WebView themeWebView;
  private String themeID;
  /**
   * Sent as the comment's target with each post; it starts as "0" and is set to "" after a
   * successful post.
   */
  private String commentID;
  /**
   * Holds the error asset URL after a load error, so the next finished page knows to clear cache
   * and history.
   */
  private String previousUrl;
  /**
   * Filled by the page through getAppLzUrl; loaded when the author toggle is switched on.
   */
  private String urlAuthorOnly;
  private String urlAuthorAll;
  private EditText etComment;
  private LinearLayout commentPanel;
  private ProgressBar progressBar;
  private Fragment fragment;
  private FrameLayout parentPanel;
  private int currentPosition = 0;
  private String isPraise;
  private String shareTitle;
  private String shareDesc;
  private String shareImgUrl;
  private String shareFriendTitle;
  private Dialog shareDialog;
  /**
   * Author toggle state: 0 shows all posts, 1 shows author-only posts.
   */
  private int authorOnlyIndex;

  @SuppressLint("SetJavaScriptEnabled")
  @Override
  protected void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.layout_at_theme);

    thumbUpIndex = 101;
    themeID = "";
    commentID = "0";
    urlAuthorOnly = "";
    urlAuthorAll = "";
    isPraise = "0";
    authorOnlyIndex = 0;
    previousUrl = "";
    currentPosition = 0;
    isJumpFromPush = false;

    progressBar = (ProgressBar) findViewById(R.id.progressBar);
    parentPanel = (FrameLayout) findViewById(R.id.parentPanel);
    etComment = (EditText) findViewById(R.id.et_comment);
    etComment.requestFocus();
    imageView = (ImageView) findViewById(R.id.iv_fav);
    commentPanel = (LinearLayout) findViewById(R.id.commentPanel);
    commentPanel.setVisibility(View.INVISIBLE);

    // Runs before initData, so an intent that has both a push URL and the string-array extra ends
    // with the array's URL in urlAuthorAll.
    handleUmengIntent();

    // Must precede initData, which writes to SharedPreferences through the activity field.
    initContext();
    initData();
    initActionbar(getString(R.string.theme_detail),
            getString(R.string.tribe_look_only_author));
    // Comes after initData because initWebView loads urlAuthorAll right away.
    initWebView();
    etComment.setOnTouchListener(new View.OnTouchListener()
    {
      @Override
      public boolean onTouch(View v, MotionEvent event)
      {
        // Only the press starts this check; returning false lets the EditText still handle the
        // touch as usual.
        if (event.getAction() == MotionEvent.ACTION_DOWN)
        {
	        // A missing flag counts as false, so without a stored true value the keyboard is
	        // hidden and the login screen opens.
	        boolean isLogin = AgSP.getBooleanFromSP(AtTheme.this, "ƒ", false);
          if ( !isLogin )
          {
            UtilUI.hideKeyboard2(AtTheme.this);
            UtilUI.startAtLogin(activity, "AtTheme");
          }
        }
        return false;
      }
    });
  }

  /**
   * Reads a two-element string array: index 0 is the all-posts URL, index 1 the theme id. Each
   * non-empty entry replaces the field and is also saved, so onNewIntent can fall back to the
   * saved copy; empty or null entries leave the current value.
   */
  private void initData()
  {
    Intent intent = getIntent();
    if (intent != null)
    {
      String[] themeArray = intent
              .getStringArrayExtra("com.albetix.albetix.intent_extra_key");
      if (themeArray != null && themeArray.length > 1)
      {
        if (themeArray[1] != null && !themeArray[1].isEmpty())
        {
          themeID = themeArray[1];
          AgSP.putStringToSP(activity, "theme_id", themeID);
        }
        if (themeArray[0] != null && !themeArray[0].isEmpty())
        {
          urlAuthorAll = themeArray[0];
          AgSP.putStringToSP(activity, "theme_url", urlAuthorAll);
        }
        LogUtil.d("debugAtTheme", "urlAuthorAll+: " + urlAuthorAll);
      }
    }
  }

  private void handleUmengIntent()
  {

    Intent intent = getIntent();
    // getIntent() is used without a null check here, unlike in initData.
    Bundle bun = intent.getExtras();
    String pushUrl;
    if (bun != null)
    {
      // A missing "url" extra becomes "", which leaves isJumpFromPush false.
      pushUrl = (bun.getString("url") != null) ? bun.getString("url") : "";
      if (!pushUrl.isEmpty())
      {
        isJumpFromPush = true;
        urlAuthorAll = pushUrl;

        LogUtil.d("debug", "umeng value: " + pushUrl);
      }
    }
  }

  private void initActionbar(String leftTitle, String author)
  {
    TextView tv = (TextView) findViewById(R.id.tv_actionbar_left);
    final TextView tvAuthor = (TextView) findViewById(R.id.btn_actionbar_lz);
    View iButton = findViewById(R.id.ib_back);

    iButton.setOnClickListener(new View.OnClickListener()
    {

      @Override
      public void onClick(View v)
      {
        onBackPressed();
      }
    });

    tvAuthor.setText(author);
    tv.setText(leftTitle);
    tvAuthor.setOnClickListener(new View.OnClickListener()
    {

      @Override
      public void onClick(View v)
      {
        // Each tap flips between the two URLs and relabels the button with the view the next tap
        // would give; if the page has not reported its author URL yet, urlAuthorOnly is still "".
        if (authorOnlyIndex == 0)
        {
          tvAuthor.setText(context.getString(R.string.theme_all));
          themeWebView.loadUrl(urlAuthorOnly);
          authorOnlyIndex = 1;
        }
        else
        {
          tvAuthor.setText(context.getString(R.string.tribe_look_only_author));
          themeWebView.loadUrl(urlAuthorAll);
          authorOnlyIndex = 0;
        }
      }
    });

  }

  @Override
  protected void onNewIntent(Intent intent)
  {
    super.onNewIntent(intent);
    Log.d("debugAtTheme", "onNewIntent+");
    if (intent != null)
    {
      // Replacing the stored intent lets initData read the new extras instead of the ones that
      // first started the activity.
      setIntent(intent);
      initData();
      // Fields keep their old values when the new array is absent or empty, so the saved id and
      // URL are used only if one of them is still empty.
      if (themeID.isEmpty() || urlAuthorAll.isEmpty())
      {
        themeID = AgSP.getStringFromSP(context, "theme_id", "");
        urlAuthorAll = AgSP.getStringFromSP(context, "theme_url", "");
      }
      themeWebView.loadUrl(urlAuthorAll);
    }
  }

  private void initContext()
  {
    context = this;
    activity = this;
  }

  @SuppressLint(
  {"JavascriptInterface", "SetJavaScriptEnabled"})
  private void initWebView()
  {
    LogUtil.d("debugAtTheme", "themeWebView: " + urlAuthorAll);
    themeWebView = (WebView) findViewById(R.id.themeWebView);
    UtilUI.initCustomWebView(this, themeWebView, urlAuthorAll);
    // Pages reach the InJavaScriptLocalObj methods as window.local_obj, which the scripts injected
    // in onPageFinished rely on.
    themeWebView.addJavascriptInterface(new InJavaScriptLocalObj(), "local_obj");
    themeWebView.setWebViewClient(new MyWebViewClient());
    themeWebView.setWebChromeClient(new WebChromeClient()
    {
      @Override
      public void onProgressChanged(WebView view, int newProgress)
      {
        super.onProgressChanged(view, newProgress);
        UtilUI.setProgressBar(progressBar, newProgress);
      }

      @Override
      public void onReceivedTitle(WebView view, String title)
      {
        super.onReceivedTitle(view, title);
      }

      @Override
      public boolean onCreateWindow(WebView view, boolean isDialog,
              boolean isUserGesture, Message resultMsg)
      {
        // Returning true without using resultMsg means requests to open a new window get no
        // WebView.
        return true;
      }
    });
    themeWebView.setOnTouchListener(new View.OnTouchListener()
    {
      // The press position, kept until the next MOVE to measure how far the finger travelled
      // upward.
      private float x, y;
      // True while the comment panel may be hidden by an upward swipe; it stays false from the
      // first hide until the delayed runnable shows the panel again.
      private boolean flag = true;
      final Handler timeHandler = new Handler();
      Runnable timeRunnable = new Runnable()
      {
        @Override
        public void run()
        {
          flag = true;
          commentPanel.setVisibility(View.VISIBLE);
        }
      };

      @Override
      public boolean onTouch(View v, MotionEvent event)
      {
        switch (event.getAction())
        {
          case MotionEvent.ACTION_DOWN:
            // 获取按下时的x，y坐标
            x = event.getX();
            y = event.getY();
            break;
          case MotionEvent.ACTION_UP:
            // Shows the comment panel one second after the finger lifts, unless an upward move
            // cancels it first.
            timeHandler.postDelayed(timeRunnable, 1000);
            break;
          case MotionEvent.ACTION_MOVE:
            // Uses the non-short-circuit &, so isMoveUp is evaluated even when flag is false; the
            // result is the same as with &&.
            if (flag & isMoveUp(x, y, event.getX(), event.getY()))
            {
              timeHandler.removeCallbacks(timeRunnable);
              commentPanel.setVisibility(View.INVISIBLE);
              flag = false;
            }
            break;
        }
        // Returning false leaves scrolling and clicks to the WebView itself.
        return false;
      }
    });
    themeWebView.loadUrl(urlAuthorAll);
  }

  /**
   * Counts as an upward swipe when the finger has risen more than 48 density-scaled pixels; with
   * screenDensity 2.0, y going from 500 to 390 is a rise of 110 > 96, so it returns true. The x
   * values are not used.
   */
  private boolean isMoveUp(float x, float y, float lastX, float lastY)
  {
    return ((y - lastY) > 48 * AppConfig.screenDensity);
  }

  final class MyWebViewClient extends WebViewClient
  {

    /**
     * Always returns true, so the WebView never navigates by itself on a link tap. Only URLs
     * containing "ios:jumpIntoFloor" act, opening the floor comment screen, and only when
     * isAnswerSomeFloor rejects the URL or the comment box has focus.
     */
    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url)
    {
      LogUtil.d("debug", "AtTheme url: " + url);

      if (!(UtilStr.isAnswerSomeFloor(url)) || etComment.hasFocus())
      {
        if (url.contains("ios:jumpIntoFloor"))
        {
          String[] intentArray = UtilStr.getFloorUrlFromUrl(url, "AtTheme");
          UtilUI.startAtThemeComment(activity, intentArray);

        }
      }
      return true;
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon)
    {
      super.onPageStarted(view, url, favicon);
      UtilUI.showProgressBar(context, progressBar);
    }

    @Override
    public void onPageFinished(WebView view, String url)
    {
      super.onPageFinished(view, url);
      UtilUI.hideProgressBar(progressBar);
      LogUtil.d("debug", "webview load finish");
      // Shown here even before getAppThemeID reports an id.
      commentPanel.setVisibility(View.VISIBLE);
      // 获取themID
      view.loadUrl("javascript:window.local_obj.getAppThemeID(window.THEME_ID ? window.THEME_ID : '');");
      view.loadUrl("javascript:window.local_obj.getAppLzUrl(window.APP_LZ_URL ? window.APP_LZ_URL : '');");
      // typeof is used so that a praise value of 0, which is falsy, still gets passed instead of
      // ''.
      view.loadUrl("javascript:window.local_obj.getAppIsPraise(typeof window.APP_IS_PRAISE != 'undefined' ? window.APP_IS_PRAISE : '');");
      view.loadUrl("javascript:window.local_obj.getShareTitle(window.APP_SHARE_TITLE ? window.APP_SHARE_TITLE  : '');");
      view.loadUrl("javascript:window.local_obj.getShareFriendTitle(window.APP_SHARE_FRIEND_TITLE ? window.APP_SHARE_FRIEND_TITLE  : '');");
      view.loadUrl("javascript:window.local_obj.getShareImgUrl(window.APP_SHARE_IMG ? window.APP_SHARE_IMG : '');");
      view.loadUrl("javascript:window.local_obj.getShareDesc(window.APP_SHARE_FRIEND_DESC ? window.APP_SHARE_FRIEND_DESC : '');");
      // This also runs when the error page itself finishes, since previousUrl already equals it
      // then; the next real page to finish clears again and resets previousUrl to its own URL.
      if (previousUrl.equals("file:///android_asset/neterror.html"))
      {
        view.clearCache(true);
        view.clearHistory();
        previousUrl = url;
      }
    }

    @Override
    public void onReceivedError(WebView view, int errorCode,
                                String description, String failingUrl)
    {
      LogUtil.d("debug", "errorCode: " + errorCode);
      // Recorded before loading the error asset so onPageFinished can tell that the last load
      // failed.
      previousUrl = "file:///android_asset/neterror.html";
      view.loadUrl("file:///android_asset/neterror.html");
    }

  }

  /**
   * Dispatches on the clicked view's id; only the parentPanel, tv_send and iv_fav ids do anything.
   */
  public void onClick(View v) throws UnsupportedEncodingException
  {
    switch (v.getId())
    {
      case R.id.parentPanel:
        LogUtil.d("debug", "step in parentPanel");
        UtilUI.hideKeyboard(activity);
        break;
      case R.id.tv_send:
        boolean isLogin = AgSP.getBooleanFromSP(this, "ƒ", false);
        if ( !isLogin )
        {
          UtilUI.startAtLogin(activity, "AtTheme");
          break;
        }

        // Whitespace-only input counts as empty and shows a hint instead of sending.
        if (etComment == null || etComment.getText() == null || etComment.getText().toString().trim().isEmpty())
        {
          Toast.makeText(activity, R.string._question_describe, Toast.LENGTH_SHORT).show();
          break;
        }
        if (etComment == null && etComment.getText() == null)
        {
          break;
        }
        String comment = etComment.getText().toString();
        String userInfo = AgSP.getStringFromSP(context, "key_user_info_json", "");
        String commentUserId = UtilStr.getUserInfoFromJson(userInfo, "id");

        // Fields are passed in this order: endpoint, user id from the stored user-info JSON, theme
        // id, target comment id, and the untrimmed text.
        String[] commentParams = {AppConfig.URL_COMMENT_THEME,
                commentUserId, themeID, commentID, comment};
        String commentPostStr = UtilStr.getPostString(context, commentParams);

        new STaskNetUserAct(activity, new STaskNetListener()
        {

          @Override
          public void onTaskCompleted(String res)
          {
            Toast.makeText(context, R.string.comment_succeed, Toast.LENGTH_SHORT)
                    .show();
            etComment.setText("");
            commentID = "";
            // Reloading runs onPageFinished again, so the bridge fields are refreshed along with
            // the new comment.
            themeWebView.reload();
          }

          @Override
          public void onTaskFailed(String res)
          {
            Toast.makeText(context, res, Toast.LENGTH_SHORT).show();
          }
        }).execute(AppConfig.URL_COMMENT_THEME, commentPostStr);
        // Moves focus off the comment box right after the request starts, while it is still
        // running.
        themeWebView.requestFocus();
        break;
      case R.id.iv_fav:
        isLogin = AgSP.getBooleanFromSP(this, "ƒ", false);
        if ( !isLogin )
        {
          UtilUI.startAtLogin(activity, "AtTheme");
          break;
        }
        final ImageView imageView = (ImageView) v;
        userInfo = AgSP.getStringFromSP(context, "key_user_info_json", "");
        String userID = UtilStr.getUserInfoFromJson(userInfo, "id");
        LogUtil.d("debugCollect", "thumbUpIndex: " + thumbUpIndex);
        String[] collectParams;
        // The collect or cancel endpoint is chosen from the current like state, and
        // collectParams[0] is also the URL the task posts to.
        if (thumbUpIndex == 0)
        {
          collectParams = new String[]{AppConfig.URL_COLLECT_THEME,
                  userID, themeID};
        }
        else
        {
          collectParams = new String[]{
                  AppConfig.URL_CANCEL_COLLECT_THEME, userID,
                  themeID};
        }
        String postStr = UtilStr.getPostString(context, collectParams);
        new STaskNetUserAct(activity, new STaskNetListener()
        {

          @Override
          public void onTaskCompleted(String res)
          {
            LogUtil.d("debugCollect", "thumbUpIndex: " + thumbUpIndex);
            // Uses thumbUpIndex at the time the response arrives, not the value that picked the
            // request; a getAppIsPraise call in between would flip the other way.
            if (thumbUpIndex == 0)
            {
              imageView.setImageResource(R.drawable.ic_action_ios7_heart);
              Toast.makeText(context, "点赞成功", Toast.LENGTH_SHORT).show();
              thumbUpIndex = 1;
            }
            else
            {
              imageView.setImageResource(R.drawable.ic_action_ios7_heart_outline);
              Toast.makeText(context, "取消点赞成功", Toast.LENGTH_SHORT).show();
              thumbUpIndex = 0;
            }
          }

          @Override
          public void onTaskFailed(String res)
          {

          }
        }).execute(collectParams[0], postStr);

      default:
        break;
    }
  }

  final class InJavaScriptLocalObj
  {
    @JavascriptInterface
    public void getAppThemeID(String themeID)
    {
      LogUtil.d("debug", "themeID: " + themeID);
      // The field is set straight from the bridge thread; the panel is shown only for a non-empty
      // id.
      AtTheme.this.themeID = themeID;
      if (!AtTheme.this.themeID.isEmpty())
      {
        commentPanel.post(new Runnable()
        {

          @Override
          public void run()
          {
            commentPanel.setVisibility(View.VISIBLE);
          }
        });
      }
    }

    @JavascriptInterface
    public void getAppLzUrl(String lzUrl)
    {
      LogUtil.d("debug", "urlAuthorOnly: " + lzUrl);
      // The relative path from the page is appended to a fixed host; an empty value still gives a
      // non-empty URL.
      AtTheme.this.urlAuthorOnly = "http://m.app.example" + lzUrl;
    }

    @JavascriptInterface
    public void getAppIsPraise(String isPraise)
    {
      LogUtil.d("debug", "isPraise: " + isPraise);
      if (isPraise != null && !isPraise.isEmpty())
      {
        // The value is parsed as an integer, so a non-numeric string would throw
        // NumberFormatException; 1 shows the filled heart and any other number the outline.
        thumbUpIndex = Integer.valueOf(isPraise);
        if (thumbUpIndex == 1)
        {
          imageView.post(new Runnable()
          {

            @Override
            public void run()
            {
              imageView.setImageResource(R.drawable.ic_action_ios7_heart);
            }
          });
        }
        else
        {
          imageView.post(new Runnable()
          {

            @Override
            public void run()
            {
              imageView.setImageResource(R.drawable.ic_action_ios7_heart_outline);
            }
          });
        }
      }
    }

    @JavascriptInterface
    public void getShareTitle(String shareTitle)
    {
      LogUtil.d("debug", "getShareTitle: " + shareTitle);
      // The four share setters only store what the page reports; '' is stored when the global is
      // missing.
      AtTheme.this.shareTitle = shareTitle;
    }

    @JavascriptInterface
    public void getShareFriendTitle(String shareFriendTitle)
    {
      LogUtil.d("debug", "getShareFriendTitle: " + shareFriendTitle);
      AtTheme.this.shareFriendTitle = shareFriendTitle;
    }

    @JavascriptInterface
    public void getShareImgUrl(String shareImgUrl)
    {
      LogUtil.d("debug", "getShareImgUrl: " + shareImgUrl);
      AtTheme.this.shareImgUrl = shareImgUrl;
    }

    @JavascriptInterface
    public void getShareDesc(String shareDesc)
    {
      LogUtil.d("debug", "getShareDesc: " + shareDesc);
      AtTheme.this.shareDesc = shareDesc;
    }

    @JavascriptInterface
    public void reload(String shouldReload)
    {
      if (UtilWeb.isOnline(context))
      {
        themeWebView.post(new Runnable()
        {

          @Override
          public void run()
          {
            themeWebView.loadUrl(urlAuthorAll);
          }
        });
      }
      else
      {
        themeWebView.post(new Runnable()
        {

          @Override
          public void run()
          {
            themeWebView.clearCache(true);
            themeWebView.clearHistory();
            Toast.makeText(context, R.string.net_error_remind, Toast.LENGTH_SHORT)
                    .show();
          }
        });
      }
    }

  }

  @Override
  public void onBackPressed()
  {
    // A screen opened from a push may have nothing behind it, so the main screen is started and
    // this one finished instead.
    if (isJumpFromPush)
      UtilUI.startActivityAndFinish(this, AtMain.class);
    else
    {
      // finish is called again after super.onBackPressed, and the WebView is cleared so a later
      // visit starts fresh.
      super.onBackPressed();
      if (themeWebView != null)
      {
        themeWebView.clearHistory();
        themeWebView.clearCache(true);
      }
      AtTheme.this.finish();
      // Tells AtWebView not to refresh when it returns to the front.
      AtWebView.needRefresh = false;
      overridePendingTransition(R.anim.in_from_left, R.anim.out_from_right);
    }
  }

  @Override
  public void onResume()
  {
    super.onResume();
    // Closes any share dialog still open when the screen comes back to the front.
    if (shareDialog != null)
      shareDialog.dismiss();
  }

}
