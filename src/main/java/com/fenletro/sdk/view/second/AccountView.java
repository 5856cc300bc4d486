/*
 * Account screen offering two actions, change password and bind a phone number, both replaced by a
 * notice dialog when Global.userName is empty. Each action opens a MyDialog created on first use
 * and reused afterwards, with its views looked up once and its fields refilled on every show. All
 * clickable views register this view as their listener, so onClick routes by identity to
 * validation and to POST requests sent through the inherited httpUtils. Replies are JSON with a
 * boolean success and a msg; successful calls update Global and, for passwords, the local
 * userInfo.db.
 */
package com.fenletro.sdk.view.second;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.fenletro.sdk.common.Global;
import com.fenletro.sdk.domain.Regist;
import com.fenletro.sdk.util.FileUtil;
import com.fenletro.sdk.util.MD5;
import com.fenletro.sdk.view.BaseView;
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

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 帐号与密码的界面
 */
public class AccountView extends BaseView {

	private RelativeLayout acChange;
	private RelativeLayout acBind;

	public AccountView(Context context) {
		super(context);
	}

	@Override
	protected void init() {
		showInMiddle = (ViewGroup) View.inflate(context,
				FileUtil.getResIdFromFileName(context, "layout", "lewan_icon_ac"), null);
		acChange = (RelativeLayout) findViewById(FileUtil.getResIdFromFileName(context, "id", "icon_ac_change"));
		acBind = (RelativeLayout) findViewById(FileUtil.getResIdFromFileName(context, "id", "icon_ac_bind"));
	}

	@Override
	protected void setListener() {
		acChange.setOnClickListener(this);
		acBind.setOnClickListener(this);
	}

	@Override
	public int getID() {
		return 0;
	}

	@Override
	public void onClick(View v) {
		// Both the screen rows and the buttons inside the two dialogs land here; the dialog
		// buttons are compared against fields that stay null until their dialog has been built.
		if (v == acBind) {
			if (TextUtils.isEmpty(Global.userName)) {
				showNotifyDialog();
			} else {
				showBindPhoneDialog();
			}
		} else if (v == acChange) {
			if (TextUtils.isEmpty(Global.userName)) {
				showNotifyDialog();
			} else {
				showModifyPwDetail();
			}
		} else if (v == submit) {
			String userName = editUser.getText().toString();
			String password = editOldPs.getText().toString();
			String newPassword = editNewPs.getText().toString();
			if (checkInfo(userName, password, newPassword)) {
				doChangePs(userName, password, newPassword);
			}
		} else if (v == bindCancel) {
			bindPhoneDialog.dismiss();
		} else if (v == bindVc) {
			// The number is captured into a field when a code is requested, and bindOk later
			// submits that stored value rather than re-reading the input box.
			phoneNumber = bindPhNum.getText().toString();
			if (TextUtils.isEmpty(phoneNumber)) {
				Toast.makeText(context, "请输入手机号码!", Toast.LENGTH_LONG).show();
			} else {
				getBindNum();
			}
		} else if (v == bindOk) {
			String verification = bindInputVc.getText().toString();
			if (TextUtils.isEmpty(phoneNumber)) {
				showToast("请输入手机号码!");
			} else if (TextUtils.isEmpty(verification)) {
				showToast("请输入验证码");
			} else {
				doBandSubmit(verification);
			}
		}
	}

