/*
 * Stand-in for the xUtils image loader: display(view, uri) loads an http(s) URL (HttpURLConnection)
 * or a local file path on a background thread, decodes it with BitmapFactory (scaled down to the
 * screen size), keeps it in a memory cache and on the main thread shows it on the view (ImageView:
 * image, other views: background) or hands it to the given BitmapLoadCallBack.
 * A view shown again with another uri (a recycled list row) is cleared first, and a load that
 * finishes after the view was given another uri is dropped.
 */
package com.lidroid.xutils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.util.Locale;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.LruCache;
import android.view.View;
import android.widget.ImageView;

import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.bitmap.callback.BitmapLoadCallBack;
import com.lidroid.xutils.bitmap.callback.BitmapLoadFrom;

public class BitmapUtils {

	private static final String TAG = "BitmapUtils";
	private static final int CONNECT_TIMEOUT = 15000;
	private static final int READ_TIMEOUT = 30000;

	private final Context mContext;
	private final Handler mMainHandler = new Handler(Looper.getMainLooper());
	/**
	 * Only this memory cache is kept, so a bitmap evicted from it is read or downloaded again;
	 * xUtils BitmapUtils also keeps a disk cache by default.
	 */
	private final LruCache<String, Bitmap> mMemoryCache;
	/** 每个控件最后一次请求的 uri（仅主线程访问） */
	private final Map<View, String> mViewUris = new WeakHashMap<View, String>();
	private Bitmap.Config mBitmapConfig = Bitmap.Config.ARGB_8888;
	private int mThreadPoolSize = 3;
	private ThreadPoolExecutor mExecutor;

	public BitmapUtils(Context context) {
		mContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
		int cacheSize = (int) Math.min(Integer.MAX_VALUE, Runtime.getRuntime().maxMemory() / 8);
		mMemoryCache = new LruCache<String, Bitmap>(cacheSize) {
			@Override
			protected int sizeOf(String key, Bitmap value) {
				return value.getByteCount();
			}
		};
	}

	/**
	 * 解码图片使用的 Bitmap.Config
	 */
	public void configDefaultBitmapConfig(Bitmap.Config config) {
		mBitmapConfig = config;
	}

	/**
	 * 同时加载图片的线程数
	 */
	public void configThreadPoolSize(int size) {
		mThreadPoolSize = Math.max(1, size);
		if (mExecutor != null) {
			if (mThreadPoolSize > mExecutor.getMaximumPoolSize()) {
				mExecutor.setMaximumPoolSize(mThreadPoolSize);
				mExecutor.setCorePoolSize(mThreadPoolSize);
			} else {
				mExecutor.setCorePoolSize(mThreadPoolSize);
				mExecutor.setMaximumPoolSize(mThreadPoolSize);
			}
		}
	}

	public <T extends View> void display(T container, String uri) {
		display(container, uri, null);
	}

	public <T extends View> void display(final T container, final String uri, final BitmapLoadCallBack<T> callBack) {
		if (container == null) {
			return;
		}
		boolean known = mViewUris.containsKey(container);
		String previous = mViewUris.put(container, uri);
		boolean reused = known && !TextUtils.equals(previous, uri);
		Bitmap cached = TextUtils.isEmpty(uri) ? null : mMemoryCache.get(uri);
		if (cached != null) {
			completed(container, uri, cached, BitmapLoadFrom.MEMORY_CACHE, callBack);
			return;
		}
		if (reused) {
			clear(container);
		}
		if (TextUtils.isEmpty(uri)) {
			failed(container, uri, callBack);
			return;
		}
		final Bitmap.Config config = mBitmapConfig;
		executor().execute(new Runnable() {
			@Override
			public void run() {
				final Bitmap bitmap = load(uri, config);
				mMainHandler.post(new Runnable() {
					@Override
					public void run() {
						if (!TextUtils.equals(uri, mViewUris.get(container))) {
							return;
						}
						if (bitmap == null) {
							failed(container, uri, callBack);
						} else {
							mMemoryCache.put(uri, bitmap);
							completed(container, uri, bitmap, BitmapLoadFrom.URI, callBack);
						}
					}
				});
			}
		});
	}

