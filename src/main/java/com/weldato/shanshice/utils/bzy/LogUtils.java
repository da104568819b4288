/*
 * Debug-only logger: d writes to Logcat only when BuildConfig.DEBUG is set. Each line is tagged
 * with the first stack frame outside LogUtils, which is the calling class, method and line.
 */
package com.weldato.shanshice.utils.bzy;

import android.util.Log;

import com.weldato.shanshice.BuildConfig;

/**
 * <p>
 *
 * 日志工具：调试版输出，tag 为调用者的类名和方法名
 *
 */
public class LogUtils
{
    private LogUtils()
    {
    }

    public static void d(String content)
    {
        if (BuildConfig.DEBUG)
        {
            // String.valueOf turns a null message into "null" instead of failing.
            Log.d(callerTag(), String.valueOf(content));
        }
    }

    /**
     * 调用 LogUtils 的类名.方法名(行号)
     */
    private static String callerTag()
    {
        StackTraceElement[] trace = new Throwable().getStackTrace();
        for (StackTraceElement element : trace)
        {
            // Frames belonging to LogUtils itself, such as d and callerTag, are skipped.
            if (!LogUtils.class.getName().equals(element.getClassName()))
            {
                String cls = element.getClassName();
                cls = cls.substring(cls.lastIndexOf('.') + 1);
                return cls + "." + element.getMethodName() + "(L:" + element.getLineNumber() + ")";
            }
        }
        return "LogUtils";
    }
}
