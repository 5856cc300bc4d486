/*
 * Runs the account-management screen, which binds a phone number, changes the bound number and
 * changes the password, each through a lazily built dialog that is reused on later opens. Clicks
 * from every dialog funnel into the single onClick dispatcher, which checks the inputs and starts
 * an asynchronous POST through the inherited httpUtils. Each reply is parsed as JSON with a
 * "success" flag and a "msg" string. Logged-in state is read from and written back to the shared
 * Global fields. A background countdown thread posts ticks to mHandler, which updates the dialog's
 * countdown label and restores the get-code button when it reaches zero. The password flow must
 * run in order: request an SMS code, check the code, then submit the new password.
 */
package com.fenletro.sdk.fragment;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.fenletro.sdk.common.Global;
import com.fenletro.sdk.domain.Regist;
import com.fenletro.sdk.util.FileUtil;
import com.fenletro.sdk.util.MD5;
import com.fenletro.sdk.view.wedgit.MyDialog;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 乐玩账号管理界面相关的方法封装在这里
 * 
 */
@SuppressLint("HandlerLeak")
public class AccountFragment extends BaseFragment implements View.OnClickListener {

	/**
	 * Entry rows of the fragment's own layout, the only views wired in onCreateView; every other
	 * view field stays null until its dialog is first built.
	 */
	private RelativeLayout acChange;
	private RelativeLayout acBind;
	/**
	 * Created on the first bind click and kept; its child view fields are looked up only once, in
	 * initBindPhoneDialogView.
	 */
	private MyDialog bindPhoneDialog;
	private EditText bindAccount; // 绑定账号
	private EditText bindPhNum; // 绑定手机号
	private EditText bindInputVc; // 输入验证码
	private Button bindVc; // 获取验证码按钮
	private Button bindCancel;// 取消
	private Button bindOk;// 完成
	/**
	 * Shown instead of the input controls when Global.contact is already set, and leads to the
	 * change-number dialog.
	 */
	private Button bindchange;
	private View bind_linear;
	private TextView bindVc_s; // 倒计时
	/**
	 * Reached only from the bindchange button, so it is always opened from within the bind dialog.
	 */
	private MyDialog bindchangeDialog; // 更改绑定界面
	private EditText newPhoneNum;
	private TextView oldPhoneNum;
	private Button upd_bindPhone_getcode; // 获取验证码按钮
	private TextView upd_bindPhone_getcode_s; // 倒计时
	private EditText upd_bindPhone_code;// 验证码
	private Button upd_bindPhone_cancel; // 取消
	private Button upd_bindPhone_ok; // 确定
	/**
	 * Looked up with the same resource id as upd_bindPhone_getcode_s, so both fields refer to one
	 * label; the handler writes the countdown through this field while getupdBindNum shows it
	 * through the other.
	 */
	private TextView upd_bindPhone_s; // 倒计时
	private MyDialog chagePwdDialog; // 修改密码界面
	private EditText editUser;
	private EditText editOldPs;
	private EditText editNewPs;
	private Button submit;
	/**
	 * Cached on first use by putCurrentUser or getCurrentUser, which both open the same private
	 * preferences file.
	 */
	private SharedPreferences spUser;
	private MyDialog chagePwdCodeDialog; // 获取验证码的界面
	private TextView codetitle; // 多少位手机号码的标题
	private Button code; // 获取验证码按钮
	private TextView code_s; // 倒计时
	private Button GetNext; // 验证码的下一步
	private EditText Getcode; // 输入验证码
	private Button Getcancel; // 获取验证码界面的取消
	/**
	 * Number being bound. It is set on the get-code and confirm clicks and then reused by
	 * getBindNum, sendContinueBindPhone and doBandSubmit, so those requests all send the same
	 * number.
	 */
	private String phoneNumber = "";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	/**
	 * Layout and view ids are resolved by resource name at run time through FileUtil rather than
	 * through generated constants.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// 从xml中创建View
		ViewGroup fl = (ViewGroup) inflater.inflate(FileUtil.getResIdFromFileName(getActivity(), "layout", "lewan_icon_ac"), container, false);

		// Only these two rows get the click listener here; the other buttons register in their
		// dialog's init method, which is why onClick compares against fields that may still be
		// null.
		acChange = (RelativeLayout) fl.findViewById(FileUtil.getResIdFromFileName(getActivity(), "id", "icon_ac_change"));
		acBind = (RelativeLayout) fl.findViewById(FileUtil.getResIdFromFileName(getActivity(), "id", "icon_ac_bind"));
		acChange.setOnClickListener(this);
		acBind.setOnClickListener(this);
		return fl;
	}

	@Override
	public void onClick(View v) {
		// Every branch is chosen by identity against the cached view fields. A null field never
		// equals v, so buttons of dialogs that were never built can't match by accident.
		if (v == acBind) {
			if (TextUtils.isEmpty(Global.userName)) {
				showNotifyDialog();
			} else {
				showBindPhoneDialog();
			}
		} else if (v == acChange) {
			// Changing the password needs both a logged-in user and a bound phone, because the SMS
			// code goes to Global.contact.
			if (TextUtils.isEmpty(Global.userName)) {
				showNotifyDialog();
			} else if (TextUtils.isEmpty(Global.contact)) {
				Toast.makeText(getActivity(), "请先绑定手机!", Toast.LENGTH_LONG).show();
			} else {
				showchagePwdCodeDialog();
			}
		} else if (v == submit) {
			String userName = editUser.getText().toString();
			String password = editOldPs.getText().toString();
			String newPassword = editNewPs.getText().toString();
			if (checkInfo(userName, password, newPassword)) {
				doChangePs(userName, password, newPassword);
			}
		} else if (v == bindCancel) {// 绑定手机取消按钮
			bindPhoneDialog.dismiss();
		} else if (v == bindVc) { // 绑定手机获取验证码
			// Stored in the field and not a local, because a later confirm dialog and the final
			// submit reuse the number.
			phoneNumber = bindPhNum.getText().toString().trim();
			if (TextUtils.isEmpty(phoneNumber)) {
				showToast("请输入手机号!");
			} else if (!isMobileNum(phoneNumber)) {
				showToast("手机号不合法");
			} else {
				// Locks the number field while a code is pending. The cancel button of the confirm
				// dialog is the only path here that turns it back on.
				bindPhNum.setEnabled(false);
				getBindNum();
			}
		} else if (v == bindOk) {
			// Read again so that the submitted number matches what is in the field when OK is
			// pressed.
			phoneNumber = bindPhNum.getText().toString().trim();
			String verification = bindInputVc.getText().toString().trim();
			if (TextUtils.isEmpty(verification)) {
				showToast("请输入验证码");
			} else {
				doBandSubmit(verification);
			}
		} else if (v == code) {
			getCodeUpdate();
		} else if (v == Getcancel) {
			chagePwdCodeDialog.dismiss();
		} else if (v == GetNext) {
			String code = Getcode.getText().toString().trim();
			if (TextUtils.isEmpty(code)) {
				showToast("请输入验证码");
			} else {
				determineverification(code);
			}
		} else if (v == bindchange) {
			bindPhoneDialog.dismiss();
			showbindchangeDialog();
		} else if (v == upd_bindPhone_getcode) {
			getupdBindNum();
		} else if (v == upd_bindPhone_cancel) {
			bindchangeDialog.dismiss();
		} else if (v == upd_bindPhone_ok) {
			String newphone = newPhoneNum.getText().toString().trim();
			String code = upd_bindPhone_code.getText().toString().trim();
			if (TextUtils.isEmpty(newphone)) {
				showToast("请输入新手机号!");
			} else if (!isMobileNum(newphone)) {
				showToast("新手机号不合法");
			} else if (TextUtils.isEmpty(code)) {
				showToast("请输入验证码");
			} else {
				updbindPhone(code, newphone);
			}
		}
	}

	// 当没有登录的时候调用此方法
	private void showNotifyDialog() {
		// setContentView is called after show(), so this layout replaces the content that
		// AlertDialog builds when it is first shown.
		final AlertDialog dialog = new AlertDialog.Builder(getActivity()).create();
		dialog.show();
		dialog.setContentView(FileUtil.getResIdFromFileName(getActivity(), "layout", "lewan_icon_dialog"));
		dialog.findViewById(FileUtil.getResIdFromFileName(getActivity(), "id", "icon_gift_dialog_cancel"))
				.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						dialog.dismiss();
					}
				});
	}

	private void showBindPhoneDialog() { // 初始化弹出绑定手机界面
		// First call builds, shows, inflates and wires the dialog; later calls only show it again.
		// In both cases the field values are reset by initBindPhoneDialogData afterwards.
		if (bindPhoneDialog == null) {
			bindPhoneDialog = new MyDialog(getActivity(), FileUtil.getResIdFromFileName(getActivity(), "style", "dialog"));
			bindPhoneDialog.show();
			bindPhoneDialog.setContentView(FileUtil.getResIdFromFileName(getActivity(), "layout", "lewan_icon_bangding_ph"));
			initBindPhoneDialogView();
			bindPhoneDialog.setCanceledOnTouchOutside(false);
		} else {
			bindPhoneDialog.show();
		}
		// Runs on every open, so the bound or unbound state reflects the current Global.contact
		// even if it changed since the last open.
		initBindPhoneDialogData();
	}

	/**
	 * Same build-once, reset-every-time pattern as the bind dialog.
	 */
	private void showbindchangeDialog() {// 更换绑定手机
		if (bindchangeDialog == null) {
			bindchangeDialog = new MyDialog(getActivity(), FileUtil.getResIdFromFileName(getActivity(), "style", "dialog"));
			bindchangeDialog.show();
			bindchangeDialog.setContentView(FileUtil.getResIdFromFileName(getActivity(), "layout", "lewan_icon_binding_change"));
			initchangebindDialogView();
			bindchangeDialog.setCanceledOnTouchOutside(false);
		} else {
			bindchangeDialog.show();
		}
		initchangebindDialogData();
	}

