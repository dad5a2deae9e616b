/*
 * Reuses AtWebView for a consultation booking page: it hides the call-select button, sets the
 * action-bar title and loads the inherited url. Going back clears needRefresh, finishes the
 * activity and slides it out to the right.
 */
package com.albetix.fmsz.activity;

import android.os.Bundle;
import android.util.Log;
import android.view.View;

import com.albetix.fmsz.R;

public class AtReservation extends AtWebView {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		ib_select_call.setVisibility(View.INVISIBLE);
		tvActionBarTitle.setText("预约咨询");

		Log.d("AtReservation", "AtReservation url: " + url);
		initCustomWebView(url);
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		needRefresh = false;
		finish();
		overridePendingTransition(R.anim.in_from_left, R.anim.out_from_right);
	}

}
