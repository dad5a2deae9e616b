/*
 * Gathers, as static members of one class, the fixed strings and numbers the app shares: server
 * endpoint URLs, keys for stored preferences and intent extras, request tags, JSON field names,
 * and screen and cache values. Most members are static final constants set from constant
 * expressions. The compiler therefore copies their values, including URL_TRIBE_SELECT built from
 * URL_PREFIX, into every class that reads them, so changing one needs those classes rebuilt. A
 * smaller set of fields is static but not final. They start at the defaults given here and can be
 * read or overwritten by any code in the process, with no accessor, lock or call order enforced by
 * this class.
 */
package com.albetix.fmsz;

/**
 * Declares only fields and no methods; every member is static, so an instance would carry no state
 * of its own.
 */
public class AppConfig {
	/**
	 * Unlike apk_path and the other fields in this file declared without final, this value cannot
	 * be reassigned at run time.
	 */
	public final static String AGENT_Android = "App_Android_Sample_1.1.7_FMSZ";
	/**
	 * Starts as an empty string rather than null, as DEFAULT_FOLDER and defaultFlashPath do, so
	 * calling a String method on it before it is assigned does not throw.
	 */
	public static String apk_path = "";
	/**
	 * Unlike the other URLs here, this field and PORT_VERSION are not final, so any code can
	 * replace them at run time; PORT_VERSION keeps its number as text, "1000".
	 */
	public static String URL_SERVER_TIME = "http://www.sample-host.example/tools/cgiKey";
	public static String PORT_VERSION = "1000";
	public final static String URL_PREFIX = "http://m.sample-host.example";
	/**
	 * Mutable default of 12000; it is a separate thing from the PREF_KEY_MEMORY preference key
	 * declared further down.
	 */
	public static int cacheSize = 12000;
	/**
	 * Starts false and stays false until some code assigns it.
	 */
	public static boolean isNeedRefresh = false;
	public static String DEFAULT_FOLDER = "";
	public static String defaultFlashPath = "";

	/**
	 * Four preference key names declared in one statement; their texts all differ, so values
	 * stored under them do not overwrite one another.
	 */
	public final static String PREF_KEY_JSON_TAG_NATION = "key_nation_tag_json", PREF_KEY_JSON_TAG_TRIBE = "key_tribe_tag_json",
			PREF_KEY_JSON_TAG_QA = "key_qa_tag_json", PREF_KEY_JSON_DAILY_NATION = "key_nation_daily_tag_json";

