/*
 * Gives fragments shown over the middle container a shared HttpUtils, toasts and one waiting
 * dialog, matching BaseView's helpers.
 */
package com.fenletro.sdk.fragment;

import android.support.v4.app.Fragment;

import com.fenletro.sdk.util.PromptManager;
import com.fenletro.sdk.view.wedgit.MyProgressDialog;
import com.lidroid.xutils.HttpUtils;

/**
 * 盖在中间容器上的界面的基类
 */
public class BaseFragment extends Fragment {

	protected HttpUtils httpUtils = new HttpUtils();
	private MyProgressDialog progressDialog;

	protected void showToast(String text) {
		PromptManager.showToast(getActivity(), text);
	}

	protected void showDialog() {
		// Built on first use because getActivity is only set once the fragment is attached; later
		// calls reuse the same dialog.
		if (progressDialog == null) {
			progressDialog = new MyProgressDialog(getActivity());
		}
		progressDialog.show();
	}

	protected void closeDialog() {
		if (progressDialog != null) {
			progressDialog.dismiss();
		}
	}
}
