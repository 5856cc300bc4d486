/*
 * Hosts the SDK screens: a middle container whose content MiddleManager swaps, and a bottom bar of
 * three buttons. The account button stacks an AccountFragment over the middle. The gift and kefu
 * buttons drop that fragment and ask MiddleManager for GiftView or KefuView. Back first pops the
 * fragment, then steps back through MiddleManager's history, and only then closes the activity.
 */
package com.fenletro.sdk.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.widget.RelativeLayout;

import com.fenletro.sdk.fragment.AccountFragment;
import com.fenletro.sdk.util.FileUtil;
import com.fenletro.sdk.view.main.LoginView;
import com.fenletro.sdk.view.manager.MiddleManager;
import com.fenletro.sdk.view.second.GiftView;
import com.fenletro.sdk.view.second.KefuView;

/**
 * SDK的入口: 中间容器显示MiddleManager切换的界面,底部是 帐号 / 礼包 / 客服 三个按钮
 */
public class ViewPagerActivity extends FragmentActivity implements View.OnClickListener {

	/**
	 * Resource id of the middle container, which is also used as the container for
	 * AccountFragment.
	 */
	private int middleId;
	private View account;
	private View gift;
	private View kefu;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(FileUtil.getResIdFromFileName(this, "layout", "lewan_main"));
		middleId = FileUtil.getResIdFromFileName(this, "id", "lewan_middle");
		account = findViewById(FileUtil.getResIdFromFileName(this, "id", "lewan_bar_account"));
		gift = findViewById(FileUtil.getResIdFromFileName(this, "id", "lewan_bar_gift"));
		kefu = findViewById(FileUtil.getResIdFromFileName(this, "id", "lewan_bar_kefu"));
		account.setOnClickListener(this);
		gift.setOnClickListener(this);
		kefu.setOnClickListener(this);

		// 上次打开时缓存的界面属于已关闭的Activity
		MiddleManager.getInstance().clear();
		MiddleManager.getInstance().setMiddle((RelativeLayout) findViewById(middleId));
		MiddleManager.getInstance().changeUI(LoginView.class);
	}

	@Override
	public void onClick(View v) {
		FragmentManager fm = getSupportFragmentManager();
		if (v == account) {
			// Adds the fragment only when the back stack is empty, so repeated taps on account do
			// not pile up copies.
			if (fm.getBackStackEntryCount() == 0) {
				fm.beginTransaction().add(middleId, new AccountFragment()).addToBackStack(null).commit();
			}
			return;
		}
		// Removes a shown AccountFragment first so that the chosen view is not hidden under it;
		// with an empty back stack this does nothing.
		fm.popBackStackImmediate();
		MiddleManager.getInstance().changeUI(v == gift ? GiftView.class : KefuView.class);
	}

	@Override
	public void onBackPressed() {
		// Each back press undoes one step: the fragment if one is shown, otherwise one
		// MiddleManager step. finish runs only when neither had anything to undo.
		if (!getSupportFragmentManager().popBackStackImmediate() && !MiddleManager.getInstance().goBack()) {
			finish();
		}
	}
}
