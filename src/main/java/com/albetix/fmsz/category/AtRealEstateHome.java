/*
 * Reuses the web-view screen for the real-estate page from AppConfig, with its own title. The call
 * button is hidden but still takes its space.
 */
package com.albetix.fmsz.category;

import android.os.Bundle;
import android.view.View;

import com.albetix.fmsz.AppConfig;
import com.albetix.fmsz.activity.AtWebView;

public class AtRealEstateHome extends AtWebView {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		tvActionBarTitle.setText("海外房产");
		ib_call.setVisibility(View.INVISIBLE);
		initCustomWebView(AppConfig.URL_REAL_ESTATE);
		url = AppConfig.URL_REAL_ESTATE;
		previousAct = "AtRealEstateHome";
	}
}
