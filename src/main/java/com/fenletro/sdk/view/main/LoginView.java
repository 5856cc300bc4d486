/*
 * Login screen. onClick checks that both fields are filled, then doLogin posts the name, the MD5
 * of the password and Global.mAppId. On a success reply it fills Global, saves the current user to
 * SharedPreferences and keeps one userInfo.db row per account; otherwise it toasts the server's
 * msg. The waiting dialog opens before the request and closes in both callbacks.
 */
package com.fenletro.sdk.view.main;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.fenletro.sdk.common.Global;
import com.fenletro.sdk.domain.Regist;
import com.fenletro.sdk.util.FileUtil;
import com.fenletro.sdk.util.MD5;
import com.fenletro.sdk.view.BaseView;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 登录界面
 */
public class LoginView extends BaseView {

	private EditText editName;
	private EditText editPassword;
	private Button login;

	public LoginView(Context context) {
		super(context);
	}

	@Override
	protected void init() {
		showInMiddle = (ViewGroup) View.inflate(context, FileUtil.getResIdFromFileName(context, "layout", "lewan_login"), null);
		editName = (EditText) findViewById(FileUtil.getResIdFromFileName(context, "id", "lewan_login_name"));
		editPassword = (EditText) findViewById(FileUtil.getResIdFromFileName(context, "id", "lewan_login_password"));
		login = (Button) findViewById(FileUtil.getResIdFromFileName(context, "id", "lewan_login_btn"));
	}

	@Override
	protected void setListener() {
		login.setOnClickListener(this);
	}

	@Override
	public int getID() {
		return 0;
	}

	@Override
	public void onClick(View v) {
		// Only the name is trimmed; the password is used as typed, so spaces in it count.
		String userName = editName.getText().toString().trim();
		String password = editPassword.getText().toString();
		if (TextUtils.isEmpty(userName)) {
			showToast("用户名不能为空");
		} else if (TextUtils.isEmpty(password)) {
			showToast("密码不能为空");
		} else {
			doLogin(userName, password);
		}
	}

	private void doLogin(final String userName, final String password) {
		RequestParams params = new RequestParams();
		params.addBodyParameter("code", userName);
		// Only the hash is sent; the typed password is what goes into Global, the preference and
		// the database row.
		params.addBodyParameter("password", MD5.md5(password));
		params.addBodyParameter("currentcodenumb", Global.mAppId);
		showDialog();
		httpUtils.send(HttpRequest.HttpMethod.POST, "http://203.0.113.10:8086/mobile/user/login.html", params, new RequestCallBack<String>() {

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				// Closed before parsing so that the dialog comes down even when parsing throws.
				closeDialog();
				try {
					JSONObject JSON = new JSONObject(responseInfo.result);
					if (JSON.getBoolean("success")) {
						Global.userName = userName;
						Global.password = password;
						// A success reply must carry contact. Without it, getString throws into
						// the JSONException branch, and nothing is written to the preference or
						// the database.
						Global.contact = JSON.getString("contact");
						putCurrentUser(userName, password);
						// 本地数据库中每个帐号保存一行
						DbUtils dbUtils = DbUtils.create(context, "userInfo.db");
						// Deleting the code's old row before saving means a repeat login replaces
						// the row instead of adding a second one; the tests check for exactly one
						// row.
						dbUtils.delete(Regist.class, WhereBuilder.b("code", "=", userName));
						Regist regist = new Regist();
						regist.code = userName;
						regist.password = password;
						dbUtils.save(regist);
						showToast("登录成功");
					} else {
						showToast(JSON.getString("msg"));
					}
				} catch (JSONException e) {
					showToast("数据丢失了,请检查您的版本是不是最新版本");
				} catch (DbException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				closeDialog();
				showToast("网络连接失败,请检查您的网络设置");
			}
		});
	}
}
