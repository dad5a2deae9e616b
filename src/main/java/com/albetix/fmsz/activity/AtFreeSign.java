/*
 * Reuses the inherited web view screen: it hides the call button, sets the visa-free title and
 * previousAct, then loads the inherited url field, which this class never assigns.
 */
package com.albetix.fmsz.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.albetix.fmsz.R;

/**
 * 免签页面（返回AtVisa）
 */
public class AtFreeSign extends AtWebView {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);						
		
		// AtWebView配置
		previousAct = "AtVisa";
		ib_select_call.setVisibility(View.INVISIBLE);			
		((TextView) findViewById(R.id.tv_actionbar_left)).setText(R.string.free_sign); // title		
        initCustomWebView(url);
	}
}
