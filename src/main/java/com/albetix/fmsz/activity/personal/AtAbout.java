/*
 * Shows the about page by loading a fixed page address into the inherited web view, and hides the
 * inherited call button.
 */
package com.albetix.fmsz.activity.personal;

import android.os.Bundle;
import android.view.View;

import com.albetix.fmsz.activity.AtWebView;

public class AtAbout extends AtWebView{

	private String url_about="http://m.portal.example/about/advantage.html";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		initCustomWebView(url_about);
		url=url_about;
		ib_select_call.setVisibility(View.INVISIBLE);
	}
	

}
