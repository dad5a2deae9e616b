/*
 * Web screen that loads the URL passed as a string intent extra and records itself as previousAct.
 */
package com.albetix.fmsz.activity;

import android.os.Bundle;

public class AtWebViewDefault extends AtWebView {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        url = getIntent().getStringExtra("com.albetix.albetix.intent_extra_key");
        initCustomWebView(url);
        previousAct = "AtWebViewDefault";
    }
}
