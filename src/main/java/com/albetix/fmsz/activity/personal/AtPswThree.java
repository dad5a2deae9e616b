/*
 * Last step of password recovery: checks the new password with the same rule as
 * AtPswReset.isPasswordLegal, written out again here, and requires both entries to match. It then
 * sends the phone number and verification code stored in preferences, together with both
 * passwords, through STaskNetUser. On success it calls UtilUI.startAtLoginClearTop with the screen
 * name saved under key_previous_act.
 */
package com.albetix.fmsz.activity.personal;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.albetix.fmsz.AppConfig;
import com.albetix.fmsz.R;
import com.albetix.fmsz.listener.STaskNetListener;
import com.albetix.fmsz.net.STaskNetUser;
import com.albetix.fmsz.utils.AgSP;
import com.albetix.fmsz.utils.UtilUI;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class AtPswThree extends Activity {
	private EditText etPswOne, etPswTwo;
	private Context context;
	private Activity activity;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_at_psw_three);
		context = this;
		activity = this;
		initView();
		initActionbar(getString(R.string.account_resetpsw_find));
	}

	private void initView() {
		etPswOne = (EditText) findViewById(R.id.et_input_psw_one);
		etPswTwo = (EditText) findViewById(R.id.et_input_psw_two);
	}

	private void initActionbar(String leftTitle) {
		TextView tvLeft = (TextView) findViewById(R.id.tv_actionbar_left);
		ImageButton imageButton = (ImageButton) findViewById(R.id.ib_back);
		tvLeft.setText(leftTitle);
		imageButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.next_step:
			if (etPswOne != null && etPswTwo != null) {
				String strEtPswOne = etPswOne.getText().toString();
				String strEtPswTwo = etPswTwo.getText().toString();

				Matcher matcherPswOne = Pattern.compile(
						"((?=.*[a-zA-Z]).{6,20})").matcher(strEtPswOne);
				// On a failed match a toast names the first broken rule and the method returns
				// before the confirmation check; an empty entry fails as too short.
				if (!matcherPswOne.matches()) {
					if (strEtPswOne.length() < 6) {
						Toast.makeText(context,
								R.string.account_password_remind_too_short,
								Toast.LENGTH_SHORT).show();
					} else if (strEtPswOne.length() > 20) {
						Toast.makeText(context,
								R.string.account_password_remind_too_long,
								Toast.LENGTH_SHORT).show();
					} else {
						Toast.makeText(context,
								R.string.account_password_remind_alphabet,
								Toast.LENGTH_SHORT).show();
					}
					return;
				}
				if (!strEtPswOne.equals(strEtPswTwo)) {
					Toast.makeText(context,
							R.string._account_psw_not_consistence,
							Toast.LENGTH_SHORT).show();
				} else {
					// The phone number is the one AtPswOne saved; a missing key gives "", which is
					// still sent.
					final String strPhone = AgSP.getStringFromSP(activity,
							"key_user_phone", "");
					final String strVCode = AgSP.getStringFromSP(activity,
							"key_user_vcode", "");

					new STaskNetUser(activity, new STaskNetListener() {

						@Override
						public void onTaskCompleted(String res) {
							// "AtMe" is used when no previous screen name was stored.
							UtilUI.startAtLoginClearTop(activity,
									AgSP.getStringFromSP(activity,
											"key_previous_act", "AtMe"));
						}

						@Override
						public void onTaskFailed(String res) {
							Toast.makeText(activity, res, Toast.LENGTH_SHORT)
									.show();
						}
					}).execute(new String[] { "tag_psw_three",
							AppConfig.URL_PSW_THREE, "mobile", strPhone,
							"", "need_exist", strVCode, strEtPswOne,
							strEtPswTwo });
				}
			}
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// 当按下了back按钮销毁该Activity
		finish();
		overridePendingTransition(R.anim.in_from_left, R.anim.out_from_right);
	}
}
