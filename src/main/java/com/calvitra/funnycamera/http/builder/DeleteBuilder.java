/*
 * Builds an OkHttp DELETE request from the fields inherited from OkHttpRequestBuilder and wraps it
 * in OkhttpRequest. The fluent setters only store values. build appends the params to the URL. It
 * then either appends a caller-supplied sign string or lets SignatureUtils.signature(3, url)
 * produce the final URL. Last, it applies headers through initHeader.
 */
package com.calvitra.funnycamera.http.builder;

import com.calvitra.funnycamera.http.request.OkhttpRequest;
import com.calvitra.funnycamera.http.utils.SignatureUtils;
import com.squareup.okhttp.Request;

import java.util.IdentityHashMap;
import java.util.Map;

public class DeleteBuilder extends OkHttpRequestBuilder {
    private String sign;

    @Override
    public OkhttpRequest build() {
        // Params are appended first, so both the sign suffix and SignatureUtils receive the URL
        // with its query string.
        if (params != null) {
            url = appendParams(url, params);
        }

        // A non-empty sign is added as a raw suffix, so it must carry its own separator. A null or
        // empty sign falls back to SignatureUtils.
        if(sign!=null&&!sign.equals("")) {
            url += sign;
        } else {
            url = SignatureUtils.signature(3, url);
        }

        Request.Builder requestBuilder = new Request.Builder().delete().url(url).tag(tag);
        initHeader(requestBuilder);
        Request request = requestBuilder.build();
        return new OkhttpRequest(request);
    }

    @Override
    public DeleteBuilder url(String url) {
        this.url = url;
        return this;
    }

    @Override
    public DeleteBuilder url(String url,Object... params) {
        // String.format fills the placeholders; for example, url("/items/%d", 7) gives "/items/7".
        this.url = String.format(url,params);
        return this;
    }

    @Override
    public DeleteBuilder tag(Object tag) {
        this.tag = tag;
        return this;
    }

    @Override
    public DeleteBuilder token(boolean token){
        this.token=token;
        return this;
    }

    @Override
    public DeleteBuilder params(Map<String, String> params) {
        this.params = params;
        return this;
    }

    @Override
    public DeleteBuilder addParams(String key, String val) {
        if (this.params == null) {
            // IdentityHashMap compares keys by reference, so equal key strings held as distinct
            // objects become separate entries.
            params = new IdentityHashMap<>();
        }
        params.put(key, val);
        return this;
    }

    @Override
    public DeleteBuilder headers(Map<String, String> headers) {
        // This replaces any map built by addHeader, and later addHeader calls write into the map
        // passed here.
        this.headers = headers;
        return this;
    }

    @Override
    public DeleteBuilder addHeader(String key, String val) {
        if (this.headers == null) {
            headers = new IdentityHashMap<>();
        }
        headers.put(key, val);
        return this;
    }

    public DeleteBuilder sign(String sign){
        this.sign=sign;
        return this;
    }
}
