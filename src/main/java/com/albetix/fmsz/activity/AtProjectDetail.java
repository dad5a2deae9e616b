/*
 * Opens the inherited url in the AtWebView screen under the call-and-share action bar and stores
 * this class's name in previousAct.
 */
package com.albetix.fmsz.activity;

import android.os.Bundle;

import com.albetix.fmsz.R;
import com.albetix.fmsz.utils.LogUtil;

public class AtProjectDetail extends AtWebView {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        actionBar = initActionBar(R.layout.actionbar_call_share);
        
        initCustomWebView(url);
        previousAct = "AtProjectDetail";
    }
    @Override
    public void onBackPressed() {
    	LogUtil.d("debugAtProjectDetail", url);
    	super.onBackPressed();
    	// Closes with the slide-from-left animation after the parent's back handling has run.
    	finish();
        overridePendingTransition(R.anim.in_from_left, R.anim.out_from_right);
    }
}
