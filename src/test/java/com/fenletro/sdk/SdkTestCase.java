/*
 * Shared setup for the SDK tests. Before each test it starts a StubServer, routes HTTP through it
 * with the proxy system properties, sets the app id and clears the session. It then builds
 * ViewPagerActivity as a game would, and after each test the server stops. The helpers click, type
 * and read views, poll the main looper for asynchronous replies, and read back the login
 * preference and userInfo.db rows.
 */
package com.fenletro.sdk;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.fenletro.sdk.activity.ViewPagerActivity;
import com.fenletro.sdk.common.Global;

import java.io.IOException;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

/**
 * Starts the stand-in server with its seeded accounts, points the proxy at it and opens the SDK as
 * a game does.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class SdkTestCase {

	protected StubServer server;
	protected ViewPagerActivity activity;

	@Before
	public void openSdk() throws IOException {
		server = StubServer.start(0);
		// The standard JVM proxy properties send plain HTTP requests to the local server instead
		// of to the hosts in the SDK's URLs.
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(server.getPort()));
		Global.mAppId = "1001";
		// Global is static and outlives each test, so the session must be reset before the
		// activity opens.
		Global.userName = Global.password = Global.contact = null;
		activity = Robolectric.buildActivity(ViewPagerActivity.class).setup().get();
	}

	@After
	public void stopServer() {
		server.stop();
	}

	/** Runs the main looper until done holds, while background requests answer. */
	protected static void waitFor(BooleanSupplier done) {
		// Gives the condition ten seconds, checking every 10 ms, and fails with timed out after
		// that.
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			// Runs queued main-thread tasks, such as request callbacks, before each check of the
			// condition.
			shadowOf(Looper.getMainLooper()).idle();
			if (done.getAsBoolean()) {
				return;
			}
			assertTrue("timed out", System.currentTimeMillis() < end);
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	protected static void waitForToast(String text) {
		waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	/** Clicks without running the main looper, so that a request's waiting dialog can be seen. */
	protected void click(int id) {
		activity.findViewById(id).performClick();
	}

	protected static void click(Dialog dialog, int id) {
		dialog.findViewById(id).performClick();
	}

	protected static void type(View view, String text) {
		((EditText) view).setText(text);
	}

	protected static String text(View view) {
		return ((TextView) view).getText().toString();
	}

	protected void submitLogin(String name, String password) {
		type(activity.findViewById(R.id.lewan_login_name), name);
		type(activity.findViewById(R.id.lewan_login_password), password);
		click(R.id.lewan_login_btn);
	}

	protected void login(String name, String password) {
		submitLogin(name, password);
		// Returns once LoginView's success callback has set Global.userName; a refused login times
		// out.
		waitFor(() -> name.equals(Global.userName));
	}

	/** The password kept in userInfo.db for the account, which must have exactly one row. */
	protected String storedPassword(String code) {
		try (SQLiteDatabase db = activity.openOrCreateDatabase("userInfo.db", 0, null);
				Cursor cursor = db.rawQuery("SELECT password FROM com_fenletro_sdk_domain_Regist WHERE code = ?", new String[] { code })) {
			// Fails if the login left no row or more than one row for the account.
			assertTrue("one row per account", cursor.getCount() == 1 && cursor.moveToFirst());
			return cursor.getString(0);
		}
	}

	protected String preference(String key) {
		return activity.getSharedPreferences("currentlogin_file", 0).getString(key, null);
	}
}
