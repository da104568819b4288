/*
 * Base xUtils string callback that only logs, through LogUtils.d, a successful response body or a
 * failure message. Subclasses such as the one in RemindListActivity override onSuccess and call
 * super first.
 */
package com.weldato.shanshice.utils;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.weldato.shanshice.utils.bzy.LogUtils;

/**
 * <p>
 *
 * 网络请求回调基类：记录返回内容和失败原因，子类重写并调用 super
 *
 */
public class BambooCallBackAdapter extends RequestCallBack<String>
{
    @Override
    public void onSuccess(ResponseInfo<String> responseInfo)
    {
        LogUtils.d("http-success:" + responseInfo.result);
    }

    @Override
    public void onFailure(HttpException error, String msg)
    {
        LogUtils.d("http-failure:" + msg);
    }
}
