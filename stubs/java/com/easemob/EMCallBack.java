// Stand-in for the chat SDK's callback interface: the chat stand-in reports the outcome of an
// asynchronous call (login) through it, on the main looper.
package com.easemob;

public interface EMCallBack {

	void onSuccess();

	void onError(int code, String message);

	void onProgress(int progress, String status);
}
