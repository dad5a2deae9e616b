/*
 * Profile landing screen. onResume fills the name, migration status, primary country and head
 * image from preferences when the login flag is set; otherwise it shows a placeholder image and
 * the register prompt. onClick sends taps to settings, back, the system notice dialog, or the
 * profile area. A profile tap opens login when logged out and the info screen when logged in.
 */
package com.albetix.fmsz.activity.personal;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.albetix.fmsz.R;
import com.albetix.fmsz.customview.CircleImageView;
import com.albetix.fmsz.utils.AgSP;
import com.albetix.fmsz.utils.DialogFactory;
import com.albetix.fmsz.utils.UtilStr;
import com.albetix.fmsz.utils.UtilUI;

public class AtMe extends Activity{

	private TextView tvNickName,tvCountry,tvStatus;
	private CircleImageView ivHead;
	private Activity activity;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		activity=this;
		initView();
	}

	private void initView() {
		setContentView(R.layout.layout_at_me);
		ivHead = (CircleImageView) findViewById(R.id.layout_at_me_iv_person);
		tvNickName = (TextView) findViewById(R.id.layout_at_me_tv_name);
		tvStatus = (TextView) findViewById(R.id.tv_migrate_status);
		tvCountry = (TextView) findViewById(R.id.tv_migrate_country);
	}
	
	@Override
	protected void onResume() {
		// The flag is checked on every resume, so coming back from login or info screens shows
		// current data.
		if (AgSP
				.getBooleanFromSP(this, "\u0192", false)) {
			tvNickName.setText(AgSP.getStringFromSP(this, " key_user_name",
					""));
			tvStatus.setText(UtilStr.getImStatusCHN(this));
			tvCountry.setText(UtilStr.getPrimaryNation(this));
			UtilUI.initHeadImg(this, ivHead);
		} else {
			ivHead.setImageBitmap(BitmapFactory.decodeResource(getResources(),
					R.drawable.female));
			tvNickName.setText(R.string.btn_link_to_register);
			tvCountry.setText("");
			tvStatus.setText("");
		}
		super.onResume();
	}
	
	public void onClick(View view) {
		if (view.getId() == R.id.layout_at_me_tv_setting) {
			startActivity(new Intent(view.getContext(), AtSettings.class));
			overridePendingTransition(R.anim.in_from_right, R.anim.out_from_left);
		}else{
			switch (view.getId()) {
			case R.id.ib_back:
				onBackPressed();
				break;
			case R.id.rl_1:
			case R.id.layout_at_me_iv_person:
			case R.id.layout_at_me_tv_name:
				// Passing "AtMe" as the caller name lets AtLogin bring the user back here after a
				// successful login.
				if(!AgSP.getBooleanFromSP(view.getContext(), "\u0192", false)){
					UtilUI.startAtLogin(activity, "AtMe");
				}else{
					UtilUI.startActivity(activity, AtMeInfo.class);					
				}
				break;
			case R.id.layout_at_me_tv_mail:
				// Shows the fixed "none" system notice in a dialog.
				DialogFactory.getInstance(activity, getString(R.string.system_notify),
						getString(R.string.system_notify_none)).show();
				break;
			default:
				break;
			}
		}
	}
	
	private void startActivityCustom(Intent intent){
		startActivity(intent);
		overridePendingTransition(R.anim.in_from_right, R.anim.out_from_left);
	}
	
	@Override
	public void onBackPressed() {
		// super.onBackPressed already finishes the activity; finish is repeated before the reverse
		// slide animation.
		super.onBackPressed();
			finish();
			overridePendingTransition(R.anim.in_from_left, R.anim.out_from_right);
	}
	
	@Override
	public void onPause() {
		super.onPause();
	}
}
