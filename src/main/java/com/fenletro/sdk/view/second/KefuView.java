/*
 * Shows a single button that dials a customer-service number. init inflates the layout and finds
 * the button, setListener registers this view as its click handler, and onClick places the call.
 */
package com.fenletro.sdk.view.second;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.fenletro.sdk.util.FileUtil;
import com.fenletro.sdk.view.BaseView;

/**
 * 客服电话
 */
public class KefuView extends BaseView {

	private Button callKefu;

	public KefuView(Context context) {
		super(context);
	}

	@Override
	protected void init() {
		showInMiddle = (ViewGroup) View.inflate(context,
				FileUtil.getResIdFromFileName(context, "layout",
						"lewan_kefu_layout"), null);
		callKefu = (Button) findViewById(FileUtil.getResIdFromFileName(context,
				"id", "lewan_call_kefu"));
	}

	@Override
	protected void setListener() {
		// Needs init to have run first, or callKefu is still null.
		callKefu.setOnClickListener(this);
	}

	@Override
	public int getID() {
		return 0;
	}

	@Override
	public void onClick(View v) {
		Uri uri=Uri.parse("tel:01000000000");
		// ACTION_CALL dials at once without showing the dialer, and Android requires the
		// CALL_PHONE permission for it, otherwise startActivity throws SecurityException.
		Intent call = new Intent(Intent.ACTION_CALL, uri);
		context.startActivity(call);
	}

}
