/*
 * Shows one fixed web page inside the shared AtWebView screen, with its own title and the call
 * button hidden. It reloads the current page whenever the activity receives a new intent.
 */
package com.albetix.fmsz.category;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.albetix.fmsz.R;
import com.albetix.fmsz.activity.AtWebView;
import com.albetix.fmsz.utils.LogUtil;

public class AtEvaluate extends AtWebView {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		tvActionBarTitle.setText(R.string.title_activity_at_evaluate);
		ib_call.setVisibility(View.INVISIBLE);
		initCustomWebView("http://m.portal.example/assess/index.html");
		url = "http://m.portal.example/assess/index.html";
		previousAct = "AtEvaluate";
	}

	@Override
	protected void onNewIntent(Intent intent) {
		LogUtil.d("debug", "step in AtEvaluate onNewIntent");
		// The new intent is neither stored with setIntent nor read, so getIntent still returns the
		// first intent; the only effect is reloading the page.
		webView.reload();
	}
}