	/**
	 * Called once, right after setContentView, because findViewById needs the dialog's layout to
	 * be in place.
	 */
	private void initchangebindDialogView() {
		newPhoneNum = (EditText) bindchangeDialog.findViewById(FileUtil.getResIdFromFileName(getActivity(), "id", "icon_newPhoneNum"));
		oldPhoneNum = (TextView) bindchangeDialog.findViewById(FileUtil.getResIdFromFileName(getActivity(), "id", "icon_oldPhoneNum"));
		upd_bindPhone_getcode = (Button) bindchangeDialog.findViewById(FileUtil.getResIdFromFileName(getActivity(), "id",
				"icon_bangding_change"));
		upd_bindPhone_getcode_s = (TextView) bindchangeDialog.findViewById(FileUtil.getResIdFromFileName(getActivity(), "id",
				"icon_bangding_change_s"));
		upd_bindPhone_code = (EditText) bindchangeDialog.findViewById(FileUtil.getResIdFromFileName(getActivity(), "id",
				"icon_changebang_input_vc"));
		upd_bindPhone_cancel = (Button) bindchangeDialog.findViewById(FileUtil.getResIdFromFileName(getActivity(), "id",
				"icon_changebang_cancel"));
		upd_bindPhone_ok = (Button) bindchangeDialog.findViewById(FileUtil.getResIdFromFileName(getActivity(), "id", "icon_changebang_ok"));
		upd_bindPhone_s = (TextView) bindchangeDialog.findViewById(FileUtil.getResIdFromFileName(getActivity(), "id",
				"icon_bangding_change_s"));
		upd_bindPhone_getcode.setOnClickListener(this);
		upd_bindPhone_cancel.setOnClickListener(this);
		upd_bindPhone_ok.setOnClickListener(this);
	}

