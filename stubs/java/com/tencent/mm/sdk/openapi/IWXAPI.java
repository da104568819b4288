// Stand-in for the WeChat SDK's API handle: this machine has no WeChat, so it only records the app
// id it was made for and whether the app registered.
package com.tencent.mm.sdk.openapi;

public interface IWXAPI {

	/** 向微信注册本应用 */
	boolean registerApp(String appId);

	/** 是否装有微信 */
	boolean isWXAppInstalled();
}
