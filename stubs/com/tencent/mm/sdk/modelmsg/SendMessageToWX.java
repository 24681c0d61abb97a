// Stand-in for com.tencent.mm.sdk.modelmsg.SendMessageToWX (WeChat share SDK): the request fields.
package com.tencent.mm.sdk.modelmsg;

public class SendMessageToWX {

    public static class Req {
        public static final int WXSceneTimeline = 1;

        public String transaction;
        public WXMediaMessage message;
        public int scene;
    }
}
