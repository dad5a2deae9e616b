/*
 * Shows one fixed web page in the shared AtWebView screen, with its own title and the call button
 * hidden, and sets previousAct to "AtMain" rather than to its own class name.
 */
package com.albetix.fmsz.category;

import android.os.Bundle;
import android.view.View;

import com.albetix.fmsz.R;
import com.albetix.fmsz.activity.AtWebView;

public class AtNation extends AtWebView {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		tvActionBarTitle.setText(R.string.bottom_menu_country_guide);
		ib_call.setVisibility(View.INVISIBLE);
		initCustomWebView("http://m.portal.example/national/index.html");
		url = "http://m.portal.example/national/index.html";
		previousAct = "AtMain";
	}
}
