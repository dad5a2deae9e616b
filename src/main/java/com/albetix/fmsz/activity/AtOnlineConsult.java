/*
 * Reuses the AtWebView screen for an online consultation page. After the parent's onCreate has set
 * up the screen, it hides the call button, sets the title and loads the inherited url through
 * initCustomWebView.
 */
package com.albetix.fmsz.activity;

import android.os.Bundle;
import android.view.View;

import com.albetix.fmsz.R;
import com.albetix.fmsz.utils.LogUtil;

public class AtOnlineConsult extends AtWebView {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        ib_select_call.setVisibility(View.INVISIBLE);
        tvActionBarTitle.setText("在线咨询");
        
        LogUtil.d("debug", "AtOnlineConsult url: " + url);
        initCustomWebView(url);
    }
    
    @Override
    public void onBackPressed() {
    	super.onBackPressed();
    	
        if(webView != null && webView.canGoBack()){
        	webView.canGoBack();
        }
        // Clears the shared refresh flag, then closes with the slide-out animation.
        needRefresh = false;
        finish();
        overridePendingTransition(R.anim.in_from_left, R.anim.out_from_right);
    }
}
