/*
 * Base chat-SDK callback that only logs success, the error code with its message, and progress
 * through LogUtils.d. Subclasses override what they need and call super.
 */
package com.weldato.shanshice.utils;

import com.easemob.EMCallBack;
import com.weldato.shanshice.utils.bzy.LogUtils;

/**
 * 聊天回调基类：记录结果，子类重写并调用 super
 */
public class EMCallBackAdapter implements EMCallBack {

	@Override
	public void onSuccess() {
		LogUtils.d("em-success");
	}

	@Override
	public void onError(int code, String message) {
		LogUtils.d("em-error:" + code + "," + message);
	}

	@Override
	public void onProgress(int progress, String status) {
		LogUtils.d("em-progress:" + progress + "," + status);
	}
}
