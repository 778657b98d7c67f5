package com.teltario.sdk.http;

import org.json.JSONObject;

/**
 * Empty defaults. HttpUtils.post reports an empty url through onExcetion followed by onFinish.
 */
public class HttpListener {
    /**
     * 服务器异常
     */
    public void onExcetion(String errorMsg){}

    /**
     * 请求失败
     */
    public void onFailure(String code, String msg){}

    /**
     * 请求成功未有错误
     *
     * @param result
     */
    public void onSuccess(JSONObject result, String msg){}

    /**
     * 网络请求任务开始
     */
    public void onStart(){}

    /**
     * 网络请求任务完成
     * 在failure excetion success 之后调用
     */
    public void onFinish(){}
}
