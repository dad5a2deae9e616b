/*
 * Registration screen: the user asks for an SMS code for an 11-character phone number, then
 * submits phone, six-digit code and password. After a code is sent, a 60-second countdown disables
 * the send button. Its start time is kept in preferences under key_timer_start so that onResume
 * can continue the countdown with the seconds left, and 0 there means no countdown. The countdown
 * is one Runnable that reposts itself on timeHandler every second. A successful registration
 * stores the returned user JSON, sets the boolean under the escaped key to true and opens
 * AtRegisterInfo.
 */
package com.albetix.fmsz.activity.personal;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.albetix.fmsz.AppConfig;
import com.albetix.fmsz.R;
import com.albetix.fmsz.listener.STaskNetListener;
import com.albetix.fmsz.net.STaskNetUser;
import com.albetix.fmsz.utils.AgSP;
import com.albetix.fmsz.utils.UtilStr;
import com.albetix.fmsz.utils.UtilUI;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class AtRegister extends Activity {
	private Activity activity;
	private Context context;
	private EditText etPhoneNo;
	private EditText etPinNo;
	private EditText etPSW;
	private Button btnSendPinNumber;
	/**
	 * Text shown after the remaining seconds on the send button; it is read from resources in
	 * onCreate.
	 */
	private String resentSuffix = "";

	/**
	 * Reference point for the countdown, taken from SystemClock.elapsedRealtime, which is not
	 * changed by wall-clock adjustments.
	 */
	long startTime = 0;
	/**
	 * Length of the current countdown; it is below 60 when onResume picks up a countdown already
	 * under way.
	 */
	long totalSeconds = 60;

	Handler timeHandler = new Handler();

	Runnable timeRunnable = new Runnable() {
		@Override
		public void run() {
			// Seconds are truncated, so at 1.9 s elapsed the button shows 60 - 1 = 59.
			long millis = SystemClock.elapsedRealtime() - startTime;
			int seconds = (int) (millis / 1000);
			if (seconds < totalSeconds) {
				btnSendPinNumber.setText(totalSeconds - seconds + resentSuffix);
				timeHandler.postDelayed(this, 1000);
			} else {
				// When the countdown ends, the button is usable again and the stored start is
				// reset to 0, so onResume will not restart it.
				timeHandler.removeCallbacks(timeRunnable);
				btnSendPinNumber.setEnabled(true);
				btnSendPinNumber.setText(R.string.register_send_pin);

				AgSP.putLongToSP(activity, "key_timer_start", 0l);
			}

		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_at_register);

		context = this;
		activity = this;
		initActionbar(this.getString(R.string.btn_register));

		resentSuffix = getString(R.string.retry_after_n_seconds);

		initView();
	}

	private void initView() {
		etPhoneNo = (EditText) findViewById(R.id.et_input_phone_number);
		etPinNo = (EditText) findViewById(R.id.et_input_pin_number);
		etPSW = (EditText) findViewById(R.id.et_input_psw_number);
		btnSendPinNumber = (Button) findViewById(R.id.btn_send_sms);
	}

	private void initActionbar(String title) {
		TextView tv = (TextView) findViewById(R.id.tv_actionbar_left);
		ImageButton btn = (ImageButton) findViewById(R.id.ib_back);
		tv.setText(title);
		btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
	}

	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.btn_send_sms:

			if (null != etPhoneNo) {
				String phoneStr = etPhoneNo.getText().toString();
				// Only the length is checked here, not that every character is a digit.
				if (phoneStr.length() != 11) {
					Toast.makeText(context,
							R.string.register_pls_enter_right_phone_num,
							Toast.LENGTH_SHORT).show();
				} else {

					new STaskNetUser(activity, new STaskNetListener() {
						@Override
						public void onTaskCompleted(String result) {
							Toast.makeText(context,
									R.string.account_send_pin_succeed,
									Toast.LENGTH_SHORT).show();
							// The start is stored before startTimer so that a return to this
							// screen within 60 seconds resumes the countdown in onResume.
							AgSP.putLongToSP(activity, "key_timer_start",
									SystemClock.elapsedRealtime());
							startTimer();
						}

						@Override
						public void onTaskFailed(String errorMessage) {
							Toast.makeText(context, errorMessage,
									Toast.LENGTH_SHORT).show();
						}
					}).execute("tag_vcode", AppConfig.URL_VCODE, "mobile",
							phoneStr, "", "need_new");
				}
			}
			break;
		case R.id.btn_register:
			if (null != etPinNo && null != etPSW && null != etPhoneNo) {
				String strPhone = etPhoneNo.getText().toString();
				String strEtPin = etPinNo.getText().toString();
				String strEtPsw = etPSW.getText().toString();

				// With matches(), the code must be exactly six digits, such as 123456. The
				// password must be 6 to 20 characters with at least one ASCII letter, so 1234567
				// fails and abc123 passes.
				Pattern patternPin = Pattern.compile("[0-9]{6,6}$");
				Matcher matcherPin = patternPin.matcher(strEtPin);

				Pattern patternPsw = Pattern
						.compile("((?=.*[a-zA-Z]).{6,20})");
				Matcher matcherPsw = patternPsw.matcher(strEtPsw);

				if (!matcherPin.matches()) {
					Toast.makeText(context, R.string.account_pin_code_error,
							Toast.LENGTH_SHORT).show();
				} else if (!matcherPsw.matches()) {
					// A rejected password is sorted by length first: under 6 gives the too-short
					// message, over 20 the too-long one, and anything else the letter reminder.
					if (strEtPsw.length() < 6) {
						Toast.makeText(context,
								R.string.account_password_remind_too_short,
								Toast.LENGTH_SHORT).show();
					} else if (strEtPsw.length() > 20) {
						Toast.makeText(context,
								R.string.account_password_remind_too_long,
								Toast.LENGTH_SHORT).show();
					} else {
						Toast.makeText(context,
								R.string.account_password_remind_alphabet,
								Toast.LENGTH_SHORT).show();
					}
				} else {
					// The phone is saved before the request and cleared again in onTaskFailed, so
					// it only stays after a successful registration.
					AgSP.putStringToSP(activity, "key_user_phone", strPhone);
					new STaskNetUser(activity, new STaskNetListener() {
						@Override
						public void onTaskCompleted(String result) {
							if (timeHandler != null) {
								// Stops the countdown so it no longer updates the button once the
								// next screen opens.
								timeHandler.removeCallbacks(timeRunnable);
							}
							AgSP.putStringToSP(activity, "key_user_info_json", result);
							AgSP.putBooleanToSP(activity, "\u0192", true);
							UtilStr.setPrefUserInfo(activity, result);
							UtilUI.startActivity(activity,
									AtRegisterInfo.class);
						}

						@Override
						public void onTaskFailed(String errorMessage) {
							AgSP.putStringToSP(activity, "key_user_phone", "");
							Toast.makeText(activity, errorMessage,
									Toast.LENGTH_SHORT).show();
						}
					}).execute("tag_register", AppConfig.URL_REGISTER, "mobile",
							strPhone, "", strEtPin, strEtPsw);
				}
			}

			break;
		}
	}

	private void startTimer() {
		totalSeconds = 60;
		startTime = SystemClock.elapsedRealtime();
		btnSendPinNumber.setEnabled(false);
		// A delay of 0 shows 60 at once; the runnable then reposts itself every second.
		timeHandler.postDelayed(timeRunnable, 0);
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		if (timeHandler != null) {
			timeHandler.removeCallbacks(timeRunnable);
		}
		finish();
		overridePendingTransition(R.anim.in_from_left, R.anim.out_from_right);
	}

	/**
	 * check timer status
	 */
	@Override
	public void onResume() {
		super.onResume();
		startTime = AgSP.getLongFromSP(this, "key_timer_start", 0);
		// A missing start, or one 60 or more seconds old, counts as no countdown. Otherwise, with
		// a start 25.4 s ago, totalSeconds becomes 60 - 25 = 35 and startTime moves to now, so the
		// button counts down from 35.
		if (startTime == 0
				|| SystemClock.elapsedRealtime() - startTime >= 60 * 1000) {
			AgSP.putLongToSP(activity, "key_timer_start", 0l);
		} else {
			totalSeconds = 60
					- (SystemClock.elapsedRealtime() - startTime) / 1000;
			startTime = SystemClock.elapsedRealtime();
			btnSendPinNumber.setEnabled(false);
			// Removing pending posts first keeps a single countdown chain; a second chain would
			// update the button twice per second.
			timeHandler.removeCallbacks(timeRunnable);
			timeHandler.postDelayed(timeRunnable, 0);
		}

	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		// Without this, a pending post would still run after the activity is gone and touch its
		// button.
		timeHandler.removeCallbacks(timeRunnable);
		super.onDestroy();
	}

}
