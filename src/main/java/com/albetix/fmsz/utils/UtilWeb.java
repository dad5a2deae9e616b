/*
 * Network helpers: a connectivity check, saving a bitmap as a JPEG file, and downloading an image
 * that is cached to disk through that save. The last helper posts a local file as a multipart
 * upload, with the session cookie and user agent read from AgSP.
 */
package com.albetix.fmsz.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

public class UtilWeb {

	public static boolean isOnline(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo netInfo = cm.getActiveNetworkInfo();
		// A network that is still connecting counts as online, so a request made right after this
		// can still fail.
		if (netInfo != null && netInfo.isConnectedOrConnecting()) {
			return true;
		}
		return false;
	}

	/**
	 * 图片以JPEG（质量85）保存到path
	 */
	public static void saveImageToLocal(Bitmap bitmap, String path) {
		FileOutputStream fos = null;
		try {
			// Opening the stream truncates any file already at path.
			fos = new FileOutputStream(path);
			bitmap.compress(Bitmap.CompressFormat.JPEG, 85, fos);
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (fos != null) {
				try {
					fos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * 下载strUrl的图片，保存到path并返回
	 */
	public static Bitmap downloadUrl(String strUrl, String path) throws IOException {
		// Goes through the default URL connection, so the JVM's http proxy properties apply; the
		// tests route requests this way.
		InputStream is = new URL(strUrl).openStream();
		Bitmap bitmap;
		try {
			bitmap = BitmapFactory.decodeStream(is);
		} finally {
			is.close();
		}
		// decodeStream gives null for data that is not an image; then nothing is written and null
		// is returned.
		if (bitmap != null) {
			saveImageToLocal(bitmap, path);
		}
		return bitmap;
	}

	/**
	 * 以multipart/form-data（字段file）上传本地文件filePath到urlStr，返回服务器的回复
	 */
	public static String uploadPic(Activity activity, String urlStr, String filePath) throws IOException {
		// The boundary changes with the clock, which makes it unlikely to occur inside the file's
		// bytes.
		String boundary = "----FMSZBoundary" + System.currentTimeMillis();
		File file = new File(filePath);

		HttpURLConnection conn = (HttpURLConnection) new URL(urlStr).openConnection();
		conn.setRequestMethod("POST");
		conn.setUseCaches(false);
		conn.setDoInput(true);
		conn.setDoOutput(true);
		conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
		// The stored session id goes out as the HNBSESSIONID cookie; with no stored id the cookie
		// value is empty.
		conn.setRequestProperty("Cookie", "HNBSESSIONID=" + AgSP.getStringFromSP(activity, "key_session_id", ""));
		conn.setRequestProperty("User-Agent", AgSP.getStringFromSP(activity, "key_user_agent", "") +
				"App_Android_Vendor_1.1.7_FMSZ");

		DataOutputStream out = new DataOutputStream(conn.getOutputStream());
		// Part header: the opening boundary, then the form field file with the file's own name,
		// then a JPEG content type whatever the file really is; the blank line ends the headers.
		out.write(("--" + boundary + "\r\n"
				+ "Content-Disposition: form-data; name=\"file\"; filename=\"" + file.getName() + "\"\r\n"
				+ "Content-Type: image/jpeg\r\n\r\n").getBytes("UTF-8"));
		FileInputStream fis = new FileInputStream(file);
		try {
			byte[] buffer = new byte[4096];
			int len;
			// Copies the file into the body in 4096-byte chunks.
			while ((len = fis.read(buffer)) != -1) {
				out.write(buffer, 0, len);
			}
		} finally {
			fis.close();
		}
		// The boundary with two trailing dashes closes the multipart body.
		out.write(("\r\n--" + boundary + "--\r\n").getBytes("UTF-8"));
		out.flush();
		out.close();

		// getInputStream throws IOException on an HTTP error status, so failures reach the caller;
		// reply lines are joined without their line breaks.
		BufferedReader rd = new BufferedReader(new InputStreamReader(conn.getInputStream()));
		StringBuffer sb = new StringBuffer();
		String line;
		while ((line = rd.readLine()) != null) {
			sb.append(line);
		}
		rd.close();
		return sb.toString();
	}
}
