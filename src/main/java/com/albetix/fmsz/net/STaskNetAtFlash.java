/*
 * Splash-screen task. On the first launch it fetches home, theme, main-info and activity JSON and
 * caches them in preferences; on later launches it spins for about a second instead. Both paths
 * then refresh the splash image, and onPostExecute passes the fixed result to the listener.
 */
package com.albetix.fmsz.net;

import android.app.Activity;
import android.util.Log;

import com.albetix.fmsz.AppConfig;
import com.albetix.fmsz.listener.STaskNetListener;
import com.albetix.fmsz.utils.AgSP;
import com.albetix.fmsz.utils.LogUtil;
import com.albetix.fmsz.utils.TimeCounter;

public class STaskNetAtFlash extends STaskNet {
	private Activity activity;
	private STaskNetListener listener;
	TimeCounter tc;

	public STaskNetAtFlash(Activity activity, STaskNetListener listener) {
		this.activity = activity;
		this.listener = listener;
		tc = new TimeCounter();
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();

	}

	@Override
	protected String doInBackground(String... param) {
		// param[1] and param[2] are the home and theme URLs, and indexes 3 to 7 feed the
		// post-string builders.
		for (String temp : param) {
			LogUtil.d("debug", temp);
		}


		LogUtil.d("debug", "is online");
		//first time to launch app
		if (AgSP.getBooleanFromSP(activity, "key_user_launch_first", true) ) {


			initJsonFromServer(param);

		} else {
			// busy-wait about one second so the splash screen stays visible
			LogUtil.d("debug", "step in sleep at: " + System.currentTimeMillis());
			TimeCounter tc = new TimeCounter();
			while(tc.countTime() < 1000){

			}
			LogUtil.d("debug", "step in sleep at: " + System.currentTimeMillis());
		}

		downloadFlashUrl(activity);


		return "load";
	}

	/**
	 * Stores all four replies only if each one is valid, so a single failed request leaves every
	 * cached key unchanged. Any exception, including an encoding one, just yields false.
	 */
	private boolean initJsonFromServer(String... param) {
		boolean requestSucess = false;
		try {
			String homeJS = getJsonString(activity, param[1], getHomePostString(param));

			String themeJS = getJsonString(activity, param[2], getThreadPostString(param));
			String codJS = getJsonString(activity, AppConfig.URL_COD_MAIN_INFO, "");
			String activityJS = getJsonString(activity, AppConfig.URL_COD_ACTIVITY, "");		



			if (isValidString(homeJS) && isValidString(themeJS) && isValidString(codJS) && isValidString(activityJS)) {
				AgSP.putStringToSP(activity, "key_shuffle_json", homeJS);
				AgSP.putStringToSP(activity, "key_theme_json", themeJS);
				AgSP.putStringToSP(activity, "key_cod_json", codJS);
				AgSP.putStringToSP(activity, "key_activity_json", activityJS);							

				LogUtil.d("debug", "homeJS: " + homeJS);
				LogUtil.d("debug", "themeJS: " + themeJS);

				Log.d("debug", "codJS: " + codJS);				
				LogUtil.d("debug", "activityJS: " + activityJS);
				requestSucess = true;

			}			
		} catch (Exception e) {
			LogUtil.e("debug", e.toString());
		}


		return requestSucess;
	}


	/**
	 * A null string, or one of ten characters or fewer, counts as invalid, for example the empty
	 * string returned on failure.
	 */
	private boolean isValidString(String param) {
		if (param != null) {
			if (param.length() > 10) {
				return true;
			}

		}
		return false;
	}


	@Override
	protected void onPostExecute(String result) {
		// doInBackground always returns "load", so onTaskCompleted is called whenever a listener
		// is set.
		if (result != null && !result.isEmpty()) {
			if(listener != null) {
				listener.onTaskCompleted(result);
			}
		}
	}


}
