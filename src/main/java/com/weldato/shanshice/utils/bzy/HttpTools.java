/*
 * Single entry point for HTTP requests: one shared HttpUtils sends every call. Callers pass the
 * full URL, and its hard-coded server prefix is swapped for the shanshice.server system property
 * when that property is set. The method and the final URL are logged before sending.
 */
package com.weldato.shanshice.utils.bzy;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest.HttpMethod;

/**
 * <p>
 *
 * 网络请求：所有接口经此发送。设置了系统属性 shanshice.server（如 http://127.0.0.1:8080）时，
 * 地址前缀 http://203.0.113.10 换成该地址
 *
 */
public class HttpTools
{
    /** 代码中写的服务器地址 */
    private static final String SERVER = "http://203.0.113.10";
    /** 替换服务器地址的系统属性 */
    private static final String SERVER_PROPERTY = "shanshice.server";

    private static HttpTools sInstance;

    private final HttpUtils mHttpUtils = new HttpUtils();

    private HttpTools()
    {
    }

    public static synchronized HttpTools getInstance()
    {
        if (sInstance == null)
        {
            sInstance = new HttpTools();
        }
        return sInstance;
    }

    public void send(HttpMethod method, String url, RequestCallBack<String> callBack)
    {
        send(method, url, null, callBack);
    }

    public void send(HttpMethod method, String url, RequestParams params, RequestCallBack<String> callBack)
    {
        // The rewrite happens per request, so changing the property affects only later calls.
        String target = toServer(url);
        LogUtils.d(method + " " + target);
        mHttpUtils.send(method, target, params, callBack);
    }

    /**
     * 按系统属性 shanshice.server 替换服务器地址
     */
    private static String toServer(String url)
    {
        String server = System.getProperty(SERVER_PROPERTY);
        // The prefix is replaced only at a boundary: the URL must equal SERVER or continue with
        // '/', ':' or '?'. A longer host that merely starts with the same digits is left alone.
        if (server != null && server.length() > 0 && url != null && url.startsWith(SERVER)
                && (url.length() == SERVER.length() || "/:?".indexOf(url.charAt(SERVER.length())) >= 0))
        {
            // A trailing slash is dropped because the remaining path already starts with '/',
            // which keeps a single slash at the join.
            if (server.endsWith("/"))
            {
                server = server.substring(0, server.length() - 1);
            }
            return server + url.substring(SERVER.length());
        }
        return url;
    }
}
