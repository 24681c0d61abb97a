// Stand-in for com.tencent.mm.sdk.modelmsg.WXMediaMessage (WeChat share SDK): the shared object,
// its title, description and thumbnail.
package com.tencent.mm.sdk.modelmsg;

import android.graphics.Bitmap;

public class WXMediaMessage {

    public Object mediaObject;
    public String title;
    public String description;
    public Bitmap thumbImage;

    public WXMediaMessage(WXImageObject image) {
        mediaObject = image;
    }

    public WXMediaMessage(WXWebpageObject webpage) {
        mediaObject = webpage;
    }

    public void setThumbImage(Bitmap thumb) {
        thumbImage = thumb;
    }
}