	private synchronized ThreadPoolExecutor executor() {
		if (mExecutor == null) {
			mExecutor = new ThreadPoolExecutor(mThreadPoolSize, mThreadPoolSize, 30, TimeUnit.SECONDS,
					new LinkedBlockingQueue<Runnable>(), new ThreadFactory() {
						private int mCount;

						@Override
						public synchronized Thread newThread(Runnable r) {
							Thread thread = new Thread(r, "BitmapUtils-" + (++mCount));
							thread.setDaemon(true);
							return thread;
						}
					});
			mExecutor.allowCoreThreadTimeOut(true);
		}
		return mExecutor;
	}

	private <T extends View> void completed(T container, String uri, Bitmap bitmap, BitmapLoadFrom from,
			BitmapLoadCallBack<T> callBack) {
		if (callBack != null) {
			callBack.onLoadCompleted(container, uri, bitmap, new BitmapDisplayConfig(bitmap.getConfig()), from);
		} else if (container instanceof ImageView) {
			((ImageView) container).setImageBitmap(bitmap);
		} else {
			container.setBackgroundDrawable(new BitmapDrawable(container.getResources(), bitmap));
		}
	}

	private <T extends View> void failed(T container, String uri, BitmapLoadCallBack<T> callBack) {
		Log.w(TAG, "load failed: " + uri);
		if (callBack != null) {
			callBack.onLoadFailed(container, uri, null);
		}
	}

	private static void clear(View container) {
		if (container instanceof ImageView) {
			((ImageView) container).setImageDrawable(null);
		} else {
			container.setBackgroundDrawable(null);
		}
	}

	/**
	 * 后台线程：读取并解码图片，失败返回 null
	 */
	private Bitmap load(String uri, Bitmap.Config config) {
		try {
			byte[] data;
			String lower = uri.toLowerCase(Locale.US);
			if (lower.startsWith("http://") || lower.startsWith("https://")) {
				data = download(uri);
			} else {
				String path = lower.startsWith("file://") ? uri.substring("file://".length()) : uri;
				File file = new File(path);
				if (!file.isFile()) {
					Log.w(TAG, "no such file: " + path);
					return null;
				}
				data = Files.readAllBytes(file.toPath());
			}
			if (data == null || data.length == 0) {
				return null;
			}
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeByteArray(data, 0, data.length, options);
			int maxSide = maxSide();
			int sample = 1;
			while (Math.max(options.outWidth, options.outHeight) / sample > maxSide) {
				sample *= 2;
			}
			options = new BitmapFactory.Options();
			options.inSampleSize = sample;
			options.inPreferredConfig = config;
			return BitmapFactory.decodeByteArray(data, 0, data.length, options);
		} catch (IOException e) {
			Log.w(TAG, "load " + uri + ": " + e);
			return null;
		} catch (RuntimeException e) {
			Log.w(TAG, "load " + uri + ": " + e);
			return null;
		} catch (OutOfMemoryError e) {
			Log.w(TAG, "load " + uri + ": " + e);
			return null;
		}
	}

	private int maxSide() {
		Resources res = mContext.getResources();
		DisplayMetrics dm = res != null ? res.getDisplayMetrics() : Resources.getSystem().getDisplayMetrics();
		return Math.max(1, Math.max(dm.widthPixels, dm.heightPixels));
	}

	private static byte[] download(String url) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		try {
			conn.setConnectTimeout(CONNECT_TIMEOUT);
			conn.setReadTimeout(READ_TIMEOUT);
			int code = conn.getResponseCode();
			if (code < 200 || code >= 300) {
				Log.w(TAG, "HTTP " + code + " for " + url);
				return null;
			}
			try (InputStream in = conn.getInputStream()) {
				return in.readAllBytes();
			}
		} finally {
			conn.disconnect();
		}
	}
}
