/*
 * Stand-in for xUtils 2 (com.lidroid.xutils), which no package registry here serves: only the
 * members that the SDK calls, written from those calls. The README names it.
 */
package com.lidroid.xutils.http.callback;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;

/** Called on the main thread when a request ends. */
public abstract class RequestCallBack<T> {

	/**
	 * There are no onStart, onLoading or onCancelled hooks, which xUtils also calls.
	 */
	public abstract void onSuccess(ResponseInfo<T> responseInfo);

	public abstract void onFailure(HttpException error, String msg);
}
