/*
 * Receives WeChat SDK payment callbacks: each incoming intent goes to the static API handle on
 * AtWebView, which calls back onReq or onResp here; any response closes the activity.
 */
package com.albetix.fmsz.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.albetix.fmsz.activity.AtWebView;
import com.albetix.fmsz.utils.LogUtil;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;

public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {
	private Activity activity;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		activity = this;
		LogUtil.d("debug", "step in WXEntryActivity");
		if (AtWebView.iwxapi != null) {
			AtWebView.iwxapi.handleIntent(getIntent(), this);
		} else {
			// With no shared handle nothing can dispatch the callback, so the activity closes at
			// once.
			finish();
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Keeps getIntent returning this newest intent rather than the one that created the
		// activity.
		this.setIntent(intent);
		if (AtWebView.iwxapi != null) {
			AtWebView.iwxapi.handleIntent(intent, this);
		}
	}

	@Override
	public void onReq(BaseReq req) {
		LogUtil.d("debug", "step in onReq,result: ");
		switch (req.getType()) {
		default:
			break;
		}
	}

	@Override
	public void onResp(BaseResp resp) {
		LogUtil.d("debug", "step in onResp,result: " + resp.toString());
		if (resp.errCode == 0) {
			finish();
		} else {
			finish();
		}
	}
}
