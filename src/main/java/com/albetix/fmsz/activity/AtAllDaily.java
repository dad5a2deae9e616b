/*
 * Shows the daily page in the inherited web view screen. It overlays a square image view in the
 * bottom-right corner, hides the call button, sets the title and back handling, and loads a fixed
 * page. On return to the screen it reloads that page when a global refresh flag is set.
 */
package com.albetix.fmsz.activity;

import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.albetix.fmsz.AppConfig;
import com.albetix.fmsz.R;

/**
 * 每日四记
 */
public class AtAllDaily extends AtWebView {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		FrameLayout parentPanel = (FrameLayout)findViewById(R.id.parentPanel);
		
		ImageView imageView = new ImageView(this);
		// Sizes scale with screen density: at density 2.0 the view is 128 px square with 20 px
		// margins.
		int width = (int) (AppConfig.screenDensity * 64);
		int margin = (int) (AppConfig.screenDensity * 10);
		FrameLayout.LayoutParams rLParams = new FrameLayout.LayoutParams(width, width);
		rLParams.gravity = Gravity.BOTTOM | Gravity.RIGHT;
		rLParams.rightMargin = margin;
		rLParams.bottomMargin = margin;
		parentPanel.addView(imageView, rLParams);
		
		ib_select_call.setVisibility(View.INVISIBLE);
		
		previousAct = "AtAllDaily";
		((TextView) findViewById(R.id.tv_actionbar_left)).setText(R.string.home_chinese_daily);
		findViewById(R.id.ib_back).setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		
		url = "http://m.portal.example/cnd/square";
		initCustomWebView(url);
	}

	@Override
	public void onRestart() {
		super.onRestart();
		if (AppConfig.isNeedRefresh) {
			webView.reload();
			// Clearing the flag after the reload keeps later restarts from reloading again until
			// some other code sets it.
			AppConfig.isNeedRefresh = false;
		}
	}
}
