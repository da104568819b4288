// Stand-in for the social sharing service's platform (e.g. "WechatMoments"): share(params) sends
// nothing; it logs the share and reports onComplete to the listener on the main looper.
package cn.sharesdk.framework;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.HashMap;

public class Platform {

	/** 分享类型：网页 */
	public static final int SHARE_WEBPAGE = 4;
	/** 动作：分享 */
	public static final int ACTION_SHARE = 9;

	private final String name;
	private final HashMap<String, Object> devInfo;
	private PlatformActionListener listener;

	Platform(String name, HashMap<String, Object> devInfo) {
		this.name = name;
		this.devInfo = devInfo;
	}

	public void setPlatformActionListener(PlatformActionListener listener) {
		this.listener = listener;
	}

	/** 分享：不发出任何东西，在主线程回调 onComplete */
	public void share(ShareParams params) {
		Log.d("ShareSDK", name + " share " + params + (devInfo == null ? "" : " with " + devInfo));
		final PlatformActionListener l = listener;
		// Only onComplete is ever called here, with an empty result map and even with no network.
		// The real service can report onError or onCancel instead.
		if (l != null) {
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					l.onComplete(Platform.this, ACTION_SHARE, new HashMap<String, Object>());
				}
			});
		}
	}

	public static class ShareParams {
		private String title;
		private String text;
		private int shareType;
		private String url;
		private String imageUrl;
		private Bitmap imageData;

		public void setTitle(String title) {
			this.title = title;
		}

		public void setText(String text) {
			this.text = text;
		}

		public void setShareType(int shareType) {
			this.shareType = shareType;
		}

		public void setUrl(String url) {
			this.url = url;
		}

		public void setImageUrl(String imageUrl) {
			this.imageUrl = imageUrl;
		}

		public void setImageData(Bitmap imageData) {
			this.imageData = imageData;
		}

		@Override
		public String toString() {
			return "{title=" + title + ", text=" + text + ", type=" + shareType + ", url=" + url + ", image="
					+ (imageData != null ? imageData.getWidth() + "x" + imageData.getHeight() + " bitmap" : imageUrl) + "}";
		}
	}
}
