/*
 * Drives the account button's AccountFragment against StubServer. The tests cover the
 * not-logged-in notice, binding a phone by SMS code, confirming a number bound elsewhere, changing
 * the bound phone, changing the password, and refusals. Each test logs in through LoginView where
 * needed, opens a fragment row and works on the dialog it shows, reading issued codes back with
 * lastCode. Success is judged by Global.contact, Global.password, the current-user preference and
 * the userInfo.db row.
 */
package com.fenletro.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;

import com.fenletro.sdk.common.Global;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** Jobs 3 to 6: the 帐号 button's AccountFragment. */
public class AccountTest extends SdkTestCase {

	/** Opens 帐号, clicks one of its rows and returns the dialog that it shows. */
	private Dialog openAccount(int row) {
		click(R.id.lewan_bar_account);
		// A fragment commit is asynchronous, so the looper must run before the fragment's rows
		// exist to be clicked.
		shadowOf(Looper.getMainLooper()).idle();
		click(row);
		return ShadowDialog.getLatestDialog();
	}

	private void requestBindCode(Dialog bind, String phone) {
		type(bind.findViewById(R.id.icon_bangding_ph_vc), phone);
		// Tapping the code image asks the server for a code for the typed number; the tests read
		// it back with server.lastCode.
		click(bind, R.id.icon_bangding_vc_image);
	}

	private void submitBindCode(Dialog bind, String phone) {
		type(bind.findViewById(R.id.icon_bangding_input_vc), server.lastCode(phone));
		click(bind, R.id.icon_bangding_ok);
		// Waits on Global.contact because the reply comes from a background request; the dialog is
		// expected to be closed only after that.
		waitFor(() -> phone.equals(Global.contact));
		assertFalse(bind.isShowing());
	}

	private static void continueInConfirmDialog() {
		// The confirm dialog appears only after a server reply, so the test polls for it instead
		// of reading it at once.
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("该手机号已绑定其他帐号", shadowOf(confirm).getTitle().toString());
		// The positive button goes on with the number despite its other binding.
		confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
	}

	@Test
	public void notLoggedInShowsTheNotice() {
		Dialog notice = openAccount(R.id.icon_ac_bind);
		// Without a login, the bind row shows an AlertDialog notice instead of the bind dialog.
		assertTrue(notice instanceof AlertDialog && notice.isShowing());
		click(notice, R.id.icon_gift_dialog_cancel);
		assertFalse(notice.isShowing());
	}

	@Test
	public void bindsAPhoneWithTheSmsCodeAndShowsTheCountdown() {
		login("玩家四", "123456");
		Dialog bind = openAccount(R.id.icon_ac_bind);
		// The bind dialog shows the logged-in name, so the login must finish before the dialog
		// opens.
		assertEquals("玩家四", text(bind.findViewById(R.id.icon_bangding_name)));
		requestBindCode(bind, "13912345678");
		waitForToast("我们已向您的手机发送短信验证码,请注意查收");
		// The countdown runs at once here, since Robolectric's SystemClock.sleep does not wait.
		waitFor(() -> "0".equals(text(bind.findViewById(R.id.icon_bangding_vc_s))));
		assertEquals(View.VISIBLE, bind.findViewById(R.id.icon_bangding_vc_image).getVisibility());
		submitBindCode(bind, "13912345678");
	}

	@Test
	public void bindsANumberBoundToAnotherAccountAfterConfirming() {
		login("player1", "123456");
		Dialog bind = openAccount(R.id.icon_ac_bind);
		requestBindCode(bind, "13800000002");
		continueInConfirmDialog();
		// The code is issued only after confirming, so the test waits for it before submitting.
		waitFor(() -> server.lastCode("13800000002") != null);
		submitBindCode(bind, "13800000002");
	}

