/*
 * Downloads a URL to a file in the background using the shared OkHttp client and reports back
 * through a listener. getInstance is a lazy double-checked singleton, and the constructor borrows
 * both the client and the Handler from JsonHttpHelper. download enqueues the call; onResponse
 * streams the body into savePath in 1 KB chunks, posts progress per chunk when the length is
 * known, then posts success. Both failure paths post the localized download_failed string. Every
 * listener call goes through handler.post rather than running on the OkHttp callback thread.
 */
package com.calvitra.funnycamera.utils;

import android.content.Context;
import android.os.Handler;

import com.calvitra.den.R;
import com.calvitra.funnycamera.MyApplication;
import com.calvitra.funnycamera.http.JsonHttpHelper;
import com.squareup.okhttp.Call;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * 下载
 */
public class DownloadHelper {

    /**
     * volatile is what makes the double-checked locking in getInstance publish a fully constructed
     * instance to other threads.
     */
    private static volatile DownloadHelper instance;
    private OkHttpClient okHttpClient;
    private Handler handler;
    /**
     * Taken from the application at construction; used only to read the failure string.
     */
    private Context context = MyApplication.getInstance().getContext();

    public static DownloadHelper getInstance() {
        // The outer check skips locking once the instance exists; the inner one, under the lock,
        // stops two threads that both saw null from each creating one.
        if (instance == null) {
            synchronized (DownloadHelper.class) {
                if (instance == null) {
                    instance = new DownloadHelper();
                }
            }
        }

        return instance;
    }

    private DownloadHelper() {
        okHttpClient = JsonHttpHelper.getInstance().getOkHttpClient();
        handler = JsonHttpHelper.getInstance().getHandler();
    }

    /**
     * onDownloadListener is called from posted Runnables without a null check, so it must not be
     * null; savePath is opened for writing, replacing any existing file.
     */
    public void download(String url, String savePath,final OnDownloadListener onDownloadListener) {
        Request request = new Request.Builder().url(url).build();
        Call call = okHttpClient.newCall(request);
        call.enqueue(new Callback() {

            // Network failures report only the fixed download_failed text; the IOException itself
            // is not passed on.
            @Override
            public void onFailure(Request request, final IOException e) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        onDownloadListener.onError(context.getString(R.string.download_failed));
                    }
                });
            }

            @Override
            public void onResponse(Response response) {
                InputStream is = null;
                byte[] buf = new byte[1024];
                int len = 0;
                FileOutputStream fos = null;

                long nowLength = 0;

                File file;
                long totalLength = 0;
                try {
                    // A non-2xx status is turned into an exception so it takes the same catch path
                    // as I/O errors and is reported through onError instead of being saved.
                    if (!response.isSuccessful()) {
                        throw new IOException("HTTP " + response.code());
                    }
                    // contentLength() gives -1 when the server sends no length.
                    totalLength = response.body().contentLength();
                    is = response.body().byteStream();
                    file = new File(savePath);
                    fos = new FileOutputStream(file);
                    while ((len = is.read(buf)) != -1) {
                        fos.write(buf, 0, len);
                        nowLength += len;

                        // Copied into finals because the Runnable runs later on the handler and
                        // must see this chunk's values; 512 of 2048 bytes reports 0.25.
                        final long finalTotalLength = totalLength;
                        final long finalNowLength = nowLength;
                        // An unknown length (-1) gives no fraction to report.
                        if (totalLength > 0) handler.post(new Runnable() {
                            @Override
                            public void run() {
                                onDownloadListener.onProgress(finalNowLength * 1.0f / finalTotalLength);
                            }
                        });
                    }
                    // Flushes the written bytes before success is posted.
                    fos.flush();

                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            onDownloadListener.onSuccess(savePath);
                        }
                    });

                } catch (Exception e) {
                    // Catches every exception from the block above, including the HTTP status one,
                    // and reports the same message.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            onDownloadListener.onError(context.getString(R.string.download_failed));
                        }
                    });
                } finally {
                    // Each stream is closed in its own try so a failure closing one does not skip
                    // closing the other; close errors are ignored because the result has already
                    // been posted.
                    try {
                        if (is != null)
                            is.close();
                    } catch (IOException e) {/* ignore */}
                    try {
                        if (fos != null)
                            fos.close();
                    } catch (IOException e) {/* ignore */}

                }
            }

        });
    }

    /**
     * All three methods are invoked on the handler's thread; onProgress gets the fraction of bytes
     * received, between 0 and 1.
     */
    public interface OnDownloadListener {
        void onSuccess(String filePath);

        void onProgress(float progress);

        void onError(String errorinfo);
    }
}
