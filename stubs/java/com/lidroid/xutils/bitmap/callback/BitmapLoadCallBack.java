/*
 * Stand-in for the xUtils bitmap callback: told on the main thread when BitmapUtils.display has
 * loaded the bitmap (the callback shows it) or has failed.
 */
package com.lidroid.xutils.bitmap.callback;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.View;

import com.lidroid.xutils.bitmap.BitmapDisplayConfig;

public abstract class BitmapLoadCallBack<T extends View> {

	public abstract void onLoadCompleted(T container, String uri, Bitmap bitmap, BitmapDisplayConfig config,
			BitmapLoadFrom from);

	/**
	 * drawable 为配置的失败图片（未配置时为 null）
	 */
	public abstract void onLoadFailed(T container, String uri, Drawable drawable);
}
