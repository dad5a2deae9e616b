/*
 * Sends account requests (verification codes, registration, login, password changes, payment,
 * third-party login) chosen by a tag in params[0], with params[1] as the URL and the remaining
 * elements as form fields. A progress dialog is shown before the request and dismissed in
 * onPostExecute. getContentString builds the body for the tag. For tag_access_token_wexin,
 * doInBackground turns the first response into a second login request. For the login-type tags it
 * then downloads the user's head image to a temporary file before returning. The response's JSON
 * state decides whether the listener receives the full response or an error message.
 */
package com.albetix.fmsz.net;

import android.app.Activity;
import android.app.Dialog;

import com.albetix.fmsz.AppConfig;
import com.albetix.fmsz.R;
import com.albetix.fmsz.activity.personal.AtMeInfo;
import com.albetix.fmsz.listener.STaskNetListener;
import com.albetix.fmsz.utils.DialogFactory;
import com.albetix.fmsz.utils.LogUtil;
import com.albetix.fmsz.utils.RSAHelper;
import com.albetix.fmsz.utils.UtilStr;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

public class STaskNetUser extends STaskNet {
	/**
	 * Set from params[0] in doInBackground; if params is empty it stays empty and none of the
	 * tag-specific branches run.
	 */
	private String tag = "";
	/**
	 * Overwritten only by tag_login (params[5]) and tag_login_qq (params[4]).
	 */
	private String previousAct = "AtMain";
	private Activity activity;
	private Dialog pDialog;
	private STaskNetListener listener;

