/*
 * Base for screens shown in the middle container. The constructor runs init, setListener and
 * initData in that order, so a subclass must create showInMiddle in init before anything calls
 * findViewById. getChild detaches the root so it can be added again. The dialog, toast and
 * current-user helpers let subclasses report requests and remember the login in SharedPreferences.
 */
package com.fenletro.sdk.view;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.fenletro.sdk.domain.Regist;
import com.fenletro.sdk.util.PromptManager;
import com.fenletro.sdk.view.wedgit.MyProgressDialog;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.HttpUtils;

/**
 * 中间容器里显示的界面的基类,由MiddleManager创建与切换
 */
public abstract class BaseView implements View.OnClickListener {

	protected Context context;
	/** 显示在中间容器里的控件,由init创建 */
	protected ViewGroup showInMiddle;
	protected Bundle bundle;
	protected HttpUtils httpUtils = new HttpUtils();
	protected BitmapUtils bitmapUtils;
	private MyProgressDialog progressDialog;

	public BaseView(Context context) {
		this.context = context;
		bitmapUtils = new BitmapUtils(context);
		// These run from the base constructor, before a subclass's own field initializers and
		// constructor body. Values set there are not yet present inside init, setListener or
		// initData.
		init();
		setListener();
		initData();
	}

	/** 创建showInMiddle并查找控件 */
	protected abstract void init();

	protected abstract void setListener();

	public abstract int getID();

	/** 创建后加载数据,只调用一次 */
	public void initData() {
	}

	@Override
	public void onClick(View v) {
	}

	public View findViewById(int id) {
		return showInMiddle.findViewById(id);
	}

	/**
	 * @return 充满中间容器的界面,已从之前的父容器中移除
	 */
	public View getChild() {
		// Layout params are filled in only when missing, so a root inflated with a null parent
		// fills the container in both directions.
		if (showInMiddle.getLayoutParams() == null) {
			showInMiddle.setLayoutParams(new RelativeLayout.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		}
		// A view can have only one parent, so detaching it here lets the same cached screen be
		// added to the container again.
		if (showInMiddle.getParent() != null) {
			((ViewGroup) showInMiddle.getParent()).removeView(showInMiddle);
		}
		return showInMiddle;
	}

	public void setBundle(Bundle bundle) {
		this.bundle = bundle;
	}

	public void onResume() {
	}

	public void onPause() {
	}

	protected void showToast(String text) {
		PromptManager.showToast(context, text);
	}

	protected void showDialog() {
		if (progressDialog == null) {
			progressDialog = new MyProgressDialog(context);
		}
		progressDialog.show();
	}

	protected void closeDialog() {
		if (progressDialog != null) {
			progressDialog.dismiss();
		}
	}

	/**
	 * 设置当前的用户信息,与AccountFragment使用同一个sharepreference
	 */
	protected void putCurrentUser(String userName, String password) {
		context.getSharedPreferences("currentlogin_file", Context.MODE_PRIVATE).edit()
				.putString("current_name", userName)
				.putString("current_password", password)
				.commit();
	}

	/**
	 * @return 保存的用户,用户名或密码为空时返回null
	 */
	protected Regist getCurrentUser() {
		SharedPreferences spUser = context.getSharedPreferences("currentlogin_file", Context.MODE_PRIVATE);
		Regist regist = new Regist();
		regist.code = spUser.getString("current_name", "");
		regist.password = spUser.getString("current_password", "");
		// If either value is empty, including when nothing was ever saved, this returns null
		// rather than a half-filled Regist.
		return TextUtils.isEmpty(regist.code) || TextUtils.isEmpty(regist.password) ? null : regist;
	}
}