	/**
	 * 未登录,弹出未登录提示
	 */
	private void showNotifyDialog() {
		final AlertDialog dialog = new AlertDialog.Builder(context).create();
		dialog.show();
		// The layout is set after show, and the cancel button is looked up from it, so the lookup
		// must follow setContentView.
		dialog.setContentView(FileUtil.getResIdFromFileName(context, "layout", "lewan_icon_dialog"));
		dialog.findViewById(FileUtil.getResIdFromFileName(context, "id", "icon_gift_dialog_cancel")).setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						dialog.dismiss();
					}
				});
	}

	private MyDialog bindPhoneDialog;
	private EditText bindPhNum;
	private EditText bindInputVc;
	private EditText bindAccount;
	private Button bindVc;
	private Button bindCancel;
	private Button bindOk;
	private View bind_linear;
	private String phoneNumber = "";

	/**
	 * The first call builds the dialog and wires its views; every call, the first included, then
	 * refreshes the fields from Global through initBindPhoneDialogData.
	 */
	private void showBindPhoneDialog() {
		if (bindPhoneDialog == null) {
			bindPhoneDialog = new MyDialog(context, FileUtil.getResIdFromFileName(context, "style", "dialog"));
			bindPhoneDialog.show();
			bindPhoneDialog.setContentView(FileUtil.getResIdFromFileName(context, "layout", "lewan_icon_bangding_ph"));
			initBindPhoneDialogView();
			bindPhoneDialog.setCanceledOnTouchOutside(false);
		} else {
			bindPhoneDialog.show();
		}
		initBindPhoneDialogData();
	}

	private void initBindPhoneDialogView() {
		bindAccount = (EditText) bindPhoneDialog.findViewById(FileUtil.getResIdFromFileName(context, "id", "icon_bangding_name"));
		bindPhNum = (EditText) bindPhoneDialog.findViewById(FileUtil.getResIdFromFileName(context, "id", "icon_bangding_ph_vc"));
		bindInputVc = (EditText) bindPhoneDialog.findViewById(FileUtil.getResIdFromFileName(context, "id", "icon_bangding_input_vc"));
		bindVc = (Button) bindPhoneDialog.findViewById(FileUtil.getResIdFromFileName(context, "id", "icon_bangding_vc_image"));
		bindCancel = (Button) bindPhoneDialog.findViewById(FileUtil.getResIdFromFileName(context, "id", "icon_bangding_cancel"));
		bindOk = (Button) bindPhoneDialog.findViewById(FileUtil.getResIdFromFileName(context, "id", "icon_bangding_ok"));
		bind_linear = bindPhoneDialog.findViewById(FileUtil.getResIdFromFileName(context, "id", "icon_bangding_linear_th"));

		bindVc.setOnClickListener(this);
		bindCancel.setOnClickListener(this);
		bindOk.setOnClickListener(this);
	}

	/**
	 * A known contact switches the dialog to display-only: the number is masked and the code row,
	 * request button and confirm button are hidden; otherwise every input is cleared and shown
	 * again.
	 */
	private void initBindPhoneDialogData() {
		bindAccount.setText(Global.userName);
		if (!TextUtils.isEmpty(Global.contact)) {
			// 隐藏手机号的第4到第7位
			bindPhNum.setText(Global.contact.substring(0, 3) + "****" + Global.contact.substring(7));
			bindPhNum.setEnabled(false);
			bind_linear.setVisibility(View.GONE);
			bindVc.setVisibility(View.GONE);
			bindOk.setVisibility(View.GONE);
		} else {
			bindPhNum.setText("");
			bindInputVc.setText("");
			bindPhNum.setEnabled(true);
			bindVc.setVisibility(View.VISIBLE);
			bind_linear.setVisibility(View.VISIBLE);
			bindOk.setVisibility(View.VISIBLE);
		}
	}

	/*
	 * 修改密码
	 */

	private EditText editUser;
	private EditText editOldPs;
	private EditText editNewPs;
	private Button submit;
	private MyDialog chagePwdDialog;

	private void showModifyPwDetail() {
		if (chagePwdDialog == null) {
			//第二个参数是指定style	
			chagePwdDialog = new MyDialog(context, FileUtil.getResIdFromFileName(context, "style", "dialog"));
			chagePwdDialog.show();
			chagePwdDialog.setContentView(FileUtil.getResIdFromFileName(context, "layout", "lewan_change_ps_layout"));
			initChagePwdDialogView();
			chagePwdDialog.setCanceledOnTouchOutside(false);
		} else {
			chagePwdDialog.show();
		}
		initChagePwdDialogData();
	}

	private void initChagePwdDialogView() {
		chagePwdDialog.findViewById(FileUtil.getResIdFromFileName(context, "id", "lewan_change_back_btn")).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						chagePwdDialog.dismiss();
					}
				});

		editUser = (EditText) chagePwdDialog.findViewById(FileUtil.getResIdFromFileName(context, "id", "lewan_change_username"));
		editOldPs = (EditText) chagePwdDialog.findViewById(FileUtil.getResIdFromFileName(context, "id", "lewan_change_oldps"));
		editNewPs = (EditText) chagePwdDialog.findViewById(FileUtil.getResIdFromFileName(context, "id", "lewan_change_newps"));
		submit = (Button) chagePwdDialog.findViewById(FileUtil.getResIdFromFileName(context, "id", "lewan_change_submit_btn"));
		submit.setOnClickListener(this);
	}

	/**
	 * Prefills the stored user code and password from getCurrentUser, leaving only the new
	 * password to type.
	 */
	private void initChagePwdDialogData() {
		Regist currentUser = getCurrentUser();
		editUser.setText(currentUser.code);
		editOldPs.setText(currentUser.password);
		editNewPs.setText("");
	}

	private void doChangePs(final String userName, String password, final String newPassword) {
		RequestParams p = new RequestParams();
		p.addBodyParameter("code", userName);
		p.addBodyParameter("oldPw", MD5.md5(password));
		p.addBodyParameter("password", MD5.md5(newPassword));
		// The random verification value lies between 0 and 999999.
		p.addBodyParameter("pwverison", "1");
		p.addBodyParameter("verification", new Random().nextInt(1000000) + "");
		httpUtils.send(HttpRequest.HttpMethod.POST, "http://api.sdkvendor.example/mobile/user/changePassword.html", p, new RequestCallBack<String>() {

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				try {
					JSONObject jsonObject = new JSONObject(responseInfo.result);
					// On success the new password goes to three places: putCurrentUser,
					// Global.password and the password column of the local row whose code matches
					// userName.
					if (jsonObject.getBoolean("success")) {
						Toast.makeText(context, "密码修改成功", Toast.LENGTH_LONG).show();
						chagePwdDialog.dismiss();
						putCurrentUser(userName, newPassword);
						// 更新当前数据信息,
						Global.password = newPassword;
						// 本地数据库也更新一下
						DbUtils dbUtils = DbUtils.create(context, "userInfo.db");
						WhereBuilder whereBuilder = WhereBuilder.b(
								"code", "=", userName);

						Regist regist = new Regist();
						regist.password = newPassword;
						// The column argument limits the update to password, so the otherwise
						// empty Regist only supplies that value.
						dbUtils.update(regist, whereBuilder, "password");
					} else {
						Toast.makeText(context, jsonObject.getString("msg"), Toast.LENGTH_LONG).show();
					}

				} catch (JSONException e) {
					Toast.makeText(context, "数据丢失了,请检查您的版本是不是最新版本", Toast.LENGTH_LONG).show();
				} catch (DbException e) {
					// Database errors are only printed; by then the success toast and dismiss have
					// already happened.
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				Toast.makeText(context, "网络连接失败,请检查您的网络设置", Toast.LENGTH_LONG).show();
			}
		});
	}

	/**
	 * Checks run in order and only the first failure is toasted; e.g. a new password "abc12"
	 * passes the empty checks but fails the six-character minimum.
	 */
	public boolean checkInfo(String userName, String password, String newPassword) {
		boolean valid = false;
		if (TextUtils.isEmpty(userName)) {
			Toast.makeText(context, "用户名不能为空", Toast.LENGTH_SHORT).show();
		} else if (TextUtils.isEmpty(password)) {
			Toast.makeText(context, "密码不能为空", Toast.LENGTH_SHORT).show();
		} else if (TextUtils.isEmpty(newPassword)) {
			Toast.makeText(context, "新设置的密码不能为空", Toast.LENGTH_SHORT).show();
		} else if (newPassword.length()< 6) {
			Toast.makeText(context, "新设置的密码不能小于六位", Toast.LENGTH_SHORT).show();
		} else {
			valid = true;
		}
		return valid;
	}

	/*
	 * 绑定手机
	 */
	private void getBindNum() {
		// Every showDialog here is matched by closeDialog in both callbacks.
		showDialog();
		RequestParams params = new RequestParams();
		params.addBodyParameter("code", Global.userName);
		params.addBodyParameter("currentcodenumb", Global.mAppId);
		params.addBodyParameter("phoneNum", phoneNumber);
		httpUtils.send(HttpRequest.HttpMethod.POST, "http://api.sdkvendor.example/mobile/user/getVerifyCode.html", params, new RequestCallBack<String>() {

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				closeDialog();
				try {
					JSONObject JSON = new JSONObject(responseInfo.result);
					if (JSON.getBoolean("success")) {
						String msg = JSON.getString("msg");
						// A successful reply with a non-empty msg means the number is tied to
						// another account; msg becomes the title of a dialog asking whether to
						// move the binding.
						if (TextUtils.isEmpty(msg)) {
							showToast("我们已向您的手机发送短信验证码,请注意查收");
						} else {
							showConfirmDialog(msg);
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
				// Failures with an exception code of 500 or above close the progress dialog
				// without any toast.
				if (error.getExceptionCode() < 500) {
					showToast("网络异常,请检查您的网络连接是否打开");
				}
			}
		});
	}

	private void showConfirmDialog(String title) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setIcon(FileUtil.getResIdFromFileName(context, "drawable", "lewan_logo"));
		builder.setTitle(title);
		builder.setMessage("继续绑定,则自动与原帐号解绑");
		builder.setNegativeButton("取消", null);
		builder.setPositiveButton("继续绑定", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				sendContinueBindPhone();
			}
		});
		builder.show();
	}

	/**
	 * Sends the same parameters as getBindNum to the continue endpoint once the user confirms; a
	 * successful reply means a code was sent.
	 */
	private void sendContinueBindPhone() {
		showDialog();
		RequestParams params = new RequestParams();
		params.addBodyParameter("code", Global.userName);
		params.addBodyParameter("currentcodenumb", Global.mAppId);
		params.addBodyParameter("phoneNum", phoneNumber);
		httpUtils.send(HttpRequest.HttpMethod.POST, "http://api.sdkvendor.example/mobile/user/continueBind.html", params, new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				closeDialog();
				try {
					JSONObject JSON = new JSONObject(responseInfo.result);
					if (JSON.getBoolean("success")) {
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

	private void doBandSubmit(String verification) {
		RequestParams params = new RequestParams();
		params.addBodyParameter("code", Global.userName);
		// The bind request also carries the MD5 of Global.password, so it relies on Global holding
		// the plain password.
		params.addBodyParameter("password", MD5.md5(Global.password));
		params.addBodyParameter("currentcodenumb", Global.mAppId);
		params.addBodyParameter("verifyCode", verification);
		params.addBodyParameter("phoneNum", phoneNumber);
		showDialog();
		httpUtils.send(HttpRequest.HttpMethod.POST, "http://api.sdkvendor.example/mobile/user/bind.html", params, new RequestCallBack<String>() {
					
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						closeDialog();
						try {
							JSONObject JSON = new JSONObject(responseInfo.result);
							if (JSON.getBoolean("success")) {
								showToast("绑定手机成功");
								bindPhoneDialog.dismiss();
								// Storing the number in Global.contact makes the next
								// showBindPhoneDialog open in the masked, display-only state.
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
						// Unlike the code requests, failures here always show a toast, separating
						// server errors at 500 and above from network ones.
						if (error.getExceptionCode() >= 500) {
							showToast("服务器繁忙");
						} else {
							showToast("网络异常,请检查您的网络连接是否打开");
						}
					}
				});
	}

}
