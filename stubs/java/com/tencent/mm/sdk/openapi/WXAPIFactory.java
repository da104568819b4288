// Stand-in for the WeChat SDK's factory: makes an IWXAPI that records the app id and its
// registration and answers as a machine without WeChat does.
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.util.Log;

public class WXAPIFactory {

	public static IWXAPI createWXAPI(Context context, final String appId) {
		return new IWXAPI() {
			private String registeredAppId;

			@Override
			public boolean registerApp(String id) {
				registeredAppId = id;
				Log.d("WXAPI", "registerApp " + registeredAppId + " (made for " + appId + ")");
				return true;
			}

			@Override
			public boolean isWXAppInstalled() {
				return false;
			}
		};
	}
}
