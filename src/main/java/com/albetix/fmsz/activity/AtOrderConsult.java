/*
 * Shows the inherited url in the AtWebView screen for consultation booking. It swaps in the
 * call-and-share action bar, hides the call button and sets the left label.
 */
package com.albetix.fmsz.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.albetix.fmsz.R;
import com.albetix.fmsz.utils.LogUtil;

//预约咨询
public class AtOrderConsult extends AtWebView {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        actionBar = initActionBar(R.layout.actionbar_call_share);
        ib_select_call.setVisibility(View.INVISIBLE);
        // initActionBar may return null, in which case the label keeps its layout text.
        if (actionBar != null) {
            TextView tv = (TextView) actionBar.getCustomView().findViewById(R.id.tv_actionbar_left);
            tv.setText("免费签约");
        }
        
        LogUtil.d("debug", "AtOnlineConsult url: " + url);
        initCustomWebView(url);
    }
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        needRefresh = false;
        finish();
        overridePendingTransition(R.anim.in_from_left, R.anim.out_from_right);
    }

}