	private void initchangebindDialogData() {
		newPhoneNum.setText("");
		// Masks the middle of the number, so "13812345678" shows as "138****5678". Keeps
		// characters 0 to 2 and from 7 on, which expects Global.contact to be at least seven
		// characters long.
		oldPhoneNum.setText(Global.contact.substring(0, 3) + "****" + Global.contact.substring(7));
		upd_bindPhone_code.setText("");
	}

	/**
	 * Looks up each child of the bind dialog once and sends the four buttons to the shared
	 * onClick.
	 */
	private void initBindPhoneDialogView() {
		bindAccount = (EditText) bindPhoneDialog.findViewById(FileUtil.getResIdFromFileName(getActivity(), "id", "icon_bangding_name"));
		bindPhNum = (EditText) bindPhoneDialog.findViewById(FileUtil.getResIdFromFileName(getActivity(), "id", "icon_bangding_ph_vc"));
		bindInputVc = (EditText) bindPhoneDialog.findViewById(FileUtil.getResIdFromFileName(getActivity(), "id", "icon_bangding_input_vc"));
		bindVc = (Button) bindPhoneDialog.findViewById(FileUtil.getResIdFromFileName(getActivity(), "id", "icon_bangding_vc_image"));
		bindCancel = (Button) bindPhoneDialog.findViewById(FileUtil.getResIdFromFileName(getActivity(), "id", "icon_bangding_cancel"));
		bindOk = (Button) bindPhoneDialog.findViewById(FileUtil.getResIdFromFileName(getActivity(), "id", "icon_bangding_ok"));
		bindchange = (Button) bindPhoneDialog.findViewById(FileUtil.getResIdFromFileName(getActivity(), "id", "Changethebinding"));
		bind_linear = bindPhoneDialog.findViewById(FileUtil.getResIdFromFileName(getActivity(), "id", "icon_bangding_linear_th"));
		bindVc_s = (TextView) bindPhoneDialog.findViewById(FileUtil.getResIdFromFileName(getActivity(), "id", "icon_bangding_vc_s"));
		bindchange.setOnClickListener(this);
		bindVc.setOnClickListener(this);
		bindCancel.setOnClickListener(this);
		bindOk.setOnClickListener(this);
	}

	private void initBindPhoneDialogData() {
		bindAccount.setText(Global.userName);
		// A bound number switches the dialog to read-only display: it shows the masked number,
		// hides the code controls and shows the change button.
		if (!TextUtils.isEmpty(Global.contact)) {
			bindPhNum.setText(Global.contact.substring(0, 3) + "****" + Global.contact.substring(7));
			bindPhNum.setEnabled(false);
			bind_linear.setVisibility(View.GONE);
			bindVc.setVisibility(View.GONE);
			bindOk.setVisibility(View.GONE);
			bindchange.setVisibility(View.VISIBLE);
			bindVc_s.setVisibility(View.GONE);
		} else {
			bindPhNum.setText("");
			bindInputVc.setText("");
			bindPhNum.setEnabled(true);
			bind_linear.setVisibility(View.VISIBLE);
			bindOk.setVisibility(View.VISIBLE);
			bindCancel.setVisibility(View.VISIBLE);
			bindchange.setVisibility(View.GONE);
		}
	}

