/*
 * Web screen that loads the inherited url and records AtMain as the previous screen.
 */
package com.albetix.fmsz.activity;

import android.os.Bundle;

public class AtToAmerican extends AtWebView {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initCustomWebView(url);
		previousAct = "AtMain";
	}
}
