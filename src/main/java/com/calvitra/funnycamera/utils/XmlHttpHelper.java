/*
 * Fetches a URL as text asynchronously, using the OkHttp client shared by JsonHttpHelper, and
 * hands the outcome to an OnXmlHttpListener. The network call and the read of the body happen on
 * OkHttp's worker thread. Each result is then posted through the handler also taken from
 * JsonHttpHelper, so the listener methods run on that handler's thread. A completed request ends
 * in either onError or onSuccess.
 */
package com.calvitra.funnycamera.utils;

import android.content.Context;
import android.os.Handler;

import com.calvitra.funnycamera.http.JsonHttpHelper;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.IOException;

/**
 * 异步获取xml文本，结果在主线程回调
 */
public class XmlHttpHelper {
    private Context context;
    private OkHttpClient okHttpClient;
    private Handler handler;

    public XmlHttpHelper(Context context) {
        this.context = context;
        // Reusing the singleton's client and handler gives both helpers one connection pool and
        // one callback thread.
        okHttpClient = JsonHttpHelper.getInstance().getOkHttpClient();
        handler = JsonHttpHelper.getInstance().getHandler();
    }

    /**
     * 请求失败或返回码不是2xx时回调onError
     */
    public void get(String url, final OnXmlHttpListener listener) {
        Request request = new Request.Builder().url(url).build();
        okHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Request request, IOException e) {
                postError(listener);
            }

            @Override
            public void onResponse(Response response) {
                try {
                    if (!response.isSuccessful()) {
                        postError(listener);
                        return;
                    }
                    // The body is read here, before posting, because string() blocks on I/O. An
                    // I/O failure during the read lands in the catch and becomes onError.
                    final String xmlData = response.body().string();
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onSuccess(xmlData);
                        }
                    });
                } catch (IOException e) {
                    postError(listener);
                }
            }
        });
    }

    private void postError(final OnXmlHttpListener listener) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onError();
            }
        });
    }

    public interface OnXmlHttpListener {
        void onError();

        void onSuccess(String xmlData);
    }
}
