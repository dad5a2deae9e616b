/*
 * Tab page that builds a WebView in code, configures it through UtilUI and loads a fixed AppConfig
 * address.
 */
package com.albetix.fmsz.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.albetix.fmsz.AppConfig;
import com.albetix.fmsz.utils.UtilUI;

/**
 * 赴美生子标签页：带会话Cookie的WebView
 */
public class FragToUsa extends Fragment {

	public static FragToUsa newInstance(String param1, String param2) {
		FragToUsa fragment = new FragToUsa();
		Bundle args = new Bundle();
		args.putString("param1", param1);
		args.putString("param2", param2);
		fragment.setArguments(args);
		return fragment;
	}

	public FragToUsa() {
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Uses the hosting activity as context, so this needs an attached fragment; a new WebView
		// is built on every view creation, so the page reloads each time.
		WebView webView = new WebView(getActivity());
		// Configured before loadUrl, so the settings apply to the first request.
		UtilUI.initCustomWebView(getActivity(), webView, AppConfig.URL_TO_USA);
		webView.loadUrl(AppConfig.URL_TO_USA);
		return webView;
	}
}
