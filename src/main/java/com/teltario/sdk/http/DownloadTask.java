/*
 * Fetches a URL into a file on a new thread and reports through a DownloadListener. onStart runs
 * on whichever thread calls execute; the worker then runs download, which streams the body to disk
 * and posts percents to the main thread, and at the end one posted runnable calls onSuccess or
 * onFailure and then onFinish. A failed download deletes the partly written file.
 */
package com.teltario.sdk.http;

import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads the URL's body into the file off the main thread. The listener hears, on the main
 * thread, onStart, the percent done with onProgress, then onSuccess or onFailure, then onFinish.
 */
public class DownloadTask {
    private final String url;
    private final File file;
    private final DownloadListener listener;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public DownloadTask(String url, File file, DownloadListener l) {
        this.url = url;
        this.file = file;
        // A null listener is replaced by a plain DownloadListener, so the later callbacks need no
        // null checks.
        this.listener = l != null ? l : new DownloadListener();
    }

    public void execute() {
        listener.onStart();
        new Thread(new Runnable() {
            @Override
            public void run() {
                boolean done = false;
                try {
                    download();
                    done = true;
                } catch (Exception e) {
                    // Any exception, a non-200 status included, deletes the file, so a failure
                    // leaves no partial download behind.
                    file.delete();
                }
                final boolean success = done;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (success) {
                            listener.onSuccess(file);
                        } else {
                            listener.onFailure(file);
                        }
                        listener.onFinish();
                    }
                });
            }
        }).start();
    }

    private void download() throws Exception {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        try {
            conn.setConnectTimeout(15000);
            conn.setReadTimeout(15000);
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new Exception("HTTP " + conn.getResponseCode());
            }
            // -1 when the server sends no length; then no progress is posted at all.
            long length = conn.getContentLengthLong();
            file.getParentFile().mkdirs();
            InputStream in = conn.getInputStream();
            FileOutputStream out = new FileOutputStream(file);
            try {
                byte[] buffer = new byte[8192];
                long written = 0;
                int n;
                while ((n = in.read(buffer)) > 0) {
                    out.write(buffer, 0, n);
                    written += n;
                    if (length > 0) {
                        // Integer percent done, computed in long with the multiply before the
                        // divide: 3000000 of 12000000 bytes gives 25.
                        final int progress = (int) (written * 100 / length);
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                listener.onProgress(progress);
                            }
                        });
                    }
                }
            } finally {
                in.close();
                out.close();
            }
        } finally {
            conn.disconnect();
        }
    }
}
