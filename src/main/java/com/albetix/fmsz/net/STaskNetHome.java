/*
 * Refreshes four cached JSON strings (home, theme, COD, promotion) in shared preferences from the
 * network and tells the listener whether anything changed. doInBackground first reads the cached
 * copies. When online and given parameters, it runs initAllTag, checkLogin and checkHomeInfo in
 * that order. checkHomeInfo compares the fresh responses with the cached ones and clears the
 * shared isNeedToUpdate flag when there is nothing to store. The task result is the cached home
 * string read before the refresh, and onPostExecute uses the flag to choose between completion and
 * failure.
 */
package com.albetix.fmsz.net;

import android.content.Context;

import com.albetix.fmsz.AppConfig;
import com.albetix.fmsz.listener.STaskNetListener;
import com.albetix.fmsz.utils.AgSP;
import com.albetix.fmsz.utils.LogUtil;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

public class STaskNetHome extends STaskNet {
	private Context context;
	private STaskNetListener listener;

	/**
	 * Starts true and is only cleared inside checkHomeInfo, so when offline or with no params,
	 * onPostExecute reports completion with the cached value.
	 */
	private boolean isNeedToUpdate = true;

	public STaskNetHome(Context context, STaskNetListener listener) {
		this.context = context;
		this.listener = listener;
	}

	@Override
	protected String doInBackground(String... params) {
		for (String s:params) {
			LogUtil.d("debug", s);
		}
		// Read before any request: these are the baseline for the change check, and homeJS becomes
		// the task result even when newer data gets stored.
		String homeJS = AgSP.getStringFromSP(context, "key_shuffle_json", "");
		String themeJS = AgSP.getStringFromSP(context, "key_theme_json", "");
		String codJS = AgSP.getStringFromSP(context, "key_cod_json", "");
		String promotionJS = AgSP.getStringFromSP(context, "key_activity_json", "");

		if (isOnline(context)) {
			LogUtil.d("debug","is online");
			if(params.length > 0) {
				try {
					// Exceptions from the three steps are logged or dropped, so a failed refresh
					// still returns the cached home string.
					try {
						initAllTag(context);
						checkLogin(context);
						checkHomeInfo(context, homeJS, themeJS, codJS,promotionJS, params);
					} catch (Exception e) {
						LogUtil.e("debug", e.toString());
					}
				} catch (Throwable e) {
				}
			}
		}
		// Empty when nothing has been cached yet, in which case onPostExecute calls no listener at
		// all.
		return homeJS;
	}

	/**
	 * Fetches home, theme, COD and promotion data and stores it when all of it
	 * arrived and any of it differs from the cached copy; otherwise marks that
	 * no update is needed.
	 *
	 * @param homeJS
	 *            old homeJS in sp, used for check update
	 * @param params
	 *            1: home url
	 *            2: thread url
	 * @return the cached homeJS
	 */
	private String checkHomeInfo(Context context, String homeJS,
			String themeJS, String codJS,String promotionJS, String... params){
		try {
			try {
				String resHome = getJsonString(context, params[1],
						getHomePostString(params));
				String resTheme = getJsonString(context, params[2],
						getThreadPostString(params));
				String resCOD = getJsonString(context, AppConfig.URL_COD_MAIN_INFO, "");
				String resPromotion = getJsonString(context, AppConfig.URL_COD_ACTIVITY, "");

				// Any empty response means no update, so the cache is only ever replaced as a full
				// set of four: if home and theme arrive but COD is empty, nothing is written.
				if (resHome.isEmpty() || resTheme.isEmpty() || resCOD.isEmpty() || resPromotion.isEmpty()) {
					isNeedToUpdate = false;
				} else if (!resHome.equals(homeJS) || !resTheme.equals(themeJS) || !resCOD.equals(codJS) || !resPromotion.equals(promotionJS)) {
					AgSP.putStringToSP(context, "key_shuffle_json", resHome);
					AgSP.putStringToSP(context, "key_theme_json", resTheme);
					AgSP.putStringToSP(context, "key_cod_json", resCOD);
					AgSP.putStringToSP(context, "key_activity_json", resPromotion);
					LogUtil.d("debug", "homeJS: " + resHome);
					LogUtil.d("debug", "threadJS: " + resTheme);
					LogUtil.d("debug", "codJS: " + resCOD);
					LogUtil.d("debug","promotionJS: " + resPromotion);
				}  else {
					isNeedToUpdate = false;
				}
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		} catch (Throwable e) {

		}
		// The return value is not used by doInBackground.
		return homeJS;
	}

	/**
	 * Asks the login-verify endpoint for its state and writes false to a boolean preference when
	 * the state is not success; an empty response or unparseable JSON leaves the preference
	 * unchanged.
	 */
	private void checkLogin(Context context) {
		String line = getJsonString(context,
				AppConfig.URL_LOGIN_VERIFY, "");
		if (line != null && !line.isEmpty()) {
			try {
				JSONObject jsonObject = new JSONObject(line);
				LogUtil.d("debugSrv", "jsonObject: " + line + " state: "
						+ jsonObject.getInt("state"));
				if (jsonObject.getInt("state") != AppConfig.JSON_SUCCESS) {
					AgSP.putBooleanToSP(context, "\u0192", false);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	protected void onPostExecute(String result) {
		// Nothing is reported for an empty result, even if the refresh itself succeeded, because
		// the result is the pre-refresh cache.
		if (listener!=null && result!=null && !result.isEmpty()) {
			if (isNeedToUpdate) {
				listener.onTaskCompleted(result);
			} else {
				listener.onTaskFailed("");
			}
		}
	}
}
