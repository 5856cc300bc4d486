/*
 * Shows a paged list of gifts fetched from a server as JSON, and lets a logged-in user open one in
 * a detail screen. init builds the list and wires its bottom listener to loadMoreGiftData.
 * initData fetches a page and puts its rows ahead of any rows already held. Both requests read and
 * advance the shared static pageIndex, and both failure paths step it back. Rows live in
 * giftInfos, which the inner Adapter reads on each bind, so each change to it is followed by
 * notifyDataSetChanged.
 */
package com.fenletro.sdk.view.second;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.fenletro.sdk.activity.GiftDetailActivity;
import com.fenletro.sdk.activity.ViewPagerActivity;
import com.fenletro.sdk.common.Global;
import com.fenletro.sdk.domain.GiftInfo;
import com.fenletro.sdk.util.FileUtil;
import com.fenletro.sdk.util.MD5;
import com.fenletro.sdk.view.BaseView;
import com.fenletro.sdk.view.wedgit.DropDownListView;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GiftView extends BaseView{

	private DropDownListView listView;
	private Adapter adapter;
	private ArrayList<GiftInfo> giftInfos;
	/**
	 * Static, so every GiftView instance shares one page counter; init puts it back to 1.
	 */
	private static int pageIndex = 1;
	/**
	 * Sent as pageSize with every request and never changed.
	 */
	private static int pageSize = 5;

	public GiftView(Context context) {
		super(context);
	}

	@Override
	protected void init() {
		// Example: if initData runs after this reset, it asks for page 1 and leaves the counter at
		// 2, so the first bottom load asks for page 2 and leaves it at 3.
		pageIndex = 1;
		// The layout and view ids are looked up by resource name at runtime through FileUtil.
		showInMiddle = (ViewGroup)View.inflate(context,FileUtil.getResIdFromFileName(context, "layout", "lewan_giftlist_layout"), null);
		adapter=new Adapter();
		listView= (DropDownListView) findViewById(FileUtil.getResIdFromFileName(context, "id", "lewan_gift_list"));
		listView.setFooterLoadingText("正在加载中");
		listView.setAdapter(adapter);
		listView.setOnBottomListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The request is only sent here, so pageIndex advances and the footer is released
				// before the reply arrives; a failed reply steps pageIndex back.
				synchronized (GiftView.this) {
					loadMoreGiftData();
					listView.onBottomComplete();
					pageIndex++;
				}
			}
		});
		
	
	}

	@Override
	protected void setListener() {
		
	}

	@Override
	public int getID() {

		return 0;
	}
	
	@Override
	public void initData() {
		RequestParams param = new RequestParams();
		param.addBodyParameter("pageIndex", pageIndex+"");
		param.addBodyParameter("pageSize", pageSize+"");
		// MODIFY is an MD5 of the current time in milliseconds, so its value differs from call to
		// call; loadMoreGiftData sends no such field.
		param.addBodyParameter("MODIFY", MD5.md5(System.currentTimeMillis()+""));
		httpUtils.
		send(HttpRequest.HttpMethod.POST, 
				"http://www.gamesite.example/homejson/Client/getGiftList.html",
				param,
				new RequestCallBack<String>() {

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						try {
							String result = responseInfo.result;
							JSONObject json = new JSONObject(result);
							// getBoolean throws JSONException when "success" is missing, which
							// lands in the catch and steps pageIndex back.
							boolean success = json.getBoolean("success");
							if (success) {
								JSONArray jsonArray = json.getJSONArray("giftList");
								// Goes before any rows that a bottom load has already appended.
								ArrayList<GiftInfo> firstPage = new ArrayList<GiftInfo>();
								for(int i=0; i<jsonArray.length(); i++) {
									// Each entry is itself an array: index 0 is the name, 1 the
									// type (later passed as the detail screen's id), 2 the time
									// and 3 a picture path relative to the site root.
									JSONArray jsonArrayIn = jsonArray.getJSONArray(i);
									GiftInfo giftInfo = new GiftInfo();
									giftInfo.giftName = jsonArrayIn.getString(0);
									giftInfo.giftType = jsonArrayIn.getString(1);
									// Every "T" is replaced with a space, so an ISO-style
									// date-time shows as a plain date and time.
									giftInfo.giftTime = jsonArrayIn.getString(2).replace("T", " ");
									giftInfo.giftPic = jsonArrayIn.getString(3);
									firstPage.add(giftInfo);
								}
								if (giftInfos != null) {
									firstPage.addAll(giftInfos);
								}
								giftInfos = firstPage;
								adapter.notifyDataSetChanged();
							}else {
								// A false success flag marks the end of the list: the footer shows
								// the end text, bottom auto-loading and footer clicks are turned
								// off, and the footer is released.
								listView.setFooterDefaultText("没有更多礼包了");
								listView.setFooterDividersEnabled(false);
								listView.setAutoLoadOnBottom(false);
								listView.getFooterButton().setClickable(false);
								listView.onBottomComplete();
									
							}
						} catch (JSONException e) {
							e.printStackTrace();
							pageIndex--;
						}
					}
					

					@Override
					public void onFailure(HttpException error, String msg) {
						Toast.makeText(context, "连接网络失败,请检查您的网络连接", Toast.LENGTH_LONG).show();
						pageIndex--;
					}
				});
		
			// Incremented right after sending, not in the callback; a failed reply steps it back so
			// that the next load asks for this page again.
			pageIndex++;
	}
	
	private void loadMoreGiftData() {
		RequestParams param = new RequestParams();
		param.addBodyParameter("pageIndex", pageIndex+"");
		param.addBodyParameter("pageSize", pageSize+"");
		httpUtils.
		send(HttpRequest.HttpMethod.POST, 
				"http://www.gamesite.example/homejson/Client/getGiftList.html",
				param,
				new RequestCallBack<String>() {

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						try {
							String result = responseInfo.result;
							JSONObject json = new JSONObject(result);
							boolean success = json.getBoolean("success");
							if (success) {
								JSONArray jsonArray = json.getJSONArray("giftList");
								// An empty page also ends the list, but unlike the false-flag
								// branch the footer button stays clickable and pageIndex is not
								// stepped back.
								if (jsonArray == null ||jsonArray.length() == 0) {
									listView.setFooterDefaultText("没有更多礼包了");
									listView.setFooterDividersEnabled(false);
									listView.setAutoLoadOnBottom(false);
									return;
								}
								   
								// A bottom load may finish before initData's reply, so the list is
								// created here if it is still null; initData's reply later puts
								// its own rows in front.
								if (giftInfos == null) {
									giftInfos = new ArrayList<GiftInfo>();
								}
								for(int i=0; i<jsonArray.length(); i++) {
									JSONArray jsonArrayIn = jsonArray.getJSONArray(i);
									GiftInfo giftInfo = new GiftInfo();
									giftInfo.giftName = jsonArrayIn.getString(0);
									giftInfo.giftType = jsonArrayIn.getString(1);
									giftInfo.giftTime = jsonArrayIn.getString(2).replace("T", " ");
									giftInfo.giftPic = jsonArrayIn.getString(3);
									// Appended at the end, after rows from earlier pages.
									giftInfos.add(giftInfo);
								}
								
								adapter.notifyDataSetChanged();
							}else {
								listView.setFooterDefaultText("没有更多礼包了");
								listView.setFooterDividersEnabled(false);
								listView.setAutoLoadOnBottom(false);
								listView.getFooterButton().setClickable(false);
								
							}
						} catch (JSONException e) {
							e.printStackTrace();
							pageIndex--;
						}
					}
					

					@Override
					public void onFailure(HttpException error, String msg) {
						Toast.makeText(context, "连接网络失败,请检查您的网络连接", Toast.LENGTH_LONG).show();
						pageIndex--;
					}
				});
	}
	
	
	/**
	 * Caches one row's child views on the row through setTag, so findViewById runs only when a row
	 * view is first inflated.
	 */
	public static class ViewHolder {
		ImageView giftImg;
		TextView giftTitle;
		TextView giftTime;
		Button getBtn;
	}
	
	public class Adapter extends BaseAdapter {

		@Override
		public int getCount() {
			// Zero rows until the first successful reply creates giftInfos.
			return giftInfos==null?0:giftInfos.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// position is always below getCount, so giftInfos is non-null here.
			final GiftInfo giftInfo = giftInfos.get(position);
			ViewHolder holder;
			// ListView hands back a recycled row when one is free; only a new row is inflated and
			// has its views looked up.
			if (convertView==null) {
				holder = new ViewHolder();
				convertView = View.inflate(context, FileUtil.getResIdFromFileName(context, "layout", "lewan_gift_list_item"), null);
				holder.giftImg = (ImageView) convertView.findViewById(FileUtil.getResIdFromFileName(context, "id", "lewan_gift_img"));
				holder.giftTitle = (TextView) convertView.findViewById(FileUtil.getResIdFromFileName(context, "id", "lewan_gift_title"));
				holder.giftTime = (TextView) convertView.findViewById(FileUtil.getResIdFromFileName(context, "id", "lewan_gift_time"));
				holder.getBtn = (Button) convertView.findViewById(FileUtil.getResIdFromFileName(context, "id", "lewan_gift_getbtn"));
				convertView.setTag(holder);
			}else {
				holder = (ViewHolder) convertView.getTag();
			}
			// giftPic is a site-relative path, so it is prefixed with the host before bitmapUtils
			// loads it.
			bitmapUtils.display(holder.giftImg, "http://www.gamesite.example"+giftInfo.giftPic);
			holder.giftTitle.setText(giftInfo.giftName);
			holder.giftTime.setText(giftInfo.giftTime);
			// The listener is replaced on every bind, so a recycled row opens the gift it now
			// shows and not the one it was created for.
			holder.getBtn.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// An empty or null Global.userName counts as logged out, and only then is the
					// login toast shown instead of the detail screen.
					if (TextUtils.isEmpty(Global.userName)) {
						showToast("亲, 您还没有登录");
					}else {
						Intent intent = new Intent(context, GiftDetailActivity.class);
						// giftType goes out as the "id" extra and giftName as "gameName".
						intent.putExtra("id", giftInfo.giftType);
						intent.putExtra("gameName", giftInfo.giftName);
						// The cast that follows requires context to be a ViewPagerActivity; any
						// other context throws ClassCastException when the button is tapped.
						context.startActivity(intent);
						((ViewPagerActivity)context).overridePendingTransition(
								android.R.anim.slide_in_left,
								android.R.anim.fade_out);
					}
				}
			});
			return convertView;
		}
		
	}

}
