package com.calvitra.funnycamera;

import com.squareup.okhttp.MediaType;

/**
 * Constants shared by the HTTP helpers.
 */
public class AppConstant {

    public static class MEDIATYPE {
        public static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");
    }
}