	/**
	 * Same one-time lookup for the SMS-code step of the password change.
	 */
	private void initchagePwdCodeView() {
		codetitle = (TextView) chagePwdCodeDialog.findViewById(FileUtil.getResIdFromFileName(getActivity(), "id", "changePwdcodetitle"));
		code = (Button) chagePwdCodeDialog.findViewById(FileUtil.getResIdFromFileName(getActivity(), "id", "Getverificationcode"));
		code_s = (TextView) chagePwdCodeDialog.findViewById(FileUtil.getResIdFromFileName(getActivity(), "id", "Getverificationcode_s"));
		GetNext = (Button) chagePwdCodeDialog.findViewById(FileUtil.getResIdFromFileName(getActivity(), "id", "GetverificationNext"));
		Getcode = (EditText) chagePwdCodeDialog.findViewById(FileUtil.getResIdFromFileName(getActivity(), "id", "Getcode"));
		Getcancel = (Button) chagePwdCodeDialog.findViewById(FileUtil.getResIdFromFileName(getActivity(), "id", "GetverificationNextcancel"));
		Getcancel.setOnClickListener(this);
		code.setOnClickListener(this);
		GetNext.setOnClickListener(this);
	}

	/**
	 * First step of the password change. It opens the code-entry dialog, and the user must request
	 * and then confirm a code before the password dialog appears.
	 */
	private void showchagePwdCodeDialog() { // 初始化弹出获取验证码界面
		if (chagePwdCodeDialog == null) {
			chagePwdCodeDialog = new MyDialog(getActivity(), FileUtil.getResIdFromFileName(getActivity(), "style", "dialog"));
			chagePwdCodeDialog.show();
			chagePwdCodeDialog.setContentView(FileUtil.getResIdFromFileName(getActivity(), "layout", "lewan_change_code_layout"));
			initchagePwdCodeView();
			chagePwdCodeDialog.setCanceledOnTouchOutside(false);
		} else {
			chagePwdCodeDialog.show();
		}
		chagePwdCodeDialogData();
	}

	/**
	 * Uses the same masking as the bind dialog, so it also expects Global.contact to be at least
	 * seven characters long.
	 */
	private void chagePwdCodeDialogData() {
		codetitle.setText("请输入" + Global.contact.substring(0, 3) + "****" + Global.contact.substring(7) + "收到的短信校验码");
		codetitle.setGravity(Gravity.CENTER);
		Getcode.setText("");
	}

	/**
	 * Reached only from a successful code check in determineverification.
	 */
	private void showModifyPwDetail() {
		if (chagePwdDialog == null) {
			chagePwdDialog = new MyDialog(getActivity(), FileUtil.getResIdFromFileName(getActivity(), "style", "dialog"));
			chagePwdDialog.show();
			chagePwdDialog.setContentView(FileUtil.getResIdFromFileName(getActivity(), "layout", "lewan_change_ps_layout"));
			initChagePwdDialogView();
			chagePwdDialog.setCanceledOnTouchOutside(false);
		} else {
			chagePwdDialog.show();
		}
		initChagePwdDialogData();
	}

