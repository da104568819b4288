/*
 * Stand-in for the xUtils bitmap display settings: handed to BitmapLoadCallBack with a loaded
 * bitmap; holds the Bitmap.Config the bitmap was decoded with.
 */
package com.lidroid.xutils.bitmap;

import android.graphics.Bitmap;

public class BitmapDisplayConfig {

	private final Bitmap.Config mBitmapConfig;

	public BitmapDisplayConfig(Bitmap.Config bitmapConfig) {
		mBitmapConfig = bitmapConfig;
	}

	public Bitmap.Config getBitmapConfig() {
		return mBitmapConfig;
	}
}
