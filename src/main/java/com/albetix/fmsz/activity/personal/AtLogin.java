/*
 * Logs the user in and returns to the screen that opened it. The caller's name arrives as an
 * intent extra; it is kept in the static previousAct and in preferences. On the login button, the
 * phone and password are posted through STaskNetUser. On success the response JSON is stored, the
 * login flag is set, and control either simply finishes (for AtTheme) or restarts the caller
 * through UtilUI. All clicks are debounced by UtilUI.isFastClick.
 */
package com.albetix.fmsz.activity.personal;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.albetix.fmsz.AppConfig;
import com.albetix.fmsz.R;
import com.albetix.fmsz.activity.AtMain;
import com.albetix.fmsz.listener.STaskNetListener;
import com.albetix.fmsz.net.STaskNetUser;
import com.albetix.fmsz.utils.AgSP;
import com.albetix.fmsz.utils.LogUtil;
import com.albetix.fmsz.utils.UtilStr;
import com.albetix.fmsz.utils.UtilUI;
import com.readystatesoftware.systembartint.SystemBarTintManager;

public class AtLogin extends Activity implements View.OnClickListener{
	/**
	 * Extra key that carries the name of the calling activity.
	 */
	private static final String CUSTOM_INTENT_KEY = "com.albetix.albetix.intent_extra_key";
	/**
	 * Static, so one value is shared by every instance. It holds "AtMain" until onNewIntent
	 * overwrites it, and it decides where a successful login returns.
	 */
	public static String previousAct = "AtMain";
	private Activity activity;
	private EditText etNameOrEmail,etPSW;

	private String strPhone,strEtPsw;

	private Context context;
	private boolean isBtnLock = false;
	private String themeUrl;

	@SuppressLint("NewApi")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_at_login);
		// Status bar tinting is applied only on API 19 and above.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			SystemBarTintManager tintManager = new SystemBarTintManager(this);
			tintManager.setStatusBarTintEnabled(true);
			tintManager.setStatusBarTintColor(getResources().getColor(
					R.color.bkg_default_blue));
		}
		activity = this;
		context = this;
		initView();
		// Sends the launch intent through the same handling as intents delivered later, so
		// previousAct and themeUrl are set either way.
		onNewIntent(getIntent());
		findViewById(R.id.parentPanel).requestFocus();		
	}
	
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		if(intent != null){
			this.setIntent(intent);
			previousAct = intent.getStringExtra(CUSTOM_INTENT_KEY);
			themeUrl=intent.getStringExtra("theme_url");
			// Persists the caller name under key_previous_act as well as in the static field.
			AgSP.putStringToSP(activity, "key_previous_act", previousAct);
			Log.d("debug", "previous activity: " + previousAct);
		}
	}
	
	private void initView(){
		etNameOrEmail = (EditText) findViewById(R.id.et_email_username);
		etPSW = (EditText) findViewById(R.id.et_psd);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
			// Sets AppConfig.isNeedRefresh whenever the user backs out of login.
			AppConfig.isNeedRefresh = true;
			finish();
			overridePendingTransition(R.anim.in_from_left, R.anim.out_from_right);
	}

	@Override
	public Intent getParentActivityIntent() {
		finish();
		overridePendingTransition(R.anim.in_from_left, R.anim.out_from_right);
		Intent intent = new Intent(this, AtMain.class);
		return intent;
	}

	@Override
	public void onClick(View v) {
		if(!UtilUI.isFastClick()){
			switch (v.getId()) {
			case R.id.parentPanel:
				LogUtil.d("debug", "step in parentPanel");
				UtilUI.hideKeyboard(activity);				
				break;
			case R.id.ib_back:
				onBackPressed();
				break;
			case R.id.btnLinkToRegisterScreen:
				LogUtil.d("debug", "step in btnLinkToRegisterScreen");
				startActivity(new Intent(context, AtRegister.class));
				overridePendingTransition(R.anim.in_from_right, R.anim.out_from_left);
				break;
			case R.id.btnLinkToForgetPSW:
				startActivity(new Intent(context, 
						AtPswOne.class));
				overridePendingTransition(R.anim.in_from_right, R.anim.out_from_left);
				break;
			case R.id.btnLogin:
				if(etNameOrEmail!=null&&etPSW!=null){
					strPhone = etNameOrEmail.getText().toString();
					strEtPsw = etPSW.getText().toString();
						// The phone is stored before the request and cleared on failure, so only a
						// successful login leaves it saved.
						AgSP.putStringToSP(activity, "key_user_phone", strPhone);
						new STaskNetUser(activity, new STaskNetListener() {
							
							@Override
							public void onTaskCompleted(String res) {
								Toast.makeText(activity, R.string.menu_in_login,
										Toast.LENGTH_SHORT).show();
								AgSP.putStringToSP(activity,
										"key_user_info_json", res);
								// Login flag, which AtMe reads with the same key to decide between
								// the profile view and the placeholder.
								AgSP.putBooleanToSP(activity, "\u0192",
										true);
								UtilStr.setPrefUserInfo(activity, res);
								Log.d("MOTO", res);
								
								// An AtTheme caller is simply returned to by finishing; any other
								// caller is restarted by name through
								// UtilUI.startPreviousAtOfLoginClearTop.
								if(previousAct.equals("AtTheme")){
									finish();
									activity.overridePendingTransition(R.anim.in_from_left, R.anim.out_from_right);
								}else{
									UtilUI.startPreviousAtOfLoginClearTop(activity,
											previousAct);
								}								
								isBtnLock = false;
							}
							
							@Override
							public void onTaskFailed(String res) {
								Toast.makeText(activity, res,
										Toast.LENGTH_SHORT).show();
								AgSP.putStringToSP(activity, "key_user_phone", "");
								isBtnLock = false;
							}
							
						}).execute("tag_login", AppConfig.URL_LOGIN, strPhone, strEtPsw, " ",AtMain.deviceToken,previousAct);
					}
					break;
			default:
				break;
			}
		}
	}
}
