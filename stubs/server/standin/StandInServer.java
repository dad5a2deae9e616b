/*
 * A stand-in for the app's server, which can't be had. It serves, on the JDK's HttpServer, every
 * path the app's native code calls; the app reaches it through the JVM proxy properties
 * http.proxyHost=127.0.0.1 and http.proxyPort=<port>, so only the request path counts, not the host.
 *
 * Sign-in is a plain stand-in: the app RSA-encrypts phone numbers and passwords with a public key
 * whose private half nobody here has, so only what travels in plain is checked (the SMS code, the
 * appkey signature, the HNBSESSIONID session); the SMS code is printed, not sent. Pay is a plain
 * billing stand-in. The content paths do the real work, from an in-memory store seeded from
 * stubs/server-data.json (read from the working directory, the project root).
 *
 * Needs --add-opens jdk.httpserver/com.sun.net.httpserver=ALL-UNNAMED on the JVM: see setCookie.
 */
package standin;

import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Field;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import javax.imageio.ImageIO;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StandInServer implements HttpHandler {

	/** HelloJni.stringFromJNI() and mathFromJNI(): encryptappkey = md5(md5(appkey + S) + M). */
	private static final String STRING_KEY = "YOUR_STRING_KEY", MATH_KEY = "YOUR_MATH_KEY";
	/** The app's public key (HelloJni.sciFromJNI) has a 2014-bit modulus: its RSA blocks are 252 bytes. */
	private static final int RSA_BLOCK = 252;
	private static final String UPLOAD_HOST = "http://www.sample-host.example";
	/** The fields of a thread that /index/getHomeThemeForApp answers (UtilStr.getThemeList). */
	private static final String[] THEME_FIELDS = { "id", "url", "title", "name", "show_time", "view_num",
			"comment_num", "collect", "head_url", "ess_img_410" };

	private static class Session {
		String userId; // the logged-in user, or null
		String phone; // the number the last SMS code went to
		String code; // the last SMS code issued
		boolean checked; // the code passed /user_register/checkVcode
	}

	private final HttpServer server;
	private final JSONObject store;
	private final Map<String, Session> sessions = new HashMap<String, Session>();
	private final Map<String, String> smsCodes = new HashMap<String, String>();
	private final Map<String, byte[]> uploads = new HashMap<String, byte[]>();
	private final Random random = new SecureRandom();
	private int nextId = 1000;

	private StandInServer(int port) throws IOException, JSONException {
		store = new JSONObject(new String(Files.readAllBytes(Paths.get("stubs", "server-data.json")), "UTF-8"));
		JSONArray themes = store.getJSONArray("themes");
		for (int i = 0; i < themes.length(); i++) {
			themes.getJSONObject(i).put("comments", new JSONArray()).put("collectors", new JSONArray());
		}
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", this);
	}

	/** Starts a server on 127.0.0.1; port 0 takes any free port. */
	public static StandInServer start(int port) throws IOException, JSONException {
		StandInServer s = new StandInServer(port);
		s.server.start();
		return s;
	}

	public int port() {
		return server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}

	/** The last SMS code issued for this phone number, or null. */
	public synchronized String smsCode(String phone) {
		return smsCodes.get(phone);
	}

	/** The whole store (users, themes with their comments and collectors, questions...) as JSON. */
	public synchronized String dump() {
		return store.toString();
	}

	public static void main(String[] args) throws Exception {
		StandInServer s = start(Integer.parseInt(args[0]));
		System.out.println("[stand-in] server on 127.0.0.1:" + s.port()
				+ "; point the app at it with -Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=" + s.port());
	}

	@Override
	public void handle(HttpExchange ex) throws IOException {
		try {
			String path = ex.getRequestURI().getPath();
			byte[] body = readAll(ex.getRequestBody());
			synchronized (this) {
				Session s = session(ex);
				Map<String, List<String>> f = form(ex, body);
				JSONObject json;
				if (uploads.containsKey(path)) {
					send(ex, "image/jpeg", uploads.get(path));
				} else if (path.toLowerCase().matches(".*\\.(jpg|jpeg|png)")) {
					send(ex, "image/png", placeholder(path));
				} else if (path.equals("/tools/cgiKey")) {
					send(ex, "text/plain", String.valueOf(now()).getBytes("UTF-8"));
				} else if ((json = answer(path, f, s, ex, body)) != null) {
					send(ex, "application/json; charset=utf-8", json.toString().getBytes("UTF-8"));
				} else {
					send(ex, "text/html; charset=utf-8", page(path, f, s).getBytes("UTF-8"));
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			ex.sendResponseHeaders(500, -1);
		} finally {
			ex.close();
		}
	}

	/** The JSON answer of a path, or null for a path that is a web page. */
	private JSONObject answer(String path, Map<String, List<String>> f, Session s, HttpExchange ex, byte[] body)
			throws Exception {
		switch (path) {
		case "/app_index/mainInfo":
			return ok(new JSONObject().put("shuffling_info", store.getJSONArray("shuffling"))
					.put("activity_info", new JSONObject().put("item", store.getJSONArray("promotions")))
					.put("house_info", new JSONObject().put("item", store.getJSONArray("house"))));
		case "/index/getHomeThemeForApp":
			return themeList(f);
		case "/cnd/getCODMainInfo":
			return ok(store.getJSONArray("cod"));
		case "/cnd/getActivityInfo":
			return ok(store.getJSONArray("promotions"));
		case "/cnd/getSplashPic":
			return ok(store.getJSONArray("splash"));
		case "/Personal_Userinfo/getAllNation":
			return ok(store.getJSONArray("nations"));
		case "/qa_question/tag":
			return ok(new JSONObject().put("tag", store.getJSONArray("qa_tags")));
		case "/tribe/getTribeList":
			return ok(store.getJSONArray("tribes"));
		case "/cnd/getallcodnation":
			return ok(store.getJSONArray("cod_nations"));
		case "/user_register/vcodeSafe":
			return sendCode(f, s);
		case "/user_register/checkVcode":
			if (s.code == null || !s.code.equals(first(f, "vcode")) || !first(f, "mobile_num").equals(s.phone)) {
				return no("验证码错误");
			}
			s.checked = true;
			return ok("验证码正确");
		case "/user_register/registerSafe":
			return register(f, s);
		case "/user_login/loginSafe":
			return login(f, s);
		case "/user_login/logoutApp":
			s.userId = null;
			return ok("已退出登录");
		case "/user_login/verifyUserInfo":
			return s.userId == null ? no("请先登录") : ok(find("users", s.userId));
		case "/user_register/resetPwdSafe":
			// The new password travels RSA-encrypted: only the checked code can be verified.
			if (!s.checked || !s.code.equals(first(f, "vcode"))) {
				return no("验证码错误");
			}
			s.checked = false;
			s.code = null;
			return ok("密码已重置");
		case "/personal_setpwd/resetPwdSafe": {
			String why = notMember(f, s);
			return why != null ? no(why) : ok("密码已修改");
		}
		case "/personal_userinfo/updateUserInfo":
			return updateUser(f, s);
		case "/personal_userinfo/saveHeadImg":
			return saveHead(ex, body, s);
		case "/comment/saveSafe":
			return comment(f, s);
		case "/theme/collectTheme":
			return collect(f, s, true);
		case "/theme/cancelCollectTheme":
			return collect(f, s, false);
		case "/qa_question/save.html":
			return ask(f, s);
		case "/qa_answer/save.html":
			return answerQuestion(f, s);
		case "/pay/getVisaPayInfo":
			return payInfo(f);
		default:
			return null;
		}
	}

	private JSONObject themeList(Map<String, List<String>> f) throws JSONException {
		int start = Math.max(number(f, "start", 0), 0);
		int num = number(f, "num", 8);
		JSONArray all = store.getJSONArray("themes");
		JSONArray list = new JSONArray();
		for (int i = start; i < all.length() && i < start + num; i++) {
			list.put(new JSONObject(all.getJSONObject(i), THEME_FIELDS));
		}
		return ok(new JSONObject().put("themeList", list));
	}

	// ---- sign-in ----

	/** The phone number travels in plain here (STaskNetUser tag_vcode / tag_psw_one). */
	private JSONObject sendCode(Map<String, List<String>> f, Session s) throws JSONException {
		if (!signed(f)) {
			return no("请求校验失败");
		}
		String phone = first(f, "mobile_num");
		if (!phone.matches("\\d{11}")) {
			return no("请输入正确的手机号码");
		}
		boolean known = userByPhone(phone) != null;
		if (first(f, "vcode_type").equals("need_new") && known) {
			return no("该手机号已注册");
		}
		if (first(f, "vcode_type").equals("need_exist") && !known) {
			return no("该手机号尚未注册");
		}
		s.phone = phone;
		s.code = String.format("%06d", random.nextInt(1000000));
		s.checked = false;
		smsCodes.put(phone, s.code);
		System.out.println("[stand-in] SMS code for " + phone + ": " + s.code);
		return ok("验证码已发送");
	}

	/** The number travels RSA-encrypted here: the account is keyed by the number the code went to. */
	private JSONObject register(Map<String, List<String>> f, Session s) throws JSONException {
		if (s.code == null || !s.code.equals(first(f, "vcode"))) {
			return no("验证码错误");
		}
		if (userByPhone(s.phone) != null) {
			return no("该手机号已注册");
		}
		JSONObject u = new JSONObject().put("id", String.valueOf(nextId++))
				.put("name", "用户" + s.phone.substring(7)).put("motto", "").put("indroduction", "")
				.put("hobby", "").put("im_state", "WANT_IM").put("im_nation", "")
				.put("head_url", "http://cache.sample-host.example/images/head/default.png")
				.put("mobile_num", s.phone);
		store.getJSONArray("users").put(u);
		s.userId = u.getString("id");
		s.code = null;
		return ok(u);
	}

	/**
	 * log_key is RSA(phone:password:time), unreadable here: a well-formed one logs in the account of
	 * the number this session got a code for (refused when that number has none), else the first
	 * account of the data file.
	 */
	private JSONObject login(Map<String, List<String>> f, Session s) throws JSONException {
		if (!isRsaBlock(first(f, "log_key"))) {
			return no("登录信息有误，请重新登录");
		}
		JSONObject u = s.phone == null ? store.getJSONArray("users").getJSONObject(0) : userByPhone(s.phone);
		if (u == null) {
			return no("该手机号尚未注册");
		}
		s.userId = u.getString("id");
		return ok(u);
	}

	// ---- profile ----

	private JSONObject updateUser(Map<String, List<String>> f, Session s) throws JSONException {
		String why = notMember(f, s);
		if (why != null) {
			return no(why);
		}
		String nations = "";
		List<String> codes = f.containsKey("im_nation[]") ? f.get("im_nation[]") : new ArrayList<String>();
		for (String code : codes) {
			if (!code.isEmpty()) {
				nations += (nations.isEmpty() ? "" : ",") + code;
			}
		}
		JSONObject u = find("users", s.userId);
		u.put("name", first(f, "username")).put("motto", first(f, "motto"))
				.put("indroduction", first(f, "indroduction")).put("hobby", first(f, "hobby"))
				.put("im_state", first(f, "im_state")).put("im_nation", nations);
		return ok(u);
	}

	/** A multipart/form-data upload (UtilWeb.uploadPic, part "file"), served back under /upload/. */
	private JSONObject saveHead(HttpExchange ex, byte[] body, Session s) throws JSONException {
		if (s.userId == null) {
			return no("请先登录");
		}
		byte[] file = filePart(ex.getRequestHeaders().getFirst("Content-Type"), body);
		if (file == null || file.length == 0) {
			return no("请选择图片");
		}
		String path = "/upload/head/" + s.userId + "_" + (nextId++) + ".jpg";
		uploads.put(path, file);
		find("users", s.userId).put("head_url", UPLOAD_HOST + path);
		return ok(new JSONObject().put("real_url", UPLOAD_HOST + path));
	}

	// ---- threads and Q&A ----

	private JSONObject comment(Map<String, List<String>> f, Session s) throws JSONException {
		if (!signed(f)) {
			return no("请求校验失败");
		}
		String why = notMember(f, s);
		if (why != null) {
			return no(why);
		}
		JSONObject theme = find("themes", first(f, "theme_id"));
		if (theme == null) {
			return no("帖子不存在");
		}
		if (first(f, "content").trim().isEmpty()) {
			return no("请输入评论内容");
		}
		JSONObject c = addReply(theme.getJSONArray("comments"), "comment_id", first(f, "comment_id"),
				first(f, "content"), s.userId);
		if (c == null) {
			return no("回复的评论不存在");
		}
		theme.put("comment_num", theme.getInt("comment_num") + 1);
		return ok(c);
	}

	private JSONObject collect(Map<String, List<String>> f, Session s, boolean like) throws JSONException {
		String why = notMember(f, s);
		if (why != null) {
			return no(why);
		}
		JSONObject theme = find("themes", first(f, "theme_id"));
		if (theme == null) {
			return no("帖子不存在");
		}
		JSONArray collectors = theme.getJSONArray("collectors");
		int at = indexOf(collectors, s.userId);
		if (like && at >= 0) {
			return no("您已经赞过了");
		}
		if (!like && at < 0) {
			return no("您还没有赞过");
		}
		if (like) {
			collectors.put(s.userId);
		} else {
			collectors.remove(at);
		}
		theme.put("collect", theme.getInt("collect") + (like ? 1 : -1));
		return ok(new JSONObject().put("collect", theme.getInt("collect")));
	}

	private JSONObject ask(Map<String, List<String>> f, Session s) throws JSONException {
		String why = notMember(f, s);
		if (why != null) {
			return no(why);
		}
		if (first(f, "t").trim().isEmpty()) {
			return no("请输入问题标题");
		}
		if (first(f, "c").trim().isEmpty()) {
			return no("请输入问题描述");
		}
		JSONObject q = new JSONObject().put("id", String.valueOf(nextId++)).put("user_id", s.userId)
				.put("title", first(f, "t")).put("content", first(f, "c")).put("label", first(f, "label"))
				.put("answers", new JSONArray());
		store.getJSONArray("questions").put(q);
		return ok(q);
	}

	private JSONObject answerQuestion(Map<String, List<String>> f, Session s) throws JSONException {
		String why = notMember(f, s);
		if (why != null) {
			return no(why);
		}
		JSONObject q = find("questions", first(f, "question_id"));
		if (q == null) {
			return no("问题不存在");
		}
		if (first(f, "content").trim().isEmpty()) {
			return no("请输入回答内容");
		}
		JSONObject a = addReply(q.getJSONArray("answers"), "answer_id", first(f, "answer_id"), first(f, "content"),
				s.userId);
		return a == null ? no("回复的回答不存在") : ok(a);
	}

	/**
	 * Adds an entry to list; it replies to the entry that parent names unless parent is "" or "0".
	 * Returns null when parent names no entry of list.
	 */
	private JSONObject addReply(JSONArray list, String parentField, String parent, String content, String userId)
			throws JSONException {
		if (parent.equals("0")) {
			parent = "";
		}
		if (!parent.isEmpty() && find(list, parent) == null) {
			return null;
		}
		JSONObject entry = new JSONObject().put("id", String.valueOf(nextId++)).put("user_id", userId)
				.put(parentField, parent).put("content", content);
		list.put(entry);
		return entry;
	}

	// ---- pay ----

	/** The prepay fields of a WeChat PayReq (AtWebView.startPay) for any order number. */
	private JSONObject payInfo(Map<String, List<String>> f) throws JSONException {
		String order = first(f, "order_no");
		if (order.isEmpty()) {
			return no("订单号不能为空");
		}
		String nonce = Long.toHexString(random.nextLong());
		String time = String.valueOf(now());
		return ok(new JSONObject().put("appid", "wx_stand_in").put("partnerid", "1900000000")
				.put("prepayid", "wx" + time + order).put("package", "Sign=WXPay").put("noncestr", nonce)
				.put("timestamp", time).put("sign", md5(order + nonce + time).toUpperCase()));
	}

	// ---- web pages ----

	/**
	 * Any other path: a small page naming the path. A thread page also sets the values AtTheme reads
	 * from it (THEME_ID, APP_LZ_URL, APP_IS_PRAISE) and links each comment to its floor page
	 * (ios:jumpIntoFloor:<path>:<theme id>), which sets the values AtThemeComment reads
	 * (APP_THEME_ID, APP_COMMENT_ID).
	 */
	private String page(String path, Map<String, List<String>> f, Session s) throws JSONException {
		String script = "", links = "";
		JSONObject theme = path.equals("/theme/detail.html") ? find("themes", first(f, "id")) : null;
		if (theme != null) {
			String id = theme.getString("id");
			boolean liked = indexOf(theme.getJSONArray("collectors"), s.userId) >= 0;
			script = "<script>window.THEME_ID='" + id + "';window.APP_LZ_URL='/theme/detail.html?id=" + id
					+ "&lz=1';window.APP_IS_PRAISE='" + (liked ? 1 : 0) + "';</script>";
			JSONArray comments = theme.getJSONArray("comments");
			for (int i = 0; i < comments.length(); i++) {
				links += "<p><a href=\"ios:jumpIntoFloor:/theme/floor.html?id=" + comments.getJSONObject(i).getString("id")
						+ ":" + id + "\">" + escape(comments.getJSONObject(i).getString("content")) + "</a></p>";
			}
		}
		JSONArray themes = path.equals("/theme/floor.html") ? store.getJSONArray("themes") : new JSONArray();
		for (int i = 0; i < themes.length(); i++) {
			if (find(themes.getJSONObject(i).getJSONArray("comments"), first(f, "id")) != null) {
				script = "<script>window.APP_THEME_ID='" + themes.getJSONObject(i).getString("id")
						+ "';window.APP_COMMENT_ID='" + first(f, "id") + "';</script>";
			}
		}
		String shown = escape(path);
		return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + shown + "</title>" + script
				+ "</head><body><h3>替身服务器页面</h3><p>" + shown + "</p>" + links + "</body></html>";
	}

	private static String escape(String text) {
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	/** A solid rectangle whose colour comes from the path, so that different pictures differ. */
	private static byte[] placeholder(String path) throws IOException {
		int w = 480, h = 240;
		int[] pixels = new int[w * h];
		Arrays.fill(pixels, Color.HSBtoRGB((path.hashCode() & 0xffff) / 65536f, 0.45f, 0.85f));
		BufferedImage image = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
		image.setRGB(0, 0, w, h, pixels, 0, w);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(image, "png", out);
		return out.toByteArray();
	}

	// ---- helpers ----

	private static JSONObject ok(Object data) throws JSONException {
		return new JSONObject().put("state", 0).put("data", data);
	}

	private static JSONObject no(String message) throws JSONException {
		return new JSONObject().put("state", 1).put("data", message);
	}

	/** Why the form's id is not this session's logged-in user, or null when it is. */
	private static String notMember(Map<String, List<String>> f, Session s) {
		if (s.userId == null) {
			return "请先登录";
		}
		return s.userId.equals(first(f, "id")) ? null : "用户信息不符";
	}

	/** The appkey (server time in seconds, from /tools/cgiKey) is recent and signed as STaskNet.getSecPostStr does. */
	private static boolean signed(Map<String, List<String>> f) {
		String key = first(f, "appkey");
		if (!key.matches("\\d{1,12}") || Math.abs(now() - Long.parseLong(key)) > 300) {
			return false;
		}
		return md5(md5(key + STRING_KEY) + MATH_KEY).equals(first(f, "encryptappkey"));
	}

	/** RSAHelper.encrypt's output: the Base64 of one RSA block of the app's key. */
	private static boolean isRsaBlock(String value) {
		try {
			return Base64.getDecoder().decode(value).length == RSA_BLOCK;
		} catch (IllegalArgumentException e) {
			return false;
		}
	}

	private JSONObject userByPhone(String phone) throws JSONException {
		JSONArray users = store.getJSONArray("users");
		for (int i = 0; i < users.length(); i++) {
			if (users.getJSONObject(i).getString("mobile_num").equals(phone)) {
				return users.getJSONObject(i);
			}
		}
		return null;
	}

	private JSONObject find(String listName, String id) throws JSONException {
		return find(store.getJSONArray(listName), id);
	}

	private static JSONObject find(JSONArray list, String id) throws JSONException {
		for (int i = 0; i < list.length(); i++) {
			if (list.getJSONObject(i).getString("id").equals(id)) {
				return list.getJSONObject(i);
			}
		}
		return null;
	}

	private static int indexOf(JSONArray list, String value) throws JSONException {
		for (int i = 0; i < list.length(); i++) {
			if (list.getString(i).equals(value)) {
				return i;
			}
		}
		return -1;
	}

	private static long now() {
		return System.currentTimeMillis() / 1000;
	}

	private static String md5(String text) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
			return String.format("%032x", new BigInteger(1, digest));
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	private static String first(Map<String, List<String>> f, String key) {
		return f.containsKey(key) ? f.get(key).get(0) : "";
	}

	private static int number(Map<String, List<String>> f, String key, int otherwise) {
		try {
			return Integer.parseInt(first(f, key));
		} catch (NumberFormatException e) {
			return otherwise;
		}
	}

	/** The query string's fields and, unless the body is multipart, the url-encoded body's. */
	private static Map<String, List<String>> form(HttpExchange ex, byte[] body) throws UnsupportedEncodingException {
		Map<String, List<String>> f = new HashMap<String, List<String>>();
		String text = ex.getRequestURI().getRawQuery() == null ? "" : ex.getRequestURI().getRawQuery();
		String type = ex.getRequestHeaders().getFirst("Content-Type");
		if (type == null || !type.startsWith("multipart/")) {
			text += "&" + new String(body, "UTF-8");
		}
		for (String pair : text.split("&")) {
			if (pair.isEmpty()) {
				continue;
			}
			int eq = pair.indexOf('=');
			String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
			if (!f.containsKey(key)) {
				f.put(key, new ArrayList<String>());
			}
			f.get(key).add(eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
		}
		return f;
	}

	/** The bytes of the part named "file" of a multipart/form-data body, or null. */
	private static byte[] filePart(String type, byte[] body) {
		if (type == null || !type.contains("boundary=")) {
			return null;
		}
		String end = "\r\n--" + type.substring(type.indexOf("boundary=") + 9);
		String text = new String(body, StandardCharsets.ISO_8859_1); // one char per byte
		int name = text.indexOf("name=\"file\"");
		int start = name < 0 ? -1 : text.indexOf("\r\n\r\n", name);
		int stop = start < 0 ? -1 : text.indexOf(end, start);
		return stop < 0 ? null : text.substring(start + 4, stop).getBytes(StandardCharsets.ISO_8859_1);
	}

	/**
	 * The request's session (HNBSESSIONID cookie); an unknown or missing one starts a new session.
	 * Every answer names it, as the app reads the cookie of any answer on a new day.
	 */
	private Session session(HttpExchange ex) throws Exception {
		String id = "";
		String cookies = ex.getRequestHeaders().getFirst("Cookie");
		for (String cookie : (cookies == null ? "" : cookies).split(";")) {
			if (cookie.trim().startsWith("HNBSESSIONID=")) {
				id = cookie.trim().substring("HNBSESSIONID=".length());
			}
		}
		Session s = sessions.get(id);
		if (s == null) {
			id = new BigInteger(96, random).toString(36);
			s = new Session();
			sessions.put(id, s);
		}
		setCookie(ex, "HNBSESSIONID=" + id + "; path=/");
		return s;
	}

	/**
	 * Headers writes every name as "Set-cookie", while the app's HttpURLConnection (the JDK's, under
	 * Robolectric) looks up "Set-Cookie" in a case-sensitive map (STaskNet.getJsonString); so the
	 * header goes into the map behind Headers under its exact name. That map is package-private,
	 * hence --add-opens jdk.httpserver/com.sun.net.httpserver=ALL-UNNAMED.
	 */
	@SuppressWarnings("unchecked")
	private static void setCookie(HttpExchange ex, String value) throws Exception {
		Field map = Headers.class.getDeclaredField("map");
		map.setAccessible(true);
		((Map<String, List<String>>) map.get(ex.getResponseHeaders())).put("Set-Cookie",
				Collections.singletonList(value));
	}

	private static void send(HttpExchange ex, String type, byte[] bytes) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(200, bytes.length);
		ex.getResponseBody().write(bytes);
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		int n;
		while ((n = in.read(buffer)) != -1) {
			out.write(buffer, 0, n);
		}
		return out.toByteArray();
	}
}
