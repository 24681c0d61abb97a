package com.calvitra.funnycamera.http.utils;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Signs request URLs for the JSON API.
 */
public class SignatureUtils {

    private SignatureUtils() {
    }

    /**
     * Appends a "sign" query parameter: the MD5 hex of the method code (1 GET, 2 POST, 3 DELETE)
     * followed by the URL as given, query included.
     */
    public static String signature(int method, String url) {
        String separator = url.contains("?") ? "&" : "?";
        return url + separator + "sign=" + md5(method + url);
    }

    private static String md5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException | java.io.UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }
}