	public STaskNetUser(Activity activity, STaskNetListener listener) {
		this.activity = activity;
		this.listener = listener;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		LogUtil.d("debug","onPre: " + System.currentTimeMillis() / 1000);
		// The factory result is checked for null before showing, and again before dismissing in
		// onPostExecute.
		pDialog = DialogFactory.getInstance(activity, "");
		if (pDialog!=null) {
			pDialog.show();
		}
	}
	@Override
	protected String doInBackground(String... params) {
		String res = "";
		// There is no connectivity check here, so an offline request ends as an empty or failed
		// response, handled in onPostExecute.
		if(params.length > 0) {
			tag = params[0];
			try {
				String postStr = getContentString(params);
				// tag_login passes an extra 10000 argument to getJsonString; every other tag uses
				// the three-argument form.
				if (tag.equals("tag_login")) {
					res = getJsonString(activity, params[1], postStr, 10000);
				} else {
					res = getJsonString(activity, params[1], postStr);
				}
			} catch (Exception e) {
				LogUtil.d("debug", e.toString());
			}
		}

		// access_token and openid are read from the first response and sent as a log_key to the
		// login URL. res is replaced, so the listener sees only this second response.
		if (tag.equals("tag_access_token_wexin")) {
			try {
				String access_token = UtilStr.getValueFromWXJson(res, "access_token");
				String openid = UtilStr.getValueFromWXJson(res, "openid");
				String postStr = "log_key=" + getLogKeyStr(activity, access_token, openid) + "&port_version=" + URLEncoder.encode(AppConfig.PORT_VERSION, ENCODE_UTF8);
				res = getJsonString(activity, AppConfig.URL_ALBETIX_WX_LOGIN, postStr);
			} catch (Exception e) {
				LogUtil.d("debug", e.toString());
			}
		}

		LogUtil.d("debug", "STaskNetUser doInBackground result: " + res);

		// The temporary file is created for these four tags even when res is empty. Download
		// errors are printed and ignored, so the login result is still returned.
		if (tag.equals("tag_combine_phone") || tag.equals("tag_login") || tag.equals("tag_login_qq") || tag.equals("tag_access_token_wexin")) {
			String loacalPath = AtMeInfo.createTmpFile(activity).getAbsolutePath();
			if (res != null && !res.isEmpty()) {
				String headUrl = UtilStr.getUserInfoFromJson(res, "head_url");
				try {
					LogUtil.d("debugTime","start downloading image");
					downloadImage(headUrl,loacalPath);
					LogUtil.d("debugTime","end downloading image");
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		return res;
	}

	/**
	 * Each tag expects its fields at fixed positions from params[2] onward. For example,
	 * tag_register uses params[2] to params[6], and params[3] (mobile) and params[6] (password)
	 * are RSA-encrypted before URL encoding. Unknown tags, tag_update_check and tag_logout produce
	 * an empty body.
	 */
	private String getContentString(String[] params) throws UnsupportedEncodingException {
		String res = "";
		switch (params[0]) {
			case "tag_vcode":
				res = 	"login_type=" + URLEncoder.encode(params[2], ENCODE_UTF8) +
						"&mobile_num=" + URLEncoder.encode(params[3], ENCODE_UTF8) +
						"&Email=" + URLEncoder.encode(params[4], ENCODE_UTF8) +
						"&vcode_type=" + URLEncoder.encode(params[5], ENCODE_UTF8);
				break;
			case "tag_register":
				res = 	"login_type=" + URLEncoder.encode(params[2], ENCODE_UTF8) +
						"&mobile_num=" + URLEncoder.encode(RSAHelper.encrypt(params[3]),
						ENCODE_UTF8) +
						"&Email=" + URLEncoder.encode(params[4], ENCODE_UTF8) +
						"&vcode=" + URLEncoder.encode(params[5], ENCODE_UTF8) +
						"&password=" + URLEncoder.encode(RSAHelper.encrypt(params[6]),
						ENCODE_UTF8);
				break;
			case "tag_login":
				// params[2] and params[3] go through getLogKeyStr rather than URLEncoder,
				// params[4] becomes login15, and params[5] is kept as previousAct.
				res = 	"log_key=" + getLogKeyStr(activity, params[2], params[3]) +
						"&login15=" + URLEncoder.encode(params[4], ENCODE_UTF8) +
						"&port_version=" + URLEncoder.encode(AppConfig.PORT_VERSION, ENCODE_UTF8);
				previousAct = params[5];
				break;
			case "tag_home":
				res = 	"shuffling_info=" + URLEncoder.encode(params[2], ENCODE_UTF8) +
						"&activity_info=" + URLEncoder.encode(params[3], ENCODE_UTF8) +
						"&house_info=" + URLEncoder.encode(params[4], ENCODE_UTF8);
				break;
			case "tag_psw_one":
				res = "login_type=" + URLEncoder.encode(params[2], ENCODE_UTF8) +
						"&mobile_num=" + URLEncoder.encode(params[3], ENCODE_UTF8) +
						"&Email=" + URLEncoder.encode(params[4], ENCODE_UTF8) +
						"&vcode_type=" + URLEncoder.encode(params[5], ENCODE_UTF8);
				break;
			case "tag_psw_two":
				res = "login_type=" + URLEncoder.encode(params[2], ENCODE_UTF8) +
						"&mobile_num=" + URLEncoder.encode(params[3], ENCODE_UTF8) +
						"&Email=" + URLEncoder.encode(params[4], ENCODE_UTF8) +
						"&vcode_type=" + URLEncoder.encode(params[5], ENCODE_UTF8) +
						"&vcode=" + URLEncoder.encode(params[6], ENCODE_UTF8);
				break;
			case "tag_psw_three":
				res = "login_type=" + URLEncoder.encode(params[2], ENCODE_UTF8) +
						"&mobile_num=" + URLEncoder.encode(RSAHelper.encrypt(params[3]),
						ENCODE_UTF8) +
						"&Email=" + URLEncoder.encode(params[4], ENCODE_UTF8) +
						"&vcode_type=" + URLEncoder.encode(params[5], ENCODE_UTF8) +
						"&vcode=" + URLEncoder.encode(params[6], ENCODE_UTF8) +
						"&password=" + URLEncoder.encode(RSAHelper.encrypt(params[7]),
						ENCODE_UTF8) +
						"&password_confirm=" + URLEncoder.encode(RSAHelper.encrypt(
						params[8]), ENCODE_UTF8) ;
				break;
			case "tag_register_more":
				res = "username=" + URLEncoder.encode(params[2], ENCODE_UTF8) +
						"&im_state=" + URLEncoder.encode(params[3], ENCODE_UTF8) +
						"&im_nation=" + URLEncoder.encode(params[4], ENCODE_UTF8) +
						"&mobile_nation=" + URLEncoder.encode(params[5], ENCODE_UTF8) +
						"&mobile_num=" + URLEncoder.encode(params[6], ENCODE_UTF8) +
						"&vcode=" + URLEncoder.encode(params[7], ENCODE_UTF8);
				break;
			// This builds only the first request's body; the follow-up login body is built in
			// doInBackground from the response.
			case "tag_access_token_wexin":
				res = "appid=" + URLEncoder.encode(params[2], ENCODE_UTF8) +
						"&secret=" + URLEncoder.encode(params[3], ENCODE_UTF8) +
						"&code=" + URLEncoder.encode(params[4], ENCODE_UTF8) +
						"&grant_type=" + URLEncoder.encode(params[5], ENCODE_UTF8);
				break;
			case "tag_login_qq":
				// access_token, openid
				res = 	"log_key=" + getLogKeyStr(activity, params[2], params[3]) +
						"&port_version=" + URLEncoder.encode(AppConfig.PORT_VERSION, ENCODE_UTF8);
				previousAct = params[4];
				break;
			case "tag_update_check":
				res = "";
				break;
			case "tag_logout":
				res = "";
				break;
			case "tag_pay_info":
				res = 	"order_no=" + URLEncoder.encode(params[2], ENCODE_UTF8) +
						"&pay_method=" + URLEncoder.encode(params[3], ENCODE_UTF8) +
						"&platform=" + URLEncoder.encode("and", ENCODE_UTF8);
				break;
			case "tag_pay_verify":
				res = 	"order_no=" + URLEncoder.encode(params[2], ENCODE_UTF8) +
						"&pay_state=" + URLEncoder.encode(params[3], ENCODE_UTF8) ;
				break;
			case "tag_combine_phone":
				res = 	"mobile_num=" + URLEncoder.encode(params[2], ENCODE_UTF8) +
						"&vcode=" + URLEncoder.encode(params[3], ENCODE_UTF8);
				break;
			case "tag_psw_reset":
				res = 	"id=" + URLEncoder.encode(params[2], ENCODE_UTF8) +
						"&pwd=" + URLEncoder.encode(RSAHelper.encrypt(params[3]),
						ENCODE_UTF8) +
						"&newpwd=" + URLEncoder.encode(RSAHelper.encrypt(params[4]),
						ENCODE_UTF8) +
						"&confirmpwd=" + URLEncoder.encode(RSAHelper.encrypt(params[5]),
						ENCODE_UTF8);
				break;
			default:
				break;
		}

		// Only these two tags get the security parameters from getSecPostStr appended after the
		// tag body.
		if (params[0].equals("tag_vcode") ||
				params[0].equals("tag_psw_one")) {
			res = res + getSecPostStr(activity);
		}
		return res;
	}

	@Override
	protected void onPostExecute(String result) {
		if (pDialog!=null) {
			pDialog.dismiss();
		}
		if (result != null && !result.isEmpty()) {
			try {
				JSONObject jObj = new JSONObject(result);
				int state = jObj.getInt("state");
				// On success the listener gets the whole raw response. Otherwise it gets the data
				// field, and if that field is missing, the JSONException path passes the raw
				// response instead.
				if (state == AppConfig.JSON_SUCCESS) {
					LogUtil.d("debugPSWTWO", "onPost: " + System.currentTimeMillis() / 1000);
					listener.onTaskCompleted(result);
				} else {
					listener.onTaskFailed(jObj.getString("data"));
				}
			} catch (JSONException e) {
				e.printStackTrace();
				listener.onTaskFailed(result);
			}
		} else {
			// An empty result, from a caught exception or an empty response, is reported with the
			// none_network_remind string resource.
			listener.onTaskFailed(activity.getString(R.string.none_network_remind));
		}
	}
}
