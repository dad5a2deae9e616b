package com.albetix.fmsz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.Signature;
import android.os.AsyncTask;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.TextView;

import com.albetix.fmsz.activity.personal.AtLogin;
import com.albetix.fmsz.utils.AgSP;
import com.albetix.fmsz.utils.UtilUI;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.concurrent.Callable;
import java.util.concurrent.ThreadPoolExecutor;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.StandInServer;

/**
 * Starts the stand-in server for each test and points the app at it through the JVM's proxy
 * setting, as a user's phone would reach the real server; clears what the app keeps in statics
 * between two runs of it (a process would start anew).
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
	protected StandInServer server;

	@Before
	public void startServer() throws Exception {
		server = StandInServer.start(0);
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(server.port()));
		clearStatic(AgSP.class, "mSPInstance");
		clearStatic(AgSP.class, "mSPEditor");
		AppConfig.DEFAULT_FOLDER = "";
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
				.getInternalMutablePackageInfo(RuntimeEnvironment.getApplication().getPackageName())
				.signatures = new Signature[] { new Signature("0102030405") };
	}

	/** Lets the app's background tasks end within the test, so that none answers into the next one. */
	@After
	public void stopServer() throws Exception {
		waitForTasks();
		server.stop();
	}

	/** Runs the main looper until the app's background tasks have ended and answered. */
	protected static void waitForTasks() throws Exception {
		final ThreadPoolExecutor tasks = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
		waitUntil("the app's background tasks", () -> tasks.getActiveCount() == 0 && tasks.getQueue().isEmpty());
	}

	private static void clearStatic(Class<?> cls, String name) throws Exception {
		Field field = cls.getDeclaredField(name);
		field.setAccessible(true);
		field.set(null, null);
	}

	/** Runs the main looper while the app's background threads work, until cond holds. */
	protected static void waitUntil(String what, Callable<Boolean> cond) throws Exception {
		for (int i = 0; i < 500; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			if (cond.call()) {
				return;
			}
			Thread.sleep(20);
		}
		fail("timed out waiting for " + what);
	}

	/** Waits for the activity to start another one, and returns its intent. */
	protected static Intent nextStarted(final Activity activity) throws Exception {
		final Intent[] started = new Intent[1];
		waitUntil("an activity started from " + activity.getClass().getSimpleName(), () -> {
			started[0] = shadowOf(activity).getNextStartedActivity();
			return started[0] != null;
		});
		return started[0];
	}

	/**
	 * The screen has just opened AtLogin: logs in there with a phone and password, as the seeded
	 * user, half a second or more after the last click (AtLogin drops faster ones); returns AtLogin
	 * once it has closed, so that what it started on closing can be followed.
	 */
	protected static AtLogin logIn(Activity from) throws Exception {
		Intent intent = nextStarted(from);
		assertEquals(AtLogin.class.getName(), intent.getComponent().getClassName());
		final AtLogin login = open(intent);
		((TextView) login.findViewById(R.id.et_email_username)).setText("13800000000");
		((TextView) login.findViewById(R.id.et_psd)).setText("secret123");
		Field last = UtilUI.class.getDeclaredField("lastClickTime");
		last.setAccessible(true);
		last.setLong(null, 0);
		login.findViewById(R.id.btnLogin).performClick();
		waitUntil("the log-in", () -> login.isFinishing());
		return login;
	}

	protected static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	protected static void type(Activity a, int id, String text) {
		((TextView) a.findViewById(id)).setText(text);
	}

	/** Calls the page's JavaScript bridge (window.local_obj) as the page would. */
	protected static void js(WebView web, String method, String value) throws Exception {
		Object bridge = shadowOf(web).getJavascriptInterface("local_obj");
		Method m = bridge.getClass().getMethod(method, String.class);
		m.setAccessible(true);
		m.invoke(bridge, value);
	}

	/** Starts the activity that the intent names, as the system would. */
	@SuppressWarnings("unchecked")
	protected static <T extends Activity> T open(Intent intent) throws Exception {
		assertNotNull(intent);
		Class<T> cls = (Class<T>) Class.forName(intent.getComponent().getClassName());
		return Robolectric.buildActivity(cls, intent).setup().get();
	}
}
