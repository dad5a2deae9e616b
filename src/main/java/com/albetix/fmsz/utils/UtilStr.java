/*
 * Static helpers that turn JSON response strings, or JSON stored in shared preferences through
 * AgSP, into model lists, arrays and single lookups, and that pull fields out of colon-separated
 * in-app redirect URLs beginning with "ios". Most JSON readers follow one pattern: parse, require
 * the "state" field to equal AppConfig.JSON_SUCCESS, walk "data", and on a JSONException print the
 * trace and return what was built so far (a list, "" or a default). Nation lookups map between ids
 * and titles kept under "key_nation_tag_json", using the user's comma-separated nation codes that
 * setPrefUserInfo writes. The rest builds URL-encoded POST bodies, extracts a session cookie and
 * hashes strings with MD5.
 */
package com.albetix.fmsz.utils;

import android.content.Context;
import android.net.wifi.WifiManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.widget.TextView;

import com.albetix.fmsz.AppConfig;
import com.albetix.fmsz.R;
import com.albetix.fmsz.obj.ObjActivity;
import com.albetix.fmsz.obj.ObjCOD;
import com.albetix.fmsz.obj.ObjImage;
import com.albetix.fmsz.obj.ObjPromotion;
import com.albetix.fmsz.obj.ObjRealEstate;
import com.albetix.fmsz.obj.ObjShuffling;
import com.albetix.fmsz.obj.ObjTag;
import com.albetix.fmsz.obj.ObjTheme;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds no state beyond the three constants below, and every method is static, so callers need no
 * instance.
 */
public class UtilStr {
	/**
	 * Prefix that marks an in-app redirect URL; the parsers split such URLs on ':' and read fields
	 * by position, so "ios:foo:bar" becomes ["ios", "foo", "bar"] and field 2 is "bar".
	 */
	private static final String URL_REDIRECT_HEAD = "ios";
	private static final String URL_REDIRECT_TEL = "tel";
	private static final String ENCODE_UTF8 = "UTF-8";

