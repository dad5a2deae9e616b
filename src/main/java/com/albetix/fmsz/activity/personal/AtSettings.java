/*
 * Settings screen with rows for changing the password, about and logout, handled by view id in
 * onClick. Login state is read from the boolean preference under the escaped key. That flag
 * decides whether the phone number from the stored user JSON is shown, whether the password row
 * opens AtPswReset or the login screen, and whether logout calls the server. A successful logout
 * sets the flag to false, clears the stored user info and closes the screen.
 */
package com.albetix.fmsz.activity.personal;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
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

public class AtSettings extends Activity {

	private Context context;
	private Activity activity;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_at_settings);

		this.context = this;
		this.activity = this;

		initActionbar(getResources().getString(R.string.title_activity_at_settings));
		
		// set phone
		TextView tvPhone = (TextView) findViewById(R.id.tv_phone);
		boolean isLogin = AgSP.getBooleanFromSP(this, "\u0192", false);
		if(isLogin) {
			// The number is read from the mobile_num field of the JSON stored under
			// key_user_info_json.
			String mNum = UtilStr.getUserInfoFromJson(AgSP.getStringFromSP(this, "key_user_info_json", ""), "mobile_num");
			tvPhone.setText(mNum);
		} else {
			tvPhone.setText("");
		}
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
		case R.id.layout_at_settings_tv_psw:
			if (AgSP.getBooleanFromSP(context, "\u0192", false)) {
				UtilUI.startActivity(activity, AtPswReset.class);
			} else {
				UtilUI.startAtLogin(activity, "AtSettings");
			}
			break;
		case R.id.layout_at_settings_tv_about:
			UtilUI.startActivity(activity, AtAbout.class);
			break;
		case R.id.layout_at_settings_tv_logout:
			boolean userIsLogin = AgSP.getBooleanFromSP(activity, "\u0192", false);
			if (userIsLogin) {
				new STaskNetUser(activity, new STaskNetListener() {
					@Override
					public void onTaskCompleted(String result) {
						// The flag and user info are cleared only after the server confirms, so a
						// failed request leaves the local login state as it was.
						AgSP.putBooleanToSP(activity, "\u0192", false);
						UtilStr.clearPrefUserInfo(activity);
						onBackPressed();
					}

					@Override
					public void onTaskFailed(String errorMessage) {
						// This one error value is replaced by the localized network reminder; any
						// other message is shown as received.
						if(errorMessage.equals("HNB_AND_404")) {
							Toast.makeText(activity, R.string.net_error_remind, Toast.LENGTH_SHORT).show();
						} else {
							Toast.makeText(activity, errorMessage, Toast.LENGTH_SHORT).show();
						}
					}
				}).execute("tag_logout", AppConfig.URL_LOGOUT);
			} else {
				// When not logged in there is nothing to log out, so this row just closes the
				// screen.
				onBackPressed();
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

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
	}
}
