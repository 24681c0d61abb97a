/*
 * Keeps a lazily created singleton holding JsonHttpHelper, the application context and an
 * UPLOAD_OUTTIME value of 30. It also declares the callback contract for image uploads. No method
 * here starts an upload.
 */
package com.calvitra.funnycamera.http;

import android.content.Context;

import com.calvitra.funnycamera.MyApplication;

public class ImageUploadHelper {
    private static ImageUploadHelper instance;
    private JsonHttpHelper jsonHttpHelper;
    private Context context;
    private long UPLOAD_OUTTIME=30;

    private ImageUploadHelper(){
        jsonHttpHelper= JsonHttpHelper.getInstance();
        context= MyApplication.getInstance().getContext();
    }

    /**
     * Double-checked creation, like the other helpers; the constructor pulls in JsonHttpHelper,
     * which is created on first use.
     */
    public static ImageUploadHelper getInstance(){
        if(instance==null){
            synchronized (ImageUploadHelper.class){
                if(instance==null){
                    instance=new ImageUploadHelper();
                }
            }
        }
        return instance;
    }

    /**
     * Listeners get progress as a float, a separate onUpperLimit signal, a key and count on
     * success, or an error string.
     */
    public interface OnImageUploadListener{
        void onProgress(float precent);
        void onUpperLimit();
        void onSuccess(String key,int count);
        void onError(String error);
    }
}
