// Stand-in for com.tencent.mm.sdk.openapi.IWXAPI (WeChat share SDK).
package com.tencent.mm.sdk.openapi;

import com.tencent.mm.sdk.modelmsg.SendMessageToWX;

/**
 * Has only these five methods, while the WeChat SDK interface also has others, such as
 * handleIntent and openWXApp.
 */
public interface IWXAPI {

    boolean registerApp(String appId);

    boolean isWXAppInstalled();

    boolean isWXAppSupportAPI();

    int getWXAppSupportAPI();

    boolean sendReq(SendMessageToWX.Req req);
}
