/*
 * Reuses AtWebView to show a real-estate detail page: it sets the action-bar title, hides the
 * share button and loads the inherited url, and it clears needRefresh after the parent's back
 * handling.
 */
package com.albetix.fmsz.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.albetix.fmsz.R;

public class AtRealEstateDetail extends AtWebView {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		TextView tvActionbarText = (TextView) findViewById(R.id.tv_actionbar_left);
		tvActionbarText.setText(R.string.real_estate_detail);
		ib_share.setVisibility(View.INVISIBLE);
		initCustomWebView(url);
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// Cleared only after super.onBackPressed has run its own back handling.
		needRefresh = false;
	}

}