	/**
	 * The back button gets its own anonymous listener, while submit goes through the shared
	 * onClick.
	 */
	private void initChagePwdDialogView() {
		chagePwdDialog.findViewById(FileUtil.getResIdFromFileName(getActivity(), "id", "lewan_change_back_btn")).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						chagePwdDialog.dismiss();
					}
				});
		editUser = (EditText) chagePwdDialog.findViewById(FileUtil.getResIdFromFileName(getActivity(), "id", "lewan_change_username"));
		editOldPs = (EditText) chagePwdDialog.findViewById(FileUtil.getResIdFromFileName(getActivity(), "id", "lewan_change_oldps"));
		editNewPs = (EditText) chagePwdDialog.findViewById(FileUtil.getResIdFromFileName(getActivity(), "id", "lewan_change_newps"));
		submit = (Button) chagePwdDialog.findViewById(FileUtil.getResIdFromFileName(getActivity(), "id", "lewan_change_submit_btn"));
		submit.setOnClickListener(this);
	}

	/**
	 * Fills the username and old password from the saved login. When none is saved, getCurrentUser
	 * returns null and those fields keep their earlier contents; only the new-password field is
	 * always cleared.
	 */
	private void initChagePwdDialogData() {
		// 设置显示的值
		Regist currentUser = getCurrentUser();
		if (currentUser != null) {
			editUser.setText(currentUser.code);
			editOldPs.setText(currentUser.password);
		}
		editNewPs.setText("");
	}

	/**
	 * 发送更新密码的请求
	 */
	private void doChangePs(final String userName, final String password, final String newPassword) {
		// Both passwords are sent as MD5 hex digests. The plain new password is kept for the local
		// stores updated on success.
		RequestParams p = new RequestParams();
		p.addBodyParameter("code", userName);
		p.addBodyParameter("oldPw", MD5.md5(password));
		p.addBodyParameter("password", MD5.md5(newPassword));
		p.addBodyParameter("phoneNum", Global.contact);
		p.addBodyParameter("pwverison", "1");
		// Random integer from 0 to 999999, sent as text.
		p.addBodyParameter("verification", new Random().nextInt(1000000) + "");// 生成随机的验证字段
		showDialog();
		httpUtils.send(HttpRequest.HttpMethod.POST, "http://203.0.113.10:8086/mobile/user/changePassword_updPwd.html", p, new RequestCallBack<String>() {

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				closeDialog();
				try {
					JSONObject jsonObject = new JSONObject(responseInfo.result);
					// On success, three local copies of the password are brought in line with the
					// server: the saved login, Global.password and the database row.
					if (jsonObject.getBoolean("success")) {
						chagePwdDialog.dismiss();

						// 更新sharepreference 里内容
						putCurrentUser(userName, newPassword);
						// 数据库中更新用户信息
						Global.password = newPassword;
						// Updates only the "password" column of rows whose code equals userName;
						// other columns of the blank Regist object are not written.
						DbUtils dbUtils = DbUtils.create(getActivity(), "userInfo.db");
						WhereBuilder whereBuilder = WhereBuilder.b("code", "=", userName);
						Regist regist = new Regist();
						regist.password = newPassword;
						dbUtils.update(regist, whereBuilder, "password");

						Toast.makeText(getActivity(), "密码修改成功", Toast.LENGTH_LONG).show();
					} else {
						// Duration 1 is the value of Toast.LENGTH_LONG.
						Toast.makeText(getActivity(), jsonObject.getString("msg"), 1).show();
					}
				} catch (JSONException e) {
					Toast.makeText(getActivity(), "数据丢失了,请检查您的版本是不是最新版本", Toast.LENGTH_LONG).show();
				} catch (DbException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				closeDialog();
				Toast.makeText(getActivity(), "网络连接失败,请检查您的网络设置", Toast.LENGTH_LONG).show();
			}
		});
	}

	// 获取手机短信校验码
	private void getCodeUpdate() {
		// Requests an SMS code for the password change, sent to the already bound Global.contact.
		showDialog();
		RequestParams params = new RequestParams();
		params.addBodyParameter("code", Global.userName);
		params.addBodyParameter("currentcodenumb", Global.mAppId);
		params.addBodyParameter("phoneNum", Global.contact);
		httpUtils.send(HttpRequest.HttpMethod.POST, "http://203.0.113.10:8086/mobile/user/code_updPwd.html", params, new RequestCallBack<String>() {

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				closeDialog();
				try {
					JSONObject JSON = new JSONObject(responseInfo.result);
					// On success the button is swapped for its countdown label and a 60-second
					// countdown starts with message type 2.
					if (JSON.getBoolean("success")) {
						showToast("我们已向您的手机发送短信验证码,请注意查收");
						code.setVisibility(View.GONE);
						code_s.setVisibility(View.VISIBLE);
						codetime(2, chagePwdCodeDialog);
					} else {
						showToast(JSON.getString("msg"));
					}
				} catch (JSONException e) {
					e.printStackTrace();
					showToast("发送验证码失败");
				}
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				closeDialog();
				// Failure codes of 500 and above close the progress dialog without a toast; below
				// 500 they are reported as a network problem.
				if (error.getExceptionCode() < 500) {
					showToast("网络异常,请检查您的网络连接是否打开");
				}
			}
		});
	}

	/**
	 * Requests a code for binding the number typed into phoneNumber.
	 */
	private void getBindNum() {
		showDialog();
		RequestParams params = new RequestParams();
		params.addBodyParameter("code", Global.userName);
		params.addBodyParameter("currentcodenumb", Global.mAppId);
		params.addBodyParameter("phoneNum", phoneNumber);
		httpUtils.send(HttpRequest.HttpMethod.POST, "http://203.0.113.10:8086/mobile/user/verifyCode.html", params, new RequestCallBack<String>() {

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				closeDialog();
				try {
					JSONObject JSON = new JSONObject(responseInfo.result);
					if (JSON.getBoolean("success")) {
						String msg = JSON.getString("msg");
						// A success with an empty msg means the code was sent. A non-empty msg is
						// used as the title of a confirm dialog with type 1, which can go on to
						// sendContinueBindPhone.
						if (TextUtils.isEmpty(msg)) {
							showToast("我们已向您的手机发送短信验证码,请注意查收");
							bindVc.setVisibility(View.GONE);
							bindVc_s.setVisibility(View.VISIBLE);
							codetime(1, bindPhoneDialog);
						} else {
							showConfirmDialog(msg, 1); // 弹出确认对话框，让另外一个账号绑定原有手机号
						}
					} else {
						showToast(JSON.getString("msg"));
					}
				} catch (JSONException e) {
					e.printStackTrace();
					showToast("发送验证码失败");
				}
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				closeDialog();
				if (error.getExceptionCode() < 500) {
					showToast("网络异常,请检查您的网络连接是否打开");
				}
			}
		});
	}

	/**
	 * Requests a code for changing the binding. The code is sent to the current Global.contact,
	 * not to the new number typed in the dialog.
	 */
	private void getupdBindNum() {
		showDialog();
		RequestParams params = new RequestParams();
		params.addBodyParameter("code", Global.userName);
		params.addBodyParameter("currentcodenumb", Global.mAppId);
		params.addBodyParameter("phoneNum", Global.contact);
		httpUtils.send(HttpRequest.HttpMethod.POST, "http://203.0.113.10:8086/mobile/user/code_updBind.html", params, new RequestCallBack<String>() {

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				closeDialog();
				try {
					JSONObject JSON = new JSONObject(responseInfo.result);
					if (JSON.getBoolean("success")) {
						String msg = JSON.getString("msg");
						// Unlike getBindNum, a non-empty msg here is only shown as a toast and
						// does not open a confirm dialog.
						if (TextUtils.isEmpty(msg)) {
							showToast("我们已向您的手机发送短信验证码,请注意查收");
							upd_bindPhone_getcode.setVisibility(View.GONE);
							upd_bindPhone_getcode_s.setVisibility(View.VISIBLE);
							codetime(3, bindchangeDialog);
						} else {
							showToast(msg);
						}
					} else {
						showToast(JSON.getString("msg"));
					}
				} catch (JSONException e) {
					e.printStackTrace();
					showToast("发送验证码失败");
				}
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				closeDialog();
				if (error.getExceptionCode() < 500) {
					showToast("网络异常,请检查您的网络连接是否打开");
				}
			}
		});
	}

	/**
	 * The value of i decides what "continue" does: 1 resends the bind code for phoneNumber, and 2
	 * repeats the number change with the values the change dialog holds at that moment.
	 */
	private void showConfirmDialog(String title, final int i) {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setIcon(FileUtil.getResIdFromFileName(getActivity(), "drawable", "lewan_logo"));
		builder.setTitle(title);
		builder.setMessage("继续绑定,则自动与原帐号解绑");

		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Turns the number field back on after onClick locked it before getBindNum.
				bindPhNum.setEnabled(true);
			}
		});
		builder.setPositiveButton("继续绑定", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (i == 1) {
					sendContinueBindPhone();
				} else if (i == 2) {
					// The fields are read again at click time, not captured when the dialog is
					// built, so edits made meanwhile are what gets sent.
					String newphone = newPhoneNum.getText().toString().trim();
					String code = upd_bindPhone_code.getText().toString().trim();
					continueUpdBind(code, newphone);
				}
			}
		});
		builder.show();
	}

	/**
	 * 继续绑定手机号请求
	 */
	private void sendContinueBindPhone() {
		// Sends the same fields as getBindNum to the continue-bind endpoint, which the confirm
		// dialog calls after the user accepts moving the number from another account.
		showDialog();
		RequestParams params = new RequestParams();
		params.addBodyParameter("code", Global.userName);
		params.addBodyParameter("currentcodenumb", Global.mAppId);
		params.addBodyParameter("phoneNum", phoneNumber);
		httpUtils.send(HttpRequest.HttpMethod.POST, "http://203.0.113.10:8086/mobile/user/continueBind.html", params, new RequestCallBack<String>() {

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				closeDialog();
				try {
					JSONObject JSON = new JSONObject(responseInfo.result);
					// Starts the same type-1 countdown as getBindNum. A parse failure is only
					// logged and shows no message.
					if (JSON.getBoolean("success")) {
						bindVc.setVisibility(View.GONE);
						bindVc_s.setVisibility(View.VISIBLE);
						codetime(1, bindPhoneDialog);
						showToast("我们已向您的手机发送短信验证码,请注意查收");
					} else {
						showToast(JSON.getString("msg"));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				closeDialog();
				if (error.getExceptionCode() < 500) {
					showToast("网络异常,请检查您的网络连接是否打开");
				}
			}
		});
	}

	/**
	 * Finishes the binding. The stored password is sent as an MD5 digest together with the code
	 * and phoneNumber.
	 */
	private void doBandSubmit(String verification) {
		RequestParams params = new RequestParams();
		params.addBodyParameter("code", Global.userName);
		params.addBodyParameter("password", MD5.md5(Global.password));
		params.addBodyParameter("currentcodenumb", Global.mAppId);
		params.addBodyParameter("verifyCode", verification);
		params.addBodyParameter("phoneNum", phoneNumber);
		showDialog();
		httpUtils.send(HttpRequest.HttpMethod.POST, "http://203.0.113.10:8086/mobile/user/bind.html", params, new RequestCallBack<String>() {

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				closeDialog();
				try {
					JSONObject JSON = new JSONObject(responseInfo.result);
					if (JSON.getBoolean("success")) {
						showToast("绑定手机成功");
						bindPhoneDialog.dismiss();
						// Global.contact is set only after the server accepts. The next open of
						// the bind dialog then shows the masked, read-only number, and the
						// password change becomes available.
						Global.contact = phoneNumber;
					} else {
						showToast(JSON.getString("msg"));
					}
				} catch (JSONException e) {
					showToast("数据丢失了,请检查您的版本是不是最新版本");
				}
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				closeDialog();
				// Codes of 500 and above are reported as server busy; everything else is reported
				// as a network problem.
				if (error.getExceptionCode() >= 500) {
					showToast("服务器繁忙");
				} else {
					showToast("网络异常,请检查您的网络连接是否打开");
				}
			}
		});
	}

	// 点击下一步时校验短信验证码
	private void determineverification(String verification) {
		// Checks the code for the bound number. Success is what lets the flow move on to the
		// password dialog.
		RequestParams params = new RequestParams();
		params.addBodyParameter("code", Global.userName);
		params.addBodyParameter("currentcodenumb", Global.mAppId);
		params.addBodyParameter("verifyCode", verification);
		params.addBodyParameter("phoneNum", Global.contact);
		showDialog();
		httpUtils.send(HttpRequest.HttpMethod.POST, "http://203.0.113.10:8086/mobile/user/verify_checkCode.html", params, new RequestCallBack<String>() {

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				closeDialog();
				try {
					JSONObject JSON = new JSONObject(responseInfo.result);
					// Closes the code dialog before opening the password dialog, so the two steps
					// never show together.
					if (JSON.getBoolean("success")) {
						chagePwdCodeDialog.dismiss();
						showModifyPwDetail();
					} else {
						showToast(JSON.getString("msg"));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				closeDialog();
				if (error.getExceptionCode() >= 500) {
					showToast("服务器繁忙");
				} else {
					showToast("网络异常,请检查您的网络连接是否打开");
				}
			}
		});
	}

	/**
	 * Sends both the old and the new number. Global.contact is replaced only when the server
	 * reports success with an empty msg.
	 */
	private void updbindPhone(String verification, final String newphone) {
		RequestParams params = new RequestParams();
		params.addBodyParameter("code", Global.userName);
		params.addBodyParameter("currentcodenumb", Global.mAppId);
		params.addBodyParameter("verifyCode", verification);
		params.addBodyParameter("oldPhoneNum", Global.contact);
		params.addBodyParameter("newPhoneNum", newphone);
		showDialog();
		httpUtils.send(HttpRequest.HttpMethod.POST, "http://203.0.113.10:8086/mobile/user/upd_bindPhone.html", params, new RequestCallBack<String>() {

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				closeDialog();
				try {
					JSONObject JSON = new JSONObject(responseInfo.result);
					if (JSON.getBoolean("success")) {
						String msg = JSON.getString("msg");
						if (TextUtils.isEmpty(msg)) {
							bindchangeDialog.dismiss();
							showToast("更改绑定手机成功");
							Global.contact = newphone;
						} else {
							// A non-empty msg goes through a type-2 confirm dialog, whose positive
							// button calls continueUpdBind.
							showConfirmDialog(msg, 2);
						}
					} else {
						showToast(JSON.getString("msg"));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				closeDialog();
				if (error.getExceptionCode() >= 500) {
					showToast("服务器繁忙");
				} else {
					showToast("网络异常,请检查您的网络连接是否打开");
				}
			}
		});
	}

	/**
	 * Same request fields as updbindPhone, sent to the continue endpoint, and it ends the change
	 * on success without asking again.
	 */
	private void continueUpdBind(String verification, final String newphone) {
		RequestParams params = new RequestParams();
		params.addBodyParameter("code", Global.userName);
		params.addBodyParameter("currentcodenumb", Global.mAppId);
		params.addBodyParameter("verifyCode", verification);
		params.addBodyParameter("oldPhoneNum", Global.contact);
		params.addBodyParameter("newPhoneNum", newphone);
		showDialog();
		httpUtils
				.send(HttpRequest.HttpMethod.POST, "http://203.0.113.10:8086/mobile/user/continueUPD_bind.html", params, new RequestCallBack<String>() {

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						closeDialog();
						try {
							JSONObject JSON = new JSONObject(responseInfo.result);
							if (JSON.getBoolean("success")) {
								bindchangeDialog.dismiss();
								showToast("更改绑定手机成功");
								Global.contact = newphone;
							} else {
								showToast(JSON.getString("msg"));
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						closeDialog();
						if (error.getExceptionCode() >= 500) {
							showToast("服务器繁忙");
						} else {
							showToast("网络异常,请检查您的网络连接是否打开");
						}
					}
				});
	}

	/**
	 * 验证输入合法，并返回消息
	 */
	private boolean checkInfo(String userName, String password, String newPassword) {
		// Starts false, so each failed check falls through to return false after its toast. Only
		// the final else sets it to true.
		boolean pass = false;

		if (TextUtils.isEmpty(userName)) {
			Toast.makeText(getActivity(), "用户名不能为空", Toast.LENGTH_SHORT).show();
		} else if (TextUtils.isEmpty(password)) {
			Toast.makeText(getActivity(), "密码不能为空", Toast.LENGTH_SHORT).show();
		} else if (TextUtils.isEmpty(newPassword)) {
			Toast.makeText(getActivity(), "新设置的密码不能为空", Toast.LENGTH_SHORT).show();
		} else if (newPassword.length() < 6) {
			Toast.makeText(getActivity(), "新设置的密码不能小于六位", Toast.LENGTH_SHORT).show();
		} else {
			pass = true;
		}
		return pass;
	}

	/**
	 * 验证手机号是否合法
	 */
	private boolean isMobileNum(String num) {
		// Matches exactly 11 digits that start with 1, where the second digit is 3, 4, 5, 7 or 8.
		// "13812345678" passes, while "12812345678" or a 10-digit number fails.
		Pattern p = Pattern.compile("^(1[34578][0-9])\\d{8}$");
		Matcher m = p.matcher(num);
		return m.matches();
	}

	/**
	 * // 设置当前的用户信息,前面是用户名,后面是密码
	 */
	protected void putCurrentUser(String userName, String password) {

		// Writes the plain username and password under two fixed keys of the private preferences
		// file; commit() writes them synchronously.
		if (spUser == null) {
			spUser = getActivity().getSharedPreferences("currentlogin_file", Context.MODE_PRIVATE);
		}

		SharedPreferences.Editor editor = spUser.edit();
		editor.putString("current_name", userName);
		editor.putString("current_password", password);
		editor.commit();
	}

	/**
	 * // 获取sharepreference里保存的信息。
	 */
	protected Regist getCurrentUser() {
		// Reads the two keys back with "" as the default, so a missing key counts as empty.
		if (spUser == null) {
			spUser = getActivity().getSharedPreferences("currentlogin_file", Context.MODE_PRIVATE);
		}

		Regist regist = new Regist();
		regist.code = spUser.getString("current_name", "");
		regist.password = spUser.getString("current_password", "");

		// Returns null when either value is missing, which makes initChagePwdDialogData leave the
		// fields unfilled.
		if (TextUtils.isEmpty(regist.code) || TextUtils.isEmpty(regist.password)) { // 任何一个为空就不合法。
			regist = null;

		}
		return regist;
	}

	/**
	 * Runs a one-second countdown on a new thread and sends each tick to mHandler with what set to
	 * x, because views can only be touched from the handler's thread.
	 */
	private void codetime(final int x, final MyDialog nowDialog) {
		Thread t = new Thread() {
			@Override
			public void run() {
				// Counts from 60 to 0 inclusive, which is 61 ticks about one second apart.
				int i = 60;
				while (i >= 0) {
					// Once the dialog is no longer showing, a final tick with value 0 makes the
					// handler restore the get-code button, and the loop stops early.
					if (!nowDialog.isShowing()) {
						// obtainMessage(x, 0) boxes 0 into obj, which matches the Integer cast in
						// handleMessage.
						mHandler.obtainMessage(x, 0).sendToTarget();
						break;
					}
					Message msg = new Message();
					msg.what = x; // 1--绑定手机倒计时,2--获取验证码倒计时,3--更改绑定手机号的验证码
									// 倒计时
					msg.obj = i;
					mHandler.sendMessage(msg);
					// Sleeps on the background thread, so the UI thread is never blocked by the
					// countdown.
					SystemClock.sleep(1000);
					i--;
				}
			}
		};
		t.start();
	}

	/**
	 * Bound to the Looper of the thread that constructs the fragment, so handleMessage runs there
	 * and can update the dialog views.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				// Each case writes the remaining seconds to its label, and at 0 calls init with
				// the same type to bring the button back.
				int bind = (Integer) msg.obj;
				bindVc_s.setText(String.valueOf(bind));
				if (bind == 0)
					init(1);
				break;
			case 2:
				int codes = (Integer) msg.obj;
				code_s.setText(String.valueOf(codes));
				if (codes == 0)
					init(2);
				break;
			case 3:
				int bindchange = (Integer) msg.obj;
				upd_bindPhone_s.setText(String.valueOf(bindchange));
				if (bindchange == 0)
					init(3);
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Undoes the button-to-label swap made when a code was sent; x uses the same 1, 2 and 3 types
	 * as codetime.
	 */
	private void init(final int x) {
		switch (x) {
		case 1:
			bindVc.setVisibility(View.VISIBLE);
			bindVc_s.setVisibility(View.GONE);
			break;
		case 2:
			code.setVisibility(View.VISIBLE);
			code_s.setVisibility(View.GONE);
			break;
		case 3:
			upd_bindPhone_getcode.setVisibility(View.VISIBLE);
			upd_bindPhone_s.setVisibility(View.GONE);
			break;
		}
	}
}
