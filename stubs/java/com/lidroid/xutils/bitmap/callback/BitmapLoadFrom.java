/*
 * Stand-in for the xUtils bitmap source: where a displayed bitmap came from.
 */
package com.lidroid.xutils.bitmap.callback;

public enum BitmapLoadFrom {
	/** 内存缓存 */
	MEMORY_CACHE,
	/** 网络或本地文件 */
	URI
}
