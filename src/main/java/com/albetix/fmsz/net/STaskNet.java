/*
 * Base AsyncTask for the app's HTTP work. It offers blocking helpers that POST form strings to
 * server URLs and return the body, download images to local JPEG files, and build URL-encoded and
 * signed request fields. Subclasses override doInBackground and call these helpers from the
 * background thread or from threads they start themselves. getJsonString sends the stored session
 * ID as a cookie and replaces it from the reply's Set-Cookie header once per day of the year,
 * using the AgSP keys key_session_id and key_user_launch_date. It returns an empty string on I/O
 * failure instead of throwing.
 */
package com.albetix.fmsz.net;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;

import com.albetix.fmsz.AppConfig;
import com.albetix.fmsz.utils.AgSP;
import com.albetix.fmsz.utils.HelloJni;
import com.albetix.fmsz.utils.LogUtil;
import com.albetix.fmsz.utils.RSAHelper;
import com.albetix.fmsz.utils.UtilStr;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Calendar;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class STaskNet  extends AsyncTask<String, Void, String>{
	 public String ENCODE_UTF8 = "UTF-8";
	/**
	 * Connect timeout of 50000 ms, or 50 s, used by the three-argument getJsonString.
	 */
	private static int connTimeOut = 50000;
	/**
	 * Read timeout of 15000 ms used by the three-argument getJsonString.
	 */
	private static int readTimeOut = 15000;
	private String sessionID = "";
	/**
	 * Day of year, 1 to 366, captured once when the task object is built. getJsonString compares
	 * it with the stored launch day to decide when to refresh the session ID.
	 */
	int day = Calendar.getInstance().get(Calendar.DAY_OF_YEAR);


	/**
	 * Returns null here; subclasses replace it with their own work.
	 */
	@Override
	protected String doInBackground(String... params) {
		return null;
	}

	/**
	 * Starts four independent threads and returns at once. Each thread posts an empty body to one
	 * tag-list URL and stores the reply under its own preference key. Empty replies are not saved,
	 * so a failed request keeps whatever JSON was stored before.
	 */
	public final void initAllTag(final Context context) {
		
		// get domestic nation list
		new Thread(new Runnable() {
			public void run() {
				String urlStr = AppConfig.URL_TAG_NATION;
				String JS = getJsonString(context, urlStr, "");			
				if (!JS.isEmpty()) {
					AgSP.putStringToSP(context, "key_nation_tag_json", JS);
				}

			}
			
		}).start();
		
		// get qa tag list
		new Thread(new Runnable() {
			public void run() {
				String urlStr = AppConfig.URL_TAG_QA;
				String JS = getJsonString(context, urlStr, "");			
				if (!JS.isEmpty()) {
					AgSP.putStringToSP(context, "key_qa_tag_json", JS);
				}

			}
			
		}).start();
		
		// get tribe tag list
		new Thread(new Runnable() {
			public void run() {
				String urlStr = AppConfig.URL_TAG_TRIBE;
				String JS = getJsonString(context, urlStr, "");			
				if (!JS.isEmpty()) {
					AgSP.putStringToSP(context, "key_tribe_tag_json", JS);
				}

			}
			
		}).start();
		
		//get domestic nation daily tag list
		new Thread(new Runnable() {
			public void run() {
				String urlStr = AppConfig.URL_DAILY_NATION_TAG;
				String JS = getJsonString(context, urlStr, "");			
				if (!JS.isEmpty()) {
					AgSP.putStringToSP(context, "key_nation_daily_tag_json", JS);
				}

			}
			
		}).start();
	}

	
	/**
	 * 1. send postStr to urlStr by post method. 2. return the response as a json string.
	 */
	public final String getJsonString(Context activity, String urlStr, String postStr, int  timeOut) {
		// Same exchange as the three-argument overload, except that timeOut in milliseconds sets
		// both the connect and the read timeout. For example, 3000 gives up after 3 s at either
		// stage.
		try {
			// An empty stored ID is still sent, as HNBSESSIONID= with no value, and it also forces
			// the refresh further down.
			String localSessionID = AgSP.getStringFromSP(activity, "key_session_id", "");
			// The timestamps taken around each stage only feed debug logs of elapsed milliseconds.
			long timebefore = System.currentTimeMillis();
			LogUtil.d("debugSession", "before openConnection: " + timebefore);

			URL url = new URL(urlStr);
			HttpURLConnection conn = (HttpURLConnection) url.openConnection();
			LogUtil.d("debug", "object conn's hashcode: " + conn.hashCode());
			long timeOpenConnection = System.currentTimeMillis();
			LogUtil.d("debugSession", "time of openConnection: " + (timeOpenConnection - timebefore));
			
			
			conn.setConnectTimeout(timeOut);
			conn.setReadTimeout(timeOut);
			// POST with output enabled, so that the body can be written; caching is off, so each
			// call reaches the server.
			conn.setRequestMethod("POST");

			conn.setUseCaches(false);
			conn.setDoInput(true);
			conn.setDoOutput(true);
			
			
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			conn.setRequestProperty("Cookie", "HNBSESSIONID=" + localSessionID);
			
			// The stored user agent, or an empty string if none is stored, gets the fixed app
			// suffix appended.
			conn.setRequestProperty("User-Agent", AgSP.getStringFromSP(activity, "key_user_agent", "") + 
					"App_Android_Vendor_1.1.7_FMSZ");

			conn.connect();
			long timeConnected = System.currentTimeMillis();
			LogUtil.d("debugSession", "time of connected: " + (timeConnected - timeOpenConnection));
			// send data to server.
			DataOutputStream dataop = new DataOutputStream(conn.getOutputStream());
			// writeBytes keeps only the low eight bits of each char, so postStr must already be
			// ASCII, as URLEncoder output is.
			dataop.writeBytes(postStr);
			dataop.flush();
			dataop.close();		
			long timePostStr = System.currentTimeMillis();
			LogUtil.d("debugSession", "time of post to php: " + (timePostStr - timeConnected));
			// receive data from server
			InputStream is = conn.getInputStream();
			BufferedReader rd = new BufferedReader(new InputStreamReader(is));
			StringBuffer sb = new StringBuffer();
			String line;
			// readLine drops line breaks, so a multi-line reply comes back joined into one line.
			while ((line = rd.readLine()) != null) {
				sb.append(line);
			}
			rd.close();
			// The default of 400 lies outside the day-of-year range 1 to 366, so a run with no
			// stored date always takes the refresh branch.
			int prefDay = AgSP.getIntFromSP(activity, "key_user_launch_date", 400);
			// The current session is kept only when an ID is stored and the stored date equals
			// today's day of year. For example, stored day 45 with today at 46 fetches a new ID.
			if (!localSessionID.isEmpty()  && day == prefDay) {
				//local session ID exist and launch today
				
			} else {
				//first time to launch app or new day
				Map< String, List<String> > headerFields = conn.getHeaderFields();
				// The Set-Cookie values of this reply are reduced to an ID by
				// UtilStr.getSessionIDString and saved with today's day, so later calls that day
				// reuse that ID.
				List<String> cookies = headerFields.get("Set-Cookie");
				AgSP.putStringToSP(activity, "key_session_id", UtilStr.getSessionIDString(cookies));
				AgSP.putIntToSP(activity, "key_user_launch_date", day);
				LogUtil.d("debugSession", "server session ID updated");
			}
			long timeReceive = System.currentTimeMillis();
			LogUtil.d("debugSession", "time of receive data: " + (timeReceive - timePostStr));
			// Reached only after a full read; an IOException from connect, write or read falls
			// through to the empty-string return.
			return sb.toString();
			
		} catch (java.net.SocketTimeoutException e) {
			LogUtil.e("debugE", "socket time out");
			e.printStackTrace();
		}catch (IOException e) {
			e.printStackTrace();
		}

		// An empty string signals failure, and callers test it with isEmpty rather than for null.
		return "";

	}
	
	
	/**
	 * POSTs postStr to urlStr with the 50 s connect and 15 s read defaults and returns the reply
	 * body, or an empty string on I/O failure. The session cookie handling is the same as in the
	 * four-argument overload.
	 */
	public final String getJsonString(Context activity, String urlStr, String postStr) {
		
		try {
			String localSessionID = AgSP.getStringFromSP(activity, "key_session_id", "");
			long timebefore = System.currentTimeMillis();
			LogUtil.d("debugSession", "before openConnection: " + timebefore);

			URL url = new URL(urlStr);
			HttpURLConnection conn = (HttpURLConnection) url.openConnection();
			LogUtil.d("debug", "object conn's hashcode: " + conn.hashCode());
			long timeOpenConnection = System.currentTimeMillis();
			LogUtil.d("debugSession", "time of openConnection: " + (timeOpenConnection - timebefore));
			
			
			conn.setConnectTimeout(connTimeOut);
			conn.setReadTimeout(readTimeOut);
			conn.setRequestMethod("POST");

			conn.setUseCaches(false);
			conn.setDoInput(true);
			conn.setDoOutput(true);

			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			conn.setRequestProperty("Cookie", "HNBSESSIONID=" + localSessionID);
			conn.setRequestProperty("User-Agent", AgSP.getStringFromSP(activity, "key_user_agent", "") + 
					"App_Android_Vendor_1.1.7_FMSZ");

			conn.connect();
			long timeConnected = System.currentTimeMillis();
			LogUtil.d("debugSession", "time of connected: " + (timeConnected - timeOpenConnection));
			// send data to server.
			DataOutputStream dataop = new DataOutputStream(conn.getOutputStream());
			dataop.writeBytes(postStr);
			dataop.flush();
			dataop.close();		
			long timePostStr = System.currentTimeMillis();
			LogUtil.d("debugSession", "time of post to php: " + (timePostStr - timeConnected));
			// receive data from server
			InputStream is = conn.getInputStream();
			BufferedReader rd = new BufferedReader(new InputStreamReader(is));
			StringBuffer sb = new StringBuffer();
			String line;
			while ((line = rd.readLine()) != null) {
				sb.append(line);
			}
			rd.close();
			int prefDay = AgSP.getIntFromSP(activity, "key_user_launch_date", 400);
			if (!localSessionID.isEmpty()  && day == prefDay) {
				//local session ID exist and launch today
				
			} else {
				//first time to launch app or new day
				Map< String, List<String> > headerFields = conn.getHeaderFields();
				List<String> cookies = headerFields.get("Set-Cookie");
				AgSP.putStringToSP(activity, "key_session_id", UtilStr.getSessionIDString(cookies));
				AgSP.putIntToSP(activity, "key_user_launch_date", day);
				LogUtil.d("debugSession", "server session ID updated");
			}
			long timeReceive = System.currentTimeMillis();
			LogUtil.d("debugSession", "time of receive data: " + (timeReceive - timePostStr));
			return sb.toString();
			
		} catch (java.net.SocketTimeoutException e) {
			LogUtil.e("debugE", "socket time out");
			e.printStackTrace();
		}catch (IOException e) {
			e.printStackTrace();
		}

		return "";

	}
	
	

	/**
	 * Looks only at the active network: true while it is connected or still connecting, false when
	 * there is none.
	 */
	public final boolean isOnline(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo netInfo = cm.getActiveNetworkInfo();
		if (netInfo != null && netInfo.isConnectedOrConnecting()) {
			return true;
		}
		return false;
	}

	/**
	 * download image by input image url
	 * @param strUrl
	 * @param imgPath
	 * @throws IOException
	 */
	public final void downloadImage(String strUrl, String imgPath) throws IOException {
		// The downloaded stream is decoded to a bitmap and re-encoded as JPEG at quality 85, so
		// the saved file is JPEG whatever format the server sent.
		InputStream is = null;
		ByteArrayOutputStream baos = null;
		FileOutputStream fos = null;
		Bitmap bitmap = null;
		try {
			//http get输入流
			is = new URL(strUrl).openStream();

			// decodeStream returns null for data it cannot decode. The compress call then throws,
			// and the catch deletes the file already opened at imgPath.
			bitmap = BitmapFactory.decodeStream(is);
			fos = new FileOutputStream(imgPath);
			//字节输出流
			baos = new ByteArrayOutputStream();

			bitmap.compress(Bitmap.CompressFormat.JPEG, 85, baos);

			byte[] buffer = baos.toByteArray();

			//图片保存到本地
			fos.write(buffer);
			LogUtil.d("debugDownloadUrl", "downloadUrl finished: " + strUrl);
		}catch(Exception e){
			e.printStackTrace();
			// The file is removed only once it has been opened, so an error before that point
			// leaves any existing file at imgPath as it was.
			if (fos != null) {
				new File(imgPath).delete();
			}
		}finally{
			// The streams close in finally on both paths; an error while closing propagates as the
			// declared IOException.
			if(is != null){
				is.close();
			}
			if(baos != null){
				baos.close();
			}
			if(fos != null){
				fos.close();
			}
		}


	}
	
	
	
	/**
	 * Fetches the splash JSON with a 3000 ms timeout. When its state equals
	 * AppConfig.JSON_SUCCESS, it downloads the 800*600 image URL taken from that JSON to
	 * AppConfig.defaultFlashPath, overwriting any earlier file there. Bad JSON or a failed
	 * download is only logged.
	 */
	public void downloadFlashUrl(Context context){
		String jsonStringFlash = getJsonString(context, AppConfig.URL_SPLASH, "", 3000);
		if (jsonStringFlash != null && !jsonStringFlash.isEmpty()) {
			JSONObject jsonObject;
			try {
				jsonObject = new JSONObject(jsonStringFlash);
				LogUtil.d("debugFlash", "jsonObject: " + jsonStringFlash + " state: " + jsonObject.getInt("state"));
				if (jsonObject.getInt("state") == AppConfig.JSON_SUCCESS) {
					String flashUrl;
					try {
						flashUrl = UtilStr.getFlashUrl(jsonStringFlash, "800*600");
						LogUtil.d("debugFlash", "url: " + flashUrl + " AppConfig.defaultFlashPath:" + AppConfig.defaultFlashPath);
						downloadImage(flashUrl, AppConfig.defaultFlashPath);

					} catch (IOException e) {
						e.printStackTrace();
					}	
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}					
		}
	}
	
	

	/**
	 * download image if not cached yet, optionally in a new thread
	 * @param imgUrl
	 * @throws IOException
	 */
	public void startDownLoadThread(final String imgUrl, final String imgLocalPath, Boolean newThread) throws IOException {	
		// An existing file at imgLocalPath is kept as is, and nothing is downloaded. With
		// newThread true the call returns at once and errors are only logged; otherwise it blocks,
		// and close errors from downloadImage reach the caller.
		if (newThread) {
			if (!new File(imgLocalPath).exists()) {
				Thread t = new Thread(new Runnable() {
					public void run() {
						try {
							downloadImage(imgUrl, imgLocalPath);
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				});
				t.start();
			} else {
				LogUtil.d("debug", "img exist: " + imgUrl + " " + imgLocalPath);
			}

		} else {
			if (!new File(imgLocalPath).exists()) {
				downloadImage(imgUrl, imgLocalPath);
			} else {
				LogUtil.d("debug", "img exist: " + imgUrl + " " + imgLocalPath);
			}
			
			
		}

	}
	
	/**
	 * Builds the home request body from params[3] to params[5], each URL-encoded. A params array
	 * shorter than six elements throws ArrayIndexOutOfBoundsException.
	 */
	public String getHomePostString(String... params) throws UnsupportedEncodingException {
		return "shuffling_info=" + encodeStringByUTF8(params[3]) +
				"&activity_info=" +  encodeStringByUTF8(params[4]) +
				"&house_info=" +  encodeStringByUTF8(params[5]);	
		
	}
	
	
	/**
	 * Builds the paging fields from params[6] as start and params[7] as num, so the same params
	 * array must reach eight elements.
	 */
	public String getThreadPostString(String... params) throws UnsupportedEncodingException {
		return "start=" + encodeStringByUTF8(params[6]) +
				"&num=" + encodeStringByUTF8(params[7]);
		
	}
	
	/**
	 * Joins the URL-encoded user, password and server time with colons, for example a:b:12345. The
	 * joined string is RSA-encrypted through RSAHelper and URL-encoded again for the form body.
	 * Fetching the time is a blocking request, so this must run off the main thread.
	 */
	public String getLogKeyStr(Context context, String usr, String psw) throws UnsupportedEncodingException{
		String timeStamp = String.valueOf(getTimeStamp(context));
		String keyStr = encodeStringByUTF8(usr) + ":" + encodeStringByUTF8(psw) +
				":" + encodeStringByUTF8(timeStamp);
		return encodeStringByUTF8(RSAHelper.encrypt(keyStr));
	}


	/**
	 * Uses the reply body from the server-time URL as the timestamp. Long.valueOf throws
	 * NumberFormatException when that reply is empty, as after a network failure, or is not a
	 * plain integer.
	 */
	private long getTimeStamp(Context context) {
		return Long.valueOf(getJsonString(context, AppConfig.URL_SERVER_TIME, ""));		
	}
	
	/**
	 * Percent-encodes param as UTF-8 form data; for example, a space becomes + and & becomes %26.
	 */
	public String encodeStringByUTF8(String param) throws UnsupportedEncodingException {
		return URLEncoder.encode(param,ENCODE_UTF8) ;	
		
	}
	
	/**
	 * Returns the appkey, encryptappkey and port_version fields, starting with &, so they can be
	 * appended to an existing body. appkey is the server time. encryptappkey is the MD5 of the
	 * first MD5 concatenated with the second JNI value, where the first MD5 is taken over the time
	 * joined with the first JNI string. An exception from getTimeStamp reaches the caller, while
	 * an encoding failure yields an empty string.
	 */
	public String getSecPostStr(Context context){
		//Add appkey to http post string
		long currentTime = getTimeStamp(context);
		LogUtil.d("debug", "currentTime: " + currentTime);
		
		String appKey = String.valueOf(currentTime);
		String encryptAppKey = UtilStr.md5(appKey + new HelloJni().stringFromJNI());
		encryptAppKey = UtilStr.md5(encryptAppKey + new HelloJni().mathFromJNI());
		
		LogUtil.d("debug", "appKey: " + appKey);
		LogUtil.d("debug", "encryptAppKey: " + encryptAppKey);
		
		
			
		String secPostStr = "";
		try {
			secPostStr = "&appkey=" + URLEncoder.encode(appKey,"UTF-8") +
					"&encryptappkey=" +  URLEncoder.encode(encryptAppKey,"UTF-8") + 
					"&port_version=" + URLEncoder.encode(AppConfig.PORT_VERSION,"UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return secPostStr;
		
	}


}