	/**
	 * Returns a JSON string with "mac" and "device_id". Any exception, such as a null system
	 * service or a refused permission, is caught, and the result is then null rather than an
	 * exception.
	 */
	public static String getDeviceInfo(Context context) {
		try {
			JSONObject json = new JSONObject();
			TelephonyManager tm = (TelephonyManager) context
					.getSystemService(Context.TELEPHONY_SERVICE);
			String device_id = tm.getDeviceId();

			WifiManager wifi = (WifiManager) context
					.getSystemService(Context.WIFI_SERVICE);

			String mac = wifi.getConnectionInfo().getMacAddress();
			json.put("mac", mac);

			// The device id falls back in order: telephony id, then the Wi-Fi MAC, then
			// ANDROID_ID, each tried only when the one before is empty.
			if (TextUtils.isEmpty(device_id)) {
				device_id = mac;
			}

			if (TextUtils.isEmpty(device_id)) {
				device_id = Settings.Secure.getString(
						context.getContentResolver(),
						Settings.Secure.ANDROID_ID);
			}

			json.put("device_id", device_id);

			return json.toString();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Reads a top-level key with no "state" check; returns "" when the string does not parse or
	 * the key is absent, because getString throws JSONException on a missing key.
	 */
	public static String getValueFromWXJson(String jsonStr, String key) {
		String res = "";
		try {
			JSONObject jObj = new JSONObject(jsonStr);
			res = jObj.getString(key);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return res;
	}

	/**
	 * For each TextView in list order, scans the stored nation data and adds the "id" of every
	 * entry whose "title" equals the view's text. The output order follows the views. A view that
	 * matches two entries adds two ids, and a view with no match adds none.
	 */
	public static List<String> getNations(Context context,
			List<TextView> list) {
		String jsonStr = AgSP.getStringFromSP(context,
				"key_nation_tag_json", "");
		List<String> res = new ArrayList<String>();

		try {
			JSONObject jObj = new JSONObject(jsonStr);
			int state = jObj.getInt("state");
			if (state == AppConfig.JSON_SUCCESS) {
				JSONArray jsonArray = jObj.getJSONArray("data");
				for (int j = 0; j < list.size(); j++) {
					for (int i = 0; i < jsonArray.length(); i++) {
						JSONObject jOTmp = jsonArray.getJSONObject(i);
						if (list.get(j).getText().toString()
								.equals(jOTmp.getString("title")))
							res.add(jOTmp.getString("id"));
					}

				}

			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return res;
	}

	/**
	 * Builds ObjTag objects from data.tag; a null or empty string skips parsing and yields an
	 * empty list.
	 */
	public static List<ObjTag> getObjTagList(String str) {
		List<ObjTag> list = new ArrayList<ObjTag>();

		if (str != null && !str.isEmpty())
			try {
				JSONObject jObj = new JSONObject(str);
				int state = jObj.getInt("state");
				if (state == AppConfig.JSON_SUCCESS) {
					JSONArray jsonArray = jObj.getJSONObject("data")
							.getJSONArray("tag");
					// If one element lacks "name", "value" or "cate", the exception stops the
					// loop, and the tags added before it are still returned.
					for (int i = 0; i < jsonArray.length(); i++) {
						JSONObject jOTmp = jsonArray.getJSONObject(i);
						ObjTag objTag = new ObjTag(jOTmp.getString("name"),
								jOTmp.getString("value"), jOTmp
										.getString("cate"));
						list.add(objTag);
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}

		return list;
	}

	/**
	 * Linear search that returns the value of the first tag whose name matches, or "" when none
	 * does; name must be non-null because it is the receiver of equals.
	 */
	public static String getTagValue(List<ObjTag> list, String name) {
		for (int i = 0; i < list.size(); i++) {
			if (name.equals(list.get(i).getTagName())) {
				return list.get(i).getTagValue();
			}
		}

		return "";
	}

	/**
	 * Collects the names of tags in the given category, in list order, and copies them into an
	 * array.
	 */
	public static String[] getCateArray(List<ObjTag> list, String cate) {
		List<String> listRes = new ArrayList<String>();
		for (int i = 0; i < list.size(); i++) {
			if (cate.equals(list.get(i).getTagCate()))
				listRes.add(list.get(i).getTagName());
		}

		return listToArray(listRes);
	}

	/**
	 * Matches on the "name" field of the passed JSON and returns the first matching id;
	 * getCodeOfNation, by contrast, matches "title" in the stored JSON.
	 */
	public static String getNationIDFromJson(String jsonStr, String value) {
		String res = "";
		if (jsonStr != null && !jsonStr.isEmpty())
			try {
				JSONObject jObj = new JSONObject(jsonStr);
				int state = jObj.getInt("state");
				if (state == AppConfig.JSON_SUCCESS) {
					JSONArray jsonArray = jObj.getJSONArray("data");
					for (int i = 0; i < jsonArray.length(); i++) {
						JSONObject jOTmp = jsonArray.getJSONObject(i);
						if (value.equals(jOTmp.getString("name"))) {
							res = jOTmp.getString("id");
							break;
						}
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		return res;
	}

	/**
	 * Returns the id of the first stored nation whose "title" equals nation. An empty stored
	 * string makes the JSONObject constructor throw, and that is caught, so the method returns "".
	 */
	public static String getCodeOfNation(Context context, String nation) {
		String jsonStr = AgSP.getStringFromSP(context,
				"key_nation_tag_json", "");

		try {
			JSONObject jObj = new JSONObject(jsonStr);
			int state = jObj.getInt("state");
			if (state == AppConfig.JSON_SUCCESS) {
				JSONArray jsonArray = jObj.getJSONArray("data");
				for (int i = 0; i < jsonArray.length(); i++) {
					JSONObject jOTmp = jsonArray.getJSONObject(i);
					if (nation.equals(jOTmp.getString("title"))) {
						return jOTmp.getString("id");
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return "";
	}

	/**
	 * Reads "key_shuffle_json" and maps each data.shuffling_info element to an ObjShuffling of
	 * image URL and target URL.
	 */
	public static List<ObjShuffling> getShufflingList(Context context) {
		String str = AgSP.getStringFromSP(context,
				"key_shuffle_json", "");
		List<ObjShuffling> list = new ArrayList<ObjShuffling>();
		if (str != null && !str.isEmpty())
			try {
				JSONObject jObj = new JSONObject(str);
				int state = jObj.getInt("state");
				if (state == AppConfig.JSON_SUCCESS) {
					JSONArray jsonArrayShuffling = jObj.getJSONObject("data")
							.getJSONArray("shuffling_info");
					for (int i = 0; i < jsonArrayShuffling.length(); i++) {
						JSONObject jOTmp = jsonArrayShuffling.getJSONObject(i);
						ObjShuffling objShuffling = new ObjShuffling(jOTmp
								.getString("image_url"), jOTmp
								.getString("url"));
						list.add(objShuffling);
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}

		return list;
	}

	/**
	 * Only the first code in the stored comma-separated list is resolved; for "3,7" that is "3".
	 * If no stored nation entry has that id, or the JSON is bad, the default nation string
	 * resource is returned.
	 */
	public static String getPrimaryNation(Context context) {
		String jsonStr = AgSP.getStringFromSP(context,
				"key_nation_tag_json", "");
		String[] codes = AgSP.getStringFromSP(
				context,
				" key_user_nation", "").split(",");

		// An empty stored string splits into one empty code, so this branch still runs and looks
		// for an entry with an empty id.
		if (codes.length > 0)
			try {
				JSONObject jObj = new JSONObject(jsonStr);
				int state = jObj.getInt("state");
				if (state == AppConfig.JSON_SUCCESS) {
					JSONArray jsonArray = jObj.getJSONArray("data");
					for (int i = 0; i < jsonArray.length(); i++) {
						JSONObject jOTmp = jsonArray.getJSONObject(i);
						if (codes[0].equals(jOTmp.getString("id"))) {
							return jOTmp.getString("title");
						}
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		return context.getString(R.string.default_nation);
	}

	/**
	 * Returns one title per stored code, in the same order, so "3,7" gives two titles.
	 * getNationOfCode re-reads and re-parses the stored JSON once for each code, and codes it
	 * cannot resolve become the default nation.
	 */
	public static String[] getAllNations(Context context) {
		String[] codes = AgSP.getStringFromSP(
				context,
				" key_user_nation", "").split(",");

		String[] nations = new String[codes.length];
		for (int i = 0; i < codes.length; i++) {
			nations[i] = getNationOfCode(context, codes[i]);
		}

		return nations;
	}

	/**
	 * Falls back to the default nation resource in three cases: the stored JSON is empty, it fails
	 * to parse, or no entry's "id" equals code.
	 */
	private static String getNationOfCode(Context context, String code) {
		String jsonStr = AgSP.getStringFromSP(context,
				"key_nation_tag_json", "");
		if (jsonStr != null && !jsonStr.isEmpty()) {
			try {
				JSONObject jObj = new JSONObject(jsonStr);
				int state = jObj.getInt("state");
				if (state == AppConfig.JSON_SUCCESS) {
					JSONArray jsonArray = jObj.getJSONArray("data");
					for (int i = 0; i < jsonArray.length(); i++) {
						JSONObject jOTmp = jsonArray.getJSONObject(i);
						if (code.equals(jOTmp.getString("id"))) {
							return jOTmp.getString("title");
						}
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return context.getString(R.string.default_nation);
		} else
			return context.getString(R.string.default_nation);
	}

	/**
	 * Same lookup as getNationIDFromJson: first entry whose "name" matches gives its "id",
	 * otherwise "".
	 */
	public static String getTribeIDFromJson(String jsonStr, String value) {
		String res = "";
		if (jsonStr != null && !jsonStr.isEmpty())
			try {
				JSONObject jObj = new JSONObject(jsonStr);
				int state = jObj.getInt("state");
				if (state == AppConfig.JSON_SUCCESS) {
					JSONArray jsonArray = jObj.getJSONArray("data");
					for (int i = 0; i < jsonArray.length(); i++) {
						JSONObject jOTmp = jsonArray.getJSONObject(i);
						if (value.equals(jOTmp.getString("name"))) {
							res = jOTmp.getString("id");
							break;
						}
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}

		return res;
	}

	/**
	 * Copies the references into a new array of the same length, so changing an element slot in
	 * the copy leaves the source array as it was; null in gives null out.
	 */
	public static String[] copyArray(String[] strings) {
		if (strings == null)
			return null;
		String[] res = new String[strings.length];
		for (int i = 0; i < strings.length; i++) {
			res[i] = strings[i];
		}
		return res;
	}

	/**
	 * Returns the "name" of each data element. On a parse failure it returns the names gathered
	 * before the failure, which may be an empty array.
	 */
	public static String[] getTribeArray(String str) {
		List<String> list = new ArrayList<String>();
		try {
			JSONObject jObj = new JSONObject(str);
			int state = jObj.getInt("state");
			if (state == AppConfig.JSON_SUCCESS) {
				JSONArray jsonArray = jObj.getJSONArray("data");
				for (int i = 0; i < jsonArray.length(); i++) {
					list.add(jsonArray.getJSONObject(i).getString("name"));
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return listToArray(list);
	}

	/**
	 * Same logic as getTribeArray, applied to the nation response.
	 */
	public static String[] getNationArray(String str) {
		List<String> list = new ArrayList<String>();
		try {
			JSONObject jObj = new JSONObject(str);
			int state = jObj.getInt("state");
			if (state == AppConfig.JSON_SUCCESS) {
				JSONArray jsonArray = jObj.getJSONArray("data");
				for (int i = 0; i < jsonArray.length(); i++) {
					list.add(jsonArray.getJSONObject(i).getString("name"));
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return listToArray(list);
	}

	/**
	 * Copies the list into an array of equal size, preserving order.
	 */
	private static String[] listToArray(List<String> list) {
		String[] res = new String[list.size()];
		for (int i = 0; i < list.size(); i++) {
			res[i] = list.get(i);
		}
		return res;
	}

	/**
	 * Calls getUserInfoFromJson twice, once for the log line and once for the result, so the JSON
	 * is parsed twice with identical output.
	 */
	public static String getPayInfoFromJson(String jsonStr, String key) {
		LogUtil.d("debug", key + ": " + getUserInfoFromJson(jsonStr, key));
		return getUserInfoFromJson(jsonStr, key);
	}

	/**
	 * Unlike getUserInfoFromJson, this reads key at the top level and ignores "state", since error
	 * responses are read here. It returns "" when either argument is null or the key is missing.
	 */
	public static String getErrorInfoFromJson(String jsonStr, String key) {

		String res = "";
		if (jsonStr != null && key != null) {

			try {
				JSONObject jObj = new JSONObject(jsonStr);
				// "data" is only logged; a missing one does not skip the lookup.
				LogUtil.d("debug", "data: " + jObj.optString("data"));
				res = jObj.getString(key);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		return res;
	}

	/**
	 * Returns data[key] only when state is JSON_SUCCESS. It returns "" on null arguments, a failed
	 * state, a missing "data" or key, or unparsable JSON.
	 */
	public static String getUserInfoFromJson(String jsonStr, String key) {

		String res = "";
		if (jsonStr != null && key != null) {

			try {
				JSONObject jObj = new JSONObject(jsonStr);
				int state = jObj.getInt("state");
				if (state == AppConfig.JSON_SUCCESS) {
					JSONObject jOData = jObj.getJSONObject("data");
					return jOData.getString(key);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		return res;
	}

	/**
	 * Copies six fields of "data" into preferences and returns true only when all six were
	 * written. A missing field throws partway through the loop, which leaves the earlier fields
	 * stored and returns false.
	 */
	public static boolean setPrefUserInfo(Context context, String jsonStr) {
		String[] jKey = { "name", "motto", "indroduction", "hobby", "im_state",
				"im_nation" };
		String[] pKey = { " key_user_name",
				" key_user_motto",
				" key_user_introduction",
				" key_user_hobby",
				" key_user_status",
				" key_user_nation" };

		try {
			JSONObject jObj = new JSONObject(jsonStr);
			int state = jObj.getInt("state");
			if (state == AppConfig.JSON_SUCCESS) {
				JSONObject jOData = jObj.getJSONObject("data");
				// jKey[i] is paired with pKey[i] by index, so both arrays must keep the same
				// length and order; "im_nation" lands in " key_user_nation", the comma-separated
				// code string read by the nation lookups.
				for (int i = 0; i < jKey.length; i++) {
					AgSP.putStringToSP(context, pKey[i],
							jOData.getString(jKey[i]));
					LogUtil.d("debug", pKey[i] + ": "
							+ jOData.getString(jKey[i]));
				}
				return true;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * Blanks the same six preference keys that setPrefUserInfo writes, so the two key arrays must
	 * be kept in step.
	 */
	public static void clearPrefUserInfo(Context context) {

		String[] pKey = { " key_user_name",
				" key_user_motto",
				" key_user_introduction",
				" key_user_hobby",
				" key_user_status",
				" key_user_nation" };

		for (int i = 0; i < pKey.length; i++) {
			AgSP.putStringToSP(context, pKey[i], "");
		}

	}

	/**
	 * Finds the stored status tag's index in AppConfig.imState and returns the label at that index
	 * in the string array. An index past the labels gives "". An unmatched or empty tag gives the
	 * first label, or "" when there are no labels.
	 */
	public static String getImStatusCHN(Context context) {
		String[] states = context.getResources().getStringArray(
				R.array.array_imigrate_status);
		String statusTag = AgSP.getStringFromSP(context,
				" key_user_status", "");
		for (int i = 0; i < AppConfig.imState.length; i++) {
			if (statusTag.equals(AppConfig.imState[i])) {
				return i < states.length ? states[i] : "";
			}
		}

		return states.length > 0 ? states[0] : "";
	}

	/**
	 * Splits each header on ';' and each part on '='. The key and value are trimmed, and a part
	 * without '=' maps to "". A later header overwrites an earlier one with the same key, and for
	 * "a=b=c" only "b" is kept. Example: "HNBSESSIONID=abc; Path=/" yields "abc". The result is ""
	 * when that cookie is absent.
	 */
	public static String getSessionIDString(List<String> list) {
		HashMap<String, String> cookieContiner = new HashMap<String, String>();
		for (int i = 0; i < list.size(); i++) {
			String[] cookievalues = list.get(i).split(";");
			for (int j = 0; j < cookievalues.length; j++) {
				String[] keyPair = cookievalues[j].split("=");
				String key = keyPair[0].trim();
				cookieContiner.put(key, keyPair.length > 1 ? keyPair[1].trim()
						: "");
			}
		}

		String res = "";
		Collection<?> keys = cookieContiner.keySet();
		for (Object key : keys) {
			if (key.equals("HNBSESSIONID")) {
				res = cookieContiner.get(key).trim();
				break;
			}
		}
		return res;
	}

	public static String getUrlFromStringWithHttpPrefix(String url) {
		String res = "http://tm.app.example/project/reservation.html?project_id=12021055";
		if (url.length() > URL_REDIRECT_HEAD.length() + 1
				&& url.substring(0, URL_REDIRECT_HEAD.length())
						.equals(URL_REDIRECT_HEAD)) {
			String[] tmp = url.split(":");
			if (tmp.length > 0)
				res = "http:" + tmp[tmp.length - 1];
		}
		return res;
	}

	/**
	 * Appends colon field 2 to the fixed site root, so "ios:qa:list.html" gives root +
	 * "list.html"; fewer than three fields or a non-"ios" URL returns the fixed Q&A page.
	 */
	public static String getUrlFromStringWithoutHttpPrefix(String url) {
		String res = "http://m.app.example/personal_qa.html";
		if (url.length() > URL_REDIRECT_HEAD.length() + 1
				&& url.substring(0, URL_REDIRECT_HEAD.length())
						.equals(URL_REDIRECT_HEAD)) {
			String[] tmp = url.split(":");
			if (tmp.length > 2)
				res = "http://m.app.example/" + tmp[2];
		}
		return res;
	}

	/**
	 * Returns [page URL built from field 2, field 3]; both slots stay null unless the URL starts
	 * with "ios" and has at least four colon fields.
	 */
	public static String[] getQuestionArrayFromUrl(String url) {
		String[] res = new String[2];
		if (url.length() > URL_REDIRECT_HEAD.length() + 1
				&& url.substring(0, URL_REDIRECT_HEAD.length())
						.equals(URL_REDIRECT_HEAD)) {
			String[] tmp = url.split(":");
			if (tmp.length > 3) {
				res[0] = "http://m.app.example/" + tmp[2];
				res[1] = tmp[3];
			}
		}
		return res;
	}

	public static String getBusinessJumpUrl(String url) {
		String res = "";
		String[] tmp = url.split(":");
		if (tmp.length > 3) {
			res = "http:" + tmp[3];
		}
		return res;
	}

	/**
	 * With fewer than four colon fields, slot 0 is the input URL unchanged; slots 1 and 2 are
	 * always "".
	 */
	public static String[] getReservationJumpUrl(String url) {

		String[] tmp = url.split(":");
		if (tmp.length > 3) {
			url = "http:" + tmp[3];

		}
		return new String[] { url, "", "" };
	}

	/**
	 * Needs at least seven colon fields. The site root here has no trailing slash, so field 2
	 * should start with "/". Example: "ios:t:/a.html:x:42:y:1" gives [root + "/a.html", "42",
	 * "1"]. All three slots stay null otherwise.
	 */
	public static String[] getThemeArrayFromUrl(String url) {
		String[] res = new String[3];
		if (url.length() > URL_REDIRECT_HEAD.length() + 1
				&& url.substring(0, URL_REDIRECT_HEAD.length())
						.equals(URL_REDIRECT_HEAD)) {
			String[] tmp = url.split(":");
			if (tmp.length > 6) {
				res[0] = "http://m.app.example" + tmp[2];
				res[1] = tmp[4];
				res[2] = tmp[6];
			}
		}
		return res;
	}

	/**
	 * Shorter form of getThemeArrayFromUrl: four fields suffice, field 3 is the second slot, and
	 * the third slot is fixed at "1".
	 */
	public static String[] getThemeArrayFromUrl2(String url) {
		String[] res = new String[3];
		if (url.length() > URL_REDIRECT_HEAD.length() + 1
				&& url.substring(0, URL_REDIRECT_HEAD.length())
						.equals(URL_REDIRECT_HEAD)) {
			String[] tmp = url.split(":");
			if (tmp.length > 3) {
				res[0] = "http://m.app.example" + tmp[2];
				res[1] = tmp[3];
				res[2] = "1";
			}
		}
		return res;
	}

	/**
	 * Same field layout as getThemeArrayFromUrl2, except the third slot carries previousAct
	 * through unchanged.
	 */
	public static String[] getFloorUrlFromUrl(String url, String previousAct) {
		String[] res = new String[3];
		if (url.length() > URL_REDIRECT_HEAD.length() + 1
				&& url.substring(0, URL_REDIRECT_HEAD.length())
						.equals(URL_REDIRECT_HEAD)) {
			String[] tmp = url.split(":");
			if (tmp.length > 3) {
				res[0] = "http://m.app.example" + tmp[2];

				res[1] = tmp[3];
				res[2] = previousAct;
				LogUtil.d("debugFloor", "url: " + res[0]);
			}
		}
		return res;
	}

	/**
	 * Returns colon field 2 without checking for the "ios" prefix; "" when the URL has no colon or
	 * fewer than three fields.
	 */
	public static String getCommentIDFromUrl(String url) {
		String res = "";
		if (url.contains(":")) {
			String[] tmp = url.split(":");
			if (tmp.length > 2)
				res = tmp[2];
		}
		return res;
	}

	/**
	 * True only when field 0 is exactly "ios" and field 1 is exactly "anserSomeFloor", as in
	 * "ios:anserSomeFloor:5".
	 */
	public static boolean isAnswerSomeFloor(String url) {
		String[] res = url.split(":");
		if (res.length >= 2 && res[0].equals(URL_REDIRECT_HEAD)
				&& res[1].equals("anserSomeFloor")) {
			return true;
		}

		return false;
	}

	/**
	 * True only when field 0 is exactly "ios" and field 1 is exactly "login".
	 */
	public static boolean isJumpToAtLogin(String url) {

		String[] res = url.split(":");
		if (res.length >= 2 && res[0].equals(URL_REDIRECT_HEAD)
				&& res[1].equals("login")) {
			return true;
		}

		return false;
	}

	/**
	 * Returns field 3, but only when there are at least five colon fields, so "ios:a:b:42" with
	 * four fields gives "".
	 */
	public static String getAnswerIDfromUrl(String url) {
		String res = "";
		if (url.length() > URL_REDIRECT_HEAD.length() + 1
				&& url.substring(0, URL_REDIRECT_HEAD.length())
						.equals(URL_REDIRECT_HEAD)) {
			String[] tmp = url.split(":");
			if (tmp.length > 4) {
				res = tmp[3];
			}
		}
		return res;
	}

	/**
	 * Requires more than four characters, so a bare "ios:" is not a redirect while "ios:x" is;
	 * null gives false.
	 */
	public static boolean isRedirected(String url) {
		if (url != null && url.length() > URL_REDIRECT_HEAD.length() + 1)
			return url.substring(0, URL_REDIRECT_HEAD.length()).equals(
					URL_REDIRECT_HEAD);
		else
			return false;
	}

	/**
	 * Same prefix test for "tel": "tel:1" is true, while "tel:" and null are false.
	 */
	public static boolean isDirectedTel(String url) {
		if (url != null && url.length() > URL_REDIRECT_TEL.length() + 1)
			return url.substring(0, URL_REDIRECT_TEL.length()).equals(
					URL_REDIRECT_TEL);
		else
			return false;
	}

	/**
	 * Builds ObjTheme objects from data.themeList; a null or empty string yields an empty list.
	 */
	public static List<ObjTheme> getThemeList(String str) {
		List<ObjTheme> list = new ArrayList<ObjTheme>();

		if (str != null && !str.isEmpty())
			try {
				JSONObject jObj = new JSONObject(str);
				int state = jObj.getInt("state");
				if (state == AppConfig.JSON_SUCCESS) {
					JSONArray jsonArray = jObj.getJSONObject("data")
							.getJSONArray("themeList");

					// Side effect on shared static state: every response with a success state
					// resets AppConfig.threadTotalNum to 40 before any theme is parsed, even when
					// the list turns out empty.
					AppConfig.threadTotalNum = 40;
					LogUtil.d("debugThread", "AppConfig.threadTotalNum: "
							+ AppConfig.threadTotalNum);
					for (int i = 0; i < jsonArray.length(); i++) {
						JSONObject jOTmp = jsonArray.getJSONObject(i);
						ObjTheme threadHNB = new ObjTheme.Builder()
								.threadUrl(jOTmp.getString("url"))
								.title(jOTmp.getString("title"))
								.name(jOTmp.getString("name"))
								.showTime(jOTmp.getString("show_time"))
								.viewNum(jOTmp.getString("view_num"))
								.commentNum(jOTmp.getString("comment_num"))
								.collect(jOTmp.getString("collect"))
								.headUrl(jOTmp.getString("head_url"))
								.essImg(jOTmp.getString("ess_img_410"))
								.threadUrl(jOTmp.getString("url"))
								.threadID(jOTmp.getString("id")).build();

						list.add(threadHNB);
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}

		return list;
	}

	/**
	 * Maps data.activity_info.item elements to ObjActivity in image URL, URL, title order.
	 */
	public static List<ObjActivity> getActivityInfoForAtWelcome(String str) {
		List<ObjActivity> list = new ArrayList<ObjActivity>();

		if (str != null && !str.isEmpty())
			try {
				JSONObject jObj = new JSONObject(str);
				int state = jObj.getInt("state");
				if (state == AppConfig.JSON_SUCCESS) {
					JSONArray jsonArrayActivity = jObj.getJSONObject("data")
							.getJSONObject("activity_info")
							.getJSONArray("item");
					for (int i = 0; i < jsonArrayActivity.length(); i++) {
						JSONObject jOTmp = jsonArrayActivity.getJSONObject(i);
						ObjActivity objActivity = new ObjActivity(jOTmp
								.getString("image_url"), jOTmp
								.getString("url"), jOTmp.getString("title"));
						list.add(objActivity);
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}

		return list;
	}

	/**
	 * Returns the "url" of the first element of data. An empty array makes getJSONObject(0) throw,
	 * which is caught, and then the result is "".
	 */
	public static String getFlashUrl(String str, String resolution) {
		String result = "";
		
		if (str != null && !str.isEmpty()) {
			try {
				JSONObject jObj = new JSONObject(str);
				int state = jObj.getInt("state");
				if (state == AppConfig.JSON_SUCCESS) {
					JSONArray jsonArray = jObj.getJSONArray("data");
					// only the first entry is used
					for (int i = 0; i < 1; i++) {
						JSONObject jOTmp = jsonArray.getJSONObject(i);
						result = jOTmp.getString("url");
						break;
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		
		return result;
	}

	/**
	 * Maps data.house_info.item elements to ObjRealEstate with image URL, URL, title, area and
	 * price, in that argument order.
	 */
	public static List<ObjRealEstate> getHouseInfoForAtWelcome(String str) {
		List<ObjRealEstate> list = new ArrayList<ObjRealEstate>();

		if (str != null && !str.isEmpty())
			try {
				JSONObject jObj = new JSONObject(str);
				int state = jObj.getInt("state");
				if (state == AppConfig.JSON_SUCCESS) {
					JSONArray jsonArrayActivity = jObj.getJSONObject("data")
							.getJSONObject("house_info").getJSONArray("item");
					for (int i = 0; i < jsonArrayActivity.length(); i++) {
						JSONObject jOTmp = jsonArrayActivity.getJSONObject(i);
						ObjRealEstate objRealEstate = new ObjRealEstate(jOTmp
								.getString("image_url"), jOTmp
								.getString("url"), jOTmp.getString("title"),
								jOTmp.getString("area"), jOTmp
										.getString("price"));
						list.add(objRealEstate);
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}

		return list;
	}

	/**
	 * Reads "key_cod_json" from preferences and maps each data element to ObjCOD; an empty store
	 * gives an empty list.
	 */
	public static List<ObjCOD> getCODList(Context context) {
		List<ObjCOD> list = new ArrayList<ObjCOD>();
		String jsonStr = AgSP.getStringFromSP(context,
				"key_cod_json", "");
		if (jsonStr != null && !jsonStr.isEmpty())
			try {
				JSONObject jObj = new JSONObject(jsonStr);
				if (jObj.getInt("state") == AppConfig.JSON_SUCCESS) {

					JSONArray jsonArrayActivity = jObj.getJSONArray("data");
					for (int i = 0; i < jsonArrayActivity.length(); i++) {
						JSONObject jOTmp = jsonArrayActivity.getJSONObject(i);
						ObjCOD objCOD = new ObjCOD(jOTmp
								.getString("image_url"), jOTmp
								.getString("url"), jOTmp.getString("title"));
						list.add(objCOD);
					}
				}

			} catch (JSONException e) {
				e.printStackTrace();
			}

		return list;
	}

	/**
	 * The ObjPromotion arguments go image URL, title, URL, isnew, seenum, type; title precedes URL
	 * here, unlike the other model constructors in this class.
	 */
	public static List<ObjPromotion> getActivityList(String string) {
		List<ObjPromotion> list = new ArrayList<ObjPromotion>();
		if (string != null && !string.isEmpty())
			try {
				JSONObject jObj = new JSONObject(string);
				if (jObj.getInt("state") == AppConfig.JSON_SUCCESS) {
					JSONArray jsonArrayActivity = jObj.getJSONArray("data");
					for (int i = 0; i < jsonArrayActivity.length(); i++) {
						JSONObject jOTmp = jsonArrayActivity.getJSONObject(i);
						ObjPromotion objPromotion = new ObjPromotion(jOTmp
								.getString("image_url"), jOTmp
								.getString("title"), jOTmp.getString("url"),
								jOTmp.getString("isnew"), jOTmp
										.getString("seenum"), jOTmp
										.getString("type"));
						list.add(objPromotion);
					}
				}

			} catch (JSONException e) {
				e.printStackTrace();
			}

		return list;
	}

	/**
	 * Same as getActivityList(String) but uses the five-argument constructor without "type", so a
	 * response lacking "type" still parses.
	 */
	public static List<ObjPromotion> getHomeActivityList(String string) {
		List<ObjPromotion> list = new ArrayList<ObjPromotion>();
		if (string != null && !string.isEmpty())
			try {
				JSONObject jObj = new JSONObject(string);
				if (jObj.getInt("state") == AppConfig.JSON_SUCCESS) {
					JSONArray jsonArrayActivity = jObj.getJSONArray("data");
					for (int i = 0; i < jsonArrayActivity.length(); i++) {
						JSONObject jOTmp = jsonArrayActivity.getJSONObject(i);
						ObjPromotion objPromotion = new ObjPromotion(jOTmp
								.getString("image_url"), jOTmp
								.getString("title"), jOTmp.getString("url"),
								jOTmp.getString("isnew"), jOTmp
										.getString("seenum"));
						list.add(objPromotion);
					}
				}

			} catch (JSONException e) {
				e.printStackTrace();
			}
		return list;
	}

	/**
	 * Reads the stored activity JSON and delegates to the String overload.
	 */
	public static List<ObjPromotion> getActivityList(Context context) {
		String string = AgSP.getStringFromSP(context,
				"key_activity_json", "");
		return getActivityList(string);
	}

	/**
	 * Takes the last path segment and keeps the text before its first dot, then adds ".jpg". So
	 * ".../abc.png" gives "abc.jpg" and "a.b.png" gives "a.jpg". "ess" is used only when no
	 * segment remains, as for "/".
	 */
	public static String getImgNameFromUrl(String url) {
		String res = "ess";
		String[] strs = url.split("/");
		if (strs.length > 0) {
			String[] tmp = strs[strs.length - 1].split("\\.");
			if (tmp.length > 0)
				res = tmp[0];
		}

		return res + ".jpg";
	}

	/**
	 * Same extraction as getImgNameFromUrl without the ".jpg" suffix.
	 */
	public static String getImgNameWithoutType(String url) {
		String res = "ess";
		String[] strs = url.split("/");
		if (strs.length > 0) {
			String[] tmp = strs[strs.length - 1].split("\\.");
			if (tmp.length > 0)
				res = tmp[0];
		}

		return res;
	}

	/**
	 * params[0] selects the action and params[1..] are the values, in positional order. Ask,
	 * answer and comment need five entries, collect and cancel need three, and the profile update
	 * needs eight. A short array throws before res is assigned; the catch then leaves "". The
	 * tribe, QA and unknown actions return "".
	 */
	public static String getPostString(Context context, String[] params) {
		String res = "";

		try {
			int index;
			// A String switch needs compile-time constant case labels, so these AppConfig URL
			// constants must stay constant strings; a null params[0] throws here and is caught,
			// giving "".
			switch (params[0]) {
			case AppConfig.URL_TAG_TRIBE:
				index = 1;
				break;
			case AppConfig.URL_TAG_QA:
				index = 0;
				break;
			case AppConfig.URL_QA_ASK:
				index = 2;
				break;
			case AppConfig.URL_QA_ANSWER:
				index = 3;
				break;
			case AppConfig.URL_COMMENT_THEME:
				index = 4;
				break;
			case AppConfig.URL_COLLECT_THEME:
				index = 5;
				break;
			case AppConfig.URL_CANCEL_COLLECT_THEME:
				index = 6;
				break;
			case AppConfig.URL_PERSON_INFO_UPDATE:
				index = 7;
				break;

			default:
				index = -1;
				break;
			}
			switch (index) {
			case 1:
				res = "";
				break;
			case 2: {
				res = "t=" + encodeStringByUTF8(params[1]) + "&c="
						+ encodeStringByUTF8(params[2])
						+ "&label=" + encodeStringByUTF8(params[3])
						+ "&id=" + encodeStringByUTF8(params[4]);
			}
				break;
			case 3:
				res = "content=" + encodeStringByUTF8(params[1])
						+ "&question_id=" + encodeStringByUTF8(params[2])
						+ "&answer_id=" + encodeStringByUTF8(params[3])
						+ "&id=" + encodeStringByUTF8(params[4]);
				break;
			case 4:
				res = "id=" + encodeStringByUTF8(params[1]) + "&theme_id="
						+ encodeStringByUTF8(params[2]) + "&comment_id="
						+ encodeStringByUTF8(params[3]) + "&content="
						+ encodeStringByUTF8(params[4]);
				break;
			// Collecting and uncollecting a theme send the same two fields and differ only by the
			// URL they are posted to.
			case 5:
			case 6:
				res = "id=" + encodeStringByUTF8(params[1]) + "&theme_id="
						+ encodeStringByUTF8(params[2]);

				break;
			case 7: {
				// Turns the comma-separated nation codes into repeated "im_nation[]" fields joined
				// by '&'. "3,7" gives "im_nation[]=3&im_nation[]=7". An empty string splits to one
				// empty code and gives "im_nation[]=".
				String[] codes = params[7].split(",");
				String imStr = "";
				if (codes.length > 1) {
					for (int j = 0; j < codes.length - 1; j++) {
						LogUtil.d("debug", codes[j]);
						imStr += "im_nation[]=" + encodeStringByUTF8(codes[j])
								+ "&";
					}
					imStr += "im_nation[]="
							+ encodeStringByUTF8(codes[codes.length - 1]);
				} else if (codes.length == 1) {
					imStr += "im_nation[]=" + encodeStringByUTF8(codes[0]);
				}

				res = "id=" + encodeStringByUTF8(params[1]) + "&username="
						+ encodeStringByUTF8(params[2]) + "&motto="
						+ encodeStringByUTF8(params[3]) + "&indroduction="
						+ encodeStringByUTF8(params[4]) + "&hobby="
						+ encodeStringByUTF8(params[5]) + "&im_state="
						+ encodeStringByUTF8(params[6]) + "&" + imStr;
			}
				break;

			default:
				break;
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		LogUtil.d("debugPostStr", "postStr: " + res);
		return res;
	}

	/**
	 * Joins each image's encoded remote path as an "img_list[]" field with '&'. Two images give
	 * "img_list[]=a&img_list[]=b", and an empty list gives "". Encoding errors propagate to the
	 * caller.
	 */
	public static String getUploadRealUrl(ArrayList<ObjImage> list)
			throws UnsupportedEncodingException {

		String result = encodeStringByUTF8("");
		if (list.size() > 1) {
			for (int i = 0; i < list.size() - 1; i++) {
				result += "img_list[]="
						+ encodeStringByUTF8(list.get(i).getRemotePath()) + "&";
			}
			result += "img_list[]="
					+ encodeStringByUTF8(list.get(list.size() - 1)
							.getRemotePath());
		} else if (list.size() == 1)
			result += "img_list[]="
					+ encodeStringByUTF8(list.get(0).getRemotePath());
		return result;
	}

	/**
	 * Applies form encoding, so a space becomes '+' and '&' becomes "%26", which keeps values from
	 * splitting the POST body.
	 */
	private static String encodeStringByUTF8(String param)
			throws UnsupportedEncodingException {
		return URLEncoder.encode(param, ENCODE_UTF8);
	}

	/**
	 * 将字符串转成MD5值
	 */
	public static final String md5(String string) {
		try {
			// Create MD5 Hash
			MessageDigest digest = MessageDigest.getInstance("MD5");
			// getBytes uses the platform default charset, which is UTF-8 on Android, so non-ASCII
			// input hashes as its UTF-8 bytes.
			digest.update(string.getBytes());
			byte messageDigest[] = digest.digest();

			// Create Hex String
			StringBuilder hexString = new StringBuilder();
			for (byte aMessageDigest : messageDigest) {
				// Masking with 0xFF turns the signed byte into 0-255, and the padding keeps two
				// digits per byte. A byte of 10 gives "a", which is padded to "0a", so the result
				// is always 32 lowercase hex characters.
				String h = Integer.toHexString(0xFF & aMessageDigest);
				while (h.length() < 2)
					h = "0" + h;
				hexString.append(h);
			}
			return hexString.toString();

		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
		// Reached only if the MD5 algorithm is unavailable.
		return "";
	}

	/**
	 * Returns AppConfig.DEFAULT_FOLDER unchanged.
	 */
	public static String getDefaultFolder() {
		return AppConfig.DEFAULT_FOLDER;
	}

}
