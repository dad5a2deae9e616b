/*
 * Uploads a picture through UtilWeb.uploadPic with params[0] and params[1] as arguments, after its
 * own connectivity check, and reports the uploaded file's server URL. Unlike the other tasks it
 * extends AsyncTask directly, so it carries its own isOnline. onPostExecute parses the response as
 * JSON. On a success state it passes data.real_url to onTaskCompleted; on any other state it
 * passes the data field as the failure message. When the text cannot be parsed it passes the raw
 * result, so the offline text "network offline" reaches onTaskFailed unchanged.
 */
package com.albetix.fmsz.net;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.util.Log;

import com.albetix.fmsz.AppConfig;
import com.albetix.fmsz.listener.STaskNetListener;
import com.albetix.fmsz.utils.LogUtil;
import com.albetix.fmsz.utils.UtilWeb;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class STaskNetUploadPic extends AsyncTask<String, Void, String> {
	private final String NONE_NETWORK = "network offline";
	private Activity activity;
	STaskNetListener listener;

	public STaskNetUploadPic(Activity activity, STaskNetListener listener) {
		super();
		this.activity = activity;
		this.listener = listener;
	}
	protected void onPreExecute() {
		super.onPreExecute();
	}
	@Override
	protected String doInBackground(String... params) {
		for (String s:params) {
			LogUtil.d("debug",s);
		}
		String res = "";
		if (isOnline()) {
			if(params.length > 0) {
				try {
					// Any upload exception is logged and leaves res empty, which onPostExecute
					// reports as a failure with the empty string.
					res = UtilWeb.uploadPic(activity, params[0], params[1]);
				}  catch (Exception e) {
					LogUtil.e("debug", e.toString());
				}
			}
			LogUtil.d("debug",res);
		} else {
			res = NONE_NETWORK;
		}

		return res;
	}

	@Override
	protected void onPostExecute(String result) {
		if (result != null && !result.isEmpty()) {
			try {
				JSONObject jObj = new JSONObject(result);
				int state = jObj.getInt("state");
				if (state == AppConfig.JSON_SUCCESS && result != null) {
					String realUrl = jObj.getJSONObject("data").getString("real_url");
					listener.onTaskCompleted(realUrl);
				} else {
					listener.onTaskFailed(jObj.getString("data"));
				}
			} catch (JSONException e) {
				e.printStackTrace();
				listener.onTaskFailed(result);
			}
		} else {
			listener.onTaskFailed(result);
		}
		// The finish time is logged at error level along with the result, whatever the outcome.
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");//设置日期格式
		Log.e("TEST", result + "execute finish at " + df.format(new Date()));
	}

	@Override
	protected void onCancelled() {
		super.onCancelled();
	}

	/**
	 * A network that is still connecting counts as online, so the upload may start before the
	 * connection is usable.
	 */
	private boolean isOnline() {
		ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);

		NetworkInfo netInfo = cm.getActiveNetworkInfo();
		if ( netInfo != null && netInfo.isConnectedOrConnecting()) {
			return true;
		}
		return false;
	}
}
