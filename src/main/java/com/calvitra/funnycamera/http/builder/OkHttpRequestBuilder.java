/*
 * Holds the fields that every request builder fills through its chained setters, plus two steps
 * used at build time. appendParams turns the params map into a URL-encoded query string.
 * initHeader copies the caller's headers onto the OkHttp request and then sets the User-Agent from
 * JsonHttpHelper. Each subclass decides the method and signing in its own build().
 */
package com.calvitra.funnycamera.http.builder;

import com.calvitra.funnycamera.http.JsonHttpHelper;
import com.calvitra.funnycamera.http.request.OkhttpRequest;
import com.squareup.okhttp.Request;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;

/**
 * Common state and helpers of the GET, POST and DELETE builders.
 */
public abstract class OkHttpRequestBuilder {
    protected String url;
    // Untagged requests share the tag that JsonHttpHelper.cancel() cancels.
    protected Object tag = "default";
    protected Map<String, String> params;
    protected Map<String, String> headers;
    protected boolean token;

    public abstract OkhttpRequest build();

    public abstract OkHttpRequestBuilder url(String url);

    public abstract OkHttpRequestBuilder url(String url, Object... params);

    public abstract OkHttpRequestBuilder tag(Object tag);

    public abstract OkHttpRequestBuilder token(boolean token);

    public abstract OkHttpRequestBuilder params(Map<String, String> params);

    public abstract OkHttpRequestBuilder addParams(String key, String val);

    public abstract OkHttpRequestBuilder headers(Map<String, String> headers);

    public abstract OkHttpRequestBuilder addHeader(String key, String val);

    /**
     * Adds the params as a URL-encoded query, after any query the URL already has.
     */
    protected String appendParams(String url, Map<String, String> params) {
        // An empty map returns the URL unchanged, with no trailing "?".
        if (params.isEmpty()) {
            return url;
        }
        StringBuilder sb = new StringBuilder(url);
        sb.append(url.contains("?") ? "&" : "?");
        boolean first = true;
        for (Map.Entry<String, String> entry : params.entrySet()) {
            if (!first) {
                sb.append("&");
            }
            first = false;
            // Entries follow the map's own iteration order, which for the identity maps the
            // builders create is not insertion order.
            sb.append(encode(entry.getKey())).append("=").append(encode(entry.getValue()));
        }
        return sb.toString();
    }

    private static String encode(String value) {
        try {
            // A null key or value is encoded as an empty string, so {k=null} gives "k=".
            return URLEncoder.encode(value == null ? "" : value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Sets the caller's headers and the shared user agent.
     */
    protected void initHeader(Request.Builder builder) {
        if (headers != null) {
            for (Map.Entry<String, String> entry : headers.entrySet()) {
                builder.addHeader(entry.getKey(), entry.getValue());
            }
        }
        // header() replaces every earlier User-Agent value, so a User-Agent passed through
        // addHeader does not reach the request.
        builder.header("User-Agent", JsonHttpHelper.getInstance().getUserAgent());
    }
}
