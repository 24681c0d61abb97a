// Stand-in for com.tencent.mm.sdk.modelmsg.WXImageObject (WeChat share SDK): an image by path.
package com.tencent.mm.sdk.modelmsg;

public class WXImageObject {

    public String imagePath;

    public void setImagePath(String path) {
        imagePath = path;
    }
}
