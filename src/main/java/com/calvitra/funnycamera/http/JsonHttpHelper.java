/*
 * Acts as the central HTTP entry point. A single lazily created instance owns an OkHttpClient with
 * fixed timeouts, a main-looper Handler, a Gson instance and a User-Agent string built from app
 * and device details. get, post and delete return fresh request builders, and DownloadHelper
 * borrows the client and handler. cancel drops calls by tag.
 */
package com.calvitra.funnycamera.http;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.calvitra.funnycamera.MyApplication;
import com.calvitra.funnycamera.http.builder.DeleteBuilder;
import com.calvitra.funnycamera.http.builder.GetBuilder;
import com.calvitra.funnycamera.http.builder.PostBuilder;
import com.melvalia.library.utils.DeviceInfoUtils;
import com.melvalia.library.utils.VersionUtils;
import com.google.gson.Gson;
import com.squareup.okhttp.OkHttpClient;

import java.util.concurrent.TimeUnit;

public class JsonHttpHelper {
    private static JsonHttpHelper instance;
    private OkHttpClient okHttpClient;
    private Context context;
    private Handler handler;
    private Gson gson;
    private String userAgent;

    private JsonHttpHelper(){
        okHttpClient=new OkHttpClient();
        context= MyApplication.getInstance().getContext();
        // Binding to the main looper makes posted callbacks run on the UI thread, whatever thread
        // first calls getInstance.
        handler=new Handler(Looper.getMainLooper());
        gson=new Gson();

        // initConfig must run after okHttpClient is assigned, because it sets timeouts on that
        // client.
        initConfig();
    }

    private void initConfig(){
        // Connect gets 5 seconds, and write and read get 10 seconds each. These limits apply to
        // every request that uses this client.
        okHttpClient.setConnectTimeout(5, TimeUnit.SECONDS);
        okHttpClient.setWriteTimeout(10,TimeUnit.SECONDS);
        okHttpClient.setReadTimeout(10,TimeUnit.SECONDS);

        String vName= VersionUtils.getVersionName(MyApplication.getInstance().getContext());
        String vCode=String.valueOf(VersionUtils.getVersionCode(MyApplication.getInstance().getContext()));
        String version=vName+"("+vCode+")";
        String androidVersion= DeviceInfoUtils.getOsVersion()+"("+ DeviceInfoUtils.getSDK()+")";
        String device= DeviceInfoUtils.getDeviceModel();
        // With versionName 1.2 and versionCode 5, the version part reads Funny/1.2(5), after the
        // Android and Device parts.
        userAgent="Android/"+androidVersion+",Device/"+device+",Funny/"+version;
    }

    public static JsonHttpHelper getInstance(){
        if(instance==null){
            synchronized (JsonHttpHelper.class){
                if(instance==null){
                    instance=new JsonHttpHelper();
                }
            }
        }
        return instance;
    }

    /**
     * Each call returns a new builder, so parameters and headers never carry over between
     * requests.
     */
    public GetBuilder get() {
        return new GetBuilder();
    }

    public PostBuilder post() {
        return new PostBuilder();
    }

    public DeleteBuilder delete(){
        return new DeleteBuilder();
    }

    public OkHttpClient getOkHttpClient(){
        return okHttpClient;
    }

    public void cancel(Object tag) {
        getOkHttpClient().cancel(tag);
    }
    /**
     * This cancels only calls whose tag matches the string "default".
     */
    public void cancel() {
        cancel("default");
    }

    public String getUserAgent() {
        return userAgent;
    }

    public Handler getHandler(){
        return handler;
    }
}
