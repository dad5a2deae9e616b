/*
 * Shows one fixed web page in the AtWebView screen with the select-call button hidden, and reloads
 * it on each new intent. Back walks web history before closing the activity. The share button
 * copies the current non-empty share fields and the URL into shareContents.
 */
package com.albetix.fmsz.category;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.albetix.fmsz.R;
import com.albetix.fmsz.activity.AtWebView;
import com.albetix.fmsz.utils.DialogFactory;
import com.albetix.fmsz.utils.LogUtil;

public class AtVisa extends AtWebView {

	/**
	 * Four slots in order: title, description, image URL and page URL. onCreate fills them with ""
	 * so a slot that is never set is not null.
	 */
	private String shareContents[] = new String[4];

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		ib_select_call.setVisibility(View.INVISIBLE);
		for (int i = 0; i < shareContents.length; i++) {
			shareContents[i] = "";
		}

		previousAct = "AtVisa";
		tvActionBarTitle.setText(R.string.home_visa_title);
		initCustomWebView("http://m.portal.example/visa/index");
		url = "http://m.portal.example/visa/index";
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		LogUtil.d("debugVisa", "step in AtVisa onNewIntent");
		webView.reload();
	}

	@Override
	public void onBackPressed() {

		if (webView != null && webView.canGoBack()) {
			isGoBack = true;
			webView.goBack();
		} else {
			super.onBackPressed();
			finish();
			overridePendingTransition(R.anim.in_from_left, R.anim.out_from_right);
		}
	}

	@Override
	public void onClick(View view) {

		switch (view.getId()) {

		case R.id.ib_back:
			onBackPressed();
			break;
		case R.id.ib_call:
			// The call button shows a dialog that DialogFactory builds from a reminder string and
			// a tel: URI.
			Dialog dialog = DialogFactory.telDialogInstance(this,
					getString(R.string.tel_remind), "tel:0755-00000000");
			dialog.show();
			break;
		case R.id.ib_share:
			LogUtil.d("debug", shareTitle + "/n" + shareDesc + "/n" + shareImgUrl
					+ "/n" + url);
			// Each slot is replaced only by a non-empty value, so a field that later becomes empty
			// leaves its earlier value in the slot.
			if (!shareTitle.isEmpty()) {
				shareContents[0] = shareTitle;
			}

			if (!shareDesc.isEmpty()) {
				shareContents[1] = shareDesc;
			}
			if (!shareImgUrl.isEmpty()) {
				shareContents[2] = shareImgUrl;
			}
			if (!url.isEmpty()) {
				shareContents[3] = url;
			}
			break;
		default:
			break;
		}
	}
}
