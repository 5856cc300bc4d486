/*
 * Checks the opening state and LoginView's login flow against StubServer. The tests cover the
 * first view and the bar, and a successful login's Global values, preference and single database
 * row. They also cover a wrong password and empty fields.
 */
package com.fenletro.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.ViewGroup;

import com.fenletro.sdk.common.Global;
import com.fenletro.sdk.view.main.LoginView;
import com.fenletro.sdk.view.manager.MiddleManager;
import com.fenletro.sdk.view.wedgit.MyProgressDialog;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class StartAndLoginTest extends SdkTestCase {

	@Test
	public void opensWithLoginViewInTheMiddleAndTheBar() {
		assertTrue(MiddleManager.getInstance().getCurrentUI() instanceof LoginView);
		ViewGroup middle = (ViewGroup) activity.findViewById(R.id.lewan_middle);
		assertEquals(1, middle.getChildCount());
		assertTrue(middle.findViewById(R.id.lewan_login_btn).isShown());
		assertEquals("帐号", text(activity.findViewById(R.id.lewan_bar_account)));
		assertEquals("礼包", text(activity.findViewById(R.id.lewan_bar_gift)));
		assertEquals("客服", text(activity.findViewById(R.id.lewan_bar_kefu)));
	}

	@Test
	public void loginSetsGlobalStoresTheUserAndKeepsOneRowPerAccount() {
		submitLogin("player2", "654321");
		Dialog waiting = ShadowDialog.getLatestDialog();
		// submitLogin does not run the looper, so the waiting dialog is still open at this point.
		assertTrue(waiting instanceof MyProgressDialog && waiting.isShowing());
		waitFor(() -> "player2".equals(Global.userName));
		assertFalse(waiting.isShowing());
		assertEquals("654321", Global.password);
		assertEquals("13800000002", Global.contact);
		assertEquals("player2", preference("current_name"));
		assertEquals("654321", preference("current_password"));

		// Clearing userName lets the test wait for the second login; storedPassword's one-row
		// check then shows that its row replaced the first.
		Global.userName = null;
		login("player2", "654321");
		assertEquals("654321", storedPassword("player2"));
	}

	@Test
	public void wrongPasswordToastsTheServersMessageAndSetsNothing() {
		submitLogin("player1", "nope");
		// The toast text comes straight from the reply's msg.
		waitForToast("用户名或密码错误");
		assertNull(Global.userName);
		assertNull(preference("current_name"));
	}

	@Test
	public void anEmptyFieldIsRefusedWithoutARequest() {
		submitLogin("", "123456");
		assertEquals("用户名不能为空", ShadowToast.getTextOfLatestToast());
		submitLogin("player1", "");
		assertEquals("密码不能为空", ShadowToast.getTextOfLatestToast());
		// No dialog at all shows that doLogin, which opens the waiting dialog first, never ran.
		assertNull(ShadowDialog.getLatestDialog());
	}
}
