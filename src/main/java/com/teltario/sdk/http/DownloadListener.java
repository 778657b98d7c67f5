package com.teltario.sdk.http;

import java.io.File;

/**
 * All callbacks are empty defaults, so a subclass overrides only the events it needs.
 */
public class DownloadListener {
    /**
     * 在onFinish前
     */
    public void onStart(){}

    /**
     * 下载失败
     *
     * @param errorFile
     */
    public void onFailure(File errorFile){}

    /**
     * 下载成功
     *
     * @param file
     */
    public void onSuccess(File file){}

    /**
     * 当前下载进度
     *
     * @param progress
     */
    public void onProgress(int progress){}

    /**
     * 下载任务结束
     * 不管成功或失败都回执行
     */
    public void onFinish(){}
}
