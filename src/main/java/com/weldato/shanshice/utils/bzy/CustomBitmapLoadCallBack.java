/*
 * Display callback for xUtils image loads. A loaded bitmap is set on the ImageView and fades in
 * over 300 ms only when it came from the URI rather than a cache. On failure the supplied drawable
 * replaces the image.
 */
package com.weldato.shanshice.utils.bzy;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.animation.AlphaAnimation;
import android.widget.ImageView;

import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.bitmap.callback.BitmapLoadCallBack;
import com.lidroid.xutils.bitmap.callback.BitmapLoadFrom;

/**
 * <p>
 *
 * 图片加载回调：新下载的图片淡入显示，加载失败时显示失败图片（没有则清空）
 *
 */
public class CustomBitmapLoadCallBack extends BitmapLoadCallBack<ImageView>
{
    private static final long FADE_IN_MILLIS = 300;

    @Override
    public void onLoadCompleted(ImageView container, String uri, Bitmap bitmap, BitmapDisplayConfig config,
            BitmapLoadFrom from)
    {
        container.setImageBitmap(bitmap);
        if (from == BitmapLoadFrom.URI)
        {
            AlphaAnimation fadeIn = new AlphaAnimation(0f, 1f);
            fadeIn.setDuration(FADE_IN_MILLIS);
            container.startAnimation(fadeIn);
        }
    }

    @Override
    public void onLoadFailed(ImageView container, String uri, Drawable drawable)
    {
        // A null drawable clears the view.
        container.setImageDrawable(drawable);
    }
}
