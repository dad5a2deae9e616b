/*
 * Fetches one page of themes: params[0] is the URL, params[1] the start offset and params[2] the
 * page size, posted as a URL-encoded form. The response is parsed into a theme list only to walk
 * its items, and the raw response string goes to the listener. When offline the result is the
 * "network offline" text, which is non-empty and therefore reaches onTaskCompleted rather than
 * onTaskFailed.
 */
package com.albetix.fmsz.net;

import android.content.Context;

import com.albetix.fmsz.listener.STaskNetListener;
import com.albetix.fmsz.obj.ObjTheme;
import com.albetix.fmsz.utils.LogUtil;
import com.albetix.fmsz.utils.UtilStr;

import java.net.URLEncoder;
import java.util.List;

public class STaskNetTheme extends STaskNet {
	private final String NONE_NETWORK = "network offline";
	private Context context;
	private STaskNetListener listener;
	public STaskNetTheme(Context activity,STaskNetListener listener) {
		super();
		this.context = activity;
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
		if (isOnline(context)) {
			if(params.length > 0) {
				try {
					// Reads params[1] and params[2], so callers must pass at least three elements;
					// an index error lands in the catch below and leaves res empty.
					String postStr = "start=" + URLEncoder.encode(params[1], "UTF-8") +
							"&num=" + URLEncoder.encode(params[2], "UTF-8");

					res = getJsonString(context,params[0],postStr);
					if(res != null) {
						List<ObjTheme> tempList = UtilStr.getThemeList(res);
						LogUtil.d("debugTheme", "tempList size:" + tempList.size());
						// The getters' return values are discarded and the list is cleared; only
						// the raw response string leaves this method.
						for (int i = 0; i < tempList.size(); i++) {
							ObjTheme tmp = tempList.get(i);
							tmp.getEssImgUrl();
							tmp.getEssImgLocalPath();
							tmp.getHeadImgUrl();
							tmp.getHeadImgLocalPath();
						}
						tempList.clear();
					}

				} catch (Exception e) {
					LogUtil.e("debugTheme", e.toString());
				}
			}
			LogUtil.d("debugTheme",res);
		} else {
			res = NONE_NETWORK;
		}

		return res;
	}

	@Override
	protected void onPostExecute(String res) {
		// An empty result, from a caught exception or an empty response, is reported as "failed".
		if (res != null && !res.isEmpty()) {
			listener.onTaskCompleted(res);
		} else {
			listener.onTaskFailed("failed");
		}
	}
}
