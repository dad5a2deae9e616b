/*
 * Posts a ready-made form body, params[1], to a URL, params[0], optionally behind a progress
 * dialog. doInBackground returns the raw response, or the "network offline" text when there is no
 * connection. onPostExecute turns that into a listener call: the offline text and empty results
 * fail with "network offline", a JSON success state completes with the full response, and any
 * other state fails with the data field.
 */
package com.albetix.fmsz.net;

import android.app.Activity;
import android.app.Dialog;

import com.albetix.fmsz.AppConfig;
import com.albetix.fmsz.listener.STaskNetListener;
import com.albetix.fmsz.utils.DialogFactory;
import com.albetix.fmsz.utils.LogUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class STaskNetUserAct extends STaskNet {
	private final String NONE_NETWORK = "network offline";
	private Activity activity;
	private Dialog pDialog;
	private STaskNetListener listener;
	/**
	 * Defaults to true; the three-argument constructor can turn the dialog off, leaving pDialog
	 * null so that dismiss is skipped.
	 */
	private boolean isDialogShow = true;
	public STaskNetUserAct(Activity activity, STaskNetListener listener) {
		super();
		this.activity = activity;
		this.listener = listener;
	}
	public STaskNetUserAct(Activity activity, STaskNetListener listener, boolean isDialogShow) {
		super();
		this.activity = activity;
		this.listener = listener;
		this.isDialogShow = isDialogShow;
	}
	protected void onPreExecute() {
		super.onPreExecute();
		if (isDialogShow) {
			pDialog = DialogFactory.getInstance(activity, "");
			pDialog.show();
		}
	}
	@Override
	protected String doInBackground(String... params) {
		for (String s:params) {
			LogUtil.d("debug",s);
		}
		String res = "";
		if (isOnline(activity)) {
			if(params.length > 0) {
				try {
					// posting a theme or a comment needs the security parameters appended
					if (params[0].equals(AppConfig.URL_POST_THEME) ||params[0].equals(AppConfig.URL_COMMENT_THEME)) {
						// The security string is concatenated directly onto the caller's body for
						// these two URLs only.
						res = getJsonString(activity,params[0],params[1] + getSecPostStr(activity));
					} else {
						res = getJsonString(activity,params[0],params[1]);
					}
				} catch (Exception e) {
					LogUtil.e("debug", e.toString());
				}
			}
			LogUtil.d("debug", "res:" + res);
		} else {
			res = NONE_NETWORK;
		}
		return res;
	}

	@Override
	protected void onPostExecute(String result) {
		if (pDialog!=null) {
			pDialog.dismiss();
		}

		// The offline text is checked before JSON parsing, so it is reported as itself rather than
		// failing the parse and being passed on as raw text.
		if (NONE_NETWORK.equals(result)) {
			listener.onTaskFailed(NONE_NETWORK);
		} else if (result != null && !result.isEmpty()) {
			try {
				JSONObject jObj = new JSONObject(result);
				int state = jObj.getInt("state");
				if (state == AppConfig.JSON_SUCCESS) {
					listener.onTaskCompleted(result);
				} else {
					// If the data field is missing, getString throws and the catch passes the raw
					// response instead.
					listener.onTaskFailed(jObj.getString("data"));
				}
			} catch (JSONException e) {
				e.printStackTrace();
				listener.onTaskFailed(result);
			}
		} else {
			listener.onTaskFailed(NONE_NETWORK);
		}
	}
}
