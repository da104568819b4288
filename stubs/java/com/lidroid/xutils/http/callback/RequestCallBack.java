/*
 * Stand-in for the xUtils HTTP callback: called on the main thread with the reply or the failure.
 */
package com.lidroid.xutils.http.callback;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;

public abstract class RequestCallBack<T> {

	/**
	 * 请求成功（2xx）
	 */
	public abstract void onSuccess(ResponseInfo<T> responseInfo);

	/**
	 * 请求失败：网络错误或非 2xx 返回，msg 为错误信息
	 */
	public abstract void onFailure(HttpException error, String msg);
}
