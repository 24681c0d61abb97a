/*
 * Builds an OkHttp POST request like DeleteBuilder, but signs with SignatureUtils.signature(2,
 * url) and attaches a body. The body comes from one of three content overloads: a raw string, an
 * object serialized with Gson, or a ready RequestBody. build applies params, then the signing
 * step, then the body choice, and finally initHeader. The result is wrapped in OkhttpRequest.
 */
package com.calvitra.funnycamera.http.builder;

import com.calvitra.funnycamera.AppConstant;
import com.calvitra.funnycamera.http.request.OkhttpRequest;
import com.calvitra.funnycamera.http.utils.SignatureUtils;
import com.google.gson.Gson;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;

import java.util.IdentityHashMap;
import java.util.Map;

public class PostBuilder extends OkHttpRequestBuilder {
    private String sign;
    private String content;
    /**
     * This stays null until content(RequestBody) is called, and build fills it in otherwise.
     */
    private RequestBody requestBody=null;

    @Override
    public OkhttpRequest build() {
        if (params != null) {
            url = appendParams(url, params);
        }
        // A non-empty sign is appended raw after the params; otherwise SignatureUtils rewrites the
        // whole URL.
        if(sign!=null&&!sign.equals("")) {
            url += sign;
        } else {
            url = SignatureUtils.signature(2, url);
        }

        // A RequestBody from content(RequestBody) wins. Otherwise a non-empty content string
        // becomes a JSON body, and no content an empty one, since POST must have a body.
        if(requestBody==null&&content!=null&&!content.equals("")) {
            requestBody = RequestBody.create(AppConstant.MEDIATYPE.JSON, content);
        } else if(requestBody==null) {
            requestBody = RequestBody.create(null, new byte[0]);
        }

        // A PostBuilder that has already been built keeps the chosen body, so a second build
        // reuses it even if content was changed.
        Request.Builder requestBuilder = new Request.Builder().post(requestBody).url(url).tag(tag);
        initHeader(requestBuilder);
        Request request = requestBuilder.build();
        return new OkhttpRequest(request);
    }

    public PostBuilder content(String content) {
        this.content = content;
        return this;
    }

    /**
     * A new Gson serializes the object each time; an object whose only field a equals 1 becomes
     * {"a":1}.
     */
    public PostBuilder content(Object object) {
        this.content = new Gson().toJson(object);
        return this;
    }

    /**
     * A body set here beats any content string, whichever of the two was called first.
     */
    public PostBuilder content(RequestBody body){
        this.requestBody=body;
        return this;
    }

    @Override
    public PostBuilder url(String url) {
        this.url = url;
        return this;
    }

    @Override
    public PostBuilder url(String url,Object... params) {
        // The placeholders are filled by String.format; for example, "/users/%s" with "x" gives
        // "/users/x".
        this.url = String.format(url,params);
        return this;
    }

    @Override
    public PostBuilder tag(Object tag) {
        this.tag = tag;
        return this;
    }

    @Override
    public PostBuilder token(boolean token){
        this.token=token;
        return this;
    }

    @Override
    public PostBuilder params(Map<String, String> params) {
        this.params = params;
        return this;
    }

    @Override
    public PostBuilder addParams(String key, String val) {
        if (this.params == null) {
            // Keys are compared by reference here, so repeating a key through distinct String
            // objects adds duplicate entries.
            params = new IdentityHashMap<>();
        }
        params.put(key, val);
        return this;
    }

    @Override
    public PostBuilder headers(Map<String, String> headers) {
        this.headers = headers;
        return this;
    }

    @Override
    public PostBuilder addHeader(String key, String val) {
        if (this.headers == null) {
            headers = new IdentityHashMap<>();
        }
        headers.put(key, val);
        return this;
    }

    /**
     * The value is used as a raw URL suffix in place of SignatureUtils whenever it is non-empty.
     */
    public PostBuilder sign(String sign){
        this.sign=sign;
        return this;
    }
}