	public final static String URL_TRIBE_SELECT = URL_PREFIX + "/tribe/index.html";
	/**
	 * This URL and those after it are full literals, not built from URL_PREFIX, so changing
	 * URL_PREFIX does not move them, even where they share its host.
	 */
	public final static String URL_VCODE = "http://www.sample-host.example/user_register/vcodeSafe";
	public final static String URL_LOGIN = "http://www.sample-host.example/user_login/loginSafe";
	public final static String URL_REGISTER = "http://www.sample-host.example/user_register/registerSafe";
	public final static String URL_REGISTER_MORE = "http://www.sample-host.example/user_register/appendMoreInfo";
	public final static String URL_LOGOUT = "http://www.sample-host.example/user_login/logoutApp";
	public final static String URL_LOGIN_VERIFY = "http://www.sample-host.example/user_login/verifyUserInfo";
	public final static String URL_ALBETIX_WX_LOGIN = "http://www.sample-host.example/user_login/appLogInWeixinSafe";
	public final static String URL_ALBETIX_QQ_LOGIN = "http://www.sample-host.example/user_login/appLogInQQSafe";
	public final static String URL_BIND_PHONE = "http://www.sample-host.example/user_register/appCombineThirdUser";
	public final static String URL_PSW_TWO = "http://www.sample-host.example/user_register/checkVcode";
	public final static String URL_PSW_THREE = "http://www.sample-host.example/user_register/resetPwdSafe";
	public final static String URL_PSW_RESET = "http://www.sample-host.example/personal_setpwd/resetPwdSafe";
	public final static String URL_HOME = "http://www.sample-host.example/app_index/mainInfo";
	public final static String URL_HOME_THREAD = "http://www.sample-host.example/index/getHomeThemeForApp";
	public final static String URL_COLLECT_THEME = "http://www.sample-host.example/theme/collectTheme";
	public final static String URL_CANCEL_COLLECT_THEME = "http://www.sample-host.example/theme/cancelCollectTheme";
	public final static String URL_UPDATE_CHECK = "http://www.sample-host.example/android/version";
	/**
	 * Points at a different host from the update check on the line above, so the two can be
	 * changed independently.
	 */
	public final static String URL_UPDATE_DOWNLOAD = "http://openbox.mobilem.360.cn/index/d/sid/3042404";
	public final static String URL_COD_MAIN_INFO = "http://m.sample-host.example/cnd/getCODMainInfo";
	public final static String URL_COD_ACTIVITY = "http://m.sample-host.example/cnd/getActivityInfo";
	public final static String URL_PROMOTION_MORE = "http://m.sample-host.example/cnd/getAllActivityInfo";
	public final static String URL_PROMOTION_MORE2 = "http://m.sample-host.example/cnd/getAllActivityInfo";
	public final static String URL_ALL_DAILY = "http://m.sample-host.example/cnd/square";
	public final static String URL_PERSON_INFO_UPDATE = "http://m.sample-host.example/personal_userinfo/updateUserInfo";
	public final static String URL_SPLASH = "http://m.sample-host.example/cnd/getSplashPic";
	public final static String URL_IMAGE_TEST = "http://cache.sample-host.example//images//release//c//d//cd10241162c602c4328f2b021de2209d.JPG";
	public final static String URL_HEAD_IMG_UPLOAD = "http://www.sample-host.example/personal_userinfo/saveHeadImg";
	public final static String URL_MY_DAILY = "http://m.sample-host.example/cnd/detail.html";
	public final static String URL_DAILY_NATION_TAG = "http://m.sample-host.example/cnd/getallcodnation";
	public final static String URL_POST_DAILY = "http://m.sample-host.example/cnd/save";
	public final static String URL_QA = "http://m.sample-host.example/download/baiduad.html";
	public final static String URL_MY_ASSESS = "http://m.sample-host.example/assess/myAssess.html";
	public final static String URL_MY_QA = "http://m.sample-host.example/personal_qa.html";
	public final static String URL_NOTICE = "http://m.sample-host.example/qa_question/notice.html";
	public final static String URL_QA_ASK = "http://m.sample-host.example/qa_question/save.html";
	public final static String URL_TAG_QA = "http://m.sample-host.example/qa_question/tag";
	public final static String URL_NATION = "http://m.sample-host.example/national/index.html";
	public final static String URL_TAG_TRIBE = "http://m.sample-host.example/tribe/getTribeList";
	public final static String URL_TAG_NATION = "http://m.sample-host.example/Personal_Userinfo/getAllNation";
	public final static String URL_QA_ANSWER = "http://m.sample-host.example/qa_answer/save.html";
	public final static String URL_PROJECT = "http://m.sample-host.example/project/type.html";
	public final static String URL_TO_USA = "http://m.sample-host.example/bia.html";
	public final static String URL_BASE_TO_USA = "http://m.sample-host.example/index/giveBirthInAmerica";
	public final static String URL_REAL_ESTATE = "http://m.sample-host.example/topic_eu_country.html";
	public final static String URL_PAY_INFO = "http://m.sample-host.example/pay/getVisaPayInfo";
	public final static String UL_PAY_VERIFY = "http://m.sample-host.example/pay/order";
	public final static String URL_TRIBE_TAG = "http://m.sample-host.example/tribe.html";
	public final static String URL_MY_TRIBE = "http://m.sample-host.example/personal_tribe.html";
	public final static String URL_TRIBE_HOME = "http://m.sample-host.example/tribe/home.html";
	/**
	 * The only https URL in the class; it addresses the WeChat OAuth access-token endpoint rather
	 * than the app's own hosts.
	 */
	public final static String URL_ACCESS_TOKEN = "https://api.weixin.qq.com/sns/oauth2/access_token";
	public final static String URL_COMMENT_THEME = "http://m.sample-host.example/comment/saveSafe";
	public final static String URL_RESERVATION = "http://m.sample-host.example/project/reservation.html";
	public final static String URL_MY_TRANSACT = "http://m.sample-host.example/Personal_Migrant/transact.html";
	public final static String URL_VISA = "http://m.sample-host.example/visa/index";
	public final static String URL_ASSESS = "http://m.sample-host.example/assess/index.html";
	/**
	 * The only URL here that ends in a slash, so text joined to it with + lands directly under the
	 * assess path.
	 */
	public final static String URL_EVALUATE = "http://m.sample-host.example/assess/";
	public final static String URL_GUIDE = "http://m.sample-host.example/national/index";
	public final static String URL_POST_THEME = "http://m.sample-host.example/theme/save";
	public final static String URL_POST_PIC = "http://www.sample-host.example/image/saveWithCommonReturn";

	public final static String WEBVIEW_ERROR_HTML = "file:///android_asset/neterror.html";

	public final static int THEME_HEIGHT = 96;

	/**
	 * Five short, distinct lowercase tags declared in one statement; DEFAULT_THREAD and
	 * DEFAULT_TMP below follow the same form.
	 */
	public final static String DEFAULT_COD = "cod", DEFAULT_HOUSE = "house", DEFAULT_PROMOTION = "promotion", DEFAULT_ACTIVITY = "activity", DEFAULT_SHUFFLING = "shuffling";
	public final static String DEFAULT_THREAD = "thread";
	public final static String DEFAULT_TMP = "tmp";

