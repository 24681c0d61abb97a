/*
 * Chained setters fill the shared builder fields and return this, and build() turns those fields
 * into an OkhttpRequest. Query params are written into the URL before signing, so a computed
 * signature covers them. Headers are added to the OkHttp request last.
 */
package com.calvitra.funnycamera.http.builder;

import com.calvitra.funnycamera.http.request.OkhttpRequest;
import com.calvitra.funnycamera.http.utils.SignatureUtils;
import com.squareup.okhttp.Request;

import java.util.IdentityHashMap;
import java.util.Map;

/**
 * Builds a GET request. build() applies params, then the signature, then the headers, in that
 * order.
 */
public class GetBuilder extends OkHttpRequestBuilder {
    private String sign;

    @Override
    public OkhttpRequest build() {
        if (params != null) {
            url = appendParams(url, params);
        }

        if(sign!=null&&!sign.equals("")) {
            url += sign;
        } else {
            url = SignatureUtils.signature(1, url);
        }

        Request.Builder requestBuilder = new Request.Builder().get().url(url).tag(tag);
        initHeader(requestBuilder);
        Request request = requestBuilder.build();
        return new OkhttpRequest(request);
    }

    @Override
    public GetBuilder url(String url) {
        this.url = url;
        return this;
    }

    @Override
    public GetBuilder url(String url,Object... params) {
        this.url = String.format(url,params);
        return this;
    }

    @Override
    public GetBuilder tag(Object tag) {
        this.tag = tag;
        return this;
    }

    @Override
    public GetBuilder token(boolean token){
        this.token=token;
        return this;
    }

    @Override
    public GetBuilder params(Map<String, String> params) {
        this.params = params;
        return this;
    }

    @Override
    public GetBuilder addParams(String key, String val) {
        if (this.params == null) {
            // IdentityHashMap compares keys by reference. Reusing the same String object replaces
            // its value, but an equal yet separate String adds a second entry, so a query key can
            // repeat.
            params = new IdentityHashMap<>();
        }
        params.put(key, val);
        return this;
    }

    @Override
    public GetBuilder headers(Map<String, String> headers) {
        this.headers = headers;
        return this;
    }

    @Override
    public GetBuilder addHeader(String key, String val) {
        if (this.headers == null) {
            // This is the same kind of identity map, so separate String objects with one header
            // name become separate header lines.
            headers = new IdentityHashMap<>();
        }
        headers.put(key, val);
        return this;
    }

    public GetBuilder sign(String sign){
        this.sign=sign;
        return this;
    }
}
