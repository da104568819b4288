/*
 * Keeps one BitmapUtils for the process, built on the application context with RGB_565 as its
 * default config. A new one is built when the application context differs. The method is
 * synchronized, so concurrent first calls create a single instance.
 */
package com.weldato.shanshice.utils.bzy;

import android.content.Context;
import android.graphics.Bitmap;

import com.lidroid.xutils.BitmapUtils;

/**
 * <p>
 *
 * 全应用共用一个 BitmapUtils（共用内存缓存和加载线程）
 *
 */
public class BitmapHelp
{
    private static BitmapUtils sBitmapUtils;
    private static Context sAppContext;

    private BitmapHelp()
    {
    }

    public static synchronized BitmapUtils getBitmapUtils(Context context)
    {
        // Holding the application context, rather than the caller, keeps the static field from
        // retaining an activity.
        Context appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        // 应用重新创建（新的 Application）时重新生成
        if (sBitmapUtils == null || sAppContext != appContext)
        {
            sAppContext = appContext;
            sBitmapUtils = new BitmapUtils(appContext);
            sBitmapUtils.configDefaultBitmapConfig(Bitmap.Config.RGB_565);
        }
        return sBitmapUtils;
    }
}