	/**
	 * The package-style prefix keeps this key apart from other extra names in the same Intent
	 * bundle. INTENT_EXTRA_KEY_2 differs only by its "_2" suffix, so one Intent can carry both
	 * values.
	 */
	public final static String INTENT_EXTRA_KEY = "com.albetix.albetix.intent_extra_key";

	public final static String INTENT_EXTRA_KEY_2 = "com.albetix.albetix.intent_extra_key_2";

	/**
	 * Preference keys are matched by their exact text, so editing one leaves data already stored
	 * under the old text unreachable.
	 */
	public final static String PREF_KEY_PROMOTION_JSON = "key_activity_json", PREF_KEY_PROMOTION_MORE = "key_promotion_more",
			PREF_KEY_POST_SUCCEED = "key_promotion_more", PREF_KEY_COMMENT_SUCCEED = "key_theme_comment_succeed",
			PREF_KEY_PROMOTION_MORE2_INDEX = "promotion_more2_index", PREF_KEY_MYDAY_NATION = "myday_nation", PREF_KEY_ORDER_NUMBER = "key_visa_order_number",
			PREF_KEY_PROMOTION_MORE2 = "promotion_more2_json";

	public final static String PREF_KEY_FIRST_LOAD_IMAGE = "key_firest_load_image";

	/**
	 * Each value is matched exactly, including any leading space, so these strings must stay
	 * character-for-character as they are for previously saved user data to be found.
	 */
	public final static String PREF_KEY_USER_PHONE = "key_user_phone", PREF_KEY_USER_STATUS = " key_user_status",
			PREF_KEY_USER_NAME = " key_user_name", PREF_KEY_USER_LOGIN = "\u0192", PREF_KEY_USER_HOBBY = " key_user_hobby";

	public final static String PREF_KEY_USER_NATIONS = " key_user_nation";

	public final static String PREF_KEY_USER_VCODE = "key_user_vcode";

	public final static String PREF_KEY_USER_MOTTO = " key_user_motto", PREF_KEY_USER_INTRODUCTION = " key_user_introduction";

	/**
	 * Keys for cached JSON and for saved list positions; the Java name and the stored text need
	 * not match, as with PREF_KEY_HOME_JSON.
	 */
	public final static String PREF_KEY_USER_INFO_JSON = "key_user_info_json", PREF_KEY_HOME_JSON = "key_shuffle_json", PREF_KEY_THEME_JSON = "key_theme_json",
			PREF_KEY_THEME_POSITION = "key_theme_position", PREF_KEY_FRAGHOME_POSITION = "key_fraghome_position";

	public final static String PREF_KEY_COD_JSON = "key_cod_json";

	/**
	 * Three unrelated keys in one statement; each value is distinct from the others in the class.
	 */
	public final static String PREF_KEY_TIMER_START = "key_timer_start", PREF_KEY_SESSIONID = "key_session_id", PREF_KEY_NOTICE = "key_notice";

	public final static String PREF_KEY_SERVER_TIME = "key_server_time";

	public final static String PREF_KEY_LAUNCH_DATE = "key_user_launch_date";

	public final static String PREF_KEY_LAUNCH_FIRST = "key_user_launch_first";

	public final static String PREF_KEY_LOCAL_TIME_ECLIPSE = "key_local_time_eclipse";

	public final static String PREF_KEY_USER_LOGIN_HEAD_REFRESH = "key_user_login_head_refresh";

	public final static String PREF_KEY_USER_AGENT = "key_user_agent";

	public final static String PREF_KEY_THEME_URL = "theme_url";

	public final static String PREF_KEY_THEME_ID = "theme_id";

	/**
	 * This is a preference key name, distinct from the DEFAULT_FOLDER field above, which holds a
	 * folder value directly.
	 */
	public final static String PREF_KEY_DEFAULT_FOLDER = "key_default_folder",
	// 上一次离开的Activity;
			PREF_KEY_PREVIOUS_ACT = "key_previous_act",
			// Fragment信息存储；
			PREF_KEY_FRAGMENT = "fragment_index",
			// 其他；
			PREF_KEY_LOCAL_JSON_EXIST = "key_user_local_json_exist", PREF_KEY_TRIBE_TAG = "key_tribe_tag",
			TAG_LOGIN_SUCCEED = "login_succeed";

