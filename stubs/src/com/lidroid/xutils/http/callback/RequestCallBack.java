/*
 * Working replacement of xUtils' RequestCallBack, written for this project: the listener of
 * HttpUtils.send. All methods are called on the Android main thread.
 */
package com.lidroid.xutils.http.callback;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;

public abstract class RequestCallBack<T> {

	/** Before the request is sent. */
	public void onStart() {
	}

	/** While the body is written: total bytes of the request body and bytes written so far. */
	public void onLoading(long total, long current, boolean isUploading) {
	}

	/** The server answered with a 2xx status; result holds the body text. */
	public abstract void onSuccess(ResponseInfo<T> responseInfo);

	/** Connection error or a status outside 2xx; msg is a readable reason. */
	public abstract void onFailure(HttpException error, String msg);
}
