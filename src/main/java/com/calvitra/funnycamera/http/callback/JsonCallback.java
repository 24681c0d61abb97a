package com.calvitra.funnycamera.http.callback;

import com.squareup.okhttp.Request;

/**
 * Callback handed to OkhttpRequest.execute; told of the request before its call runs.
 */
public abstract class JsonCallback {

    public void onBefore(Request request) {
    }
}
