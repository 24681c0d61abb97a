/*
 * Performs a GET on a new background thread and hands the body, as text, to the listener on the
 * main thread. GetResult starts the thread and posts the result. request does the connection work
 * and turns every failure into an empty string, so the listener sees an empty 200 body and a
 * failure the same way.
 */
package com.melvalia.library.http;

import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 简单的http GET请求: 在子线程请求, 在主线程回调结果
 */
public class HttpHelper {
    private static final int TIMEOUT = 10 * 1000;
    private OnHttpHelperListener listener;
    private Handler handler = new Handler(Looper.getMainLooper());

    public HttpHelper(OnHttpHelperListener listener) {
        this.listener = listener;
    }

    /**
     * 请求url, 通过OnHttpHelperListener.onData返回内容(失败时为"")
     */
    public void GetResult(final String url) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                final String data = request(url);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (listener != null) {
                            listener.onData(data);
                        }
                    }
                });
            }
        }).start();
    }

    /**
     * Static and without state, so concurrent calls from several GetResult threads share nothing.
     */
    private static String request(String url) {
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(TIMEOUT);
            conn.setReadTimeout(TIMEOUT);
            conn.setRequestMethod("GET");
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return "";
            }
            InputStream is = conn.getInputStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            int len;
            // The whole body is collected as bytes and decoded once as UTF-8, so multi-byte
            // characters split across 4096-byte reads stay intact. The charset declared in the
            // response is not consulted.
            while ((len = is.read(buf)) != -1) {
                out.write(buf, 0, len);
            }
            is.close();
            return out.toString("UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    /**
     * 请求结果回调(主线程)
     */
    public interface OnHttpHelperListener {
        void onData(String data);
    }
}
