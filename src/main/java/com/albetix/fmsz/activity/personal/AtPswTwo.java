/*
 * Second step of a password reset: the user enters a six-character code, which is saved to
 * preferences and then sent to the server through STaskNetUser. The phone number sent with it is
 * the one stored under key_user_phone. Only a completed request moves on to AtPswThree with a
 * right-to-left slide; a failure shows the server's message and the user stays here. The action
 * bar back button and the system back key both go through onBackPressed.
 */
package com.albetix.fmsz.activity.personal;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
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

public class AtPswTwo extends Activity {
	private Context context;
	private Activity activity;
	/**
	 * Despite its name, this field holds the verification code, not a phone number.
	 */
	private EditText etPhoneNo;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_at_psw_two);
		context = this;
		activity = this;

		// get view
		etPhoneNo = (EditText) findViewById(R.id.et_input_phone_number);

		initActionbar(getString(R.string.account_resetpsw_find));
	}

	private void initActionbar(String titleLeft) {
		TextView tv = (TextView) findViewById(R.id.tv_actionbar_left);
		ImageButton btn = (ImageButton) findViewById(R.id.ib_back);
		tv.setText(titleLeft);

		btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
	}

	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.next_step_two:
			if (null != etPhoneNo) {
				String vCode = etPhoneNo.getText().toString();
				// Only the length is checked, so "12ab56" passes while "12345" shows the error
				// toast.
				if (vCode.length() != 6) {
					Toast.makeText(context, R.string.account_pin_code_error,
							Toast.LENGTH_SHORT).show();
				} else {

					AgSP.putStringToSP(activity, "key_user_vcode", vCode);

					// If no phone was stored, the request is sent with an empty string.
					String phoneStr = AgSP.getStringFromSP(activity,
							"key_user_phone", "");

					// The arguments after the tag and URL are positional; the code goes last,
					// after the fixed need_exist value.
					new STaskNetUser(activity, new STaskNetListener() {
						@Override
						public void onTaskCompleted(String result) {
							activity.startActivity(new Intent(activity,
									AtPswThree.class));
							activity.overridePendingTransition(
									R.anim.in_from_right, R.anim.out_from_left);
						}

						@Override
						public void onTaskFailed(String errorMessage) {
							Toast.makeText(activity, errorMessage,
									Toast.LENGTH_SHORT).show();
						}
					}).execute("tag_psw_two", AppConfig.URL_PSW_TWO, "mobile",
							phoneStr, "", "need_exist", vCode);
				}
			}
			break;
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		finish();
		overridePendingTransition(R.anim.in_from_left, R.anim.out_from_right);
	}
}
