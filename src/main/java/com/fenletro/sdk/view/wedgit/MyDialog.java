/*
 * A Dialog that only forwards its context and theme resource id to Dialog's own constructor.
 */
package com.fenletro.sdk.view.wedgit;

import android.app.Dialog;
import android.content.Context;

/**
 * 显示提示对话框
 */
public class MyDialog extends Dialog {

	public MyDialog(Context context, int theme) {
		super(context, theme);
	}

}
