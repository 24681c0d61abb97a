/*
 * Downloads a URL to a file path in the background and reports progress, success or failure to an
 * OnDownloadListener. It uses the OkHttpClient and main-looper Handler borrowed from
 * JsonHttpHelper. download enqueues the call, and OkHttp's callback thread streams the body to
 * disk in 1024-byte chunks. Every listener call is posted through the handler, so listeners run on
 * the main thread. Network errors, non-success status codes and file errors all end in onError
 * with the download_failed string.
 */
package com.calvitra.funnycamera.http;

import android.content.Context;
import android.os.Handler;

import com.calvitra.den.R;
import com.calvitra.funnycamera.MyApplication;
import com.squareup.okhttp.Call;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class DownloadHelper {
    /**
     * volatile lets the double-checked locking in getInstance publish only a fully constructed
     * instance.
     */
    private static volatile DownloadHelper instance;
    private Context context;

    private OkHttpClient okHttpClient;
    private Handler handler;

    /**
     * Sharing JsonHttpHelper's client means downloads get its 5-second connect and 10-second read
     * and write timeouts.
     */
    private DownloadHelper(){
        context= MyApplication.getInstance().getContext();
        okHttpClient= JsonHttpHelper.getInstance().getOkHttpClient();
        handler= JsonHttpHelper.getInstance().getHandler();
    }

    public static DownloadHelper getInstance(){
        if(instance==null){
            synchronized (DownloadHelper.class){
                if(instance==null){
                    instance=new DownloadHelper();
                }
            }
        }
        return instance;
    }

    /**
     * FileOutputStream opens destPath without append, so an existing file is overwritten. A
     * missing parent directory throws inside onResponse and ends in onError.
     */
    public void download(final String url, final String destPath,final OnDownloadListener onDownloadListener){
        Request request=new Request.Builder().url(url).build();
        Call call=okHttpClient.newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Request request, IOException e) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        onDownloadListener.onError(context.getString(R.string.download_failed));
                    }
                });
            }

            @Override
            public void onResponse(Response response) {
                long totalLength=0;
                long nowLength=0;

                InputStream is=null;
                byte[] buf=new byte[1024];
                int len=0;
                FileOutputStream fos=null;
                try {
                    // Throwing here sends a failed status into the catch block, so the error body
                    // is never written to destPath and the caller gets onError.
                    if(!response.isSuccessful()){
                        throw new IOException("HTTP "+response.code());
                    }
                    // contentLength is -1 when the server sends no length, and the progress guard
                    // below handles that case.
                    totalLength=response.body().contentLength();

                    is=response.body().byteStream();
                    File file=new File(destPath);
                    fos=new FileOutputStream(file);

                    while ((len=is.read(buf))!=-1){
                        fos.write(buf,0,len);
                        nowLength+=len;
                        // The anonymous Runnable needs effectively final copies of this
                        // iteration's counts. For example, after three 1024-byte chunks of a
                        // 4096-byte body it reports 3072/4096 = 0.75.
                        final long finalTotalLength=totalLength;
                        final long finalNowLength=nowLength;
                        // An unknown length (-1) gives no fraction to report.
                        if(totalLength>0) handler.post(new Runnable() {
                            @Override
                            public void run() {
                                onDownloadListener.onProgress(finalNowLength*1.0f/finalTotalLength);
                            }
                        });
                    }
                    // onSuccess is posted only after the whole body has been copied without an
                    // exception.
                    fos.flush();

                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            onDownloadListener.onSuccess(destPath);
                        }
                    });

                } catch (Exception e) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            onDownloadListener.onError(context.getString(R.string.download_failed));
                        }
                    });
                } finally {
                    // These close calls run on both the success and the error path. Close errors
                    // are swallowed because the listener has already been notified.
                    if(is!=null){
                        try {
                            is.close();
                        } catch (IOException e) {
                        }
                    }
                    if(fos!=null){
                        try {
                            fos.close();
                        } catch (IOException e) {
                        }
                    }
                }
            }
        });

    }

    /**
     * Every method is invoked on the handler's thread. onProgress receives a fraction from 0 to 1,
     * and only when the body length is known.
     */
    public interface OnDownloadListener{
        void onProgress(float precent);
        void onSuccess(String filePath);
        void onError(String tip);
    }

}
