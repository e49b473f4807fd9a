/*
 * Provides a base HTTP callback that records every request still in flight in one static list, so
 * that cancelAll can flag all of them together. onStart adds the callback to the list, and
 * success, failure and cancellation remove it. Cancelling only sets a flag that subclasses read
 * through hasCancel; nothing here stops the transfer itself.
 */
package com.eltabex.sdk.base.login;

import com.eltabex.sdk.base.util.LogUtil;
import com.eltabex.xutils.exception.HttpException;
import com.eltabex.xutils.http.ResponseInfo;
import com.eltabex.xutils.http.callback.RequestCallBack;

import java.util.ArrayList;

/**
 * 自己定义的回调函数
 */
public class RequestCallBackLogin extends RequestCallBack<String> {
	/**
	 * Shared by all instances; it holds callbacks between onStart and completion, and the contains
	 * check keeps each callback in it at most once.
	 */
	private static ArrayList<RequestCallBackLogin> mList = new ArrayList<RequestCallBackLogin>();
	private boolean isCancelCurrent = false;

	public static void cancelAll() {
		for (RequestCallBackLogin obj : mList) {
			if (obj != null) {
				obj.cancel();
			}
		}
		// Callbacks that finish after this call remove() and find nothing, which is harmless.
		mList.clear();
	}

	public void cancel() {
		isCancelCurrent = true;
	}

	protected boolean hasCancel() {
		return isCancelCurrent;
	}

	private static void add(RequestCallBackLogin obj) {
		try {
			if (obj != null && !mList.contains(obj)) {
				mList.add(obj);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private static void remove(RequestCallBackLogin obj) {
		try {
			if (obj != null && mList.contains(obj)) {
				mList.remove(obj);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	void log(String tag, ResponseInfo<String> responseInfo) {
		LogUtil.i("", "req result " + tag + ": \n" + responseInfo.result);
	}

	void log(String tag, HttpException error, String msg) {
		LogUtil.i("", "req fail " + tag + ": \n" + msg);
		error.printStackTrace();
	}

	@Override
	public void onStart() {
		super.onStart();
		// Registration happens only on start, so a callback that never starts is not affected by
		// cancelAll.
		LogUtil.i("", "req: \n" + getRequestUrl());
		add(this);
	}

	@Override
	public void onCancelled() {
		super.onCancelled();
		remove(this);
	}

	@Override
	public void onLoading(long total, long current, boolean isUploading) {
		super.onLoading(total, current, isUploading);
	}

	/**
	 * Subclasses that override onSuccess or onFailure must call super, or the callback stays in
	 * the list; sendLog's callback does this.
	 */
	@Override
	public void onSuccess(ResponseInfo<String> responseInfo) {
		remove(this);
	}

	@Override
	public void onFailure(HttpException error, String msg) {
		remove(this);
	}
}
