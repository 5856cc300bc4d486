/*
 * Shows one gift's detail. onCreate puts the gameName extra into the name view at once, then posts
 * the id extra to the server. When the JSON reply arrives, it fills the content view or toasts the
 * server's msg. The intent must carry both extras, and the layout and view ids are looked up by
 * name at runtime.
 */
package com.fenletro.sdk.activity;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import com.fenletro.sdk.util.FileUtil;
import com.fenletro.sdk.util.PromptManager;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 礼包详情: 由GiftView打开,带着礼包的 id 与 gameName
 */
public class GiftDetailActivity extends Activity {

	private TextView content;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(FileUtil.getResIdFromFileName(this, "layout", "lewan_gift_detail"));
		((TextView) findViewById(FileUtil.getResIdFromFileName(this, "id", "lewan_gift_detail_name")))
				.setText(getIntent().getStringExtra("gameName"));
		// Kept in a field because the asynchronous callback fills it after onCreate has returned.
		content = (TextView) findViewById(FileUtil.getResIdFromFileName(this, "id", "lewan_gift_detail_content"));

		RequestParams param = new RequestParams();
		param.addBodyParameter("id", getIntent().getStringExtra("id"));
		new HttpUtils().send(HttpRequest.HttpMethod.POST, "http://www.gamesite.example/homejson/Client/getGiftDetail.html", param,
				new RequestCallBack<String>() {

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						try {
							JSONObject json = new JSONObject(responseInfo.result);
							// A reply with success false shows its msg instead. A body that is not
							// JSON, or that lacks a key, is only logged and leaves content empty.
							if (json.getBoolean("success")) {
								content.setText(json.getString("content"));
							} else {
								PromptManager.showToast(GiftDetailActivity.this, json.getString("msg"));
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						PromptManager.showToast(GiftDetailActivity.this, "连接网络失败,请检查您的网络连接");
					}
				});
	}
}
