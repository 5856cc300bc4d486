/*
 * Waiting dialog shown by BaseView and BaseFragment during requests, with its theme and layout
 * looked up by name.
 */
package com.fenletro.sdk.view.wedgit;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;

import com.fenletro.sdk.util.FileUtil;

/**
 * 自己定义的等待框
 */
public class MyProgressDialog extends Dialog {

	/**
	 * The theme is looked up by resource name, since ids are resolved at runtime.
	 */
	public MyProgressDialog(Context context) {
		super(context, FileUtil.getResIdFromFileName(context, "style", "iphone_progress_dialog"));
		this.context = context;
		
	}

	/**
	 * Declared after the constructor but still assigned there; the field has no initializer, so
	 * its place in the class changes nothing.
	 */
	private Context context;

	/**
	 * Runs on first show, after the constructor has set context. Touching outside does not close
	 * it; the back key still does.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(FileUtil.getResIdFromFileName(context, "layout", "lewan_myprogressbar"));
		this.setCanceledOnTouchOutside(false);

	}

}