	/**
	 * One declaration mixes preference keys, intent extra names and request tags until the
	 * semicolon after MYDAY_EXTRA_RESULT; the existing comments inside only mark its groups.
	 */
	public final static String PREF_KEY_MEMORY = "key_memory_cache_size",
			// 分辨率密度等；
			PREF_KEY_SCREEN_WIDTH = "key_screen_width", PREF_KEY_SCREEN_DENSITY = "key_screen_density"
	// EXTRA传递URL
			, EXTRA_URL_FOR_CONSULT = "url_for_consult"
	// 在线咨询URL；
			, EXTRA_URL_FOR_CONSULT_QA = "url_consult_qa"
			// 电话获取验证码登录；
			, TAG_VCODE = "tag_vcode"
			// 注册登录超时；
			, TIMEOUT = "timeout"
	// 检查更新；
			, TAG_UPDATE_CHECK = "tag_update_check", TAG_UPDATE_DOWNLOAD = "tag_update_download"
			// 全局标记；
			, TAG_LOGIN = "tag_login", TAG_LOGOUT = "tag_logout", TAG_LOGIN_QQ = "tag_login_qq", TAG_PSW_ONE = "tag_psw_one", TAG_PSW_TWO = "tag_psw_two",
			TAG_PSW_THREE = "tag_psw_three", TAG_PSW_RESET = "tag_psw_reset", TAG_HOME = "tag_home"
	// 微信AccessToken存储
			, TAG_ACCESS_TOKEN = "tag_access_token_wexin"
	// Combine & Register;
			, TAG_COMBINE = "tag_combine_phone", TAG_REGISTER_MORE = "tag_register_more", TAG_REGISTER = "tag_register"
	// Pay;
			, TAG_PAY_INFO = "tag_pay_info", TAG_PAY_VERIFY = "tag_pay_verify"
	// 我的天下
			, MYDAY_EXTRA_RESULT = "myday_extra_result";
	// Json 关键字段；
	public final static String JSON_DATA = "data", JSON_STATE = "state", JSON_ERRORCODE = "errorCode";

	/**
	 * Unlike the JSON field names declared just before it, this constant is an int, not a String.
	 */
	public final static int JSON_SUCCESS = 0;

	/**
	 * Three independent mutable ints declared together; nothing here enforces a relation among 0,
	 * 8 and 10, and each can be reassigned on its own.
	 */
	public static int threadBaseNum = 0, threadStepNum = 8, threadTotalNum = 10;

	/**
	 * Neither the array reference nor its elements are final, so both can be replaced at run time.
	 * The three entries sit at indexes 0 to 2, and reading index 3 throws
	 * ArrayIndexOutOfBoundsException.
	 */
	public static String[] imState = { "WANT_IM", "IMING", "IMED" };

	/**
	 * Both start at 0 until assigned, so integer division by either before then throws
	 * ArithmeticException.
	 */
	public static int screenWidth = 0, screenHeight = 0;
	/**
	 * A default scale of 1.0f leaves a size unchanged when multiplied by it; for example, 96 *
	 * 1.0f gives 96.0f.
	 */
	public static float screenDensity = 1.0f;

	/**
	 * Mutable default of 15 that any code can overwrite.
	 */
	public static int webViewFontSize = 15;

	// Activity的启动标签；
	public final static String TAG_ACTIVITY_MAIN = "AtMain", TAG_ACTIVITY_WX_ENTRY = "AtWXENTRY", TAG_AtRealEstateHome = "AtRealEstateHome",
			TAG_ACTIVITY_AtQA = "AtQA", TAG_ACTIVITY_MY_DAILY = "AtMyDaily", TAG_ACTIVITY_TRIBE_DETAIL = "AtTribeDetail", TAG_ACTIVITY_IMAGE_FILTER = "AtImageFilter",
			TAG_ACTIVITY_PSW_RESET = "AtPswReset", TAG_ACTIVITY_PROJECT_DETAIL = "AtProjectDetail", TAG_ACTIVITY_PROMOTION_DETAIL = "AtPromotionDetail",
			TAG_ACTIVITY_MY_QA = "AtMyQA", TAG_ACTIVITY_MY_TRIBE = "AtMyTribe", TAG_ACTIVITY_EVALUATE = "AtEvaluate",
			TAG_ACTIVITY_POST_THEME = "AtPostTheme", TAG_ACTIVITY_ME = "AtMe", TAG_ACTIVITY_SQUARE = "AtSquare", TAG_ACTIVITY_VISA = "AtVisa",
			TAG_ACTIVITY_SETTINGS = "AtSettings", TAG_ACTIVITY_POST_DAILY = "AtPostDaily", TAG_ACTIVITY_ALL_DAILY = "AtAllDaily", TAG_ACTIVITY_WEBVIEW_DEFAULT = "AtWebViewDefault",
			TAG_ACTIVITY_THEME = "AtTheme", TAG_ACTIVITY_QA_COMMENT = "AtQAComment", TAG_ACTIVITY_ASK = "AtAsk";

	// 首页底部标签界面；
	public final static int FRAG_HOME = 0, FRAG_GUIDE = 1, FRAG_EVALUATE = 2, FRAG_LOGIN = 3;
}
