/*
 * Changes the password of the logged-in user. When all three fields are filled, both the old and
 * new passwords must pass isPasswordLegal and the new one must match its confirmation. The user id
 * is then taken from the user info JSON stored in preferences and sent with the three passwords
 * through STaskNetUser. Success shows a toast and leaves the screen, and failure shows the text
 * the task returns.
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
import com.albetix.fmsz.utils.UtilStr;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class AtPswReset extends Activity {
	private Activity activity;
	private EditText etOldPsw;
	private EditText etNewPsw;
	private EditText etNewPswConfirm;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_at_psw_reset);
		activity = this;
		initActionbar(getString(R.string.change_password));
		etOldPsw = (EditText) findViewById(R.id.et_input_psw_old);
		etNewPsw = (EditText) findViewById(R.id.et_input_psw_first);
		etNewPswConfirm = (EditText) findViewById(R.id.et_input_psw_second);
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

		case R.id.btn_change_psw:
			// If any field is empty the tap does nothing and shows no message.
			if (etOldPsw.getText() != null && etNewPsw.getText() != null
					&& etNewPsw.getText() != null
					&& !etOldPsw.getText().toString().isEmpty()
					&& !etNewPsw.getText().toString().isEmpty()
					&& !etNewPswConfirm.getText().toString().isEmpty()) {
				final String oldP = etOldPsw.getText().toString();
				final String newP = etNewPsw.getText().toString();
				final String newPT = etNewPswConfirm.getText().toString();
				// && stops at the first illegal password, so at most one rule toast appears.
				if (isPasswordLegal(activity, oldP)
						&& isPasswordLegal(activity, newP)) {
					if (!newP.equals(newPT)) {
						Toast.makeText(activity,
								R.string._account_psw_not_consistence,
								Toast.LENGTH_SHORT).show();
					} else {
						String userInfo = AgSP.getStringFromSP(activity,
								"key_user_info_json", "");
						String userID = UtilStr.getUserInfoFromJson(userInfo,
								"id");
						new STaskNetUser(activity, new STaskNetListener() {

							@Override
							public void onTaskCompleted(String res) {
								Toast.makeText(activity,
										R.string.password_succeed,
										Toast.LENGTH_SHORT).show();
								onBackPressed();

							}

							@Override
							public void onTaskFailed(String res) {
								Toast.makeText(activity, res, Toast.LENGTH_SHORT)
										.show();
							}
						}).execute(new String[] { "tag_psw_reset",
								AppConfig.URL_PSW_RESET,
								userID, oldP, newP, newPT });
					}
				}
			}
			break;
		}
	}

	/**
	 * The whole string must be 6 to 20 characters with at least one ASCII letter. On failure one
	 * toast names the first broken rule: "abc12" is too short, and "123456" has a valid length but
	 * no letter.
	 */
	public static boolean isPasswordLegal(Context context, String psw) {
		boolean isLegal = false;
		Matcher matcherPswOne = Pattern.compile("((?=.*[a-zA-Z]).{6,20})")
				.matcher(psw);
		if (!matcherPswOne.matches()) {
			if (psw.length() < 6) {
				Toast.makeText(context,
						R.string.account_password_remind_too_short,
						Toast.LENGTH_SHORT).show();
			} else if (psw.length() > 20) {
				Toast.makeText(context,
						R.string.account_password_remind_too_long,
						Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(context,
						R.string.account_password_remind_alphabet,
						Toast.LENGTH_SHORT).show();
			}
		} else {
			isLegal = true;
		}
		return isLegal;
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		finish();
		overridePendingTransition(R.anim.in_from_left, R.anim.out_from_right);
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

}