	/** From the bind dialog of an account with a phone: code to the old phone, new number. */
	private Dialog changeBoundPhone(String newPhone) {
		login("player2", "654321");
		Dialog bind = openAccount(R.id.icon_ac_bind);
		// player2's bound phone appears masked in the field, showing only the first three and last
		// four digits.
		assertEquals("138****0002", text(bind.findViewById(R.id.icon_bangding_ph_vc)));
		click(bind, R.id.Changethebinding);
		Dialog change = ShadowDialog.getLatestDialog();
		// The change button sends a code to the old phone, which is why lastCode is read for the
		// old number below.
		click(change, R.id.icon_bangding_change);
		waitFor(() -> server.lastCode("13800000002") != null);
		type(change.findViewById(R.id.icon_newPhoneNum), newPhone);
		type(change.findViewById(R.id.icon_changebang_input_vc), server.lastCode("13800000002"));
		click(change, R.id.icon_changebang_ok);
		return change;
	}

	@Test
	public void changesTheBoundPhone() {
		Dialog change = changeBoundPhone("13911112222");
		waitFor(() -> "13911112222".equals(Global.contact));
		assertFalse(change.isShowing());
	}

	@Test
	public void changesTheBoundPhoneToANumberBoundElsewhereAfterConfirming() {
		changeBoundPhone("13800000003");
		continueInConfirmDialog();
		waitFor(() -> "13800000003".equals(Global.contact));
	}

	@Test
	public void changesThePasswordBySmsCode() {
		login("player2", "654321");
		Dialog codeDialog = openAccount(R.id.icon_ac_change);
		assertEquals("请输入138****0002收到的短信校验码", text(codeDialog.findViewById(R.id.changePwdcodetitle)));
		click(codeDialog, R.id.Getverificationcode);
		waitFor(() -> server.lastCode("13800000002") != null);
		type(codeDialog.findViewById(R.id.Getcode), server.lastCode("13800000002"));
		click(codeDialog, R.id.GetverificationNext);
		waitFor(() -> !codeDialog.isShowing());

		Dialog change = ShadowDialog.getLatestDialog();
		assertEquals("player2", text(change.findViewById(R.id.lewan_change_username)));
		// The change dialog is prefilled with the logged-in name and the current password.
		assertEquals("654321", text(change.findViewById(R.id.lewan_change_oldps)));
		type(change.findViewById(R.id.lewan_change_newps), "abc12");
		click(change, R.id.lewan_change_submit_btn);
		// Five characters are refused and six pass, so the minimum length is six.
		waitForToast("新设置的密码不能小于六位");
		type(change.findViewById(R.id.lewan_change_newps), "abc123");
		click(change, R.id.lewan_change_submit_btn);
		waitForToast("密码修改成功");
		// A successful change must update all three copies of the password: Global, the preference
		// and the single database row.
		assertEquals("abc123", Global.password);
		assertEquals("abc123", preference("current_password"));
		assertEquals("abc123", storedPassword("player2"));

		// Clearing userName lets login wait for the next login to finish, which shows that the
		// server accepts the new password.
		Global.userName = null;
		login("player2", "abc123");
	}

	@Test
	public void refusesAnInvalidNumberAWrongCodeAndAPasswordChangeWithoutAPhone() {
		login("player1", "123456");
		Dialog bind = openAccount(R.id.icon_ac_bind);
		requestBindCode(bind, "12345678901");
		// The first number is refused with the invalid-number toast; the second is accepted and
		// gets a code.
		waitForToast("手机号不合法");
		requestBindCode(bind, "13912345678");
		waitFor(() -> server.lastCode("13912345678") != null);
		type(bind.findViewById(R.id.icon_bangding_input_vc), "wrong");
		click(bind, R.id.icon_bangding_ok);
		waitForToast("验证码错误");
		// A wrong code leaves contact as the empty string that player1's login reply set, not
		// null.
		assertEquals("", Global.contact);

		click(bind, R.id.icon_bangding_cancel);
		// The password-change row needs a bound phone, so here it only toasts and the user stays
		// logged in.
		click(R.id.icon_ac_change);
		waitForToast("请先绑定手机!");
		assertNotNull(Global.userName);
	}
}
