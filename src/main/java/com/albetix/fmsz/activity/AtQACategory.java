/*
 * Shows a Q&A page in the AtWebView screen, where the URL may come from a plain "url" bundle
 * extra, as sent by push launches. Back steps through WebView history first. When no history is
 * left, a push-launched screen goes to AtMain instead of just closing.
 */
package com.albetix.fmsz.activity;

import android.os.Bundle;
import android.view.View;

import com.albetix.fmsz.R;
import com.albetix.fmsz.utils.LogUtil;
import com.albetix.fmsz.utils.UtilUI;

public class AtQACategory extends AtWebView {
	private boolean isJumpFromPush = false;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// before super.onCreate, whose handleIntent puts the usual array extra's url over this one
		handleUmengIntent();
		super.onCreate(savedInstanceState);

		tvActionBarTitle.setText(R.string.qa_label);
        ib_call.setVisibility(View.INVISIBLE);
		
		initCustomWebView(url);
	}
	
	private void handleUmengIntent(){
		Bundle bun = getIntent().getExtras();
		if(bun != null){
			// A missing "url" extra sets url to "" and leaves isJumpFromPush false, while any
			// non-empty value marks the launch as coming from a push.
			url = bun.getString("url") != null ? bun.getString("url") : "";
			if(!url.isEmpty()){
				isJumpFromPush = true;
			}
		}
		LogUtil.d("debug", "umeng value: " + url);
	}
	
    @Override
    public void onBackPressed() {
    	if(webView != null && webView.canGoBack()){
    		webView.goBack();
    	}else{
    		if(isJumpFromPush){
	        	UtilUI.startActivityAndFinish(this, AtMain.class);
	    	}else{
	    		super.onBackPressed();
	            finish();
	    		overridePendingTransition(R.anim.in_from_left, R.anim.out_from_right);
	    	}
    	}
    }
}
