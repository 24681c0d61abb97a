/*
 * Wraps an already built OkHttp Request and turns it into a Call, either on the shared client from
 * JsonHttpHelper or on a clone of it with its own timeouts. Callers chain the timeout setters
 * first, then call execute(), which builds the Call and passes the request to the callback's
 * onBefore. Nothing is enqueued here; getCall() hands the Call out and stays null until execute()
 * has run.
 */
package com.calvitra.funnycamera.http.request;

import com.calvitra.funnycamera.http.JsonHttpHelper;
import com.calvitra.funnycamera.http.callback.JsonCallback;
import com.squareup.okhttp.Call;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;

import java.util.concurrent.TimeUnit;

public class OkhttpRequest {
    private Request request;
    private Call call;

    /**
     * Zero means "not set"; a positive value on any one of the three sends execute() down the
     * cloned-client path.
     */
    private long readTimeOut=0;
    private long writeTimeOut=0;
    private long connTimeOut=0;

    public OkhttpRequest(Request request){
        this.request=request;
    }

    public OkhttpRequest readTimeOut(long readTimeOut){
        this.readTimeOut=readTimeOut;
        return this;
    }

    public OkhttpRequest writeTimeOut(long writeTimeOut){
        this.writeTimeOut=writeTimeOut;
        return this;
    }

    public OkhttpRequest connTimeOut(long connTimeOut){
        this.connTimeOut=connTimeOut;
        return this;
    }

    public void execute(JsonCallback callback){
        if(readTimeOut>0||writeTimeOut>0||connTimeOut>0){
            // Once any timeout is set, the unset ones fall back to defaults, for example
            // readTimeOut(30) alone gives read 30, write 10 and connect 5 seconds; the fields keep
            // these values for later calls.
            readTimeOut = readTimeOut >0?readTimeOut:10;
            writeTimeOut = writeTimeOut >0?writeTimeOut:10;
            connTimeOut = connTimeOut >0?connTimeOut:5;

            // Applying the timeouts to a clone leaves the shared client's own timeouts unchanged
            // for every other request.
            OkHttpClient cloneOkHttpClient=JsonHttpHelper.getInstance().getOkHttpClient().clone();
            cloneOkHttpClient.setConnectTimeout(connTimeOut, TimeUnit.SECONDS);
            cloneOkHttpClient.setWriteTimeout(writeTimeOut, TimeUnit.SECONDS);
            cloneOkHttpClient.setReadTimeout(readTimeOut, TimeUnit.SECONDS);
            call=cloneOkHttpClient.newCall(request);

        }else{
            call=JsonHttpHelper.getInstance().getOkHttpClient().newCall(request);
        }

        // A null callback is allowed; then only the Call is built.
        if(callback!=null){
            callback.onBefore(request);
        }
    }

    public Call getCall() {
        return call;
    }

    public Request getRequest() {
        return request;
    }

}
