// Stand-in for com.tencent.mm.sdk.modelmsg.WXWebpageObject (WeChat share SDK): a link.
package com.tencent.mm.sdk.modelmsg;

public class WXWebpageObject {

    public String webpageUrl;
}
